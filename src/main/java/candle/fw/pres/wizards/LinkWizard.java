package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SerializablePropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * An implementation of {@link Wizard Wizard} for creating, modifying and deleting
 * {@link Link Links} between workspaces.
 */
public class LinkWizard extends Wizard {
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   private static Unit unit = null;

   static {
      unit = new Unit("LinkWizard","candle.fw.pres.wizards", "1.24");
   }
   
   private static Bundle _bundle = null;
   static {
      _bundle = KfwBundle.getBundle();
   }

   private static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
   /**
    * The pages visited so far, used when going back.
    */
   private List pageStack = new ArrayList();

   /**
    * The first ('task') page of the wizard.
    */
   private LinkWizardTaskPage taskPage;

   /**
    * The second ('links') page of the wizard. This only applies if the user
    * selects either the 'Modify' or 'Delete' tasks on the first page.
    */
   private LinkWizardLinksPage linksPage;

   /**
    * The third ('name') page of the wizard.
    */
   private LinkWizardNamePage namePage;

   /**
    * The fourth ('type') page of the wizard.
    */
   private LinkWizardTypePage typePage;

   /**
    * The fifth ('target') page of the wizard.
    */
   private LinkWizardTargetPage targetPage;

   /**
    * The sixth ('filters') page of the wizard. This only applies to links of
    * type 2.
    */
   private LinkWizardFiltersPage filtersPage;

   /**
    * The seventh ('parameters') page of the wizard.
    */
   private LinkWizardParametersPage parametersPage;

   /**
    * The last ('summary') page of the wizard.
    */
   private LinkWizardSummaryPage summaryPage;

   /**
    * A flag to indicate that somebody invoked the {@code commit} method.
    */
   private boolean wasCommitted = false;

   /**
    * The major wizard constructor.
    * 
    * @param parent
    *           the parent container
    * @param modal
    *           whether the wizard is modal or not
    * @param workspace
    *           the workspace for which link processing will be performed
    */
   public LinkWizard(Container parent, boolean modal, Workspace workspace) {
      super(parent, modal, new LinkWizardModel(workspace));
      Object o = null;
      Function f = unit.entry(entryOf.Public,
            "LinkWizard(Container, boolean, Workspace)");
      // The pages are built after the super constructor has returned, so the fields are still null
      // during it.
      build();
      f.exit();
   }

   /**
    * Returns an indication of whether the wizard was committed (i.e., finished)
    * or cancelled.
    * 
    */
   public boolean wasCommitted() {
      return wasCommitted;
   }

   /**
    * Perform the task or tasks initiated by the user when the wizard was
    * started and 'finished' was invoked.
    * 
    * @throws LinkWizardException
    */
   public void doCommitProcessing() throws LinkWizardException {

      // assemble the information we need

      LinkWizardModel model = (LinkWizardModel) getModel();

      // remove affected workspace links
      model.getWorkspace().removeLinks();

      // determine which task to perform and do it (0 = create, 1 = modify)

      int task = model.getTask();
      // Any task value other than 0 or 1 is treated as delete.
      if (task == 0) {
         commitCreateTask();
      } else if (task == 1) {
         commitModifyTask();
      } else {
         commitDeleteTask();
      }
   }

   // ==============================================================================
   // Wizard implementation
   // ==============================================================================

   @Override
   protected WizardPage getInitialPage() {
      // The initial page is pushed as well, so the stack never empties before Back is disabled on
      // the task page.
      pageStack.add(taskPage);
      return taskPage;
   }

   @Override
   protected WizardPage getNextPage() {
      LinkWizardModel model = (LinkWizardModel) getModel();

      WizardPage page = getCurrentPage();
      WizardPage nextPage = null;

      // Routing by task (0 = create, 1 = modify, otherwise delete) and link type: create goes
      // name, type, target, then filters only for type 2, then parameters and summary. Modify
      // starts at links, skips type and target, and goes from name straight to filters or
      // parameters. Delete goes links then summary.
      if (page == taskPage) {
         if (model.getTask() == 0) {
            nextPage = namePage;
         } else {
            nextPage = linksPage;
         }
      } else if (page == linksPage) {
         if (model.getTask() == 1) {
            nextPage = namePage;
         } else {
            nextPage = summaryPage;
         }
      } else if (page == namePage) {
         if (model.getTask() == 0) {
            nextPage = typePage;
         } else if (model.getType() == 2) {
            nextPage = filtersPage;
         } else {
            nextPage = parametersPage;
         }
      } else if (page == typePage) {
         nextPage = targetPage;
      } else if (page == targetPage) {
         if (model.getType() == 2) {
            nextPage = filtersPage;
         } else {
            nextPage = parametersPage;
         }
      } else if (page == filtersPage) {
         nextPage = parametersPage;
      } else if (page == parametersPage) {
         nextPage = summaryPage;
      } else {
         // The summary page has no successor; reaching here means Next was enabled on it or an
         // unknown page is current.
         throw new IllegalStateException("Unexpected wizard page");
      }

      // Pushes the page being left, not the next page, so getBackPage returns to it. Every forward
      // move must pass through here or Back goes to the wrong page.
      pageStack.add(page);
      return nextPage;
   }

   @Override
   protected WizardPage getBackPage() {
      // Pops the page most recently pushed by getNextPage or getInitialPage. The stack must not be
      // empty here; updateButtonStates disables Back on the task page, so at least the initial
      // entry remains.
      return (WizardPage) pageStack.remove(pageStack.size() - 1);
   }

   @Override
   protected void updateButtonStates() {

      WizardPage page = getCurrentPage();

      backButton.setEnabled(page != taskPage);
      // Next and Finish are mutually exclusive: only the summary page can finish, and it is the
      // only page with no next page.
      nextButton.setEnabled(page != summaryPage);
      cancelButton.setEnabled(true);
      finishButton.setEnabled(page == summaryPage);
      helpButton.setEnabled(true);
   }

   @Override
   protected void commit() {
      // Only records that Finish was chosen. The actual work runs when the caller invokes
      // doCommitProcessing.
      wasCommitted = true;
   }

   /**
    * Pops up a dialog displaying the value of the specified expression.
    * 
    * @param parent
    *           the parent component
    * @param expression
    *           the expression to evaluate
    * @param pcp
    *           an application property context pool (i.e., one that will look
    *           for application variables)
    * 
    */
   public static void popupExpressionValue(Component parent, String expression,
         PropertyContextPool pcp) {

      Object result = null;

      try {

         // MKTIME is evaluated as TIMEFORMAT

         if ((expression != null) && (expression.indexOf("MKTIME") >= 0)) {
            expression = expression.replaceAll("MKTIME", "TIMEFORMAT");
         }

         // get the result and pop the dialog

         result = pcp.evaluate(expression);
         // A null result throws a NullPointerException here, which the catch below shows as an
         // error dialog.
         JOptionPane.showMessageDialog(parent, result.toString(),
               _bundle.getString("KFWlw_0070"), JOptionPane.PLAIN_MESSAGE);
      } catch (Exception e) {

         // display the error

         JOptionPane.showMessageDialog(parent, e.getMessage(),
               _bundle.getString("KFWlw_0070"), JOptionPane.ERROR_MESSAGE);
      }
   }

   // ==============================================================================
   // implementation
   // ==============================================================================

   /**
    * Builds the wizard pages.
    * 
    */
   private void build() {
      taskPage = new LinkWizardTaskPage(this);
      linksPage = new LinkWizardLinksPage(this);
      namePage = new LinkWizardNamePage(this);
      typePage = new LinkWizardTypePage(this);
      targetPage = new LinkWizardTargetPage(this);
      filtersPage = new LinkWizardFiltersPage(this);
      parametersPage = new LinkWizardParametersPage(this);
      summaryPage = new LinkWizardSummaryPage(this);
   }

   /**
    * Creates a link (i.e., the 'create link' task) using the information
    * gathered while this wizard was running.
    * 
    * @throws LinkWizardException
    */
   private void commitCreateTask() throws LinkWizardException {

      Object o = null;
      Function f = unit.entry(entryOf.Public, "commitCreateTask()");

      // assemble the arguments for the make link operation

      // - get the current model

      LinkWizardModel model = (LinkWizardModel) getModel();

      // - get the runtime link part

      Link link = model.getLink();

      // - get the property set

      PropertySet set = null;

      // - initialize common properties

      PBased currentWB = model.getWorkspace().getNavigator()
            .getCurrentWorkspaceDef();
      PBased targetWB = model.getTargetWorkspaceDef();

      // When the current workspace's "-1021" value starts with "-", the "-2002" value is used
      // instead. The cast and startsWith fail with an exception if "-1021" is absent.
      String appl = (String) currentWB.getProperty("-1021");
      if (appl.startsWith("-")) {
         appl = (String) currentWB.getProperty("-2002");
      }

      String sourceId = (String) currentWB.getProperty("-1020");
      // The current time in hex is passed as the request identifier for a new link, so two creates
      // in the same millisecond get the same value. For example, 1000 ms gives "3e8".
      String timeHex = Long.toHexString(System.currentTimeMillis());

      // - initialize the runtime part properties

      link.setSourceId(sourceId);
      link.setTargetId(model.getTargetId());
      link.putProperty("SYMBOL_ASSIGNS", model.getSymbolAssigns());
      link.putProperty("PROPERTY_ASSIGNS",
            model.getPropertyAssigns());

      if (model.getType() == 2) {
         // For type 2 links the filter assignments go on the target object, which must be a
         // MutablePBased or the cast fails.
         MutablePBased target = (MutablePBased) link.getTargetId();
         target.putProperty("FILTER_ASSIGNS",
               model.getFilterAssigns());
      }

      // - initialize the meta-data part properties

      set = new SerializablePropertySet();
      set.putProperty("-2070", appl);
      set.putProperty("-2071", sourceId);

      set.putProperty("-2078", model.getName());
      set.putProperty("-2072", model.getDescription());
      set.putProperty("-2061", getApplicationTag());

      // With no target, all three target fields are set to blank strings, not left unset, so no
      // stale target values are sent.
      if (model.hasNoTarget()) {
         set.putProperty("-2073", ""); // blank out other
                                       // target properties
         set.putProperty("-2074", "");
         set.putProperty("-2075", "");
      } else {
         String trueAppName = (String) targetWB.getProperty("-1021");
         // The "-2002" fallback is used only when it is non-null; otherwise the "-"-prefixed
         // "-1021" value stays.
         if (trueAppName.startsWith("-")) { // unknown
            if ((String) targetWB.getProperty("-2002") != null) {
               trueAppName = (String) targetWB.getProperty("-2002");
            }
         }
         set.putProperty("-2073", trueAppName);
         set.putProperty("-2074",
               targetWB.getProperty("-1020"));
         // findTargetAffinity never returns null, but the null branch still writes a blank value.
         Object targetAffinity = findTargetAffinity();
         if (targetAffinity != null) {
            // An Array affinity is stored as is; any other value is stored as its string form.
            if (targetAffinity instanceof Array)
               set.putProperty("-2075",
                     (Array) targetAffinity);
            else
               set.putProperty("-2075",
                     targetAffinity.toString());
         } else
            set.putProperty("-2075", "");

      }
      set.putProperty("-2076", getProductProvidedValue());
      set.putProperty("-2077",
            model.checkAffinityVersion() ? "Y" : "N");
      set.putProperty("-2051", link);

      try {

         // make and execute the request

         PBasedRequest request = RequestFactory.makeRequest(
               "LINK", 1, appl + "~"
                     + sourceId, timeHex);
         request.setObject(set);

         request.execute();
      } catch (Exception e) {
         if (f.isTracing(classOf.Error)) {
            f.print("Exception occurred creating link");
            f.print(e, true);
         }
         // The original exception is only traced, and the caller gets a localized message without
         // the cause.
         throw new LinkWizardException(msgBundle.getString("ERROR_CREATING_LINK")); //$NON-NLS-1$
      }

      f.exit();
   }

   /**
    * Modifies a link (i.e., the 'modify link' task) using the information
    * gathered while this wizard was running.
    * 
    * @throws LinkWizardException
    */
   private void commitModifyTask() throws LinkWizardException {

      Object o = null;
      Function f = unit.entry(entryOf.Public, "commitModifyTask()");

      // assemble the arguments for the make link operation

      // - get the current model

      LinkWizardModel model = (LinkWizardModel) getModel();

      // - get the runtime link part

      Link link = model.getLink();

      // - get the property set

      PropertySet set = null;

      // - initialize common properties

      model.getWorkspace().getNavigator().getCurrentWorkspaceDef();
      PBased[] selectedLinks = model.getSelectedLinks();
      // Modify works only on the first selected link, so the selection must hold at least one
      // entry or this throws.
      PBased selectedLink = selectedLinks[0];

      String appl = (String) selectedLink.getProperty("-2070");
      String sourceId = (String) selectedLink.getProperty("-2071");
      // Modify reuses the selected link's "-2079" value as the request identifier, so the request
      // writes that existing link instead of creating a new one as create does with timeHex.
      String requestId = (String) selectedLink.getProperty("-2079");

      // - initialize the runtime part properties

      link.putProperty("SYMBOL_ASSIGNS", model.getSymbolAssigns());
      link.putProperty("PROPERTY_ASSIGNS",
            model.getPropertyAssigns());

      if (model.getType() == 2) {
         MutablePBased target = (MutablePBased) link.getTargetId();
         target.putProperty("FILTER_ASSIGNS",
               model.getFilterAssigns());
      }

      // - initialize the meta-data part properties

      set = new SerializablePropertySet();
      set.putProperty("-2070", appl);
      set.putProperty("-2071", sourceId);

      set.putProperty("-2078", model.getName());
      set.putProperty("-2072", model.getDescription());
      set.putProperty("-2061", getApplicationTag());

      set.putProperty("-2073",
            selectedLink.getProperty("-2073"));
      set.putProperty("-2074",
            selectedLink.getProperty("-2074"));
      try {
         // The affinity is rebuilt from the selected link's "-1032" value, whether a String or an
         // Array. A value of any other type stores null.
         Object o1 = selectedLink.getProperty("-1032");
         if (o1 != null) {
            Affinity targetAffinity = null;
            if (o1 instanceof Array)
               targetAffinity = new Affinity((Array) o1);
            else if (o1 instanceof String)
               targetAffinity = new Affinity((String) o1);

            set.putProperty("-2075", targetAffinity);
         } else
            set.putProperty("-2075", null);
      } catch (Exception e) {
         // the target affinity is left unset
      }

      set.putProperty("-2076", getProductProvidedValue());
      set.putProperty("-2077",
            model.checkAffinityVersion() ? "Y" : "N");
      set.putProperty("-2051", link);

      try {

         // make and execute the request

         PBasedRequest request = RequestFactory.makeRequest(
               "LINK", 1, appl + "~"
                     + sourceId, requestId);
         request.setObject(set);

         request.execute();
      } catch (Exception e) {
         if (f.isTracing(classOf.Error)) {
            f.print("Exception occurred modifying link");
            f.print(e, true);
         }
         throw new LinkWizardException(msgBundle.getString("ERROR_MODIFYING_LINK")); //$NON-NLS-1$
      }

      f.exit();
   }

   /**
    * Deletes a link (i.e., the 'delete link' task) using the information
    * gathered while this wizard was running.
    * 
    * @throws LinkWizardException
    */
   private void commitDeleteTask() throws LinkWizardException {

      Object o = null;
      Function f = unit.entry(entryOf.Public, "commitDeleteTask()");

      // assemble the arguments for the kill link operation

      // - get the current model

      LinkWizardModel model = (LinkWizardModel) getModel();

      // - get information about the currently selected workspace
      model.getWorkspace().getNavigator().getCurrentWorkspaceDef();
      PBased[] selectedLinks = model.getSelectedLinks();

      // delete all of the selected links

      for (int i = 0; i < selectedLinks.length; i++) {
         try {
            PBased selectedLink = selectedLinks[i];

            String srcApp = (String) selectedLink.getProperty("-2070");
            String srcWB = (String) selectedLink.getProperty("-2071");
            String timeStamp = (String) selectedLink.getProperty("-2079");
            PBasedRequest request = RequestFactory.makeRequest(
                  "LINK", 2, srcApp
                        + "~" + srcWB, timeStamp);
            request.execute();

         } catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
               f.print("Exception occurred deleting link");
               f.print(e, true);
            }
            throw new LinkWizardException(msgBundle.getString("ERROR_DELETING_LINK")); //$NON-NLS-1$

         }
      }
      f.exit();
   }

   /**
    * Gets the "-1032" value of the target application, searching the target
    * workspace definitions from last to first.
    * 
    * @return the target application's "-1032" property (a String or an
    *         Array), or an empty String if none has a known application ID.
    * 
    */
   private Object findTargetAffinity() {
      Object result = null;
      Object o = null;
      Function f = unit.entry(entryOf.Public, "findTargetAffinity()");
      LinkWizardModel model = (LinkWizardModel) getModel();
      PBasedArray targetWBDefArray = model.getTargetId();
      Affinity affinity = null;
      try {
         // Definitions are searched from last to first, and the first one whose application object
         // has a "-1032" value decides the result, even when that result is empty.
         for (int i = targetWBDefArray.size() - 1; i >= 0; --i) {
            PBased targetWBDef = (PBased) targetWBDefArray.at(i);
            PBased applicationObject = (PBased) targetWBDef.getProperty("-1045");
            if (applicationObject != null) {
               // the "-1032" value can be a String or an Array
               Object a_1032as = applicationObject.getProperty("-1032");
               if (a_1032as != null) {
                  if (a_1032as instanceof Array)
                     affinity = new Affinity((Array) a_1032as);
                  else
                     affinity = new Affinity((String) a_1032as);
                  String applId = affinity.getApplicationId();
                  // An unknown application id ("???" or null) gives an empty string instead of the
                  // raw value, and this still ends the search.
                  if (applId == null || applId.equals("???")) {
                     result = "";
                  } else {
                     result = a_1032as;
                  }
               }
            }
            if (result != null)
               break;
         }
      } catch (AffinityException e) {
         if (f.isTracing(classOf.Error)) {
            f.print("Exception occurred building affinity");
            f.print(e, true);
         }
      }
      if (result == null)
         result = "";
      return f.exitFunction(result);
   }

   /**
    * Returns the application tag for the links that are about to be created
    * or modified. It is taken from candle mode (for permitted users), the
    * workspace's "-2061" property or the workspace affinity; failing those,
    * permitted users in candle mode are asked to enter it.
    * 
    * @return the application tag or an empty String if one cannot be
    *         determined.
    */
   private String getApplicationTag() {

      // - initialize

      LinkWizardModel model = (LinkWizardModel) getModel();

      // - try to obtain the application tag from candlemode

      boolean permitted = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");
      boolean enabled = CNPGlobalAppContext.isCandleModeEnabled();
      String appTag = CNPGlobalAppContext.getCandleModeAppTag();

      if (permitted && enabled && appTag != null && appTag.length() > 0)
         return appTag;

      // - try to obtain it from the workspace-level -2061 resource attribute

      appTag = (String) model.getWorkspace().getProperty(
            "-2061");
      // Any non-null workspace "-2061" value wins, even an empty one.
      if (appTag != null) {
         return appTag;
      }

      // - try to obtain it from workspace affinity

      Affinity affinity = model.getWorkspace().getNavigator().calculateCurrentWorkspaceAffinity(model.getWorkspace().getNavigator().getSelectedModel());

      if (affinity != null) {
         appTag = affinity.getApplicationId();
         // A null affinity application id, or "???" meaning unknown, moves on to the next source.
         if ("???".equals(appTag)) {
            appTag = null;
         }
      }

      if (appTag != null) {
         return appTag;
      }
      // - try getting it from the user

      if (permitted && enabled) {
         appTag = JOptionPane.showInputDialog(_bundle.getString("KFWy0009c"), //$NON-NLS-1$
               appTag);
      }

      if (appTag == null) {
         appTag = ""; //$NON-NLS-1$
      }

      return appTag;
   }

   /**
    * encapsulates the PRODUCT_PROVIDED property
    * 
    */
   private String getProductProvidedValue() {
      boolean permitted = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");
      // PRODUCT_PROVIDED is "Y" under the same permission and candle mode rule that gates the
      // candle mode app tag.
      if (permitted && CNPGlobalAppContext.isCandleModeEnabled())
         return "Y";
      return "N";
   }

   // ==============================================================================
   // LinkWizardException class definition
   // ==============================================================================

   /**
    * Used to represent errors that occur during the performance of tasks
    * related to <code>LinkWizard</code> and its components.
    */
   public class LinkWizardException extends Exception {
      /**
       * A marker to indicate which task was being performed when an error
       * occurred.
       */
      String task;

      /**
       * The major exception constructor.
       * 
       * @param message
       *           a message explaining what happened
       */
      public LinkWizardException(String message) {
         super(message);
      }
   }
}

/*
 * Shows a tabbed dialog for editing a situation's persistence count and atomize settings, reading
 * values from the situation model into one shared panel data pool and writing them back on OK. The
 * constructor loads the persist panel and then the atomize panel, whose content depends on
 * isAtomizeAllowed: when that returns a message, an explanatory panel replaces the atomize editor.
 * isAtomizeAllowed also fills atomizeObjectList and may rewrite the model's affinity through
 * calculateVersionsAndFeatures, so it runs before the atomize panel's data is set. Current pool
 * values are copied from initial values only after both loaders have run, and editOK reads them
 * back into the model.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.SituationFormula;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;

/**
 *
 *  Advanced Situation Predicates dialog.
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AdvancedSituationPredicatesDialog extends DialogAdapter implements KfwIds {
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

   static final String MISSING_FUNCTOR = "MISSING";

   /* Unit */

   private static Unit unit = null;
   static { unit = new Unit ("AdvancedSituationPredicatesDialog","candle.fw.pres.dialogs","1.1"); }

   /* Instance Variables */
   private CPanel persistPanel	= null;
   // Holds either the atomize editor or the invalid-predicate message panel, depending on the
   // result of isAtomizeAllowed.
   private CPanel atomizePanel	= null;
   // Shared by both panels; its keys are the same property ids used on the situation model, such
   // as "-17026" and "-17028".
   private PanelDataPool panelDataPool = null;
   private PBasedModel sitModel 	    = null;
   // Supplies the fallback group constraint, the filter expression string, the column model
   // checked for table rules, and the feature affinity.
   private PredicateTableAdapter pta        = null;


  /**
   *  AdvancedSituationPredicatesDialog bound constructor.
   *  @param viewContainer Container the parent container associated with this dialog
   *  @param pta PredicateTableAdapter the predicate table adapter
   *  @param sitModel PBasedModel the situation model associated with this dialog
   */
   public AdvancedSituationPredicatesDialog(Container viewContainer,
            PredicateTableAdapter pta, PBasedModel sitModel)
   {
      super (viewContainer, true, 11, false);
      Function func = unit.entry(entryOf.Public, "AdvancedSituationPredicatesDialog(Container,PBased, String)");
      //store the parameters
      this.sitModel	= sitModel;
      this.pta	        = pta;

      //set up the dialog
      setTitle (bundle.getString("KFWc0200"));
      setResizable(true);

      //setup the panel data pool
      panelDataPool = new PBasedPanelDataPool();

      // Load the situation model
      if (this.sitModel != null)
	panelDataPool.setInitialValue("-1001", this.sitModel);



      //	now create the Tabbed pane to hold the panel(s)
      JTabbedPane tabs = new JTabbedPane();

      //now, create the content panel(s) and add them to the dialog
      persistPanel = loadPersistPanel();
      // The persist panel is loaded first; both panels read from and write to the same pool.
      if (persistPanel != null)
         tabs.addTab(bundle.getString("KFWc0208"), persistPanel);

      // Loading this panel runs isAtomizeAllowed, which can change the model's "-1032" and
      // "-17054" properties before the dialog is shown.
      atomizePanel = loadAtomizePanel();
      if (atomizePanel != null)
         tabs.addTab(bundle.getString("KFWc0201"), atomizePanel);

      // Runs after both loaders so every initial value they stored, including the atomize list,
      // becomes a current value as well.
      panelDataPool.setCurrentValuesFromInitial();

      getClientPane().add(tabs, BorderLayout.CENTER);
      registerComponentListeners();

      //set the screen location
      Dimension dim = dialog.getToolkit().getScreenSize();
      // Packing first makes the window size reflect the tabs; the window is then centred, e.g. a
      // 1280-wide screen and a 400-wide window give x = (1280 - 400) / 2 = 440.
      getWindow().pack();
      dialog.setLocation((dim.width - getWindow().getSize().width) / 2,
         (dim.height - getWindow().getSize().height) / 2);
      func.exit();
   }


 /**
   *  Register component listeners.
   */
   public void registerComponentListeners ()
   {
   }


  /**
   * Deregister component listeners.
   */
   public void deregisterComponentListeners ()
   {
   }


  /**
   *  Implement OK button action listener.
   */
   public void editOK(EditEvent editEvent)
   {
      Function func = unit.entry(entryOf.Public, "editOK(EditEvent)");

      //get data back from panels
      //  Persist panel
      if (persistPanel != null)
      {
         persistPanel.getData();
         // The pool value is converted through its string form, trimmed and parsed, so " 3 "
         // becomes Integer 3; a non-numeric entry throws NumberFormatException and the dialog
         // stays open.
         sitModel.putProperty ("-17026", Integer.valueOf(String.valueOf(panelDataPool.getCurrentValue("-17026")).trim()));
      }

      //  Atomize panel
      if (atomizePanel != null && 
          panelDataPool.getInitialValue("-17028") != null)
      {
         // Only the atomize editor path stores an initial "-17028" value, so this block is skipped
         // when the invalid-predicate panel was shown instead.
         atomizePanel.getData();

         String atomizeGroupName = (String)panelDataPool.getCurrentValue("-17028");
	 // An empty name falls back to the adapter's group constraint, matching how loadAtomizePanel
	 // handled a null name.
	 if(atomizeGroupName.equals(""))
		 atomizeGroupName = pta.getGroupConstraint();	

	 sitModel.putProperty ("-17028", 
             atomizeGroupName);

         // The create type is stored as whatever object the panel left in the pool, without
         // conversion.
         sitModel.putProperty ("-17027", 
              panelDataPool.getCurrentValue("-17027"));
      }


      // OK closes the same way as Cancel; it differs only in writing the panel values to the model
      // first.
      end();
      close();
      func.exit();
   }


  /**
   * Implement Cancel button action listener.
   */
   public void editCancel(EditEvent editEvent)
   {
      Function func = unit.entry(entryOf.Public, "editCancel(EditEvent)");
      end();
      close();
      func.exit();
   }


  /**
   *  Implement Help button action listener.
   */
   public void editHelp(EditEvent editEvent)
   {
      Function func = unit.entry(entryOf.Public, "editHelp(EditEvent)");
      HelpManager.loadTopic("kfw.dialog.advancedsituation", null);
      func.exit();
   }


  /**
   * Clean up when closing dialog.
   */
   public void cleanup()
   {
      super.cleanup();
      // Persist Panel
      if (persistPanel != null)
      {
         persistPanel.cleanup();
         persistPanel = null;
      }

      // Atomize Panel
      if (atomizePanel != null)
      {
         atomizePanel.cleanup();
         atomizePanel = null;
      }
      
      // Clearing empties the same array that was handed to the pool under "PBasedList", not only
      // this reference to it.
      if(atomizeObjectList != null)
	  	atomizeObjectList.clear();
	 
      atomizeObjectList = null;
      panelDataPool     = null;
      sitModel		    = null;
      pta               = null;
   }

   private CPanel loadPersistPanel()
   {
      Function func = (Function)unit.entry(entryOf.Private, "loadPersistPanel()");
      persistPanel = bundle.getPanel ("panels/PersistPanel.ser", false);

      // Persist defaults to 1 when the model has no "-17026" property; the value is stored in the
      // pool even when the panel failed to load.
      Number persist = (Number)sitModel.getProperty("-17026", new Integer(1));

      //	pass in the persist property value
      panelDataPool.setInitialValue("-17026", persist);

      if (persistPanel != null)
         persistPanel.setData (panelDataPool);

      return (CPanel)func.exitFunction(persistPanel);
   }  
   // Filled by isAtomizeAllowed with the "-1022" property of each group attribute that supports
   // atomize; it stays null when none is found.
   private Array atomizeObjectList = null;

   private CPanel loadAtomizePanel()
   {
      Function func = (Function)unit.entry(entryOf.Private, "loadAtomizePanel()");

		String groupName = (String) sitModel.getProperty("-17028"); 

		// A non-null message means atomize is not allowed; that message is shown in place of the
		// editor.
		String msg = isAtomizeAllowed(groupName);
		if (msg != null)
		{
		   atomizePanel = bundle.getPanel ("panels/InvalidPredicatePanel.ser", false);
		   if (atomizePanel != null)
		   	panelDataPool.setInitialValue("-2102", msg);
		}
		else
		{
		   atomizePanel = bundle.getPanel ("panels/AtomizePanel.ser", false);
		   // Only a null name is replaced here; an empty name is kept, although isAtomizeAllowed
		   // treats it as missing for its own checks.
		   if(groupName == null)
				groupName = pta.getGroupConstraint();
		   //	pass in the atomize group name
		   panelDataPool.setInitialValue("-17028", groupName);
		   String createType = (String)sitModel.getProperty("-17027");
		   panelDataPool.setInitialValue("-17027", createType);
		   // The list passed here was built by the isAtomizeAllowed call above, so that call must
		   // come first.
		   panelDataPool.setInitialValue("PBasedList", atomizeObjectList);
		}
		if (atomizePanel != null)
		   atomizePanel.setData (panelDataPool);
	  
      return (CPanel)func.exitFunction(atomizePanel);
   }  
 
   // Returns null when atomize is allowed, otherwise a localized message; checks run in order (the
   // "-17029" flag, embedded situations, missing group, table and multirow rules, then atomize
   // attributes) and the first failure decides the message.
   private String isAtomizeAllowed(String groupName)
   {
	  Function func = (Function)unit.entry(entryOf.Public, "isAtomizeAllowed(String)");
      String msg = null;
      String firstTable = null;
      //check if atomize attribute fails the correlateability test
      Boolean correlateable = (Boolean)sitModel.getProperty("-17029", new Boolean(false));
      if (correlateable.booleanValue())
	    return (String)func.exitFunction(msgBundle.getString("PANEL_ATOMIZE_NOCORRELATE_MESSAGE"));

      SituationFormula sitFormula = (SituationFormula) 
		     sitModel.getProperty("-17007b");
      Array embeddedSitList = new Array();
      if (sitFormula != null)
      {
		embeddedSitList = sitFormula.getEmbeddedSitNames();
	    if (func.isTracing(classOf.Detail))
	    {
	       func.print("Situation formula contains Embedded sit =" + embeddedSitList.isEmpty());
               if (!embeddedSitList.isEmpty())
               {
            	  Enumeration sitList = embeddedSitList.elements();
   	 	  while (sitList.hasMoreElements())
   		  {
   		     String sitName = (String)sitList.nextElement();
	             func.print("Embedded sit name=" + sitName);
		  }
	       }
	   }
      }
      

      // Any embedded situation name in the formula blocks atomize; a null list from the formula
      // passes this check.
      if (embeddedSitList != null && !embeddedSitList.isEmpty())
	    return (String)func.exitFunction(msgBundle.getString("PANEL_ATOMIZE_NOEMBEDDED_MESSAGE"));

	  if ( (groupName == null) ||
           (groupName.trim().length()==0))
	      groupName =  pta.getGroupConstraint();
	  
      // Without a group, the message depends on whether the adapter has a filter: a non-blank
      // expression gives the no-group message, otherwise the no-condition message.
      if (groupName == null)
      {
           String filter = pta.buildExpressionString(false, 0, 0);

	       if((filter != null) && (filter.trim().length()>0))
	          msg = msgBundle.getString("PANEL_ATOMIZE_NOGROUP_MESSAGE"); 
	       else
	          msg = msgBundle.getString("PANEL_ATOMIZE_NOCONDITION_MESSAGE");
      }

	if(groupName != null)
	{
	   // Each column attribute must belong to the same table as the first column and to a multirow
	   // table; the first violation sets the message and stops, e.g. tables A, A, B give arguments
	   // (B, A).
	   Enumeration atErrorEnum = ((PBasedTable)pta.getModel()).getColumns().elements();
	   //	for all the attributes in all the columns check to see
	   // if any column is not in a multirow table
	   while ( (atErrorEnum != null) 
		   && atErrorEnum.hasMoreElements() )
	   {
	      Attribute atErrorAttr =  (Attribute)atErrorEnum.nextElement();
	      String tableName = (String)atErrorAttr.getProperty("-16000","") ;
	      
	      //Cache the first table name and compare it to the rest of the attr--
	      // these must be from the same table
	      if(firstTable==null)
		 firstTable = tableName;

	      if(!tableName.equals(firstTable))
	      {
		 String [] msgArgs = {tableName, firstTable};
		 msg = FixMessageFormat.format(msgBundle.getString("PANEL_ATOMIZE_NOT_SINGLETBL_MESSAGE"),
			 msgArgs);
		 break;
	      }
	      //the column is an invalid for adding to group/filter condidition as it is not multirow
	      if(!atErrorAttr.isMultiRowTable())
	      {

		 String [] msgArgs = {groupName };
		 msg = FixMessageFormat.format(msgBundle.getString("PANEL_ATOMIZE_NOT_MULTIROW_MESSAGE"),msgArgs);
		 break;
	      }
	   }
}
      // Features and attributes are only computed when every check above passed, so a rejected
      // predicate leaves the model's affinity untouched.
      if (msg == null)
   	{
         //If no errors above, calculate features
	 calculateVersionsAndFeatures();

         // Situation formula affinity
	 String sitModelAffinity = (String) sitModel.getProperty( "-1032" ) ;
         if (func.isTracing(classOf.Detail)) {
             func.print("Sit Model affinity="+sitModelAffinity);
         }
         // When no navigator node is selected, the attribute lookup is skipped, msg stays null and
         // atomize is allowed with whatever list already exists.
         PBased currentNavNode = Workplace.getWorkplace().getNavigator().getSelectedModel();
         Array attributes = null;
	
         // Current node may be null
	 if (currentNavNode != null) {
	     // Determine highest version of agent and situation formula (hub may be newer)
             try {
                 // Example: hub version 5 and formula version 3 raise the formula affinity to 5;
                 // when "NAV_CTX_UNKNOWN" is true or absent, no comparison is made.
                 Affinity sitAffinity  = new Affinity(sitModelAffinity);
                 // Skip version comparison if unknown
                 if (!(Boolean)currentNavNode.getProperty("NAV_CTX_UNKNOWN", Boolean.TRUE)) {
                     Affinity hubAffinity  = new Affinity((String) currentNavNode.getProperty("-1032"));
                     if (func.isTracing(classOf.Detail)) { func.print("Node Affinity="+hubAffinity); }
                     int hubAffinityVersion =  hubAffinity.getVersion();
                     if (func.isTracing(classOf.Detail)) { func.print("Node Affinity version="+hubAffinityVersion); }
                     int sitAffinityVersion =  sitAffinity.getVersion();
                     if (func.isTracing(classOf.Detail)) { func.print("Sit formula affinity version="+sitAffinityVersion); }
                     if (hubAffinityVersion > sitAffinityVersion ) {
                         // Use version from hub if it is newer
                         sitAffinity.setVersion(hubAffinityVersion);
                     }
                     // Reset affinity string to new affinity
                     sitModelAffinity = sitAffinity.toString();
                 }
                 // Avoid invalid affinity ...
                 if (sitModelAffinity == null) {
                     // A null affinity is replaced by this fixed default before the attribute
                     // lookup.
                     sitModelAffinity = "################################00000000000";
                 }
             }
             catch (Exception e) {
                 // A parse failure is only traced; the lookup still runs with the affinity string
                 // as it stands.
                 if (func.isTracing(classOf.Error)) {
                     func.print("Exception setting affinity for situation attribute group="+e);
                 }
             }
             try {
                // Get attributes of the group for this affinity
                attributes = Attribute.getAttributesInGroup ( sitModelAffinity, groupName );
                                
             } catch (Exception e) {
                    // A failed lookup sets the no-attributes message; the null-list check below
                    // then sets the same message again.
                    String [] msgArgs = {groupName };
                    msg = FixMessageFormat.format(
                        msgBundle.getString("PANEL_ATOMIZE_NOATTRS_MESSAGE"),
                        msgArgs);
             }
                
            if (attributes != null)
            {
 		 Enumeration attEnum = attributes.elements();
                 while (attEnum.hasMoreElements())
                 {
                    Attribute attribute = (Attribute)attEnum.nextElement();

		    if (attribute.hasAtomize())
                    {
			// Created lazily, so a null list after the loop means no attribute in the group
			// supports atomize.
			if (atomizeObjectList == null)
				atomizeObjectList = new Array();

                       atomizeObjectList.pushBack(
                          attribute.getProperty("-1022"));
                    }
                 }
             }
		if (atomizeObjectList == null)
		{
                    String [] msgArgs = {groupName };
                    msg = FixMessageFormat.format(
                        msgBundle.getString("PANEL_ATOMIZE_NOATTRS_MESSAGE"),
                        msgArgs);
		}

	 }
      }

      return (String)func.exitFunction(msg);
      
   }

   private void calculateVersionsAndFeatures ()
   {
      // Stores the adapter's derived affinity both as an object under "-17054" and as the "-1032"
      // string, which isAtomizeAllowed then reads; with no affinity only "-17054" is removed and
      // "-1032" is kept.
      Function func = unit.entry(entryOf.Public,"calculateVersionsAndFeatures()");

      Affinity affinity = null;

      if (pta != null)
         affinity = pta.calculateFeatures();

      if (affinity != null)
      {
         sitModel.putProperty ("-17054", affinity);
         sitModel.putProperty ("-1032", affinity.toString());
      }
      else
         sitModel.removeProperty ("-17054");

      func.exit();
   }

   /**  Internationalization */
   private final Bundle bundle = KfwBundle.getBundle();
   // Both bundles are set by field initializers, which run after the superclass constructor and
   // before the constructor body, so setTitle and the panel loaders can use them.
   private final ResourceBundle msgBundle = ResourceBundle.getBundle(
	        "candle.fw.resources.KfwMessageBundle");
}

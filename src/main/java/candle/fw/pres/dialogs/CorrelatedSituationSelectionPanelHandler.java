/*
 * Fills and drives a panel for choosing a situation and the managed systems to correlate it with,
 * sharing state with its dialog through a PBasedPanelDataPool. setData reads the pool, loads the
 * eligible situations from the server into a single-selection list, fixes panel sizes and disables
 * the OK button kept in the pool. Choosing a situation fills the second list with the atomic
 * managed systems of its distribution; choosing managed systems is capped at a limit and toggles
 * the OK button. getData writes the choices back to the pool under SELECTED_SITS. afterPanelBuilt
 * must run before setData, and cleanup dereferences what both of them set.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationAttribute;
import candle.fw.model.SituationHelper;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This component controls the selection of situations to be correlated with other situations.
 * It lists the available situations and the managed systems they are distributed to.
 */
public class CorrelatedSituationSelectionPanelHandler
extends CPanelBaseHandler
implements ListSelectionListener {

public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = null;

    static {
        unit = new Unit("CorrelatedSituationSelectionPanelHandler", "candle.fw.pres.dialogs", "1.2");
    }

  /**
   * Names under which the serialized panel's components are looked up in afterPanelBuilt.
   */
  private static final String BASE_PANE	= "Root";
  private static final String SITNAMES_LIST = "SIT_NAME_LIST";
  private static final String MGDSYSNAMES_LIST = "MGD_SYS_LIST";
  private static final String SIT_SCROLLER = "SIT_SCROLLER";
  private static final String MGD_SYS_SCROLLER = "MGD_SYS_SCROLLER";
  private static final String SIT_DESCRIPTION = "SIT_DESCRIPTION";
  private static final String CAPACITY_MSG = "CAPACITY_MSG";
  private static final String SIT_NAME_PANEL = "SIT_NAME_PANEL";
  private static final String MGD_SYS_PANEL = "MGD_SYS_PANEL";
  private static final String DESCRIPTION_PANE = "DESCRIPTION_PANEL";

  private CPanel cPanel = null;

  /**
   * Keys into the shared data pool; CURRENT_SITNAME has the same text as the key the dialog uses
   * for the situation being edited.
   */
  public static final String SELECTED_SITS = "SELECTED_SITS";
  public static final String PRESELECTS = "PRESELECTS";
  public static final String NUM_SELECTS = "NUM_SELECTS";
  public static final String CURRENT_SITNAME = "CURRENT_SIT_NAME";

  private Bundle bundle;
  private ResourceBundle msgBundle;
  private JPanel basePane;
  private JPanel sitNamePanel;
  private JPanel mgdSysPanel;
  private JPanel descriptionPane;
  private JList situationList;
  private JList managedSystemList;
  private JScrollPane sitScroller;
  private JScrollPane mgdSysScroller;
  private JLabel sitDescriptionText;
  private JLabel sitCapacityMsg;
  private PBasedPanelDataPool thePool;
  private DefaultListModel sitModel = null;
  private DefaultListModel mSysModel = null;
  private JButton OKButton = null;
  private InUseSystemRenderer myCellRenderer = null;
  private Array preselects = null;
  /**
   * The situation being edited, which is left out of the list; an absent pool value becomes an
   * empty string.
   */
  private String currentSitName = "";
  /**
   * Display name of the situation currently selected, read by the renderer to match preselects.
   */
  private String selectedSitName = "";
  /**
   * Built only when long situation names are enabled; maps a display name to its short name so
   * getData can send the short name back.
   */
  private Hashtable<String, String> displayToShortNameTbl = SituationHelper.isSituationLongNameEnabled ?
		  new Hashtable<String, String>() : null;

	/**
	 * One row of the situation list, holding the display name, the description and the
	 * distribution list names; toString returns the display name, so that is what the JList shows.
	 */
	private class SitListItem {
	  private String sitName = null;
	  private String sitDescription = null;
	  private Array sitDistr = null;

	  public SitListItem(
		String name,
		String description,
		Array distr) {

		sitName = name;
		sitDescription = description;
		sitDistr = distr;
	  }

	  public String sitName() {
		return sitName;
	  }

	  public String sitDescription() {
		return sitDescription;
	  }

	  public Array distribution() {
		return sitDistr;
	  }

	  public String toString() {
		return sitName;
	  }

	  public boolean isEqual(Object o) {
		if (o instanceof SitListItem) {
		  return ((SitListItem)o).sitName().equals(sitName);
		}
		else {
		  return false;
		}
	  }
	}

  public CorrelatedSituationSelectionPanelHandler() {
    Function f = null;

    f = unit.entry(entryOf.Public, "CorrelatedSitutaionSelectionPanelHandler");

    bundle = KfwBundle.getBundle();
    msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    f.exit();
  }


  /**
   * Caches the panel's components by name; this must happen before setData, which uses every field
   * set here.
   */
  public void afterPanelBuilt() {
    Function f = null;
    f = unit.entry(entryOf.Public, "afterPanelBuilt");
    super.afterPanelBuilt();

    cPanel = (CPanel)tPanel();

    basePane = (JPanel)cPanel.getComponent(BASE_PANE);

    situationList = (JList)cPanel.getComponent(SITNAMES_LIST);
    // One situation at a time, but several managed systems may be chosen for it.
    situationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    managedSystemList = (JList)cPanel.getComponent(MGDSYSNAMES_LIST);
    managedSystemList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    sitScroller = (JScrollPane)cPanel.getComponent(SIT_SCROLLER);
    mgdSysScroller = (JScrollPane)cPanel.getComponent(MGD_SYS_SCROLLER);
    sitDescriptionText = (JLabel)cPanel.getComponent(SIT_DESCRIPTION);
    sitCapacityMsg = (JLabel)cPanel.getComponent(CAPACITY_MSG);
    sitNamePanel = (JPanel)cPanel.getComponent(SIT_NAME_PANEL);
    mgdSysPanel = (JPanel)cPanel.getComponent(MGD_SYS_PANEL);
    descriptionPane = (JPanel)cPanel.getComponent(DESCRIPTION_PANE);

    sitScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    sitScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    mgdSysScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    mgdSysScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    f.exit();
  }

  /**
   * Only a PBasedPanelDataPool is accepted; any other object leaves the panel untouched.
   */
  public void setData(Object data) {
    Function f = null;

    f = unit.entry(entryOf.Public, "setData(Object)");

    if (data instanceof PBasedPanelDataPool) {
      // store the data object
      thePool = (PBasedPanelDataPool)data;

      super.setData(data);

      currentSitName = (String)thePool.getInitialValue(CURRENT_SITNAME);
      if (currentSitName == null)
        currentSitName = "";

      // Loading the situations queries the server and can leave the list empty if the request
      // fails.
      OrderedSet sitNames = getSitNames();
      sitModel = new DefaultListModel();
      sitModel.ensureCapacity(sitNames.size());

      for (Enumeration names = sitNames.elements(); names.hasMoreElements();) {
        sitModel.addElement(names.nextElement());
      }
      situationList.setModel(sitModel);

      // Establish a relatively large number of rows.
      // Note it is valid to call these after the model is created!!
      situationList.setVisibleRowCount(20);
      situationList.getPreferredSize();

      mSysModel = new DefaultListModel();
      managedSystemList.setModel(mSysModel);

      myCellRenderer = new InUseSystemRenderer();
      managedSystemList.setCellRenderer(myCellRenderer);

      // now that the loading is done, get the preferred size.
      Dimension sitNamePanelPrefSize = sitNamePanel.getPreferredSize();
      // The situation panel's preferred size, taken after the 20-row model is in place, is forced
      // on both panels so the two lists stay the same size.
      sitNamePanel.setMaximumSize(sitNamePanelPrefSize);
      sitNamePanel.setMinimumSize(sitNamePanelPrefSize);
      mgdSysPanel.setMaximumSize(sitNamePanelPrefSize);
      mgdSysPanel.setMinimumSize(sitNamePanelPrefSize);
      mgdSysPanel.setPreferredSize(sitNamePanelPrefSize);

      // this prevents the description box from being resized when a long
      // description is selected by the user and then a short description is
      // selected.
      sitDescriptionText.setText("Text For Sizing only");
      Dimension testText = sitDescriptionText.getPreferredSize();
      sitDescriptionText.setMinimumSize(testText);
      Dimension descriptionPanePrefSize = descriptionPane.getPreferredSize();
      descriptionPane.setMinimumSize(descriptionPanePrefSize);
      descriptionPane.setMaximumSize(descriptionPanePrefSize);

      // The preselects are kept as pairs of situation name and managed system name.
      Array origPreselectList = (Array)thePool.getInitialValue(PRESELECTS);
      // With no preselects the field stays null and the renderer paints every managed system
      // black.
      if (origPreselectList != null) {
        preselects = new Array();
         for (Enumeration e = origPreselectList.elements(); e.hasMoreElements();) {
          SituationAttribute thisAttrib = (SituationAttribute)e.nextElement();
          // Pairs of situation name and node name are what the renderer builds for each row, so
          // the lookup in preselects can compare them.
          Pair thisPair = new Pair(thisAttrib.sitName(), thisAttrib.atNode());
          preselects.add(thisPair);
        }
      }

      // The listeners are added after the initial data in the list
      // boxes is loaded so loading does not fire change events.
      situationList.addListSelectionListener(this);
      managedSystemList.addListSelectionListener(this);

      // Selecting the first row after the listeners are attached fires valueChanged, which fills
      // the managed system list for that situation.
      situationList.setSelectedIndex(0);

      Integer numSelects = (Integer)thePool.getInitialValue(NUM_SELECTS);
      // No limit in the pool falls back to 50, the same default the dialog sets.
      if (numSelects == null) numSelects = new Integer(50);

      String messFormat = msgBundle.getString("ATTRIBUTE_LTD_TEXT");
      String[] args = new String[] { Integer.toString(numSelects.intValue()) };

      sitCapacityMsg.setText(FixMessageFormat.format(messFormat,
	  args));

      // The OK button starts disabled because no managed system is selected yet; valueChanged
      // enables it.
      OKButton = (JButton)thePool.getInitialValue(CorrelatedSituationSelectionDialog.OK_BUTTON);
      if (OKButton != null) {
        OKButton.setEnabled(false);
      }
    }
    f.exit();
  }

  /**
   * Asks the server for all situations and returns those that can be correlated with the current
   * one, skipping the current situation, undistributed ones, ones whose distribution names no
   * known managed system list, and ones that would form a circular reference.
   */
  private OrderedSet getSitNames() {
    Function f = null;

    f = unit.entry(entryOf.Public, "getSitNames()");

    // The name table is rebuilt on every load so stale display names do not survive.
    if (displayToShortNameTbl != null) {
		displayToShortNameTbl.clear();
	}

	// Items are ordered through a case-insensitive collator, so the list reads alphabetically
	// regardless of case.
	OrderedSet sitList = new OrderedSet(new LessCollator(FW_Utility.makeIgnoreCaseCollator()));

    try {
      PBasedRequest sitReq                    = RequestFactory.makeRequest("SITUATION",
          							 0,
          							 "", "");

      // attributes to retrieve: name, display name, distribution, description
      Array origSpecifiedAttrs                = new Array();
      origSpecifiedAttrs.add("-1020");
      origSpecifiedAttrs.add("-1022");
      origSpecifiedAttrs.add("-17005");
      origSpecifiedAttrs.add("-1023");
      sitReq.putConstraint("-2007", origSpecifiedAttrs);

      Font labelFont = situationList.getFont();
      FontMetrics labelFontMetrics = situationList.getFontMetrics(labelFont);
      int largestNumChars = 0;
      int unusedInt;

      // A failed request is only traced; the code then reads whatever result the request holds.
      try {
        sitReq.execute();
      } catch (OperationException oe) {
        if (f.isTracing(classOf.Error))
          f.print("Exception caught retrieveing Sitnames from server: " + oe);
      }

      // The situations are now present in the request object in the result property
      Array situations = (Array)sitReq.getResult();

      Enumeration names = situations.elements();
      if (f.isTracing(classOf.Detail))
        f.print("Situations received from Server: ");

      // Create a situation list for display.
      while (names.hasMoreElements()) {
        PBased sNam = (PBased)names.nextElement();

        String aSitName = (String)sNam.getProperty("-1020");
		String longSitName = (String)sNam.getProperty("-1022");
		// Without a display name the short name is shown; a display name equal to the short name
		// is not stored, so getData keeps the name as is.
		if(longSitName == null || longSitName.length() == 0) {
			// just use the short name
			longSitName = aSitName;
		} else {
			// cache the result
			if(displayToShortNameTbl != null && !longSitName.equals(aSitName)) {
				displayToShortNameTbl.put(longSitName, aSitName);
			}
		}

        String sitDescription = (String)sNam.getProperty("-1023", "");
        Array sitDistr = (Array)sNam.getProperty("-17005");
        // The current situation is matched by display name, since that is what the dialog passes
        // in.
        if (longSitName.equals(currentSitName)) {
          // We have the current situation, don't list!!!!!
          if (f.isTracing(classOf.Detail))
            f.print("... Situation: " + longSitName + " bypassed - it is the current situation.");
          continue;
        }

        if (sitDistr != null) {
          // It must have at least one valid managed system list in its distribution.
          if (!hasValidMSLs (sitDistr)) {
            if (f.isTracing(classOf.Detail))
              f.print("... Situation: " + longSitName + " bypassed - no valid MSs located");
            continue;
          }
          
          // Skip situations that would create a circular reference.
          if (SituationHelper.IsSituationReferenceCircular(currentSitName, aSitName, null))
          {
        	  if (f.isTracing(classOf.Detail)) 
        		  f.print("... Situation: " + longSitName + " bypassed due to circular reference.");

        	  continue;
          }

          if (f.isTracing(classOf.Detail))
            f.print("... Situation: " + longSitName + " included, description: " + sitDescription);

          // We will display the situation name and the atomic managed systems in its distribution list.
          SitListItem thisItem = new SitListItem(
              longSitName,
              sitDescription,
              sitDistr);
          sitList.add(thisItem);

          // set longest name size.

          unusedInt = labelFontMetrics.stringWidth(longSitName);
          if (unusedInt > largestNumChars) {
            largestNumChars = unusedInt;
          }
        } else {
          if (f.isTracing(classOf.Detail))
            f.print("... Situation: " + longSitName + " bypassed -- it is not distributed.");
        }
      }

        // The list's minimum width becomes that widest name so no name is clipped when the dialog
        // is shrunk.
        Dimension workingSize      = situationList.getPreferredSize();
        workingSize.width          = largestNumChars;
        situationList.setMinimumSize(workingSize);
    } catch (Exception ex) {
      // ignored; the list holds whatever was collected so far.
    }
    // Runs after the try, so the situation cache is flushed even when loading fails part way.
    SituationHelper.FlushSituationCache();

    // Clears the busy indicator on the base pane once loading is done.
    UIFeedbackMgr.setForegroundBusy(basePane, false, true, true);
    return (OrderedSet)f.exitFunction(sitList);
  }

  /**
   * Handles both lists; events still adjusting are ignored so each change is handled once.
   */
  public void valueChanged(ListSelectionEvent e) {
    Function f = null;

    f = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)");

    if (! e.getValueIsAdjusting()) {
      // One of the lists has changed.
      if (e.getSource() == situationList) {
        int currentSitIndex = situationList.getSelectedIndex();
        // The managed system list is emptied first, so a cleared situation selection leaves it
        // empty.
        mSysModel.clear();
        if (currentSitIndex < 0) {
          f.exit();
          return;
        }

        SitListItem selected = (SitListItem)situationList.getModel().getElementAt(currentSitIndex);
        // tell the in use renderer what it needs to know.
        selectedSitName = selected.sitName();

        sitDescriptionText.setText(NamedAttributeHelper.resolveText(selected.sitDescription));
        Array distribution = selected.distribution();

        // Resolving the distribution looks up each managed system list, so the pane shows busy for
        // that time.
        UIFeedbackMgr.setForegroundBusy(basePane, true, true);

        OrderedSet managedSystems = getAtomicDistribution(distribution);

        UIFeedbackMgr.setForegroundBusy(basePane, false, true);

        mSysModel.ensureCapacity(managedSystems.size());

        for (Enumeration systems = managedSystems.elements(); systems.hasMoreElements();) {
          mSysModel.addElement(systems.nextElement());
        }
      } else {
        // The managed system selection changed.
        int[] mSysIndexes = managedSystemList.getSelectedIndices();
        // The limit is reread from the pool on every change; a negative limit means no cap.
        int numberCurrentSelections = mSysIndexes.length;
        Integer numSelectsInt = (Integer)thePool.getInitialValue(NUM_SELECTS);
        if (numSelectsInt == null) numSelectsInt = new Integer(50);

        int numSelected = numSelectsInt.intValue();
        // Only allow up to the configured number of selections.
        if (numSelected >= 0 && numberCurrentSelections > numSelected) {
          // Deselect Excess
          for (int i = numberCurrentSelections - 1; i >= numSelected; i--) {
            managedSystemList.removeSelectionInterval(mSysIndexes[i], mSysIndexes[i]);
          }
        }
         // The count is read again after trimming, so the button reflects the final selection.
         if (OKButton != null) {
          // we have one selected then enable this to be a potential correlation.
          OKButton.setEnabled(managedSystemList.getSelectedIndices().length > 0);
        }
      }
    }
    f.exit();
  }

  /*
   * Returns whether at least one entry of the distribution resolves
   * to a managed system list.
   */
   private boolean hasValidMSLs (Array mslList) {
    Function f = unit.entry(entryOf.Public, "getAtomicDistribution(Array)");

    boolean hasValid = false;
    for (Enumeration names = mslList.elements(); (! hasValid && names.hasMoreElements()) ; ) {
      String aMSLDistr = (String)names.nextElement();

      // GetManagedSystemList returns null if it can't find the managed system list
      PBased msList = ManagedSystemListHelper.GetManagedSystemList(aMSLDistr);
      if (msList != null)
        hasValid = true;
    }

      return (boolean) f.exitFunction(hasValid);
  }

  /**
   * Expands each managed system list name into the names of its member systems; a list with no
   * members adds its own name instead, and a name that resolves to no list adds nothing. The
   * ordered set sorts names ignoring case and keeps a system reached through two lists only once.
   */
  private OrderedSet getAtomicDistribution(Array mslList) {
    Function f = unit.entry(entryOf.Public, "getAtomicDistribution(Array)");

    OrderedSet atomicMgdSystems                 = new OrderedSet(new LessCollator(FW_Utility.makeIgnoreCaseCollator()));

    for (Enumeration names = mslList.elements(); names.hasMoreElements();) {
	  String aMSLDistr = (String)names.nextElement();

	  // Fetch the MSL.
      PBased msList = ManagedSystemListHelper.GetManagedSystemList(aMSLDistr);
      if (msList != null) {
        Array msns = (Array)msList.getProperty("-1043");
        if (msns != null) {
          for (Enumeration members = msns.elements(); members.hasMoreElements();) {
            PBased aManagedSys = (PBased)members.nextElement();
            Object aName = aManagedSys.getProperty ("-1020");

            atomicMgdSystems.add(aName);
          }
        } else {
          // this is a list level predefined MSN as the list contains no atomics.
          atomicMgdSystems.add(aMSLDistr);
        }
      }
    }

    return (OrderedSet)f.exitFunction(atomicMgdSystems);
  }

  /**
   * Assumes a situation is selected; the dialog calls this from OK, which is enabled only while at
   * least one managed system is selected.
   */
  public void getData() {
    Function f = null;

    f = unit.entry(entryOf.Public, "getData");
    Vector results		= new Vector();

    SitListItem selectedItem       = (SitListItem) sitModel.getElementAt(situationList.getSelectedIndex());
    String selectedSituationFriendlyName = selectedItem.sitName();
    String selectedSituationName = selectedSituationFriendlyName;
	// A display name found in the table is swapped for the short name; otherwise the displayed
	// name is already the short name.
	if(displayToShortNameTbl != null && displayToShortNameTbl.containsKey(selectedSituationName)) {
		selectedSituationName = displayToShortNameTbl.get(selectedSituationName);
	}

    int[] selectedMC = managedSystemList.getSelectedIndices();
    // Each selected managed system yields one SituationAttribute for the same situation, so three
    // selected systems put three entries in SELECTED_SITS.
    for (int i = 0; i < selectedMC.length; i++) {
      results.add(new SituationAttribute(selectedSituationName,
          (String)mSysModel.elementAt(selectedMC[i])));
    }
    thePool.setCurrentValue(SELECTED_SITS,
                            results);

    f.exit();
  }

  /**
   * Releases the panel; situationList, managedSystemList and both models are used without null
   * checks, so afterPanelBuilt and setData must have run.
   */
  public void cleanup() {
    Function f = null;

    f = unit.entry(entryOf.Public, "cleanup()");
    super.cleanup();

    if (basePane != null) {
      basePane.removeAll();
      basePane = null;
    }

    if (cPanel != null) {
      cPanel.cleanup();
      cPanel = null;
    }

    // Listeners are removed before the models are cleared so the clears cannot reach valueChanged
    // once fields start being nulled.
    situationList.removeListSelectionListener(this);
    managedSystemList.removeListSelectionListener(this);
    sitModel.clear();
    mSysModel.clear();

    sitModel = null;
    mSysModel = null;
    situationList = null;
    sitScroller = null;
    mgdSysScroller = null;
    managedSystemList = null;
    myCellRenderer = null;
    if (preselects != null) {
      preselects.clear();
      preselects = null;
    }
	if(displayToShortNameTbl != null) {
		displayToShortNameTbl.clear();
		displayToShortNameTbl = null;
	}

    cPanel = null;
    bundle = null;
    msgBundle = null;
    basePane = null;
    sitNamePanel = null;
    mgdSysPanel = null;
    descriptionPane = null;

    situationList = null;
    sitCapacityMsg = null;

    thePool = null;
    OKButton = null;
    currentSitName = null;
    selectedSitName = null;
    f.exit();
  }
  /**
   * Paints managed systems that were preselected for the selected situation in blue and the rest
   * in black.
   */
  class InUseSystemRenderer
      extends DefaultListCellRenderer {
    public InUseSystemRenderer() {
    }

    /**
     * Return a component that has been configured to display the specified
     * value. Preselected managed systems of the selected situation are shown in blue.
     *
     * @param list         The JList we're painting.
     * @param value        The value returned by list.getModel().getElementAt(index).
     * @param index        The cells index.
     * @param isSelected   True if the specified cell was selected.
     * @param cellHasFocus True if the specified cell has the focus.
     * @return A component whose paint() method will render the specified
     *         value.
     */
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
      Component retVal =
          super.getListCellRendererComponent(list, value, index, isSelected,
                                             cellHasFocus);

      // We have to compare current selected situation name and the flag here

      Pair compare = new Pair(CorrelatedSituationSelectionPanelHandler.this.selectedSitName, value.toString());
      // The row matches when the pair of the selected situation's name and this system's name is
      // among the preselects.
      if (preselects != null && preselects.contains(compare)) {
        ( (JLabel)retVal).setForeground(Color.blue);
      } else {
        ( (JLabel)retVal).setForeground(Color.black);
      }

      // Selection colors are applied last so they override the blue or black foreground.
      if (isSelected) {
        retVal.setForeground(list.getSelectionForeground());
        retVal.setBackground(list.getSelectionBackground());
      }
      return retVal;
    }

  }

}

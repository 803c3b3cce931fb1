package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.SituationHelper;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.swing.SpinEvent;
import candle.kjr.swing.SpinListener;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 *
 * This class provides a panel handler for the SituationUntilPanel. It manages the interactions between
 * the editable fields on the panel, such as enabling and disabling of controls, loading the situation
 * list and collecting the selected situation name into the panel data pool.</p>
 *
*/
public class SituationUntilPanelHandler extends CPanelBaseHandler implements KfwIds, ActionListener, ItemListener, SpinListener,
																			PopupMenuListener, SituationDataChangeNotifier, OperationObserver
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static Unit unit = null;

	static
	{
	  unit = new Unit("SituationUntilPanelHandler", "candle.fw.pres.dialogs", "1.10");
	}

	/**
	 * Pool key for the 'if situation is true' checkbox.</p>
	 */
    public static final String SIT_CHECKBOX = "SIT_UNTIL_SIT_CHECKBOX";

	/**
	 * Pool key for the name of the selected situation.  The situation combo box is
	 * disabled if the situation checkbox is not selected.</p>
	 */
    public static final String SIT_SELECTED_SIT = "SIT_UNTIL_SELECTED_SIT";

	/**
	 * Pool key for the list of valid situation names.</p>
	 */
	public static final String SIT_VALID_SITS = "SIT_UNTIL_VALID_SITS";

	/**
	 * Pool key for the 'interval expires' checkbox.  If it is not selected the
	 * duration spinner is disabled.</p>
	 */
	public static final String TIME_CHECKBOX = "SIT_UNTIL_TIME_CHECKBOX";

	/**
	 * Pool key for the expiration duration.  The spinner's minimum is MIN_DURATION
	 * (30 secs).</p>
	 */
	public static final String TIME_INTERVAL = "SIT_UNTIL_EXPIRE_DURATION";

	private static final int MIN_DURATION = 30;
	private static final int DFLT_DURATION = 15 * 60;

	//
	// Class-specific data
	//
    private CPanel cPanel = null;
	private JCheckBox sitIsTrueCheckbox;
	private JCheckBox intervalExpiresCheckbox;
	private JComboBox situationCombo;
	private DurationSpinner resetIntervalDuration;
	private EventListenerList listenerList;			// Listener bookkeeper

	private SituationUntilPanel sitUntilPanel;
	private boolean listPopulated = false;
    private String sitDisplayName = null;

	private PBasedPanelDataPool thePool;


/**
 * <ul>SituationUntilPanelHandler
 *<br> Construct the handler class and its listener list.
*/
	public SituationUntilPanelHandler()
	{
		super();
		listenerList = new EventListenerList();
	}


/**
 * <ul>beforePanelBuilt
 *<br> This method is called once the handler has been associated with its panel, but before
 *     the panel is actually built.  It does nothing but call its ancestor's method.
 *<p>
 *<br>Input	: CPanelDialog - the dialog the panel is built for
*/
	public void beforePanelBuilt(CPanelDialog dlg)
	{
		super.beforePanelBuilt(dlg);
	}


/**
 * <ul>afterPanelBuilt
 *<br> This method gets called by the parent class after panel construction is complete.  It obtains
 *     references to the controls it uses, sets their initial state, and adds itself as a
 *     listener for events from those controls.
*/
	public void afterPanelBuilt()
	{
		 //
		 // Let this execute.
		 //
	  super.afterPanelBuilt();

		 //
		 // The controls
		 //
	  cPanel = tPanel();
      // These component names must match the panel definition; a missing or mistyped name fails on
      // the cast or on the first use below.
      sitIsTrueCheckbox = (JCheckBox)cPanel.getComponent("SIT_CHECKBOX");
      intervalExpiresCheckbox = (JCheckBox)cPanel.getComponent("TIME_CHECKBOX");
      situationCombo = (JComboBox)cPanel.getComponent("SIT_COMBO");
      resetIntervalDuration = (DurationSpinner)cPanel.getComponent("EXPIRE_DURATION");

      // Minimum is 30 seconds; the default of 15 * 60 is 900 seconds, 15 minutes.
      resetIntervalDuration.setMinDuration(MIN_DURATION);
      resetIntervalDuration.setDuration(DFLT_DURATION);

		 //
		 // Initial state: both checkboxes cleared and the controls that depend
		 // on them disabled.
		 //
	  sitIsTrueCheckbox.setSelected(false);
	  // The combo starts disabled and is only enabled again through the checkbox, so it cannot be
	  // used before a situation is chosen.
	  situationCombo.setEnabled(false);
      situationCombo.addItemListener(this);
      situationCombo.addPopupMenuListener(this);
      situationCombo.setMaximumRowCount(10);
      sitIsTrueCheckbox.addActionListener(this);

	  intervalExpiresCheckbox.setSelected(false);
      resetIntervalDuration.setEnabled(false);
      intervalExpiresCheckbox.addActionListener(this);

	  resetIntervalDuration.addSpinListener(this);
	}


/**
 * <ul>setData
 *<br> Pick up the data pool and initialize the controls from it.  An initial situation name
 *     is shown as the only selection in the combo box.
 *<p>
 *<br>Input	: Object - an object containing the panel data (normally a PBasedPanelDataPool)
*/
	public void setData(Object theData)
	{
	  String tempString;
      Boolean enableDurationSpinner;


	  // Any other data type is ignored, and thePool keeps its previous value, which may be null.
	  if (theData instanceof PBasedPanelDataPool == false) return;

	  thePool = (PBasedPanelDataPool)theData;
	  super.setData(theData);

	  	 // Extract the UntilPanel reference from the pool
	  sitUntilPanel = (SituationUntilPanel) (thePool.getInitialValue("-17050"));

	     // Is enable duration checked
	  enableDurationSpinner = (Boolean) (thePool.getInitialValue("SIT_UNTIL_TIME_CHECKBOX"));

 		   // Is there an initial name
	  String initString = (String) thePool.getInitialValue("SIT_UNTIL_SELECTED_SIT");
	  if (initString != null)
      {
		   //
		   // Clear out any existing content and put up the initial name as the selection.
		   //
        situationCombo.removeAllItems();

        // With long names on, the combo shows the display name and sitDisplayName remembers it, so
        // getData can map that display text back to the pool's initial name.
        if(SituationHelper.isSituationLongNameEnabled)
        {
           tempString=SituationHelper.getSituationDisplayName(initString);
           if ( tempString == null )
           {
             PBasedModel definition = SituationHelper.GetSituationDefinition(initString);
             if ( definition != null )
               tempString=(String) definition.getProperty("-1022");
           }
          if ( tempString != null )
          {
             initString=tempString;
             sitDisplayName = tempString;
          }
       }

		// The initial name plus five blank rows keeps the item count above zero, so
		// actionPerformed will not request the full list; popupMenuWillBecomeVisible still loads
		// it, because listPopulated stays false until then.
		situationCombo.addItem(initString);
        situationCombo.addItem(" ");
        situationCombo.addItem(" ");
        situationCombo.addItem(" ");
        situationCombo.addItem(" ");  // five blank entries follow the initial name
        situationCombo.addItem(" ");
        sitIsTrueCheckbox.setSelected(true);
      }
      else
      {
	    sitIsTrueCheckbox.setSelected(false);
      }

		 // Enable the combo box according to the checkbox.  The duration spinner is
		 // enabled from the pool if a value was given there.
	  situationCombo.setEnabled(sitIsTrueCheckbox.isSelected());
	  // A null value in the pool leaves the spinner as afterPanelBuilt set it, which is disabled.
	  if(null != enableDurationSpinner)
        resetIntervalDuration.setEnabled(enableDurationSpinner.booleanValue());
	}


/**
 * <ul>getData
 *<br> Retrieve data from the panel.  The selected situation name is stored into the panel pool.
 *<p>
 *<br>Input	: None
*/
	public void getData()
	{
	  String tempName;
      String tempString;

	  super.getData();

	  if (thePool != null)
      {
       // The empty string is stored when the checkbox is clear or nothing is selected, so the pool
       // never holds null from this method.
       tempName = "";		// If the checkbox is selected get a name

       if (sitIsTrueCheckbox.isSelected())
       {
        tempString = (String) situationCombo.getSelectedItem();
        if( tempString != null)
        {
          tempName = tempString;

          // If the user kept the display name loaded by setData, the name stored is the pool's
          // initial value, not the display text.
          if( (sitDisplayName != null) && (sitDisplayName.equals(tempName)) )
            tempName = (String) thePool.getInitialValue("SIT_UNTIL_SELECTED_SIT");
          else
          {
            if(SituationHelper.isSituationLongNameEnabled)
            {
               String tName = SituationHelper.getSituationName(tempString);
               if ((tName != null) && (tName.length() > 0))
                 tempName=tName;
            }
          }

          // A name that fails validation is looked up as a definition; its "-1020" property is
          // used unless its "-1021" type is "kfw.PropGrp", and otherwise the pool's initial name
          // is kept.
          if(!FW_Utility.validateObjectName(tempName))
          {
            PBasedModel mdl = SituationHelper.GetSituationDefinition(tempName);
            if (mdl != null && !(mdl.getProperty("-1021").equals("kfw.PropGrp")))
                 tempName=(String) mdl.getProperty("-1020");
            else
                 tempName=(String) thePool.getInitialValue("SIT_UNTIL_SELECTED_SIT");
          }
        }
       }
     	   // Save the situation name in the target pool
	    thePool.setCurrentValue("SIT_UNTIL_SELECTED_SIT", tempName);
	  }
	} // end of getData


/**
 * <ul>itemStateChanged
 *<br> Event handler.  Whenever the selection of the situation combo box changes this method
 *     broadcasts an event indicating that data has been changed on this panel.
 *<p>
 *<br>Input	: ItemEvent which was received
*/
	public void itemStateChanged(ItemEvent theEvent)
	{
	   fireSituationDataChanged();
	}


/**
 * <ul>spinnerEnded
 *<br> Event handler.  Whenever any state changes for a spin control an event will be broadcast
 *     indicating that valid data has been changed on this panel.
 *<p>
 *<br>Input	: SpinEvent received
*/
	public void spinnerEnded(SpinEvent sev)
	{
     fireSituationDataChanged();
	}


/**
 * <ul>spinnerChanged
 *<br> Event handler.  Whenever any state changes for a spin control an event will be broadcast
 *     indicating that valid data has been changed on this panel.
 *<p>
 *<br>Input	: SpinEvent received
*/
	public void spinnerChanged(SpinEvent sev)
	{
     fireSituationDataChanged();
	}


/**
 * <ul>spinnerUnderFlow (Override for SpinListener)
 *<br> Event handler.  Does nothing
 *<p>
 *<br>Input	: SpinEvent received
*/
	public void spinnerUnderFlow(SpinEvent sev)
	{
	}


/**
 * <ul>spinnerOverFlow
 *<br> Event handler.  Does nothing
 *<p>
 *<br>Input	: SpinEvent received
*/
	public void spinnerOverFlow(SpinEvent sev)
	{
	}

/**
 * <ul>spinnerStarted
 *<br> Event handler.  Does nothing
 *<p>
 *<br>Input	: SpinEvent received
*/
	public void spinnerStarted(SpinEvent sev)
	{
	}


/**
 * <ul>actionPerformed
 *<br> Event handler.  When a checkbox is clicked then enable or disable the component
 *     that depends on it.
 *<p>
 *<br>Input	: ActionEvent which trigged this
*/
	public void actionPerformed(ActionEvent theEvent)
	{
	    JCheckBox theSource;


	    theSource = (JCheckBox) theEvent.getSource();
	    if (theSource == sitIsTrueCheckbox)
	    {
	         // If the situation checkbox is updated enable/disable the combo, and request
	         // the situation names if the list is still empty.
          situationCombo.setEnabled(sitIsTrueCheckbox.isSelected());
          // Only an empty combo triggers the request; once the list or the initial entry is
          // present, clicking the checkbox just toggles the combo.
          if (situationCombo.getItemCount() == 0)
            populateSitList();
	    }
	    else if (theSource == intervalExpiresCheckbox)
	    {
	         // This is the interval expiration checkbox.  Enable/disable the duration interval spinner.
	      resetIntervalDuration.setEnabled(theSource.isSelected());
	    }

	    fireSituationDataChanged();
	}


/**
 * <ul>populateSitList
 *<br> Requests the situation names from the SituationUntilPanel.  The checkbox and combo box are
 *     disabled until the request reports back through operationCompleted or operationFailed.
 *<p>
 *<br>Input	: None
*/
  private void populateSitList()
  {
      // Without the panel reference from the pool, no request is made and the controls stay as
      // they are.
      if (sitUntilPanel != null)
      {
        // Both controls stay disabled until operationCompleted or operationFailed enables them
        // again, which stops duplicate requests while one is pending.
        sitIsTrueCheckbox.setEnabled(false);
        situationCombo.setEnabled(false);

        sitUntilPanel.getSituationNames(this);
      }
  }


/**
 * <ul>operationCompleted
 *<br> Event handler.  This is invoked when the getSituationNames request has been completed.
 *     The returned situation names replace the content of the list and the initial
 *     situation from the pool, if any, is selected.
 *<p>
 *<br>Input	: Operation which was completed (this is provided by OperationObserver)
*/
	public void operationCompleted(Operation operation)
	{
	   Enumeration situations;
       boolean empty;

	   if (sitUntilPanel != null)
	   {
        // The new list replaces everything, including the initial name and blank rows added by
        // setData.
        situationCombo.removeAllItems();

        situations = sitUntilPanel.situationDisplayNameArray().elements();
        while (situations.hasMoreElements())
          situationCombo.addItem(situations.nextElement());

        listPopulated = true;
        empty = (situationCombo.getItemCount() == 0);

	      // An empty result leaves the combo disabled and the checkbox cleared, while the checkbox
	      // stays enabled so the user can retry.
	      situationCombo.setEnabled(!empty);
	      sitIsTrueCheckbox.setSelected(!empty);
	      sitIsTrueCheckbox.setEnabled(true);
          
          String selectedSitName; 
          if (thePool != null) {
            selectedSitName = (String) thePool.getInitialValue("SIT_UNTIL_SELECTED_SIT");
            if (selectedSitName != null)
            {
              // Items hold display names when long names are on, so the initial name is converted
              // first or setSelectedItem would not match it.
              if(SituationHelper.isSituationLongNameEnabled)
              {
                 String sitDisplayName = SituationHelper.getSituationDisplayName(selectedSitName);
                 selectedSitName = (sitDisplayName != null && sitDisplayName.length() > 0) ? sitDisplayName : selectedSitName;  
              }

              situationCombo.setSelectedItem(selectedSitName);
            }
          }
        }
	}


/**
 * <ul>operationFailed
 *<br> Event handler.  This is invoked when the getSituationNames request has failed.
 *     This enables the panel controls again so the user may make changes or
 *     re-initiate the attempt to look up situation names.
 *<p>
 *<br>Input	: Operation which failed (this is provided by OperationObserver)
*/
	public void operationFailed(Operation operation)
	{
	   if (sitUntilPanel != null)
	   {
	      sitIsTrueCheckbox.setEnabled(true);
	      situationCombo.setEnabled(true);
	   }
	}


/**
 * <ul>operationCanceled
 *<br> Event handler.  Does nothing.
 *<p>
 *<br>Input	: Operation which was canceled (this is provided by OperationObserver)
*/
	public void operationCanceled(Operation operation)
	{
	}


/**
 * <ul>operationStatus
 *<br> Event handler.  Does nothing.
 *<p>
 *<br>Input	: Operation which fired the event
*/
	public void operationStatus(Operation operation)
	{
	}

/**
 * <ul>popupMenuWillBecomeVisible (Override for PopupMenuListener)
 *<br> Event handler.  This method is invoked just prior to the situation list
 *     being popped up.  If the list has not been previously populated it is done at this time.
 *<p>
 *<br>Input	: PopupMenuEvent received
*/
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
      // listPopulated is set only by operationCompleted, so a failed request is tried again the
      // next time the list opens.
      if(!listPopulated)
        populateSitList();
    }

/**
 * <ul>popupMenuWillBecomeInvisible (Override for PopupMenuListener)
 *<br> Event handler.  Does nothing.
 *<p>
 *<br>Input	: PopupMenuEvent received
*/
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

/**
 * <ul>popupMenuCanceled (Override for PopupMenuListener)
 *<br> Event handler.  Does nothing.
 *<p>
 *<br>Input	: PopupMenuEvent received
*/
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

/**
 * <ul>cleanup
 *<br> Removes this handler as a listener from its controls and releases the listener list.
 *<p>
 *<br>Input	: None
 *<br>Output : None
*/
    public void cleanup()
	{
      Function method = unit.entry(entryOf.Public, "cleanup()");

      super.cleanup();

      situationCombo.removeItemListener(this);
      situationCombo.removePopupMenuListener(this);
      sitIsTrueCheckbox.removeActionListener(this);
      intervalExpiresCheckbox.removeActionListener(this);
      resetIntervalDuration.removeSpinListener(this);

      // After cleanup, adding, removing or firing listeners throws because the list is null.
      listenerList = null;

      method.exit();
	}


	/**
	 * <ul> addSituationDataChangeListener
	 *<br> Add a listener for situation change events.
	 *<p></p>
	 *
	 *<br>Input:
	 *<br>listener - the listener to be added
	 */
	public void addSituationDataChangeListener(SituationDataChangeListener listener)
	{
		Function method = unit.entry(entryOf.Public, "addSituationDataChangeListener");

		listenerList.add(SituationDataChangeListener.class, listener);

		method.exit();
	}

	/**
	 * <ul> removeSituationDataChangeListener
	 *<br> Remove a listener for situation change events.
	 *<p></p>
	 *
	 *<br>Input:
	 *<br>listener - the listener to be removed
	 */
	public void removeSituationDataChangeListener(SituationDataChangeListener listener)
	{
		Function method = unit.entry(entryOf.Public, "removeSituationDataChangeListener");

		listenerList.remove(SituationDataChangeListener.class, listener);

		method.exit();
	}

	/**
	 * <ul> fireSituationDataChanged
	 *<br> This method is called when a change in the situation has occurred.
	 *<br> The current state of the pool will be broadcast to interested listeners.
	 *<p></p>
	 *
	 *<br>Input:  None
	 *<br>Output: None
	 */
	protected void fireSituationDataChanged()
	{
		Function method = unit.entry(entryOf.Public, "fireSituationDataChanged");

		SituationDataChangedEvent event = new SituationDataChangedEvent(thePool);

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			// EventListenerList stores pairs of class and listener, so the loop steps by 2 and
			// reads the listener at i+1.
			if (listeners[i] == SituationDataChangeListener.class)
			{
				try
				{
					((SituationDataChangeListener)listeners[i+1]).situationDataChanged(event);
				}
				catch (Exception exc)
				{
					// A failing listener does not stop the others from being notified
				}
			}
		}

		listeners = null;

		method.exit();
	}
}

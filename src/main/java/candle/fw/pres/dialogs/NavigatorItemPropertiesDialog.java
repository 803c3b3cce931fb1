package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

//--------------------------------------------------------------------------
// Defines all behavior for the Navigator Item Properties Dialog.
//--------------------------------------------------------------------------
public class NavigatorItemPropertiesDialog extends BaseNavigatorPropertiesDialog
	implements DistributionPanelListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static Unit unit = null;  //@trace@
	static {
		unit = new Unit ("NavigatorItemPropertiesDialog",  //@trace@
				 "candle.fw.pres.dialogs", "1.25");  //@trace@
	}
	  
	private static final int PHYSICAL_VIEW_ID = 0;
	//--------------------------------------------------------------------------------------
	// Maximum and minimum length of Navigator Item Name
	//--------------------------------------------------------------------------------------

	private static int MIN_NAV_ITEM_NAME_LENGTH = 1;
	private static int MAX_NAV_ITEM_NAME_LENGTH = 96;
	//--------------------------------------------------------------------------------------
	// Maximum and minimum length of Navigator Item Description
	//--------------------------------------------------------------------------------------

	private static int MIN_NAV_ITEM_DESCRIPTION_LENGTH = 0;
	private static int MAX_NAV_ITEM_DESCRIPTION_LENGTH = 64;
	//--------------------------------------------------------------------------------------
	// A reference to the Properties Bundle
	//--------------------------------------------------------------------------------------

	private static final Bundle bundle = KfwBundle.getBundle();
	//--------------------------------------------------------------------------------------
	// A reference to the Message Bundle.
	//--------------------------------------------------------------------------------------

	private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	//--------------------------------------------------------------------------------------
	// A reference to the Image Bundle.
	//--------------------------------------------------------------------------------------

	private static final Bundle imageBundle = KfwImageBundle.getBundle();

	//--------------------------------------------------------------------------------------
	// The handler of the properties panel.
	private NavigatorItemPropertiesPanelHandler handler = null;

	//--------------------------------------------------------------------------------------
	// A tabbed pane handler for managing extra panels.
	//--------------------------------------------------------------------------------------
	
	private TabbedAdapter tabbedAdapter = null;
	
	//--------------------------------------------------------------------------------------
	// The panel handler for the distribution panel that is displayed as a tab.
	//--------------------------------------------------------------------------------------
	
	private NavigatorItemDistributionPanelHandler distributionHandler = null;
	
	//--------------------------------------------------------------------------------------
	// The panel handler for the members assignment panel that is displayed as a tab.
	//--------------------------------------------------------------------------------------
	
	private NavigatorItemAssignmentPanelHandler memberHandler = null;
	
	//--------------------------------------------------------------------------------------
	// Create an instance of Navigator Item Properties Dialog.
	//
	// @param container     - A reference to the top-level Container over which this dialog
	//                        should be centered.
	// @param title         - Title of the panel.
	// @param viewDescription - An PBased instance encapsulating the view associated
	//                        with this dialog.
	//--------------------------------------------------------------------------------------

	public static NavigatorItemPropertiesDialog  make(Container container, String title, PBased itemDescription, PBased viewDescription) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Public, "make(Container,String,PBased,PBased,boolean)");/*@trace@*/
		return (NavigatorItemPropertiesDialog)fn/*@trace@*/.exitFunction(new NavigatorItemPropertiesDialog(container, title, itemDescription, viewDescription));/*@trace@*/
	}

	//--------------------------------------------------------------------------------------
	// Create an instance of Navigator Item Properties Dialog.
	//
	// @param container     - A reference to the top-level Container over which this dialog
	//                        should be centered.
	// @param title         - Title of the panel.
	// @param viewDescription - An PBased instance encapsulating the view associated
	//                        with this dialog.
	// @param readOnly		- Should the panel be read only.
	//--------------------------------------------------------------------------------------

	public static NavigatorItemPropertiesDialog  make(Container container, String title, PBased itemDescription, PBased viewDescription, boolean readOnly) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Public, "make(Container,String,PBased,PBased,boolean)");/*@trace@*/
		return (NavigatorItemPropertiesDialog)fn/*@trace@*/.exitFunction(new NavigatorItemPropertiesDialog(container, title, itemDescription, viewDescription, readOnly));/*@trace@*/
	}

	//--------------------------------------------------------------------------------------
	// Create an instance of Navigator Item Properties Dialog.
	//
	// @param container     - A reference to the top-level Container over which this dialog
	//                        should be centered.
	// @param title         - Title of the panel.
	// @param viewDescription - An PBased instance encapsulating the view associated
	//                        with this dialog.
	// @param readOnly		- Should the panel be read only.
	// @param noMembers		- A flag indicating that the members tab is not shown.
	//--------------------------------------------------------------------------------------

	public static NavigatorItemPropertiesDialog  make(Container container, String title, PBased itemDescription, PBased viewDescription, boolean readOnly, boolean noMembers) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Public, "make(Container,String,PBased,PBased,boolean,boolean)");/*@trace@*/
		return (NavigatorItemPropertiesDialog)fn/*@trace@*/.exitFunction(new NavigatorItemPropertiesDialog(container, title, itemDescription, viewDescription, readOnly, noMembers));/*@trace@*/
	}

	//--------------------------------------------------------------------------------------
	// Create an instance of Navigator Item Properties Dialog.
	//
	// @param container     - A reference to the top-level Container over which this dialog
	//                        should be centered.
	// @param title         - Title of the panel.
	// @param viewDescription - An PBased instance encapsulating the view associated
	//                        with this dialog.
	//--------------------------------------------------------------------------------------

	public NavigatorItemPropertiesDialog(Container container, String title, PBased itemDescription, PBased viewDescription) {
		this(container, title, itemDescription, viewDescription, false);  //@fwe@
	}

	//--------------------------------------------------------------------------------------
	// Create an instance of Navigator Item Properties Dialog.
	//
	// @param container     - A reference to the top-level Container over which this dialog
	//                        should be centered.
	// @param title         - Title of the panel.
	// @param viewDescription - An PBased instance encapsulating the view associated
	//                        with this dialog.
	// @param readOnly		- Should the panel be read only.
	//--------------------------------------------------------------------------------------

	public NavigatorItemPropertiesDialog(Container container, String title, PBased itemDescription, PBased viewDescription, boolean readOnly) {
		this(container, title, itemDescription, viewDescription, readOnly, false);  //@fwe@
	}

	//--------------------------------------------------------------------------------------
	// Create an instance of Navigator Item Properties Dialog.
	//
	// @param container     - A reference to the top-level Container over which this dialog
	//                        should be centered.
 	// @param itemDescription - An PBased instance encapsulating the Navigator Item
	//                        being operated upon (or null if a new Navigator Item is being
	//                        created).
	// @param viewDescription - An PBased instance encapsulating the view associated
	//                        with this dialog.
	// @param readOnly		- Should the panel be read only.
	// @param noMembers		- A flag indicating that the members tab is not shown.
	//--------------------------------------------------------------------------------------

	public NavigatorItemPropertiesDialog(Container container, String title, PBased itemDescription, PBased viewDescription, boolean readOnly, boolean noMembers) {
		super(container, "panels/NavigatorItemPropertiesPanel.ser", title, new Dimension(650,600), itemDescription, viewDescription, readOnly);

		// The panel is created by the superclass constructor, so the handler and tabs can only be
		// wired after super returns.
		handler = (NavigatorItemPropertiesPanelHandler)panel.getClassHandler();
		handler.setDialog(this);

		// Tab place holder for the distribution and members panels.
		tabbedAdapter = new TabbedAdapter();
		tabbedAdapter.setLayoutConstraints( new Integer( 0));
		tabbedAdapter.setSplittable( false);
		tabbedAdapter.setPopupEnabled( false);
		//--------------------------------------------------------------------------------------
		// Add adapter to panel 
		//--------------------------------------------------------------------------------------

		if (tabbedAdapter != null) {
			final JPanel component = (JPanel) panel.getComponent( "PANEL_TABS");
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 1;
			constraints.weighty = 4;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.fill = GridBagConstraints.BOTH;
			component.add(((JPanel)tabbedAdapter.getLayoutComponent()), constraints);

			// Add the distribution tab.
			CPanel extParent = (CPanel)bundle.getPanel("panels/distributionpanel.ser", false);
			if (extParent != null) {
				distributionHandler = new NavigatorItemDistributionPanelHandler();
				distributionHandler.setDialog(this);
				distributionHandler.addDistributionPanelListener(this);
				
				// The handler needs the panel reference before afterPanelBuilt initializes
				// controls from it.
				distributionHandler.savePanelReference(extParent);			// Save a reference to the cpanel parent we're creating
				distributionHandler.afterPanelBuilt();								// Initialize all the panel specifics
				
				extParent.setClassHandler(distributionHandler);
				
				// Set the tab title and tooltip.
				String panelName = bundle.getString("NAV_ITEM_ASSIGNMENT");
				String uuid = "NAV_ITEM_ASSIGNMENT";
				String tip = bundle.getString("NAV_ITEM_ASSIGNMENT_TOOLTIP");
				NavigatorItemPropertiesPanelAdapter adapter = new NavigatorItemPropertiesPanelAdapter(extParent, panelName, uuid, tip, distributionHandler);	// set the text for the tab, the tool tip and the data rows.
				tabbedAdapter.addAdapter(adapter);
				
				if(!noMembers) {
					CPanel memParent = (CPanel)bundle.getPanel("panels/AssignmentPanel.ser", false);
					if (memParent != null) {
						memberHandler = new NavigatorItemAssignmentPanelHandler();
						memberHandler.setDialog(this);
						memberHandler.savePanelReference(memParent);						// Save a reference to the cpanel parent we're creating
						memberHandler.showAssignedButtons(Boolean.TRUE);
						memberHandler.afterPanelBuilt();											// Initialize all the panel specifics
						
						memParent.setClassHandler(memberHandler);
						
						memberHandler.setObjectType("MANAGED_SYSTEM");
						memberHandler.setModelHelper("candle.fw.model.ObjectGroupHelperForManagedSystem");
						memberHandler.setPropertyName("MEMBERS");
						memberHandler.setAllowsGroupAssignment(Boolean.TRUE);
						memberHandler.setAllowsObjectAssignment(Boolean.FALSE);
						memberHandler.setHasAffinityNodes(Boolean.FALSE);
						
						// Can we change the group type assignment?
						Boolean bReadOnly = (Boolean)panelDataPool.getInitialValue("READ_ONLY");
						memberHandler.setModifyPermitted((bReadOnly == null) ? true : !bReadOnly);
						
						// Set the tab title and tooltip.
						String memPanelName = bundle.getString("NAV_ITEM_MEMBERS");
						String memUuid = "NAV_ITEM_MEMBERS";
						String memTip = bundle.getString("NAV_ITEM_MEMBERS_TOOLTIP");
						NavigatorItemPropertiesPanelAdapter memAdapter = new NavigatorItemPropertiesPanelAdapter(memParent, memPanelName, memUuid, memTip, memberHandler );	// set the text for the tab, the tool tip and the data rows.
						tabbedAdapter.addAdapter(memAdapter);
					}
				}
			}
			
			// This runs even when the distribution panel failed to load, in which case
			// distributionHandler is still null.
			distributionHandler.setData(panelDataPool);
			if(memberHandler != null) memberHandler.setData(panelDataPool);
			
			// Listeners are registered after all tabs have been added so each tab is covered.
			tabbedAdapter.registerComponentListeners();		// Register the component listeners of the tabs
		}

	}

	//--------------------------------------------------------------------------------------
	// Return the prompt text to be shown above the OpenEdit text field for "name".
	//
	// @return The prompt text to be shown above the OpenEdit text field for "name".
	//--------------------------------------------------------------------------------------

	@Override
	protected String getPropertiesNamePromptText() {
		return msgBundle.getString("NAVIGATOR_ITEM_NAME_PROMPT");
	}

	//--------------------------------------------------------------------------------------
	// Return the prompt text to be shown above the OpenEdit text field for "description".
	//
	// @return The prompt text to be shown above the OpenEdit text field for "description".
	//--------------------------------------------------------------------------------------

	@Override
	protected String getPropertiesDescPromptText() {
		return msgBundle.getString("NAVIGATOR_ITEM_DESCRIPTION_PROMPT");
	}  

	//--------------------------------------------------------------------------------------
	// Return the minimum string length for a field.
	//
	// @param componentName              - Name of the component field
	//
	// @return The minimum string length for a field
	//--------------------------------------------------------------------------------------
		  
	@Override
	protected int getMinLength(String componentName) {
		// "-1022" is the name field (1..96 characters) and "-1023" the description field (0..64).
		// -1 is returned for any other field.
		if (componentName.equals("-1022")) {
			return MIN_NAV_ITEM_NAME_LENGTH;
		} else if(componentName.equals("-1023")) {
			return MIN_NAV_ITEM_DESCRIPTION_LENGTH;
		}
		else{
			return -1;
		}
	}

	//--------------------------------------------------------------------------------------
	// Return the maximum string length for a field.
	//
	// @param componentName              - Name of the component field
	//
	// @return The maximum string length for a field
	//--------------------------------------------------------------------------------------
		  
	@Override
	protected int getMaxLength(String componentName) {
		// -1 is returned for any field other than name and description.
		if (componentName.equals("-1022")) {
			return MAX_NAV_ITEM_NAME_LENGTH;
		} else if (componentName.equals("-1023")) {
			return MAX_NAV_ITEM_DESCRIPTION_LENGTH;
		}
		else{
			return -1;
		}
	}
	
	//--------------------------------------------------------------------------------------
	// Initializes the data pool of this dialog from the item being edited, including
	// its assignments.
	//
	// @param panel							- The panel being opened.
	//--------------------------------------------------------------------------------------
   
	@Override
	protected CPanel initPanel(CPanel panel) {
		Object it/*@trace@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Private, "initPanel(CPanel)");/*@trace@*/
		Array assigned = new Array();	// a tempory holder for assigned list, so we can compare it later.
		
		if (itemDescription != null){
			// getItem returns null when the topology request fails, and the client model is then
			// used instead.
			PBased model = getItem(itemDescription);
			if (model == null) model = itemDescription;
			String name		= NamedAttributeHelper.getNAME(model);
			
			panelDataPool.setInitialValue("-1022", name);   
			String description = NamedAttributeHelper.getDESCRIPTION(model, "");  
			panelDataPool.setInitialValue("-1023", description);     	
 			
			initializeAssigned(model, assigned);
			Object value = model.getProperty("MEMBERS", null);
			panelDataPool.setInitialValue("MEMBERS", value);
			
			//--------------------------------------------------------------------------------------
			// Get the properties for branching.
			//--------------------------------------------------------------------------------------
	
			Object branchProp		= itemDescription.getProperty("-1120");
			Object childProp		= itemDescription.getProperty("-1121");
			Object hostProp			= itemDescription.getProperty("-1122");
	
			//--------------------------------------------------------------------------------------
			// Set the initial properties. A missing property defaults to true.
			//--------------------------------------------------------------------------------------
	
			if(branchProp != null && branchProp instanceof Boolean)	panelDataPool.setInitialValue("-1120", ((Boolean)branchProp).booleanValue());
			else if(branchProp == null) panelDataPool.setDefaultValue("-1120", Boolean.TRUE);
			if(childProp != null && childProp instanceof Boolean)	panelDataPool.setInitialValue("-1121", ((Boolean)childProp).booleanValue());
			else if(childProp == null) panelDataPool.setDefaultValue("-1121", Boolean.TRUE);
			if(hostProp != null && hostProp instanceof Boolean)	panelDataPool.setInitialValue("-1122", ((Boolean)hostProp).booleanValue());
			else if(hostProp == null) panelDataPool.setDefaultValue("-1122", Boolean.TRUE);
	
			//--------------------------------------------------------------------------------------
			// Set the current values of the panel from the initial ones.
			//--------------------------------------------------------------------------------------
	
			panelDataPool.setCurrentValuesFromInitial();
		}
		else {
			//--------------------------------------------------------------------------------------
			// Defaults these properties as true for a new item.
			//--------------------------------------------------------------------------------------
			
	 		panelDataPool.setDefaultValue("-1120", Boolean.TRUE);
			panelDataPool.setDefaultValue("-1121", Boolean.TRUE);
			panelDataPool.setDefaultValue("-1122", Boolean.TRUE);
		}
		
		// set the initial assigned into the data pool
		panelDataPool.setInitialValue("ASSIGNED_LIST", assigned);

		// set up functionality, so we can propagate progress changes back to the panel
		((PBasedPanelDataPool)panelDataPool).putProperty("PROGRESS_UPD_MDL", this);		// register with whom ever needs to know this model (the owner)
		this.addPBasedListener(new AvailableMSListsPanelHelper.ProgressListener(this));	// register to listen to all events that occure on us

		setStatus(" ");	
		
		if (itemDescription != null) {
		  	//--------------------------------------------------------------------------------------
			// If initial item is readonly, or initial view is showing only, then the item is readonly.
			//--------------------------------------------------------------------------------------
			
			boolean isReadOnly = this.readOnly;
			if(!isReadOnly && viewDescription != null) {
				// A view whose usage equals PHYSICAL_VIEW_ID, or an item realized in such a view,
				// makes the dialog read-only even if it was not opened that way.
				Integer pvUsage = (Integer)viewDescription.getProperty("-5008");
				if(pvUsage != null && pvUsage.intValue() == this.PHYSICAL_VIEW_ID) isReadOnly = true;
			}
			
			if(!isReadOnly) {
				Array itemRealizedViews = (Array)itemDescription.getProperty("-5009");
				if(itemRealizedViews != null && itemRealizedViews.size() > 0) {
					for(int i = 0; i < itemRealizedViews.size(); i++) {
						// Every entry of the realized views array is assumed to be a non-null
						// Integer.
						Integer rViewUsage = (Integer)itemRealizedViews.at(i);
						if(rViewUsage.intValue() == this.PHYSICAL_VIEW_ID) {
							isReadOnly = true;
							break;
						}
					}
				}
			}

			// READ_ONLY is stored only for existing items; the constructor treats a missing value
			// as modifiable.
			this.panelDataPool.setInitialValue("READ_ONLY", new Boolean(isReadOnly));
		}

		return (CPanel)fn/*@trace@*/.exitFunction(panel);/*@trace@*/
	}

	//--------------------------------------------------------------------------------------
	// Retrieve the item model for the navigator item that corresponds to the client model passed in (itemDescription).
	//
	// @param client				- PBased model of the item from the client.
	//
	// @return PBased				- PBased with all infomation about the item, null if not found.
	//--------------------------------------------------------------------------------------------------------

	private PBased getItem(PBased client) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Private, "getItem(PBased)");/*@trace@*/
		PBased model		= null;
		PBasedRequest request	= null;

		// Try to restore the current view and then get the item out of it.
		try {
			request = RequestFactory.makeRequest("TOPOLOGY", 0,
								(String)viewDescription.getProperty("-5003"),
								 viewDescription.getProperty("-1020"));
			request.putConstraint("NODE", client.getProperty("-1020"));
			// Both constraints are set to 1 so the restore request returns the node with its
			// assigned lists.
			request.putConstraint("-2017", new Integer(1));
            request.putConstraint("-1049", new Integer(1));
			request.execute();
			model = (PBased)request.getResult();
		}
		catch (Exception e){
			if (fn/*@trace@*/.isTracing(classOf.Error)) {  
				fn/*@trace@*/.print("EXCEPTION: Navigator item managed system restore request unsuccessful: " +  e.toString());  
				if (request != null)
					fn/*@trace@*/.print("EXCEPTION: Request Definition: " + request.toString()); 
			}
		}

		return (PBased)fn/*@trace@*/.exitFunction(model);/*@trace@*/
	} 

	//--------------------------------------------------------------------------------------
	// Initializes the assignments of this dialog.
	//
	// @param model							- PBased with all infomation about the item, null if not found.
	// @param assigned	 					- A run time holder for the assigned list (this will be onto the data pool).
	//--------------------------------------------------------------------------------------
   
	private void initializeAssigned(PBased model, Array assigned) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Private, "initializeAssigned(PBased,Array)");/*@trace@*/
		
		if (model != null) {
		  	//--------------------------------------------------------------------------------------
			// Go through the client list of managed systems and add them to the assigned list.
			//--------------------------------------------------------------------------------------
			
			//  Get the client managed system list
			Sequence lsManagedSystems = (Sequence)model.getProperty("-1043");
			if(lsManagedSystems != null) {
				//  Iterate over the list
				Enumeration itrManagedSystems = lsManagedSystems.elements();
				// Entries without a name are skipped, so the list holds only non-null name
				// strings.
				while(itrManagedSystems.hasMoreElements() == true) {
					PBased mgMS = (PBased)itrManagedSystems.nextElement();
					String nmMS = (String)mgMS.getProperty("-1020");
					if(nmMS != null)  assigned.add(nmMS);
				}
			}
			
		  	//--------------------------------------------------------------------------------------
			// Go through the client list of nodes and add them to the assigned list.
			//--------------------------------------------------------------------------------------
			
			//  Get the client node list
			Sequence lsNodes = (Sequence)model.getProperty("NODELIST");
			if(lsNodes != null) {
				lsNodes.elements();
				//  Iterate over the list
				Enumeration itrNodes = lsNodes.elements();
				
				while(itrNodes.hasMoreElements() == true) {
					PBased node = (PBased)itrNodes.nextElement();
					String nmNode = (String)node.getProperty("-1020");
					if(nmNode != null)  assigned.add(nmNode);
				}
			}
			
		}
		
		fn/*@trace@*/.exit();/*@trace@*/
	}	
	
	//--------------------------------------------------------------------------------------
	// Shows the help for the dialog.
	//
	// @param evt					- The help button event.
	//--------------------------------------------------------------------------------------

	@Override
	public void editHelp(EditEvent evt) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Public, "editHelp(EditEvent)");/*@trace@*/
		HelpManager.loadTopic("kfw.dialog.navigatoritemproperties", null);
		fn/*@trace@*/.exit();/*@trace@*/
	}
	
	//--------------------------------------------------------------------------------------
	// Adds model objects to the model. On the event dispatch thread the work is done
	// in a new thread.
	//
	// @param _assigned						- A list of assigned objects, they will be excluded.
	// @param _wantsObjects					- Whether objects rather than object groups are added.
	// @param _adapter           			- The adpater that contains the model rooted by node.
	// @param _model						- Sets the root node of the model (where insertion starts from).
	// @param _expanded						- A list of expanded objects in the tree.
	// @param _modelHelper					- The class name of the object helper to use.
	// @param _groupType					- The group type from which objects are to be added, if specified.
	// @param _affinity						- The affinity from which objects are to be added, if specified
	// @param _showChildlessAppNode 		- A flag to indicate that childless nodes of type kkrConstants.FW_OBJECT_TYPE_ORGANIZATION
    //						  					are to be shown.
	// @param _node 						- The node at which items are to be added. If <null> then items are added
	//											at the root of the model.   
	// @param _nodeType						- The type of node that is being expanded.
	//--------------------------------------------------------------------------------------

	protected void addObjects(OrderedModel _assigned, boolean _wantsObjects, TreeAdapter _adapter, PBasedTree _model, Array _expanded, String _modelHelper, String _groupType, String _affinity, boolean _showChildlessAppNode, MutablePBased _node, String _nodeType) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Private, "addObjects(OrderedModel,boolean,TreeAdapter,PBasedTree,Array,String,String,String,boolean,MutablePBased,String)");/*@trace@*/
		
		// Building the tree contents can be slow, so on the event dispatch thread it runs on a new
		// thread to keep the UI responsive. Callers off that thread run it synchronously.
		if ( SwingUtilities.isEventDispatchThread() ) {
			new Thread() {
				@Override
				public void run() {
					processObjects(_assigned, _wantsObjects, _adapter, _model, _expanded, _modelHelper, _groupType, _affinity, _showChildlessAppNode, _node, _nodeType);
				}
			}.start();
		}
		else {
			processObjects(_assigned, _wantsObjects, _adapter, _model, _expanded, _modelHelper, _groupType, _affinity, _showChildlessAppNode, _node, _nodeType);
		}
		
		fn/*@trace@*/.exit();/*@trace@*/
	}
	
	//--------------------------------------------------------------------------------------
	// Adds model objects to the model. 
	//
	// @param _assigned						- A list of assigned objects, they will be excluded.
	// @param _wantsObjects          		- Whether objects rather than object groups are added.
	// @param _adapter           			- The adpater that contains the model rooted by node.
	// @param _model						- Sets the root node of the model (where insertion starts from).
	// @param _expanded						- A list of expanded objects in the tree.
	// @param modelHelper					- The class name of the object helper to use.
	// @param groupType						- The group type from which objects are to be added, if specified.
	// @param affinity						- The affinity from which objects are to be added, if specified
	// @param showChildlessAppNode 			- A flag to indicate that childless nodes of type kkrConstants.FW_OBJECT_TYPE_ORGANIZATION
    //						  					are to be shown.
	// @param node 							- The node at which items are to be added. If <null> then items are added
	//											at the root of the model.   
	// @param nodeType						- The type of node that is being expanded.
	//--------------------------------------------------------------------------------------

	private void processObjects(OrderedModel _assigned, boolean _wantsObjects, TreeAdapter _adapter, PBasedTree _model, Array _expanded, String modelHelper, String groupType, String affinity, boolean showChildlessAppNode, MutablePBased node, String nodeType) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Private, "processObjects(OrderedModel, boolean,TreeAdapter,PBasedTree,Array,String,String,String,boolean,MutablePBased,String)");/*@trace@*/
	   	PBasedModel objectModel	= null;
	   	if(_wantsObjects == true) {
	   		if(nodeType.equals("AFFINITY_TYPE_NODE") == true) {
	   			ObjectGroupManager.addObjectsForAffinity(_assigned, modelHelper, affinity, null, null, showChildlessAppNode, _model, (PBasedModel)node);
	   		}
	   		else {
	   			ObjectGroupManager.addObjectsForType(_assigned, modelHelper, groupType, affinity, showChildlessAppNode, _model, (PBasedModel)node);
	   		}
	   	}
		else {
	   		if(nodeType.equals("GROUP_TYPE_NODE") == true) {
	   			ObjectGroupManager.addObjectGroupsForType(_assigned, modelHelper, groupType, affinity, showChildlessAppNode, _model, (PBasedModel)node);
	   		}
	   		else {
	   			ObjectGroupManager.addObjectGroupsForAffinity(_assigned, modelHelper, groupType, affinity, showChildlessAppNode, _model, (PBasedModel)node);
	   		}
	   	}
	   		
	   	try {
			//--------------------------------------------------------------------------------------
			// Update the tree on the event dispatch thread and wait for it.
			//--------------------------------------------------------------------------------------
			
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// With no expanded list the model is set with its flag set to true; otherwise
					// the listed nodes are re-expanded after setting it.
					if (_expanded == null) _adapter.setModel(_model, true);
					else {
						_adapter.setModel(_model);
						_adapter.expandObjects(_expanded);
					}
					
					// The busy cursor is cleared here on every completed update, but not when
					// ObjectGroupManager throws before this point.
					setBusy(false);
				}
			});
			
		}
		catch (Exception e) {
			if (fn/*@trace@*/.isTracing(classOf.Error))  
			{  
				fn/*@trace@*/.print("Exception in processObjectGroups");  
				fn/*@trace@*/.print(e, true); 
			}  
		}

		fn/*@trace@*/.exit();/*@trace@*/
	}	

	//--------------------------------------------------------------------------------------
	// Sets if the client panel is currently busy or not.
	//
	// @param _isBusy							- A flag to indicate whether the busy cursor should be set.
	//--------------------------------------------------------------------------------------

	public void setBusy(boolean _isBusy) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Public, "setBusy(boolean)");/*@trace@*/

		// The cursor change is posted to the event dispatch thread so setBusy can be called from
		// any thread.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				UIFeedbackMgr.setForegroundBusy(getClientPane(), _isBusy, true, false);
			}
		});
		
		fn/*@trace@*/.exit();/*@trace@*/
 	}

	//--------------------------------------------------------------------------------------
	// Obtains the data to update the model with.
	// This includes navigator item name and navigator item description.
	//--------------------------------------------------------------------------------------

	public void updateModelFromClient() {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Public, "updateModelFromClient()");/*@trace@*/

		if (handler != null) {
			handler.getData();  
		}
		
		if (tabbedAdapter != null) {
			final JTabbedPane component = (JTabbedPane)tabbedAdapter.getComponent(); 
			if (component != null) {
				final int tabCount = component.getTabCount();
	
				// loop through all the tabs and let the handler of each panel get its data
				for (int i = 0; i < tabCount; i++) {
					final Component tab = component.getComponentAt(i);
					if(tab instanceof CPanel) {
						CPanelBaseHandler clientHandler =  (CPanelBaseHandler)((CPanel)tab).getClassHandler();
						if(clientHandler != null) {
							clientHandler.getData();
						}
					}
				}
			}
		}

		fn/*@trace@*/.exit();/*@trace@*/
	}
	
	//--------------------------------------------------------------------------------------
	// Called when the list of assigned changes.
	//
	// @param assigned						- The new assigned list.
	//--------------------------------------------------------------------------------------

	public void assignedListModified(Array assigned) {
		// retrieve the data from the panels before the buttons are updated
		updateModelFromClient();
		
		updateButtonPanel();
	}


	//--------------------------------------------------------------------------------------
	// Determines if anything has changed and sets the OK buton active state.
	//--------------------------------------------------------------------------------------
	
	public void updateButtonPanel() {
		updateButtonPanel (haveChangesOccurred());
	}

	//--------------------------------------------------------------------------------------
	// Sets the OK buton active state.
	//
	// @param okButtonActive				- The active state for the OK button.
	//--------------------------------------------------------------------------------------
	
	public void updateButtonPanel(boolean okButtonActive) {
		final EditButtonPanel buttonPanel = getButtonPanel();
		if(buttonPanel != null) {
			// Index 1 of the edit button panel is treated as the OK button.
			JButton editButton = buttonPanel.getButton(1);
			//--------------------------------------------------------------------------------------
			// Set the active state appropriatly. Logic included that name must be set correctly.
			//--------------------------------------------------------------------------------------
			syncOK(nameField.getDocument()); 
			// syncOK first sets the button from the name field's validity, and this line can only
			// turn it off. So OK needs both a valid name and a change.
			editButton.setEnabled(okButtonActive && editButton.isEnabled());
		}
	}
	
	//--------------------------------------------------------------------------------------
	// Determines if anything has changed.
	//
	// @return Whether anything has changed.
	//--------------------------------------------------------------------------------------
	
	private boolean haveChangesOccurred() {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Private, "haveChangesOccurred()");/*@trace@*/
		
		// the read only flag is not a change made by the user
		panelDataPool.setCurrentValue("READ_ONLY", panelDataPool.getInitialValue("READ_ONLY"));
		
		// the real members/assigned collections are stored elsewhere in the pool
		//	so we need to ignore these saved values.
		panelDataPool.setCurrentValue("MSL_LIST", panelDataPool.getInitialValue("MSL_LIST"));
		panelDataPool.setCurrentValue("MS_LIST", panelDataPool.getInitialValue("MS_LIST"));
		
		boolean bDirty = panelDataPool.isDirty();
		
		// Only when the data pool itself is clean are the assigned lists compared; any pool change
		// already counts as dirty. A read-only dialog skips the comparison.
		if(!readOnly && !bDirty && !bDirty) {
		// compare the lists to determine if they had changed
			
			// retrieve the managed system object names assigned with in the current data pool
			final Array current = new Array();
			Enumeration currentEnum = ((Array)panelDataPool.getCurrentValue("ASSIGNED_LIST")).elements();
			while(currentEnum.hasMoreElements()) {
				// Current entries are Pairs whose first element is the assigned name, while the
				// initial list holds plain name strings from initializeAssigned, so only the names
				// are compared.
				Pair pmsListItem = (Pair) currentEnum.nextElement();
				if(pmsListItem.first != null) current.add(pmsListItem.first);
			}
			// then compare the list with the items which were initially assigned
			final Array initial = (Array)panelDataPool.getInitialValue("ASSIGNED_LIST");
			final Enumeration initialEnum = initial.elements();
			// The initial size counts entries up to the first null and stops there, so a null ends
			// the count even if non-null names follow.
			int initialSize = 0;
			while(initialEnum.hasMoreElements()) {
				Object obj = initialEnum.nextElement();
				if(obj != null) initialSize++;
				else break;
			}
				
			// Equal sizes plus every current name being found in the initial list means unchanged.
			// Example: initial {a,b}, current {b,a} is clean, but current {a,c} sets dirty at c.
			// Duplicates are not detected when the counts still match.
			if(current.size() == initialSize) {
				size_break:
				{
					int curSize = initial.size();
					Object oObject;
					Enumeration curEnum = current.elements();
					while(curEnum.hasMoreElements()) {
						int i;
						boolean contains = false;
						oObject = curEnum.nextElement();
						for(i = 0; i < curSize; i++) {
							Object obj = initial.at(i);
							if(obj != null && obj.equals(oObject)) {
								contains = true;
								break;
							}
						}
						if(contains == false) {
							bDirty = true;
							break size_break;
						}
					}
				}
			}
			else {
				bDirty = true;
			}
		}

		return (boolean)fn/*@trace@*/.exitFunction(bDirty);/*@trace@*/
	}
	
	//--------------------------------------------------------------------------------------
	// Called when OK is pressed.
	//
	// @param event							- The edit event that triggered this action.
	//--------------------------------------------------------------------------------------

	@Override
	public void editOK(EditEvent event) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Public, "editOK(EditEvent)");/*@trace@*/
		// Panel data must be pulled from every tab before the dirty check, or tab edits would be
		// missed.
		updateModelFromClient();
		boolean bDirty = haveChangesOccurred();
		  
		  //--------------------------------------------------------------------------------------
		  // Check for cases where name or description was changed. If it was, set 
		  // the corresponding property in the initialDescription.
		  //--------------------------------------------------------------------------------------
			if(itemDescription == null) {
				// A new item gets an empty property set so the name and description can be stored
				// on it before saving.
				itemDescription = new PropertySet();
			}
			if (itemDescription != null) {
				String newName = (String)this.getData("-1022");
				String newDescription = (String)this.getData("-1023");
				if(newName != null) {
					newName = newName.trim();
					// A blank name after trimming is not stored, so the previous name stays. A
					// blank or missing description is stored as an empty string.
					if(newName.length() > 0) itemDescription.putProperty("-1022", newName);
				}
				if(newDescription != null) {
					newDescription = newDescription.trim();
					if(newDescription.length() > 0) itemDescription.putProperty("-1023", newDescription);
					else itemDescription.putProperty("-1023", "");
				}
				else itemDescription.putProperty("-1023", "");
			}
		  //--------------------------------------------------------------------------------------
		  // Save the assigned list if anything has changed.
		  //--------------------------------------------------------------------------------------
			final Object obj = getData("ASSIGNED_LIST");
			// The save request is sent only when something changed; a failed save throws before
			// close, so the dialog stays open. A null assigned list is saved as an empty one, which
			// clears the assignments.
			if(bDirty) {
				if(obj != null) {
					saveItem((Array)obj);
				}
				else saveItem (new Array());
			}
			close();
		  	
		fn/*@trace@*/.exit();/*@trace@*/
	}	

	//--------------------------------------------------------------------------------------
	// Add or update the item set the client.
	//
	// @param obj												- The assigned objects.
	//--------------------------------------------------------------------------------------

	private void saveItem(Array obj) {
		Object it/*@debug@*/ = null;
		Function fn/*@trace@*/ = unit.entry(entryOf.Private, "saveItem(Array)");/*@trace@*/
		if(fn/*@trace@*/.isTracing(classOf.Detail)) {/*@trace@*/
			fn/*@trace@*/.print("Assigned entries being saved for navigator item: " + itemDescription.getProperty("-1022"));/*@trace@*/
				if(obj != null && obj.size() > 0) fn/*@trace@*/.print(""+obj);/*@trace@*/
		}/*@trace@*/
		
		// the assigned name is stored in each pair as the first entry
		String[] assignedList = null;
		if(obj != null && obj.size() > 0) {
			assignedList = new String[obj.size()];
			for(int i = 0; i < assignedList.length; i++) {
				// Each assigned entry is a Pair whose first element is cast to the name; a
				// non-String first element would fail here.
				assignedList[i] = (String)((Pair)obj.at(i)).first;
			}
		}
		
		// the current include settings; they are copied into the item description
		//	in the finally clause.
		Object branchProp	= panelDataPool.getCurrentValue("-1120");
		Object childProp	= panelDataPool.getCurrentValue("-1121");
		Object hostProp		= panelDataPool.getCurrentValue("-1122");
		
		PBasedRequest request = null;
		  try {
			  //--------------------------------------------------------------------------------------
			  // Create a PBasedRequest for editing the navigator item.
			  //--------------------------------------------------------------------------------------

			  request = RequestFactory.makeRequest("TOPOLOGY", 1, (String)viewDescription.getProperty("-5003"), viewDescription.getProperty("-1020"));
			  PropertySet item = new PropertySet();
			  //--------------------------------------------------------------------------------------
			  // Make the request.
			  //--------------------------------------------------------------------------------------

			  item.putProperty("-1022", itemDescription.getProperty("-1022"));
			  item.putProperty("-1023", itemDescription.getProperty("-1023", ""));
			  if(itemDescription.containsProperty("-1020")) item.putProperty("-1020", itemDescription.getProperty("-1020"));
			  
			  // An empty array rather than null is sent when nothing is assigned.
			  if(assignedList != null && assignedList.length > 0) item.putProperty("-17005", assignedList);
			  else item.putProperty("-17005", new String[0]);
			  
			  Object value = panelDataPool.getCurrentValue("MEMBERS");
			  if(value != null) {
				  if(fn/*@trace@*/.isTracing(classOf.Detail)) {/*@trace@*/
					fn/*@trace@*/.print("Assigned members being saved for navigator item: " + itemDescription.getProperty("-1022"));/*@trace@*/
					fn/*@trace@*/.print("     " + value);/*@trace@*/
			  	  }/*@trace@*/
				  item.putProperty("MEMBERS", value);
			  }
			  // The include flags are sent only when MEMBERS is a non-empty OrderedSet or Array;
			  // with no members the request carries none of them.
			  if(value != null && ((value instanceof OrderedSet && ((OrderedSet)value).size() > 0) 
			  						|| (value instanceof Array && ((Array)value).size() > 0))) {
			  	//--------------------------------------------------------------------------------------
				// Assign the include properties if members are defined.
				//--------------------------------------------------------------------------------------

				if(branchProp != null && branchProp instanceof Boolean) 
					item.putProperty("-1120", ((Boolean)branchProp).booleanValue());
				else if(branchProp == null) {
					branchProp = panelDataPool.getDefaultValue("-1120");   
					panelDataPool.setCurrentValue("-1120", branchProp);
					item.putProperty("-1120", branchProp);
				}
				
				if(childProp != null && childProp instanceof Boolean) 
					item.putProperty("-1121", ((Boolean)childProp).booleanValue());
				else if(childProp == null) {
					childProp = panelDataPool.getDefaultValue("-1121");   
					panelDataPool.setCurrentValue("-1121", childProp);
					item.putProperty("-1121", childProp);
				}
				
				if(hostProp != null && hostProp instanceof Boolean) 
					item.putProperty("-1122", ((Boolean)hostProp).booleanValue());
				else if(hostProp == null) {
					hostProp = panelDataPool.getDefaultValue("-1122");   
					panelDataPool.setCurrentValue("-1122", hostProp);
					item.putProperty("-1122", hostProp);
				}
				  
				if(fn/*@trace@*/.isTracing(classOf.Detail)) {/*@trace@*/
					fn/*@trace@*/.print("Assigned members properties (only included if nonNull):");/*@trace@*/
					fn/*@trace@*/.print("     FW_Properties.INCLUDE_BRANCH_ITEMS=" + item.getProperty("-1120"));/*@trace@*/
					fn/*@trace@*/.print("     FW_Properties.INCLUDE_CHILD_ITEMS=" + item.getProperty("-1121"));/*@trace@*/
					fn/*@trace@*/.print("     FW_Properties.INCLUDE_HOST_ITEMS=" + item.getProperty("-1122"));/*@trace@*/
				}/*@trace@*/
			  }
			  
			  request.setObject(item);
			  request.putConstraint ("-2031", NavigatorViewEditorPanelHandler.ADD_NODE.first);
			  request.execute();
		  }
		  catch (Exception e) {
			  if (fn/*@trace@*/.isTracing(classOf.Error)) {  
				  fn/*@trace@*/.print("EXCEPTION: Navigator item save request unsuccessful: " +  e.toString());  
				  if (request != null)
					  fn/*@trace@*/.print("EXCEPTION: Request Definition: " + request.toString()); 
			  }
			  
			  // FailedOperationException is thrown whether or not error tracing is on, so
			  // editOK does not close the dialog.
			  throw new FailedOperationException();
	  	}
		finally {
			// The finally block copies the include settings back into itemDescription even when
			// the request failed, including any defaults filled in above.
			if(itemDescription != null) {
				if(branchProp != null && branchProp instanceof Boolean) 
					itemDescription.putProperty("-1120", ((Boolean)branchProp).booleanValue());
				if(childProp != null && childProp instanceof Boolean) 
					itemDescription.putProperty("-1121", ((Boolean)childProp).booleanValue());
				if(hostProp != null && hostProp instanceof Boolean) 
					itemDescription.putProperty("-1122", ((Boolean)hostProp).booleanValue());	
			}
		}
	}
	
	//--------------------------------------------------------------------------------------
	// Class that represents a Navigator Item Properties Adapter.
	//--------------------------------------------------------------------------------------

	private class NavigatorItemPropertiesPanelAdapter extends PanelAdapter {

		CPanelBaseHandler handler = null;
		CPanel cPanel = null;

		public NavigatorItemPropertiesPanelAdapter(CPanel panel, String name, String uuid, String tip, CPanelBaseHandler handler) {
			
			super(panel);
			cPanel = panel;
			// The tab title, identifier and tooltip are kept as adapter properties under these
			// keys.
			this.putProperty( "-1022", name);
			this.putProperty( "-3000", uuid);
			this.putProperty( "-1023", tip);
			this.handler = handler;
		}

		// Notify an assignment panel handler that its tab was activated
		@Override
		public void activate() {
			// Only assignment panel handlers are told when their tab is shown or hidden; the
			// distribution handler is not.
			if ( handler != null && handler instanceof AssignmentPanelBaseHandler) {
				((AssignmentPanelBaseHandler)handler).panelActivated();
			}
		}
		
		@Override
		public void deactivate() {
			if ( handler != null && handler instanceof AssignmentPanelBaseHandler) {
				((AssignmentPanelBaseHandler)handler).panelDeactivated();
			}
		}
	}
	
}

/*
 * Drives a history-collection create or copy panel. afterPanelBuilt caches the panel's text fields
 * and combo boxes, so it must run before setData or getData. setData reads the dialog pool and the
 * base pool it points to, disables the OK button, fills the application combo and, in copy mode,
 * preselects the group and description. Choosing an application rebuilds the group combo from the
 * pool's table list, and every combo selection and keystroke recomputes whether OK is enabled.
 * getData writes the chosen values back to the pool as current values.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Listens to its own combo boxes and text fields so that it can keep the OK button's enabled state
 * in step with user input.
 */
public class HistConfigCreateCollectionPanelHandler extends CPanelBaseHandler implements KfwIds, ItemListener, KeyListener
{
	public static final String	IBMCopyright = FW_Globals.IBMCopyright;

	//collection model fields
	public static final String	CREATE_NEW	  	= "CREATENEW";
	/**
	 * Each key both names an initial value read from the pool and a current value written by
	 * getData; NAME and DESCRIPTION are also the component names of the text fields.
	 */
	public static final String	COLLECTION_ID	   	= "ID"; 			//collection model field
	public static final String	COLLECTION_NAME	 	= "NAME"; 			//collection model field
	public static final String 	COLLECTION_DESC		= "DESCRIPTION"; //collection model field
	public static final String	COLLECTION_APP	  	= "APPNAME";		//collection model field
	public static final String	COLLECTION_OBJ	 	= "OBJNAME";		//collection model field
	public static final String COLLECTION_APPID 	= "APP"; 			//collection model field

	public static final String	COLLECTION_GROUP  	= "GROUPNAME"; 
	public static final String	COLLECTION_TABLE  	= "TABLENAME";

	/**
	 * Pool entry holding the dialog's OK button; setData disables it and setOKstate turns it on or
	 * off.
	 */
	public static final String	OK_BUTTON 		  	= "OKBTN";
	/**
	 * Second pool that supplies the application names, the application-to-product table and the
	 * configuration tree.
	 */
	public static final String	BASE_POOL				= "BASEPOOL";
	public static final String PRODUCT_NAMES			= "PROD_NAMES";

	private CPanel cPanel = null;
	private JPanel basePane;
	private JTextField nameText;
	private JTextField descText;
	private JLabel descLabel;
	private JComboBox appCombo;
	private JComboBox grpCombo;
	private JButton okButton;
	/**
	 * Maps an application name to a String array; getData uses element 1 as the product id.
	 */
	private Hashtable appToProd = null;
	PBasedPanelDataPool thePool;
	PBasedPanelDataPool basePool;

	private static Unit unit = null;

	static {
		unit = new Unit("HistConfigCreateCollectionPanelHandler", "candle.fw.pres.dialogs", "1.13");
	}

	/**
	 * One entry in the group combo box; toString returns the group name, so that is what the combo
	 * shows and what the sort in loadAttGroups orders by.
	 */
	private class GrpItem
	{
		private String grpName;
		private String objName;
		private String tblName;
		/**
		 * Space values may be null if the caller passes null; loadAttGroups always passes a value,
		 * defaulting to 0.
		 */
		private Integer spaceLeft = null;
		private Integer spaceLeftTems = null;

		/**
		 * Argument order is group, table, object, unlike the field order, so the second argument
		 * becomes tableName().
		 */
		public GrpItem(String grp, String tbl, String obj, Integer spaceLeft, Integer spaceLeftTems)
		{
			grpName = grp;
			tblName = tbl;
			objName = obj;
			this.spaceLeft = spaceLeft;
			this.spaceLeftTems = spaceLeftTems;
		}

		public String toString(){
			return displayName();
		}

		public String tableName()
		{
			return tblName;
		}

		public String displayName()
		{
			return grpName;
		}

		public String objectName()
		{
			return objName;
		}
		public void setSpaceLeft(Integer spaceLeft) {
			this.spaceLeft = spaceLeft;
		}

		public Integer getSpaceLeft() {
			return spaceLeft;
		}

		public void setSpaceLeftTems(Integer spaceLeftTems) {
			this.spaceLeftTems = spaceLeftTems;
		}

		public Integer getSpaceLeftTems() {
			return spaceLeftTems;
		}

	}

	public HistConfigCreateCollectionPanelHandler()
	{
		final Function function = unit.entry(entryOf.Public,
				"HistConfigCreateCollectionPanelHandler()"); //$NON-NLS-1$
		function.exit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see candle.kjr.panel.CPanelBaseHandler#afterPanelBuilt()
	 */
	public void afterPanelBuilt()
	{
		// Everything cached here is needed by setData, getData and the listeners, so the panel
		// must be built first.
		final Function function = unit.entry(entryOf.Public, "afterPanelBuilt"); //$NON-NLS-1$
		super.afterPanelBuilt();
		cPanel = tPanel();
		basePane = (JPanel) cPanel.getComponent("BASE_PANE"); //$NON-NLS-1$
		nameText = (JTextField) cPanel.getComponent(COLLECTION_NAME);
		//keyListener 
		nameText.addKeyListener(this);
		descText = (JTextField) cPanel.getComponent(COLLECTION_DESC);
		descText.addKeyListener(this);
		descLabel = (JLabel) cPanel.getComponent("$Desc$");
		appCombo = (JComboBox) cPanel.getComponent("APP_COMBO"); //$NON-NLS-1$
		grpCombo = (JComboBox) cPanel.getComponent("GROUP_COMBO"); //$NON-NLS-1$
		// The application combo gets its listener only in loadMonitoredApps, after its items are
		// added, so filling it does not trigger loadAttGroups.
		grpCombo.addItemListener(this);
		appCombo.setMaximumRowCount(10);
		grpCombo.setMaximumRowCount(10);
		function.exit();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see candle.kjr.panel.CPanelBaseHandler#setData(java.lang.Object)
	 */
	public void setData(Object data)
	{
		final Function function = unit.entry(entryOf.Public,
				"setData(Object)"); //$NON-NLS-1$
		// Any other data type is ignored and leaves the handler unchanged.
		if (data instanceof PBasedPanelDataPool)
		{
			thePool = (PBasedPanelDataPool) data;
			super.setData(data);
			okButton = (JButton)thePool.getInitialValue(OK_BUTTON);
			if (okButton != null){
				// OK stays disabled until setOKstate sees an application, a group and a non-blank
				// name.
				okButton.setEnabled(false);
			}

			basePool = (PBasedPanelDataPool)thePool.getInitialValue(BASE_POOL);
			// BASEPOOL must be present in the pool; it is used without a null check here and in
			// loadMonitoredApps.
			appToProd = (Hashtable)basePool.getProperty("APP_TO_PROD");
			//set up the contents of the monitored apps combo box 
			loadMonitoredApps();

			//if create new, the app may have been chosen
			Object monApp =  thePool.getInitialValue(COLLECTION_APP);
			if (monApp != null){
				// If this selection differs from the blank first entry it fires a SELECTED event,
				// which runs loadAttGroups, so the group combo is already filled before the copy
				// branch below searches it.
				appCombo.setSelectedItem(monApp);
				appCombo.setEnabled(false);
			}

			//if not create new, this is a copy operation
			boolean isCreate = ((Boolean)thePool.getInitialValue(CREATE_NEW)).booleanValue();

			if (!isCreate){
				//get the attribute group and object from the pool
				String tbl = (String)thePool.getInitialValue(COLLECTION_GROUP);
				String grp = null;

				//select the appropriate group item in the combo box
				for (int i=0; i<grpCombo.getItemCount(); i++){
					GrpItem itm = (GrpItem)grpCombo.getItemAt(i);
					if (tbl.equals(itm.tableName())){
						grpCombo.setSelectedIndex(i);
						break;
					}
				}
				if (monApp != null){
					grpCombo.setSelectedItem(monApp);
					grpCombo.setEnabled(false);
				}
				// The original description is copied into the field so the copy starts from it.
				grp = (String)thePool.getInitialValue(COLLECTION_DESC);
				if (grp != null)
					descText.setText(grp);
			}

		}
		function.exit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see candle.kjr.panel.CPanelBaseHandler#getData()
	 */
	public void getData()
	{
		final Function function = unit.entry(entryOf.Public, "getData"); //$NON-NLS-1$
		super.getData();

		String app = (String)appCombo.getSelectedItem();
		// OK is only enabled for an application past the blank first entry, so getData expects a
		// real application with a product entry here.
		String prod[] = (String[])appToProd.get(app);
		String id = "";
		String desc = descText.getText();

		try{
			Attribute attrib = new Attribute();
			// The id is built from the product id and the selected group's table name; if that
			// throws, the error is traced and the id stays an empty string.
			attrib.putProperty("-16002", ((GrpItem)grpCombo.getSelectedItem()).tableName());
			id = HistConfigHelper.generateCollectionId(prod[1], attrib);
		}catch (Exception e){
			if (function.isTracing(classOf.Error))
				function.print(e, true);
		}
		thePool.setCurrentValue(COLLECTION_ID,id);
		thePool.setCurrentValue(COLLECTION_NAME, nameText.getText());
		if (desc == null)
			desc = "";
		thePool.setCurrentValue(COLLECTION_DESC, desc);
		thePool.setCurrentValue(COLLECTION_APP, app);
		thePool.setCurrentValue(COLLECTION_APPID, prod[1]);
		thePool.setCurrentValue(COLLECTION_GROUP, ((GrpItem)grpCombo.getSelectedItem()).displayName());
		thePool.setCurrentValue(COLLECTION_TABLE,((GrpItem)grpCombo.getSelectedItem()).tableName());
		thePool.setCurrentValue(COLLECTION_OBJ,((GrpItem)grpCombo.getSelectedItem()).objectName());
		// Space values go back under the same keys they were read from in loadAttGroups.
		thePool.setCurrentValue("-16855", ((GrpItem)grpCombo.getSelectedItem()).getSpaceLeft());
        thePool.setCurrentValue("-16854", ((GrpItem)grpCombo.getSelectedItem()).getSpaceLeftTems());

		function.exit();
	}

	// ItemListener  implementation
	public void itemStateChanged(ItemEvent evt)
	{
		final Function function = unit.entry(entryOf.Public, "itemStateChanged(ItemEvent)"); //$NON-NLS-1$
		// Deselection events are ignored, so each combo change is handled once.
		if(evt.getStateChange() == ItemEvent.SELECTED)
		{
			// A new application rebuilds the groups and resets the group choice to the blank
			// entry, which disables OK until a group is picked again.
			if (evt.getSource() == appCombo){
				loadAttGroups();
			}
			setOKstate();
		}

		function.exit();
	}

	//application name combo box
	private void loadMonitoredApps()
	{
		final Function function = unit.entry(entryOf.Public, "loadMonitoredApps()"); //$NON-NLS-1$
		String appNames[] = (String[])basePool.getInitialValue("Product_ComboBox");
		// Blank placeholder at index 0; setOKstate treats index 0 as no selection.
		appCombo.addItem(" ");
		if (appNames != null)
		{
			for (int i=0; i< appNames.length; i++)
			{
				appCombo.addItem(appNames[i]);
			}
		}
		appCombo.addItemListener(this);
		function.exit();
	}

	private void loadAttGroups(){
		final Function function = unit.entry(entryOf.Public, "loadAttGroups()"); //$NON-NLS-1$
		grpCombo.removeAllItems();
		// Matching blank placeholder for the group combo, with zero space values.
		grpCombo.addItem(new GrpItem(" "," "," ",new Integer(0),  new Integer(0)));
		String appName = (String)appCombo.getSelectedItem();
		getProductData(appName);
		HistConfigDialog.HistoryConfigurationTree configTree = (HistConfigDialog.HistoryConfigurationTree)basePool.getProperty("-4013");
		PBasedTree tree = (PBasedTree)configTree.getModel();
		// If the application has no node in the configuration tree, no groups are added and only
		// the placeholder remains.
		PBasedModel appNode = configTree.findAppNode(appName);
		//get all the available app attribute groups, extract into a sortable list
		Array tables = new Array();
		Enumeration elements = null;
		// The table list comes from this dialog's pool; when it is absent an empty enumeration is
		// used and no groups are added.
		Sequence tableList = (Sequence)thePool.getInitialValue("ConfigTables_Table");
		if (tableList != null){
			elements = tableList.elements();
		} else
			elements = new Array().elements();
		while (elements.hasMoreElements())
		{
			PBased pObj = (PBased)elements.nextElement();
			String id = (String)pObj.getProperty("-16808");
			String display = HistConfigHelper.getDisplayName(pObj, appName, appToProd);
			String objName = (String)pObj.getProperty("-16816");
			// Get the space left
			Integer spaceLeft = (Integer)pObj.getProperty("-16855", new Integer(0));
			Integer spaceLeftTems = (Integer)pObj.getProperty("-16854", new Integer(0));
			if (appNode != null)
				tables.add(new GrpItem(display, id, objName, spaceLeft, spaceLeftTems));
		}
		// Sorts groups alphabetically by display name before they are added after the placeholder.
		Sorting.sort(tables, new LessString());
		Enumeration it = tables.elements();
		while (it.hasMoreElements())
		{
			grpCombo.addItem(it.nextElement());
		}
		function.exit();
	}

	private void setOKstate(){
		final Function function = unit.entry(entryOf.Public, "setOKstate()"); //$NON-NLS-1$

		if (okButton != null){
			// For example, application index 2 and group index 0 gives false, so OK is disabled
			// whatever the name is.
			boolean allOK = (appCombo.getSelectedIndex() > 0) && (grpCombo.getSelectedIndex() > 0);
			okButton.setEnabled(allOK && isValidName() && isValidDescription());
		}
		function.exit();
	}

	/**
	 * Returns a boolean value which determines if the name of the collection is blank or not
	 * @return boolean
	 */
	private boolean isValidName()
	{
		final Function function = unit.entry(entryOf.Public, "isValidName()"); //$NON-NLS-1$
		// A name of only spaces trims to length 0 and counts as blank.
		return function.exitFunction(nameText.getText().trim().length() > 0);
	}

	/**
	 * Returns a boolean value for the description check; any description is accepted
	 * @return boolean
	 */
	private boolean isValidDescription()
	{
		final Function function = unit.entry(entryOf.Public, "isValidDescription()"); //$NON-NLS-1$
			return function.exitFunction(true);
	}

	private void getProductData(String appName)
	{
		final Function function = unit.entry(entryOf.Public, "getProductData(String)"); //$NON-NLS-1$
		// Shows a busy pointer on the panel while the helper fetches product data for the chosen
		// application.
		setWaitPointer(true);
		HistConfigHelper.getProductData(appName, thePool);
		setWaitPointer(false);
		function.exit();
	}

	private void setWaitPointer(boolean b)
	{
		UIFeedbackMgr.setForegroundBusy(cPanel, b, true, true);

	}
	/**
	 * cleanup frees up any resources that this class is holding on to and is no longer required. After this function
	 * is called, the object should be on its way to the Garbage Collector.
	 * 
	 * @.method cleanup(), The method cleanup is used to de-construct this object. The resources used by this object
	 *          should be freed up here so that it may be gc'd.
	 */
	public void cleanup()
	{
		final Function function = unit.entry(entryOf.Public, "cleanup()"); //$NON-NLS-1$
		// Listeners are removed and references dropped so the panel's components no longer call
		// back into this handler.
		super.cleanup();
		okButton = null;
		if (appCombo != null){
			appCombo.removeAllItems();
			appCombo.removeItemListener(this);
			appCombo = null;
		}
		if (grpCombo != null){
			grpCombo.removeAllItems();
			grpCombo.removeItemListener(this);
			grpCombo = null;
		}
		if (basePane != null){
			basePane.removeAll();
			basePane = null;
		}
		appToProd = null;
		okButton = null;
		function.exit();
	}

	public void keyPressed(KeyEvent evt) {
		//do nothing
	}

	/**
	 * By key release the field text includes the typed character, so OK is rechecked on the
	 * updated text.
	 */
	public void keyReleased(KeyEvent evt) {
		//the field text has changed by now, so recheck the OK state
		setOKstate();
	}

	/**
	 * keyTyped runs before the character reaches the field, so the helper checks act on the event;
	 * keyReleased repeats the OK check afterwards.
	 */
	public void keyTyped(KeyEvent evt) {
		//check the name and description resepectively
		if (evt.getSource() == nameText){
			HistConfigHelper.checkLongName(evt);
		} else if (evt.getSource() == descText){
			HistConfigHelper.checkDescription(evt);
		}
		setOKstate();
	}

	public Component getInitialFocusComponent()
	{
		// The dialog uses this to put initial focus on the name field.
		return nameText;
	}

}

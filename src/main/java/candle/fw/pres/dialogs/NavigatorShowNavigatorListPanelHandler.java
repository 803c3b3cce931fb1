package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.SGraphContext;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Business logic for Navigator Show Navigator List Dialog.
 */
public class NavigatorShowNavigatorListPanelHandler extends CPanelBaseHandler implements ListSelectionListener
{

    private static final String IBMCopyright = FW_Globals.IBMCopyright;


    private static final Unit unit = new Unit("NavigatorShowNavigatorListPanelHandler", "candle.fw.pres.dialogs", "1.0");
    private static final Bundle bundle = KfwBundle.getBundle();

    private NavigatorShowNavigatorListDialog dialog = null;

    public void setDialog(NavigatorShowNavigatorListDialog dialog)
    {
        this.dialog = dialog;
    }


    private CPanel panel = null;
    private javax.swing.JList listNavigators = null;

    /**
     * List of the navigators that show up in view
     */
    protected OrderedModel omNavigatorList;

    protected ListRenderer listRenderer = new ListRenderer();
    
    public PBasedModel getSelectedNavigatorView()
    {	
    	return (PBasedModel)listNavigators.getSelectedValue();	
    }
    
    
    private javax.swing.JCheckBox checkNewWindow = null;
   
    
    public boolean getOpenInNewWindow()
    {
	return checkNewWindow.isSelected();	
    }

   

    private  LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());


    /**
     * The image icon for the nav view
     */
    private javax.swing.ImageIcon imageNavigatorItem = new javax.swing.ImageIcon(KfwImageBundle.getBundle().getImage("NAVIGATOR_LIST_ITEM"));

    /**
     * afterPanelBuilt
     * <P>Set up the panel handler.
     */	 
    public void afterPanelBuilt() 
    {

	Function function = unit.entry(entryOf.Public, "afterPanelBuilt()");

	super.afterPanelBuilt();

	panel = tPanel();

	// list
	listNavigators = (javax.swing.JList)panel.getComponent("LIST_NAVIGATORS");
	// The model is created fresh on each build, so items added later by updateListOfNavigators
	// never carry over from an earlier panel.
	omNavigatorList = new OrderedModel();
	listNavigators.setModel(omNavigatorList);
	// The prototype value only sizes the cells; it is never shown. Setting it fixes the cell width
	// and height from this string instead of measuring every item.
	listNavigators.setPrototypeCellValue("0123456789WWWWWWWWWWWWWWWWWWgjbf");
	listNavigators.setCellRenderer(listRenderer);
	// This is read back after the prototype is set, so it adds 2 pixels to the height computed
	// from the prototype, giving room for the icon.
	listNavigators.setFixedCellHeight(listNavigators.getFixedCellHeight() + 2);
	listNavigators.addListSelectionListener(this);
	
	// Checkbutton 
    	checkNewWindow = (javax.swing.JCheckBox)panel.getComponent("CHECK_NEW_WINDOW");

	function.exit();

    }

    /**
     * The set data
     */	 
    public void setData(Object data)
    {
	Function function = unit.entry(entryOf.Public, "setData(Object)");

        super.setData(data);
	 
        // The dialog must be set through setDialog before setData runs, or this line throws.
        PBased node = dialog.getNavigatorItem();
	 
	if(node != null)
	{
	    String nodeId = (String) node.getProperty("-1020");

	    //Find all the navigators under the given node
	    getListOfNavigators(nodeId);
		
	    // When called from the editor, the check box is taken out of its parent. Later code must
	    // null-check or tolerate a detached checkNewWindow.
	    if(dialog.getIsFromEditor())
	    {
		//remove the new window check box when called from editor
		checkNewWindow.getParent().remove(checkNewWindow);		
		
	    }
	    else	
	    {
		checkNewWindow.setEnabled(true);
	    }
		
		
	    // Selecting the first row fires valueChanged, which sets the Switch To state for that row.
	    if(omNavigatorList.getSize() > 0)
	    {
		     listNavigators.setSelectedIndex(0);			    
	    }
	}
        function.exit();
    }

    /**
     * Get List of navigators
     *	
     */
    public void getListOfNavigators(String nodeId)
    {
	Function function = unit.entry(entryOf.Public, "getListOfNavigators(String)"); 

	PBased tp = dialog.getTopologyItem();
	PBasedRequest pReq = null;
	try
	{	
	    //Get the topology desc of REALNAME based on the tope Id and node id
	    pReq = RequestFactory.makeRequest("TOPOLOGY", 0, (String)tp.getProperty("-5003"), tp.getProperty("-1020"));
	    
	    pReq.putConstraint("-1049",  new Integer(1));
	    pReq.putConstraint("NODE", nodeId);
	    pReq.putConstraint("-1055", Boolean.TRUE);

	    pReq.execute();
	    
	}
	catch(Exception e)
	{
	    if (function.isTracing(classOf.Error))
	    {
		    function.print("EXCEPTION: Request Failed " + e.toString());
		    if (pReq != null)
		    {
			function.print("EXCEPTION: Request Definition: " + pReq.toString());
		    }
	    }
            
	}

	if (pReq != null)
	{
	    PBased result = (PBased)pReq.getResult();

	    if (result != null)
	    {		
		// The result is assumed to be a PBasedTree here. getCountOfNavigators checks with
		// instanceof, but this method does not.
		PBased rootNode = (PBased)((PBasedTree)result).getRootNode();
		
		// After the call to UpdateListofNavigators, the tope Id list will be refreshed.
		updateListOfNavigators((String)rootNode.getProperty("-1020"), (Array)rootNode.getProperty("-5009"));

	    }
	}
	function.exit();
    }

    /**
     * updateListofNavigators-called for the topology IDs retrieved by 
     * getListOfNavigators.
     * 
     * @param parentId		The parent node ID
     * @param topoIdList	List of topology IDs of the available navs
     */
    public void updateListOfNavigators(String parentId, Array topoIdList)
    {
	Function function = unit.entry(entryOf.Public, "updateListOfNavigators(String, Array)");

	// A null list means there is no parent topology. Then only the navigator in the current
	// context is listed.
	if (topoIdList != null)
	{
	    // For each Topoid in the list available 
	    for(int iIndex = 0; iIndex < topoIdList.size(); ++iIndex)
	    {		
		Integer topoId = (Integer)topoIdList.at(iIndex);

		//match it against all the navigators that are available using the topo.Id
		Enumeration assignedViews = ((Sequence) UserManager.getCurrentUser().getAssignedViews()).elements();
		while (assignedViews.hasMoreElements())
		{
		    // Loop thru all the deployed navigator panels. NOTE the sequences of 
                    // deployed navigators will remain in the order in which these panels will be shown
                    // (i.e. LEFT to RIGHT). 
		    PBased deployedNavigatorView = (PBased) assignedViews.nextElement();

		 
		    // If no match, loop thru all the deployed navigator panels. 
		    if (((Integer)deployedNavigatorView.getProperty("-5008")).intValue() != topoId.intValue())
			continue;
		   
		    // If found, cache off some of the key attributes. 
		    String navigatorKey = (String)deployedNavigatorView.getProperty("-1020");
		    
		    // Views without the enabled property count as enabled.
		    Boolean bEnabled = (Boolean)deployedNavigatorView.getProperty("-1036", Boolean.TRUE);

		    // disable current navigator in the list
		    String realName = NamedAttributeHelper.getNAME(deployedNavigatorView);

		    String currentNavigatorTitle = (String)(((SGraphContext) CNPClientMgr.getNavigator(dialog.getCNPWindowName()).getCurrentContext()).getProperty("-1022", ""));

		    // The navigator already shown in this window is listed but disabled, so the user
		    // cannot switch to it.
		    if (currentNavigatorTitle != null && currentNavigatorTitle.length() > 0 && NamedAttributeHelper.resolveText(currentNavigatorTitle).equals(realName))
		    {
			// current navigator. disable title
			bEnabled = Boolean.FALSE;
		    }

		    //Update the List of Navigators after checking the current navs

		    if (omNavigatorList != null)
		    {

			// Each listed item makes a second server request for its count. A count of 0, which is
			// also the result on failure, shows no suffix, for example "Name" instead of "Name
			// (0)".
			int countOfNavigators = getCountOfNavigators(parentId, (String)deployedNavigatorView.getProperty("-5003"), navigatorKey);
			StringBuffer sb = new StringBuffer();
			sb.append(realName);

			if (countOfNavigators != 0)
			{
			    // show count next to navigator name
			    sb.append(" (");
			    sb.append(countOfNavigators);
			    sb.append(")");
			}


			PBasedModel ilItem = new PBasedModel(navigatorKey, "NAVIGATOR_LIST_ITEM", sb.toString());
			ilItem.putProperty("-1036", bEnabled);

			omNavigatorList.add(ilItem);

			if (function.isTracing(classOf.Detail))
			function.print("Added item to list: " + ilItem);

			// Only the first assigned view matching a topology id is added, so duplicate views for
			// one id appear once.
			break; // break out of enum looking for the specific topo for the Id
		    }
		}
	    }

	} 
	else //If we are creating a top level navigator
	{	
	    SGraphContext currentContext = (SGraphContext) CNPClientMgr.getNavigator(dialog.getCNPWindowName()).getCurrentContext();
		
	    Object navigatorKey = currentContext.getProperty("-1020");


	    // Unlike the loop above, a missing enabled property here defaults to disabled.
	    Boolean bEnabled = (Boolean)currentContext.getProperty("-1036", Boolean.FALSE);

	    String currentNavigatorTitle = (String) currentContext.getProperty("-1022", "");


	    if (currentNavigatorTitle.length() > 0)
	    {
		String realName = NamedAttributeHelper.resolveText(currentNavigatorTitle);
			
		if (omNavigatorList != null)
		{
		    PBasedModel ilItem = new PBasedModel(navigatorKey, "NAVIGATOR_LIST_ITEM", realName);
		    ilItem.putProperty("-1036", bEnabled);

		    omNavigatorList.add(ilItem);	
		}
	    }
	}

	function.exit();
    }

  
    public int getCountOfNavigators(Object parentId, String topologyKey, String topoId)
    {

	Function function = unit.entry(entryOf.Public, "getCountOfNavigators(Object,String,String)");

	int numNavigators = 0;
	PBasedRequest pReq = null;
	try
	{	
	    //Get the topology desc of REALNAME based on the tope Id and node id
	    pReq = RequestFactory.makeRequest("TOPOLOGY", 0, topologyKey, topoId);

            PropertySet readConstraintsSet = new PropertySet();
            
            readConstraintsSet.putProperty("-1049",  new Integer(1));
            readConstraintsSet.putProperty("-2009", new Integer(1));
            readConstraintsSet.putProperty("-1055", Boolean.TRUE);
            readConstraintsSet.putProperty("NODE", parentId);

            pReq.putConstraints(readConstraintsSet);

	    pReq.execute();
	    
	}
	catch(Exception e)
	{
	    
	    if (function.isTracing(classOf.Error))
	    {
		function.print("EXCEPTION: Trying to retrieve count of navigators unsucccessful " + e.toString());
		if (pReq != null)
		    function.print("EXCEPTION: Request Definition: " + pReq.toString());
		
	    }

	}

	if (pReq != null)
	{
	    PBased result = (PBased)pReq.getResult();

	    // A non-tree or null result leaves the count at 0.
	    if (result != null && result instanceof PBasedTree)
	    {
		PBased rootNode = (PBased)((PBasedTree)result).getRootNode();
		numNavigators =  ((Integer)rootNode.getProperty("-5014", new Integer(0))).intValue();
		
	    }
	
     	}
	
     	return function.exitFunction(numNavigators);

      }
    /**
     * valueChanged
     * 
     * @param e ListSelectionEvent
     */
    public void valueChanged(ListSelectionEvent e)
    {
	Function function = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)");

	int[] selectedIndices = ((JList)e.getSource()).getSelectedIndices();

	// Switch To is only possible with exactly one row selected. An empty or multiple selection
	// disables it.
	if(selectedIndices.length == 1)
	{
	    PBased ilItem = (PBased)((JList)e.getSource()).getModel().getElementAt(selectedIndices[0]);
		
	    
	    if(ilItem != null)
	    {
		Boolean bEnabled   = (Boolean)ilItem.getProperty("-1036");

		// Unboxing assumes every item carries the enabled property. Both places that add items set
		// it.
		if(!dialog.getIsFromEditor() && bEnabled)
		{
		    // enable  Switch To 		
		    dialog.enableSwitchTo(true);
		    if (checkNewWindow != null)
		    {
			checkNewWindow.setEnabled(true);
		    }
		}
	       else
		{
		    // disable  Switch To 		
		    dialog.enableSwitchTo(false);
		    if (checkNewWindow != null)
		    {
			checkNewWindow.setEnabled(false);
		    }		    
		}
	    }
	}
	else
	{
	    // disable  Switch To 		
	    dialog.enableSwitchTo(false);
	}
	function.exit();
    }


    /**
     * Custom class to show the image next to each navigator item name
     */
    class ListRenderer extends javax.swing.DefaultListCellRenderer
    {
	public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
	    java.awt.Component rendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

	    if (rendererComponent instanceof JLabel)
	    {
		if (value instanceof PBasedModel)
		{
		    PBasedModel item = (PBasedModel)value;
		    ((JLabel)rendererComponent).setText(NamedAttributeHelper.resolveText((String)item.getProperty("-1022")));
		    ((JLabel)rendererComponent).setIcon(imageNavigatorItem);
		}
	    }

	    return rendererComponent;
	}
    }




}

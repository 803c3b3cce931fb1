package candle.fw.pres.dialogs;

import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is a dialog used to allow the user to associate a link to a
 * particular node or region of a map.
 * 
 */

///////////////////////////////////////////////////////////////////////////////
public class LinkAnchorPropertiesDialog extends DialogAdapter 
{

	/**
	 * Keeps the OK button enabled state in step with the list selection.
	 */
	class LinkListListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			syncOK();
		}

	}

	class ListElement
	{
		/**
		 * Wraps a link so the list can show its name; equals compares identity of the wrapped
		 * link.
		 */
		private transient PBased value;
		
		public ListElement(PBased link)
		{
			value = link;
		}

		public String toString()
		{
			// Shows the resolved link name from property "-2078" as the list text.
			return NamedAttributeHelper.resolveText((String)value.getProperty("-2078"));
		}
		
		public PBased getValue()
		{
			return value;
		}
		
		/**
		 * Equality is by the reference of the wrapped link, so two wrappers of the same link match
		 * each other in the list; hashCode is not overridden.
		 */
		public boolean equals(Object obj)
		{
			boolean rc = false;
			if (obj instanceof ListElement)
			{
				ListElement elem = (ListElement)obj;
				rc = (elem.value == value);
			}
			return rc;
		}
		
	}
	
	private static Unit unit = null;
	
	static
	{
		unit = new Unit("LinkAnchorPropertiesDialog","candle.fw.pres.dialogs","1.6");
	}
				  
    /**
     * Dialog constructor
     *
     * @param parent
     *              This is the parent container of the dialog.
     *
     * @param title
     *              This is the title of the dialog.
     *
     * @param context
     * 			the wspadapters global context
     */
    public  LinkAnchorPropertiesDialog(Container parent, String title, Hashtable context)
    {
        // The 11 selects the event types this dialog takes part in, passed through to
        // DialogAdapter.
        super(parent, 
		      true,
			  11,          // event types
			  false);

		Function function = unit.entry(entryOf.Public,"LinkAnchorPropertiesDialog(Container,String,Hashtable)");
		
		workspace = (Workspace)context.get("WORKSPACE");
		adapter = (PresentationAdapter)context.get("-4301");
		// Region is the key under which the anchor is read and written on the adapter.
		region = (String)context.get("-4302");
		
        setTitle(title);
        setResizable(true);

		// loadPanel also sets linkList and panelDataPool, so it must run before the calls that use
		// them below.
		panel = loadPanel();
		
		if (panel != null)
		{
			// add the panel to the dialog
			getClientPane().add(panel, BorderLayout.CENTER);
			getWindow().pack();
			
			linkList.requestFocus();

			registerComponentListeners();
			// Sets the initial OK state from whatever selection loadPanel preset.
			syncOK();

			// center on screen
			Toolkit toolkit = dialog.getToolkit();
			Dimension dim = toolkit.getScreenSize();
			dialog.setLocation((dim.width - getWindow().getSize().width)/2, 
					(dim.height - getWindow().getSize().height)/2);  
		
			function.exit();
			return;
		}
		else // thats bad, we can't work without a panel...	
		{
			if (function.isTracing(classOf.Error))
				function.print("Error: Construction of Link Anchor Properties dialog has failed");
			throw new FailedOperationException();
		}
    }
	
	//////////////////////////////////////////////////////////////////////
	/** Registers the component listeners */
	public void registerComponentListeners()
	{
		Function function = unit.entry(entryOf.Public,"registerComponentListeners()");
		
		if (panel != null)
		{
			// The null check on the listener keeps repeated registration from adding a second
			// listener.
			if (linksListener == null && linkList != null)
			{
				linksListener = new LinkListListener();
				linkList.addListSelectionListener(linksListener);
			}
		}

		function.exit();

	}
		
	//////////////////////////////////////////////////////////////////////
	/** Deregisters the component listeners */
	public void deregisterComponentListeners()
	{
		Function function = unit.entry(entryOf.Public,"deregisterComponentListeners()");

		if (panel != null)
		{
			if (linksListener != null && linkList != null)
			{
				linkList.removeListSelectionListener(linksListener);
				linksListener = null;
			}
		}

		function.exit();
	}
	
	//////////////////////////////////////////////////////////////////////
	/** This method is invoked when the OK button is pushed */
	public void editOK(EditEvent e)
	{
		Function function = unit.entry(entryOf.Public,"editOK(EditEvent)");
		
		// Busy state and disabled window last until the dialog is closed.
		UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);
		
		// disable editing of window while we are busy
		JR_Utility.setEnabled(getWindow(), false);

		// get data from panel to data pool
		panel.getData();
			
		// save properties
		saveProperties();
	
		// update the anchors by refreshing the current model
		adapter.refreshFromModel();

		UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false);
		
		// Closing is delegated to editCancel so OK and Cancel share one teardown.
		editCancel(e);
		
		function.exit();
	}
	
	//////////////////////////////////////////////////////////////////////
	/** This method is invoked when the CANCEL button is pushed */
	 public void editCancel(EditEvent e)
    {
        Function function = unit.entry(entryOf.Public,"editCancel(EditEvent)");

        end();
        close();

        function.exit();
    }

	///////////////////////////////////////////////////////////////////////////
	/** This method is invoked when the HELP button is clicked. */
	public void editHelp(EditEvent e)
    {
        Function function = unit.entry(entryOf.Public,"editHelp(EditEvent)");

        HelpManager.loadTopic("kfw.dialog.linkanchorproperties",null);

        function.exit();
    }

	////////////////////////////////////////////////////////////////////////////////
	private void saveProperties()
	{
		Function function = unit.entry(entryOf.Private,"saveProperties()");
		
		// create a property set to save off properties with
		PropertySet props = new PropertySet();

		// get hold of any link which is selected
		Object selected = panelDataPool.getCurrentValue("-10103");
		// The selection may be the plain "none" string rather than a ListElement, which clears the
		// link property.
		if (selected instanceof ListElement)
		{
			PBased link = ((ListElement)selected).getValue();
			
			if (link != null)
			{
				// get uri for link and store it as the anchor's link uri property
				props.putProperty("-10108", 
								  link.getProperty("-2079"));
			}
			else // if no link selected, get rid of any existing map to link uri property
			{
				props.removeProperty("-10108");
			}
		}
		else // as above, if no link selected, get rid of any existing map to link uri property
		{
			props.removeProperty("-10108");
		}
		
		// get hold of the selected state and store it..
		props.putProperty("-3010", 
						(Boolean)panelDataPool.getCurrentValue("-3010"));
		
		props.putProperty("-3011", 
						(Boolean)panelDataPool.getCurrentValue("-3011"));
		
		// set the values into the link anchor within the model
		adapter.putLinkAnchor(region, props, true);

		function.exit();
	}

	////////////////////////////////////////////////////////////////////////////////
	public void cleanup()
	{		
		super.cleanup();
		
		if (panel != null)
			panel.cleanup();

		workspace = null;
		panel = null;
		linkList = null;
		linksListener = null; 
		panelDataPool = null;
	}

	//////////////////////////////////////////////////////////////////////////////
	/** Synchonize the OK button with the list selection. OK should only be
	 * enabled if a list element is selected */
	private void syncOK()
	{
		boolean enableIt = false;
		
		// With "none" always present as the first entry, any selection, including "none", enables
		// OK.
		if (linkList != null && !linkList.isSelectionEmpty())
			enableIt = true;
		
		buttonPanel.setEnabled(1, enableIt);
	}

	//////////////////////////////////////////////////////////////////////////////
	/** This method loads the panel for this dialog */
	private CPanel loadPanel()
	{
		Function function = unit.entry(entryOf.Private,"loadPanel()");
		
		// Also assigns the panel field as a side effect; the caller assigns it again with the
		// returned value.
		panel = KfwBundle.getBundle().getPanel("panels/linkanchorpropertiespanel.ser",false);
		if (panel != null)
		{
			linkList = (JList)panel.getComponent("LINK_LIST");

			// create a list containing "none" and the list of known links
			DefaultListModel list = new DefaultListModel();

			// add the default "none" option to the list
			// use global none string
			list.addElement(bundle.getString("KFWq1001"));

			// add list of all known links
			addLinks(list);
			
			// and add it to the listbox
			linkList.setModel(list);
			// Single selection keeps the saved value to one link or "none".
			linkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			panelDataPool = new PBasedPanelDataPool();
			PBased linkAnchor = getLinkAnchor();
			if (linkAnchor != null)
			{
				Object selected = null;
				
				// Get uri for default link
				PBased link = getDefaultLinkData(linkAnchor);
				
				// if there is a link, get represent it in a form the widget wants
				if (link != null)
				{
					selected = new ListElement(link);
				}
				// otherwise use 'none'
				else
				{
					// use global none string
					selected = bundle.getString("KFWq1001");
				}
				
				// Initialize the data for the panel from the set anchor 
				// data using the well known panel attributes identifiers..
				panelDataPool.setInitialValue("-10103", selected);
				Boolean eventsMetricsFlag = (Boolean)linkAnchor.getProperty("-3010");
				panelDataPool.setInitialValue("-3010", eventsMetricsFlag);
				// The workspace flag defaults to TRUE when the anchor lacks it; the other flag has
				// no default and can be null.
				Boolean workspaceFlag = (Boolean)linkAnchor.getProperty("-3011", Boolean.TRUE);
				panelDataPool.setInitialValue("-3011", workspaceFlag);

			}
			else // set initial values for a new link anchor, defaults are 'checked'
			{
				// A new anchor starts with both flags checked and no list selection, so OK starts
				// disabled.
				panelDataPool.setInitialValue("-3010", new Boolean(true));
				panelDataPool.setInitialValue("-3011", new Boolean(true));
			}
	
			panel.setData(panelDataPool);
		}
		
		return (CPanel)function.exitFunction(panel);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	/** This method is used to add the links in the specified links to the given
	 * list box model */
	private void addLinks(DefaultListModel list)
	{
		Function function = unit.entry(entryOf.Public,"addLinks(DefaultListModel)");
		
		if (workspace != null)
		{
			PBasedList links = workspace.getLinks();
			if (links != null && !links.isEmpty())
			{
				PropertyContextPool pool = workspace.getModelContext();
				if (pool != null)
				{
					Link linkClassifier = null;
	
					PBased link = null;
					for (Enumeration e = links.elements(); e.hasMoreElements(); )
					{
						link = (PBased)e.nextElement();
						linkClassifier = (Link)link.getProperty("-2081");
						// Each push is matched by a pop, so the pool is left unchanged after every
						// link is checked.
						linkClassifier.pushLinkContext(pool, true);
						// Only links whose context is available in the current pool are offered.
						if (linkClassifier.contextIsAvailable(pool))
						{
							// create a link element and add to the list box...
							list.addElement(new ListElement(link));
						}
						linkClassifier.popLinkContext(pool);
					}
				}
			}
			
		}  

		function.exit();

	}
	
	//////////////////////////////////////////////////////////////////////////////////
	/** This method returns the link anchor data attached to the dialog's
	 * presentation adapter, at the dialog's region.
	 * @return 				The anchor data or <b>null</b> if none found */
	private PBased getLinkAnchor()
	{
		Function function = unit.entry(entryOf.Public,"getLinkAnchor()");
		
		PBased rc = null;
		
		if (workspace != null && adapter != null)
		{
			rc = adapter.getLinkAnchor(region);
		}

		return (PBased)function.exitFunction(rc);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	/** This method returns the link attached to the indicated anchor object.
	 * @param anchor		The anchor to get the associated link for
	 * @return 				The link associated to the gven anchor or <b>null</b> if
	 *						no link was currently associated or a link could not be
	 *						found. */
	private PBased getDefaultLinkData(PBased anchor)
	{
		// The traced name differs from the method name.
		Function function = unit.entry(entryOf.Public,"getDefaultLink(PBased)");
	
		PBased link = null;
		
		Object uri = null;
		if (anchor != null)
			uri = anchor.getProperty("-10108");
		if (uri != null)
		{
			PBasedList links = workspace.getLinks();
			if (links != null && !links.isEmpty())			
			{
				PBased tempLink = null;
				for (Enumeration e = links.elements(); e.hasMoreElements(); )
				{
					tempLink = (PBased)e.nextElement();
					// Matches the anchor's stored uri against each link's "-2079"; the first match
					// wins.
					if (uri.equals(tempLink.getProperty("-2079")))
					{
						link = tempLink;
						break;
					}
				}
			}
		}

		return (PBased)function.exitFunction(link);
	}

	/**
	 * Fields are transient and released in cleanup.
	 */
	private transient Bundle bundle = KfwBundle.getBundle();
	private transient Workspace workspace ;
	private transient PresentationAdapter adapter ;
	private transient String region ;
	private transient CPanel  panel ;
	private transient JList  linkList;
	private transient ListSelectionListener linksListener ;  
	private transient PanelDataPool panelDataPool ;
	
}

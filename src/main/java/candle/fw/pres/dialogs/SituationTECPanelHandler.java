package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ThresholdMap;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.swing.ColorComboBox;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This handles the panel that lists the Tivoli Event Console settings.
 * @see CPanelBaseHandler
 * @see ActionListener
 */
public class SituationTECPanelHandler extends CPanelBaseHandler implements ActionListener, ListSelectionListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** The default 'global' Tivoli Event Console server id */
    private static final Integer DEFAULT_ID = new Integer(0);

	private static Unit unit = null;
	private static final int MAX_SERVERS = 5;
	
	static
		{
		unit = new Unit("SituationTECPanelHandler","candle.fw.pres.dialogs","1.14");
		}

	private CPanel cPanel = null;
	private ColorComboBox combo = null;
	private JCheckBox forwardEvents = null;
	private JButton slotEditor = null;
	private JList availableList = null;
	private JList assignedList = null;
	private DefaultListModel assignedServers;
	private DefaultListModel availableServers;
	private JScrollPane availListScrollPane;
	private JScrollPane assignedListScrollPane;
	private JButton addButton;
	private JButton removeButton;

	private ServerListItem defaultServer = null;
	private String dflt_EIF_sev = KfwBundle.getBundle().getString("KFWc0081s");
	private Threshold eif_def = new Threshold(dflt_EIF_sev, Color.white, Color.black, 0, null);

	private PBasedPanelDataPool thePool;

	/**
	 * constructor for tec
	 */
	public SituationTECPanelHandler()
		{
		super();
		Function function = unit.entry(entryOf.Public, "SituationTECPanelHandler");
		function.exit();
	}

	/**
	 * build custom modifications to generic panel
	 */
	public void afterPanelBuilt()
		{
		Function function = unit.entry(entryOf.Public, "afterPanelBuilt");
		super.afterPanelBuilt();

//		Construct preformatted controls from generic counterparts
		cPanel = tPanel();
		
//		Set up the color combo.
		combo = (ColorComboBox) cPanel.getComponent("SEVERITY_VALUE");
		
		// The default EIF severity entry is added first, ahead of the TEC threshold set, so the
		// combo always has an item that stands for "no severity".
		Enumeration enumeration = ThresholdMap.thresholdElements(Threshold.TEC_EVENTS_SET);
		combo.addItem(eif_def);	
		while (enumeration.hasMoreElements())
			{
			Threshold threshold = (Threshold) enumeration.nextElement();
			combo.addItem(threshold);
		}

		ServerListRenderer renderer = new ServerListRenderer(); // Renderer for list objects

        //
        // The text in the scroll pane is fixed width, by an arbitrary amount.
        // Both the preferred and the minimum size of the scroll panes are set to this value.
        //
        Dimension assignedScrollMinDim = new Dimension(240, 200);
		
		forwardEvents = (JCheckBox) cPanel.getComponent("TEC_FORWARDING");
		forwardEvents.addActionListener(this);
		
		slotEditor = (JButton) cPanel.getComponent("SLOT_EDITOR");
		if (null != slotEditor)
			{
			// The slot editor is wired up only when the feature is supported; otherwise it is
			// hidden but still present. Code that enables or disables slotEditor therefore assumes
			// the SLOT_EDITOR component exists.
			if (CNPGlobalAppContext.isFeatureSupported("-17003g"))
				slotEditor.addActionListener(this);
			else
				slotEditor.setVisible(false);
			}
		
		assignedList = (JList) cPanel.getComponent("ASSIGNED_LIST");
		assignedServers = new DefaultListModel();
		assignedList.setModel(assignedServers);
		assignedList.addListSelectionListener(this);
		assignedList.setCellRenderer(renderer);
		assignedListScrollPane = (JScrollPane) cPanel.getComponent("ASSIGNED_LIST_SCROLL_PANE");
		assignedListScrollPane.setMinimumSize(assignedScrollMinDim);
		assignedListScrollPane.setPreferredSize(assignedScrollMinDim);

		availableList = (JList) cPanel.getComponent("AVAILABLE_LIST");
		availableServers = new DefaultListModel();
		availableList.setModel(availableServers);
		availableList.addListSelectionListener(this);
        availableList.setCellRenderer(renderer);
		availListScrollPane = (JScrollPane) cPanel.getComponent("AVAILABLE_LIST_SCROLL_PANE");
		availListScrollPane.setMinimumSize(assignedScrollMinDim);
		availListScrollPane.setPreferredSize(assignedScrollMinDim);
		
		addButton = (JButton) cPanel.getComponent("ADD_BUTTON");
		addButton.addActionListener(this);
		addButton.setEnabled(false);
		
		removeButton = (JButton) cPanel.getComponent("REMOVE_BUTTON");
		removeButton.addActionListener(this);
		removeButton.setEnabled(false);

		function.exit();
	}

	/**
	 * This handles the "forward to server" checkbox and other button actions.
	 * @param event the event to handle.
	 */
	public void actionPerformed(ActionEvent event)
    {
		Function function = unit.entry(entryOf.Public, "actionPerformed");
		
		Object source = event.getSource();
		if (source == forwardEvents)
			{
			boolean forward = forwardEvents.isSelected();
			combo.setEnabled(forward);
			slotEditor.setEnabled(forward);
			assignedList.setEnabled(forward);
			availableList.setEnabled(forward);
            setListControls();
            // Turning forwarding on with nothing assigned selects the default server and clicks
            // Add, so the default server becomes the first assignment.
            if (forward && assignedServers.size() == 0)
				{
				// initially, select the global server object and assign it.
				availableList.setSelectedValue(defaultServer, false);
				addButton.doClick();
				}
			}
       else if (source == addButton)
	   		{    	
	   		this.moveToAssigned();
	   		}
		else if (source == removeButton)
	   		{
	   		this.moveToAvailable();
	   		}
		else if ((Object) slotEditor == source)
			{
			// The button is disabled while the dialog is built and shown. The finally block turns
			// it back on whether the dialog succeeds or fails.
			slotEditor.setEnabled(false);
			
			try
				{
				Container pnl = cPanel.getParent();
				Frame selectionFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, pnl);
				// This reads the situation's details from the pool's initial values, so it needs
				// setData to have stored a pool first. If thePool is null, the exception is caught
				// and only traced.
				PBased sit = (PBased) thePool.getInitialValue("-1001");
				String predicate = (String) sit.getProperty("-1022");
				String sitName = (String) sit.getProperty("-1020");
				SituationFormula sitFormula = (SituationFormula) sit.getProperty("-17007b");
				String caption = (String) sit.getProperty("-1032");
				EIFSlotEditorDialog eifDlg = new EIFSlotEditorDialog(selectionFrame, caption, sitName, predicate, sitFormula);
				eifDlg.setVisible(true);
				}
			catch (Exception ex1)
				{
				if (function.isTracing(classOf.Error))
					{
					function.print("Slot Editor failed, exception thrown: " + ex1);
					}
				}
			finally {slotEditor.setEnabled(true);}
			}
		
		function.exit();
	}
	
    /**
     * Process selection events for list boxes.
     */
    public void valueChanged(ListSelectionEvent le)
    	{
		Function function = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)");
		setListControls();
		function.exit();
    	}
    
    /**
     * Set initial list manipulation control visibility and enablement, based on list state and selection.
     */
    private void setListControls()
		{
		Function function = unit.entry(entryOf.Public, "setListControls()");
    	boolean aSel = !assignedList.isSelectionEmpty();
    	boolean unSel = !availableList.isSelectionEmpty();
    	boolean forward = forwardEvents.isSelected();
		// Once the limit is reached, Add is disabled and the whole available list is greyed out
		// until a server is removed.
		boolean maxReached = (assignedServers.size() >= MAX_SERVERS);
    	removeButton.setEnabled(aSel && forward);
    	addButton.setEnabled(unSel && forward && !maxReached);
		availableList.setEnabled(forward && !maxReached);

		// With forwarding on, the assigned list is never left empty. Because moveToAssigned and
		// the list changes it causes can fire valueChanged again, this method can run recursively;
		// the assigned list is no longer empty after the move, which stops the recursion.
		if (forward && (assignedServers.size() == 0) )    // initially, select the global server object and assign it.
			{
			// The available list holds ServerListItem objects, and their equals compares names,
			// so the remembered default server item is looked up. If there is none, moveToAssigned
			// has an empty selection and moves nothing.
			availableList.setSelectedValue(defaultServer, true);
			moveToAssigned();
			}

		function.exit();
    	}

	/**
	 * Move currently selected servers from available to assigned list.
	 */
	private void moveToAssigned()
		{
		Function function = unit.entry(entryOf.Public, "moveToAssigned()");
    	int[] indices = availableList.getSelectedIndices();
    	for(int i=0; i<indices.length; i++) 
    		{
    		if (assignedServers.size() < MAX_SERVERS)
    			{
    			assignedServers.addElement(availableServers.elementAt(indices[i]));
    			}
    		else
	    		{
    			// The assigned list holds at most MAX_SERVERS (5) entries; a selected server past
    			// that limit is marked so the removal loop leaves it in the available list.
    			indices[i] = -1;  // can't add any more to watch.
    			}
    		}
    	// Removes run from the highest index down so that taking one entry out does not shift the
    	// positions of the entries still to be removed; slots marked -1 were not copied and stay
    	// in the available list.
    	for (int i = indices.length -1; i >= 0; i--)
    		{
    		int idx = indices[i]; 
    		if (idx >= 0)
    			{
    			availableServers.removeElementAt(idx);
    			}
    		}
    	availableList.clearSelection();
    	
    	sortList(assignedServers);
    	
		function.exit();
    	}

	/**
	 * Move currently selected servers from assigned list to available list.
	 */
	private void moveToAvailable()
		{
		Function function = unit.entry(entryOf.Public, "moveToAvailable()");
    	int[] indices = assignedList.getSelectedIndices();
    	for(int i=0; i<indices.length; i++) 
			{
			availableServers.addElement(assignedServers.elementAt(indices[i]));
    		}
    	// Removes from the highest selected index down, because removing a lower index first would
    	// shift the later indices and take out the wrong entries.
    	for (int i = indices.length -1; i >= 0; i--)
    		{
    		assignedServers.removeElementAt(indices[i]);
    		}
    	assignedList.clearSelection();

    	sortList(availableServers);

		function.exit();
    	}

	/**
	 * Set up the viewable list of available and assigned tec servers.
	 * @param serverList a PBasedTable with TECServerList values.
	 * @param targetList the target list of assigned servers.
	 */
	private void setServerLists(PBasedTable serverList, Array targetList)
		{	
		Function function = unit.entry(entryOf.Public, "setServerLists(PBasedTable,Array)");
		
		String num_str = "";
		String name = "";
        String text = "";
		int count = 0;
		Object crtPair = null;
		count = serverList.getRowCount(); 
        
        if (function.isTracing(classOf.Detail))
			{
            function.print("Processing TEC Servers List; there are " + count + " entries.");
			}
		Number tmpId = null;
		Integer serverId = null;
		boolean skip_def = false;	// indicates whether this row is the default server def
		
		for (int i = 0; i < count; i++)
			{
			tmpId = (Number) serverList.getCell(i, 0);
            if (tmpId != null)
                {
				serverId = new Integer(tmpId.intValue()); 
    			name = (String) serverList.getCell(i, 1);
                text = (String) serverList.getCell(i, 2);
			
    			// Row id 0 (DEFAULT_ID) is the global default server; only that row is remembered
    			// in defaultServer.
    			skip_def = serverId.equals(DEFAULT_ID);
			
    			ServerListItem item = new ServerListItem(serverId, name, text);
			
    			if (skip_def)
    				{
    				// the default server is remembered and shown under a localized name.
    				defaultServer = item;
    				// The default server's name is replaced with a localized label. Since list
    				// items compare and sort by name, this label decides where it sorts and what
    				// it matches.
    				defaultServer.serverName = KfwBundle.getBundle().getString("KFWc0081z");
    				}

    			if (function.isTracing(classOf.Detail))
                    {
    				function.print("Server id: " + serverId + ", name: " + name + ", text: " + text);
                    }

    			// The assigned ids are Integers, so the cell value is converted to an Integer
    			// first; with any other Number subclass, contains would not match.
    			if (targetList.contains(serverId))
    				{
    				assignedServers.addElement(item);
    				}
    			else
	    			{
					availableServers.addElement(item);
					}
                }
            else
                {
				if (function.isTracing(classOf.Error))
                    {
            		function.print("TECServerList row: " + i + ", has missing Server ID -- ignoring!");
                    }
                }
			}

		sortList(assignedServers);
		sortList(availableServers);
		
		function.exit();

		}
	
	/**
	 * Sort displayed list of servers, alphabetically ordered by server name.
	 * @param lm the DefaultListModel to sort
	 */
	private void sortList(DefaultListModel lm)
		{
		Function function = unit.entry(entryOf.Public, "sortList(DefaultListModel)");
		// The LessString predicate orders the items by their string form, which for ServerListItem
		// is the server name, so the lists end up sorted alphabetically by name.
		Array array = new Array(lm.toArray());
		Sorting.sort(array, new LessString());
		Enumeration enumeration = array.elements();
		// The model is cleared and filled again, which fires list events. Any selection is lost,
		// so callers clear the selection before sorting.
		lm.removeAllElements();
		while (enumeration.hasMoreElements())
			{
			lm.addElement(enumeration.nextElement());
			}    	
		function.exit();
    	}
    
    
    /** Place the given PBasedPanelDataPool into the display for viewing
     *  @param data an Object, required to be a PBasedPanelDataPool
     *  NOTE:  The pool is saved, and its values are extracted and put into the display.
     */
    public void setData(Object data)
        {
		Function function = unit.entry(entryOf.Public, "setData");

        super.setData(data);

		if (data instanceof PBasedPanelDataPool)
			{
			// Privately, save the pool for later 'save' action.
			thePool = (PBasedPanelDataPool) data;

			boolean forward = false;
			Boolean forwardingSelected = (Boolean) thePool.getInitialValue("-17003d");
			if (null != forwardingSelected)
				{
				forward = forwardingSelected.booleanValue();
				}
			forwardEvents.setSelected(forward);
			
			String severityInitialValue = (String) thePool.getInitialValue("-17003a");
			if ( (null != severityInitialValue) && (0 < severityInitialValue.trim().length())
				 )
				{
				Threshold tdef = ThresholdMap.getThresholdForID(severityInitialValue);
				if (tdef == null)
					{
					tdef = ThresholdMap.getDefaultThreshold(Threshold.TEC_EVENTS_SET);
					}
				combo.setSelectedItem(tdef);
				}
			else
				{
				// blank ID makes it the default EIF severity mapping.  
				combo.setSelectedItem(eif_def); 
				}
			combo.setEnabled(forward);
			slotEditor.setEnabled(forward);

			PBasedTable tecServerList = (PBasedTable) thePool.getInitialValue("-17003e");
			Array assigned = (Array) thePool.getInitialValue("-17003b");
			if (null != tecServerList)
				{
				// When forwarding is on and no server is stored, the default id is put into the
				// pool's own assigned Array so the default server shows as assigned. The pool
				// value itself is changed here. This line assumes the assigned Array is present
				// whenever the server table is.
				if (forward && (assigned.size() == 0) )
					{
					assigned.add(DEFAULT_ID);
					}
				setServerLists(tecServerList, assigned);
				}

            availableList.setEnabled(forward);
            assignedList.setEnabled(forward);
			}
		function.exit();
		}
		
    /** Get the revised pool data values.  This is now composed internally based on current display
     *   state changed by the user.
 	*/
    public void getData()
        {
		Function function = unit.entry(entryOf.Public, "getData");
		
		if (null != thePool)
			{
			boolean forward = forwardEvents.isSelected();
			thePool.setCurrentValue("-17003d", new Boolean(forward));
			boolean saveDefault = false;
			if (forward)
				{
				Threshold selected = (Threshold) combo.getSelectedItem();
				if (function.isTracing(classOf.Detail))
					{
					function.print("selected = " + selected + ", ID: " + selected.id());
					}
				// the default EIF severity is stored as no severity at all.
				if (selected.id().equals(dflt_EIF_sev))
					{
					thePool.setCurrentValue("-17003a", null);
					}
				else
					{
					thePool.setCurrentValue("-17003a", selected.id());
					}
				Array hdaServerList = new Array();
				
				Number serverId = null;
				// Saving with forwarding on and nothing assigned adds the default id (0) with an
				// empty name, so the pool never gets an empty server list. This placeholder item
				// has a different name from defaultServer, so it does not set saveDefault.
				if (assignedServers.size() == 0)
					{
    				assignedServers.addElement(new ServerListItem(DEFAULT_ID, "", "")); // need to assign at least one global server.
					}
				Enumeration enumeration = assignedServers.elements();
				while (enumeration.hasMoreElements())
					{
					ServerListItem item = (ServerListItem) enumeration.nextElement();
					serverId = item.getServerIndex();
					hdaServerList.add(serverId);
					// saveDefault becomes true only when an assigned item has the same name as the
					// remembered default server. When forwarding is off, it stays false.
					if (null != defaultServer && item.equals(defaultServer))
						{
						saveDefault = true;
						}
					}
				thePool.setCurrentValue("-17003b", hdaServerList);
				}
			// This flag is written on every save, even when forwarding is off and the severity and
			// server list are left as they were.
			thePool.setCurrentValue("-17003f", new Boolean(saveDefault));
			}
		function.exit();
        }
 
	/**
	 * List item representing one TEC server, shown by its name.
	 */
    private class ServerListItem
    	{
        Number serverIndex;
        String serverName;
        
        String description;
        
        ServerListItem(Number index, String name, String descript)
    		{
    		this.serverName = name;
    		description = descript;
    		this.serverIndex = index;
    		}
    	public Number getServerIndex()
    		{
    		return serverIndex;
    		}
        public String getDescription()
            {
            return description;
            }
        
        /**
         * Equality uses only the name, so two servers with the same name count as equal. A String
         * argument is compared with the name as well. hashCode is not overridden to match.
         */
        public boolean equals(Object rhs)
    		{
			// A string can be used as the rhs, in which case
			// we compare the name with the rhs.
    		boolean rc = false;
    		if (rhs == this)
    			{
    			rc = true;
    			}
    		else if ( (rhs instanceof String) )
    			{
				rc = ( (String) rhs).equals( serverName);
    			}
    		else if ( (rhs instanceof ServerListItem) )
    			{
				// This throws NullPointerException if the other item's name is null, for example
				// when the server table has a null name cell.
				rc = ( (ServerListItem) rhs).serverName.equals(serverName);
    			}
    		return rc;
    		}
       
        public String toString()
    		{
    		return serverName;
    		}
    	}
    
	    /**
	     * A simple list cell renderer to set the tooltip
	     */
	    class ServerListRenderer extends DefaultListCellRenderer
	        {
	    	public Component getListCellRendererComponent( JList list, Object value, int index,
	                                               boolean isSelected, boolean cellHasFocus)
	            {
	        	Component cpt = super.getListCellRendererComponent( list, value,index,isSelected,cellHasFocus );
	        	if ( (cpt instanceof JLabel) && (value instanceof ServerListItem) )
	            	{
	        		String descr = ((ServerListItem) value).getDescription();
	        		if ( (descr != null) && (descr.length() > 0) )
	                    {
	        			JLabel label = (JLabel) cpt;
	        			label.setToolTipText(descr);
	                    }
	        		if ( isSelected )
	            		{
	        			// The selection colours are set again for ServerListItem cells after the
	        			// tooltip is set. The tooltip is set only when the description is
	        			// non-empty, and because the renderer component is reused, an earlier
	        			// tooltip can remain on it.
	        			cpt.setForeground( list.getSelectionForeground());
	        			cpt.setBackground( list.getSelectionBackground());
	            		}
	            	}
	        	return cpt;
	            }
	        }
}

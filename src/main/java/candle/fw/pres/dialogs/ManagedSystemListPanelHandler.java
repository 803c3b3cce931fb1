/*
 * Backs a panel with two lists for choosing which managed systems are assigned. setData fills the
 * assigned list from the pool's "-1043" array. It fills the available list from
 * ManagedSystemListHelper results, filtered by affinity and minus any name already assigned. The
 * add and remove buttons move selected entries between the two DefaultListModels on a worker
 * thread, then reattach the models on the event thread. getData writes the assigned entries back
 * into the pool. afterPanelBuilt has to run before setData, because setData uses the components it
 * looks up.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ManagedSystemListPanelHandler extends CPanelBaseHandler implements KfwIds, ActionListener, ListSelectionListener
{

    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    /**
     * Trace unit: each traced method opens an entry on it and exits that entry before returning.
     */
    private static Unit unit = null;
	static {
		unit = new Unit("ManagedSystemListPanelHandler","candle.fw.pres.dialogs","1.10.1.1");
	}

	/**
	 * Keys under which the pool's initial values hold the dialog's OK, Apply and Cancel buttons.
	 */
	static final String OK_BUTTON = "okButton";
	static final String APPLY_BUTTON = "applyButton";
	static final String CANCEL_BUTTON = "cancelButton";

    private CPanel cPanel = null;
	private Bundle bundle;
	private JPanel basePane;
	private JList assignedList, availMSlist;
	private JScrollPane assignedListScrollPane, availMSlistScrollPane;
	private JButton addButton, removeButton;
	private JButton okButton = null, applyButton = null, cancelButton = null;
	private DefaultListModel assignedNodes, availableNodes;
	/**
	 * When true, both lists are disabled and the add/remove buttons are never enabled.
	 */
	private boolean readOnlyMode = false;

	private PBasedPanelDataPool thePool;

	/**
	 * Computed once when the class loads; in setData, a candidate whose systems intersect this
	 * mask is always shown.
	 */
	private static final Affinity CMS_AFFINITY_MASK=AffinityHelper.getCMSAffinity();
	
	/**
	 * Holds a name and its affinity string; toString gives the name, so both lists display names
	 * and the LessString sort orders entries by name.
	 */
	private class ListElement extends Pair {
		ListElement(String nodeName, String nodeAff) { super(nodeName, nodeAff);}
		String nodeName() { return (String)first; }
		String nodeAff() { return (String)second; }
		public String toString() { return (String)first; }
		/**
		 * Only names are compared, so DefaultListModel.contains finds an entry with the same name
		 * even when its affinity differs.
		 */
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof ListElement)
	    		return (((ListElement)obj).first.equals(first));
			return false;
		}
	}

	public ManagedSystemListPanelHandler() 
	{
		Function aFn = unit.entry(entryOf.Public, "ManagedSystemListPanelHandler");
		bundle = KfwBundle.getBundle();
		aFn.exit();
	
	}

	public void beforePanelBuilt(CPanelDialog x) 
	{
		Function aFn = unit.entry(entryOf.Public, "beforePanelBuilt(CPanelDialog)");
		super.beforePanelBuilt(x);
		aFn.exit();
	} //end beforePanelBuilt


	public void afterPanelBuilt() 
	{
		Function aFn = unit.entry(entryOf.Public, "afterPanelBuilt");
		super.afterPanelBuilt();
		cPanel = (CPanel)tPanel();

		basePane = (JPanel)cPanel.getComponent("BASE_PANE");
		assignedList = (JList)cPanel.getComponent("ASSIGNED_LIST");
		availMSlist = (JList)cPanel.getComponent("MS_LIST");
		assignedListScrollPane = (JScrollPane)cPanel.getComponent("ASSIGNED_LIST_SCROLL_PANE");
		availMSlistScrollPane = (JScrollPane)cPanel.getComponent("MS_LIST_SCROLL_PANE");
		
		// Assigned and remaining boxes the same size
		addButton = (JButton)cPanel.getComponent("ADD_BUTTON");
		removeButton = (JButton)cPanel.getComponent("REMOVE_BUTTON");
		// Width 240 and height 0 give both scroll panes the same minimum and preferred width.
		Dimension dim = new Dimension(240, 0);
		assignedListScrollPane.setMinimumSize(dim);
		assignedListScrollPane.setPreferredSize(dim);
		availMSlistScrollPane.setMinimumSize(dim);
		availMSlistScrollPane.setPreferredSize(dim);
		
        // Fresh models are created here; the worker threads and sortList later operate on these
        // same instances.
        assignedNodes = new DefaultListModel<>();
		availableNodes = new DefaultListModel<>();
        assignedList.setModel(assignedNodes);
		assignedList.addListSelectionListener(this);
		availMSlist.setModel(availableNodes);
		availMSlist.addListSelectionListener(this);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		// Both buttons start disabled until setListButtons sees a selection.
		addButton.setEnabled(false);
		removeButton.setEnabled(false);

		aFn.exit();
	} //end afterPanelBuilt method


	public void setData(Object myData) 
	{
		Function aFn = unit.entry(entryOf.Public, "setData(Object)");
		
		// Any other data type is ignored, and nothing is loaded.
		if (myData instanceof PBasedPanelDataPool) {
		    
			thePool = (PBasedPanelDataPool)myData;
			super.setData(myData);

	    	// The border title is the bundle text, then ": ", then the pool's "-1022" value.
	    	StringBuffer buf = new StringBuffer(bundle.getString("KFWs0010f"));
	    	buf.append(": ");
	    	buf.append((String)thePool.getInitialValue("-1022"));
	    	basePane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
	    			buf.toString(), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, null, Colors.borderTextForeground()));
	    	
			// Read-only mode is the inverse of "-1036"; if the value is absent, the previous mode
			// is kept.
			Boolean isrw = (Boolean)thePool.getInitialValue("-1036");
			if (isrw != null)
				readOnlyMode = !isrw.booleanValue();

			okButton = (JButton)thePool.getInitialValue(OK_BUTTON);
			applyButton = (JButton)thePool.getInitialValue(APPLY_BUTTON);
			cancelButton = (JButton)thePool.getInitialValue(CANCEL_BUTTON);
	    	
			assignedList.setEnabled(!readOnlyMode);
			availMSlist.setEnabled(!readOnlyMode);

			// Without a "-1032" value, the available list stays empty and only the assigned
			// buttons are updated.
			String nodeAff = (String)thePool.getInitialValue("-1032");
			Affinity nodeSystems = null;
			if (nodeAff != null) {
				try {
					// If parsing fails, nodeSystems stays null and the filter below shows every
					// candidate.
					nodeSystems = (new Affinity(nodeAff)).systems();
				}
				catch (Exception e) {}

				PBased ms = ManagedSystemListHelper.GetManagedSystemLists("-16601", nodeAff, false);
				if (ms != null) {
					Array msl = (Array)ms.getProperty("-1043");
					Array myMSL = (Array)thePool.getInitialValue("-1043");
					// A missing array becomes an empty one, so the assigned list is cleared, not
					// left as it was.
					if (myMSL == null) {
						myMSL = new Array();
					}
					// The assigned list must be filled before the loop, since the loop uses
					// assignedNodes.contains to drop names that are already assigned.
					this.setList(assignedList, myMSL);

					Enumeration en = msl.elements();
					Array al = new Array();
					while (en.hasMoreElements()) {
						PropertySet ps = (PropertySet)en.nextElement();
						String node = (String)ps.getProperty("-1020");
						String aff = (String)ps.getProperty("-1032");
						Affinity a = null;
						try {
							a = (new Affinity(aff)).systems();
						}
						catch (Exception e) {}
						
						// A candidate is shown if either affinity is unparsable, if its systems
						// equal the node's, if the node's systems are all set, or if it intersects
						// the CMS mask.
						boolean showit = true;
						if (a != null && nodeSystems != null) {
							showit = (a.equals(nodeSystems) || nodeSystems.allSet() || a.intersectsWith(CMS_AFFINITY_MASK));
						}
						
						ListElement element = new ListElement(node, aff);
						if (showit && !assignedNodes.contains(element)) {
							al.add(ps);
						}
					}
					// al holds the original PropertySets; setList turns them into sorted
					// ListElements.
					this.setList(availMSlist, al);
				}
			}
			
			// OK and Apply are enabled only when at least one system is assigned and the panel is
			// editable; with an empty assigned list, both stay disabled.
			boolean enabled = assignedNodes.size() > 0 && !readOnlyMode;
			if (okButton != null)
				okButton.setEnabled(enabled);
			if (applyButton != null)
				applyButton.setEnabled(enabled);
			cancelButton.setEnabled(true);
			aFn.exit();
		}
	} //end setData()
	
	public void getData()
	{
		Function aFn = unit.entry(entryOf.Public, "getData");

		super.getData();
		Array al = new Array();
		this.setArray(al, assignedNodes);
		
		Affinity aff;
		try {
			// The pool's initial "-1032" value is parsed down to its systems; if that throws,
			// neither "-1032" nor "-1043" gets a current value.
			aff = (new Affinity(String.valueOf(thePool.getInitialValue("-1032")))).systems();
			thePool.setCurrentValue("-1032", aff);
			thePool.setCurrentValue("-1043", al);
		}
		catch (Exception e) {}
		aFn.exit();
	}
	
	private void setList(JList list, Array data)
	{
		Function aFn = unit.entry(entryOf.Public, "setList(DefaultListModel,Array)");
		
	    // Null data leaves the list and its model unchanged.
	    if (data != null) {
			UIFeedbackMgr.setForegroundBusy(basePane, true, true, false);
			DefaultListModel listModel = (DefaultListModel)list.getModel();
			
			list.setModel(new DefaultListModel<>()); // Detach the model from the list while it is cleared and refilled
			listModel.clear();
	    	Enumeration en = data.elements();
	    	while (en.hasMoreElements()) {
				PropertySet ps = (PropertySet)en.nextElement();
				String node = (String)ps.getProperty("-1020");
				String aff = (String)ps.getProperty("-1032");
				// A missing affinity is replaced by a default Affinity string, so every element
				// carries one when getData writes it back.
				if (aff == null)
					aff = ((new Affinity()).toString());
				listModel.addElement(new ListElement(node, aff));
	    	}
	    	
	    	if (listModel.getSize() > 0) // Ensure sorted order
	    		sortList(listModel);
    		// Reattach the refilled model and turn off the busy indicator that was set at the
    		// start.
    		list.setModel(listModel);
    		UIFeedbackMgr.setForegroundBusy(basePane, false, true, false);
	    }
	    aFn.exit();
	}

	/**
	 * Each element becomes a new PropertySet with "-1020" as the name and "-1032" as the affinity,
	 * appended in model order; a null model adds nothing.
	 */
	private void setArray(Sequence al, DefaultListModel listModel)
	{
		Function aFn = unit.entry(entryOf.Public, "setArray(Array,DefaultListModel)");
		
	    if (listModel != null) {
	    	Enumeration en = listModel.elements();
	    	while (en.hasMoreElements()) {
				ListElement element = (ListElement)en.nextElement();
				PropertySet ps = new PropertySet();
				ps.putProperty("-1020", element.nodeName());
				ps.putProperty("-1032", element.nodeAff());
				al.add(ps);
	    	}
	    }
	    aFn.exit();
	}

	/**
	 * The event itself is unused: add follows the available list's selection and remove follows
	 * the assigned list's selection, except in read-only mode.
	 */
	private void setListButtons(ListSelectionEvent e)
	{
		Function aFn = unit.entry(entryOf.Public, "setListButtons()");
		boolean state;
		state = !assignedList.isSelectionEmpty();
		boolean aState = !availMSlist.isSelectionEmpty();
		if (!readOnlyMode) {
			removeButton.setEnabled(state);
			addButton.setEnabled(aState);
		}
		aFn.exit();
	}
	
	/**
	 * Uses the same rule as the end of setData: OK and Apply need a non-empty assigned list;
	 * Cancel is always enabled.
	 */
	private void setOkApplyButtons()
	{
		if (!readOnlyMode) {
			boolean original = assignedNodes.size() > 0;
			if (okButton!= null)
				okButton.setEnabled(original);
			if (applyButton != null)
				applyButton.setEnabled(original);
		}
		if (cancelButton != null) {
			cancelButton.setEnabled(true);
		}
	}
	
	private void moveToAssigned()
	{
		Function aFn = unit.entry(entryOf.Public, "moveToAssigned()");
		// The indices come in ascending order, and the worker thread's removal loop relies on
		// that.
		final int [] selections = availMSlist.getSelectedIndices();
		
		if (selections.length > 0) {
			// Swapping in empty models detaches the real ones, so the worker thread's changes
			// reach no visible list until the event-thread runnable reattaches them.
			availMSlist.setModel(new DefaultListModel<>());
			assignedList.setModel(new DefaultListModel<>());
			addButton.setEnabled(false);
			UIFeedbackMgr.setForegroundBusy(basePane, true, true, false);
			Thread buffThread = new Thread() {
				public void run() {
					for (int i=0; i<selections.length; i++) {
						assignedNodes.addElement(availableNodes.getElementAt(selections[i]));
					}
					// Removing from the highest index down keeps the lower indices valid; for
					// selections {1,3}, index 3 goes first, then 1.
					for (int i=selections.length-1; i>=0; i--) {
						availableNodes.removeElementAt(selections[i]);
					}
					// Only the receiving list is re-sorted; the source list keeps its order minus
					// the moved entries.
					sortList(assignedNodes);
					SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								availMSlist.setModel(availableNodes);
								assignedList.setModel(assignedNodes);
								setOkApplyButtons();
								UIFeedbackMgr.setForegroundBusy(basePane, false, true, false);
							}
						});
				}
			};
			buffThread.start();
		}
		aFn.exit();
	}

	/**
	 * Mirrors moveToAssigned, moving selected entries from the assigned list back to the available
	 * list.
	 */
	private void removeFromAssigned()
	{
		Function aFn = unit.entry(entryOf.Public, "removeFromAssigned()");
		final int [] selections = assignedList.getSelectedIndices();
		
		if (selections.length > 0) {
			assignedList.setModel(new DefaultListModel<>());
			availMSlist.setModel(new DefaultListModel<>());
			removeButton.setEnabled(false);
			UIFeedbackMgr.setForegroundBusy(basePane, true, true, false);
			Thread buffThread = new Thread() {
				public void run() {
					for (int i=0; i<selections.length; i++) {
						availableNodes.addElement(assignedNodes.getElementAt(selections[i]));
					}
					for (int i=selections.length-1; i>=0; i--) {
						assignedNodes.removeElementAt(selections[i]);
					}
					sortList(availableNodes);
					SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								assignedList.setModel(assignedNodes);
								availMSlist.setModel(availableNodes);
								setOkApplyButtons();
								UIFeedbackMgr.setForegroundBusy(basePane, false, true, false);
							}
						});
				}
			};
			buffThread.start();
		}
		aFn.exit();
	}
	
	private void sortList(DefaultListModel data) {
		Function aFn = unit.entry(entryOf.Public, "sortList(DefaultListModel)");

		// Copies the entries out, sorts them by name, then refills the same model so the lists
		// keep their model instance.
		Array al = new Array(data.toArray());
		Sorting.sort(al, new LessString());
    	Enumeration en = al.elements();
    	data.removeAllElements();
    	while (en.hasMoreElements())
    		data.addElement(en.nextElement());
		
		aFn.exit();
	}
	
    public void actionPerformed(ActionEvent ev)
    {
        Function aFn = unit.entry(entryOf.Public, "actionmPerformed(ActionEvent)");

		// Only buttons reach this listener, because afterPanelBuilt registers it on just the add
		// and remove buttons.
		JButton control = (JButton)ev.getSource();
		if (control == addButton) 
			this.moveToAssigned();
		else if (control == removeButton)
			this.removeFromAssigned();
		else {
			aFn.exit();
			return;
		}
		// The clicked button is disabled even when nothing was selected; only a new selection, via
		// setListButtons, enables it again.
		control.setEnabled(false);
        aFn.exit();
    }
    
    /**
     * Called for selection changes in either list, so both buttons are re-evaluated each time.
     */
    public void valueChanged(ListSelectionEvent ev)
    {
        Function aFn = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)");
        setListButtons(ev);
        aFn.exit();
    }

	public void cleanup() 
	{
		Function aFn = unit.entry(entryOf.Public, "cleanup()");
	    super.cleanup();
	    
		// Empties and drops both models and detaches every listener; the handler cannot be used
		// after this call.
		assignedNodes.removeAllElements();
		availableNodes.removeAllElements();
		assignedNodes = null;
		availableNodes = null;
		assignedList.removeListSelectionListener(this);
		availMSlist.removeListSelectionListener(this);
		addButton.removeActionListener(this);
		removeButton.removeActionListener(this);
		if (assignedListScrollPane != null) {
			assignedListScrollPane.removeAll();
			assignedListScrollPane = null;
		}
		if (availMSlistScrollPane != null) {
			availMSlistScrollPane.removeAll();
			availMSlistScrollPane = null;
		}
		bundle = null;
		basePane = null;
		addButton = null;
		removeButton = null;
    	okButton = null;
    	cancelButton = null;
    	applyButton = null;
		thePool = null;

		aFn.exit();
	} // end cleanup()
	
}

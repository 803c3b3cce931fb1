package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterLayoutDispatcher;
import candle.fw.pres.AdapterLayoutEvent;
import candle.fw.pres.AdapterLayoutListener;
import candle.fw.pres.AdapterLayoutNotifier;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.DeviceMap;
import candle.fw.pres.Navigator;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.tivoli.swing.TivoliTitleBarComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Wrapper for the Swing JSplitPane component.  This class also supports the
 * ability to maximize or restore the leaf PresentationAdapters that are
 * contained.
 */
public class SplitterAdapter extends PresentationAdapter implements ActionAdapterListener, AdapterLayoutNotifier {
	/**
	 * Bit 0 is set.
	 */
	private static BitSet NOT_PERSISTED = new BitSet();
	static {
		NOT_PERSISTED.set(0);
	}

	static Unit unit = new Unit("SplitterAdapter", "candle.fw.pres.adapters", "1.52");

	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	final static Float ALIGNX = new Float(0.0f);
	final static Float ALIGNY = new Float(0.0f);
	final static int SPLIT_DIVIDER_SIZE = 2;
	final static int NAV_SPLIT_DIVIDER_SIZE = 10;
	final static Font titleFont = new Font("SansSerif", Font.BOLD, 11);

	final static String PLACE_HOLDER = "PLACE_HOLDER";

	private TivoliSplitPane splitPane;
	private Adapter leftAdapter;
	private Adapter rightAdapter;
	private AdapterLayoutDispatcher adapterLayoutDispatcher;
	private TitleBarPropertyListener titleBarListener;
	private SplitterToolBarAdapter leftToolBarAdapter;
	private SplitterToolBarAdapter rightToolBarAdapter;

	final static String[] IS_VISIBLE_PROPERTY = new String[] { "-3010" };

	public static SplitterAdapter make() {
		Function f = unit.entry(entryOf.Public, "make()");
		return (SplitterAdapter) f.exitFunction(new SplitterAdapter());
	}

	/**
	 * Constructor
	 */
	public SplitterAdapter() {
		Function f = unit.entry(entryOf.Public, "SplitterAdapter()");

		// This marks the splitter as permanent, so splitPanel treats it as permanent when it is
		// the neighbour of a split navigator.
		putProperty("-4062", true);

		titleBarListener = new TitleBarPropertyListener();
		splitPane = new TivoliSplitPane();
		splitPane.setContinuousLayout(false);
		splitPane.addOneTouchActionListener(new OneTouchActionListener());
		dndHelper = new SplitterAdapterDnDHelper(this, true, DnDConstants.ACTION_LINK, true, DnDConstants.ACTION_LINK);

		f.exit();
	}


	private Box leftToolBarPanel = null;
	private Box rightToolBarPanel = null;



	/**
	 * Adds the Adapter to the splitpane at the position given by its layout constraints
	 * @param adapter The adapter to add
	 */
	public void addComponent(Adapter adapter) {
		Function f = unit.entry(entryOf.Public, "addComponent(Adapter)");

		if (f.isTracing(classOf.Detail))
			if (adapter != null)
				f.print("Adding component from " + adapter.getClass().getName() + " " + adapter.adapterID);

		JPanel componentPanel = new JPanel(new BorderLayout());
		Box toolBarPanel = Box.createVerticalBox();

		// The layout constraints decide the side: 0 is left or top, 1 is right or bottom. Any
		// other value, or null (-1), selects no pane in the switch below. In that case the right
		// toolbar fields are still overwritten.
		int layoutConstraints = getAdapterIndex(adapter);
		PresentationAdapter pAdapter = (PresentationAdapter) adapter;

		try {

			// build the toolbar
			ToolBarAdapter toolBar = pAdapter.buildToolBar();

			SplitterToolBarAdapter sToolBar = null;
			if (pAdapter.isSplittable())
				sToolBar = new SplitterToolBarAdapter(getAppContext(), pAdapter);

			// The toolbar adapter field is replaced even when it becomes null, so a previous
			// side's toolbar adapter is dropped here without cleanup.
			if (layoutConstraints == 0)
				leftToolBarAdapter = sToolBar;
			else
				rightToolBarAdapter = sToolBar;

			if (sToolBar != null) {
				JComponent cmp = (JComponent) sToolBar.getLayoutComponent();
				TitleBarComponent titleBar = buildTitleBar(pAdapter);
				titleBar.add(cmp);
				// The title bar's minimum size is pinned to its preferred size so that dragging
				// the divider cannot squeeze the title bar buttons away.
				cmp.setMinimumSize(cmp.getPreferredSize());
				componentPanel.setMinimumSize(cmp.getPreferredSize());
				toolBarPanel.add(titleBar);
			}

			// Add the toolbar panel
			if (toolBar != null) {
				JPanel tb = new JPanel(new BorderLayout());
				tb.add((Component) toolBar.getLayoutComponent());
				toolBarPanel.add(tb);

				if (sToolBar != null)
					sToolBar.setToolBar(pAdapter, toolBar);
			}

			// Add the component
			componentPanel.add((Component) pAdapter.getLayoutComponent(), BorderLayout.CENTER);

			// add the panel to the singlesplitpane
			switch (layoutConstraints) {
				case 0 : // left/top component
					splitPane.setLeftComponent(componentPanel);
					leftAdapter = adapter;
					leftToolBarPanel = toolBarPanel;
					break;
				case 1 : // right/bottom component
					splitPane.setRightComponent(componentPanel);
					rightAdapter = adapter;
					rightToolBarPanel = toolBarPanel;
					break;
			}

			boolean showToolBar = true;
			// Adapters that ignore the toggle always show their toolbar. The others follow the
			// workplace-wide setting, which defaults to shown.
			if (!ignoreToolBarToggle()) {
				showToolBar = ((Boolean) Workplace.getWorkplace().getProperty("-19002", Boolean.TRUE)).booleanValue();
			}
			// Shows or hides the toolbars for both panes, not only the one just added, so both
			// stay in step with the current setting.
			showToolBar(showToolBar);

		} catch (Exception e) {
			if (f.isTracing(classOf.Error)) {
				f.print("EXCEPTION: Possible error in Adapter Layout Constraints. Stack trace follows:");
				f.print(e, true);
				f.print(adapter.toString());
			}
		}
		f.exit();
	}

	final TitleBarComponent buildTitleBar(PresentationAdapter pAdapter) {

		TitleBarComponent titleBar = new TitleBarComponent(pAdapter);
		pAdapter.addPBasedListener(titleBarListener, titleBar);
		return titleBar;

	}

	/**
	 * Determines whether this adapter holds the navigator on the left/top
	 * next to a right/bottom adapter that is not a placeholder.
	 *
	 * @return <code>true</code> if the navigator is present with a real neighbour
	 */

	private boolean containsNavigator() {
		boolean navPresent = false;
		if (leftAdapter != null && ((PresentationAdapter) leftAdapter).isNavigator()) {
			if (!(rightAdapter == null || rightAdapter.getProperty("-1020", "").equals(PLACE_HOLDER))) {
				navPresent = true;
			}
		}

		return navPresent;
	}



	/**
	 * Method used to show/hide the toolbar
	 * @param state the state (true == toolbar shown)
	 */

	protected void showToolBar(boolean state) {

		// Nested splitters pass the request down, so a single call covers the whole subtree.
		if (leftAdapter instanceof SplitterAdapter) {
			((SplitterAdapter) leftAdapter).showToolBar(state);
		} else {
			showToolBar(splitPane.getLeftComponent(), leftToolBarPanel, state);
		}

		if (rightAdapter instanceof SplitterAdapter) {
			((SplitterAdapter) rightAdapter).showToolBar(state);
		} else {
			showToolBar(splitPane.getRightComponent(), rightToolBarPanel, state);
		}
	}

	private void showToolBar(Component cmp, Box toolBarPanel, boolean state) {
		if ((cmp != null) && (toolBarPanel != null) && (cmp != null)) {

			// When shown, the toolbar panel goes in the NORTH slot of the pane's BorderLayout
			// panel. Adding it twice only moves it.
			if (state)
				((JPanel) cmp).add(toolBarPanel, BorderLayout.NORTH);
			else
				((JPanel) cmp).remove(toolBarPanel);

			// The pane is invalidated and revalidated right away so the content area resizes as
			// soon as the toolbar appears or disappears.
			cmp.invalidate();
			cmp.validate();
			cmp.repaint();
		}
	}


	/**
	 * Adds the GUI component to the the splitpane for the specified position
	 * @param component The GUI component
	 * @param layoutConstraints An integer that specifies the constraints on the component
	 */
	public void addComponent(Component component, int layoutConstraints) {
		Function f = unit.entry(entryOf.Public, "addComponent(Component,int)");

		if (f.isTracing(classOf.Detail)) {
			if (component == null)
				f.print("Input component is null for position " + layoutConstraints);
			else
				f.print("Adding component " + component.getClass().getName() + " for position " + layoutConstraints);
		}

		switch (layoutConstraints) {
			case 0 : // left/top component
				splitPane.setLeftComponent(component);
				break;
			case 1 : // right/bottom component
				splitPane.setRightComponent(component);
				break;
		}

		f.exit();
	}

	/**
	 * Adds the GUI component to the the splitpane for the specified position
	 * @param component The GUI component
	 * @param adapter The Adapter which built the component
	 * @param layoutConstraints An integer that specifies the constraints on the component
	 */
	public void addComponent(Component component, Adapter adapter, int layoutConstraints) {
		Function f = unit.entry(entryOf.Public, "addComponent(Component,Adapter,int)");

		if (f.isTracing(classOf.Detail))
			if (component != null && adapter != null)
				f.print("Adding " + component.getClass().getName() + " from " + adapter.getClass().getName() + " " + adapter.adapterID);

		switch (layoutConstraints) {
			case 0 : // left/top component
				splitPane.setLeftComponent(component);
				leftAdapter = adapter;
				break;
			case 1 : // right/bottom component
				splitPane.setRightComponent(component);
				rightAdapter = adapter;
				break;
		}

		f.exit();
	}

	/**
	 * Method used to remove an adapter
	 */
	public void removeComponent(Adapter adapter) {
		Function f = unit.entry(entryOf.Public, "removeComponent(Adapter)");
		int childIndex = getAdapterIndex(adapter);
		removeComponent(childIndex);

		f.exit();
	}


	public void removeComponent(int childIndex) {
		Function f = unit.entry(entryOf.Public, "removeComponent(int)");

		// Create A label to occupy the size of the removed component
		JLabel label = new JLabel(msgBundle.getString("REBUILDING_VIEW_MESSAGE_TEXT"));

		JPanel filler = new JPanel();
		filler.setLayout(new BoxLayout(filler, BoxLayout.X_AXIS));
		filler.add(Box.createVerticalGlue());
		filler.add(Box.createHorizontalGlue());
		filler.add(label);
		filler.add(Box.createVerticalGlue());
		filler.add(Box.createHorizontalGlue());

		switch (childIndex) {
			case 0 : // left/top component
				if (splitPane != null) {
					Component currentComp = splitPane.getLeftComponent();
					if (currentComp != null) {
						Dimension currentSize = currentComp.getSize();
						filler.setMinimumSize(currentSize);
						filler.setPreferredSize(currentSize);
						splitPane.remove(currentComp);
						// The old panel's children are removed so that the pane contents are
						// detached from it.
						if (currentComp instanceof Container)
							((Container) currentComp).removeAll();
						splitPane.setLeftComponent(filler);
						// The title bar listener is unhooked so the removed adapter no longer
						// updates this splitter's title bar.
						if (leftAdapter != null)
							leftAdapter.removePBasedListener(titleBarListener);
						leftAdapter = null;
						if (leftToolBarAdapter != null) {
							leftToolBarAdapter.cleanup();
							leftToolBarAdapter = null;
						}
					}
				}
				break;
			case 1 : // right/bottom component
				if (splitPane != null) {
					Component currentComp = splitPane.getRightComponent();
					if (currentComp != null) {
						Dimension currentSize = currentComp.getSize();
						filler.setMinimumSize(currentSize);
						filler.setPreferredSize(currentSize);
						splitPane.remove(currentComp);
						if (currentComp instanceof Container)
							((Container) currentComp).removeAll();
						splitPane.setRightComponent(filler);
						if (rightAdapter != null)
							rightAdapter.removePBasedListener(titleBarListener);
						rightAdapter = null;
						if (rightToolBarAdapter != null) {
							rightToolBarAdapter.cleanup();
							rightToolBarAdapter = null;
						}
					}
				}
				break;
		}

		f.exit();
	}

	/**
	 * Adds an adapter.
	 * The adapter should already have constraint information.
	 * This method is called during model loading.
	 *
	 * @param adapter The adapter to be added.
	 * @param index       Where the adapter is to be displayed in the current layout
	 */

	public void addAdapter(Adapter adapter, int index) {
		Function f = unit.entry(entryOf.Public, "addAdapter(Adapter,int)");

		if (f.isTracing(classOf.Detail)) {
			f.print("index: " + new Integer(index));
		}

		// The boxed index is passed as the layout constraints, and addComponent later reads them
		// back through getAdapterIndex.
		addAdapter(adapter, new Integer(index));

		f.exit();
	}


	public void layout(boolean doRender) {

		Function f = unit.entry(entryOf.Public, "layout(boolean)");

		// Each pass resets one-touch expansion and the stored divider size, then turns them back
		// on only while the navigator has a real neighbour. Divider size 0 is kept as the
		// placeholder signal set by closeLastPane.
		splitPane.setOneTouchExpandable(false);
		setDividerSize(getDividerSize());

		if (containsNavigator()) {
			splitPane.setOneTouchExpandable(true);
			splitPane.setOneTouchDirection("left");
			setDividerSize(NAV_SPLIT_DIVIDER_SIZE);
		}

		// Integer.MAX_VALUE is clamped by JSplitPane to the largest valid location, which pushes
		// the divider to the bottom or right.
		if (getDividerSize() == 0) {
			// set to bottom/right
			splitPane.setDividerLocation(Integer.MAX_VALUE);
		} else {
			int location = splitPane.getDividerLocation();
			// A negative location means the pane has not placed its divider yet, so the stored
			// state value, converted to device coordinates, is used instead.
			if (location < 0)
				location = getDividerLocation();
			setDividerLocation(location);
		}

		// forces layout
		if (doRender)
			layoutChildren();

		f.exit();
	}

	/**
	 * Set the orientation of the adapter.
	 * 0 = panes side by side
	 * 1 = panes stacked
	 */
	public void setOrientation(int orientationValue) {

		Function f = unit.entry(entryOf.Public, "setOrientation(int)");

		setSplitPaneOrientation(orientationValue);

		getState().putProperty("-4002", orientationValue);

		f.exit();
	}

	/**
	 * Set the orientation of the adapter.
	 * Note: this method should only be used when
	 * syncing the Adapter with the Component, not
	 * when changing the Adapter.
	 */
	private void setSplitPaneOrientation(int orientationValue) {
		Function f = unit.entry(entryOf.Public, "setSplitPaneOrientation(int)");

		switch (orientationValue) {
			case 0 : // panes side by side
				splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				break;
			case 1 : // panes stacked
				splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
				break;
		}

		f.exit();
	}

	public int getOrientation() {
		Function f = unit.entry(entryOf.Public, "getOrientation()");

		// Throws if the orientation was never stored. setOrientation or loaded state must have set
		// it first.
		Integer orientationValue = (Integer) getState().getProperty("-4002");

		return f.exitFunction(orientationValue.intValue());
	}

	/**
	 * Get the divider size from the state mgr.
	 */
	public int getDividerSize() {
		Function f = unit.entry(entryOf.Public, "getDividerSize()");
		int dvSize = SPLIT_DIVIDER_SIZE;
		// The first read writes the default of 2 into state, so later reads and persistence both
		// see a value.
		Number i = (Number) getState().getProperty("-4102");
		if (i == null) {
			// Default size is non-zero
			getState().putProperty("-4102", SPLIT_DIVIDER_SIZE);
		} else {
			dvSize = i.intValue();
		}
		return f.exitFunction(dvSize);
	}

	/**
	 * Set the divider size in the state manager and in the component.
	 * Negative sizes are treated as zero.
	 */
	public void setDividerSize(int dVSize) {
		Function f = unit.entry(entryOf.Public, "setDividerSize(int)");

		if (dVSize < 0)
			dVSize = 0;

		// set in the state manager
		getState().putProperty("-4102", dVSize);
		// set in the component
		splitPane.setDividerSize(dVSize);

		f.exit();
	}

	public void setDividerLocation(int location) {
		Function f = unit.entry(entryOf.Public, "setDividerLocation(int)");

		splitPane.setDividerLocation(location);
		setDividerLocationState(location);

		f.exit();
	}

	/**
	 * Set the divider location in the state manager.
	 */
	private void setDividerLocationState(int location) {
		Function f = unit.entry(entryOf.Public, "setDividerLocationState(int)");

		// the Splitter objects must tell the state manager about their 'world' location
		int dvLocation = dividerLocationToWorld(location);
		// set in the state manager
		getState().putProperty("-4101", dvLocation);

		f.exit();
	}

	/**
	 * Get the divider location from the state manager.
	 * @return integer device coordinate of the divider
	 */
	public int getDividerLocation() {
		Function f = unit.entry(entryOf.Public, "getDividerLocation()");

		// -- assume the state will have some sort of default..
		int dvLocation = 0;
		// A missing state value becomes world location 0, which converts to device 0.
		Integer i = (Integer) getState().getProperty("-4101");
		if (i != null)
			dvLocation = i.intValue();

		// the state holds a 'world' location; convert it to device coordinates
		return f.exitFunction(dividerLocationToDevice(dvLocation));
	}

	/**
	 * Converts the state's 'world' divider location to a device coord
	 * @param location integer world coord of the divider
	 * @return int integer device coord of the divider
	 */
	private int dividerLocationToDevice(int location) {
		Function f = unit.entry(entryOf.Private, "dividerLocationToDevice(int)");

		int dvLocation = 0;
		// side by side panes convert for x, stacked panes for y
		switch (getOrientation()) {
			case 0 :
				dvLocation = DeviceMap.scale(location, DeviceMap.scaleToDev_x);
				break;
			case 1 :
				dvLocation = DeviceMap.scale(location, DeviceMap.scaleToDev_y);
				break;
		}

		return f.exitFunction(dvLocation);
	}

	/**
	 * Converts the device divider location to a 'world' location
	 * @return int world coord of the divider
	 */
	private int dividerLocationToWorld(int location) {
		Function f = unit.entry(entryOf.Private, "dividerLocationToWorld(int)");

		int dvLocation = 0;
		// side by side panes convert for x, stacked panes for y
		switch (getOrientation()) {
			case 0 :
				dvLocation = DeviceMap.scale(location, DeviceMap.scaleToWorld_x);
				break;
			case 1 :
				dvLocation = DeviceMap.scale(location, DeviceMap.scaleToWorld_y);
				break;
		}
		// compensate for the rounding of the round trip conversion
		dvLocation += location - dividerLocationToDevice(dvLocation);

		return f.exitFunction(dvLocation);
	}

	/**
	 * This is factored out so that it can be called when loading.
	 * At the time it is run, the SplitterPanel doesn't have any
	 * child panels inside yet.
	 */
	public void updateComponentFromState() {
		Function f = unit.entry(entryOf.Public, "updateComponentFromState()");

		MutablePBased state = getState();
		// set Split Orientation
		if (state != null) {
			// Unboxing throws when the state holds no orientation. Only 0 and 1 change the pane;
			// any other value leaves it as it is.
			setSplitPaneOrientation(((Integer) state.getProperty("-4002")).intValue());
		}
		f.exit();
	}

	/**
	 * Stores the component's divider location in the state manager.
	 */
	public void updateStateFromComponent() {
		Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");

		setDividerLocationState(splitPane.getDividerLocation());

		f.exit();
	}

	/**
	 * Retrieves an object representing the appropriate component.
	 * @return The JSplitPane component.
	 */
	public Object getComponent() {
		return splitPane;
	}

	/**
	 * Returns the GUI Panel as an Object. This panel shall be the entire
	 * area of the screen available to clients (where they can show GUI
	 * components).
	 * @return The JSplitPane component.
	 */
	public Object getLayoutComponent() {
		return splitPane;
	}

	/**
	 * Overridden because each sub-adapter may be splittable
	 * We defer on individual adapter's splittability
	 */
	public boolean isSplittable() {
		return false;
	}

	/**
	 * Overridden because each sub-adapter may have a popup
	 * We defer on individual adapter's menuEnabled
	 */
	public boolean isPopupEnabled() {
		return false;
	}


	/**
	 * Method used to update the adapter level toolbar options
	 * of the component.
	 */
	public void updateToolBarOptions() {
		Function f = unit.entry(entryOf.Public, "updateToolBarOptions()");

		if (rightToolBarAdapter != null)
			updateToolBarOptions(rightToolBarAdapter);

		if (leftToolBarAdapter != null)
			updateToolBarOptions(leftToolBarAdapter);

		f.exit();
	}

	/**
	 * Method used to update the adapter level toolbar options
	 * of the component.
	 *
	 * @param toolBarAdapter adapter containing the options
	 */
	private void updateToolBarOptions(ToolBarAdapter toolBarAdapter) {
		Function f = unit.entry(entryOf.Public, "updateToolBarOptions (ToolBarAdapter adapter)");

		boolean authorModeEnabled = CNPGlobalAppContext.isAuthorModeEnabled();

		Enumeration toolsEnum = toolBarAdapter.getActions();
		boolean inHistoricalMode = SystemStateMgr.inHistoricalNavigationMode();

		if (toolsEnum != null) {
			while (toolsEnum.hasMoreElements()) {
				ActionAdapter toolBarButton = (ActionAdapter) toolsEnum.nextElement();
				int code = toolBarButton.getAction();

				// edit properties, split and remove buttons are only shown in author mode
				if ((code == 200) || (code == 1005) || (code == 1000) || (code == 1010)) {
					toolBarButton.setVisible(authorModeEnabled);

					// split and remove are disabled in historical navigation mode
					if ((code == 1005) || (code == 1000) || (code == 1010))
						toolBarButton.setEnabled(!inHistoricalMode);
				}
			}
		}

		f.exit();

	}

	/**
	 * Method used to route ActionEvents to the correct action handler
	 */
	public void actionPerformed(ActionAdapterEvent ae) {
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");

		int panelIndex = -1;
		ActionEvent actionEvent = ae.getActionEvent();
		// The acting pane is found from the event source. Anything that is not the left component
		// or inside it is treated as the right pane.
		Component cmp = getComponent(0);
		Component parent = (Component) actionEvent.getSource();

		Workspace workspace = getWorkspace();

		if (cmp == parent) {
			panelIndex = 0;
			if (f.isTracing(classOf.Detail))
				f.print("SplitterAdapter " + adapterID + " Action performed on Left or Top Panel");
		} else if (cmp instanceof Container && ((Container) cmp).isAncestorOf(parent)) {
			panelIndex = 0;
			if (f.isTracing(classOf.Detail))
				f.print("SplitterAdapter " + adapterID + " Action performed on SplitPanel Container");
		} else {
			panelIndex = 1;
			cmp = getComponent(1);
			if (f.isTracing(classOf.Detail))
				f.print("SplitterAdapter " + adapterID + " Action performed on Right or Bottom Panel");
		}

		switch (ae.getAction()) {
			case 200 : // edit properties
				if (f.isTracing(classOf.Detail))
					f.print("SplitterAdapter " + adapterID + " EDIT PROPERTIES action performed");

				Adapter selectedAdapter = getAdapter(panelIndex);
				if (selectedAdapter == null) {
					if (f.isTracing(classOf.Error))
						f.print("Error: SplitterAdapter " + adapterID + " no Adapter found at index " + panelIndex);
				} else {
					Workspace childWorkspace = selectedAdapter.getWorkspace();

					if (childWorkspace != null && selectedAdapter instanceof PresentationAdapter) {
						ae.setObjSource(selectedAdapter);
						childWorkspace.actionPerformed(ae);
					}
				}
				break;

			case 1010 : // view remove
				if (f.isTracing(classOf.Detail))
					f.print("SplitterAdapter " + adapterID + " VIEW_REMOVE action performed");

				handleViewRemoval(panelIndex);

				break;

			case 1035 : // view maximize
				if (f.isTracing(classOf.Detail))
					f.print("SplitterAdapter " + adapterID + " VIEW_MAXIMIZE action performed");

				Adapter maxAdapter = getAdapter(panelIndex);
				if (maxAdapter == null) {
					if (f.isTracing(classOf.Error))
						f.print("Error: SplitterAdapter " + adapterID + " no Adapter found at index " + panelIndex);
				} else {
					Workspace childWorkspace = maxAdapter.getWorkspace();

					if (childWorkspace != null && maxAdapter instanceof PresentationAdapter) {
						childWorkspace.maximizeAdapter((PresentationAdapter) maxAdapter);
						// On maximize, the adapter is told before focus is reset. On restore,
						// focus is reset first.
						notifyPresentationAdapter(maxAdapter, 1035);
						resetFocusInWindow();
					}
				}
				break;

			case 1040 : // view restore
				if (f.isTracing(classOf.Detail))
					f.print("SplitterAdapter " + adapterID + " VIEW_RESTORE action performed");

				Adapter restoreAdapter = getAdapter(panelIndex);
				if (restoreAdapter == null) {
					if (f.isTracing(classOf.Error))
						f.print("Error: SplitterAdapter " + adapterID + " no Adapter found at index " + panelIndex);
				} else {
					Workspace childWorkspace = restoreAdapter.getWorkspace();

					if (childWorkspace != null && restoreAdapter instanceof PresentationAdapter) {
						childWorkspace.restoreAdapter((PresentationAdapter) restoreAdapter, true);
						resetFocusInWindow();
						notifyPresentationAdapter(restoreAdapter, 1040);
					}
				}
				break;

			case 1005 : // split view horizontal
				if (f.isTracing(classOf.Detail))

					f.print("SplitterAdapter " + adapterID + " SPLIT_VIEW_HORIZONTAL action performed");
				if (workspace != null)
					workspace.setWorkspaceChanged(true);
				// The busy cursor is cleared after splitPanel returns. splitPanel catches its own
				// exceptions and only traces them.
				UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true, false, false);
				Adapter splitAdapter = splitPanel(ae.getAction(), cmp, panelIndex);
				UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, false, false);
				notifyPresentationAdapter(splitAdapter, 1005);
				resetFocusInWindow();
				break;
			case 1000 : // split view vertical
				if (f.isTracing(classOf.Detail))
					f.print("SplitterAdapter " + adapterID + " SPLIT_VIEW_VERTICAL action performed");
				if (workspace != null)
					workspace.setWorkspaceChanged(true);
				UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true, false, false);
				splitAdapter = splitPanel(ae.getAction(), cmp, panelIndex);
				UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, false, false);
				notifyPresentationAdapter(splitAdapter, 1000);
				resetFocusInWindow();
				break;
			case 1055 : // toggle toolbar
				if (f.isTracing(classOf.Detail))
					f.print("SplitterAdapter " + adapterID + " TOGGLE TOOLBAR action performed");

				PresentationAdapter toggleAdapter = (PresentationAdapter) getAdapter(panelIndex);
				if (toggleAdapter == null) {
					if (f.isTracing(classOf.Error))
						f.print("Error: SplitterAdapter " + adapterID + " no Adapter found at index " + panelIndex);
				} else {
					// Throws when the pane has no splitter toolbar, which happens when the adapter
					// is not splittable. The toggle button belongs to that toolbar, so the action
					// normally comes only from there.
					SplitterToolBarAdapter tbAdapter = (panelIndex == 0 ? leftToolBarAdapter : rightToolBarAdapter);
					tbAdapter.toggleAdapterToolbarState(toggleAdapter);
				}
				break;
			default :
				if (f.isTracing(classOf.Detail))
					f.print("SplitterAdapter " + adapterID + " unhandled action performed");
				break;
		}

		f.exit();
	}

	private final void resetFocusInWindow()
	{
		KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

		if (keyboardFocusManager != null)
		{
			// Causes the current component with FocusWindow to lose focus!
			keyboardFocusManager.downFocusCycle(keyboardFocusManager.getFocusedWindow());
		}
	}

	private final void notifyPresentationAdapter(Adapter adapter, int action)
	{
		if (adapter instanceof PresentationAdapter)
		{
			((PresentationAdapter)adapter).splitterChangeNotification(action);
		}
	}

	public void handleViewRemoval(int panelIndex) {
		Function f = unit.entry(entryOf.Public, "handleViewRemoval(int)");

		// The navigator closes without confirmation. Any other view asks first, and the warning
		// text is stronger for an administrator removing an original view.
		if (! ((PresentationAdapter)getAdapter(panelIndex)).isNavigator()) {
			// Non-navigator views need confirmation; admins removing an original view get a warning
			boolean authorMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE") && isAdapterOriginal(panelIndex);
			String viewRemoveWarning = (authorMode) ? msgBundle.getString("VIEW_REMOVE_WARNING_TEXT") : msgBundle.getString("VIEW_REMOVE_TEXT");

			if (PresentationAdapter.OkToChangeOriginalAdapter(getAdapter(panelIndex),
					bundle.getString("KFWx1000"),
					viewRemoveWarning,
					authorMode,
					authorMode,
					true))
			{
				if (workspace != null)
					workspace.setWorkspaceChanged(true);
				closePanel(panelIndex);
			}
		}
		else {
			closePanel(panelIndex);
		}

		f.exit();

	}

	public Component getComponent(int panelIndex) {
		Function f = unit.entry(entryOf.Public, "getComponent(int)");

		Component component = null;
		switch (panelIndex) {
			case 0 : // left/top component
				component = splitPane.getLeftComponent();
				break;
			case 1 : // right/bottom component
				component = splitPane.getRightComponent();
				break;
		}

		return (Component) f.exitFunction(component);
	}

	private Adapter splitPanel(int resAction, Component cmp, int panelIndex) {
		Function f = unit.entry(entryOf.Private, "splitPanel(int,Component,int)");

		Dimension prevSize = cmp.getSize();

		Adapter renderAdapter = null;
		Adapter adapterDef = getAdapter(panelIndex);

		Adapter nAdapter;
		if (adapterDef == leftAdapter)
			nAdapter = rightAdapter;
		else
			nAdapter = leftAdapter;

		// Throws if the other side is empty, so a split needs both panes filled. A placeholder
		// PanelAdapter counts as filled.
		boolean isPermanentSplitter = ((Boolean) nAdapter.getProperty("-4062", Boolean.FALSE)).booleanValue();
		boolean replaceSplitter = false;

		/*
		 * When the navigator is split and its neighbour is neither splittable
		 * nor a permanent splitter, the neighbour is replaced in this splitter
		 * instead of nesting a new one.
		 */
		if (((PresentationAdapter) adapterDef).isNavigator() && !((PresentationAdapter) nAdapter).isSplittable() && !isPermanentSplitter) {
			replaceSplitter = true;
		}

		try {

			if (replaceSplitter) {
				if (adapterLayoutDispatcher != null) {
					adapterLayoutDispatcher.adapterRemoved(new AdapterLayoutEvent(this, nAdapter));
				}
				removeAdapter(nAdapter);
			} else {
				removeAdapter(adapterDef);
			}

			if (((PresentationAdapter) adapterDef).isNavigator()) {
				ContextGroup cGroup = adapterDef.getWorkspace().getContextGroup();
				renderAdapter = createDummyAdapter(cGroup, true);
				// Set the workspace to get the title bar color
				renderAdapter.setWorkspace(adapterDef.getWorkspace());
				setDividerSize(SPLIT_DIVIDER_SIZE);

			} else {
				renderAdapter = (Adapter) adapterDef.cloneDeep();
				renderAdapter.removeProperty("-919");

				Context context = renderAdapter.getContext();
					if (context != null) {
						renderAdapter.putProperty("-1022", context.generateNewAdapterName(adapterDef));
						renderAdapter.putProperty("-1020", context.generateNewAdapterID(adapterDef));
						context.addAdapter(renderAdapter);
					}
					renderAdapter.setWorkspace(adapterDef.getWorkspace());
					renderAdapter.updateComponentFromModel();

			}
		} catch (Exception ex) {
			if (f.isTracing(classOf.Error)) {
				f.print("EXCEPTION: " + ex.toString());
				f.print("EXCEPTION: adapterDef: " + adapterDef.toString());
			}
		}

		if (renderAdapter != null) {
			SplitterAdapter newSplitterAdapter = null;

			if (replaceSplitter) {
				newSplitterAdapter = this;
			} else {
				newSplitterAdapter = SplitterAdapter.make();
			}
			newSplitterAdapter.setWorkspace(getWorkspace());

			JSplitPane jSplitPane = (JSplitPane) newSplitterAdapter.getLayoutComponent();

			// Orientation must be set before the adapters are added, because the divider location
			// is converted using the orientation stored in state. The new placeholder or clone
			// always goes to index 1 and the original to index 0. The divider starts at half of
			// the old pane size: a pane 800 pixels wide gets its divider at 400.
			switch (resAction) {
				case 1000 : // split view vertical: panes side by side
					// Set the orientation (this has to be done before adding the component to the SplitterAdapter)
					newSplitterAdapter.setOrientation(0);

					newSplitterAdapter.addAdapter(renderAdapter, 1);
					newSplitterAdapter.addAdapter(adapterDef, 0);
					// When this splitter was reused, it already sits in the tree, so re-adding it
					// to itself is skipped. The added and reparented events for it are skipped
					// too.
					if (!replaceSplitter) {
						addAdapter(newSplitterAdapter, panelIndex);
					}
					layout(true);
					newSplitterAdapter.layout(true);
					newSplitterAdapter.setDividerLocation(prevSize.width / 2);

					break;

				case 1005 : // split view horizontal: panes stacked

					// Set the orientation (this has to be done before adding the component to the SplitterAdapter)
					newSplitterAdapter.setOrientation(1);

					newSplitterAdapter.addAdapter(renderAdapter, 1);
					newSplitterAdapter.addAdapter(adapterDef, 0);
					if (!replaceSplitter) {
						addAdapter(newSplitterAdapter, panelIndex);
					}
					layout(true);
					newSplitterAdapter.layout(true);
					newSplitterAdapter.setDividerLocation(prevSize.height / 2);
					break;
			}
			// Listeners hear about the new splitter before its children, so every parent is known
			// before a child event arrives.
			if (adapterLayoutDispatcher != null) {
				// SplitterAdapter has now been inserted BELOW this (or
				// if this is a FrameAdapter, inserted as the ContentPane)
				if (!replaceSplitter) {
					adapterLayoutDispatcher.adapterAdded(new AdapterLayoutEvent(this, newSplitterAdapter, this));
				}

				// dispatch adapterAdded event for the renderAdapter
				adapterLayoutDispatcher.adapterAdded(new AdapterLayoutEvent(this, renderAdapter, newSplitterAdapter));
				// dispatch adapter added events for adapters contained by renderAdapter, if any
				Enumeration subAdapterEnum = ((PresentationAdapter) renderAdapter).getAdapters();
				if (subAdapterEnum != null)
					while (subAdapterEnum.hasMoreElements())
						adapterLayoutDispatcher.adapterAdded(new AdapterLayoutEvent(this, (Adapter) subAdapterEnum.nextElement(), renderAdapter));
				// dispatch adapterReparented event for the adapter whose parent has changed:
				// adapterDef will be reparented to newSplitterAdapter
				if (!replaceSplitter) {
					adapterLayoutDispatcher.adapterReparented(new AdapterLayoutEvent(this, adapterDef, newSplitterAdapter, this));
				}
			}
		}

		return (Adapter) f.exitFunction(renderAdapter);
	}

/**
 *@return boolean - true if only one non-panel presentation adapter remains in
 *                  the contextGroup/workspace
 */
private boolean isLastPanel()
{
	// The trace entry name here does not match this method.
	Function f = unit.entry(entryOf.Private, "closePanel(int)");

	boolean isLastPane = false;

	if (workspace == null)
		workspace = getWorkspace();

	Enumeration adapterEnum = workspace.getContextGroup().findAllAdapters();
	int adapters = 0;
	if (adapterEnum != null)
	{
		while (adapterEnum.hasMoreElements())
		{
			Object ad_obj = adapterEnum.nextElement();
			// Placeholder PanelAdapters are not counted, so a workspace holding one real view plus
			// placeholders still counts as being on its last panel.
			if (ad_obj != null && ad_obj instanceof PresentationAdapter && !(((PresentationAdapter)ad_obj) instanceof PanelAdapter))
				adapters++;
		}
	}

	// Exactly one real view counts as last. Zero or several do not.
	if (adapters == 1) isLastPane = true;

	return f.exitFunction(isLastPane);
}


	/**
	 * Answers whether the adapter being closed is the one and only original.
	 * @param adapterIndex index number of the adapter to test
	 * @return boolean true if the adapter is original
	 */
	private boolean isAdapterOriginal(int adapterIndex)
	{
		Function f = unit.entry(entryOf.Public, "isAdapterOriginal(int)");

		PresentationAdapter pAdapter = null;
		if (adapterIndex == 0)
			pAdapter = (PresentationAdapter)getAdapter(0);
		else {
			pAdapter = (PresentationAdapter)getAdapter(1);
		}
		return f.exitFunction(PresentationAdapter.IsAdapterOriginal(pAdapter));
	}

	private boolean isAdapterOriginal(Adapter pAdapter)
	{
		Function f = unit.entry(entryOf.Public, "isAdapterOriginal(Adapter)");

		// Throws if the property holds something other than a Boolean. A missing property counts
		// as not original.
		return f.exitFunction(((Boolean)pAdapter.getProperty("-919", Boolean.FALSE)).booleanValue());
	}

	private void closePanel(int panelIndex) {

		Function f = unit.entry(entryOf.Private, "closePanel(int)");

		PresentationAdapter closeAdapter = null;
		PresentationAdapter remainAdapter = null;

		if (panelIndex == 0) {
			closeAdapter = (PresentationAdapter) getAdapter(0);
			remainAdapter = (PresentationAdapter) getAdapter(1);
		} else {
			closeAdapter = (PresentationAdapter) getAdapter(1);
			remainAdapter = (PresentationAdapter) getAdapter(0);
		}

		PresentationAdapter parent = (PresentationAdapter) getParent();

		// The close steps run only when closeAdapter() returns false.
		if (!closeAdapter.closeAdapter()) {
			boolean isLastPanel = false;
			if (workspace == null)
				workspace = getWorkspace();
			if (workspace != null) {
				Navigator nav = workspace.getNavigator();
				if (nav != null) {
					Adapter navLayoutAdapter = workspace.getNavigator().getLayoutAdapter();
					if (navLayoutAdapter.containsProperty("-10111")) {
						isLastPanel = isLastPanel();
					}
				}
			}

			// When the last view is closed, a placeholder is left in its place
			// instead of collapsing this splitter.
			if (( remainAdapter.isNavigator() && parent instanceof FrameAdapter ) || isLastPanel)
			{
				closeLastPane(closeAdapter, panelIndex);
			} else {
				closePane(closeAdapter, remainAdapter);

				remainAdapter.setParent(parent);

			}
		}

		f.exit();
	}

	private void closePane(PresentationAdapter closeAdapter, PresentationAdapter remainAdapter) {
		Function f = unit.entry(entryOf.Public, "closePane(PresentationAdapter,PresentationAdapter)");

		PresentationAdapter closePAdapter = closeAdapter;
		PresentationAdapter remainPAdapter = remainAdapter;
		// The surviving adapter inherits this splitter's slot in the parent. This must happen
		// before the parent re-adds it, because the slot is read from the layout constraints.
		remainPAdapter.setLayoutConstraints(this.getLayoutConstraints());
		PresentationAdapter parent = (PresentationAdapter) this.getParent();

		if (parent != null) {
			parent.removeAdapter(this);
			parent.addAdapter(remainPAdapter);
			parent.render();
			parent.layout(false);
		}

		if (adapterLayoutDispatcher != null) {
			// dispatch adapterRemoved event for the closeAdapter
			AdapterLayoutEvent adapterLayoutEvent = new AdapterLayoutEvent(this, closePAdapter);
			adapterLayoutDispatcher.adapterRemoved(adapterLayoutEvent);
			// dispatch adapterReparented event for the adapter whose parent has changed:
			// remainAdapter will be reparented from this to parent
			if (parent instanceof FrameAdapter)
				adapterLayoutEvent = new AdapterLayoutEvent(this, remainPAdapter, null, this);
			else
				adapterLayoutEvent = new AdapterLayoutEvent(this, remainPAdapter, parent, this);
			adapterLayoutDispatcher.adapterReparented(adapterLayoutEvent);
			// dispatch adapterRemoved event for this
			adapterLayoutEvent = new AdapterLayoutEvent(this, this);
			adapterLayoutDispatcher.adapterRemoved(adapterLayoutEvent);
		}

		//close the adapter
		closePAdapter.end();

		// remove adapter from context
		Context context = closePAdapter.getContext();
		if (context != null) context.removeAdapter(closePAdapter);

		// cleanup listeners
		if (leftToolBarAdapter != null)
		  leftToolBarAdapter.cleanup();
		if (rightToolBarAdapter != null)
		  rightToolBarAdapter.cleanup();
		leftToolBarPanel = null;
		rightToolBarPanel = null;

		// Reset the Adapter References
		if (leftAdapter != null)
			removeAdapter(leftAdapter);
		if (rightAdapter != null)
			removeAdapter(rightAdapter);
		leftAdapter = null;
		rightAdapter = null;

		// cleanup
		end();

		f.exit();

	}

	private void closeLastPane(PresentationAdapter closeAdapter, int panelIndex) {

		Function f = unit.entry(entryOf.Public, "closeLastPane(PresentationAdapter,int)");

		PresentationAdapter closePAdapter = closeAdapter;
		Context context = closePAdapter.getContext();
		ContextGroup cGroup = context.getContextGroup();
		// The placeholder is not splittable. It is tagged with the PLACE_HOLDER id, which
		// containsNavigator checks so that the navigator's one-touch divider is not offered beside
		// an empty view.
		PresentationAdapter tempAdapter = createDummyAdapter(cGroup, false);
		tempAdapter.setLayoutConstraints(closePAdapter.getLayoutConstraints());
		tempAdapter.putProperty("-1020", PLACE_HOLDER);

		if (adapterLayoutDispatcher != null) {
			AdapterLayoutEvent adapterLayoutEvent = new AdapterLayoutEvent(this, closePAdapter);
			adapterLayoutDispatcher.adapterRemoved(adapterLayoutEvent);
		}
		removeAdapter(closePAdapter);

		//close the adapter
		closePAdapter.end();

		// remove adapter from context
		if (context != null) context.removeAdapter(closePAdapter);

		// release the closed side, then add the dummy adapter in its place
		if (panelIndex == 0) {
			if (leftToolBarAdapter != null) {
			  leftToolBarAdapter.cleanup();
			  leftToolBarAdapter = null;
			}
			leftAdapter = null;
		} else {
			if (rightToolBarAdapter != null) {
			  rightToolBarAdapter.cleanup();
			  rightToolBarAdapter = null;
			}
			rightAdapter = null;
		}
		addAdapter(tempAdapter, panelIndex);
		if (adapterLayoutDispatcher != null) {
			AdapterLayoutEvent adapterLayoutEvent = new AdapterLayoutEvent(this, tempAdapter, this, null);
			adapterLayoutDispatcher.adapterReparented(adapterLayoutEvent);
		}
		// A divider size of 0 makes layout pin the divider to the far right or bottom. With the
		// placeholder beside it, the remaining pane then fills the space.
		setDividerSize(0);


		PresentationAdapter parent = (PresentationAdapter) this.getParent();
		// Throws if this splitter has no parent. This path is reached with a FrameAdapter parent
		// or in the last-panel case.
		parent.layout(true);
		parent.render();

		f.exit();
	}


	/**
	 * Answers a new PanelAdapter to serve as a placeholder when the original adapter displayed in
	 * the window is closed.
	 * @param cGroup ContextGroup to be placed in the adapter
	 * @param isSplittable boolean flag
	 * @return PresentationAdapter the new dummy adapter
	 */

	public PresentationAdapter createDummyAdapter(ContextGroup cGroup, boolean isSplittable) {
		Function f = unit.entry(entryOf.Public, "createDummyAdapter(ContextGroup)");
		PresentationAdapter tempAdapter;

		tempAdapter = new PanelAdapter();
		if (appContext == null) {
			if (f.isTracing(classOf.Detail))
				f.print("SplitterAdapter " + adapterID + " not bound to CNP Window");
		} else {
			appContext.bindObject(tempAdapter);
		}
		tempAdapter.setSplittable(isSplittable);
		// give the placeholder its own context in the group
		Context context = new Context(cGroup, tempAdapter);
		PBasedRequest request = new PBasedRequest();
		context.setModelRequest(request, true);
		tempAdapter.setContext(context);
		tempAdapter.registerComponentListeners();
		tempAdapter.putProperty("-1022", bundle.getString("EMPTY_VIEW"));
		// The image name "FILTER_UNKNOWN" is given in -3000, so the title bar shows that image for
		// the placeholder.
		tempAdapter.putProperty("-3000", "FILTER_UNKNOWN");

		return (PresentationAdapter) f.exitFunction(tempAdapter);
	}


	/**
	 * Used in the split/close routines to determine indexes of the two adapters in the
	 * layout
	 */
	private int getAdapterIndex(Adapter adapter) {
		Function f = unit.entry(entryOf.Public, "getAdapterIndex(Adapter)");

		int adapterIndex = -1;
		// Throws if the adapter is not a PresentationAdapter. A missing constraint gives -1.
		Integer index = (Integer) ((PresentationAdapter) adapter).getLayoutConstraints();
		if (index != null) {
			adapterIndex = index.intValue();
		}
		return f.exitFunction(adapterIndex);
	}




	/**
	 * Answer the Adapter in the requested proximity.
	 * '0' means top or left, anything else means bottom or right.
	 *
	 */
	public Adapter getAdapter(int index) {

		Function f = unit.entry(entryOf.Public, "getAdapter(int)");

		if (f.isTracing(classOf.Detail))
			f.print("index = " + new Integer(index));

		Adapter adapter = null;
		// Any index other than 0 selects the right or bottom adapter, including -1.
		if (index == 0) {
			adapter = leftAdapter;
		} else {
			adapter = rightAdapter;
		}

		return (Adapter) f.exitFunction(adapter);
	}

	/**
	 * Cleanup this adapter before it is removed from the adapter tree.
	 */
	public void cleanup() {
		Function f = unit.entry(entryOf.Public, "cleanup()");

		// Children are removed and ended before super.cleanup. Afterwards a navigator child keeps
		// its field reference, while the other fields are cleared.
		removeAndEndAllAdapters();
		super.cleanup();
		if (leftAdapter != null && !((PresentationAdapter) leftAdapter).isNavigator()) {
			if (leftToolBarAdapter != null)
				leftToolBarAdapter.cleanup();
			leftAdapter = null;
			leftToolBarAdapter = null;
		}
		if (rightAdapter != null && !((PresentationAdapter) rightAdapter).isNavigator()) {
			if (rightToolBarAdapter != null)
				rightToolBarAdapter.cleanup();
			rightAdapter = null;
			rightToolBarAdapter = null;
		}
		if (adapterLayoutDispatcher != null) {
			adapterLayoutDispatcher.removeAllListeners();
			adapterLayoutDispatcher = null;
		}
		if (splitPane != null) {
			splitPane.removeAll();
			// Once the pane is cleared, any later call that touches splitPane throws, so this
			// adapter must not be reused.
			splitPane = null;
		}
		f.exit();
	}

	/**
	 * Adds a listener for layout change events,
	 * i.e., adding of adapters, removing of adapters, reparenting of adapters.
	 *
	 * @param listener listener to notify of adapter layout change events on this object
	 */
	public void addAdapterLayoutListener(AdapterLayoutListener listener) {
		if (listener != null) {
			// The dispatcher is created on first use, so it stays null until a listener is added.
			// Every dispatch site checks for null.
			if (adapterLayoutDispatcher == null)
				adapterLayoutDispatcher = new AdapterLayoutDispatcher();
			adapterLayoutDispatcher.addListener(listener);
		}
	}

	/**
	 * Removes a layout change listener.
	 * if the listener is not listening, this is a nop.
	 *
	 * @param listener listener to remove
	 */
	public void removeAdapterLayoutListener(AdapterLayoutListener listener) {
		// if no listener was ever added, the dispatcher will be null
		if (listener != null && adapterLayoutDispatcher != null) {
			adapterLayoutDispatcher.removeListener(listener);
		}
	}



	/* ----- Inner Class(es) ----- */
	/**
	 * Listener for title bar property changes.
	 * This inner class updates the title bar when particular property of
	 * an adapter in this splitter changes, so that the title bar
	 * properly reflects its adapter.
	 */
	protected class TitleBarPropertyListener implements PBasedModel.Listener {

		/**
		 * @param event a PBasedEvent
		 */
		public void propertyAdded(PBasedEvent event) {

			Function f = unit.entry(entryOf.Public, "propertyAdded(PBasedEvent)");

			propertyChanged(event);
			f.exit();
		}

		/**
		 * @param event a PBasedEvent
		 */
		public void propertyRemoved(PBasedEvent event) {
		}

		/**
		 *
		 * @param event a PBasedEvent
		 */
		public void propertyChanged(PBasedEvent event) {

			Function f = unit.entry(entryOf.Public, "propertyChanged(PBasedEvent)");

			if (event != null) {
				// Only name changes rebuild the title, and only highlight changes refresh the
				// active state. The title bar itself is the listener context.
				String property = (String) event.getProperty("-15030");
				if (property != null) {
					TitleBarComponent titleBar = (TitleBarComponent) event.getContext();
					if (titleBar != null) {
						if (property.equals("-1022"))
							titleBar.setAdapter((PresentationAdapter) event.getSource());
						else if (property.equals("-4301"))
							titleBar.updateState();
					}
				}
			}
			f.exit();
		}

	}


	/**
		 * This class is the component representing the title bar.
		 * It is a panel in which an icon and a string label will
		 * be displayed.
		 */
	protected class TitleBarComponent extends TivoliTitleBarComponent {

		int index = -1;

		PresentationAdapter adapter;
		JLabel title;

		/*------------------- construction -------------------- */

		/**
		 * Construct a title bar for the indicated adapter.
		 */
		public TitleBarComponent(PresentationAdapter adapter) {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

			title = new JLabel();
			title.setForeground(Color.BLACK);
			title.setFont(SplitterAdapter.titleFont);

			/* Sets the minimum size for the title bar. The minimum width is 0 to allow */
			/* the split pane to be made as small as possible. */

			title.setMinimumSize(new Dimension(0, Integer.MAX_VALUE));

			add(Box.createHorizontalStrut(3)); // add a small gap at the front

			add(title);
			add(Box.createVerticalStrut(24));
			add(Box.createHorizontalGlue());

			this.setAdapter(adapter);
		}

		//===================================================================

		/**
		 * Get the component to be passed as the transfer data for
		 * a drag operation of this title bar.
		 * NOTE: This method should not be called directly.
		 */

		public Component getDragComponent() {
			// Index -1 returns null.
			return SplitterAdapter.this.getComponent(index);
		}

		/*-------------------- property methods ----------------------*/

		/**
		 * Get the adapter for this title bar.
		 */
		public PresentationAdapter getAdapter() {
			return adapter;
		}

		/**
		 * Set the adapter for this title bar.
		 * This is generally called when the name of the adapter for
		 * the title bar changes. It causes another event to be
		 * sent to the PBased listeners, so tread carefully.
		 */

		public void setAdapter(PresentationAdapter adapter) {
			Function f = unit.entry(entryOf.Public, "setAdapter(PresentationAdapter)");

			index = getAdapterIndex(adapter);

			// replace MKTIME references with TIMEFORMAT in the title expression
			String label = NamedAttributeHelper.getNAMEorOverride(adapter);
			if (label != null) {
				// The title expression is rewritten from MKTIME to TIMEFORMAT before it is
				// resolved.
				if (label.indexOf("MKTIME") >= 0) {
					label = label.replaceAll("MKTIME", "TIMEFORMAT");
					if (f.isTracing(classOf.Detail))
						f.print("reset expression to:  " + label);
				}
			}

			String fileName = SplitterAdapter.this.resolveExpression(label);
			ResourceGroup resGroup = adapter.getResourceGroup();

			// Handle special named image (such as a title image or user-assigned icon)
			String namedImage = (String) adapter.getProperty("-3000");
			if (namedImage != null) {
				title.setIcon(new ImageIcon(ResImage.getImage(namedImage)));
			} else if (resGroup != null) {
				title.setIcon(resGroup.getIcon());
			}

			title.setText(fileName);

			this.adapter = adapter;
			// Clearing the highlight property fires another property event. Because this runs from
			// inside a name-change event, it causes a nested notification.
			adapter.removeProperty("-4301");

			// NOTE: This allows the end user to see the ToolTips on the Titlebar
			setName(fileName);

			f.exit();
		}

		/**
		 * Answer a Boolean indicating whether the receiver can be
		 * dropped onto this title bar.
		 */
		public boolean isCompatibleWith(TitleBarComponent titleBar) {
			boolean isCompatible = false;
			try {
				// A title bar never accepts itself, and it accepts a drop only from a title bar in
				// the same workspace. Any exception along the way counts as incompatible.
				isCompatible = (this == titleBar) ? false : adapter.getWorkspace() == titleBar.getAdapter().getWorkspace();
			} catch (Exception e) {
			}
			return isCompatible;
		}

		/**
		 * Propogate the highlight state from the Adapter
		 */
		public void updateState() {
			setActive(((Boolean) adapter.getProperty("-4301", Boolean.FALSE)).booleanValue());
		}

	}

	private ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	private Bundle imageBundle = KfwImageBundle.getBundle();

	private Bundle bundle = KfwBundle.getBundle();
	private class SplitterToolBarAdapter extends ToolBarAdapter implements PBasedModel.Listener {
		ActionAdapter toggleToolbarButton;
		ActionAdapter aButton;

		ToolBarAdapter adapterToolBar;

		/* ----- Constuctors ---- */


		public SplitterToolBarAdapter(CNPAppContext appContext, PresentationAdapter adapter) {
			super(appContext);
			Function f = unit.entry(entryOf.Public, "SplitterToolBarAdapter(CNPAppContext,PresentationAdapter)");

			boolean authorModeEnabled = CNPGlobalAppContext.isAuthorModeEnabled();
			boolean inHistoricalMode = SystemStateMgr.inHistoricalNavigationMode();
			// Any value for this property counts as maximized. In that state, split and remove are
			// left out and restore is offered instead of maximize.
			Object isMaximized = SplitterAdapter.this.getProperty("-4065");

			JComponent cmp = (JComponent) getComponent();
			cmp.setOpaque(false);

			if (adapter.hasProperties()) {
				aButton = new ActionAdapter(SplitterAdapter.this, 200, new ResourceGroup("EDIT_PROPERTIES"));
				aButton.setVisible(authorModeEnabled);
				addAction(aButton);
			}

			// The toggle button starts hidden. updateAdapterToolbarState reveals it once the
			// toolbar is visible.
			toggleToolbarButton = new ActionAdapter(SplitterAdapter.this, 1055);
			toggleToolbarButton.setVisible(false);
			addAction(toggleToolbarButton);


			if (adapter.shouldActionBeEnabled(1000) && isMaximized == null)
			{
				aButton = new ActionAdapter(SplitterAdapter.this, 1000, new ResourceGroup("SPLIT_VERTICAL"));
				aButton.setVisible(authorModeEnabled);
				aButton.setEnabled(!inHistoricalMode);
				addAction(aButton);
			}


			if (adapter.shouldActionBeEnabled(1005) && isMaximized == null)
			{
				aButton = new ActionAdapter(SplitterAdapter.this, 1005, new ResourceGroup("SPLIT_HORIZONTAL"));
				aButton.setVisible(authorModeEnabled);
				aButton.setEnabled(!inHistoricalMode);
				addAction(aButton);
			}

			if (!adapter.isNavigator()) {
				if (adapter.shouldActionBeEnabled(1040) && isMaximized != null)
				{
					Bundle resourceBundle = SplitterAdapter.this.bundle;
					String str = resourceBundle.getString("KFWc0073");

					aButton = new ActionAdapter(SplitterAdapter.this, 1040,
						                            str,
																				new ImageIcon(ResImage.getImage("KFWd038")));
					addAction(aButton);
				}
				else if (adapter.shouldActionBeEnabled(1035) && isMaximized == null)
				{
					Bundle resourceBundle = SplitterAdapter.this.bundle;
					String str = resourceBundle.getString("KFWc0072");

					aButton = new ActionAdapter(SplitterAdapter.this, 1035,
						                            str,
																				new ImageIcon(ResImage.getImage("KFWd037")));
					addAction(aButton);
				}
			}

			if (adapter.shouldActionBeEnabled(1010) && isMaximized == null)
			{

				aButton = new ActionAdapter(SplitterAdapter.this, 1010, new ResourceGroup("SPLIT_REMOVE"));
				aButton.setVisible(authorModeEnabled);
				aButton.setEnabled(!inHistoricalMode);
				addAction(aButton);
			}
			f.exit();
		}


		public void setToolBar(PresentationAdapter adapter, ToolBarAdapter tbAdapter) {
			Function f = unit.entry(entryOf.Public, "setToolBar(PresentationAdapter,ToolBarAdapter)");

			MutablePBased model = getModel(adapter);
			adapterToolBar = tbAdapter;
			adapterToolBar.addPBasedListener(this, model);
			updateAdapterToolbarState(model);

			f.exit();
		}

		public void toggleAdapterToolbarState(PresentationAdapter adapter) {
			Function f  = unit.entry(entryOf.Public, "toggleAdapterToolbarState(PresentationAdapter)");

			MutablePBased model = getModel(adapter);
			boolean state = getAdapterToolbarState(model);
			// The stored value is flipped to the opposite of the current effective state, which
			// may have come from a default.
			model.putProperty("-1657", state? Boolean.FALSE : Boolean.TRUE);
			updateAdapterToolbarState(model);

			f.exit();
		}


		private MutablePBased getModel(PresentationAdapter adapter) {
			// The navigator keeps its toolbar state on the workspace. Other adapters keep it on
			// themselves.
			return  (adapter.isNavigator()) ? (MutablePBased) adapter.getWorkspace() :(MutablePBased) adapter;
		}

		private Object getToolProperty(String propertyName) {

			JToolBar toolBar = (JToolBar)adapterToolBar.getToolBar();
			Object property = null;

			// The first visible toolbar child that has the property wins.
			for (int i =0; property == null && i < toolBar.getComponentCount(); i++) {
				JComponent component = (JComponent)toolBar.getComponent(i);
				if (component.isVisible())
					property = component.getClientProperty(propertyName);

			}
			return property;

		}

		private boolean getAdapterToolbarState(MutablePBased modelBased) {

			Boolean boolState = null;


			String propertyName = "-1657";
			// The model's own value comes first, then a client property on the toolbar, then the
			// adapter type table. The default is shown.
			boolState =(Boolean)modelBased.getProperty(propertyName, getToolProperty(propertyName));
			if (boolState == null) {
				AdapterType  overrideAdapterType= AdapterTypeTable.getAdapterType(modelBased.getClass().getName());
				if (overrideAdapterType != null)
					boolState = (Boolean)overrideAdapterType.getProperty(propertyName, Boolean.TRUE);
				else
					boolState = Boolean.TRUE;

			}

			return boolState.booleanValue();
		}



			/**
			 * Hides the panel holding the adapter toolbar, not the toolbar itself, so the title
			 * bar row stays in place. The toggle button is hidden when the toolbar cannot be
			 * toggled or is itself invisible. Nothing happens until the toolbar has been added to
			 * a parent, which is why setToolBar must run after the toolbar panel is built in
			 * addComponent.
			 */
			private void updateAdapterToolbarState(MutablePBased modelBased) {
				// a toolbar carrying this client property is always shown and cannot be toggled
				boolean ignore = getToolProperty("-19002") != null;

				boolean boolState = getAdapterToolbarState(modelBased);

				JToolBar toolBar = adapterToolBar.getToolBar();
				if (toolBar != null && toolBar.getParent() != null) {

					toolBar.getParent().setVisible(ignore || boolState);
					toggleToolbarButton.setVisible(!ignore && toolBar.isVisible());
					toggleToolbarButton.setResourceGroup(new ResourceGroup((boolState)? "HIDE_TOOLBAR" : "SHOW_TOOLBAR"));

					if (modelBased instanceof Adapter)
						notifyPresentationAdapter((Adapter)modelBased, 1055);



				}


			}

		public void propertyChanged(PBasedEvent event) {
			Object propertyName = event.getProperty("-15030");
			// Throws if the event carries no property name.
			if (propertyName.equals("-3010")) {
				updateAdapterToolbarState((MutablePBased)event.getContext());
			}
		}

			public void propertyAdded (PBasedEvent event) { propertyChanged(event);}
			public void propertyRemoved (PBasedEvent event) {}


		public void cleanup() {

			super.cleanup();

			if (adapterToolBar != null)
				adapterToolBar.removePBasedListener(this);
			adapterToolBar = null;
			toggleToolbarButton = null;
			aButton = null;

		}

	}

	/**
	 * This class listens to one-touch button clicks so the
	 * navigator hidden state of the workspace is updated.
	 */
	private class OneTouchActionListener implements ActionListener {
		/**
		 * Hides the navigator on "oneTouchMin", restores it otherwise.
		 */
		public void actionPerformed(ActionEvent arg0) {
			Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

			String action = arg0.getActionCommand();
			Workspace workspace = getWorkspace();

			if (workspace != null) {
				// "oneTouchMin" hides the navigator. Every other one-touch command restores it.
				if (action.equals("oneTouchMin"))
					workspace.hideNavigator();
				else
					workspace.restoreNavigator();
			}

			f.exit();
		}
	}
};

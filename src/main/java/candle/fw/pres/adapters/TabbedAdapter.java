package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Context;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResID;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.predicates.IdenticalTo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 	Implementation of a container adapter wrapping a JTabbedPane.
 *
 *		The implementation of this class depends on the existence of a
 *		"layout component" for each of the contained adapters.
 *		<P>
 *		Some scaffolding remains in the form of the overridden hasProperties()
 *		and getProperties() methods.
 *		<P>
 *		A tab title is the "name" of the adapter; if none is set, the text of
 *		the adapter's resource group is used.
 */
public class TabbedAdapter extends PresentationAdapter {
	static Unit unit = null;
	static private final String IBMCopyright = FW_Globals.IBMCopyright;
	static {
		unit = new Unit("TabbedAdapter", "candle.fw.pres.adapters", "1.22");
	}

private transient JTabbedPane tabbedPane;
private transient JPanel basePane;
private transient TabbedPaneChangeListener changeListener;
private transient PresentationAdapter initialAdapter;
private transient PresentationAdapter currentAdapter;
private transient PresentationAdapter previousAdapter;
private transient HashMap toolBars;
private transient ToolBarAdapter adapterToolBar;		//	most recently activated tool bar

public static TabbedAdapter make() {
	Function fn = unit.entry(entryOf.Public, "make()");
	return (TabbedAdapter)fn.exitFunction(new TabbedAdapter());
}

public TabbedAdapter() {
	super();
	Function fn = unit.entry(entryOf.Public, "TabbedAdapter()");
	tabbedPane = new JTabbedPane();
	initialize();
	fn.exit();
}

/**
 *	Method to allow the client to supply the JTabbedPane component.
 *
 *	@param		pane	the JTabbedPane component to be used
 */
public void setComponent(JTabbedPane pane) {
	// Calling initialize again builds a new outer panel; any panel handed out earlier by
	// getLayoutComponent no longer holds the pane.
	this.tabbedPane = pane;
	initialize();
}

/**
 *	Builds the outer panel wrapping the tabbed pane.
 */
public void initialize() {
	basePane = new JPanel(new BorderLayout());
	basePane.add(tabbedPane,BorderLayout.CENTER);
}

/**
 *	Provides access to the tabbed pane component which implements this
 *		adapter's presentation.
 *
 *	@return		object	tabbed pane whose container this adapter represents
 */
public Object getComponent() {
	return tabbedPane;
}

/**
 *	For a tabbed adapter, the basic component is the tabbed pane.  To allow
 *		this Adapter to be properly embedded into other container adapters,
 *		we need to provide an outer wrapper (in this case, a JPanel using
 *		a BorderLayout to position the JTabbedPane); this wrapper is provided
 *		by this method.
 *
 *	@return		object	reference to the internal JPanel
 */
public Object getLayoutComponent() {
	return basePane;
}

/**
 *	Supplemental method used to add an adapter to this container.  The
 *		<I>layout</I> component of the adapter is added as a new tab, at the
 *		position given by its layout constraints if there are any.
 *
 *	@param		adapter		presumably a PresentationAdapter subclass
 */
public void addComponent(Adapter adapter) {
	Function fn = unit.entry(entryOf.Public, "addComponent(Adapter)");
	// The first adapter added is kept as the fallback for a selected tab whose adapter cannot be
	// found.
	if (initialAdapter == null)
		initialAdapter = (PresentationAdapter)adapter;

		//  the >>title<< that we reference is actually the adapter's declarative
		//		"name" as the Resource mechanism implements that
	ResourceGroup group = adapter.getResourceGroup();

	//  save the toolbar for later attachment
	if (toolBars == null)
		toolBars = new HashMap(new IdenticalTo());
	ToolBarAdapter tb = null;
	if (adapter instanceof PresentationAdapter)
		tb = ((PresentationAdapter)adapter).buildToolBar(this);
	if (tb != null)
		toolBars.add(adapter, tb);

	//  obtains the internal adapter name
	String title = NamedAttributeHelper.getNAME(adapter);
	// An empty name counts as missing, so the resource group text becomes the title.
	if ((title == null || title.length() == 0) && group != null)
		title = group.getText();

	//  check for a tool tip definition
	String description = NamedAttributeHelper.getDESCRIPTION(adapter);
	if ((description == null || description.length() == 0) && group != null) {
		description = group.getText("_L");
	}
	// The tool tip falls back to the title when both the name-based description and the group's
	// "_L" text are missing or blank.
	if (description == null || ((description != null) && (description.trim().length()==0))) {
		description = title;
	}

	//  obtain the image to be used, if one was supplied
	Icon icon = null;
	Image image = null;
	// This property may hold a String or a ResID; any other type fails the ResID cast.
	Object image_res = adapter.getProperty("-3000");	//  image resource (String or ResID)
	if (image_res == null) {
		if (group != null)
			icon = group.getIcon();
	} else {
		if (image_res instanceof String)
			image = ResImage.getImage((String)image_res);
		else
			image = ResImage.getImage((ResID)image_res);
		if (image != null)
			icon = new ImageIcon(image);
	}

	//  insert the tab at the requested position, if one is given
	Integer intger = (Integer)((PresentationAdapter)adapter).getLayoutConstraints();
	// The cast requires the adapter to be a PresentationAdapter and its layout constraints, when
	// set, to be an Integer tab index.
	if (intger != null) {
		int position = intger.intValue();
		int nTabs = tabbedPane.getTabCount();
		// A position outside 0..tab count makes insertTab throw, and the tab is then appended at
		// the end instead.
		try {		//  If the requested position is no longer valid for the
					//  existing tabs, insertTab(...) throws and the tab is
					//  added regardless of its requested position.
			tabbedPane.insertTab(title, (icon==null)?new ImageIcon(ResImage.getImage("BLANK")):icon,
				(Component)((PresentationAdapter)adapter).getLayoutComponent(),
				description,position);
		} catch(Exception e) {
			if(fn.isTracing(classOf.Error)) {
				fn.print("EXCEPTION: " + "Unable to insert adapter in Tabbed pane: " + e.toString());
				fn.print("EXCEPTION: " + "Failing over to addTab(...) attempt: " + e.toString());
			}
			tabbedPane.addTab(title,(icon==null)?new ImageIcon(ResImage.getImage("BLANK")):icon,
				(Component)((PresentationAdapter)adapter).getLayoutComponent(),description);
		}
	} else
		tabbedPane.addTab(title, (icon==null)?new ImageIcon(ResImage.getImage("BLANK")):icon,
			(Component)((PresentationAdapter)adapter).getLayoutComponent(), description);
	fn.exit();
}

/**
 *	Registers the inherited listeners and a change listener on the
 *		JTabbedPane instance.
 */
public void registerComponentListeners() {
	Function fn = unit.entry(entryOf.Public, "registerComponentListeners()");
	super.registerComponentListeners();
	changeListener = new TabbedPaneChangeListener();
	tabbedPane.addChangeListener(changeListener);
	fn.exit();
}

/**
 *	Method to remove the listeners for an Adapter.  If the listener was
 *		previously not added, this code will not generate an error.
 */
public void deregisterComponentListeners() {
	Function fn = unit.entry(entryOf.Public, "deregisterComponentListeners()");
	super.deregisterComponentListeners();

	if (tabbedPane != null && changeListener != null) {
		tabbedPane.removeChangeListener(changeListener);
		changeListener = null;
	}
	fn.exit();
}

/**
 *	Method to set the state of the JTabbedPane based on the property
 *		declarations provided.
 */
public void updateComponentFromState() {
	Function fn = unit.entry(entryOf.Public, "updateComponentFromState()");
    //  accessible name and description, strings in the message bundle
    setAccessibilityInfo(tabbedPane, ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_TABBED_PANEL"), ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_USE_ARROW_AND_SPACEBAR"));

	//  forward messages from Tab hosted components
	MutablePBased state = getState();
	if (state != null) {
		//  check for change to tab image
		PBased data = (PBased)state.getProperty("-4014");
		if (data != null) {
			PresentationAdapter child = (PresentationAdapter)data.getProperty("-4013");
			Icon icon = (Icon)data.getProperty("-3007");
			if (child != null) {
				// A child without a tab makes setIconForTab throw; the exception is dropped so the
				// rest of the state is still applied.
				try {
					setIconForTab(child, icon);	//  invoke to actually update the tab
				} catch(Exception e) { }
			}
			// The tab image request is consumed once, whether or not the update succeeded, so it
			// is not applied again on the next update.
			state.removeProperty("-4014");
		}

		//  set the tab placement
		int tabPlacement = tabbedPane.getTabPlacement();
		Number number = (Number)state.getProperty("-4300");
		if (number != null) {
			// The placement is set only on a real change to avoid relayout of the pane.
			if (number.intValue() != tabPlacement) {
				tabbedPane.setTabPlacement(number.intValue());
			}
		}
	}
	fn.exit();
}

/**
 *	Returns the inherited properties with the transient tab-change entries
 *		removed from the nested property set.
 *
 * @return	PBased		the properties of this adapter
 */
public PBased getProperties() {
	Function fn = unit.entry(entryOf.Private, "getProperties");
	PBased properties = super.getProperties();
	MutablePBased nested = (MutablePBased)properties.getProperty("-1029");
	if (nested != null) {
		nested.removeProperty("-4301");
		nested.removeProperty("-4014");
	}
	return (PBased)fn.exitFunction(properties);
}

/**
 *	Always reports that this adapter has no properties.
 *
 * @return	boolean		always false
 */
public boolean hasProperties() {
	return false;
}

/**
 *	Returns the tool bar of the most recently activated contained adapter.
 *
 * @return	ToolBarAdapter	the current tool bar, or null
 */
public ToolBarAdapter buildToolBar() {
	Function fn = unit.entry(entryOf.Public, "buildToolBar()");
	return (ToolBarAdapter)fn.exitFunction(adapterToolBar);
}


public Object cloneDeep() throws CloneNotSupportedException {
	//	Clones the TabbedAdapter by cloning all the contained adapters
	//		and then selecting the clone corresponding to the adapter
	//		which was active on the base TabbedAdapter.
	Function fn = unit.entry(entryOf.Public, "cloneDeep()");
	TabbedAdapter clone = (TabbedAdapter)super.cloneDeep();
	if (clone != null) {
		Enumeration enm = this.getAdapters();
		if (enm != null) {
			Adapter ingress = null, child = null, adapter = null;
			while (enm.hasMoreElements()) {
				try {
					// Each child is cloned on its own; a failure is traced and the loop goes on
					// with the next child, so the clone may hold fewer tabs.
					ingress = (Adapter)enm.nextElement();
					child = (Adapter)ingress.cloneDeep();
						//	The workspace is set into the clone immediately
						//		after making it, before its properties are
						//		modified.
					child.setWorkspace(ingress.getWorkspace());
					child.updateComponentFromModel();				//  make sure the adapter is current
					clone.addAdapter(child);
					Context ctx = child.getContext();
					if (ctx != null) {
						child.putProperty("-1022", ctx.generateNewAdapterName(ingress));
						child.putProperty("-1020", ctx.generateNewAdapterID(ingress));
						ctx.addAdapter(child);
					}

					//  remember the clone of the active adapter so that it
					//		can be selected afterwards
					if (ingress == this.currentAdapter)
						adapter = child;
				} catch(Exception e) {
					if(fn.isTracing(classOf.Error)) {
						fn.print("EXCEPTION: " + "Error cloning contained adapter: " + e.toString());
						fn.print("EXCEPTION: " + "Adapter to be cloned: " + ingress.toString());
					}
				}
			}
			// Only the clone of the adapter selected here is selected in the copy; with no current
			// adapter the clone keeps its default selection.
			if (adapter != null)
				clone.selectAdapter(adapter);
		}
	}
	return fn.exitFunction(clone);
}

private transient boolean readyToActivateAdapters = true;

public void removeAndEndAllAdapters() {
	Function fn = unit.entry(entryOf.Public, "removeAndEndAllAdapters()");
	// The flag is restored afterwards so later selections activate normally; an exception from the
	// superclass call would leave it false.
	readyToActivateAdapters = false;
	super.removeAndEndAllAdapters();
	readyToActivateAdapters = true;
	fn.exit();
}

public void cleanup() {
	Function fn = unit.entry(entryOf.Public, "cleanup()");
	// Adapters are ended before the superclass cleanup and before the pane fields are nulled,
	// since ending them still touches the tabbed pane.
	removeAndEndAllAdapters();
	super.cleanup();

	if (toolBars != null) {
		toolBars.clear();
	}
	if(basePane != null) {
		basePane.removeAll();
	}
	if (adapterToolBar != null) {
		adapterToolBar.cleanup();
	}

	toolBars = null;
	tabbedPane = null;
	changeListener = null;
	currentAdapter = null;
	initialAdapter = null;
	adapterToolBar = null;
	basePane = null;
	fn.exit();
}

public void selectAdapter(Adapter adapter) {
	Function fn = unit.entry(entryOf.Public, "selectAdapter");
	// selectPreviousAdapter passes previousAdapter, which is null until a second selection, and
	// then throws here.
	if (adapter == null)
		throw new IllegalArgumentException();
	tabbedPane.setSelectedComponent((Component)((PresentationAdapter)adapter).getLayoutComponent());
	fn.exit();
}

public void removeComponent(Adapter adapter) {
	Function fn = unit.entry(entryOf.Public, "removeComponent(Adapter)");
	// Tabs may hold either the layout component or the bare component, so both are looked up; if
	// neither is present remove(-1) throws.
	int idx = tabbedPane.indexOfComponent((Component)adapter.getLayoutComponent());
	if (idx == -1)
		idx = tabbedPane.indexOfComponent((Component)adapter.getComponent());
	tabbedPane.remove(idx);
	if (toolBars != null)
		toolBars.remove(adapter);
	fn.exit();
}

/**
 *	If more than one tab is present, removes the adapter of the selected
 *		tab (closing its navigator view when this is a navigator) and
 *		selects the preceding tab.
 */
public boolean closeAdapter() {
	Function fn = unit.entry(entryOf.Public, "closeAdapter()");
	// With a single tab nothing is removed and the result is true only for a navigator.
	boolean didClose = isNavigator(); 
	if (tabbedPane.getTabCount() > 1) {
		int next, curIdx = tabbedPane.getSelectedIndex();
		// Selection moves to the tab before the closed one, or stays at 0; for example closing
		// index 3 selects 2.
		if (curIdx > 0)
			next = curIdx - 1;
		else
			next = 0;
		Adapter shaft = getAdapter(tabbedPane.getComponentAt(curIdx));
		if (shaft != null) {
			Context ctx = null;
			// The context is taken before removeAdapter so its "-1020" ID is still readable to
			// close the matching navigator view afterwards.
			if (isNavigator() && getWorkspace() != null)
				ctx = shaft.getContext();
			removeAdapter(shaft);
			if (toolBars != null)
				toolBars.remove(shaft);
			if (ctx != null)
				getWorkspace().getNavigator().closeNavigatorView((String)ctx.getProperty("-1020"));
		}
		// When the closed tab was index 0 the selected index does not change, so JTabbedPane may
		// not fire a change event; the listener is invoked directly so the new tab at 0 is
		// activated.
		if (curIdx == next) {
			if (changeListener != null)
				changeListener.stateChanged(new ChangeEvent(tabbedPane));
		} else
			tabbedPane.setSelectedIndex(next);
		didClose = true;
	}
	return fn.exitFunction(didClose);
}

/**
 *	Sets the image on the tab associated with the input object.
 *
 * @param	adapter		should be a contained PresentationAdapter
 * @param	icon		the icon to be used
 */
public void setIconForTab(PresentationAdapter adapter, Icon icon) {
	Function fn = unit.entry(entryOf.Public, "setIconForTab(PresentationAdapter,Icon)");
	if (adapter == null) {
		if (fn.isTracing(classOf.Error))
			fn.print("EXCEPTION: " + "Specified adapter argument is null; no change to tab image");
		throw new IllegalArgumentException();
	}
	// Same lookup order as removeComponent; an adapter with no tab is rejected with
	// IllegalArgumentException.
	int idx = tabbedPane.indexOfComponent((Component)adapter.getLayoutComponent());
	if (idx == -1) {
		idx = tabbedPane.indexOfComponent((Component)adapter.getComponent());
		if (idx == -1) {
			if (fn.isTracing(classOf.Error))
				fn.print("EXCEPTION: " + "No tab found for specified adapter; no change to tab image");
			throw new IllegalArgumentException();
		}
	}
	tabbedPane.setIconAt(idx,icon);
	fn.exit();
}

/**
 *	Action 1010 is disabled for a navigator with at most one tab; all
 *		other actions are enabled.
 *
 * @param parmVal int	the action identifier
 */
public boolean shouldActionBeEnabled(int parmVal) {
	boolean retval = true;
	// A navigator must keep at least one tab, so action 1010 is disabled at one tab or fewer.
	if (parmVal == 1010 && isNavigator() && tabbedPane.getTabCount() <= 1)
		retval = false;
	return retval;
}



//////////////////////////////////////////////////////////////////////////////
//                           TabbedPaneChangeListener                       //
//////////////////////////////////////////////////////////////////////////////

/**
 *	Handler for the ChangeEvent associated with the tabbed pane.
 */
class TabbedPaneChangeListener implements ChangeListener {
	/**
	 *	Invoked when the JTabbedPane selection is changed.  The code
	 *		verifies that the currentAdapter can be deselected (by
	 *		invoking its readyToDeactivate()).
	 *
	 *	@param		tabChangeEvent		JTabbedPane change event
	 */
	public void stateChanged(ChangeEvent tabChangeEvent) {
		Function fn = unit.entry(entryOf.Public, "stateChanged(ChangeEvent)");
		int nChildren = tabbedPane.getTabCount();
		if (nChildren > 0) {
			int tabIndex = tabbedPane.getSelectedIndex();
			if (tabIndex >= 0 && tabIndex < nChildren) {
				//  ask the current adapter if it can be deselected
				if (currentAdapter != null && previousIndex >= 0 &&
					!currentAdapter.readyToDeactivate()) {
					// Removing the listener around the reset keeps setSelectedIndex(previousIndex)
					// from re-entering stateChanged; without it the refusing adapter would be
					// asked again and deactivation could loop or run twice.
					tabbedPane.removeChangeListener(changeListener);
					tabbedPane.setSelectedIndex(previousIndex);
					tabbedPane.addChangeListener(changeListener);
					fn.exit();
					return;
				}

				// previousAdapter and previousIndex are updated only after the veto check, so a
				// refused change leaves both pointing at the tab that stayed selected.
				previousAdapter = currentAdapter;
				previousIndex = tabIndex;
				Component comp = tabbedPane.getComponentAt(tabIndex);
				currentAdapter = (PresentationAdapter)getAdapter(comp);
				// A component with no known adapter falls back to the first adapter ever added, so
				// activation still has a target.
				if (currentAdapter == null)
					currentAdapter = initialAdapter;

				if (previousAdapter != null) {
					previousAdapter.deactivate();
				}

				//	activate the new selected adapter
				if (currentAdapter != null) {
					try {
						UIFeedbackMgr.setForegroundBusy((Component)getComponent(),true,true,false);
						if (toolBars != null) {
							adapterToolBar = (ToolBarAdapter)toolBars.get(currentAdapter);
							// The tool bar is mounted on the outer panel only when this is the
							// first tab of a non-navigator; later selections update adapterToolBar
							// but never add another tool bar component.
							if (nChildren == 1 && !isNavigator() && adapterToolBar != null)
								((Container)getLayoutComponent()).add((Component)adapterToolBar.getComponent(), BorderLayout.NORTH);
						}
						// Activation is skipped while a workspace switch is running or while
						// removeAndEndAllAdapters is tearing down tabs, because removing tabs
						// fires selection changes on adapters that are about to end.
						if (!CNPClientMgr.isWorkspaceSwitchInProgress(getAppContext()) && readyToActivateAdapters) {
							currentAdapter.activate();
						} else if (fn.isTracing(classOf.Detail)) {
							fn.print("Skipping activation of " + currentAdapter.getClass().getName() + " " + currentAdapter.adapterID);
						}
					} catch(Exception e) {
					} finally {
						// Runs in finally so the busy indicator is cleared even when activation
						// throws, since the catch swallows the exception.
						UIFeedbackMgr.setForegroundBusy((Component)getComponent(),false,true,false);

						// set the adapterState property ... 
						// this notifies anyone who might be listening that we have changed.
						getState().putProperty("-4301", currentAdapter );
						getState().removeProperty("-4301");
					}
				}
			}
		}
		fn.exit();
	}
}

public void selectPreviousAdapter() {
	selectAdapter(previousAdapter);
}

protected boolean incrementAndTestRogueMouseClickCount() {
	Function fn = unit.entry(entryOf.Public, "incrementAndTestRogueMouseClickCount()");
		boolean doCheck = false;
		// Mouse click counting is suppressed during a workspace switch and always reports false
		// then.
		if ( !CNPClientMgr.isWorkspaceSwitchInProgress(getAppContext()) )
			doCheck = super.incrementAndTestRogueMouseClickCount();
		return fn.exitFunction(doCheck);
}

private transient int previousIndex = -1;

/**
 *	Called to update the enabled status of all tabs.
 * @param 	enabled boolean state to be set on all the tabs.
 */
public void enableAllTabs(boolean enabled) {
	Function fn = unit.entry(entryOf.Public, "enableAllTabs(boolean)");
	if (tabbedPane != null) {
		int nChildren = tabbedPane.getTabCount();
		// do to each tab.
		for (int i=0; i<nChildren; i++) {
			tabbedPane.setEnabledAt(i,enabled);
		}
	}
	fn.exit();
}

/**
 *	Called to update the enabled status of all the tabs except the currently selected tab.
 * @param 	enabled boolean state to be set on the non-selected tabs.
 */
public void enableNonSelectedTabs(boolean enabled) {
	Function fn = unit.entry(entryOf.Public, "enableNonSelectedTabs(boolean)");
	if (tabbedPane != null) {
		int selectedIndex = tabbedPane.getSelectedIndex();
		int nChildren = tabbedPane.getTabCount();
		// do to each tab except the selected one.
		for (int i=0; i<nChildren; i++) {
			// A selected index of -1 matches no tab, so every tab is changed when nothing is
			// selected.
			if ( i != selectedIndex ) {
				tabbedPane.setEnabledAt(i,enabled);
			}
		}
	}
	fn.exit();
}

}

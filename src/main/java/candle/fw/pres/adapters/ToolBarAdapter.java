package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.ActionListDefinition;
import candle.fw.pres.AdapterType;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/** ToolBarAdapter is a PresentationAdapter that represents a 
 * javax.swing.JToolBar.
 * <p>A ToolBarAdapter is a generic JToolBar that contains ActionAdapters
 * (buttons created from AdapterTypes and bound to ActionDispatcher
 * Actions) and custom GUI components.
 * <p>The orientation of a toolbar may be specified as horizontal or
 * vertical by passing one of the following values to the constructor:
 * (JToolBar.HORIZONTAL or JToolBar.VERTICAL). default is horizontal.
 * <P>A ToolBarAdapter manages separators in the contents.  The ...Separator
 * methods add spacers between other components.  As such, they are separate
 * from the JToolBar.addSeparator() method, which adds a visible etching between
 * other components.
 */
	
public class ToolBarAdapter extends PresentationAdapter {
	/**
	 * Trace unit that every method below opens an entry on; each public method pairs unit.entry
	 * with exit or exitFunction on all paths.
	 */
	static Unit unit = new Unit("ToolBarAdapter", "candle.fw.pres.adapters", "1.12");
	/**
	 * Shared by every toolbar made after a change, since commonInit reads it at construction; a
	 * light grey with equal RGB components of 226.
	 */
	public static Color toolbarColor = new Color(226,226,226);
	/**
	 * Pixels used both for the left and right border and for the strut added after every button or
	 * component; changing it shifts spacing on all later toolbars.
	 */
	public static int TOOLBAR_PADDING = 4;
	private JToolBarAdapter toolBar;
	private int orientation;
	/**
	 * One listener instance serves both container and hierarchy events so visibility is recomputed
	 * whenever contents change or the toolbar is re-parented or shown.
	 */
	private class ToolBarListener extends ContainerAdapter implements HierarchyListener {
		public ToolBarListener() {
		}
		public void hierarchyChanged(HierarchyEvent e) {
			validateToolbar();
		}
		@Override
		public void componentAdded(ContainerEvent e) {
			validateToolbar();
		}
		@Override
		public void componentRemoved(ContainerEvent e) {
			validateToolbar();
		}
		
		/** Shows the toolbar only if it holds a visible component other than a spacer. */
		private void validateToolbar() {
			boolean isVisible = false;
			// Stops at the first qualifying component, so the cost is linear only until something
			// visible is found.
			for(int i=0;!isVisible && i<toolBar.getComponentCount();i++) {
				Component c = toolBar.getComponent(i);
				// isAssignableFrom is tested against Box.Filler, so struts and glue never count
				// toward visibility; an empty toolbar or one holding only spacers is hidden.
				if (c.isVisible() && !c.getClass().isAssignableFrom(Box.Filler.class)) {
					isVisible = true;
				}
			}
			toolBar.setVisible(isVisible);
			// Publishes the computed visibility as a property so observers of the adapter can
			// track it without querying the Swing component.
			putProperty("-3010", isVisible);
		}
		
	}
	
	/**
	 * Not read by any method here; addSeparator(Dimension) takes its size from the caller.
	 */
	private Dimension defaultSeparatorSize = new Dimension(1,0);
	private ActionDispatcher actionDispatcher;
	private Vector actionList;
	private ToolBarListener toolBarListener;
	
	/** Factory function to create a ToolBarAdapter bound to an 
	 * ActionDispatcher and an ActionList definition.  The toolbar 
	 * is oriented horizontally and has no application-specific context.
	 * @param actionDispatcher An ActionDispacher that binds Actions to Adapters
	 * @param actionListDefinition An ActionListdefinition that defines the toolbar.
	 */
	public static ToolBarAdapter make(ActionDispatcher actionDispatcher, ActionListDefinition actionListDefinition) {
		Function f = unit.entry(entryOf.Public, "make(ActionDispatcher,ActionListDefinition,CNPAppContext)");
		// Delegates with a null context; the trace label names the three-argument overload rather
		// than this one.
		return (ToolBarAdapter)f.exitFunction(ToolBarAdapter.make(actionDispatcher, actionListDefinition, JToolBar.HORIZONTAL, null));
	}
	
	/** Factory function to create a ToolBarAdapter bound to an 
	 * ActionDispatcher and an ActionList definition.  The toolbar 
	 * is oriented horizontally and has an application-specific context.
	 * @param actionDispatcher An ActionDispacher that binds Actions to Adapters
	 * @param actionListDefinition An ActionListdefinition that defines the toolbar.
	 * @param context An application-specific context; may be null.
	 */
	public static ToolBarAdapter make(ActionDispatcher actionDispatcher, ActionListDefinition actionListDefinition, CNPAppContext context) {
		Function f = unit.entry(entryOf.Public, "make(ActionDispatcher,ActionListDefinition,CNPAppContext)");
		return (ToolBarAdapter)f.exitFunction(ToolBarAdapter.make(actionDispatcher, actionListDefinition, JToolBar.HORIZONTAL, context));
	}
	
	/** Factory function to create a ToolBarAdapter bound to an 
	 * ActionDispatcher and an ActionList definition with a 
	 * specified orientation and application-specific context.
	 * @param actionDispatcher An ActionDispacher that binds Actions to Adapters
	 * @param actionListDefinition An ActionListdefinition that defines the toolbar.
	 * @param orientation An integer that controls horizontal or vertical orientation.
	 * @param context An application-specific context; may be null.
	 */
	public static ToolBarAdapter make(ActionDispatcher actionDispatcher, ActionListDefinition actionListDefinition, int orientation, CNPAppContext context) {
		// The context constructor always builds a horizontal toolbar, so it is initialised again
		// here with the requested orientation.
		Function f = unit.entry(entryOf.Public, "make(ActionDispatcher,ActionListDefinition,int,CNPAppContext)");
		ToolBarAdapter toolBarAdapter = new ToolBarAdapter(context);
		if (orientation != JToolBar.HORIZONTAL) {
			toolBarAdapter.commonInit(orientation, context);
		}
		// Must be set before refreshFromModel, since updateComponentFromModel looks up every
		// action node through actionDispatcher and would fail on null.
		toolBarAdapter.actionDispatcher = actionDispatcher;
		toolBarAdapter.setModel(actionListDefinition);
		toolBarAdapter.refreshFromModel();
		return (ToolBarAdapter)f.exitFunction(toolBarAdapter);
	}
	
	/** Public Constructor with horizontal orientation and no application context.
	 */
	public ToolBarAdapter() {
		Function f = unit.entry(entryOf.Public, "ToolBarAdapter()");
		this.commonInit(JToolBar.HORIZONTAL, null);
		f.exit();
	}
		
	/** Public Constructor with horizontal orientation and an application-specific context.
	 * @param context An application-specific context; may be null.
	 */
	public ToolBarAdapter(CNPAppContext context) {
		Function f = unit.entry(entryOf.Public, "ToolBarAdapter(CNPAppContext)");
		this.commonInit(JToolBar.HORIZONTAL, context);
		f.exit();
	}
		
	/** Public Constructor, empty, with a specified orientation and no application context.
	 * @param orientation An integer that controls horizontal or vertical orientation.
	 */
	public ToolBarAdapter(int orientation) {
		Function f = unit.entry(entryOf.Public, "ToolBarAdapter(int)");
		this.commonInit(orientation, null);
		f.exit();
	}
	
	/**
	 * Called from every constructor; it replaces toolBar and the listener, so calling it again on
	 * a live adapter leaves the old toolbar and listener attached elsewhere.
	 */
	public void commonInit(int orientation, CNPAppContext context) {
		Function f = unit.entry(entryOf.Public, "commonInit()");
		toolBar = new JToolBarAdapter();
		// The BoxLayout axis uses the same int as orientation, so only JToolBar.HORIZONTAL or
		// JToolBar.VERTICAL values line up with the strut logic below.
		toolBar.setLayout(new BoxLayout(toolBar, orientation));
		this.orientation = orientation;
		toolBarListener = new ToolBarListener();
		// A zero minimum size lets a parent layout shrink the toolbar fully instead of forcing
		// room for its buttons.
		toolBar.setMinimumSize(new Dimension(0,0));
		toolBar.setBackground(toolbarColor);
		toolBar.setMargin(new Insets(0,0,0,0));
		// Not floatable, so the toolbar stays inside its parent and the hierarchy listener sees a
		// stable parent.
		toolBar.setFloatable(false);
		toolBar.setBorder(BorderFactory.createEmptyBorder(2,TOOLBAR_PADDING,2,TOOLBAR_PADDING));
		toolBar.addHierarchyListener(toolBarListener);
		toolBar.addContainerListener(toolBarListener);
		f.exit();
	}
	
	/** Add a new ActionAdapter's  Action to the ToolBar
	 * @param actionAdapter An ActionAdapter to bind to a button
	 * @return The JButton placed in the toolbar.
	 */
	public JButton addAction(ActionAdapter actionAdapter) {
		Function f = unit.entry(entryOf.Public, "addAction(ActionAdapter)");
		// The cast holds only if toolBar.add returns a JButton when toggle is false.
		return (JButton)f.exitFunction((JButton)this.addAction(actionAdapter, null, null, false));
	}
		
	/** Add a new ActionAdapter's  Action to the ToolBar
	 * @param actionAdapter An ActionAdapter to bind to a button
	 * @param toggle A Boolean flag; if true, a toggle button is created.
	 * @return The JToggleButton placed in the toolbar.
	 */
	public JToggleButton addAction(ActionAdapter actionAdapter, boolean toggle) {
		Function f = unit.entry(entryOf.Public, "addAction(ActionAdapter,boolean)");
		// Casts to JToggleButton, so this relies on toolBar.add returning one when toggle is true.
		return (JToggleButton)f.exitFunction((JToggleButton)this.addAction(actionAdapter, null, null, toggle));
	}
	
	/** Add a new ActionAdapter's  Action to the ToolBar
	 * @param actionAdapter An ActionAdapter to bind to a button
	 * @param alignmentX A Float that specifies the x axis Alignment.
	 * @param alignmentY A Float that specifies the y axis Alignment.
	 * @return The AbstractButton placed in the toolbar.
	 */
	public AbstractButton addAction(ActionAdapter actionAdapter, Float alignmentX, Float alignmentY, boolean toggle) {
		Function f = unit.entry(entryOf.Public, "addAction(ActionAdapter,Float,Float,boolean)");
		AbstractButton button;
		// A null adapter is rejected before any trace output or toolbar change.
		if (actionAdapter == null) {
			throw new IllegalArgumentException();
		}
		if (f.isTracing(classOf.Detail)) {
			Object obj = actionAdapter.getObject();
			if (obj == null) {
				f.print("ActionAdapter Action object is null ");
			} else {
				f.print("ActionAdapter Action object is " + obj.getClass().getName());
				if (obj instanceof AdapterType) {
					String id;
					String type;
					AdapterType at = (AdapterType)obj;
					id = (String)at.getProperty("-1020");
					type = (String)at.getProperty("-1021A");
					f.print("AdapterType ID:   " + id);
					f.print("AdapterType type: " + type);
				}
			}
		}
		// The button is created before the adapter is recorded, so if add throws, actionList stays
		// unchanged.
		button = toolBar.add(actionAdapter, toggle);
		actionAdapter.setComponent(button);
		ResourceGroup resourceGroup = actionAdapter.getResourceGroup();
		if (actionList == null) {
			actionList = new Vector();
		}
		actionList.addElement(actionAdapter);
		if (alignmentX != null) {
			button.setAlignmentX(alignmentX.floatValue());
		}
		if (alignmentY != null) {
			button.setAlignmentY(alignmentY.floatValue());
		} else {
			// With no explicit Y alignment buttons are centred at 0.5, keeping mixed-height items
			// on one centre line in a horizontal BoxLayout.
			button.setAlignmentY(0.50f);
		}
		String tipText = actionAdapter.getShortText();
		if (tipText != null && tipText.length() > 0) {
			button.setToolTipText(tipText);
		} else {
			button.setToolTipText(null);
		}
		// Accessible name falls back from full text to short text to long text; the last branch
		// may set a null or empty name.
		if (actionAdapter.getText() != null && actionAdapter.getText().length() > 0) {
			button.getAccessibleContext().setAccessibleName(actionAdapter.getText());
		} else if (actionAdapter.getShortText() != null && actionAdapter.getShortText().length() > 0) {
			button.getAccessibleContext().setAccessibleName(actionAdapter.getShortText());
		} else {
			button.getAccessibleContext().setAccessibleName(actionAdapter.getLongText());
		}
		
		// Accessible description prefers the tooltip, which already equals the short text, so the
		// second branch is reached only when both are empty.
		if (tipText != null && tipText.length() > 0) {
			button.getAccessibleContext().setAccessibleDescription(tipText);
		} else if (actionAdapter.getShortText() != null && actionAdapter.getShortText().length() > 0) {
			button.getAccessibleContext().setAccessibleDescription(actionAdapter.getShortText());
		} else {
			button.getAccessibleContext().setAccessibleDescription(actionAdapter.getText());
		}
		
		
		// resourceGroup is dereferenced without a check, so an adapter without a resource group
		// makes this throw after the button is already in the toolbar.
		button.setIcon(resourceGroup.getIcon());
		button.setMargin(new Insets(0,0,0,0));
		button.setOpaque(false);
		button.setVisible(actionAdapter.isVisible());
		// A fixed strut follows each item, so n actions add n struts of TOOLBAR_PADDING; these are
		// fillers and do not keep the toolbar visible.
		if (orientation == JToolBar.HORIZONTAL) {
			toolBar.add(Box.createHorizontalStrut(TOOLBAR_PADDING));
		} else {
			toolBar.add(Box.createVerticalStrut(TOOLBAR_PADDING));
		}
		return (AbstractButton)f.exitFunction(button);
	}
	
	/** Add a new Component to the tool bar 
	 * @param component A Component
	 */
	public void addComponent(Component component) {
		Function f = unit.entry(entryOf.Public, "addComponent(Component)");
		if (component == null) {
			throw new IllegalArgumentException();
		}
		toolBar.add(component);
		if (orientation == JToolBar.HORIZONTAL) {
			toolBar.add(Box.createHorizontalStrut(TOOLBAR_PADDING));
		} else {
			toolBar.add(Box.createVerticalStrut(TOOLBAR_PADDING));
		}
		f.exit();
	}
	
	/** Add a new JComponent to the tool bar 
	 * @param jComponent A JComponent
	 */
	public void addComponent(JComponent jComponent) {
		Function f = unit.entry(entryOf.Public, "addComponent(JComponent)");
		this.addComponent(jComponent, null, null);
		f.exit();
	}
	
	/** Add a new JComponent to the tool bar 
	 * @param jComponent A JComponent
	 * @param alignmentX A Float that specifies the x axis alignment
	 * @param alignmentY A Float that specifies the y axis alignment
	 */
	public void addComponent(JComponent jComponent, Float alignmentX, Float alignmentY) {
		Function f = unit.entry(entryOf.Public, "addComponent(JComponent, Float, Float)");
		if (jComponent == null) {
			throw new IllegalArgumentException();
		}
		if (alignmentX != null) {
			jComponent.setAlignmentX((float)alignmentX);
		}
		if (alignmentY != null) {
			jComponent.setAlignmentY((float)alignmentY);
		} else {
			// Only buttons get the default centre alignment; other components keep their own Y
			// alignment.
			if (jComponent instanceof AbstractButton) {
				jComponent.setAlignmentY(0.50f);
			}
		}
		toolBar.add(jComponent);
		// Components with no explicit background become transparent so the toolbar colour shows
		// through.
		if (!jComponent.isBackgroundSet()) {
			jComponent.setOpaque(false);
		}
		if (orientation == JToolBar.HORIZONTAL) {
			toolBar.add(Box.createHorizontalStrut(TOOLBAR_PADDING));
		} else {
			toolBar.add(Box.createVerticalStrut(TOOLBAR_PADDING));
		}
		f.exit();
	}
	
	/** Removes a component added to the tool bar
	 * @param component A Component
	 */
	public void removeComponent(Component component) {
		toolBar.remove(component);
	}

	/** Add a toolbar's contents to the current toolbar (no nesting)
	 * @param jToolBar A JToolBar
	 */
	public void addToolBar(JToolBar jToolBar) {
		Function f = unit.entry(entryOf.Public, "addToolBar(JToolBar)");
		// Components are copied into an array first because adding each one to this toolbar
		// removes it from jToolBar, which would shift live indexes.
		Component[] c = jToolBar.getComponents();
		for(int i=0;i<c.length;i++) {
			if (c[i] instanceof AbstractButton) {
				JToolBarAdapter.configureButton((AbstractButton)c[i]);
			}
			// Every child goes through addComponent(Component), so each gets a trailing strut; a
			// null child is rejected there.
			this.addComponent(c[i]);
		}
		f.exit();
	}
	
	/** Adds a separator to the ToolBar of a default width (1 pixel)
	 */
	public void addSeparator() {
		Function f = unit.entry(entryOf.Public, "addSeparator()");
		this.addSeparator(1);
		f.exit();
	}
	
	/** Adds a separator to the ToolBar with an explicit width
	 * @param width An integer that represents the separator's width
	 * or length, orientation depending.
	 */
	public void addSeparator(int width) {
		Function f = unit.entry(entryOf.Public, "addSeparator(int)");
		// A negative width selects the etched JToolBar separator; zero or more gives an invisible
		// strut of that many pixels along the axis.
		if (width < 0) {
			toolBar.addSeparator();
		} else {
			if (orientation == JToolBar.HORIZONTAL) {
				toolBar.add(Box.createHorizontalStrut(width));
			} else {
				toolBar.add(Box.createVerticalStrut(width));
			}
		}
		f.exit();
	}
	
	/** Adds a separator image to the ToolBar with an explicit dimension
	 * @param dimension A Dimension object for the separator's geometry
	 */
	public void addSeparator(Dimension dimension) {
		Function f = unit.entry(entryOf.Public, "addSeparator(Dimension)");
		JLabel label = new JLabel();
		// A null dimension leaves the label at its icon's preferred size.
		label.setPreferredSize(dimension);
		if (orientation == JToolBar.HORIZONTAL) {
			label.setIcon(new ImageIcon(ResImage.getImage("KFWd058", "FW")));
		} else {
			label.setIcon(new ImageIcon(ResImage.getImage("KFWd059", "FW")));
		}
		toolBar.add(label);
		f.exit();
	}
	
	/** Get the native component (a JToolBarAdapter in this case)
	 * @return the JToolBarAdapter toolBar
	 */
	@Override
	public Object getComponent(){
		Function f = unit.entry(entryOf.Public, "getComponent()");
		return f.exitFunction((Object)toolBar);
	}
	
	/** Get the toolbar  
	 * @return the JToolBarAdapter toolBar
	 */
	public JToolBarAdapter getToolBar(){
		Function f = unit.entry(entryOf.Public, "getToolBar()");
		return (JToolBarAdapter)f.exitFunction(toolBar);
	}
	
	/** Get the ActionAdapters added to the toolbar.
	 * @return An Enumeration of the ActionAdapters, or null if none were added
	 */
	public Enumeration getActions(){
		if (actionList != null) {
			return actionList.elements();	
		} else {
			return null;
		}
	}
	
	/** Update a Component that contains the other ActionAdapters.
	 * This is the Swing implementation, which adds the Actions
	 * in the same order as the FilteredModel.
	 * An ActionDispatcher an needs to have been set.
	 * @param model A FilteredModel that contains Actions as nodes
	 */
	@Override
	public void updateComponentFromModel(PBasedModel model){
		Function f = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");
		if (f.isTracing(classOf.Detail)) {
			f.print("ToolBarAdapter " + this.adapterID + " adding Actions from input FilteredModel");
		}
		ActionAdapter actionAdapter;
		PBased node;
		String nodeType;
		if (this.model != null) {
			// Iterates the argument, while the null check above tests the stored model field; the
			// two are expected to be the same object.
			for (Enumeration enumerator = ((PBasedContainer)model).elements(); enumerator.hasMoreElements();) {
				node = (PBased)enumerator.nextElement();
				nodeType = (String)node.getProperty("-1021");
				if (nodeType != null) {
					if (nodeType.equals("-11000")) {
						Integer actionID = (Integer)node.getProperty("-1020");
						// Unknown action IDs return null and are skipped, so a model entry without
						// a registered action leaves no gap.
						actionAdapter = (ActionAdapter)actionDispatcher.getAction(actionID);
						if (actionAdapter != null) {
							this.addAction(actionAdapter);
						}
					} else if (nodeType.equals("-4003")) {
						// Glue is horizontal in either orientation, so in a vertical toolbar it
						// does not push later items apart.
						toolBar.add(Box.createHorizontalGlue());
					} else if (nodeType.equals("-14010")) {
						Integer sep = (Integer)node.getProperty("-3005");
						if (sep != null) {
							this.addSeparator(sep.intValue());
						} else {
							// Passing null selects the Dimension overload, which adds an
							// orientation-specific image separator.
							this.addSeparator(null);
						}
					}
				}
			}
		}
		f.exit();
	}
	
	/** Manually free resources
	 * A ToolBarAdapter maintains a private Vector of ActionAdapters and
	 * a private reference to its native ToolBar.  The native toolbar and its
	 * contents as well as the vector of ActionAdapters must be eventually
	 * garbage collected to prevent memory leaks.  The toolbar and vector
	 * references are set to null.
	 * Once cleanup() has been called, the ToolBar is useless.
	 */
	@Override
	public void cleanup() {
		Function f = unit.entry(entryOf.Public, "cleanup()");
		super.cleanup();
		// Listeners are detached before toolBar.cleanup so emptying the toolbar does not trigger
		// validateToolbar and property updates on a dying adapter.
		if (toolBar != null) {
			if (toolBarListener != null) {
				toolBar.removeHierarchyListener(toolBarListener);
				toolBar.removeContainerListener(toolBarListener);
				toolBarListener = null;
			}
			toolBar.cleanup();
			toolBar = null;
		}
		if (actionList != null) {
			cleanupActionAdapters(actionList);
			actionList.removeAllElements();
			// Nulling the list makes getActions return null afterwards; other methods dereference
			// toolBar, so the adapter cannot be reused.
			actionList = null;
		}
		actionDispatcher = null;
		f.exit();
	}
	
	/** Clean up Toolbar and all of its contents but leave the toolbar alive
	 * for potential future use.
	 * <p>This method is used to clean up a ToolBar's contents explicitly.
	 * A ToolBar needs to be
	 * done frequently when state of the Actions have changed.  It should  
	 * be generally be followed by addAction() calls on the new Actions.
	 * <p>CAVEAT An application/plugin should invoke this method with
	 * due diligence since ActionAdapters cannot be easily re-initialized
	 * or recovered once they have been wiped.
	 */
	public void removeAll() {
		Function f = unit.entry(entryOf.Public, "removeAll()");
		if (toolBar != null) {
			// Removing children fires componentRemoved, so the toolbar hides itself until
			// something visible is added again.
			toolBar.removeAll();
		}
		if (actionList != null) {
			cleanupActionAdapters(actionList);
			// The list is emptied but kept, so getActions returns an empty enumeration rather than
			// null after this.
			actionList.removeAllElements();
		}
		f.exit();
	}
	
	/**
	 * Repaints only the parent's area; layout is not revalidated here.
	 */
	public void contentsUpdated() {
		if (toolBar != null) {
			JComponent parent = (JComponent) toolBar.getParent();
			if (parent != null) {
				parent.repaint(parent.getBounds());
			}
		}
	}

}

package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.dialogs.AdvancedFiltersDialog;
import candle.fw.pres.dialogs.BaseFilterPanel;
import candle.fw.pres.dialogs.ExpressionDisplayDialog;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 *  This class coordinates between a customized table adapter and a panel
 *  containing formulas - the Extended Expression Panel. The Extended Expression
 *  Panel contains a textfield for a currently selected table cell, and icon
 *  buttons which open the Formula Display dialog or provide access to the
 *  Advanced Filters dialog.
 *  
 *  Implementation: This class' most important method is the mousePressed()
 *  method. When a table cell is pressed, the method extracts the PredicateCellComposite
 *  instance and creates a copy. The copy is added to the Extended Expression
 *  panel. When focus gets transferred to the Extended Expression, JTextField, 
 *  the PredicateCellComposite instance which received focus is considered the
 *  source composite, and the other PredicateCellComposite is considered the target
 *  composite.
 *  
 *  Changes to the source composite are propagated to the target composite.
 *  This propagation is done through the ComponentChangeListener.
 */

public class GridCellComposite extends JComponent implements MouseListener,
		KeyListener, FocusListener, ActionListener,
		PredicateCellComposite.ComponentChangeListener {
	/*
	 * Constants and variables
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	
	/**
	 * Trace unit for this class.
	 */
	static  Unit unit = null;

	/**
	 * The icon used as the label for the Extended Expression text field.
	 */
	private static ImageIcon ExIcon;

	/*
	 * The table adapter shown by this component.
	 */
	private BasicEditTableAdapter editGrid;

	/*
	 * The parent panel for this JComponent, used for its edit definition
	 * and edit state.
	 */
	private BaseFilterPanel parent = null;

	/*
	 * The scroll pane holding the table.
	 */
	private transient JScrollPane editScrollPane;

	/*
	 * The JLabel which is used as the label for the Extended Expression.
	 */
	private transient JLabel label;

	/*
	 * The pane used to contain the currently selected cell, the Extended
	 * Expression Panel, etc. The contents of this field changes depending on
	 * what cells are pressed.
	 */
	protected transient JPanel expPane;

	/*
	 * The row of the currently selected cell in the grid.
	 */
	private int currentRow;

	/*
	 * The column of the currently selected cell in the grid.
	 */
	private int currentColumn;

	/*
	 * The PredicateCellComposite instance, i.e the formula which is contained
	 * within the current cell.
	 */
	private PredicateCellComposite currentComponent;

	/*
	 * The PredicateCellComposite instance for the Extended Expression field.
	 */
	private PredicateCellComposite expText;

	/*
	 * The source and target composites (text; the PredicateCellComposite instances).
	 * Updates to the source composite are made before updates to the target composite.
	 * The source is where the most recent change has been made, or, in the case of new
	 * text (when a different cell is selected), the expText/currentComponent whichever
	 * is the last one which received focus.
	 */
	private PredicateCellComposite sourceComposite;
	private PredicateCellComposite targetComposite;

	/*
	 * The panel which contains the buttons within the Extended Expression panel.
	 */
	private JPanel buttonPane;

	/*
	 * Used to store the PredicateCellComposite text before an edit action.
	 */
	private Object restoreText;

	/*
	 * A spacer to be placed in the center of the Extended Expression panel, when
	 * a text field is not shown.
	 */
	private JLabel blanker;

	/*
	 * The button which displays a client's Show Formula dialog.
	 */
	private JButton showFormula;

	/*
	 * The button which displays a client's Advanced Filters dialog.
	 */
	private JButton setAdvanced;

	/*
	 * The name of the last component to receive focus.
	 */
	private String lastFocusedComponent;

	/*
	 * The name of the object being edited, passed to the Show Formula dialog.
	 */
	private String editingObjectName;

	/*
	 * The cell editor which is currently being used. Within the mousePressed()
	 * method, we can determine whether or not a cell supports the Extended
	 * Expression panel by the instance of the cell editor. 
	 */
	private PredicateCellEditor cellEditor;

	/*
	 * Listens to cell editing events.
	 */
	private MyCellListener cellListener;

	/*
	 * The listener registered with the global focus manager.
	 */
	private GridCellEditorRemover editorRemover;

	/*
	 * Set once the first focus event on a composite has been handled.
	 */
	private boolean firstFocusGained = false;

	/*
	 * Guards componentChanged() against re-entry.
	 */
	private boolean ignoreChangeEvent = false;

	/*
	 * Size of the buttons in the Extended Expression panel.
	 */
	private final Dimension fixSize = new Dimension(20, 20);

	/*
	 * Field used to identify the Extended Expression cell.
	 */
	private final String EXTENDED_EXPRESSION = "ExtendedExp";
	
	/*
	 * Field used to identify the CurrentCell cell.
	 */
	private final String CURRENTCELL_EXPRESSION = "CurrentCellExp";

	static {
		unit = new Unit("GridCellComposite", "candle.fw.pres.adapters", "1.17");
		ExIcon = new ImageIcon(ResImage.getImage("SITCONDITION"));
	}
	
	/*
	 * Constructors
	 */

	/**
	 *  Creates a new instance around the given table adapter.
	 * @param editGrid The table adapter shown in the scroll pane.
	 * @param title The Strings translation that will produce the title of the border.
	 * @param baseFont The font to use as a basis for this component.
	 */
	public GridCellComposite(BasicEditTableAdapter editGrid, 
							String title, Font baseFont) {
		this(null, editGrid, title, baseFont, true);
	} 
	public GridCellComposite(BaseFilterPanel parent,
							BasicEditTableAdapter editGrid, String title,
							Font baseFont) {
		this(parent, editGrid, title, baseFont, true);
	} 

	/**
	 *  Creates a new instance around the given table adapter.
	 * @param editGrid The table adapter shown in the scroll pane.
	 * @param title The Strings translation that will produce the title of the border.
	 * @param baseFont The font to use as a basis for this component.
	 * @param bWithBorder Whether a titled border is drawn.
	 */
	public GridCellComposite(BasicEditTableAdapter editGrid, 
								String title, Font baseFont, boolean bWithBorder) {
		this(null, editGrid, title, baseFont, bWithBorder);
	} 
	/**
	 *  Creates a new instance around the given table adapter.
	 * @param parent The owning filter panel, or null.
	 * @param editGrid The table adapter shown in the scroll pane.
	 * @param title The Strings translation that will produce the title of the border.
	 * @param baseFont The font to use as a basis for this component.
	 * @param bWithBorder Whether a titled border is drawn.
	 */
	public GridCellComposite(BaseFilterPanel parent,
							BasicEditTableAdapter editGrid, String title,
							Font baseFont, boolean bWithBorder) {
		Function function = unit.entry(entryOf.Public, "GridCellComposite(BasicEditTableAdapter,String,Font,boolean)");
		this.editGrid = editGrid;
		this.parent = parent;
		// -1 means no cell has been selected yet. mousePressed replaces these values only for
		// valid cells.
		currentColumn = -1;
		currentRow = -1;
		restoreText = null;
		blanker = new JLabel("  ");
		editingObjectName = null;
		cellListener = new MyCellListener();
		cellEditor = null;

		setLayout(new BorderLayout());

		if (bWithBorder) {
			setBorder(BorderFactory.createTitledBorder(BorderFactory
							.createEtchedBorder(),
					ResString.getString(title),
					TitledBorder.LEFT,
					TitledBorder.DEFAULT_POSITION, baseFont, Colors.borderTextForeground()));
		}
		// Header drags do not repaint the table body until the drag ends.
		editGrid.getTableComponent().getTableHeader().setUpdateTableInRealTime(false);
		editScrollPane = new JScrollPane(editGrid.getTableComponent(),
										ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
										ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A zero minimum size lets the layout shrink the table area below its preferred size.
		editScrollPane.setMinimumSize(new Dimension(0, 0));
		add(editScrollPane, BorderLayout.CENTER);

		expPane = new JPanel(new BorderLayout());
		expPane.setBorder(BorderFactory.createRaisedBevelBorder());
		label = new JLabel(ExIcon);
		label.setFont(new Font(baseFont.getName(), Font.BOLD, baseFont.getSize()));
		buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(Box.createHorizontalStrut(4));

		add(expPane, BorderLayout.NORTH);
		expPane.add(label, BorderLayout.WEST);

		editGrid.getTableComponent().addMouseListener(this);

		// The TableSelectionEvent is used for both column and row selections.
		// In this case, row and column selection indicate that
		// the extended expression panel should be cleared.
		editGrid.addTableSelectionListener(new TableSelectionListener() {
			public void rowOrColumnSelected(TableSelectionEvent tse) {
				clearExtendedComponent();
			}
		});

		// A new listener is registered with the global focus manager for every instance, and
		// cleanup() removes it again.
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		editorRemover = new GridCellEditorRemover(editGrid, kfm);
		kfm.addPropertyChangeListener("permanentFocusOwner", //$NON-NLS-1$
										editorRemover);
		function.exit();
	} 


	public void setButtons() {
		Function function = unit.entry(entryOf.Public, "setButons");
		setButtons(true);
		function.exit();
	}
	public void setButtons(boolean showEdit) {
		Function function = unit.entry(entryOf.Public, "setButons(boolean)");

		// Calling this again rebuilds the buttons from scratch. The old buttons are dropped, but
		// their listeners still point at this object.
		buttonPane.removeAll();

		// Without a parent or an edit definition, the advanced button is shown by default. The
		// property must hold a Boolean, or the cast fails.
		Boolean more = Boolean.TRUE;
		if (parent!=null) {
			// the edit definition can suppress the advanced filters button
			MutablePBased def = parent.getEditDef();
			if (def != null) {
				more = (Boolean)def.getProperty("-2103b", Boolean.TRUE);
			}
		}
		if (showEdit && more.booleanValue() && this.editGrid.isFilter()) {
			// add a button to bring the user to an advanced filters panel
			setAdvanced = new JButton();
			setAdvanced.setIcon(new ImageIcon(ResImage
					.getImage("ADVANCEDDISPLAY")));
			setAdvanced.addActionListener(this);
			setAdvanced.setToolTipText(ResString.getString("ADVANCEDDISPLAY"));
			setAdvanced.setMinimumSize(fixSize);
			setAdvanced.setMaximumSize(fixSize);
			setAdvanced.setPreferredSize(fixSize);
			setAdvanced.setOpaque(false);
			setAdvanced.setFocusPainted(false);

			buttonPane.add(setAdvanced);
			buttonPane.add(Box.createHorizontalStrut(4));
		}

		showFormula = new JButton();
		showFormula.setIcon(new ImageIcon(ResImage.getImage("EXPFORMULADISPLAY")));
		showFormula.addActionListener(this);
		showFormula.setToolTipText(ResString.getString("EXPFORMULADISPLAY"));
		showFormula.setMinimumSize(fixSize);
		showFormula.setMaximumSize(fixSize);
		showFormula.setPreferredSize(fixSize);
		showFormula.setOpaque(false);
		showFormula.setFocusPainted(false);

		buttonPane.add(showFormula);
		buttonPane.add(Box.createHorizontalStrut(4));

		expPane.add(buttonPane, BorderLayout.EAST);
		function.exit();
	}

	public void setShowFormulaEnabled(boolean on)
	{
		if (showFormula!=null)
			showFormula.setEnabled(on);
	}
	
	/**
	 * After cleanup the instance cannot be reused. Most methods would dereference null fields.
	 */
	public void cleanup() {
		if (editorRemover != null) {
			editorRemover.mgr.removePropertyChangeListener("permanentFocusOwner", editorRemover); //$NON-NLS-1$
			editorRemover = null;
		}
		if (cellEditor != null) {
			cellEditor.removeCellEditorListener(cellListener);
			cellEditor = null;
		}
		if (expPane != null) {
			expPane.removeAll();
			expPane = null;
		}
		if (buttonPane != null) {
			buttonPane.removeAll();
			buttonPane = null;
		}
		editGrid = null;
		sourceComposite = null;
		targetComposite = null;
		currentComponent = null;
		restoreText = null;
		blanker = null;
		showFormula = null;
		setAdvanced = null;
		lastFocusedComponent = null;
		editingObjectName = null;
		cellListener = null;
		if (editScrollPane != null) {
			editScrollPane.removeAll();
			editScrollPane = null;
		}
		label = null;
		expText = null;
	}
	public void reset() {
		clearExtendedComponent();
		// also remove any editor still active in the table
		editGrid.getTableComponent().removeEditor();
	}
	public void refresh() {
		
	}
	
	public void setEditingObjectName(String name) {
		// This throws NullPointerException when name is null.
		editingObjectName = new String(name);
	}

	public String editingObjectName() {
		return editingObjectName;
	}

	public void setGridRowHeader(int rowIndex, boolean bValid) {
		editGrid.setRowHeader(editScrollPane, rowIndex, bValid);
	}

	/*
	 * Work methods.
	 */

	/**
	 *  If the appropriate cell containing an Predicate formula is pressed,
	 *  the Extended Expression panel is opened which contains a textfield
	 *  for the current cell.
	 */
	public void mousePressed(MouseEvent event) {
		Function function = unit.entry(entryOf.Public, "mousePressed(MouseEvent)");
		Point xy = event.getPoint();
		Component source = event.getComponent();
		// Only handle mouse events that are on the table.
		if (!(source instanceof JTable)) {
			function.exit();
			return;
		}

		JTable table = ((JTable) source);

		// Retrieve the row and column position
		// of the table cell that was able to be clicked.
		int row = table.rowAtPoint(xy);
		int column = table.columnAtPoint(xy);

		// Disqualify all other clicks -- header clicks, areas outside of tables,
		// areas in tables that are not cells.
		if (row < 0 || row >= table.getRowCount() || column < 0 || column >= table.getColumnModel().getColumnCount())
			return;

		// Remove the current cell editor listener to avoid duplicate calls to
		// this method.
		if (cellEditor != null)
			cellEditor.removeCellEditorListener(cellListener);

		// Now get the cell editor and update instance variables.
		TableCellEditor editor = table.getColumnModel().getColumn(column).getCellEditor();
		if (editor instanceof PredicateCellEditor) {
			cellEditor = (PredicateCellEditor) editor;
			cellEditor.addCellEditorListener(cellListener);
		} 
		// remove any pre-existing extended component before attempting to attach
		// this one
		clearExtendedComponent();
		// Determine if the cell selected belongs in the table
		// after all components have been removed.
		if (row == -1 || column == -1) {
			function.exit();
			return;
		}
		currentRow = row;
		currentColumn = column;


		if (!editGrid.supportsExtendedEdit(table, row, column)) {
			// only cells supporting the extended edit get the Extended Expression panel
			function.exit();
			return;
		}
		
		// Now, get the component at the row and column and save the current
		// variable.
		Component component = table.getComponentAt(xy);
		if (component instanceof PredicateCellComposite) {
			// before re-assigning remove any listeners, otherwise you end up with
			// refs to defunct objects
			if (sourceComposite != null) {
				// The old pair is detached before new ones are assigned. Otherwise they would keep
				// calling this object, and their names would still match the focus logic.
				// targetComposite is assumed to be non-null whenever sourceComposite is set, which
				// holds because both are assigned together below.
				sourceComposite.removeKeyListener(this);
				sourceComposite.removeComponentChangeListener(this);
				sourceComposite.setName("");
				sourceComposite.removeFocusListener(this);
				targetComposite.removeFocusListener(this);								
				targetComposite.removeComponentChangeListener(this);								
			}
			currentComponent = (PredicateCellComposite) component;

			// Create a PredicateCellComposite that is the same but disconnected from the
			// table
			// so that the user can play with the expression and the system can
			// maintain the current expression state.
			expText = new PredicateCellComposite(
					currentComponent.getContext(),
					currentComponent.getAttribute(), 
					currentComponent.getExpressionPredicate(),
					editGrid.isSituation(), 
					editGrid.isQuery(), 
		 			editGrid.getTableComponent(),
					row, column);
			expText.copy(currentComponent);
			// The value is cloned shallowly so that later in-place edits to the cell's value
			// object do not change what ESC restores.
			restoreText = ObjectCloneHelper.cloneShallow(currentComponent.getValue());

			// Now modify the displayed component and add the text field
			PredicateCellComposite focusComponent = expText;
			focusComponent.setValue(currentComponent.getValue());
			focusComponent.setName(EXTENDED_EXPRESSION);
			currentComponent.setName(CURRENTCELL_EXPRESSION);
			// At the start the cell is the source, so edits in the cell flow into the Extended
			// Expression field until focus moves.
			sourceComposite = currentComponent;
			targetComposite = focusComponent;

	 		// we must keep track of the last component that we selected on
			lastFocusedComponent = sourceComposite.getName();
			
			// watch for focus changes so that the target and source
			// components can be set properly
			sourceComposite.addFocusListener(this);	
			targetComposite.addFocusListener(this);	

			// we watch for editing changes
			sourceComposite.addComponentChangeListener(this);
			targetComposite.addComponentChangeListener(this);

			// we watch for ESC
			sourceComposite.addKeyListener(this);

			expPane.add(expText, BorderLayout.CENTER);
		}
		expPane.invalidate();
		expPane.validate();
		expPane.repaint();

		function.exit();
	}

	/**
	 * Removes the current ExtendedExpressionPane and the text field contained
	 * within it.
	 */
	private void clearExtendedComponent() {
		Function function = unit.entry(entryOf.Public, "clearExtendedComponent()");
		// The panel is rebuilt in the fixed order label, spacer, buttons. buttonPane must already
		// exist through setButtons(), and this must not be called after cleanup(), which nulls
		// expPane.
		expPane.removeAll();
		expPane.add(label, BorderLayout.WEST);
		expPane.add(blanker, BorderLayout.CENTER);
		expPane.add(buttonPane, BorderLayout.EAST);
		expPane.invalidate();
		expPane.validate();
		expPane.repaint();

		function.exit();
	} 

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent event) {
		Function function = unit.entry(entryOf.Public, "focusGained(FocusEvent)");

		Component comp = event.getComponent();
		// nothing to do until an extended expression has been created
		if (expText==null) {
			function.exit();
			return;
		}

		String name = comp.getName();
		// Focus events come in bursts. Only the first event for a newly focused composite swaps
		// source and target. A repeat event for the same name, or an event on an unnamed
		// component, only moves the caret. The first event after construction is always processed,
		// because firstFocusGained starts false.
		if (firstFocusGained && 
			(name==null || name.equals(lastFocusedComponent)))
		{
			// Focus events and updates are coalesced.  We get a lot of focus events but we only
			// want to process the first one.  This code must handle the case where we get another
			// focus but do not process it and only display the same text.
			if (comp instanceof JTextField)
			{
				JTextField tf = (JTextField)comp;
				// move the caret to the end of the text
				String focusText = tf.getText();
				int len = focusText.length();
				tf.setSelectionStart(len);	// cancel highlighting
				tf.setSelectionStart(len);  // cursor should go to the end
			}
			function.exit();
			return;
		}

		// we have to change the focus that was just lost
		firstFocusGained = true;
		lastFocusedComponent = comp.getName();

		// The names set in mousePressed decide the direction of propagation. A composite with any
		// other name leaves source and target unchanged.
		if (name!=null && name.equals(EXTENDED_EXPRESSION)) {
			sourceComposite = expText;
			targetComposite = currentComponent;
		}
		else if (name!=null && name.equals(CURRENTCELL_EXPRESSION)) {
			sourceComposite = currentComponent;
			targetComposite = expText;
		}
		// The target's value is saved here so that ESC in the source can roll back to it. This
		// overwrites the clone taken in mousePressed with the live value object, not a copy.
		restoreText = targetComposite.getValue();

		// remove the previous listener (if it has not been removed already)
		try {targetComposite.removeKeyListener(this);}
		catch (Exception e) {}
		// get ESC on this component also
		sourceComposite.addKeyListener(this);
		function.exit();
	} 
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
	}

	/**
	 *  Shows the appropriate dialog when the formula or filter button is
	 *  pressed.
	 */
	public void actionPerformed(ActionEvent event) {
		Function function = unit.entry(entryOf.Public, "ActionPerformed(ActionEvent)");
		Object button = event.getSource();
		if (button == this.showFormula) {
			try {
				// Show a floating dialog for the formulas of the grid.
				Dialog owner = (Dialog)SwingUtilities.getAncestorOfClass(Class.forName("java.awt.Dialog"), this); //$NON-NLS-1$
				new ExpressionDisplayDialog(owner, editGrid, editingObjectName)
										.setVisible(true);
			} catch (Exception e) {
				if ( function.isTracing(classOf.Error) ) {
					function.print("EXCEPTION: unable to open Show Formula dialog: "  //$NON-NLS-1$
							 + event.toString()); 
				}
			}	
		}
		else if (button == this.setAdvanced) {
			try {
				// If parent is null, this throws. The catch below turns that into a trace message.
				PBasedModel filter = (PBasedModel)parent.getEditState();
				PBasedTable sitTable = editGrid.getTable();
				// The dialog opens only when both the table and the edit state are present.
				// Otherwise the click does nothing.
				if (sitTable!=null && filter!=null)
				{
					// Show a floating dialog for the table and the edit state.
					Dialog owner = (Dialog)SwingUtilities.getAncestorOfClass(Class.forName("java.awt.Dialog"), this); //$NON-NLS-1$
					new AdvancedFiltersDialog(owner, sitTable, filter)
											.setVisible(true);
				}												
										
			} catch (Exception e) {
				if ( function.isTracing(classOf.Error) ) {
					function.print("EXCEPTION: unable to open Advanced Filters dialog: "  //$NON-NLS-1$
							 + event.toString()); 
				}
			}	
		}
		function.exit();
	} 

	/*
	 * (non-Javadoc)
	 * 
	 * @see PredicateCellComposite.ComponentChangeListener#componentChanged(PredicateCellComposite)
	 */
	public void componentChanged(PredicateCellComposite newComponent) {
		// the flag is set when this method recursively calls itself
		// if that's the case get out to avoid loops
		if (ignoreChangeEvent)
			return;
		
		// copy() on the other composite can fire componentChanged back into this listener. The
		// flag stops that echo from copying the value back and forth without end. The flag is only
		// reset on normal return, so an exception thrown from copy() would leave it set and block
		// all later propagation.
		ignoreChangeEvent = true;
		/*
		 * If the changed component is the current cell, update the extended
		 * expression instead of the current cell.
		 */
		PredicateCellComposite toUpdate = currentComponent;
		if (toUpdate != null && newComponent != null) {
			// Changes are always copied to the composite that did not change. The current cell
			// updates expText, and anything else updates currentComponent. Both names must be set
			// before this runs, otherwise getName() may be null.
			if (newComponent.getName().equals(currentComponent.getName()))
				// update the extended expression
				toUpdate = expText;
			
			// This call sets the common variables of the current component 
			// and the new component coming in 
			toUpdate.copy(newComponent);
		}
		ignoreChangeEvent = false;
	} 

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent event) {
		Function function = unit.entry(entryOf.Public, "keyTyped(KeyEvent)");

		Component comp = event.getComponent();
		if (comp instanceof JTextField) {
			JTextField tf = (JTextField)comp; 
			// This compares the typed character with the ESC key code. That works because
			// VK_ESCAPE and the ESC character share the value 27.
			if (event.getKeyChar()==KeyEvent.VK_ESCAPE) {
				event.consume();
				if (restoreText!=null) {
					// restore the original text
					sourceComposite.setValue(restoreText);
					tf.setText(sourceComposite.getValue().toString());
				}
				else
					tf.setText("");
			} 
		} 
		function.exit();
	} 

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode()==KeyEvent.VK_F2) {
			// F2 moves focus to the other composite. This assumes mousePressed has already set
			// targetComposite. Until then it is null.
			targetComposite.requestFocus();
		} 
	} 

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
	} 

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent event) {
	} 

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent event) {
	} 

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent event) {
	} 

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent event) {
	} 

	/*
	 * Accessor methods.
	 */

	/**
	 * Returns the enclosing JScrollPane which contains the table.
	 */
	public JScrollPane getScrollPane() {
		return editScrollPane;
	} 

	/*
	 * Inner classes.
	 */

	/**
	 *  Monitors editing actions, such as cancel and stop, to maintain the UI
	 *  state.
	 */
	private class MyCellListener implements CellEditorListener {

	/**
	 *  Called when an editing operation ends. Removes the extended component.
	 */
	public void editingStopped(ChangeEvent event) {
		clearExtendedComponent();
	}

	/**
	 *  Called when an editing action canceled. Removes the extended component.
	 */
	public void editingCanceled(ChangeEvent event) {
		clearExtendedComponent();
	} 
} // GridCellComposite.MyCellListener

	class GridCellEditorRemover implements PropertyChangeListener {
		JTable table = null;
		KeyboardFocusManager mgr = null;

		/**
		 * The table is taken from the adapter once, at construction. Later changes to the
		 * adapter's table component are not seen.
		 */
		public GridCellEditorRemover(TableAdapter adapter, KeyboardFocusManager mgr) {
			this.table = adapter.getTableComponent();
			this.mgr = mgr;
		}
		public void propertyChange(PropertyChangeEvent e) {
			// only act while the table is being edited
			if (!table.isEditing())
				return;

			// If the focus owner is not the table but a cell EXTENDED_EXPRESSION
			// then do not participate in stopping the edit
			Component c = mgr.getPermanentFocusOwner();

			// This walks up the parent chain from the permanent focus owner. If the walk reaches
			// the table or runs out of parents, nothing happens. If it meets the Extended
			// Expression field, the edit must stay open, because that field edits the same cell.
			while (true) {
				if (c == null || c == table) break;
				if (EXTENDED_EXPRESSION.equals(c.getName()))
					return;				
				// test if we are sitting in the root pane
				if (c instanceof RootPaneContainer) {
					// Focus has moved out of the table to another component inside the same
					// window. Stopping the edit commits the cell value. If the editor refuses to
					// stop, for example on invalid input, editing is cancelled, so the table never
					// stays in editing mode after focus has left it.
					if (c==javax.swing.SwingUtilities.getRoot(table)) {
						// focus left the table for its window: end the cell edit
						// and remove the extended component
						table.getCellEditor().stopCellEditing();
						clearExtendedComponent();
						if (table.isEditing()) {
							table.getCellEditor().cancelCellEditing();
						}
					}
					break;
				}
				c = c.getParent();
			}
		}
	} // GridCellEditorRemover
} // GridCellComposite

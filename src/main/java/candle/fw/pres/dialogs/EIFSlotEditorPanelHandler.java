/*
 * Drives a slot-mapping editor panel. It loads the slot definitions of a chosen event class into
 * two tables: one for slots the base event class defines and one for all others. The user maps
 * each slot to an attribute or a literal value, and the edited slot list is written back into a
 * data pool. setData reads the pool's initial values and holds off initializeSlots until the
 * dialog is showing; initializeSlots loads the base class first, filling Base_Slot_Names, which
 * every later loadSlots uses to route rows between the tables. Each table row is a Vector of eight
 * SlotCell objects in COL_ order, and every edit, toggle or focus change calls setCellControls to
 * recompute which cells in that row are visible and whether OK is enabled.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.EIFSlotEntry;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MCSAttributeManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public class EIFSlotEditorPanelHandler extends EIFSlotEditorBasePanelHandler
		implements ActionListener, FocusListener, KeyListener
{
	static public final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Trace unit for this class; most methods below open a Function from it on entry and close it
	 * with exit or exitFunction before returning.
	 */
	private static Unit unit = null;
	static {
		unit = new Unit("EIFSlotEditorPanelHandler", "candle.fw.pres.dialogs", "1.36"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static final Bundle bundle = KfwBundle.getBundle();
	private static final Bundle imageBundle = KfwImageBundle.getBundle();
	/**
	 * Source of the warning message texts shown by getData and loadSlots.
	 */
	private static final ResourceBundle msgBundle = ResourceBundle
			.getBundle("candle.fw.resources.KfwMessageBundle"); //$NON-NLS-1$

	/**
	 * Choices offered by every TimeComboBoxCell; the empty first entry is selected when a slot has
	 * no saved time format.
	 */
	private static final String TIME_FORMATS[] =
	{ "", "date", "time", "datetime" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * Default event class whose slots fill the base table; initializeSlots loads it before any
	 * other class.
	 */
	private static final String BASE_EVENT_CLASS = "Omegamon_Base";
	private String baseEventClass = BASE_EVENT_CLASS;
	/**
	 * Number of blank rows generateEmptyRows appends to the extended table when the typed class
	 * has no attribute group.
	 */
	private static final int EMPTY_ROW_COUNT = 5;
	/**
	 * Running counter that SlotCell's constructor hands out so each cell's toString carries a
	 * distinct id; it is shared by all handler instances.
	 */
	static private int UslotID = 0;

	/**
	 * Incremented once per column constant below, so the constants become 0 to 7 in declaration
	 * order and the counter ends at 8, the header array length. Reordering these declarations
	 * renumbers the columns, and the row vectors built in loadSlots and getBlankRow must add cells
	 * in this same order.
	 */
	private static int slotTableColumns = 0;

	private static final int COL_VALIDSLOT = slotTableColumns++;
	private static final int COL_SLOTNAME = slotTableColumns++;
	private static final int COL_MAPPEDATTRIBUTE = slotTableColumns++;
	private static final int COL_PROCESSENUM = slotTableColumns++;
	private static final int COL_MAPENUM = slotTableColumns++;
	private static final int COL_MULTIPLIER = slotTableColumns++;
	private static final int COL_TIMEFORMAT = slotTableColumns++;
	private static final int COL_LITERALVALUE = slotTableColumns++;

	/**
	 * Header objects for the columns that show an icon rather than text; EmptyColumnID prints as
	 * an empty string, so these headers show no caption.
	 */
	private final EmptyColumnID VALID_SLOT = new EmptyColumnID(COL_VALIDSLOT);
	private final String SLOT_NAME = bundle.getString("EIFSLOT_COL_SLTNAME"); //$NON-NLS-1$
	private final String MAPPED_ATTRIBUTE = bundle.getString("EIFSLOT_COL_MAPATTR"); //$NON-NLS-1$
	private final String PROCESS_ENUM = bundle.getString("EIFSLOT_COL_PROCENUM"); //$NON-NLS-1$
	private final EmptyColumnID MAP_ENUM = new EmptyColumnID(COL_MAPENUM);
	private final String MULTIPLIER = bundle.getString("EIFSLOT_COL_MULTIPLIER"); //$NON-NLS-1$
	private final String TIME_FORMAT = bundle.getString("EIFSLOT_COL_TIMEFRMT"); //$NON-NLS-1$
	private final String LITERAL_VALUE = bundle.getString("EIFSLOT_COL_LITERAL"); //$NON-NLS-1$
	/**
	 * Captions and title used in the map button's HTML tooltip.
	 */
	private final String MAP_VALUE = bundle.getString("EIFSLOT_MAPEDIT_VALUE"); //$NON-NLS-1$
	private final String MAP_DISPLAY = bundle.getString("EIFSLOT_MAPEDIT_DISPLAY"); //$NON-NLS-1$
	private final String MAP_TITLE = bundle.getString("EIFSLOT_MAPEDIT_TITLE"); //$NON-NLS-1$
	/**
	 * Component names given to the two tables; isCellEditable compares a table's name with
	 * BASE_TABLE to tell which table a click came from.
	 */
	private final String BASE_TABLE = "BaseSlots"; //$NON-NLS-1$
	private final String EXTENDED_TABLE = "ExtendedSlots"; //$NON-NLS-1$

	/**
	 * Slot names for which loadSlots never adds blank entries. They still go into definedSlotNames
	 * and Base_Slot_Names, and a slot with one of these names that is already in the pool's list
	 * still gets a row.
	 */
	private static final String IMMUTABLE_SLOT_NAMES[] =
	{ "server_handle", "date_reception", "event_handle", "administrator", "acl", "credibility",
			"duration", "num_actions", "cause_date_reception", "cause_event_handle", "cms_hostname",
			"cms_port", "integration_type", "master_reset_flag", "situation_name", "situation_type",
			"situation_origin", "situation_displayitem", "situation_time", "situation_status",
			"situation_thrunode", "situation_eventdata", "situation_group", "situation_fullname",
			"status", };

	private CPanel cPanel = null;
	private JTextField eventClassNameBox = null;
	private JButton eventClassSelectorButton = null;
	private JSplitPane slotSplitPane = null;
	private JScrollPane baseScrollPane = null;
	private JScrollPane extendedScrollPane = null;
	private JTable baseSlotTable = null;
	private JTable extendedSlotTable = null;
	private JButton OKButton = null;
	private JCheckBox mapAll = null;
	private PBasedPanelDataPool thePool;
	/**
	 * Both models hold rows of SlotCell objects rather than plain values; the renderer and editor
	 * below depend on that.
	 */
	private DefaultTableModel baseSlotTableModel = new DefaultTableModel();
	private DefaultTableModel extendedSlotTableModel = new DefaultTableModel();
	/**
	 * Background applied by the renderer and the combo cells so every cell matches the table.
	 */
	private Color tableBgnd = Colors.tableBackground();
	private Object[] SLOT_TABLE_HEADERS;
	/**
	 * Name and float verifiers are shared by all rows; the cell text verifiers are created one per
	 * table in afterPanelBuilt because each reads the editing row of its own table.
	 */
	private FloatInputVerifier floatInputVerifier = new FloatInputVerifier();
	private SlotNameInputVerifier slotNameInputVerifier = new SlotNameInputVerifier();
	private CellTextInputVerifier baseCellTextInputVerifier;
	private CellTextInputVerifier extendedCellTextInputVerifier;
	Frame parentFrame = null;
	/**
	 * Names of the base class's slots, filled on the first loadSlots of baseEventClass. Every
	 * later load checks membership here to choose the target table, so this must be set before any
	 * other class loads.
	 */
	String Base_Slot_Names[] = null;
	/**
	 * Base class slot property sets keyed by slot name; they stand in for the group's attributes
	 * when a typed class has no attribute group.
	 */
	Hashtable Base_Slot_Entries = null;
	/**
	 * Property sets of the slots the currently loaded class defines, keyed by slot name. Rebuilt
	 * on each load and used to flag extended rows whose names the class does not define.
	 */
	Hashtable definedSlotNames = new Hashtable();
	/**
	 * Cleared by loadSlots when the typed class has no attribute group. In that case extended slot
	 * names become editable, blank rows are added, and undefined names no longer disable OK.
	 */
	boolean validClass = true;
	/**
	 * Class last passed to loadSlots; a repeat request for the same name returns without
	 * reloading.
	 */
	String lastClassRequested = null;
	/**
	 * Dialog that receives the busy cursor during loadSlots.
	 */
	JDialog sltDlg = null;
	/**
	 * Ensures the one-pixel row height increase in loadSlots happens once rather than on every
	 * reload.
	 */
	private boolean hasBreathingRoom = false;

	/**
	 * Attribute objects resolved from the pool's ATTR_LIST. Every AttributeComboBoxCell builds its
	 * items from this list, so setData must fill it before any row is built.
	 */
	private Array validAttributes;

	/**
	 * Column header identity for captionless columns: toString yields an empty string for the
	 * header, and equals compares column indexes, so two instances for the same column are equal.
	 */
	private class EmptyColumnID
	{
		int columnID;

		EmptyColumnID(int columnID)
		{
			this.columnID = columnID;
		}

		public String toString()
		{
			return new String();
		}

		public boolean equals(Object other)
		{
			if (other == this) return true;
			boolean equality = false;
			if (other instanceof EmptyColumnID)
			{
				equality = columnID == ((EmptyColumnID) other).columnID;
			}
			return equality;
		}
	}

	/**
	 * Constructor; builds the slot table headers.
	 * 
	 */
	public EIFSlotEditorPanelHandler()
	{
		Function function = unit.entry(entryOf.Public, "EIFSlotEditorPanelHandler");
		// Fills the header array in column-index order so prepTable adds columns whose model index
		// matches each COL_ constant.
		SLOT_TABLE_HEADERS = new Object[slotTableColumns];
		SLOT_TABLE_HEADERS[COL_VALIDSLOT] = VALID_SLOT;
		SLOT_TABLE_HEADERS[COL_SLOTNAME] = SLOT_NAME;
		SLOT_TABLE_HEADERS[COL_MAPPEDATTRIBUTE] = MAPPED_ATTRIBUTE;
		SLOT_TABLE_HEADERS[COL_PROCESSENUM] = PROCESS_ENUM;
		SLOT_TABLE_HEADERS[COL_MAPENUM] = MAP_ENUM;
		SLOT_TABLE_HEADERS[COL_MULTIPLIER] = MULTIPLIER;
		SLOT_TABLE_HEADERS[COL_TIMEFORMAT] = TIME_FORMAT;
		SLOT_TABLE_HEADERS[COL_LITERALVALUE] = LITERAL_VALUE;
		function.exit();
	}

	/**
	 * Overridden from EIFSlotEditorBasePanelHandler class
	 * 
	 * @param int
	 *            row
	 * @return boolean
	 */
	boolean rowInsertsAreValid(int row)
	{
		// Reports row inserts as allowed only while the loaded class has no attribute group, which
		// is also when extended slot names can be edited.
		return !validClass;
	}

	/**
	 * Overridden from EIFSlotEditorBasePanelHandler class
	 * 
	 * @param String
	 *            action
	 * @param int
	 *            row
	 */
	void actionTaken(String action, int row)
	{
		// A row action may change which extended rows show the warning icon, so only the OK button
		// state is recomputed.
		setCellControls(null);
	}

	/**
	 * Accessor for overriding event class
	 * 
	 * @return String
	 */
	public String getBaseEventClass()
	{
		return baseEventClass;
	}

	public void afterPanelBuilt()
	{
		Function function = unit.entry(entryOf.Public, "afterPanelBuilt"); //$NON-NLS-1$
		super.afterPanelBuilt();
		cPanel = tPanel();

		// Find the parent frame....
		Container parent = cPanel.getParent();
		parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);

		// the base panel code...
		eventClassNameBox = (JTextField) cPanel.getComponent("EVENT_CLASS_NAME_BOX");
		// Every child below is found by component name, so these names must match those the panel
		// was built with.
		eventClassSelectorButton = (JButton) cPanel.getComponent("EVENT_CLASS_SELECTION_BUTTON");
		slotSplitPane = (JSplitPane) cPanel.getComponent("SLOT_SPLIT_PANE");
		baseScrollPane = (JScrollPane) cPanel.getComponent("BASE_SCROLL_PANE");
		extendedScrollPane = (JScrollPane) cPanel.getComponent("EXTENDED_SCROLL_PANE");
		baseSlotTable = (JTable) cPanel.getComponent("BASE_SLOT_TABLE");
		extendedSlotTable = (JTable) cPanel.getComponent("EXTENDED_SLOT_TABLE");
		mapAll = (JCheckBox) cPanel.getComponent("MAP_ALL");

		// Each table gets its own model and a cell text verifier bound to that table, because the
		// verifier reads the table's editing row.
		baseSlotTable.setModel(baseSlotTableModel);
		baseSlotTable.setName(BASE_TABLE);
		baseCellTextInputVerifier = new CellTextInputVerifier(baseSlotTable);
		extendedSlotTable.setModel(extendedSlotTableModel);
		extendedSlotTable.setName(EXTENDED_TABLE);
		extendedCellTextInputVerifier = new CellTextInputVerifier(extendedSlotTable);
		setMouseListener(extendedSlotTable);
		// Columns are added by prepTable after the models are attached, so the editor and renderer
		// it installs apply to the final column set.
		prepTable(baseSlotTable, baseScrollPane);
		prepTable(extendedSlotTable, extendedScrollPane);

		FontMetrics fontMetrics = eventClassNameBox
				.getFontMetrics(eventClassNameBox.getFont());
		Dimension d = eventClassNameBox.getPreferredSize();
		// Fixes the class name field at thirty-two widths of 'W'; for example, a font whose 'W' is
		// nine pixels wide gives 32 x 9 = 288 pixels. Minimum and maximum are pinned to the same
		// size so layout can neither stretch nor squeeze the field.
		d.width = fontMetrics.charWidth('W') * 32;
		eventClassNameBox.setPreferredSize(d);
		eventClassNameBox.setSize(d);
		eventClassNameBox.setMaximumSize(d);
		eventClassNameBox.setMinimumSize(d);

		// Both focus loss and Enter reload the slots for whatever class name has been typed.
		eventClassNameBox.addFocusListener(this);
		eventClassNameBox.addKeyListener(this);

		eventClassSelectorButton.addActionListener(this);
		ImageIcon icon = new ImageIcon(ResImage.getImage("CHANNEL_ADAPTER_ICON"));
		eventClassSelectorButton.setIcon(icon);
		eventClassSelectorButton.setToolTipText(bundle.getString("KFWmcs04"));
		// The button is sized to the icon plus six pixels across and five pixels down, used as its
		// preferred, minimum and maximum size.
		d = new Dimension(icon.getIconWidth() + 6, icon.getIconHeight() + 5);
		eventClassSelectorButton.setPreferredSize(d);
		eventClassSelectorButton.setMinimumSize(d);
		eventClassSelectorButton.setMaximumSize(d);
		function.exit();
	}

	// the FocusListener interface...
	public void focusGained(FocusEvent event)
	{
		;
	}

	public void focusLost(FocusEvent event)
	{
		// The focus listener is detached while loading, so focus moving to a warning dialog shown
		// by loadSlots cannot call this method again mid-load; it is added back afterwards.
		eventClassNameBox.removeFocusListener(this);
		// Quotes are stripped before the name reaches loadSlots, so a quoted name and its unquoted
		// form count as the same request.
		loadSlots(cleanUpClassName(eventClassNameBox.getText()));
		setCellControls(null);
		eventClassNameBox.addFocusListener(this);
	}

	// and the KeyListener interface...
	public void keyTyped(KeyEvent event)
	{
		char kc = event.getKeyChar();

		// Enter reloads the slots the same way focus loss does; the character still goes through
		// the filter below afterwards.
		if (kc == KeyEvent.VK_ENTER)
		{
			eventClassNameBox.removeFocusListener(this);
			loadSlots(cleanUpClassName(eventClassNameBox.getText()));
			setCellControls(null);
			eventClassNameBox.addFocusListener(this);
		} // end of keycode check.

		// if we got a valid backspace or delete char, you're valid too....
		if (kc != KeyEvent.VK_BACK_SPACE && kc != KeyEvent.VK_DELETE
				&& kc != KeyEvent.VK_CLEAR)
		{
			// Backspace, delete and clear skip this check. Other typed characters must fall in
			// this class, where the commas are literal: letters, digits, comma, underscore, dot,
			// hyphen, plus, slash and percent pass. For example 'a' or ',' passes, while a space
			// beeps and is consumed so it never reaches the field.
			String pattern = "[a-z,A-Z,0-9,_,.,\\-,+,/,%]+";
			String tVal = String.valueOf(kc);

			if (!Pattern.compile(pattern).matcher(tVal).matches())
			{
				event.getComponent().getToolkit().beep();
				event.consume();
			} // end of pattern match check...
		}
	} // end of keyTyped method.

	public void keyPressed(KeyEvent event)
	{
		;
	}

	public void keyReleased(KeyEvent event)
	{
		;
	}

	// and the ActionListener interface...
	public void actionPerformed(ActionEvent event)
	{
		Function function = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

		// first, stop any cell editing....
		if (baseSlotTable.isEditing())
		{
			// Open edits are stopped first so their values are verified and settled before
			// loadSlots may rebuild the tables.
			baseSlotTable.getCellEditor().stopCellEditing();
		}
		if (extendedSlotTable.isEditing())
		{
			extendedSlotTable.getCellEditor().stopCellEditing();
		}
		// open the selection dialog...
		EIFEventClassSelectionDialog sDlg = new EIFEventClassSelectionDialog(cPanel,
				eventClassSelectorButton, baseEventClass, eventClassNameBox.getText());
		// The dialog starts from the field's current text; OKSelected is read as soon as run
		// returns, and a cancel leaves the field and tables as they were.
		sDlg.run();

		// if the user canceled, this is this is no-op...
		if (sDlg.OKSelected())
		{
			String className = sDlg.getSelectedEventClass();
			eventClassNameBox.setText(className);
			// The dialog's choice goes to loadSlots without quote stripping.
			loadSlots(className);
			setCellControls(null);
		} // end of ok selected check.

		function.exit();
	}

	/**
	 * Performs basic table setup. Most things are handled by the
	 * TableHelper code.
	 * 
	 * @param jt
	 *            JTable
	 * @param jsp
	 *            JScrollPane
	 */
	private void prepTable(JTable jt, JScrollPane jsp)
	{
		Function function = unit.entry(entryOf.Public, "prepTable(JTable,JScrollPane");
		// One column is added per header object, in COL_ order, so a column's model index equals
		// its COL_ constant.
		int nCols = SLOT_TABLE_HEADERS.length;

		for (int c = 0; c < nCols; c++)
		{
			((DefaultTableModel) jt.getModel()).addColumn(SLOT_TABLE_HEADERS[c]);
		}

		TableHelper.prepStdTable(jt, false);

		// Set default scroll bar policies
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Set the default renderer for headers and then resize columns.
		TableHelper.prepStdHeaderRenderer(jt);
		TableHelper.resizeTableColumnHeaders(jt, 15);

		// set the cell renderers and editors for the slot columns.
		TableColumnModel cModel = jt.getColumnModel();
		// Every column gets its own SlotCellEditor bound to this table, plus a SlotCellRenderer,
		// because each cell value is a SlotCell that supplies its own components.
		for (int c = 0; c < cModel.getColumnCount(); c++)
		{
			TableColumn tColumn = cModel.getColumn(c);
			tColumn.setCellEditor(new SlotCellEditor(jt));
			tColumn.setCellRenderer(new SlotCellRenderer());
		}
		function.exit();
	} // end of prepTable method.

	private void initializeSlots()
	{
		Function function = unit.entry(entryOf.Public, "initiailizeSlots()");
		// The base class must load first because it fills Base_Slot_Names, which the second load
		// needs to route rows. If the pool's class equals the base class, the second call returns
		// early through the lastClassRequested check.
		loadSlots(baseEventClass);
		loadSlots((String) thePool.getInitialValue("CLASS_NAME"));
		// Gives the base table 53 percent of the split pane.
		slotSplitPane.setDividerLocation(0.53);
		function.exit();
	}

	/**
	 * the PanelDataStructure interface
	 * 
	 * @param dataStruct
	 *            Object
	 */
	public void setData(Object dataStruct)
	{
		Function function = unit.entry(entryOf.Public, "setData");
		super.setData(dataStruct);
		// Only a PBasedPanelDataPool is handled; any other object changes nothing beyond the
		// superclass call.
		if (dataStruct instanceof PBasedPanelDataPool)
		{
			// save of the data pool, if necessary...
			thePool = (PBasedPanelDataPool) dataStruct;

			// prep the members of the dialog....
			boolean editable = ((Boolean) thePool
					.getInitialValue("EDITABLE")).booleanValue();
			OKButton = (JButton) thePool.getInitialValue("OK_BUTTON");
			Array attList = (Array) thePool.getInitialValue("ATTR_LIST");
			// Names in ATTR_LIST that Attribute.getAttribute cannot resolve are dropped, so they
			// never appear as choices in the attribute combo boxes.
			validAttributes = new Array();
			Enumeration attListE = attList.elements();
			while (attListE.hasMoreElements())
			{
				String attVal = (String) attListE.nextElement();
				Attribute attr = Attribute.getAttribute(attVal);
				if (attr != null)
				{
					validAttributes.add(attr);
				}
			}

			// set the event class...
			String className = (String) thePool
					.getInitialValue("CLASS_NAME");
			// A missing or blank class name falls back to baseEventClass.
			if (className == null || className.trim().length() == 0)
			{
				className = new String(baseEventClass);
			}
			eventClassNameBox.setText(className);

			// make sure the window is actually shown so we don't init
			// the slots before then....
			sltDlg = ((EIFSlotEditorDialog) thePool.getInitialValue("hDialog")).getDialog();
			if (sltDlg.isShowing())
				initializeSlots();
			else
			{
				// use a component listener to get told when the window is
				// made visible...
				sltDlg.addComponentListener(new ComponentListener()
				{
					public void componentShown(ComponentEvent e)
					{
						initializeSlots();
					}

					public void componentResized(ComponentEvent e)
					{
						; // no-op
					}

					public void componentMoved(ComponentEvent e)
					{
						; // no-op
					}

					public void componentHidden(ComponentEvent e)
					{
						; // no-op
					}
				});
			}

			// set the MAP_ALL..
			Boolean mapAllBool = (Boolean) thePool
					.getInitialValue("MAP_ALL");
			// A missing MAP_ALL value leaves the box unchecked.
			mapAll.setSelected(mapAllBool != null ? mapAllBool.booleanValue() : false);
			thePool.setCurrentValuesFromInitial();

			// make sure the panel is editable, if necessary.
			if (!editable)
			{
				// A read-only pool disables every input, including both tables.
				eventClassNameBox.setEnabled(false);
				eventClassSelectorButton.setEnabled(false);
				baseScrollPane.setEnabled(false);
				extendedScrollPane.setEnabled(false);
				baseSlotTable.setEnabled(false);
				extendedSlotTable.setEnabled(false);
				mapAll.setEnabled(false);
			}
		} // end if type check
		function.exit();
	}

	/**
	 * Part of the PanelDataStructure interface
	 * 
	 */
	public void getData()
	{
		Function function = unit.entry(entryOf.Public, "getData");

		// Set when an extended row names a slot the loaded class does not define; it triggers a
		// single warning after all rows have been collected.
		boolean overridenSlot = false;
		if (thePool != null)
		{
			// get the event class...
			String eventClass = cleanUpClassName(eventClassNameBox.getText());
			thePool.setCurrentValue("CLASS_NAME", eventClass);
			thePool.setCurrentValue("MAP_ALL", mapAll.isSelected() ? Boolean.TRUE
					: Boolean.FALSE);

			// to stor the slots...
			Array slots = new Array();
			EIFSlotEntry slotEntry = null;

			// process the base vector first for slot data...
			Vector r = baseSlotTableModel.getDataVector();
			// Base rows are collected first, then extended rows. makeSlotEntry returns null for
			// rows with no name or with neither attribute nor literal, and those rows are skipped.
			int rCount = r.size();
			for (int c = 0; c < rCount; c++)
			{
				slotEntry = makeSlotEntry((Vector) r.elementAt(c));
				if (slotEntry != null)
				{
					slots.add(slotEntry);
				}
			} // end of for each slot name.

			// get the extended slots...
			r = extendedSlotTableModel.getDataVector();
			rCount = r.size();
			for (int c = 0; c < rCount; c++)
			{
				slotEntry = makeSlotEntry((Vector) r.elementAt(c));
				if (slotEntry != null)
				{
					slots.add(slotEntry);
					// A name missing from definedSlotNames marks a user-added slot; for example,
					// an extended row named mySlot with a literal value, under a class that does
					// not define mySlot, sets the flag.
					if (definedSlotNames.get(slotEntry.slotName) == null)
					{
						overridenSlot = true;
					}
				}
			} // end of for each slot name.

			thePool.setCurrentValue("SLOT_LIST", slots);

			if (overridenSlot)
			{
				// show a message for slot overriding....
				String slotTitle = bundle.getString("EIF_WARN_SLOT_TITLE");
				String slotWarnMsg = msgBundle.getString("EIF_EDIT_WARNING_TYPED_SLOT_MSG");
				JOptionPane.showMessageDialog(cPanel, slotWarnMsg, slotTitle,
						JOptionPane.WARNING_MESSAGE);
			}

			// At detail trace level every collected entry is dumped.
			if (function.isTracing(classOf.Detail))
			{
				function.print("Overriden slots found in dialog...");
				for (int z = 0; z < slots.size(); z++)
				{
					function.print(((EIFSlotEntry) slots.at(z)).dumpModel());
				}
			}
		} // end of non-null data pool check.
		function.exit();
	} // end of getData method.

	/**
	 * Returns the name with every single and double quote removed; for example, a name wrapped in
	 * double quotes comes back without them. Null or empty input is returned as is, and a name
	 * without quotes passes the regex test and is returned unchanged without copying.
	 */
	private String cleanUpClassName(String className)
	{
		String returnValue = className;

		if (className != null && className.length() > 0)
		{
			String pattern = "[^'\"]+";
			Matcher mTester = Pattern.compile(pattern).matcher(className);

			if (!mTester.matches())
			{
				int slen = className.length();
				StringBuffer sBuff = new StringBuffer();
				char curChar;

				for (int c = 0; c < slen; c++)
				{
					curChar = className.charAt(c);
					if (curChar != '\'' && curChar != '"')
					{
						sBuff.append(curChar);
					}
				}

				returnValue = sBuff.toString();
			}
		}

		return returnValue;
	}

	/**
	 * Builds an EIFSlotEntry from one row vector, reading each cell by its COL_ index and casting
	 * it to the type that loadSlots and getBlankRow place there. Returns null when the slot name
	 * is empty, or when neither a mapped attribute nor a literal is set.
	 */
	private EIFSlotEntry makeSlotEntry(Vector r)
	{
		Function function = unit.entry(entryOf.Public, "makeSlotEntry(Vector)");
		EIFSlotEntry slotEntry = null;
		String slotName = ((EditFieldCell) r.elementAt(COL_SLOTNAME)).getText();
		if (slotName.length() > 0)
		{
			ValidSlotCell vCell = (ValidSlotCell) r.elementAt(COL_VALIDSLOT);
			PBased slotProps = vCell.getSlotProperties();
			// The slot's -16005 property is copied into the entry; it is 0 when the row has no
			// properties or the property is absent.
			long typeData = 0;

			if (slotProps != null)
			{
				typeData = ((Long) slotProps.getProperty(
						"-16005", new Long(0))).longValue();
			}

			AttributeComboBoxCell acbCell = (AttributeComboBoxCell) r
					.elementAt(COL_MAPPEDATTRIBUTE);
			SlotCell sCell = (SlotCell) r.elementAt(COL_LITERALVALUE);
			String mappedAtt = acbCell.getText();
			String literalVal;

			// The literal column holds either a free-text cell or an enumeration combo, depending
			// on how loadSlots built the row.
			if (sCell instanceof EditBoxCell)
			{
				literalVal = ((EditBoxCell) sCell).getText();
			}
			else
			{
				literalVal = ((EnumerationComboBoxCell) sCell).getText();
			}

			if (mappedAtt.length() > 0 || literalVal.length() > 0)
			{
				ProcessEnumCell peCell = (ProcessEnumCell) r.elementAt(COL_PROCESSENUM);
				MapButtonCell mbCell = (MapButtonCell) r.elementAt(COL_MAPENUM);
				EditFieldCell efCell = (EditFieldCell) r.elementAt(COL_MULTIPLIER);
				TimeComboBoxCell tcbCell = (TimeComboBoxCell) r.elementAt(COL_TIMEFORMAT);

				Boolean processEnum = peCell.isSelected() ? Boolean.TRUE : Boolean.FALSE;
				Array enumerationMap = mbCell.getEnumerationMap();
				String multiplier = efCell.getText();
				String timeFormat = tcbCell.getText();

				// The remaining values are read from their cells whether or not those cells are
				// currently visible.
				slotEntry = new EIFSlotEntry(slotName, mappedAtt, processEnum.booleanValue(),
						enumerationMap, multiplier, timeFormat, literalVal, false, typeData);
			}
		} // end of slot name length check
		return (EIFSlotEntry) function.exitFunction(slotEntry);
	} // end of makeSlotEntry method

	/**
	 * Loads the slot set of the given event class into the slot tables.
	 * 
	 * 
	 */
	private void loadSlots(String className)
	{
		Function function = unit.entry(entryOf.Public, "loadSlots(String)");
		if (className != null)
		{
			// A blank name, or a repeat of the last requested class, returns at once without
			// touching the tables.
			if (className.trim().length() == 0 || className.equals(lastClassRequested))
			{
				function.exit();
				return;
			}
		}
		// The busy cursor set here is cleared in the finally block even if loading throws.
		UIFeedbackMgr.setForegroundBusy(sltDlg, true, true, false);
		// validClass is reset on each load and cleared below if the class has no attribute group.
		validClass = true;
		lastClassRequested = className;

		try
		{
			// to find slot of properties...
			Array slots = (Array) thePool.getInitialValue("SLOT_LIST");
			Hashtable classAttribData = null;
			// A class counts as known only when MCSAttributeManager returns group data for it.
			if ((className != null && className.length() > 0)
					&& MCSAttributeManager.getGroupData(className) != null)
			{
				classAttribData = MCSAttributeManager.getAttributesInGroup(className);
			}
			boolean isBaseClass = className.equals(baseEventClass);

			// must be true the first time through...
			if (isBaseClass && Base_Slot_Names == null)
			{
				// The base class arrays are sized by its attribute count on the first base load
				// only; later base loads reuse them, and the loop below refills them by index.
				Base_Slot_Names = new String[classAttribData.size()];
				Base_Slot_Entries = new Hashtable();
				isBaseClass = true;
			}

			// if we got here the class is not recognized....
			if (classAttribData == null)
			{
				// For a class without a group, the base slot set stands in, so definedSlotNames
				// holds the base slots and the tables still show them. No warning is shown for a
				// blank name.
				classAttribData = Base_Slot_Entries;
				// let the user know they are making things up here!
				if (className.trim().length() > 0)
				{
					String classTitle = bundle.getString("EIF_WARN_CLASS_TITLE");
					String classWarnMsg = msgBundle
							.getString("EIF_EDIT_WARNING_TYPED_CLASS_MSG");
					JOptionPane.showMessageDialog(cPanel, classWarnMsg, classTitle,
							JOptionPane.WARNING_MESSAGE);
				}
				validClass = false;
			}

			// get the properties from the current class...
			Enumeration e = classAttribData.elements();
			String attrName = null;
			PBased attrProps = null;
			int slotIndex = 0;
			// Rebuilt from scratch on each load, so names from a previously loaded class no longer
			// count as defined.
			definedSlotNames.clear();

			// add an empty entry for each mutable slot not yet in the slot array....
			while (e.hasMoreElements())
			{
				attrProps = (PBased) e.nextElement();
				attrName = (String) attrProps
						.getProperty("-1022");
				// Every slot goes into definedSlotNames, immutable ones included; only the
				// blank-entry step below skips immutable names.
				definedSlotNames.put(attrProps
						.getProperty("-1022"), attrProps);

				if (isBaseClass)
				{
					Base_Slot_Entries.put(attrProps
							.getProperty("-1022"), attrProps);
					Base_Slot_Names[slotIndex++] = attrName;
				} // end of base class check.

				// A linear scan of IMMUTABLE_SLOT_NAMES decides whether this slot gets a blank
				// entry.
				boolean isImmutable = false;
				for (int x = 0; x < IMMUTABLE_SLOT_NAMES.length; x++)
				{
					if (attrName.equals(IMMUTABLE_SLOT_NAMES[x]))
					{
						isImmutable = true;
						break;
					}
				}

				if (!isImmutable)
				{
					Long attrType = (Long) attrProps.getProperty(
							"-16005", new Long(0));
					// A blank entry carries only the slot name and its -16005 value, so its row
					// starts with no mapping and no literal.
					EIFSlotEntry slot = new EIFSlotEntry(attrName, "", false, new Array(),
							"", "", "", false, attrType.longValue());

					// The add is skipped when contains reports this name as already present in the
					// list.
					if (!slots.contains(attrName))
					{
						slots.add(slot);
					} // end of slot uniqueness check.
				} // end of immutability check.
			} // end of for each slot

			// sort them based on name....
			Sorting.sort(slots, new LessString());

			// remove all the rows from any existing tables....
			int rCount = baseSlotTableModel.getRowCount();
			// Rows are removed from the last index down, so each removal leaves the indexes still
			// to visit unchanged.
			for (int c = rCount - 1; c >= 0; c--)
			{
				baseSlotTableModel.removeRow(c);
			}
			rCount = extendedSlotTableModel.getRowCount();
			for (int c = rCount - 1; c >= 0; c--)
			{
				extendedSlotTableModel.removeRow(c);
			}

			// now add the slot data into the table....
			e = slots.elements();
			boolean foundInBase;
			JTable targetTable;
			DefaultTableModel targetTableModel;
			EIFSlotEntry slot;

			// Each entry becomes one row of eight cells. The row goes to the base table when its
			// name is one of Base_Slot_Names, and to the extended table otherwise.
			while (e.hasMoreElements())
			{
				slot = (EIFSlotEntry) e.nextElement();
				attrProps = (PBased) definedSlotNames.get(slot.slotName);

				if (attrProps == null)
				{
					// A slot the class does not define gets placeholder properties with -16005 set
					// to 0 and -16006 set to 255, the same pair getBlankRow uses; the miss is
					// traced at error level.
					attrProps = new PBasedModel();
					((PBasedModel) attrProps).putProperty(
							"-16005", new Long(0));
					((PBasedModel) attrProps).putProperty(
							"-16006", new Long(255));
					if (function.isTracing(classOf.Error))
					{
						function.print("Could not find slot properties for: " + slot.slotName);
					}
				}

				foundInBase = false;
				// Requires Base_Slot_Names to be set, which the first base-class load in
				// initializeSlots does.
				for (int x = 0; x < Base_Slot_Names.length; x++)
				{
					if (slot.slotName.equals(Base_Slot_Names[x]))
					{
						foundInBase = true;
						break;
					}
				}
				targetTable = foundInBase ? baseSlotTable : extendedSlotTable;
				targetTableModel = foundInBase ? baseSlotTableModel : extendedSlotTableModel;
				Long attrType = (Long) attrProps.getProperty(
						"-16005", new Long(0));
				ValidSlotCell vCell = new ValidSlotCell(targetTable, attrProps);
				EditFieldCell efName = new EditFieldCell(targetTable, slot.slotName,
						JTextField.LEFT);
				// The slot name and multiplier fields get the shared verifiers; the name verifier
				// rejects names already used in either table.
				efName.getEditComponent().setInputVerifier(slotNameInputVerifier);
				AttributeComboBoxCell acbAttr = new AttributeComboBoxCell(targetTable,
						slot.mappedAttribute, attrType.longValue());
				ProcessEnumCell peECell = new ProcessEnumCell(targetTable, slot.processEnum);
				MapButtonCell mbCell = new MapButtonCell(targetTable, slot.enumerationMap,
						attrType.longValue());
				String tempStr = slot.multiplier;
				EditFieldCell efCell = new EditFieldCell(targetTable, tempStr,
						JTextField.RIGHT);
				efCell.getEditComponent().setInputVerifier(floatInputVerifier);
				TimeComboBoxCell tcbCell = new TimeComboBoxCell(targetTable, slot.timeFormat);

				SlotCell literalCell = null;
				// A slot whose properties carry -16015 gets a combo of those values for its
				// literal. Otherwise it gets a free-text box using the text verifier of its own
				// table.
				if (attrProps.getProperty("-16015") != null)
				{
					literalCell = new EnumerationComboBoxCell(targetTable, slot.slotName,
							slot.literalValue);
				}
				else
				{
					literalCell = new EditBoxCell(targetTable, slot.literalValue);
					if (foundInBase)
					{
						literalCell.getEditComponent().setInputVerifier(baseCellTextInputVerifier);
					}
					else
					{
						literalCell.getEditComponent().setInputVerifier(
								extendedCellTextInputVerifier);
					}
				}

				// Cells are added in COL_ order; every cast that reads rows by COL_ index depends
				// on this order.
				Vector r = new Vector();
				r.add(vCell);
				r.add(efName);
				r.add(acbAttr);
				r.add(peECell);
				r.add(mbCell);
				r.add(efCell);
				r.add(tcbCell);
				r.add(literalCell);

				targetTableModel.addRow(r);
				// Visibility is set for each row right after it is added.
				setCellControls(r);
			}

			if (!validClass)
			{
				// For a class without a group, five blank rows give room to type new slot names.
				generateEmptyRows(extendedSlotTable);
			}

			// resize the tables, set default widths...
			TableHelper.resizeTableColumns(baseSlotTable, 0);
			TableHelper.resizeTableColumns(extendedSlotTable, 0);

			if (!hasBreathingRoom)
			{
				// Base rows grow by one pixel and extended rows are one pixel taller than base
				// rows; for example, a height of 16 becomes 17 and 18. This happens once per
				// handler.
				int nRowH = baseSlotTable.getRowHeight();
				baseSlotTable.setRowHeight(nRowH + 1);
				extendedSlotTable.setRowHeight(baseSlotTable.getRowHeight() + 1);
				hasBreathingRoom = true;
			}

			// now perform fixed column size adjustments
			// map button...
			Component arbComp = new MapButtonCell(baseSlotTable, new Array(), 0)
					.getEditComponent();
			// The map button and valid-slot columns are fixed to the width of a sample cell's
			// component, which those cells size to their icon. Minimum, maximum and current width
			// are all pinned on both tables.
			int nWidth = arbComp.getWidth();
			TableColumn tCol = baseSlotTable.getColumnModel().getColumn(COL_MAPENUM);
			tCol.setWidth(nWidth);
			tCol.setMaxWidth(nWidth);
			tCol.setMinWidth(nWidth);

			tCol = extendedSlotTable.getColumnModel().getColumn(COL_MAPENUM);
			tCol.setWidth(nWidth);
			tCol.setMaxWidth(nWidth);
			tCol.setMinWidth(nWidth);

			// the valid slot indicator...
			arbComp = new ValidSlotCell(baseSlotTable, null).getEditComponent();
			nWidth = arbComp.getWidth();
			tCol = baseSlotTable.getColumnModel().getColumn(COL_VALIDSLOT);
			tCol.setWidth(nWidth);
			tCol.setMaxWidth(nWidth);
			tCol.setMinWidth(nWidth);

			tCol = extendedSlotTable.getColumnModel().getColumn(COL_VALIDSLOT);
			tCol.setWidth(nWidth);
			tCol.setMaxWidth(nWidth);
			tCol.setMinWidth(nWidth);

			// the attribute column....
			arbComp = new AttributeComboBoxCell(baseSlotTable, "", 0).getEditComponent();
			// The attribute column is made as wide as a sample combo's preferred width or the
			// header caption plus six spaces, whichever is wider; for example, a 120-pixel combo
			// against 90 + 24 pixels of caption gives 120. Only the minimum is pinned, so the
			// column can still grow.
			nWidth = arbComp.getPreferredSize().width;
			FontMetrics fMetrics = baseSlotTable.getFontMetrics(baseSlotTable.getFont());
			int hWidth = fMetrics.stringWidth(MAPPED_ATTRIBUTE) + fMetrics.stringWidth("      ");

			if (hWidth > nWidth)
			{
				nWidth = hWidth;
			}

			tCol = baseSlotTable.getColumnModel().getColumn(COL_MAPPEDATTRIBUTE);
			tCol.setWidth(nWidth);
			tCol.setMinWidth(nWidth);

			tCol = extendedSlotTable.getColumnModel().getColumn(COL_MAPPEDATTRIBUTE);
			tCol.setWidth(nWidth);
			tCol.setMinWidth(nWidth);

			// Column widths are matched between the tables, then the OK state is recomputed for
			// the new rows.
			synchSlotTables();
			setCellControls(null);

			// The pool's initial SLOT_LIST is replaced by only the rows that carry a mapping or
			// literal, so the blank entries added above do not accumulate there.
			thePool.setInitialValue("SLOT_LIST", pareSlots());
		} catch (Exception ex)
		{
			// Any failure is printed and the tables stay as far as loading got.
			ex.printStackTrace();
		} finally
		{
			UIFeedbackMgr.setForegroundBusy(sltDlg, false, true, false);
		}
		function.exit();
	}

	/**
	 * Collects entries from both tables the same way getData does, but returns them without
	 * writing the pool or warning about added slots.
	 */
	private Array pareSlots()
	{
		Function function = unit.entry(entryOf.Public, "pareSlots");
		Array slotList = new Array();
		EIFSlotEntry slotEntry = null;
		// process the base vector first for slot data...
		Vector r = baseSlotTableModel.getDataVector();
		int rCount = r.size();
		for (int c = 0; c < rCount; c++)
		{
			slotEntry = makeSlotEntry((Vector) r.elementAt(c));
			if (slotEntry != null)
			{
				slotList.add(slotEntry);
			}
		} // end of for each slot name.

		// get the extended slots...
		r = extendedSlotTableModel.getDataVector();
		rCount = r.size();
		for (int c = 0; c < rCount; c++)
		{
			slotEntry = makeSlotEntry((Vector) r.elementAt(c));
			if (slotEntry != null)
			{
				slotList.add(slotEntry);
			}
		} // end of for each slot name.

		return (Array) function.exitFunction(slotList);
	}

	/**
	 * Determines if the incoming slot name is not a defined slot in the current event class.
	 * 
	 * @param slotName
	 *            String
	 * @return boolean
	 */
	boolean slotNameIsInvalid(String slotName)
	{
		Function function = unit.entry(entryOf.Public, "slotNameIsInvalid(String)");
		// True when definedSlotNames holds no entry for the name.
		return (boolean) function
				.exitFunction(definedSlotNames.get(slotName) == null ? true : false);
	}

	/**
	 * Makes visible all the cells in a row that have valid data.
	 * 
	 * @param row
	 *            Vector - the row vector
	 */
	void setCellControls(Vector row)
	{
		// Works in two parts. For a non-null row it sets each cell's visibility and empties the
		// values it hides; then, for any argument, it recomputes whether OK is enabled. Passing
		// null runs only the second part.
		Function function = unit.entry(entryOf.Public, "setCellControls(Vector");
		if (row != null)
		{
			ValidSlotCell vCell = (ValidSlotCell) row.elementAt(COL_VALIDSLOT);
			EditFieldCell efCell = (EditFieldCell) row.elementAt(COL_SLOTNAME);
			AttributeComboBoxCell attrCell = (AttributeComboBoxCell) row
					.elementAt(COL_MAPPEDATTRIBUTE);
			ProcessEnumCell procECell = (ProcessEnumCell) row.elementAt(COL_PROCESSENUM);
			MapButtonCell mbCell = (MapButtonCell) row.elementAt(COL_MAPENUM);
			EditFieldCell mCell = (EditFieldCell) row.elementAt(COL_MULTIPLIER);
			TimeComboBoxCell tcbCell = (TimeComboBoxCell) row.elementAt(COL_TIMEFORMAT);
			SlotCell litVal = (SlotCell) row.elementAt(COL_LITERALVALUE);

			String slot = efCell.getText();
			String attribute = ((attrCell.getText()) == null) ? "" : attrCell.getText();
			boolean mapEnumSelected = procECell.isSelected();
			String literalText = null;
			// literalType 0 marks a free-text literal and 1 an enumeration combo.
			int literalType;
			if (litVal instanceof EditBoxCell)
			{
				literalType = 0;
				literalText = ((EditBoxCell) litVal).getText();
			}
			else
			{
				literalType = 1;
				literalText = ((EnumerationComboBoxCell) litVal).getText();
			}

			// get the property of the slot cell that we are going to pick apart here....
			PBased slotProps = vCell.getSlotProperties();
			// typeData first holds the slot's -16005 value, or 0 when absent.
			long typeData = 0;
			if (slotProps != null)
			{
				typeData = ((Long) slotProps.getProperty(
						"-16005", new Long(0))).longValue();
			}

			// With no slot name, every cell except the name is hidden and emptied.
			if (slot.trim().length() == 0)
			{
				vCell.setVisible(false);
				attrCell.setVisible(false);
				attrCell.setText("");
				procECell.setVisible(false);
				procECell.setSelected(false);
				mbCell.setVisible(false);
				mCell.setText("");
				mCell.setVisible(false);
				tcbCell.setText("");
				tcbCell.setVisible(false);
				litVal.setVisible(false);
				if (litVal instanceof EditBoxCell)
				{
					((EditBoxCell) litVal).setText("");
				}
				else
				{
					((EnumerationComboBoxCell) litVal).setText("");
				}
			}
			else if (attribute.length() == 0 && literalText.length() == 0)
			{
				// Named but unmapped: the literal is shown, and the attribute combo only for
				// free-text literals, so an enumeration slot is offered its values but no
				// attribute. The warning icon shows when the class is known but does not define
				// the name.
				vCell.setVisible(validClass && slotNameIsInvalid(slot));
				litVal.setVisible(true);
				attrCell.setVisible(literalType == 0);
				procECell.setVisible(false);
				procECell.setSelected(false);
				mbCell.setVisible(false);
				mCell.setText("");
				mCell.setVisible(false);
				tcbCell.setText("");
				tcbCell.setVisible(false);
			}
			else if (attribute.length() > 0)
			{
				// Mapped to an attribute: the literal is hidden and emptied, so an entry never
				// carries both.
				vCell.setVisible(validClass && slotNameIsInvalid(slot));
				litVal.setVisible(false);
				if (litVal instanceof EditBoxCell)
				{
					((EditBoxCell) litVal).setText("");
				}
				else
				{
					((EnumerationComboBoxCell) litVal).setText("");
				}
				attrCell.setVisible(true);
				// The process-enum checkbox shows only when the slot's -16005 value is 4 or 0.
				procECell.setVisible(typeData == 4 || typeData == 0);

				// find out if we should add a multiplier item...
				Attribute validAttr = ExpressionHelper.getAttribute(attribute);

				if (validAttr != null)
				{
					// setup the cells for floating point values.
					boolean mVisible = typeData == 16 || typeData == 2 || typeData == 0;
					mCell.setVisible(mVisible);
					if (!mVisible)
					{
						mCell.setText("");
					}

					// typeData is now replaced by the attribute's own -16005 value, which the time
					// format test uses together with the attribute's -16006 value.
					typeData = ((Number) validAttr.getProperty(
							"-16005", new Long(0))).longValue();

					// check the time format column
					boolean tVisible = ((Number) validAttr
							.getProperty("-16006")).intValue() == 16
							&& ((typeData == 4 || typeData == 8 || typeData == 0));
					tcbCell.setVisible(tVisible);
					if (!tVisible)
					{
						tcbCell.setText("");
					}
				} // end of valid auttrubute check...

				// The map button follows the process-enum checkbox.
				mbCell.setVisible(mapEnumSelected);
			}
			else
			{ // we are in a slot name but not attribute state.
				// Named with a literal but no attribute: the attribute side is hidden and reset.
				vCell.setVisible(validClass && slotNameIsInvalid(slot));
				litVal.setVisible(true);
				attrCell.setVisible(false);
				attrCell.setText("");
				procECell.setVisible(false);
				procECell.setSelected(false);
				mbCell.setVisible(false);
				mCell.setVisible(false);
				mCell.setText("");
				tcbCell.setVisible(false);
				tcbCell.setText("");
			}
		} // end of non-null row check

		// OK starts from the pool's EDITABLE flag. While the class is known, any extended row
		// showing the warning icon disables it, and a blank class name always does. For example, a
		// known class with one extended row naming an undefined slot leaves OK disabled.
		if (OKButton != null)
		{
			Vector r = extendedSlotTableModel.getDataVector();
			int rCount = r.size();
			boolean edit = ((Boolean) thePool.getInitialValue("EDITABLE"))
					.booleanValue();
			ValidSlotCell vsCell;

			if (validClass)
			{
				for (int c = 0; c < rCount; c++)
				{
					vsCell = (ValidSlotCell) ((Vector) r.elementAt(c)).elementAt(COL_VALIDSLOT);
					if (vsCell.isVisible())
					{
						edit = false;
						break;
					}
				}
			}
			edit = eventClassNameBox.getText().trim().length() > 0 && edit;
			OKButton.setEnabled(edit);
		} // end of non-null OK button check.
		function.exit();
	} // end of setCellControls method.

	/**
	 * Generates blank rows for the given table. Generation is controlled by the EMPTY_ROW_COUNT member.
	 * 
	 * @param extendTable
	 *            JTable
	 */
	void generateEmptyRows(JTable extendTable)
	{
		// Appends EMPTY_ROW_COUNT rows from getBlankRow after the table's existing rows.
		Function function = unit.entry(entryOf.Public, "generateEmptyRows(DefaultTableModel");
		Vector newRow;
		for (int c = 1; c <= EMPTY_ROW_COUNT; c++)
		{
			newRow = getBlankRow(extendTable);
			((DefaultTableModel) extendTable.getModel()).addRow(newRow);
		}
		function.exit();
	}

	/**
	 * Creates a blank cell vector to make a row for this table.
	 * 
	 * @param extended
	 *            JTable
	 * @return Vector
	 */
	Vector getBlankRow(JTable extended)
	{
		// Builds an empty eight-cell row in COL_ order, with the same placeholder properties
		// loadSlots uses for undefined slots. The literal is always free text, and since the name
		// is empty, setCellControls hides everything but the name.
		Function function = unit.entry(entryOf.Public, "getBlankRow(JTable,int)");

		PBasedModel blankProps = new PBasedModel();
		blankProps.putProperty("-16005", new Long(0));
		blankProps.putProperty("-16006", new Long(255));
		ValidSlotCell vCell = new ValidSlotCell(extended, blankProps);
		EditFieldCell efCell = new EditFieldCell(extended, "", JTextField.LEFT);
		efCell.getEditComponent().setInputVerifier(slotNameInputVerifier);
		AttributeComboBoxCell acbCell = new AttributeComboBoxCell(extended, "", 0);
		ProcessEnumCell peECell = new ProcessEnumCell(extended, false);
		MapButtonCell mbCell = new MapButtonCell(extended, new Array(), 0);
		mbCell.setVisible(false);
		EditFieldCell efCell2 = new EditFieldCell(extended, "", JTextField.RIGHT);
		efCell2.getEditComponent().setInputVerifier(floatInputVerifier);
		TimeComboBoxCell tcbCell = new TimeComboBoxCell(extended, "");
		EditBoxCell ebCell = new EditBoxCell(extended, "");
		Vector newRow = new Vector();
		newRow.add(vCell);
		newRow.add(efCell);
		newRow.add(acbCell);
		newRow.add(peECell);
		newRow.add(mbCell);
		newRow.add(efCell2);
		newRow.add(tcbCell);
		newRow.add(ebCell);
		setCellControls(newRow);
		return (Vector) function.exitFunction(newRow);
	} // end of getBlankRow method.

	/**
	 * Synchronizes base and extended slot table column widths to the wider of each pair.
	 * 
	 */
	private void synchSlotTables()
	{
		// Relies on both tables having the same columns, which prepTable gives them. For each
		// index the narrower column takes the wider one's width; for example, base 80 and extended
		// 60 sets extended to 80, and on a tie the base column is reset to the same width.
		Function function = unit.entry(entryOf.Public, "synchSlotTables");
		TableColumnModel bModel = baseSlotTable.getColumnModel();
		TableColumnModel eModel = extendedSlotTable.getColumnModel();

		int bCols = bModel.getColumnCount();
		int bWidth, eWidth;
		TableColumn bCol, eCol;

		for (int c = 0; c < bCols; c++)
		{
			bCol = bModel.getColumn(c);
			eCol = eModel.getColumn(c);
			bWidth = bCol.getWidth();
			eWidth = eCol.getWidth();
			if (bWidth > eWidth)
			{
				eCol.setPreferredWidth(bWidth);
				eCol.setWidth(bWidth);
			}
			else
			{
				bCol.setPreferredWidth(eWidth);
				bCol.setWidth(eWidth);
			}
		}

		baseSlotTable.revalidate();
		extendedSlotTable.revalidate();
		baseSlotTable.repaint();
		extendedSlotTable.repaint();
		function.exit();
	} // end of synchSlotTables method

	public void cleanup()
	{
		// After the superclass cleanup, empties the shared collections and drops every component,
		// model and verifier reference held here.
		super.cleanup();
		if (Base_Slot_Entries != null)
		{
			Base_Slot_Entries.clear();
			Base_Slot_Entries = null;
		}
		if (definedSlotNames != null)
		{
			definedSlotNames.clear();
			definedSlotNames = null;
		}
		if (validAttributes != null)
		{
			validAttributes.clear();
			validAttributes = null;
		}

		cPanel = null;
		eventClassNameBox = null;
		eventClassSelectorButton = null;
		baseScrollPane = null;
		extendedScrollPane = null;
		baseSlotTable = null;
		extendedSlotTable = null;
		OKButton = null;
		mapAll = null;
		thePool = null;
		baseSlotTableModel = null;
		extendedSlotTableModel = null;
		tableBgnd = null;
		floatInputVerifier = null;
		slotNameInputVerifier = null;
		baseCellTextInputVerifier = null;
		extendedCellTextInputVerifier = null;
		parentFrame = null;
		Base_Slot_Names = null;
		lastClassRequested = null;
		sltDlg = null;
	}

	/**
	 * Renders a SlotCell with the component the cell itself builds, and any other value with the
	 * default renderer, always on the table background. A null value yields no component.
	 */
	private class SlotCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component stdComponent = null;
			if (value != null)
			{
				if (value instanceof SlotCell)
				{
					stdComponent = ((SlotCell) value).getRenderComponent();
				}
				else
				{
					stdComponent = super.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);
				}
				if (stdComponent instanceof JComponent)
				{
					((JComponent) stdComponent).setBackground(tableBgnd);
					((JComponent) stdComponent).setOpaque(true);
				}
			}
			return stdComponent;
		}
	}

	/**
	 * Editor that hands JTable the cell's own live component, so edits change the SlotCell
	 * directly and the model keeps the same object.
	 */
	private class SlotCellEditor implements TableCellEditor
	{
		private Vector _cellEditListeners = new Vector();
		Component comp;
		JTable owningTable;

		public SlotCellEditor(JTable owningTable)
		{
			this.owningTable = owningTable;
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column)
		{
			comp = null;
			if (value instanceof SlotCell)
			{
				comp = ((SlotCell) value).getEditComponent();
			}
			return comp;
		} // end of getTableCellEditorComponent method

		/**
		 * Returns the SlotCell already at the editing position, so JTable writes the same object
		 * back into the model. When no cell is being edited the lookup throws and an empty string
		 * is returned.
		 */
		public Object getCellEditorValue()
		{
			Object cellValue = null;
			try
			{
				int row = owningTable.getEditingRow();
				int col = owningTable.getEditingColumn();
				DefaultTableModel model = (DefaultTableModel) owningTable.getModel();
				cellValue = model.getValueAt(row, col);
			} catch (Exception e)
			{
				cellValue = new String();
			}
			return cellValue;
		} // end of getCellEditorValue

		public boolean isCellEditable(EventObject event)
		{
			boolean isCellEditable = false;

			// Only mouse events can start editing; keyboard and other requests are refused.
			if (event instanceof MouseEvent)
			{
				isCellEditable = true;
				Object source = event.getSource();

				if (source instanceof JTable)
				{
					int x = ((MouseEvent) event).getX();
					int y = ((MouseEvent) event).getY();
					Point p = new Point(x, y);
					int column = ((JTable) source).columnAtPoint(p);
					int row = ((JTable) source).rowAtPoint(p);
					boolean isBaseTable = ((JTable) source).getName().equals(BASE_TABLE);
					TableColumn tCol = ((JTable) source).getColumnModel().getColumn(column);
					String identifier = (String) tCol.getIdentifier();

					// The valid-slot column is never edited. Slot names can be edited only in the
					// extended table and only while the class has no group. Any other cell is
					// editable only while it is visible.
					if (identifier.equals(VALID_SLOT))
					{
						isCellEditable = false;
					}
					else if (identifier.equals(SLOT_NAME) && (isBaseTable || validClass))
					{
						isCellEditable = false;
					}
					else
					{
						Object cellValue = ((DefaultTableModel) ((JTable) source).getModel())
								.getValueAt(row, column);
						if (cellValue instanceof SlotCell)
						{
							isCellEditable = ((SlotCell) cellValue).isVisible();
						} // end of non-null slot cell check.
					} // end of identifier inspection.
				} // end of owning table check.
			} // end of mouse event check

			return isCellEditable;
		} // end of isCellEditable method.

		public boolean stopCellEditing()
		{
			boolean stopped = true;
			// The cell's own input verifier decides whether editing may stop. A refusal keeps the
			// editor open and disables OK until a later setCellControls recomputes it.
			Object cellValue = getCellEditorValue();

			if (cellValue instanceof SlotCell)
			{
				JComponent jComp = ((SlotCell) cellValue).getEditComponent();
				InputVerifier jVerifier = jComp.getInputVerifier();
				if (jVerifier != null)
				{
					stopped = jVerifier.shouldYieldFocus(jComp);
					if (!stopped)
					{
						OKButton.setEnabled(false);
					}
				}
			} // end of slot cell check

			if (stopped)
			{
				// fire the ChangeEvent at each listener from avoiding doubly firiong the same listener.
				int size = _cellEditListeners.size();
				// Each listener is notified and the list size reread, because a listener may
				// remove itself in editingStopped; the index advances only once the entry at it is
				// the one just notified. A listener that removes itself lets the next one slide
				// into the same index, which is then notified; adjacent duplicate entries fire
				// once.
				if (size > 0)
				{
					CellEditorListener lastListener = null;
					int c = 0;
					while (c < size)
					{
						CellEditorListener cel = (CellEditorListener) _cellEditListeners
								.elementAt(c);
						if (cel == lastListener)
						{
							c++;
						}
						else
						{
							lastListener = cel;
							cel.editingStopped(new ChangeEvent(this));
							size = _cellEditListeners.size();
						}
					}
				} // end of listeners exist check...
			} // end of stopped (can stop edit)
			return stopped;
		} // end of stopCellEditing

		public void cancelCellEditing()
		{
			// Edits live in the cell component itself, so cancelling leaves them in place.
			; // no-op
		} // end of cancelCellEditing

		public boolean shouldSelectCell(EventObject event)
		{
			boolean retVal = true;

			// Clicks in the valid-slot column do not select the cell.
			if (owningTable.getEditingColumn() == COL_VALIDSLOT)
			{
				retVal = false;
			}
			return retVal;
		}

		public void addCellEditorListener(javax.swing.event.CellEditorListener l)
		{
			_cellEditListeners.addElement(l);
		}

		public void removeCellEditorListener(javax.swing.event.CellEditorListener l)
		{
			_cellEditListeners.removeElement(l);
		}

	} // end of SlotCellEditor class.

	/**
	 * Base of every table value. Each cell owns one Swing component used for editing, builds a
	 * separate one for rendering where needed, and keeps its own visibility flag that the editor
	 * and renderer consult.
	 */
	abstract class SlotCell
	{
		JComponent component;
		JTable owningTable;
		Color colorFG;
		Color colorBG;
		int slotID;
		boolean isVisible = true;

		abstract JComponent getRenderComponent();

		abstract String getText();

		SlotCell(JTable owningTable)
		{
			this.owningTable = owningTable;
			// The lock guards the static counter, which all cells of all handler instances share.
			synchronized (SlotCell.class)
			{ // this will be done during setup time only... performance is not crucial...
				this.slotID = UslotID++;
			}
		} // end of constructor

		/**
		 * Restores the colors captured in setEditComponent each time the component is fetched,
		 * which undoes the white-on-red a failed verifier painted.
		 */
		JComponent getEditComponent()
		{
			component.setForeground(colorFG);
			component.setBackground(colorBG);
			return component;
		} // end of getEditComponent

		void setEditComponent(JComponent component)
		{
			this.component = component;
			colorFG = component.getForeground();
			colorBG = component.getBackground();
		} // end of setEditComponent

		boolean isVisible()
		{
			return isVisible;
		}

		/**
		 * Hiding also disables the component, so a hidden cell cannot take input.
		 */
		void setVisible(boolean isVisible)
		{
			this.isVisible = isVisible;
			component.setVisible(isVisible);
			component.setEnabled(isVisible);
		}

		JTable getOwningTable()
		{
			return owningTable;
		}

		DefaultTableModel getOwningTableModel()
		{
			return (DefaultTableModel) owningTable.getModel();
		}

		/**
		 * Uses the table's editing row, so listeners that look up their row find it only while the
		 * table is editing; otherwise the row is -1, the lookup throws, and the listeners catch
		 * it.
		 */
		int getCellRow()
		{
			return owningTable.getEditingRow();
		}

		public String toString()
		{
			StringBuffer sBuff = new StringBuffer();
			sBuff.append("SlotCell ID: ").append(slotID).append(", value: ").append(getText());
			return sBuff.toString();
		}
	} // end of SlotCell class

	/**
	 * Combo cell whose selection changes refresh its row's controls and set the tooltip to the
	 * selected text.
	 */
	class ComboBoxCell extends SlotCell implements ActionListener
	{
		ComboBoxCell(JTable owningTable)
		{
			super(owningTable);
			JComboBox jCombo = new JComboBox();
			jCombo.setOpaque(true);
			jCombo.setBackground(tableBgnd);
			setEditComponent(jCombo);
			jCombo.addActionListener(this);
		} // end of constructor

		public void actionPerformed(ActionEvent event)
		{
			try
			{
				// This fails while rows are being built or when the table is not editing; the
				// catch then skips the row refresh.
				Vector row = getOwningTableModel().getDataVector().elementAt(getCellRow());
				setCellControls(row);
			} catch (Exception e)
			{
				; // assume we are in setup phase.
			}
			((JComboBox) getEditComponent()).setToolTipText(getText());
			getOwningTable().revalidate();
			getOwningTable().repaint();
		} // end of actionPerformed

		void addItem(Object item)
		{
			((JComboBox) component).addItem(item);
		}

		Object getSelectedItem()
		{
			return ((JComboBox) component).getSelectedItem();
		}

		int getSelectedIndex()
		{
			return ((JComboBox) component).getSelectedIndex();
		}

		void setSelectedItem(Object item)
		{
			((JComboBox) component).setSelectedItem(item);
		}

		void setSelectedIndex(int index)
		{
			((JComboBox) component).setSelectedIndex(index);
		}

		void removeAllItems()
		{
			((JComboBox) component).removeAllItems();
		}

		/**
		 * Renders the selection as a new label each time; no selection gives an empty label.
		 */
		JComponent getRenderComponent()
		{
			String selectedName = "";
			Object item = getSelectedItem();
			if (item != null)
			{
				selectedName = item.toString();
			}
			JLabel jl = new JLabel(selectedName);
			jl.setOpaque(true);
			jl.setBackground(tableBgnd);
			jl.setToolTipText(selectedName);
			return jl;
		} // end of getRenderComponent

		String getText()
		{
			Object selectedObject = ((JComboBox) getEditComponent()).getSelectedItem();
			if (selectedObject != null)
			{
				return selectedObject.toString();
			}
			return "";
		} // end of getText

		/**
		 * Selects the matching item; in a non-editable combo, a value that is not among the items
		 * leaves the selection unchanged.
		 */
		void setText(String item)
		{
			((JComboBox) getEditComponent()).setSelectedItem(item);
		}
	} // end of ComboBoxCell class.

	/**
	 * Attribute choice for one slot: a blank first item, followed by group.name strings for the
	 * validAttributes entries whose -16005 value suits the slot's typeData.
	 */
	class AttributeComboBoxCell extends ComboBoxCell
	{
		AttributeComboBoxCell(JTable owningTable, String selectedAttribute, long typeData)
		{
			super(owningTable);
			Enumeration aE = validAttributes.elements();
			Attribute anAttr;
			StringBuffer sBuff;

			addItem("");

			while (aE.hasMoreElements())
			{
				anAttr = (Attribute) aE.nextElement();
				long ourType = ((Long) anAttr.getProperty(
						"-16005", new Long(0))).longValue();

				// a type 2 attribute with a scale, or offered for a type 16 slot, is treated as type 16.
				if (ourType == 2 && (anAttr.getScale() > 0 || typeData == 16))
				{
					ourType = 16;
				}

				// An attribute is offered when its adjusted value equals the slot's, and every
				// attribute is offered when the slot's value is 4 or 0. For example, a slot at 16
				// offers a type-2 attribute without scale, since the rule above turns it into 16,
				// while a slot at 2 does not offer a type-2 attribute with scale above 0.
				if (ourType == typeData || typeData == 4 || typeData == 0)
				{
					// The -16000 property gives the text before the dot and -1022 the text after
					// it.
					sBuff = new StringBuffer((String) anAttr
							.getProperty("-16000"));
					sBuff.append(".").append(
							(String) anAttr.getProperty("-1022"));
					addItem(sBuff.toString());
				}
			}

			// A saved attribute that is not among the filtered items leaves the blank first item
			// selected.
			if (selectedAttribute != null && selectedAttribute.length() > 0)
			{
				setSelectedItem(selectedAttribute);
			}
			else
			{
				setSelectedIndex(0);
			}
		}
	}

	/**
	 * Literal choice for a slot with enumerated values: a blank item, then the names of the
	 * PropertySet stored under -16015 in the slot's definedSlotNames entry. A slot not in
	 * definedSlotNames gets only the blank item.
	 */
	class EnumerationComboBoxCell extends ComboBoxCell
	{
		EnumerationComboBoxCell(JTable owningTable, String slotName, String literalVal)
		{
			super(owningTable);
			addItem("");
			Attribute slotProps = (Attribute) definedSlotNames.get(slotName);

			if (slotProps != null)
			{
				PropertySet enumValues = (PropertySet) slotProps
						.getProperty("-16015");
				if (enumValues != null)
				{
					Enumeration valueE = enumValues.propertyElements();
					while (valueE.hasMoreElements())
					{
						addItem(((PropertyElement) valueE.nextElement()).getName());
					}
				}
				if (literalVal != null && literalVal.length() > 0)
				{
					setSelectedItem(literalVal);
				}
				else
				{
					setSelectedIndex(0);
				}
			}
		}
	}

	/**
	 * Offers TIME_FORMATS and selects the saved format, or the blank first one when none is saved.
	 */
	class TimeComboBoxCell extends ComboBoxCell
	{
		TimeComboBoxCell(JTable owningTable, String sFormat)
		{
			super(owningTable);
			for (int c = 0; c < TIME_FORMATS.length; c++)
			{
				addItem(TIME_FORMATS[c]);
			}
			if (sFormat != null && sFormat.length() > 0)
			{
				setSelectedItem(sFormat);
			}
			else
			{
				setSelectedIndex(0);
			}
		}
	}

	/**
	 * Checkbox cell; toggling it refreshes the row, which shows or hides the map button.
	 */
	class ProcessEnumCell extends SlotCell implements ActionListener
	{
		ProcessEnumCell(JTable owingTable, boolean enumProcess)
		{
			super(owingTable);
			JCheckBox jCheck = new JCheckBox();
			jCheck.setSelected(enumProcess);
			jCheck.setHorizontalAlignment(JCheckBox.CENTER);
			jCheck.setOpaque(true);
			jCheck.addActionListener(this);
			setEditComponent(jCheck);
		} // end of constructor

		/**
		 * Renders with the live checkbox itself rather than a copy.
		 */
		public JComponent getRenderComponent()
		{
			return getEditComponent();
		} // end of getRenderComponent

		public void setSelected(boolean isSelected)
		{
			((JCheckBox) getEditComponent()).setSelected(isSelected);
		}

		public boolean isSelected()
		{
			return ((JCheckBox) getEditComponent()).isSelected();
		}

		public void actionPerformed(ActionEvent event)
		{
			try
			{
				Vector row = getOwningTableModel().getDataVector().elementAt(getCellRow());
				setCellControls(row);
			} catch (Exception e)
			{
				; // assume we are in "setup" phase.
			}
			getOwningTable().revalidate();
			getOwningTable().repaint();
		} // end of actionPerformed

		public String getText()
		{
			return ((JCheckBox) getRenderComponent()).getText();
		} // end of getText

	} // end of ProcessEnumCell class

	/**
	 * Warning-icon cell that also carries the slot's property set, which makeSlotEntry and
	 * setCellControls read. It starts hidden.
	 */
	class ValidSlotCell extends SlotCell
	{
		PBased slotProps;

		ValidSlotCell(JTable owningTable, PBased slotProps)
		{
			super(owningTable);
			this.slotProps = slotProps;
			isVisible = false;

			ImageIcon icon = new ImageIcon(imageBundle.getImage("EIFSLOT_MENU_DELETE_I"));
			JLabel label = new JLabel(icon);
			Dimension dimension = new Dimension(icon.getIconWidth(), icon.getIconHeight());
			label.setOpaque(true);
			label.setEnabled(true);
			label.setIconTextGap(4);
			label.setAlignmentX(0.5f);
			label.setToolTipText(bundle.getString("EIF_WARN_SLOT_TITLE"));
			label.setMaximumSize(dimension);
			label.setMinimumSize(dimension);
			label.setSize(dimension);

			setEditComponent(label);
		}

		/**
		 * Only the flag changes and the label is left alone; getRenderComponent then shows either
		 * the icon label or an empty label.
		 */
		public void setVisible(boolean isVisible)
		{
			this.isVisible = isVisible;
		}

		public PBased getSlotProperties()
		{
			return slotProps;
		}

		public String getText()
		{
			return ((JButton) getEditComponent()).getText();
		}

		public JComponent getRenderComponent()
		{
			JComponent button = null;
			if (isVisible())
			{
				button = getEditComponent();
			}
			else
			{
				button = new JLabel("");
			}
			return button;
		}
	}

	/**
	 * Button cell that opens the enumeration mapping dialog for its slot and keeps the resulting
	 * Array of Pair values.
	 */
	class MapButtonCell extends SlotCell implements ActionListener
	{
		Array enumerationMap;
		long typeFilter;

		MapButtonCell(JTable owningTable, Array enumerationMap, long typeFilter)
		{
			super(owningTable);
			ImageIcon icon = new ImageIcon(imageBundle.getImage("KFWd009"));
			JButton button = new JButton(icon);
			Dimension dimension = new Dimension(icon.getIconWidth(), icon.getIconHeight());
			button.addActionListener(this);
			button.setOpaque(true);
			button.setIconTextGap(4);
			button.setAlignmentX(0.5f);
			button.setMaximumSize(dimension);
			button.setMinimumSize(dimension);
			button.setSize(dimension);
			setEditComponent(button);
			this.enumerationMap = enumerationMap;
			this.typeFilter = typeFilter;
		}

		public void actionPerformed(ActionEvent event)
		{
			// The slot name is read from the name cell in the row being edited.
			Object theSlotCell = getOwningTableModel().getValueAt(getCellRow(),
					COL_SLOTNAME);
			if (theSlotCell instanceof SlotCell)
			{
				String slotName = ((JLabel) ((SlotCell) theSlotCell).getRenderComponent()).getText();
				// get the properties of the slot, we know its valid, its time to check the type of
				// what we map with down at the engine layer...
				PBased slotProps = (PBased) definedSlotNames.get(slotName);
				// A slot not in definedSlotNames uses the same placeholder properties as
				// getBlankRow, so the dialog receives 0 as its -16005 value.
				if (slotProps == null)
				{
					slotProps = new PBasedModel();
					((PBasedModel) slotProps).putProperty("-16005",
							new Long(0));
					((PBasedModel) slotProps).putProperty("-16006",
							new Long(255));
				}

				long slotType = ((Number) slotProps.getProperty("-16005",
						new Long(0))).longValue();
				EIFSlotMapEnumerationsDialog eDlg = new EIFSlotMapEnumerationsDialog(cPanel,
						slotName, enumerationMap, slotType);
				eDlg.setVisible(true);
				// Only OK replaces the map and tooltip; the dialog is cleaned up either way.
				if (eDlg.okPressed())
				{
					setEnumerationMap(eDlg.getMapping());
					((JButton) getEditComponent()).setToolTipText(getEnumerationTip());
				}
				eDlg.cleanup();
			}
		} // end of actionPerformed

		public String getText()
		{
			return ((JButton) getEditComponent()).getText();
		} // end of getText

		/**
		 * A visible cell renders with the live button and refreshes its tooltip; a hidden one
		 * renders as an empty label.
		 */
		public JComponent getRenderComponent()
		{
			JComponent button = null;
			if (isVisible())
			{
				button = getEditComponent();
				button.setToolTipText(getEnumerationTip());
			}
			else
			{
				button = new JLabel("");
			}
			return button;
		} // end of ferRenderComponent method.

		public Array getEnumerationMap()
		{
			return enumerationMap;
		}

		/**
		 * Empties the previous Array in place before taking the new one. Rows built by loadSlots
		 * hold the slot entry's own map Array, so that entry's map is emptied too.
		 */
		public void setEnumerationMap(Array enumerationMap)
		{
			this.enumerationMap.clear();
			this.enumerationMap = enumerationMap;
		}

		/**
		 * Builds an HTML tooltip: the title paragraph, then, only when pairs exist, a bordered
		 * table with a value/display header row and one row per pair from first and second. For
		 * example, one pair gives the title, the header row and one data row, while an empty map
		 * gives just the title.
		 */
		String getEnumerationTip()
		{
			StringBuffer tipBuff = new StringBuffer();
			tipBuff.append("<html><p>").append(MAP_TITLE).append("</p>");

			if (getEnumerationMap().size() > 0)
			{
				Enumeration pairE = getEnumerationMap().elements();
				boolean firstTime = true;
				Pair aPair;
				while (pairE.hasMoreElements())
				{
					aPair = (Pair) pairE.nextElement();
					if (firstTime)
					{
						tipBuff.append("<table border=1>").append("<tr>").append("<td>").append(
								MAP_VALUE).append("</td>").append("<td>").append(MAP_DISPLAY)
								.append("</td>").append("</tr>");
						firstTime = false;
					}
					tipBuff.append("<tr>").append("<td>").append((String) aPair.first).append(
							"</td>").append("<td>").append((String) aPair.second).append("</td>")
							.append("</tr>");
				}
				tipBuff.append("</table></html>");
			}
			return tipBuff.toString();
		}
	}

	/**
	 * Text field cell whose every document change or focus loss refreshes the row's controls and
	 * sets the tooltip to the current text; it renders as a label with the same alignment.
	 */
	class EditFieldCell extends SlotCell implements DocumentListener, FocusListener
	{
		int alignment;

		EditFieldCell(JTable owningTable, String initialText, int alignment)
		{
			super(owningTable);
			this.alignment = alignment;
			JTextField jEdit = new JTextField();
			jEdit.setText(initialText);
			jEdit.setOpaque(true);
			jEdit.setHorizontalAlignment(alignment);
			jEdit.getDocument().addDocumentListener(this);
			jEdit.addFocusListener(this);
			setEditComponent(jEdit);
		} // end of constructor

		public void focusGained(FocusEvent event)
		{
			;
		} // end of focusGained

		/**
		 * Runs the same refresh as a document change when the field loses focus.
		 */
		public void focusLost(FocusEvent event)
		{
			try
			{
				Vector row = getOwningTableModel().getDataVector().elementAt(getCellRow());
				setCellControls(row);
			} catch (Exception e)
			{
				; // assume we are in "setup" phases.
			}
			((JTextField) getEditComponent()).setToolTipText(getText());
			getOwningTable().revalidate();
			getOwningTable().repaint();
		} // end of focus lost

		public void insertUpdate(DocumentEvent event)
		{
			processDocEvent(event);
		}

		public void removeUpdate(DocumentEvent event)
		{
			processDocEvent(event);
		}

		public void changedUpdate(DocumentEvent event)
		{
			processDocEvent(event);
		}

		/**
		 * Runs on each keystroke, so row visibility and the OK state track typing; during row
		 * construction the row lookup fails and only the tooltip is set.
		 */
		void processDocEvent(DocumentEvent event)
		{
			try
			{
				Vector row = getOwningTableModel().getDataVector().elementAt(getCellRow());
				setCellControls(row);
			} catch (Exception e)
			{
				; // assume we are in "setup phase."
			}
			((JTextField) getEditComponent()).setToolTipText(getText());
			getOwningTable().revalidate();
			getOwningTable().repaint();
		}

		JComponent getRenderComponent()
		{
			JLabel jLabel = null;
			jLabel = new JLabel(((JTextField) getEditComponent()).getText());
			jLabel.setOpaque(true);
			jLabel.setHorizontalAlignment(alignment);
			jLabel.setToolTipText(jLabel.getText());
			return jLabel;
		} // end of getRenderComponent method

		public String getText()
		{
			return ((JTextField) getEditComponent()).getText();
		} // end of getText

		public void setText(String tVal)
		{
			((JTextField) getEditComponent()).setText(tVal);
		}

	} // end of EditFieldCell class

	/**
	 * Free-text literal cell; double-clicking opens a larger editor.
	 */
	class EditBoxCell extends EditFieldCell implements MouseListener
	{
		EditBoxCell(JTable owningTable, String initialText)
		{
			super(owningTable, initialText, JTextField.LEFT);
			((JTextField) getEditComponent()).addMouseListener(this);
		}

		JComponent getRenderComponent()
		{
			JLabel jLabel = (JLabel) super.getRenderComponent();
			String newText = jLabel.getText();
			// Whitespace-only text is shown inside single quotes so it stays visible; for example,
			// two spaces render as a quote, two spaces and a quote. Empty text stays empty.
			if (newText.length() > 0 && newText.trim().length() == 0)
			{
				newText = "'" + newText + "'";
				jLabel.setText(newText);
			}
			return jLabel;
		}

		public void mouseClicked(MouseEvent event)
		{
			if (event.getClickCount() > 1)
			{
				// On OK the dialog's text replaces the field's, which fires the document listener
				// and refreshes the row.
				LiteralValueDialog evDlg = new LiteralValueDialog(cPanel, getText(),
						getRenderComponent());
				evDlg.setLocation(event.getPoint(), getEditComponent()); // slightly re-located.
				evDlg.setVisible(true);
				if (evDlg.okPressed())
				{
					String newValue = evDlg.getText();
					((JTextField) getEditComponent()).setText(newValue);
				}
			}
		}

		public void mousePressed(MouseEvent event)
		{
			;
		}

		public void mouseReleased(MouseEvent event)
		{
			;
		}

		public void mouseEntered(MouseEvent event)
		{
			;
		}

		public void mouseExited(MouseEvent event)
		{
			;
		}

	} // end of EditBoxCell class

	/**
	 * Shared failure feedback for the verifiers: a beep and white text on red. Success paints
	 * nothing; SlotCell.getEditComponent restores the stored colors when the component is next
	 * fetched.
	 */
	abstract class SlotInputVerifier extends InputVerifier
	{
		public void renderCell(boolean isValid, JComponent comp)
		{
			if (!isValid)
			{
				comp.getToolkit().beep();
				comp.setForeground(Color.WHITE);
				comp.setBackground(Color.RED);
			} // end of valid check...
		}
	} // end of Slot Input Verifier

	class FloatInputVerifier extends SlotInputVerifier
	{
		/**
		 * Empty text passes; anything else must parse with Float.parseFloat, so 2.5 passes and 2,5
		 * fails.
		 */
		public boolean verify(JComponent comp)
		{
			boolean valid = true;
			String tVal = ((JTextComponent) comp).getText();
			if (tVal != null && tVal.length() > 0)
			{
				try
				{
					float numTest = Float.parseFloat(tVal);
				} catch (Exception e)
				{
					valid = false;
				}
			} // end of non-zero length text field check...
			renderCell(valid, comp);
			return valid;
		}
	} // end of FloatInputVerifier

	class SlotNameInputVerifier extends SlotInputVerifier
	{
		/**
		 * Empty text passes. Otherwise the name must match the same character class as the
		 * class-name key filter, and must not equal any base row's name or the name of any
		 * extended row other than the one being edited.
		 */
		public boolean verify(JComponent comp)
		{
			boolean valid = true;
			String tVal = ((JTextComponent) comp).getText();

			if (tVal != null && tVal.length() > 0)
			{
				DefaultTableModel model = (DefaultTableModel) baseSlotTable.getModel();
				int rCount = model.getRowCount();
				String slotText;

				// first, check the validity of the string.
				valid = Pattern.compile("[a-z,A-Z,0-9,_,.,\\-,+,/,%]+").matcher(tVal).matches();

				// make sure we don't have any conflicts with the base vberion...
				if (valid)
				{
					for (int c = 0; c < rCount; c++)
					{
						SlotCell sCell = (SlotCell) model.getValueAt(c, COL_SLOTNAME);
						if (sCell != null)
						{
							// Names are compared through each cell's rendered label text.
							slotText = ((JLabel) sCell.getRenderComponent()).getText();
							if (tVal.equals(slotText))
							{
								valid = false;
								break;
							} // end of valid name check.
						} // end of non-null scell check
					} // end of for loop
				} // end of valid check

				// make sure we don't have conflicts in the extended versions...
				if (valid)
				{
					DefaultTableModel eModel = (DefaultTableModel) extendedSlotTable.getModel();
					// The editing row is skipped so a name does not clash with itself.
					int rEditRow = extendedSlotTable.getEditingRow();
					rCount = eModel.getRowCount();

					for (int c = 0; c < rCount; c++)
					{
						if (c != rEditRow)
						{
							SlotCell sCell = (SlotCell) eModel.getValueAt(c, COL_SLOTNAME);
							if (sCell != null)
							{
								slotText = ((JLabel) sCell.getRenderComponent()).getText();
								if (tVal.equals(slotText))
								{
									valid = false;
									break;
								} // end of valid name check.
							} // end of non-null scell check
						} // end of edit row check
					}
				} // end of valid check
			} // end of non-null length check

			renderCell(valid, comp);
			return valid;
		} // end of verify method
	} // end of SlotNameInputVerifier class

	class CellTextInputVerifier extends SlotInputVerifier
	{
		private JTable myTable;

		CellTextInputVerifier(JTable owningTable)
		{
			this.myTable = owningTable;
		}

		/**
		 * Empty text passes and is not colored. Other text may not contain quotes, ampersands or
		 * angle brackets; then, by the -16005 value of the row's slot, 2 requires an integer and
		 * 16 a float, unless the trimmed text starts and ends with a dollar sign. For example, 12
		 * passes for 2, 1.5 fails for 2 but passes for 16, and $x$ passes for both.
		 */
		public boolean verify(JComponent component)
		{
			boolean valid = true;

			String tVal = ((JTextComponent) component).getText();

			if (tVal != null && tVal.length() > 0)
			{
				Matcher aMatcher = Pattern.compile("[^\'\"&<>]+").matcher(tVal);
				valid = aMatcher.matches();

				if (valid)
				{
					int editRow = myTable.getEditingRow();
					int editCol = COL_SLOTNAME;

					// get the description of the row we are changing...
					SlotCell sCell = (SlotCell) myTable.getModel().getValueAt(editRow, editCol);
					// The slot is found from the name cell of the row being edited; slots not in
					// definedSlotNames skip the numeric checks.
					String sName = sCell.getText();
					PBased slotProps = (PBased) definedSlotNames.get(sName);

					if (slotProps != null)
					{
						long slotType = ((Long) slotProps
								.getProperty("-16005")).longValue();

						if (slotType == 2 || slotType == 16)
						{
							String trimmed = tVal.trim();

							// only check integers and floats; a $EXPR$ value is accepted as is.
							if (trimmed.startsWith("$") && trimmed.endsWith("$"))
							{
								valid = true;
							}
							else
							{
								if (slotType == 2)
								{
									try
									{
										Integer anInt = Integer.valueOf(Integer.parseInt(tVal));
									} catch (Exception e)
									{
										valid = false;
									}
								} // end of small int type check.
								else if (slotType == 16)
								{
									try
									{
										Float aFloat = Float.valueOf(Float.parseFloat(tVal));
									} catch (Exception e)
									{
										valid = false;
									}

								} // end of float check
							}
						} // end of type check
					} // end of valid slot properties
				} // end of character match check
				renderCell(valid, component);
			} // end of non-null text check
			return valid;
		} // end of verify method

	} // end of CellTextInput Verifier class.

	/**
	 * Multi-line editor for a literal value, seeded with the cell's text and font; okPressed
	 * reports whether it ended through OK.
	 */
	class LiteralValueDialog extends DialogAdapter
	{
		JTextArea comp;
		JComponent cellComp;
		boolean okPressed = false;

		public LiteralValueDialog(Container container, String text, JComponent cellComp)
		{
			// cellComp must be assigned before layoutClient, which copies its font, and
			// layoutClient must run before setText because it creates the text area.
			super(container, true, 3, false);
			Function function = unit.entry(entryOf.Public, "LiteralValueDialog(Container,String,String)");
			this.cellComp = cellComp;
			setTitle(LITERAL_VALUE);
			layoutClient();
			comp.setText(text);
			getWindow().pack();
			function.exit();
		} // end of constructor

		Dimension getSize()
		{
			return getWindow().getSize();
		}

		void layoutClient()
		{
			JPanel mainPane = new JPanel(new BorderLayout());
			JScrollPane jsp = new JScrollPane(mainPane);
			jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			comp = new JTextArea();
			// Forty columns by five rows with line wrapping, inside a scroll pane with a vertical
			// bar as needed.
			comp.setColumns(40);
			comp.setRows(5);
			comp.setLineWrap(true);
			comp.setFont(cellComp.getFont());
			mainPane.add(comp, BorderLayout.CENTER);
			getClientPane().add(jsp, BorderLayout.CENTER);
		} // end of layoutClient

		public String getText()
		{
			return comp.getText();
		}

		/**
		 * The point is ignored; the window is placed relative to the invoking component.
		 */
		public void setLocation(Point point, JComponent invoker)
		{
			getWindow().setLocationRelativeTo(invoker);
		}

		public boolean okPressed()
		{
			return okPressed;
		}

		public void editOK(EditEvent ev)
		{
			okPressed = true;
			end();
		}

		public void editCancel(EditEvent ev)
		{
			end();
		}

		public void cleanup()
		{
			super.cleanup();
			setVisible(false);
			close();
		}
	} // end of LiteralValueDialog class.

} // end of EIFSlotEditorPanelHandler class

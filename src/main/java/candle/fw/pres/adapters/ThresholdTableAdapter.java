package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.ThresholdDefinition;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StateLabel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ThresholdTableAdapter extends BasicEditTableAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static final int INITIAL_ROW_COUNT = 3;

	public static final String THRESHOLD_COLUMN = "Thresholds";
	public static final String USE_ICONS_COLUMN = "UseIcons";

	final static Threshold DEFAULT_THRESHOLD =

	ThresholdMap
			.getDefaultThreshold(Threshold.THRESHOLDS_SET);
	static Unit unit = null;
	static {
		unit = new Unit("ThresholdTableAdapter",
				"candle.fw.pres.adapters", "1.18");
	}

	public static TableAdapter make() {
		TableAdapter retObject = null;
		Function f = unit.entry(entryOf.Public, "make()");
		retObject = (TableAdapter) f.exitFunction(new ThresholdTableAdapter());
		return retObject;
	}

	public ThresholdTableAdapter() {
		Function fn = unit.entry(entryOf.Public,
				"ThresholdTableAdapter()");
		setIsThreshold(true);
		setThresholdColumn(threshCol);
		// since expression adapters will be changed based on this threshold
		// column(threshold level).
		// make it unmovable.
		setReorderingAllowed(false);
		addTableSelectionListener(new TableSelectionListener() {
			public void rowOrColumnSelected(TableSelectionEvent e) {
				// type 1: a column was selected
				if (e.getType() == 1
						&& e.getSelection() == threshCol)
					setColumnSelection(threshCol, false);
			}
		});

		fn.exit();
	}

	public boolean supportsExtendedEdit(JTable table, int row, int column) {
		PBased modelColumn = (PBased) ((TableModelAdapter) table.getModel())
				.getTable().getColumn(column);

		// Header id "-1020" tells the threshold and "use icons" columns apart from predicate
		// columns; those two get no extended edit.
		String headerId = (String) modelColumn.getProperty("-1020");

		if (headerId.equals(THRESHOLD_COLUMN)
				|| headerId.equals(USE_ICONS_COLUMN))
			return false;
		else
			return true;
	}

	/**
	 * Set whether or not this TableAdapter supports icon-based thresholds. You
	 * should call this method before you set the edit model on the
	 * ThresholdTableAdapter.
	 * 
	 * @param supports
	 *            true to support icon-based thresholds
	 */
	public void setSupportsIconBasedThresholds(boolean supports) {
		this.supportsIconBasedThresholds = supports;
		// With icon support the "use icons" checkbox takes column 0 and thresholds move to column
		// 1; without it thresholds sit in column 0.
		this.threshCol = supports ? 1 : 0;
		this.setThresholdColumn(threshCol);
	}

	public void setEditAdapter(EditAdapter adapter) {
		PBasedTable etm = null;
		Function fn = unit.entry(entryOf.Public,
				"setEditAdapter(EditAdapter)");
		if (adapter == null) {
			if (fn.isTracing(classOf.Detail))
				fn.print("Edit adapter is null, removing...");
			removeEditAdapter();

			fn.exit();
			return;
		}
		super.setEditAdapter(adapter);

		PBased undoItem = null;
		ThresholdDefinition thresholdExp = null;

		if (adapter.getEditModel() instanceof PBasedTable) {
			etm = (PBasedTable) adapter.getEditModel();
		}
		// there may not be any undo item
		EditAdapter callerAdapter = (EditAdapter) this
				.getEditAdapter(this.getAppContext());
		undoItem = (MutablePBased) callerAdapter.getEditState().getProperty(
				"-4050");

		// get the threshold expression which could be an empty null filled
		// ExpressionList
		if (undoItem != null) {
			try {
				thresholdExp = (ThresholdDefinition) undoItem.getProperty("-4055");
			} catch (Exception e) {
				if (fn.isTracing(classOf.Error))
					fn.print("Error: trying to get Threshold Property"
							+ e.toString());
				thresholdExp = null;
			}
		}

		if (etm != null) {
			// create a new big full PBasedTableModel
			PBasedTable modelWtrhThreshLCol = new PBasedTable();

			// create a Sequence, this is our Colomns C,p0,p1,..
			Sequence modelColumns = null;
			try {
				// The column list is cloned shallowly so adding the extra columns does not change
				// the edit model's own column sequence.
				modelColumns = (Sequence) ObjectCloneHelper.cloneShallow(etm
						.getColumns());
			} catch (Exception e) {
				if (fn.isTracing(classOf.Error))
					fn.print("Error: Failed to create Column List for Threshold");
				// Leaves without calling fn.exit() and without building the threshold model, so
				// the adapter keeps the model set by the superclass.
				return;
			}
			PBasedModel properties = new PBasedModel(THRESHOLD_COLUMN, " ", " ");
			properties.putProperty("-16005", 4L);
			// pushFront puts the threshold column ahead of the predicate columns; with icon
			// support the "use icons" column is pushed in front of it afterwards, giving the order
			// UseIcons, Thresholds, predicates.
			modelColumns.pushFront(properties);
			if (supportsIconBasedThresholds) {
				properties = new PBasedModel(USE_ICONS_COLUMN, " ", ResString
						.getString("USE_ICONS_TEXT"));
				properties.putProperty("-16005", 4L);
				modelColumns.pushFront(properties);
			}

			// set this Sequence to our Table
			modelWtrhThreshLCol.setColumns(modelColumns);

			// make the TableModelAdapter use our new Table.
			setModel(modelWtrhThreshLCol);
			updateComponentFromModel();

			// add initial empty displayable threshold rows
			int columnCount = modelWtrhThreshLCol.getColumnCount();
			int row = 0;
			addRows(modelWtrhThreshLCol, INITIAL_ROW_COUNT);

			// set the default threshold values in the threshold column and the
			// checkbox if supported
			for (int i = 0; i < INITIAL_ROW_COUNT; i++) {
				if (supportsIconBasedThresholds)
					modelWtrhThreshLCol.setCell(i, 0, Boolean.FALSE);
				modelWtrhThreshLCol.setCell(i, threshCol, DEFAULT_THRESHOLD);
			}

			// loop thru the threshold expression to draw the
			// cells(anothe row)
			if (thresholdExp != null) {
				ForwardIterator thresholdExpressionIterator = null;
				thresholdExpressionIterator = (ForwardIterator) thresholdExp
						.elements();
				while (thresholdExpressionIterator.hasMoreElements()) {
					ExpressionList threshRow = null;
					Object currRow = thresholdExpressionIterator.get();
					threshRow = (ExpressionList) currRow;

					/**** QuickExpression adorment added ****/
					Image quickImage = null;
					quickImage = imageBundle.getImage("QUICK_EXPRESSION");

					ImageIcon quickIcon = new ImageIcon(quickImage);
					boolean bIsQuick = threshRow.isQuick();
					if (bIsQuick && (quickImage != null)) {
						setRowHeaderIcon(row, quickIcon);
						setRowHeaderProperty(row, "-20000", true);
					}
					/***************************************/
					ArrayIterator threshConditionInRow = null;

					// get the threshold severity level and get the
					// threshold using that severity level
					Threshold checkThresh = null;
					int Id = threshRow.id();
					checkThresh = ThresholdMap.getThreshold(Id);

					if (checkThresh != null) {
						boolean inRowTest;
						inRowTest = false;

						// loop through the predicate
						threshConditionInRow = (ArrayIterator) threshRow.elements();
						while (threshConditionInRow.hasMoreElements()) {
							ExpressionPredicate expp = (ExpressionPredicate) threshConditionInRow
									.nextElement();

							/**** QuickExpression adorment added ****/
							expp.setQuick(bIsQuick);
							/***************************************/
							String expId = expp.id();
							PBased col;

							// loop through the columns and if header id
							// match then we have our predicate.
							for (int j = threshCol + 1; j < columnCount; j++) {
								col = (PBased) modelWtrhThreshLCol.getColumn(j);
								if (((String) col.getProperty("-1020"))
										.equals(expId)) {
									modelWtrhThreshLCol.setCell(row, j, (Object) expp);
									inRowTest = true;
									// Each predicate fills at most the first column whose header
									// id matches.
									break;
								}
							}
						}

						// set the threshold value
						if (inRowTest) {
							modelWtrhThreshLCol.setCell(row, threshCol, checkThresh);
							if (threshRow.isIconBased()) {
								// The checkbox column is assumed to sit directly before the
								// threshold column, at threshCol - 1.
								modelWtrhThreshLCol.setCell(row, threshCol - 1, Boolean.TRUE);
							}
							// Only rows that matched at least one predicate use up a table row, so
							// unmatched expressions leave no gap.
							row++;
							// Once the initial rows are filled, one spare row with default values
							// is added each time, so a blank row always stays after the last
							// loaded threshold; with 3 initial rows, loading 4 expressions ends
							// with 5 rows.
							if (row >= INITIAL_ROW_COUNT) {
								addRows(modelWtrhThreshLCol, 1);
								if (supportsIconBasedThresholds)
									modelWtrhThreshLCol.setCell(row, 0, Boolean.FALSE);
								modelWtrhThreshLCol.setCell(row, threshCol,
										DEFAULT_THRESHOLD);
							}
						}
					} else if (fn.isTracing(classOf.Error))
						fn.print("Error: Failed to find Threshold with Severity = "
								+ Integer.toString(Id));
					// The iterator is advanced explicitly because get() reads the current element
					// without moving on.
					thresholdExpressionIterator.advance();
				} // end while thresholdExpressionIterator
			} else {
				if (fn.isTracing(classOf.Detail))
					fn.print("No ThresholdDefinition in the EditAdapter");
			}

			// update our Table
			setModel(modelWtrhThreshLCol);
			updateComponentFromModel(modelWtrhThreshLCol);
			render();
		} else {
			if (fn.isTracing(classOf.Error))
				fn
						.print("ERROR: Adapter Model is null ... Can not create the ThresholdModel");
		}
		fn.exit();
	}

	/**
	 * overriding. Apply to all the cells under the current column.
	 */
	protected void setUpColumn(JTable table, TableColumn column, int col) {
		// if threshold column, add a special editor

		// make sure the table is set before checking if the
		// column(col) is a threshold column.
		boolean inThresholdCol = false;
		boolean inIconBasedThresholdCol = false;
		if (table != null) {
			TableModelAdapter tableMdl = (TableModelAdapter) table.getModel();
			PBasedTable model = (PBasedTable) tableMdl.getTable();
			Object modelObj = model.getColumn(col);
			if (modelObj instanceof PBased) {
				if (((String) ((PBased) modelObj).getProperty("-1020"))
						.equals(THRESHOLD_COLUMN)) {
					inThresholdCol = true;
				} else {
					if (((String) ((PBased) modelObj).getProperty("-1020"))
							.equals(USE_ICONS_COLUMN))
						inIconBasedThresholdCol = true;
				}
			}
		}

		// Falls back to the column index when the header id does not match, so the editor and
		// renderer still attach when the model has no PBased column at this index.
		if (inThresholdCol || (!inThresholdCol && col == threshCol)) {
			column.setCellEditor(new ThresholdEditAdapter(this));
			column.setCellRenderer(new ThresholdImageRenderer(table));
		} else if (inIconBasedThresholdCol
				|| (!inIconBasedThresholdCol && supportsIconBasedThresholds && col == 0)) {
			// the "use icons" column gets a checkbox editor
			column.setCellRenderer(new PredicateCellRenderer(table));
			JCheckBoxCell checkBoxCell = new JCheckBoxCell();
			checkBoxCell.addActionListener(new CheckBoxActionListener());
			column.setCellEditor(new CheckBoxCellEditor(checkBoxCell));
		}
	}

	/**
	 * overriding. A new row gets the default threshold in the threshold column
	 * and an unchecked "use icons" column if icon-based thresholds are
	 * supported.
	 */
	protected PBasedArray prepNewRow(PBasedArray row) {
		int tcol = getThresholdColumn(getMainTable());
		if (tcol >= 0) {
			row.put(tcol, DEFAULT_THRESHOLD);
			if (supportsIconBasedThresholds)
				row.put(tcol - 1, Boolean.FALSE);
		}
		return row;
	}

	/**
	 * overriding. A new row gets the default threshold in the threshold column
	 * and an unchecked "use icons" column if icon-based thresholds are
	 * supported.
	 * 
	 * For the locked table
	 */
	protected PBasedArray prepNewRowHeader(PBasedArray row) {
		int tcol = getThresholdColumn(getLockedTable());
		if (tcol >= 0) {
			row.put(tcol, DEFAULT_THRESHOLD);
			if (supportsIconBasedThresholds)
				row.put(tcol - 1, Boolean.FALSE);
		}
		return row;
	}

	/**
	 * overriding. Reset threshold column in a row if user selected to clear all
	 * the values for that row.
	 */
	protected void cellCleared(TableModelAdapter tma, PBasedTable model,
			int mainRow, int mainCol) {
		Object col;
		Function fn = unit.entry(entryOf.Public,
				"cellCleared(TableModelAdapter,PBasedTable,int,int)");
		col = model.getColumn(mainCol);
		if (col instanceof PBased) {
			String headerId = (String) ((PBased) col)
					.getProperty("-1020");
			if (headerId.equals(THRESHOLD_COLUMN)) {
				model.setCell(mainRow, mainCol, DEFAULT_THRESHOLD);
			}
			if (headerId.equals(USE_ICONS_COLUMN)) {
				model.setCell(mainRow, mainCol, Boolean.FALSE);
			}
		}
		fn.exit();
	}

	/**
	 * Returns the index of the first column whose header id is THRESHOLD_COLUMN, or -1 when the
	 * table is null or has no such column.
	 */
	private int getThresholdColumn(JTable table) {
		// it can be either column 0 or column 1 (or an icon based threshold)
		// unless it has been moved
		if (table != null) {

			TableModelAdapter tableMdl = (TableModelAdapter) table.getModel();
			PBasedTable model = (PBasedTable) tableMdl.getTable();
			int count = model.getColumnCount();
			for (int i = 0; i < count; i++) {
				Object modelObj = model.getColumn(i);
				if (modelObj instanceof PBased) {
					String headerId = (String) ((PBased) modelObj)
							.getProperty("-1020");
					if (headerId.equals(THRESHOLD_COLUMN)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	private Threshold getRowThreshold(int row) {
		Threshold threshIcon = DEFAULT_THRESHOLD;

		JTable table = getLockedTable();
		int tcol = getThresholdColumn(table);

		// The threshold column is looked for in the locked table first, then in the main table.
		if (tcol == -1) {
			table = getMainTable();
			tcol = getThresholdColumn(table);
		}

		if (tcol >= 0) {
			PBasedTable model = (PBasedTable) ((TableModelAdapter) table
					.getModel()).getTable();
			// A row past the end of the model keeps DEFAULT_THRESHOLD.
			if (row < model.getRowCount()) {
				threshIcon = (Threshold) model.getCell(row, tcol);
			}
		}
		return threshIcon;
	}

	/**
	 * Test whether the "use icons" checkbox is selected for the specified row.
	 * 
	 * @param row
	 *            the row to test
	 * @return true if the checkbox is selected for the row, false otherwise
	 */
	private boolean useIconsSelectedForRow(int row) {
		boolean useIcons = false;

		JTable table = getLockedTable();
		int threshCol = getThresholdColumn(table);

		if (threshCol == -1) {
			table = getMainTable();
			threshCol = getThresholdColumn(table);
		}

		// -1 and 0 invalid; only need to check if icon column is after
		// the threshold column
		if (threshCol >= 1) {
			int iconCol = threshCol - 1;
			PBasedTable model = (PBasedTable) ((TableModelAdapter) table
					.getModel()).getTable();

			String iconColumnTitle = (String) ((PBased) model
					.getColumn(iconCol)).getProperty("-1020");
			// The row is checked against the row count so a row past the end of the model reads as
			// not using icons.
			if (iconColumnTitle.equals(USE_ICONS_COLUMN) && row < model.getRowCount()) {
				Object iconObject = model.getCell(row, iconCol);
				if (iconObject != null && iconObject instanceof Boolean)
					useIcons = ((Boolean) iconObject).booleanValue();
			}
		}

		return useIcons;
	}

	public MutablePBased getBranchTerminator(int currentRow) {
		Threshold threshIcon = getRowThreshold(currentRow);
		PBased returnPBased = null;
		PropertySet ps;

		// it's intended that this always returns a new PBased
		ps = new PropertySet();
		// place threshold name first
		ps.putProperty("-1022", threshIcon.name());

		if (!useIconsSelectedForRow(currentRow)) {
			Color threshBackground = threshIcon.backgroundColor();
			if (threshBackground != null) {
				ps.putProperty("-3002", threshBackground
						.getRGB());
			}
			Color threshForeground = threshIcon.foregroundColor();
			if (threshForeground != null) {
				ps.putProperty("-3003", threshForeground
						.getRGB());
			}
		} else {
			BitSet newBestThreshold = null;
			Image image = null;

			newBestThreshold = new BitSet();

			// The support flags are cloned before the AND so the threshold's own BitSet is left
			// unchanged.
			BitSet support = (BitSet) threshIcon.getSuportFlag().clone();
			support.and(Threshold.USER_DEFINED_SET);
			// select the image from the new best Threshold
			if (!support.equals(newBestThreshold)) {
				image = threshIcon.image();

			} else {
				image = threshIcon.eventImage();
			}
			ps.putProperty("-3005", new Dimension(16, 16));
			ps.putProperty("-3000", image);
		}

		// set the expected return value
		returnPBased = ps;
		return (MutablePBased) returnPBased;
	}

	public void updateStateFromComponent() {
		EditAdapter activeEditAdapter = null;
		Function fn = unit.entry(entryOf.Public,
				"updateStateFromComponent()");

		if (this.getEditAdapter(null) != null)
			activeEditAdapter = (EditAdapter) this.getEditAdapter(null);

		/**
		 * Bypass the update when there is no active edit adapter.
		 */
		if (activeEditAdapter != null && activeEditAdapter.isActive()) {

			if (fn.isTracing(classOf.Detail))
				fn.print("Edit adapter is active");
			PBasedTable activeEditModel;

			activeEditModel = (PBasedTable) getModel();

			if (activeEditModel instanceof PBasedTable) {
				int rowCount = activeEditModel.getRowCount();
				int columnCount = activeEditModel.getColumnCount();

				MutablePBased editState = activeEditAdapter.getEditState();
				ThresholdDefinition modalThresholdDef;
				modalThresholdDef = new ThresholdDefinition("ThresholdExpression");
				boolean emptyDef;
				emptyDef = true;
				boolean containsIconBasedThresholds;
				containsIconBasedThresholds = false;

				// loop the tables and cells
				for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
					boolean predicateTest;
					predicateTest = false;
					boolean nullThreshTest;
					nullThreshTest = false;

					// set the Threshold Severity Level
					Threshold iconResouce = getRowThreshold(rowIndex);
					Threshold currentRowThreshold;

					// Set the threshold expression and a severity level attr
					if (iconResouce == null) {
						currentRowThreshold = ThresholdMap.getNullThreshold();
						nullThreshTest = true;
					} else {
						// need to get the new Threshold attr
						currentRowThreshold = iconResouce;
					}

					if (currentRowThreshold != null) {
						ExpressionList modelRowExpressionList;
						modelRowExpressionList = null;
						modelRowExpressionList = new ExpressionList(
								currentRowThreshold.severityLevel()
										.intValue());

						for (int itemIndex = 0; itemIndex < columnCount; itemIndex++) {
							// get cell value
							Object modelItem = activeEditModel.getCell(rowIndex, itemIndex);

							if (modelItem instanceof ExpressionPredicate) {
								ExpressionPredicate expressionItem = (ExpressionPredicate) modelItem;
								if (!expressionItem.isEmpty()) {
									/**** QuickExpression adorment added ****/
									if (expressionItem.isQuick()) {
										modelRowExpressionList.setQuick(true);
									}
									/***************************************/
									modelRowExpressionList.addPredicate(expressionItem);
									modelRowExpressionList.setConnector("AND");
									predicateTest = true;
								}
							}
						}
						// Rows with no non-empty predicate are left out of the definition
						// entirely.
						if (predicateTest) {
							// Must set the state from here.
							if (nullThreshTest) {
								Threshold defaultThresh = DEFAULT_THRESHOLD;
								Object whichTable = getComponent();
								if (whichTable instanceof JTable)
									((JTable) whichTable).setValueAt(
											defaultThresh, rowIndex,
											threshCol);
							}

							boolean isIconBased = false;
							if (supportsIconBasedThresholds) {
								Object isIconBasedObject = null;
								JTable locked = this.getLockedTable();
								if (locked != null)
									// the icon column precedes the last
									// column of the locked table
									isIconBasedObject = locked.getValueAt(rowIndex,
											locked.getColumnCount() - 2);
								else if (((String) ((PBased) activeEditModel
										.getColumn(0))
										.getProperty("-1020"))
										.equals(USE_ICONS_COLUMN))
									isIconBasedObject = activeEditModel.getCell(
											rowIndex, 0);
								if (isIconBasedObject != null
										&& isIconBasedObject instanceof Boolean)
									isIconBased = ((Boolean) isIconBasedObject)
											.booleanValue();
								else {
									if (fn.isTracing(classOf.Error))
										fn
												.print("Failed to determine if threshold is icon or color based; assuming color");
								}
							}
							containsIconBasedThresholds |= isIconBased;
							modelRowExpressionList.setIconBased(isIconBased);
							modalThresholdDef.addExpression(modelRowExpressionList);
							emptyDef = false;
						} else {
							if (fn.isTracing(classOf.Detail))
								fn
										.print("empty row skipped...");
						}
					}
				}

				// pushing property to the undo item
				MutablePBased undoItem = (MutablePBased) editState
						.getProperty("-4050");
				// An empty definition removes the stored threshold expression; with no undo item
				// present, a new one is created only when there is something to store.
				if (undoItem != null) {
					if (emptyDef)
						undoItem.removeProperty("-4055");
					else
						undoItem.putProperty("-4055", modalThresholdDef);
					editState.putProperty("-4050", undoItem);
				} else {
					if (!emptyDef) {
						undoItem = new PropertySet();
						undoItem.putProperty("-4055", modalThresholdDef);
						editState.putProperty("-4050", undoItem);
					}
				}
				// Records whether any saved row is icon based, even when no definition was stored.
				editState.putProperty("-5501",
						containsIconBasedThresholds ? Boolean.TRUE
								: Boolean.FALSE);
			}
		} else {
			if (fn.isTracing(classOf.Detail))
				fn
						.print("Bypassing state update; edit adapter is null or not active");
		}
		fn.exit();
	}

	/*
	 * Creates a new Expression List for the given row, using the threshold
	 * of that row.
	 */
	protected ExpressionList createExpressionList(int row) {
		Threshold checkThreshAttr = getRowThreshold(row);
		// Falls back to the default threshold when the row's threshold cell is empty.
		if (checkThreshAttr == null)
			checkThreshAttr = DEFAULT_THRESHOLD;
		return new ExpressionList(checkThreshAttr.severityLevel().intValue(),
				checkThreshAttr.name());
	}

	public void buildPopup(MenuDefinition popupMenu,
			ActionDispatcher adc, AdapterInputEvent e) {
		Function fn = unit.entry(entryOf.Public, "buildPopup");

		// The remove-quick action is offered only when the selected row is flagged as a quick
		// expression; that row is remembered for actionPerformed.
		if (getRowHeaderProperty(selectedRow, "-20000")) {
			quickRow = selectedRow;
			ActionAdapter actRem = new ActionAdapter(adc, REMOVE_QUICK,
					new ResourceGroup("REM_QUICK_FLAG"));
			popupMenu.addAction(REMOVE_QUICK);
			adc.addAction(actRem);
			popupMenu.addSeparator();
		}
		super.buildPopup(popupMenu, adc, e);

		fn.exit();
	}

	public void actionPerformed(ActionAdapterEvent e) {
		Function fn = unit.entry(entryOf.Public, "actionPerformed");

		switch (e.getAction()) {
		// ------------------REMOVE QUICKFILTER--------------------------
		case REMOVE_QUICK: {
			if (quickRow != -1) {
				JTable jtbl = null;
				Object whichTable = getComponent();
				if (whichTable instanceof JTable)
					jtbl = (JTable) whichTable;

				try {
					if (jtbl != null) {
						// Columns
						int iColumnCount = jtbl.getColumnCount();
						removeRowHeaderIcon(quickRow);
						removeRowHeaderProperty(quickRow, "-20000");
						repaintTable();
						for (int i = 0; i < iColumnCount; i++) {
							Object oVal = jtbl.getValueAt(quickRow, i);
							if (oVal instanceof ExpressionPredicate)
								((ExpressionPredicate) oVal).setQuick(false);
						}
						sequenceRowHeader(0);
					}
				} catch (Exception exc) {
					if (fn.isTracing(classOf.Error)) {
						fn
								.print("Exception caught trying to remove QUICKFILTER");
						fn.print("Exception data:  " + exc.toString());
					}
				}
			}
			// quickRow is reset whether or not the removal succeeded, so a later action cannot
			// reuse a stale row.
			quickRow = -1;
		}
			break;
		// ------------------------------------------------------------
		default: {
			super.actionPerformed(e);
			break;
		}
		}
		fn.exit();
	}

	// EXT. The table render. It draws the image depending on the value of the
	// threshold attribute. Otherwise, draws the expression column
	private class ThresholdImageRenderer extends PredicateCellRenderer {

		public ThresholdImageRenderer(JTable table) {
			super(table);
		}

		// override the getTableCellRendererComponent which is the cell
		// rendere.
		// this getTableCellRendererComponent is call by the paint method which
		// paints the cell
		public Component getTableCellRendererComponent(JTable jTable,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			boolean iconBased = false;
			PBasedTable model = (PBasedTable) ((TableModelAdapter) jTable
					.getModel()).getTable();

			// Column 0 has no column before it, so it is never drawn in the single-icon format.
			if (column > 0) {
				Object iconObj = model.getCell(row, column - 1);
				if (iconObj instanceof Boolean)
					iconBased = ((Boolean) iconObj).booleanValue();
			}
			// Only a Threshold value in a row whose checkbox is set is drawn as a single icon;
			// everything else uses the normal predicate rendering.
			if (!iconBased || !(value instanceof Threshold))
			{
				// use the row format
				return super.getTableCellRendererComponent(jTable, value,
						isSelected, hasFocus, row, column);

			} else {
				// use the single icon format
				Threshold checkThreshAttr = DEFAULT_THRESHOLD;
				checkThreshAttr = (Threshold) value;
				return new StateLabel(checkThreshAttr.eventImage(), Colors.tableBackground());
			}

		}
	}

	private class CheckBoxCellEditor extends DefaultCellEditor {
		private JCheckBoxCell comp;

		/**
		 * Constructor.
		 */
		public CheckBoxCellEditor(JCheckBoxCell compIn) {
			super(compIn);

			comp = compIn;
			comp.setOpaque(true);

			compIn.setHorizontalAlignment(JLabel.CENTER);
		}

		/**
		 * getTableCellEditorComponent.
		 * 
		 * overriding.
		 */
		public java.awt.Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// A non-Boolean value leaves the checkbox in whatever state it had from the previous
			// edit.
			if (value instanceof Boolean)
				comp.setSelected((Boolean) value);
			// The editor records table, row and column so the action listener can find the
			// threshold cell next to the checkbox.
			comp.setTable(table);
			comp.setColumn(column);
			comp.setRow(row);
			return comp;
		}
	}

	private class JCheckBoxCell extends JCheckBox {
		private JTable table;
		private int row;
		private int col;

		/**
		 * Constructor.
		 */
		public JCheckBoxCell() {
			super();
		}

		/**
		 * setTable
		 */
		public void setTable(JTable table) {
			this.table = table;
		}

		/**
		 * getTable
		 */
		public JTable getTable() {
			return table;
		}

		/**
		 * setRow
		 */
		public void setRow(int row) {
			this.row = row;
		}

		/**
		 * getRow
		 */
		public int getRow() {
			return row;
		}

		/**
		 * setColumn
		 */
		public void setColumn(int col) {
			this.col = col;
		}

		/**
		 * getColumn
		 */
		public int getColumn() {
			return col;
		}
	}

	// ------------------------------------------------------------------------------
	// ACTION LISTENER
	// ------------------------------------------------------------------------------

	/**
	 * CheckBoxActionListener
	 */
	private class CheckBoxActionListener implements ActionListener {

		/**
		 * actionPerformed - hook up action for "use icons" checkbox on the
		 * threshold.
		 * 
		 * overriding.
		 */
		public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();

			if (source instanceof JCheckBoxCell) {
				JCheckBoxCell checkBox = (JCheckBoxCell) source;
				JTable table = checkBox.getTable();

				// if the checkbox is selected, we will add icon-based
				// thresholds if they haven't been added yet (lazily load
				// the thresholds); otherwise,
				// we'll set the threshold in the selected row back to the
				// default threshold if it
				// was previously a user defined threshold
				if (checkBox.isSelected()) {
					// User-defined icon thresholds are loaded only once, on the first check, with
					// a busy indicator shown while they load.
					if (!ThresholdMap.userDefinedThresholdsLoaded) {
						UIFeedbackMgr
								.setForegroundBusy(
										(Component) getComponent(),
										true,
										true);

						ThresholdMap
								.createThresholdsFromUserDefinedIcons();

						UIFeedbackMgr
								.setForegroundBusy(
										(Component) getComponent(),
										false,
										true);
					}
				} else {
					int row = checkBox.getRow();
					int col = checkBox.getColumn();
					PBasedTable model = (PBasedTable) ((TableModelAdapter) table
							.getModel()).getTable();

					BitSet availableThresholds = new BitSet();
					Threshold threshold = (Threshold) model.getCell(row,
							col + 1);
					BitSet support = (BitSet) threshold
							.getSuportFlag().clone();
					support.and(Threshold.USER_DEFINED_SET);

					// Only a threshold that has user-defined flags is reset to the default when
					// the checkbox is cleared; built-in thresholds keep their value.
					if (!support.equals(availableThresholds))
						model
								.setCell(
										row,
										col + 1,
										(Object) ThresholdMap
												.getDefaultThreshold());
				}

				table.invalidate();
				table.validate();
				table.repaint();
			}
		}
	}

	private int quickRow = -1;
	private final static int REMOVE_QUICK = 200;

	private int threshCol = 1;

	private boolean supportsIconBasedThresholds = true;

	private Bundle imageBundle = KfwImageBundle.getBundle();
}

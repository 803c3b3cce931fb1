package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.functions.AbstractFunctor;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.dialogs.AttributeSelectionDialog;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTable;

/**
 * The predicate (formula) table of a situation or a query: a column an attribute, a row an
 * expression list (OR of rows, AND across a row). A situation's model ("-17007b", else "-17007a")
 * becomes a table of its attributes, one row per AND list of its formula, and the table back
 * its formula.
 */
public class PredicateTableAdapter extends BasicEditTableAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("PredicateTableAdapter", "candle.fw.pres.adapters", "1.0");

	private Threshold sitState;
	private JDialog parentContainer;
	private final Vector attributeListeners = new Vector();

	public PredicateTableAdapter() {
		setIsSituation(true);
	}

	/** A situation's model is shown as the table of its formula ("-1001" of the table the situation). */
	public void setModel(PBasedModel model) {
		Function f = unit.entry(entryOf.Public, "setModel(PBasedModel)");
		// A null model, a table or a model with neither formula property is passed on as it is.
		// Because && binds before ||, the last test means "neither property is set", so only a
		// situation model gets converted.
		if (model == null || model instanceof PBasedTable || model.getProperty("-17007a") == null && model.getProperty("-17007b") == null) {
			super.setModel(model);
			f.exit();
			return;
		}
		// A ready SituationFormula in "-17007b" is used directly. Any other value makes the
		// formula be parsed from the "-1020" and "-17007a" texts.
		Object formula = model.getProperty("-17007b");
		SituationFormula sf = formula instanceof SituationFormula ? (SituationFormula) formula
			: new SituationFormula((String) model.getProperty("-1020"), (String) model.getProperty("-17007a"));
		PBasedTable table = new PBasedTable();
		table.setColumns(new Array());
		Array names = sf.getAttributeNames();
		Array shown = new Array();
		// A name that ExpressionHelper cannot resolve gets no column. The list shown keeps the
		// kept names in column order, so a name's index in it is its column.
		for (int i = 0; i < names.size(); i++) {
			Attribute a = ExpressionHelper.getAttribute((String) names.at(i));
			if (a != null) {
				table.addColumn(a);
				shown.add(names.at(i));
			}
		}
		for (Enumeration rows = sf.formLogicArray().elements(); rows.hasMoreElements();) {
			PBasedArray row = new PBasedArray();
			// Every row starts with "" in each column, so a column the AND list does not use shows
			// an empty cell.
			for (int i = 0; i < table.getColumnCount(); i++)
				row.add("");
			for (Enumeration e = ((Array) rows.nextElement()).elements(); e.hasMoreElements();) {
				ExpressionPredicate p = (ExpressionPredicate) ((ExpressionGraphNode) e.nextElement()).target();
				// Quotes are stripped from the predicate id before the lookup. A predicate whose
				// attribute got no column is left out of the row.
				int col = shown.indexOf(p.id().replace("'", ""));
				if (col >= 0 && col < table.getColumnCount())
					row.put(col, p);
			}
			table.add(row);
		}
		// An empty formula still yields one blank row to edit.
		if (table.getRowCount() == 0)
			addRows(table, 1);
		// The original model is kept as "-1001" and is what updateStateFromComponent writes the
		// formula back to.
		table.putProperty("-1001", model);
		super.setModel(table);
		updateComponentFromModel(table);
		f.exit();
	}

	/** The table gives its situation (its "-1001") the formula of its rows ("-17007b"). */
	public void updateStateFromComponent() {
		Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");
		// Only tables built by setModel carry "-1001". Any other table is handled by the
		// superclass.
		PBasedModel situation = getModel() == null ? null : (PBasedModel) getModel().getProperty("-1001");
		if (situation == null) {
			super.updateStateFromComponent();
			f.exit();
			return;
		}
		SituationFormula sf = new SituationFormula((String) situation.getProperty("-1020"), "");
		try {
			// If the table cannot be converted, the exception skips the putProperty, so the
			// situation keeps its earlier formula. A table with no logic rows stores a formula
			// with no graph set.
			Array logic = convertTableToLogicArray(0, 0);
			if (logic.size() > 0)
				sf.setFormula(sf.formGraphFromLogicArray(logic));
			situation.putProperty("-17007b", sf);
		} catch (InvalidObjException e) {
		}
		f.exit();
	}

	/** Lets the user choose attributes of the situation's affinity (its groups offered), each added as a column with empty cells (new: exempt from the empty column check). */
	public void insertTableCol(boolean isNew) {
		PBasedTable table = (PBasedTable) getModel();
		PBasedModel situation = (PBasedModel) table.getProperty("-1001");
		AttributeSelectionDialog dialog = new AttributeSelectionDialog(parentContainer != null ? parentContainer
			: WindowAdapter.getFrame(getMainTable()), situation == null ? null : (String) situation.getProperty("-1032"), null, true);
		dialog.setGroups(false);
		dialog.run();
		Vector chosen = dialog.getSelectedAttributes();
		dialog.cleanup();
		// A null selection adds nothing. Each chosen attribute is appended after the last column,
		// and every existing row gets "" in it, matching the row layout of setModel.
		for (int i = 0; chosen != null && i < chosen.size(); i++) {
			int col = table.getColumnCount();
			addAttributeColumn((Attribute) chosen.elementAt(i), col, isNew);
			for (int row = 0; row < table.getRowCount(); row++)
				table.setCell(row, col, "");
		}
		updateComponentFromModel(table);
	}

	/** Removes the column of the index. */
	public void deleteTableCol(Integer col) {
		PBasedTable table = (PBasedTable) getModel();
		table.removeColumn(table.getColumn(col.intValue()));
		updateComponentFromModel(table);
	}

	/** The affinity of the columns' attributes (or null, none). */
	public Affinity calculateFeatures() {
		PBasedTable table = (PBasedTable) getModel();
		Affinity affinity = null;
		for (int i = 0; table != null && i < table.getColumnCount(); i++) {
			Object a = ((Attribute) table.getColumn(i)).getProperty("-16004");
			try {
				// Attributes without a "-16004" text are skipped, and a text that fails to parse
				// is ignored. The result is the OR of the rest, or null when none parse.
				if (a != null && a.toString().length() > 0)
					affinity = affinity == null ? new Affinity(a.toString()) : affinity.or(new Affinity(a.toString()));
			} catch (candle.kjr.util.AffinityException e) {
			}
		}
		return affinity;
	}

	/** The attribute group of the first column (the group the formula's rows are taken from), or null. */
	public String getGroupConstraint() {
		PBasedTable table = (PBasedTable) getModel();
		return table == null || table.getColumnCount() == 0 ? null : (String) ((Attribute) table.getColumn(0)).getProperty("-16000");
	}

	/** Selecting a cell selects its column: the listeners are told its attribute. */
	public void enableColumnSelection() {
		final JTable table = getMainTable();
		table.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
			int col = table.getSelectedColumn();
			// Adjusting events and an empty selection are ignored. The view index is mapped to the
			// model index because the user may have moved columns.
			if (e.getValueIsAdjusting() || col < 0 || !(getModel() instanceof PBasedTable))
				return;
			Object a = ((PBasedTable) getModel()).getColumn(table.convertColumnIndexToModel(col));
			AttributeSelectionEvent event = new AttributeSelectionEvent(this, a instanceof Attribute ? (Attribute) a : null);
			// The listener list is cloned first, so a listener may add or remove listeners from
			// inside its callback.
			for (Enumeration l = ((Vector) attributeListeners.clone()).elements(); l.hasMoreElements();)
				((AttributeSelectionListener) l.nextElement()).attributeSelected(event);
		});
	}

	public void addAttributeSelectionListener(AttributeSelectionListener listener) {
		attributeListeners.addElement(listener);
	}

	public void removeAttributeSelectionListener(AttributeSelectionListener listener) {
		attributeListeners.removeElement(listener);
	}

	/** The dialog the attribute chooser is shown over. */
	public void setParentContainer(JDialog parent) {
		parentContainer = parent;
	}

	/** Inserts a column for the attribute before index, a new one marked as such (NEW_COLUMN), and shows it. */
	public void addAttributeColumn(Attribute attribute, int index, boolean isNew) {
		PBasedTable table = (PBasedTable) getModel();
		// The flag is set on the attribute object itself, so it travels with that object wherever
		// it is used.
		if (isNew)
			attribute.putProperty(NEW_COLUMN, Boolean.TRUE);
		table.insertColumn(index, attribute);
		updateComponentFromModel(table);
	}

	/** The state (severity) the situation takes when its formula is true. */
	public Threshold getSitState() {
		return sitState;
	}

	public void setSitState(Threshold state) {
		sitState = state;
	}

	/** Whether attribute names go to the server in its form; not for situations. */
	public boolean isConvertToServerNames() {
		return false;
	}

	/** Whether values are shown as their enumeration texts. */
	public boolean isConvertToEnumeration() {
		return true;
	}

	/** Puts the function on the column; a situation's columns carry no functions, so nothing here. */
	public void updateColumnWithFunction(AbstractFunctor function, String colID) {
	}
}

package com.ibm.tivoli.tep.topology.table;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.Adapter;

import com.objectspace.jgl.Array;

/**
 * The relational topology: a topology made of the rows of the table the view's context gives,
 * a node for each row (its first column the node's id), with the row's data.
 */
public class TableViewGenerator {
	public static final String copyright = FW_Globals.IBMCopyright;

	private final Adapter adapter_;

	public TableViewGenerator(Adapter adapter) {
		adapter_ = adapter;
	}

	/** The UI model: the tools of graphic ("-22028") and table ("-22029") mode, and the columns as request parameters. */
	public PropertySet buildUiModel() {
		PropertySet ui = new PropertySet(), view = new PropertySet();
		Array graphic = new Array(), table = new Array(), parms = new Array();
		graphic.add("zoomSlider");
		graphic.add("fitToView");
		graphic.add("switchToTable");
		table.add("switchToGraph");
		view.putProperty("-22028", graphic);
		view.putProperty("-22029", table);
		ui.putProperty("-22027", view);
		PBasedModel model = adapter_.getModel();
		// A model that is not a table gives an empty parameter list; otherwise each column adds
		// its "-1020" property, in column order.
		for (int i = 0; model instanceof PBasedTable && i < ((PBasedTable) model).getColumnCount(); i++)
			parms.add(((PBased) ((PBasedTable) model).getColumn(i)).getProperty("-1020"));
		ui.putProperty("-1027", parms);
		return ui;
	}

	public PBasedGraph buildViewModel() {
		PBasedGraph graph = new PBasedGraph();
		PBasedModel model = adapter_.getModel();
		// A model that is not a table gives an empty graph, not an error.
		PBasedTable table = model instanceof PBasedTable ? (PBasedTable) model : new PBasedTable();
		for (int r = 0; r < table.getRowCount(); r++) {
			// The first cell is the node id, so rows with the same first cell give nodes with the
			// same id.
			PBasedModel node = new PBasedModel(table.getCell(r, 0), "NODE");
			for (int c = 0; c < table.getColumnCount(); c++)
				node.putProperty((String) ((PBased) table.getColumn(c)).getProperty("-1020"), table.getCell(r, c));
			// The whole row is also kept under "-22048", wrapped as a Row of this table.
			node.putProperty("-22048", new PBasedTable.Row(table, table.getRow(r)));
			graph.addNode(node);
		}
		return graph;
	}
}

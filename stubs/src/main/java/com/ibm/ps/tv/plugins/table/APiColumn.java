// Stand-in for the topology viewer library: a column of the table mode, whose values come from the shown objects.
package com.ibm.ps.tv.plugins.table;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvViewer;

import javax.swing.table.TableCellRenderer;

public abstract class APiColumn {
	private final ITvViewer viewer_;
	private final String id_, headerKey_;

	/** The header is the text of headerKey. */
	protected APiColumn(ITvViewer viewer, String id, String headerKey) {
		viewer_ = viewer;
		id_ = id;
		headerKey_ = headerKey;
	}

	protected ITvViewer getViewer() {
		return viewer_;
	}

	public String getIdentifier() {
		return id_;
	}

	public String getHeaderKey() {
		return headerKey_;
	}

	public Class getColumnClass() {
		return Object.class;
	}

	public abstract Object getValue(ITvDisplayableElementInfo dei);

	/** The renderer of the column's cells, or null for the table's own. */
	public TableCellRenderer getCellRenderer() {
		return null;
	}
}

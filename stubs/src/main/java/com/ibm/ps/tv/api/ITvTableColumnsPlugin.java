// Stand-in for the topology viewer library: a plug-in giving the columns of the table mode.
package com.ibm.ps.tv.api;

import com.ibm.ps.tv.plugins.table.APiColumn;

import java.util.ArrayList;

public interface ITvTableColumnsPlugin {
	COLUMNS getColumns(ITvViewer viewer);

	class COLUMNS extends ArrayList<APiColumn> {
		public COLUMNS addColumn(APiColumn column) {
			add(column);
			return this;
		}
	}
}

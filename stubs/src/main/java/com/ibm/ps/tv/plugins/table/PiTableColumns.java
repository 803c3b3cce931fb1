// Stand-in for the topology viewer library: the standard table columns plug-in (status, name, type, timestamp).
package com.ibm.ps.tv.plugins.table;

import com.ibm.ps.tv.api.ITvTableColumnsPlugin;
import com.ibm.ps.tv.api.ITvViewer;

public class PiTableColumns implements ITvTableColumnsPlugin {
	public ITvTableColumnsPlugin.COLUMNS getColumns(ITvViewer viewer) {
		return new ITvTableColumnsPlugin.COLUMNS().addColumn(new PiStatusColumn(viewer)).addColumn(new PiNameColumn(viewer))
			.addColumn(new PiResTypeColumn(viewer)).addColumn(new PiStatusTSColumn(viewer, "Timestamp"));
	}
}

package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.resource.BundleManager;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvTableColumnsPlugin;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.plugins.table.PiTableColumns;

import java.util.Enumeration;

/**
 * The table plug-in of the relational (table based) topology: the standard columns, and the
 * tooltip listing the data of the row an object shows.
 */
public class TableViewPlugin implements ITvTableColumnsPlugin {
	public static final String copyright = FW_Globals.IBMCopyright;

	public COLUMNS getColumns(ITvViewer viewer) {
		// Columns are the standard ones of the table plug-in.
		return new PiTableColumns().getColumns(viewer);
	}

	/** A tooltip template: the {name} of the object, then a line for each value of its row ("-22048"). */
	public String buildToolTip(TopologyAdapter adapter, ITvDisplayableElementInfo info) {
		// The resource, when set, takes precedence over the element; it must be an RuDataMap.
		RuDataMap data = info.getRes() != null ? (RuDataMap) info.getRes() : info.getElement();
		Object row = data.getObject("-22048");
		StringBuffer sb = new StringBuffer(BundleManager.getString("kfw:KFWtvC74"));
		// A row that is not a PBased, including null, gives just the opening and closing strings.
		// Each property key is also looked up as a "kfw:" resource for its label.
		for (Enumeration e = row instanceof PBased ? ((PBased) row).propertyNames() : null; e != null && e.hasMoreElements();) {
			String key = (String) e.nextElement();
			sb.append(BundleManager.getString("kfw:KFWtvC75")).append(BundleManager.getString("kfw:" + key))
				.append(BundleManager.getString("kfw:KFWtvC76")).append(((PBased) row).getProperty(key))
				.append(BundleManager.getString("kfw:KFWtvC77"));
		}
		return sb.append(BundleManager.getString("kfw:KFWtvC78")).toString();
	}
}

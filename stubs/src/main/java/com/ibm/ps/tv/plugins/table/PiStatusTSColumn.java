// Stand-in for the topology viewer library: the status timestamp column of the table mode.
package com.ibm.ps.tv.plugins.table;

import com.ibm.ps.reuse.text.IRuDecode;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.uil.mcsftable.UilMCSFTableDateRenderer;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class PiStatusTSColumn extends APiColumn {
	public PiStatusTSColumn(ITvViewer viewer, String headerKey) {
		super(viewer, "statusTS", headerKey);
	}

	public Class getColumnClass() {
		return Date.class;
	}

	public Object getValue(ITvDisplayableElementInfo dei) {
		return dei.getRes() == null || IRuDecode.TIMESTAMP_DEFAULT.equals(dei.getRes().getStatusTS()) ? null : dei.getRes().getStatusTS();
	}

	protected void customizeCellRenderer(UilMCSFTableDateRenderer renderer) {
	}

	public TableCellRenderer getCellRenderer() {
		UilMCSFTableDateRenderer r = new UilMCSFTableDateRenderer();
		customizeCellRenderer(r);
		return r;
	}
}

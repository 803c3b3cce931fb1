// Stand-in for the topology viewer library: a table cell renderer for dates, with an optional date pattern.
package com.ibm.ps.uil.mcsftable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class UilMCSFTableDateRenderer extends DefaultTableCellRenderer {
	private DateFormat format_ = DateFormat.getDateTimeInstance();

	public void setCustomPattern(String pattern) {
		format_ = new SimpleDateFormat(pattern);
	}

	protected void setValue(Object value) {
		setText(value instanceof Date ? format_.format((Date) value) : value == null ? "" : value.toString());
	}
}

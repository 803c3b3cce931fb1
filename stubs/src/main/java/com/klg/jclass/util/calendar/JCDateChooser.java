// Stand-in for the chart/gauge library: a plain date chooser (a date spinner) with an upper limit.
package com.klg.jclass.util.calendar;

import java.awt.BorderLayout;
import java.util.Calendar;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class JCDateChooser extends JPanel {
	private final SpinnerDateModel model = new SpinnerDateModel();

	public JCDateChooser() {
		super(new BorderLayout());
		JSpinner spinner = new JSpinner(model);
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
		add(spinner);
	}

	public void setMaximumDate(Calendar c) { model.setEnd(c.getTime()); }
	public void setValue(Calendar c) { model.setValue(c.getTime()); }
	public Calendar getValue() { Calendar c = Calendar.getInstance(); c.setTime(model.getDate()); return c; }
}

/*
 * Opens gauge workspaces from the gallery and checks their gauges, then edits a needle gauge
 * through its properties window. open logs on, clicks the workspace's gallery thumbnail and polls
 * the frame until that workspace is current and the expected count of showing gauges with a value
 * in their footer is reached. shown and ranges read labels and range components back for the
 * asserts. The tests run in name order, and open stores the workspace in ChartViewsTest.ws, which
 * the properties test reads to reach the gauge's adapter.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.pres.adapters.SpeedometerAdapter;
import candle.fw.pres.adapters.ThermometerAdapter;

import com.klg.jclass.gauge.JCAbstractNeedle;
import com.klg.jclass.gauge.JCAbstractRange;
import com.klg.jclass.gauge.JCGauge;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The gauge views as a user opens them from the gallery: a needle gauge and a thermometer of each
 * numeric attribute of the stand-in's rows; the needle gauge's properties change its needle and
 * give it a range, refusing values that are no range.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GaugeViewsTest {

	@Test
	public void job1GaugeWorkspaces() throws Exception {
		List<JCGauge> needles = open("NT Processor Gauge", SpeedometerAdapter.class, 2);
		// Each gauge shows its attribute as header and its value as footer, so the first needle's
		// value of 12 follows.
		assertEquals("Processor_Utilization=12 Processes=81 ", shown(needles));
		assertEquals(12, ((JCAbstractNeedle) needles.get(0).getNeedles().get(0)).getValue(), 0);
		assertEquals("Space_Used_Percent=41 ", shown(open("Linux Disk Thermometer", ThermometerAdapter.class, 1)));
	}

	@Test
	public void job2GaugeProperties() throws Exception {
		JCGauge gauge = open("NT Processor Gauge", SpeedometerAdapter.class, 2).get(0);
		Window props = ChartViewsTest.properties(ChartViewsTest.ws.getAdapter(gauge));
		now(waitFor(() -> named(props, "Plot", AbstractButton.class))::doClick);
		JComboBox color = waitFor(() -> named(props, "-4409", JComboBox.class));
		now(() -> {
			color.setSelectedItem("0,128,0");
			named(props, "-4407", JTextField.class).setText("0.5"); // typed, no Enter
			named(props, "RangePanel.KFWz001451", JComboBox.class).setSelectedItem("Processor_Utilization");
			named(props, "RangePanel.START_TEXT", JTextField.class).setText("80");
			// fifty is not a number, so the Apply below must refuse the range.
			named(props, "RangePanel.STOP_TEXT", JTextField.class).setText("fifty");
		});
		later(button(props, "Apply")::doClick);
		Dialog refused = dialog("Range");
		now(() -> button(refused, "OK").doClick());
		closed(refused);
		assertNull(window(titled("Range"))); // told once for the one Apply
		// The refused range adds no range component to the gauge.
		assertEquals(0, ranges(gauge));
		now(() -> {
			named(props, "RangePanel.START_TEXT", JTextField.class).setText("80");
			named(props, "RangePanel.STOP_TEXT", JTextField.class).setText("100");
		});
		later(button(props, "OK")::doClick);
		closed(props);
		// The valid range of 80 to 100 is applied with OK, and the gauge then shows exactly one
		// range.
		waitFor(() -> ranges(gauge) == 1 ? gauge : null);
		assertEquals(new Color(0, 128, 0), ((Component) gauge.getNeedles().get(0)).getForeground());
		// The 0.5 typed without Enter still reaches the adapter's state as a number.
		assertEquals(0.5, ChartViewsTest.ws.getAdapter(gauge).getState().getProperty("-4407"));
	}

	static int ranges(JCGauge gauge) {
		int n = 0;
		for (Component c : gauge.getGaugeArea().getComponents())
			n += c instanceof JCAbstractRange ? 1 : 0;
		return n;
	}

	/**
	 * Builds one header=value pair per gauge, each followed by a space, e.g.
	 * "Space_Used_Percent=41 ".
	 */
	static String shown(List<JCGauge> gauges) {
		StringBuilder b = new StringBuilder();
		for (JCGauge g : gauges)
			b.append(((JLabel) g.getHeader()).getText() + "=" + ((JLabel) g.getFooter()).getText() + " ");
		return b.toString();
	}

	/** Opens the workspace from the gallery; its view's gauges, of the view's class. */
	static List<JCGauge> open(String name, Class<?> type, int count) throws Exception {
		ChartViewsTest.ws = logOn();
		ChartViewsTest.menu("Show Workspace Gallery...");
		later(ChartViewsTest.thumb(name)::doClick);
		List<JCGauge> gauges = waitFor(() -> {
			List<JCGauge> found = new ArrayList<>();
			// Gauges with an empty footer are skipped, so the count only matches once values have
			// arrived.
			for (Component c : all(frame()))
				if (c instanceof JCGauge && c.isShowing() && !((JLabel) ((JCGauge) c).getFooter()).getText().isEmpty())
					found.add((JCGauge) c);
			// The name check keeps gauges of the workspace shown before the switch from counting.
			return name.equals(ChartViewsTest.ws.getName()) && found.size() == count ? found : null;
		});
		assertEquals(type, ChartViewsTest.ws.getAdapter(gauges.get(0)).getClass());
		return gauges;
	}
}

package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertEquals;

import com.objectspace.jgl.Array;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.GaugeAdapter;
import candle.fw.pres.adapters.GaugeTickMark;
import candle.fw.pres.adapters.GaugeTickMarkValues;
import candle.fw.pres.adapters.SpeedometerAdapter;
import candle.fw.pres.adapters.ThermometerAdapter;

import com.klg.jclass.gauge.JCAbstractRange;
import com.klg.jclass.gauge.JCGauge;
import com.klg.jclass.gauge.JCTick;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The gauge views as a user opens them from the workspace gallery: the NT systems' rows as circular
 * and as linear gauges, and the changes their properties pages make to the view's state.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GaugeJobsTest {
	/**
	 * A gauge for each number of the rows, the needle and footer at the first row's value, the
	 * scale up to a round value above the rows' largest; a new maximum, tick colour and sub ranges
	 * (one with a start that is no number, left out), as the properties pages write them to the view's
	 * state, change the view.
	 */
	@Test
	public void job1CircularGauges() throws Exception {
		SpeedometerAdapter view = open("NT System Circular Gauges", SpeedometerAdapter.class);
		List<JCGauge> gauges = gauges(view);
		assertEquals("[Processor_Utilization 12 0.0..60.0, Processes 81 0.0..120.0]", shown(gauges));
		JCTick tick = (JCTick) gauges.get(1).getTicks().elementAt(0);
		assertEquals(20, tick.getIncrementValue(), 0);
		PBasedModel state = (PBasedModel) view.getState();
		now(() -> {
			state.putProperty("-16014", 200.0);
			((GaugeTickMark) ((Vector) state.getProperty("-4411")).elementAt(0)).setColor("0,0,255");
			state.putProperty("-4415", "0,0,255");
			state.putProperty("-4450", new Array());
		});
		assertEquals("[Processor_Utilization 12 0.0..200.0, Processes 81 0.0..200.0]", shown(gauges));
		assertEquals(Color.blue, ((JCTick) gauges.get(0).getTicks().elementAt(0)).getTickColor());
		Array ranges = new Array();
		ranges.add(range("Processes", "0", "100"));
		ranges.add(range("Processes", "high", "200"));
		now(() -> state.putProperty("-4450", ranges));
		assertEquals(1, parts(gauges.get(1), JCAbstractRange.class));
		assertEquals(0, parts(gauges.get(0), JCAbstractRange.class));
		menu("Save Workspace");
	}

	/** The linear gauges; tick marks edited on the properties page (a new increment) are drawn. */
	@Test
	public void job2LinearGauges() throws Exception {
		ThermometerAdapter view = open("NT System Linear Gauges", ThermometerAdapter.class);
		List<JCGauge> gauges = gauges(view);
		assertEquals("[Processor_Utilization 12 0.0..60.0, Processes 81 0.0..120.0]", shown(gauges));
		PBasedModel state = (PBasedModel) view.getState();
		GaugeTickMark mark = (GaugeTickMark) ((Vector) state.getProperty("-4411")).elementAt(0);
		Vector values = new Vector();
		values.add(new GaugeTickMarkValues("Processor_Utilization", false, 0, 60, 15, 0));
		values.add(new GaugeTickMarkValues("Processes", false, 0, 120, 40, 1));
		now(() -> {
			mark.setTickMarkValues(values);
			state.putProperty("-4412", Boolean.TRUE);
		});
		assertEquals(15, ((JCTick) gauges.get(0).getTicks().elementAt(0)).getIncrementValue(), 0);
		assertEquals(40, ((JCTick) gauges.get(1).getTicks().elementAt(0)).getIncrementValue(), 0);
	}

	/** The circular gauges saved (File > Save Workspace) and opened again, they keep their maximum, tick colour and sub range. */
	@Test
	public void job3SavedCircularGauges() throws Exception {
		List<JCGauge> gauges = gauges(open("NT System Circular Gauges", SpeedometerAdapter.class));
		assertEquals("[Processor_Utilization 12 0.0..200.0, Processes 81 0.0..200.0]", shown(gauges));
		assertEquals(Color.blue, ((JCTick) gauges.get(0).getTicks().elementAt(0)).getTickColor());
		assertEquals(1, parts(gauges.get(1), JCAbstractRange.class));
	}

	static void menu(String text) throws Exception {
		JMenuBar bar = ((JFrame) logOn().getParentContainer().getComponent()).getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					later(((JMenuItem) c)::doClick);
	}

	static <T extends GaugeAdapter> T open(String workspace, Class<T> type) throws Exception {
		Workspace ws = logOn();
		menu("Show Workspace Gallery...");
		later(TerminalJobsTest.thumb(workspace)::doClick);
		return waitFor(() -> {
			JCGauge gauge = find(frame(), JCGauge.class);
			Object view = gauge == null ? null : ws.getAdapter(gauge);
			return type.isInstance(view) && gauges((GaugeAdapter) view).size() == 2 ? type.cast(view) : null;
		});
	}

	static List<JCGauge> gauges(GaugeAdapter view) {
		List<JCGauge> gauges = new ArrayList<>();
		for (Component c : ((java.awt.Container) view.getComponent()).getComponents())
			gauges.add((JCGauge) c);
		return gauges;
	}

	/** Each gauge's header, footer and scale, as a user reads them. */
	static String shown(List<JCGauge> gauges) {
		List<String> s = new ArrayList<>();
		for (JCGauge g : gauges)
			s.add(((JLabel) g.getHeader()).getText() + " " + ((JLabel) g.getFooter()).getText() + " " + g.getScale().getMin() + ".."
				+ g.getScale().getMax());
		return s.toString();
	}

	static int parts(JCGauge gauge, Class<?> type) {
		int n = 0;
		for (Component c : gauge.getGaugeArea().getComponents())
			n += type.isInstance(c) ? 1 : 0;
		return n;
	}

	/** A sub range as the sub ranges page keeps it. */
	static PropertySet range(String attribute, String from, String to) {
		PropertySet p = new PropertySet();
		p.putProperty("-4451", attribute);
		p.putProperty("-4452", attribute + " " + from);
		p.putProperty("-4453", "255,0,0");
		p.putProperty("-4454", Boolean.TRUE);
		p.putProperty("-4455", from);
		p.putProperty("-4456", to);
		p.putProperty("-4457", 80);
		p.putProperty("-4458", 100);
		return p;
	}
}

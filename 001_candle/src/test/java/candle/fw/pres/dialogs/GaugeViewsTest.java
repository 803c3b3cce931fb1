package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertEquals;

import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.SpeedometerAdapter;
import candle.fw.pres.adapters.ThermometerAdapter;

import com.klg.jclass.gauge.JCGauge;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GaugeViewsTest {
	static Workspace ws;

	@Test
	public void job1GaugeWorkspaces() throws Exception {
		ws = ChartViewsTest.ws = logOn();
		for (String name : new String[] { "NT Processor Gauge", "Linux Disk Thermometer" }) {
			ChartViewsTest.menu("Show Workspace Gallery...");
			later(ChartViewsTest.thumb(name)::doClick);
			List<JCGauge> gauges = waitFor(() -> {
				List<JCGauge> found = new ArrayList<>();
				for (Component c : all(frame()))
					if (c instanceof JCGauge && c.isShowing())
						found.add((JCGauge) c);
				return name.equals(ws.getName()) && !found.isEmpty() ? found : null;
			});
			Thread.sleep(1000);
			for (JCGauge g : gauges)
				System.out.println(name + ": " + ws.getAdapter(g) + " " + ((JLabel) g.getHeader()).getText() + " = " + ((JLabel) g.getFooter()).getText());
			Runtime.getRuntime().exec(new String[] { "import", "-window", "root", "/tmp/i13_" + name.replace(' ', '_') + ".png" }).waitFor();
		}
	}
}

package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCAreaChartAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.JCLineChartAdapter;
import candle.fw.pres.adapters.JCPieChartAdapter;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;

import java.awt.Component;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The chart views as a user opens them: the enterprise's chart workspaces chosen in the gallery
 * show the stand-in's rows of the views' attributes (bar, realtime line, area, pie, historical line).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChartViewsTest {
	static Workspace ws;

	@Test
	public void job1ChartWorkspaces() throws Exception {
		ws = logOn();
		ChartDataView bar = open("NT Processor Bar Chart", JCChartAdapter.class, 0);
		assertEquals(2, bar.getNumSeries());
		assertEquals(Arrays.asList("Primary:ALPHA:NT", "Primary:BRAVO:NT"), bar.getPointLabels());
		assertArrayEquals(new double[] { 12, 57 }, bar.getDataSource().getYSeries(0), 0);
		assertArrayEquals(new double[] { 81, 112 }, bar.getDataSource().getYSeries(1), 0);
		assertEquals(1, open("NT Processor Plot Chart", JCLineChartAdapter.class, 4).getNumSeries());
		ChartDataView area = open("Linux Disk Area Chart", JCAreaChartAdapter.class, 5);
		assertEquals(1, area.getNumSeries());
		ChartDataView pie = open("NT Processor Pie Chart", JCPieChartAdapter.class, 3);
		assertArrayEquals(new double[] { 12, 57 }, pie.getDataSource().getYSeries(0), 0);
		ChartDataView history = open("NT Processor History", JCLineChartAdapter.class, 4);
		assertEquals(2, history.getNumSeries());
		assertArrayEquals(new double[] { 12, 18, 25 }, history.getDataSource().getYSeries(0), 0);
		assertArrayEquals(new double[] { 57, 61, 49 }, history.getDataSource().getYSeries(1), 0);
	}

	/** Opens the workspace from the gallery; the data view its chart view shows, of the view's class and chart type. */
	static ChartDataView open(String name, Class<? extends JCChartAdapter> type, int chartType) throws Exception {
		menu("Show Workspace Gallery...");
		later(thumb(name)::doClick);
		JCChart chart = waitFor(() -> {
			JCChart c = find(frame(), JCChart.class);
			return c != null && c.isShowing() && name.equals(ws.getName()) && c.getDataView(0).getDataSource() != null ? c : null;
		});
		assertEquals(type, ws.getAdapter(chart).getClass());
		assertEquals(chartType, chart.getDataView(0).getChartType());
		return chart.getDataView(0);
	}

	static void menu(String text) throws Exception {
		JMenuBar bar = ((JFrame) ws.getParentContainer().getComponent()).getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					later(((JMenuItem) c)::doClick);
	}

	static AbstractButton thumb(String name) throws Exception {
		return (AbstractButton) waitFor(() -> {
			for (Window w : Window.getWindows())
				for (Component c : w.isShowing() ? all(w) : Arrays.<Component>asList())
					if (c instanceof JComponent && String.valueOf(((JComponent) c).getToolTipText()).contains(name))
						return c;
			return null;
		});
	}
}

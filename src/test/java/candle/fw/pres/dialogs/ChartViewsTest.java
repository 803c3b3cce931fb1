package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCAreaChartAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.JCLineChartAdapter;
import candle.fw.pres.adapters.JCPieChartAdapter;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.util.legend.JCLegend;

import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The chart views as a user opens them: the enterprise's chart workspaces chosen in the gallery
 * show the stand-in's rows of the views' attributes (bar, realtime line sampled at each refresh, area,
 * pie, historical line);
 * the properties of a view change it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChartViewsTest {
	/**
	 * Shared by the tests, which run in name order (job1, job2, job2b, job3, job4) against one
	 * logged-on client: logOn answers the same workspace every time.
	 */
	static Workspace ws;

	@Test
	public void job1ChartWorkspaces() throws Exception {
		ws = logOn();
		ChartDataView bar = open("NT Processor Bar Chart", JCChartAdapter.class, 0);
		assertEquals(2, bar.getNumSeries());
		assertEquals(Arrays.asList("Primary:ALPHA:NT", "Primary:BRAVO:NT"), bar.getPointLabels());
		assertArrayEquals(new double[] { 12, 57 }, bar.getDataSource().getYSeries(0), 0);
		assertArrayEquals(new double[] { 81, 112 }, bar.getDataSource().getYSeries(1), 0);
		ChartDataView line = open("NT Processor Plot Chart", JCLineChartAdapter.class, 4);
		assertEquals(1, line.getNumSeries());
		Object first = line.getDataSource();
		// Polled every 100 ms for up to 30 s. It passes once the fourth value of the series reads
		// 12, which needs more samples than the first ones. line is returned only as a non-null
		// "done".
		waitFor(() -> line.getDataSource().getYSeries(0)[3] == 12 ? line : null); // a sample at each refresh, not only the first ones
		// The view refills the data source object it started with, not a new one.
		assertSame(first, line.getDataSource()); // the first sample kept
		ChartDataView area = open("Linux Disk Area Chart", JCAreaChartAdapter.class, 5);
		assertEquals(1, area.getNumSeries());
		ChartDataView pie = open("NT Processor Pie Chart", JCPieChartAdapter.class, 3);
		assertArrayEquals(new double[] { 12, 57 }, pie.getDataSource().getYSeries(0), 0);
		assertEquals(2, pie.getNumSeries()); // a pie for each row, named by the category
		assertArrayEquals(new String[] { "Primary:ALPHA:NT", "Primary:BRAVO:NT" }, pie.getDataSource().getPointLabels());
		ChartDataView history = open("NT Processor History", JCLineChartAdapter.class, 4);
		assertEquals(2, history.getNumSeries());
		assertArrayEquals(new double[] { 12, 18, 25 }, history.getDataSource().getYSeries(0), 0);
		assertArrayEquals(new double[] { 57, 61, 49 }, history.getDataSource().getYSeries(1), 0);
	}

	/**
	 * The bar chart's properties: the header region's page shows a title, the legend's moves it below, the plot region's
	 * thresholds page takes a threshold, refusing a value that is no number.
	 */
	@Test
	public void job2BarChartProperties() throws Exception {
		ws = logOn();
		open("NT Processor Bar Chart", JCChartAdapter.class, 0);
		JCChart chart = find(frame(), JCChart.class);
		Window props = properties(ws.getAdapter(chart));
		JTextField title = waitFor(() -> named(props, "ChartTitlePanel.txtText", JTextField.class));
		now(() -> {
			named(props, "ChartTitlePanel.chkShowTitle", AbstractButton.class).doClick();
			title.setText("Processor load");
		});
		// Apply is pressed later, as it may open a modal dialog (the "Threshold" one below), which
		// would block now.
		later(button(props, "Apply")::doClick);
		waitFor(() -> chart.getHeader().isVisible() && "Processor load".equals(((JLabel) chart.getHeader()).getText()) ? chart : null);

		now(named(props, "Legend", AbstractButton.class)::doClick);
		JComboBox position = waitFor(() -> named(props, "ChartLegendPanel.cboxPosition", JComboBox.class));
		// The wait below passes only once this entry anchors the legend at JCLegend.SOUTH.
		now(() -> position.setSelectedIndex(7));
		later(button(props, "Apply")::doClick);
		waitFor(() -> chart.getLegend().getAnchor() == JCLegend.SOUTH ? chart : null);

		now(named(props, "Plot", AbstractButton.class)::doClick);
		later(waitFor(() -> named(props, "ChartThresholdPanel.btnNew", AbstractButton.class))::doClick);
		Dialog ask = dialog("New Chart Threshold");
		now(() -> {
			find(ask, JTextField.class).setText("Busy");
			button(ask, "OK").doClick();
		});
		JTextField value = named(props, "ChartThresholdPanel.txtValue", JTextField.class);
		now(() -> value.setText("fifty"));
		later(button(props, "Apply")::doClick);
		// A value that is no number brings up this dialog. Once it is answered, the field is reset
		// to "0.0".
		Dialog refused = dialog("Threshold");
		now(() -> button(refused, "OK").doClick());
		waitFor(() -> "0.0".equals(value.getText()) ? value : null);
		now(() -> value.setText("50"));
		// OK, not Apply, so that closed can wait for the properties to go.
		later(button(props, "OK")::doClick);
		closed(props);
		waitFor(() -> chart.getDataView(0).getNumMarkers() == 1 && "Busy".equals(chart.getDataView(0).getMarker(0).getLabel()) ? chart : null);
		// The view's state keeps its thresholds as a Vector of PBased under this property.
		java.util.Vector thresholds = (java.util.Vector) ws.getAdapter(chart).getState().getProperty("-4640");
		// assertEquals of objects: the value must be kept as the Double 50.0, not as the text
		// typed.
		assertEquals(50.0, ((candle.fw.model.PBased) thresholds.get(0)).getProperty("-4642"));
	}

	/** A threshold's value typed and left without Enter, for another threshold chosen in the list, is kept. */
	@Test
	public void job2bThresholdTypedKeptWhenAnotherIsChosen() throws Exception {
		ws = logOn();
		open("Linux Disk Area Chart", JCAreaChartAdapter.class, 5);
		JCChart chart = find(frame(), JCChart.class);
		Window props = properties(ws.getAdapter(chart));
		now(waitFor(() -> named(props, "Plot", AbstractButton.class))::doClick);
		for (String name : new String[] { "Low", "High" }) {
			later(waitFor(() -> named(props, "ChartThresholdPanel.btnNew", AbstractButton.class))::doClick);
			Dialog ask = dialog("New Chart Threshold");
			now(() -> {
				find(ask, JTextField.class).setText(name);
				button(ask, "OK").doClick();
			});
		}
		JList list = named(props, "ChartThresholdPanel.list", JList.class);
		now(() -> {
			// All three steps in one event, so no Enter and no other event runs between typing "5"
			// and choosing "High".
			list.setSelectedValue("Low", false);
			named(props, "ChartThresholdPanel.txtValue", JTextField.class).setText("5");
			list.setSelectedValue("High", false);
		});
		later(button(props, "OK")::doClick);
		closed(props);
		// The "High" marker showing means OK has been applied to the chart.
		waitFor(() -> {
			for (int i = 0; i < chart.getDataView(0).getNumMarkers(); i++)
				if ("High".equals(chart.getDataView(0).getMarker(i).getLabel()))
					return chart;
			return null;
		});
		Object low = null;
		for (Object t : (java.util.Vector) ws.getAdapter(chart).getState().getProperty("-4640"))
			if ("Low".equals(((candle.fw.model.PBased) t).getProperty("-4643")))
				low = ((candle.fw.model.PBased) t).getProperty("-4642");
		assertEquals(5.0, low);
	}

	/**
	 * The Filters sheet's OK or Apply with nothing changed leaves a chart as it was: the history's look, its series and the
	 * row of the view's data a point was drawn from, the bar chart's system names.
	 */
	@Test
	public void job3FiltersUnchanged() throws Exception {
		ws = logOn();
		ChartDataView history = open("NT Processor History", JCLineChartAdapter.class, 4);
		JCChart chart = find(frame(), JCChart.class);
		JCChartAdapter view = (JCChartAdapter) ws.getAdapter(chart);
		// Painted on the event thread before and after: equal arrays mean the same look, pixel for
		// pixel.
		int[] shown = onEdt(() -> pixels(chart));
		filters(view, history, "OK");
		assertArrayEquals(shown, onEdt(() -> pixels(chart)));
		assertArrayEquals(new double[] { 12, 18, 25 }, history.getDataSource().getYSeries(0), 0);
		// Point 1 of series 0: the property of the data row that point was drawn from.
		assertEquals("83", String.valueOf(onEdt(() -> view.getTableRow(history, 0, 1).getProperty("Processes")))); // ALPHA's 09:15
		ChartDataView bar = open("NT Processor Bar Chart", JCChartAdapter.class, 0);
		// Apply leaves the sheet open; Cancel below closes it.
		Window props = filters(ws.getAdapter(find(frame(), JCChart.class)), bar, "Apply");
		assertEquals(Arrays.asList("Primary:ALPHA:NT", "Primary:BRAVO:NT"), bar.getPointLabels());
		later(button(props, "Cancel")::doClick);
		closed(props);
	}

	/**
	 * A history chart given a realtime query in its properties samples at each refresh (30 seconds): its refresh starts
	 * once it shows realtime data.
	 */
	@Test
	public void job4HistoryChartMadeRealtimeSamples() throws Exception {
		ws = logOn();
		ChartDataView plot = open("NT Processor History by Time", JCLineChartAdapter.class, 4);
		Window props = ClientSession.properties(ws.getAdapter(find(frame(), JCChart.class)));
		later(() -> button(props, "Click here to assign a query.").doClick());
		Dialog editor = dialog("Query Editor");
		QueryJobTest.selectTable(find(editor, JTree.class), "NT System");
		later(() -> button(editor, "OK").doClick());
		closed(editor);
		later(button(props, "OK")::doClick);
		closed(props);
		// realtime x: seconds since the chart turned realtime (holes the largest double); a sample taken at a refresh
		waitFor(450, 100, () -> onEdt(() -> {
			double[] x = plot.getDataSource().getXSeries(0);
			return Arrays.stream(x).allMatch(t -> t < 3600 || t == Double.MAX_VALUE) && Arrays.stream(x).anyMatch(t -> t > 20 && t < 3600) ? plot : null;
		}));
	}

	/** The chart as it is painted. */
	static int[] pixels(JCChart chart) {
		// A chart of zero width or height makes the constructor throw.
		BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		chart.paint(g);
		g.dispose();
		// width × height values, row after row; for example, 400 × 300 gives 120000.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** Presses the button of the view's Filters sheet, nothing changed; the properties once the chart has its new data. */
	static Window filters(Object view, ChartDataView data, String button) throws Exception {
		Window props = ClientSession.properties(view);
		JTabbedPane tabs = waitFor(() -> find(props, JTabbedPane.class));
		now(() -> tabs.setSelectedIndex(tabs.indexOfTab("Filters")));
		Object shown = data.getDataSource();
		later(button(props, button)::doClick);
		// Compared by identity: the sheet's button must give the view a new data source object. A
		// source refilled in place never passes and times out.
		waitFor(() -> onEdt(() -> data.getDataSource() != shown ? data : null));
		return props;
	}

	/** Opens the workspace's properties on the view, at its style page. */
	static Window properties(Object view) throws Exception {
		Window props = ClientSession.properties(view);
		JTabbedPane tabs = waitFor(() -> find(props, JTabbedPane.class));
		// The last tab is the style page.
		now(() -> tabs.setSelectedIndex(tabs.getTabCount() - 1)); // the style page, after the query's and filters'
		return props;
	}

	/**
	 * Opens the workspace from the gallery (not saving the one left, if changed); the data view its chart view shows, of
	 * the view's class and chart type.
	 */
	static ChartDataView open(String name, Class<? extends JCChartAdapter> type, int chartType) throws Exception {
		menu("Show Workspace Gallery...");
		later(thumb(name)::doClick);
		JCChart chart = waitFor(() -> {
			// A showing "No" is the question whether to save the workspace being left. It is
			// answered No and the wait goes on until the new chart shows.
			AbstractButton no = showing(AbstractButton.class, "No");
			if (no != null)
				later(no::doClick);
			JCChart c = find(frame(), JCChart.class);
			// The workspace's name guards against the chart of the workspace being left, which
			// still shows for a while.
			return c != null && c.isShowing() && name.equals(ws.getName()) && c.getDataView(0).getDataSource() != null ? c : null;
		});
		assertEquals(type, ws.getAdapter(chart).getClass());
		assertEquals(chartType, chart.getDataView(0).getChartType());
		return chart.getDataView(0);
	}

	static void menu(String text) throws Exception {
		ClientSession.menu(frame(), text);
	}

	static AbstractButton thumb(String name) throws Exception {
		return ClientSession.thumb(name);
	}
}

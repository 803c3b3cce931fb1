package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import com.klg.jclass.gauge.JCIndicatorStyle;
import com.klg.jclass.gauge.JCTickStyle;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The constants of the chart and gauge views and of their properties pages. Colours given as text
 * are "R,G,B" (read with Colors.parseColor); those of the overlay palette are "#RRGGBB", the form
 * a custom overlay colour is stored in. Pattern, shape and width lists are indexed by the values
 * stored in the state; fontStyleList is indexed by the Font style.
 */
public interface ChartConstants
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Every bundle lookup below runs once, when this interface is initialized, so the arrays hold
	 * the text from that moment.
	 */
	Bundle bundle = KfwBundle.getBundle();
	/**
	 * This is one shared instance, and Insets has public mutable fields, so changing it changes it
	 * for every user.
	 */
	Insets INSETS0 = new Insets(0, 0, 0, 0);

	// the kinds of chart a properties page is for, and the regions of a chart
	String BAR_CHART_STR = "BAR_CHART";
	String STACKBAR_CHART_STR = "STACKBAR_CHART";
	String AREA_CHART_STR = "AREA_CHART";
	String STACKING_AREA_CHART_STR = "STACKING_AREA_CHART";
	String LINE_CHART_STR = "LINE_CHART";
	String PIE_CHART_STR = "PIE_CHART";
	String MAP_CHART_STR = "MAP_CHART";
	String HEADER_STR = "HEADER";
	String FOOTER_STR = "FOOTER";
	String VALUE_STR = "VALUE";
	String XAXIS_STR = "XAXIS";
	String YAXIS_STR = "YAXIS";
	String LEGEND_LABEL_STR = "LEGEND_LABEL";
	String CATEGORY_LABEL_STR = "CATEGORY_LABEL";

	// the realtime, historical and historical-realtime implementations of a chart
	String[] chartImplTypes = { "REALTIME", "HISTORICAL", "HISTREALTIME" };

	// series labels: "ORIGINNODE=node,Instance #2: caption"
	String PRIMARYKEY_SEPARATOR = ",";
	String PLOT_INSTANCE_LABEL = "Instance #";
	String ATTR_SEPARATOR = ": ";
	/**
	 * This is 2, the length of ": ".
	 */
	int ATTR_SEPARATOR_LENGTH = ATTR_SEPARATOR.length();
	/**
	 * This is 11, the length of the "ORIGINNODE=" prefix at the start of a series label.
	 */
	int originnodePrefixLength = "ORIGINNODE=".length();
	int PLOT_MAX_NUMSERIES = 20;

	String[] fontNameList = { "Dialog", "DialogInput", "Monospaced", "SansSerif", "Serif" };
	/**
	 * Each Pair holds a localized name and a Font style. The order PLAIN, BOLD, ITALIC,
	 * BOLD|ITALIC is styles 0, 1, 2 and 3, so the index equals the style; keep that order.
	 */
	Pair[] fontStyleList = {
		new Pair(bundle.getString("FONT_PLAIN"), Integer.valueOf(Font.PLAIN)),
		new Pair(bundle.getString("FONT_BOLD"), Integer.valueOf(Font.BOLD)),
		new Pair(bundle.getString("FONT_ITALIC"), Integer.valueOf(Font.ITALIC)),
		new Pair(bundle.getString("FONT_BOLD") + " " + bundle.getString("FONT_ITALIC"), Integer.valueOf(Font.BOLD | Font.ITALIC)) };
	String[] positions = { bundle.getString("KFWcp0121"), bundle.getString("KFWcp0122"), bundle.getString("KFWcp0123"),
		bundle.getString("KFWcp0124"), bundle.getString("KFWcp0125"), bundle.getString("KFWcp0126"),
		bundle.getString("KFWcp0127"), bundle.getString("KFWcp0128") };
	String[] truncationModeList = { bundle.getString("KFWcp0257"), bundle.getString("KFWcp0258"),
		bundle.getString("KFWcp0259"), bundle.getString("KFWcp0260"), bundle.getString("KFWcp0261"),
		bundle.getString("KFWcp0262") };

	// images (image bundle keys) and tool tips of the line patterns, symbol shapes and fill patterns
	String[] linePatternImages = { "KFWz003207t", "KFWz003207u", "KFWz003207v", "KFWz003207w", "KFWz003207x", "KFWz003207ii" };
	/**
	 * Parallel to linePatternImages: index n is the tool tip of pattern n, and both lists hold six
	 * entries.
	 */
	String[] linePatternToolTips = { bundle.getString("KFWcp0282"), bundle.getString("KFWcp0283"), bundle.getString("KFWcp0284"),
		bundle.getString("KFWcp0285"), bundle.getString("KFWcp0286"), bundle.getString("KFWcp0287") };
	String[] symbolShapeImages = { "KFWz003207y", "KFWz003207z", "KFWz003207aa", "KFWz003207bb", "KFWz003207cc",
		"KFWz003207dd", "KFWz003207ee", "KFWz003207ff", "KFWz003207gg", "KFWz003207hh" };
	String[] fillPatternImages = { "KFWcp0246", "KFWcp0269", "KFWcp0247", "KFWcp0248", "KFWcp0249", "KFWcp0250",
		"KFWcp0251", "KFWcp0252", "KFWcp0253", "KFWcp0254", "KFWcp0255", "KFWcp0256" };
	/**
	 * Parallel to fillPatternImages, with twelve entries in each.
	 */
	String[] fillPatternToolTips = { bundle.getString("KFWcp0270"), bundle.getString("KFWcp0271"),
		bundle.getString("KFWcp0272"), bundle.getString("KFWcp0273"), bundle.getString("KFWcp0274"),
		bundle.getString("KFWcp0275"), bundle.getString("KFWcp0276"), bundle.getString("KFWcp0277"),
		bundle.getString("KFWcp0278"), bundle.getString("KFWcp0279"), bundle.getString("KFWcp0280"),
		bundle.getString("KFWcp0281") };
	// line widths and symbol sizes, each equal to its index
	Integer[] chartStyleWidths = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	/**
	 * This is index 1 of chartStyleWidths.
	 */
	int DEFAULT_LINE_WIDTH = 1;

	// overlays
	String[] OverlayDefaultColors = { "#0000FF", "#FF0000", "#008000", "#FF8C00", "#800080", "#008080", "#A52A2A", "#FF00FF" };
	/**
	 * Black in the "#RRGGBB" form, unlike the "R,G,B" strings of the lists below.
	 */
	String DEFAULT_OVERLAY_COLOR = "#000000";
	/**
	 * This and the next three are indexes into linePatternImages, chartStyleWidths,
	 * symbolShapeImages and chartStyleWidths, like the pattern, width, shape and size values of a
	 * series.
	 */
	Integer DEFAULT_OVERLAY_LINE_PATTERN = 0;
	Integer DEFAULT_OVERLAY_LINE_WIDTH = 1;
	Integer DEFAULT_OVERLAY_SYMBOL_SHAPE = 0;
	/**
	 * This is larger than the symbolSize of 4 that a new ChartSeries starts with.
	 */
	Integer DEFAULT_OVERLAY_SYMBOL_SIZE = 6;
	Integer DEFAULT_OVERLAY_FONT_SIZE = 10;
	int DEFAULT_ASSOCIATED_WITH_AXIS = 0;	// the value axis

	String[] PlotChartDefaultColors = { "0,0,255", "255,0,0", "0,128,0", "255,140,0", "128,0,128", "0,128,128",
		"165,42,42", "255,0,255", "128,128,0", "0,0,128" };
	String[] PlotChartSeriesColors = { "100,149,237", "205,92,92", "60,179,113", "244,164,96", "186,85,211",
		"72,209,204", "210,105,30", "238,130,238", "189,183,107", "65,105,225" };
	String[] StatisticalFunctionColors = { "0,0,255", "0,128,0", "255,140,0", "128,0,128", "165,42,42" };
	String[] DefaultGaugeColors = { "0,0,0", "255,0,0", "255,255,0", "0,128,0", "0,0,255", "128,128,128", "255,255,255" };
	String[] DefaultGaugeSubrangesColors = { "0,128,0", "255,255,0", "255,165,0", "255,0,0", "0,0,255", "128,128,128" };

	Color CHART_ZOOM_FLYOVER_COLOR = new Color(255, 255, 225);
	Border CHART_FLYOVER_BORDER_TYPE = BorderFactory.createLineBorder(Color.black);

	// gauges: the defaults, and (621) those of gauges made before their "use default" flag
	Color DEF_GAUGE_SCALE_COLOR = new Color(51, 102, 153);
	/**
	 * Each Color below and its _STR string describe the same colour and must be changed together.
	 * Color.white and Color.black match "255,255,255" and "0,0,0".
	 */
	String DEF_GAUGE_SCALE_COLOR_STR = "51,102,153";
	String DEF_621_GAUGE_SCALE_COLOR_STR = "0,0,128";
	Color DEF_GAUGE_CENTER_COLOR = new Color(64, 64, 64);
	String DEF_GAUGE_CENTER_COLOR_STR = "64,64,64";
	String DEF_621_GAUGE_CENTER_COLOR_STR = "0,0,0";
	Color DEF_GAUGE_NEEDLE_COLOR = new Color(255, 0, 0);
	String DEF_GAUGE_NEEDLE_COLOR_STR = "255,0,0";
	String DEF_621_GAUGE_NEEDLE_COLOR_STR = "255,255,0";
	Color DEF_GAUGE_TICK_COLOR = Color.white;
	String DEF_GAUGE_TICK_COLOR_STR = "255,255,255";
	String DEF_621_GAUGE_TICK_COLOR_STR = "0,0,0";
	Color DEF_GAUGE_TICK_LABEL_COLOR = Color.black;
	String DEF_GAUGE_TICK_LABEL_COLOR_STR = "0,0,0";
	String DEF_621_GAUGE_TICK_LABEL_COLOR_STR = "255,255,255";
	Color DEF_GAUGE_BAD_STATUS_COLOR = new Color(255, 204, 204);
	Font DEF_GAUGE_TICK_LABEL_FONT = new Font("Dialog", Font.PLAIN, 10);
	/**
	 * One instance is shared by everything that reads this constant, and the same holds for
	 * DEF_GAUGE_NEEDLE_STYLE.
	 */
	JCTickStyle DEF_GAUGE_TICK_TYPE = new JCTickStyle();
	JCIndicatorStyle DEF_GAUGE_NEEDLE_STYLE = new JCIndicatorStyle();
	String GAUGE_MAJOR_TICK_MARK_STR = "MAJOR_TICK_MARK";
	String GAUGE_MINOR_TICK_MARK_STR = "MINOR_TICK_MARK";
	String DEF_GAUGE_SELECTED_TICK_MARK = GAUGE_MAJOR_TICK_MARK_STR;
}

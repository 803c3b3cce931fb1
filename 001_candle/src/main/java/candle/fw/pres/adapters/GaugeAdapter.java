package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.PresentationAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.gauge.JCAbstractNeedle;
import com.klg.jclass.gauge.JCAbstractRange;
import com.klg.jclass.gauge.JCAbstractScale;
import com.klg.jclass.gauge.JCGauge;
import com.klg.jclass.gauge.JCIndicatorStyle;
import com.klg.jclass.gauge.JCTick;
import com.klg.jclass.gauge.JCTickStyle;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A view showing each numeric attribute of its query rows as a gauge (the subclass builds it):
 * the scale runs from the attribute's (else the state's) minimum "-16013" and maximum "-16014" (else
 * from 0, or the rows' least value, to a round value above the rows' largest), the needle and footer show the
 * first row's value, and the active sub ranges of the state ("-4450") are drawn as ranges.
 */
public abstract class GaugeAdapter extends PresentationAdapter implements ChartConstants
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("GaugeAdapter", "candle.fw.pres.adapters", "1.1");

	protected static Bundle bundle = KfwBundle.getBundle();
	private static final String[] TICK_TYPES = { "KFWz001400", "KFWz001401", "KFWz001402", "KFWz001403", "KFWz001404", "KFWz001405" };
	private static final String[] NEEDLE_STYLES = { "KFWz001200", "KFWz001201", "KFWz001202", "KFWz001203", "KFWz001204", "KFWz001205", "KFWz001206" };
	private static final String[] NUMBER = { "java.lang.Number" };
	private static final JCTickStyle[] tickStyles = new JCTickStyle[TICK_TYPES.length];
	private static final JCIndicatorStyle[] needleStyles = new JCIndicatorStyle[NEEDLE_STYLES.length];
	static
	{
		for (int i = 0; i < TICK_TYPES.length; i++)
			tickStyles[i] = TICK_TYPES[i].equals("KFWz001402") ? ChartConstants.DEF_GAUGE_TICK_TYPE : new JCTickStyle();
		for (int i = 0; i < NEEDLE_STYLES.length; i++)
			needleStyles[i] = i == 0 ? ChartConstants.DEF_GAUGE_NEEDLE_STYLE : new JCIndicatorStyle();
	}

	/** The chart type of the subclass (the "-4201" modifier of its adapter type). */
	protected int chartType;
	protected PBasedModel filteredMdl;
	protected PBasedModel state;
	/** The gauge components, one a numeric attribute, in column order. */
	protected Vector gauges = new Vector();
	private final Vector columns = new Vector();
	private final JPanel panel = new JPanel(new GridLayout(1, 0, 4, 4));
	private GaugePropertyListener gaugeListener;

	protected abstract GaugeComponent createGaugeComponent(Attribute attr);

	public abstract JCAbstractRange createSubRange(MutablePBased p, GaugeComponent gComp);

	public abstract boolean setGaugeTickMarksFromState();

	public Object getComponent()
	{
		return panel;
	}

	/** The state, made a model when the definition gave none or gave a property set. */
	public MutablePBased getState()
	{
		MutablePBased s = super.getState();
		if (!(s instanceof PBasedModel)) {
			PBasedModel m = new PBasedModel();
			for (Enumeration e = s == null ? null : s.propertyNames(); e != null && e.hasMoreElements();) {
				String key = (String) e.nextElement();
				m.putProperty(key, s.getProperty(key));
			}
			setState(s = m);
		}
		return s;
	}

	/** The adapter's model with its filters applied. */
	public PBasedModel getFilteredModel()
	{
		try {
			return getModel() == null ? null : filterModel(getModel());
		} catch (Exception e) {
			return getModel();
		}
	}

	/** Builds a gauge for each numeric attribute of the rows (again when they change) and shows the rows' values. */
	public void updateComponentFromModel(PBasedModel mdl)
	{
		Function f = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");
		filteredMdl = mdl;
		state = (PBasedModel) getState();
		PBasedTable table = mdl instanceof PBasedTable ? (PBasedTable) mdl : null;
		Vector numeric = new Vector();
		for (int c = 0; table != null && table.getRowCount() > 0 && c < table.getColumnCount(); c++)
			if (((Attribute) table.getColumn(c)).isSupportedType(NUMBER))
				numeric.addElement(Integer.valueOf(c));
		if (!numeric.equals(columns)) {
			columns.clear();
			gauges.clear();
			panel.removeAll();
			for (int i = 0; i < numeric.size(); i++) {
				Attribute attr = (Attribute) table.getColumn(((Integer) numeric.elementAt(i)).intValue());
				columns.addElement(numeric.elementAt(i));
				JCGaugeComponent comp = (JCGaugeComponent) createGaugeComponent(attr);
				((JLabel) comp.getHeader()).setText((String) attr.getProperty("-1022"));
				gauges.addElement(comp);
				panel.add(comp.baseGauge);
			}
		}
		for (int i = 0; i < gauges.size(); i++) {
			JCGaugeComponent comp = (JCGaugeComponent) gauges.elementAt(i);
			int c = ((Integer) columns.elementAt(i)).intValue();
			Attribute attr = (Attribute) table.getColumn(c);
			double[] range = range(table, c, attr);
			JCAbstractScale scale = (JCAbstractScale) comp.baseGauge.getScale();
			scale.setMin(range[0]);
			scale.setMax(range[1]);
			Object value = table.getCell(0, c);
			comp.setInvalidGaugeBackground(!(value instanceof Number));
			double v = value instanceof Number ? ((Number) value).doubleValue() : range[0];
			for (int n = 0; n < comp.baseGauge.getNeedles().size(); n++)
				((JCAbstractNeedle) comp.baseGauge.getNeedles().elementAt(n)).setValue(v);
			Number prec = (Number) attr.getProperty("-16016");
			((JLabel) comp.baseGauge.getFooter()).setText(numberToNonScientificNotationString(v, prec == null ? 0 : prec.intValue()));
			if (f.isTracing(classOf.Detail))
				f.print("gauge " + i + ": " + v + " on " + range[0] + ".." + range[1]);
		}
		panel.revalidate();
		panel.repaint();
		f.exit();
	}

	/** The settings all gauges share: the sub ranges of the state. */
	public void updateComponentFromState()
	{
		setGaugeSubRangesFromState();
	}

	/** The scale of a column: the attribute's minimum and maximum, else the state's, else from the rows' values. */
	private double[] range(PBasedTable table, int c, Attribute attr)
	{
		double lo = 0, hi = 0;
		for (int r = 0; r < table.getRowCount(); r++)
			if (table.getCell(r, c) instanceof Number) {
				double v = ((Number) table.getCell(r, c)).doubleValue();
				lo = Math.min(lo, v);
				hi = Math.max(hi, v);
			}
		Number min = (Number) attr.getProperty("-16013", getState().getProperty("-16013"));
		Number max = (Number) attr.getProperty("-16014", getState().getProperty("-16014"));
		if (max == null && hi > lo)
			hi = Math.ceil(hi / calcIncrement(lo, hi)) * calcIncrement(lo, hi);
		return new double[] { min != null ? min.doubleValue() : lo, max != null ? max.doubleValue() : hi > lo ? hi : lo + 100 };
	}

	/** A round step giving about ten divisions of the range (1, 2 or 5 times a power of ten). */
	public static double calcIncrement(double min, double max)
	{
		double raw = (max - min) / 10;
		if (!(raw > 0))
			return 1;
		double p = Math.pow(10, Math.floor(Math.log10(raw))), m = raw / p;
		return (m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10) * p;
	}

	/** The tick mark values of each numeric column of the model: its scale and a round increment. */
	public Vector createTickMarkValuesFromModel(PBasedModel mdl)
	{
		Vector values = new Vector();
		if (!(mdl instanceof PBasedTable))
			return values;
		PBasedTable table = (PBasedTable) mdl;
		for (int c = 0; table.getRowCount() > 0 && c < table.getColumnCount(); c++)
			if (((Attribute) table.getColumn(c)).isSupportedType(NUMBER)) {
				Attribute attr = (Attribute) table.getColumn(c);
				double[] range = range(table, c, attr);
				Number prec = (Number) attr.getProperty("-16016");
				values.addElement(new GaugeTickMarkValues((String) attr.getProperty("-1022"), true, range[0], range[1],
					calcIncrement(range[0], range[1]), prec == null ? 0 : prec.intValue()));
			}
		return values;
	}

	/** The scale minimum of the state ("-16013"), 0 by default. */
	public double getMinFromState()
	{
		Number n = (Number) getState().getProperty("-16013");
		return n == null ? 0 : n.doubleValue();
	}

	/** The scale maximum of the state ("-16014"), 100 by default. */
	public double getMaxFromState()
	{
		Number n = (Number) getState().getProperty("-16014");
		return n == null ? 100 : n.doubleValue();
	}

	/** Sets every gauge's scale to the state's minimum and maximum. */
	public boolean setGaugeScaleMinMaxFromState()
	{
		for (int i = 0; i < gauges.size(); i++) {
			JCAbstractScale scale = (JCAbstractScale) ((JCGaugeComponent) gauges.elementAt(i)).baseGauge.getScale();
			scale.setMin(getMinFromState());
			scale.setMax(getMaxFromState());
		}
		return gauges.size() > 0;
	}

	/** Replaces each gauge's ranges by the active sub ranges of its attribute in the state ("-4450"). */
	public boolean setGaugeSubRangesFromState()
	{
		Sequence subRanges = (Sequence) getState().getProperty("-4450");
		for (int i = 0; i < gauges.size(); i++) {
			JCGaugeComponent comp = (JCGaugeComponent) gauges.elementAt(i);
			Component[] parts = comp.baseGauge.getGaugeArea().getComponents();
			for (int p = 0; p < parts.length; p++)
				if (parts[p] instanceof JCAbstractRange)
					comp.baseGauge.getGaugeArea().remove(parts[p]);
			String name = ((JLabel) comp.getHeader()).getText();
			for (Enumeration e = subRanges == null ? null : subRanges.elements(); e != null && e.hasMoreElements();) {
				MutablePBased p = (MutablePBased) e.nextElement();
				if (!Boolean.FALSE.equals(p.getProperty("-4454")) && name != null && name.equals(p.getProperty("-4451"))) {
					JCAbstractRange range = createSubRange(p, comp);
					if (range != null)
						comp.baseGauge.getGaugeArea().add(range);
				}
			}
			comp.baseGauge.repaint();
		}
		return subRanges != null;
	}

	public JCTickStyle mapStringToTickType(String type)
	{
		for (int i = 0; i < TICK_TYPES.length; i++)
			if (TICK_TYPES[i].equals(type))
				return tickStyles[i];
		return null;
	}

	public String mapTickTypeToString(JCTickStyle style)
	{
		for (int i = 0; i < tickStyles.length; i++)
			if (tickStyles[i] == style)
				return TICK_TYPES[i];
		return null;
	}

	public JCIndicatorStyle mapStringToNeedleStyle(String style)
	{
		for (int i = 0; i < NEEDLE_STYLES.length; i++)
			if (NEEDLE_STYLES[i].equals(style))
				return needleStyles[i];
		return null;
	}

	/** The number written out in full with the given count of decimals. */
	public String numberToNonScientificNotationString(double value, int precision)
	{
		return new BigDecimal(value).setScale(Math.max(0, precision), BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Traces the ticks of the gauge. */
	public void printSitrakaTickMarkInfo(JCGauge gauge)
	{
		Function f = unit.entry(entryOf.Public, "printSitrakaTickMarkInfo(JCGauge)");
		for (int i = 0; f.isTracing(classOf.Detail) && gauge.getTicks() != null && i < gauge.getTicks().size(); i++) {
			JCTick t = (JCTick) gauge.getTicks().elementAt(i);
			f.print("tick " + i + ": increment " + t.getIncrementValue() + ", precision " + t.getPrecision());
		}
		f.exit();
	}

	public void registerComponentListeners()
	{
		state = (PBasedModel) getState();
		gaugeListener = new GaugePropertyListener();
		state.addPBasedListener(gaugeListener);
		super.registerComponentListeners();
	}

	public void deregisterComponentListeners()
	{
		if (gaugeListener != null)
			((PBasedModel) getState()).removePBasedListener(gaugeListener);
		gaugeListener = null;
		super.deregisterComponentListeners();
	}

	/**
	 * Follows the state's changes that all gauges share: the scale's minimum and maximum, the
	 * tick marks edited ("-4412"), the sub ranges, and the filters (the model again).
	 */
	public class GaugePropertyListener implements PBasedModel.Listener
	{
		public void propertyChanged(PBasedEvent pEvent)
		{
			String name = (String) pEvent.getPropertyElement("-15030").getValue();
			if ("-16013".equals(name) || "-16014".equals(name))
				setGaugeScaleMinMaxFromState();
			else if ("-4412".equals(name))
				setGaugeTickMarksFromState();
			else if ("-4450".equals(name))
				setGaugeSubRangesFromState();
			else if ("-4050".equals(name) && getModel() != null)
				updateComponentFromModel(getFilteredModel());
		}

		public void propertyAdded(PBasedEvent pEvent)
		{
			propertyChanged(pEvent);
		}

		public void propertyRemoved(PBasedEvent pEvent)
		{
		}
	}
}

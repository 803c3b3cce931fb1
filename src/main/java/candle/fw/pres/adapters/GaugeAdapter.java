package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.PresentationAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.gauge.JCAbstractNeedle;
import com.klg.jclass.gauge.JCAbstractRange;
import com.klg.jclass.gauge.JCAbstractScale;
import com.klg.jclass.gauge.JCCircularScale;
import com.klg.jclass.gauge.JCGauge;
import com.klg.jclass.gauge.JCIndicatorStyle;
import com.klg.jclass.gauge.JCLinearScale;
import com.klg.jclass.gauge.JCTick;
import com.klg.jclass.gauge.JCTickStyle;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The gauge views: one gauge (made by the subclass: circular or linear) for each numeric
 * attribute of the filtered rows, headed by the attribute's name, its needle and footer at the
 * first row's value, its scale from the attribute's range ("-16013", "-16014") or else the state's
 * ("-4421", "-4422"), the state's tick marks and ranges ("-4450": "-4451" attribute, "-4454"
 * active) on it; the view's header above them.
 */
public abstract class GaugeAdapter extends PresentationAdapter implements ChartConstants
{
	static Unit unit = new Unit("GaugeAdapter", "candle.fw.pres.adapters", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected static final Bundle bundle = KfwBundle.getBundle();
	/** The needle and tick styles by the keys of the style pages (needles "KFWz0012nn", ticks "KFWz0014nn"). */
	private static final Map<String, Object> STYLES = new HashMap<String, Object>();

	/** The adapter's chart type ("-4201": 6 circular, 8 linear). */
	protected int chartType;
	protected PBasedModel state, filteredMdl;
	/** The gauges shown, each a JCGaugeComponent. */
	protected Vector gauges = new Vector();
	private final JPanel panel = new JPanel(new BorderLayout()), gaugePanel = new JPanel(new GridLayout(1, 0, 8, 8));
	private final JLabel header = new JLabel("", JLabel.CENTER);
	private GaugePropertyListener listener;

	{
		panel.add(header, BorderLayout.NORTH);
		panel.add(gaugePanel, BorderLayout.CENTER);
	}

	/** A gauge of the view. */
	public interface GaugeComponent
	{
		JCCircularScale getCircularScale();

		JCLinearScale getLinearScale();
	}

	/** A gauge of the view drawn by the gauge library; made by the subclass, it joins the view's gauges. */
	public abstract class JCGaugeComponent implements GaugeComponent
	{
		public JCGauge baseGauge;

		protected JCGaugeComponent()
		{
			gauges.addElement(this);
		}

		public Component getHeader()
		{
			return baseGauge.getHeader();
		}

		public double getMinimum()
		{
			return ((JCAbstractScale) baseGauge.getScale()).getMin();
		}

		public double getMaximum()
		{
			return ((JCAbstractScale) baseGauge.getScale()).getMax();
		}

		public JCCircularScale getCircularScale()
		{
			return baseGauge.getScale() instanceof JCCircularScale ? (JCCircularScale) baseGauge.getScale() : null;
		}

		public JCLinearScale getLinearScale()
		{
			return baseGauge.getScale() instanceof JCLinearScale ? (JCLinearScale) baseGauge.getScale() : null;
		}

		/** Shows the gauge's value as invalid (its cell is no number) or valid. */
		public abstract void setInvalidGaugeBackground(boolean invalid);
	}

	/** Follows the state: header, tick marks, filters and ranges; subclasses handle their own settings first. */
	public class GaugePropertyListener implements PBasedModel.Listener
	{
		public void propertyChanged(PBasedEvent event)
		{
			Object name = event == null ? null : event.getPropertyElement("-15030").getValue();
			// Header keys run from "-420" up to, but not including, "-4209" in string order.
			// "-4203a" and "-4208" match; "-4209" and "-42090" do not.
			if (name instanceof String && ((String) name).startsWith("-420") && ((String) name).compareTo("-4209") < 0)
				setHeaderFromState();
			else if ("-4411".equals(name) && hasTickMarkValues())
				setGaugeTickMarksFromState();
			else if ("-4050".equals(name))
				updateComponentFromModel();
			else if ("-4450".equals(name))
				setGaugeRangesFromState();
		}

		public void propertyAdded(PBasedEvent event)
		{
			propertyChanged(event);
		}

		public void propertyRemoved(PBasedEvent event)
		{
			propertyChanged(event);
		}
	}

	/** Makes the gauge of the attribute (it joins gauges). */
	protected abstract GaugeComponent createGaugeComponent(Attribute attr);

	/** The range of the settings p on the gauge, or null. */
	public abstract JCAbstractRange createSubRange(MutablePBased p, GaugeComponent comp);

	/** Whether a tick mark of the state has values (marks without them leave the ticks as they are). */
	private boolean hasTickMarkValues()
	{
		Object marks = state == null ? null : state.getProperty("-4411");
		// A "-4411" that is not a Vector counts as no marks. Its elements must be GaugeTickMark.
		for (int i = 0; marks instanceof Vector && i < ((Vector) marks).size(); i++)
		{
			Vector values = ((GaugeTickMark) ((Vector) marks).elementAt(i)).getTickMarkValues();
			if (values != null && !values.isEmpty())
				return true;
		}
		return false;
	}

	/** Puts the state's tick marks ("-4411") on the gauges. */
	public abstract boolean setGaugeTickMarksFromState();

	public Object getComponent()
	{
		return panel;
	}

	/** The view's header: shown ("-4203a"), its text ("-4205") and font ("-4206" name, "-4208" style, "-4207" size). */
	public void setHeaderFromState()
	{
		state = (PBasedModel) getState();
		if (state == null)
			return;
		// The header shows only when "-4203a" is exactly TRUE; when the key is absent, the header
		// is hidden.
		header.setVisible(Boolean.TRUE.equals(state.getProperty("-4203a")));
		header.setText(NamedAttributeHelper.resolveText((String) state.getProperty("-4205", "")));
		// Absent keys give a bold Serif header of size 16.
		header.setFont(new Font((String) state.getProperty("-4206", "Serif"), ((Number) state.getProperty("-4208", Integer.valueOf(Font.BOLD))).intValue(),
			((Number) state.getProperty("-4207", Integer.valueOf(16))).intValue()));
	}

	/** The header and the ranges from the state. */
	public void updateComponentFromState()
	{
		super.updateComponentFromState();
		setHeaderFromState();
		setGaugeRangesFromState();
	}

	public PBasedModel getFilteredModel()
	{
		return filteredMdl;
	}

	/** A step of about ten ticks from min to max: 1, 2 or 5 times a power of ten. */
	public static double calcIncrement(double min, double max)
	{
		// Example: 0 to 100 gives span 10 and step 10, so the result is 10. 0 to 37 gives span 3.7
		// and step 1, so the result is 5. Equal bounds give span 0 and return 1. The order of min
		// and max does not matter.
		double span = Math.abs(max - min) / 10, step = span > 0 ? Math.pow(10, Math.floor(Math.log10(span))) : 1;
		return span > 5 * step ? 10 * step : span > 2 * step ? 5 * step : span > step ? 2 * step : step;
	}

	public double getMinFromState()
	{
		Object min = state == null ? null : state.getProperty("-4421");
		// A missing or non-numeric bound gives 0 here, and 100 for the maximum.
		return min instanceof Number ? ((Number) min).doubleValue() : 0;
	}

	public double getMaxFromState()
	{
		Object max = state == null ? null : state.getProperty("-4422");
		return max instanceof Number ? ((Number) max).doubleValue() : 100;
	}

	/** The number written out in full (no exponent), at the precision. */
	public String numberToNonScientificNotationString(double value, int precision)
	{
		// The exact binary value of the double is rounded half up, and a negative precision counts
		// as 0. 2.5 at precision 0 gives "3"; 1e20 gives "100000000000000000000". NaN or an
		// infinite value throws NumberFormatException.
		return new BigDecimal(value).setScale(Math.max(0, precision), BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public JCIndicatorStyle mapStringToNeedleStyle(String key)
	{
		// One static map serves every adapter and both style kinds, so the same key always yields
		// the same instance. A key first used for the other kind fails the cast.
		return key == null ? null : (JCIndicatorStyle) STYLES.computeIfAbsent(key, k -> new JCIndicatorStyle());
	}

	public JCTickStyle mapStringToTickType(String key)
	{
		return key == null ? null : (JCTickStyle) STYLES.computeIfAbsent(key, k -> new JCTickStyle());
	}

	public String mapTickTypeToString(JCTickStyle style)
	{
		// Lookup is by identity. A style not obtained from mapStringToTickType gives the
		// "KFWz001402" default.
		for (Map.Entry<String, Object> e : STYLES.entrySet())
			if (e.getValue() == style)
				return e.getKey();
		return "KFWz001402";
	}

	/** The tick mark values of the gauges: each from its scale's minimum to maximum. */
	public Vector createTickMarkValuesFromModel(PBasedModel model)
	{
		Vector values = new Vector();
		for (int i = 0; i < gauges.size(); i++)
		{
			JCGaugeComponent g = (JCGaugeComponent) gauges.elementAt(i);
			values.addElement(new GaugeTickMarkValues(((JLabel) g.getHeader()).getText(), true, g.getMinimum(), g.getMaximum(),
				calcIncrement(g.getMinimum(), g.getMaximum()), 0));
		}
		return values;
	}

	/** Traces the gauge's ticks. */
	public void printSitrakaTickMarkInfo(JCGauge gauge)
	{
		Function f = unit.entry(entryOf.Private, "printSitrakaTickMarkInfo(JCGauge)");
		if (f.isTracing(classOf.Detail) && gauge.getTicks() != null)
			for (Object t : gauge.getTicks())
				f.print("tick: increment " + ((JCTick) t).getIncrementValue() + " precision " + ((JCTick) t).getPrecision());
		f.exit();
	}

	/**
	 * Shows the table: the gauges made anew when its numeric attributes changed, each needle and
	 * footer at the first row's value of its attribute.
	 */
	public void updateComponentFromModel(PBasedModel model)
	{
		Function f = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");
		// A model that is not a PBasedTable yields no attributes, so every gauge is removed.
		filteredMdl = model;
		state = (PBasedModel) getState();
		PBasedTable table = model instanceof PBasedTable ? (PBasedTable) model : null;
		Vector<Attribute> attributes = new Vector<Attribute>();
		Vector<Integer> columns = new Vector<Integer>();
		for (int c = 0; table != null && c < table.getColumnCount(); c++)
			if (table.getColumn(c) instanceof Attribute && isNumeric((Attribute) table.getColumn(c), table, c))
			{
				attributes.add((Attribute) table.getColumn(c));
				columns.add(c);
			}
		// Gauges are rebuilt only when the attribute names differ from the shown headers. With the
		// same names in the same order, the gauges, scales and ranges stay, so a changed "-16013"
		// or "-16014" is not reapplied here.
		if (!names(attributes).equals(names(null)))
		{
			gauges.removeAllElements();
			gaugePanel.removeAll();
			for (Attribute a : attributes)
			{
				// The new gauge joins gauges in the JCGaugeComponent constructor, and the next
				// line takes it as the last element.
				createGaugeComponent(a);
				JCGaugeComponent g = (JCGaugeComponent) gauges.lastElement();
				((JLabel) g.getHeader()).setText((String) a.getProperty("-1022"));
				JCAbstractScale scale = (JCAbstractScale) g.baseGauge.getScale();
				Object min = a.getProperty("-16013"), max = a.getProperty("-16014");
				// The attribute's own bounds take precedence over the state's "-4421" and "-4422".
				scale.setMin(min instanceof Number ? ((Number) min).doubleValue() : getMinFromState());
				scale.setMax(max instanceof Number ? ((Number) max).doubleValue() : getMaxFromState());
				gaugePanel.add(g.baseGauge);
			}
			// New gauges carry no ranges, so the state's ranges are put on after their scales are
			// set.
			setGaugeRangesFromState();
			gaugePanel.revalidate();
		}
		// Gauge, attribute and column i line up by index. When there is no table, no gauge is
		// left, so the table is never read here.
		for (int i = 0; i < gauges.size(); i++)
		{
			JCGaugeComponent g = (JCGaugeComponent) gauges.elementAt(i);
			// Only the first row is shown. An empty table leaves the cell null, which flags the
			// gauge invalid and puts the needle and footer at 0.
			Object cell = table.getRowCount() > 0 ? table.getCell(0, columns.get(i)) : null;
			Object precision = attributes.get(i).getProperty("-16016");
			g.setInvalidGaugeBackground(!(cell instanceof Number));
			double value = cell instanceof Number ? ((Number) cell).doubleValue() : 0;
			for (Object n : g.baseGauge.getNeedles())
				((JCAbstractNeedle) n).setValue(value);
			((JLabel) g.baseGauge.getFooter()).setText(numberToNonScientificNotationString(value, precision instanceof Number ? ((Number) precision).intValue() : 0));
		}
		panel.repaint();
		f.exit();
	}

	private boolean isNumeric(Attribute a, PBasedTable table, int column)
	{
		// With rows, the first row's cell decides. With none, "-16005" must be a Long other than
		// 4.
		return table.getRowCount() > 0 ? table.getCell(0, column) instanceof Number : a.getProperty("-16005") instanceof Long
			&& ((Long) a.getProperty("-16005")).intValue() != 4;
	}

	/** The names of the attributes (null: of the gauges shown). */
	private String names(Vector<Attribute> attributes)
	{
		StringBuilder b = new StringBuilder();
		// Each name ends with a newline: attributes "A" and "B" give "A\nB\n".
		for (int i = 0; i < (attributes == null ? gauges.size() : attributes.size()); i++)
			b.append(attributes == null ? ((JLabel) ((JCGaugeComponent) gauges.elementAt(i)).getHeader()).getText()
				: attributes.get(i).getProperty("-1022")).append('\n');
		return b.toString();
	}

	/** Puts the active ranges of the state on the gauges of their attributes. */
	public void setGaugeRangesFromState()
	{
		Sequence ranges = state == null ? null : (Sequence) state.getProperty("-4450");
		for (int i = 0; i < gauges.size(); i++)
		{
			JCGaugeComponent g = (JCGaugeComponent) gauges.elementAt(i);
			// Earlier ranges are removed first, so repeated calls replace the ranges rather than
			// stack them.
			for (Component c : g.baseGauge.getGaugeArea().getComponents())
				if (c instanceof JCAbstractRange)
					g.baseGauge.getGaugeArea().remove(c);
			for (int r = 0; ranges != null && r < ranges.size(); r++)
			{
				PBased p = (PBased) ranges.at(r);
				// A range is built only from a mutable entry whose "-4454" is not FALSE (absent
				// counts as active) and whose "-4451" equals this gauge's header text.
				// createSubRange may still return null to skip it.
				JCAbstractRange range = p instanceof MutablePBased && !Boolean.FALSE.equals(p.getProperty("-4454"))
					&& ((JLabel) g.getHeader()).getText().equals(p.getProperty("-4451")) ? createSubRange((MutablePBased) p, g) : null;
				if (range != null)
					g.baseGauge.getGaugeArea().add(range);
			}
			g.baseGauge.repaint();
		}
	}

	public void registerComponentListeners()
	{
		state = (PBasedModel) getState();
		// A listener that is already registered is kept, so repeated calls add no second one.
		if (state != null && listener == null)
			state.addPBasedListener(listener = new GaugePropertyListener());
		super.registerComponentListeners();
	}

	public void deregisterComponentListeners()
	{
		if (state != null && listener != null)
			state.removePBasedListener(listener);
		listener = null;
		super.deregisterComponentListeners();
	}
}

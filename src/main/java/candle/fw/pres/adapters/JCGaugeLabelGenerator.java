package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;

import com.klg.jclass.gauge.JCLabelGenerator;
import com.klg.jclass.gauge.JCTick;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;

/** The labels of a gauge's tick mark: the value at the precision, in the label colour and font. */
public class JCGaugeLabelGenerator implements JCLabelGenerator
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private Color color;
	private Font font;
	private int precision;
	private boolean vertical;

	public void setLabelColor(Color color)
	{
		this.color = color;
	}

	public void setLabelFont(Font font)
	{
		this.font = font;
	}

	public void setPrecision(int precision)
	{
		this.precision = precision;
	}

	/** The orientation as the style page names it ("Horizontal" or "Vertical": one character a line). */
	public void setLabelOrientation(String orientation)
	{
		// Only an exact match with this bundle string means vertical. Any other value, including
		// null, is horizontal.
		vertical = KfwBundle.getBundle().getString("KFWz001415").equals(orientation);
	}

	public Component makeLabel(JCTick tick, double value)
	{
		// A negative precision counts as 0. Example: precision 2 turns 3.14159 into "3.14", with
		// the default locale's decimal separator.
		String text = String.format("%." + Math.max(0, precision) + "f", value);
		// Vertical text puts each character on its own line. "3.14" becomes "3<br>.<br>1<br>4".
		JLabel label = new JLabel(vertical ? "<html>" + String.join("<br>", text.split("")) + "</html>" : text);
		if (color != null)
			label.setForeground(color);
		if (font != null)
			label.setFont(font);
		return label;
	}
}

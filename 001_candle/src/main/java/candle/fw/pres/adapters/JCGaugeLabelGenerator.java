package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;

import com.klg.jclass.gauge.JCLabelGenerator;
import com.klg.jclass.gauge.JCTick;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;

import javax.swing.JLabel;

/** Makes a tick's labels: the value with the precision's decimals, in the label colour and font, across or (orientation "Vertical") down. */
public class JCGaugeLabelGenerator implements JCLabelGenerator
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private Color labelColor = ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR;
	private Font labelFont = ChartConstants.DEF_GAUGE_TICK_LABEL_FONT;
	private int precision;
	private String orientation = KfwBundle.getBundle().getString("KFWz001414");

	public void setLabelColor(Color c){labelColor = c;}
	public void setLabelFont(Font f){labelFont = f;}
	public void setPrecision(int p){precision = p;}
	public void setLabelOrientation(String o){orientation = o;}

	public Component makeLabel(JCTick tick, double value)
	{
		String text = new BigDecimal(value).setScale(Math.max(0, precision), BigDecimal.ROUND_HALF_UP).toPlainString();
		if (!orientation.equals(KfwBundle.getBundle().getString("KFWz001414")))
			text = "<html>" + String.join("<br>", text.split("")) + "</html>";
		JLabel label = new JLabel(text);
		label.setForeground(labelColor);
		if (labelFont != null)
			label.setFont(labelFont);
		return label;
	}
}

package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label and a colour swatch button; choosing a colour fires a property change named by the
 * config's property, with the new Color.
 */
public class ColorValuePane extends JPanel implements ActionListener
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** The starting colour, label text, property name and tool tip of a pane. */
	public static class Config
	{
		Color color;
		String label;
		String property;
		String tip;

		public Config(Color color, String label, String property, String tip)
		{
			this.color = color;
			this.label = label;
			this.property = property;
			this.tip = tip;
		}
	}

	private Config config;
	private JButton swatch = new JButton();

	public ColorValuePane(Config config)
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		this.config = config;
		swatch.setPreferredSize(new Dimension(32, 16));
		swatch.setBackground(config.color);
		swatch.setBorder(BorderFactory.createLineBorder(Color.black));
		swatch.setToolTipText(config.tip);
		swatch.addActionListener(this);
		add(new JLabel(config.label));
		add(swatch);
	}

	public void actionPerformed(ActionEvent e)
	{
		// showDialog returns null on cancel, which leaves the colour unchanged and fires nothing.
		Color c = JColorChooser.showDialog(this, config.label, swatch.getBackground());
		if (c != null)
		{
			Color old = swatch.getBackground();
			swatch.setBackground(c);
			// Fired on this pane rather than the button, so listeners attach to the pane. The
			// config keeps the starting colour; the current one is the swatch's background.
			firePropertyChange(config.property, old, c);
		}
	}
}

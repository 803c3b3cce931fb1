package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The panel around a view that adds the header and footer its state asks for (header: shown
 * "-4203a", bordered "-4204", text "-4205", font "-4206/7/8"; footer: shown "-4209", text "-4210",
 * font "-4211/2/3") and takes the status line footers the adapter sets.
 */
public class AdapterExtender extends JPanel
{
	static Unit unit = new Unit("AdapterExtender", "candle.fw.pres.adapters", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private PresentationAdapter adapter;
	private JLabel header = new JLabel("", SwingConstants.CENTER);
	private JLabel footer = new JLabel("", SwingConstants.CENTER);
	private MouseListener forwarder;

	public AdapterExtender(PresentationAdapter adapter)
	{
		super(new BorderLayout());
		this.adapter = adapter;
	}

	public void setHeaderFromState()
	{
		Function f = unit.entry(entryOf.Public, "setHeaderFromState()");
		MutablePBased state = adapter.getState();
		// The header defaults to 14 point bold and the footer to 12 point plain, both in the
		// "Dialog" family.
		label(header, state, "-4205", "-4206", "-4207", "-4208", 14, Font.BOLD);
		header.setBorder(Boolean.TRUE.equals(state.getProperty("-4204")) ? BorderFactory.createEtchedBorder() : null);
		// The header uses the same replace step as the footer, at NORTH, so only one header is
		// ever present.
		setFooter(header, BorderLayout.NORTH);
		f.exit();
	}

	public void setFooterFromState()
	{
		Function f = unit.entry(entryOf.Public, "setFooterFromState()");
		label(footer, adapter.getState(), "-4210", "-4211", "-4212", "-4213", 12, Font.PLAIN);
		setFooter(footer, BorderLayout.SOUTH);
		f.exit();
	}

	// Text (an expression resolved by the adapter) and font of a header or footer from the state.
	private void label(JLabel label, MutablePBased state, String text, String family, String size, String style,
		int defSize, int defStyle)
	{
		String s = (String)state.getProperty(text, "");
		// Empty text is shown as a single space so the label keeps the height of one line of text.
		label.setText(s.length() == 0 ? " " : adapter.resolveExpression(s));
		// Size and style must be stored as Integer; any other type throws ClassCastException.
		label.setFont(new Font((String)state.getProperty(family, "Dialog"),
			((Integer)state.getProperty(style, Integer.valueOf(defStyle))).intValue(),
			((Integer)state.getProperty(size, Integer.valueOf(defSize))).intValue()));
	}

	/** Puts component at position (NORTH or SOUTH), in place of whatever was there. */
	public void setFooter(Component component, String position)
	{
		removePreviousFooter(position);
		add(component, position);
		// Revalidating makes the panel lay out again after the component is swapped.
		revalidate();
	}

	/** Takes away whatever is at position (NORTH or SOUTH). */
	public void removePreviousFooter(String position)
	{
		// Whatever holds the position is removed, including a component not added by this class.
		Component old = ((BorderLayout)getLayout()).getLayoutComponent(position);
		if (old != null)
			remove(old);
	}

	/** Clicks on the header and footer act as clicks on the view (its popup menu, say). */
	public void registerComponentListeners()
	{
		// The listener is created once, so repeated calls do not add it twice.
		if (forwarder == null)
		{
			forwarder = new MouseInputAdapter()
			{
				public void mousePressed(MouseEvent e) { forward(e); }
				public void mouseReleased(MouseEvent e) { forward(e); }
				public void mouseClicked(MouseEvent e) { forward(e); }
			};
			header.addMouseListener(forwarder);
			footer.addMouseListener(forwarder);
		}
	}

	public void deregisterComponentListeners()
	{
		header.removeMouseListener(forwarder);
		footer.removeMouseListener(forwarder);
		// Clearing it lets a later registerComponentListeners call create and add a new listener.
		forwarder = null;
	}

	private void forward(MouseEvent e)
	{
		Component view = (Component)adapter.getComponent();
		// The event is converted to the view's coordinates and dispatched as if the view itself
		// had been clicked.
		view.dispatchEvent(SwingUtilities.convertMouseEvent((Component)e.getSource(), e, view));
	}
}

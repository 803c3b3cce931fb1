package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A view that is a plain panel: a given one (a loaded CPanel, say) or an empty one with a border
 * layout; children added go in its centre unless their adapter says otherwise.
 */
public class PanelAdapter extends PresentationAdapter
{
	static Unit unit = new Unit("PanelAdapter", "candle.fw.pres.adapters", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private JPanel panel;

	public PanelAdapter()
	{
		// A BorderLayout puts each unconstrained child in the centre, and a later child replaces
		// the earlier one there.
		this(new JPanel(new BorderLayout()));
	}

	public PanelAdapter(JPanel panel)
	{
		Function f = unit.entry(entryOf.Public, "PanelAdapter(JPanel)");
		this.panel = panel;
		f.exit();
	}

	public Object getComponent()
	{
		return panel;
	}

	/**
	 * revalidate lays the panel out again for a child added at run time.
	 */
	public void addComponent(Component component)
	{
		panel.add(component);
		panel.revalidate();
	}
}

package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import javax.swing.JComponent;

/**
 * Builds a node whose window type has no producer as a plain panel, so that its children are
 * still built and named.
 */
public class JUnknownProducer extends JPanelProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("JUnknownProducer", "candle.kjr.panel", "1.0");

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		Function f = unit.entry(entryOf.Public, "build()");
		// The missing producer is reported only while error tracing is on; the node is built
		// either way.
		if (f.isTracing(classOf.Error))
			f.print("No producer for window type " + node.getWindowType() + " of " + node.getName());
		// Built as a JPanel, so layout and text still apply and the children are not lost.
		return (JComponent)f.exitFunction(super.build(node, dialog, okMenu, panel));
	}
}

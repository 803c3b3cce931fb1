/*
 * Checks that CPanelDialog keeps the producers for one type name as a stack. A producer added for
 * JLabel wins over the built-in one, each remove drops only the most recently added producer, and
 * once none is left processWindow builds a JPanel.
 */
package candle.kjr.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

/** A producer added over a built-in one stacks on it: remove restores the built-in, then the unknown producer. */
public class CPanelDialogTest
{
	@Test
	public void producersStackAndUnstack()
	{
		CPanelDialog dialog = new CPanelDialog();
		CPanelTreeNode node = new CPanelTreeNode("JLabel", "L");
		node.setAttribute("text", "built-in");
		// Ignores the node and always builds a label reading "mine", so the text shows which
		// producer ran.
		dialog.add(new CPanelComponentProducer()
		{
			public JComponent build(CPanelTreeNode n, CPanelDialog d, boolean okMenu, CPanel panel)
			{
				return new JLabel("mine");
			}
		}, "JLabel");
		assertEquals("mine", ((JLabel)dialog.processWindow(node, false, new CPanel())).getText());
		dialog.remove("JLabel");
		assertEquals("built-in", ((JLabel)dialog.processWindow(node, false, new CPanel())).getText());
		// A second remove drops the built-in producer as well.
		dialog.remove("JLabel");
		assertTrue(dialog.processWindow(node, false, new CPanel()) instanceof JPanel);
	}
}

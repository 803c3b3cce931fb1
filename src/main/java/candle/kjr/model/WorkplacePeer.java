package candle.kjr.model;

import javax.swing.JComponent;

/**
 * The workplace that link panels work in: it makes expressions and information panels.
 */
public interface WorkplacePeer
{
	/**
	 * Makes the expression that is edited for this link.
	 */
	public ExpressionPeer makeExpression(LinkPeer link);

	/** Makes the panel that shows the information text with the id. */
	public JComponent makeInformationPanel(String infoId);

	/**
	 * Releases a panel that makeInformationPanel returned.
	 */
	public void destroyInformationPanel(JComponent panel);
}

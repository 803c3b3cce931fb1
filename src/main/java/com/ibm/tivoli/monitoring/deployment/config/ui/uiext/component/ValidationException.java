package com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component;

import javax.swing.JComponent;

/** A value of the configuration that is not valid, and the field holding it. */
public class ValidationException extends Exception
{
	private final JComponent source;

	public ValidationException(String message, JComponent source)
	{
		super(message);
		this.source = source;
	}

	/**
	 * Focus may not move when the field's page is hidden. TreeAgentConfigPanel selects that page
	 * before throwing.
	 */
	public void focusSource()
	{
		source.requestFocusInWindow();
	}
}

package com.ibm.tivoli.monitoring.deployment.config.metadata;

/** A text of an agent's configuration: its message key, the class that may hold the message, and the text to use when neither has it. */
public class NLSText
{
	/**
	 * All three are set once at construction. Any of them may be null, as the panel's own messages
	 * pass a null class name.
	 */
	private final String msgKey;
	private final String msgClassName;
	private final String defaultText;

	public NLSText(String msgKey, String msgClassName, String defaultText)
	{
		this.msgKey = msgKey;
		this.msgClassName = msgClassName;
		this.defaultText = defaultText;
	}

	public String getMsgKey()
	{
		return msgKey;
	}

	public String getMsgClassName()
	{
		return msgClassName;
	}

	public String getDefaultText()
	{
		return defaultText;
	}
}

package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * Receives the events pushed on an event channel (see candle.fw.corba.CTEvent.PushConsumerAdapter).
 */
public interface EventConsumer
{
	/**
	 * Interface constants are inherited, so every implementing class also sees IBMCopyright.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Handles one event pushed on the channel.
	 * @param data the event, a MappedEvent
	 */
	void pushEvent(Object data);
}

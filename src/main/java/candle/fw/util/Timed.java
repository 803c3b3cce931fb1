package candle.fw.util;

/**
 * Called back by a Timer each time its interval has passed.
 */
public interface Timed {
	/** @param userData the object the timer was made with */
	void timerExpired(Object userData);
}

package candle.fw.util;

/**
 * An object bound to an application context, told when it is bound, detached and updated.
 */
public interface AppContextBindable {
	/**
	 * Returning false refuses the binding and keeps the object unregistered.
	 */
	boolean bindAppContext(CNPAppContext appContext);
	boolean detachAppContext(CNPAppContext appContext);
	boolean updateAppContext(CNPAppContext appContext);
}

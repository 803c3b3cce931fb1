package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A request failed. The error code tells how (-103 operation failed, -107 server implementation
 * unavailable, -108 server unavailable, -109 property based); the properties carry the server's
 * detail: "-2101" code, "-2101a" status, "-2102" message text.
 */
public class RequestException extends OperationException {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final int errorCode;
	private final MutablePBased properties;

	public RequestException(PBasedRequest request, int errorCode) {
		this(request, errorCode, null);
	}

	public RequestException(PBasedRequest request, int errorCode, MutablePBased properties) {
		// Without a request the type is left out, giving "Request failed with error code -103".
		super("Request " + (request != null ? request.getRequestType() + " " : "") + "failed with error code " + errorCode);
		this.errorCode = errorCode;
		// A null set is replaced by an empty one, so getProperty and getMessage need no null
		// check.
		this.properties = properties != null ? properties : new PropertySet();
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** Never null; empty when the server sent no detail. */
	public MutablePBased getProperties() {
		return properties;
	}

	public Object getProperty(String key) {
		return properties.getProperty(key);
	}

	/** The server's message text when it sent one. */
	public String getMessage() {
		// Any non-null "-2102" value wins through toString, even an empty one; otherwise the
		// constructed text stands.
		Object text = properties.getProperty("-2102");
		return text != null ? text.toString() : super.getMessage();
	}
}

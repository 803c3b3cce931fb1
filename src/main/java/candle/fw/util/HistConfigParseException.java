package candle.fw.util;

import candle.fw.FW_Globals;

/**
 * This is a custom exception class that covers errors generated
 * during parsing of HistConfig values.
 * 
 * It adds an error code field to the exception, which in turn
 * allows the caller to know exactly what the error is.
 * 
 */
public class HistConfigParseException extends Exception {
	
	
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	
	/**
	 * Zero is the default when no code was set; every defined error code is negative, so zero
	 * never matches one of the constants below.
	 */
	private int errorCode = 0;
	private String context = null;
	private String tokenValue = null;
	private String minValue  = null;
	private String maxValue = null;
	
	/**
	 * additional data is to be used to pass other pertinent data
	 * to the caller of this exception
	 */
	private Object additionalData = null;  
	
	/**
	 * Error codes supported by HistConfig routines.
	 */

	public static final int COLUMN_NAME_TOO_LONG  = -1;
	/**
	 * Each code is a distinct negative value that callers compare against getErrorCode(); changing
	 * a value breaks any caller that tests for it.
	 */
	public static final int INVALID_NUMBER_VALUE = -2;
	public static final int GENERIC_PARSE_ERROR = -3;
	public static final int MULTIPLE_GROUPS_DETECTED = -4;
	public static final int INVALID_DATE_VALUE = -5;
	public static final int UNSUPPORTED_FUNCTION = -6;
	public static final int INVALID_ATTRIBUTE_TABLE_COMBO = -7;
	public static final int UNQUOTED_VALUE_IN_LIST = -8;
	public static final int INVALID_SUBSTR_START_VALUE = -9;
	public static final int EXTRA_QUOTE_DETECTED = -10;
	public static final int MISSING_QUOTE_DETECTED = -11;
	/**
	 * When this code is set, the min and max fields are the place to carry the bounds, kept as
	 * strings so any value type can be reported.
	 */
	public static final int VALUE_OUTSIDE_RANGE = -12;
	public static final int STRING_VALUE_TOO_LONG = -13;
	public static final int INVALID_GROUPS_DETECTED = -14;
	 
	
	/**
	 * Creates a <code>HistConfigParseException</code> with no detail message.
	 */
	public HistConfigParseException() {
	    // The constructors leave the error code at zero; callers must call setErrorCode separately
	    // to report a specific failure.
	    super();
	}

	/**
	 * Creates a <code>HistConfigParseException</code> with a detailed message.
	 *
	 * @param message the message
	 */
	public HistConfigParseException(String message) {
	    super(message);
	}
	
    /**
     * Constructs a <code>HistConfigParseException</code> with the 
     * specified cause.
     *
     * @param cause the cause.
     */
    public HistConfigParseException(Throwable cause) {
	super(cause);
    }
    /**
     * Constructs a <code>HistConfigParseException</code> with the 
     * specified detail message and cause.
     *
     * @param message the detail message.
     * @param cause the cause.
     */
    public HistConfigParseException(String message, Throwable cause) {
	super(message, cause);
    }    
    /**
     * @return the errorCode
     */
    public int getErrorCode() {
    	// Returns zero unless setErrorCode was called.
    	return errorCode;
    }
    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(int errorCode) {
    	this.errorCode = errorCode;
    }
    /**
     * @return the tokenValue
     */
    public String getTokenValue() {
    	return tokenValue;
    }
    /**
     * @param tokenValue the tokenValue to set
     */
    public void setTokenValue(String tokenValue) {
    	this.tokenValue = tokenValue;
    }
    /**
     * @return the context
     */
    public String getContext() {
    	return context;
    }
    /**
     * @param context the context to set
     */
    public void setContext(String context) {
    	this.context = context;
    }
    /**
     * @return the minValue
     */
    public String getMinValue() {
        return minValue;
    }
    /**
     * @param minValue the minValue to set
     */
    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }
    /**
     * @return the maxValue
     */
    public String getMaxValue() {
        return maxValue;
    }
    /**
     * @param maxValue the maxValue to set
     */
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }
    /**
     * Set any additional data that needs to be passed to the exception caller
     * @param additionalData the additionalData to set
     */
    public void setAdditionalData(Object additionalData) {
        this.additionalData = additionalData;
    }
    /**
     * @return additional data to be used to pass other pertinent data
     * to the caller of this exception
     */   
    public Object getAdditionalData() {
        // Returns null unless setAdditionalData was called; the caller must know the runtime type
        // to cast it.
        return additionalData;
    }

}

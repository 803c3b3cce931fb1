package candle.fw;

import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.UnsupportedEncodingException;

/**
 *
 * Title:        FW_i18n
 * Description:
 *
 * These methods provide convenience support for translating
 * between Strings in different representations.
 */
public class FW_i18n  {

	private static final String copyright = FW_Globals.IBMCopyright;

	static Unit unit = null; //Tracing variable
	static {unit = new Unit("FW_i18n", "candle.fw", "1.6");}

	//Default encoding to use when non specified
	public static String DEFAULT_ENCODING = "UTF8";

	//these methods are convenience methods for chaining
	public static byte[] s2Bytes(String s) {
		// Uses the platform default charset, so the bytes differ between JVMs with different
		// defaults.
		return s.getBytes();
	}

	public static byte[] s2Bytes(String s, String enc) {

		Function entry = unit.entry(entryOf.NoTrace, "s2Bytes(String, String)");
		byte bytes[] = null;

		try {
			// An empty string yields null rather than an empty array, and so does an unsupported
			// encoding. A null string throws.
			if (s.length() != 0)
				bytes = s.getBytes(enc); //Translate using requested encoding
		} catch (UnsupportedEncodingException ex) {
			if(entry.isTracing(classOf.Error))
				entry.print("EXCEPTION: s2Btes Err: " + s);
		}

		return (byte[]) entry.exitFunction(bytes);
	}

	public static String bytes2S(byte[] b) {
		// Decodes with the platform default charset.
		return new String(b);
	}

	public static String bytes2S(byte[] b, String enc) {

		Function entry = unit.entry(entryOf.NoTrace, "bytes2S(byte[], String)");

		try {
			if (b.length != 0)
				return new String(b, enc); //Translate using requested encoding
		} catch (UnsupportedEncodingException ex) {
			if(entry.isTracing(classOf.Error))
				entry.print("EXCEPTION: bytes2S Err: " + b.toString());
		}

		return(String)entry.exitFunction((String)null);
	}

	/*
		Convert the String which would be in ASCII to unicode.
		In case if the string is already in unicode further conversion would not have any side effects.
	 */
	public static String ascii2S(String source) {

		Function entry = unit.entry(entryOf.NoTrace, "ascii2S(String)");
		String s = source;

		try {
			// Null or empty input comes back unchanged.
			if ((source != null)&&(source.length() > 0)) {
				//Translate using requested encoding
				return new String(source.getBytes("8859_1"));
			}
		} catch (UnsupportedEncodingException ex) {
			if(entry.isTracing(classOf.Error))
				entry.print("EXCEPTION: ascii2S Err: " + s);
		}

		return (String)entry.exitFunction(s);
	}

	/*
		Convert the String from unicode to ASCII.
	 */
	public static String s2Ascii(String source) {

		Function entry = unit.entry(entryOf.NoTrace, "s2Ascii(String)");
		String s = source;

		try {
			if ((source != null)&&(source.length() > 0)) {
			String strCPId = getEncodeCPId();
			// Each encoded byte becomes one char from 0 to 255. With UTF8, "é" (U+00E9) encodes to
			// C3 A9, which gives the two chars U+00C3 and U+00A9.
			if((strCPId != null)&&(strCPId.length() > 0))
				return new String(source.getBytes(strCPId), "8859_1"); // Encode with the configured code page, read the bytes back as ISO-8859-1
			}
		} catch (UnsupportedEncodingException ex) {
			if(entry.isTracing(classOf.Error))
				entry.print("EXCEPTION: s2Ascii Err: " + s);
		}

		return (String)entry.exitFunction(s);
	}

	/*
		Check whether data contains any chars >127
	 */
	public static boolean detectChar(String data) {
		boolean flag = false;
		int charCode=0;
		for (int i=0;i<data.length();i++){
			// The mask keeps bits 7 to 15, so any char above 127 is nonzero. For example, 'é' 0xE9
			// & 0xFF80 = 0x80. Empty input returns false; null throws.
			charCode = data.charAt(i) & 0xff80;
			if(charCode != 0){
				flag = true;
				break;
			}
		}
		return flag;
	}

	static void printCharCode(String data) {
		for (int i=0;i<data.length();i++){
			char ch = data.charAt(i);
			// Prints one line per char to standard output.
			System.out.println(data.charAt(i)+" : [" + Integer.toHexString(ch) + "]");
		}
	}

    	/**
        	Returns the code page ID to be used for decoding.
    	 */
    	public static String getDecodeCPId() {

		Function entry = unit.entry(entryOf.NoTrace, "getDecodeCPId()");
		// Falls back to DEFAULT_ENCODING when the property is unset or empty. DEFAULT_ENCODING is
		// not final, so reassigning it changes both getters.
		String encCodeSet = DEFAULT_ENCODING;

		String strCPId = CNPGlobalAppContext.getProperty("cnp.encoding.codeset");
		if ((strCPId != null)&&(strCPId.length() > 0))
			encCodeSet = strCPId;

        	return (String)entry.exitFunction(encCodeSet);
    	}

    	/**
        	Returns the code page ID to be used for encoding.
    	 */
	public static String getEncodeCPId() {

		Function entry = unit.entry(entryOf.NoTrace, "getEncodeCPId()");
		String encCodeSet = DEFAULT_ENCODING;

		// Reads the same property as getDecodeCPId; the two differ only in the JISAutoDetect
		// mapping below.
		String strCPId = CNPGlobalAppContext.getProperty("cnp.encoding.codeset");
		if ((strCPId != null)&&(strCPId.length() > 0)){
			if (strCPId.equals("JISAutoDetect")){	// JISAutoDetect is decode-only, encode as SJIS
				encCodeSet = "SJIS";
			}else
				encCodeSet = strCPId;
		}

		return (String)entry.exitFunction(encCodeSet);
	}

	/**
	 * Converts the String through the default file encoding
	 * ('file.encoding' system property, UTF8 when not set).
	 * On an unsupported encoding the original String is returned.
	 */
	public static String convertUsingDefFileEncoding(String origStr) {
		Function entry = unit.entry(entryOf.Public, "convertUsingDefFileEncoding(String)");
		String encCodeSet = DEFAULT_ENCODING;
		String desStr = origStr;

		String strCPId = System.getProperty("file.encoding");
		if ((strCPId != null)&&(strCPId.length() > 0))
			encCodeSet = strCPId;
		try{
			// Encodes with file.encoding and decodes with the platform default charset. A null
			// origStr throws.
			desStr = new String (origStr.getBytes(encCodeSet));
			if (entry.isTracing(classOf.Detail)) {
				entry.print("Converted string: "+desStr);
				entry.print("  using default file encoding: "+encCodeSet);
			}
		}catch(UnsupportedEncodingException e){
			if (entry.isTracing(classOf.Error)) {
				entry.print("Exception "+e.toString()+" occurred converting string: "+origStr);
				entry.print("  using encoding code set: "+encCodeSet);
			}
		}
		return (String)entry.exitFunction(desStr);
	}


}

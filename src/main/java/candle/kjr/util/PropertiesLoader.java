package candle.kjr.util;

import candle.kjr.JR_Globals;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads properties files from the class path.
 */
public class PropertiesLoader {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** The properties in file name below the class-path folder basePath, or null when absent. */
	public Properties getProperties(String basePath, String name) {
		// A missing resource and a read error both give null. The stream is closed either way.
		try (InputStream in = PropertiesLoader.class.getClassLoader().getResourceAsStream(basePath + "/" + name)) {
			if (in == null)
				return null;
			Properties p = new Properties();
			p.load(in);
			return p;
		} catch (Exception e) {
			return null;
		}
	}
}

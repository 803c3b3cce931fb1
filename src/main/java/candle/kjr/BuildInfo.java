package candle.kjr;

/**
 * The build of the running client: the system property client.build, else the version in the
 * manifest of the jar, else "dev" for a build from sources.
 */
public class BuildInfo {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public static String getBuildID() {
		String id = System.getProperty("client.build");
		// The manifest version is null when the classes do not come from a jar that has one.
		if (id == null)
			id = BuildInfo.class.getPackage().getImplementationVersion();
		return id != null ? id : "dev";
	}
}

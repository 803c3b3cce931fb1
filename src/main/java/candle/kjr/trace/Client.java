package candle.kjr.trace;

import candle.kjr.JR_Globals;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Trace settings shared by all Functions, and the trace output.
 * 
 * Tracing is off unless the property kjr.trace (a system property, or the applet parameter of
 * that name when Client.initialize is given an applet) names levels. It is a comma list of
 * LEVELS (the global level) and KEY=LEVELS entries. A KEY starting with a lower-case letter is
 * a component (package) prefix, one holding a dot after an upper-case start is a
 * Unit.function prefix, any other is a unit (class) prefix. LEVELS joins with '+' the names of
 * classOf and entryOf (any case), All or Off; with no entryOf name all entry kinds are taken.
 * Example: -Dkjr.trace=Error,StringUtility=Flow+Detail
 * Records go to standard error, or are spooled to the file named by kjr.trace.file.
 * setSpecification (the client's File > Trace Options...) applies another specification at once.
 */
public class Client {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public static final String TRACE_PROP = "kjr.trace";

	public static final String FILE_PROP = "kjr.trace.file";

	/** The trace level of this client. */
	Integer _trace;

	/**
	 * Prefix tables by key kind, in specification order; Function takes the last matching key of
	 * each.
	 */
	static LinkedHashMap<String, Integer> _fcomps;

	static LinkedHashMap<String, Integer> _funits;

	static LinkedHashMap<String, Integer> _ffuncs;

	static Integer _global = Integer.valueOf(0);

	/** The specification in use, and the count of those applied (a Function takes its level anew under each). */
	static String _spec;

	static int _applied;

	static Spooler logspooler;

	static ByteArrayOutputStream stackBuffer;

	static PrintWriter stackWriter;

	/**
	 * Where records are printed; once a trace file is opened it replaces standard error for the
	 * rest of the run.
	 */
	static PrintStream out = System.err;

	private static boolean enabled;

	static {
		// Runs once at class load, so tracing follows kjr.trace before any Function is made.
		initialize(null);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/** Reads the trace settings from the applet's parameters, or from system properties. */
	public static synchronized void initialize(Applet applet) {
		String spec = setting(applet, TRACE_PROP);
		String file = setting(applet, FILE_PROP);
		// Function's constructor and isTracing take the same lock, so no Function sees half-built
		// prefix tables.
		synchronized (Function.class) {
			_fcomps = new LinkedHashMap<>();
			_funits = new LinkedHashMap<>();
			_ffuncs = new LinkedHashMap<>();
			int global = 0;
			boolean on = false;
			if (spec != null) {
				for (String entry : spec.split(",")) {
					if (entry.trim().length() == 0)
						continue;
					int eq = entry.indexOf('=');
					// An entry without '=' has eq -1, so the whole entry is the global level; a
					// later global entry replaces an earlier one.
					String key = eq < 0 ? "" : entry.substring(0, eq).trim();
					int level = level(entry.substring(eq + 1));
					// Tracing is enabled if any entry names a nonzero level, even one whose key no
					// Function matches.
					on |= level != 0;
					if (key.length() == 0)
						global = level;
					else if (Character.isLowerCase(key.charAt(0)))
						_fcomps.put(key, level);
					else
						(key.indexOf('.') > 0 ? _ffuncs : _funits).put(key, level);
				}
			}
			_global = Integer.valueOf(global);
			enabled = on;
			_spec = spec;
			// Functions registered under an older count are not reused by name, so the new levels
			// take effect.
			_applied++;
		}
		// A trace file, once open, stays the output; later calls neither reopen nor close it.
		if (logspooler == null)
			out = System.err;
		if (enabled && file != null && file.length() > 0 && logspooler == null) {
			try {
				// Appends to the file and flushes each line.
				out = new PrintStream(new FileOutputStream(new File(file), true), true);
				logspooler = new Spooler();
			} catch (IOException e) {
				System.err.println("Trace file " + file + " not opened: " + e);
			}
		}
	}

	/** The specification in use (kjr.trace), or null when none was given. */
	public static String getSpecification() {
		return _spec;
	}

	/** Traces by the specification from now on, as kjr.trace does from the start (null or "" traces nothing). */
	public static void setSpecification(String spec) {
		// Goes through the system property because initialize(null) reads no applet parameters.
		System.setProperty(TRACE_PROP, spec == null ? "" : spec);
		initialize(null);
	}

	private static String setting(Applet applet, String name) {
		String value = applet != null ? applet.getParameter(name) : null;
		return value != null ? value : System.getProperty(name);
	}

	/** Parses LEVELS into trace bits. */
	static int level(String names) {
		int bits = 0;
		for (String n : names.split("[+|]")) {
			n = n.trim();
			if (n.equalsIgnoreCase("All"))
				bits |= 0xFFFF;
			for (classOf c : classOf.values())
				if (c.name().equalsIgnoreCase(n))
					bits |= c.value();
			for (entryOf e : entryOf.values())
				if (e.name().equalsIgnoreCase(n))
					bits |= e.value();
		}
		// Example: "Flow" gives 0x04 | 0x700 = 0x704, all entry kinds; "Flow+Public" gives 0x104.
		// Unknown names add nothing, and a level of 0 stays 0.
		return bits != 0 && (bits & entryOf.ALL) == 0 ? bits | entryOf.ALL : bits;
	}

	/** The command that opens a URL in the default browser (kjr.browser, else xdg-open), or null. */
	public static String getDefaultBrowser() {
		String browser = System.getProperty("kjr.browser");
		// Only searched where the file separator is '/'; elsewhere null unless kjr.browser is set.
		if (browser == null && File.separatorChar == '/') {
			for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator))
				if (new File(dir, "xdg-open").canExecute())
					return new File(dir, "xdg-open").getPath();
		}
		return browser;
	}

	/** Writes trace records on its own thread, so callers don't wait on the trace file. */
	static class Spooler extends Thread {

		private final LinkedBlockingQueue<Item> items = new LinkedBlockingQueue<>();

		Spooler() {
			super("TraceSpooler");
			setDaemon(true);
			start();
			// The daemon thread alone would die at exit with records still queued; the hook writes
			// them.
			Runtime.getRuntime().addShutdownHook(new Thread(this::drain));
		}

		void additem(Item item) {
			items.add(item);
		}

		public void run() {
			try {
				while (true)
					items.take().trace();
			} catch (InterruptedException e) {
			}
		}

		/** At exit: stops the thread after its record, then writes what is left, in order. */
		void drain() {
			// take() throws on interrupt, so run ends after the record it is writing.
			interrupt();
			try {
				join();
			} catch (InterruptedException e) {
			}
			Item item;
			while ((item = items.poll()) != null)
				item.trace();
		}
	}
}

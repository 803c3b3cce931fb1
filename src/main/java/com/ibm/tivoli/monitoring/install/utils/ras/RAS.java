package com.ibm.tivoli.monitoring.install.utils.ras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Trace of the install plugin processing. Lines up to the level named by the system property
 * ITM_INSTALL_PLUGIN_TRACE_LEVEL (DEBUG_MIN when unset) go to stderr until initLogging names the
 * log dir, then to trace_install_plugin.trc there, and to stdout as well when asked. Logging mode 2
 * sends them to the same file in the dir given by setManualLogDir until mode 1 is set again.
 */
public class RAS {
    private static final String TRACE_FILE = "trace_install_plugin.trc";
    /**
     * Read once at class load. A name that is not a RASLevel constant makes valueOf throw, and the
     * class then fails to initialize.
     */
    private static final RASLevel level = RASLevel.valueOf(System.getProperty("ITM_INSTALL_PLUGIN_TRACE_LEVEL", "DEBUG_MIN"));
    private static final PrintStream console = System.out;
    private static PrintStream main = System.err, out = main;
    private static boolean stdOut, manual;

    public static void initLogging(String logDir, boolean stdOutAsWell) {
        // Mode 1 runs first, so any manual stream is closed and out points back at main before
        // main is replaced.
        changeLoggingMode(1);
        // System.err is never closed; an earlier trace file is.
        if (main != System.err) main.close();
        out = main = open(logDir);
        stdOut = stdOutAsWell;
    }

    public static void changeLoggingMode(int mode) {
        // open can return main when it fails, so out is closed only when it is a stream of its
        // own.
        if (out != main) out.close();
        out = main;
        manual = mode == 2;
    }

    public static void setManualLogDir(String dir) {
        if (manual) out = open(dir);
    }

    private static PrintStream open(String dir) {
        try {
            new File(dir).mkdirs();
            return new PrintStream(new FileOutputStream(new File(dir, TRACE_FILE), true), true);
        } catch (IOException e) {
            // If the directory cannot be made or the file cannot be opened, tracing stays on the
            // current main stream.
            return main;
        }
    }

    public static void entry(RASLevel l, Object... args) {
        log(l, "entry " + Arrays.deepToString(args), null);
    }

    public static void exit(RASLevel l) {
        log(l, "exit", null);
    }

    public static void exit(RASLevel l, Object result) {
        log(l, "exit " + (result instanceof Object[] ? Arrays.deepToString((Object[]) result) : result), null);
    }

    public static void traceText(RASLevel l, String text, Object... more) {
        log(l, more.length == 0 ? text : text + Arrays.deepToString(more), null);
    }

    public static void exception(Throwable t) {
        log(RASLevel.DEBUG_MIN, "exception", t);
    }

    public static void exception(Throwable t, String text) {
        log(RASLevel.DEBUG_MIN, "exception: " + text, t);
    }

    /** Writes one line naming the calling method, two frames up. */
    private static synchronized void log(RASLevel l, String text, Throwable t) {
        // Lower ordinals are more important. With DEBUG_MIN set, LOG_INFO and DEBUG_MIN lines are
        // written and DEBUG_MID is dropped.
        if (l.compareTo(level) > 0) return;
        // Frame 0 is log, 1 is the public RAS method and 2 is its caller, so log must only be
        // called straight from those methods.
        StackTraceElement at = new Throwable().getStackTrace()[2];
        String cls = at.getClassName();
        String line = "[" + l + "] " + cls.substring(cls.lastIndexOf('.') + 1) + "." + at.getMethodName() + ": " + text;
        for (PrintStream ps : stdOut && out != console ? new PrintStream[] {out, console} : new PrintStream[] {out}) {
            ps.println(line);
            if (t != null) t.printStackTrace(ps);
        }
    }
}

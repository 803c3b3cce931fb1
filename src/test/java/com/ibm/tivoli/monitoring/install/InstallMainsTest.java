/*
 * Zips the sample plug-in resource folder into a media layout under a temporary folder, then runs
 * PluginProcessing on it in a child JVM whose class path is wherever PluginProcessing's classes
 * were loaded from. The class-level run's output is kept in report. That output and the files left
 * under plugin_tmp in the rule's root are shared by the first three checks, while the other tests
 * make their own folders and runs. Every run asserts that the child exits 0, and fails with its
 * output otherwise.
 */
package com.ibm.tivoli.monitoring.install;

import static org.junit.Assert.*;

import com.ibm.tivoli.monitoring.install.plugin.PluginProcessing;
import com.ibm.tivoli.monitoring.install.plugin.PluginProcessingExecution;
import com.ibm.tivoli.monitoring.install.utils.FileCopyUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the install part's mains in their own JVM, as an installer does. */
public class InstallMainsTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Output of the class-level run, which each test reads without running anything again.
	 */
	static String report;

	/** Installer call at install/preconfirm on the sample plug-in folder, zipped into the media's plugins dir. */
	@BeforeClass public static void runSample() throws Exception {
		report = runSample(tmp.getRoot());
	}

	static String runSample(File dir, String... shell) throws Exception {
		// The resource has to be a folder on disk, because it is turned into a File and walked.
		File sample = new File(InstallMainsTest.class.getResource("/plugin_sample").toURI());
		File plugins = new File(dir, "target/plugin_sample/media/InstallITM/plugin/plugins");
		plugins.mkdirs();
		Path src = new File(sample, "jar").toPath();
		// Entries are named relative to the jar folder, so jar/lz/shell/check.sh becomes
		// lz/shell/check.sh, and only regular files are added. The walk's stream is closed
		// together with the zip.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(plugins, "sample_plugin.jar"))); Stream<Path> s = Files.walk(src)) {
			for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
				z.putNextEntry(new ZipEntry(src.relativize(f).toString()));
				Files.copy(f, z);
			}
		}
		// The override puts the run's working files under dir, which is where the tests read
		// plugin_tmp/logs and plugin_tmp/plugins. The child runs in dir, so the relative
		// target/plugin_sample paths resolve there.
		return run(dir, shell, "-DPLUGIN_TMP_OVERRIDE_DIR=" + dir, PluginProcessing.class.getName(), new File(sample, "params.properties").getPath());
	}

	static String run(File dir, String... args) throws Exception {
		return run(dir, new String[0], args);
	}

	/** Runs java with args, started through the shell command line given, if any. */
	static String run(File dir, String[] shell, String... args) throws Exception {
		// The shell words come before java. With sh -c '... exec "$@"' sh, the last "sh" becomes
		// $0 and the java command line becomes "$@", so exec runs java under the limit the shell
		// set.
		List<String> cmd = new ArrayList<>(List.of(shell));
		cmd.addAll(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				new File(PluginProcessing.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot hold up the child; stderr is
		// merged into the same stream.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@Test public void pluginProcessingReportsSucceededCallpointsInCdfOrder() {
		int ui = report.indexOf("KUI_BASE_NAME"), lz = report.indexOf("KLZ_AGENT_NAME");
		// Both names have to appear, and KUI's has to come before KLZ's.
		assertTrue(report, ui > 0 && lz > ui);
		assertTrue(report, report.contains("KUI_UPGRADE_FROM 06230000") && report.contains("KLZ_ARCH li6263") && report.contains("KLZ_FRESH"));
		assertFalse("a callpoint exiting 100 failed", report.contains("KUX_FAILED"));
	}

	@Test public void pluginProcessingTracesBadCdfsAndSkipsThem() throws Exception {
		String trace = Files.readString(tmp.getRoot().toPath().resolve("plugin_tmp/logs/trace_install_plugin.trc"));
		assertTrue(trace, trace.contains("xx_comp-xx_agent.cdf. CDF parse problem - not a valid properties file"));
		assertTrue(trace, trace.contains("ab_comp-ab_agent.cdf. \"component.product_code=null\" is invalid"));
	}

	@Test public void pluginScriptsAreNotWorldWritable() throws Exception {
		// The POSIX permission query is used here, which holds only on a file system that reports
		// POSIX permissions.
		Set<PosixFilePermission> p = Files.getPosixFilePermissions(tmp.getRoot().toPath().resolve("plugin_tmp/plugins/lz/shell/check.sh"));
		assertTrue(p.toString(), p.contains(PosixFilePermission.OTHERS_EXECUTE) && !p.contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test public void pluginProcessingSkipsACorruptJar() throws Exception {
		File dir = tmp.newFolder(), plugins = new File(dir, "target/plugin_sample/media/InstallITM/plugin/plugins");
		plugins.mkdirs();
		// A jar that is not a zip has to leave the run exiting 0, with the lz callpoint still
		// reported.
		Files.writeString(new File(plugins, "a_broken_plugin.jar").toPath(), "not a zip");
		assertTrue(runSample(dir).contains("KLZ_FRESH"));
	}

	/** A plug-in file that can't be written whole (a file size limit stands in for a full disk) stops the run before its callpoints. */
	@Test public void pluginProcessingStopsWhenAPluginFileCannotBeWritten() throws Exception {
		File dir = tmp.newFolder();
		// 4 << 20 is 4 MiB of zeros, far over the file size limit set for the child below.
		writeJar(new File(dir, "target/plugin_sample/media/InstallITM/plugin/plugins/big_plugin.jar"), "lz/java/big.jar", new byte[4 << 20]);
		String out = runSample(dir, "sh", "-c", "ulimit -f 1024 && exec \"$@\"", "sh");
		// The run still has to exit 0 for runSample to return; the error text has to appear and
		// the lz callpoint must not run.
		assertTrue(out, out.contains("File too large") && !out.contains("KLZ_FRESH"));
	}

	/** A Java callpoint whose class no jar holds is traced as that class not found. */
	@Test public void javaCallpointWithAMissingClassTracesItByName() throws Exception {
		File dir = tmp.newFolder();
		// The two jars hold only an empty a.txt, so no callpoint class can come from them.
		writeJar(new File(dir, "target/plugin_sample/itm/classes/jlog.jar"), "a.txt", new byte[0]);
		writeJar(new File(dir, "target/plugin_sample/itm/classes/install_common.jar"), "a.txt", new byte[0]);
		// The lz sample CDF is turned into a Java callpoint for ab: every "lz" becomes "ab", the
		// type becomes java and the script becomes the class sample.Missing.
		writeJar(new File(dir, "target/plugin_sample/media/InstallITM/plugin/plugins/java_plugin.jar"), "ab/ab_comp-ab_java.cdf",
				Files.readString(new File(InstallMainsTest.class.getResource("/plugin_sample/jar/lz/lz_comp-lz_agent.cdf").toURI()).toPath())
						.replace("lz", "ab").replace("type=shell", "type=java").replace("check.sh", "sample.Missing").getBytes());
		runSample(dir);
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			// Path.endsWith compares whole name elements, so this matches a trace file directly
			// inside a folder named ab; get() throws if none was written.
			String trace = Files.readString(s.filter(f -> f.endsWith("ab/trace_install_plugin.trc")).findFirst().get());
			assertTrue(trace, trace.contains("ClassNotFoundException: sample.Missing"));
		}
	}

	static void writeJar(File jar, String entry, byte[] data) throws Exception {
		jar.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(jar))) {
			z.putNextEntry(new ZipEntry(entry));
			z.write(data);
		}
	}

	@Test public void executionMainPrintsTheEnvironment() throws Exception {
		// The child inherits this JVM's environment, so its PATH should match this process's PATH.
		assertTrue(run(tmp.getRoot(), PluginProcessingExecution.class.getName()).contains("name: PATH - value: " + System.getenv("PATH")));
	}

	@Test public void fileCopyMainMovesItsSourceDir() throws Exception {
		// The backslashes are literal characters on a POSIX file system, so these names resolve as
		// single entries inside dir, which is the child's working folder.
		File dir = tmp.newFolder(), src = new File(dir, "C:\\trash\\test_copy\\src");
		new File(src, "sub").mkdirs();
		Files.writeString(new File(src, "sub/a.txt").toPath(), "a");
		run(dir, FileCopyUtil.class.getName());
		assertFalse(src.exists());
		assertEquals("a", Files.readString(new File(dir, "C:\\trash\\test_copy\\dest/sub/a.txt").toPath()));
	}
}

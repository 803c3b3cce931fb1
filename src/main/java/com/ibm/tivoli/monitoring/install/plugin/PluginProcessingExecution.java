/*
 * Runs one install plugin "callpoint" for a component and records its outcome on the Callpoint
 * object. executeCallpoint first stores the DynamicVariables in a static field that every later
 * helper reads. It then makes a scratch directory and writes the component's properties to a dated
 * parameter file. Finally it dispatches on the executable type. Java callpoints are loaded from
 * the component's jars and called in-process, with stdout captured. Binary, shell and batch
 * callpoints run as external commands that get the parameter file as their argument, with the
 * parent environment plus the component properties. Their stdout and stderr go to dated files in
 * the session directory.
 */
package com.ibm.tivoli.monitoring.install.plugin;

import com.ibm.tivoli.monitoring.install.utils.CLIExecutor;
import com.ibm.tivoli.monitoring.install.utils.DateUtil;
import com.ibm.tivoli.monitoring.install.utils.FileOperations;
import com.ibm.tivoli.monitoring.install.utils.GeneralUtil;
import com.ibm.tivoli.monitoring.install.utils.JarClassLoader;
import com.ibm.tivoli.monitoring.install.utils.JavaStdoutCapture;
import com.ibm.tivoli.monitoring.install.utils.process.ProcessExecutionResult;
import com.ibm.tivoli.monitoring.install.utils.process.ProcessRunner;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class PluginProcessingExecution {
	/**
	 * Set on each executeCallpoint call and read by the helpers for session, home and callpoint
	 * paths, so the helpers depend on executeCallpoint having run first.
	 */
	private static DynamicVariables dynVars = null;
	
	/**
	 * Cached Class for java.util.Properties, filled lazily through class$ the first time a Java
	 * callpoint's run method is looked up.
	 */
	static Class class$java$util$Properties;

	/**
	 * Entry point for one callpoint. Order matters here: the scratch dir must be set on the CDF
	 * before constructPassedData, which copies it into INST_COMP_ENV_INFO_SCRATCH_DIR. The
	 * parameter file path must also be stored on the Callpoint before dispatch, because
	 * executeCallpoint2 reads it back as the command argument.
	 */
	protected static void  executeCallpoint(CDF cdf, Callpoint cp, DynamicVariables dynamicVariables) {
		Object[] parms = {cdf, cp, dynamicVariables};
		RAS.entry(RASLevel.DEBUG_MID, parms);
		dynVars = dynamicVariables;
		RAS.traceText(RASLevel.DEBUG_MAX, "CP we are about to execute:");
		cdf.print(false);
		cp.print();
		
		// Builds <KEY_DATE_DIR>/<CALLPOINT_TYPE>/scratch, so each callpoint type gets its own
		// scratch area under the dated key directory.
		String scratchDir = dynVars.getKEY_DATE_DIR()+File.separatorChar+dynVars.getCALLPOINT_TYPE()+File.separatorChar+"scratch";
		RAS.traceText(RASLevel.DEBUG_MAX, "scratch dir we will create: "+scratchDir);
		FileOperations.mkDir(scratchDir);
		cdf.setScratchDir(scratchDir);	
		
		RAS.traceText(RASLevel.DEBUG_MAX, "Construct passed data");
		String paramFilePath = constructPassedData(cdf, cp);
		RAS.traceText(RASLevel.DEBUG_MAX, "paramFilePath: "+paramFilePath);
		cp.setConstructedPassedDataFile(paramFilePath);
		
		
		String type = cp.getExecutableType();
		RAS.traceText(RASLevel.DEBUG_MAX, "callpoint execution type: "+type );
		
		// Type names are matched exactly and case-sensitively. For an unrecognized type nothing is
		// run, and the Callpoint's attempted, successful and return-code fields are left
		// untouched.
		if (type.equals("binary")) {
			executeCallpointBinary(cdf, cp);
		} else if (type.equals("java")) {
			executeCallpointJava(cdf, cp);
		} else if (type.equals("shell")) {
			executeCallpointShell(cdf, cp);
		} else  if (type.equals("batch")) {
			executeCallpointBatch(cdf, cp);
		} else {
			RAS.traceText(RASLevel.DEBUG_MAX, "The execution type is nothing we recognize - skipping: "+type);
		}
		
		RAS.exit(RASLevel.DEBUG_MID);
	}
	
	
	
	/**
	 * Loads the callpoint class from every file under the component's java directory, plus
	 * jlog.jar and install_common.jar from the install home. The class needs a public no-argument
	 * constructor, a public run(Properties) method and a public no-argument getReturnStrings()
	 * that returns String[]. Any failure along the way is only logged, so the Callpoint may be
	 * left not attempted.
	 */
	private static void executeCallpointJava(CDF cdf, Callpoint cp) {
		RAS.entry(RASLevel.DEBUG_MID, cdf, cp);

		//first retrieve JAR file list 
		String javaLocation = cdf.getBaseCDFDir()+File.separatorChar+"java";
		Vector excludeAny = new Vector();
		excludeAny.add("e:.jar");
		Vector JARFileNameList = FileOperations.getRecurseiveFileList(javaLocation, excludeAny, false);
		RAS.traceText(RASLevel.DEBUG_MAX, "JARFileNameList: "+JARFileNameList.toString());
		

		//Make a clone of that list - use it as the exact set we pass to the classpath
		Vector JARFileNameList2 = new Vector();
		// The copy keeps the scanned list apart from the two shared jars appended below; only the
		// copy becomes the classpath.
		JARFileNameList2.addAll(JARFileNameList);
		
		//Add in the jlog jar file and the install_common jar file to this list
		String jlogJar = "";
		String installCommonJar = "";
		// The shared jars sit under InstallITM/plugin on Windows and under classes elsewhere, both
		// relative to CANDLEHOME.
		if (GeneralUtil.isWindows()) {
			jlogJar = dynVars.getCANDLEHOME()+File.separatorChar+"InstallITM"+File.separatorChar+"plugin"+File.separatorChar+"jlog.jar";
			installCommonJar = dynVars.getCANDLEHOME()+File.separatorChar+"InstallITM"+File.separatorChar+"plugin"+File.separatorChar+"install_common.jar";
		} else {
			jlogJar = dynVars.getCANDLEHOME()+File.separatorChar+"classes"+File.separatorChar+"jlog.jar";
			installCommonJar = dynVars.getCANDLEHOME()+File.separatorChar+"classes"+File.separatorChar+"install_common.jar";
		}
		RAS.traceText(RASLevel.DEBUG_MAX, "jLogJar: "+jlogJar);
		RAS.traceText(RASLevel.DEBUG_MAX, "installJar: "+installCommonJar);
		JARFileNameList2.add(jlogJar);	
		JARFileNameList2.add(installCommonJar);	
		
		RAS.traceText(RASLevel.DEBUG_MAX, "JARFileNameList3: "+JARFileNameList2.toString());
		
		String[] classpathList = new String[JARFileNameList2.size()];
        RAS.traceText(RASLevel.DEBUG_MAX, "classpathList: ",classpathList);
		for (int i = 0; i < JARFileNameList2.size(); i++) {
			String element = (String)JARFileNameList2.elementAt(i);
			RAS.traceText(RASLevel.DEBUG_MAX, "Jar file adding to the classpath: "+element);
			classpathList[i] = element;
		}
		
		String className = cp.getExecutableName();
		RAS.traceText(RASLevel.DEBUG_MAX, "class to load: "+className);
		
		Object classObject = null;
		try {
			// The class loader is built from the combined array: the component jars first, then
			// jlog.jar and install_common.jar last.
			JarClassLoader cl = new JarClassLoader(classpathList);
			RAS.traceText(RASLevel.DEBUG_MAX, "Got new JarClassLoader: "+cl.toString());
			
			Class cls = cl.loadClass(className);
			RAS.traceText(RASLevel.DEBUG_MAX, "Class actually retrieved: "+cls.toString());
			
			classObject = cls.newInstance();
			RAS.traceText(RASLevel.DEBUG_MAX, "New instance object of that class: "+classObject.toString());
			
			//run() method takes a Properties object as input
			Properties inProps = cdf.getEnvProps();
			
			Method method = cls.getMethod("run", new Class[] { class$java$util$Properties == null ? (class$java$util$Properties = class$("java.util.Properties")) : class$java$util$Properties });
			RAS.traceText(RASLevel.DEBUG_MAX, "Run method: "+method.toString());
			
			//redirect stdout
			PrintStream oldStdout = System.out;
			// The capture object wraps the current stream and is installed as System.out just
			// before the call, so the plugin's prints can be collected afterwards through
			// getSavedOutput.
			JavaStdoutCapture stdout = new JavaStdoutCapture(System.out);
					
			
			RAS.traceText(RASLevel.DEBUG_MAX, "Invoking Java class");
			System.setOut(stdout);
			
			try {
				//parameters = properties object 
				//an Integer return value is taken as the return code
				Object rcObject = method.invoke(classObject, new Object[] { inProps});
				if (rcObject instanceof Integer) {
					cp.setReturnCode(((Integer)rcObject).intValue());
				} else {
					cp.setReturnCode(0);
				}
				RAS.traceText(RASLevel.DEBUG_MAX, "Done invoking Java class - no exceptions");
				// Success is marked only when invoke returns normally. A thrown exception leaves
				// the successful flag as it was but still marks the callpoint as attempted.
				cp.setExecutionSuccessful(true); 
				RAS.traceText(RASLevel.DEBUG_MAX, "Setting execution successfully");
			} catch (Exception tcv) {
				RAS.exception(tcv);
			} catch (Throwable iae) {
				RAS.exception(iae);
			} finally {
				RAS.traceText(RASLevel.DEBUG_MAX, "Setting execution attempted to true");
				cp.setExecutionAttempted(true); 
			}
			// Because the inner try catches every Throwable, this restore is reached whatever the
			// plugin throws. An exception in the class lookup before the swap skips both setOut
			// calls.
			System.setOut(oldStdout);
			RAS.traceText(RASLevel.DEBUG_MAX, "Done invoking Java class");
			
			//get the return strings
			StringBuffer returnBuff = new StringBuffer();
			Class[] returnCls = null;
			// A null Class array selects the no-argument overload, and passing the same null as
			// the invoke arguments supplies no parameters.
			Method getReturnStringsMethod = cls.getMethod("getReturnStrings", returnCls);
			String[] returnStrings = (String[])getReturnStringsMethod.invoke(classObject, returnCls);
			
			// Counts the output lines for the trace only. For example, two non-null return strings
			// plus three captured stdout lines give 2 + 1 header + 3 = 6. Null entries in the
			// returned array are skipped.
			int i = 0;
			for (int x = 0; x < returnStrings.length; x++) {
				String returnStr = returnStrings[x];
				if (returnStr != null) {
					returnBuff.append(returnStr+"\r\n");
					i++;
				}
			}
			
			//also check the STDOUT - the plugin may have output something to be returned back
			Vector reamingStdout = stdout.getSavedOutput();
			if (reamingStdout != null && reamingStdout.size() > 0) {
				returnBuff.append("\r\n"+"Plugin stdout dump: "+"\r\n");
				i++;
				for (Iterator itx = reamingStdout.iterator(); itx.hasNext(); ) {
					String aLine = (String)itx.next();
					returnBuff.append(aLine+"\r\n");
					i++;
				}
			}
			RAS.traceText(RASLevel.DEBUG_MAX, "Got back ["+i+"] lines of STDOUT");
			
			String results = returnBuff.toString();
			RAS.traceText(RASLevel.DEBUG_MAX, "Setting stdout to Callpoint");
			// The Callpoint gets the combined text of return strings and stdout, the same text
			// saved to the session file below.
			cp.setAndProcessResults(results);
			
			
			String finalSessionDir = dynVars.getSESSION_DIR()+File.separatorChar+cdf.getCompProdCode();
			RAS.traceText(RASLevel.DEBUG_MAX, "finalSessionDir: "+finalSessionDir);
			
			// The current time is divided by 1000 to give the seconds value the date converter
			// takes. The resulting string names the file, so two runs for the same product in the
			// same date unit share a file name.
			String nowStr = DateUtil.convertSecondsToDate(DateUtil.getCurrentTime()/1000L, true, 1);
			RAS.traceText(RASLevel.DEBUG_MAX, "dateString: "+nowStr);
			String stdoutFileName = "inst_comp_plugin_return_"+cdf.getCompProdCode()+"_"+nowStr+".stdout";
			RAS.traceText(RASLevel.DEBUG_MAX, "stdOutFile: "+stdoutFileName);
			String stdoutPath = finalSessionDir+File.separatorChar+stdoutFileName;
			RAS.traceText(RASLevel.DEBUG_MAX, "Saving stdout to file: "+stdoutPath);
			// The final false is passed to writeLineToFile along with the whole result text, which
			// goes to SESSION_DIR/<product code>/inst_comp_plugin_return_<product
			// code>_<date>.stdout.
			FileOperations.writeLineToFile(results, stdoutPath, false);
			RAS.traceText(RASLevel.DEBUG_MAX, "Done writing line to save file");
			
			
		} catch (Exception exp) {
			RAS.exception(exp);
		} catch (Throwable o) {
			RAS.exception(o);
		}
		
		RAS.exit(RASLevel.DEBUG_MID);
		return;
	}

	
	/**
	 * Shell scripts live in the component's shell directory. Every file there is given mode 755 (a
	 * no-op on Windows) before the script runs through executeCallpoint2.
	 */
	private static void executeCallpointShell(CDF cdf, Callpoint cp) {
		RAS.entry(RASLevel.DEBUG_MID, cdf, cp);

		//construct path to shell scripts
		String tempExecPath = cdf.getBaseCDFDir()+File.separatorChar+"shell";
		RAS.traceText(RASLevel.DEBUG_MAX, "tempExecPath: "+tempExecPath);
		
		//get the shell script name
		String execName = cp.getExecutableName();
		RAS.traceText(RASLevel.DEBUG_MAX, "execName: "+execName);

		RAS.traceText(RASLevel.DEBUG_MAX, "calling chModEntireDirContents");
		chModEntireDirContents(tempExecPath, 755);
		RAS.traceText(RASLevel.DEBUG_MAX, "done calling chModEntireDirContents");
		
		executeCallpoint2(cdf, cp, tempExecPath, execName); //updates the cp object
		
		
		RAS.exit(RASLevel.DEBUG_MID);
		return;
	}
	
	/**
	 * Batch callpoints run from the component's batch directory with no permission change,
	 * otherwise the same way as shell scripts.
	 */
	private static void executeCallpointBatch(CDF cdf, Callpoint cp) {
		RAS.entry(RASLevel.DEBUG_MID, cdf, cp);

		//construct path to batch scripts
		String tempExecPath = cdf.getBaseCDFDir()+File.separatorChar+"batch";
		RAS.traceText(RASLevel.DEBUG_MAX, "tempExecPath: "+tempExecPath);
		
		//get the batch script name
		String execName = cp.getExecutableName();
		RAS.traceText(RASLevel.DEBUG_MAX, "execName: "+execName);

		executeCallpoint2(cdf, cp, tempExecPath, execName); //updates the cp object
		
		
		RAS.exit(RASLevel.DEBUG_MID);
		return;
	}

	
	/**
	 * Binaries are found under <base CDF dir>/<bin arch>/bin, so the CDF's binary architecture
	 * picks which build runs.
	 */
	private static void executeCallpointBinary(CDF cdf, Callpoint cp) {
		RAS.entry(RASLevel.DEBUG_MID, cdf, cp);

		//construct path to binary executable
		String tempExecPath = cdf.getBaseCDFDir()+File.separatorChar+cdf.getBinArch()+File.separatorChar+"bin";
		RAS.traceText(RASLevel.DEBUG_MAX, "tempExecPath: "+tempExecPath);
		
		//get the executable name
		String execName = cp.getExecutableName();
		RAS.traceText(RASLevel.DEBUG_MAX, "execName: "+execName);
		
		// chModEntireDirContents already returns early on Windows, so this check only skips the
		// extra tracing.
		if (! GeneralUtil.isWindows()) {
			RAS.traceText(RASLevel.DEBUG_MAX, "calling chModEntireDirContents");
			chModEntireDirContents(tempExecPath, 755);
			RAS.traceText(RASLevel.DEBUG_MAX, "done calling chModEntireDirContents");
		}
		
		
		RAS.traceText(RASLevel.DEBUG_MAX, "executing program");
		int rc = executeCallpoint2(cdf, cp, tempExecPath, execName); //updates the cp object
		RAS.traceText(RASLevel.DEBUG_MAX, "done executing program");
		
		RAS.traceText(RASLevel.DEBUG_MAX, "return value from call: "+rc);
		
		//at this point the cp will be marked under execution 
		RAS.exit(RASLevel.DEBUG_MID);
		return;
	}
	
	
	
	
	/**
	 * Runs <execPath>/<fullExecName> with the parameter file path as its only argument and
	 * execPath as its working directory. The process output goes to dated .stdout and .stderr
	 * files in the session directory. Returns the process return code, or -1 if starting or
	 * running the command threw.
	 */
	private static int executeCallpoint2(CDF cdf, Callpoint cp, String execPath, String fullExecName) {
		RAS.entry(RASLevel.DEBUG_MID, cdf, cp);

		RAS.traceText(RASLevel.DEBUG_MAX, "execPath: "+execPath);
		RAS.traceText(RASLevel.DEBUG_MAX, "fullExecName: "+fullExecName);


		
		// The environment is the parent process's variables first, then the CDF properties as
		// name=value strings, so the INST_COMP_ values set in constructPassedData reach the child.
		String[] fullEnvList = addInSystemEnvs(cdf.envPropsToArray());
		String passedDataFileName = cp.getConstructedPassedDataFile();
		
		//setup/run cli program
		CLIExecutor ce = new CLIExecutor();
		
		String full = execPath+File.separatorChar+fullExecName;
		
		String[] cmd = { full, passedDataFileName };
		RAS.traceText(RASLevel.DEBUG_MAX, "fullExecName exists: "+new File(full).exists());
		int rc = -1;

		try {
			RAS.traceText(RASLevel.DEBUG_MAX, "Running command");
			for (int i = 0; i < cmd.length; i++) {
				RAS.traceText(RASLevel.DEBUG_MAX, "\tcmd["+i+"]: "+cmd[i]);
			}
			
			String finalSessionDir = dynVars.getSESSION_DIR()+File.separatorChar+cdf.getCompProdCode();
			RAS.traceText(RASLevel.DEBUG_MAX, "finalSessionDir: "+finalSessionDir);
			
			String dateString = DateUtil.convertSecondsToDate(DateUtil.getCurrentTime()/1000L, true, 1);
			RAS.traceText(RASLevel.DEBUG_MAX, "dateString: "+dateString);
			String stdoutFileName = "inst_comp_plugin_return_"+cdf.getCompProdCode()+"_"+dateString+".stdout";
			String stderrFileName = "inst_comp_plugin_return_"+cdf.getCompProdCode()+"_"+dateString+".stderr";
			RAS.traceText(RASLevel.DEBUG_MAX, "stdOutFile: "+stdoutFileName);
			RAS.traceText(RASLevel.DEBUG_MAX, "stdErrFile: "+stderrFileName);
			String stdoutPath = finalSessionDir+File.separatorChar+stdoutFileName;
			String stderrPath = finalSessionDir+File.separatorChar+stderrFileName;
			
			// The stdout and stderr files share the product code and date string, differing only
			// in extension, so one run's pair can be matched up.
			rc = ce.runCLI(cmd, fullEnvList, new File(execPath), stdoutPath, stderrPath,true);
			RAS.traceText(RASLevel.DEBUG_MAX, "Done running command");
			// Attempted is set only when runCLI returns. If it throws, attempted stays unchanged
			// while successful is still set to false below.
			cp.setExecutionAttempted(true); 
			RAS.traceText(RASLevel.DEBUG_MAX, "command return value: "+rc);
		
		} catch (Exception exp) {
			RAS.exception(exp);
		} catch (Throwable o) {
			RAS.exception(o);
		}
		
		// Only return code 0 counts as success. The code itself is stored in both cases, so a
		// failed start shows up as -1.
		if (rc == 0) {
			cp.setExecutionSuccessful(true); 
			cp.setReturnCode(rc);
		} else {
			cp.setExecutionSuccessful(false); 
			cp.setReturnCode(rc);
		}

		

		// Results are read from the executor even after an exception, so they reflect whatever
		// runCLI gathered before failing.
		cp.setExecutionResults(ce.getExecutionResults());
		RAS.exit(RASLevel.DEBUG_MID, rc);
		return rc;
	}
	

	
	/**
	 * Builds a name=value array sized to hold every entry of the current process environment plus
	 * every passed entry. For example, 40 system variables and 15 CDF properties give 55 slots,
	 * with system values first. A name present in both lists appears twice.
	 */
	private static String[] addInSystemEnvs(String[] propEnvs) {
		RAS.entry(RASLevel.DEBUG_MID, propEnvs);		
		String[] envList = null;
		Hashtable systemEnv = null;
		int existingEnvSize = 0;
		try {
			RAS.traceText(RASLevel.DEBUG_MAX, "Getting all existing env values");
			systemEnv = getEntireEnv();
            RAS.traceText(RASLevel.DEBUG_MAX, "RETURNED ENV VALUES:");
            
            //Get all the names
	        Enumeration names = systemEnv.keys();
	        //Get all the values
	        Enumeration values = systemEnv.elements();
	        
	        // The size is taken here so the array below can be allocated in one step; the loop
	        // after it only traces the values.
	        existingEnvSize = systemEnv.size();
	         RAS.traceText(RASLevel.DEBUG_MAX, "Hash size: "+existingEnvSize);
	        
	        while(names.hasMoreElements()) {
	            String name = (String) names.nextElement();
	            String value = (String) values.nextElement();
	             RAS.traceText(RASLevel.DEBUG_MAX, "\texisting env: "+name+"="+value);
        	}
			
		} catch (Exception exp) {
			RAS.exception(exp);
		}
		
		
		int propEnvsSize = propEnvs.length;
		RAS.traceText(RASLevel.DEBUG_MAX, "propEnvsSize: "+propEnvsSize);
		
		int totalNewEnvSize = existingEnvSize+propEnvsSize;
		
		RAS.traceText(RASLevel.DEBUG_MAX, "totalNewEnvSize: "+totalNewEnvSize);
		
		envList = new String[totalNewEnvSize];
		
		int i = 0;
		RAS.traceText(RASLevel.DEBUG_MAX, "Now add the existing values");
        // Fresh enumerations are needed because the tracing loop above used up the first pair.
        // Each key is paired with the value at the same position in elements().
        Enumeration names = systemEnv.keys();
        Enumeration values = systemEnv.elements();
        
        while(names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = (String) values.nextElement();
			envList[i] = name+"="+value;
			
			RAS.traceText(RASLevel.DEBUG_MAX, "Added value["+i+"]:"+name+"="+value);
			
			i++;
    	}
        RAS.traceText(RASLevel.DEBUG_MAX, "Loop after first part: "+i);
		
		RAS.traceText(RASLevel.DEBUG_MAX, "Now add our values");
		// The CDF entries are copied as given, after the system entries, continuing from the index
		// the first loop left.
		for (int x = 0; x < propEnvsSize; x++) {
			envList[i] = propEnvs[x];
			RAS.traceText(RASLevel.DEBUG_MAX, "Added value["+i+"]:"+propEnvs[x]);
			i++;
		}
		RAS.traceText(RASLevel.DEBUG_MAX, "Loop after second part: "+i);
		
		RAS.traceText(RASLevel.DEBUG_MAX, "All done loading up the final env from the existing and new envs - new size: "+envList.length);
		
		RAS.exit(RASLevel.DEBUG_MID, envList);
		return envList;
	}

	
	
	/**
	 * Copies install context from DynamicVariables and the CDF into the CDF's properties under
	 * INST_COMP_ names. It then writes all properties to SESSION_DIR/<product
	 * code>/inst_comp_plugin_params_<product code>_<date>.in and returns that path. The same
	 * properties later feed the child environment and the Java run method.
	 */
	private static String constructPassedData(CDF cdf, Callpoint cp) {
		RAS.entry(RASLevel.DEBUG_MID, cdf, cp);
		
		//write to the final out location 
		String finalSessionDir = dynVars.getSESSION_DIR()+File.separatorChar+cdf.getCompProdCode();
		// The session subdirectory is created here. The later .stdout and .stderr files reuse it,
		// so this step has to come before any callpoint runs.
		FileOperations.mkDir(finalSessionDir);
	
		
		//get date and time
		String dateString = "";
		dateString = DateUtil.convertSecondsToDate(DateUtil.getCurrentTime()/1000L, true, 1);
		String passedCompDataFileName = "inst_comp_plugin_params_"+cdf.getCompProdCode()+"_"+dateString+".in";
		RAS.traceText(RASLevel.DEBUG_MAX, "passedCompDataFileName: "+passedCompDataFileName);
		String passedCompDataFilePath = finalSessionDir+File.separatorChar+passedCompDataFileName;
		RAS.traceText(RASLevel.DEBUG_MAX, "passedCompDataFilePath: "+passedCompDataFilePath);		
		
		//add in more properties to map in the CDF representation of the component
		//e.g. ITMHOME must be mapped to INST_COMP_CALLPOINT_ITMHOME
		
		cdf.setEnvProperty("INST_COMP_BASE_INFO_AGENTHOME", (dynVars.getAGENTDIR()));
		cdf.setEnvProperty("INST_COMP_BASE_INFO_WIN_REGKEY", (dynVars.getWIN_REG_KEY()));
		
		cdf.setEnvProperty("INST_COMP_CALLPOINT_LOCATION", (dynVars.getCALLPOINT_LOCATION()));
		cdf.setEnvProperty("INST_COMP_BASE_INFO_INSTALL_TYPE", (dynVars.getCALLPOINT_TYPE()));
		cdf.setEnvProperty("INST_COMP_BASE_INFO_INSTALL_OPERATION", (cdf.getInstallOperation()));
		cdf.setEnvProperty("INST_COMP_CALLPOINT_CDF", (cdf.getFileName()));
		
		cdf.setEnvProperty("INST_COMP_COMPONENT_INFO_PRODUCT_CODE", (cdf.getCompProdCode()));
		cdf.setEnvProperty("INST_COMP_COMPONENT_INFO_VRMF", (cdf.getCompVRMF()));
		cdf.setEnvProperty("INST_COMP_COMPONENT_INFO_EXISTING_VRMF", cdf.getVrmfExisting());
		cdf.setEnvProperty("INST_COMP_COMPONENT_INFO_COMP_ARCH", (dynVars.getCOMP_ARCH()));
		cdf.setEnvProperty("INST_COMP_COMPONENT_INFO_BIN_ARCH", (cdf.getBinArch()));
		
		// This reads the scratch dir that executeCallpoint set just before calling here.
		cdf.setEnvProperty("INST_COMP_ENV_INFO_SCRATCH_DIR", (cdf.getScratchDir()));
		
		
		// IN_PASS_FILE names the file being written below, so the file holds its own path as one
		// of its properties.
		cdf.setEnvProperty("IN_PASS_FILE", (passedCompDataFilePath));
		
		cdf.setEnvProperty("INST_COMP_CALLPOINT_ITMHOME", (dynVars.getCANDLEHOME()));
		cdf.setEnvProperty("INST_COMP_CALLPOINT_SILENT", (dynVars.getSILENT()));
		cdf.setEnvProperty("INST_COMP_CALLPOINT_INSTALL_MEDIA", (dynVars.getINSTALL_MEDIA_ROOT()));
		
		RAS.traceText(RASLevel.DEBUG_MAX, "cdf proeprties being sent we are writing: "+cdf.toString());
		
		//writes the entire properties object to an output file
		cdf.outputPropertiesFile(passedCompDataFilePath);
		
		RAS.exit(RASLevel.DEBUG_MID, passedCompDataFilePath);
		return passedCompDataFilePath;
	}
	
	 /**
	  * Runs chmod as a single command string. The int is appended as decimal text, so 755 becomes
	  * the chmod mode "755". Returns the process result, or 0 if running the command threw.
	  */
	 public static int chMod(String fileName, int permissions) {
		 	int rc = 0;

		 	RAS.entry(RASLevel.DEBUG_MID, fileName, new Integer(permissions));
		 
	        // If chmod is not found, the command starts with the Cmd_not_found__ marker from
	        // whereIsCmd instead of a real path.
	        String cmd = whereIsCmd("chmod")+" "+permissions+" "+fileName;
	        RAS.traceText(RASLevel.DEBUG_MAX, "cmd: "+cmd);
	        
	        rc = execCmd(cmd);
	        
	        RAS.traceText(RASLevel.DEBUG_MAX, "rc: "+rc);
	        
	        RAS.exit(RASLevel.DEBUG_MID, rc);
	    	return rc;
	     }

	 
	    /**
	     * Looks for the command in /usr/bin, then /bin, then /usr/ccs/bin, returning the first
	     * path that exists. It never returns null: a miss prints a warning on stdout and returns
	     * "Cmd_not_found__" plus the name.
	     */
	    public static String whereIsCmd(String cmd) {
			RAS.entry(RASLevel.DEBUG_MID, cmd);
			 
			String foundCmd = null;
			String tmp = null;
			tmp = "/usr/bin/"+cmd;
			if ((new File(tmp)).exists()) foundCmd = tmp;
			if (foundCmd == null) {
				tmp = "/bin/"+cmd;
				if ((new File(tmp)).exists()) foundCmd = tmp;
			}
			if (foundCmd == null) {
				tmp = "/usr/ccs/bin/"+cmd;
				if ((new File(tmp)).exists()) foundCmd = tmp;
			}
			if (foundCmd == null) {
				System.out.println("...Warning: Command \""+cmd+"\" couldn't be found.");
				foundCmd = "Cmd_not_found__"+cmd;
			}
			RAS.traceText(RASLevel.DEBUG_MAX, "cmd being returned: "+foundCmd);
			
			RAS.exit(RASLevel.DEBUG_MID, foundCmd);
			return foundCmd;
	   }
	    
	 	public static int execCmd(String execStr) {
	 		RAS.entry(RASLevel.DEBUG_MID, execStr);
	        // rc stays 0 when runProcess throws, so callers cannot tell a failed launch from a
	        // zero exit.
	        int rc = 0;
	        try {
	        	rc = ProcessRunner.runProcess(execStr).getResult();
	        } 
	        catch(Exception exp) {                                   
	        	RAS.exception(exp);
	        } 
	        RAS.exit(RASLevel.DEBUG_MID, rc);
	        return rc;
	      }	    
	 	 
	   /**
	    * Applies chMod to every file found recursively under dirName, one chmod process per file.
	    * It does nothing on Windows or when the directory yields no files.
	    */
	   private static void chModEntireDirContents(String dirName, int permissions) {
		RAS.entry(RASLevel.DEBUG_MID, dirName, new Integer(permissions));
		
		
		if (GeneralUtil.isWindows()) {
			RAS.traceText(RASLevel.DEBUG_MAX, "Platform is windows - no need to chmod");
			RAS.exit(RASLevel.DEBUG_MID);
			return;
		}
		
		RAS.traceText(RASLevel.DEBUG_MAX, "Dir to recursively chmod: "+dirName);
	 	
		// A null filter is passed, so every file the listing helper finds is included, not only
		// jars.
		Vector all = FileOperations.getRecurseiveFileList(dirName, null, false);

    	if (all.size() > 0) {
    		RAS.traceText(RASLevel.DEBUG_MAX, "Size of jar list found under the plugs dir: "+all.size());
    		
    		
    		for (int i = 0; i < all.size(); i++) {
    			String jarFile = (String) all.elementAt(i);
				chMod(jarFile, permissions);
    		}
    		
    	} else {
    		RAS.traceText(RASLevel.DEBUG_MAX, "No file found at our search dir nothing to set");
    	}
   	
		RAS.exit(RASLevel.DEBUG_MID);
	    return;
	   
	   }
	   
	   /**
	    * Returns the full printed stack trace of e as a string. If printing the trace fails, it
	    * logs e and returns the fixed text "bad stack2string".
	    */
	   public static String stack2string(Throwable e) 
	   {
	        try 
	        {
	            StringWriter sw = new StringWriter();
	            PrintWriter pw = new PrintWriter(sw);
	            e.printStackTrace(pw);
	            return sw.toString();
	        } 
	        catch(Exception ex) 
	        {
	            RAS.exception(e);
	            return "bad stack2string";
	        }
	    }
	   
	   
	   /**
	    * Reads the current process environment by running "cmd /C set" on Windows or "env"
	    * elsewhere and parsing the captured stdout.
	    */
	   private static Hashtable getEntireEnv() throws IOException,
		InterruptedException
	   {
		   RAS.entry(RASLevel.DEBUG_MID);
		   Hashtable propList = new Hashtable();
		    String name = System.getProperty("os.name");
		    String cmd = null;
		 
			if (GeneralUtil.isWindows())
			    cmd = "cmd /C set";
			else
			    cmd = "env";
		    if (cmd == null)
			throw new RuntimeException(new StringBuffer().append("Operating system ").append(name).append(" not supported by this class").toString());
		ProcessExecutionResult execResult = ProcessRunner.runProcess(cmd);
		BufferedReader procReader = new BufferedReader(new StringReader(execResult.getStdout().toString()));
		String propLine = null;
		for(; (propLine = procReader.readLine()) != null;) {
		    // Splits on the first '=' only, so "A=x=y" gives name A and value "x=y". Lines with no
		    // '=' are dropped, and a repeated name keeps its last value.
		    int i = propLine.indexOf("=");
		    if(i != -1)
			propList.put(propLine.substring(0, i), propLine.substring(i + 1));
		}
		   RAS.exit(RASLevel.DEBUG_MID, propList);
		   return propList;
	   }
	   
	   /**
	    * Standalone check that prints every environment variable getEntireEnv finds, along with
	    * the count.
	    */
	   public static void main(String[] args) {
		   RAS.entry(RASLevel.DEBUG_MID, args);
		   try {
			   System.out.println("Test getting all env values");
			   Hashtable systemEnv = getEntireEnv();
	            System.out.println("RETURNED VALUES - size:"+systemEnv.size());
	            
	            //Get all the names
		        Enumeration names = systemEnv.keys();
		        //Get all the values
		        Enumeration values = systemEnv.elements();
		       
		        
		        while(names.hasMoreElements()) {
		            String name = (String) names.nextElement();
		            String value = (String) values.nextElement();
		             System.out.println("name: "+name+" - value: "+value);
	        	}
				
			} catch (Exception exp) {
				RAS.exception(exp);
			}
		   
		   RAS.exit(RASLevel.DEBUG_MID);
		   return;
	   }
	   
	   //resolves a class by name for the cached class references
	    static Class class$(String s)
	    {
	        try
	        {
	            return Class.forName(s);
	        }
	        catch(ClassNotFoundException classnotfoundexception)
	        {
	            // The checked ClassNotFoundException is wrapped in an unchecked
	            // NoClassDefFoundError, so the cached lookup in executeCallpointJava can call this
	            // inside an expression. The outer catch there still logs the error.
	            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	        }
	    }
}

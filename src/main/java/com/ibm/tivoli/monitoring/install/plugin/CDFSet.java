/*
 * Loads every CDF file found under a root directory, keeps only files whose name fits the host's
 * Windows or non-Windows platform, and returns them in a fixed category order. The constructor
 * does all the loading. It lists the files, filters each one through checkCDFPlatform, builds a
 * CDF from it and collects the results in CDFList. getCDFs then pulls six category buckets out of
 * that list with findCDFBase. A file that fails with one of the four CDF exceptions is logged and
 * skipped, and the rest of the set still loads.
 */
package com.ibm.tivoli.monitoring.install.plugin;

import com.ibm.tivoli.monitoring.install.utils.FileOperations;
import com.ibm.tivoli.monitoring.install.utils.GeneralUtil;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

public class CDFSet {
    @SuppressWarnings("unused")
	private static final String className = "CDFSet";
    private Vector CDFFileNameList = new Vector();
    /**
     * Holds CDFs that passed the platform check and loaded without a CDF exception, in the order
     * their files were listed.
     */
    private Vector CDFList = new Vector();
    private Properties cdfProps = null;
    private String desiredPCs = null;
    
	public CDFSet(String rootDir, String currentHostPlatformShort,
					Properties cdfProps, String desiredPCsKeyList, DynamicVariables dynVars) {
		Object [] args = new Object[] { rootDir, currentHostPlatformShort, cdfProps, desiredPCsKeyList, dynVars };

		RAS.entry(RASLevel.DEBUG_MID, args);
		String currentCDFFilename;
		this.cdfProps = cdfProps;
		desiredPCs = desiredPCsKeyList;
		Vector fileEndings = new Vector();
		fileEndings.add("e:.cdf");
	    
	    // Only files matching the single ending entry are listed, and each path is then checked
	    // and loaded in list order.
	    CDFFileNameList = FileOperations.getRecurseiveFileList(rootDir, fileEndings);
	    
	    CDF curCDF = null;
	    for(int i = 0; i < CDFFileNameList.size(); i++) {
		    currentCDFFilename = (String) CDFFileNameList.elementAt(i);

		    RAS.traceText(RASLevel.DEBUG_MAX, " CDFFileName: " + currentCDFFilename);
		    
		    
		    // Only the four CDF exceptions are caught, and each is just logged so one bad file
		    // does not stop the others; any other exception leaves the constructor.
		    try {
		        if (checkCDFPlatform(currentCDFFilename) == true) {
		    		RAS.traceText(RASLevel.DEBUG_MID, " Loading CDF - CDFFileName: " + currentCDFFilename);
		    		curCDF = new CDF(currentCDFFilename, currentHostPlatformShort, cdfProps, desiredPCsKeyList, dynVars);
		    		RAS.traceText(RASLevel.DEBUG_MID, " Done loading CDF - CDFFileName: " + currentCDFFilename);
		    		
		    		CDFList.add(curCDF);
		        } else {
		            RAS.traceText(RASLevel.DEBUG_MID,"Skipping CDF - not for this platform: " + currentCDFFilename);
		        }
		    }
			catch (CDFFormatException exc) {
			    RAS.traceText(RASLevel.DEBUG_MIN,"ERROR - not loading file: " + currentCDFFilename + ". " + exc.getMessage());
			} catch (CDFNotFoundException exc) {
			    RAS.traceText(RASLevel.DEBUG_MIN,"ERROR - not loading file: " + currentCDFFilename + ". " + exc.getMessage());
			} catch (CDFMissingDataException exc) {
			    RAS.traceText(RASLevel.DEBUG_MIN,"ERROR - not loading file: " + currentCDFFilename + ". " + exc.getMessage());
			} catch (CDFUnwantedFileException exc) {
			    RAS.traceText(RASLevel.DEBUG_MIN,"ERROR - not loading file: " + currentCDFFilename + ". " + exc.getMessage());
			}
	    }
		RAS.exit(RASLevel.DEBUG_MID);
    }
	
	/**
	 * Decides from the file name alone: a Windows-named file loads only on Windows, and any other
	 * file loads only on a non-Windows host.
	 */
	private boolean checkCDFPlatform(String currentCDFFilename) {
		RAS.entry(RASLevel.DEBUG_MID, currentCDFFilename);
		boolean shouldBeLoaded = true;
		
		// grab just the filename, ignore the path
		String tempStr = new File(currentCDFFilename).getName();
		
		// Windows CDFs carry "win" in the file name
		boolean thisCDFIsForWindows = false;
		boolean isWindows = GeneralUtil.isWindows();
		
		// The match must start after the first character: for "kwinx.cdf" indexOf gives 1 and the
		// file counts as Windows, while a name starting with "win" gives 0 and does not.
		if (tempStr.indexOf("win") > 0) {
			thisCDFIsForWindows = true;
		}
		
		if (thisCDFIsForWindows == true && isWindows == true) {
			// correct
		} else if (thisCDFIsForWindows == true && isWindows == false) {
			shouldBeLoaded = false;
		} else if (thisCDFIsForWindows == false && isWindows == true) {
			shouldBeLoaded = false;
		} else if (thisCDFIsForWindows == false && isWindows == false) {
			// correct
		} else {
			// error
		}
		
		RAS.exit(RASLevel.DEBUG_MID, shouldBeLoaded);
		return shouldBeLoaded;
	}
	
	// returns a sorted vector of CDFs
	public Vector getCDFs() {
		RAS.entry(RASLevel.DEBUG_MID);

		// Buckets are appended in a fixed order, install before comp before other, and base before
		// other within each; a CDF whose category pair matches none of the six literal pairs is
		// left out.
		Vector sortedList = new Vector();
		
		sortedList.addAll(findCDFBase(CDFList, "install", "base"));
		sortedList.addAll(findCDFBase(CDFList, "install", "other"));

		sortedList.addAll(findCDFBase(CDFList, "comp", "base"));
		sortedList.addAll(findCDFBase(CDFList, "comp", "other"));

		sortedList.addAll(findCDFBase(CDFList, "other", "base"));
		sortedList.addAll(findCDFBase(CDFList, "other", "other"));

		RAS.traceText(RASLevel.DEBUG_MAX, "Sorted list we will send back:");
		for (int i = 0; i < sortedList.size(); i++) {
			CDF tempCDF = (CDF) sortedList.elementAt(i);
			RAS.traceText(RASLevel.DEBUG_MAX, "CDF filename: " + tempCDF.getFileName());
		}
		
		RAS.exit(RASLevel.DEBUG_MID, sortedList);
		return sortedList;
	}
	
	/**
	 * Returns the CDFs whose getCategoryBy equals group and whose getCategoryType equals current,
	 * in input order; a null input gives an empty vector, and a null category just fails the
	 * equals test.
	 */
	private Vector findCDFBase(Vector CDFs, String group, String current) {
		Object [] args = new Object[] { CDFs, group, current };

		RAS.entry(RASLevel.DEBUG_MID, args);
		Vector unsortedCDFs = new Vector();
		CDF current_cdf;
		if (CDFs != null) {
			for (int i = 0; i < CDFs.size(); i++) {
				current_cdf = (CDF) CDFs.elementAt(i);
				if (group.equals(current_cdf.getCategoryBy())) {
					if (current.equals(current_cdf.getCategoryType())) {
						RAS.traceText(RASLevel.DEBUG_MAX, "CDF filename matches: " + current_cdf.getFileName());
						unsortedCDFs.add(current_cdf);
					}
				}
			}
		}

		RAS.exit(RASLevel.DEBUG_MID, unsortedCDFs);
		return unsortedCDFs;
	}
	
public void print() {
    RAS.entry(RASLevel.DEBUG_MID);
	// Delegates to each loaded CDF's own print, passing true.
	for (int i = 0; i < CDFList.size(); i++) {
		((CDF) CDFList.elementAt(i)).print(true);
	}
    RAS.exit(RASLevel.DEBUG_MID);
}
}

/*
 * Reads one callpoint's settings for a given type and location from a property set, then carries
 * that callpoint's execution state. The constructor looks up three keys built as
 * "callpoint.<type>.<location>" followed by ".used", ".executable.type" or ".executable.name". It
 * rejects a used callpoint whose executable type or name is missing. Callers later record whether
 * execution was attempted and whether it succeeded, the data file passed to it, and a return code.
 * They also record message keys, either copied in directly or pulled from raw output by
 * setAndProcessResults.
 */
package com.ibm.tivoli.monitoring.install.plugin;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Callpoint {
    private static final String className = "Callpoint";
    
    private String location = "";
    private String callpointType = "";
    
    private String executableType = "";
    private String executableName = "";
    
    private boolean used = false;
    private String constructedPassedDataFile = "";
    private boolean executionAttempted = false;
    private boolean executionSuccessful = false;
    private Vector executionResults = new Vector();
    
	/**
	 * Three-digit code string that stays "000" until setReturnCode maps a status to something
	 * else.
	 */
	private String returnCode = "000";
    
    public Callpoint (String location, String callpointType, Properties props) throws CDFMissingDataException {
        RAS.entry(RASLevel.DEBUG_MID,new Object[] { location, callpointType, props });
        // this.location must be set before getCallpointInfo runs, because the property keys are
        // built from the field, not from the parameter.
        this.location = location;
		this.callpointType = callpointType;
        getCallpointInfo(location, callpointType, props);
        RAS.exit(RASLevel.DEBUG_MID);
    }
    
    private void getCallpointInfo(String location, String callpointType, Properties props) throws CDFMissingDataException {
        RAS.entry(RASLevel.DEBUG_MID,new Object[] { location, callpointType, props });

        String usedString = "callpoint." + callpointType + "." + this.location + ".used";
        String execTypeString = "callpoint." + callpointType + "." + this.location + ".executable.type";
        String execNameString = "callpoint." + callpointType + "." + this.location + ".executable.name";

        RAS.traceText(RASLevel.DEBUG_MAX, "usedString: " + usedString);
        RAS.traceText(RASLevel.DEBUG_MAX, "execTypeString: " + execTypeString);
        RAS.traceText(RASLevel.DEBUG_MIN, "execNameString: " + execNameString);
        
        String usedValue = props.getProperty(usedString);

        this.executableType = props.getProperty(execTypeString);
        this.executableName = props.getProperty(execNameString);

        RAS.traceText(RASLevel.DEBUG_MAX, "usedValue: " + usedValue);
        RAS.traceText(RASLevel.DEBUG_MAX, "executableType: " + executableType);
        RAS.traceText(RASLevel.DEBUG_MAX, "executableName: " + executableName);
        
        // An empty or absent used value is only traced, and the next check treats it the same as
        // any value other than y.
        if (usedValue == null || usedValue.equals("")) {
            RAS.traceText(RASLevel.DEBUG_MIN,"\"" + usedString + "=" + usedValue + "\" is invalid");
        }
        
        // Only "y", in either case, marks the callpoint as used: "Y" sets used, while "yes" or
        // null leaves it false and skips the executable checks.
        if (usedValue == null || usedValue.toLowerCase().equals("y") == false) {
            used = false;
        } else {
            used = true;
            // A used callpoint must name both an executable type and an executable name; an empty
            // or absent value throws, and the message quotes the key and its value.
            if (executableType == null || executableType.equals("")) {
                throw new CDFMissingDataException("\"" + execTypeString + "=" + executableType +  "\" is invalid");
            } 
            
            if (executableName == null || executableName.equals("")) {
                throw new CDFMissingDataException("\"" + execNameString + "=" + executableName + "\" is invalid");
            }
        }
        RAS.exit(RASLevel.DEBUG_MID);
    }
    
    public void setExecutionResults(Vector messageKeys) {
        if (messageKeys != null) {
            // A null argument keeps the current list; otherwise the vector is cloned, so later
            // changes to the caller's vector do not reach this callpoint.
            this.executionResults = (Vector) messageKeys.clone();
        }
    }
    
    // adds the keys of lines marked with "INST_COMP_PLUGIN_KEY:" to executionResults
    public void setAndProcessResults(String executionResult) {
        RAS.entry(RASLevel.DEBUG_MID, executionResult);
        String currentToken = null;
        String firstChar = null;
        String lastChar = null;
        String tempStr = null;
        
        // Splits on CR and LF, so both line-ending styles work and empty lines produce no tokens.
        StringTokenizer st = new StringTokenizer(executionResult, "\r\n");
        while (st.hasMoreTokens()) {
            currentToken = st.nextToken();
    		firstChar = currentToken.substring(0,1);
    		lastChar = currentToken.substring(currentToken.length() - 1, currentToken.length());

    		// A line wrapped in double quotes is unwrapped first, so quoted output lines match the
    		// same way as bare ones.
    		if (firstChar.equals("\"") && lastChar.equals("\"")) {
    			currentToken = currentToken.substring(1,currentToken.length() - 1);
    		}

    		// Keys are appended, so earlier results stay and duplicates are kept; for example, the
    		// quoted line "INST_COMP_PLUGIN_KEY: KEY1 " is unwrapped, cut after the prefix to "
    		// KEY1 " and trimmed to "KEY1".
    		if (currentToken.startsWith("INST_COMP") 
    		        && currentToken.startsWith("INST_COMP_PLUGIN_KEY:")) {
    		    tempStr = currentToken.substring("INST_COMP_PLUGIN_KEY:".length(),currentToken.length());
    		    tempStr = tempStr.trim();
    		    this.executionResults.add(tempStr);
    		}
        }
        
        for (int i = 0; i < this.executionResults.size(); i++) {
            currentToken = (String) this.executionResults.elementAt(i);
            RAS.traceText(RASLevel.DEBUG_MAX, "keys found: " + currentToken);
        }
        RAS.exit(RASLevel.DEBUG_MID);
    }
    
    public void print() {
            RAS.traceText(RASLevel.DEBUG_MAX,
            "location: " + this.location + 
            " - callpointType: " + callpointType +
            " - used: " + used + 
            " - execType: " + executableType +
            " - execName: " + executableName +
            " - execed: " + executionAttempted +
            " - execStat: " + executionSuccessful +
            " - constructedPassedDataFile: " + constructedPassedDataFile +
            " - messageKeys: " + executionResults);
    }
    
    public boolean isExecutionAttempted() {
        return(executionAttempted);
    }
    
    public void setExecutionAttempted(boolean datExecutionAttempted) {
        this.executionAttempted = datExecutionAttempted;
    }
    
    public boolean isExecutionSuccessful() {
    	return(executionSuccessful);
    }
    
    public void setExecutionSuccessful(boolean executionSuccessful) {
        this.executionSuccessful = executionSuccessful;
    }
    
    public String getExecutableName() {
        return(executableName);
    }
    
    public String getExecutableType() {
        return(executableType);
    }
    
    public String getLocation() {
        return(location);
    }
    
    public boolean isUsed() {
    	return(used);
    }
    
    public String getConstructedPassedDataFile() {
        return(constructedPassedDataFile);
    }
    
    public void setConstructedPassedDataFile(String constructedPassedDataFile) {
        this.constructedPassedDataFile = constructedPassedDataFile;
    }
    
    /**
     * Returns the stored vector itself, so changes made by the caller show up in this callpoint.
     */
    public Vector getExecutionResults() {
        return(executionResults);
    }
    
	public String getReturnCode(){
		return returnCode;
	}
	
	/**
	 * Only statuses 50 and 100 get their own codes, padded to three digits; any other status,
	 * including 0 or a negative value, maps back to "000".
	 */
	public void setReturnCode(int status) {
		if (status == 50) {
			returnCode = "050";
		} else if (status == 100) {
			returnCode = "100";
		} else {
			returnCode = "000";
		}
	}
}

package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Runs a command line through the platform shell and captures its output; each call overwrites
 * cmdArray and executionResults, so one instance should not run two commands at once.
 */
public class CLIExecutor {

   private static final String COPYRIGHT = "\nLicensed Materials - Property of Example Vendor\n5698-NOT\n(C) Copyright by Example Vendor, 1997, 2005. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";
   
   private OSInfo os;
   private String[] cmdArray = null;
   private StringBuffer cmdBuffer = new StringBuffer();
   private String cmdSep = null;
   /**
    * The "?" is a placeholder that callers substitute with a base directory; the Windows list uses
    * ";" and the UNIX list ":" as path separators.
    */
   private static final String TIVPATH_WIN = "?"+File.separator+"bin;"
         +"?"+File.separator+"tools;"
         +"?"+File.separator+"ADE;"
         +"?"+File.separator+"AEF";
   private static final String TIVPATH_UNIX = "?"+File.separator+"bin:"
         +"?"+File.separator+"tools:"
         +"?"+File.separator+"ADE:"
         +"?"+File.separator+"AEF";
  
   private Vector executionResults = null;
   
   /**
    * Creates a new instance which executes on the local host asking the
    * operating system to determine the platform information.
    */
   public CLIExecutor() {
      this( OSInfo.getInstance() );
   }
   
   /**
    * Creates a new instance which executes on the local host using the
    * given OSInfo information for platform specific command information.
    * @param os OSInfo object specifying the platform
    */
   private CLIExecutor( OSInfo os ) {
      this.os = os;
   }
   
   /**
    * Run the given command.  
    * This forces output to be saved to the location specified.
    * If no value is given for stdout/err, output is NOT saved.
    * @param args           is the commandline arguments the first being the command
    * @param outputFile     File to save out STDOUT to. 
    * @param errorFile      File to save STDERR to
    * @return int           integer value returned from the command that was exec'ed
    * @throws IOException
    * @throws InterruptedException
    */
   public int runCLI(String[] args, String outputFile, String errorFile) throws IOException, InterruptedException{
      return runCLI(args, null, null, outputFile, errorFile, false);
   }

   public int runCLI(String[] args, File workDir, String outputFile, String errorFile) throws IOException, InterruptedException{
      return runCLI(args, null, workDir, outputFile, errorFile, false);
   }
   
   /**
    * Run the configuration application.
    * @param args           is the commandline arguments the first being the command 
    * @param env            are the envir. variables that will be set 
    * @param workDir        working directory of the command
    * @param outputFile     File to save out STDOUT to. 
    * @param errorFile      File to save STDERR to
    * @param forceLibPath   whether the lib directory path is computed even when env is given
    * @return int           integer value returned from the command that was exec'ed
    * @throws IOException
    * @throws InterruptedException
    */
   public int runCLI(String[] args, String[] env, File workDir, String outputFile, String errorFile, boolean forceLibPath) throws IOException, InterruptedException{
      Object[] traceArgs = new Object[]{ args, env, workDir, new Boolean(forceLibPath) };
      RAS.entry( RASLevel.DEBUG_MID, traceArgs );

      // Format a full command line for the Runtime.exec call
	      int i = 0;
	      int shift = 0;
	
			// On Windows the arguments follow "cmd /C", so with args of length 3 cmdArray has 5
			// slots and copying starts at index 2.
			if (os.isWindows()) {
	         cmdArray = new String[args.length + 2];
	         
	         cmdArray[0] = "cmd";
	         cmdArray[1] = "/C";
	         shift = 2;
	      }
	      else {
	         // On other platforms "sh" takes slot 0, so args[0] is handed to sh as a script name
	         // rather than executed directly.
	         cmdArray = new String[args.length + 1];

	         // Exec passes the array we pass it directly to the
	         //  new process, so the command is run through sh.
	         cmdArray[0] =  "sh" ;
	         shift = 1;
	      }

	      // Copy the arguments
	      for (i = 0; i < args.length; i++)
	      {
	         cmdArray[i+shift] = args[i];
	      }

	      String lpEnv = null;
		  // lpEnv is derived only when no environment is given, or when forceLibPath asks for it
		  // anyway.
		  if( workDir != null && (env == null || (env != null && forceLibPath)) ) {
			  String cwd = workDir.toString();
			  File cwdFile = new File( cwd );
			  // Two levels above workDir plus "lib": workDir /opt/x/arch/bin gives /opt/x/lib. A
			  // workDir with fewer than two parents makes getParentFile() return null and this
			  // throws.
			  lpEnv = cwdFile.getParentFile().getParent() + File.separator + "lib";
		  }
	   
	      // Perform the call...we use Runtime.exec cause we get the InputStream
	      // and we can direct the streams to files with our StreamCatchers without
	      // any wackiness.
	      Process myProcess = Runtime.getRuntime().exec(
	            this.cmdArray,
	            env,workDir);

	      // Save PIPES for the STDERR and STDOUT...and start saving the data
	      InputStream err = myProcess.getErrorStream();
	      InputStream out = myProcess.getInputStream();

	      // Saves PIPE data to files, with defaults above
	      StreamCatcher eCatch = new StreamCatcher(this, err, errorFile);
	      // Both streams are drained on their own threads so a full stdout or stderr pipe cannot
	      // block the child and stall waitFor.
	      StreamCatcher oCatch = new StreamCatcher(this, out, outputFile);

	      // Do Output first
	      oCatch.start();
	      // Do Err second
	      eCatch.start();


	      // Wait for thread completion and pull return code
	      int exitVal = 0;
	      try {
	         exitVal = myProcess.waitFor();
	         // The joins are bounded (5 s for stderr, 10 s for stdout), so results may be read
	         // before a catcher has finished reading its stream.
	         eCatch.join(5000);
	         oCatch.join(10000);
	      }
	      catch (InterruptedException ie) {
	    	  // An interrupt is only logged; exitValue below still runs and throws
	    	  // IllegalThreadStateException if the process has not ended.
	    	  RAS.exception(ie);
	      }
	      
	      // Only stdout is scanned for keys; this is the Vector the stdout catcher filled, not a
	      // copy.
	      this.executionResults = oCatch.getExecutionResults();
	 
	      if( exitVal == 0 ) {
	    	  if( eCatch.hasData() )
	    		  RAS.traceText(RASLevel.DEBUG_MIN, "STDERR stream is not empty!");
	      }
	      // The code re-reads the exit value from the process after the wait, so the result
	      // returned here is the one used from this point on.
	      exitVal = myProcess.exitValue();
	      
	      RAS.exit( RASLevel.DEBUG_MID, exitVal );
	      return exitVal;
   }

   protected OSInfo getOS() {
      return os;
   }
   
   public Vector getExecutionResults(){
	   return this.executionResults;
   }
   // This class is used to read data from an InputStream and append it to
   // a file
   static class StreamCatcher extends Thread {

      private InputStream    stream; // Stream Data Stream
      private String         destination;  // Destination
      
      private final CLIExecutor cliExecutor;
      /**
       * isEmpty is written by the catcher thread and read by the caller after join, with no
       * volatile or lock.
       */
      private boolean isEmpty;
      private boolean writeToFile;
      private Vector executionResults;
      
      public boolean hasData() {
    	  return !this.isEmpty;
      }
      public StreamCatcher(CLIExecutor cliExecutor, InputStream stream, String destination) {
    	  this.cliExecutor = cliExecutor;
    	  isEmpty = true;
    	  writeToFile = false;
    	  this.stream = stream;
    	  this.destination = destination;
    	  executionResults = new Vector();
      }

      /**
       * Main Thread processing code
       * runs until the end of the input stream is returned
       */
      public void run() {
         
         // If the destinationFile is empty, the data is read
         // but not saved anywhere
         if (destination != null && destination.length() > 0) {

            // If it is a complete path where we put the file, we need to make
            // sure the directory tree to the file exists (if it is not already there).
            int endIdx = destination.lastIndexOf(File.separator);

            // If the separator found is not the last char of the path, assume
            // it is between the direcotry and the filename and then try to
            // create the directory tree in question
            // If it is the last char, then the fullPath was just a directory...nothing to do
            if (endIdx != -1) {
               // The substring keeps the trailing separator; only the last directory level is
               // created, because mkdir does not build missing parents.
               File directory = new File(destination.substring(0,endIdx+1));
               // Create directory tree if necessairay
               if (!directory.isDirectory()) {
                  directory.mkdir();
               }
            }  // end if we have a full path, no just a directory name
            writeToFile = true;
         } // end if we have a saveFile
         else {
        	 RAS.traceText( RASLevel.DEBUG_MID, "StreamCatcher: destination is null, writing not started." );
         }

         
         // Write the data to the file
         writeData();


      }   // end of Run

      /**
       * Performs the writing of the PIPE data to the destination file.
       * Assumes that the directories in question are already created.
       *
       */
      private void writeData() {

         // Use a BufferedWriter to be efficient
         BufferedWriter fileOut = null;

         if (writeToFile) {
        	RAS.traceText(RASLevel.DEBUG_MAX, "Saving to file: " + destination);
            try {
               File saveFile = new File(destination);
               
               // The file is opened in append mode, so output from earlier runs to the same
               // destination is kept.
               fileOut = new BufferedWriter( new FileWriter( saveFile, true ) );

            }
            catch (IOException e) {
               // Unable to open output stream...the data is only read
            	 RAS.exception( e );
            }
         }   // end if we wanted output to be written to a file

         // Buffered Reader used to get each line of the data.
         BufferedReader data = new BufferedReader(new InputStreamReader(stream));

         // Read in and write out line by line
         String curRow = null;
         RAS.traceText(RASLevel.DEBUG_MID, "Starting loop to read pipe");
         try {
            // The stream is read to the end even when nothing is saved, which keeps the child
            // process from blocking on a full pipe.
            while ((curRow = data.readLine()) != null) {
               isEmpty = false;
        
               checkLine( curRow );
               
               if (writeToFile) {
                  if (fileOut != null) {
                     fileOut.write(curRow,0,curRow.length());
                     fileOut.newLine();
                  }
               }
            } // end loop over entire input stream
         }  // end inputStream read try block
         catch (IOException ioe) {
            // Exception will allow us to cleanup and exit
        	 RAS.exception( ioe );
         }
         if( writeToFile ) {
        	 RAS.traceText( RASLevel.DEBUG_MAX, "Done writing to save file" );
         }
         // Clean up time
         try {
            if (fileOut != null)
               fileOut.close();
            // The reader and the stream are closed here whether or not the loop hit an
            // IOException.
            data.close();
            stream.close();
         }
         catch (IOException e1) {
        	 RAS.exception( e1 );
         }

      } // end writeData method

      private void checkLine( String line ) {
    	  //discard null lines and lines shorter than the INST_COMP_PLUGIN_KEY: tag
    	  if (line == null || line.length() < "INST_COMP_PLUGIN_KEY:".length())
    		  return;
    	 
    	  String startTag = line.substring(0,1);
    	  String endTag = line.substring(line.length()-1, line.length());
    	  // A line wrapped in double quotes is unwrapped first, so "\"INST_COMP_PLUGIN_KEY: abc\""
    	  // yields the key "abc".
    	  if (startTag.equals("\"") && endTag.equals("\""))
    		  line = line.substring(1,line.length()-1);

    	  if (line.startsWith("INST_COMP") && line.startsWith("INST_COMP_PLUGIN_KEY:")) {
    		  // Whatever follows the tag is trimmed and stored, so a line holding only the tag
    		  // plus spaces adds an empty string.
    		  String s = line.substring("INST_COMP_PLUGIN_KEY:".length(),line.length()).trim();
    		  this.executionResults.add(s);
    		  RAS.traceText(RASLevel.DEBUG_MAX, "keys found: "+s);
    	  }
    	  
      }
      public Vector getExecutionResults() {
    	  return this.executionResults;
      }
   }   // end class StreamCatcher

}

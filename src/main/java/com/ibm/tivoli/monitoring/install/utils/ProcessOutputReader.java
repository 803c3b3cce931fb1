/*
 * Runs a child process and gathers its output. collectOutput starts two reader threads, one for
 * stdout and one for stderr, and each appends what it reads to a caller-supplied buffer. It then
 * optionally writes stdin text, waits for the process to exit and joins both readers. Finally it
 * rethrows any IOException a reader recorded.
 */
package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessOutputReader extends Thread {
  
  private static final String COPYRIGHT = "\n" +
	"Licensed Materials - Property of Acme Software Corporation\n" +
	"5698-NOT\n" +
	"(C) Copyright by Acme Software Corporation, 1997, 2005. All Rights Reserved.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n"+
	"restricted by GSA ADP Schedule Contract with Acme Software Corp.\n";

  private InputStream is;
  private StringBuffer buf;
  /**
   * Set by run when reading fails, so the joining thread can rethrow it through validate; null
   * means the stream was read to its end.
   */
  private IOException ex;

  public ProcessOutputReader(InputStream is, StringBuffer buf)
  {
		this.is = is;
		this.buf = buf;
  }

  public void run()
  {
	RAS.entry(RASLevel.DEBUG_MID);
	try
	{
	  int temp;
	  while ((temp = is.read())!= -1)
	  {
		// Each byte becomes one char from 0 to 255, so byte 0x41 appends 'A'.
		buf.append((char)temp);
	  }
	  is.close();
	}
	catch(IOException ioe)
	{
	  RAS.exception(ioe);
	  ex = ioe;
	}
	RAS.exit(RASLevel.DEBUG_MID);
  }

  public void validate() throws IOException {
    if (ex != null) {
      throw ex;
    }
  }

  public static int collectOutput(Process process, StringBuffer stdout, StringBuffer stderr) throws IOException, InterruptedException {
    return collectOutput(process,stdout,stderr,null);
  }
  
  public static int collectOutput(Process process, StringBuffer stdout, StringBuffer stderr, String stdin) throws IOException, InterruptedException
  {
	RAS.entry(RASLevel.DEBUG_MID);
	ProcessOutputReader reader1 = new ProcessOutputReader(process.getInputStream(), stdout);
	// Reading both pipes at once keeps the process from blocking on a full, unread pipe.
	reader1.start();
	ProcessOutputReader reader2 = new ProcessOutputReader(process.getErrorStream(), stderr);
	reader2.start();
	
	// write any stdin messages to the process's std in
	if (stdin != null && stdin.length()>0) {
	  OutputStream pos = process.getOutputStream();
	  pos.write(stdin.getBytes());
	  pos.flush();
	  pos.close();
	}
	
	process.waitFor();
	int returnCode = process.exitValue();

	// Joining ensures both buffers are complete before the exit code is returned.
	reader1.join();
	reader2.join();
	// Stdout's failure is thrown before stderr's.
	reader1.validate();
	reader2.validate();

	RAS.exit(RASLevel.DEBUG_MID, returnCode);
	return returnCode;
  }
}

/*
 * Starts external commands through Runtime.exec and collects what they print. Every runProcess
 * overload hands the started Process to executeProcess, which drains stdout and stderr on two
 * daemon StreamReader threads, optionally waits for the exit, and wraps the exit code and both
 * buffers in a ProcessExecutionResult. runProcessAndIntearctWithUser instead wires the console to
 * the process with three StreamRewriter threads and returns only the exit code.
 */
package com.ibm.tivoli.monitoring.install.utils.process;

import java.io.File;
import java.io.IOException;

public class ProcessRunner {

  public static ProcessExecutionResult runProcess ( String command )
  throws IOException, InterruptedException {
    return ProcessRunner.executeProcess(Runtime.getRuntime().exec(command), false, false);
  }

  public static ProcessExecutionResult runProcess(String[] cmdarray) throws IOException, InterruptedException {
    return ProcessRunner.executeProcess(Runtime.getRuntime().exec(cmdarray), false, false);
  }

  public static ProcessExecutionResult runProcess(String command, String[] envp)
  throws IOException, InterruptedException {
    return ProcessRunner.executeProcess(Runtime.getRuntime().exec(command, envp), false, false);
  }

  public static ProcessExecutionResult runProcess(String[] cmdarray, String[] envp)
  throws IOException, InterruptedException {
    return ProcessRunner.executeProcess(Runtime.getRuntime().exec(cmdarray, envp), false, false);
  }

  public static ProcessExecutionResult runProcess(String command, String[] envp, File dir)
  throws IOException, InterruptedException {
    return ProcessRunner.executeProcess(Runtime.getRuntime().exec(command, envp, dir), false, false);
  }

  public static ProcessExecutionResult runProcess(String[] cmdarray, String[] envp, File dir)
  throws IOException, InterruptedException {
    return ProcessRunner.executeProcess(Runtime.getRuntime().exec(cmdarray, envp, dir), false, false);
  }
  
  /**
   * Background mode returns at once, so the result code is -1 and the buffers keep filling while
   * the process runs.
   */
  public static ProcessExecutionResult runProcessInBackground(String command)
  throws IOException, InterruptedException {
    return ProcessRunner.executeProcess(Runtime.getRuntime().exec(command), true, false);
  }
  
  /**
   * The print flag reaches StreamReader as its ignoreOutput argument, so passing true leaves both
   * buffers empty while each line is still traced.
   */
  public static ProcessExecutionResult runProcess ( String command, boolean background, boolean print )
  throws IOException, InterruptedException {
    return ProcessRunner.executeProcess(Runtime.getRuntime().exec(command), background, print);
  }

  /*
   * Forwards the process's stdout and stderr to the console and the console's
   * stdin to the process until the process ends.
   */
  public static int runProcessAndIntearctWithUser ( String[] cmdarray )
  throws IOException, InterruptedException {
    Process process = Runtime.getRuntime().exec(cmdarray);
    int result = -1;

    StreamRewriter outRewriter = new StreamRewriter(process.getInputStream(), System.out, "stdout", true);
    StreamRewriter errRewriter = new StreamRewriter(process.getErrorStream(), System.err, "stderr", true);
    // Stdin uses the polling mode so the loop can notice stop() instead of staying blocked in a
    // read on the console.
    StreamRewriter inRewriter = new StreamRewriter(System.in, process.getOutputStream(), "stdin", false);

    Thread outThread = new Thread(outRewriter);
    Thread errThread = new Thread(errRewriter);
    Thread inThread = new Thread(inRewriter);

    outThread.start();
    errThread.start();
    inThread.start();

    result = process.waitFor();

    // After the exit no more input is wanted; stopping wakes the polling stdin thread within its
    // 200 ms wait so that its join below can return, while the stdout and stderr threads end on
    // their own at end of stream.
    inRewriter.stop();

    errThread.join();
    outThread.join();
    inThread.join();

    return result;
  }

  private static ProcessExecutionResult executeProcess(Process process, boolean background, boolean print) 
  throws IOException, InterruptedException {
    return executeProcess(process, background, print, false);
  }
  
  /**
   * Both streams are drained at the same time because a process that fills an unread pipe can
   * block and never exit.
   */
  private static ProcessExecutionResult executeProcess(Process process, boolean background, boolean print, boolean captureInStringBuffer) 
  throws IOException, InterruptedException {
    int result = -1;
    StreamReader outReader = new StreamReader(process.getInputStream(), "STDOUT", print);
    StreamReader errReader = new StreamReader(process.getErrorStream(), "STDERR", print);
    Thread outThread = new Thread(outReader);
    Thread errThread = new Thread(errReader);
    
    // Daemon threads do not keep the JVM alive if a background process outlives the caller.
    errThread.setDaemon(true);
    outThread.setDaemon(true);
    
    errThread.start();
    outThread.start();
    
    if (!background) {
      result = process.waitFor();
      // Joining after waitFor makes sure the readers have appended every line before the buffers
      // are returned.
      errThread.join();
      outThread.join();
    }

    return new ProcessExecutionResult (result, outReader.getStringBuffer(),
                                       errReader.getStringBuffer(), process);
  }

}

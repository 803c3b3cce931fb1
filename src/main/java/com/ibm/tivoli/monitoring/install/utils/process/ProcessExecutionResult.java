/*
 * Bundles what a process run produced: the exit code, the captured stdout and stderr text, and
 * optionally the Process itself, which ProcessRunner fills in so that background callers can still
 * reach the running process.
 */
package com.ibm.tivoli.monitoring.install.utils.process;

public class ProcessExecutionResult {
  private int result;
  private StringBuffer stdout;
  private StringBuffer stderr;
  private Process process;

  public ProcessExecutionResult(int result,
                                StringBuffer stdout, StringBuffer stderr,
                                Process process) {
    this.result = result;
    this.stdout = stdout;
    this.stderr = stderr;
    this.process = process;
  }

  /**
   * Leaves process null, so getProcess returns null for results built with this constructor.
   */
  public ProcessExecutionResult(int result,
                                StringBuffer stdout, StringBuffer stderr) {
    this.result = result;
    this.stdout = stdout;
    this.stderr = stderr;
 }

  public int getResult() {
    return result;
  }

  public StringBuffer getStdout() {
    return stdout;
  }

  public StringBuffer getStderr() {
    return stderr;
  }
  
  public Process getProcess() {
    return process;
  }
}

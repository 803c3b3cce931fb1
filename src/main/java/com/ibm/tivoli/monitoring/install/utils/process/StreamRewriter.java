/*
 * Copies bytes from an input stream to an output stream on its own thread, 32 bytes at a time with
 * a flush after each write, until end of stream or stop(). Blocking mode reads directly.
 * Non-blocking mode polls available() and waits on the object's monitor, which stop() notifies, so
 * that it can be ended while no data arrives.
 */
package com.ibm.tivoli.monitoring.install.utils.process;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamRewriter implements Runnable {

  private OutputStream out;
  private InputStream  in;
  private String       name;
  private boolean      stop     = false;
  private boolean      blocking = true;

  public StreamRewriter ( InputStream in, OutputStream out, String name ) {
    this(in, out, name, true);
    RAS.entry(RASLevel.DEBUG_MAX, new Object [] {in, out, name});
    RAS.exit(RASLevel.DEBUG_MAX);
  }

  public StreamRewriter ( InputStream in, OutputStream out, String name, boolean blocking ) {
    RAS.entry(RASLevel.DEBUG_MAX, new Object [] {in, out, name, new Boolean(blocking)});
    this.out = out;
    this.in = in;
    this.name = name;
    this.blocking = blocking;
    RAS.exit(RASLevel.DEBUG_MAX);
  }

  public void run () {
    RAS.entry(RASLevel.DEBUG_MAX);
    if ( this.blocking ) {
      this.runWithBlockingIO();
    } else {
      this.runWithNonBlockingIO();
    }
    RAS.exit(RASLevel.DEBUG_MAX);
  }

  private void runWithBlockingIO() {
    RAS.entry(RASLevel.DEBUG_MAX);
    int count = 0;
    byte[] buffer = new byte [32];
    try {
      // The stop flag is checked only between reads, so a thread blocked in read keeps waiting
      // until data or end of stream arrives; a read of -1 or 0 ends the loop.
      while ( !this.stop && (count = in.read(buffer)) > 0 ) {
        out.write(buffer, 0, count);
        out.flush();
      }
    } catch ( IOException e ) {
      RAS.exception(e, new StringBuffer().append("[").append(this.name).append("] Cant read input stream or write to output stream").toString());
    }
    RAS.exit(RASLevel.DEBUG_MAX);
  }

  private void runWithNonBlockingIO() {
    RAS.entry(RASLevel.DEBUG_MAX);
    int count = 0;
    byte[] buffer = new byte [32];
    try {
      while ( !this.stop ) {
        // Checks available() every 200 ms and skips read while nothing is buffered; interrupts are
        // ignored, so only stop() or new data ends the wait.
        while ( !this.stop && (count = in.available()) <= 0 ) {
          try {
            synchronized (this) {
              this.wait(200);
            }
          } catch (InterruptedException e) {
          }
        }
        if (this.stop) {
          break;
        }
        count = in.read(buffer) ;
        if ( count <= 0) {
          break;
        }
        out.write(buffer, 0, count);
        out.flush();
      }
    } catch ( IOException e ) {
      RAS.exception(e, new StringBuffer().append("[").append(this.name).append("] Cant read input stream or write to output stream").toString());
    }
    RAS.exit(RASLevel.DEBUG_MAX);
  }

  public void stop() {
    RAS.entry(RASLevel.DEBUG_MAX);
    // Setting the flag before notifyAll means the woken poller sees it and leaves without reading.
    this.stop = true;
    synchronized (this) {
      notifyAll();
    }
    RAS.exit(RASLevel.DEBUG_MAX);
  }
}

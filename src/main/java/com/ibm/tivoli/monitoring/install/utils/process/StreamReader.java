/*
 * Reads a text stream line by line on its own thread, decoding with the given charset or UTF-8. It
 * copies each line into a buffer unless told to ignore output, and traces every line at DEBUG_MAX
 * with the stream name as a prefix. Callers start it in a Thread and read getStringBuffer once
 * that thread has been joined.
 */
package com.ibm.tivoli.monitoring.install.utils.process;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class StreamReader implements Runnable {

  private InputStream in;

  private StringBuffer stringBuffer;

  private CharsetDecoder charsetDecoder;

  private String streamName = "";

  private boolean ignoreOutput = false;

  private static final String lineSeperator = System
      .getProperty("line.separator");

  public StreamReader(InputStream in, boolean ignoreOutput, Charset charset,
      String streamName) {
    this.in = in;
    this.streamName = streamName;
    this.in = in;
    this.ignoreOutput = ignoreOutput;
    this.stringBuffer = new StringBuffer();

    if (charset == null) {
      charset = Charset.forName("UTF-8");
    }
    this.charsetDecoder = charset.newDecoder();
    // Malformed bytes are replaced rather than raising an error, so a badly encoded line does not
    // stop the drain.
    this.charsetDecoder.onMalformedInput(CodingErrorAction.REPLACE);
  }

  public StreamReader(InputStream in, String streamName) {
    this(in, false, null, streamName);
  }

  public StreamReader(InputStream in) {
    this(in, false);
  }

  public StreamReader(InputStream in, boolean ignoreOutput) {
    this(in, ignoreOutput, null);
  }

  public StreamReader(InputStream in, boolean ignoreOutput, Charset charset) {
    this(in, ignoreOutput, charset, "");
  }

  public StreamReader(InputStream in, String streamName, boolean ignoreOutput) {
    this(in, ignoreOutput, null, streamName);
  }

  public void run() {

    BufferedReader reader = new BufferedReader(new InputStreamReader(in,
        charsetDecoder));
    try {
      String line = null;
      // readLine strips the line terminator, so the platform separator is added back; with a "\n"
      // separator, the output "a\r\nb" is stored as "a\nb\n".
      while ((line = reader.readLine()) != null) {
        if (!this.ignoreOutput) {
          this.stringBuffer.append(line);
          this.stringBuffer.append(lineSeperator);
        }
        RAS.traceText(RASLevel.DEBUG_MAX, new StringBuffer().append(
            this.streamName).append(": ").append(line).toString());
      }
    } catch (IOException exc) {
      RAS.exception(exc);
    } finally {
      try {
        // Closing the reader also closes the process stream it wraps.
        reader.close();
      } catch (IOException e) {
        // Ignore this exception
      }
    }

  }

  /**
   * Returns the live buffer, which keeps growing while run is still going.
   */
  public StringBuffer getStringBuffer() {
    return this.stringBuffer;
  }
}

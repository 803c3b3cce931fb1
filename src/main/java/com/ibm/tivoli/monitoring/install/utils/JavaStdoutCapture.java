package com.ibm.tivoli.monitoring.install.utils;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Java code may inadvertently call java.lang.System.out.println().
 * 
 * Sometimes we need to capture the output of that call.
 * 
 * Here is a class derived from PrintStream. It has a println (String foo) 
 * method that has identical signature to the one on PrintStream.
 * 
 * It also maintains a Vector in which retains strings that are passed to it by the println.
 * 
 * Call java.lang.System.setOut(thisPrintStream) so that the output is captured in the Vector.
 */
		
public class JavaStdoutCapture extends PrintStream
{
	private Vector outputBuffer;
	
	public JavaStdoutCapture(PrintStream stream)
	{
		this(stream, false);
	}
	
	public JavaStdoutCapture(PrintStream stream, boolean boo)
	{
		super(stream, boo);
		
		outputBuffer = new Vector();
	}
	
	/* (non-Javadoc)
	 * @see java.io.PrintStream#println(java.lang.String)
	 */
	public void println(String x)
	{
		// Only String and Object println calls are captured; other print methods still write to
		// the wrapped stream.
		outputBuffer.add(x);
	}
    
	/*
	 * Saves the string form of any non-null object; null objects are ignored.
	 */
    public void println(Object obj)
    {
        // A null object is dropped, unlike println(String), which stores a null element.
        if (null != obj)
        {
          String x = obj.toString();
          outputBuffer.add(x);
        }
    }

    /**
	 * @return the savedOutput
	 */
	public Vector getSavedOutput()
	{
		// The live buffer is returned, so it keeps growing as output arrives.
		return this.outputBuffer;
	}
	
    
}

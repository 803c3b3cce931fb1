package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 
 * When searching for a class:
 * 		the Jars will be searched in the order in which they are opened
 *      the first class that matches the path name passed in will be returned,
 *        there is no versioning
 *      if parent loader exists, it is searched first
 */
public class JarClassLoader extends ClassLoader 
{
	/**
	 * Search order follows this Vector, so later additions are consulted last unless inserted with
	 * addJarFileAt.
	 */
	Vector jarFiles = new Vector( );
	
	public JarClassLoader( String[] jars, ClassLoader parent)
		throws IOException
	{
		super(parent);
		
		init(jars);
	}
	
	public JarClassLoader(String[] jars)
		throws IOException
	{
		//just call the super contructor and init(jars)
		init(jars);
	}
	
	private void init(String[] jars)
		throws IOException
	{
		for(int i=0; i < jars.length; i++)
		{
			// A failure on any jar aborts construction; jars opened before it are left open.
			jarFiles.add(new JarFile(jars[i]));
		}
	}
	
	public void addJarFile(String jarFileName)
		throws IOException
	{
		//the JarFile class can handle the path incoming
		jarFiles.add(new JarFile(jarFileName));
	}
	
	public void removeJarFile(String jarFileName)
	{
		for(int i=0; i < jarFiles.size(); i++)
		{
			JarFile jar = (JarFile)jarFiles.get(i);
			// Compared with the name JarFile reports, which is the path as passed in, so the same
			// spelling must be used to remove it.
			if(jar.getName().equals(jarFileName))
			{
				// Removing shifts later elements down, so the element right after a removed one is
				// skipped in this pass.
				jarFiles.remove(jar);
			}
		}
	}
	
	public void addJarFileAt(int index, String jarFileName)
		throws IOException
	{
		//the JarFile class can handle the path incoming
		jarFiles.add(index, new JarFile(jarFileName));
	}
	
	public void removeAllJars()
	{
		// The jars are dropped from the list without being closed.
		jarFiles.removeAllElements();
	}
	
	public Class findClass(String className) 
		throws ClassNotFoundException
	{
		RAS.entry(RASLevel.DEBUG_MID, className);
		
	    byte[] classBytes = loadClassData(className);
	    
	    if (classBytes == null) 
	    {
	    	RAS.traceText(RASLevel.DEBUG_MAX, "Didn't find class: " + className);
	    	RAS.exit(RASLevel.DEBUG_MID, null);
	        throw new ClassNotFoundException(className);
	    }
	    
	    Class cl = defineClass(className, classBytes, 0, classBytes.length);
	    RAS.exit(RASLevel.DEBUG_MID, cl);
	    return cl;
	}

	private byte[] loadClassData(String className) 
	{
		RAS.entry(RASLevel.DEBUG_MID, className);
		
		JarFile jar;
	    //Replace . with / for searching jar file 
	    String packagedClassName = className.replace('.', '/');
	    byte[] classBytes = null;
	    
	    //need to add the class extension
	    String fullyQualName = packagedClassName + ".class";
	    
	    for(int i=0; i < jarFiles.size(); i++)
	    {
	    	jar = (JarFile)jarFiles.get(i);
	    	
	    	//If the file is found
	    	JarEntry jarE = jar.getJarEntry(fullyQualName);
	    	
	    	//if we find the entry, open a buffered input stream and suck it up
	    	if(jarE != null)
	    	{
	    		try
	    		{
			        // The entry's declared size sizes the buffer; an unknown size of -1 makes this
			        // throw.
			        classBytes = new byte[(int) jarE.getSize()];
	    			// A single read may fill less than the whole buffer, and the stream is not
	    			// closed.
	    			new BufferedInputStream(jar.getInputStream(jarE)).read(classBytes);
	    			
	    			RAS.exit(RASLevel.DEBUG_MID, classBytes);
	    			return classBytes;
	    		}//try
	    		catch(IOException e)
	    		{
	    			RAS.exception(e);
	    			e.printStackTrace();
	    		}//catch
	    	}//if file is found
	    }//for all jars
	    
    	RAS.exit(RASLevel.DEBUG_MID, null);
	    return null;
	}
	
	public void debug()
	{
		RAS.entry(RASLevel.DEBUG_MID);
		
		JarFile jar;
		
	    for(int i=0; i < jarFiles.size(); i++)
	    {
	    	jar = (JarFile)jarFiles.get(i);
	    	
	    	for (Enumeration e = jar.entries(); e.hasMoreElements();) 
	    	{
	    		System.out.println("Listing " + e.nextElement());
	    	}
	    }
	    
	    RAS.exit(RASLevel.DEBUG_MID);
	}
	
}//class def

package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class GeneralUtil 
{
	
	public static boolean isWindows()
	{
	    RAS.entry(RASLevel.DEBUG_MID);
		boolean windows = false;
		
	    // Matching on "windows" anywhere in the lowercase name covers every Windows variant name.
	    String os = System.getProperty("os.name").toLowerCase();
	    
	    if (os.indexOf("windows") > -1)
	    {
	    	windows = true;
	    }
	    
	    RAS.exit(RASLevel.DEBUG_MID, new Boolean(windows));
	    return windows;
	}
	
	public static Properties readProperties(String propertyFilePath)
	{
    	RAS.entry(RASLevel.DEBUG_MID, propertyFilePath);

		Properties props = null;
		
		try 
		{
		    // The stream stays open if load throws.
		    InputStream is = new FileInputStream(propertyFilePath);
			props = new Properties();
	        props.load(is);
	        is.close();
		}
		catch(Exception e)
		{
			RAS.exception(e);
			e.printStackTrace();
		}
		
		RAS.exit(RASLevel.DEBUG_MID);
		// Null when the file could not be opened or read, so callers must check before use.
		return props;
	}

	public static void saveProperties(String propertyFilePath, Properties props)
	{
		RAS.entry(RASLevel.DEBUG_MID);
		
		try
		{
			// The output stream is closed once the properties are stored.
			FileOutputStream os = new FileOutputStream(propertyFilePath);
			try
			{
				props.store(os, "");
			}
			finally
			{
				os.close();
			}
		}
		catch (FileNotFoundException e)
		{
    		RAS.exception(e);
			e.printStackTrace();
		}
		catch (IOException e)
		{
    		RAS.exception(e);
			e.printStackTrace();
		}
		
	    RAS.exit(RASLevel.DEBUG_MID);
	}
	
	/**
	 * splits the string by a given character.  Putting all the strings in
	 * the Vector in the order that they appear in the original string.
	 * 
	 * @param divider the character to split on
	 * @param value the string to split
	 * @return Vector of the parts, empty if value is null
	 */
	public static Vector splitVector(int divider, String value)
	{
	    RAS.entry(RASLevel.DEBUG_MID, new Integer(divider), value);
		Vector list = new Vector();
		
	   	int fromIndex = 0;
	    int index = 0;
	    int count = 0;
	    
	    if (value == null) return list;
	    
	    // First pass only counts dividers so the array can be sized; for "a,b,,c" with ',' count
	    // is 3 and four parts result.
	    while( (fromIndex = value.indexOf(divider,fromIndex)) != -1 )
	    {
	      fromIndex ++;
	      count ++;
	    }
	    
	    String[] retVal = new String[count+1];
	    
	    index = count = fromIndex = 0;
	    while( (fromIndex = value.indexOf(divider,fromIndex)) != -1 )
	    {
	      // Empty parts are kept: adjacent, leading or trailing dividers each produce an empty
	      // string.
	      retVal[index++] = value.substring(count,fromIndex);
		  list.add(value.substring(count,fromIndex));
		  fromIndex ++;
	      count = fromIndex;
	    }
	    
	    //add last token to the array
	    retVal[index] = value.substring(count,value.length());
	    // The text after the last divider is always added, so a value with no divider gives a
	    // one-element list.
	    list.add(value.substring(count,value.length()));
	   
	    RAS.exit(RASLevel.DEBUG_MID);
	    return list;
	}

}

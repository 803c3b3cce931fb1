package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class handles unzipping files.
 */
public class ZipUtil
{

	public static final String COPYRIGHT = "\n" +
		"Licensed Materials - Property of Acme Software Corporation\n" +
		"5698-NOT\n" +
		"(C) Copyright by Acme Software Corporation, 1997, 2005. All Rights Reserved.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Acme Software Corp.\n";
  
	protected static final int CHUNK_SIZE = 100 * 1024;

	private static Locale locale = Locale.getDefault();

	/**
	 * Extracts all the entries of the zip file specified to the directory specified. 
	 * Will create all directories but will not check if the file needs to be updated
	 * 
	 * @param path the directory to extract into
	 * @param zipFile the zip file to extract
	 * @throws RuntimeException if an entry cannot be extracted; the extraction stops there
	 */
	public static void extractZipFiles( String path, String zipFile )
	{
		RAS.entry(RASLevel.DEBUG_MID, path, zipFile);
		
		ZipFile file = null;
		
		try
		{
			// If opening fails, the error is logged and nothing is extracted.
			file = new ZipFile( zipFile );
		}
		catch(Exception e)
		{
			RAS.exception(e);
			e.printStackTrace();
			RAS.exit(RASLevel.DEBUG_MID);
			return;
		}

		// loop thru all the entries in the zip file, extracting them one by one
		String zipEntryName = "";
		ZipEntry entry = null;
		// Computed once as the reference directory every entry is checked against.
		String baseDir = ZipUtil.fixSlashes(path + File.separator);

		for ( Enumeration e = file.entries(); e.hasMoreElements(); )
		{
			entry = ( ZipEntry ) e.nextElement();

			// get the name of the file to extract and its actual path
			zipEntryName = entry.getName();
			zipEntryName = ZipUtil.fixSlashes(path + File.separator + zipEntryName);

			// only extract entries that stay inside the target directory
			if ( !isInsideDirectory( baseDir, zipEntryName ) )
			{
				RAS.traceText(RASLevel.LOG_INFO, "WARNING: Skipping zip entry outside of the target directory: " + entry.getName());
				continue;
			}

			// create directory if this file is a directory, otherwise perform extract
			if ( entry.isDirectory() )
			{
				new File( zipEntryName ).mkdirs();
			}
			else
			{
				try
				{
					// get the output file to write to
					File outFile = new File( zipEntryName );

					// make sure that the parent dir (to which this file will be extracted) exists
					File parentDir = outFile.getParentFile();
					// An entry with no directory entry of its own before it still gets its parent
					// folders.
					if ( !parentDir.exists() )
					{
						parentDir.mkdirs();
					}

					// extract the zip entry to the output file
					OutputStream os = new FileOutputStream( outFile );
					extractZipEntry( file, entry, os );

					// The stream is not closed when extraction throws.
					os.close();
				}
				catch ( Exception ex )
				{
					RAS.exception(ex);
					ex.printStackTrace();
					throw new RuntimeException( ex );
				}
			}

		}
		
		//close the entire file
		try
		{
			file.close();
		}
		catch(IOException ioe)
		{
			RAS.exception(ioe);
		}
		RAS.exit(RASLevel.DEBUG_MID);
	}


	/**
	 * Checks whether the given path resolves to a location inside the given directory.
	 * 
	 * @param dir the directory
	 * @param file the path to check
	 * @return true if the path lies within the directory
	 */
	private static boolean isInsideDirectory(String dir, String file)
	{
		try
		{
			// Canonical paths resolve "..", ".", and links, so the prefix test compares real
			// locations.
			String dirPath = new File( dir ).getCanonicalPath();
			String filePath = new File( file ).getCanonicalPath();
			if ( !dirPath.endsWith( File.separator ) )
			{
				dirPath = dirPath + File.separator;
			}
			// A trailing separator is added before the prefix test, so "/tmp/ab" does not count as
			// inside "/tmp/a"; the second test accepts the directory itself.
			return filePath.startsWith( dirPath ) || ( filePath + File.separator ).equals( dirPath );
		}
		catch ( IOException ioe )
		{
			RAS.exception(ioe);
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}

	/**
	 * Change the slashes based on the separator
	 * 
	 * @param file the path to change
	 * @return the path using the platform separator
	 */
	private static String fixSlashes(String file)
	{
		String newFile = "";

		if (File.separator.equals("\\"))
		{
			newFile = file.replace('/', '\\');
		}
		else
		{
			newFile = file.replace('\\', '/');
		}

		return newFile;
	}

	/*
	 * This method loads a stream from a zip file and saves
	 * it to an output stream.
	 */
	private static void extractZipEntry( ZipFile file, ZipEntry entry, OutputStream os ) 
		throws IOException
	{
		RAS.entry(RASLevel.DEBUG_MID);
		// get the input stream for the zip file
		BufferedInputStream is = new BufferedInputStream( file.getInputStream( entry ), CHUNK_SIZE);
    
        int amountRead = 0;
        int totalBytesRead = 0;
        // available() is only an estimate of the bytes that can be read without blocking; the loop
        // also stops when a read returns -1.
        int totalBytes = is.available();
        byte[] bytes = new byte[CHUNK_SIZE];
        
        int numChunks = 0;
        
        try
        {
        	do
            {
              ++numChunks;
              amountRead = is.read(bytes);
              
              //if we got something, write it
              if (amountRead > 0)
              {
            	  os.write(bytes,0,amountRead);
                  os.flush();
              }
              
              // On end of stream amountRead is -1, so the total drops by one; the loop ends then
              // anyway.
              totalBytesRead += amountRead;
            }
           while(totalBytesRead < totalBytes && amountRead > 0);
        }
        catch(Exception e)
        {
        	RAS.exception(e);
          java.lang.System.out.println("Caught Exception " + e);
    	  java.lang.System.out.println("Name " + entry.getName());
          java.lang.System.out.println("Bytes.length " + bytes.length);
          java.lang.System.out.println("Total Bytes " + totalBytes);
          java.lang.System.out.println("Total Bytes Read " + totalBytesRead);
          java.lang.System.out.println("numBytesRead " + amountRead);
          e.printStackTrace();
          throw e;
        }
        RAS.exit(RASLevel.DEBUG_MID);
	}

}

package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static file copy, move and delete helpers that report failures through IOException or trace
 * output.
 */
public class FileCopyUtil
{
   /*
    * Recursively copies a source file to a destination file, overwriting
    * existing files.
    *
    * @param source the source file to copy
    * @param destination the destination to which to copy
    * @throws IOException in case of any I/O errors
    */
  public static void copyFilesRecursive( File source, File destination )
      throws IOException
   {
      copyFilesRecursive (source, destination, true);
   }// end copyFilesRecursive
  /**
   * Recursively copies a source file to a destination file.
   *
   * @param source the source file to copy
   * @param destination the destination to which to copy
   * @throws IOException in case of any I/O errors
   */
 public static void copyFilesRecursive( File source, File destination, boolean overwrite )
     throws IOException
  {
     RAS.entry( RASLevel.DEBUG_MID, source, destination );
     if( !source.exists() )
        throw new IOException( "Can't find source path: " + source );
     if( source.isFile() )
     {
        copyFiles( source, destination, overwrite );
        RAS.exit( RASLevel.DEBUG_MID);
        return;
     }
     
     // if target does not exist, create it
     if (! destination.exists() )
       if (! destination.mkdirs() )
          throw new IOException( "Failed creating target dir: " + destination);

     // file to file
     String[] files = source.list();
     for (int i=0; i<files.length; ++i)
     {
        File srcFile = new File(source,files[i]);
        File destFile= new File (destination, files[i]);
        
        if(srcFile.isDirectory())
        {
           if (! destFile.exists() )
              if (! destFile.mkdirs())
                 throw new IOException( "Failed creating dir: " + destFile);
           // copy
           copyFilesRecursive(srcFile,destFile,overwrite);
        }
        else
        {
           // Existing destination files are left untouched when overwrite is false, and the
           // recursion continues into the directories below.
           copyFiles(srcFile,destFile,overwrite);
        }
     }
     RAS.exit( RASLevel.DEBUG_MID);
  }// end copyFilesRecursive
 
 /**
  * Copies a single file
  * 
  * @param source the source file to copy
  * @param destination the destination to which to copy
  * @throws IOException in case of any I/O errors
  */
 public static void copyFiles(File source, File destination )
  throws IOException
 {
    copyFiles (source, destination, true);
 
 }
 
   /**
    * Copies a single file
    * 
    * @param source the source file to copy
    * @param destination the destination to which to copy
    * @param overwrite specify weather or not to overwite an existing file
    * @throws IOException in case of any I/O errors
    */
   public static void copyFiles(File source, File destination, boolean overwrite )
    throws IOException
   {
      RAS.entry( RASLevel.DEBUG_MID, source, destination );
      
      //check your inputs
      if (source.isDirectory())
         throw new IOException ("Source file is a directory: " + source);
      if (destination.isDirectory())
         throw new IOException ("Target file is a directory: " + destination);
      // now the meat & potatoes
      if ( (destination.exists() && overwrite) || (!destination.exists()))
      {
         BufferedInputStream fin = new BufferedInputStream(new FileInputStream(source));
         if (!destination.exists())
            destination.createNewFile();
         // FileOutputStream truncates an existing file, so a shorter source leaves no old bytes
         // behind.
         BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(destination));
         // copy in blocks of 1000 bytes
         int numBytes;
         byte[] buffer = new byte[1000];
         while((numBytes=fin.read(buffer))!=-1)
            fout.write(buffer,0,numBytes);
         
         // The streams are closed only on success; an IOException during the copy leaves both
         // open.
         fin.close();
         fout.flush();
         fout.close();
         
      }
      RAS.exit( RASLevel.DEBUG_MID);
   }
   
    /**
    * Recursively deletes a directory tree.
    *
    * @param dir the directory to be deleted
    * @throws IOException in case of any I/O errors
    */
   public static void deleteFilesRecursive( File dir )
      throws IOException
   {
      RAS.entry( RASLevel.DEBUG_MID, dir );

      //If dir is a directry file, then delete it, otherwise recourse the
      //file list delete.
      if(dir.isFile()) {
         if ( dir.delete() == false ) {
            RAS.traceText(RASLevel.DEBUG_MID,"Can not delete file: " + dir.getName());
            IOException e = new IOException( "Can not delete file: " +  dir.getName() );
            // Delete failures are only traced and printed, never thrown, so callers cannot tell
            // that the tree may be partly left in place.
            e.printStackTrace();
         }
      }

      // recurse to a file level
      File file;
      String[] files = dir.list();
      for ( int i=0; files != null && i<files.length; ++i)
      {
         // create the file object
         file = new File( dir, files[i]);
         
         // depth first: traverse 
         if(file.isDirectory())
            deleteFilesRecursive(file);
         else {
            // delete the file         
            if ( file.delete() == false ) {
               RAS.traceText(RASLevel.DEBUG_MID,"Can not delete file: " + file.getName());
               IOException e = new IOException( "Can not delete file: " + file.getName() );
               e.printStackTrace();
            }
         }
      } // end for

      // delete the sub directory.
      dir.delete();
      RAS.exit( RASLevel.DEBUG_MID);
         
   } // end deleteFilesRecursive
      
   /**
    * Deletes a single file
    *
    * @param dir the file to be deleted
    * @throws IOException in case of any I/O errors
    */
   public static void deleteFile( File dir )
      throws IOException
   {
      RAS.entry( RASLevel.DEBUG_MID, dir );

      //Only a plain file is deleted
      if(dir.isFile()) {
         if ( dir.delete() == false ) {
            RAS.traceText(RASLevel.DEBUG_MID,"Can not delete file: " + dir.getName());
            IOException e = new IOException( "Can not delete file: " +  dir.getName() );
            e.printStackTrace();
         }
      }
      RAS.exit( RASLevel.DEBUG_MID);
   } // end deleteFile   

   
   /**
    * Try to move a file if the target is not on the same file system perform
    * a rescursive copy followed by a recursive delete of the source.
    * @param src file pointer to the path to be copied
    * @param tar file pointer to the path to target the src to
    * @throws IOException
    */
   public static void move( File src, File tar )
      throws IOException
  {
      RAS.entry( RASLevel.DEBUG_MID, src, tar );

      // renameTo is tried first because it is cheap when both paths are on the same file system.
      if( src.renameTo( tar ) ) {
        RAS.exit( RASLevel.DEBUG_MID, "Exited because src.renameTo(tar)=true" );
        return;
      }

      boolean tarExisted = tar.exists();
      try {
        copyFilesRecursive( src, tar );
      } catch ( IOException e ) {
    	  RAS.exception( e );
		  //don't delete the src parameter, since this is a partial copy
		  if( !tarExisted )
			  deleteFilesRecursive( tar );
		  throw e;
      }
      // The source is deleted only after the whole copy has succeeded.
      deleteFilesRecursive( src );
      
      RAS.exit( RASLevel.DEBUG_MID );
      
  } // end move

    
   /**
    * Move the files in the src directory to the target passed in. This
    * does not work recursively all files from the src directory that are
    * direct decendant files are written to the target directory.
    * @param src file pointer to directory
    * @param target file pointer to directory, this must exist and be a directory
    * @param replaceExist bool to specify if existing files should be replaced
    * @throws IOException
    */
   public static void movFilesNonRecursive( File src, File target, boolean replaceExist )
      throws IOException
   {
      RAS.entry( RASLevel.DEBUG_MID, src, target );
      
      if( src.exists() == false )
    	  throw new IOException("Source directory does not exist: "+src);
      if( target.exists() == false )
    	  throw new IOException("Target directory does not exist: "+target);
      if( src.isDirectory() == false )
    	  throw new IOException("Source is not a directory: "+src);
      if( target.isDirectory() == false )
    	  throw new IOException("Target is not a directory: "+target);
      
      //We cant move files to a location that is equal, so simply return
      if( src.getCanonicalPath().equals( target.getCanonicalPath() ) ) {
    	  RAS.exit( RASLevel.DEBUG_MID );
    	  return;
      }
      
      //get the list of files to see if they exist in the target
      File[] files = src.listFiles();
      if( files == null || files.length <= 0 ) {
    	  RAS.exit( RASLevel.DEBUG_MID );
    	  return;
      }

      for (int i=0; i<files.length; i++) {
    	  if( files[i].isFile() ) {
    		  String fileName = files[i].getName();
    		  int fileSep = fileName.lastIndexOf( File.separator );
    		  if( fileSep >= 0 )
    			  fileName = fileName.substring( fileSep+1 );
    		  File targetFile = new File( target+File.separator+fileName );
    		  
    		  //copy the file
    		  if( targetFile.exists() == false || replaceExist ) {
    			  RAS.traceText( RASLevel.DEBUG_MID, "Copy "+src+File.separator+files[i].getName()+" to "+target+File.separator+fileName );
    			  FileCopyUtil.copyFiles( new File(src+File.separator+files[i].getName()), targetFile, replaceExist );
    		  
    			  //delete the file
    			  RAS.traceText( RASLevel.DEBUG_MID, "Delete "+src+File.separator+files[i].getName() );
    			  // The source file is deleted only when it was copied to the target.
    			  FileCopyUtil.deleteFile( new File(src+File.separator+files[i].getName()) );
    		  }
    	  }
      }
      
      RAS.exit( RASLevel.DEBUG_MID );
      
   } // end movFilesNonRecursive      
   
   public static void main( String[] args) {
      RAS.entry( RASLevel.DEBUG_MID, args );

      try {
          File src = new File( "C:\\trash\\test_copy\\src" );
          File dest = new File( "C:\\trash\\test_copy\\dest" );

          if( src.exists() == false ) {
              System.out.println( "Source dir dosen't exist: " + src );
              RAS.exit( RASLevel.DEBUG_MID, "Source dir dosen't exist: " + src );
              return;
          }
          move( src, dest );

      } catch( IOException ioe ) {
    	  RAS.exception( ioe );
          System.out.println( "Copy failure" );
          ioe.printStackTrace();
      }
      
      RAS.exit( RASLevel.DEBUG_MID );
   }
}// end class FileCopyUtil

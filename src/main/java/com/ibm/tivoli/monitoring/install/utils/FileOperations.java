package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class FileOperations {
    
    /*
     * Get a list of files below fileName, if fileName is a file then only
     * fileName will be returned 
     * 
     * @param fileName the location from to start recurse on the file list
     * @param Vector   the list of files to append to from the fileName tree
     */
    public static Vector getRecurseiveFileList(String fileName, Vector vtList) {
    	//return only files
    	return getRecurseiveFileList(fileName, vtList, true);
    }//getRecurseiveFileList
    	
    /*
     * Get a list of files below fileName, if fileName is a file then only
     * fileName will be returned 
     * 
     * @param fileName the location from to start recurse on the file list
     * @param Vector   the list of files to append to from the fileName tree
     * @param Boolean true to return only files, false to return files and directorys
     */
    public static Vector getRecurseiveFileList(String fileName, Vector vtList, boolean fileOnly) {
        RAS.entry(RASLevel.DEBUG_MAX);
        
        // FileRecurseList keeps its list in shared static state, so it is cleared before each
        // walk, and concurrent calls would mix their results.
        FileRecurseList.clearList();

        FileRecurseList.getRecursiveFileList(fileName, vtList, fileOnly);

        //send out the full file list
        vtList = FileRecurseList.getFileList();
        
        RAS.exit(RASLevel.DEBUG_MAX);
        return vtList;
    }
    
    
    
    public static String getTempDir() {
        return getTempDir(null);
    }

    public static String getTempDir(String newTmpDir) {
        RAS.entry(RASLevel.DEBUG_MAX, newTmpDir);
        File tmpFile = null;
        try {
            // A temp file is created and deleted only to learn the system temp directory.
            tmpFile = File.createTempFile("temp",".file");
        } catch (IOException ioe) {
            RAS.exception(ioe);
            ioe.printStackTrace();
        }
        // If createTempFile failed, tmpFile is still null and this throws NullPointerException.
        tmpFile.delete();
        String tmpDir = tmpFile.getParent();

        // A null or empty newTmpDir returns the plain temp directory; otherwise the subdirectory
        // is appended and created.
        if (newTmpDir != null && !newTmpDir.equals("")) {
            tmpDir += File.separatorChar + newTmpDir;
            File tdle = new File(tmpDir);
            tdle.mkdirs();
        }

        RAS.exit(RASLevel.DEBUG_MAX);
        return tmpDir;
    }

    public static void mkDir(String dir) {
        File f = new File(dir);
        f.mkdirs();
    }

    /**
     * Writes text passed in line to the fileName.
     * @param line
     * @param fileName
     * @param append
     */
    public static void writeLineToFile(String line, String fileName, boolean append) {
        Object[] traceArgs = new Object[]{line, fileName, new Boolean(append)};
        RAS.entry(RASLevel.DEBUG_MAX, traceArgs);
        PrintWriter out = null;
        
        try {
            // append if requested
            out = new PrintWriter(new FileOutputStream(fileName, append), true);
            out.println(line);
            out.flush();
            out.close();
        }catch (Exception ex) {
            RAS.exception(ex);
            RAS.traceText(RASLevel.DEBUG_MID, "Could not write line to file: "+fileName);
        }
        RAS.exit(RASLevel.DEBUG_MAX);
    }
    
    /**
    * Reads the content of a file into a String.
    * If the file is not found a blank string is returned ("").
    * 
    * @param path
    * 
    * @return  -  a String version of a file
    */
   public static String readFileToString(String path){
       RAS.entry(RASLevel.DEBUG_MAX, path);
       File f = new File(path);
       String out = "";
       try {
           FileInputStream fis = new FileInputStream(f);
           BufferedInputStream bis = new BufferedInputStream(fis);
           // available() is used as the file length and one read() fills the buffer, so the
           // content can come back short. Bytes are decoded with the platform default charset.
           byte st[] = new byte[bis.available()];
           bis.read(st);
           out = new String(st);
           fis.close();
       } catch (Exception ioe) {
           // Any failure, including a missing file, returns "".
           RAS.exception(ioe);
       }
       
       RAS.exit(RASLevel.DEBUG_MAX, out);
       return out;
   }

    
    /**
     * Deletes all files below the dir structure.
     * 
     * @param dir
     * 
     * @return     -  true if dir itself was deleted, else false
     */
    public static boolean deleteFileRecursively(File dir) {
        RAS.entry(RASLevel.DEBUG_MAX, dir);
        if (dir.isDirectory()) {
                File[] entries = dir.listFiles();
                // listFiles() returns null if the directory cannot be read, and then this line
                // throws NullPointerException.
                int sz = entries.length;
                for (int i = 0; i < sz; i++) {
                    deleteFileRecursively(entries[i]);
                }
        }
        // Child delete failures are ignored, so this delete fails and returns false whenever
        // something below was left.
        boolean out = dir.delete();
        RAS.exit(RASLevel.DEBUG_MAX, out);
        return out;
    }
    
}

package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.util.Vector;

/**
 All access to this class is static. We set up a class variable
 called fileList which is a Vector and gets manipulated as we traverse
 the directory structure. Any specified directory in the tree is
 recursed if the recurse flag is true which means directories
 beneath the specified are traversed. For each file that is encountered that
 meets the filter criteria, is added to the list in fileList. When
 all files/subdirectories have been traversed, the resulting list is
 ready for use by using getFileList
*/
public class FileRecurseList 
{
  /**
   * Shared by every caller and never cleared by a traversal, so results accumulate across calls
   * until clearList is called.
   */
  private static Vector fileList = new Vector();

  /**
   Clears the file list
   */
  public static void clearList()
  {
    fileList.clear();
  }

  /**
   Builds the list of files that match the criteria. Recurses through directories
   @param fileName The name of the directory to recurse.
   */
  public static void getRecursiveFileList(String fileName)
  {
    // A null filter means every regular file found is added.
    getRecursiveFileList(fileName, null, true);
  }

  /**
   Builds the list of files that match the criteria. Depending upon
   the recurse flag, recurses through directories
   @param fileName The name of the directory to recurse.
   @param recurse If this is true, then we recurse beneath this directory
   */
  public static void getRecursiveFileList(String fileName, boolean recurse)
  {
    getRecursiveFileList(fileName, null, recurse);
  }

  /**
   Builds the list of files that match the criteria. Depending upon
   the recurse flag, recurses through directories
   @param fileName The name of the directory to recurse.
   @param filter Vector of file filtering keywords that can be applied to recurse. If this is
   specified, only files that match the filter will be included in the resulting list
   @param recurse If this is true, then we recurse beneath this directory
   */
  public static void getRecursiveFileList(String fileName, Vector filter, boolean recurse) 
  {
    Object[] args = {fileName, filter,  new Boolean(recurse)};
    RAS.entry(RASLevel.DEBUG_MID, args);
    String[] list;
    File file;
    String slash = File.separator;

    // A null name ends the call quietly with nothing added to the list.
    if (fileName == null) 
	{
	  RAS.exit(RASLevel.DEBUG_MID, "Return because fileName==null");
	  return;
	}

    try 
	{
      file = new File(fileName);
	}
    catch (NullPointerException ambEx)
	{
      RAS.exception(ambEx);
      ambEx.printStackTrace();
	  RAS.exit(RASLevel.DEBUG_MID, "Return after exception");
      return;
	}

    if (file == null)
	{
	  RAS.exit(RASLevel.DEBUG_MID, "Return because file==null");
      return;
	}

    boolean isDirectory;
    try 
	{
      // A path that does not exist, or is a regular file, is not a directory, so the call adds
      // nothing; only entries beneath a directory are ever listed.
      isDirectory = file.isDirectory();
	}
    catch (SecurityException ambE) 
	{
      RAS.exception(ambE);
      ambE.printStackTrace();
      RAS.exit(RASLevel.DEBUG_MID, "Return after exception");
      return;
    }

      if (isDirectory) 
	  {
        try 
		{
          list = file.list();
		}
        catch(Exception ambEx) 
		{
          RAS.exception(ambEx);
          ambEx.printStackTrace();
		  RAS.exit(RASLevel.DEBUG_MID, "Return after exception");
          return;
        }

        // list() gives null when the directory can't be read
        if (list == null)
        {
          RAS.exit(RASLevel.DEBUG_MID, "Return because list==null");
          return;
        }

		// Loop through entire directory
        for (int i=0; i<list.length; i++) 
		{
          // Paths are built by joining with the platform separator, so the stored names keep
          // whatever form the caller passed in, relative or absolute.
          String newName = new String(fileName + slash + list[i]);
          File test;

          try 
		  {
            test = new File(newName);
		  }
          catch(NullPointerException ambEx) 
		  {
            RAS.exception(ambEx);
            ambEx.printStackTrace();
			RAS.exit(RASLevel.DEBUG_MID, "Return after exception");
            return;
		  }

		  //if the directory is null, the loop should go to the next
		  if (null == test)
		  {
		    continue;
		  }

          if (test.isDirectory()) 
		  {
			// call myself if my recurse flag is set
            if (recurse) 
			{
              // The same filter and flag are passed down, so every level applies identical
              // criteria; without the flag only the top directory's files are listed.
              getRecursiveFileList(newName, filter, recurse);
			}
		  }
          else if(test.isFile()) 
		  {
            // do I have a filter vector?
			if ( (filter != null) && (filter.size() > 0))
			{
			  String token = "";
			  String searchCriteria = "";
			  String searchText = "";
			  boolean foundSpecification = false;
	
			  // Loop through all of the filter objects and compare with file name
			  for (int filterCounter =0; filterCounter < filter.size(); ++ filterCounter)
			  {
		        // Each token must be a String whose first character picks the match kind and whose
		        // text starts at index 2; for "e:.jar" the kind is "e" and the text is ".jar". A
		        // token shorter than two characters throws StringIndexOutOfBoundsException.
		        token = (String) filter.elementAt(filterCounter);

                // decipher the token and strip off the complexities
			    searchCriteria = token.toLowerCase().substring(0,1);

			    // get the text to look for
			    searchText = token.toLowerCase().substring(2,token.length());

			    // see what they are looking for
			    String fn = test.getName().toLowerCase();

			    // Matching is case-insensitive on the file name only, not on its directory. Tokens
			    // with any other first character never match.
			    if (searchCriteria.equals("s"))
				{
				  // see if the filename starts with the searchText
			      if(fn.startsWith(searchText))
				  {
				    // The first matching token is enough; the filter is an OR of its tokens.
				    foundSpecification = true;
					break;
				  }
				}
			    else if (searchCriteria.equals("c"))
				{
				  // see if the contents of the filename have the searchText
			      if(fn.indexOf(searchText) != -1)
				  {
				    foundSpecification = true;
					break;
				  }
				}
				else if (searchCriteria.equals("e"))
				{
				  // see if the filename ends with searchText
			      if(fn.endsWith(searchText))
				  {
				    foundSpecification = true;
					break;
				  }
				}
			  } // for

			  if (foundSpecification)
			  {
                // A file is added at most once per traversal, even when several tokens match it.
                fileList.add(newName);
			  }
			}
			else
			{
              fileList.add(newName);
			}
          }
          else 
		  {
            // Entries that are neither directories nor regular files are logged and skipped.
            RAS.traceText(RASLevel.LOG_INFO, "WARNING: The item is not a directory or a file: " + newName + 
						  ", it might be a named pipe.");
          }
        } // for  
      }
    RAS.exit(RASLevel.DEBUG_MID);
  }

  /**
   Return a Vector of the path names of all files found during recursion
   @return Vector of Strings that name each file in the list
   */
  public static Vector getFileList()
  {
    // The live list is returned, not a copy, so changes by the caller show up in later traversals.
    return fileList;
  }
  
  /**
   * Replaces the file list
   * @param fileList the new list
   */
  public static void setFileList(Vector fileList)
  {
	  FileRecurseList.fileList = fileList;
  }
}

/*
 * Presents a two-level virtual tree to a file chooser: a home directory made of C:\ plus the given
 * path, and a user directory at that path plus "/user". Listing home asks ResourceFileManager for
 * names in path, and any other parent lists names in the user path. Either way, names starting
 * with "$" are dropped and the chooser's Go Up button is disabled at home and enabled elsewhere.
 * In local mode the real disk listing is filtered by the wildcard patterns instead. Every parent
 * lookup returns home.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.pres.ResImage;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

public class ResourceFileSystemView extends FileSystemView
{

  static Unit unit = null;

  static
  {
    unit = new Unit("ResourceFileChooser", "candle.fw.pres.dialogs", "1.3");
  }

  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  public static final String  HIDDEN_PREFIX = "$";

  public static final String  C_DIR         = "C:\\";
  String[]                    types         = new String[0];
  String                      userPath;
  String                      path;
  String                      specialFileName = null;

  FileSystemView              origFileSystemView = null;

  boolean                     isLocal = false;

  boolean                     homeDir;

  public ResourceFileSystemView(String[] types, String path)
  {
    this(types, path, null);
  }


  public ResourceFileSystemView(String[] types, String path, boolean isLocal)
  {
    this(types, path, null, isLocal);
  }

  public ResourceFileSystemView(String[] types, String path, String specialFileName)
  {
    this(types, path, specialFileName, false);
  }


  public ResourceFileSystemView(String[] types, String path, String specialFileName, boolean isLocal)
  {
    // The platform view is captured once here and used for root checks, root display names and
    // folder creation.
    origFileSystemView = FileSystemView.getFileSystemView();
    this.types = types;
    this.path = path;
    this.specialFileName = specialFileName;
    // With path "maps" this gives "maps/user", whose trailing "user" makes MyFile treat it as a
    // directory.
    this.userPath = this.path + "/" + "user";
    this.isLocal = isLocal;
  }

  public String getPath()
  {
    return path;
  }

  public String getUserPath()
  {
    return userPath;
  }

  public File[] getRoots()
  {
    File[] list = new MyFile[2];
    list[0] = new MyFile(C_DIR, path);
    list[1] = new MyFile(C_DIR, userPath);
    return list;
  }

  public File getHomeDirectory()
  {
    return new MyFile(C_DIR, path);
  }

  public File getDefaultDirectory()
  {
    return getHomeDirectory();
  }

  /**
   * Every file, including home itself, has home as its parent, so Go Up from the user directory
   * lands at home, and from home it stays there.
   */
  public File getParentDirectory(File f)
  {
    return getHomeDirectory();
  }

  public String getSystemDisplayName(File f)
  {
    // Roots are named by the platform view; everything else shows only its last path element.
    if (isFileSystemRoot(f))
    {
      return origFileSystemView.getSystemDisplayName(f);
    }
    else
    {
      return f.getName();
    }
  }

  /**
   * Uses the same ordered tests as the chooser's file view, except that .properties files get no
   * map icon here; they fall through to the dot test and return null.
   */
  public Icon getSystemIcon(File f)
  {
    if (f.toString().toLowerCase().endsWith(".ivl"))
    {
      return new ImageIcon(ResImage.getImage("MAP_FILE_ICON"));
    }
    else if (f.toString().toLowerCase().endsWith(".css"))
    {
      return new ImageIcon(ResImage.getImage("STYLE_FILE_ICON"));
    }
    else if (f.toString().toLowerCase().endsWith(".png") || f.toString().toLowerCase().endsWith(".gif")
             || f.toString().toLowerCase().endsWith(".jpg"))
    {
      return new ImageIcon(ResImage.getImage("BACKGROUND_FILE_ICON"));
    }
    else if (f.toString().toLowerCase().endsWith(".au") || f.toString().toLowerCase().endsWith(".wav"))
    {
      return new ImageIcon(ResImage.getImage("SOUND_FILE_ICON"));
    }
    else if (f.toString().indexOf("<")>=0)
    {
      return new ImageIcon(ResImage.getImage("BLANK"));
    }
    else if (f.toString().indexOf(".")<0)
    {
      return new ImageIcon(ResImage.getImage("FOLDER"));
    }
    else
      return null;
  }

  public boolean isRoot(File f)
  {
    return origFileSystemView.isRoot(f);
  }

  public File[] getFiles(File parent, boolean useFileHiding)
  {

    MyFile[] files = null;
    File[] list = null;

    if (isLocal)
    {
      // Local mode lists the real directory through the base class and keeps only names matching
      // one of the wildcard patterns; the "$" hiding is not applied here.
      list = super.getFiles(parent, useFileHiding);
      Array array = new Array();
      for (int i = 0; i < list.length; i++)
      {
        String str = list[i].getName();
        for (int j = 0; j < types.length; j++)
        {
          if (FW_Utility.matchWildCard(str, types[j]))
          {
            array.add(str);
          }
        }
      }
      files = new MyFile[array.size()];
      for (int i = 0; i < array.size(); i++)
      {
        files[i] = new MyFile(parent, array.at(i).toString());
      }
    }
    else
    {
      Array array = new Array();
      Array array2 = new Array();
      // File equality compares paths, so only a parent equal to C:\ plus path lists the home
      // names; any other parent lists the user directory.
      if (parent.equals(getHomeDirectory()))
      {
        array = ResourceFileManager.getFileList(types, path, true, specialFileName);
        // Disabled at home because home is its own parent; the button is a static held by the
        // chooser.
        ResourceFileChooser.setUpButtonEnabled(false);
      }
      else
      {
        array = ResourceFileManager.getFileList(types, userPath, true, specialFileName);
        ResourceFileChooser.setUpButtonEnabled(true);
      }
      // Names beginning with "$" are hidden, so "$index.ivl" is dropped while "index.ivl" is kept.
      for (Enumeration iEnum = array.elements(); iEnum != null && iEnum.hasMoreElements();)
      {
        String obj = (String) iEnum.nextElement();
        if (!isHiddenFile(obj))
        {
          array2.add(obj);
        }
      }
      files = new MyFile[array2.size()];
      for (int i = 0; i < array2.size(); i++)
      {
        // Each MyFile stores only the bare name, so an entry named "user" reports itself as a
        // directory.
        files[i] = new MyFile(parent, array2.at(i).toString());
      }
    }
    return files;
  }

  public boolean isHiddenFile(File f)
  {
    return isHiddenFile(f.toString());
  }

  public boolean isHiddenFile(String name)
  {
    return name.startsWith(HIDDEN_PREFIX);
  }

  public File createNewFolder(File f) throws IOException
  {
    // The platform view creates the folder, and the result is rewrapped by its path so it follows
    // MyFile's directory rules.
    return new MyFile(origFileSystemView.createNewFolder(f).getPath());
  }

  public class MyFile extends File
  {

    String fileName = null;

    public MyFile(String a)
    {
      super(a);
      fileName = a;
    }

    public MyFile(String a, String b)
    {
      super(a, b);
      fileName = b;
    }

    public MyFile(File a, String b)
    {
      super(a, b);
      fileName = b;
    }

    public boolean isDirectory()
    {
      if (fileName.endsWith("user") || fileName.endsWith(path))
        return true;
      else
        return false;
    }

    public boolean isFile()
    {
      if (!isDirectory())
        return true;
      else
        return false;
    }

    public File getCanonicalFile()
    {
      return this;
    }

    public boolean exists()
    {
      return true;
    }
  }

}

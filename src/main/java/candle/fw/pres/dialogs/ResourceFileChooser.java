/*
 * Provides a file chooser over a ResourceFileSystemView; the constructor casts the given view to
 * that type, so any other view fails there. It allows files only and draws icons by extension.
 * Each time a UI is installed, it walks the component tree to hide New Folder, disable combo boxes
 * and keep the Go Up button in a static field that the view toggles while listing. Selecting the
 * user directory is refused.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.ResImage;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.ComponentUI;

public class ResourceFileChooser extends JFileChooser
{

  static Unit unit = null;

  static
  {
    unit = new Unit("ResourceFileChooser", "candle.fw.pres.dialogs", "1.3");
  }

  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  ResourceFileSystemView  fsv = null;

  public ResourceFileChooser(FileSystemView fsv, String title)
  {
    this(fsv, title, true);
  }

  public ResourceFileChooser(FileSystemView fsv, String title, boolean homeDir)
  {
    super(fsv);
    this.fsv = (ResourceFileSystemView) fsv;
    setDialogTitle(title);
    setFileView(new myFileView());
    this.homeDir = homeDir;
    setFileSelectionMode(JFileChooser.FILES_ONLY);

    // When not starting at home, the chooser opens in the view's user path; that MyFile's name
    // ends in "user", so it counts as a directory.
    if (!homeDir)
      setCurrentDirectory(new MyFile("C:\\", ((ResourceFileSystemView) fsv).getUserPath()));
  }
  private boolean homeDir = false;

  protected void setUI(ComponentUI newUI)
  {
    super.setUI(newUI);

    customizeUI(this);
  }

  private void customizeUI(Container container)
  {
    for (int i = 0, c = container.getComponentCount(); i < c; i++)
    {
      Component comp = container.getComponent(i);
      if (comp instanceof JButton)
      {
        JButton button = (JButton) comp;
        Action a = button.getAction();
        if (a != null)
        {
          String actionName = (String) a.getValue(Action.NAME);
          // Buttons are recognised by their Action's NAME text, so a button without an Action, or
          // with other text, is left alone.
          if (actionName != null && actionName.equals("New Folder"))
          {
            button.setVisible(false);
          }
          else if (actionName != null && actionName.equals("Go Up"))
          {
            upButton = button;
          }
        }
      }
      if (comp instanceof JComboBox)
      {
        comp.setEnabled(false);
      }
      if (comp instanceof Container)
      {
        customizeUI((Container) comp);
      }
    }
  }

  public void approveSelection()
  {
    // A selection whose path ends in "user" is the user directory, so approval is skipped and the
    // dialog stays open.
    if (getSelectedFile().toString().endsWith("user"))
      return;
    super.approveSelection();
  }


  /**
   * Static, so only the Go Up button of the most recently customised chooser is kept and toggled
   * by the view's getFiles.
   */
  private static JButton upButton = null;

  public static void setUpButtonEnabled(boolean enabled)
  {
    if (upButton != null)
      upButton.setEnabled(enabled);
  }


  public class myFileView extends FileView
  {
    public Icon getIcon(File f)
    {
      // Tests run in order on the lowercased path: known extensions first, then names containing
      // "<" get a blank icon, other names without a dot get the folder icon, and null leaves the
      // icon to the look and feel.
      if (f.toString().toLowerCase().endsWith(".ivl") || f.toString().toLowerCase().endsWith(".properties"))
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

    public Boolean isTraversable(File f)
    {
      // Paths ending in "user" are always traversable; null defers the decision to the chooser's
      // default handling.
      MyFile f2 = new MyFile(f.toString());
      if (f2.toString().toLowerCase().endsWith("user"))
        return new Boolean(true);
      else
        return null;
    }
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

    /**
     * Only the stored last constructor argument is tested, not the full path; a name such as
     * "maps/user", or one ending in the view's path, counts as a directory.
     */
    public boolean isDirectory()
    {
      if (fileName.toString().endsWith("user") || fileName.endsWith(fsv.getPath()))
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

    /**
     * Returns itself instead of resolving against the disk, and exists reports true, so listed
     * entries need no real file behind them.
     */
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

/*
 * Handles the sound options panel by looking up its named components once it is built and moving
 * their values to and from a PBasedPanelDataPool. afterPanelBuilt wires two buttons: Browse opens
 * a resource file chooser over the sounds folder, and Global runs GlobalSoundOptionsDialog on the
 * same pool and then, unless Protect is checked, refreshes the fields from the best-fit sound
 * record. setData must have supplied the pool before Global is pressed or getData runs, and
 * getData writes the Name, Enable and Protect values back into that pool.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * SoundOptionsPanelHandler class is the panel handler for the sound options panel.
 */
public class SoundOptionsPanelHandler extends CPanelBaseHandler implements KfwIds
{

   /**
    * Trace unit shared by all instances and used for the entry and exit trace of each traced
    * method.
    */
   private static Unit unit = null;

   static
   {
      unit = new Unit("SoundOptionsPanelHandler", "candle.fw.pres.dialogs", "1.2");
   }

   private CPanel cPanel = null;
   private Bundle bundle;
   private JPanel rootPanel;
   private PBasedPanelDataPool thePool;

   private JTextField name = null;
   private JButton browse = null;
   private JCheckBox protect = null;
   private JCheckBox enable = null;
   private JButton global = null;

   /**
    * Both constants are handed to ResourceFileSystemView when openSound builds its chooser.
    */
   public static final String SOUND_PATH = "classes/candle/fw/resources/sounds";
   public static final String[] SOUND_TYPES =
   { "*.wav", "user" };

   public SoundOptionsPanelHandler()
   {
      super();

      bundle = KfwBundle.getBundle();
   }

   public void beforePanelBuilt(CPanelDialog panelDialog)
   {
      final Function function;
      function = unit.entry(entryOf.Public, "beforePanelBuilt()");

      super.beforePanelBuilt(panelDialog);

      function.exit();
   }

   public void afterPanelBuilt()
   {
      final Function function;
      function = unit.entry(entryOf.Public, "afterPanelBuilt()");

      super.afterPanelBuilt();
      cPanel = tPanel();

      // These lookups depend on the panel resource defining components with exactly these names
      // and types.
      rootPanel = (JPanel) cPanel.getComponent("Root");

      name = (JTextField) cPanel.getComponent("Name");
      browse = (JButton) cPanel.getComponent("Browse");
      protect = (JCheckBox) cPanel.getComponent("Protect");
      enable = (JCheckBox) cPanel.getComponent("Enable");
      global = (JButton) cPanel.getComponent("Global");

      browse.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            openSound();
         }
      });

      global.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The global dialog edits the same pool, so after run returns the sound list under
            // "-10600" is reread; a checked Protect box keeps the current field values.
            GlobalSoundOptionsDialog globalDlg = new GlobalSoundOptionsDialog(WindowAdapter.getFrame(rootPanel), thePool);

            globalDlg.run();
            if (!protect.isSelected())
            {
               updateSoundInfo((Sequence) thePool.getCurrentValue("-10600"));
            }
         }
      });

      function.exit();
   }

   public void updateSoundInfo(Sequence sounds)
   {
      final Function function;
      function = unit.entry(entryOf.Public, "updateSoundInfo( Sequence)");
      // Picks the record that best fits the pool's initial value under "-17003"; when no record is
      // found, all three fields stay as they are.
      PropertySet sr = SoundRecordHelper.getBestFitSoundRecord(sounds,
            (String) thePool.getInitialValue("-17003"));

      if (sr != null)
      {
         name.setText((String) sr.getProperty("-10601"));
         enable.setSelected(((Boolean) sr.getProperty("-10602")).booleanValue());
         // A record whose "-1022" property is "*" always clears Protect; any other record sets
         // Protect from its own "-10603" property.
         if( ((String)sr.getProperty("-1022")).equals("*"))
            protect.setSelected(false);
         else
             protect.setSelected(((Boolean) sr.getProperty("-10603")).booleanValue());
      }
      function.exit();
   }

   public void openSound()
   {
      final Function function;
      function = unit.entry(entryOf.Public, "openSound()");
      // The new frame serves only as the parent of the chooser dialog.
      final JFrame frame = new JFrame();

      // Existing text starting with "user" in any case, for example "User/ding.wav", makes the
      // chooser open with allFiles false.
      boolean allFiles = true;

      if ((name != null) && (name.getText().toLowerCase().startsWith("user")))
      {
         allFiles = false;
      }

      ResourceFileChooser fileChooser =
         new ResourceFileChooser(new ResourceFileSystemView(SOUND_TYPES, SOUND_PATH), bundle.getString("KFWz002012") , allFiles);

      if (name != null)
      {
         fileChooser.setSelectedFile(new File(name.getText()));
      }

      int status = fileChooser.showOpenDialog(frame);
      String filespecToStore = null;

      // The stored path gets the "user/" prefix only when the chooser's current directory ends
      // with "user"; for example, choosing ding.wav inside .../sounds/user gives "user/ding.wav",
      // and choosing it elsewhere gives "ding.wav".
      if (fileChooser.getSelectedFile() != null)
      {
         if (fileChooser.getCurrentDirectory().toString().toLowerCase().endsWith("user"))
         {
            filespecToStore = "user/" + fileChooser.getSelectedFile().getName();
         }
         else
         {
            filespecToStore = fileChooser.getSelectedFile().getName();
         }
      }

      // The name field changes only on approval, so a cancelled chooser leaves the existing text
      // in place.
      if (status == JFileChooser.APPROVE_OPTION)
      {
         if (filespecToStore != null)
         {
            name.setText(filespecToStore);
         }
      }
      function.exit();
   }

   public void setData(Object o)
   {
      final Function function;
      function = unit.entry(entryOf.Public, "setData(Object)");
      // Any argument that is not a PBasedPanelDataPool is ignored and is not passed on to the
      // superclass either.
      if(o instanceof PBasedPanelDataPool)
      {
          thePool = (PBasedPanelDataPool)o;
          super.setData(o);
      }
      function.exit();
   }

   public void getData()
   {
      final Function function;
      function = unit.entry(entryOf.Public, "getData()");
      // The superclass runs first, so the three widget values written next replace whatever it
      // stored under the same keys.
      super.getData();
      thePool.setCurrentValue("Name", name.getText());
      thePool.setCurrentValue("Enable", new Boolean(enable.isSelected()));
      thePool.setCurrentValue("Protect", new Boolean(protect.isSelected()));
      function.exit();
   }

   /** Releases resources and references. */
   public void cleanup()
   {
      final Function function;
      function = unit.entry(entryOf.Public, "cleanup()");

      // The panel is cleaned up before its reference is dropped, and super.cleanup runs last,
      // after every field has been cleared.
      cPanel.cleanup();
      cPanel = null;
      thePool = null;
      rootPanel = null;
      bundle = null;

      name = null;
      browse = null;
      protect = null;
      enable = null;
      global = null;

      super.cleanup();
      function.exit();
   }
}

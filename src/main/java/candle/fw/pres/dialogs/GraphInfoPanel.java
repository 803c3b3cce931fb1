package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.ResourceLoaderPeer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.adapters.ObjectArray;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GraphInfoPanel extends TabbedSettingsPanel implements ChartConstants {
  /**
   * This trace unit names every entry and exit logged by this class.
   */
  static Unit unit = new Unit ("GraphInfoPanel", "candle.fw.pres.dialogs", "1.3");

  /** Resource path for style sheets */
  public  final static String     CSS_PATH = "classes/candle/fw/resources/styles";
  /** Leading character that marks a hidden file */
  public  final static char       CSS_HIDDEN_PREFIX = '$';
  public  final static String[]   CSS_TYPES = {"css"};
  /**File path for image */
  public  final static String     IMAGE_PATH = "classes/candle/fw/resources/backgrounds";
  public  final static String[]   IMAGE_TYPES = { "png", "gif", "jpg", "ivl" };
  /**File path for maps */
  public  final static String     MAP_PATH = "classes/candle/fw/resources/maps";
  public  final static String[]   MAP_TYPES = { "ivl" };
  /** Extension for maps files */
  public  final static String[]   MAP_EXT_TYPES = {"*.ivl", "user"};
  /** Extension for image files */
  public  final static String[]   IMAGE_EXT_TYPES = { "*.png", "*.gif", "*.jpg", "*.ivl", "user" };
  /** Extension for style sheet files*/
  public  final static String[]   CSS_EXT_TYPES = {"*.css", "user"};

  /** Text shown when no background is set */
  private String            BLANK_BACKGROUND = KfwBundle.getBundle().getString("KFWy0018");

  /** Flag for background type selection */
  private boolean           backgroundIsMap;

  /** Check box for map type selection */
  private JRadioButton      mapCheckBox;
  /** Check box for background type selection */
  private JRadioButton      bgCheckBox;
  /** Check box for fitting the background to the page */
  private JCheckBox         fitCheckBox;
  /** Text field used for the background file name */
  private JTextField        backgroundNameField;
  /** Button that is used to browse for background file name */
  private JButton           backgroundNameBrowseButton;
  /** Text field used for the css file name */
  private JTextField        cssNameField;
  /** Button that is used to browse for css file name */
  private JButton           cssNameBrowseButton;

  /** Pane used to find the owning frame of the file chooser */
  private JPanel            cssBasePane;

  /** Resource bundle callback handle */
  private Bundle            kfwBundle = KfwBundle.getBundle();

  //------------------------------------------------------------------------
  /**
   * Construct a new <B>GraphInfoPanel</B>.
   *
   * The default constructor.
   */
  public GraphInfoPanel() {
      Function function = unit.entry (entryOf.Public, "GraphInfoPanel()");

      // Exit routine
      function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Initialize GraphInfoPanel
   *
   * @param editDef Adapter definition holding the graph state
   * @param title Tool title
   * @param model Not used
   */
  public void init (MutablePBased editDef, String title, PBasedModel model) {
    Function function = unit.entry (entryOf.Public, "init(MutablePBased,String,PBasedModel)");

    // Check for necessary parameters
    if (editDef == null) {
      // A null definition is logged when error tracing is on and then rejected.
      if (function.isTracing(classOf.Error) ) function.print("Exception: adapter definition parameter is null.");
      throw new NullPointerException();
    }

    // Save off the adapter definition
    this.editDef = editDef;

    // Hang on to associated state
    state = (PBasedModel) editDef.getProperty("-1029");

    // Save off the tool title
    if (title != null) this.title = title;
    else this.title = "";

    // Add listener to the state model
    addPropertyListener((PBasedModel) state);

    // Create the components

    // Initialize Map checkbox
    mapCheckBox = new JRadioButton(kfwBundle.getString("KFWy0015"));
    mapCheckBox.setName("GraphInfoPanel.mapCheckBox");
    mapCheckBox.setToolTipText(kfwBundle.getString("KFWy0016"));
    mapCheckBox.setSelected(false);
    mapCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        doMap(event);
      }
    });

    // Add change listener to map checkbox
    mapCheckBox.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent evt) {
        // These change listeners keep the two buttons mutually exclusive by hand. Selecting one
        // clears the other.
        if (mapCheckBox.isSelected()) bgCheckBox.setSelected(false);
      }
    });

    // Initialize Background Image checkbox
    bgCheckBox = new JRadioButton(kfwBundle.getString("KFWy0019"));
    bgCheckBox.setName("GraphInfoPanel.bgCheckBox");
    bgCheckBox.setToolTipText(kfwBundle.getString("KFWy0020"));
    bgCheckBox.setSelected(false);
    bgCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        doMap(event);
      }
    });

    // Add change listener to background image checkbox
    bgCheckBox.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent evt) {
        // This is the mirror of the map listener, so selecting an image background clears the map
        // button.
        if (bgCheckBox.isSelected()) mapCheckBox.setSelected(false);
      }
    });

    //Initialize Fit to Page check box
    fitCheckBox = new JCheckBox(kfwBundle.getString("KFWy0016a"));
    fitCheckBox.setName("GraphInfoPanel.fitCheckBox");
    fitCheckBox.setToolTipText(kfwBundle.getString("KFWy0016b"));
    fitCheckBox.setSelected(false);
    fitCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        doFit(event);
      }
    });

    // Initialize background name field
    backgroundNameField = new JTextField();
    backgroundNameField.setName("GraphInfoPanel.backgroundNameField");
    backgroundNameField.setToolTipText(kfwBundle.getString("KFWy0017"));
    backgroundNameField.addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent event) {
        doBackgroundName(event);
      }
      public void focusGained(FocusEvent event) {}
    });

    // Initialize browse button
    backgroundNameBrowseButton = new JButton(ResString.getString("MAINPA01"));
    backgroundNameBrowseButton.setName("GraphInfoPanel.backgroundNameBrowseButton");
    backgroundNameBrowseButton.setToolTipText(ResString.getString("MAINPA02"));
    backgroundNameBrowseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        doBackgroundNameBrowse(event);
      }
    });

    // Initialize css name field
    cssNameField = new JTextField();
    cssNameField.setName("GraphInfoPanel.cssNameField");
    cssNameField.setToolTipText(kfwBundle.getString("KFWy0011"));
    cssNameField.addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent event) {
        doCssName(event);
      }
      public void focusGained(FocusEvent event) {}
    });

    // Initialize browse button
    cssNameBrowseButton = new JButton(ResString.getString("MAINPA01"));
    cssNameBrowseButton.setName("GraphInfoPanel.cssNameBrowseButton");
    cssNameBrowseButton.setToolTipText(ResString.getString("MAINPA02"));
    cssNameBrowseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        doCssNameBrowse(event);
      }
    });

    // Create the containers

    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    JPanel bgRadioBtnPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    bgRadioBtnPanel.add(mapCheckBox, gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    bgRadioBtnPanel.add(bgCheckBox, gbc);
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    bgRadioBtnPanel.add(fitCheckBox, gbc);

    JPanel GetMapPanel = new JPanel(new GridBagLayout());
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,4);
    GetMapPanel.add(backgroundNameField, gbc);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    GetMapPanel.add(backgroundNameBrowseButton, gbc);

    JPanel bgGetMapPanel = new JPanel(new GridBagLayout());
    bgGetMapPanel.setBorder(BorderFactory.createTitledBorder(kfwBundle.getString("KFWy0014")));
    gbc.gridx = 0;
    gbc.gridy = 0;
    bgGetMapPanel.add(bgRadioBtnPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    bgGetMapPanel.add(GetMapPanel, gbc);

    JPanel cssPanel = new JPanel(new GridBagLayout());
    cssPanel.setBorder(BorderFactory.createTitledBorder(kfwBundle.getString("KFWy0010")));
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,4);
    cssPanel.add(cssNameField, gbc);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    cssPanel.add(cssNameBrowseButton, gbc);

    panel.add(bgGetMapPanel);
    panel.add(cssPanel);

    // Add components and panels to tab pane
    setTabPlacement(SwingConstants.BOTTOM);
    addTab(kfwBundle.getString("KFWy0012"), panel);
    setPreferredSize(new Dimension(300, 220));

    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Update internal state as appropriate to reflect any changes to the viewed component
   */
  public void updateStateFromComponent() {
    // All routines do their own writing, nothing to do here.
  }

  //------------------------------------------------------------------------
  /**
   * Update viewed component as appropriate to reflect any changes to the internal state
   */
  public void updateComponentFromState() {
    Function function = unit.entry (entryOf.Public, "updateComponentFromState()");
    if (editDef == null) {
      function.exit();
      return;
    }

    // Grab the graph state and set initial values
    state = (PBasedModel) editDef.getProperty("-1029");
    String            graphMapName;
    try {
      graphMapName = (String) state.getProperty("-3000");

      // The stored value has the form "id:file", so "-5115:world.ivl" splits into id "-5115" and
      // file "world.ivl". A value with no colon or a null property throws here and falls to the
      // catch, which shows the blank background text.
      int index = graphMapName.indexOf(":");
      String id = graphMapName.substring(0, index);
      String file = graphMapName.substring(index + 1);
      // Strip the file extension when only one extension is valid for the type
      if ( ( id.equals("-5115") && MAP_TYPES.length == 1) ||
           ( id.equals("-3000") && IMAGE_TYPES.length == 1) ) {
        // The extension is hidden only when the type allows a single extension. MAP_TYPES has one
        // entry, so "world.ivl" shows as "world". IMAGE_TYPES has four entries, so image names
        // keep their extension.
        int period = file.lastIndexOf(".");
        if (period >= 0) {
          file = file.substring(0, period);
        }
      }
      backgroundNameField.setText(file);
      if (id.equals("-5115")) {
        mapCheckBox.setSelected(true);
        bgCheckBox.setSelected(false);
      } else {
        mapCheckBox.setSelected(false);
        bgCheckBox.setSelected(true);
      }
    } catch (Exception exception) {
      backgroundNameField.setText(BLANK_BACKGROUND);
      mapCheckBox.setSelected(false);
      bgCheckBox.setSelected(true);
    }
    // This is read after the radio buttons are set so that browsing and name updates use the path
    // and prefix of the type now shown.
    backgroundIsMap = mapCheckBox.isSelected();


    try {
    	// A missing fit flag defaults to false. A value of the wrong type falls to the catch and
    	// also clears the box.
    	Boolean fitBackground = (Boolean) state.getProperty("-4258", Boolean.FALSE);
    	fitCheckBox.setSelected(fitBackground.booleanValue());
    }
    catch (Exception exception) {
    	fitCheckBox.setSelected(false);
    }
    // A map background forces fit to page on and locks the box, overriding whatever "-4258" holds.
    if ( backgroundIsMap == true ) {
    	fitCheckBox.setSelected(true);
    	fitCheckBox.setEnabled(false);
    }
    else{
    	fitCheckBox.setEnabled(true);
    }

    try {
      String cssName = (String) state.getProperty("-4274");
      // A missing or non-String style sheet value leaves the field empty.
      cssNameField.setText(cssName);
    } catch (Exception exception) {
      cssNameField.setText("");
    }
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Map checkbox event processing routine. Set string in pbased model
   *
   * @param event The <I>ActionEvent</I> that caused the Invocation
   */
  private void doMap (ActionEvent event) {
    Function function = unit.entry (entryOf.Private, "doMap(ActionEvent)");

    JRadioButton source = (JRadioButton) event.getSource();
    if (!source.isSelected()) {
      // Clicking the type already chosen keeps it chosen and leaves the background as is.
      source.setSelected(true);
      function.exit();
      return;
    }
    try {
      // Both radio buttons call this handler. It only looks at the map button to decide the type.
      backgroundIsMap = mapCheckBox.isSelected();
      if (backgroundIsMap) {
        // Switching type replaces the stored background with the default file of the new type, for
        // example "-5115:default.ivl" for a map or "-3000:default.png" for an image.
        state.putProperty("-3000", "-5115:default." + MAP_TYPES[0]);
        fitCheckBox.setSelected(true);
        fitCheckBox.setEnabled(false);
      } else {
        state.putProperty("-3000", "-3000:default." + IMAGE_TYPES[0]);
        fitCheckBox.setSelected(false);
        fitCheckBox.setEnabled(true);
      }
      // Fit is written after the box was forced, so the model matches the box for both types.
      state.putProperty("-4258", fitCheckBox.isSelected());
    } catch (Exception exception) {}

    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Fit checkbox event processing routine. Set flag in pbased model
   *
   * @param event The <I>ActionEvent</I> that caused the Invocation
   */
  private void doFit (ActionEvent event) {
    Function function = unit.entry (entryOf.Private, "doFit(ActionEvent)");

    state.putProperty("-4258", fitCheckBox.isSelected());
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Background name field event processing routine.
   *
   * @param event The <I>FocusEvent</I> that caused the Invocation
   */
  private void doBackgroundName (FocusEvent event) {
    Function function = unit.entry (entryOf.Private, "doBackgroundName(FocusEvent)");
    updateBackgroundName();
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Background name browse button event processing routine.
   *
   * @param event The <I>ActionEvent</I> that caused the Invocation
   */
  private void doBackgroundNameBrowse (ActionEvent event) {
    Function function = unit.entry (entryOf.Private, "doBackgroundNameBrowse(ActionEvent)");

    // invoke the file chooser.
    if ( backgroundIsMap ) {
        chooseFile(kfwBundle.getString("KFWy0013"), MAP_PATH, MAP_EXT_TYPES, BLANK_BACKGROUND, backgroundNameField);
    } else {
       chooseFile(kfwBundle.getString("KFWy0013"), IMAGE_PATH, IMAGE_EXT_TYPES, BLANK_BACKGROUND, backgroundNameField);
    }

    // Read the resulting user entered name
    updateBackgroundName();
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Update the background name information from the text field.
   */
  private void updateBackgroundName () {
    Function function = unit.entry (entryOf.Private, "updateBackgroundName()");
    try {

      String fileName = backgroundNameField.getText();

      // Both the placeholder text and an all-blank entry remove the background property instead of
      // storing an empty file name.
      if (fileName.equals(BLANK_BACKGROUND) || fileName.trim().equals("")) { // If blank then remove the background entry.
          state.removeProperty("-3000");
      } else {
        // Add the default extension when none is given and only one
        // extension is valid for the type.
        if (backgroundIsMap) {
          // This reverses the stripping done in updateComponentFromState. A map name "world" with
          // no period is stored as "-5115:world.ivl". Image names have four possible extensions,
          // so they are stored as typed.
          if(fileName.lastIndexOf(".") == -1 && MAP_TYPES.length == 1)
            fileName = fileName+"."+MAP_TYPES[0];
          state.putProperty("-3000", "-5115:" + fileName);
        } else {
          if(fileName.lastIndexOf(".") == -1 && IMAGE_TYPES.length == 1)
            fileName = fileName+"."+IMAGE_TYPES[0];
          state.putProperty("-3000", "-3000:" + fileName);
        }
      }
    } catch (Exception exception) {
    }
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * CSS name field event processing routine.
   *
   * @param event The <I>FocusEvent</I> that caused the Invocation
   */
  private void doCssName (FocusEvent event) {
    Function function = unit.entry (entryOf.Private, "doCssName(FocusEvent)");
    updateCssName();
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * CSS name browse button event processing routine.
   *
   * @param event The <I>ActionEvent</I> that caused the Invocation
   */
  private void doCssNameBrowse (ActionEvent event) {
    Function function = unit.entry (entryOf.Private, "doCssNameBrowse(ActionEvent)");

    // invoke the file chooser.
    chooseFile(kfwBundle.getString("KFWy0013"), CSS_PATH, CSS_EXT_TYPES, null, cssNameField);

    // Read the resulting user entered name
    updateCssName();
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Update the css name information from the text component.
   */
  private void updateCssName () {
    Function function = unit.entry (entryOf.Private, "updateCssName()");

    String name = cssNameField.getText();
    // An empty CSS name leaves the stored style sheet unchanged rather than clearing it.
    if (!name.equals("")) {
      // Add the default extension when none is given.
      if (name.lastIndexOf(".") == -1)
        state.putProperty("-4274", name+"."+CSS_TYPES[0]);
      else
        state.putProperty("-4274", name);
    }
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Execution routine used to invoke the file chooser dialog.
   *
   * In addition to the text to be displayed, a resource to be aquired is
   * passed in. After the dialog has been invoked, the chosen name is set
   * into the matching text field.
   *
   * @param title        Text to use as the dialog title
   * @param resourceBase Base of the resources to access in the jar file
   * @param validTypes   File extension filters to offer
   * @param resName      Name passed to the file system view, may be null
   * @param fld          The text field holding the current name.
   */
  private void chooseFile (String title, String resourceBase, String[] validTypes, String resName,
      JTextField fld) {
    Function function = unit.entry (entryOf.Private, "chooseFile(String, String, String, JTextField)");

    final Frame mainFrame = WindowAdapter.getFrame(cssBasePane);
    Frame frame = mainFrame;
    // When no owning frame is found, a new frame is used as the dialog parent.
    if (frame == null) {
      frame = new JFrame();
    }
    boolean userDir = true;
    // Text starting with "user", in any case, passes false as the third chooser argument. Any
    // other text passes true.
    if(fld.getText().toLowerCase().startsWith("user")){
      userDir = false;
    }
    // resName is passed to the file system view as given and may be null, as for style sheets.
    ResourceFileChooser fc = new ResourceFileChooser(new ResourceFileSystemView(validTypes, resourceBase, resName), title, userDir);
    if (fld != null) {
      fc.setSelectedFile(new File(fld.getText()));
    }
    int returnVal = fc.showOpenDialog(frame);
    String fileName = null;
    if(fc.getSelectedFile() != null) {
      // A file picked from a directory whose name ends in "user" is returned with a "user/"
      // prefix, for example "user/logo.png". Other picks are returned as the bare file name.
      if(fc.getCurrentDirectory().toString().toLowerCase().endsWith("user")) {
        fileName = "user/" + fc.getSelectedFile().getName();
      } else {
        fileName = fc.getSelectedFile().getName();
      }
    }
    // The field changes only when the dialog is approved and a file is selected. Cancel leaves the
    // old text in place.
    if (returnVal == JFileChooser.APPROVE_OPTION && fileName != null) {

      // The target field is chosen by comparing resourceBase with CSS_PATH, not from fld. Any
      // other base writes the background field.
      if (resourceBase.equals(CSS_PATH))
        cssNameField.setText(fileName);
      else {
        backgroundNameField.setText(fileName);
      }
    }
    function.exit();
  }

  //------------------------------------------------------------------------
  /**
   * Add a PBased property listener to the specified PBased class.
   *
   * Sets up a listener and routes all events through the class
   * updateComponentFromState method.
   *
   * @param model <B>PBasedModel</B> to add a listener to.
   */
  private void addPropertyListener (PBasedModel model) {
    model.addPBasedListener(new PBasedModel.Listener() {
        /**
         * Event handler for when a property is added to the model.
         *
         * @param event A PBasedEvent describing the property which changed.
         */
        public void propertyAdded(PBasedEvent event) {
          Function function = unit.entry (
            entryOf.Public, "propertyAdded(PBasedEvent)");

          if (event != null) updateComponentFromState();
          function.exit();
        }

        /**
         * Event handler for when a property is removed from the model.
         *
         * @param event A PBasedEvent describing the property which changed.
         */
        public void propertyRemoved(PBasedEvent event) {
          Function function = unit.entry (
            entryOf.Public, "propertyRemoved(PBasedEvent)");

          if (event != null) updateComponentFromState();
          function.exit();
        }

        /**
         * Event handler for a change to a property in the model.
         *
         * @param event A PBasedEvent describing the property which changed.
         */
        public void propertyChanged(PBasedEvent event) {
          Function function = unit.entry (
            entryOf.Public, "propertyChanged(PBasedEvent)");

          if (event != null) updateComponentFromState();
          function.exit();
        }
    });
  }

  //------------------------------------------------------------------------
  /**
   * This class is a small helper that filters directory contents.
   * Hidden files (starting with the hidden prefix) are ignored, and only
   * files with one of the valid extensions are included.
   */
  private class MyFilenameFilter implements FilenameFilter {
    String[] validTypes;

    /**
     * The default constructor.
     *
     * @param validTypes Accepted file extensions. If a file doesn't match this set, it is ignored.
     */
    MyFilenameFilter(String[] validTypes) {
      this.validTypes = validTypes;
    }

    /**
     * Destructor
     */
    protected void finalize () {
      validTypes = null;
    }

    /**
     * Implementation of the 'accept' method.
     *
     * @param file The file to check
     * @param name File name to check
     */
    public boolean accept (File file, String name) {
      // Perform the filtering here, check for hidden files and if one, ignore.
      if ( name == null ) return false;
      // Names starting with '$' count as hidden and are never listed.
      if ( name.charAt(0) == CSS_HIDDEN_PREFIX ) return false; // Hidden file/dir, return false.
      // 46 is the character code of '.'.
      int period = name.lastIndexOf(46);// Get the position of the last period in the
                                        // file name
      if ( period < 0 ) return false;   // If no period exists, then there can't be
                                        // a valid extension, skip it
      //File Extension
      for(int i = 0; i < validTypes.length; i++) {
        // The extension is lowercased before comparing, so validTypes entries must be lowercase.
        // "LOGO.PNG" yields "png" and matches.
        if( validTypes[i].equals(name.substring(period + 1).toLowerCase()))
          return true;
      }
      return false;
    }
  }


  //------------------------------------------------------------------------
  /**
   * A simple dialog listing the given file names for selection. A double
   * click or OK copies the selected name into the text field.
   */
  private class MyFileChooser extends DialogAdapter {
    private JList theList;
    private JTextField field;
    private DefaultListModel theModel;
    private String[] files;
    private MouseAdapter mouser;


    /**
     * Constructor
     */
    private MyFileChooser (Container parent, String title, String[] files, JTextField field) {
      super(parent, true, 3, false);

      setTitle(title);
      this.field = field;

      this.files = files;

      // The sort works on the array passed in, so the caller's array is reordered too.
      Sorting.sort(new ObjectArray(this.files), new LessString());

      layoutClientPane();

      Dimension screenSize = dialog.getToolkit().getScreenSize();
        // This centres the dialog on the screen. A 300-pixel-wide dialog on a 1280-pixel screen is
        // placed at x = 490.
        dialog.setLocation((screenSize.width - getWindow().getSize().width)/2,
                           (screenSize.height - getWindow().getSize().height)/2);
    }

    /**
     * Layout the client pane for the dialog adapter
     */
    private void layoutClientPane () {
      Function function = unit.entry (entryOf.Public, "layoutClientPane");
      JPanel clientPane = getClientPane();
      clientPane.setLayout(new BorderLayout());

      // The JList
      theModel = new DefaultListModel();
      int i, selected = 0;
      String current = field.getText();
      if(current == null) {
          current = new String(BLANK_BACKGROUND);
      }
      current.toLowerCase();
      for(i=0; i<files.length; i++ ) {
        theModel.addElement(files[i].toLowerCase());
        // The match uses the original names, while the list shows lowercased copies. The index is
        // the same in both.
        if(files[i].equals(current)) selected = i;
      }
      theList = new JList(theModel);
      theList.setSelectedIndex(selected);
      theList.setVisibleRowCount(10);
      mouser = new MouseAdapter() {
        public void mouseClicked(MouseEvent event) {
          if (event.getClickCount() == 2) { // Double click
            editOK(null);
          }
        }
      };
      theList.addMouseListener(mouser);
      JScrollPane thePane = new JScrollPane(theList);
      clientPane.add(thePane, BorderLayout.CENTER);

      getWindow().pack();
    }

    /**
     * OK event processing.
     *
     * @param event The <I>EditEvent</I> that caused the processing.
     */
    public void editOK(EditEvent event) {
      field.setText((String)theList.getSelectedValue());
      end();
    }

    /**
     * Exit processing
     */
    public void cleanup() {
      setVisible(false);
      // The mouse listener is removed before the list is dropped, so a late double click cannot
      // call editOK on a cleared list.
      theList.removeMouseListener(mouser); mouser = null;
      theList = null;
      theModel.removeAllElements();
      close();
      super.cleanup();
    }

    /**
     * Cancel event processing.
     *
     * @param evt The <I>EditEvent</I> that caused the processing.
     */
    public void editCancel (EditEvent evt) {
      end();
    }
  }

  //------------------------------------------------------------------------
  /**
   * Resource loader that reads files from the class path, falling back to
   * the applet code base.
   */
  private class FileLoader implements ResourceLoaderPeer {

   /**
    * The default constructor.
    */
    public FileLoader() {
      // Empty
    }


    /**
     * Access the file below the specified base path
     *
     * @param basePath Base path of the resource
     * @param resource Name of the resource
     */
    public InputStream getFile (String basePath, String resource) {
      Function function = unit.entry (entryOf.Public, "FileLoader.getFile(String,String)");

      InputStream fiStream = null;
      try {
        // Base and resource are joined into an absolute class-path name, for example
        // "/styles/a.css".
        fiStream = getFile("/"+basePath+"/"+resource);

      } catch (Exception exception) {
        if (function.isTracing(classOf.Error) ) function.print("Exception: " + exception);
      }

      return (InputStream)function.exitFunction(fiStream);
    }

   /**
    * Access the file from the default resource location
    *
    * @param uri Path of the resource
    */
    public InputStream getFile (String uri) {
      Function function = unit.entry (entryOf.Public, "getFile(String)");

      InputStream result=null;
      // A leading slash makes getResourceAsStream look up the name from the class-path root rather
      // than relative to this class's package.
      if ((uri != null) && (uri.startsWith("/") == false)) {
        uri = "/" + uri;
      }
      try {
        // Try for it in system resources
        result = this.getClass().getResourceAsStream(uri);
        // Lookup order is the exact name, then all lower case, then all upper case, then the
        // applet code base. The first stream found wins.
        if (result == null) {
          // Try to find it with a lower case name
          String midURI = uri.toLowerCase();
          result = this.getClass().getResourceAsStream(midURI);
          if (result == null) {
            // Try to find it with an upper case name
            midURI = uri.toUpperCase();
            result = this.getClass().getResourceAsStream(midURI);
              if (result == null) {
                // Try loading it relative to the applet code base
                try {
                  Applet a = CNPAppContextMgr.getSafeApplet();
                  // The leading slash is dropped so the URL resolves relative to the code base
                  // instead of the server root.
                  uri = uri.substring(1);
                  // With no applet available the result stays null.
                  if (a != null) result = new URL(a.getCodeBase(), uri).openStream();
                } catch (MalformedURLException murle) {
                  if (function.isTracing(classOf.Error) ) function.print("EXCEPTION During File load--->:" + murle);
                } catch (Exception e) {
                  if (function.isTracing(classOf.Error) ) function.print("EXCEPTION During File load--->:" + e);
                }
             }
          }
        }
      } catch (Exception e) {
        if (function.isTracing(classOf.Error) ) function.print("EXCEPTION: '" + e.toString() + "', loading file: " + uri);
      }

      return (InputStream)function.exitFunction(result);
    }


   /**
    * load resources.
    */
    public Object load (Bundle bundle, Object key, Class propsType) {

      InputStream fiStream = null;

      try {
        // A stream is opened only when Properties can be assigned to propsType and the key is a
        // String. Every other request returns null.
        if ((bundle != null) && propsType.isAssignableFrom(Class.forName("java.util.Properties")) &&
          key instanceof String) {
          fiStream = getFile(bundle.getResourceBase(), (String)key);
        }
      } catch (Exception exception) {
        // Failures leave the result null.
      }

      return fiStream;
    }
  }
}

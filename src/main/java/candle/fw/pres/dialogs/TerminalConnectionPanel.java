package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The <code>TerminalConnectionPanel</code> class contains the GUI components
 * and supporting methods for logically grouping and querying information
 * necessary to establish a 3270 or 5250 terminal host connection.
 * <p>
 * <h4 align="left">Description</h4>
 * The <code>TerminalConnectionPanel</code> class is used by the applications
 * that wish to display a terminal connection configuration panel. The following
 * connection options are supplied:
 * <p>
 * <ul>
 * <li>Host name or IP address</li>
 * <li>Port number</li>
 * <li>Terminal type</li>
 * <li>Auto connect</li>
 * <li>Auto disconnect after idle elapsed time</li>
 * </ul>
 */
public class TerminalConnectionPanel extends JPanel implements ActionListener,
      FocusListener, TerminalConfigPanel.TerminalConfigPanelSupplier {

    static Unit unit = null;

    // Trace setup for this java source file.
    static 
    {
      unit = new Unit("TerminalConnectionPanel", "candle.fw.pres.dialogs", "1.12");
    }

    
  // Copyright constant
  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  // Panel input variables
  private String _host                = "";
  private Integer _port               = new Integer(23);
  private String _terminalType        = "IBM 3270 (24x80)";
  private Boolean _fetchValuesFromQuery   = false;
  private Boolean _autoConnect        = new Boolean(true);
  /**
   * Mode 2 is never chosen directly by a radio button. It is set only when the timer option is
   * selected while the saved timeout is 0.
   */
  private Integer _autoDisconnect     = new Integer(1); // 1 = NO, 2 = IMMEDIATE, 3 = USING TIMER
  private Long _autoDisconnectTimeoutMinutes                = new Long(15);
  private TerminalScriptsPanel _terminalScriptsPanel = null;

  // Main panel components
  private JPanel clientPane;
  private JPanel connectionFrame;
  private JLabel lblHost;
  private JTextField tfHost;
  private JLabel lblPort;
  private JTextField tfPort;
  private JLabel lblTerminalType;
  private JComboBox lstTerminalType;
  private JRadioButton rbFetchValuesFromQuery;
  private JRadioButton rbFetchValuesFromDialog;
  private JCheckBox cbAutoConnect;
  private JPanel autoDisconnectFrame;
  private ButtonGroup autoDisconnectRadioButtonGroup;
  private JRadioButton rbAutoDisconnectNo;
  private JRadioButton rbAutoDisconnectUsingTimer;
  private JTextField tfAutoDisconnectTimeoutMinutes;
  private JLabel lblDisconnectComment1;
  private JLabel lblDisconnectComment2;
  private JLabel lblDisconnectComment3;
  private StatusBar statusBar;
  private JLabel statusBarMessageArea;
  private Object statusBarHandle;

  // Error type constants
  private static final int port_invalid           = 0;
  private static final int host_invalid           = 1;
  private static final int timeout_invalid        = 2;

  // Terminal types
  private static final String DEFAULT_3270_TERMINAL_TYPE = "IBM 3270 (24x80)";

  // Resource bundles
  private static final Bundle bundle = KfwBundle.getBundle();
  /**
   * This is looked up once when the class loads. If the message bundle is missing, class
   * initialization fails.
   */
  private static final ResourceBundle msgBundle = ResourceBundle
  .getBundle("candle.fw.resources.KfwMessageBundle");

  // Fonts
  private static final Font BorderTitleFont = new Font("SansSerif",
      Font.PLAIN, 12);

  ////////////////////////////////////////////////////////////////////
  /**
   * Constructor for TerminalConnectionPanel class.
   * <p>
   * <b>NOTE:</b> This method should be executed on the Swing UI thread, for
   * example by means of <code>SwingUtilities.invokeAndWait()</code>.
   * <p>
   * @param props is the object that contains state information for the
   * panel. If it holds an embedded <code>MutablePBased</code> object under
   * property id <code>"-1029"</code>, the following key/value pairs of that
   * embedded object are used to initialize values of the panel: <p>
   * <table border="1" cellspacing="0">
   *   <tr>
   *       <td><b><code> PBased Key</code></b></td>
   *       <td><b><code>PBased Value</code></b></td>
   *   </tr>
   *   <tr>
   *       <td valign="top"><code>"-5200"</code></td>
   *       <td>The initial host or IP address to be displayed in the panel.</td>
   *   </tr>
   *   <tr>
   *    <td valign="top"><code>"-5201"</code></td>
   *    <td>The initial port number to be displayed in the panel.</td>
   *   </tr>
   *   <tr>
   *       <td valign="top"><code>"-5203"</code></td>
   *       <td>The initial terminal type selection.</td>
   *   </tr>
   *   <tr>
   *       <td valign="top"><code>"-5221"</code></td>
   *       <td>Determines whether the connection values are entered in the
   *        dialog (false) or fetched from a query (true).</td>
   *   </tr>
   *   <tr>
   *       <td valign="top"><code>"-5210"</code></td>
   *       <td>Valid values are true and false. A value of true causes the
   *        AUTO Connect option to be pre selected.</td>
   *   </tr>
   *   <tr>
   *    <td valign="top"><code>"-5211"</code></td>
   *    <td>Valid values are 1 (no), 2 (now), and 3 (using timer). Determines
   *    which of the possible radio button values for automatic disconnect will
   *    be selected initially</td>
   *   </tr>
   *   <tr>
   *    <td valign="top"><code>"-5213"</code></td>
   *    <td>The number of minutes of inactivity (0 to 44640) before automatic
   *    disconnect initiated.</td>
   *   </tr>
   * </table>
   */
  public TerminalConnectionPanel(MutablePBased props)
  {
     // Must run on the Swing UI thread, since it builds and configures components.
     super(new BorderLayout());
     Object myObject = null;
     Function F = unit.entry(entryOf.Public, "TerminalConnectionPanel");

      // Retrieve values from property store
      MutablePBased propertyStore = (MutablePBased) props
      .getProperty("-1029");
      if ( propertyStore != null)
      {
         _host = (String) propertyStore
         .getProperty("-5200", "");
         
         // The casts assume the store holds these exact types, for example a Long for "-5213" and
         // an Integer for "-5201". A value of another type raises ClassCastException here.
         _port = (Integer) propertyStore
         .getProperty("-5201", new Integer(23));
         
         _terminalType = (String) propertyStore
         .getProperty( "-5203", DEFAULT_3270_TERMINAL_TYPE);
         
         _autoConnect = (Boolean) propertyStore
               .getProperty("-5210", 
                     new Boolean(true));
         
         _autoDisconnect = (Integer) propertyStore
               .getProperty("-5211", 
                     new Integer(1));
         
         _autoDisconnectTimeoutMinutes = (Long) propertyStore
               .getProperty( "-5213", new Long(15));
         
         _fetchValuesFromQuery = (Boolean) propertyStore
         .getProperty("-5221", 
               new Boolean(false));

         // Older stores saved the bare names "3270" and "5250". Without this mapping they would
         // match no combo entry, and findCurrentTerminalTypeIndex would fall back to entry 0, the
         // VT100 type.
         if ( _terminalType.equals("3270"))
         {// legacydata migration
            _terminalType = DEFAULT_3270_TERMINAL_TYPE;
         }
         else
         {
            if ( _terminalType.equals("5250"))
            {// legacydata migration
               _terminalType = "IBM 5250 (24x80)";
            }
         }
         
         // A queried connection must not use a VT100 terminal type
         if( _fetchValuesFromQuery && ( 
               _terminalType == null || _terminalType.trim().length() == 0 
               || _terminalType.indexOf("VT100") >= 0 ) )
         {
             _terminalType = DEFAULT_3270_TERMINAL_TYPE;
         }
      }

      // Create the GUI
      clientPane = new JPanel(new GridBagLayout());
      clientPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      connectionFrame = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridy = 0;
      gbc.gridx = 0;
      gbc.gridwidth = 1;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;

      connectionFrame.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                  bundle.getString("TRM001"),
                  TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                  BorderTitleFont, Colors.borderTextForeground()), BorderFactory
                  .createEmptyBorder(2, 4, 2, 4)));

      ButtonGroup fetchQueryButtonGroup = new ButtonGroup();
      gbc.gridy = 0;
      gbc.gridx = 0;

      rbFetchValuesFromQuery = new JRadioButton(bundle.getString("TRM033"), false);
      connectionFrame.add(rbFetchValuesFromQuery, gbc);
      fetchQueryButtonGroup.add(rbFetchValuesFromQuery);
      
      gbc.gridy++;
      rbFetchValuesFromDialog = new JRadioButton(bundle.getString("TRM034"), false);
      connectionFrame.add(rbFetchValuesFromDialog, gbc);
      fetchQueryButtonGroup.add(rbFetchValuesFromDialog);
      
      ActionListener fetchValuesRadioButtonListener = new ActionListener()
      {
          public void actionPerformed( ActionEvent e)
          {
              boolean selected = rbFetchValuesFromQuery.isSelected();
              // Choosing the query source disables the host, port, type and auto-connect inputs,
              // and choosing the dialog source enables them again. The auto-disconnect controls
              // are left untouched.
              enableInputFields( !selected);
              _fetchValuesFromQuery = new Boolean( selected);
              
              if ( selected)
              {
                  int i = findCurrentTerminalTypeIndex();
                  String termType = (String)lstTerminalType.getItemAt( i);
                  // A queried connection must not use a VT100 terminal type
                  if( termType == null || termType.indexOf("VT100") >= 0 )
                  {
                      // The default type is selected instead. In query mode the fields are
                      // disabled, so validateTerminalType re-reads the selected item and passes
                      // it to the scripts panel.
                      _terminalType = DEFAULT_3270_TERMINAL_TYPE;
                      setTerminalTypeComboSelection();
                      validateTerminalType( true);
                  }
              }              
          }
      };

      rbFetchValuesFromDialog.addActionListener( 
              fetchValuesRadioButtonListener);
      rbFetchValuesFromQuery.addActionListener( 
              fetchValuesRadioButtonListener);

      // Host name
      lblHost = new JLabel(bundle.getString("TRM002"));
      gbc.gridy++;
      gbc.gridx = 0;

      connectionFrame.add(lblHost, gbc);
      tfHost = new JTextField(_host);

      gbc.gridx = 1;
      connectionFrame.add(tfHost, gbc);
      tfHost.addActionListener(this);

      // Port Number
      lblPort = new JLabel(bundle.getString("TRM003"));
      gbc.gridy++;
      gbc.gridx = 0;

      connectionFrame.add(lblPort, gbc);
      tfPort = new JTextField(_port.toString());

      gbc.gridx = 1;
      connectionFrame.add(tfPort, gbc);
      tfPort.addActionListener(this);

      // Terminal Type
      lblTerminalType = new JLabel(bundle.getString("TRM004"));
      gbc.gridy++;
      gbc.gridx = 0;

      connectionFrame.add(lblTerminalType, gbc);

      lstTerminalType = new JComboBox();

      gbc.gridx = 1;
      connectionFrame.add(lstTerminalType, gbc);

          lstTerminalType.addItem( "IBM VT100 (24x80)");
          lstTerminalType.addItem( "IBM 3270 (24x80)");
          lstTerminalType.addItem( "IBM 3270 (32x80)");
          lstTerminalType.addItem( "IBM 3270 (43x80)");
          lstTerminalType.addItem( "IBM 3270 (27x132)");
          lstTerminalType.addItem( "IBM 5250 (24x80)");
          lstTerminalType.addItem( "IBM 5250 (27x132)");
      
      // This must run before the listener is added below, so the initial selection does not
      // trigger validation or a scripts-panel update.
      setTerminalTypeComboSelection();

      lstTerminalType.addActionListener(this);

      // Auto Connect
      cbAutoConnect = new JCheckBox(bundle.getString("TRM017"));
      cbAutoConnect.setSelected(_autoConnect.booleanValue());
      cbAutoConnect.addActionListener(this);
      gbc.gridy++;
      gbc.gridx = 0;
      gbc.gridwidth = 2;

      connectionFrame.add(cbAutoConnect, gbc);

      // Auto disconnect panels
         autoDisconnectFrame = new JPanel(new GridBagLayout());
         autoDisconnectFrame.setBorder(BorderFactory.createCompoundBorder(
               BorderFactory.createTitledBorder(BorderFactory
                     .createEtchedBorder(), bundle.getString("TRM020"),
                     TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                     BorderTitleFont, Colors.borderTextForeground()),
               BorderFactory.createEmptyBorder(2, 4, 2, 4)));

         autoDisconnectRadioButtonGroup = new ButtonGroup();
         GridBagConstraints autoDisconnectgbc = new GridBagConstraints();
         autoDisconnectgbc.anchor = GridBagConstraints.NORTHWEST;
         autoDisconnectgbc.gridwidth = 2;

         // Auto Disconnect Option 1
         rbAutoDisconnectNo = new JRadioButton(bundle.getString("TRM021"));
         // Any value other than 1 or 3 leaves both buttons unselected. _autoDisconnect then keeps
         // its stored value until a button is clicked.
         if ( _autoDisconnect.intValue() == 1)
         {
            rbAutoDisconnectNo.setSelected(true);
         }
         rbAutoDisconnectNo.addActionListener(this);
         autoDisconnectRadioButtonGroup.add(rbAutoDisconnectNo);
         autoDisconnectgbc.gridx = 0;
         autoDisconnectgbc.gridy = 0;
         autoDisconnectFrame.add(rbAutoDisconnectNo, autoDisconnectgbc);

         // Auto Disconnect Option 2
         rbAutoDisconnectUsingTimer = new JRadioButton(bundle.getString("TRM022"));
         if(_autoDisconnect.intValue() == 3)
         {
             rbAutoDisconnectUsingTimer.setSelected(true);
         }
         rbAutoDisconnectUsingTimer.addActionListener(this);
         autoDisconnectRadioButtonGroup.add(rbAutoDisconnectUsingTimer);
         autoDisconnectgbc.gridx = 0;
         autoDisconnectgbc.gridy = 1;
         autoDisconnectgbc.gridwidth = 1;
         autoDisconnectFrame.add(rbAutoDisconnectUsingTimer, autoDisconnectgbc);

         // Time in minutes (field sized for 5 characters)
         tfAutoDisconnectTimeoutMinutes = 
             new JTextField(
                     _autoDisconnectTimeoutMinutes.toString());
         // The width allows five digit characters plus 5 pixels of padding, for example 5 * 7 + 5
         // = 40 pixels with 7-pixel digits. Five digits fit the 44640 upper bound.
         int timeoutFieldWidth = 5 * tfAutoDisconnectTimeoutMinutes
               .getFontMetrics(tfAutoDisconnectTimeoutMinutes.getFont())
               .charWidth('9') + 5;
         Dimension d = tfAutoDisconnectTimeoutMinutes.getPreferredSize();
         d.width = timeoutFieldWidth;
         tfAutoDisconnectTimeoutMinutes.setMinimumSize(d);
         tfAutoDisconnectTimeoutMinutes.setPreferredSize(d);
         autoDisconnectgbc.gridx = 1;
         autoDisconnectgbc.gridy = 1;
         autoDisconnectFrame.add(tfAutoDisconnectTimeoutMinutes, 
                 autoDisconnectgbc);
         // Only modes 2 and 3 enable the field. No radio button stands for mode 2, so a stored 2
         // leaves neither button selected while the field is enabled.
         if (_autoDisconnect.intValue() == 2
               || _autoDisconnect.intValue() == 3)
         {
            tfAutoDisconnectTimeoutMinutes.setEnabled(true);
         }
         else
         {
            tfAutoDisconnectTimeoutMinutes.setEnabled(false);
         }

         // Auto Disconnect Comment
         autoDisconnectgbc.gridx = 0;
         autoDisconnectgbc.gridwidth = 2;

         lblDisconnectComment1 = new JLabel(bundle.getString("TRM024"));
         autoDisconnectgbc.gridy = 2;
         autoDisconnectFrame.add(lblDisconnectComment1, autoDisconnectgbc);

         lblDisconnectComment2 = new JLabel(bundle.getString("TRM025"));
         autoDisconnectgbc.gridy = 3;
         autoDisconnectFrame.add(lblDisconnectComment2, autoDisconnectgbc);
         lblDisconnectComment3 = new JLabel(bundle.getString("TRM026"));
         autoDisconnectgbc.gridy = 4;
         autoDisconnectFrame.add(lblDisconnectComment3, autoDisconnectgbc);

      statusBar = new StatusBar();
      statusBar.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
      statusBarMessageArea = new JLabel(" ");
      statusBarHandle = statusBar.addComponent(statusBarMessageArea, 0);

      // Assemble the main container
      GridBagConstraints cgbc = new GridBagConstraints();
      cgbc.gridwidth = GridBagConstraints.REMAINDER;
      cgbc.gridx = 0;
      cgbc.anchor = GridBagConstraints.NORTHWEST;
      cgbc.fill = GridBagConstraints.HORIZONTAL;
      cgbc.weightx = 0;
      cgbc.weighty = 0;
      clientPane.add(connectionFrame, cgbc);
      clientPane.add(autoDisconnectFrame, cgbc);
      clientPane.add(statusBar, cgbc);

      // The preferred width is pinned to the minimum width, with 4 extra pixels of height added to
      // the minimum, so the WEST region does not stretch the panel wider than its content.
      Dimension clientPaneMin = clientPane.getMinimumSize();
      clientPaneMin.height += 4;
      clientPane.setMinimumSize(clientPaneMin);
      clientPane.setPreferredSize(new Dimension(clientPaneMin.width, clientPane
            .getPreferredSize().height));
      add(clientPane, BorderLayout.WEST);

      // Add focus change handlers
      tfHost.addFocusListener(this);
      tfPort.addFocusListener(this);
      lstTerminalType.addFocusListener(this);
      tfAutoDisconnectTimeoutMinutes.addFocusListener(this);

      // Map current values to view, set input field enable states
      // and focus
      if ( _fetchValuesFromQuery )
      {
          // fetch values from query
          rbFetchValuesFromQuery.setSelected( true);
          enableInputFields( false); // disable user input fields
          // In query mode the host, port and terminal type are read again from the store, so the
          // legacy "3270"/"5250" mapping and the VT100 guard run once more before the combo lookup
          // below. propertyStore is dereferenced without a check;
          // this holds because _fetchValuesFromQuery can only be true when the store was present.
          _host = (String) propertyStore.getProperty( 
                  "-5200", "");
          _port = (Integer) propertyStore.getProperty( 
                  "-5201", new Integer(23));
          _terminalType = (String) propertyStore.getProperty( 
                  "-5203", DEFAULT_3270_TERMINAL_TYPE);
          if ( _terminalType.equals("3270"))
          {// legacydata migration
             _terminalType = DEFAULT_3270_TERMINAL_TYPE;
          }
          else if ( _terminalType.equals("5250"))
          {// legacydata migration
             _terminalType = "IBM 5250 (24x80)";
          }
          tfHost.setText( _host);
          tfPort.setText( _port.toString());
          
          // A queried connection must not use a VT100 terminal type
          if( _fetchValuesFromQuery && ( 
                  _terminalType == null || _terminalType.trim().length() == 0 
                  || _terminalType.indexOf("VT100") >= 0 ) )
          {
              _terminalType = DEFAULT_3270_TERMINAL_TYPE;
          }
          setTerminalTypeComboSelection();
      }
      else
      {
          rbFetchValuesFromDialog.setSelected( true);
          enableInputFields( true); // user input fields enabled
      }
      
      tfHost.requestFocus();
      F.exit();
  } // end of TerminalConnectionPanel(MutablePBased props) constructor

  /**
   * Selects the combo box entry matching the current terminal type.
   */
  private void setTerminalTypeComboSelection()
  {
      int i = findCurrentTerminalTypeIndex();
      lstTerminalType.setSelectedIndex( i);
  }
  /**
   * Returns the combo box index of the current terminal type. If the type
   * is not in the list, the first entry becomes the current type and 0 is
   * returned.
   */
  private int findCurrentTerminalTypeIndex()
  {
      String currentType;
      // The lookup is a plain equals match against the display strings, so the stored value must
      // match an item exactly, including case and the size in parentheses.
      for ( int i = 0; i <= lstTerminalType.getItemCount() - 1; i++)
      {
          currentType = (String)lstTerminalType.getItemAt( i);
          if (_terminalType.equals( currentType))
          {
              return i;
          }
      }
    // Side effect: an unknown type is overwritten with entry 0, so after this call getTerminalType
    // never returns a value that is missing from the list. Entry 0 is the VT100 type, which the
    // query-mode guards steer away from.
    _terminalType = (String)lstTerminalType.getItemAt( 0);
    return 0;
  }
  
  ////////////////////////////////////////////////////////////////////
  /**
   * The focusGained method is part of the implementation of the
   * FocusListener interface. It is called whenever the user gives focus to
   * one of the input fields on the panel.
   * 
   * @param event is the FocusEvent object that represents the moment focus
   *           was given.
   */
  public void focusGained(FocusEvent event)
  {
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * The focusLost method is part of the implementation of the FocusListener
   * interface. It is called whenever the user navigates from one of the
   * input fields on the panel.
   * 
   * @param event is the FocusEvent object that represents the moment focus
   *           was removed.
   */
  public void focusLost(FocusEvent event)
  {
      // If focus moves to the query radio button, field validation is skipped, so leaving a
      // half-typed field does not force focus back to it before the source switch. The message is
      // cleared instead.
      if( event.getOppositeComponent() == rbFetchValuesFromQuery
              || validateFields() )
      {
        displayMessage(" ");        
      }
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * The validateFields method is used to force validation of all input
   * fields contained in this panel when the values are entered in the dialog.
   * Valid entries save input values to the panel's current values. Invalid
   * entries cause an error message to be displayed in the status row, and
   * force focus back to the offending field.
   * 
   * @return Returns true if all fields are validated successfully or the
   *          values are fetched from a query; otherwise false. The current
   *          message on the status row is updated to reflect the error that
   *          caused validateFields to return false.
   */
  public boolean validateFields()
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Public, "validateFields");
    boolean result = true;
    
    // In query mode nothing is checked and the result is true, so the cached values may still hold
    // whatever the store supplied.
    if ( this.rbFetchValuesFromDialog.isSelected())
    {
        // The checks run in order and stop at the first failure, so only one error message and one
        // focus request are issued. The order is host, port, terminal type, timeout.
        result = validateHost();
        if ( result)
        {
            result = validatePort(); 
        }
        if ( result)
        {
            result = validateTerminalType( false);
        }
        if ( result)
        {
            result = validateAutoDisconnectTimeoutMinutes(); 
        }
    }
    return F.exitFunction(result);
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * The forceErrorFocus method is used to force focus to the indicated input
   * field.
   * 
   * @param errorFieldID can be used as follows:
   * <ul>
   *  <li> 0 = Port
   *  <li> 1 = Host
   *  <li> 2 = Auto disconnect timeout
   * </ul>
   */
  private void forceErrorFocus(int errorFieldID)
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Public, "forceErrorFocus");
    switch (errorFieldID)
    {
      case 0: // Port
        tfPort.requestFocus();
        break;
      case 1: // Host
        tfHost.requestFocus();
        break;
      case 2: // Automatic disconnect timeout
        tfAutoDisconnectTimeoutMinutes.requestFocus();
        break;
    }
     F.exit();
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * Redefined method which is part of the implementation of the ActionListener
   * interface. The source of the action is identified and validated, and the
   * status row is cleared if all fields are valid.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Public, "actionPerformed");
    Object RespondingTo = e.getSource();
    if (RespondingTo == tfHost)
    {
        if( F.isTracing( classOf.Detail)) F.print("(A) call validateHost");
        validateHost();
    }
    else
    { // end event source is host
        if (RespondingTo == tfPort)
        {
            if( F.isTracing( classOf.Detail)) F.print("(B) call validatePort");
            validatePort();
        }
        else
        {// end event source is port
            if (RespondingTo == lstTerminalType)// typeSelected event
            {
                if( F.isTracing( classOf.Detail)) F.print("(C) call validateTerminalType");
                validateTerminalType( true);
            }
            else
            { // end event source is terminal type
                if (RespondingTo == cbAutoConnect)
                {
                    if( F.isTracing( classOf.Detail)) F.print("(D) call validateAutoConnect");
                    validateAutoConnect();
                }
                else
                {// end event source is autoconnect
                    if (RespondingTo == rbAutoDisconnectNo)
                    {
                        if( F.isTracing( classOf.Detail)) F.print("(E) call validateAutoDisconnectNo");
                        validateAutoDisconnectNo();
                    }
                    else
                    {
                        if (RespondingTo == rbAutoDisconnectUsingTimer)
                        {
                            if( F.isTracing( classOf.Detail)) F.print("(F) call validateAutoDisconnectUsingTimer");
                            validateAutoDisconnectUsingTimer();
                        }
                        else
                        {
                            if (RespondingTo == tfAutoDisconnectTimeoutMinutes)
                            {
                                if( F.isTracing( classOf.Detail)) F.print("(G) call validateAutoDisconnectTimeoutMinutes");
                                validateAutoDisconnectTimeoutMinutes();
                            }
                            else
                            {
                                if( F.isTracing( classOf.Detail)) F.print("(H) ignoring unidentified actionPerformed");
                            }
                        }
                    }
                }// end event source is autoconnect
            }// end event source is terminal type
        } // end event source is port
    }// end event source is host
    
    // Every action re-runs full validation after the source-specific handler runs. An error
    // already shown by that handler stays visible, because the message is cleared only when all
    // fields pass.
    if (this.validateFields())
    {
        displayMessage(" ");
    }
    F.exit();
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * The validateHost method is used to ensure that the host name contained
   * in the host name input field is not empty and does not contain
   * any embedded blank characters.
   * 
   * @return Returns true if the host name is valid; otherwise false. If
   *          false is returned, an error message is displayed in the status
   *          row and focus is forced to the host name field.
   */
  private boolean validateHost()
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Private, "validateHost");
    boolean result = true;
    String newhost = tfHost.getText().trim();
    // The text is trimmed first, so leading and trailing blanks are dropped and only blanks inside
    // the name are rejected. For example, " a b " fails but " ab " is stored as "ab". A rejected
    // entry leaves _host unchanged.
    if ((newhost.indexOf(' ') != -1) || (newhost.length() == 0))
    {
      // Embedded blanks are not allowed!
      result = false;
      displayMessage(msgBundle.getString("MSG_HOST_REQUIRED"));
      // force focus to host name field
      forceErrorFocus(1);
    }
    else
      _host = newhost;

    return F.exitFunction(result);
  }

  ////////////////////////////////////////////////////////////////////

  private boolean validatePort()
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Private, "validatePort");
    Integer newport = new Integer(23);
    boolean result = true;

    try
    {
      // Any value that parses as an int is accepted, including zero, negative numbers and numbers
      // above 65535. Only text that does not parse, including an empty field, is rejected. On
      // failure _port keeps its last good value.
      newport = Integer.valueOf(tfPort.getText()); 
      _port = newport;
    }
    catch (Exception f)
    {// invalid object (bad format, out of range bit settings)
      result = false;
      displayMessage(msgBundle.getString("MSG_PORT_NUMERIC"));
      // force focus to port field
      forceErrorFocus(0);
    }

    return F.exitFunction(result);
  }

  ////////////////////////////////////////////////////////////////////
  private boolean validateTerminalType(boolean selectionEvent)
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Private, "validateTerminalType");
    boolean result = true;

    _terminalType = (String) lstTerminalType.getSelectedItem();

    if ( this._terminalScriptsPanel != null)
    {
        // The scripts panel is notified only after saveReferenceToTerminalScriptsPanel has been
        // called. Any type change before that reaches no scripts panel.
        this._terminalScriptsPanel.updateTerminalType( _terminalType, selectionEvent);
    }
    
    return F.exitFunction(result);
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * The validateAutoConnect method saves the selected state of the
   * cbAutoConnect JCheckBox object as the current auto-connect value.
   */
  private void validateAutoConnect()
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Private, "validateAutoConnect");
    _autoConnect = new Boolean(cbAutoConnect.isSelected());
    F.exit();
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * The validateAutoDisconnectNo method is used to ensure that the automatic 
   * disconnection option is disabled.
   * 
   * @return Returns True.
   */
  private boolean validateAutoDisconnectNo()
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Private, "validateAutoDisconnectNo");
    if (rbAutoDisconnectNo.isSelected())
    {
      _autoDisconnect = new Integer(1);
      tfAutoDisconnectTimeoutMinutes.setEnabled(false);
      // the saved timeout value is kept; an invalid entry is reset to it
      boolean result = validateAutoDisconnectTimeoutMinutes();
      if(!result)
      {
          tfAutoDisconnectTimeoutMinutes.setText( _autoDisconnectTimeoutMinutes.toString());
      }
    }
    return F.exitFunction(true);
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * The validateAutoDisconnectUsingTimer method is used to ensure 
   * that the automatic disconnection using a timer option is enabled.
   */
  private void validateAutoDisconnectUsingTimer()
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Private, "validateAutoDisconnectUsingTimer");
    boolean result = true;
    if (rbAutoDisconnectUsingTimer.isSelected())
    {
        // The mode is taken from the saved timeout, not from the text field. A saved 0 gives mode
        // 2 and any other value gives mode 3. A valid timeout saved later sets the mode again.
        if(_autoDisconnectTimeoutMinutes.longValue() == 0)
        {
            _autoDisconnect = new Integer(2);
        }
        else
        {
            _autoDisconnect = new Integer(3);
        }
        
        tfAutoDisconnectTimeoutMinutes.setEnabled(true);      
    }
    F.exit();
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * The validateAutoDisconnectTimeoutMinutes method is used to ensure that the
   * minutes of elapsed time before automatic disconnect is a number from
   * 0 to 44640.
   * 
   * @return Returns true if the field is valid; otherwise false. If false
   *          is returned, an error message is displayed in the status row.
   */
  private boolean validateAutoDisconnectTimeoutMinutes()
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Private, "validateAutoDisconnectUsingTimer");
    String errMsg = " ";
    boolean result = true;
    Long newtimeoutvalue = new Long (15);
    try
    {
        newtimeoutvalue 
        = Long.valueOf(tfAutoDisconnectTimeoutMinutes.getText()); 
        // Both bounds are inclusive: 0 and 44640 are accepted, while 44641 and -1 are rejected. On
        // a rejection _autoDisconnectTimeoutMinutes keeps its previous value.
        if ( newtimeoutvalue >= 0 && newtimeoutvalue <= 44640)
        {// validated for range
            _autoDisconnectTimeoutMinutes = newtimeoutvalue;
            validateAutoDisconnectUsingTimer();
        }
        else
        { // out of range
          result = false;
          errMsg = msgBundle.getString("MSG_AUTODISCONNECTTIMEOUTMINUTES_NUMERIC");
        }
    }
    catch (Exception f)
    {// invalid object (bad format, out of range bit settings)
      result = false;
      errMsg 
      = msgBundle.getString("MSG_AUTODISCONNECTTIMEOUTMINUTES_NUMERIC");
    }

    if( !result)
    {
      displayMessage(errMsg);
    // force focus to timeout field
      forceErrorFocus(2);
    }

    return F.exitFunction(result);
  }

  private void displayMessage(String msg)
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Public, "displayMessage");

    // Display the message in the status row
    statusBarMessageArea.setText(msg);

    F.exit();
  }

  private void enableInputFields( boolean enabled)
  {
      tfHost.setEnabled( enabled);
      tfPort.setEnabled( enabled);
      lstTerminalType.setEnabled( enabled);
      cbAutoConnect.setEnabled( enabled);
  }
  
  /**
   * After this runs, the component fields are null, so any later event, focus change or validation
   * call on this panel fails. Call it only when the panel is being discarded.
   */
  public void cleanup()
  {
    Object myObject = null;
    Function F = unit.entry(entryOf.Public, "cleanup");

    // Drop the value source radio buttons
    this.rbFetchValuesFromDialog = null;
    this.rbFetchValuesFromQuery = null;
    
    // Drop object reference in lblHost
    connectionFrame.remove(lblHost);
    lblHost = null;

    // Drop all listeners in tfHost
    tfHost.removeActionListener(this);
    tfHost.removeFocusListener(this);

    // Drop object reference in tfHost
    connectionFrame.remove(tfHost);
    tfHost = null;

    // Drop object reference in lblPort
    connectionFrame.remove(lblPort);
    lblPort = null;

    // Drop all listeners in tfPort
    tfPort.removeActionListener(this);
    tfPort.removeFocusListener(this);

    // Drop object reference in tfPort
    connectionFrame.remove(tfPort);
    tfPort = null;

    // Drop object reference in lblTerminalType
    connectionFrame.remove(lblTerminalType);
    lblTerminalType = null;

    // Drop all listeners in lstTerminalType
    lstTerminalType.removeActionListener(this);
    lstTerminalType.removeFocusListener(this);

    // Drop object reference in lstTerminalType
    connectionFrame.remove(lstTerminalType);
    lstTerminalType = null;

    // Drop all listeners in cbAutoConnect
    cbAutoConnect.removeActionListener(this);

    // Drop object reference in cbAutoConnect
    cbAutoConnect = null;

    // Drop the members of autoDisconnectRadioButtonGroup
    rbAutoDisconnectNo.removeActionListener(this);
    autoDisconnectFrame.remove(rbAutoDisconnectNo);
    autoDisconnectRadioButtonGroup.remove(rbAutoDisconnectNo);
    rbAutoDisconnectNo = null;

    rbAutoDisconnectUsingTimer.removeActionListener(this);
    autoDisconnectFrame.remove(rbAutoDisconnectUsingTimer);
    autoDisconnectRadioButtonGroup.remove(rbAutoDisconnectUsingTimer);
    rbAutoDisconnectUsingTimer = null;

    // Drop references contained in autoDisconnectFrame
    tfAutoDisconnectTimeoutMinutes.removeActionListener(this);
    autoDisconnectFrame.remove(tfAutoDisconnectTimeoutMinutes);
    tfAutoDisconnectTimeoutMinutes = null;
    // The comment labels were added to autoDisconnectFrame, not clientPane, so these remove calls
    // leave them in place inside that frame.
    clientPane.remove(lblDisconnectComment1);
    lblDisconnectComment1 = null;
    clientPane.remove(lblDisconnectComment2);
    lblDisconnectComment2 = null;
    clientPane.remove(lblDisconnectComment3);
    lblDisconnectComment3 = null;
    autoDisconnectRadioButtonGroup = null;

    // Drop references contained in connectionFrame
    clientPane.remove(connectionFrame);
    connectionFrame = null;
    clientPane.remove(autoDisconnectFrame);
    autoDisconnectFrame = null;

    // Drop all references contained in statusBar
    statusBar.remove(statusBarMessageArea);
    statusBarMessageArea = null;

    // Drop references contained in clientPane
    clientPane.remove(statusBar);
    statusBar = null;
    statusBarHandle = null;
    remove(clientPane);
    clientPane = null;

    F.exit();
  }

  ////////////////////////////////////////////////////////////////////
  /**
   * Method to return the current value of the host name entered in this panel
   * @return The current value of the host name.
   */
  public String getHost()
  {
    return _host;
  }

  /**
   * Method to return the current value of the port number entered in this panel
   * @return The current value of the port number.
   */
  public Integer getPort()
  {
    return _port;
  }

  /**
   * Method to return the current value of the terminal type selected in this panel
   * @return The current terminal type.
   */
  public String getTerminalType()
  {
    return _terminalType;
  }

  /**
   * Method to return the current auto-connect value selected in this panel
   * @return The current value of auto-connect.
   */
  public Boolean getAutoConnect()
  {
    return _autoConnect;
  }

  /**
   * Method to return the current automatic disconnect type selected in this panel
   * (1 = no, 2 = immediately, 3 = using timer).
   * 
   * @return The current automatic disconnect type.
   */
  public Integer getAutoDisconnect()
  {
    return _autoDisconnect;
  }

  /**
   * Method to return the current number of idle minutes before automatic
   * disconnect entered in this panel
   * 
   * @return The current automatic disconnect timeout in minutes.
   */
  public Long getAutoDisconnectTimeoutMinutes()
  {
    return _autoDisconnectTimeoutMinutes;
  }

  /**
   * Method returns whether the connection values are fetched from a query
   * instead of being entered in the dialog.
   * 
   * @return TRUE if the values are fetched from a query, otherwise FALSE.
   */
  public Boolean isFetchValuesFromQuery()
  {
    return _fetchValuesFromQuery;
  }

    ///////////////////////////////////////////////////////////////
  /**
   * Validates the host, port and automatic disconnect timeout fields.
   * @return true if all of them are valid, otherwise false.
   */
  public boolean getReturnCode()
  {
    // Unlike validateFields, this always checks the inputs, even in query mode, and it skips the
    // terminal type. Each failed check shows a message and moves focus as a side effect.
    return (validateHost() && validatePort() 
            && validateAutoDisconnectTimeoutMinutes())? true:false;
  }

  public void saveReferenceToTerminalScriptsPanel(TerminalScriptsPanel panel)
  {
    Object myObject = null;
    Function F = unit.entry( entryOf.Private, "saveReferenceToTerminalScriptsPanel");
    this._terminalScriptsPanel = panel;
    F.exit();
  }
}// end TerminalConnectionPanel class

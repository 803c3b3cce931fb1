/*
 * Drives the Swing panel of the workflow action dialog, where a user edits one action as either a
 * universal message or a system command, along with iteration and execution-location options.
 * afterPanelBuilt looks up the named controls and wires their listeners. setData then reads the
 * initial values from a PBasedPanelDataPool and fills the controls. getData checks the controls
 * and writes the current values back into the same pool, throwing IllegalStateException after
 * showing an error dialog when input is incomplete. completePanelInitialization links the owning
 * dialog, which the error dialogs and repacks use, and the attribute and XML tag buttons insert
 * '&'-prefixed substitution text at the caret of the shared command text field.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.dialogs.AttributeSelectionDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The calls must come in order: afterPanelBuilt fills the control fields, and only then can
 * setData and the _init methods use them; completePanelInitialization must set _theDialog before
 * any error dialog or the attribute button can open, since those dereference it without a null
 * check.
 */
public class WorkflowEditorActionPanelHandler extends CPanelBaseHandler implements KfwIds {
  private static final String IBMCopyright = FW_Globals.IBMCopyright;
  
  /**
   * Action commands put on the owning dialog's OK and Cancel buttons in
   * completePanelInitialization; the dialog itself is their listener.
   */
  public static String OKPRESSED = "OK";
  public static String CANCELPRESSED = "Cancel";
  
  /**
   * A command that starts with this prefix is parsed as a universal message of the form prefix,
   * severity, ';', category, ';', text; any other command is a system command.
   */
  public static final String MESSAGEPREFIX = "message:";
  /**
   * Values stored under "AutosOpt": ONCE_ONLY when the first-item radio is selected, EACH_ROW
   * otherwise; an empty initial value is read as ONCE_ONLY.
   */
  public static final String ONCE_ONLY = "*NO";
  public static final String EACH_ROW = "*YES";
  /**
   * Values stored under "Destination"; any other non-empty value is taken as a key from the
   * destination list.
   */
  public static final String AT_AGENT = "*AUTOSLT";
  public static final String AT_SERVER = "*LOCAL";
  /**
   * SEVERITYDELIM is the colon that closes MESSAGEPREFIX, so _initUMFields finds the prefix's own
   * colon with it.
   */
  public static final char SEVERITYDELIM = ':';
  public static final char CATEGORYDELIM = ';';
  public static final char MESSAGEDELIM = ';';
  /**
   * SUBSTCHAR, an activity name and ACTNAMEDELIM form the prefix of an activity-qualified
   * substitution, for example "&Act1:"; _retrieveIterationActivity searches the command for
   * exactly that string.
   */
  public static final char ACTNAMEDELIM = ':';
  public static final char SUBSTCHAR = '&';
 
  private static Bundle _bundle = KfwBundle.getBundle();
  /**
   * Holds the message and tooltip texts used by the error dialogs and the back-level tooltips,
   * while _bundle supplies the titles and button labels.
   */
  private static ResourceBundle _msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

  private WorkflowEditorActionDialog _theDialog;
  private PBasedPanelDataPool _thePool;
  private Array _attrGroups;
  private boolean _isEditable;
  /**
   * Starts true so that the single doClick at the end of afterPanelBuilt flips it to false and
   * hides the advanced panels.
   */
  private boolean _moreOptions = true;
  /**
   * Both feature flags are copied once from SystemCommandActivityNode and decide which iteration,
   * continue-on-failure and execute-at controls may ever be enabled.
   */
  private boolean _contOnFailureSupported = SystemCommandActivityNode.CONT_ON_FAILURE_SUPPORTED;
  private boolean _iterationActivitySupported =
      SystemCommandActivityNode.ITERATION_ACTIVITY_SUPPORTED;
  /**
   * Set in setData from the pool's "ActivityList"; it is the model of the iteration combo box and
   * the source of the execute-at and attribute-prefix choices, so it must be loaded before the
   * _init methods run.
   */
  private Vector _activityList;
  /**
   * Created lazily and only when at least one activity has data type 2, so a null value means the
   * XML button stays hidden.
   */
  private Vector _xmlProviders;
  
  private static Unit unit = null;
  static {
    // Trace unit used by every method for entry and exit tracing.
    unit=new candle.kjr.trace.Unit("WorkflowEditorActionPanelHandler","candle.fw.pres.dialogs.workflow","1.21");
  }

  public void beforePanelBuilt(CPanelDialog panel) {
    super.beforePanelBuilt(panel);
  }
  
  private JButton _advancedButton;
  private JButton _attributeButton;
  private JButton _helpButton;
  private JButton _xmlButton;
  private JPanel _buttonPanel;
  
  private JRadioButton _universalMessageRadio;
  private JRadioButton _systemCommandRadio;
  private JPanel _actionPanel;
  private JLabel _UMCategoryLabel;
  private JTextField _UMCategoryText;
  private JLabel _UMSeverityLabel;
  private JTextField _UMSeverityText;
  private JLabel _UMMessageLabel;
  private JTextField _SC_UMText;
  
  private JPanel _advMultiItemPanel;
  private JRadioButton _firstItemRadio;
  private JRadioButton _eachItemRadio;
  private JCheckBox _contOnFailureCB;
  private JComboBox _iterationActivityComboBox;
  
  private JPanel  _advActionAtPanel;
  private JRadioButton _atAgentRadio;
  private JComboBox _execAtAgentComboBox;
  private JRadioButton _atServerRadio;
  private JRadioButton _atDestRadio;
  private JComboBox _atDestComboBox;
 

  public void afterPanelBuilt() {
    // Each control is fetched by the name it has in the panel definition, and the cast assumes
    // that control type; a renamed control would give null here and fail at its first use.
    Function $$$f=unit.entry(entryOf.Public, "afterPanelBuilt()");
    super.afterPanelBuilt();

    /*
     * Get references and set up all of the controls on the panel
     */
    this._universalMessageRadio = (JRadioButton) tPanel
        .getComponent("UniversalMessageRadio");
    this._systemCommandRadio = (JRadioButton) tPanel
        .getComponent("SystemCommandRadio");
    this._actionPanel = (JPanel) tPanel.getComponent("ActionPanel");
    this._UMCategoryLabel = (JLabel) tPanel.getComponent("UMCategoryLabel");
    this._UMCategoryText = (JTextField) tPanel.getComponent("UMCategoryText");
    this._UMSeverityLabel = (JLabel) tPanel.getComponent("UMSeverityLabel");
    this._UMSeverityText = (JTextField) tPanel.getComponent("UMSeverityText");
    this._UMMessageLabel = (JLabel) tPanel.getComponent("UMMessageLabel");
    this._SC_UMText = (JTextField) tPanel.getComponent("SC_UMText");

    this._advancedButton = (JButton) tPanel.getComponent("AdvancedButton");
    this._attributeButton = (JButton) tPanel.getComponent("AttributeButton");
    this._xmlButton = (JButton) tPanel.getComponent("XMLButton");
    this._helpButton = (JButton) tPanel.getComponent("HelpButton");
    this._buttonPanel = (JPanel) tPanel.getComponent("ButtonPanel");

    this._advMultiItemPanel = (JPanel) tPanel
        .getComponent("AdvMultiItemPanel");
    this._firstItemRadio = (JRadioButton) tPanel
        .getComponent("FirstItemRadio");
    this._eachItemRadio = (JRadioButton) tPanel.getComponent("EachItemRadio");
    this._contOnFailureCB = (JCheckBox) tPanel
        .getComponent("ContOnFailureCB");
    this._iterationActivityComboBox = (JComboBox) tPanel
        .getComponent("IterationActivityComboBox");

    this._advActionAtPanel = (JPanel) tPanel
        .getComponent("AdvActionAtPanel");
    this._atAgentRadio = (JRadioButton) tPanel.getComponent("AtAgentRadio");
    this._execAtAgentComboBox = (JComboBox) tPanel
        .getComponent("ExecAtAgentComboBox");
    this._atServerRadio = (JRadioButton) tPanel.getComponent("AtServerRadio");
    this._atDestRadio = (JRadioButton) tPanel.getComponent("AtDestRadio");
    this._atDestComboBox = (JComboBox) tPanel.getComponent("AtDestComboBox");

    /*
     * Make the attribute and XML tag buttons the same size.
     */
    Dimension d1 = _attributeButton.getPreferredSize();
    Dimension d2 = _xmlButton.getPreferredSize();
    Dimension max = (d1.width > d2.width) ? d1 : d2;
    _attributeButton.setMinimumSize(max);
    _attributeButton.setMaximumSize(max);
    _attributeButton.setPreferredSize(max);
    _xmlButton.setMinimumSize(max);
    _xmlButton.setMaximumSize(max);
    _xmlButton.setPreferredSize(max);

    /*
     * Set the initial enabled state for event-driven controls
     */
    this._attributeButton.setEnabled(false);
    this._xmlButton.setEnabled(false);
    _xmlButton.setVisible(false);
    _atDestRadio.setEnabled(false);
    _atDestComboBox.setEnabled(false);
    this._execAtAgentComboBox.setEnabled(false);

    this._contOnFailureCB.setEnabled(false);
    this._contOnFailureCB.setSelected(false);
    this._iterationActivityComboBox.setEnabled(false);

    /**
     * Add action listeners for some of the radio buttons to enable events
     */
    ActionListener l1 = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        boolean enabled = e.getSource() == _universalMessageRadio;

        // update the border title to have the right text for the radio button
        // selected
        if (enabled) {
          ((TitledBorder) (_actionPanel.getBorder()))
              .setTitle(_bundle.getString("KFWwfsc001"));
        }
        else {
          ((TitledBorder) (_actionPanel.getBorder()))
              .setTitle(_bundle.getString("KFWwfsc002"));
        }
        _UMCategoryLabel.setVisible(enabled);
        _UMCategoryText.setVisible(enabled);
        _UMSeverityLabel.setVisible(enabled);
        _UMSeverityText.setVisible(enabled);
        _UMMessageLabel.setVisible(enabled);
        // The dialog is null until completePanelInitialization runs, and setData's doClick calls
        // reach this listener then, so the repack is skipped at that point.
        if (_theDialog != null) {
          _theDialog.repack();
        }
      }
    };
    this._universalMessageRadio.addActionListener(l1);
    this._systemCommandRadio.addActionListener(l1);

    l1 = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Selecting the first-item radio always disables and clears continue-on-failure and
        // disables the iteration combo box; the each-item radio enables them only when the feature
        // is supported and, for the combo box, when it holds at least one activity.
        boolean enabled = e.getSource() == _eachItemRadio;
        if (!enabled || _contOnFailureSupported) {
          _contOnFailureCB.setEnabled(enabled);
          _contOnFailureCB.setSelected(enabled);
        }
        if (!enabled
            || (_iterationActivitySupported && _iterationActivityComboBox
                .getItemCount() > 0)) {
          _iterationActivityComboBox.setEnabled(enabled);
        }
      }
    };
    this._firstItemRadio.addActionListener(l1);
    this._eachItemRadio.addActionListener(l1);

    l1 = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each combo box is enabled only while its own radio is the event source and it has items,
        // so a click on the server radio disables both.
        _execAtAgentComboBox.setEnabled(e.getSource() == _atAgentRadio
            && _iterationActivitySupported
            && _execAtAgentComboBox.getItemCount() > 0);
        _atDestComboBox.setEnabled(e.getSource() == _atDestRadio
            && _atDestComboBox.getItemCount() > 0);
      }
    };
    this._atAgentRadio.addActionListener(l1);
    this._atServerRadio.addActionListener(l1);
    this._atDestRadio.addActionListener(l1);

    this._advancedButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Toggles between the two labels and shows the advanced multi-item and action-at panels
        // only while _moreOptions is true, repacking the dialog so its size follows.
        if (_moreOptions) {
          _advancedButton.setText(_bundle.getString("KFWwfsc003"));
        } else {
          _advancedButton.setText(_bundle.getString("KFWwfsc004"));
        }
        _moreOptions = !_moreOptions;
        _advMultiItemPanel.setVisible(_moreOptions);
        _advActionAtPanel.setVisible(_moreOptions);
        if (_theDialog != null) {
          _theDialog.repack();
        }
      }
    });

    /*
     * Click the advanced button once so the advanced options start hidden.
     */
    this._advancedButton.doClick();
    $$$f.exit();
  }

  public void afterDataLoaded()
  {
    Function $$$f=unit.entry(entryOf.Public, "afterDataLoaded()");


    $$$f.exit();
  }
  
  /**
   * Arguments that are not a PBasedPanelDataPool are ignored and leave the controls as
   * afterPanelBuilt set them.
   */
  public void setData(Object pbased)
  {
    Function $$$f=unit.entry(entryOf.Public, "setData");
    
    // check to make sure that we have the correct type of object
    if (pbased instanceof PBasedPanelDataPool)
    {
      this._thePool = (PBasedPanelDataPool)pbased;

      // Get the activity instances from the data pool for later use
      this._activityList = (Vector)_thePool.getInitialValue("ActivityList");

      // Get the command
      this._initActionControls((String)_thePool.getInitialValue("Command"));

      // Populate destination controls
      _initDestinationControls((String)_thePool.getInitialValue("Destination"),
          (PBased)_thePool.getInitialValue("DestinationList"),
          (String)_thePool.getInitialValue("ExecuteAt"));

      // get the attr groups from the pool
      _attrGroups = (Array)_thePool.getInitialValue("AttrGroups");
      // The attribute button is enabled and given its listener only when the pool holds at least
      // one attribute group; otherwise it stays disabled from afterPanelBuilt.
      if (_attrGroups != null && _attrGroups.size() > 0) {
        this._attributeButton.setEnabled(true);
        this._attributeButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Opens a modal attribute picker over the group list, then turns the chosen attributes
            // into one space-separated substitution string inserted at the caret.
            AttributeSelectionDialog dlg = new AttributeSelectionDialog(
                WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
                "################################00000000000", null);
            try {
              dlg.setGroupList(_attrGroups, true);
            } catch (Exception ex) {
              _theDialog.setStatus("Unable to get Attributes in group <"
                  + _attrGroups + ">: " + ex.toString());
            }

            dlg.setModal(true);
            dlg.run();
            java.util.Vector attribs = dlg.getSelectedAttributes();
            if (attribs!=null && attribs.size()>0)
            {
                String tag = new String();
                String prefix = new String();
                for (int ii = 0; ii<attribs.size(); ii++)
                {
                    Attribute attr = (Attribute)attribs.elementAt(ii);
                    // The activity prefix is chosen once, from the first selected attribute, and
                    // reused for every later attribute in this selection.
                    if (ii==0 && _iterationActivitySupported)
                    {
                        String offline = (String)attr.getProperty("-16002");
                        Vector actFiltered1 = new Vector();
                        for (Enumeration enumActivities = _activityList.elements(); enumActivities.hasMoreElements();)
                        {
                          DataProvider element = (DataProvider)enumActivities.nextElement();
                        
                          // Only data type 1 activities whose groups contain the first attribute's
                          // property value qualify as the attributes' source activity.
                          if (element.dataType()==1)
                          {
                              if (element.groups()!=null &&
                                  element.groups().contains(offline))
                              {
                                  actFiltered1.add(element);
                              }
                          }
                        }
                        // With exactly one matching activity it is used without asking. Otherwise
                        // the user picks from the list. If no activity matches, no prompt is shown
                        // and the prefix stays empty.
                        if (actFiltered1.size()==1)
                        {
                            DataProvider dp = (DataProvider)actFiltered1.elementAt(0);
                            prefix = dp.activityName() + ":" ;
                        }
                        else if (!actFiltered1.isEmpty())
                        {
                            java.lang.Object answer = JOptionPane.showInputDialog(
                            			WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
                                        "Please select the activity whose\nattributes you wish to substitute",
                                        "Select an Activity",
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        actFiltered1.toArray(),
                                        actFiltered1.elementAt(0));
                            // If the user cancels the choice dialog, answer is null and the prefix
                            // stays empty.
                            if (answer!=null)
                            {
                                DataProvider dp = (DataProvider)answer;
                                prefix = dp.activityName() + ":" ;
                            }
                        }
                    }
                    // For example, two attributes with prefix "Act1:" give "&Act1:P.Q &Act1:R.S",
                    // each part being SUBSTCHAR, the prefix and two attribute properties joined by
                    // a dot.
                    tag += (ii>0?" ":"") + SUBSTCHAR + prefix +
                              (String)attr.getProperty("-16000")
                              + "." +
                              (String)attr.getProperty("-1022");
                }
                _insertSubstitution(tag);
            }
            // The picker is cleaned up whether or not anything was selected.
            dlg.cleanup();
            dlg = null;
          }
        });
      }

      /*
       * Populate the controls specific to Iteration activities or automations.
       */
      _initIterationControls(
          (String) _thePool.getInitialValue("AutosOpt"), //$NON-NLS-1$
          (String) _thePool.getInitialValue("ContOnFailure"), //$NON-NLS-1$
          (String) _thePool.getInitialValue("IterationActivity")); //$NON-NLS-1$

      //Set up the substitution for XML tag dialogue
      if ( _activityList.size()>0) 
      {
      
        // XML tag substitution is offered only when iteration activities are supported and some
        // activity has data type 2; on a back-level hub the button stays hidden and only gets an
        // explanatory tooltip.
        if (_iterationActivitySupported) 
        {
          for (Enumeration e = _activityList.elements(); e.hasMoreElements();) 
          {
            DataProvider element = (DataProvider)e.nextElement();
          
            if (element.dataType()==2)
            {
                if (_xmlProviders==null) {
                  _xmlProviders =  new Vector();
                }
                _xmlProviders.add(element);
            }

          }
          if (_xmlProviders!=null) {
            _xmlButton.setEnabled(true);
            _xmlButton.setVisible(true);
            _xmlButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                PBasedPanelDataPool pool;
                WorkflowEditorXMLTagDialog dialog;
                
                /*
                 * Create a new pool and set the providers and the tag in it.  The 
                 * tag is null initially.
                 */
                pool = new PBasedPanelDataPool();
                pool.setInitialValue(
                    "ActivityList", //$NON-NLS-1$
                    _xmlProviders);
                pool.setInitialValue("Tag", null); //$NON-NLS-1$ 
                
                try {
                  dialog = new WorkflowEditorXMLTagDialog(null,
                      null,
                      pool,
                      _isEditable);
                  dialog.setVisible(true);
                  // The tag the dialog left in its pool is inserted only after OK; a failure to
                  // build or show the dialog is printed and leaves the text unchanged.
                  if (dialog.okPressed())
                  {
                    _insertSubstitution((String)pool.getCurrentValue("Tag")); //$NON-NLS-1$
                  }
                }
                catch(Exception ex) {
                  //Log tracing message here instead of this
                  System.out.println ("Can't display tag dialogue <" + ex.toString() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
                }      
              }
            });
          }
        }
        else
        {
          /*
           * The back-level hub does not support XML tag substitution.
           */
        	_xmlButton.setToolTipText(_getUnsupportedFeatureMsg(SystemCommandActivityNode.ITERATION_ACTIVITY_VERSION.toString()) +
        	    _msgBundle.getString("WF_TOOLTIP_BACKLEVELED_CMS_ED_TEXT"));
        }
      }
    }
    $$$f.exit();
  }
  /**
   * Chooses the parser from the prefix only; _initUMFields can still fall back to system-command
   * mode when the message is malformed.
   */
  private void _initActionControls(String command) 
  {
    Function $$$f=unit.entry(entryOf.Public, "_initActionControls");
    if (command.startsWith(WorkflowEditorActionPanelHandler.MESSAGEPREFIX))
    {
      _initUMFields(command);
    }
    else
    {
      _initSCFields(command);
    }
    $$$f.exit();
  }
  
  /**
   * When iteration is supported the combo box model wraps _activityList, and a saved activity that
   * is missing from the list, via DataProvider equality, selects the first entry, or nothing when
   * the list is empty.
   */
  private void _initIterationControls(String autosOpt,
      String contOnFailure,
      String iterationActivity) 
  {
    Function $$$f=unit.entry(entryOf.Public, "_initIterationControls");
    if (!_contOnFailureSupported) {
      this._contOnFailureCB.setToolTipText(
          _getUnsupportedFeatureMsg(SystemCommandActivityNode.CONT_ON_FAILURE_VERSION) +
          _msgBundle.getString("WF_TOOLTIP_BACKLEVELED_CMS_ED_TEXT"));
    }
    if (!_iterationActivitySupported) {
      this._iterationActivityComboBox.setToolTipText(
          _getUnsupportedFeatureMsg(SystemCommandActivityNode.ITERATION_ACTIVITY_VERSION.toString()) +
          _msgBundle.getString("WF_TOOLTIP_BACKLEVELED_CMS_ED_TEXT"));
    }
    else
    {
        this._iterationActivityComboBox.setModel(new DefaultComboBoxModel(_activityList));
        int idx = _activityList.indexOf(new DataProvider(iterationActivity));
        this._iterationActivityComboBox.setSelectedIndex(idx>0?idx:(_activityList.isEmpty()?-1:0));
    }
    // The radio is clicked rather than just selected so its listener sets the enabled state first;
    // the saved continue-on-failure and iteration activity values are applied after, overriding
    // what the listener set.
    if (autosOpt.length()<1 || autosOpt.equals(ONCE_ONLY)) {
      this._firstItemRadio.doClick();
    } else {
      this._eachItemRadio.doClick();
      if (_contOnFailureSupported) {
        this._contOnFailureCB.setSelected(contOnFailure.equals("Y")); //$NON-NLS-1$
      }
      if (_iterationActivitySupported) {
        this._iterationActivityComboBox.setSelectedItem(iterationActivity);
      }
    }
    $$$f.exit();
  }

  /**
   * Defaults the destination, fills the execute-at combo box and the destination list, and clicks
   * the radio that matches the saved destination.
   */
  private void _initDestinationControls(String destination,
      PBased destinationList,
      String executeAt) 
  {
    Function $$$f=unit.entry(entryOf.Public, "_initDestinationControls");
    boolean unknown = true;
    _attrGroups = (Array)_thePool.getInitialValue("AttrGroups");
    // Without attribute groups the agent option is disabled, so an empty or at-agent destination
    // is turned into the server one; with groups, only an empty destination defaults to the agent.
    if (_attrGroups == null || _attrGroups.size() <= 0) {
        this._atAgentRadio.setEnabled(false);
        if (destination.length()==0 || destination.equals(AT_AGENT)) {
          destination = AT_SERVER;
        }
    } else {
      if (destination.length()==0) {
        destination = AT_AGENT;
      }
    }
    
    if (_iterationActivitySupported)
    {
      for (Enumeration e = _activityList.elements(); e.hasMoreElements();) 
      {
        DataProvider element = (DataProvider)e.nextElement();
        // Only data type 1 activities with a non-null group list can be chosen as the agent to
        // execute at.
        if (element.dataType()==1)
        {
          if (element.groups()!=null)
          {
            this._execAtAgentComboBox.addItem(element);
          }
        }
        
      }
      if (executeAt.length()>0 && this._execAtAgentComboBox.getItemCount()>0) {
          // The saved name is wrapped in a DataProvider so the combo box can match it through
          // DataProvider equality against its items.
          this._execAtAgentComboBox.setSelectedItem(new DataProvider(executeAt));
      }
    }
    else
    {
        this._execAtAgentComboBox.setToolTipText(
            _getUnsupportedFeatureMsg(SystemCommandActivityNode.ITERATION_ACTIVITY_VERSION.toString()) +
            _msgBundle.getString("WF_TOOLTIP_BACKLEVELED_CMS_ED_TEXT"));
    }
    
    // A destination that is neither AT_AGENT nor AT_SERVER leaves unknown true, so the loop below
    // can match it against the destination keys.
    if (destination.equals(AT_AGENT)) {
      this._atAgentRadio.doClick();
      unknown = false;
    } else {
      if (destination.equals(AT_SERVER)) {
        this._atServerRadio.doClick();
        unknown = false;
      }
    }
    // Without a destination list the destination radio stays disabled from afterPanelBuilt.
    if (destinationList!=null)
    {
      _atDestRadio.setEnabled(true);
      Sequence destinations = (Sequence)destinationList.getProperty("-1043");
      Affinity featureAffinity = AffinityHelper.getFeatureMask(0);
      Affinity topoAff = AffinityHelper.getCMSAffinity();
      for (Enumeration e = destinations.elements(); e.hasMoreElements();) 
      {
        PropertySet destItem = (PropertySet)(e.nextElement());
        String key = (String)destItem.getProperty("-1020");
        // Entries with an empty key are never listed.
        if (key.length()<=0) 
        {
            continue;
        }
        try 
        {
            // An entry is kept when its affinity covers all bits of the hub topology mask or all
            // bits of feature mask 0; it is skipped only when it covers neither.
            boolean isCMS = new Affinity((String)destItem.getProperty("-1032")).and(topoAff).equals(topoAff);
            boolean eutHub = new Affinity((String)destItem.getProperty("-1032")).and(featureAffinity).equals(featureAffinity);
            if ( ! (isCMS || eutHub)) {
                continue;
            }
        }
        catch (AffinityException af) {
            if ($$$f.isTracing(classOf.Error)) {
              $$$f.print("Exception creating affinity: "+destItem.getProperty("-1032")); //$NON-NLS-1$
              $$$f.print(af,true);
            }
        }
        _atDestComboBox.addItem(key);
        // Only the first key equal to the saved destination is selected, and clicking the
        // destination radio then enables the combo box.
        if (unknown && destination.equals(key))
        {
         // get the key that is equal to the current destination
          unknown = false;
          _atDestComboBox.setSelectedItem(key);
          _atDestRadio.doClick();
        }
      }

    }
    $$$f.exit();
  }
  
  /**
   * Formats the unsupported-feature tooltip text with the feature's string form as its single
   * argument; callers append the back-level hub hint.
   */
  public static String _getUnsupportedFeatureMsg(Object feature)
  {
    Function $$$f=unit.entry(entryOf.Public, "_getUnsupportedFeatureMsg (Object) ");
    return (String) $$$f.exitFunction(FixMessageFormat.format(
        WorkflowPolicyModel.msgBundle.getString("WF_TOOLTIP_UNSUPPORTEDFEATURE_TEXT"),
        new String[]{feature.toString()}));
  }
  
  /**
   * Parses a universal message. For "message:W;Ops;Disk full", the colon is found at 7, so the
   * severity runs from 8 to the ';' at 9 giving "W", the category runs from 10 to the ';' at 13
   * giving "Ops", and the rest, "Disk full", is the message, which may itself contain further
   * semicolons.
   */
  private void _initUMFields(String msg) 
  {
    Function $$$f=unit.entry(entryOf.Public, "_initUMFields");
    boolean success = false;
    int start = 0, end = 0;
    start = msg.indexOf(SEVERITYDELIM);
    if (start != -1) 
    {
      start++;
      end = msg.indexOf(CATEGORYDELIM,start);
      if (end != -1) 
      {
        _UMSeverityText.setText(msg.substring(start, end));
        start = end+1;
        end = msg.indexOf(MESSAGEDELIM, start);
        if (end!=-1)
        {
          _UMCategoryText.setText(msg.substring(start, end));
          _SC_UMText.setText(msg.substring(end+1));
          
          _universalMessageRadio.doClick();
          success = true;
        }
      }
    }
    // With a missing colon or either semicolon missing, the whole string is shown unchanged as a
    // system command.
    if (! success) 
    {
      _initSCFields(msg);
    }
    $$$f.exit();
  }

  /**
   * The radio click hides the universal-message fields through its listener, and the whole command
   * goes into the shared text field.
   */
  private void _initSCFields(String command) 
  {
    Function $$$f=unit.entry(entryOf.Public, "_initSCFields");
    _systemCommandRadio.doClick();
    _SC_UMText.setText(command);
    $$$f.exit();
  }

  /**
   * Inserts substitution text at the caret, padding it with spaces where needed.
   * 
   * @param tag - the substitution text to insert
   */
  private void _insertSubstitution(String tag) 
  {
    Function $$$f=unit.entry(entryOf.Public, "_insertSubstitution");
    int pos = _SC_UMText.getCaretPosition();
    StringBuffer buffer= new StringBuffer(_SC_UMText.getText());
    boolean leading,trailing;
    leading = trailing = false;
    // A space is added before the tag when the caret follows a non-space character, and after it
    // when the caret precedes one. For "abc def" with the caret at 3 and tag "&A.b", only the
    // leading space is needed, giving "abc &A.b def" with the caret moved to 3 + 4 + 1 = 8, just
    // after the tag.
    if (pos > 0 && buffer.charAt(pos - 1) != ' ') 
    {
      leading = true;
    }
    if (pos < buffer.length() && buffer.charAt(pos) != ' ') 
    {
      trailing = true;
    }
    buffer.insert(pos, (leading ? " " : "")
        + tag + (trailing ? " " : ""));
    _SC_UMText.setText(buffer.toString());
    int length = tag.length();
    _SC_UMText.setCaretPosition(pos + length + (leading ? 1 : 0));
    _SC_UMText.requestFocus();
    $$$f.exit();
  }
  
  /**
   * Writes the values in this order, and any _retrieve method may show an error dialog and throw
   * IllegalStateException, leaving the values already written in the pool; the throw is what keeps
   * the dialog open for correction.
   */
  public void getData() throws IllegalStateException
  {
    Function $$$f=unit.entry(entryOf.Public, "getData");
    // Command is retrieved first, and _retrieveDestination and _retrieveIterationActivity may
    // retrieve it again, so a missing-field error can be reported before their own checks.
    this._thePool.setCurrentValue("Command", _retrieveCommand()); //$NON-NLS-1$
    this._thePool.setCurrentValue("AutosOpt", _retrieveIterationControls()); //$NON-NLS-1$
    this._thePool.setCurrentValue("Destination", _retrieveDestination()); //$NON-NLS-1$
    this._thePool.setCurrentValue("ContOnFailure", _retrieveContOnFailure()); //$NON-NLS-1$
    this._thePool.setCurrentValue("IterationActivity", _retrieveIterationActivity()); //$NON-NLS-1$
    this._thePool.setCurrentValue("ExecuteAt", _retrieveExecAtActivity()); //$NON-NLS-1$
    $$$f.exit();
  }

  private String _retrieveCommand()
  throws IllegalStateException
  {
    Function $$$f=unit.entry(entryOf.Public, "_retrieveCommand");
    String command = null;
    // Severity, category and text must all be non-empty; the result joins them behind
    // MESSAGEPREFIX so that _initUMFields can split it again later.
    if (_universalMessageRadio.isSelected()) 
    {
      if (_UMCategoryText.getText().length() == 0
          || _UMSeverityText.getText().length() == 0
          || _SC_UMText.getText().length() == 0) 
      {
        // universal message and either category, severity or
        // message text is missing
        // show error dialog then return to dialog
        javax.swing.JOptionPane.showMessageDialog(	WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
            													_msgBundle.getString("WF_ACTIONDIALOG_ERR_MSG1_TEXT"), 
                          	_bundle.getString("KFWwfsc008"), //$NON-NLS-1$
                          	javax.swing.JOptionPane.QUESTION_MESSAGE);
        throw new IllegalStateException( "Required fields are missing" ); //$NON-NLS-1$
      }
      command = MESSAGEPREFIX + this._UMSeverityText.getText() + CATEGORYDELIM
      + this._UMCategoryText.getText() + MESSAGEDELIM
      + _SC_UMText.getText();
    } 
    else 
    {
      // A system command only needs non-empty text, which is returned as typed.
      if (_SC_UMText.getText().length() == 0) 
      {
        // system command and command text is missing
        // throw error dialog then return to dialog
        javax.swing.JOptionPane.showMessageDialog(	WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
            													_msgBundle.getString("WF_ACTIONDIALOG_ERR_MSG2_TEXT"),
                          	_bundle.getString("KFWwfsc008"), //$NON-NLS-1$
                          	javax.swing.JOptionPane.QUESTION_MESSAGE);
        throw new IllegalStateException( "Required fields are missing" ); //$NON-NLS-1$
      }
      command = _SC_UMText.getText();
    }
    return (String) $$$f.exitFunction(command);
  }

  private String _retrieveIterationControls() 
  {
    String iterationControls;
    Function $$$f=unit.entry(entryOf.Public, "_retrieveIterationControls");
    if (_firstItemRadio.isSelected()) 
    {
      iterationControls = ONCE_ONLY;
    } 
    else 
    {
      iterationControls = EACH_ROW;
    }
    return (String) $$$f.exitFunction(iterationControls);
  }

  /**
   * Returns null when iteration activities are unsupported and an empty string for first-item
   * mode; otherwise the chosen activity's name.
   */
  private String _retrieveIterationActivity() 
  {
    Function $$$f=unit.entry(entryOf.Public, "_retrieveIterationActivity");
    String iterationActivity = null;
    if (_iterationActivitySupported) 
    {
      if (_firstItemRadio.isSelected()) 
      {
        iterationActivity = new String();
      }
      else 
      {
        int idx = _iterationActivityComboBox.getSelectedIndex();
        if (idx<=-1) 
        {
          // throw error dialog then return to dialog
          javax.swing.JOptionPane.showMessageDialog(	WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
              													_msgBundle.getString("WF_ACTIONDIALOG_ERR_MSG4_TEXT"),
                            	_bundle.getString("KFWwfsc008"), //$NON-NLS-1$
                            	javax.swing.JOptionPane.QUESTION_MESSAGE);
          throw new IllegalStateException( "No iteration activity specified" ); //$NON-NLS-1$
        }
        else 
        {
          iterationActivity = ((DataProvider)_iterationActivityComboBox.getItemAt(idx)).activityName();
          // The command must contain a substitution qualified by the iteration activity, such as
          // "&Act1:", the form the attribute button builds, otherwise the action is rejected.
          String key = SUBSTCHAR+iterationActivity+ACTNAMEDELIM;
          if (_retrieveCommand().indexOf(key)<0) 
          {
            // throw error dialog then return to dialog
            javax.swing.JOptionPane.showMessageDialog(	WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
                													_msgBundle.getString("WF_ACTIONDIALOG_ERR_MSG5_TEXT")+iterationActivity, 
                            	_bundle.getString("KFWwfsc008"), //$NON-NLS-1$
                            	javax.swing.JOptionPane.ERROR_MESSAGE);
            throw new IllegalStateException( "No substitution from iteration activity" ); //$NON-NLS-1$
          }
        }
      }
    }
    return (String) $$$f.exitFunction(iterationActivity);
  }
  
  /**
   * Returns null when iteration activities are unsupported, an empty string when the agent radio
   * is not selected, and otherwise the name of the chosen execute-at activity, which must exist.
   */
  private String _retrieveExecAtActivity() 
  {
    Function $$$f=unit.entry(entryOf.Public, "_retrieveExecAtActivity");
    String execAtActivity = null;
    if (_iterationActivitySupported) 
    {
      if (!_atAgentRadio.isSelected()) 
      {
        execAtActivity = new String();
      }
      else 
      {
        int idx = _execAtAgentComboBox.getSelectedIndex();
        if (idx<=-1) 
        {
          // no activity from which to execute the automation
          // throw error dialog then return to dialog
          javax.swing.JOptionPane.showMessageDialog( WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
                  																		_msgBundle.getString("WF_ACTIONDIALOG_ERR_MSG6_TEXT"),
                                          			_bundle.getString("KFWwfsc008"), //$NON-NLS-1$
                                          			javax.swing.JOptionPane.QUESTION_MESSAGE);
          throw new IllegalStateException( "No target agent activity specified" ); //$NON-NLS-1$
        }
        execAtActivity = ((DataProvider)_execAtAgentComboBox.getItemAt(idx)).activityName();
      }
    }
    return (String) $$$f.exitFunction(execAtActivity);
  }
  
  private String _retrieveContOnFailure() 
  {
    // When continue-on-failure is unsupported the initial pool value is written back unchanged, so
    // saving does not alter it.
    return (String) unit.entry(entryOf.Public, "_retrieveContOnFailure")
      .exitFunction(_contOnFailureSupported ? 
            (_contOnFailureCB.isSelected() ? "Y" : "N") : //$NON-NLS-1$ //$NON-NLS-2$ 
            (String)_thePool.getInitialValue("ContOnFailure")); //$NON-NLS-1$
  }

  private String _retrieveDestination() throws IllegalStateException {
    Function $$$f=unit.entry(entryOf.Public, "_retrieveDestination");
    String destination;
    // A listed destination must be selected and pass _validateNLSDestination; otherwise the server
    // or agent constant is returned depending on the radio.
    if (_atDestRadio.isSelected()) 
    {
      if (_atDestComboBox.getSelectedIndex() < 0) 
      {
        // no target specified
        // throw error dialog then return to dialog
        javax.swing.JOptionPane.showMessageDialog( WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
                  																		_msgBundle.getString("WF_ACTIONDIALOG_ERR_MSG3_TEXT"),
                                          			_bundle.getString("KFWwfsc008"), //$NON-NLS-1$
                                          			javax.swing.JOptionPane.QUESTION_MESSAGE);
        throw new IllegalStateException( "No target specified" ); //$NON-NLS-1$
      }
      destination = (String)_atDestComboBox.getSelectedItem();
      if (!_validateNLSDestination(destination)) {
        // throw error dialog then return to dialog
        javax.swing.JOptionPane.showMessageDialog(WindowAdapter.getFrame((Container)(_theDialog.getComponent())),
                                                  _msgBundle.getString("WF_ACTIONDIALOG_ERR_MSG7_TEXT"),
                                                  _bundle.getString("KFWwfsc008"), //$NON-NLS-1$
                                                  javax.swing.JOptionPane.QUESTION_MESSAGE);
        throw new IllegalStateException( "Destination node does not support NLS" ); //$NON-NLS-1$
      }
    } 
    else 
    {
      if (_atServerRadio.isSelected()) 
      {
        destination = AT_SERVER;
      }
      else 
      {
        destination = AT_AGENT;
      }
    }
    return (String) $$$f.exitFunction(destination);
  }

  /*
   * Checks that the command can be sent to the destination: a non-hub node
   * without the NLS feature only accepts printable ASCII and no flagged
   * attribute substitutions.
   */
  private boolean _validateNLSDestination(String dest) {
    Function $$$f = unit.entry(entryOf.Public, "_validateNLSDestination"); //$NON-NLS-1$
    // win stays true unless a check fails, so an affinity or encoding error during the checks is
    // only traced and the destination is accepted.
    boolean win = true;
    int i;
    try {
      PBased destList = (PBased)this._thePool.getInitialValue("DestinationList");  //$NON-NLS-1$
      Sequence destinations = (Sequence)destList.getProperty("-1043");
      Affinity affinity = null;
      // Finds the affinity of the first destination entry whose key matches the chosen one.
      for (Enumeration e = destinations.elements();e.hasMoreElements();)  {
        PropertySet destItem = (PropertySet)(e.nextElement());
        String key=(String)destItem.getProperty("-1020");
        if (key.equals(dest)) {
          affinity = new Affinity((String)destItem.getProperty("-1032"));
          break;
        }
      }
      // The content checks apply only when the affinity shares no bits with the hub topology mask
      // and lacks all bits of feature mask 18.
      boolean notCmsHub = !affinity.intersectsWith(AffinityHelper.getCMSAffinity());
      Affinity featureAffinity = AffinityHelper.getFeatureMask(18);
      boolean nlsSupported = affinity.and(featureAffinity).equals(featureAffinity);
      if (notCmsHub && !nlsSupported) {
        String cmd = _retrieveCommand();
        byte[] actMsgBytes = cmd.getBytes("UTF-8"); //$NON-NLS-1$
        // Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative and
        // below 0x20; any such byte or any control character fails the check.
        for(i=0 ; win && i<actMsgBytes.length; i++) {
          if (actMsgBytes[i]<0x20||actMsgBytes[i]>0x7e) {
            win=false;
          }
        }
        if (win) {
          // Delimiters are returned as tokens, so the token after each "&" is the candidate name;
          // it is kept only if it has a dot that is neither its first nor its last character. For
          // "run &Act1:G.a now" the candidate is "Act1:G.a".
          StringTokenizer t = new StringTokenizer(cmd, " &", true); //$NON-NLS-1$
          List e = new ArrayList();
          while (t.hasMoreTokens()) {
            if (t.nextToken().equals("&")) { //$NON-NLS-1$
              if (!t.hasMoreTokens())
                break;
              else {
                String attribName = t.nextToken();
                int j = attribName.indexOf('.');
                if (j>0 && j<attribName.length()-1 && attribName.indexOf(' ')<0) {
                  e.add(attribName);
                }
              }
            }
          }
          for(i=0; i<e.size(); i++) {
            String attribKey = (String)e.get(i);
            // A candidate is rejected only when ExpressionHelper resolves it to an attribute whose
            // Boolean flag property is true; unknown names and unset flags pass.
            Attribute a = ExpressionHelper.getAttribute(attribKey);
            if (a != null) {
              Boolean isShared = (Boolean)a.getProperty("-16050");
              if (isShared != null && isShared.booleanValue()) {
                win = false;
                break;
              }
            }
          }
        }
      }
    } catch (AffinityException ae) {
      if ($$$f.isTracing(classOf.Error)) {
        $$$f.print(ae,true);
      }
    } catch (UnsupportedEncodingException ue) {
      if ($$$f.isTracing(classOf.Error)) {
        $$$f.print(ue,true);
      }
    }
    return $$$f.exitFunction(win);
  }

  /**
   * After cleanup the pool and dialog are gone, so getData and the error dialogs can no longer be
   * used.
   */
  public void cleanup() 
  {
    Function $$$f=unit.entry(entryOf.Public, "cleanup()");
    super.cleanup();
    this._thePool = null;
    this._theDialog = null;
    $$$f.exit();
  }

  /**
   * Button 1 is wired as OK only in edit mode and is disabled for read-only viewing; button 2 is
   * always the Cancel button, and the dialog handles both.
   */
  public void completePanelInitialization(WorkflowEditorActionDialog dlg, boolean isEditable)
  {
    this._theDialog = dlg;
    _isEditable = isEditable;
    if (isEditable)
    {
      dlg.getButtonPanel().getButton(1).setActionCommand(OKPRESSED);
      dlg.getButtonPanel().getButton(1).addActionListener(this._theDialog);
    }
    else
    {
      dlg.getButtonPanel().getButton(1).setEnabled(false);
    }
    dlg.getButtonPanel().getButton(2).setActionCommand(CANCELPRESSED);
    dlg.getButtonPanel().getButton(2).addActionListener(this._theDialog);
    return;
  }

  /**
   * Focus starts in the command or message text field, where substitutions are inserted.
   */
  public Component getInitialFocusComponent() {
    return _SC_UMText;
  }
}

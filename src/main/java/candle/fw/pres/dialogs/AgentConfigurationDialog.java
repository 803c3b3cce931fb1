/*
 * Runs a modeless dialog that either deploys a new agent instance to a node (create mode) or edits
 * an existing managed system's configuration. run() marks the owner busy and starts StartupThread.
 * That thread loads inventory and depot, fixes the target product and picks the tabbed or tree
 * config panel. It then builds and shows the form on the event thread, or deploys a COMPONENT
 * bundle directly when no schema exists. editOK validates, collects the configuration and hands it
 * to SaveThread, and the update button starts UpdateThread. Worker threads share the instance
 * fields and pass UI work to the event thread, where _closed stops work for a dialog already
 * closed.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.ConfigWriter;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.UNIXStartupSection;
import com.ibm.tivoli.monitoring.deployment.config.Win32StartupSection;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanel;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanelProvider;
import com.ibm.tivoli.monitoring.deployment.config.ui.ProviderException;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.TreeAgentConfigPanel;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AgentConfigurationDialog extends DialogAdapter
{

    static private final String IBMCopyright = FW_Globals.IBMCopyright;
    
    /**
     * Key looked up in the agent schema bundle first for the home button label; getBundleString
     * falls back to KFWam_c019 in the UI bundle when the key or the schema bundle is missing.
     */
    private static final String KIN_BT_HOME = "KIN_BT_HOME";

    /**
     * Host version tokens matched against HOSTVERS lists and _hostPC. A host whose _hostPC is
     * WIX64 or WIA64 also accepts WINNT bundles, both when StartupThread merges the WINNT depot
     * and when _findDeployableAgents checks host versions.
     */
    private static final String WIN32_HOSTVERS = "WINNT";
    private static final String WIX64_HOSTVERS = "WIX64";
    private static final String WIA64_HOSTVERS = "WIA64";

    /** Tracing Unit */
    private static Unit unit = null;
    /**
     * False selects the tabbed AgentConfigPanel held in _schemaPanel, true the
     * TreeAgentConfigPanel held in _newschemaPanel. Only the chosen panel is built, so every
     * branch on this flag must touch just that panel. StartupThread sets it through
     * initIsNewVersion before _build runs, and it stays false for the universal agent.
     */
    private boolean isNewVersion = false;

    /**
     * Creates the trace unit once, when the class loads, so all dialog instances and their worker
     * threads trace through the same unit.
     */
    static
    {
        unit = new Unit("AgentConfigurationDialog", "candle.fw.pres.dialogs",
                        "1.65");
    }

    /**
     * UI texts and mnemonics for titles, buttons and messages; also the fallback source for
     * getBundleString.
     */
    private Bundle _bundle = KfwBundle.getBundle();

    private Bundle _imageBundle = KfwImageBundle.getBundle();

    /**
     * Texts for validation errors and the error boxes shown when startup, save or update fail.
     */
    private ResourceBundle _msgBundle = ResourceBundle
                        .getBundle("candle.fw.resources.KfwMessageBundle");

    /**
     * Node model the dialog was opened for. The code reads "NODE" for titles and as TARGETMSN,
     * "-1073" for the inventory lookup and as NODEID, "-1032" as the affinity in _resolveProduct,
     * and "-1020A" as the instance name handed to the tree panel.
     */
    private PBasedModel _contextNode;

    /**
     * Target product fields are filled either by _resolveProduct in edit mode or from the product
     * picked in the selection dialog in create mode. A null _targetProductId after that step means
     * no product was found or chosen.
     */
    private String _targetProductId;

    private String _targetProductVersion;

    /**
     * Empty string in edit mode; in create mode the HOSTTYPE of the chosen depot bundle, which
     * SaveThread sends as OPTIONAL when the product is not yet installed.
     */
    private String _targetProductHostType;

    private String _targetProductDesc;

    /**
     * Installed product entries for the node, each a PropertySet read for PRODUCT, VERSION,
     * PRODDESC, HOSTTYPE, HOSTPC and PLATFORM. SaveThread may replace it with a fresh copy after a
     * failed request.
     */
    private Array _inventory;

    /**
     * Maps upper-cased product ID to back-level version. Any depot product whose upper-cased ID is
     * a key here is left out of the deployable list; a repeated product keeps the last version
     * put.
     */
    private Hashtable _backInventory;

    /**
     * Bundles available for _hostPC. On a WIX64 or WIA64 host this also holds the WINNT bundles
     * whose product has no bundle for the host itself.
     */
    private Array _depot;

    /**
     * Holds at most one bundle: the highest newer fixpack of the target product found by
     * _buildUpdateList. That method runs only in edit mode, so in create mode this stays null and
     * may only be read on edit-mode paths.
     */
    private Array _updates;

    private boolean _createMode;

    /**
     * Set when the chosen depot entry carries IS_PATCH, which _findDeployableAgents adds when the
     * exact version is already installed; SaveThread then sends an empty VERSION.
     */
    private boolean _isNewInstanceForPatchedAgent = false;

    /**
     * Taken from the OS agent's inventory entry. A value starting with "WI", in any case, selects
     * the Windows run-as panel, its validation and Win32StartupSection; anything else selects the
     * Unix variants.
     */
    private String _hostType;

    /**
     * Architecture code matched against HOSTVERS tokens when filtering the depot and building
     * updates, and returned to the config panels by ConfigPanelProvider.getArchitectureType.
     */
    private String _hostPC;

    private String _platform;

    /**
     * Schema and configuration are loaded by StartupThread and served to the config panel through
     * ConfigPanelProvider. editOK replaces _config with the panel's saveConfig result before the
     * run-as section is appended.
     */
    private Agent _schema;

    private AgentConfig _config;

    /**
     * Stays null when loading the schema bundle fails; getBundleString and getSchemaText then fall
     * back to the UI bundle or to the schema's default texts.
     */
    private ResourceBundle _schemaBundle;

    private AgentConfigPanel _schemaPanel;

    private TreeAgentConfigPanel _newschemaPanel;

    /**
     * Deserialized from a .ser resource in _buildAgentTab; its child components are fetched by
     * name and cast, so the names and types in the resource must match these casts.
     */
    private CPanel _runAsPanel;

    private ButtonGroup _radioButtonGroup;

    private JRadioButton _localSystemAccountRadioButton;

    private JRadioButton _thisAccountRadioButton;

    private JCheckBox _desktopInteractionCheckBox;

    private JLabel _accountLabel;

    private JLabel _passwordLabel;

    private JLabel _confirmPasswordLabel;

    private JTextField _accountTextField;

    private JPasswordField _passwordTextField;

    private JPasswordField _confirmPasswordTextField;

    private JTextField _usernameTextField;

    private JTextField _groupNameTextField;

    /**
     * Built only in edit mode, for the installed version, available update and Install Updates
     * button.
     */
    private CPanel _versionPanel;

    private JButton _installUpdatesButton;

    /**
     * Holds the description label and the schema panel. During save or update it is swapped out
     * for _savePanel and put back when a request fails. It stays null until _build runs, which
     * deployComponentBundle checks.
     */
    private JPanel _configPanel;

    /**
     * Progress view showing an icon and a message while SaveThread or UpdateThread runs.
     */
    private JPanel _savePanel;

    private JLabel _saveIconLabel;

    private JLabel _saveMsgLabel;

    /**
     * Navigation buttons are created in the constructor, so they exist before _build decides
     * whether to show them. They are shown only in create mode or with the tree panel, and hidden
     * when there is at most one tab or section.
     */
    private JButton _backButton;

    private JButton _nextButton;

    /**
     * OK, Cancel and Help come from the button panel in _build, so they are null until the form
     * has been built.
     */
    private JButton _okButton;

    private JButton _cancelButton;

    private JButton _helpButton;

    private JButton _goHomeButton;

    /**
     * Created only in _buildUniversalAgentTab and read only when the target is the universal
     * agent.
     */
    private JTextField _uaMetafileTextField;

    private JTextField _uaScriptFilesTextField;

    /**
     * Set by SaveThread before the request is built and sent as RESTART=Y or RESTART=N in CONTEXT.
     */
    private boolean _uaRestart = false;

    /**
     * Set by close(), editCancel and the error handlers. Deferred runnables that check it return
     * at once, so a dialog the user already closed gets no late message boxes and no second close.
     */
    private boolean _closed = false;

    /**
     * Passed unchanged to openDeployStatusWorkspace when the user picks the second option after a
     * queued request succeeds.
     */
    private Hashtable _context = null;

    /**
     * Only stores the inputs and creates the navigation buttons; the real UI is built later by
     * _build on the event thread once StartupThread has loaded the data it needs.
     */
    public AgentConfigurationDialog(Frame owner, PBasedModel contextNode,
                            Hashtable context, boolean createMode)
    {
        super(owner, false, 0, false);

        Function f = unit.entry(entryOf.Public,
                        "AgentConfigurationDialog(Frame, PBasedModel, boolean)");

        _contextNode = contextNode;
        _createMode = createMode;
        _context = context;

        if (f.isTracing(classOf.Detail))
        {
            f.print("_contextNode: " + _contextNode);
            f.print("_createMode: " + _createMode);
        }

        /*
         * JButton setup
         */

        _backButton = new JButton(_bundle.getString("KFWwz_0001"));
        _backButton.setMnemonic(_bundle.getMnemonic("KFWwz_0001"));
        _backButton.addActionListener(new BackButtonAction());
        _backButton.setName("BACK_BUTTON");

        _nextButton = new JButton(_bundle.getString("KFWwz_0002"));
        _nextButton.setMnemonic(_bundle.getMnemonic("KFWwz_0002"));
        _nextButton.addActionListener(new NextButtonAction());
        _nextButton.setName("NEXT_BUTTON");

        // _schemaBundle is still null at this point, so getBundleString always takes its
        // NullPointerException branch here and the label comes from KFWam_c019.
        _goHomeButton = new JButton(getBundleString(KIN_BT_HOME, "KFWam_c019"));
        _goHomeButton.setMnemonic(_bundle.getMnemonic("KFWam_c019"));
        _goHomeButton.addActionListener(new GoHomeButtonAction());
        _goHomeButton.setName("GOHOME_BUTTON");
        // Starts disabled; the tree panel's section listener enables it whenever the current
        // section index is above 0.
        _goHomeButton.setEnabled(false);

        f.exit();
    }

    /**
     * Returns the schema bundle's text for schemaKey, or the UI bundle's text for bundleKey when
     * the key is missing or no schema bundle is loaded yet.
     */
    private String getBundleString(String schemaKey, String bundleKey)
    {
        try
        {
            String temp = _schemaBundle.getString(schemaKey);
            return temp;
        }
        catch (MissingResourceException mre)
        {
            return _bundle.getString(bundleKey);
        }
        catch (NullPointerException npe)
        {
            return _bundle.getString(bundleKey);
        }
    }

    /**
     * Returns at once: the owner is marked busy and all loading happens on StartupThread, which
     * builds and shows the dialog later and clears the busy state in its finally block.
     */
    public void run()
    {
        Function f = unit.entry(entryOf.Public, "run()");

        UIFeedbackMgr.setForegroundBusy(dialog.getParent(), true, true, false);

        (new StartupThread()).start();

        f.exit();
    }

    /**
     * Checks run in a fixed order: panel field validation, then either the run-as fields or the
     * universal agent metafile. Each failure shows a message and returns with the form still
     * editable. Only after all checks pass is the configuration collected and SaveThread started.
     */
    public void editOK(EditEvent event)
    {
        Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");
        /*
         * Perform field validation.
         */

        if (!isNewVersion)
        {
            // validateInput throws an exception that knows its source field; focusSource moves
            // focus there before the error box appears. The tree panel uses a different
            // ValidationException type, hence the two branches.
            try
            {
                _schemaPanel.validateInput();
            }
            catch (AgentConfigPanel.ValidationException ve)
            {
                ve.focusSource();

                String title = _bundle.getString("KFWam_c003");
                JOptionPane.showMessageDialog(dialog, ve.getMessage(), title,
                                JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else
        {
            try
            {
                _newschemaPanel.validateInput();
            }
            catch (ValidationException ve)
            {
                ve.focusSource();

                String title = _bundle.getString("KFWam_c003");
                JOptionPane.showMessageDialog(dialog, ve.getMessage(), title,
                                JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // For the universal agent no schema configuration is collected, because SaveThread sends
        // only a restart flag and the metafile and script fields in that case.
        if (!_productIsUniversalAgent())
        {
            if (!_validateAgentTab())
                return;

            if (!isNewVersion)
            {
                // saveConfig replaces _config. _addRunAsConfig must run after it, because it
                // appends the startup section to the first instance of the configuration returned
                // here.
                _config = _schemaPanel.saveConfig();
            }
            else
            {
                _config = _newschemaPanel.saveConfig();
            }

            _addRunAsConfig();
        }
        else
        {
            if (!_validateUniversalAgentConfig())
                return;
        }

        /*
         * Perform save in a worker thread.
         */

        if (_backButton != null)
            _backButton.setEnabled(false);

        if (_nextButton != null)
            _nextButton.setEnabled(false);

        // With the back and next buttons above, every dialog button is disabled so OK cannot be
        // pressed twice while SaveThread runs; SaveThread's failure path enables them again.
        _okButton.setEnabled(false);
        _cancelButton.setEnabled(false);
        _helpButton.setEnabled(false);

        // The form is swapped for the save panel but stays referenced in _configPanel, so
        // SaveThread can put it back with its input intact after a failed request.
        getClientPane().removeAll();
        getClientPane().add(_savePanel);

        _saveIconLabel.setIcon(new ImageIcon(_imageBundle.getImage("KFWam_g001")));
        if (_createMode)
        {
            _saveMsgLabel.setText("<html>" + _bundle.getString("KFWam_c004")
                                            + "</html>");
        }
        else
        {
            // In edit mode the message names the managed system from the node's NODE property.
            String node = (String) _contextNode.getProperty("NODE");
            _saveMsgLabel.setText("<html>"
                                            + _bundle.getString("KFWam_c005",
                                                            node) + "</html>");
        }

        // validate and repaint are needed after swapping the client pane's children, or the old
        // form stays on screen.
        dialog.validate();
        dialog.repaint();

        (new SaveThread()).start();

        f.exit();
    }

    /**
     * Setting _closed before closing makes worker-thread callbacks that are still pending skip
     * their message boxes.
     */
    public void editCancel(EditEvent event)
    {
        Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");

        _closed = true;
        close();

        f.exit();
    }

    /**
     * A failure to open the help topic is only traced; the dialog stays open.
     */
    public void editHelp(EditEvent event)
    {
        Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)");

        try
        {
            HelpManager.loadTopic("kfw.dialog.managedsystemconfig", null);
        }
        catch (Exception e)
        {
            if (f.isTracing(classOf.Error))
            {
                f.print("Exception occurred launching agent configuration dialog help");
                f.print(e, true);
            }
        }

        f.exit();
    }

    public void close()
    {
        Function f = unit.entry(entryOf.Public, "close()");

        // The flag is set before the superclass closes the dialog, so callbacks queued by worker
        // threads that check it no longer act on it.
        _closed = true;
        super.close();

        f.exit();
    }

    public void cleanup()
    {
        super.cleanup();
    }

    /**
     * The universal agent is identified by product ID "UM", ignoring case. _targetProductId must
     * already be set: a null ID throws here.
     */
    private boolean _productIsUniversalAgent()
    {
        return _targetProductId.equalsIgnoreCase("UM");
    }

    /**
     * In tab mode this moves one tab back and stops at the first tab; in tree mode it delegates to
     * the panel. The listeners registered in _build then update the button states.
     */
    private class BackButtonAction implements ActionListener
    {

                        public void actionPerformed(ActionEvent event)
                        {
                            if (!isNewVersion)
                            {
                                JTabbedPane tabbedPane = _schemaPanel
                                                .getTabbedPane();
                                int selectedIndex = tabbedPane
                                                .getSelectedIndex();
                                if (selectedIndex > 0)
                                {
                                    tabbedPane.setSelectedIndex(selectedIndex - 1);
                                }
                            }
                            else
                            {
                                _newschemaPanel.gotoPrevSection();
                            }
                        }
                    }

    private class NextButtonAction implements ActionListener
    {

                        public void actionPerformed(ActionEvent event)
                        {
                            if (!isNewVersion)
                            {
                                JTabbedPane tabbedPane = _schemaPanel
                                                .getTabbedPane();
                                int selectedIndex = tabbedPane
                                                .getSelectedIndex();
                                // Moves forward only while a later tab exists: with 3 tabs and
                                // index 2 selected, 2 < 3 - 1 is false and nothing changes.
                                if (selectedIndex < tabbedPane.getComponentCount() - 1)
                                {
                                    tabbedPane.setSelectedIndex(selectedIndex + 1);
                                }
                            }
                            else
                            {
                                _newschemaPanel.gotoNextSection();
                            }
                        }
                    }

    /**
     * Jumps to the first section, where there is nothing to go back to, so the home button is
     * disabled again.
     */
    private class GoHomeButtonAction implements ActionListener
    {

                        public void actionPerformed(ActionEvent event)
                        {
                            _newschemaPanel.gotoFirstSection();
                            _goHomeButton.setEnabled(false);
                        }
                    }

    /**
     * Must run on the event thread after StartupThread has set the target product, schema, _config
     * and isNewVersion. It sets the title and buttons, creates the chosen config panel, adds the
     * extra tabs and the save panel, and sets the size.
     */
    private void _build()
    {
        Function f = unit.entry(entryOf.Public, "_build()");

        /*
         * Dialog setup.
         */

        if (_createMode)
        {
            setTitle(_bundle.getString("KFWam_c001"));
        }
        else
        {
            String node = (String) _contextNode.getProperty("NODE");
            setTitle(_bundle.getString("KFWam_c002", node));
        }

        Array buttons = new Array();

        // Back and next appear in create mode and with the tree panel; the home button only with
        // the tree panel.
        if (_createMode||isNewVersion)
        {
            buttons.add(_backButton);
            buttons.add(_nextButton);
        }
        if(isNewVersion)
        {
        	buttons.add(_goHomeButton);
        	
        }

        // 1 = OK, 2 = Cancel, 8 = Help
        buttons.add(new Integer(1));
        buttons.add(new Integer(2));
        buttons.add(new Integer(8));

        // The Integer entries are codes for the standard buttons, fetched again below through
        // getButton with the same codes.
        getButtonPanel().setButtonPanel(buttons);

        // In create mode OK is relabelled with KFWam_c016. Its preferred size is then taken from a
        // throwaway button carrying the same text, so the OK button fits the new label.
        if (_createMode)
        {
            getButtonPanel().getButton(1).setText(
                            _bundle.getString("KFWam_c016"));

            /*
             * resize OK button based on the new label
             */
            JButton tempButton = new JButton(_bundle.getString("KFWam_c016"));
            getButtonPanel().getButton(1).setPreferredSize(
                            tempButton.getPreferredSize());
        }

        setResizable(true);

        _okButton = getButtonPanel().getButton(1);
        _okButton.setName("OK_BUTTON");
        _cancelButton = getButtonPanel().getButton(2);
        // Cancel gets the wizard cancel text and mnemonic instead of the button panel's default.
        _cancelButton.setText(_bundle.getString("KFWwz_0003"));
        _cancelButton.setMnemonic(_bundle.getMnemonic("KFWwz_0003"));
        _cancelButton.setName("CANCEL_BUTTON");
        _helpButton = getButtonPanel().getButton(8);
        _helpButton.setName("HELP_BUTTON");

        try
        {
            // The mode argument is 0 in create mode and 1 in edit mode for both panel types.
            if (!isNewVersion)
            {
                _schemaPanel = new AgentConfigPanel(new ConfigPanelProvider(),
                                _createMode ? 0 : 1);
            }
            else
            {
                // The tree panel receives its context in a map: node model, product ID, version,
                // host type and the node's "-1020A" property under CONTEXT_INSTNAME.
                dialog.setResizable(true);
                Map ctx = new HashMap();
                ctx.put("CONTEXT_NODE", _contextNode);
                ctx.put("CONTEXT_PID", _targetProductId);
                ctx.put("CONTEXT_PVER", _targetProductVersion);
                ctx.put("CONTEXT_PHOSTTYPE",
                                _targetProductHostType);
                ctx.put("CONTEXT_INSTNAME",
                                _contextNode.getProperty("-1020A"));
                _newschemaPanel = new TreeAgentConfigPanel(
                                new ConfigPanelProvider(), ctx, _createMode ? 0 : 1);
            }
        }
        catch (ProviderException pe)
        {
            if (f.isTracing(classOf.Error))
                f.print(pe, true);
        }

        if (!isNewVersion)
        {
            // Keeps back and next in step with the selected tab. With 4 tabs, index 0 gives back
            // off and next on, and index 3 gives back on and next off.
            _schemaPanel.getTabbedPane().addChangeListener(
                            new ChangeListener()
                            {

                                public void stateChanged(ChangeEvent event)
                                {
                                    int selectedIndex = _schemaPanel
                                                    .getTabbedPane()
                                                    .getSelectedIndex();
                                    _backButton.setEnabled(selectedIndex > 0);
                                    _nextButton.setEnabled(selectedIndex < _schemaPanel
                                                    .getTabbedPane()
                                                    .getComponentCount() - 1);
                                }
                            });
        }
        else
        {
            // Same rule for sections, plus home enabled on any section after the first; the upper
            // bound uses getCurrentSectionCount.
            _newschemaPanel.addSectionChangeListener(new ChangeListener()
            {

                                public void stateChanged(ChangeEvent event)
                                {
                                    _backButton
                                                    .setEnabled(_newschemaPanel
                                                                    .getCurrentIndex() > 0);
                                    _nextButton.setEnabled(_newschemaPanel
                                                    .getCurrentIndex() < _newschemaPanel
                                                    .getCurrentSectionCount() - 1);
                                    _goHomeButton.setEnabled(_newschemaPanel
                                                    .getCurrentIndex() > 0);
                                }
                            });
        }

        // Row 0 holds the product description with no vertical weight; row 1 holds the schema
        // panel, which takes all extra space in both directions.
        _configPanel = new JPanel(new GridBagLayout());

        JLabel label = new JLabel(_targetProductDesc);

        GridBagConstraints gbc = createGridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                        new Insets(4, 4, 4, 4));
        _configPanel.add(label, gbc);

        gbc = createGridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                        (new Insets(0, 0, 0, 0)));

        if (!isNewVersion)
        {
            _configPanel.add(_schemaPanel, gbc);
        }
        else
        {
            _configPanel.add(_newschemaPanel, gbc);
        }

        getClientPane().add(_configPanel);

        // The universal agent tab is added first and the agent tab last;
        // _validateUniversalAgentConfig selects index 0 and _validateAgentTab the last index on
        // that basis.
        if (_productIsUniversalAgent())
            _buildUniversalAgentTab();

        // Equivalent to edit mode or a non-universal product. A universal agent in create mode
        // therefore gets only its own tab, and in edit mode the agent tab holds only the version
        // panel.
        if (!_createMode || (_createMode && !_productIsUniversalAgent()))
            _buildAgentTab();

        // Column 0 holds the icon with no weight; column 1 holds the message, which takes the
        // remaining space.
        _savePanel = new JPanel(new GridBagLayout());

        _saveIconLabel = new JLabel();
        gbc = createGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.BOTH, GridBagConstraints.WEST,
                        new Insets(4, 4, 4, 4));
        _savePanel.add(_saveIconLabel, gbc);

        _saveMsgLabel = new JLabel();
        gbc = createGridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.BOTH, GridBagConstraints.WEST,
                        new Insets(4, 4, 4, 4));
        _savePanel.add(_saveMsgLabel, gbc);

        // The listeners fire only on later changes, so the starting enable state of back and next
        // is set here from the current selection.
        int selectedIndex = 0;
        int nTabs = 0;

        if (!isNewVersion)
        {
            selectedIndex = _schemaPanel.getTabbedPane().getSelectedIndex();
            _backButton.setEnabled(selectedIndex > 0);
            _nextButton.setEnabled(selectedIndex < _schemaPanel
                            .getTabbedPane().getComponentCount() - 1);
        }
        else
        {
            selectedIndex = _newschemaPanel.getCurrentIndex();
            _backButton.setEnabled(selectedIndex > 0);
            _nextButton.setEnabled(selectedIndex < _newschemaPanel
                            .getSectionCount() - 1);
        }

        // The tree panel's unfiltered section count decides visibility. With one tab or section,
        // back, next and home are hidden entirely instead of just disabled.
        if (!isNewVersion)
        {
            nTabs = _schemaPanel.getTabbedPane().getTabCount();
        }
        else
        {
            nTabs = _newschemaPanel.getSectionCountNoFilter();
        }

        if (nTabs <= 1)
        {
            _backButton.setVisible(false);
            _nextButton.setVisible(false);
            _goHomeButton.setVisible(false);
        }

        // Fixed initial size centered over the owner; the dialog stays resizable.
        dialog.setSize(550, 550);
        dialog.setLocationRelativeTo(dialog.getParent());

        f.exit();
    }

    /**
     * Adds its tab to _schemaPanel directly. This holds because initIsNewVersion keeps
     * isNewVersion false for the universal agent, so the tabbed panel is always the one built.
     */
    private void _buildUniversalAgentTab()
    {
        Function f = unit.entry(entryOf.Public, "_buildUniversalAgentTab()");

        JPanel panel = new JPanel(new BorderLayout());

        _schemaPanel.getTabbedPane().addTab(_bundle.getString("KFWam_c008"),
                        panel);

        // Placing the grid panel at NORTH keeps the label and field rows at their preferred height
        // at the top of the tab.
        JPanel nPanel = new JPanel(new GridBagLayout());
        panel.add(nPanel, BorderLayout.NORTH);

        JLabel label = new JLabel(_bundle.getString("KFWam_c009"));
        label.setToolTipText(_bundle.getString("KFWam_c010"));
        nPanel.add(label, createGridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.WEST, new Insets(4, 4, 2, 4)));

        // Metafile path; it is required by _validateUniversalAgentConfig and sent trimmed as
        // UACONFIG.
        _uaMetafileTextField = new JTextField();
        _uaMetafileTextField.setToolTipText(_bundle.getString("KFWam_c010"));
        GridBagConstraints gbc = createGridBagConstraints(0, 1, 1, 1, 1.0,
                        0.0, GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.WEST, new Insets(0, 4, 4, 4));
        nPanel.add(_uaMetafileTextField, gbc);

        label = new JLabel(_bundle.getString("KFWam_c011"));
        label.setToolTipText(_bundle.getString("KFWam_c012"));
        nPanel.add(label, createGridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                        GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.WEST, new Insets(4, 4, 2, 4)));

        // Script files; they are optional and sent trimmed as UASCRIPT.
        _uaScriptFilesTextField = new JTextField();
        _uaScriptFilesTextField.setToolTipText(_bundle.getString("KFWam_c012"));
        gbc = createGridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                        new Insets(0, 4, 4, 4));
        nPanel.add(_uaScriptFilesTextField, gbc);

        f.exit();
    }

    /**
     * Adds the agent tab or section after all others, which _validateAgentTab relies on when it
     * selects the last index. For non-universal products it holds the run-as panel for Windows or
     * Unix; in edit mode it also holds the version panel.
     */
    private void _buildAgentTab()
    {
        Function f = unit.entry(entryOf.Public, "_buildAgentTab()");

        JPanel panel = new JPanel(new BorderLayout());
        JPanel nPanel = new JPanel(new GridBagLayout());
        panel.add(nPanel, BorderLayout.NORTH);

        if (!isNewVersion)
        {
            _schemaPanel.getTabbedPane().addTab(_bundle.getString("KFWam_c013"),
                            panel);
        }
        else
        {
            _newschemaPanel.addSection(_bundle.getString("KFWam_c013"), panel);
        }

        if (!_productIsUniversalAgent())
        {
            // Any host type beginning with "WI", in any case, counts as Windows here, matching the
            // same test in _validateAgentTab and _addRunAsConfig.
            if (_hostType.toUpperCase().startsWith("WI"))
            {
                // The panel is deserialized and its labels and radio buttons are fetched by name.
                _runAsPanel = _bundle.getPanel("panels/AgentWin32RunAsPanel.ser",
                                false);

                JPanel borderPanel = (JPanel) _runAsPanel.getComponent("BorderPanel");

                _localSystemAccountRadioButton = (JRadioButton) _runAsPanel.getComponent("LocalSystemAccountRadioButton");

                _thisAccountRadioButton = (JRadioButton) _runAsPanel.getComponent("ThisAccountRadioButton");

                _desktopInteractionCheckBox = (JCheckBox) _runAsPanel.getComponent("DesktopInteractionCheckBox");

                _accountLabel = (JLabel) _runAsPanel.getComponent("AccountLabel");

                _passwordLabel = (JLabel) _runAsPanel.getComponent("PasswordLabel");

                _confirmPasswordLabel = (JLabel) _runAsPanel.getComponent("ConfirmPasswordLabel");

                // The account and password fields are created in code and placed in rows 3 to 5 of
                // column 1 in the panel's BorderPanel.
                _accountTextField = new JTextField();

                GridBagConstraints gbc = createGridBagConstraints(1, 3, 1, 1,
                                1.0, 0.0, GridBagConstraints.HORIZONTAL,
                                GridBagConstraints.WEST,
                                (new Insets(0, 0, 4, 4)));
                borderPanel.add(_accountTextField, gbc);

                _passwordTextField = new JPasswordField();
                gbc = createGridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                                GridBagConstraints.HORIZONTAL,
                                GridBagConstraints.WEST,
                                (new Insets(0, 0, 4, 4)));
                borderPanel.add(_passwordTextField, gbc);

                _confirmPasswordTextField = new JPasswordField();
                gbc = createGridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
                                GridBagConstraints.HORIZONTAL,
                                GridBagConstraints.WEST,
                                (new Insets(0, 0, 4, 4)));
                borderPanel.add(_confirmPasswordTextField, gbc);

                // Grouping makes the two radio buttons exclusive, so selecting one fires a
                // deselect event on the other.
                _radioButtonGroup = new ButtonGroup();
                _radioButtonGroup.add(_localSystemAccountRadioButton);
                _radioButtonGroup.add(_thisAccountRadioButton);

                // Desktop interaction is only editable for the local system account.
                _localSystemAccountRadioButton.addItemListener(new ItemListener()
                {

                                    public void itemStateChanged(ItemEvent event)
                                    {
                                        boolean isSelected = _localSystemAccountRadioButton.isSelected();
                                        _desktopInteractionCheckBox.setEnabled(isSelected);
                                    }
                                });

                // Account and both password fields are only editable for a named account.
                _thisAccountRadioButton.addItemListener(new ItemListener()
                {

                                    public void itemStateChanged(ItemEvent event)
                                    {
                                        boolean isSelected = _thisAccountRadioButton.isSelected();
                                        _accountLabel.setEnabled(isSelected);
                                        _accountTextField.setEnabled(isSelected);
                                        _passwordLabel.setEnabled(isSelected);
                                        _passwordTextField.setEnabled(isSelected);
                                        _confirmPasswordLabel.setEnabled(isSelected);
                                        _confirmPasswordTextField.setEnabled(isSelected);
                                    }
                                });

                // Selecting the named account and then the local system account fires the deselect
                // and select events whatever the deserialized state was. The checkbox ends up
                // enabled and the account fields disabled before any stored configuration is
                // applied.
                _radioButtonGroup.setSelected(_thisAccountRadioButton.getModel(),
                                true);
                _radioButtonGroup.setSelected(_localSystemAccountRadioButton.getModel(),
                                true);

                if (!_createMode)
                {
                    // In edit mode the first instance's _WIN32_STARTUP_ section decides the
                    // account type. _config must then have at least one instance.
                    if (_config != null)
                    {
                        ConfigSection section;
                        section = (ConfigSection) ((InstanceConfig) _config
                                                        .getInstances().get(0))
                                                        .getSection("_WIN32_STARTUP_");

                        if (section != null)
                        {
                            // Based on entries, select correct account type
                            if (section.getEntries().containsKey("InteractWithDesktop"))
                            {
                                _radioButtonGroup.setSelected(_localSystemAccountRadioButton.getModel(),
                                                true);

                                // An InteractWithDesktop key means the local system account; the
                                // checkbox is checked only when its value is exactly "1".
                                boolean interactWithDesktop = section.getEntries().get("InteractWithDesktop").equals("1");
                                _desktopInteractionCheckBox.setSelected(interactWithDesktop);
                            }
                            else
                            {
                                _radioButtonGroup.setSelected(_thisAccountRadioButton.getModel(),
                                                true);

                                // Missing Username or Password entries become empty strings. The
                                // stored password also fills the confirm field, so an unchanged
                                // form passes the match check in _validateAgentTab.
                                String username = (String) ((section.getEntries().get("Username")));
                                String password = (String) ((section.getEntries().get("Password")));

                                if (username == null)
                                {
                                    username = "";
                                }

                                if (password == null)
                                {
                                    password = "";
                                }

                                _accountTextField.setText(username);
                                _passwordTextField.setText(password);
                                _confirmPasswordTextField.setText(password);
                            }
                        }
                        else
                        {
                            if (f.isTracing(classOf.Detail))
                                f.print("Config stream contained no win32 startup section");
                        }
                    }
                    else
                    {
                        if (f.isTracing(classOf.Detail))
                            f.print("Config stream is null");
                    }
                }
            }
            else
            {
                // The Unix panel only needs its user and group text fields, filled in edit mode
                // from the first instance's _UNIX_STARTUP_ section; missing entries become empty
                // strings.
                _runAsPanel = _bundle.getPanel("panels/AgentUnixRunAsPanel.ser",
                                false);
                _usernameTextField = (JTextField) _runAsPanel.getComponent("UsernameTextField");
                _groupNameTextField = (JTextField) _runAsPanel.getComponent("GroupNameTextField");

                if (!_createMode)
                {
                    if (_config != null)
                    {

                        ConfigSection section;
                        section = (ConfigSection) ((InstanceConfig) _config
                                                        .getInstances().get(0))
                                                        .getSection("_UNIX_STARTUP_");
                        if (section != null)
                        {
                            String username = (String) ((section.getEntries().get("Username")));

                            String groupName = (String) ((section.getEntries().get("GroupName")));

                            if (username == null)
                            {
                                username = "";
                            }

                            if (groupName == null)
                            {
                                groupName = "";
                            }

                            _usernameTextField.setText(username);
                            _groupNameTextField.setText(groupName);
                        }
                        else
                        {
                            if (f.isTracing(classOf.Detail))
                                f.print("Config stream contained no unix startup section");
                        }
                    }
                    else
                    {
                        if (f.isTracing(classOf.Detail))
                            f.print("Config stream is null");
                    }
                }
            }

            // The run-as panel takes row 0 of the tab's grid and the version panel row 1.
            GridBagConstraints gbc = createGridBagConstraints(0, 0, 1, 1, 1.0,
                            0.0, GridBagConstraints.HORIZONTAL,
                            GridBagConstraints.CENTER, (new Insets(0, 0, 0, 0)));
            nPanel.add(_runAsPanel, gbc);
        }

        // Must stay edit-only: it reads _updates, which is built only in edit mode and is null
        // otherwise.
        if (!_createMode)
        {
            _versionPanel = _bundle.getPanel("panels/AgentVersionPanel.ser",
                            false);

            GridBagConstraints gbc = createGridBagConstraints(0, 1, 1, 1, 1.0,
                            0.0, GridBagConstraints.HORIZONTAL,
                            GridBagConstraints.CENTER, (new Insets(0, 0, 0, 0)));
            nPanel.add(_versionPanel, gbc);

            JPanel borderPanel = (JPanel) _versionPanel.getComponent("BorderPanel");

            borderPanel.add(new JLabel("<html>" + _getAgentVersionLabelText()
                                            + "</html>"), createGridBagConstraints(
                            0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                            GridBagConstraints.WEST, new Insets(4, 4, 4, 4)));

            borderPanel.add(new JLabel("<html>" + _getAgentUpdateLabelText()
                                            + "</html>"), createGridBagConstraints(
                            0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                            GridBagConstraints.WEST, new Insets(4, 4, 4, 4)));

            _installUpdatesButton = new JButton(_bundle.getString("KFWam_i012"));
            _installUpdatesButton.setMnemonic(_bundle.getMnemonic("KFWam_i012"));
            // The Install Updates button is enabled only when _buildUpdateList found a newer
            // fixpack.
            _installUpdatesButton.setEnabled(!_updates.isEmpty());
            _installUpdatesButton.addActionListener(new ActionListener()
            {

                                public void actionPerformed(ActionEvent event)
                                {
                                    _installUpdates();
                                }
                            });

            // No fill and a left inset of 24 keep the button at its natural size, indented under
            // the two labels.
            GridBagConstraints gbc1 = createGridBagConstraints(0, 2, 1, 1,
                            1.0, 0.0, GridBagConstraints.NONE,
                            GridBagConstraints.WEST,
                            (new Insets(4, 24, 4, 4)));
            borderPanel.add(_installUpdatesButton, gbc1);
        }

        f.exit();
    }

    /**
     * Formats the target's description and displayable version into the installed-version line.
     */
    private String _getAgentVersionLabelText()
    {
        String version = AgentManagementHelper.getDisplayableVersion(_targetProductVersion);

        return _bundle.getString("KFWam_i013", _targetProductDesc, version);
    }

    /**
     * Builds the HTML for the update line: KFWam_i015 when nothing is newer, otherwise the
     * KFWam_i014 header plus one indented bullet per update. Because _updates holds at most one
     * bundle, that is a single bullet such as header followed by "<br>&nbsp;&nbsp;&nbsp;-&nbsp;"
     * and the KFWam_i016 text.
     */
    private String _getAgentUpdateLabelText()
    {
        String html = null;

        if (_updates.isEmpty())
        {
            html = _bundle.getString("KFWam_i015");
        }
        else
        {
            html = _bundle.getString("KFWam_i014");

            for (int i = 0; i < _updates.size(); i++)
            {
                PropertySet update = (PropertySet) _updates.at(i);

                String desc = (String) update.getProperty("DESC");
                String version = AgentManagementHelper.getDisplayableVersion(((String) update.getProperty("VERSION")));

                html += "<br>&nbsp;&nbsp;&nbsp;-&nbsp;"
                                + _bundle.getString("KFWam_i016", desc, version);
            }
        }

        return html;
    }

    /**
     * Filters _depot for create mode, in this order: drop back-level products, products on the
     * exclude list, bundles for other hosts, patch bundles whose base version is not installed,
     * and bundles below the installed level. The survivors are sorted and returned. A passing
     * patch entry is tagged IS_PATCH on the depot PropertySet itself.
     */
    private Array _findDeployableAgents()
    {
        List productList = new ArrayList();
        List excludeList = new ArrayList();

        Function f = unit.entry(entryOf.Public, "_findDeployableAgents()");

        try
        {
            /*
             * first construct the exclude list from the
             * agent_excludes.properties resource
             */
            try
            {
                if (f.isTracing(classOf.Detail))
                    f.print("Reading list of agents to exclude");

                // The exclude list is fetched over HTTP from the client's resource base URL. Any
                // failure in this block is only traced and leaves the list empty, so no depot
                // entry is dropped for being excluded.
                String sUrl = CNPClientMgr.getResourceBaseURL().toString()
                                + "candle/fw/resources/config/agent_excludes.properties";
                URL thisUrl = new java.net.URL(sUrl);

                HttpURLConnection con = (java.net.HttpURLConnection) thisUrl.openConnection();
                int responseStatus = con.getResponseCode();

                // Only a 200 response is parsed; the properties are then read through a second
                // connection opened by openStream.
                if (responseStatus == 200)
                {
                    // Construct Property Resource Bundle instance.
                    InputStream inputStream = thisUrl.openStream();
                    PropertyResourceBundle concatPrb = new PropertyResourceBundle(
                                    inputStream);
                    inputStream.close();

                    String concatStr = concatPrb
                                                    .getString("agentsToExclude");

                    if (concatStr != null)
                    {
                        if (f.isTracing(classOf.Detail))
                            f.print("agentsToExclude: " + concatStr);

                        // The value is split on commas and spaces, so "X1, X2" gives the tokens X1
                        // and X2.
                        StringTokenizer st = new StringTokenizer(concatStr,
                                                        ", ");

                        while (st.hasMoreTokens())
                            excludeList.add(st.nextToken());
                    }
                    else
                    {
                        if (f.isTracing(classOf.Error))
                            f.print("agentsToExclude is a null property.");
                    }
                }
                else
                {
                    if (f.isTracing(classOf.Error))
                        f.print("Bad response code retrieving agent exclude list: "
                                                        + con.getResponseCode());
                }
            }
            catch (Exception e)
            {
                if (f.isTracing(classOf.Error))
                {
                    f.print("An error occurred retrieving the list of agents to exclude.");
                    f.print(e, true);
                }
            }

            /* Now check the depot entries against the exclude list */

            for (int i = 0; i < _depot.size(); i++)
            {
                // Each depot entry passes every check below or is skipped with continue; passing
                // entries end up in productList.
                PropertySet bundle = (PropertySet) _depot.at(i);

                // The upper-cased ID is used for the back-level lookup, whose keys were
                // upper-cased when the map was built.
                String uproduct = ((String) bundle.getProperty("PRODUCT")).toUpperCase();
                String product = (String) bundle.getProperty("PRODUCT");
                String version = (String) bundle.getProperty("VERSION");
                String desc = (String) bundle.getProperty("DESC");
                String prereq = (String) bundle.getProperty("PREREQ");

                String entryStr = "Product: " + product + " Version: "
                                + version + " Desc: " + desc;

                if (f.isTracing(classOf.Detail))
                {
                    f.print("Depot entry " + entryStr);

                    f.print("     check if entry is in back-level inventory.");
                }

                // A product present in the back-level inventory is never deployable, whatever its
                // version or host.
                if (_backInventory.containsKey(uproduct) == false)
                {
                    if (f.isTracing(classOf.Detail))
                        f.print("     Depot entry not in back-level inventory, checking exclude list.");

                    boolean inList = false;

                    /*
                     * If this version is not in the backlevel inventory, check
                     * against the exclude list
                     */
                    for (int idx = 0; idx < excludeList.size(); idx++)
                    {
                        // The product matches the exclude list ignoring case; one match is enough.
                        if (((String) (excludeList.get(idx))).equalsIgnoreCase(product))
                        {
                            /*
                             * if agent is included in the exclude list, it can
                             * not be deployed
                             */

                            inList = true;

                            if (f.isTracing(classOf.Detail))
                                f.print("     Depot entry in exclude list, go to next depot entry bundle.");

                            break; /* for (int idx...) */

                        }
                    }

                    if (!inList)
                    {
                        if (f.isTracing(classOf.Detail))
                            f.print("     Depot entry not in exclude list, checking host version.");

                        boolean validVersion = false;

                        StringTokenizer st = new StringTokenizer(
                                        (String) bundle.getProperty("HOSTVERS"),
                                        ", ");

                        boolean thisIsWin64 = false;

                        // On a WIA64 or WIX64 host a WINNT token also matches. With HOSTVERS
                        // "WINNT, WIX64" on a WIA64 host, the first token already sets
                        // validVersion through that rule.
                        if (_hostPC.equalsIgnoreCase(WIA64_HOSTVERS)
                                        || _hostPC.equalsIgnoreCase(WIX64_HOSTVERS))
                            thisIsWin64 = true;

                        while (st.hasMoreTokens() && !validVersion)
                        {
                            String hostVers = st.nextToken();

                            // A token equal to _hostPC, ignoring case, is an exact host match.
                            if (hostVers.equalsIgnoreCase(_hostPC))
                            {
                                validVersion = true;

                                if (f.isTracing(classOf.Detail))
                                {
                                    f.print("     Depot entry host version: "
                                                                    + _hostPC
                                                                    + " match, checking Prereq.");
                                }
                            }
                            else
                            {
                                /*
                                 * if this is win64, accept WINNT bundles as
                                 * well
                                 */

                                if (thisIsWin64
                                                && hostVers
                                                                .equalsIgnoreCase(WIN32_HOSTVERS))
                                {
                                    validVersion = true;

                                    if (f.isTracing(classOf.Detail))
                                    {
                                        f.print("     Depot entry host version "
                                                                        + hostVers
                                                                        + " is valid for "
                                                                        + _hostPC
                                                                        + ", checking Prereq.");
                                    }
                                }
                            }
                        }

                        // An entry with no matching host token is skipped before any prerequisite
                        // check.
                        if (!validVersion)
                        {
                            if (f.isTracing(classOf.Detail))
                                f.print("     Depot entry host version: "
                                                                + _hostPC
                                                                + " does not match, go to next depot entry bundle.");

                            continue; /*
                                         * for (i=0;i<depot.size();i++)
                                         */
                        }

                        // A PREREQ token starting with the bundle's own product ID marks it as
                        // needing that product at the exact same version. With product "ab" and
                        // PREREQ "AB0001, CD", the token "AB0001" starts with "AB", so validPreReq
                        // becomes true.
                        st = new StringTokenizer((String) bundle.getProperty("PREREQ"), ", ");

                        boolean validPreReq = false;

                        if (f.isTracing(classOf.Detail))
                        {
                            if (prereq.equals(""))
                                f.print("     Depot entry no prereq for bundle.");
                        }
                        else
                        {
                            f.print("     Depot entry prereq: " + prereq);
                        }

                        while (st.hasMoreTokens() && !validPreReq)
                        {
                            String nextPrereq = st.nextToken();
                            nextPrereq = nextPrereq.toUpperCase();
                            if (nextPrereq.startsWith(product.toUpperCase()))
                            {
                                validPreReq = true;
                                if (f.isTracing(classOf.Detail))
                                    f.print("     Depot entry prereq token: "
                                                                    + nextPrereq
                                                                    + " found.");
                            }
                        }

                        if (validPreReq)
                        {
                            if (f.isTracing(classOf.Detail))
                                f.print("     Depot entry prereq not already installed, go to next depot entry bundle.");

                            /*
                             * For an LA/IF/Patch bundle, make sure that the
                             * exact product level is actually installed.
                             */

                            boolean foundPrereq = false;
                            // Looks for an installed entry of the same product, ignoring case,
                            // whose version string is identical to the bundle's.
                            for (int inventoryIndex = 0; inventoryIndex < _inventory
                                                            .size(); inventoryIndex++)
                            {
                                String inventoryProduct = (String) ((PropertySet) _inventory
                                                                .at(inventoryIndex)).getProperty("PRODUCT");
                                String inventoryVersion = (String) ((PropertySet) _inventory
                                                                .at(inventoryIndex)).getProperty("VERSION");

                                if (product
                                                                .equalsIgnoreCase(inventoryProduct))
                                {
                                    if (f.isTracing(classOf.Detail))
                                        f.print("          Depot and installed inventory match for product: "
                                                                        + inventoryProduct);

                                    if (version.compareTo(inventoryVersion) == 0)
                                    {
                                        if (f.isTracing(classOf.Detail))
                                            f.print("          Depot entry inventory version: "
                                                                            + version
                                                                            + " matches inventory version: "
                                                                            + inventoryVersion);

                                        /*
                                         * If this is a LA/IF/Patch and the
                                         * product level is installed
                                         */
                                        foundPrereq = true;
                                        // The tag is stored on the depot PropertySet itself.
                                        // StartupThread sees it on the chosen entry and sets
                                        // _isNewInstanceForPatchedAgent, which makes SaveThread
                                        // send an empty VERSION.
                                        bundle.putProperty("IS_PATCH", true);

                                        break; /*
                                                 * for (int inventoryIndex
                                                 * =...)
                                                 */
                                    }
                                    else
                                    {
                                        if (f.isTracing(classOf.Detail))
                                            f.print("          Depot entry inventory version: "
                                                                            + version
                                                                            + " does not match inventory version: "
                                                                            + inventoryVersion);
                                    }
                                }
                            }

                            // A patch bundle with no exact installed match is skipped.
                            if (!foundPrereq)
                            {
                                /*
                                 * This was an LA/IF/Patch bundle but the exact
                                 * product level was not installed.
                                 */
                                if (f.isTracing(classOf.Detail))
                                    f.print("          LA/IF/Patch bundle is not already installed, go to next depot entry bundle");

                                continue; /*
                                             * for (i=...)
                                             */
                            }
                        }
                        else
                        {
                            if (f.isTracing(classOf.Detail))
                                f.print("     Depot entry has all prereqs satisfied, check against installed inventory.");
                        }

                        /*
                         * Find the highest installed version of this product
                         * with the same description; if one exists, the depot
                         * entry must be at the same level and at least the
                         * installed fixpack.
                         */

                        String inventoryMax = null;

                        // The highest installed version, by plain string comparison, among entries
                        // with the same product (ignoring case) and exactly the same description
                        // as the depot entry; it stays null when nothing matches.
                        for (int inventoryIndex = 0; inventoryIndex < _inventory
                                                        .size(); inventoryIndex++)
                        {
                            String inventoryProduct = (String) ((PropertySet) _inventory
                                                            .at(inventoryIndex)).getProperty("PRODUCT");
                            String inventoryVersion = (String) ((PropertySet) _inventory
                                                            .at(inventoryIndex)).getProperty("VERSION");
                            String productDesc = (String) ((PropertySet) _inventory
                                                            .at(inventoryIndex)).getProperty("PRODDESC");

                            if (product.equalsIgnoreCase(inventoryProduct)
                                                            && desc
                                                                            .equals(productDesc))
                            {
                                if (f.isTracing(classOf.Detail))
                                    f.print("     Depot and installed inventory match for product: "
                                                                    + inventoryProduct
                                                                    + " AND description: "
                                                                    + productDesc
                                                                    + ", check next installed inventory entry.");

                                if (inventoryMax == null)
                                {
                                    inventoryMax = inventoryVersion;

                                    if (f.isTracing(classOf.Detail))
                                        f.print("         Saving installed inventory version: "
                                                                        + inventoryMax
                                                                        + " for product: "
                                                                        + inventoryProduct);
                                }
                                else
                                {
                                    /* use string compare */
                                    if (inventoryMax.compareTo(inventoryVersion) < 0)
                                    {
                                        inventoryMax = inventoryVersion;
                                        if (f.isTracing(classOf.Detail))
                                            f.print("         Saving installed inventory version: "
                                                                            + inventoryMax
                                                                            + " for product: "
                                                                            + inventoryProduct);
                                    }
                                }
                            }
                            else
                            {
                                if (f.isTracing(classOf.Detail))
                                    f.print("     Depot and installed inventory NO match for product: "
                                                                    + inventoryProduct
                                                                    + " AND description: "
                                                                    + productDesc
                                                                    + ", check next installed inventory entry.");
                            }
                        }

                        // With no installed match the entry is deployable without a level check.
                        if (inventoryMax != null)
                        {
                            if (f
                                                            .isTracing(classOf.Detail))
                                f.print("     Found depot and installed inventory match for product: "
                                                                + product
                                                                + " AND description: "
                                                                + desc
                                                                + ", check level version.");
                            /*
                             * Levels have to match and the depot must be at
                             * least the installed build level to show up as
                             * being deployable.
                             */

                            boolean depotLevelHigher = false;

                            /* use string compare */
                            if (inventoryMax
                                                            .substring(0, 4)
                                                            .equals(version.substring(
                                                                            0,
                                                                            4)))
                            {
                                // Both versions must have at least four characters and share the
                                // first four; the depot's remainder must then be at least the
                                // installed remainder. Installed "06200100" and depot "06200200"
                                // share "0620" and "0200" >= "0100", so the entry stays; depot
                                // "06300000" differs in its prefix and is skipped.
                                if (version.substring(4).compareTo(
                                                                inventoryMax
                                                                                .substring(4)) >= 0)
                                    depotLevelHigher = true;
                            }

                            if (!depotLevelHigher)
                            {
                                if (f.isTracing(classOf.Detail))
                                    f.print("     Depot entry fixpack level: "
                                                                    + version.substring(4)
                                                                    + " is not lower than installed inventory level: "
                                                                    + inventoryMax.substring(4)
                                                                    + ", go to next depot entry bundle.");

                                continue; /*
                                             * for (i=0;i<depot.size();i++)
                                             */
                            }

                            if (f.isTracing(classOf.Detail))
                                f.print("     Depot entry fixpack level: "
                                                                + version.substring(4)
                                                                + " is greater than or equal to installed inventory fixpack level: "
                                                                + inventoryMax.substring(4));
                        }

                        if (f.isTracing(classOf.Detail))
                            f.print("     Depot entry passed all requirements, add to deployable agents.");

                        // Entries that reach this point have passed the back-level, exclude, host,
                        // patch and level checks.
                        productList.add(bundle);
                    }
                }
                else
                {
                    if (f.isTracing(classOf.Error))
                    {
                        f
                                                        .print("Product: "
                                                                        + product
                                                                        + " is also in the back-level inventory with version: "
                                                                        + ((String) _backInventory
                                                                                        .get(uproduct)));
                        f
                                                        .print("...It will not be included in the deployable inventory");
                    }
                }
            }

            // Sort by version within the same product, otherwise by description.
             Collections.sort(productList, new Comparator()
             {
    
                                // Entries of the same product, ignoring case, are ordered by
                                // version string; entries of different products are ordered by
                                // description.
                                public int compare(Object val1, Object val2)
                                {
                                    PropertySet v1 = (PropertySet) val1;
                                    PropertySet v2 = (PropertySet) val2;
    
                                    String p1 = (String) v1.getProperty("PRODUCT");
                                    String p2 = (String) v2.getProperty("PRODUCT");
                                    String ht1 = (String) v1.getProperty("VERSION");
                                    String ht2 = (String) v2.getProperty("VERSION");
                                    String pd1 = (String) v1.getProperty("DESC");
                                    String pd2 = (String) v2.getProperty("DESC");
    
                                    if (p1.equalsIgnoreCase(p2))
                                        return ht1.compareTo(ht2);
    
                                    else
                                        return pd1.compareTo(pd2);
                                }
                            });
            
            
            if (f.isTracing(classOf.Detail))
            {
                f.print("deployableProducts:");
                f.print(productList.toString());
            }

            // The result is copied into a JGL Array, the type StartupThread passes to
            // AgentSelectionDialog.
            Array deployableProducts = new Array();

            for (int counter = 0; counter < productList.size(); counter++)
            {
                deployableProducts.add(productList.get(counter));
            }

            return deployableProducts;
        }
        finally
        {
            f.exit();
        }
    }

    /**
     * Edit mode only. The product ID is the affinity's application ID without its first character.
     * Among inventory entries of that product the one with the highest version wins: entries
     * "0610" then "0620" first take "0610" because the target version is null, then "0620" because
     * "0610" compares lower.
     */
    private void _resolveProduct()
    {
        Function f = unit.entry(entryOf.Public, "_resolveProduct()");

        String affinity = (String) _contextNode.getProperty("-1032");
        String productId = Affinity.getApplicationId(affinity).substring(1);

        if (f.isTracing(classOf.Detail))
        {
            f.print("affinity: " + affinity);
            f.print("productId: " + productId);
        }

        /* use string compare. */

        for (int i = 0; i < _inventory.size(); i++)
        {
            PropertySet bundle = (PropertySet) _inventory.at(i);

            if (((String) bundle.getProperty("PRODUCT")).equalsIgnoreCase(productId)
                                            && ((_targetProductVersion == null) || (_targetProductVersion
                                                            .compareToIgnoreCase((String) bundle
                                                                            .getProperty("VERSION")) < 0)))
            {
                _targetProductId = (String) bundle.getProperty("PRODUCT");
                _targetProductVersion = (String) bundle.getProperty("VERSION");
                // Edit mode has no depot bundle to take a host type from, so an empty string is
                // used.
                _targetProductHostType = "";
                _targetProductDesc = (String) bundle.getProperty("PRODDESC");
            }
        }

        // A missing product is only traced. _targetProductId then stays null, so the next
        // _productIsUniversalAgent call in StartupThread throws and lands in its generic error
        // handler.
        if (_targetProductId == null)
        {
            if (f.isTracing(classOf.Error))
                f
                                                .print("No inventory entry was found with the product ID (productId: "
                                                                + productId + ")");
        }
        else
        {
            if (f.isTracing(classOf.Detail))
                f.print("An inventory entry was found (_targetProductId: "
                                                + _targetProductId + ", _targetProductVersion: "
                                                + _targetProductVersion + ", _targetProductDesc: "
                                                + _targetProductDesc + ")");
        }

        f.exit();
    }

    /**
     * Picks the single best fixpack for the installed target. A candidate must be the same
     * product, share the version's first four characters, compare strictly higher, list _hostPC
     * exactly in HOSTVERS (no WINNT fallback here) and have a PREREQ token starting with the
     * product ID. For target "06200000" with depot entries "06200100" and "06200300", the list
     * ends holding only "06200300".
     */
    private void _buildUpdateList()
    {
        Function f = unit.entry(entryOf.Public, "_buildUpdateList()");

        // A fresh list is built each time, so a repeated call cannot mix old and new results.
        _updates = new Array();

        for (int depotIdx = 0; depotIdx < _depot.size(); depotIdx++)
        {
            PropertySet bundle = (PropertySet) _depot.at(depotIdx);

            String product = (String) bundle.getProperty("PRODUCT");
            String version = (String) bundle.getProperty("VERSION");
            String hostvers = (String) bundle.getProperty("HOSTVERS");
            String prereq = (String) bundle.getProperty("PREREQ");

            /* use string compare to compare fix pack level. */
            if ((product.equalsIgnoreCase(_targetProductId))
                                            && (_targetProductVersion.substring(0, 4))
                                                            .equals((version.substring(0, 4)))
                                            && (version.compareTo(_targetProductVersion) > 0))
            {
                StringTokenizer st = new StringTokenizer(hostvers, ", ");

                boolean validVersion = false;

                while (st.hasMoreTokens() && !validVersion)
                {
                    if (st.nextToken().equalsIgnoreCase(_hostPC))
                        validVersion = true;
                }

                if (validVersion)
                {
                    st = new StringTokenizer(prereq, ", ");

                    boolean validPreReq = false;

                    while (st.hasMoreTokens() && !validPreReq)
                    {
                        String nextPrereq = st.nextToken();
                        nextPrereq = nextPrereq.toUpperCase();
                        if (nextPrereq.startsWith(_targetProductId.toUpperCase()))
                            validPreReq = true;
                    }

                    if (validPreReq)
                    {
                        /* use string compare. */
                        if (!_updates.isEmpty())
                        {
                            // A later candidate replaces the kept one only when strictly higher;
                            // with equal versions the first one seen is kept.
                            if (version
                                                            .compareTo((String) ((PropertySet) _updates
                                                                            .at(0)).getProperty("VERSION")) > 0)
                            {
                                _updates.clear();
                                _updates.add(bundle);
                            }
                        }
                        else
                        {
                            _updates.add(bundle);
                        }
                    }
                }
            }
        }

        f.exit();
    }

    private void _installUpdates()
    {
        String title = _bundle.getString("KFWam_i018");
        String msg = _bundle.getString("KFWam_i017");

        int selection = JOptionPane.showConfirmDialog(dialog, msg, title,
                        JOptionPane.YES_NO_OPTION);

        // Anything but Yes, including closing the confirm box, leaves the dialog unchanged.
        if (selection != JOptionPane.YES_OPTION)
            return;

        // The dialog buttons are disabled and the form swapped for the save panel, as in editOK.
        // The message starts empty because UpdateThread sets it for each update.
        _okButton.setEnabled(false);
        _cancelButton.setEnabled(false);
        _helpButton.setEnabled(false);

        getClientPane().removeAll();
        getClientPane().add(_savePanel);

        _saveIconLabel.setIcon(new ImageIcon(_imageBundle.getImage("KFWam_g001")));
        _saveMsgLabel.setText("");

        dialog.validate();
        dialog.repaint();

        (new UpdateThread()).start();
    }

    /**
     * True when any inventory entry matches the target product ID and description, both ignoring
     * case. It reads the current _inventory, which SaveThread may have refreshed after a failed
     * request, so repeated calls can give different answers.
     */
    private boolean _productAlreadyInstalled()
    {
        /* use string compare. */

        boolean alreadyInstalled = false;

        Function f = unit.entry(entryOf.Public, "_productAlreadyInstalled()");

        if (f.isTracing(classOf.Detail))
            f.print("productId: " + _targetProductId);

        for (int i = 0; i < _inventory.size(); i++)
        {
            PropertySet bundle = (PropertySet) _inventory.at(i);
            String iproduct = (String) bundle.getProperty("PRODUCT");
            String productDesc = (String) bundle.getProperty("PRODDESC");

            if ((iproduct.equalsIgnoreCase(_targetProductId))
                                            && (productDesc
                                                            .equalsIgnoreCase(_targetProductDesc)))
            {
                alreadyInstalled = true;
                break;
            }
        }

        return f.exitFunction(alreadyInstalled);
    }

    /**
     * Only a Windows host with the named account selected is checked: account not blank after
     * trimming, password not empty, and password equal to confirmation. The first failing check
     * wins. Unix hosts and the local system account always pass.
     */
    private boolean _validateAgentTab()
    {
        String errorMessage = null;
        JComponent errorComponent = null;

        if (_hostType.toUpperCase().startsWith("WI"))
        {
            if (_thisAccountRadioButton.isSelected())
            {
                // The password mismatch check below reports on the password field rather than the
                // confirm field.
                if (_accountTextField.getText().trim().length() == 0)
                {
                    errorMessage = _msgBundle.getString("AGENT_MGMT_CONFIG_ACCOUNT_REQUIRED");
                    errorComponent = _accountTextField;
                }
                else if (_passwordTextField.getPassword().length == 0)
                {
                    errorMessage = _msgBundle.getString("AGENT_MGMT_CONFIG_PASSWORD_REQUIRED");
                    errorComponent = _passwordTextField;
                }
                else if (!(new String(_passwordTextField.getPassword())).equals(new String(
                                _confirmPasswordTextField.getPassword())))
                {
                    errorMessage = _msgBundle.getString("AGENT_MGMT_CONFIG_PASSWORD_CONFIRM");
                    errorComponent = _passwordTextField;
                }
            }
        }

        if (errorMessage != null)
        {
            int selectedIndex = 0;

            // The agent tab is always added last, so selecting the last tab or section shows the
            // failing field before focus moves to it.
            if (!isNewVersion)
            {
                int nTabs = _schemaPanel.getTabbedPane().getTabCount();
                _schemaPanel.getTabbedPane().setSelectedIndex(nTabs - 1);
            }
            else
            {
                int nTabs = _newschemaPanel.getSectionCount();
                _newschemaPanel.setTreePanelSelected(nTabs - 1);
            }

            errorComponent.requestFocus();

            String title = _bundle.getString("KFWam_c003");
            JOptionPane.showMessageDialog(dialog, errorMessage, title,
                            JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Only the metafile is required. When it is blank the first tab or section, where
     * _buildUniversalAgentTab put the field, is selected and focused before the error box.
     */
    private boolean _validateUniversalAgentConfig()
    {
        // Check the metafile
        if (_uaMetafileTextField.getText().trim().length() == 0)
        {
            if (!isNewVersion)
            {
                _schemaPanel.getTabbedPane().setSelectedIndex(0);
            }
            else
            {
                _newschemaPanel.setTreePanelSelected(0);
            }
            _uaMetafileTextField.requestFocus();

            String title = _bundle.getString("KFWam_c003");
            String msg = _msgBundle.getString("AGENT_MGMT_UA_METAFILE_REQUIRED");

            JOptionPane.showMessageDialog(dialog, msg, title,
                            JOptionPane.ERROR_MESSAGE);
            return false;
        }

        /* The script file is optional */

        return true;
    }

    /**
     * Builds a startup section from the run-as controls and adds it to the first instance of
     * _config. It must follow saveConfig, and the configuration needs at least one instance.
     */
    private void _addRunAsConfig()
    {
        Function f = unit.entry(entryOf.Public, "_addRunAsConfig(AgentConfig)");

        if (_hostType.toUpperCase().startsWith("WI"))
        {
            Win32StartupSection section;

            // The local system account carries only the desktop interaction flag. A named account
            // carries the trimmed user name and the password exactly as typed.
            if (_localSystemAccountRadioButton.isSelected())
            {
                boolean interactWithDesktop = _desktopInteractionCheckBox.isSelected();
                section = new Win32StartupSection(interactWithDesktop);
            }
            else
            {
                String username = _accountTextField.getText().trim();
                String password = new String(_passwordTextField.getPassword());
                section = new Win32StartupSection(username, password);
            }

            ((InstanceConfig) _config.getInstances().get(0)).addSection(section);
        }
        else
        {
            // Unix hosts get the trimmed user and group names; empty fields are passed through as
            // empty strings.
            String username = _usernameTextField.getText().trim();
            String groupName = _groupNameTextField.getText().trim();
            UNIXStartupSection section = new UNIXStartupSection(username,
                            groupName);
            ((InstanceConfig) _config.getInstances().get(0)).addSection(section);
        }

        f.exit();
    }

    /**
     * Fills a GridBagConstraints from the arguments; a null Insets keeps the class default.
     */
    private GridBagConstraints createGridBagConstraints(int gridX, int gridY,
                    int gridW, int gridH, double weightX, double weightY,
                    int fill, int anchor, Insets in)
    {
        GridBagConstraints result = new GridBagConstraints();
        result.gridx = gridX;
        result.gridy = gridY;
        result.gridwidth = gridW;
        result.gridheight = gridH;
        result.weightx = weightX;
        result.weighty = weightY;
        result.fill = fill;
        result.anchor = anchor;
        if (in != null)
            result.insets = in;
        return result;
    }

    /**
     * Reports an unexpected failure from StartupThread or SaveThread on the event thread with
     * KFWam_f005, then closes the dialog.
     */
    private void _handleUnexpectedSaveError()
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                if (_closed)
                    return;

                // The dialog may never have been shown when startup fails, so the owner is used as
                // parent in that case.
                Container parent = (dialog.isVisible()) ? dialog : dialog
                                                .getParent();

                String msgPrefix = AgentConfigurationDialog.this._bundle
                                                .getString("KFWa0001");
                String msgSuffix = AgentConfigurationDialog.this._msgBundle
                                                .getString("AGENT_MGMT_UNEXPECTED_ERROR");

                JOptionPane.showMessageDialog(parent, _bundle.getString(
                                "KFWam_f005", msgSuffix), msgPrefix,
                                JOptionPane.ERROR_MESSAGE);

                _closed = true;
                close();
            }
        });
    }

    /**
     * Same as the save variant but uses KFWam_f006; called by UpdateThread.
     */
    private void _handleUnexpectedUpdateError()
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                if (_closed)
                    return;

                Container parent = (dialog.isVisible()) ? dialog : dialog
                                                .getParent();

                String msgPrefix = AgentConfigurationDialog.this._bundle
                                                .getString("KFWa0001");
                String msgSuffix = AgentConfigurationDialog.this._msgBundle
                                                .getString("AGENT_MGMT_UNEXPECTED_ERROR");

                JOptionPane.showMessageDialog(parent, _bundle.getString(
                                "KFWam_f006", msgSuffix), msgPrefix,
                                JOptionPane.ERROR_MESSAGE);

                _closed = true;
                close();
            }
        });
    }

    /**
     * Background loader started by run(). It loads inventory and depot, fixes the target product
     * and decides the panel type. It then builds the UI on the event thread or handles a COMPONENT
     * bundle. Each failure clears the busy state, shows a message and closes the dialog.
     */
    private class StartupThread extends Thread
    {

        public StartupThread()
        {
            super("Agent Configuration Startup Thread");
        }

        public void run()
        {
            boolean schemaFound = true;

            Function f = unit.entry(entryOf.Public, "StartupThread.run()");

            try
            {
                // The node's "-1073" property is passed to getThruNode, and both values are used
                // to load the inventory and the depot.
                String osAgent = (String) _contextNode.getProperty("-1073");
                String thruNode = ManagedSystemListHelper.getThruNode(osAgent);

                if (f.isTracing(classOf.Detail))
                {
                    f.print("osAgent: " + osAgent);
                    f.print("thruNode: " + thruNode);
                }

                AgentManagementHelper.InventorySet invSet = AgentManagementHelper.loadSystemInventory(
                                thruNode, osAgent);

                _inventory = invSet.inventory();
                Array backInventory = invSet.back_level();

                // Back-level entries become a map from upper-cased product ID to version, used by
                // _findDeployableAgents.
                _backInventory = new Hashtable();
                Enumeration enu = backInventory.elements();

                while (enu.hasMoreElements())
                {
                    PropertySet bi = (PropertySet) enu.nextElement();

                    String uproduct = (String) bi.getProperty("PRODUCT");
                    String biver = (String) bi.getProperty("VERSION");

                    _backInventory.put(uproduct.toUpperCase(), biver);
                }

                // An empty inventory throws IllegalStateException, which the generic handler turns
                // into the unexpected-error message.
                int nInventory = _inventory.size();

                if (nInventory == 0)
                    throw new IllegalStateException("Inventory is empty (osAgent:"
                                    + osAgent + ", thruNode:" + thruNode + ")");

                /* take the host settings from the OS agent's inventory entry */
                boolean osAgentFound = false;

                // Host type, architecture and platform come from the first NT, UX or LZ entry;
                // without one the first inventory entry is used.
                for (int i = 0; i < nInventory; i++)
                {
                    PropertySet entry = (PropertySet) _inventory.at(i);
                    String product = (String) entry.getProperty("PRODUCT");

                    if (product.equalsIgnoreCase("NT")
                                    || product.equalsIgnoreCase("UX")
                                    || product.equalsIgnoreCase("LZ"))
                    {
                        _hostType = (String) entry.getProperty("HOSTTYPE");
                        _hostPC = (String) entry.getProperty("HOSTPC");
                        _platform = (String) entry.getProperty("PLATFORM");

                        if (f.isTracing(classOf.Detail))
                            f.print("Using hostType, hostPC, and platform settings from inventory entry of "
                                            + product + " agent.");

                        osAgentFound = true;
                        break;
                    }
                }

                if (!osAgentFound)
                {
                    PropertySet entry = (PropertySet) _inventory.at(0);
                    _hostType = (String) entry.getProperty("HOSTTYPE");
                    _hostPC = (String) entry.getProperty("HOSTPC");
                    _platform = (String) entry.getProperty("PLATFORM");

                    f.print("Error - OS agent wasn't found in inventory.  Defaulting to first inventory entry for hostPC and platform.");
                }

                if (f.isTracing(classOf.Detail))
                {
                    f.print("_hostType: " + _hostType);
                    f.print("_hostPC: " + _hostPC);
                    f.print("_platform: " + _platform);
                }

                // The depot is loaded for the architecture found above, so the host settings must
                // be set before this call.
                _depot = AgentManagementHelper.loadDepot(thruNode, _hostPC);

                if (_hostPC.equals(WIX64_HOSTVERS) || _hostPC.equals(WIA64_HOSTVERS))
                {
                    /* also offer WINNT bundles that have no 64-bit counterpart */
                    Array win32Depot = AgentManagementHelper.loadDepot(thruNode,
                                    WIN32_HOSTVERS);
                    int nWin32 = win32Depot.size();
                    // nDepot is taken before any WINNT bundle is appended, so each WINNT product
                    // is compared only with the original 64-bit entries. Product names are
                    // compared case-sensitively; a WINNT bundle for product X1 is dropped when the
                    // host depot already has X1.
                    int nDepot = _depot.size();

                    for (int i = 0; i < nWin32; i++)
                    {
                        boolean matched = false;
                        PropertySet win32Bundle = (PropertySet) win32Depot.at(i);
                        String product = (String) win32Bundle.getProperty("PRODUCT");

                        for (int j = 0; j < nDepot; j++)
                        {
                            if (((String) ((PropertySet) _depot.at(j))
                                            .getProperty("PRODUCT")).equals(product))
                            {
                                if (f.isTracing(classOf.Detail))
                                    f.print("WINNT bundle " + product
                                                    + " has matching WIX64/WIA64 bundle - it will not be added.");

                                matched = true;
                                break;
                            }
                        }

                        if (!matched)
                        {
                            if (f.isTracing(classOf.Detail))
                                f.print("WINNT bundle " + product
                                                + " has no matching WIX64/WIA64 bundle - adding it to available depot contents.");

                            _depot.add(win32Bundle);
                        }
                    }
                }

                if (_createMode)
                {
                    // In create mode the busy state is cleared while the selection dialog is up,
                    // so the user can interact with it.
                    final Array deployableProducts = _findDeployableAgents();

                    UIFeedbackMgr.setForegroundBusy(dialog.getParent(), false,
                                    true, false);

                    // invokeAndWait blocks this thread until the runnable returns, so the target
                    // fields set inside it are in place before they are checked below.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {

                                        public void run()
                                        {
                                            AgentSelectionDialog selectionDialog = new AgentSelectionDialog(
                                                            dialog.getParent(),
                                                            deployableProducts);
                                            selectionDialog.run();

                                            PropertySet selectedProduct = selectionDialog.getSelectedProduct();

                                            if (selectedProduct != null)
                                            {
                                                _targetProductId = (String) selectedProduct.getProperty("PRODUCT");
                                                _targetProductVersion = (String) selectedProduct.getProperty("VERSION");
                                                _targetProductHostType = (String) selectedProduct.getProperty("HOSTTYPE");
                                                _targetProductDesc = (String) selectedProduct.getProperty("DESC");

                                                // Marks the new instance as one for a product
                                                // already installed at the exact version.
                                                if (selectedProduct.containsProperty("IS_PATCH"))
                                                    _isNewInstanceForPatchedAgent = true;
                                            }
                                        }
                                    });

                    // No choice closes the dialog; the finally block still clears the busy state.
                    if (_targetProductId == null)
                    {
                        if (f.isTracing(classOf.Detail))
                            f.print("The user chose no product");

                        close();
                        f.exit();
                        return;
                    }

                    if (f.isTracing(classOf.Detail))
                        f.print("The user chose the following product (_targetProductId: "
                                        + _targetProductId + ", _targetProductVersion: "
                                        + _targetProductVersion + ", _targetProductDesc: "
                                        + _targetProductDesc + ")");

                    // The owner is marked busy again for the schema loading that follows.
                    UIFeedbackMgr.setForegroundBusy(dialog.getParent(), true,
                                    true, false);
                }
                else
                {
                    // In edit mode the product is resolved from the node's affinity. The stored
                    // configuration is loaded by NODE, except for the universal agent, and the
                    // update list is built.
                    _resolveProduct();

                    if (!_productIsUniversalAgent())
                        _config = AgentManagementHelper.loadManagedSystemConfig((String) _contextNode
                                        .getProperty("NODE"));

                    _buildUpdateList();
                }

                // A missing schema is fatal in edit mode and goes to the missing-schema handler.
                // In create mode the thread goes on to check whether the bundle is a COMPONENT
                // bundle.
                try
                {
                    initIsNewVersion();
                }
                catch (AgentManagementHelper.SchemaNotFoundException snfe)
                {
                    schemaFound = false;

                    if (!_createMode)
                        throw new AgentManagementHelper.SchemaNotFoundException();
                }

                if (schemaFound)
                {
                    if (!_productIsUniversalAgent())
                    {
                        _schema = AgentManagementHelper.loadAgentSchema(
                                        _targetProductId, _targetProductVersion);

                        try
                        {
                            // A schema bundle that cannot be loaded is only traced; _schemaBundle
                            // stays null and texts fall back to the UI bundle or the schema
                            // defaults.
                            _schemaBundle = AgentManagementHelper.loadAgentSchemaBundle(
                                            _targetProductId,
                                            BundleManager.getCurrentLocale());
                        }
                        catch (Exception e)
                        {
                            if (f.isTracing(classOf.Error))
                                f.print(e, true);
                        }
                    }

                    // _build and setVisible run on the event thread, and this thread waits for
                    // them before returning.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {

                                        public void run()
                                        {
                                            _build();
                                            setVisible(true);
                                        }
                                    });

                    return;
                }

                /* no schema in create mode: the bundle may be a COMPONENT bundle */
                String nodeId = (String) _contextNode.getProperty("-1073");
                // The type query returns null when it already showed its own error; the thread
                // then ends with no further message.
                Sequence typeResult = issueComponentBundleTypeRequest(nodeId,
                                _targetProductId, _targetProductVersion);

                if (typeResult != null)
                {
                    PBasedArray resultRow = (PBasedArray) typeResult.at(0);

                    if (f.isTracing(classOf.Detail))
                    {
                        f.print("Return value: " + resultRow.at(0));
                        f.print("Context: " + resultRow.at(1));
                    }

                    // Column 0 holds the return code, "0" meaning success, and column 1 holds the
                    // bundle type.
                    if (resultRow.at(0).toString().equals("0"))
                    {
                        String bundleType = resultRow.at(1).toString();

                        // A MANAGED bundle needs a schema, so it goes to the missing-schema
                        // handler.
                        if (bundleType.equals("MANAGED"))
                        {
                            if (f.isTracing(classOf.Error))
                                f.print("A schema was not found for the managed agent.");

                            throw new AgentManagementHelper.SchemaNotFoundException();
                        }

                        if (bundleType.equals("COMPONENT"))
                        {
                            if (f.isTracing(classOf.Detail))
                                f.print("The selected deployment package is a COMPONENT bundle, no schema is required.");

                            deployComponentBundle(nodeId, _targetProductId,
                                            _targetProductVersion,
                                            _targetProductHostType);
                        }

                        // Any type other than MANAGED or COMPONENT also ends the thread here
                        // without a message.
                        return;
                    }

                    // A non-zero return code is traced with message ID and parameters and reported
                    // as the type-query-missing message.
                    if (f.isTracing(classOf.Error))
                    {
                        f.print("Return value: " + resultRow.at(0));
                        f.print("Message ID: " + resultRow.at(1));
                        f.print("Message parms: " + resultRow.at(2));
                    }

                    String msgPrefix = _bundle.getString("KFWa0001");
                    String msgSuffix = _msgBundle.getString("AGENT_MGMT_TYPE_TEMS_QUERY_MISSING");

                    JOptionPane.showMessageDialog(dialog.getParent(), msgSuffix,
                                    msgPrefix, JOptionPane.ERROR_MESSAGE);
                }
            }
            catch (AgentManagementHelper.SchemaNotFoundException snfe)
            {
                // Each specific handler clears the busy state, then shows its message on the event
                // thread and closes the dialog; the finally block clears the busy state again.
                UIFeedbackMgr.setForegroundBusy(dialog.getParent(), false, true,
                                false);

                SwingUtilities.invokeLater(new Runnable()
                {

                                    public void run()
                                    {
                                        String msgPrefix = _bundle.getString("KFWa0001");
                                        String msgSuffix = _msgBundle.getString("AGENT_MGMT_MISSING_SCHEMA");

                                        JOptionPane.showMessageDialog(dialog.getParent(),
                                                        msgSuffix, msgPrefix,
                                                        JOptionPane.ERROR_MESSAGE);

                                        _closed = true;
                                        close();
                                    }
                                });
            }
            catch (final AgentManagementHelper.AgentCommandException ace)
            {
                UIFeedbackMgr.setForegroundBusy(dialog.getParent(), false, true,
                                false);

                SwingUtilities.invokeLater(new Runnable()
                {

                                    public void run()
                                    {
                                        String msgPrefix = _bundle.getString("KFWa0001");

                                        JOptionPane.showMessageDialog(dialog.getParent(),
                                                        ace.getMessage(), msgPrefix,
                                                        JOptionPane.ERROR_MESSAGE);

                                        _closed = true;
                                        close();
                                    }
                                });
            }
            catch (final DeploymentDescriptorException dde)
            {
                UIFeedbackMgr.setForegroundBusy(dialog.getParent(), false, true,
                                false);

                SwingUtilities.invokeLater(new Runnable()
                {

                                    public void run()
                                    {
                                        String msgPrefix = _bundle.getString("KFWa0001");
                                        String msg = dde.getMessage();

                                        JOptionPane.showMessageDialog(dialog.getParent(),
                                                        msg, msgPrefix,
                                                        JOptionPane.ERROR_MESSAGE);

                                        _closed = true;
                                        close();
                                    }
                                });
            }
            catch (Exception e)
            {
                // Any other exception is traced and reported through _handleUnexpectedSaveError.
                if (f.isTracing(classOf.Error))
                    f.print(e, true);

                UIFeedbackMgr.setForegroundBusy(dialog.getParent(), false, true,
                                false);
                _handleUnexpectedSaveError();
            }
            finally
            {
                UIFeedbackMgr.setForegroundBusy(dialog.getParent(), false, true,
                                false);
                f.exit();
            }
        }
    }

    private class UpdateThread extends Thread
    {

        public UpdateThread()
        {
            super("Agent Configuration Update Thread");
        }

        /**
         * Sends one MAINT request per update and stops at the first non-zero return code. Full
         * success shows a confirmation and closes; a failure shows the looked-up server message
         * and closes; any exception goes to the unexpected-update handler.
         */
        public void run()
        {
            Function f = unit.entry(entryOf.Public, "UpdateThread.run()");

            try
            {
                PBasedArray result = null;

                UIFeedbackMgr.setForegroundBusy(dialog, true, true, false);

                // The "-17062" feature flag selects both the query name and the progress text for
                // every update in the loop.
                boolean featureSupported = CNPGlobalAppContext.isFeatureSupported("-17062");

                if (f.isTracing(classOf.Detail))
                    f.print("TEMS "
                                                    + (featureSupported ? "supports "
                                                                    : "does not support ")
                                                    + " asynchronous updates");

                // The loop stops as soon as result holds a failed row.
                for (int i = 0; i < _updates.size() && result == null; i++)
                {
                    PropertySet ps = (PropertySet) _updates.at(i);

                    String desc = (String) ps.getProperty("DESC");
                    String product = (String) ps.getProperty("PRODUCT");
                    String version = (String) ps.getProperty("VERSION");

                    String displayableVersion = AgentManagementHelper.getDisplayableVersion(version);

                    final String msg = _bundle.getString(
                                                    (featureSupported ? "KFWam_c021"
                                                                    : "KFWam_c017"), desc,
                                                    displayableVersion);

                    // The progress text is set on the event thread, and the thread waits for it
                    // before sending the request.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {

                                                        public void run()
                                                        {
                                                            _saveMsgLabel.setText("<html>"
                                                                                            + msg
                                                                                            + "</html>");
                                                        }
                                                    });

                    if (f.isTracing(classOf.Detail))
                        f
                                                                        .print(featureSupported ? ("Queueing update (productId: "
                                                                                        + product + "), (version: " + version + ")")
                                                                                        : ("Installing update (productId: "
                                                                                        + product + "), (version: " + version + ")"));

                    PBasedRequest request = RequestFactory.makeRequest("REPORT",
                                                    0, "REPORT",
                                                    (featureSupported ? "AgentDeployAsynchCommandQuery" : "AgentDeployCommandQuery"));

                    // The update goes out as COMMAND MAINT for the node's "-1073" property, with
                    // empty target, context, universal agent and optional fields.
                    PropertySet constraints = new PropertySet();
                    constraints.putProperty("COMMAND", "MAINT");
                    constraints.putProperty("TARGETMSN", "");
                    constraints.putProperty("NODEID",
                                                    _contextNode
                                                                    .getProperty("-1073"));
                    constraints.putProperty("CONTEXT", "");
                    constraints.putProperty("PRODUCT", product);
                    constraints.putProperty("VERSION", version);
                    constraints.putProperty("UACONFIG", "");
                    constraints.putProperty("UASCRIPT", "");
                    constraints.putProperty("OPTIONAL", "");

                    /* put the timeout in the request */

                    Integer timeout = AgentManagementActionHandler.GetTimeoutValue();

                    // The timeout is added under "-2032" only when positive; zero or less sends no
                    // timeout.
                    if (timeout.intValue() > 0)
                        constraints.putProperty("-2032", timeout);
                    if (f.isTracing(classOf.Detail))
                    {
                        f.print("constraints:");
                        f.print(constraints.toString());
                    }

                    request.addConstraints(constraints);
                    request.execute();

                    Sequence resultSeq = (Sequence) request.getResult();

                    // An empty result throws IllegalStateException and is reported as an
                    // unexpected update error.
                    if (resultSeq.size() == 0)
                        throw new IllegalStateException(
                                                        "Empty result for MAINT command");

                    PBasedArray resultRow = (PBasedArray) resultSeq.at(0);

                    if (f.isTracing(classOf.Detail))
                    {
                        f.print("Return value: " + resultRow.at(0));
                        f.print("Message ID: " + resultRow.at(1));
                        f.print("Message parms: " + resultRow.at(2));
                    }

                    // Return code "0" is success, and column 5 is traced as the transaction ID.
                    if (resultRow.at(0).toString().equals("0"))
                    {
                        if (f.isTracing(classOf.Detail))
                            f.print("Update successfully queued to TEMS, global transaction ID = "
                                                            + resultRow.at(5));
                    }
                    else
                    {
                        if (f.isTracing(classOf.Error))
                        {
                            f.print("Update failed (productId: "
                                                            + product + "), (version: " + version + ")");
                            f.print("Return value: " + resultRow.at(0));
                            f.print("Message ID: " + resultRow.at(1));
                            f.print("Message parms: " + resultRow.at(2));
                        }

                        result = resultRow;
                    }
                }

                // All updates succeeded. With the feature supported the user picks between two
                // options, and the second (index 1, equal to NO_OPTION) opens the deployment
                // status workspace. Otherwise a plain confirmation is shown.
                if (result == null)
                {
                    SwingUtilities.invokeAndWait(new Runnable()
                    {

                                                        public void run()
                                                        {
                                                            if (_closed)
                                                                return;

                                                            ImageIcon icon = new ImageIcon(
                                                                                            _imageBundle
                                                                                                            .getImage("KFWam_g002"));
                                                            if (CNPGlobalAppContext.isFeatureSupported("-17062"))
                                                            {
                                                                String title = _bundle.getString("KFWa0002");
                                                                String msg = _bundle.getString("KFWam_c022");
                                                                
    															Object[] options = { _bundle.getString("KFWam_j001"),
    																		_bundle.getString("KFWam_j002") };
    															int userSel = JOptionPane.showOptionDialog(   
    																	dialog,
    																	msg,
    																	title,
    																	 JOptionPane.YES_NO_OPTION,
    																	 JOptionPane.PLAIN_MESSAGE,
    																	icon,
    																	options,
    																	options[0]);
    															if (userSel == JOptionPane.NO_OPTION) {
    																AgentManagementActionHandler
    																	.openDeployStatusWorkspace(_context);
    															}
                                                            }
                                                            else
                                                            {
                                                                String title = _bundle.getString("KFWa0001");
                                                                String msg = _bundle.getString("KFWam_c018");
                                                                JOptionPane.showMessageDialog(dialog, msg, title,
                                                                                                JOptionPane.PLAIN_MESSAGE, icon);
                                                            }
                                                        }
                                                    });

                    // The busy state is cleared before the dialog closes on the event thread.
                    UIFeedbackMgr.setForegroundBusy(dialog, false, true, false);

                    SwingUtilities.invokeAndWait(new Runnable()
                    {

                                                        public void run()
                                                        {
                                                            if (_closed)
                                                                return;

                                                            _closed = true;
                                                            close();
                                                        }
                                                    });

                    return;
                }

                // The result message catalog is loaded before the failed row's message ID (column
                // 1) and parameters (column 2) are looked up.
                AgentManagementHelper.loadKdyMessageBundle();

                final String msg = AgentManagementHelper.lookupResultMessage(
                                (String) result.at(1), (String) result.at(2));

                SwingUtilities.invokeAndWait(new Runnable()
                {

                                    public void run()
                                    {
                                        if (_closed)
                                            return;

                                        String msgPrefix = AgentConfigurationDialog.this._bundle
                                                                        .getString("KFWa0001");
                                        String msgSuffix = msg;

                                        JOptionPane.showMessageDialog(dialog,
                                                                        _bundle.getString("KFWam_f005",
                                                                                        msgSuffix), msgPrefix,
                                                                        JOptionPane.ERROR_MESSAGE);

                                        _closed = true;
                                        close();
                                    }
                                });
            }
            catch (Exception e)
            {
                // Unexpected exceptions are traced and reported through
                // _handleUnexpectedUpdateError; the finally block always clears the busy state.
                if (f.isTracing(classOf.Error))
                    f.print(e, true);
                _handleUnexpectedUpdateError();
            }
            finally
            {
                UIFeedbackMgr.setForegroundBusy(dialog, false, true, false);
                f.exit();
            }
        }
    }

    private class SaveThread extends Thread
    {

        public SaveThread()
        {
            super("Agent Configuration Save Thread");
        }

        /**
         * Sends one deploy or configure request built from the dialog state. On success it shows a
         * confirmation and closes. On failure it refreshes the inventory if needed, restores the
         * form with its buttons and shows the looked-up server message so the user can retry.
         */
        public void run()
        {
            Function f = unit.entry(entryOf.Public, "SaveThread.run()");

            try
            {
                UIFeedbackMgr.setForegroundBusy(dialog, true, true, false);

                boolean featureSupported = CNPGlobalAppContext.isFeatureSupported("-17062");

                if (f.isTracing(classOf.Detail))
                    f.print("TEMS "
                                                    + (featureSupported ? "supports "
                                                                    : "does not support ") + " asynchronous remote deployment");

                if (_productIsUniversalAgent())
                {
                    /*
                     * Handling of restart flags for UA is specific, prompts
                     * user if bundle is already installed. If it is, restart
                     * is true if user answers yes.
                     */
                    if (_productAlreadyInstalled())
                    {
                        // invokeAndWait makes the answer land in _uaRestart before the request is
                        // built below.
                        SwingUtilities.invokeAndWait(new Runnable()
                        {

                                                            public void run()
                                                            {
                                                                String title = _bundle
                                                                                                .getString("KFWam_h001");
                                                                String msg = _bundle
                                                                                                .getString("KFWam_h002");
                                                                int choice = JOptionPane
                                                                                                .showConfirmDialog(
                                                                                                                dialog,
                                                                                                                msg,
                                                                                                                title,
                                                                                                                JOptionPane.YES_NO_OPTION);

                                                                _uaRestart = choice == JOptionPane.YES_OPTION;
                                                            }
                                                        });
                    }
                    else
                    {
                        // A universal agent that is not yet installed is always restarted.
                        _uaRestart = true;
                    }
                }

                PBasedRequest request = RequestFactory.makeRequest("REPORT",
                                                0, "REPORT",
                                                (featureSupported ? "AgentDeployAsynchCommandQuery" : "AgentDeployCommandQuery"));

                PropertySet constraints = new PropertySet();
                // for the config of a new instance - add the node to the
                // request to deploy the non-agent
                constraints.putProperty("NODEID",
                                _createMode ? _contextNode
                                                .getProperty("-1073") : "");

                // COMMAND is DEPLOY only in create mode for a product not yet installed, otherwise
                // SETCONFIG. Create mode sends NODEID, PRODUCT and VERSION with an empty
                // TARGETMSN; edit mode sends TARGETMSN with empty NODEID, PRODUCT and VERSION.
                constraints.putProperty(
                                "COMMAND",
                                _createMode
                                                && !_productAlreadyInstalled() ? "DEPLOY"
                                                : "SETCONFIG");

                constraints.putProperty("TARGETMSN", _createMode ? ""
                                : _contextNode.getProperty("NODE"));

                if (_productIsUniversalAgent())
                {
                    constraints.putProperty("CONTEXT",
                                                    _uaRestart ? "RESTART=Y" : "RESTART=N");
                }
                else
                {
                    // For other agents CONTEXT carries the whole configuration, including the
                    // run-as section, written out by ConfigWriter.
                    StringBuffer sb = new StringBuffer();
                    ConfigWriter cw = new ConfigWriter();
                    cw.writeStream(sb, _config);

                    constraints.putProperty("CONTEXT", sb.toString());
                }

                constraints.putProperty("PRODUCT", _createMode ? _targetProductId : "");
                // VERSION is left empty when the new instance is for a product already installed
                // at the exact version.
                constraints.putProperty("VERSION", _createMode && !_isNewInstanceForPatchedAgent ? _targetProductVersion : "");
                // OPTIONAL carries the chosen bundle's host type only for an actual deploy;
                // otherwise it is empty.
                constraints.putProperty("OPTIONAL", _createMode && !_productAlreadyInstalled() ? _targetProductHostType : "");

                if (_productIsUniversalAgent())
                {
                    constraints.putProperty("UACONFIG", _uaMetafileTextField.getText().trim());
                    constraints.putProperty("UASCRIPT", _uaScriptFilesTextField.getText().trim());
                }
                else
                {
                    constraints.putProperty("UACONFIG", "");
                    constraints.putProperty("UASCRIPT", "");
                }

                /* put the timeout in the request */

                Integer timeout = AgentManagementActionHandler.GetTimeoutValue();
                // As in the update request, the timeout is added only when positive.
                if (timeout.intValue() > 0)
                    constraints.putProperty("-2032", timeout);

                request.addConstraints(constraints);

                // the config stream may hold run-as credentials, so it is not traced
                if (f.isTracing(classOf.Detail))
                    f.print("constraints: " + (_productIsUniversalAgent() ? constraints.toString()
                                                    : "(contains agent configuration, not traced)"));

                request.execute();

                Sequence resultSeq = (Sequence) request.getResult();
                final PBasedArray resultRow = (PBasedArray) resultSeq.at(0);

                if (f.isTracing(classOf.Detail))
                {
                    f.print("Return value: " + resultRow.at(0));
                    f.print("Message ID: " + resultRow.at(1));
                    f.print("Message parms: " + resultRow.at(2));
                }

                // On success the asynchronous text includes column 5 of the result row; the
                // synchronous text only names the new instance or the managed system.
                if (resultRow.at(0).toString().equals("0"))
                {
                    SwingUtilities.invokeAndWait(new Runnable()
                    {

                                                        public void run()
                                                        {
                                                            if (_closed)
                                                                return;

                                                            ImageIcon icon = new ImageIcon(
                                                                                            _imageBundle
                                                                                                            .getImage("KFWam_g002"));
                                                            if (CNPGlobalAppContext.isFeatureSupported("-17062"))
                                                            {
                                                                String title = _bundle.getString("KFWa0002");
                                                                String msg = "";
                                                                if (_createMode)
                                                                    msg = _bundle.getString("KFWam_c020", (String) resultRow.at(5));
                                                                else
                                                                {
                                                                    String node = (String) _contextNode
                                                                                                    .getProperty("NODE");
                                                                    msg = _bundle.getString("KFWam_c026", node, (String) resultRow.at(5));
                                                                }
                                                        		Object[] options = { _bundle.getString("KFWam_j001"),
                                                        					_bundle.getString("KFWam_j002") };
                                                        		int userSel = JOptionPane.showOptionDialog(   
                                                        				dialog,
                                                        				msg,
                                                        				title,
                                                        				 JOptionPane.YES_NO_OPTION,
                                                        				 JOptionPane.PLAIN_MESSAGE,
                                                        				icon,
                                                        				options,
                                                        				options[0]);
                                                        		if (userSel == JOptionPane.NO_OPTION) {
                                                        			AgentManagementActionHandler
                                                        				.openDeployStatusWorkspace(_context);
                                                        		}
                                                            }
                                                            else
                                                            {
                                                                // In the synchronous case the save panel's icon
                                                                // changes to the success image before the message
                                                                // box appears.
                                                                _saveIconLabel.setIcon(icon);
                                                                String title = _bundle.getString("KFWa0001");
                                                                String msg = "";
                                                                if (_createMode)
                                                                    msg = _bundle.getString("KFWam_c006");
                                                                else
                                                                {
                                                                    String node = (String) _contextNode
                                                                                                    .getProperty("NODE");
                                                                    msg = _bundle.getString("KFWam_c007", node);
                                                                }
                                                                JOptionPane.showMessageDialog(dialog, msg, title,
                                                                                                JOptionPane.PLAIN_MESSAGE);
                                                            }
                                                        }
                                                    });

                    // The busy state is cleared before the dialog closes on the event thread.
                    UIFeedbackMgr.setForegroundBusy(dialog, false, true, false);

                    SwingUtilities.invokeAndWait(new Runnable()
                    {

                                                        public void run()
                                                        {
                                                            if (_closed)
                                                                return;

                                                            _closed = true;
                                                            close();
                                                        }
                                                    });
                }
                else
                {
                    if (f.isTracing(classOf.Error))
                    {
                        f.print("Return value: " + resultRow.at(0));
                        f.print("Message ID: " + resultRow.at(1));
                        f.print("Message parms: " + resultRow.at(2));
                    }

                    /*
                     * refresh the inventory
                     */

                    try
                    {
                        // The inventory is refreshed only when the product was not installed, so
                        // the next press of OK chooses DEPLOY or SETCONFIG against the new
                        // inventory. A refresh failure is only traced.
                        if (!_productAlreadyInstalled())
                        {
                            if (f.isTracing(classOf.Detail))
                                f.print("Refreshing inventory");

                            String nodeid = (String) _contextNode
                                                            .getProperty("-1073");
                            // The thru node is derived from the node's "-1073" property, as in
                            // StartupThread.
                            String managedSystemList = ManagedSystemListHelper.getThruNode(nodeid);

                            AgentManagementHelper.InventorySet invSet = AgentManagementHelper.loadSystemInventory(
                                                            managedSystemList, nodeid);

                            _inventory = invSet.inventory();
                            Array backInventory = invSet.back_level();

                            _backInventory = new Hashtable();
                            Enumeration enu = backInventory.elements();

                            while (enu.hasMoreElements())
                            {
                                PropertySet bi = (PropertySet) enu
                                                                .nextElement();

                                /* use string compare. */
                                String uproduct = (String) bi
                                                                .getProperty("PRODUCT");
                                String biver = (String) bi
                                                                .getProperty("VERSION");

                                _backInventory.put(uproduct.toUpperCase(),
                                                                biver);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        if (f.isTracing(classOf.Error))
                            f.print("Error refreshing inventory");
                    }

                    // Loaded on this thread before the event-thread lookup of the result message
                    // below.
                    AgentManagementHelper.loadKdyMessageBundle();

                    SwingUtilities.invokeAndWait(new Runnable()
                    {

                                        public void run()
                                        {
                                            if (_closed)
                                                return;

                                            // Put the form back and restore the navigation and
                                            // dialog buttons so the user can correct input and
                                            // press OK again.
                                            getClientPane().removeAll();
                                            getClientPane().add(_configPanel);
                                            getClientPane().validate();
                                            getClientPane().repaint();

                                            // The navigation states are recomputed from the
                                            // restored panel's current selection, since they were
                                            // all disabled when the save started.
                                            int selectedIndex = 0;
                                            if (!isNewVersion)
                                            {
                                                selectedIndex = _schemaPanel
                                                                                .getTabbedPane()
                                                                                .getSelectedIndex();
                                            }
                                            else
                                            {
                                                selectedIndex = _newschemaPanel
                                                                                .getCurrentIndex();
                                            }

                                            if (_backButton != null)
                                                _backButton
                                                                                .setEnabled(selectedIndex > 0);
                                            if (_nextButton != null)
                                            {
                                                if (!isNewVersion)
                                                {
                                                    _nextButton
                                                                                    .setEnabled(selectedIndex < _schemaPanel
                                                                                                    .getTabbedPane()
                                                                                                    .getComponentCount() - 1);
                                                }
                                                else
                                                {
                                                    _nextButton
                                                                                    .setEnabled(selectedIndex < _newschemaPanel
                                                                                                    .getSectionCount() - 1);
                                                }
                                            }

                                            _okButton.setEnabled(true);
                                            _cancelButton.setEnabled(true);
                                            _helpButton.setEnabled(true);

                                            getClientPane().validate();
                                            getClientPane().repaint();

                                            // The failed row's message ID and parameters become
                                            // the text inside the KFWam_f005 error message.
                                            String msg = AgentManagementHelper
                                                                            .lookupResultMessage(
                                                                                            (String) resultRow.at(1),
                                                                                            (String) resultRow.at(2));
                                            
                                            String msgPrefix = AgentConfigurationDialog.this._bundle.getString("KFWa0001");
                                            String msgSuffix = msg;

                                            JOptionPane.showMessageDialog(dialog, _bundle.getString("KFWam_f005",	msgSuffix), msgPrefix,
                                                        					JOptionPane.ERROR_MESSAGE);
                                        }
                                    });
                }
            }
            catch (Exception e)
            {
                // Unexpected exceptions are traced and reported through
                // _handleUnexpectedSaveError; the finally block always clears the busy state.
                if (f.isTracing(classOf.Error))
                    f.print(e, true);
                _handleUnexpectedSaveError();
            }
            finally
            {
                UIFeedbackMgr.setForegroundBusy(dialog, false, true, false);
                f.exit();
            }
        }
    }

    /**
     * Serves the dialog's current state to the config panels. Each call reads the live fields, so
     * the panels must not call it before StartupThread has set the schema, configuration and
     * architecture.
     */
    private class ConfigPanelProvider implements AgentConfigPanelProvider
    {

        /**
         * Returns null for every parameter, adding no checks of its own.
         */
        public String validateProperty(String parmName, String parmValue
        , String agentTypeCode)
        {
            return null;
        }

        public AgentConfig getAgentConfig()
        {
            return _config;
        }

        public Agent getAgentSchema()
        {
            return _schema;
        }

        public String getArchitectureType()
        {
            return _hostPC;
        }

        /**
         * Finds a schema text in this order: the schema bundle entry, then the key looked up in
         * the message class named by the schema, then the default text. The message class is tried
         * only when the bundle gave no text, a class name is given and the schema has a class
         * path.
         */
        public String getSchemaText(NLSText msgInfo)
        {
            String s = null;
            boolean localized = true;

            Function f = unit.entry(entryOf.Public,
                            "ConfigPanelProvider.getSchemaText(NLSText)");

            if (_schemaBundle != null)
            {
                try
                {
                    s = _schemaBundle.getString(msgInfo.getMsgKey());
                }
                catch (MissingResourceException e)
                {
                    if (f.isTracing(classOf.Error))
                        f.print("No schema bundle entry found (msgKey:"
                                                        + msgInfo.getMsgKey() + ")");

                    localized = false;
                }
            }
            else
            {
                localized = false;
            }

            if (!localized
                            && (msgInfo.getMsgClassName() != null && !msgInfo
                                            .getMsgClassName().equals(""))
                            && (_schema.getClassPath() != null))
            {
                try
                {
                    /* build the file:// urls for each of the classpath */
                    ArrayList fileUrls = new ArrayList();

                    // Only class path entries that exist on disk become loader URLs: with "a.jar"
                    // and "b.jar" joined by File.pathSeparator and only a.jar present, the loader
                    // gets one URL.
                    StringTokenizer cpTokens = new StringTokenizer(
                                                    _schema.getClassPath(),
                                                    File.pathSeparator);

                    while (cpTokens.hasMoreTokens())
                    {
                        String entry = cpTokens.nextToken();
                        File cpEntry = new File(entry);
                        if (cpEntry.exists())
                        {
                            fileUrls.add(cpEntry.toURL());
                        }
                    }

                    URL[] cpUrls = new URL[fileUrls.size()];

                    for (int idx = 0; idx < fileUrls.size(); idx++)
                    {
                        cpUrls[idx] = (URL) fileUrls.get(idx);
                    }

                    URLClassLoader ucl = new URLClassLoader(cpUrls);

                    Class msgClass = ucl.loadClass(msgInfo.getMsgClassName());

                    // The message class needs a public no-argument constructor and a public
                    // getString(String). Any reflection failure is traced and leaves s null.
                    Object msgBundle = msgClass.newInstance();

                    Method msgMethod = msgClass.getMethod("getString",
                                                    String.class);

                    s = (String) msgMethod.invoke(msgBundle,
                                                    msgInfo.getMsgKey());
                }
                catch (java.lang.Exception ex)
                {
                    if (f.isTracing(classOf.Error))
                        f.print(ex, true);
                }
            }

            // Whatever route left s null, the schema's default text is returned.
            if (s == null)
                s = msgInfo.getDefaultText();

            return (String) f.exitFunction(s);
        }

        /**
         * Debug logging is reported as off, and both log methods discard their text.
         */
        public boolean isDebugLoggingEnabled()
        {
            return false;
        }

        public void logDebug(String text)
        {
        }

        public void logWarning(String text)
        {
        }
    }

    /**
     * Decides the panel type. The universal agent always uses the tabbed panel; any other product
     * is decided by parsing its configuration XML for the target product and version. Exceptions
     * reach StartupThread, which treats a missing schema differently in create and edit mode.
     */
    private void initIsNewVersion() throws AgentManagementHelper.SchemaNotFoundException,
                    DeploymentDescriptorException
    {
        Function f = unit.entry(entryOf.Public, "initIsNewVersion()");

        if (f.isTracing(classOf.Detail))
        {
            f.print("_targetProductId: " + _targetProductId);
            f.print("_targetProductVersion: " + _targetProductVersion);
        }
        if (_productIsUniversalAgent())
        {
            if (f.isTracing(classOf.Detail))
                f.print("It's universal agent, the isNewVersion should be false");
            isNewVersion = false;
        }
        else
        {
            ParseConfigXMLFile parseConfigXML = new ParseConfigXMLFile();
            parseConfigXML.parse(_targetProductId, _targetProductVersion);
            isNewVersion = parseConfigXML.isNewVersion();
            if (f.isTracing(classOf.Detail))
                f.print("isNewVersion: " + isNewVersion);
        }
    }

    /*
     * Check to see whether or not the supplied prod/ver pair corresponds to a
     * COMPONENT bundle type.
     */

    private Sequence issueComponentBundleTypeRequest(String nodeId,
                    String prod, String ver) throws Exception
    {
        // Returns the GETTYPE result rows, or null after showing an error. The first request
        // serves as a probe: its RequestException shows the portal-side message, and any failure
        // of the real query shows the other type-query-missing message.
        PBasedRequest request = null;
        PropertySet constraints = null;
        Sequence result = null;

        Function f = unit.entry(entryOf.Public,
                        "issueComponentBundleTypeRequest(" + nodeId
                                        + "," + prod + "," + ver + ")");

        try
        {
            // Check if the portal server supports the GETTYPE query
            request = RequestFactory
                            .makeRequest("REPORT", 0, "-1039",
                                            "DeploymentBundleTypeQuery");
            request.execute();

            try
            {
                // The real query carries the node, the GETTYPE command, product and version, plus
                // a timeout under "-2032" when positive.
                request = RequestFactory.makeRequest("REPORT", 0,
                                "REPORT", "DeploymentBundleTypeQuery");
                constraints = new PropertySet();
                constraints.putProperty("NODEID", nodeId);
                constraints.putProperty("COMMAND", "GETTYPE");
                constraints.putProperty("PRODUCT", prod);
                constraints.putProperty("VERSION", ver);

                // Put the timeout in the request
                Integer timeout = AgentManagementActionHandler.GetTimeoutValue();
                if (timeout.intValue() > 0)
                    constraints.putProperty("-2032", timeout);

                request.addConstraints(constraints);

                if (f.isTracing(classOf.Detail))
                    f.print("constraints: " + constraints);

                request.execute();
                result = (Sequence) request.getResult();
            }
            catch (Exception e)
            {
                if (f.isTracing(classOf.Detail))
                    f.print("exception: " + e);

                String msgPrefix = _bundle.getString("KFWa0001");
                String msgSuffix = _msgBundle.getString("AGENT_MGMT_TYPE_TEMS_QUERY_MISSING");

                JOptionPane.showMessageDialog(dialog.getParent(), msgSuffix,
                                msgPrefix, JOptionPane.ERROR_MESSAGE);
            }
        }
        catch(RequestException ex)
        {
            String msgPrefix = _bundle.getString("KFWa0001");
            String msgSuffix = _msgBundle.getString("AGENT_MGMT_TYPE_TEPS_QUERY_MISSING");

            JOptionPane.showMessageDialog(dialog.getParent(), msgSuffix,
                            msgPrefix, JOptionPane.ERROR_MESSAGE);        	
        }

        f.exit();

        return result;
    }

    /*
     * Deploy the requested COMPONENT bundle, then close the deployment dialog
     */

    private void deployComponentBundle(String nodeId, String prod,
                    String ver, String optional) throws Exception
    {
        // Deploys a COMPONENT bundle without any configuration and reports the result the same way
        // SaveThread does. On the path from StartupThread _build has not run, so _configPanel is
        // null and a failure is reported over the owner before the dialog closes.
        PBasedRequest request = null;
        PropertySet constraints = null;
        Sequence result = null;

        Function f = unit.entry(entryOf.Public, "deployComponentBundle("
                        + nodeId + "," + prod + "," + ver + "," + optional + ")");

        boolean featureSupported = CNPGlobalAppContext.isFeatureSupported("-17062");

        if (f.isTracing(classOf.Detail))
            f.print("TEMS "
                                            + (featureSupported ? "supports " : "does not support ")
                                            + " asynchronous remote deployment");
        // The "-17062" feature flag picks the asynchronous or synchronous deploy query, as in
        // SaveThread.
        String qry = featureSupported ? "AgentDeployAsynchCommandQuery" : "AgentDeployCommandQuery";

        request = RequestFactory.makeRequest("REPORT", 0, "REPORT", qry);

        // The bundle is deployed with empty target, context and universal agent fields; OPTIONAL
        // carries the host type passed in.
        constraints = new PropertySet();
        constraints.putProperty("NODEID", nodeId);
        constraints.putProperty("COMMAND", "DEPLOY");
        constraints.putProperty("TARGETMSN", "");
        constraints.putProperty("UACONFIG", "");
        constraints.putProperty("UASCRIPT", "");
        constraints.putProperty("CONTEXT", "");
        constraints.putProperty("PRODUCT", prod);
        constraints.putProperty("VERSION", ver);
        constraints.putProperty("OPTIONAL", optional);

        // Put the timeout in the request
        Integer timeout = AgentManagementActionHandler.GetTimeoutValue();
        if (timeout.intValue() > 0)
            constraints.putProperty("-2032", timeout);

        request.addConstraints(constraints);

        if (f.isTracing(classOf.Detail))
            f.print("constraints for " + qry + ": " + constraints);

        request.execute();
        result = (Sequence) request.getResult();
        final PBasedArray resultRow = (PBasedArray) result.at(0);

        if (f.isTracing(classOf.Detail))
        {
            f.print("Return value: " + resultRow.at(0));
            f.print("Message ID: " + resultRow.at(1));
            f.print("Message parms: " + resultRow.at(2));
        }

        // Return code "0" is success; column 5 feeds the asynchronous confirmation text.
        if (resultRow.at(0).toString().equals("0"))
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {

                                public void run()
                                {
                                    if (_closed)
                                        return;

                                    ImageIcon icon = new ImageIcon(
                                                    _imageBundle
                                                                    .getImage("KFWam_g002"));

                                    if (CNPGlobalAppContext.isFeatureSupported("-17062"))
                                    {
                                        String title = _bundle.getString("KFWa0002");
                                        String msg = "";
                                        if (_createMode)
                                            msg = _bundle.getString("KFWam_c020", (String) resultRow.at(5));
                                        else
                                        {
                                            String node = (String) _contextNode.getProperty("NODE");
                                            msg = _bundle.getString("KFWam_c026", node, (String) resultRow.at(5));
                                        }
                                		Object[] options = 	{ _bundle.getString("KFWam_j001"),
                                							_bundle.getString("KFWam_j002") };
                                		int userSel = JOptionPane.showOptionDialog(   
                                				dialog,
                                				msg,
                                				title,
                                				 JOptionPane.YES_NO_OPTION,
                                				 JOptionPane.PLAIN_MESSAGE,
                                				icon,
                                				options,
                                				options[0]);
                                		if (userSel == JOptionPane.NO_OPTION) {
                                			AgentManagementActionHandler
                                				.openDeployStatusWorkspace(_context);
                                		}
                                    }
                                    else
                                    {
                                        // The save panel exists only once _build has run, hence
                                        // the null check before setting the success icon.
                                        if (_saveIconLabel != null)
                                            _saveIconLabel.setIcon(icon);

                                        String title = _bundle.getString("KFWa0001");
                                        String msg = "";
                                        if (_createMode)
                                            msg = _bundle.getString("KFWam_c006");
                                        else
                                        {
                                            String node = (String) _contextNode.getProperty("NODE");
                                            msg = _bundle.getString("KFWam_c007", node);
                                        }
                                        JOptionPane.showMessageDialog(dialog, msg, title, JOptionPane.PLAIN_MESSAGE);
                                    }
                                }
                            });

            UIFeedbackMgr.setForegroundBusy(dialog, false, true, false);

            SwingUtilities.invokeAndWait(new Runnable()
            {

                                public void run()
                                {
                                    if (_closed)
                                        return;

                                    _closed = true;
                                    close();
                                }
                            });
        }
        else
        {
            if (f.isTracing(classOf.Error))
            {
                f.print("Return value: " + resultRow.at(0));
                f.print("Message ID: " + resultRow.at(1));
                f.print("Message parms: " + resultRow.at(2));
            }

            AgentManagementHelper.loadKdyMessageBundle();

            SwingUtilities.invokeAndWait(new Runnable()
            {

                                public void run()
                                {
                                    if (_closed)
                                        return;

                                    // Without a built form there is nothing to return to, so the
                                    // error is shown over the owner and the dialog closes.
                                    if (_configPanel == null)
                                    {
                                        String errMsg = AgentManagementHelper
                                                        .lookupResultMessage(
                                                                        (String) resultRow.at(1),
                                                                        (String) resultRow.at(2));
                                        JOptionPane.showMessageDialog(dialog.getParent(),
                                                        _bundle.getString("KFWam_f005", errMsg),
                                                        _bundle.getString("KFWa0001"),
                                                        JOptionPane.ERROR_MESSAGE);
                                        _closed = true;
                                        close();
                                        return;
                                    }

                                    // With a built form the failure restores it and recomputes the
                                    // navigation states before the error box, as SaveThread does.
                                    getClientPane().removeAll();
                                    getClientPane().add(_configPanel);
                                    getClientPane().validate();
                                    getClientPane().repaint();

                                    int selectedIndex = 0;
                                    if (!isNewVersion)
                                    {
                                        selectedIndex = _schemaPanel
                                                        .getTabbedPane()
                                                        .getSelectedIndex();
                                    }
                                    else
                                    {
                                        selectedIndex = _newschemaPanel
                                                        .getCurrentIndex();
                                    }

                                    if (_backButton != null)
                                        _backButton
                                                        .setEnabled(selectedIndex > 0);
                                    if (_nextButton != null)
                                    {
                                        if (!isNewVersion)
                                        {
                                            _nextButton
                                                            .setEnabled(selectedIndex < _schemaPanel
                                                                            .getTabbedPane()
                                                                            .getComponentCount() - 1);
                                        }
                                        else
                                        {
                                            _nextButton
                                                            .setEnabled(selectedIndex < _newschemaPanel
                                                                            .getSectionCount() - 1);
                                        }
                                    }

                                    // Cancel and Help are enabled again so the user can leave or
                                    // read help after the error.
                                    _cancelButton.setEnabled(true);
                                    _helpButton.setEnabled(true);

                                    getClientPane().validate();
                                    getClientPane().repaint();

                                    String msg = AgentManagementHelper
                                                    .lookupResultMessage(
                                                                    (String) resultRow.at(1),
                                                                    (String) resultRow.at(2));
                                    String msgPrefix = AgentConfigurationDialog.this._bundle.getString("KFWa0001");
                                    String msgSuffix = msg;
                                    JOptionPane.showMessageDialog(dialog, _bundle.getString("KFWam_f005",	msgSuffix), msgPrefix, JOptionPane.ERROR_MESSAGE);
                                }
                            });
        }

        f.exit();
    }

}

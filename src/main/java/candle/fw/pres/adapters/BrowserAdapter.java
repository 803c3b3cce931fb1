/*
 * Hosts a WebRenderer Mozilla browser canvas inside the framework as a presentation adapter. The
 * adapter builds a toolbar with navigation buttons and an optional location field, plus a status
 * bar, and keeps them in step with the canvas through listeners. Adapter state properties decide
 * what is shown: updateComponentFromState loads the home URL, and updateComponentFromModel loads a
 * model value either as a URL or as HTML text. Most navigation goes through loadURL, which
 * replaces $-delimited symbols using the workspace context and adds a protocol when none is found;
 * when the host then cannot be resolved, it falls back to the resource base URL. Inner listeners
 * update the location, status, history buttons and request cookies as pages load, and intercept
 * anchors carrying tep_* attributes to link to workspaces or open an external browser.
 * registerComponentListeners must run before these listeners receive events, and cleanup destroys
 * the canvas and releases the toolbar.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceLinkHelper;
import candle.fw.pres.dialogs.AcceptCertificateDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.SecurityKey;
import candle.fw.util.TepURLStreamHandlerFactory;
import candle.kjr.JR_AppContext;
import candle.kjr.help.AppletDocumentLoader;
import candle.kjr.help.DefaultBrowserLoader;
import candle.kjr.help.HelpLoader;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Utility;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.webrenderer.swing.BrowserFactory;
import com.webrenderer.swing.IMozillaBrowserCanvas;
import com.webrenderer.swing.MutableRequestHeaders;
import com.webrenderer.swing.RequestHeader;
import com.webrenderer.swing.event.BadCertificateEvent;
import com.webrenderer.swing.event.BadCertificateListener;
import com.webrenderer.swing.event.BrowserEvent;
import com.webrenderer.swing.event.BrowserListener;
import com.webrenderer.swing.event.KeyAdapter;
import com.webrenderer.swing.event.KeyEvent;
import com.webrenderer.swing.event.MouseAdapter;
import com.webrenderer.swing.event.MouseEvent;
import com.webrenderer.swing.event.NetworkEvent;
import com.webrenderer.swing.event.NetworkListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html2.HTMLAnchorElement;

/**
 * <p>Title: BrowserAdapter</p>
 * <p>Description: A browser widget available in the framework Component Library. </p>
 */

public class BrowserAdapter extends PresentationAdapter implements ActionAdapterListener {
    //------------------------------------------------------------------------------
    // Instance attributes
    //------------------------------------------------------------------------------

    private boolean locationChangedByUser = false;
    /**
     * Becomes true at the end of the first updateComponentFromModel call, even when nothing was
     * loaded; isModelRequestSupported returns true only before that.
     */
    private boolean isAdapterInitialized = false;

    /**
     * Name of the toolbar container that last raised an action or created a location-field
     * listener; each new ToolBarContainer takes the value current at its construction as its
     * component name.
     */
    private String viewportId = "candle";

    /**
     * The toolbar currently driven by this adapter. buildMiniToolBar replaces it, and
     * actionPerformed installs the event source's toolbar adapter into it.
     */
    private ToolBarContainer toolBarContainer;

    /**
     * Native canvas created in the constructor. cleanup destroys it through BrowserFactory and
     * sets this to null, so it must not be used after cleanup.
     */
    private IMozillaBrowserCanvas browser;

    /**
     * Returned by getComponent. Whether it is displayable decides whether onLoadIntercept lets a
     * load proceed or defers it to addNotify.
     */
    private BrowserPanel basePane;                      // only normally visible component
    private String title;
    /**
     * URL of the most recently intercepted load. Status messages are formatted with its host, and
     * the certificate dialog receives it; an unparseable URL leaves the previous value in place.
     */
    private URL currentDomain;
    /**
     * Fallback used when the state holds no home URL element and when getCurrentLocation finds
     * nothing better.
     */
    private String defaultHomeURL;
    /**
     * Reset to Integer.MAX_VALUE at each intercepted load and overwritten by each HTTP response.
     * getCurrentLocation asks the canvas for its URL only while this is above zero, so after a
     * status of 0 it falls back to the location field text.
     */
    private int lastHTTPStatus = Integer.MAX_VALUE;

    /**
     * Handed to every toolbar ActionAdapter so that button actions come back to actionPerformed;
     * BrowserPanel.getAdapter also returns it.
     */
    private BrowserAdapter browserAdapter = this;

    /**
     * Created lazily by getPreviousCriteria and returned on every later call.
     */
    private Array findCriteria = null;

    /**
     * Created on the first external link: an AppletDocumentLoader when running as an applet,
     * otherwise a DefaultBrowserLoader. It is then reused for the life of the adapter.
     */
    private HelpLoader externalBrowserLoader;


    private ChangeListener changeListener;
    private BrowserMouseListener browserMouseListener;
    private BrowserKeyListener browserKeyListener;
    private CertificateListener certificateListener;
    private DOMClickListener domClickListener;

    /**
     * Last certificate handled by CertificateListener. onDocumentLoad clears it, so the next bad
     * certificate on a new page prompts again.
     */
    private X509Certificate currentCertificate;
    /**
     * Decision made for currentCertificate; it is reapplied to repeated events for the same
     * certificate without showing another dialog.
     */
    private short currentAction;
    /**
     * Created hidden by the BrowserPanel constructor. splitterChangeNotification shows or hides
     * it, and the ChangeListener callbacks write to it.
     */
    private StatusField statusField;

    /**
     * True after renderText loads HTML directly; onDocumentLoad sets it back to false. The RELOAD
     * action re-renders the body HTML while this is true, because there is no URL to reload.
     */
    private boolean renderedAsText = false;

    /**
     * URL of a load that was blocked while basePane was not displayable. BrowserPanel.addNotify
     * loads it once and then clears it.
     */
    private URL blockedURL;
    /**
     * Fallback page set by gotoLocation(String, String). onHTTPResponse navigates to it when the
     * status is 400 or higher, and clears it after any response.
     */
    private String alternateURL = null;

    /**
     * Set by a non-popup mouse-down with both Shift and Ctrl held. linkToWorkspace reads it to
     * open the workspace in a new window, and the DOM click handler clears it after every click.
     */
    private boolean augmentationKeyPressed = false;
    private boolean disableContextMenu = false;         //disables the default context menu

    //------------------------------------------------------------------------------
    //	Class attributes
    //------------------------------------------------------------------------------
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Trace unit shared by all instances; each traced method opens a Function from it.
     */
    static Unit unit = null;

    static {
        // This block runs before the later static initializers in textual order. That order
        // matters because RELATIVE_URL_BASE is initialized by calling getRelativeURLBase, which
        // calls unit.entry.
        unit = new Unit("BrowserAdapter", "candle.fw.pres.adapters", "1.84");
    }

    /**
     * loadURL prepends this when no scheme is found, and loadRelativeURL strips it
     * (case-insensitively) before adding the resource base.
     */
    static final String DEFAULT_PROTOCOL = "http://";
    /**
     * Used only as the last candidate prefix in launchDefaultBrowser.
     */
    static final String FILE_PROTOCOL = "file:";
    static final String TEPS_PROTOCOL = "teps://";
    static final String ABOUT_PROTOCOL = "about:";

    /**
     * Appended to the base directory together with the renderer version; for example, user.home
     * "/home/u" on a "/" platform gives "/home/u/wr<version>".
     */
    static final String DIRECTORY_SEPARATOR = System.getProperty("file.separator") + "wr";

    static final String JAVA_USER_HOME = System.getProperty("user.home");
    
    /**
     * Attribute read from a clicked anchor; only the value linktoworkspace changes the click
     * handling.
     */
    static final String TEP_ACTION = "tep_action";
    static final String TEP_ACTION_LINKTOWS = "linktoworkspace";
    static final String TEP_ACTION_RENDERDOC = "renderdocument";
    
    /**
     * Anchor attribute names whose values linkToWorkspace copies, after symbol replacement, into
     * the workspace-link PropertySet under lower-case keys.
     */
    static final String TEP_NAVIGATOR_ID = "tep_navigator_id";
    static final String TEP_MANAGED_SYSTEM_NAME = "tep_managed_system_name";
    static final String TEP_HOSTNAME = "tep_hostname";
    static final String TEP_IP_ADDRESS = "tep_ip_address";
    static final String TEP_PRODUCT_CODE = "tep_product_code";
    static final String TEP_AFFINITY = "tep_affinity";
    static final String TEP_SMFID = "tep_smfid";
    static final String TEP_WORKSPACE_ID = "tep_workspace_id";
    static final String TEP_WORKSPACE_TYPE = "tep_workspace_type";
    static final String TEP_WORKSPACE_GROUP_ID = "tep_workspace_group_id";
    static final String TEP_OBJECT_ID = "tep_object_id";
    static final String TEP_KEEP_SYMBOLS = "tep_keep_symbols";

    /**
     * An anchor with tep_target="external" (any case) is opened by launchDefaultBrowser instead of
     * the canvas.
     */
    static final String TEP_TARGET = "tep_target";
    static final String TEP_TARGET_EXTERNAL = "external";
    /**
     * An anchor with tep_location="relative" (any case) has its href prefixed with the resource
     * base URL before the canvas follows it.
     */
    static final String TEP_LOCATION = "tep_location";
    static final String TEP_LOCATION_RELATIVE = "relative";

    //some nice domain-specific constants
    static final String ANCHOR = "A";
    /**
     * Attribute whose non-empty value makes an ancestor anchor the one that a click is resolved
     * against.
     */
    static final String HREF = "href";

    //Well-known symbols
    static final String LOCALIZED_HELP_PATH_SYMBOL = "$_TEPLocalizedHelpPath_$";
    /**
     * replaceSymbols matches these well-known symbols as whole tokens, including both $
     * delimiters, and resolves them from shared settings rather than from the context pool.
     * Replacement still runs only when a workspace with a context pool is present.
     */
    static final String LOCALE = "$_LOCALE_$";
    static final String ECLIPSE_PORT = "$_ECLIPSE_PORT_$";
    static final String TEPS = "$_TEPS_$";
    
    /**
     * Localized message bundle used for the error pages and for the status texts.
     */
    static final Bundle kfwBundle = KfwBundle.getBundle();
    /**
     * Animated image shown by the status bar's busy area while a page is connecting or
     * transferring.
     */
    static URL progressURL = KfwImageBundle.class.getResource("images/progress.gif");

    /**
     * HTML fragment made of an opening BODY tag with a background colour followed by a localized
     * message; gotoLocation renders it when given a null URL.
     */
    public static String PAGE_NOT_FOUND = "<BODY BGCOLOR='#FFFFEB'>"
            + kfwBundle.getString("KFWq0006") + ".";
    public static String UNKNOWN_HOST = "<BODY BGCOLOR='#FFFFEB'>"
            + kfwBundle.getString("KFWq0007");
    /**
     * launchDefaultBrowser appends the rejected URL to this text before rendering it.
     */
    public static String URL_NOT_FOUND = "<BODY BGCOLOR='#FFFFEB'>"
            + kfwBundle.getString("KFWq0008");
    /**
     * Resource base URL string computed at class load. It stays null when the base is unknown, and
     * each constructor retries while it is null.
     */
    public static String RELATIVE_URL_BASE = getRelativeURLBase();

    /**
     * These values match the cases of getHomeURL(int, boolean): 0 shows the current location, 1
     * the default home, and 2 the URL stored in state.
     */
    public static final int USE_CURRENT   = 0;
    public static final int USE_DEFAULT   = 1;
    public static final int USE_PROVIDED  = 2;

    //------------------------------------------------------------------------------
    // constructors
    //------------------------------------------------------------------------------
    //Browser should display the product information page by default
    public BrowserAdapter() {
        this(null);
    }

    /**
     * Order matters: the canvas must exist before BrowserPanel adds its component, and
     * defaultHomeURL must be set before ToolBarContainer resolves the initial location text.
     */
    public BrowserAdapter(String homeURL) {
        Function f = unit.entry(entryOf.Public, "BrowserAdapter(String)");

        // The browser field is still null here, so createBrowserInstance only configures the new
        // canvas and loads nothing.
        browser = createBrowserInstance();
        // Product info page is set as default home when no home URL is given.
        if (null == homeURL) {
            // set the default Home page
            defaultHomeURL = HelpManager.idToURL("kfw.menu.productinfo");

            // localizedHelpPath is static, so only the first adapter built without a home URL
            // derives it; later adapters keep that value.
            if (localizedHelpPath == null) {
                setLocalizedHelpPath(defaultHomeURL);
            }
        } else {
            // Stored as given; symbol replacement and protocol checks happen later, in loadURL.
            defaultHomeURL = homeURL;
        }

        // BrowserPanel adds browser.getComponent() and creates statusField, so it requires the
        // canvas assigned above.
        basePane = new BrowserPanel();
        // The true argument adds the location field. Its initial text comes from resolveHomeURL on
        // state element -5300, which returns defaultHomeURL when that element is absent.
        toolBarContainer = new ToolBarContainer(true);
        
        // Retries the static lookup, which returns null when the resource base URL was not known
        // at class load.
        if (RELATIVE_URL_BASE == null) {
        	RELATIVE_URL_BASE = getRelativeURLBase();
        }
        
        externalBrowserLoader = null;
        
        f.exit();
    }

    /**
     * Obtains a fresh canvas from getBrowserInstance, sets its vendor preference, and registers
     * TepsProtocolListener for the teps scheme. When an earlier canvas is held in browser, the new
     * one loads currentDomain if it is known; otherwise it re-renders the earlier canvas's body
     * HTML through processText. The constructor calls this while browser is null, so there only
     * the configuration applies.
     */
    protected IMozillaBrowserCanvas createBrowserInstance() { 
      IMozillaBrowserCanvas browserInstance = getBrowserInstance();
      browserInstance.setAppletMode(2);
      
      browserInstance.setPrefProperty("general.useragent.vendor", "JadeLiquid");
      
      //Register TEPS protocol
      browserInstance.registerProtocol("teps", new TepsProtocolListener());

      if (null != browser) {
        if (null != currentDomain) {
          browserInstance.loadURL(currentDomain);
        } else {
          browserInstance.loadHTML(processText(browser.getDocument().getBody().getInnerHTML()),
                                                                                    "");
        }
      }

      return browserInstance;		
    }

    /**
     * Returns the live canvas, or null after cleanup.
     */
    public IMozillaBrowserCanvas getCurrentBrowserInstance() { 	  
      return (browser!=null) ? browser : null;	
    }
    
    /**
     * Lets callers tell directly rendered HTML apart from a page loaded from a URL.
     */
    public boolean isRenderedAsText() {
    	return renderedAsText;
    }
    

    /**
     * Static flag shared by every adapter; it is set after the first getBrowserInstance call
     * configures BrowserFactory, so that work happens once per class load.
     */
    private static boolean initialized = false;
    /**
     * Static help path filled by setLocalizedHelpPath and substituted for the
     * $_TEPLocalizedHelpPath_$ symbol.
     */
    private static String localizedHelpPath = null;
    /**
     * Favicon shown in the location field until a page supplies its own; onBeforeNavigate restores
     * it before each navigation.
     */
    private static Image defaultImage = new ImageIcon(ResImage.getImage("FAV_ICON")).getImage();

    /**
     * Computed once in replaceSymbols from the first URL containing $_LOCALE_$, then reused for
     * every URL in every adapter.
     */
    private static String locale = null;
    
    //Creates and returns a browser instance; the browser factory is initialized on the first call
    public static IMozillaBrowserCanvas getBrowserInstance() {
        Function f = unit.entry(entryOf.Public, "getBrowserInstance()");
        IMozillaBrowserCanvas result = null;
        boolean firstInit = false;
        if (!initialized) {
            //Check if a home directory has been defined in the configuration
            String dname = CNPGlobalAppContext.getProperty("cnp.browser.installdir");
            String versionNumber = BrowserFactory.getWebrendererVersion();
            if (f.isTracing(classOf.Detail)) {
                f.print("Webrenderer user defined home directory: " + dname);
                f.print("java user.home: " + JAVA_USER_HOME);
            }
            // A configured install directory takes precedence; for example, "/opt/app" becomes
            // "/opt/app" + separator + "wr" + version.
            if (null != dname) {
                //Set the directory to home-dir from config + WR + WR version 
                BrowserFactory.setHomeDirectory(dname + DIRECTORY_SEPARATOR + versionNumber);
            } else {
                //Set the directory to home-dir from java + WR + WR version (if user dir is not
                //defined)
                BrowserFactory
                        .setHomeDirectory(JAVA_USER_HOME + DIRECTORY_SEPARATOR + versionNumber);
            }

            //Supplying the license data
            BrowserFactory.setLicenseData("<license-user>", "<license-key>");
            //Register our custom URLStreamHandlerFactory class (enables teps:// protocol)
            //only when it is enabled in the configuration.
            String factoryRegistryStatus = CNPGlobalAppContext
                    .getProperty("cnp.url.handler.factory");
            // The value is trimmed and lower-cased before the comparison, so " TRUE " enables the
            // handler; absence or any other value leaves the factory default.
            if (null != factoryRegistryStatus
                    && factoryRegistryStatus.trim().toLowerCase().equals("true")) {
                BrowserFactory.setURLStreamHandlerFactory(TepURLStreamHandlerFactory.class);
                f.print("Custom URL stream handler has been registered with WebRenderer");
            }
            initialized = true;
            firstInit = true;
            f.print("BrowserFactory: initialized version: "
                    + BrowserFactory.getWebRendererVersion() + ", directory used: "
                    + BrowserFactory.getHomeDirectory());
        }

        IMozillaBrowserCanvas bi = BrowserFactory.spawnMozilla();

        // firstInit is local to this call, so later spawns skip the preference setup below.
        if (firstInit) {
            int cacheCapacity = -1;
            // Acquire the value of a property that will indicate what the browser cache memory
            // capacity relative to the default memory capacity value (value = -1).  If a value is
            // not found or if the acquired value is < -1, a value of -1 will be used.
            String cacheReq = CNPGlobalAppContext.getProperty(
                "browser.cache.memory.capacity");
            if (cacheReq != null) {
                try {
                    // For example, "0" keeps 0 and disables the memory cache through the enable
                    // flag below, "-5" is raised to -1, and "abc" leaves -1 and is traced.
                    cacheCapacity = Integer.parseInt(cacheReq);
                    if (cacheCapacity < -1) {
                        cacheCapacity = -1;
                    }
                }
                catch (NumberFormatException e) {
                    if (f.isTracing(classOf.Error)) {
                        f.print("EXCEPTION: NumberFormatException encountered for property: " +
                                 "browser.cache.memory.capacity");
                        f.print("EXCEPTION: Default value of -1 will be used");
                        f.print("EXCEPTION: " + e.toString());
                    }
                }
            }
            
            // Only an explicit 0 turns the memory cache off; -1 and positive values keep it on.
            bi.setPrefProperty("browser.cache.memory.enable", cacheCapacity != 0);
            bi.setPrefProperty("browser.cache.memory.capacity", cacheCapacity);
            
            // Start setting the language preferences for info
            Locale currentLocale = BundleManager.getCurrentLocale();
            String language = currentLocale.getLanguage();
            String country = currentLocale.getCountry();
            StringBuffer sb = new StringBuffer();
            // Builds a tag from the current locale: language "en" with country "US" gives "en-US",
            // and a country without a language gives "US"; when both are empty, no locale
            // preference is changed.
            if (language.length() > 0)
              sb.append(language);
            if (country.length() > 0) {
              if (sb.length() > 0) {
                sb.append('-');
              }
              sb.append(country);
            }
            if (sb.length() > 0) {
              String line = sb.toString();
              bi.setPrefProperty("general.useragent.locale", line);
              String languages = bi.getStringPrefProperty(
                                             "intl.accept_languages");
              // The check is a plain substring test. With an empty existing list the tag becomes
              // the whole list; for "en-US" against "fr, de" the result is "en-US, fr, de"; and
              // "en" against "en-US" leaves the list unchanged.
              if (languages.length() == 0) {
                languages = line;
              }
              else if (languages.indexOf(line) < 0) {
                languages = line + ", " + languages;
              }
              bi.setPrefProperty("intl.accept_languages", languages);
              if (f.isTracing(classOf.Detail)) {
                f.print("Setting general.useragent.locale preference to: " + line);
                f.print("Setting intl.accept_languages preference to: " + languages);
              }
            }
            
            //This is the max time (in seconds) for which a javascript is allowed to run 
            //before a dialog queries the user to take further action.
            int browserJsMaxRunTime = 60;
            bi.setPrefProperty("dom.max_script_run_time", browserJsMaxRunTime);
        }

        result = (IMozillaBrowserCanvas)f.exitFunction(bi);

        return result;
    }

    //------------------------------------------------------------------------------
    //	Public methods
    //------------------------------------------------------------------------------

    //------------------------------------------------------------------------------
    //  Observer model related methods
    //------------------------------------------------------------------------------
    public Object getComponent() {
        // Returns basePane, the panel that holds the canvas and the status bar; it is null after
        // cleanup.
        return basePane;
    }

    /**
     * Returns the URL stored by the constructor or by setDefaultHomeURL, without resolving
     * symbols.
     */
    public String getDefaultHome() {
        return defaultHomeURL;
    }

    public void setDefaultHomeURL(String url) {
        defaultHomeURL = url;
    }

    /*
    * Override Adapter.updateComponentFromState() method.
    * This method must set the current component state (content) based on the 
    * adapter state (property holder object).
    * 
    * For the browser adapter loading corresponds to the data associated with
    * the home (default) url (property -5300); it is only done when the state
    * holds no table keys (property -4009).
    */
    public void updateComponentFromState() {
        Function f = unit.entry(entryOf.Public, "updateComponentFromState()");
        
        // Load workspace adapter property if it exist. 
        String wsid[] = (String[])getState().getProperty("-4009");

        // Home URL loading applies only when no table keys are set; otherwise content comes from
        // updateComponentFromModel.
        if (wsid == null) {
	        // Set the current model based on the home url
	        String resolvedURL = resolveHomeURL(getState().getPropertyElement("-5300"));

	        // resolveExpression is inherited. Its result replaces the URL only when it is
	        // non-blank, and any exception keeps the URL produced by resolveHomeURL.
	        if (resolvedURL != null) {
	            try {
	                String temp = resolveExpression(resolvedURL);
	                if (temp.trim().length()>0) {
	                    resolvedURL = temp;
	                }
	            } catch (Exception e) {}
	        }
	        
	        // Load the model data for the home (default) url component, i.e.,
	        // load property -5300 data
	        if ((resolvedURL != null) && (resolvedURL.length() > 0)) {
	            // loadURL resolves symbols again and adds a protocol when none is present.
	            loadURL(resolvedURL);
	        }
        }
        
        f.exit();
    }

    /*
    * Override Adapter.updateStateFromComponent() method.
    * This method must set the current adapter state (associated property object)
    * based on the the current state of the component (content).
    * 
    * For the browser adapter we need to keep updated the Home url data
    * associated with the property (-5300) in the state (property holder) object.
    */
    public void updateStateFromComponent() {
        Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");
        	
        // Passing false stores, for option 2, the raw state value (or the default home) with its
        // symbols intact, so they are resolved again at each load. Options 0 and 1 store the
        // current location or the default home.
        getState().putProperty("-5300", getHomeURL(false));
        
        f.exit();
    }

    /*
    * Override Adapter.updateComponentFromModel() class method.
    * This method must set the current component state (content) based on the 
    * data model (property holder object).
    * 
    * The adapter state holds the table keys (property -4009); the value of the 
    * last key found in the model is loaded into the active component, either
    * as a URL or as text. When no value is found, the default URL (property
    * -5310) is loaded.
    */
    public void updateComponentFromModel(PBasedModel modelObj) {
        Function f = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");

        MutablePBased state = getState();

        // When either the state or the model is null, nothing is loaded, but the adapter still
        // counts as initialized below.
        if ((state != null) && (modelObj != null)) { //Data is available in model obj
            //Check if adapter state has the current table keys (property -4009).
            String wsid[] = (String[])state.getProperty("-4009");
            String tvalue = null;
            
            if ((wsid != null) && (wsid.length > 0)) {
            	// Every key's value is fetched and resolved, but tvalue is overwritten on each
            	// pass. Only the last key's value decides what is loaded, and a null there leads
            	// to the default URL even if earlier keys had values.
            	for (int i=0; i<wsid.length; i++) {
            	    // Get the value for current table key wsid[i] from model data holder obj
            	    tvalue = (String)modelObj.getProperty(wsid[i]);
            	    if (tvalue != null) {
            	        try {
            	            String temp = resolveExpression(tvalue);
            	            if (temp.trim().length() > 0) {
            	              tvalue = temp;
            	            }
            	        } catch (Exception e) {}
            	    }
            	}
            	
            	//Load data in active browser component: use for key the last key obtained from model data.
            	if ((tvalue != null) && (tvalue.trim().length() > 0)) {
            		if (doesProtocolExist(tvalue.trim())) {
            			loadURL(tvalue);
            		} else {
            			renderText(tvalue); 
            		}
            	} else  { // no url stored for the keys
            	    // Load default url for the component (property -5310)
            	    String defaultURL = (String)getState().getProperty("-5310");
            		// Convert the help id to its URL
            	    if (defaultURL != null)   {
                    // Property -5310 holds a help id, which is turned into a URL before loading.
                    defaultURL = HelpManager.idToURL(defaultURL);
                  }

                  if (defaultURL != null) {
                    loadURL(defaultURL);
                  }
                }
        	}
        }

        // Set on every call, so isModelRequestSupported returns false from now on.
        isAdapterInitialized = true;
        
        f.exit();
    }

    //------------------------------------------------------------------------------
    //	candle.fw.pres.Adapter class methods
    //------------------------------------------------------------------------------

    // Override  Adapter.isPopupEnabled() method
    //
    public boolean isPopupEnabled() {
      // True only while the stop button is disabled. It starts disabled, is enabled by
      // onDocumentLoad, and is disabled again by onDocumentComplete, so popups are refused while a
      // page is loading.
      return (null != toolBarContainer) && (toolBarContainer.getStopButton().isEnabled() ==
                                                                                false);
    }

    /**
     * Reuses the existing container when there is one, then syncs the back and forward buttons
     * with the canvas history before returning the toolbar.
     */
    public ToolBarAdapter buildToolBar() {
        Function f = unit.entry(entryOf.Public, "buildToolBar()");

        if (null == toolBarContainer) {
            toolBarContainer = new ToolBarContainer(true);
        }

        syncHistory();
        return (ToolBarAdapter)f.exitFunction(toolBarContainer.getToolBar());
    }

    /**
     * Always replaces the current container with a new one that has no location field.
     */
    public ToolBarAdapter buildMiniToolBar() {
        Function f = unit.entry(entryOf.Public, "buildToolBar()");
        toolBarContainer = new ToolBarContainer();
        syncHistory();
        return (ToolBarAdapter)f.exitFunction(toolBarContainer.getToolBar());
    }

    /**
     * Delegates to buildMiniToolBar and returns the new compact toolbar.
     */
    public ToolBarAdapter buildToolBar(Adapter ownerToolbar) {
        Function f = unit.entry(entryOf.Public, "buildToolBar(Adapter)");
        buildMiniToolBar();
        return (ToolBarAdapter)f.exitFunction(toolBarContainer.getToolBar());
    }

    // Overrides PresentationAdapter.actionPerformed(ActionAdapterEvent) method to implement toolbar
    // actions, when an action event in toolbar is performed.
    //
    public void actionPerformed(ActionAdapterEvent ev) {
        // Toolbar buttons route here through browserAdapter. Navigation ids are handled on the
        // canvas, and every other id is passed to the superclass.
        Function f = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");

        // set viewport id

        try {
            // Each ActionAdapter is given its container through setObject. If the object source is
            // not a ToolBarContainer, the cast fails, the failure is traced, and the action still
            // runs below.
            ToolBarContainer toolBarContainer = (ToolBarContainer)ev.getObjSource();

            // The container's name becomes the viewport id, and its toolbar adapter is installed
            // in the current container.
            setCurrentViewportId(toolBarContainer.getName());

            this.toolBarContainer.setToolBarAdapter(toolBarContainer.getToolBar());


        } catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
                f.print("Exception: Could not retrive toolBar source of event, " + e.toString());
            }
        }

        switch (ev.getAction())
            // Toolbar actions to control the browser canvas
        {
            // After moving through history, syncHistory updates which of the back and forward
            // buttons are enabled.
            case BrowserAction.BACKWARD:
                browser.goBack();
                syncHistory();
                break;
            case BrowserAction.FORWARD:
                browser.goForward();
                syncHistory();
                break;
            case BrowserAction.STOP:
                ((AbstractAction)ev.getSource()).setEnabled(false);
                // The action is disabled around the stop call and re-enabled afterwards.
                browser.stopLoad();
                ((AbstractAction)ev.getSource()).setEnabled(true);
                break;
            case BrowserAction.RELOAD:
                ((AbstractAction)ev.getSource()).setEnabled(false);
                // Text-rendered content has no URL, so the current body HTML is rendered again; it
                // passes through processText once more.
                if (renderedAsText) {
            		browser.loadHTML(processText(browser.getDocument().getBody().getInnerHTML()),"");
            	} else {
            		browser.reload(1);
            	}
                syncHistory();
                ((AbstractAction)ev.getSource()).setEnabled(true);
                break;
            case BrowserAction.HOME:
                ((AbstractAction)ev.getSource()).setEnabled(false);
                // goHome loads the home URL chosen by the state's home option, with symbols
                // resolved.
                goHome();
                syncHistory();
                ((AbstractAction)ev.getSource()).setEnabled(true);
                break;
            // The print preview, print and find buttons use ids 1012, 1014 and 1050, which match
            // no case above and therefore reach this branch.
            default:

                // Delegate the action event to super class PresentationAdapter.actionPerformed(ActionAdapterEvent)
                // method.
                super.actionPerformed(ev);
                break;
        }
        f.exit();
    }

    // Overrides PresentationAdapter.registerComponentListeners() method to
    // set the adapter listeners, when the adapter is attached to a view.
    //
    public void registerComponentListeners() {
        Function f = unit.entry(entryOf.Public, "registerComponentListeners()");

        // The superclass registers its own listeners first. Each canvas listener below is created
        // and added only when its field is null, so repeated calls do not add it twice.
        super.registerComponentListeners();
        if (null != browser) {
            if (null == changeListener) {
                // ChangeListener captures the stop button and location field of the container that
                // is current at this moment.
                changeListener = new ChangeListener(toolBarContainer);
                browser.addBrowserListener(changeListener);
                browser.addNetworkListener(changeListener);
            }

            if (null == browserMouseListener) {
                browserMouseListener = new BrowserMouseListener();
                browser.addMouseListener(browserMouseListener);
            }

            if (null == browserKeyListener) {
                browserKeyListener = new BrowserKeyListener();
                browser.addKeyListener(browserKeyListener);
            }

            if (null == certificateListener) {
                certificateListener = new CertificateListener();
                browser.addBadCertificateListener(certificateListener);
            }
        }

        if (null == domClickListener) {
            // Only created here; onDocumentComplete attaches it to each newly loaded document.
            domClickListener = new DOMClickListener();
        }

        f.exit();
    }

    // Overrides PresentationAdapter.deregisterComponentListeners() method to remove
    // the adapter listeners, when the adapter, detached from a view, is closed.
    //
    public void deregisterComponentListeners() {
        Function f = unit.entry(entryOf.Public, "deregisterComponentListeners()");

        // Removes the canvas listeners but keeps the listener objects; cleanup drops most of the
        // references.
        super.deregisterComponentListeners();
        if (null != browser) {
            if (null != changeListener) {
                browser.removeBrowserListener(changeListener);
                browser.removeNetworkListener(changeListener);
            }
            if (null != browserMouseListener) {
                browser.removeMouseListener(browserMouseListener);
            }
            if (null != browserKeyListener) {
                browser.removeKeyListener(browserKeyListener);
            }
            if (null != certificateListener) {
                browser.removeBadCertificateListener(certificateListener);
            }
        }

        f.exit();
    }


    //------------------------------------------------------------------------------
    // Override candle.fw.adapters.PresentationAdapter class methods
    //------------------------------------------------------------------------------
    public String getCurrentViewportId() {
        return viewportId;
    }

    public void setCurrentViewportId(String vprtId) {
        viewportId = vprtId;
    }

    // Obtains current URL that is used for the browser adapter current transaction.
    public String getCurrentLocation() {
        // The canvas URL is used when the last status is positive and the call succeeds. Otherwise
        // the trimmed location field text is used, and if that is also null or empty,
        // defaultHomeURL is returned.
        Function f = unit.entry(entryOf.Public, "getCurrentLocation()");

        String result = null;
        String url = null;

        if (lastHTTPStatus > 0) {
            try {
                url = browser.getURL();
            } catch (Exception e) {
            }
        }
        if (url != null) {
            result = url;
        } else if (toolBarContainer.getLocationField() != null) {
            result = toolBarContainer.getLocationField().getText().trim();
        }
        if ((null == result) || (result.length() == 0)) {
            result = defaultHomeURL;
        }
        return (String)f.exitFunction(result);
    }
    
    /**
     * Model requests are accepted only until updateComponentFromModel has run once.
     */
    public boolean isModelRequestSupported() {
    	if (!isAdapterInitialized) {
    		return true;
    	} else {
    		return false;    		
    	}
    }

    public boolean isFindableInContext() {
      return true;
    }

    /**
     * Returns the same lazily created list on every call, so earlier find criteria are kept.
     */
    public Array getPreviousCriteria() {
      Function f = unit.entry(entryOf.Public, "getPreviousCriteria");
      if (findCriteria == null) {
        findCriteria = new Array();
      }
      return (Array)f.exitFunction(findCriteria);
    }

    /**
     * Only the first element of searchArgs is searched for. The case flag is negated before being
     * passed to the canvas, and the call returns false when there is no canvas or no argument.
     */
    public boolean findObject(PBasedSequence searchArgs,
                              boolean isSpecialNode, Object searchObj, boolean searchFwd,
                              boolean searchCase, boolean isSearchWrapped) {
      boolean found = false;
      if ((null != browser) && (null != searchArgs) && (searchArgs.size() > 0)) {
        found = browser.findInPage((String)searchArgs.at(0), !searchCase, 
                                                        isSearchWrapped, searchFwd);
      }
      return found;
    }

    /**
     * The superclass cleanup runs first. The canvas is then destroyed through BrowserFactory and
     * the toolbar released, so the adapter cannot display content afterwards.
     */
    public void cleanup() {
        Function f = unit.entry(entryOf.Public, "cleanup()");

        super.cleanup();

        if (null != browser) {
          BrowserFactory.destroyBrowser(browser);
          browser = null;
        }
        if (null != toolBarContainer) {
			toolBarContainer.cleanup();
            toolBarContainer = null;
        }
        basePane = null;
        defaultHomeURL = null;
        viewportId = null;
        title = null;
        externalBrowserLoader = null;
        changeListener = null;
        domClickListener = null;
        browserMouseListener = null;
        certificateListener = null;

        f.exit();
    }
    
    /**
     * A preview opens a BrowserPrint dialog on the frame that contains basePane; otherwise the
     * canvas prints directly.
     */
    public void printAdapter(Component basePanel, boolean printPreview) {
      Function f = unit.entry(entryOf.Public, "printAdapter(Component,boolean)");

      if (printPreview) {
        new BrowserPrint(WindowAdapter.getFrame(basePane), this);
      }
      else {
        browser.print(0);
      }
      
      f.exit();
    }
    
    //------------------------------------------------------------------------------
    //	Class utility methods
    //------------------------------------------------------------------------------
    protected void syncHistory() {
        // The back and forward buttons mirror canGoBack and canGoForward. Nothing happens without
        // a canvas, and each button is skipped when it is null.
        Function f = unit.entry(entryOf.Private, "syncHistory()");

        if (f.isTracing(classOf.Detail)) {
            f.print("BrowserAdapter " + adapterID);
        }
        if (null == browser) {
            if (f.isTracing(classOf.Error)) {
                f.print("Browser is null");
            }
            
        } else if (null != toolBarContainer) {
            if (null == toolBarContainer.getBackButton()) {
                if (f.isTracing(classOf.Detail)) {
                    f.print("Browser backButton is null");
                }
            } else {
                if (browser.canGoBack()) {
                    toolBarContainer.getBackButton().setEnabled(true);
                } else {
                    toolBarContainer.getBackButton().setEnabled(false);
                }
            }

            if (null == toolBarContainer.getForwardButton()) {
                if (f.isTracing(classOf.Detail)) {
                    f.print("Browser forwardButton is null");
                }
            } else {
                if (browser.canGoForward()) {
                    toolBarContainer.getForwardButton().setEnabled(true);
                } else
                {
                    toolBarContainer.getForwardButton().setEnabled(false);
                }
            }

            forceRepaint();

        }
        f.exit();
    }

    /**
     * Delegates to the inherited repaintComponent.
     */
    public void forceRepaint() {
        Function f = unit.entry(entryOf.Private, "forceRepaint()");
        if (this != null) {
            repaintComponent();
        }
        f.exit();
    }

    /**
     * Resolves the home URL with symbols replaced, then navigates through loadURL.
     */
    public void goHome() {
        Function f = unit.entry(entryOf.Private, "goHome()");

        loadURL(getHomeURL(true));
        
        f.exit();
    }
    
    /**
     * Get home option select: current model, default model or
     * external URL provided by user.
     * @return the home option (0 when not set)
     */
     public int getHomeOption() {
       // Reads state property -5305 as an Integer. When it is missing or of another type, the
       // exception is swallowed and 0 is returned, which selects the current location.
       int option = 0;
       
       try {
         option = ((Integer)getState().getProperty("-5305")).intValue();
         
       } catch (Exception ex) {		    
       }		
       
       return option;
    }
    
    /**
     * Reads state property -5306 as a Boolean, defaulting to false. BrowserMouseListener uses it
     * to decide whether a right-click goes to the adapter's popup instead of the canvas's default
     * menu.
     */
    public boolean getMenuOption() {
      boolean menuOption = false;
      
      try {
        menuOption = ((Boolean)getState().getProperty("-5306")).booleanValue();
        
      } catch (Exception ex) {		    
      }		
      
      return menuOption;
    }

    /**
     * Sets the home URL in the adapter state
     * @see #getHomeURL(boolean)
     */
    public void setHomeURL(String url) {
        // The URL is stored unresolved; getHomeURL with option 2 reads it back.
        getState().putProperty("-5300",url);
    }

    /**
     * Get home option select: current model, default model or
     * external URL provided by user.
     * @param resolve resolve option
     * @return requested URL
     */
    public String getHomeURL(boolean resolve) {
      return getHomeURL(getHomeOption(), resolve);
    }
    
    /**
     * Get home option select: current model, default model or
     * external URL provided by user.<br>
     * <b>Note: To use this method, you must pass the same "option"
     * value that the method {@link #getHomeOption()} returns.</b> <br>
     * 
     * 
     * @param option passed through to avoid retrieving the home page 
     * option prop multiple times
     * @param resolve result is resolvable
     * @return requested URL
     * 
     */
     public String getHomeURL(int option, boolean resolve) {
       // For example, option 2 with the stored value "$_TEPS_$/a.htm" returns the symbol-replaced
       // URL when resolve is true and the raw string when it is false. Options 0 and 1 ignore
       // resolve, and any other option returns null.
       String url = null;
       
       switch (option) {
         case 0: // Saved Website Home URL
		         //The current URL Displayed in Browser
		         url = getCurrentLocation();
		         break;
         case 1: // Default (Product) Home URL
		         url = getDefaultHome();
		         break;
         case 2: // Other URL Home URL
		         url = resolve ? resolveHomeURL(getState().getPropertyElement("-5300")) :
		                                         (String)getState().getProperty("-5300", 
		                                                                        getDefaultHome());
		         break;
       }
       
       return (url);
     }
     
    /**
     * loadURL can block on a DNS lookup in doesHostExist, so the load runs on a new thread and the
     * caller returns at once. A null URL renders PAGE_NOT_FOUND, and a URL that is blank after
     * trimming does nothing.
     */
    public void gotoLocation(final String _URL) {
      Function f = unit.entry(entryOf.Private, "gotoLocation(String)");
      
      new Thread() {
        public void run() {
          if (_URL != null) {
            String startURL = _URL.trim();
            if (startURL.length() > 0) {
              loadURL(startURL);
            }
          } else {
        	  renderText(PAGE_NOT_FOUND);
          }
        }
      }.start();
      
      f.exit();
    }

    /**
     * gotoLocation(String, String) is used to specify a friendly failure URL.
     * If the page pointed to by 'url' is not found, the page defined by
     * 'alternateURL' will be displayed.
     *
     * @param url the URL to load
     * @param alternateURL the URL to display in case the request for url fails
     */
    public void gotoLocation(String url, String alternateURL) {
      Function f = unit.entry(entryOf.Private, "gotoLocation(String, String)");

      // The fallback is stored before navigation starts so that onHTTPResponse can see it. It is
      // one shared field, so a second call replaces the first call's fallback.
      this.alternateURL = alternateURL;
      gotoLocation(url);
      
      f.exit();
    }
    
    /**
     * Returns the resource base URL as a string; it returns null when the base is not known or the
     * lookup throws.
     */
    public static String getRelativeURLBase() {
      Function f = unit.entry(entryOf.Public, "getRelativeURLBase ()");
      
	  String url = null;

	  try {
        URL rbURL = CNPClientMgr.getResourceBaseURL(false);
        if (null != rbURL) {
          url = rbURL.toString();
        }	
      }
      catch (Exception ex) {
        f.print("Warning: Could not resolve relative URL. ResourceBaseURL is not known.");
      }

      return (String)f.exitFunction(url);
    }
    
	/**
     * Load relative URL by using the resource base URL
     * @param url - relative URL path from the deployment directory
     */
	public void loadRelativeURL(String url) {
      Function f = unit.entry(entryOf.Public, "loadRelativeURL( String )");

	  if (null != url && locationStartsWith(url, DEFAULT_PROTOCOL)) {
        url = url.substring(DEFAULT_PROTOCOL.length());
      }
      if (null != RELATIVE_URL_BASE) {
        // append the relative URL path
        url = RELATIVE_URL_BASE + url;
      } 

	  // Open the constructed URL in browser canvas
      browser.loadURL(url); 
	  
	  f.exit();
	}
  
    /**
     * Resolve the symbols in the URL and check if it has a protocol.
     * If not, the HTTP protocol is put in front of the URL, and when
     * its host does not exist the URL is loaded relative to the
     * resource base URL. Otherwise the browser canvas loads the URL.
     *
     * @param url the URL to load
     */
    public void loadURL(String url) {
      Function f = unit.entry(entryOf.Public, "loadURL(String)");
      boolean hasProtocol = false;
      
      // Symbols must be replaced before the protocol test, because a symbol such as $_TEPS_$ may
      // supply the host.
      url = replaceSymbolsInURL(url);       // resolve any symbols defined in this URL
      
      if (!doesProtocolExist(url)) {
        url = DEFAULT_PROTOCOL + url;           // append default protocol
      } else {
        hasProtocol = true;
      }
      // Load relative URL by using the resource base URL
      if (!hasProtocol && !doesHostExist(url)) {
        loadRelativeURL(url);
      }
      // url contains protocol or absolute URL
      else {        
    	browser.loadURL(url); 
      }
      
      f.exit();
    }

    /**
     * Equivalent of String.startsWith, but case-insensitive.
     *
     * @param str the String to check
     * @param startString the String to check against
     *
     * @return true, if str begins with startString; otherwise, return false
     */
    private boolean locationStartsWith(String str, String startString) {
      return str.regionMatches(true, 0, startString, 0, startString.length());
    }

    /**
     * The HTML is loaded with an empty base URL and the text flag is set so that RELOAD re-renders
     * it; a null argument is ignored.
     */
    public void renderText(String str) {
      Function f = unit.entry(entryOf.Private, "renderText(String)");
      
      if (null != str) {
        browser.loadHTML(processText(str), ""); 
        renderedAsText = true;
      } 
      
      f.exit();
    }
    
    /**
     * Convert characters above 0xFF to their HTML character entity format;
     * for example, the character with the hex value 0x4e2d is written
     * as &#x4e2d;
     * 
     * @param str the string to process
     *
     * @return the processed string (may be same string if no changes were made
     */
    public static String processText(String str) {
      // For example, 'é' (233) is copied unchanged, whereas '€' (0x20AC) becomes "&#x20ac;"
      // because toHexString gives lower case. Each half of a surrogate pair is above 255, so each
      // half becomes its own entity.
      Function f = unit.entry(entryOf.Private, "processText(String)");
      char c;
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < str.length(); i++) {
   	    c = str.charAt(i);
      	if (c > 255) {
      	  buf.append("&#x" + Integer.toHexString(c) + ";");
        } else {
          buf.append(c);
        } 
      }

      return (String)f.exitFunction(buf.toString());
    }

    /**
     * Symbols are replaced first. A value without a scheme, such as "kfw.menu.productinfo", is
     * turned into a URL through idToURL only when the element has attribute 8.
     */
    private String resolveHomeURL(PropertyElement elem) {
        Function f = unit.entry(entryOf.Private, "resolveHomeURL(PropertyElement)");
        String result = null;
        
        // With a null element, the method falls back to defaultHomeURL.
        if (null != elem) {
            //check if the element is a product-specific help id
            result = replaceSymbolsInURL((String)elem.getValue());
            
            if (!doesProtocolExist(result)) {
                if(elem.hasAttribute(8)) {   
                        result = HelpManager.idToURL(result);
                }
                return (String)f.exitFunction(result);
            }
            //Protocol exists! Strip out the intro portion and relative URL if relevant
            elem.removeAttribute(8);
            if (null != RELATIVE_URL_BASE) {
              if (locationStartsWith(result, RELATIVE_URL_BASE)) {
                result = result.substring(RELATIVE_URL_BASE.length());
              }
            }
            return (String)f.exitFunction(result);
        } else {
            return (String)f.exitFunction(defaultHomeURL);
        }
    }

    //Parse a location into a pair of the protocol and the token following it; null on failure
    private static Pair parseLocation(String url) {
        Pair pair = null;
        StringTokenizer st = new StringTokenizer(url);
        try {
            String protocol = st.nextToken(":");
            String next = st.nextToken(":/");
            pair = new Pair(protocol, next);
        } catch (Exception e) {}
        return pair;
    }

    /**
     * Check if a protocol scheme exists before the first colon.  If the 
     * location cannot be parsed, false is returned. Returns true otherwise.
     * <br>URL schemes must start with a letter, and must only have alphanumeric
     * charecters, plus '+', dash '-', and a dot '.'
     * <br><br>
     * <table border="1">
     * <tr><td>parameter</td><td>return</td></tr>
     * <tr><td>""</td><td>false</td></tr>
     * <tr><td>"thisshouldnotexist.com"</td><td>false</td></tr>
     * <tr><td>"http://www.google.com"</td><td>true</td></tr>
     * <tr><td>"teps://serverName:1918"</td><td>true</td></tr>  
     * <tr><td>"about:blank"</td><td>true</td></tr>
     * <tr><td>"file://C:\something.htm"</td><td>true</td></tr>
     * <tr><td>"file://C|/something.htm"</td><td>true</td></tr>
     * </table>
     * <br>
     * 
     * @param url
     * @return boolean true if url contains a valid protocol scheme; else false
     */
    private static boolean doesProtocolExist(String url) {
      // A parse failure makes parseLocation return null, and the resulting exception leaves false.
      // For example, "C:\\doc.htm" counts as having the scheme "C", while "+x:y" is rejected
      // because a scheme must start with a letter.
      boolean validURI = false;
      String pro = "";
      try {
        pro = (String)parseLocation(url).first;
        
        //check for protocol length >0
        validURI = Character.isLetter(pro.charAt(0));
        for (int i=1; validURI && (i<pro.length()); i++) {
          char c = pro.charAt(i);
          
          if(!Character.isLetterOrDigit(c) && c!='.' && c!='+' && c!='-') {
            validURI = false;
          }
        }
      } catch (Exception e) {}
        
      return validURI;
    }


    /** Check the DNS lookup for the host specified in the URL provided as
     *  a parameter, and return boolean.
     * 
     *  The method returns true when the host specified in the URL can be
     *  resolved. It returns false otherwise.
     *  <P>
     *  Use
     *  <ul>
     *  <li>To check if a specified host exist</li>
     *  </ul>
     *
     * @param url with the host and protocol specified
     * @return boolean
     */
    public static boolean doesHostExist(String url) {
      // Starts from true and turns false only on a parse failure or an unresolved host. The host
      // is the token after the scheme, so a port such as ":8080" is excluded. The lookup may block
      // while DNS answers.
      Function f = unit.entry(entryOf.Public, "doesHostExist(String)");
        boolean hostAvailable = true;
        String host = null;
        try {
            host = (String)parseLocation(url).second;
            InetAddress.getByName(host);
        } catch (UnknownHostException e)  {
            hostAvailable = false;
            if (f.isTracing(classOf.Detail)) {
              f.print("No IP address for the host '" + host + "' could be found: " 
                                                   + e.getMessage());
            }
        } catch (Exception e) {
            //Unable to parse host from url
            hostAvailable = false;
            if (f.isTracing(classOf.Detail)) {
              f.print("Error parsing host from location:" + e.getMessage());
            }
        }
        
        return f.exitFunction(hostAvailable);
    }

    //------------------------------------------------------------------------------
    //	Members: Helper private classes and interfaces
    //------------------------------------------------------------------------------

    private class ToolBarContainer extends JPanel {
        ToolBarAdapter toolBar;                   	// The toolbar provided by this instance
        // Action adapters provided by this instance
        ActionAdapter backButton, forwardButton, stopButton, reloadButton, homeButton,
                      printPreviewButton, printButton, findButton;
        LocationField location;                     	// The Location bar component
        ActionListener actionListener;
        MouseListener contextClickHandler;

        public ToolBarContainer() {
            this(false);
        }

        public ToolBarContainer(boolean buildLocationField) {
            // build toolbar
            // Get the application context for the current thread
            CNPAppContext cntxt = getAppContext();
            // Falls back to the safe application context when the current thread has none.
            if (null == cntxt) {
                cntxt = CNPAppContextMgr.getSafeAppContext();
            }
            setName(getCurrentViewportId());
            
            toolBar = new ToolBarAdapter(cntxt);
            homeButton = new ActionAdapter(browserAdapter, BrowserAction.HOME, 
            							   	ResString.getString("HOME"),
								            new ImageIcon(ResImage.getImage("HOME_ICON")));
            homeButton.setObject(this);
            toolBar.addAction(homeButton);
            if (null == backButton) {
                backButton = new ActionAdapter(browserAdapter, 
                								BrowserAction.BACKWARD, 
                								ResString.getString("BACK_ARROW"),
                        						new ImageIcon(ResImage.getImage("BACK_ARROW_ICON")));
            }
            backButton.setObject(this);
            toolBar.addAction(backButton);
            
            if (null == forwardButton) {
                forwardButton = new ActionAdapter(browserAdapter, 
	                							   BrowserAction.FORWARD, 
	                							   ResString.getString("FWD_ARROW"),
                                                   new ImageIcon(ResImage.getImage("FWD_ARROW_ICON")));
            }
            forwardButton.setObject(this);
            toolBar.addAction(forwardButton);
            
            if (null == stopButton) {
                stopButton = new ActionAdapter(browserAdapter, 
                							   BrowserAction.STOP, 
                							   ResString.getString("STOP_REQUEST"),
                        					   new ImageIcon(ResImage.getImage("STOP_REQUEST_ICON")));
            }
            stopButton.setObject(this);
            // The stop button starts disabled; ChangeListener enables it when a document starts
            // loading and disables it when the document completes.
            stopButton.setEnabled(false);
            toolBar.addAction(stopButton);
            
            reloadButton = new ActionAdapter(browserAdapter, 
            								BrowserAction.RELOAD, 
            								ResString.getString("REFRESH"),
				                            new ImageIcon(ResImage.getImage("REFRESH_ICON")));
            
            reloadButton.setObject(this);
            toolBar.addAction(reloadButton);
            
            if (null == printPreviewButton) {
                // Ids 1012, 1014 and 1050 are not browser action ids, so actionPerformed passes
                // them to the superclass.
                printPreviewButton = new ActionAdapter(browserAdapter, 
                									1012, 
                									ResString.getString("PRINT_PREVIEW"),
                        							new ImageIcon(ResImage.getImage("PRINT_PREVIEW_ICON")));
            }
            printPreviewButton.setObject(this);
            toolBar.addAction(printPreviewButton);
            
            if (null == printButton) {
                printButton = new ActionAdapter(browserAdapter, 
                								1014, 
                								ResString.getString("PRINT"),
                        						new ImageIcon(ResImage.getImage("PRINT_ICON")));
            }
            printButton.setObject(this);
            toolBar.addAction(printButton);

            if (null == findButton) {
                findButton = new ActionAdapter(browserAdapter, 
                							   1050, 
                							   ResString.getString("FIND"),
                        					   new ImageIcon(ResImage.getImage("FIND")));
            }
            findButton.setObject(this);
            toolBar.addAction(findButton);
            
            toolBar.addSeparator();
            if (buildLocationField) {
                // Location field
                Box l = Box.createHorizontalBox(); // to position the name and the field horizontally

                String locationStr = ResString.getString("LOCATION");

                l.add(new JLabel(locationStr + ":"));
                l.add(Box.createHorizontalStrut(3));
                // The field opens showing the resolved home URL, or defaultHomeURL when the state
                // has no -5300 element.
                String resolvedURL = resolveHomeURL(getState().
                                                                getPropertyElement("-5300"));
                location = new LocationField(resolvedURL);

                location.setToolTipText(locationStr);
                setAccessibilityInfo(location, ResString.getString("LOCATION_BOX_TEXT"),
                		  					   ResString.getString("LOCATION_BOX_DESC"));
                
                
                l.add(location);

                // An unbounded maximum width lets the field stretch along the toolbar, and its
                // height is kept at 20 pixels or more.
                Dimension min = location.getPreferredSize();
                min.width = Integer.MAX_VALUE;
                min.height = Math.max(min.height, 20);
                location.setMaximumSize(min);


                // Wraps the field's own transfer handler so that a dropped or pasted URL navigates
                // immediately.
                location.setTransferHandler(new ToolBarTransferHandler(location.getTransferHandler()));

                toolBar.addComponent(l);

                // mouse listener for the text selection on the location bar text field
                contextClickHandler = new java.awt.event.MouseAdapter() {
                    // A left double-click selects the whole text, and a single left click
                    // collapses the selection to the start; other buttons are left alone.
                    public void mouseClicked(java.awt.event.MouseEvent e) {
                        if ((SwingUtilities.isLeftMouseButton(e)) && (e.getClickCount() == 2)) {
                            if (location.getText().length() > 0) {
                                location.setSelectionStart(0);
                                location.setSelectionEnd(location.getText().length());
                            }
                        }
                        else {
	                        if ((SwingUtilities.isLeftMouseButton(e)) && (location.getText().length()>0)) {
	                    		location.setSelectionStart(0);
	                    		location.setSelectionEnd(0);

	                        }
                        }
                    }
                };
                location.addMouseListener(contextClickHandler);
                // Add action listener to location field
                actionListener = new BrowserActionListener(getCurrentViewportId(), location, 
                														   toolBar);
                // Pressing Enter in the field goes to BrowserActionListener, whose constructor
                // also makes this viewport id current.
                location.addActionListener(actionListener);
            }
        }
        
        
        public ToolBarAdapter getToolBar() {
            return toolBar;
        }

        public void setToolBarAdapter(ToolBarAdapter tb) {
            toolBar = tb;
        }

        public ActionAdapter getBackButton() {
            return backButton;
        }

        public ActionAdapter getForwardButton() {
            return forwardButton;
        }

        public ActionAdapter getStopButton() {
            return stopButton;
        }
        
        public ActionAdapter getPrintPreviewButton() {
          return printPreviewButton;
        }

        public ActionAdapter getPrintButton() {
          return printButton;
        }
        
        public ActionAdapter getHomeButton() {
            return homeButton;
        }

        public LocationField getLocationField() {
            return location;
        }
        
        /**
         * Releases each action adapter and removes the field's listeners. The toolbar adapter is
         * cleaned but the reference to it is kept.
         */
        public void cleanup() {
          Function f = unit.entry(entryOf.Public, "cleanup()");
          
		  if (null != toolBar) {
		     toolBar.cleanup();
		     }
		  if (null != backButton) {
            backButton.cleanup();
            backButton = null;
          }
		  if (null != forwardButton) {
            forwardButton.cleanup();
            forwardButton = null;
          }
		  if (null != stopButton) {
            stopButton.cleanup();
            stopButton = null;
          }
		  if (null != homeButton) {
            homeButton.cleanup();
            homeButton = null;
          }
		  if (null != printPreviewButton) {
            printPreviewButton.cleanup();
            printPreviewButton = null;
          }
		  if (null != printButton) {
            printButton.cleanup();
            printButton = null;
          }
          if (null != reloadButton) {
            reloadButton.cleanup();
            reloadButton = null;
          }
          if (null != location && null != contextClickHandler) {
  			location.removeMouseListener(contextClickHandler);
  			contextClickHandler = null;
          }
          if (null != location && null != actionListener) {
          	location.removeActionListener(actionListener);
          	actionListener = null;
          }
          location = null;
          
          f.exit();
        }
    }
    
    /**
     * Delegates to the field's original handler, except that importData first tries a URL flavor.
     */
    private class ToolBarTransferHandler extends TransferHandler {
    	TransferHandler defaultTH;
		
    	public ToolBarTransferHandler(TransferHandler defaultTH) {
    		this.defaultTH = defaultTH;
    	}
    	
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			return defaultTH.canImport(comp, transferFlavors);
		}
    	
		/**
		 * Only the first flavor whose representation class is URL is tried. If that import throws,
		 * handled stays false and the original handler imports the data instead.
		 */
		public boolean importData(JComponent comp, Transferable transferData) {
			boolean handled = false;
			DataFlavor[] dataFlavors = transferData.getTransferDataFlavors();
			for(int i = 0; i < dataFlavors.length; i++) {
				if(dataFlavors[i].getRepresentationClass().equals(URL.class)) {
					try {
						// The cast relies on this handler being installed only on a LocationField,
						// as ToolBarContainer does.
						LocationField l = (LocationField)comp;
						String importString = 
							transferData.getTransferData(dataFlavors[i]).toString();
						l.setText(importString);
						// Posting the action event runs BrowserActionListener, which navigates
						// exactly as if Enter had been pressed.
						l.postActionEvent();
						handled = true;
					} catch (Exception e) {
						
					}
					// only the first URL flavor is tried
					break;
				}
			}
			
			return handled ? true : defaultTH.importData(comp, transferData);
		}
		
		public void exportToClipboard(JComponent comp, Clipboard clip, int action) 
			throws IllegalStateException {
			defaultTH.exportToClipboard(comp, clip, action);
		}
    }
    
    //------------------------------------------------------------------------------
    // Adapter type registration for Browser Adapter
    //------------------------------------------------------------------------------
    public static void registerAdapterType() {
        // Builds a BROWSER adapter type description that carries the class name, the properties
        // panel class and a detail model with the localized name. ObjectFactory turns it into an
        // AdapterType for the table, and any failure is traced rather than thrown.
        Function f = unit.entry(entryOf.Public, "registerAdapterType()");

        PBasedModel model = new PBasedModel("BROWSER", "candle.fw.pres.AdapterType", 
                                                                            "BROWSER");
        model.putProperty("-4000", "candle.fw.pres.adapters.BrowserAdapter");
        model.putProperty("-1021A", "kfw.BrowserAdapter");
        model.putProperty("-1010", "PropertySet");
        PropertySet context = new PropertySet();
        context.putProperty("-1020", "BROWSER");
        context.putProperty("-1028", "FW");
        model.putProperty("-1031", context);
        model.putProperty("-4010", new String[]
                {
                "candle.fw.pres.dialogs.BrowserPropertieslPanel"});
        // create the adapter type detail data
        PBasedModel detail = new PBasedModel("candle.fw.pres.adapters.BrowserAdapter");
        detail.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:BROWSER_TEXT"));
        detail.putProperty("-1021A", "kfw.BrowserAdapter");
        model.putProperty("-4060", detail);
        try {
            AdapterTypeTable.addAdapterType((AdapterType)ObjectFactory.make(model));
        }
        catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
                f.print("EXCEPTION: BrowserAdapter could not be registered");
                f.print(e, false);
            }
        } //end-catch
        
        f.exit();
    }

    /**
     * Only notification 1055 is handled. It shows or hides the status bar from property -1657,
     * which defaults to true.
     */
    public void splitterChangeNotification(int splitId) {
        if (splitId == 1055) {
            Boolean visible = (Boolean)getProperty("-1657", Boolean.TRUE);
            statusField.setVisible(visible.booleanValue());
        }
    }
    
    /**
     * No shown code clears this flag; once it is set, right-clicks turn off the canvas's default
     * menu and are not forwarded.
     */
    public void disableContextMenu() {
        disableContextMenu = true;
    }


    // Action listener to process the location field action events
    class BrowserActionListener implements ActionListener {
        String viewId;
        LocationField locationField;
        ToolBarAdapter toolBar;

        public BrowserActionListener(String id, LocationField lf, ToolBarAdapter tb) {
            viewId = id;
            locationField = lf;
            toolBar = tb;
            // set vieport id

            setCurrentViewportId(id);
        }

        public void actionPerformed(ActionEvent ev) {
            String path = locationField.getText().trim();
            // The listener's own toolbar becomes current before navigating, so later updates go to
            // the toolbar that raised the action.
            toolBarContainer.setToolBarAdapter(toolBar);
            if (path.length() > 0) {
                // Tells onURLChange to show the URL carried by the event rather than the current
                // location.
                locationChangedByUser = true;

                loadURL(path);

            } else {
                // An empty field is refilled with the current location instead of navigating.
                locationField.setText(getCurrentLocation());
            }
        }
        
        public void cleanup() {
          if (null != viewId) viewId = null;
          if (null != locationField) locationField = null;
          if (null != toolBar) toolBar = null;
        }

    }

    /**
     * Acts only when an inherited mouseListener is registered. A right-button popup trigger either
     * goes to the adapter popup, when the menu option is true, or falls through to the canvas
     * default menu; other popup triggers are forwarded to the adapter.
     */
    class BrowserMouseListener extends MouseAdapter {
        public void onMouseDown(MouseEvent event) {
            // intercept right-clicks if there is a Adapter.MouseListener
            if ((mouseListener != null)) {
                // right-click
                if (event.isPopupTrigger()) {
					if ((event.getModifiersEx() & event.BUTTON3_DOWN_MASK) == 
					    event.BUTTON3_DOWN_MASK) {
					    if (disableContextMenu == false) {
                          boolean menuOption = getMenuOption();

                          // The canvas default menu is turned off exactly when the adapter's popup
                          // will be shown instead.
                          browser.enableDefaultContextMenu(!menuOption);
                          if (menuOption) {
                              mouseListener.mousePressed(event);
                              
                              // Consuming the event keeps the canvas from also handling the click.
                              event.consume(); // prevent Browser from seeing the click
                          }
                          else {
                              super.onMouseDown(event);
                          }
                        } else {
                        	// override default context menu when disabled
                            browser.enableDefaultContextMenu(false);
                        }
					} else {
                        mouseListener.mousePressed(event);
                    }
                } else if (event.isShiftDown() && event.isControlDown()) {
					// Remembered so that the next anchor click with tep_action=linktoworkspace
					// opens the workspace in a new window.
					augmentationKeyPressed = true;
				}
            }                        
        }                
    }
    
    /**
     * Forwards each key-down to the inherited keyListener, when one is set.
     */
    class BrowserKeyListener extends KeyAdapter {
        public void onKeyDown(KeyEvent event) {
            // transfer this on to the regular key handler
            if (keyListener != null) {
                keyListener.keyPressed(event);
            }
        }
        
    }
    
    /**
     * Replace URL symbols with their nominal values.<br>
     * This method calls the replaceSymbols method.
     * 
     * @param target String with symbols to replace
     * @return String with new value
     */
    public String replaceSymbolsInURL(String target) {
        // Public entry to replaceSymbols, with its own trace entry.
        Function f = unit.entry(entryOf.Public, "replaceSymbolsInURL(String)");
        
        return (String)f.exitFunction(replaceSymbols(target));
    }
    
    /**
     * Replace symbols in a String from the PropertyContextPool.
     * The symbol can be any String preceded and followed by one $.<br>
     * The PropertyContextPool is accessed from the workspace object if any.<br>
     * In case of error during symbol resolution, the symbol is replaced with
     * an empty String, and no exception is returned back.
     * 
     * @param target String with symbols to replace
     * @return String with new value
     */
    private String replaceSymbols(String target) {
        // Trace of "a$X$b$c": 'a' is copied, "$X$" is resolved, 'b' is copied, and the
        // unterminated "$c" is copied unchanged. Without a workspace or a context pool, the target
        // is returned unchanged even when it contains '$'.
        Function f = unit.entry(entryOf.Private, "replaceSymbols(String)");
        if (f.isTracing(classOf.Detail)) {
            f.print("Original string: " + target);
        }
        
        String result = target;    
        if (target.indexOf('$') >= 0) { // there are symbols to resolve  
            Workspace workspace = null;
            
            workspace = getWorkspace();
                        
            if (workspace != null) { // there is a workspace context
                PropertyContextPool pcp = workspace.getModelContext();
                if (pcp != null) {
                    String symbol;
                    int p, st;
                    char c;
                    boolean symbolFound;
                    int symbolCount = 0;
                    int lenTarget = target.length();
                    p = 0;
                    StringBuffer workBuffer = new StringBuffer();
                    while (p < lenTarget) {
                        c = target.charAt(p);
                        p++;
                        if (c != '$') { // not a symbol, copy to output
                            workBuffer.append(c);
                        } else { // symbol
                            st = p;  // start of symbol
                            symbolFound = false;
                            
                            while (p<lenTarget) {                            
                                if (target.charAt(p++) == '$') {
                                    symbolFound = true;
                                    break;
                                }
                            }                        
                            // When a closing '$' is found, the symbol includes both delimiters;
                            // otherwise it holds the rest of the string from the opening '$' on.
                            symbol = target.substring(st-1, p);
                            if (symbolFound) {
                                symbolCount++;

                                if (symbol.equals(LOCALIZED_HELP_PATH_SYMBOL)) { // the well-known $_TEPLocalizedHelpPath_$ symbol
                                    // Derived once from the product info help URL when it is still
                                    // unset, and shared by all adapters.
                                    if (localizedHelpPath == null) {
                                    	setLocalizedHelpPath(null);
                                    }
                                    symbol = (localizedHelpPath != null) ? localizedHelpPath : "";
                                    if (f.isTracing(classOf.Detail)) {
                                        f.print("Replacing well-known symbol: " + LOCALIZED_HELP_PATH_SYMBOL + " with value: " + symbol);
                                    }
                                } else if (symbol.equals(LOCALE)) { // the well-known $_LOCALE_$ symbol
                            	    if (locale == null) {
                                        if (f.isTracing(classOf.Detail)) {
                                            f.print("Browser.replaceSymbols() - url:" + target);
                                            f.print("Browser.replaceSymbols() - RELATIVE_URL_BASE:" + RELATIVE_URL_BASE);
                                        }
                                    	// Derived from the first URL that uses this symbol and
                                    	// cached statically, so later URLs reuse that locale.
                                    	locale = Utility.URL_To_LanguagePackLocale(target);
                                    }
                                    symbol = (locale != null) ? locale : "";
                                    if (f.isTracing(classOf.Detail)) {
                                        f.print("Browser.replaceSymbols() - Replacing well-known symbol: " + LOCALE + " with value: " + symbol);
                                    }
                                } else if (symbol.equals(TEPS)) { // the well-known $_TEPS_$ symbol
                                    // An absent property makes the symbol expand to an empty
                                    // string.
                                    symbol = CNPGlobalAppContext.getProperty("cnp.http.url.host");
                                    if (null == symbol) {
                                	    symbol = "";
                                    } 
                                    if (f.isTracing(classOf.Detail)) {
                                        f.print("Replacing well-known symbol: " + TEPS + " with value: " + symbol);
                                    }
                                } else if (symbol.equals(ECLIPSE_PORT)) { // the well-known $_ECLIPSE_PORT_$ symbol
                                    symbol = CNPGlobalAppContext.getProperty("-1083");
                                    if (null == symbol) {
                                	    symbol = "";
                                    } 
                                    if (f.isTracing(classOf.Detail)) {
                                        f.print("Replacing well-known symbol: " + ECLIPSE_PORT + " with value: " + symbol);
                                    }
                                } else { // any other symbol
                                    // Any other symbol is evaluated by the context pool; errors
                                    // and null results become an empty string.
                                    String temp = getValueForSymbol(pcp, symbol);
                                    if (f.isTracing(classOf.Detail)) {
                                        f.print("Replacing symbol: " + symbol + " with value: " + temp);
                                    }
                                    symbol = temp;
                                }
                                
                                workBuffer.append(symbol);

                            } else { // not a symbol
                                workBuffer.append(symbol);
                            }
                        }
                    }
                    result = workBuffer.toString();
                } else {
                    if (f.isTracing(classOf.Error)) {
                        f.print("Error: Property context pool is null");
                    }
                }
            } else {
                if (f.isTracing(classOf.Detail)) {
                    f.print("No associated workspace - symbol replacement not performed.");
                }
            }
            if (f.isTracing(classOf.Detail)) {
                f.print("Result string after symbol replacement: " + result);
            }
        } else { // no symbol to resolve: this will return the given target
            if (f.isTracing(classOf.Detail)) {
                f.print("No symbols to replace");
            }
        }
        
        return (String)f.exitFunction(result);
    }

    /* Get the value for a symbol using the PropertyContextPool.<br>
     * In case of error, the method returns an empty String.<br>
     * No exception is thrown in case of error.
     * 
     * @param pcp PropertyContextPool used for symbol resolution
     * @param theSymbol String representing the symbol with its $ markers
     * @return String for theSymbol (empty String in case of error) 
     */
    private String getValueForSymbol(PropertyContextPool pcp, String theSymbol) {
        // Returns the pool's value as a string, or an empty string when the result is null or the
        // evaluation throws.
        final Function f = unit.entry(entryOf.Private, "getValueForSymbol");
        String tempstring = "";
        try {            
            Object r = pcp.evaluate(theSymbol);
            if (r != null) {
                tempstring = r.toString();
            }
        } catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
                f.print("Error evaluating link symbol. " + e.toString());
            }
        }
        return (String)f.exitFunction(tempstring);
    }

    private void setLocalizedHelpPath(String path) {
        if (path == null) {
            path = HelpManager.idToURL("kfw.menu.productinfo");
        }

        if (path != null) {
            localizedHelpPath = path.substring(Math.max(path.indexOf("classes/"), 0), path
                    .lastIndexOf('/'));
        }
    }

    /**
     * Canvas and network callbacks that drive the location field, status bar, stop button, history
     * buttons and request cookies. The stop button and the field come from the container passed in
     * at registration.
     */
    class ChangeListener implements BrowserListener, NetworkListener {
        private ActionAdapter stopButton;
        private LocationField locationField;
        
        public ChangeListener(ToolBarContainer toolBar) {
            stopButton = toolBar.getStopButton();
            locationField = toolBar.getLocationField();
        }
        
        public void onURLChange(BrowserEvent ev) {
          Function f = unit.entry(entryOf.Public, "onURLChange(BrowserEvent)");

            String url = null;
            // A URL typed by the user is shown exactly as the canvas reports it, and the flag is
            // cleared. Otherwise the field shows getCurrentLocation, with the event URL as the
            // fallback.
            if (locationChangedByUser) {
                url = ev.getURL();
                locationChangedByUser = false;
            } else {
                url = getCurrentLocation();
                if (url == null ) {
                    url = ev.getURL();
                }
            }
            if (null != url && null != locationField) {
                locationField.setText(url);
            }
                        
            f.exit();
        }

        /**
         * An empty page title falls back first to property -1022, then to the localized browser
         * name. The stored value becomes the fallback for the next page.
         */
        public void onTitleChange(BrowserEvent event) {
            String title = event.getTitle();
            if (null == title || title.length() == 0) {
                // try to use the specified title first, falling back on the default
                title = (String)getProperty("-1022", "");
                if (title.length() == 0) {
                    title = NamedAttributeHelper.resolveText("kfw:BROWSER_TEXT");
                }
            }
            
            putProperty("-1022", title);
            // Updates the location field as well, because title changes also accompany navigation.
            onURLChange(event);
        }
        
        public void onLinkChange(BrowserEvent event) {
            // Shows the hovered link temporarily; an empty link restores the last status text.
            statusField.setTempText(event.getLink());
        }

        public void onNavigationCancelled(BrowserEvent event) {
          
        }

        public void onBeforeNavigate(BrowserEvent event) {
            // Shows the connecting status with the busy icon, and resets the favicon until the new
            // page supplies one.
            statusField.setTextFromID("BROWSER_STATUS_CONNECTING", true);
            locationField.setFavIconImage(defaultImage);
        }

        public void onContextMenu(BrowserEvent event) {
        }
        
        public void onLoadIntercept(BrowserEvent event) {
            // A new load starts with no known HTTP status, so getCurrentLocation asks the canvas
            // for its URL again.
            lastHTTPStatus = Integer.MAX_VALUE;
            
            try {
              currentDomain = new URL(event.getURL());
            } catch (Exception ex) {            
            }
                
            // If a new URL is being loaded while not on screen,
            // block the load and save the URL. The URL will be reloaded
            // when the user returns to the screen
			if (!basePane.isDisplayable() && (currentDomain != null)) {
            	// A load requested while the panel is off screen is blocked and remembered;
            	// BrowserPanel.addNotify loads it when the panel is shown again.
            	blockedURL = currentDomain;
            	event.blockLoad();
            } else if (alternateURL != null) {
            	// While a fallback is pending, the panel is hidden so that a failing page is not
            	// seen; onHTTPResponse shows it again or moves on to the fallback.
            	basePane.setVisible(false);
            }
        }
        
        public void onFavicon(BrowserEvent event) {
            locationField.setFavIconImage(event.getFavicon());
        }
        

        public void onDocumentComplete(NetworkEvent ev) {
            EventTarget document = (EventTarget)(browser.getW3CDocument());
            if (null != document) {
            	// The listener is attached in the capture phase to every new document, so anchor
            	// clicks reach it before they reach the page's own handlers.
            	document.addEventListener("click", domClickListener, true);
            }
            stopButton.setEnabled(false);
            statusField.setTextFromID("BROWSER_STATUS_DONE", false);
            syncHistory();
        }

        public void onDocumentLoad(NetworkEvent event) {
            statusField.setTextFromID("BROWSER_STATUS_CONNECTING", false);
            stopButton.setEnabled(true);
            // A new document is no longer directly rendered text, and clearing the certificate
            // makes the next bad certificate prompt again.
            renderedAsText = false;
			currentCertificate = null; // force creation of a new AcceptCertificateDialog
		}
                
        public void onHTTPInterceptHeaders(NetworkEvent event) {
          MutableRequestHeaders headers = event.getMutableRequestHeaders();
          RequestHeader header = headers.getHeader("Host");


          boolean mustSetCookie = false;
          if (null != header) {
            // The port is removed before the domain test; for example, "app.corp.example:9443" is
            // checked as "app.corp.example".
            String hostValue = header.getValue();
            if (hostValue.indexOf(":") >= 0) {
              hostValue = hostValue.substring(0, hostValue.indexOf(":"));
            }
            // Does the host value belong to the domain : CNPClientMgr.getLTPACookieDomain()
            // If so the cookie must be built 
            mustSetCookie = isInCookieDomain(hostValue, CNPClientMgr.getLTPACookieDomain());
          }

          if (mustSetCookie) {
            // Keep the existing cookies, since the cookie header is replaced
            // by the new one.
            String existingCookies = null;
            RequestHeader cookieHeader = headers.getHeader("Cookie");
            if (null != cookieHeader) {
              existingCookies = cookieHeader.getValue();
            }
            // The token cookies come first and the page's existing cookies follow. Each token ends
            // with "; ", so "LtpaToken2=v; " + "a=b" gives "LtpaToken2=v; a=b".
            StringBuffer sb = new StringBuffer("");
            sb.append(buildLTPACookie());
            if (existingCookies != null) {
              sb.append(existingCookies);
            }
            headers.addHeader("Cookie", sb.toString(), true);
          }
        }
        
        public void onHTTPResponse(NetworkEvent ev) {
          Function f = unit.entry(entryOf.Public, "onHTTPResponse(NetworkEvent)");
          
          if (f.isTracing(classOf.Detail)) {
            f.print("URL: " + ev.getURL());
            f.print("HTTP status: " + ev.getStatus());
            f.print("HTTP status text: " + ev.getStatusText());
            f.print("HTTP response headers: " + ev.getResponseHeaders());
          }

          lastHTTPStatus = ev.getStatus();
          
          // The fallback is cleared before navigating to it, so an error response for the fallback
          // itself cannot trigger another redirect.
          if (lastHTTPStatus >= 400 && alternateURL != null) {
    	    String altURL = new String(alternateURL);
    	    alternateURL = null;
    	    gotoLocation(altURL);      
          } else {
    	    // Any other response shows the panel again and discards the fallback; a status of 0 is
    	    // traced as an unknown host.
    	    basePane.setVisible(true);
    	    alternateURL = null;

            if (lastHTTPStatus == 0 && f.isTracing(classOf.Error)) {
              f.print("Error: UNKNOWN HOST: " + ev.getURL());
            }
          }
		  
          f.exit();
        }

        public void onNetworkError(NetworkEvent event) {  
          Function f = unit.entry(entryOf.Public, "onNetworkError(NetworkEvent)");
          
          String err = "Network Error:";
          // Only traces a description of the failure code; the page and status bar are left
          // unchanged.
          switch (event.getFailure()) {
            case 1:
    			err += "DNS Resolution has failed";
	    		break;
		    case 2:
			    err += "Connection has failed";
			    break;
		    case 4:
			    err += "Connection has timed out";
			    break;
		    case 8:
			    err += "User has cancelled connection";
			    break;
	        default:
		        err += "Unknown network error (" + event.getFailure() + ")";
		        break;
          }

          if (f.isTracing(classOf.Error)) {
            f.print(err);
          }

          f.exit();
        }
        
        public void onNetworkStatus(NetworkEvent ev) {
            
        }                

        public void onProgressChange(NetworkEvent ev) {
            // The transferring status is shown only after some load has set currentDomain, whose
            // host fills the message.
            if (currentDomain != null) {
                statusField.setTextFromID("BROWSER_STATUS_TRANSFERRING", true);
            }
        }
        
        
    }

    /**
     * Walks from the click target up through its ancestors to the first anchor with a non-empty
     * href, then stops, whether or not the click was intercepted. Anchors with an empty href are
     * passed over.
     */
    class DOMClickListener implements EventListener {
    	public void handleEvent(Event event) {
			Function f = unit.entry(entryOf.Public, "handleEvent(com.webrenderer.swing.dom.w3c." +
														"events.Event)");

    		Node target = (Node)event.getTarget();
    		while(target != null) {
    			if(target instanceof HTMLAnchorElement) {
					HTMLAnchorElement anchorElement = (HTMLAnchorElement)target;
    				String url = anchorElement.getAttribute(HREF);
    				if(url != null && url.length() != 0) {
						String resolvedURL = "";

						String action = anchorElement.getAttribute(TEP_ACTION);
						if(action != null && action.toLowerCase().equals(TEP_ACTION_LINKTOWS)) {
							// The canvas does not follow the link; the click opens a workspace
							// instead.
							event.preventDefault();
							
							if(f.isTracing(classOf.Detail)) {
								f.print("Intercepted link click - linking to workspace");
							}
							
                            linkToWorkspace(target);
							break;
						}
			
						String location = anchorElement.getAttribute(TEP_LOCATION);			
						if(location != null && 
								location.toLowerCase().equals(TEP_LOCATION_RELATIVE)) {
							resolvedURL = BrowserAdapter.getRelativeURLBase();
							// The href is rewritten in the document, and the attribute is removed
							// so that a second click does not add the base again. The default
							// action is kept, so the canvas follows the new href.
							anchorElement.setHref(resolvedURL + url);
							anchorElement.removeAttribute(TEP_LOCATION);
							
							if(f.isTracing(classOf.Detail)) {
								f.print("Intercepted link click - fixing up relative URL");
							}
						}
						
						String target2 = anchorElement.getAttribute(TEP_TARGET);
						if(target2 != null && 
								target2.toLowerCase().equals(TEP_TARGET_EXTERNAL)) {
							if(f.isTracing(classOf.Detail)) {
								f.print("Intercepting link click - launching default " +
										"external browser");
							}

                            String externalURL = replaceSymbolsInURL(url);
                            // External links are not followed in the canvas. The launched URL
                            // starts with the relative base only when tep_location was relative.
                            event.preventDefault();
							launchDefaultBrowser(resolvedURL + externalURL);
	    				} 

						break;
    				}
    			}

	    		target = target.getParentNode();
	    	}		            
				
			// Cleared after every click, so Shift+Ctrl affects only the next click.
			augmentationKeyPressed = false;
			
            f.exit();
    	}

		public void launchDefaultBrowser(String resolvedURL){
			if (JR_AppContext.getApplet() != null) {
                String root = resolvedURL;
                String[] prefixes = { "", DEFAULT_PROTOCOL, FILE_PROTOCOL };     
                boolean isValidURL = false;
                for (int i = 0; i < prefixes.length; i++) { 
                    resolvedURL = prefixes[i] + root;
                    try {
                        new URL(resolvedURL);
                        isValidURL = true;
                        break;
                    } catch (MalformedURLException e) {}
                }
                if (!isValidURL) {
                    renderText(URL_NOT_FOUND + resolvedURL);
                    return;
                }
                if (externalBrowserLoader == null) {
                    externalBrowserLoader = new AppletDocumentLoader();
                }
            } else {
                if (externalBrowserLoader == null) {
                    externalBrowserLoader = new DefaultBrowserLoader();
                }
            }

			externalBrowserLoader.loadTopic(resolvedURL, null);
		}


		/**
		 * The new-window flag, application context and workspace are captured at click time. The
		 * tep_* attributes are copied into a PropertySet with symbols replaced, and
		 * LocateWorkspace is called with it.
		 */
		public void linkToWorkspace(Object target){
			if(target instanceof HTMLAnchorElement) {
                HTMLAnchorElement htmlAnchorElement = (HTMLAnchorElement)target;
                final HTMLAnchorElement element = htmlAnchorElement;
                final CNPAppContext appCtx = appContext;
                final Workspace linkWorkspace = workspace;

                final boolean openInNewWin;
                // open in a new window when the augmentation keys were pressed
                if(augmentationKeyPressed){
                    openInNewWin = true;
                }else{
                    openInNewWin = false;
                }

                final Runnable locateTarget = new Runnable() {
                    public void run() {
                        PropertySet p = new PropertySet();
                                    
                        String navigatorId = element.getAttribute(TEP_NAVIGATOR_ID);
                        if (navigatorId != null && navigatorId.length() > 0) {
                            p.putProperty("navigator_id", 
                                                            replaceSymbols(navigatorId));
                        }
                
                        String managedSystemName = element.getAttribute(TEP_MANAGED_SYSTEM_NAME);
                        if (managedSystemName != null && managedSystemName.length() > 0) {
                            p.putProperty("managed_system_name", 
                                                       replaceSymbols(managedSystemName));
                        }
                
                        String hostname = element.getAttribute(TEP_HOSTNAME);
                        if (hostname != null && hostname.length() > 0) {
                            p.putProperty("hostname", 
                                                                        replaceSymbols(hostname));
                        }
                
                        String ipAddress = element.getAttribute(TEP_IP_ADDRESS);
                        if (ipAddress != null && ipAddress.length() > 0) {
                            p.putProperty("ip_address", 
                                                                        replaceSymbols(ipAddress));
                        }

                        String productCode = element.getAttribute(TEP_PRODUCT_CODE);
                        if (productCode != null && productCode.length() > 0) {
                            p.putProperty("product_code", 
                                                                        replaceSymbols(productCode));
                        }
                
                        String affinity = element.getAttribute(TEP_AFFINITY);
                        if (affinity != null && affinity.length() > 0) {
                            p.putProperty("affinity", 
                                                                        replaceSymbols(affinity));
                        }
                
                        String smfid = element.getAttribute(TEP_SMFID);
                        if (smfid != null && smfid.length() > 0) {
                            p.putProperty("smfid", replaceSymbols(smfid));
                        }
                
                        String workspaceId = element.getAttribute(TEP_WORKSPACE_ID);
                        if (workspaceId != null && workspaceId.length() > 0) {
                            p.putProperty("workspace_id", 
                                                                        replaceSymbols(workspaceId));
                        }
                
                        String workspaceType = element.getAttribute(TEP_WORKSPACE_TYPE);
                        if (workspaceType != null && workspaceType.length() > 0) {
                            p.putProperty("workspace_type",
                                                                     replaceSymbols(workspaceType));
                        }
                
                        String workspaceGroupId = element.getAttribute(TEP_WORKSPACE_GROUP_ID);
                        if (workspaceGroupId != null && workspaceGroupId.length() > 0) {
                            p.putProperty("workspace_group_id",
                                                                replaceSymbols(workspaceGroupId));
                        }

                        String objectId = element.getAttribute(TEP_OBJECT_ID);
                        if (objectId != null && objectId.length() > 0) {
                            p.putProperty("object_id", 
                                                                         replaceSymbols(objectId));
                        }

                        // Allows keeping the subsequent symbols in the URL when 
                        // linking to another WS.
                        String keepSymbols = element.getAttribute(TEP_KEEP_SYMBOLS);
                        if (keepSymbols != null && keepSymbols.length() > 0) {
                            // Any non-empty tep_keep_symbols value other than "true" (any case)
                            // sets the navigator pool flag to false; when the attribute is absent,
                            // the flag is left unchanged.
                            PropertyContextPool pcp = CNPClientMgr.getNavigator(appContext)
														.getPropertyPool();
                            pcp.setTepKeepSymbols(false);
                            if (keepSymbols.equalsIgnoreCase("true")) {
                                pcp.setTepKeepSymbols(true);
                            }
                        }
                        p.putProperty("-2069a", new Boolean(openInNewWin));
                        p.putProperty("REUSE_WINDOW", Boolean.FALSE);
                        p.putProperty("LINK_CONTEXT", linkWorkspace.getModelContext());
	
                        WorkspaceLinkHelper.LocateWorkspace(p, false, appCtx);
                    }
                };

                // Wait briefly in a separate thread, then run the workspace link
                // on the Swing event thread.
                new Thread(CNPClientMgr.getAppletThreadGroup(), locateTarget) { //thread
                    public void run(){
                        try{
                            sleep(100);
                        }catch(Exception ex){    
                            ;
                        }

                        // The subclass's run replaces the Runnable's direct execution. After about
                        // 100 ms, locateTarget is queued on the Swing event thread, so
                        // LocateWorkspace runs there only after the click handler has returned.
                        SwingUtilities.invokeLater(locateTarget);
                    } //end-method: run
                }.start();
            }
		}
    }

    /**
     * All four certificate callbacks share one handler, which caches the decision for each
     * certificate.
     */
    class CertificateListener implements BadCertificateListener { 
      
      public void confirmCertExpired(BadCertificateEvent event) {
        handleEvent(event);        
      }
      
      public void confirmMismatchDomain(BadCertificateEvent event) {
        handleEvent(event);
      }
      
      public void confirmUnknownIssuer(BadCertificateEvent event) {
        handleEvent(event);
      }
      
      public void notifyCrlNextupdate(BadCertificateEvent event) {
        handleEvent(event);
      }
      
      private void handleEvent(BadCertificateEvent event) {
        X509Certificate cert = event.getCertificate();
		
		// A certificate equal to the last one reuses the stored action without showing a dialog;
		// because equals(null) is false, the first certificate is always evaluated.
		if (!cert.equals(currentCertificate)) {
		    currentCertificate = cert;

		    if (!AcceptCertificateDialog.isTrusted(currentCertificate)) {
                    AcceptCertificateDialog dlg = new AcceptCertificateDialog();		  
			
                    // The dialog's choice is stored so that repeated events for the same
                    // certificate get the same answer.
                    currentAction = dlg.getAction(currentCertificate, currentDomain);
		    } else {
			    currentAction = 2;
		    }
		} // end-if: the new certificate is encountered. 

		// Recycling the current action causes the launch of just one dialog
		// when there are more requests for the same certificate.
        event.setAction(currentAction);
      }
    }
    
	/**
	 * Lays out the canvas in the centre with the status bar below it. The status bar is created
	 * here, hidden.
	 */
	public class BrowserPanel extends JComponent {
		public BrowserPanel() {
			statusField = new StatusField();
			statusField.setVisible(false);
			
			setLayout(new BorderLayout());
			add(browser.getComponent(), BorderLayout.CENTER);
			add(statusField, BorderLayout.SOUTH);
		}
		
		public BrowserAdapter getAdapter() {
			return browserAdapter;
		}
		
		public void addNotify() {
			super.addNotify();
			
			// Runs once the panel becomes displayable again and loads the URL that onLoadIntercept
			// blocked.
			if (blockedURL != null) {
				browser.loadURL(blockedURL);
				blockedURL = null;
			}
		}
	}
	
	/**
	 * Status bar made of a text label and a busy icon. lastStatus keeps the last full message so
	 * that temporary link text can be undone.
	 */
	protected class StatusField extends JPanel {
		JLabel statusArea = new JLabel();
		JLabel busyArea = new JLabel();
		String lastStatus;
		
		StatusField() {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			statusArea.setMinimumSize(new Dimension(0, Integer.MAX_VALUE));
			busyArea.setIcon(new ImageIcon(progressURL));
			
			add(statusArea);
			add(Box.createHorizontalStrut(6));
			add(Box.createHorizontalGlue());
			add(busyArea);
			add(Box.createHorizontalStrut(6));
			
			setBackground(new Color(224, 224, 224));
			setForeground(Color.black);
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
					BorderFactory.createLoweredBevelBorder()));
			setTextFromID("BROWSER_STATUS_DONE", false);
		}
		
		/**
		 * An empty string restores the last full status message instead of showing nothing.
		 */
		protected void setTempText(String text) {
			if (text.length()==0) {
				text = lastStatus;
			}
			statusArea.setText(text);
		}
		
		/**
		 * Looks up the localized message and, once currentDomain is known, passes its host as the
		 * first format argument. The progress flag shows or hides the busy icon.
		 */
		protected void setTextFromID(String id, boolean showProgress) {
			String text = kfwBundle.getString(id);
			
			if (currentDomain != null) {
				text = FixMessageFormat.format(text, 
								new String[] {currentDomain.getHost()});
			}
			statusArea.setText(text);
			busyArea.setVisible(showProgress);
			lastStatus = text;
		}
	}
	
	/**
	 * The 20-pixel left border leaves room for the 16×16 favicon that paintBorder draws at (2,2).
	 * The frame is orange while the field has focus and gray otherwise.
	 */
	protected class LocationField extends JTextField {
        Image favIconImage = defaultImage;
        
        LocationField(String url) {
            super(url);
			Dimension min = getMinimumSize();
            min.height = Math.max(min.height, 20);
            setMinimumSize(min);
            setBorder(BorderFactory.createEmptyBorder(1, 20, 1, 1));
        }
        
        protected void setFavIconImage(Image favIcon) {
            favIconImage = favIcon;
            repaint();
        }
        
        public void paintBorder(Graphics g) {
            g.setColor(hasFocus()? Color.ORANGE: Color.GRAY);
            g.drawRect(0, 0, getWidth()-1, getHeight()-1);
            g.drawImage(favIconImage, 2, 2, 16, 16, null);
        }
        
        /**
         * Moving the caret to 0 keeps the start of a long URL visible.
         */
        public void setText(String url) {
            super.setText(url);
            setCaretPosition(0);
        }
        
    }
    
    
    //------------------------------------------------------------------------------
    // LTPA cookie support
    //------------------------------------------------------------------------------
    private static boolean isInCookieDomain(String host, String domain) {
        if (host == null || domain == null || domain.length() == 0) {
            return false;
        }
        String h = host.trim().toLowerCase(Locale.ENGLISH);
        String d = domain.trim().toLowerCase(Locale.ENGLISH);
        if (d.startsWith(".")) {
            return h.endsWith(d) || h.equals(d.substring(1));
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * Reads property set -12111 of the current user and appends "LtpaToken=...; " and
     * "LtpaToken2=...; " for each non-blank token, after unprotectString. Any exception returns
     * whatever has been built so far, possibly an empty string.
     */
    private String buildLTPACookie(){
		
        Function f = unit.entry(entryOf.Public, "buildLTPACookie()");

        StringBuffer userCookies = new StringBuffer("");

        // If there is an LTPA token store in the prop, insert them into the header
        if(!UserManager.getCurrentUser().containsProperty("-12111")){
            return (String)f.exitFunction(userCookies.toString());
        }
        
        PropertySet prop = (PropertySet) UserManager.getCurrentUser().getProperty("-12111");
        
        if (prop != null) {
            String token = (String)prop.getProperty("LtpaToken");
            String token2 = (String)prop.getProperty("LtpaToken2");
            try{
                if(token != null && token.trim().length() > 0){
                    userCookies.append("LtpaToken="+SecurityKey.unprotectString(token)+"; ");
                }
                if(token2 != null && token2.trim().length() > 0){
                    userCookies.append("LtpaToken2="+SecurityKey.unprotectString(token2)+"; ");
                }

                // the cookie holds the token values, so only its presence is traced
                if(f.isTracing(classOf.Detail) && userCookies.toString().trim().length() > 0){
                    f.print("LTPA cookie has been built");
                }
            }catch(Exception e){}//end-catch: Exception

        }//end-if: prop != null
        
        return (String)f.exitFunction(userCookies.toString());
    }

    // Action ids of the browser toolbar
    public interface BrowserAction {
        int BACKWARD = 6000;
        int FORWARD = 6005;
        int STOP = 6010;
        int RELOAD = 6015;
        int HOME = 6020;
    }
}

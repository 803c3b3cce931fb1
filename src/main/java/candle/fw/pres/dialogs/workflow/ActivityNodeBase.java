package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwIds;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import ilog.views.sdm.gui.util.IlvSDMUtils;
import ilog.views.sdm.model.IlvDefaultSDMNode;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Base for workflow diagram activity nodes. Subclasses supply the activity rules, load and store
 * the server def, translate link conditions and prompt for parameters and link types. It also
 * listens for its own popup menu actions.
 */
abstract class ActivityNodeBase extends IlvDefaultSDMNode implements KfwIds, ActionAdapterListener
{
    static Unit unit = null;
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    public static final String VersionKey = "version";
    
    //
    // Static initializer -- Init the unitdef strings
    static {
        unit = new Unit("ActivityNodeBase","candle.fw.pres.dialogs.workflow","1.8");
        Function function = unit.entry(entryOf.NoTrace, "static initializer");
        function.print("1.8");
        function.exit();
    }

    //
    /**
     * Constructor w/ name and server def.
     */
    //
    public ActivityNodeBase(String name, PropertySet ps) 
    {
	// Without extensions and rules, no extension parsing happens; only the server def, if any, is
	// applied.
	this( name, ps, null, null );
    }

    //
    /**
     * Constructor w/ name, server def and the extensions described by the activity rules.
     */
    //
    public ActivityNodeBase(String name, PropertySet ps, Hashtable extensions, PropertyElement activityRules)
    {
        super(name);
        setProperty("CSSclass","activity");
        
        // Extensions are parsed before the server def is applied, so _setPropertiesFromDef in a
        // subclass can already see the parsed extensions.
        if (extensions != null && activityRules != null)
        {
            _getExtensionsFromRules( extensions, activityRules );
            // This is called only when both arguments are non-null, so a subclass override never
            // runs for nodes built without rules.
            _postProcessExtensions();                           // perform any post-processing on the extensions (required for some)
        }
        
	String id = null;
	// A def without property 16951 is treated the same as no def at all.
	if (ps != null) {
	    id = (String)ps.getProperty( "16951" );
	    if (!( id == null))	{
		setID (id);
		setProperty( "16955", ps.getProperty( "16955" ));
		_setPropertiesFromDef( ps );
	    }
	} 
	// This runs on the subclass before the subclass constructor body has run, so subclass fields
	// set in that constructor are not yet assigned here.
	if (!( id != null))
	    resetPrototypeDefaults();		// no server def, reset to blank
    }

    /**
     * Each icon name is looked up on its own; a lookup failure is only traced and leaves that URL
     * null.
     */
    protected void _setIconsFromRules( PropertyElement activityRules )
    {
        Function function = unit.entry(entryOf.Public, "_setIconsFromRules( PropertyElement )");
	PropertySet rules = (PropertySet)activityRules.getValue();
	URL iconURL = null;
        URL stillIconURL =null;
	String iconFileName = (String)rules.getProperty( "169706" );
	String stillIconFileName = (String)rules.getProperty( "169707" );
	try {
            if (iconFileName != null)
                iconURL = IlvSDMUtils.findURL(WorkflowEditorDialog.getCnpDocumentBase(), getClass(), "/candle/fw/resources/images/workflow/" + iconFileName );	    
	} catch (Exception e) {
            if (function.isTracing(classOf.Error))
                function.print( "Error : unable to load icon </candle/fw/resources/images/workflow/" + iconFileName + ">: " + e.toString() );
        }
	try {
            if (stillIconFileName != null)
                stillIconURL = IlvSDMUtils.findURL(WorkflowEditorDialog.getCnpDocumentBase(), getClass(), "/candle/fw/resources/images/workflow/" + stillIconFileName );	    
	} catch (Exception e) {
            if (function.isTracing(classOf.Error))
                function.print( "Error : unable to load icon </candle/fw/resources/images/workflow/" + stillIconFileName + ">: " + e.toString() );
        }
        
	// If only one icon resolves, it is used for both "Icon" and "Icon-still". If neither resolves,
	// no icon property is set.
	if (iconURL==null)
            iconURL=stillIconURL;
	else if (stillIconURL==null)
	    stillIconURL = iconURL;
	if (iconURL != null)
	    setProperty( "Icon", iconURL );
	if (stillIconURL != null)
	    setProperty( "Icon-still", stillIconURL );
        function.exit();
    }

			// allow overriding by subclasses if they need to do processing on the extension parms...
    protected void _postProcessExtensions()
    {
        
    }

    /**
     * Parses the rules' 169708 value, a whitespace-separated list such as "tagA
     * tagB(version=2,x=y)". Each tag is put into extensions with a Hashtable of its parms. A later
     * duplicate tag replaces an earlier one.
     */
    protected void _getExtensionsFromRules( Hashtable extensions, PropertyElement activityRules )
    {
        Function function = unit.entry(entryOf.Public, "_getExtensionsFromRules( PropertyElement )");
	PropertySet rules = (PropertySet)activityRules.getValue();
	String requiredExtensions = (String)rules.getProperty( "169708", "" );
	StringTokenizer tokenizer = new StringTokenizer( requiredExtensions );
	PROCESS_EXTENSIONS: while (tokenizer.hasMoreTokens())
	{
	    String extensionFullSpecification = tokenizer.nextToken();
	    String extensionTag = extensionFullSpecification;
	    Hashtable parms = new Hashtable();
	    int leftParen, rightParen;
	    // A '(' at index 0 gives no tag, so the whole token is kept as the tag with no parms.
	    if ((leftParen = extensionFullSpecification.indexOf( '(' )) > 0)
	    {
		rightParen = extensionFullSpecification.lastIndexOf( ')' );
		// When there is no closing ')' after the '(', the whole extension is dropped rather than
		// stored with empty parms.
		if (rightParen <= leftParen)
		{
		    if (function.isTracing(classOf.Error))
                        function.print( "Error : incomplete extension specifier <" + extensionFullSpecification + "> - skipping" );
		    continue;
		}
		extensionTag = extensionFullSpecification.substring( 0, leftParen );
		// The delimiters are returned as tokens, so "a=1,b=2" yields a, =, 1, ",", b, =, 2.
		StringTokenizer parmValueTokenizer = new StringTokenizer( extensionFullSpecification.substring( leftParen+1, rightParen), ",=", true );
		PROCESS_PARMS: while (parmValueTokenizer.hasMoreTokens())
		{
		    // A name=value pair needs at least three remaining tokens. If fewer are left, parsing
		    // of parms stops, but the tag is still stored with the parms gathered so far.
		    if (parmValueTokenizer.countTokens() <= 2)
		    {
			if (function.isTracing(classOf.Error))
                            function.print( "Error : invalid parms for extension <" + extensionTag + ">" );
			break PROCESS_PARMS;
		    }
		    String parmName = parmValueTokenizer.nextToken();
		    String parmDelim = parmValueTokenizer.nextToken();
		    String parmValue = parmValueTokenizer.nextToken();
		    if (!parmDelim.equals( "=" ) || parmName.equals( "=" ) || parmName.equals( "," ) || parmValue.equals( "=" ) || parmValue.equals( "," ))
		    {
			if (function.isTracing(classOf.Error))
                            function.print( "Error : invalid parms for extension <" + extensionTag + ">" );
			break PROCESS_PARMS;
		    }

		    Object valueObject;
		    // The version key matches in any case and is stored under the fixed lower-case key
		    // "version", with a VersionHandler as its value in place of the string.
		    if (parmName.equalsIgnoreCase( "version" ))
		    {
			valueObject = (Object)new VersionHandler( parmValue );
			parmName = "version";
		    }
		    else
			valueObject = (Object)parmValue;
		    parms.put( parmName, valueObject );

		    // next must be eot or comma
		    if (parmValueTokenizer.hasMoreTokens()
			&& !parmValueTokenizer.nextToken().equals( "," ))
		    {
			if (function.isTracing(classOf.Error))
                            function.print( "Error : invalid parms for extension <" + extensionTag + ">" );
			break PROCESS_PARMS;
		    }
		} // PROCESS_PARMS:
	    } // parms

	    extensions.put( extensionTag, parms );
	} // PROCESS_EXTENSIONS:
    	function.exit();

    }

    //
    /**
     * Build the property set for storing/updating the server
     * def when exporting the workflow diagram.
     *
     */
		    //
    public PropertySet getDefFromProperties()
    {
	PropertySet ps = new PropertySet();
        // Only the predecessor spec and the ID go into the def; subclasses add their own fields.
        ps.putProperty( "16955", getProperty( "16955" ));
	ps.putProperty( "16951", getID() );
	return ps;
    }
    

    //
    /**
     * Set the predecessor spec to be displayed in the property panel and/or returned by the prompter.
     */
    //
    public void setPredSpec(String predSpec)
    {
        // Once the default "*FIRST *ALWAYS" has been replaced, later specs are appended with a
        // space; the first call after initPredSpecs replaces the default.
        String curPredSpec = (String)getProperty( "16955" );
        String newPredSpec = predSpec;
        if (curPredSpec != null && !curPredSpec.equals("*FIRST *ALWAYS"))
            newPredSpec = curPredSpec + " " + predSpec;
	setProperty( "16955", newPredSpec );
    }

    //
    /**
     * Init the predecessor spec to be displayed in the property panel and/or returned by the prompter.
     */
    //
    public void initPredSpecs()
    {
        setProperty( "16955", "*FIRST *ALWAYS" );
    }

    //
    /**
     * Get the predecessor spec to be displayed in the property panel and/or returned by the prompter.
     */
    //
    public String getPredSpec()
    {
	return (String)getProperty( "16955" );
    }

    protected String _promptForLinkType(String linkType, PropertySet linkTypes, boolean isModelUpdatable, boolean isDefaulted) throws Exception
    {
        Function function = unit.entry(entryOf.Public, "_promptForLinkType( String , PropertySet)");
	String updatedLinkType = null;
	PBasedPanelDataPool pvlHolder = new PBasedPanelDataPool();
	pvlHolder.setInitialValue( "LinkTypeList", linkTypes );
	pvlHolder.setInitialValue( "LinkType", linkType );
	WorkflowEditorLinkTypeDialog linkTypeDialog = new WorkflowEditorLinkTypeDialog( null, null, pvlHolder, isModelUpdatable );
	linkTypeDialog.setVisible(true);
	if (linkTypeDialog.okPressed())
	{
	    updatedLinkType = (String)pvlHolder.getCurrentValue( "LinkType" );
	    // An unchanged, non-defaulted type returns null, which tells callers nothing changed. A
	    // defaulted type is always returned when OK is pressed, even if it is unchanged.
	    if (!isDefaulted && linkType.equals( updatedLinkType ))
		updatedLinkType = null;
	}
        return (String)function.exitFunction(updatedLinkType);
    }

    
    //
    /**
     * NEEDSWORK : The two methods below are useful when processing a library of definitions.
     * If a library contains generic children, we can compute the required attribute groups ( assocAttrList ).
     * As well as the provided attribute groups ( EXPAND attributes ).  This could be
     * used for maintenance assistance : ie, prompting to add the 16123 to the agent's attribute list to
     * make the attributes available to a situation that was imported, etc.
     */
    //
    public Array getRequiredAttrGroups() { return null; }
    public Array getProvidedAttrGroups(String associationAttributeGroupToFilterProvidersBy) { return null; }
    
    public String getActivityVersion()
    {
        return _getBaseActivityVersion();
    }

    private String _getBaseActivityVersion()
    {
	// This throws if getRulesPE() returns null or if its value is not a PropertySet.
	return (String)((PropertySet)getRulesPE().getValue()).getProperty( "169704" );
    }

    protected boolean _isSupportedByCMS()
    {
	return (new VersionHandler( _getBaseActivityVersion() )).isSupportedByCMS();
    }
    
    protected void _showAsUnsupported()
    {
	// A space-separated CSS class is appended, so calling this twice appends "unsupported" twice.
	setProperty( "CSSclass",(String)getProperty("CSSclass")+" "+"unsupported" );
	setProperty( "tooltiptext",FixMessageFormat.format(WorkflowPolicyModel.msgBundle.getString("WF_TOOLTIP_UNSUPPORTEDFEATURE_TEXT"), new String[] {_getBaseActivityVersion()}));
	
    }
    
    public static interface Action
    {
        public static final int OPEN_PARAMTER_FETCH   =   1000;
	public static final int EDIT_SITUATION        =   1001;
    }

    private AdapterInputEvent aie=null;
    /**
     * The event is kept for actionPerformed. Each call registers this node as a listener on the
     * dispatcher again.
     */
    protected void buildPopup(MenuDefinition menu, ActionDispatcher ad,AdapterInputEvent aie)
    {
       Function function = unit.entry(entryOf.Public,"buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent)");

       ResourceGroup group=null;
       this.aie = aie;
       ad.addListener(this);

      menu.addAction(Action.OPEN_PARAMTER_FETCH);
      group = new ResourceGroup("KFWwf1100");
      group.setIcon(group.getIcon("_S"));
      ad.addAction(new ActionAdapter(ad,Action.OPEN_PARAMTER_FETCH, group));

      function.exit();
    }

    public void actionPerformed(ActionAdapterEvent aae)
    {
       Function function = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent");
       // The action opens parameters only if a popup was built first and the stored event is a
       // mouse event. Its adapter must be a WorkflowEditorDialog, or the cast throws.
       if(aae.getAction() == Action.OPEN_PARAMTER_FETCH)
       {
        if(aie != null)
        {
	 WorkflowEditorDialog ad = (WorkflowEditorDialog)aie.getAdapter();
	 InputEvent mouseEv = aie.getEvent();

	 if(mouseEv instanceof MouseEvent)
	 { ad.openForParameters((MouseEvent)mouseEv); };
       };
      };
      function.exit();
    }

    //
    /**
     * Subclasses implement this for Prompting the user for the parameters for the activity
     * by creating the prompter.  This is called after its been determined that the user wishes
     * to edit the activity parameters. Return TRUE if the user updates the parameters and presses
     * OKAY; FALSE otherwise.  Subclasses should log error and return FALSE if an unexpected condition
     * (exception ) is encountered.
     */
    //
    public abstract boolean promptForActivityParameters(WorkflowPolicyModel model, boolean isModelUpdatable) throws Exception;

    //
    /**
     * Subclasses implement this for Prompting the user for the type of link.
     * Return null if the user does not update the type of link or the user cancels the operation.
     */
						    //
    public abstract String promptForLinkType(String linkType, boolean isModelUpdatable) throws Exception;
    
    //
    /**
     * Subclass implement reset defaults after a constructor or notification that
     * the value has been reset by the dialog via the ok button.
     */
						    //
    public abstract void resetPrototypeDefaults();

    //
    /**
     * Subclass implements - update node properties from server def
     * during loading of workflow diagram.
     */
    //
    protected abstract void _setPropertiesFromDef(PropertySet ps) throws InvalidParameterException;

    //
    /**
     * Subclass implements - translate server condition value to the editor condition value.
     */
    //
    public abstract String translateConditionFromDef(String condition); 
    
    //
    /**
     * Subclass implements - translate editor condition value to the server condition value.
     */
    //
    public abstract String translateConditionToDef(String condition); 
    
    //
    /**
     * Subclass implements - get the activity rules element.
     */
    //
    public abstract PropertyElement getRulesPE();
    
}

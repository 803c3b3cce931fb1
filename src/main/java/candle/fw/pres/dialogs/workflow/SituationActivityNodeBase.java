package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;

import javax.swing.JDialog;

/**
 * Base class for activity nodes that refer to a situation.  Adds a popup
 * menu item that opens the situation editor.
 */
abstract class SituationActivityNodeBase
		extends ActivityNodeBase
{
	//
	// Trace unit object:
	//
	static Unit unit = null;

	
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Static initializer - caches trace unit object reference.
	 */
	static
	{
		//
		// Create the unit object:
		//
		unit = new Unit( "SituationActivityNodeBase", //$NON-NLS-1$
						 "candle.fw.pres.dialogs.workflow", //$NON-NLS-1$
						 "1.3" ); //$NON-NLS-1$
		
		// Entry with NoTrace only prints the unit version once, at class load.
		Function func = unit.entry(entryOf.NoTrace, "static initializer" );//$NON-NLS-1$
		func.print("1.3"); //$NON-NLS-1$
		func.exit();
	} // << end of static initializer

	
	/**
	 * Constructor.
	 *
	 * @param      name  The node's name
	 * @param      defProps the properties for this node
	 */
	public SituationActivityNodeBase(
							String        name,
							PropertySet   defProps )
	{
		// No state map or rules go to ActivityNodeBase on this path.
		super(name, defProps, null, null);
	}


	/**
	 * Constructor.
	 *
	 * @param      name  The node's name
	 * @param      defProps the properties for this node
	 * @param      stateMap  The state map
	 * @param      rules  The PropertyElement containing rules (shared!)
	 */
	public SituationActivityNodeBase(
							String        name,
							PropertySet   defProps,
							Hashtable     stateMap,
							PropertyElement   rules )
	{
		super(name, defProps, stateMap, rules);
	}


	/**
	 * Return the situation name used by this Action, if any.
	 *
	 * @return The situation name
	 */
	abstract String getSituationName();	
	
	/**
	 * Build the popup menu
	 * 
	 * @param     menuDefinition the menu definition
	 * @param     dispatcher the action dispatcher
	 * @param     event the AdapterInputEvent
	 * 
	 */
	protected void buildPopup( MenuDefinition menuDefinition,
			                   ActionDispatcher dispatcher, 
							   AdapterInputEvent event )
	{
		Function unitFunction = unit.entry( entryOf.Public,
					"buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent)" );  //$NON-NLS-1$
		// Base menu items are added first, so the situation item is appended after them.
		super.buildPopup(menuDefinition,dispatcher, event );
		
	    final String viewSelSitPermission = "KFW/SITUATION/*/VIEW"; //$NON-NLS-1$
	    
	    // Without view permission, neither the menu item nor the listener is added.
	    if ( !UserManager.getCurrentUser().isPermitted(viewSelSitPermission ) )
		{
		    unitFunction.exit();
			return;
		}
		
		// check if a Situation dialog is opened, before activating the menu item

		if ( candle.fw.pres.dialogs.SituationPropertiesDialog.instanceCount() == 0 )
		{
			// The event is only remembered when the item is offered, that is, when no situation
			// properties dialog is already open. openSitEditor needs it to find the parent dialog.
			aie = event;
			dispatcher.addListener( this );		
			Object sitEditorActionKey = null;
			// 1001: situation editor action
			menuDefinition.addAction( 1001 );
			ResourceGroup rg = new ResourceGroup( "KFWwf1101" ); //$NON-NLS-1$
			rg.setIcon( rg.getIcon("_S") ); //$NON-NLS-1$
			
			// Action id 1001 must match the id tested in actionPerformed.
			dispatcher.addAction( new ActionAdapter( dispatcher, 
							1001,
							rg ) );
			
		}
		unitFunction.exit();
	} // << end of public void buildPopup( MenuDefinition definition,

	/**
	 * Override actionPerformed() method behavior.
	 *
	 * @param   event The ActionAdapterEvent
	 */
	public void actionPerformed( ActionAdapterEvent event )
	{
		Function unitFunction = unit.entry( entryOf.Public, "actionPerformed(ActionAdapterEvent" ); //$NON-NLS-1$
        int commandId = event.getAction();
		
		// Any other command goes to the base class.
		if ( commandId == 1001 )
		{
			//
			// Chain event to the situation editor:
			//
			openSitEditor( event );
		}
		else
			super.actionPerformed( event );
		
		unitFunction.exit();
	} // << end of public void actionPerformed( ActionAdapterEvent event )

	/**
	 * Open the situation editor
	 * @param   event The ActionAdapterEvent
	 */
	private void openSitEditor(ActionAdapterEvent event)
	{
		Function unitFunction = unit.entry( entryOf.Public, "openSitEditor(ActionAdapterEvent" ); //$NON-NLS-1$
		// If the popup never offered the item, aie is null and nothing opens.
		if ( aie != null )
		{
	        String sitName = getSituationName();
	        String dataString = sitName;
	        // Same display-name fallback as naming the node: lookup first, then the definition's
	        // "-1022" property. A null sitName leaves dataString null.
	        if ( SituationHelper.isSituationLongNameEnabled && sitName != null )
	        {
	        	dataString = SituationHelper.getSituationDisplayName( sitName );
	        	if ( dataString == null )
	        	{
	        		PBased sitDef = SituationHelper.GetSituationDefinition(sitName);
	        		if ( sitDef != null )
	        			dataString = (String)sitDef.getProperty( "-1022" );	 //$NON-NLS-1$
	        	}
	        }
	        
			PBasedModel sitBean = new PBasedModel(sitName, "SITUATION", dataString);  //$NON-NLS-1$
			
			sitBean.putProperty("-1036", true); //$NON-NLS-1$
			sitBean.putProperty("NAV_CTX_UNKNOWN", true ); //$NON-NLS-1$
			Workspace workspace = Workplace.getWorkplace().getNavigator()
            .getCurrentWorkspace();
			// The popup's adapter must be a WorkflowEditorDialog whose component is a JDialog, or
			// these casts throw.
			SituationPropertiesDialog sd = 
				SituationPropertiesDialog.make( (JDialog)
											    ((WorkflowEditorDialog)
												 aie.getAdapter()).getComponent(), 
															 	sitBean, 
																workspace, 
																false );
			sd.init();
			sd.setStandAlone(true);
			sd.run();
		}
		unitFunction.exit();
	}
	
	
	/**
	 * Holds the most recent popup event that offered the situation editor item.
	 */
	private AdapterInputEvent aie = null;
	
} // << end of abstract class SituationActivityNodeBase

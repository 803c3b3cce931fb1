/*
 * Builds the workspace window's action set, its main menu layout and its toolbar layout, all keyed
 * by the integer ids in the nested Action interface. initBaseActions creates an ActionAdapter for
 * each built-in id on a given dispatcher and sets each one's enabled or selected state from
 * workplace properties, the client type and system or app-context properties. It also copies in,
 * per the user's permissions, the tool actions that addAction stored in the shared static map. The
 * menu and toolbar builders record only ids plus per-item properties, reading the same map,
 * per-action Boolean flags and the current user's permissions. Static flags that initBaseActions
 * sets (resolve menu, auto-test menu, external help links) are read later by the menu and help
 * setup, so the order of calls changes what appears.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SoundManager;

import com.objectspace.jgl.OrderedMap;

import java.util.Enumeration;

import javax.swing.ImageIcon;

/**
 *  The WorkspaceActions class defines <code>ActionDispatcher</code> name space integer
 *  constants for Workspace based actions.
 */
public class WorkspaceActions
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Trace unit shared by the class. addAction and initBaseActions each open a Function from it
	 * on entry and call exit() at the end, so any early return added to them must also call
	 * method.exit().
	 */
	static Unit unit = null;
	static
	{
		// Built in the static initializer so the unit exists before any static method can call
		// unit.entry.
		unit = new Unit("WorkspaceActions",
			"candle.fw.pres",
			"1.8.4.6");
	}

	/**
	 * Set to true by initBaseActions when kjr.bundle.resolve is a non-empty string;
	 * createBaseMenuDefinition adds the Resolve resource ids item only when it is true. No shown
	 * code sets it back to false, so once set it stays true for every later menu build.
	 */
	private static boolean showResolveMenu	= false;
	/**
	 * Set to true by initBaseActions only when cnp.auto.test equals "true" ignoring case;
	 * createBaseMenuDefinition then adds the auto-test submenu to File. Like showResolveMenu, it
	 * is never reset here, so one successful read keeps it on.
	 */
	private static boolean showAutoTestMenu	= false;
	/**
	 * Starts true and is only ever switched to false, by initBaseActions when
	 * tep.help.menus.external.urls.enabled is "false" in any case; after that, later
	 * initBaseActions calls with the property unset still leave the external help items disabled.
	 */
	private static boolean enableExternalHelpURLS = true;

	/**
	 * Defines the constants for identifying Workspace based actions.
	 */
	public interface Action
	{
		/**
		 * File->New Window action constant.
		 */
		int NEW_WINDOW					= 0;

		/**
		 * Workspace navigation action (back arrow) constant.
		 */
		int BACKWARD					= 25;

		/**
		 * Workspace navigation action (back arrow list) constant.
		 */
		int BACKWARD_LIST				= 26;

		/**
		 * Workspace navigation action (forward arrow) constant.
		 */
		int FORWARD						= 50;

		/**
		 * Workspace navigation action (forward arrow list) constant.
		 */
		int FORWARD_LIST				= 51;

		/**
		 * Workspace navigation action (CNP standard back/forward) constant.
		 */
		int HISTORICAL_NAVIGATION		= 52;

		/**
		 * File->Save Workspace action constant.
		 */
		int SAVE_WORKSPACE				= 105;

		/**
		 * File->Save Workspace As action constant.
		 */
		int SAVE_WORKSPACE_AS			= 110;
		
		/**
		 * File->Restore original Workspace action constant.
		 */
		int RESTORE_ORIGINAL_WORKSPACE	= 113;

		/**
		 * File->Delete Workspace action constant.
		 */		
		int DELETE_WORKSPACE			= 114;

		/**
		 * File->Print Preview action constant.
		 */
		int PRINT_PREVIEW				= 116;

		/**
		 * File->Print Workspace action constant.
		 */
		int PRINT_WORKSPACE				= 117;

		/**
		 * File->Close Window action constant.
		 */
		int CLOSE_WINDOW				= 120;

		/**
		 * File->Exit Candle Portal action constant.
		 */
		int EXIT_CNP					= 125;

		/**
		 * File->Trace Options action constant.
		 */
		int TRACE_OPTIONS				= 126;

		/**
		 * Auto test client->Run Auto test client
		 */
		int AUTO_TEST					= 127;

		/**
		 * Auto Test Client
		 */
		int WORKSPACE_SWITCHING			= 128;
		
		/**
		 * Id that createBaseMenuDefinition looks up directly in editorConfigToolActions, so the
		 * Properties entry can be placed first in the Edit menu, ahead of the other tool actions.
		 */
		int PROPERTIES					= 200;
		int LINKTO						= 203;

		/**
		 * History configuration dialog action constant.
		 */
		int HISTORY_CONFIG				= 230;
		
		/**
		 * Workflow Editor action constant.
		 */
		int WORKFLOW_EDITOR				= 240;
		
		/**
		 * Situation Editor action constant.
		 */
		int SITUATION_EDITOR			= 250;
		
		/**
		 * Administer Users Dialog action constant.
		 */
		int ADMINISTER_USERS			= 260;
		
		/**
		 * Query Management Dialog action constant.
		 */
		int QUERY_MANAGEMENT				= 270;
		
		/**
		 * Management System Editor action constant.
		 */
		int MSL_EDITOR					= 285;

		/**
		 * View->Workspace... menu action constant.
		 */
		int WORKSPACE					= 295;

		/**
		 * View->Toolbar action constant.
		 */		
		int TOOLBAR						= 296;
		
		/**
		 * View->Split Pane Toolbar action constant.
		 */				
		int SPLIT_PANE_TOOLBAR			= 305;
		
		/**
		 * View->Status Bar action constant.
		 */						
		int STATUS_BAR					= 310;

		/**
		 * View->Refresh Workspace action constant.
		 */								
		int REFRESH_MODEL				= 315;
		
		/**
		 * View->Refresh Every Workspace action constant.
		 */				
		int REFRESH_MODEL_EVERY			= 320;

		/**
		 * Refresh Workspace every 10 seconds action constant.
		 */				
		int SECS10						= 10;

		/**
		 * Refresh Workspace every 30 seconds action constant.
		 */						
		int SECS30						= 30;

		/**
		 * Refresh Workspace every 60 seconds action constant.
		 */				
		int SECS60						= 60;

		/**
		 * Refresh Workspace every 300 seconds action constant.
		 */				
		int SECS300						= 300;

		/**
		 * Refresh Workspace every 900 seconds action constant.
		 */						
		int SECS900						= 900;

		/**
		 * Refresh Workspace every 3600 seconds action constant.
		 */				
		int SECS3600					= 3600;
		
		/**
		 * Refresh Workspace data on demand action constant.
		 */								
		int ON_DEMAND					= 325;
		
		/**
		 * View->PauseOrResume Workspace Auto Refresh action constant.
		 */				
		int PAUSE_RESUME_AUTO_REFRESH	= 335;

		/**
		 * Pause Workspace auto refresh action constant.
		 */
		int PAUSE_AUTO_REFRESH				= 340;

		/**
		 * Resume Workspace auto refresh action constant.
		 */		
		int RESUME_AUTO_REFRESH				= 345;

		/**
		 * View->Reload Workspace action constant.
		 */						
		int RELOAD_WORKSPACE			= 350;
		
		/**
		 * View->Stop Request action constant.
		 */				
		int STOP_REQUEST				= 355;
		
		/**
		 * Mute Sound action constant.
		 */
		int MUTE_SOUND					= 360;

		/**
		 * Show navigator action constant.
		 */
		int SHOW_NAVIGATOR				= 365;

		/**
		 * Resolve resource ids menu item action constant.
		 */
		int RESOLVE_TEXT				= 370;

		/**
		 * View->Workspace Gallery... action constant.
		 */				
		int WORKSPACE_GALLERY			= 375;

		/**
		 * View->Home Workspace action constant.
		 */				
		int HOME_WORKSPACE				= 380;

		/**
		 * Help->Index action constant.
		 */				
		int	HELP_INDEX					= 400;

		/**
		 * Help->Contents action constant.
		 */				
		int	HELP_CONTENTS				= 401;		

		/**
		 * Help->Welcome action constant.
		 */				
		int HELP_WELCOME				= 402;

		/**
		 * Help->Problem Determination action constant.
		 */				
		int HELP_PROBLEM_DETERMINATION	= 403;

		/**
		 * Help->Product Tour action constant.
		 */				
		int HELP_PRODUCT_TOUR			= 410;		

		/**
		 * Help->CNP FAQ action constant.
		 */				
		int HELP_FAQ					= 411;		

		/**
		 * Help->CNP Users action constant.
		 */				
		int HELP_CNP_USERS				= 420;
		
		/**
		 * Help->DM Users action constant.
		 */				
		int HELP_DM_USERS				= 421;

		/**
		 * Help->Online support action constant.
		 */				
		int HELP_ONLINE_SUPPORT			= 430;		

		/**
		 * Help->IBM Info Center action constant.
		 */				
		int HELP_IBM_INFO_CENTER		= 431;

		/**
		 * Help->Contacting IBM Software support action constant.
		 */				
		int HELP_CONTACTING_IBM_SW_SUPPORT	= 432;
		
		/**
		 * Help->Troubleshooting action constant.
		 */				
		int HELP_TROUBLESHOOTING		= 433;
		
		/**
		 * Help->Obtaining fixes action constant.
		 */				
		int HELP_OBTAINING_FIXES		= 435;

		/**
		 * Help->About Candle Portal action constant.
		 */
		int HELP_ABOUT_CNP				= 440;

		/**
		 * Help->Best Practices for OPAL Views action constant.
		 */
		int HELP_BP_OPAL				= 451;

		
		/**
		 * Help->ITM wiki action constant.
		 */
		int HELP_ITM_WIKI				= 452;

		/**
		 * Presentation property sheet tree dialog action.
		 */
		int PRESENTATION_ACTION			= 505;
		
		/**
		 * Situation tree dialog action.
		 */
		int SITUATIONS					= 510;

		/**
		 * Tool action id whose visibility is gated on any one of three permissions (situation
		 * view, history configure, managed system view) in initBaseActions, the Edit menu and the
		 * toolbar, not on a single permission.
		 */
		int ADMINISTER_GROUPS 			= 620;			

		/**
		 * Action base for WorkspaceItem based menus.
		 */
		int WORKSPACE_ITEM_BASE			= -2000;

		/**
		 * Action base for Navigator WorkspaceItem based menus.
		 */
		int NAVIGATOR_ITEM_BASE			= -4000;

		/**
		* List of menu labels for CNP menus to disable when communication
		* with the TEP Server is down.
		*/
		String SERVER_DOWN_DISABLE_MENUS[] =
		{
			"FILE", "HELP"	// disable all menus under "File" and "Help"
		};
		
		/**
		 * Raw numbers that copy Action constants rather than naming them; for example, 105 is
		 * SAVE_WORKSPACE and 400 is HELP_INDEX. Nothing ties these entries to the constants, so
		 * renumbering a constant means changing its entry here by hand.
		 */
		int SERVER_DOWN_DISABLE_SUBMENUS[] = 
		{
			0,		// "New Window"
			105,	// "Save Workspace"
			110,	// "Save Workspace As"
			113,	// "Restore Original Workspace"
			114,	// "Delete Workspace"
			400,	// "Index"
			401,	// "Contents"
			402,	// "Welcome"
			403,	// "Problem Determination"
			410,	// "Product Tour"
			411,	// "CNP FAQ"
			420,	// "CNP Users"
			421,	// "DM Users"
			432,	// "Contacting IBM Software Support"
			433,	// "Troubleshooting"
			435		// "Obtaining Fixes"
		};
	}

	/**
	 * Registered tool actions, keyed by action id.
	 * Each entry is cloned into the ActionDispatcher of every Presentation.
	 */
	static public OrderedMap editorConfigToolActions = new OrderedMap();

	/**
	 * Stores a tool action in editorConfigToolActions under its getAction() id; a null action is
	 * silently ignored. Nothing is registered with any dispatcher here. The stored adapter is
	 * cloned into a dispatcher only when initBaseActions runs later, and the menu and toolbar
	 * builders read its flags, so an action added after a dispatcher was initialized does not
	 * reach that dispatcher.
	 */
	public static void addAction( ActionAdapter action )
	{
		Function method = unit.entry(entryOf.Public, "addAction(ActionAdapter)");

		if ( action != null )
		{
			// Boxed because the map needs an object key; createBaseMenuDefinition later looks
			// entries up with an equal Integer built from an Action constant.
			Integer	actId = new Integer(action.getAction());
			editorConfigToolActions.put(actId, action);
		}

		// Closes the trace entry opened above; it runs for both null and non-null input since
		// neither branch returns early.
		method.exit();
	}

	/**
	 *  Adds the base supported (actions defined in <code>Action</code>) to the specified
	 *  ActionDispatcher.
	 *
	 *	@param	actionDispatcher	Action dispatcher to initialize.
	 */
	static public void initBaseActions( ActionDispatcher actionDispatcher )
	{
		// Work runs in a fixed sequence: navigation buttons, File items, cloned tool actions, View
		// toggles, refresh choices, pause/resume, sound, then Help items. The static flags that
		// the menu builder reads are set partway through, so a menu definition built before this
		// method has run sees their defaults.
		Function method = unit.entry(entryOf.Public, "initBaseActions(ActionDispatcher)");
		
		// Source of the persisted View toggle states read below with getProperty.
		Workplace workplace = Workplace.getWorkplace();
		
		// Used for every permission check in this method; isPermitted is called on it without a
		// null check, so a current user must already exist when a dispatcher is initialized.
		User currentUser = UserManager.getCurrentUser();

		// workspace back/forward nav buttons
		ActionAdapter back =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.BACKWARD,
				new ResourceGroup("BACK_ARROW"));
		// Each navigation adapter is registered first and then disabled; all four stay disabled
		// until other code enables them.
		actionDispatcher.addAction(back);
		back.setEnabled(false);
		ActionAdapter backList =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.BACKWARD_LIST,
				new ResourceGroup("BACK_LIST"));
		actionDispatcher.addAction(backList);
		backList.setEnabled(false);
		ActionAdapter forward =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.FORWARD,
				new ResourceGroup("FWD_ARROW"));
		actionDispatcher.addAction(forward);
		forward.setEnabled(false);
		ActionAdapter forwardList =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.FORWARD_LIST,
				new ResourceGroup("FWD_LIST"));
		actionDispatcher.addAction(forwardList);
		forwardList.setEnabled(false);

		// "New" Workspace item
		ActionAdapter newWorkspace =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.NEW_WINDOW,
				new ResourceGroup("NEW_WINDOW"));
		actionDispatcher.addAction(newWorkspace);
		// In a browser client New Window is still registered, so its id resolves, but it starts
		// disabled. The File menu adds NEW_WINDOW only for desktop clients, which is a separate
		// check.
		if ( CNPGlobalAppContext.isBrowserClient() )
		{
			newWorkspace.setEnabled(false);
		}

		// "Save" Workspace item
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SAVE_WORKSPACE,
				new ResourceGroup("SAVE")));

		// "Save Workspace As" item
		ActionAdapter saveAs =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SAVE_WORKSPACE_AS,
				ResString.getString("SAVE_AS"));
		actionDispatcher.addAction(saveAs);
		// Save As is explicitly enabled, while Restore Original and Delete, registered next, start
		// disabled.
		saveAs.setEnabled(true);

		// "Restore Original Workspace" item
		ActionAdapter restoreOriginal =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.RESTORE_ORIGINAL_WORKSPACE,
				ResString.getString("RESTORE_ORIGINAL_WORKSPACE"));
		actionDispatcher.addAction(restoreOriginal);
		restoreOriginal.setEnabled(false);

		// "Delete Workspace" item
		ActionAdapter deleteWorkspace =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.DELETE_WORKSPACE,
				ResString.getString("DELETE_WORKSPACE"));
		actionDispatcher.addAction(deleteWorkspace);
		deleteWorkspace.setEnabled(false);
		
		// "AutoPilot" menu "Workspace Switching" item constant
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.WORKSPACE_SWITCHING,
				new ResourceGroup("WORKSPACE_SWITCHING")));		
		
		// "Print Preview" action
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.PRINT_PREVIEW,
				new ResourceGroup("PRINT_PREVIEW")));

		// "Print Workspace" item
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.PRINT_WORKSPACE,
				new ResourceGroup("PRINT_WORKSPACE")));

		// "Close Window" item
		ActionAdapter close =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.CLOSE_WINDOW,
				ResString.getString("CLOSE"));
		actionDispatcher.addAction(close);
		// As with New Window, Close Window stays registered but disabled in a browser client.
		if ( CNPGlobalAppContext.isBrowserClient() )
		{
			close.setEnabled(false);
		}
		
		// "Exit Candle Portal" item
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.EXIT_CNP,
				ResString.getString("EXIT_CNP")));

		// "Trace Options" item
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.TRACE_OPTIONS,
				ResString.getString("TRACE OPTIONS")));

		// Add the OPAL toolbar actions
		if ( editorConfigToolActions != null )
		{
			// Walks every stored tool action. Each one is cloned rather than added directly, so
			// every dispatcher receives its own adapter instead of sharing the instance held in
			// the static map.
			Enumeration eList = editorConfigToolActions.elements();
			while(eList.hasMoreElements())
			{
				ActionAdapter currentAction = null;
				ActionAdapter nextAction = (ActionAdapter ) eList.nextElement();
				int action = nextAction.getAction();
				boolean enable4ServerDown = false;
				Object value;
				// The Boolean stored under key -19008 selects the branch below; a missing value
				// counts as false, and a value that is not a Boolean would throw
				// ClassCastException at the cast.
				value = nextAction.getValue("-19008");
				if(value != null)
				{
					enable4ServerDown = ((Boolean) value).booleanValue();
				}				
				// When the flag is true, the clone is made only if the user holds the permission
				// matching its id, and it is rebound to this dispatcher through
				// setActionAdapterListener. When the flag is false, the clone is made for every
				// user with no permission check and no listener call.
				if(enable4ServerDown)
				{
					switch ( action )
					{
						// The situation editor copy is also passed to
						// SituationPropertiesDialog.addToolAdapter. This happens once per
						// initBaseActions call for a permitted user, so each initialized
						// dispatcher hands its own copy to that dialog class.
						case WorkspaceActions.Action.SITUATION_EDITOR:
							if(currentUser.isPermitted("KFW/SITUATION/*/VIEW"))
							{
								currentAction = (ActionAdapter) nextAction.clone();
								currentAction.setActionAdapterListener(actionDispatcher);
								SituationPropertiesDialog.addToolAdapter(currentAction);
							}
							break;
						case WorkspaceActions.Action.QUERY_MANAGEMENT:
							if(currentUser.isPermitted("KFW/QUERY/*/MODIFY"))
							{
								currentAction = (ActionAdapter) nextAction.clone();
								currentAction.setActionAdapterListener(actionDispatcher);
							}
							break;
						case WorkspaceActions.Action.ADMINISTER_USERS:
							if(currentUser.isPermitted("KFW/USER/*/VIEW"))
							{
								currentAction = (ActionAdapter) nextAction.clone();
								currentAction.setActionAdapterListener(actionDispatcher);
							}
							break;
						case WorkspaceActions.Action.HISTORY_CONFIG:
							if(currentUser.isPermitted("KFW/HISTORY/*/CONFIGURE"))
							{
								currentAction = (ActionAdapter) nextAction.clone();
								currentAction.setActionAdapterListener(actionDispatcher);
							}
							break;
						case WorkspaceActions.Action.WORKFLOW_EDITOR:
							if(!currentUser.isPermitted("KFW/FEATURE/EE/ENABLE"))
							{
								if(currentUser.isPermitted("KFW/POLICY/*/VIEW"))
								{
									currentAction = (ActionAdapter) nextAction.clone();
									currentAction.setActionAdapterListener(actionDispatcher);
								}
							}
							break;
						case WorkspaceActions.Action.MSL_EDITOR:
							if(currentUser.isPermitted("KFW/MANSYSTEM/*/VIEW"))
							{
								currentAction = (ActionAdapter) nextAction.clone();
								currentAction.setActionAdapterListener(actionDispatcher);
							}
							break;
						case WorkspaceActions.Action.ADMINISTER_GROUPS:
							if(currentUser.isPermitted("KFW/SITUATION/*/VIEW") ||
							   currentUser.isPermitted("KFW/HISTORY/*/CONFIGURE") ||
							   currentUser.isPermitted("KFW/MANSYSTEM/*/VIEW"))
							{
								currentAction = (ActionAdapter) nextAction.clone();
								currentAction.setActionAdapterListener(actionDispatcher);
							}
							break;
						default:
							// Ids with no case of their own are cloned and rebound for every user.
							currentAction = (ActionAdapter) nextAction.clone();
							currentAction.setActionAdapterListener(actionDispatcher);
							break;
					}
				}
				else
				{
					// Flag false or absent: cloned unconditionally, with no
					// setActionAdapterListener call.
					currentAction = (ActionAdapter ) nextAction.clone();
				}

				// currentAction stays null when a permission check failed, so that id gets no
				// adapter on this dispatcher.
				if(currentAction != null)
				{
					actionDispatcher.addAction(currentAction);
				}
			}
		}

		// "View" menu items
		
		// Get View Menu Toggle Flags
		boolean showToolbar = ((Boolean) workplace.getProperty("-19000", Boolean.TRUE)).booleanValue();
		// Each toggle's default applies when the workplace property is unset: the toolbar (read
		// just above), the status bar and the split toolbar default on, and mute defaults off. A
		// stored value must be a Boolean or the cast throws.
		boolean showStatusBar = ((Boolean) workplace.getProperty("-19001", Boolean.TRUE)).booleanValue();
		// Stays true unless kjr.bundle.resolve begins with n or N; it feeds the initial selected
		// state of the Resolve resource ids toggle.
		boolean showResolveText = true;
		boolean showSplitToolbar = ((Boolean) workplace.getProperty("-19002", Boolean.TRUE)).booleanValue();
		boolean bSoundMute = ((Boolean) workplace.getProperty("-19004", Boolean.FALSE)).booleanValue();
		Object obj = null;
		
		// Desktop clients read the JVM system property, while browser clients read the app-context
		// property of the same name; the auto-test lookup below follows the same split.
		if ( !CNPGlobalAppContext.isBrowserClient() )
		{
			obj = System.getProperty("kjr.bundle.resolve");
		}
		else
		{
			obj = CNPGlobalAppContext.getProperty("kjr.bundle.resolve");
		}

		if ( obj != null )
		{
			String cResolve = (String) obj;

			// Examples: "no" sets showResolveMenu true and showResolveText false; "yes" sets
			// showResolveMenu true and leaves showResolveText true; an empty string changes
			// neither, the same as an unset property.
			if ( cResolve.length() > 0 )
			{
				showResolveMenu = true;

				if ( cResolve.charAt(0) == 'n' ||
				     cResolve.charAt(0) == 'N' )
				{
					showResolveText	= false;
				}
			}
		}
		
		obj = null;

		if ( !CNPGlobalAppContext.isBrowserClient() )
		{
			obj = System.getProperty("cnp.auto.test");
		}
		else
		{
			obj = CNPGlobalAppContext.getProperty("cnp.auto.test");
		}

		if ( obj != null )
		{
			String cAutoTest = (String) obj;

			if ( cAutoTest.length() > 0 )
			{
				// Only "true" in any letter case turns the auto-test menu on; "yes" or "1" leave
				// showAutoTestMenu as it was.
				if (cAutoTest.equalsIgnoreCase("true"))
				{
					showAutoTestMenu = true;
				}
			}
		}

		// The navigator toggle always starts selected; unlike the other View toggles, it has no
		// persisted property.
		boolean showNavigator = true;
		ActionAdapter navigator =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SHOW_NAVIGATOR,
				new ResourceGroup("SHOW_NAVIGATOR"));
		actionDispatcher.addAction(navigator);
		navigator.setSelected(showNavigator);

		ActionAdapter toggleToolbar =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.TOOLBAR,
				ResString.getString("TOOLBAR"));
		actionDispatcher.addAction(toggleToolbar);
		// The toolbar, split-pane toolbar and status bar toggles take their selected state from
		// the workplace values read above.
		toggleToolbar.setSelected(showToolbar);

		ActionAdapter splitPaneToggleToolbar =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SPLIT_PANE_TOOLBAR,
				ResString.getString("SPLIT_TOOLBAR"));
		actionDispatcher.addAction(splitPaneToggleToolbar);
		splitPaneToggleToolbar.setSelected(showSplitToolbar);

		ActionAdapter StatusBar =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.STATUS_BAR,
				ResString.getString("STATUS_BAR"));
		actionDispatcher.addAction(StatusBar);
		StatusBar.setSelected(showStatusBar);

		// Only shown in the View menu when kjr.bundle.resolve is set
		ActionAdapter showHideResolveText =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.RESOLVE_TEXT,
				"Resolve resource ids");
		// Registered on every dispatcher with a literal label rather than a bundle string. It
		// appears in the View menu only when showResolveMenu is true, and its selected state comes
		// from showResolveText.
		actionDispatcher.addAction(showHideResolveText);
		showHideResolveText.setSelected(showResolveText);

		// "Refresh" item
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.REFRESH_MODEL,
				new ResourceGroup("REFRESH")));

		// "Refresh every"	
		ActionAdapter thirtySecs =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SECS30,
				new ResourceGroup("30SECS"));
		// Refresh-interval choices are the 30, 60, 300, 900 and 3600 second ids plus ON_DEMAND;
		// each id's value equals its interval in seconds. The Refresh every submenu lists these
		// same six ids.
		actionDispatcher.addAction(thirtySecs);
		ActionAdapter sixtySecs =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SECS60,
				new ResourceGroup("60SECS"));
		actionDispatcher.addAction(sixtySecs);
		ActionAdapter threeHundredSecs =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SECS300,
				new ResourceGroup("300SECS"));
		actionDispatcher.addAction(threeHundredSecs);
		ActionAdapter nineHundredSecs =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SECS900,
				new ResourceGroup("900SECS"));
		actionDispatcher.addAction(nineHundredSecs);
		ActionAdapter HourSecs =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.SECS3600,
				new ResourceGroup("3600SECS"));
		actionDispatcher.addAction(HourSecs);
		ActionAdapter onDemand =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.ON_DEMAND,
				new ResourceGroup("ON_DEMAND"));
		actionDispatcher.addAction(onDemand);
		// ON_DEMAND is the only interval choice marked selected at start, so no automatic refresh
		// interval is selected at first.
		onDemand.setSelected(true);

		// pause auto-refresh toggle action		
		ActionAdapter pause =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH,
				new ResourceGroup("PAUSE"));
		actionDispatcher.addAction(pause);		
		// The pause/resume toggle and the separate pause action (next) use the same PAUSE resource
		// group; pause/resume, pause and resume all start disabled.
		pause.setEnabled(false);

		// pause auto-refresh		
		ActionAdapter pause2 =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.PAUSE_AUTO_REFRESH,
				new ResourceGroup("PAUSE"));
		actionDispatcher.addAction(pause2);		
		pause2.setEnabled(false);

		// resume auto refresh
		ActionAdapter resume =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.RESUME_AUTO_REFRESH,
				new ResourceGroup("RESUME"));
		actionDispatcher.addAction(resume);		
		resume.setEnabled(false);

		// "Reload Workspace"
		ActionAdapter reloadWorkspace =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.RELOAD_WORKSPACE,
				new ResourceGroup("RELOAD"));
		actionDispatcher.addAction(reloadWorkspace);
		// Reload and Stop Request both start disabled.
		reloadWorkspace.setEnabled(false);

		// "Stop Request"
		ActionAdapter stopRequest =
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.STOP_REQUEST,
				new ResourceGroup("STOP_REQUEST"));
		actionDispatcher.addAction(stopRequest);
		stopRequest.setEnabled(false);

		// "Workspace Gallery..."
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.WORKSPACE_GALLERY,
				new ResourceGroup("WORKSPACE_GALLERY")));

		// "Home Workspace"
		ImageIcon homeIcon = new ImageIcon(ResImage.getImage("HOME"));	    
		// Home gets a bundle string label plus an icon built from ResImage "HOME", instead of a
		// ResourceGroup like most items here.
		actionDispatcher.addAction(
			new ActionAdapter(
				actionDispatcher,
				WorkspaceActions.Action.HOME_WORKSPACE,
				ResString.getString("HOME_WORKSPACE"), homeIcon));

		// Mute Sound Action
		if (currentUser.isPermitted("KFW/SITUATION/*/VIEW"))
		{
			Object objSoundMute = null;
			String strSoundMute;
			// Example: a persisted mute value of true selects the SOUND_MUTED resource group,
			// marks the toggle selected and mutes SoundManager; false selects MUTE_SOUND and
			// unmutes it.
			if(bSoundMute)
    			strSoundMute = "SOUND_MUTED";
    		else
    			strSoundMute = "MUTE_SOUND";    	
		
			ActionAdapter muteSoundAction = new ActionAdapter(actionDispatcher,
				WorkspaceActions.Action.MUTE_SOUND, new ResourceGroup(strSoundMute));
			actionDispatcher.addAction(muteSoundAction);
			muteSoundAction.setSelected(bSoundMute);		
			// Applies the persisted mute state to SoundManager during initialization, but only for
			// users with situation view permission; for other users SoundManager is not touched
			// here.
			SoundManager.setMuted(bSoundMute);
	
			// With no sound manager available, the toggle is still registered and its selected
			// state set, but it is disabled.
			if((SoundManager.getManager() == null))
				muteSoundAction.setEnabled(false);
		}
		
		// Read only from the app context, for both desktop and browser clients, unlike
		// kjr.bundle.resolve and cnp.auto.test. Example: "FALSE" clears enableExternalHelpURLS;
		// "no" or unset leaves it as it was.
		String sUseExternalURL = CNPGlobalAppContext.getProperty("tep.help.menus.external.urls.enabled");
		if (sUseExternalURL != null && sUseExternalURL.equalsIgnoreCase("false"))
				enableExternalHelpURLS = false;
		
		// "Index"
		ActionAdapter index = new ActionAdapter(actionDispatcher, WorkspaceActions.Action.HELP_INDEX, 
			new ResourceGroup("INDEX"));
		actionDispatcher.addAction(index);
		index.setEnabled(true);
		
		// "Contents"
		ActionAdapter contents = new ActionAdapter(actionDispatcher, WorkspaceActions.Action.HELP_CONTENTS, 
			new ResourceGroup("CONTENTS"));
		actionDispatcher.addAction(contents);
		contents.setEnabled(true);

		// "Welcome"
		ActionAdapter welcome = new ActionAdapter(actionDispatcher, WorkspaceActions.Action.HELP_WELCOME, 
			new ResourceGroup("WELCOME"));
		actionDispatcher.addAction(welcome);
		welcome.setEnabled(true);
		
		// "Problem Determination"
		ActionAdapter probDet = new ActionAdapter(actionDispatcher, WorkspaceActions.Action.HELP_PROBLEM_DETERMINATION,
			new ResourceGroup("PROBLEM_DETERMINATION"));
		// The items built from here on that open external help (Problem Determination, wiki, best
		// practices link, online support, info center, contacting support, troubleshooting,
		// obtaining fixes) take their enabled state from enableExternalHelpURLS; Index, Contents,
		// Welcome, Product Tour, FAQ, the two user guides and About are always enabled.
		probDet.setEnabled(enableExternalHelpURLS);
		actionDispatcher.addAction(probDet);
		
		// "Product Tour"
		ActionAdapter productTour = new ActionAdapter(actionDispatcher, 
			WorkspaceActions.Action.HELP_PRODUCT_TOUR, ResString.getString("PRODUCT_TOUR"));
		actionDispatcher.addAction(productTour);
		productTour.setEnabled(true);

		// "CNP FAQ"
		ActionAdapter faq = new ActionAdapter(actionDispatcher, 
			WorkspaceActions.Action.HELP_FAQ, ResString.getString("FAQ"));
		actionDispatcher.addAction(faq);
		faq.setEnabled(true);
		
		// "CNP Users"
		ActionAdapter cnpUsers = new ActionAdapter(actionDispatcher, 
			WorkspaceActions.Action.HELP_CNP_USERS, ResString.getString("CNP_USERS"));
		actionDispatcher.addAction(cnpUsers);
		cnpUsers.setEnabled(true);

		// "DM Users"
		ActionAdapter dmUsers = new ActionAdapter(actionDispatcher, 
			WorkspaceActions.Action.HELP_DM_USERS, ResString.getString("DM_USERS"));
		actionDispatcher.addAction(dmUsers);
		dmUsers.setEnabled(true);		

		// "ITM Wiki"

		ActionAdapter itmWiki = new ActionAdapter(actionDispatcher, 
			WorkspaceActions.Action.HELP_ITM_WIKI, ResString.getString("ITM_WIKI"));
		itmWiki.setEnabled(enableExternalHelpURLS);
		actionDispatcher.addAction(itmWiki);
		
		// "Help->OPAL Link
		ActionAdapter bpOpal = new ActionAdapter(actionDispatcher, 
			WorkspaceActions.Action.HELP_BP_OPAL, ResString.getString("OPAL_LINK"));
		bpOpal.setEnabled(enableExternalHelpURLS);
		actionDispatcher.addAction(bpOpal);
				
		
		// Help->Online Support
		ActionAdapter onlineSupport = new ActionAdapter(actionDispatcher, 
			WorkspaceActions.Action.HELP_ONLINE_SUPPORT, ResString.getString("SUPPORT"));
		onlineSupport.setEnabled(enableExternalHelpURLS);
		actionDispatcher.addAction(onlineSupport);

		// Help->ITM Info Center
		ActionAdapter privacyPolicy = new ActionAdapter(actionDispatcher, 
			WorkspaceActions.Action.HELP_IBM_INFO_CENTER, ResString.getString("IBM_INFO_CENTER"));
		privacyPolicy.setEnabled(enableExternalHelpURLS);
		actionDispatcher.addAction(privacyPolicy);

		// Help->Contacting IBM Software Support
		ActionAdapter conSwSupport = new ActionAdapter(actionDispatcher, WorkspaceActions.Action.HELP_CONTACTING_IBM_SW_SUPPORT,
			ResString.getString("CONTACTING_IBM_SW_SUPPORT"));
		conSwSupport.setEnabled(enableExternalHelpURLS);
		actionDispatcher.addAction(conSwSupport);
		
		// Help->Troubleshooting
		ActionAdapter trouble = new ActionAdapter(actionDispatcher, WorkspaceActions.Action.HELP_TROUBLESHOOTING,
			ResString.getString("TROUBLESHOOTING"));
		trouble.setEnabled(enableExternalHelpURLS);
		actionDispatcher.addAction(trouble);
		
		// Help-Obtaining Fixes
		ActionAdapter obtainingFixes = new ActionAdapter(actionDispatcher, WorkspaceActions.Action.HELP_OBTAINING_FIXES,
			ResString.getString("OBTAINING_FIXES"));
		obtainingFixes.setEnabled(enableExternalHelpURLS);
		actionDispatcher.addAction(obtainingFixes);
		
		// "About"
		ActionAdapter about = new ActionAdapter(actionDispatcher, WorkspaceActions.Action.HELP_ABOUT_CNP, 
			ResString.getString("ABOUT"));
		actionDispatcher.addAction(about);
		about.setEnabled(true);
		
		// Closes the trace entry; the method has no other exit path apart from an exception.
		method.exit();
	}
	
	/**
	 * Builds a fresh definition on every call instead of caching one, so each result reflects the
	 * current user's permissions, SituationPropertiesDialog.instanceCount(), the map's contents
	 * and the static flags at the time of the call.
	 */
	static public MenuDefinition getBaseMenuDefinition()
	{
		return createBaseMenuDefinition();
	}

	/**
	 * Also rebuilt on every call, for the same reason as the menu definition.
	 */
	static public ActionListDefinition getBaseToolBarDefinition()
	{
		return createBaseToolBarDefinition();
	}
	
	/**
	 * Adds File, Edit, View and Help in that order. On built-in items, key -11030 always receives
	 * a bundle getMnemonic result and -11040 a getString result. Edit menu items copy those same
	 * two keys from their registered tool adapter instead.
	 */
	static private MenuDefinition createBaseMenuDefinition()
	{
		Object obj = null;

		String	accelKey	= null;
		MenuDefinition mDef = new MenuDefinition();
		MenuDefinition subMenu, branchMenu;
		Bundle kfwBundle = KfwBundle.getBundle();
		
		// File menu
		MenuDefinition fileMenu = mDef.addMenu("FILE");
		// Each top-level menu and submenu gets only a -11030 mnemonic value, never -11040.
		fileMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWr0001"));
		
		// Client specific menu items
		if (CNPGlobalAppContext.isDesktopClient())
		{
			// Desktop Client Specific menu items
			MutablePBased desktopSpecificMenuItem = fileMenu.addAction(WorkspaceActions.Action.NEW_WINDOW);
			// Only desktop clients get New Window in the menu, so any other client type starts the
			// File menu with a separator.
			desktopSpecificMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0002"));
			desktopSpecificMenuItem.putProperty("-11040", kfwBundle.getString("KFWx0001"));
		}

		// Common menu items
		fileMenu.addSeparator();
		MutablePBased currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.SAVE_WORKSPACE);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0003"));
		currentMenuItem.putProperty("-11040", kfwBundle.getString("KFWx0002"));
		currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.SAVE_WORKSPACE_AS);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0004"));
		currentMenuItem.putProperty("-11040", kfwBundle.getString("KFWx0003"));
		fileMenu.addSeparator();
		currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.DELETE_WORKSPACE);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0005"));
		currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.RESTORE_ORIGINAL_WORKSPACE);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0012"));
		
		fileMenu.addSeparator();
		currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.PRINT_PREVIEW);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0006"));	
		currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.PRINT_WORKSPACE);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0007"));
		currentMenuItem.putProperty("-11040", kfwBundle.getString("KFWx0004"));
		
		// Shown only after initBaseActions has seen cnp.auto.test set to true; the submenu holds
		// the single WORKSPACE_SWITCHING item, with no mnemonic of its own.
		if (showAutoTestMenu)
		{
			fileMenu.addSeparator();
			branchMenu = fileMenu.addMenu("AUTO_TEST");
			branchMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWr0005a"));
			branchMenu.addAction(WorkspaceActions.Action.WORKSPACE_SWITCHING);			
		}
		fileMenu.addSeparator();
		currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.TRACE_OPTIONS);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0008"));
		fileMenu.addSeparator();
		currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.CLOSE_WINDOW);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0009"));
		fileMenu.addSeparator();
		currentMenuItem = fileMenu.addAction(WorkspaceActions.Action.EXIT_CNP);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWr0010"));
		currentMenuItem.putProperty("-11040", kfwBundle.getString("KFWx0005"));
		
		MenuDefinition editMenu = mDef.addMenu("EDIT");
		editMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWs0001"));

		// Used for the Edit and View permission checks below; like initBaseActions, this calls
		// isPermitted without a null check.
		User currentUser = UserManager.getCurrentUser();
		MutablePBased item;
		Object value1, value2;
		
		// Every Edit menu item comes from editorConfigToolActions; if no stored action has a true
		// -19006 flag, the Edit menu carries only its mnemonic.
		if(editorConfigToolActions != null)
		{
			// Properties is taken out first so it sits at the top with a separator under it; the
			// separator is added only when its -19006 flag is true.
			obj = editorConfigToolActions.get(new Integer(WorkspaceActions.Action.PROPERTIES));

			if(obj != null)
			{
				ActionAdapter nextAction =  (ActionAdapter) obj;
				boolean enable4CopyObjectMenu = false;
				Object value;
				value = nextAction.getValue("-19006"); // enable4CopyObjectMenu
				if (value != null)
				{
					enable4CopyObjectMenu = ((Boolean) value).booleanValue();
				}				

				if(enable4CopyObjectMenu)
				{
					item = editMenu.addAction(WorkspaceActions.Action.PROPERTIES);  
				
					value1 = nextAction.getValue("-11030");
					if(value1 != null)
					{
						item.putProperty("-11030", value1);
					}
				
					value2 = nextAction.getValue("-11040");
					if(value2 != null)
					{
						item.putProperty("-11040", value2);
					}
					editMenu.addSeparator();
				}
			}

			// Second pass over all stored actions; its switch skips PROPERTIES so that item is not
			// added twice.
			Enumeration eList = editorConfigToolActions.elements();

			while(eList.hasMoreElements())
			{
				ActionAdapter nextAction =  (ActionAdapter) eList.nextElement();
				int action = nextAction.getAction();
				boolean enable4CopyObjectMenu = false;

				Object value;
				value = nextAction.getValue("-19006");
				if(value != null)
				{
					enable4CopyObjectMenu = ((Boolean) value).booleanValue();
				}

				if(enable4CopyObjectMenu)
				{
					boolean addAction = false;
					switch ( action )
					{
						// Properties is already added above
						case WorkspaceActions.Action.PROPERTIES:
							break;
						case WorkspaceActions.Action.SITUATION_EDITOR:
							// Example: with one SituationPropertiesDialog open, instanceCount()
							// returns 1, so even a permitted user gets no situation editor item;
							// because the menu is rebuilt on each call, a later build after the
							// dialog closes can include it.
							if(currentUser.isPermitted("KFW/SITUATION/*/VIEW") &&
								SituationPropertiesDialog.instanceCount() == 0)
							{
								addAction = true;
							}
							break;
						case WorkspaceActions.Action.QUERY_MANAGEMENT:
							if(currentUser.isPermitted("KFW/QUERY/*/MODIFY"))
							{
								addAction = true;
							}
							break;
						case WorkspaceActions.Action.ADMINISTER_USERS:
							if(currentUser.isPermitted("KFW/USER/*/VIEW"))
							{
								addAction = true;
							}
							break;
						case WorkspaceActions.Action.HISTORY_CONFIG:
							if(currentUser.isPermitted("KFW/HISTORY/*/CONFIGURE") )
							{
								addAction = true;
							}
							break;
						case WorkspaceActions.Action.WORKFLOW_EDITOR:
							// Only the policy permission is checked here; the
							// KFW/FEATURE/EE/ENABLE test used in initBaseActions does not apply to
							// the menu.
							if(currentUser.isPermitted("KFW/POLICY/*/VIEW"))
							{
								addAction = true;
							}
							break;
						case WorkspaceActions.Action.MSL_EDITOR:
							if(currentUser.isPermitted("KFW/MANSYSTEM/*/VIEW"))
							{
								addAction = true;
							}
							break;
						case WorkspaceActions.Action.ADMINISTER_GROUPS:
							// Any one of the three permissions adds the item. The situation path
							// also needs no open SituationPropertiesDialog, but history configure
							// or managed system view permission still adds the item while one is
							// open.
							if(currentUser.isPermitted("KFW/SITUATION/*/VIEW") &&
								SituationPropertiesDialog.instanceCount() == 0)
							{
								addAction = true;
							}
							else if(currentUser.isPermitted("KFW/HISTORY/*/CONFIGURE"))
							{
								addAction = true;
							}
							else if(currentUser.isPermitted("KFW/MANSYSTEM/*/VIEW"))
							{
								addAction = true;
							}
							break;
						default:
							// Stored actions with a true flag and no permission case appear for
							// every user.
							addAction = true;
							break;
					}
					// Each property is copied only when the adapter holds a non-null value, so an
					// item with no stored accelerator gets no -11040 key.
					if ( addAction == true )
					{
						item = editMenu.addAction(action);  
					
						value1 = nextAction.getValue("-11030");
						if(value1 != null)
						{
							item.putProperty("-11030", value1);
						}
					
						value2 = nextAction.getValue("-11040");
						if(value2 != null)
						{
							item.putProperty("-11040", value2);
						}
					}
				}
			}
		}		

		// View menu		
		MenuDefinition viewMenu = mDef.addMenu("VIEW");
		// Toggle items use addSelectableAction and plain commands use addAction; the ids match the
		// adapters that initBaseActions created with setSelected or setEnabled.
		viewMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWt0001"));
		currentMenuItem = viewMenu.addSelectableAction(WorkspaceActions.Action.SHOW_NAVIGATOR);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWt0012"));
		currentMenuItem = viewMenu.addSelectableAction(WorkspaceActions.Action.TOOLBAR);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWt0003"));
		currentMenuItem = viewMenu.addSelectableAction(WorkspaceActions.Action.SPLIT_PANE_TOOLBAR);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWt0004"));
		currentMenuItem = viewMenu.addSelectableAction(WorkspaceActions.Action.STATUS_BAR);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWt0005"));
		viewMenu.addSeparator();
		// Depends on initBaseActions having run first, since that method is the only place
		// showResolveMenu becomes true.
		if (showResolveMenu)
		{
			viewMenu.addSelectableAction(WorkspaceActions.Action.RESOLVE_TEXT);
			viewMenu.addSeparator();
		}
		currentMenuItem = viewMenu.addAction(WorkspaceActions.Action.REFRESH_MODEL);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWt0006"));
		currentMenuItem.putProperty("-11040", kfwBundle.getString("KFWx0006"));
		// Six selectable interval choices, matching the six adapters registered by
		// initBaseActions; ON_DEMAND is the one that starts selected there.
		MenuDefinition refreshEveryMenu = viewMenu.addMenu("REFRESH_EVERY");
		refreshEveryMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWt0007"));
		refreshEveryMenu.addSelectableAction(WorkspaceActions.Action.SECS30);
		refreshEveryMenu.addSelectableAction(WorkspaceActions.Action.SECS60);
		refreshEveryMenu.addSelectableAction(WorkspaceActions.Action.SECS300);
		refreshEveryMenu.addSelectableAction(WorkspaceActions.Action.SECS900);
		refreshEveryMenu.addSelectableAction(WorkspaceActions.Action.SECS3600);
		refreshEveryMenu.addSelectableAction(WorkspaceActions.Action.ON_DEMAND);		

		currentMenuItem = viewMenu.addAction(WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWt0008"));
		currentMenuItem = viewMenu.addAction(WorkspaceActions.Action.STOP_REQUEST);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWt0010"));
		currentMenuItem.putProperty("-11040", kfwBundle.getString("KFWx0008"));
		viewMenu.addSeparator();
		currentMenuItem = viewMenu.addAction(WorkspaceActions.Action.WORKSPACE_GALLERY);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("WORKSPACE_GALLERY_TEXT"));
		currentMenuItem.putProperty("-11040", kfwBundle.getString("WORKSPACE_GALLERY_ACCEL"));
		viewMenu.addSeparator();
		// The mute item needs both situation view permission and no open
		// SituationPropertiesDialog, while the dispatcher adapter and the toolbar button need only
		// the permission.
		if (currentUser.isPermitted("KFW/SITUATION/*/VIEW") &&
			SituationPropertiesDialog.instanceCount() == 0)
		{
			currentMenuItem = viewMenu.addSelectableAction(WorkspaceActions.Action.MUTE_SOUND);
			currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWt0011"));
			viewMenu.addSeparator();
		}
		
		// These two submenus get only a mnemonic here; no items are added to them in this method.
		subMenu = viewMenu.addMenu("KFW013");
		subMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWt0013"));

		subMenu = viewMenu.addMenu("KFW014");
		subMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWt0002"));		


		// Help menu
		MenuDefinition helpMenu = mDef.addMenu("HELP");
		helpMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWu0001"));
		
		// Help order: Contents, Welcome, Product Tour, Problem Determination, separator, wiki,
		// best practices link, support submenu, separator, About.
		currentMenuItem = helpMenu.addAction(WorkspaceActions.Action.HELP_CONTENTS);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0002"));
		currentMenuItem.putProperty("-11040", kfwBundle.getString("KFWx0010"));
		currentMenuItem = helpMenu.addAction(WorkspaceActions.Action.HELP_WELCOME);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0013"));
		currentMenuItem = helpMenu.addAction(WorkspaceActions.Action.HELP_PRODUCT_TOUR);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0004"));

		currentMenuItem = helpMenu.addAction(WorkspaceActions.Action.HELP_PROBLEM_DETERMINATION);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0023"));
		
		helpMenu.addSeparator();
		
		currentMenuItem = helpMenu.addAction(WorkspaceActions.Action.HELP_ITM_WIKI);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("ITM_WIKI_TEXT"));

		currentMenuItem = helpMenu.addAction(WorkspaceActions.Action.HELP_BP_OPAL);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("BP_TEXT"));		
		
		// Support submenu grouping the five support link items, each with its own mnemonic.
		MenuDefinition supportWithIBMMenu = helpMenu.addMenu("WORK_WITH_IBM_SUPPORT");
		supportWithIBMMenu.putProperty("-11030", kfwBundle.getMnemonic("KFWu0017"));

		currentMenuItem = supportWithIBMMenu.addAction(WorkspaceActions.Action.HELP_ONLINE_SUPPORT);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0010"));
		currentMenuItem = supportWithIBMMenu.addAction(WorkspaceActions.Action.HELP_IBM_INFO_CENTER); 
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0018"));
		currentMenuItem = supportWithIBMMenu.addAction(WorkspaceActions.Action.HELP_CONTACTING_IBM_SW_SUPPORT);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0019"));
		currentMenuItem = supportWithIBMMenu.addAction(WorkspaceActions.Action.HELP_TROUBLESHOOTING);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0020"));
		currentMenuItem = supportWithIBMMenu.addAction(WorkspaceActions.Action.HELP_OBTAINING_FIXES);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0022"));

		helpMenu.addSeparator();
		currentMenuItem = helpMenu.addAction(WorkspaceActions.Action.HELP_ABOUT_CNP);
		currentMenuItem.putProperty("-11030", kfwBundle.getMnemonic("KFWu0007"));
			
		return mDef;
	}

	/**
	 * Toolbar order: Home, the desktop-only back and forward group, the desktop-only New Window,
	 * Save, a separator, flagged tool actions, a separator, then pause/resume, stop, refresh and
	 * gallery, with mute last when permitted.
	 */
	static private ActionListDefinition createBaseToolBarDefinition()
	{
		ActionListDefinition toolbarDef = new ActionListDefinition();
		User currentUser = UserManager.getCurrentUser();

		//First item is the "Home" button
		toolbarDef.addAction(WorkspaceActions.Action.HOME_WORKSPACE);
		// Back/Forward functions only for desktop clients
		if (CNPGlobalAppContext.isDesktopClient())
		{
			   toolbarDef.addAction(WorkspaceActions.Action.BACKWARD);
			   toolbarDef.addAction(WorkspaceActions.Action.BACKWARD_LIST);
			   toolbarDef.addSeparator(2);
			   toolbarDef.addAction(WorkspaceActions.Action.FORWARD);
			   toolbarDef.addAction(WorkspaceActions.Action.FORWARD_LIST);
			   toolbarDef.addSeparator();
		}
		
		// New Workspace item
		if (CNPGlobalAppContext.isDesktopClient())
		{
			toolbarDef.addAction(WorkspaceActions.Action.NEW_WINDOW);
		}
		toolbarDef.addAction(WorkspaceActions.Action.SAVE_WORKSPACE);
		toolbarDef.addSeparator();

		if (editorConfigToolActions != null)
		{
			Enumeration eList = editorConfigToolActions.elements();
			while(eList.hasMoreElements())
			{
				ActionAdapter nextAction =  (ActionAdapter) eList.nextElement();
				int action = nextAction.getAction();
				boolean enable4CopyObjectMenu = false;
				Object value;
				// The toolbar reads its own flag under -19007, separate from the menu's -19006, so
				// an action can appear in one place and not the other; enable4CopyObjectMenu holds
				// the toolbar flag here despite its name.
				value = nextAction.getValue("-19007"); // enable4CopyObjectToolbar
				if (value != null)
				{
					enable4CopyObjectMenu = ((Boolean) value).booleanValue();
				}				
			
				if(enable4CopyObjectMenu)
				{
					switch ( action )
					{
						case WorkspaceActions.Action.SITUATION_EDITOR:
							if(currentUser.isPermitted("KFW/SITUATION/*/VIEW") &&
								SituationPropertiesDialog.instanceCount() == 0)
							{
								toolbarDef.addAction(action);
							}
							break;
						case WorkspaceActions.Action.ADMINISTER_USERS:
							toolbarDef.addAction(action);
							break;
						case WorkspaceActions.Action.QUERY_MANAGEMENT:
							if(currentUser.isPermitted("KFW/QUERY/*/MODIFY"))
							{
								toolbarDef.addAction(action);
							}
							break;
						case WorkspaceActions.Action.HISTORY_CONFIG:
							if(currentUser.isPermitted("KFW/HISTORY/*/CONFIGURE"))
							{
								toolbarDef.addAction(action);
							}
							break;
						case WorkspaceActions.Action.MSL_EDITOR:
							if(currentUser.isPermitted("KFW/MANSYSTEM/*/VIEW"))
							{
								toolbarDef.addAction(action);
							}
							break;
						case WorkspaceActions.Action.ADMINISTER_GROUPS:
							// The checks run in a different order from the Edit menu's, but the
							// result matches: any one of the three permissions adds the button,
							// and the situation path also requires no open
							// SituationPropertiesDialog.
							if(currentUser.isPermitted("KFW/HISTORY/*/CONFIGURE"))
							{
								toolbarDef.addAction(action);
							}
							else if (currentUser.isPermitted("KFW/SITUATION/*/VIEW") &&
								SituationPropertiesDialog.instanceCount() == 0)
							{
								toolbarDef.addAction(action);
							}
							else if(currentUser.isPermitted("KFW/MANSYSTEM/*/VIEW"))
							{
								toolbarDef.addAction(action);
							}
							break;
						default:
							// Flagged actions with no case of their own are added for every user.
							toolbarDef.addAction(action);
							break;
					}
				}
			}
		}	
			
		// Always added, even when the loop added nothing, so two separators can sit next to each
		// other.
		toolbarDef.addSeparator();

		// pause/resume auto-refresh		
		toolbarDef.addAction(WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH);
		// stop Request
		toolbarDef.addAction(WorkspaceActions.Action.STOP_REQUEST);
		// refresh current Workspace
		toolbarDef.addAction(WorkspaceActions.Action.REFRESH_MODEL);
		// workspace gallery button
		toolbarDef.addAction(WorkspaceActions.Action.WORKSPACE_GALLERY);
		
		// The mute button checks only the permission, without the
		// SituationPropertiesDialog.instanceCount() test that the View menu applies.
		if (currentUser.isPermitted("KFW/SITUATION/*/VIEW"))
		{
			// Mute sound button
			toolbarDef.addSelectableAction(WorkspaceActions.Action.MUTE_SOUND);
		}

		return toolbarDef;
	}
}

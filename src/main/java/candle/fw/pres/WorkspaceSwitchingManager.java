package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.PropertiesLoader;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.SoundManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * The WorkspaceSwitchingmanager allows the user to switch between various workspace with intervals and durations
 * 
 */

public class WorkspaceSwitchingManager {

	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	// The single instance of this class
	private static WorkspaceSwitchingManager singleton = null;

	// Switching manager indicators
	private static boolean workspaceSwitchScriptRunning = false;
	private static boolean workspaceSwitchScriptRecording = false;
	
	//timers for the script
	private static Timer timer = null;
	private static Timer durationTimer = null;
	
	//key for workspace scripts
	private static String SCRIPT_KEY = "workspace";
	
	//user's home directory 
	private static String USER_HOME_DIR = System.getProperty( "user.home" );

	/**
	 * Recorded lines build up here during a recording; the lines and the counter are reset when a
	 * recording stops.
	 */
	private static Properties script = new Properties();
	private static int WORKSPACE_COUNT = 1;

	private Workplace workplace = Workplace.getWorkplace();

	/*
	 * The Kjr object Flagging interface.
	 */
	static Unit unit = null;

	static {
		unit = new Unit( "WorkspaceSwitchingManager", "candle.fw.pres", "1.5" );
	}


	/**
	 * Retrieve the WorkspaceSwitchingManager single instance 
	 * 
	 * @return WorkspaceSwitchingManager
	 *            The WorkspaceSwitchingManager single instance 
	 */
	public static WorkspaceSwitchingManager make() throws InstantiationException {
		
		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "make()" );

		if( singleton == null ) {
			
			try {
				// The constructor assigns singleton itself, so this assignment only repeats the
				// same reference.
				singleton = new WorkspaceSwitchingManager();
			} catch( InstantiationException e ) {
				
				if( function.isTracing( classOf.Error ) )
					function.print( "EXCEPTION: InstantiationException --> Unable to instantiate WorkspaceSwitchingManager singleton." );
				throw e;
			}
		}
		return (WorkspaceSwitchingManager)function.exitFunction(
														singleton );
	}
	

	/**
	 * WorkspaceSwitchingManager constructor
	 * 
	 * @param  none
	 * @return None
	 * @throws InstantiationException
	 */
	private WorkspaceSwitchingManager() throws InstantiationException {
	
		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "WorkspaceSwitchingManager()" );
		
		// This guard rejects a second instance even if make() is bypassed.
		if( singleton != null ) {
			
			if( function.isTracing( classOf.Error ) )
				function.print( "Error: WorkspaceSwitchingManager singleton already instantiated" );
			throw new InstantiationException( "Error: WorkspaceSwitchingManage already instantiated" );
		}

		singleton = this;
		SingletonManager.add( singleton );

		function.exit();
	}


	/**
	 * Get the WorkspaceSwitchingManager single instance.
	 * 
	 * @param none
	 * @return WorkspaceSwitchingManager
	 *            WorkspaceSwitchingManager single instance.
	 */
	public static WorkspaceSwitchingManager getManager() {
		
		return singleton;
	}

	
	/**
	 * Shutdown the WorkspaceSwitchingManager singleton.
	 * 
	 * @param None
	 * @return None
	 */
	public static void shutDownWorkspaceSwitchingManager() {
		
		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "shutDownWorkspaceSwitchingManager()" );

		if( singleton != null )
			singleton.cleanup();
		
		function.exit();
	}


	/**
	 * Clean up
	 * 
	 * Shutdown the WorkspaceSwitchingManager.
	 * 
	 * @param None
	 * @return None
	 */
	private void cleanup() {
	
		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "cleanup()" );

		SoundManager.shutdown();
		SingletonManager.remove(singleton);
		// Clearing the reference lets make() create a new instance later. The timers are dropped
		// without stop(), so any running script keeps its own timer references and goes on firing.
		singleton = null;    
		timer = null;
		durationTimer = null;
		
		function.exit();
	}
	
	/**
	 * Get workspace switching script running status
	 * 
	 * @param None
	 * @return Boolean
	 *            workspace switching script running status
	 */
	public static boolean isWorkspaceSwitchingScriptRunning() {
		
		return workspaceSwitchScriptRunning;
	}
	
	/**
	 * Get workspace switching script recording status
	 * 
	 * @param None
	 * @return Boolean
	 *            workspace switching script recording status
	 */
	public static boolean isWorkspaceSwitchingScriptRecording() {
		
		return workspaceSwitchScriptRecording;
	}

	/**
	 * Get a random number of given range
	 * 
	 * @param int
	 *            low
	 * @param int
	 *            high
	 *            
	 * @return int
	 *            random number
	 */
	private static int doRandomNumber( int low, int high ) {
	
		// Both bounds are inclusive; for example low 5 and high 10 gives 6 possible values, 5
		// through 10.
		return (int)(Math.random() * ( high - low + 1)) + low;
	}

	/**
	 * Stops the workspace switching script 
	 * 
	 * @param None
	 * @return None
	 */
	public void stopScript() {
	
		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "stopScript()" );
		
		workspaceSwitchScriptRunning = false;

		if( timer != null )
			timer.stop();
		
		if( durationTimer != null )
			durationTimer.stop();
		
		// Redraws the frame so that it no longer shows the running state.
		workplace.getNavigator().getCurrentWorkspace().decorateFrame();

		function.print( "WorkspaceSwitchingManager: Workspace switching script has been stopped. " );

		function.exit();
	}

	/**
	 * starts the workspace switching script with given parameters
	 * 
	 * @param String
	 * 			  scriptName
	 * @param int 
	 * 			  interval
	 * @param int
	 * 			  duration
	 *            
	 * @return boolean
	 *            status of script starting attempt
	 */
	public boolean startScript( String scriptName, int interval, int duration ) {
		
		// Passing -1 for both bounds selects the fixed interval.
		return startScript( scriptName, interval, duration, -1, -1 );
	}

	/**
	 * starts the workspace switching script with given parameters
	 * 
	 * @param String
	 * 			  scriptName
	 * @param int 
	 * 			  interval
	 * @param int
	 * 			  duration
	 * @param int
	 * 			  minIntervalSeconds,
	 * @param int
	 * 			  maxIntervalSeconds
	 *            
	 * @return boolean
	 *            status of script starting attempt
	 */
	public boolean startScript( String scriptName, int interval, int duration, int minIntervalSeconds, int maxIntervalSeconds ) {
		
		return startScript( scriptName, interval, duration, minIntervalSeconds, maxIntervalSeconds, false );
	}

	/**
	 * starts the workspace switching script with given parameters
	 * 
	 * @param String
	 * 			  scriptName
	 * @param int 
	 * 			  interval
	 * @param int
	 * 			  duration
	 * @param int
	 * 			  minIntervalSeconds,
	 * @param int
	 * 			  maxIntervalSeconds
	 * @param boolean
	 * 			  randomStart
	 *            
	 * @return boolean
	 *            status of script starting attempt
	 */
	public boolean startScript( String scriptName, int interval, int duration, int minIntervalSeconds, int maxIntervalSeconds, boolean randomStart ) {

		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "startScript(String, int, int, int, int, boolean )" );
		
		boolean bScriptStarted = true;
		PropertiesLoader propsLoader = new PropertiesLoader();
		Properties loadedData = null;
		
		// The script is first looked up through PropertiesLoader; only when that returns null is
		// it read from a file in the user's home directory. A read failure is silent and leaves an
		// empty set, which the emptiness check below reports.
		loadedData = propsLoader.getProperties( "test", scriptName );
		
		if( loadedData == null )
			try{
				loadedData = new Properties();
				loadedData.load( new FileInputStream( USER_HOME_DIR + File.separator + scriptName ));
			}catch(IOException e){}

		int COUNTER = 0;
		int minSeconds = minIntervalSeconds;
		int maxSeconds = maxIntervalSeconds;
		boolean startRandom = randomStart;
		int intervalMs = 0;
		// a valid min/max range selects a random interval instead of the fixed one
		if (minSeconds >= 0 && maxSeconds > 0) {
			// The first delay is drawn once here; each tick then draws the next one. For example,
			// bounds 10 and 20 give a delay between 10000 and 20000 ms.
			intervalMs = doRandomNumber( minIntervalSeconds, maxIntervalSeconds ) * 1000; 			
		}
		else {
			intervalMs = interval * 1000;
		}
		final Properties workspaceData = loadedData;
		if( workspaceData == null || workspaceData.isEmpty() ) {
			
			function.print( "EXCEPTION: Could not load " + scriptName + "." );
			function.print( "WorkspaceSwitchingManager: Workspace switching script will not be started");

			String title = KfwBundle.getBundle().getString( "KFWa0001" );
			String message = KfwBundle.getBundle().getString( "KFWz002029" );
			javax.swing.JOptionPane.showMessageDialog(null, message, title, javax.swing.JOptionPane.ERROR_MESSAGE);
			bScriptStarted = false;
		} else {
			
			function.print( "WorkspaceSwitchingManager: Workspace switching script " + scriptName + " has been started." );
			function.print( "Switching duration was set to " + duration + " minutes." );
			 
			if (minSeconds >= 0 && maxSeconds > 0) {
				function.print( "Switching interval was set to the range: " + minSeconds + " [min] " + maxSeconds + " [max] in seconds." );
			}
			else {
				function.print( "Switching interval was set to " + interval + " seconds." );				
			}

			ActionListener taskPerformer = new ActionListener() {
				
				// workspace variables
				String topologyId = null;
				String objectType = null;
				String id = null;
				String parentId = null;
				String workspaceId = null;
				// Counting entries assumes the keys run workspace1 through workspaceN with no
				// gaps, so a random start lands on an existing key.
				int totalRecordsCount = workspaceData.size();
				int counter = (startRandom) ? doRandomNumber( 1, totalRecordsCount ) : 1;
				boolean firstTime = true;
				
				@Override
				public void actionPerformed(ActionEvent event) {
					
					Function function = unit.entry( entryOf.Private, "actionPerformed(ActionEvent)" );
					
					Workspace currentWorkspace = (workplace != null) ?
							workplace.getNavigator().getCurrentWorkspace() : null;
									
					ContextGroup thisContextGroup = (currentWorkspace != null) ?
							currentWorkspace.getContextGroup() : null;
									
					boolean requestsComplete = (thisContextGroup != null) ? thisContextGroup.isExpectedRequestsComplete() : false;
					
					// A switch is skipped while the current workspace still has requests
					// outstanding, except on the first tick, so the first workspace opens
					// immediately.
					if( !requestsComplete && !firstTime ) {
						function.print( "WorkspaceSwitchingManager: The ContextGroup requests are still outstanding. Skipping current workspace switch. " );
					} else {
						
						boolean parsingComplete = true;
						firstTime = false;
						String sKey = null;
						String sValue = null;

						// Once the counter goes past the last key, it wraps back to workspace1, so
						// the script loops until it is stopped.
						String workspaceString = workspaceData.getProperty(SCRIPT_KEY + counter);
						
						if (workspaceString == null) {
							
							counter = 1;
							workspaceString = workspaceData.getProperty(SCRIPT_KEY + counter);
						}
						
						if( workspaceString != null ) {
																						
							StringTokenizer qsTok;
							int iTokIndex;
							// Only the part after '?' is used. If there is no '?', indexOf returns
							// -1 and the whole string is kept.
							workspaceString = workspaceString.substring(workspaceString.indexOf("?")+1);
							if (workspaceString != null && workspaceString.trim().length()>0) {
								qsTok = new StringTokenizer(workspaceString,"&");
								parsingComplete = false;
								while (parsingComplete == false) {
									if (qsTok.hasMoreTokens() == true) {
										sKey = qsTok.nextToken();

										iTokIndex = sKey.indexOf("=");
										if (iTokIndex > -1) {											
											sValue = sKey.substring(iTokIndex + 1);
											sKey = sKey.substring(0, iTokIndex);
											// Both numeric keys and readable names are accepted;
											// the parent ID only has a numeric key.
											if (sKey.equals("-5001") || sKey.equals("navigator_id"))
												topologyId = sValue;
											else if (sKey.equals("-1021A") || sKey.equals("workspace_type"))
												objectType = sValue;
											else if (sKey.equals("-1020") || sKey.equals("object_id"))
												id = sValue;
											else if (sKey.equals("-2400"))
												parentId = sValue;
											else if (sKey.equals("-10105") || sKey.equals("workspace_id"))
												workspaceId = sValue;
										}
									} else {
										parsingComplete = true;
									}
								}
							}
						}
						
						// The counter advances even if parsing found no usable entry, so a bad
						// line is skipped rather than retried.
						counter = counter + 1 ;			
								
						// The fields persist across ticks, so a line missing a field reuses the
						// value from an earlier line.
						if( topologyId != null && objectType != null && id != null  && parentId != null && workspaceId != null) {
							workplace.openHomeWorkspace( workplace.getNavigator(), topologyId, objectType, id, parentId, workspaceId );
						}
					}
	
					// pick a new random delay for the next switch
					if (minSeconds >= 0 && maxSeconds > 0) {
						int nextDelayMs = doRandomNumber( minSeconds, maxSeconds ) * 1000;
						// setDelay changes only the delay between ticks; it takes effect for the
						// next switch.
						timer.setDelay(nextDelayMs);
					}
				}
			};					
			timer = new Timer( intervalMs, taskPerformer );
			// A zero initial delay makes the first switch happen as soon as the timer starts.
			timer.setInitialDelay( 0 );
			timer.start();
	
			workspaceSwitchScriptRunning = true;
	
			// A duration of -1 runs until stopScript is called; otherwise it is in minutes, so 5
			// gives 300000 ms.
			if( duration > -1 ) {
	
				durationTimer = new Timer( ( duration * 60 * 1000 ), new ActionListener() {
	
					@Override
					public void actionPerformed(ActionEvent event) {
						
						stopScript();
					}
				});
	
				durationTimer.start();
				// setRepeats is called after start(); the timer fires once and then stops.
				durationTimer.setRepeats( false );
			}
		}
		
		return (boolean)function.exitFunction( bScriptStarted );
	}

	/**
	 * Saves the workspace object record in script
	 * 
	 * @param PBased
	 * 			  workspaceObject
	 * 
	 * @return none
	 */
	public void saveWorkspaceRecord( PBased workspaceObject ) {
		
		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "saveWorkspaceRecord( PBased )" );

		String sTopologyID = (String)workspaceObject.getProperty("-5001");
		String sObjectType = (String)workspaceObject.getProperty("-1021A");
		String sInstanceId = (String)workspaceObject.getProperty("-1020");
		String sParentId = (String)workspaceObject.getProperty("-2400");
		String sWorkspaceId = (String)workspaceObject.getProperty("-10105");

		// Only numeric keys are written, and the reader accepts them. A missing property is
		// written as the text "null".
		String scriptLine = "-5001" + "=" + sTopologyID + "&" +
		"-1021A" + "=" + sObjectType + "&" +
		"-1020" + "=" + sInstanceId + "&" +
		"-2400" + "=" + sParentId + "&" +
		"-10105" + "=" + sWorkspaceId;

		script.put( SCRIPT_KEY + WORKSPACE_COUNT, scriptLine );

		// Keys are numbered from 1 in recording order, which matches the playback counter.
		WORKSPACE_COUNT = WORKSPACE_COUNT + 1;

		function.exit();
	}


	/**
	 * Start recording workspace switching script
	 * 
	 * @param String
	 * 			  scriptName
	 *            
	 * @return None
	 */
	public void startRecordingScript( String scriptName ) {
		
		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "startRecordingScript( String )" );

		workspaceSwitchScriptRecording = true;
		workplace.getNavigator().getCurrentWorkspace().decorateFrame();

		function.print( "WorkspaceSwitchingManager: Start recording workspace switching script " + scriptName + ". " );

		function.exit();
	 }

	/**
	 * Stop recording workspace switching script and save it
	 * 
	 * @param String
	 * 			  scriptName
	 *            
	 * @return None
	 */
	public void stopRecordingScript( String scriptName ) {
	
		ContextGroup contextgroup = null;

		Function function = unit.entry( entryOf.Public, "stopRecordingScript( String )" );

		workspaceSwitchScriptRecording = false;
		workplace.getNavigator().getCurrentWorkspace().decorateFrame();

		try {
			script.store( new FileOutputStream( USER_HOME_DIR + File.separator + scriptName ), null );
			function.print( "WorkspaceSwitchingManager: Succesfully saved script " + scriptName + ". " );
		} catch( IOException e ) {
			function.print( "ERROR: Cound not save script " + scriptName + ". " );
		}

		script.clear();
		WORKSPACE_COUNT = 1;

		function.print( "WorkspaceSwitchingManager: Stop recording workspace switching script. " );
		
		function.exit();
	}
}

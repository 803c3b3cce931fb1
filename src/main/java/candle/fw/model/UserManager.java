package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.Enumeration;

/**
* The UserManager provides a simple client side interface to getting user and group information 
* from the server.
*/
public final class UserManager
{
	/** Standard Candle Copyright field. */
	public static final String copyright = FW_Globals.IBMCopyright;
	/**
	 * Holds the SecurityKey class when it could be loaded by name at class initialisation, and
	 * null otherwise. Every reflective use checks it for null first, so the class can be left out
	 * of the classpath.
	 */
	public static Class classSecurityKey = null;

	/**
	* Reference to the SecurityKey.unprotectString method.
	*/
	public static Method methodUnprotectString = null;
	
	static Unit unit = null;
	static {
		unit =
			new Unit(
				"UserManager",
				"candle.fw.pres",
				"1.33");
		try
		{
			// The class is looked up by name rather than imported so that UserManager still loads
			// without it. On failure it stays null and the error is only traced.
			classSecurityKey = Class.forName("candle.fw.util.SecurityKey");
		}
		catch (Exception e)
		{
			classSecurityKey = null;
			Function f = unit.entry(entryOf.Public, "User - STATIC construct");
			f.print(e, true);
			f.exit();
		}
	}
		
	/**
	 * These copy the User key layout constants so callers can use them through UserManager. They
	 * are copied once at class initialisation, so later changes to the User fields are not
	 * reflected here.
	 */
	public static int KEY_PART_COUNT = User.KEY_PART_COUNT;
	public static int KEY_REALM_INDEX = User.KEY_REALM_INDEX;
	public static int KEY_OBJECTID_INDEX = User.KEY_OBJECTID_INDEX;
	public static int KEY_OBJECTNAME_INDEX = User.KEY_OBJECTNAME_INDEX;
	public static int KEY_PERMISSION_INDEX = User.KEY_PERMISSION_INDEX;
	public static String KEY_SEPARATOR = User.KEY_SEPARATOR;

	
	// Currently logged on userid
	private static User currentUser = null;
	/**
	 * Both are set by addUser when the server answers with a PropertySet. lastUserAddReq stays
	 * null until then, and getLastUserAdded uses that null to mean nothing was added.
	 */
	private static String lastUserAddReq = null;
	private static String lastUserAdded = null;
	
	public static User defaultUser = null;
	
	/**
	 * Constant indicating that a list of users should be returned by a method.
	 * 
	 * @see #getArrayForTable(int)
	 */
	public static final int TYPE_USERS = 0;
	/**
	 * Constant indicating that a list of user groups should be returned by a method.
	 * 
	 * @see #getArrayForTable(int)
	 */
	public static final int TYPE_USERGROUPS = 1;
	
	// Array of info about all user listed for the realm	
	private static Array arrayUsers = null;
	// Array of info about all user groups listed for the realm
	private static Array arrayUserGroups = null;
		
	/**
	* Creates a new UserManager instance.
	*/
	public UserManager()
	{
		super();	
	} 

	public static User getCurrentUser()
	{		
		return currentUser;
	}

	/**
	 * Reads the logon SecurityKey through SecurityKeyMgr and passes its user id and password to
	 * the authorizer. A null authorizer makes this a no-op. Each failure is rethrown only when
	 * error tracing is on; otherwise it is dropped and the remaining steps still run.
	 */
	public static void authorizeCurrentUser(Authorizer authorizer)
	throws Exception
	{
		Function f = unit.entry(entryOf.Public, "authorizeCurrentUser(Authorizer)");
		if(authorizer != null){
			Class classSecurityKeyMgr = null;
			try
			{
				classSecurityKeyMgr = Class.forName("candle.fw.util.SecurityKeyMgr");
			}
			catch (Exception e)
			{
				if(f.isTracing(classOf.Error))
				{
					f.print("EXCEPTION: Unable to construct class object for classSecurityKeyMgr: " + e.toString());
					f.print(e, true);
					throw e;					
				}
				// Unable to construct some key artifact for authentication, this means no logon performed
			}
			// This tests SecurityKey, not SecurityKeyMgr, so the manager method is looked up only
			// when the key class was loaded at startup.
			if(classSecurityKey != null){
				Object securityKey = null;
				Method methodGetLogonSecurityKey = null;
				try
				{
					methodGetLogonSecurityKey = classSecurityKeyMgr.getMethod("getLogonSecurityKey", new Class[]{boolean.class});						
				}
				catch (Exception e)
				{
					if(f.isTracing(classOf.Error))
					{
						f.print("EXCEPTION: Unable to construct method object for classSecurityKeyMgr.getLogonSecurityKey: " + e.toString());
						f.print(e, true);
						throw e;					
					}
					// Unable to construct some key artifact for authentication, this means no logon performed
				}
				try{
					// Invoked as a static method with false as its only argument. A null key skips
					// authorisation altogether.
					securityKey = methodGetLogonSecurityKey.invoke(null, new Object[]{Boolean.FALSE});					
					if(securityKey != null){
						Method methodGetUserId = null;
						Method methodGetPassword = null;
						try
						{
							methodGetUserId = classSecurityKey.getMethod("getUserId", new Class[]{int.class});						
							methodGetPassword = classSecurityKey.getMethod("getPassword", new Class[]{int.class});
						}
						catch (Exception e)
						{
							if(f.isTracing(classOf.Error))
							{
								f.print("EXCEPTION: Unable to construct method objects for accessing SecurityKey credentials: " + e.toString());
								f.print(e, true);
								throw e;					
							}
							// Unable to construct some key artifact for authentication, this means no logon performed
						}
						PropertySet ps = new PropertySet();
						// Both credentials are read with index 1 and stored under the property ids
						// the authorizer expects.
						ps.putProperty("-1020",    methodGetUserId.invoke(securityKey, new Object[]{new Integer(1)}));
						ps.putProperty("-12100", methodGetPassword.invoke(securityKey, new Object[]{new Integer(1)}));
						try
						{
							authorizer.authorize(ps, null, false);
						}
						catch (PBasedException e) // Assuming some other error
						{
							if(f.isTracing(classOf.Error))
							{
								f.print("EXCEPTION: General processing error authorizing user: " + e.toString());
								f.print(e, true);
								throw e;					
							}
						}
						catch (ConnectException e) // Unable to connect to server
						{
							if(f.isTracing(classOf.Error))
							{
								f.print("EXCEPTION: Unable to connect to server: " + e.toString());
								f.print(e, true);
								throw e;					
							}
						}
						catch (Exception e)
						{
							if(f.isTracing(classOf.Error))
							{
								f.print("EXCEPTION: Unknown exception when attempting to re-authorize user: " + e.toString());
								f.print(e, true);
								throw e;					
							}
						}
					}
				}
				catch (Exception e)
				{
					if(f.isTracing(classOf.Error))
					{
						f.print("EXCEPTION: Unknown exception when attempting to invoke getLogonSecurityKey: " + e.toString());
						f.print(e, true);
						throw e;					
					}
				}
			}
		}
		f.exit();
	}
	
	/**
	 * Swaps in the new current user and returns the one it replaced. It may be null. Synchronized
	 * so that concurrent swaps each see a consistent previous value.
	 */
	public static synchronized User setCurrentUser( User aCurrentUser )
	{
		Function f = unit.entry(entryOf.Public, "setCurrentUser(User)");
		User previousUser = null;
		previousUser = currentUser;
		currentUser = aCurrentUser;
		return (User)f.exitFunction(previousUser);
	}

	public static Array getPermissionXRef(String aPermission)
	{
		return User.getPermissionXRef(aPermission);
	}
	public static Array getDependentXRef(String aDependent)
	{
		return User.getDependentXRef(aDependent);
	}
	public static String[] getKeyParts(String aKey)
	{
		return User.getKeyParts(aKey);
	}
	public static String getFullKey(String[] keyParts)
	{
		return User.getFullKey(keyParts);
	}
	
	/**
	* Request the Users and UserGroups from the server and return the Users or the UserGroups, depending on the type
	*/
	public static Array getUsers(int UserType) {
		// Always re-queries the server before answering, so each call replaces both cached arrays.
		// A type other than the two constants returns null.
		Function f = unit.entry(entryOf.Public, "getUsers(int)");
		requestUsers();
		Array returnArray = null;
		if(UserType == TYPE_USERS){
			returnArray = arrayUsers;		
		}else if(UserType == TYPE_USERGROUPS){
			returnArray = arrayUserGroups;					
		}
		return (Array)f.exitFunction(returnArray);
	}
	/**
	* Request Users and UserGroups from the server, create cache of data
	*/
	public static synchronized void requestUsers(){
		Function f = unit.entry(entryOf.Public, "requestUsers()");
		// The arrays are replaced before the request is made. If the request fails, callers see
		// empty lists rather than the previous data.
		arrayUsers = new Array();
		arrayUserGroups = new Array();
		PBasedRequest r = null;
		try 
		{		
			// Make a request to get the list of all the users, the reply is a PropertySet
			PropertySet ps = new PropertySet();
			// Asks for summary records only. The full details are fetched per user by getUser.
			ps.putProperty("-12106", Boolean.valueOf(false));
			
			r = RequestFactory.makeRequest("USER", 0, "USER", "*", ps);
			r.setUser( getCurrentUser() );
			r.execute();
		} 
		catch (RequestException re) 
		{
			// A RequestException is only traced. Execution falls through to read the result from
			// the same request object.
			if(f.isTracing(classOf.Error)){
				f.print("Request Exception: Get Users failed, " + re.toString());
			}
		}
		catch (Exception e) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("EXCEPTION: Unable to get User list: " + e.toString());
			}
			if( r != null ) {
				r.cleanup();
			}
			throw new FailedOperationException();
		} 
		// The cached default user is dropped here, so the next getDefaultUser fetches it again.
		Object o = r.getResult();
		defaultUser = null;
		if ( o instanceof PropertySet ) 
		{
			PropertySet psUsers = (PropertySet)o;			
			
			Object psUser = null;
			Enumeration users = psUsers.propertyElements();
			while( users.hasMoreElements() ) {
				PropertyElement user = (PropertyElement)users.nextElement();
				psUser = user.getValue();
				// Must use instanceOf here since the Server can bind directly 
				// to a class if there is only a single value
				if( psUser instanceof PropertySet ) {
					PropertySet ps = (PropertySet)psUser;
					User userRecord = new User( (String)ps.getProperty("-12000") );
					userRecord.setUserIdAsTyped((String)ps.getProperty("-12002",""));
					userRecord.setName( (String)ps.getProperty("-1022","") );
					userRecord.setUniqueId( (String)ps.getProperty("-12003","") );
					userRecord.setDescription( (String)ps.getProperty("-1023","") );
					userRecord.setLastModUser( (String)ps.getProperty("-1041","") );
					userRecord.setLastModDate( (String)ps.getProperty("-1040","") );					
					// The record was just built from server data, so it starts out not dirty.
					userRecord.setDirty( false );
					// Ids starting with "*" are user groups
					if(!userRecord.getUserId().startsWith("*")){
						arrayUsers.add(userRecord);
					}
					else
					{
						arrayUserGroups.add(userRecord);
					}
				}
			}
		}

		// Release the request object, the users are cached here.
		if( r != null ) {
			r.cleanup();
		}
		f.exit();
		return;
	}
	
	/**
	 * Request DName List from the server
	 * @param searchString The initial substring of the name(s) requested
	 * @param displayServer The domain to find the names in, may be null.
	 * @return An array of String intentifiers
	 */
	public static Array getDNameList(String searchString, String displayServer) 
	{
		Function f = unit.entry(entryOf.Public, "getDNameList(String, String )");
		PBasedRequest r = null;
		Array arrNames = null;
		boolean requestFailed = false;
		PropertySet ps = new PropertySet();
		if(displayServer != null){
			ps.putProperty("-12005", displayServer);
		}
		try 
		{
			// Only the AUTHENTICATION request names the search string as its object. The display
			// server is sent only when one is given.
			r = RequestFactory.makeRequest("AUTHENTICATION", 0, "-12004", searchString, ps);
			r.execute();
		} 
		catch (RequestException re) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("Request Exception: GetDNameList failed, search string: " + searchString);
			}
			// On a RequestException this returns null rather than throwing. Any other exception
			// becomes a FailedOperationException.
			requestFailed = true;
		}
		catch (Exception e) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("EXCEPTION: Unable to get DNameList: " + e.toString());
			}
			if( r != null ) {
				r.cleanup();
			}
			throw new FailedOperationException();
		} 
		if(!requestFailed){
			Object o = r.getResult();
			if ( o != null ) 
			{
				if ( o instanceof PropertySet ) 
				{				
					PropertySet ps2 = (PropertySet)o;			
					// The names come back under the same property id that was used to send the
					// search.
					arrNames = (Array)ps2.getProperty("-12004");
				}
			}
		}
		// Release the request object.
		if( r != null ) {
			r.cleanup();
		}
		return (Array)f.exitFunction(arrNames);
	}
	
	public static User getUser( String userId, boolean fullDetails ){
		return getUser( userId, fullDetails, false );		
	}
	
	/**
	* Request a single User from the server.
	*/
	public static User getUser( String userId, boolean fullDetails, boolean addMembers ) {
		Function f = unit.entry(entryOf.Public, "getUser(String, boolean, boolean)");
		PBasedRequest r = null;
		User user = null;
		boolean requestFailed = false;
		PropertySet ps1 = new PropertySet();
		ps1.putProperty("-12106", Boolean.valueOf(fullDetails));
		ps1.putProperty("-12108", Boolean.valueOf(addMembers));
		try 
		{
			r = RequestFactory.makeRequest("USER", 0, "USER", userId, ps1);
			r.setUser( getCurrentUser() );
			r.execute();
		} 
		catch (RequestException re) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("Request Exception: Get User failed, userID requested: " + userId + ", fullDetails = " + fullDetails);
			}
			requestFailed = true;
		}
		catch (Exception e) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("EXCEPTION: Unable to get specific User: " + e.toString());
			}
			if( r != null ) {
				r.cleanup();
			}
			throw new FailedOperationException();
		} 
		
		if(!requestFailed){
			Object o = r.getResult();
			if ( o != null ) 
			{
				if ( o instanceof PropertySet ) 
				{				
					PropertySet ps2 = (PropertySet)o;			
					user = new User( (String)ps2.getProperty("-12000") );
					// All raw properties are copied first. The typed setters after it then set the
					// known fields explicitly, with empty values as defaults.
					user.setProperties(ps2.getProperties());
					user.setName( (String)ps2.getProperty("-1022","") );
					user.setUserIdAsTyped( (String)ps2.getProperty("-12002","") );
					user.setUniqueId( (String)ps2.getProperty("-12003","") );
					user.setDescription( (String)ps2.getProperty("-1023","") );
					user.setLastModUser( (String)ps2.getProperty("-1041","") );
					user.setLastModDate( (String)ps2.getProperty("-1040","") );
					Object perms = ps2.getProperty("-2012");
					user.setPermissions( perms instanceof PropertySet ? (PropertySet)perms : new PropertySet() );
					Object groupPerms = ps2.getProperty("-2012a");
					user.setGroupPermissions( groupPerms instanceof PropertySet ? (PropertySet)groupPerms : new PropertySet() );
					Object t = ps2.getProperty("-12108");
					// The graph is set only when the reply really contains one, so users fetched
					// without addMembers keep no graph.
					if(t instanceof PBasedGraph) user.setUserGraph((PBasedGraph)t);
					user.setDirty(false);
				}
			}
		}
		// Release the request object.
		if( r != null ) {
			r.cleanup();
		}
		return (User)f.exitFunction(user);
	}
	
	public static String putUser( User aUser ){
		Function f = unit.entry(entryOf.Public, "putUser(UserRecordDef)");
		return putUser( aUser, true, false, null );	
	}

	public static String putUser( User aUser, boolean fullDetails ){
		Function f = unit.entry(entryOf.Public, "putUser(UserRecordDef)");
		return putUser( aUser, fullDetails, false, null );
	}

	/**
	 * Saves a user and returns null on success, or a message id on failure. The follow-up steps
	 * below run whether or not the save worked. aUser must be non-null, and a current user must be
	 * set.
	 */
	public static String putUser( User aUser, boolean fullDetails, boolean forceUpdate, Authorizer authorizer) 
	{
		Function f = unit.entry(entryOf.Public, "putUser(UserRecordDef, boolean, boolean)");
		String msgId = null;
		PBasedRequest r = null;
		String userId = aUser.getUserId();
		PropertySet ps = new PropertySet();
		
		String[] membersOf = aUser.getMembersOfList();
		if(membersOf != null){
			ps.putProperty("-12110", membersOf);
		}
		String[] members = aUser.getMembersList();
		if(members != null){
			ps.putProperty("-12109", members);
		}			
		
		ps.putProperty("USER", aUser.toPropertySet(fullDetails));		
		if( forceUpdate ) {
			// Sent only when forceUpdate is set.
			ps.putProperty("-2031", new Long(1));
		}
		try 
		{
			r = RequestFactory.makeRequest("USER", 1, "USER", userId, ps);
			r.setUser( getCurrentUser() );
			r.execute();
		} 
		catch (RequestException re) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("Request Exception: Save User failed, " + re.toString() );
			}
			msgId = re.getMessage();
		}
		catch (Exception e) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("EXCEPTION: Unable to put specific User: " + e.toString());
			}
			msgId = "PANEL_USER_UPDATEFAILED_ERROR"; 
		}
		
		// If the updated User was the currently logged on User, reauthorize the current user
		if(currentUser.getUserId().equals(userId)){
			try{
				authorizeCurrentUser(authorizer);
				// Notify the listeners that the currentUser Security info has changed.
				SystemStateMgr.fireCurrentUserChanged();
			}catch (Exception e){
				f.print("EXCEPTION: Unable to authorize user: " + e.toString());
				f.print(e, true);
			}
		}
		
		// Release the request object.
		if( r != null ) {
			r.cleanup();
		}
		// If we updated the defaultUser then we also must update the static attribute as well.  Since 
		// getUser() requeries the server we need to do this, in order to maintain the cached defaultUser info.
		if(defaultUser == null){
			getDefaultUser();
		}
		if(userId.equals(defaultUser.getUserId())){
			// A copy is kept, so later edits to aUser do not change the cached default.
			defaultUser = new User(aUser);
		}
		
		// These are called before updateArray
		aUser.setMembers();
		aUser.setMembersOf();
		
		// If the update failed, there is no need to do all this
		if(msgId == null){
			updateArray(aUser);
		}
		return (String)f.exitFunction(msgId);
	}
	
	/**
	* Add a single User to the server.
	*/
	public static boolean addUser( User aUser )
	{
		Function f = unit.entry(entryOf.Public, "addUser(UserRecordDef)");
		boolean success = true;
		PBasedRequest r = null;
		
		PropertySet ps = new PropertySet();
		String[] membersOf = aUser.getMembersOfList();
		if(membersOf != null){
			ps.putProperty("-12110", membersOf);
		}
		String[] members = aUser.getMembersList();
		if(members != null){
			ps.putProperty("-12109", members);
		}
		// The id as typed is stored explicitly so the server receives it even if the property set
		// lacks it.
		aUser.putProperty("-12002", aUser.getUserId()); //ensure userid is placed on the property set
		ps.putProperty("USER", aUser.toPropertySet(true));
		try 
		{
			r = RequestFactory.makeRequest("USER", 10, "USER", aUser.getUserId(), ps);
			r.setUser( getCurrentUser() );
			r.execute();
			Object o = r.getResult();
			if ( o != null ) 
			{
				if ( o instanceof PropertySet ) 
				{
					// Both are reset to empty strings before the reply is read. If there is no
					// SecurityKey class, getLastUserAdded then returns a pair of empty strings.
					lastUserAddReq = "";
					lastUserAdded = "";
					if(classSecurityKey != null){
						// Unprotect the user id returned by the server
						if(methodUnprotectString == null){							
							// Resolved once and kept in the public static field for later calls.
							methodUnprotectString = classSecurityKey.getMethod("unprotectString", new Class[]{ String.class });						
						}
						if(methodUnprotectString != null){
							// The server returns the assigned id in protected form, and it is
							// decoded here before use.
							lastUserAdded = (String)methodUnprotectString.invoke(null, new Object[]{ (String)( (PropertySet)o).getProperty("-12000") });
						}
					}
					if(lastUserAdded != null && lastUserAdded.length() > 0){
						lastUserAddReq = aUser.getUserId();
						// From here on aUser carries the server-assigned id, so updateArray files
						// it under that id.
						aUser.setUserId(lastUserAdded);
					}
				}
			}
		} 
		catch (RequestException re) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("Request Exception: Create User failed, " + re.toString());
			}
			success = false;
		}
		catch (Exception e) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("EXCEPTION: Unable to get specific User: " + e.toString());
				f.print(e, true);
			}
			if( r != null ) {
				r.cleanup();
			}
			throw new FailedOperationException();
		} 

		if(success){
			updateArray(aUser);
		}
		// Release the request object.
		if( r != null ) {
			r.cleanup();
		}
		return (boolean)f.exitFunction(success);
	}
	
	/**
	 * Returns the requested and the assigned user id of the last added user, or null if none was added
	 */
	public static Pair getLastUserAdded(){
		Function f = unit.entry(entryOf.Public, "getLastUser()");
		Pair rc = null;
		if(lastUserAddReq != null){
			rc =  new Pair(lastUserAddReq, lastUserAdded); 
		}
		return (Pair) f.exitFunction(rc);
	}

	/**
	 * Returns the default user profile
	 */
	public static synchronized User getDefaultUser() {
		Function f = unit.entry(entryOf.Public, "getDefaultUser()");
		// Fetched lazily with full details. If the default profile cannot be read, a copy of the
		// current user stands in for it. Both cases are registered with SingletonManager.
		if(defaultUser == null){
			defaultUser = getUser("_ USER _", true);
			if(defaultUser == null){
				if(f.isTracing(classOf.Error))f.print("Could not access DefaultUser Profile, using current user");
				defaultUser = new User( getCurrentUser() );
			}
			SingletonManager.add(defaultUser);
		}
		return (User)f.exitFunction(defaultUser);
	}
	
	
	/**
	* Remove/delete a single User from the server.
	*
	* @param  userId The target user id key that is to be removed/deleted
	* @return boolean Status indicating if the remove was successful
	*/
	public static boolean removeUser( String userId ) 
	{
		Function f = unit.entry(entryOf.Public, "removeUser(String)");
		PBasedRequest r = null;
		boolean success = true;
		try 
		{
			// Operation 2 is the delete. On success, the entry is also removed from the cached
			// arrays.
			r = RequestFactory.makeRequest("USER", 2, "USER", userId, new PropertySet());
			r.setUser( getCurrentUser() );
			r.execute();
		} 
		catch (RequestException re) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("Request Exception: Remove User failed, " + re.toString() );
			}
			success = false;
		}
		catch (Exception e) 
		{
			if(f.isTracing(classOf.Error)){
				f.print("EXCEPTION: Unable to remove a User: " + e.toString());
			}
			if( r != null ) {
				r.cleanup();
				r = null;
			}
			throw new FailedOperationException();
		} 
		if( r != null ) {
			r.cleanup();
			r = null;
		}
		if(success){
			removeFromArray(userId);
		}
		return (boolean)f.exitFunction(success);
	}
	
	/**
	Translates a given Term into the list of String Identifiers that define the value.
	@param  theTerm    A given permission term
	@return    result    The list of String Identifiers
	**/
	public static String translateTerm(String theTerm) {
		return User.translateTerm(theTerm);
	} 	
	
	/**
	* This method is used to retrieve the array of Users.  If any User
	* is added to the system this list may need to be refreshed.
	*/
	public static Array getUserArray(){
		return arrayUsers;
	}
	public static Array getUserGroupArray(){
		return arrayUserGroups;
	}	
	/**
	* This method is used to retrieve the array of Users and Usergroups.  If any User
	* is added to the system this list may need to be refreshed.
	*/
	public static Array getUserAndUserGroupArray(){
		// Builds a new array each call, with users first and then groups. Changing the result does
		// not touch the caches.
		Array arr = new Array();
		if(arrayUsers != null){
			for(int i = 0; i < arrayUsers.size(); i++){
				arr.add(arrayUsers.at(i));
			}
		}
		if(arrayUserGroups != null){
			for(int i = 0; i < arrayUserGroups.size(); i++){
				arr.add(arrayUserGroups.at(i));
			}
		}
		return arr;
	}
	
	/**
	 * Returns an Array of User or UserGroup objects depending on the requested type
	 * @param type The type of array requested.
	 * @return The requested array
	 */
	public static Array getArrayForTable(int type){
		Array arr = null;
		switch(type){
			case TYPE_USERS:
				arr = arrayUsers;
				break;
			case TYPE_USERGROUPS:
				arr = arrayUserGroups;
				break;
			// Unknown types fall back to the user list.
			default:
				arr = arrayUsers;
				break;
		}
		return arr;
	}
	
	/**
	 * Ids starting with "*" are looked up among the groups. Only the first matching entry is
	 * removed. The cache must already have been loaded.
	 */
	public static void removeFromArray(String key){
		Array whichTable = null;
		if(!key.startsWith("*")){
			whichTable = arrayUsers;
		}else{
			whichTable = arrayUserGroups;
		}
		for(int i = 0; i < whichTable.size(); i++){
			User u = (User)whichTable.at(i);
			if(u.getUserId().equals(key)){
				whichTable.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Replaces a matching entry in place, so its position is kept, or appends a new one. Nothing
	 * happens if the cache was never loaded.
	 */
	public static void updateArray(User u){
		Array whichTable = null;
		if(!u.getUserId().startsWith("*")){
			whichTable = arrayUsers;
		}else{
			whichTable = arrayUserGroups;
		}
		int ndx = -1;
		if(whichTable != null){
			for(int i = 0; i < whichTable.size(); i++){
				User uu = (User)whichTable.at(i);
				if(uu.getUserId().equals(u.getUserId())){
					ndx = i;
					break;
				}
			}
			if(ndx == -1){
				whichTable.add(u);
			}else{
				whichTable.put(ndx, u);
			}
		}
	}
	
	/**
	 * This method provides a space separated String of UserId keys that the current 
	 * UserManager.getCurrentUser() is a member of.  Rethrieval of this String is based on
	 * the relationships of the current User to UserGroups, and the relationships to UserGroups
	 * to other UserGroups as well.  In other words, this String provides the breadth and depth of
	 * any UserGroups the current User is a member of.
	 * @return String
	 */
	public static String getAllMembersOfForCurrentUser(){
		return getMembersOfForUser(getCurrentUser().getUserId(), true);
	}
	
	/**
	* This method provides a space separated String of UserId keys that the given userId User
	* is a member of.  Rethrieval of this String is based on
	* the relationships of the given userId to UserGroups, and, if traceAllLevels is true, 
	* the relationships to UserGroups to other UserGroups as well.  
	* In other words, this String provides the breadth and depth of
	* any UserGroups the current User is a member of.
	* @return String
	*/
	public static String getMembersOfForUser(String userId, boolean traceAllLevels) {
		Function f = unit.entry(entryOf.Public, "getMembersOfForUser(String,boolean)");
		Array ret = new Array();
		
		if(userId != null) {
			// Queries the server with addMembers set so the membership list is filled in. The ids
			// in the result appear once each, in the order they were first seen. For example,
			// groups *A and *B, with *A inside *C, give "*A *C *B".
			User iu = UserManager.getUser( userId, false, true );
			String[] membersOfArray = iu == null ? null : iu.getMembersOfList();
			for(int i = 0; membersOfArray != null && i < membersOfArray.length; i++){
				String uid = membersOfArray[i];
				if(!ret.contains(uid)){
					ret.add(uid);
					if(traceAllLevels){
						addMembersOfForUserGroup(uid, ret);
					}
				}
			}
		}
		StringBuffer buff = new StringBuffer();
		if(ret != null && ret.size() > 0){
			for(int i = 0; i < ret.size(); i++){
				if(i != 0){
					buff.append(" ");
				}
				buff.append(ret.at(i));
			}
		}
		if(f.isTracing(classOf.Detail))f.print("getMembersOfForUser=" + buff.toString());
		return (String)f.exitFunction(buff.toString());
	}
	
	/**
	 * Walks up the group tree depth-first, making one server request per group visited. It
	 * recurses only into listed parents that were not already in ret.
	 */
	private static void addMembersOfForUserGroup(String userGroupId, Array ret){
		Function f = unit.entry(entryOf.Private, "addMembersOfForUserGroup(String,Array)");

		User iu = UserManager.getUser( userGroupId, false, true );
		String[] membersOfArray = iu == null ? null : iu.getMembersOfList();
		for(int i = 0; membersOfArray != null && i < membersOfArray.length; i++){
			String uid = membersOfArray[i];
			if(!ret.contains(uid)){
				ret.add(uid);
				addMembersOfForUserGroup(uid, ret);
			}
		}
		f.exit();
	}
}

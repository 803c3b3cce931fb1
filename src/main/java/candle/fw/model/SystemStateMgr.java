/*
 * Keeps one shared property model holding system-wide runtime state and exposes it through static
 * methods that read and write properties under fixed string keys. The single instance is created
 * at class load by the static initializer through make, which calls the private constructor; the
 * constructor stores itself in the static manager field. Most accessors throw
 * InvalidOperationException while that field is still null. Foreground, background and
 * remote-operation flags are nested counters kept by setBusy and read by isBusy, while startup,
 * shutdown and workspace-switch flags are plain Booleans. The server state is an integer whose
 * prior value is kept under a second key, and listeners register directly on the underlying model.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.InvalidOperationException;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

/**
* The SystemStateMgr object models the state of the system.
* It is a singleton (i.e. there is only one SystemStateMgr object in
* the entire system). It has a set of static access methods.
* The constructor is private. It's instantiated using the public static make method.
*
*/
public class SystemStateMgr extends PBasedModel
   {

   /**
   * The server states tracked in the system state
   */
   public static final int SERVER_AVAILABLE     = 0;
   public static final int SERVER_DEGRADED      = 1;
   public static final int SERVER_UNAVAILABLE   = 2;
   /**
    * INVALID_LOGIN is the one state that setServerState applies again even when it equals the
    * current state.
    */
   public static final int INVALID_LOGIN        = 3;
   /**
    * Indexed by the state constants above, so the entry order must match their values 0 to 3;
    * setServerState uses it to build its messages.
    */
   final static String []SERVER_STATE_STRINGS   =  { "Server Available", "Server Degraded", "Server Unavailable",
                                                     "Login Failed"
                                                   };

   /**
   * Trace Support */
   public static final String        copyright      = FW_Globals.IBMCopyright;
   /**
    * Each method gets its trace Function from this unit through entry and closes it with exit or
    * exitFunction.
    */
   static Unit                       unit           = new Unit("SystemStateMgr","candle.fw.model","1.10");
   /**
    * The singleton instance, assigned only by the constructor and null until then.
    */
   private static SystemStateMgr     manager        = null;

    
   static { try { make();} catch ( Exception p){}}


    /**
     * Constructs the instance only when manager is null; the constructor assigns manager itself,
     * so the new object's reference is not kept here. An InstantiationException from the
     * constructor is traced at error level and rethrown to the caller.
     */
    public static SystemStateMgr make() throws InstantiationException
       {
       Function function = unit.entry(entryOf.Public,"make()");
       try
          { if( manager == null) new SystemStateMgr();}
       catch( InstantiationException ex)
          {if( function.isTracing( classOf.Error))
               function.print(  "EXCEPTION: InstantiationException --> Unable to instantiate SystemStateMgr object");
          throw ex;
          }
       return (SystemStateMgr)function.exitFunction(manager);
       }

    /**
     * Returns the current instance without creating one; the static initializer normally creates
     * it when the class loads.
     */
    public static SystemStateMgr getManager()
       {
       Function function = unit.entry(entryOf.NoTrace,"getManager");
       return (SystemStateMgr)function.exitFunction(manager);
       }
 
    /**
    * returns a boolean that indicates whether the fg is busy. The fg is
    * busy while a request is in progress. 
    * @return boolean true if the fg is busy
    */ 
    public static synchronized boolean isForegroundBusy()
       {
      
       Function function = unit.entry(entryOf.Restricted,"isForegroundBusy()");
       boolean   result  = false;
       if( manager == null) 
          throw  new InvalidOperationException( "System State manager not yet constructed");
       // Foreground is busy while the nested count under its key is above zero; an absent key
       // reads as not busy.
       result = manager.isBusy( "-900");
       return function.exitFunction(result);
       }

    /**
     * True raises the foreground count by one and false lowers it, never below zero. The result is
     * true while a request is still open, e.g. set, set, clear returns true, true, true, and a
     * second clear returns false.
     */
    public static synchronized boolean setForegroundBusy( boolean fSet )
       {
       
       Function function = unit.entry(entryOf.Restricted,"setForegroundBusy(boolean)");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       return function.exitFunction(manager.setBusy( fSet, "-900"));
       }

    /**
    * returns a boolean that indicates whether the bg is busy. The bg is
    * busy while a request is in progress. 
    * @return boolean true if the bg is busy
    */ 
    public static synchronized boolean isBackgroundBusy()
       {
     
       Function function = unit.entry(entryOf.Restricted,"isBackgroundBusy()");
       boolean   result  = false;
      
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // Background busy uses the same nested counter as foreground, under its own key.
       result = manager.isBusy( "-901");
       return function.exitFunction(result);
       }

    public static synchronized boolean setBackgroundBusy( boolean fSet )
       {
        
        Function function = unit.entry(entryOf.Restricted,"setBackgroundBusy(boolean)");
        if( manager == null)
            throw  new InvalidOperationException( "System State manager not yet constructed");
    
        // Nested like setForegroundBusy: each true needs a matching false before isBackgroundBusy
        // returns false.
        return function.exitFunction(manager.setBusy( fSet, "-901"));
       }

    /**
    * resets both the foreground and the background busy state.
    */
    public static synchronized void resetBusyState()
       {
      
       Function function = unit.entry(entryOf.Restricted,"resetBusyState()");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");
       // Each key is reset through the string overload, which drains its nested count to zero.
       resetBusyState( "-900");
       resetBusyState( "-901");
       function.exit();
       }

    /**
    * logically resets all the nested busy state for the given key.
    */       
    public static synchronized void resetBusyState( String stateKey )
       {
       
       // Accepts the same key literals that resetBusyState() passes, and any other key throws
       // IllegalArgumentException. The loop calls the setter with false until it reports not busy,
       // e.g. a count of 3 goes to 2, 1 and 0 in three calls, and an absent key is stored as 0 in
       // a single call.
       Function function = unit.entry(entryOf.Restricted,"resetBusyState(String)");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");
    
       /*
       * Rather than removing the property, the busy count is decremented
       * until it reaches zero.
       */
       if( stateKey == "-900")
          {
          while( setForegroundBusy(false));
          }
       else if( stateKey == "-901")
          {
          while( setBackgroundBusy(false));
          }
       else 
          throw new IllegalArgumentException();
       function.exit();
       }

    /**
    * returns a boolean that indicates whether a remote operation is in progress.
    * @return boolean true if an operation is in progress, false otherwise
    */ 
    public static synchronized boolean isRemoteOperationInProgress()
       {
         Function function = unit.entry(entryOf.Restricted,"isRemoteOperationInProgress()");
       boolean   result  = false;
        if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");
    
       // Remote operations use the nested busy counter, so this is true while the count under its
       // key is above zero.
       result = manager.isBusy( "-910");
        return function.exitFunction(result);
       }

    public static synchronized boolean setRemoteOperationInProgress( boolean fSet )
       {
       
       Function function = unit.entry(entryOf.Restricted,
               "setRemoteOperationInProgress(boolean)");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // Each true must be matched by a false before isRemoteOperationInProgress returns false
       // again.
       return function.exitFunction(manager.setBusy( fSet, "-910"));
       }

    /**
    * returns a boolean that indicates whether the startup is in progress.
    * @return boolean true if the system is in the process of starting up
    */ 
    public static synchronized boolean isStartupInProgress()
       {
        
       Function function = unit.entry(entryOf.Restricted,"isStartupInProgress()");
       boolean   result  = false;
       Object value      = null;
        
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");
       // Stored as a Boolean by setStartupInProgress; it is absent until first set, which reads as
       // false.
       value = manager.getProperty( "-915");
       if( value != null )
          result = ((Boolean)value).booleanValue();
       return function.exitFunction(result);
       }

    public static synchronized void  setStartupInProgress( boolean fSet )
       {
       
       Function function = unit.entry(entryOf.Public,"setStartupInProgress(boolean)");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // Starting up clears the shutdown flag first, so these setters never leave both flags true;
       // passing false leaves the shutdown flag as it is.
       if( fSet )
          manager.putProperty( "-916", false);

       manager.putProperty( "-915",fSet);
       function.exit();
       }

    
    /**
    * returns a boolean that indicates whether the shutdown is in progress.
    * @return boolean true if the system is in the process of shutting down
    */ 
    public static synchronized boolean isShutdownInProgress()
       {
       
       Function function = unit.entry(entryOf.Restricted,"isShutdownInProgress()");
       boolean   result  = false;
       Object value      = null;
      
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // Absent until setShutdownInProgress runs, which reads as false.
       value = manager.getProperty( "-916");
       if( value != null )result = ((Boolean)value).booleanValue();
       return function.exitFunction(result);
       }

    public static synchronized void  setShutdownInProgress( boolean fSet )
       {
        
       Function function = unit.entry(entryOf.Public,"setShutdownInProgress(boolean)");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // Mirror of setStartupInProgress: entering shutdown clears the startup flag.
       if( fSet )
           manager.putProperty( "-915", false);
       manager.putProperty( "-916",fSet);
       function.exit();
       }

    /**
    * Method that tells the system state that the current user has changed. It does this
    * by toggling the value of the property.
    */
    public static synchronized void fireCurrentUserChanged()
       {
        
       Function function = unit.entry(entryOf.Public,"setShutdownInProgress(boolean)");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");
    
       // The default of false makes the first call store true; each later call stores the opposite
       // of the current value, so the property changes on every call.
       boolean fSet = ( !((Boolean)manager.getProperty( "-918", Boolean.valueOf(false))).booleanValue());
       manager.putProperty( "-918", fSet);
       function.exit();
       }
    
    /**
    * returns a boolean that indicates whether a workspace switch is in progress.
    * @return boolean true if an operation is in progress, false otherwise
    */ 
    public static synchronized boolean isWorkspaceSwitchInProgress()
       {
      
       Function function = unit.entry(entryOf.Restricted,
               "isWorkspaceSwitchInProgress()");
       boolean   result  = false;
       Object value = null;
        
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // Absent until a workspace switch is first recorded, which reads as false.
       value = manager.getProperty( "-917");
       if( value != null )result = ((Boolean)value).booleanValue();
       return function.exitFunction(result);
       }

    public static synchronized void  setWorkspaceSwitchInProgress( boolean fSet )
       {
        
       Function function = unit.entry(entryOf.Public,
                "setWorkspaceSwitchInProgress(boolean)");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // Only the flag is written here; no window descriptor is recorded.
       manager.putProperty( "-917",fSet);
       function.exit();
       }

    public static synchronized void  setWorkspaceSwitchInProgress( boolean fSet, String descriptor )
       {
       Function function = unit.entry(entryOf.Public,
                 "setWorkspaceSwitchInProgress(boolean,String)");

       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // The window descriptor is stored as its own element marked with attribute 4, the same
       // marking setServerState puts on the previous-state element, and it is written before the
       // flag.
       PropertyElement e = new PropertyElement( "-20002",descriptor);
       e.setAttribute( 4);
       manager.putPropertyElement(e);
       if( function.isTracing(classOf.Detail))
          {
          StringBuffer buf = new StringBuffer( "Setting workspace switch state to (");
          buf.append( fSet).append("), for window (").append( descriptor).append(")");
          function.print( buf.toString());
          }
       manager.putProperty( "-917",fSet);
       function.exit();
       }

    public static synchronized int getServerState()
       {
       Function function = unit.entry(entryOf.Restricted,"getServerState()");
      
       Object value = null;
      
       if( manager == null)
          throw  new InvalidOperationException("System State manager not yet constructed");

       // An unset server state is set to SERVER_AVAILABLE (0) and stored, so the first read also
       // writes the property.
       if(( value = manager.getProperty( "-902")) == null)
          {value = new Integer(0); manager.putProperty("-902", value);}
       return function.exitFunction(((Integer)value).intValue());
       }

    public static synchronized int getPreviousServerState()
       {

       Function function = unit.entry(entryOf.Restricted,"getPreviousServerState()");
       Object value = null;
      
      if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

      // Before any change is recorded, the previous state is seeded from the current state, e.g. a
      // fresh system reports SERVER_AVAILABLE for both.
      if(( value = manager.getProperty( "-902a")) == null)
          {value = new Integer(getServerState()); manager.putProperty("-902a", value);}
      return function.exitFunction(((Integer)value).intValue());
      }

    public static synchronized PBased getServerStateProperties()
       {

       Function function = unit.entry(entryOf.Restricted,"getServerStateProperties()");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");
    
       // Returns what the latest setServerState call with non-null properties stored, or null if
       // none has.
       return (PBased)function.exitFunction((PBased)manager.getProperty( "-2101b"));
       }

    public static synchronized void  setServerState( int newServerState)
       {
    
       Function function = unit.entry(entryOf.Restricted,"setServerState(int newServerState)");
       // Passes null properties, which leaves any properties stored earlier unchanged.
       setServerState( newServerState, null);
       function.exit();
       }


    public static synchronized void setServerState( int newServerState, PBased properties)
       {

       Function function = unit.entry(entryOf.Restricted,"setServerState(int newServerState,PBased)");
       // Stays -1 unless newServerState equals one of the four state constants; while it is -1, no
       // state is written.
       int newState = -1;
         
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       int serverState = getServerState();

       if( function.isTracing(classOf.Detail))
          {
          StringBuffer buf = new StringBuffer( "Requesting server State change. from (");
          buf.append( SERVER_STATE_STRINGS[serverState]).append("), to (").append( SERVER_STATE_STRINGS[newServerState]).append(")");
          function.print( buf.toString());
          }
       
       // Properties are stored before the comparison, so they are updated even when the state
       // itself does not change.
       if( properties != null)manager.putProperty( "-2101b", properties);

       // A repeat of the current state is ignored, except INVALID_LOGIN, which is applied again so
       // each failed login is recorded; e.g. AVAILABLE to AVAILABLE does nothing, while
       // INVALID_LOGIN to INVALID_LOGIN rewrites both properties.
       if(( serverState != newServerState) || ( newServerState == INVALID_LOGIN))
          {
          
          switch( newServerState)
             {
             case SERVER_AVAILABLE : newState = newServerState; break;
             case SERVER_UNAVAILABLE :
             case SERVER_DEGRADED    : newState = newServerState; break;
             case INVALID_LOGIN      : newState = newServerState; break;
             }
          if( newState != -1)
             {
             // The old state is saved as the previous state before the new one is stored, e.g.
             // moving from DEGRADED (1) to UNAVAILABLE (2) leaves previous 1 and current 2.
             PropertyElement e = new PropertyElement( "-902a", new Integer(serverState));
             e.setAttribute( 4);
             manager.putPropertyElement(e);
             manager.putProperty( "-902", new Integer(newState));
             // This message is printed without the isTracing check used for the request message
             // above.
             StringBuffer buf = new StringBuffer("*** Server State has been changed. Was (");
             buf.append( SERVER_STATE_STRINGS[serverState]).append("), now is (").append( SERVER_STATE_STRINGS[newState]).append(")");
             function.print(buf.toString());
             }
          }
       function.exit();
       }

    public static synchronized boolean isServerAvailable()
       {
     
       Function function = unit.entry(entryOf.Restricted,"isServerAvailable()");
       // True only for SERVER_AVAILABLE; degraded counts as not available.
       return function.exitFunction( getServerState() == SERVER_AVAILABLE );
       }

    public static synchronized boolean isServerConnected()
       {
       
       Function function = unit.entry(entryOf.Restricted,"isServerConnected()");
        // Available, degraded and login-failed states all count as connected; only
        // SERVER_UNAVAILABLE does not.
        return function.exitFunction( getServerState() != SERVER_UNAVAILABLE );
       }

    public static boolean inHistoricalNavigationMode()
       {
       // Historical mode has no flag of its own: it is on exactly while a constraint sequence is
       // stored.
       return( getHistoricalNavigationConstraint() != null );
       }

    public static Sequence getHistoricalNavigationConstraint()
       {

       Function function = unit.entry(entryOf.Restricted,"getHistoricalNavigationConstraint()");
      
       if( manager == null)
          throw new InvalidOperationException( "System State manager not yet constructed");

       return (Sequence)function.exitFunction((Sequence)manager.getProperty( "-920"));
       }


       public static void setHistoricalNavigationConstraint( Sequence s )
          {
       
          Function function = unit.entry(entryOf.Restricted,"setHistoricalNavigationConstraint(Sequence)");
          if( manager == null)
             throw new InvalidOperationException( "System State manager not yet constructed");

          // Passing null removes the property, which ends historical navigation mode.
          if( s == null)manager.removeProperty( "-920");
          else manager.putProperty( "-920", s);
          function.exit();
          }

    /**
    * Sets the "available" state for an object. The object and its availability are put
    * into the system state and removed again right away, so that listeners are notified.
    */
    public static synchronized void setObjectIsAvailable( Object o, boolean available)
       {
       
       Function function = unit.entry(entryOf.Public,"setObjectIsAvailable(Object,boolean)");
       if( o == null) 
          throw new IllegalArgumentException( "object argument is null");
    
       // The object is stored before its availability, so it is present when the availability is
       // written; both are then removed in reverse order, so neither stays in the state
       // afterwards.
       manager.putProperty( "-2004", o);
       manager.putProperty( "-1034",available);
       manager.removeProperty( "-1034");
       manager.removeProperty( "-2004");
       function.exit();
       }
    
    
    public static void addStateListener( PBasedModel.Listener listener )
       {
       
       Function function = unit.entry(entryOf.Public,"addStateListener(PBasedModel.Listener)");
       if(  manager == null)
          throw new InvalidOperationException( "System State manager not yet constructed");

       // Registers for changes on the whole model, with no key or predicate.
       manager.addPBasedListener( listener);
       function.exit();
       }

    public static void addStateListener( PBasedModel.Listener listener
                                                  , Object       key )
       {
     
       Function function = unit.entry(entryOf.Public,
               "addStateListener(PBasedModel.Listener,Object)");
       if(  manager == null)
          throw new InvalidOperationException( "System State manager not yet constructed");

       // Registers the listener under the supplied key on the model.
       manager.addPBasedListener( listener, key);
       function.exit();
       }

    /**
    * adds the listener restricted to the interests of the predicate.
    */
    public static void addStateListener( PBasedModel.Listener listener
                                                  , UnaryPredicate interest )
       {
       Function function = unit.entry(entryOf.Public,
                "addStateListener(PBasedModel.Listener,UnaryPredicate)");
       if(  manager == null)
          throw new InvalidOperationException( "System State manager not yet constructed");

       // Registers the listener with only the predicate as its filter.
       manager.addPBasedListener( listener, interest);
       function.exit();
       }

    /**
    * adds the listener restricted to the interests of the supplied predicate registered
    * under the supplied key
    */
    public static void addStateListener( PBasedModel.Listener listener
                                                  , Object           key
                                                  , UnaryPredicate   interest)
       {
     
       Function function = unit.entry(entryOf.Public,
               "addStateListener(PBasedModel.Listener,Object,UnaryPredicate)");
       if(  manager == null)
          throw new InvalidOperationException( "System State manager not yet constructed");

       // Combines a registration key with a predicate filter.
       manager.addPBasedListener( listener, key, interest);
       function.exit();
       }

    public static void removeStateListener( PBasedModel.Listener listener )
       {
     
       Function function = unit.entry(entryOf.Public,
               "removeStateListener(PBasedModel.Listener)");
        
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");
       // Removes the listener from the model.
       manager.removePBasedListener( listener);
       function.exit();
       }

    public static void terminate()
       {
       
       Function function = unit.entry(entryOf.Public,"terminate()");
       if( manager == null)
          throw  new InvalidOperationException( "System State manager not yet constructed");

       // Only the listeners are dropped; the instance and its stored properties remain, so the
       // static accessors still work.
       manager.listeners.removeAllListeners();
       function.exit();
       }

    /**
     * Cloning is refused so that no second instance can be made by copying.
     */
    public Object cloneShallow() throws CloneNotSupportedException { throw new CloneNotSupportedException();}

    /**
     * Deep copies are refused for the same reason as shallow ones.
     */
    public Object cloneDeep() throws CloneNotSupportedException { throw new CloneNotSupportedException();}

    /**
     * Increments or decrements the nested busy count stored under the key.
     * Returns true while the count is at least one.
     */
    private boolean setBusy( boolean fSet, String key )
       {
       
       // Reads the current count from the property element, adjusts it, and writes it back through
       // putProperty, so the stored value is always the new count.
       Function function = unit.entry(entryOf.Restricted,"setBusy(boolean,String)");
       int r = 0;
       PropertyElement e = getPropertyElement( key);
       if( e != null)
          {
          r = ((Integer)e.getValue()).intValue();
          if ( fSet)
             {
             // Going up, attribute 4 is cleared when the count becomes 1 and set when it goes
             // above 1, e.g. 0 to 1 clears it and 1 to 2 sets it.
             if ( ++r <= 1)
                {
                e.removeAttribute( 4);
                r = 1;
                }
             else e.setAttribute( 4);
             putProperty( key, r);
             }
          else if ( r > 0)
             {
             // A false at count zero is skipped, so the count never goes negative. Going down,
             // attribute 4 stays set while the count is above zero and is cleared at zero, e.g. 2
             // to 1 sets it and 1 to 0 clears it.
             if ( --r <= 0)
                {
                e.removeAttribute( 4);
                r = 0;
                }
             else e.setAttribute( 4);
             putProperty( key, r );
             }
          }
      else
         {
         // The first use of a key creates it with 1 for true and 0 for false, so clearing an
         // unknown key returns false.
         r = ( fSet ? 1 : 0 );
         putProperty( key, r);
         }
      return function.exitFunction(( r >= 1));
      }



    private boolean isBusy( String key )
       {
       
       Function function = unit.entry(entryOf.Restricted,"isBusy(String)");
       boolean result = false;
       Object value = getProperty( key);
       if( value != null )
          {
          // Counts stored by setBusy are Integers, and any value above zero is busy.
          if(((Integer)value).intValue() > 0)result = true;
          }
       return function.exitFunction(result);
       }

   /**
   * This instantiates the single instance of the system state manager and registers it
   * with the singleton manager.
   */
    private SystemStateMgr() throws InstantiationException
       {
      
       Function function = unit.entry(entryOf.Public,"SystemStateMgr()");
       // A second construction throws; make avoids this by checking manager first.
       if( manager!= null)
          throw new InstantiationException( "SystemStateMgr is a singleton and it has already been instantiated once before");

       // The static field is assigned before registering with SingletonManager, so manager is set
       // when make returns it.
       manager = this;
       SingletonManager.add( this);
       function.exit();
       }
}

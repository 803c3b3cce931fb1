/*
 * Creates objects from a class name, either from a property-based definition or with no arguments.
 * make(String, MutablePBased) first asks Interpreter.invokeMethod to call a method named make,
 * taking one Object, on the named class. If that yields null, it instantiates the class and calls
 * initialize when the class implements FactoryBased. make(MutablePBased) reads the class name from
 * the definition's -1021 property and delegates. Classes are resolved through getClass, which
 * caches them by name in a static Hashtable created on first use.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Interpreter;

import java.util.Hashtable;

public class ObjectFactory 
{
  public static final String copyright = FW_Globals.IBMCopyright;

	static Unit unit=null; 

		static { unit=new Unit("ObjectFactory","candle.fw.model","1.4"); }

  /**
   * Maps a class name to its Class; null until the first getClass call creates it.
   */
  private static Hashtable classCache; 


    /**
     * Class for java.lang.Object, loaded on first need and used as the make method's parameter
     * type.
     */
    static Class objectClass; 


  public static Object make( MutablePBased pbase )
    throws InvalidObjException
  {
	  Object paramArray[]=null;
		  Object rc=null;
		  Function f = unit.entry(entryOf.Public,"make(MutablePBased)"); 
    // A null definition is reported as NullPointerException before any lookup.
    if (pbase == null) 
    { 
      if (f.isTracing(classOf.Error)) f.print("Definition is Null"); 
      throw new NullPointerException(); 
    } 
    rc=null; 

    Object refObj = null;
    String objType = (String) pbase.getProperty("-1021");

    // With no -1021 property this returns null, while the two-argument overload throws
    // InvalidObjException for a null type.
    if(objType != null) {
      refObj = make( objType, pbase );
    }
		  return (Object) f.exitFunction(refObj); 

  } 

  public static Object make( String objType, MutablePBased pbase )
    throws InvalidObjException
  {
	  Class args[]=null; 
	  Object paramArray[]=null;
		  Object rc=null;
		  Function f = unit.entry(entryOf.Public,"make(String,MutablePBased)");
    if (pbase == null) 
    {
      if (f.isTracing(classOf.Error)) f.print("Definition is Null");
      throw new NullPointerException();
    }
    rc=null;

	    try {
	        if(objType == null) {
	          if (f.isTracing(classOf.Error)) f.print("Throwing InvalidObjException: No Object Type was specified");
	          throw new InvalidObjException(-101, pbase, "-1021");
	        } 	          
	        // First look for the make method in the owning object.
	        Object arg[] = new Object[1];
	        	arg[0] = pbase;
    		    args=new Class[1];
	        // Describes the make method looked for as taking one parameter of type Object.
	        args[0]= objectClass == null?(objectClass=loadClass("java.lang.Object")):objectClass; 
	        rc = Interpreter.invokeMethod(objType, "make", arg, args, null);
	    	
	        // A null from invokeMethod, whether no make method exists or one returned null, sends
	        // creation to the FactoryBased path. That path needs a no-argument constructor and
	        // returns what initialize returns.
	        if(rc == null) {
	    	  
		        // Since there isn't a 'make' method on the owning object, we assume
	    	  // that the owning object implements the FactoryBased interface.
	          java.lang.Object obj = getClass(objType).newInstance();
	          if( obj instanceof FactoryBased ) {
	            rc = ((FactoryBased)obj).initialize( pbase );
	          } 	          
	          else {
	    	      
		          if (f.isTracing(classOf.Error)) f.print("Throwing InvalidObjException: Object Type: " + objType + " is not FactoryBased");
		          throw new InvalidObjException(-102, pbase, "-1021");
	    	      
	          }
	        }
	      }
	      catch(Exception e) {
	        if (f.isTracing(classOf.Detail)) f.print("EXCEPTION: UnknownException: " + e.toString() +
				                                                    " def: " + pbase.toString() );
	        throw new InvalidObjException(pbase);
	      }
	           
    return (Object) f.exitFunction(rc); 


  } 
  
  /**
   * Plain instantiation through the no-argument constructor, with no make lookup and no initialize
   * call; any failure becomes InvalidObjException(objType).
   */
  public static Object make( String objType )
  	throws InvalidObjException
  {
	  java.lang.Object paramArray[]=null;
	  Object rc=null;
	  Function f = unit.entry(entryOf.Public,"make(String)");

    if(objType == null) {
    	  throw new NullPointerException();
    } 
    if (f.isTracing(classOf.Detail)) f.print("Object Type to be instantiated: " + objType );
    rc=null;
    
    try {
      rc = getClass(objType).newInstance();
      
    }
    catch(Exception e) {
      
      if (f.isTracing(classOf.Detail)) f.print("EXCEPTION: UnknownException: " + e.toString() +
	                                                    " objType: " + objType);
      throw new InvalidObjException(objType);
    }

    return (Object)f.exitFunction(rc);

  }
 
  /**
   * Get Class instance for a given object type.  
   * First class cache is checked, if the class is not found in the cache its added to the cache and returned.
   */
  private static Class getClass(String objType) 
  throws ClassNotFoundException
  {
	  java.lang.Object paramArray[]=null;
	  Object rc=null;
	  Function f = unit.entry(entryOf.Public,"getClass(String)");

    Class clazz = null;
    
    try {
	      // The first call creates the table, then loads and stores the class.
	      if(classCache != null)  {
	        clazz = (Class)classCache.get(objType);
	        if(clazz == null) {
	          clazz = Class.forName(objType);
	          classCache.put(objType, clazz);
	        }
	      } 
	      else {
	        classCache = new Hashtable();
	        clazz = Class.forName(objType);
	        classCache.put(objType, clazz);
	      }
    }
    catch(Exception e) {
      if (f.isTracing(classOf.Detail)) f.print("EXCEPTION: Throwing ClassNotFoundException: type: " + objType);
      throw new ClassNotFoundException(objType);
    }
    return (Class) f.exitFunction(clazz);

  }

  /** Loads a class by name, reporting a missing class as NoClassDefFoundError.*/
  static Class loadClass(String className) { 
    try{ 
      return Class.forName(className); 
    }catch(ClassNotFoundException e){ 
      NoClassDefFoundError error = new NoClassDefFoundError(); 
      // Keeps the ClassNotFoundException as the error's cause.
      error.initCause(e); 
      throw error; 
    }
  } 
}

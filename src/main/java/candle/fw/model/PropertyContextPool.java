/*
 * Keeps a stack of named property contexts, each normally wrapping a PBased property set, and
 * resolves property names and filter expressions against it, searching from the most recently
 * pushed context down. The stack is an SList whose front is the top: pushes go to the front, and
 * lookups, bookmarks and frames all walk from the front toward the oldest entry. Bookmarks are
 * contexts named by a caller's id, and since context equality compares names only, popping,
 * peeking and counting up to an id stop at any context with that name. Property reads and filter
 * evaluation go through methods of two classes resolved reflectively in the static initializer,
 * and both yield null when that resolution failed.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.ConditionalEnumerationFix;
import candle.fw.util.EvaluatorSymbolAdapter;
import candle.kjr.JR_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.BindSecondPredicate;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Enumeration;

/**
 * Stack of named property contexts used to resolve property lookups
 * and to evaluate filter expressions.
 */
public class PropertyContextPool
    implements Model
{
  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  /*
   * ObjectTypeMgr and TEPParseEvaluator are not referenced directly;
   * they are resolved via reflection when the class is loaded.
   */
  public static Class classObjectTypeMgr = null;
  public static Class classTEPParseEvaluator = null;
  /**
   * Looked up once in the static initializer and left null if loading failed; getProperty and
   * PropertyContext.getProperties check them before invoking with a null receiver, as static
   * calls.
   */
  public static Method methodGetProperties = null;
  public static Method methodGetProperty = null;
  /**
   * Invoked by evaluate with the expression and a symbol adapter; stays null when the evaluator
   * class or method could not be resolved.
   */
  public static Method methodEvaluateFilterExpression = null;
  
  /**
   * Trace unit shared by every method here: each opens a Function with unit.entry and closes it
   * with exit, or with exitFunction, which passes the result through.
   */
  static Unit unit = null;

  /**
   * Class objects cached by the ternaries in the static initializer, so a parameter type that
   * appears in two signatures is loaded only once.
   */
  static Class pbasedTreeClass = null;
  static Class objectClass = null;
  static Class typedClass = null;
  static Class binaryPredicateClass = null;
  static Class unaryPredicateClass = null;
  static Class stringClass = null;
  static Class evaluatorSymbolAdapterClass = null;

  static {
    unit = new Unit("PropertyContextPool", "candle.fw.model", "1.14.1.16");
    Function function = null;

    // The parameter arrays must match the argument order used at each later invoke call. A checked
    // failure is traced and leaves the remaining fields null. loadClass raises
    // NoClassDefFoundError, which is an Error that this catch does not take, so a missing
    // parameter class fails class initialization.
    try
    {
      classObjectTypeMgr = Class.forName("candle.fw.pres.ObjectTypeMgr");
      if (classObjectTypeMgr != null)
      {
        // Parameter order is PBasedTree, Object, Typed, BinaryPredicate, UnaryPredicate, the same
        // order PropertyContext.getProperties passes its arguments.
        methodGetProperties = classObjectTypeMgr.getMethod("getProperties", new Class[] { pbasedTreeClass == null? (pbasedTreeClass = candle.fw.model.PropertyContextPool.loadClass("candle.fw.model.PBasedTree")) : pbasedTreeClass,
                                                                                          objectClass       == null? (objectClass       = candle.fw.model.PropertyContextPool.loadClass("java.lang.Object"))      : objectClass,
                                                                                          typedClass        == null? (typedClass        = candle.fw.model.PropertyContextPool.loadClass("candle.kjr.util.Typed")) : typedClass,
                                                                                          binaryPredicateClass == null? 
                                                                                            (binaryPredicateClass = candle.fw.model.PropertyContextPool.loadClass("com.objectspace.jgl.BinaryPredicate")) : binaryPredicateClass,
                                                                                          unaryPredicateClass == null? 
                                                                                            (unaryPredicateClass = candle.fw.model.PropertyContextPool.loadClass("com.objectspace.jgl.UnaryPredicate")) : unaryPredicateClass });

        methodGetProperty = classObjectTypeMgr.getMethod("getProperty", new Class[] { typedClass == null ? (typedClass = candle.fw.model.PropertyContextPool.loadClass("candle.kjr.util.Typed")) : typedClass,
                                                                                      stringClass == null ? (stringClass = candle.fw.model.PropertyContextPool.loadClass("java.lang.String")) : stringClass });
      }
      classTEPParseEvaluator = Class.forName("candle.fw.util.TEPParseEvaluator");
      if (classTEPParseEvaluator != null)
        methodEvaluateFilterExpression = classTEPParseEvaluator.getMethod("EvaluateFilterExpression", new Class[] { stringClass == null ? (stringClass = candle.fw.model.PropertyContextPool.loadClass("java.lang.String")) : stringClass,
                                                                                                                     evaluatorSymbolAdapterClass == null ? (evaluatorSymbolAdapterClass = candle.fw.model.PropertyContextPool.loadClass("candle.fw.util.EvaluatorSymbolAdapter")) : evaluatorSymbolAdapterClass });
    }
    catch (Exception e)
    {
      // The unit is created before the try so this trace can run; a Function is opened only on
      // failure.
      function = unit.entry(entryOf.Public, "PropertyContextPool - STATIC block");
      function.print("EXCEPTION: Dynamic class load attempt has failed");
      function.print(e, true);
      function.exit();
    }
  }

  /**
   * Marks substitution brackets for trimBrackets and isSubstitutableProperty; it is static and not
   * final, so changing it affects every pool at once.
   */
  public static char DELIMITER = '$';
  public final static String TYPE_BOOKMARK_ID = "kfw.PropertyContextPoolBookmark";
  /**
   * Name of the bookmark that beginFrame pushes and that popFrame and peekFrame search for.
   */
  public final static String BEGIN_FRAME = "kfw.PropertyContextPool.beginFrame" ;

  /**
   * global contextPool
   *
   */
  private SList contextPool;


  private final static long serialVersionUID = 0x40000;

  /**
   * Read only by getTepKeepSymbols, and carried over only by a shallow copy.
   */
  private boolean tep_keep_symbols = false;
  /**
   * Separate list filled by addSymbolPropertyContext; getProperty never searches it, and a shallow
   * copy shares the same list instance.
   */
  private SList symbolPropertyContexts = new SList();

  /**
   * Constructor
   */
  public PropertyContextPool()
  {
    PBased object    = null;
    Function function = null;

    function = unit.entry(entryOf.Public, "PropertyContextPool()");

    // An empty pool makes getProperty return null for every name and getRootContext return null.
    contextPool = new SList();

    function.exit();
  }

  /**
   * Constructor
   *
   * @param properties
   * @throws NullPointerException
   */
  public PropertyContextPool( Sequence properties )
  {
    Object object    = null;
    Function function = null;

    function = unit.entry(entryOf.Public, "PropertyContextPool(Sequence)");

    if( properties == null )
      throw new NullPointerException();

    contextPool = new SList();

    // Elements are pushed in sequence order onto the front, so the last PBased element ends on top
    // and is searched first. Anything not PBased is skipped. Example: [p1, "x", p2] gives two
    // UNNAMED contexts, p2 above p1.
    for( Enumeration enumeration = properties.elements(); enumeration.hasMoreElements(); )
    {
      object = enumeration.nextElement();
      if( object instanceof PBased )
      {
        contextPool.pushFront( new PropertyContext( (PBased)object ));
      }
    }
    function.exit();
  }


  /**
   * Constructor
   *
   * @param properties
   */
  public PropertyContextPool( Object [] properties )
  {
    // Wraps the array in a JGL Array so the same front-pushing and PBased filtering apply.
    this( new Array(properties) );
  }


  /**
   * Copy Constructor
   *
   * @param object
   */
  public PropertyContextPool(PropertyContextPool object)
  {
    PBased object1    = null;
    Function function = null;

    function = unit.entry(entryOf.Public, "PropertyContextPool(PropertyContextPool)");
    // This constructor always copies deep; the two-argument form allows a shallow copy.
    copy(object, true);
    function.exit();
  }


  /**
   * Copy Constructor
   *
   * @param object
   * @param deep
   */
  public PropertyContextPool(PropertyContextPool object, boolean deep)
  {
    PBased object1    = null;
    Function function = null;

    function = unit.entry(entryOf.Public, "PropertyContextPool(PropertyContextPool,boolean)");
    copy(object, deep);
    function.exit();
  }


  /**
   * Method evaluate
   *
   * Evaluates a bracketed expression that may represent a filter-expression
   * or attribute substitution-expression
   *
   * @param expression
   * @return
   */
  public Object evaluate(String expression)
      throws ParseException
  {
    PBased object     = null;
    Object returnedObject = null;
    Function function  = null;

    function = unit.entry(entryOf.Public, "evaluate(String)");

    if (function.isTracing(classOf.Detail))
      function.print("Expression: " + expression);


    // A null expression skips evaluation, and the method returns null.
    if( expression != null )
    {
      // Adapter handed to the evaluator to resolve each symbol against this pool; it is read-only,
      // because setValue does nothing.
      EvaluatorSymbolAdapter evaluatorSymbolAdapter =
       new EvaluatorSymbolAdapter()
      {
        public Object getValue( String symbol )
        {
          Object value = null;
          String symbolName = symbol;

          /* If a quote is being used, then strip it off */
          if (symbol.charAt(0) == '\'')
          {
            symbolName = symbol.substring(1,symbol.length() -1);
          }

          try
          {
            // An unresolved symbol becomes the empty string, so the evaluator still gets a value.
            // A lookup that throws yields null instead.
            value = PropertyContextPool.this.getProperty(symbolName);
            if( value == null )
              value = "";
          }
          catch (Exception e)
          {
            value = null;
          }
          return value;
        }

        public void   setValue( String symbol, Object value ){};
        public Class  getType( String symbol )
        {
          // The type comes from the resolved value, so a missing symbol reports String and a
          // failed lookup reports null.
          Object value = getValue( symbol );
          return (value == null)? null : value.getClass();
        }
      };

      try {

        // When the evaluator was not resolved, the method returns null without evaluating. Any
        // failure of the reflective call, including exceptions thrown inside the evaluator,
        // becomes a ParseException at offset 0.
        if (classTEPParseEvaluator != null && methodEvaluateFilterExpression != null)
        {
          // Evaluations are serialized on a single lock object shared by every pool in the
          // process.
          synchronized (classTEPParseEvaluator.getClass())
          {
            returnedObject = methodEvaluateFilterExpression.invoke(null, new Object[] { expression, evaluatorSymbolAdapter });
          }
        }
      }
      catch (Exception e)
      {
        throw new ParseException("Syntax Error",0);
      }
    }
    return function.exitFunction( returnedObject );
  }

  /**
   * Returns the inner text when the whole trimmed string is one $...$ bracket, and the input
   * unchanged otherwise. Examples: " $host$ " gives host; "$a$b$" returns the original string
   * because the inner text still holds a delimiter; "$$" gives the empty string; null stays null.
   */
  public String trimBrackets( String potentialExpression )
  {
    String returnValue = potentialExpression;
    String potentialExpressionMinusBrackets = null;
    Function function = null;

    function = unit.entry(entryOf.Public, "trimBrackets(String)");

    if (potentialExpression != null && potentialExpression instanceof String)
    {
      potentialExpressionMinusBrackets = potentialExpression.trim();
      // Requiring a length above one makes the opening and closing delimiters distinct characters,
      // so a lone "$" is returned as is.
      if (potentialExpressionMinusBrackets.length() > 1 &&
          (potentialExpressionMinusBrackets.charAt(0)
           == DELIMITER) &&
           (potentialExpressionMinusBrackets.charAt(potentialExpressionMinusBrackets.length() -1)
            == DELIMITER))
      {
        potentialExpressionMinusBrackets = potentialExpressionMinusBrackets.substring(1,potentialExpressionMinusBrackets.length() -1);
        if (potentialExpressionMinusBrackets.indexOf(DELIMITER) == -1)
        {
          returnValue = potentialExpressionMinusBrackets;
        }
      }
    }
    return (String)function.exitFunction(returnValue);
  }
  /**
   * Method isSubstitutableProperty
   *
   * Return whether the specified string has substitutable expression data
   *
   * Example ( property-name1 is resolvable, property-name 2 is not ) :
   *   The cat is named "$property-name1$" and has no last-name.
   *   The dog is named "$property-name2$"
   *
   * @param value
   * @return
   */
  public static boolean isSubstitutableProperty(Object value)
  {
    String    stringValue = null;
    Function function = null;
    boolean   returnValue = false;

    function = unit.entry(entryOf.Public, "isSubstitutableProperty(Object)");

    if (value != null)
    {
      // Values that are not Strings, and null, report false.
      if (value instanceof String)
      {
        stringValue = (String)value;
        // The check needs any two delimiters, not a pair around a name: "cost $5 or $6" counts,
        // while "$5" does not.
        int delimiterLocation = stringValue.indexOf(DELIMITER);
        if (delimiterLocation != -1)
        {
          if (stringValue.indexOf(DELIMITER, delimiterLocation + 1) != -1)
          {
            returnValue = true;
          }
        }
      }
    }
    return (boolean)function.exitFunction( returnValue );
  }

  /**
   * Method tepKeepSymbols
   *
   * Get state of the keep-symbols attribute
   *
   * @return
   */
  public boolean getTepKeepSymbols()
  {
    Function function = null;
    function = unit.entry(entryOf.Public, "getTepKeepSymbols");
    return (boolean)function.exitFunction( tep_keep_symbols );
  }

  /**
   * Method setTepKeepSymbols
   *
   * Set the symbol keepin state
   *
   * @param state
   */
  public void setTepKeepSymbols(boolean state)
  {
    Function function = null;
    function = unit.entry(entryOf.Public, "setTepKeepSymbols(boolean)");

    if (function.isTracing(classOf.Detail))
    {
      function.print("Setting 'tep_keep_symbols' value to:" + state);
    }

    tep_keep_symbols = state;
    function.exit();
  }

  /**
   * Method getRootContext
   *
   * @return
   */
  public PropertyContext getRootContext()
  {
    PropertyContext returnedContext = null;
    Function function = null;

    function = unit.entry(entryOf.Public, "getRootContext()");

    // Returns the front entry, which is the most recently pushed context, or null for an empty
    // pool.
    if( contextPool.size() > 0 )
    {
      returnedContext = (PropertyContext)contextPool.front();
    }

    return (PropertyContext)function.exitFunction( returnedContext );
  }


  /**
   * Method getParentContext
   *
   * @return
   */
  public PropertyContext getParentContext(String name)
  {
    PropertyContext context = null;
    Function function = null;

    function = unit.entry(entryOf.Public, "getParentContext()");

    if( name == null )
      throw new NullPointerException();

    return (PropertyContext)function.exitFunction( context );
  }

  /**
   * @param key
   * @param defaultValue
   * @returns
   */
  public Object getProperty(String key, Object defaultValue)
  {
    Object returnedObject = null;
    Function function = null;

    function = unit.entry(entryOf.Public, "getProperty(String,Object)");

    returnedObject = getProperty(key);

    // The default replaces only null, so a value that resolved to an empty string or any other
    // object is kept.
    return function.exitFunction( (returnedObject != null) ? returnedObject : defaultValue );
  }


  /**
   * @param String name
   * @returns Object
   */
  public Object getProperty( String name )
  {
    PBased object    = null;
    String objectType = null;
    String propertyName = null;
    Object returnObject = null;
    Function function = null;


    function = unit.entry(entryOf.Public, "getProperty(String)");


    if( name == null )
      throw new NullPointerException();

    // Brackets are stripped first, so "$name$" and "name" resolve alike.
    propertyName = trimBrackets(name);

    // A prefix before the first colon limits the search to contexts of that object type, and a
    // bare type gets the kfw. prefix. Example: "$Agent:status$" looks up status only in kfw.Agent
    // contexts, while "a.b:status" keeps type a.b.
    int index = propertyName.indexOf( ':' );
    if( index != -1 )
    {
      objectType = propertyName.substring(0, index);
      propertyName = propertyName.substring( index+1 ) ;

      if (objectType.indexOf('.') == -1)
      {
        objectType = "kfw." + objectType;
      }

    }


    if( contextPool.size() > 0 )
    {
      PropertyContext propertyContext = null;
      Typed objectPart = null;

      // Contexts are tried from the top down, and the first non-null value wins, so newer contexts
      // shadow older ones.
      for( Enumeration enumeration = contextPool.elements(); enumeration.hasMoreElements(); )
      {
        objectPart = null;

        propertyContext = (PropertyContext) enumeration.nextElement();

        if( propertyContext != null )
        {
          // Contexts built without properties, by the name-only or default constructor, are
          // skipped here.
          objectPart = (Typed)propertyContext.getProperties();

          if( objectPart != null )
          {
            // objectPartType stays null when no type was requested, which lets every context take
            // part.
            String objectPartType = null;
            if (objectType != null)
            {
              objectPartType = objectPart.getType();
              if (objectPartType == null)
              {
                if (function.isTracing(classOf.Detail))
                  function.print("WARNING: Untyped object found in PropertyContextPool, using dummy type");
                // Untyped objects get a placeholder type, so they match only if that same
                // placeholder was requested.
                objectPartType = "kfw.TypeNotFound";
              }
              else if (objectPartType.indexOf('.') == -1)
              {
                objectPartType = "kfw." + objectPartType;
              }
            }

            if( objectPartType == null
                || (objectPartType != null && objectPartType.equals(objectType)) )
            {
              // A failed invocation is traced and treated as not found, so the search goes on to
              // older contexts.
              try {
                 if (classObjectTypeMgr != null && methodGetProperty != null)
                 {
                   returnObject = methodGetProperty.invoke(null, new Object[] { objectPart, propertyName });
                 }
              }
              catch (Exception e) {
                returnObject = null;
                if (function.isTracing(classOf.Error)) {
                  function.print("EXCEPTION: ObjectTypeMgr.getProperty(...) method invocation failed");
                  function.print("EXCEPTION: <objectType> : " + objectPartType);
                  function.print("EXCEPTION: <object> : " + objectPart);
                  function.print("EXCEPTION: <searchProperty> : " + propertyName);
                  function.print(e, true);
                }
              }

              if( returnObject != null )
              {
                break;
              }
            }
          }
        }
      }
    }

    return function.exitFunction( returnObject );
  }

  /**
   *
   * @param assignment_in_progress
   * @param object
   * @param key_filter_predicate
   * @param value_filter_predicate
   * @returns
   */
  public PBased getProperties(PBasedTree assignment_in_progress,
                                 Object object,
                                 BinaryPredicate key_filter_predicate,
                                 UnaryPredicate value_filter_predicate)
  {
    PropertyContext context = null;

    // Calls each context from the top down with the same arguments and discards what they return.
    // The caller gets its own object argument back, cast to PBased, so an object that is neither
    // null nor PBased throws ClassCastException.
    for( Enumeration enumeration = this.elements(); enumeration.hasMoreElements(); )
    {
      context = (PropertyContext) enumeration.nextElement();
      context.getProperties( assignment_in_progress, object, key_filter_predicate, value_filter_predicate);
    }
    return (PBased)object;
  }


  /**
   * Method addChildContext
   *
   * @param name
   * @param object
   * @throws NullPointerException
   */
  public void addChildContext( String name,  PBased object )
  {
    Function function = null;
    function = unit.entry(entryOf.Public, "addChildContext(String,PBased)");

    if( name == null || object == null )
      throw new NullPointerException();

    // The new context goes on top and is searched first; an existing context with the same name is
    // not replaced, only shadowed for getProperty.
    contextPool.pushFront( new PropertyContext( name, object ));

    function.exit();
  }


  /**
   * add a context to the context pool
   *
   * @param context
   * @throws NullPointerException
   */
  public void pushContext(PropertyContext context)
  {
    Function function = null;

    function = unit.entry(entryOf.Public, "pushContext(PropertyContextPool.PropertyContext)");

    if(context == null)
     throw new NullPointerException("Required argument 'context' is null");

    contextPool.pushFront(context);

    function.exit();
  }


  /**
   * pop and return the most recent contents
   *
   * @return
   * @throws NoSuchElementException
   */
  public PropertyContext popContext()
  {
      PropertyContext propertyContext = null;
      Function function               = null;
      function = unit.entry(entryOf.Public, "popContext()");

      // Unlike removeChildContext there is no size check, so an empty pool goes straight to
      // SList.popFront.
      propertyContext = (PropertyContext) contextPool.popFront();

    return (PropertyContext) function.exitFunction(propertyContext);
  }


  /**
   * look at the most recent contents
   *
   * @return
   * @throws NoSuchElementException
   */
  public PropertyContext peekContext()
  {
    PropertyContext returnedContext=null;
    Function function               = null;
    function = unit.entry(entryOf.Public, "peekContext()");
    returnedContext = (PropertyContext)contextPool.front();
    return (PropertyContext)function.exitFunction(returnedContext);
  }


  /**
   * push an etire list of previous PropertyContext objects
   * down onto the stack
   *
   * @param contexts
   * @return
   * @throws NullPointerException
   */
  public Sequence pushContexts (Sequence contexts, String bookmarkId)
  {
    // Delegates with cleanUp true, so the given sequence is consumed up to the bookmark.
    return (Sequence) unit.entry(entryOf.Public, "pushContexts(Sequence,String)").exitFunction(pushContexts(contexts,bookmarkId,true));
  }


  /**
   * alternative push method enabling an empty return  sequence 
   * for cleanup purposes
   *
   * @param contexts
   * @return
   * @throws NullPointerException
   */
  public Sequence pushContexts( Sequence contexts, String bookmarkId, boolean cleanUp )
  {
    Function function = null;
    Object    object  = null;
    PropertyContext bookmark = null;

    int size = 0;
    function = unit.entry(entryOf.Public, "pushContexts(Sequence,String,boolean)");

    if(contexts == null)
    {
      throw new NullPointerException("Required argument 'contexts' is null");
    }

    // A null bookmarkId gives a null bookmark, which matches nothing, so every element is pushed.
    bookmark = makeBookmark (bookmarkId);

    // With cleanUp, elements are popped from the front of contexts and pushed onto the pool until
    // one equals the bookmark by name; that one is put back. Example: contexts [A, B, bm, C]
    // pushes A then B, so the pool is topped by B then A, and contexts is left as [bm, C].
    if (cleanUp) {
      while (!contexts.isEmpty()) {
        object = contexts.popFront();
        if (object.equals(bookmark)) {
          contexts.pushFront (object);
          break;
        }
        contextPool.pushFront( object );
      }
    }
    else {
      // Without cleanUp, contexts is only read by index and left unchanged; the same elements are
      // pushed as in the cleanUp case.
      size =  contexts.size();
      for( int iLoop = 0; iLoop < size; iLoop++ ){
        object = contexts.at(iLoop);
        if (object.equals(bookmark))
	{
          break;
        }
        contextPool.pushFront( object );
      }
    }
    return (Sequence)function.exitFunction( contexts );
  }

  /**
   * pop specific context
   *
   * @param bookmarkId
   * @throws NullPointerException
   */
  public void popContexts (String bookmarkId)
  {
    PropertyContext bookmark = null;
    Object          object = null;

    Function function = null;
    function = unit.entry(entryOf.Public, "popContexts(String)");

    // A null id builds no bookmark, so the loop below empties the whole pool.
    bookmark = makeBookmark (bookmarkId);

    // make sure bookmark isn't shutting us down
    if (bookmark == null || ((bookmark != null) && (contextPool.contains(bookmark))))
    {
      // Pops down to and including the nearest context whose name equals bookmarkId, whether or
      // not it is a bookmark. Example: pool [C, B, bm, A] becomes [A].
      while (!contextPool.isEmpty())
      {
        if (contextPool.popFront().equals(bookmark))
          break;
      }
    }
    function.exit();
  }


  /**
   * count the occurences of a bookmark in the pool
   *
   * @param bookmarkId
   * @return
   */
  public final int bookmarkOccurences (String bookmarkId) {

    PropertyContext bookmark;
    
    Enumeration enumeration;
    
    Function function = unit.entry (entryOf.Public, "bookmarkOccurences(String)");

    int occurences = 0;

    // Counts every context whose name equals bookmarkId, bookmark or not; a null id counts zero.
    if (bookmarkId != null) {
    
      bookmark = makeBookmark (bookmarkId);
      
      for (enumeration = elements(); enumeration.hasMoreElements(); ) {
        if (((PropertyContext)enumeration.nextElement()).equals(bookmark)) {
          occurences++;
        } 
      }
    }
    
    return (int) function.exitFunction(occurences);
  }
  
  
  
  /**
   * pop until contexts remove a specific context at which time the search ends
   *
   * @param contexts
   * @param bookmarkId
   * @return results of the pop
   */
  public Sequence popContexts (Sequence contexts, String bookmarkId)
  {
    Function function = null;
    Object          object = null;
    PropertyContext bookmark = null;

    function = unit.entry(entryOf.Public, "popContexts(Sequence,String)");

    if (contexts == null)
    {
      contexts = new SList();
    }

    bookmark = makeBookmark (bookmarkId);

    // make sure bookmark isn't shutting us down
    if (bookmark == null || ((bookmark != null) && (contextPool.contains(bookmark))))
    {
      // Each popped context goes onto the front of contexts, which reverses the order, so the
      // bookmark ends up first. Example: pool [C, B, bm, A] with empty contexts leaves the pool as
      // [A] and contexts as [bm, B, C]. A null id pops the whole pool, and an id not present
      // changes nothing.
      while (!contextPool.isEmpty())
      {
        object = contextPool.popFront();
        contexts.pushFront(object);
        if (object.equals(bookmark))
          break;
      }
    }
    return (Sequence)function.exitFunction( contexts );
  }


  /**
   * Follows the same walk as popContexts(Sequence, String), but the pool is left untouched:
   * contexts from the top down to the bookmark are pushed onto the front of contexts, so pool [C,
   * B, bm, A] adds [bm, B, C]. A null contexts gets a new SList, and an id absent from the pool
   * adds nothing.
   */
  public Sequence peekContexts (Sequence contexts, String bookmarkId)
  {
    Function function = null;
    Enumeration enumeration;
    Object    object = null;
    PropertyContext bookmark = null;

    function = unit.entry(entryOf.Public, "peekContexts(Sequence,String)");

    if (contexts == null)
    {
      contexts = new SList();
    }

    bookmark = makeBookmark (bookmarkId);

    // make sure bookmark isn't shutting us down
    if (bookmark == null || ((bookmark != null) && (contextPool.contains(bookmark))))
    {
      enumeration = contextPool.elements ();
      while (enumeration.hasMoreElements()) {
        object = enumeration.nextElement();
        contexts.pushFront (object);
        if (object.equals(bookmark)) {
          break;
        }
      }
    }
    return (Sequence)function.exitFunction( contexts );
  }


  /**
   * make a bookmark object
   *
   * @param name
   * @return
   */
  private PropertyContext makeBookmark( String name )
  {
    Function function             = null;
    PropertyContext returnObject  = null;

    function = unit.entry(entryOf.Private, "makeBookmark(String)");


    // A null name yields a null bookmark, which callers treat as matching nothing.
    if( name != null )
    {
      // The property set records the name, the set's own class name and TYPE_BOOKMARK_ID under
      // fixed keys; equality still comes from the context name alone.
      PropertySet bookmarkProperties = new PropertySet( 3 );

      bookmarkProperties.putProperty("-1022", name);
      bookmarkProperties.putProperty("-1021", bookmarkProperties.getClass().getName());
      bookmarkProperties.putProperty("-1021A", TYPE_BOOKMARK_ID);

      returnObject = new PropertyContext (name, bookmarkProperties );
    }
    return (PropertyContext)function.exitFunction( returnObject );
  }

  /**
   * pushBookmark
   *
   * @param name
   * @throws NullPointerException
   */
  public void pushBookmark( String name )
  {
    Function function = null;


    function = unit.entry(entryOf.Public, "pushBookmark(String)");

    if( name == null )
    {
      throw new NullPointerException("Required argument 'name' is null");
    }

   // makeBookmark cannot return null here because name was checked above.
   contextPool.pushFront( makeBookmark(name) );

   function.exit();
  }


  /**
   * Opens a frame by pushing a bookmark named BEGIN_FRAME; frames nest, and each popFrame closes
   * only the innermost one.
   */
  public void beginFrame() {

    Function function = unit.entry(entryOf.Public, "beginFrame()");

    pushBookmark( BEGIN_FRAME );

    function.exit();
  }

  /**
   * Pops down to and including the nearest BEGIN_FRAME bookmark; with no open frame the pool is
   * left as is.
   */
  public void popFrame() {

    Object    object            = null;
    Function function           = unit.entry(entryOf.Public, "popFrame()");

    popContexts( BEGIN_FRAME );

    function.exit();
  }

  
  /**
   * Same as popFrame() but also returns the removed contexts, with the bookmark first.
   */
  public Sequence popFrame( Sequence contexts ) {

    return (Sequence) unit.entry(entryOf.Public, "popFrame(Sequence)").exitFunction( popContexts( contexts, BEGIN_FRAME ));
  }


  /**
   * Copies the innermost frame's contexts without removing them, in the order peekContexts gives.
   */
  public Sequence peekFrame( Sequence contexts ) {

    return (Sequence) unit.entry(entryOf.Public, "peekFrame(Sequence)").exitFunction( peekContexts( contexts, BEGIN_FRAME ));
  }

  
  /**
   * Method removeChildContext
   *
   * @return
   */
  public PropertyContext removeChildContext()
  {
    PropertyContext propertyContext = null;
    Function function               = null;


    function = unit.entry(entryOf.Public, "removeChildContext()");

    // The size check makes an empty pool return null.
    if( contextPool.size() > 0 )
    {
      propertyContext = (PropertyContext)contextPool.popFront();
    }

    return (PropertyContext)function.exitFunction( propertyContext );
  }




  /**
   * Method removeContext
   *
   * @param name
   * @return
   */
  public int removeContext(String name)
  {
    Object object = null;

    Function function = null;

    function = unit.entry(entryOf.Public, "removeContext(String)");


    // A count of at least the pool size removes every context with the name. The max with 1 keeps
    // the count positive for an empty pool, which the other overload would otherwise reject.
    return (int)function.exitFunction( removeContext(name, Math.max(contextPool.size(), 1)) );
  }


  /**
   * Method removeContext
   *
   * @param name
   * @param count
   * @return
   */
  public int removeContext(String name, int count)
  {
    int returnedValue = 0;

    Function function = null;

    function = unit.entry(entryOf.Public, "removeContext(String,int)");

    if( name == null )
    {
      throw new NullPointerException();
    }

    if( count <= 0 )
    {
      throw new IllegalArgumentException("count argument not > zero");
    }

    // The probe has only a name, which is all PropertyContext.equals compares; the returned number
    // is how many contexts were removed.
    returnedValue = contextPool.remove( new PropertyContext(name), count );

    return (int)function.exitFunction( returnedValue );
  }

  /**
   *
   * @param name
   * @returns
   * @throws NullPointerException
   */
  public Enumeration findContext(String name)
  {
    Function function = null;
    function = unit.entry(entryOf.Public, "findContext(String)");

    Enumeration enumeration = null;

    if( name != null )
    {
      // Wraps the pool enumeration with a predicate that compares each context to a name-only
      // probe through JR_Utility.EqualTo.
      return (Enumeration)function.exitFunction(

        new ConditionalEnumerationFix(
            this.elements(),
            new BindSecondPredicate(
                JR_Utility.EqualTo,
                new PropertyContext(name) )));
    }
    else
    {
      throw new NullPointerException();
    }
  }


  /**
   * Method findFirstContext
   *
   * @param name
   * @return
   */
  public PropertyContext findFirstContext(String name)
  {
    Function function = null;
    function = unit.entry(entryOf.Public, "findFirstContext(String)");

    PropertyContext propertyContext = null;
    Enumeration enumeration;

    if( name != null )
    {
      enumeration = findContext(name);

      if( enumeration != null )
      {
        // Keeps the last element findContext yields; because the pool is enumerated top down, this
        // is the deepest match, or null if there is none.
        while( enumeration.hasMoreElements() )
        {
          propertyContext = (PropertyContext)enumeration.nextElement();
        }
      }

      return (PropertyContext)function.exitFunction( propertyContext );
    }
    else
    {
      throw new NullPointerException();
    }
  }

  /**
   *
   * @returns
   */
  public Enumeration elements()
  {
    // Enumerates from the front, the most recently pushed context, toward the oldest; every lookup
    // here relies on that order.
    return contextPool.begin();
  }


  /**
   *
   * @param object
   */
  public void copy(PropertyContextPool object, boolean deep)
  {
    candle.fw.model.PBased object1    = null;
    Function function = null;

    function = unit.entry(entryOf.Restricted, "copy(PropertyContextPool,boolean)");

    if( object == null )
    {
      throw new NullPointerException();
    }
    else if( deep )
    {
      // A deep copy clones only the context list; tep_keep_symbols and symbolPropertyContexts keep
      // this instance's values, which in the copy constructor are the field initializers.
      contextPool  = (SList)ObjectCloneHelper.cloneDeep(object.contextPool);
    }
    else
    {
      // A shallow copy shares the symbol list with the source, so an addition through either pool
      // shows in both.
      contextPool  = (SList)ObjectCloneHelper.cloneShallow(object.contextPool);

      tep_keep_symbols = object.tep_keep_symbols;
      symbolPropertyContexts = object.symbolPropertyContexts ;
    }

    // A null clone result falls back to an empty pool.
    if( contextPool == null )
    {
      contextPool  = new SList();
    }

    function.exit();
  }


  /**
   *
   * @returns
   */
  @Override
  public Object clone()
  {
    Object object =null;

    try
    {
      // Shallow; any failure is swallowed, and null is returned.
      object = (PropertyContextPool) cloneShallow();
    }
    catch( Exception exception )
    {
    }
    return object;
  }


  /**
   *
   * @returns
   * @throws CloneNotSupportedException
   */
  public Object cloneShallow()
    throws CloneNotSupportedException
  {
    Object object  = null;

    try
    {
      object = (Object) new PropertyContextPool(this, false);
    }
    catch( Exception exception )
    {
    }
    return object;
  }


  /**
   *
   * @returns
   * @throws CloneNotSupportedException
   */
  public Object cloneDeep()
    throws CloneNotSupportedException
  {
    Object object =null;

    try
    {
      // Goes through the copy constructor, so failures yield null rather than
      // CloneNotSupportedException.
      object = (Object) new PropertyContextPool(this, true);
    }
    catch( Exception exception )
    {
    }
    return object;
  }


  /**
   *
   * @returns
   */
  @Override
  public String toString()
  {
    return contextPool.toString();
  }


  /**
   *
   * @returns
   */
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    else if (object == null || getClass() != object.getClass())
    {
      return false;
    }
    else
    {
      // Equality and hashCode both defer to the context list, which keeps them consistent.
      return ((PropertyContextPool)object).contextPool.equals( contextPool );
    }
  }


  /**
   *
   * @returns
   */
  @Override
  public int hashCode()
  {
    return contextPool.hashCode();
  }


  public final int size()
  {
    return contextPool.size();
  }


  /**
   *
   * @param propertyPool
   * @param callerType
   */
  public void printPropertyPool(PropertyContextPool propertyPool, String callerType)
  {
    PropertyContext propertyContext = null;
    Enumeration propertyContextEnumeration = null;
    String propertyElementName = null;
    Object propertyElementValue = null;
    PropertyElement propertyElement = null;

    Function function = null;

    function = unit.entry(entryOf.Restricted, "printPropertyPool(PropertyContextPool,String)");

      // Walks the given pool, not necessarily this one, from the top down.
      for( propertyContextEnumeration = propertyPool.elements(); propertyContextEnumeration.hasMoreElements(); )
      {
        propertyContext = (PropertyContext) propertyContextEnumeration.nextElement();
        
        if (propertyContext.getName() != null) {
          function.print("============================================================================");
          function.print(callerType + " propertyContext.getName()    : " + propertyContext.getName());
        }
        
        // Names and elements are read in step, one element per name, so both enumerations must
        // have the same length.
        Enumeration propertyNamesAll = propertyContext.getProperties().propertyNames();
        Enumeration propertyValuesAll = propertyContext.getProperties().propertyElements();

      // Continue as long as there are PropertyElements to print
         while(propertyNamesAll.hasMoreElements()) {

             propertyElementName = (String) propertyNamesAll.nextElement();

             Object propertyValuesAllOfSomeType = propertyValuesAll.nextElement(); // This may be a PropertyElement or it may not be at the moment. We need to check this below.

            // Only print the PropertyElements. All other objects will be ignored and not printed
             if (propertyValuesAllOfSomeType.getClass().getName().equals("candle.fw.model.PropertyElement"))
                 {
                    propertyElement = (PropertyElement) propertyValuesAllOfSomeType;

                    propertyElementName = propertyElement.getName();
                    propertyElementValue = propertyElement.getValue();

                    function.print(callerType + " - propertyElementName        : " + propertyElementName);

                    // All three branches print toString and differ only in the label.
                    if (propertyElementValue.getClass().getName().equals("java.lang.String"))
                    {
                       function.print(callerType + " - propertyElementValueString : " + propertyElementValue.toString());
                    }
                    else if (propertyElementValue.getClass().getName().equals("java.lang.Integer"))
                    {
                       function.print(callerType + " - propertyElementValueInteger: " + propertyElementValue.toString());
                    }
                    else
                    {
                       function.print(callerType + " - propertyElementToString : " + propertyElementValue.toString());
                    }
                 function.print("");
               }
           } //end of while loop
      } // end of for loop

  function.exit();
  }


  /**
   *
   * @param propertyPool
   * @param callerType
   */
  public void printPropertyContexts(PropertyContextPool propertyPool, String callerType)
  {
    PropertyContext propertyContext = null;
    Enumeration propertyContextEnumeration;

    Function function = null;

    function = unit.entry(entryOf.Restricted, "printPropertyContexts(PropertyContextPool,String)");


      // Reads the given pool's list directly and repeats the banner before each context.
      for( propertyContextEnumeration = propertyPool.contextPool.elements();
           propertyContextEnumeration.hasMoreElements(); )
      {
           function.print("==============================================================================");
           function.print("PropertyContextPool.printPropertyContexts() - call from:" + callerType);
           function.print("");


          propertyContext = (PropertyContext) propertyContextEnumeration.nextElement();

          function.print(propertyContext.toString());

          function.print("");
      }

    function.exit();
  }


  /**
   * Returns the live list, not a copy, so callers can change it.
   */
  public SList getSymbolPropertyContexts() {

    return symbolPropertyContexts;
  }


  /**
   * Appends at the back of the symbol list; the context stack is not touched.
   */
  public void addSymbolPropertyContext( PropertyContextPool.PropertyContext context ) {

    Function function;

    function = unit.entry(entryOf.Public, "addSymbolPropertyContext(PropertyContext)");

    symbolPropertyContexts.add (context);
    function.exit();
  }


  public void insertContextListAfterSpecificPropertyContext (SList sQueryPropertyContext, String beforePropertyContextString){

    Function function = null;
    PropertyContext propertyContext = null;
    Enumeration enumeration;
    function = unit.entry(entryOf.Public, "insertAfterSpecificPropertyContextObject");

    // Each context is inserted right after the named one, so later entries land ahead of earlier
    // ones. Inserting [X, Y] after N in [A, N, B] gives [A, N, Y, X, B]. If N is last or absent,
    // each is pushed on top instead, giving [Y, X, ...].
    enumeration = sQueryPropertyContext.elements();
      while(enumeration.hasMoreElements())
      {
        propertyContext = (PropertyContext) enumeration.nextElement();

      // One call for each object
      insertContextAfterSpecificPropertyContext(propertyContext, beforePropertyContextString);
         if (function.isTracing(classOf.Detail))
         {
           function.print("PropertyContextPool.insertContextListAfterSpecificPropertyContext() - inserted context:" + propertyContext);
         }
       }
         function.exit();
  }


  public void insertContextAfterSpecificPropertyContext(PropertyContext context, String beforePropertyContextString)
  {
    boolean foundContext = false;
    int contextListPosition = 0;
    Function function = null;
    int propertyContextSize = 0;

    function = unit.entry(entryOf.Public, "insertAfterSpecificPropertyContextObject");

    // A null anchor name means there is no position to look for, so the context simply goes on
    // top.
    if (beforePropertyContextString == null)
    {
       // Push current context on top
       pushContext(context);
       return;
    }

    // Iterate the PropertyContextPool looking for the "beforePropertyContextString"
    propertyContextSize = contextPool.size();
      // Finds the first context from the top whose name equals the anchor; every PropertyContext
      // constructor sets a non-null name.
      for(int iLoop = 0; iLoop < propertyContextSize; iLoop++ ){

        PropertyContextPool.PropertyContext context1 = (PropertyContext)contextPool.at(iLoop);
        String contextItem = context1.getName();
        if (contextItem.equals(beforePropertyContextString))
          {
             foundContext = true;
             contextListPosition = iLoop;
             break;
          }
        }

    // Insertion happens only when the anchor is found above the bottom; an anchor in the last
    // position is treated like a missing one, and the context is pushed on top. Example: in [A, N,
    // B] the context goes to index 2 and is searched right after N.
    if (foundContext & contextListPosition < (propertyContextSize -1))
    {
       if (function.isTracing(classOf.Detail))
      {
      function.print("Inserting PropertyContext: " + context.name + " after PropertyContext: " + beforePropertyContextString +
                        " which was found at position: " + contextListPosition + " in the PropertyContextPool");
      }
      contextPool.insert(contextListPosition + 1, context);
    }
      else
      {
         if (function.isTracing(classOf.Detail))
         {
            function.print("PropertyContext: "   + beforePropertyContextString +
                           " was not found in the PropertyContextPool. Pushing " +
                           "PropertyContext Context: " + context.name + "on top of the PropertyContextPool.");
         }
         pushContext(context);  // insert on top otherwise
      }
    function.exit();
  }

  public PropertyContextPool.PropertyContext getContext(String propertyContextName)
  {
    Enumeration enumeration;

      // Returns the first context from the top with exactly this name, or null; a null name
      // matches nothing.
      for( enumeration = contextPool.elements(); enumeration.hasMoreElements(); )
      {
          PropertyContextPool.PropertyContext propertyContext = (PropertyContext) enumeration.nextElement();

          if (propertyContext.getName().equals(propertyContextName))
          {
             return propertyContext;
          }
      }
    return null;
  }

  /**
   * Pairs a name with an optional PBased property set. The name is the identity, since equals
   * compares only names, so two contexts with the same name and different properties are equal.
   */
  public static final class PropertyContext implements Serializable
  {
    /**
     * Name given by the constructors that take no name.
     */
    private static final String DEFAULT_NAME = "UNNAMED";
    private String name;
    private PBased properties;

    private final static long serialVersionUID = 0x40000;


    public PropertyContext(String name, PBased properties)
    {
      super();
      if( name == null || properties == null )
      {
        throw new NullPointerException();
      }
      this.name = name;
      this.properties = properties;
    }


    /**
     * Name-only form with no properties, used as an equality probe by removeContext and
     * findContext.
     */
    public PropertyContext(String name)
    {
      super();

      if( name == null )
      {
        throw new NullPointerException();
      }

      this.name = name;
    }


    public PropertyContext(PBased properties)
    {
      super();
      if( properties == null )
      {
        throw new NullPointerException();
      }
      this.name = DEFAULT_NAME;
      this.properties = properties;
    }


    /**
     * Unnamed context with no properties; getProperty skips it.
     */
    public PropertyContext()
    {
      super();
      this.name = DEFAULT_NAME;
    }

    public String getName() { return name; }
    public PBased getProperties() { return properties ; }

    /**
     * Shows the hex hash and name only, not the properties.
     */
    public String toString()
    {
      return new StringBuffer(100).append("PropertyContext")
                                  .append('@')
                                  .append(Integer.toHexString(hashCode()) )
                                  .append('[')
                                  .append(name)
                                  .append(']')
                                  .toString();
    }

    /**
     * Asks ObjectTypeMgr.getProperties, by reflection, to work on this context's properties as a
     * Typed, passing the other arguments through. Any failure, including an unresolved method,
     * yields null.
     */
    public PBased getProperties(PBasedTree assignment_in_progress,
                                   Object object,
                                   BinaryPredicate key_filter_predicate,
                                   UnaryPredicate value_filter_predicate)
    {
      PBased returnValue = null;
      try
      {
        if (classObjectTypeMgr != null && methodGetProperties != null)
        {
          returnValue = (PBased)methodGetProperties.invoke(null, new Object[] { assignment_in_progress,
                                                                                object,
                                                                                (Typed)properties,
                                                                                key_filter_predicate,
                                                                                value_filter_predicate});
        }
      }
      catch (Exception e)
      {
        returnValue = null;
      }
      return returnValue;
    }


    /**
     * Unlike the constructors there is no null check, so this can leave a context that getProperty
     * skips.
     */
    public void setProperties(PBased nodes)
    {
      properties = nodes;
    }


    @Override
    public boolean equals(Object object)
    {
      if (this == object)
      {
        return true;
      }
      else if (object == null || getClass() != object.getClass())
      {
        return false;
      }
      else
      {
        return ((PropertyContext)object).name.equals( name );
      }
    }
  }

   /**
    * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept, so the static
    * initializer's ternaries can call it as an expression without handling a checked exception.
    */
   static Class loadClass (String name) {
        try {
            return Class.forName (name);
        }
        catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }
}

package candle.fw.functions;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.util.FailedOperationException;
import candle.fw.util.Functor;
import candle.fw.util.FunctorAccessor;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.ForwardIterator;

/**
 * The functor manager is responsible for managing the complete set of functor definitions.
 */
public final class FunctorMgr implements FunctorAccessor {
  static Unit unit = null;
  static {
    unit = new Unit("FunctorMgr", "candle.fw.functions", "1.3");  //$NON-NLS-1$ //$NON-NLS-2$
  }

  private static FunctorMgr manager;
  private static Array functorMap;  

/**
 * Returns the singleton of the manager class, creating it on first use.
 * @return the singleton instance of the functor manager
 */  
  public static synchronized FunctorMgr getManager() {
    Function entry = unit.entry(entryOf.Public, "getManager()"); //$NON-NLS-1$
    if (manager == null) {
      manager = new FunctorMgr();
      SingletonManager.add(manager);
    }
    return (FunctorMgr) entry.exitFunction(manager);
  }

/**
 * Gets the Functor that has the given name.
 * @param id the functor id
 * @return the Functor with the given name
 */
  public synchronized Functor getFunctor(String id) {
    Function entry = unit.entry(entryOf.Public, "getFunctor(String)"); //$NON-NLS-1$

    if (id == null || id.length() == 0)
        throw new IllegalArgumentException();

    Functor result = null;

    // The class lock keeps concurrent callers from loading the full list twice.
    synchronized (this.getClass()) {
      if (functorMap == null) {
        loadFunctors();
        SingletonManager.add(functorMap);
      }
    }

    // The list is read and appended to under the manager's lock, which every reader of it holds.
    ArrayIterator i = (ArrayIterator)functorMap.begin();

    while (i.atEnd() == false) {

      Functor thisFunctor = (Functor)i.get();

      if (true == thisFunctor.getId().equals(id)) {
        result = thisFunctor;
        break;
      }
      i.advance();
    }

    // Reaching the end means no cached functor matched, so the id is loaded singly and appended to
    // the cache.
    if (true == i.atEnd()) {
      try {
      // the collection is not complete so try to find it
        result = loadFunctor(id);
        // A loaded functor is cached, so later lookups of the same id do not query again.
        functorMap.add(result);
      } catch (FailedOperationException e) {
        result = null;  //can't find and can't create functor for some reason
        if (entry.isTracing(classOf.Error)) {
          entry.print("EXCEPTION: Functor object retrieval failed for <" + id + ">"); //$NON-NLS-1$
          entry.print("EXCEPTION: " + e.toString());//$NON-NLS-1$
        }
      }
    }
    return (Functor) entry.exitFunction(result);
  }

/**
 * Gets all the supported functors.
 * @return the functors array
 */
  public synchronized Array getFunctors() {
    Function entry = unit.entry(entryOf.Public, "getFunctors()"); //$NON-NLS-1$

    Array result = new Array();

    synchronized (this.getClass()) {
      // Unlike getFunctor, the list loaded here is not registered with the singleton manager.
      if (functorMap == null) {
        loadFunctors();
      }
    }

    // A copy is returned so callers cannot change the cached list.
    ForwardIterator i = functorMap.begin();

    while (i.atEnd() == false) {

      result.add((Functor)i.get());
      i.advance();

    }
    return (Array)entry.exitFunction(result);
  }

  /**
   * Gets the type of functors asked for.
   * @param type the name of the type that the functor must support
   * @return Array of all the functors that support the type
   */
  public synchronized Array getFunctorsByType(String type) {
    Function entry = unit.entry(entryOf.Public,
              "getFunctorByType(String)"); //$NON-NLS-1$

    if (type == null || type.length() == 0)
        throw new IllegalArgumentException();

    Class c = null;
    try {
      // The type must name a loadable class; an unknown name is an IllegalArgumentException.
      c = Class.forName(type);
    } catch (Exception e) {
      throw new IllegalArgumentException();
    }

    Array result = new Array();

    synchronized (this.getClass()) {
      if (functorMap == null) {
        loadFunctors();
      }
    }

    ForwardIterator i = functorMap.begin();

    while (i.atEnd() == false) {
      Functor f = (Functor)i.get();

      if (f.isTypeSupported(c)) {
        result.add(f);
      }
  
      i.advance();

    }
    return (Array)entry.exitFunction(result);
  }


  private Functor loadFunctor(String id) throws FailedOperationException {
    Function entry = unit.entry(entryOf.Private,
              "loadFunctor(String)"); //$NON-NLS-1$
    Functor result = null;
    try {

      PBasedRequest request =
        RequestFactory.makeRequest("FUNCTOR", (short)0, "FUNCTOR", id); //$NON-NLS-1$ //$NON-NLS-2$
      request.execute();

      MutablePBased pb = (MutablePBased)request.getResult();

      result = (Functor)ObjectFactory.make(pb);

    } catch (Exception e) {
      if (entry.isTracing(classOf.Error)) {
        entry.print("EXCEPTION: Functor definition load failed for <" + id + ">"); //$NON-NLS-1$
        entry.print("EXCEPTION: " + e.toString());  //$NON-NLS-1$
      }
      throw new FailedOperationException();
    }
    return (Functor) entry.exitFunction(result);
  }

  private void loadFunctors() throws FailedOperationException {
    Function entry = unit.entry(entryOf.Private, "loadFunctors()"); //$NON-NLS-1$
    // The list is assigned before the query; if loading fails it is cleared again
    // so that a later call reloads it.
    functorMap = new Array();

    try {
      PBasedRequest request =
        RequestFactory.makeRequest("FUNCTOR", (short)0, "FUNCTOR", ""); //$NON-NLS-1$ //$NON-NLS-2$
      request.execute();

      PBasedContainer pbc = (PBasedContainer)request.getResult();

      ForwardIterator
        i = pbc.begin();

      while (i.atEnd() == false) {

        MutablePBased pb = (MutablePBased)i.get();

        Functor f = (Functor)ObjectFactory.make(pb);

        functorMap.add(f);

        i.advance();
      }

    } catch (Exception e) {
      if (entry.isTracing(classOf.Error)) {
        entry.print("EXCEPTION: Functor definition load failed."); //$NON-NLS-1$
        entry.print("EXCEPTION: " + e.toString());    //$NON-NLS-1$
      }
      functorMap = null;
      throw new FailedOperationException();
    }
    entry.exit();
  }

/**
 * The default constructor which is private in order to create a singleton instance of the FunctorMgr         
 */
  private FunctorMgr() {
    Function entry = unit.entry(entryOf.Private, "FunctorMgr()"); //$NON-NLS-1$
    entry.exit();
  }
}

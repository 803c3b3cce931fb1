/*
 * Runs model requests through the shared data bus in ORBHolder, as the single default exemplar
 * that RequestFactory uses to build and run PBasedRequest objects. make() creates the one
 * instance. Its constructor creates the data bus, registers with SingletonManager and
 * RequestFactory, and sets up an empty request cache; shutDownQueryModelMgr() undoes these steps.
 * executeRequest() first checks a per-type cache for "WORKSPACE" requests, then calls the data
 * bus, maps the outcome onto SystemStateMgr server states, and reports to the request's
 * OperationObserver or throws. The trapserverstatechange flag carries a failure from one
 * executeRequest call into the next.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.corba.ORBHolder;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.SList;
import com.objectspace.jgl.SListIterator;

import java.util.Enumeration;

/**
 * Singleton {@link RequestExemplar} that executes requests through the data bus.
 * @see PBasedRequest
 * */


public class QueryModelMgr implements RequestExemplar{

    /**
     * Trace unit for this class; every method checks it for null before creating a trace entry, so
     * tracing stays optional.
     */
    static Unit unit = null;

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    static
    {
        unit = new Unit("QueryModelMgr", "candle.fw.model", "1.9");
    }

    /**
     * Upper bound on entries per cached request type; addRequest pops from the back whenever a
     * type's list grows past this size.
     */
    static final int CACHE_DEPTH         = 0;
    
    /**
     * Assigned only by the constructor and cleared only by shutDownQueryModelMgr, so it is null
     * before make() and after shutdown.
     */
    public static QueryModelMgr singleton;
    
    /**
     * One CachedRequestType per request type, searched front to back by getCachedRequestType; set
     * to null by cleanup().
     */
    private SList requestCache;

    /**
     * Set by a -107 or -108 failure, so the next successful request clears it instead of reporting
     * the server available.
     */
    private boolean trapserverstatechange;

    /**
     * Returns the existing instance on repeat calls; the first call builds it, and a constructor
     * failure is traced and rethrown with singleton still null.
     */
    public static QueryModelMgr make()
		throws InstantiationException
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "make()");
        }

    // This is the instantiator

    try
    {
        // The constructor throws if singleton is already set, so this check is what lets make() be
        // called more than once.
        if (singleton == null)
        {
            singleton = new QueryModelMgr();
        }
    }
    catch (InstantiationException ex1)
    {
        if (entry != null && entry.isTracing(classOf.Error))
        {
            entry.print("EXCEPTION: InstantiationException --> Unable to instantiate QueryModelMgr object");
        }

        throw ex1;
    }

    if (unit != null) {
        return (QueryModelMgr)entry.exitFunction(singleton);
    } else {
        return singleton;
    }
}

    /**
     * Does not create anything; returns null until make() succeeds and again after shutdown.
     */
    public static QueryModelMgr getManager()
    {
        return singleton;
    }

    /**
     * Order matters: cleanup releases the data bus and cache, the instance leaves
     * SingletonManager, and only then is singleton cleared so a later make() builds a new instance
     * and a new data bus.
     */
    public static void shutDownQueryModelMgr()
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "shutDownQueryModelMgr()");
        }

        if (singleton != null)
        {
            singleton.cleanup();
            SingletonManager.remove(singleton);
            singleton = null;
        }

        if (unit != null) {
            entry.exit();
        }
    }

    /** EFFECTS: cleans up this object releasing all of its resources
     * */

    public void cleanup()
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "cleanup()");
        }

        // ORBHolder.databus is static, so this drops the data bus for all code that reads it, not
        // just for this instance.
        ORBHolder.databus = null;
        requestCache = null;

        if (unit != null) {
            entry.exit();
        }
        return;
    }  /* end cleanup() */

    /** factory method that returns a new {@link PBasedRequest} which contains
     * the parameters specified, combined with the given constraints.
     */

    public PBasedRequest makeRequest(String requestType, int operation, String objectID, Object argument, String criteria, PBased constraints)
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "makeRequest(String,int,String,Object,String,PBased)");
        }

        // Passes this manager as the request's exemplar, then merges the constraints into the new
        // request.
        PBasedRequest pr = new PBasedRequest(requestType, operation, objectID, argument, this, criteria);

        // combine the constraints if there are any

        pr.addConstraints(constraints);

        if (unit != null) {
            return (PBasedRequest)entry.exitFunction(pr);
        } else {
            return pr;
        }
    }

    /** factory method that returns a new {@link PBasedRequest} which contains
     * the parameters specified. */

    public PBasedRequest makeRequest(String requestType, int operation, String objectID, Object argument, String criteria)
    {
        // Same as the six-argument overload but with no constraints to merge; the request is built
        // in either trace branch.
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "makeRequest(String,int,String,Object,String)");
        }

        if (unit != null) {
            return (PBasedRequest)entry.exitFunction(new PBasedRequest(requestType, operation, objectID, argument, this, criteria));
        } else {
            return new PBasedRequest(requestType, operation, objectID, argument, this, criteria);
        }
    }

    /** executes the request through the data bus and updates the server state. A {@link RequestException}
     * is stored in the request and reported to its registered {@link OperationObserver}; if there is no
     * observer the exception is thrown to the caller. */

    public void executeRequest(PBasedRequest pbr, PBased pb)
	throws RequestException
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "executeRequest(PBasedRequest)");
        }

        // Rejects a null request before any cache or server state is touched.
        if (pbr == null)
        {
            throw new NullPointerException();
        }

        // check the workspace cache if this is a workspace request

        if (pbr.getRequestType().equals("WORKSPACE"))
        {
            // if it's a get result (operation 0), and we're caching

            if (pbr.getOperation() == 0)
            {
                // The cache is consulted only for "WORKSPACE" requests with operation 0; every
                // other request type goes straight to the data bus.
                CachedRequestType crt = getCachedRequestType(pbr.getRequestType());

                if (crt != null)
                {
                    // Matches by PBasedRequest.equals within the "WORKSPACE" type entry; null
                    // means no earlier equal request is held.
                    PBasedRequest cpbr = getCachedRequest(pbr);

                    // if the cached request exists

                    if (cpbr != null)
                    {
                        // On any exception here, such as a result that is not a PropertySet,
                        // control falls through to a live data bus call.
                        try
                        {
                            // Return the cloned PropertySet result

                            pbr.setResult(((PropertySet)cpbr.getResult()).cloneDeep());

                            // The caller receives a cloneDeep copy instead of the cached
                            // PropertySet, so changes made by the caller do not reach the cache.
                            OperationObserver oo = pbr.getOperationObserver();

                            // notify the requester that the operation has completed

                            if (oo != null)
                            {
                                oo.operationCompleted(pbr);
                            }

                            // mark the request as most recently used

                            crt.markRequest(cpbr);
                            if (unit != null) {
                                entry.exit();
                            }

                            // A cache hit returns without calling the data bus and without
                            // changing the server state or trapserverstatechange.
                            return;
                        }
                        catch (Exception ex)
                        {
                            if (entry != null && entry.isTracing(classOf.Error))
                            {
                                entry.print("EXCEPTION: Attempt to return cached request has failed; will use non-cached result");
                                entry.print("EXCEPTION: " + ex.toString());
                            }
                        }
                    }
                }
            }

            // otherwise it's an invalidate.  Clear the cache.

            else
            {
                // Any "WORKSPACE" operation other than 0 empties the whole requestCache, including
                // entries for every other request type.
                requestCache.clear();
            }
        }

        // execute the request however it should be executed

        try
        {
            // A RequestException from this call skips the server state update and the success
            // notification and goes to the catch below.
            ORBHolder.databus.executeRequest(pbr, null);

            if (pbr.getRequestType().equals("WORKSPACE"))
            {
                if (pbr.getOperation() == 0)
                {
                }
            }

            // After a failed request the next success only clears the trap;
            // otherwise the server is reported as up (state 0).

            if (trapserverstatechange == true)
            {
                // Example: a -107 failure sets the flag; the next success only clears it and
                // leaves the degraded state, and the success after that reports SERVER_AVAILABLE.
                trapserverstatechange = false;  
            }
            else
            {
                SystemStateMgr.setServerState(SystemStateMgr.SERVER_AVAILABLE);
            }
            
            // Check for an extended status object in the result
            Object result = pbr.getResult();
            if (result instanceof PBased )
            {
		PBased cBased = (PBased)result;
                // Only a PBased result is examined; its "-2100" property, when present, becomes
                // the request status before the observer is told.
                PropertySet pSet = (PropertySet)cBased.getProperty("-2100");
                if (pSet != null)
                {
                    pbr.setRequestStatus(pSet);
                } 
            }

            // The observer runs after the result status is set, so it sees the final request
            // state.
            OperationObserver oo = pbr.getOperationObserver();

            // notify the operation  that the operation has completed

            if (oo != null)
            {
                if (entry != null && entry.isTracing(classOf.Detail))
                {
                    entry.print("notifying observer that operation completed");
                }

                oo.operationCompleted(pbr);

		} 
		else
			{
            if (entry != null && entry.isTracing(classOf.Detail))
            {
                entry.print("no observer to notify that operation completed");
            }
		}

        }
	    catch (RequestException cre)
	    {
            // Failures of the "HEARTBEATSECONDS" object are not traced, although their server
            // state handling below is the same.
            if (entry != null && entry.isTracing(classOf.Detail) && !pbr.getObjectID().equals("HEARTBEATSECONDS"))
            {
                entry.print("EXCEPTION: RequestException --> request execution failed");
                entry.print("EXCEPTION: " + cre.toString());
            }

            // Server Implementation Unavailable! 

            if (cre.getErrorCode() == -107)
            {
                if (entry != null && entry.isTracing(classOf.Detail))
                {
                    entry.print("Server Implementation Unavailable");
                }

                // Remember the failure so the next success does not report the server as up

                trapserverstatechange = true; 
                SystemStateMgr.setServerState(SystemStateMgr.SERVER_DEGRADED, cre.getProperties());
            }

            // Server Unavailable!

            else if (cre.getErrorCode() == -108)
            {
                // The -108 handling is driven by the exception's properties: "-2101a" supplies a
                // numeric status and "-2102" a message.
                MutablePBased props = cre.getProperties();

                String key = null;
                // The status is compared as text, so a Number of -12000 gives the key "-12000".
                Number status = (Number)props.getProperty("-2101a");

                if (status != null) key = status.toString();

                if (entry != null && entry.isTracing(classOf.Detail))
                {
                    if (key == null || key.equals("-21001"))
                    {                        
                        // Display the server's message text
                        
                        String msg = (String)props.getProperty("-2102");        
                        entry.print(msg);
                    }

                    // General message

                    else
                    {
                        entry.print("Request Server Unavailable");
                    }
                }

                // Remember the failure so the next success does not report the server as up

                trapserverstatechange = true; 

                // Example: key "-12000" sets INVALID_LOGIN; it is not one of the three keys below,
                // so isServlet is true and no second state is set. Key "-21000" gives
                // SERVER_UNAVAILABLE, any other non-null key changes no state, and a null key
                // gives SERVER_DEGRADED.
                if ((key != null) && key.equals("-12000"))
                {
                    SystemStateMgr.setServerState(SystemStateMgr.INVALID_LOGIN, props);
                }

                boolean isServlet = false;
                
                if (key != null)  
                {
                    isServlet =          (!(key.equals("-21001")) &&
                                          !(key.equals("-21000")) &&
                                          !(key.equals("-21002")));

                    // A status of the data bus's own (the server was not reached) reports the
                    // server unavailable
                    if (!isServlet)
                        SystemStateMgr.setServerState(SystemStateMgr.SERVER_UNAVAILABLE, props);
                }

                // Without a status code the server is reported as down

                else
                {
                    SystemStateMgr.setServerState(SystemStateMgr.SERVER_DEGRADED, props);
                }
            }

            // Every RequestException, whatever its code, is stored on the request before the
            // observer is called or the exception is thrown.
            pbr.setRequestException(cre);

            OperationObserver oo = pbr.getOperationObserver();

            // if the operation is registered then notify it otherwise
            // throw the exception back to the caller

            if (oo == null)
            {
                // Without a registered observer the caller is the only one told of the failure, so
                // the exception must propagate.
                throw cre;
            }

            oo.operationFailed(pbr);

        }

	    if (unit != null) {
            entry.exit();
        }
    }  /* end executeRequest() */


    /** forwards the destroyed request to the data bus */

    public void requestDestroyed(PBasedRequest pbr)
    throws RequestException
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "requestDestroyed(PBasedRequest)");
        }

        // Delegates directly to the shared data bus; a RequestException from it reaches the
        // caller.
        ORBHolder.databus.requestDestroyed(pbr);
        if (unit != null) {
            entry.exit();
        }
        return;
    }

    public void requestCopied(PBasedRequest pbr)
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "requestCopied(PBasedRequest)");
        }

        // Delegates directly to the shared data bus so the bus knows of the copied request.
        ORBHolder.databus.requestCopied(pbr);
        if (unit != null) {
            entry.exit();
        }
        return;
    }
    
    /**
     * Blocks cloning so that the only instance is the one the constructor registers.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Public, but a second call throws while singleton is set. The data bus is made before
     * singleton is assigned, so a data bus failure leaves singleton null and a later make() can
     * try again.
     */
    public QueryModelMgr()
	throws InstantiationException
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "QueryModelMgr()");
        }

    // This is the constructor

    if (singleton != null)
    {
        throw new InstantiationException("QueryModelMgr already instantiated");
    }

    try
    {
        ORBHolder.databus = DataBus.make();
    }
    catch (InstantiationException ex1)
    {
        if (entry != null && entry.isTracing(classOf.Error))
        {
            entry.print("EXCEPTION: InstantiationException --> Unable to instantiate DataBus object");
        }

        throw ex1;
    }

    trapserverstatechange = false;

    singleton = this;

    SingletonManager.add(this);

    // Runs after singleton is assigned, so RequestFactory receives the fully registered instance.
    RequestFactory.registerDefaultExemplar(singleton);

    // The cache is created last; cleanup() later sets it back to null.
    requestCache = new SList();
    if (unit != null) {
        entry.exit();
    }
}  /* end QueryModelMgr() */

    /*--------------------------------------------------------------------------
     * PRIVATE METHODS
     *-----------------------------------------------------------------------*/

    private final CachedRequestType getCachedRequestType(String requestType)
    {
        // Linear scan by requestType string; the first match wins, and null is returned when the
        // type has no entry.
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Private, "getCachedRequestType(String)");
        }

        CachedRequestType result = null;

        Enumeration types = requestCache.elements();

        CachedRequestType crt = null;

        while (types.hasMoreElements())
        {
            crt = (CachedRequestType)types.nextElement();            
            
            if (crt.requestType.equals(requestType))
            {
                result = crt;
                break;
            } 
        }

        if (unit != null) {
            return (CachedRequestType)entry.exitFunction(result);
        } else {
            return result;
        }
    }

    /**
     * Null both when the type has no entry and when that type holds no request equal to pbr.
     */
    private final PBasedRequest getCachedRequest(PBasedRequest pbr)
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Private, "getCachedRequest");
        }

        PBasedRequest result = null;

        CachedRequestType crt = getCachedRequestType(pbr.getRequestType());

        if (crt != null)
        {
            result = crt.getRequest(pbr);
        }

        if (unit != null) {
            return (PBasedRequest)entry.exitFunction(result);
        } else {
            return result;
        }
    }

    /**
     * Creates the type entry at the front of requestCache on first use, then adds the request to
     * that entry.
     */
    private final void cacheRequest(PBasedRequest requestToCache)
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Private, "cacheRequest");
        }

        CachedRequestType crt = getCachedRequestType(requestToCache.getRequestType());

        if (crt == null)
        {
            crt = new CachedRequestType(requestToCache.getRequestType());
            requestCache.pushFront(crt);
        }

        crt.addRequest(requestToCache);

        if (unit != null) {
            entry.exit();
        }
        return;
    }
        
    /*--------------------------------------------------------------------------
     * PRIVATE CLASSES
     *-----------------------------------------------------------------------*/

    private final class CachedRequestType
    {
        /**
         * Key used by getCachedRequestType and equals.
         */
        String requestType;

        /**
         * Requests of this type, newest at the front; addRequest evicts from the back.
         */
        SList cachedRequests;

        /*--------------------------------------------------------------------------
         * BEGIN CachedRequestType METHODS
         *-----------------------------------------------------------------------*/

        CachedRequestType(String requestType)
        {

            this.requestType = requestType;
            this.cachedRequests = new SList();
        }

        /**
         * Scans from the front, so the most recently pushed or marked equal request is the one
         * returned.
         */
        PBasedRequest getRequest(PBasedRequest pbr)
        {
            PBasedRequest result = null;

            Enumeration requests = cachedRequests.elements();

            PBasedRequest bufferedRequest = null;

            while (requests.hasMoreElements())
            {
                bufferedRequest = (PBasedRequest)requests.nextElement();

                if (bufferedRequest.equals(pbr))
                {
                    result = bufferedRequest;
                    break;
                }
            }

            return result;
        }

        /**
         * The new request goes to the front, and when the list then exceeds CACHE_DEPTH the back
         * (oldest) entry is removed.
         */
        void addRequest(PBasedRequest newRequest)
        {

            cachedRequests.pushFront(newRequest);

            // if we have more than the maximum number of requests, remove one

            if (cachedRequests.size() > QueryModelMgr.CACHE_DEPTH)
            {
                cachedRequests.popBack();
            }
        }

        /**
         * Puts the matching buffered request at the front, so getRequest finds it first and
         * addRequest evicts it last.
         */
        void markRequest(PBasedRequest markedRequest)
        {
            Function entry = null;
            if (unit != null) {
                entry = unit.entry(entryOf.Public, "markRequest(PBasedRequest)");
            }

    Enumeration requests = cachedRequests.elements();

    PBasedRequest bufferedRequest = null;

    while (requests.hasMoreElements())
    {
        bufferedRequest = (PBasedRequest)requests.nextElement();

        if (bufferedRequest.equals(markedRequest))
        {
            // Casts the Enumeration from SList.elements() to SListIterator to read the current
            // position, and then removes the element at that position.
            if (((SListIterator)requests).index() < (cachedRequests.size() - 1))
            {
                cachedRequests.remove(requests);
            }

            cachedRequests.pushFront(bufferedRequest);
            break;
        }
    }
    if (unit != null) {
        entry.exit();
    }
}  /* end markRequest() */

/**
 * Two entries are equal when they are of the same class and have the same requestType string.
 */
public boolean equals(Object test)
{

    if (test == null)
    {
        return false;
    }
    else if (this == test)
    {
        return true;
    }
    else if (getClass() == test.getClass())
    {
        return requestType.
            equals(((CachedRequestType)test).requestType);
    }
    else
    {
        return false;
    }
}

    /**
     * Adds nothing to Object's toString.
     */
    public String toString()
    {

        StringBuffer result = new StringBuffer();

        result.append(super.toString());

        return result.toString();
    }

    /**
     * Leaves both fields null; the only shown callers use the one-argument constructor.
     */
    private CachedRequestType()
    {
    }
    } /* END CachedRequestType CLASS */

}

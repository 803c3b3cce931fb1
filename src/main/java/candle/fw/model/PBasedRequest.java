package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;
import java.util.Objects;

/**
 * A request to the server, made by a {@link RequestExemplar} (see {@link RequestFactory}) and
 * executed through it. Its properties describe it as a request definition does: "-2001" request
 * type, "-2030" operation, "-2002" object type, "-2003" object id, "-2006" constraints. The
 * executing exemplar stores the result, the query handle, the status or the exception on it and
 * tells the {@link OperationObserver}.
 */
public class PBasedRequest extends PBasedModel implements Operation {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Trace unit shared by every request for entry, exit and error tracing.
	 */
	static Unit unit = new Unit("PBasedRequest", "candle.fw.model", "1.1");

	/**
	 * All execution state is transient, so a serialized request keeps only its properties and
	 * loses exemplar, observer, results and paging.
	 */
	private transient RequestExemplar exemplar;
	private transient OperationObserver observer;
	private transient Object result;
	private transient Object query;
	private transient Exception requestException;
	private transient PropertySet requestStatus;
	private transient PBased operationStatus;
	private transient User user;
	private transient Object object;
	/**
	 * -1 for pull size, page size and page means unset.
	 */
	private transient int pullSize = -1;
	private transient int pageSize = -1;
	private transient int page = -1;
	private transient int totalPages = 0;
	private transient boolean dataForward;
	private transient boolean dataBackward;
	private transient int cursorPosition;
	private transient int cursorCount;

	public PBasedRequest() {
		super();
	}

	public PBasedRequest(String requestType, int operation, String objectType, Object objectID, RequestExemplar exemplar, String criteria) {
		// The default constructor supplies an identity-based "-1020" id and the class name as
		// "-1021", and no listener exists yet, so these puts fire no events.
		super();
		// The operation is stored boxed as an Integer.
		putProperty("-2030", operation);
		// a property set holds no null values: a missing part is left out
		if (requestType != null)
			putProperty("-2001", requestType);
		if (objectType != null)
			putProperty("-2002", objectType);
		if (objectID != null)
			putProperty("-2003", objectID);
		this.exemplar = exemplar;
		// the criteria names the channel the request reads from
		if (criteria != null)
			putConstraint("-2040", criteria);
	}

	/** Copies the definition, exemplar, user, object and sizes; not the result nor the observer. */
	public PBasedRequest(PBasedRequest source, boolean deep) {
		super(source, deep);
		if (!deep) {
			// a shallow property set shares its elements; the copy gets elements of its own
			setProperties(copyInto(new PropertySet(), source.getProperties()));
			if (source.getConstraints() != null)
				putProperty("-2006", copyInto(new PropertySet(), source.getConstraints()));
		}
		// Page, total pages and cursor are not copied and start from their defaults; the exemplar
		// is told only after the copied fields are set.
		exemplar = source.exemplar;
		user = source.user;
		object = source.object;
		pullSize = source.pullSize;
		pageSize = source.pageSize;
		if (exemplar != null)
			exemplar.requestCopied(this);
	}

	/** Built from a request definition: the factory makes the request it describes. */
	public Object initialize(MutablePBased def) throws InvalidObjException {
		Function f = unit.entry(entryOf.Public, "initialize(MutablePBased)");
		// The operation may be stored as a Number or as text, so "12" and 12 both give 12; any
		// failure, bad casts included, becomes InvalidObjException.
		Object op = def.getProperty("-2030");
		PBasedRequest request = null;
		try {
			request = RequestFactory.makeRequest((String) def.getProperty("-2001"),
				op instanceof Number ? ((Number) op).intValue() : Integer.parseInt(String.valueOf(op)),
				(String) def.getProperty("-2002"), def.getProperty("-2003"), (PBased) def.getProperty("-2006"));
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: request definition not supported: " + e);
			throw new InvalidObjException(def);
		}
		// A new request made by the factory is returned, not this model.
		return f.exitFunction(request);
	}

	public String getRequestType() {
		return (String) getProperty("-2001");
	}

	public int getOperation() {
		Object op = getProperty("-2030");
		// A missing or non-numeric operation reads as 0.
		return op instanceof Number ? ((Number) op).intValue() : 0;
	}

	public void setOperation(int operation) {
		putProperty("-2030", operation);
	}

	public String getObjectType() {
		return (String) getProperty("-2002");
	}

	public Object getObjectID() {
		return getProperty("-2003");
	}

	//=========================== constraints ================================

	public PropertySet getConstraints() {
		return (PropertySet) getProperty("-2006");
	}

	public Object getConstraint(String key) {
		PropertySet c = getConstraints();
		return c == null ? null : c.getProperty(key);
	}

	public void putConstraint(String key, Object value) {
		// The constraint set is created on first use; later constraint changes go into the nested
		// set and fire no event on this model.
		PropertySet c = getConstraints();
		if (c == null)
			putProperty("-2006", c = new PropertySet());
		c.putProperty(key, value);
	}

	/** Replaces the constraints. */
	public void putConstraints(PBased constraints) {
		if (constraints == null)
			removeProperty("-2006");
		else
			putProperty("-2006", constraints instanceof PropertySet ? constraints : copyInto(new PropertySet(), constraints));
	}

	/** Adds the given constraints to those the request has, replacing same-named ones; null adds nothing. */
	public void addConstraints(PBased constraints) {
		if (constraints == null)
			return;
		PropertySet c = getConstraints();
		if (c == null)
			putProperty("-2006", c = new PropertySet());
		copyInto(c, constraints);
	}

	private static PropertySet copyInto(PropertySet to, PBased from) {
		// Only names and values are copied, not attributes; same-named entries in the target are
		// overwritten.
		for (Enumeration e = from.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			to.putProperty(name, from.getProperty(name));
		}
		return to;
	}

	//=========================== execution ==================================

	public void execute() throws RequestException {
		execute(observer, 0);
	}

	public void execute(int mode) throws RequestException {
		execute(observer, mode);
	}

	/**
	 * Executes through the exemplar, at once (mode 0) or on a thread of its own (mode 1), telling
	 * the observer. Without an observer a failure is thrown to the caller (mode 0 only).
	 */
	public void execute(OperationObserver anObserver, int mode) throws RequestException {
		Function f = unit.entry(entryOf.Public, "execute(OperationObserver,int)");
		// The observer is replaced on every call, even by null, and earlier exception and status
		// are cleared first.
		observer = anObserver;
		requestException = null;
		requestStatus = null;
		// With no exemplar the failure is both recorded on the request and thrown, in either mode
		// and whether or not an observer is set.
		if (exemplar == null) {
			RequestException re = new RequestException(this, -103);
			requestException = re;
			throw re;
		}
		// Any mode other than 1 runs synchronously.
		if (mode == 1) {
			new Thread("PBasedRequest " + getRequestType()) {
				public void run() {
					try {
						exemplar.executeRequest(PBasedRequest.this, null);
					} catch (Exception e) {
						Function t = unit.entry(entryOf.Private, "execute.run()");
						if (t.isTracing(classOf.Error))
							t.print("EXCEPTION: asynchronous request failed: " + e);
						t.exit();
					}
				}
			}.start();
		} else {
			exemplar.executeRequest(this, null);
		}
		f.exit();
	}

	public OperationObserver getOperationObserver() {
		return observer;
	}

	public void setOperationObserver(OperationObserver anObserver) {
		observer = anObserver;
	}

	public void removeOperationObserver() {
		observer = null;
	}

	/** Clears what an execution left, so the request can run again. */
	public void reset() {
		// Observer, exemplar, user, object and sizes are kept, so the same request can be executed
		// again.
		result = null;
		query = null;
		requestException = null;
		requestStatus = null;
		operationStatus = null;
		totalPages = 0;
		page = -1;
		setCursor(false, false, 0, 0);
	}

	/** Releases the request at its exemplar (server query, event consumer). */
	public void cleanup() {
		Function f = unit.entry(entryOf.Public, "cleanup()");
		// A failure at the exemplar is traced and swallowed; the request is reset and its observer
		// dropped regardless.
		try {
			if (exemplar != null)
				exemplar.requestDestroyed(this);
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: releasing request: " + e);
		}
		reset();
		observer = null;
		f.exit();
	}

	//=========================== state ======================================

	public Object getResult() {
		return result;
	}

	public void setResult(Object aResult) {
		result = aResult;
	}

	public Object getQuery() {
		return query;
	}

	public void setQuery(Object aQuery) {
		query = aQuery;
	}

	public Exception getRequestException() {
		return requestException;
	}

	public void setRequestException(Exception e) {
		requestException = e;
	}

	public PropertySet getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(PropertySet status) {
		requestStatus = status;
	}

	public void setOperationStatus(PBased status) {
		operationStatus = status;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User aUser) {
		user = aUser;
	}

	/** The object a create or update operation sends. */
	public Object getObject() {
		return object;
	}

	public void setObject(Object anObject) {
		object = anObject;
	}

	//=========================== paging =====================================

	/** Rows pulled from the server per execution; -1 leaves it to the server. */
	public int getPullSize() {
		return pullSize;
	}

	public void setPullSize(int size) {
		pullSize = size;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int size) {
		pageSize = size;
	}

	/** The page the next execution reads; -1 when not paging. */
	public int getPage() {
		return page;
	}

	/** Only a paged request (one with a page size) has pages. */
	public void setCursorToPage(int aPage) throws RequestNotSupportedException {
		// The default page size of -1 counts as not paged; the page number itself is not
		// range-checked.
		if (pageSize <= 0)
			throw new RequestNotSupportedException("The request is not paged");
		page = aPage;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int pages) {
		totalPages = pages;
	}

	public void setCursor(boolean forward, boolean backward, int position, int count) {
		dataForward = forward;
		dataBackward = backward;
		cursorPosition = position;
		cursorCount = count;
	}

	public boolean isDataForward() {
		return dataForward;
	}

	public void setDataForward(boolean forward) {
		dataForward = forward;
	}

	public boolean isDataBackward() {
		return dataBackward;
	}

	public void setDataBackward(boolean backward) {
		dataBackward = backward;
	}

	public int getCursorPosition() {
		return cursorPosition;
	}

	public int getCursorCount() {
		return cursorCount;
	}

	//=========================== object =====================================

	public Object cloneShallow() throws CloneNotSupportedException {
		return new PBasedRequest(this, false);
	}

	public Object cloneDeep() throws CloneNotSupportedException {
		return new PBasedRequest(this, true);
	}

	/** Requests are equal when they ask the same: type, operation, object and constraints. */
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null || getClass() != other.getClass())
			return false;
		PBasedRequest that = (PBasedRequest) other;
		// The id and name inherited from PBasedModel are not compared, so separately built
		// requests asking the same thing are equal.
		return Objects.equals(getRequestType(), that.getRequestType()) && getOperation() == that.getOperation()
			&& Objects.equals(getObjectType(), that.getObjectType()) && Objects.equals(getObjectID(), that.getObjectID())
			&& sameProperties(getConstraints(), that.getConstraints());
	}

	public int hashCode() {
		// Constraints are left out, which keeps equal requests hashing alike; with type, object
		// type and id all null and operation 2 this is 29791 * 31 + 2 = 923523.
		return Objects.hash(getRequestType(), getObjectType(), getObjectID()) * 31 + getOperation();
	}

	private static boolean sameProperties(PropertySet a, PropertySet b) {
		// A missing constraint set and an empty one are treated as equal.
		if (a == null || b == null)
			return (a == null || a.size() == 0) && (b == null || b.size() == 0);
		if (a.size() != b.size())
			return false;
		for (Enumeration e = a.propertyElements(); e.hasMoreElements();) {
			PropertyElement pe = (PropertyElement) e.nextElement();
			// deepEquals compares array values by content; attributes are ignored.
			if (!b.containsProperty(pe.getName()) || !Objects.deepEquals(pe.getValue(), b.getProperty(pe.getName())))
				return false;
		}
		return true;
	}
}

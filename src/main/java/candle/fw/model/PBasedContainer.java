package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.BidirectionalIterator;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * A PBasedModel that also holds elements, kept in a container of the container library.
 * Subclasses give the container its contract (sequence, graph...).
 */
public abstract class PBasedContainer extends PBasedModel {
	public static final String copyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("PBasedContainer", "candle.fw.model", "1.1");

	private Container container;

	private static final long serialVersionUID = 262144L;

	/**
	 * @param container the container of the elements; when null, one of the class named by
	 *  containerTypeName is made
	 */
	protected PBasedContainer(Object container, String pBasedName, String containerTypeName) {
		super(pBasedName);
		try {
			// A given container is used as is. Otherwise the named class needs a public
			// no-argument constructor, and any reflective failure becomes
			// IllegalArgumentException.
			this.container = (Container) (container != null ? container : Class.forName(containerTypeName).newInstance());
		} catch (ReflectiveOperationException x) {
			throw new IllegalArgumentException("Cannot make container " + containerTypeName);
		}
	}

	protected PBasedContainer(Object container, String pBasedName) {
		super(pBasedName);
		// No container is made here. While it stays null, size is 0 and begin, end and elements
		// return null.
		this.container = (Container) container;
	}

	protected PBasedContainer(String pBasedName) {
		super(pBasedName);
	}

	protected PBasedContainer() {
	}

	public Container getContainer() {
		return container;
	}

	protected void setContainer(Container container) {
		this.container = container;
	}

	public abstract Object add(Object value);

	public int size() {
		return container != null ? container.size() : 0;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/** Removes every element; no event is sent. */
	public void clear() {
		// Any container that is not a Sequence is taken to be a HashSet.
		if (container instanceof Sequence)
			((Sequence) container).clear();
		else if (container != null)
			((HashSet) container).clear();
	}

	public Enumeration elements() {
		return start();
	}

	public ForwardIterator start() {
		return begin();
	}

	public ForwardIterator finish() {
		return end();
	}

	/** An iterator at the first element. */
	public Iterator begin() {
		return container != null ? new Iterator(container.start(), 0) : null;
	}

	/** An iterator one past the last element. */
	public Iterator end() {
		// The end iterator's index is the size, the index a begin iterator reaches after size
		// steps.
		return container != null ? new Iterator(container.finish(), container.size()) : null;
	}

	/**
	 * Copies the properties and the container of source; a deep copy also copies the elements.
	 */
	public void copy(PBasedContainer source, boolean deep) {
		Function f = unit.entry(entryOf.Restricted, "copy(PBasedContainer,boolean)");
		super.copy(source, deep);
		// The source's container is replaced by a clone, so later element changes on one side do
		// not reach the other.
		container = source.container;
		if (container != null) {
			container = (Container) (deep ? ObjectCloneHelper.cloneDeep(container) : ObjectCloneHelper.cloneShallow(container));
			// The properties copied by super.copy stay copied when this throws.
			if (container == null)
				throw new FailedOperationException();
		}
		f.exit();
	}

	/**
	 * Iterator over the elements of a PBasedContainer. It wraps an iterator of the container
	 * (iter) and counts its own position, which put and get(int) use.
	 */
	public static class Iterator implements BidirectionalIterator {
		ForwardIterator iter;
		/**
		 * Only nextElement, advance and retreat move index. It stays in step with iter only if the
		 * wrapped iterator is not moved directly.
		 */
		private int index;

		Iterator(ForwardIterator iter, int index) {
			this.iter = iter;
			this.index = index;
		}

		public boolean hasMoreElements() {
			return iter.hasMoreElements();
		}

		public Object nextElement() {
			index++;
			return iter.nextElement();
		}

		public Object get() {
			return iter.get();
		}

		/** The element offset places away from this position. */
		public Object get(int offset) {
			// A fresh walk from the start, so cost grows with index + offset, and this iterator
			// does not move.
			ForwardIterator at = getContainer().start();
			at.advance(index + offset);
			return at.get();
		}

		/** Replaces the element at this position of a sequence. */
		public void put(Object value) {
			((Sequence) getContainer()).put(index, value);
		}

		public void advance() {
			index++;
			iter.advance();
		}

		public void advance(int n) {
			for (; n > 0; n--)
				advance();
			// Negative n steps back. This needs a bidirectional wrapped iterator, or the cast in
			// retreat fails.
			for (; n < 0; n++)
				retreat();
		}

		public void retreat() {
			index--;
			((BidirectionalIterator) iter).retreat();
		}

		public boolean atBegin() {
			// This uses the counted index, not the wrapped iterator.
			return index == 0;
		}

		public boolean atEnd() {
			return iter.atEnd();
		}

		public int index() {
			return index;
		}

		public Container getContainer() {
			return iter.getContainer();
		}

		public boolean equals(Object o) {
			// Equality and hash follow the wrapped iterator only; the counted index is ignored.
			return o instanceof Iterator && iter.equals(((Iterator) o).iter);
		}

		public int hashCode() {
			return iter.hashCode();
		}
	}
}

package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.MethodNotSupportedException;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.algorithms.Sorting;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

/**
 * PBasedSequence is a superclass to support model class constructors that implement
 * the JGL <code>Sequence</code> contract
 * 
 * @see candle.fw.model.PBasedContainer
 * @see com.objectspace.jgl.Sequence
 * 
 * @see java.io.Serializable
 * @see java.lang.Cloneable
 * 
 * @see java.lang.Object#Object()
 */
public abstract class PBasedSequence extends PBasedContainer implements Sequence
{
	/**
	 * PBasedSequenceListener defines the interface to be implemented by a listener
	 *  that may be interested in changes to this sequence
	 * 
	 * @see java.util.EventListener
	 */
	public static interface Listener extends EventListener
	{
		/**
		 * Invoked when an element is added to the sequence
		 *
		 * @param event the PBased{*}Event object describing the add operation
		 */
		public abstract void elementAdded(PBasedEvent event);
		
		/**
		 * Invoked when a set of elements is added to the sequence
		 *
		 * @param event the PBased{*}Event object describing the add operation
		 */
		public abstract void elementsAdded(PBasedEvent event);
		
		/**
		 * Invoked when an element is removed from the sequence
		 *
		 * @param event the PBased{*}Event object describing the removal operation
		 */
		public abstract void elementRemoved(PBasedEvent event);
		
		/**
		 * Invoked when a set of elements is removed from the sequence
		 *
		 * @param event the PBased{*}Event object describing the removal operation
		 */
		public abstract void elementsRemoved(PBasedEvent event);
		
		/**
		 * Invoked when an element is replaced in the sequence
		 *
		 * @param event the PBased{*}Event object describing the replace operation
		 */
		public abstract void elementReplaced(PBasedEvent event);
		
		/**
		 * Invoked when a set of elements is replaced in the sequence
		 *
		 * @param event the PBased{*}Event object describing the replace operation
		 */
		public abstract void elementsReplaced(PBasedEvent event);
		
	} // Listener
	
	/**
	 * PBasedSequenceNotifier defines the methods to be implemented by a class that allows
	 *  PBasedSequence listeners to be registered
	 */
	public static interface Notifier extends BaseNotifier
	{
		/**
		 * Add the specified listener to the list of registered unfiltered
		 *  PBasedSequence listeners
		 *
		 * @param listener the listener to be added
		 */
		public abstract void addPBasedSequenceListener(Listener listener);
		
		/**
		 * Add the specified listener (with user data) to the list of registered
		 *  unfiltered PBasedSequence listeners
		 *
		 * @param listener the listener to be added
		 * @param userData a reference to any object u wish to be passed during event notification
		 */
		public abstract void addPBasedSequenceListener(Listener listener, Object userData);
		
		/**
		 * Add the specified listener (with event filter) to the list of registered
		 *  PBasedSequence listeners
		 *
		 * @param listener the listener to be added
		 * @param eventFilter the filter (UnaryPredicate) which will be used to
		 *  determine if an event should cause the listener to be notified of the event
		 */
		public abstract void addPBasedSequenceListener(Listener listener, UnaryPredicate eventFilter);
		
		/**
		 * Add the specified listener (with user data and event filter) to the list of
		 *  registered PBasedSequence listeners
		 *
		 * @param listener the listener to be added
		 * @param userData a reference to any object u wish to be passed during event notification
		 * @param eventFilter the filter (UnaryPredicate) which will be used to
		 *  determine if an event should cause the listener to be notified of the event
		 */
		public abstract void addPBasedSequenceListener(Listener listener, Object userData, UnaryPredicate eventFilter);
		
		/**
		 * Remove the specified listener from the list of registered PBasedSequence listeners
		 *
		 * @param listener the listener to be removed
		 */
		public abstract void removePBasedSequenceListener(Listener listener);
		
	} // Notifier
	
	public	static final String		copyright			= FW_Globals.IBMCopyright;

	// Trace facility support
	static Unit		unit	= null;				
		static
		{
			unit		= new Unit("PBasedSequence","candle.fw.model","1.5");
		}
	
	// sorting order indicators for PBasedSequence.sort(Object,int)
	public	static	final			int					UNSORTED				= 0;
	public	static	final			int					ASCENDING				= 1;
	public	static	final			int					DESCENDING			= 2;
	
	// PBasedSequence change listeners notification dispatcher section
	protected transient PBasedSequenceListenerDispatcher		listeners;
	
	private static final long serialVersionUID = 262144L;

	/**
	 *	Constructor #1 accepts a reference to a Sequence implementor to be
	 * 	used as the container for this instance, a name for this instance, a name of
	 * 	the container type to be used for this instance
	 * 
	 * 	<b>Note:</b>	This constructor is protected because the PBasedSequence
	 *    class is an abstract class. An application does not use the
	 *    container class directly.
	 *
	 *	@param container a reference to the container to be used
	 * 	@param pBasedName this instance's unique name
	 * 	@param containerTypeName the name of the container type to be used
	 * 	@see com.objectspace.jgl.Sequence
	 * 	@see	candle.fw.model.PBasedContainer
	 */
	protected PBasedSequence(Object container,String pBasedName,String containerTypeName)
	{
		super(container,pBasedName,containerTypeName);
	}
	
	/**
	 *	Constructor #2 accepts a reference to a Sequence implementor to be
	 * 	used as the container for this instance and a name for this instance
	 * 
	 * 	<b>Note:</b>	This constructor is protected because the PBasedSequence
	 *    class is an abstract class. An application does not use the
	 *    container class directly.
	 *
	 *	@param container a reference to the container to be used
	 * 	@param pBasedName this instance's unique name
	 * 	@see com.objectspace.jgl.Sequence
	 * 	@see	candle.fw.model.PBasedContainer
	 */
	protected PBasedSequence(Object container,String pBasedName)
	{
		super(container,pBasedName);
	}
	
	/**
	 *	Constructor #3 accepts a name for this instance only
	 * 
	 * 	<b>Note:</b>	This constructor is protected because the PBasedSequence
	 *    class is an abstract class. An application does not use the
	 *    container class directly.
	 *
	 * 	@param pBasedName this instance's unique name
	 * 	@see java.lang.Object
	 */
	protected PBasedSequence(String pBasedName)
	{
		super(pBasedName);
	}
	
	/**
	 *	Constructor #4 accepts no parameters
	 * 
	 * 	<b>Note:</b>	Please be aware of the potential problems caused by "subclassing"
	 *    a CM class and "bypassing" the "real" PBasedSequence constructors
	 * 
	 * 	@see java.lang.Object
	 */
	protected PBasedSequence()
	{
		super();
	}
	
	/**
	 *	Constructor #5 (Copy Constructor #1) accepts a reference to a PBasedSequence instance
	 * 
	 * 	<b>Note:</b> The instance is deep copied via a call to copy()
	 * 
	 * 	@see java.lang.Object
	 * 	@see	candle.fw.model.PBasedContainer
	 */
	protected PBasedSequence(PBasedSequence pBasedSequence)
	{
		super();
		// The copy constructors start from the no-argument superclass state and then fill it in
		// through copy().
		copy(pBasedSequence,true);
	}
	
	/**
	 * Copy constructor #2 copies another instance of PBasedSequence in a shallow
	 * or deep manner in accordance with the specified "deep" parameter 
	 *
	 * @param pBasedSequence the instance to be copied
	 * @param deep controls if the copy is deep
	 *
	 * @see java.lang.Object
	 */
	protected PBasedSequence(PBasedSequence pBasedSequence,boolean deep)
	{
		super();
		copy(pBasedSequence,deep);
	}
	
	public Object at(int index)
	{
		return((Sequence)getContainer()).at(index);
	}
	
	public Object back()
	{
		return((Sequence)getContainer()).back();
	}
	
	public Object front()
	{
		return((Sequence)getContainer()).front();
	}
	
	public void pushFront(Object value)
	{
		// non-null values only
		if (value != null)
		{
			((Sequence)getContainer()).pushFront(value);
			// A push to the front always lands at index 0.
			notifyForAdd(value,0);
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	public void pushBack(Object value)
	{
		if (value != null)
		{
			((Sequence)getContainer()).pushBack(value);
			// size() has already been adjusted, so adjust input
			notifyForAdd(value,size() - 1);
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	public void put(int index,Object value)
	{
		if (value != null)
		{
			// The previous occupant is captured before it is overwritten so that listeners receive
			// it. A null there is reported as an add rather than a replace.
			Object	oldValue			= at(index);

			((Sequence)getContainer()).put(index,value);
			
			if (oldValue == null)
			{
				notifyForAdd(value,index);
			}
			else
			{
				notifyForReplace(oldValue,value,index);
			}
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	public Object add(Object value)
	{
		pushBack(value);
		// This returns the sequence itself, not the added value.
		return(this);
	}
	
	public abstract void insert(int index,Object value);
	
	public Object popFront()
	{
		Object			value				= null;
		
		value	= ((Sequence)getContainer()).popFront();
		notifyForRemove(value,0);
		return(value);
	}
	
	public Object popBack()
	{
		Object			value				= null;
		
		value	= ((Sequence)getContainer()).popBack();
		// size() has already been adjusted, so adjust input
		notifyForRemove(value,size());
		return(value);
	}
	
	public int remove(Object value)
	{
		int				deletionCount	= 0;
		
		if (value != null)
		{
			if (size() > 0)
			{
				// The element-by-element walk is used only when someone is listening, since it is
				// what records each removed element and index for the event. Otherwise the
				// container does the removal directly and no event is raised.
				if ((listeners != null) && (listeners.listenerCount() > 0))
				{
					Vector	deletedElements	= null;
					
					// Every element of the whole sequence is a candidate here, so the current size
					// serves as a limit that can never stop the walk early.
					deletedElements	= remove((Iterator)start(),(Iterator)finish(),value,size());
					deletionCount	= deletedElements.size();
				}
				else
				{
					deletionCount	= ((Sequence)getContainer()).remove(value);
				}
			}
		}
		else
		{
			throw new NullPointerException();
		}
		return(deletionCount);
	}
	
	public int remove(Object value,int count)
	{
		int				deletionCount	= 0;
		
		if (value != null)
		{
			if ((count > 0) && (size() > 0))
			{
				if ((listeners != null) && (listeners.listenerCount() > 0))
				{
					Vector	deletedElements	= null;
					
					deletedElements	= remove((Iterator)start(),(Iterator)finish(),value,count);
					deletionCount	= deletedElements.size();
				}
				else
				{
					deletionCount	= ((Sequence)getContainer()).remove(value,count);
				}
			}
		}
		else
		{
			throw new NullPointerException();
		}
		return(deletionCount);
	}
	
	public int remove(int startIndex,int endIndex,Object value)
	{
		int				deletionCount	= 0;
		
		if (value != null)
		{
			if (size() > 0)
			{
				if ((listeners != null) && (listeners.listenerCount() > 0))
				{
					Iterator	start				= (Iterator)start();
					Iterator	end					= (Iterator)start();
					Vector		deletedElements	= null;
					
					start.advance(startIndex);
					// The end iterator is placed one past endIndex because the walk stops before
					// end, which makes endIndex inclusive. For example, startIndex 2 and endIndex
					// 4 visit indices 2, 3 and 4.
					end.advance(endIndex + 1);
					deletedElements	= remove(start,end,value,size());
					deletionCount	= deletedElements.size();
				}
				else
				{
					deletionCount	= ((Sequence)getContainer()).remove(startIndex,endIndex,value);
				}
			}
		}
		else
		{
			throw new NullPointerException();
		}
		return(deletionCount);
	}
	
	public Object remove(Enumeration iterator)
	{
		int				index					= 0;
		Object			removedValue		= null;
		
		if (iterator != null)
		{
			if (iterator instanceof Iterator)
			{
				// The index must be read before the removal, because removing invalidates the
				// position that the iterator reports.
				index							= ((Iterator)iterator).index();
				removedValue				= ((Sequence)getContainer()).remove(((Iterator)iterator).iter);
				notifyForRemove(removedValue,index);
			}
			else
			{
				// Only this package's Iterator wrapper is accepted, because the removal needs the
				// inner container iterator held in its iter field.
				throw new IllegalArgumentException("Enumeration argument not a PBasedContainer.Iterator");
			}
		}
		else
		{
			throw new NullPointerException();
		}
		
		return(removedValue);
	}
	
	public int remove(Enumeration start,Enumeration end)
	{
		int				deletionCount	= 0;
		
		if ((start != null) && (end != null))
		{
			if (size() > 0)
			{
				if ((start instanceof Iterator) && (end instanceof Iterator))
				{
					if ((listeners != null) && (listeners.listenerCount() > 0))
					{
						Vector	deletedElements	= null;
						
						deletedElements	= remove((Iterator)start,(Iterator)end,null,size());
						deletionCount		= deletedElements.size();
					}
					else
					{
						// Here the inner iterators are passed straight to the container, so the
						// bounds are not checked by validateRange on this path.
						deletionCount	= ((Sequence)getContainer()).remove(((Iterator)start).iter,((Iterator)end).iter);
					}
				}
				else
				{
					throw new IllegalArgumentException("Enumeration argument not a PBasedContainer.Iterator");
				}
			}
		}
		else
		{
			throw new NullPointerException();
		}
		return(deletionCount);
	}

	public int replace(Object oldValue,Object newValue)
	{
		int				reconciliationCount	= 0;
		
		if ((oldValue != null) && (newValue != null))
		{
			if (size() > 0)
			{
				if ((listeners != null) && (listeners.listenerCount() > 0))
				{
					Vector	replacedElements	= null;
					
					replacedElements	= replace((Iterator)start(),(Iterator)finish(),oldValue,newValue);
					reconciliationCount		= replacedElements.size();
				}
				else
				{
					reconciliationCount	= ((Sequence)getContainer()).replace(oldValue,newValue);
				}
			}
		}
		else
		{
			throw new NullPointerException();
		}
		return(reconciliationCount);
	}
	
	public int replace(int startIndex,int endIndex,Object oldValue,Object newValue)
	{
		int				reconciliationCount	= 0;
		
		if ((oldValue != null) && (newValue != null))
		{
			if (size() > 0)
			{
				if ((listeners != null) && (listeners.listenerCount() > 0))
				{
					Iterator	start						= (Iterator)start();
					Iterator	end							= (Iterator)start();
					Vector	replacedElements			= null;
					
					start.advance(startIndex);
					end.advance(endIndex + 1);
					replacedElements	= replace(start,end,oldValue,newValue);
					reconciliationCount	= replacedElements.size();
				}
				else
				{
					reconciliationCount	= ((Sequence)getContainer()).replace(startIndex,endIndex,oldValue,newValue);
				}
			}
		}
		else
		{
			throw new NullPointerException();
		}
		return(reconciliationCount);
	}
	
	public int count(Object value)
	{
		if (value != null)
		{
			return(((Sequence)getContainer()).count(value));
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	public int count(int startIndex,int endIndex,Object value)
	{
		if (value != null)
		{
			return(((Sequence)getContainer()).count(startIndex,endIndex,value));
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	public boolean contains(Object value)
	{
		if (value != null)
		{
			return(((Sequence)getContainer()).contains(value));
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	public int indexOf(Object value)
	{
		if (value != null)
		{
			return(((Sequence)getContainer()).indexOf(value));
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	public int indexOf(int startIndex,int endIndex,Object value)
	{
		if (value != null)
		{
			return(((Sequence)getContainer()).indexOf(startIndex,endIndex,value));
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	public int indexOf(PBased seqElem)
	{
		if (seqElem == null)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			int								index			= -1;
			// Elements are tested in enumeration order with the match predicate, and the first
			// match ends the search. The result is -1 when nothing matches.
			UnaryPredicate				pred			= new PBasedMatchPredicate(seqElem);
			int								count			= 0;
			Enumeration					enumeration		= elements();
			
			while (enumeration.hasMoreElements())
			{
				Object elem = enumeration.nextElement();
				if (pred.execute(elem))
				{
					index	= count;
					break;
				}
				count++;
			}

			return(index);
		}
	}
	
	/**
	 * Returns the index of the first element matching the specified PropertyElement,
	 *  or -1 if this sequence does not contain such an element
	 *
	 * @param element the PropertyElement to be searched for
	 * @exception java.lang.IllegalArgumentException if the specified argument is null
	 *
	 * @return the index of the first element matching the specified PropertyElement,
	 *  or -1 if this sequence does not contain such an element
	 * @see candle.fw.model.PropertyElement
	 */
	public int indexOf(PropertyElement element)
	{
		if (element == null)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			PropertySet			pSet			= null;
			int					retVal			= -1;

			// The element is wrapped in a one-entry PropertySet so that the search can reuse the
			// PBased-based indexOf.
			pSet	= new PropertySet();
			pSet.putPropertyElement(element);
			retVal	= indexOf(pSet);

			return(retVal);
		}
	}
	
	public void addPBasedSequenceListener(Listener listener)
	{
		if (listeners == null)
		{
			// The dispatcher is created lazily on the first registration. Because it is transient,
			// a deserialized sequence starts with no listeners until one is added again.
			listeners	= new PBasedSequenceListenerDispatcher();
		}
		listeners.addListener(listener);
	}
	
	public void addPBasedSequenceListener(Listener listener,Object userData)
	{
		if (listeners == null)
		{
			listeners	= new PBasedSequenceListenerDispatcher();
		}
		listeners.addListener(listener,userData);
	}
	
	public void addPBasedSequenceListener(Listener listener,UnaryPredicate eventFilter)
	{
		if (listeners == null)
		{
			listeners	= new PBasedSequenceListenerDispatcher();
		}
		listeners.addListener(listener,eventFilter);
	}
	
	public void addPBasedSequenceListener(Listener listener,Object userData,UnaryPredicate eventFilter)
	{
		if (listeners == null)
		{
			listeners	= new PBasedSequenceListenerDispatcher();
		}
		listeners.addListener(listener,userData,eventFilter);
	}
	
	public void removePBasedSequenceListener(Listener listener)
	{
		if (listeners != null)
		{
			listeners.removeListener(listener);
		}
	}
	
	public void suspendListenerNotification()
	{
		if (listeners != null)
		{
			listeners.suspend();
		}
	}
	
	public void resumeListenerNotification()
	{
		if (listeners != null)
		{
			listeners.resume();
		}
	}
	
	// utility methods....
	private Vector remove(Iterator start,Iterator end,Object value,int limit)
	{
		Vector	deletedElements	= null;
		
		// When the end iterator sits one past the last element, its index equals size(), so it is
		// pulled back by one before the check; otherwise validateRange would reject a valid
		// full-range request.
		if (end.index() == size())
		{
			validateRange(start.index(),end.index() - 1);
		}
		else
		{
			validateRange(start.index(),end.index());
		}
		deletedElements	= new Vector();
		
		Vector	deletedIndices		= new Vector();
		Object		deletedElement		= null;
		int			deletedIndex		= -1;
		
		// The loop ends at whichever comes first: the container is exhausted, the end iterator is
		// reached, or the limit of removals is used up.
		while (start.hasMoreElements() && (start.equals(end) == false) && (limit > 0))
		{
			deletedElement	= start.get();
			// A null value means "match anything", which is how the range remove(start,end)
			// deletes every element between the two iterators.
			if ((value == null) || (deletedElement.equals(value)))
			{
				deletedElements.addElement(deletedElement);
				
				// The index is read before the element is removed, so each recorded index is its
				// position at the moment of deletion, not its position in the original order.
				deletedIndex	= start.index();
				deletedIndices.addElement(new Integer(deletedIndex));
				((Sequence)getContainer()).remove(start.iter);
				end.retreat();
				limit--;
			}
			else
			{
				start.advance();
			}
		}
		int		numDeletions		= deletedElements.size();

		// did we delete something (anything)?
		if (numDeletions > 0)
		{
			// A single hit is reported through the single-element callback with plain values, and
			// several hits through the set callback with Vectors, so listeners see two different
			// event payload shapes.
			if (numDeletions == 1)
			{
				notifyForRemove(
					deletedElements.elementAt(0),
					((Integer)(deletedIndices.elementAt(0))).intValue());
			}
			else
			{
				notifyForRemove(deletedElements,deletedIndices);
			}
		}
		
		return(deletedElements);
	}

	private Vector replace(Iterator start,Iterator end,Object oldValue,Object newValue)
	{
		int			index					= 0;
		Vector		oldElements			= null;
		Vector		replacedIndices	= null;
		
		if (end.index() == size())
		{
			validateRange(start.index(),end.index() - 1);
		}
		else
		{
			validateRange(start.index(),end.index());
		}
		oldElements			= new Vector();
		replacedIndices	= new Vector();

		// find all occurrences of oldValue and replace with newValue...
		while (start.hasMoreElements() && (start.equals(end) == false))
		{
			PBased		element	= (PBased)start.get();
			// Save current index so it can be used in notification below
			index	= start.index();
			// Elements are compared through equals on their own class, and every element is cast
			// to PBased first, so the sequence has to hold PBased values for this path to work.
			if (element.equals(oldValue))
			{
				// The element is replaced in place and the iterator does not move, so advancing
				// afterwards goes to the next original element.
				start.put(newValue);
				
				// Add the old element to the collection...
				oldElements.addElement(element);
				replacedIndices.addElement(new Integer(index));
			}
			start.advance();
		}
		
		// How many elements were replaced
		int		numReplacements	= oldElements.size();

		if (numReplacements > 0)
		{
			if (numReplacements == 1)
			{
				int	elemIndex	= ((Integer)(replacedIndices.elementAt(0))).intValue();
				notifyForReplace(
					oldElements.elementAt(0),
					newValue,
					elemIndex);
			}
			else
			{
				// All replaced slots receive the same newValue, so the multi-element event carries
				// a single new value next to the Vector of old values and indices.
				notifyForReplace(oldElements,newValue,replacedIndices);
			}
		}
		
		return(oldElements);		
	}
	
	/* (non-Javadoc)
	 * JGL Sequence contract...sorts the underlying container directly
	 * 
	 * @see com.objectspace.jgl.Sequence#sort(com.objectspace.jgl.BinaryPredicate)
	 */
	public void sort(BinaryPredicate p)
	{
		// notice that the underlying implementation uses direct
		//  access to the underlying container, so no listeners
		//  are notified of the new order
		Sorting.sort((Sequence)getContainer(),p);
	}
	
	/* (non-Javadoc)
	 * JGL Sequence contract...not supported here, so throw an
	 * exception unless this method is overridden
	 * 
	 * @see com.objectspace.jgl.Sequence#sort(com.objectspace.jgl.BinaryPredicate)
	 */
	public void sort(Object value,BinaryPredicate p)
	{
		throw new MethodNotSupportedException();
	}
	
	/* (non-Javadoc)
	 * JGL Sequence contract...not supported here, so throw an
	 * exception unless this method is overridden
	 * 
	 * @see com.objectspace.jgl.Sequence#sort(com.objectspace.jgl.BinaryPredicate)
	 */
	public void sort(Object value,int direction)
	{
		throw new MethodNotSupportedException();
	}
	
	/**
	 * Notifies the registered listeners that a single element
	 *  has been added to this sequence
	 *
	 */
	private void notifyForAdd(Object added,int index)
	{
		if ((listeners != null) && (listeners.listenerCount() > 0))
		{
			PBasedEvent		event	= null;
			// Events carry their data in a PropertySet under fixed keys. The added or new value
			// and its index are stored under the two keys used here, and every notifier uses the
			// same keys.
			PropertySet		props	= new PropertySet(2);
			
			props.putProperty("-15000",added);
			props.putProperty("-15020",new Integer(index));
			event	= new PBasedEvent(this,props);
			listeners.elementAdded(event);
		}
	}
	
	/**
	 * Notifies the registered listeners that a single element
	 *  has been removed from this sequence
	 *
	 */
	private void notifyForRemove(Object removed,int index)
	{
		if ((listeners != null) && (listeners.listenerCount() > 0))
		{
			PBasedEvent		event	= null;
			PropertySet		props	= new PropertySet(2);
			
			props.putProperty("-15000",removed);
			props.putProperty("-15020",new Integer(index));
			event	= new PBasedEvent(this,props);
			listeners.elementRemoved(event);
		}
	}
	
	/**
	 * Notifies the registered listeners that a set of elements
	 *  has been removed from this sequence
	 *
	 */
	private void notifyForRemove(Vector removed,Vector indices)
	{
		if ((listeners != null) && (listeners.listenerCount() > 0))
		{
			PBasedEvent		event	= null;
			PropertySet		props	= new PropertySet(2);
			
			props.putProperty("-15000",removed);
			props.putProperty("-15020",indices);
			event	= new PBasedEvent(this,props);
			listeners.elementsRemoved(event);
		}
	}
	
	private void notifyForReplace(Object oldValue,Object newValue,int index)
	{
		if ((listeners != null) && (listeners.listenerCount() > 0))
		{
			PBasedEvent		event	= null;
			PropertySet		props	= new PropertySet(3);
			
			props.putProperty("-15010",oldValue);
			props.putProperty("-15000",newValue);
			// This stores the index as a plain int argument, while the add and remove notifiers
			// wrap it in an Integer first.
			props.putProperty("-15020",index);
			event	= new PBasedEvent(this,props);
			listeners.elementReplaced(event);
		}
	}
	
	private void notifyForReplace(Vector oldValues,Object newValue,Vector indices)
	{
		if ((listeners != null) && (listeners.listenerCount() > 0))
		{
			PBasedEvent		event	= null;
			PropertySet		props	= new PropertySet(3);
			
			props.putProperty("-15010",oldValues);
			props.putProperty("-15000",newValue);
			props.putProperty("-15020",indices);
			event	= new PBasedEvent(this,props);
			listeners.elementsReplaced(event);
		}
	}
	
	private void validateRange(int start,int end)
	{
		// reject reversed endpoints...
		if (end < start)
		{
			throw new IllegalArgumentException("Ending index less than starting index");
		}
		
		int			containerSize	= size();
	
		// see if the start point is impossible	
		if ((start < 0) || (start >= containerSize))
		{
			throw new IndexOutOfBoundsException("Attempt to access index " + start + " when valid range is 0.." + (containerSize - 1));
		}
	
		// attempt to go past beyond end of container
		if ((end < 0) || (end >= containerSize))
		{
			throw new IndexOutOfBoundsException("Attempt to access index " + end + " when valid range is 0.." + (containerSize - 1));
		}
	}

} // PBasedSequence

/*
 * Sorts a sequence of records by an ID, using either a caller-supplied BinaryPredicate or a native
 * ascending/descending order chosen by an integer sequence. The constructors set the id and one of
 * predicate or sequence. initialize can also set them later, from a property holding a
 * three-element Array. restoreStateFromPBased rebuilds that Array from the keys written by
 * exportPersistedStateAsPBased, so state exported by one filter restores into another. execute
 * copies the input into the output, sorts the output in place and returns an iterator at the
 * output's start.
 */
package candle.fw.model.filters;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PropertySet;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.fw.util.StateAsPBasedHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.algorithms.Copying;

/** SortFilter is a Filter which sorts the data by an ID.
  *  It is initialized either with a BinaryPredicate, which is used
  *  to order the data, or with a sequence value.
  * <p>
  * When a sequence is given, the sort is performed as a native sort,
  * with the data sorted in ascending (sequence 1) or descending order.
  * </p>
*/
public class SortFilter implements Filter, FactoryBased,
  StateAsPBasedHandler
{
  static Unit unit = new Unit("SortFilter",
    "candle.fw.model.filters", "1.3");

  // All ID's must be unique for a class
  private final static int ID        = 0;
  private final static int PREDICATE = 1;
  private final static int SEQUENCE  = 2;

  /**
   * Key passed to the sequence's sort. Both two-argument constructors reject null, but the
   * no-argument constructor leaves it null until initialize or restoreStateFromPBased runs.
   */
  private Object id;
  /**
   * Boxed so that null can mean no native sort; when set, it takes precedence over predicate in
   * both execute and equals.
   */
  private Integer sequence;
  private BinaryPredicate predicate;

  private static final long serialVersionUID = 0x40000L;


  /**
   * Both arguments are required, and sequence is cleared so execute sorts with the predicate.
   */
  public SortFilter(Object id, BinaryPredicate predicate)
   {Function f0 = unit.entry(entryOf.Public, "SortFilter(Object, BinaryPredicate)");
    if (id==null || predicate==null)
      throw new NullPointerException();
    this.id = id;
    this.predicate = predicate;
    sequence = null;
    f0.exit();
  }


  /// Native sort by id; a sequence of 1 is ascending, any other value descending.
  public SortFilter(Object id, int sequence)
   {Function f0 = unit.entry(entryOf.Public, "SortFilter(Object, int)");
    if (id==null)
      throw new NullPointerException();
    this.id = id;
    predicate = null;
    this.sequence = new Integer(sequence);
    f0.exit();
  }


  /**
   * Leaves every field null, so execute copies without sorting until initialize or
   * restoreStateFromPBased supplies values.
   */
  public SortFilter()
   {Function f0 = unit.entry(entryOf.Public, "SortFilter()") ;
    f0.exit();
  }


  public Object initialize(MutablePBased pb)
    throws InvalidObjException
  {
    Function f0 = unit.entry(entryOf.Public, "initialize(MutablePBased)") ;

    if (pb==null)
      throw new NullPointerException();

    if (f0.isTracing(classOf.Detail))
      f0.print("Filter definition argument: " + pb.toString());

    Object array = null;

    // The property must be an Array holding id, predicate and sequence at positions 0, 1 and 2.
    // All three fields are overwritten, even with null, while an absent property keeps the current
    // state.
    if ( (array=pb.getProperty("-4058"))!=null)
    {
      Array arr = (Array)array;
      id = arr.at(0);
      predicate = (BinaryPredicate)arr.at(1);
      sequence = (Integer)arr.at(2);
    }
    return f0.exitFunction(this);
  }


  /// When in is a PBasedSequence, copies in to out and sorts out
  public ForwardIterator execute(NamedValueContainer in, NamedValueContainer out)
    throws FailedOperationException
  {
    Function f0 = unit.entry(entryOf.Public, "execute(NamedValueContainer,NamedValueContainer)") ;
    if (in==null || out==null)
      throw new NullPointerException("Required argument is null");

    // Input that is not a PBasedSequence is neither copied nor sorted, so out keeps whatever it
    // already held and only its start iterator is returned.
    if (in instanceof PBasedSequence)
    {
      // ... sort the data
      Copying.copy(in, out);
      // The sort runs on out after the copy, so the input keeps its original order.
      if (sequence!= null)
        ((PBasedSequence)out).sort(id, sequence.intValue());
      else
      {
        // With neither a sequence nor a predicate set, the copied data is returned unsorted.
        if (predicate != null)
          ((PBasedSequence)out).sort(id, predicate);
      }
    }
    return (ForwardIterator)f0.exitFunction(out.start());
  }


  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getName()+"@"+Integer.toHexString(hashCode())+"\n");

    if (id != null)
      sb.append(id.toString());
    if (predicate != null)
      sb.append(" "+predicate.toString());
    if (sequence != null)
    {
      sb.append(" " + sequence.toString());
      sb.append("(");
      if ( sequence.intValue() == 1)
        sb.append("Ascending");
      else
        sb.append("Descending");
      sb.append(")");
    }
    return sb.toString();
  }


  public Object clone()
  throws CloneNotSupportedException
  {
    // All three clone variants refuse to copy a filter.
    throw new CloneNotSupportedException();
  }

  public Object cloneShallow()
  throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }


  public Object cloneDeep()
  throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }


  public boolean equals(Object o)
  {
    boolean result = false;
    SortFilter filter = null;
    if (o instanceof SortFilter)
      filter = (SortFilter)o;
    // Equality needs equal non-null ids. Then, if this filter has a sequence, the other's
    // getSequence must match its int value; otherwise both predicates must be equal and non-null.
    if (id!=null && filter!=null && id.equals(filter.getId()))
    {
      if (sequence != null)
      {
        if (sequence.intValue() == filter.getSequence())
          result = true;
      }
      else
      {
        if (predicate!= null && predicate.equals(filter.getPredicate()))
          result = true;
      }
    }
    return result;
  }


  public int hashCode()
  {
    return super.hashCode();
  }


  public Object getId()
  {
    return id;
  }


  /**
   * Returns 0 when no sequence is set, so a predicate-based filter reports 0 here.
   */
  public int getSequence()
  {
    int ret_val = 0;
    if (sequence != null)
      ret_val = sequence.intValue();
    return ret_val;
  }


  public BinaryPredicate getPredicate()
  {
    return predicate;
  }


  public MutablePBased exportPersistedStateAsPBased()
  {
    PropertySet ps = new PropertySet();
    // ID is always written, even when null, while PREDICATE and SEQUENCE are written only when
    // set. restoreStateFromPBased turns the absent keys back into null entries.
    ps.putProperty("ID", id);
    if (predicate != null)
      ps.putProperty("PREDICATE", predicate);
    if (sequence != null)
      ps.putProperty("SEQUENCE", sequence);
    return ps;
  }


  public void restoreStateFromPBased(MutablePBased state) throws Exception
  {
    PropertySet ps = new PropertySet();
    Array array = new Array();
    // Entries are added in the order initialize reads them by position: id first, then predicate,
    // then sequence.
    array.add( state.getProperty("ID"));
    array.add(state.containsProperty("PREDICATE")? state.getProperty("PREDICATE"):null);
    array.add(state.containsProperty("SEQUENCE")? state.getProperty("SEQUENCE"):null);
    ps.putProperty("-4058", array);
    initialize(ps);
  }
}

package candle.fw.model.filters;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PropertySet;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.algorithms.Copying;

/**
 *  Sorts data based on some specific column but does not select those
 *  rows that are first or last.
 */
public class FirstLastSorter implements Filter, FactoryBased
{
  static Unit unit=null;

  private Integer sequence;
  private Object id;

  private static final long serialVersionUID = 0x40000L;

  static
  {
    unit = new Unit("FirstLastSorter",
                    "candle.fw.model.filters",
                    "1.2");
  }

  /**
   *  Constructor for the FirstLastSorter
   */
  public FirstLastSorter()
  {
     super();
     final Function f = unit.entry(entryOf.Public,
        "FIrstLastSOrter()");
     f.exit();
  }

  /**
   * Initialize this class, it's components, and any other classes it references
   * using the PBased properties
   *
   * @param  def       the filter definition
   * @return           this sorter
   */
  public Object initialize(MutablePBased def)
    throws InvalidObjException
  {
    final Function f =
      unit.entry(entryOf.Public, "initialize(MutablePBased)");
    if (def == null)
      throw new NullPointerException();

    String key = null;
    PropertySet localFilterPS = null;

    if(f.isTracing(classOf.Detail))
    {
      f.print("Filter definition argument: " + def.toString());
    }

    if ((localFilterPS = (PropertySet)def.getProperty("-4059F"))
        != null)
    {
      key = (String)localFilterPS.getProperty(
                                 "-2550", "a");
      // The sort column id can be absent, in which case it is null and passed to sort as is.
      id = localFilterPS.getProperty("-16000");
      // 1 sorts ascending, 2 descending
      if (key.charAt(0) == 'a')
        sequence = new Integer(1);
      else
        sequence = new Integer(2);
    } // if

    return f.exitFunction(this);
   } // initialize

  /**
   * Executes this function and places the result in the resultinator.
   *
   * @param  datasource
   * @param  resultinator
   * @return ForwardIterator over the resultinator
   * @throws FailedOperationException
   */
  public ForwardIterator execute(NamedValueContainer datasource,
                          NamedValueContainer resultinator)
    throws FailedOperationException
  {
    final Function f =
      unit.entry(entryOf.Public, "execute(NamedValueContainer,NamedValueContainer)");

    if (datasource == null || resultinator == null)
      throw new NullPointerException("Required argument is null");

    if (datasource instanceof PBasedSequence)
    {
      // sequence is null if initialize found no property set, and then the following line throws
      // NullPointerException. The resultinator must also be a PBasedSequence for the cast to
      // succeed.
      Copying.copy(datasource, resultinator);
      ((PBasedSequence)resultinator).sort(id, sequence.intValue());
    }
    return (ForwardIterator)f.exitFunction(resultinator.start());
  } // execute

  /**
   * Return a String representation of the object
   *
   * @return   The String
   */
  public String toString()
  {
    StringBuffer buf = null;
    buf = new StringBuffer();

    buf.append(getClass().getName() +
               "@" +
               Integer.toHexString(hashCode()) +
               "\n");

    if (id != null)
    {
      buf.append(id.toString());
    } // if

    if (sequence != null)
    {
      buf.append(" ").append(sequence.toString());
      buf.append("(");
      if (sequence.intValue() == 1)
      {
        buf.append("Ascending");
      } // if
      else
      {
        buf.append("Descending");
      } // else
      buf.append(")");
    } // if

    return buf.toString();
  } // toString

  public Object clone() throws CloneNotSupportedException
  {
     throw new CloneNotSupportedException();
  }

  public Object cloneShallow() throws CloneNotSupportedException
  {
     throw new CloneNotSupportedException();
  }

  public Object cloneDeep() throws CloneNotSupportedException
  {
     throw new CloneNotSupportedException();
  }

  public boolean equals(Object obj)
  {
    boolean ret = false;
    FirstLastSorter lhs = null;

    if (obj == this)
    {
      ret = true;
    }
    else
    {
      if (obj instanceof FirstLastSorter)
      {
        lhs = (FirstLastSorter)obj;
      } // if
      // Both sorters need a non-null id and sequence to be equal, so two uninitialized sorters are
      // never equal unless they are the same object. hashCode is identity-based.
      if( id != null &&
          lhs != null && id.equals(lhs.id) &&
          sequence != null &&
          sequence.equals(lhs.sequence))
      {
        ret = true;
      } // if
    } // else
    return ret;
  } // equals

  public int hashCode()
  {
        return super.hashCode();
  } // hashCode
} // FirstLastSorter

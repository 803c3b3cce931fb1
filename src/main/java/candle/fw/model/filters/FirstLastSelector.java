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

/**
 *  Selects the first or last number of rows the user specified.
 */
public class FirstLastSelector implements Filter, FactoryBased 
{
  static Unit unit=null;

  private char firstLast;
  private int firstLastCount;

  private static final long serialVersionUID = 0x40000L;

  static
  {
    unit = new Unit("FirstLastSelector",
                    "candle.fw.model.filters",
                    "1.2");
  }

  /**
   *  Constructor for the FirstLastSelector
   */
  public FirstLastSelector()
  {
     super();
     final Function f = unit.entry(entryOf.Public,
        "FirstLastSelector()");
     f.exit();
  }
 
  /**
   * Initialize this class, it's components, and any other classes it references
   * using the PBased properties
   *
   * @param  def       the filter definition
   * @return           this selector
   */
  public Object initialize(MutablePBased def)
    throws InvalidObjException
  {
    final Function f =
      unit.entry(entryOf.Public, "initialize(MutablePBased)");
    if (def == null)
      throw new NullPointerException();

    PropertySet fldPS = null;
    String key = null;

    if(f.isTracing(classOf.Detail))
    {
      f.print("Filter definition argument: " + def.toString());
    }

    // If the property set is absent, firstLast stays '\0' and the count stays 0, so execute
    // selects no rows.
    if ((fldPS = (PropertySet)def.getProperty("-4059F"))
        != null )
    {
      // 'f' selects the first rows, 'l' the last rows
      key = (String)fldPS.getProperty("-17042", "f");
      // Only the first character is used. Any value other than 'l' behaves as "first" in execute,
      // although toString prints "Last" for any value other than 'f'.
      firstLast = key.charAt(0);

      key = (String)fldPS.getProperty("-17041",
                "0");
      // A count that is not numeric is ignored, and the count keeps its previous value.
      try
      {
        firstLastCount = new Integer(key);
      } // try
      catch (Exception ex)
      {} // catch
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

    // Any other container type produces an empty result, because nothing is added.
    if (datasource instanceof PBasedSequence)
    {
      ForwardIterator ftrSrc = datasource.start();
      int advanceCount = 0;
      int totalRows = datasource.size();
      int count = firstLastCount;

      // The count is capped at the row count. For example, 10 requested out of 4 rows returns 4. A
      // negative count selects nothing.
      if (count > totalRows)
        count = totalRows;
      if (firstLast == 'l')
      {
        // For the last 3 of 10 rows, the iterator skips 7 rows and then reads 3.
        advanceCount = totalRows - count;
        if (advanceCount > 0)
          ftrSrc.advance(advanceCount);
      }

      for (int i = 0; i < count; i++)
      {
        resultinator.add(ftrSrc.nextElement());
      }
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

    if (firstLast == 'f')
      buf.append("First");
    else
      buf.append("Last");

    buf.append(" " + firstLastCount + " rows.");
    return buf.toString() ;
  }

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
    FirstLastSelector lhs = null;

    if (obj == this)
    {
      ret = true;
    }
    else if (obj instanceof FirstLastSelector)
    {
      lhs = (FirstLastSelector)obj;
      // Equality compares the mode and the count, but hashCode is identity-based, so equal
      // selectors can hash differently.
      ret = lhs.firstLast == firstLast &&
            lhs.firstLastCount == firstLastCount;
    }
    return ret;
  } // equals
    
  public int hashCode()
  {
        return super.hashCode();
  } // hashCode
} // FirstLastSelector

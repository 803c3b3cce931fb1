/*
 * Evaluates a ThresholdDefinition against each element of an input container and passes every
 * element to an output container, replacing matched elements with annotated copies. For each
 * match, execute attaches results keyed by predicate id to a new PBasedArray. It records them in
 * an index keyed by the element's event id or position, and after the pass that index goes back to
 * the definition through setAllThresholdResults. An exception during the pass discards the partial
 * output and the index, and the output falls back to a plain copy of the input. The definition is
 * persisted and restored under a single property key.
 */
package candle.fw.model.filters;

import candle.fw.FW_Globals;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PropertySet;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.fw.util.StateAsPBasedHandler;
import candle.fw.util.ThresholdDefinition;
import candle.fw.util.ThresholdResult;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Copying;

import java.util.Hashtable;

/** <code>
The ThresholdFilter class evaluates a ThresholdDefinition against each element of a
NamedValueContainer. Elements which match attach their threshold results to a copy
of the element; all elements are passed to the output container.
</code>
**/
public class ThresholdFilter implements Filter, FactoryBased, StateAsPBasedHandler {
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("ThresholdFilter",
    "candle.fw.model.filters", "1.6");

  /**
   * Null only after the no-argument constructor. In that case execute removes existing threshold
   * results from each element instead of evaluating.
   */
  private ThresholdDefinition thresholdDef;

  private static final long serialVersionUID = 0x40000L;


  public ThresholdFilter(
    ThresholdDefinition threshDef)
   {Function f0 = unit.entry(entryOf.Public, "ThresholdFilter(ThresholdDefinition)");

    if (threshDef==null)
      throw new NullPointerException();
    thresholdDef = threshDef;

    f0.exit();
  }

  public ThresholdFilter(
    String thresholdString)
  {
    Function f0 = unit.entry(entryOf.Public, "ThresholdFilter(String)");

    if (thresholdString==null)
      throw new NullPointerException();
    thresholdDef = new ThresholdDefinition(thresholdString);

    f0.exit();
  }


  /**
   * Accepts a ThresholdDefinition, used as is, or a String parsed into a new definition. Any other
   * type raises IllegalArgumentException, and null raises NullPointerException.
   */
  public ThresholdFilter(Object thresholdDef)
  {
    Function f0 = unit.entry(entryOf.Public, "ThresholdFilter(Object)");
    if (thresholdDef!= null)
    {
      if (thresholdDef instanceof ThresholdDefinition)
        this.thresholdDef = (ThresholdDefinition)thresholdDef;
      else if (thresholdDef instanceof String)
        this.thresholdDef = new ThresholdDefinition((String)thresholdDef);
      else
        throw new IllegalArgumentException("Object argument not of proper type");
    }
    else
      throw new NullPointerException();

    f0.exit();
  }


  public ThresholdFilter()
  {
    Function f0 = unit.entry(entryOf.Public, "ThresholdFilter()") ;

    f0.exit();
  }


  public Object initialize(MutablePBased pb)
    throws InvalidObjException
  {
    Function f0 = unit.entry(entryOf.Public, "initialize(MutablePBased)") ;

    if (pb==null)
      throw new NullPointerException();

    Object array = null;
    // An absent property keeps the current definition; a present one must already be a
    // ThresholdDefinition, not a string.
    if ( (array=pb.getProperty("-4055"))!=null)
    {
      thresholdDef = (ThresholdDefinition)array;
    }
    return f0.exitFunction(this);
  }


  public ForwardIterator execute(NamedValueContainer in, NamedValueContainer out)
    throws FailedOperationException
  {
    Function f0 = unit.entry(entryOf.Public, "execute(NamedValueContainer,NamedValueContainer)") ;
    if (in==null || out==null)
      throw new NullPointerException();

    // Maps each matched element's event id, or its position among matched elements when it has
    // none, to a Pair of that position and its results Array.
    Hashtable instanceIndex = new Hashtable();
    try
    {
      // Any failure during evaluation falls back to an unfiltered copy (see catch)
      ForwardIterator iter = null;
      // An empty input leaves iter null, so the loop is skipped and an empty index is still handed
      // to the definition below.
      if (in.size() > 0)
        iter = (ForwardIterator)in.elements();
      int idx=0;
      while (iter!=null && iter.hasMoreElements())
      {
        Array ret = null;
        // The definition is evaluated with the iterator on the current element, before that
        // element is read; a null result means no match, and the element passes through unchanged.
        if (thresholdDef != null)
          ret = thresholdDef.evaluate(in, iter, FunctorMgr.getManager());

        Container currentElement = (Container)iter.get();

        if (thresholdDef == null)
        {
          // No thresholds are defined: stale threshold results are removed
          if (currentElement instanceof MutablePBased)
            ((MutablePBased)currentElement).removeProperty("-1030");
          out.add(currentElement);
        }
        else if (ret != null)
        {
          // NOTE: must be PBased, so must use PBasedArray istead of general Array.
          PBasedArray pbi = new PBasedArray();

          // A PBased element's copy also takes the element's properties through
          // ObjectCloneHelper.cloneShallow, before the contents are copied in. Other elements get
          // only their contents.
          if (currentElement instanceof PBased)
          {
            pbi.setProperties((PBased)ObjectCloneHelper.cloneShallow(((PBased)currentElement).getProperties()));
          }
          Copying.copy(currentElement, pbi);

          // attach the threshold results
          Array results = new Array();
          pbi.putProperty("-1030", results);

          /*
            translate the list of ThresholdResult results to a simplified array
            which associates each predicate id with its ThresholdResult
            identifier, predicates and icon flag.
          */
          for (int i=0; i<ret.size(); i++)
          {
            // Each ThresholdResult adds one entry per predicate id. For example, a result with ids
            // a and b adds Pair(a, Pair(id, Pair(predicates, icon))) and the same for b, so
            // results can hold more entries than ret.
            ThresholdResult tr = (ThresholdResult)ret.at(i);
            for (int j=0; j<tr.predicateIDS.size(); j++)
              results.add(new Pair(tr.predicateIDS.at(j),
                          new Pair(new Integer(tr.id),
                          new Pair(tr.predicates,
                          tr.iconBased?Boolean.TRUE:Boolean.FALSE))));
          }

          // add the copy to the output list
          out.add(pbi);

          Object eventId = pbi.getProperty("-1020");
          // idx counts only matched elements, so if the first and third input elements match, they
          // get positions 0 and 1.
          Integer thisIndex = new Integer(idx++);
          // An element without an event id is keyed by its position. When two elements share an
          // event id, the later entry replaces the earlier one.
          if (eventId==null)
            eventId=thisIndex;
          instanceIndex.put(eventId, new Pair(thisIndex, results));
        }
        else
        {
          out.add(currentElement);
        }
        iter.advance();
      }
    }
    catch (Exception e)
    {
      if (f0.isTracing(classOf.Error))
      {
        f0.print("EXCEPTION: threshold evaluation has failed: " + e);
        f0.print("EXCEPTION: expression: " + thresholdDef);
      }

      // fall back to an unfiltered copy of the input
      out.clear();
      // out was cleared first, so annotated elements added before the failure are not mixed into
      // the plain copy, and the index is emptied to match.
      Copying.copy(in, out);
      instanceIndex.clear();
    }
    // Runs after both a successful pass and the fallback, so a failed pass hands the definition an
    // empty table.
    if (thresholdDef!=null)
      thresholdDef.setAllThresholdResults(instanceIndex);

    return (ForwardIterator)f0.exitFunction(out.start());
  }


  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getName()+"@"+Integer.toHexString(hashCode())+"\n");
    if (thresholdDef!=null)
      sb.append(thresholdDef.toString());

    return sb.toString();
  }


  public Object clone()
  throws CloneNotSupportedException
  {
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
    if (!(o instanceof ThresholdFilter))
      return result;
    ThresholdFilter that = (ThresholdFilter)o;

    result = this.thresholdDef.equals(that.thresholdDef);

    return result;
  }


  public int hashCode()
  {
    return super.hashCode();
  }


  public MutablePBased exportPersistedStateAsPBased()
  {
    PropertySet ps = new PropertySet();
    // Stored under the same key initialize reads, which lets restoreStateFromPBased simply
    // delegate to initialize.
    ps.putProperty("-4055", thresholdDef);
    return ps;
  }


  public void restoreStateFromPBased(MutablePBased state) throws Exception
  {
    initialize(state);
  }
}

/*
 * Filters rows by holding one Expression and evaluating it over a data source, writing the rows
 * that pass into a result container. Every constructor and initialize build a fresh Expression
 * from the text of whatever they are given, so the selector never keeps the caller's object.
 * initialize can replace the expression with the one found in a filter definition, and execute
 * then runs it. If evaluation fails, or no expression was ever set, execute copies every source
 * row unchanged, so the filter falls back to passing everything through.
 */
package candle.fw.model.filters;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.util.Expression;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.algorithms.Copying;

/**
 *  A selector which contains an expression and will select those rows that pass
 *  the expression.
 */
public class ExpressionSelector implements Filter, FactoryBased 
{

  static Unit unit=null;

  /**
   * Null only after the no-argument constructor, and stays null until initialize finds a
   * definition; while null, execute passes all rows through.
   */
  private Expression expression ;
  private static final long serialVersionUID = 0x40000L;

  static
  {
      unit = new Unit("ExpressionSelector",
                      "candle.fw.model.filters",
                      "1.2");
  }

  /**
   *  Constructor for the ExpressionSelector
   */
  public ExpressionSelector(ExpressionDefinition exprDef)
  {
    super();
    final Function f = unit.entry(entryOf.Public,
        "ExpressionSelector(ExpressionDefinition)");
    if (exprDef == null)
      throw new NullPointerException();
    // Rebuilds the expression from the definition's text form instead of keeping the definition
    // object.
    expression = new Expression(exprDef.toString());
    f.exit();
  }
  
  public ExpressionSelector(Expression expr)
  {
    super();
    final Function f = unit.entry(entryOf.Public, 
        "ExpressionSelector(Expression)");
    if (expr == null)
      throw new NullPointerException();
    if(f.isTracing(classOf.Detail))
      f.print("Expression: " + expr.toString());
    // Reparses the given expression's text, so this selector holds its own Expression instance.
    this.expression = new Expression(expr.toString());
    f.exit();
  }
  
  public ExpressionSelector(String exprText)
  {
    super();
    final Function f = unit.entry(entryOf.Public, 
        "ExpressionSelector(String)");
    if (exprText == null)
      throw new NullPointerException();
    expression = new Expression(exprText);
    f.exit();
  }
  
  public ExpressionSelector(Object exprObj)
  {
    super();
    final Function f = unit.entry(entryOf.Public, 
        "ExpressionSelector(Object)");
    if (exprObj != null)
    {
      // A String is parsed directly, ExpressionDefinition and Expression go through toString, and
      // any other type is rejected with IllegalArgumentException.
      if (exprObj instanceof String)
        expression = new Expression((String)exprObj);
      else if (exprObj instanceof ExpressionDefinition ||
               exprObj instanceof Expression)
        expression = new Expression(exprObj.toString());
      else
        throw new IllegalArgumentException(
          "Object argument not of proper type");
      f.exit();
    }
    else
      throw new NullPointerException();
  }
  
  /**
   * Leaves expression null, so execute copies every row unchanged until initialize supplies a
   * definition.
   */
  public ExpressionSelector()
  {
    super();
    final Function f = unit.entry(entryOf.Public, "ExpressionSelector()");
    f.exit();
  }

  /**
   * Initialize this class, it's components, and any other classes it references
   * using the PBased properties
   * @param def the filter definition
   * @return    this selector
   */
  public Object initialize(MutablePBased def) 
    throws InvalidObjException 
  {
    final Function f = unit.entry(entryOf.Public, 
        "initialize(MutablePBased)");
    
    if (def == null)
      throw new NullPointerException();
    
    // The property value must be an ExpressionDefinition or the cast throws ClassCastException;
    // when it is absent, any expression set by a constructor is kept.
    Object exprDef = null;

    if(f.isTracing(classOf.Detail))
      f.print("ExpressionDefinition: " + 
        (def.getProperty("-4051")));
    
    // get expression
    if ((exprDef = def.getProperty("-4051")) 
      != null)
      expression = new Expression(((ExpressionDefinition)exprDef).toString());
    
    return f.exitFunction(this);
  }
  
  /**
   * Executes this function and places the result in the resultinator.
   * 
   * @param datasource
   * @param resultinator
   * @return ForwardIterator over the resultinator
   * @throws FailedOperationException
   */
  public ForwardIterator execute(NamedValueContainer datasource, 
                          NamedValueContainer resultinator) 
                          throws FailedOperationException 
  {
    final Function f = unit.entry(entryOf.Public, 
        "execute(NamedValueContainer,NamedValueContainer)");
    
    // Both containers are required even when there is no expression, since the fallback copy needs
    // them.
    if (datasource == null || resultinator == null)
      throw new NullPointerException();

    if (expression != null)
    {
      try
      {
        // Evaluation uses the shared functor manager for any functions the expression calls.
        expression.evaluate(datasource, resultinator, 
          FunctorMgr.getManager());
      }
      catch (FailedOperationException e)
      {
        if(f.isTracing(classOf.Error))
        {
          f.print("EXCEPTION: expression evaluation has failed: " + 
            e.toString());
          f.print("EXCEPTION: expression: " + expression.toString());  
        }
        // Partial results are discarded before the full copy, so a failing expression yields every
        // source row once rather than a mix of filtered and copied rows.
        resultinator.clear();
        Copying.copy (datasource, resultinator);
      }
    }
    else
    {
      Copying.copy (datasource, resultinator);
    }
    
    // The returned iterator walks resultinator from its beginning.
    return (ForwardIterator)f.exitFunction(resultinator.start());
  }
  
  public String toString()
  {
    StringBuffer buf = null;
    
    buf = new StringBuffer();
    buf.append (getClass().getName() + 
                "@" + 
                Integer.toHexString (hashCode()) + 
                "\n");
    if (expression != null)
      buf.append(expression.toString());

    return buf.toString();
  }
  
  /**
   * Each clone variant refuses to copy this selector.
   */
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
    // Equality depends only on the expressions, compared with Expression.equals.
    if (!(obj instanceof ExpressionSelector))
      return false;
    ExpressionSelector lhs = (ExpressionSelector)obj;
    return (expression.equals(lhs.expression));
  } // equals()
    
  public int hashCode()
  {
    return super.hashCode();
  } // hashCode()

}

/*
 * Compares a date against a date written as text, using one of six relational operators, both when
 * evaluating in the program and when building query text. The Mapper checks date text by trying to
 * parse it, and it lets text that starts with '$' through unchecked. The Editor passes the text of
 * a date edit component through the Mapper. The Evaluator takes a three-element array holding the
 * left value, the operator and the right date text, and it returns a Boolean.
 */
package candle.fw.functions;

import candle.fw.FW_Utility;
import candle.fw.util.Functor;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Date;

import javax.swing.text.JTextComponent;

public class DateFunctor extends AbstractSituationFunctor implements FunctorEditor {
  static Unit unit = null;
  static {
    unit = new Unit("DateFunctor", "candle.fw.functions", "1.5");  //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * A new Array is built on each call, so a caller can change it without affecting later calls.
   * The six entries match the six operator branches handled by the Evaluator.
   */
  public Array getSupportedOperators() {
    Function entry = unit.entry(entryOf.Public,
        "getSupportedOperators()"); //$NON-NLS-1$
    Array supportedOps = new Array();

    supportedOps.add(Operator.OP_EQ);
    supportedOps.add(Operator.OP_NE);
    supportedOps.add(Operator.OP_GT);
    supportedOps.add(Operator.OP_GE);
    supportedOps.add(Operator.OP_LT);
    supportedOps.add(Operator.OP_LE);

    return (Array) entry.exitFunction(supportedOps);
  }

public static class Mapper implements FunctorEditor.PredicateMapper {
        
  public String mapPredicateValueToArgument(AbstractFunctor af, String value) {
    return validateDateString(value);
  }

  public String mapFunctionArgumentToPredicate(AbstractFunctor af, String value) {
    return validateDateString(value);
  }
    
  private String validateDateString(String value) {
    String dateText = value.trim();
    // Empty text, and text starting with '$', come back trimmed but unparsed. Any parse failure is
    // turned into IllegalArgumentException, which carries the text with it.
    if ((dateText.length() > 0) && (dateText.charAt(0) != '$')) {
      try {
        FW_Utility.toDate(dateText);
      } catch (Exception e) {
        throw new IllegalArgumentException("Invalid date string: " + dateText); //$NON-NLS-1$
      }
    }
    return dateText;
  }

  public String mapPredicateToSQL(AbstractFunctor af,
                                  String arg,
                                  String op,
                                  String value) {
    StringBuffer sb = new StringBuffer();

    // An empty value gives an empty string, so no predicate is produced. Otherwise, arg X, op GT
    // and value v give DATE(X, 'GT', 'v') EQ 1; value is used untrimmed.
    if (value.length() > 0) {
       sb.append("DATE(") //$NON-NLS-1$
        .append(arg) //$NON-NLS-1$
        .append(", \'") //$NON-NLS-1$
        .append(op)
        .append("\', \'") //$NON-NLS-1$
        .append(value)
        .append("\') EQ 1"); //$NON-NLS-1$

    }
    return sb.toString();
  }

}

  public static class Evaluator implements Functor.Evaluator {
    public Object execute(Object source) {
      Function entry = unit.entry(entryOf.Private,
          "execute(Object)"); //$NON-NLS-1$
      Boolean result = null;
      boolean bResult = false;

      if (source != null && source.getClass().isArray()) {

        Object[] args = (Object[])source;

        if (args.length != 3)
          throw new IllegalArgumentException();

        // If the left value is neither a Date nor text that parses, millis1 stays 0 and is
        // compared as that instant.
        long millis1 = 0;
        if (args[0] instanceof Date) {
          millis1 = ((Date)args[0]).getTime();
        } else {
          try {
            millis1 = FW_Utility.toDate(args[0].toString()).getTime();
          } catch (Exception exception) {
            if (entry.isTracing(classOf.Error)) {
              entry.print("Ignoring EXCEPTION: " + exception); //$NON-NLS-1$
            }
          }
        }
        // args[1] must be a String, or the cast throws ClassCastException before any comparison is
        // made.
        String operator = ((String)args[1]).trim();

        try {
          // A null parse result leaves millis2 at 0. An operator matching none of the branches
          // leaves bResult false. A parse exception is also swallowed, so the result is FALSE
          // rather than an exception.
          long millis2 = 0;
          Date date = FW_Utility.toDate((String)args[2]);
          if (date != null) {
            millis2 = date.getTime();
          }
          if (operator.equals("EQ") || //$NON-NLS-1$
              operator.equals("==")) { //$NON-NLS-1$
            bResult = (millis1 == millis2);
          } else if (operator.equals("NE") || //$NON-NLS-1$
                     operator.equals("!=")) { //$NON-NLS-1$
            bResult = (millis1 != millis2);
          } else if (operator.equals("LE") || //$NON-NLS-1$
                     operator.equals("<=")) { //$NON-NLS-1$
            bResult = (millis1 <= millis2);
          } else if (operator.equals("LT") || //$NON-NLS-1$
                     operator.equals("<")) { //$NON-NLS-1$
            bResult = (millis1 < millis2);
          } else if (operator.equals("GE") || //$NON-NLS-1$
                     operator.equals(">=")) { //$NON-NLS-1$
            bResult = (millis1 >= millis2);
          } else  if (operator.equals("GT") || //$NON-NLS-1$
                      operator.equals(">")) { //$NON-NLS-1$
            bResult = (millis1 > millis2);
          }
        }  catch (Exception exception) {
          // ignore date parsing exceptions
        }
        result = (bResult) ? Boolean.TRUE : Boolean.FALSE;
      } else {
        throw new IllegalArgumentException();
      }

      return (Boolean) entry.exitFunction(result);
    }
  }

  public static class Editor implements FunctorEditor.Editor {
    private FunctorEditor.PredicateMapper mapper;

    public String toExpressionString(JTextComponent comp) {
          String dateText = null;

          // Passing the text through the Mapper means invalid date text surfaces here as
          // IllegalArgumentException. Text starting with '$' is passed through as it is.
          mapper = new Mapper();
          
          if (mapper != null) {
            // The mapper does not need a functor.
            dateText = mapper.mapFunctionArgumentToPredicate(null, comp.getText());
          } else {
            dateText = comp.getText();
          }
          
          return dateText;
    }  

  
    
  // return the input edit component.
    public JTextComponent getEditorComponent(Sequence valueSet) {
          Function entry = unit.entry(entryOf.Public,  //$NON-NLS-1$
              "getEditorComponent( Sequence )"); //$NON-NLS-1$
          JTextComponent result = null;

          // The component class is loaded by name and built with its no-argument constructor. Any
          // failure is traced, and the method returns null.
          try {
            Class dtcClass = Class.forName("candle.fw.pres.dialogs.DateTextComponent"); //$NON-NLS-1$
            result = (JTextComponent) dtcClass.newInstance();
          } catch (Exception e){
            if (entry.isTracing(classOf.Error)) {
              entry.print("EXCEPTION: Unable to create DateTextComponent : " + e.toString());  //$NON-NLS-1$
            }
          }
          return (JTextComponent) entry.exitFunction(result);
        }

        public void finalize(){
          mapper = null;
        }

  }

}

package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.util.Functor;
import candle.fw.util.NumberConverter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Interpreter;

import com.objectspace.jgl.Sequence;

import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.text.JTextComponent;

/**
 * Functor that tests whether a number lies between two other numbers.
 */
public class BetweenFunctor extends AbstractFunctor implements FunctorEditor {

  static public final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = null;
  static {
    unit = new Unit("BetweenFunctor", "candle.fw.functions", "1.6.1.4");  //$NON-NLS-1$ //$NON-NLS-2$
  }

/** The attribute taken from the context of the last support check.
 */ 
  private Attribute attr = null;  // enumerated attributes are not supported

public static class Editor implements FunctorEditor.Editor {
  private static Attribute edAttr = null;
  public static void setAttribute(Attribute atr) {edAttr = atr;}

  public String toExpressionString(JTextComponent JTC) {
    Function entry = unit.entry(entryOf.Public,  //$NON-NLS-1$
        "toExpressionString()");   //$NON-NLS-1$
    String result = null;

    result = JTC.getText();

    return (String) entry.exitFunction(result);
  }

  public JTextComponent getEditorComponent(Sequence valueSet) {
    Function entry = unit.entry(entryOf.Public,  //$NON-NLS-1$
        "getEditorComponent( Sequence )"); //$NON-NLS-1$
    JTextComponent result = null;
    
    try{ 
      Class[] args = new Class[] {
        Class.forName("candle.fw.model.Attribute")
      };
      
      // the component class is loaded by name and built with the editor attribute
      result = (JTextComponent) 
              Interpreter.invokeMethod(
              "candle.fw.pres.dialogs.BetweenTextComponent",
              null,
              new Object[] { edAttr },
              args,
              null);
      
    } catch (Exception e) {
      if (entry.isTracing(classOf.Error)) {
        entry.print("EXCEPTION: Unable to create BetweenTextComponent : " + e.toString()); //$NON-NLS-1$
      }
    }

    return (JTextComponent) entry.exitFunction(result);
  }  
}

  public static class Evaluator implements Functor.Evaluator {
    public Object execute(Object source) {
      Function entry = unit.entry(entryOf.Public,
              "execute(Object)"); //$NON-NLS-1$
      Object result = null;

      if (source != null &&
          source.getClass().isArray() &&
          ((Object[]) source).length == 4) {
        // The array holds the operand, then the high bound, then the low bound, then a Boolean
        // open flag; any other shape is rejected below.
        Object[] Args = (Object[]) source;
        if (entry.isTracing(classOf.Detail)) {
          entry.print("args[0] = " + Args[0].toString()); //$NON-NLS-1$
          entry.print("args[1] = " + Args[1].toString()); //$NON-NLS-1$
          entry.print("args[2] = " + Args[2].toString()); //$NON-NLS-1$
          entry.print("args[3] = " + Args[3].toString()); //$NON-NLS-1$
        }
        // A non-Boolean fourth element or a non-Number in the first three fails with
        // ClassCastException, not IllegalArgumentException.
        boolean isOpen      = ((Boolean) ((Object[])source)[3]).booleanValue();
        Number opValue      = (Number) Args[0];
        Number HValue       = (Number) Args[1];
        Number LValue       = (Number) Args[2];

        // The high bound is passed before the low bound, matching the slot order of the arguments.
        boolean bTest = NumberConverter.numberBetweenNumbers(opValue, HValue, LValue, isOpen);
        result = new Boolean(bTest);
      } else {
        throw new IllegalArgumentException();
      }

      return entry.exitFunction(result);
    }
  }
/*  Enumerated attributes are not supported by this functor,
 *  so return false for an enumerated attribute type.
 */ 
  public boolean isSupportedInContext(Object source) {
    Function entry = unit.entry(entryOf.Public,
              "isSupportedInContext(Object)"); //$NON-NLS-1$
    // A context that is not a Hashtable, or has no Attribute under "ATTRIBUTE_TYPE", counts as
    // supported.
    boolean result = true;
    
    if (source != null && source instanceof Hashtable) {
      Object qObj = null;

      qObj = ((Hashtable) source).get("ATTRIBUTE_TYPE"); //$NON-NLS-1$
      if (qObj != null && qObj instanceof Attribute) {
        attr = (Attribute) qObj;
        if (attr.isEnumerated()) {
          result = false;
        }
        // The attribute is stored in a static field shared by every editor, so the last context
        // checked decides what the next editor component is built with.
        Editor.setAttribute(attr);
      }
    }
    return entry.exitFunction(result);
  }

public static class Mapper implements FunctorEditor.AttributePredicateMapper {
  private final static String DEFAULT_FORMATTER = "{1} {2} {3}"; //$NON-NLS-1$

  public String mapPredicateValueToArgument(AbstractFunctor af, String value) {
    return mapPredicateValueToArgument(af, value, null);
  }
  
  public String mapPredicateValueToArgument(AbstractFunctor af,
                                              String value,
                                              Attribute attr) {
    // A null value throws NullPointerException here; an empty value or a null attribute returns
    // the trimmed text unchanged.
    String betweenText = value.trim();

    if ((betweenText.length() > 0) && (attr != null)) {
      Editor.setAttribute(attr);
      // Empty tokens are dropped by the tokenizer, so "5,,7" is rebuilt as "5,7".
      StringTokenizer st = new StringTokenizer(betweenText, ",", false); //$NON-NLS-1$
      StringBuffer sb = new StringBuffer();
      String token;
      int count = 0;
      while (st.hasMoreTokens()) {
        token = st.nextToken();
        if (token != null) {
          ++count;
          // only the first two tokens are converted; later tokens are kept as they are
          if (count < 3) {
            try {
              // A token the attribute cannot unformat stays as typed, so the result may mix
              // converted and raw values.
              token = attr.unFormat(token).toString();
            } catch (Exception e) {
              // if there is any exception here, keep the value as it is, without any transformation
            }
          }
          if (sb.length() == 0) {
            sb.append(token);
          } else {
            sb.append(",").append(token); //$NON-NLS-1$
          }
        }
      }
      betweenText = sb.toString();
    }

    return betweenText;
  }

  public String mapFunctionArgumentToPredicate(AbstractFunctor af, String betweenText) {
    return mapFunctionArgumentToPredicate(af, betweenText, null);
  }

  public String mapFunctionArgumentToPredicate(AbstractFunctor af,
                                              String value,
                                              Attribute attr) {
    String betweenText = value.trim();
    
    if ((betweenText.length() > 0) && (attr != null)) {
      Editor.setAttribute(attr);
      StringTokenizer st = new StringTokenizer(betweenText, ",", false); //$NON-NLS-1$
      StringBuffer sb = new StringBuffer();
      String token;
      int count = 0;
      while (st.hasMoreTokens()) {
        token = st.nextToken();
        if (token != null) {
          ++count;
          // only the first two tokens are converted; later tokens are kept as they are
          if (count < 3) {
            try {
              token = attr.format(token, false);
              // The values are written in US notation without grouping, so 1234.5 becomes "1234.5"
              // and never "1,234.5" or "1.234,5", whatever the default locale.
              NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
              nf.setGroupingUsed(false);
              // The formatted text is parsed back to a number before the US formatting; if either
              // step fails the raw token is kept.
              token = nf.format((Number)attr.toNumber(token, false));
            } catch (Exception e) {
              // if there is any exception here, keep the value as it is, without any transformation
            }
          }
          if (sb.length() == 0) {
            sb.append(token);
          } else {
            sb.append(",").append(token); //$NON-NLS-1$
          }
        }
      }
      betweenText = sb.toString();
    }

    return betweenText;
  }


  public String mapPredicateToSQL(AbstractFunctor af,
                                  String arg,
                                  String op,
                                  String value) {

    // The first character of the argument is dropped, and surrounding single quotes are stripped
    // before the attribute is looked up by name.
    String attrName = arg.substring(1, arg.length());
    if (attrName.startsWith("\'") && attrName.endsWith("\'")) { //$NON-NLS-1$ //$NON-NLS-2$
      attrName = attrName.substring(1, attrName.length() - 1);
    }

    Attribute attr = Attribute.getAttribute(attrName);
    // the attribute named by the argument determines the format of the values
    String aTextValue = mapFunctionArgumentToPredicate(af, value, attr);

    String predType = (String) af.getId();
    StringBuffer sb = new StringBuffer(predType);
    // With no values the result is only the functor id, with no argument list or comparison.
    if (aTextValue.length() > 0 ) {
      sb.append("(") //$NON-NLS-1$
        .append(arg) //$NON-NLS-1$
        .append(",") //$NON-NLS-1$
        .append(aTextValue) //$NON-NLS-1$
        .append(") ") //$NON-NLS-1$
        .append(op)
        .append(" ")   //$NON-NLS-1$
        .append(1);
    }
    return sb.toString();
    }

}
}

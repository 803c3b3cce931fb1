package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Singleton accessor that converts a time-counter value held in seconds to a display string and
 * back. Displays of 86400 seconds or more are shown as days; smaller values are shown as HH:MM:SS.
 */
public class TimeCounterAccessor extends AccessorAdapter {
  static Unit unit = new Unit("TimeCounterAccessor", "candle.fw.util", "1.6");

  private static Bundle bundle = KfwBundle.getBundle();

  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  /**
   * The separator is read once, from the default locale at class load. A later change of the
   * default locale is not seen.
   */
  private static final char decimalSep = (new DecimalFormat())
    .getDecimalFormatSymbols().getDecimalSeparator();

  /**
   * The pattern order matters. toInternalValue takes the first pattern that parses, and only
   * indexes 0 and 1 are treated as day counts.
   */
  private static String[] patterns = {
    "[" + bundle.getString("KFWj140") + "]",
    "[" + bundle.getString("KFWj141") + "]",
    "[" + bundle.getString("KFWj141A") + "]",
    "[" + bundle.getString("KFWj141B") + "]",
    "[" + bundle.getString("KFWj141C") + "]",
  };

  /**
   * This is created during static initialization, after bundle and patterns, so they are already
   * set when the constructor runs.
   */
  private static TimeCounterAccessor self = new TimeCounterAccessor();

  /**
   * Hide the constructor, we use a "singleton" to implement the
   * accessor logic.
   */
  private TimeCounterAccessor() {
    Function func = unit.entry(entryOf.Private,
      "TimeCounterAccessor()");
    SingletonManager.add(this);
    func.exit();

    return;
  }

  /**
   * @return singleton reference for this class.
   */
  public static Accessor make() {
    Function func = unit.entry(entryOf.Public,
      "make()");

    return (Accessor) func.exitFunction(TimeCounterAccessor.self);
  }

  public void setValue(PBased object, String attrCODE,
    Object fromValue, Object toValue) {
    Function func = unit.entry(entryOf.Public,
      "setValue(PBased,String,Object,Object)");

    func.exit();
  }

  public Object getValue(PBased pb, String
    attributeCode, Object langResult) {
    Function func = unit.entry(entryOf.Public,
      "getValue(PBased,String,Object)");

    Object internalValue = langResult;

    // Extract the language result (Pair) if present
    if ((langResult instanceof Typed) &&
      (((Typed) langResult).getType()
      .equals("-1027"))) {

      // The Pair's first element is the internal value returned here. getDisplayValue formats the
      // Pair's second element instead.
      internalValue = ((PBased) langResult).getProperty(
        "-15040");

      if (internalValue instanceof Pair) {
        internalValue = ((Pair) internalValue).first;
      }
    }

    return func.exitFunction(internalValue);
  }

  public String getDisplayValue(PBased pb,
    String attributeCode, Object langResult) {
    Function func = unit.entry(entryOf.Public,
        "getDisplayValue(PBased,String,Object)");

    String displayValue = "";
    String internalValue = "";

    if ((langResult instanceof Typed) &&
        (((Typed) langResult).getType()
        .equals("-1027"))) {

      // Extract the internalValue from the language result
      Object langValue = ((PBased) langResult).getProperty(
        "-15040");

      if (langValue instanceof Pair) {
        internalValue = (String)((Pair) langValue).second;
      } else if (langValue != null) {
        internalValue = langValue.toString();
      }
    
    } else if (!(langResult instanceof PBased)) {
      // Could have been an internal value passed directly in
      internalValue = langResult.toString();
    }

    if (func.isTracing(classOf.Detail)) {
      func.print("**** formatting: " + internalValue);
      func.print("     locale= " + Locale.getDefault());
    }

    // The value is wrapped in brackets so that MessageFormat must match the whole string. For
    // example, "3600" parses, but text with trailing words fails and is shown unchanged.
    String bracketedValue = "[" + internalValue + "]";
    String pattern = "[{0,number}]";
    MessageFormat messageFormat = new MessageFormat(pattern);
    Object[] values = null;
    boolean parsed = false;
    double stdValue = 0;

    try {
      // The number is parsed with the default locale.
      values = messageFormat.parse(bracketedValue);
      if (func.isTracing(classOf.Detail)) {
        func.print("     parsed internal value using pattern=" +
          pattern);
      }

      // stdValue is a count of seconds.
      stdValue = ((Number) values[0]).doubleValue();
      parsed = true;
    } catch (Exception e) {
      if (func.isTracing(classOf.Detail)) {
        func.print("     IGNORING EXCEPTION: " + e);
      }
    }

    // Input that does not parse is shown as it came in. This includes "" when langResult is a
    // PBased that is not of type -1027.
    if (!parsed) {
      displayValue = internalValue;
    } else if (stdValue >= 86400) {
      // Everything is greater than or equal to 24 hours (86400 secs)
      // display value as days.
      // Convert std (seconds) to hours
      double hours = stdValue / 3600;
      double displayDays = 0;
      int decplcs = 0;

      // Now get the number of decimal places
      Object[] format = (Object[])pb.getProperty("-2020");

      if (format != null && 
          format[0] instanceof String) {
        // A non-numeric string here throws NumberFormatException out of this method.
        decplcs = Integer.valueOf((String)format[0]).intValue();
      }

      if (func.isTracing(classOf.Detail)) {
        func.print("     decplcs= " + decplcs);
      }

      // Truncate some of the days
      if (decplcs > 0) {
        // The factor is ten to the power decplcs. For example, 2 places with 200000 s gives
        // 55.55 h, /24 = 2.3148, floor(231.48)/100 = 2.31. So the result is truncated to decplcs
        // digits.
        int factor = (int) Math.pow(10, decplcs); // ie, 100 for 2 decimal places

        displayDays = Math.floor(hours / 24 * factor) / factor;
      } else {
        displayDays = Math.floor(hours / 24);
      }

      // Exactly 1.0 day, and fractions such as 1.5 truncated to 1.0 in the integer case, use the
      // KFWj140 message. Only values above 1 use KFWj141.
      if (displayDays > 1) {
        displayValue = bundle.getString("KFWj141", new Double(displayDays));
      } else {
        displayValue = bundle.getString("KFWj140", new Double(displayDays));
      }
    } else {
      // Convert std (seconds & fraction) to HH:MM:SS.fraction format
      String fractionPart = "";
      long lvalue = 0;

      NumberFormat numberFormat = NumberFormat.getNumberInstance();
      // The integer part is parsed with the locale's grouping. Whatever follows the parse
      // position, such as ".5" or ",5", is kept as the fraction text.
      ParsePosition position = new ParsePosition(0);

      try {
        // Try to get the fraction part
        numberFormat.setParseIntegerOnly(true);
        // parse returns null when nothing matches, so longValue throws. The catch below then
        // leaves lvalue at 0.
        lvalue = numberFormat.parse(internalValue, position).
            longValue();

        fractionPart = internalValue.substring(
            position.getIndex());
      } catch (Exception e) {
        // Can't hurt not to have to parse
        if (func.isTracing(classOf.Error)) {
          func.print("     Exception: " + e + " ignored, formatting: " +
              internalValue);
        }
      }

      if (func.isTracing(classOf.Detail)) {
        func.print("     wholenum = " + lvalue);
        func.print("     fractpart= " + fractionPart);
      }

      StringBuffer timeFormat = new StringBuffer();

      // For example, 3725 gives 1 h, 125 % 3600 = 125, 2 min, 5 s, so "01:02:05". Hours are not
      // capped, because this branch is only reached below 86400.
      long hours = lvalue / 3600;
      lvalue = lvalue % 3600;
      long minutes = lvalue / 60;
      long seconds = lvalue % 60;

      timeFormat.append(hours < 10 ? "0" : "").append(hours).
          append(minutes < 10 ? ":0" : ":").append(minutes).
          append(seconds < 10 ? ":0" : ":").append(seconds).
          append(fractionPart);

      displayValue = timeFormat.toString();
    }

    if (func.isTracing(classOf.Detail)) {
      func.print("     returning: " + displayValue);
    }

    return (String) func.exitFunction(displayValue);
  }

  public Object toInternalValue(PBased pb, String objectType,
      Object oldvalue, String sdisplayValue) {
    Function func = unit.entry(entryOf.Public, "toInternalValue(PBased,String,Object,String)");

    boolean parsed = false;
    Object[] values = new Object[3]; // 3 should be enough
    int patIdx = -1;
    String result = null;

    if (func.isTracing(classOf.Detail)) {
      func.print("**** unformatting: " + sdisplayValue);
      func.print("     locale= " + Locale.getDefault());
    }

    // Strip off the outer quotation marks
    if (sdisplayValue.startsWith("'") && sdisplayValue.endsWith("'")) {
      // A null sdisplayValue throws here, before the null check further down.
      sdisplayValue = sdisplayValue.substring(1, sdisplayValue.length() - 1);
    }

    // If the locale's decimal separator is not a '.', a value that
    // contains a '.' but no locale separator is taken as an internal
    // value.
    if ( (decimalSep != '.' &&
          sdisplayValue.lastIndexOf(decimalSep) < 0 && 
          sdisplayValue.lastIndexOf('.') > 0) ) {
      if (func.isTracing(classOf.Detail)) {
        func.print("...seemingly internal value found: " + sdisplayValue +
                   ", returning as is.");
      }
      return func.exitFunction(sdisplayValue);
    } else if (sdisplayValue != null && sdisplayValue.length() > 0 &&
               sdisplayValue.charAt(0) == '-') {
      if (func.isTracing(classOf.Detail)) {
        func.print("...negative value found: " + sdisplayValue +
          ", returning as is.");
      }
      return func.exitFunction(sdisplayValue);
    } else {
      // Try each supported time-counter pattern
      String bracketedValue = "[" + sdisplayValue.toLowerCase() + "]";

      // These are defaults for when no pattern parses. In that case the result is the raw input
      // anyway.
      values = new Object[] {new Integer(0), new Integer(0), new Integer(0)};

      for (int ii=0; ii < patterns.length; ii++) {
        try {
          String pattern = patterns[ii];

          values = new MessageFormat(pattern.toLowerCase()).parse(
            bracketedValue);

          if (func.isTracing(classOf.Detail)) {
            func.print("     parsed values using pattern=" + pattern);
          }

          // Ok, we are done
          parsed = true;

          // Note index of the format we used
          patIdx = ii;

          break;
        } catch (Exception e) {
          if (func.isTracing(classOf.Detail)) {
            func.print("     IGNORING EXCEPTION: " + e);
          }
        }
      }

      if (!parsed) {
        result = sdisplayValue;
      } else if (patIdx < 2 && values[0] instanceof Number) {
        // The first two patterns give the value in days
        double value = Math.abs(((Number)values[0]).doubleValue());

        if (func.isTracing(classOf.Detail)) {
          func.print("     days=" + value);
        }

        // Truncate fractional days
        if (value > 1) {
          int decplcs = 0;

          // Now get the number of decimal places
          Object[] format = (Object[])pb.getProperty("-2020");

          if (format != null &&
            format[0] instanceof String) {
              decplcs = Integer.valueOf((String)format[0]).intValue();
          }

          if (func.isTracing(classOf.Detail)) {
            func.print("     decplcs= " + decplcs);
          }

          // Truncate some of the days
          if (decplcs > 0) {
            // This uses the same power-of-ten factor as getDisplayValue, so a round trip truncates
            // the same way.
            int factor = (int) Math.pow(10, decplcs); // ie, 100 for 2 decimal places

            value = Math.floor(value * factor) / factor;
          } else {
            value = Math.floor(value);
          }
        }

        // The result is a double string in seconds. For example, 2.5 days gives "216000.0".
        result = String.valueOf(value * 86400.0);
      } else {
        double[] fields = new double[3]; // should be enough
        int field = 0;

        // Extract double values from parsed values
        for (int ii=0; ii < values.length; ii++) {
          if (ii < fields.length && values[ii] instanceof Number) {
            fields[field++] = Math.abs(((Number)values[ii]).doubleValue());

            if (func.isTracing(classOf.Detail)) {
              func.print("     parsed class=" +
                values[ii].getClass().getName() + ", value=" + values[ii]);
            }
          } else {
            break;
          }
        }

        // The number of numeric fields decides the unit: one is seconds, two are MM:SS, three are
        // HH:MM:SS. For example, 1,2,5 gives 3725.0.
        switch (field) {
          case 1:
                result = String.valueOf(fields[0]);
                break;
          case 2:
                result = String.valueOf(fields[0] * 60 + fields[1]);
                break;
          case 3:
                result = String.valueOf(fields[0] * 3600 + fields[1] * 60 +
                                        fields[2]);
                break;
          default:
                result = sdisplayValue;
                break;
        }
      }
    }

    if (func.isTracing(classOf.Detail)) {
      func.print("     returning: " + result);
    }

    return func.exitFunction((Object) result);
  }
}

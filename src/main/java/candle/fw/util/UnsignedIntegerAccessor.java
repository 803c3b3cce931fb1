package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.text.DecimalFormat;

/**
 * Specialized accessor to allow any value which the
 * provider map function returns (ie, Short) to be displayed
 * using formatting abilities of DecimalFormat.
 */
public class UnsignedIntegerAccessor extends AccessorAdapter
{
  static Unit unit = new Unit("UnsignedIntegerAccessor",
      "candle.fw.util", "1.8");

  private static UnsignedIntegerAccessor self =
      new UnsignedIntegerAccessor();

  public static final String copyright = FW_Globals.IBMCopyright;

  /**
   * DecimalFormat is not thread-safe. This shared instance is used by both conversion methods
   * without locking.
   */
  static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();

  /**
   * The separator is fixed to the default locale at class load.
   */
  static final char decimalSep = DECIMAL_FORMAT.getDecimalFormatSymbols().
      getDecimalSeparator();

  /**
   * Hide the constructor, we use a "singleton" to implement the
   * accessor logic.
   */
  private UnsignedIntegerAccessor() {
    Function func = unit.entry(entryOf.Private,
        "UnsignedIntegerAccessor()");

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

    return (Accessor) func.exitFunction(UnsignedIntegerAccessor.self);
  }

  public Object getValue(PBased pb, String
      attributeCode, Object langResult) {
    Function func = unit.entry(entryOf.Public,
        "getValue(PBased,String,Object)");

    // Just return the normal value
    return func.exitFunction(langResult);
  }

  public String getDisplayValue(PBased pb,
      String attributeCode, Object langResult) {

    Function func = unit.entry(entryOf.Public,
        "getDisplayValue(PBased,String,Object)");

    Object result = null;

    if ((langResult instanceof Typed) &&
      (((Typed) langResult).getType()
      .equals("-1027"))) {

      // Extract the internalValue from the language result
      result = ((PBased) langResult).getProperty(
        "-15040");

      if (func.isTracing(classOf.Detail)) {
        func.print("----------------------------------------------------------------------------");
        func.print("result at entry: " + result);
      }

      if (result instanceof Pair) {
        Object printf = null;
        Attribute attr = (Attribute)((PBased) langResult).getProperty("ATTRIBUTE_TYPE");

        if (attr != null) {
          if (func.isTracing(classOf.Detail)) {
            func.print("Attribute Id: " + attr.getProperty("-1020") +
                ", Name: " + attr.getProperty("-1022"));
          }

          printf = attr.getProperty("-16008");
        }

        if (printf != null && printf instanceof PropertySet) {
          if (func.isTracing(classOf.Detail)) {
            func.print("printf: " + ((PropertySet)printf).getProperty("-16018"));
          }

          // Now determine which element of the pair to use
          String radix = (String)((PropertySet)printf).getProperty("-16020");
          if (radix != null) {
            int base = Integer.valueOf(radix).intValue();

            // Use the second element of the pair.
            if (base > 0) {
              result = ((Pair)result).second;
            } else {
              result = ((Pair)result).first;
            }
          } else {
            result = ((Pair)result).first;
          }
        } else {
          result = ((Pair)result).first;
        }

        if (func.isTracing(classOf.Detail)) {
          func.print("result used for formatting: " + result.toString() +
              ", it is a: " + result.getClass().getName());
        }

        // Parse a decimal String to a number for formatting; hex
        // strings are left as they are
        if ((result instanceof String) &&
          (result != null) && 
              (result.toString().trim().length() > 0) &&
              (!result.toString().startsWith("0X")) &&
              (!result.toString().startsWith("0x")) &&
              (((String) result).indexOf(decimalSep) < 0)) {
          try {
            // parse returns a Long, or a Double for out-of-range values. A failure leaves the
            // string unchanged.
            result = DECIMAL_FORMAT.parse(((String) result).trim());
          } catch (Exception e) {
            if (func.isTracing(classOf.Error)) {
              func.print("Value:" + result +
                  " generated exception " + e);
            }
          }
        }

        // Convert short values to their unsigned int value
        if (result instanceof Short) {
          short shortval = ((Short)result).shortValue();

          if (shortval < 0) {
            // A negative short is mapped to its unsigned value. For example, -1 becomes 65535.
            result = new Integer(65536 + shortval);
          } else {
            result = new Integer(shortval);
          }
        }

        if (result instanceof Integer || result instanceof Long) {
          // Store the radix used for display of attrs.
          long base = 10;

          if (attr != null) {
            Number radix = (Number)attr.getProperty("-16010");
            if (radix != null) {
              base = radix.longValue();
            }
          }

          // Reinterpret the low 32 bits as an unsigned value
          if (result instanceof Long) {
            // A Long is cut to its low 32 bits and read as unsigned. For example, -1 becomes
            // 4294967295, and 0x1_0000_0001 becomes 1.
            result = Long.valueOf(Integer.toHexString(((Long)result).intValue()),16);
          } else {
            result = Long.valueOf(Integer.toHexString(((Integer)result).intValue()),16);
          }

          if (attr != null) {
            if (10 != base) {
              // applyRadix returns the value in the attribute's radix, and printf is then applied
              // to that string. For base 10, printf is applied to the Long directly.
              result = attr.applyRadix(result, false);

              if (printf != null) {
                result = attr.applyPrintf((String)result);
              }
            } else {
              if (printf != null) {
                // Apply the printf mask to the decimal value
                result = attr.applyPrintf((Long)result, false, true);
              }
            }
          }
        }
      }
    }

    if (func.isTracing(classOf.Detail)) {
      // result is null when langResult is not a -1027 Typed, or when its -15040 property is null.
      // null is then returned as the display value.
      func.print("displayValue returned: " + result);
    }

    return (String) func.exitFunction(result == null ? null : result.toString());
  }

  public Object toInternalValue(PBased pb, String objectType,
      Object oldvalue, String sdisplayValue) {
    Function func = unit.entry(entryOf.Public,
        "toInternalValue(PBased,String,Object,String)");

    Object result = sdisplayValue;
    Number newValue = null;

    if ((sdisplayValue != null) &&
        (sdisplayValue.trim().length() > 0)) {

      try {
        if ((sdisplayValue.startsWith("0X") || 
          sdisplayValue.startsWith("0x"))) {
          // A hex entry is converted to decimal text first. Invalid hex digits are
          // handled like any other parse failure.
          Long ldecval = Long.valueOf(new String(sdisplayValue.substring(2)),
                                      16);
          sdisplayValue = ldecval.toString();
        }

        // On parse failure, the original display string is returned as the internal value.
        newValue = DECIMAL_FORMAT.parse(sdisplayValue.trim());
        result = newValue;
      } catch (Exception e) {
        if (func.isTracing(classOf.Error)) {
          func.print("Value:" +
              sdisplayValue + " generated exception " + e);
        }
      }
    }

    return func.exitFunction(result);
  }
}

package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.util.Date;

/**
 * Singleton accessor that converts timestamps between their internal form and a display pattern
 * taken from property -2020.
 */
public class TimestampAccessor extends AccessorAdapter {
  static Unit unit = new Unit("TimestampAccessor", "candle.fw.util", "1.2");

  private static TimestampAccessor self = new TimestampAccessor();

  /**
   * Hide the constructor, we use a "singleton" to implement the
   * accessor logic.
   */
  private TimestampAccessor() {
    Function func = unit.entry(entryOf.Private,
      "TimestampAccessor()");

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

    return (Accessor) func.exitFunction(TimestampAccessor.self);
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

      internalValue = ((PBased) langResult).getProperty(
        "-15040");

      if (internalValue instanceof Pair) {
        // The Pair's first element may be a Date, which is turned into the internal timestamp
        // string as getDisplayValue does.
        internalValue = ((Pair) internalValue).first;
        if (internalValue instanceof Date) {
          internalValue = FW_Utility.ctTimeStampFromDate((Date) internalValue, true);
        }
      }
    }

    return func.exitFunction(internalValue);
  }

  public String getDisplayValue(PBased pb,
    String attributeCode, Object langResult) {
    Function func = unit.entry(entryOf.Public,
        "getDisplayValue(PBased,String,Object)");

    String displayValue = null;
    String internalValue = null;

    if ((langResult instanceof Typed) &&
        (((Typed) langResult).getType()
        .equals("-1027"))) {

      // Extract the internalValue from the language result
      Object langValue = ((PBased) langResult).getProperty(
        "-15040");

      if (langValue instanceof Pair) {
        Object dataObj = ((Pair) langValue).first;

        if (dataObj instanceof Date) {
          Date date = (Date)dataObj;

          internalValue = FW_Utility.ctTimeStampFromDate(date, true);
        } else if (dataObj != null) {
          // A Pair whose first element is null leaves no internal value.
          internalValue = dataObj.toString();
        }
      } else if (langValue != null) {
        internalValue = langValue.toString();
      }
    } else {
      internalValue = langResult.toString();
    }

    // Extract the display format.
    Object[] format = (Object[])pb.getProperty("-2020");

    if (format != null) {
      // First, try to get the pattern from my bundle
      String displayPattern = BundleManager.getString((String)format[0]);

      if (null == displayPattern) {
	       displayPattern = (String)format[0];
      }

      boolean isVerbose = true;
      displayValue = FW_Utility.dateStringFromCTTime(internalValue,
        displayPattern, isVerbose);

      // An empty formatted result is reported as null. null is also returned when no -2020 format
      // is set.
      if (displayValue != null && displayValue.length() == 0) {
        displayValue = null;
      }
    }

    return (String) func.exitFunction(displayValue);
  }

  public Object toInternalValue(PBased pb, String objectType,
      Object oldvalue, String sdisplayValue) {
    Function func = unit.entry(entryOf.Public, "toInternalValue(PBased,String,Object,String)");

    String internalValue = null;

    String stringValue = sdisplayValue;

    // Parse the display value with the display format.
    // Be sure to catch exception for incorrect data
    Object[] format = (Object[])pb.getProperty("-2020");
    Date date = null;

    if (format != null) {
      // First, try to get the pattern from my bundle
      String displayPattern = BundleManager.getString((String)format[0]);

      if (null == displayPattern) {
	       displayPattern = (String)format[0];
      }

      try {
        // When format is absent, or parsing fails, the result is null rather than the original
        // text.
        date = FW_Utility.toDate(stringValue, displayPattern, true);

        String ctTime = FW_Utility.ctTimeStampFromDate(date, true);

        // A conversion that yields InvalidCTTime also gives null, so callers only ever see null or
        // a valid timestamp.
        if (ctTime != null &&
	         !ctTime.equals(FW_Utility.InvalidCTTime)) {
	       internalValue = ctTime;
        }
      } catch (Exception e) {
        // An invalid value gives no internal value
        internalValue = null;
      }
    }

    return func.exitFunction((Object) internalValue);
  }
}

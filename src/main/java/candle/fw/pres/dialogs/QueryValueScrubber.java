package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * QueryValueScrubber
 * A class to perform scaling of data values as specified by
 * an instance of the Attribute class.
 *
 */
public class QueryValueScrubber implements ExpressionHelper.ExpressionScrubber
{
  public static final String     IBMCopyright  = FW_Globals.IBMCopyright;

  /**
   * The separator comes from the default locale when the class is loaded.
   */
  static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();
  static final char          decimalSep     = DECIMAL_FORMAT.getDecimalFormatSymbols().getDecimalSeparator();

  // The following is a list of data types that we do not need to scan
  // for scaling.
  static final String[]      noScanTypes    = { "java.lang.String", "java.lang.Boolean", "java.util.Date", "candle.fw.util.VarParm" };

  static Unit                unit           = null;

  static
  {
    unit = new Unit("QueryValueScrubber", "candle.fw.pres.dialogs", "1.8.1.3");
  }

  public QueryValueScrubber()
  {
    Function FUNCTION = unit.entry(entryOf.Public, "QueryValueScrubber");

    stripQuotes = false;
    unscale = false;
    scale = false;
    FUNCTION.exit();
  } // QueryValueScrubber

  /**
   * Scaling and unscaling exclude each other, so turning one on clears the other.
   */
  public void doScale(boolean scl)
  {
    Function FUNCTION = unit.entry(entryOf.Public, "doScale(boolean)");

    if (FUNCTION.isTracing(classOf.Detail))
      FUNCTION.print("scale = " + Boolean.toString(scl));
    scale = scl;
    if (scale)
      unscale = false;
    FUNCTION.exit();
  } // doScale

  /**
   * Setting unscale to true clears scale; setting it to false leaves scale as it was.
   */
  public void doUnscale(boolean unscl)
  {
    Function FUNCTION = unit.entry(entryOf.Public, "doUnscale(boolean)");

    if (FUNCTION.isTracing(classOf.Detail))
      FUNCTION.print("unscale = " + Boolean.toString(unscl));
    unscale = unscl;
    if (unscale)
      scale = false;
    FUNCTION.exit();
  } // doUnscale

  public void setNoScale()
  {
    Function FUNCTION = unit.entry(entryOf.Public, "setNoScale");

    unscale = false;
    scale = false;
    FUNCTION.exit();
  } // setNoScale
  
  public void doQuoteStrip(boolean flag)
  {
    Function FUNCTION = unit.entry(entryOf.Public, "doQuoteStrip(boolean)");

    if (FUNCTION.isTracing(classOf.Detail))
      FUNCTION.print("flag = " + Boolean.toString(flag));
    stripQuotes = flag;
    FUNCTION.exit();
  }

  /**
   * Scrubs a value only when both the attribute and the value are non-null; otherwise the value
   * comes back unchanged. Type codes 2 and 16 are trimmed, and type 4 may also lose one pair of
   * enclosing single quotes. Any other type is passed through untouched, and the scrubbed types
   * assume the value is a String.
   */
  public Object scrubValue(Attribute theAttr, Object theValue, Class parm_ParamType)
  {
    Function FUNCTION = unit.entry(entryOf.Public, "scrubValue(Attribute,Object");

    Object result = theValue;

    if ((theAttr != null) && (theValue != null))
    {
      // Only string-based attribute types are scrubbed.
      Number attrType = (Number) theAttr.getProperty("-16005");

      if (FUNCTION.isTracing(classOf.Detail))
      {
        FUNCTION.print("About to scrub Attribute: " + theAttr.getProperty("-1020") + ", value: " + theValue);
        FUNCTION.print(" Attribute type.........: " + attrType);
        FUNCTION.print(" Scale Value............: " + scale);
        FUNCTION.print(" Unscale Value..........: " + unscale);
        FUNCTION.print(" Strip quotes from value: " + stripQuotes);
        FUNCTION.print(" ParameterType..........: " + parm_ParamType.getName());
        FUNCTION.print(" theValue is a..........: " + theValue.getClass().getName());    
      }

      boolean scrub = true;
      switch (attrType.intValue())
      {
       case 2:   // Fall thru
       case 16:
         break;
       case 4:
         if (stripQuotes)
         {
           String tmp = ((String) theValue).trim();
           if (tmp.startsWith("'") && tmp.endsWith("'"))
           {
             tmp = tmp.substring(1, tmp.length() - 1);
             theValue = tmp;
           }
         }
         break;
       default:
         scrub = false;
         break;
      }

      if (scrub)
      {
        String newValue = ((String) theValue).trim();

        // Convert the formatted value back to its raw form
        if (unscale)
          newValue = theAttr.unFormat(newValue).toString();

        // A value wrapped in '$' is returned as it is, trimmed, and is never rescaled.
        if (newValue.startsWith("$") && newValue.endsWith("$"))
        {
          result = newValue;
        }
        else if (!scale && !unscale)
        {
          result = newValue;
        }
        else
        {
          // A scale of zero or less means no decimal shift, so the trimmed text is returned.
          int factor = theAttr.getScale();

          if (factor > 0 )
            result = rescaleValue(newValue, factor, parm_ParamType);
          else
            result = newValue;
        }
      }

      if (FUNCTION.isTracing(classOf.Detail))
        FUNCTION.print(" scrubbed value now.....: " + result);
    }

    return (Object) FUNCTION.exitFunction(result);
  } // scrubValue

  /**
   * Moves the decimal point by factor digits, rightward when unscaling and leftward when scaling.
   * Example with factor 2: unscale turns "12.3" into "1230", and scale turns "1234" into "12.34".
   * Parameter types listed in noScanTypes are returned unchanged.
   */
  private String rescaleValue(String theValue, int factor, Class parm_ParamType)
  {
    Function FUNCTION = unit.entry(entryOf.Public, "rescaleValue(String,int,Class)");

    String result = theValue;
    String typeName = parm_ParamType.getName();
    
    boolean noRescale = false;
    for (int ii = 0; ii < noScanTypes.length; ii++)
      if (noScanTypes[ii].equals(typeName))
      {
        noRescale = true;
        break;
      }

    if (noRescale)
      result = theValue;
    else if (unscale)
    {
      // Remove the decimal point, keeping all digits, and pad
      // with zeros up to the scale factor.

      String temp = new BigDecimal(theValue).toString();
      // The locale separator is tried first, then '.', because BigDecimal.toString always writes
      // '.'.
      int decPosition = temp.lastIndexOf(decimalSep);
      if (decPosition < 0)
        decPosition = temp.lastIndexOf('.');
      if (decPosition < 0)
      {
        // There is no decimal separator, so just append zeros.
        StringBuffer sb = new StringBuffer(temp);
        for (int ii = 0; ii < factor; ii++)
          sb.append("0");
        result = sb.toString();
      }
      else
      {
        StringBuffer sb = new StringBuffer(temp.substring(0, decPosition));
        sb.append(temp.substring(decPosition + 1));

        // Check the number of digits after the decimal pointed,
        // and pad out with zeros if necessary.
        int digitsToPad = factor - (temp.length() - decPosition - 1);
        for (int ii = 0; ii < digitsToPad; ii++)
          sb.append("0");
        result = sb.toString();
      }
    }
    else
    {
      // Shift the decimal point left by factor digits.

      int decPosition = theValue.lastIndexOf(decimalSep);
      if (decPosition < 0)
        decPosition = theValue.lastIndexOf('.');
      if (decPosition < 0)
      {
        int numberOfZeros = 0;
        int sign = theValue.startsWith("-") ? 1 : 0;
        int offset = theValue.length() - factor;
        // Fewer digits than factor: the point goes first (after any minus sign) and zeros are
        // inserted after it. With "5" and factor 3 this gives ".005", with "-5" "-.005".
        if (offset < sign)
        {
          if (FUNCTION.isTracing(classOf.Error))
            FUNCTION.print("Raw data: " + theValue + " has too few digits for scaling by factor: " + factor);
          offset = sign;
          numberOfZeros = factor - (theValue.length() - sign);
        }
        // We do offset from the right (minus factor)
        // There is no decimal separator, so add it now.
        StringBuffer sb = new StringBuffer(theValue.substring(0, offset));
        sb.append('.');
        sb.append(theValue.substring(offset));

        // Pad with zeros right after the decimal point.
        for (int ii = 0; ii < numberOfZeros; ii++)
          sb.insert(offset + 1, "0");
        result = sb.toString();
      }
    }

    return (String) FUNCTION.exitFunction(result);
  } // rescaleValue

  boolean scale = false;
  boolean unscale = false;
  boolean stripQuotes;
} // QueryValueScrubber

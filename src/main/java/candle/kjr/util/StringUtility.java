package candle.kjr.util;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.ComponentOrientation;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * This class is intended to contain generically useful string utility methods.
 */
public class StringUtility 
{
    private final static String copyright = JR_Globals.IBMCopyright;
	
    /** String representing the end of a line */
    public final static String NEWLINE = System.getProperty( "line.separator" );
    
    /** Returns the default ComponentOrientation properties. */
    public final static ComponentOrientation orientation = ComponentOrientation.getOrientation( Locale.getDefault() );

    /** Trim all trailing characters. */
    public static final int TRUNCATE_TRAILING = 0;
    /** Trim all leading characters. */
    public static final int TRUNCATE_LEADING = 1;
    /** Attempt to trim middle characters and preserve similar starting and ending substrings. */
    public static final int TRUNCATE_MIDDLE = 2;
    
    /** Default system property for defining maximum label length. */
    public static final String MAX_LABEL_LENGTH_PROP = new String( "cnp.view.maxLabelSize" );
    /** Default maximum label length. */
    public static final int DEFAULT_LABEL_LENGTH = 48;
    /** Minimum label length. */
    public static final int MIN_LABEL_LENGTH = 0;
    /** Maximum label length. */
    public static final int MAX_LABEL_LENGTH = 256; // > DEFAULT_LABEL_LENGTH
    /** Ellipsis string to be included in truncated string. */
    public static final String ELLIPSIS_STR = "...";
    /** Length of ellipsis string. */
    public static final int ELLIPSIS_LENGTH = ELLIPSIS_STR.length();
    
    /**
     * Share of the compared prefix that must differ before two long labels count as unrelated. For
     * example, with a 10-character compared prefix and a distance of 1, 1/10 = 0.1 is below 0.2,
     * so the labels are treated as similar.
     */
    private static final double DEFAULT_SIMILARITY_FACTOR = 0.2;
    /**
     * Used by every overload that takes no length; only the static initializer changes it.
     */
    private static int _maxLabelLength = DEFAULT_LABEL_LENGTH;
    static Unit unit = null;
    
    
    /**
     * A missing, non-numeric or out-of-range (outside 0..256) property value is ignored and the
     * default of 48 stays in effect. No error is reported.
     */
    static
    {
      unit = new Unit("StringUtility", "candle.kjr.util", "1.8");
      final String maxLabelSize = System.getProperty( MAX_LABEL_LENGTH_PROP );
      if ( maxLabelSize != null )
      {
        Integer value = null;
        try
        {
          value = Integer.valueOf( maxLabelSize );
        }
        catch ( NumberFormatException ex )
        { }
        if ( value != null )
        {
          if ( value.intValue() >= MIN_LABEL_LENGTH && value.intValue() <= MAX_LABEL_LENGTH )
          {
            _maxLabelLength = value.intValue();
          }        
        }
      }
    }
    
    /** Returns the set maximum label length. Default is 48 characters. */
    public static int getMaxLabelLength()
    {
	return _maxLabelLength;
    }

    /**
    	Utility function to truncate strings in an intelligent manner whenever maximum length
        for display is exceeded. If a set of strings are similar(using a similarityFactor) then
        the truncated values will keep different portion in the truncated string without cutting
	it off at the same place.
        @param arr - array of string to truncate
        @param maxLength - max number of characters to truncate the string to
        @param similarityFactor - value between 0 and 1, should be set to 1 if all strings should 
        be truncated to maximum number of characters.
        @returns array of truncated strings.
    */
    public static String[] truncate(String[] arr, int maxLength, double similarityFactor) {
	// Contract: null arr throws; maxLength must be 0..256 and similarityFactor 0..1, otherwise
	// IllegalArgumentException. Null entries pass through as null.
	final Function function = unit.entry(entryOf.Public, "truncate(String[],int,double)");       	  
	if (arr == null) {
	    throw new NullPointerException();
	}    	  
	if (0 > maxLength || MAX_LABEL_LENGTH< maxLength) 
	{
	  throw new IllegalArgumentException(Integer.toString(maxLength));
	}
	if (0.0 > similarityFactor || 1.0 < similarityFactor)
	{
	  throw new IllegalArgumentException(Double.toString(similarityFactor));
	}
	// maxLength 0 means no truncation, and the caller's own array is returned rather than a new
	// one.
	if(maxLength<1) return arr;	  
	int indexOfFirstSimilar = -1;
	// firstTolLabelNotSet are used to monitor those entries that 
	// are close enough to each other so that we just use suffix 
	// for identifying each items
	boolean firstTolLabelNotSet = false;	  
	String[] out = new String[arr.length];	  
	int moreThan1=0;	  
	// With 1..3 characters there is no room for text, so every entry, even short or null ones,
	// becomes a prefix of the ellipsis. For example, 2 gives "..".
	if(maxLength <=  ELLIPSIS_LENGTH) {
	    for(int i=0;i<arr.length;i++) {
		    out[i] = ELLIPSIS_STR.substring(0,maxLength);
	    }
	} else {
	  for(int i=0;i<arr.length;i++) {
	    String lbl = arr[i];
	    int a=0;	  
	    if(lbl !=null && lbl.length() > maxLength) {	  
		moreThan1++;
		// The first over-long label becomes the single reference that every later long label is
		// compared with; it is never replaced.
		if(indexOfFirstSimilar < 0) {
		  indexOfFirstSimilar = i;
		} else {
		  // Only the part that survives plain trailing truncation (maxLength-3 characters) is
		  // compared, because labels that differ there already stay distinguishable.
		  double  dist = (double)(getLevenshteinDistance(arr[indexOfFirstSimilar].substring(0,maxLength-ELLIPSIS_LENGTH),lbl.substring(0,maxLength-ELLIPSIS_LENGTH)));
		  double  moreThanThis = (double)(maxLength-ELLIPSIS_LENGTH);
		  // The labels are different enough, so plain trailing truncation is used for both. The
		  // reference label is written only once.
		  if( (dist / moreThanThis) >= similarityFactor )
		  {
		    out[i] = truncate(lbl,maxLength);
		    if(!firstTolLabelNotSet) {
		      out[indexOfFirstSimilar] = truncate(arr[indexOfFirstSimilar],maxLength);	
		      firstTolLabelNotSet = true;
		    }		    
		  }
		  else
		  {
		    // similar prefixes: keep the part where the labels first differ
		    int tlen = lbl.length()/3;
		    int count_second = 0;
		    int count_third = 0;
		    if (arr[indexOfFirstSimilar].length() >= (tlen * 2 ))
		        count_second = getLevenshteinDistance(arr[indexOfFirstSimilar].substring(tlen,tlen*2)   ,lbl.substring(tlen,tlen*2));
		    if (arr[indexOfFirstSimilar].length() > (tlen * 2))
		        count_third = getLevenshteinDistance(arr[indexOfFirstSimilar].substring(tlen*2,arr[indexOfFirstSimilar].length())   ,lbl.substring(tlen*2,lbl.length()));
		    int pos;
		    if (count_second > count_third)
		        pos = indexOfFirstDiff(arr[indexOfFirstSimilar],lbl,tlen);
		    else
		        pos = indexOfFirstDiff(arr[indexOfFirstSimilar],lbl,tlen * 2);
		    // A pos of 0 or less (including -1 when no difference is found) falls back to plain
		    // trailing truncation.
		    if(pos > 0)
		      out[i] = truncate(lbl,maxLength,pos);
		    else
		      out[i] = truncate(lbl,maxLength);
		    if(!firstTolLabelNotSet) {
		      // pos came from the longer of the two strings, so it can be at or past the end of
		      // the reference; truncate(String,int,int) would reject it.
		      if(0 < pos && pos < arr[indexOfFirstSimilar].length()) {
			out[indexOfFirstSimilar] = truncate(arr[indexOfFirstSimilar],maxLength,pos);	
		      } else {
			out[indexOfFirstSimilar] = truncate(arr[indexOfFirstSimilar],maxLength);
		      }
		      firstTolLabelNotSet = true;
		    }	
		  }  
		}
	    } else {
		out[i] = lbl;
	    }
	    if(function.isTracing(classOf.Detail)) {
	      function.print("label before being truncated: "+lbl);
	      function.print("label after being truncated: "+out[i]);
	    }
	  }
	   
	  //truncate the string just a bit more if longer that max
	  if(moreThan1 == 1 && !firstTolLabelNotSet && indexOfFirstSimilar >=0)
	  {
	    out[indexOfFirstSimilar] = truncate(arr[indexOfFirstSimilar],maxLength);	
	  }
	} 
	// Short labels keep their original text. Each long label ends at most maxLength characters
	// when maxLength exceeds 3.
	return (String[]) function.exitFunction(out);
    }
    
    
    /**
       Utility function to truncate strings only for strings that are needed
       @param arr - array of string to truncate
       @param maxLength - max number of characters to truncate the string to
       @returns array of truncated strings.
    */
    public static String[] truncate(String[] arr, int maxLength) {
	return truncate(arr,maxLength,DEFAULT_SIMILARITY_FACTOR);
    }

    /**
       Utility function to truncate strings only for strings that are needed
       according to the static _maxLabelLength property
       @param arr - array of string to truncate
       @returns array of truncated strings.
    */
    public static String[] truncate(String[] arr) {
	return truncate(arr,_maxLabelLength,DEFAULT_SIMILARITY_FACTOR);
    }

    // truncates a single string at the end, without comparing it to other strings
    public static String truncate(String str, int maxLength) {
	String out;
	if (str == null) {
	    throw new NullPointerException();
	}
	else if (maxLength == MIN_LABEL_LENGTH) {
	    out = str;
	} else {
        if(str.length() > maxLength)
        {
           out = maxLength <= ELLIPSIS_LENGTH ? ELLIPSIS_STR.substring(0,maxLength) : str.substring(0,maxLength-ELLIPSIS_LENGTH) + ELLIPSIS_STR;
        }
        else
        {
	    out = str;           
        }
	}
	return out;
    }
    
    /**
       Utility function to truncate a string
       according to the static _maxLabelLength property
       @param str - string to truncate
       @returns String truncated string.
    */

    public static String truncate(String str) {
	return truncate(str,_maxLabelLength);
    }

    // keeps a leading part of the string and the part starting at startRight
    public static String truncate(String str, int maxLength,int startRight) {
	String out;
	if (str == null) {
	    throw new NullPointerException();
        } else if (startRight < 0 || startRight > str.length() ) {
	    throw new IllegalArgumentException(Integer.toString(startRight));	    
	} else if (maxLength <0 || MAX_LABEL_LENGTH< maxLength) {
	    throw new IllegalArgumentException(Integer.toString(maxLength));	    
	} else if (maxLength == MIN_LABEL_LENGTH) {
	    out = str;   
	} else {
	    if(str.length() > maxLength) {
		StringBuffer oBuf = new StringBuffer(); 
		int right = maxLength/3;
		// check to see for truncation, by appending the leading substring 
		// start and truncate at the end rather than from the middle
                if((right+ELLIPSIS_LENGTH+(str.length() - startRight)) > maxLength) {
		   // With too little room for the head, two ellipses and at least one character, it falls
		   // back to trailing truncation. For example, maxLength 9 gives 3 < 3+6+1.
		   if(maxLength < (right + ELLIPSIS_LENGTH*2 + 1)) {
		     oBuf.append(truncate(str,maxLength));
		   } else {
		     oBuf.append(str.substring(0,right)).append(ELLIPSIS_STR);
                     oBuf.append(str.substring(startRight, startRight + (maxLength - (oBuf.length() + ELLIPSIS_LENGTH)))).append(ELLIPSIS_STR);		     
		   }
		} else {
		    oBuf.append(str.substring(0,right)).append(ELLIPSIS_STR);
		    if((oBuf.length() + (str.length() - startRight)) < maxLength) {
			// Spare room is used by moving the tail start left of startRight, so the result fills
			// exactly maxLength.
			int locationExtra = startRight - (maxLength - (oBuf.length() + (str.length() - startRight))); 
			oBuf.append(str.substring(locationExtra,str.length()));			
		    }
		    else
		    {		    
			oBuf.append(str.substring(startRight,str.length()));
                    }
		}
		out = oBuf.toString();
	    } else {
		out = str;           
	    }
	}
	return out;
    }

    //Compares two strings and returns the first position where they are different	
    
    public static int indexOfFirstDiff(String str1, String str2) {
	return indexOfFirstDiff(str1,str2,0);
    }
    
    /**
     * Returns the first index at or after startAt where the strings differ. If one string is a
     * prefix of the other, it returns the shorter length; if they are equal from startAt, it
     * returns -1. Null input throws.
     */
    public static int indexOfFirstDiff(String str1, String str2,int startAt) {    
    	if(str1 != null && str2 != null) {
	  String shorter,longer;
	  // lets use the longer as the master string 
	  // from which to count index
	  // so the position returned is greater or equal to shorter len
	  if(str1.length() > str2.length()) {
	    shorter = str2;
	    longer = str1;
	  } else {
	    shorter = str1;
	    longer = str2;	    
          }
	  for(int i=startAt;i<longer.length();i++) {
	    if(i<shorter.length()) {
	      if(shorter.charAt(i) != longer.charAt(i)) {
	        return i;
	      }
	    } else {
	      // we bail here at the end of the shorter and return with index
	      return i;
	    }
	  }
          return -1;
	} else {
          throw new NullPointerException();
    	}
    }
    
    /**
     * Edit distance counting single-character inserts, deletes and substitutions, for example 1
     * for "cat" and "cut". The table needs (n+1)*(m+1) ints, so cost grows with the product of the
     * lengths.
     */
    public static int getLevenshteinDistance(String str1, String str2) {
        if(str1 != null && str2 != null) {
    	  String s = str1;
    	  String t = str2;
    	  int d[][]; // matrix    
    	  int n; // length of s    
    	  int m; // length of t    
    	  int i; // iterates through s    
    	  int j; // iterates through t    
    	  char s_i; // ith character of s    
    	  char t_j; // jth character of t    
    	  int cost; // cost
    	  // Step 1    
    	  n = s.length();
    	  m = t.length();
    	  // An empty string is m or n inserts away, so the table is skipped.
    	  if (n == 0) { return m; }
    	  if (m == 0) { return n; }
    	  d = new int[n+1][m+1];
    	  // Step 2    
    	  for (i = 0; i <= n; i++) { d[i][0] = i; }
    	  for (j = 0; j <= m; j++) { d[0][j] = j; }
    	  // Step 3    
    	  for (i = 1; i <= n; i++) {        
    	    s_i = s.charAt (i - 1);
    	      // Step 4        
    	    for (j = 1; j <= m; j++) {
    	      t_j = t.charAt (j - 1);
    	      // Step 5            
    	      if (s_i == t_j) {
    		  cost = 0;
    	      }
    	      else {
    		  cost = 1;
    	      }
              d[i][j] = Math.min
              (
                Math.min
                (
                  // Step 6                    
                  d[i-1][j]+1,
                  d[i][j-1]+1
                ),
                d[i-1][j-1]+cost
              );            
            }        
          }
          // Step 7
          return d[n][m];
        } else {
          throw new NullPointerException();
    	}
    }

    /**
     * generate an integer based from a string array.
     * @param a - String array.
     * @return sum of the integers of the array elements.
     */
    public static int stringToInteger(String[] a)
    {
        final Function function = unit.entry(entryOf.Public, "stringToInteger(String[])");
        int unique = 0;
        
        if (null != a && a.length > 0)
        {
            for (int i = 0; i < a.length; i++)
                unique += stringToInteger(a[i]);
        }

        return function.exitFunction(unique);
    }
    
    /**
     * generate an integer based from a string.
     * @param s - String.
     * @return position-weighted sum of the UTF-8 bytes of the string.
     */
    public static int stringToInteger(String s)
    {
        final Function function = unit.entry(entryOf.Public, "stringToInteger(String)");
        int unique = 0;
        
        if (null != s && s.length() > 0)
        {
            byte[] b = null;
            
            try 
            {
                b = s.getBytes("UTF-8");
            } 
            catch (UnsupportedEncodingException e) 
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print("Unable to encode a String into a UTF-8 byte sequence: " + e.toString());
                    function.print("Returning default result of zero for input string: " + s);
                }
                
                return function.exitFunction(unique);
            }
            
            int n = b.length;
            
            for (int i = 0; i < n; i++)
                unique += (b[i] * (i + 1));
        }
        
        return function.exitFunction(unique);
    }
    
    /**
     * Truncate the specific string and produce no more than the max label value.
     * @param pos truncation mode: TRUNCATE_TRAILING, TRUNCATE_LEADING or TRUNCATE_MIDDLE.
     * @param str
     * @return a string truncated in the specified mode.
     */
    public static String truncate(int pos, String str) {
    	return truncate(pos, str, _maxLabelLength);
    }
    
    /**
     * Truncate the specific string and produce no more than maxLength characters. In right-to-left
     * orientation leading and trailing truncation are swapped. Note that all dots "..." are counted
     * towards maximum string length and each such label contains at most one sequence of dots.
     * @param pos truncation mode: TRUNCATE_TRAILING, TRUNCATE_LEADING or TRUNCATE_MIDDLE
     * @param str string to be truncated
     * @param maxLength maximum number of charactes that string will contain
     * @return truncated string with no more than length characters.
     */
    public static String truncate(int pos, String str, int maxLength) {
	String out;
	
	if ((pos < TRUNCATE_TRAILING) || (pos > TRUNCATE_MIDDLE))
	{
		throw new IllegalArgumentException();
	}

	if (str == null) {
	    throw new NullPointerException();
	} else if (maxLength < MIN_LABEL_LENGTH)
	{
		// A negative length returns str unchanged instead of throwing, unlike the other overloads.
		out= str; // fail safe
	}
	else if (maxLength <= MIN_LABEL_LENGTH) 
	{
	    out = ""; // nothing to display
	} 
	else if (maxLength <= ELLIPSIS_LENGTH) 
	{
	    out = ELLIPSIS_STR.substring(0,maxLength);
	} else {
		out= str;
		final int strLen=str.length();		
	    if(strLen > maxLength) 
	    {
	    	// The default locale orientation is read once at class load. Swapping here means
	    	// callers asking for LEADING on a right-to-left system get TRAILING, and the other way
	    	// round.
	    	if(!orientation.isLeftToRight())
		    {
		    	// right-to-left orientation swaps leading and trailing truncation
		    	pos= TRUNCATE_LEADING == pos ? TRUNCATE_TRAILING : 
		    		TRUNCATE_TRAILING == pos ? TRUNCATE_LEADING : 
		    			pos;
		    }		    
	    	
		    switch(pos)
		    {
			    case TRUNCATE_LEADING:
			    {
			    	out = new StringBuffer().append(ELLIPSIS_STR).append(str.substring((strLen-maxLength+ELLIPSIS_LENGTH),strLen)).toString();
			    	break;
			    }
			    case TRUNCATE_TRAILING:
			    {
					out = new StringBuffer().append(str.substring(0,maxLength - ELLIPSIS_LENGTH)).append(ELLIPSIS_STR).toString();
			    	break;
			    }
			    case TRUNCATE_MIDDLE:
			    {
				    // The head takes half of the room left after the ellipsis and the tail fills
				    // the rest. For example, maxLength 10 gives "abc" + "..." + the last 4
				    // characters; the head is at least 1 character.
				    int truncation=(maxLength-ELLIPSIS_LENGTH)/2; // middle of a string
				    truncation= 0>=truncation ? 1 : truncation;
				    StringBuffer oBuf= new StringBuffer(str.substring(0, truncation));
				    
				    oBuf.append(ELLIPSIS_STR);
				    			    		    
				    if (oBuf.length()<maxLength)
				    {				    	
				    	// fill out the truncated string
				    	final int lensub=maxLength-oBuf.length();

				    	if (0<lensub && lensub<=strLen)
				    	{
						    oBuf.append(str.substring((strLen-lensub),strLen));				    		
				    	}
				    }
				    out= oBuf.toString();
				    oBuf= null;
			    }
			    // MIDDLE falls through to default, which does nothing.
			    default:
		    }
	    }    	    
	}
	return out;
    }
        
    /**
     * Truncate leading characters such that the largest amount of relevant information will be contained within the 
     * length specified by the static variable _maxLabelLength.
     * 
     * In right-to-left orientation the trailing characters are truncated instead. Note that all dots "..." are
     * counted towards maximum string length and each such label contains at most one sequence of dots.
     *
     * @param str string to be truncated
     * @return string with truncated leading characters
     */
	public static String truncateLeading(String str)
	{
		return truncateLeading(str, _maxLabelLength);
	}
	
	/**
	 * Truncate leading characters such that the largest amount of relevant information will be contained within the 
     * length specified by <code>maxLength</code>.
     * 	 	 
     * In right-to-left orientation the trailing characters are truncated instead. Note that all dots "..." are
     * counted towards maximum string length and each such label contains at most one sequence of dots.
     * 
	 * @param str string to be truncated
	 * @param maxLength maximum length of truncated string
	 * @return string with truncated leading characters
	 */
	public static String truncateLeading(final String str, final int maxLength)
	{
		return truncate(TRUNCATE_LEADING, str, maxLength);
	}
	
	/**
     * Truncate trailing characters such that the largest amount of relevant information will be contained within the 
     * length specified by the static variable _maxLabelLength.
     * 
     * In right-to-left orientation the leading characters are truncated instead. Note that all dots "..." are
     * counted towards maximum string length and each such label contains at most one sequence of dots.
     
     * @param str string to be truncated
     * @return string with truncated trailing characters
	 */
	public static String truncateTrailing(String str)
	{
		return truncateTrailing(str, _maxLabelLength);
	}
	
	/**
     * Truncate trailing characters such that the largest amount of relevant information will be contained within the 
     * length specified by <code>maxLength</code>.
     * 
     * In right-to-left orientation the leading characters are truncated instead. Note that all dots "..." are
     * counted towards maximum string length and each such label contains at most one sequence of dots.
     
     * @param str string to be truncated
     * @param maxLength maximum length of truncated string
     * @return string with truncated trailing characters
	 */
	public static String truncateTrailing(String str, int maxLength)
	{
		return truncate(TRUNCATE_TRAILING, str, maxLength);
	}

	/**
     * Truncate middle string characters such that the largest amount of relevant information will be contained within the 
     * length specified by the static variable _maxLabelLength.
     * 
     * Note that all dots "..." are counted towards maximum string length and each such label contains
     * at most one sequence of dots.
     
     * @param str string to be truncated
     * @return string with truncated middle characters
	 */
	public static String truncateMiddle(String str)
	{
		return truncateMiddle(str, _maxLabelLength);
	}
	
	/**
     * Truncate middle string characters such that the largest amount of relevant information will be contained within the 
     * length specified by <code>maxLength</code>.
     * 
     * Note that all dots "..." are counted towards maximum string length and each such label contains
     * at most one sequence of dots.
     
     * @param str string to be truncated
     * @param maxLength maximum length of truncated string
     * @return string with truncated middle characters
	 */
	public static String truncateMiddle(String str, int maxLength)
	{
		return truncate(TRUNCATE_MIDDLE, str, maxLength);
	}

    //test the truncation of long strings
    public static void main(String args[]) {
	// With no arguments it runs built-in samples. When the property is unset it checks every
	// length 1..48 and throws if a truncated long label is not exactly that length.
	if(args == null || args.length <= 0) {
    	
	
    final int arrLen = 4;
	  String[][] arrs = new String[arrLen][];
      arrs[0] = new String[0];
	  arrs[1] = new String[] { "ITM_KAA_EVENT_THROUGHPUT", "ITM_KAA_AVAILABILITY",
	    "ANOTHER_EXCESSIVELY_LONG_EVENT_CLASS_NAME_CONTAINING_MAX_CHARACTERS",  
	    "ANOTHER_EXCESSIVELY_LONG_EVENT_CLASS_NAME_C_CONTAINING_MAX_CHARACTERS",
	    "ANOTHER_EXCESSIVELY_LONG_EVENT_CLASS_NAME_J_CONTAINING_MAX_CHARACTERS",
	    "ANOTHER_EXCESSIVELY_LONG_EVENT_CLASS_NAME_AJ_CONTAINING_MAX_CHARACTERS"};  
	  arrs[2] = new String[] {
	    "/build7/stage/tmv610k2/taphelp/knt/historical_aggregate_availability.htm",  
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarization_availability_daily.htm",
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarization_availability_weekly.htm",
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarization_capacity.htm", 
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarized_availability_hourly.htm", 
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarized_capacity_daily.htm",
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarized_capacity_hourly.htm", 
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarized_capacity_weekly.htm", 
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarized_performance.htm",
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarized_performance_daily.htm",
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarized_performance_hourly.htm",
	    "/build7/stage/tmv610k2/taphelp/knt/historical_summarized_performance_weekly.htm" };
	  arrs[3] = new String[] {
	    "http://news.yahoo.com/s/afp/20060801/wl_mideast_afp/mideastconflicteudiplomacyceasefire_060801150808;_ylt=AlUKAvwCz1UpNC2xW6HPV2YUvioA;_ylu=X3oDMTBiMW04NW9mBHNlYwMlJVRPUCUl",  
	    "http://news.yahoo.com/i/721;_ylt=An2LLvJ.lByWLmrHNLWV3N6bOrgF;_ylu=X3oDMTA2NWJlcmlsBHNlYwN0bg--",
	    "http://news.yahoo.com/s/ap/20060801/ap_on_re_mi_ea/iran_nuclear;_ylt=AuO3sjJlU5eJUC9OagUcFHdvaA8F;_ylu=X3oDMTA2Z2szazkxBHNlYwN0bQ--",
	    "http://news.yahoo.com/fc?cid=34&tmpl=fc&in=World&cat=Mideast_Conflict", 
	    "http://news.yahoo.com/s/ap/20060801/ap_on_re_mi_ea/lebanon_israel_656;_ylt=AvlVyevkgog6NlPJlIRTwG8UvioA;_ylu=X3oDMTBiMW04NW9mBHNlYwMlJVRPUCUl",
	    "http://news.bbc.co.uk/2/hi/middle_east/5233842.stm",
	    "http://www.nytimes.com/2006/08/01/world/middleeast/01mideast.html?th&emc=th"};			    
		
	  for(int rnd=1;rnd<arrLen;rnd++) 
	  {
	    System.out.println("running test #"+rnd);
		final String[] arr = arrs[rnd];
		if (System.getProperty(MAX_LABEL_LENGTH_PROP) != null)
		{
		  System.out.println("truncating to length="+_maxLabelLength);
		  String[] out = truncate(arr);

		  for(int i=0;i<out.length;i++) {
		    System.out.println("full string: "+arr[i]);
		    System.out.println("truncation:  "+out[i]);
		    System.out.println();
		  }
		}
        else 
        {
		  for(int l =0;l<=DEFAULT_LABEL_LENGTH; l++) {
		    System.out.println("truncating to length="+l);
		    String[] out = truncate(arr,l);
		    for(int i=0;i<out.length;i++) {
		      System.out.println("full string: "+arr[i]);
		      System.out.println("truncation:  "+out[i]);
		      if(l !=0 && arr[i] != null && arr[i].length() > l && out[i] != null && out[i].length()!= l)
		      {
			    throw new RuntimeException("test failed, full string="+arr[i]+", truncation="+out[i]);
		      }
			
		      System.out.println();
		    }
		  }
		  System.out.println();
		}
	  }
	  System.out.println();
	} else {
	  System.out.println("truncating to length="+_maxLabelLength);
	  String[] out = truncate(args);
	  for(int i=0;i<out.length;i++) {
	    System.out.println("full string: "+args[i]);
	    System.out.println("truncation:  "+out[i]);
	    System.out.println();
	  }
	}
      }
}

/*
 * Wraps a value in opening and closing markers. The Evaluator takes the value, an optional opening
 * marker that defaults to a double quote, and an optional closing marker. When no closing marker
 * is given, it is built by reversing the opening marker and swapping each bracket for its partner.
 */
package candle.fw.functions;

import candle.fw.util.Functor;

public class QuoteFunctor extends AbstractFunctor
{
	public static class Evaluator implements Functor.Evaluator
	{
		public Object execute( Object args)
		{
	        Object result = null;
			// A non-array or null argument gives IllegalArgumentException. With an empty array the
			// result is two double quotes.
			if ( args != null && args.getClass().isArray() )
			{
				Object[] oList = (Object[]) args;
				int limit = oList.length;
				String value = "";
				String sTerm = "\"";
				String eTerm = null;
				
				if ( limit >= 1 )
				{
					value = oList[0].toString();
				}
				if ( limit >= 2 )
				{
					sTerm = oList[1].toString();
				}
				if ( limit == 3 )
				{
					eTerm = oList[2].toString();
				}
				else if ( sTerm.length() >= 1 )
				{
				    eTerm = "";
				    for ( int i=sTerm.length()-1;i>=0;i-- )
				    	eTerm += getCloseBracketChar(sTerm.charAt(i));
				}
				else
				{
					eTerm = sTerm;
				}
				
				result = new StringBuffer().append(sTerm).append(value).append(eTerm).toString();
			}
			else
				throw new IllegalArgumentException();
			
			return result;
		}
	}
	
	/**
	 * Characters not in the table come back unchanged. Closing brackets map to their opening
	 * partners too.
	 */
	private static char getCloseBracketChar( char c )
	{
	    char result = c;
	    String openChars = "({<[)}>]";
	    String closeChars = ")}>]({<[";
	    
	    int openPos = openChars.indexOf(c);
	    if ( openPos != -1 )
	        result = closeChars.charAt(openPos);
	    
	    return result;
	}

}

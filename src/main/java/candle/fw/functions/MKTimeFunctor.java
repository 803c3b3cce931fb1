/*
 * Compares a first date with a second date shifted by a signed offset, such as minus five minutes,
 * using a comparison operator. The static initializer resolves getModel and getValidAttributes of
 * BasicEditTableAdapter by reflection. isSupportedInContext uses them to accept or reject this
 * functor for a table browser, and stores the current context in the static myFullContext. Editor
 * later reads myFullContext to decide whether its component ignores context, so its result depends
 * on the most recent isSupportedInContext call. Mapper converts between the quoted predicate form
 * "'attr offset comparator'" and the argument list form, and builds the MKTIME SQL call.
 */
package candle.fw.functions;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.util.Functor;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.text.JTextComponent;

/**
 * The <code>MKTimeFunctor</code> class represents an Evaluator for
 * 	the 'MKTime' function.
 *
 */
public class MKTimeFunctor extends AbstractSituationFunctor implements FunctorEditor
{ 
	/**
	 * Trace unit shared by the static initializer, isSupportedInContext, Evaluator and Editor.
	 */
	static Unit unit = null;

	/**
	 * Stays null when loading fails; a null methodGetModel makes isSupportedInContext skip every
	 * check and return true.
	 */
	public static
	Class classBasicEditTableAdapter = null;
	public static
	Method methodGetModel = null;
	public static
	Method methodGetValidAttributes = null;

	/**
	 * Looks up the <code>BasicEditTableAdapter</code> methods reflectively.
	 *
	 */
	static 
	{
		unit = new Unit(
					"MKTimeFunctor",
					"candle.fw.functions",
					"1.12");
					
		Function tracer = unit.entry(entryOf.Public,"MKTIME static block");
		
		try
		{
			// Class.forName throws rather than returning null, so a failure leaves both Method
			// fields null through the catch below.
			classBasicEditTableAdapter = Class.forName("candle.fw.pres.adapters.BasicEditTableAdapter");
			if (classBasicEditTableAdapter != null)
			{
				methodGetModel = 
						classBasicEditTableAdapter.getMethod("getModel",
										(Class[]) null);
										
				methodGetValidAttributes = 
						classBasicEditTableAdapter.getMethod("getValidAttributes",
										(Class[]) null);
			}
		}
		catch (Throwable e)
		{
			tracer.print("EXCEPTION: Dynamic class load attempt has failed: "+e.toString());
		}
		tracer.exit();
	}
	
	/**
	 * isSupportedInContext() indicates if the functor is valid in the current context.  Some 
	 *  contexts restrict the use of certain functors.
	 * 
	 * @param	params an Object that may be used to indicate the current context
	 * @return	boolean indicating if this functor is valid within the current context.
	 */
	public boolean isSupportedInContext (Object params)
	{
		Function tracer = unit.entry(entryOf.Public,"isSupportedInContext(Object)");
		
		boolean valid = true;
		
		// Refreshes the static context shared with every Editor, so this call must come first for
		// Editor to see the current editor flags.
		myFullContext = getContext();
		
		try
		{
			// The instanceof test alone already excludes null; the browser object is stored under
			// the "CONTEXT" key.
			if ((params != null) && (params instanceof Hashtable))
			{
				Object context = ((Hashtable) params).get("CONTEXT");
				if ( (context != null) && (methodGetModel != null))
				{
					/* Check if browser is a Table.  Some functions are only meaningful within the
					 *  confines of a table.
					 */ 
					boolean isTableBrowser = false;
					Class browserClass = context.getClass();
					// Only superclasses are compared, starting with the direct parent. The walk
					// stops before java.lang.Object, so the context's own class never counts as a
					// match.
					while (!browserClass.getSuperclass().getName().equals("java.lang.Object"))
					{
						browserClass = browserClass.getSuperclass();
						if (browserClass.equals(classBasicEditTableAdapter))
						{
							isTableBrowser = true;
							break;
						}
					}
						
					if (isTableBrowser)
					{
						//Is context of an editor?
						boolean editor = true;
						boolean querySit = true;
						// Missing flags, or a non-Hashtable context, count as editing because both
						// flags default to true.
						if (myFullContext instanceof Hashtable)
						{
							Boolean bEditor = (Boolean) ((Hashtable)myFullContext).get("IS_SIT_EDITOR");
							Boolean bQuery = (Boolean) ((Hashtable)myFullContext).get("IS_QUERY_EDITOR");
							if (bEditor != null)
								editor = bEditor.booleanValue();
							if (bQuery != null)
								querySit = bQuery.booleanValue();
						}
							
						/* Ignore context if only browsing.  Otherwise more than one
						 *  attribute of type 8 must be present in the table.
						 */
						if (editor || querySit)
						{
							// A null argument array invokes the no-argument getValidAttributes on
							// the browser.
							PBasedTable table = (PBasedTable)methodGetValidAttributes.invoke(context,null);
							int columnCount = table.getColumnCount();
							// From here the table must hold at least two columns whose type
							// property is 8. For example, types 8, 4, 8 raise i to 2 at the third
							// column, which exceeds limit 1 and sets valid.
							valid = false;
							if (columnCount > 0)
							{
								int limit = 1;
								int i = 0;
								Enumeration attrEnum = table.columnElements();
								while (attrEnum.hasMoreElements())
								{
									Attribute attr = (Attribute) attrEnum.nextElement();
									// A property that is not a Number throws, and the catch below
									// keeps valid at its current value, which is false here.
									long type = ((Number) attr.getProperty("-16005")).longValue();
									if (type == 8)
									{
										i++;
										if (i > limit)
										{
											valid = true;
											break;
										}
									}		
								}	
							}
							
						}
						/* Not valid for object types that have a parent type.*/
						PBased aSet = (PBased)methodGetModel.invoke(context,null);
						if (valid && (aSet != null))
						{
							PBased objectType = (PBased)aSet.getProperty("-1001");
							if (objectType != null)
							{
								String parentName = (String) objectType.getProperty("-17009");
								// Valid only when the object type has no parent name or an empty
								// one.
								valid = (parentName == null) || (parentName.length() <= 0);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			tracer.print("EXCEPTION: Failed to determine if functor is valid in the current context: "+e.toString());
		}	
						
		return tracer.exitFunction(valid);												
	}
	
	public static class Evaluator implements Functor.Evaluator
	{
		public Object execute (Object params)
		{
			Function tracer = unit.entry(entryOf.Private,"execute(Object)");
						
			Object[] args = null;

			boolean result = false;
			
			if( (params != null) && params.getClass().isArray() )
			{
				args = (Object[]) params;
				// Expects exactly five arguments: first date, second date, offset sign, offset
				// spec and operator.
				if (args.length != 5) throw new IllegalArgumentException();
				else
				{
					/* Gather Dates
					 * 	- FIRST being Date to be compared to SECOND 
					 */
					Date first = null;
					Date second = null;
					
					// A non-Date is parsed from its toString text. A parse failure, or a null
					// argument, leaves the date null and is only traced.
					if (args[0] instanceof Date)
						first = (Date) args[0];
					else
					{
						try
						{
							first = FW_Utility.toDate(args[0].toString());
						}
						catch (Exception ignored)
						{
							if (tracer.isTracing(classOf.Error))
								tracer.print("Ignoring EXCEPTION: "+ignored);
						}
					}
					
					if (args[1] instanceof Date)
						second = (Date) args[1];
					else
					{
						try
						{
							second = FW_Utility.toDate(args[1].toString());
						}
						catch (Exception ignored)
						{
							if (tracer.isTracing(classOf.Error))
								tracer.print("Ignoring EXCEPTION: "+ignored);
						}
					}
					// Leaves result false, so a missing date never matches.
					if ((first == null) || (second == null)) 
					{
						//If either date is missing, return as if no match.
					}
					else
					{
						String offsetSign = (String)args[2];
						String offsetTimeSpec = (String) args[3];
						String operator = (String) args[4];
						
						int value = 1;
						try
						{
							// The number is every character before the final unit letter, so "15M"
							// gives 15. A bare "M" fails to parse and keeps the default of 1.
							value = Integer.valueOf(offsetTimeSpec.substring(0,offsetTimeSpec.length()-1)).intValue();
						}
						catch(Exception ignored) {}
						
						// Only a leading '-' makes the offset negative; any other first character
						// keeps it positive.
						if (offsetSign.charAt(0) == '-')
							value = -value;
						
						Calendar secondStamp = Calendar.getInstance();
						secondStamp.setTime(second);					
						
						// The final letter picks the calendar field. For example, sign "-" with
						// spec "2H" moves the second date back two hours. Any letter other than S,
						// M, H or D throws.
						switch (offsetTimeSpec.charAt(offsetTimeSpec.length()-1))
						{
						case 'S':
							secondStamp.add(Calendar.SECOND, value);
							break;
							
						case 'M':
							secondStamp.add(Calendar.MINUTE, value);
							break;
							
						case 'H':
							secondStamp.add(Calendar.HOUR, value);
							break;
							
						case 'D':
							secondStamp.add(Calendar.DAY_OF_MONTH, value);
							break;
							
						default:
							throw new IllegalArgumentException();
						}
						
						second = secondStamp.getTime();
						
						// Equality uses Date.equals, so the dates must match to the millisecond;
						// GE and LE also accept equal dates, and an unknown operator gives false.
						if (operator.equals("EQ"))
							result = first.equals(second);
						else
						if (operator.equals("NE"))
							result = !first.equals(second);
						else
						if (operator.equals("GT"))
							result = first.after(second);
						else
						if (operator.equals("LT"))
							result = first.before(second);
						else
						if (operator.equals("GE"))
							result = first.after(second) || first.equals(second);
						else
						if (operator.equals("LE"))
							result = first.before(second) || first.equals(second);
						else
							result = false;
					}
				}
			}
			else throw new IllegalArgumentException();
			
			
			return (Boolean) tracer.exitFunction( result ? Boolean.TRUE : Boolean.FALSE);
		}

		
	}	
	
	public static class Editor
		implements FunctorEditor.OperatorEditor
	{	
		public JTextComponent getEditorComponent	( Sequence	arguments ) 
		{
			// Delegates with no operator and no datatype.
			return	getEditorComponent(null,null,arguments); 
		}

		public JTextComponent getEditorComponent	( Operator	operator,
																								Attribute	datatype,
																								Sequence	arguments 	) 
		{
			Function tracer = unit.entry(entryOf.Public,"getEditorComponent( Sequence )");
		
			//Is context of an editor?
			boolean editor = true;
			boolean querySit = true;
			// Reads the context stored by the last isSupportedInContext call; if none was stored,
			// the flags default to editing.
			if (myFullContext instanceof Hashtable)
			{
				Boolean bEditor = (Boolean) ((Hashtable)myFullContext).get("IS_SIT_EDITOR");
				Boolean bQuery = (Boolean) ((Hashtable)myFullContext).get("IS_QUERY_EDITOR");
				if (bEditor != null)
					editor = bEditor.booleanValue();
				if (bQuery != null)
					querySit = bQuery.booleanValue();
			}
				
			/* Ignore context if only browsing.
			 */
			boolean ignoreContext = false;
			// Context is ignored only when neither the situation-editor flag nor the query-editor
			// flag is set.
			if (!(editor || querySit))
				ignoreContext = true;
		
			JTextComponent editorComponent = null;
			
			Constructor constructor = null;
			try
			{
				// The component class is loaded by name and built with a (Sequence, Attribute,
				// Boolean) constructor; any failure returns null.
				Class compClass = Class.forName("candle.fw.pres.dialogs.MKTimeTextComponent");
				constructor = compClass.getConstructor(
															new Class[]
															{
																((sequenceClass == null) ? (sequenceClass = classForName("com.objectspace.jgl.Sequence")) : sequenceClass),
																((attributeClass == null) ? (attributeClass = classForName("candle.fw.model.Attribute")) : attributeClass),
																((booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)
															});
				editorComponent = 
					(JTextComponent) constructor.newInstance(
															new Object[]
															{
																arguments,
																datatype,
																Boolean.valueOf(ignoreContext)
															});
			}
			catch (Exception e)
			{
				if (tracer.isTracing(classOf.Error))
					tracer.print("EXCEPTION: Unable to create MKTimeTextComponent : "+e.toString());
			}
			return	(JTextComponent) tracer.exitFunction(editorComponent);
		}

		public String	toExpressionString ( JTextComponent comp ) 
		{
			// Converts the component's argument-list text into the quoted predicate form through a
			// fresh Mapper.
			mapper = new MKTimeFunctor.Mapper();
			String returnValue = 
				( mapper != null ) 
					?  mapper.mapFunctionArgumentToPredicate(null,comp.getText())
					: comp.getText();
					
			return returnValue;
		}
		
		public void finalize()
		{
			// Drops the Mapper created by toExpressionString.
			mapper = null;
		}
		
		private FunctorEditor.PredicateMapper mapper;
	}
	
	public static class Mapper 
		implements FunctorEditor.PredicateMapper
	{
		
		/**
		 * For example, "'ts -5M GT'" loses its quotes, splits on spaces into ts, -5M and GT, and
		 * becomes "ts, '-5M','GT'". Fewer than three tokens throw, extra tokens are ignored, and
		 * null or empty input gives "".
		 */
		public String mapPredicateValueToArgument( AbstractFunctor functor, String rhs )
		{
			StringBuffer resultAttrib = new StringBuffer();
			
			if ((rhs != null) && (rhs.length() > 0))
			{
				String predicateString = rhs.trim();
			
				if (predicateString.startsWith("'") && predicateString.endsWith("'"))
					predicateString = predicateString.substring(1,predicateString.length()-1);
					
				StringTokenizer compParts = new StringTokenizer(predicateString," ");
				if (compParts.countTokens() < 3)
					throw new IllegalArgumentException();
				else
				{
					String datetimeAttr = compParts.nextToken();
					String offsetSpec = compParts.nextToken();
					String comparator = compParts.nextToken();
					
					resultAttrib.append(datetimeAttr).append(", '").append(offsetSpec)
									 .append("','").append(comparator).append("'");
				}
			}
			return resultAttrib.toString();
		}
		
		/**
		 * Reverses mapPredicateValueToArgument: "ts, '-5M','GT'" must split on commas into exactly
		 * three parts and becomes "'ts -5M GT'". A part is unquoted only when it starts with a
		 * quote, and then its last character is dropped too.
		 */
		public String mapFunctionArgumentToPredicate	( AbstractFunctor functor, String arg )
		{
			StringBuffer resultAttrib = new StringBuffer();
			
			if ((arg != null) && (arg.length() > 0))
			{
				String attribString = arg.trim();
				StringTokenizer compParts = new StringTokenizer(attribString,",");
				if (compParts.countTokens() != 3)
					throw new IllegalArgumentException();
				else
				{
					String datetimeAttr = compParts.nextToken().trim();
					String offsetSpec = compParts.nextToken().trim();
					if (offsetSpec.charAt(0) == '\'')
						offsetSpec = offsetSpec.substring(1,offsetSpec.length()-1);
					String comparator = compParts.nextToken().trim();
					if (comparator.charAt(0) == '\'')
						comparator = comparator.substring(1,comparator.length()-1);
					
					resultAttrib.append("'").append(datetimeAttr).append(" ").append(offsetSpec)
									 .append(" ").append(comparator).append("'");
				}
			}
			return resultAttrib.toString();
		}

		public String	mapPredicateToSQL	( AbstractFunctor functor, 
																				String attrName, 
																				String operator, 
																				String value 	) 
		{
			// For example, attrName "A", operator "EQ" and value "'ts -5M GT'" give "MKTIME(A,ts,
			// '-5M','GT','EQ')". A null or empty value yields "".
			String operand = mapPredicateValueToArgument(functor, value).trim();
			
			StringBuffer sqlExpression = new StringBuffer();
			
			if ((value != null) && (value.length() > 0))
			{
				sqlExpression.append("MKTIME(").append(attrName).append(",")
										 .append(operand).append(",'").append(operator).append("')");
			}
			
			return sqlExpression.toString();
		}		
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be called
	 * inside the constructor lookup expressions.
	 */
	static
	Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}
	
	/**
	 * Single context shared by all instances and Editors; isSupportedInContext writes it and
	 * Editor reads it.
	 */
	private static Object myFullContext;
	
	/**
	 * Filled lazily by getEditorComponent, so each constructor parameter class is resolved once.
	 */
	static Class sequenceClass;
	static Class attributeClass;
	static Class booleanClass;
}

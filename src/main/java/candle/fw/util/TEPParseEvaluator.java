/*
 * Turns filter expression text into a value in three stages: FilterParser tokenizes the text into
 * a ParserStack, CreateRPN reorders the tokens into postfix (RPN) order with an
 * operator-precedence stack, and evaluateRPN walks the postfix queue with a run stack, handing
 * each entry to a process method. Function calls and bracketed IN lists travel as nested
 * ParserQueue sub-queues or paren-delimited runs, which processParm collapses into Object[]
 * argument sets. Two pieces of static state tie the stages together: opList, the precedence table
 * that CreateRPN loads and that operator lookups read during evaluation, and symbolDict, which
 * holds assignment results and is cleared after each top-level evaluation. Evaluation therefore
 * relies on CreateRPN having loaded opList first. String operands are resolved lazily, first from
 * symbolDict and then, for names starting with '#' or '$', through the caller's
 * EvaluatorSymbolAdapter.
 */
package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.functions.FunctorMgr;
import candle.fw.util.parsers.ParserProvider;
import candle.fw.util.parsers.ParserQueue;
import candle.fw.util.parsers.ParserStack;
import candle.fw.util.parsers.PrecedenceEntry;
import candle.fw.util.parsers.filterparser.FilterParser;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * Represents the Expression parser and evaluator.
 * 
 * TEPParseEvaluator parses filter expressions into a ParserStack object
 * holding the parser tokens found in the expression, converts that stack
 * into Reverse Polish Notation and evaluates it.
 * 
 * Values assigned during evaluation are kept in a symbol dictionary.
 */
public class TEPParseEvaluator implements
		ParserStack.PTypes,
		EvaluatorSymbolAdapter
{
	public static final String IBMCopyright			= FW_Globals.IBMCopyright;

	/**
	 * Looked up once at class load; processFunction asks it for the Functor behind each
	 * function-name token.
	 */
	private static FunctorMgr functorMgr			= FunctorMgr.getManager();
	/**
	 * Lazily created singleton; it serves as the symbol store that processAssignment writes and
	 * getValueFromStack reads.
	 */
	private static TEPParseEvaluator self			= null;
	/**
	 * Precedence table indexed by lexer token type. Every CreateRPN call overwrites it, including
	 * the recursive calls for function arguments. getOperatorType and getPrecedenceEntry read it,
	 * and evaluation also goes through getOperatorType, so a queue is evaluated against whatever
	 * table the most recent conversion loaded.
	 */
	private static PrecedenceEntry[] opList			= null;
	/**
	 * Static, so it is shared by every instance and every caller. getValueFromStack checks it
	 * before the adapter for each String operand, so an assigned name shadows an adapter variable
	 * of the same name for the rest of that evaluation.
	 */
	private static final HashMap /*<String,Object>*/ symbolDict
													= new HashMap();

	//-----------------------------------------------------------------------
	// Class intialization block and global class data
	//-----------------------------------------------------------------------
	static Unit unit								= null;

	/**
	 * Cached Class objects, filled on first use by the inline "x == null ? (x = classForName(...))
	 * : x" pattern and compared by identity afterwards; null only means the lookup has not
	 * happened yet.
	 */
	static Class varParmClass						= null;
	static Class booleanClass						= null;
	static Class stringClass						= null;
	static Class numberClass						= null;
	static Class dateClass							= null;
	static Class arrayClass							= null;
	static Class objectClass						= null;
	static Class integerClass						= null;
	static Class floatClass							= null;
	static Class doubleClass						= null;
	static Class bigIntegerClass					= null;
	static Class bigDecimalClass					= null;

	static /*initialization*/
	{
		// Runs before any method body, so unit is never null when a method opens its trace entry.
		unit = new Unit("TEPParseEvaluator", "candle.fw.util", "1.59");

		// Make sure the parser is initialized
		FilterParser.make();
	}

	/**
	 * Reads self without locking; only when it is still null does the call go through the
	 * synchronized make(), which checks again.
	 */
	public static TEPParseEvaluator getInstance()
	{
		if(self == null)
		{
			make();
		}

		return self;
	}

	/**
	 * The second null check under the class lock means two threads that both saw null in
	 * getInstance still create and register only one instance.
	 */
	private static synchronized void make()
	{
		if(self == null)
		{
			self = new TEPParseEvaluator();

			SingletonManager.add(self);
		}
	}

	/**
	 * Expressions must end with a valid ending token, so if the input
	 * expression does not, a ';' token is added to the end of it.
	 * 
	 * @param exp
	 *            A String with the expression to parse
	 * @return the ParserStack containing the successfully parsed tokens,
	 *         otherwise returns null if the parse opearation fails
	 * @see candle.fw.util.parsers.ParserStack
	 */
	public static ParserStack ParseFilterExpression(String exp)
	{
		// Each method opens a trace Function here and returns its value through ee.exitFunction,
		// whose return value is what the caller actually receives.
		Function ee = unit.entry(entryOf.Public,
				"ParseFilterExpression(String)");

		ParserStack ps = null;

		try
		{
			// Example: "a > 1" becomes "a > 1;" while "a > 1; " is left as it is, because trim()
			// only affects the test. A null exp throws here and lands in the catch below, so the
			// method returns null.
			if(!exp.trim().endsWith(";"))
				exp += ";";

			if(ee.isTracing(classOf.Detail))
				ee.print("Expression to Parse: " + exp);

			// Any exception from the parser is swallowed by the catch, so the caller sees failure
			// only as a null return.
			ps = FilterParser.parse(exp);
		}
		catch(Exception aex)
		{
			if(ee.isTracing(classOf.Detail))
				ee.print("Parse error for expression: " + exp + "\n" + aex);
		}

		return (ParserStack) ee.exitFunction(ps);
	}

	/**
	 * Synchronized on the class, so evaluations entered through this method never overlap on the
	 * shared opList and symbolDict. A null or empty expression skips all work and returns null
	 * without throwing.
	 */
	public synchronized static Object EvaluateFilterExpression(String expression,
			EvaluatorSymbolAdapter symbolAdapter) throws ParserException
	{
		Function ee = unit.entry(entryOf.Public,
				"EvaluateFilterExpression(String,EvaluatorSymbolAdapter)");

		if(ee.isTracing(classOf.Detail))
			ee.print("expression = " + expression);

		// Start time, used only for the Metrics trace at the end.
		long sTime = System.currentTimeMillis();

		Object result = null;
		if(expression != null && expression.length() > 0)
		{
			ParserStack operandStack = ParseFilterExpression(expression);
			// A null stack (parse failure) and an empty stack are both reported as an invalid
			// expression.
			if(operandStack != null && operandStack.size() > 0)
			{
				// Passing FilterParser's provider here is also what loads opList for the
				// evaluateRPN call below.
				ParserQueue evaluationQueue = CreateRPN(operandStack,
						FilterParser.getInstance());

				if(ee.isTracing(classOf.Detail))
				{
					ee.print("Token Stack into CreateRPN:\n"
							+ operandStack.toString());

					ee.print("RPN Queue created:\n"
							+ evaluationQueue.toString());
				}

				// evaluateRPN pops entries as it goes, so evaluationQueue is empty afterwards and
				// cannot be traced or evaluated again.
				result = evaluateRPN(evaluationQueue, symbolAdapter);
			}
			else
			{
				String errStr = "Invalid Expression: " + expression;

				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
		}
		// A Null constant is returned as a Java null
		if (result instanceof Null) {
			// Null is the evaluator's own marker for a null constant (see getConstValue).
			// Converting it here means callers receive a plain Java null at the top level, while
			// nested evaluations keep the marker so operators can test for it.
			result = null;
		}

		if(ee.isTracing(classOf.Metrics))
		{
			// Elapsed wall-clock time covers parsing, conversion and evaluation together.
			long etime = System.currentTimeMillis() - sTime;
			ee.print("Eval elapsed time is " + etime
					+ " milliseconds for expression: " + expression);
		}

		return ee.exitFunction(result);
	}

	/**
	 * Convert the encoded parse stack into Reverse Polish Notation (RPN)
	 * 
	 * @param input
	 *            Parser stack having the encoded input expression
	 * @param prov
	 *            Provides the precedence table
	 * @throws ParserException
	 *            if the precedence table is missing or a production is
	 *            unexpected
	 * @return Queue of objects in RPN
	 */
	public static ParserQueue CreateRPN(ParserStack input, ParserProvider prov)
			throws ParserException
	{
		// Top-level conversion: no sub-queue and no shared enumeration, so the method walks the
		// whole input stack itself.
		return CreateRPN(input, prov, null, null);
	}

	/**
	 * Converts into RPN. When a queue and an enumeration are given, the
	 * conversion continues the caller's enumeration for a function call and
	 * returns once its closing paren is reached.
	 */
	public static ParserQueue CreateRPN(ParserStack input, ParserProvider prov,
			ParserQueue evaluationQueue, Enumeration peEnumeration)
			throws ParserException
	{
		// A shunting-yard conversion. Operand entries go straight to the output queue, operators
		// wait on evaluationStack until a weaker operator, a closing paren or the end entry
		// flushes them. Example, assuming '*' has a greater strength than '+': for "a + b * c;" a
		// is queued, + is pushed, b is queued, * finds a weaker + on top and is pushed, c is
		// queued, and the end entry flushes the stack, giving a b c * +.
		Function ee = unit.entry(entryOf.Public,
				"CreateRPN(ParserStack,ParserProvider)");
		// Reloaded on every call, recursive ones included, so the table always comes from the
		// provider passed in.
		opList = prov.getPrecedenceTable();

		if(opList == null)
		{
			String errStr = "Operator Precedence Table could not be loaded";
			if(ee.isTracing(classOf.Error))
				ee.print(errStr);

			// Without the table no operator can be placed, so conversion stops before reading any
			// token.
			throw new ParserException(errStr);
		}

		ParserStack evaluationStack = new ParserStack();

		// True only for the recursive call made for a function token (case 7). The function entry
		// that the caller put in the sub-queue is moved onto the operator stack so that it sits
		// beneath the function's open paren and is queued again only after the matching ')'.
		boolean isCallerInsideParen = evaluationQueue != null;

		if(evaluationQueue != null)
		{
			evaluationStack.push((ParserStack.Entry) evaluationQueue.pop());
		}
		else
		{
			evaluationQueue = new ParserQueue();
		}

		Enumeration peEnum = null;
		// In a recursive call the caller's enumeration is continued, so every token this call
		// consumes is also skipped by the caller's loop.
		if(peEnumeration != null)
			peEnum = peEnumeration;
		else
			peEnum = input.elements();

		// Set once an IN operator (operator type 15) is seen; it makes the next '(' and ')' appear
		// in the queue so that processParm can later gather the bracketed list.
		boolean inInsideBracketSet = false;
		// Counts open parens seen by this call only; in a function call, depth 1 is the function's
		// own argument paren.
		int parenCount = 0;

		while(peEnum.hasMoreElements())
		{
			if(ee.isTracing(classOf.Detail))
			{
				ee.print("\nevaluationQueue");
				if(evaluationQueue != null)
					ee.print("\n" + evaluationQueue.toString());

				ee.print("\noperatorStack");
				if(evaluationStack != null)
					ee.print("\n" + evaluationStack.toString());
			}

			ParserStack.Entry pe = (ParserStack.Entry) peEnum.nextElement();

			if(ee.isTracing(classOf.Detail))
				ee.print("productionType = " + pe.productionType);

			switch(pe.productionType)
			{
			case 0:
				// End entry: all pending operators are flushed in stack order. The end entry
				// itself is not queued, and the loop goes on if more tokens follow.
				while(evaluationStack.size() > 0)
					evaluationQueue.push(evaluationStack.pop());
				break;

			case 1:
			case 4:
			case 6:
			case 9:
			case 12:
				// Productions 1, 4, 6, 9 and 12 are operands; evaluateRPN later sends 1 to
				// processVariable and the other four to processConst.
				evaluationQueue.push(pe); // Push ALL IDs, constants and truth
											// constants
				break;

			case 2:
			case 3:
				{
					// The flag stays set once raised and is cleared only when the bracket set's
					// closing paren is handled.
					inInsideBracketSet = inInsideBracketSet
							|| getOperatorType(pe) == 15;

					boolean replayInInsideBracketSet = true;
					// Throws ParserException if the table has no entry for this token, before
					// anything is popped.
					PrecedenceEntry entry = getPrecedenceEntry(pe);

					// Only operator entries (productions 2 and 3) can be popped; a paren or
					// function entry on top ends the loop, so operators never cross a bracket
					// boundary.
					while(evaluationStack.size() != 0
							&& replayInInsideBracketSet)
					{
						ParserStack.Entry e = (ParserStack.Entry) evaluationStack
								.top();
						if(e != null
								&& (e.productionType == 3 || e.productionType == 2))
						{
							PrecedenceEntry inStackEntry = getPrecedenceEntry(e);
							// Left-associative: an equal-strength operator already waiting is
							// emitted first, so "a - b - c" becomes a b - c -, that is (a - b) -
							// c.
							if(entry.assoc == 'l')
							{
								if(entry.strength <= inStackEntry.strength)
									evaluationQueue.push(evaluationStack.pop());
								else
									replayInInsideBracketSet = false;
							}
							else
							// else right to left associative
							{
								// Right-associative: only a strictly stronger operator is emitted
								// first, so equal-strength operators stack up and the rightmost is
								// applied first.
								if(entry.strength < inStackEntry.strength)
									evaluationQueue.push(evaluationStack.pop());
								else
									replayInInsideBracketSet = false;
							}
						}
						else
						{
							replayInInsideBracketSet = false;
						}

					}

					// The incoming operator always waits; it reaches the queue only when a later
					// token pops it.
					evaluationStack.push(pe);
					break;
				}

			case 7:
				{
					// The function entry is handed to the recursive call in a fresh queue; that
					// call returns the queue holding the whole call, "(" arguments ")" function,
					// which becomes a single element of this queue.
					ParserQueue subQueue = new ParserQueue();
					subQueue.push(pe);

					evaluationQueue.push(CreateRPN(null, prov, subQueue,
							peEnum));
					break;
				}

			case 10:
				{
					// Argument separator: operators belonging to the argument just finished are
					// emitted before the separator entry is queued, so each argument's postfix run
					// ends just ahead of its separator.
					ParserStack.Entry so = (ParserStack.Entry) evaluationStack
							.top();
					// Pops the argument's pending operators, down to its open paren, before queuing this entry.
					while(so.productionType == 3
							|| so.productionType == 2)
					{
						evaluationQueue.push(evaluationStack.pop());
						so = (ParserStack.Entry) evaluationStack.top();
					}
					evaluationQueue.push(pe);
					break;
				}

			case 11:
				{
					String t = pe.lexToken.image;
					if(t.equals("("))
					{
						// Counted before the checks below, so a function's own argument paren is
						// seen at count 1.
						++parenCount;
						// If this is a function call paren or
						// it opens an IN bracket set, add it

						// to list of operands
						if((isCallerInsideParen && parenCount == 1)
								|| inInsideBracketSet)
						{
							// Queued so that processParm finds the start of the argument or list
							// at evaluation time; also stacked so that the matching ')' knows
							// where to stop popping.
							evaluationQueue.push(pe);
							evaluationStack.push(pe);
						}
						// Else add to run (operator) stack
						else
							evaluationStack.push(pe);
					}
					else if(t.equals(")"))
					{
						// Decremented before the loop, so a function call's closing paren brings
						// the count back to 0.
						--parenCount;
						// pop all remaining Operators, down to the open paren,
						// and add to output queue
						while(!evaluationStack.isEmpty())
						{
							ParserStack.Entry opr = (ParserStack.Entry) evaluationStack
									.pop();

							if(!opr.lexToken.image.equals("("))
							{
								// Operators inside the brackets are emitted as the stack unwinds
								// towards the matching '('.
								evaluationQueue.push(opr);
							}
							else
							{
								if((inInsideBracketSet)
										|| (isCallerInsideParen && parenCount == 0))
								{
									// For a function call or an IN list the ')' is queued so that
									// processParm knows where the argument list ends.
									evaluationQueue.push(pe); // push closing
																// paren
									if(opr.lexToken.image.equals("("))
									{
										// push the entry saved beneath the open paren
										evaluationQueue
												.push(evaluationStack.pop());
										inInsideBracketSet = false;
										if(isCallerInsideParen
												&& parenCount == 0)
										{
											// The function's closing paren ends the recursive call
											// at once; the caller's loop continues with the token
											// after ')'.
											return (ParserQueue) ee
													.exitFunction(evaluationQueue);
										}
									}
								}
								// Stops at the first '(' found, so enclosing parens stay on the
								// stack for their own ')'.
								break;
							}
						}
					}
					else
					// else unexpected production
					{
						// A production 11 token that is neither paren cannot be placed in the
						// queue.
						String errStr = "Unexpected 'NONE' production: " + t;
						if(ee.isTracing(classOf.Error))
							ee.print(errStr);

						throw new ParserException(errStr);
					}
					break;
				}

			default:
				// Any other production type stops conversion with the offending entry in the
				// message.
				String errStr = "Unexpected production: " + pe;
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
		}

		// Reached at the end of the input, or when a recursive call runs out of tokens before its
		// closing paren.
		return (ParserQueue) ee.exitFunction(evaluationQueue);
	}

	private static PrecedenceEntry getPrecedenceEntry(ParserStack.Entry stackEntry)
			throws ParserException
	{
		// Any exception during the lookup, such as an index outside the table or the explicit
		// throw for an empty slot, becomes a ParserException naming the entry.
		Function ee = unit.entry(entryOf.Public,
				"getPrecedenceEntry(ParserStack.Entry)");

		PrecedenceEntry entry = null;
		try
		{
			entry = opList[stackEntry.lexToken.type];

			if(entry == null)
				throw new NullPointerException();
		}
		catch(Exception aex)
		{
			String errStr = "Could not find PrecedenceTable entry for production: "
					+ stackEntry;

			if(ee.isTracing(classOf.Error))
				ee.print(errStr);

			throw new ParserException(errStr);
		}

		return (PrecedenceEntry) ee.exitFunction(entry);
	}

	/**
	 * Evaluates the input postfix (RPN) expression.
	 * 
	 * @param evaluationQueue
	 *            Queue of objects in RPN
	 * @param esa
	 *            Resolves the values of variables
	 * 
	 * @return Object - The evaluation result. For relational or boolean
	 *         operations the result is a Boolean. For arithmetic operations,
	 *         result is an instance of Number.
	 */
	public static Object evaluateRPN(ParserQueue evaluationQueue,
			EvaluatorSymbolAdapter esa) throws ParserException
	{
		// The catch rethrows the same exception unchanged. Calling the worker with nested = false
		// makes it clear symbolDict when it returns normally, so values assigned during one
		// top-level evaluation are not seen by the next.
		Function ee = unit.entry(entryOf.Public,
				"evaluateRPN(ParserQueue,EvaluatorSymbolAdapter");

		Object result = null;
		try
		{
			result = evaluateRPN(evaluationQueue, esa, false);
		}
		catch(ParserException aex)
		{
			throw aex;
		}

		return ee.exitFunction(result);
	}

	private static Object evaluateRPN(ParserQueue evaluationQueue,
			EvaluatorSymbolAdapter esa, boolean nested) throws ParserException
	{
		// Postfix evaluation: operands go onto runStack, and each operator entry pops its operands
		// and pushes its result. Sub-queues for function calls are evaluated recursively with
		// nested = true, which leaves symbolDict alone, and their single result is pushed as a
		// plain value. A well-formed queue leaves exactly one value on runStack.
		Function ee = unit.entry(entryOf.Public,
				"evaluateRPN(ParserQueue,EvaluatorSymbolAdapter,boolean");

		if(evaluationQueue == null)
		{
			String errStr = "Parser Evaluation Queue is null";
			if(ee.isTracing(classOf.Detail))
				ee.print(errStr);

			throw new ParserException(errStr);
		}

		if(ee.isTracing(classOf.Detail))
			ee.print("RPN Evaluation Queue in:\n" + evaluationQueue.toString());

		Object opr = null;
		ParserStack runStack = new ParserStack();

		while(!evaluationQueue.isEmpty())
		{
			opr = evaluationQueue.pop();

			// A function-call sub-queue built by CreateRPN case 7; its value enters the outer
			// computation as one operand.
			if(opr instanceof ParserQueue)
			{
				runStack.push(evaluateRPN((ParserQueue) opr, esa, true));
				continue;
			}

			// A value already computed, for example by processParm, goes onto the run stack as it
			// is.
			if(!(opr instanceof ParserStack.Entry))
			{
				runStack.push(opr);
				continue;
			}

			ParserStack.Entry pe = (ParserStack.Entry) opr;

			// -----------------------------------
			// process the production type
			// -----------------------------------
			switch(pe.productionType)
			{
			case 4:
			case 6:
			case 9:
			case 12:
				processConst(pe, runStack, evaluationQueue);
				break;

			case 2:
				processUnaryOp(pe, runStack, esa);
				break;

			case 3:
				if(getOperatorType(pe) == 15)
				{
					// IN is routed apart from the other binary operators because its right operand
					// is the Object[] built by processParm rather than a single value.
					processIn(pe, runStack, esa);
				}
				else if(getOperatorType(pe) == 27)
				{
					// Assignment pushes nothing back; the value reaches later operands only
					// through symbolDict.
					processAssignment(pe, runStack, esa);
				}
				else
				{
					processOperator(pe, runStack, esa);
				}
				break;

			case 7:
				processFunction(pe, runStack, esa);
				break;

			case 1:
				// Only the name is pushed here; it is resolved when an operator or the final step
				// pops it.
				processVariable(pe, runStack, esa);
				break;

			case 11:
			{
				String t = pe.lexToken.image;
				if(t.equals("("))
					processParm(evaluationQueue, runStack, esa);
				break;
			}
			case 0:
				if(runStack.size() == 1)
				{
					// The single remaining value is resolved (which may call the adapter) and then
					// discarded along with the stack.
					getValueFromStack(runStack.pop(), esa);
					runStack.clear();
				}
				else
				{
					throw new ParserException("Run Stack not empty");
				}

				break;

			default:
			{
				String errStr = "Unexpected Parser Token in EvaluationQueue: "
						+ pe;
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			}
		}

		// The last value is resolved through getValueFromStack, so a bare variable or quoted
		// constant left as the whole expression still yields its value.
		if(runStack.size() == 1)
		{
			Object val = getValueFromStack(runStack.pop(), esa);
			runStack.clear();

			// Only the outermost evaluation clears the dictionary, so assignments made inside
			// arguments stay visible to the rest of the expression.
			if(!nested)
				clearSymbolDict();

			if(ee.isTracing(classOf.Detail))
				ee.print("RPN Evaluation Result:\n" + val + " ( "
						+ val.getClass().getName() + ")");

			return ee.exitFunction(val);
		}

		// Zero values or more than one value left means the operators did not consume their
		// operands as expected.
		throw new ParserException("Run Stack not empty");
	}

	private static void processParm(ParserQueue evaluationQueue,
			ParserStack runStack, EvaluatorSymbolAdapter esa)
			throws ParserException
	{
		// Consumes entries from the shared queue up to the matching ')' and pushes one Object[] of
		// argument values. The entries of each argument are gathered in parmQueue and evaluated as
		// a nested postfix run when a ',' or the closing ')' ends it. Example: for f(a, 2 + 3) the
		// queue holds ( a , 2 3 + ) f, so this pushes {value of a, 5} and f is handled next. For
		// "f()" an empty array is pushed.
		Function ee = unit.entry(entryOf.Public,
				"processParm(ParserQueue,ParserStack,EvaluatorSymbolAdapter)");

		boolean inParmSet = true;

		Array parmArray = new Array();
		ParserQueue parmQueue = new ParserQueue();
		while(inParmSet)
		{
			Object opr = evaluationQueue.pop();
			// A nested function call inside an argument is evaluated at once and queued as a plain
			// value, to be pushed as-is by the nested evaluation.
			if(opr instanceof ParserQueue)
			{
				parmQueue.push(evaluateRPN((ParserQueue) opr, esa, true));
				continue;
			}
			
			
			ParserStack.Entry pe = (ParserStack.Entry) opr;
			String t = pe.lexToken.image;

			// Skip over '('
			if(t.charAt(0) == '(')
				continue;

			// Close parens found, function parm set is finished
			if(t.charAt(0) == ')')
			{
				// Skipped when the list is empty or ended right after a separator, so "f()" yields
				// a zero-length array.
				if(parmQueue.size() > 0)
				{
					parmArray.add(evaluateRPN(parmQueue, esa, true));
					parmQueue.clear();
				}

				// Copies the JGL Array into a plain Object[], the form processFunction and
				// processIn check for.
				Object[] parmSet = new Object[parmArray.size()];

				for(int sndx = 0; sndx < parmSet.length; ++sndx)
					parmSet[sndx] = parmArray.at(sndx);

				runStack.push(parmSet);

				inParmSet = false;
				continue;
			}

			if(pe.lexToken.image.equals(",") || pe.lexToken.image.equals(")"))
			{
				// Each separator closes one argument. An empty argument, as in "f(a,,b)", gives an
				// empty queue whose nested evaluation throws "Run Stack not empty".
				parmArray.add(evaluateRPN(parmQueue, esa, true));
				parmQueue.clear();
			}
			else
			{
				parmQueue.push(pe);
			}
		}
		ee.exit();
	}

	private static void processFunction(ParserStack.Entry pe,
			ParserStack runStack, EvaluatorSymbolAdapter esa)
			throws ParserException
	{
		// Resolves the function token to a Functor, pops its argument set from the run stack,
		// checks the count and types against the declared parameter classes, and pushes the result
		// after convertResult shapes it to the declared return type. A parameter declared as
		// VarParm ends type checking at that position and allows any number of extra arguments.
		Function ee = unit.entry(entryOf.Public,
				"processFunction(ParserStack.Entry, ParserStack,EvaluatorSymbolAdapter)");

		// Get Functor
		String funcName = pe.lexToken.image;
		Functor funcMe = null;

		try
		{
			funcMe = functorMgr.getFunctor(funcName);

			if(funcMe == null)
			{
				String errStr = "Function: " + funcName + ", not supported";
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				// An unknown name is an error; a known function whose evaluator is missing is not
				// (see below).
				throw new ParserException(errStr);
			}
		}
		catch(FailedOperationException aex)
		{
			String errStr = "Function Manager cannot be initialized: " + aex;

			throw new ParserException(errStr);
		}

		Class valClass = funcMe.getReturnType();
		Class[] destParmClasses = funcMe.getParameterTypes();

		boolean isDBFunction = funcMe.isColumnFunction();
		boolean varParmPresent = false;

		Functor.Evaluator func = funcMe.getEvaluator();
		if(func == null)
		{
			// Only traced: a null evaluator takes the dummy-result path further down instead of
			// failing.
			if(ee.isTracing(classOf.Detail))
				ee.print("Missing evaluator for function: "
						+ funcMe
						+ ", will be bypassed");
		}

		Object parms = runStack.pop();
		Object /* []<Object> */sourceParms[] = null;

		// An argument set from processParm is an Object[]; any other value is treated as a single
		// argument.
		if(parms instanceof Object[])
		{
			sourceParms = (Object[]) parms;
		}
		else
		{
			sourceParms = new Object[1];
			sourceParms[0] = parms;
		}

		// Too few arguments fail before any type checks. Too many are checked after the loop, once
		// it is known whether a VarParm parameter was reached.
		if(sourceParms.length < destParmClasses.length)
		{
			StringBuffer sb = new StringBuffer("Function [");

			sb.append(funcName).append("] expects ")
					.append(destParmClasses.length)
					.append(" paramteres, but has ").append(sourceParms.length)
					.append(" parameters.");
			if(ee.isTracing(classOf.Error))
				ee.print(sb.toString());

			throw new ParserException(sb.toString());
		}

		for(int ndx = 0; ndx < destParmClasses.length; ++ndx)
		{
			Class destParmClass = destParmClasses[ndx];
			Class sourceParmClass = sourceParms[ndx].getClass();

			if(destParmClass
					.equals(varParmClass == null ? (varParmClass = classForName("candle.fw.util.VarParm"))
							: varParmClass))
			{
				// Every argument from this index on is passed without type checks, and the
				// surplus-argument check below is skipped.
				varParmPresent = true;
				break;
			}

			if(!destParmClass.isAssignableFrom(sourceParmClass))
			{
				if(destParmClass.equals(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean"))
						: booleanClass))
				{
					// Numeric arguments become Booleans only by the exact value 1.0; 1 gives TRUE,
					// while 2 or 0.5 give FALSE.
					if(sourceParms[ndx] instanceof Number)
					{
						Boolean temp = Boolean.FALSE;
						if(((Number) sourceParms[ndx]).doubleValue() == 1.0)
						{
							temp = Boolean.TRUE;
						}
						sourceParms[ndx] = temp;
					}
					else
					{
						if(sourceParms[ndx] instanceof Null)
						{
							// The Null marker reaches the function as a Java null.
							sourceParms[ndx] = null; // Null becomes a Java null
						}
						else
						{
							StringBuffer sb = new StringBuffer("Function [");

							sb.append(funcName).append("] expects parameter [")
									.append(ndx).append("] to be a [")
									.append(destParmClasses[ndx].getName())
									.append("] but found a [")
									.append(sourceParms[ndx].getClass().getName())
									.append("}");
							if(ee.isTracing(classOf.Error))
								ee.print(sb.toString());

							throw new ParserException(sb.toString());
						}
					}
				}
				else if(sourceParms[ndx].getClass() == destParmClasses[ndx])
				{
					// Ok, parameters are the same
				}
				else
				{
					// Any other argument whose class is not assignable to the declared parameter
					// class stops the call.
					StringBuffer sb = new StringBuffer("Function [");

					sb.append(funcName).append("] expects parameter [")
							.append(ndx).append("] to be a [")
							.append(destParmClasses[ndx].getName())
							.append("] but found a [")
							.append(sourceParms[ndx].getClass().getName())
							.append("}");
					if(ee.isTracing(classOf.Error))
						ee.print(sb.toString());

					throw new ParserException(sb.toString());
				}
			}
		}

		if(sourceParms.length > destParmClasses.length && !varParmPresent)
		{
			StringBuffer sb = new StringBuffer("Function [");

			sb.append(funcName).append("] expects ")
					.append(destParmClasses.length)
					.append(" parameters, but was given ")
					.append(sourceParms.length).append(" paramteres.");
			if(ee.isTracing(classOf.Error))
				ee.print(sb.toString());

			throw new ParserException(sb.toString());
		}

		Object result = "*ERROR*";
		try
		{
			// Column functions and functions without an evaluator are not executed. A placeholder
			// keyed to the declared return type is used instead: "" for String, Double 0 for
			// Number, the current time for Date, FALSE for Boolean, a one-element Array holding ""
			// for Array, and Double 0 for any other type.
			if(isDBFunction || func == null)
			{
				if(ee.isTracing(classOf.Detail))
					ee.print("Parser does not support column functions, dummy result returned");

				if(valClass == (stringClass == null ? (stringClass = classForName("java.lang.String"))
						: stringClass))
				{
					result = new String(""); // Just return something that
												// should work
				}
				else
				{
					if(valClass == (numberClass == null ? (numberClass = classForName("java.lang.Number"))
							: numberClass))
					{
						result = new Double(0);
					}
					else
					{
						if(valClass == (dateClass == null ? (dateClass = classForName("java.util.Date"))
								: dateClass))
						{
							result = new Date();
						}
						else
						{
							if(valClass == (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean"))
									: booleanClass))
							{
								result = Boolean.FALSE;
							}
							else
							{
								if(valClass == (arrayClass == null ? (arrayClass = classForName("com.objectspace.jgl.Array"))
										: arrayClass))
								{
									Array a = new Array();
									a.add("");
									result = a;
								}
								else
								{
									result = new Double(0);
								}
							}
						}
					}
				}
			}
			else
			{
				// The argument array handed to the evaluator may already hold the Boolean and null
				// substitutions made above.
				result = func.execute(sourceParms);
			}
		}
		catch(Exception aex)
		{
			String errStr = "Exception processing function [" + funcName + "]\n"
					+ aex;
			if(ee.isTracing(classOf.Error))
				ee.print(errStr);

			// Any exception from the evaluator is turned into a ParserException carrying the
			// function name.
			throw new ParserException(errStr);
		}

		// Shapes the result to the declared return type, so a Number-typed function whose
		// evaluator returns "12" pushes a parsed Number.
		result = convertResult(result, valClass);
		runStack.push(result);

		ee.exit();
	}

	private static Boolean getBooleanValue(Object val) throws ParserException
	{
		// Numbers are judged by intValue: 0 is FALSE, 1 is TRUE, and 0.7 truncates to 0 and is
		// FALSE, while 2 throws. Other objects are judged by the first character of their trimmed
		// text, so "10" is TRUE, "0.0" is FALSE and "yes" throws.
		Function ee = unit.entry(entryOf.Public, "getBooleanValue(Object)");

		Boolean res = null;

		if(val instanceof Boolean)
		{
			res = (Boolean) val;
		}
		else if(val instanceof Null)
		{
			res = Boolean.FALSE;
		}
		else if(val instanceof Number)
		{
			int nVal = ((Number) val).intValue();

			if(nVal == 0)
			{
				res = Boolean.FALSE;
			}
			else if(nVal == 1)
			{
				res = Boolean.TRUE;
			}
		}
		else
		{
			String s = val.toString().trim();

			if(s.charAt(0) == '1')
			{
				res = Boolean.TRUE;
			}
			else if(s.charAt(0) == '0')
			{
				res = Boolean.FALSE;
			}
		}

		if(res == null)
		{
			String errStr = "Cannot convert " + val
					+ " to a Boolean";
			if(ee.isTracing(classOf.Error))
				ee.print(errStr);

			throw new ParserException(errStr);
		}

		return (Boolean) ee.exitFunction(res);
	}

	private static Object convertResult(Object result, Class targetClass)
			throws ParserException
	{
		Function ee = unit.entry(entryOf.Public,
				"convertResult(Object,Class)");

		// The input is returned unchanged when the target class is Object, and also when it is
		// already of the target type.
		Object convertedResult = result;

		if(targetClass != (objectClass == null ? (objectClass = classForName("java.lang.Object"))
				: objectClass))
		{
			if(targetClass == (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean"))
					: booleanClass))
			{
				if(result instanceof Boolean)
				{
					// ok already;
				}
				else
				{
					if(result instanceof Number)
					{
						// Only an intValue of 1 counts as TRUE; 2 and 0 both become FALSE, and 1.9
						// truncates to 1 and becomes TRUE.
						convertedResult = ((Number) result).intValue() == 1 ? Boolean.TRUE
								: Boolean.FALSE;
					}
					else
					{
						if(result instanceof String)
						{
							// A String is TRUE when it has any non-blank text, so "0" and "false"
							// are both TRUE. Other types pass through unchanged for a Boolean
							// target.
							convertedResult = ((String) result).trim().length() > 0 ? Boolean.TRUE
									: Boolean.FALSE;
						}
					}
				}
			}
			else
			{
				if(targetClass == (integerClass == null ? (integerClass = classForName("java.lang.Integer"))
						: integerClass))
				{
					if(result instanceof Integer)
					{
						// ok already;
					}
					else
					{
						if(result instanceof Number)
						{
							convertedResult = new Integer(
									((Number) result).intValue());
						}
						else
						{
							// Non-numbers go through convertToNumber, so TRUE becomes 1 and "42"
							// is parsed; unparseable text throws ParserException.
							convertedResult = new Integer(convertToNumber(
									result).intValue());
						}
					}
				}
				else
				{
					if(targetClass == (floatClass == null ? (floatClass = classForName("java.lang.Float"))
							: floatClass))
					{
						if(result instanceof Float)
						{
							// ok already;
						}
						else
						{
							if(result instanceof Number)
							{
								convertedResult = new Float(((Number) result)
										.floatValue());
							}
							else
							{
								convertedResult = new Float(convertToNumber(
										result).floatValue());
							}
						}
					}
					else
					{
						if(targetClass == (doubleClass == null ? (doubleClass = classForName("java.lang.Double"))
								: doubleClass))
						{
							if(result instanceof Double)
							{
								// ok already;
							}
							else
							{
								if(result instanceof Number)
								{
									convertedResult = new Double(
											((Number) result).doubleValue());
								}
								else
								{
									convertedResult = new Double(
											convertToNumber(result)
													.doubleValue());
								}
							}
						}
						else
						{
							if(targetClass == (bigIntegerClass == null ? (bigIntegerClass = classForName("java.math.BigInteger"))
									: bigIntegerClass))
							{
								if(result instanceof BigInteger)
								{
									// ok already;
								}
								else
								{
									// Built from the text form, so Long 12 becomes 12, while text
									// that is not an integer literal, such as "2.5", makes the
									// BigInteger constructor throw NumberFormatException.
									convertedResult = new BigInteger(result
											.toString());
								}
							}
							else
							{
								if(targetClass == (bigDecimalClass == null ? (bigDecimalClass = classForName("java.math.BigDecimal"))
										: bigDecimalClass))
								{
									if(result instanceof BigDecimal)
									{
										// ok already;
									}
									else
									{
										convertedResult = new BigDecimal(result
												.toString());
									}
								}
								else
								{
									if(targetClass == (numberClass == null ? (numberClass = classForName("java.lang.Number"))
											: numberClass))
									{
										if(result instanceof Number)
										{
											// ok already;
										}
										else
										{
											// Booleans become Integer 1 or 0, and other values are
											// parsed from their text.
											convertedResult = convertToNumber(result);
										}
									}
									else
									{
										if(targetClass == (stringClass == null ? (stringClass = classForName("java.lang.String"))
												: stringClass))
										{
											if(result instanceof String)
											{
												// ok already;
											}
											else
											{
												convertedResult = new String(
														result.toString());
											}
										}
										else
										{
											if(targetClass == (dateClass == null ? (dateClass = classForName("java.util.Date"))
													: dateClass))
											{
												if(result instanceof Date)
												{
													// ok already;
												}
												else
												{
													if(result instanceof Calendar)
													{
														convertedResult = ((Calendar) result)
																.getTime();
													}
													else
													{
														try
														{
															// Any other object is parsed from its text by
															// FW_Utility.toDate; a failure becomes a
															// ParserException.
															convertedResult = FW_Utility.toDate(result.toString());
														}
														catch(Exception aex)
														{
															String errStr = "Cannot convert "
																	+ result
																	+ " to a Date, exception caught\n ** "
																	+ aex.getMessage();
															if(ee.isTracing(classOf.Error))
																ee.print(errStr);

															throw new ParserException(errStr);
														}
													}
												}
											}
											else
											{
												// No conversion exists for any other declared return
												// type, so such a function cannot complete
												// evaluation.
												String errStr = "Cannot convert value["
														+ result
														+ "]\n from Class: "
														+ result.getClass()
																.getName()
														+ "\n to Class ["
														+ (targetClass)
														+ "]";
												if(ee.isTracing(classOf.Error))
													ee.print(errStr);

												throw new ParserException(errStr);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return ee.exitFunction(convertedResult);
	}

	private static Number convertToNumber(Object o) throws ParserException
	{
		// Booleans map to 1 and 0, Numbers are returned as they are, and everything else is parsed
		// from toString() by NumberConverter, with any failure wrapped in a ParserException.
		Function ee = unit.entry(entryOf.Public, "convertToNumber(Object)");

		Number n = null;
		if(o instanceof Boolean)
		{
			n = new Integer(((Boolean) o).booleanValue() ? 1 : 0);
		}
		else if(o instanceof Number)
		{
			n = (Number) o;
		}
		else
		{
			try
			{
				n = NumberConverter.convertStringToNumber(o.toString());
			}
			catch(Exception aex)
			{
				String errStr = "Cannot convert "
						+ o
						+ " to a Number, exception caught: \n **  "
						+ aex.getMessage();
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
		}

		return (Number) ee.exitFunction(n);
	}

	private static void processUnaryOp(ParserStack.Entry stackEntry,
			ParserStack runStack, EvaluatorSymbolAdapter esa)
			throws ParserException
	{

		// Pops and resolves one operand and applies the unary operator selected by its operator
		// type. An operator type not listed in the switch pushes the resolved operand back
		// unchanged.
		Function ee = unit.entry(entryOf.Public,
				"processUnaryOp(ParserStack.Entry,ParserStack,EvaluatorSymbolAdapter)");

		Object val1 = getValueFromStack(runStack.pop(), esa);
		int t = getOperatorType(stackEntry);

		switch(t)
		{
		// Even unchanged, the operand has now been resolved, so a variable name is replaced by its
		// value.
		case 3: // Unary plus, leave value as is
			break;

		case 4: // Unary minus
			if(!(val1 instanceof Number))
			{
				String errStr = "'Unary minus' not supported for type: "
						+ val1.getClass().getName();
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				throw new ParserException(errStr);
			}

			// ... to implement unary minus, let's multiply by -1
			val1 = NumberConverter.multiplyNumbers(new Number[] {
					(Number) val1, new Short((short) -1) });
			// Multiplying by -1 lets NumberConverter choose the result type, instead of negating
			// each Number subclass here.
			break;

		case 14: // Unary not
			if(val1 instanceof Number)
			{
				// Numbers are judged by intValue, so "not 0.5" truncates to 0 and gives TRUE.
				int nVal = ((Number) val1).intValue();

				if(nVal == 0)
				{
					val1 = Boolean.TRUE;
				}
				else
				{
					val1 = Boolean.FALSE;
				}
			}
			else if(val1 instanceof Boolean)
			{
				val1 = ((Boolean) val1).booleanValue() ? Boolean.FALSE
						: Boolean.TRUE;
			}
			else
			{
				String errStr = "'Unary not' is not supported for type: "
						+ val1.getClass().getName();
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				throw new ParserException(errStr);
			}

			break;
		}

		runStack.push(val1);
		ee.exit();
	}

	private static Object processAssignment(ParserStack.Entry pe,
			ParserStack runStack, EvaluatorSymbolAdapter esa)
	{
		Function ee = unit.entry(entryOf.Public,
				"processAssignment(ParserStack.Entry,ParserStack,EvaluatorSymbolAdapter)");

		// The right-hand side is resolved before storing, so "x = y" stores y's value, not the
		// name "y".
		Object val2 = getValueFromStack(runStack.pop(), esa); // Get value RH
		// The left-hand side is not resolved; its raw text becomes the key, which later lookups of
		// the same variable name will hit.
		String varName = runStack.pop().toString(); // Get var LH to be used as
													// key
		getInstance().setValue(varName, val2);

		return ee.exitFunction(val2);
	}

	private static void processIn(ParserStack.Entry stackEntry,
			ParserStack runStack, EvaluatorSymbolAdapter esa)
			throws ParserException
	{
		Function ee = unit.entry(entryOf.Public,
				"processIn(ParserStack.Entry,ParserStack,EvaluatorSymbolAdapter)");

		// The list is on top because CreateRPN queues the bracketed set after the tested operand.
		// The tested value is resolved; the list items were already resolved when processParm
		// evaluated them.
		Object inStringList = runStack.pop();
		Object addressName = getValueFromStack(runStack.pop(), esa);
		boolean inFlag = false;

		if(!(addressName instanceof Number))
		{
			String addressStr = addressName.toString();

			if(!(inStringList instanceof Object[]))
			{
				String errStr = "IN list is not an Object[], type found: "
						+ inStringList.getClass().getName();
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			for(int i = 0; i < ((Object[]) inStringList).length; i++)
			{
				String curr = ((Object[]) inStringList)[i].toString();
				// A leading quote strips the first and last characters, so 'abc' compares as abc.
				if(curr.length() > 1 && (curr.charAt(0) == '\'' || curr.charAt(0) == '"'))
					curr = curr.substring(1, curr.length() - 1);

				if(addressStr.equals(curr))
				{
					inFlag = true;
					break;
				}
			}
		}
		else
		{
			if(!(inStringList instanceof Object[]))
			{
				String errStr = "IN list is not an Object[], type found: "
						+ inStringList.getClass().getName();
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			// Non-numeric list items are replaced in place by their Double parse; {"3", 4} becomes
			// {3.0, 4}. The first item that fails to parse switches to string comparison, leaving
			// earlier items already converted.
			boolean ListOfNumbers = true;
			for(int i = 0; i < ((Object[]) inStringList).length; i++)
			{
				Object o = ((Object[]) inStringList)[i];
				if(!(o instanceof Number))
				{
					try
					{
						Double temp = Double
								.valueOf(o.toString());
						((Object[]) inStringList)[i] = temp;
					}
					catch(Exception e)
					{
						ListOfNumbers = false;
						break;
					}
				}
			}
			if(ListOfNumbers)
			{

				try
				{
					Number addressVal = (Number) addressName;
					Number[] neatlyNestedParms = new Number[((Object[]) inStringList).length];
					for(int i = 0; i < neatlyNestedParms.length; i++)
					{
						neatlyNestedParms[i] = (Number) ((Object[]) inStringList)[i];
					}

					inFlag = NumberConverter.findNumberInList(addressVal,
							neatlyNestedParms);
				}
				catch(Exception aex)
				{
					// Any exception from the numeric search makes the result FALSE instead of an
					// error.
					inFlag = false;
				}
			}
			else
			{
				// Here a number is compared by its text, so 3 matches a list item "3" but not
				// "3.0".
				String addressStr = addressName.toString();

				for(int i = 0; i < ((Object[]) inStringList).length; i++)
				{
					String curr = ((Object[]) inStringList)[i].toString();
					if(curr.length() > 1 && (curr.charAt(0) == '\'' || curr.charAt(0) == '"'))
						curr = curr.substring(1, curr.length() - 1);

					if(addressStr.equals(curr))
					{
						inFlag = true;
						break;
					}
				}

			}
		}

		runStack.push(inFlag ? Boolean.TRUE : Boolean.FALSE);

		ee.exit();
	}

	/**
	 * Applies a binary operator to the operands on the run stack and pushes
	 * the result.
	 **/
	private static void processOperator(ParserStack.Entry pe,
			ParserStack runStack, EvaluatorSymbolAdapter esa)
			throws ParserException
	{
		Function ee = unit.entry(entryOf.Public,
				"processOperator(ParserStack.Entry,ParserStack,EvaluatorSymbolAdapter)");

		// The Null marker is the default; each case replaces it, and a case that leaves result
		// null has already pushed its own values. Operands are popped right side first: val2 is
		// the right operand, val1 the left.
		Object result = new Null();
		int opType = getOperatorType(pe);

		switch(opType)
		{
		case 24: // logical OR
		{
			// Both operands are popped and converted before the test, so there is no
			// short-circuit; a value getBooleanValue rejects fails even when the other side
			// decides the answer.
			Boolean val2 = getBooleanValue(getValueFromStack(runStack.pop(),
					esa));
			Boolean val1 = getBooleanValue(getValueFromStack(runStack.pop(),
					esa));

			result = val1.booleanValue() || val2.booleanValue() ? Boolean.TRUE
					: Boolean.FALSE;
			break;
		}

		case 25: // logical AND
		{
			Boolean val2 = getBooleanValue(getValueFromStack(runStack.pop(),
					esa));
			Boolean val1 = getBooleanValue(getValueFromStack(runStack.pop(),
					esa));

			result = val1.booleanValue() && val2.booleanValue() ? Boolean.TRUE
					: Boolean.FALSE;
			break;
		}
		case 16: // equal
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			// When only one side is Boolean, the other side is turned into a truth value first:
			// non-empty String or non-zero Number is TRUE, Null is FALSE. Example: TRUE = 'x'
			// compares TRUE with TRUE and yields TRUE.
			if(val1 instanceof Boolean && !(val2 instanceof Boolean))
			{
				if(val2 instanceof String)
				{
					val2 = ((String) val2).length() > 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val2 instanceof Number)
				{
					val2 = ((Number) val2).doubleValue() != 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val2 instanceof Null)
				{
					val2 = Boolean.FALSE; // false for nulls
				}
			}
			else if(val2 instanceof Boolean && !(val1 instanceof Boolean))
			{
				if(val1 instanceof String)
				{
					val1 = ((String) val1).length() > 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val1 instanceof Number)
				{
					val1 = ((Number) val1).doubleValue() != 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val1 instanceof Null)
				{
					val1 = Boolean.FALSE; // false for nulls
				}
			}

			if(!(val1 instanceof Number) && val2 instanceof Number
					|| val1 instanceof Number && !(val2 instanceof Number))
			{
				// A number against a non-number goes through compareMixed; 5 = '5' parses "5" and
				// yields TRUE, while 5 = 'abc' falls back to text comparison.
				result = compareMixed(val1, val2) == 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else if(val1 instanceof Number)
			{
				result = NumberConverter.compareNumbers(new Number[] {
						(Number) val1, (Number) val2 }) == 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else if(val1 instanceof String && val2 instanceof String)
			{
				// Two strings are matched by FW_Utility.matchWildCard rather than by equals, with
				// the left operand passed first.
				result = FW_Utility.matchWildCard((String) val1,
						(String) val2);
			}
			else
			// Apples vs. apples
			{
				// Any other pair, such as two Booleans, two Nulls or two Dates, is compared with
				// equals.
				result = val1.equals(val2) ? Boolean.TRUE : Boolean.FALSE;
			}
			break;
		}

		case 17: // not equal
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);
			if(val1 instanceof Boolean && !(val2 instanceof Boolean))
			{
				if(val2 instanceof String)
				{
					val2 = ((String) val2).length() > 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val2 instanceof Number)
				{
					val2 = ((Number) val2).doubleValue() != 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val2 instanceof Null)
				{
					val2 = Boolean.FALSE; // false for nulls
				}
			}
			else if(val2 instanceof Boolean && !(val1 instanceof Boolean))
			{
				if(val1 instanceof String)
				{
					val1 = ((String) val1).length() > 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val1 instanceof Number)
				{
					val1 = ((Number) val1).doubleValue() != 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val1 instanceof Null)
				{
					val1 = Boolean.FALSE; // false for nulls
				}
			}

			if(!(val1 instanceof Number) && val2 instanceof Number
					|| val1 instanceof Number && !(val2 instanceof Number))
			{
				result = compareMixed(val1, val2) != 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else if(val1 instanceof Number)
			{
				result = NumberConverter.compareNumbers(new Number[] {
						(Number) val1, (Number) val2 }) != 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else if(val1 instanceof String && val2 instanceof String)
			{
				// Inverts the same wildcard match that '=' uses, so the two operators always give
				// opposite answers for two strings.
				result = FW_Utility.matchWildCard((String) val1, (String) val2)
						.booleanValue() ? Boolean.FALSE : Boolean.TRUE;
			}
			else
			// Apples vs. apples
				result = val1.equals(val2) ? Boolean.FALSE : Boolean.TRUE;
			break;
		}

		case 18: // less than
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);
			// A Null operand makes '<' FALSE whatever the other side is, so an unset value never
			// orders before anything.
			if(val1 instanceof Null || val2 instanceof Null)
			{
				result = Boolean.FALSE;
				break;
			}

			else if(!(val1 instanceof Number) && val2 instanceof Number
					|| val1 instanceof Number && !(val2 instanceof Number))
			{
				result = compareMixed(val1, val2) < 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else if(val1 instanceof Number && val2 instanceof Number)
			{
				result = NumberConverter.compareNumbers(new Number[] {
						(Number) val1, (Number) val2 }) < 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else
			// Apples vs. apples
			{
				// Two non-numbers are ordered by their text, so "10" < "9" is TRUE, as '1' sorts
				// before '9'.
				result = val1.toString().compareTo(val2.toString()) < 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			break;
		}

		case 20: // greater than
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);
			if(val1 instanceof Null || val2 instanceof Null)
			{
				result = Boolean.FALSE;
				break;
			}

			else if(!(val1 instanceof Number) && val2 instanceof Number
					|| val1 instanceof Number && !(val2 instanceof Number))
			{
				result = compareMixed(val1, val2) > 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else if(val1 instanceof Number && val2 instanceof Number)
			{
				result = NumberConverter.compareNumbers(new Number[] {
						(Number) val1, (Number) val2 }) > 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else
			// Apples vs. apples
			{
				result = val1.toString().compareTo(val2.toString()) > 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			break;
		}

		case 19: // less than or equal
		// Operator types 19 and 23 share this code and give the same result.
		case 23:
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);
			if(val1 instanceof Null || val2 instanceof Null)
			{
				// With a Null on either side the result is TRUE only when val1.equals(val2) holds.
				result = val1.equals(val2) ? Boolean.TRUE : Boolean.FALSE;
			}
			else
			{
				if(!(val1 instanceof Number) && val2 instanceof Number
						|| val1 instanceof Number && !(val2 instanceof Number))
				{
					result = compareMixed(val1, val2) <= 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else if(val1 instanceof Number && val2 instanceof Number)
				{
					result = NumberConverter.compareNumbers(new Number[] {
							(Number) val1, (Number) val2 }) <= 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else
				// Apples vs. apples
				{
					result = val1.toString().compareTo(val2.toString()) <= 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
			}
			break;
		}

		case 21: // greater than or equal
		// Operator types 21 and 22 share this code and give the same result.
		case 22:
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);
			if(val1 instanceof Null || val2 instanceof Null)
			{
				result = val1.equals(val2) ? Boolean.TRUE : Boolean.FALSE;
			}
			else
			{
				if(!(val1 instanceof Number) && val2 instanceof Number
						|| val1 instanceof Number && !(val2 instanceof Number))
				{
					result = compareMixed(val1, val2) >= 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
				else
				{
					if(val1 instanceof Number && val2 instanceof Number)
					{
						result = NumberConverter.compareNumbers(new Number[] {
								(Number) val1, (Number) val2 }) >= 0 ? Boolean.TRUE
								: Boolean.FALSE;
					}
					else
					// Apples vs. apples
					{
						result = val1.toString().compareTo(val2.toString()) >= 0 ? Boolean.TRUE
								: Boolean.FALSE;
					}
				}
			}
			break;
		}

		case 3: // add
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
				result = NumberConverter.addNumbers(new Number[] {
						(Number) val1, (Number) val2 });
			else
			// Otherwise try string conversion and assume concatentation
			{
				// If either side is not a Number the texts are joined, so 'a' + 1 gives "a1" and
				// '1' + 2 gives "12".
				result = new String(val1.toString().concat(val2.toString()));
			}
			break;
		}

		case 4: // subtract
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				result = NumberConverter.subtractNumbers(new Number[] {
						(Number) val1, (Number) val2 });
			}
			else
			// Bogus input parameters
			{
				String errStr = "Operands to SUBTRACT are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				// Unlike '+', the other arithmetic operators accept Numbers only; any other
				// operand ends in a ParserException.
				throw new ParserException(errStr);
			}
			break;
		}

		case 5: // multiply
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				result = NumberConverter.multiplyNumbers(new Number[] {
						(Number) val1, (Number) val2 });
			}
			else // Bogus input parameters
			{
				String errStr = "Operands to MULTIPLY are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 6: // divide
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			try
			{
				if(val1 instanceof Number && val2 instanceof Number)
				{
					// NumberConverter performs the division; only a NumberFormatException from it
					// is turned into a ParserException here.
					result = NumberConverter.divideNumbers(new Number[] {
							(Number) val1, (Number) val2 });
				}
				else
				// Bogus input parameters
				{
					String errStr = "Operands to DIVIDE are not both Numbers: val1 ["
							+ val1 + "] val2 [" + val2 + "]";
					if(ee.isTracing(classOf.Detail))
						ee.print(errStr);

					throw new ParserException(errStr);
				}
			}
			catch(NumberFormatException aex)
			{
				String errStr = "NumberFormatException caught in DIVIDE - "
						+ aex;
				if(ee.isTracing(classOf.Error))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 7: // bitwise or
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				long opo1 = ((Number) val1).longValue(); // Note: we widen to
															// long to prevent
															// losing data
				long tpo1 = ((Number) val2).longValue();
				// Both operands go through longValue first, so fractions are dropped: 5.9 | 2 is 5
				// | 2, which is 7.
				result = new Long(opo1 | tpo1);
			}
			else // Bogus input parameters
			{
				String errStr = "Operands to BIT_OR are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 8: // bitwise and
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				long opo1 = ((Number) val1).longValue(); // Note: we widen to
															// long to prevent
															// losing data
				long tpo1 = ((Number) val2).longValue();
				result = new Long(opo1 & tpo1);
			}
			else // Bogus input parameters
			{
				String errStr = "Operands to BIT_AND are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 9: // bitwise xor
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				long opo1 = ((Number) val1).longValue(); // Note: we widen to
															// long to prevent
															// losing data
				long tpo1 = ((Number) val2).longValue();
				result = new Long(opo1 ^ tpo1);
			}
			else // Bogus input parameters
			{
				String errStr = "Operands to BIT_XOR are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 10: // shift left
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				long opo1 = ((Number) val1).longValue(); // Note: we widen to
															// long to prevent
															// losing data
				long tpo1 = ((Number) val2).longValue(); // Carefull! - illegal
															// value truncates
															// here
				result = new Long(opo1 << tpo1);
			}
			else // Bogus input parameters
			{
				String errStr = "Operands to LEFT_SHIFT are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 11: // shift right
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				long opo1 = ((Number) val1).longValue(); // Note: we widen to
															// long to prevent
															// losing data
				long tpo1 = ((Number) val2).longValue(); // Carefull! - illegal
															// value truncates
															// here
				result = new Long(opo1 >> tpo1);
			}
			else // Bogus input parameters
			{
				String errStr = "Operands to RIGHT_SHIFT are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 12: // modulo
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				long opo1 = ((Number) val1).longValue(); // Note: we widen to
															// long to prevent
															// losing data
				long tpo1 = ((Number) val2).longValue();
				// Integer remainder after truncation, taking the sign of the dividend: 7.9 % 3
				// gives 1 and -7 % 3 gives -1. A zero divisor throws ArithmeticException, which is
				// not wrapped in a ParserException.
				long remainder = opo1 % tpo1;
				result = new Long(remainder);
			}
			else // Bogus input parameters
			{
				String errStr = "Operands to MOD are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 13: // power
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			if(val1 instanceof Number && val2 instanceof Number)
			{
				boolean useFloatingPoint = val1 instanceof Float
						|| val1 instanceof Double;
				useFloatingPoint = useFloatingPoint || val2 instanceof Float
						|| val2 instanceof Double;

				// Always computed in double; the integer truncation below applies only when
				// neither operand is a Float or a Double.
				result = new Double(Math.pow(((Number) val1).doubleValue(),
						((Number) val2).doubleValue()));

				// NOTE:
				// In order to preserve as much flexibility as possible
				// in result type (integer vs. long vs. float vs. double),
				// if neither operand is a float or double, then
				// cast results to long
				if(!useFloatingPoint)
				{
					// Example: 2 ^ 10 gives Long 1024, but 2 ^ -1 gives 0.5, which truncates to 0.
					// A BigDecimal operand also counts as non-floating here.
					result = new Long(((Double) result).longValue());
				}
			}
			else // Bogus input parameters
			{
				String errStr = "Operands to POWER are not both Numbers: val1 ["
						+ val1 + "] val2 [" + val2 + "]";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 28: // ternary expression
		{
			ParserStack tempStack = new ParserStack();
			// Pops the false branch (val2), then the true branch (val1), then the condition, which
			// is left unresolved so its Boolean type can be tested directly.
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);
			Object cond = runStack.pop();

			if(cond instanceof Boolean)
			{
				// Case 29 pushes its left operand back as a Boolean before its right operand, so
				// when one more operand follows and then this operator, that Boolean is popped
				// here as cond.
				result = ((Boolean) cond).booleanValue() ? val1 : val2;
				break;
			}

			// The condition is deeper in the run stack, search for it
			result = null;
			// The three popped values are restored in their original order before the deeper
			// search.
			runStack.push(cond);
			runStack.push(val1);
			runStack.push(val2);

			boolean condFound = false;
			while(!runStack.isEmpty())
			{
				Object o = runStack.pop();
				// Entries are moved to tempStack until a Boolean is found with at least two
				// entries above it; a Boolean among those top two is treated as a plain value.
				if(!(o instanceof Boolean) || tempStack.size() < 2)
				{
					tempStack.push(o);
					continue;
				}

				condFound = true;
				// The entry just above the Boolean is the true branch and the next one up is the
				// false branch. Example: for [TRUE, 1, 2, c, v1, v2] the triple TRUE, 1, 2 is
				// replaced by 1, leaving [1, c, v1, v2].
				Object trueVal = getValueFromStack(tempStack.pop(), esa);
				Object falseVal = getValueFromStack(tempStack.pop(), esa);
				runStack.push(((Boolean) o).booleanValue() ? trueVal
						: falseVal);
				// Left null so that nothing more is pushed after the switch; the chosen value is
				// already on the run stack.
				result = null;

				// Pops from tempStack come out deepest first, so pushing them back restores the
				// entries above the consumed triple in their original order.
				while(!tempStack.isEmpty())
					runStack.push(tempStack.pop());

				break;
			}

			if(!condFound)
			{
				String errStr = "Ternary Epression -- no Boolean entry fouind on run stack";
				if(ee.isTracing(classOf.Detail))
					ee.print(errStr);

				throw new ParserException(errStr);
			}
			break;
		}

		case 29: // keep the left operand as a Boolean condition
		{
			Object val2 = getValueFromStack(runStack.pop(), esa);
			Object val1 = getValueFromStack(runStack.pop(), esa);

			// Turns the left operand into a condition: a non-zero Number or a non-empty String is
			// TRUE, Null is FALSE, and other types are kept as they are.
			if(val1 instanceof Number)
			{
				val1 = ((Number) val1).floatValue() != 0.0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else if(val1 instanceof String)
			{
				val1 = ((String) val1).length() > 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			else if(val1 instanceof Null)
			{
				val1 = Boolean.FALSE;
			}

			// The condition goes back first and the right operand is pushed after it as result, so
			// both stay on the stack for a later case 28.
			runStack.push(val1);
			result = val2;
			break;
		}

		default:
		{
			String errStr = "Unexpected 'Operator' production found: " + pe;
			if(ee.isTracing(classOf.Error))
				ee.print(errStr);

			throw new ParserException(errStr);
		}
		}

		// Null here means the case has already put its values on the stack itself.
		if(result != null)
			runStack.push(result);

		ee.exit();
	}

	//-------------------------------------------------------------------------------------
	private static int compareMixed(Object a, Object b)
	{
		// Returns the sign of the comparison. When one side is a number and the other a string,
		// the string is parsed and compared numerically, with the result limited to -1, 0 or 1.
		// When parsing fails or the pair is any other mix, the texts are compared with
		// String.compareTo, whose result is not limited: "abc" against 5 gives 'a' - '5', that is
		// 97 - 53 = 44. Callers only test the sign or zero.
		int result = 0;

		Function ee = unit.entry(entryOf.Public,
				"compareMixed(Object,Object)");

		if(a instanceof String && b instanceof Number)
		{
			try
			{
				result = NumberConverter.compareNumbers(new Number[] {
						NumberConverter.convertStringToNumber((String) a),
						(Number) b });

				if(result > 1)
				{
					result = 1;
				}

				if(result < -1)
				{
					result = -1;
				}
			}
			catch(Exception aex)
			{
				result = (a.toString().compareTo(b.toString())); // Sort of like
																	// comparing
																	// apples to
																	// oranges
			}
		}
		else if(a instanceof Number && b instanceof String)
		{
			try
			{
				result = NumberConverter.compareNumbers(new Number[] {
						(Number) a,
						NumberConverter.convertStringToNumber((String) b) });

				if(result > 1)
				{
					result = 1;
				}

				if(result < -1)
				{
					result = -1;
				}
			}
			catch(Exception aex)
			{
				result = (a.toString().compareTo(b.toString())); // Sort of like
																	// comparing
																	// apples to
																	// oranges
			}
		}
		else
		// Sort of like comparing apples to oranges
			result = (a.toString().compareTo(b.toString()));

		return ee.exitFunction(result);
	}

	//-------------------------------------------------------------------------------------
	private static Object getValueFromStack(Object opr,
			EvaluatorSymbolAdapter esa)
	{

		// Only Strings are resolved; numbers, Booleans, arrays and the Null marker are returned as
		// they are. A String is looked up in the symbol dictionary first, then, if it starts with
		// '#' or '$', in the adapter. After that, surrounding single or double quotes are
		// stripped.
		Function ee = unit.entry(entryOf.Public,
				"getValueFromStack(Object,EvaluatorSymbolAdapter)");

		if(ee.isTracing(classOf.Detail) && opr != null)
			ee.print("opr:  " + opr.toString() + " (" + opr.getClass().getName()
					+ ")");

		Object val = opr;

		if(opr instanceof String)
		{
			// check if the string maps to an element in the symbol dictionary
			val = getInstance().getValue((String) opr);
			// A key stored with a null value gives the same result as no entry, so lookup goes on
			// to the adapter.
			if(val == null)
			{
				if(((String) opr).length() > 0
						&& (((String) opr).charAt(0) == '#' || ((String) opr)
								.charAt(0) == '$'))
				{
					if(((String) opr).charAt(0) == '#')
					{
						// The '#' is dropped both for the adapter call and for the literal
						// fallback below, while a '$' stays part of the name passed to the
						// adapter.
						opr = ((String) opr).substring(1);
					}

					try
					{
						val = esa.getValue((String) opr);

						if(ee.isTracing(classOf.Detail) && val != null)
						{
							ee.print("val from symbolAdapter:  "
									+ val.toString() + " ("
									+ val.getClass().getName() + ")");
							ee.print("symbolAdapter is a "
									+ esa.getClass().getName());
						}

						if(val instanceof String
								&& ((String) val).length() == 0)
						{
							val = ""; // Use the literal empty string
						}
					}
					catch(Exception aex)
					{
						// An adapter that throws is treated like one that has no such variable.
						val = null;
					}
				}
			}

			if(val == null)
			{
				// An unresolved '$' name yields null, while any other unresolved string stands for
				// itself. Example: "#port" with no value becomes the text "port", but "$port"
				// becomes null.
				if(!((String) opr).startsWith("$"))
				{
					val = opr;
				}
			}

			if(val instanceof String)
			{
				String s = (String) val;

				// A value of at least two characters enclosed in matching quotes loses them, so
				// the constant 'abc' becomes abc. A value holding just one quote character is left
				// as it is.
				if(s.length() >= 2
						&& ((s.startsWith("'") && s.endsWith("'")) || (s
								.startsWith("\"") && s.endsWith("\""))))
				{
					val = s.substring(1, s.length() - 1);
				}
			}
		}

		return ee.exitFunction(val);
	}

	private static void processConst(ParserStack.Entry pe,
			ParserStack runStack, ParserQueue evaluationQueue)
			throws ParserException
	{
		// Constants are converted to values at once; unlike variables, nothing about them is
		// deferred.
		Function ee = unit.entry(entryOf.Public,
				"processConst(ParserStack.Entry,ParserStack)");

		Object result = getConstValue(pe);
		runStack.push(result);
		ee.exit();
	}

	/**
	 * Pushes the variable name onto the run stack. The name is resolved
	 * later by getValueFromStack: first from the symbol dictionary, then,
	 * for names prefixed with '#' or '$', through the EvaluatorSymbolAdapter.
	 * A '#' prefix is removed before the adapter is called.
	 * 
	 * @param stackEntry
	 *            Stack entry holding the variable name
	 * @param runStack
	 *            Run stack the name is pushed onto
	 * @param esa
	 *            Symbol adapter
	 */
	private static void processVariable(ParserStack.Entry stackEntry,
			ParserStack runStack, EvaluatorSymbolAdapter esa)
	{
		Function ee = unit.entry(entryOf.Public,
				"processVariable(ParserStack.Entry,ParserStack,EvaluatorSymbolAdapter))");

		String varName = stackEntry.lexToken.image;
		runStack.push(varName); // Only push for now, we won't know what it
								// means until later

		if(ee.isTracing(classOf.Detail))
			ee.print("varName = " + varName);

		ee.exit();
	}

	private static Object getConstValue(ParserStack.Entry pe)
			throws ParserException
	{
		// String constants keep their quotes here; getValueFromStack strips them when the value is
		// used. Because the quotes are kept, a quoted constant such as 'x' never matches a
		// dictionary key x.
		Function ee = unit.entry(entryOf.Public,
				"getConstValue(ParserStack.Entry)");

		if((ee.isTracing(classOf.Detail)) && pe != null && pe.lexToken != null)
			ee.print("image = " + pe.lexToken.image);

		Object valNew = new Object();
		if(pe.productionType == 6)
		{
			valNew = new String(pe.lexToken.image);
		}
		else if(pe.productionType == 9)
		{
			// Only the first character decides: any image starting with 't' or 'T' is TRUE and
			// every other image is FALSE.
			valNew = (pe.lexToken.image.charAt(0) == 't' ||
					pe.lexToken.image.charAt(0) == 'T')? Boolean.TRUE
					: Boolean.FALSE;
		}
		else if(pe.productionType == 12)
		{
			valNew = new Null();
		}
		else
		{
			switch(pe.lexToken.type)
			{
			case 1: // decimal value
			{
				try
				{
					// If the normal parse fails, the comma is swapped for a point and tried as a
					// Double, so "1,5" becomes 1.5. Only a second failure is reported.
					valNew = convertToNumber(pe.lexToken.image);
				}
				catch(Exception aex)
				{
					try
					{
						String sNew = pe.lexToken.image.replace(',', '.');
						valNew = new Double(sNew);
					}
					catch(Exception aex2)
					{

						throw new ParserException(
								"Invalid decimal constant: " + pe);
					}
				}

				break;
			}
			case 2: // hex value
			{
				try
				{
					// The first two characters are taken to be the 0x or 0X prefix, so "0x1F"
					// parses "1F" and gives Long 31.
					String h = pe.lexToken.image.substring(2); // Get hex
																// digts right
																// of 0x or 0X

					valNew = new Long(Long.parseLong(h, 16));
				}
				catch(Exception aex)
				{

					throw new ParserException("Invalid HEX constant: "
							+ pe.lexToken.image);
				}

				break;
			}

			case 0:
			// Integer value
			{
				// Unlike the decimal case there is no comma fallback; a failure surfaces as a
				// ParserException from convertToNumber.
				valNew =  convertToNumber(pe.lexToken.image);
			}
			break;

			default:
				throw new ParserException("Unexpected constant token: " + pe);
			}
		}
		return ee.exitFunction(valNew);
	}

	/**
	 * Returns the operator type of the precedence table entry for the token.
	 * 
	 * @param stackEntry
	 *            - Stack entry with parser symbol
	 * @return operator type, or -1 if there is no precedence table or the
	 *         token is outside of it
	 */
	private static int getOperatorType(ParserStack.Entry stackEntry)
	{
		Function ee = unit.entry(entryOf.Public,
				"getOperatorType(ParserStack.Entry)");

		// -1 never matches any of the operator types tested by callers, so an unknown token falls
		// through to their default branches.
		int retVal = -1;

		if(opList == null)
		{
		}
		else
		// Retrieve the operator type from the operator list
		{
			int tokenType = stackEntry.lexToken.type;
			// Only the upper bound is checked before indexing the table.
			if(tokenType >= opList.length)
			{
			}
			else
			{
				PrecedenceEntry pe = opList[tokenType];
				retVal = pe.opType;
			}
		}

		return ee.exitFunction(retVal);
	}

	/**
	 * Boolean conversion rules.
	 * 
	 * @param result
	 *            -- object to test
	 * @return Boolean scalar result
	 */
	public static boolean boolResult(Object result)
	{
		Function ee = unit.entry(entryOf.Public, "boolResult(Object)");

		// Null is false; Numbers are judged by intValue, so 0.5 is false; the strings "0", "0.0"
		// and "" are false while "false" is true; Booleans give their own value; any other object
		// is true.
		boolean condition = true;

		if(result == null)
		{
			condition = false; // Null
		}
		else if(result instanceof java.lang.Number)
		{
			if(((Number) result).intValue() == 0)
			{
				condition = false;
			}
		}
		else if(result instanceof java.lang.String)
		{
			if(result.equals("0") || result.equals("0.0") || result.equals(""))
			{
				condition = false;
			}
		}
		else if(result instanceof java.lang.Boolean)
		{
			condition = ((Boolean) result).booleanValue();
		}
		else condition = true;

		return ee.exitFunction(condition);
	}

	/**
	 * Synchronized on the singleton, so reads and writes made through getValue and setValue do not
	 * interleave.
	 */
	public synchronized Object getValue(String key)
	{
		// Return value for key 
		return symbolDict.get(key); 
	}

	public Class getType(String key)
	{
		// Returns the class of the stored value, or null when the key is absent or holds null.
		Function ee = unit.entry(entryOf.Public, "getType(String)");

		Class resolvedClass = null;
		Object val = getValue(key);

		// If found set value class
		if(val != null)
		{
			resolvedClass = val.getClass();
		}

		return (Class) ee.exitFunction(resolvedClass);
	}

	public synchronized void setValue(String key, Object value)
	{
		// A repeated key replaces its earlier value.
		Function ee = unit.entry(entryOf.Public, "setValue(String,Object)");

		// Store the value
		symbolDict.put(key, value);
		
		ee.exit();
	}

	private synchronized static void clearSymbolDict()
	{
		// Called only after a top-level evaluation returns normally; an evaluation that throws
		// leaves its assignments until the next successful one.
		symbolDict.clear();
	}

	private static Class classForName(String name)
	{
		try
		{
			// The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
			// with the original as cause, so the lazy class-cache expressions can call this
			// inline.
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
}

package candle.fw.util;

/**
 * A function usable in expressions and formulas, found by its id through the functor manager.
 */
public interface Functor {
	/** Computes the function's value from its arguments (an Object[]). */
	public interface Evaluator {
		/**
		 * Callers pass an Object[] although the parameter is typed Object, so implementations must
		 * cast it.
		 */
		public Object execute(Object arguments);
	}

	/** Says how the values of a predicate using the function are compared. */
	public interface Comparator {
	}

	public Object getId();

	public String getName();

	public boolean isTypeSupported(Class type);

	public Class getReturnType();

	public Class[] getParameterTypes();

	public boolean isColumnFunction();

	public Evaluator getEvaluator();
}

package candle.fw.util;

import candle.fw.FW_Globals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * Arithmetic and comparison on Numbers of any class. Operands are taken exactly (as decimals);
 * a result is a Long when every operand is integral and the result is whole, else a Double.
 */
public class NumberConverter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The number a text names: a Long for an integer, else a Double; NumberFormatException if none. */
	public static Number convertStringToNumber(String text) {
		String s = text.trim();
		try {
			// Long is tried first so "12" stays integral. "1.5" or "1e3" falls through to
			// BigDecimal and becomes a Double (1000.0). Text neither accepts throws
			// NumberFormatException, and null text fails at trim.
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			return new Double(new BigDecimal(s).doubleValue());
		}
	}

	public static Number addNumbers(Number[] n) {
		// Only n[0] and n[1] are used; the array needs at least two numbers.
		return result(decimal(n[0]).add(decimal(n[1])), n);
	}

	public static Number subtractNumbers(Number[] n) {
		return result(decimal(n[0]).subtract(decimal(n[1])), n);
	}

	public static Number multiplyNumbers(Number[] n) {
		return result(decimal(n[0]).multiply(decimal(n[1])), n);
	}

	/** NumberFormatException for a zero divisor. */
	public static Number divideNumbers(Number[] n) {
		BigDecimal divisor = decimal(n[1]);
		if (divisor.signum() == 0)
			throw new NumberFormatException("Division by zero: " + n[0] + " / " + n[1]);
		// DECIMAL64 rounds to 16 digits, so 1/3 doesn't throw. 6/3 gives the Long 2 and 7/2 the
		// Double 3.5.
		return result(decimal(n[0]).divide(divisor, MathContext.DECIMAL64), n);
	}

	/** Negative, zero or positive as the first number is less than, equal to or greater than the second. */
	public static int compareNumbers(Number[] n) {
		return decimal(n[0]).compareTo(decimal(n[1]));
	}

	/**
	 * Compares by value, so 2 is found in a list holding 2.0.
	 */
	public static boolean findNumberInList(Number n, Number[] list) {
		for (int i = 0; i < list.length; i++)
			if (compareNumbers(new Number[] { n, list[i] }) == 0)
				return true;
		return false;
	}

	/** Whether n lies between the two bounds, given in either order; open leaves the bounds out. */
	public static boolean numberBetweenNumbers(Number n, Number high, Number low, boolean open) {
		// Swapped so that reversed bounds give the same answer.
		if (compareNumbers(new Number[] { high, low }) < 0) {
			Number t = high;
			high = low;
			low = t;
		}
		int toLow = compareNumbers(new Number[] { n, low }), toHigh = compareNumbers(new Number[] { n, high });
		return open ? toLow > 0 && toHigh < 0 : toLow >= 0 && toHigh <= 0;
	}

	private static BigDecimal decimal(Number n) {
		if (n instanceof BigDecimal)
			return (BigDecimal) n;
		if (n instanceof BigInteger)
			return new BigDecimal((BigInteger) n);
		// Goes through toString so the Double 0.1 counts as 0.1, not its binary expansion. NaN and
		// infinities throw NumberFormatException here.
		return new BigDecimal(n.toString());
	}

	private static Number result(BigDecimal r, Number[] operands) {
		for (int i = 0; i < operands.length; i++)
			if (operands[i] instanceof Float || operands[i] instanceof Double || operands[i] instanceof BigDecimal)
				return new Double(r.doubleValue());
		try {
			// Throws for a fraction or a value outside the long range (Long.MAX_VALUE + 1); either
			// becomes a Double.
			return new Long(r.longValueExact());
		} catch (ArithmeticException e) {
			return new Double(r.doubleValue());
		}
	}
}

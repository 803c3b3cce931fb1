package candle.kjr.util;

import candle.kjr.JR_Globals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Resolves values and calls written as text: class and member names looked up by reflection.
 */
public class Interpreter {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * The value of an expression: "pkg.Class.FIELD" gives that static field, "FIELD" a public
	 * field of context; any other text is its own value.
	 */
	public static Object getValue(String expr, Object context) {
		if (expr == null)
			return null;
		try {
			int dot = expr.lastIndexOf('.');
			// With a context, a name with no dot is read as a public field of the context.
			if (context != null && dot < 0)
				return context.getClass().getField(expr).get(context);
			// A leading dot, an unknown class or a non-static field all fall through, and the text
			// itself is returned.
			if (dot > 0) {
				Field f = Class.forName(expr.substring(0, dot)).getField(expr.substring(dot + 1));
				if (Modifier.isStatic(f.getModifiers()))
					return f.get(null);
			}
		} catch (Exception | LinkageError e) {
		}
		return expr;
	}

	/**
	 * Calls methodName of className with args of types argTypes on target (null for a static
	 * method), or the constructor when methodName is null. Returns null when the class has no
	 * such method; an exception thrown by the call itself is passed on.
	 */
	public static Object invokeMethod(String className, String methodName, Object[] args, Class[] argTypes, Object target)
			throws Exception {
		Class c = Class.forName(className);
		// A null methodName calls a public constructor. If no constructor matches, this throws
		// instead of returning null.
		if (methodName == null)
			return c.getConstructor(argTypes).newInstance(args);
		Method m;
		try {
			m = c.getMethod(methodName, argTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
		// An exception thrown by the called method arrives wrapped in InvocationTargetException.
		return m.invoke(target, args);
	}
}

package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

/**
 * Copies any object: shallowly through its own public clone(), deeply through serialization.
 * A copy that fails gives null, which callers turn into their own failure.
 */
public class ObjectCloneHelper {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ObjectCloneHelper", "candle.fw.model", "1.1");

	/** An object that is not Cloneable (a String, a Number) is immutable here and is returned as is. */
	public static Object cloneShallow(Object source) {
		// A null source is not Cloneable either, so it comes back as null without tracing.
		if (!(source instanceof Cloneable))
			return source;
		Function f = unit.entry(entryOf.Public, "cloneShallow(Object)");
		Object copy = null;
		try {
			// getMethod finds only public methods, so a class that keeps Object's protected clone
			// fails here; the failure is traced and null is returned.
			Method clone = source.getClass().getMethod("clone", new Class[0]);
			// Without this, a public clone declared in a non-public class could not be invoked
			// reflectively from this package.
			clone.setAccessible(true);
			copy = clone.invoke(source, new Object[0]);
		} catch (Exception x) {
			if (f.isTracing(classOf.Error)) f.print("EXCEPTION: cannot clone " + source.getClass().getName() + ": " + x);
		}
		return f.exitFunction(copy);
	}

	public static Object cloneDeep(Object source) {
		if (source == null)
			return null;
		Function f = unit.entry(entryOf.Public, "cloneDeep(Object)");
		Object copy = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Every object reachable from source must be Serializable, or writeObject throws and
			// the result is null.
			out.writeObject(source);
			// Closing flushes the stream's buffered data, so the byte array read below holds the
			// whole object.
			out.close();
			copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception x) {
			if (f.isTracing(classOf.Error)) f.print("EXCEPTION: cannot copy " + source.getClass().getName() + ": " + x);
		}
		return f.exitFunction(copy);
	}
}

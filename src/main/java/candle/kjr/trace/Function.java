/*
 * Represents one traced function of a Unit and fixes at construction which trace level bits it
 * carries. The constructor registers it in the owner's _functions map and resolves its level from
 * component, unit and function prefix rules or the global level. While the same specification
 * count is in force, a Function with an already registered name reuses that one's level instead.
 * entry, exit and the print methods check isEnabled and build Items that go to logspooler when
 * set, else are traced at once. entry, exit and the exitFunction overloads also need the entry
 * class to share bits with the level and Flow tracing to be on, and exitFunction returns its
 * argument so callers can wrap a return value.
 */
package candle.kjr.trace;

import candle.kjr.JR_Globals;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The Function class holds tracing state and a tag for the name of a Function
 * (or a specific part of a Function).
 * 
 * A new Function object should be created for each function or sub-function to
 * be traced. Function objects are registered in the owning unit by name, and a
 * Function created with a name that is already registered (under the trace
 * specification in use) takes over the trace setting of the registered one.
 */

public class Function extends Client {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * The _unit of source owner.
	 */
	public Unit _unit;

	/**
	 * The entry type
	 */
	entryOf entryClass;

	/**
	 * The value of the entry type
	 */

	Integer _entry;

	/**
	 * The name of this function
	 */

	public String id;

	/**
	 * The line number of this function
	 */

	public int line;

	/** The count of specifications applied when this Function took its trace level (Client._applied). */
	int applied;

	/**
	 * padding string.
	 */
	static final String pad1 = ".0000000";

	/**
	 * padding string.
	 */
	static final String pad5 = ".000";

	/**
	 * padding string.
	 */
	static final String pad6 = ".00";

	/**
	 * padding string.
	 */
	static final String pad7 = ".0";

	/**
	 * padding string.
	 */
	static final String pad8 = ".";

	public Function() {
		id = "";
		line = 0;
	}

	public Function(entryOf etype, String fname, Unit owner) {
		Function prev;

		// One lock on Function.class guards the owner's map and the prefix tables; isTracing takes
		// the same lock.
		synchronized (Function.class) {
			prev = null;
			if (owner._functions == null) {
				owner._functions = new HashMap(31);
			} else {
				prev = (Function) owner._functions.get(fname);
				// A Function registered before the current specification was applied is ignored,
				// so its level is resolved afresh.
				if (prev != null && prev.applied != _applied)
					prev = null;
			}
			// Only the first Function registered under a name (since the specification in use was
			// applied) is stored. Later ones with the same name copy its trace level but are not put
			// in the map.
			if (prev == null) {
				owner._functions.put(fname, this);
			}
			if (prev == null) {
				String s;

				// Each table is keyed by prefix, tested with regionMatches: key "candle.kjr"
				// matches component "candle.kjr.swing". Later tables overwrite earlier ones, so a
				// function rule beats a unit rule, which beats a component rule. Within one table,
				// the last matching key in iteration order wins.
				if (_fcomps != null && _fcomps.size() > 0) {
					Set keys = _fcomps.keySet();
					Iterator iterator = keys.iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						if (owner.comp.regionMatches(0, key, 0, key.length())) {
							_trace = (Integer) _fcomps.get(key);
						}
					}
				}
				if (_funits != null && _funits.size() > 0 && owner.file != null) {
					Set keys = _funits.keySet();
					Iterator iterator = keys.iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						if (owner.file.regionMatches(0, key, 0, key.length())) {
							_trace = (Integer) _funits.get(key);
						}
					}
				}
				if (_ffuncs != null) {
					// Function keys are matched against "file.fname" when the owner has a file,
					// otherwise against fname alone.
					s = fname;
					if (owner.file != null) {
						RasStringBuffer sbuf = RasStringBuffer.make();
						sbuf.append(owner.file);
						sbuf.append(".");
						sbuf.append(fname);
						s = sbuf.toString();
						RasStringBuffer.release(sbuf);
					}
					if (_ffuncs.size() > 0) {
						Set keys = _ffuncs.keySet();
						Iterator iterator = keys.iterator();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							if (s.regionMatches(0, key, 0, key.length())) {
								_trace = (Integer) _ffuncs.get(key);
							}
						}
					}
				}
				if (_trace == null) {
					_trace = _global;
				}
			} else {
				_trace = prev._trace;
			}
			// The resolved level is boxed into a new Integer, and applied records the
			// specification count for the reuse check above.
			_trace = new Integer(_trace.intValue());
			applied = _applied;
			_unit = owner;
			id = fname;
			line = 0;
			entryClass = etype;
			_entry = new Integer(etype.value());
		}
	}

	/**
	 * Emits an entry item only when tracing is enabled, the entry class is set and not NoTrace,
	 * its bits overlap the level, and Flow tracing is on. The Function is returned in every case
	 * so the call can be chained.
	 */
	public static Function entry(Function fcn) {
		if (isEnabled()) {
			if (fcn.entryClass != null && fcn.entryClass != entryOf.NoTrace) {
				if ((fcn.entryClass.value() & fcn._trace.intValue()) != 0) {
					if (fcn.isTracing(classOf.Flow)) {
						Item item;

						// Kind 1 is used here, kind 2 by exit and kind 3 by every printed message.
						item = Item.make(1, fcn, null);
						if (logspooler != null)
							logspooler.additem(item);
						else
							item.trace();
					}
				}
			}
		}
		return fcn;
	}

	public void exit() {
		if (isEnabled()) {
			if (entryClass != entryOf.NoTrace) {
				if ((entryClass.value() & _trace.intValue()) != 0) {
					if (isTracing(classOf.Flow)) {
						Item item;

						item = Item.make(2, this, null);
						if (logspooler != null)
							logspooler.additem(item);
						else
							item.trace();
					}
				}
			}
		}
	}

	public void print(String info) {
		if (isEnabled()) {
			Item item;

			item = Item.make(3, this, info);
			if (logspooler != null)
				logspooler.additem(item);
			else
				item.trace();
		}
	}

	public void create(String element) {
		if (isEnabled()) {
			Item item;

			item = Item.make(3, this, element);
			if (logspooler != null)
				logspooler.additem(item);
			else
				item.trace();
		}
	}

	/**
	 * Logs the message and, when stack is true, the stack trace as a second item.
	 */
	public void print(Throwable t, boolean stack) {
		if (t != null && isEnabled()) {
			String info;
			Item item;

			info = null;
			item = Item.make(3, this, t.getMessage());
			if (logspooler != null)
				logspooler.additem(item);
			else
				item.trace();
			if (stack) {
				info = null;
				// The buffer and writer are created on first use and reused; the reset after each
				// trace keeps earlier traces out of the next one.
				if (stackBuffer == null)
					stackBuffer = new ByteArrayOutputStream();
				if (stackWriter == null)
					stackWriter = new PrintWriter(stackBuffer);
				t.printStackTrace(stackWriter);
				stackWriter.flush();
				info = stackBuffer.toString();
				if (info != null) {
					item = Item.make(3, this, info);
					if (logspooler != null)
						logspooler.additem(item);
					else
						item.trace();
				}
				stackBuffer.reset();
			}
		}
	}

	/**
	 * Needs the requested class bit in the level and, unless the entry class value is 0, an entry
	 * class bit too. A level with Detail bits but none of Private's bits makes a Private
	 * function's Detail check false.
	 */
	public boolean isTracing(classOf ctype) {
		synchronized (Function.class) {
			if ((ctype.value() & _trace.intValue()) != 0) {
				if (entryClass.value() == 0 || (entryClass.value() & 
								_trace.intValue()) != 0) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Any exception from the tracing path is swallowed and fresult returned unchanged, so tracing
	 * cannot alter the caller's result.
	 */
	public Object exitFunction(Object fresult) {
		try {
			return exitFunction(fresult, false);
		} catch (Exception e) {
			return fresult;
		}
	}

	public Object exitFunction(Object fresult, boolean trace) {
		// Does not check isEnabled itself; print does that before emitting.
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit: ");
					if (fresult != null) {
						String fresultstring;
						int flen;

						fresultstring = fresult.toString();
						if (fresultstring != null) {
							flen = fresultstring.length();
							// Unless trace is true, results longer than 32 characters become the
							// first 16 and the trimmed last 16 joined by "...", with newlines,
							// returns and tabs turned to spaces. A 40-character result keeps
							// characters 0 to 15 and 24 to 39.
							if (flen > 32) {
								if (trace) {
									s.append(fresultstring);
								} else {
									String fstr;
									String lstr;

									fstr = fresultstring.substring(0, 16)
											.replace('\n', ' ').replace('\r',
													' ').replace('\t', ' ');
									lstr = fresultstring.substring(flen - 16,
											flen).trim().replace('\n', ' ')
											.replace('\r', ' ')
											.replace('\t', ' ');
									s.append(fstr).append("...").append(lstr);
								}
							} else {
								s.append(fresultstring);
							}
						} else {
							s.append(" null");
						}
					} else {
						s.append(" null");
					}
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

	/**
	 * The primitive overloads apply the same checks and differ only in the label, such as "Exit
	 * (int) ", written before the value.
	 */
	public boolean exitFunction(boolean fresult) {
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit ");
					if (fresult) {
						s.append("true");
					} else {
						s.append("false");
					}
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

	public byte exitFunction(byte fresult) {
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit (byte) ");
					s.append(fresult);
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

	public short exitFunction(short fresult) {
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit (short) ");
					s.append(fresult);
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

	public char exitFunction(char fresult) {
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit (char) ");
					s.append(fresult);
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

	public int exitFunction(int fresult) {
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit (int) ");
					s.append(fresult);
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

	public float exitFunction(float fresult) {
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit (float) ");
					s.append(fresult);
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

	public double exitFunction(double fresult) {
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit (double) ");
					s.append(fresult);
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

	public long exitFunction(long fresult) {
		if (entryClass != entryOf.NoTrace) {
			if ((entryClass.value() & _trace.intValue()) != 0) {
				if (isTracing(classOf.Flow)) {
					RasStringBuffer s;

					s = RasStringBuffer.make();
					s.append("Exit (long) ");
					s.append(fresult);
					print(s.toString());
					RasStringBuffer.release(s);
				}
			}
		}
		return fresult;
	}

}

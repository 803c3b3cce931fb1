package candle.kjr.trace;

import candle.kjr.JR_Globals;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * One trace record: an entry (kind 1), an exit (kind 2) or a text (kind 3) of a Function, with
 * the time and thread it was made in. trace() writes it to the trace output.
 */
public class Item {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private static final DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private static final String[] kinds = { "", "Entry", "Exit", "" };

	final int kind;

	final Function fcn;

	final String info;

	/**
	 * Time and thread are taken when the record is made, not when the spooler writes it, so
	 * spooled records show the caller's thread.
	 */
	final LocalDateTime time = LocalDateTime.now();

	final String thread = Thread.currentThread().getName();

	private Item(int kind, Function fcn, String info) {
		this.kind = kind;
		this.fcn = fcn;
		this.info = info;
	}

	public static Item make(int kind, Function fcn, String info) {
		return new Item(kind, fcn, info);
	}

	public void trace() {
		Unit u = fcn._unit;
		// A Function without a unit shows only its id.
		String where = (u == null ? "" : u.comp + "." + u.file + ".") + fcn.id;
		// Kind 3 prints info, 1 and 2 print Entry or Exit; a kind outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		Client.out.println(stamp.format(time) + " [" + thread + "] " + where + " " + (kind == 3 ? info : kinds[kind]));
	}
}

// Stands in for the terminal emulator's presentation space: rows x cols of text with a cursor; keys sent are typed at the cursor.
package com.ibm.eNetwork.ECL;

import com.ibm.eNetwork.ECL.event.ECLPSEvent;
import com.ibm.eNetwork.ECL.event.ECLPSListener;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

// Positions count from 1 (row 1, column 1 is position 1). With no host the screen is unformatted: one input field.
public class ECLPS {
	private final int rows, cols;
	private final char[] text;
	private final ECLOIA oia;
	private final ECLFieldList fields;
	private final Map<ECLPSListener, Integer> listeners = new LinkedHashMap<>();
	private int cursor; // 0-based

	ECLPS(int rows, int cols, ECLOIA oia) {
		this.rows = rows;
		this.cols = cols;
		this.oia = oia;
		text = new char[rows * cols];
		Arrays.fill(text, ' ');
		fields = new ECLFieldList(new ECLField(this, 0, text.length));
	}

	public synchronized void RegisterPSEvent(ECLPSListener l, int type) {
		listeners.put(l, type);
	}

	public synchronized void UnregisterPSEvent(ECLPSListener l, int type) {
		listeners.remove(l, type);
	}

	public int GetSize() {
		return text.length;
	}

	public int GetSizeRows() {
		return rows;
	}

	public int GetSizeCols() {
		return cols;
	}

	public ECLFieldList GetFieldList() {
		return fields;
	}

	public synchronized int GetCursorPos() {
		return cursor + 1;
	}

	public synchronized int GetCursorRow() {
		return cursor / cols + 1;
	}

	public synchronized int GetCursorCol() {
		return cursor % cols + 1;
	}

	public int ConvertRowColToPos(int row, int col) throws ECLErr {
		if (row < 1 || row > rows || col < 1 || col > cols) {
			throw new ECLErr("No position at row " + row + ", column " + col);
		}
		return (row - 1) * cols + col;
	}

	public void SetCursorPos(int row, int col) throws ECLErr {
		SetCursorPos(ConvertRowColToPos(row, col));
	}

	public void SetCursorPos(int pos) throws ECLErr {
		String before = state();
		synchronized (this) {
			cursor = index(pos);
		}
		changed(before);
	}

	// copies up to len characters from pos; returns how many
	public synchronized int GetString(char[] buf, int bufLen, int pos, int len) throws ECLErr {
		int from = index(pos), n = Math.min(Math.min(len, bufLen), text.length - from);
		System.arraycopy(text, from, buf, 0, n);
		return n;
	}

	// the position where the string is found searching from pos (forward for 1, else backward), or 0
	public synchronized int SearchString(String s, int pos, int dir) throws ECLErr {
		String all = new String(text);
		return (dir == 1 ? all.indexOf(s, index(pos)) : all.lastIndexOf(s, index(pos))) + 1;
	}

	public void SendKeys(String keys, int row, int col) throws ECLErr {
		SetCursorPos(row, col);
		SendKeys(keys);
	}

	public void SendKeys(String keys, int pos) throws ECLErr {
		SetCursorPos(pos);
		SendKeys(keys);
	}

	// text is typed at the cursor; keys are named in brackets, e.g. [enter], [pf3], [tab], [eraseeof]
	public void SendKeys(String keys) {
		String before = state();
		boolean aid = false;
		synchronized (this) {
			for (int i = 0; i < keys.length(); i++) {
				int end = keys.indexOf(']', i);
				if (keys.charAt(i) != '[' || end < 0) {
					text[cursor] = keys.charAt(i);
					cursor = (cursor + 1) % text.length;
					continue;
				}
				// Key names other than those handled below have no effect here, whereas the
				// library's presentation space also acts on others, such as cursor moves.
				String key = keys.substring(i + 1, end).toLowerCase();
				i = end;
				if (key.equals("clear") || key.equals("erinp")) {
					Arrays.fill(text, ' ');
					cursor = 0;
				} else if (key.equals("eraseeof")) {
					Arrays.fill(text, cursor, text.length, ' ');
				} else if (key.equals("home") || key.equals("tab")) {
					cursor = 0; // the start of the next (only) input field
				} else if (key.equals("backspace") && cursor > 0) {
					text[--cursor] = ' ';
				}
				aid |= key.startsWith("enter") || key.startsWith("pf") || key.startsWith("pa") || key.equals("clear")
						|| key.equals("sysreq");
			}
		}
		changed(before);
		if (aid) { // sent to the host: the keyboard locks until it answers, and no host is there to answer
			oia.setStatusFlags(ECLOIA.LOCKED);
			oia.setStatusFlags(0);
		}
	}

	synchronized char[] text() {
		return text;
	}

	synchronized String state() {
		return new String(text) + cursor;
	}

	// the listeners hear of the screen or cursor having changed since the state given
	void changed(String before) {
		Map<ECLPSListener, Integer> ls;
		synchronized (this) {
			if (state().equals(before)) {
				return;
			}
			ls = new LinkedHashMap<>(listeners);
		}
		ls.forEach((l, type) -> l.PSNotifyEvent(new ECLPSEvent(this, type)));
	}

	void stopped() {
		Map<ECLPSListener, Integer> ls;
		synchronized (this) {
			ls = new LinkedHashMap<>(listeners);
		}
		ls.keySet().forEach(l -> l.PSNotifyStop(this, 0));
	}

	private int index(int pos) throws ECLErr {
		if (pos < 1 || pos > text.length) {
			throw new ECLErr("No position " + pos);
		}
		return pos - 1;
	}
}

// Stands in for the terminal emulator's terminal bean: shows its session's screen as plain text and sends the keys typed on it;
// it keeps the host, port, LU group and terminal type it is to connect with (no host is reached).
package com.ibm.eNetwork.beans.HOD;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLPS;
import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.ECL.event.ECLPSEvent;
import com.ibm.eNetwork.ECL.event.ECLPSListener;
import com.ibm.eNetwork.beans.HOD.event.OIAEvent;
import com.ibm.eNetwork.beans.HOD.event.OIAListener;
import com.ibm.eNetwork.beans.HOD.event.SendKeyEvent;
import com.ibm.eNetwork.beans.HOD.event.SendKeyListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Terminal extends JPanel {
	private final List<SendKeyListener> keyListeners = new CopyOnWriteArrayList<>();
	private final List<OIAListener> oiaListeners = new CopyOnWriteArrayList<>();
	private final ECLSession session = new ECLSession(24, 80,
			flags -> oiaListeners.forEach(l -> l.OIAEvent(new OIAEvent(this, flags))));
	private final JTextArea screen = new JTextArea(24, 80);
	private String host;
	private String port;
	private String luGroup;
	private String terminalType;

	public Terminal() {
		super(new BorderLayout());
		screen.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		screen.setEditable(false);
		screen.getCaret().setVisible(true);
		screen.setFocusTraversalKeysEnabled(false);
		screen.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (!Character.isISOControl(e.getKeyChar())) {
					send(String.valueOf(e.getKeyChar()), e);
				}
			}

			public void keyPressed(KeyEvent e) {
				int code = e.getKeyCode();
				if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) {
					send("[pf" + (code - KeyEvent.VK_F1 + (e.isShiftDown() ? 13 : 1)) + "]", e);
				} else {
					int i = "\n\t\u001b\b".indexOf(e.getKeyChar());
					send(i >= 0 ? new String[] { "[enter]", "[tab]", "[clear]", "[backspace]" }[i]
							: code == KeyEvent.VK_HOME ? "[home]" : code == KeyEvent.VK_END ? "[eraseeof]" : null, e);
				}
			}
		});
		add(screen, BorderLayout.CENTER);
		session.GetPS().RegisterPSEvent(new ECLPSListener() {
			public void PSNotifyEvent(ECLPSEvent e) {
				SwingUtilities.invokeLater(Terminal.this::refresh);
			}

			public void PSNotifyStop(ECLPS ps, int reason) {
			}

			public void PSNotifyError(ECLPS ps, ECLErr err) {
			}
		}, 1);
		refresh();
	}

	public ECLSession getECLSession() {
		return session;
	}

	public void addSendKeyListener(SendKeyListener l) {
		keyListeners.add(l);
	}

	public void removeSendKeyListener(SendKeyListener l) {
		keyListeners.remove(l);
	}

	public void addOIAListener(OIAListener l) {
		oiaListeners.add(l);
	}

	public void removeOIAListener(OIAListener l) {
		oiaListeners.remove(l);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setLUGroup(String luGroup) {
		this.luGroup = luGroup;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	/**
	 * The host, port, LU group and terminal type set on this stub are never handed to the session,
	 * whereas the real bean uses them to connect.
	 */
	public void startCommunication() {
		session.startCommunication();
	}

	public void stopCommunication() {
		session.stopCommunication();
	}

	public int getFontSize() {
		return screen.getFont().getSize();
	}

	public void setFontSize(int size) {
		screen.setFont(screen.getFont().deriveFont((float) size));
	}

	// the listeners hear the keys, then they are typed into the screen; the key typed is the terminal's alone
	private void send(String keys, KeyEvent typed) {
		if (keys != null) {
			typed.consume();
			SendKeyEvent e = new SendKeyEvent(this, keys);
			keyListeners.forEach(l -> l.sendKeys(e));
			session.GetPS().SendKeys(keys);
		}
	}

	private void refresh() {
		ECLPS ps = session.GetPS();
		int cols = ps.GetSizeCols();
		char[] all = new char[ps.GetSize()];
		StringBuilder sb = new StringBuilder();
		try {
			ps.GetString(all, all.length, 1, all.length);
		} catch (ECLErr e) {
		}
		for (int r = 0; r < ps.GetSizeRows(); r++) {
			sb.append(all, r * cols, cols).append(r + 1 < ps.GetSizeRows() ? "\n" : "");
		}
		screen.setText(sb.toString());
		screen.setCaretPosition((ps.GetCursorRow() - 1) * (cols + 1) + ps.GetCursorCol() - 1);
	}
}

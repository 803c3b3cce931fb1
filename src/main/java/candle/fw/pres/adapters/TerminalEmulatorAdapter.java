package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.TerminalEmulatorDialog;
import candle.fw.pres.dialogs.TerminalEmulatorUserPassDialog;
import candle.fw.pres.dialogs.TerminalScriptEditor;
import candle.fw.pres.dialogs.TerminalScriptPrompt;
import candle.fw.pres.dialogs.TerminalScriptsDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.eNetwork.beans.HOD.Terminal;
import com.ibm.eNetwork.beans.HOD.event.OIAEvent;
import com.ibm.eNetwork.beans.HOD.event.OIAListener;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The terminal emulator view: a terminal session with a tool bar (connect or disconnect, manage
 * scripts, record a new script, edit a script, stop the script) and a status line. Its state holds
 * the connection: "-5200" host, "-5201" port, "-5202" LU group, "-5203" terminal type, "-5221"
 * values fetched from the query, "-5210" connect when shown, "-5204" the startup script. A view with
 * no host (or the one of a cancelled dialog) asks for one (TerminalEmulatorDialog). Values from the
 * query: each connection takes the first host name of the view's query result, with the user's
 * credentials (TerminalEmulatorUserPassDialog, which may change the host, port and LU group), and
 * scripts read them as USERID and PASSWORD. The scripts are the portal server's (TERMINAL_SCRIPT
 * requests), a user's local ones among them; the view plays and records them on its terminal.
 */
public class TerminalEmulatorAdapter extends PresentationAdapter
	implements TerminalScriptMgr, TerminalScriptMonitor, ActionListener, OIAListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TerminalEmulatorAdapter", "candle.fw.pres.adapters", "1.0");

	private static final Bundle bundle = KfwBundle.getBundle();
	private static final String DEFAULT_TYPE = "IBM 3270 (24x80)";
	/** The credentials users chose to keep, by the host they are for ("*": for all hosts). */
	private static final Hashtable credentials = new Hashtable();

	private final Terminal terminal = new Terminal();
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JLabel status = new JLabel(" ");
	private final JButton connection = button("TRM113", "TRM114");
	private final JButton manage = button("TRM111", "TRM112");
	private final JButton record = button("TRM109", "TRM110");
	private final JButton edit = button("TRM107", "TRM108");
	private final JButton stop = button("TRM117", "TRM118");
	private final Vector listeners = new Vector();
	private Hashtable scriptTable;
	private TerminalScriptHOD player;
	private TerminalScriptHOD recorder;
	private PropertySet user;
	private String connected;
	private String failure;
	private boolean shown;

	public TerminalEmulatorAdapter()
	{
		Function f = unit.entry(entryOf.Public, "TerminalEmulatorAdapter()");
		JToolBar tools = new JToolBar();
		tools.setFloatable(false);
		JButton[] buttons = { connection, manage, record, edit, stop };
		for (int i = 0; i < buttons.length; i++)
		{
			tools.add(buttons[i]);
			buttons[i].addActionListener(this);
		}
		panel.add(tools, BorderLayout.NORTH);
		panel.add(terminal, BorderLayout.CENTER);
		panel.add(status, BorderLayout.SOUTH);
		terminal.stopCommunication();
		terminal.addOIAListener(this);
		// connects once first shown, unless it is the preview of a properties dialog ("-4066")
		panel.addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && panel.isShowing() && !shown)
			{
				shown = true;
				if (getProperty("-4066") == null && Boolean.TRUE.equals(state().getProperty("-5210", Boolean.TRUE)))
					SwingUtilities.invokeLater(this::connect);
			}
		});
		showStatus();
		f.exit();
	}

	private static JButton button(String text, String image)
	{
		return new JButton(bundle.getString(text), new ImageIcon(KfwImageBundle.getBundle().getImage(image)));
	}

	public Object getComponent()
	{
		return panel;
	}

	/** The view's state, kept in a PBasedModel (as its properties page edits it). */
	private MutablePBased state()
	{
		if (!(getState() instanceof PBasedModel))
		{
			PBasedModel state = new PBasedModel();
			if (getState() != null)
				state.setProperties(getState().getProperties());
			setState(state);
		}
		return getState();
	}

	/** A connection value ("-5200" host, "-5201" port, "-5202" LU group): the state's, or the query's with the credentials. */
	private Object value(String key, Object none)
	{
		Object v = (Boolean.TRUE.equals(state().getProperty("-5221")) && user != null ? user : state()).getProperty(key);
		return v != null ? v : none;
	}

	/** The connection shown in the status line: host, port, LU group and terminal type. */
	private String connectionText()
	{
		return bundle.getString("TRM220", new Object[] { value("-5200", ""), String.valueOf(value("-5201", "23")), value("-5202", ""),
			getActiveTerminalType() });
	}

	/** The view's connection settings, as its state holds them. */
	private String settings()
	{
		MutablePBased s = state();
		return s.getProperty("-5200") + "|" + s.getProperty("-5201") + "|" + s.getProperty("-5202") + "|" + getActiveTerminalType() + "|"
			+ s.getProperty("-5221");
	}

	/** Connects with the view's settings, asking first for those it lacks; a view with no host fails. */
	void connect()
	{
		Function f = unit.entry(entryOf.Public, "connect()");
		MutablePBased s = state();
		failure = null;
		if (Boolean.TRUE.equals(s.getProperty("-5221")) ? askCredentials() : hostGiven() || askConnection())
		{
			if (!hostGiven())
				failure = bundle.getString("TRM219") + " " + connectionText();
			else
			{
				connected = settings();
				terminal.setHost(String.valueOf(value("-5200", "")));
				terminal.setPort(String.valueOf(value("-5201", "23")));
				terminal.setLUGroup(String.valueOf(value("-5202", "")));
				terminal.setTerminalType(getActiveTerminalType());
				terminal.startCommunication();
				if (getStartupScript().length() > 0)
					startPlayer(getStartupScript());
			}
		}
		if (f.isTracing(classOf.Detail))
			f.print("Connection " + connectionText() + (failure != null ? " failed" : ""));
		showStatus();
		f.exit();
	}

	/** Whether a host is named: not none, nor the one a cancelled connection dialog gives. */
	private boolean hostGiven()
	{
		String host = String.valueOf(value("-5200", ""));
		return host.length() > 0 && !host.equals(bundle.getString("TRM027"));
	}

	private void disconnect()
	{
		stopPlayer();
		stopRecorder();
		connected = null;
		terminal.stopCommunication();
	}

	private boolean askConnection()
	{
		TerminalEmulatorDialog d = new TerminalEmulatorDialog(panel);
		d.run();
		if (!d.getReturnCode())
			return false;
		MutablePBased s = state();
		s.putProperty("-5200", d.getHost());
		s.putProperty("-5201", d.getPort());
		s.putProperty("-5203", d.getTerminalType());
		s.putProperty("-5221", Boolean.valueOf(d.isFetchValuesFromQuery()));
		changed();
		return !d.isFetchValuesFromQuery() || askCredentials();
	}

	/** The first host name ("hostname") of the view's query result: of its managed system, or of the first of its systems. */
	private String queryHost()
	{
		PBasedTree tree = getModel() instanceof PBasedTree ? (PBasedTree) getModel() : null;
		Object root = tree != null ? tree.getRootNode() : getModel();
		Enumeration systems = tree != null && root != null ? tree.childNodes(root) : null;
		for (Object node = root; node != null; node = systems != null && systems.hasMoreElements() ? systems.nextElement() : null)
			if (node instanceof PBased && ((PBased) node).getProperty("hostname") != null)
				return String.valueOf(((PBased) node).getProperty("hostname"));
		return "";
	}

	/** The host the query gives and the user's credentials for it (kept ones offered); false when cancelled. */
	private boolean askCredentials()
	{
		String target = queryHost();
		PropertySet kept = (PropertySet) credentials.get(credentials.containsKey(target) ? target : "*");
		TerminalEmulatorUserPassDialog d = new TerminalEmulatorUserPassDialog(panel);
		d.setQueryHost(target);
		d.setQueryPort(Integer.valueOf(23));
		d.setQueryLUGroup("");
		if (kept != null)
		{
			d.setStoredCredentials((String) kept.getProperty("USERID"), (String) kept.getProperty("PASSWORD"), kept == credentials.get("*"));
			if (Boolean.TRUE.equals(kept.getProperty("CHANGED")))
				d.setStoredHostValues((String) kept.getProperty("-5200"), (Integer) kept.getProperty("-5201"), (String) kept.getProperty("-5202"));
		}
		d.run();
		if (!d.getReturnCode())
			return false;
		user = new PropertySet();
		String[] keys = { "USERID", "PASSWORD", "-5200", "-5201", "-5202", "CHANGED" };
		Object[] values = { d.getUserID(), new String(d.getPassword()), d.getHost(), d.getPort(), d.getLUGroup(),
			Boolean.valueOf(d.isChangeHostValues()) };
		for (int i = 0; i < keys.length; i++)
			user.putProperty(keys[i], values[i]);
		credentials.remove(target);
		if (d.isStoreValues())
			credentials.put(d.isUseCredentialsForAll() ? "*" : target, user);
		return true;
	}

	private void changed()
	{
		Workspace ws = getWorkspace();
		if (ws != null)
			ws.setWorkspaceChanged(true);
	}

	/** The status line: a failed connection, the script recording or running, or whether the terminal is connected. */
	private void showStatus()
	{
		SwingUtilities.invokeLater(() -> {
			boolean ready = terminal.getECLSession().IsCommReady();
			status.setText(failure != null ? failure : recorder != null ? bundle.getString("TRM115", recorder.getName())
				: player != null ? bundle.getString("TRM116", player.getName())
				: ready ? bundle.getString("TRM100") + " " + connectionText() : bundle.getString("TRM101"));
			record.setEnabled(ready && recorder == null && player == null
				&& UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"));
			stop.setEnabled(recorder != null || player != null);
		});
	}

	public void OIAEvent(OIAEvent e)
	{
		showStatus();
	}

	public void actionPerformed(ActionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		Object source = e.getSource();
		if (source == connection && terminal.getECLSession().IsCommReady())
			disconnect();
		else if (source == connection)
			connect();
		else if (source == manage)
			new TerminalScriptsDialog(panel, this).run();
		else if (source == edit)
		{
			TerminalScriptEditor editor = new TerminalScriptEditor("", this);
			editor.setModal(true);
			editor.run();
		}
		else if (source == record)
		{
			TerminalScriptPrompt prompt = new TerminalScriptPrompt(panel, this, bundle.getString("TRM300"));
			prompt.run();
			if (prompt.getScriptName() != null)
				startRecorder(prompt.getScriptName(), prompt.getTimeout(), prompt.getLocalScript(), prompt.getNoEdit());
		}
		else if (source == stop && recorder != null)
			stopRecorder();
		else if (source == stop)
			stopPlayer();
		showStatus();
		f.exit();
	}

	/** Applies changed connection settings (from the properties) by connecting again. */
	public void updateComponentFromState()
	{
		state();
		if (connected != null && !connected.equals(settings()))
		{
			disconnect();
			connect();
		}
	}

	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public, "cleanup()");
		disconnect();
		terminal.removeOIAListener(this);
		listeners.clear();
		super.cleanup();
		f.exit();
	}

	//=========================== the scripts ================================

	public Enumeration scripts()
	{
		scriptTable = new Hashtable();
		Object all = request(0, null);
		for (Enumeration e = all instanceof Sequence ? ((Sequence) all).elements() : null; e != null && e.hasMoreElements();)
		{
			PBased p = (PBased) e.nextElement();
			TerminalScript s = new TerminalScript();
			s.setName((String) p.getProperty("-1020"));
			s.setText((String) p.getProperty("TEXT", ""));
			s.setScriptTerminalType((String) p.getProperty("-5203", ""));
			s.setLocal(Boolean.TRUE.equals(p.getProperty("LOCAL")));
			s.setNoEdit(Boolean.TRUE.equals(p.getProperty("NOEDIT")));
			s.setTimeout(((Number) p.getProperty("TIMEOUT", Integer.valueOf(60000))).intValue());
			scriptTable.put(key(s), s);
		}
		return scriptTable.keys();
	}

	private static String key(TerminalScript s)
	{
		return (s.getLocal() ? " " : "") + s.getName();
	}

	public TerminalScript getScript(String name)
	{
		if (scriptTable == null)
			scripts();
		return name == null ? null : (TerminalScript) scriptTable.get(name);
	}

	/** Keeps the script (for this terminal's type when it has none); an unnamed or product provided one is refused. */
	public void putScript(TerminalScript script)
	{
		if (script.getScriptTerminalType().length() == 0)
			script.setScriptTerminalType(getActiveTerminalType());
		if (allowed(script.getName(), getScript(key(script))))
			request(1, script);
		scripts();
	}

	public void removeScript(String name)
	{
		TerminalScript script = getScript(name);
		if (script != null && allowed(script.getName(), script))
			request(2, script);
		scripts();
	}

	private boolean allowed(String name, TerminalScript kept)
	{
		String refusal = name.trim().length() == 0 ? bundle.getString("TRM211")
			: kept != null && kept.isImmutable() ? bundle.getString("TRM222", bundle.getString("TRM309"), name) : null;
		if (refusal != null)
			JOptionPane.showMessageDialog(panel, refusal, bundle.getString("TRM221"), JOptionPane.ERROR_MESSAGE);
		return refusal == null;
	}

	/** A TERMINAL_SCRIPT request of the user: 0 the scripts for all and the user's own, 1 keep the script, 2 delete it. */
	private Object request(int operation, TerminalScript script)
	{
		Function f = unit.entry(entryOf.Private, "request(int,TerminalScript)");
		Object result = null;
		try
		{
			PBasedRequest r = RequestFactory.makeRequest("TERMINAL_SCRIPT", operation, "TERMINAL_SCRIPT", script == null ? "" : key(script));
			r.putConstraint("-12000", UserManager.getCurrentUser().getProperty("-12000"));
			if (script != null)
			{
				PropertySet p = new PropertySet();
				p.putProperty("-1020", script.getName());
				p.putProperty("TEXT", script.getText());
				p.putProperty("-5203", script.getScriptTerminalType());
				p.putProperty("LOCAL", Boolean.valueOf(script.getLocal()));
				p.putProperty("NOEDIT", Boolean.valueOf(script.getNoEdit()));
				p.putProperty("TIMEOUT", Integer.valueOf(script.getTimeout()));
				r.setObject(p);
			}
			r.execute();
			result = r.getResult();
		}
		catch (Exception e)
		{
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: TERMINAL_SCRIPT " + operation + ": " + e);
			if (operation != 0)
				JOptionPane.showMessageDialog(panel, String.valueOf(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e),
					bundle.getString("TRM221"), JOptionPane.ERROR_MESSAGE);
		}
		return f.exitFunction(result);
	}

	public String getActiveTerminalType()
	{
		String type = (String) state().getProperty("-5203", "");
		return type.length() > 0 ? type : DEFAULT_TYPE;
	}

	public String getStartupScript()
	{
		return (String) state().getProperty("-5204", "");
	}

	public void setStartupScript(String name)
	{
		state().putProperty("-5204", name);
	}

	public void addScriptListener(TerminalScript.RuntimeListener listener)
	{
		listeners.addElement(listener);
	}

	public void removeScriptListener(TerminalScript.RuntimeListener listener)
	{
		listeners.removeElement(listener);
	}

	private void tell(TerminalScript script, int state)
	{
		script.state = state;
		TerminalScript.StateEvent event = new TerminalScript.StateEvent(script, state);
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((TerminalScript.RuntimeListener) all[i]).scriptStateEvent(event);
		showStatus();
	}

	public boolean isPlayerActive()
	{
		return player != null;
	}

	public boolean isRecorderActive()
	{
		return recorder != null;
	}

	/** Plays the script on its own thread; false when none is connected, busy, or the script has no such name or a fault. */
	public boolean startPlayer(String name)
	{
		Function f = unit.entry(entryOf.Public, "startPlayer(String)");
		TerminalScript script = getScript(name);
		if (script == null || player != null || recorder != null || !terminal.getECLSession().IsCommReady())
			return f.exitFunction(false);
		try
		{
			TerminalScriptYaccClass.evaluate(this, script.getText(), true);
		}
		catch (RuntimeException e)
		{
			if (f.isTracing(classOf.Error))
				f.print("Script " + name + ": " + e.getMessage());
			return f.exitFunction(false);
		}
		TerminalScriptHOD hod = player = new TerminalScriptHOD(terminal, this);
		hod.setName(script.getName());
		hod.setText(script.getText());
		hod.setTimeout(script.getTimeout());
		hod.active = true;
		tell(hod, TerminalScript.PLAYING);
		new Thread(() -> {
			hod.evaluate();
			SwingUtilities.invokeLater(() -> {
				hod.active = false;
				player = null;
				tell(hod, TerminalScript.ENDED);
			});
		}, "Terminal script " + name).start();
		return f.exitFunction(true);
	}

	public void stopPlayer()
	{
		if (player != null)
			player.active = false;
	}

	public boolean startRecorder(String name, int timeout, boolean local, boolean noEdit)
	{
		if (recorder != null || player != null || !terminal.getECLSession().IsCommReady())
			return false;
		recorder = new TerminalScriptHOD(terminal, this);
		recorder.setName(name);
		recorder.setTimeout(timeout);
		recorder.setLocal(local);
		recorder.setNoEdit(noEdit);
		recorder.active = true;
		recorder.recorderInit();
		tell(recorder, TerminalScript.RECORDING);
		return true;
	}

	/** Ends the recording and keeps the script recorded. */
	public boolean stopRecorder()
	{
		TerminalScriptHOD hod = recorder;
		if (hod == null)
			return false;
		hod.recorderTerm();
		hod.active = false;
		hod.setText(hod.recordedText());
		recorder = null;
		putScript(hod);
		tell(hod, TerminalScript.ENDED);
		return true;
	}

	public TerminalInterface getTerminal()
	{
		return player;
	}

	/** USERID and PASSWORD: the credentials given for the connection. */
	public Object getVariable(String name)
	{
		return user == null ? null : user.getProperty(name);
	}
}

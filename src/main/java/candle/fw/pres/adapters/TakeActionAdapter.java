/*
 * Builds a panel of a header label, an editable action combo, a command field and a system list,
 * then loads it in initialize through two model requests: the command table fills the combo and
 * the managed systems fill nodes. Choosing an action copies its command and refilters the list
 * from nodes by affinity. The caret, list and combo events all re-run syncSend, so the send button
 * tracks both inputs. The button is handed in by setSendButton; send gathers the inputs on the
 * event thread and runs one request per system on a worker thread that reports to the status
 * dialog.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.InvalidObjException;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.dialogs.ActionStatusDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The take action view: the actions of the command table (COMMAND 0 of "CCT-COMMAND_TABLE"), the
 * command of the one chosen (editable) and the managed systems whose affinity it shares, the
 * navigator's system chosen at first. The send button, enabled while a command and a system are
 * chosen, sends the command to each system chosen (COMMAND 1, object type "ACTION", the system the
 * id) and shows each system's answer in an action status dialog, which can pause or cancel the rest.
 */
public class TakeActionAdapter extends PresentationAdapter implements ActionListener, CaretListener, ListSelectionListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TakeActionAdapter", "candle.fw.pres.adapters", "1.0");

	private static final Bundle bundle = KfwBundle.getBundle();

	private JPanel panel = new JPanel(new BorderLayout(5, 5));
	private JLabel header = new JLabel();
	private JComboBox actions = new JComboBox();
	private JTextField command = new JTextField(40);
	private DefaultListModel systems = new DefaultListModel();
	private JList destinations = new JList(systems);
	/**
	 * Every managed system loaded by initialize, kept so fill can refilter for each action without
	 * asking the server again; systems holds only the ids that pass.
	 */
	private Vector nodes = new Vector();
	/**
	 * Null until setSendButton; registerComponentListeners adds this as its listener only if it
	 * was set before that call.
	 */
	private JButton send;

	public TakeActionAdapter() {
		JPanel action = new JPanel(new GridLayout(2, 1, 5, 5)), list = new JPanel(new BorderLayout());
		action.setBorder(BorderFactory.createTitledBorder(bundle.getString("TA_ACTION_TEXT")));
		action.add(actions);
		action.add(command);
		list.setBorder(BorderFactory.createTitledBorder(bundle.getString("TA_DESCRIPT_TEXT")));
		list.add(new JScrollPane(destinations));
		panel.add(header, BorderLayout.NORTH);
		panel.add(action, BorderLayout.CENTER);
		panel.add(list, BorderLayout.SOUTH);
		actions.setEditable(true);
		actions.setToolTipText(bundle.getString("TA_SELACT_TEXT_TEXT"));
		header.setVisible(false);
	}

	public Object getComponent() {
		return panel;
	}

	/** A text shown above the view; null shows none. */
	public void setHeader(String text) {
		header.setText(text);
		header.setVisible(text != null);
	}

	public void setSendButton(JButton button) {
		send = button;
		syncSend();
	}

	/** Loads the actions and the managed systems. */
	public Object initialize(MutablePBased definition) throws InvalidObjException {
		Function f = unit.entry(entryOf.Public, "initialize(MutablePBased)");
		super.initialize(definition);
		// Index 0 is this prompt, which actionPerformed and send treat as no action chosen.
		actions.addItem(bundle.getString("TA_SELACT_NAME_TEXT"));
		// request gives null on any failure, so the loop then adds nothing and only the prompt is
		// offered.
		PBasedTable table = (PBasedTable) request("COMMAND", 0, "COMMAND", "CCT-COMMAND_TABLE", null);
		for (int i = 0; table != null && i < table.getRowCount(); i++)
			actions.addItem(new Choice(new PBasedTable.Row(table, table.getRow(i))));
		PBased managed = (PBased) request("MANAGEDSYSTEMS", 0, "-16601", "", null);
		// A failed request or a missing list property leaves the enumeration null, which ends the
		// loop at once.
		Sequence list = managed == null ? null : (Sequence) managed.getProperty("-1043");
		for (Enumeration e = list == null ? null : list.elements(); e != null && e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		// With no affinity every known system is offered until an action is chosen.
		fill(null);
		// Selects the navigator's chosen system by its id when it is among those listed, scrolling
		// it into view.
		PBasedModel selected = getWorkspace() == null ? null : getWorkspace().getNavigator().getSelectedModel();
		if (selected != null)
			destinations.setSelectedValue(selected.getProperty("-1020"), true);
		return f.exitFunction(this);
	}

	public void registerComponentListeners() {
		super.registerComponentListeners();
		actions.addActionListener(this);
		command.addCaretListener(this);
		destinations.addListSelectionListener(this);
		if (send != null)
			send.addActionListener(this);
	}

	public void deregisterComponentListeners() {
		super.deregisterComponentListeners();
		actions.removeActionListener(this);
		command.removeCaretListener(this);
		destinations.removeListSelectionListener(this);
		if (send != null)
			send.removeActionListener(this);
	}

	/** An action chosen fills in its command and the systems of its applications; send sends. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == send) {
			send();
			return;
		}
		Object chosen = actions.getSelectedItem();
		// Taken before fill clears the model, which drops the selection; afterwards those still
		// listed are chosen again, e.g. with A and B chosen and a new action matching only B, just
		// B stays chosen.
		Object[] kept = destinations.getSelectedValues();
		if (chosen instanceof Choice) {
			command.setText((String) ((Choice) chosen).row.getProperty("CCT.CMD"));
			fill((String) ((Choice) chosen).row.getProperty("CCT.AFFINITIES"));
		} else if (chosen != null && actions.getSelectedIndex() != 0)
			command.setText(chosen.toString());
		for (int i = 0; i < kept.length; i++)
			if (systems.contains(kept[i]))
				destinations.addSelectionInterval(systems.indexOf(kept[i]), systems.indexOf(kept[i]));
		syncSend();
	}

	public void caretUpdate(CaretEvent e) {
		syncSend();
	}

	public void valueChanged(ListSelectionEvent e) {
		syncSend();
	}

	// Lists the systems whose affinity meets the action's (all of them for none).
	private void fill(String affinity) {
		systems.clear();
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			PBased node = (PBased) e.nextElement();
			try {
				// An affinity that Affinity cannot parse throws, and the catch below leaves that
				// system out of the list.
				if (affinity == null || affinity.length() == 0
					|| new Affinity(affinity).systems().intersectsWith(new Affinity((String) node.getProperty("-1032")).systems()))
					systems.addElement(node.getProperty("-1020"));
			} catch (Exception x) {
				// a system of unknown affinity is not offered
			}
		}
	}

	private void syncSend() {
		if (send != null)
			send.setEnabled(command.getText().trim().length() > 0 && !destinations.isSelectionEmpty());
	}

	private void send() {
		Function f = unit.entry(entryOf.Private, "send()");
		// The name sent is the chosen action's shown name; typed text gives index -1, so the
		// command text serves as its own name.
		final String cmd = command.getText(), name = actions.getSelectedIndex() > 0 ? actions.getSelectedItem().toString() : cmd;
		// Read on the event thread before the worker starts, so edits made while sending do not
		// change what is sent.
		final Object[] targets = destinations.getSelectedValues();
		final ActionStatusDialog status = new ActionStatusDialog(WindowAdapter.getFrame(panel), bundle.getString("KFWp00003"));
		status.show();
		new Thread("TakeAction") {
			public void run() {
				StringBuffer done = new StringBuffer();
				// Cancelling stops before the next system, not during the request already running.
				for (int i = 0; i < targets.length && !status.wasCanceled(); i++) {
					// Polls every 200 ms while paused, and a cancel also ends the wait.
					while (status.wasPaused() && !status.wasCanceled())
						pause();
					PropertySet c = new PropertySet();
					c.putProperty("CCT.NAME", name);
					c.putProperty("CCT.CMD", cmd);
					Object answer;
					try {
						PBasedRequest r = RequestFactory.makeRequest("COMMAND", 1, "ACTION", targets[i], c);
						r.execute();
						answer = r.getResult();
					} catch (Exception x) {
						// A failed request's message is reported as that system's answer, and the
						// loop goes on to the remaining systems.
						answer = x.getMessage();
					}
					done.append(done.length() > 0 ? "\n" : "").append(targets[i]).append(": ").append(answer);
					// Whole percent of systems done, e.g. with three systems 33, 66, then 100.
					status.updateProgress((i + 1) * 100 / targets.length, name, done.toString());
				}
			}
		}.start();
		f.exit();
	}

	private static void pause() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep clears.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Any failure to make or run the request gives null, so callers must check for it; the
	 * exception is printed only when error tracing is on.
	 */
	private Object request(String type, int op, String objectType, Object id, PBased constraints) {
		Function f = unit.entry(entryOf.Private, "request(String,int,String,Object,PBased)");
		try {
			PBasedRequest r = RequestFactory.makeRequest(type, op, objectType, id, constraints);
			r.execute();
			return f.exitFunction(r.getResult());
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: " + type + " " + id + ": " + e);
			return f.exitFunction(null);
		}
	}

	public void cleanup() {
		super.cleanup();
		nodes.clear();
		systems.clear();
		// With no button, syncSend does nothing afterwards.
		send = null;
	}

	/** An action of the table, shown by its name. */
	private static class Choice {
		final PBased row;

		Choice(PBased row) {
			this.row = row;
		}

		public String toString() {
			// The name is resolved by NamedAttributeHelper and each '~' in it shown as '.'.
			return NamedAttributeHelper.resolveText((String) row.getProperty("CCT.NAME")).replace('~', '.');
		}
	}
}

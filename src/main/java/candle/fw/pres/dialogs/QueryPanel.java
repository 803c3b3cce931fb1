package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Context;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The Query sheet of a view's properties: the query the view shows (its name and description), the
 * button that assigns another from the query editor (QuerySelectionDialog) and the one of the view's
 * page size (PullsizeDialog, its pull size "-2508"). The preview shows the chosen query's rows, or
 * the page of the size taken, at once, in a context of its own; OK or Apply gives the view that
 * context's request (PresentationEditAdapter moves the view into a new context with it).
 */
public class QueryPanel extends EditAdapter implements ActionListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("QueryPanel", "candle.fw.pres.dialogs", "1.0");

	private final JPanel panel = new JPanel(new BorderLayout());
	private final JButton assign = new JButton(KfwBundle.getBundle().getString("KFWc0098q"));
	private final JButton pageSize = new JButton(KfwBundle.getBundle().getString("PULLSIZETITLE"));
	private final JTextField name = new JTextField();
	private final JTextField description = new JTextField();

	public QueryPanel() {
		Function f = unit.entry(entryOf.Public, "QueryPanel()");
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel(ResString.getString("NAME")));
		fields.add(name);
		fields.add(new JLabel(ResString.getString("DESCRIPTION")));
		fields.add(description);
		name.setEditable(false);
		description.setEditable(false);
		JPanel top = new JPanel(new BorderLayout(0, 10));
		top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		top.add(assign, BorderLayout.NORTH);
		top.add(fields, BorderLayout.CENTER);
		top.add(pageSize, BorderLayout.SOUTH);
		panel.add(top, BorderLayout.NORTH);
		assign.addActionListener(this);
		pageSize.addActionListener(this);
		f.exit();
	}

	public Object getComponent() {
		return panel;
	}

	public ResourceGroup createResourceGroup() {
		Function f = unit.entry(entryOf.Public, "createResourceGroup()");
		ResourceGroup group = new ResourceGroup("Query");
		// The group is kept under "-1031" as well as returned.
		putProperty("-1031", group);
		return (ResourceGroup) f.exitFunction(group);
	}

	/** Shows the query the preview's request reads, when the server keeps one of its object type. */
	public void updateFromEditState() {
		Function f = unit.entry(entryOf.Public, "updateFromEditState()");
		PBased query = null;
		PBasedRequest request = request();
		if (request != null && request.getObjectType() != null) {
			try {
				// Asks for the query whose id is the request's object type. Any failure leaves
				// both fields blank.
				PBasedRequest get = RequestFactory.makeRequest("REPORT", 0, "QUERY", request.getObjectType());
				get.execute();
				query = (PBased) get.getResult();
			} catch (Exception e) {
				if (f.isTracing(classOf.Detail))
					f.print("no query " + request.getObjectType() + ": " + e);
			}
		}
		name.setText(query == null ? "" : String.valueOf(query.getProperty("-1022")));
		// A missing description shows as empty text.
		description.setText(query == null ? "" : String.valueOf(query.getProperty("-1023", "")));
		f.exit();
	}

	/**
	 * The query editor, the query chosen with its OK becoming the preview's; or the page size
	 * dialog, the size taken (none for the default) becoming the preview's pull size.
	 */
	public void actionPerformed(ActionEvent e) {
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		if (e.getSource() == pageSize) {
			PBasedPanelDataPool pool = new PBasedPanelDataPool();
			// Seeding the initial value lets the pull size panel show the current size. It also
			// lets isModified tell a change from a cancel or an unchanged OK.
			pool.setInitialValue("-2508", definition().getProperty("-2508"));
			new PullsizeDialog((Dialog) SwingUtilities.getWindowAncestor(panel), pageSize.getText(), pool, null).setVisible(true);
			if (pool.isModified("-2508") && getEditDef() instanceof PresentationAdapter)
				assignQuery((PresentationAdapter) getEditDef(), null, pool.getCurrentValue("-2508"));
			f.exit();
			return;
		}
		QuerySelectionDialog editor = new QuerySelectionDialog((Container) getComponent());
		editor.setVisible(true);
		PBased query = editor.getSelectedQuery();
		if (query != null && getEditDef() instanceof PresentationAdapter)
			assignQuery((PresentationAdapter) getEditDef(), query, definition().getProperty("-2508"));
		f.exit();
	}

	/** A context of the preview's own whose request (a REPORT of the query, or the one it has) of the pull size restores its model. */
	private void assignQuery(PresentationAdapter preview, PBased query, Object pull) {
		Function f = unit.entry(entryOf.Private, "assignQuery(PresentationAdapter,PBased,Object)");
		Context old = preview.getContext();
		PropertySet def = new PropertySet();
		PBased oldDef = definition();
		// Everything but the pull size is copied. A null pull then drops the size (the default)
		// instead of keeping the old one.
		for (Enumeration e = oldDef.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (!key.equals("-2508"))
				def.putProperty(key, oldDef.getProperty(key));
		}
		if (pull != null)
			def.putProperty("-2508", pull);
		if (query != null) {
			def.putProperty("-1021", PBasedRequest.class.getName());
			def.putProperty("-2001", "REPORT");
			def.putProperty("-2030", Integer.valueOf(0));
			// The query's id goes into both "-2002" and "-2003".
			def.putProperty("-2002", query.getProperty("-1020"));
			def.putProperty("-2003", query.getProperty("-1020"));
		}
		// The new context first takes over every property of the old one. The preview then leaves
		// the old context, and the new context restores the model with the new definition.
		Context ctx = new Context(null, preview);
		for (Enumeration e = old != null ? old.propertyNames() : null; e != null && e.hasMoreElements();) {
			String key = (String) e.nextElement();
			ctx.putProperty(key, old.getProperty(key));
		}
		if (old != null)
			old.removeAdapter(preview);
		ctx.restoreModel(def, getEditModelContext(), 0);
		if (query != null) {
			name.setText(String.valueOf(query.getProperty("-1022")));
			description.setText(String.valueOf(query.getProperty("-1023", "")));
		}
		f.exit();
	}

	/** The request definition of the preview's context (empty without one). */
	private PBased definition() {
		Object preview = getEditDef();
		Context ctx = preview instanceof PresentationAdapter ? ((PresentationAdapter) preview).getContext() : null;
		// An empty set stands for no definition, so callers need no null check.
		return ctx != null && ctx.getProperty("-2000") instanceof PBased ? (PBased) ctx.getProperty("-2000") : new PropertySet();
	}

	private PBasedRequest request() {
		Object preview = getEditDef();
		Context ctx = preview instanceof PresentationAdapter ? ((PresentationAdapter) preview).getContext() : null;
		return ctx != null ? ctx.getModelRequest() : null;
	}
}

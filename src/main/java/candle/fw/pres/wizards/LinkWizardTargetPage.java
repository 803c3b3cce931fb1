/*
 * Lets the user pick the link's target through a selector panel loaded from a serialized panel
 * resource. The panel is wired with three callbacks: slide, source and workplace. source lists the
 * workspaces that fit a chosen node by querying the workspaces of the node's group, and it wraps
 * the chosen tree path in a Target. readTarget pulls the panel's data into the pool and reads the
 * chosen target and workspace from it. Next is enabled while both are chosen, or while the enabled
 * no-target box is ticked. updateModel writes that choice and the new-window flag into the model.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.model.ExpressionPeer;
import candle.kjr.model.LinkPeer;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.LinkTargetPeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.wizard.link.LinkTargetSlide;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.TreePath;

/**
 * The link's target: an item of one of the user's navigator views (in the link target selector
 * panel) and a workspace of the item's group. A dynamic link may target no workspace; any link may
 * open its target in a new window.
 */
public class LinkWizardTargetPage extends WizardPage {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Trace unit used to report a failed workspace query in getPotentialTargetViews.
	 */
	static Unit unit = new Unit("LinkWizardTargetPage", "candle.fw.pres.wizards", "1.0");

	private final Bundle bundle = KfwBundle.getBundle();
	private final JCheckBox noTarget = new JCheckBox(bundle.getString("KFWlw_0034"));
	private final JCheckBox newWindow = new JCheckBox(bundle.getString("KFWlw_0034a"));
	/**
	 * Built on the first prepareFromModel and null before it, which updateButtonStates checks.
	 */
	private CPanel panel;
	private PanelDataPool pool;
	/**
	 * Hold the last values read by readTarget; each is null until the user chooses it in the
	 * selector.
	 */
	private Target target;
	private PBased workspaceDef;
	/**
	 * The mode the current pool was created for. It is null before the first prepareFromModel, so
	 * the first call always creates a pool.
	 */
	private String mode;

	/** The item chosen in the selector's tree. */
	private static class Target implements LinkTargetPeer {
		final String viewId;
		final Object[] path;

		Target(String viewId, Object[] path) {
			this.viewId = viewId;
			this.path = path;
		}
	}

	/** A workspace of the item's group, shown by its name. */
	private static class Entry {
		final PBased def;

		Entry(PBased def) {
			this.def = def;
		}

		public String toString() {
			return NamedAttributeHelper.getNAME(def);
		}
	}

	/**
	 * Asking the slide for its data refreshes target and workspaceDef through readTarget.
	 */
	private final LinkTargetSlide slide = new LinkTargetSlide() {
		public void getData() {
			readTarget();
		}
	};

	private final LinkSourcePeer source = new LinkSourcePeer() {
		public ListModel getPotentialTargetViews(Object node) {
			DefaultListModel list = new DefaultListModel();
			try {
				// Queries, as the current user, the WORKSPACE objects whose WORKSPACEGROUP equals
				// the node's property -1021A. The node is cast to PBased.
				PBasedRequest r = RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACEGROUP", ((PBased) node).getProperty("-1021A"));
				r.setUser(UserManager.getCurrentUser());
				r.execute();
				for (Enumeration e = ((PBasedSequence) r.getResult()).elements(); e.hasMoreElements();)
					list.addElement(new Entry((PBased) e.nextElement()));
			} catch (Exception e) {
				Function f = unit.entry(entryOf.Private, "getPotentialTargetViews(Object)");
				if (f.isTracing(classOf.Error))
					f.print("EXCEPTION: workspaces of " + node + ": " + e);
				f.exit();
			}
			return list;
		}

		public LinkTargetPeer getLinkTarget(String viewId, JTree tree, TreePath path) {
			return new Target(viewId, path.getPath());
		}
	};

	private final WorkplacePeer workplace = new WorkplacePeer() {
		public ExpressionPeer makeExpression(LinkPeer link) {
			return null; // no expression is edited on this page
		}

		public JComponent makeInformationPanel(String infoId) {
			return new JLabel(bundle.getString("KFWlw_0030"));
		}

		public void destroyInformationPanel(JComponent panel) {
		}
	};

	public LinkWizardTargetPage(Wizard wizard) {
		super(wizard);
		setLayout(new BorderLayout(0, 4));
		JPanel boxes = new JPanel(new GridLayout(0, 1));
		boxes.add(noTarget);
		boxes.add(newWindow);
		add(boxes, BorderLayout.SOUTH);
		noTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateButtonStates();
			}
		});
		// A change of the slide's "sync" property re-evaluates Next.
		slide.addPropertyChangeListener("sync", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				updateButtonStates();
			}
		});
	}

	public String getTitle(Object model) {
		return bundle.getString("KFWlw_0029");
	}

	/** The selector is built the first time; it then loads the user's navigator views. */
	public void prepareFromModel() {
		LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
		// The selector is built and added once. Later calls only refresh the mode and the check
		// boxes.
		if (panel == null) {
			Hashtable params = new Hashtable();
			params.put("slide", slide);
			params.put("workplace", workplace);
			params.put("source", source);
			params.put("link", model.getLink());
			params.put("navigator", model.getWorkspace().getNavigator());
			panel = bundle.getPanel("panels/LinkTargetSelectorPanel.ser", params, false);
			panel.getComponent("modePanel").setVisible(false); // the type page chose the mode
			// A new list model in workspaceList means the workspaces on offer changed, so Next is
			// re-evaluated.
			panel.getComponent("workspaceList").addPropertyChangeListener("model", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					updateButtonStates();
				}
			});
			add(panel, BorderLayout.CENTER);
		}
		// Type 0 maps to ABSOLUTE, and types 1 and 2 both map to RELATIVE, so moving between types
		// 1 and 2 keeps the pool and its choices.
		String m = model.getType() == 0 ? "ABSOLUTE" : "RELATIVE";
		if (!m.equals(mode)) {
			mode = m;
			// A fresh pool, set into the panel, starts the selector over in the new mode.
			pool = new PBasedPanelDataPool();
			pool.setInitialValue("mode", mode);
			panel.setData(pool);
		}
		// Only type 2 enables the no-target box. A box ticked earlier stays ticked, but
		// updateButtonStates and updateModel ignore it while it is disabled.
		noTarget.setEnabled(model.getType() == 2);
		noTarget.setSelected(model.hasNoTarget());
		// The box is ticked only when the symbol equals Link.TRUE; any other value, or none,
		// leaves it clear.
		newWindow.setSelected(Link.TRUE.equals(model.getSymbolAssigns().getProperty(Link.OPENTARGET_SYMBOL)));
	}

	/** What the selector holds: the item chosen and the workspace chosen for it. */
	private void readTarget() {
		// panel.getData writes the selector's values into the pool given to setData, so the pool
		// must be the one from prepareFromModel.
		panel.getData();
		target = (Target) pool.getCurrentValue("target");
		Object view = pool.getCurrentValue("view");
		// A view that is not an Entry, or no view at all, counts as no workspace.
		workspaceDef = view instanceof Entry ? ((Entry) view).def : null;
	}

	public void updateButtonStates() {
		// Before the selector exists, the last values are used, which are null at first.
		if (panel != null)
			readTarget();
		// Example: a type 2 link with the box ticked enables Next with nothing chosen. Otherwise
		// both the target and the workspace must be set.
		getWizard().nextButton.setEnabled((noTarget.isEnabled() && noTarget.isSelected()) || (target != null && workspaceDef != null));
	}

	public void updateModel() {
		LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
		if (noTarget.isEnabled() && noTarget.isSelected())
			model.setNoTarget(true);
		else {
			model.setNoTarget(false);
			model.setTarget(target.viewId, target.path, workspaceDef);
		}
		// The flag is written on every pass, so clearing the box stores Link.FALSE rather than
		// keeping an earlier Link.TRUE.
		model.getSymbolAssigns().putProperty(Link.OPENTARGET_SYMBOL, newWindow.isSelected() ? Link.TRUE : Link.FALSE);
	}
}

/*
 * Is a modal dialog around a tree supplied by the subclass through buildTree, which the
 * constructor calls. A selection listener asks isValidSelection about the last node of the
 * selected path and enables OK to match. OK records that node and Cancel records null. Either
 * button hides the dialog and calls cleanup on the tree adapter. Callers show the dialog, then
 * read getSelection.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A modal dialog choosing one node of a tree the subclass builds from the wizard's model; OK is
 * offered while the selected node is one the subclass takes.
 */
public abstract class TreeChooser extends JDialog implements ActionListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	private final TreeAdapter tree;
	private final JButton ok = new JButton(bundle.getString("KFWex_0007"));
	private final JButton cancel = new JButton(bundle.getString("KFWex_0008"));
	/**
	 * Null until OK is pressed with a node selected.
	 */
	private Object selection;

	public TreeChooser(JDialog parent, LinkWizardModel model) {
		super(parent, true);
		// buildTree runs inside this constructor, before the subclass's own field initializers, so
		// it can rely only on the model argument.
		tree = buildTree(model);
		((JTree) tree.getComponent()).addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// With nothing selected, selected() gives null and isValidSelection decides what
				// null means.
				ok.setEnabled(isValidSelection(selected()));
			}
		});
		getContentPane().add((Component) tree.getLayoutComponent(), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		// OK starts disabled because no node is selected yet.
		ok.setEnabled(false);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 450);
		setLocationRelativeTo(parent);
	}

	protected abstract TreeAdapter buildTree(LinkWizardModel model);

	protected abstract boolean isValidSelection(Object selection);

	/**
	 * Only the last node of the path is the choice; the nodes above it are ignored.
	 */
	private Object selected() {
		TreePath path = ((JTree) tree.getComponent()).getSelectionPath();
		return path == null ? null : path.getLastPathComponent();
	}

	public void actionPerformed(ActionEvent e) {
		// Any source other than ok, which here means cancel, records null.
		selection = e.getSource() == ok ? selected() : null;
		setVisible(false);
		// The adapter is cleaned up after the dialog is hidden, whichever button closed it.
		tree.cleanup();
	}

	/** The node chosen with OK; null when cancelled. */
	public Object getSelection() {
		return selection;
	}
}

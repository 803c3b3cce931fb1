/*
 * Wraps an AgentConfigPanel, moving each of its tabs into a card of pages and a node of a
 * single-selection tree. The row index, card name and position in panels agree. Selecting a row
 * shows its card, sets current and notifies the section listeners. The goto methods move the
 * selection by index. Validation and saving go through the wrapped panel; on failure the tree
 * selects the section holding the bad field, and on save a new instance in mode 0 is renamed.
 */
package com.ibm.tivoli.monitoring.deployment.config.ui.uiext;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanel;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanelProvider;
import com.ibm.tivoli.monitoring.deployment.config.ui.ProviderException;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The configuration of an agent's managed system as a tree of sections beside the page of the one
 * selected: the pages of AgentConfigPanel, and those the program adds. Of the context, a new
 * instance (mode 0) takes the name CONTEXT_INSTNAME.
 */
public class TreeAgentConfigPanel extends JPanel
{
	private final AgentConfigPanel form;
	private final Object instanceName;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	private final JTree tree = new JTree(model);
	private final CardLayout cards = new CardLayout();
	private final JPanel pages = new JPanel(cards);
	private final List panels = new ArrayList(), listeners = new ArrayList();
	/** The schema's sections not shown, being for other architectures. */
	private final int filtered;
	private int current;

	public TreeAgentConfigPanel(AgentConfigPanelProvider provider, Map ctx, int mode) throws ProviderException
	{
		super(new BorderLayout());
		form = new AgentConfigPanel(provider, mode);
		// In mode 0 ctx is read and must not be null; with no CONTEXT_INSTNAME entry the saved
		// instance keeps the name "".
		instanceName = mode == 0 ? ctx.get("CONTEXT_INSTNAME") : null;
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(e -> {
			if (tree.getSelectionRows() != null && tree.getSelectionRows().length == 1)
				show(tree.getSelectionRows()[0]);
		});
		JTabbedPane tabs = form.getTabbedPane();
		// Tabs are always taken from index 0 until none remain. This leaves the form's tabbed pane
		// empty, which is why its own tab selection on a validation failure no longer applies.
		while (tabs.getTabCount() > 0)
		{
			String title = tabs.getTitleAt(0);
			JPanel page = (JPanel) tabs.getComponentAt(0);
			tabs.removeTabAt(0);
			addSection(title, page);
		}
		// This is computed before the program adds sections, so panels then holds only the
		// schema's shown sections. For example, 5 schema sections of which 3 are for WINNT gives
		// 2.
		filtered = provider.getAgentSchema().getSections().size() - panels.size();
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), pages);
		split.setDividerLocation(150);
		add(split, BorderLayout.CENTER);
	}

	public void addSection(String title, JPanel panel)
	{
		// The card name is the index the panel will have in panels, as show and
		// setTreePanelSelected expect.
		pages.add(panel, String.valueOf(panels.size()));
		panels.add(panel);
		root.add(new DefaultMutableTreeNode(title));
		model.reload();
		// current starts at 0, so the first section added is selected and shown. Later additions
		// select the row of current again after the reload.
		setTreePanelSelected(current);
	}

	public void setTreePanelSelected(int index)
	{
		// Indexes outside the list are ignored, so going back from the first section or forward
		// from the last does nothing.
		if (index >= 0 && index < panels.size())
			tree.setSelectionRow(index);
	}

	private void show(int index)
	{
		current = index;
		cards.show(pages, String.valueOf(index));
		for (int i = 0; i < listeners.size(); i++)
			((ChangeListener) listeners.get(i)).stateChanged(new ChangeEvent(this));
	}

	public void addSectionChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	public void gotoPrevSection()
	{
		setTreePanelSelected(current - 1);
	}

	public void gotoNextSection()
	{
		setTreePanelSelected(current + 1);
	}

	public void gotoFirstSection()
	{
		setTreePanelSelected(0);
	}

	public int getCurrentIndex()
	{
		return current;
	}

	/** The sections shown. */
	public int getSectionCount()
	{
		return panels.size();
	}

	public int getCurrentSectionCount()
	{
		return panels.size();
	}

	/** The sections shown and those of the schema for other architectures. */
	public int getSectionCountNoFilter()
	{
		// With 2 filtered sections and 3 shown plus 1 added by the program, this gives 6.
		return panels.size() + filtered;
	}

	/** Validates as AgentConfigPanel does, showing the section of a value not valid. */
	public void validateInput() throws ValidationException
	{
		try
		{
			form.validateInput();
		}
		catch (AgentConfigPanel.ValidationException e)
		{
			// The section whose panel holds the failing field is selected before the exception is
			// passed on as the component ValidationException.
			for (int i = 0; i < panels.size(); i++)
				if (SwingUtilities.isDescendingFrom(e.getSource(), (JPanel) panels.get(i)))
					setTreePanelSelected(i);
			throw new ValidationException(e.getMessage(), e.getSource());
		}
	}

	public AgentConfig saveConfig()
	{
		AgentConfig config = form.saveConfig();
		if (instanceName != null)
		{
			// The renamed instance carries the same section objects; the other instances are
			// untouched.
			InstanceConfig named = new InstanceConfig(instanceName.toString());
			named.getSections().addAll(((InstanceConfig) config.getInstances().get(0)).getSections());
			config.getInstances().set(0, named);
		}
		return config;
	}
}

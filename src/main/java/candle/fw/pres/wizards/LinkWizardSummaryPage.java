/*
 * Builds a read-only text summary from the LinkWizardModel each time the page is prepared. For
 * task 2 it adds one line per selected link, made from two resolved properties of that link. For
 * other tasks it adds name, description, type and target workspace, each as a label line followed
 * by a value line formatted through a single message. The helper line appends these pairs to the
 * shared buffer, and the finished text replaces the area's content.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.util.FixMessageFormat;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * What Finish will do: the link to create or modify (name, description, type, target workspace)
 * or the links to delete.
 */
public class LinkWizardSummaryPage extends WizardPage {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	private final JTextArea text = new JTextArea();

	public LinkWizardSummaryPage(Wizard wizard) {
		super(wizard);
		setLayout(new BorderLayout(0, 8));
		add(new JLabel(bundle.getString("KFWlw_0054")), BorderLayout.NORTH);
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	public String getTitle(Object model) {
		return bundle.getString("KFWlw_0053");
	}

	public void prepareFromModel() {
		LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
		// The heading key is chosen by task: "KFWlw_005" + (task + 5) gives KFWlw_0055 for task 0,
		// KFWlw_0056 for task 1, and KFWlw_0057 for task 2.
		StringBuffer s = new StringBuffer(bundle.getString("KFWlw_005" + (model.getTask() + 5))).append('\n');
		if (model.getTask() == 2) {
			PBased[] links = model.getSelectedLinks();
			for (int i = 0; i < links.length; i++)
				line(s, null, FixMessageFormat.format(bundle.getString("KFWlw_0067"), new String[] {
					NamedAttributeHelper.resolveText((String) links[i].getProperty("-2078")),
					NamedAttributeHelper.resolveText((String) links[i].getProperty("-2072", "")) }));
		} else {
			// Task 1 uses its own label keys for name and description; task 0 uses the others.
			line(s, model.getTask() == 1 ? "KFWlw_0068" : "KFWlw_0058", model.getName());
			line(s, model.getTask() == 1 ? "KFWlw_0069" : "KFWlw_0059", model.getDescription());
			// The type's text key is "KFWlw_006" + (type + 3): types 0, 1 and 2 give KFWlw_0063,
			// KFWlw_0064 and KFWlw_0065.
			line(s, "KFWlw_0060", bundle.getString("KFWlw_006" + (model.getType() + 3)));
			PBased target = model.getTargetWorkspaceDef();
			// A null target workspace shows a fixed message instead of a name.
			line(s, "KFWlw_0061", target == null ? bundle.getString("KFWlw_0066") : NamedAttributeHelper.getNAME(target));
		}
		text.setText(s.toString());
	}

	private void line(StringBuffer s, String label, String value) {
		// A null label writes only the value line; the per-link lines of the delete summary use
		// this.
		if (label != null)
			s.append(bundle.getString(label)).append('\n');
		s.append(FixMessageFormat.format(bundle.getString("KFWlw_0062"), new String[] { value })).append('\n');
	}

	public void updateModel() {
	}
}

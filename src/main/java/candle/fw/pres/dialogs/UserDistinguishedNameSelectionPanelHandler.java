package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

/**
 * Handler of the distinguished name panel: searches the directory for the criteria (for the user
 * id when they are empty), lists what it found and hands the dialog the results and, on OK, the
 * name chosen.
 */
public class UserDistinguishedNameSelectionPanelHandler extends CPanelBaseHandler implements ActionListener
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = new Unit("UserDistinguishedNameSelectionPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private UserDistinguishedNameSelectionDialog dialog;
	private String searchCriteria = "";
	private String userId;
	private JTextField search;
	private JList names;

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		search = (JTextField)tPanel().getComponent("DN_SEARCH");
		names = (JList)tPanel().getComponent("DN_LIST");
		// Enter in the search field and the search button both run the same search in
		// actionPerformed.
		search.addActionListener(this);
		((JButton)tPanel().getComponent("DN_SEARCH_BUTTON")).addActionListener(this);
	}

	public void setDialog(UserDistinguishedNameSelectionDialog dialog)
	{
		this.dialog = dialog;
	}

	public void setSearchCriteria(String criteria)
	{
		// A null criteria is stored as an empty string, so setData can always put it into the
		// search field.
		searchCriteria = criteria == null ? "" : criteria;
	}

	public void setUserId(String id)
	{
		userId = id;
	}

	/** Searches for the criteria given. */
	public void setData(Object data)
	{
		super.setData(data);
		search.setText(searchCriteria);
		// The search runs at once with a null event; actionPerformed never reads the event, so
		// null is accepted.
		actionPerformed(null);
	}

	/** Searches for the criteria typed, telling the dialog what was found. */
	public void actionPerformed(ActionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		String criteria = search.getText().trim();
		Array found = UserManager.getDNameList(criteria, userId);
		// A null result from the directory is treated as no match, which clears the list and shows
		// the not-found status.
		found = found == null ? new Array() : found;
		Object[] list = new Object[found.size()];
		found.copyTo(list);
		names.setListData(list);
		// A single match is preselected, so OK without a click returns it.
		if (found.size() == 1)
			names.setSelectedIndex(0);
		// The status names the criteria searched, with empty criteria shown as "*".
		dialog.setSearchResults(found);
		dialog.setStatus(found.isEmpty() ? KfwBundle.getBundle().getString("KFWc1028e")
			: FixMessageFormat.format(KfwBundle.getBundle().getString("KFWc1028d"), new String[] { criteria.length() == 0 ? "*" : criteria }));
		f.exit();
	}

	/** The name chosen goes to the dialog. */
	public void getData()
	{
		super.getData();
		// getSelectedValue gives null when no row is selected, so the dialog can receive a null
		// name.
		dialog.setSelectedDName((String)names.getSelectedValue());
	}
}

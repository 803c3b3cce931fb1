/*
 * Sets up the modify user panel: the name is capped at 32 characters and the description at 64,
 * the distinguished-name combo box is made editable, and the browse button is hooked up. setDialog
 * must be called before browsing, because the browse dialog's parent comes from it.
 * setIsUser(false) relabels the panel for a group and hides the distinguished-name controls.
 * isValidDName checks the name entered against the list UserManager returns for it.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Handler of the modify user panel: the user's id (shown, not changed), name, distinguished name,
 * picked in the directory through the browse button, and description, bound to the pool.
 */
public class ModifyUserPanelHandler extends CPanelBaseHandler implements ActionListener
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = new Unit("ModifyUserPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private final Bundle bundle = KfwBundle.getBundle();
	private FixedLengthTextField userID;
	private JComboBox userUniqueId;
	private JButton browseButton;
	/**
	 * Null until setDialog is called; actionPerformed reads it for the browse dialog's parent.
	 */
	private ModifyUserDialog theDialog;

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		CPanel panel = tPanel();
		userID = (FixedLengthTextField)panel.getComponent("CREATE_USER_ID");
		((FixedLengthTextField)panel.getComponent("CREATE_USER_NAME")).setMaxLength(32);
		((FixedLengthTextField)panel.getComponent("CREATE_USER_DESCRIPTION")).setMaxLength(64);
		userUniqueId = (JComboBox)panel.getComponent("CREATE_USER_UNIQUE_ID");
		// Editable, so a name can be typed directly as well as picked from search results.
		userUniqueId.setEditable(true);
		browseButton = (JButton)panel.getComponent("BROWSE_BUTTON");
		browseButton.addActionListener(this);
	}

	/** Browses the directory for the distinguished name, seeded with the one shown. */
	public void actionPerformed(ActionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		// In an editable combo box, the selected item may be typed text; the browse starts from
		// it, trimmed, with the user id.
		String seed = (String)userUniqueId.getSelectedItem();
		UserDistinguishedNameSelectionDialog dialog = new UserDistinguishedNameSelectionDialog(
			(Container)theDialog.getComponent(), bundle.getString("KFWc1028f"), null,
			seed == null ? "" : seed.trim(), userID.getText());
		dialog.run();
		Array found = dialog.getSearchResults();
		// The items are replaced only when the search found something, so an empty search keeps
		// the earlier choices.
		if (found != null && found.size() > 0)
		{
			userUniqueId.removeAllItems();
			for (Enumeration n = found.elements(); n.hasMoreElements();)
				userUniqueId.addItem(n.nextElement());
		}
		// The selected name is set separately from the item list, so it shows even when the search
		// results are not replaced.
		if (dialog.getSelectedDName() != null)
			userUniqueId.setSelectedItem(dialog.getSelectedDName());
		f.exit();
	}

	/** Empty, or a name the directory holds. */
	public boolean isValidDName()
	{
		String dn = (String)userUniqueId.getSelectedItem();
		// A blank name is accepted, since the distinguished name is optional.
		if (dn == null || dn.trim().length() == 0)
			return true;
		// Looks up names for the entered text and user id, then accepts an entry that matches
		// ignoring case. A null or non-matching list fails.
		Array names = UserManager.getDNameList(dn, userID.getText());
		for (Enumeration e = names == null ? null : names.elements(); e != null && e.hasMoreElements();)
			if (dn.equalsIgnoreCase((String)e.nextElement()))
				return true;
		return false;
	}

	/** For a group: its labels and no distinguished name. */
	public void setIsUser(boolean isUser)
	{
		// For a user, the panel keeps its built labels and all controls.
		if (isUser)
			return;
		CPanel panel = tPanel();
		((JPanel)panel.getComponent("CREATE_USER_PANE")).setBorder(BorderFactory.createTitledBorder(bundle.getString("CREATE_NEW_GROUP_INFO")));
		((JLabel)panel.getComponent("USERID_LABEL")).setText(bundle.getString("GROUP_ID"));
		((JLabel)panel.getComponent("USERNAME_LABEL")).setText(bundle.getString("GROUP_NAME"));
		((JLabel)panel.getComponent("USERDESC_LABEL")).setText(bundle.getString("GROUP_DESC"));
		panel.getComponent("USERUID_LABEL").setVisible(false);
		userUniqueId.setVisible(false);
		browseButton.setVisible(false);
	}

	protected void setDialog(ModifyUserDialog dialog)
	{
		theDialog = dialog;
	}

	/** Focus to the field of the CreateUserPanelHandler field id, the id field if it may change, else the name. */
	public void setFocus(int field)
	{
		// Index order defines the field numbers 0 to 3 used by callers.
		String[] names = { "CREATE_USER_ID", "CREATE_USER_NAME", "CREATE_USER_UNIQUE_ID", "CREATE_USER_DESCRIPTION" };
		// A disabled id field cannot take focus, so focus goes to the name field instead.
		if (field == 0 && !userID.isEnabled())
			field = 1;
		// A number outside 0 to 3 moves focus nowhere.
		JComponent c = field >= 0 && field < names.length ? tPanel().getComponent(names[field]) : null;
		if (c != null)
			c.requestFocus();
	}

	/**
	 * Also decides whether setFocus(0) can land on the id field.
	 */
	public void setIdFieldEnabled(boolean enable)
	{
		userID.setEnabled(enable);
	}
}

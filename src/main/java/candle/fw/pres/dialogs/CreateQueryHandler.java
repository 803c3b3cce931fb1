/*
 * Fills and reads back the create-query panel used by CreateQueryDialog. After the panel is built,
 * afterPanelBuilt looks up its components by name and fills a read-only data-source table from a
 * "REPORT" request. setData then fills the category list from the "AGENT" nodes of the query
 * selection tree and preselects one whose affinity overlaps the edited query's. getData records
 * the first two columns of the selected row. Two static fields carry state to the dialog: parms,
 * read through getSelectedDataSource, and temp, a map from category name to agent value, read
 * through lookUpAffinity. Both are shared by every instance and nulled by cleanup, so the dialog
 * must read them before the handler is cleaned up.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class CreateQueryHandler extends CPanelBaseHandler implements KfwIds {

    // handler unit-related code
    private static Unit unit = null;
    static {
        unit = new Unit("CreateQueryHandler", "candle.fw.pres.dialogs", "1.7");
    }

    private final static String IBMCopyright = FW_Globals.IBMCopyright;

    // constants identifying the entry fields for setFocus
    public final static int QUERYNAME_FIELD = 0;
    public final static int QUERYDESCRIPTION_FIELD = 1;

    private CPanel cPanel = null;

    // resource Bundles
    private Bundle bundle;

    private JPanel rootPanel = null;
    private JLabel nameLabel = null;
    private JLabel descriptionLabel = null;
    private JTextField nameField = null;
    private JTextField descriptionField = null;

    private JComboBox categoryChooser = null;
    private JButton newCategoryButton = null;
    private JScrollPane scroller = null;
    private JTable dataSourcesTable = null;
    private JCheckBox sqlCheckBox = null;

    private PBasedPanelDataPool thePool = null;
    /**
     * Static, so a later instance's getData replaces what an earlier one stored.
     */
    private static PropertySet parms = null;
    /**
     * Keyed by the category name shown in categoryChooser, valued by that agent's "-1020"
     * property; rebuilt by each setData call.
     */
    private static PBasedModel temp = null;

    private ItemListener categoryListener = null;
    private ActionListener categoryButtonListener = null;
    private ItemListener sqlBoxListener = null;

    public CreateQueryHandler() {
        super();
        bundle = KfwBundle.getBundle();
    }

    public void beforePanelBuilt(CPanelDialog _parent) {
        super.beforePanelBuilt(_parent);
    }

    public void afterPanelBuilt() {

        Function function = unit.entry(entryOf.Public, "afterPanelBuilt()");

        super.afterPanelBuilt();
        // get panel and context
        cPanel = tPanel();
        // Each lookup must match a component name in the serialized panel, and each cast must
        // match that component's type.
        rootPanel = (JPanel) cPanel.getComponent("Root");

        nameLabel = (JLabel) cPanel.getComponent("Name_Label");
        descriptionLabel = (JLabel) cPanel.getComponent("Description_Label");
        nameField = (JTextField) cPanel.getComponent("Name_Field");
        descriptionField = (JTextField) cPanel.getComponent("Description_Field");
        descriptionField.setAutoscrolls(true);

        categoryChooser = (JComboBox) cPanel.getComponent("Category_Chooser");
        newCategoryButton = (JButton) cPanel.getComponent("New_Category_Button");
        scroller = (JScrollPane) cPanel.getComponent("Scroller");
        dataSourcesTable = (JTable) cPanel.getComponent("Data_Sources_Table");
        sqlCheckBox = (JCheckBox) cPanel.getComponent("SQL_Check_Box");

        // listener for changes to query category choices
        categoryListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                String item = (String) categoryChooser.getSelectedItem();
            }
        };

        // listener to handle 'create new category here' functionality
        categoryButtonListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                newCategoryName();
            }
        };

        // add the button listener to the new category button, which starts out disabled
        newCategoryButton.addActionListener(categoryButtonListener);
        // The listener is attached, but the button starts disabled, so newCategoryName runs only
        // once something enables the button.
        newCategoryButton.setEnabled(false);

        // column names for the data sources table
        String[] columnNames = { bundle.getString("KFWf002"),
                bundle.getString("KFWf003"),
                ResString.getString("DESCRIPTION") };

        // set up the table
        TableHelper.prepStdTable(dataSourcesTable, false);
        dataSourcesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        dataSourcesTable.setRowSelectionAllowed(true);
        // Columns hold each node's "-2507", "-1022" and "-1023" values in that order; getData
        // reads columns 0 and 1 by index, so this order must stay in step with trv3Row.
        dataSourcesTable.setModel(new CustomTableModel(columnNames, 0));
        DefaultTableModel tableModel = (DefaultTableModel) dataSourcesTable.getModel();
        // One array is reused for every row; DefaultTableModel.addRow copies its elements into a
        // new row vector, so later rows do not overwrite earlier ones.
        Object[] trv3Row = new Object[3];
        // A failed request throws FailedOperationException out of this method, so the rest of the
        // panel setup does not run.
        Sequence dataSources = getDataSources(rootPanel);
        if (dataSources != null) {
            Enumeration enumeration = dataSources.elements();
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    PBased node = (PBased) enumeration.nextElement();
                    trv3Row[0] = (String) node.getProperty("-2507");
                    trv3Row[1] = (String) node.getProperty("-1022");
                    trv3Row[2] = (String) node.getProperty("-1023");
                    tableModel.addRow(trv3Row);
                }
            }

            TableHelper.prepStdHeaderRenderer(dataSourcesTable);
            // Row 0 is selected before the selection listener is attached, so this first selection
            // does not change the SQL checkbox.
            dataSourcesTable.getSelectionModel().setSelectionInterval(0, 0);
            dataSourcesTable.setModel(tableModel);
            TableHelper.resizeTableColumns(dataSourcesTable, 0);
            dataSourcesTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {

                        public void valueChanged(ListSelectionEvent e) {
                            // Rows were added in the order of dataSources, so the selected row
                            // index is also the index into the sequence.
                            PBased dataSource = (PBased) dataSources.at(dataSourcesTable
                                    .getSelectedRow());
                            // if the selected data source does not have the flag set,
                            // force the SQL checkbox on and disable it
                            if (!(Boolean) dataSource.getProperty("-2512",
                                    new Boolean(false))) {
                                sqlCheckBox.setSelected(true);
                                sqlCheckBox.setEnabled(false);
                            } else {
                                sqlCheckBox.setSelected(false);
                                sqlCheckBox.setEnabled(true);
                            }
                        }
                    });
        }

        // hook up a listener to the SQL checkbox
        sqlBoxListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
            }
        };
        sqlCheckBox.addItemListener(sqlBoxListener);

        cPanel.invalidate();
        cPanel.validate();
        cPanel.repaint();

        function.exit();
    }

    // get the list of data sources
    static Sequence getDataSources(Component comp) {

        Function function = unit.entry(entryOf.Private, "getDataSources( Component)");
        PBasedRequest request = null;
        Sequence returnValue = null;

        try {
            request = RequestFactory.makeRequest("REPORT", 0, "-2504", "");
            // The busy indicator is cleared in the finally block, so it is reset whether the
            // request succeeds or fails.
            UIFeedbackMgr.setBackgroundBusy(comp, true, true, true);
            request.execute();
            returnValue = (Sequence) request.getResult();
        } catch (Exception e) {
            // Any exception from building or running the request is traced and rethrown as
            // FailedOperationException.
            if (function.isTracing(classOf.Error))
                function.print("EXCEPTION: " + e.toString());
            throw new FailedOperationException();
        } finally {
            UIFeedbackMgr.setBackgroundBusy(comp, false, true, false);
        }
        return (Sequence) function.exitFunction(returnValue);
    }

    // table should not be editable
    private class CustomTableModel extends DefaultTableModel {

        public CustomTableModel(String[] names, int rows) {
            super(names, rows);
        }

        /**
         * Every cell reports as non-editable, so the table only supports selection.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    // pull up a dialog that allows users enter a name for a new category
    public void newCategoryName() {
        Function function = unit.entry(entryOf.Public, "newCategoryName()");

        String catName = JOptionPane.showInputDialog(null, bundle.getString("KFWf003"),

                bundle.getString("KFWc0096"),

                JOptionPane.QUESTION_MESSAGE);

        // showInputDialog returns null on cancel; both null and an empty entry leave the list
        // unchanged. A name added here is not put into temp, so lookUpAffinity returns null for
        // it.
        if (catName != null && !catName.equals("")) {
            categoryChooser.addItem(catName);
            categoryChooser.setSelectedItem(catName);
        }
        function.exit();
    }

    /*
     * Reads the agent list currently held in the tree model and populates the query category list.
     * Selects the category which corresponds to the query currently being edited, if any.
     */
    public void setData(Object data) {
        PBased agent = null;
        String currentAffinity = null;
        String name = null;
        String value = null;
        String affinity = null;

        Function function = unit.entry(entryOf.Public, "setData(Object)");
        // we need a PBasedPanelDataPool for this to work
        if (data instanceof PBasedPanelDataPool) {
            thePool = (PBasedPanelDataPool) data;
            super.setData(data);

            // get the tree model from the query dialog
            PBasedTree treeModel = QuerySelectionDialog.getTreeModel();

            temp = new PBasedModel();

            if (treeModel != null) {

                // get the query selected for editing, if any
                PBased selectedQuery = (PBased) thePool.getInitialValue("-4007");

                // if one exists, get its affinity
                if (selectedQuery != null)
                    currentAffinity = (String) selectedQuery.getProperty("-1032");

                // add category names (agent names) to the select list
                Enumeration enumeration = treeModel.elements();
                if (enumeration != null) {
                    while (enumeration.hasMoreElements()) {
                        agent = (PBased) enumeration.nextElement();
                        if (agent != null) {

                            // get the class type of the node
                            name = (String) agent.getProperty("-1021");
                            affinity = (String) agent.getProperty("-1032");

                            // Only nodes whose "-1021" value is "AGENT" become categories, and
                            // only when both "-1022" and "-1020" are present; an agent with
                            // "-1022" = "Sales" and "-1020" = "A1" adds "Sales" to the list and
                            // maps "Sales" to "A1" in temp.
                            if (name != null && name.equals("AGENT")) {
                                value = (String) agent.getProperty("-1022");
                                name = (String) agent.getProperty("-1020");
                                if (value != null && name != null) {
                                    categoryChooser.addItem(value);
                                    temp.putProperty(value, name);
                                }
                            }
                            // find the category that matches the current query, if any, and
                            // select it
                            try {
                                // This check runs for any node that has a "-1032" value, not only
                                // agents. Affinity errors are swallowed so one bad value does not
                                // stop the loop, and when several nodes overlap, the last one is
                                // left selected.
                                if (currentAffinity != null && affinity != null) {
                                    Affinity queryAffinity = new Affinity(currentAffinity);
                                    Affinity agentAffinity = new Affinity(affinity);
                                    if (queryAffinity.intersectsWith(agentAffinity))
                                        categoryChooser.setSelectedItem(
                                                (String) agent.getProperty("-1022"));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // The drop-down shows at most three rows before scrolling; the item listener is added
            // only after filling, so filling does not fire it.
            categoryChooser.setMaximumRowCount(3);
            categoryChooser.addItemListener(categoryListener);
        }
        function.exit();
    }

    // get all the data back
    public void getData() {

        Function function = unit.entry(entryOf.Public, "getData()");

        super.getData(); // get the query fields

        // A new empty set replaces the previous one on every call, so an earlier selection does
        // not carry over.
        parms = new PropertySet(); // init storage

        // get the first two columns of the selected data source
        int row = dataSourcesTable.getSelectedRow();
        String name = null;
        String id = null;
        // getSelectedRow returns -1 when no row is selected; parms then stays empty rather than
        // null.
        if (row >= 0) {
            name = (String) dataSourcesTable.getModel().getValueAt(row, 0);
            id = (String) dataSourcesTable.getModel().getValueAt(row, 1);
        }

        if (name != null && id != null) {
            // store them for later retrieval
            parms.putProperty("-2507", name);
            parms.putProperty("-1022", id);
        }
        function.exit();
    }

    // we need to be able to retrieve this later
    public static PropertySet getSelectedDataSource() {

        // Null before any getData call and after cleanup.
        return parms;
    }

    // we need a way to get the name/agent pairs back
    public static String lookUpAffinity(String key) {
        Function function = unit.entry(entryOf.Public, "lookUpAffinity(String)");
        // Returns null for a category name that setData did not record.
        return (String) function.exitFunction((String) temp.getProperty(key));
    }

    /*** methods for setting focus on one of the entry fields ***/

    public void setFocus(int which) {

        JComponent c = null;

        // Values other than the two field constants leave c null, so no component gets focus.
        switch (which) {
        case QUERYNAME_FIELD:
            c = nameField;
            break;

        case QUERYDESCRIPTION_FIELD:
            c = descriptionField;
            break;
        }
        if (c != null)
            c.requestFocus();
    }

    /*** cleanup method to release interested components ***/

    public void cleanup() {

        Function function = unit.entry(entryOf.Public, "cleanup()");

        // The null checks stop a second cleanup from removing listeners that are already cleared.
        if (categoryListener != null) {
            categoryChooser.removeItemListener(categoryListener);
            categoryListener = null;
        }

        if (categoryButtonListener != null) {
            newCategoryButton.removeActionListener(categoryButtonListener);
            categoryButtonListener = null;
        }

        if (sqlBoxListener != null) {
            sqlCheckBox.removeItemListener(sqlBoxListener);
            sqlBoxListener = null;
        }

        cPanel.cleanup();
        cPanel = null;
        thePool = null;
        // Clearing these static fields affects every instance; CreateQueryDialog.editOK reads them
        // before it ends the dialog.
        parms = null;
        temp = null;

        // remaining variables to NULL
        bundle = null;
        rootPanel = null;
        nameLabel = null;
        descriptionLabel = null;
        nameField = null;
        descriptionField = null;
        categoryChooser = null;
        newCategoryButton = null;
        scroller = null;
        dataSourcesTable = null;
        sqlCheckBox = null;

        super.cleanup();
        function.exit();
    }
}

/*
 * Shows the target filters of the link wizard in a two-column table, each row pairing a filter's
 * display name with its expression, along with Modify and Remove buttons and a check box about
 * prior target versions. prepareFromModel builds the controls once, then on every call rebuilds
 * the list of offered filters and takes the model's filter assignments, which the table reads
 * through getExpressionFor. Editing goes through ExpressionEditor, opened from the Modify button
 * or a double click, and writes into that same property set, while Remove deletes an entry from
 * it. updateModel writes back only the non-empty expressions of the offered filters, and stores
 * the check box state, inverted, in the model's affinity-version flag.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The page allowing the user to choose the filtering options that specify
 * what target (or targets) which the link applies to.
 */
public class LinkWizardFiltersPage extends WizardPage {

    static final private String IBMCopyright = FW_Globals.IBMCopyright;
    private Bundle _bundle = KfwBundle.getBundle();
    /**
     * Set at the end of prepareFromModel so the layout, table, buttons and listeners are created
     * only on its first call; later calls only refresh the data.
     */
    private boolean hasBeenConstructed = false;
    private ToolTipTable filtersTable;
    private FiltersTableModel filtersTableModel;
    /**
     * Filter rows in table order; buildDisplayedFiltersList replaces it on each prepareFromModel,
     * and row indexes from the table index straight into it.
     */
    private List filters;
    private JButton modifyButton;
    private JButton removeButton;
    private JCheckBox allowPriorTargetVersionsCheckBox;
    /**
     * The model's filter assignments keyed by filter id; column 1 shows these values, and modify
     * and remove change this object directly until updateModel copies the non-empty ones into a
     * new set.
     */
    private PropertySet filterAssigns;

    /**
     * Kept so the renderer can read the current width of the column it is painting.
     */
    private TableColumnModel tcm;
    private Border focusBorder;
    private Border noFocusBorder;
    private Color fgText;
    private Color fgTextSel;
    private Color bgText;
    private Color bgTextSel;

    /**
     * Passed to every MultiLineToolTip that ToolTipTable creates.
     */
    private static final int MAX_TIP_LENGTH = 64;

    /**
     * Construct the page in the context of the specified wizard.
     *
     * @param   wizard  The wizard.
     */
    public LinkWizardFiltersPage(Wizard wizard) {

        super(wizard);

        // Borders and colors are read once here and shared by every cell the renderer paints; a
        // cell that is focused and selected gets the look-and-feel focus border, and every other
        // cell gets an empty one-pixel border.
        focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
        noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        fgText = Colors.tableText();
        fgTextSel = Colors.tableSelectedText();
        bgText = Colors.tableBackground();
        bgTextSel = Colors.tableSelectedBackground();
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle(Object o) {

        return (_bundle.getString("KFWlw_0035"));
    }

    /**
     * Initializes the GUI controls from the data in the model, building them
     * on first use.
     */
    public void prepareFromModel() {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

        // Only the first call builds the controls; the data refresh after this block runs on every
        // call.
        if(hasBeenConstructed == false) {

            this.setLayout(new BorderLayout(0, 4));

            // a panel to contain things situated in the center
            JPanel iPanel = new JPanel(new BorderLayout(0, 4));
            add(iPanel, BorderLayout.CENTER);

            // at the top; some text
            JLabel label = new JLabel(_bundle.getString("KFWlw_0036"));
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
            iPanel.add(label, BorderLayout.NORTH);

            // a table for the filter expressions
            filters = new ArrayList();
            filtersTableModel = new FiltersTableModel();
            filtersTable = new ToolTipTable(filtersTableModel);
            // One renderer instance serves both columns.
            MyTableCellRenderer myRenderer = new MyTableCellRenderer();
            tcm = filtersTable.getColumnModel();
            int columnCount = tcm.getColumnCount();
            for(int i=0; i<columnCount; i++) {

                tcm.getColumn(i).setCellRenderer(myRenderer);
            }
            // With single selection, getSelectedRow names the one row that Modify and Remove act
            // on.
            filtersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            filtersTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    public void valueChanged(ListSelectionEvent e) {

                        filtersTableSelectionChanged();
                    }
            });
            filtersTable.addMouseListener(
                new MouseAdapter() {

                    public void mouseClicked(MouseEvent e) {

                        mouseClickedOnFiltersTable(e);
                    }
            });
            JScrollPane scroller = new JScrollPane(filtersTable);
            iPanel.add(scroller, BorderLayout.CENTER);

            // a panel for buttons
            JPanel buttonPanel = new JPanel(new BorderLayout());
            iPanel.add(buttonPanel, BorderLayout.SOUTH);
            JPanel innerButtonPanel = new JPanel(new GridLayout(1, 2, 4, 0));
            buttonPanel.add(innerButtonPanel, BorderLayout.EAST);
            modifyButton = new JButton(_bundle.getString("KFWlw_0037"));
            modifyButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    modifyExpression();
                }
            });
            // Both buttons start disabled; filtersTableSelectionChanged enables them once a row is
            // selected.
            modifyButton.setEnabled(false);
            innerButtonPanel.add(modifyButton);
            removeButton = new JButton(_bundle.getString("KFWlw_0038"));
            removeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    removeExpression();
                }
            });
            removeButton.setEnabled(false);
            innerButtonPanel.add(removeButton);

            // at the bottom; a checkbox
            allowPriorTargetVersionsCheckBox = new JCheckBox(_bundle.getString("KFWlw_0078"));
            add(allowPriorTargetVersionsCheckBox, BorderLayout.SOUTH);
        }

        // The filter list is rebuilt before the assignments are fetched and the table is
        // refreshed, so a change in the model's type or target since the last visit adds or drops
        // the fifth filter row.
        buildDisplayedFiltersList();
        filterAssigns = model.getFilterAssigns();
        filtersTableModel.fireTableDataChanged();

        // with no target the check box is disabled and selected; otherwise it
        // is enabled and set from the model
        if(model.hasNoTarget()) {

            allowPriorTargetVersionsCheckBox.setEnabled(false);
            allowPriorTargetVersionsCheckBox.setSelected(true);
        }
        else {

            allowPriorTargetVersionsCheckBox.setEnabled(true);
            // The check box means the opposite of the model flag: it is selected when the model
            // does not check the affinity version.
            allowPriorTargetVersionsCheckBox.setSelected(!model.checkAffinityVersion());
        }

        hasBeenConstructed = true;
    }

    /**
     * Writes the current state of the GUI controls back to the data model.
     */
    public void updateModel() {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

        // A new set is built instead of handing filterAssigns back, so only ids in the current
        // filter list are written; an assignment for a filter no longer offered, such as the fifth
        // row after the type or target changes, is left out.
        PropertySet assigns = new PropertySet();
        for(int i=0; i<filters.size(); i++) {

            Filter filter = (Filter) filters.get(i);
            String key = filter.id;
            String val = getExpressionFor(key);
            // Empty expressions are skipped, so a cleared filter has no key at all rather than an
            // empty value.
            if(val != null && val.length() > 0) assigns.putProperty(key, val);
        }
        model.setFilterAssigns(assigns);

        // set the check box for the command
        if(model.hasNoTarget()) model.setCheckAffinityVersion(false);
        else model.setCheckAffinityVersion(! allowPriorTargetVersionsCheckBox.isSelected());
    }

    /**
     * Prepare the list of filters to be displayed.
     */
    private void buildDisplayedFiltersList() {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

        // The first four filters are always offered, in this order; the optional fifth row, when
        // added, takes index 4.
        filters = new ArrayList();

        Filter filter = new Filter();
        filter.id = "LINK_TARGET_FILTER_MANAGED_SYSTEM_NAME";
        filter.displayName = _bundle.getString("KFWlw_0072");
        filters.add(filter);

        filter = new Filter();
        filter.id = "LINK_TARGET_FILTER_HOSTNAME";
        filter.displayName = _bundle.getString("KFWlw_0073");
        filters.add(filter);

        filter = new Filter();
        filter.id = "LINK_TARGET_FILTER_IP_ADDRESS";
        filter.displayName = _bundle.getString("KFWlw_0074");
        filters.add(filter);

        filter = new Filter();
        filter.id = "LINK_TARGET_FILTER_SMFID";
        filter.displayName = _bundle.getString("KFWlw_0076");
        filters.add(filter);

        // the pc/affinity filter is only offered for type 2 links without a target
        if(model.getType() == 2 && model.hasNoTarget()) {

            filter = new Filter();
            filter.id = "LINK_TARGET_FILTER_PC_OR_AFFINITY";
            filter.displayName = _bundle.getString("KFWlw_0075");
            filters.add(filter);
        }
    }

    /**
     * Get an expression corresponding to the given attribute id.
     *
     * @param   id  The attribute id
     * @return  The expression
     */
    private String getExpressionFor(String id) {

        // Returns an empty string for a missing id, never null, so the table, the renderer's
        // toString and the length checks can use the result directly; filterAssigns must already
        // be set by prepareFromModel.
        String v = (String) filterAssigns.getProperty(id);

        return (v != null) ? v : "";
    }

    // selection has changed; update button enablement
    private void filtersTableSelectionChanged() {

        int index = filtersTable.getSelectedRow();

        // Modify needs only a selected row.
        modifyButton.setEnabled(index >= 0 ? true : false);
        // Remove also needs a non-empty expression in column 1; for example, a selected row whose
        // filter has no assignment enables Modify but not Remove.
        removeButton.setEnabled((index >= 0 && ((String) filtersTableModel.getValueAt(index, 1)).length() > 0) ? true : false);
    }

    // examine mouse click; only double clicks edit the row
    private void mouseClickedOnFiltersTable(MouseEvent e) {

        // Single clicks are left to the table's normal selection handling; a click count of
        // exactly 2 opens the editor for the row under the pointer, found from the click point
        // rather than from the selection.
        if(e.getClickCount() != 2) return;

        Point p = e.getPoint();
        int row = filtersTable.rowAtPoint(p);
        modifyExpressionForRow(row);
    }

    // modify selected expression
    private void modifyExpression() {

        int index = filtersTable.getSelectedRow();
        // With no selected row there is nothing to edit.
        if(index < 0) return;

        modifyExpressionForRow(index);
    }

    // modify expression for given row
    private void modifyExpressionForRow(int index) {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
        // The current expression, or an empty string, seeds the editor.
        String expression = getExpressionFor(((Filter) filters.get(index)).id);

        // Places the model's symbol assignments in its tmpSymbolAssigns field before the editor is
        // created from that same model.
        model.tmpSymbolAssigns = model.getSymbolAssigns();

        ExpressionEditor editor = new ExpressionEditor(getWizard(), (LinkWizardModel)getWizard().getModel(), expression);

        // by this point we have an editor; retitle it to include the attribute name so the user does not lose context
        String t, mParms[];
        // Argument 0 is the editor's own title and argument 1 is the row's display name from
        // column 0; the title is reformatted only when that name is non-empty.
        mParms = new String[2];
        mParms[0] = editor.getTitle();
        mParms[1] = (String) filtersTableModel.getValueAt(index, 0);
        if(mParms[1] != null && mParms[1].length() > 0) {

            t = FixMessageFormat.format(_bundle.getString("KFWex_0001a"), mParms);
            editor.setTitle(t);
        }

        // The result is read only after the editor has been shown and disposed.
        editor.setVisible(true);
        editor.dispose();

        // A null result leaves the assignment unchanged; an empty string deletes the key, which
        // matches how updateModel drops empty expressions; any other text replaces the expression.
        String s = editor.getExpression();
        if(s != null) {

            if(s.length() == 0) {

                filterAssigns.removeProperty(((Filter) filters.get(index)).id);
            }
            else {

                filterAssigns.putProperty(((Filter) filters.get(index)).id, s);
            }
        }

        // Only the expression cell of this row changes, so only that cell is repainted.
        filtersTableModel.fireTableCellUpdated(index, 1);
    }

    // remove selected expression
    private void removeExpression() {

        int index = filtersTable.getSelectedRow();
        if(index < 0) return;

        // Remove is disabled right away because the row's expression is now empty; Modify stays
        // enabled because the row is still selected.
        filtersTableModel.removeExpression(index);
        removeButton.setEnabled(false);
    }


    //-----------------------------------------------------------------------
    //  Filters table model
    //-----------------------------------------------------------------------

    private class FiltersTableModel extends AbstractTableModel {

        /**
         * Column 0 has the name header, and every other index gets the expression header.
         */
        public String getColumnName(int col) {

            if(col == 0) return _bundle.getString("KFWlw_0039");
            else return _bundle.getString("KFWlw_0040");
        }

        public int getColumnCount() {

            return 2;
        }

        public int getRowCount() {

            return filters.size();
        }

        /**
         * Column 0 returns the filter's display name; any other column returns its expression
         * through getExpressionFor, which never returns null.
         */
        public Object getValueAt(int row, int col) {

            Filter f = (Filter) filters.get(row);
            if(col == 0) return(f.displayName);
            else return(getExpressionFor(f.id));
        }

        /**
         * Deletes the assignment for the row's filter id from the shared filterAssigns and
         * repaints that row's expression cell.
         */
        public void removeExpression(int row) {

            Filter f = (Filter) filters.get(row);
            filterAssigns.removeProperty(f.id);
            fireTableCellUpdated(row, 1);
        }
    }

    //-----------------------------------------------------------------------
    //  Filter class; represents an entry in the filter table.
    //-----------------------------------------------------------------------

    private class Filter {

        /**
         * id is the key into filterAssigns and into the set written by updateModel; displayName is
         * what column 0 shows.
         */
        public String id;
        public String displayName;
    }

    //-----------------------------------------------------------------------
    //  My Table Cell Renderer
    //-----------------------------------------------------------------------

    private class MyTableCellRenderer implements TableCellRenderer {

        /**
         * Builds a new label for each cell painted; no component is reused between cells.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            // Needs a non-null value; column 1 always supplies a string through getExpressionFor.
            String text = value.toString();

            JLabel lab = new JLabel(text);

            // set a tool tip on the cell when the text is wider than the column
            int width = tcm.getColumn(column).getWidth();
            // A tool tip is set only when the text's pixel width exceeds the column's current
            // width: in a 120-pixel column, a 150-pixel expression gets its full text as a tool
            // tip and a 90-pixel one gets none.
            FontMetrics fm = lab.getFontMetrics(lab.getFont());
            int textWidth = fm.stringWidth(text);
            if(textWidth > width) lab.setToolTipText(text);

            // Opaque so the background color set below is actually painted.
            lab.setOpaque(true);

            lab.setForeground(isSelected ? fgTextSel : fgText);
            lab.setBackground(isSelected ? bgTextSel : bgText);

            // The focus border goes only on a cell that is both focused and selected.
            lab.setBorder((hasFocus && isSelected) ? focusBorder : noFocusBorder);

            return(lab);
        }
    }

    //-----------------------------------------------------------------------
    //  Tool Tip Table class; overriding makes it multi-line tool tip
    //-----------------------------------------------------------------------

    private class ToolTipTable extends JTable {

        public ToolTipTable(TableModel model) {

            super(model);
        }

        /**
         * Tool tips for the table come from MultiLineToolTip built with MAX_TIP_LENGTH instead of
         * the default JToolTip.
         */
        public JToolTip createToolTip() {

            return(new MultiLineToolTip(MAX_TIP_LENGTH));
        }
    }
}

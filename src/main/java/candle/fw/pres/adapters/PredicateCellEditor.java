/*
 * Acts as the Swing table cell editor for predicate grids: for each cell it builds either a
 * centered check box (for Boolean or FilterState values) or a predicate editor composite, and
 * keeps the built component in _ctrl. getCellEditorValue reads _ctrl back into a FilterState, an
 * ExpressionPredicate or an empty string. validateCell checks that value against the attribute's
 * type, length and range rules, then writes the final value and SQL back through the
 * TableModelAdapter. Errors and their clearing are recorded as threshold properties on the editing
 * row and as an error flag on a PredicateCellRenderer. stopCellEditing runs that validation behind
 * a re-entry guard and then notifies the registered listeners; cancelCellEditing notifies them
 * without validating.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.functions.Operator;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationAttribute;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ResString;
import candle.fw.util.AbstractFormula;
import candle.fw.util.Expression;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * 
 * This class performs the basic editing for an attribute name eg., CPU-Utl in
 * a grid cell This class must track any listeners added. (MVC compliance)
 */

public class PredicateCellEditor implements TableCellEditor {
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Trace unit for this class; tracing methods open a Function from it with unit.entry and close
     * it with exit or exitFunction.
     */
    static Unit unit = null;

    static {
        unit = new Unit("PredicateCellEditor", "candle.fw.pres.adapters",
                "1.51");
    }

    /**
     * Validation, error marking and isCellEditable read the editing row and column, cell values,
     * renderers and model from this table, not from the table argument of
     * getTableCellEditorComponent.
     */
    private JTable _myTable;

    /**
     * Registered CellEditorListeners in insertion order; addCellEditorListener does no duplicate
     * check, so one listener can appear more than once.
     */
    private Vector _cellEditListeners;

    /**
     * Attribute whose predicate is edited; its properties supply the name, type code, maximum
     * length and scalar type used in validation, and it does the format, unFormat and validate
     * work.
     */
    private Attribute _attr;

    /**
     * Component built by the latest getTableCellEditorComponent call: a JCheckBox, a JLabel or a
     * PredicateCellComposite. It is null until the first call, and getCellEditorValue then returns
     * an empty string.
     */
    private JComponent _ctrl;

    /**
     * When true, an editing row 0 is always valid, and isCellEditable checks property -16041
     * instead of -16042.
     */
    private boolean _isFilter;

    /**
     * Set by fixOpSize and never cleared afterwards, so the cell rectangle is handed to the
     * composite only for the first editor built.
     */
    private boolean _fixedOp;

    /**
     * Turns on the restricted-function check in isCellEditable and the type-specific checks in
     * validateCell; also passed to the composite.
     */
    private boolean _isSituation;

    private boolean _isQuery;

    /**
     * Only forwarded to the PredicateCellComposite.
     */
    private boolean _isBaseline;

    /**
     * Re-entry guard for stopCellEditing: a nested call made while it is running, for example from
     * a listener, returns true without validating or notifying.
     */
    private boolean isInsideOfStopCellEditing = false;

    /**
     * Forwarded to each new PredicateCellComposite; defaults to false.
     */
    private boolean allowDBCS = false;

    /**
     * May be null with the shorter constructors; the restricted-function check is then skipped,
     * and null is passed on to threshold-property calls and to the composite.
     */
    private BasicEditTableAdapter _context;

    /**
     * Localized display text for a true situation value; getCellEditorValue maps it to
     * TRUE_INTERNAL_VAL.
     */
    private static final String TRUE_STR = ResString.getString("TRUE");

    private static final String FALSE_STR = ResString.getString("FALSE");

    /**
     * Stored forms of true and false; validateCell accepts only these or an empty value for a
     * SituationAttribute.
     */
    private static final String TRUE_INTERNAL_VAL = "Y";

    private static final String FALSE_INTERNAL_VAL = "N";

    /**
     * The shorter constructors all delegate to the full one, passing a null context and/or
     * baseline false.
     */
    public PredicateCellEditor(JTable t, Attribute attr, boolean isSit,
            boolean isQuery) {
        this(null, t, attr, isSit, isQuery, false);
    }

    public PredicateCellEditor(JTable t, Attribute attr, boolean isSit,
            boolean isQuery, boolean baseline) {
        this(null, t, attr, isSit, isQuery, baseline);
    }

    public PredicateCellEditor(BasicEditTableAdapter context, JTable t,
            Attribute attr, boolean isSit, boolean isQuery) {
        this(context, t, attr, isSit, isQuery, false);
    }

    public PredicateCellEditor(BasicEditTableAdapter context, JTable t,
            Attribute attr, boolean isSit, boolean isQuery, boolean baseline) {
        // Only records settings: no component exists until getTableCellEditorComponent is called,
        // and filter mode stays off until setIsFilter.
        Function f = unit.entry(entryOf.Public,
                "PredicateCellEditor(PBased, JTable,Attribute)");

        _myTable = t;
        _attr = attr;
        _isSituation = isSit;
        _isQuery = isQuery;
        _isBaseline = baseline;

        _context = context;

        _isFilter = false;
        _fixedOp = false;

        _cellEditListeners = new Vector();

        f.exit();
    }

    /**
     * Affects only composites built after this call, because handleExpression reads the flag when
     * it creates a PredicateCellComposite.
     */
    public void setAllowDBCS(boolean allow) {
        Function f = unit.entry(entryOf.Public, "setAllowDBCS(boolean)");
        allowDBCS = allow;
        f.exitFunction(allow);
    }

    public boolean getAllowDBCS() {
        return allowDBCS;
    }

    /**
     * Ignored unless ctrl is the component held in _ctrl. _fixedOp is set even when that component
     * is not a composite, which also stops later sizing.
     */
    void fixOpSize(JComponent ctrl, Rectangle bounds) {
        if (_ctrl != null && ctrl == _ctrl) {
            if (_ctrl instanceof PredicateCellComposite)
                ((PredicateCellComposite) _ctrl).fixOpSize(bounds);
            _fixedOp = true;
        }
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        Function f = unit
                .entry(
                        entryOf.Public,
                        "getTableCellEditorComponent(JTable,Object,boolean,int,int)");

        // Anything that is not a Boolean or FilterState goes through handleExpression, which
        // handles a String or an ExpressionPredicate.
        if (value instanceof Boolean || value instanceof FilterState) {
            _ctrl = handleBoolean(table, row, column, value);
        } else {
            _ctrl = handleExpression(table, row, column, value);
        }

        // Only the first component built gets the cell rectangle, because fixOpSize sets _fixedOp
        // for good.
        if (!_fixedOp) {
            Rectangle cellRect = table.getCellRect(row, column, false);
            fixOpSize(_ctrl, cellRect);
        }

        // Make sure that the column is wide enough to show the whole editor.
        TableColumn col1 = table.getColumnModel().getColumn(column);
        int colWidth = col1.getWidth();
        int theWidth = 0;
        // The width needed is the sum of the children's preferred widths plus a 10 pixel buffer.
        // For example, children of 80, 60 and 40 pixels need 190, so a 150 pixel column is widened
        // to 190 and a 200 pixel column is left alone; the column never shrinks here.
        int compCount = _ctrl.getComponentCount();
        for (int i = 0; i < compCount; i++) {
            theWidth += _ctrl.getComponent(i).getPreferredSize().width;
        }

        // Add a buffer
        theWidth += 10;

        if (theWidth > colWidth) {
            // Enlarge the column
            col1.setWidth(theWidth);
            col1.setPreferredWidth(theWidth);
        }

        return (Component) f.exitFunction(_ctrl);
    }

    private JComponent handleBoolean(JTable table, int row, int column,
            Object value) {
        // A new check box is made on each call; a FilterState also sets whether the box can be
        // changed, while a Boolean leaves it enabled.
        JCheckBox checkBox = new JCheckBox();
        checkBox.setOpaque(true);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);

        if (value instanceof Boolean) {
            Boolean tmp = (Boolean) value;
            checkBox.setSelected(tmp.booleanValue());
        } else if (value instanceof FilterState) {
            checkBox.setSelected(((FilterState) value).isSelected());
            checkBox.setEnabled(((FilterState) value).isEnabled());
        }

        return checkBox;
    }

    private JComponent handleExpression(JTable table, int row, int column,
            Object value) {
        Function f = unit.entry(entryOf.Public,
                "handleExpression(JTable,int,int,Object)");

        ExpressionPredicate pred;

        // A plain String means the cell has no predicate yet. A new one is built around '#' plus
        // the attribute's property -1020, with AND as the connector, and its table name and then
        // its caption name are derived from pred.attribute().
        if (value instanceof String) {
            String val = "#" + (String) _attr.getProperty("-1020");
            pred = new ExpressionPredicate("", val.trim(), "", "", "AND");
            pred.setTableName(pred.attribute());
            ExpressionHelper.setCaptionNameFromTableName(pred);
        } else {
            pred = (ExpressionPredicate) value;
        }

        JComponent comp = null;
        boolean fireMod = false;

        // Situation attributes get a fixed label showing the localized true text, and editing is
        // stopped at once; no composite is built.
        if (_attr instanceof SituationAttribute) {
            String strValue = TRUE_STR;
            comp = new JLabel(strValue);
            stopCellEditing();
        } else {
            // An empty raw value gets a default function, DATE when property -16005 is 8 and VALUE
            // otherwise, and fireMod makes the defaulted predicate go back into the table.
            if (pred.rawValue().trim().length() == 0) {
                // default to DATE function for timestamp
                int type = ((Number) _attr.getProperty("-16005")).intValue();
                if (type == 8L) {
                    pred.setFunction("DATE");
                } else {
                    pred.setFunction("VALUE");
                }
                fireMod = true;
            }
            // The composite holds the predicate being edited; getCellEditorValue later reads the
            // edited predicate back from it.
            comp = new PredicateCellComposite(_context, _attr, pred,
                    _isSituation, _isQuery, _isBaseline, _myTable,
                    row, column, allowDBCS);
        }

        // Store the defaulted predicate in the table so that listeners get it.
        if (fireMod) {
            // Written through the table argument, so listeners of that table see the defaulted
            // function.
            table.setValueAt(pred, row, column);
        }

        f.exitFunction(comp);
        return comp;
    }

    /**
     * A check box becomes a new FilterState with its selected and enabled flags, a situation label
     * or combo box becomes a SIT EQ predicate, and a composite yields its edited predicate.
     * Anything else, including no component yet, yields an empty string.
     */
    public Object getCellEditorValue() {
        Object retVal = null;

        if (_ctrl != null) {
            if (_ctrl instanceof JCheckBox) {
                JCheckBox tmp = (JCheckBox) _ctrl;
                retVal = new FilterState(tmp.isSelected(), tmp.isEnabled());
            } else {
                // Display text is mapped back to stored text. For example, the localized true text
                // gives a predicate with SIT, the attribute's fully qualified name, EQ, value Y
                // and AND; text matching neither localized string returns an empty string at once.
                if (_attr instanceof SituationAttribute) {
                    String valString = "";
                    if (_ctrl instanceof JLabel) {
                        JLabel valComp = (JLabel) _ctrl;
                        valString = valComp.getText();
                    } else if (_ctrl instanceof JComboBox) {
                        JComboBox valComp = (JComboBox) _ctrl;
                        valString = (String) valComp.getSelectedItem();
                    }

                    String strValue = "";
                    if (valString.equals(TRUE_STR)) {
                        strValue = TRUE_INTERNAL_VAL;
                    } else if (valString.equals(FALSE_STR)) {
                        strValue = FALSE_INTERNAL_VAL;
                    } else {
                        return "";
                    }

                    retVal = new ExpressionPredicate("SIT",
                            ((SituationAttribute) _attr).fullyQualifiedName(),
                            "EQ", strValue, "AND");

                    // With long situation names enabled, the caption becomes the situation prefix
                    // plus the display name; a null or empty display name keeps the default
                    // caption.
                    if (SituationHelper.isSituationLongNameEnabled) {
                        String displayName = ((SituationAttribute) _attr)
                                .sitDisplayName();
                        if (displayName != null && displayName.length() > 0) {
                            ((ExpressionPredicate) retVal)
                                    .setCaptionName(SituationAttribute.SIT_ATTRIBUTE_PREFIX
                                            + displayName);
                        }
                    }
                } else {
                    if (_ctrl instanceof PredicateCellComposite) {
                        PredicateCellComposite tmp = (PredicateCellComposite) _ctrl;
                        // Type rules are enforced before the predicate is read. The predicate is
                        // then stamped with the attribute's enum flag and its property -16005
                        // type, and its converted value is cleared so validateCell can set it
                        // anew.
                        if (_attr instanceof Attribute) {
                            _attr.enforceTypeAdherence();
                        }
                        retVal = tmp.getExpressionPredicate();
                        ((ExpressionPredicate) retVal).setIsEnum(_attr
                                .isEnumerated());
                        ((ExpressionPredicate) retVal)
                                .setAttributeType((Long) _attr
                                        .getProperty("-16005"));
                        ((ExpressionPredicate) retVal).setConvertedValue("");
                    } else {
                        retVal = new String();
                    }
                }
            }
        } else {
            retVal = new String();
        }

        return retVal;
    }

    /**
     * Returns true for a null event. Otherwise it can refuse a situation row past the first, and
     * it takes further limits from the current function of the last composite and from the
     * attribute's unavailable flags.
     */
    public boolean isCellEditable(EventObject evt) {
        boolean retval = true;

        if (evt != null) {
            if (_isSituation) {
                boolean retVal = true;
                if (evt instanceof MouseEvent) {
                    MouseEvent mouseEvent = (MouseEvent) evt;
                    Point p = mouseEvent.getPoint();
                    int row = _myTable.rowAtPoint(p);
                    int col = _myTable.columnAtPoint(p);

                    // Don't allow editing on function lines 2-n for Situations
                    if (row > 0) {
                        // Rows from 1 on are refused only when the context reports a restricted
                        // function at that cell; a null context allows them.
                        if (_context != null
                                && _context.hasLineOneRestrictedFunction(row,
                                        col)) {
                            return false;
                        }
                    }

                    Object cellValue = _myTable.getValueAt(row, col);
                    if (cellValue != null) {
                        retVal = (cellValue.toString().trim().length() == 0);
                    }
                }
            }

            Object src = evt.getSource();

            // JTable asks isCellEditable before it builds the editor, so the composite checked
            // here is the one from the previous edit. A null current function leaves the cell
            // editable.
            if (_ctrl != null && evt != null && src != null
                    && evt instanceof MouseEvent && src instanceof JTable
                    && _ctrl instanceof PredicateCellComposite) {
                PredicateCellComposite comp = (PredicateCellComposite) _ctrl;
                if (comp != null) {
                    AbstractFunctor func = comp.getCurrentFunction();
                    if (func != null) {
                        retval = func.isEditable();
                    } else {
                        retval = true; // don't disable the cell
                    }
                }
            }

            // The unavailable flags only narrow the result: a true flag makes the cell read-only,
            // and a false or missing flag keeps what was decided above. Filter editors look at
            // -16041; other editors look at -16042 only when neither situation nor query mode is
            // on.
            if (_attr != null) {
                if (getIsFilter()
                        && _attr.containsProperty("-16041")) {
                    boolean valueUnavailable = ((Boolean) _attr
                            .getProperty("-16041")).booleanValue();
                    if (valueUnavailable) {
                        retval = false;
                    }
                } else if (!getIsFilter() && !_isSituation && !_isQuery
                        && _attr.containsProperty("-16042")) {
                    boolean valueUnavailable = ((Boolean) _attr
                            .getProperty("-16042")).booleanValue();
                    if (valueUnavailable) {
                        retval = false;
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Stores pct in property -17038 of the model found as property -1001 of the context's PBased;
     * a null context, PBased or model skips the store silently.
     */
    static void sendPredicatePctToModel(BasicEditTableAdapter context, int pct) {
        if (context != null) {
            PBased pBased = context.getModel();
            if (pBased != null) {
                PBasedModel model = (PBasedModel) pBased.getProperty("-1001");
                if (model != null) {
                    model.putProperty("-17038", pct);
                }
            }
        }
    }

    /**
     * Returns the getPctFull of a SituationFormula built from the table's logic array. An empty
     * array gives an empty graph; a null array, or any exception (including one from a null
     * context), yields 0.
     */
    static int calculatePredicatePctFull(BasicEditTableAdapter context) {
        int pct = 0;
        try {
            Array logicArray = context.convertTableToLogicArray(0, 0);
            if (logicArray != null) {
                String sitName = "";
                if (logicArray.size() > 0) {
                    Array top = (Array) logicArray.at(0);
                    ExpressionGraphNode node = (ExpressionGraphNode) top.at(0);
                    sitName = node.target().toString();
                }
                AbstractFormula f = new SituationFormula();
                PBasedGraph gr;
                if (logicArray.size() > 0) {
                    gr = f.formGraphFromLogicArray(logicArray);
                } else {
                    gr = new PBasedGraph();
                }
                f.setFormula(gr);
                pct = f.getPctFull();
            }
        } catch (Exception e) {

        }
        return pct;
    }

    /**
     * Checks the editor's value for the editing cell; if valid, it stores the final value and
     * converted SQL in the predicate and updates the row's threshold properties. Row 0 of a
     * filter, and tables whose model is not a TableModelAdapter, pass with no checks. Failures are
     * reported through validationError, which records them on the row.
     */
    public boolean validateCell() {
        Function f = unit.entry(entryOf.Public, "validateCell()");
        boolean valid = true;

        int row = _myTable.getEditingRow();
        int column = _myTable.getEditingColumn();

        if (_isFilter && row == 0) {
            // Filter - allow empty for row 0
            valid = true;
        } else if (_myTable.getModel() instanceof TableModelAdapter) {
            TableModelAdapter mtAdaptor = (TableModelAdapter) _myTable
                    .getModel();
            Object obj = getCellEditorValue();

            boolean isValue = false;
            boolean isMissing = false;
            boolean isEq = false;
            String val = "";
            // isEq is true when the predicate's operator equals Operator.getOperator(6). With isEq
            // or MISSING, a parenthesised value is checked as a list, and the quote and length
            // checks further down are skipped.
            Operator eOp = Operator.getOperator(6);

            // A value that is not a predicate, such as a FilterState or an empty string, leaves
            // val empty and all flags false.
            if (obj instanceof ExpressionPredicate) {
                isValue = ((ExpressionPredicate) obj).function().equals("VALUE")
                        || ((ExpressionPredicate) obj).function().equals("SCAN")
                        || ((ExpressionPredicate) obj).function().equals("STR");
                isMissing = ((ExpressionPredicate) obj).function().equals(
                        "MISSING");
                isEq = eOp.equals(((ExpressionPredicate) obj).oper());
                val = ((ExpressionPredicate) obj).rawValue().trim();
            }

            // Situation attributes accept only an empty value, Y or N, and return before any SQL
            // or threshold work.
            if (_attr instanceof SituationAttribute) {
                if (val.length() == 0 || val.equals(TRUE_INTERNAL_VAL)
                        || val.equals(FALSE_INTERNAL_VAL)) {
                    valid = true;
                } else {
                    valid = false;
                }

                return (f.exitFunction(valid));
            }

            String value = val;
            // allow for $value$ entries
            if (val != null && val.startsWith("$") && val.endsWith("$")) {
                value = val;
                valid = true;
            } else {

                // Check for UnsignedInteger in scalar type of the attribute
                PropertySet attrProp = (PropertySet) _attr
                        .getProperty("-16016A");
                if (attrProp != null) {
                    String scalarType = (String) attrProp
                            .getProperty("TYPE");
                    if (scalarType != null) {
                        String primary = (String) attrProp
                                .getProperty("PRIMARYKEY");
                        boolean isPrimary = (primary != null);
                        if (!isPrimary && isValue && val.length() > 0) {
                            boolean isUnsignedInteger = (scalarType != null && scalarType
                                    .endsWith("UnsignedInteger"));
                            PropertySet propSet = new PropertySet();
                            propSet.putProperty("-1021A", "-1027");
                            propSet.putProperty("ATTRIBUTE_TYPE", _attr);
                            if (isUnsignedInteger) {
                                Object retVal = _attr.unFormat(val, propSet);
                                value = (retVal != null) ? retVal.toString()
                                        : null;
                            } else {
                                String retVal = _attr.format(val, true, propSet);
                                value = (retVal != null) ? retVal.toString()
                                        : null;
                            }
                            if (value == null) {
                                validationError(val,
                                        new NumberFormatException(), mtAdaptor);
                                valid = false;
                            }
                        }
                    } else {
                        value = val;
                    }
                } else {
                    value = val;
                }

                // Only VALUE, SCAN, STR and MISSING predicates with a non-empty value reach these
                // checks. Situation and query editors branch on the type in property -16005; other
                // editors only call validate.
                if (valid && (isValue || isMissing)) {
                    if (value != null && value.length() > 0) {
                        if (_isSituation || _isQuery) {
                            long attrType = ((Number) _attr
                                    .getProperty("-16005")).longValue();
                            // For type 4, lengths are checked against property -16006. temp keeps
                            // the original text because the checks trim offsets and quotes from
                            // value, and value is restored afterwards so the SQL is built from the
                            // full text.
                            if (attrType == 4L) {
                                String temp = value;
                                int max = ((Number) _attr
                                        .getProperty("-16006")).intValue();
                                // STR values take the form start,text. For example, with max 10,
                                // '3,abc' gives start 3, max 10 - 3 + 1 = 8 and value 'abc'. A
                                // start that does not parse stays -1 and is rejected, as is one
                                // above max; with no comma, the whole value is taken as text.
                                if (((ExpressionPredicate) obj).function()
                                        .equals("STR")) {
                                    int idx;
                                    idx = value.indexOf(",");
                                    if (idx >= 0) {
                                        int start = -1;
                                        try {
                                            start = Integer.parseInt(value
                                                    .substring(0, idx));
                                        } catch (Exception ex) {
                                        };
                                        if (start == -1 || start > max) {
                                            valid = false;
                                            validationError(
                                                    value,
                                                    new Exception(
                                                            "Value: "
                                                                    + value
                                                                    + ", Has invalid starting offset"),
                                                    mtAdaptor);
                                        } else {
                                            // Adjust the max (end index) to take into account starting offset
                                            max = max - start + 1;
                                            // This is guaranteed to be positive, since max >= start
                                            value = value.substring(idx + 1);
                                        }
                                    }
                                } else if ((isEq || isMissing)
                                        && value.startsWith("(")
                                        && value.endsWith(")")) {
                                    // validate each element of a (...) list
                                    valid = validateList(value, max, mtAdaptor);
                                }
                                // For example, with max 8, 'abcdefghi' loses its quotes, is left
                                // with 9 characters and fails; a value starting with # is exempt
                                // from the length limit.
                                if (valid && !isMissing && !isEq) {
                                    if (value.length() > 1
                                            && value.startsWith("'")
                                            && value.endsWith("'"))
                                        value = value.substring(1, value
                                                .length() - 1);
                                    if (value.length() > max
                                            && !value.startsWith("#")) {
                                        validationError(
                                                value,
                                                new Exception("Value: "
                                                        + value
                                                        + ", Exceeds maximum length for attribute"),
                                                mtAdaptor);

                                        valid = false;
                                    } else if (((ExpressionPredicate) obj)
                                            .function().equals("SCAN")) {
                                        try {
                                            valid = _attr.validate(value);
                                        } catch (Exception e) {
                                            valid = false;
                                            validationError(
                                                    value,
                                                    new Exception(
                                                            "Value: "
                                                                    + value
                                                                    + ", failed validation."),
                                                    mtAdaptor);
                                        }
                                    }
                                }
                                value = temp;
                            } else if (attrType == 8L) {
                                if (((ExpressionPredicate) obj).function()
                                        .equals("VALUE")) {
                                    try {
                                        valid = _attr.validate(value);
                                    } catch (InvalidObjException e) {
                                        valid = false;
                                        validationError(value, new Exception(
                                                "Value: "
                                                        + value
                                                        + ", not a valid timestamp format"),
                                                mtAdaptor);
                                    }
                                }
                            } else {
                                // Any other type is validated by the attribute, and an
                                // InvalidObjException is reported as out of range.
                                try {
                                    valid = _attr.validate(value);
                                } catch (InvalidObjException e) {
                                    valid = false;
                                    validationError(value, new Exception(
                                            "Value: " + value
                                                    + ", not within specified range"),
                                            mtAdaptor);
                                }
                            }
                        } else {
                            // Outside situation and query mode, a false result and an exception
                            // are both reported with the same range message.
                            try {
                                valid = _attr.validate(value);
                            } catch (Exception e) {
                                valid = false;
                            }
                            if (valid == false) {
                                validationError(value, new NumberFormatException(
                                        "Value: " + value
                                                + ", not within specified range"),
                                        mtAdaptor);
                            }
                        }
                    }
                }
            }
            // An invalid value returns false at once and leaves the predicate unchanged. A valid
            // one first clears the row's threshold errors, unless some cell of the row is still
            // flagged.
            if (valid == false) {
                return (f.exitFunction(false));
            } else {
                clearCellError(value, mtAdaptor);
            }

            String sql = "";

            // The normalised value is stored before formSQL so the SQL carries it; a value that is
            // not a predicate leaves sql empty, which takes the empty-cell branch below.
            if (obj instanceof ExpressionPredicate) {
                ((ExpressionPredicate) obj).setValue(value);
                sql = ((ExpressionPredicate) obj).formSQL();
            }
            if (f.isTracing(classOf.Detail)) {
                f.print("Cell Value = " + sql);
            }

            // Test model predicates ...
            String nullString = new String();
            String attrName = (String) _attr.getProperty("-1020");
            if (sql.length() > 0 && column >= 0) {
                PBasedTable table = mtAdaptor.getTable();
                // Names in the SQL are converted to ids using this column's object before the
                // expression check.
                Object objAtCol = table.getColumn(column);
                String clientString = mtAdaptor.convertNameToIdInPredicate(
                        (PBased) objAtCol, sql);
                // Remove the quotes around a '#' attribute reference
                if (clientString.startsWith(new String("#\'"))) {
                    // For example, #'X' GT 5 becomes #X GT 5: the quote right after # is deleted,
                    // then the next quote found anywhere in the string.
                    StringBuffer buf = new StringBuffer(clientString);
                    buf.deleteCharAt(1);
                    int curIndex = buf.indexOf("\'");
                    if (curIndex >= 0) {
                        buf.deleteCharAt(curIndex);
                    }
                    clientString = buf.toString();
                }

                if (f.isTracing(classOf.Detail)) {
                    f.print("String Predicate = " + clientString);
                }

                // Any exception in this block, including a failed Expression.validate, is reported
                // against the converted string and makes the cell invalid.
                try {
                    ExpressionPredicate temp = (ExpressionPredicate) obj;
                    String tempVal = temp.rawValue();
                    // A predicate with no raw value is switched to VALUE and written back to the
                    // table before the expression check.
                    if (tempVal == null || tempVal.trim().length() == 0) {
                        temp.setFunction("VALUE");
                        _myTable.setValueAt(temp, row, column);
                    }
                    Expression.validate(BasicEditTableAdapter
                            .getValidAttributes(), clientString, FunctorMgr
                            .getManager());
                    // The entry removed is keyed by the attribute name with 0, an empty string and
                    // FALSE, the same shape as in the empty-cell branch.
                    Pair pairObj = new Pair(attrName, new Pair(new Integer(0),
                            new Pair(nullString, Boolean.FALSE)));
                    mtAdaptor.removeThresholdProperty(row, pairObj, _context);
                    // Enumeration names in the value are turned into values and then names into
                    // ids, giving the converted value; a non-empty SQL on the predicate gets the
                    // same id conversion.
                    String convertedValue = ExpressionHelper
                            .tryToConvertEnumerationToValue(
                                    temp.attribute(), temp.value());
                    String newSql = mtAdaptor.convertNameToIdInPredicate(
                            (PBased) objAtCol, convertedValue);
                    temp.setConvertedValue(newSql);
                    if (temp.SQL().length() > 0) {
                        // attempt to convert a name back to an id in this also
                        String newExp = mtAdaptor.convertNameToIdInPredicate(
                                (PBased) objAtCol, temp.SQL());
                        temp.setSQL(newExp);
                    }
                } catch (Exception e) {
                    validationError(clientString, e, mtAdaptor);
                    valid = false;
                }

            } else {
                // An empty cell should have no predicate.
                // We need to remove all predicate information and status info, just as
                // if the data in the cell was never inserted
                Pair pairObj = new Pair(attrName, new Pair(new Integer(0),
                        new Pair(new String(""), Boolean.FALSE)));
                // A negative row means no cell is being edited, so nothing is removed or cleared.
                if (row >= 0) {
                    mtAdaptor.removeThresholdProperty(row, pairObj, _context);
                    _myTable.setValueAt("", row, column);
                }
            }
        }
        return (f.exitFunction(valid));
    }

    // Validates each entry of a (...) list separately.
    private boolean validateList(String value, int max,
            TableModelAdapter mtAdaptor) {
        boolean valid = true;
        String newVal = value.substring(1, value.length() - 1).trim();
        // append a trailing comma so that the last entry is split too
        newVal += ",";
        // For () the padded text is a lone comma at index 0, so no entry is checked and the list
        // is valid.
        if (newVal.indexOf(",") > 0) {
            // split drops the trailing empty field, so the added comma creates no empty entry; an
            // empty entry between two commas is still checked and fails the quote test.
            String[] list = newVal.split(",");
            for (int i = 0; i < list.length; i++) {
                String turn = list[i].trim();
                // Must be enclosed in single quotes
                if (turn.startsWith("\'") && turn.endsWith("\'")) {
                    // Trim quotes and check length
                    String firstTrim = turn.substring(1);
                    String realTurn = firstTrim.substring(0, firstTrim.length() - 1);

                    if (realTurn.length() > max) {
                        valid = false;
                        validationError(
                                realTurn,
                                new Exception(
                                        "Value: "
                                                + realTurn
                                                + ", Exceeds maximum length for attribute"),
                                mtAdaptor);
                    } else {
                        // Double check against validation
                        try {
                            if (valid) {
                                valid = _attr.validate(realTurn);
                            }
                        } catch (Exception e) {
                            valid = false;
                            validationError(
                                    realTurn,
                                    new NumberFormatException(
                                            "Value: "
                                                    + realTurn
                                                    + ", failed validation."), mtAdaptor);
                        }
                    }
                } else {
                    valid = false;
                    validationError(
                            turn,
                            new Exception(
                                    "Value: "
                                            + turn
                                            + ", Entries must be surrounded by single quotes and separated by commas"),
                            mtAdaptor);
                }
            }
        }

        return valid;
    }

    private void clearCellError(Object obj, TableModelAdapter model) {
        // Removes all threshold properties of the editing row, but only when no column's renderer
        // for that row reports cells in error; a negative row skips the removal.
        Function f = unit.entry(entryOf.Public, "clearError(Object, TableModelAdapter)");
        
        int row = _myTable.getEditingRow();
        
        // keep the errors while any cell of the row is still marked in error
        int colCount = _myTable.getColumnCount();
        for (int i = 0; i < colCount; i++) {
            TableCellRenderer renderer = _myTable.getCellRenderer(row, i);
            if(renderer instanceof PredicateCellRenderer) {                
                if (((PredicateCellRenderer)renderer).areCellsInError()) {
                    return;
                }
            }
        } 
        
        if (row >= 0) {
            model.removeThresholdProperty(row, _context);
        }
        f.exit();
    }

    private void validationError(Object obj, Exception e,
            TableModelAdapter model) {
        // Records a failure on the editing row as a threshold property keyed *IGNORE* with 90, the
        // offending text and FALSE. obj must be a String, and every caller here passes one; with
        // no editing row, nothing is recorded beyond the detail trace.
        Function f = unit.entry(entryOf.Public, "validationError(Exception)");
        if (f.isTracing(classOf.Detail)) {
            f.print("Error in Validation: " + e);
            f.print(e, true);
        }
        String attrDesc = "*IGNORE*";
        int row = _myTable.getEditingRow();

        Pair pairObj = new Pair(attrDesc, new Pair(new Integer(90), new Pair(
                new String((String) obj), Boolean.FALSE)));

        if (row >= 0) {
            model.setThresholdProperty(row, pairObj, _context);
        }
        f.exit();
    }

    public boolean stopCellEditing() {
        // Validates, marks the renderer, then notifies the listeners and returns the validation
        // result. A nested call made meanwhile returns true at once.
        Function f = unit.entry(entryOf.Public, "stopCellEditing()");
        boolean validRet = true;
        
        if (true == isInsideOfStopCellEditing) {
            return f.exitFunction(validRet);
        }
        isInsideOfStopCellEditing = true;

        // Failures here must not keep the editing from being stopped.
        try {            
            validRet = validateCell();
            
            // have the cell render itself with an error or not
            int row = _myTable.getEditingRow(); 
            int col = _myTable.getEditingColumn();
            // Only a PredicateCellRenderer records the error flag; with any other renderer, the
            // table errors stay as validateCell left them.
            TableCellRenderer renderer = _myTable.getCellRenderer(row, col);
            if(renderer instanceof PredicateCellRenderer) {
                ((PredicateCellRenderer)renderer).setCellInError(!(validRet), row, col);
                
                if (validRet) { // if data is now valid, get rid of any table errors
                    clearCellError(null, (TableModelAdapter)_myTable.getModel());
                }
            }
        } catch (Exception ex) {
        }

        if (_myTable != null) {
            int size = _cellEditListeners.size();
            if (size > 0) {
                CellEditorListener currEditor, prevEditor = null;
                int i = 0;

                // Listeners may remove themselves in editingStopped, so size is reread after each
                // call, and i only moves on when the same listener is still at i. For example,
                // with [A, B]: if A removes itself, B shifts to index 0 and is notified next; if A
                // stays, the next pass meets A again and steps on to B. Adjacent repeats of one
                // listener are notified once.
                while (i < size) {
                    currEditor = (CellEditorListener) _cellEditListeners
                            .elementAt(i);
                    if (currEditor == prevEditor) {
                        i++;
                        continue;
                    }
                    prevEditor = currEditor;

                    currEditor.editingStopped(new ChangeEvent(this));
                    size = _cellEditListeners.size();
                }
            }
        }

        // Cleared here; because exceptions from validation are caught above, a failure there does
        // not leave the guard set.
        isInsideOfStopCellEditing = false;
        return f.exitFunction(validRet);
    }

    public boolean shouldSelectCell(EventObject evt) {
        // Cells are always selected when editing starts.
        return true;
    }

    public void cancelCellEditing() {
        Function f = unit.entry(entryOf.Public, "cancelCellEditing()");

        int size = _cellEditListeners.size();
        if (size > 0) {
            CellEditorListener currEditor, prevEditor = null;
            int i = 0;

            // Same notification loop as in stopCellEditing, but with editingCanceled and no
            // validation, so the edited value is dropped.
            while (i < size) {
                currEditor = (CellEditorListener) _cellEditListeners
                        .elementAt(i);
                if (currEditor == prevEditor) {
                    i++;
                    continue;
                }
                prevEditor = currEditor;

                currEditor.editingCanceled(new ChangeEvent(this));
                size = _cellEditListeners.size();
            }
        }

        f.exit();
    }

    public void addCellEditorListener(CellEditorListener l) {
        // No duplicate check; the notification loops skip only adjacent repeats.
        _cellEditListeners.addElement(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        // Removes only the first matching entry.
        _cellEditListeners.removeElement(l);
    }

    public void setHorizontalAlignment(int alignment) {
        // A check box stays centered whatever the argument; only a composite takes the given
        // alignment, and with no component yet the call does nothing.
        if (_ctrl != null) {
            if (_ctrl instanceof JCheckBox) {
                JCheckBox tmp = (JCheckBox) _ctrl;
                tmp.setHorizontalAlignment(SwingConstants.CENTER);
            } else {
                if (_ctrl instanceof PredicateCellComposite) {
                    PredicateCellComposite tmp = (PredicateCellComposite) _ctrl;
                    tmp.setHorizontalAlignment(alignment);
                }
            }
        }
    }

    public final void setIsFilter(boolean val) {
        // Must be set before validation or isCellEditable to take effect; it is not passed to the
        // composite.
        _isFilter = val;
    }

    public final boolean getIsFilter() {
        return _isFilter;
    }
    
    public void setBounds(Rectangle rect) {
        // Applies only to a check box or a composite; a situation label keeps its bounds.
        if (_ctrl != null) {
            if (_ctrl instanceof JCheckBox) {
                JCheckBox tmp = (JCheckBox) _ctrl;
                tmp.setBounds(rect);
            } else {
                if (_ctrl instanceof PredicateCellComposite) {
                    PredicateCellComposite tmp = (PredicateCellComposite) _ctrl;
                    tmp.setBounds(rect);
                }
            }
        }
    }
}

/*
 * Drives a dialog panel where the user defines a statistical baseline for a chart by choosing a
 * time span, a baseline attribute and which statistical functions to apply. afterPanelBuilt caches
 * the panel's components, disables the time-span and attribute controls and inserts a
 * FunctionsTable; it must run before setData, which writes into those components. setData takes a
 * JCChartAdapter, fills the attribute combo box from the chart's first data view and restores
 * checked functions, arguments, results and the time span from the adapter's stored state or, for
 * historical charts, from the original request's constraint. getData turns every table row into a
 * property set and stores the sequence back in the adapter state, propertyChanged copies adapter
 * results into the Result column while the handler is registered as a listener, and cleanup
 * deregisters and drops all references.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Analytics;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.Context;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.JCIChartDataModel;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.JCChart;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The AddStatisticalBaselinePanelHandler handles the panel that "defines" the
 * dynamic (statistical) baseline.  The user can pick a time span, an
 * attribute and statistical functions.
 */
public class AddStatisticalBaselinePanelHandler
    extends CPanelBaseHandler
    implements PBasedModel.Listener
{
    /**
     * performs initialization required after the panel is built.
     *
     * This method is called by the panel immediately after it is
     * built.
     *
     * @see CPanelBaseHandler#afterPanelBuilt()
     */
    public void afterPanelBuilt() {
        // Opens a trace scope for this method; the trace.exit() at the end closes it, and the same
        // pattern is used in every traced method below.
        Function trace =
            unit.entry(entryOf.Public, "afterPanelBuilt()");
        // Lets the base handler finish its own post-build work before components are looked up
        // through tPanel().
        super.afterPanelBuilt();
        // The panel is kept in the tPanel field and is the only source used for the component
        // lookups that follow.
        tPanel = (CPanel)(tPanel());

        // store all components to which we refer later, for efficiency
        lastTextField = (JTextField)tPanel.getComponent("last_textfield");
        // The string keys must match the component names the panel was built with, since each
        // lookup is cast straight to its Swing type.
        lastComboBox = (JComboBox)tPanel.getComponent("last_combobox");
        lastLabel = (JLabel)tPanel.getComponent("last_label");
        attributeComboBox = (JComboBox)tPanel.getComponent("attribute_combobox");
        functionsLeftPanel = (JPanel)tPanel.getComponent("function_left_panel");

        // set component text to what we want
        timespanPanel = (JPanel)tPanel.getComponent("timespan_panel");
        attributePanel = (JPanel)tPanel.getComponent("attribute_panel");
        // Uses an empty border so only the left-aligned caption is drawn, in the standard table
        // font and the shared title color from EstablishBaselineHelper.
        timespanPanel.setBorder(
        		BorderFactory.createTitledBorder(
        			BorderFactory.createEmptyBorder(),
        			bundle.getString("TIMESPAN_S_TEXT"),
        			TitledBorder.LEFT,
        			TitledBorder.DEFAULT_POSITION,
        			TableHelper.getStdFont(),
        			EstablishBaselineHelper.DEFAULT_TITLE_COLOR));
        attributePanel.setBorder(
        		BorderFactory.createTitledBorder(
        			BorderFactory.createEmptyBorder(),
        			bundle.getString("KFWcp0110"), // attribute title
        			TitledBorder.LEFT,
        			TitledBorder.DEFAULT_POSITION,
        			TableHelper.getStdFont(),
        			EstablishBaselineHelper.DEFAULT_TITLE_COLOR));
        // The index selected in this combo box is stored in the state and later used as an index
        // into TimeSpanHelper.UNITS, so UNIT_LABELS and UNITS must list the units in the same
        // order.
        lastComboBox.setModel(
                new DefaultComboBoxModel(TimeSpanHelper.UNIT_LABELS));
        lastTextField.setColumns(5);
        // Starts at 24, the same value getSelectedFunctions stores when the field is empty or does
        // not parse.
        lastTextField.setText("24");

// disable attribute stuff
        lastLabel.setToolTipText(null);
        // All time-span and attribute controls start disabled; FunctionsTable.tableChanged enables
        // them only while at least one function row is checked.
        lastLabel.setEnabled(false);
        lastComboBox.setEnabled(false);
        lastTextField.setEnabled(false);
        attributeComboBox.setEnabled(false);
        // The table must exist before setData runs, because setData writes restored states
        // straight into its cells.
        functionTable = new FunctionsTable();

        // add the table to a scrollpane and add it to the panel
        JScrollPane scr = new JScrollPane(functionTable);
        scr.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scr.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The table is wrapped in a scroll pane so that rows and columns beyond the panel size
        // stay reachable.
        functionsLeftPanel.add(scr);
        trace.exit();
    }

    /**
     * Sets user data on this panel.
     *
     * Supported objects are <code>PBasedPanelDataPool</code>,
     * <code>JCChartAdapter</code>.
     * Notes:<p>
     * -- Sets available attributes on attribute dialog.<br>
     * -- Sets available functions on function table.<br>
     * -- Listens to changes on the adapter and refreshes UI from
     *    those changes.<br>
     *
     * @param 	data	the user data to set.
     * @see   #getData() 
     */
    public void setData(Object data) {
        Function trace =
            unit.entry(entryOf.Public, "setData(Object)");

        // A data pool is handed to the base handler; any other object skips this step.
        if (data instanceof PBasedPanelDataPool) {
            super.setData((PBasedPanelDataPool)data);
        }

        if (data instanceof JCChartAdapter) {
            // The adapter is kept for getData, the listener methods and cleanup.
            adapter = (JCChartAdapter)data;
            JCChart chart = adapter.getChart();
            ChartDataView cdv = null;
            // Only the chart's first data view is used; a chart with no data leaves the view null,
            // which makes the series count zero.
            if (chart != null && chart.getNumData() > 0) {
                cdv = chart.getDataView(0);
            }
            // The series count limits both where attributes are read from and which series labels
            // can name them.
            int cdvs = (cdv!=null)?cdv.getNumSeries():0;
            JCIChartDataModel cdm;
            // attributes are only taken from a data view that has series
            if (cdvs > 0 &&
                    cdv.getDataSource() instanceof JCIChartDataModel) {
                cdm = (JCIChartDataModel)cdv.getDataSource();
            }
            else {
                cdm = null;
            }
            // Attributes come only from a data source that is a JCIChartDataModel; otherwise the
            // list is null and its size is taken as zero.
            Vector attributes =
                (cdm!=null)?cdm.getAttributeList():null;
            int as = (attributes!=null)?attributes.size():0;

            // set up attribute dialog with list of attributes from the
            // ChartDataModel in the chart
            if (attributeListItems == null && as > 0) {
                // The item vector is created only when there are attributes, and it is not reset
                // here, so a second setData call appends to the items already present.
                attributeListItems = new Vector<AttributeListItem>();
            }
            for (int i=0; i < as; i++) {
                Attribute a = (Attribute)attributes.elementAt(i);
                // Series i supplies the label for attribute i; attributes beyond the number of
                // series get no series and fall through to their own properties.
                ChartDataViewSeries series = (i < cdvs)?cdv.getSeries(i):null;
                String name = (series!=null)?series.getLabel():null;
                // With no series label, the name comes from property "-16009", then from property
                // "-1022" with an empty default, and control characters are stripped before it is
                // used as a label.
                if (name == null) {
                    // get fully qualified name from the attribute
                    name = (String)a.getProperty("-16009");
                    if (name == null) {
                        name = (String)a.getProperty("-1022", "");
                    }
                    name = FW_Utility.removeControlCharacters(name);
                }
                if ( trace.isTracing(classOf.Detail) ) {
                    trace.print("creating AttributeListItem:"+
                    name+", "+a);
                }
                // The item's toString returns this name, which is the text the combo box displays.
                attributeListItems.add(new AttributeListItem(name, a));
            }
            // OK, we have to be careful here because the JComboBox must
            // have something in it
            if (attributeListItems != null) {
                // The combo model is replaced only when items exist, so a chart without attributes
                // leaves the previous model in place.
                attributeComboBox.setModel(
                    new DefaultComboBoxModel(attributeListItems));
            }

            // set function states on the function list from the ones in the chart
            Sequence states = (Sequence)(adapter.getState().getProperty(
                "-4679" ));
            // One stored state per table row, in the order of getFunctions(), as written by
            // getSelectedFunctions; no stored states means the table keeps its defaults.
            int ss = (states!=null)?states.size():0;
            if (ss > 0) {
                for (int i=0; i < ss; i++) {
                    PBased state = (PBased)states.at(i);
                    Boolean b = (Boolean)state.getProperty("-3010");
                    // Restores the checkbox of row i; row i of the table and state i describe the
                    // same function.
                    functionTable.setValueAt(b, i, SELECTED);

					// The argument is stored as an absolute coefficient with a separate operator
					// string, which the next step recombines.
					Integer ia = (Integer)(
						state.getProperty("-17019"));

					// if the operator was "-", make the coefficient
					//negative
					String temp = (String)(
						state.getProperty("-17018"));

					// Example: coefficient 2 with operator "-" becomes -2, which is what the
					// Argument column shows; a "+" or missing operator keeps 2.
					if (ia != null && temp != null && temp.equals("-")) {
						ia= new Integer(-ia.intValue());
					}
				
                    if (ia != null) {
                        functionTable.setValueAt(ia, i, ARGUMENT);
                    }
                    // Only checked functions show a result; the state's server-name property names
                    // the adapter property that holds the computed value.
                    if (b) {
                        Object o2 = adapter.getProperty((String)state.getProperty("-17016"));
						if (o2 != null)
	                        functionTable.setValueAt(o2.toString(), i, RESULT);
                    }
                }
                // getSelectedFunctions writes the same attribute type and time span into every
                // state, so the first state is enough for both.
                PBased state = (PBased)states.at(0); // just get 1st one
                String getstr1 = (String)state.getProperty("ATTRIBUTE_TYPE");
                if (getstr1 != null && attributeListItems != null) {
                    // Searches the items for an attribute whose "-1020" property equals the stored
                    // type; with no match idx stays -1 and the current selection is left alone.
                    int idx = -1;
                    int len = attributeListItems.size();
                    AttributeListItem getali;
                    Attribute getattr;
                    for (int i=0; i < len && idx <= 0; i++) {	// get idx to baseline attribute
                        getali = attributeListItems.elementAt(i);
                        getattr = (Attribute)(getali.second);
                        if (getstr1.equals((String)getattr.getProperty("-1020")))
                            idx = i;
                    }
                    if (idx >= 0)
                        attributeComboBox.setSelectedIndex(idx);
                }

				// Historical charts take the time span from the original request's constraint
				// instead of the values stored in the state.
				if (adapter.isHistorical()) {
                	// get timespan from context
					Context c = adapter.getContext();
					if (c!=null) {
                        PBasedRequest r = c.getOriginalModelRequest();
                        if (r!=null) {
							// just parse constraint string to get the values
		                    String[] beforeresult = {"", "", "", "0", "0", "0", "-1", "-1", "0"};
		                    ExpressionPredicate constraint = null;
		                    // Fallback constraint value used when the request has no matching
		                    // constraint or it cannot be decomposed.
		                    getstr1 = new String(",,0,0,0,-1,-1,0"); // default
		
		                    // decompose before string
		                    Sequence e1 =  (Sequence)(r.getConstraint("-17007"));
		                    // Uses only the first predicate of the first expression list from the
		                    // decomposed formula; its value is the comma-separated string parsed
		                    // below.
		                    if (e1!=null) {
		                        ArrayIterator ai = (ArrayIterator)((ExpressionHelper.decomposeFormula(e1, false)).elements());
		                        if (ai != null) {
		                            ExpressionList el = (ExpressionList)(ai.get());
		                            ArrayIterator ai2 = (ArrayIterator)(el.elements());
		                            if (ai2 != null) {
		                                constraint = (ExpressionPredicate)(ai2.get());
		                                getstr1 = constraint.value();
		                                Attribute a = ExpressionHelper.getAttribute(
		                                    constraint.attribute() );
		                                if (a != null && (String)a.getProperty("-16009") == null) {
		                                    String attrName = (String)a.getProperty("-1022");
		                                }
		                            }
		                        }
		                    }
		                    // parse the limit string a "," to get values
		                    StringTokenizer st = new StringTokenizer(getstr1, ",", true);
		                    // The tokenizer also returns the commas, so each comma moves to the
		                    // next slot; for ",,3600,0,1" the slots become 3="3600", 4="0", 5="1",
		                    // and the loop stops once the last slot index is passed.
		                    int i = 1;
		                    String token;
		                    while (st.hasMoreTokens() && i <= beforeresult.length-1) {
		                        token = st.nextToken();
		                        if (token.equals(","))
		                            i++;
		                        else
		                            beforeresult[i] = token;
		                    }
		                    Integer ntileint;
		                    try {
		                        // Slot 3 is read as the total span; if it does not parse, 3600 is
		                        // used, which the code's own note calls one hour.
		                        ntileint = Integer.valueOf(beforeresult[3]);
		                    } catch (Exception e) {	// default == 1 hour
		                        ntileint = new Integer(60*60);
		                    }
		                    Integer unitsint = null;
		
		                    try {
		                        // Slot 5 is the unit index, falling back to 0 when it does not
		                        // parse.
		                        unitsint = Integer.parseInt(beforeresult[5]);
		                    } catch (Exception e) {
		                        unitsint = 0;
		                    }
		                    if (unitsint != null)
		                        lastComboBox.setSelectedIndex(unitsint.intValue());
		                    // The field shows the span divided by the chosen unit's size with
		                    // integer division; for instance a span of 7200 with a unit entry of
		                    // 3600 shows 2, and any remainder is dropped.
		                    Integer iVal = new Integer(ntileint.intValue() / TimeSpanHelper.UNITS[unitsint.intValue()]);
		                    lastTextField.setText(iVal.toString());
                        }
					}
				}
				else {
					// initialize the time span fields
					lastTextField.setText(
						((Integer)(state.getProperty("-16052"))).toString());
					// Non-historical charts restore the count and unit index that
					// getSelectedFunctions stored in properties "-16052" and "-16053" of the first
					// state.
					lastComboBox.setSelectedIndex(
						((Integer)(state.getProperty("-16053"))).intValue());
				}
	       }
        }
        // Listeners are added after the UI is restored, so setting values above does not reach
        // this handler through the adapter listener; cleanup removes them again.
        registerComponentListeners();
        trace.exit();
    }

    /**
     * inserts the state of this panel into the data object provided
     * earlier in the call to <code>setData()</code>.
     *
     * @see	#setData(Object)
     */
    public void getData() {
        Function trace =
            unit.entry(entryOf.Public, "getData()");
        // The base handler writes its part before the adapter state is updated.
        super.getData();
        // Without an adapter or chart nothing is written, and the function table is not read.
        MutablePBased state =
            (adapter!=null)?adapter.getState():null;
        if (state != null && adapter.getChart() != null) {
            // Reading the rows also commits an argument cell that is still being edited.
            Sequence selectedFunctions = getSelectedFunctions();

            // true when no function states were stored before
            boolean ssExists =
                !state.containsProperty("-4679");
            // The sequence is built fresh on every call, so this check and the repeated one inside
            // always pass.
            if (selectedFunctions != null) {
                // Locks on the chart object so these state updates do not interleave with other
                // code that synchronizes on the same chart.
                synchronized(adapter.getChart()) {
                    if ( ssExists ) {
                        // first function states: reset the chart style to line
                        final int STYLE_LINE = 6;
                        // The style property is set to 6 only when no function states were stored
                        // before and the current value is an Integer other than 6; a missing or
                        // non-Integer style is left unchanged.
                        Object o = state.getProperty("-4216");
                        if (o instanceof Integer &&
                                STYLE_LINE != ((Integer)o).intValue())
                            state.putProperty("-4216", new Integer(STYLE_LINE));
                    }
                    // The new sequence replaces any earlier function states in full.
                    if (selectedFunctions != null)
                        state.putProperty("-4679",
                            selectedFunctions);
                }
            }
        }
        trace.exit();
    }

    /**
     * cleans up after a panel, releasing references
     *
     * @see CPanelBaseHandler#cleanup()
     */
    public void cleanup() {
        Function trace =
            unit.entry(entryOf.Public, "cleanup()");
        // Must run before the fields are nulled, since deregistration skips the adapter and text
        // field when they are already null.
        deregisterComponentListeners();
        super.cleanup();
        tPanel = null;
        lastTextField = null;
        lastComboBox = null;
        lastLabel = null;
        attributeComboBox = null;
        functionsLeftPanel = null;
        timespanPanel = null;
        attributePanel = null;
        adapter = null;
        if (attributeListItems != null) {
            // The vector is cleared as well as dropped, so any other holder of the same vector
            // also sees it empty.
            attributeListItems.clear();
        }
        attributeListItems = null;
        // Lets the table release its own references before the field is cleared.
        if (functionTable != null)
            functionTable.cleanup();
        functionTable = null;
        timeSpanKeyListener = null;
        trace.exit();
    }

    /**
     * processes PBasedEvent by refreshing UI
     * @param evt the PBasedEvent that notifies about the change.
     * @see PBasedModel.Listener#propertyAdded(PBasedEvent)
     */
    public void propertyAdded(PBasedEvent evt) {
        propertyChanged(evt);
    }	

    /**
     * processes PBasedEvent by refreshing UI
     * @param evt the PBasedEvent that notifies about the change.
     * @see PBasedModel.Listener#propertyChanged(PBasedEvent)
     */
    public void propertyChanged(PBasedEvent evt) {
        Function trace =
            unit.entry(entryOf.Public, "propertyChanged(PBasedEvent)");
        if (evt != null && adapter != null) {
            // The changed property's name is carried in element "-15030" of the event; events
            // without it match no branch below.
            PropertyElement pe = evt.getPropertyElement("-15030");
            String property = (pe!=null)?(String)pe.getValue():null;
            // Each recognized property feeds one fixed row, in the order returned by
            // getFunctions(); putting the constant first makes a null name simply match nothing.
            if ("-17608".equals(property)) {
                functionTable.setValueAt(
                    adapter.getProperty("-17608"),
                    0, RESULT);
            }
            else if ("-17603".equals(property)) {
                functionTable.setValueAt(
                    adapter.getProperty("-17603"),
                    1, RESULT);
            }
            else if ("-17601".equals(property)) {
                functionTable.setValueAt(
                    adapter.getProperty("-17601"),
                    2, RESULT);
            }
            else if ("-17602".equals(property)) {
                functionTable.setValueAt(
                    adapter.getProperty("-17602"),
                    3, RESULT);
            }
            else if ("-17605".equals(property)) {
                functionTable.setValueAt(
                    adapter.getProperty("-17605"),
                    4, RESULT);
            }
            else if ("-17604".equals(property)) {
                functionTable.setValueAt(
                    adapter.getProperty("-17604"),
                    5, RESULT);
            }
        }
        trace.exit();
    }

    /**
     * processes PBasedEvent by doing nothing
     * @param evt the PBasedEvent that notifies about the change.
     * @see PBasedModel.Listener#propertyRemoved(PBasedEvent)
     */
    public void propertyRemoved(PBasedEvent evt) 
    {
    }	

    /**
     * Register component listeners with adapter
     */
    private void registerComponentListeners() {
        Function trace =
            unit.entry(entryOf.Private, "registerComponentListeners()");
        if (adapter != null) {
            // Lets propertyAdded and propertyChanged refresh the Result column as the adapter
            // changes.
            adapter.addPBasedListener(this);
        }
        if (lastTextField != null) {
            // The same key listener instance is later removed in deregisterComponentListeners,
            // which only works because the field holds one instance per handler.
            lastTextField.addKeyListener(timeSpanKeyListener);
		}
        trace.exit();
    }

    /**
     * Deregister component listeners with adapter
     */
    private void deregisterComponentListeners() {
        Function trace =
            unit.entry(entryOf.Private, "deregisterComponentListeners()");
        if (adapter != null ) {
            adapter.removePBasedListener(this);
        }
        if (lastTextField != null) {
            lastTextField.removeKeyListener(timeSpanKeyListener);
		}
        trace.exit();
    }

    /**
     * Get the currently selected functions.
     * @return Sequence filled with function states
     */
    private Sequence getSelectedFunctions() {
        Function trace =
            unit.entry(entryOf.Private, "getSelectedFunctions()");
        // If the argument cell is open in an editor, editing is stopped first so the typed value
        // reaches the model before the rows are read.
        int row = functionTable.getEditingRow();
        int column = functionTable.getEditingColumn();
        if (0 <= row && column == ARGUMENT) {
            TableCellEditor cellEditor =
                functionTable.getCellEditor(row, column);
            cellEditor.stopCellEditing();
        }
        // One property set is added per table row, including unchecked ones, so positions in the
        // sequence match table rows.
        Sequence selectedFunctionStates = new Array();
        int rc = functionTable.getRowCount();
        // Row i of the table corresponds to function i of this array.
        Analytics.Function[] f =
        	getFunctions();

        Integer iAmt = null;
        Object o;
        for (int i=0; i < rc; i++) {
            PropertySet selectedState = new PropertySet();
            selectedState.putProperty("-3010",
                ((Boolean)functionTable.getValueAt(i,SELECTED)));
            // The server name is what setData later uses to look up the result property on the
            // adapter.
            selectedState.putProperty("-17016",
                f[i].getServerName());

            iAmt = null;
            o = functionTable.getValueAt(i,ARGUMENT);
            // The argument may be a String after user editing or an Integer from table setup and
            // setData; text that does not parse is treated as no argument.
            if (o instanceof String) {
                try {
                    iAmt = Integer.parseInt((String)o);
                }
                catch(Exception ex) {
                    iAmt = null;
                }
            }
            else if (o instanceof Integer) {
                iAmt = (Integer)o;
            }
            // A zero or missing argument stores neither coefficient nor operator, so setData
            // leaves that row's argument at its default.
            if (iAmt != null && iAmt.intValue() != 0) {
                // put abs(arg) in the coefficient, and if operator, determine
                // sign and set in operator.
                selectedState.putProperty("-17019",
                    Math.abs(iAmt.intValue()));

				// if stat function has operator, put in operator
                if  (statisticalFunctions[i].getArgument() != null
                        && statisticalFunctions[i].getArgument().getOperators() != null) {
					// Example: argument -3 stores coefficient 3 and operator "-", which setData
					// turns back into -3; only functions whose argument has operators get one.
					selectedState.putProperty("-17018", (iAmt.intValue()==0)?"":
					(iAmt.intValue()>0)?"+":"-");
				}
            }
// baseline attribute type
            o = attributeComboBox.getSelectedItem();
            // The attribute type comes from the selected combo item's "-1020" property; with no
            // item selected, no type is stored.
            if (o instanceof AttributeListItem) {
                selectedState.putProperty("ATTRIBUTE_TYPE",
                    (String)(((AttributeListItem)o).getAttribute()).
                    getProperty("-1020"));
            }
// time span
            iAmt = null;
            // An empty or non-numeric time-span field stores 24 instead.
            String s = lastTextField.getText();
            if (s != null && s.trim().length() > 0) {
                try {
                    iAmt = Integer.parseInt(s);
                }
                catch(Exception ex) {
                    iAmt = null;
                }
            }
            selectedState.putProperty("-16052",
                (iAmt != null)?iAmt:new Integer(24));
            // The unit index is stored as the combo's selected index, which JComboBox reports as
            // -1 when nothing is selected.
            selectedState.putProperty("-16053",
                lastComboBox.getSelectedIndex());
            if ( trace.isTracing(classOf.Detail) ) {
                trace.print("adding function:"+selectedState);
            }
            selectedFunctionStates.add(selectedState);
        }
        // exitFunction closes the trace scope and returns the given value.
        return (Sequence)(trace.exitFunction(selectedFunctionStates));
    }
	
    /**
     * This inner class is used as a container for attribute's 
     * labels and Attribute objects.
     */
    class AttributeListItem
		extends Pair
    {
        /**
         * Constructor
         *
         * @param label label of the attribute
         * @param attribute Attribute object to be stored here
         */
        public AttributeListItem(String label, Attribute attribute) {
            // The label is kept as the pair's first element and the attribute as its second.
            super(label, attribute);
        }		

        /**
         * Returns this object label
         */
        public String toString() {
            // The combo box displays this label.
            return (String)first;
        }

        /**
         * @return the Attribute object stored in this object
         */
        public Attribute getAttribute() {
            return (Attribute)second;
        }
		
        /**
         * Computes hash code for this object.
         *
         * @return the hash code for this object
         */		 
        public int hashCode() {
            // Hashes on the attribute only, consistent with equals, which ignores the label.
            return ((Attribute)second).hashCode();
        }
		
        /**
         * indicates whether some other object is "equal to" this one.
         *
         * @param   obj   the reference object with which to compare.
         * @return  true if this object is the same as the obj
         *          argument; false otherwise.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AttributeListItem)) {
                return false;
            }
            // Two items with different labels but equal attributes compare as equal.
            return getAttribute().equals(((AttributeListItem)obj).getAttribute());
        }
    }

    /**
     * FunctionsTable is used to store statistical functions.
     */
    class FunctionsTable extends AbstractAnalyticFunctionTable
    {
        /**
         * Constructs table
         */
        public FunctionsTable() {
            super();
            Function trace =
                unit.entry(entryOf.Public, "FunctionsTable()");
            // The column names must be set before createTableModel, which uses them for the column
            // model and the per-row editor count.
            columnNames = AddStatisticalBaselinePanelHandler.columnNames; // the inherited field hides the handler's
            createTableModel();
            trace.exit();
        }

        /**
         * @see candle.fw.pres.dialogs.AbstractAnalyticFunctionTable#createTableModel()
         */
        protected void createTableModel() {
            Function trace =
                unit.entry(entryOf.Private, "createTableModel()");
            // The table model is rebuilt from getFunctions(), so its rows always follow that
            // array's order.
            PBasedTable table = new PBasedTable();
            Analytics.Function[] functions =
            	getFunctions();
			int rc = functions.length;
			defaultVisibleRowCount = rc;

            PBasedArray row;
            // If no column model is returned, the table keeps its own default columns.
            Sequence tableColumnModel = EstablishBaselineHelper.
				createTableColumnModel("AddStatisticalBaselineTable",
				columnNames);
			if (tableColumnModel != null ) {
					table.setColumns(tableColumnModel);
			}

            // create vector of editor renderers

            editorRendererList = new Vector(rc);
            for (int i=0; i < rc; i++) {
                row = new PBasedArray();
                Analytics.Function function = functions[i];
                String functionName = function.getName();

                // populate table row
                Analytics.Argument argument = function.getArgument();
                // The values are added in SELECTED, FUNCTION_NAME, ARGUMENT, RESULT order to match
                // the column constants; unchecked, default argument or empty, and empty result.
                row.add(Boolean.FALSE);
                row.add(functionName);
                row.add((argument!=null)?
                    new Integer(argument.getDefaultValue()):"");
                row.add("");
                table.addRow(row);

				// fill in editor/renderers for this row

				Vector editorRendererPairs =
					new Vector(columnNames.length);  
				// Each column entry pairs the same object as editor and renderer; a row gets
				// entries for the first three columns only.
				CheckBoxEditorRenderer selectedEditorRenderer = 
					new CheckBoxEditorRenderer();
				editorRendererPairs.add(
					new Pair(selectedEditorRenderer, selectedEditorRenderer));
				TextFieldEditorRenderer functionNameEditorRenderer = 
					new TextFieldEditorRenderer(functionName);
				((JTextField)functionNameEditorRenderer.
					getComponent()).setBorder(BorderFactory.createEmptyBorder());
				editorRendererPairs.add(
					new Pair(functionNameEditorRenderer, functionNameEditorRenderer));
				// Functions without an argument get a null entry in the argument slot, and their
				// argument cell holds an empty string.
				if(argument!=null) {
					ArgumentEditorRenderer argumentEditorElement = 
						new ArgumentEditorRenderer(argument);
					argumentEditorElement.setClickCountToStart(1);
					// The argument renderer starts disabled, matching the unchecked row;
					// tableChanged enables it when the row is checked.
					argumentEditorElement.renderer.setEnabled(false);
					editorRendererPairs.add(
						new Pair(argumentEditorElement, argumentEditorElement));
				}
				else {
					editorRendererPairs.add(null);
				}
				editorRendererList.add(editorRendererPairs);
                }

			// create TableModelAdapter

            TableModelAdapter a =
                new TableModelAdapter(table);
            a.setEditable(true);
            // The table listens to its own model so that tableChanged reacts to checkbox changes.
            a.addTableModelListener(this);
            setModel(a);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // set table related stuff
            TableHelper.prepStdTable(this, false);
            TableHelper.prepStdHeaderRenderer(this);
            // prepTable reads the column model and editorRendererList, so it must follow setModel
            // and the list's creation.
            prepTable();

            trace.exit();
        }

        /**
         * Prepares table for display.
         */
        protected void prepTable() {
            Function trace =
                unit.entry(entryOf.Public, "prepTable()");
            TableColumnModel columnModel = getColumnModel();

            // Make the first column as wide as its button
            TableColumn selectedColumn = columnModel.getColumn(SELECTED);
            // Measures the checkbox from row 0's first pair, so at least one function must exist.
            CheckBoxEditorRenderer checkBox = (CheckBoxEditorRenderer)(editorRendererList.elementAt(0).firstElement().first);
            Component component = checkBox.getComponent();
            int width = component.getPreferredSize().width;
            // Caps the selection column at the checkbox's preferred width so it does not widen.
            selectedColumn.setMaxWidth(width);

            // Determine the preferred width of the function name and argument columns
            TableColumn functionNameColumn = columnModel.getColumn(FUNCTION_NAME);
            Analytics.Function[] functions =
            	getFunctions();
			int preferredWidth = 0;
            // Widths are measured with the table's current font so they match what the cells draw.
            FontMetrics fontMetrics = getFontMetrics(getFont());
            TableColumn argumentColumn = columnModel.getColumn(ARGUMENT);
            int largestArgumentWidth = 0;
            for (int i=0; i < functions.length; i++) {
                Analytics.Function function = functions[i];
                Analytics.Argument argument = function.getArgument();
                int functionNameWidth =
                    fontMetrics.stringWidth(function.getName());
                if (functionNameWidth > preferredWidth) {
                    preferredWidth = functionNameWidth;
                }
                if (argument != null) {
                    int argumentWidth =
                        fontMetrics.stringWidth(argument.toString());
                    if (argumentWidth > largestArgumentWidth) {
                        largestArgumentWidth = argumentWidth;
                    }
                }
            }
            if (preferredWidth > 0) {
                // The 4 extra pixels give the widest function name some room beyond its exact text
                // width.
                functionNameColumn.setPreferredWidth(preferredWidth+4);
            }
            if (largestArgumentWidth > 0) {
                argumentColumn.setPreferredWidth(largestArgumentWidth);
            }
            // One visible row per function, so the list shows every function without scrolling.
            setVisibleRowCount(functions.length);
            setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            trace.exit();
        }
		
        /**
         * This fulfills the requirement to disable everything if none of
         *   the function checkboxes are checked.
         */
        public void tableChanged(TableModelEvent e) {
            // The base handling runs first, so the model change is applied before the checks
            // below.
            super.tableChanged(e);
            // are any rows selected/checked?
            if (getModel() == e.getSource()) {
                int j = e.getColumn();
                // Only changes in column 0 (SELECTED) are handled; whole-row events report column
                // -1 and are ignored here.
                if (j == 0) {
                    boolean b2 = false;
                    j = e.getFirstRow();
                    if (j >= 0) {
                        Object o2 = super.getValueAt(j, 0);
                        if (o2 instanceof Boolean) {
                            b2 = ((Boolean)o2).booleanValue();
                            // Enables the row's argument renderer while the row is checked and
                            // disables it otherwise.
                            TableCellRenderer cellRenderer = 
                                getCellRenderer(j,ARGUMENT);
                            if (cellRenderer instanceof ArgumentEditorRenderer) {
                                ((ArgumentEditorRenderer)(cellRenderer)).
                                    renderer.setEnabled(b2);
                            }
                            if (b2 == false) {
                                // Unchecking a function clears its shown result.
                                super.setValueAt("", j, RESULT);
                            }
                        }
                        super.repaint();
                    }

                    // Scans all rows and stops at the first checked one; the time-span and
                    // attribute controls are enabled only if one exists.
                    b2 = false;
                    int rc = super.getRowCount();
                    for (int i=0; i < rc && b2 == false; i++) {
                        Object o2 = super.getValueAt(i,0);
                        if (o2 instanceof Boolean) {
                            b2 = ((Boolean)o2).booleanValue();
                        }
                    }
                    lastLabel.setEnabled(b2);
                    lastComboBox.setEnabled(b2);
                    lastTextField.setEnabled(b2);
                    attributeComboBox.setEnabled(b2);
                }
            }
        }

        /**
         * Prepares renderer for display in the given cell
         */
        public Component prepareRenderer(TableCellRenderer renderer,
            int row, int column)
            {
            // Tooltips are looked up by row, so both tooltip arrays must have one entry per
            // function in getFunctions() order.
            Component c = super.prepareRenderer(renderer, row, column);
            if (c instanceof JComponent) {
                JComponent jc = (JComponent)c;
                switch (column) {
                case FUNCTION_NAME :
                    jc.setToolTipText(functionToolTips[row]);
                    break;
                case ARGUMENT :
                    jc.setToolTipText(argumentToolTips[row]);
                    break;
                default :
                    break;
                }
            }
            return c;
            }

        /**
         * Returns true if the cell at <code>row</code> and
         * <code>column</code> is editable.  Editing is not permitted in the
         * RESULT and FUNCTION_NAME columns, nor in the ARGUMENT column of
         * functions without argument or of non-selected functions.
         *
         * @return true if the cell is editable, false otherwise
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int row, int column) {
            // Cells default to editable; only the SELECTED column stays editable with no further
            // test.
            boolean b = true;
            switch (column) {
            case RESULT :
            case FUNCTION_NAME :
                    b = false;
                break;
                // if there is no argument for this function, don't allow
                // editing. Also, don't allow editing unless row is checked
               case ARGUMENT :
                // Functions without an argument never allow editing of their argument cell.
                if (getFunctions()[row].getArgument() == null) {
                    b = false;
                } 
                else {
                    boolean b2 = true;
                    TableCellRenderer cellRenderer =
                        this.getCellRenderer(row, 0);
                    if (cellRenderer instanceof CheckBoxEditorRenderer) {
                        // The checked state is read from the row's checkbox component; if the
                        // renderer is of another type, the cell stays editable.
                        b2 = ((JCheckBox)(((CheckBoxEditorRenderer)cellRenderer).
                            getComponent())).isSelected();
                    }
                    b = b2;
                }
                break;
            default :
                break;
            }
            return b;
        }
    }

    // --------------------------------------------------------------------
    // statics
    // --------------------------------------------------------------------
    private static final Bundle bundle = KfwBundle.getBundle();
    /**
     * Column indexes matching the order values are added to each row in createTableModel.
     */
    public static final int SELECTED      = 0;
    public static final int FUNCTION_NAME = 1;
    public static final int ARGUMENT      = 2;
    public static final int RESULT        = 3;
    /**
     * The first column has no heading; the others come from the resource bundle.
     */
    public static final String[] columnNames = {
        "",
        bundle.getString("KFWf003"), // Name
        bundle.getString("KFWc2074"), // Argument
        bundle.getString("KFWc2046"), // Result
    };
    /**
     * One tooltip per function row, in the order of getFunctions().
     */
    static final String[] functionToolTips = {
        bundle.getString("KFWc2215"),
        bundle.getString("KFWc2062"),
        bundle.getString("KFWc2063"),
        bundle.getString("KFWc2064"),
        bundle.getString("KFWc2065"),
        bundle.getString("KFWc2066"),
    };
/**
 * Rows with null get no argument tooltip; rows 1 to 3 fill the same pattern with one inserted word
 * each.
 */
static final String[] argumentToolTips = {
	null,
	FixMessageFormat.format(bundle.getString("KFWc2048"),
		new String[]{bundle.getString("KFWc2009")}),
	FixMessageFormat.format(bundle.getString("KFWc2048"),
		new String[]{bundle.getString("KFWc2010")}),
	FixMessageFormat.format(bundle.getString("KFWc2048"),
		new String[]{bundle.getString("KFWc2010")}),
	null,
	null
};

	private static Analytics.Function[] statisticalFunctions =
				 null;
								 
	// load these on demand...
    public static Analytics.Function[] getFunctions() {
		// Built on first call and then reused; this order defines the table rows, the order of
		// stored states and the row mapping in propertyChanged.
		if (statisticalFunctions == null) {
			statisticalFunctions = new Analytics.Function[] { 
					Analytics.get(5), 
			        Analytics.get(0), 
			        Analytics.get(1), 
			        Analytics.get(2), 
			        Analytics.get(3),
			        Analytics.get(4),
			};
		}
		return statisticalFunctions;
    }
    public static final String IBMCopyright =
        FW_Globals.IBMCopyright;
    // --------------------------------------------------------------------
    // instance members
    // --------------------------------------------------------------------
    private static Unit unit = new Unit("AddStatisticalBaselinePanelHandler", "candle.fw.pres.dialogs", "1.6" );
    /**
     * Component references filled in afterPanelBuilt and cleared in cleanup.
     */
    private CPanel tPanel = null;
    private JTextField lastTextField = null;
    private JComboBox lastComboBox = null;
    private JLabel lastLabel = null;
    private JComboBox attributeComboBox = null;
    private JPanel functionsLeftPanel = null;
    private JPanel timespanPanel = null;
    private JPanel attributePanel = null;
    /**
     * Set in setData; null until then, which makes getData and the listeners do nothing.
     */
    private JCChartAdapter adapter = null;
    /**
     * Items backing the attribute combo box, created on the first setData call with attributes.
     */
    private Vector<AttributeListItem> attributeListItems = null;
    private FunctionsTable functionTable = null;
    /**
     * One key listener per handler, added to lastTextField in registerComponentListeners and
     * removed in deregisterComponentListeners.
     */
    private EstablishBaselineHelper.TimeSpanKeyListener timeSpanKeyListener =
            new EstablishBaselineHelper.TimeSpanKeyListener();
}

package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.Analytics;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.Navigator;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Sequence;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;

/**
 * Handler for the establish-baseline panel. It reads the panel's initial values from dataPool,
 * picks the target node(s), sorts the attributes and runs the analytics request that fills model.
 */
public class EstablishBaselinePanelHandler extends CPanelBaseHandler
    implements  ActionListener, KeyListener, PopupMenuListener,
                DocumentListener, TableModelListener, ListSelectionListener, ItemListener,
                ChangeListener, CellEditorListener, AttributeSelectionListener,
                PBasedModel.Listener, PredicateCellComposite.ComponentChangeListener,
                ExpressionEditorDualTableAdapter.ScheduleListener, JCChartAdapter.ZoomListener,
                JCChartAdapter.CreateScheduleListener {

  // Constants

  private static  Unit            unit            = new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");

  // Instance Variables

  private               boolean               isHistorical             = false;
  private               Vector<Attribute>     attributes               = null;
  private               Array                 numericColumns           = null;
  private               Array                 keyConditionColumns      = null;
  private               int                   numAttributes            = 0;
  private               Object                source                   = null;
  private               String                target                   = null;
  private               boolean               isManagedSystemList      = false;
  private               PBasedModel              selectedNavigatorModel   = null;
  private               Object                affinity                 = null;
  private               PBasedTable              model                    = null;
  /**
   * Tab index of timespanTabbedPane. It is set to 0 when the stored timespan has no start field
   * and to 1 when it has a start date.
   */
  private               int                   selectedTimeSpan         = 0;
  /**
   * Holds the text of the "last" amount. After getDefaultTimespan it is held in the selected unit
   * rather than the stored raw value.
   */
  private               String                deltaTimeStr             = defaultDeltaTimeStr;
  /**
   * Index used both for lastComboBox and for TimeSpanHelper.UNITS.
   */
  private               int                   deltaTimeUnits           = 0;
  private               Date                  startDate                = null;
  private               Date                  endDate                  = null;
  private               PBasedPanelDataPool      dataPool                 = null;
  private               CPanel                panel                    = null;
  private               EstablishBaselineAttributeTable attributeTable           = null;
  private               JTabbedPane           timespanTabbedPane       = null;
  private               JCCalendarPopupAdapter  startTimeCalendar        = null;
  private               JCCalendarPopupAdapter  endTimeCalendar          = null;
  private               JComboBox             lastComboBox             = null;
  private               JTextField            lastTextField            = null;
  private               EstablishBaselineDialog   dialog                   = null;

  // Private Instance Methods

  private Sequence getDefaultTimespan () {

    Function function = unit.entry(entryOf.Private, "getDefaultTimespan()");

    Sequence      timespan  = null;
    // A missing stored formula, or one that does not decompose, falls through to the last-24-hour
    // timespan at the end.
    Sequence      formula   = (Sequence)dataPool.getInitialValue("-17007");

    if (formula != null) {

      ArrayIterator expressionSets  = (ArrayIterator)ExpressionHelper.decomposeFormula(formula, false).elements();

      if (expressionSets != null) {

        ArrayIterator expressionLists = (ArrayIterator)((ExpressionList)expressionSets.get()).elements();

        if (expressionLists != null) {

          // Only the first predicate of the first expression list is read. Any others in the
          // stored formula are dropped.
          String                      predicate       = ((ExpressionPredicate)expressionLists.get()).value();
          StringBuffer                buffer          = new StringBuffer();
          String                      token           = null;
          // The tokenizer returns the delimiters as tokens. A present field reads as a value then
          // ",", and an empty field reads as a lone ",". Each block below consumes one field and
          // copies it, or "0,", into buffer.
          StringTokenizer             tokenizer       = new StringTokenizer(predicate,",",true);

          if (function.isTracing(classOf.Detail)) {

            function.print("provided predicate = "+predicate);

          }

          int                         timeUnits       = -1;

          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            // An empty start field selects the first tab. Any start value selects the second tab
            // and loads the start calendar.
            if (token.equals(",")) {

              buffer.append("0,");
              selectedTimeSpan = 0;

            }
            else {

              selectedTimeSpan = 1;

              // Quotes are stripped before parsing, so the rebuilt predicate holds the timestamp
              // unquoted.
              if (token.startsWith("'") && token.endsWith("'")) {

                  token = token.substring(1,token.length()-1);

              }

              buffer.append(token);
              startDate = FW_Utility.calendarFromCTTimeStamp(token,false).getTime();
              startTimeCalendar.setValue(startDate);

              if (tokenizer.hasMoreTokens()) {

                buffer.append(tokenizer.nextToken());

              }
            }

            timespanTabbedPane.setSelectedIndex(selectedTimeSpan);

          }

          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            // An empty end field leaves endDate and the end calendar as they were.
            if (token.equals(",")) {

              buffer.append("0,");

            }
            else {

              if (token.startsWith("'") && token.endsWith("'")) {

                  token = token.substring(1,token.length()-1);

              }

              buffer.append(token);
              endDate = FW_Utility.calendarFromCTTimeStamp(token,false).getTime();
              endTimeCalendar.setValue(endDate);

              if (tokenizer.hasMoreTokens()) {

                buffer.append(tokenizer.nextToken());

              }

            }

          }

          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            // An empty third field keeps the previous deltaTimeStr, starting with
            // defaultDeltaTimeStr. That value is still divided below if a unit index is found.
            if (token.equals(",")) {

                buffer.append("0,");

            }
            else {

                deltaTimeStr = token;
                buffer.append(token);

                if (tokenizer.hasMoreTokens()) {

                  buffer.append(tokenizer.nextToken());

                }

            }

          }

          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            if (token.equals(",")) {

              buffer.append("0,");

            }
            else {

                // The fourth field is always rewritten as "0", whatever value it held.
                buffer.append("0");

                if (tokenizer.hasMoreTokens()) {

                  buffer.append(tokenizer.nextToken());

                }

            }

          }

          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            if (token.equals(",")) {

              buffer.append("0,");

            }
            else {

                // A non-numeric or negative unit index leaves the combo box alone and skips the
                // delta conversion below. The raw token is still copied into the predicate.
                try { timeUnits = Integer.parseInt(token); } catch (Exception ignored) { timeUnits = -1; }

                if (timeUnits >= 0) {

                  deltaTimeUnits = timeUnits;
                  // The listener is removed around the programmatic selection, so loading the
                  // stored value does not run this handler's actionPerformed.
                  lastComboBox.removeActionListener(this);
                  lastComboBox.setSelectedIndex(deltaTimeUnits);
                  lastComboBox.addActionListener(this);

                }

                buffer.append(token);

                if (tokenizer.hasMoreTokens()) {

                  buffer.append(tokenizer.nextToken());

                }

            }

          }

          // The stored delta is converted to the selected unit with integer division. For example,
          // if UNITS[timeUnits] were 60, a stored 150 would show as 2.
          if (deltaTimeStr != null && timeUnits >= 0) {

              int   deltaValue  = -1;

              try { deltaValue = Integer.parseInt(deltaTimeStr); } catch (Exception ignored) { deltaValue = -1; }

              if (deltaValue >= 0) {

                Integer                   delta         = new Integer(deltaValue / TimeSpanHelper.UNITS[timeUnits]);

                // The document listener is detached so this setText does not reach the handler's
                // DocumentListener callbacks.
                lastTextField.getDocument().removeDocumentListener(this);
                lastTextField.setText(delta.toString());
                deltaTimeStr = delta.toString();
                lastTextField.getDocument().addDocumentListener(this);

              }

          }

          // Three trailing fields are always appended as zeros, so the rebuilt predicate ends in
          // "0,0,0" whatever the stored formula held after the fifth field.
          buffer.append("0,");
          buffer.append("0,");
          buffer.append("0");

          if (function.isTracing(classOf.Detail)) {

            function.print("generated predicate = "+buffer.toString());

          }

          ExpressionDefinition      definition  = new ExpressionDefinition();
          ExpressionList            list        = new ExpressionList();

          // The rebuilt value replaces the stored predicate as a single TIMESPAN EQ predicate in a
          // one-list definition.
          list.addPredicate(new ExpressionPredicate("TIMESPAN", TimeSpanHelper.getDefaultColumnAttribute(), "EQ", buffer.toString(), "AND"));
          definition.addExpression(list, "AND");

          timespan = ExpressionHelper.createExpressionSet(definition, true, true);
          buffer   = null;
          tokenizer= null;
          token    = null;

        }

      }

    }

    if (timespan == null) {

      timespan  = TimeSpanHelper.getLast24HourTimespan();

    }

    return ((Sequence)function.exitFunction(timespan));
  }

  private void setTarget () {

    Function                  function            = unit.entry(entryOf.Private, "setTarget()");

    Workspace workspace         = null;
    Navigator                 navigator           = null;

    // Source may be a PBased model or a PBasedTable.Row. setTarget and setModel both branch on its
    // runtime type.
    source      = dataPool.getInitialValue("-13029");

    if (function.isTracing(classOf.Detail)) {

      function.print("using source:"+source);

    }

    workspace   = (Workspace)dataPool.getInitialValue("WORKSPACE");

    selectedNavigatorModel = null;

    if (workspace != null) {

      if ((navigator = workspace.getNavigator()) != null) {

        selectedNavigatorModel = navigator.getSelectedModel();

      }

    }

    // TODO: OK to relax this restriction??
    if (selectedNavigatorModel != null) {

      // The navigator selection is kept only for a physical node that is neither the physical
      // enterprise nor the systems node. In every other case it is cleared to null.
      boolean   physNode  = ((Boolean)selectedNavigatorModel.getProperty("PNODE", Boolean.FALSE)).booleanValue();

      if (   !"PHYSICAL_ENTERPRISE".equals(selectedNavigatorModel.getProperty("-1020"))
          && !"SYSTEMS".equals(selectedNavigatorModel.getProperty("-1021A"))
          &&  physNode) {

        if (function.isTracing(classOf.Detail)) {

          function.print("using selectedNavigatorModel:"+selectedNavigatorModel);

        }

      }
      else {

        if (function.isTracing(classOf.Detail)) {

          function.print("not using selectedNavigatorModel:"+selectedNavigatorModel);

        }

        selectedNavigatorModel = null;

      }

    }

      // Target precedence is NODELIST, then NODE, then the first source property whose key ends in
      // ".ORIGINNODE".
      target  = (String)dataPool.getInitialValue("NODELIST");

      // A NODELIST that is present but blank is non-null. It stays as the target, NODE is not
      // consulted, and isManagedSystemList stays false.
      isManagedSystemList = target != null && target.trim().length() > 0;

      if (target == null) {

        target  = (String)dataPool.getInitialValue("NODE");

        if (target == null && source instanceof PBased) {

          PBased                    sourceModel = (PBased)source;
          Enumeration               keys        = sourceModel.propertyNames();
          String                    key         = null;

          // With several ORIGINNODE keys, the enumeration order of propertyNames decides which one
          // is used.
          while (keys.hasMoreElements()) {

            key = (String)keys.nextElement();

            if (key.endsWith(".ORIGINNODE")) {

              target  = (String)sourceModel.getProperty(key);

              if (function.isTracing(classOf.Detail)) {

                function.print("using ORIGINNODE:"+target);

              }
              break;

            }

          }

        }

      }

    if (function.isTracing(classOf.Detail)) {

      function.print("using target:"+target+", isManagedSystemList:"+isManagedSystemList);

    }

    function.exit();
  }

  private void setModel () {

    Function                  function            = unit.entry(entryOf.Private, "setModel()");
    Object                    result              = null;

    // Without a target or at least one numeric column, no request is made and model is reset to
    // null.
    if (target != null && numericColumns != null && numericColumns.size() > 0) {

      // getDefaultTimespan also updates the timespan tab, calendars, combo box and text field.
      // Calling setModel therefore changes those controls as well.
      if (  (result = Analytics.executeRequest(target, numericColumns, getDefaultTimespan(), getDefaultConditions(), null, null)) == null) {

        if ((result = dataPool.getInitialValue("-1000")) == null) {

          for (int i = 0;i < numAttributes;i++) {

            Attribute   attribute =  (Attribute)attributes.elementAt(i);

            if (!attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {

              numericColumns.add((String)attribute.getProperty("-1020"));

            }

          }

          result  = Analytics.executeRequest(target,numericColumns,null,null,null,null);

        }

      }

      // A result that is not a table leaves model holding whatever it held before this call.
      if (result instanceof PBasedTable) {

        model   = (PBasedTable)result;

      }
      else {

        if (function.isTracing(classOf.Detail)) {

          function.print("Error executing analytics request, result:"+result);

        }

      }

      // Without a column usable for a history query, the dialog shows a history warning. This also
      // happens when model is null.
      isHistorical  = model != null ? (RequestHelper.getAttributeForHistoryQuery(null, model) != null) : false;

      if (!isHistorical) {

        if (dialog != null) {
          dialog.setStatusFromMsgID("MODEL_SIT_HISTORY_WARNING");
        }

        // In the non-historical case, a source row that wraps a PBasedArray replaces model with a
        // one-row table built from that row.
        if (model != null && source instanceof PBasedTable.Row && ((PBasedTable.Row)source).getObject() instanceof PBasedArray) {

          PBasedTable.Row  row = (PBasedTable.Row)source;
          Sequence         cols1  = model.getColumns();

          int              size  = cols1 != null ? cols1.size() : 0;
          // The columns are copied into a new Array, so the new table does not share the column
          // sequence of the request result.
          Sequence         cols2 = new Array(size);

          for (int i = 0; i < size; i++) {

            cols2.put(i, cols1.at(i));

          }

          model = new PBasedTable(cols2);

          if (row.getObject() instanceof PBasedArray) {

            // The row is copied before its property is overwritten, so the source row's own array
            // keeps its original value.
            PBasedArray      newRow = new PBasedArray((PBasedArray)row.getObject());

            newRow.putProperty("-1020", Integer.MAX_VALUE);
            model.addRow(newRow);

          }

        }

      }

    }
    else {

      if (function.isTracing(classOf.Detail)) {

        function.print("Error executing analytics request, using node:"+target+", columns:"+numericColumns);

      }

      model   = null;

    }

    function.exit();
  }

  private void setAttributes  () {

    Function            function            = unit.entry(entryOf.Private, "setAttributes()");
    Object              v                   = dataPool.getInitialValue("ATTRIBUTE_TYPE");

    // Fields stay unchanged unless ATTRIBUTE_TYPE holds a non-empty Vector. Elements that are not
    // Attribute instances are skipped.
    if (v instanceof Vector && ((Vector)v).size() > 0) {

      Vector<Attribute>         vector              = (Vector)v;
      Attribute                 attribute           = null;
      Object                    element             = null;
      // With no show-on list, every numeric attribute becomes a request column. With one, only the
      // listed attributes do.
      Sequence             showOnList          = dataPool.getInitialValue("-17045") instanceof Sequence ?
                                                   (Sequence)dataPool.getInitialValue("-17045") : null;
      List                      orderedNumerics     = new ArrayList();
      List                      orderedAtomics      = new ArrayList();
      List                      orderedOthers       = new ArrayList();

      numAttributes   = vector.size();
      numericColumns  = new Array();
      keyConditionColumns  = new Array();

      for (int i = 0;i < numAttributes;i++) {

        element   = vector.elementAt(i);

        if (element instanceof Attribute) {

          attribute = (Attribute)element;

          if (attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {

            orderedNumerics.add(attribute);

            if (showOnList == null || (showOnList != null && showOnList.contains(attribute))) {

              numericColumns.add((String)attribute.getProperty("-1020"));

            }

            // Key-condition columns take every numeric and every atomizable attribute, whether or
            // not it is on the show-on list.
            keyConditionColumns.add((String)attribute.getProperty("-1020"));

          }
          else if (attribute.hasAtomize()) {

            orderedAtomics.add(attribute);
            keyConditionColumns.add((String)attribute.getProperty("-1020"));

          }
          else {

            orderedOthers.add(attribute);

          }

        }

      }

      // The final order is numeric, then non-numeric non-atomizable, then atomizable. Each group
      // keeps the order it had in the input vector.
      attributes  = new Vector(numAttributes);

      for (Iterator it = orderedNumerics.iterator(); it.hasNext();) {

        attribute = (Attribute)it.next();
        attributes.add(attribute);

        if (function.isTracing(classOf.Detail)) {

          function.print("adding numeric attribute:"+attribute);

        }

      }

      for (Iterator it = orderedOthers.iterator(); it.hasNext();) {

        attribute = (Attribute)it.next();
        attributes.add(attribute);

        if (function.isTracing(classOf.Detail)) {

          function.print("adding non-numeric, non-atomizable attribute:"+attribute);

        }

      }

      for (Iterator it = orderedAtomics.iterator(); it.hasNext();) {

        attribute = (Attribute)it.next();
        attributes.add(attribute);

        if (function.isTracing(classOf.Detail)) {

          function.print("adding atomizeable attribute:"+attribute);

        }

      }

      orderedNumerics.clear();
      orderedNumerics = null;
      orderedAtomics.clear();
      orderedAtomics = null;
      orderedOthers.clear();
      orderedOthers = null;
      showOnList = null;
      attribute = null;
      element = null;

    }

    function.exit();
  }

  private void showPercentDialog (String chartKey, String limit, Point point) {

    Function                  function            = unit.entry(entryOf.Private, "showPercentDialog(String,String,Point)");

    // Nothing is shown unless a table row is selected and its predicate cell holds an
    // ExpressionPredicate.
    int                       row                 = attributeTable != null ? attributeTable.getSelectedRow() : -1;

    if (row >= 0) {

      Object                      value           = attributeTable.getValueAt(row, getPredicateIndex());

      if (value instanceof ExpressionPredicate) {

        EstablishBaselineDialog.EstablishBaselinePercentDialog    percentDialog = null;
        ExpressionPredicate               predicate     = (ExpressionPredicate)value;
        String                            formula       = predicate.value();

        if (dialog != null) {

          // The percent dialog is seeded with the selected row's predicate value as its formula.
          percentDialog = dialog.new EstablishBaselinePercentDialog(WindowAdapter.getFrame(panel), chartKey, limit, formula, point);
          percentDialog.run();

        }

      }

    }

    function.exit();
  }

  private void showAttributeOptionsDialog (String chartKey, Point point) {

    Function                  function            = unit.entry(entryOf.Private, "showAttributeOptionsDialog(String,Point)");
    EstablishBaselineDialog.EstablishBaselineAttrOptsDialog   optionsDialog  = null;

    if (dialog != null) {

      optionsDialog = dialog.new EstablishBaselineAttrOptsDialog(WindowAdapter.getFrame(panel), chartKey, point);
      optionsDialog.run();

    }

    function.exit();
  }

  private void showFunctionOptionsDialog (String chartKey, Point point) {

    Function                  function            = unit.entry(entryOf.Private, "showFunctionOptionsDialog(String,Point)");

    if (dialog != null) {

      EstablishBaselineDialog.EstablishBaselineFuncOptsDialog   optionsDialog  = dialog.new EstablishBaselineFuncOptsDialog(WindowAdapter.getFrame(panel), chartKey, point);
      optionsDialog.run();

    }

    function.exit();
  }

  private SituationPropertiesDialog.SitInfo showCreateSituationDialog () {

    Function          function            = unit.entry(entryOf.Private, "showCreateSituationDialog()");

    SituationPropertiesDialog.SitInfo   newSitInfo  = null;

    // Both the parent dialog and the workspace must be provided in the data pool. Otherwise the
    // method only traces an error and returns null.
    JDialog   parentDialog  = (JDialog)dataPool.getInitialValue("-17022");
    Workspace workspace       = (Workspace)dataPool.getInitialValue("WORKSPACE");

    if (workspace != null && parentDialog != null) {

      SituationPropertiesDialog   sitPropDialog = SituationPropertiesDialog.make(WindowAdapter.getFrame(panel), null, workspace);
      PropertySet                 properties    = new PropertySet();

      // The new situation takes the panel's affinity. When a navigator node was kept by setTarget,
      // it is also given that node's name.
      properties.putProperty("-1032", affinity);
      properties.putProperty("-1021", "SITUATION");

      if (selectedNavigatorModel != null) {

          properties.putProperty("-1020", (String)selectedNavigatorModel.getProperty("-1020"));

      }

      sitPropDialog.setCreateAnotherInProgress(true);
      newSitInfo =  sitPropDialog.checkSituationName(null, affinity, properties, false);
      // cleanup runs right after the name check, so the properties dialog is used only to obtain
      // the SitInfo and is not shown from here.
      sitPropDialog.cleanup();
      sitPropDialog  = null;
      properties     = null;

    }
    else {

      if (function.isTracing(classOf.Error)) {

        function.print("Error launching Create Situation dialog from Establish Baseline dialog, "+(workspace == null ? "workspace is null" : "dialog is null"));

      }

    }

    return (SituationPropertiesDialog.SitInfo)function.exitFunction(newSitInfo);
  }

  private void showSituationEditor (PBasedModel situation, boolean showExpressionEditorOnly) {

    Function          function  = unit.entry(entryOf.Private, "showSituationEditor(PBasedModel)");
    SituationPropertiesDialog   sitPropDialog  = null;

    Workspace workspace = (Workspace)dataPool.getInitialValue("WORKSPACE");
    Frame frame = WindowAdapter.getFrame(panel);
    if (workspace != null && frame != null) {

      // An existing situation opens with the situation itself. showExpressionEditorOnly picks
      // between setting up an initial selection and model, or updating its formula.
      if (dialog.existingSituation) {

        if (showExpressionEditorOnly) {

          sitPropDialog = SituationPropertiesDialog.make(frame, situation, workspace, false);
          sitPropDialog.setStandAlone(true);
          sitPropDialog.setInitialSelection(new PBasedModel((String)situation.getProperty("-1020"), (String)situation.getProperty("-1021"), (String)situation.getProperty("-1022")));
          sitPropDialog.setInitialSitModel(situation);

        }
        else {

          sitPropDialog = SituationPropertiesDialog.make(frame, situation, workspace, false);
          sitPropDialog.setStandAlone(true);
          sitPropDialog.updateSituationFormula(situation);

        }

      }
      else {

        // A new situation is attached to the kept navigator node when there is one. Otherwise it
        // opens stand-alone with its own initial selection.
        if (selectedNavigatorModel != null) {

          sitPropDialog = SituationPropertiesDialog.make(frame, selectedNavigatorModel, new PBasedModel((String)situation.getProperty("-1020"), (String)situation.getProperty("-1021"), (String)situation.getProperty("-1022")), situation, workspace, false);

        }
        else {

          sitPropDialog = SituationPropertiesDialog.make(frame, situation, workspace, false);
          sitPropDialog.setStandAlone(true);
          sitPropDialog.setInitialSelection(new PBasedModel((String)situation.getProperty("-1020"), (String)situation.getProperty("-1021"), (String)situation.getProperty("-1022")));
          sitPropDialog.setInitialSitModel(situation);

        }

      }

      // Every branch above assigns sitPropDialog, so init always has a dialog here. The dialog is
      // made modal before it runs.
      sitPropDialog.init();
      sitPropDialog.setModal(true);
      sitPropDialog.run();

    }

    function.exit();
  }

}

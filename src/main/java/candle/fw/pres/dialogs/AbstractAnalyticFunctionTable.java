/*
 * A Swing table base that lets each cell carry its own editor and renderer. editorRendererList
 * holds, per row, a vector of pairs whose first item is the renderer and whose second is the
 * editor. getCellRenderer and getCellEditor consult these pairs before falling back to JTable's
 * defaults. The inner classes wrap a numeric text field, a text field, a combo box and a check box
 * so that one object serves as both editor and renderer, fitting those pairs. The list starts null
 * and is not filled here, so until it is set every cell uses the defaults.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Analytics;
import candle.fw.pres.adapters.AbstractCellEditor;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.kjr.swing.NumericTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public abstract class
   AbstractAnalyticFunctionTable
      extends javax.swing.JTable
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;
   static private Unit unit = new Unit("AbstractAnalyticFunctionTable", "candle.fw.pres.dialogs", "1.1");

   ////////////////////////////////////////////////////////////
   // Class data
   protected static final int ELBOW_ROOM = 4;

   // Instance data
   protected int     defaultVisibleRowCount = 5;
   protected String  tableName              = null;
   protected String  columnNames[]          = null;

   /**
    * Indexed by row, then column. A row or column past the end, or a null row vector, means no
    * per-cell override.
    */
   protected Vector<Vector<Pair>> editorRendererList = null; // Keyed by Row Number

   /////////////////////////////////////////////////////////////////////////
   //////////////////////////////////////////// JTable Public Methods //

   public void setVisibleRowCount(int rows) {
      // Height is the first row's height times rows, while the width is kept. For example,
      // 16-pixel rows and 5 rows give an 80-pixel viewport.
      setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width,
            getRowHeight(0) * rows));
   }


   /**
    * Only a TableModelAdapter model is told to clean up, and any other model is left untouched.
    * The trace entry opened here is closed by f.exit().
    */
   public void cleanup(){
      Function f = unit.entry(entryOf.Public, "EstablishBaselineTable()" );
      TableModel model = getModel();
      if ( model instanceof TableModelAdapter )
         ( (TableModelAdapter)model ).cleanup();
      f.exit();
   }

   public TableCellRenderer getCellRenderer(int row, int column) {
      TableCellRenderer retRenderer = null;

      // Find row,col renderer
      if ( row >= 0 && column >= 0 ) {
         // A negative row or column skips the lookup and goes straight to the default renderer.
         Pair er = getEditorRendererPair( row, column );
         retRenderer = (er != null)
            ? (TableCellRenderer)er.first
            : null;
      }

      // This also covers a pair whose renderer slot is null, so a pair may override only the
      // editor.
      if (retRenderer == null) {
         retRenderer = super.getCellRenderer(row, column);
      }

      return retRenderer;
   }
   /* END: getCellRenderer() */

   public TableCellEditor getCellEditor(int row, int column) {
      TableCellEditor retEditor = null;

      // Find row,col editor
      if ( row >= 0 && column >= 0 ) {

         // The editor is the pair's second element. A null there falls back to the default editor,
         // just like a missing pair.
         Pair editorRenderer = getEditorRendererPair( row, column );
         retEditor = ( editorRenderer != null )
            ? (TableCellEditor)editorRenderer.second
            : null;
      }

      if (retEditor == null) {
         retEditor = super.getCellEditor( row, column );
      }

      return retEditor;
   }
   /* END: getCellEditor() */

   //////////////////////////////////////////// JTable Public Methods //
   /////////////////////////////////////////////////////////////////////////

   /////////////////////////////////////////////////////////////////////////
   //////////////////////////////////////////////////////// Accessors //

   protected Pair getEditorRendererPair(int row, int column) {
      Pair er = null;

      // Bounds are checked at both levels, so a lookup never throws for any row or column. For
      // example, with 3 row vectors, row 3 returns null.
      if ( editorRendererList != null  &&  0 <= row && row < editorRendererList.size() ) {
         Vector rowEditors = editorRendererList.elementAt(row);
         if ( rowEditors != null  &&  0 <= column && column < rowEditors.size() ) {
            er = (Pair)rowEditors.elementAt(column);
         }
      }

      return er;
   }
   //////////////////////////////////////////////////////// Accessors //
   /////////////////////////////////////////////////////////////////////////

   /////////////////////////////////////////////////////////////////////////
   ///////////////////////////////////////////////////////// Renderers //

   public class
      ArgumentEditorRenderer
         extends DefaultCellEditor
            implements TableCellRenderer
   {  
      /**
       * The label is what rendering returns. Editing uses the NumericTextField handed to the
       * superclass.
       */
      JLabel                   renderer;
      Analytics.Argument arg;
      /**
       * The last value shown. setValue skips rebuilding the text when handed an equal value.
       */
      Object                   value  = null;
      StringBuffer             sb;

      public ArgumentEditorRenderer( Analytics.Argument a ) {
         // The field is built from the argument's default, minimum and maximum values.
         super(new NumericTextField(Integer.valueOf(a.getDefaultValue()), Integer.valueOf(a.getMinValue()),
               Integer.valueOf(a.getMaxValue())));
         arg = a;
         renderer   = new JLabel();
         sb         = new StringBuffer();
      }

      public Analytics.Argument getArgument() { return arg; }

      /**
       * Resets both the editor text and the rendered label to the argument's default, and does
       * nothing when no argument is set.
       */
      public void defaultValue(){
         if ( arg != null ) {
            String defval = Integer.toString(arg.getDefaultValue());
            ((JTextField) getComponent()).setText(defval);
            setValue(arg.getDefaultValue());
         }
      }

      public void setValue(Object v) {
         // Null values, values equal to the last one, and types other than String or Number are
         // ignored, leaving the label as it was.
         if ( v != null  &&  !v.equals(value) ) {
            if ( v instanceof String || v instanceof Number ) {
               value = v;
               sb.delete(0,sb.length());
               String op = arg.getOperatorString();
               if ( op != null  &&  op.length() > 0 ) {
                  if ( !(v instanceof String || v instanceof Number) ) {
                     // Show it - fix it later ...
                     sb.append(op).append(" ");
                  } else {
                     // A String that is not an integer becomes -1 and, like any negative value,
                     // gets no prefix.
                     int val = -1;
                     if ( v instanceof String ) {
                        try { val = Integer.parseInt((String)v); }
                        catch (NumberFormatException ignore) { val = -1; }
                     } else if ( v instanceof Number ) {
                        val = ((Number)v).intValue();
                     }
                     // With operator ">" and units "ms", 0 renders "> 0 ms", 5 renders "+ 5 ms"
                     // and -3 renders "-3 ms". With an empty operator no prefix is added.
                     if ( val >= 0 ) { // show the entire thing
                        if ( val == 0 )
                           sb.append(op).append(" ");
                        else if ( val > 0 )
                           sb.append("+").append(" ");
                     }
                  }
               }
               sb.append(v);
               String units = arg.getUnits();
               if ( units != null )
                  sb.append(" ").append( units );
               renderer.setText( sb.toString() );
            }
         }
      }
      /* END: setValue() */

      public Component
         getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column ) {
         // Each paint rewrites this object's single label just before returning it, so one label
         // serves every cell that uses this renderer.
         setValue(value);
         return renderer;
      }

      public boolean stopCellEditing() {
         // Returning false keeps the cell in edit mode until the text is a valid integer.
         return (!((NumericTextField) getComponent()).isValidInteger()) ? false : super.stopCellEditing();
      }
   }
   ////////////////////////////////////////////////////// ArgumentEditorRenderer //
   // Text field used as both editor and renderer
   class
      TextFieldEditorRenderer
         extends DefaultCellEditor
            implements TableCellRenderer
   {
      /**
       * One JTextField is both the editor and the renderer. Cell values must be Strings or null,
       * because rendering casts them.
       */
      public TextFieldEditorRenderer(String s) {
         super(new JTextField(s));
      }

      public Component
      getTableCellRendererComponent(
         JTable table,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row,
         int column)
      {
         Component c = getComponent();
         ((JTextField) c).setText((String) value);
         // Colours are reset on every call because the shared component would otherwise keep those
         // of the last cell painted.
         c.setForeground(isSelected ? table
               .getSelectionForeground() : table.getForeground());
         c.setBackground(isSelected ? table
               .getSelectionBackground() : table.getBackground());

         return c;
      }
   }

   ////////////////////////////////////////////////////// TextFieldEditorRenderer //
   // Combo box used as both editor and renderer.  Note: don't switch JComboBox to generic
   class
      ComboBoxEditorRenderer
         extends DefaultCellEditor
            implements TableCellRenderer
   {
      /**
       * The constructors differ only in how the combo box's items are supplied: none, a model, an
       * array or a vector.
       */
      public ComboBoxEditorRenderer() {
         super(new JComboBox());
      }
      public ComboBoxEditorRenderer(ComboBoxModel aModel) {
         super(new JComboBox(aModel));
      }
      public ComboBoxEditorRenderer(Object[] items) {
         super(new JComboBox(items));
      }
      public ComboBoxEditorRenderer(Vector<?> items) {
         super(new JComboBox(items));
      }

      public Component
      getTableCellRendererComponent(
         JTable table,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row,
         int column)
      {
         JComboBox c = (JComboBox) getComponent();
         c.setSelectedItem(value);
         c.setForeground(isSelected ? table
               .getSelectionForeground() : table.getForeground());
         c.setBackground(isSelected ? table
               .getSelectionBackground() : table.getBackground());

         return c;
      }

      /**
       * These delegate to the one wrapped combo box, so they reflect whatever the last edit or
       * render set.
       */
      public Object getSelectedItem() { return ((JComboBox) getComponent()).getSelectedItem(); }
      public int getSelectedIndex()   { return ((JComboBox) getComponent()).getSelectedIndex(); }
      public void setSelectedIndex(int index)  { ((JComboBox) getComponent()).setSelectedIndex(index); }

      public void setSelectedItem(Object anObject) { ((JComboBox) getComponent()).setSelectedItem(anObject); }
   }
   ///////////////////////////////////////////////////// ComboBoxEditorRenderer //
   // Check box used as both editor and renderer
   public class
      CheckBoxEditorRenderer
         extends DefaultCellEditor
            implements TableCellRenderer
   {
      /**
       * The box is centred so that it sits in the middle of the cell both when rendered and when
       * edited.
       */
      public CheckBoxEditorRenderer() {
         super(new JCheckBox());
         ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
      }

      public Component
         getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
      {
         JCheckBox c = (JCheckBox) getComponent();
         // A value that is not a Boolean, including null, leaves the box checked or unchecked as
         // the previous cell left it.
         if ( value instanceof Boolean )
            c.setSelected((Boolean) value);
         c.setForeground(isSelected ? table
               .getSelectionForeground() : table.getForeground());
         c.setBackground(isSelected ? table
               .getSelectionBackground() : table.getBackground());
         return c;
      }
   }
   /////////////////////////////////////////////////////// CheckBoxEditorRenderer //

   class
      CellEditor
         extends AbstractCellEditor
   {
      /**
       * Wraps any component as an editor. The cell value is stored through setCellEditorValue, and
       * the component is returned without being loaded with that value.
       */
      protected JComponent comp = null;
      public CellEditor(JComponent c) {
         comp = c;
      }

      public Component
         getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column)
      {
         setCellEditorValue( value );
         return comp;
      }
   }

   //////////////////////////////////////////////////////// Renderers //
   /////////////////////////////////////////////////////////////////////////
}
/* END: AbstractAnalyticFunctionTable */

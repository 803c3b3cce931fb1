package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLabel;
import candle.kjr.swing.StateLabel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Static helpers that give JTables the framework's standard fonts, colours, header and renderer,
 * and size columns from their rendered content.
 */
public class TableHelper
{
  static Unit unit = null;
  static
  {
    unit = new Unit("TableHelper", "candle.fw.pres", "1.14");
  }

  public final static String IBMCopyright = FW_Globals.IBMCopyright;

  private final static Bundle bundle = KfwBundle.getBundle();

  // Table specific fonts
  private final static Font stdTableFont = new Font("SansSerif", Font.PLAIN, 12);
  private final static Font stdTableHeaderFont = new Font("SansSerif",
      Font.PLAIN, 12);

  // Label used to measure the text width of panel cells
  private static JLabel sizerLabel = new JLabel();

  // Hardcoded column fudge factor used when sizing table columns
  private final static int COLUMN_FUDGE = 15;

  public static final Font getStdFont()
  {
    return stdTableFont;
  }

  public static final Font getStdHeaderFont()
  {
    return stdTableHeaderFont;
  }

  /**
   * Restyles the table in place and switches auto-resize off, so later column widths set by the
   * resize helpers are kept as given. The header is replaced only when it is not already a
   * StdTableHeader, so calling this twice installs at most one.
   */
  public static void prepStdTable(JTable tableWidget, boolean allowColumnMove)
  {
    Function function = null;
    JTableHeader tableHeader = null;
    StdTableHeader stdTableHeader = null;

    function = unit.entry(entryOf.Private, "prepStdTable(JTable)");

    tableWidget.setBackground(Colors.tableBackground());
    tableWidget.setGridColor(Colors.tableGrid());
    tableWidget.setFont(getStdFont());
    tableWidget.setDoubleBuffered(true);

    // Columns keep their own widths
    tableWidget.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // Look for stdTableHeader if not, install one
    tableHeader = tableWidget.getTableHeader();
    if (!(tableHeader instanceof StdTableHeader))
    {
      stdTableHeader = new StdTableHeader(tableWidget.getColumnModel());
      tableWidget.setTableHeader(stdTableHeader);
      // Later font and reordering settings must go to the header now installed on the table, not
      // the one it replaced.
      tableHeader = (JTableHeader) stdTableHeader;
    }
    tableHeader.setFont(getStdHeaderFont());
    tableHeader.setReorderingAllowed(allowColumnMove);

    function.exit();
  }

  /**
   * Establish the "special" table header renderer AKA StdHeaderRenderer.
   *
   * @param tableWidget
   *            The table widget to install the renderer on.
   */
  public static void prepStdHeaderRenderer(JTable tableWidget)
  {
    Function function = null;
    StdHeaderRenderer headerRenderer = null;
    TableColumnModel tableColumnModel = null;
    int columnCount = 0;
    TableColumn tableColumn = null;
    int ii = 0;

    function = unit.entry(entryOf.Private,
        "prepStdHeaderRenderer(JTable)");

    // A single renderer instance is shared by every column; it is a label that is refilled for
    // each header it paints.
    headerRenderer = new StdHeaderRenderer();

    // Set new header renderer. Each tableColumn must set individually.
    tableColumnModel = tableWidget.getColumnModel();
    columnCount = tableColumnModel.getColumnCount();
    // Columns added to the model after this loop keep their own or the default header renderer.
    for (ii = 0; ii < columnCount; ii++)
    {
      tableColumn = tableColumnModel.getColumn(ii);
      tableColumn.setHeaderRenderer(headerRenderer);
    } // for (ii=0;ii<columnCount;ii++)

    function.exit();
  }

  /**
   * Sizes every column to the widest preferred width among its header and non-null cells, capped
   * by the measured width of the last examined text and padded by COLUMN_FUDGE. A column is left
   * untouched while no cell so far in the table has a positive preferred width; once one does,
   * that flag stays set for all later columns too. maxTextLen of 0 or less leaves text uncapped.
   */
  public static void resizeTableColumns(JTable tableWidget, int maxTextLen)
  {
    // Table widget member variable and instance variables
    int colContentLen = 0;
    int rowCount = 0;
    TableColumnModel tableColumnModel = null;
    int columnCount = 0;
    int colPrefSize = 0;
    int colIndex = 0;

    // Swing instance variables
    TableColumn tableColumn = null; // need to update this every time
    TableCellRenderer renderer = null;
    TableCellRenderer headerRenderer = null;
    Component component = null;
    FontMetrics fontMetrics = null;
    Object cellValue = null;

    Function function = null;
    Font stdTableFont = null;
    boolean allBlankColumn = true;
    StringBuffer str = new StringBuffer("");

    function = unit.entry(entryOf.Private, "resizeTableColumns(JTable,int)");

    rowCount = tableWidget.getRowCount();
    tableColumnModel = tableWidget.getColumnModel();
    columnCount = tableColumnModel.getColumnCount();
    colContentLen = 0;
    stdTableFont = tableWidget.getFont();

    // Loop through each column left->right
    for (colIndex = 0; colIndex < columnCount; colIndex++)
    {
      tableColumn = tableColumnModel.getColumn(colIndex);

      // Get payload cell renderer component to be rendered
      // for rows in the table
      renderer = tableColumn.getCellRenderer();

      // Header cell must be treated special from the payload rows
      headerRenderer = tableColumn.getHeaderRenderer();

      int maxColPrefSize = 0;
      if (headerRenderer != null)
      {
        component = headerRenderer.getTableCellRendererComponent(tableWidget,
            tableColumn.getHeaderValue(), false, false, 0, colIndex);
      }
      else
      {
        // With no header renderer the header value must be non-null, or toString throws.
        component = new JLabel(tableColumn.getHeaderValue().toString().trim());
        ((JLabel) component).setFont(stdTableFont);
      }

      fontMetrics = component.getFontMetrics(component.getFont());
      str.setLength(0);
      colPrefSize = getPrefColumnWidth(tableColumn.getHeaderValue(), component);
      if (component instanceof JLabel)
      {
        str.append(((JLabel) component).getText().trim());
      }
      else
      {
        str.append(component.toString().trim());
      }

      // Text longer than maxTextLen is cut and given "...", so with maxTextLen 10 a 25-character
      // string is measured as 13 characters.
      if (maxTextLen > 0 && str.length() > maxTextLen)
      {
        // Chop off desired length
        str.setLength(maxTextLen);
        str.append("...");
      }
      colContentLen = fontMetrics.stringWidth(str.toString());

      // Set the max size of this column
      if (colPrefSize > maxColPrefSize)
      {
        maxColPrefSize = colPrefSize;
      }

      // Each row asks the renderer for a component; a renderer that reuses one component returns
      // that same object each time, so it is read before the next row.
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
      {
        cellValue = tableWidget.getValueAt(rowIndex, colIndex);

        // Skip the blanks
        if (cellValue == null)
        {
          continue;
        }

        if (renderer != null)
        {
          component = renderer.getTableCellRendererComponent(tableWidget,
              cellValue, false, false, rowIndex, colIndex);
        }
        else
        {
          component = new JLabel(cellValue.toString());
          ((JLabel) component).setFont(stdTableFont);
        }

        // Set the max size of this column
        fontMetrics = component.getFontMetrics(component.getFont());
        str.setLength(0);
        // Unlike the header step, cell text comes from the component's toString, not from a
        // label's text.
        str.append(component.toString().trim());
        if (maxTextLen > 0 && str.length() > maxTextLen)
        {
          // Chop off desired length
          str.setLength(maxTextLen);
          str.append("...");
        }
        colContentLen = fontMetrics.stringWidth(str.toString());
        colPrefSize = getPrefColumnWidth(cellValue, component);
        if (colPrefSize > maxColPrefSize)
        {
          maxColPrefSize = colPrefSize;
        }

        if (colPrefSize > 0 && allBlankColumn)
        {
          allBlankColumn = false;
        }
      } // for (int rowIndex=0;rowIndex<rowCount;rowIndex++)

      // Columns are only resized once a payload cell with a
      // preferred width has been found
      if (!allBlankColumn)
      {
        // The cap is the width of the last non-null cell's text, not of the widest text. Example:
        // preferred widths 80 and 120 with a last text width of 90 give 90 + 15 = 105.
        if (maxColPrefSize > colContentLen)
        {
          maxColPrefSize = colContentLen;
        }
        colContentLen = maxColPrefSize + COLUMN_FUDGE;
        // Tell the tableColumn its new width
        tableColumn.setPreferredWidth(colContentLen);
        // Set the current width as well
        tableColumn.setWidth(colContentLen);
      } // if (!allBlankColumn)
    } // for (colIndex=0;colIndex<columnCount;colIndex++)

    function.exit();
  }

  /**
   * Returns a component's preferred width for column sizing, or 0 when it shows no text. For
   * labels and buttons the icon width is added to the preferred width.
   */
  private static int getPrefColumnWidth(Object cellValue, Component cellComp)
  {
    JButton button = null;
    StateLabel stateLabel = null;
    EventConsoleImpactTreeCombo compound = null;
    JPanel panel = null;
    ImageIcon icon = null;
    int prefWidth = 0;

    if (cellComp instanceof EventConsoleImpactTreeCombo)
    {
      compound = (EventConsoleImpactTreeCombo) cellComp;
      prefWidth = compound.getPreferredSize().width;
      // The combo is cleaned up right after it is measured, so the measured component is not used
      // again here.
      compound.cleanup();
    }
    else if (cellComp instanceof StateLabel)
    {
      stateLabel = (StateLabel) cellComp;
      // Skip this step if text is not present.
      if (stateLabel.getText().trim().length() > 0)
      {
        prefWidth = stateLabel.getPreferredSize().width;
        // Add the icon width
        Icon stateLabelIcon = stateLabel.getIcon();
        if (stateLabelIcon != null)
        {
          prefWidth += stateLabelIcon.getIconWidth();
        }
      }
    }
    else if (cellComp instanceof JLabel)
    {
      JLabel label = (JLabel)cellComp;
      // Check getText() for null here
      if (label.getText() != null && label.getText().trim().length() > 0)
      {
        prefWidth = label.getPreferredSize().width;
        // The cast assumes any label icon is an ImageIcon; another Icon type throws
        // ClassCastException.
        icon = (ImageIcon)label.getIcon();
        if (icon != null)
        {
          prefWidth += icon.getIconWidth();
        }
      }
    }
    else if (cellComp instanceof JPanel)
    {
      panel = (JPanel)cellComp;
      prefWidth = panel.getPreferredSize().width;
      // A panel that reports zero width is measured through the shared sizerLabel, which holds the
      // panel's value text. The sizerLabel is static and shared, so this is not reentrant.
      if (prefWidth == 0)
      {
        // As a fallback, use the String value
        String str = "";
        if (cellValue instanceof ExpressionPredicate)
        {
          ExpressionPredicate expr = (ExpressionPredicate)cellValue;
          str = expr.formPredicate(false, true, true, true);
        }
        else
        {
          // cellValue must be non-null here; the resize loop never passes null cells.
          str = cellValue.toString();
        }
        sizerLabel.setText(str.trim());
        prefWidth = sizerLabel.getPreferredSize().width;
      }
    }
    else if (cellComp instanceof JButton)
    {
      button = (JButton)cellComp;
      // A button with null text throws here, unlike the null-checked JLabel branch.
      if (button.getText().trim().length() > 0)
      {
        prefWidth = button.getPreferredSize().width;
        icon = (ImageIcon)button.getIcon();
        if (icon != null)
        {
          prefWidth += icon.getIconWidth();
        }
      }
    }
    else if (cellComp != null)
    {
      prefWidth = cellComp.getPreferredSize().width;
    }

    return prefWidth;
  } // private static int getPrefColumnWidth(Object cellValue, Component cellComp)

  /**
   * Compute the width of the column headers and update the column widths,
   * capping the text at the max allowable length.
   *
   * @param tableWidget
   *            Table component to resize
   * @param maxTextLen
   *            The number of characters to be displayed; 0 or less leaves
   *            the length uncapped
   */
  public static void resizeTableColumnHeaders(JTable tableWidget, int maxTextLen)
  {
    TableColumnModel tableColumnModel = null;
    TableColumn tableColumn = null;
    TableCellRenderer headerRenderer = null;
    Component comp = null;
    FontMetrics fontMetrics = null;
    Dimension dim = null;
    int colIndex = 0;
    int colContentLen = 0;
    int columnCount = 0;
    StringBuffer str = new StringBuffer("");
    Function function = null;

    function = unit.entry(entryOf.Private,
        "resizeTableColumnHeaders(JTable,int)");

    tableColumnModel = tableWidget.getColumnModel(); // Cache here
    columnCount = tableColumnModel.getColumnCount();
    for (colIndex = 0; colIndex < columnCount; colIndex++)
    {
      tableColumn = tableColumnModel.getColumn(colIndex);

      headerRenderer = tableColumn.getHeaderRenderer();

      // Header cell must be treated special from the payload rows
      if (headerRenderer != null)
      {
        comp = headerRenderer.getTableCellRendererComponent(tableWidget,
            tableColumn.getHeaderValue(), false, false, 0, colIndex);
      }
      else
      {
        comp = new JLabel(tableColumn.getHeaderValue().toString().trim());
        ((JLabel) comp).setFont(stdTableFont);
      }

      fontMetrics = comp.getFontMetrics(comp.getFont());

      // Update table column header with new preferred size,
      // capped by the width of the chopped text
      dim = comp.getPreferredSize();
      if (maxTextLen > 0)
      {
        str.setLength(0);
        str.append(String.valueOf(tableColumn.getHeaderValue()).trim());
        if (str.length() > maxTextLen)
        {
          // Chop off desired length
          str.setLength(maxTextLen);
          str.append("...");
        }
        colContentLen = fontMetrics.stringWidth(str.toString());
      }

      // Add padding
      if (maxTextLen <= 0 || dim.width < colContentLen)
      {
        tableColumn.setWidth(dim.width + 10);
        tableColumn.setPreferredWidth(dim.width + 10);
      }
      else
      {
        tableColumn.setWidth(colContentLen + 10);
        tableColumn.setPreferredWidth(colContentLen + 10);
      }
    } // for(colIndex=0;colIndex<columnCount;colIndex++)

    function.exit();
  } // public static void resizeTableColumnHeaders(JTable tableWidget, int maxTextLen)

  /**
   * Standard table header
   */
  public static class StdTableHeader extends JTableHeader
  {
    /**
     * StdTableHeader class constructor
     */
    public StdTableHeader()
    {
      // this(null) must be the first statement, so the trace entry is recorded after the delegated
      // constructor has already run.
      this(null);
      Function function = null;

      function = unit.entry(entryOf.Public, "StdTableHeader()");

      function.exit();
    }

    /**
     * StdTableHeader class constructor
     */
    public StdTableHeader(TableColumnModel tableColumnModel)
    {
      super(tableColumnModel);
      Function function = null;

      function = unit.entry(entryOf.Public, "StdTableHeader(TableColumnModel)");

      // A non-opaque header lets the container background show behind it.
      setOpaque(false);

      // One StdHeaderRenderer serves the whole header
      setDefaultRenderer(new StdHeaderRenderer());

      function.exit();
    }
  } // public static class StdTableHeader extends JTableHeader

  /**
   * StdHeaderRenderer is just a thin wrapper around JTable header classes
   */
  public static class StdHeaderRenderer extends MultiLabel
  {
    public StdHeaderRenderer()
    {
      this("");
    }

    public StdHeaderRenderer(String str)
    {
      super(str);
      setFont(getStdHeaderFont());
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setHorizontalAlignment(SwingConstants.CENTER);
      setVerticalAlignment(SwingConstants.CENTER);
    }

    /**
     * StdHeaderRenderer's Method
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
      // A null value keeps the text left by the previous call, because this one label instance is
      // reused for every header.
      setText((value != null) ? value.toString() : getText());
      return this;
    }
  } // public static class StdHeaderRenderer extends MultiLabel
}

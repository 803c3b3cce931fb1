package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.dialogs.TimeSpanTimeColumn;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.util.Colors;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Chart related utility methods and helper classes.
 */

public class ChartUtility
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Shared by every ImageCellRenderer to look up icons by image name.
     */
    protected static Bundle imageBundle = KfwImageBundle.getBundle();

    // Map to associate operator strings with line pattern values [eg. "EQ", 0]
    public static final Map<String, Integer> operatorLinePatterns =
        new HashMap<>();

    static {
        operatorLinePatterns.put("EQ", 0);
        operatorLinePatterns.put("NE", 0);
        operatorLinePatterns.put("GE", 1);
        operatorLinePatterns.put("LE", 1);
        operatorLinePatterns.put("LT", 5);
        operatorLinePatterns.put("GT", 5);
    }

    /**  Removes any unprintable (control) characters, and replaces underscores (if allowed) with spaces.
      */
    public static String removeControlCharacters(String str, boolean replaceUnderscores)
    {
        // Control characters are stripped before underscores are replaced, so the replacement
        // spaces are never themselves stripped.
        String str2 = FW_Utility.removeControlCharacters(str);
        return replaceUnderscores? str2.replace('_', ' ') : str2;
    }

    /** Return the base table name from a full column name.
      */
    public static String getTableName(String str)
    {
        // Splits at the first dot only: "a.b.c" gives "a". A name with no dot comes back
        // unchanged, and null gives null.
        String tableName = str;
        if (str != null)
            {
                int ix = -1;
                if ((ix = str.indexOf(".")) >= 0)
                    tableName = str.substring(0, ix);
            }
        return tableName;
    }

    /** Return the base column name from a full column name.
      */
    public static String getColumnName(String str)
    {
        // Splits at the first dot only, so "a.b.c" gives "b.c". A name with no dot comes back
        // unchanged, and null gives null.
        String columnName = str;
        if (str != null)
            {
                int ix = -1;
                if ((ix = str.indexOf(".")) >= 0)
                    columnName = str.substring(ix+1, str.length());
            }
        return columnName;
    }

    /** Sort a JGL Sequence using the given BinaryPredicate, handling null predicate
      */
    public static void sortList(Sequence seq, BinaryPredicate pred)
    {
        if(pred == null) pred = new LessString();
        // By default an OrderedSet keeps only one of any elements that compare as equal, so
        // duplicates are dropped from seq.
        OrderedSet os = new OrderedSet(pred);
        for(Enumeration e = seq.elements(); e.hasMoreElements();)
            {
                os.add(e.nextElement());
            }
        seq.clear();
        for(Enumeration e = os.elements(); e.hasMoreElements();)
            {
                seq.pushBack( e.nextElement());
            }
    }

    /**
     * Find the index of the column within this table whose name matches the
     * given string.  This method searches the "-1022" property
     * of the Attributes within the given table.
     *
     * @param table The table to query.
     * @param attrName The name to match against.
     * @return The index of the found column, or -1 if no match found.
     */
    public static int findColumnIndex(PBasedTable table, String attrName)
    {
        // Names starting with "#" are matched as "#group.item", built from properties "-16002" and
        // "-16003". Other names are matched against "-1022". The first match wins, and entries
        // that are not Attributes are skipped.
        int columnIndex = -1;
        if(table != null && attrName != null && attrName.length() > 0)
            {
                Sequence columns = table.getColumns();
                if(columns != null)
                    {
                        int columnsLength = columns.size();
                        if(attrName.startsWith("#"))
                            {
                                // this is a default historical column
                                boolean isDefColAttrName = false;
                                // The default column attribute is matched by its item alone,
                                // through getDefaultColumnItem(), not by the "#group.item" form.
                                if(attrName.equals(RequestHelper.getDefaultColumnAttribute()))
                                    isDefColAttrName = true;

                                // One buffer is reused and cleared on each pass, so the loop does
                                // not allocate a new one per column.
                                StringBuffer sb = new StringBuffer(); // common buffer to use for attrName comparisons
                                for(int i = 0; i < columnsLength; i++)
                                    {
                                        Object obj = columns.at(i);
                                        if(obj instanceof Attribute)
                                            {
                                                Attribute attr = (Attribute)obj;
                                                String thisAttrName = (String)attr.getProperty("-16003");
                                                if(isDefColAttrName)
                                                    {
                                                        if(RequestHelper.getDefaultColumnItem().equals(thisAttrName))
                                                            {
                                                                columnIndex = i;
                                                                break;
                                                            }
                                                    }
                                                else
                                                    {
                                                        // construct the "#attrgroup.attr" from the Attribute
                                                        sb.delete(0, sb.length());
                                                        sb.append("#").append((String)(attr.getProperty("-16002"))).append(".").append(thisAttrName);
                                                        if(attrName.equals(sb.toString()))
                                                            {
                                                                columnIndex = i;
                                                                break;
                                                            }
                                                    }
                                            }
                                    }
                            }
                        else
                            {
                                for(int i = 0; i < columnsLength; i++)
                                    {
                                        Object obj = columns.at(i);
                                        if(obj instanceof Attribute)
                                            {
                                                Attribute attr = (Attribute)obj;
                                                String name = (String)attr.getProperty("-1022");
                                                if(name != null)
                                                    {
                                                        if(name.equals(attrName))
                                                            {
                                                                columnIndex = i;
                                                                break;
                                                            }
                                                    }
                                                // A summarized column also matches when its "-1022"
                                                // name equals "-16053" + "_" + attrName. For
                                                // example, "X" and "Y" match a column named "X_Y".
                                                if(attr.isSummarized())
                                                    {
                                                        String originalName = (String)attr.getProperty("-16053");
                                                        if(originalName != null && originalName.length() > 0)
                                                            {
                                                                if((originalName+"_"+attrName).equals((String)attr.getProperty("-1022")))
                                                                    {
                                                                        columnIndex = i;
                                                                        break;
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }
        return columnIndex;
    } // end of findColumnIndex

    /**
     * Exact comparison against two sentinels, Double.MAX_VALUE and -2.1474836E07. Any other value,
     * including values close to them, is not a hole.
     */
    public static final boolean isHoleValue(double value)
    {
        return value == Double.MAX_VALUE || value == -2.1474836E07? true : false;
    }

    /**
     * Only the -2.1474836E07 sentinel counts here; Double.MAX_VALUE does not.
     */
    public static final boolean isHoleAlias(double value)
    {
        return value == -2.1474836E07? true : false;
    }

    /**
     * Returns the attribute for the given column name from the given Table.
     *
     * @param pbTable Table from which to return Attribute.
     * @param attrName Name of column to return the Attribute for.
     * @return Attribute for the given column name from the given Table,
     * or null if not found.
     *
     * @see         candle.fw.model.Attribute
     */
    public static Attribute getAttribute(PBasedTable pbTable, String attrName)
    {
        // Uses the same matching as the non-"#" branch of findColumnIndex, but without
        // "#group.item" names. An exact "-1022" match and a summarized "-16053_attrName" match are
        // both accepted, and the first hit wins.
        Attribute attrFound = null;
        if(pbTable != null && attrName != null && attrName.length() > 0)
            {
                Sequence columns = pbTable.getColumns();
                for(int i = 0; i < (columns != null ? columns.size() : 0); i++)
                    {
                        Object obj = columns.at(i);
                        if(obj instanceof Attribute)
                            {
                                Attribute attr = (Attribute)obj;
                                String name = (String)attr.getProperty("-1022");
                                if(name != null)
                                    {
                                        if(name.equals(attrName))
                                            {
                                                attrFound = attr;
                                                break;
                                            }
                                    }
                                if(attr.isSummarized())
                                    {
                                        String originalName = (String)attr.getProperty("-16053");
                                        if(originalName != null && originalName.length() > 0)
                                            {
                                                if((originalName+"_"+attrName).equals((String)attr.getProperty("-1022")))
                                                    {
                                                        attrFound = attr;
                                                        break;
                                                    }
                                            }
                                    }
                            }
                    }
            }

        return attrFound;
    } // end of getAttribute

    /**
     * Returns the proper index to access PBased within the given Table.
     *
     * @param pbased PBased for which to return the row index.
     * @param pbTable Table from which to return row index.
     * @return proper index to access PBased within the given Table, or -1
     * if invalid.
     */
    public static int getModelIndex(PBased pbased, PBasedTable pbTable)
    {
        int rowIndex = -1;
        if(pbased != null && pbTable != null && pbTable.getRowCount() > 0)
            {
                // Property "-1020" counts down from Integer.MAX_VALUE, and the last row holds
                // MAX_VALUE. With 10 rows, MAX_VALUE maps to index 9 and MAX_VALUE - 9 maps to
                // index 0.
                Object obj = pbased.getProperty("-1020");
                if(obj != null && obj instanceof Number)
                    {
                        int pbaseder = ((Number)obj).intValue();
                        rowIndex = pbTable.getRowCount() - 1 - (Integer.MAX_VALUE - pbaseder);
                    }
            }
        return rowIndex;
    } // end of getModelIndex

    /**
     * A null input gives null, not an empty Array. Result index i holds the parsed form of
     * colors[i].
     */
    public static Array initColorArray(String[] colors)
    {
        Array colorArray = null;
        if(colors != null)
            {
                int colorsLength = colors.length;
                colorArray = new Array(colorsLength);
                for(int i = 0; i < colorsLength; i++)
                    {
                        colorArray.put(i, Colors.parseColor(colors[i]));
                    }
            }
        return colorArray;
    } // end of initColorArray

    /**
     * Static default constant used for determining the luminance of a color WRT the human eye.
     */
    static final double RED_LUMINANCE_COEFFICIENT = 0.299;
    /**
     * The three weights sum to 1.0, so luminance stays within 0..255.
     */
    static final double GREEN_LUMINANCE_COEFFICIENT = 0.587;
    static final double BLUE_LUMINANCE_COEFFICIENT = 0.114;

    /**
     * Returns the luminance of the given Color. Luminance is defined as the property of a
     * color per which it may be arranged on a scale from white, the highest, to black.
     *
     * The red, green and blue components are weighted by the luminance coefficients
     * to obtain a standard monochrome mapping of RGB.
     *
     * @param color Color for which luminance is to be derived.
     * @return luminance as an int, or -1 if color is null.
     *
     * @see         java.awt.Color
     */
    public static int getLuminance(Color color)
    {
        // The cast truncates: pure red gives 0.299 * 255 = 76.245, so 76.
        int luminance = -1;
        if(color != null)
            {
                luminance = (int)((RED_LUMINANCE_COEFFICIENT * (double)color.getRed()) +
                                  (GREEN_LUMINANCE_COEFFICIENT * (double)color.getGreen()) +
                                  (BLUE_LUMINANCE_COEFFICIENT * (double)color.getBlue()));
            }

        return luminance;
    } // end of getLuminance

    /**
     * Returns the Color to be used for shading. This method takes a shade threshold
     * to be used to calculate an offset of color luminance away from the threshold, i.e.
     * lighter for luminance below the threshold and darker for luminance above.
     *
     * Useful to be used when shading area charts.
     *
     * @param c Color for which to return shading.
     * @param shadeThreshold to be used to calculate an offset
     * @return Color to be used for shading.
     *
     * @see         java.awt.Color
     */
    public static Color getShadingColor(Color c, int shadeThreshold)
    {
        Color shadingColor = null;
        // The threshold must be strictly between 0 and 255, otherwise the result is null. Dark
        // colours, whose luminance is below the threshold, are lightened by 255 - luminance. All
        // others are darkened by the threshold.
        if(c != null && shadeThreshold > 0 && shadeThreshold < 255)
            {
                int luminance = getLuminance(c),
                    offset;
                if(luminance < shadeThreshold) {
                    offset = 255 - luminance;
                }
                else offset = -shadeThreshold;

                // Each channel is offset by its own luminance weight, rounded, then clamped to
                // 0..255. Alpha is kept. With threshold 80, white becomes (231, 208, 246), red
                // (255, 0, 0) has luminance 76 and becomes (255, 105, 20), and black becomes (76,
                // 150, 29).
                int red = (int)Math.round((RED_LUMINANCE_COEFFICIENT * (double)offset) + (double)c.getRed());
                red = red < 0? 0 : red;
                red = red > 255? 255 : red;
                int green = (int)Math.round((GREEN_LUMINANCE_COEFFICIENT * (double)offset) + (double)c.getGreen());
                green = green < 0? 0 : green;
                green = green > 255? 255 : green;
                int blue = (int)Math.round((BLUE_LUMINANCE_COEFFICIENT * (double)offset) + (double)c.getBlue());
                blue = blue < 0? 0 : blue;
                blue = blue > 255? 255 : blue;
                shadingColor = new Color(red, green, blue, c.getAlpha());
            }
        return shadingColor;
    } // end of getShadingColor

    /**
     * Returns the Color to be used for shading. This method will use getShadingColor(Color, int)
     * passing a shade threshold of 80.
     *
     * Useful to be used when shading area charts.
     *
     * @param c Color for which to return shading.
     * @return Color to be used for shading.
     *
     * @see         java.awt.Color
     */
    public static Color getShadingColor(Color c)
    {
        return getShadingColor(c, 80);
    }// end of getShadingColor

    /**
     * Returns an Array of Colors that does not include any Colors equating to those within
     * excludeColorList. If no Colors remain, a clone of fullColorList is returned.
     *
     * @param fullColorList full default list of Colors.
     * @param colorNames Color names.
     * @param excludeColorList Already specified Colors to exclude.
     * @return Array of Colors that does not include any Colors equating to those within
     * excludeColorList.
     *
     * @see         com.objectspace.jgl.Array
     */
    public static Array getAvailableColors(Array fullColorList, String[] colorNames, Array excludeColorList)
    {
        // colorNames only supplies the count of entries to test. fullColorList must hold at least
        // that many Colors. Matching uses Color.equals, so alpha counts too.
        Array availableColors = null;
        if(fullColorList != null && fullColorList.size() > 0 &&
           colorNames != null && colorNames.length > 0 &&
           excludeColorList != null && excludeColorList.size() > 0)
            {
                availableColors = new Array();
                for(int i = 0; i < colorNames.length; i++)
                    {
                        boolean matchesExcludeColor = false;
                        Color newColor = (Color)fullColorList.at(i);
                        for(int j = 0; j < excludeColorList.size(); j++)
                            {
                                if(newColor.equals(excludeColorList.at(j)))
                                    {
                                        matchesExcludeColor = true;
                                        break;
                                    }
                            }
                        if(!matchesExcludeColor)
                            {
                                availableColors.add(newColor);
                            }
                    }
            }
        // When any argument is null or empty, or every colour is excluded, the full list is cloned
        // instead. That fallback throws if fullColorList itself is null.
        if(availableColors == null || availableColors.size() == 0)
            availableColors = (Array)fullColorList.clone();

        return availableColors;
    } // end of getAvailableColors

    /**
     * Returns the number of days between start date and end date.
     * @param start the start date.
     * @param end the end date.
     * @return number of days between start date and end date.
     * @throws NullPointerException when start or end is null.
     */
    public static int diffInDays(Calendar start, Calendar end)
    {
        if(start == null || end == null)
            {
                throw new NullPointerException("start or end date can't be null");
            }

        /**
         * 24 hours in milliseconds
         */
        final long oneDay = 24 * 60 * 60 * 1000;

        // Adding each zone's offset at that instant counts days in local wall-clock time. So local
        // midnight to the next local midnight across a daylight-saving change is still 1 day, not
        // 0.
        long startDate = start.getTimeInMillis() + start.getTimeZone().getOffset(start.getTimeInMillis());
        long endDate = end.getTimeInMillis() + end.getTimeZone().getOffset(end.getTimeInMillis());
        // The order of the arguments does not matter, and partial days are dropped: 2 days 23
        // hours gives 2.
        return Long.valueOf((Math.max(startDate, endDate) - Math.min(startDate, endDate)) / oneDay).intValue();
    }

    public static String getDataViewName(String attrName, JCChart chart)
    {
        String dataViewName = null;
        // The index from findAttribute is used as a series index of data view 0, so series must be
        // ordered like the model's attribute list.
        int dataViewIndex = findAttribute(attrName, chart);

        if(dataViewIndex>=0)
            {
                String labelTxt = chart.getDataView(0).getSeries(
                                                                 dataViewIndex).getLabel();
                int separatorIndex = labelTxt == null ? -1 : labelTxt
                    .indexOf(ChartConstants.ATTR_SEPARATOR);

                // With a multi-instance legend, only the text after the first separator is kept.
                // That happens only when the separator is neither the first nor the last
                // character.
                if ((chart.getLegend().getLegendPopulator() instanceof JCMultInstLegend)
                    && 0 < separatorIndex && separatorIndex + 1 < labelTxt.length())
                    labelTxt = labelTxt.substring(separatorIndex + 1,labelTxt.length());

                // make it a "hypertext" (underline) link:
                StringBuffer sb = new StringBuffer("<html><u>");
                sb.append(labelTxt != null ? labelTxt : attrName).
                    append("</u></html>");

                dataViewName = sb.toString();
            }
        return dataViewName;
    }

    /**
     * Returns the List of TimeSpanTimeColumns for the given table.  For a historical table
     * a default entry with a localized name is added first, followed by the historical
     * timestamp and time columns of the table.
     *
     * @param pbTable table for which to return the List of TimeSpanTimeColumns.
     * @return the List of TimeSpanTimeColumns.
     */
    public static Sequence getTimeSpanTimeColumns(PBasedTable pbTable)
    {
        Sequence timeSpanTimeColumnList = null;
        if(pbTable != null)
            {
                // Only property "-2503" decides the default entry. Unlike isHistorical(), a
                // historical timestamp column alone does not add it.
                boolean isHistorical = ((Boolean)pbTable.getProperty("-2503", Boolean.FALSE)).booleanValue();
                if(isHistorical)
                    {
                        // Add the default Historical Data element
                        if(timeSpanTimeColumnList == null)
                            timeSpanTimeColumnList = new Array();

                        // For historical tables the default entry is always first in the list.
                        timeSpanTimeColumnList.add(
                                                   new TimeSpanTimeColumn(ChartConstants.bundle.getString("KFW0129"), RequestHelper.getDefaultColumnAttribute()));
                    }

                Sequence columnList = pbTable.getColumns();
                int length = columnList != null
                    ? columnList.size()
                    : 0;

                for (int i = 0; i < length; i++)
                    {
                        Object obj = columnList.at(i);
                        if ((obj instanceof Attribute))
                            {
                                Attribute curAttr = (Attribute)obj;

                                // Historical timestamp columns are always included. Plain time
                                // columns are included only for historical tables, and only when
                                // "-16021" is not true.
                                if(curAttr.isHistoricalTimestamp() ||
                                   (isHistorical && curAttr.isTimeColumn() && !((Boolean)curAttr.getProperty("-16021", Boolean.FALSE)).booleanValue()))
                                    {
                                        String tmpFriendlyName = (String)curAttr.getProperty("-16009");
                                        // The display name falls back from "-16009" to "-1022".
                                        // The key is always "-1020".
                                        TimeSpanTimeColumn newTimeSpanTimeColumn =
                                            new TimeSpanTimeColumn(tmpFriendlyName != null? tmpFriendlyName : (String)curAttr.getProperty("-1022"), (String)curAttr.getProperty("-1020"));
                                        if(timeSpanTimeColumnList == null)
                                            timeSpanTimeColumnList = new Array();
                                        // contains() relies on TimeSpanTimeColumn.equals to keep
                                        // entries unique. The result stays null, not empty, when
                                        // nothing qualifies.
                                        if(!timeSpanTimeColumnList.contains(newTimeSpanTimeColumn))
                                            timeSpanTimeColumnList.add(newTimeSpanTimeColumn);
                                    }
                            }
                    }
            }

        return timeSpanTimeColumnList;
    } // end of getTimeSpanTimeColumns

    /**  Return dataView index of the attribute specified by its attribute name.
      */
    public static int findAttribute(String attrName, JCChart chart)
    {
        int idx = -1;
        if(attrName != null && chart != null && chart.getNumData() > 0)
            {
                ChartDataView dataview = chart.getDataView(0);
                // get Vector of Attribute's from the model
                JCIChartDataModel dataSource = dataview.getDataSource() instanceof JCIChartDataModel? (JCIChartDataModel)dataview.getDataSource() : null;
                Vector attrs = dataSource != null? dataSource.getAttributeList() : null;
                int attrsLength = attrs != null? attrs.size() : 0;
                for (int i = 0; i < attrsLength; i++)
                    {
                        if(attrName.equals((String)((Attribute)attrs.elementAt(i)).getProperty("-1020")))
                            {
                                idx = i;
                                break;
                            }
                    }
            }
        return idx;
    } // end of findAttribute

    /**
     * Returns a boolean whether a result has historical data.
     *
     * @param pbTable table for which to test.
     * @return a boolean whether a result has historical data.
     */
    public static boolean isHistorical(PBasedTable pbTable)
    {
        boolean isHistorical = false;
        if(pbTable != null)
            {
                // A missing "-2503" property counts as false; the column scan then decides.
                Boolean histPrimaryAttr = (Boolean)pbTable.getProperty("-2503");
                isHistorical = histPrimaryAttr != null? histPrimaryAttr.booleanValue() : false;
                if(!isHistorical)
                    {
                        int columnCount = pbTable.getColumnCount();
                        for (int i = 0; i < columnCount; i++)
                            {
                                Object obj = pbTable.getColumn(i);
                                if(obj instanceof Attribute && ((Attribute)obj).isHistoricalTimestamp())
                                    {
                                        isHistorical = true;
                                        break;
                                    }
                            }
                    }
            }
        return isHistorical;
    } // end of isHistorical

    /**
     * Static helper class which listens for changes to the duration JFormattedTextFields
     * and then updates the JSlider.  Also holds the textfields and slider
     * for the duration.
     */
    public static class DurationChangeListener extends AbstractAction implements PropertyChangeListener
    {
        /**
         * Constructor which sets up the members.
         */
        public DurationChangeListener(JSlider slider, JFormattedTextField hoursTextField, JFormattedTextField minutesTextField)
        {
            // All three components are required; each is dereferenced on every event.
            if(slider == null)
                {
                    throw new NullPointerException("slider can't be null");
                }

            if(hoursTextField == null)
                {
                    throw new NullPointerException("hoursTextField can't be null");
                }

            if(minutesTextField == null)
                {
                    throw new NullPointerException("minutesTextField can't be null");
                }

            this.slider = slider;
            this.hoursTextField = hoursTextField;
            this.minutesTextField = minutesTextField;
        }

        /**
         * Updates the JSlider based on the  property change.
         * @param propertyChangeEvent EventObject for property change.
         */
        public void propertyChange(PropertyChangeEvent propertyChangeEvent)
        {
            // JFormattedTextField fires "value" when an edit is committed. The new value belongs
            // to the firing field, while the other field is read from its current text, and
            // unparsable text counts as 0. For example, hours committed as 2 with minutes text
            // "30" gives 150.
            if(propertyChangeEvent != null && propertyChangeEvent.getPropertyName().equals("value"))
                {
                    Component source = (Component)propertyChangeEvent.getSource();
                    Number value = (Number)propertyChangeEvent.getNewValue();
                    int minutes = 0;
                    if(source == hoursTextField)
                        {
                            String minVal;
                            if((minVal = minutesTextField.getText()) != null)
                                {
                                    try
                                        {
                                            minutes = Integer.parseInt(minVal);
                                        }
                                    catch (NumberFormatException formatExc)
                                        {
                                            minutes = 0;
                                        }
                                }
                            if(value != null)
                                {
                                    minutes += value.intValue() * 60;
                                }
                            // Out-of-range totals are clamped to the slider bounds, and both
                            // fields are rewritten to match. DURATION_INTEGERS must have entries
                            // up to max / 60 and up to 59.
                            if(minutes > slider.getMaximum())
                                {
                                    Toolkit.getDefaultToolkit().beep();
                                    minutes = slider.getMaximum();
                                    minutesTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes % 60].toString());
                                    hoursTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes / 60].toString());
                                }
                            if(minutes < slider.getMinimum())
                                {
                                    Toolkit.getDefaultToolkit().beep();
                                    minutes = slider.getMinimum();
                                    minutesTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes % 60].toString());
                                    hoursTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes / 60].toString());
                                }
                            slider.setValue(minutes);
                        }
                    else if(source == minutesTextField)
                        {
                            String hourVal;
                            if((hourVal = hoursTextField.getText()) != null)
                                {
                                    try
                                        {
                                            minutes = Integer.parseInt(hourVal) * 60;
                                        }
                                    catch (NumberFormatException formatExc)
                                        {
                                            minutes = 0;
                                        }
                                }
                            if(value != null)
                                {
                                    minutes += value.intValue();
                                }
                            // The minutes field clamps exactly as the hours field does, but
                            // without the beep.
                            if(minutes > slider.getMaximum())
                                {
                                    minutes = slider.getMaximum();
                                    minutesTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes % 60].toString());
                                    hoursTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes / 60].toString());
                                }
                            if(minutes < slider.getMinimum())
                                {
                                    minutes = slider.getMinimum();
                                    minutesTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes % 60].toString());
                                    hoursTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes / 60].toString());
                                }
                            slider.setValue(minutes);
                        }
                }
        }

        /**
         * ActionListener for when the JFormattedTextField changes.
         *
         * @param actionEvent EventObject for when the JFormattedTextField
         * changes.
         */
        public void actionPerformed(ActionEvent actionEvent)
        {
            Component source = (Component)actionEvent.getSource();

            if(source == hoursTextField)
                {
                    String hoursTextFieldText = hoursTextField.getText();
                    // An invalid edit only beeps; nothing is committed, so the slider keeps its
                    // last value.
                    if(!hoursTextField.isEditValid())
                        {
                            Toolkit.getDefaultToolkit().beep();
                            if(hoursTextFieldText != null)
                                hoursTextField.setText(hoursTextFieldText);
                        }
                    else
                        {
                            try
                                {
                                    // Committing sets the field's value, which fires the "value"
                                    // change handled by propertyChange.
                                    hoursTextField.commitEdit();
                                }
                            catch (ParseException pe)
                                {
                                    // ignore (shouldn't be triggered if isEditValid is working properly)
                                }
                        }
                }
            else if(source == minutesTextField)
                {
                    String minutesTextFieldText = minutesTextField.getText();
                    String hoursTextFieldText = hoursTextField.getText();
                    // When the hours text is "24", any minutes other than "0" are reset to "0" and
                    // nothing is committed.
                    if(hoursTextFieldText != null && hoursTextFieldText.equals("24"))
                        {
                            if(minutesTextFieldText != null && !minutesTextFieldText.equals("0"))
                                {
                                    Toolkit.getDefaultToolkit().beep();
                                    minutesTextField.setText("0");
                                }
                        }
                    else if(!minutesTextField.isEditValid())
                        {
                            Toolkit.getDefaultToolkit().beep();
                            if(minutesTextFieldText != null)
                                minutesTextField.setText(minutesTextFieldText);
                        }
                    else
                        {
                            try
                                {
                                    minutesTextField.commitEdit();
                                }
                            catch (ParseException pe)
                                {
                                    // ignore (shouldn't be triggered if isEditValid is working properly)
                                }
                        }
                }
        }

        /**
         * After this, events are ignored, since no event source equals a null field.
         */
        public void cleanup()
        {
            slider = null;
            hoursTextField = null;
            minutesTextField = null;
        }

        private JSlider slider = null;
        private JFormattedTextField hoursTextField = null;
        private JFormattedTextField minutesTextField = null;
    } // end of DurationChangeListener

    public static class ColorComboBoxUI extends BasicComboBoxUI
    {
        /**
         * Paints the currently selected item.
         */
        @Override
        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus )
        {
            ListCellRenderer renderer = comboBox.getRenderer();
            Component c;

            // Index -1 asks the renderer for the closed combo's display area rather than a list
            // row. The cell is drawn as selected only when focused with the popup closed.
            // cellHasFocus is always false.
            if ( hasFocus && !isPopupVisible(comboBox) )
                c = renderer.getListCellRendererComponent( listBox, comboBox.getSelectedItem(), -1, true, false );
            else
                c = renderer.getListCellRendererComponent( listBox, comboBox.getSelectedItem(), -1, false, false );

            currentValuePane.paintComponent(g, c, comboBox, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    } // end of ColorComboBoxUI

    public static class ColorCellRenderer extends JLabel implements ListCellRenderer
    {
        public ColorCellRenderer()
        {
            setPreferredSize(new Dimension(60, 18));
        }

        /**
         * A renderer is reused across cells, so a value that is not a String leaves the previous
         * cell's colour and text in place.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if(value instanceof String)
                {
                    String color = (String)value;
                    Color colorBackground = Colors.parseColor(color);
                    setBackground(colorBackground);
                    setOpaque(true);
                    setText(" ");
                    if(isSelected || cellHasFocus)
                        {
                            // This changes the selection colour of the whole list, so a selected
                            // swatch shows its own colour instead of the default highlight.
                            list.setSelectionBackground(colorBackground);
                        }
                }
            return this;
        }
    } // end of ColorCellRenderer

    public static class ImageCellRenderer extends JLabel implements ListCellRenderer
    {
        /**
         * Stays null when imageNames is null or empty, so no icon is ever set.
         */
        ImageIcon[] imageIcons = null;
        String[] tooltips = null;

        public ImageCellRenderer(String[] imageNames, String[] toolTipTexts)
        {
            if(toolTipTexts != null)
                tooltips = toolTipTexts;

            if(imageNames != null)
                {
                    int length = imageNames.length;
                    if(length > 0)
                        {
                            imageIcons = new ImageIcon[length];
                            for(int i = 0; i < length; i++)
                                {
                                    imageIcons[i] = new ImageIcon(imageBundle.getImage(imageNames[i]));
                                }
                        }
                }
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setPreferredSize(new Dimension(60, 18));
        }

        /**
         * The cell value is an index into imageIcons and tooltips. When an index is out of range
         * or its entry is null, the icon or tooltip from the previous call stays set.
         */
        public Component getListCellRendererComponent(JList list, Object o, int i, boolean isSelected, boolean cellHasFocus)
        {
            if(o instanceof Number)
                {
                    int imageIndex = ((Number)o).intValue();
                    if(imageIcons != null && 0 <= imageIndex && imageIndex < imageIcons.length && imageIcons[imageIndex] != null)
                        {
                            setIcon(imageIcons[imageIndex]);
                        }
                    if(tooltips != null && 0 <= imageIndex && imageIndex < tooltips.length && tooltips[imageIndex] != null)
                        {
                            setToolTipText(tooltips[imageIndex]);
                        }
                }
            return this;
        }
    } // end of ImageCellRenderer

} // end of Class ChartUtility

/*
 * Legend manager for a JClass chart that lets each data view's source supply its own legend
 * entries, and draws instance items as text, truncated to a settable maximum width and optionally
 * underlined. getLegendItems takes the superclass's per-view lists in order and pairs list i with
 * data view i. drawLegendItem reads the width set through setMaxItemTextWidth.
 * JCLegendInstanceItem carries the name and underline flag that drawing and equality rely on.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartLegendManager;
import com.klg.jclass.util.legend.JCLegendItem;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;
import java.util.Vector;

/**
 *  This class adapts JClass Legend to add functionality 
 */

public class JCMultInstLegend extends JCChartLegendManager {

    static Unit unit = new Unit(   "JCMultInstLegend" , "candle.fw.pres.adapters", "1.3"   );

    public static final String IBMCopyright=FW_Globals.IBMCopyright;
    private int maxItemTextWidth;

	public JCMultInstLegend(JCChart parent) {
        // pass it up
		super(parent);
        // Integer.MAX_VALUE means no item is truncated until setMaxItemTextWidth lowers the limit.
        maxItemTextWidth = Integer.MAX_VALUE;
	}

	/**
	 * Lets data models implementing JCIChartDataModel supply their own legend items.
	 */
    @Override
	public List getLegendItems(FontMetrics fm) {
    	Function fx = unit.entry(entryOf.Public, "getLegendItems(FontMetrics)");
		List list = super.getLegendItems(fm);
		
		// A null or empty superclass list skips the rebuild and is returned unchanged.
		int size = (list == null) ? 0 : list.size();
		if (size > 0) {
		    List rslt = new Vector(size);
		    JCIChartDataModel model = null;
		    ChartDataModel chartDataModel;
		    List value = null;
		    for (int i = 0; i < size; i++) {
				value = (List) list.get(i);
				model = null;
				// List index i is taken as data view index i. A source implementing
				// JCIChartDataModel transforms its group, and any other source keeps the
				// superclass group as it is.
				chartDataModel = this.chart.getDataView(i).getDataSource();
				if (chartDataModel instanceof JCIChartDataModel) {
				    model = (JCIChartDataModel) chartDataModel;
				    rslt.add(model.getLegendItems(fm, value));
				} else {
					rslt.add(value);
				}
		    }
		    list = rslt;
		}
		return (List)fx.exitFunction(list);
    }

    public void drawLegendItem(Graphics g, Font f, JCLegendItem item) {
    	Function fx = unit.entry(entryOf.Public, "drawLegendItem(Graphics,Font,JCLegendItem)");
		// Only JCLegendInstanceItem entries with non-empty String contents are drawn here. Null
		// arguments and other item kinds draw nothing.
		if (g != null && f != null && item != null 
			&& (item instanceof JCLegendInstanceItem)) {
		    Object c = item.contents;
		    if (c != null && c instanceof String) {
		    	int strLength = ((String)c).length();
		    	if (strLength > 0) {
					// For example, a text width of 180 with a maximum of 120 draws the truncated
					// string, using the legend's truncate mode for index 0. The underline then
					// ends at pos.x plus 115, the maximum minus 5.
					if (item.textDim.width > maxItemTextWidth) {
					    g.drawString(this.chart.getLegend().truncateString(g,(String)c,maxItemTextWidth,this.chart.getLegend().getTruncateMode(0)),
						     item.pos.x, item.pos.y + item.textDim.height);
					    if (((JCLegendInstanceItem)item).isUnderlined) {
							// underline it 
					    	g.drawLine(item.pos.x, item.pos.y + item.textDim.height + 2,
						       item.pos.x + maxItemTextWidth - 5, 
						       item.pos.y + item.textDim.height + 2);
					    }
				    } else {
						// The text baseline sits at pos.y plus the text height, and the underline
						// runs 2 pixels below it across the full text width.
						g.drawString((String)c, item.pos.x, item.pos.y + item.textDim.height);
						if (((JCLegendInstanceItem)item).isUnderlined) {
							// underline it 
							g.drawLine(item.pos.x, item.pos.y + item.textDim.height + 2,
						       item.pos.x + item.textDim.width, 
						       item.pos.y + item.textDim.height + 2);
					    }
					}
		    	}
		    }
		}
        fx.exit();
    }

    public void setMaxItemTextWidth(int newWidth) {
		this.maxItemTextWidth = newWidth;
    }

    public int getMaxItemTextWidth() {
		return this.maxItemTextWidth;
    }

    public static class JCLegendInstanceItem extends JCLegendItem {
    	
        public String name;
        public boolean isUnderlined;

	    public JCLegendInstanceItem() {
		super();
		this.name = null;
		this.isUnderlined = false;
	    }
	    
        /**
         * Two items are equal when both contents are Strings with the same text and their names
         * match. A null name on the other item never matches, so two unnamed items are equal only
         * when they are the same object.
         */
        public boolean equals(Object object) {
		boolean result = false;

		if (object == this) {
		    result = true;
		} else if (object instanceof JCLegendInstanceItem) {
		    JCLegendInstanceItem li = (JCLegendInstanceItem)object;
		    if (li.contents instanceof String && this.contents instanceof String) {
				if (((String)(li.contents)).equals((String)this.contents)) {
				    if (li.name != null) {
				    	if (li.name.equals(this.name)) {
				    		result = true;
				    	}
				    }  
				}
		    }
		}
		return result;
	    }

	    public String toString() {
		StringBuffer display;
		display = new StringBuffer(getClass().getName());
		display.append(": name=").append(this.name);
	        display.append(": contents=").append(this.contents);
		display.append(", textDim=").append(this.textDim);
		display.append(", drawType=").append(this.drawType);
		display.append(", symbol=").append(this.symbol);
		display.append(", isUnderlined=").append(this.isUnderlined);
		display.append(", itemTextTruncated=").append(this.itemTextTruncated);
		
		return display.toString();
	    }
    }

}

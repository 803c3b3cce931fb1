/*
 * Defines the columns of the topology viewer's table mode. getColumns builds a new column list on
 * each call: status, name and resource type, six string attribute columns, then a timestamp
 * column. Each attribute column reads its value from the row's ITVElement under the column
 * identifier; the date column reads the element's timestamp and formats it with ITVElement's short
 * date pattern.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvTableColumnsPlugin;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.plugins.table.APiColumn;
import com.ibm.ps.tv.plugins.table.PiNameColumn;
import com.ibm.ps.tv.plugins.table.PiResTypeColumn;
import com.ibm.ps.tv.plugins.table.PiStatusColumn;
import com.ibm.ps.tv.plugins.table.PiStatusTSColumn;
import com.ibm.ps.tv.plugins.table.PiTableColumns;
import com.ibm.ps.uil.mcsftable.UilMCSFTableDateRenderer;

import java.util.Date;

public class TablePlugin extends PiTableColumns
{
   public static final String copyright = FW_Globals.IBMCopyright;

   private static final Unit unit = new Unit(RuRasUtil.classOf(TablePlugin.class), RuRasUtil.packageOf(TablePlugin.class), "1.9");
   
   public TablePlugin()
   {
      super();
   }
   
   @Override
   public ITvTableColumnsPlugin.COLUMNS getColumns(ITvViewer viewer)
   {
      // Table columns appear in the order of the addColumn calls below. For each myAttribute the
      // first string is the identifier that getValue looks up in the element, and the second is
      // passed on to APiColumn as its second key.
      ITvTableColumnsPlugin.COLUMNS cols = new ITvTableColumnsPlugin.COLUMNS();
      cols
         .addColumn(new PiStatusColumn(viewer))
         .addColumn(new PiNameColumn(viewer))
         .addColumn(new PiResTypeColumn(viewer))
         .addColumn(new myAttribute(viewer, "-1077", "-1077"))
         .addColumn(new myAttribute(viewer, "-1070", "-1070"))
         .addColumn(new myAttribute(viewer, "-1024", "KFWam_b004"))
         .addColumn(new myAttribute(viewer, "ITV_COMPUTER", "NODE"))
         .addColumn(new myAttribute(viewer, "ITV_HOSTINFO", "KFWa0000004"))
         .addColumn(new myAttribute(viewer, "ITV_PARENT", "KFWf007"))
         .addColumn(new myDate(viewer))
         ;
      return cols; 
   }
   
   // String-valued attribute column; blank values are shown as empty
   static class myAttribute extends APiColumn
   {
      /**
       * id becomes the column identifier that getValue reads back through getIdentifier.
       */
      public myAttribute(ITvViewer viewer, String id, String rgk)
      {
         super(viewer, id, rgk);
      }
      @Override
      public Object getValue(ITvDisplayableElementInfo dei)
      {
         Object rc = null;
         try
         {
            if ( dei != null )
            {
               TvRes res = dei.getRes();
               // Rows whose resource is missing or is not an ITVElement get a null value.
               if ( res != null && res instanceof ITVElement)
               {
                  ITVElement ave = (ITVElement) res;
                  String colId = this.getIdentifier();
                  // Checking containsKey first means an absent attribute gives null without
                  // calling getString.
                  rc = ave.containsKey(colId) ? ave.getString(colId) : null;
               }    
            }
            
            // Empty or whitespace-only strings become null, so " " shows the same as a missing
            // attribute.
            if ( rc != null )
            {
               if ( ((String) rc).trim().length() == 0 )
                  rc = null;
            }
         }
         catch ( Exception e ) {}
         return rc;
      }
   }
   
   // datetime column showing the element's timestamp
   static class myDate extends PiStatusTSColumn
   {
      public myDate(ITvViewer viewer)
      {
         super(viewer, "KFWa0000010");
      }
      @Override
      public Class getColumnClass()
      {
         return Date.class;
      }
      @Override
      public Object getValue(ITvDisplayableElementInfo dei)
      {
         Object rc = null;
         try
         {
            if ( dei != null )
            {
               TvRes res = dei.getRes();
               // Rows without an ITVElement resource get no timestamp.
               if ( res != null && res instanceof ITVElement)
                  rc = ((ITVElement) res).getTimestamp();
            }
         }
         catch ( Exception e ) {}
         return rc;
      }
      @Override
      protected void customizeCellRenderer(UilMCSFTableDateRenderer renderer)
      {
         super.customizeCellRenderer(renderer);
         // Cells use ITVElement's short date pattern in place of the renderer's own pattern.
         renderer.setCustomPattern(ITVElement.dFormatShort.toPattern());
      }
   }
}

/*
 * Edits a time span held as text of the form start,end,seconds through a dialog. popDialog splits
 * the current text into up to three fields and clears a start or end that fails the length check.
 * It then seeds a data pool with these fields and with the time-type attributes of the columns
 * given at construction, and shows a TimeSpanDialog on the root window. When the dialog reports
 * OK, the pool's current values are joined back into the same comma form and set as the text.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class TimeSpanTextComponent extends FunctorTextComponent
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit =
       new Unit("TimeSpanTextComponent",
                "candle.fw.pres.dialogs",
                "1.2");

   /**
    * Attributes offered by the dialog; may be null, in which case the dialog gets an empty column
    * list.
    */
   private Sequence columns;

   /** The field of a time span; its dialog offers the time attributes of the columns. */
   public TimeSpanTextComponent(Sequence columns)
   {
      this.columns = columns;
   }

   public void popDialog()
   {
      Function entry = unit.entry(entryOf.Public,
                                  "popDialog");
      Container gui;
      PBasedPanelDataPool dataPool = new PBasedPanelDataPool();
      String value = this.getText();
      String startTime = "";
      String endTime = "";
      // Defaults used when the text is empty or omits a part: blank start and end, and 3600
      // seconds.
      Integer deltaTime = new Integer (3600);
      String[] fields = {startTime, endTime, "3600"};
      int posIndex = 0;

      if ( (value != null) && (value.equals( "" ) == false) )
      {
         // can have one or both of interval start and end + seconds interval
         StringTokenizer scanner = new StringTokenizer (value, ",", true);

         // Delimiters come back as tokens, so each comma advances the slot and adjacent commas
         // leave a slot at its default; for "A,,7200" the fields become A, blank and 7200, and
         // anything after a third comma is ignored.
         while ( (scanner.hasMoreTokens()) && (posIndex <= 2) )
         {
            String token = scanner.nextToken();

            if (token.equals( "," ) == true )
            {
               posIndex++;
               continue;
            }
            else
            {
               fields[posIndex] = token;
            }
         }
      }

      try
      {
         // validate ranges
         int len = 0;
         len = fields[0].length ();
         if ( (len != 16) && (len != 18) )
         {
            fields[0] = "";
         }
         len = fields[1].length ();
         if ( (len != 16) && (len != 18) )
         {
            fields[1] = "";
         }
         // A parse failure here clears start and end but leaves deltaTime at its earlier value.
         if (fields[2].length () > 0)
         {
            deltaTime = Integer.valueOf(fields[2]);
         }
      }
      catch (Exception oops)
      {
         fields[0] = "";
         fields[1] = "";
      }
      dataPool.setInitialValue("TIME_SPAN_START_TIME"  , fields[0]);
      dataPool.setInitialValue("TIME_SPAN_END_TIME"    , fields[1]);
      dataPool.setInitialValue("TIME_SPAN_DELTA_TIME"  , deltaTime);
      dataPool.setInitialValue("TIME_SPAN_RANGE_ONLY"  , Boolean.TRUE);
      // Only Attribute entries flagged as time columns are wrapped; other elements are skipped,
      // and an empty list is still stored.
      Array timeColumns = new Array();
      for (Enumeration e = columns == null ? null : columns.elements(); e != null && e.hasMoreElements();)
      {
         Object a = e.nextElement();
         if (a instanceof Attribute && ((Attribute) a).isTimeColumn())
            timeColumns.add(new TimeSpanTimeColumn((String) ((Attribute) a).getProperty("-1022"), (String) ((Attribute) a).getProperty("-1020")));
      }
      dataPool.setInitialValue("TIME_SPAN_COLUMNS", timeColumns);

      Object obj = SwingUtilities.getRoot (this);
      gui = (Container) obj;

      TimeSpanDialog dialog =
      new TimeSpanDialog(gui, this, dataPool);

      if (dialog != null)
      {
         dialog.setVisible (true);
         // The pool given to the dialog is read back only on OK; otherwise the text stays as it
         // was.
         if (dialog.okPressed())
         {
            String startString =
               (String) dataPool.getCurrentValue( "TIME_SPAN_START_TIME" );
            String endString =
               (String) dataPool.getCurrentValue( "TIME_SPAN_END_TIME" );
            String deltaString =
               ((Integer) dataPool.getCurrentValue( "TIME_SPAN_DELTA_TIME" )).toString();

            // E.g. start S, end E and delta 7200 give "S,E,7200", the same form parsed above.
            value = startString + ',' + endString + ',' + deltaString;
            this.setText (value);
         }
      }

      gui = null;

      entry.exit();
   }
}

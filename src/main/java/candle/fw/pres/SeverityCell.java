package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Pair;

/**
 * Manages and represents a Case Severity and
 * provides a LinearCell and threshold for
 * table display
 */
public class SeverityCell extends Number implements Comparable {

   private final static String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = null;
   static {unit = new Unit("SeverityCell","candle.fw.pres","1.5");}

   // ***CONSTANTS***
   int DEFAULT_SEVERITY = 0;
   // ***COMPONENTS***
   /**
    * Severity cell not backed by meter
    **/
   Integer severity_ = new Integer(DEFAULT_SEVERITY); // ***backing...should be lowest severity***
   /**
    * Linear percent cell
    **/
   LinearCell severityCell_ = null;
   String threshSeverityResId_ = "Unknown";

   /**
    * Simple constructor
    **/
   public SeverityCell() {
      Object result = null;
      Function f = unit.entry(entryOf.Public,"SeverityCell()");
      f.exit();
      }

      //*** Number INTERFACE ***
      public byte byteValue() {
         return severity_.byteValue();
      }
      public short shortValue() {
         return severity_.shortValue();
      }
      public int intValue() {
         return severity_.intValue();
      }
      public long longValue() {
         return severity_.longValue();
      }
      public float floatValue() {
         return severity_.floatValue();
      }
      public double doubleValue() {
         return severity_.doubleValue();
      }
      public boolean equals(Object o_) {
         // Equality and hashing delegate to the Integer, so a SeverityCell equals another
         // SeverityCell or an Integer of the same value.
         if (o_ instanceof SeverityCell) {
            return severity_.equals(((SeverityCell) o_).getSeverity());
         }
         return severity_.equals(o_);
      }
      public int hashCode() {
         return severity_.hashCode();
      }
      //*** Comparable INTERFACE ***
      public int compareTo(Object o_) {
         // Comparing against anything that is not a SeverityCell throws ClassCastException.
         return severity_.compareTo(((SeverityCell) o_).getSeverity());
      }
      //*** Object INTERFACE ***
      public String toString() {
         return severity_.toString();
      }
      //*** END Number INTERFACE ***
      
      /**
       * Returns the actual Integer system severity number backing the display component 
       * @return Integer the system severity
       **/
      public Integer getSeverity() {
         return severity_;
      }
      
      /**
      * Set the severity number
      * @param int the new system severity number
      **/
      public void setSeverity(int s_) {
         severity_ = new Integer(s_);
      }
      
      /**
       * Returns the actual LinearCell representing this Severity 
       * @return LinearCell the display representative cell
       **/
      public LinearCell getSeverityCell() {
         return severityCell_;
      }
      
      /**
      * Set the LinearCell representing this severity, reset to the default cell appearance
      * @param LinearCell the display representative cell
      **/
      public void setSeverityCell(LinearCell sc_) {
         severityCell_ = sc_;
         // The style is reset on every assignment; a null cell throws here.
         severityCell_.setCellBackground(LinearCell.cellDefaultBackground);
         severityCell_.setCellForeground(LinearCell.cellDefaultForeground);
         severityCell_.setCellFont(LinearCell.cellDefaultFont);
      }
      
      /**
       * Set the LinearCell representing this severity 
       * @param String set string cell as percent numeric (managed as long internally)
       **/
      public void setSeverityCell(String percentRep) {
         this.setSeverityCell(new LinearCell(percentRep));
      }
      
      /**
       * Set the LinearCell representing this severity 
       * @param String set string cell as percent numeric (managed as long internally)
       * @param String (optional) set backing format string
       **/
      public void setSeverityCell(String percentRep,String formatString) {
         this.setSeverityCell(new LinearCell(percentRep,formatString));
      }

      public void setSeverity(PBasedTable table,int numSeverity, boolean rawOutput) {
         Object result = null;
         Function f = unit.entry(entryOf.Public,"setSeverity(PBasedTable,int,boolean)");
         setSeverity(table, numSeverity, rawOutput, null, null);
         f.exit();
         }
         
      /**
       * Set the severity including proper formatting and threshold, if applicable
       * @param PBasedTable (optional) table whose SEVERITY column formats the severity
       * @param int system severity to interpret and construct LinearCell  
       * @param boolean true to skip applying the threshold colors and bold font
       * @param String (optional) locale independent severity description
       * @param Attribute (optional) a dedicated attribute to format the severity
       **/
      public void setSeverity(PBasedTable table,int numSeverity, boolean rawOutput,
         String locIndepSeverity, 
         Attribute severityAttribute) {

         Object result = null;
         Function f = unit.entry(entryOf.Public,"setSeverity(PBasedTable,int,boolean,String,Attribute)");
         
         // Passing a description skips the mapping below, so numSeverity is then kept as given,
         // even values outside the known set.
         if (locIndepSeverity == null) {
            String locIndepSeverity_ = "Unknown";
            
            // Only multiples of ten from 10 to 60 are known severities. Anything else becomes 0
            // and "Unknown", so 35 is shown as 0.
            if (numSeverity == 60) {
               locIndepSeverity = "Fatal";
            } else if (numSeverity == 50) {
               locIndepSeverity = "Critical";
            } else if (numSeverity == 40) {
               locIndepSeverity = "Minor";
            } else if (numSeverity == 30) {
               locIndepSeverity = "Warning";
            } else if (numSeverity == 20) {
               locIndepSeverity = "Harmless";
            } else if (numSeverity == 10) {
               locIndepSeverity = "Informational";
                  
            } else {
               numSeverity = 0;
               locIndepSeverity = "Unknown";               
            }
         }
         // ***SET AS AN INTEGER
         this.setSeverity(numSeverity);
         String severityString = this.getSeverity().toString();
         
         if (severityAttribute == null) { //we can still provide defaults only if table != null
            // With no attribute and no table, the raw number string is shown unformatted.
            Pair attributePair = table!=null?table.locateColumn("SEVERITY"):null;
            severityAttribute = attributePair!=null?(Attribute)attributePair.first:null;
         }
         String formattedValue = severityAttribute!=null?severityAttribute.format(severityString,false):severityString;
         // The format key is the description plus "_Event", for example "Critical_Event".
         this.setSeverityCell(formattedValue,locIndepSeverity+"_Event");
         this.threshSeverityResId_ = locIndepSeverity;

         if (!rawOutput) {  
            // Thresholds are looked up by the locale-independent description; an unknown
            // description falls back to the default threshold, so the colors below are always set.
            Threshold threshold = ThresholdMap.getThreshold(threshSeverityResId_);
            if (threshold == null) {
               threshold = ThresholdMap.getDefaultThreshold();
            }            
            this.getSeverityCell().setCellBackground(threshold.backgroundColor());
            this.getSeverityCell().setCellForeground(threshold.foregroundColor());
            this.getSeverityCell().setCellFont(LinearCell.cellDefaultBoldFont);
         }
         f.exit();
      }

      /**
       * Return the Case Severity Threshold for the current severity description
       * @return Threshold the resource lookup severity threshold instance
       **/	
      public Threshold getThreshold() {
         // Until setSeverity has run, this looks up "Unknown" and may return null, because here
         // there is no fallback to the default threshold.
         return ThresholdMap.getThreshold(threshSeverityResId_);
      }
      
   }

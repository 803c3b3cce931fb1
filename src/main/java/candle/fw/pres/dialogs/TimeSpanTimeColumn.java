/*
 * Pairs a display name, resolved from a resource ID and stripped of control characters, with an
 * attribute name, so a time column can be listed by its label.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.util.NamedAttributeHelper;

public class TimeSpanTimeColumn
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   private String              displayName;
   private String              attributeName;
   
   public TimeSpanTimeColumn( String displayNameRes, String attributeName )
   {
      // A null resource ID leaves displayName null before control characters are removed.
      if( displayNameRes != null )
      {
         this.displayName = NamedAttributeHelper.resolveText( displayNameRes );
      }
      this.displayName = FW_Utility.removeControlCharacters( this.displayName );
      this.attributeName = attributeName;
   }
   
   public String displayName()
   {
      return this.displayName;
   }
   
   public void setDisplayName( String displayName )
   {
      this.displayName = FW_Utility.removeControlCharacters( displayName );
   }
   
   public String attributeName()
   {
      return this.attributeName;
   }
   
   /**
    * Equality goes by display name alone, matching either a plain String label or another column's
    * name.
    */
   public boolean equals( Object obj )
   {
      if( obj instanceof String )
      {
         return obj.equals( displayName );
      }
      if( obj instanceof TimeSpanTimeColumn )
      {
         return ((TimeSpanTimeColumn)obj).displayName.equals( displayName );
      }
      return false;
   }
   
   /**
    * Lets a column render as its label wherever toString is used.
    */
   public String toString()
   {
      return displayName();
   }
}

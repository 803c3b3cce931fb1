/*
 * Carries a universal message event's data as a PBasedTable, beside two string constants that
 * identify the event and its table.
 */
package candle.fw.model;

import candle.fw.FW_Globals;

public class UMCEvent implements AbstractEvent
{
  private static final String IBMCopyright =
    FW_Globals.IBMCopyright ;

  public static final String UMCEventId = "UNIVERSALMESSAGEEVENT";
  public static final String UMCTableId = "KRAMESG";
  
  public PBasedTable eventData = null;
} // end UMCEvent

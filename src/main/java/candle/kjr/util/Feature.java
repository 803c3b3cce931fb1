/*
 * Declares the agent feature index values, numbered without gaps from 0 to 28, together with a
 * table of strings whose positions line up with those indices. A caller that holds one of the
 * index constants can read its matching string from the same position in featuresList. Interface
 * fields are implicitly public, static and final, so any implementing or importing class can use
 * them directly.
 */
package candle.kjr.util;

/**
 * Features implemented on agent
 */
public interface Feature
{
    /**
     * Feature Index values
     */
    public static final int AFF_FEAT_REFLEX                 = 0;
    /**
     * The values increase by one from 0, so each one can also serve as a position in featuresList
     * below.
     */
    public static final int AFF_FEAT_IRA_NODE               = 1;
    public static final int AFF_FEAT_OPERATIONS_LOG         = 2;
    public static final int AFF_FEAT_CMS_PCY                = 3;
    public static final int AFF_FEAT_ATTR_SYNC              = 4;
    public static final int AFF_FEAT_AGENT_SYSCMD           = 5;
    public static final int AFF_FEAT_HISTORY                = 6;
    public static final int AFF_FEAT_MSL_EXPANSION          = 7;
    public static final int AFF_FEAT_MISSING_TASK           = 8;
    public static final int AFF_FEAT_Z2                     = 9;
    public static final int AFF_FEAT_TICKET_AUTHORITY       = 10;
    public static final int AFF_FEAT_AGENT_TAKEACT          = 11;
    public static final int AFF_FEAT_PCY_MICROSCOPE         = 12;
    public static final int AFF_FEAT_FTO                    = 13;
    public static final int AFF_FEAT_FIRSTLAST              = 14;
    public static final int AFF_FEAT_IRA_SELFDEF            = 15;
    public static final int AFF_FEAT_UNIVERSAL_MSGLOG       = 16;
    public static final int AFF_FEAT_NODELIST               = 17;
    public static final int AFF_FEAT_INTERNATIONALIZATION   = 18;
    public static final int AFF_FEAT_DM_PARITY              = 19;
    public static final int AFF_FEAT_AGENT_MGMT             = 20;
    public static final int AFF_FEAT_NODELIST_CUSTOM        = 21;
    public static final int AFF_FEAT_CONNGWY                = 22;
    public static final int AFF_FEAT_PARMA_NODELIST         = 23;
    public static final int AFF_FEAT_AUTONOMOUS_AGENT       = 24;
    public static final int AFF_FEAT_TRANSCON               = 25;
    public static final int AFF_FEAT_DYNTHRESHOLD           = 26;
    public static final int AFF_FEAT_FEAT_KT1_V3            = 27;
    /**
     * This is the highest index. A new feature would take the next value, 29, and needs a new
     * string appended at position 29 of featuresList so that the indices and entries stay aligned.
     */
    public static final int AFF_FEAT_CLACTRMT_V2            = 28;
    
    /**
     * Holds 29 strings, one for each index constant, in the same order. For example,
     * AFF_FEAT_HISTORY is 6, so featuresList[AFF_FEAT_HISTORY] is the seventh entry. Reordering or
     * removing an entry shifts every later feature onto the wrong string.
     */
    public static final String[] featuresList = { 
    	"0000000000000000000000000000000000000000001",   
        "0000000000000000000000000000000000000000002",
        "0000000000000000000000000000000000000000004",
        "0000000000000000000000000000000000000000010",
        "0000000000000000000000000000000000000000020",   
        "0000000000000000000000000000000000000000040",
        "0000000000000000000000000000000000000000080",
        "00000000000000000000000000000000000000000G0",
        "00000000000000000000000000000000000000000W0",
        "0000000000000000000000000000000000000000100",
        "0000000000000000000000000000000000000000200",
        "0000000000000000000000000000000000000000400",
        "0000000000000000000000000000000000000000800",
        "0000000000000000000000000000000000000000G00",
        "0000000000000000000000000000000000000000W00",
        "0000000000000000000000000000000000000001000",
        "0000000000000000000000000000000000000002000",
        "0000000000000000000000000000000000000004000",
        "0000000000000000000000000000000000000008000",
        "000000000000000000000000000000000000000G000",
        "000000000000000000000000000000000000000W000",
        "0000000000000000000000000000000000000010000",
        "0000000000000000000000000000000000000020000",
        "0000000000000000000000000000000000000040000",
        "0000000000000000000000000000000000000080000",
        "00000000000000000000000000000000000000G0000",
        "00000000000000000000000000000000000000W0000",
        "0000000000000000000000000000000000000100000",
        "0000000000000000000000000000000000000200000"
    };
}

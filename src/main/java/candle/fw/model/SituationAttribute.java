/*
 * Builds an Attribute that describes a situation, optionally tied to a node, by filling fixed
 * property keys from the situation name and then adding details fetched once per situation name
 * through a "SITUATION" request. The constructor splits a "name@node" string or uses the separate
 * node argument, writes the defaults, and consults getSitInfo, whose results sit in a static
 * Hashtable shared by all instances and registered with SingletonManager. The accessors read those
 * properties back, and fullyQualifiedName adds the node only for a correlated situation.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.SingletonManager;

import java.util.Hashtable;

public class SituationAttribute
    extends Attribute
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = null;
    static
    {
        unit = new Unit("SituationAttribute", "candle.fw.model", "1.6");
    }

    /**
     * True when a node was given, either after "@" in the name or through the nodeName argument.
     */
    private boolean isCorrelated = false;

    private static final String SIT_TABLE = "*SITUATION" ;
    /**
     * Maps a situation name to the PropertySet built by getSitInfo; only successful lookups are
     * stored.
     */
    private static Hashtable   sitInfo    = new Hashtable();
    
    static
    {
        SingletonManager.add(sitInfo);
    }
    
    public SituationAttribute( String sitName)
    {
        this(sitName, null);
    }

    public SituationAttribute( String sitName, String nodeName)
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "SituationAttribute(String,String)");
        }

        String sn, nn = "";
        // Example: "CPU_High@host1" gives sn "CPU_High" and nn "host1", and nodeName is ignored. A
        // leading "@" (loc 0) is not split, so the whole string stays the name.
        int loc = sitName.indexOf("@");
        if (loc > 0)
        {
            sn = sitName.substring(0, loc);
            nn = sitName.substring(loc + 1);
            
            isCorrelated = true;
        }
        else 
        {
            sn = sitName;
            if ( nodeName != null && nodeName.length() > 0) 
            {
               nn = nodeName;
            
               isCorrelated = true;
            }

        }

        // Example: sn "CPU_High" gives "*SITUATION.CPU_High" here, while "-1022", "-16000" and
        // "-16003" hold the bare name.
        putProperty("-1020",
                    new StringBuffer(SIT_TABLE).append(".").append(sn).toString());
        putProperty("-1022", sn);
        putProperty("-16002", SIT_TABLE);
        putProperty("-16000", sn);
        putProperty("-16003", sn);
        putProperty("-16005", new Long(4L));
        putProperty("-16006", new Long(1L));

        // The looked-up values overwrite the defaults just set; a null result keeps them and uses
        // the global affinity.
        PropertySet sitInfoProps = getSitInfo(sn); 
        if (sitInfoProps != null)
        {
            setAffinity((String)sitInfoProps.getProperty("-1032"));
            String objectName = (String)sitInfoProps.getProperty("-16002");
            if(objectName != null)
            {
                putProperty("-16002", objectName);
            }
            String dispName = (String)sitInfoProps.getProperty("-1022");
            if (dispName != null && dispName.length() > 0)
            {
                if (nn.length() > 0)
                {
                    // Example: display name "High CPU" with node "host1" becomes "High CPU", a
                    // newline, then "@host1".
                    putProperty("-16009", new StringBuffer(dispName).append('\n').append("@").append(nn).toString());
                }
                else
                {
                    putProperty("-16009", dispName);
                }
            }
        }
        else
        {
            setAffinity(Affinity.globalAffinity().toString());
        }

        // "NODE" is stored only for a non-empty node, so atNode() returns null for an uncorrelated
        // situation.
        if (nn.length() > 0)
            putProperty("NODE", nn);  

        if (unit != null) {
            entry.exit();
        }
    }

    public void setAffinity(String affinityString)
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "setAffinity(String)");
        }

        // A null affinity leaves any earlier "-16004" value unchanged.
        if (affinityString != null)
        {
            putProperty("-16004", affinityString);
        }
        
        if (unit != null) {
            entry.exit();
        }
    }

    public String sitName()
    {
        return (String)getProperty("-1022");
    }

    public String sitDisplayName()
    {
        return (String)getProperty("-16009");
    }

    public String atNode()
    {
        return (String)getProperty("NODE");
    }

    public String toString()
    {
        StringBuffer r = new StringBuffer("Sit Attribute: ");
        // Uses the display name when one is set, with control characters removed by FW_Utility
        // (such as the newline before "@node"); otherwise uses Attribute's text.
        String s = (String)getProperty("-16009"); 
        if (s != null && s.length() > 0)
        {
            s = FW_Utility.removeControlCharacters(s);
            r.append(s);
        }
        else
        {
            r.append(super.toString());
        }
        return r.toString(); 
    }

    public final boolean isCorrelated()
    {
        return isCorrelated;        
    }

    public String fullyQualifiedName()
    {
        StringBuffer sb = new StringBuffer(SIT_ATTRIBUTE_PREFIX); // Attribute Type
          sb.append(sitName()); //Name of a Situation
        if (isCorrelated)
        {
            sb.append("@").append(atNode()); // Node name on which Situation is running
        }
        return sb.toString();
    }

    private PropertySet getSitInfo(String sitName)
    {
        Function entry = null;
        if (unit != null) {
            entry = unit.entry(entryOf.Public, "getSitInfo(String)");
        }

        Object sitProps = null;

        // Names already in the shared table skip the request entirely.
        sitProps = sitInfo.get(sitName);
        if (sitProps == null)
        {
          try
          {
            // Runs synchronously through the default exemplar; the result is read right after
            // execute() returns.
            PBasedRequest sitRequest = RequestFactory.makeRequest("SITUATION", 0, "", sitName); 
            sitRequest.execute();
            PBasedModel pbm = (PBasedModel) sitRequest.getResult();
            PropertySet pm = new PropertySet();
            sitProps = pm;
            String s = (String) pbm.getProperty("-1032");
            // A missing "-1032" value is replaced by the global affinity, so the cached entry
            // always carries an affinity.
            if (s == null) s = Affinity.globalAffinity().toString(); 
            pm.putProperty("-1032", s);
            s = (String) pbm.getProperty("-16002"); 
            if ( s != null)
                pm.putProperty("-16002", s);
            s = (String) pbm.getProperty("-1022"); 
            // Falls back to "-1020" when "-1022" is null or empty.
            if (s == null || s.length() == 0)
            {
              s = (String) pbm.getProperty("-1020");
            }
            pm.putProperty("-1022", s);

            // Stored only after every property is read, so a failure part way through leaves no
            // entry.
            sitInfo.put(sitName, pm);
            
            if (entry != null && entry.isTracing(classOf.Detail))
            {
                entry.print(new StringBuffer().append("Added: Situation data for: ").append(sitName).append(", to SituationAttributeInfo Cache").toString());
            }
          }
          catch (Exception ex)
          {
            // Nothing is cached on failure, so null is returned and the next construction with
            // this name repeats the request.
            if (entry != null && entry.isTracing(classOf.Error))
            {
                entry.print(new StringBuffer().append("Exception while retrieving Situation ").append(sitName).toString());
                entry.print(ex.toString());
            }
          }
        }
        else
        {
            if (entry != null && entry.isTracing(classOf.Detail))
            {
                entry.print(new StringBuffer().append("Situation data for: ").append(sitName).append(", retrieved from SituationAttributeInfo Cache").toString());
            }
        }

        if (unit != null) {
            return (PropertySet)entry.exitFunction((PropertySet)sitProps);
        } else {
            return (PropertySet)sitProps;
        }
    }
}

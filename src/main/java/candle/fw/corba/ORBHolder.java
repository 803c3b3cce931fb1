/*
 * Creates one CORBA ORB per JVM and keeps it in a public static field. initORB sets system
 * properties that select the ORB and singleton classes before calling ORB.init. It then picks the
 * application or applet form of init based on the applet and its cnp.appletBind.mode parameter,
 * and afterwards resolves the security context.
 */
package candle.fw.corba;

import candle.fw.FW_Globals;
import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.corba.CTPublisherTypes.PingablePOA;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.borland.security.Context;

import java.applet.Applet;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * 
 * Title:        candle.fw.corba.ORBHolder

 * Description:  The purpose of ORBHolder is to encapsulate references to the ORB.
 * 
 * initORB takes the ORBagentAddr and ORBagentPort values from the
 * applet parameters if cnp.appletBind.mode is set to LOCALHOST.
 * 
 */
public final class ORBHolder {

	public static final String copyright = FW_Globals.IBMCopyright;

    static Unit unit = null; //Tracing variable
    static { unit= new Unit("ORBHolder", "candle.fw.corba", "1.6"); }
	/**
	 * This string is also the monitor that initORB locks on, so a new value here would give later
	 * callers a different lock.
	 */
	static String ORBVendor =  "com.inprise.vbroker.orb.ORB";
	static String ORBClass =  "org.omg.CORBA.ORBClass";
	static String SingletonClass =  "org.omg.CORBA.ORBSingletonClass";
	static String SingletonVendor = "com.inprise.vbroker.orb.ORBSingleton" ;

	/**
	 * Stays null until the first initORB call and is then returned by every later call.
	 */
	public static ORB orb = null;
	public static String pingableObjectIORString = null;
	public static DataBus databus = null;

    public static PingablePOA pingableObjectImpl = null;

	public static final ORB initORB(Applet applet) {
		Function f = unit.entry(entryOf.Public, "initORB(java.applet.Applet)");
	
		
		// The null check and the creation share one lock, so two threads cannot both see null and
		// each build an ORB.
		synchronized (ORBVendor) {
			// only one instance of orb per JVM
            if (orb != null)
							return (ORB)f.exitFunction(orb);

			// These properties are set before init reads System.getProperties(), and they remain
			// set for the whole JVM.
			System.setProperty(SingletonClass, SingletonVendor);
			System.setProperty(ORBClass, ORBVendor);
			System.setProperty("vbroker.security.disable", "false");
			if (applet == null) {
				orb = ORB.init((String[]) null, System.getProperties());
			} else {
			  //use       cnp.appletBind.mode     LOCALHOST
			  String appletBindMode = applet.getParameter
				("cnp.appletBind.mode");
			  if (appletBindMode != null){
			    // Upper-casing makes the test case-insensitive, so localhost also takes this
			    // branch.
			    appletBindMode = appletBindMode.toUpperCase();
			    if (appletBindMode.equals("LOCALHOST")){
				// use  ORBagentAddr and ORBagentPort
				String host = applet.getParameter("ORBagentAddr");
				String port = applet.getParameter("ORBagentPort");

				// A missing parameter leaves any existing ORBagentAddr or ORBagentPort property as
				// it is.
				if (host != null)
				  System.setProperty("ORBagentAddr", host);
				if (port != null)
				  System.setProperty("ORBagentPort", port);
				
				
				// The application form of init is used here, so the agent host and port come from
				// the system properties set just above.
				orb = ORB.init((String[]) null, System.getProperties()); 
				  
			    } else {
				//any value other than LOCALHOST
				orb=ORB.init(applet,System.getProperties());
			    }
			  } else {
			    //nothing specified
			    orb=ORB.init(applet,System.getProperties());
			  }
			  
			}

			// An InvalidName failure is only printed and traced, and the ORB is still kept and
			// returned.
			try {
                Context SecurityContext = (Context)orb.resolve_initial_references("VBSecurityContext");
            } catch (InvalidName e) {
             	e.printStackTrace();
            	if (f.isTracing(classOf.Error)) {
                 	f.print("failed to create VBSecurityContext:" + e.toString());
            	}
            }
			return (ORB)f.exitFunction(orb);
		}
	}
}

// Stand-in for the vendor ORB class (com.inprise.vbroker.orb.ORB, set as org.omg.CORBA.ORBClass):
// hands on to the GlassFish ORB, and answers the "VBSecurityContext" initial reference with a
// security Context stand-in.
package com.inprise.vbroker.orb;

import com.borland.security.Context;

import org.omg.CORBA.ORBPackage.InvalidName;

public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl {

	private final Context securityContext = new Context();

	public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
		if ("VBSecurityContext".equals(name))
			return securityContext;
		return super.resolve_initial_references(name);
	}
}

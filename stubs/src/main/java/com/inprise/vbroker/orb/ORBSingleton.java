// Stand-in for the vendor ORB singleton (com.inprise.vbroker.orb.ORBSingleton, set as
// org.omg.CORBA.ORBSingletonClass): hands on to the GlassFish ORB singleton, which makes the Anys,
// TypeCodes and streams that ORB.init() callers ask for.
package com.inprise.vbroker.orb;

import com.sun.corba.ee.impl.corba.AnyImpl;

import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton {

	// An Any given a Streamable holds its marshalled value, as the vendor's does, so that it can
	// be written into another Any or stream (the served Any can't write a held sequence).
	public org.omg.CORBA.Any create_any() {
		return new AnyImpl(this) {
			public void insert_Streamable(Streamable s) {
				OutputStream out = create_output_stream();
				s._write(out);
				read_value(out.create_input_stream(), s._type());
			}
		};
	}
}

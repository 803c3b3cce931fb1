// Stand-in for the vendor ORB's security context (com.borland.security.Context), which the ORB
// hands out as its "VBSecurityContext" initial reference. The code only fetches it.
package com.borland.security;

public class Context extends org.omg.CORBA.LocalObject {
}

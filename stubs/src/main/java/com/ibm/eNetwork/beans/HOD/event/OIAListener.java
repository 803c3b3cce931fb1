// Stands in for the terminal emulator's OIA listener: hears the operator information area change.
package com.ibm.eNetwork.beans.HOD.event;

public interface OIAListener {
	void OIAEvent(OIAEvent e);
}

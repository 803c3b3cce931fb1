// Stands in for the terminal emulator's presentation space listener: hears screen changes, the session's stop and errors.
package com.ibm.eNetwork.ECL.event;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLPS;

public interface ECLPSListener {
	void PSNotifyEvent(ECLPSEvent e);

	void PSNotifyStop(ECLPS ps, int reason);

	void PSNotifyError(ECLPS ps, ECLErr err);
}

// Stands in for the terminal emulator's send key listener: hears the keys the user sends from the terminal.
package com.ibm.eNetwork.beans.HOD.event;

public interface SendKeyListener {
	void sendKeys(SendKeyEvent e);
}

// Stands in for the terminal emulator's session bean; the project names it but calls none of its members.
package com.ibm.eNetwork.beans.HOD;

public class Session {
}

package candle.kjr.panel;

import candle.kjr.JR_Globals;

/**
 * Loads the handler classes named by panel definitions, through the loader of the panel library.
 */
public class CPanelClassLoader extends ClassLoader
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public CPanelClassLoader()
	{
		// The parent is the loader of this library, so a handler class must be visible to it
		// through delegation.
		super(CPanelClassLoader.class.getClassLoader());
	}

	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		return super.loadClass(name, resolve);
	}
}

/*
 * Command-line entry point that registers the application with the license manager before passing
 * its arguments unchanged to TvAllDocumentation.main.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.iloglicensing.JViewsLicenseManager;

import com.ibm.ps.tv.api.cmd.TvAllDocumentation;

public class TopologyDocumentation
{
	private static final String COPYRIGHT = FW_Globals.IBMCopyright;

	public static void main(String[] args)
	{
		JViewsLicenseManager.RegisterApplication();

		TvAllDocumentation.main(args);
	} // main
} // TopologyDocumentation

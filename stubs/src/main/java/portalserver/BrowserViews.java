// Part of the portal server stand-in: the workspaces with browser views and the browser's adapter type, seeded from browser.txt.
package portalserver;

/** Adds the workspace and adapter type records of browser.txt (formats as seed.txt's). */
class BrowserViews {
	BrowserViews(PortalServer server) {
		for (String[] f : PortalServer.records("browser.txt"))
			server.addWorkspaceRecord(f);
	}
}

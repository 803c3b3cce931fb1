// Part of the portal-server stand-in: the table views' adapter type and workspaces, and the
// evaluator it names for the VALUE functor that the filter and threshold expressions call.
package portalserver;

/**
 * Reads portalserver/tables.txt: workspace and adapter type records (as seed.txt's). The functors
 * are served with the situations' (situations.txt), VALUE naming TableRequests.Value.
 */
class TableRequests {
	TableRequests(PortalServer server) {
		for (String[] f : PortalServer.records("tables.txt"))
			server.addWorkspaceRecord(f);
	}

	/** The evaluator the stand-in names for VALUE: the value of the attribute, its argument. */
	public static class Value implements candle.fw.util.Functor.Evaluator {
		public Object execute(Object args) {
			return args instanceof Object[] ? ((Object[]) args)[0] : args;
		}
	}
}

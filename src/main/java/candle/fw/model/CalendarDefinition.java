package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A calendar entry as the host keeps it: id, last update date and user, type, schedule data,
 * name, description and info.
 */
public class CalendarDefinition {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * All fields are final and there are no setters, so changing a calendar means building a new
	 * definition and saving it through putCalendar, which replaces the cached entry by ID.
	 */
	private final String id, lastUpdate, lastUserUpdate, type, data, name, description, info;

	public CalendarDefinition(String id, String lastUpdate, String lastUserUpdate, String type, String data,
		String name, String description, String info) {
		this.id = id;
		this.lastUpdate = lastUpdate;
		this.lastUserUpdate = lastUserUpdate;
		this.type = type;
		this.data = data;
		this.name = name;
		this.description = description;
		this.info = info;
	}

	public String getId() { return id; }
	public String getLastUpdate() { return lastUpdate; }
	public String getLastUserUpdate() { return lastUserUpdate; }
	public String getType() { return type; }
	public String getData() { return data; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getInfo() { return info; }
}

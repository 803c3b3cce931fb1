package candle.fw.model;

import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.OrderedSet;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * CalendarHelper is used to work with calendar entries on the host. It allows
 * the caller to retrieve calendars as well as save and delete calendars. 
 */
public class CalendarHelper 
{
	static Unit  unit  = null;
	
	public	static	final	int		ID_INDEX		= 0;
	public	static	final	int		LSTDATE_INDEX	= 1;
	public	static	final	int		LSTUSRPRF_INDEX	= 2;
	public	static	final	int		TYPE_INDEX		= 3;
	public	static	final	int		DATA_INDEX		= 4;
	public	static	final	int		NAME_INDEX		= 5;
	public	static	final	int		TEXT_INDEX		= 6;
	public	static	final	int		INFO_INDEX		= 7;
	
	private	static final String	SELECT_ALL_QUERY	= "zkfw.GetCalendarEntries";
	private	static final String	SELECT_QUERY		= "zkfw.GetCalendarForId";
	private	static final String	UPDATE_QUERY		= "zkfw.UpdateCalendarForId";
	private	static final String	INSERT_QUERY		= "zkfw.InsertCalendar";
	private	static final String	INSERT2_QUERY		= "zkfw.InsertObjAccListEntry";
	private	static final String	DELETE_QUERY		= "zkfw.DeleteCalendar";
	private	static final String	DELETE2_QUERY		= "zkfw.DeleteObjAccListEntry";
	private	static final String	CHKUSE_QUERY		= "zkfw.GetOverrideItemsForCalId";
	private	static final String	TOBJACCL_NODEL		= "*ALL_CMS";
	private	static final String	TOBJACCL_HUB		= "Y";
	private	static final String	TOBJACCL_OBJCLASS	= "5652";
	private	static final String	TOBJACCL_QIBCLASSID	= "5535";
	private	static SortedHashMap	calendarCache	= null;
	private	static boolean			populated		= false;
	private	static	final	ResourceBundle	msgBundle		= ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	// Initialize trace information
	static 
	{
		unit = new Unit("CalendarHelper", "candle.fw.model", "1.10");
	}
	
	/**
	 * Retrieves all available calendars on the host.
	 * 
	 * @return an Enumeration of calendar entries
	 */
	public static Enumeration getCalendars()
	{
		return getCalendars(true);
	}
	
	/**
	 * Retrieves the set of all available calendars on the host. 
	 * 
	 * @param	useCache a boolean indicating whether cache can be used or not
	 * @return an Enumeration of calendar entries
	 */
	public static Enumeration getCalendars(boolean useCache)
	{
		// Passing false always rebuilds the whole cache from the host. Passing true rebuilds it
		// only if no full load has succeeded yet.
		if ( !populated || !useCache )
		{
			populateCache();
		}

		// When the host query fails or returns no table, populated stays false, so the next call
		// queries the host again. The enumeration is then empty, or only what addToCache put
		// there, because populateCache has already cleared the cache.
		return calendarCache.elements();
	}
	
	/**
	 * Save the calendar entry to the host. If the calendar entry does not 
	 * exist, an insert is performed. Otherwise, the existing calendar entry 
	 * is updated.
	 * 
	 * @param	calendar the calendar entry to save
	 */
	public static void putCalendar(CalendarDefinition calendar)
	{
		PBasedRequest	request		= null;
		String 			errMsg		= null;
		Function 		fcnTrace	= unit.entry(entryOf.Public, "putCalendar(CalendarDefinition)");

		if (calendar != null)
		{
			// The ID is both the host key and the cache key. A calendar whose ID is not on the
			// host is inserted, and one whose ID is found is updated.
			String oldID = calendar.getId();
			
			// Before doing an UPDATE, we need to know if we have to do an
			// INSERT instead (meaning that the calendar entry does not exist
			// on the host).
			if (getCalendar(oldID) == null)
			{
				try
				{
					request = RequestFactory.makeRequest("REPORT", 
														 1, 
														 "REPORT", 
														 INSERT_QUERY);
					PropertySet	ps	= new PropertySet(); 
	
					ps.putProperty("ID",		oldID);
			        ps.putProperty("LSTDATE",	calendar.getLastUpdate());
			        ps.putProperty("LSTRELEASE", " ");
			        ps.putProperty("LSTUSRPRF",	calendar.getLastUserUpdate());
			        ps.putProperty("AUTOSTART", "*YES");
			        ps.putProperty("TYPE",		calendar.getType());
			        ps.putProperty("DATA", 		calendar.getData());
			        // Single quotes are doubled for the host query, so a name of O'Neil is sent as
			        // O''Neil. A null name or description throws NullPointerException here, which
			        // the catch turns into a save failure.
			        ps.putProperty("NAME",		calendar.getName().replaceAll("'", "''"));
			        ps.putProperty("TEXT",		calendar.getDescription().replaceAll("'", "''"));
			        ps.putProperty("LOCFLAG", 	" ");
			        ps.putProperty("INFO",		calendar.getInfo());
			        ps.putProperty("QIBCLASSID", TOBJACCL_OBJCLASS);

			        request.addConstraints(ps);
	
					request.execute();
				} catch (Exception ex)
				{
					if (fcnTrace.isTracing(classOf.Error))
					{
						fcnTrace.print("EXCEPTION: Inserting calendar entry: " + ex.toString());
					    fcnTrace.print("EXCEPTION: Request Definition: " + request);
					}
					errMsg = msgBundle.getString("CALENDAR_SAVE_FAILED_MSG");
				}
				
				// The access-list row is written only after the calendar row was inserted. If this
				// second step fails, the calendar row stays on the host and the cache is not
				// updated.
				if (errMsg == null)
				{
					try
					{
						// Also an INSERT into TOBJACCL
						request = RequestFactory.makeRequest("REPORT", 
															 1, 
															 "REPORT", 
															 INSERT2_QUERY);
						PropertySet	ps2	= new PropertySet(); 
		
						ps2.putProperty("NODEL",		TOBJACCL_NODEL);
						ps2.putProperty("OBJNAME",		oldID);
						ps2.putProperty("HUB",			TOBJACCL_HUB);
						ps2.putProperty("LSTDATE",		"");
				        ps2.putProperty("LSTRELEASE",	"");
				        ps2.putProperty("LSTUSRPRF",	calendar.getLastUserUpdate());
				        ps2.putProperty("OBJCLASS",		TOBJACCL_OBJCLASS);
				        ps2.putProperty("QIBCLASSID", 	TOBJACCL_QIBCLASSID);
	
				        request.addConstraints(ps2);
			
						request.execute();
					} 
					catch (Exception ex)
					{
						if (fcnTrace.isTracing(classOf.Error))
						{
							fcnTrace.print("EXCEPTION: Inserting entry into TOBJACCL: " + ex.toString());
						    fcnTrace.print("EXCEPTION: Request Definition: " + request);
						}
						errMsg = msgBundle.getString("CALENDAR_SAVE_FAILED_MSG");
					}
				}
			} 
			else
			{
				try
				{
					request = RequestFactory.makeRequest("REPORT",
						1, "REPORT", UPDATE_QUERY);
					PropertySet ps = new PropertySet();

					ps.putProperty("ID", oldID);
					ps.putProperty("LSTDATE", calendar.getLastUpdate());
					ps.putProperty("LSTUSRPRF", calendar.getLastUserUpdate());
					ps.putProperty("TYPE", calendar.getType());
					ps.putProperty("DATA", calendar.getData());
					ps.putProperty("NAME", calendar.getName().replaceAll("'", "''"));
					ps.putProperty("TEXT", calendar.getDescription().replaceAll("'", "''"));
					ps.putProperty("INFO", calendar.getInfo());
					ps.putProperty("QIBCLASSID", TOBJACCL_OBJCLASS);

					request.addConstraints(ps);
					request.execute();
					
					// Remove the old definition before caching the new one... 
					// just in case the name has changed.
					calendarCache.remove(oldID);
				} 
				catch (Exception ex)
				{
					if (fcnTrace.isTracing(classOf.Error))
					{
						fcnTrace.print("EXCEPTION: Updating calendar entry: " + ex.toString());
					    fcnTrace.print("EXCEPTION: Request Definition: " + request);
					}
					errMsg = msgBundle.getString("CALENDAR_SAVE_FAILED_MSG");
				}
			}

			if (errMsg == null)
			{
				// The cache is updated only after every host step has succeeded, so a failed save
				// leaves the cache unchanged.
				calendarCache.put(oldID, calendar);
			}
		}
		else
		{
			if (fcnTrace.isTracing(classOf.Error))
			{
				fcnTrace.print("Illegal argument, calendar entry is null");
			}
			errMsg = msgBundle.getString("CALENDAR_SAVE_FAILED_MSG");
			// Null input throws IllegalArgumentException at once rather than
			// FailedOperationException, and fcnTrace.exit is not reached.
			throw new IllegalArgumentException(errMsg);
		}

		if (errMsg != null)
		{				
			throw new FailedOperationException(errMsg);
		}
		fcnTrace.exit();
	}
	
	/**
	 * Deletes the calendar entry from the host. If the calendar entry does
	 * not exist an IllegalArgumentException is thrown.
	 * 
	 * @param	calendarId the calendar ID for the entry to delete
	 */
	public static void deleteCalendar(String calendarId)
	{
		PBasedRequest	request		= null;
		CalendarDefinition	cd			= null;
		String 			errMsg		= null;
		Function 		fcnTrace	= unit.entry(entryOf.Public, "deleteCalendar(String)");

		// An unknown ID takes the same path as a null one and throws IllegalArgumentException. The
		// message is formatted with the ID because there is no name to show.
		if (calendarId != null  && (cd = getCalendar(calendarId)) != null)
		{
			try
			{
			    // Check whether override table infolist references this calendar
			    request = RequestFactory.makeRequest("REPORT",
														 0,
														 "REPORT",
														 CHKUSE_QUERY);
			    PropertySet ps1 = new PropertySet();
			
			    ps1.putProperty("ID", calendarId);
			
			    request.addConstraints(ps1);
			    request.execute();
			
			    PBasedTable infolist = (PBasedTable) request.getResult();
			
			    // Any row in the override items for this ID blocks the delete. Nothing is removed
			    // from the host or from the cache.
			    if (infolist.getRowCount() > 0)
			    {
			    	// Calendar is being referenced so set the error message
			    	errMsg = msgBundle.getString("CALENDAR_CANNOT_DELETE_REFERENCED_MSG");
			        errMsg = FixMessageFormat.format(errMsg, new String[]{cd.getName()});
			    }
			} 
			catch (Exception ex)
			{
			    if (fcnTrace.isTracing(classOf.Error))
			    {
			        fcnTrace.print("EXCEPTION: occurred trying to retrieve override ID details from TOVERITEM table: "
			            + ex.toString());
			        fcnTrace.print("EXCEPTION: Request Definition: " + request);
			    }
			    errMsg = msgBundle.getString("CALENDAR_DELETE_FAILED_MSG");
			    errMsg = FixMessageFormat.format(errMsg, new String[]{cd.getName()});
			}					
					
			if (errMsg == null)
			{
				try
				{
					request = RequestFactory.makeRequest("REPORT", 
														 2,
														 "REPORT", 
														 DELETE_QUERY);
					PropertySet	ps	= new PropertySet(); 
	
					ps.putProperty("ID", 			calendarId);
			        ps.putProperty("LSTUSRPRF",		cd.getLastUserUpdate());
			        ps.putProperty("QIBCLASSID", 	TOBJACCL_OBJCLASS);

			        request.addConstraints(ps);
	
					request.execute();
				} catch (Exception ex)
				{
					if (fcnTrace.isTracing(classOf.Error))
					{
						fcnTrace.print("EXCEPTION: Deleting calendar entry: " + ex.toString());
					    fcnTrace.print("EXCEPTION: Request Definition: " + request);
					}
					errMsg = msgBundle.getString("CALENDAR_DELETE_FAILED_MSG");
				    errMsg = FixMessageFormat.format(errMsg, new String[]{cd.getName()});
				}
				
				// The access-list row is deleted only after the calendar row is gone. If this step
				// fails, the calendar stays in the cache even though its host row was deleted.
				if (errMsg == null)
				{
					try
					{
						// Also a DELETE from TOBJACCL
						request = RequestFactory.makeRequest("REPORT", 
															 2,
															 "REPORT", 
															 DELETE2_QUERY);
						PropertySet	ps2	= new PropertySet(); 
			
						ps2.putProperty("OBJNAME",	 		calendarId);
		
				        request.addConstraints(ps2);
			
						request.execute();
					} 
					catch (Exception ex)
					{
						if (fcnTrace.isTracing(classOf.Error))
						{
							fcnTrace.print("EXCEPTION: Deleting entry from TOBJACCL: " + ex.toString());
						    fcnTrace.print("EXCEPTION: Request Definition: " + request);
						}
						errMsg = msgBundle.getString("CALENDAR_DELETE_FAILED_MSG");
					    errMsg = FixMessageFormat.format(errMsg, new String[]{cd.getName()});
					}
				}
			}

			if (errMsg == null)
			{
				calendarCache.remove(calendarId);
			}
		}
		else
		{
			if (fcnTrace.isTracing(classOf.Error))
			{
				fcnTrace.print("Invalid calendar id: " + calendarId);
			}
			errMsg = msgBundle.getString("CALENDAR_DELETE_FAILED_MSG");
		    errMsg = FixMessageFormat.format(errMsg, new String[]{calendarId});
			throw new IllegalArgumentException(errMsg);
		}

		if (errMsg != null)
		{				
			throw new FailedOperationException(errMsg);
		}
		fcnTrace.exit();
	}
	
	/**
	 * Retrieves the CalendarDefinition by ID. Uses cache if possible.
	 * 
	 * @param	calendarId the calendar entry to lookup
	 */
	public static CalendarDefinition getCalendar(String calendarId)
	{
		return getCalendar(calendarId, true);
	}
	
	/**
	 * Retrieves the CalendarDefinition by ID.
	 * 
	 * @param	calendarId the calendar entry to lookup
	 * @param	useCache a boolean indicating whether cache can be used or not
	 */
	public static CalendarDefinition getCalendar(String calendarId, boolean useCache)
	{
		CalendarDefinition	retVal = null;
		// A null or empty ID returns null without any host call.
		if ((calendarId != null) && (calendarId.length() > 0))
		{
			// A cache miss, or useCache false, always goes to the host, and a hit found there is
			// added to the cache.
			if (useCache && (calendarCache != null))
			{
				retVal = (CalendarDefinition)calendarCache.get(calendarId);
			}
			
			if (retVal == null)
			{
				// Look it up
				retVal = addToCache(calendarId);
			}
		}
		
		return retVal;
	}

	/**
	 * Returns the name for the specified calendar.
	 * 
	 * @param	id the calendar ID to lookup
	 * @return	name of the calendar 
	 */
	public static String getCalendarName(String id)
	{
		// An unknown, null or empty ID gives an empty string, not null.
		String	retVal = "";
		
		if ((id != null) && (id.length() > 0))
		{
			CalendarDefinition	defn = null;
			
			if (calendarCache != null)
			{
				defn = (CalendarDefinition)calendarCache.get(id);
			}
			
			if (defn == null)
			{
				// Look it up
				defn = addToCache(id);
			}
			
			if (defn != null)
			{
				retVal = defn.getName();
			}
		}
		
		return retVal;
	}
	
	/**
	 * Returns the description for the specified calendar.
	 * 
	 * @param	id the calendar ID to lookup
	 * @return	description of the calendar.
	 */
	public static String getCalendarDesc(String id)
	{
		String	retVal = "";
		
		if ((id != null) && (id.length() > 0))
		{
			CalendarDefinition	defn = null;
			
			if (calendarCache != null)
			{
				defn = (CalendarDefinition)calendarCache.get(id);
			}
			
			if (defn == null)
			{
				// Look it up
				defn = addToCache(id);
			}
			
			if (defn != null)
			{
				retVal = defn.getDescription();
			}
		}
		
		return retVal;
	}
	
	/**
	 * Returns the ID for a calendar. 
	 * 
	 * @param	name the name of the calendar to lookup
	 */
	public static String getCalendarIdForName(String name)
	{
		String	id = null;
		
		if ((name != null) && (name.length() > 0))
		{
			if (!populated)
			{
				populateCache();
			}
			
			for (Enumeration e = calendarCache.elements(); e.hasMoreElements(); )
			{
				CalendarDefinition	defn = (CalendarDefinition)e.nextElement();
				
				// Names are matched exactly and case-sensitively. If several calendars share a
				// name, the last one in name order wins, and null means no match.
				if (defn.getName().equals(name))
			    {
			        id = defn.getId();
			    }
			}
		}
		
		return id;
	}
	
	/**
	 * Retrieves all calendars and returns a PBasedTable.
	 * 
	 * @return	PBasedTable containing all calendar entries
	 */
	public static PBasedTable getCalendarTable()
	{
		return populateCache();
	}

	/*********************************************************************
	 * Private methods
	 *********************************************************************/
	
	private static CalendarDefinition addToCache(String calendarId)
	{
		PBasedRequest 		request 	= null;
		CalendarDefinition	cd			= null;
		Function 			fcnTrace	= unit.entry(entryOf.Private, "addToCache(String)");
		PBasedTable			pbt;

		// Create new cal cache if necessary
		if (calendarCache == null)
			calendarCache = new SortedHashMap();

		/*********************************************************************
		 * Retrieve the calendar for the given ID
		 *********************************************************************/
		try
		{
			request = RequestFactory.makeRequest("REPORT",
				0, "REPORT", SELECT_QUERY);
			PropertySet ps = new PropertySet();
			ps.putProperty("ID", calendarId);
			request.addConstraints(ps);
			request.execute();
		} 
		catch (Exception ex)
		{
			if (fcnTrace.isTracing(classOf.Error))
			{
				fcnTrace.print("EXCEPTION: Retrieving calendar entry for id: " + calendarId);
				fcnTrace.print("EXCEPTION: " + ex.toString());
			}
		}

		if (request != null)
		{
			Object obj = request.getResult();
			if (obj instanceof PBasedTable)
			{
				pbt = (PBasedTable) obj;

				if (fcnTrace.isTracing(classOf.Detail))
				{
					pbt.dumpModel("Calendar for id: " + calendarId);
				}

				// Only the first row is used. A table with no rows leaves cd null and caches
				// nothing.
				if (pbt.getRowCount() > 0)
				{
					String	lstdate, lstusrprf, type, data, name, text, info;
					
					lstdate 	= (String)pbt.getCell(0, LSTDATE_INDEX);
					lstusrprf 	= (String)pbt.getCell(0, LSTUSRPRF_INDEX);
					type 		= (String)pbt.getCell(0, TYPE_INDEX);
					data 		= (String)pbt.getCell(0, DATA_INDEX);
					name 		= (String)pbt.getCell(0, NAME_INDEX);
					
					// An empty host name is replaced by the ID, so lookups and sorting by name
					// never see an empty name.
					if (name.length() == 0)
					{
						// Use the ID because we have no name
						name = calendarId;
					}
					
					text 		= (String)pbt.getCell(0, TEXT_INDEX);
					info 		= (String)pbt.getCell(0, INFO_INDEX);

					// Create a new calendar item and update the cache
					cd = new CalendarDefinition(calendarId, lstdate, lstusrprf, type, data, name, text, info);
					// This may create the cache without setting populated, so a later full load
					// still runs.
					calendarCache.put(calendarId, cd);
				}
			}
		}

		// Return the cd because we may not have any cache
		return ((CalendarDefinition)fcnTrace.exitFunction(cd));
	}

	private static PBasedTable populateCache()
	{
		PBasedRequest	request		= null;
		PBasedTable		pbt			= null;
		Function 		fcnTrace	= unit.entry(entryOf.Private, "populateCache()");

		if (calendarCache == null)
		{
			calendarCache = new SortedHashMap();
		}
		else
		{
			// Make sure we only have what's on the host
			calendarCache.clear();
		}

		/*********************************************************************
		 * Retrieve the current calendars
		 *********************************************************************/
		try
		{
			request = RequestFactory.makeRequest("REPORT", 
												 0,
												 "REPORT", 
												 SELECT_ALL_QUERY);
			request.execute();
		}
		catch (Exception ex)
		{
			if (fcnTrace.isTracing(classOf.Error))
			{
				fcnTrace.print("EXCEPTION: Retrieving calendar entries");
				fcnTrace.print("EXCEPTION: " + ex.toString());
			}
		}

		if (request != null)
		{
			Object obj = request.getResult();
			if (obj instanceof PBasedTable)
			{
				pbt = (PBasedTable)obj;

				if (fcnTrace.isTracing(classOf.Detail))
				{
					pbt.dumpModel("Schedules");
				}

				String cid, cid_lstdate, cid_lstusrprf, cid_type, cid_data, cid_name, cid_text, cid_info;

				for (int r = 0, rowcount = pbt.getRowCount(); r < rowcount; ++r)
				{
					cid = (String)pbt.getCell(r, ID_INDEX);
					cid_lstdate = (String)pbt.getCell(r, LSTDATE_INDEX);
					cid_lstusrprf = (String)pbt.getCell(r, LSTUSRPRF_INDEX);
					cid_type = (String)pbt.getCell(r, TYPE_INDEX);
					cid_data = (String)pbt.getCell(r, DATA_INDEX);
					cid_name = (String)pbt.getCell(r, NAME_INDEX);
					
					if (cid_name.length() == 0)
					{
						// Name is empty so use the ID
						cid_name = cid;
					}
					
					cid_text = (String)pbt.getCell(r, TEXT_INDEX);
					cid_info = (String)pbt.getCell(r, INFO_INDEX);
					CalendarDefinition cd = new CalendarDefinition(cid,
																   cid_lstdate,
																   cid_lstusrprf,
																   cid_type,
																   cid_data,
																   cid_name,
																   cid_text,
																   cid_info);
					calendarCache.put(cid, cd);
				}
				// This is set only when a result table arrived, even if that table has no rows.
				populated = true;
			}
		}

		return (PBasedTable)fcnTrace.exitFunction(pbt);
	}

	/******************************************************************************
	 * Helper classes
	 ******************************************************************************/

	public static class NamePredicate implements BinaryPredicate
	{
    	/**
		 * Implementation of a binary predicate method used for sorting 
		 * purposes of calendar entries. This method sorts by name and to not 
		 * call this method directly... use collection utilities.
		 *
		 * @param	o1 the first calendar entry to compare
		 * @param	o2 the second calendar entry to compare
		 * @return	true if the first is less than the second
		 */
		public boolean execute(Object o1, Object o2)
		{
			CalendarDefinition	sd1 = (CalendarDefinition)o1;
			CalendarDefinition	sd2 = (CalendarDefinition)o2;
			
			// Names are ordered ignoring case. Two names that differ only in case, or are the
			// same, are ordered by ID, so the set keeps each of them.
			int	result = sd1.getName().compareToIgnoreCase(sd2.getName());
			if (result == 0)
			{
				result = sd1.getId().compareTo(sd2.getId());
			}
			return result < 0;
		}
	}
	
	/**
	 * The hash map is keyed by ID. The separate set holds the same values ordered by name, so
	 * elements() returns them sorted by name rather than in hash order. Both must be changed
	 * together.
	 */
	public static class SortedHashMap extends HashMap
	{
		OrderedSet	set = new OrderedSet(new NamePredicate());
		
		/**
		 * Removes all objects from the set and the hashmap.
		 */
		public void clear()
		{
			set.clear();
			super.clear();
		}

		/**
		 * Adds the object to the set and the hashmap.
		 */
		public Object put(Object key, Object value)
		{
			// This adds to the set without removing an older value for the same key. Callers must
			// remove the key first, as putCalendar does.
			set.put(value);
			return super.put(key, value);
		}
		
		/**
		 * Remove the object from the set and the hashmap.
		 */
		public Object remove(Object key)
		{
			// The value is read before super.remove, because after that get no longer finds it and
			// the set would keep the stale entry.
			set.remove(this.get(key));
			return super.remove(key);
		}
		
		/**
		 * Return the set of elements (in an enumeration) or an empty enumeration
		 * if the set is empty.
		 */
		public synchronized Enumeration elements()
		{
			return set.elements();
		}
	}
}

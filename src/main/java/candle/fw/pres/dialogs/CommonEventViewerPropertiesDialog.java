/*
 * Shows the name/value properties of one event row in a two-column table. The constructor builds
 * the table inside a panel loaded from the resource bundle, shows a please-wait label and starts a
 * background thread. That thread calls updateClientFromModel, which either looks the event up
 * through the workspace link helper or sends a details request to the server, then stores the
 * table and its adapter in a data pool. Back on the Swing thread, the pool is handed to the panel,
 * the please-wait label is swapped for that panel, and the dialog is repacked and centered; on
 * failure, an error box is shown and the dialog is closed. The dialogClosing_ flag, set by
 * cleanup, keeps late results from touching a closed dialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WorkspaceLinkHelper;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.resources.KfwBundle;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CommonEventViewerPropertiesDialog extends DialogAdapter {

	// Constants
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	/**
	 * Trace unit that every method uses for its entry and exit records.
	 */
	static Unit unit = null;
    static {
        unit = new Unit("CommonEventViewerPropertiesDialog", "candle.fw.pres.dialogs", "1.10");
	}




	private Bundle bundle_ = KfwBundle.getBundle(); // KFW resource bundle
	private String dialogTitle_=null;
	/**
	 * Result of the background fetch: null on success, otherwise a localized message. It is
	 * written on the fetch thread and read in the Swing callback that thread queues.
	 */
	private String errorMsg_ = null;
    /**
     * The event whose properties are shown; it decides which lookup path updateClientFromModel
     * takes.
     */
    private PBasedTable.Row eventRow_;
	private static ResourceBundle msgBundle_ = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	private CPanel panel_ = null;
	private Frame parentFrame_ = null;
	private JPanel plsWaitPanel_=null;
	private JScrollPane scrollPane_;
	private TableAdapter tblAdapter_ = null;
	/**
	 * Built by updateClientFromModel only on success and only while the dialog is open, holding
	 * the table adapter and the properties table under the two keys below; the panel handler reads
	 * them back in setData.
	 */
	private PBasedPanelDataPool thePool_ = null;

	// Table Adapter
	public static final String PROPERTIES_TABLE_ADAPTER = "CommonEventViewerPropertiesDialog.TableAdapter";

	// Table Model
	public static final String PROPERTIES_TABLE_MODEL = "CommonEventViewerPropertiesDialog.Table.Model";
	/**
	 * Set by cleanup and checked by the fetch code and its Swing callback, so a result that
	 * arrives after closing neither builds the pool nor touches the panel that cleanup released.
	 */
	private boolean dialogClosing_ = false;

    /**
     * The order of steps matters. finishDialogBuild needs panel_ loaded, and the please-wait panel
     * must be in the client pane before layoutClientPane removes it. The fetch starts last, so the
     * dialog is fully built before any result can arrive.
     */
    public CommonEventViewerPropertiesDialog(Container parent, PBasedTable.Row eventRow_)
    {
        super(parent, true, 136, false);
        Object obj = null;
        Function func = unit.entry(entryOf.Public, "CommonEventViewerPropertiesDialog(Container,PBasedTable.Row)");
        parentFrame_ = getFrame(parent);
        this.eventRow_ = eventRow_;
        // The title is formatted with the event's full name, or with an empty string when the row
        // has none.
        String name = (String)eventRow_.getProperty("COMMONEVENT_FULLNAME", "");
        dialogTitle_ = FixMessageFormat.format(ResString.getString("COMMONEVENT_PROPS_DIALOG_TITLE_TEXT"), new String[] {
            name
        });
        panel_ = bundle_.getPanel("panels/CommonEventViewerPropertiesPanel.ser", false);
		finishDialogBuild();
		setTitle(dialogTitle_);
		setResizable(true);
		setPleaseWaitPanel();
		JR_Utility.setEnabled(dialog, true);
		// Button 8 stays hidden while data loads; the fetch callback shows it again on success.
		getButtonPanel().getButton(8).setVisible(false);
		java.awt.Window win = getWindow();
		win.pack();
		Dimension dim = dialog.getToolkit().getScreenSize();
		// Centers the window on the screen; for example, a 400x300 window on a 1920x1080 screen
		// goes to (760, 390).
		dialog.setLocation((dim.width - win.getSize().width) / 2, (dim.height - win.getSize().height) / 2);
        getDataThenDisplayResults();
        func.exit();
    }


	/**
	 * Replaces the please-wait panel with the loaded properties panel in the client pane's center;
	 * it is only called from the Swing callback after the pool is set on the panel.
	 */
	private void layoutClientPane() {
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "layoutClientPane()");
		JPanel clientPanel = getClientPane();
		if (panel_ != null && clientPanel != null) {
			clientPanel.remove(plsWaitPanel_);
			clientPanel.add(panel_, java.awt.BorderLayout.CENTER);
		}
		func.exit();
	} // end layoutClientPane()

	@Override
	public void editClose(EditEvent e) {
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "editClose(EditEvent)");
        end();
		func.exit();
	}

	@Override
	public void editHelp(EditEvent e) {
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "editHelp(EditEvent)");
		// Opens this dialog's help topic, then forwards the event to the application's edit
		// adapter when there is one.
		HelpManager.loadTopic("kfw.dialog.eventproperties", null);
		EditAdapter editAdapter = (EditAdapter) getEditAdapter(appContext);
		if (editAdapter != null)
			editAdapter.editHelp(e);
		func.exit();
	} // end editHelp(EditEvent)

	/**
	 * Runs on the fetch thread. It fills propsTable by one of two paths and returns null on
	 * success or a localized message on failure; only on success, with the dialog still open, does
	 * it build a new pool holding the adapter and table.
	 */
	public String updateClientFromModel(PBasedModel model) {
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "updateClientFromModel(PBasedModel)");
		String error = null;
		PBasedTable propsTable = null;

		// if the selected row is an ITM event then look up its properties
		// through the workspace link helper
		if (CommonEventUtil.isCommonEventRow(eventRow_) && CommonEventUtil.isITMEvent(eventRow_)) {
			propsTable = getITMEventProperties(eventRow_);
			if (propsTable == null)
				error = msgBundle_.getString("NO_EVENT_FOR_PROPERTIES");
		}
		// if the selected row is a event from other vendor event sources
		// then the CEV will be called
		else if (CommonEventUtil.isCommonEventRow(eventRow_)) {
			PBasedRequest request = null;
			try {

				// Asks the server for the details of one event. The row's CONNECTORKEY,
				// CONNECTORID and EVENTREPOSITORY go in as EVENT_ID, CONNECTOR_ID and
				// CONNECTOR_TYPE under EVENT_0, with EVENT_COUNT 1.
				request = RequestFactory.makeRequest("CEV", 3, "CEV", "");
				request.putConstraint("methodname", "details");
				PBasedTable.Row rowToPass = eventRow_;

				// Pass the eventID, connectorID, and type to get details
				PropertySet event = new PropertySet();
				String eventID = (String)rowToPass.getProperty("CONNECTORKEY");
				String connectorKey = (String)rowToPass.getProperty("CONNECTORID");
				String eventRepository = (String)rowToPass.getProperty("EVENTREPOSITORY");
				if (func.isTracing(classOf.Detail))
				func.print("eventID=" + eventID + " ,connectorkey=" + connectorKey + " ,repository=" + eventRepository);
				event.putProperty("EVENT_ID", eventID);
				event.putProperty("CONNECTOR_ID", connectorKey);
				event.putProperty("CONNECTOR_TYPE", eventRepository);

				request.putConstraint("EVENT_0", event);
				request.putConstraint("EVENT_COUNT", "1");

				if (func.isTracing(classOf.Detail))
					func.print("BEFORE request.execute()");
				request.execute();
				if (func.isTracing(classOf.Detail))
					func.print("AFTER request.execute()");
			} catch (Exception ex) {
				if (func.isTracing(classOf.Error)) {
					func.print("EXCEPTION resulted from PBasedRequest=" + request);
					func.print(ex, true);
				}
				// Any failure while building or running the request becomes the generic retrieval
				// message, and the result is then not read.
				error = msgBundle_.getString("ERROR_RETRIEVING_DATA");
			}
			if (error == null) {
				Object result = request.getResult();
				Array propsArray;
				classOf flag = classOf.Error;
				// Anything other than an Array counts as an error. The string EVENTERROR means the
				// server has no such event; anything else is a retrieval failure. The flag records
				// the trace level at which the request exception is printed below.
				if (result == null || !(result instanceof Array)) {
					if ("EVENTERROR".equals(result)) {
						if (func.isTracing(classOf.Detail))
							func.print("for details request  server returned error=" + result);
						flag = classOf.Detail;
						error = msgBundle_.getString("NO_EVENT_FOR_PROPERTIES");
					} else {
						if (func.isTracing(classOf.Error))
							func.print("for details request server returned error=" + result);
						error = msgBundle_.getString("ERROR_RETRIEVING_DATA");
					}
				} else if (!dialogClosing_) {
					propsArray = (Array) result;
					propsTable = getCommonEventProperties(propsArray);
					if (propsTable == null)
						error = msgBundle_.getString("NO_EVENT_FOR_PROPERTIES");
				}
				if (error != null) {
					Object requestException;
					requestException = request.getRequestException();
					if (requestException != null && func.isTracing(flag))
						func.print("Exception from server, request.getRequestException=" + requestException);
				}
			}
		}
		if (error == null && !dialogClosing_) {
			thePool_ = new PBasedPanelDataPool();
			thePool_.setInitialValue(PROPERTIES_TABLE_ADAPTER, (Object) tblAdapter_);
			thePool_.setInitialValue(PROPERTIES_TABLE_MODEL, (Object) propsTable);
			if (func.isTracing(classOf.Detail))
				func.print("Date loaded into PanelDataPool from server request");
		}
		func.exitFunction(error);
		return error;
	} // end updateClientFromModel()

	/**
	 * dialogClosing_ is set first, so a fetch still running, or its queued callback, skips the
	 * pool and panel released here.
	 */
	@Override
	public void cleanup()
	{
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "cleanup()");
		dialogClosing_ = true;
		setVisible(false);
		close();
		panel_.cleanup();
		panel_ = null;
		thePool_ = null;
		bundle_ = null;
		super.cleanup();
		func.exit();
	}

	/**
	 * Requires panel_ to be loaded. It puts a new table, wrapped in a scroll pane inside a
	 * vertical box, into the panel's JPanelForCustomComponent. The tblAdapter_ created here is the
	 * adapter later passed through the pool.
	 */
	public void finishDialogBuild()
	{
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "finishDialogBuild()");
		JPanel customPanel = (JPanel) panel_.getComponent("JPanelForCustomComponent");
		tblAdapter_ = new TableAdapter();
		JTable table = tblAdapter_.getTableComponent();
		TableHelper.prepStdTable(table, false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		scrollPane_ = new JScrollPane(table);
		scrollPane_.setName("EventPropertiesTableScrollPane");
		scrollPane_.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane_.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Reapplies the column widths whenever the viewport changes.
		scrollPane_.getViewport().addChangeListener(new ViewPortChangeListener(table, scrollPane_));
		Box box = Box.createVerticalBox();
		box.add(scrollPane_);
		customPanel.add(box, java.awt.BorderLayout.CENTER);
		func.exit();
	}

	/**
	 * The fetch runs off the Swing thread so the dialog stays responsive. The busy state is queued
	 * with invokeLater before the thread starts, which places it on the event queue ahead of the
	 * result callback; that callback clears it in each branch.
	 */
	private void getDataThenDisplayResults() {
		Thread thFetch = new Thread() {
			@Override
            public void run() {
                errorMsg_ = updateClientFromModel(null);
				SwingUtilities.invokeLater(new Runnable() {
                    @Override
					public void run() {
                        Window win = getWindow();
                        // On success, the panel receives the pool before it replaces the
                        // please-wait label. The hidden button then returns, and the window is
                        // repacked and recentered as in the constructor.
                        if (null == getErrorMsg() && !dialogClosing_) {
                            panel_.setData(thePool_);
							layoutClientPane();
                            getButtonPanel().getButton(8).setVisible(true);
                            win.pack();
							CommonEventUtil.setPrefColWidthsSame(tblAdapter_.getTableComponent(), scrollPane_);
                            Dimension dim = dialog.getToolkit().getScreenSize();
                            dialog.setLocation((dim.width - win.getSize().width) / 2, (dim.height - win.getSize().height) / 2);
                        } else if (!dialogClosing_) {
                            win.setVisible(false);
                            JOptionPane.showMessageDialog(parentFrame_, getErrorMsg(), dialogTitle_, JOptionPane.ERROR_MESSAGE);
                            editClose(null);
                        }
                        UIFeedbackMgr.setForegroundBusy(win, false, true, false);
                    }

                });
            }

        };
		SwingUtilities.invokeLater(new Runnable() {
        	@Override
            public void run() {
                UIFeedbackMgr.setForegroundBusy(getWindow(), true, true, false);
            }
        });
        thFetch.start();
    }

    /**
     * Builds a panel with the please-wait label centered horizontally and places it in the client
     * pane's center, where layoutClientPane later replaces it.
     */
    private void setPleaseWaitPanel() {
        plsWaitPanel_ = new JPanel();
        JLabel plsWaitLabel = new JLabel(msgBundle_.getString("PLEASE_WAIT"));
        JPanel clientPanel = getClientPane();
        int pleaseWaitHeightMultiplier = 5;

        plsWaitPanel_.setLayout(new BoxLayout(plsWaitPanel_, BoxLayout.X_AXIS));
        plsWaitPanel_.add(Box.createHorizontalGlue());
        plsWaitPanel_.add(plsWaitLabel);
        plsWaitPanel_.add(Box.createHorizontalGlue());
        clientPanel.add(plsWaitPanel_, java.awt.BorderLayout.CENTER);

        // Make the pleaseWait panel 5 times its preferred height (the preferred width is set by the length
        // of the pleaseWait message).
        Dimension dim = plsWaitPanel_.getPreferredSize();
        // For example, a preferred height of 16 becomes 80.
        dim.height = pleaseWaitHeightMultiplier * dim.height;
        plsWaitPanel_.setPreferredSize(dim);
    } // end setPleaseWaitPanel()

    private String getErrorMsg() {
        return errorMsg_;
    }

    /**
     * Finds the event's mapped form through WorkspaceLinkHelper and turns its extra data into
     * rows: each column of the extra table yields one row holding the localized column name and
     * that column's value in row 0. Returns null when no mapped event is found, and an empty
     * two-column table when the event has no extra data.
     */
    private PBasedTable getITMEventProperties(PBasedTable.Row selectedEventRow) {
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "getITMEventProperties(PBasedTable.Row)");
		PBasedTable propertiesList = new PBasedTable();
		propertiesList.setColumns(createPropsColumns());
		PBasedTable extra = null;
		PBasedArray propertiesItem = null;
		PBasedArray extraItem = null;
		String situationFullPathName;
		String itemName;
		String applName;
		MappedEvent vEvent;


		// look up the mapped event through the workspace link helper
      String name=null;
			// The lookup name comes from SHORTNAME when long situation names are enabled,
			// otherwise from NAME.
			if (SituationHelper.isSituationLongNameEnabled)
			name = (String)selectedEventRow.getProperty("SHORTNAME");
			else
				name = (String)selectedEventRow.getProperty("NAME");
		String displayItem = (String)selectedEventRow.getProperty("SOURCE");
		String detailValue = (String)selectedEventRow.getProperty("DISPLAYITEM");
		situationFullPathName = (String)selectedEventRow.getProperty("-1020");
		// Keeps the text after the last "/!/" in the full situation path; for "a/!/b/!/c" that is
		// "c".
		itemName = situationFullPathName.substring(situationFullPathName.lastIndexOf("/!/") + "/!/".length());

		vEvent = (MappedEvent) WorkspaceLinkHelper.LookupEventFor(name, itemName, displayItem, detailValue);
		if (vEvent != null) {
			extra = vEvent.mapExtraToTable();
			if (extra != null) {
				int colCount = extra.getColumnCount();
				for (int i = 0; i < colCount; i++)
					addPropsRow(propertiesList, Attribute.localizeValue((Attribute) extra.getColumn(i), null), extra
							.getCell(0, i));

			}
		} else {
			propertiesList = null;
		}
		return (PBasedTable) func.exitFunction(propertiesList);
	} // end getITMEventProperties(eventRow)

    /**
     * Reads the result as a flat list of alternating entries: each loop pass takes a name, then a
     * value, so [n1, v1, n2, v2] gives two rows. A null entry becomes an empty string. Returns
     * null only when the array itself is null.
     */
    private PBasedTable getCommonEventProperties(Array resultArray) {
        Object obj = null;
        Function func = unit.entry(entryOf.Public, "getCommonEventProperties(com.objectspace.jgl.Array)");
        PBasedTable propertiesList = new PBasedTable();
        propertiesList.setColumns(createPropsColumns());
        if (resultArray != null) {
            if (func.isTracing(classOf.Detail)) {
                func.print("resultArray.size=" + resultArray.size());
            }
            for (Enumeration enl = resultArray.elements(); enl.hasMoreElements();) {
                String name = "";
                Object nameObj = enl.nextElement();
                String value = "";
                if (null != nameObj) {
                    name = (String) nameObj;
                }
                Object valueObj = enl.nextElement();
                if (null != valueObj) {
                    value = (String) valueObj;
                }
                addPropsRow(propertiesList, name, value);
            }
        } else {
            propertiesList = null;
        }
        return (PBasedTable) func.exitFunction(propertiesList);
    }

    /**
     * Builds the two column attributes of the properties table, name and value, which share every
     * property except the key and the label. If Attribute.make throws, the stack trace is printed
     * and that column is left out of the sequence.
     */
    private Sequence createPropsColumns() {
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "createPropsColumns()");
		Array colSequence = new Array();
		String COMMONEVENTPROPS = "COMMONEVENTPROPS";
		String pKey="PROPSKEY";

		String rsncode = bundle_.getString("COMMONEVENT_PROPS_COLUMN_NAME");
		PBasedModel bKeyPropertiesName = new PBasedModel("Federated_Event_Sources_Properties." + pKey, "candle.fw.model.Attribute", rsncode);
		bKeyPropertiesName.putProperty("-16000", "Federated_Event_Sources_Properties");
		bKeyPropertiesName.putProperty("-16002", COMMONEVENTPROPS);
		bKeyPropertiesName.putProperty("-16003", pKey);
		bKeyPropertiesName.putProperty("-16005", new Long(4L));
		bKeyPropertiesName.putProperty("-16006", new Integer(256));
		bKeyPropertiesName.putProperty("-16009", rsncode);
		bKeyPropertiesName.putProperty("-16011", new Long(0L));
		bKeyPropertiesName.putProperty("-16026", Boolean.FALSE);
		bKeyPropertiesName.putProperty("-16028", Boolean.FALSE);
        try {
            Attribute clM = (Attribute)Attribute.make(bKeyPropertiesName);
            colSequence.add(clM);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
		rsncode = bundle_.getString("COMMONEVENT_PROPS_COLUMN_VALUE");
		PBasedModel bValuePropertiesName = new PBasedModel("Federated_Event_Sources_Properties.PROPSVALUE", "candle.fw.model.Attribute", rsncode);
		bValuePropertiesName.putProperty("-16000", "Federated_Event_Sources_Properties");
		bValuePropertiesName.putProperty("-16002", COMMONEVENTPROPS);
		bValuePropertiesName.putProperty("-16003", "PROPSVALUE");
		bValuePropertiesName.putProperty("-16005", new Long(4L));
		bValuePropertiesName.putProperty("-16006", new Integer(256));
		bValuePropertiesName.putProperty("-16009", rsncode);
		bValuePropertiesName.putProperty("-16011", new Long(0L));
		bValuePropertiesName.putProperty("-16026", Boolean.FALSE);
		bValuePropertiesName.putProperty("-16028", Boolean.FALSE);
        try {
            Attribute clM = (Attribute)Attribute.make(bValuePropertiesName);
            colSequence.add(clM);
        } catch(Exception exception1) {
            exception1.printStackTrace();
        }
		return (Sequence) func.exitFunction(colSequence);
	} // end createPropsColumns()

	/**
	 * Appends one row of name and value text, storing a null value as an empty string, and returns
	 * the new row.
	 */
	private PBasedArray addPropsRow(PBasedTable propertiesList, String nameStr, Object value) {
		Object obj = null;
		Function func = unit.entry(entryOf.Public, "addPropsRow(PBasedTable,String,Object)");
		PBasedArray tRow = new PBasedArray();
		String rsncode;
		if (value != null) {
			rsncode = value.toString();
		} else {
			rsncode = "";
		}
		tRow.add(nameStr);
		tRow.add(rsncode);
		propertiesList.addRow(tRow);
		return (PBasedArray) func.exitFunction(tRow);
	} // end addPropsRow()

	/**
	 * Keeps the widths set by CommonEventUtil.setPrefColWidthsSame in step with the viewport,
	 * which fires a change event whenever its view position or size changes.
	 */
	private class ViewPortChangeListener implements ChangeListener {

		private JTable table;

		private JScrollPane scrollPane;


		ViewPortChangeListener(JTable table, JScrollPane scrollPane) {
			Object obj = null;
			Function func = unit.entry(entryOf.Public, "ViewPortChangeListener()");
			this.table = table;
			this.scrollPane = scrollPane;
			func.exit();
		}

		public void stateChanged(ChangeEvent e) {
			Object obj = null;
			Function func = unit.entry(entryOf.Public, "ViewPortChangeListener.stateChanged(ChangeEvent)");
			CommonEventUtil.setPrefColWidthsSame(table, scrollPane);
			func.exit();
		}

	}// end ViewPortChangeListener
}

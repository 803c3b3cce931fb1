/*
 * Shows a modal two-tab dialog for playing back or recording a workspace-switching script through
 * a WorkspaceSwitchingManager. The constructor asks the manager whether a script is running or
 * recording. It loads the playback tab unless a recording is active and the record tab unless a
 * script is running, and tracks the selected tab in isPlaybackTab. Document listeners on each text
 * field call syncButtons, which enables OK (button 1) only for parseable input and a name ending
 * in .properties. On OK, editOK saves the fields as workplace properties,
 * handleWorkspaceSwitchingScript starts or stops the script, and the dialog closes, reopening when
 * that method returns true.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Workplace;
import candle.fw.pres.WorkspaceSwitchingManager;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WorkspaceSwitchingDialog extends DialogAdapter {
	
	/**
	 * Assigned by the static block at the end of the class, which runs at class initialization
	 * before any constructor.
	 */
	private static Unit unit = null;
	
	private Container frame;
	private CPanel playbackPanel;
	private CPanel recordPanel;
	private Bundle bundle = null;
	private JTabbedPane tabbedPane;
	private JTextField name;
	private JTextField interval;
	private JTextField duration;
	private JTextField recordName;
	
	/**
	 * Creates a new dialog.
	 * @param parent The dialog's parent.
	 */
	public WorkspaceSwitchingDialog(Container parent) {
		super(parent, true, 3, true);
		Function f1=unit.entry(entryOf.Public,"WorkspaceSwitchingDialog(Container)");
		bundle = KfwBundle.getBundle();
		frame = parent;
		
		// A failure in make() is only traced; mgr then stays null, and the OK button stays
		// disabled.
		try { mgr = WorkspaceSwitchingManager.make();}
		catch (Exception exc) {
			if (f1.isTracing(classOf.Error)) f1.print("EXCEPTION: Workspace Switching Support aborted." + exc.toString());
		}
				
		// Read only here, these flags decide which panels load, the OK label, and whether OK
		// starts or stops a script.
		isScriptRunning = WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRunning();
		isScriptRecording = WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRecording();
			
		setTitle(bundle.getString("KFWz002021"));
		
		// The loaders run before the tabs are built because each one also sets the OK label and
		// fills the text-field references that syncButtons reads.
		if (!isScriptRecording)
			playbackPanel = loadWorkspaceSwitchingPlaybackPanel();
		if (!isScriptRunning)
			recordPanel = loadWorkspaceSwitchingRecordPanel();
					
		tabbedPane = new JTabbedPane();
		if (playbackPanel != null)
			tabbedPane.addTab(KfwBundle.getBundle().getString("KFWz002031"),playbackPanel);
		if(recordPanel!=null)
			tabbedPane.addTab(KfwBundle.getBundle().getString("KFWz002032"), recordPanel);
		
		if(tabbedPane!=null)
			getClientPane().add(tabbedPane,BorderLayout.CENTER);
			
		// isPlaybackTab starts true to match the first tab; when only the record tab exists it is
		// set false so status and validation follow that tab.
		if(playbackPanel==null)
			isPlaybackTab=false;

		tabbedPane.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// Flipping instead of reading the selected index works because there are at most
				// two tabs, so each selection change moves to the other one.
				isPlaybackTab=!isPlaybackTab;
				setDialogStatus();
			}
		});	
		
		setDialogStatus();
		// Uses the fixed 400x290 size: on a 1280x1024 screen the location is (440, 367).
		dialog.setSize(400,290);
		Dimension screenSize = dialog.getToolkit().getScreenSize();
		dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2, (screenSize.height - getWindow().getSize().height) / 2);
		f1.exit();
	}
	
	/**
	 * Set the dialog's status
	 */
	private void setDialogStatus(){
		Function f2=unit.entry(entryOf.Public,"setDialogStatus()");
		if(isPlaybackTab){
			//Play tab
			
			if(isScriptRunning)
				setStatus(bundle.getString("KFWz002027"));
			else
				setStatus(bundle.getString("KFWz002026"));
		}
		else{
			//Record tab
			
			if(isScriptRecording)
				setStatus(bundle.getString("KFWz002036"));
			else
				setStatus(bundle.getString("KFWz002035"));
		}
		syncButtons();
		f2.exit();
	}

	/**
	 * User has pressed the Okay button.  Store the field contents in the
	 * workplace and start or stop the script.
	 */
	public void editOK(EditEvent evt) {
		Function f3=unit.entry(entryOf.Public,"editOK(EditEvent)");
		Workplace wp=Workplace.getWorkplace();
		if(isPlaybackTab){		// Playback
			// An empty name or interval leaves the earlier workplace value in place, while a blank
			// duration is stored as the KFWz002033 text, which handleWorkspaceSwitchingScript
			// treats as no hold time.
			if ((name.getText() != null) && (name.getText().length() > 0))
				wp.putProperty("-19011", name.getText());
			if ((interval.getText() != null) && (interval.getText().length() > 0))
				wp.putProperty("-19012", interval.getText());
			if ((duration.getText() != null) ) {
				if (duration.getText().trim().length() == 0) // duration could be empty
					wp.putProperty("-19013", bundle.getString("KFWz002033"));
				else
					wp.putProperty("-19013", duration.getText());
			}
		}
		else{					//Record
			if ((recordName.getText() != null) && (recordName.getText().length() > 0)){
				
				wp.putProperty("-19014", recordName.getText());
			}
		}
		// Saved before the script call, so the entered values persist whether or not the start
		// succeeds.
		wp.saveWorkplace(1, null);
		boolean fReturn = handleWorkspaceSwitchingScript();

		// The current dialog closes first; a fresh one built afterwards re-reads the running and
		// recording state.
		editCancel(evt);
		if (fReturn) new WorkspaceSwitchingDialog(frame).setVisible(true);
		f3.exit();
	}

	/**
	 * User has pressed the Cancel button.
	 */
	
	public void editCancel(EditEvent evt) {
		Function f4=unit.entry(entryOf.Public,"editCancel(EditEvent)");	
		end();
		close();
		f4.exit();
	}
	
	/**	
	 * Gets the component that should receive focus when the dialog is constructed.
	 * @return Component The initial focus component.
	 */
	protected Component getInitialFocusComponent() {
		if (isPlaybackTab)
			return name;
		else
			return recordName;
	}
	
	/**
	 * Cleans up.
	 */
	public void cleanup() {
		super.cleanup();
		frame = null;
		if(playbackPanel != null) playbackPanel.cleanup();
		if(recordPanel != null) recordPanel.cleanup();
		playbackPanel = null;
		recordPanel = null;
		tabbedPane = null;
		bundle = null;
		name = null;
		interval = null;
		recordName = null;
	}
	
	/**
	 * Starts or stops the playback or recording of a WorkspaceSwitching script.
	 *
	 * @return boolean True if the dialog should be shown again.
	 */
	private boolean handleWorkspaceSwitchingScript() {
		Function f5=unit.entry(entryOf.Private,"handleWorkspaceSwitchingScript()");
		boolean fReturn = false;
		if(isPlaybackTab){
			// Stopping a running script leaves fReturn false, so the dialog is not reopened.
			if (isScriptRunning) {
				mgr.stopScript();
				fReturn = false;
			}
			else {
				int holdtime = -1;
				// A blank duration or the KFWz002033 text gives holdtime -1; otherwise the field
				// is parsed, so "30" gives 30.
				if(duration.getText().equals(bundle.getString("KFWz002033")) || duration.getText().trim().length() == 0 )
					holdtime = -1;	
				else
					holdtime = Integer.parseInt(duration.getText());
				
				int intervalTime = 60; // default
				int minRandom = -1;// default
				int maxRandom = -1;// default
				// For a random interval the bounds are cut around the first ':' and first '-' in
				// the text: if what follows the KFWz002040 prefix reads ": 5 - 10", minRandom is 5
				// and maxRandom 10 while intervalTime keeps 60. A blank field also keeps 60 with
				// both bounds at -1.
				if(interval.getText().startsWith(bundle.getString("KFWz002040"))){
					int innerstart = interval.getText().indexOf(":") + 1;
					int innerend = interval.getText().indexOf("-");
					int endstart = innerend + 1;
					int endend = interval.getText().length();
					String stmin = interval.getText().substring(innerstart,innerend).trim();
					String stmax = interval.getText().substring(endstart,endend).trim();
					minRandom = Integer.parseInt(stmin);
					maxRandom = Integer.parseInt(stmax);
				}
				else if (interval.getText().trim().length() > 0)
					intervalTime = Integer.parseInt(interval.getText());
				// startScript returning false makes fReturn true, so editOK opens the dialog
				// again.
				fReturn = !mgr.startScript(name.getText(), intervalTime, holdtime, minRandom, maxRandom);
				
			}
		}
		else{
			if (isScriptRecording) {
				mgr.stopRecordingScript(recordName.getText());
				// Stopping a recording always reopens the dialog; starting one leaves fReturn
				// false.
				fReturn = true;
			}
			else {
				mgr.startRecordingScript(recordName.getText());
			}
		}	
		return f5.exitFunction(fReturn);
	}

	/*
	 *  Synchronize the status of the OK button.
	 */
	public void syncButtons() {
		Function f6=unit.entry(entryOf.Public,"syncButtons()");
		
		if(isPlaybackTab){
			boolean valid = true;
			String N = "";
			String I = "";
			String D = "";
			try {
				N = name.getText();
				I = interval.getText();
				D = duration.getText();
				int holdtime = 1;
				// A blank or default duration counts as 1 so it passes the holdtime >= 1 test
				// below; "0" or "-5" fail it.
				if(D.trim().length() == 0 || D.trim().equals(bundle.getString("KFWz002033")))
					holdtime = 1;	// a blank or default duration is valid
				else
					holdtime = Integer.parseInt(D);
				
				valid = (holdtime >= 1);
				
				// For a random interval intervalTime stays 1, so only the two parses decide; a
				// missing '-' or a non-numeric bound throws, and the catch disables OK.
				int intervalTime = 1;
				if(I.trim().length() == 0)
					intervalTime = 1;	// a blank interval is valid
				else if(I.startsWith(bundle.getString("KFWz002040"))) {
					// a random interval is valid when both of its bounds parse
					Integer.parseInt(I.substring(I.indexOf(":") + 1, I.indexOf("-")).trim());
					Integer.parseInt(I.substring(I.indexOf("-") + 1).trim());
				}
				else
					intervalTime = Integer.parseInt(I);
				
				valid = valid && (intervalTime >= 1);
				// The suffix test ignores case, so "Tour.PROPERTIES" passes; a manager from the
				// constructor is also required.
				valid = valid && N.toLowerCase().endsWith(".properties");
				valid = valid && (mgr != null);
				
				if ( valid )
					buttonPanel.setEnabled(1,true);
				else
					buttonPanel.setEnabled(1,false);
			}
			catch (Exception exc) { buttonPanel.setEnabled(1,false); }
		}
		else{
			String N = "";
			N = recordName.getText();
			// The record tab has no numeric fields, so only a manager and a non-blank name ending
			// in .properties are needed.
			if(mgr != null && N.trim().length()>0 && N.toLowerCase().endsWith(".properties"))
				buttonPanel.setEnabled(1, true);
			else
				buttonPanel.setEnabled(1, false);
		}
		f6.exit();
	}
	
	/**
	 * Load the Workspace Switching playback panel.
	 * @return CPanel The WorkspaceSwitching Playback panel.
	 */
	private CPanel loadWorkspaceSwitchingPlaybackPanel() {
		Function f7=unit.entry(entryOf.Private,"loadWorkspaceSwitchingPlaybackPanel()");
		playbackPanel = KfwBundle.getBundle().getPanel("panels/WorkspaceSwitchingPlaybackPanel.ser",false);	
		
		// Button 1 is labelled KFWz002025 while a script runs and KFWz002024 otherwise; when both
		// panels load, neither flag is set, so both loaders pick the same label.
		if(isScriptRunning)
				buttonPanel.getButton(1).setText(bundle.getString("KFWz002025"));
		else
				buttonPanel.getButton(1).setText(bundle.getString("KFWz002024"));

		// Looked up by component name in the serialized panel and cast to JTextField; syncButtons
		// and editOK read these references.
		name = (JTextField)playbackPanel.getComponent("Name");
		interval= (JTextField)playbackPanel.getComponent("Interval");
		duration= (JTextField)playbackPanel.getComponent("Duration");
		
		// listen for valid input to enable the OK button
		name.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				syncButtons();
			}

			public void removeUpdate(DocumentEvent e) {
				syncButtons();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		
		interval.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				syncButtons();
			}

			public void removeUpdate(DocumentEvent e) {
				syncButtons();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		
		duration.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				syncButtons();
			}

			public void removeUpdate(DocumentEvent e) {
				syncButtons();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		
		return (CPanel) f7.exitFunction(playbackPanel);
	}
	
	
	/**
	 * Load the Workspace Switching Record panel.
	 * @return CPanel The WorkspaceSwitching Record panel.
	 */
	private CPanel loadWorkspaceSwitchingRecordPanel() {
		Function f8=unit.entry(entryOf.Private,"loadWorkspaceSwitchingRecordPanel()");
		recordPanel = KfwBundle.getBundle().getPanel("panels/WorkspaceSwitchingRecordPanel.ser",false);	
		
		if(isScriptRecording)
				buttonPanel.getButton(1).setText(bundle.getString("KFWz002025"));
		else
				buttonPanel.getButton(1).setText(bundle.getString("KFWz002024"));

		// The record panel's field is also named "Name", so it gets its own reference, separate
		// from the playback one.
		recordName = (JTextField)recordPanel.getComponent("Name");
		recordName.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				syncButtons();
			}

			public void removeUpdate(DocumentEvent e) {
				syncButtons();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		
		return (CPanel) f8.exitFunction(recordPanel);
	}
	
	private boolean isScriptRunning = false;
	private boolean isScriptRecording = false;
	private boolean isPlaybackTab = true;
	private WorkspaceSwitchingManager mgr = null;
	
	static {unit=new Unit("WorkspaceSwitchingDialog","candle.fw.pres.dialogs","1.4"); }
}

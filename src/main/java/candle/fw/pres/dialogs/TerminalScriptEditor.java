/*
 * Edits one terminal script in a Swing dialog: the script is fetched from a TerminalScriptMgr into
 * a text area, changed there, and written back through the manager's putScript. A document
 * listener sets documentDirty and enables Save and Save As, while an undoable edit listener feeds
 * an UndoManager that keeps the undo and redo actions current. Save and Save As serialize the
 * document through DefaultEditorKit into scriptText, and saveFile copies the name, text and local
 * and no-edit flags into the shared scriptDef object. Before New replaces the script and before
 * cleanup releases the dialog, saveScript offers to save dirty changes. The TERMINAL_SCRIPT modify
 * permission decides whether editing, the menus and the dirty tracking are active.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.adapters.TerminalScript;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * Acts as the ActionListener for the New, Exit and help menu items; Save and Save As are separate
 * AbstractAction fields added straight to the File menu.
 */
public class TerminalScriptEditor extends DialogAdapter implements ActionListener
{
    /**
     * Trace unit shared by all instances; each traced method opens a Function from it and calls
     * exit at the end, so entry and exit trace lines pair up.
     */
    static Unit unit = null;
    //initialize when class is first loaded
    static {
       unit = new Unit("TerminalScriptEditor", "candle.fw.pres.dialogs", "1.1");
    }

    private final static String IBMCopyright = FW_Globals.IBMCopyright;

    static final Bundle resBundle = KfwBundle.getBundle();
    static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    private JTextArea textArea = new JTextArea();
    private JMenuBar menubar = new JMenuBar();
    /**
     * Set by loadFile to the text area's own document; cleanup treats a null value as already
     * cleaned up and does nothing.
     */
    private Document document = null;
    /**
     * Collects every undoable edit reported by ScriptUndoableEditListener; UndoLastAction and
     * RedoAction read it to decide whether they are enabled and what label to show.
     */
    private UndoManager undoManager = new UndoManager();
    private UndoLastAction undoAction = new UndoLastAction();
    private RedoAction redoAction = new RedoAction();
    private DefaultEditorKit kit = new DefaultEditorKit();
    /**
     * Both listeners are kept so cleanup can detach exactly the instances the constructor
     * attached.
     */
    private ScriptUndoableEditListener scriptUndoListener = null;
    private ScriptDocumentListener scriptDocListener = null;

    private JMenu fileMenu;
    private JMenuItem newMenu;
    private JMenuItem saveMenu;
    private JMenuItem saveAsMenu;
    private JMenuItem exitMenu;

    private JMenu editMenu;
    private JMenu helpMenu;
    private JMenuItem scriptHelpMenu;    
    
    /**
     * An empty string means the script has no name yet, and updateTitle then shows a placeholder;
     * cleanup sets it to null.
     */
    private String scriptName = "";
    private String scriptText = "";
    /**
     * Copied from an existing script by loadFile or from the prompt by Save As, and written back
     * into scriptDef by saveFile.
     */
    private boolean localScript = false;
    private boolean noEdit = false;

    /**
     * Set by the document listener on any change when the user may modify scripts, cleared before
     * a save and set again if saveFile fails; saveScript only prompts when it is true.
     */
    private boolean documentDirty = false;
    private TerminalScriptMgr adapter = null;

    private static final Dimension WINDOW_SIZE = new Dimension(300, 400);
    
    /**
     * The script object being edited; loadFile replaces it with the adapter's copy or a new one,
     * and saveFile fills it and passes it to putScript.
     */
    private TerminalScript scriptDef = null;

    /** Creates a new instance of TerminalScriptEditor */
    public TerminalScriptEditor(String name, TerminalScriptMgr adapter)
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"TerminalScriptEditor");
        /////////////////
        this.adapter = adapter;
        // The menu is built before the menubar is added to the client pane below, and loadFile
        // must run before the listeners are attached, since it is what assigns document.
        JPanel clientPane = getClientPane();
        // Build the menu
        createMenu();
        // set the title
        scriptName = "";

        // A null or empty name leaves scriptName empty, so the title shows the untitled
        // placeholder; loadFile is still called with the name as given.
        if (name != null && !name.equals(""))
        {
            if(function.isTracing(classOf.Detail)) {
	      function.print("(_name:" + name + ")");
	    };
            scriptName = name;
        }

        updateTitle(scriptName);
        
        // The document and undo listeners are not attached yet, so filling the text area here
        // neither marks the document dirty nor records an undoable edit.
        loadFile(name);
        clientPane.add(menubar, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(textArea);
        clientPane.add(scrollPane, BorderLayout.CENTER);
        // Make sure the user is permitted to update scripts
        if (!UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
        {
            // Without modify permission the text can be read but not typed into; the same check
            // gates Save As, New, the Edit menu and the dirty tracking.
            textArea.setEditable(false);
        }
        
        scriptUndoListener = new ScriptUndoableEditListener();
        document.addUndoableEditListener(scriptUndoListener);

        saveAction.putValue(javax.swing.Action.NAME, resBundle.getString("TRM405"));
        // Save starts disabled and is only enabled by the document listener once the text changes.
        saveAction.setEnabled(false);

        saveAsAction.putValue(javax.swing.Action.NAME, resBundle.getString("TRM406"));
        if (!UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
        {
            // Save As is enabled from the start, letting an unchanged script be stored under a new
            // name; only users without modify permission get it disabled.
            saveAsAction.setEnabled(false);
        }
        

        scriptDocListener = new ScriptDocumentListener();
        document.addDocumentListener(scriptDocListener);

        dialog.setSize(WINDOW_SIZE);

        Toolkit toolkit = dialog.getToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Centers the window on the screen: with a 1280 by 1024 screen and a 300 by 400 window the
        // location is ((1280-300)/2, (1024-400)/2) = (490, 312).
        dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2, (screenSize.height - getWindow().getSize().height) / 2);

        /////////////////
        function.exit();
        /////////////////    
    }

    /**
     * Lets the superclass build and pack the components first, then gives the text area keyboard
     * focus.
     */
    public void renderComponent()
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"renderComponent");
        /////////////////
        super.renderComponent();
        // after the components are packed, set the focus
        if (textArea != null)
        {
          
            /////////
            if(function.isTracing(classOf.Detail)) {
	      function.print("textArea is not null");
	    };
            /////////
            textArea.requestFocus();
        }

        /////////////////
        function.exit();
        /////////////////

    }

    /**
     * The visible argument is not used; focus goes to the text area and the caret to offset 0 so
     * the script is shown from its first line.
     */
    public void layout(boolean visible)
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"layout");
        /////////////////
        // set the focus and move the caret to the start
        if (textArea != null)
        {
           
            /////////
            if(function.isTracing(classOf.Detail)) {
	      function.print("textArea is not null");
	    };
            /////////
            textArea.requestFocus();
            textArea.setCaretPosition(0);
        }

        /////////////////
        function.exit();
        /////////////////
    }

    // Here beginneth the menu stuff
    //////////////////////////////////////////////
    //  Prompt for a new name and save the script under it
    private AbstractAction saveAsAction = new AbstractAction()
    {
        // Asks for a name in a TerminalScriptPrompt; a null or empty name leaves the editor state
        // untouched.
        public void actionPerformed(ActionEvent ae)
        {
            Applet applet = null;
            // Outside a browser client the applet stays null; inside one it comes from the
            // dialog's app context, or from CNPAppContextMgr when there is none.
            if(CNPGlobalAppContext.isBrowserClient()) 		    
            {
                if (appContext != null)
                   applet = appContext.getApplet();
                else
                   applet = CNPAppContextMgr.getSafeApplet();
            }
            TerminalScriptPrompt prompt = new TerminalScriptPrompt(applet, adapter, resBundle.getString("TRM301"));
            prompt.run();
            String s = prompt.getScriptName();
            boolean ls = prompt.getLocalScript();
            boolean nc = prompt.getNoEdit();

            if (s != null && !s.equals(""))
            {
                try
                {
                  StringWriter writer = new StringWriter();
                  // The whole document, offset 0 through its length, is written out as plain text
                  // by the DefaultEditorKit.
                  kit.write(writer, document, 0, document.getLength());

                  // Name, text and both flags are taken over before saveFile, which reads these
                  // fields; the dirty flag is cleared first so a failing save can set it back.
                  scriptName = s;
                  scriptText = writer.toString();
                  localScript = ls;
                  noEdit = nc;
                  documentDirty = false;
                  saveFile();
                }
                catch(Exception e)
                {
                  // A failure writing the document happens before any field is assigned, so the
                  // editor state stays as it was.
                  e.printStackTrace();
                }
            }
        }
    };


    //////////////////////////////////////////////
    //  Save the script under its current name
    private AbstractAction saveAction = new AbstractAction()
    {
        // Unlike Save As this keeps the current name and flags, so the script is stored back under
        // scriptName.
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
              StringWriter writer = new StringWriter();
              kit.write(writer, document, 0, document.getLength());
              // saveFile serializes the document again itself, so this text is replaced there with
              // the same content.
              scriptText = writer.toString();
              // The dirty flag is cleared before saveFile, which sets it again when it catches a
              // failure.
              documentDirty = false;
              saveFile();            
            }
            catch(Exception e)
            {
              e.printStackTrace();
            }
        }
    };


    /**
     * Dispatches on the event source: Exit closes and ends the dialog, New switches to another
     * script, and the help item opens the script language topic.
     */
    public void actionPerformed(ActionEvent ae)
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"actionPerformed");
        /////////////////
        if (exitMenu.equals(ae.getSource()))
        {
            close();
            end();
        }
	else if(newMenu.equals(ae.getSource()))
        {
	        // The dirty state is only traced here; the save prompt for it comes from saveScript
	        // below.
	        if (documentDirty) {
		  if(function.isTracing(classOf.Detail)) {
		    function.print("documentDirty is true");
		  };
		}
		Applet applet = null;
                if(CNPGlobalAppContext.isBrowserClient()) 		    
                {
                    if (appContext != null)
                       applet = appContext.getApplet();
                    else
                       applet = CNPAppContextMgr.getSafeApplet();
                }
		TerminalScriptPrompt prompt = new TerminalScriptPrompt(applet, adapter, resBundle.getString("TRM302"));
		prompt.run();
		String s = prompt.getScriptName();
		// A null or empty name from the prompt leaves the current script open.
		if (s != null && !s.equals(""))
		{
            if(function.isTracing(classOf.Detail)) {
	      function.print("(s:" + s + ")");
	    };
		    // Offers to save pending changes under the old name before scriptName is replaced;
		    // answering No clears scriptName and scriptText, which the next lines set anyway.
		    saveScript();
		    scriptName = s;
		    scriptText = "";
		    // loadFile now runs with the document listener attached, so the text it sets fires
		    // document events just like a user edit.
		    loadFile(s);
		    scriptDef.setText(scriptText);
                    textArea.setText(scriptText);
		    updateTitle(scriptName);
		}
	}
	else if(scriptHelpMenu.equals(ae.getSource()))
        {
            HelpManager.loadTopic("kfw.dialog.terminalscriptlanguage", null);	    
	}

    /////////////////
    function.exit();
    /////////////////

    }

    /**
     * Asks whether to save only when the document is dirty and otherwise does nothing; Yes calls
     * saveFile, No or closing the question clears the name and text fields.
     */
    private void saveScript()
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"saveScript()");
        /////////////////
        if (documentDirty)
        {
            if(function.isTracing(classOf.Detail)) {
	      function.print("documentDirty is true");
	    };
            String msg = msgBundle.getString("MSG_SAVECHANGES_0");
            // The message gets scriptName as argument 0; an empty message is shown as is, and a
            // format error is traced and leaves the unformatted text.
            if (!msg.equals(""))
            {
                Object[] args = new Object[1];
                args[0] = scriptName;
                try
                {
                    msg = FixMessageFormat.format(msg, args);
                }
                catch (java.lang.IllegalArgumentException ie)
                {
                    if(function.isTracing(classOf.Detail)) {
		      function.print("ERROR: Illegal argument exception for message id: MSG_SAVECHANGES_0");
		    };
                }
            }
            // Modal yes/no question centered over this dialog, titled by TRM415.
            int value = JOptionPane.showConfirmDialog(dialog,
                                                      msg,
                                                      resBundle.getString("TRM415"),
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null);
            if(function.isTracing(classOf.Detail)) {
	      function.print("(value:" + value + ")");
	    };
            switch (value)
            {
            // Closing the question window is handled the same as answering No.
            case JOptionPane.CLOSED_OPTION:
            case JOptionPane.NO_OPTION:
                // NO means we don't want to save
                scriptName = "";
                scriptText = "";
                break;
            case JOptionPane.YES_OPTION:
                saveFile();
                break;
            default:
                break;
            }
        }

    /////////////////
    function.exit();
    /////////////////
    }

    /**
     * A null title is treated like an empty one, and either shows the TRM401 placeholder inside
     * the TRM400 title format.
     */
    private void updateTitle(String title)
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"updateTitle");
        /////////////////
        String s = "";
        if (title != null)
        {
            if(function.isTracing(classOf.Detail)) {
	      function.print("(name:" + title + ")");
	    };
            s = title;
        }

        setTitle(resBundle.getString("TRM400", s.equals("") ? resBundle.getString("TRM401") : s));

    /////////////////
    function.exit();
    /////////////////    
    }


    /**
     * Fetches the script named by the parameter, which shadows the field, and shows its text; when
     * the adapter returns null a new TerminalScript with that name is made and the flags keep
     * their current values.
     */
    private void loadFile(String scriptName)
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"loadFile");
        /////////////////
        try
        {
            // document is assigned first in the try block, so the constructor can attach listeners
            // to it even if the adapter call below fails.
            document = textArea.getDocument();
            scriptDef = adapter.getScript(scriptName);
           
            if (scriptDef == null)
            {
                if(function.isTracing(classOf.Detail)) {
		  function.print("scriptDef is null");
		};
                
                scriptDef = new TerminalScript();
                scriptDef.setName(scriptName);
            
            }
            else
            {
              localScript = scriptDef.getLocal();
              noEdit = scriptDef.getNoEdit();
              
            }
            
            textArea.setText(scriptDef.getText());
        }
        catch (Exception e)
        {
            // Exceptions from the adapter are only printed; the text area keeps whatever text it
            // had before.
            e.printStackTrace();
        }

    /////////////////
    function.exit();
    /////////////////
    }


    /**
     * Writes the current document text into scriptDef along with its name, local and no-edit
     * flags, and hands it to the adapter. Failures are traced and mark the document dirty again,
     * so the unsaved changes are offered for saving later.
     */
    private void saveFile()
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"saveFile()");
        /////////////////
        try
        {
            // Save the document
            StringWriter writer = new StringWriter();
            // Serializes the document afresh, so the saved text matches the text area whatever the
            // caller stored in scriptText.
            kit.write(writer, document, 0, document.getLength());
            scriptText = writer.toString();
            if(function.isTracing(classOf.Error)) {
	      function.print("Saving script:" + scriptName);
	    };
            // For a local script one leading space is stripped from the stored name, e.g. " abc"
            // is stored as "abc" and "  abc" as " abc"; scriptName itself is left unchanged, and
            // non-local names are stored as they are.
            if(localScript && scriptName.startsWith(" "))
            {
                scriptDef.setName(scriptName.substring(1));
            }
            else
            {
                scriptDef.setName(scriptName);
            }
            scriptDef.setText(scriptText);
            scriptDef.setLocal(localScript);
            scriptDef.setNoEdit(noEdit);

            // Any exception from here or above lands in the catch block, which marks the document
            // dirty again.
            adapter.putScript(scriptDef);
        }
        catch (Exception e)
        {
            // Restoring the dirty flag means saveScript asks again at the next New or at cleanup.
            documentDirty = true;
            if(function.isTracing(classOf.Error)) {
	      function.print("Exception writing script: " + scriptName);
	    };
            if(function.isTracing(classOf.Error)) {
	      function.print("Script text: " + scriptText);
	    };
            if(function.isTracing(classOf.Error)) {
	    function.print(e, true);
    };
        }

    /////////////////
    function.exit();
    /////////////////
    }


    /**
     * Builds the File, Edit and Help menus; Save and Save As are added as actions, so their menu
     * items follow the enabled state of saveAction and saveAsAction.
     */
    private void createMenu()
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"createMenu");
        /////////////////
        fileMenu = new JMenu(resBundle.getString("TRM402"));
        newMenu = new JMenuItem(resBundle.getString("TRM403"));
        saveAsMenu = new JMenuItem(resBundle.getString("TRM406"));        
        exitMenu = new JMenuItem(resBundle.getString("TRM407"));

        // Only New, Exit and the help item report to this class's actionPerformed.
        newMenu.addActionListener(this);
        exitMenu.addActionListener(this);
        
        fileMenu.add(newMenu);
        fileMenu.add(saveAction);
        fileMenu.add(saveAsAction);
        fileMenu.addSeparator();
        fileMenu.add(exitMenu);

        editMenu = new JMenu(resBundle.getString("TRM408"));

        // Cut, copy and paste come from DefaultEditorKit and act on the focused text component;
        // only their displayed names are replaced with bundle strings.
        javax.swing.Action action = new DefaultEditorKit.CutAction();
        javax.swing.Action action1 = new DefaultEditorKit.CopyAction();
        javax.swing.Action action2 = new DefaultEditorKit.PasteAction();

        action.putValue(javax.swing.Action.NAME, resBundle.getString("TRM409"));
        action1.putValue(javax.swing.Action.NAME, resBundle.getString("TRM410"));
        action2.putValue(javax.swing.Action.NAME, resBundle.getString("TRM411"));

        editMenu.add(action);
        editMenu.add(action1);
        editMenu.add(action2);
        editMenu.addSeparator();
        // undoAction and redoAction are created by field initializers, which run before the
        // constructor body calls this method, so they already exist here.
        editMenu.add(undoAction);
        editMenu.add(redoAction);

       
        helpMenu = new JMenu(resBundle.getString("TRM416"));
        scriptHelpMenu = new JMenuItem(resBundle.getString("TRM417"));        
        scriptHelpMenu.addActionListener(this);
        helpMenu.add(scriptHelpMenu);
        

        menubar.add(fileMenu);
        menubar.add(editMenu);
        menubar.add(helpMenu);

        // Without modify permission New and the whole Edit menu, including undo and redo, are
        // disabled.
        if (!UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
        {
            newMenu.setEnabled(false);
            saveAsMenu.setEnabled(false);
            editMenu.setEnabled(false);
        }

    /////////////////
    function.exit();
    /////////////////
    }

    /**
     * Runs only while document is set, so a second call does nothing; it first gives the user a
     * chance to save, then detaches listeners and drops references before the superclass cleanup.
     */
    public void cleanup()
    {
        /////////////////
        Function function = unit.entry(entryOf.Public,"cleanup");
        /////////////////
        if (document != null)
        {
            // Must come before the listeners and fields are cleared, since saveScript and saveFile
            // need document, scriptDef and adapter.
            saveScript();

            if (document != null)
            {
                
                /////////
                if(function.isTracing(classOf.Detail)) {
		  function.print("document is not null");
		};
                /////////
                document.removeDocumentListener(scriptDocListener);
                document.removeUndoableEditListener(scriptUndoListener);
                // Nulling document also makes any later cleanup call skip all of this.
                document = null;

            }
            if (menubar != null)
            {
               
                /////////
                if(function.isTracing(classOf.Detail)) {
		  function.print("menubar is not null");
		};
                /////////
                menubar.remove(fileMenu);
                menubar.remove(editMenu);
                fileMenu = null;
                editMenu = null;

            }
            if (newMenu != null)
            {
               
                /////////
                if(function.isTracing(classOf.Detail)) {
		  function.print("newMenu is not null");
		};
                /////////
                newMenu.removeActionListener(this);
                newMenu = null;

            }
            if (scriptHelpMenu != null) 
            {
                scriptHelpMenu.removeActionListener(this);
                scriptHelpMenu = null;
            }            
            if (helpMenu != null)
            {
               
                /////////
                if(function.isTracing(classOf.Detail)) {
		  function.print("helpMenu is not null");
		};
                /////////
                helpMenu = null;

            }            
            if (exitMenu != null)
            {
                
                /////////
                if(function.isTracing(classOf.Detail)) {
		  function.print("exitMenu is not null");
		};
                /////////
                exitMenu.removeActionListener(this);
                exitMenu = null;

            }

            // These references are dropped after the listener removals above, which still need the
            // menu and document objects.
            saveAction = null;
            saveAsAction = null;
            textArea = null;
            menubar = null;
            undoManager = null;
            undoAction = null;
            redoAction = null;
            kit = null;
            scriptName = null;
            scriptText = null;
            adapter = null;
            super.cleanup();
        }
        /////////////////
        function.exit();
        /////////////////
    }

    /**
     * Undo menu action whose enabled state and label mirror undoManager; update must be called
     * after every change to the undo history.
     */
    class UndoLastAction extends AbstractAction
    {

        public UndoLastAction()
        {
            super(resBundle.getString("TRM412"));
            /////////////////
            Function function = unit.entry(entryOf.Public,"UndoLastAction");
            /////////////////
            update();
            /////////////////
            function.exit();
            /////////////////    
        }

        /**
         * UndoManager.undo throws when nothing can be undone, which update guards against by
         * disabling the action; after undoing, redo becomes possible, so both actions are
         * refreshed.
         */
        public void actionPerformed(ActionEvent ae)
        {
            /////////////////
            Function function = unit.entry(entryOf.Public,"actionPerformed");
            /////////////////
            undoManager.undo();
            redoAction.update();
            update();
            /////////////////
            function.exit();
            /////////////////    
        }

        /**
         * When enabled the label is the manager's undo presentation name for the latest edit;
         * otherwise the plain TRM412 text is restored.
         */
        public void update()
        {
            /////////////////
            Function function = unit.entry(entryOf.Public,"update");
            /////////////////
            boolean flag = undoManager.canUndo();

            if(function.isTracing(classOf.Detail)) {
	      function.print("(canUndo:" + flag + ")");
	    };
            if (flag)
            {
                setEnabled(true);
                putValue(javax.swing.Action.NAME, undoManager.getUndoPresentationName());
            }
            else
            {
                setEnabled(false);
                putValue(javax.swing.Action.NAME, resBundle.getString("TRM412"));
            }
            /////////////////
            function.exit();
            /////////////////    
        }
    }

    /**
     * Counterpart of UndoLastAction for redo, driven by canRedo and the redo presentation name.
     */
    class RedoAction extends AbstractAction
    {

        public RedoAction()
        {
            super(resBundle.getString("TRM413"));
            /////////////////
            Function function = unit.entry(entryOf.Public,"RedoAction");
            /////////////////
            update();
            /////////////////
            function.exit();
            /////////////////        
        }

        /**
         * Redoing makes the edit undoable again, so the undo action is refreshed along with this
         * one.
         */
        public void actionPerformed(ActionEvent ae)
        {
            /////////////////
            Function function = unit.entry(entryOf.Public,"actionPerformed");
            /////////////////
            undoManager.redo();
            undoAction.update();
            update();
            /////////////////
            function.exit();
            /////////////////        
        }

        public void update()
        {
            /////////////////
            Function function = unit.entry(entryOf.Public,"update");
            /////////////////
            boolean flag = undoManager.canRedo();
            if(function.isTracing(classOf.Detail)) {
	      function.print("(canRedo:" + flag + ")");
	    };
            if (flag)
            {
                setEnabled(true);
                putValue(javax.swing.Action.NAME, undoManager.getRedoPresentationName());
            }
            else
            {
                setEnabled(false);
                putValue(javax.swing.Action.NAME, resBundle.getString("TRM413"));
            }
            /////////////////
            function.exit();
            /////////////////        
        }
    }

    /**
     * Marks the document dirty and enables Save and Save As on any insert, removal or attribute
     * change, but only for users with modify permission, which is checked on every event.
     */
    class ScriptDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            /////////////////
            Function function = unit.entry(entryOf.Public,"insertUpdate");
            /////////////////
            if (UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
            {
                saveAction.setEnabled(true);
                saveAsAction.setEnabled(true);
                documentDirty = true;
            }
            /////////////////
            function.exit();
            /////////////////        
        }
        public void removeUpdate(DocumentEvent e)
        {
            /////////////////
            Function function = unit.entry(entryOf.Public,"removeUpdate");
            /////////////////
            if (UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
            {
                saveAction.setEnabled(true);
                saveAsAction.setEnabled(true);
                documentDirty = true;
            }
            /////////////////
            function.exit();
            /////////////////            
        }
        /**
         * Attribute changes count as edits too, with the same effect as inserts and removals.
         */
        public void changedUpdate(DocumentEvent e)
        {
            /////////////////
            Function function = unit.entry(entryOf.Public,"changedUpdate");
            /////////////////
            if (UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
            {
                saveAction.setEnabled(true);
                saveAsAction.setEnabled(true);
                documentDirty = true;
            }
            /////////////////
            function.exit();
            /////////////////        
        }
    }

    /**
     * Records each edit of the document in undoManager and refreshes both actions; adding an edit
     * drops any edits that were undone and not redone, so redo is then disabled.
     */
    class ScriptUndoableEditListener implements UndoableEditListener
    {
        public void undoableEditHappened(UndoableEditEvent e)
        {
            /////////////////
            Function function = unit.entry(entryOf.Public,"undoableEditHappened");
            /////////////////
            undoManager.addEdit(e.getEdit());
            undoAction.update();
            redoAction.update();
            /////////////////
            function.exit();
            /////////////////        
        }
    }

}

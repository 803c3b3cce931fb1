/*
 * Shows a modal error dialog that lists the objects referring to a named object, built from the
 * cross-reference entries given to processXRefIntegrityException. Each entry becomes a
 * CrossReferenceListItem in one shared list model. If any entry has type "POLICY", a single
 * "POLICY" request fills in version strings on matching items. The dialog has a toolbar action
 * that copies the list to the system clipboard as tab-separated text, and a Cancel button. Cancel
 * or closing the window records ACTION_CANCEL, which the caller reads with getUserAction once the
 * modal call returns; cleanup then drops the model and dialog.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.JToolBarAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * class CrossReferenceHelper
 * 
 * A class for handling cross-reference integrity exceptions by listing the
 * referencing objects in a dialog.
 */
public class CrossReferenceHelper implements ActionListener, ActionAdapterListener, ClipboardOwner, WindowListener
{

	private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /////////////////////////////////////////////////////////////////////
    //  static variables ///////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
	private static Unit unit = null;
	static
	{
		unit = new Unit("CrossReferenceHelper", "candle.fw.model", "1.13");
	}
	/**
	 * Labels and the message template are resolved once, when the class is loaded.
	 */
	private static final String DIALOG_TITLE = KfwBundle.getBundle().getString("KFWc0215");
	private static final String LABEL_CANCEL = KfwBundle.getBundle().getString("KFWc0218");
	private static final String LABEL_COPY_TO_CLIPBOARD = KfwBundle.getBundle().getString("KFWc0221");
    // This message is defined in the fw message bundle
	private static String LABEL_ERROR_MSG =
        ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("DIALOG_XREF_INTEGRITY_TOP_MESSAGE");

    //ICONS    
	static final Image ICON_SITUATION = 	KfwImageBundle.getBundle().getImage("KFWwfb010");
	static final Image ICON_POLICY = 		KfwImageBundle.getBundle().getImage("KFWwfb000");
	static final Image ICON_COPY_TO_CLIPBOARD = 	KfwImageBundle.getBundle().getImage("KFWwfb002");
	/**
	 * Second image the renderer passes for items marked processed.
	 */
	static final Image ICON_GLYPH_CHECKMARK = KfwImageBundle.getBundle().getImage("KFWc0220");
    
	/**
	 * Values getUserAction can report; it reads ACTION_NONE until the dialog is dismissed.
	 */
	public static final String ACTION_NONE      = "NONE";
	public static final String ACTION_CONTINUE  = "CONTINUE";
	public static final String ACTION_CANCEL      = "CANCEL";

	private static final int ACTION_ID_EDIT              = 999;
	/**
	 * Id given to the clipboard toolbar action.
	 */
	private static final int ACTION_ID_COPY_TO_CLIPBOARD = 998;


    ///////////////////////////////////////////////////////////////////
    //  instance variables     ///////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    private JComponent parentWindow;
    private String objectName;
    private Workspace workspace;
    /**
     * Created by displayIntegrityErrorDialog; it is null before the first display and after
     * cleanup, so handlers and cleanup need a prior display.
     */
    private JDialog dialog;
    /**
     * Shared by the list widget, the policy version lookup and the clipboard text.
     */
    private DefaultListModel dataModel;
	private ActionAdapter copyToClipboardAction;
    private final JButton btnCancel;
    private JList             list;
	/**
	 * Set by the Cancel button or window close; processXRefIntegrityException does not reset it.
	 */
	private String userAction = ACTION_NONE;


    /**
     * constructor
     */
    public CrossReferenceHelper()
	{
        // Reads the current workspace from the workplace navigator at construction, so that
        // navigator must exist before this object is created.
        workspace = Workplace.getWorkplace().getNavigator().getCurrentWorkspace();
        dataModel = new DefaultListModel();
        
	btnCancel                 = new JButton(LABEL_CANCEL);
        list                      = new JList();
        userAction               = ACTION_NONE;

	}


    /**
     * Builds the list of referencing objects from the given cross-reference
     * entries and shows the integrity error dialog.
     */
    public void processXRefIntegrityException(JComponent parent, String objectName, Array exceptions)
	{
		Function fp = unit.entry(entryOf.Public, "void displayIntegrityErrorDialog(JComponent)");
		this.parentWindow    = parent;
        this.objectName      = objectName;
        
        //build listbox model
        dataModel.clear();
        // An int used as a flag: 1 once any entry has type "POLICY".
        int policyFound = 0;  // set when at least 1 policy is listed
		CrossReferenceListItem listItem;
		Enumeration elements = exceptions.elements();
		// Items are added in the order the exceptions enumerate; each entry needs a non-null
		// "-1021" string, since equals is called on it.
		while (true == elements.hasMoreElements())
        {
            PropertySet exception = (PropertySet)elements.nextElement();
            String objId = (String)exception.getProperty("-1020");
            String strObject  = (String)exception.getProperty("-1022");
            String strType = (String)exception.getProperty("-1021"); 
            if (true == strType.equals("POLICY"))
            {
                policyFound = 1;
            }
            listItem = new CrossReferenceListItem( objId, strType, strObject );
            dataModel.addElement(listItem);
        }
        //if there is any policy, we must retrieve the policy version
        if (1 == policyFound )
        {
            // Runs one request however many policy items there are.
            retrievePolicyVersions();
        }
        
        // Does not return until the modal dialog is hidden.
        displayIntegrityErrorDialog(parentWindow);
		fp.exit();
	}
    
    
    /**
     * retrieve and set the policy version for each Policy list item
     */
    private void retrievePolicyVersions()
    {
        Function fp = unit.entry(entryOf.Public, "void retrievePolicyVersion(String)");

        // update the busy icon
        //
        UIFeedbackMgr.setForegroundBusy(parentWindow, true);
        try
		{
			// One request returns all policies; each result is matched to the list by comparing
			// its "16941" value with the item's objId. The first matching item receives the
			// "16938" value as its version. For example, with items A and B, a result whose
			// "16941" is "B" sets only B's version.
			PBasedRequest policiesRequest = RequestFactory.makeRequest("POLICY",0,"16900","");
			policiesRequest.execute();

            PBased objDef;
            String strVersion;
            String strObject;
			Array response = (Array) policiesRequest.getResult();
			Enumeration elements = response.elements();
			boolean more = true;
			// Reads an element only after hasMoreElements says one is left, ending on the first
			// false.
			while (true == more )
			{
				more = elements.hasMoreElements();
				if ( true == more )
				{
					objDef = (PBased)elements.nextElement();
                    strObject = (String)objDef.getProperty("16941");
                    strVersion = (String)objDef.getProperty("16938");
                    //find list item and set its version
                    CrossReferenceListItem listItem;
                    for (int i=0; i<dataModel.size(); i++)
                    {
                        listItem = (CrossReferenceListItem) (dataModel.elementAt(i));
                        if (true == listItem.objId.equals(strObject))
                        {
                            listItem.version = strVersion;
                            break;
                        }
                    }
				}
			} // while(true==more)
		} // try
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception: "+e);
			if (fp.isTracing(classOf.Error))
			{
				fp.print("EXCEPTION: Retrieving situation names");
				fp.print("EXCEPTION: " + e.toString());
			} 
		} // catch
        finally
		{
          // update the busy icon
		  UIFeedbackMgr.setForegroundBusy(parentWindow, false);
		}
        fp.exit();
    }


	private void displayIntegrityErrorDialog(JComponent parent)
	{
		Function fp = unit.entry(entryOf.Public, "void displayIntegrityErrorDialog(JComponent)");
		Font displayFont = new Font("Dialog", Font.PLAIN, 12);

        // Holds all of the components in the dialog box.
		JPanel contentPane = new JPanel();

        // View the top message as a text area instead of a label in order
        // to support multi-line formatting. 
        JTextArea topMessage = new JTextArea(FixMessageFormat.format(LABEL_ERROR_MSG, new String[] { objectName }));
        // The text area takes the panel's background, is read-only and wraps at word breaks; 30
        // columns gives pack a preferred width.
        topMessage.setBackground(contentPane.getBackground());
        topMessage.setEditable(false);
        topMessage.setLineWrap(true);
        topMessage.setWrapStyleWord(true);
        topMessage.setFont(displayFont);
        topMessage.setColumns(30);
        // Leaves a 10-pixel gap between the message and the list panel.
        topMessage.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        // put the toolbar and list box in a sub panel
		JPanel subListPanel = new JPanel();
        subListPanel.setBorder(BorderFactory.createEtchedBorder());

        //create the toolbar
		ToolBarAdapter toolbar = new ToolBarAdapter();
        // Passing this as the listener routes clicks to actionPerformed(ActionAdapterEvent).
        copyToClipboardAction = new ActionAdapter(	this,
														ACTION_ID_COPY_TO_CLIPBOARD,
														LABEL_COPY_TO_CLIPBOARD,
														new ImageIcon(ICON_COPY_TO_CLIPBOARD));
        toolbar.addAction(copyToClipboardAction);
        ((JButton)copyToClipboardAction.getComponent()).setBackground(contentPane.getBackground());
        ((JToolBarAdapter)(toolbar.getComponent())).setBackground(contentPane.getBackground());

        // create the listbox and attach it to a scrollpane
		list.setModel(dataModel);
		list.setCellRenderer(new CrossReferenceListCellRenderer());
		list.setBorder(BorderFactory.createLoweredBevelBorder());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selects the first row only when the list has rows.
		if (dataModel.getSize()>0)
        {
            list.setSelectedIndex(0);
        }
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		listScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);


		contentPane.setLayout(new BorderLayout());
        subListPanel.setLayout(new BorderLayout());
        subListPanel.add((Component) toolbar.getComponent(), BorderLayout.PAGE_START );
        subListPanel.add(listScroller, BorderLayout.CENTER);
        contentPane.add(topMessage, BorderLayout.PAGE_START);
        contentPane.add(subListPanel, BorderLayout.CENTER);

        // This command string is what actionPerformed(ActionEvent) stores as userAction.
        btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);

		// Create an array containing the buttons on this dialog.
		Object[] options = { btnCancel };

		// Create the JOptionPane.
		JOptionPane optionPane = new JOptionPane(contentPane,
												JOptionPane.ERROR_MESSAGE,
												JOptionPane.CANCEL_OPTION,
												null,
												options,
												btnCancel);

        //create modal dialog
		Frame pf = WindowAdapter.getFrame(parent);
		// Modal, so setVisible(true) below blocks until a handler hides the dialog.
		dialog = new JDialog(pf, DIALOG_TITLE, true);
		dialog.setContentPane(optionPane);

		// pack must run first; the size read below drives the centering.
		dialog.pack();

		//center the dialog on the screen
		Dimension windowSize = dialog.getToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Centers on screen: a 1280x1024 screen and a 400x300 dialog give the point (440, 362).
		Point dialogPoint = new Point((windowSize.width - dialogSize.width) / 2, (windowSize.height - dialogSize.height) / 2);
		dialog.setLocation(dialogPoint);
		// Added before showing, because setVisible(true) blocks until the dialog closes.
		dialog.addWindowListener(this);

		//Show modal dialog
		dialog.setVisible(true);
		fp.exit();
	}

    
	/**
	 * Needs a dialog that has been displayed, since dialog is dereferenced; afterwards the
	 * instance cannot show or copy again.
	 */
	public void cleanup()
	{
		Function fp = unit.entry(entryOf.Public, "void cleanup()");

		dataModel = null;
		dialog.removeWindowListener(this);
		dialog = null;
		fp.exit();
	}


	/**
	 * Only the clipboard action uses this listener, so there is no id check; the text reflects
	 * dataModel at click time.
	 */
	public void actionPerformed(ActionAdapterEvent e)
	{
		Function fp = unit.entry(entryOf.Public, "void actionPerformed(ActionAdapterEvent)");

		dialog.getToolkit().getSystemClipboard().setContents(new CrossReferenceListTransferable(dataModel), this);
		fp.exit();
	}
    
    /**
     * Handles the Cancel button: hiding the modal dialog lets displayIntegrityErrorDialog return,
     * and the button's command becomes the result.
     */
    public void actionPerformed(ActionEvent e)
	{
		dialog.setVisible(false);
        userAction = e.getActionCommand();
	}
    

    /**
     * Nothing to release when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard cp, Transferable contents)
	{}
    

    public String getUserAction()
    {
        return userAction;
    }


    /////////////////////////////////////////////////
	//////  Window Listener Implementation   //////
	///////////////////////////////////////////////

	public void windowClosing(WindowEvent e)
	{
        // A title-bar close counts as Cancel.
        userAction = ACTION_CANCEL;
        dialog.setVisible(false);
	}
	
	 public void windowOpened(WindowEvent e) {  }
	 public void windowClosed(WindowEvent e) {  }
	 public void windowIconified(WindowEvent e) {  }
	 public void windowDeiconified(WindowEvent e) {  }
	 public void windowActivated(WindowEvent e) {  }
	 public void windowDeactivated(WindowEvent e) {  }


    //list entry for a single cross-referenced object
	class CrossReferenceListItem
	{
        /**
         * Package-private fields read directly by the renderer, the transferable and the version
         * lookup.
         */
        String  objId;
        String  name  = null;
        String  objType;
        /**
         * When true, the renderer passes the checkmark glyph along with the type icon.
         */
        boolean processed = false;
		/**
		 * Empty until retrievePolicyVersions finds a matching policy.
		 */
		String version = "";

        CrossReferenceListItem(String objId, String objectType)
        {
            super();
            this.objId = objId;
            this.objType = objectType;
        }


        CrossReferenceListItem(String objId, String objectType, String strName )
		{
			this( objId, objectType );
            this.name = strName;
		}


        /**
         * Falls back to objId when there is no name; the default renderer shows this text.
         */
        public String toString()
		{
            return (name != null) ? name : objId;
		}
	}


	class CrossReferenceListCellRenderer extends DefaultListCellRenderer
	{

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The colors are reset to the list's own, so selected rows are not highlighted.
			Component rv = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			rv.setForeground(list.getForeground());
			rv.setBackground(list.getBackground());
			if (null == value)
			{
				return rv;
			}
			if (false == value instanceof CrossReferenceListItem)
			{
				return rv;
			}
			CrossReferenceListItem item = (CrossReferenceListItem)value;
            // "POLICY" items get the policy icon; every other type gets the situation icon.
            Image situmage = ICON_SITUATION;
            if (true == item.objType.equals("POLICY"))
            {
                situmage = ICON_POLICY;
            } 
            AugmentedImageIcon augmentedIcon;
            if (false == item.processed)
            {
   				augmentedIcon = new AugmentedImageIcon(situmage);
   			}
			else
            {
  				augmentedIcon = new AugmentedImageIcon(situmage, ICON_GLYPH_CHECKMARK, 6, 20);
			}
   			// DefaultListCellRenderer returns itself, so setting the icon here changes rv.
   			setIcon(augmentedIcon);
			return rv;
		}
	}


	class CrossReferenceListTransferable implements Transferable
	{
		String data;

        CrossReferenceListTransferable(DefaultListModel model)
		{
			// One line per item: type, a tab, then name or objId, then a newline; a "POLICY" item
			// named "P1" gives "POLICY\tP1\n".
			StringBuffer sb = new StringBuffer();
			CrossReferenceListItem item;
			for (int i = 0; i < model.size(); ++i)
			{
				item = (CrossReferenceListItem) model.elementAt(i);
                sb.append(item.objType)
                  .append("\t")
                  .append((item.name != null) ? item.name : item.objId)
				  .append("\n");
			}
			// The text is fixed at construction, so later changes to the model do not change what
			// was copied.
			data = sb.toString();
		}


		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { DataFlavor.stringFlavor };

		}


		public boolean isDataFlavorSupported(DataFlavor f)
		{
			return f.equals(DataFlavor.stringFlavor);
		}


		/**
		 * Returns the text built at construction.
		 */
		public Object getTransferData(DataFlavor f)
		{
			return data;
		}
	}
}

/*
 * Hosts the navigator view editor panel in a resizable dialog whose only standard button is Close.
 * The constructor loads the panel through loadPanel, which passes this dialog to the panel's
 * handler as its data. It then places the panel, sets a fixed size, splits the editor pane evenly
 * and centers the window. If the panel cannot be loaded, construction fails. editAction ends and
 * closes the dialog, editHelp opens a help topic, and cleanup releases the panel and the
 * references.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JSplitPane;

public class NavigatorViewEditorDialog extends DialogAdapter
{


   private static final Unit unit = new Unit("NavigatorViewEditorDialog", "candle.fw.pres.dialogs", "1.3");

   private CPanel panel;
   private CPanelHandler panelHandler;
   Navigator navigator;

   /**
    * NavigatorViewEditorDialog handles the Standard Buttons for the Navigator View Editor
    * @param parent
    * @param title
    * @param viewEditor
    */
   public NavigatorViewEditorDialog(Container parent, String title, Navigator viewEditor)
   {
	super(parent, true, 0, true);

	   Function function = unit.entry(entryOf.Public, "NavigatorViewEditorDialog(Container,String,Navigator)");

	   setTitle(title);

	   // add standard buttons
   	Array buttons = new Array();
	buttons.add(new Integer(8));
	buttons.add(new JButton(ResString.getString("CLOSE")));


	   getButtonPanel().setButtonPanel(buttons);

	   navigator = viewEditor;

	   setResizable(true);

	   // load panel after dialog is created
	   panel = loadPanel();
	   if (panel != null)
	   {
		   getClientPane().add(panel,BorderLayout.CENTER);
		   getWindow().pack();
		   setStatus(" ");
		   Window window = getWindow();
		   // The fixed size is applied after pack, so it replaces the packed size, and the divider
		   // below is computed from it.
		   window.setSize(new Dimension(600, 500));


		  // The split pane is looked up by the handler's root container id; if it is not found,
		  // the divider keeps its default position.
		  JSplitPane splitPane = (JSplitPane)panel.getComponent(NavigatorViewEditorPanelHandler.RootContainerId);

		   if (splitPane != null)
		   {
			   // Integer arithmetic: a width of 600 gives (600 - 19) / 2 - 1 = 290 - 1 = 289.
			   splitPane.setDividerLocation((window.getSize().width - 19) / 2 - 1);
		   }

		   //Center the Dialogue on the screen
		   Toolkit tk = dialog.getToolkit();
		   Dimension screenSize = tk.getScreenSize();

		   // Centers the window on the screen: a 1024-pixel-wide screen and a 600-pixel window
		   // give x = (1024 - 600) / 2 = 212.
		   dialog.setLocation( (screenSize.width - getWindow().getSize().width) / 2,
	     	   (screenSize.height - getWindow().getSize().height) / 2 );

	   }
	   else
	   {
		   // error - no panel
		   if (function.isTracing(classOf.Error)) function.print("Error: Construction of Navigator View Editor dialog has failed");
		   // Without a panel, the constructor throws instead of returning an empty dialog.
		   throw new FailedOperationException();
	   }

	   function.exit();
   }


   /**
    * Handle the Close button for the Navigator View Editor
    */
   public void editAction(EditEvent event)
   {

	Function function = unit.entry(entryOf.Public, "editAction(EditEvent)");

	// close dialog
	end();
	close();

	function.exit();

   }

   /**
    * Handle the HELP button
    */
   public void editHelp(EditEvent event)
   {

	Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");

	HelpManager.loadTopic("kfw.dialog.editnavigatorviews", null);

	function.exit();

   }


   /**
    * Clean up the Navigator View Editor dialog
     */
    public void cleanup()
    {
	super.cleanup();
	if (panel != null)
	{
	    // The panel is cleaned up only if it was loaded, and the fields are cleared after the
	    // superclass cleanup.
	    panel.cleanup();
	}
	panel = null;

	panelHandler = null;
	navigator = null;
    }

   private CPanel loadPanel()
   {

	   Function function = unit.entry(entryOf.Private, "loadPanel()");

	   panel = KfwBundle.getBundle().getPanel("panels/NavigatorViewEditorPanel.ser", false);

	   if (panel != null)
	   {
		   // setup panel
		   panelHandler = panel.getClassHandler();
		   // The handler gets this dialog as its data, so the panel can reach the dialog.
		   panelHandler.setData(this);
	   }

	   return (CPanel)function.exitFunction(panel);
   }
}

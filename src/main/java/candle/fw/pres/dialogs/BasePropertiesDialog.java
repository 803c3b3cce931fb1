package candle.fw.pres.dialogs;

import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.TreeCellRendererAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
* A base class for properties dialogs.
*
* @see DialogAdapter
*/

public abstract class BasePropertiesDialog extends DialogAdapter implements ModelSelectListener
{
  private static boolean repaintOnFocus = false;
  static Unit unit = null;

  /**
  * Compose this dialog with a tree navigator adapater.
  * @param parent The dialog's parent.
  * @param modal Whether this dialog is modal.
  * @param buttonType Button type of this dialog.
  * @param needCancel Whether a cancel button should be added.
  */
  public BasePropertiesDialog(Container parent, boolean modal,  int buttonType, boolean needCancel)
  {
    // A delegating this(...) call must come first, so the trace entry is recorded only after the
    // full constructor below has finished.
    this(parent, modal, buttonType, needCancel, TreeAdapter.make());
    Function f = unit.entry(entryOf.Public,"BasePropertiesDialog(Container,boolean," +
      "int,boolean");
    f.exit();
  }


  /**
  * Compose this dialog with the parameter navigator adapater.
  * @param parent The dialog's parent.
  * @param modal Whether this dialog is modal.
  * @param buttonType Button type of this dialog.
  * @param needCancel Whether a cancel button should be added.
  * @param navigator The dialog's navigator adapter. May be null.
  */
  public BasePropertiesDialog(Container parent, boolean modal,  int buttonType, boolean needCancel, PresentationAdapter navigator) {
        super(parent, modal, buttonType, needCancel);
        Function f = unit.entry(entryOf.Public,"BasePropertiesDialog(Container,boolean," +
      "int,boolean,PresentationAdapter");


        int width = 860;
        int height = 680;

        // Centers the fixed 860x680 dialog on the screen. On a 1920x1080 screen, x = (1920-860)/2
        // = 530 and y = (1080-680)/2 = 200. A screen smaller than the dialog gives negative
        // coordinates.
        Component dialog = (Component) getLayoutComponent();
        if (dialog != null) {
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
          dialog.setSize(new Dimension(width, height));
          int x = (screenSize.width - width) / 2;
          int y = (screenSize.height - height) / 2;
          dialog.setLocation(new Point(x, y));
        }

        // The splitter must exist before setNavigatorAdapter runs, because the navigator is
        // inserted into it at index 0.
        mainSplitterAdapter = SplitterAdapter.make();
        mainSplitterAdapter.setLayoutConstraints(new String("Center"));
        mainSplitterAdapter.setOrientation(0);
        mainSplitterAdapter.setDividerLocation(220);
        mainSplitterAdapter.setIgnoreToolBarToggle(true);
        addAdapter(mainSplitterAdapter);


        // With a null navigator, slot 0 of the splitter stays empty until setNavigatorAdapter is
        // called. Methods that use navigatorAdapter directly will then fail.
        if (navigator != null)
        {
          setNavigatorAdapter(navigator);
        }
        f.exit();
  }


  public void registerComponentListeners()
  {
    Function f = unit.entry(entryOf.Public, "registerComponentListeners()");
    super.registerComponentListeners();

    // Repaint the dialog whenever its window gets focus.
    if (repaintOnFocus)
    {
      // The listener removes itself when the window closes, so it does not outlive the dialog.
      getWindow().addWindowListener(new RepaintWindowListener());
    }
    f.exit();
  }


  /**
  * Specify the navigator adapter of this dialog and put it first in the
  * main splitter.
  */
  public void setNavigatorAdapter(PresentationAdapter navigator)
  {
    Function f = unit.entry(entryOf.Public, "setNavigatorAdapter");
    // navigator must not be null. It is used straight away, and the dialog registers itself for
    // its model selection events, which cleanup removes again.
    navigatorAdapter = navigator;

    navigatorAdapter.setNavigator(true);

    navigatorAdapter.registerComponentListeners();
    navigatorAdapter.addModelSelectListener(this);

    navigator.putProperty("-4006", Boolean.FALSE);

    // Index 0 holds the navigator. Index 1 is where setEditAdapter puts the content, and
    // getEditAdapter looks there.
    mainSplitterAdapter.addAdapter(navigator, 0);
    f.exit();
  }

  public PresentationAdapter getNavigatorAdapter()
  {
    Function f = unit.entry(entryOf.Public, "getNavigatorAdapter");
      if (f.isTracing(classOf.Detail))
      {
        if (navigatorAdapter == null)
        {
          f.print("navigatorAdapter is null");
        }
        else
        {
          f.print("navigatorAdaptor is Adapter "+navigatorAdapter.adapterID);
        }
      }
    return (PresentationAdapter) f.exitFunction(navigatorAdapter);
  }




  /**
  * Specify the model to use in the navigation presentation adapter.
  */
  public void setNavigatorModel(PBasedModel model)
  {
    Function f = unit.entry(entryOf.Public, "setNavigatorModel");
    if (f.isTracing(classOf.Detail))
    {
      f.print("BasePropertiesDialog navigatorAdapter is Adapter "+navigatorAdapter.adapterID);
    }
    // navigatorAdapter must already be set. Its component is cast to JTree, and its renderer to
    // TreeCellRendererAdapter.
    navigatorAdapter.setModel(model);

      // Set the navigator to not use shared augmentation
      JTree tree = (JTree)navigatorAdapter.getComponent();
      ((TreeCellRendererAdapter)tree.getCellRenderer()).enableSharedNodeAugmentation(false);

    // force components to align to model
      navigatorAdapter.updateComponentFromModel();
    f.exit();
  }

  /**
  * Get the navigator model to use in the navigation presentation adapter.
  */
  public PBasedModel getNavigatorModel()
  {
    if (navigatorAdapter != null)
    {
      return navigatorAdapter.getModel();
    }

    return null;
  }



    /**
     * Does nothing by default. In subclasses, this method should update the
     * content area to reflect the model selected in the navigation tree.
   */
    public void modelSelected(ModelEvent oe) {
    }

    /**
     * Called when the model associated with the tree of the navigation adapter was
     * changed. Does nothing by default.
     * @see ModelSelectListener
     */
    public void modelOpened(ModelEvent oe) {

    }


  /**
   * Lays out only the main splitter and everything it holds.
   */
  public void layout(boolean force)
  {
    Function f = unit.entry(entryOf.Public, "layout(boolean)");
    mainSplitterAdapter.layout(force);
    f.exit();
  }

  /**
  * Add the parameter edit adapter to this dialog.
  * @param editAdapter The edit adapter to add.
  */
  public void setEditAdapter(EditAdapter editAdapter)
  {
    Function f = unit.entry(entryOf.Public, "setEditAdapter(EditAdapter)");
    if (editAdapter != null)
    {
      // A null editAdapter leaves the splitter unchanged.
      mainSplitterAdapter.addAdapter(editAdapter, 1);
    }
    f.exit();
  }

  public void setPresentationAdapter(PresentationAdapter presentationAdapter, int index)
  {
    Function f = unit.entry(entryOf.Public, "setPresentationAdapter(PresentationAdapter)");
    if (presentationAdapter != null)
    {
      mainSplitterAdapter.addAdapter(presentationAdapter, index);
    }
    f.exit();
  }

  public void removePresentationAdapter(PresentationAdapter presentationAdapter)
  {
    Function f = unit.entry(entryOf.Public, "removePresentationAdapter(PresentationAdapter)");
    if (presentationAdapter != null)
    {
      mainSplitterAdapter.removeAdapter(presentationAdapter);
    }
    f.exit();
  }



  /**
  * Remove any currently set edit adapter.
  */
  public void removeEditAdapter()
  {
    Function f = unit.entry(entryOf.Public, "removeEditAdapter()");

    if (f.isTracing(classOf.Detail))
    {
      f.print("Removing EditAdapter for BasePropertiesDialog Adapter "+adapterID);
    }
    // The context argument is not used. The edit adapter is whatever EditAdapter sits at splitter
    // index 1.
    Adapter editAdapter = getEditAdapter(getAppContext());

    if (editAdapter != null)
    {

      if (f.isTracing(classOf.Detail))
      {
        f.print("EditAdapter for BasePropertiesDialog is Adapter "+editAdapter.adapterID);
        f.print("Removing EditAdapter for mainSplitterAdapter Adapter "+mainSplitterAdapter.adapterID);
      }
      // The adapter is removed from the splitter first. The client adapter is then asked to drop
      // it too.
      mainSplitterAdapter.removeAdapter(editAdapter);

      // Protect against an infinite loop: don't call removeEditAdapter()
      // on the client adapter when it is this dialog itself.

      Adapter clientAdapter = editAdapter.getClientAdapter();
      // Calling back into this dialog would recurse into this same method without end.
      if (clientAdapter == this)
      {
        if (f.isTracing(classOf.Detail))
        {
          f.print("EditAdapter clientAdapter same as BasePropertiesDialog Adapter "+clientAdapter.adapterID);
        }
      }
      else
      {
        if (f.isTracing(classOf.Detail))
        {
          f.print("ClientAdapter for BasePropertiesDialog is Adapter "+clientAdapter.adapterID);
          f.print("Removing EditAdapter for ClientAdapter Adapter "+clientAdapter.adapterID);
        }
        clientAdapter.removeEditAdapter();
      }
    }
    f.exit();
  }



  /**
  * Returns the edit adapter at index 1 of the main splitter.
  * @return  The edit adapter, or null if that adapter is not an edit adapter.
  */
  public Adapter getEditAdapter(CNPAppContext c)
  {
        Function f = unit.entry(entryOf.Public, "getEditAdapter()");
        EditAdapter eAdapter = null;
        // A component at index 1 that is not an EditAdapter gives null, the same as an empty slot.
        PresentationAdapter pAdapter = getPresentationAdapter(1);
        if (pAdapter instanceof EditAdapter )
        {
          eAdapter = (EditAdapter) pAdapter;
        }
        return (Adapter) f.exitFunction(eAdapter);
  }

    public PresentationAdapter getPresentationAdapter(int i)
    {
        Function f = unit.entry(entryOf.Public, "getPresentationAdapter()");
        PresentationAdapter pAdapter = (PresentationAdapter)  mainSplitterAdapter.getAdapter(i);
        if (f.isTracing(classOf.Detail))
        {
          if (pAdapter == null)
          {
            f.print("Adapter returned by getPresentationAdapter is null");
          }
          else
          {
            f.print("Adapter "+pAdapter.adapterID+" returned by getPresentationAdapter");
          }
        }
        return (PresentationAdapter) f.exitFunction(pAdapter);
    }



  /**
  * For use by subclasses.  This will return the navigation adapter component,
  * if there is one.  Override if desired.
  */
  @Override
  protected Component getInitialFocusComponent()
  {
    Component containedComponent = null;

    if (navigatorAdapter != null)
    {
      containedComponent = (Component) navigatorAdapter.getComponent();
    }

    return containedComponent;
  }



  public void cleanup()
  {
    Function f = unit.entry(entryOf.Public, "cleanup()");
    // Listeners are detached before the references are cleared. After this, the splitter is null,
    // and methods that use it will fail.
    super.cleanup();

    if (navigatorAdapter != null)
    {
      navigatorAdapter.removeModelSelectListener(this);
    }

    if (mainSplitterAdapter != null)
    {
      mainSplitterAdapter.end();
      mainSplitterAdapter = null;
    }
    navigatorAdapter = null;

    if (pleaseWaitPanel != null)
    {
      pleaseWaitPanel.cleanup();
      pleaseWaitPanel = null;
    }

    // browser is static, so it is ended only when no helper panel shows it: super.cleanup() above
    // emptied this dialog's panes, while a helper panel of another dialog keeps it showing.
    if (browser != null && !((Component)browser.getComponent()).isShowing())
    {
      browser.deregisterComponentListeners();
      browser.end();
      browser = null;
    }

    f.exit();
  }


  protected void setPleaseWaitPanel(String message, int index)
  {
    Function f = unit.entry(entryOf.Public, "setPleaseWaitPanel(String,int)");
    // A new panel is built on every call. Whatever the slot at index holds is removed and
    // replaced, then layout is forced so the message shows at once.
    pleaseWaitPanel = new PanelAdapter();
    pleaseWaitPanel.setSplittable(false);
    JPanel view = new JPanel();
    JLabel label = new JLabel(message);

    // Glue on both sides centers the label horizontally.
    view.setLayout(new BoxLayout(view, BoxLayout.X_AXIS));
    view.add(Box.createHorizontalGlue());
    view.add(label);
    view.add(Box.createHorizontalGlue());

    pleaseWaitPanel.addComponent(view);
    // If currently contains a different view, remove it
    if (getPresentationAdapter(index) != pleaseWaitPanel)
    {
      removePresentationAdapter(getPresentationAdapter(index));
    }

    setPresentationAdapter(pleaseWaitPanel, index);

    layout(true);
    f.exit();
  }

  public static PanelAdapter createHelperPanel(String innerTitle, String content, java.awt.Image image)
  {
    return _createHelperPanel(innerTitle, null, content, image);
  }

  public static PanelAdapter createHelperPanel(String description, String url)
  {
    return _createHelperPanel(description, url, null, null);
  }

  public static void setHelperText(PanelAdapter helperPanel, String text)
  {
    // While any URL helper panel exists, the shared browser takes priority. text is then treated
    // as a location, and helperPanel is ignored.
    if (browser != null)
    {
      browser.gotoLocation(text);
    }
    else
    if (helperPanel != null)
    {
      Container helpPanel = (Container)helperPanel.getComponent();

      // Only the first child is updated, and only if it is a text component, as created for a
      // content helper panel.
      if (helpPanel != null && helpPanel.getComponentCount() > 0)
      {
        Component c = helpPanel.getComponent(0);

        if (c instanceof JTextComponent)
        {
          ((JTextComponent)c).setText(text);
        }
      }
    }
  }

  private static Bundle bundle = KfwBundle.getBundle();
  private static Font helpTitleFont = new Font("Dialog", Font.PLAIN, 12);
  private static Font helpTextFont = new Font("Dialog", Font.PLAIN, 16);
  private static BrowserAdapter browser = null;

  /**
   * There are two modes. With url == null, the content goes in a grid bag row. With a url, a
   * browser is added using BorderLayout constraints, and gbc stays null.
   */
  private static PanelAdapter _createHelperPanel(String description, String url, String content, java.awt.Image image)
  {
    GridBagConstraints gbc = null;
    PanelAdapter helperPanel = new PanelAdapter();
    helperPanel.setSplittable(false);
    JPanel view = (JPanel)helperPanel.getComponent();
    if (url == null)
    {
      view.setLayout(new GridBagLayout());
      gbc = new GridBagConstraints();

      gbc.gridy = 0;
      // gridy 0 with a RELATIVE gridx places each added component to the right of the last one in
      // a single row.
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weighty = 0;
      gbc.weightx = 0;
    }

    view.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                    description != null ? description : "",
                                                    TitledBorder.LEFT,
                                                    TitledBorder.DEFAULT_POSITION,
                                                    helpTitleFont,
                                                    Colors.borderTextForeground()) );

    if (content != null)
    {
      JTextArea textArea = new JTextArea();

      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setFont(helpTextFont);
      textArea.setMargin(new Insets(5,5,5,5));
      // A null description shows an empty title rather than failing.
      textArea.setText(content != null ? content : "");
      textArea.setEditable(false);
      textArea.setBackground(SystemColor.control);
      // The text area is read-only and uses the control background, so it looks like a label that
      // wraps words.
      view.add(textArea, gbc);
    }
    if (image != null)
    {
      view.add(new JLabel(new ImageIcon(image)), gbc);
      // GridBagLayout copies constraints when a component is added. This weight applies only to
      // components added afterwards, not to the image.
      gbc.weightx = 1;
    }

    if (url != null)
    {
      // The browser is stored in a static field. A second URL helper panel replaces the browser of
      // the first.
      browser = new BrowserAdapter(url);
      browser.updateComponentFromState();
      browser.registerComponentListeners();

      // The mini toolbar goes above the browser view.
      view.add((Component)browser.buildMiniToolBar().getComponent(), BorderLayout.NORTH);
      view.add((Component)browser.getComponent(), BorderLayout.CENTER);
    }

    return helperPanel;
  }

  private PanelAdapter pleaseWaitPanel = null;


  /**
   * Used to split the navigator and edit area of this dialog.
   */
  private SplitterAdapter mainSplitterAdapter;

  /**
   * Maintain a reference to the dialog's navigator adapter.
   * Set in setNavigatorAdapter().
   */
  private PresentationAdapter navigatorAdapter;

  /**
   * Repaints the dialog whenever its window is activated.
   */
  private class RepaintWindowListener extends java.awt.event.WindowAdapter
  {
    /**
     * Only installed when repaintOnFocus is set in the static initializer.
     */
    public void windowActivated(java.awt.event.WindowEvent we){
      repaintComponent();
    }

  public void windowClosed(java.awt.event.WindowEvent we)
  {
    Window w = we.getWindow();
    w.removeWindowListener(this);
  }
}

  /**
   * Runs once when the class loads, before any constructor. Every method traces through unit, so
   * it must be set here. The declaration above only gives it a null default. Repainting on focus
   * is turned on only for browser clients, and only when java.version is known and does not
   * contain "1.5".
   */
  static
  {
    unit = new Unit("BasePropertiesDialog", "candle.fw.pres.dialogs", "1.6");
    if (CNPGlobalAppContext.isBrowserClient())
    {
      String javalevel = System.getProperty("java.version");
      //  Repaint on focus unless the current JDK is 1.5.
      if (javalevel != null  && javalevel.indexOf("1.5") == -1)
      {
        repaintOnFocus = true;
      }
    }
  }
}

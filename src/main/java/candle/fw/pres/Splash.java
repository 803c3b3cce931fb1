package candle.fw.pres;

import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.swing.ImagePanel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

/** <I>Splash</I> is implemented as an AWT Window component containing an ImagePanel.
*  It is owned by the frame of the given parent Container and has no window
*  decorations or menu bar.  It is given the image to be displayed, an ActionListener to be
*  executed when the Splash screen is terminated, and an indication of how long to display the
*  Splash screen before terminating if no user action.
*
* <p>Besides the image, Splash shows the copyright text and the client version and build.
* When no delay is given, any key press or mouse click terminates the Splash screen.
*/
public class Splash extends Window implements java.awt.KeyEventDispatcher, java.awt.event.MouseListener
{
/** A trace unit  for debugging this class. */
static Unit unit = null;

/** Default delay in seconds before terminating the splash screen - when applicable. */
private static final int DEFAULT_DELAY = 2;

//Progressive message display
private static final URL ANIMATION_URL = KfwImageBundle.class.getResource("images/progressLine.gif");
private static final Font textFont = new Font("Dialog", Font.PLAIN, 12);
private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

//Splash screen termination timers
private Timer _timer = null;
private ActionListener _callbackListener = null;
private ActionListener _timerListener = null;

//Indicator if the prerequisites are loaded
private boolean _preqsLoaded = false;
//Image containing the animation
private Image _aniImage = null;

static
{
	unit = new Unit("Splash", "candle.fw.pres", "1.5.1.10");
}

/** 
 * Creates a new temporary <code>Splash</code> screen.
 *
 * @param container the parent Container (usually an applet or a frame); not null
 * @param splashImage the Image to display when the Splash screen is created
 * @param delay the number of seconds after which to terminate the Splash screen, as long as no
 * user action terminate it befor. 0 (zero) requests no auto-termination. Negative values are treated
 * as 0.
 * @param callbackListener listener to be executed when splash screen terminates. May be null.
 * @param description description of the collection before the version information added to the Splash
 * screen. If null, not used.
 */
public Splash(Container container, Image splashImage, int delay, ActionListener callbackListener, String description)
{
	// The owner is the Frame that WindowAdapter.getFrame returns for the container; the window
	// closes and is disposed together with that frame.
	super(WindowAdapter.getFrame(container));
	Function f = unit.entry(entryOf.Public, "Splash(Container,Image,int,ActionListener,String");

	StringBuffer text = new StringBuffer(FixMessageFormat.format(msgBundle.getString("ACC_VERSION_LABEL"), new Object[] {System.getProperty("client.version")}));
	JTextArea textArea = null;
	JLabel release_version = new JLabel();
	JLabel build_version = new JLabel(FixMessageFormat.format(msgBundle.getString("ACC_BUILD_LABEL"), new Object[] {System.getProperty("client.build")}));
	JScrollPane scrollCopyright = null;
	
	//Layout the panel with text - use ImagePanel as base layer
	ImagePanel imagePanel = new ImagePanel(splashImage);
	textArea = new JTextArea(msgBundle.getString("LOCALIZED_COPYRIGHT"),4,55);
	scrollCopyright = new JScrollPane(textArea);

	if (description != null)
	{
		text.insert(0,description + " ");
	}
	
	
	release_version.setText(text.toString());
	textArea.setWrapStyleWord(true);
	textArea.setLineWrap(true);
	textArea.setEditable(false);
	textArea.setFont(textFont);
	scrollCopyright.setBorder(null);
	release_version.setFont(textFont);
	build_version.setFont(textFont);
	imagePanel.addComponentAt(scrollCopyright, 20, 300);
	imagePanel.addComponentAt(release_version, 20, 405);	
	imagePanel.addComponentAt(build_version, 20, 420);
	
	setLayout(new java.awt.BorderLayout());
	add(imagePanel, java.awt.BorderLayout.CENTER);

	
	_callbackListener = callbackListener;

	if (delay > 0)
	{
		//Set a timer that will auto terminate the splash screen after the delay
		_timerListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (_preqsLoaded)
				{
					terminate();	
				}
				else
				{
					// Prerequisites are not yet loaded, so the timeout is postponed by a whole
					// delay rather than ending the splash early; it keeps re-arming until the
					// constructor sets _preqsLoaded.
					_timer.restart();
				}
			}
		};
		// Delay is in seconds and Timer takes milliseconds: a delay of 2 gives 2000 ms. A large
		// delay can overflow the int product.
		_timer = new Timer(delay * 1000, _timerListener);
	}

	/* Set the size and position (centered)*/
	Dimension dScreen = getToolkit().getScreenSize();
	// Sizing uses the image's own width and height; the ImageIcon waits for the image to load
	// so these are known before the window is sized.
	ImageIcon splashIcon = new ImageIcon(splashImage);
	Dimension dFrame = new Dimension(splashIcon.getIconWidth(), splashIcon.getIconHeight());

	//Make sure the Splash screen is no larger than the screen
	if (dFrame.height > dScreen.height)
	{
		dFrame.height = dScreen.height;
	}
	if (dFrame.width > dScreen.width)
	{
		dFrame.width = dScreen.width;
	}
	setSize(dFrame);
	// Centered on the screen: a 1280x1024 screen and a 500x450 image give location (390, 287).
	setLocation((dScreen.width-dFrame.width)/2,(dScreen.height-dFrame.height)/2);


	if (delay > 0)
	{
		//Start the time and show progressive display
		_timer.start();
		_aniImage = new ImageIcon(ANIMATION_URL).getImage();
	}
	else
	{
		//Listen for any interaction and terminate the Splash screen if so
		requestFocus();
		addMouseListener(this);
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
	}
	
	setVisible(true);
	
	//All initialization is complete. Waiting for interaction from user or timeout.	
	BrowserAdapter.getBrowserInstance().getComponent();
	// Set only after the window is visible and the browser component has been fetched, so a timer
	// tick before this point restarts the timer instead of terminating.
	_preqsLoaded = true;
	f.exit();
}

/** 
 * Creates a new temporary <code>Splash</code> screen.
 *
 * @param container the parent Container (usually an applet or a frame); not null
 * @param splashImage the Image to display when the Splash screen is created
 * @param delay the number of seconds after which to terminate the Splash screen, as long as no
 * user action terminate it befor. 0 (zero) requests no auto-termination. Negative values are treated
 * as 0.
 * @param callbackListener listener to be executed when splash screen terminates. May be null.
 */
public Splash(Container container, Image splashImage, int delay, ActionListener callbackListener)
{
	this(container, splashImage, delay, callbackListener, null);
}


/**
 * Creates a new Splash window with the image provided as the sole decorations; 
 * Splash is initially visible, terminates after the default delay and has no call-back listener.
 * @param frame the owner (non-null) of Splash- usually the main application window
 * @param splashImage the image to display as the sole decorations of Splash
 */
public Splash(JFrame frame, Image splashImage)
{
	this(frame, splashImage, DEFAULT_DELAY, null, null);

}	// end Splash(JFrame,Image)


/**
 * {@inheritDoc}
 */
public boolean dispatchKeyEvent(KeyEvent e)
{
	this.terminate();
	// Returning true consumes the key, so no other component receives the key that closed the
	// splash.
	return true;
}

public void mouseClicked(MouseEvent e)
{
	this.terminate();
}
public void mouseEntered(MouseEvent e)
{
}
public void mouseExited(MouseEvent e)
{
}
public void mousePressed(MouseEvent e)
{
}
public void mouseReleased(MouseEvent e)
{
}



public void paint(Graphics g)
{
	super.paint(g);	//ensures all components draw themselves

	//Paint the progress image if available
	if (_aniImage != null)
	{
		g.drawImage(_aniImage, 20, 370, this);
	}
}

/**
 * Overridden so that repaints don't produce flashing.
 */
public void update(Graphics g)
{
	if (_aniImage != null)
	{
		g.drawImage(_aniImage, 20, 370, this);
	}
}


/**
 * The Splash screen has reached its timeout or an input event has triggered it.
 */ 
private void terminate()
{
	Function f = unit.entry(entryOf.Private, "terminate()");
	// The timer is stopped first so a pending tick cannot call terminate a second time while this
	// one runs.
	stopTimer();
	setVisible(false);
	removeMouseListener(this);
	java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
	if (_callbackListener != null)
	{
		// The callback runs while the window is hidden but not yet disposed, with event id 0 and a
		// null command.
		_callbackListener.actionPerformed(new ActionEvent(this, 0, null));
	}

	Component[] components = this.getComponents();
	for (int i = 0; i < components.length; i++)
	{
		if (components[i] != null)
		{
			getInputContext().removeNotify(components[i]);
		}
	}
	// Input context notifications are cleared for each child and then for the window before the
	// native peer is released and the window disposed.
	getInputContext().removeNotify(this);
	removeNotify();
	dispose();
	f.exit();
}

private void stopTimer()
{
	if (_timer != null)
	{
		// The listener is removed and both fields cleared so that a second stopTimer call does
		// nothing.
		_timer.stop();
		if (_timerListener != null)
		{
			_timer.removeActionListener(_timerListener);
		}
		_timer = null;
		_timerListener = null;
	}
}
}	 // end Splash

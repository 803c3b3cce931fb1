/*
 * Builds a panel for editing browser home settings: a home text field, three radio buttons and a
 * checkbox inside one titled grid. updateFromEditState loads the adapter's home and menu options
 * into the widgets. The action listener keeps currentOption, currentMenuOption and the home text
 * in step with clicks, and updateStateFromComponent writes those values back as properties of the
 * edit state. registerComponentListeners must run before updateFromEditState, or the programmatic
 * click never reaches actionPerformed. cleanup nulls the widgets, so it must come last.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * BrowserPropertieslPanel Dialog
 *
 */

public class BrowserPropertieslPanel extends EditAdapter
        implements ActionListener, KfwIds 
{
    
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    
    
    private static final Bundle kfwBundle = KfwBundle.getBundle();
    private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    
    static Unit unit = new Unit("BrowserPropertieslPanel","candle.fw.pres.dialogs","1.2");
    
    /**
     * Outer container returned by getComponent; the options panel sits in its NORTH region, so
     * extra height stays below it.
     */
    JPanel panel = new JPanel(new BorderLayout());
    
    // Button group
    ButtonGroup bg = new ButtonGroup();
    
    // Diff options to select
    JRadioButton []buttons = {
        new JRadioButton(kfwBundle.getString("KFWBRSR000")),
        new JRadioButton(kfwBundle.getString("KFWBRSR001")),
        new JRadioButton(kfwBundle.getString("KFWBRSR002"))
    };
    
    // The home field
    JTextField home = new JTextField();
    
    // The checkbox
    JCheckBox checkbox = new JCheckBox();
    
    // Current selections
    //  -- decision (integer)
    //  -- display menu (boolean)
    
    int     currentOption;
    /**
     * Both values change only in actionPerformed, and they are what updateStateFromComponent
     * saves.
     */
    boolean currentMenuOption;
    
    public BrowserPropertieslPanel()
    {
        Function function = unit.entry(entryOf.Public,"BrowserPropertieslPanel()");
        
        panel.add(getOptionsPanel(),BorderLayout.NORTH);
        
        function.exit();
    }
    
    public Object getComponent()
    {
        return panel;
    }
    
    public void updateFromEditState()
    {
        BrowserAdapter da = (BrowserAdapter)getEditDef();
        {
            // doClick selects the button and, if listeners are registered, fires actionPerformed,
            // which sets currentOption and refills the home field; an option outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            buttons[da.getHomeOption()].doClick();
            // setSelected fires no ActionEvent, so currentMenuOption is not changed by this line.
            checkbox.setSelected(da.getMenuOption());
            
        }
        
    }
    
    public void validate() throws InvalidObjException
    {
        // An empty home field fails validation, and the exception carries the field itself.
        if(home.getText().length()==0)
            throw new InvalidObjException(home);
    }
    
    public void updateStateFromComponent()
    {
         MutablePBased psrc=getEditState();
         
         // Saves the home text, the option as an Integer and the menu flag as a Boolean under
         // numeric-string keys.
         psrc.putProperty("-5300",home.getText());
         psrc.putProperty("-5305",new Integer( currentOption) );
         psrc.putProperty("-5306",new Boolean( currentMenuOption) );
        
    }
    
    public void registerComponentListeners()
    {
        Function function = unit.entry(entryOf.Public,"registerComponentListeners()");
        
        // Register to each button
        for (int i = 0; i < buttons.length;i++)
        {
            buttons[i].addActionListener(this);
        }
        // Register the checkbox
        checkbox.addActionListener(this);
        
        function.exit();
    }
    
    /**
     * @returns <code>false</code> since this custom dialog will perform this.
     */
    
    public boolean shouldUpdateState()
    {
        return false;
    }
    
    /**
     * @returns <code>false</code> since this custom dialog will perform this.
     */
    
    public boolean shouldUpdateModel()
    {
        return false;
    }

    public void actionPerformed(ActionEvent event)
    { 
        BrowserAdapter da=(BrowserAdapter)getClientAdapter();
        
        int x;
        
        // Find out if the button is tied 
        Object obj = event.getSource();
        
        // Is the object a radio button or is the object a check box
        if (obj instanceof JRadioButton)
        {
            
            try 
            {
                // The action command is the button index set in getOptionsPanel, for example "2"
                // for the third button; if parsing fails, option 0 is used.
                x = Integer.parseInt(((AbstractButton)obj).getActionCommand());
            }
            catch (Exception e) 
            {
                x = 0;
            }
            // The home text is then taken from the adapter for the chosen option, and only option
            // 2, the third button, leaves the field editable.
            currentOption=x;
            // Set the appropriate text
            home.setText(da.getHomeURL(currentOption,false));
            
            // Set user editability.
            home.setEditable(currentOption == 2);
        }
        else
        // The obj is a JCheckBox
        {
            // Any source that is not a radio button is taken to be the checkbox, the only other
            // component this panel registers with.
            currentMenuOption = ((JCheckBox) obj).isSelected();
        }   
    }
    
    private  JPanel  getOptionsPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints= new GridBagConstraints();
        String va=ResString.getString("HOME");
        
        panel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                kfwBundle.getString("KFWcp0100"),
                TitledBorder.LEFT,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.PLAIN, 12),Colors.borderTextForeground()
        ));
        
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.RELATIVE;
        constraints.insets = new Insets(4, 4,0,4);
        constraints.weightx=0.0f;
        constraints.weighty=0.0f;
        
        constraints.gridx=0;
        constraints.gridy=0;
        home.setToolTipText(va);
        panel.add(new JLabel(va+":"), constraints);
        
        
        constraints.weightx=1.0f;
        constraints.gridx=GridBagConstraints.RELATIVE ;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the home field takes the rest of
        // row 0 and, with weightx 1, absorbs extra width.
        constraints.gridwidth=0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(home,constraints);
        
        for (int i = 0; i < buttons.length; i++)
        {
            
            // Each button gets its own row below the home field, rows 1 to 3, reusing the
            // remainder width and horizontal fill.
            constraints.gridy = i+1;
            // Set the button's action command
            buttons[i].setActionCommand(String.valueOf(i));
            
            panel.add(buttons[i], constraints);
            
            // Adding the buttons to one ButtonGroup makes them mutually exclusive.
            bg.add(buttons[i]);
        }
        // gridy is 3 after the loop, so the checkbox lands on row 4, and ipady pads its height.
        constraints.gridy++;
        constraints.ipady=20;
        checkbox.setText( kfwBundle.getString("KFWBRSR003") );
        panel.add(checkbox, constraints);
        return panel;
        
    }
    
    public ResourceGroup createResourceGroup()
    {
        Function function = unit.entry(entryOf.Public,"createResourceGroup()");
        ResourceGroup rg=new ResourceGroup("STYLE");
        // The group is stored on this adapter under key "-1031" and also returned through the
        // trace exit.
        putProperty("-1031",rg);

        return (ResourceGroup)function.exitFunction(rg);
    }
    
    public void deregisterComponentListeners()
    {
        Function function = unit.entry(entryOf.Public,"deregisterComponentListeners()");
        
        // De-Register listeners for each button
        for (int i = 0; i < buttons.length;i++)
        {
            buttons[i].removeActionListener(this);
        }
        // De-Register the checkbox
        checkbox.removeActionListener(this);
        
        function.exit();
    }
    
    public void cleanup()
    {
        Function function = unit.entry(entryOf.Public,"cleanup()");
        
        // Drops the references to all widgets, so no other method of this panel can be used
        // afterwards.
        panel = null;
        bg = null;
        for (int i = 0; i < buttons.length;i++)
        {
            buttons[i]=null;
        }
        home = null;
        checkbox = null;
        function.exit();
    }
    
    
    
} // BrowserPropertieslPanel

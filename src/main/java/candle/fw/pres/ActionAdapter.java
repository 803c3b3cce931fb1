package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * This class implements AbstractAction for use by ActionAdapterListener.  In
 * addition to the standard actionPerformed method that is a part of the java
 * Action interface, ActionAdapter allows setting a text value, a short
 * description (text), a long description (text) and an icon.  These values
 * come from the <code>ResourceGroup</code> assigned.
 */
public class ActionAdapter
    extends AbstractAction
    implements PBasedModel.Listener
{

    /** Standard IBM Copyright. */
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** Standard Debug Unit for KJR Trace. */
    static Unit unit = null;

    static
    {
        unit = new Unit("ActionAdapter", "candle.fw.pres", "1.7");
    }

    /** Identifies the next instance id of the class. */
    private static int instanceCounter = 0;

    /** Uniquely identifies an instance of this class. */
    public int actionAdapterID;

    /**
     * Non-display associan reference
     */
    private Object object;

    /** Resource */
    private ResourceGroup resGroup;

    /** 
     * Callback object to return the Context to when an action is performed.
     */
    private ActionAdapterListener callBack;

    /** Action push id of this adapter. */
    private int action;

    /** Input event associated with generation of the action */
    private AdapterInputEvent inputEvent;

    /** Component */
    private Component component;


    private Array commandNotifiers;

    private boolean visible = true;

    private boolean augmentationKeyPressed = false;

    /**
     * Main constructor.
     * @param listener the callback object to perform the action on.
     * @param actionCode the action to perform.
     */
    public
    ActionAdapter(ActionAdapterListener listener,
                  int actionCode,
                  PBased object)
    {

        Function function =
                unit.entry(entryOf.Public,
                           "ActionAdapter(ActionAdapterListener,int,PBased)");

        // Each instance takes the next counter value, but init below increments the counter again
        // and overwrites this id, so ids advance by two per adapter.
        actionAdapterID = ++instanceCounter;

        // The resource group is read from the given object before the object is stored; a null
        // object throws here, and a non-ResourceGroup property value fails the cast.
        init(listener, actionCode, (ResourceGroup)object.getProperty("-1031"));

        this.object = object;

        function.exit();

    } // end constructor

    /**
     * constructor.
     * @param listener the callback object to perform the action on.
     * @param actionCode the action to perform.
     */

    public
    ActionAdapter(ActionAdapterListener listener,
                  int actionCode,
                  ResourceGroup resGroup)
    {

        Function function =
            unit.entry(entryOf.Public,
                       "ActionAdapter(ActionAdapterListener,int,ResourceGroup)");

        actionAdapterID = ++instanceCounter;

        init(listener, actionCode, resGroup);

        function.exit();

    } // end constructor

    /**
     * Shared by the constructors. It assigns actionAdapterID again from the static counter, so the
     * id seen after construction is the one set here.
     */
    private void
    init(ActionAdapterListener Context, int action, ResourceGroup resGroup)
    {

        Function function =
            unit.entry(entryOf.Public,
                       "ActionAdapter(ActionAdapterListener,int,ResourceGroup)");

        actionAdapterID = ++instanceCounter;

        //Internal Storage
        this.callBack = Context;
        this.action = action;
        this.resGroup = resGroup;

        function.exit();

    } // end init

    /**
     * constructor.
     * @param listener the callback object to perform the action on.
     * @param actionCode the action to perform.
     */

    public
    ActionAdapter(ActionAdapterListener listener,
                  int actionCode,
                  String text,
                  Icon icon,
                  String shortDescription,
                  String longShortLongDescription)
    {

        Function function =
            unit.entry(entryOf.Public,
                       "ActionAdapter(ActionAdapterListener,int,String,Icon,String,String)");

        actionAdapterID = ++instanceCounter;

        // A fresh resource group holds the plain text plus the short and long texts under the "_S"
        // and "_L" keys that getShortText and getLongText read back.
        ResourceGroup resourceGroup = new ResourceGroup();
        resourceGroup.setText(text);
        resourceGroup.setIcon(icon);
        resourceGroup.setText("_S", shortDescription);
        resourceGroup.setText("_L", longShortLongDescription);

        init(listener, actionCode, resourceGroup);

        function.exit();
    } // end constructor

    /**
     * constructor.
     * @param Context the callback object to perform the action on.
     * @param action the action to perform.
     */
    public
    ActionAdapter(ActionAdapterListener Context, int action, String text, Icon icon)
    {
        // The given text serves as the short and long descriptions too.
        this(Context, action, text, icon, text, text);
    } // end constructor

    /**
     * constructor.
     * @param Context the callback object to perform the action on.
     * @param action the action to perform.
     */
    public
    ActionAdapter(ActionAdapterListener Context, int action, String text)
    {
        this(Context, action, text, null);
    } // end constructor

    /**
     * constructor.
     * @param Context the callback object to perform the action on.
     * @param action the action to perform.
     */
    public
    ActionAdapter(ActionAdapterListener Context, int action)
    {
        // With no text or icon the resource group holds null text and a null icon.
        this(Context, action, null, null);
    } // end constructor

    /**
     * Called when an action occurs.
     * @param event the event.
     */
    public void
    actionPerformed(ActionEvent event)
    {
        Function function =
                unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
        /////////////////////////////////////////////////
        // Load the ActionEvent
        /////////////////////////////////////////////////
        ActionAdapterEvent ev = null;
        // The object-carrying event is used only when a non-display association has been set.
        if (object == null)
        {
            ev = new ActionAdapterEvent(this, action, event);
        }
        else
        {
            ev = new ActionAdapterEvent(this, action, event, object);
        }

        if (null != callBack)
        {
            callBack.actionPerformed(ev);
        }

        // The augmentation key state applies to one action only and is cleared after the callback
        // runs, even when there is no callback.
        augmentationKeyPressed = false;

        function.exit();
    } // end actionPerformed

    /**
     * Remove all references to objects, and prepare to be garbage collected.
     */
    public void
    cleanup()
    {

        Function function = unit.entry(entryOf.Public, "cleanup()");

        // The id is built into the message only when detail tracing is on.
        if (function.isTracing(classOf.Detail))
        {
            function.print("Cleaning up ActionAdapter " + actionAdapterID);
        }

        if (null != commandNotifiers)
        {
            Enumeration enumeration = commandNotifiers.elements();

            if (null != enumeration)
            {
                while (enumeration.hasMoreElements())
                {
                    // Each notifier this adapter registered with must drop it as a listener,
                    // otherwise the notifiers keep referring to the adapter.
                    deregisterFromCommandNotifier((PBasedModel)enumeration.nextElement());
                }
            }

            //
            // Clear the array and remove references to it
            commandNotifiers.clear();
            commandNotifiers = null;

        } // end if commandNotifiers != null

        // Accessors that go through resGroup, such as getText and getIcon, throw
        // NullPointerException after cleanup.
        callBack = null;
        resGroup = null;
        object = null;
        component = null;
        inputEvent = null;

        function.exit();

        try
        {
            finalize();
        }
        catch (Throwable t)
        {
        }

    }

    /**
     * Retrieves the callback object being used.
     * @return the callback.
     */
    public ActionAdapterListener
    getActionAdapterListener()
    {
        return callBack;
    } // end getActionAdapterListener

    /**
     * Assigns the callback object to be called when an action occurs.
     * @param callBack the callback action listener.
     */
    public void
    setActionAdapterListener(ActionAdapterListener callBack)
    {
        this.callBack = callBack;
    } // end setActionAdapterListener

    /**
     * Retrieves the action to be performed when called.
     * @return the action.
     */
    public int
    getAction()
    {
        return action;
    } // end getAction

    /**
     * Retrieves the resource text to be displayed by the component.
     * @return the text.
     */
    public String
    getText()
    {
        // Throws NullPointerException when resGroup is null, which is the case after cleanup.
        return resGroup.getText();
    } // end getText

    /**
     * Retrieves the resource icon to be displayed by the component.
     * @return the icon.
     */
    public Icon
    getIcon()
    {
        return resGroup.getIcon();
    } // end getIcon

    /**
     * Sets the resource group icon to be displayed by the component.
     * @param icon the icon to be set.
     */
    public void
    setIcon(Icon icon)
    {
        resGroup.setIcon(icon);

    } // end setIcon

    /**
     * Sets the resource group text to be displayed by the component.
     * @param text the text to be set.
     */
    public void
    setText(String text)
    {
        resGroup.setText(text);

    } // end setText

    /**
     * Retrieves the short resource text to be displayed by the component.
     * @return the short resource text.
     */
    public String
    getShortText()
    {
        return resGroup.getText("_S");
    } // end getShortText

    /**
     * Retrieves the long resource text to be displayed by the component.
     * @return the long resource text.
     */
    public String
    getLongText()
    {
        return resGroup.getText("_L");
    } // end getLongText

    /**
     * Sets the selected state
     * @param select The select state
     */
    public void
    setSelected(boolean select)
    {
        // The selection state is stored as a Boolean value under this key, so isSelected reads it
        // back and reports false when it was never set.
        putValue("-4007", (select) ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Reports whether the command is selected or not
     * @return The select state
     */
    public boolean
    isSelected()
    {

        Object o = null;
        if (null != (o = getValue("-4007")))
        {
            Boolean b = (Boolean)o;
            return b.booleanValue();
        }
        return false;
    }

    /**
     * Retrieve the non-display associated object.
     * @return The non-display association
     */
    public Object
    getObject()
    {
        return object;
    }

    /**
     * Set the non-display associated object.
     * @param object The non-display association
     */
    public void
    setObject(Object object)
    {

        Function function = unit.entry(entryOf.Public, "setObject");

        if (function.isTracing(classOf.Detail))
        {
            // With detail tracing on, a null object throws NullPointerException here before it is
            // stored.
            function.print("ActionAdapter object being set. Class: "
                + object.getClass().getName());
            if (object instanceof Adapter)
            {
                function.print("Object is Adapter "
                    + (((Adapter)object).adapterID));
            }
            else
            {
                function.print("Object is not Adapter");
            }
        }

        this.object = object;

        function.exit();
    }

    /**
     * Retrieves the component to be displayed by the component.
     * @return the component.
     */
    public Component
    getComponent()
    {
        return component;
    } // end getComponent

    /**
     * Assigns the component to be displayed by the component.
     * @param component The component.
     */
    public void
    setComponent(Component component)
    {
        this.component = component;
    } // end setComponent

    /**
     * Retrieves the input event associated with generation of the action.
     * @return The input event.
     */
    public AdapterInputEvent
    getInputEvent()
    {
        return inputEvent;
    }

     /**
     * Assigns the input event associated with generation of the action.
     * @param inputEvent The input event.
     */
    public void
    setInputEvent(AdapterInputEvent inputEvent)
    {
        this.inputEvent = inputEvent;
    }

    /**
     * Whether this object is visible
     * @return Whether this object is visible
     */
    public boolean
    isVisible()
    {
        return visible;
    }

    /**
     * Set whether this is visible or not
     * @param visible Whether this is visible or not
     */
    public void
    setVisible(boolean visible)
    {
        this.visible = visible;
        // The flag is kept even without a component, but it is pushed to the component only when
        // one has been set.
        if (null != component)
        {
            component.setVisible(this.visible);
        }
    }

    public ResourceGroup
    getResourceGroup()
    {
        Function function = unit.entry(entryOf.Public, "getResourceGroup()");
        return (ResourceGroup)function.exitFunction(resGroup);
    }

    /**
     * Besides storing the group, this copies its text, descriptions and icon into the standard
     * Action keys so Swing components see them. Null values are skipped, so a value left from an
     * earlier group stays in place.
     */
    public void
    setResourceGroup(ResourceGroup group)
    {
        if (null == group) throw new NullPointerException();
        resGroup = group;

        // Set the common properties where the name conflict

        String text = getText();
        if (null != text)
        {
            putValue(Action.NAME, text);
        }

        String shortDescription = getShortText();
        if (null != shortDescription)
        {
            putValue(Action.SHORT_DESCRIPTION, shortDescription);
        }

        String LongDescription = getLongText();
        if (null != LongDescription)
        {
            putValue(Action.LONG_DESCRIPTION, LongDescription);
        }

        Icon icon = getIcon();
        if (null != icon)
        {
            putValue(Action.SMALL_ICON, icon);
        }
    }

    /**
     * Only the other adapter goes through setResourceGroup and gets its Action keys refreshed;
     * this adapter takes the new group by direct assignment, so its Action keys keep their old
     * values.
     */
    public void
    swapResourceGroups(ActionAdapter adapter)
    {
        if (null == adapter) throw new NullPointerException();

        ResourceGroup resGroup = this.resGroup;
        this.resGroup = adapter.getResourceGroup();
        adapter.setResourceGroup(resGroup);
    }

    /**
     * This will produce a new ActionAdapter of the same type
     * @return The clone
     */
    public Object
    clone()
    {

        ActionAdapter adapter = null;
        try
        {
            adapter = (ActionAdapter)super.clone();
            // The counter is advanced twice, so the clone's id is two above the previous counter
            // value.
            ActionAdapter.instanceCounter++;
            adapter.actionAdapterID = ++ActionAdapter.instanceCounter;

            //Internal Storage
            adapter.callBack = callBack;
            adapter.action = action;
            adapter.resGroup = resGroup;
        }
        catch (CloneNotSupportedException e)
        {

            // This path is used only if super.clone fails. It rebuilds the adapter and copies each
            // stored key and value; the keys are cast to String.
            adapter = new ActionAdapter(callBack, action, resGroup);

            // Copy the stored values

            Object[] keys = getKeys();
            if (null != keys)
            {
                for (int i = 0; i < keys.length; ++i)
                {
                    String key = (String)keys[i];
                    adapter.putValue(key, getValue(key));
                }
            }
        }

        return adapter;
    }

    public void
    registerWithCommandNotifier(PBasedModel notifier)
    {

        if (null != notifier)
        {
            // The predicate passes only events whose property "-15030" equals "-11027", so other
            // property changes on the notifier do not reach this listener.
            notifier.addPBasedListener(this, new UnaryPredicate()
            {
                public boolean
                execute(Object event)
                {

                    String action = (String)((PBasedEvent)event).getProperty("-15030");
                    if (null != action && action.equals("-11027")) return true;

                    return false;
                }
            });

            // Put in local queue
            if (null == commandNotifiers)
            {
                commandNotifiers = new Array();
            }
            // The notifier is remembered so cleanup can deregister from it later.
            commandNotifiers.add(notifier);
        }
    }

    /**
     * This does not remove the notifier from commandNotifiers, so cleanup will try to deregister
     * it again.
     */
    public void
    deregisterFromCommandNotifier(PBasedModel notifier)
    {
        if (null != notifier)
        {
            notifier.removePBasedListener(this);
        }
    }

    /***************************************************************************
     * PBased Listener implementation
     **************************************************************************/
    public void propertyChanged(PBasedEvent event)
    {
    }

    public void
    propertyAdded(PBasedEvent event)
    {
        try
        {
            // Any exception, including a failed cast of the source or the command, is swallowed,
            // and then "-11027" is not removed.
            MutablePBased notifier = (MutablePBased)event.getSource();
            String command = (String)event.getProperty("-15040");

            handleCommand(command, notifier);

            // The triggering property is removed after the command has been handled.
            notifier.removeProperty("-11027");

        }
        catch (Exception e)
        {
        }
    }

    public void propertyRemoved(PBasedEvent event)
    {
    }

    private void
    handleCommand(String command, PBased notifier)
    {

        if (null != command)
        {
            Object o = notifier.getProperty(command);

            // Only command "-11028" is acted on; its property value must be a Boolean, which
            // becomes the enabled state.
            if (null != o && command.equals("-11028"))
            {
                // In this case the propery is a state and its value is o
                setEnabled(((Boolean)o).booleanValue());
            }
        }

    }

    public void
    setAugmentationKeyState(boolean state)
    {
        augmentationKeyPressed = state;
    }

    public boolean
    augmentationKeyPressed()
    {
        return augmentationKeyPressed;

    }

} // end ActionAdapter class

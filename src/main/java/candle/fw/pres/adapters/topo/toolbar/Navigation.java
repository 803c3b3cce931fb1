package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyCache;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.fw.pres.adapters.topo.tv.TvActionAdapter;
import candle.kjr.swing.ScrollablePopupMenu;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.gen.IRuHouseKeeping;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.ATvCmdWithCommonProcessing;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.objectspace.jgl.BidirectionalIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Stack;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class Navigation implements IRuHouseKeeping {
        
    protected static final String C = FW_Globals.IBMCopyright;

    /** RAS unit mapping this class in the Framework Technology */
    protected static final Unit unit = new Unit(Navigation.class, "1.8");
    
    /** Key to identify information specific to this class, also used as
     * prefix of the names of this class' tool bar components
     */
    public static final String UI_CONTEXT_KEY = Navigation.class.getName();
    
    /** The name of the backward navigation tool as it appears in the tool bar
     *  @see {@link ToolBarUtil#findToolbarComponentByName}
     */
    protected static final String NAME_BACKWARD = UI_CONTEXT_KEY+"_back";

    /** The name of the backward navigation list tool as it appears in the tool bar
     * @see {@link ToolBarUtil#findToolbarComponentByName}
     */ 
    protected static final String NAME_BACKWARD_LIST = UI_CONTEXT_KEY+"_backList";

    /** The name of the forward navigation tool as it appears in the tool bar
     * @see {@link ToolBarUtil#findToolbarComponentByName}
     */
    protected static final String NAME_FORWARD = UI_CONTEXT_KEY+"_forw";

    /** The name of the forward navigation list tool as it appears in the tool bar
     * @see {@link ToolBarUtil#findToolbarComponentByName}
     */
    protected static final String NAME_FORWARD_LIST = UI_CONTEXT_KEY+"_forwList";
    /** Key for retrieving this class' data from the cache.
     */
    protected static final String CACHE_KEY_BACKWARD = "nav.backward";
    /** Key for retrieving this class' data from the cache.
     */
    protected static final String CACHE_KEY_FORWARD = "nav.forward";

    /** Points to the Topology Adapter from which this class was instantiated
     */
    protected transient TopologyAdapter adapter_;
    
    /** Maximum depth of the navigation history
     */
    protected transient int maxHistoryDepth 
            = Navigator.getConfiguredMaximumHistoryDepth();
    /** Keeps track of "back history" - past views to which user
     *  can navigate in response to user pressing the "back" button
     */
    protected transient Stack backHistory 
            = new Stack(new DList());
    /** Keeps track of "forward history" - views to which user
     * can navigate in response to user pressing the "forward" button;
     * once populated (by pressing the back button), it forms a sequence
     * that an uninterrupted press of the "forward" button will navigate
     * through similarly to back history retracement
     */
    protected transient Stack forwardHistory 
            = new Stack(new DList());

    /** Points to a pulldown menu from which user can choose view to navigate to
     */
    protected transient ScrollablePopupMenu historyPopup;
    /** Listens for item selection events on the {@link #historyPopup}
     */
    protected transient HistorySelectionListener historyListener;
    
    /** Normally set to <code>false</code>; while <code>true</code>, the enablement <br>
     * state of the navigation tools on the toolbar is left unchanged by <br>
     * {@link #updateUIEnablement(boolean, boolean)}.
     */
    protected transient boolean bypassHistoryToolsEnablement = false;
    
    /** Constructor
     * @param advisedBy an adapted topology viewer to which tool bar events should be routed
     */
    public Navigation(TopologyAdapter advisedBy) {
        
        Function u = unit.entry(entryOf.Public,RuRasUtil.classOf(Navigation.class));
        
        adapter_ = advisedBy;
        
        u.exit();
    }
    
    /** Contributes the backward and forward navigation actions and their
     *  history list actions to the toolbar. Also initializes the enabled
     *  status of the navigation tools on the topology viewer tool bar.
     */
    public final void contributeToToolbar() {
        
        Function u = unit.entry(entryOf.Public,"contributeToToolbar");
        
        ToolBarAdapter toolbarAdapter = getToolBarAdapter();
        
        toolbarAdapter.addAction(
               new TvActionAdapter(new ResourceGroup("BACK_ARROW"), 
                       new ATvCmdWithCommonProcessing(ATvCmd.SM_ANY_VIEWER) {
                  public void commonProcessing(TvCmdData data) {
                      goBackward();
                  }
               },adapter_))
           .setName(NAME_BACKWARD);        
            
        toolbarAdapter.addAction(
                new TvActionAdapter(new ResourceGroup("BACK_LIST"),
                        new ATvCmdWithCommonProcessing(ATvCmd.SM_ANY_VIEWER) {
                   public void commonProcessing(TvCmdData data) {
                       showBackHistory();
                   }
                },adapter_))
            .setName(NAME_BACKWARD_LIST);      
         
        toolbarAdapter.addAction(
                new TvActionAdapter(new ResourceGroup("FWD_ARROW"), 
                        new ATvCmdWithCommonProcessing(ATvCmd.SM_ANY_VIEWER) {
                   public void commonProcessing(TvCmdData data) {
                       goForward();
                   }
                },adapter_))
            .setName(NAME_FORWARD);    
            
        toolbarAdapter.addAction(
               new TvActionAdapter(new ResourceGroup("FWD_LIST"),
                       new ATvCmdWithCommonProcessing(ATvCmd.SM_ANY_VIEWER) {
                  public void commonProcessing(TvCmdData data) {
                      showForwardHistory();
                  }
               },adapter_))
           .setName(NAME_FORWARD_LIST);         
        
        
        // Set the initial enablement of the navigation tools
        updateUIEnablement();
        
        u.exit();
    }
    
    protected final ToolBarAdapter getToolBarAdapter() {
        return adapter_.getToolBarAdapter();
    }
    
    /** Called in response to selection of the "backward" tool. Retraces
     * past views.
     */
    protected final void goBackward() {
        
        Function u = unit.entry(entryOf.Restricted,"goBackward");
        // The back stack is popped and the current view moves onto the forward stack.
        selectHistory(backHistory,forwardHistory);
        u.exit();
    }
    
    /** Called in response to a selection of the "forward" tool. Reverses
     * past Topology Viewer navigation. 
     */
    protected final void goForward() {
        Function u = unit.entry(entryOf.Restricted,"goForward");
        // The stacks are swapped compared with goBackward.
        selectHistory(forwardHistory,backHistory);
        u.exit();
    }
    
    /** Called when seeking to selectively return to one of previous views in
     * "back history" by selection of the pulldown option from the attendant
     * tool bar add in. 
     */
    protected final void showBackHistory() {
        Function u = unit.entry(entryOf.Restricted,"showBackHistory");
        showHistory(backHistory,
                        ToolBarUtil.findToolbarComponentByName(adapter_,
                                          NAME_BACKWARD));
        u.exit();
    }
    
    /** Called when seeking to selectively return to one of previous views in
     * "forward history" by selection of the pulldown option from the attendant
     * tool bar add in 
     */
    protected final void showForwardHistory() {
        Function u = unit.entry(entryOf.Restricted,"showForwardHistory");
        showHistory(forwardHistory,
                         ToolBarUtil.findToolbarComponentByName(adapter_,
                                   NAME_FORWARD));
        u.exit();
    }
    
    /** Called in response to "Back" and "Forward" arrow button selection
     * to reverse views along the Topology View navigation path.
     * The retrieved view context is marked as navigation initiated
     * before its content population is started.
     * @param popStack the stack which holds views to navigate "backward" or "forward"
     * @param pushStack the stack that receives the current view, or null
     */
    protected void selectHistory(Stack popStack, Stack pushStack) {
        Function u = unit.entry(entryOf.Restricted,"selectHistory");
        // Preserve current view context on the stack associated with
        // the reverse navigation (if there is one, i.e. not null)
        if( pushStack != null )
            pushHistory(adapter_.getTopologyViewContext(),pushStack);
        
        // Retrieve previously selected context and execute it
        TopologyViewContext vc = (TopologyViewContext)popStack.pop();
        
        // The flag is set before population starts so the resulting view change can be told apart
        // from an ordinary navigation and not recorded again through addToHistory.
        vc.setNavigationInitiated(true);
        adapter_.initiateViewContentPopulation(vc);
        updateUIEnablement();
        u.exit();
    }
    
    /** Presents a list of history data for selecting a previously visited view
     * @param historyStack hosts the previous values of all viewpoints for presentation
     * in pulldown fashion to the user for selection such that user may return
     * to one of the previously visited viewpoints
     * @param textSource a graphical component below which the list will drop.
     */
    protected final void showHistory(Stack historyStack, Component textSource) {
        
        Function u = unit.entry(entryOf.Restricted,"showHistory");
        
        // If null, create it
        if( historyPopup != null )
            historyPopup.removeAll();
        else {
            Frame parentFrame = ToolBarUtil.getFrame(adapter_);
            historyPopup = new ScrollablePopupMenu(parentFrame);
            // A single listener is shared by every item; each item carries its own index and
            // stacks.
            historyListener = new HistorySelectionListener();
        }
        // Compute how many menu items can be presented at once in the
        // context scrollable menu
        int numItems = historyStack.size();
        int visibleItems = Navigator.getDefaultMaximumHistoryDepth();
        // The visible row count is capped by the default maximum depth, not the configured
        // maxHistoryDepth, so a longer stack scrolls; an empty stack gives a count of zero.
        historyPopup.setVisibleElementCount(Math.min(numItems,visibleItems));
        
        // Populate the list with items according to the contents of the provided
        // history stack
        BidirectionalIterator iter = (BidirectionalIterator)historyStack.finish();
        // This is a do-while, so the stack must hold at least one view; the list tools are
        // disabled whenever their stack is empty. Iteration starts at finish() and retreats first,
        // so the most recent view is listed first and gets index size-1, e.g. for 4 views the rows
        // carry indices 3, 2, 1, 0.
        do {
            iter.retreat();
            TopologyViewContext vc = (TopologyViewContext)iter.get();
            String name = vc.getName();
            historyPopup.add(
                    new HistoryPopupItem(
                           name,
                           TopologyAdapter.getTopologyIcon(),
                           numItems-1,
                           historyStack,
                           (historyStack==backHistory?forwardHistory
                                                     :backHistory),
                                       historyListener));
        }
        while(--numItems>0);

        // pop up the menu
        int posx = 0;
        // Anchoring at the component's height drops the menu just below the arrow tool.
        int posy = 0+textSource.getHeight();
        historyPopup.show(textSource, posx, posy);
        u.exit();
    }
    
    /** Called after a navigation to a new view has taken place. The previous
     * view gets pushed at the end of sequence used by the navigation system for backward 
     * navigation retracement; the contents of the forward navigation stack are 
     * cleared.   
     * @param sourceContext the preceding view context, which is pushed onto the
     * end of "backward" retracement path stack.
     * @param destContext the view context navigated to
     */
    public void addToHistory(TopologyViewContext sourceContext,
            TopologyViewContext destContext) {
        
        Function u = unit.entry(entryOf.Public,"addToHistory");
        
        // Clear entire forward history (it is no longer meaningful
        // if the user went "back" and then selected another navigation path
        forwardHistory.clear();
        
        // The push the context out of which a new navigation path emanated
        // onto the back stack (for future "back" history retracing
        pushHistory(sourceContext,backHistory);
        
        u.exit();
    }
    
    /** Releases all data structures so the next garbage collection round can free the object
     */
    public final void objectHouseKeeping() {
        
        Function u = unit.entry(entryOf.Restricted,"objectHouseKeeping");
        
        if( historyPopup!=null )
            historyPopup.removeAll();
        historyPopup = null;

        // The stacks are cleared before being dropped. After this method runs, every method that
        // reads the stacks or adapter_, including updateUIEnablement, must not be called.
        if( backHistory!=null ) {
            backHistory.clear();
            forwardHistory.clear();
        }
        
        forwardHistory = null;
        backHistory = null;
        adapter_ = null;
        historyListener = null;

        u.exit();
    }

    
    protected final void pushHistory(TopologyViewContext sourceContext,
            Stack historyStack) {
        
        Function u = unit.entry(entryOf.Restricted,"pushHistory");
        
        // Add the current view context to the keep of previous views
        historyStack.push(sourceContext);
        
        // If Stack History reached limit, prune it by the appropriate amount
        if( historyStack.size()>maxHistoryDepth ) {
            // Only the oldest entry, at the start of the sequence, is dropped, and only one per
            // push, so the stack holds at most maxHistoryDepth views provided it held no more
            // before this push.
            ForwardIterator iter = historyStack.start();
            ((Sequence)iter.getContainer()).remove(iter);
        }
        // Update navigation enablement
        updateUIEnablement();
        
        u.exit();
    }    
    
    
    
    
    
    
    /** Notifies available UI that the view has navigated backwards or forward by
     * setting corresponding enablement status on the corresponding navigation
     * buttons, based on whether the history stacks are empty.
     */
    public final void updateUIEnablement() {
        
        Function u = unit.entry(entryOf.Public,"updateUIEnablement");       
        
        // A tool is enabled only when its stack has at least one view; both the arrow and its list
        // tool follow the same flag.
        updateUIEnablement(backHistory.size()>0,forwardHistory.size()>0);

        u.exit();
    }
    
    /** Notifies available UI that the view has navigated backwards or forward by
     * setting corresponding enablement status on the corresponding navigation
     * buttons
     */
    public final void updateUIEnablement(boolean back, boolean forward) {
        
        Function u = unit.entry(entryOf.Public,"updateUIEnablement(boolean, boolean)");       
      
        // While bypassing, the tools keep whatever enablement they already had, including when
        // called from selectHistory or pushHistory.
        if( bypassHistoryToolsEnablement==false ) {
           ToolBarUtil.enableToolbarComponent(adapter_,NAME_BACKWARD,back);
           ToolBarUtil.enableToolbarComponent(adapter_,NAME_BACKWARD_LIST,back);
           ToolBarUtil.enableToolbarComponent(adapter_,NAME_FORWARD,forward);
           ToolBarUtil.enableToolbarComponent(adapter_,NAME_FORWARD_LIST,forward);
        }
        else if( u.isTracing(classOf.Detail) )
            u.print("Bypassing enablement...");
        
        u.exit();
    }
    
    /** Normally false; while set to true, the navigation tools do not get
     * their enablement status modified by {@link #updateUIEnablement(boolean, boolean)}.
     */
    public final void setBypassHistoryToolsEnablement(boolean normally) {
        
        Function u = unit.entry(entryOf.Public,"setBypassHistoryToolsEnablement(boolean)");
        
        bypassHistoryToolsEnablement = normally;        
        if( u.isTracing(classOf.Detail) )
            u.print("bypassHistoryToolsEnablement is now "
                     +bypassHistoryToolsEnablement);
        
        u.exit();
    }
    
    public final boolean getBypassHistoryToolsEnablement() {
        
        Function u = unit.entry(entryOf.Public,"getBypassHistoryToolsEnablement()");
        
        return u.exitFunction(bypassHistoryToolsEnablement);
    }
    
    /** Saves the state of this helper class to the cache, overriding
     * what was there before.
     */
    public final void saveToCache(TopologyCache.Navigation cache) {

        // With both stacks empty the keys are removed rather than stored, so restoreFromCache
        // finds nulls and keeps the current, equally empty, state.
        if( backHistory.size()==0 && forwardHistory.size()==0 ) {
            clearCache(cache);
            return;
        }
        
        // New Stack wrappers are stored so that the stack objects held by the cache are not the
        // same ones this instance keeps using.
        cache.putProperty(CACHE_KEY_BACKWARD,new Stack(backHistory));
        cache.putProperty(CACHE_KEY_FORWARD,new Stack(forwardHistory));
    }
    
    /** Restores the state of the navigation system out of the cache
     * if the right data is found
     */
    public final void restoreFromCache(TopologyCache.Navigation cache) {

        // Convenience references to the history sets
        Stack back = (Stack)cache.getProperty(CACHE_KEY_BACKWARD);
        Stack forward = (Stack)cache.getProperty(CACHE_KEY_FORWARD);
    
        // Only restore state if both elements not null baring an indication
        // that there is actually nothing to be found in the cache
        if( back != null && forward != null ) {

            backHistory = back;
            forwardHistory = forward;
            
            updateUIEnablement();
        }
        // The keys are removed whether or not anything was restored, so a stale state cannot be
        // restored a second time.
        clearCache(cache);
    }
    
    /** Clears the values against this class-specific key in the cache once
     * they have been retrieved
     */
    protected final void clearCache(TopologyCache.Navigation cache) {

        cache.removeProperty(CACHE_KEY_BACKWARD);
        cache.removeProperty(CACHE_KEY_FORWARD);
    }
    
    /** Listener to selection actions on the navigation history tools <br>
     * pull down menu, which is the menu containing history list of the <br>
     * back and forward stacks 
     */
    protected class HistorySelectionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            Function u = unit.entry(entryOf.Public,"HistorySelectionListener.actionPerformed");
            
            // Items are removed at once, because the stacks change below and the listed indices
            // would no longer be valid.
            historyPopup.removeAll();

            // The menu item that was selected
            HistoryPopupItem item = (HistoryPopupItem)e.getSource();                    

            // Only act if the selected position is still within the stack
            int selectedIndex = item.itemIndex;
            // The stack may have shrunk since the menu was built, so an index that is no longer
            // inside it is ignored.
            if (selectedIndex < item.popStack.size()) {

                // Save the current view on the opposite stack
                TopologyViewContext vc = adapter_.getTopologyViewContext();
                // The current view is pushed first, so it sits below the skipped views on the
                // opposite stack and is reached last when navigating back the other way.
                pushHistory(vc,item.pushStack);

                // Move the views above the selected one onto the opposite stack
                int ctr = (item.popStack.size())-(selectedIndex+1);
                // The elements are taken straight from the backing DList so they can be popped
                // from its back, which is where the newest views are kept.
                DList dlist = (DList)((ForwardIterator)item.popStack.elements()).getContainer();
                while( ctr > 0 ) {
                   // These pushes go directly to the stack and do not trigger pushHistory's
                   // pruning or enablement update; selectHistory updates enablement afterwards.
                   item.pushStack.push(dlist.popBack());
                   ctr--;
                }
                // A null push stack stops selectHistory from saving the current view again,
                // because it was already saved above.
                selectHistory(item.popStack,null); 
            }
            
            u.exit();
        }
    }

    /** Item (represents a previously visited view on either side of "back to
     * which to navigate" stack) in a set of previously visited views that get offered
     * to the user as a list from which any previously visited view can be selected.
     */
    protected class HistoryPopupItem extends JMenuItem {
        /** Flags the history item's position in the contextually relevant
         * stack of previously visited views
         */
        int itemIndex;
        /**
         * The stack the selected view is taken from.
         */
        Stack popStack;
        /**
         * The stack that receives the current view and the views skipped over.
         */
        Stack pushStack;

        /** Constructor
         * @param n name
         * @param i icon
         * @param index previously visited view position
         * @param popStack the history stack to retrieve the views
         * @param pushStack the history stack that receives the pops
         * @param doOnSelect an actionListener to act upon user selection of a menu item
         */
        public HistoryPopupItem(String n, 
        		                ImageIcon i, 
                                int index, 
                                Stack popStack, 
                                Stack pushStack,
                                ActionListener doOnSelect) {
           super(n,i);
           addActionListener(doOnSelect);
           // The index is measured from the bottom of popStack, so the top view has index size-1.
           itemIndex = index;
           this.popStack = popStack;
           this.pushStack = pushStack;
        }    
    }            

}

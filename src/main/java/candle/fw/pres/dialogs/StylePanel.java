package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.JCLineChartAdapter;
import candle.fw.pres.adapters.SpeedometerAdapter;
import candle.fw.pres.adapters.ThermometerAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StylePanel
	extends EditAdapter
	implements ChartConstants, ActionListener
{
	static Unit unit = null;

	static
	{
			unit = new Unit("StylePanel","candle.fw.pres.dialogs","1.16");
	}

private static Bundle bundle = KfwBundle.getBundle();

/**
 * Factory methods.
 */
public static StylePanel make()
{
	Function meth = null;
	meth = unit.entry(entryOf.Public, "make()");
	StylePanel retval = new StylePanel();
	return (StylePanel)meth.exitFunction(retval);
}

/**
 * Creates StylePanel object
 *
 * @throws NullPointerException
 */
public StylePanel() throws NullPointerException
{
	super();
	Function meth = unit.entry(entryOf.Public, "StylePanel()");
	init();
	meth.exit();
	return;
}

/**
 * Initializes the page from the edit definition.
 * 
 */
public void updateFromEditState()
{
	Function meth = null;
	meth = unit.entry(entryOf.Public, "updateFromEditState()");

	// Get the adapter type from the edit def.
	MutablePBased editDef = this.getEditDef();
	// The adapter type name is read from "-1021"; with no edit def or no type, def keeps any value
	// it already had.
	String  adapterType  = (editDef != null) ? (String) editDef.getProperty("-1021") : null;

	// Now get the property map def for this adapter.
	if (adapterType != null)
	{
		AdapterType  type = AdapterTypeTable.getAdapterType(adapterType);
		if (type != null)
			def = (PBasedModel)type.getAdapterTypeDef();
	}
	String mapPage = null;
	String mapRegion = null;
	PropertySet mapMap = null;
	if (def != null)
	{
		mapPage = (String) def.getProperty("-4244");
		mapRegion = (String)def.getProperty("-4246");
		mapMap = (PropertySet)def.getProperty("-4245");
	}

	// At this point we have the def, checked the adapter type,
	// and determined values for the map page and the map map.
	// Now we create our image map viewer panel.
	if (mapPage != null && mapViewer == null)
	{
		try
		{
			// The page name is resolved as a class in this package, e.g. "Foo" makes
			// candle.fw.pres.dialogs.Foo.
			map = (ImageMapPanel) ObjectFactory.make("candle.fw.pres.dialogs."+mapPage);
			// Make the image map viewer panel that shows the image map.
			mapViewer = (ImageMapViewerPanel) ObjectFactory.make("candle.fw.pres.dialogs.ImageMapViewerPanel");
			mapViewer.addActionListener(this);
		}
		catch (Exception e)
		{
			if (meth.isTracing(classOf.Error))
					meth.print("Exception: Can not make image map panel " + mapPage + " or ImageMapViewerPanel");

			meth.exit();
			return;
		}

		if (mapPane != null)
			mapPane.removeAll();
		// Runs only when creation above succeeded.
		mapPane.add(mapViewer, BorderLayout.CENTER);

		mapViewer.setImageMap(map);
		// Preselects the region named by "-4246" from the adapter type def.
		map.selectImageRegion(mapRegion);
	}


	meth.exit();
}

/**
 * Initializes the StylePanel panel.  Creates the scrolling base panel
 * with the useCSS checkbox at the bottom, the left panel that holds
 * the image map, and the right panel that holds the selected settings
 * tabbed panel.
 * 
 */
public void init()
{
	Function meth = unit.entry(entryOf.Public, "init()");

	// Create the base panel, an empty border, and all the subpanels.
	basePane = new JPanel(new BorderLayout());
	cssPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
	cssPane.add(useCSS);
	basePane.add(cssPane, BorderLayout.SOUTH);
	// Southpane will be hidden until you use it with an adapter that wants it.
	cssPane.setVisible(false);
	useCSS.addActionListener(this);
	basePane.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

	// Create the scroll pane and store the base pane for later.
	scrollPane = new JScrollPane(basePane);
	scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	// Create the left pane that will be filled with the map page.
	leftPane = new JPanel();
	leftPane.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createEmptyBorder(4,4,4,4),
		BorderFactory.createEtchedBorder()));
	leftPane.setLayout(new BoxLayout(leftPane,BoxLayout.Y_AXIS));

	leftOuterPanel = new JPanel(new BorderLayout());
	leftOuterPanel.add(leftPane,BorderLayout.NORTH);

	mapPane = new JPanel(new BorderLayout());

	settingsPane = new JPanel(new GridBagLayout());
	settingsPane.setBorder(BorderFactory.createEmptyBorder());


	// The strut gives a 4-pixel gap above the image map inside the etched border.
	leftPane.add(Box.createVerticalStrut(4));
	leftPane.add(mapPane);

	// Create the right pane.
	rightPane = new JPanel(new BorderLayout());
	rightPane.setBorder(BorderFactory.createEmptyBorder());
	rightPane.add(settingsPane, BorderLayout.CENTER);

	// Add the rt and left pane.  Save the right pane.
	basePane.add(leftOuterPanel , BorderLayout.WEST);
	basePane.add(rightPane , BorderLayout.CENTER);

	meth.exit();
	return;
}

public void validate() throws InvalidObjException
{
	// do nothing
}

public Object getComponent()
{
	return scrollPane;
}

public Object getLayoutComponent()
{
	return scrollPane;
}

public void updateComponentFromState()
{
	Function meth = unit.entry(entryOf.Public, "updateComponentFromState()");

	// All done!
	meth.exit();
	return;
}

public void updateStateFromComponent()
{
	// Each page writes its own values; the range, threshold and marker pages are null unless their
	// region was last built.
	if(tabbedPage != null)
    	tabbedPage.updateStateFromComponent();

    if(rangePage != null)
        rangePage.updateStateFromComponent();

    if(chartThresholdPage != null)
       chartThresholdPage.updateStateFromComponent();

    if(chartMarkerPage != null)
       chartMarkerPage.updateStateFromComponent();
}

public void updateComponentFromModel(PBasedModel model)
{
	/* no-op
	 */
}

public void cleanup()
{
    Function meth = unit.entry(entryOf.Public, "cleanup()");
	// The superclass is cleaned first, then child pages and panes are emptied before the
	// references are dropped.
	super.cleanup();

	if (map != null)
		map.cleanup();
	if (mapViewer != null)
	{

		mapViewer.removeActionListener(this);
		mapViewer.removeAll();
		mapViewer.setImageMap(null);
	}
	if (mapPane != null)
		mapPane.removeAll();
	if(tabbedPage != null)
		tabbedPage.cleanup();
    if(basePane != null)
		basePane.removeAll();
	if (rightPane != null)
		rightPane.removeAll();
	if(settingsPane != null)
		settingsPane.removeAll();
	// The test is on basePane, but scrollPane is the one emptied; both are set together in init.
	if(basePane != null)
		scrollPane.removeAll();

	tabbedPage = null;
	basePane = null;
	settingsPane = null;
	rightPane = null;
	def = null;
	mapSize = null;
	scrollPane = null;
	map = null;
	mapViewer = null;
	mapPane = null;
	chartThresholdPage = null;
	chartMarkerPage = null;

	this.setClientAdapter(null);

    meth.exit();
	return;
}

/**
 * Action listener for this panel.  Handles the useCSS checkbox and
 * region selections from the image map viewer.
 * 
 */
public void actionPerformed(ActionEvent e) throws NullPointerException
{
	Function meth = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
	Component src = null;

	src = (Component) e.getSource();

	// The checkbox branch returns early so the busy cursor and page rebuild below run only for
	// region selections.
	if (src == useCSS)
	{
		boolean flag = useCSS.isSelected();
		MutablePBased state = this.getEditState();
		if (state != null)
		{
			// Stored in the edit state so the choice survives rebuilding the settings page.
			state.putProperty("USE_CSS", new Boolean(flag));
		}
		
		if (tabbedPage != null)
		{
			// The flag is inverted: using CSS defaults turns the page's own text-style controls
			// off.
			if (tabbedPage instanceof ChartTitlePanel)
				((ChartTitlePanel)tabbedPage).setTextStyleControls(!flag);
			if (tabbedPage instanceof ChartLegendPanel)
				((ChartLegendPanel)tabbedPage).setTextStyleControls(!flag);
		}

		meth.exit();
		return;
	}

	// This is the only command, so in theory it's always ours. :-)
	UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),true,true);

	// Get the style page for this component.
	String compName = src.getName();
	if (def != null)
	{
		// The region-to-page map comes from the same "-4245" property read in updateFromEditState;
		// a def without it throws on the next lookup.
		PropertySet pageMap = (PropertySet) def.getProperty("-4245");
		String compCmd = e.getActionCommand();
		// The action command is the region name; regions with no entry in the map leave the
		// current page in place.
		String pageName = (String) pageMap.getProperty(compCmd);
		if (pageName != null)
		{
			// Create the settings page for the selected region and
			// add it to the settings pane.
			try
			{
				createSettingsPage(pageName, compCmd);
			}
			catch (Exception e2)
			{
				   if (meth.isTracing(classOf.Error))
						   meth.print("Exception: can not create "+pageName+" settings page");
			}


			// The pane is emptied even when creation failed, so a stale page is not left showing.
			if (settingsPane != null)
				settingsPane.removeAll();

			if (settingsPane != null)
			{
				GridBagConstraints c = new GridBagConstraints();
				c.weightx = 1;
				c.weighty = 1;
				c.anchor = GridBagConstraints.NORTHWEST;
				c.fill = GridBagConstraints.BOTH;
				c.insets = INSETS0;

				// tabbedPage may still hold the old, already cleaned page if creation failed
				// partway.
				if (tabbedPage != null)
					settingsPane.add(tabbedPage,c);
			}
		}

		// Revalidating the right pane is needed for the new page's layout to take effect after the
		// swap.
		rightPane.invalidate();
		rightPane.validate();
		rightPane.repaint();
	}


	UIFeedbackMgr.setForegroundBusy((Component)this.getComponent(),false,true);

	meth.exit();
	return;
}

/**
 * Creates the tabbed settings page for the selected region and
 * initializes it from the edit definition and state.
 * 
 * @param pageName name of the kind of tabbed settings panel.
 * @param regionName name of the region being showm
 */
private void createSettingsPage(String pageName, String regionName)
{
	Function meth = unit.entry(entryOf.Private, "createSettingsPage(String,String)");

	// The previous page is cleaned before being replaced, so its listeners and state bindings do
	// not outlive the region switch.
	if(tabbedPage != null)
		tabbedPage.cleanup();

	if (meth.isTracing(classOf.Detail))
		meth.print("pageName: "+pageName+", regionName: "+regionName);

	try
	{
		// Create the tabbed settings page package.
		tabbedPage = (TabbedSettingsPanel) ObjectFactory.make("candle.fw.pres.dialogs."+pageName);
	}
	catch (Exception e2)
	{
		if (meth.isTracing(classOf.Error))
			meth.print("Exception: can not create "+pageName+" settings page");

		meth.exit();
		return;
	}

	// Now, initialize the thing.. lots of cases and gory special
	// situations.  :-(
	MutablePBased def = this.getEditDef();
	MutablePBased state = this.getEditState();

    boolean usesCSS = false;
    Adapter adapt = getClientAdapter();
    if (adapt instanceof PresentationAdapter)
    {
	    usesCSS = ((PresentationAdapter)adapt).cssSupported();
    }

	// The CSS row is shown only for presentation adapters that report CSS support; it stays hidden
	// for every other adapter.
	cssPane.setVisible(usesCSS);
	if (state != null)
    {
		// Absent USE_CSS defaults to true, so a state that never stored the flag shows the
		// checkbox ticked and the style-managed text controls disabled.
		boolean useCSSFlag = ((Boolean) state.getProperty("USE_CSS",new Boolean(true))).booleanValue();
		useCSS.setSelected(useCSSFlag);
	}

	tabbedPage.setState(state);

	// Page name and region name must both match; a known page with an unknown region is still
	// created but gets no type-specific init.
	if (pageName.equals("ChartInfoPanel") && regionName.equals("Plot"))
	{
		String panelType = null;
		// Assumes the state holds an Integer under "-4201" for Plot on ChartInfoPanel; a null
		// state or a missing value throws here.
		int rendType = ((Integer) state.getProperty("-4201")).intValue();
		// Only these render types get the full chart page with threshold and marker tabs; type 3
		// gets the pie form, and any other value leaves the page uninitialized except for the
		// final updateComponentFromState.
		if (rendType == 4 /*Awt*/ || rendType == 0 || rendType == 1 ||
			rendType == 5 /*AreaAwt*/ || rendType == 15 )
		{
			switch (rendType)
			{
			case 0:
				panelType = BAR_CHART_STR;
				break;
			case 1:
				panelType = STACKBAR_CHART_STR;
				break;
			case 5:
				panelType = AREA_CHART_STR;
				break;
			case 15:
				panelType = STACKING_AREA_CHART_STR;
				break;
			// Reached only for type 4, since the enclosing test admits just 0, 1, 4, 5 and 15.
			default:
				  panelType = LINE_CHART_STR;
				  break;
			}

			PBasedModel source = getEditModel();
			((ChartInfoPanel)tabbedPage).init(def, panelType,(rendType!= 4),(rendType == 0 || rendType == 1),true,source);
			// Now add the chart threshold and marker pages
			try
            {
				// Cleared first so a failed or non-matching creation leaves no page from a
				// previous region for updateStateFromComponent to write back.
				chartThresholdPage = null;
				Object obj = ObjectFactory.make("candle.fw.pres.dialogs.ChartThresholdPanel");
				if (obj instanceof ChartThresholdPanel)
			{
						chartThresholdPage = (ChartThresholdPanel)obj;
						chartThresholdPage.init(def, state, source);
						chartThresholdPage.updateComponentFromState();
						tabbedPage.addTab(bundle.getString("KFWcp0300"), chartThresholdPage.getDataPanel());
						tabbedPage.addChangeListener(chartThresholdPage.getPanelHandler());
					}
			} catch (Exception e)
			{
				if (meth.isTracing(classOf.Error))
					meth.print("Exception creating ChartThresholdPanel page : "+e);
			}
			// Now Create the marker panel

            try
			{
				chartMarkerPage = null;
				Object obj = ObjectFactory.make("candle.fw.pres.dialogs.ChartMarkerPanel");
				if (obj instanceof ChartMarkerPanel)
				{
						chartMarkerPage = (ChartMarkerPanel)obj;
						chartMarkerPage.init(def, state, source);
						chartMarkerPage.updateComponentFromState();
						tabbedPage.addTab(bundle.getString("KFWcp0301"), chartMarkerPage.getDataPanel());
						tabbedPage.addChangeListener(chartMarkerPage.getPanelHandler());
					}
			} catch (Exception ex)
				{
				if (meth.isTracing(classOf.Error))
					meth.print("Exception creating ChartMarkerPanel page : "+ex);
				}

			// Enable the duration & refresh fields unless the adapter is historical only.
			Adapter adapter = getClientAdapter();
			if (adapter instanceof JCChartAdapter)
			{
				// Only the line and area variants have refresh and duration fields to toggle; bar
				// types keep whatever the page init set.
				if (((rendType == 4 /*AWT*/)||(rendType ==5)||(rendType ==15 /*stackingAreValue*/)))
				{
					JCChartAdapter chkadpt = (JCChartAdapter)adapter;
					// A chart that is both historical and realtime still counts as live, so the
					// fields stay enabled.
					boolean histtype = (chkadpt.isHistorical() &&
							!chkadpt.isHistoricalAndRealtime());

					((ChartInfoPanel)tabbedPage).enableRefreshPanel(!histtype);
					  ((ChartInfoPanel)tabbedPage).enableDurationPanel(!histtype);

				}
			}
		}
		else if (rendType == 3)
		{
			// pie chart
			((ChartInfoPanel)tabbedPage).init(def, PIE_CHART_STR, false, true, false, null);
		}
	}
	else if (pageName.equals("ChartTitlePanel"))
	{
		if (regionName.equals("Header"))
			((ChartTitlePanel)tabbedPage).init(def, HEADER_STR, true);
		else if (regionName.equals("Footer"))
			((ChartTitlePanel)tabbedPage).init(def, FOOTER_STR, false);
		else if (regionName.equals("Value"))
			((ChartTitlePanel)tabbedPage).init(def, VALUE_STR, false);
		// Turn on or off the style managed controls as needed.
		if (cssPane.isVisible())
		{
			((ChartTitlePanel)tabbedPage).setTextStyleControls(!useCSS.isSelected());
		}
	}
	else if (pageName.equals("ChartLegendPanel"))
	{
		// Line chart adapters with current graph options on ("-4250A" true) also get the edit
		// model; a non-Boolean value counts as off.
		if (regionName.equals("Legend"))
		{
			// For line chart adapters using the current graph options,
			// pass the chart model as well.
			if(getClientAdapter() instanceof JCLineChartAdapter)
			{
				// Get if using the current graph options
				boolean curGraphOptions = false;
				Object curGraphOptObj = state.getProperty("-4250A");
				if (curGraphOptObj instanceof java.lang.Boolean)
					curGraphOptions = ((Boolean)curGraphOptObj).booleanValue();
				if(curGraphOptions)
				{
					// Use the edit model
					((ChartLegendPanel)tabbedPage).init(def, getEditModel());
				}
				else
					((ChartLegendPanel)tabbedPage).init(def);
			}
			else // Normal initialization
				((ChartLegendPanel)tabbedPage).init(def);

			// Turn on or off the style managed controls as needed.
			if (cssPane.isVisible())
			{
				((ChartLegendPanel)tabbedPage).setTextStyleControls(!useCSS.isSelected());
			}
        }
	}
	else if (pageName.equals("ChartLegendLabelPanel"))
	{
		// Both regions load the same legend-label page.
		if (regionName.equals("Label"))
			((ChartLegendLabelPanel)tabbedPage).init(def, LEGEND_LABEL_STR);
		else if (regionName.equals("Legend"))
			((ChartLegendLabelPanel)tabbedPage).init(def, LEGEND_LABEL_STR);
	}
	else if (pageName.equals("ChartCategoryPanel"))
	{
		if (regionName.equals("Category"))
		{
			((ChartCategoryPanel)tabbedPage).init(def, CATEGORY_LABEL_STR,this.getEditModel());
		}
	}
	else if (pageName.equals("ChartAxisPanel"))
	{
		if (regionName.equals("CategoryAxis"))
		{
			((ChartAxisPanel)tabbedPage).init(def, XAXIS_STR,this.getEditModel());
		}
		else if (regionName.equals("ValueAxis"))
		{
			((ChartAxisPanel)tabbedPage).init(def, YAXIS_STR,null);
		}
	}
	else if (pageName.equals("CircularGaugeScalePanel"))
	{
		if (regionName.equals("Plot"))
		{
		GaugeScalePanel panel = null;
		GaugeNeedlePanel needlePane = null;
		GaugeTickPanel tickPane = null;
        String auxPageName = null;
        // Reset so updateStateFromComponent never writes through a range page belonging to an
        // earlier region if creation below fails.
        rangePage = null;

        try
        {
            ((CircularGaugeScalePanel)tabbedPage).init(def, state);

			// auxPageName is updated before each make so the error trace names the page that
			// failed.
			auxPageName = new String("CircularGaugeCenterPanel");
			CircularGaugeCenterPanel centerPane = (CircularGaugeCenterPanel) ObjectFactory.
						make("candle.fw.pres.dialogs."+auxPageName);
			centerPane.init(def,state);

			panel = ((CircularGaugeScalePanel)tabbedPage).getPanel();

			auxPageName = new String("GaugeNeedlePanel");
            needlePane = (GaugeNeedlePanel) ObjectFactory.make("candle.fw.pres.dialogs."+auxPageName);
			needlePane.init(def,state);


			auxPageName = new String("GaugeTickPanel");
		    tickPane = (GaugeTickPanel) ObjectFactory.make("candle.fw.pres.dialogs."+auxPageName);

			auxPageName = new String("RangePanel");
	                rangePage = (RangePanel) ObjectFactory.make("candle.fw.pres.dialogs."+auxPageName);


            if(this.getClientAdapter() instanceof SpeedometerAdapter)
                {
					// Filters are set before filterModel runs, so tick and range pages see the
					// filtered model rather than the raw edit model.
					PropertySet propmap = (PropertySet) state.getProperty("-4050",true);
                		if (propmap != null)
                   			setFilters(propmap);

                		PBasedModel chartModel = this.getEditModel();
                		// need to apply filters before initializing
                		chartModel = filterModel(chartModel);

				tickPane.init(def,state, chartModel);
				rangePage.init(def,state, chartModel);
				}

			// The four tabs are added only when the scale panel exposes a tab container; without
			// it the auxiliary pages are built but never shown.
			if (panel != null)
			{
			((CircularGaugeScalePanel)tabbedPage).updateComponentFromState();

			panel.addTab(bundle.getString("KFWz00110"), centerPane.getDataPanel());
			centerPane.updateComponentFromState();

			panel.addTab(bundle.getString("KFWz00120"), needlePane.getDataPanel());
			needlePane.updateComponentFromState();

			panel.addTab(bundle.getString("KFWz00141"), tickPane.getDataPanel());
			tickPane.updateComponentFromState();

			panel.addTab(bundle.getString("KFWz00151"), rangePage.getDataPanel());
			rangePage.updateComponentFromState();
		}

        }
		catch (Exception e2)
		{
		   // On any failure the method returns early, skipping the final updateComponentFromState
		   // for the tabbed page.
		   if (meth.isTracing(classOf.Error))
				   meth.print("Exception: can not create "+ auxPageName +" settings page");

		   meth.exit();
		   return;
		}
	    }
    }
    else if (pageName.equals("LinearGaugeScalePanel"))
	{
		if (regionName.equals("Plot"))
		{
		GaugeScalePanel panel = null;
		GaugeNeedlePanel needlePane = null;
		LinearGaugeTickPanel tickPane = null;
        String auxPageName = null;
        rangePage = null;

        try
        {
            ((LinearGaugeScalePanel)tabbedPage).init(def, state);

			panel = ((LinearGaugeScalePanel)tabbedPage).getPanel();

			auxPageName = new String("GaugeNeedlePanel");
            needlePane = (GaugeNeedlePanel) ObjectFactory.make("candle.fw.pres.dialogs."+auxPageName);
			needlePane.init(def,state);


			auxPageName = new String("LinearGaugeTickPanel");
		    tickPane = (LinearGaugeTickPanel) ObjectFactory.make("candle.fw.pres.dialogs."+auxPageName);

			auxPageName = new String("RangePanel");
	                rangePage = (RangePanel) ObjectFactory.make("candle.fw.pres.dialogs."+auxPageName);


            // Same filter-then-init order as the circular gauge, but only for thermometer
            // adapters.
            if(this.getClientAdapter() instanceof ThermometerAdapter)
                {
					PropertySet propmap = (PropertySet) state.getProperty("-4050",true);
                		if (propmap != null)
                   			setFilters(propmap);

                		PBasedModel chartModel = this.getEditModel();
                		// need to apply filters before initializing
                		chartModel = filterModel(chartModel);

				tickPane.init(def,state, chartModel);
				rangePage.init(def,state, chartModel);
				}

			// The linear gauge has no center tab; needle, tick and range tabs follow the same
			// order as the circular case.
			if (panel != null)
			{
			((LinearGaugeScalePanel)tabbedPage).updateComponentFromState();

			panel.addTab(bundle.getString("KFWz00120"), needlePane.getDataPanel());
			needlePane.updateComponentFromState();

			panel.addTab(bundle.getString("KFWz00141"), tickPane.getDataPanel());
			tickPane.updateComponentFromState();

			panel.addTab(bundle.getString("KFWz00151"), rangePage.getDataPanel());
			rangePage.updateComponentFromState();
		}

        }
		catch (Exception e2)
		{
		   if (meth.isTracing(classOf.Error))
				   meth.print("Exception: can not create "+ auxPageName +" settings page");

		   meth.exit();
		   return;
		}
	    }
    }
	else if (pageName.equals("GraphInfoPanel"))
	{
		if (regionName.equals("Plot"))
			((GraphInfoPanel)tabbedPage).init(def, MAP_CHART_STR,this.getEditModel());
	}
	else if (pageName.equals("TextAreaInfoPanel"))
	{
		if (regionName.equals("Plot"))
			((TextAreaInfoPanel)tabbedPage).init(def);
	}
	else if (pageName.equals("TerminalStylePanel"))
	{
		if (regionName.equals("Plot"))
			((TerminalStylePanel)tabbedPage).init(def,this.getClientAdapter());
	}

	// Now, update the page's components from the state.
	tabbedPage.updateComponentFromState();

	meth.exit();
	return;
}



public void activate()
{
	Function meth = unit.entry(entryOf.Public, "activate()");

	// The first activation goes to the superclass; later activations only refresh legend pages
	// from the current edit state.
	if (isActive() == false)
	{
		   super.activate();
	}
	else  // was active
	{
		if (this.tabbedPage instanceof ChartLegendPanel)
		{
		    // Refreshes the label tab only when it is the selected tab, picking up a series
		    // selection made elsewhere.
		    Component selTab = this.tabbedPage.getSelectedComponent();
		    ChartLegendLabelPanel legendLabelPanel = ((ChartLegendPanel)tabbedPage).getLegendLabelPanel();
		    if(selTab.equals(legendLabelPanel.getComponent()))
			{
			   MutablePBased state =  this.getEditState();
			   tabbedPage.setState(state); // get the selection
			   legendLabelPanel.updateComponentFromState(); // update the page with the selection
	    	}
		}else if (this.tabbedPage instanceof ChartLegendLabelPanel)
			{  // update the series label panel when a new series under Legend is selected
				tabbedPage.updateComponentFromState(); // update the page with series labels
			}
	}

	meth.exit();
	return;
}

public ResourceGroup createResourceGroup()
{
	Function meth = unit.entry(entryOf.Public, "createResourceGroup()");

	ResourceGroup resGrp = new ResourceGroup("STYLE");

	// Store the resource group in this adapter's properties.
	this.putProperty("-1031", resGrp);

	return(ResourceGroup) meth.exitFunction(resGrp);
}

 /**
  * The label comes from the shared bundle, which is loaded in a static field before this instance
  * field is set.
  */
 private JCheckBox useCSS = new JCheckBox(bundle.getString("USE_CSS_DEFAULTS"));
 private PBasedModel def;
 private JPanel basePane;
 private JPanel cssPane;
 private JPanel rightPane;
 private JPanel settingsPane;
 private JPanel leftPane;
 private JPanel leftOuterPanel;
 private ImageMapViewerPanel mapViewer;
 private JPanel mapPane;
 private TabbedSettingsPanel tabbedPage;
 private RangePanel rangePage;
 private ChartThresholdPanel chartThresholdPage;
 private ChartMarkerPanel chartMarkerPage;
 private Dimension mapSize;
 private JScrollPane scrollPane;
 private ImageMapPanel map;
 private Vector ctpList;


}

package candle.fw.pres.dialogs;
import candle.fw.model.Analytics;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.Context;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCBarChartAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.JCLineChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.util.FixMessageFormat;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.chart.JCDataCoord;
import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCMultiColLegend;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import java.awt.Dimension;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

////////////////////////////////////////////////////////////////////////////////
/**
*
*This class manages the UI widgets and interaction of the Establish Baseline panel.
*/
public class EstablishBaselinePanelHandler extends
						   candle.kjr.panel.CPanelBaseHandler                      implements java.awt.event.ActionListener,
						   java.awt.event.KeyListener,                             javax.swing.event.PopupMenuListener,
						   javax.swing.event.DocumentListener,                     javax.swing.event.TableModelListener,
						   javax.swing.event.ListSelectionListener,                java.awt.event.ItemListener,
               javax.swing.event.ChangeListener,                       javax.swing.event.CellEditorListener,
               AttributeSelectionListener, PBasedModel.Listener,       PredicateCellComposite.ComponentChangeListener,
		   ExpressionEditorDualTableAdapter.ScheduleListener,      JCChartAdapter.ZoomListener,
               JCChartAdapter.CreateScheduleListener {

	private static candle.kjr.trace.Unit unit =
		new candle.kjr.trace.Unit("EstablishBaselinePanelHandler",
					  "candle.fw.pres.dialogs",
					  "1.59");
   private static candle.kjr.resource.Bundle bundle = candle.fw.resources.KfwBundle.getBundle();
	private static java.util.ResourceBundle msgBundle =
		java.util.ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	private static final String chartXAxisLongFormatStr =
		candle.fw.FW_Utility.dFormatShort_HHmm.toPattern();

	private JCChartAdapter chartAdapter = null;
	private JCLegend defaultLegend = null;
	private JCMultiColLegend multiColLegend = null;
	private boolean isHistorical = false;
	Sequence chartMarkers = new Array();
	private java.util.Vector<Attribute> attributes = null;
	private String target = null;
	private boolean isManagedSystemList = false;
	private boolean isChartEnabled = true;
	private boolean isKeyConditionPresent = false;
	private PBasedTable model = null;
	private PBasedPanelDataPool dataPool = null;
	private JPanel chartPanel = null;
	int selectedAttributeIndex = -1;
	private boolean showKeyConditionColumn = false;
	private ExpressionEditorDualTableAdapter overrides = null;
	private EstablishBaselineFunctionTable functionTable = null;
	private JToolBar toolbar = null;
	private JToggleButton barchartButton = null;
	private JToggleButton plotchartButton = null;
	private JCChartLabel disabledChartLabel = null;

	/////////////////////////////////////////////////////////////////////////////
	//column indices shift by one when the key condition column is shown
	public int getKeyConditionIndex() {
		return showKeyConditionColumn ? 0 : -1;
	}//end getKeyConditionIndex

	/////////////////////////////////////////////////////////////////////////////
	public int getAttributeNameIndex() {
		return showKeyConditionColumn ? 1 : 0;
	}//end getAttributeNameIndex

	/////////////////////////////////////////////////////////////////////////////
	public int getPredicateIndex() {
		return showKeyConditionColumn ? 2 : 1;
	}//end getPredicateIndex

	/////////////////////////////////////////////////////////////////////////////
	public int getValueModifierIndex() {
		return showKeyConditionColumn ? 3 : 2;
	}//end getValueModifierIndex

	/////////////////////////////////////////////////////////////////////////////
	public int getOptionsButtonIndex() {
		return showKeyConditionColumn ? 4 : 3;
	}//end getOptionsButtonIndex

	/////////////////////////////////////////////////////////////////////////////
	/**
	 * find the attribute in the table. -1 is returned if attrib is not present
	 *
	 */
	private int findSubstitutionAttribute(Attribute attrib) {
		String mthdName = "findSubstitutionAttribute(Attribute)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private,
							      mthdName);
		int attribIndx = -1;
		if(attrib != null &&
           overrides != null &&
           overrides.getSubstitutionTable() != null &&
           overrides.getSubstitutionTable().getTableComponent() != null &&
           overrides.getSubstitutionTable().getTableComponent().getColumnModel() != null) {
			javax.swing.table.TableColumnModel hdrModel =
				overrides.getSubstitutionTable().getTableComponent().getColumnModel();
			int colCount = (hdrModel != null) ? hdrModel.getColumnCount() : 0;
		    for (int ii = 0; (ii < colCount) && (attribIndx < 0); ii++) {
				if(((String)attrib.getProperty("-1020")).equals(hdrModel.getColumn(ii).getIdentifier())) {
					attribIndx = ii;
				}//end if
			}//end loop for the column count
		}//end if for any null
		return (int)funcnT.exitFunction(attribIndx);
	}//end findSubstitutionAttribute

	/////////////////////////////////////////////////////////////////////////////
	private void createChartAdapter() {
		String mthdName = "createChartAdapter()";
		candle.kjr.trace.Function funcnT =
			unit.entry(candle.kjr.trace.entryOf.Private, mthdName);

		try {
			if(isHistorical) {
				chartAdapter = new JCLineChartAdapter();
			} else {
				chartAdapter = new JCBarChartAdapter();
			}
		} catch(Exception exp) {
			chartAdapter = null;
			if(funcnT.isTracing(candle.kjr.trace.classOf.Error)) {
				funcnT.print("Error creating Establish baseline chart:"+exp);
			}//end if
			if(funcnT.isTracing(candle.kjr.trace.classOf.Detail)) {
				funcnT.print(exp, true);
			}//end if
		}//end catch

		if(chartAdapter != null && chartAdapter.getChart() != null) {
			JCChartAdapter.JCChartWrapper chrt = chartAdapter.getChart();
			int chDataSize = chrt.getNumData();
			ChartDataView chrtDView = (chDataSize > 0) ? chrt.getDataView(0) : null;
			JCAxis xAxis = (chrtDView != null) ? chrtDView.getXAxis() : null;
			JCAxis yAxis = (chrtDView != null) ? chrtDView.getYAxis() : null;
			Context ctx = new Context();//default context
			chartAdapter.setContext(ctx);
			chartPanel.add(chrt);
			chrt.addZoomListener(this);
			chrt.addScheduleListener(this);
			chrt.addKeyListener(this);
			chrt.enableInteraction(1, false);

			if(xAxis != null) {
				xAxis.setGridVisible(true);

				if(isHistorical) {
					xAxis.setTimeUnit(60000L);//one minute
					xAxis.setTimeFormat(chartXAxisLongFormatStr);
					xAxis.setAnnotationRotation(1);
				}//end if
			}//end if
			if(yAxis != null) {
				yAxis.setGridVisible(true);
			}//end if

			if(target != null) {
				chartAdapter.setNode(target);
			}//end if
			// Both legends are created once and reused on later calls, so rebuilding the adapter
			// keeps the same legend objects.
			if(defaultLegend == null) {
				defaultLegend = chrt.getLegend();
				defaultLegend.setAnchor(1);
			}//end if
			if(multiColLegend == null) {
				multiColLegend = new JCMultiColLegend();
				multiColLegend.setNumColumns(5);
				multiColLegend.setAnchor(32);
			}//end if
			JCLegend legend = null;
			if(isHistorical) {
				plotchartButton.setSelected(true);
				legend = multiColLegend;
			} else {
				barchartButton.setSelected(true);
				legend = defaultLegend;
				chartAdapter.set3D(false, 0, 0, 0);
			}//end else
    			chrt.setLegend(legend);

			// Every data view is set up, while the axes above come from view 0 only. With no data,
			// both axes are null and their setup is skipped.
			for(int ii = 0; ii < chDataSize; ii++) {
				chartAdapter.setUpView(ii);
			}//end loop for the size
			// Only the height is overridden. The width comes from the chart's preferred size and
			// is applied at the end of this method.
			Dimension dim = chrt.getPreferredSize();
			dim.height = 300;
			isChartEnabled = true;
			isKeyConditionPresent = false;
			String reason = null;
			boolean isTooManyWorkloadRecords = model != null && model.containsProperty("-17610");

			// The first matching case wins: too many workload records, then a managed system list,
			// then the occurs check. If none applies, the chart stays enabled with no reason.
			if (isTooManyWorkloadRecords) {
			    isChartEnabled = false;
			    // The message shows "2500" when Analytics.getMaxModelingSize() returns null. The
			    // height stays at 300 in this case.
			    reason = FixMessageFormat.format(msgBundle.getString("CHART_UNAVAILABLE4_TEXT"), new String[] { (Analytics.getMaxModelingSize() != null ? Analytics.getMaxModelingSize().toString() : "2500") });
			} else if (isManagedSystemList) {
				//its managed system list
				isChartEnabled = false;
				reason = msgBundle.getString("CHART_UNAVAILABLE_TEXT");
				dim.height = 100;
			} else {
				String occurs = occurs();
				if(occurs != null && occurs.startsWith("M")) {//for multiple instances
					// attributes is non-null here because occurs() only returns a value when
					// attributes has at least one element. A single atomized attribute is enough
					// to enable the chart.
					if(overrides == null) {
						for(Attribute attrib : attributes) {
							if(attrib.hasAtomize()) {
								isKeyConditionPresent = true;
								break;
							}//end if
						}//end loop for the attributes
						isChartEnabled = isKeyConditionPresent;
						if(!isChartEnabled) {
							reason = msgBundle.getString("CHART_UNAVAILABLE3_TEXT");
							dim.height = 100;
						}//end if
					} else {
						javax.swing.JTable table =
							(overrides != null && overrides.getConditionTable() != null) ?
							overrides.getConditionTable().getTableComponent(): null;
						int nCols = (table != null) ? table.getColumnCount() : 0;
						int nRows = (table != null) ? table.getRowCount() : 0;
						// A key condition counts as present when any condition table column has a
						// non-blank name. With no table nCols is 0, so the loop does not run.
						for(int ii = 0; ii < nCols && !isKeyConditionPresent; ii++) {
							isKeyConditionPresent = table.getColumnName(ii) != null && table.getColumnName(ii).trim().length() > 0;
						}//end loop
						boolean numericGrouping = false;
						// When no condition column is named, the situation formula from the data
						// pool decides instead, so dataPool must be non-null here. Only the first
						// element of the logic array is scanned, and only if it is itself an
						// Array. The check is met by an EQ predicate on an atomized attribute
						// whose value is non-blank after its single quotes are stripped.
						if(!isKeyConditionPresent) {
							String sitFormula = (String) dataPool.getInitialValue("-17007a");
							if(sitFormula != null) {
								SituationFormula sitGraphFormulator = new SituationFormula("", sitFormula);
								if(sitGraphFormulator.compileFormula()) {
									com.objectspace.jgl.Array logId = sitGraphFormulator.formLogicArray();
									Array rootBranch = (logId != null && logId.size() > 0) ? (Array) ((logId.at(0) instanceof Array) ?
											  logId.at(0) : null) : null;
									int nItems = (rootBranch != null) ? rootBranch.size() : 0;
									for(int ii = 0; ii < nItems; ii++) {
										candle.fw.model.ExpressionGraphNode currNode = ((candle.fw.model.ExpressionGraphNode) rootBranch.at(ii));
										if(currNode.isPredicateNode() && currNode.target() instanceof candle.fw.util.ExpressionPredicate) {
											candle.fw.util.ExpressionPredicate predNode =
												(candle.fw.util.ExpressionPredicate) currNode.target();
											if("EQ".equals(predNode.visualOperator()) && predNode.value() != null) {
												String attribName = predNode.attribute();
												// A leading '#' is removed before the surrounding
												// quotes, so "#'X'" becomes "X". A value of "''"
												// strips to "" and does not count.
												if(attribName.startsWith("#")) {
													attribName = attribName.substring(1, attribName.length());
												}//end if
												if(attribName.startsWith("'") && attribName.endsWith("'")) {
													attribName = attribName.substring(1, attribName.length() - 1);
												}
												Attribute substAtt = Attribute.getAttribute(attribName);
												if(substAtt != null && substAtt.hasAtomize()) {
												    String predValue = predNode.value();
												    if (predValue.startsWith("'") && predValue.endsWith("'"))
												        predValue = predValue.substring(1, predValue.length() - 1);
												    if (predValue.trim().length() > 0) {
	  	  		 						                		numericGrouping = true;
	  		   						                		isKeyConditionPresent = true;
	  			   					                    break;
												    }
												}//end if
											}//end if
										}//end if for a predicate node
									}//end loop for the nodes
								}//end if for the sit formula failing to compile
							}//end if for null
						}//end if for key condition not present
						isChartEnabled = isKeyConditionPresent;
						if(!isChartEnabled) {
							reason = msgBundle.getString("CHART_UNAVAILABLE2_TEXT");
							dim.height = 100;
						} else {
						    // Only when the formula gave no answer does the first row of the
						    // condition table decide. The loop never stops early, so a later
						    // predicate with a blank value resets an earlier true, while a blank
						    // String leaves it unchanged.
						    if(!numericGrouping) {
							    if (table != null && nRows > 0) {
							        //the last filled-in value of the first row decides
							        for (int i = 0; i < nCols; i++) {
							        Object o = table.getValueAt(0,i);
                                          if (o instanceof ExpressionPredicate) {
                                              String predValue = ((ExpressionPredicate) o).value();
                                              if (predValue != null) {
                                                  if (predValue.startsWith("'") && predValue.endsWith("'"))
                                                      predValue = predValue.substring(1, predValue.length() - 1);
                                                  numericGrouping = predValue.trim().length() > 0;
			                                    }
						                  } else if (o instanceof String) {
						                  if (((String) o).trim().length() > 0) {
                                            		 	numericGrouping = true;
                                             }
                                      } //end if instanceof ExpressionPredicate
									}//end for
							    }//end if the table is not null
						    }//end if for !numeric grouping
						    // Unlike the other disabled cases, this one keeps the 300 pixel
						    // height.
						    isChartEnabled = numericGrouping;
						    if(!isChartEnabled) {
							reason = msgBundle.getString("CHART_UNAVAILABLE1_TEXT");
						    }//end if for the table not being filled in
						}//end if for chart being enabled or not
					}//end else
				}//end if occurs
			}//end else if managed system is specified

			chrt.setPreferredSize(dim);
			setChartEnabled(isChartEnabled, reason);
		}//end if for the chart adapter not being null
		funcnT.exit();
	}//end createChartAdapter

	/////////////////////////////////////////////////////////////////////////////
	private String occurs() {
		String mthdName = "occurs()";
		candle.kjr.trace.Function funcnT =
			unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		String occurs = null;
		if(attributes != null && !attributes.isEmpty()) {
			Object attrib = ((Attribute)attributes.firstElement()).getProperty("-16034");
			if(attrib instanceof String && ((String)attrib).length() > 0) {
				occurs = ((String)attrib).substring(0, 1).toUpperCase();
			}//end if
		}//end  if

		return (String)funcnT.exitFunction(occurs);
   }//end occurs
	

  /////////////////////////////////////////////////////////////////////////////
   private void setChartEnabled(boolean enable, String reason) {
	String mthdName = "setChartEnabled(boolean,String)";
	candle.kjr.trace.Function funcnT =
		unit.entry(candle.kjr.trace.entryOf.Private, mthdName);

	if(chartAdapter != null && chartAdapter.getChart() != null) {
		JCChartAdapter.JCChartWrapper chrt = chartAdapter.getChart();
		JCLegend legend = chrt.getLegend();
		if(legend != null) {
			legend.setVisible(enable);
		}//end if

		if(toolbar != null) {
			toolbar.setVisible(enable);
		}//end if for the tool bar not being null

		if(!enable) {
			ChartDataView chrtDView = (chrt.getNumData() > 0) ? chrt.getDataView(0) : null;
			JCAxis xAxis = (chrtDView != null) ? chrtDView.getXAxis() : null;
			JCAxis yAxis = (chrtDView != null) ? chrtDView.getYAxis() : null;
			if(xAxis != null) {
				xAxis.setMax(100.0);
			}//end if
			if(yAxis != null) {
				yAxis.setMax(100.0);
			}//end if
			// With a null reason the chart is hidden but no explanatory label is added.
			if (reason != null && chrt.getChartLabelManager() != null) {
				MultiLineToolTip mulLineTT = new MultiLineToolTip(96);
				mulLineTT.setTipText(reason);
				JComponent tipComp = mulLineTT.getTipComponent();
				tipComp.setBackground(ChartConstants.CHART_ZOOM_FLYOVER_COLOR);
				tipComp.setBorder(ChartConstants.CHART_FLYOVER_BORDER_TYPE);
				tipComp.setOpaque(true);
				// A single label instance is reused so that the enable path removes exactly the
				// one that was added.
				if (disabledChartLabel == null) {
				    disabledChartLabel = new JCChartLabel();
				}

				disabledChartLabel.setComponent(mulLineTT);
				disabledChartLabel.setDataCoord(new JCDataCoord(50.0, 90.0));
				disabledChartLabel.setAnchor(7);
				disabledChartLabel.setAttachMethod(2);
				chrt.getChartLabelManager().addChartLabel(disabledChartLabel);
			}
		} else {
            if (chrt.getChartLabelManager() != null && disabledChartLabel != null) {
                chrt.getChartLabelManager().removeChartLabel(disabledChartLabel);
            }//end if for the chart label manager not being null
		}//end else if not enabled
	}//end if
	funcnT.exit();
   }//end setChartEnabled

	/////////////////////////////////////////////////////////////////////////////
	private String getScheduleName(Sequence schedule) {
		String mthdName = "getScheduleName(Sequence)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		String name = null;
		if(schedule != null && !schedule.isEmpty()) {
			Object obj = schedule.at(0);
			if(obj instanceof String) {
				name = ((String)obj);
			} else  if(obj instanceof PBased) {
				name = (String)((PBased)obj).getProperty("-17048b") + (String)((PBased)obj).getProperty("-17048c");
			}//end else if
		}//end if for a non-empty schedule
		return (String)funcnT.exitFunction(name);
	}//end getScheduleName

	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the statistical function table and the chart markers for the
	 * selected attribute and calendar
	 */
	private void updateDialogFromModel(PropertySet attribStats, String schedule) {
		String mthdName = "updateDialogFromModel(PropertySet,String)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		// selectedAttributeIndex of -1 means nothing is selected, and then nothing is updated.
		if(attribStats != null && selectedAttributeIndex >= 0) {
			String attribId = (String)getAttribute(selectedAttributeIndex).getProperty("-1020");
			Object statFuncAttribStats = attribStats.getProperty(attribId);
			PropertySet calendarStats = (statFuncAttribStats instanceof PropertySet) ? (PropertySet)statFuncAttribStats : null;
			Object pbase = (calendarStats != null) ? calendarStats.getProperty((schedule != null) ? schedule : "<no calendar>") : null;
			PropertySet statFuncStats = (pbase instanceof PropertySet) ? (PropertySet)pbase : null;
			if (statFuncStats == null && funcnT.isTracing(candle.kjr.trace.classOf.Detail)) {
				funcnT.print("unable to update statistical functions for attribute:" + attribId);
            }//end if for detail tracing
			updateFunctionTableFromModel(statFuncStats);
			if (isChartEnabled) {
			    updateChartMarkersFromModel(statFuncStats);
			}//end if
		}//end if for the attribute stats being null
		funcnT.exit();
	}//end updateDialogFromModel

	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the function table from the model. Function decides whether to
	 * update the function results with string or ugly string depending upon
	 * the error condition obtained from the model
	 */
	private void updateFunctionTableFromModel(PropertySet funcResults) {
		String mthdName = "updateFunctionTableFromModel(PropertySet)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		if(functionTable != null) {
			int totFuncs = functionTable.getRowCount();
			//first, wipe off the result results
			for(int ii = 0; ii < totFuncs; ii++) {
				functionTable.setValueAt("", ii, 3);
			}//end loop
			List funcNames =
				EstablishBaselineFunctionTable.getFunctionServerNames();

			for(int ii = 0; ii < totFuncs; ii++) {
				String aFuncName = (String)funcNames.get(ii);
				// A missing result shows the KFWc2225 text only for selected rows; unselected rows
				// stay blank.
				if(funcResults == null || !funcResults.containsProperty(aFuncName)) {
					Object val = functionTable.getValueAt(ii, 0);
					boolean isSelected = val instanceof Boolean ? ((Boolean)val).booleanValue() : false;
				    	if(isSelected) {
					   //put up the ugly string id     SECCORE_UNKNOWN_STRING_ERROR_KFWC2225
					   functionTable.setValueAt(bundle.getString("KFWc2225"), ii, 3);
				    	}//end if for the function being seleected
				} else {
					Object aResult = funcResults.getProperty(aFuncName);
					// For an Array result, only its first element is shown.
					if (aResult instanceof Array) {
					    if (((Array)aResult).size() > 0)
					        aResult = ((Array)aResult).at(0);
				    }
					String resultVal = (aResult != null) ? (String)aResult : null;
					if(resultVal != null) {
						functionTable.setValueAt(resultVal, ii, 3);
						javax.swing.table.TableCellRenderer renderer = functionTable.getCellRenderer(ii, 3);
						if(renderer instanceof EstablishBaselineFunctionTable.ResultEditorRenderer) {
							((EstablishBaselineFunctionTable.ResultEditorRenderer)renderer).setEnabled(true);
						}//end if
					}//end if for a non-null result
				}//end else if the function result is available
			}//end loop for the the functions in the table
		}//end if for the table not being null
		funcnT.exit();
	}//end updateFunctionTableFromModel

	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the chart markers in the chart from the statistical function results
	 */
	private void updateChartMarkersFromModel(PropertySet funcResults) {
		String mthdName = "updateChartMarkersFromModel(PropertySet)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		if(funcResults != null) {
			removeChartMarkers(false);
			List funcNames = EstablishBaselineFunctionTable.getFunctionServerNames();
			Sequence funcDatas = getFunctions();
			int nFuncs = funcDatas != null ? funcDatas.size() : 0;
			StringBuffer labelBuf = new StringBuffer();
			for(int ii = 0, nSize = funcNames.size(); ii < nSize; ii++) {
				String aFuncName = (String)funcNames.get(ii);
				String canLabel = EstablishBaselineFunctionTable.getFunctionName(aFuncName);
				int indx = EstablishBaselineHelper.find(canLabel, chartMarkers);
				if(indx >= 0) {
					MutablePBased chartState = ((MutablePBased)chartMarkers.at(indx));
					if(funcResults.containsProperty(aFuncName)) {
						// labelBuf is shared across iterations, so it must be cleared before each
						// function's label is built.
						labelBuf.delete(0, labelBuf.length());
						labelBuf.append(canLabel);
						//populate the result in Line position property
						Object aResult = funcResults.getProperty(aFuncName);
						if (aResult instanceof Array) {
						    if (((Array)aResult).size() > 0)
						        aResult = ((Array)aResult).at(0);
                            }
						String resultVal = (aResult != null) ? (String)aResult : null;
						if(resultVal != null) {
							chartState.putProperty("-4651", resultVal);
						}//end if
						chartState.putProperty("-4649", Boolean.TRUE);
						//add the value also in the label text
						Integer argumentVal = null;
						String argUnitsPrefix = null;
						// The first dynamic function whose "-17016" equals the server name
						// supplies the argument and its prefix.
						for(int jj = 0; jj < nFuncs; jj++) {
							PropertySet aDynaFunc = (PropertySet)funcDatas.at(jj);
							String funcName = (String)aDynaFunc.getProperty("-17016");
							if(aFuncName.equals(funcName)) {
								argumentVal = (Integer)aDynaFunc.getProperty("-17019");
								argUnitsPrefix = (String)aDynaFunc.getProperty("-17018");
								break;
							}//end if
						}//end if
						// Worked example: label L, prefix p and argument 95 give "L p95". With
						// symbol S the short name becomes "L p95 S", and with units U the very
						// short name becomes "L p95 U". Without units both names end up equal. An
						// argument that is null or 0 leaves both as just L.
						String veryShortName = null, shortName = null;
						if(argumentVal != null && argumentVal.intValue() != 0) {
							labelBuf.append(" ");
							if(argUnitsPrefix != null) {
								labelBuf.append(argUnitsPrefix);
							}//end if
							labelBuf.append(argumentVal);
							String canFuncName = canLabel;
							Analytics.Function funcDef = EstablishBaselineFunctionTable.getFunction(canFuncName);
							Analytics.Argument arg = funcDef != null ? funcDef.getArgument() : null;
							if(arg != null) {
								String tmpLabel = labelBuf.toString();
								String argSymbol = arg.getSymbol();
								if(argSymbol != null) {
									labelBuf.append(" ").append(argSymbol);
								}//end if
								shortName = labelBuf.toString();
								String argUnits = arg.getUnits();
								if(argUnits != null) {
									labelBuf.delete(0, labelBuf.length());
									labelBuf.append(tmpLabel).append(" ").append(argUnits);
								}//end if
								veryShortName = labelBuf.toString();
							} else {
								veryShortName = labelBuf.toString();
								shortName = labelBuf.toString();
							}//end else if
						} else {
							veryShortName = labelBuf.toString();
			  					shortName = labelBuf.toString();
						}//end else if no argument specified for the function or the function is <latest>
						chartState.putProperty("-4658", veryShortName);
						chartState.putProperty("-4627", shortName);
						if(funcnT.isTracing(candle.kjr.trace.classOf.Detail)) {
							funcnT.print("updating chart with statistical function:"+chartState);
						}//end if
						Object elem = (chartAdapter != null ? chartAdapter.getState() : null).getProperty("-4626");
						Sequence seq = elem instanceof Sequence ? (Sequence)elem : null;
						seq.add(chartState);
					} else {
						chartState.putProperty("-4649", Boolean.FALSE);
					}//end else if for no result being available
				}//end if
			}//end loop for all the function names
			chartAdapter.setMarkersFromState();
		}//end if for a non-null result
		funcnT.exit();
	}//end updateChartMarkersFromModel

}//end EstablishBaselinePanelHandler

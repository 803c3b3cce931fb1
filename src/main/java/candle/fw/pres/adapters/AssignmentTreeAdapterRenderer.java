/*
 * Renders each PBasedModel row of the tree as a label. Its text comes from the node's DISPLAY_NAME
 * property and its icon is loaded from the image bundle by name. The row is greyed while the
 * tree's "-1034" client property is Boolean.FALSE, which is the flag the tree adapter sets when
 * disabled.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;

public class AssignmentTreeAdapterRenderer extends TreeCellRendererAdapter
{
	static Unit unit = new Unit("AssignmentTreeAdapterRenderer","candle.fw.pres.adapters","1.0");
	public static final String copyright = FW_Globals.IBMCopyright;


	private Bundle imageBundle; 
 
	public AssignmentTreeAdapterRenderer(Bundle imageBundle)
	{
		this.imageBundle = imageBundle;
	}

    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus)
    {
		Function f = unit.entry(entryOf.NoTrace,"getTreeCellRendererComponent(JTree,Object,boolean,boolean,boolean,int,boolean)");

        // The superclass builds the component; only a JLabel shown for a PBasedModel value is
        // changed here, and anything else is returned as built.
        Component cellRendererComponent = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        if(cellRendererComponent instanceof JLabel && value instanceof PBasedModel)
        {
 			PBasedModel pb = (PBasedModel) value;
			Object pobj = pb.getProperty("DISPLAY_NAME");
			((JLabel) cellRendererComponent).setText((String) pobj);// must be String

			// A String "-3000" property names the icon. When it is absent or not a String, the
			// "-1021" property is used instead and must hold the image name as a String.
			Object img = pb.getProperty("-3000");
			if (img != null && img instanceof String)			 
	   			((JLabel) cellRendererComponent).setIcon(new ImageIcon(imageBundle.getImage((String) img)));
			else
			{
	   			img = pb.getProperty("-1021");
	   			((JLabel) cellRendererComponent).setIcon(new ImageIcon(imageBundle.getImage((String) img)));
			}
  
  			// Enabled is set on every path, so a row is greyed only when the property is
  			// Boolean.FALSE; an absent property means enabled.
  			Object bt = tree.getClientProperty("-1034");

			if (bt != null)
			{
				if (((Boolean) bt).booleanValue()) // value is either false or null
					cellRendererComponent.setEnabled(true);
				else
					cellRendererComponent.setEnabled(false);
			}
			else
				cellRendererComponent.setEnabled(true);
		}
		return (Component) f.exitFunction(cellRendererComponent);
	}
}

/*
 * Builds a Swing look and feel on top of Metal by filling the UIDefaults table in the three passes
 * Swing runs when it is installed: system colors, UI delegate class names, and per-component
 * colors, borders, gradients, insets and images. The constructor installs an inner Metal theme
 * that returns one plain 12-point Dialog font for all six of its text-font methods. Static colors,
 * borders and gradient arrays are shared by every instance and often by several keys at once.
 * Images load from an images folder next to the class. Disabled icons come from a nested pixel
 * filter that makes image icons gray and lowers their alpha.
 */
package com.ibm.tivoli.plaf;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicIconFactory;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class TivoliLookAndFeel extends MetalLookAndFeel
{
    private static final String NAME = "Tivoli";
    /**
     * The trailing dot is required because initClassDefaults forms each delegate name by appending
     * a simple class name directly to this prefix.
     */
    private static final String PACKAGENAME = "com.ibm.tivoli.plaf.";
    /**
     * Relative path, so createImageIcon resolves it against the package of the runtime class
     * rather than the working directory.
     */
    private static final String IMGPATH = "images/";
    private static final String VERSION = "1.0.0";

    /**
     * Wrapping colors in ColorUIResource marks them as look-and-feel values, which Swing replaces
     * on a look-and-feel switch while keeping colors that application code set.
     */
    private static final ColorUIResource focusColor = new ColorUIResource(new Color(0xf9ba42));
    private static final ColorUIResource selectionColor = new ColorUIResource(new Color(0xb8cfe5));
    /**
     * The second argument true keeps the top byte of the hex value as alpha; every other color
     * here is built without that flag.
     */
    private static final ColorUIResource menuSelectionColor = new ColorUIResource(new Color(0x80b8cfe5, true));
    private static final ColorUIResource controlColor = new ColorUIResource(0xebebeb);
    private static final ColorUIResource highlightColor = new ColorUIResource(0x8cb3da);
    private static final ColorUIResource black = new ColorUIResource(Color.black);
    private static final ColorUIResource white = new ColorUIResource(Color.white);
    private static final ColorUIResource ltGray = new ColorUIResource(Color.lightGray);
    private static final ColorUIResource gray = new ColorUIResource(Color.gray);

    private static final Border marginBorder = new BasicBorders.MarginBorder();
    /**
     * The outer empty border adds 3 pixels on every side and the inner MarginBorder adds the
     * component's own margin, so a button with 2-pixel margins gets 5-pixel insets.
     */
    private static final Border buttonBorder = new BorderUIResource.CompoundBorderUIResource(BorderFactory.createEmptyBorder(3, 3, 3, 3), marginBorder);
    private static final Border textFieldBorder = BasicBorders.getTextFieldBorder();
    private static final Border splitPaneDividerBorder = BasicBorders.getSplitPaneDividerBorder();

    // Standard button gradient
    private static Color[] standardGradient = { new Color(0xe5e5e5), new Color(0xb3b3b3), new Color(0x999999) };
    // Selected button gradient
    private static Color[] selectedGradient = { new Color(0xe6f1fe), new Color(0x75a3d1), new Color(0x4d6f80) };
    // Rollover button gradient
    private static Color[] rolloverGradient = { new Color(0xcccccc), new Color(0xfefefe), new Color(0x6390a6), new Color(0xccdef0), new Color(0xaed6ff) };
    // Toolbar gradient
    private static Color[] toolbarGradient = { new Color(0xf2f2f2), new Color(0xcbcbcb), new Color(0x999999) };

    public TivoliLookAndFeel()
    {
        super();

        // setCurrentTheme is static on MetalLookAndFeel, so the theme applies to Metal as a whole.
        // It is set in the constructor because Metal builds its defaults from the current theme,
        // and that happens only later, when the look and feel is installed.
        setCurrentTheme(new TivoliMetalTheme());
    }

    public boolean isNativeLookAndFeel()
    {
        // Returns false whatever the platform.
        return false;
    }

    public boolean isSupportedLookAndFeel()
    {
        // Returns true whatever the platform, so UIManager accepts this look and feel on any
        // system.
        return true;
    }

    public String getDescription()
    {
        return "IBM Tivoli Look and Feel";
    }

    public String getName()
    {
        return NAME;
    }

    public String getID()
    {
        // ID and name are the same string.
        return NAME;
    }

    protected void initSystemColorDefaults(UIDefaults defaults)
    {
        // super is not called, so only these entries are put. The int constructor used for desktop
        // takes the RGB value directly. text and control share controlColor, and textHighlight
        // reuses the selection color of tables and combo boxes.
        defaults.putDefaults(new Object[] {
            "desktop", new ColorUIResource(92),
            "activeCaption", ltGray,
            "activeCaptionText", black,
            "activeCaptionBorder", black,
            "inactiveCaption", gray,
            "inactiveCaptionText", black,
            "inactiveCaptionBorder", ltGray,
            "window", white,
            "windowBorder", black,
            "windowText", black,
            "menu", ltGray,
            "menuText", black,
            "text", controlColor,
            "textText", black,
            "textHighlight", selectionColor,
            "textHighlightText", black,
            "textInactiveText", gray,
            "control", controlColor,
            "controlText", black,
            "controlHighlight", ltGray,
            "controlLtHighlight", white,
            "controlShadow", gray,
            "scrollbar", ltGray,
            "info", new ColorUIResource(0xdde8f3),
            "infoText", black
        });
    }

    protected void initClassDefaults(UIDefaults defaults)
    {
        // super runs first so Metal's delegates remain for every ID not listed; the entries put
        // afterwards replace Metal's for the listed IDs.
        super.initClassDefaults(defaults);

        // Values are class-name strings that UIManager loads by reflection when a component first
        // asks for its UI, so a misspelled name fails only then. Some IDs share a delegate: the
        // three menu item kinds use TivoliMenuItemUI, and both button kinds use TivoliButtonUI.
        defaults.putDefaults(new Object[] {
            "ButtonUI", PACKAGENAME + "TivoliButtonUI",
            "CheckBoxMenuItemUI", PACKAGENAME + "TivoliMenuItemUI",
            "ComboBoxUI", PACKAGENAME + "TivoliComboBoxUI",
            "InternalFrameUI", PACKAGENAME + "TivoliInternalFrameUI",
            "MenuItemUI", PACKAGENAME + "TivoliMenuItemUI",
            "MenuUI", PACKAGENAME + "TivoliMenuUI",
            "OptionPaneUI", PACKAGENAME + "TivoliOptionPaneUI",
            "PopupMenuSeparatorUI", PACKAGENAME + "TivoliPopupMenuSeparatorUI",
            "PopupMenuUI", PACKAGENAME + "TivoliPopupMenuUI",
            "ProgressBarUI", PACKAGENAME + "TivoliProgressBarUI",
            "RadioButtonMenuItemUI", PACKAGENAME + "TivoliMenuItemUI",
            "ScrollBarUI", PACKAGENAME + "TivoliScrollBarUI",
            "SpinnerUI", PACKAGENAME + "TivoliSpinnerUI",
            "TabbedPaneUI", PACKAGENAME + "TivoliTabbedPaneUI",
            "TableHeaderUI", PACKAGENAME + "TivoliTableHeaderUI",
            "TableUI", PACKAGENAME + "TivoliTableUI",
            "ToggleButtonUI", PACKAGENAME + "TivoliButtonUI",
            "ToolBarUI", PACKAGENAME + "TivoliToolBarUI"
        });
    }

    protected void initComponentDefaults(UIDefaults defaults)
    {
        // Same ordering as initClassDefaults: Metal's component defaults go in first, and these
        // entries override any matching keys.
        super.initComponentDefaults(defaults);

        // The createImageIcon calls run while this array is built, so every image loads each time
        // defaults are initialized. getResource returns null for a name not found, so each listed
        // file must be present. standardGradient and selectedGradient are each put under four keys
        // and rolloverGradient under two. Changing an element of one array therefore changes every
        // key that holds it. rolloverGradient has five colors; the other arrays have three.
        defaults.putDefaults(new Object[] {
            "Application.useSystemFontSettings", Boolean.FALSE,
            "Button.defaultButtonFollowsFocus", Boolean.TRUE,
            "Button.rollover", Boolean.TRUE,
            "Button.showMnemonics", Boolean.TRUE,
            "Button.border", buttonBorder,
            "Button.gradient", standardGradient,
            "Button.selectedGradient", selectedGradient,
            "Button.rolloverGradient", rolloverGradient,
            "Button.focusColor", focusColor,
            "ComboBox.selectionBackground", selectionColor,
            "ComboBox.background", white,
            "ComboBox.border", textFieldBorder,
            "InternalFrame.maximizeIcon", createImageIcon("maximizewindow.gif"),
            "InternalFrame.minimizeIcon", createImageIcon("restorewindow.gif"),
            "InternalFrame.iconifyIcon", createImageIcon("minimizewindow.gif"),
            "InternalFrame.closeIcon", createImageIcon("closewindow.gif"),
            "InternalFrame.inactiveGradient", standardGradient,
            "InternalFrame.activeGradient", selectedGradient,
            "Menu.selectionBackground", menuSelectionColor,
            "Menu.opaque", Boolean.FALSE,
            "MenuItem.selectionBackground", menuSelectionColor,
            "MenuItem.opaque", Boolean.FALSE,
            "MenuItem.checkIcon", BasicIconFactory.getCheckBoxMenuItemIcon(),
            "MenuSeparator.foreground", new ColorUIResource(0xcccccc),
            "OptionPane.errorIcon", createImageIcon("erroricon.png"),
            "OptionPane.informationIcon", createImageIcon("informationicon.png"),
            "OptionPane.warningIcon", createImageIcon("warningicon.png"),
            "OptionPane.questionIcon", createImageIcon("questionicon.png"),
            "PopupMenu.backgroundImage", createImageIcon("bkg_menu.png"),
            "ProgressBar.foreground", highlightColor,
            "ProgressBar.gradient", selectedGradient,
            "ProgressBar.selectionForeground", black,
            "ProgressBar.selectionBackground", black,
            "ScrollBar.gradient", standardGradient,
            "ScrollBar.draggingGradient", selectedGradient,
            "ScrollBar.rolloverGradient", rolloverGradient,
            "SplitPane.dividerSize", new Integer(5),
            "SplitPaneDivider.border", splitPaneDividerBorder,
            "swing.boldMetal", Boolean.FALSE,
            "TabbedPane.borderColor", new ColorUIResource(0x4c8099),
            "TabbedPane.contentAreaColor", new ColorUIResource(0xcee0fc),
            "TabbedPane.contentBorderInsets", new InsetsUIResource(2, 2, 2, 2),
            "TabbedPane.foreground", new ColorUIResource(0x333333),
            "TabbedPane.opaque", Boolean.FALSE,
            "TabbedPane.selected", new ColorUIResource(0xe7f2fd),
            "TabbedPane.selectedForeground", new ColorUIResource(0x33CC),
            "TabbedPane.selectedTabPadInsets", new InsetsUIResource(0, 0, 0, 0),
            "TabbedPane.tabAreaInsets", new InsetsUIResource(0, 2, 0, 2),
            "TabbedPane.tabInsets", new InsetsUIResource(0, 8, 0, 8),
            "TabbedPane.tabsOverlapBorder", Boolean.TRUE,
            "TabbedPane.bottomLeftTabImage", createImageIcon("tab_BL.png"),
            "TabbedPane.bottomRightTabImage", createImageIcon("tab_BR.png"),
            "TabbedPane.bottomLeftSelectedTabImage", createImageIcon("tab_BLS.png"),
            "TabbedPane.bottomRightSelectedTabImage", createImageIcon("tab_BRS.png"),
            "TabbedPane.bottomLeftOverTabImage", createImageIcon("tab_BLO.png"),
            "TabbedPane.bottomRightOverTabImage", createImageIcon("tab_BRO.png"),
            "TabbedPane.topLeftTabImage", createImageIcon("tab_TL.png"),
            "TabbedPane.topRightTabImage", createImageIcon("tab_TR.png"),
            "TabbedPane.topLeftSelectedTabImage", createImageIcon("tab_TLS.png"),
            "TabbedPane.topRightSelectedTabImage", createImageIcon("tab_TRS.png"),
            "TabbedPane.topLeftOverTabImage", createImageIcon("tab_TLO.png"),
            "TabbedPane.topRightOverTabImage", createImageIcon("tab_TRO.png"),
            "Table.rowHeight", new Integer(18),
            "Table.background", white,
            "Table.alternateBackground", new ColorUIResource(0xf3f3f3),
            "Table.foreground", black,
            "Table.selectionBackground", selectionColor,
            "Table.selectionForeground", black,
            "Table.gridColor", gray,
            "TableHeader.cellBorder", new TivoliTableHeaderUI.TableHeaderBorder(),
            "TableHeader.gradient", standardGradient,
            "ToolBar.gradient", toolbarGradient,
            "Tree.rowHeight", new Integer(18),
            "Tree.collapsedIcon", createImageIcon("ac16_expand_24.png"),
            "Tree.expandedIcon", createImageIcon("ac16_collapse_24.png")
        });
    }

    public String toString()
    {
        // LookAndFeel.toString gives "[description - class name]", so the result reads like
        // "[<description> - com.ibm.tivoli.plaf.TivoliLookAndFeel] [1.0.0]".
        return super.toString() + " [" + VERSION + "]";
    }

    public ImageIcon createImageIcon(String sImageName)
    {
        // getClass() means a subclass in another package looks in its own package's images folder.
        // Here "closewindow.gif" resolves to com/ibm/tivoli/plaf/images/closewindow.gif on the
        // class path.
        return new ImageIcon(getClass().getResource(IMGPATH + sImageName));
    }

    public Icon getDisabledIcon(JComponent component, Icon icon)
    {
        // Only an ImageIcon exposes an Image whose source can be filtered. Every other Icon gets
        // Metal's disabled icon.
        if (icon instanceof ImageIcon)
        {
            FilteredImageSource filteredImageSource = new FilteredImageSource(((ImageIcon)icon).getImage().getSource(), new TivoliDisabledImageFilter());
            // A new filtered image and icon are made on every call; nothing is cached.
            // IconUIResource marks the result as a look-and-feel value.
            return new IconUIResource(new ImageIcon(Toolkit.getDefaultToolkit().createImage(filteredImageSource)));
        }
        
        return super.getDisabledIcon(component, icon);
    }

    /**
     * Non-static inner class, so each theme instance belongs to the outer look-and-feel instance
     * that created it.
     */
    class TivoliMetalTheme extends DefaultMetalTheme
    {
        /**
         * Style 0 is Font.PLAIN. This single object is returned by all six getters below.
         */
        FontUIResource dialog12 = new FontUIResource("Dialog", 0, 12);

        public FontUIResource getControlTextFont()
        {
            return dialog12;
        }

        public FontUIResource getSystemTextFont()
        {
            return dialog12;
        }

        public FontUIResource getUserTextFont()
        {
            return dialog12;
        }

        public FontUIResource getMenuTextFont()
        {
            return dialog12;
        }

        public FontUIResource getWindowTitleFont()
        {
            return dialog12;
        }

        public FontUIResource getSubTextFont()
        {
            return dialog12;
        }
    }

    static class TivoliDisabledImageFilter extends RGBImageFilter
    {
        /**
         * x and y are ignored, so each pixel's result depends only on its own ARGB value.
         */
        public int filterRGB(int x, int y, int rgb)
        {
            // The one-argument Color constructor drops alpha, so the HSB values come from the red,
            // green and blue channels only.
            Color color = new Color(rgb);
            // Passing null makes RGBtoHSB allocate a new three-element array holding hue,
            // saturation and brightness.
            float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
            // Saturation 0 gives a gray with the pixel's brightness, and the mask keeps only the
            // alpha bits also set in 0x66. For example, 0xFF336699 has brightness 0x99/255 = 0.6,
            // so the gray is 0x999999; alpha becomes 0xFF & 0x66 = 0x66, and the result is
            // 0x66999999. An alpha of 0x80 shares no bits with 0x66, so that pixel becomes fully
            // transparent.
            return (rgb & 0x66000000) | (Color.getHSBColor(hsb[0], 0, hsb[2]).getRGB() & 0xffffff);
        }
    }
}

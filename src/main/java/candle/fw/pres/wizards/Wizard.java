/*
 * Abstract dialog that steps a user through WizardPage panels over a shared model object. The
 * dialog is assembled lazily on the first setVisible call. After that, the Back and Next buttons
 * ask the subclass for the page to show and route it through switchPageTo, which validates the
 * outgoing page before swapping in the new one. Subclasses supply the page sequence, the button
 * enabling and the commit step run by Finish.
 */
package candle.fw.pres.wizards;

import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public abstract class Wizard extends BaseDialog {
    /**
     * This class only stores the model, passes it to page titles and, for help, casts it to
     * LinkWizardModel.
     */
    private Object model;
    private WizardPage currentPage;
    private JPanel pagePanel;
    protected JButton backButton,
            nextButton,
            cancelButton,
            finishButton,
            helpButton;
    private Bundle _bundle = KfwBundle.getBundle(); // Bundle for NLS
    
    public Wizard(Container parent, boolean modal, Object model) {
        super(parent, modal);
        this.model = model;
    }
    
    /**
     * pagePanel doubles as the built flag, so build runs once, on the first call, even when that
     * call hides the dialog.
     */
    public void setVisible(boolean state) {
        if (pagePanel == null)
            build();
        super.setVisible(state);
    }
    
    public Object getModel() {
        return model;
    }
    
    protected Dimension getInitialSize() {
        return new Dimension(750, 500);
    }
    
    protected abstract WizardPage getInitialPage();
    protected abstract WizardPage getNextPage();
    protected abstract WizardPage getBackPage();
    
    protected WizardPage getCurrentPage() {
        return currentPage;
    }
    
    protected abstract void updateButtonStates();
    protected abstract void commit();
    
    /**
     * Helper for subclasses that lay out with GridBagLayout; null insets leave the
     * GridBagConstraints default of zero insets.
     */
    protected GridBagConstraints createGridBagConstraints(int x, int y, int w,
                                                          int h, double wx, double wy, int fill, int anchor, Insets insets) {
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.weightx = wx;
        gbc.weighty = wy;
        gbc.fill = fill;
        gbc.anchor = anchor;
        if (insets != null)
            gbc.insets = insets;
        
        return gbc;
    }
    
    /**
     * Puts the page area in the center and the button row in the south, then sizes and centers the
     * dialog. The initial page is shown last, after all five buttons exist, so that
     * updateButtonStates, called from switchPageTo, can already reach them.
     */
    private void build() {
        // build page panel
        getContentPane().setLayout(new BorderLayout());
        pagePanel = new JPanel(new BorderLayout());
        pagePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(pagePanel, BorderLayout.CENTER);
        
        // create buttons
        backButton = new JButton(_bundle.getString("KFWwz_0001"));
		backButton.setMnemonic(_bundle.getMnemonic("KFWwz_0001"));
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                backButtonPressed();
            }
        });
        
        nextButton = new JButton(_bundle.getString("KFWwz_0002"));
		nextButton.setMnemonic(_bundle.getMnemonic("KFWwz_0002"));
        // Making Next the root pane's default button lets Enter advance the wizard.
        getRootPane().setDefaultButton(nextButton);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextButtonPressed();
            }
        });
        
        cancelButton = new JButton(_bundle.getString("KFWwz_0003"));
		cancelButton.setMnemonic(_bundle.getMnemonic("KFWwz_0003"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonPressed();
            }
        });
        
        finishButton = new JButton(_bundle.getString("KFWwz_0004"));
		finishButton.setMnemonic(_bundle.getMnemonic("KFWwz_0004"));
        finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finishButtonPressed();
            }
        });
        
        helpButton = new JButton(_bundle.getString("KFWwz_0005"));
		helpButton.setMnemonic(_bundle.getMnemonic("KFWwz_0005"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                helpButtonPressed();
            }
        });
        
        // create button panel
        JPanel buttonsPanel = new JPanel(new GridLayout(1, 5, 4, 0));
        buttonsPanel.add(backButton);
        buttonsPanel.add(nextButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(finishButton);
        buttonsPanel.add(helpButton);
        
        // build south panel
        JPanel southPanel = new JPanel(new BorderLayout(0, 4));
        southPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        southPanel.add(new JSeparator(), BorderLayout.NORTH);
        southPanel.add(buttonsPanel, BorderLayout.EAST);
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        
        // setup wizard size
        Dimension theSize = getInitialSize();
        Dimension screenSize = getToolkit().getScreenSize();
        
        // Each dimension is clamped to the screen separately: the 750x500 default becomes 640x480
        // on a 640x480 screen and 750x480 on a 1024x480 one.
        if (screenSize.width < theSize.width)
            theSize.width = screenSize.width;
        if (screenSize.height < theSize.height)
            theSize.height = screenSize.height;
        
        setSize(theSize);
        setLocationRelativeTo(getParent());
        
        // create first page
        switchPageTo(getInitialPage());
    }
    
    /**
     * Serves both directions and the initial page. When a page is already shown, it must pass
     * validatePage first; otherwise an error dialog appears, the current page stays and p is never
     * shown.
     */
    private void switchPageTo(WizardPage p) {
        if (currentPage != null) {
            try {
                currentPage.validatePage();
            } catch (WizardPage.ValidationException e) {
                JOptionPane.showMessageDialog(this, e.getMessage(),
                                              _bundle.getString("KFWa0001"),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            pagePanel.remove(currentPage);
        }
        
        // prepareFromModel runs after the page is in the panel, and the wizard refreshes button
        // states before the page does, so the page's own updateButtonStates runs later.
        currentPage = p;
        pagePanel.add(p, BorderLayout.CENTER);
        setTitle(p.getTitle(model));
        p.prepareFromModel();
        pagePanel.validate(); // when adding a page to the pane
        pagePanel.repaint();
        updateButtonStates();
        p.updateButtonStates();
        p.prepareFocus();
    }
    
    /**
     * Back skips updateModel, so edits on the page being left are not written to the model, yet
     * that page must still pass validatePage.
     */
    private void backButtonPressed() {
        // go back to the previous page
        switchPageTo(getBackPage());
    }
    
    /**
     * updateModel writes the current page into the model before getNextPage is asked, so the
     * subclass can choose the next page from the updated model; the model keeps these edits even
     * if validatePage then rejects the page.
     */
    private void nextButtonPressed() {
        // go forward to the next page
        currentPage.updateModel();
        switchPageTo(getNextPage());
    }
    
    private void cancelButtonPressed() {
        // cancel the wizard
        close(0);
    }
    
    /**
     * Finish calls commit directly, without updateModel or validatePage for the current page, then
     * closes the dialog.
     */
    private void finishButtonPressed() {
        // commit and finish the wizard
        commit();
        close(0);
    }
    
    private void helpButtonPressed() {
        // The model must be a LinkWizardModel here, or the cast throws ClassCastException.
        LinkWizardModel wizmodel = (LinkWizardModel) getModel();
        WizardPage currentPage = getCurrentPage();

        // Each known link wizard page class maps to its own help topic; any other page loads no
        // topic.
        if (currentPage instanceof LinkWizardTaskPage) {
            HelpManager.loadTopic("kfw.slide.linkwelcome",null);
        } else if (currentPage instanceof LinkWizardLinksPage) {
            HelpManager.loadTopic("kfw.slide.linklinks",null);
        } else if (currentPage instanceof LinkWizardNamePage) {
            HelpManager.loadTopic("kfw.slide.linkname",null);
        } else if (currentPage instanceof LinkWizardTypePage) {
            HelpManager.loadTopic("kfw.slide.linktype",null);
        } else if (currentPage instanceof LinkWizardTargetPage) {
            HelpManager.loadTopic("kfw.slide.linktarget",null);
        } else if (currentPage instanceof LinkWizardFiltersPage) {
            HelpManager.loadTopic("kfw.slide.linktargetfilters",null);
        } else if (currentPage instanceof LinkWizardParametersPage) {
            HelpManager.loadTopic("kfw.slide.linkparameters",null);
        } else if (currentPage instanceof LinkWizardSummaryPage) {
            HelpManager.loadTopic("kfw.slide.linksummary",null);
        }
    }
}

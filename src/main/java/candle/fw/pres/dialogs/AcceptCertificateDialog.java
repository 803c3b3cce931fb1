/*
 * Asks the user, in a modal always-on-top dialog, whether to accept a server's X.509 certificate.
 * acceptCertificate first lets through certificates the embedded browser trusts or that are held
 * in the static temporary list. Otherwise getAction fills the dialog with HTML rows for the date
 * and host-name checks, then blocks until OK records the chosen radio button. That choice decides
 * the outcome: the certificate is imported into the browser's store, kept in the temporary list,
 * or refused with a CertificateException.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.ResString;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.FixMessageFormat;

import com.webrenderer.swing.IMozillaBrowserCanvas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public
   class
      AcceptCertificateDialog
         extends JDialog
            implements ActionListener, KfwIds                                                             
{
   static Unit   unit = null;
   static
   {
      unit = new Unit
         ( "AcceptCertificateDialog",
           "candle.fw.pres.adapters",
           "1.11");
   }

   static Bundle kfwBundle = KfwBundle.getBundle();
   static Bundle imgBundle = KfwImageBundle.getBundle();

   /**
    * These fragments build the label's HTML in order: htmlStart, the message, then rows of
    * rowStart, icon URL, rowMiddle, text and rowEnd, closed by htmlEnd.
    */
   static String htmlStart  = "<html><font size=+1><table width=300px><tr><td colspan=2>";
   static String rowStart   = "<tr><td valign='top'><img src='";
   /**
    * Icons are referenced by URL so that the HTML label can load the classpath resources named in
    * the image bundle.
    */
   static String imagePass  = KfwImageBundle.class.getResource(imgBundle.getString("FILTER_HARMLESS")).toString();
   static String imageFail  = KfwImageBundle.class.getResource(imgBundle.getString("FILTER_MINOR")).toString();
   static String blankRow   = "<tr></tr>";
   static String rowMiddle  = "'></td><td>";
   static String rowEnd     = "</td></tr>";
   static String htmlEnd    = "</table></font></html>";

   /**
    * The attribute name searched for in the subject name to find the common name.
    */
   static String CN         = "CN";

   /**
    * Set on first use by getBrowser and reused for every trust check and import.
    */
   private static IMozillaBrowserCanvas browser;
   /**
    * Temporarily accepted certificates, shared by all dialogs. contains() uses certificate
    * equality, so an equal certificate seen again is accepted without asking.
    */
   private static Vector                tempCerts = new Vector();

   private JLabel        text         = null;
   private ButtonGroup   buttonGroup  = null;
   private JButton       okay         = null;
   private JButton       view         = null;
   /**
    * Set only when OK is pressed, and read by getAction after the modal dialog returns.
    */
   private short         action;
   private JComponent    certInfo     = null;

   public AcceptCertificateDialog()
   {
      // Modal with no owner frame, so setVisible(true) in getAction blocks until the dialog hides.
      super((JFrame) null, true);
      JPanel panel   = new JPanel();
      JPanel choices = new JPanel(new GridLayout(0, 1));
      JPanel text    = new JPanel(new BorderLayout(0, 5));  // use vertical gap of 5
      JPanel buttons = new JPanel();

      panel.add(new JLabel(new ImageIcon(imgBundle.getImage("KFWCERT000"))));

      text.setBorder(new EmptyBorder(6, 6, 6, 6));  // use border of 6

      this.text = new JLabel();
      this.text.setVerticalAlignment(JLabel.TOP);
      text.add(this.text, BorderLayout.NORTH);

      // add a button group for the radio buttons
      buttonGroup = new ButtonGroup();

      // action commands: 2 = accept permanently, 1 = accept temporarily, 0 = reject
      choices.add(new JLabel(kfwBundle.getString("KFWCERT008")));
      JRadioButton button = new JRadioButton(kfwBundle.getString("KFWCERT009"));
      button.setActionCommand(String.valueOf(2));
      buttonGroup.add(button);
      choices.add(button);

      // The temporary choice is preselected, so the group always has a selection when OK is
      // pressed.
      button = new JRadioButton(kfwBundle.getString("KFWCERT010"), true);
      button.setActionCommand(String.valueOf(1));
      buttonGroup.add(button);
      choices.add(button);

      button = new JRadioButton(kfwBundle.getString("KFWCERT011"));
      button.setActionCommand(String.valueOf(0));
      buttonGroup.add(button);
      choices.add(button);

      text.add(choices, BorderLayout.SOUTH);

      okay = new JButton(kfwBundle.getString("KFWCERT012"));
      okay.addActionListener(this);
      buttons.add(okay);

      view = new JButton(kfwBundle.getString("KFWCERT013"));
      view.addActionListener(this);
      buttons.add(view);

      Container contentpane = this.getContentPane();
      contentpane.setLayout(new BorderLayout());
      contentpane.add(panel, BorderLayout.WEST);
      contentpane.add(text, BorderLayout.CENTER);
      contentpane.add(buttons, BorderLayout.SOUTH);

      // The close button does nothing, so OK, which sets action, is the way out.
      this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      this.setTitle(kfwBundle.getString("KFWCERT001"));
      this.setResizable(false);
      this.setAlwaysOnTop(true);
      this.getRootPane().setDefaultButton(okay);
   }


   public short getAction(X509Certificate cert, URL url)
   {
      StringBuffer buff = new StringBuffer(htmlStart);
      // Splitting on comma, plus and equals makes names and values separate tokens. For example,
      // "CN=server1, O=Org" yields CN, server1, O and Org after trimming, and cn becomes server1.
      StringTokenizer tokens = new StringTokenizer(cert.getSubjectDN().getName(), ",+=");
      String cn = null;

      boolean isValidDate = true;
      boolean isValidCN   = true;
      String currentURLHost = null;

      while (cn == null  &&  tokens.hasMoreTokens())
      {
         if (tokens.nextToken().trim().equals(CN))
         {
            cn = tokens.nextToken().trim();
         }
      }

      try
      {
         // An expired or not-yet-valid certificate only marks the date row as failed and does not
         // stop the dialog.
         cert.checkValidity();
      }
      catch (CertificateException cex)
      {
         isValidDate = false;
      }

      try
      {
         currentURLHost = url.getHost();
         // For the host configured under cnp.http.url.host, a resource string is shown instead of
         // the host and the name check stays passed. Any other host must equal the common name
         // exactly.
         if ( currentURLHost.equals(
               CNPGlobalAppContext.getProperty( "cnp.http.url.host" )
               ))
            currentURLHost = ResString.getString( "CNP" );
         else
            isValidCN = cn.equals( currentURLHost );
      }
      catch (Exception e)
      {
         // Any failure here, including a certificate without a CN, counts as a host mismatch.
         isValidCN = false;
      }

      certInfo = this.buildCertInfo(cert);

      buff.append(FixMessageFormat.format(kfwBundle.getString("KFWCERT002"),
                              new String [] { currentURLHost }
                             ));
      buff.append(blankRow);
      // This row always shows the fail icon with the KFWCERT003 text, ahead of the two real
      // checks.
      buff.append(this.buildRow(false, "", "KFWCERT003"));
      buff.append(this.buildRow(isValidDate, "KFWCERT005", "KFWCERT004"));
      buff.append(this.buildRow(isValidCN, "KFWCERT007", "KFWCERT006"));
      buff.append(htmlEnd);

      text.setText(buff.toString());
      this.pack();
      this.setLocationRelativeTo(this.getParent());
      // Blocks here until actionPerformed hides the dialog.
      this.setVisible(true);

      return action;
   }


   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == okay)
      {
         // Turns the selected button's action command back into the short the caller switches on:
         // 2, 1 or 0.
         action = new Short(buttonGroup.getSelection().getActionCommand()).shortValue();
         this.setVisible(false);
      }
      else if (e.getSource() == view)
      {
         // certInfo is built in getAction before the dialog appears, so it describes the
         // certificate being asked about.
         JOptionPane.showMessageDialog(this, certInfo, kfwBundle.getString("KFWCERT013"), JOptionPane.INFORMATION_MESSAGE);
      }
   }


   private JComponent buildCertInfo(X509Certificate cert)
   {
      JTextArea textArea = new JTextArea(20, 50);
      JScrollPane sPane  = new JScrollPane(textArea);
      textArea.setText(cert.toString());
      textArea.setEditable(false);

      return sPane;
   }


   /**
    *  Return Integer 2 (accepted permanently) or 1 (accepted temporarily);
    *  a rejected certificate throws a CertificateException.
    */
   public Integer acceptCertificate(X509Certificate cert, URL url) throws CertificateException
   {
      // This value of 1 is what a trusted or temporarily accepted certificate reports back.
      short certAction = 1;

      if ( isTrusted( cert ) || tempCerts.contains(cert) )
         return new Integer(certAction); // accepted action


      certAction = getAction( cert, url );
      switch (certAction)
      {
         // 2 imports the certificate into the browser's store and 1 keeps it only in tempCerts. 0,
         // or any other value, is a rejection reported by throwing.
         case 2:
            // add cert to browser's certstore
            getBrowser().importCertificate(cert, true);
            break;
         case 1:
            tempCerts.add(cert);
            break;
         default:
            throw new CertificateException("User rejected the certificate.");
      }

      return new Integer(certAction);
   }


   public static boolean isTrusted(X509Certificate cert)
   {
      return getBrowser().getCertificateTrust(cert);
   }


   private static IMozillaBrowserCanvas getBrowser()
   {
      // Created on first use through BrowserAdapter and cached in the static field afterwards.
      if (browser == null)
         browser = BrowserAdapter.getBrowserInstance();
      return browser;
   }


   private String buildRow(boolean isPassed, String passStrKey, String failStrKey)
   {
      // Both the icon and the text key follow isPassed. For example, false gives the fail icon and
      // the failStrKey text.
      StringBuffer buff = new StringBuffer(rowStart);

      buff.append(isPassed ? imagePass : imageFail);
      buff.append(rowMiddle);
      buff.append(kfwBundle.getString(isPassed ? passStrKey : failStrKey));
      buff.append(rowEnd);

      return buff.toString();
   }
}

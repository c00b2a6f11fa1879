package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.handlers.menu.OpenLogFileHandler;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.EmailSender;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.StringTriplet;

import org.apache.commons.mail.EmailException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailFeedbackDialog extends ImageMessageDialog
{

   private static Logger log = LoggerFactory.getLogger(EmailFeedbackDialog.class.getName());

   private Text nameField;

   private Text emailField;

   private Text messageField;

   private Button attachLogButton;

   public EmailFeedbackDialog(final Shell parent)
   {
      super(parent);
   }

   @Override
   protected void configureShell(final Shell shell)
   {
      super.configureShell(shell);
      shell.setText(messages[18]);
      shell.setSize(1200, 800);
      shell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
   }

   @Override
   protected boolean isResizable()
   {
      return true;
   }

   @Override
   protected Control createDialogArea(final Composite parent)
   {
      final Composite container =
         (Composite)super.createHeader(parent, messages[12], ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48));
      parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
      parent.setData(messages[16], messages[10]);
      final GridLayout gl = new GridLayout(2, false);
      gl.marginTop = 10;
      gl.marginLeft = 10;
      gl.marginRight = 10;
      container.setLayout(gl);

      final Label nameLabel = new Label(container, SWT.NONE);
      nameLabel.setText(messages[13]);
      nameField = new Text(container, SWT.BORDER);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      nameField.setLayoutData(gd);

      final Label emailLabel = new Label(container, SWT.NONE);
      emailLabel.setText(messages[14]);
      emailField = new Text(container, SWT.BORDER);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      emailField.setLayoutData(gd);

      final Label messageLabel = new Label(container, SWT.NONE);
      messageLabel.setText(messages[15]);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      messageLabel.setLayoutData(gd);

      messageField = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
      messageField.setText(messages[17]);
      gd = new GridData(GridData.FILL_BOTH);
      gd.horizontalSpan = 2;
      messageField.setLayoutData(gd);

      attachLogButton = new Button(container, SWT.CHECK);
      attachLogButton.setText(messages[11]);
      attachLogButton.setSelection(true);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      attachLogButton.setLayoutData(gd);

      return container;

   }

   @Override
   protected void buttonPressed(final int buttonId)
   {
      if (buttonId == IDialogConstants.OK_ID)
      {
         StringTriplet attachment = null;
         if (attachLogButton.getSelection())
         {
            attachment = new StringTriplet();
            attachment.setFirst(messages[3]);
            attachment.setSecond(messages[5]);
            attachment.setThird(OpenLogFileHandler.findLogFile().getAbsolutePath());
         }
         try
         {
            ApplicationUtil.setWaitCursor();
            EmailSender.send(emailField.getText(), messageField.getText(), nameField.getText(),
               messages[6], attachment);
            MessageDialog.openInformation(getShell(), messages[0], messages[9]);
         }
         catch (final EmailException e)
         {
            String path;
            log.error(messages[8], e);
            path = "";
            try
            {
               path = OpenLogFileHandler.findLogFile().getAbsolutePath();
               path = messages[4] + path;
            }
            catch (final Exception ex)
            {
               // ignore
            }
            MessageDialog.openError(getShell(), messages[1], messages[2]+GUILogHandler.rootCauseMessage(e)+messages[7] + path);
            return;
         }
         finally
         {
            ApplicationUtil.setArrowCursor();
         }
      }
      close();
   }

   private static final String[] messages = {
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars(""))
   };


   private static char[] toKeyChars(String s) {
      char chars[] = s.toCharArray();

      // short strings get an extra XOR on their first character
      if (chars.length == 1) {
        chars[0] ^=  '\u000e';
      }
      return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++)
          switch (i%5) {
            case 0 : c[i] ^= '<'; break;
            case 1 : c[i] ^= '#'; break;
            case 2 : c[i] ^= '-'; break;
            case 3 : c[i] ^= '\u001b'; break;
            default : c[i] ^= '\u000e'; break;
          }
        return (new String(c)).intern();
    }

}

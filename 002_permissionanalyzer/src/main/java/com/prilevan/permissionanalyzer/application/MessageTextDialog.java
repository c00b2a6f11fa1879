/*
 * A resizable dialog that shows a title, an optional clickable link and a long read-only message
 * in a wrapping, scrollable text box. The constructor only stores the strings. The shell and
 * content are built later when the dialog opens. The button bar always offers a copy-to-clipboard
 * button and a close button, plus an OK button when an extra label is given. Button labels and one
 * data key come from a static label table built when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

public class MessageTextDialog extends ImageMessageDialog {
	
	/**
	 * Built once at class load. Entry 0 is the default close label, entry 1 the copy button label,
	 * and entries 2 and 3 a key/value pair stored on the parent composite.
	 */
	private static final String[] labels;
	
	static {
		labels = new String[] {
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars(""))
		};
	}
	
	private String body;
	private String title;
	private String linkText;
	private String closeLabel;
	private String extraLabel;
	
	private Text bodyText;
	
	public MessageTextDialog(Shell parentShell, String title, String linkText, String message) {
		// Uses labels[0] for the close button and passes a null extra label, so no OK button is
		// created.
		this(parentShell, title, linkText, message, labels[0], null);
	}
	
	public MessageTextDialog(Shell parentShell, String title, String linkText, String message, String closeLabel, String extraLabel) {
		super(parentShell);
		this.body = message;
		this.title = title;
		this.linkText = linkText;
		this.closeLabel = closeLabel;
		this.extraLabel = extraLabel;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		// Fixed initial size; isResizable returning true lets the user change it afterwards.
		newShell.setSize(1200, 800);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_TRACE_16X16));
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The superclass builds the header, and the returned control becomes the content area, so
		// it must be a Composite for this cast.
		Composite composite = (Composite) super.createHeader(parent, title, ImageCache.getInstance().getImage(ImageKey.INFO_48X48));
		
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setData(labels[2], labels[3]);
		
		GridLayout gl = new GridLayout(1, false);
		composite.setLayout(gl);
		
		// The link row appears only for a non-null linkText; its selection events go to a
		// LinkLaunchListener that is given this dialog.
		if (linkText!=null) {
			Link linkLabel = new Link(composite, SWT.NONE);
			linkLabel.setText(linkText);
			GridData linkGridData = new GridData(GridData.FILL_HORIZONTAL);
			linkGridData.horizontalIndent=20;
			linkLabel.setLayoutData(linkGridData);
			linkLabel.addListener(SWT.Selection, new LinkLaunchListener(this));
		}
		
		// Kept in a field because buttonPressed reads its text when the copy button is pressed.
		bodyText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		bodyText.setText(body);
		bodyText.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.SELECT_ALL_ID, labels[1], false);
		createButton(parent, IDialogConstants.CLOSE_ID, closeLabel, false);
		// A null extraLabel leaves the bar with just the copy and close buttons.
		if (extraLabel!=null) {
			createButton(parent, IDialogConstants.OK_ID, extraLabel, false);
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The superclass sees every button id first; CLOSE_ID is then turned into a cancel, and
		// the copy button leaves the dialog open.
		super.buttonPressed(buttonId);
		if (buttonId == IDialogConstants.CLOSE_ID) cancelPressed();
		// Copies the whole message text to the clipboard
		if (buttonId == IDialogConstants.SELECT_ALL_ID) {
			// A new Clipboard is created for each press and disposed right after use, which frees
			// its native resource.
			Clipboard clipboard = new Clipboard(Display.getDefault());
			TextTransfer textTransfer = TextTransfer.getInstance();
			clipboard.setContents(new String[] { bodyText.getText() },
					new Transfer[] { textTransfer });
			clipboard.dispose();
		}
		
	}
	
	/**
	 * Returns the characters of str; only a one-character input is changed, by XOR with 0x16.
	 */
	private static char[] toKeyChars(String str) {
		char[] k = str.toCharArray();
		if (k.length==1) {
			k[0] = (char)(k[0] ^ 0x16);
		}
		return k;
	}
	
	// Removes the rotating XOR mask from an encoded string
	private static String decodeString(char[] p) {
		// The mask character is picked by i%5, so it repeats every five positions (index 7 uses
		// '\f'). The array is changed in place.
		for (int i = 0, l = p.length; i < l; i++) {
			p[i] = (char)(p[i] ^ (char)(i%5==0?'C':i%5==1?'9':i%5==2?'\f':i%5==3?'`':0x16));
		}
		// The result is interned, so equal decoded strings share one instance.
		p = new String(p).intern().toCharArray();
		String s = (new String(p)).intern();
		p = null;
		return s;
	}
	
}

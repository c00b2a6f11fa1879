/*
 * Shows a resizable dialog with a header, an optional link and a read-only, wrapping text area
 * holding the given details. The button bar has a copy button that puts the whole text on the
 * system clipboard, a close button, and an optional OK button labelled by extraLabel. The short
 * constructor supplies a default close label from the labels table and adds no extra button. The
 * labels table is decoded once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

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

public class DetailsDialog extends AbstractInfoDialog {
	
	/**
	 * Set only by the constructor and read when the shell, dialog area and buttons are built. A
	 * null extraLabel means no third button is created.
	 */
	private String details;
	private String title;
	private String linkText;
	private String closeLabel;
	private String extraLabel;
	
	/**
	 * Created in createDialogArea. The copy button reads from it, so that button relies on the
	 * dialog area having been built first.
	 */
	private Text detailsText;
	
	/**
	 * Index 0 labels the copy button and index 1 is the default close label. Indexes 2 and 3 are
	 * the key and value stored on the parent composite.
	 */
	private static final String[] labels = new String[]{
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
	};

	public DetailsDialog(Shell parentShell, String title, String linkText, String details) {
		this(parentShell, title, linkText, details, labels[1], null);
	}
	
	public DetailsDialog(Shell parentShell, String title, String linkText, String details,
			String closeLabel, String extraLabel) {
		super(parentShell);
		this.details = details;
		this.title = title;
		this.linkText = linkText;
		this.closeLabel = closeLabel;
		this.extraLabel = extraLabel;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		// The dialog opens at 1200 by 800 pixels, and isResizable lets the user change that size.
		newShell.setSize(1200, 800);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_TRACE_16X16));
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The header built by the base class is cast to a Composite and becomes the container for
		// the link and the text.
		Composite composite = (Composite) super.createHeader
				(parent, title, ImageCache.getInstance().getImage(ImageKey.INFO_48X48));
		// Child controls inherit the parent's background.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setData(labels[2], labels[3]);
		composite.setLayout(new GridLayout(1, false));
		
		// A null linkText skips the link entirely. Selections on the link are handled by a
		// HyperlinkListener bound to this dialog.
		if (linkText != null) {
			Link infoLink = new Link(composite, SWT.NONE);
			infoLink.setText(linkText);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalIndent = 20;
			infoLink.setLayoutData(gridData);
			infoLink.addListener(SWT.Selection, new HyperlinkListener(this));
		}
		
		// Read-only text with vertical scrolling and wrapping; FILL_BOTH lets it take all the
		// remaining space.
		detailsText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | 
				SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		detailsText.setText(details);
		detailsText.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Every button is created with false as its default flag, so none of them is the default
		// button.
		createButton(parent, IDialogConstants.SELECT_ALL_ID, labels[0], false);
		createButton(parent, IDialogConstants.CLOSE_ID, closeLabel, false);
		if (extraLabel != null) {
			createButton(parent, IDialogConstants.OK_ID, extraLabel, false);
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Delegates to the superclass first, then maps CLOSE_ID to cancelPressed so that the close
		// button shuts the dialog with the cancel code.
		super.buttonPressed(buttonId);
		if (buttonId == IDialogConstants.CLOSE_ID) {
			cancelPressed();
		}
		// Copies the details text to the system clipboard
		if (buttonId == IDialogConstants.SELECT_ALL_ID) {
			// A new Clipboard is created on each press and disposed right after its contents are
			// set, which releases its native resources.
			final Clipboard cb = new Clipboard(Display.getDefault());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new String[]{detailsText.getText()}, new Transfer[]{textTransfer});
		    cb.dispose();
		}
	}
	
	/**
	 * Only a one-character literal is XORed, with 114; other literals are left as they are.
	 */
	private static char[] toCharBuffer(final String value) {
		char[] charArray = value.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 114;
		}
		return charArray;
	}
	
	// Decodes a literal with a repeating five-key XOR
	private static String xorDecode(final char[] input) {
		for (int i = 0; i < input.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 122;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 114; 
				break;
			}
			input[i] = (char) (input[i] ^ key);
		}
		return new String(input).intern();
	}
	
}

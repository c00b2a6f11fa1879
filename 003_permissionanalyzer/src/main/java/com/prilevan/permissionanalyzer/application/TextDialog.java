/*
 * Read-only text viewer dialog with an optional clickable link above the text and a button bar
 * holding a copy button, a close button and an optional extra button. The four-argument
 * constructor uses labels[3] as the close caption and adds no extra button. createDialogArea puts
 * the content into a read-only wrapping Text. buttonPressed first passes every id to the
 * superclass, then copies that widget's text to the clipboard for SELECT_ALL_ID and cancels the
 * dialog for CLOSE_ID.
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

public class TextDialog extends HeaderDialogBase {

	/**
	 * A null linkText leaves out the link, and a null extraText leaves out the third button;
	 * content must be non-null because SWT's Text.setText rejects null.
	 */
	private String content,title,linkText,closeText,extraText;
	private Text contentText;
	private static final String[] labels = { 
		/* 0 */	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 1 */	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 2 */	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 3 */	decryptString(toXorChars("")) }; //$NON-NLS-1$

	public TextDialog(Shell parent, String title, String linkText, String content) {
		// Uses labels[3] as the close caption and passes null, so no extra button is created.
		this(parent,title,linkText,content,labels[3],null);
	}
	
	public TextDialog(Shell parent, String title, String linkText, String content,String closeText,String extraText) {
		super(parent);
		this.content = content;
		this.title = title;
		this.linkText = linkText;
		this.closeText = closeText;
		this.extraText = extraText;
	}
	
	/**
	 * Configure dialog top level shell
	 * 
	 * @param shell the shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(this.title);
		// Fixed starting size; isResizable lets the user change it afterwards.
		shell.setSize(1200, 800);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_TRACE_16X16));
	}
	
	/**
	 * Allow resizing
	 * @return true
	 */
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Make content visible
	 * 
	 * @param parent Content parent
	 * @return composite
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createHeader(parent,title, ImageCache.getInstance().getImage(ImageKey.INFO_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Stores labels[2] on the parent under the key labels[1].
		parent.setData(labels[1],labels[2]);
		
		//Layout
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		
		//Click to visit link
		if(this.linkText != null){
			// Added only when link text was supplied; selecting the link is handled by
			// ProgramLaunchListener.
			final Link link = new Link(container, SWT.NONE);
			link.setText(this.linkText);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 20;
			link.setLayoutData(gd);
			link.addListener(SWT.Selection, new ProgramLaunchListener(this));
		}
		// Read-only, wrapping and vertically scrollable; FILL_BOTH lets it grow with the resizable
		// shell.
		this.contentText = new Text(container,SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL|SWT.READ_ONLY);
		this.contentText.setText(this.content);
		this.contentText.setLayoutData(new GridData(GridData.FILL_BOTH));

		return container;
	}

	/**
	 * Set up buttons
	 * @param parent Button Parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// copy and close buttons, plus an optional extra button
		createButton(parent, IDialogConstants.SELECT_ALL_ID, labels[0], false);
		createButton(parent, IDialogConstants.CLOSE_ID, this.closeText, false);
		if(this.extraText != null){
			// The extra button reuses OK_ID, so buttonPressed passes it to the superclass like any
			// OK press.
			createButton(parent, IDialogConstants.OK_ID, this.extraText, false);
		}
	}


	/**
	 * Handle a button being pressed
	 * 
	 *  @param id button ID
	 */
	@Override
	protected void buttonPressed(int id) {
		// The superclass sees every id first, before the close and copy handling below.
		super.buttonPressed(id);
		if (id == IDialogConstants.CLOSE_ID) {
			// cancelPressed closes the dialog with the CANCEL return code.
			cancelPressed();
		}
		if(id == IDialogConstants.SELECT_ALL_ID){

			// A new Clipboard is created for each press and disposed right after, since it holds
			// native resources; it always copies the whole content, not the current selection.
			Clipboard cb = new Clipboard(Display.getDefault());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new String[] { this.contentText.getText() },
					new Transfer[] { textTransfer });
			cb.dispose();
		}

	}

	/**
	 * Only a one-character input is changed, XORed with 66; longer input passes through as is.
	 */
	private static char[] toXorChars(String input){
		char[] chars = input.toCharArray();
		if(chars.length == 1){
			chars[0] ^= 66;
		}
		return chars;
	}
	
	/**
	 * Each character is XORed in place with the key for its index mod 5 (21, 97, 124, 50, 66 for
	 * remainders 0 to 4), then interned; index 3 gets 50.
	 */
	private static String decryptString(char[] chars){
		int charLength = chars.length;
		int idx = 0;
		while(charLength > idx){
			int lidx = idx;
			char ch = chars[lidx];
			switch(idx % 5){
				case 0: chars[lidx] = (char)(ch ^ 21); break;
				case 1: chars[lidx] = (char)(ch ^ 97); break;
				case 2: chars[lidx] = (char)(ch ^ 124); break;
				case 3: chars[lidx] = (char)(ch ^ 50); break;
				default: chars[lidx] = (char)(ch ^ 66); break;
			}
			idx++;
		}
		String out = new String(chars);
		out = out.intern();
		return out;
	} 

}

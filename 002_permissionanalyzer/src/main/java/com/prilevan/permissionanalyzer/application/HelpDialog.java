/*
 * Builds a help window that shows a header, two titled sections of image-and-text labels, and a
 * row of allow and deny markers, followed by a closing text line. All visible text comes from the
 * static texts array, which is built once when the class loads: toKeyChars turns each literal into
 * a character array, and decodeString turns that array back into a string. JFace then calls
 * configureShell, createDialogArea and createButtonsForButtonBar, and each of them reads texts
 * only by index.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mihalis.opal.titledSeparator.TitledSeparator;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

/**
 * HelpDialog is a dialog to display help information.
 * 
 */
public class HelpDialog extends ImageMessageDialog
{
	/**
	 * Has 35 entries, indexes 0 to 34, and each index is read exactly once across the three
	 * overrides, in no particular order. Adding, removing or reordering an entry shifts the
	 * meaning of the indexes hard-coded in those methods.
	 */
	private static final String[] texts = {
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
	
	/**
	 * Constructor for HelpDialog
	 * @param p_parentShell
	 */
	public HelpDialog(Shell p_parentShell) 
	{
		super(p_parentShell);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell p_newShell) 
	{
		// The base setup runs first, so the image, fixed 820 by 830 size and title set here
		// override whatever it chose.
		super.configureShell(p_newShell);
		
		p_newShell.setImage(ImageCache.getInstance().getImage(ImageKey.HELP_16X16));
		p_newShell.setSize(820, 830);
		p_newShell.setText(texts[33]);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite p_parent) 
	{
		// The header helper in the base class builds the header from texts[2] and the 48x48 image.
		// The composite it returns is cast and becomes the container for all content below.
		Composite result = (Composite) super.createHeader(
				p_parent, 
				texts[2],
				ImageCache.getInstance().getImage(ImageKey.HELP_48X48));
		// Children inherit the parent's background by default, so labels do not paint their own
		// background over it.
		p_parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		// Two columns of unequal width. SWT fills cells left to right, so consecutive CLabels
		// without a span share a row in pairs.
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 30;
		layout.marginRight = 20;
		result.setLayout(layout);
			
		TitledSeparator folderSeparator = new TitledSeparator(result, SWT.NONE);
		// Stores texts[6] on the widget under the key texts[7]; this only sets widget data and
		// does not change what is shown.
		folderSeparator.setData(texts[7], texts[6]);
		folderSeparator.setText(texts[19]);
		folderSeparator.setSize(50, 800);
		folderSeparator.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// A span of 2 makes the separator take a whole row. The 15-pixel indent sets it apart from
		// the block above.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 15;
		folderSeparator.setLayoutData(data);

		// The eight folder labels from here to texts[8] fill four rows of two.
		CLabel label = new CLabel(result, SWT.NONE);
		label.setText(texts[18]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_NONE_20X20));
	
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[15]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_READ_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[21]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20));
	
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[11]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_EXECUTE_20X20));
		
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[28]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_WRITE_20X20));
		
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[4]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_MODIFY_20X20));
		
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[0]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_DELETE_20X20));
		
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[8]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_FULL_20X20));

		TitledSeparator filesSeparator = new TitledSeparator(result, SWT.NONE);
		filesSeparator.setData(texts[20], texts[29]);
		filesSeparator.setText(texts[30]);
		filesSeparator.setSize(50, 800);
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 15;
		filesSeparator.setLayoutData(data);

		// The twelve labels from here through texts[17] fill six rows. That leaves the thirteenth
		// label, texts[14], starting a new row alone.
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[23]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_DATA_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[22]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_DATA_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[5]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_APPEND_DATA_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[16]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_EXECUTE_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[9]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ATTR_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[10]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_ATTR_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[25]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_EXT_ATTR_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[3]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_EXT_ATTR_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[1]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_DELETE_CHILD_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[13]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_DELETE_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[27]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[17]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_ACL_20X20));

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[14]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_TAKE_OWNERSHIP_20X20));
		
		// Gives the last permission label a full row. Without this span, the first allow label
		// would sit beside it and every later pair would shift by one cell.
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[26]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.INHERITED_ALLOW_20X20));
		
		// Layout data is a new object for each label. The two labels in this row both get a
		// 10-pixel indent, so the row stays aligned.
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalIndent = 10;
		label.setLayoutData(data);

		label = new CLabel(result, SWT.NONE);
		label.setText(texts[32]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.EXPLICIT_ALLOW_20X20));
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalIndent = 10;
		label.setLayoutData(data);

		// This pair and the pair above form a two-by-two block of allow and deny markers.
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[12]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.INHERITED_DENY_20X20));
		
		label = new CLabel(result, SWT.NONE);
		label.setText(texts[24]);
		label.setImage(ImageCache.getInstance().getImage(ImageKey.EXPLICIT_DENY_20X20));

		Label link = new Label(result, SWT.NONE);
		link.setText(texts[31]);
		
		// Spans both columns so the closing line runs the full width beneath the markers, 10
		// pixels lower.
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 10;
		link.setLayoutData(data);

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite p_parent) 
	{
		// Creates the only button. It uses the cancel id and is the default button, so pressing it
		// or Enter closes the dialog with the cancel return code.
		createButton(p_parent, IDialogConstants.CANCEL_ID, texts[34], true);
	}

	/**
	 * Converts an encoded string to its characters, flipping the first
	 * character of strings shorter than two characters.
	 * 
	 * @param s
	 * @return
	 */
	private static char[] toKeyChars(String s)
	{
		// toCharArray returns a fresh array, so the in-place changes here and in decodeString
		// leave the literal unchanged.
		final char[] chars = s.toCharArray();
		
		// Only a one-character input is altered. Its char is XORed with 3, so 0x41 becomes 0x42.
		// Arrays of any other length are returned as they are.
		if (chars.length == 1)
		{
			chars[0] ^= (char)3;
		}
		
		return chars;
	}
	
	/**
	 * Decodes the characters in place with a repeating five-value XOR key
	 * and returns the interned result.
	 * 
	 * @param chars
	 * @return
	 */
	private static String decodeString(char[] chars)
	{
		// The key repeats every five positions: 11, 119, 40, 16, 3. For example, index 7 gives 7 %
		// 5 = 2 and is XORed with 40. For a one-character input, the XOR with 3 from toKeyChars
		// and the XOR with 11 here combine to a single XOR with 8.
		for (int i = 0, len = chars.length; i < len; i++)
		{
			chars[i] = (char)(chars[i] ^ (char)(i%5==0?11:i%5==1?119:(i%5==2?40:(i%5==3?16:3))));
		}
		// Interning makes equal results share one pooled String instance.
		return new String(chars).intern();
	}
}

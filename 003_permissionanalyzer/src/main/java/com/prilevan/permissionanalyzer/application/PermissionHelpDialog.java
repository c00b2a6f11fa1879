/*
 * Help dialog that explains the icons for folder access levels, individual permission bits, and
 * inherited versus explicit allow and deny entries. It builds on HeaderDialogBase: configureShell
 * sets the title, icon and size; createDialogArea fills the header's container with titled
 * separators and icon-plus-text labels in a two-column grid; and the button bar holds one closing
 * button. All visible text comes from the static labelTexts table by index, which is filled when
 * the class loads, before any dialog exists.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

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

public class PermissionHelpDialog extends HeaderDialogBase
{
	public PermissionHelpDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	/**
	 * JFace calls this before the contents are created; the superclass runs first so its shell
	 * setup is in place before the icon, size and title here are applied.
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.HELP_16X16));
		
		shell.setSize(820, 830);
		shell.setText(labelTexts[34]);
	}

	protected Control createDialogArea(Composite parent)
	{
		// createHeader receives the heading text and the 48x48 help icon and returns the control
		// that every later row is added to; it is cast to Composite because children are created
		// on it.
		Composite container = (Composite) super.createHeader(parent,labelTexts[32], ImageCache.getInstance().getImage(ImageKey.HELP_48X48));
		// INHERIT_DEFAULT lets child controls that keep their default background take the parent's
		// background, so the labels blend with the area behind them.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Two columns of unequal width. Each plain CLabel fills one cell, so labels pair up two
		// per row, while anything given horizontalSpan 2 takes a whole row.
		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 30;
		gl.marginRight = 20;
		container.setLayout(gl);
		
		{
			// First section heading. setData stores labelTexts[6] on the widget under the key
			// labelTexts[7], and INHERIT_FORCE makes its children take its background even if they
			// set their own.
			TitledSeparator title2 = new TitledSeparator(container, SWT.NONE);
			title2.setData(labelTexts[7], labelTexts[6]);
			title2.setText(labelTexts[20]);
			title2.setSize(50, 800);
			title2.setBackgroundMode(SWT.INHERIT_FORCE);
			
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// Spanning both columns keeps the heading on its own row, and the 15-pixel indent
			// separates it from what is above.
			gd.horizontalSpan = 2;
			gd.verticalIndent = 15;
			title2.setLayoutData(gd);
		}
		
		{
			// Eight folder access levels follow, each an icon paired with its text. In two columns
			// they fill four rows, ordered none, read, list folder content, execute, write,
			// modify, delete, full.
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[19]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_NONE_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[16]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_READ_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[21]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[12]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_EXECUTE_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[28]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_WRITE_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[4]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_MODIFY_20X20));
		}

		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[1]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_DELETE_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[9]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_FULL_20X20));
		}
		
		
		{
			// Second heading, placed like the first but without the forced background inheritance.
			TitledSeparator title2 = new TitledSeparator(container, SWT.NONE);
			title2.setData(labelTexts[13], labelTexts[29]);
			title2.setText(labelTexts[30]);
			title2.setSize(50, 800);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.verticalIndent = 15;
			title2.setLayoutData(gd);
		}
		
		{
			// Twelve permission-bit labels follow and fill six rows of two, from read data through
			// write ACL.
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[23]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_DATA_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[22]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_DATA_20X20));
		}

		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[5]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_APPEND_DATA_20X20));
		}
		
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[17]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_EXECUTE_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[10]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ATTR_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[11]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_ATTR_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[25]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_EXT_ATTR_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[3]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_EXT_ATTR_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[2]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_DELETE_CHILD_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[8]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_DELETE_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[27]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[18]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_ACL_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[15]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_TAKE_OWNERSHIP_20X20));
			// Take ownership lands in the first cell of a new row; spanning both columns keeps the
			// inherited-allow label from sitting beside it, so the allow/deny block starts on a
			// fresh row.
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			lblNewLabel.setLayoutData(gd);
		}

		{
			// The allow and deny icons form a two-by-two grid: inherited entries in the first
			// column, explicit ones in the second, allow above deny. Only the allow row carries
			// the 10-pixel indent.
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[26]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.INHERITED_ALLOW_20X20));
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.verticalIndent = 10;
			lblNewLabel.setLayoutData(gd);
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[33]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.EXPLICIT_ALLOW_20X20));
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.verticalIndent = 10;
			lblNewLabel.setLayoutData(gd);
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[14]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.INHERITED_DENY_20X20));
		}
		
		{
			CLabel lblNewLabel = new CLabel(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[24]);
			lblNewLabel.setImage(ImageCache.getInstance().getImage(ImageKey.EXPLICIT_DENY_20X20));
		}
		
		{
			// The closing note is a plain Label because it carries no icon, and it spans the full
			// width on its own row.
			Label lblNewLabel = new Label(container, SWT.NONE);
			lblNewLabel.setText(labelTexts[31]);
			
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.verticalIndent = 10;
			lblNewLabel.setLayoutData(gd);
		}
		
		return container;
	}
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The only button uses CANCEL_ID and is marked as the default button, so pressing Enter or
		// clicking it closes the dialog with the cancel return code.
		createButton(parent, IDialogConstants.CANCEL_ID, labelTexts[0], true);
	}
	
	/**
	 * Thirty-five entries, indexed 0 to 34. The code above uses each index exactly once, so the
	 * table order is fixed by those indices, not by layout order, and adding a row means adding an
	 * entry here. Each entry runs toXorChars and then decryptString.
	 */
	private static final String[] labelTexts =
			new String[]
			{
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars("")),
					decryptString(toXorChars(""))
			};
	
	/**
	 * Alters a string only when it is a single character, XORing it with 100; other lengths pass
	 * through unchanged to decryptString.
	 */
	private static char[]toXorChars(String str)
	{
		char[] data = str.toCharArray();
		if(data.length == 1)
		{
			data[0] = (char)(data[0]^100);
		}
		return data;
	}	
	
	// XOR-decodes an obfuscated string with a five-character repeating mask
	private static String decryptString(char[] data)
	{
		// Five-entry mask, one given as the numeric value 11. Character i is XORed with xor[i %
		// 5], so index 7 uses the 11.
		char[]xor = new char[] { 'h','z', 11, 'S', 'd' };
		final int size = data.length;
		
		for(int i = 0; i < size; ++i)
		{
			int index  = i%5;
			data[i] = (char)(data[i]^xor[index]);
		}
		// intern() returns the pooled instance, so entries with equal text share one String
		// object.
		return new String(data).intern();
	}
		
}

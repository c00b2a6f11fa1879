/*
 * Shows a confirmation that the user can switch off. A boolean in PermissionSettings, found by
 * prefKey's ordinal, decides whether the dialog appears at all; when it is false, open returns 0
 * and nothing is built. A visible dialog shows the message under the icon header, a check box
 * preselected to match rememberChoice, and either Yes and No or a single Close button. Pressing
 * any button while rememberChoice is true clears that setting and refreshes settings
 * asynchronously, so the prompt is skipped from then on.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic confirmation dialog
 */
public class ConfirmDialog extends AbstractInfoDialog
{
	private static Logger logger;
	static
	{
		logger = LoggerFactory.getLogger(ConfirmDialog.class.getName());
	}
	private static final String[] labels;
	private boolean showOptions;
	private HelpContext prefKey;
	private ImageKey iconKey;
	private String title;
	private String message;
	/**
	 * Starts true to match the check box, which is created already selected.
	 */
	boolean rememberChoice = true;
	/**
	 * Package-visible, like rememberChoice, so other classes in the package can reach it.
	 */
	Button confirmButton;
	static
	{
		labels = new String[] { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")) };
	}

	public ConfirmDialog(Shell shell, String title, String message, ImageKey iconKey, boolean showOptions, HelpContext prefKey)
	{
		super(shell);

		this.title = title;
		this.message = message;
		this.iconKey = iconKey;
		this.showOptions = showOptions;
		this.prefKey = prefKey;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		shell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
		// With options shown and layoutFlag at zero the width is 570; in every other case it is
		// 450.
		if (showOptions)
		{
			shell.setSize(570, 280);
			if (AbstractInfoDialog.layoutFlag != 0)
				shell.setSize(450, 280);
		} else
		{
			shell.setSize(450, 280);
		}
		shell.setText(title);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// When the setting is off, only a bare composite is built, with no dialog area or buttons.
		if (PermissionSettings.getInstance().getBoolFlags().get(prefKey.ordinal()).booleanValue())
		{
			return super.createContents(parent);
		} else
		{
			return new Composite(parent, SWT.NONE);
		}
	}

	@Override
	public int open()
	{
		if (PermissionSettings.getInstance().getBoolFlags().get(prefKey.ordinal()).booleanValue())
		{
			return super.open();
		} else
		{
			// 0 is the value of Window.OK, so a skipped prompt looks like an OK to the caller.
			return 0;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite content = (Composite) super.createHeader(parent, title, ImageCache.getInstance().getImage(iconKey));

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Content
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 30;
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 30;
		content.setLayout(gridLayout);

		Label label = new Label(content, SWT.WRAP);

		GridData gridData = new GridData();
		// The wrap width follows the shell width: 520 inside the 570 shell and 400 inside the 450
		// shell.
		if (showOptions)
		{
			gridData.widthHint = 520;
			if (AbstractInfoDialog.layoutFlag != 0)
				gridData.widthHint = 400;
		} else
		{
			gridData.widthHint = 400;
		}
		label.setLayoutData(gridData);
		label.setText(message);

		return content;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = GridData.FILL;

		confirmButton = new Button(parent, SWT.CHECK);
		confirmButton.setText(labels[0]);
		confirmButton.setSelection(true);
		GridData gridData = new GridData();
		gridData.widthHint = 270;
		confirmButton.setLayoutData(gridData);
		confirmButton.addSelectionListener(new SelectionSyncListener(this));

		((GridLayout) parent.getLayout()).numColumns++;

		if (showOptions)
		{
			createButton(parent, IDialogConstants.YES_ID, labels[3], true);
			createButton(parent, IDialogConstants.NO_ID, labels[2], false);
			// With layoutFlag at zero, only Yes and No are shown; otherwise Close is added after
			// them.
			if (AbstractInfoDialog.layoutFlag == 0)
				return;
		}
		createButton(parent, IDialogConstants.CLOSE_ID, labels[1], true);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// The setting is cleared whatever button was pressed. If saving fails, the error is only
		// logged and the dialog still closes with the pressed button's id.
		if (rememberChoice)
		{
			try
			{
				PermissionSettings.getInstance().getBoolFlags().set(prefKey.ordinal(), false);
				PermissionSettings.getInstance().refreshAsync(false);
			} catch (Exception e)
			{
				ConfirmDialog.logger.error(labels[4], e);
			}
		}
		// The return code is the button id, such as YES_ID, NO_ID or CLOSE_ID.
		setReturnCode(buttonId);
		close();
	}

	private static char[] toCharBuffer(String buff)
	{
		char[] arr = buff.toCharArray();
		if (arr.length == 1)
		{
			// Single-character key is 83.
			arr[0] = (char) (arr[0] ^ 83);
		}
		return arr;
	}

	private static String xorDecode(char[] arr)
	{
		char[] arr$;
		int len$;
		int i$;
		for (len$ = (arr$ = arr).length, i$ = 0; (len$ > i$); i$++)
		{
			// The cycle is 104, 88, 94, 74, 83, by index mod 5.
			arr$[i$] = (char) (arr$[i$] ^ (i$ % 5 == 0 ? 104 : (i$ % 5 == 1 ? 88 : (i$ % 5 == 2 ? 94 : (i$ % 5 == 3 ? 74 : 83)))));
		}
		return new String(arr$).intern();
	}
}

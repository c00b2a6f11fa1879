package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class InfoPanel {
	
	/**
	 * Constructs a new instance of this info panel.
	 *
	 * @param parent - Parent composite.
	 * @param text - The text to display.
	 */
	public InfoPanel(final Composite parent, final String text, final DataType type) {
		this(parent, text, type, 1);
	}
	
	/**
	 * Constructs a new instance of this info panel.
	 *
	 * @param parent
	 *            - Parent composite.
	 * @param text
	 *            - The text to display.
	 * @param type
	 *            - The item type whose visibility is toggled.
	 */
	public InfoPanel(final Composite parent, final String text, final DataType type, int horizontalSpan) {
		super();
		if(!PermissionSettings.getInstance().getCheckFlags().get(type.ordinal())) {
			return;
		}
		final Composite context = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = horizontalSpan;
		context.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(3, false);
		context.setLayout(gridLayout);
		new ImageComposite(context, ImageCache.getInstance()
				.getImage(ImageKey.INFO_16X16));
		Label infoText = new Label(context, SWT.WRAP);
		infoText.setText(text);
		infoText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		ImageComposite infoClose = new ImageComposite(context, ImageCache.getInstance()
				.getImage(ImageKey.CLOSE_EXPLAIN_LABEL_16X16));
		infoClose.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		infoClose.addMouseListener(new ExplainCloseMouseListener(this, type,
				context));
	}	
}

/*
 * Builds an optional explanation banner in a grid-laid-out parent: an info icon, a wrapping
 * message label and a clickable close icon. The banner is created only when the PermissionSettings
 * check flag for the given DataType is set; that flag is looked up by the type's ordinal.
 * Otherwise the constructor adds nothing. The close icon gets an ExplainToggleMouseListener, which
 * is given this object, the section and the banner composite.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class InfoBanner {

	public InfoBanner(Composite composite, String message, DataType dialogsection) {
		// Defaults to spanning one column of the parent grid.
		this(composite, message, dialogsection, 1);
	}


	public InfoBanner(Composite composite, String message, DataType dialogsection,
	                  int columnSpan) {
		// The check-flag list must have an entry for every DataType ordinal.
		if (PermissionSettings.getInstance().getCheckFlags().get(dialogsection.ordinal()).booleanValue()) {
			Composite banner = new Composite(composite, SWT.NONE);
			GridData griddata = new GridData(GridData.FILL_HORIZONTAL);
			griddata.horizontalSpan = columnSpan;
			banner.setLayoutData(griddata);
			// Three columns hold the icon, the label and the close icon in a single row.
			banner.setLayout(new GridLayout(3, false));
			new ImageComposite(banner, ImageCache.getInstance()
			                   .getImage(ImageKey.INFO_16X16));
			Label label = new Label(banner, SWT.WRAP);
			label.setText(message);
			// Only the label grabs extra width, so the icons keep their own size at each end.
			label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			ImageComposite imagecomposite = new ImageComposite(banner,
			        ImageCache.getInstance().getImage(ImageKey.CLOSE_EXPLAIN_LABEL_16X16));
			imagecomposite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
			imagecomposite.addMouseListener(new ExplainToggleMouseListener(this,
			                                dialogsection, banner));
		}
	}
}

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

	public InfoBanner(Composite composite, String s, DataType dialogsection) {
		this(composite, s, dialogsection, 1);
	}


	public InfoBanner(Composite composite, String s, DataType dialogsection,
	                  int i) {
		if (PermissionSettings.getInstance().getCheckFlags().get(dialogsection.ordinal()).booleanValue()) {
			Composite composite1 = new Composite(composite, SWT.NONE);
			GridData griddata = new GridData(GridData.FILL_HORIZONTAL);
			griddata.horizontalSpan = i;
			composite1.setLayoutData(griddata);
			composite1.setLayout(new GridLayout(3, false));
			new ImageComposite(composite1, ImageCache.getInstance()
			                   .getImage(ImageKey.INFO_16X16));
			Label label = new Label(composite1, SWT.WRAP);
			label.setText(s);
			label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			ImageComposite imagecomposite = new ImageComposite(composite1,
			        ImageCache.getInstance().getImage(ImageKey.CLOSE_EXPLAIN_LABEL_16X16));
			imagecomposite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
			imagecomposite.addMouseListener(new ExplainToggleMouseListener(this,
			                                dialogsection, composite1));
		}
	}
}

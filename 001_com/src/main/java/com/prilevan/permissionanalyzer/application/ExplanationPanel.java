package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Informaion panel extracted. Shown on report results for extra explanation, unless user closes it.
 */
public class ExplanationPanel {
    
    /**
     * Class constructor.
     *
     * @param parent Parent composite.
     * @param text Panel text.
     * @param flag Flag to show panel or not.
     */
    public ExplanationPanel(Composite parent, String text, DataType flag) {
        this(parent, text, flag, 1);
    }
    
    /**
     * Default constructor.
     *
     * @param parent Parent composite.
     * @param text Panel text.
     * @param flag Flag to show panel or not.
     * @param colspan Number of columns.
     */
    public ExplanationPanel(Composite parent, String text, DataType flag, int colspan) {
        
        if ((boolean) PermissionSettings.getInstance().getCheckFlags().get(flag.ordinal())) {
            Composite composite = new Composite(parent, SWT.NONE);
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalSpan = colspan;
            composite.setLayoutData(gridData);
            composite.setLayout(new GridLayout(3, false));
            new ImageCanvas(composite, ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
            Label explainPermissions = new Label(composite, SWT.WRAP);
            explainPermissions.setText(text);
            explainPermissions.setLayoutData(
                new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
            ImageCanvas disableExplain2 = new ImageCanvas(composite,
                ImageCache.getInstance().getImage(ImageKey.CLOSE_EXPLAIN_LABEL_16X16));
            disableExplain2.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
            disableExplain2.addMouseListener(new ExplainCloseListener(this, flag, composite));
        }
    }
}

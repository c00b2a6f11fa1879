// Stand-in for Opal's org.mihalis.opal.titledSeparator.TitledSeparator (Opal is served by no registry).
// A small working SWT widget with only the members the program calls: an optional image, a title and a
// horizontal line filling the rest of the row.
package org.mihalis.opal.titledSeparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TitledSeparator extends Composite {

    private final Label imageLabel;
    private final Label textLabel;
    private Image image;
    private String text = "";

    public TitledSeparator(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        imageLabel = new Label(this, SWT.NONE);
        GridData imageData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        imageData.exclude = true;
        imageLabel.setLayoutData(imageData);
        imageLabel.setVisible(false);
        textLabel = new Label(this, SWT.NONE);
        textLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        Label line = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public void setText(String text) {
        checkWidget();
        this.text = text == null ? "" : text;
        textLabel.setText(this.text);
        layout(true);
    }

    public String getText() {
        checkWidget();
        return text;
    }

    public void setImage(Image image) {
        checkWidget();
        this.image = image;
        imageLabel.setImage(image);
        boolean shown = image != null;
        ((GridData) imageLabel.getLayoutData()).exclude = !shown;
        imageLabel.setVisible(shown);
        layout(true);
    }

    public Image getImage() {
        checkWidget();
        return image;
    }
}

/*
 * Builds a panel that shows a report's details. The constructor lays out a two-column grid of
 * caption and value labels for name, version, start and end dates, path, status and count,
 * followed by a tree. On each activation, setActive builds a Report from the options panel at page
 * index 4 and copies its file, user and group filters into a fresh FilterConfig. It then fills the
 * value labels from the report and hands the config to the tree as input. Caption and error texts
 * come from a static message table built at class load.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReportDetailsPanel extends FilterPanel {
    private static Logger logger;
    /**
     * Twelve texts built in the static block and used out of index order: 7 heads the panel, 3
     * captions the name, and 0 to 2 make up the load-error report.
     */
    private static final String[] messages;

    /**
     * Value labels filled by setActive; each sits in the right column beside its caption.
     */
    private Label nameLabel;
    private Label versionLabel;
    private Label startedLabel;
    private Label finishedLabel;
    private Label pathLabel;
    private Label statusLabel;
    private Label countLabel;

    /**
     * Displays the FilterConfig from setActive through ResultTreeContentProvider and
     * IconLabelProvider.
     */
    private TreeViewer viewer;

    static {
        logger = LoggerFactory.getLogger(ReportDetailsPanel.class.getName());
        String[] values = new String[12];
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        values[4] = xorDecode(toXorChars(""));
        values[5] = xorDecode(toXorChars(""));
        values[6] = xorDecode(toXorChars(""));
        values[7] = xorDecode(toXorChars(""));
        values[8] = xorDecode(toXorChars(""));
        values[9] = xorDecode(toXorChars(""));
        values[10] = xorDecode(toXorChars(""));
        values[11] = xorDecode(toXorChars(""));
        messages = values;
    }

    public ReportDetailsPanel(Composite parent, int style) {
        super(parent, style);
        // Two columns of unequal width: captions keep their natural width on the left, and values
        // stretch across the right.
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 20;
        layout.marginRight = 20;
        layout.marginTop = 20;
        layout.marginBottom = 10;
        layout.horizontalSpacing = 30;
        layout.verticalSpacing = 7;
        setLayout(layout);

        // The wrapping heading spans both columns and fills horizontally, so long text breaks into
        // lines instead of widening the panel.
        Label label = new Label(this, SWT.WRAP);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        label.setLayoutData(data);
        label.setText(messages[7]);

        // An empty composite spanning both columns with a 10-pixel height hint acts as vertical
        // spacing.
        Composite composite = new Composite(this, SWT.NONE);
        GridData data1 = new GridData();
        data1.horizontalSpan = 2;
        data1.heightHint = 10;
        composite.setLayoutData(data1);

        // Each pair adds a caption to column one and a wrapping value label to column two, so the
        // order of these pairs fixes the on-screen row order.
        new Label(this, SWT.NONE).setText(messages[3]);
        this.nameLabel = new Label(this, SWT.WRAP);
        this.nameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(this, SWT.NONE).setText(messages[5]);
        this.versionLabel = new Label(this, SWT.WRAP);
        this.versionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(this, SWT.NONE).setText(messages[11]);
        this.startedLabel = new Label(this, SWT.WRAP);
        this.startedLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(this, SWT.NONE).setText(messages[4]);
        this.finishedLabel = new Label(this, SWT.WRAP);
        this.finishedLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(this, SWT.NONE).setText(messages[9]);
        this.pathLabel = new Label(this, SWT.WRAP);
        this.pathLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(this, SWT.NONE).setText(messages[8]);
        this.statusLabel = new Label(this, SWT.WRAP);
        this.statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(this, SWT.NONE).setText(messages[10]);
        this.countLabel = new Label(this, SWT.WRAP);
        this.countLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite composite2 = new Composite(this, SWT.NONE);
        GridData data2 = new GridData();
        data2.horizontalSpan = 2;
        data2.heightHint = 10;
        composite2.setLayoutData(data2);

        Label label3 = new Label(this, SWT.NONE);
        GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
        data3.horizontalSpan = 2;
        label3.setLayoutData(data3);
        label3.setText(messages[6]);

        // setAutoExpandLevel(-1) is AbstractTreeViewer.ALL_LEVELS, so every node is expanded
        // whenever input is set.
        this.viewer = new TreeViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
        this.viewer.getTree().setLinesVisible(true);
        this.viewer.setAutoExpandLevel(-1);
        // 1808 is GridData.FILL_BOTH, so the tree takes all remaining width and height.
        GridData data4 = new GridData(1808);
        data4.horizontalSpan = 2;
        this.viewer.getTree().setLayoutData(data4);
        this.viewer.setLabelProvider(new IconLabelProvider(this));
        this.viewer.setContentProvider(new ResultTreeContentProvider());
    }

    /**
     * Rebuilds everything on each activation, so choices made on other pages show up here. The
     * page at index 4 must be a ReportOptionsPanel, or the cast throws ClassCastException.
     */
    @Override
    public void setActive(boolean active) {
        Report report = ((ReportOptionsPanel) this.settings.getPages().get(4)).createReport();
        FilterConfig config = new FilterConfig();
        // If any filter read throws DBException, the lists after it are not copied. The error is
        // logged and shown, and the labels and tree are still filled from whatever config holds.
        try {
            config.setFileFilters(report.getFileFilters());
            config.setUserFilters(report.getUserFilters());
            config.setGroupFilters(report.getGroupFilters());
        } catch (DBException e) {
            logger.error(messages[1], e);
            // The dialog body is message 0 followed by the exception's own message.
            MessageDialog.openError(getShell(), messages[2], new StringBuilder(messages[0]).append(e.getMessage()).toString());
        }
        this.nameLabel.setText(report.getName());
        this.versionLabel.setText(report.getVersion());
        // Report.formatDate turns the start and end dates into the displayed text.
        this.startedLabel.setText(Report.formatDate(report.getStartDate()));
        this.finishedLabel.setText(Report.formatDate(report.getEndDate()));
        this.pathLabel.setText(report.getPath());
        this.statusLabel.setText(report.getStatus());
        this.countLabel.setText(String.valueOf(report.getCount()));
        // Relayout after setText so that wrapped labels get heights that match their new text.
        this.nameLabel.getParent().layout(true);
        // Setting input last redraws the tree, expanded to all levels, from the new filters.
        this.viewer.setInput(config);
    }

    /**
     * Only a one-character string is XORed with 50 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 50);
        }
        return chars;
    }

    /**
     * XORs each char in place with 51, 63, 125, 121 or 50, chosen by index modulo 5 (a char at
     * index 7 uses 125), then interns the result.
     */
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        for (int i = 0; i < buffer.length; i++) {
            int key;
            char c = buffer[i];
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 50;
                    break;
            }
            buffer[i] = (char) (key ^ c);
        }
        return new String(buffer).intern();
    }
}

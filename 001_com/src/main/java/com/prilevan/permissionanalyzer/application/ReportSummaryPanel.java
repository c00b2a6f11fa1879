/*
 * Shows a read-only summary of the report produced by the options page. The page has caption and
 * value label pairs in a two-column grid, followed by a tree of the report's filters. Nothing is
 * filled at construction. setLoading pulls a Report from the options page in the model, copies its
 * system, app and user filter lists into a FilterSettings used as tree input, and writes the
 * report's fields into the value labels. Captions come from a static table built with
 * stringToXorChars and xorDecode.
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

class ReportSummaryPanel extends ModelComposite {
	private static Logger log = LoggerFactory.getLogger(ReportSummaryPanel.class.getName());

	private TreeViewer reportTree;
	private Label nameLabel;
	private Label descriptionLabel;
	private Label createdLabel;
	private Label updatedLabel;
	private Label ownerLabel;
	private Label statusLabel;
	private Label countLabel;

	/**
	 * Indexes: 7 title, 9 name, 11 description, 4 created, 10 updated, 5 owner, 6 status, 8 count,
	 * 3 heading above the tree. Index 0 is the log message, and 1 and 2 are the error dialog's
	 * title and message prefix used in setLoading.
	 */
	private static final String[] messages = {
			// [0]
			xorDecode(stringToXorChars("")),
			// [1]
			xorDecode(stringToXorChars("")),
			// [2]
			xorDecode(stringToXorChars("")),
			// [3]
			xorDecode(stringToXorChars("")),
			// [4]
			xorDecode(stringToXorChars("")),
			// [5]
			xorDecode(stringToXorChars("")),
			// [6]
			xorDecode(stringToXorChars("")),
			// [7]
			xorDecode(stringToXorChars("")),
			// [8]
			xorDecode(stringToXorChars("")),
			// [9]
			xorDecode(stringToXorChars("")),
			// [10]
			xorDecode(stringToXorChars("")),
			// [11]
			xorDecode(stringToXorChars("")) };

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ReportSummaryPanel(Composite parent, int style) {
		super(parent, style);
		// Column 0 holds captions and column 1 holds the wrapped values, which take the extra
		// width through FILL_HORIZONTAL.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 10;
		gridLayout.horizontalSpacing = 30;
		gridLayout.verticalSpacing = 7;
		setLayout(gridLayout);

		Label titleLabel = new Label(this, SWT.WRAP);
		GridData gd_separator = new GridData(GridData.FILL_HORIZONTAL);
		gd_separator.horizontalSpan = 2;
		titleLabel.setLayoutData(gd_separator);
		titleLabel.setText(messages[7]);

		// Spans both columns, so the caption/value pairs after it still start in column 0.
		Composite spaceComposite = new Composite(this, SWT.NONE);
		GridData gdSpaceComposite = new GridData();
		gdSpaceComposite.horizontalSpan = 2;
		gdSpaceComposite.heightHint = 10;
		spaceComposite.setLayoutData(gdSpaceComposite);

		Label nameLbl = new Label(this, SWT.NONE);
		nameLbl.setText(messages[9]);
		nameLabel = new Label(this, SWT.WRAP);
		nameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label descLbl = new Label(this, SWT.NONE);
		descLbl.setText(messages[11]);
		descriptionLabel = new Label(this, SWT.WRAP);
		descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label createdLbl = new Label(this, SWT.NONE);
		createdLbl.setText(messages[4]);
		createdLabel = new Label(this, SWT.WRAP);
		createdLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label updatedLbl = new Label(this, SWT.NONE);
		updatedLbl.setText(messages[10]);
		updatedLabel = new Label(this, SWT.WRAP);
		updatedLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Label ownerLbl = new Label(this, SWT.NONE);
		ownerLbl.setText(messages[5]);
		ownerLabel = new Label(this, SWT.WRAP);
		ownerLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Label statusLbl = new Label(this, SWT.NONE);
		statusLbl.setText(messages[6]);
		statusLabel = new Label(this, SWT.WRAP);
		statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Label countLbl = new Label(this, SWT.NONE);
		countLbl.setText(messages[8]);
		countLabel = new Label(this, SWT.WRAP);
		countLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite spaceComposite2 = new Composite(this, SWT.NONE);
		GridData gdSpaceComposite2 = new GridData();
		gdSpaceComposite2.horizontalSpan = 2;
		gdSpaceComposite2.heightHint = 10;
		spaceComposite2.setLayoutData(gdSpaceComposite2);

		Label filterLabel = new Label(this, SWT.NONE);
		GridData gd_label = new GridData(GridData.FILL_HORIZONTAL);
		gd_label.horizontalSpan = 2;
		filterLabel.setLayoutData(gd_label);
		filterLabel.setText(messages[3]);

		reportTree = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		reportTree.getTree().setLinesVisible(true);
		// Expands every level, so each setInput shows the whole filter tree open without any
		// clicks.
		reportTree.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		GridData gdTree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTree.horizontalSpan = 2;
		reportTree.getTree().setLayoutData(gdTree);

		// Row text comes from an EntryLabelProvider given this panel. Structure comes from a
		// ReportTreeContentProvider, which receives the FilterSettings passed to setInput.
		reportTree.setLabelProvider(new EntryLabelProvider(this));
		reportTree.setContentProvider(new ReportTreeContentProvider());
	}

	@Override
	public void setLoading(boolean loading) {
		// load the tree view
		ReportOptionsPanel optionsPanel = (ReportOptionsPanel) model.getPages().get(4);
		// The model's page at index 4 is cast to ReportOptionsPanel just above, so any other page
		// type there throws ClassCastException. createReport is called on every load, and the
		// loading argument is never read.
		Report report = optionsPanel.createReport();
		FilterSettings filterSettings = new FilterSettings();
		try {
			// The three copies run in order inside one try, so a DBException from an earlier
			// getter skips the later setters. The error is logged, then shown with the exception
			// message appended to message 2. The method still goes on to fill the labels and the
			// tree.
			filterSettings.setSystemFilterList(report.getSystemFilterList());
			filterSettings.setAppFilterList(report.getAppFilterList());
			filterSettings.setUserFilterList(report.getUserFilterList());
		} catch (DBException e) {

			log.error(messages[0], e);
			MessageDialog.openError(getShell(), messages[1], messages[2] + e.getMessage());
		}
		nameLabel.setText(report.getName());
		descriptionLabel.setText(report.getDescription());
		// Both dates go through Report.formatDate before display.
		createdLabel.setText(Report.formatDate(report.getCreated()));
		updatedLabel.setText(Report.formatDate(report.getUpdated()));
		ownerLabel.setText(report.getOwner());
		statusLabel.setText(report.getStatus());
		countLabel.setText(String.valueOf(report.getCount()));
		// Re-lays out the panel so the wrapped value labels are sized to their new text. Without
		// it they can keep their old sizes.
		nameLabel.getParent().layout(true);
		// Input is set last, so the tree is built from whatever filter lists were copied,
		// including after a failed copy.
		reportTree.setInput(filterSettings);
	}

	/**
	 * Only a one-character input is XORed here, with 'b'.
	 */
	private static char[] stringToXorChars(String src) {
		char[] chars = src.toCharArray();

		if (chars.length == 1) {
			char c_in = chars[0];
			char c_out;
			char key = 'b';
			c_out = (char) (c_in ^ key);
			chars[0] = c_out;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by position modulo 5: 0→0x1B, 1→0x17, 2→0x56,
	 * 3→0x7F, 4→'b'. For example, positions 1 and 6 both use 0x17. The decoded text is interned.
	 */
	private static String xorDecode(char[] input) {
		int n = input.length;
		int i = 0;
		while (n > i) {
			char c_in = input[i];
			char c_out;

			char key;
			char key0 = 'b';
			char key1 = 0x1B;
			char key2 = 0x17;
			char key3 = 0x56;
			char key4 = 0x7F;
			switch (i % 5) {
			case 0:
				key = key1;
				break;
			case 1:
				key = key2;
				break;
			case 2:
				key = key3;
				break;
			case 3:
				key = key4;
				break;
			default:
				key = key0;
				break;
			}
			c_out = (char) (c_in ^ key);
			input[i] = c_out;
			++i;
		}
		return (new String(input)).intern();
	}
}

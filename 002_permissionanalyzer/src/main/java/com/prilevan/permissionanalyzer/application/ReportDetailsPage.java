/*
 * A read-only summary page that shows the report being defined: its metadata in a two-column grid
 * of caption and value labels, and its filters in a fully expanded tree. Each activation change
 * asks the options panel at index 4 of the owning page to build a Report. The page copies that
 * report's include, exclude and default filters into a new FilterConfig, fills the value labels
 * and then hands the FilterConfig to the tree. If reading the filters fails, the error is logged
 * and shown in a dialog, but the page still fills its fields and tree.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReportDetailsPage extends FilterPanel2 {

	private static Logger log = LoggerFactory.getLogger(ReportDetailsPage.class.getName());
	private Label nameValue;
	private Label descriptionValue;
	private Label createdValue;
	private Label updatedValue;
	private Label pathValue;
	private Label sizeValue;
	private Label countValue;
	private TreeViewer reportTree;

	/**
	 * Twelve texts selected by position: entries 0 to 2 serve the error path in onActiveChanged
	 * and entries 3 to 11 are captions.
	 */
	private static final String[] messages = { decodeText(toCharBuffer("")), decodeText(toCharBuffer("")),
			decodeText(toCharBuffer("")), decodeText(toCharBuffer("")), decodeText(toCharBuffer("")),
			decodeText(toCharBuffer("")), decodeText(toCharBuffer("")), decodeText(toCharBuffer("")),
			decodeText(toCharBuffer("")), decodeText(toCharBuffer("")), decodeText(toCharBuffer("")),
			decodeText(toCharBuffer("")) };

	public ReportDetailsPage(Composite parent, int style) {
		super(parent, style);

		// Two columns hold caption and value pairs in turn; rows that should cover the full width
		// use a horizontal span of 2.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 10;
		gridLayout.horizontalSpacing = 30;
		gridLayout.verticalSpacing = 7;
		setLayout(gridLayout);

		Label lblNewLabel = new Label(this, SWT.WRAP);
		GridData gd_lblNewLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		lblNewLabel.setText(messages[5]);

		// An empty composite 10 pixels high across both columns, used only as a spacer.
		Composite composite = new Composite(this, SWT.NONE);
		GridData gd_composite = new GridData();
		gd_composite.heightHint = 10;
		gd_composite.horizontalSpan = 2;
		composite.setLayoutData(gd_composite);

		Label lblNewLabel_1 = new Label(this, SWT.NONE);
		lblNewLabel_1.setText(messages[6]);

		// The value labels wrap and fill the second column, so a long value grows in height
		// instead of widening the page.
		nameValue = new Label(this, SWT.WRAP);
		nameValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_2 = new Label(this, SWT.NONE);
		lblNewLabel_2.setText(messages[3]);

		descriptionValue = new Label(this, SWT.WRAP);
		descriptionValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_3 = new Label(this, SWT.NONE);
		lblNewLabel_3.setText(messages[10]);

		createdValue = new Label(this, SWT.WRAP);
		createdValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_4 = new Label(this, SWT.NONE);
		lblNewLabel_4.setText(messages[7]);

		updatedValue = new Label(this, SWT.WRAP);
		updatedValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_5 = new Label(this, SWT.NONE);
		lblNewLabel_5.setText(messages[8]);

		pathValue = new Label(this, SWT.WRAP);
		pathValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_6 = new Label(this, SWT.NONE);
		lblNewLabel_6.setText(messages[9]);

		sizeValue = new Label(this, SWT.WRAP);
		sizeValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_7 = new Label(this, SWT.NONE);
		lblNewLabel_7.setText(messages[4]);

		countValue = new Label(this, SWT.WRAP);
		countValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite composite_1 = new Composite(this, SWT.NONE);
		GridData gd_composite_1 = new GridData();
		gd_composite_1.heightHint = 10;
		gd_composite_1.horizontalSpan = 2;
		composite_1.setLayoutData(gd_composite_1);

		Label permDescriptionLabel = new Label(this, SWT.NONE);
		GridData gd_permDescriptionLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		permDescriptionLabel.setLayoutData(gd_permDescriptionLabel);
		permDescriptionLabel.setText(messages[11]);

		// The tree is the only child that grabs vertical space, so it takes all the height left
		// over below the labels.
		reportTree = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		reportTree.getTree().setLinesVisible(true);
		// Expanding all levels happens each time the input is set, so every new FilterConfig
		// appears fully open.
		reportTree.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		GridData gd_reportTree = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		reportTree.getTree().setLayoutData(gd_reportTree);
		reportTree.setLabelProvider(new ItemLabelProvider(this));
		reportTree.setContentProvider(new ModelTreeContentProvider());
	}

	@Override
	public void onActiveChanged(boolean active) {
		// A new Report is built on deactivation as well, because active is never checked, and the
		// panel at index 4 must be a ReportOptionsPanel or the cast fails.
		ReportOptionsPanel optionsPanel = (ReportOptionsPanel) page.getPanels().get(4);
		Report report = optionsPanel.buildReport();

		FilterConfig filterConfig = new FilterConfig();
		// If a getter throws DBException, the remaining setters are skipped, leaving the
		// FilterConfig partly filled; that partial config is still given to the tree below.
		try {
			filterConfig.setIncludeFilters(report.getIncludeFilters());
			filterConfig.setExcludeFilters(report.getExcludeFilters());
			filterConfig.setDefaultFilters(report.getDefaultFilters());
		} catch (DBException e) {
			log.error(messages[0], e);
			// The dialog message is messages[2] followed by the exception's message.
			MessageDialog.openError(getShell(), messages[1],
					new StringBuilder(messages[2]).append(e.getMessage()).toString());
		}

		// These getters must return non-null strings, because SWT Label.setText rejects null.
		nameValue.setText(report.getName());
		descriptionValue.setText(report.getDescription());
		createdValue.setText(Report.formatTime(report.getCreated()));
		updatedValue.setText(Report.formatTime(report.getUpdated()));
		pathValue.setText(report.getPath());
		sizeValue.setText(report.getSize());
		countValue.setText(String.valueOf(report.getCount()));
		// Passing true discards cached child sizes so that the labels measure their new texts
		// again.
		nameValue.getParent().layout(true);
		// The input is set last, after the labels are filled; the content provider builds the tree
		// from this FilterConfig.
		reportTree.setInput(filterConfig);

	}

	// First step of decoding the stored UI texts
	private static char[] toCharBuffer(String s) {
		// This follows the same scheme as the other pages, but with its own single-character mask
		// and, in decodeText, its own five key values.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '5';
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String decodeText(char text[]) {
		int index, n;
		for (index = 0, n = text.length; n > index; index++) {
			char c = text[index];
			// For example, index 11 gives 11 % 5 = 1 and uses the second case.
			switch (index % 5) {
			case 0:
				c ^= 66;
				break;
			case 1:
				c ^= 5;
				break;
			case 2:
				c ^= 61;
				break;
			case 3:
				c ^= 23;
				break;
			default:
				c ^= 53;
				break;
			}
			text[index] = c;
		}
		// Interning returns the pooled String instance for this text.
		return new String(text).intern();
	}
}

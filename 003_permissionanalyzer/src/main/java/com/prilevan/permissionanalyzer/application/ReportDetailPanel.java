/*
 * Shows the details of one report as a two-column grid of caption and value labels, with a tree of
 * the report's items below it. The constructor builds the widgets and keeps the value labels and
 * the tree viewer in fields. refresh then fills them. It rebuilds the report from the settings
 * panel, copies its primary, secondary and tertiary items into an AppPreferences model, sets each
 * value label, re-lays out the panel and hands the model to the tree. Caption and message texts
 * come from the static texts array, which is built when the class loads.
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

class ReportDetailPanel extends BaseFilterPanel {

	private static Logger log = LoggerFactory.getLogger(ReportDetailPanel.class.getName());
	
	private TreeViewer treeViewer;
	private Label nameLabel;
	private Label titleLabel;
	private Label dateLabel;
	private Label statusLabel;
	private Label ownerLabel;
	private Label typeLabel;
	private Label countLabel;
	
	public ReportDetailPanel(Composite parent, int style) {
		
		super(parent, style);
		
		// Two columns put each caption on the left and its value on the right. Rows that should
		// cross both columns use horizontalSpan 2.
		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.marginTop = 20;
		gl.marginBottom = 10;
		gl.horizontalSpacing = 30;
		gl.verticalSpacing = 7;
		this.setLayout(gl);

		Label label = new Label(this, SWT.NONE | SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		label.setText(texts[2]);
		
		// This empty composite, 10 pixels high and spanning both columns, only adds vertical
		// space.
		Composite spaceComp = new Composite(this, SWT.NONE);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = 10;
		spaceComp.setLayoutData(gd);
		
		label = new Label(this, SWT.NONE);
		label.setText(texts[3]);
		// Value labels are kept in fields so refresh can change their text. FILL_HORIZONTAL lets
		// wrapped text use the rest of the row.
		this.nameLabel = new Label(this, SWT.NONE | SWT.WRAP);
		this.nameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(this, SWT.NONE);
		label.setText(texts[0]);
		this.titleLabel = new Label(this, SWT.NONE | SWT.WRAP);
		this.titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(this, SWT.NONE);
		label.setText(texts[7]);
		this.dateLabel = new Label(this, SWT.NONE | SWT.WRAP);
		this.dateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(this, SWT.NONE);
		label.setText(texts[4]);
		this.statusLabel = new Label(this, SWT.NONE | SWT.WRAP);
		this.statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		label = new Label(this, SWT.NONE);
		label.setText(texts[5]);
		this.ownerLabel = new Label(this, SWT.NONE | SWT.WRAP);
		this.ownerLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(this, SWT.NONE);
		label.setText(texts[6]);
		this.typeLabel = new Label(this, SWT.NONE | SWT.WRAP);
		this.typeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		label = new Label(this, SWT.NONE);
		label.setText(texts[1]);
		this.countLabel = new Label(this, SWT.NONE | SWT.WRAP);
		this.countLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		spaceComp = new Composite(this, SWT.NONE);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = 10;
		spaceComp.setLayoutData(gd);
		
		label = new Label(this, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		label.setText(texts[8]);
		
		this.treeViewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		treeViewer.getTree().setLinesVisible(true);
		// With ALL_LEVELS, every node is expanded each time a new input is set.
		treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		treeViewer.getTree().setLayoutData(gd);
		treeViewer.setLabelProvider(new TreeLabelProvider(this));
		treeViewer.setContentProvider(new ReportTreeContentProvider());
	}

	@Override
	public void refresh(boolean reload) {

		// The cast needs the panel at index 4 to be a ReportSettingsPanel, or a ClassCastException
		// is thrown. The report is built anew on each call.
		ReportSettingsPanel settingsPanel = (ReportSettingsPanel) AppContext.getPanels().get(4);
		Report report = settingsPanel.buildReport();
		
		// Build the tree input from the report's items
		AppPreferences model = new AppPreferences();
		// If a getter throws DBException, the setters after it are skipped and the error is logged
		// and shown. The method then goes on, so the labels are still filled and the tree gets the
		// partly filled model.
		try {
			model.setPrimaryItems(report.getPrimaryItems());
			model.setSecondaryItems(report.getSecondaryItems());
			model.setTertiaryItems(report.getTertiaryItems());
		} catch (DBException e) {
			String message = texts[9];
			log.error(message, e);
			MessageDialog.openError(this.getShell(), texts[10], texts[11] + e.getMessage());
		}
		
		this.nameLabel.setText(report.getName());
		this.titleLabel.setText(report.getTitle());
		this.dateLabel.setText(Report.format(report.getDate()));
		this.statusLabel.setText(Report.format(report.getStatus()));
		this.ownerLabel.setText(report.getOwner());
		this.typeLabel.setText(report.getType());
		this.countLabel.setText(String.valueOf(report.getCount()));
		// Relayout after the text changes, so longer wrapped values get their full height.
		this.nameLabel.getParent().layout(true);
		treeViewer.setInput(model);
	}

	/**
	 * Entries are read by index: the constructor uses 0 to 8 for captions and headings, and
	 * refresh uses 9 to 11 for the log message, dialog title and message prefix.
	 */
	private static final String[] texts = new String[] {
		decode(stringToChars("")), 
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
		decode(stringToChars("")),
	};

	private static char[] stringToChars(String p) {
		
		char[] a = p.toCharArray();
		// Only a one-character array gets this extra XOR with 0x24. decode then applies its own
		// key to it as well.
		if (a.length == 1)
			a[0] ^= 0x24;
		return a;
	}	
	
	private static String decode(char[] arr) {
	
		// Each char is XORed in place with a key picked by position modulo 5, cycling 55, 35, 127,
		// 53, 36. For example, i = 7 gives 7 % 5 = 2, so the key is 127.
		for (int i = 0, j = arr.length; j > i; i ++) {
			
			int key;
			switch (i % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 35;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 53;
				break;
			default:
				key = 36;
				break;
			}
			arr[i] ^= key;
		}
		// intern returns the pooled instance, so equal texts share one String object.
		return new String(arr).intern();
	}
}

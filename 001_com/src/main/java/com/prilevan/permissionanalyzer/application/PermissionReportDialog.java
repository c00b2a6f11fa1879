/*
 * Runs a file permission analysis with the given include, exclude and extra filters and shows the
 * result in a tree. The columns are name, permission text and one icon column per cached
 * permission id. createDialogArea builds the tree and then calls runAnalysis, which loads the
 * filters into the FilterStore and runs a FileLoadTask in a progress dialog. The tree's content
 * provider reads that same FilterStore. isPolicy and the inherited layoutFlag together choose the
 * policy or report title, icon and header, and any button closes the dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Permission Report Dialog
 */
public class PermissionReportDialog extends AbstractInfoDialog {

	static Logger logger = LoggerFactory.getLogger(PermissionReportDialog.class.getName());

	List<FileInfo> fileInfos = null;

	Integer selectedIndex;

	/**
	 * Shared store: runAnalysis writes the filters into it and TreeContentProvider reads them.
	 */
	FilterStore filterStore = new FilterStore();

	Label headerLabel;

	TreeViewer treeViewer;

	private List<Filter> includeFilters;
	private List<Filter> excludeFilters;
	private List<Filter> extraFilters;

	private boolean isPolicy;

	/**
	 * Texts by index: 0 and 1 shell titles, 10 and 8 header titles, 9 and 7 label data key and
	 * value, 11 and 6 column headers, 5 close button, 3 log message, 4 the error title and 2 the
	 * prefix put before the exception message.
	 */
	private final static String[] texts = {
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer(""))	};


	/** Constructor. */
	public PermissionReportDialog(Shell parentShell, List<Filter> includeFilters, List<Filter> excludeFilters, List<Filter> extraFilters, boolean isPolicy) {
		super(parentShell);
		this.includeFilters = includeFilters;
		this.excludeFilters = excludeFilters;
		this.extraFilters = extraFilters;
		this.isPolicy = isPolicy;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		// A policy dialog gets the policy title and icon unless layoutFlag is nonzero, which
		// switches it to the report ones; a non-policy dialog always gets the report ones.
		if (isPolicy) {
			shell.setText(texts[1]);
			shell.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
			if (layoutFlag != 0) {
				shell.setText(texts[0]);
				shell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
			}
		} else {
			shell.setText(texts[0]);
			shell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
		}
		// Set after the inherited shell setup so this size applies.
		shell.setSize(1000, 700);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite;
		// The policy header appears only when isPolicy holds and layoutFlag is zero; every other
		// case gets the report header.
		if (isPolicy && layoutFlag == 0) {
			composite = (Composite)super.createHeader(parent, texts[8], ImageCache.getInstance().getImage(ImageKey.POLICY_48X48));
			if (layoutFlag != 0) {
				composite = (Composite)super.createHeader(parent, texts[10], ImageCache.getInstance().getImage(ImageKey.REPORT_48X48));
			}
		} else {
			composite = (Composite)super.createHeader(parent, texts[10], ImageCache.getInstance().getImage(ImageKey.REPORT_48X48));
		}

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		//	build the data area
		GridLayout layout = new GridLayout(1,  false);
		layout.marginTop   = 20;
		layout.marginLeft  =  7;
		layout.marginRight =  7;
		composite.setLayout(layout);

		//	header
		headerLabel = new Label(composite, SWT.NONE);
		// Stores texts[7] on the label as widget data under the key texts[9].
		headerLabel.setData(texts[9], texts[7]);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		headerLabel.setLayoutData(gd);


		//	Tree Viewer
		treeViewer = new ProgressTreeViewer(composite, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setUseHashlookup(true);

		treeViewer.setContentProvider(new TreeContentProvider(treeViewer, filterStore));
		GridData tableViewerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewer.getTree().setLayoutData(tableViewerData);

		TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
		column.getColumn().setText(texts[11]);
		column.getColumn().setWidth(300);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FileNameLabelProvider(false));

		column = new TreeViewerColumn(treeViewer, SWT.NONE);
		column.getColumn().setText(texts[6]);
		column.getColumn().setWidth(200);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new PermissionTextLabelProvider());

		//	one icon column per permission
		for (Integer id : PermissionUtil.getCachedIds()) {
			// The 'SYNCHRONIZE' permission is a special case and not displayed.
			if (id != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
				// One fixed 30-pixel column per cached permission id except SYNCHRONIZE, each with
				// a tooltip label, a header icon and owner-drawn cells for that id.
				column = new TreeViewerColumn(treeViewer, SWT.NONE);
				column.getColumn().setWidth(30);
				column.getColumn().setResizable(false);
				column.getColumn().setToolTipText(PermissionUtil.specialLabel(id, false, null));
				column.getColumn().setImage(PermissionUtil.specialIcon(id, false, true));
				column.setLabelProvider(new AclOwnerDrawLabelProvider(id, false, true));
			}
		}

		//	enable tool tips
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		
		// Runs only after the tree and its columns exist, and blocks until loading ends, before
		// the dialog area is returned.
		runAnalysis();

		return composite;
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Replaces the inherited buttons with a single Close button.
		createButton(parent, IDialogConstants.CLOSE_ID, texts[5], false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Every button id closes the dialog.
		this.close();
	}


	private void runAnalysis() {

		// The filters go into the store before the load task starts, so the task and the content
		// provider both see them.
		filterStore.setIncludeFilters(this.includeFilters);
		filterStore.setExcludeFilters(this.excludeFilters);
		filterStore.setExtraFilters(this.extraFilters);

		//	load the files inside a progress dialog
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		try {
			// fork=true runs the task off the UI thread while this call waits; cancelable=false
			// shows no cancel button.
			dialog.run(true, false, new FileLoadTask(this));
		} catch (InvocationTargetException | InterruptedException e) {
			// On failure the error is logged and shown, and the dialog still opens with whatever
			// the tree holds.
			logger.error(texts[3], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, 
					texts[4], 
					texts[2] + e.getMessage());
		}
	}


	/**
	 * Copies the string to a char array; a one-character input gets its char XORed with 0x34 here,
	 * before xorDecode runs.
	 */
	private static char[] toCharBuffer(String s) {
		char[] chars = s.toCharArray();
		
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x34);

		return chars;  
	}  
	
	/**
	 * XORs each char in place with one of five keys chosen by index mod 5, e.g. index 3 gives 3 %
	 * 5 = 3, so key 0x2e. It returns the interned string.
	 */
	private static String xorDecode(char[] data) {

		for (int i = 0, l = data.length; i < l; i++) {

			switch(i%5) {	
			case 0:  data[i] ^= 0x6e;  break;
			case 1:  data[i] ^= 0x3c;  break;
			case 2:  data[i] ^= 0xc;  break;
			case 3:  data[i] ^= 0x2e;  break;
			default: data[i] ^= 0x34;
			}
		}
		return new String(data).intern();
	}
}

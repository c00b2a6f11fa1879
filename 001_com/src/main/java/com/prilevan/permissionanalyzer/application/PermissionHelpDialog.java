/*
 * Builds the help window that pairs each permission icon with its caption, extending the inherited
 * info dialog. configureShell sets the window icon, size and title. createDialogArea takes the
 * composite returned by the inherited createHeader and fills a two-column grid with two titled
 * sections of icon labels, four allow/deny labels and a closing text line. The button bar gets a
 * single default button. Every caption comes from a static constant built once at class
 * initialization: toCharBuffer turns the literal into a char array and xorDecode rewrites it in
 * place.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mihalis.opal.titledSeparator.TitledSeparator;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

/**
 * Help dialog explaining the permission icons.
 */
public class PermissionHelpDialog extends AbstractInfoDialog {
	
	/**
	 * The numeric suffixes do not follow screen order: STR_034 becomes the window title, STR_027
	 * the header text and STR_033 the button label. Each constant is computed once, when the class
	 * is first initialized.
	 */
	private static final String STR_000 = xorDecode(toCharBuffer(""));
	private static final String STR_001 = xorDecode(toCharBuffer(""));
	private static final String STR_002 = xorDecode(toCharBuffer(""));
	private static final String STR_003 = xorDecode(toCharBuffer(""));
	private static final String STR_004 = xorDecode(toCharBuffer(""));
	private static final String STR_005 = xorDecode(toCharBuffer(""));
	private static final String STR_006 = xorDecode(toCharBuffer(""));
	private static final String STR_007 = xorDecode(toCharBuffer(""));
	private static final String STR_008 = xorDecode(toCharBuffer(""));
	private static final String STR_009 = xorDecode(toCharBuffer(""));
	private static final String STR_010 = xorDecode(toCharBuffer(""));
	private static final String STR_011 = xorDecode(toCharBuffer(""));
	private static final String STR_012 = xorDecode(toCharBuffer(""));
	private static final String STR_013 = xorDecode(toCharBuffer(""));
	private static final String STR_014 = xorDecode(toCharBuffer(""));
	private static final String STR_015 = xorDecode(toCharBuffer(""));
	private static final String STR_016 = xorDecode(toCharBuffer(""));
	private static final String STR_017 = xorDecode(toCharBuffer(""));
	private static final String STR_018 = xorDecode(toCharBuffer(""));
	private static final String STR_019 = xorDecode(toCharBuffer(""));
	private static final String STR_020 = xorDecode(toCharBuffer(""));
	private static final String STR_021 = xorDecode(toCharBuffer(""));
	private static final String STR_022 = xorDecode(toCharBuffer(""));
	private static final String STR_023 = xorDecode(toCharBuffer(""));
	private static final String STR_024 = xorDecode(toCharBuffer(""));
	private static final String STR_025 = xorDecode(toCharBuffer(""));
	private static final String STR_026 = xorDecode(toCharBuffer(""));
	private static final String STR_027 = xorDecode(toCharBuffer(""));
	private static final String STR_028 = xorDecode(toCharBuffer(""));
	private static final String STR_029 = xorDecode(toCharBuffer(""));
	private static final String STR_030 = xorDecode(toCharBuffer(""));
	private static final String STR_031 = xorDecode(toCharBuffer(""));
	private static final String STR_032 = xorDecode(toCharBuffer(""));
	private static final String STR_033 = xorDecode(toCharBuffer(""));
	private static final String STR_034 = xorDecode(toCharBuffer(""));

	/**
	 * Creates new instance
	 */
	public PermissionHelpDialog(final Shell parentShell) {
		// Only the parent constructor runs here; widgets are created later, when JFace calls
		// configureShell and createDialogArea.
		super(parentShell);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		// All images in this class come from the shared ImageCache singleton, looked up by
		// ImageKey.
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.HELP_16X16));
		newShell.setSize(630, 730);
		newShell.setText(STR_034);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// The value returned by createHeader is cast to Composite, so it must be one, and every
		// control below is its child. Setting INHERIT_DEFAULT on the parent lets children that set
		// no background of their own show the parent's.
		final Composite area = (Composite) super.createHeader(parent, STR_027, ImageCache.getInstance().getImage(ImageKey.HELP_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Controls fill cells left to right, so each two consecutive single-cell labels share one
		// row. For example, checkedLabel and readLabel form the first row under the header. A
		// control with horizontalSpan 2 takes a whole row.
		final GridLayout areaLayout = new GridLayout(2, false);
		areaLayout.marginLeft = 30;
		areaLayout.marginRight = 20;
		area.setLayout(areaLayout);

		// Folder permission icons
		TitledSeparator timePermissionsHeader = new TitledSeparator(area, SWT.NONE);
		// Stores a keyed value on the separator, which getData with the same key returns.
		timePermissionsHeader.setData(STR_002, STR_005);
		timePermissionsHeader.setText(STR_004);
		timePermissionsHeader.setSize(50, 800);
		// INHERIT_FORCE makes the separator's children use its background even where they would
		// otherwise draw their own.
		timePermissionsHeader.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData timePermissionsHeaderLayoutData  = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both columns puts the header on its own row, so the first icon label after it
		// starts in the left column. verticalIndent adds 15 pixels above it.
		timePermissionsHeaderLayoutData.horizontalSpan = 2;
		timePermissionsHeaderLayoutData.verticalIndent = 15;
		timePermissionsHeader.setLayoutData(timePermissionsHeaderLayoutData);

		// The eight folder-level labels that follow fill four full rows of two.
		CLabel checkedLabel = new CLabel(area, SWT.NONE);
		checkedLabel.setText(STR_018);
		checkedLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_NONE_20X20));

		CLabel readLabel = new CLabel(area, SWT.NONE);
		readLabel.setText(STR_003);
		readLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_READ_20X20));

		CLabel listContentsLabel = new CLabel(area, SWT.NONE);
		listContentsLabel.setText(STR_030);
		listContentsLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20));

		CLabel executeLabel = new CLabel(area, SWT.NONE);
		executeLabel.setText(STR_010);
		executeLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_EXECUTE_20X20));

		CLabel writeLabel = new CLabel(area, SWT.NONE);
		writeLabel.setText(STR_024);
		writeLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_WRITE_20X20));

		CLabel modifyLabel = new CLabel(area, SWT.NONE);
		modifyLabel.setText(STR_001);
		modifyLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_MODIFY_20X20));

		CLabel deleteLabel = new CLabel(area, SWT.NONE);
		deleteLabel.setText(STR_009);
		deleteLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_DELETE_20X20));

		CLabel controlLabel = new CLabel(area, SWT.NONE);
		controlLabel.setText(STR_026);
		controlLabel.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_FULL_20X20));

		// Detailed permission icons
		TitledSeparator ntfsPermissionsHeader = new TitledSeparator(area, SWT.NONE);
		ntfsPermissionsHeader.setData(STR_016, STR_007);
		ntfsPermissionsHeader.setText(STR_008);
		ntfsPermissionsHeader.setSize(50, 800);
		// Same span and indent as the first header. Unlike that header, this one gets no
		// INHERIT_FORCE background mode.
		GridData ntfsPermissionsHeaderLayoutData  = new GridData(GridData.FILL_HORIZONTAL);
		ntfsPermissionsHeaderLayoutData.horizontalSpan = 2;
		ntfsPermissionsHeaderLayoutData.verticalIndent = 15;
		ntfsPermissionsHeader.setLayoutData(ntfsPermissionsHeaderLayoutData);

		CLabel readDataLabel = new CLabel(area, SWT.NONE);
		readDataLabel.setText(STR_017);
		readDataLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_DATA_20X20));

		CLabel writeDataLabel = new CLabel(area, SWT.NONE);
		writeDataLabel.setText(STR_020);
		writeDataLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_DATA_20X20));

		CLabel appendDataLabel = new CLabel(area, SWT.NONE);
		appendDataLabel.setText(STR_023);
		appendDataLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_APPEND_DATA_20X20));

		CLabel executeDirLabel = new CLabel(area, SWT.NONE);
		executeDirLabel.setText(STR_032);
		executeDirLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_EXECUTE_20X20));

		CLabel readAttrLabel = new CLabel(area, SWT.NONE);
		readAttrLabel.setText(STR_031);
		readAttrLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ATTR_20X20));

		CLabel writeAttrLabel = new CLabel(area, SWT.NONE);
		writeAttrLabel.setText(STR_022);
		writeAttrLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_ATTR_20X20));

		CLabel readOptLabel = new CLabel(area, SWT.NONE);
		readOptLabel.setText(STR_028);
		readOptLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_EXT_ATTR_20X20));

		CLabel writeOptLabel = new CLabel(area, SWT.NONE);
		writeOptLabel.setText(STR_013);
		writeOptLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_EXT_ATTR_20X20));

		CLabel deleteChildLabel = new CLabel(area, SWT.NONE);
		deleteChildLabel.setText(STR_021);
		deleteChildLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_DELETE_CHILD_20X20));

		CLabel deleteLabelN = new CLabel(area, SWT.NONE);
		deleteLabelN.setText(STR_025);
		deleteLabelN.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_DELETE_20X20));

		CLabel permReadLabel = new CLabel(area, SWT.NONE);
		permReadLabel.setText(STR_019);
		permReadLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_20X20));

		CLabel permWriteLabel = new CLabel(area, SWT.NONE);
		permWriteLabel.setText(STR_011);
		permWriteLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_ACL_20X20));

		CLabel changeOwnerLabel = new CLabel(area, SWT.NONE);
		changeOwnerLabel.setText(STR_012);
		changeOwnerLabel.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_TAKE_OWNERSHIP_20X20));
		// changeOwnerLabel is the thirteenth label in this section, an odd count. Spanning both
		// columns keeps it alone on its row, so the allow/deny labels start at the left column.
		// Without the span, inheritedAllowLabel would sit beside it and every later row would
		// shift by one cell.
		GridData changeOwnerLabelLayoutData  = new GridData(GridData.FILL_HORIZONTAL);
		changeOwnerLabelLayoutData.horizontalSpan = 2;
		changeOwnerLabel.setLayoutData(changeOwnerLabelLayoutData);

		CLabel inheritedAllowLabel = new CLabel(area, SWT.NONE);
		inheritedAllowLabel.setText(STR_014);
		inheritedAllowLabel.setImage(ImageCache.getInstance().getImage(ImageKey.INHERITED_ALLOW_20X20));
		GridData inheritedAllowLabelLayoutData  = new GridData(GridData.FILL_HORIZONTAL);
		// inheritedAllowLabel and explicitAllowLabel share one row, so both get the same 10-pixel
		// indent. The two deny labels after them form the next row with no extra indent.
		inheritedAllowLabelLayoutData.verticalIndent = 10;
		inheritedAllowLabel.setLayoutData(inheritedAllowLabelLayoutData);

		CLabel explicitAllowLabel = new CLabel(area, SWT.NONE);
		explicitAllowLabel.setText(STR_015);
		explicitAllowLabel.setImage(ImageCache.getInstance().getImage(ImageKey.EXPLICIT_ALLOW_20X20));
		GridData explicitAllowLabelLayoutData  = new GridData(GridData.FILL_HORIZONTAL);
		explicitAllowLabelLayoutData.verticalIndent = 10;
		explicitAllowLabel.setLayoutData(explicitAllowLabelLayoutData);

		CLabel inheritedDenyLabel = new CLabel(area, SWT.NONE);
		inheritedDenyLabel.setText(STR_029);
		inheritedDenyLabel.setImage(ImageCache.getInstance().getImage(ImageKey.INHERITED_DENY_20X20));

		CLabel explicitDenyLabel = new CLabel(area, SWT.NONE);
		explicitDenyLabel.setText(STR_000);
		explicitDenyLabel.setImage(ImageCache.getInstance().getImage(ImageKey.EXPLICIT_DENY_20X20));

		// A plain Label is used because this line has no image. It spans both columns along the
		// bottom with its own indent.
		Label infoLabel = new Label(area, SWT.NONE);
		infoLabel.setText(STR_006);
		GridData infoLabelLayoutData  = new GridData(GridData.FILL_HORIZONTAL);
		infoLabelLayoutData.horizontalSpan = 2;
		infoLabelLayoutData.verticalIndent = 10;
		infoLabel.setLayoutData(infoLabelLayoutData);

		// The header composite is returned as the dialog area.
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Creates only one button, with CANCEL_ID, and makes it the default button (true), so
		// Enter triggers it. In JFace this goes through cancelPressed, which closes the dialog
		// with the cancel return code.
		createButton(parent, IDialogConstants.CANCEL_ID, STR_033, true);
	}
	
	// Decodes an obfuscated string
	private static String xorDecode(char[] arr) {
		// i % 5 cycles through five XOR keys by position: indices 0 and 5 use 5, index 1 uses 115,
		// and index 7 uses 98. The array is changed in place. Applying the same key twice returns
		// the original char.
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
			case 0: arr[i] = (char)(arr[i] ^ 5); break;
			case 1: arr[i] = (char)(arr[i] ^ 115); break;
			case 2: arr[i] = (char)(arr[i] ^ 98); break;
			case 3: arr[i] = (char)(arr[i] ^ 8); break;
			default: arr[i] = (char)(arr[i] ^ 45); break;
			}
	    }
      // intern returns the pooled instance, so equal results share one String object.
      return new String(arr).intern(); 
	}

	// Prepares an obfuscated string for decoding; strings shorter than two chars get an extra XOR on the first char
	private static char[] toCharBuffer(String s) {
		// toCharArray returns a new array, so xorDecode's in-place writes never touch the literal.
		char[] arr = s.toCharArray();
		// Only an array of length exactly one takes this branch; a zero-length array passes
		// through unchanged. Its single char is then XORed again with the index-0 key 5 in
		// xorDecode. For example, 100 ^ 45 = 73 here, and 73 ^ 5 = 76 there.
		if (arr.length == 1)
			arr[0] = (char)(arr[0] ^ 45);
		return arr;
	}
}

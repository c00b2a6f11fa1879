/*
 * Lets the user pick folders from a share tree loaded from the database, either to return one
 * folder or to add folder-path filters to another table. The two-argument constructor puts the
 * dialog into filter mode: a multi-select tree, include/exclude buttons chosen by the flags, and a
 * button handler that adds one Filter per selected tree path to the table's input list. Without a
 * table the dialog offers only OK and Close, and OK records the first selection and its joined
 * path. Callers read getSelectedFile and getSelectedPath after the dialog closes.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryChooserDialog extends AbstractInfoDialog {

	private static Logger logger = LoggerFactory.getLogger(DirectoryChooserDialog.class.getName());

	/**
	 * Custom button ids passed to createButton and compared in buttonPressed to tell include from
	 * exclude.
	 */
	public static final int INCLUDE_BUTTON = 3;
	public static final int EXCLUDE_BUTTON = 4;

	// Composites
	private TreeViewer treeViewer;
	/**
	 * When non-null, switches the dialog into filter mode; its input must be a mutable List of
	 * Filter objects, because new filters are added to it directly.
	 */
	private TableViewer tableViewer;

	private FileInfo selectedFile;

	/**
	 * Holds the joined segment names of the last path handled, so in filter mode it ends up as the
	 * last selected path, not the first.
	 */
	private String selectedPath = "";
	private boolean allowInclude;
	private boolean allowExclude;

	/**
	 * Built once at class load by running each string through toCharBuffer and then xorDecode;
	 * entries are used by index for titles, labels and messages.
	 */
	private static final String[] messages = {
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
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")), 
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer(""))
	};

	/**
	 * @wbp.parser.constructor
	 */
	public DirectoryChooserDialog(Shell parent) {
		super(parent);
	}

	public DirectoryChooserDialog(Shell parent, TableViewer tableViewer, boolean allowInclude, boolean allowExclude) {
		super(parent);
		this.tableViewer = tableViewer;
		this.allowInclude = allowInclude;
		this.allowExclude = allowExclude;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title depends on the mode, and on layoutFlag in filter mode.
		if (this.tableViewer != null) {
			shell.setText(messages[14]);
			if (layoutFlag != 0) {
				shell.setText(messages[15]);
			}
		} else {
			shell.setText(messages[15]);
		}
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		shell.setSize(850,700);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createHeader(parent, messages[7],
				ImageCache.getInstance().getImage(ImageKey.FOLDER_48X48));

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 7;
		gl.marginLeft = 7;
		gl.marginRight = 7;
		composite.setLayout(gl);

		// The tree is virtual so children load on demand, and it allows several selections only in
		// filter mode, so one click can add many filters.
		int style = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL;
		if (this.tableViewer != null) {
			style |= SWT.MULTI;
		}

		this.treeViewer = new TreeViewer(composite, style);
		// Hash lookup lets the viewer map elements to tree items quickly, which JFace needs for
		// virtual trees with many nodes.
		this.treeViewer.setUseHashlookup(true);
		GridData data = new GridData(GridData.FILL_BOTH);
		this.treeViewer.getTree().setLayoutData(data);
		this.treeViewer.setContentProvider(new ShareTreeContentProvider(this.treeViewer));
		this.treeViewer.setLabelProvider(new FolderLabelProvider());

		// If the query fails, an error box is shown and the tree stays without input, so the
		// dialog still opens, but it is empty.
		try {
			this.treeViewer.setInput(FileInfo.queryList(messages[4], null));
		} catch (DBException e) {
			MessageDialog.openError(null, messages[6], messages[8] + e.getMessage());
			logger.error(messages[5], e);
		}

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

		// Include and exclude buttons appear only in filter mode, which keeps buttonPressed from
		// reaching the null tableViewer through those ids.
		if (this.tableViewer != null) {
			if (allowInclude) {

				Button button = createButton(parent, DirectoryChooserDialog.INCLUDE_BUTTON, messages[3], false);
				button.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_FOLDER_16X16));
				GridData btnLayout = (GridData) button.getLayoutData();
				btnLayout.widthHint = 220;
				button.pack(true);

			}
			if (allowExclude) {
				Button button = createButton(parent, DirectoryChooserDialog.EXCLUDE_BUTTON, messages[1], false);
				button.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FOLDER_16X16));
				GridData btnLayout = (GridData) button.getLayoutData();
				btnLayout.widthHint = 220;
				button.pack(true);

				if (layoutFlag != 0) {
					createButton(parent, IDialogConstants.OK_ID, messages[0], false);
				}
			}
		} else {
			createButton(parent, IDialogConstants.OK_ID, messages[0], false);
		}

		// Create the Close button
		createButton(parent, IDialogConstants.CLOSE_ID, messages[2], false);
	}

	protected void buttonPressed(int buttonId) {
		StringBuilder fullPath;
		// The cast holds because a TreeViewer always reports its selection as a TreeSelection.
		TreeSelection selection = (TreeSelection) treeViewer.getSelection();
		if ((buttonId == DirectoryChooserDialog.INCLUDE_BUTTON) || (buttonId == DirectoryChooserDialog.EXCLUDE_BUTTON)) {

			// For each selected path in the tree
			for (final TreePath path : selection.getPaths()) {

				// obtain the full folder path
				fullPath = new StringBuilder();
				for (int i = 0; i < path.getSegmentCount(); i++) {
					if (fullPath.length() > 0) {
						fullPath.append("");
					}
					fullPath.append(((FileInfo) path.getSegment(i)).getName());
				}

				this.selectedPath = fullPath.toString();
				// The last segment is the selected folder itself, and its slug is the key used for
				// duplicate checks.
				FileInfo fi = ((FileInfo) path.getSegment(path.getSegmentCount() - 1));
				String comm = fi.getSlug();

				// Create a new filter object
				Filter f = new Filter(Filter.FilterType.FOLDER_PATH, buttonId == DirectoryChooserDialog.INCLUDE_BUTTON,
						comm, fullPath.toString());

				// Is this a duplicate filter?
				boolean duplicate = false;
				// Duplicates are found by filter type and id path only, so including and excluding
				// the same folder counts as a duplicate.
				List<Filter> filters = (List<Filter>) this.tableViewer.getInput();
				for (Filter filter : filters) {
					if (filter.getFilterType().equals(Filter.FilterType.FOLDER_PATH) && filter.getIdPath().equals(comm)) {
						MessageDialog.openError(null, messages[13],
								messages[9] + fullPath.toString() + messages[11]);

						duplicate = true;
						// With layoutFlag zero the scan stops at the first match, so at most one
						// error box is shown per path.
						if (layoutFlag == 0) {
							break;
						}
					}
				}
				// The new filter's include flag is true only for the include button.
				if (!duplicate) {
					filters.add(f);
					MessageDialog.openInformation(null, messages[12], messages[10]);
				}

				// Remember which button was pressed
				this.setReturnCode(buttonId);
			}

			// Refresh the table viewer
			this.tableViewer.refresh();
			// With layoutFlag zero, the include and exclude buttons leave the dialog open so that
			// more folders can be added.
			if (layoutFlag == 0) {
				return;
			}
		}

		if (buttonId == IDialogConstants.OK_ID) {
			// With nothing selected this sets selectedFile to null and leaves selectedPath
			// unchanged.
			this.selectedFile = (FileInfo) selection.getFirstElement();
			if (selection.getPaths().length > 0) {
				fullPath = new StringBuilder();
				for (int i = 0; i < selection.getPaths()[0].getSegmentCount(); i++) {
					if (fullPath.length() > 0) {
						fullPath.append("");
					}
					fullPath.append(((FileInfo) selection.getPaths()[0].getSegment(i)).getName());
				}
				this.selectedPath = fullPath.toString();
			}
			// The base Dialog handles OK by calling okPressed, which sets the return code and
			// closes the dialog.
			super.buttonPressed(buttonId);
			if (layoutFlag == 0) {
				return;
			}
		}
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
			if (layoutFlag == 0) {
				return;
			}
		}
		super.buttonPressed(buttonId);
	}

	
	/**
	 * @return the selectedFile
	 */
	public FileInfo getSelectedFile() {
		return selectedFile;
	}
	
	/**
	 * @return the selectedPath
	 */
	public String getSelectedPath() {
		return selectedPath;
	}
	
	private static char[] toCharBuffer(final String input) {
	    char[] array = input.toCharArray();
	    // Only one-character inputs get this extra XOR before xorDecode runs.
	    if (array.length == 1) { array[0] ^= 0x3c; }
	    return array;
	}

	/**
	 * Decodes in place, XORing each char with one of five fixed masks picked by index modulo 5, so
	 * the mask pattern repeats every five characters.
	 */
	private static String xorDecode(final char[] cipher) {
	    final char charA = 42;
	    final char charB = 127;
	    final char charC = 13;
	    final char charD = 95;
	    final char charE = 60;
	    
		for (int i = 0, len = cipher.length; i < len; i++) {
			char mask;
			switch (i % 5) {
			case 0:
				mask = charA;
				break;
			case 1:
				mask = charB;
				break;
			case 2:
				mask = charC;
				break;
			case 3:
				mask = charD;
				break;
			default:
				mask = charE;
				break;
			}
			cipher[i] ^= mask;
		}
		// Interning makes equal decoded strings share one instance.
		return new String(cipher).intern();
	}

	
}

/*
 * Builds an Eclipse e4 part where the user composes scan rules (connection, container DN, scope
 * and subject) and keeps them in a checkbox table. The rule list comes from the PermissionSettings
 * singleton, and that same list object is the table's input. Add, apply, delete and check toggles
 * change the list and then write it back through setGroups and refreshAsync. A settings listener
 * is registered in the constructor and removed at PreDestroy, and it reloads the connection combo
 * whenever settings change. Selecting a table row loads that rule into the form and enables the
 * row buttons. resetForm returns the form to its defaults.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.ConnectionHelper;
import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.application.ColoredLabelProvider;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.HelpContext;
import com.prilevan.permissionanalyzer.application.LdapContainerDialog;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.Callback;
import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.ScanSource;
import com.prilevan.permissionanalyzer.application.ScanTarget;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the UI for managing the list of LDAP containers to scan
 */
public class ScanLdapPart {
	/**
	 * Computed once at class initialisation through the static toChars/decode pair defined at the
	 * end of the class.
	 */
	public static final String partId = decode(toChars("")); 
	/**
	 * Used only by the test button's failure path, which logs the exception.
	 */
	static Logger log = LoggerFactory.getLogger(ScanLdapPart.class.getName());
	
	/**
	 * Holds ScanSettings from PermissionSettings.getEntries(). Several handlers assume that a
	 * combo index is also an index into that list.
	 */
	ComboViewer	 connectionCombo;
	Text		 ouText;
	ComboViewer  scopeCombo;
	ComboViewer  subjectCombo;
	/**
	 * The rule currently loaded into the form. Set by table selection and the test button, and
	 * cleared by resetForm. Apply edits this object in place.
	 */
	ScanRule	 selectedEntry;
	/**
	 * The same list instance is the table input, so adding or removing here and then calling
	 * refresh() updates the table without calling setInput again.
	 */
	List<ScanRule>	entries;
	CheckboxTableViewer entryTable;
	Button		 applyButton;

	/**
	 * Called by PermissionSettings when settings change. syncExec moves the work onto the UI
	 * thread and blocks until it finishes, so the widgets are touched safely from whatever thread
	 * fires the callback. After reloading, it preselects the first connection if there is one.
	 */
	private	Callback scanListener = new Callback() {
		@Override
		public void perform() {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					connectionCombo.setInput(PermissionSettings.getInstance().getEntries());
					connectionCombo.getCombo().getParent().layout();
					if (connectionCombo.getCombo().getItemCount() > 0) {
						connectionCombo.setSelection(new StructuredSelection(connectionCombo.getElementAt(0)),true);
					}
				}
			});
		}
	};
		

	/**
	 * The listener is registered before any widget exists. It assumes the callback cannot fire
	 * before createControls has built connectionCombo.
	 */
	public ScanLdapPart() {
		PermissionSettings.getInstance().addListener(scanListener);
		entries 				= PermissionSettings.getInstance().getGroups();		
	}

	/**
	 * Writes the whole list back instead of a single rule, so edits made in place to list members
	 * are saved too.
	 */
	final void saveEntries() {
		PermissionSettings ps = PermissionSettings.getInstance();
		ps.setGroups(entries);
		ps.refreshAsync(false);
	}

	
	/**
	 * Injected by e4 after construction. It builds the options group, the rule table and the
	 * bottom buttons, and wires their listeners. The command and handler services are kept by the
	 * anonymous listeners for running commands later.
	 */
	@PostConstruct
	public void createControls(final Composite parent, final ECommandService commandService, final EHandlerService handlerService) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(1, false));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setBackground(ColorManager.getInstance().getColor(ColorKey.PART_BACKGROUND));
		
		final Group optionsGroup = new Group(parent, SWT.NONE);
		optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 15;
		optionsGroup.setLayout(gridLayout);

		Label connectionLabel = new Label(optionsGroup, SWT.NONE);
		connectionLabel.setText(labels[12]);
		Composite ldapCombo = new Composite(optionsGroup, SWT.NONE);
		ldapCombo.setLayout(new GridLayout(2, false));
		final GridData connectionGridData = new GridData(GridData.FILL_HORIZONTAL);
		// The -5 offsets the nested GridLayout's default 5-pixel marginWidth, so the inner combo
		// lines up with the group's other controls.
		connectionGridData.horizontalIndent = -5;
		ldapCombo.setLayoutData(connectionGridData);
		connectionCombo = new ComboViewer(ldapCombo, SWT.READ_ONLY | SWT.BORDER);
		connectionCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		connectionCombo.setContentProvider(ArrayContentProvider.getInstance());
		connectionCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ScanSettings cp = (ScanSettings)element;
				return cp.getLabel();
			}
		});
		// Replaces the FILL_HORIZONTAL layout data set just above with plain data that has a
		// 150-pixel minimum width.
		final GridData connectionComboGridData = new GridData();
		connectionComboGridData.minimumWidth = 150;
		connectionCombo.getCombo().setLayoutData(connectionComboGridData);
		connectionCombo.setInput(PermissionSettings.getInstance().getEntries());
		// Only preselects when the list is non-empty, because getElementAt(0) has nothing to
		// return otherwise.
		if (connectionCombo.getCombo().getItemCount() > 0) {
			connectionCombo.setSelection(new StructuredSelection(connectionCombo.getElementAt(0)), true);
		}
		
		Button connectionButton = new Button(ldapCombo, SWT.NONE);
		connectionButton.setLayoutData(new GridData());
		connectionButton.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16));
		connectionButton.addSelectionListener(new SelectionAdapter() {
			// Computed when the listener is created. The button runs this command id through the
			// handler service and does nothing else.
			private final String commandId = decode(toChars("")); 

			@Override
			public void widgetSelected(SelectionEvent e) {
				ParameterizedCommand cmd = commandService.createCommand(commandId, null);
				handlerService.executeHandler(cmd);
			}

			// Only a one-character input is changed here, with its single char XORed by 0x40.
			// Longer input passes through unchanged to decode.
			private char[] toChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x40;
				}
				return chars;
			}

			// Changes the array in place. Position i is XORed with the key at i % 5, so a 7-char
			// array uses the keys 125, 43, 8, 17, 64, 125, 43.
			private String decode(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
						case 0: key = 125; break;
						case 1: key = 43; break;
						case 2: key = 8; break;
						case 3: key = 17; break;
						default: key = 64; break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		});
		
		Label ouLabel = new Label(optionsGroup, SWT.NONE);
		ouLabel.setText(labels[7]);
		ouLabel.setToolTipText(labels[10]);
		Composite ouComposite = new Composite(optionsGroup, SWT.NONE);
		ouComposite.setLayout(new GridLayout(2, false));
		final GridData ouCompositeGridData = new GridData(GridData.FILL_HORIZONTAL);
		ouCompositeGridData.horizontalIndent = -5;
		ouComposite.setLayoutData(ouCompositeGridData);
		ouText = new Text(ouComposite, SWT.BORDER);
		ouText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ouText.setToolTipText(labels[19]);
		
		Button ouButton = new Button(ouComposite, SWT.NONE);
		ouButton.setLayoutData(new GridData());
		ouButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
		ouButton.addSelectionListener(new SelectionAdapter() {
			final private String[] messages = {
				decode(toChars("")),
				decode(toChars(""))
				};				

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A selection index of -1 means no connection is chosen. The browse dialog needs a
				// ScanSettings, so an error is shown instead.
				if (connectionCombo.getCombo().getSelectionIndex() == -1) {
					MessageDialog.openError(null, messages[1], messages[0]);
				}
				else {
					// The combo index is used directly as the index into getEntries(). This holds
					// because the combo input is that same list.
					ScanSettings settings = PermissionSettings.getInstance().getEntries().get(connectionCombo.getCombo().getSelectionIndex());
					LdapContainerDialog dlg = new LdapContainerDialog(Display.getCurrent().getActiveShell(), null, true, settings, false, false);
					// The DN field changes only when the user confirms and a container was
					// actually chosen. Cancel or an empty choice keeps the current text.
					if (dlg.open() == IDialogConstants.OK_ID) {
						if (dlg.getSelectedContainer() != null) {
							ouText.setText(dlg.getSelectedContainer().getDn());
						}	
					}
				}
			}

			private char[] toChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x72;
				}
				return chars;
			}

			private String decode(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
						case 0: key = 100; break;
						case 1: key = 16; break;
						case 2: key = 86; break;
						case 3: key = 84; break;
						default: key = 114; break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		});
				

		Label scopeLabel = new Label(optionsGroup, SWT.NONE);
		scopeLabel.setText(labels[13]);
		scopeCombo = new ComboViewer(optionsGroup, SWT.READ_ONLY | SWT.BORDER);
		scopeCombo.setContentProvider(ArrayContentProvider.getInstance());
		scopeCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return scopeLabel((ScanSource)element);
			}
		});
		scopeCombo.getCombo().setLayoutData(new GridData());
		// Only three scopes are offered. scopeLabel still maps ONLY_SUBS, so a rule holding that
		// value keeps a readable table cell.
		ScanSource[] scopes = new ScanSource[3];
		scopes[0] = ScanSource.CONTAINER_AND_SUBS;
		scopes[1] = ScanSource.ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF;
		scopes[2] = ScanSource.ONLY_CONTAINER;
		scopeCombo.setInput(scopes);
		// Index 0 (CONTAINER_AND_SUBS) is the default, and resetForm restores it the same way.
		scopeCombo.setSelection(new StructuredSelection(scopeCombo.getElementAt(0)),true);		
		
		Label subjectLabel = new Label(optionsGroup, SWT.NONE);
		subjectLabel.setText(labels[20]);
		subjectCombo = new ComboViewer(optionsGroup, SWT.READ_ONLY | SWT.BORDER);
		subjectCombo.setContentProvider(ArrayContentProvider.getInstance());
		subjectCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return subjectLabel((ScanTarget)element);
			}
		});
		subjectCombo.getCombo().setLayoutData(new GridData());
		// Every ScanTarget value is offered, in enum declaration order, and the first is the
		// default.
		subjectCombo.setInput(ScanTarget.values());
		subjectCombo.setSelection(new StructuredSelection(subjectCombo.getElementAt(0)),true);
		
		Composite buttons = new Composite(optionsGroup, SWT.NONE);
		buttons.setLayout(new GridLayout(2, false));
		final GridData buttonsGridData = new GridData(GridData.FILL_HORIZONTAL);
		buttonsGridData.horizontalSpan = 2;
		buttons.setLayoutData(buttonsGridData);
		
		Button addButton = new Button(buttons, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		addButton.setText(labels[17]);
		addButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_16X16));
		addButton.addSelectionListener(new SelectionAdapter() {
			private	final String[] validationMessages = {
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars(""))
			};

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checks run in a fixed order: no connections at all, then no connection
				// selected, then an empty DN. Each failure shows its own message pair and adds
				// nothing.
				if (connectionCombo.getCombo().getItemCount() == 0) {
					MessageDialog.openError(null, validationMessages[2], validationMessages[5]);
				}
				else {
					if (connectionCombo.getCombo().getSelectionIndex() == -1) {
						MessageDialog.openError(null, validationMessages[1], validationMessages[3]);
					}
					else {
						// Only length zero is rejected, so a DN of spaces gets through.
						if (ouText.getText().length() == 0) {
							MessageDialog.openError(null, validationMessages[0], validationMessages[4]);
						}
						else {
							ScanRule entry = new ScanRule();
							entry.setKey(ouText.getText());
							entry.setSettings(PermissionSettings.getInstance().getEntries().get(connectionCombo.getCombo().getSelectionIndex()));
							entry.setTarget((ScanTarget)((IStructuredSelection)subjectCombo.getSelection()).getFirstElement());
							entry.setSource((ScanSource)((IStructuredSelection)scopeCombo.getSelection()).getFirstElement());
							// New rules start checked. The check state and the row image and
							// colour all read this flag.
							entry.setModified(true);
							// The next index is one above the largest existing index, not the list
							// size. With indices 0, 3 and 1 the new rule gets 4, and an empty list
							// gives -1 + 1 = 0.
							int maxIndex = -1;
							for (ScanRule l : entries) {
								if (l.getIndex() > maxIndex) {
									maxIndex = l.getIndex();
								}
							}
							entry.setIndex(maxIndex+1);
							entries.add(entry);
							// Saving happens before the reset, and the reset's refresh() is what
							// makes the new row appear.
							saveEntries();
							resetForm();
						}
					}
				}
			}

			private char[] toChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x6d;
				}
				return chars;
			}

			private String decode(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
						case 0: key = 14; break;
						case 1: key = 75; break;
						case 2: key = 11; break;
						case 3: key = 95; break;
						default: key = 109; break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		});
		
		applyButton = new Button(buttons, SWT.NONE);
		applyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		applyButton.setText(labels[18]);
		// Stays disabled until a table row is selected. resetForm disables it again.
		applyButton.setEnabled(false);
		applyButton.setImage(ImageCache.getInstance().getImage(ImageKey.APPLY_16X16));
		applyButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// selectedEntry is the same object held in entries, so saveEntries persists these
				// in-place edits and refresh() shows them.
				selectedEntry.setKey(ouText.getText());
				selectedEntry.setSettings(PermissionSettings.getInstance().getEntries().get(connectionCombo.getCombo().getSelectionIndex()));
				selectedEntry.setTarget((ScanTarget)((IStructuredSelection)subjectCombo.getSelection()).getFirstElement());
				selectedEntry.setSource((ScanSource)((IStructuredSelection)scopeCombo.getSelection()).getFirstElement());
				saveEntries();
				resetForm();
			}
		});
		
		// newCheckList adds a checkbox to each row. Its state comes from the provider below, not
		// from the viewer's own stored checks.
		entryTable = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.FULL_SELECTION);
		final Table table = entryTable.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		final TableViewerColumn ldapColumn = new TableViewerColumn(entryTable, SWT.NONE);
		ldapColumn.getColumn().setWidth(200);
		ldapColumn.getColumn().setText(labels[14]);	
		
		final TableViewerColumn ouColumn = new TableViewerColumn(entryTable, SWT.NONE);
		ouColumn.getColumn().setWidth(300);
		ouColumn.getColumn().setText(labels[8]);

		final TableViewerColumn subjectColumn = new TableViewerColumn(entryTable, SWT.NONE);
		subjectColumn.getColumn().setWidth(200);
		subjectColumn.getColumn().setText(labels[16]);		

		final TableViewerColumn scopeColumn = new TableViewerColumn(entryTable, SWT.NONE);
		scopeColumn.getColumn().setWidth(150);
		scopeColumn.getColumn().setText(labels[15]);

		entryTable.setContentProvider(ArrayContentProvider.getInstance());
		// Column 0 shows the connection label with an image that depends on the modified flag.
		// Unchecked rules are drawn grey, and null keeps the default colour for checked ones.
		entryTable.setLabelProvider(new ColoredLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				ScanRule e = (ScanRule)element;
				switch (columnIndex) {
					case 0: return e.getSettings().getLabel();
					case 1: return e.getKey();
					case 2: return scopeLabel(e.getSource());
					case 3: return subjectLabel(e.getTarget());
				}
				return "";
			}			
			public Image getColumnImage(Object element, int columnIndex) {
	            if (columnIndex != 0) {
	                return null;
	            }
				if (((ScanRule)element).getModified()) {
					return ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16);
				}
				else {
					return ImageCache.getInstance().getImage(ImageKey.CONNECTION_DISABLED_16X16);
				}
			}
			public Color getForeground(final Object element) {
	            if (!(((ScanRule)element).getModified())) {
	                return ColorManager.getInstance().getColor(ColorKey.GREY);
	            } else {
	                return null;
	            }
			}
		});
		// The checkbox mirrors the modified flag, so toggling the flag and refreshing keeps the
		// checkbox and the styling in step.
		entryTable.setCheckStateProvider(new ICheckStateProvider() {
			public boolean isChecked(Object element) {
				return ((ScanRule)element).getModified();
			}
			
			public boolean isGrayed(Object element) {
				return false;
			}
		});
		entryTable.setInput(entries);
		// It stores the new check state on the rule and then persists the same way saveEntries
		// does. refresh() redraws the row so the image and grey colour follow the new flag.
		entryTable.addCheckStateListener(new ICheckStateListener() {			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				((ScanRule)event.getElement()).setModified(event.getChecked());
				PermissionSettings ps = PermissionSettings.getInstance();
				ps.setGroups(entries);
				ps.refreshAsync(false);
				entryTable.refresh();
			}
		});
		
		Composite buttonPanel = new Composite(parent, SWT.NONE);
		buttonPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonPanel.setLayout(new GridLayout(3, false));

		// Test and delete are enabled by the table selection listener and disabled again by the
		// delete handler.
		Button testButton = new Button(buttonPanel, SWT.PUSH);
		testButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		testButton.setText(labels[9]);
		testButton.setEnabled(false);
		testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testButton.addSelectionListener(new SelectionAdapter() {
			private	final String[] dialogTexts = {
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars(""))
			};

			@Override
			public void widgetSelected(SelectionEvent e) {
				ApplicationUtil.setWaitCursor();
				// Reads the selection again here, so the rule being tested is the highlighted row
				// even if the form was reset.
				selectedEntry = entries.get(entryTable.getTable().getSelectionIndex());
				try {
					DirectoryService ds = ConnectionHelper.create();
					// A new DirectoryService is created for each test. The entry is added and the
					// connection closed only when tryConnect succeeds. If it returns false, no
					// dialog is shown.
					if (ConnectionHelper.tryConnect(selectedEntry.getSettings(), ds)) {
						ds.addEntry(selectedEntry);
						ds.disconnect();
						MessageDialog.openInformation(null, 
																dialogTexts[2], 
																dialogTexts[3]);
					}
				}
				catch (Exception ex) {
					MessageDialog.openError(null,						
													dialogTexts[0], 
													dialogTexts[1]+ex.getMessage());
					log.error(dialogTexts[4]+selectedEntry.toString(), ex);
					if (selectedEntry.getSettings().isStrict()) {
						selectedEntry.getSettings().setPattern("");
					}
				}
				// Restores the arrow cursor after either the success path or the failure path.
				ApplicationUtil.setArrowCursor();
			}

			private char[] toChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x6b;
				}
				return chars;
			}

			private String decode(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
						case 0: key = 96; break;
						case 1: key = 79; break;
						case 2: key = 97; break;
						case 3: key = 76; break;
						default: key = 107; break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		});
		
		Button deleteButton = new Button(buttonPanel, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		deleteButton.setText(labels[11]);
		deleteButton.setEnabled(false);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes by table row index, which relies on the table showing entries in list
				// order.
				entries.remove(entryTable.getTable().getSelectionIndex());
				saveEntries();
				resetForm();
				// Disables the buttons here because no row is selected after the removal and
				// resetForm only disables apply.
				deleteButton.setEnabled(false);
				testButton.setEnabled(false);
			}
		});
		
		entryTable.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Ignores changes when the list is empty or no row is selected, so a deselection
				// leaves the form and buttons as they were.
				if (entries.size() > 0) {
					if (entryTable.getTable().getSelectionIndex() != -1) {
						deleteButton.setEnabled(true);
						testButton.setEnabled(true);
						selectedEntry = entries.get(entryTable.getTable().getSelectionIndex());
						applyButton.setEnabled(true);
						// Selecting by the rule's own ScanSettings object only marks a combo entry
						// if that object is in the current getEntries() list.
						connectionCombo.setSelection(new StructuredSelection(selectedEntry.getSettings()), true);
						ouText.setText(selectedEntry.getKey());
						scopeCombo.setSelection(new StructuredSelection(selectedEntry.getSource()), true);
						subjectCombo.setSelection(new StructuredSelection(selectedEntry.getTarget()), true);
					}
				}
			}			
		});
		
		// Runs one second after the controls are built. If no connection exists by then, a
		// ConfirmDialog is opened, and the command id held in the local labels[1] is run depending
		// on the value open() returns.
		if (!E4LifeCycle.restricted) {
			Display.getCurrent().timerExec(1000, new Runnable() {
				// This field hides the class's static labels array inside the Runnable, so
				// labels[...] in run() reads these three strings.
				final private String[] labels = {
					decode(toChars("")),
					decode(toChars("")),
					decode(toChars(""))
				};
	
				public void run() {
					if (connectionCombo.getCombo().getItemCount() == 0) {
						if ((new ConfirmDialog(null, labels[0], 
																		labels[2], 
																		ImageKey.CONNECTION_48X48,
																		true,
																		HelpContext.CONFIGURE_LDAP_CONNECTION)).open() == IDialogConstants.CANCEL_ID + 1) {
							ParameterizedCommand cmd = commandService.createCommand(labels[1], null);
							handlerService.executeHandler(cmd);
						}
					}
				}

				private char[] toChars(String s) {
					char[] chars = s.toCharArray();
					if (chars.length == 1) {
						chars[0] ^= 0x31;
					}
					return chars;
				}

				private String decode(char[] chars) {
					for (int i = 0; i < chars.length; i++) {
						int key;
						switch (i % 5) {
							case 0: key = 15; break;
							case 1: key = 91; break;
							case 2: key = 108; break;
							case 3: key = 28; break;
							default: key = 49; break;
						}
						chars[i] = (char) (chars[i] ^ key);
					}
					return new String(chars).intern();
				}
			});
		}
	}
	
	/**
	 * Selecting element 0 of connectionCombo assumes at least one connection exists. Delete and
	 * test keep their current enabled state.
	 */
	final void resetForm() {
		connectionCombo.setSelection(new StructuredSelection(connectionCombo.getElementAt(0)), true);
		ouText.setText("");
		scopeCombo.setSelection(new StructuredSelection(scopeCombo.getElementAt(0)), true);
		subjectCombo.setSelection(new StructuredSelection(subjectCombo.getElementAt(0)), true);
		entryTable.refresh();
		selectedEntry = null;
		applyButton.setEnabled(false);
	}
	
	/**
	 * Maps a scope to its display string in labels. Any value not listed returns an empty string.
	 */
	String scopeLabel(ScanSource source) {
		switch (source) {
			case CONTAINER_AND_SUBS: return labels[6];
			case ONLY_SUBS: return labels[4];
			case ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF: return labels[3];
			case ONLY_CONTAINER: return labels[5];
		}
		return "";
	}
	
	/**
	 * Maps a subject to its display string the same way. USERS uses index 1 and GROUPS uses index
	 * 0.
	 */
	String subjectLabel(ScanTarget source) {
		switch (source) {
			case USERS: return labels[1];
			case GROUPS: return labels[0];
			case USERS_GROUPS: return labels[2];
		}
		return "";
	}
	
	/**
	 * Paints every row white, clearing the marks left by earlier markRowResult calls.
	 */
	public void resetRowColors() {
		for (TableItem i : entryTable.getTable().getItems()) {
			i.setBackground(ColorManager.getInstance().getColor(ColorKey.WHITE));
		}
	}
	
	/**
	 * indexOf uses equals to find the rule, and a rule that is not found is ignored. The list
	 * index is used as the table item index, so table order must match list order. true paints the
	 * row SCANNED and false paints it ERROR.
	 */
	public void markRowResult(ScanRule entry, boolean result) {
		int index = entries.indexOf(entry);
		if (index != -1) {
			if (result) {
				entryTable.getTable().getItem(index).setBackground(ColorManager.getInstance().getColor(ColorKey.SCANNED));
			}
			else {
				entryTable.getTable().getItem(index).setBackground(ColorManager.getInstance().getColor(ColorKey.ERROR));
			}
		}
	}
	
	/**
	 * e4 calls this when the part gains focus, and focus goes to the connection combo.
	 */
	@Focus
	public void setFocus() {
		connectionCombo.getCombo().setFocus();
	}
	
	/**
	 * Unregisters the listener so the singleton stops calling into this part's disposed widgets.
	 */
	@PreDestroy
	public void dispose() {	
		PermissionSettings.getInstance().removeListener(scanListener);
	}

	/**
	 * Holds every display string used by this class. It is filled once by the static block below
	 * and read by index everywhere else.
	 */
	private static final String[] labels;
	
	static {
		labels = new String[] {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
		};
	}	

	/**
	 * A one-character input is XORed with 0x13 here and then with 16 in decode. Its net change is
	 * 0x13 ^ 0x10 = 0x03.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x13;
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decode(char[] chars) {
		// Changes the caller's array in place. intern() returns the canonical pooled instance of
		// the resulting string.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 16; break;
				case 1: key = 86; break;
				case 2: key = 121; break;
				case 3: key = 56; break;
				default: key = 19; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}

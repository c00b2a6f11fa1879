/*
 * Shows the scan log in a table and drives the controls and animation around a scan of folders and
 * LDAP rules. The constructor loads stored log items into the shared items list. createControls
 * builds the table, status row and buttons, and installs a ScanResultsView listener that scan code
 * can call from a background thread; the listener moves each widget update onto the UI thread with
 * syncExec. The listener appends and saves log items, marks rows in the folder and LDAP parts,
 * keeps counters, and advances a stage number whose sixth step reports the totals. The same items
 * list backs the table, exportLog and both load methods, and every string constant is built at
 * class load by a pair of static character-XOR helpers.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.DetailsDialog;
import com.prilevan.permissionanalyzer.application.ImageAnimator;
import com.prilevan.permissionanalyzer.application.ImageCanvas;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.application.ScanLogDialog;
import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.application.WindowActivator;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.ScanLogItem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.mihalis.opal.notify.Notifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanResultsPart {

	/**
	 * Injected by the E4 context after construction, so none of these fields may be used from the
	 * constructor; partService locates the folder and LDAP parts by id or by object class.
	 */
	@Inject
	EPartService partService;
	@Inject
	IStylingEngine stylingEngine;
	/**
	 * Closed by one of the scan task's runnables to shut the application down.
	 */
	@Inject
	IWorkbench workbench;
	@Inject
	ECommandService commandService;
	@Inject
	EHandlerService handlerService;
	
	/**
	 * Both buttons are toggled by the scan task's runnables: while a scan runs, cancel is enabled
	 * and fill-database is disabled, and the reverse holds when it finishes.
	 */
	Button cancelButton;
	Button fillDatabaseButton;
	/**
	 * Reads items through an ArrayContentProvider, so new entries become visible after a refresh
	 * without another setInput call.
	 */
	TableViewer logViewer;
	/**
	 * Log items in display order: filled from storage by the constructor, appended to by the
	 * listener on the scanning thread, and written out in this order by exportLog.
	 */
	List<ScanLogItem> items = new ArrayList<ScanLogItem>();
	/**
	 * Formats timestamps for the table and the export, and parses them back in loadLog, so both
	 * directions use the same medium date and time style of the default locale.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
	
	/**
	 * statusLabel shows the current stage message chosen by refresh(); progressLabel shows the
	 * latest log message, or the fixed error text in red.
	 */
	CLabel statusLabel;
	Label progressLabel;
	
	/**
	 * Cycles frames on the canvas; the scan task's runnables switch it between folderImages and
	 * userImages and start or stop it.
	 */
	ImageAnimator imageAnimator;
	Image[] folderImages;
	Image[] userImages;
	
	/**
	 * The callback the scan task reports to; it is only assigned in createControls, so it stays
	 * null until the part's controls exist.
	 */
	ScanResultsView scanListener;
	/** The application properties */
	PermissionSettings preferences = PermissionSettings.getInstance();

	/**
	 * Built, like every other string constant here, by passing a literal through a matching
	 * toXorChars and xorDecode pair during class initialisation.
	 */
	public static final String ENCODED_NAME = xorDecode(toXorChars(""));

	/** Shown in the progress label when an error item is logged. */
	private static final String errorText = xorDecodeErrorText(toXorCharsErrorText(""));
	
	/** Start of the console message printed when a log item cannot be saved. */
	private static final String logPrefix = xorDecodeLogPrefix(toXorCharsLogPrefix(""));

	/** The statusLabel text will be set to string from this array based on stage which is incremented when refresh()
	 * method is called. */
	private static final String[] messages = {
			xorDecodeMessages(toXorCharsMessages("")),
			xorDecodeMessages(toXorCharsMessages("")),
			xorDecodeMessages(toXorCharsMessages("")),
			xorDecodeMessages(toXorCharsMessages("")),
			xorDecodeMessages(toXorCharsMessages("")),
			xorDecodeMessages(toXorCharsMessages("")),
			xorDecodeMessages(toXorCharsMessages("")),
			xorDecodeMessages(toXorCharsMessages("")),
			xorDecodeMessages(toXorCharsMessages("")) };

	/** The extension filter added to the export file dialog. */
	private static final String extensionFilter = xorDecodeFilter(toXorCharsFilter("")); //$NON-NLS-1$	

	/** The text used by the Details dialog used to show stack trace. */
	private static final String[] dialogTexts = {
			xorDecodeDialogTexts(toXorCharsDialogTexts("")),
			xorDecodeDialogTexts(toXorCharsDialogTexts("")),
			xorDecodeDialogTexts(toXorCharsDialogTexts("")) };
	
	static Logger logger = LoggerFactory.getLogger(ScanResultsPart.class.getName());
	/**
	 * Colors created without a device and kept for the life of the class; errorColor (255, 0, 85)
	 * is a red-pink and normalColor (0, 0, 0) is black, both used only for the progress label's
	 * foreground.
	 */
	static final Color errorColor = new Color(null, 255, 0, 85);
	static final Color normalColor = new Color(null, 0, 0, 0);
	/**
	 * Read by fixed position throughout the class, for example 9 and 11 for the initial label
	 * texts, 23 for the export heading, and 27 and 24 for the history query, so reordering entries
	 * breaks those lookups.
	 */
	private static final String[] texts = {
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	public ScanResultsPart() { 
		// Loading history here, before createControls runs, means the table already holds the
		// stored items when createLogTable gives it the items list.
		loadHistory();
	}

	/**
	 * Create contents of the Part
	 * 
	 * @param parent The parent composite.
	 */
	@PostConstruct
	public void createControls(Composite parent) {
		parent.setLayout(new GridLayout(1, true));
		parent.setBackground(ColorManager.getInstance().getColor(ColorKey.PART_BACKGROUND));

		// The log table is created first, so it sits above the status label and the button row in
		// the parent's single-column grid.
		createLogTable(parent);
		
		// The running flag and the counters belong to this listener: stop() resets all of them,
		// while clear() resets only the running flag.
		scanListener = new ScanResultsView() {
			private boolean running;
			private int stage = 0;
			// foundCount and errorCount are overwritten by setProgress, while totalCount and
			// doneCount accumulate across setTotal and setDone calls until stop() is called.
			private int foundCount;
			private int errorCount;
			private int totalCount;
			private int doneCount;
	
			@Override
			public void addLogItem(final ScanLogItem item) {
				// The item is added and saved on the caller's thread; a save failure is only
				// printed to the console, so the item still appears in the table even though it
				// was not stored.
				items.add(item);
				
				try {
					item.save();
				} catch (DBException e) {
					System.out.println(logPrefix + e.getMessage());
					e.printStackTrace();
				}
				
				// The caller may not be on the UI thread, so the update runs through the Display
				Display.getDefault().syncExec(new Runnable() {
	
					@Override
					public void run() {
						if(items.size() > 0) {
							// items.size() - 1 is the index of the item just appended, because add
							// always appends at the end of the list.
							logViewer.refresh(logViewer.getElementAt(items.size() - 1));
						} else {
							logViewer.refresh();
						}
						
						// Using the item count as the top index scrolls the table toward its last
						// row, so the newest entry is brought into view.
						logViewer.getTable().setTopIndex(items.size());
						
						// Error items replace the progress text with the fixed error text in
						// errorColor; any other severity shows the item's own message in black,
						// which also undoes an earlier error color.
						if (item.getSeverity().equals(ScanLogItem.Severity.ERROR)) {
							progressLabel.setText(errorText);
							progressLabel.setForeground(errorColor);
						} else {
							progressLabel.setText(item.getMessage());
							progressLabel.setForeground(normalColor);
						}
					}
				});
			}
	
			@Override
			public boolean isRunning() {
				return running;
			}
	
			@Override
			public void start() {
				running = true;
			}		
	
			@Override
			public void setStatus(final String message) {
				// syncExec blocks the calling scan thread until the label is updated on the UI
				// thread, so status texts appear in the order they were sent.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						progressLabel.setText(message);
						progressLabel.setForeground(normalColor);
					}
				});
			}
	
			@Override
			public void updateEntry(final PermissionEntry directory, final boolean success) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// The folder part may not be found, in which case the result is dropped
						// and the scan thread carries on.
						ScanFoldersPart part = findScanFoldersPart();
						
						if(part != null) {
							part.markScanResult(directory, success);
						}
					}
				});
			}
			@Override
			public void updateRule(final ScanRule ouInfo, final boolean success) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// As with updateEntry, a missing LDAP part skips the row marking without
						// raising an error.
						ScanLdapPart part = findScanLdapPart();
						
						if(part != null) {
							part.markRowResult(ouInfo, success);
						}
					}
				});
			}
	
			@Override
			public void stop() {
				// Resets stage to 0, so the next refresh() starts again at step 1, and clears all
				// four counters for the next scan.
				running = false;
				stage = 0;
				foundCount = 0;
				errorCount = 0;
				totalCount = 0;
				doneCount = 0;
			}
	
			@Override
			public void clear() {
				// Unlike stop(), this leaves stage and the counters unchanged, so a later
				// refresh() continues from the current stage.
				running = false;
			}
	
			@Override
			public void setProgress(int foundCount, int errorCount) {
				this.foundCount = foundCount;
				this.errorCount = errorCount;
			}
			
			@Override
			public void setTotal(int totalCount) {
				// Adds to the running total instead of replacing it; for example, setTotal(10)
				// followed by setTotal(5) gives 15.
				this.totalCount += totalCount;
			}
			
			@Override
			public void setDone(int doneCount) {
				this.doneCount += doneCount;				
			}
			
			
			@Override
			public void refresh() {
				// stage is incremented on the calling thread before the UI runnable reads it, so
				// each call advances one step: step 1 shows messages[7], then 4, 3, 6 and 8, and
				// step 6 shows messages[2]; any later stage changes nothing until stop() resets it
				// to 0.
				stage++;
	
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						boolean test;
						// Every branch sets test to true, so the loop body runs exactly once per
						// refresh.
						do {
							switch(stage) {
							case  1:
								statusLabel.setText(messages[7]);
								test = true;
								break;
							case  2:
								statusLabel.setText(messages[4]);
								test = true;
								break;
							case  3:
								statusLabel.setText(messages[3]);
								test = true;
								break;
							case  4:
								statusLabel.setText(messages[6]);
								test = true;
								break;
							case  5:
								statusLabel.setText(messages[8]);
								test = true;
								break;
							case  6:
								statusLabel.setText(messages[2]);
							default:
								test = true;
							}
						} while(test == false);
	
	
						// Only the sixth call reports results. It logs messages[1] and posts a
						// notification, passing found, error, total and done counts as arguments 0
						// to 3. It then raises the active shell, which Display.getCurrent() can
						// supply because this runnable runs on the UI thread.
						if (stage == 6) {
							logger.info(MessageFormat.format(messages[1], foundCount, errorCount, totalCount, doneCount));
							
							Notifier.notify(messages[0], MessageFormat.format(messages[5], foundCount, errorCount, totalCount, doneCount));
							// Bring the application window to the front
							WindowActivator.bringToFront(Display.getCurrent().getActiveShell());
						}
					}
				});
			}
	
			@Override
			public int getFoundCount() {
				return foundCount;
			}
	
			@Override
			public int getErrorCount() {
				return errorCount;
			}
	
			@Override
			public int getWarningCount() {
				return totalCount;
			}
	
			@Override
			public int getTotalCount() {
				return doneCount;
			}
		};
		
		statusLabel = new CLabel(parent, SWT.NONE);
		// horizontalIndent matches the progress label's 10-pixel indent, so the two lines of text
		// start at the same position.
		statusLabel.setText(texts[9]);
		GridData gd_statusLabel = new GridData(GridData.FILL_HORIZONTAL);
		gd_statusLabel.horizontalSpan = 2;
		gd_statusLabel.horizontalIndent = 10;
		statusLabel.setLayoutData(gd_statusLabel);
		// Assigns a CSS class name from texts[13], so the styling engine can style this label
		// separately from the other widgets.
		stylingEngine.setClassname(statusLabel, texts[13]);
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gd_composite = new GridData(GridData.FILL_HORIZONTAL);
		gd_composite.horizontalSpan = 2;
		composite.setLayoutData(gd_composite);
		// Six columns, one for each child in creation order: export, show log, the animation
		// canvas, the progress label, cancel, and fill database.
		composite.setLayout(new GridLayout(6, false));
		
		Button exportButton = new Button(composite, SWT.NONE);
		exportButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		exportButton.setText(texts[8]);
		exportButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXPORT_16X16));
		exportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A save dialog that asks before overwriting; open() returns null when the user
				// cancels, and in that case nothing is exported.
				FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.SAVE);
				fileDialog.setOverwrite(true);
				fileDialog.setFilterExtensions(new String[] {extensionFilter});

				String exportFileName = fileDialog.open();

				if (exportFileName != null) {
					exportLog(exportFileName);
				}
			}
		});
		
		Button showLogButton = new Button(composite, SWT.NONE);
		showLogButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		showLogButton.setText(texts[12]);
		showLogButton.setImage(ImageCache.getInstance().getImage(ImageKey.LOG_FILE_16X16));
		showLogButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new ScanLogDialog(parent.getShell()).open();
			}
		});
		
		// The canvas supplies its own GridData, which is fetched and given a 30-pixel indent to
		// set the animation apart from the buttons.
		ImageCanvas imageCanvas2 = new ImageCanvas(composite, ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_1));
		((GridData)imageCanvas2.getLayoutData()).horizontalIndent = 30;
		
		// Four frames each for the folder and user animations, fetched once from the shared image
		// cache and swapped into the animator by the scan task.
		folderImages = new Image[] {
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_1),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_2),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_3),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_4)
		};
		
		userImages = new Image[] {
				ImageCache.getInstance().getImage(ImageKey.ANALYZE_USERS_48X48_1),
				ImageCache.getInstance().getImage(ImageKey.ANALYZE_USERS_48X48_2),
				ImageCache.getInstance().getImage(ImageKey.ANALYZE_USERS_48X48_3),
				ImageCache.getInstance().getImage(ImageKey.ANALYZE_USERS_48X48_4)
			};
		
		// The animator starts out with the user frames but is not started here; the scan task's
		// runnables call start and stop.
		imageAnimator = new ImageAnimator(imageCanvas2, userImages);
		
		progressLabel = new Label(composite, SWT.NONE);
		GridData gd_statusLabel2 = new GridData(GridData.FILL_HORIZONTAL);
		gd_statusLabel2.horizontalIndent = 10;
		progressLabel.setLayoutData(gd_statusLabel2);
		progressLabel.setText(texts[11]);

		cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		cancelButton.setText(texts[10]);
		// Cancel starts out disabled and is enabled by the scan task's runnables only while a scan
		// is in progress.
		cancelButton.setEnabled(false);
		cancelButton.setImage(ImageCache.getInstance().getImage(ImageKey.CANCEL_SCAN_16X16));
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				scanListener.start();
				// Disabling the button right away keeps a second click from being handled before
				// the scan reacts.
				cancelButton.setEnabled(false);
			}
		});
		
		fillDatabaseButton = new Button(composite, SWT.NONE);
		fillDatabaseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		fillDatabaseButton.setText(texts[14]);
		fillDatabaseButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILL_DATABASE_16X16));
		fillDatabaseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each click starts a new background thread; this handler does not disable the
				// button, since a runnable of the scan task does that.
				startScan();
			}
		});
	}
	
	/*
	 * This method creates the top table which shows the list of log items (most
	 * recent at the bottom).
	 */	
	public void createLogTable(Composite parent) {
		// Table setup: the composite takes all spare space in both directions, so the log table
		// grows with the part while the status row keeps its natural height.
		Composite logComposite = new Composite(parent, SWT.NONE);
		logComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		logComposite.setLayout(new GridLayout(1, false));
		
		logViewer = new TableViewer(logComposite, SWT.BORDER | SWT.FULL_SELECTION);

		final Table table = logViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Two columns: the timestamp with a severity icon, then the message; an item's details are
		// shown through the double-click dialog.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(logViewer, SWT.NONE);
		tableViewerColumn.getColumn().setWidth(200);
		tableViewerColumn.getColumn().setText(texts[6]);
		
		TableViewerColumn tableViewerColumn2 = new TableViewerColumn(logViewer, SWT.NONE);
		tableViewerColumn2.getColumn().setWidth(1200);
		tableViewerColumn2.getColumn().setText(texts[7]);
		
		// ArrayContentProvider reads the items list directly, so adding to items and refreshing is
		// enough to show a new row.
		logViewer.setContentProvider(ArrayContentProvider.getInstance());
		logViewer.setLabelProvider(new BaseLabelProvider() {

			@Override
			public String getColumnText(Object element, int columnIndex) {
				ScanLogItem item = (ScanLogItem) element;
				
				switch (columnIndex) {
				case 0:
					// Uses the shared dateFormat, so the table shows the same text that exportLog
					// writes and loadLog parses.
					return dateFormat.format(item.getTimestamp());
				case 1:
					return item.getMessage();
				case 2:
					return item.getDetails();
				default:
					return ""; //$NON-NLS-1$
				}
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					ScanLogItem item = (ScanLogItem) element;
					
					// DEBUG shares the trace icon, and any severity not listed gets no icon; only
					// column 0 ever has an image.
					switch (item.getSeverity()) {
					case TRACE:
						return ImageCache.getInstance().getImage(ImageKey.STATUS_TRACE_16X16);
					case INFO:
						return ImageCache.getInstance().getImage(ImageKey.STATUS_INFO_16X16);
					case WARNING:
						return ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16);
					case ERROR:
						return ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16);
					case DEBUG:
						return ImageCache.getInstance().getImage(ImageKey.STATUS_TRACE_16X16);
					default:
						return null;
					}
				} else {
					return null;
				}
			}
		});

		// Add an event to show the details of a log entry
		logViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A selection index of -1 means no row is selected, for example after a
				// double-click on empty table space, so no dialog opens.
				if (logViewer.getTable().getSelectionIndex() != -1) {
					ScanLogItem item = (ScanLogItem) ((StructuredSelection) logViewer.getSelection()).getFirstElement();
					
					String details = item.getMessage();
					// Details are appended after the separator text dialogTexts[1] only when they
					// are non-empty, so items without details show just the message.
					if (item.getDetails() != null && item.getDetails().length() > 0) {
						details += dialogTexts[1] + item.getDetails();
					}
					
					new DetailsDialog(null, dialogTexts[2], dialogTexts[0], details).open();
				}
			}
		});
		
	
		// The list itself is passed rather than a copy, which is what lets the listener's later
		// additions appear after a refresh.
		logViewer.setInput(items);
	}
	
	/**
	 * Removes potentially problematic characters from log text so that it may
	 * be placed in a text file.
	 *
	 * @param input  The input string to sanitize.  Null is converted to empty.
	 *
	 * @return  The sanitized string.
	 */
	private String sanitize(String input) {
		// Remove line breaks and other characters from details and messages
		if (input == null) {
			// Turns a null message or detail into an empty field; writing null to the
			// BufferedWriter would otherwise throw and abort the whole export.
			return "";
		} else {
			// Line breaks are removed so that each log item stays on one line of the export,
			// matching loadLog, which reads one item per line.
			return(input.replaceAll(Pattern.quote(""), "") //$NON-NLS-1$
					.replaceAll(Pattern.quote("\n"), "") //$NON-NLS-1$
					.replaceAll(Pattern.quote("\r"), "") //$NON-NLS-1$
					.replaceAll(Pattern.quote(""), "")); //$NON-NLS-1$
		}
	}

	/**
	 * Restores log text read from the log file, including its line breaks.
	 * The value is trimmed first.
	 *
	 * @param input  The input string to normalize.
	 *
	 * @return  The normalized string.
	 */
	private String normalizeField(String input) {
		// Trims before replacing, so whitespace around a field is dropped first; unlike sanitize,
		// the input must not be null.
		return(input.trim().replaceAll(Pattern.quote(""), "") //$NON-NLS-1$
				.replaceAll(Pattern.quote(""), "\n") //$NON-NLS-1$
				.replaceAll(Pattern.quote(""), "\r") //$NON-NLS-1$
				.replaceAll(Pattern.quote(""), "")); //$NON-NLS-1$
	}

	/**
	 * Loads the log entries from the log file if it exists.
	 */
	@SuppressWarnings("unused")
	private void loadLog() {
		// Reads the log file in the cache directory, skips its heading line, and splits each
		// remaining line into timestamp, severity, message and optional details.
		Scanner scan = null;
		String line = null;

		try {
			Path path = Paths.get(ApplicationUtil.ensureCacheDirectory() + texts[4]);

			// A missing file is not an error; in that case items is left unchanged.
			if(Files.exists(path)) {
				// The file is read in the charset named by texts[2]; the Scanner is closed in the
				// finally block, even after a failure.
				scan = new Scanner(path, texts[2]);
				boolean first  = true;
				String[] field = null;

				while (scan.hasNextLine()) {
					line = scan.nextLine();

					// Get rid of the heading line
					if (first) {
						// The first line holds the column heading that exportLog writes, so it is
						// skipped.
						first = false;
						continue;
					}

					field = line.split(""); //$NON-NLS-1$

					ScanLogItem item = new ScanLogItem();

					try {
						item.setTimestamp(dateFormat.parse(normalizeField(field[0])));

						// valueOf needs the exact enum constant name; an unknown name throws,
						// which ends loading at that line, while items read before it are kept.
						item.setSeverity(ScanLogItem.Severity.valueOf(normalizeField(field[1])));
						item.setMessage(normalizeField(field[2]));

						// Details are optional: a line with only three fields leaves the item's
						// details unset.
						if (field.length > 3)
							item.setDetails(normalizeField(field[3]));
					} catch (Exception e) {
						throw e;
					}

					items.add(item);
				}
			}
		} catch (Exception e) {
			// Any failure is logged and also added as an ERROR log item whose details hold the
			// stack trace, so the problem is visible in the table.
			logger.error(texts[5] + e.getMessage(), e);

			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);

			e.printStackTrace(pw);
			items.add(new ScanLogItem(ScanLogItem.Severity.ERROR, texts[3] + e.getMessage(), writer.toString()));
		} finally {
			try {
				if (scan != null) scan.close();
			} catch (Exception e2) {
				throw e2;	
			}
		}
	}
	
	/**
	 * Loads the stored log entries.
	 */
	private void loadHistory() {
		try {
			// The query takes fixed texts and an empty parameter array; its results are appended
			// after whatever items already holds.
			items.addAll(ScanLogItem.query(texts[27], new Object[] {}, texts[24]));
		} catch (Exception e) {
			logger.error(texts[26] + e.getMessage(), e);

			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);

			e.printStackTrace(pw);
			// A failed query is logged and added to the table as an ERROR item carrying the stack
			// trace, so the part still opens.
			items.add(new ScanLogItem(ScanLogItem.Severity.ERROR, texts[25] + e.getMessage(), writer.toString()));
		} 
	}
	
	/**
	 * Exports the scan log to the specified file name.
	 *
	 * @param exportFileName  The name of the file.
	 */
	final void exportLog(String exportFileName) {	
		// bw stays null if the file cannot be opened; closeErrorText picks the message used if
		// closing fails, and it changes with how the export ended.
		BufferedWriter bw = null;
		// The message logged when closing fails depends on how the export ended
		String closeErrorText = texts[16];

		try {
			// CREATE together with TRUNCATE_EXISTING replaces any earlier content, matching the
			// file dialog's overwrite prompt.
			bw = Files.newBufferedWriter(Paths.get(exportFileName), StandardCharsets.UTF_8, 
					StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);

			StringBuilder headline = new StringBuilder();
			// The heading line comes first, which is why loadLog skips the first line it reads.
			headline.append(texts[23]);

			bw.write(headline.toString());
			bw.newLine();

			for(ScanLogItem item : items) {
				// Each item becomes one line in the field order loadLog reads back: timestamp,
				// severity, message, details.
				bw.write(sanitize(dateFormat.format(item.getTimestamp())));
				bw.write("");
				bw.write(item.getSeverity().toString());
				bw.write("");
				bw.write(sanitize(item.getMessage()));
				bw.write("");
				bw.write(sanitize(item.getDetails()));
				bw.newLine();
			}

			bw.flush();
			// After a successful flush, a close failure is logged with texts[17]; after a caught
			// exception it is logged with texts[15].
			closeErrorText = texts[17];
		} catch (Exception e) {
			// A failure is both logged and shown to the user in an error dialog naming the file.
			logger.error(texts[19] + exportFileName + texts[18] + e.getMessage(), e);
			MessageDialogs.showMessage(MessageDialog.ERROR, texts[20],
					texts[22] + exportFileName + texts[21] + e.getMessage());
			closeErrorText = texts[15];
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					logger.error(closeErrorText + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Finds the ScanFoldersPart.
	 * 
	 * @return The ScanFoldersPart, or null if it is not found.
	 */
	final ScanFoldersPart findScanFoldersPart() {
		// Looks up the part by id first and then falls back to a search by class. If the part is
		// found by id but not yet created, getObject returns null and that null is returned
		// without trying the fallback.
		MPart logPart = partService.findPart(texts[1]);
		
		if(logPart != null) {
			return (ScanFoldersPart) logPart.getObject();
		}
		
		return findPartObject(ScanFoldersPart.class);
	}

	/**
	 * Finds the ScanLdapPart.
	 * 
	 * @return The ScanLdapPart, or null if it is not found.
	 */
	final ScanLdapPart findScanLdapPart() {
		// Works like findScanFoldersPart, using the id in texts[0] and the ScanLdapPart class for
		// the fallback search.
		MPart logPart = partService.findPart(texts[0]);
		
		if(logPart != null) {
			return (ScanLdapPart) logPart.getObject();
		}
		
		return findPartObject(ScanLdapPart.class);
	}

	/**
	 * Finds a part by the class of its object, when its id finds none.
	 */
	private <T> T findPartObject(Class<T> type) {
		// Returns the first part whose object is an instance of type; parts not yet created have a
		// null object, which isInstance rejects.
		for (MPart part : partService.getParts()) {
			if (type.isInstance(part.getObject())) {
				return type.cast(part.getObject());
			}
		}
		return null;
	}

	/**
	 * Gives the log table focus when this part is activated.
	 */
	@Focus
	public void setFocusOnTable() {
		// Called by E4 when this part is activated, so keyboard input goes straight to the log
		// table.
		logViewer.getTable().setFocus();
	}
	   
	/*
	 * Runs the scan on a background thread.
	 */
	public void startScan() {
		// Each call starts a new thread running the scan task for this part; the task's runnables
		// reach back into this part's widgets and animator.
		new Thread(new ScanResultsPart$8(this)).start();
	}
	
	// Decodes the obfuscated string constants of this part.
	private static char[] toXorChars(final String textValue) {
		// Only a one-character input has its character XORed with 0x3B here; longer input passes
		// through unchanged, and xorDecode applies the position keys afterwards.
		final char[] valArray = textValue.toCharArray();
		if (valArray.length == 1) {
			valArray[0] ^= 0x3B;
		}

		return valArray;
	}

	private static String xorDecode(final char[] ca) {
		// Each character is XORed in place with a key chosen by its position modulo 5; for
		// example, position 7 gives 7 % 5 = 2 and so uses key 64. The result is interned.
		for (int j = 0; j < ca.length; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 18;
				break;
			case 2:
				key = 64;
				break;
			case 3:
				key = 81;
				break;
			default:
				key = 59;
				break;
			}
			ca[j] = (char) (ca[j] ^ key);
		}
		return new String(ca).intern();
	}

	// Decodes the prefix printed when saving a log item fails.
	private static char[] toXorCharsLogPrefix(final String textValue) {
		// Works like toXorChars but with 0x43, which is also the key xorDecodeLogPrefix uses for
		// positions 4, 9 and so on.
		final char[] valArray = textValue.toCharArray();
		if (valArray.length == 1) {
			valArray[0] ^= 0x43;
		}

		return valArray;
	}

	private static String xorDecodeLogPrefix(final char[] ca) {
		// Same scheme as xorDecode with its own five keys; position 0 uses 49, so a one-character
		// input ends up XORed with 67 ^ 49 = 114.
		for (int j = 0; j < ca.length; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 49;
				break;
			case 1:
				key = 35;
				break;
			case 2:
				key = 69;
				break;
			case 3:
				key = 34;
				break;
			default:
				key = 67;
				break;
			}
			ca[j] = (char) (ca[j] ^ key);
		}
		return new String(ca).intern();
	}

	// Decodes the progress label text shown for error items.
	private static char[] toXorCharsErrorText(final String textValue) {
		// Works like toXorChars but with 2, the same value xorDecodeErrorText uses as its key for
		// positions 4, 9 and so on.
		final char[] valArray = textValue.toCharArray();
		if (valArray.length == 1) {
			valArray[0] ^= 2;
		}

		return valArray;
	}

	private static String xorDecodeErrorText(final char[] ca) {
		// Keys repeat every five characters: positions 0 and 5 use 79 and positions 1 and 6 use
		// 95.
		for (int j = 0; j < ca.length; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 79;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 2;
				break;
			}
			ca[j] = (char) (ca[j] ^ key);
		}
		return new String(ca).intern();
	}

	// Decodes the scan stage messages.
	private static char[] toXorCharsMessages(final String textValue) {
		// Works like toXorChars but with 0x1C; all nine message constants go through this helper.
		final char[] valArray = textValue.toCharArray();
		if (valArray.length == 1) {
			valArray[0] ^= 0x1C;
		}

		return valArray;
	}

	private static String xorDecodeMessages(final char[] ca) {
		// Positions 0 and 1 share key 49, so for example the characters at indexes 5 and 6 are
		// both XORed with 49.
		for (int j = 0; j < ca.length; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 49;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 33;
				break;
			case 3:
				key = 103;
				break;
			default:
				key = 28;
				break;
			}
			ca[j] = (char) (ca[j] ^ key);
		}
		return new String(ca).intern();
	}

	// Decodes the export file extension filter.
	private static char[] toXorCharsFilter(final String textValue) {
		// Works like toXorChars but with 0x5B, the same value xorDecodeFilter uses as its key for
		// positions 4, 9 and so on.
		final char[] valArray = textValue.toCharArray();
		if (valArray.length == 1) {
			valArray[0] ^= 0x5B;
		}

		return valArray;
	}

	private static String xorDecodeFilter(final char[] ca) {
		// Same position-keyed scheme as the other decode helpers; for example, index 8 gives 8 % 5
		// = 3 and so uses key 111.
		for (int j = 0; j < ca.length; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 39;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 4;
				break;
			case 3:
				key = 111;
				break;
			default:
				key = 91;
				break;
			}
			ca[j] = (char) (ca[j] ^ key);
		}
		return new String(ca).intern();
	}

	// Decodes the texts of the details dialog.
	private static char[] toXorCharsDialogTexts(final String textValue) {
		// Works like toXorChars but with 0x58; all three details-dialog texts are built through
		// this helper.
		final char[] valArray = textValue.toCharArray();
		if (valArray.length == 1) {
			valArray[0] ^= 0x58;
		}

		return valArray;
	}

	private static String xorDecodeDialogTexts(final char[] ca) {
		// The last of the decode helpers; for example, index 3 gives 3 % 5 = 3 and so uses key 94,
		// and the array is changed in place before being interned.
		for (int j = 0; j < ca.length; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 117;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 88;
				break;
			}
			ca[j] = (char) (ca[j] ^ key);
		}
		return new String(ca).intern();
	}
}

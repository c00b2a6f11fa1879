/*
 * Shows the scan log in a two-column table, relays progress from a running scan to the widgets,
 * and moves log items between memory, the database, and a delimited text file. All views share the
 * logItems list: the constructor fills it from the database, the table displays it, the scan
 * listener appends to it, loadLog adds rows read from the cache file, and exportLog writes it out.
 * The scan listener is meant to be called from a scan thread, so each widget update is passed to
 * the UI thread with Display.syncExec. The listener also counts totals, successes and skipped
 * paths, and tracks the finished steps so the header and the final summary can change.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AnimatedImageWidget;
import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.Flag;
import com.prilevan.permissionanalyzer.application.ImageSlideshow;
import com.prilevan.permissionanalyzer.application.LogListener;
import com.prilevan.permissionanalyzer.application.MessageDialog2;
import com.prilevan.permissionanalyzer.application.PreferenceConfirmDialog;
import com.prilevan.permissionanalyzer.application.RuleEntry;
import com.prilevan.permissionanalyzer.application.ShareEntry;
import com.prilevan.permissionanalyzer.application.ShellActivator;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.ScanLogItem.Severity;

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
import java.util.Iterator;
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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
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

/**
 * This part displays the scan log. The user can export the log to a file
 * or load the saved log file.
 */
public class ScanResultsPart {

	/**
	 * Decoded once at class load by the static decodeString below, and public so other classes can
	 * use the same default status text.
	 */
	public static final String defaultStatus = decodeString(toCharBuffer(""));

	/**
	 * UI and file texts used across the class, decoded at class load; the 28 entries are addressed
	 * by index 0 to 27 in the code below, so the order must not change.
	 */
	private static final String[] messages = {
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))
	};
	static Logger logger = LoggerFactory.getLogger(ScanResultsPart.class.getName());

	/**
	 * Supplied by the e4 container after construction, so none of these fields can be used in the
	 * constructor; partService finds sibling parts and stylingEngine gives the header a CSS class
	 * name.
	 */
	@Inject EPartService partService;
	@Inject IStylingEngine stylingEngine;
	@Inject IWorkbench workbench;
	@Inject ECommandService commandService;
	@Inject EHandlerService handlerService;

	Button cancelButton;
	Button fillDatabaseButton;
	TableViewer logViewer;
	/**
	 * The single list behind the table: the viewer takes this same object as input, so items added
	 * here show up after the next refresh.
	 */
	List<ScanLogItem> logItems = new ArrayList<ScanLogItem>();
	/**
	 * One format instance renders, exports and parses times, so a file written by exportLog uses
	 * the same pattern and locale that loadLog parses with.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());

	CLabel headerLabel;
	Label statusLabel;
	ImageSlideshow analysisAnimator;
	Image[] folderImages;
	Image[] userImages;
	LogListener scanListener;
	AppSettings settings = AppSettings.getInstance();

	/**
	 * Static, so every instance of the part shares these two status colours; errorColor marks
	 * error messages and textColor restores normal text.
	 */
	static final Color errorColor = new Color(null, 255, 0, 85);
	static final Color textColor = new Color(null, 0, 0, 0);

	/**
	 * Runs before injection and before createControls, so the saved items are already in logItems
	 * when createTable calls setInput.
	 */
	public ScanResultsPart() {
		loadSavedItems();
	}

	/**
	 * Create the controls on this page.
	 * @param parent the component that will serve as the parent to all created
	 * widgets.
	 */
	@PostConstruct
	public void createControls(Composite parent) {

		// One column, and createTable runs first, so the log table sits above the header label and
		// the row of buttons.
		parent.setLayout(new GridLayout(1, true));
		ColorManager co = ColorManager.getInstance();
		parent.setBackground(co.getColor(ColorKey.PART_BACKGROUND));
		createTable(parent);
		
		// The scan reports through this listener: log messages, status text, row marks, counters
		// and finished steps; cancel and isCancelled share one flag between the Cancel button and
		// the scan.
		scanListener = new LogListener() {
			
			// phase counts the steps completed since the last reset, and completeStep reads it to
			// choose the header text; the counters feed the summary shown after the sixth step.
			int phase;
			int total, errors, successes, skipped;
			boolean cancelled;
			
			// Texts for this listener only: index 0 is looked for in error messages and index 1
			// prefixes database save failures on standard output.
			private final String[] logTexts = new String[] {
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer(""))
			};
			
			{
				// Makes the starting step explicit; reset sets it back to zero before another
				// scan.
				phase = 0;
			}
			
			/**
			 * Logs a message to the scan results and updates the status bar.
			 */
			@Override
			public void log(ScanLogItem msg) {
				// The item is added to the list before saving, so a database failure is only
				// printed and the item still appears in the table.
				logItems.add(msg);
				try {
					msg.save();
				} catch (DBException ex) {
					System.out.println(new StringBuilder(logTexts[1]).append(ex.getMessage()).toString());
					ex.printStackTrace();
				}
				// syncExec blocks the calling scan thread until the table and status label have
				// been updated on the UI thread, so messages appear in the order they were logged.
				Display.getDefault().syncExec(new Runnable() {
					
					// Decoded by this runnable's own decodeString, which uses keys 17, 23, 106, 84
					// and 99 by index mod 5.
					private final String errorStatus = decodeString(toCharBuffer(""));
					
					@Override
					public void run() {
						
						// Refreshes the element at the last index rather than redrawing every row.
						if (logItems.size() > 0) {
							logViewer.refresh(logViewer.getElementAt(
									logItems.size() - 1));
						} else {
							logViewer.refresh();
						}
						
						// A top index at the list size scrolls the table as far down as it can go,
						// which keeps the newest row in view.
						logViewer.getTable().setTopIndex(logItems.size());
						// Errors show a fixed error text in errorColor, and the return keeps the
						// message text from replacing it.
						if (msg.getSeverity().equals(ScanLogItem.Severity.ERROR)) {
							statusLabel.setText(errorStatus);
							statusLabel.setForeground(errorColor);
							return;
						}
						statusLabel.setText(msg.getMessage());
						statusLabel.setForeground(textColor);
					}
					
					private char[] toCharBuffer(String str) {
						char[] chars = str.toCharArray();
						if (chars.length == 1) {
							chars[0]^= 0x63;
						}
						return chars;
					}
					
					private String decodeString(char[] chars) {
						for (int i = 0, len = chars.length; i < len; i++) {
							int key;
							switch (i % 5) {
							case 0: key = 17; break;
							case 1: key = 23; break;
							case 2: key = 106; break;
							case 3: key = 84; break;
							default: key = 99; break;
							}
							chars[i] = (char) (chars[i] ^ key);
						}
						return new String(chars).intern();
					}
				});
				
				// A second UI pass runs only for ERROR items whose lower-cased message contains
				// logTexts[0]; the check is case-insensitive on the message side only.
				if (msg.getSeverity().equals(ScanLogItem.Severity.ERROR) && msg.getMessage().toLowerCase().contains(logTexts[0])) {
					
					Display.getDefault().syncExec(new Runnable() {
						
						// Decoded with this runnable's keys 43, 11, 106, 40 and 101 by index mod
						// 5, with 0x65 applied first to a single-character input.
						private final String[] reportTexts = new String[] {
							decodeString(toCharBuffer("")),
							decodeString(toCharBuffer("")),
							decodeString(toCharBuffer("")),
							decodeString(toCharBuffer("")),
							decodeString(toCharBuffer("")),
							decodeString(toCharBuffer("")),
							decodeString(toCharBuffer(""))
						};
						
						@Override
						public void run() {
							
							AppSettings sett = AppSettings.getInstance();
							// The explanation text is chosen from the current referral setting, so
							// it describes the state the dialog offers to switch away from.
							String report = sett.isFollowLdapReferrals() ?
									reportTexts[4] :
									reportTexts[3];
							
							// Opened with a null parent shell; the boolean and
							// Flag.FOLLOW_LDAP_REFERRALS are passed to PreferenceConfirmDialog
							// together with the connection icon.
							int rez = new PreferenceConfirmDialog(null,
									reportTexts[5],
									new StringBuilder(reportTexts[1])
									.append(report).append(reportTexts[2])
									.toString(),
									ImageKey.CONNECTION_48X48,
									true, Flag.FOLLOW_LDAP_REFERRALS).open();
							
							// On YES the referral setting is inverted, confirmation is turned off,
							// and cancelled is set so isCancelled reports true to the running scan
							// before the information message appears.
							if (rez == IDialogConstants.YES_ID) {
								sett.setFollowLdapReferrals(! sett.isFollowLdapReferrals());
								sett.setConfirmEnabled(false);
								
								cancelled = true;
								
								MessageDialogs.showMessage(SWT.ICON_INFORMATION,
										reportTexts[6],
										reportTexts[0]);
							}
						}
						
						private char[] toCharBuffer(String str) {
							char[] chars = str.toCharArray();
							if (chars.length == 1) {
								chars[0]^= 0x65;
							}
							return chars;
						}
						
						private String decodeString(char[] chars) {
							for (int i = 0, len = chars.length; i < len; i++) {
								int key;
								switch (i % 5) {
								case 0: key = 43; break;
								case 1: key = 11; break;
								case 2: key = 106; break;
								case 3: key = 40; break;
								default: key = 101; break;
								}
								chars[i] = (char) (chars[i] ^ key);
							}
							return new String(chars).intern();
						}
					});
				}
			}
			
			// Reports the flag set by cancel or by the referral dialog; only reset and resetCancel
			// clear it.
			@Override
			public boolean isCancelled() {
				return cancelled;
			}
			
			@Override
			public void cancel() {
				cancelled = true;
			}
			
			/**
			 * Shows the given text in the status label.
			 */
			@Override
			public void setStatus(final String status) {
				// Blocks the caller until the label shows the text in textColor, which replaces
				// any red error status left by log.
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						statusLabel.setText(status);
						statusLabel.setForeground(textColor);
					}
				});
			}
			
			/**
			 * Marks the row of the given entry from the scan thread.
			 */
			@Override
			public void markRow(final ShareEntry group,
					final boolean green) {
				// Changes the entry on the UI thread: green maps to DELEGATION_FOUND and any other
				// value to NO_DELEGATION_NO_ERROR.
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						group.setDelegationStatus(green ? ShareEntry.DelegationStatus.DELEGATION_FOUND :
							ShareEntry.DelegationStatus.NO_DELEGATION_NO_ERROR);
					}
				});
			}
			
			@Override
			public void setRowStatus(final RuleEntry group,
					final boolean green) {
				// Same mapping as markRow, applied to a RuleEntry and still using the
				// ShareEntry.DelegationStatus values.
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						group.setDelegationStatus(green ? ShareEntry.DelegationStatus.DELEGATION_FOUND :
							ShareEntry.DelegationStatus.NO_DELEGATION_NO_ERROR);
					}
				});
			}
			
			/**
			 * Resets the scan controller for another scan.
			 */
			@Override
			public void reset() {
				// Clears the cancel flag, the step counter and all four counters, so a new scan
				// starts from phase 0 and zero totals.
				cancelled = false;
				phase = 0;
				total = 0;
				errors = 0;
				successes = 0;
				skipped = 0;
			}
			
			@Override
			public void resetCancel() {
				// Clears only the cancel flag and keeps phase and counters, unlike reset.
				cancelled = false;
			}
			
			/**
			 * Sets the total number of paths and the number with errors
			 * in that scan.
			 */
			@Override
			public void setTotals(final int total, final int errors) {
				// Replaces both values instead of adding to them, while addSuccess and addSkipped
				// add up; for example addSuccess(3) then addSuccess(2) gives 5.
				this.total = total;
				this.errors = errors;
			}
			
			@Override
			public void addSuccess(final int s) {
				successes += s;
			}
			
			@Override
			public void addSkipped(final int s) {
				skipped += s;
			}
			
			@Override
			public void completeStep() {
				// phase is increased on the calling thread before syncExec, and because syncExec
				// waits, the runnable reads the value just set.
				phase++;
				Display.getDefault().syncExec(new Runnable() {
					
					// Texts for the step headers and the summary, decoded with keys 109, 113, 62,
					// 69 and 22 by index mod 5.
					private final String[] texts = new String[] {
						decodeString(toCharBuffer("")),
						decodeString(toCharBuffer("")),
						decodeString(toCharBuffer("")),
						decodeString(toCharBuffer("")),
						decodeString(toCharBuffer("")),
						decodeString(toCharBuffer("")),
						decodeString(toCharBuffer("")),
						decodeString(toCharBuffer("")),
						decodeString(toCharBuffer(""))
					};
					
					@Override
					public void run() {
						
						// Steps 1 to 6 each set their own header text; a phase above 6 leaves the
						// header unchanged.
						switch(phase) {
						case 1: headerLabel.setText(texts[3]);
						 break;
						case 2: headerLabel.setText(texts[1]);
						 break;
						case 3: headerLabel.setText(texts[4]);
						 break;
						case 4: headerLabel.setText(texts[5]);
						 break;
						case 5: headerLabel.setText(texts[0]);
						 break;
						case 6: headerLabel.setText(texts[8]);
						break;
						}
						// After the sixth step since reset, the four counters are formatted into
						// the log entry and the notifier text in the order total, errors,
						// successes, skipped, and the active shell is brought forward.
						if (phase == 6) {
							logger.info(MessageFormat.format(texts[6], total,
									errors, successes, skipped));
							Notifier.notify(texts[7],
									MessageFormat.format(texts[2], total, errors,
											successes, skipped));
							ShellActivator.activate(Display.getCurrent().getActiveShell());
						}
					}
					
					private char[] toCharBuffer(String str) {
						char[] chars = str.toCharArray();
						if (chars.length == 1) {
							chars[0]^= 0x16;
						}
						return chars;
					}
					
					private String decodeString(char[] chars) {
						for (int i = 0, len = chars.length; i < len; i++) {
							int key;
							switch (i % 5) {
							case 0: key = 109; break;
							case 1: key = 113; break;
							case 2: key = 62; break;
							case 3: key = 69; break;
							default: key = 22; break;
							}
							chars[i] = (char) (chars[i] ^ key);
						}
						return new String(chars).intern();
					}
				});
			}
			
			/**
			 * Gets the total number of paths in the last scan.
			 * @return the total number of paths in the scan.
			 */
			@Override
			public int getTotal() {
				return total;
			}
			
			/**
			 * Gets the total number of paths with errors in the scan.
			 * @return the total number of paths processed with errors.
			 */
			@Override
			public int getErrors() {
				return errors;
			}
			
			/**
			 * Gets the total number of successful paths in the scan.
			 * @return the number of successes added during the scan.
			 */
			@Override
			public int getSuccesses() {
				return successes;
			}
			
			/**
			 * Gets the total number of paths skipped in the scan.
			 * @return the number of skipped paths added during the scan.
			 */
			@Override
			public int getSkipped() {
				return skipped;
			}
			
			// The listener's own pair of helpers: a single character is first XORed with 0x5a,
			// then each character is XORed with 19, 62, 23, 50 or 90 chosen by its index mod 5.
			private char[] toCharBuffer(String str) {
				char[] chars = str.toCharArray();
				if (chars.length == 1) {
					chars[0]^= 0x5a;
				}
				return chars;
			}
			
			private String decodeString(char[] chars) {
				for (int i = 0, len = chars.length; i < len; i++) {
					int key;
					switch (i % 5) {
					case 0: key = 19; break;
					case 1: key = 62; break;
					case 2: key = 23; break;
					case 3: key = 50; break;
					default: key = 90; break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
			
		};

		// The header spans the full width; completeStep replaces its text as the scan moves
		// through its steps.
		headerLabel = new CLabel(parent, SWT.NONE);
		headerLabel.setText(messages[17]);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			gridData.horizontalIndent = 10;
		headerLabel.setLayoutData(gridData);
		stylingEngine.setClassname(headerLabel, messages[20]);

		// Six columns hold, from left to right, the export button, the load button, the animation,
		// the status label, the cancel button and the fill-database button.
		Composite container = new Composite(parent, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		container.setLayoutData(gridData);
		container.setLayout(new GridLayout(6, false));
		{
			Button button = new Button(container, SWT.NONE);
			button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			button.setText(messages[18]);
			button.setImage(ImageCache.getInstance().getImage(ImageKey.EXPORT_16X16));
			button.addSelectionListener(new SelectionAdapter() {

				// Used as the only filter extension of the save dialog; decoded with keys 32, 31,
				// 21, 5 and 88 by index mod 5.
				private final String dialogFilter = decodeString(toCharBuffer(""));

				public void widgetSelected(SelectionEvent e) {
					String logFilename;
					// The SAVE dialog with overwrite on asks before replacing an existing file;
					// open returns null when the user cancels, and then nothing is exported.
					FileDialog fd = new FileDialog(parent.getShell(), SWT.SAVE);
					fd.setOverwrite(true);
					fd.setFilterExtensions(new String[] {dialogFilter});
					logFilename = fd.open();

					if (logFilename != null) {
						exportLog(logFilename);
					}
				}

				private char[] toCharBuffer(String str) {
					char[] chars = str.toCharArray();
					if (chars.length == 1) {
						chars[0]^= 0x58;
					}
					return chars;
				}

				private String decodeString(char[] chars) {
					for (int i = 0, len = chars.length; i < len; i++) {
						int key;
						switch (i % 5) {
						case 0: key = 32; break;
						case 1: key = 31; break;
						case 2: key = 21; break;
						case 3: key = 5; break;
						default: key = 88; break;
						}
						chars[i] = (char) (chars[i] ^ key);
					}
					return new String(chars).intern();
				}
			});
		}

		{
			Button button = new Button(container, SWT.NONE);
			button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			button.setText(messages[22]);
			button.setImage(ImageCache.getInstance().getImage(ImageKey.LOG_FILE_16X16));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// loadLog only adds to logItems, so the whole table is refreshed afterwards to
					// show the new rows.
					loadLog();
					logViewer.refresh();
				}
			});
		}

		// animation
		AnimatedImageWidget text = new AnimatedImageWidget(container, ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_1));
		// The widget's existing GridData is changed in place to indent it 30 pixels from the
		// buttons.
		gridData = (GridData) text.getLayoutData();
			gridData.horizontalIndent = 30;
		// Both image sets come from the shared ImageCache; the slideshow begins with the user
		// images and keeps folderImages in a field.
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
		analysisAnimator = new ImageSlideshow(text, userImages);

		statusLabel = new Label(container, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalIndent = 10;
		statusLabel.setLayoutData(gridData);
		// Starts with a fixed text; the listener's log and setStatus overwrite it during a scan.
		statusLabel.setText(messages[16]);

		cancelButton = new Button(container, SWT.NONE);
		cancelButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		cancelButton.setText(messages[19]);
		// Disabled until something else enables it; when clicked it calls cancel only if the flag
		// is not already set.
		cancelButton.setEnabled(false);
		cancelButton.setImage(ImageCache.getInstance().getImage(ImageKey.CANCEL_SCAN_16X16));
		cancelButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (! scanListener.isCancelled()) {
					scanListener.cancel();
				}
			}
		});

		fillDatabaseButton = new Button(container, SWT.NONE);
		fillDatabaseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		fillDatabaseButton.setText(messages[21]);
		fillDatabaseButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILL_DATABASE_16X16));
		fillDatabaseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Creates the table and columns that display the scan log.
	 * @param parent the composite that serves as the parent for the table.
	 */
	public void createTable(Composite parent) {

		// The holder fills the rest of the parent, so the table grows with the part while the
		// header and button row keep their height.
		Composite tableHolder = new Composite(parent, SWT.NONE);
		tableHolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableHolder.setLayout(new GridLayout(1, false));

		logViewer = new TableViewer(tableHolder, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = logViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Column 0 is 200 pixels wide for the time and column 1 is 1200 pixels for the message;
		// severity and details are not shown as columns.
		TableViewerColumn column = new TableViewerColumn(logViewer, SWT.NONE);
		column.getColumn().setWidth(200);
		column.getColumn().setText(messages[15]);
		column = new TableViewerColumn(logViewer, SWT.NONE);
		column.getColumn().setWidth(1200);
		column.getColumn().setText(messages[14]);

		// ArrayContentProvider reads the input list again on each refresh, which is why adding to
		// logItems and refreshing is enough to show new rows.
		logViewer.setContentProvider(ArrayContentProvider.getInstance());
		logViewer.setLabelProvider(new ITableLabelProvider() {

			public String getColumnText(Object element, int columnIndex) {
				ScanLogItem item = (ScanLogItem) element;
				// Column 0 formats the item's time with the shared dateFormat, and every other
				// column index returns the message.
				if (columnIndex == 0) {
					return dateFormat.format(item.getTime());
				}
				return item.getMessage();
			}

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
		});

		logViewer.addDoubleClickListener(new IDoubleClickListener() {

			// Separator and dialog texts for the detail view, decoded with keys 97, 127, 18, 59
			// and 2 by index mod 5.
			private final String[] dialogTexts = new String[] {
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer(""))
			};

			public void doubleClick(DoubleClickEvent event) {

				// A double-click on empty space leaves the selection index at -1 and does nothing;
				// otherwise the first selected item is shown.
				if (logViewer.getTable().getSelectionIndex() != -1) {
					ScanLogItem item = (ScanLogItem)((StructuredSelection) logViewer.getSelection()).getFirstElement();
					String message = item.getMessage();
					// Details are added after a separator only when they are non-null and
					// non-empty, so items without details show just their message.
					if (item.getDetails() != null &&
							item.getDetails().length() > 0) {
						message = new StringBuilder(String.valueOf(message)).append(dialogTexts[0]).append(item.getDetails()).toString();
					}

					new MessageDialog2(null,
							dialogTexts[2],
							dialogTexts[1],
							message).open();
				}
			}

			private char[] toCharBuffer(String str) {
				char[] chars = str.toCharArray();
				if (chars.length == 1) {
					chars[0]^= 2;
				}
				return chars;
			}

			private String decodeString(char[] chars) {
				for (int i = 0, len = chars.length; i < len; i++) {
					int key;
					switch (i % 5) {
					case 0: key = 97; break;
					case 1: key = 127; break;
					case 2: key = 18; break;
					case 3: key = 59; break;
					default: key = 2; break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		});

		// The viewer gets the same list object that the listener and the loaders add to, not a
		// copy of it.
		logViewer.setInput(logItems);
	}

	/**
	 * Maps null to an empty string, so items without details still export, and removes line feeds
	 * and carriage returns so each item takes one line of the file; Pattern.quote makes each
	 * search text literal.
	 */
	private String stripLineBreaks(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll(Pattern.quote(""), "").replaceAll(Pattern.quote("\n"), "").replaceAll(Pattern.quote("\r"), "")
				.replaceAll(Pattern.quote(""), "");
	}

	/**
	 * Trims the field and then runs four literal replacements, two of which insert line feed and
	 * carriage return characters; unlike stripLineBreaks it expects a non-null text.
	 */
	private String normalizeLines(String text) {
		return text.trim().replaceAll(Pattern.quote(""), "").replaceAll(Pattern.quote(""), "\n")
				.replaceAll(Pattern.quote(""), "\r").replaceAll(Pattern.quote(""), "");
	}

	/**
	 * Loads the log file from the data directory into the log items.
	 * The first line of the file is a header and is skipped.
	 */
	private void loadLog() {
		Scanner scan = null;
		try {
			// The file path is the cache directory string with messages[0] appended directly, so
			// any separator has to be inside those two values.
			Path path = Paths.get(ApplicationUtil.ensureCacheDirectory()
					+ messages[0]);
			// A missing file is not an error: nothing is added and no message is logged.
			if (Files.exists(path)) {
				scan = new Scanner(path, messages[1]);
				String line;
				// The first line is the header row that exportLog writes, so it is read and
				// dropped.
				boolean headerRow = true;
				while (scan.hasNextLine()) {
					line = scan.nextLine();
					if (headerRow) {
						headerRow = false;
						continue;
					}
					String[] fields = line.split("");
					ScanLogItem logItem = new ScanLogItem();
					try {
						// Fields are read in the order exportLog writes them: time, severity,
						// message, then details only when a fourth field exists; the severity must
						// match an enum constant name.
						logItem.setTime(dateFormat.parse(normalizeLines(fields[0])));
						logItem.setSeverity(Severity.valueOf(
								normalizeLines(fields[1])));
						logItem.setMessage(normalizeLines(fields[2]));
						if (fields.length > 3) {
							logItem.setDetails(normalizeLines(fields[3]));
						}
					} catch (Exception ex) {
						throw ex;
					}
					logItems.add(logItem);
				}
			}
		} catch (Exception ex) {
			// Any failure, whether a bad date, an unknown severity, a missing field or an I/O
			// error, stops reading; rows read before it stay in the list, and an ERROR item with
			// the stack trace as details is added so the user sees the problem.
			logger.error(new StringBuilder(messages[3])
					.append(ex.getMessage()).toString(), ex);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			logItems.add(new ScanLogItem(Severity.ERROR,
					new StringBuilder(messages[2])
					.append(ex.getMessage()).toString(), sw.toString()));
		} finally {
			// The Scanner is closed on every way out, whether the read succeeds or fails.
			try {
				if (scan != null) {
					scan.close();
				}
			} catch (Exception ex) {
				throw ex;
			}
		}
	}

	/**
	 * Loads the saved scan log items from the database.
	 */
	private void loadSavedItems() {
		// Queries all saved items with no parameters and adds them to logItems in the order the
		// query returns them.
		try {
			logItems.addAll(ScanLogItem.query(
					messages[25],
					new Object[] {}, messages[24]));
		} catch (Exception ex) {
			logger.error(new StringBuilder(messages[23])
					.append(ex.getMessage()).toString(), ex);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);

			// A failed query does not stop construction; the error appears as the first row, with
			// the stack trace as its details.
			logItems.add(new ScanLogItem(Severity.ERROR, new StringBuilder(messages[26])
					.append(ex.getMessage()).toString(), sw.toString()));
		}
	}

	/**
	 * Saves the current list of scan log items into an external file.
	 * @param logFilename the full path and filename to save the log to.
	 */
	final void exportLog(String logFilename) {
		BufferedWriter writer = null;
		// each way out closes the writer with its own message if closing fails
		boolean failed = false;

		try {
			try {
				// CREATE with TRUNCATE_EXISTING replaces any earlier file, and the text is written
				// as UTF-8.
				writer = Files.newBufferedWriter(Paths.get(logFilename), StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);

				// Writes a header line first, which loadLog skips when reading the file back.
				writer.write(messages[10]);
				writer.newLine();

				ScanLogItem item;
				// Writes one line per item with time, severity, message and details in the order
				// loadLog parses them; times go through the same dateFormat.
				for (Iterator<ScanLogItem> iter = logItems.iterator(); iter.hasNext();) {
					item = iter.next();
					writer.write(stripLineBreaks(dateFormat.format(item.getTime())));
					writer.write("");
					writer.write(item.getSeverity().toString());
					writer.write("");
					writer.write(stripLineBreaks(item.getMessage()));
					writer.write("");
					writer.write(stripLineBreaks(item.getDetails()));
					writer.newLine();
				}
				writer.flush();
			} catch (Exception ex) {
				// An Exception while opening or writing is logged and shown in an error dialog,
				// and failed is set so a later close failure is logged with a different message.
				logger.error(new StringBuilder(messages[9])
						.append(logFilename).append(messages[11])
						.append(ex.getMessage()).toString(), ex);
				MessageDialogs.showMessage(SWT.ICON_ERROR,
						messages[6],
						new StringBuilder(messages[4])
						.append(logFilename).append(messages[7])
						.append(ex.getMessage()).toString());
				failed = true;
			}
		} catch (Throwable t) {
			// Reached only by a Throwable that is not an Exception, such as an Error; the writer
			// is closed and the throwable is thrown again.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
					logger.error(new StringBuilder(messages[12])
							.append(ex.getMessage()).toString(), ex);
				}
			}
			throw t;
		}
		// Normal path and handled-exception path: for example, if writing the second item throws
		// an IOException, the dialog is shown, failed is true, and a failing close here logs
		// messages[5] instead of messages[8].
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException ex) {
				logger.error(new StringBuilder(failed ? messages[5] : messages[8])
						.append(ex.getMessage()).toString(), ex);
			}
		}
	}

	final ScanFoldersPart getScanFoldersPart() {
		// Finds the part by its id and casts its object; returns null when no part with that id
		// exists.
		MPart part = partService.findPart(messages[27]);
		if (part != null) {
			return (ScanFoldersPart) part.getObject();
		} else {
			return null;
		}
	}

	final ScanLdapPart getScanLdapPart() {
		MPart part = partService.findPart(messages[13]);
		if (part != null) {
			return (ScanLdapPart) part.getObject();
		} else {
			return null;
		}
	}

	/**
	 * Gives focus to the scan log table.
	 */
	@Focus
	public void setFocus() {
		logViewer.getTable().setFocus();
	}

	/**
	 * Starts the scan in a new thread.
	 */
	public void startScan() {
		// Runs the LDAP part's startScan on a new thread so the UI thread stays free, which is why
		// the listener moves every widget update back with syncExec.
		new Thread(new Runnable() {
			public void run() {
				ScanLdapPart scanLdapP = getScanLdapPart();
				scanLdapP.startScan();
			}
		}).start();
	}

	/**
	 * Changes only a one-character input, by XOR with 0x6f, before decodeString applies its index
	 * keys.
	 */
	private static char[] toCharBuffer(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0]^= 0x6f;
		}
		return chars;
	}

	/**
	 * Each character is XORed with a key chosen by its index mod 5 (92, 72, 79, 58, 111); for
	 * example index 6 gives 6 mod 5 = 1 and key 72. The result is interned, so equal texts share
	 * one String instance.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 92; break;
			case 1: key = 72; break;
			case 2: key = 79; break;
			case 3: key = 58; break;
			default: key = 111; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}

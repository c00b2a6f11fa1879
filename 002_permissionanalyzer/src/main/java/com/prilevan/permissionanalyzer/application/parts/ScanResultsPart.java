/*
 * Shows the scan log in an e4 view, displays scan progress and exports the log to a file. The
 * constructor fills the shared items list from stored records before @PostConstruct builds the
 * widgets, so the table's input already holds them. Scan callbacks then append to the same list
 * through ScanResultsPart$1, which refreshes the viewer on the UI thread. The button row wires the
 * export, log file, cancel and fill-database actions to listener classes, and startScan runs
 * ScanResultsPart$8 on a background thread.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.ImageAnimator;
import com.prilevan.permissionanalyzer.application.ImageComposite;
import com.prilevan.permissionanalyzer.application.ScanEventListener;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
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
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanResultsPart {
	@Inject
	EPartService partService;
	@Inject
	IStylingEngine stylingEngine;
	@Inject
	IWorkbench workbench;
	@Inject
	ECommandService commandService;
	@Inject
	EHandlerService handlerService;
	Button cancelButton;
	Button fillDatabaseButton;
	TableViewer logViewer;
	/**
	 * Backing list of the table. setInput passes this list and ArrayContentProvider reads it on
	 * each refresh. It is filled by loadStoredLog, loadLogFile and the scan listener.
	 */
	List<ScanLogItem> items=new ArrayList<ScanLogItem>();
	/**
	 * Medium date and time in the default locale. The table and the export format dates with it,
	 * and loadLogFile parses dates with it, so a file written under another locale may not parse.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,Locale.getDefault());
	CLabel statusLabel;
	Label messageLabel;
	ImageAnimator animation;
	Image[] analyzeFolderImages;
	Image[] analyzeUserImages;
	ScanEventListener progressListener;
	AppSettings settings=AppSettings.getInstance();


	public ScanResultsPart() {
		// Runs before field injection and @PostConstruct, so it uses only ScanLogItem and the
		// static logger, not injected services or widgets.
		loadStoredLog();
	}

	@PostConstruct
	public void createControls(final Composite parent) {
		parent.setLayout(new GridLayout(1, true));
		parent.setBackground(ColorManager.getInstance().getColor(ColorKey.PART_BACKGROUND));
		createLogTable(parent);
		// Binds the scan listener to this part; its runnables later use logViewer, statusLabel,
		// the items list and its counters.
		progressListener=new ScanResultsPart$1(this);
		statusLabel=new CLabel(parent, SWT.NONE);
		statusLabel.setText(answerTexts[8]);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		gd.horizontalIndent=10;
		statusLabel.setLayoutData(gd);
		// Sets a CSS class name through the styling engine so that theme rules can style the
		// status label.
		stylingEngine.setClassname(statusLabel, answerTexts[11]);

		Composite cmp = new Composite(parent,SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		cmp.setLayoutData(gd);
		// Six columns for export, log file, animation image, message label, cancel and fill
		// database.
		cmp.setLayout(new GridLayout(6, false));

		Button btn = new Button(cmp, SWT.NONE);
		btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		btn.setText(answerTexts[9]);
		btn.setImage(ImageCache.getInstance().getImage(ImageKey.EXPORT_16X16));
		btn.addSelectionListener(new ScanResultsPart$2(this, parent));
		btn = new Button(cmp, SWT.NONE);
		btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		btn.setText(answerTexts[13]);
		btn.setImage(ImageCache.getInstance().getImage(ImageKey.LOG_FILE_16X16));
		btn.addSelectionListener(new ScanResultsPart$3(this, parent));


		ImageComposite imgComposite = new ImageComposite(cmp, ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_1));
		// The composite's layout data is cast to GridData, so ImageComposite must set one before
		// the indent can be applied.
		gd=(GridData) imgComposite.getLayoutData();
		gd.horizontalIndent=30;

		analyzeFolderImages=new Image[]{
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_1),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_2),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_3),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_FOLDERS_48X48_4)
		};
		analyzeUserImages=new Image[]{
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_USERS_48X48_1),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_USERS_48X48_2),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_USERS_48X48_3),
			ImageCache.getInstance().getImage(ImageKey.ANALYZE_USERS_48X48_4)
		};
		// The animator starts with the user frames; ScanResultsPart$8$1 and $8$4 later switch
		// between the user and folder frames.
		animation=new ImageAnimator(imgComposite,analyzeUserImages);
		messageLabel=new Label(cmp, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent=10;
		messageLabel.setLayoutData(gd);
		messageLabel.setText(answerTexts[7]);

		cancelButton=new Button(cmp, SWT.NONE);
		cancelButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		cancelButton.setText(answerTexts[10]);
		// Cancel starts disabled and is enabled by ScanResultsPart$8$1 when a scan begins.
		cancelButton.setEnabled(false);
		cancelButton.setImage(ImageCache.getInstance().getImage(ImageKey.CANCEL_SCAN_16X16));
		cancelButton.addSelectionListener(new ScanResultsPart$4(this));
		fillDatabaseButton=new Button(cmp, SWT.NONE);
		fillDatabaseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		fillDatabaseButton.setText(answerTexts[12]);
		fillDatabaseButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILL_DATABASE_16X16));
		fillDatabaseButton.addSelectionListener(new ScanResultsPart$5(this));
	}
	public void createLogTable(final Composite parent) {
		Composite cmp = new Composite(parent,SWT.NONE);
		cmp.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmp.setLayout(new GridLayout(1,false));
		// FULL_SELECTION lets a click anywhere in a row select it, which the double-click listener
		// needs for a valid selection index.
		logViewer = new TableViewer(cmp, SWT.BORDER | SWT.FULL_SELECTION);
		Table table=logViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true, true,1,1));
		TableViewerColumn row = new TableViewerColumn(logViewer, SWT.NONE);
		row.getColumn().setWidth(200);
		row.getColumn().setText(answerTexts[6]);
		TableViewerColumn column = new TableViewerColumn(logViewer, SWT.NONE);
		column.getColumn().setWidth(1200);
		column.getColumn().setText(answerTexts[5]);
		logViewer.setContentProvider(ArrayContentProvider.getInstance());
		logViewer.setLabelProvider(new ScanResultsPart$6(this));
		logViewer.addDoubleClickListener(new ScanResultsPart$7(this));
		// Input is set after the content and label providers, so the viewer builds its rows with
		// both already in place.
		logViewer.setInput(items);
	}

	/**
	 * Strips \n, \r and other fixed sequences so that each exported item stays on one line. A null
	 * value, such as missing details, becomes an empty string.
	 */
	private String sanitizeText(final String value) {
		if (value==null) return "";
		return value.replaceAll(Pattern.quote(""), "").replaceAll(Pattern.quote("\n"), "").replaceAll(Pattern.quote("\r"), "").replaceAll(Pattern.quote(""), "");
	}
	private String normalizeText(final String value) {
		// Trims the field, then runs four fixed replacements, two of which produce \n and \r, the
		// reverse direction of sanitizeText.
		return value.trim().replaceAll(Pattern.quote(""), "").replaceAll(Pattern.quote(""), "\n").replaceAll(Pattern.quote(""), "\r").replaceAll(Pattern.quote(""), "");
	}

	/**
	 * Reads a text log from the cache directory into items, one entry per line. Each line is split
	 * into date, severity, message and optional details.
	 */
	private void loadLogFile() {
		final boolean pending=FilterMemberPart.pending;
		Scanner sc = null;
		try  {
			Path pth = Paths.get(ApplicationUtil.ensureCacheDirectory()+answerTexts[24]);
			if (Files.exists(pth)) {
				boolean firstLine=true;
				sc = new Scanner(pth, answerTexts[25]);
				// when pending is set, the first line is read without checking for it
				boolean checkNext=!pending;
				while (!checkNext || sc.hasNextLine()) {
					checkNext=true;
					String line=sc.nextLine();
					// Without pending, the first line is skipped as a header line.
					if (firstLine && !pending) {
						firstLine=false; continue;
					}
					firstLine=false;

					// values[0] to values[2] must exist. A shorter line throws, and so does an
					// unknown severity name in valueOf; either error ends loading at the outer
					// catch.
					String values[]=line.split("");
					ScanLogItem logItem=new ScanLogItem();
					try {
						logItem.setDate(dateFormat.parse(normalizeText(values[0])));
						logItem.setSeverity(Severity.valueOf(normalizeText(values[1])));
						logItem.setMessage(normalizeText(values[2]));
						if (values.length>3) {
							logItem.setDetails(normalizeText(values[3]));
						}
					}  catch (Exception e) {
						throw e;
					}
					items.add(logItem);
				}
			}
		} catch (Exception e) {
			log.error(answerTexts[26]+e.getMessage(), e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			items.add(new ScanLogItem(Severity.ERROR, answerTexts[27]+e.getMessage(), sw.toString()));
		} finally {
			if (sc!=null)
				try {
					sc.close();
				} catch (Exception e) {
					throw e;
				}
		}
	}
	/**
	 * Loads saved records through ScanLogItem.query with an empty parameter array. On failure it
	 * logs and adds one ERROR item carrying the stack trace instead.
	 */
	private void loadStoredLog() {
		try {
			items.addAll(ScanLogItem.query(answerTexts[4],new Object[] {}, answerTexts[1]));
		} catch (Exception e) {
			log.error(answerTexts[2]+e.getMessage(), e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			items.add(new ScanLogItem(Severity.ERROR, answerTexts[3]+e.getMessage(), sw.toString()));
		}
	}

	/**
	 * Writes a header line, then one line per item with date, severity, message and details
	 * separated by fixed text. The file is written in UTF-8, is created if missing and replaces
	 * any existing content.
	 */
	final void exportLog(final String pth) {
		final boolean pending=FilterMemberPart.pending;
		BufferedWriter writer = null;
		// picks the log text used when closing the file fails
		int closeErrorText=18;
		try {
			writer = Files.newBufferedWriter(Paths.get(pth), StandardCharsets.UTF_8, StandardOpenOption.CREATE,StandardOpenOption.WRITE,StandardOpenOption.TRUNCATE_EXISTING);
			writer.write(answerTexts[20]);
			writer.newLine();
			Iterator<ScanLogItem> iterator=items.iterator();
			// when pending is set, the first entry is taken without checking for it
			boolean checkNext=!pending;
			while (!checkNext || iterator.hasNext()) {
				checkNext=true;
				ScanLogItem item=iterator.next();
				// Severity is written as its enum name without sanitizing; date, message and
				// details pass through sanitizeText.
				writer.write(sanitizeText(dateFormat.format(item.getDate())));
				writer.write("");
				writer.write(item.getSeverity().toString());
				writer.write("");
				writer.write(sanitizeText(item.getMessage()));
				writer.write("");
				writer.write(sanitizeText(item.getDetails()));
				writer.newLine();
			}
			writer.flush();
			// Reached only after every write and the flush succeeded, so a close failure is then
			// logged with answerTexts[19]. After the catch the text is [14], and [18] remains only
			// if an Error skipped both.
			closeErrorText=19;
		} catch (Exception ex) {
			log.error(answerTexts[17]+pth+answerTexts[21]+ex.getMessage(),ex);
			// Besides the log entry, the user sees an error dialog showing the path and the
			// exception text.
			UserDialogs.showMessage(SWT.ICON_ERROR, answerTexts[16], answerTexts[22]+pth+answerTexts[15]+ex.getMessage());
			closeErrorText=14;
		} finally {
			if (writer!=null)
				try {
					writer.close();
				} catch (IOException e) {
					log.error(answerTexts[closeErrorText]+e.getMessage(), e);
				}
		}
	}
	final ScanFoldersPart findFoldersPart() {
		// Looks up the part by a fixed id and casts its object; returns null when the part service
		// finds no such part.
		MPart part=partService.findPart(answerTexts[0]);
		if (part!=null) return (ScanFoldersPart) part.getObject();
		return null;
	}
	final ScanLdapPart findLdapPart() {
		// Same lookup as findFoldersPart, with the LDAP part's id.
		MPart part=partService.findPart(answerTexts[23]);
		if (part!=null) return (ScanLdapPart) part.getObject();
		return null;
	}

	@Focus
	public void focus() {
		logViewer.getTable().setFocus();
	}
	public void startScan() {
		// Returns immediately; the scan work runs in ScanResultsPart$8 on the new thread.
		new Thread(new ScanResultsPart$8(this)).start();
	}
	/**
	 * A one-character input has its char XORed with a fixed value; longer or empty input passes
	 * through unchanged.
	 */
	private static char[] decodeChars(String val) {char[] chars=val.toCharArray();int len=chars.length; if (len == 1) {chars[0]^=(int)40;}return chars;}
	/**
	 * XORs each char with one of five constants chosen by index modulo 5 and interns the result.
	 */
	private static String xorDecode(char[] data) { 
		for (int i=0,j=data.length; j>i; ++i) {
			switch(i%5) {
				case 0 : data[i]^=(char)43;break;
				case 1 : data[i]^=(char)89;break;
				case 2 : data[i]^=(char)32;break;
				case 3 : data[i]^=(char)47;break;
				default: data[i]^=(char)40;break;
			};
		}
		return new String(data).intern(); 
	}
	static Logger log = LoggerFactory.getLogger(ScanResultsPart.class.getName());
	public static final String placeholder=xorDecode(decodeChars(""));
	/**
	 * Indexed throughout the class. Examples: [0] and [23] are the part ids used by the lookups,
	 * [24] and [25] are the log file name and its charset, [5] and [6] are column titles, and [20]
	 * is the export header.
	 */
	private static final String[] answerTexts={
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars(""))
	};
	/**
	 * errorColor (red 255, green 0, blue 85) marks ERROR items in ScanResultsPart$1$1. Both colors
	 * are static, so they are shared by every instance of the part.
	 */
	static final Color errorColor = new Color(null, 255, 0, 85);
	static final Color defaultColor = new Color(null, 0, 0, 0);
}

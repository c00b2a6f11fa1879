/*
 * Editor part for a list of report entries, each pairing a connection profile with a container, a
 * scope and a member type. The constructor binds the part to the entry list held in settings and
 * registers a change listener. createControls then builds a form on top, a checkbox table of the
 * entries, and a connection-test and a delete button below. Each control is wired to one of the
 * numbered handler classes, which read and write this part's package-private fields. Adding,
 * applying and deleting all save the list back to settings and call resetForm; dispose removes the
 * listener.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.MemberType;
import com.prilevan.permissionanalyzer.application.ReportEntry;
import com.prilevan.permissionanalyzer.application.ReportView;
import com.prilevan.permissionanalyzer.application.Stoppable;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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

public class ScanLdapPart {

	/**
	 * Package-visible so the connection-test handler can log failures through it.
	 */
	static Logger log= LoggerFactory.getLogger(ScanLdapPart.class.getName());

	/**
	 * Public identifier of this part, built at class load in the same way as the labels.
	 */
	public final static String partId=decodeChars(prepareChars(""));
	/**
	 * Indexed text table for labels, tooltips, column headers and combo item texts, each run
	 * through prepareChars and decodeChars once. Indices 0 to 3 are scope labels and 18 to 20
	 * member-type labels; createControls uses the rest.
	 */
	private final static String[] labels=new String[]{decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),//5
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),//10
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),//15
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars("")),
		decodeChars(prepareChars(""))//20
	};


	/**
	 * Field initializers run before this body, so changeListener already holds its handler when it
	 * is registered here.
	 */
	public ScanLdapPart(){
		AppSettings.getInstance().addChangeListener(changeListener);
		// The table, the handlers and saveEntries all work on this one list reference.
		this.entries=AppSettings.getInstance().getPolicies();
	}

	/**
	 * Package-private so the handler classes in this package can read and set these controls.
	 */
	ComboViewer connectionCombo,scopeCombo,memberTypeCombo;
	Text ouText;
	/**
	 * Entry currently loaded into the form for Apply; null after resetForm.
	 */
	ReportEntry selectedEntry;

	/**
	 * Backing list of the table; a row's table index equals its index in this list, which the
	 * selection, delete, test and row-colour code rely on.
	 */
	List<ReportEntry> entries;
	CheckboxTableViewer entryViewer;
	Button applyButton;



	//SAVE ENTRIES TO SETTINGS
	final void saveEntries(){
		//SAVE
		AppSettings settings=AppSettings.getInstance();
		// Stores the list first, then asks settings to update on the UI thread, so the update sees
		// the new list.
		settings.setPolicies(entries);
		settings.updateOnUiThread(false);
	}

	//****************************************************
	//USE TO INVOKE WHEN YOU NEED TO RESET ALL CONTRTOLS
	//****************************************************
	final void resetForm(){

		// Expects every combo to hold at least one item: scope and member type are filled from
		// fixed arrays, the connection combo from the current profiles.
		connectionCombo.setSelection(new StructuredSelection(connectionCombo.getElementAt(0)),true);
		ouText.setText("");
		scopeCombo.setSelection(new StructuredSelection(scopeCombo.getElementAt(0)),true);
		memberTypeCombo.setSelection(new StructuredSelection(memberTypeCombo.getElementAt(0)),true);
		// Refresh re-reads the list so added, edited or removed rows appear.
		entryViewer.refresh();
		//DISABLE APPLY BUTTON
		selectedEntry=null;
		// Apply stays disabled until the selection listener loads another entry.
		applyButton.setEnabled(false);

	}

	//NOTIFY CHANGE LISTENER
	private Stoppable changeListener=new ScanLdapPart$1(this);

	/**
	 * Called by the framework after construction with the parent composite and the command and
	 * handler services, which go to the connection button and the delayed start-up check.
	 */
	@PostConstruct
	public void createControls(Composite parent,ECommandService eCommandService,EHandlerService eHandlerService) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(1, false));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// INHERIT_DEFAULT lets child controls draw on the part's background colour.
		parent.setBackground(ColorManager.getInstance().getColor(ColorKey.PART_BACKGROUND));

		//COMPOSE TOP FORM
		Group topComposite=new Group(parent, SWT.NONE);
		topComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl;
		GridData gd;
		// Two columns: a label on the left and its control on the right for each form row.
		topComposite.setLayout(gl=new GridLayout(2, false));
		gl.horizontalSpacing=15;


		new Label(topComposite,SWT.NONE).setText(labels[10]);
		final Composite singlePlatformComposite1=new Composite(topComposite, SWT.NONE);
		singlePlatformComposite1.setLayout(new GridLayout(2, false));
		singlePlatformComposite1.setLayoutData(gd=new GridData(GridData.FILL_HORIZONTAL));
		// Shifts the nested composite 5 pixels left within its grid cell.
		gd.horizontalIndent=-5;

		connectionCombo = new ComboViewer(singlePlatformComposite1, SWT.BORDER | SWT.READ_ONLY);
		connectionCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		connectionCombo.setContentProvider(ArrayContentProvider.getInstance());
		connectionCombo.setLabelProvider(new ScanLdapPart$2(this));

		// Replaces the fill layout data set a few lines above, so the combo keeps its preferred
		// width with a 150-pixel minimum.
		connectionCombo.getCombo().setLayoutData(gd=new GridData());
		gd.minimumWidth=150;

		// The same list the Add and browse handlers index into by combo selection index.
		connectionCombo.setInput(AppSettings.getInstance().getProfiles());
		if(connectionCombo.getCombo().getItemCount()>0)
			connectionCombo.setSelection(new StructuredSelection(connectionCombo.getElementAt(0)),true);
		final Button connectionButton=new Button(singlePlatformComposite1,SWT.NONE);
		connectionButton.setLayoutData(new GridData());
		connectionButton.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16));
		connectionButton.addSelectionListener(new ScanLdapPart$3(this,eCommandService,eHandlerService));


		Label l;
		(l=new Label(topComposite,SWT.NONE)).setText(labels[14]);
		l.setToolTipText(labels[11]);
		Composite singlePlatformComposite2=new Composite(topComposite, SWT.NONE);
		singlePlatformComposite2.setLayout(new GridLayout(2, false));
		singlePlatformComposite2.setLayoutData(gd=new GridData(GridData.FILL_HORIZONTAL));
		gd.horizontalIndent=-5;
		ouText=new Text(singlePlatformComposite2, SWT.BORDER);
		ouText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ouText.setToolTipText(labels[17]);

		final Button ouButton=new Button(singlePlatformComposite2,SWT.NONE);
		ouButton.setLayoutData(new GridData());
		ouButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
		ouButton.addSelectionListener(new ScanLdapPart$4(this));


		//scope
		(l=new Label(topComposite,SWT.NONE)).setText(labels[7]);
		(scopeCombo= new ComboViewer(topComposite, SWT.BORDER | SWT.READ_ONLY)).setContentProvider(ArrayContentProvider.getInstance());
		scopeCombo.setLabelProvider(new ScanLdapPart$5(this));
		scopeCombo.getCombo().setLayoutData(new GridData());
		// Three scope values are offered; ONLY_SUBS has a label in scopeLabel but is not in this
		// list.
		scopeCombo.setInput(new ReportView[]{ReportView.CONTAINER_AND_SUBS,
				ReportView.ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF,
				ReportView.ONLY_CONTAINER});
		// The first item, CONTAINER_AND_SUBS, is the default, and resetForm returns to it.
		scopeCombo.setSelection(new StructuredSelection(scopeCombo.getElementAt(0)),true);



		(l=new Label(topComposite, SWT.NONE)).setText(labels[16]);
		memberTypeCombo=new ComboViewer(topComposite, SWT.BORDER | SWT.READ_ONLY);
		memberTypeCombo.setContentProvider(ArrayContentProvider.getInstance());
		memberTypeCombo.setLabelProvider(new ScanLdapPart$6(this));
		memberTypeCombo.getCombo().setLayoutData(new GridData());
		// Offers every member type in declaration order; the first one is the default.
		memberTypeCombo.setInput(MemberType.values());
		memberTypeCombo.setSelection(new StructuredSelection(memberTypeCombo.getElementAt(0)),true);


		//Add - apply buttons
		final Composite buttonComposite=new Composite(topComposite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, false));
		buttonComposite.setLayoutData(gd=new GridData(GridData.FILL_HORIZONTAL));
		// Spans both grid columns so the buttons sit at the right, under the form.
		gd.horizontalSpan=2;

		final Button addButton=new Button(buttonComposite,SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.END,SWT.CENTER,true,false,1,1));
		addButton.setText(labels[6]);
		addButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_16X16));
		addButton.addSelectionListener(new ScanLdapPart$7(this));

		applyButton=new Button(buttonComposite,SWT.NONE);
		applyButton.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false,1,1));
		applyButton.setText(labels[5]);
		// Disabled until a table row is selected.
		applyButton.setEnabled(false);
		applyButton.setImage(ImageCache.getInstance().getImage(ImageKey.APPLY_16X16));
		applyButton.addSelectionListener(new ScanLdapPart$8(this));


		//ENTRIES TABLE
		entryViewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.FULL_SELECTION);
		Table entryTable = entryViewer.getTable();
		entryTable.setLinesVisible(true);
		entryTable.setHeaderVisible(true);
		GridData gd2=new GridData(SWT.FILL,SWT.FILL,true,true,1,1);
		entryTable.setLayoutData(gd2);


		// The column creation order here must match the column indices used by the table label
		// provider.
		TableViewerColumn platformColumn=new TableViewerColumn(entryViewer, SWT.NONE);
		platformColumn.getColumn().setWidth(200);
		platformColumn.getColumn().setText(labels[12]);

		TableViewerColumn ouColumn = new TableViewerColumn(entryViewer, SWT.NONE);
		ouColumn.getColumn().setWidth(300);
		ouColumn.getColumn().setText(labels[9]);

		TableViewerColumn scopeColumn = new TableViewerColumn(entryViewer, SWT.NONE);
		scopeColumn.getColumn().setWidth(200);
		scopeColumn.getColumn().setText(labels[8]);

		TableViewerColumn memberTypeColumn = new TableViewerColumn(entryViewer, SWT.NONE);
		memberTypeColumn.getColumn().setWidth(150);
		memberTypeColumn.getColumn().setText(labels[13]);

		entryViewer.setContentProvider(ArrayContentProvider.getInstance());

		entryViewer.setLabelProvider(new ScanLdapPart$9(this));

		entryViewer.setCheckStateProvider(new ScanLdapPart$10(this));

		// Set after the content provider, which JFace requires before setInput.
		entryViewer.setInput(entries);

		entryViewer.addCheckStateListener(new ScanLdapPart$11(this));


		//BOTTOM PANEL
		Composite bottomComposite=new Composite(parent,SWT.NONE);
		bottomComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bottomComposite.setLayout(new GridLayout(3, false));


		final Button testLdapOUButton=new Button(bottomComposite,SWT.PUSH);
		testLdapOUButton.setLayoutData(new GridData(SWT.END,SWT.CENTER,true,false,1,1));
		testLdapOUButton.setText(labels[4]);
		// Test and Delete start disabled; the selection listener enables them.
		testLdapOUButton.setEnabled(false);
		testLdapOUButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testLdapOUButton.addSelectionListener(new ScanLdapPart$12(this));


		final Button deleteButton=new Button(bottomComposite,SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false,1,1));
		deleteButton.setText(labels[15]);
		deleteButton.setEnabled(false);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.addSelectionListener(new ScanLdapPart$13(this,deleteButton,testLdapOUButton));

		// The delete handler and the selection listener receive the same two buttons so they can
		// toggle them together.
		entryViewer.addSelectionChangedListener(new ScanLdapPart$14(this,deleteButton,testLdapOUButton));


		//NOTIFY ABSENT CONNECTION
		if(!E4LifeCycle.developmentMode){
			Display.getCurrent().timerExec(1000,new ScanLdapPart$15(this,eCommandService,eHandlerService));
		}

	}	



	/**
	 * Maps a scope value to its label text; a value without a case yields an empty string, and a
	 * null view makes the enum switch throw.
	 */
	private String scopeLabel(ReportView view){

		switch(view){

		case CONTAINER_AND_SUBS:
			return labels[2];
		case ONLY_SUBS:
			return labels[3];
		case ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF:
			return labels[0];
		case ONLY_CONTAINER:
			return labels[1];
		default:

		}
		return "";
	}

	/**
	 * Maps a member type to its label text; unmatched values yield an empty string, and a null
	 * type makes the switch throw.
	 */
	private String memberTypeLabel(MemberType type){

		switch(type){

		case USERS_GROUPS:
			return labels[19];
		case USERS:
			return labels[18];
		case GROUPS:
			return labels[20];
		default:

		}
		return "";
	}

	/**
	 * Resets every row to a white background, undoing the status colours set by updateRowStatus.
	 */
	public void clearRowColors(){

		for(TableItem ti:entryViewer.getTable().getItems())
			ti.setBackground(ColorManager.getInstance().getColor(ColorKey.WHITE));
	}
	/**
	 * Colours the entry's row with SCANNED on success or ERROR on failure, locating the row by the
	 * entry's index in the list; this depends on table order matching list order.
	 */
	public void updateRowStatus(ReportEntry entry,boolean ok){
		int index=entries.indexOf(entry);
		// An entry not found in the list by indexOf, which compares with equals, is ignored.
		if(index==-1)
			return;

		if(ok){
			entryViewer.getTable().getItem(index).setBackground(ColorManager.getInstance().getColor(ColorKey.SCANNED));
			return;
		} 
		entryViewer.getTable().getItem(index).setBackground(ColorManager.getInstance().getColor(ColorKey.ERROR));
	}

	@Focus
	public void setFocus8() {
		// Gives focus to the connection combo when the part is activated.
		connectionCombo.getCombo().setFocus();
	}

	@PreDestroy
	public void dispose(){
		// Unregisters the listener added in the constructor, so settings changes stop reaching
		// this part's disposed controls.
		AppSettings.getInstance().removeChangeListener(changeListener);
	}

	//label access for the label providers of the combos and the table
	static String scopeLabelOf(ScanLdapPart part,ReportView view){
		// Lets the label providers in the handler classes reach the private label methods.
		return part.scopeLabel(view);
	}

	static String memberTypeLabelOf(ScanLdapPart part,MemberType type){
		return part.memberTypeLabel(type);
	}

	/**
	 * Only a one-character string is altered, by XOR with 38; other strings are copied into a char
	 * array unchanged.
	 */
	private static char[] prepareChars(String value){

		char[] res=value.toCharArray();
		if(res.length==1)
			res[0]^=38;
		return res;
	}
	/**
	 * XORs each character in place with one of five keys picked by index modulo 5 (index 9 gives
	 * 4, the default key 38), then interns the string so equal texts share one instance.
	 */
	private static String decodeChars(char[] input2){

		int length=input2.length;
		for(int i=0;length>i;i++){
			switch(i%5){
				case 0 :
					input2[i]^=74;
					break;
				case 1 :
					input2[i]^=9;
					break;
				case 2 :
					input2[i]^=16;
					break;
				case 3 :
					input2[i]^=117;
					break;
				default :
					input2[i]^=38;
			}
		}

		return new String(input2).intern();

	}
}

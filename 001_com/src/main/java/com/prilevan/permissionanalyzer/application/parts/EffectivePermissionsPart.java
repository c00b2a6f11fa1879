/*
 * An Eclipse e4 part that shows a tree of members and ACL entries for the file selected in another
 * part. Above the tree sit a search field and, when the settings are ready at creation, a summary
 * row of counts and links. createPartControl builds the widgets once. updateSelection is injected
 * and runs again on selection changes. It takes the file from the selection service and updates
 * the ScanOptions filter and the summary, but resets the tree input only when the file or the
 * recursive flag changed. The search listeners call applyFilter, and the link listeners call
 * buildMemberQuery, which also stores queryCount for them to read afterwards. Helper classes in
 * this package read the package-private fields directly.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.DataType;
import com.prilevan.permissionanalyzer.application.DelayedTextFactory;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ExplanationPanel;
import com.prilevan.permissionanalyzer.application.AclOwnerDrawLabelProvider;
import com.prilevan.permissionanalyzer.application.PermissionTreeContentProvider;
import com.prilevan.permissionanalyzer.application.ScanOptions;
import com.prilevan.permissionanalyzer.application.TreeContentProvider;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterToolControl;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolControlImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EffectivePermissionsPart
{
	public static final String emptyValue = xorDecode(toXorChars(""));
	
	/**
	 * Null until createPartControl runs. Method injection can call updateSelection before that,
	 * which is why updateSelection checks this field for null.
	 */
	TreeViewer treeViewer;
	
	@Inject ESelectionService selectionService;
	@Inject EPartService partService;

	/**
	 * The single input object for the tree. Its file, recursive flag and pattern are changed in
	 * place, then the same object is set again as input.
	 */
	private ScanOptions filter = new ScanOptions(null,true,"",false, FilterStore.getInstance());
	/**
	 * Last FileInfo taken from the selection. Label providers read its directory flag. It stays at
	 * the old value when the selection no longer holds a file, because that branch only clears the
	 * filter.
	 */
	FileInfo file;
	Text searchText;
	
	private Composite summaryComposite;
	
	private Link allowedLink;
	private Link deniedLink;
	private Label allowedPercentLabel;
	private Link grantedLink;
	private Link totalLink;
	private Label totalPercentLabel;
	
	/**
	 * Written by buildMemberQuery from the store after each query is prepared. The link listeners
	 * read it right after that call.
	 */
	int queryCount;
		
	/**
	 * One grey shared by all label providers for disabled ACL entries.
	 */
	static final Color greyColor = ColorManager.getInstance().getColor(ColorKey.GREY);

	
	/**
	 * Runs at injection and again whenever the injected selection changes. It decides whether the
	 * tree needs a new input and refreshes the summary row.
	 */
	@Inject
	public void updateSelection(MApplication app, EModelService modelService, @Named("org.eclipse.ui.selection") @Optional IStructuredSelection selection)
	{
		// Stays false when both the file instance and the recursive flag are unchanged. That lets
		// a repeated selection skip the tree reset.
		boolean fileSelectionChanged = false;
		
		// Only the first element of this selection counts, and only when it is a FileInfo.
		IStructuredSelection editorSelection = (IStructuredSelection)selectionService.getSelection(labels[10]);
		
		if (editorSelection != null && !editorSelection.isEmpty() && editorSelection.getFirstElement() instanceof FileInfo)
		{
			// Stays false when the filter part, the toolbar item or its control object is absent.
			boolean applyRecursiveFilter = false;
			
			MPart filterPartPlaceholder = partService.findPart(labels[6]);
			if (filterPartPlaceholder!=null)
			{
				for (MToolBarElement item : filterPartPlaceholder.getToolbar().getChildren())
				{
					if (item.getElementId().equals(labels[7]))
					{
						// getObject can return null, so the flag is read only from a control that
						// exists.
						ApplyFilterToolControl control = (ApplyFilterToolControl)((ToolControlImpl)item).getObject();
						if (control!=null)
						{
							applyRecursiveFilter = control.isFilterEnabled();
						}
					}
				}
			}
			
			// The file check compares references. A different FileInfo instance for the same file
			// still counts as a change.
			if(file != editorSelection.getFirstElement() || filter.isRecursive() != applyRecursiveFilter)
				fileSelectionChanged = true;
			
			file = (FileInfo)editorSelection.getFirstElement();
			
			filter.setFileInfo(file);
			filter.setRecursive(applyRecursiveFilter);			
			
			// The detail load and the summary both need settings that are ready. When they are
			// not, only the filter and the change flag are updated.
			if (PermissionSettings.getInstance().isReady())
			{
				// Details are loaded only while the settings are unlocked. A locked state shows
				// whatever was loaded before.
				if (!PermissionSettings.getInstance().isLocked())
					TreeContentProvider.loadAclDetails(FilterStore.getInstance(), (FileInfo)editorSelection.getFirstElement());
	
				// the summary exists only if the settings were ready when the part was made
				if (summaryComposite != null && FilterStore.getInstance().getRoots().size() > 1)
				{
					// The summary shows only when the store has more than one root. Note that
					// file.getSortOrder() supplies the allowed count, file.getDepth() the
					// denominator, and the store's total count the overall figure.
					allowedLink.setText(labels[5]+file.getSortOrder()+labels[2]);
					deniedLink.setText(labels[3]+file.getDepth()+labels[8]);
					// Double division truncated to int. For example, 25 of 200 gives 12.5 and
					// shows 12. A zero denominator gives Infinity, cast to Integer.MAX_VALUE, or
					// NaN, cast to 0, when the numerator is also zero.
					int percentage = (int)(((double)file.getSortOrder()/(double)file.getDepth())*100);
					allowedPercentLabel.setText(labels[9]+percentage+"");
					
					totalLink.setText(labels[11]+String.valueOf(FilterStore.getInstance().getTotalCount())+labels[12]);
					grantedLink.setText(labels[0]+file.getSortOrder()+labels[1]);
					// Same computation against the store total. For example, 25 of 1000 gives 2.5,
					// which becomes 2.
					totalPercentLabel.setText(labels[4]+(int)(((double)file.getSortOrder() / 
							(double)FilterStore.getInstance().getTotalCount())*100)+"");
					((GridData)summaryComposite.getLayoutData()).exclude = false;
					summaryComposite.getParent().layout(true);
					summaryComposite.setVisible(true);
					summaryComposite.layout(true);
				}
				else if (summaryComposite != null)
				{
					((GridData)summaryComposite.getLayoutData()).exclude = true;
					// With exclude set, the grid layout gives the hidden row no space, so no blank
					// gap remains above the tree.
					summaryComposite.getParent().layout(true);
					summaryComposite.setVisible(false);
				}
			}
		}
		else
		{
			// Nothing to show, so the filter loses its file and the tree is always reset.
			filter.setFileInfo(null);
			fileSelectionChanged = true;
		}
		
		// refresh the tree only when its input has changed
		if (treeViewer!= null && !treeViewer.getTree().isDisposed() && fileSelectionChanged)
		{
			// setInput with the same filter object followed by refresh makes the content provider
			// rebuild from the updated filter. The parent layout adapts to the new content.
			treeViewer.setInput(filter);
			treeViewer.refresh();
			treeViewer.getTree().getParent().layout(true);
			
			// With an active filter, the first root is expanded four levels, so matches show
			// without manual expanding.
			if (FilterStore.getInstance().getActiveFilter()!=null)
			{
				List<?> roots = getContentProvider().getRootElements();
				if (!roots.isEmpty())
					treeViewer.expandToLevel(roots.get(0), 4);
			}
		}
	}


	
	/**
	 * Builds the widgets from top to bottom in a one-column grid: explanation panel, search row,
	 * optional summary row, then the tree.
	 */
	@PostConstruct
	public void createPartControl(Composite composite)
	{
		final GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);

		new ExplanationPanel(composite, labels[22], DataType.MEMBERS_TAB);
		
		Composite searchComposite = new Composite(composite, SWT.NONE);
		searchComposite.setLayoutData(new GridData());
		searchComposite.setLayout(new GridLayout(2,false));

		// Key releases go to SearchKeyAdapter, which applies the filter once the text is longer
		// than two characters.
		searchText = DelayedTextFactory.createText(searchComposite, SWT.BORDER, new SearchKeyAdapter(this));
		searchText.setMessage(labels[26]);

		GridData data = new GridData();
		data.widthHint = 300;
		searchText.setLayoutData(data);
		
		// Any traversal key applies the filter at once, whatever the text length.
		searchText.addTraverseListener(new SearchTraverseListener(this));

		Button searchButton = new Button(searchComposite, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_16X16));
		searchButton.addSelectionListener(new SearchButtonListener(this));
		
		// Creates the summary only when the settings are ready at this point. Otherwise
		// summaryComposite stays null and updateSelection skips every summary update.
		if (PermissionSettings.getInstance().isReady())
		{
		    summaryComposite = new Composite(composite, SWT.NONE);
			data = new GridData();
			data.heightHint = 30;
			summaryComposite.setLayoutData(data);
			// Ten columns for exactly the ten children below, so the whole summary fits on one
			// row.
			summaryComposite.setLayout(new GridLayout(10,false));
	
			Label allowedHeading = new Label(summaryComposite, SWT.NONE);			
			allowedHeading.setText(labels[20]);
			allowedHeading.setData(labels[17], labels[18]);
			
			allowedLink = new Link(summaryComposite,SWT.NONE);
			allowedLink.addListener(SWT.Selection, new AllowedLinkListener(this));
					
			Label deniedHeading = new Label(summaryComposite, SWT.NONE);
			deniedHeading.setText(labels[16]);
			  			
			deniedLink = new Link(summaryComposite, SWT.NONE);
			deniedLink.addListener(SWT.Selection,new DeniedLinkListener(this));
			
			allowedPercentLabel = new Label(summaryComposite, SWT.NONE);	
			
			Label totalHeading = new Label(summaryComposite, SWT.NONE);
			totalHeading.setText(labels[28]);
			totalHeading.setData(labels[24], labels[21]);
			
			grantedLink = new Link(summaryComposite,SWT.NONE);
			grantedLink.addListener(SWT.Selection, new GrantedLinkListener(this));

			Label deniedAllHeading = new Label(summaryComposite, SWT.NONE);
			deniedAllHeading.setText(labels[14]);
				
			totalLink = new Link(summaryComposite,SWT.NONE);
			totalLink.addListener(SWT.Selection, new TotalLinkListener(this));
			
			totalPercentLabel = new Label(summaryComposite, SWT.NONE);
		}
	
		// A virtual tree creates items lazily. Hash lookup speeds up finding items from elements,
		// but relies on the elements' equals and hashCode being stable.
		treeViewer = new TreeViewer(composite,SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.FULL_SELECTION|SWT.VIRTUAL);
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setUseHashlookup(true);

		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		treeViewer.getTree().setLayoutData(gridData);
		
		// Column order: member, description, one narrow column per permission, flags, then owner.
		TreeViewerColumn treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		treeViewerColumn.getColumn().setText(labels[15]);
		treeViewerColumn.getColumn().setWidth(400);
		treeViewerColumn.getColumn().setResizable(true);
		treeViewerColumn.setLabelProvider(new MemberLabelProvider(this));

		treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		treeViewerColumn.getColumn().setText(labels[27]);
		treeViewerColumn.getColumn().setWidth(200);
		treeViewerColumn.getColumn().setResizable(true);
		treeViewerColumn.setLabelProvider(new AclDescriptionLabelProvider(this));
		
		// Adds one fixed-width, icon-headed column for each cached permission id.
		for (final Integer permission : PermissionUtil.getCachedIds())
		{
			// The Integer is unboxed for the comparison, so it compares values against the
			// SYNCHRONIZE ordinal. That permission gets no column.
			if (permission != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal())
			{
				TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
				column.getColumn().setWidth(30);
				column.getColumn().setResizable(false);
				column.getColumn().setToolTipText(PermissionUtil.specialLabel(permission, false, null));
				column.getColumn().setImage(PermissionUtil.specialIcon(permission, false, true));
				column.setLabelProvider(new AclOwnerDrawLabelProvider(permission, true, true));
			}
		}
		
		treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		treeViewerColumn.getColumn().setText(labels[13]);
		treeViewerColumn.getColumn().setResizable(true);
		treeViewerColumn.getColumn().setWidth(250);		
		treeViewerColumn.setLabelProvider(new FlagsLabelProvider(this));
		
		treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		treeViewerColumn.getColumn().setText(labels[19]);
		treeViewerColumn.getColumn().setResizable(true);
		treeViewerColumn.getColumn().setWidth(350);
		treeViewerColumn.setLabelProvider(new OwnerLabelProvider(this));
	
		// The content provider is set after all columns exist. The input is first set by
		// updateSelection.
		treeViewer.setContentProvider(new PermissionTreeContentProvider(treeViewer));

		// Needed for the label providers' tooltips to appear in tree cells.
		ColumnViewerToolTipSupport.enableFor(treeViewer);

		// initial selection...
		FilePart filePart = (FilePart)partService.findPart(labels[25]).getObject();
		// Copies the file part's current tree selection into the selection service, so the part
		// picks up whatever file is already selected there.
		selectionService.setSelection(filePart.getTree().getSelection());
		
		// menu...
		final MenuManager menuManager = new MenuManager(labels[23]);
		// Clears the menu before each show, so ContextMenuListener fills it fresh for the current
		// selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new ContextMenuListener(this));
		Menu menu = menuManager.createContextMenu(treeViewer.getTree());
		treeViewer.getTree().setMenu(menu);
	}

	
	
	
	/**
	 * Runs for the search button, traversal keys and key releases. It trims the search text into
	 * the filter pattern and resets the tree input.
	 */
	final void applyFilter()
	{	
		ApplicationUtil.setWaitCursor();

		filter.setPattern(searchText.getText().trim());
		treeViewer.setInput(filter);
		treeViewer.refresh();
		treeViewer.getTree().getParent().layout(true);
		
		ApplicationUtil.setArrowCursor();
	}

	
	
	/**
	 * Builds the member SQL and its bind array, and hands both to the store to prepare. It returns
	 * null after logging and showing an error dialog if anything throws, and queryCount then keeps
	 * its earlier value.
	 */
	final PreparedStatement buildMemberQuery(int maxRows, FileInfo file, boolean showMember, boolean showPermitted)
	{
		StringBuilder sb = new StringBuilder();

		PreparedStatement statement = null;
		List<Object> parameters = new ArrayList<Object>();

		try
		{
			Object[] binds;
	
			if (showMember)
			{
				// With showMember set, the query gets one bind slot per member, followed by four
				// fixed slots.
				sb.append(labels[32]);
				List<Member> members = file.getMembers();
				// parameters is still empty here, so the length is members plus four. For example,
				// 3 members gives 7 slots, ids at 0 to 2 and fixed values at 3 to 6.
				binds = new Object[members.size()+parameters.size()+4];
				for (int i = 0; i < members.size(); i++)
				{
					sb.append("");
					// Member ids fill the slots in list order, starting at 0.
					binds[i] = members.get(i).getId();
					if (i < members.size()-1)
						sb.append("");
					
				}
				
				sb.append(labels[31]);
			}
			else
				binds = new Object[4];
			
			sb.append(labels[35]);

			// The fixed values always take the last four slots, so their positions hold in both
			// branches.
			binds[binds.length-4] = "";
			binds[binds.length-3] = "";
			binds[binds.length-2] = true;
			binds[binds.length-1] = false;
			
			String sql = sb.toString();
			// The store receives the negation of showPermitted. maxRows is passed through
			// unchanged, and every caller in this package passes 0.
			statement = FilterStore.getInstance().prepareQuery(QueryType.MEMBER, false, !showPermitted, maxRows, labels[30], sql, binds);
			
			// Read from the store after preparing, so callers that read queryCount after this
			// method see this query's count.
			queryCount = FilterStore.getInstance().getQueryCount();
		}
		catch (Exception e)
		{
			logger.error(labels[33], e);
			MessageDialogs.showMessage(MessageDialog.ERROR,labels[34],
					labels[29]+e.getMessage());
		}
		
		return statement;
	}
	
	

	@Focus
	public void setFocus()
	{
		// Needs treeViewer, so focus must not be requested before createPartControl has run.
		treeViewer.getControl().setFocus();
	}

	
	
	/**
	 * Returns the first selected element only when it is an ACL entry. A member row, an empty
	 * selection or a missing viewer gives null.
	 */
	public AclItem getSelectedAclItem()
	{
		if (treeViewer != null && !treeViewer.getSelection().isEmpty())
		{
			IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
			if (selection.getFirstElement() instanceof AclItem)
				return (AclItem)selection.getFirstElement();
			else
				return null;
		}
		else
			return null;
	}
	
	
	public FileInfo getFile()							{ return file; }
	/**
	 * Only valid after createPartControl, since it reads the viewer and casts its content
	 * provider.
	 */
	public PermissionTreeContentProvider getContentProvider() 	{ return (PermissionTreeContentProvider)treeViewer.getContentProvider(); }
	public ScanOptions getFilter()					{ return filter; }
	

	
	private static Logger logger = LoggerFactory.getLogger(EffectivePermissionsPart.class.getName());
	/**
	 * Thirty-six entries addressed by fixed index throughout this class. Inserting or removing one
	 * shifts every use after it.
	 */
	private static final String[] labels =
		{ xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")) };
	
	
	
	private static char[] toXorChars(String value)
	{ 
		char chars[] = value.toCharArray();		
		if (chars.length == 1)
			chars[0] ^= 0x3;
		return chars; 
	}		

	private static String xorDecode(char[] cbuf)
	{
		// XORs each character in place with one of five keys, chosen by index modulo 5, then
		// interns the result.
		for (int i=0, len=cbuf.length; i < len; i++)
			cbuf[i] ^= (i%5==0?0x38:i%5==1?0x26:i%5==2?0x30:i%5==3?0x2b:0x3);
		return new String(cbuf).intern();
	}	
}

/*
 * Lets the user pick LDAP containers for a connection profile, either by browsing a virtual tree
 * of root containers or by searching into a table with filter text. Profiles from AppSettings fill
 * a combo, and its selection listener drives the package-visible refreshTree and filterTable,
 * which load data through ldapService. When a sourceViewer is given, the Include and Exclude
 * buttons turn the selected containers into MEMBER_LDAP_OU filters and append them to that
 * viewer's input list after checking for conflicts. Without one, OK stores the first selected
 * container for getSelectedContainer. All visible text comes from the static messages array.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapOuSelectionDialog extends ImageMessageDialog
{
	/** The logger. */
	static Logger logger = LoggerFactory.getLogger(LdapOuSelectionDialog.class.getName());
	
	// constants
	public static final int INCLUDE_BUTTON_ID = 3;
	/**
	 * These ids are passed to createButton and checked in buttonPressed; setReturnCode stores one
	 * of them when a filter is added.
	 */
	public static final int EXCLUDE_BUTTON_ID = 4;

	// UI members
	private TabFolder tabFolder;
	/**
	 * The tree backs tab 0 and the table backs tab 1; buttonPressed reads the tab index to decide
	 * which viewer's selection to use.
	 */
	private TreeViewer treeViewer;
	TableViewer tableViewer;

	// data members
	private TableViewer sourceViewer;
	com.prilevan.permissionanalyzer.LdapClient ldapService = new com.prilevan.permissionanalyzer.AppInfo();
	/**
	 * The connection profiles from AppSettings, used as the combo input; index 0 is the default
	 * selection.
	 */
	List<ScanProfile> containers;
	/**
	 * In include mode, only an identical path counts as a conflict; otherwise, nested paths
	 * conflict as well.
	 */
	private boolean includeMode;
	/**
	 * When set, the combo is fixed to this profile and disabled.
	 */
	private ScanProfile preselected;
	
	// return data
	private LdapContainer selectedContainer;
	/**
	 * showInclude and showExclude decide which of the two filter buttons exist, and they are used
	 * only when sourceViewer is not null.
	 */
	private boolean showInclude;
	private boolean showExclude;

	public LdapOuSelectionDialog(final Shell parentShell, final TableViewer sourceViewer, final boolean includeMode, final ScanProfile preselected, boolean showInclude, boolean showExclude)
	{
		super(parentShell);

		this.sourceViewer = sourceViewer;
		this.includeMode = includeMode;
		this.containers = AppSettings.getInstance().getProfiles();
		this.preselected = preselected;
		this.showInclude = showInclude;
		this.showExclude = showExclude;
		
		// An empty profile list shows an error box, with no parent shell, from inside the
		// constructor.
		if(containers.size() == 0)
		{
			MessageDialog.openError(null, messages[10], messages[11]);
			close();
		}
	}
	@Override
	protected boolean isResizable()
	{
		return(true);
	}
	@Override
	protected void configureShell(final Shell shell)
	{
		super.configureShell(shell);
		shell.setText(messages[24]);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		shell.setSize(850, 700);
	}
	@Override
	protected Control createDialogArea(final Composite parent)
	{
		final Composite container = (Composite) super.createHeader(parent, messages[19], ImageCache.getInstance().getImage(ImageKey.LDAP_OU_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		container.setLayout(new GridLayout(1, false));
		((GridLayout) container.getLayout()).marginTop = 7;
		((GridLayout) container.getLayout()).marginLeft = 7;
		((GridLayout) container.getLayout()).marginRight = 7;

		final Composite topRowControls = new Composite(container, SWT.NONE);
		topRowControls.setLayout(new GridLayout(2, false));
		topRowControls.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		final Label connectionLabel = new Label(topRowControls, SWT.NONE);
		connectionLabel.setText(messages[21]);
		connectionLabel.setLayoutData(new GridData());
		
		// The combo shows the profile objects directly through ArrayContentProvider, and the
		// listener gets the combo so it can read which profile is chosen.
		final ComboViewer connectionSelector = new ComboViewer(topRowControls, SWT.BORDER | SWT.READ_ONLY);
		connectionSelector.setContentProvider(ArrayContentProvider.getInstance());
		connectionSelector.setLabelProvider(new ConnectionLabelProvider2(this));
		connectionSelector.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		connectionSelector.setInput(containers);
		connectionSelector.addSelectionChangedListener(new LdapConnectionSelectionListener(this, connectionSelector));

		tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// tree browser tab
		final TabItem treeTabItem = new TabItem(tabFolder, SWT.NONE);
		treeTabItem.setText(messages[22]);

		// create a composite to put the tree in
		final Composite treeBrowserContainer = new Composite(tabFolder, SWT.NONE);
		treeBrowserContainer.setLayout(new GridLayout(1, false));
		treeBrowserContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// multiple selection only when adding filters to a source viewer
		int treeStyles = SWT.BORDER | SWT.V_SCROLL | SWT.VIRTUAL;
		if(sourceViewer != null)
		{
			if(!ImageMessageDialog.interactive) treeStyles |= SWT.MULTI;
		}
		
		// create the tree
		treeViewer = new TreeViewer(treeBrowserContainer, treeStyles);
		// Hash lookup speeds up mapping elements to items when the virtual tree updates single
		// nodes.
		treeViewer.setUseHashlookup(true);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// assign content provider
		treeViewer.setContentProvider(new LdapTreeContentProvider(treeViewer, ldapService));
		treeViewer.setLabelProvider(new LdapContainerLabelProvider());
		treeTabItem.setControl(treeBrowserContainer);

		// table browser tab
		TabItem tableTabItem = new TabItem(tabFolder, SWT.NONE);
		tableTabItem.setText(messages[20]);
		
		final Composite tableBrowserContainer = new Composite(tabFolder, SWT.NONE);
		tableBrowserContainer.setLayout(new GridLayout(2, false));
		tableBrowserContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final Label filterLabel = new Label(tableBrowserContainer, SWT.NONE);
		filterLabel.setText(messages[23]);
		
		GridData filterLabelLayoutData = new GridData();
		filterLabelLayoutData.verticalAlignment = SWT.BOTTOM;
		filterLabelLayoutData.horizontalAlignment = SWT.LEFT;
		filterLabelLayoutData.horizontalSpan = 2;
		
		filterLabel.setLayoutData(filterLabelLayoutData);
		
		Text filterText = new Text(tableBrowserContainer, SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The traverse listener and the search button's listener both get the same filter field,
		// so Enter and the button act on the same text.
		filterText.addTraverseListener(new SearchTraverseListener(this, filterText));

		Button searchButton = new Button(tableBrowserContainer, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		searchButton.setToolTipText(messages[18]);
		searchButton.setLayoutData(new GridData());
		searchButton.addSelectionListener(new SearchListener(this, filterText));
		
		int tableStyles = SWT.BORDER | SWT.V_SCROLL;
		if(sourceViewer != null)
		{
			if(!ImageMessageDialog.interactive) tableStyles |= SWT.MULTI;
		}
		
		tableViewer = new TableViewer(tableBrowserContainer, tableStyles);
		tableViewer.getTable().setLinesVisible(true);
		
		final GridData tableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableLayoutData.horizontalSpan = 2;
		
		tableViewer.getTable().setLayoutData(tableLayoutData);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new LdapContainerLabelProvider());
		tableTabItem.setControl(tableBrowserContainer);
		
		final Composite progressStatusContainer = new Composite(container, SWT.NONE);
		progressStatusContainer.setLayout(new GridLayout(1, true));
		
		// setSelection with reveal fires the combo's selection listener for the preselected
		// profile, and disabling the combo stops the user from switching to another one.
		if(preselected != null)
		{
			connectionSelector.setSelection(new StructuredSelection(preselected), true);
			connectionSelector.getCombo().setEnabled(false);
			// Returning here keeps the preselected profile from being replaced by the first
			// profile below.
			if(!ImageMessageDialog.interactive) return container;
		}
		// Selecting the first profile fires the selection listener, so the dialog opens with data
		// for that connection.
		if(containers.size() > 0) connectionSelector.setSelection(new StructuredSelection(containers.get(0)), true);
		return container;
	}

	/**
	 * Sets the item count before the input, which the virtual tree needs to know how many root
	 * rows to create. On an LDAPException it shows an error box and logs it, and the tree keeps
	 * its earlier content.
	 */
	final void refreshTree()
	{
		try
		{
			final List<LdapContainer> containers = ldapService.getRootContainers();
			treeViewer.getTree().setItemCount(containers.size());
			treeViewer.setInput(containers);
		}
		catch(LDAPException ex)
		{
			MessageDialog.openError(null, messages[17], messages[15] + ex.getMessage());
			logger.error(messages[16], ex);
		}
	}
	
	/**
	 * Shows the wait cursor while the search runs and puts the arrow cursor back on both the
	 * success and the error path. Any Exception is caught, so a failed search leaves the table's
	 * earlier input in place.
	 */
	final void filterTable(final String filter)
	{
		try
		{
			ApplicationUtil.setWaitCursor();
			final List<LdapContainer> containers = ldapService.getChildContainers(filter);
			
			tableViewer.setInput(containers);
			
			ApplicationUtil.setArrowCursor();
		}
		catch(Exception ex)
		{
			MessageDialog.openError(null, messages[13], messages[14] + ex.getMessage());
			logger.error(messages[12], ex);
			ApplicationUtil.setArrowCursor();
		}
	}
	
	/**
	 * With a sourceViewer, it adds Include and Exclude according to their flags, each 240 pixels
	 * wide; without one, it adds OK. Close is added in both cases and comes last.
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent)
	{
		if(sourceViewer != null)
		{
			if(showInclude)
			{
				final Button includeButton = createButton(parent, INCLUDE_BUTTON_ID, messages[3], false);
				includeButton.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16));
				((GridData) includeButton.getLayoutData()).widthHint = 240;
				includeButton.pack(true);
			}
			
			if(showExclude)
			{
				final Button excludeButton = createButton(parent, EXCLUDE_BUTTON_ID, messages[1], false);
				excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16));
				((GridData) excludeButton.getLayoutData()).widthHint = 240;
				excludeButton.pack(true);
				
				if(ImageMessageDialog.interactive) createButton(parent, IDialogConstants.OK_ID, messages[0], false);
			}
		}
		else
		{
			createButton(parent, IDialogConstants.OK_ID, messages[0], false);
		}
		
		createButton(parent, IDialogConstants.CLOSE_ID, messages[2], false);
	}
	@Override
	protected void buttonPressed(int buttonId)
	{
		// For each selected container, it builds a filter whose include flag is true only for the
		// Include button, and then checks it against every existing MEMBER_LDAP_OU filter.
		if(buttonId == INCLUDE_BUTTON_ID || buttonId == EXCLUDE_BUTTON_ID)
		{
			IStructuredSelection ss;
			if(tabFolder.getSelectionIndex() == 0)
			{
				ss = (IStructuredSelection) treeViewer.getSelection();
				
				if(ImageMessageDialog.interactive) ss = (IStructuredSelection) tableViewer.getSelection();
			}
			else
			{
				ss = (IStructuredSelection) tableViewer.getSelection(); 
			}
			for(final Object e : ss.toList())
			{
				final LdapContainer container = (LdapContainer) e;
				// The container path is passed as both the value and the display text of the
				// filter.
				final Filter filter = new Filter(FilterType.MEMBER_LDAP_OU, buttonId == INCLUDE_BUTTON_ID, container.getPath(), container.getPath());
				boolean failed = false;
				
				@SuppressWarnings("unchecked")
				List<Filter> filters = (List<Filter>) sourceViewer.getInput();
				for(Filter f : filters)
				{
					// When interactive is false, the scan stops after the first conflict, so each
					// container raises at most one error box.
					if(!ImageMessageDialog.interactive && failed) break;

					if(f.getType().equals(FilterType.MEMBER_LDAP_OU))
					{
						if(f.getValue().equals(container.getPath()))
						{
							// The short form, naming only the new path, is used in include mode
							// when interactive is false; the other form names both the new and the
							// existing path.
							final String message = includeMode && !ImageMessageDialog.interactive
									? new StringBuilder(messages[7]).append(container.getPath()).append(messages[9]).toString()
									: new StringBuilder(messages[4]).append(container.getPath()).append(messages[8]).append(f.getValue()).append(messages[6]).toString();
							MessageDialog.openError(null, messages[5], message);
							
							failed = true;
						}
						else
						{
							// nested containers only conflict outside include mode
							if(!includeMode)
							{
								// The comma suffix tests whether one path sits inside the other:
								// an existing "OU=A,DC=x" ends with ",DC=x", so adding "DC=x"
								// conflicts, and the reverse case conflicts too.
								if(f.getValue().endsWith("," + container.getPath()) || container.getPath().endsWith("," + f.getValue()))
								{
									final String message = new StringBuilder(messages[4]).append(container.getPath()).append(messages[8]).append(f.getValue()).append(messages[6]).toString();
									MessageDialog.openError(null, messages[5], message);
									
									failed = true;
								}
							}
						}						
					}
				}
				
				if(!failed)
				{
					// canAddFilter has the final say. The return code becomes the button id only
					// if at least one filter was actually added.
					if(ApplicationContext.canAddFilter(filters, true))
					{
						filters.add(filter);
						setReturnCode(buttonId);
					}
				}
			}
			// The refresh runs once after the loop, so every added filter shows at the same time.
			sourceViewer.refresh();
			
			if(!ImageMessageDialog.interactive) return;
		}

		if(buttonId == IDialogConstants.OK_ID)
		{
			IStructuredSelection ss;
			if(tabFolder.getSelectionIndex() == 0)
			{
				ss = (IStructuredSelection) treeViewer.getSelection();
				if(ImageMessageDialog.interactive) ss = (IStructuredSelection) tableViewer.getSelection();
			}
			else
			{
				ss = (IStructuredSelection) tableViewer.getSelection(); 
			}
			// Only the first selected element is kept; it is null if nothing is selected.
			this.selectedContainer = (LdapContainer) ss.getFirstElement();

			// For OK_ID, the base handler calls okPressed, which closes the dialog after
			// selectedContainer has been stored.
			super.buttonPressed(buttonId);
			if(!ImageMessageDialog.interactive) return;
		}

		if(buttonId == IDialogConstants.CLOSE_ID)
		{
			// CLOSE_ID is not one of the ids the base handler reacts to, so the dialog is closed
			// here directly.
			close();
			if(!ImageMessageDialog.interactive) return;
		}
		super.buttonPressed(buttonId);
	}
	
	public LdapContainer getSelectedContainer()
	{
		// Null unless OK was pressed with a selection.
		return this.selectedContainer;
	}
	
	/**
	 * Built once when the class loads, in the same way as in the other dialog; entries are used by
	 * index, so their order must stay fixed.
	 */
	private static final String[] messages = { decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")) };
	
	   /**
	    * XORs the character with 7 only when the input has exactly one; longer input is returned
	    * as it is.
	    */
	   private static char[] toKeyChars(final String input)
	   {
	      final char[] chars = input.toCharArray();
	      if(chars.length == 1) chars[0] ^= 7;
	      return chars;
	   }
	   
	   /**
	    * The keys cycle by position modulo 5 through 14, 112, 81, 76 and 7; for example, k = 6
	    * gives 6 % 5 = 1, so key 112. The result is interned.
	    */
	   private static String decodeString(final char[] input)
	   {
	      for(int k = 0, max = input.length; k < max; ++k)
	      {
	         switch(k % 5)
	         {
	         case 0:
	            input[k] ^= 14;
	            break;
	         case 1:
	            input[k] ^= 112;
	            break;
	         case 2:
	            input[k] ^= 81;
	            break;
	         case 3:
	            input[k] ^= 76;
	            break;
	         default:
	            input[k] ^= 7;
	            break;
	         }
	      }
	      return(new String(input).intern());
	   }
}

/*
 * Shows a resizable dialog that lists Report records in a JFace table, in either policy mode or
 * report mode, fixed at construction. The mode picks the window icon, header title and image,
 * explanation panel, the arguments passed to Report.query, two column widths and the export button
 * caption. createDialogArea loads the list and fills the viewer. It also attaches a label
 * provider, a double-click listener and a context-menu listener, each given this dialog.
 * getReport, setReport and the public setReturnCode expose the current report and the result to
 * outside code. Every shown string and query argument comes from the static labels table, decoded
 * at class load.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This version of the Report Dialog is for SWT
 */
public class ReportDialog2 extends AbstractInfoDialog 
{

    // ----------------------------------------------
    // Instance Members
    // ----------------------------------------------

	static Logger log = LoggerFactory.getLogger(ReportDialog2.class.getName());
	
	/**
	 * Set once from the constructor argument validationMode and read by each layout method; true
	 * selects policy mode.
	 */
	boolean     policyMode;
	
	public static final int columnCount = 3;
	
    /**
     * Created in createDialogArea; null before the dialog area exists.
     */
    TableViewer viewer;	
    /**
     * Starts as an empty Report, so getReport returns a non-null value until setReport is called.
     */
    Report      report = new Report();
    
    /**
     * Starts as an empty list, so when the query fails the viewer still gets a non-null, empty
     * input.
     */
    List<Report> reports = new ArrayList<Report>();
	
	/**
	 * An instance field built from the static labels table, which is already filled because static
	 * initialisation finishes before any constructor runs.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat(labels[4]); 

    // ----------------------------------------------
    // Constructors 
    // ----------------------------------------------

	/**
	 * Constructor
	 * 
	 * @param shell
	 */
	public ReportDialog2(Shell shell, boolean validationMode)
	{
		super(shell);
		
		this.policyMode = validationMode; 
	}
	
	@Override
	protected boolean isResizable() 
	{
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);

		// In policy mode the policy icon is set first; when the inherited layoutFlag is nonzero
		// the second setImage replaces it with the report icon, since the last call wins.
		if (policyMode)
		{
			newShell.setImage(ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.POLICY_16X16));

			if (layoutFlag != 0) newShell.setImage(ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.REPORT_16X16));
		}
		else
		{
			newShell.setImage(ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.REPORT_16X16));
		}
		
		// Starting size only; isResizable lets the user change it.
		newShell.setSize(1200, 800);
	}

	@Override
    protected Control createDialogArea(Composite rootComposite) 
	{
		// The arrow cursor is restored at the end of this method, after the query and table setup.
		ApplicationUtil.setWaitCursor();

		rootComposite.setData(labels[9], labels[8]);
		
		// Indicate that child controls have transparent background.

		rootComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		String        title;
		Image         titleImage;
		Composite     titleComposite;
		if (policyMode)
		{
			title = labels[19];
			titleImage = ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.POLICY_48X48);
		}
		else
		{
			title = labels[24];
			titleImage = ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.REPORT_48X48);
		}
		
		// createHeader returns the content composite under the header; all further controls go
		// into it, not into rootComposite.
		titleComposite = (Composite) super.createHeader(rootComposite, title, titleImage);
		
		// Uses the same mode-specific title as the header.
		rootComposite.getShell().setText(title);

		GridLayout gridLayout = new GridLayout(1, false);

		gridLayout.marginTop   = 7;
		gridLayout.marginLeft  = 7;
		gridLayout.marginRight = 7;

		titleComposite.setLayout(gridLayout);
				
		if (policyMode)
		{
			new ExplanationPanel(titleComposite, labels[18], DataType.POLICIES);
		}
		else
		{
			new ExplanationPanel(titleComposite, labels[12], DataType.REPORTS);			
		}
		
		// Get the list of reports
		
		try 
		{
			// The two modes differ only in the first and third query arguments; the second is null
			// in both.
			if (policyMode)
			{
				reports = Report.query(labels[14], null, labels[28]);
			}
			else
			{
				reports = Report.query(labels[7], null, labels[27]);
			}
		} 
		catch (DBException exception) 
		{
			// On a DBException the error is shown and reports keeps its earlier value, the empty
			// list on a first call, so the table is still built, just empty.
			MessageDialog.openError(null, labels[11], labels[22] + exception.getMessage());
		}

		Label descriptionLabel = new Label(titleComposite, SWT.NONE);
		
		if (policyMode)
		{
			descriptionLabel.setText(labels[17]);
		}
		else
		{
			descriptionLabel.setText(labels[6]);
		}
		
		descriptionLabel.setData(labels[10], labels[5]);

		GridData gridData = new GridData();

		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 5;
		
		descriptionLabel.setLayoutData(gridData);
		
		// FULL_SELECTION highlights the whole row rather than only the first cell.
		viewer = new TableViewer(titleComposite, SWT.BORDER | SWT.FULL_SELECTION);
		
		Table table = viewer.getTable();

        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        // Grabbing space in both directions lets the table take all width and height left after
        // the panel and label, and follow window resizes.
        GridData packageReportGridData = 
        		new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        table.setLayoutData(packageReportGridData);
        
        // Eight columns are created in this fixed order, and only the first and fifth widths
        // depend on the mode; e.g. the first column is 285 wide in policy mode and 400 otherwise.
        TableViewerColumn firstColumn                = new TableViewerColumn(viewer, SWT.NONE);
        if (policyMode)
        {
            firstColumn.getColumn().setWidth(285);
        }
        else
        {
            firstColumn.getColumn().setWidth(400);
        }
        firstColumn.getColumn().setText(labels[21]);

        TableViewerColumn secondColumn = new TableViewerColumn(viewer, SWT.NONE);
       	secondColumn.getColumn().setWidth(150);
       	secondColumn.getColumn().setText(labels[15]);

        TableViewerColumn thirdColumn = new TableViewerColumn(viewer, SWT.NONE);
        thirdColumn.getColumn().setWidth(80);
        thirdColumn.getColumn().setText(labels[20]);

        TableViewerColumn fourthColumn = new TableViewerColumn(viewer, SWT.NONE);
        fourthColumn.getColumn().setWidth(70);
        fourthColumn.getColumn().setText(labels[23]);

        TableViewerColumn fifthColumn            = new TableViewerColumn(viewer, SWT.NONE);
        if (policyMode)
        {
            fifthColumn.getColumn().setWidth(180);
        }
        else
        {
            fifthColumn.getColumn().setWidth(250);        	
        }
        fifthColumn.getColumn().setText(labels[16]);

        TableViewerColumn sixthColumn = new TableViewerColumn(viewer, SWT.NONE);
        sixthColumn.getColumn().setWidth(150);
        sixthColumn.getColumn().setText(labels[26]);

        TableViewerColumn seventhColumn = new TableViewerColumn(viewer, SWT.NONE);
        seventhColumn.getColumn().setWidth(120);
        seventhColumn.getColumn().setText(labels[13]);

        TableViewerColumn eighthColumn = new TableViewerColumn(viewer, SWT.NONE);
        eighthColumn.getColumn().setWidth(120);
        eighthColumn.getColumn().setText(labels[29]);

        // Outside policy mode, hide the second and fourth columns
        
        if (!policyMode)
        {
        	// Width zero plus no resizing keeps these columns out of view and stops the user
        	// dragging them open; they still exist, so column positions are the same in both
        	// modes.
        	secondColumn.getColumn().setWidth(0);
        	secondColumn.getColumn().setResizable(false);

        	fourthColumn.getColumn().setWidth(0);
        	fourthColumn.getColumn().setResizable(false);
        }
		
        // ArrayContentProvider turns the List input into rows, one row per Report.
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider  (new ReportLabelProvider(this));

        // Input is set after the providers because setInput asks them for the content and labels.
        viewer.setInput(reports);
        
		viewer.addDoubleClickListener(new ReportDoubleClickListener(this));
		
		// Create the pop-up menu, and add it to the table
		
		MenuManager menuManager = new MenuManager(labels[25]);
		
		// With this set, the menu is emptied before each showing and ReportMenuListener fills it
		// again, so its items are rebuilt every time it opens.
		menuManager.setRemoveAllWhenShown(true);
		
		menuManager.addMenuListener(new ReportMenuListener(this));
		
        Menu menu = menuManager.createContextMenu(viewer.getTable());
        
        viewer.getTable().setMenu(menu);
		
        ApplicationUtil.setArrowCursor();
        
        return titleComposite;
    }

    /**
     * Create buttons for the button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite buttonComposite) 
    {
        GridLayout gridLayout = new GridLayout(6, false);

        gridLayout.marginTop    = 10;
		gridLayout.marginBottom =  5;

		buttonComposite.setLayout(new GridLayout(4, false));
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The caption is labels[3] followed by a mode-dependent name.
		String  name   = policyMode ? labels[0] : labels[1];
		// YES_TO_ALL_ID serves only as an id here; buttonPressed ignores it, and the work happens
		// in ProcessAllReportsListener, added below.
		Button  button = createButton(buttonComposite, IDialogConstants.YES_TO_ALL_ID, labels[3] + name, false);
		
		button.setImage(ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.EXPORT_16X16));
		
		((GridData)(button.getLayoutData())).widthHint = 120;
		((GridData)(button.getLayoutData())).horizontalIndent = 10;

		// The casts above require createButton to have attached a GridData; pack then resizes the
		// button to fit its image and caption.
		button.pack(true);

		button.addSelectionListener(new ProcessAllReportsListener(this));
		
		// An empty composite that fills horizontally sits between the two buttons and pushes the
		// close button to the right.
		new Composite(buttonComposite, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createButton(buttonComposite, IDialogConstants.CLOSE_ID, labels[2], false);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId)
    {
   		// Only CLOSE_ID is handled and super is not called, so any other id does nothing here and
   		// this method sets no return code.
   		if (buttonId == IDialogConstants.CLOSE_ID)
   		{
   			close();
   		}
    }

	// ---------------------------------
	// Properties
	// ---------------------------------

 	public Report getReport() 
 	{
		return report;
	}

	public void setReport(Report report) 
	{
		this.report = report;
	}

	/**
	 * Widens the inherited protected setReturnCode to public, so code outside the dialog hierarchy
	 * can set the result.
	 */
	@Override
	public void setReturnCode(int code)
	{
		super.setReturnCode(code);
	}
	
    /**
     * Converts an encoded string into a character buffer.
     */
    private static char[] toCharBuffer(String line)
    {
    	char[] buffer = line.toCharArray();
    	
    	// Only a one-character string is XORed with 0x66 before xorDecode; longer strings pass
    	// through unchanged.
    	if (buffer.length == 1)
    	{
    		buffer[0] = (char) (buffer[0] ^ (char) 0x66);
    	}
    	
    	return buffer;
    }
    
    /**
     * Decodes an encoded character buffer with a rotating XOR key.
     */
    private static String xorDecode(char[] buffer)
	{
		// The key cycles with period five on the position, e.g. index 6 uses the case-1 key 0x0c;
		// the array is changed in place and then copied into a new String.
		for (int i = 0; i < buffer.length; i++)
		{
			char key = 0;

		    switch (i % 5) 
		    {
				case 0 : key = 0x5a; break;
				case 1 : key = 0x0c; break;
				case 2 : key = 0x0d; break;
				case 3 : key = 0x7e; break;
				case 4 : key = 0x66; break;
			}

			buffer[i] = (char) (buffer[i] ^ key);
		}

		return new String(buffer).intern();
	}
    
    /**
     * Built once at class load. Entries serve as captions and as the date pattern, query arguments
     * and widget data keys and values, each read by its index.
     */
    private static final String[] labels=
    {
    	xorDecode(toCharBuffer("")), // 0
    	xorDecode(toCharBuffer("")), // 1
    	xorDecode(toCharBuffer("")), // 2
    	xorDecode(toCharBuffer("")), // 3
    	xorDecode(toCharBuffer("")), // 4
    	xorDecode(toCharBuffer("")), // 5
    	xorDecode(toCharBuffer("")), // 6 
    	xorDecode(toCharBuffer("")), // 7 
    	xorDecode(toCharBuffer("")), // 8 
    	xorDecode(toCharBuffer("")), // 9 
    	xorDecode(toCharBuffer("")), // 10
    	xorDecode(toCharBuffer("")), // 11
    	xorDecode(toCharBuffer("")), // 12
    	xorDecode(toCharBuffer("")), // 13
    	xorDecode(toCharBuffer("")), // 14
    	xorDecode(toCharBuffer("")), // 15
    	xorDecode(toCharBuffer("")), // 16
    	xorDecode(toCharBuffer("")), // 17
    	xorDecode(toCharBuffer("")), // 18
    	xorDecode(toCharBuffer("")), // 19
    	xorDecode(toCharBuffer("")), // 20 
    	xorDecode(toCharBuffer("")), // 21 
    	xorDecode(toCharBuffer("")), // 22
    	xorDecode(toCharBuffer("")), // 23 
    	xorDecode(toCharBuffer("")), // 24
    	xorDecode(toCharBuffer("")), // 25
    	xorDecode(toCharBuffer("")), // 26 
    	xorDecode(toCharBuffer("")), // 27
    	xorDecode(toCharBuffer("")), // 28
    	xorDecode(toCharBuffer("")) // 29 
    };
}

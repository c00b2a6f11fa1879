/*
 * Hooks the application's workbench lifecycle. After the context is created it logs startup
 * details and gates startup on a stored token, checking either a command-line input path or a
 * password dialog; then it loads settings and opens the database. When model additions are
 * processed it labels the main window, warns about license expiry and queues follow-up work on the
 * UI thread. The queued runnables retry once a second on failure and share the retryCount field,
 * while the static initDepth and restricted fields steer which branches run.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.CommandLineOptions;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.internal.workbench.swt.PartRenderingEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessRemovals;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class E4LifeCycle
{
    static Logger log = LoggerFactory.getLogger(E4LifeCycle.class.getName());

    @PostContextCreate
    public void onPostContextCreate(IEclipseContext cont, Display display)
    {
        // Snapshot of the static depth: any nonzero value makes the token branch below exit even
        // when the hash matches.
        int depth = initDepth;
        PermissionSettings settings = PermissionSettings.getInstance();
        log.info(encodedStrings[12] + Activator.getBundleContext().getBundle().getVersion().toString());
        log.info(encodedStrings[16] + LicenseManager.getEditionName());
        log.info(encodedStrings[20] + LicenseManager.getValidationStatusMessage(LicenseManager.loadLicense()));
        log.info(encodedStrings[14] + LicenseManager.getActivationStatusMessage(LicenseManager.loadLicense()));
        log.info(encodedStrings[11] + CommandLineOptions.describe());
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Maximum heap in MiB by integer division, e.g. 2147483648 bytes gives 2048.
        log.info(encodedStrings[17] + maxMemory / 1024 / 1024 + "");
        // Without a stored token no check is made, and startup goes straight to loading settings.
        if (settings.getStoredToken() != null)
        {
            if (CommandLineOptions.getInputPath() != null)
            {
                try
                {
                    // The command-line input path is hashed and compared with the stored token; on
                    // a match the path itself is kept in settings through setText2.
                    boolean matched = AesCipher.hashPassword(CommandLineOptions.getInputPath())
                            .equals(PermissionSettings.getInstance().getStoredToken());
                    if (matched)
                    {
                        PermissionSettings.getInstance().setText2(CommandLineOptions.getInputPath());
                    }
                    // Exits when the hash differs, and also exits after a match whenever depth is
                    // nonzero.
                    if (!matched || depth != 0)
                    {
                        log.error(encodedStrings[18]);
                        System.exit(0);
                    }
                }
                catch (NoSuchAlgorithmException | InvalidKeySpecException e)
                {
                    log.error(encodedStrings[7] + e.getMessage(), e);
                    // Returning here skips loadSettings, the database open and Member.initialize
                    // for this startup.
                    return;
                }
            }
            else
            {
                // restricted is true for command-line runs with an output format or work; such
                // runs get no password prompt and exit instead.
                if (!restricted)
                {
                    // A bare shell with style 0 parents the dialog, and the two context entries
                    // are set before initializeStyling so that styling for the display is set up
                    // from this context before the dialog opens.
                    Shell shell = new Shell(0);
                    PasswordDialog passwordDialog = new PasswordDialog(shell);
                    passwordDialog.create();
                    String firstValue = encodedStrings[13];
                    cont.set(encodedStrings[19], firstValue);
                    String secondValue = encodedStrings[10];
                    cont.set(encodedStrings[8], secondValue);
                    PartRenderingEngine.initializeStyling(shell.getDisplay(), cont);
                    // Only return code 0 lets startup continue; any other result ends the process.
                    int result = passwordDialog.open();
                    if (result == 0)
                    {
                    }
                    else
                    {
                        System.exit(0);
                    }
                }
                else
                {
                    log.error(encodedStrings[15]);
                    System.exit(0);
                }
            }
        }
        // Settings are loaded before the database is opened.
        settings.loadSettings();
        try
        {
            DBUtil.open();
        }
        catch (DBException e)
        {
            MessageDialogs.showMessage(MessageDialog.ERROR, encodedStrings[21], encodedStrings[9] + e.getMessage());
        }
        // Runs even when the open failed, because the catch above only shows a message.
        DBUtil.prepare();
        Member.initialize();
    }

    @PreSave
    public void onPreSave(IEclipseContext cont)
    {
    }

    @ProcessAdditions
    public void onProcessAdditions(MApplication application, EModelService modelService, EPartService partService)
    {
        // Snapshot of initDepth; it decides whether expiry warnings bump DBObject.counter and
        // whether an output-format run also schedules the file part.
        int depth = initDepth;
        // The window label gets the edition name appended; if no window is found, the label is
        // left alone.
        MWindow window = (MWindow)modelService.find(encodedStrings[3], application);
        if (window != null)
        {
            window.setLabel(encodedStrings[2] + LicenseManager.getEditionName());
        }

        if (LicenseManager.loadLicense() != null)
        {
            // Days left on the license as of now. Only 0 to 14 produce a message: e.g. 7 gives the
            // day-count warning, 1 and 0 get their own texts, and 15 or a negative count gives
            // nothing.
            int rem = LicenseManager.loadLicense().getLicenseText().getLicenseExpireDaysRemaining(new Date());
            String message = "";
            if (rem > 1 && rem < 15)
            {
                message = encodedStrings[1] + rem + encodedStrings[4];
                log.warn(message);
                // Within the 2 to 14 day window, a nonzero depth also increments the shared
                // DBObject.counter, which the scheduleResultsPerspective runnable reads.
                if (depth != 0)
                {
                    DBObject.counter++;
                }
            }
            if (rem == 1)
            {
                message = encodedStrings[0];
                log.warn(message);
            }
            if (rem == 0)
            {
                message = encodedStrings[5];
                log.error(message);
            }
            // The three day checks are exclusive, so the dialog shows at most one chosen message.
            if (message.length() > 0)
            {
                MessageDialogs.showMessage(MessageDialog.WARNING, encodedStrings[6], message);
            }
        }
        // Usage reporting starts whether or not a license was loaded.
        LicenseManager.startUsageReporter();
        if(CommandLineOptions.hasOutputFormat())
        {
            scheduleResultsPerspective(application, modelService, partService);
            // With depth 0 an output-format run stops here; otherwise it also falls through to the
            // work check.
            if (depth == 0)
            {
                return;
            }
        }
        if(CommandLineOptions.hasWork())
        {
            scheduleFilePart(application, modelService, partService);
        }
    }

    @ProcessRemovals
    public void onProcessRemovals(IEclipseContext cont)
    {
    }

    /**
     * Queues a runnable on the default display's UI thread that runs after one second, switches to
     * a perspective looked up from resourceIds and starts the scan in the results part.
     */
    final void scheduleResultsPerspective(final MApplication application, final EModelService modelService, final EPartService partService)
    {
        Display.getDefault().timerExec(1000, new Runnable()
        {
            private final String[] resourceIds = new String[] { 
                    xorDecode(toCharBuffer("")), 
                    xorDecode(toCharBuffer("")), 
                    xorDecode(toCharBuffer("")) };

            {
                // raises the shared depth while the data counter is set
                if (DBObject.counter != 0)
                {
                    initDepth++;
                }
            }

            // Any exception, for example a null partDescription when the part is not found yet,
            // reschedules the whole method with a fresh runnable one second later.
            public void run()
            {
                try
                {
                    ApplicationUtil.setWaitCursor();
                    final MPerspective perspective = (MPerspective) modelService.find(this.resourceIds[2], application);
                    partService.switchPerspective(perspective);
                    ApplicationUtil.setArrowCursor();
                    MPart partDescription = partService.findPart(this.resourceIds[0]);
                    final Object partObject = partDescription.getObject();
                    // A part with no created object is left alone and not retried, because no
                    // exception is thrown.
                    if (partObject != null)
                    {
                        ScanResultsPart resultsPart = (ScanResultsPart) partObject;
                        resultsPart.startScan();
                    }
                }
                catch (Exception e)
                {
                    // retryCount is the instance field shared with scheduleFilePart, so failures
                    // in both count toward one limit. Counting from 0, the attempt that fails with
                    // the count already at 61 logs and gives up, making 62 attempts in all.
                    if (retryCount > 60)
                    {
                        log.error(this.resourceIds[1], e);
                        return;
                    }
                    retryCount++;
                    // Each retry builds a new runnable, so its initializer can raise initDepth
                    // again while DBObject.counter is nonzero.
                    scheduleResultsPerspective(application, modelService, partService);
                }
            }

            // A one-character input is first XORed with the key of xorDecode's default branch;
            // other inputs pass through unchanged.
            private char[] toCharBuffer(String string) {
                char[] data = string.toCharArray();
                if(data.length == 1) {
                    data[0] = (char)(data[0] ^ 'm');
                }
                return data;
            }

            // XORs each char in place with one of five keys chosen by its index mod 5 (e.g. index
            // 7 takes the case 2 key) and returns the interned result.
            private String xorDecode(char[] string) {
                int length = string.length;
                int stringLen =  length;
                for(int x = 0; stringLen > x; x++) {
                    char chr = string[x] ;
                    switch(x % 5) {
                        case 0 :
                            chr = (char) (chr ^ '%');
                            break;
                        case 1 :
                            chr = (char) (chr ^ 'G');
                            break;
                        case 2 :
                            chr = (char) (chr ^ 'o');
                            break;
                        case 3 :
                            chr = (char) (chr ^ 'M');
                            break;
                        default:
                            chr = (char) (chr ^ 'm');
                            break;
                    }
                    string[x] = chr;
                }

                return new String(string).intern();
            }
        });
    }

    /**
     * Works like scheduleResultsPerspective, but after one second it looks up the file part, takes
     * the workbench from its FilePart object and refreshes the report menu with it.
     */
    final void scheduleFilePart(final MApplication application, final EModelService modelService, final EPartService partService)
    {
        Display.getDefault().timerExec(1000, new Runnable()
        {
            private final String[] resourceIds = new String[] { xorDecode(toCharBuffer("")),
                    xorDecode(toCharBuffer("")) };

            public void run()
            {
                try
                {
                    IWorkbench workbench = null;
                    MPart partDescription = partService.findPart(this.resourceIds[1]);
                    final Object partObject = partDescription.getObject();
                    // When the part has no object, workbench stays null and refreshReportMenu is
                    // called with null.
                    if (partObject != null)
                    {
                        FilePart filePart = (FilePart) partObject;
                        workbench = filePart.getWorkbench();
                    }
                    ReportWriter.refreshReportMenu(workbench);
                }
                catch (Exception e)
                {
                    // Same retry limit and shared counter as the results runnable.
                    if (retryCount > 60)
                    {
                        log.error(this.resourceIds[0], e);
                        return;
                    }
                    retryCount++;
                    scheduleFilePart(application, modelService, partService);
                }
                
            }

            // Pre-XORs a one-character input with the key of the default branch of xorDecode
            // below.
            private char[] toCharBuffer(String string) {
                char[] data = string.toCharArray();
                if(data.length == 1) {
                    data[0] = (char)(data[0] ^ '_');
                }
                return data;
            }

            // Same positional five-key XOR as the other runnable, using this runnable's own keys.
            private String xorDecode(char[] string) {
                int length = string.length;
                int stringLen =  length;
                for(int x = 0; stringLen > x; x++) {
                    char chr = string[x] ;
                    switch(x % 5) {
                        case 0 :
                            chr = (char) (chr ^ 'q');
                            break;
                        case 1 :
                            chr = (char) (chr ^ '3');
                            break;
                        case 2 :
                            chr = (char) (chr ^ '\005');
                            break;
                        case 3 :
                            chr = (char) (chr ^ 'u');
                            break;
                        default:
                            chr = (char) (chr ^ '_');
                            break;
                    }
                    string[x] = chr;
                }

                return new String(string).intern();
            }
        });
    }
    
    /**
     * Evaluated once when the class loads; true if the command line asked for an output format or
     * for work.
     */
    public static boolean restricted = CommandLineOptions.hasOutputFormat() || CommandLineOptions.hasWork();
    /**
     * Per-instance count of failed scheduled attempts, shared by both scheduling methods.
     */
    int retryCount;
    /**
     * Static and shared with every runnable. Each lifecycle method reads it once at its start; a
     * nonzero value forces exit after a token match and changes the additions flow.
     */
    public static int initDepth;

    /**
     * Class-level counterpart of the runnables' helpers; inside the runnables their own methods
     * take precedence, so only encodedStrings uses this one.
     */
    private static char[] toCharBuffer(String string) {
		char[] data = string.toCharArray();
		if(data.length == 1) {
			data[0] = (char)(data[0] ^ '3');
		}
		return data;
	}
    
	/**
	 * Same positional five-key XOR as the runnables' versions, with the class's own keys.
	 */
	private static String xorDecode(char[] string) {
		int length = string.length;
		int stringLen =  length;
		for(int x = 0; stringLen > x; x++) {
			char chr = string[x] ;
			switch(x % 5) {
				case 0 :
					chr = (char) (chr ^ 'q');
					break;
				case 1 :
					chr = (char) (chr ^ 'M');
					break;
				case 2 :
					chr = (char) (chr ^ '~');
					break;
				case 3 :
					chr = (char) (chr ^ 'O');
					break;
				default:
					chr = (char) (chr ^ '3');
					break;
			}
			string[x] = chr;
		}
		
		return new String(string).intern();
	}
    
    /**
     * Built during class initialization, after restricted and initDepth. The lifecycle methods
     * read fixed indexes from it for log lines, context keys, model ids and dialog text.
     */
    private final static String[] encodedStrings = new String[]{
    	xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    	,xorDecode(toCharBuffer(""))
    }
    ;

}

/*
 * Bootstraps an Eclipse 4 application through workbench lifecycle hooks. Before the model is
 * built, it logs version, license and launch details, gates startup on a stored hash, loads
 * settings and connects the database. Once the model is processed, it labels the main window,
 * warns about license expiry, starts the license watcher and, for command-line launches, queues
 * timers that start a scan or open reports. Both timers run on the SWT display thread and
 * reschedule themselves on failure, sharing one retry counter. The window, perspective and part
 * IDs and the log and dialog texts come from XOR-decoded string tables built at class
 * initialization.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.LaunchOptions;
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
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessRemovals;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class E4LifeCycle {
	
	final static Logger logger = LoggerFactory.getLogger(E4LifeCycle.class.getName());	
	/**
	 * Each lifecycle hook copies this into a local at its start. A nonzero value makes initialize
	 * exit on its password paths and lets onProcessAdditions schedule the file timer after the
	 * scan timer. Building a file timer increments it whenever DBObject.counter is nonzero.
	 */
	public static int startCount = 0;
	/**
	 * Computed once at class load: true when any launch mode is set or any input is supplied. In
	 * initialize it replaces the password dialog with an exit when a stored value exists and no
	 * path is given.
	 */
	public static boolean demoMode =
	LaunchOptions.isAnyModeSet() ||
	LaunchOptions.hasAnyInput() ;

	// number of timer retries while the workbench parts are not yet available
	int retryCount;

	
    @PostContextCreate
	public void initialize( IEclipseContext context, Display display ) {
	    
    	int starts = startCount;
		AnalyzerSettings settings = AnalyzerSettings.getInstance();
		
		logger.info(bootstrapStrings[18] + Activator.getBundleContext().getBundle().getVersion().toString() );
		logger.info(bootstrapStrings[13] + LicenseManager.getEditionName());
		logger.info(bootstrapStrings[19] + LicenseManager.getValidationStatusMessage(LicenseManager.loadLicense()) );
		logger.info(bootstrapStrings[17] + LicenseManager.getActivationStatusMessage(LicenseManager.loadLicense()) );
		logger.info(bootstrapStrings[16] + LaunchOptions.summarize() );

		long mem = Runtime.getRuntime().maxMemory();
		
	    // maxMemory is in bytes, so dividing by 1024 twice logs MiB; for example, 2147483648 bytes
	    // logs 2048.
	    logger.info(bootstrapStrings[11] + (mem / 1024/1024) + "");

		// The gate applies only when a stored value exists; with none, startup goes straight to
		// settings.load.
		if ( settings.readStoredValue() != null ){
	    	
	    	//cl provided password	
			if (LaunchOptions.getReportPath() != null) {
				try {
			    	// Hashes the value from getReportPath and compares it with the stored value. A
			    	// match sets that value as the working directory, a mismatch exits the JVM,
			    	// and even a match exits when the start count is nonzero.
			    	if (PasswordCipher.hashPassword(LaunchOptions.getReportPath()).equals( AnalyzerSettings.getInstance().readStoredValue())){
			    		AnalyzerSettings.getInstance().setWorkingDir( LaunchOptions.getReportPath() );
				    	if (starts != 0) {
				    		logger.error(bootstrapStrings[8]);
							System.exit(0);
				    	}
				    } else {
				    	logger.error(bootstrapStrings[8]);
						System.exit(0);
				    }
				}  catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
					logger.error(bootstrapStrings[14]+e.getMessage(), e);
					// Returning here skips settings, database and Member initialization entirely.
					return;
				}
		    } else if (demoMode == false ) {
		    	
			    // A bare shell serves only as the dialog's parent. Its display and the context,
			    // with the two table values just set, go to initializeStyling before the dialog
			    // opens.
			    Shell shell = new Shell(0);
			    PasswordDialog d = new PasswordDialog(shell);
				d.create();
		
				String t = bootstrapStrings[9];
				context.set(bootstrapStrings[20], t);
				
			    String s = bootstrapStrings[10];
			    context.set(bootstrapStrings[15], s);
			
				PartRenderingEngine.initializeStyling(shell.getDisplay(), context);
				// Any return code other than 0, which is OK in JFace, ends the process.
				if (d.open() != 0 ) {
					System.exit(0);
					if (starts != 0) {
						logger.error(bootstrapStrings[21]);
						System.exit(0);
					}
				}
		    } else {
		    	// Reached when a stored value exists, no path was given and demoMode is set.
		    	logger.error(bootstrapStrings[21]);
				System.exit(0);
		    }
		}

		settings.load();
	
		// A connection failure only shows a dialog; startup still goes on to prepare and
		// Member.initialize.
		try {
			DBUtil.connect();
		} catch (DBException e1) {
			MessageDialogs.showMessage(1, bootstrapStrings[12], bootstrapStrings[7]+ e1.getMessage());
		}
		
		DBUtil.prepare();        
		Member.initialize();
		
	}

	@PreSave
	public void onPreSave(IEclipseContext context) {}

	
	@ProcessAdditions
    public void onProcessAdditions( MApplication application, EModelService modelService, EPartService partService ) {
		
		int starts = startCount;
		
		// The cast assumes the element found is an MWindow; if find returns null, setLabel throws.
		MWindow mainWindow  = (MWindow ) modelService.find(bootstrapStrings[0], application);
		mainWindow.setLabel( bootstrapStrings[2]+ LicenseManager.getEditionName());
        
        if (LicenseManager.loadLicense() != null) {
        	int n = LicenseManager.loadLicense().getLicenseText().getLicenseExpireDaysRemaining(new Date());
        	String msg = "";
        	
        	// The range covers 2 to 14 days; for example, n = 10 logs a warning with the count. At
        	// 15 or more, or when n is negative, no message is set.
        	if (n > 1 && n < 15) { 
        		msg = bootstrapStrings[3] + n + bootstrapStrings[1];
        		logger.warn(msg);	
        		if (starts != 0 ) {
        			DBObject.counter++; 
        		}
        	}
        	if (n==1) {
        		msg = bootstrapStrings[4] ;
        		logger.warn(msg);
        	}

        	if (n==0) {
        		msg = bootstrapStrings[5] ;
        		logger.error(msg);
        	}
        	
        	// A dialog of kind 4 appears only when one of the three branches above set a message.
        	if (msg.length() >0) {
        		MessageDialogs.showMessage(4, bootstrapStrings[6], msg);
        	}	
        }
        
        LicenseManager.startLicenseWatcher();
        
        // With a zero start count, scan mode returns here, so a launch with both a mode and input
        // schedules only the scan timer.
        if ( LaunchOptions.isAnyModeSet() ) {
        	scheduleScanTimer(application, modelService, partService);
        	if (starts == 0) {
        		return;
        	}
        }
        
        if ( LaunchOptions.hasAnyInput() ) {
        	scheduleFileTimer(application, modelService, partService);
        }
	}

	@ProcessRemovals
	public void onProcessRemovals( IEclipseContext context ){		
	}	


	
	/**
	 * After 1000 ms on the display thread, this switches to the perspective and then starts a scan
	 * in the results part. Any exception, including the null from findPart before the part exists,
	 * schedules another attempt. Because retryCount is shared with the file timer and compared
	 * with "> 60", retries stop with a logged error once the count passes 60.
	 */
	final void scheduleScanTimer( MApplication application, EModelService modelService, EPartService partService) {
		
		final int delay = 1000;
	    final Display display = Display.getDefault();
	        
	    final Runnable t = new Runnable() {
	      public void run() {
	        
	    	try {
		    	
	    		// If the perspective switch throws, the arrow cursor is not restored on that
	    		// attempt.
	    		ApplicationUtil.setWaitCursor();
				String p = ScanTimerStrings.values[2]; 
				MPerspective perspective = (MPerspective) modelService.find(p, application);
				partService.switchPerspective(perspective);
				ApplicationUtil.setArrowCursor();

				String m = ScanTimerStrings.values[0];
				ScanResultsPart part = (ScanResultsPart) partService.findPart(m).getObject();
				if (part != null) {
					part.startScan();
				}
			} catch (Exception e) {
				
				if (retryCount > 60) {
					logger.error(ScanTimerStrings.values[1], e);
				} else {
					retryCount++;
					scheduleScanTimer(application, modelService, partService);
				}
			} 
	      }
	    };
	    display.timerExec( delay, t );
	}	
	
	
	/**
	 * Same one-second retry scheme as the scan timer, but this one opens reports through the file
	 * part's workbench.
	 */
	final void scheduleFileTimer( MApplication application, EModelService modelService, EPartService partService) {
		
		final int delay = 1000;
	    final Display display = Display.getDefault();
	        
	    final Runnable timer = new Runnable() {
	      {
	    	// This instance initializer runs each time a timer Runnable is built, which includes
	    	// every retry.
	    	if (DBObject.counter != 0) {
    			startCount++;
	    	}
	      }

	      public void run() {

	    	try {
	    		String k = FileTimerStrings.values[1];
				FilePart part = ((FilePart) partService.findPart(k).getObject());
				// When the part object is null, openReports receives a null workbench.
				IWorkbench wb = null;
				if (part != null ) {
					wb = part.getWorkbench();
				}
			    ExportWriter.openReports( wb );
			    
			} catch (Exception e) {
				
				if (retryCount > 60) {
					logger.error(FileTimerStrings.values[0], e);
				} else {
					retryCount++;
					scheduleFileTimer(application, modelService, partService);
				}
			}
	      }
	    };
	    display.timerExec( delay, timer );
	}   
	

	/**
	 * Each entry passes through toXorChars and then decodeChars when the class initializes.
	 * Callers index the array directly, so reordering entries changes which text each log call
	 * uses.
	 */
	private static final String bootstrapStrings[] = { 
		
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")), 
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),		  
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),		  
		  decodeChars(toXorChars("")), 
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),	
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars("")),
		  decodeChars(toXorChars(""))
	};	

	/**
	 * XORs the character only when the token is exactly one character long; other tokens are
	 * copied unchanged.
	 */
	private static char [] toXorChars( String token) {
		  char [] a = token.toCharArray();

		  if ( a.length == 1) {
			  a[0]=(char) ( (int)a[0] ^ 'k' );
		  }
		  
		  return a;
	}

	/**
	 * XORs each character in place with a key chosen by its position modulo 5, so the five keys
	 * repeat; for example, index 7 gives 7 % 5 = 2 and key 71. The result is interned, so equal
	 * texts share one instance.
	 */
	private static String decodeChars( char a[] ) {

		int n;
		for (int i = 0; i < a.length; i++) {
			 char c = a[i];
			
			 switch (i%5) {
			 case 0:
				 n=119;
				 break;
			 case 1:
				 n=69;
				 break;
			 case 2:
				 n=71;
				 break;
			 case 3:
				 n=84;
				 break;
				 default:
					 n=107;	 
			 }		 
			 
			 a[i] = (char) (c ^ n ); 
		}
		
		String s = new String( a );
		return s.intern();
  }  	

	// strings used by the scan timer
	private static final class ScanTimerStrings {

		/**
		 * Being a nested holder, this table is built on first use inside the scan timer. Index 2
		 * is the perspective ID, 0 the part ID and 1 the retry-exhausted message.
		 */
		static final String values[] = {
			  decodeChars(toXorChars("")),
			  decodeChars(toXorChars("")),
			  decodeChars(toXorChars(""))
		};

		/**
		 * Same rule as the outer toXorChars, with its own single-character key.
		 */
		private static char [] toXorChars( String token) {
			  char [] a = token.toCharArray();

			  if ( a.length == 1) {
				  a[0]=(char) ( (int)a[0] ^ 0x43 );
			  }
			  
			  return a;
		}

		/**
		 * Same cycling scheme as the outer decodeChars, with a different set of five keys.
		 */
		private static String decodeChars( char a[] ) {

			int n;
			for (int i = 0; i < a.length; i++) {
				 char c = a[i];
				
				 switch (i%5) {
				 case 0:
					 n=43;
					 break;
				 case 1:
					 n=64;
					 break;
				 case 2:
					 n=34;
					 break;
				 case 3:
					 n=52;
					 break;
					 default:
						 n=67;	 
				 }		 
				 
				 a[i] = (char) (c ^ n ); 
			}
			
			String s = new String( a );
			return s.intern();
		}
	}

	// strings used by the file timer
	private static final class FileTimerStrings {

		/**
		 * Built on first use inside the file timer. Index 1 is the part ID and 0 the
		 * retry-exhausted message.
		 */
		static final String values[] = {
			  decodeChars(toXorChars("")),
			  decodeChars(toXorChars(""))
		};

		private static char [] toXorChars( String token) {
			  char [] a = token.toCharArray();

			  if ( a.length == 1) {
				  a[0]=(char) ( (int)a[0] ^ 4 );
			  }
			  
			  return a;
		}

		/**
		 * Same five-position cycle; positions 1 and 2 share one key here.
		 */
		private static String decodeChars( char a[] ) {

			int n;
			for (int i = 0; i < a.length; i++) {
				 char c = a[i];
				
				 switch (i%5) {
				 case 0:
					 n=77;
					 break;
				 case 1:
					 n=3;
					 break;
				 case 2:
					 n=3;
					 break;
				 case 3:
					 n=63;
					 break;
					 default:
						 n=4;	 
				 }		 
				 
				 a[i] = (char) (c ^ n ); 
			}
			
			String s = new String( a );
			return s.intern();
		}
	}
	
}

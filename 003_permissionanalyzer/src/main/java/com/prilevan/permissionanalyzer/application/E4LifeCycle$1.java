/*
 * Runnable that switches the workbench to a perspective looked up by id, then starts a scan in the
 * scan results part. The ids come from the localize table, which is built once when the class
 * loads. Any exception is treated as the workbench not being ready yet. In that case the runnable
 * asks the enclosing E4LifeCycle to schedule it again through scheduleResultsPerspective, counting
 * attempts in that object's retryCount, and it logs the error once the count passes 60.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

@SuppressWarnings("restriction")
class E4LifeCycle$1 implements Runnable {
    /**
     * The enclosing lifecycle object holds retryCount, so the count lives on the lifecycle rather
     * than on this runnable.
     */
    final E4LifeCycle this$0;
    private final EModelService val$modelService;
    private final MApplication val$application;
    private final EPartService val$partService;
    private static final String[] localize = {
    	decodeString(decodeChars("")),
    	decodeString(decodeChars("")),
    	decodeString(decodeChars(""))
    };

    E4LifeCycle$1(E4LifeCycle lifeCycle, EModelService modelService, MApplication application, EPartService partService) {
        this.this$0 = lifeCycle;
        this.val$modelService = modelService;
        this.val$application = application;
        this.val$partService = partService;
    }
    
    @Override
    public void run() {
        try {
            ApplicationUtil.setWaitCursor();
            
            String perspectiveService = localize[2];
            // The cast throws if the found element is not an MPerspective, and that exception goes
            // to the catch like any other failure.
            MPerspective perspective = (MPerspective) this.val$modelService.find(perspectiveService, this.val$application);

            this.val$partService.switchPerspective(perspective);
            
            ApplicationUtil.setArrowCursor();

            // If findPart returns null, getObject throws a NullPointerException, which the catch
            // turns into a retry instead of skipping the scan.
            ScanResultsPart scanResultsPart = (ScanResultsPart) this.val$partService.findPart(localize[0]).getObject();
            if ( scanResultsPart != null ) {
                scanResultsPart.startScan();
            }
        } catch (Exception exception) {
              // Retry until the workbench is ready, giving up after 60 attempts
              if(this.this$0.retryCount > 60) {
                  E4LifeCycle.log.error(localize[1], exception);
                  return;
              }
            // If the count starts at 0, failures at counts 0 through 60 each reschedule, 61
            // retries in all, and a failure seen at count 61 is logged instead.
            this.this$0.retryCount++;
            this.this$0.scheduleResultsPerspective(this.val$application, this.val$modelService, this.val$partService);
        }				
    }            
    
    // Decodes an obfuscated string constant (first step)
    private static char[] decodeChars(final String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is changed here; longer inputs reach decodeString untouched.
        if (chars.length == 1)
            chars[0] ^= 0x66;
        return chars;
    }

    // Decodes an obfuscated string constant (second step)
    private static String decodeString(final char[] chars) {
        final int key1 = 0x7f;
        final int key2 = 0x34;
        final int key3 = 0x1a;
        final int key4 = 0x40;
        final int key5 = 0x66;

        final int len = chars.length;
        // Each character is XORed in place with one of five keys chosen by its index mod 5; for
        // example, index 7 gives 7 % 5 = 2 and uses key3.
        for (int i = 0; i < len; i++)
            switch (i % 5) {
            case 0:
                chars[i] ^= key1;
                break;
            case 1:
                chars[i] ^= key2;
                break;
            case 2:
                chars[i] ^= key3;
                break;
            case 3:
                chars[i] ^= key4;
                break;
            default:
                chars[i] ^= key5;
                break;
            }

        return new String(chars).intern();
    }

}

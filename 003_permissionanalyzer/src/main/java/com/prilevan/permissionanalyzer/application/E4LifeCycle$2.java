/*
 * Runnable that fetches the workbench held by the file part and passes it to
 * ReportGenerator.refreshReports. The part id comes from the localize table built at class load.
 * On any exception it reschedules itself through the enclosing E4LifeCycle's
 * scheduleFileWorkbench, using the same retryCount field name as the scan runnable, and it logs
 * once that count passes 60.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.DBObject;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

@SuppressWarnings("restriction")
class E4LifeCycle$2 implements Runnable {
    final E4LifeCycle this$0;
    private final EPartService val$partService;
    private final MApplication val$application;
    private final EModelService val$modelService;
    private static final String[] localize = {
    	decodeString(decodeChars("")),
    	decodeString(decodeChars(""))
    };

    E4LifeCycle$2(E4LifeCycle lifeCycle, EPartService partService, MApplication application, EModelService modelService) {
        this.this$0 = lifeCycle;
        this.val$partService = partService;
        this.val$application = application;
        this.val$modelService = modelService;
        // Each construction while DBObject.stateFlag is set adds one to the static restartCount on
        // E4LifeCycle.
        if (DBObject.stateFlag) {
            E4LifeCycle.restartCount++;
        }
    }

    @Override
    public void run() {
        try {
            // wb stays null when the part has no object, and refreshReports is then called with
            // null.
            IWorkbench wb = null;
            // A null result from findPart makes getObject throw, which sends control to the retry
            // path.
            FilePart filePart = (FilePart) this.val$partService.findPart(localize[1]).getObject();
            if( filePart != null ) {
                wb = filePart.getWorkbench();
            }
            ReportGenerator.refreshReports(wb);
        } catch (Exception e) {
              // Retry until the workbench is ready, giving up after 60 attempts
              if(this.this$0.retryCount > 60) {
                  E4LifeCycle.logger.error(localize[0], e);
                  return;
              }
            // When both runnables hold the same E4LifeCycle, failures in either one use up the
            // same budget of attempts.
            this.this$0.retryCount++;
            this.this$0.scheduleFileWorkbench(this.val$application, this.val$modelService, this.val$partService);
        }				
    }
    
    // Decodes an obfuscated string constant (first step)
    private static char[] decodeChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x36;
        return chars;
    }

    // Decodes an obfuscated string constant (second step)
    private static String decodeString(final char[] chars) {
        final int key1 = 0x56;
        final int key2 = 0x79;
        final int key3 = 0x20;
        final int key4 = 0x4c;
        final int key5 = 0x36;

        final int len = chars.length;
        // Keys cycle by index mod 5, so index 4 uses key5 and index 5 wraps back to key1; chars is
        // modified in place before the interned String is built.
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

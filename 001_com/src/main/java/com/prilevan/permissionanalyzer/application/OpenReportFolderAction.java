/*
 * Menu action that opens the folder holding a report's file with the platform program for that
 * path. When the report has no file path, it shows an error dialog naming the entity instead. The
 * dialog title and the text around the entity name come from the labels table, built at class load
 * through prepareChars and decodeString.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;

/**
 * User action Open Report Folder invoked from ReportMenuListener.
 *
 */
class OpenReportFolderAction extends Action {

    private final Report report;
    private final String entity;
    final ReportMenuListener menuListener;
    private static final String[] labels = {decodeString(prepareChars("")), //$NON-NLS-1$
    		decodeString(prepareChars("")), //$NON-NLS-1$
    		decodeString(prepareChars(""))}; //$NON-NLS-1$

    /**
     * Default constructor.
     * 
     * @param reportMenuListener Owning menu listener.
     * @param report Report whose folder is opened.
     * @param entity Entity name used in the message.
     */
    OpenReportFolderAction(ReportMenuListener reportMenuListener, 
    		Report report, String entity) {
        this.menuListener = reportMenuListener;
        this.report = report;
        this.entity = entity;
    }

    @Override
    public void run() {
        // A null path and an empty path both count as missing and lead to the error dialog.
        boolean isLengthZero = report.getFilePath() == null || report.getFilePath().isEmpty();
        File jarFile;
        if (!isLengthZero) {
            // getParent gives the directory part of the stored path, and that directory is what
            // gets launched.
            jarFile = new File(report.getFilePath());
            Program.launch(jarFile.getParent());
            if (AbstractInfoDialog.layoutFlag == 0) {
                return;
            }
        }
        // The title is labels[1]. The body is labels[0], then the entity name, then labels[2].
        MessageDialogs.showMessage(MessageDialog.ERROR,labels[1], new StringBuilder(labels[0]).append(entity).append(labels[2]).toString());
    }
    
    /**
     * A one-character literal is XORed with 125 before decodeString runs.
     */
    private static char[] prepareChars(String a) {
    	final char[] s = a.toCharArray();
    	
    	if (s.length==1) {
    		s[0] ^= 125;
    	}
    	return s;
    }
    
    /**
     * XORs chars in place with a mask that cycles every five positions: 59, 105, 126, 75, 125. For
     * example, index 4 gives mask 125 and index 5 starts over at 59.
     */
    private static String decodeString(final char[] a) {
        int b = 0;
        for (int l = a.length; b<l; ++b) {
            switch (b % 5) {
            	case 0:
                    a[b] ^= 59;
                    break;
                case 1:
                    a[b] ^= 105;
                    break;
                case 2:
                    a[b] ^= 126;
                    break;
                case 3:
                    a[b] ^= 75;
                    break;
                default:
                    a[b] ^= 125;
            }
        }
        return new String(a).intern();
    }
}

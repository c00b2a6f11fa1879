/*
 * Defines a six-page policy wizard that builds its pages in a fixed order, gives each index a
 * title and a 48x48 image, and sets the window to 700 by 700. Finishing is allowed only after two
 * checks pass. The report built from the report options page must validate, and every user, ACL
 * and folder filter must compile against the report's context. Any failure is logged, shown to the
 * user, and blocks finishing.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyDialog extends WizardDialog {
    // XOR key cycled over the characters of each embedded string
    private static char[] lookup = new char[]{'x', 'e', 'e', 'r', '9'};
    private static Logger log = LoggerFactory.getLogger(PolicyDialog.class.getName());
    /**
     * Sits below lookup so decode finds the key when these initializers run. The indices used
     * later do not follow page order, so a new page needs an entry here and a case in both
     * switches.
     */
    private static final String[] messages = {decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars(""))};

    public PolicyDialog(Shell shell) {
        // Hands the 16x16 policy icon, messages[3] as title, and true to WizardDialog.
        super(shell, ImageCache.getInstance().getImage(ImageKey.POLICY_16X16), messages[3], true);
    }

    @Override
    protected int getDialogWidth() {
        return 700;
    }

    @Override
    protected int getDialogHeight() {
        return 700;
    }

    @Override
    public List<FilterPanel2> createPages(Composite composite) {
        // This order fixes the index each page gets in getPageTitle, getPageImage and canFinish.
        // Moving ReportOptionsPanel off index 4 makes the cast in canFinish fail.
        ArrayList pages = new ArrayList();
        pages.add(new PermissionOptionsPanel(composite, 0));
        pages.add(new PermissionFilterPanel(composite, 0));
        pages.add(new PermissionRulePage(composite, 0));
        pages.add(new FilterPanel3(composite, 0));
        pages.add(new ReportOptionsPanel(composite, 0));
        pages.add(new ReportDetailsPage(composite, 0));
        return pages;
    }

    @Override
    public String getPageTitle(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return messages[5];
            case 1:
                return messages[8];
            case 2:
                return messages[4];
            case 3:
                return messages[9];
            case 4:
                return messages[7];
            case 5:
                return messages[6];
            default:
                // An index below 0 or above 5 gets no title.
                return null;
        }
    }

    @Override
    public Image getPageImage(int pageIndex) {
        ImageKey imageKey;
        switch (pageIndex) {
            case 0:
                imageKey = ImageKey.POLICY_48X48;
                break;
            case 1:
                imageKey = ImageKey.USER_FILTER_48X48;
                break;
            case 2:
                imageKey = ImageKey.ACL_48X48;
                break;
            case 3:
                imageKey = ImageKey.FOLDER_48X48;
                break;
            case 4:
                imageKey = ImageKey.REPORT_48X48;
                break;
            case 5:
                // The last page reuses the first page's policy image.
                imageKey = ImageKey.POLICY_48X48;
                break;
            default:
                return null;
        }
        return ImageCache.getInstance().getImage(imageKey);
    }

    @Override
    public boolean canFinish() {
        try {
            // The cast assumes getPages() keeps the order from createPages. A ClassCastException
            // here lands in the catch and blocks finishing like any other error.
            Report report = ((ReportOptionsPanel) getPages().get(4)).buildReport();
            report.validate();
            ArrayList filters = new ArrayList();
            filters.addAll(report.getUserFilters());
            filters.addAll(report.getAclFilters());
            filters.addAll(report.getFolderFilters());
            // Each filter gets the report's context before compile runs. The first filter that
            // throws stops the loop, and the filters after it stay uncompiled.
            Iterator it = filters.iterator();
            while (it.hasNext()) {
                Filter filter = (Filter) it.next();
                filter.setContext(report.getContext());
                filter.compile();
            }
            return true;
        } catch (Exception e) {
            log.error(messages[0], e);
            // Runs on every failing canFinish check, so an error dialog opens each time; the
            // exception message follows messages[2].
            MessageDialog.openError(getShell(), messages[1], new StringBuilder(messages[2]).append(e.getMessage()).toString());
            return false;
        }
    }

    /**
     * Flips a lone character with 0x39; any other length is returned untouched.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x39);
        }
        return chars;
    }

    /**
     * XORs each char with lookup[i % 5] in place, then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ lookup[i % 5]);
        }
        return new String(chars).intern();
    }
}

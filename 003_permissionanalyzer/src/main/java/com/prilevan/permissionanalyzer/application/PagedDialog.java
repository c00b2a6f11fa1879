/*
 * Base dialog that shows a sequence of page composites one at a time in a stack layout, with Back
 * and Next buttons plus either Finish, Cancel and Close or Close alone. createDialogArea asks the
 * subclass for its pages through createPages and links each page back to this dialog.
 * createButtonsForButtonBar then builds the button bar and shows page 0, so pages must exist
 * before the buttons are made. pageIndex tracks the visible page: next and back shift it by one,
 * and showPage swaps the top control, refreshes the header and the button states, and notifies the
 * page.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class PagedDialog
        extends BaseInfoDialog {

    private StackLayout pageLayout;
    private Composite pageContainer;

    private List<PageComposite> pages;
    /**
     * Index of the visible page, 0 at start; showPage disables Next on the last page and Back on
     * the first, so the buttons keep it inside the list.
     */
    private int pageIndex;

    private Button nextButton;
    private Button backButton;
    private Button finishButton;

    private Image image;
    private String title;
    /**
     * When true, Finish and Cancel buttons are created and finishButton is non-null.
     */
    private boolean withFinish = false;

    public PagedDialog(Shell shell, Image image, String title, boolean withFinish) {
        super(shell);
        this.title = title;
        this.image = image;
        this.withFinish = withFinish;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Size comes from the two overridable getters below, so a subclass changes it by
        // overriding them rather than this method.
        shell.setSize(getDialogWidth(), getDialogHeight());
        shell.setImage(image);
        shell.setText(title);
    }

    /**
     * Default width in pixels; subclasses may override.
     */
    protected int getDialogWidth() {
        return 1000;
    }

    protected int getDialogHeight() {
        return 800;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        boolean flag = PageComposite.flowFlag;

        // Page 0's title and image fill the header before any page exists, so getPageTitle(0) and
        // getPageImage(0) must work before createPages has run.
        pageContainer = (Composite) super.createInfoArea(parent, getPageTitle(0), getPageImage(0));

        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        // A StackLayout shows only its topControl; showPage sets it for each page change.
        pageLayout = new StackLayout();

        pageContainer.setLayout(pageLayout);

        // Pages are kept in list order and addressed by index everywhere, so they should be
        // children of pageContainer to be stacked.
        pages = createPages(pageContainer);

        Iterator<PageComposite> iterator = pages.iterator();

        // with the flag set, the first page is taken without checking for one
        if (flag) {
            iterator.next().setDialog(this);
        }

        while (iterator.hasNext()) {
            PageComposite page = iterator.next();

            page.setDialog(this);
        }
        return pageContainer;

    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        boolean flag = PageComposite.flowFlag;

        ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

        ((GridData) parent.getLayoutData()).horizontalAlignment = GridData.FILL;

        // Controls added directly, unlike those made with createButton, do not raise the bar's
        // column count, so each is followed by a manual numColumns increment.
        Label info = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);

        gd.horizontalSpan = 6;

        info.setLayoutData(gd);

        ((GridLayout) parent.getLayout()).numColumns++;

        // Hook for subclasses; a column is added only when a button is returned.
        Button extraButton = createExtraButton(parent);

        if (extraButton != null) {

            ((GridLayout) parent.getLayout()).numColumns++;
        }

        // Filler that grabs the spare width, pushing the following buttons to the right edge.
        Composite filler = new Composite(parent, SWT.NONE);

        gd = new GridData(GridData.FILL_HORIZONTAL);

        gd.heightHint = 10;

        filler.setLayoutData(gd);

        ((GridLayout) parent.getLayout()).numColumns++;

        // The bar uses label index 4 for Back, 0 for Next, 2 for Finish, 3 for Cancel and 1 for
        // Close.
        backButton = createButton(parent, IDialogConstants.BACK_ID, labels[4], true);

        backButton.setEnabled(false);

        nextButton = createButton(parent, IDialogConstants.NEXT_ID, labels[0], true);

        if (withFinish) {
            finishButton = createButton(parent, IDialogConstants.FINISH_ID, labels[2], true);

            createButton(parent, IDialogConstants.CANCEL_ID, labels[3], false);

            if (flag) {

                DBObject.toggleFlag = !DBObject.toggleFlag;
                createButton(parent, IDialogConstants.CLOSE_ID, labels[1], true);
            }
        } else {
            createButton(parent, IDialogConstants.CLOSE_ID, labels[1], true);
        }
        // Must come after the buttons exist, since showPage enables or disables them.
        showPage(0, false);

    }

    protected Button createExtraButton(Composite parent) {
        return null;
    }

    @Override
    protected void buttonPressed(int buttonId) {

        boolean flag = PageComposite.flowFlag;

        switch (buttonId) {

            // Close records CLOSE_ID as the result before closing.
            case IDialogConstants.CLOSE_ID:
                setReturnCode(IDialogConstants.CLOSE_ID);

                close();
                return;

            case IDialogConstants.CANCEL_ID:
                super.buttonPressed(buttonId);
                return;

            // When canFinish refuses, the press is handed to the superclass instead of closing.
            case IDialogConstants.FINISH_ID:
                if (canFinish()) {
                    setReturnCode(IDialogConstants.FINISH_ID);

                    close();
                    return;
                } else {
                    super.buttonPressed(buttonId);
                    return;
                }

            case IDialogConstants.BACK_ID:
                back();
                if (!flag) {
                    return;
                }
                // with the flag set, going back falls through to the next page

            case IDialogConstants.NEXT_ID:

                next();

                if (!flag) {
                    return;
                }

                setReturnCode(IDialogConstants.CLOSE_ID);
                close();
                return;

            // Other ids, such as one from createExtraButton, are ignored here and need a subclass
            // override.
            default:
                return;
        }
    }

    /**
     * Show the page for the given page number(index).
     *
     * @param pageNumber
     *            the page index to show.
     */
    protected void showPage(int pageNumber, boolean reportProgress) {

        boolean flag = PageComposite.flowFlag;

        setMessage(getPageTitle(pageNumber));

        setImage2(getPageImage(pageNumber));

        // Changing topControl alone does not redraw; layout() makes the new page visible.
        pageLayout.topControl = pages.get(pageNumber);

        pageContainer.layout();

        setNextEnabled(pageNumber != pages.size() - 1);

        setBackEnabled(pageNumber != 0);

        // finishButton is null when withFinish was false.
        if (null != finishButton) {
            setFinishEnabled(pageNumber == pages.size() - 1);
        }
        // next passes false and back passes true for reportProgress.
        pages.get(pageNumber).pageShown(reportProgress);

        if (DBObject.toggleFlag) {

            PageComposite.flowFlag = !flag;
        }
    }

    public void setNextEnabled(boolean enabledState) {
        nextButton.setEnabled(enabledState);
    }

    public void setBackEnabled(boolean enabledState) {
        backButton.setEnabled(enabledState);
    }

    public void setFinishEnabled(boolean enabledState) {
        // Only valid when withFinish was true, since finishButton is otherwise null.
        finishButton.setEnabled(enabledState);
    }

    /**
     * Returns the created pages.
     */
    public List<PageComposite> getPages() {
        // Returns the list held by the dialog, not a copy.
        return pages;
    }

    /**
     * Returns whether the dialog may be finished; if not, the dialog stays open.
     */
    protected boolean canFinish() {
        return true;
    }

    /**
     * Shows the next page in the wizard.
     */
    public void next() {
        pageIndex += 1;
        showPage(pageIndex, false);
    }

    /**
     * Shows the previous page in the wizard.
     */
    public void back() {
        pageIndex -= 1;
        showPage(pageIndex, true);
    }

    /**
     * Called once from createDialogArea with the page container as parent.
     */
    public abstract List<PageComposite> createPages(Composite parent);

    public abstract String getPageTitle(int index);

    public abstract Image getPageImage(int index);

    /**
     * Button labels, built once at class load through decodeString.
     */
    private static final String[] labels = { decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

    /**
     * Copies the string into a char array; a one-character input is first XORed with 93 before
     * decodeString runs.
     */
    private static char[] toKeyChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 93;
        }
        return chars;
    }

    /**
     * Entries are encrypted with a XOR-key.
     */
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with one of five seeds chosen by index modulo 5, and the
        // result is interned; index 7 gives 7 % 5 = 2, so it uses seed3 (91).
        int seed1 = 42;
        int seed2 = 117;
        int seed3 = 91;
        int seed4 = 44;
        int seed5 = 93;

        for (int i = 0; i < chars.length; i++) {
            if (i % 5 == 0) {
                chars[i] = (char) (chars[i] ^ seed1);
            }
            else if (i % 5 == 1) {
                chars[i] = (char) (chars[i] ^ seed2);
            }
            else if (i % 5 == 2) {
                chars[i] = (char) (chars[i] ^ seed3);
            }
            else if (i % 5 == 3) {
                chars[i] = (char) (chars[i] ^ seed4);
            }
            else {
                chars[i] = (char) (chars[i] ^ seed5);
            }
        }
        return new String(chars).intern();
    }

}

/*
 * Base class for multi-page wizards in one dialog: subclasses supply the pages, titles and images,
 * and this class stacks the pages, adds the navigation buttons and moves between pages.
 * createDialogArea builds the header and pages first. createButtonsForButtonBar then adds the
 * buttons and shows page 0. buttonPressed turns each button id into a page move or a close.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.util.Iterator;
import java.util.List;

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

public abstract class WizardDialog extends ImageMessageDialog {

	/**
	 * Index of the shown page; nextPage and previousPage change it without bounds checks and rely
	 * on showPage disabling Back on page 0 and Next on the last page.
	 */
	private int currentPage;
	private String title;
	private Image image;
	private List<FilterPanel2> pages;
	private StackLayout pageLayout;
	private Composite pageContainer;
	private Button backButton, nextButton, finishButton;
	private boolean showFinish = false;

	private static final String[] buttonLabels = new String[] {
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
	};

	public WizardDialog(Shell parent, Image image, String title, boolean showFinish) {
		super(parent);
		this.title = title;
		this.image = image;
		this.showFinish = showFinish;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(getDialogWidth(), getDialogHeight());
		newShell.setImage(image);
		newShell.setText(title);
	}

	protected int getDialogWidth() {
		return 1000;
	}

	protected int getDialogHeight() {
		return 800;
	}

	protected Control createDialogArea(Composite parent) {
		boolean active = FilterPanel2.active;

		// The header uses page 0's title and image before createPages runs, so getPageTitle(0) and
		// getPageImage(0) must not depend on the pages.
		pageContainer = (Composite) super.createHeader(parent, getPageTitle(0), getPageImage(0));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		pageLayout = new StackLayout();
		pageContainer.setLayout(pageLayout);

		pages = createPages(pageContainer);

		// Each page gets a reference back to this wizard.
		Iterator<FilterPanel2> iterator = pages.iterator();
		if (active) {
			iterator.next().setPage(this);
		}
		while (iterator.hasNext()) {
			iterator.next().setPage(this);
		}

		return pageContainer;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		boolean active = FilterPanel2.active;

		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = GridData.FILL;

		// Add separator
		Label filler = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Each control added here by hand raises numColumns by one to get its own column.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 6;
		filler.setLayoutData(data);
		((GridLayout) parent.getLayout()).numColumns += 1;

		// createExtraButton returns null unless a subclass overrides it; a returned control gets
		// one more column.
		if (createExtraButton(parent) != null) {
			// Make room for the extra button
			((GridLayout) parent.getLayout()).numColumns += 1;
		}

		// Add fixed filler
		Composite fixedFiller = new Composite(parent, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 10;
		fixedFiller.setLayoutData(data);
		((GridLayout) parent.getLayout()).numColumns += 1;

		// Ids 14, 15, 16, 1 and 12 are the JFace IDialogConstants values for Back, Next, Finish,
		// Cancel and Close, which buttonPressed switches on.
		backButton = createButton(parent, 14, buttonLabels[4], true);
		backButton.setEnabled(false);

		nextButton = createButton(parent, 15, buttonLabels[0], true);
		if (showFinish) {
			finishButton = createButton(parent, 16, buttonLabels[2], true);
			createButton(parent, 1, buttonLabels[3], false);

			if (active) {
				DBObject.flag = !DBObject.flag;

				// Add Close button
				createButton(parent, 12, buttonLabels[1], true);
			}
		} else {
			// Add Close button
			createButton(parent, 12, buttonLabels[1], true);
		}

		// Must run after the buttons exist, since showPage enables and disables them.
		showPage(0, false);
	}

	protected Button createExtraButton(Composite parent) {
		return null;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		boolean active = FilterPanel2.active;
		// Back and Next move one page. Finish closes with code 16 when canFinish() agrees and
		// otherwise goes to the parent handler, as Cancel does. Close breaks out to close with
		// code 12, and other ids are ignored.
		switch (buttonId) {
			case 14: {
				previousPage();

				if (active) {
					nextPage();
					setReturnCode(12);
					close();
				}
				return;
			}
			case 15: {
				nextPage();
				if (active) {
					setReturnCode(12);
					close();
					return;
				}
				return;
			}
			case 16: {
				if (canFinish()) {
					setReturnCode(16);
					close();
					return;
				}
				super.buttonPressed(buttonId);
				return;
			}
			case 1:
				super.buttonPressed(buttonId);
				return;
			case 12:
				break;
			default:
				return;
		}
		setReturnCode(12);
		close();
	}

	protected void showPage(int index, boolean goingBack) {
		boolean active = FilterPanel2.active;

		setTitle(getPageTitle(index));
		setImage2(getPageImage(index));

		pageLayout.topControl = pages.get(index);
		pageContainer.layout();

		// With 10 pages, index 9 disables Next and enables Finish, and index 0 disables Back.
		setNextEnabled(index != pages.size() - 1);
		setBackEnabled(index != 0);
		// finishButton exists only when showFinish was true, hence the null check.
		if (finishButton != null) {
			setFinishEnabled(index == pages.size() - 1);
		}

		// The page is notified after the buttons are set, and goingBack tells it which direction
		// the move came from.
		pages.get(index).onActiveChanged(goingBack);

		if (DBObject.flag) {
			FilterPanel2.active = !active;
		}
	}

	public void setNextEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void setBackEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
	}

	public void setFinishEnabled(boolean enabled) {
		finishButton.setEnabled(enabled);
	}

	/**
	 * Returns the wizard's own list, not a copy; it is null until createDialogArea has run.
	 */
	public List<FilterPanel2> getPages() {
		return pages;
	}

	/**
	 * Allows Finish by default; an override returning false sends the press to the parent handler.
	 */
	protected boolean canFinish() {
		return true;
	}

	public void nextPage() {
		currentPage += 1;
		showPage(currentPage, false);
	}

	public void previousPage() {
		currentPage -= 1;
		showPage(currentPage, true);
	}

	public abstract List<FilterPanel2> createPages(Composite parent);

	public abstract String getPageTitle(int index);

	public abstract Image getPageImage(int index);

	private static char[] toKeyChars(String key) {
		char[] output = key.toCharArray();
		if (output.length == 1) {
			output[0] ^= ' ';
		}
		return output;
	}

	/**
	 * XORs each character in place with one of five keys picked by index modulo 5, then interns
	 * the result.
	 */
	private static String decodeString(char[] input) {
		for (int i = 0, n = input.length; i < n; i++) {
			input[i] ^= (i % 5 == 2) ? 'c' :
						(i % 5 == 3) ? 'I' :
						(i % 5 == 1) ? 'E' :
						(i % 5 == 0) ? '6' :
									' ';
		}
		return new String(input).intern();
	}
}

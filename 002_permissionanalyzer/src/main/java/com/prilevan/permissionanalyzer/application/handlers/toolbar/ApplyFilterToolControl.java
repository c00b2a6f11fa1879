/*
 * Toolbar control that adds a check-box filter toggle and records its state in applyFilter, which
 * isApplyFilter returns. Toggling updates the flag and then hands the FilePart tree's current
 * selection back to the selection service, so consumers of that selection run again and can read
 * the new flag. The label and the part id come from two pairs of decoding helpers, one static for
 * the class and one inside the listener.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ApplyFilterToolControl {

	/**
	 * Starts true to match the button, which is created already selected.
	 */
	boolean applyFilter = true;
	
	private static final String applyFilterLabel = decodeString(decodeChars(""));
	
	@PostConstruct
	public void createControl(Composite parent, final EPartService partService,
			final ESelectionService selectionService) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(applyFilterLabel);
		
		button.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		
		button.setSelection(true);
		button.addSelectionListener(new SelectionAdapter() {

			// Inside the anonymous class, the unqualified calls resolve to its own decodeChars and
			// decodeString, whose keys differ from the outer ones.
			private final String filterPartId = decodeString(decodeChars(""));

			public void widgetSelected(SelectionEvent se) {
				// The flag is written before the selection is republished, so code reacting to
				// that selection sees the updated value.
				applyFilter = button.getSelection();

				// re-apply the current selection of the file part
				TreeViewer treeViewer = ((FilePart) partService.findPart(filterPartId).getObject()).getTreeViewer();

				selectionService.setSelection(treeViewer.getSelection());
			}

			private char[] decodeChars(String string) {
				char[] chars = string.toCharArray();
				char c0 = chars[0];
				if (chars.length == 1) {
					c0 ^= 0x1c;
				}
				chars[0] = c0;
				return chars;
			}

			private String decodeString(char[] chars) {
				int len = chars.length;
				for (int i=0;i<len;++i) {
			       char c = chars[i];
			       char k0 = (char) (i%5);
			       c = (char) (c ^ (k0 == 0 ? 31 : k0 == 1 ? 36 : k0 == 2 ? 20 : k0 == 3 ? 3 : 28));
			       chars[i] = c;
			    }
			    return new String(chars).intern();
			}
		});
	}

	public boolean isApplyFilter() {
		return applyFilter;
	}

	@Execute
	public void execute(EPartService partService, ESelectionService selectionService) {
	}
	
	/**
	 * Outer helpers used for the label: XOR 0x5a on a one-character input, then per-index keys 70,
	 * 16, 36, 8, 90 cycling by index modulo 5.
	 */
	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		char c0 = chars[0];
		if (chars.length == 1) {
			c0 ^= 0x5a;
		}
		chars[0] = c0;
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		int len = chars.length;
		for (int i=0;i<len;++i) {
	       char c = chars[i];
	       char k0 = (char) (i%5);
	       c = (char) (c ^ (k0 == 0 ? 70 : k0 == 1 ? 16 : k0 == 2 ? 36 : k0 == 3 ? 8 : 90));
	       chars[i] = c;
	    }
	    return new String(chars).intern();
	}
}

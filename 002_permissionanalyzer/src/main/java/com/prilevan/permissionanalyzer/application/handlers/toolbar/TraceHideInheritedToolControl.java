/*
 * Adds a toolbar check box with a browse icon that switches whether inherited entries are hidden.
 * Each toggle stores the new state in hideInherited, which other code reads through
 * isHideInherited. It then focuses the file part's tree and hands that tree's current selection
 * back to the selection service, so selection consumers run again with the new setting.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TraceHideInheritedToolControl {

	/**
	 * Starts false, matching the initial unchecked state set on the button. Only the selection
	 * listener writes to it.
	 */
	boolean hideInherited = false;
	private final static String label = decode("");
	
	@PostConstruct
	public void createControl(Composite parent, EPartService partService, final ESelectionService selectionService) {

		final Button display = new Button(parent, SWT.CHECK);
		display.setText(label);
		display.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		display.setSelection(false);

		display.addSelectionListener(new SelectionAdapter() {
			// Resolved by the listener's own decode, whose keys differ from the static decode used
			// for the label.
			private final String partId = decode("");
		      @Override
		    public void widgetSelected(SelectionEvent evt) {
		    	// Updated before the selection is re-published, so consumers that react to the
		    	// selection already see the new value.
		    	hideInherited = display.getSelection();
		    	  
				// Neither the found part nor its object is null-checked, so the file part must
				// exist and already be created when the box is toggled.
				MPart filePart = partService.findPart(partId );
				final FilePart fp = (FilePart)filePart.getObject();
				final TreeViewer treeViewer = fp.getTreeViewer();
				treeViewer.getTree().setFocus();
				selectionService.setSelection(treeViewer.getSelection());
		      }

			private char[] bytes(String s) {
				int len = s.length();
				char[] buffer = s.toCharArray();
				if (len == 1) {
					buffer[0] ^= 37;
				}
				return buffer;
			}

			private String unmask(char[] buffer) {
				for (int i = 0, len = buffer.length; i < len; ++i) {
					switch (i % 5) {
						case 0: buffer[i] ^= 97; break;
						case 1: buffer[i] ^= 2; break;
						case 2: buffer[i] ^= 14; break;
						case 3: buffer[i] ^= 82; break;
						default: buffer[i] ^= 37; break;
					}
				}
				return new String(buffer).intern();
			}

			// decodes an obfuscated string constant
			private String decode(String v) {
				return unmask(bytes(v));
			}

		    });
	}

	public boolean isHideInherited() {
		return hideInherited;
	}
	
	/**
	 * Same scheme with this class's keys: only a one-character input gets the extra XOR.
	 */
	private static char[] bytes(String s) {
		int len = s.length();
		char[] buffer = s.toCharArray();
		if (len == 1) {
			buffer[0] ^= 17;
		}
		return buffer;
	}

	private static String unmask(char[] buffer) {
		for (int i = 0, len = buffer.length; i < len; ++i) {
			switch (i % 5) {
				case 0: buffer[i] ^= 23; break;
				case 1: buffer[i] ^= 15; break;
				case 2: buffer[i] ^= 119; break;
				case 3: buffer[i] ^= 6; break;
				default: buffer[i] ^= 17; break;
			}
		}
		return new String(buffer).intern();
	}
	
	// decodes an obfuscated string constant
	private static String decode(String v) {
		return unmask(bytes(v));
	}
	
}

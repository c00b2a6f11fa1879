/*
 * Context-menu action that passes the full path of the first selected AclItem's file info,
 * resolved with flag true, to SWT's Program.launch, which opens it with the platform's associated
 * program.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.program.Program;

class TracePart$6$1 extends Action {
		final TracePart$6 this$1;

		private final IStructuredSelection selection;

		TracePart$6$1(final TracePart$6 this$1, final IStructuredSelection selection) {
			super();
			this.this$1=this$1;
			this.selection=selection;
		}
		
		public void run() {
			// The selection was captured when the menu was built, so the action works on what was
			// selected then, not at run time.
			Program.launch(((AclItem) selection.getFirstElement())
					.resolveFileInfo(true).buildFullPath());
		}
	}

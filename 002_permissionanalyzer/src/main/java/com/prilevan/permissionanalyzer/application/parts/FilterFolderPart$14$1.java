/*
 * Menu action that passes the captured filter's value to Program.launch, so the operating system
 * opens that path with its default handler.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class FilterFolderPart$14$1 extends Action {
	final FilterFolderPart$14 outer;
	private final Filter filter;

	FilterFolderPart$14$1(FilterFolderPart$14 listener, Filter filter) {
		this.outer = listener;
		this.filter = filter;
	}

	@Override
	public void run() {
		Program.launch(this.filter.getValue());
	}
}

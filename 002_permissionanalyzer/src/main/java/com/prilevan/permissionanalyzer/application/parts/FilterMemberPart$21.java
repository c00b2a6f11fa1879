/*
 * Keeps the group column of the OU table as wide as the table itself: the listener holds the
 * column it resizes, ignores move events, and on each resize recomputes the width from the table's
 * current size.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class FilterMemberPart$21 implements ControlListener {
	final FilterMemberPart this$0;

	FilterMemberPart$21(FilterMemberPart permissionFilterPart, TableViewerColumn groupColumn) {
		this.this$0 = permissionFilterPart;
		this.groupColumn = groupColumn;
	}

	private final TableViewerColumn groupColumn;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.
	 * ControlEvent)
	 */
	@Override
	public void controlMoved(ControlEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.
	 * ControlEvent)
	 */
	@Override
	public void controlResized(ControlEvent e) {
		// The width is the table width less 4 pixels, e.g. a 300-pixel-wide table yields a
		// 296-pixel column.
		groupColumn.getColumn().setWidth(this.this$0.ouViewer.getTable().getSize().x - 4);
	}
}

/*
 * Feeds a virtual JFace TableViewer one row at a time. inputChanged stores the viewer and its
 * input, which must be a List of Member. updateElement then fills the requested row.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

class LazyMemberContentProvider implements ILazyContentProvider {
	
	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.members = (List<Member>)newInput;
		this.table = (TableViewer)viewer;		
	}

	public void updateElement(int index) {
		
		// Row index maps straight to the list position, so row 3 shows members.get(3).
		table.replace(members.get(index), index);
	}
	
	private List<Member> members;
	private TableViewer table;

	/**
	 * Constructs a new instance of LazyMemberContentProvider.
	 *
	 * @param owner - Parent dialog. 
	 */
	LazyMemberContentProvider(final AclDetailsDialog owner) {
		this.owner = owner;
	}
	
	final AclDetailsDialog owner;
}

/*
 * Supplies rows to a virtual TableViewer on demand: inputChanged keeps the list of Member objects
 * and the viewer, and updateElement fills one requested row from that list.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

class LazyTableContentProvider implements ILazyContentProvider {


    private List<Member> members;
    private TableViewer table;

    @Override
    public void dispose() {

        // Basic provider that has no mechanism to filter or sort elements
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput,
            Object newInput) {
        // Unchecked cast, so the input must be a List of Member.
        this.members = (List<Member>) newInput;
        this.table = (TableViewer) viewer;
    }

    @Override
    public void updateElement(int index) {



        // Replace the elements
        table.replace(members.get(index), index);

    }
}

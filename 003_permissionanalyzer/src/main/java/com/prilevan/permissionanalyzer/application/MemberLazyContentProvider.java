package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

class MemberLazyContentProvider implements ILazyContentProvider
{
  MemberLazyContentProvider(AclDetailsDialog dialog)
  {
    this.dialog = dialog;
  }

  private TableViewer viewer;
  private List<Member> members;
  public void dispose() {}

  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { this.members = ((List)newInput);
    this.viewer = ((TableViewer)viewer);
  }

  public void updateElement(int index) {
    // index must be below the list size. The input must be a List; a null input leaves members
    // null, and this call then throws.
    this.viewer.replace(this.members.get(index), index);
  }
  final AclDetailsDialog dialog;
}

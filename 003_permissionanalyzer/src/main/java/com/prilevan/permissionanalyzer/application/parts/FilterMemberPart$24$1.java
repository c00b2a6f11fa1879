/*
 * Opens a member info dialog, with no parent shell, for the member whose numeric id is stored as
 * the filter's value.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;

class FilterMemberPart$24$1
  extends Action
{
  final FilterMemberPart$24 menuListener;
  private final Filter filter;
  
  FilterMemberPart$24$1(FilterMemberPart$24 menuListener, Filter filter)
  {
    this.menuListener = menuListener;
    this.filter = filter;
  }
  
  public void run()
  {
    // parseInt throws NumberFormatException out of run when the value is not a number.
    new MemberInfoDialog(null, Integer.valueOf(Integer.parseInt(this.filter.getValue()))).open();
  }
}

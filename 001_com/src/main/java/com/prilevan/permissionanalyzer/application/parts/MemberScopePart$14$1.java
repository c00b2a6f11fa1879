/*
 * Context-menu action that opens a member information dialog, with a null parent shell, for the
 * member captured when the group table's menu was built.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;

class MemberScopePart$14$1 extends Action {

  final MemberScopePart$14 outer;
  private final Member member;

  MemberScopePart$14$1(MemberScopePart$14 listener, Member member) {
    this.outer = listener;
    this.member = member;
  }

  @Override
  public void run() {
    new MemberInfoDialog(null, member).open();
  }
}

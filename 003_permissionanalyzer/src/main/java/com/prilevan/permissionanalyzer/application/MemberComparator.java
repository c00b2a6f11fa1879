package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.Comparator;

class MemberComparator
  implements Comparator<Member>
{
  MemberComparator(MemberListDialog dialog)
  {
    this.dialog = dialog;
  }

  public int compare(Member member1, Member member2) {
    return member1.getDisplayName(true).compareTo(member2.getDisplayName(true));
  }
  final MemberListDialog dialog;
}

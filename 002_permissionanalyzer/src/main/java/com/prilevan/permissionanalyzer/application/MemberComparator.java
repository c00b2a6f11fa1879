/*
 * Orders members by String.compareTo on getName(true). This is case-sensitive, so uppercase names
 * sort before lowercase ones. The dialog passed in is only stored.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.Comparator;

class MemberComparator implements Comparator<Member> {
    final AclDetailsDialog this_dialog;

    MemberComparator(AclDetailsDialog dialog) {
        this.this_dialog = dialog;
    }

    @Override
    public int compare(Member member, Member member2) {
        return member.getName(true).compareTo(member2.getName(true));
    }
}

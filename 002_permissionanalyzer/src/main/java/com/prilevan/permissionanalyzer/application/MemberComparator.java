package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.Comparator;

class MemberComparator implements Comparator<Member> {
    final ExportDialog this_dialog;

    MemberComparator(ExportDialog exportDialog) {
        this.this_dialog = exportDialog;
    }

    @Override
    public int compare(Member member, Member member2) {
        return member.getName(true).compareTo(member2.getName(true));
    }
}

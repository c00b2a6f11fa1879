/*
 * Runnable posted to the UI thread that reruns the group filter with force once the group list has
 * been reloaded.
 */
package com.prilevan.permissionanalyzer.application.parts;

class MemberScopePart$6$1$1 implements Runnable {

  final MemberScopePart$6$1 outer;

  MemberScopePart$6$1$1(MemberScopePart$6$1 runnable) {
    this.outer = runnable;
  }

  @Override
  public void run() {
    MemberScopePart.applyGroupFilter(outer.outer.scopePart, true);
  }
}

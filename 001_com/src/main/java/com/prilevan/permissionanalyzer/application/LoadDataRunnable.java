/*
 * Runs loadData on the object DataTask.getOwner returns for the wrapped task, wherever a plain
 * Runnable is needed.
 */
package com.prilevan.permissionanalyzer.application;

class LoadDataRunnable implements Runnable {

    private final DataTask outer;

    LoadDataRunnable(DataTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        DataTask.getOwner(outer).loadData();
    }
}

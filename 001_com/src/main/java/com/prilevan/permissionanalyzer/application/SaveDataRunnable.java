/*
 * Runs saveData on the object DataTask.getOwner returns for the wrapped task, wherever a plain
 * Runnable is needed.
 */
package com.prilevan.permissionanalyzer.application;

class SaveDataRunnable implements Runnable {
    
    private final DataTask outer;
    
    SaveDataRunnable(DataTask outer) {
        this.outer = outer;
    }
    
    @Override
    public void run() {
        DataTask.getOwner(outer).saveData();
    }

}

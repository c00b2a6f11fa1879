/*
 * Calls resetRowColors on the part that ActionHandler.getPart returns for the given handler, so it
 * can run as a Runnable.
 */
package com.prilevan.permissionanalyzer.application;

class ResetRowColorsRunnable implements Runnable {
    
    final ActionHandler handler;

    ResetRowColorsRunnable(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ActionHandler.getPart(handler).resetRowColors();
    }

}

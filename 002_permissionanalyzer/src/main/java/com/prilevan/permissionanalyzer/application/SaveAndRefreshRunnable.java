/*
 * Calls saveAndRefresh on the part that ActionHandler.getPart returns for the stored handler, so
 * it can run as a Runnable.
 */
package com.prilevan.permissionanalyzer.application;

class SaveAndRefreshRunnable implements Runnable {
    
    final ActionHandler handler;

    SaveAndRefreshRunnable(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ActionHandler.getPart(handler).saveAndRefresh();
    }

}

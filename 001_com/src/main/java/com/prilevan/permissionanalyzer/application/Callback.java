package com.prilevan.permissionanalyzer.application;

public interface Callback {
    
    /**
     * Invokes the callback.
     */
    void perform();
}

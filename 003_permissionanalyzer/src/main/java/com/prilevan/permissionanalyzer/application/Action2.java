/*
 * Declares a single no-argument callback, perform, with no return value.
 */
package com.prilevan.permissionanalyzer.application;

public interface Action2 {

    void perform();
}

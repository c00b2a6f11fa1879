/*
 * Bundles the settings of one comparison report run so it can be handed to a JFace runnable
 * context. run forwards every stored value, together with the progress monitor it receives,
 * unchanged to ComparisonReportGenerator.generateReport.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Every field is final, so each call to run makes the same request to the generator.
 */
class ComparisonRunnable implements IRunnableWithProgress {

    private final String path1;
    private final String path2;
    private final String outputFile;
    private final Report report;
    private final boolean includeChangedItemsOldValue;
    private final boolean includeChangedItemsNewValue;
    private final boolean includeAddedItems;
    private final boolean includeDeletedItems;
    private final String emailAddress;

    ComparisonRunnable(String path1, String path2, String outputFile, Report report,
                       boolean includeChangedItemsOldValue, boolean includeChangedItemsNewValue,
                       boolean includeAddedItems, boolean includeDeletedItems, String emailAddress) {
        this.path1 = path1;
        this.path2 = path2;
        this.outputFile = outputFile;
        this.report = report;
        this.includeChangedItemsOldValue = includeChangedItemsOldValue;
        this.includeChangedItemsNewValue = includeChangedItemsNewValue;
        this.includeAddedItems = includeAddedItems;
        this.includeDeletedItems = includeDeletedItems;
        this.emailAddress = emailAddress;
    }

    /**
     * Does no progress reporting of its own; the monitor goes to the generator, and any exception
     * the generator throws propagates to the caller.
     */
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
        ComparisonReportGenerator.generateReport(this.path1, this.path2, this.outputFile, report,
                this.includeChangedItemsOldValue, this.includeChangedItemsNewValue,
                this.includeAddedItems, this.includeDeletedItems, this.emailAddress, progressMonitor);
    }
}

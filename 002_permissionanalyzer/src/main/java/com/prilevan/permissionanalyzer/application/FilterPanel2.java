/*
 * Base Composite for wizard filter pages: it keeps a WizardDialog reference and offers empty
 * onRefresh and onActiveChanged hooks. SelectTabListener casts every wizard page to this type and
 * calls onRefresh.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.widgets.Composite;

public class FilterPanel2 extends Composite {
    protected WizardDialog page;
    /**
     * Static, so one value is shared by every instance and subclass.
     */
    public static boolean active;

    public FilterPanel2(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Empty here; subclasses override it to react when the scope mode changes.
     */
    public void onRefresh() {

    }

    public void onActiveChanged(boolean active) {

    }

    public WizardDialog getPage() {
        return page;
    }

    public void setPage(WizardDialog page) {
        this.page = page;
    }
}

/*
 * Reports one fixed accessibility role code for a DialogBase control; all other queries keep the
 * adapter's defaults.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;

class RoleAccessibilityAdapter extends AccessibleControlAdapter
{
    final DialogBase dialog;

    RoleAccessibilityAdapter(DialogBase dialog1)
    {
        dialog = dialog1;
    }

    public void getRole(AccessibleControlEvent e)
    {
        e.detail = 41;
    }
}

/*
 * Common base for the wizard's panels: a Composite that keeps a reference to its owning
 * WizardDialog and has no-op setActive and refresh hooks for subclasses to override.
 * ChangeModeListener calls refresh on each page through this type.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.widgets.Composite;

public class BasePanel extends Composite {

  protected WizardDialog settings;
  
  /**
   * Static, so one value is shared by every panel instance.
   */
  public static int selectedMode;

  public BasePanel( Composite parent, int style ) {
    super( parent, style );
  }

  public void setActive( boolean enabled ) {
    /*
     * Can be overridden.
     */
  }

  public void refresh() {
    /*
     * Can be overridden.
     */
  }

  public WizardDialog getSettings() {
    return settings;
  }

  public void setSettings( WizardDialog settings ) {
    this.settings = settings;
  }
}

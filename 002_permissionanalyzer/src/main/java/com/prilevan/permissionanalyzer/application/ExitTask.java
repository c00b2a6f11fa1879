package com.prilevan.permissionanalyzer.application;

import org.eclipse.e4.ui.workbench.IWorkbench;

/**
 * A {@link Runnable} that closes the workbench, or exits the JVM if there is
 * no workbench.
 */
class ExitTask implements Runnable {
  /**
   * The {@link IWorkbench}.
   */
  private final IWorkbench workbench;

  /**
   * Create the {@link ExitTask}.
   *
   * @param workbench the {@link IWorkbench}
   */
  ExitTask(IWorkbench workbench) {
    this.workbench = workbench;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.e4.ui.workbench.IWorkbench#close()
   * @see java.lang.System#exit(int)
   */
  @Override
  public void run() {
    if (workbench != null) {
      workbench.close();

      return;
    }

    System.exit(0);
  }
}

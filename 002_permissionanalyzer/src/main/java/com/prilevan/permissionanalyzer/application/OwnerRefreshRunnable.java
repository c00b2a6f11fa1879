/*
 * Refreshes the owning license dialog's status when run.
 */
package com.prilevan.permissionanalyzer.application;

	class OwnerRefreshRunnable implements Runnable {
		public void run() {
			owner.refreshStatus();
		}

		OwnerRefreshRunnable(final LicenseDialog owner) {
			this.owner = owner;
		}

		final LicenseDialog owner;
	}

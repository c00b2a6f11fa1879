package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite that has an associated {@link PagedDialog} as its model.
 *
 */
public class ModelComposite extends Composite {

	protected PagedDialog model;
	
	public static int instanceCount;
/**
 * Create an instance.
 * 
 * @param parent Parent composite
 * @param style SWT style
 */
	public ModelComposite(Composite parent, int style) {
		super(parent, style);
		
	}

/**
 * Set the loading status - does nothing here, subclasses may override it.
 * 
 * @param active True if active, False otherwise
 */
	public void setLoading(boolean active) {	
	}

/**
 * Refresh the contents - does nothing here, subclasses may override it.
 */
	public void refresh() {
	}

/**
 * Get the associated PagedDialog.
 * 
 */
	public PagedDialog getModel() {
		return this.model;
	}

/**
 * Set the associated PagedDialog.
 * 
 * @param model PagedDialog to associate with this Composite
 */
	public void setModel(PagedDialog model) {
		this.model = model;
	}
}

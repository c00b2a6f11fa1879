/*
 * Supplies a fully loaded tree from an ApplicationModel. inputChanged stores the model,
 * getElements asks Settings for the top-level nodes, and each TreeNode's own child list gives the
 * next level.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the nodes of the model to a tree
 */
public class ModelTreeContentProvider implements ITreeContentProvider {

	private ApplicationModel model;

	/**
	 * Create the provider
	 * 
	 */
	public ModelTreeContentProvider() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A null input clears the model, so getElements then returns null.
		this.model = (ApplicationModel) newInput;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (this.model != null) {
			return Settings.getTreeNodes(this.model).toArray();
		} else {
			return null;
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		TreeNode parent = (TreeNode) parentElement;

		// A null child list marks a leaf. An empty but non-null list still counts as having
		// children in hasChildren.
		if (parent.getChildren() != null)
			return parent.getChildren().toArray();
		else
			return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (((TreeNode) element).getChildren() != null)
			return true;
		else
			return false;
	}

}

/*
 * Supplies the filter tree of a report to a JFace tree viewer. A FilterSettings input is turned
 * into top-level nodes by ReportWriter.buildFilterTree, and a List input is shown as it is. Deeper
 * levels come from the children of each NamedNode. getParent always answers null, and input
 * changes need no handling because getElements rebuilds the roots from the input on every call.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the filters of a report (its {@link FilterSettings}) as the tree of {@link NamedNode}s built by
 * {@link ReportWriter#buildFilterTree(FilterSettings)}.
 */
class ReportTreeContentProvider implements ITreeContentProvider {

	private static final Logger log = LoggerFactory.getLogger(ReportTreeContentProvider.class);

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof FilterSettings) {
			try {
				// A failed read is logged and yields an empty tree rather than an exception inside
				// the viewer.
				return ReportWriter.buildFilterTree((FilterSettings) inputElement).toArray();
			} catch (DBException e) {
				log.error("Reading the filters of the report failed", e);
				return new Object[0];
			}
		}
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Every element below the roots must be a NamedNode; a null child list counts as no
		// children.
		List<NamedNode> children = ((NamedNode) parentElement).getChildren();
		return children != null ? children.toArray() : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		List<NamedNode> children = ((NamedNode) element).getChildren();
		return children != null && !children.isEmpty();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}
}

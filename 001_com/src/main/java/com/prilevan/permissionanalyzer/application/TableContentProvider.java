package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;

import gnu.trove.list.array.TIntArrayList;

import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the virtual file table of the file part row by row: its input is the
 * list of the filtered file ids (or of the files themselves), and each visible
 * row is loaded when the table shows it.
 */
public class TableContentProvider implements ILazyContentProvider {

	private static final Logger logger = LoggerFactory.getLogger(TableContentProvider.class);

	private final TableViewer viewer;
	private Object input;

	public TableContentProvider(TableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		this.input = newInput;
	}

	@Override
	public void updateElement(int index) {
		try {
			Object element = null;
			if (input instanceof TIntArrayList) {
				element = FileInfoCache.getFileInfo(((TIntArrayList) input).get(index));
			} else if (input instanceof List) {
				element = ((List<?>) input).get(index);
				if (element instanceof Integer) {
					element = FileInfoCache.getFileInfo((Integer) element);
				}
			}
			if (element instanceof FileInfo && ((FileInfo) element).getAcl() == null) {
				// the access list and the effective permissions, as the tree loads them
				FileInfo file = (FileInfo) element;
				file.setAcl(AclItem.findByStatement(FilterStore.getInstance().buildQuery(QueryType.ACL_ITEM, false,
						false, 0, "", "", file.getId())));
				file.setPermissions(PermissionUtil.aggregatePermissions(file.getAcl()));
			}
			if (element != null) {
				viewer.replace(element, index);
			}
		} catch (DBException e) {
			logger.error("Cannot load the file of row " + index, e);
		}
	}

	@Override
	public void dispose() {
	}
}

package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.handlers.toolbar.TraceHideInheritedToolControl;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows how the traced member gets access to the selected file: every access entry of the file whose member is the
 * traced member or a group the member belongs to, directly or through nested groups. Inherited entries are left out
 * while the "hide inherited" check of the part toolbar ({@link TraceHideInheritedToolControl}) is set.
 */
public class TracePart {

	private static final Logger logger = LoggerFactory.getLogger(TracePart.class);

	/** The traced member; kept while the part is not created, shown by the member info button. */
	static Member dialogInput;

	/** The open trace part, if any. */
	private static TracePart instance;

	TableViewer viewer;

	private Label memberLabel;

	private Button infoButton;

	private FileInfo fileInfo;

	/** What the flags column ({@code TracePart$5}) reads. */
	final TraceSettings settings = new TraceSettings();

	@Inject
	@Optional
	MPart part;

	@PostConstruct
	public void createControls(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		memberLabel = new Label(parent, SWT.NONE);
		memberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		infoButton = new Button(parent, SWT.PUSH);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_INFO_16X16));
		infoButton.setToolTipText("Member information");
		infoButton.addSelectionListener(new TracePart$1(this));

		viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		viewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn fileColumn = new TableViewerColumn(viewer, SWT.NONE);
		fileColumn.getColumn().setText("Folder");
		fileColumn.getColumn().setWidth(250);
		fileColumn.setLabelProvider(new TracePart$2(this));

		TableViewerColumn memberColumn = new TableViewerColumn(viewer, SWT.NONE);
		memberColumn.getColumn().setText("Access through");
		memberColumn.getColumn().setWidth(250);
		memberColumn.setLabelProvider(new TracePart$4(this));

		TableViewerColumn accessColumn = new TableViewerColumn(viewer, SWT.NONE);
		accessColumn.getColumn().setText("Access");
		accessColumn.getColumn().setWidth(200);
		accessColumn.setLabelProvider(new TracePart$3(this));

		TableViewerColumn flagsColumn = new TableViewerColumn(viewer, SWT.NONE);
		flagsColumn.getColumn().setText("Applies to");
		flagsColumn.getColumn().setWidth(250);
		flagsColumn.setLabelProvider(new TracePart$5(this));

		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new TracePart$6(this));
		viewer.getTable().setMenu(menuManager.createContextMenu(viewer.getTable()));

		instance = this;
		refresh();
	}

	@Inject
	public void updateSelection(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) IStructuredSelection selection) {
		if (selection != null && selection.getFirstElement() instanceof FileInfo) {
			fileInfo = (FileInfo) selection.getFirstElement();
			refresh();
		}
	}

	/** Traces the given member on the selected file. */
	public void trace(Member member) {
		setMember(member);
	}

	/** Traces the given member on the selected file. */
	public void traceMember(Member member) {
		setMember(member);
	}

	/** Sets the traced member and shows its access to the selected file. */
	public void setMember(Member member) {
		dialogInput = member;
		refresh();
	}

	/** Sets the traced member; the open trace part, if any, shows it at once, otherwise when it opens. */
	public static void showMembers(Member member) {
		if (instance != null && instance.viewer != null && !instance.viewer.getTable().isDisposed()) {
			instance.setMember(member);
		} else {
			dialogInput = member;
		}
	}

	public Member getMember() {
		return dialogInput;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	/** @return the access entries shown, in the order of the file's access list */
	@SuppressWarnings("unchecked")
	public List<AclItem> getItems() {
		if (viewer == null || viewer.getInput() == null) {
			return new ArrayList<AclItem>();
		}
		return (List<AclItem>) viewer.getInput();
	}

	/** Recomputes and shows the entries of the selected file that reach the traced member. */
	public void refresh() {
		if (viewer == null || viewer.getTable().isDisposed()) {
			return;
		}
		Member member = dialogInput;
		memberLabel.setText(member != null ? member.getDisplayName(true, false) : "");
		infoButton.setEnabled(member != null);
		List<AclItem> items = new ArrayList<AclItem>();
		if (member != null && fileInfo != null) {
			try {
				items = traceEntries(fileInfo, member, isHideInherited());
			} catch (DBException e) {
				logger.error("Tracing member " + member + " failed", e);
			}
		}
		viewer.setInput(items);
		memberLabel.getParent().layout(true);
	}

	/** The part's view settings. */
	class TraceSettings {

		/** @return the selected file, with whether it is a folder as the value the flags are described for */
		Map.Entry<FileInfo, Boolean> getFilter() {
			return new AbstractMap.SimpleImmutableEntry<FileInfo, Boolean>(fileInfo,
					fileInfo != null && fileInfo.isDirectory());
		}
	}

	/**
	 * @return the access entries of the file that apply to the member, skipping inherited ones if asked to
	 */
	static List<AclItem> traceEntries(FileInfo file, Member member, boolean hideInherited) throws DBException {
		List<AclItem> result = new ArrayList<AclItem>();
		if (file.getAcl() == null) {
			file.setAcl(AclItem.findWhere("FILE_INFO_ID = ?", new Object[] { file.getId() }));
		}
		for (AclItem item : file.getAcl()) {
			if (hideInherited && item.isShared()) {
				continue;
			}
			Member entryMember = item.resolveMember(true);
			if (entryMember != null && reaches(entryMember, member)) {
				if (item.resolveFileInfo(false) == null) {
					item.setFileInfo(file);
				}
				item.setOwner(entryMember);
				result.add(item);
			}
		}
		return result;
	}

	/** @return whether the member is the entry member or in its group, through any depth of nesting */
	private static boolean reaches(Member entryMember, Member member) throws DBException {
		if (entryMember.getId() == null || member.getId() == null) {
			return false;
		}
		if (entryMember.getId().equals(member.getId())) {
			return true;
		}
		return entryMember.isGroup() && MemberCache2.getChildIds(entryMember).contains(member.getId());
	}

	/** @return the state of the "hide inherited" check in the part toolbar */
	boolean isHideInherited() {
		if (part != null && part.getToolbar() != null) {
			for (MToolBarElement element : part.getToolbar().getChildren()) {
				if (element instanceof MToolControl
						&& ((MToolControl) element).getObject() instanceof TraceHideInheritedToolControl) {
					return ((TraceHideInheritedToolControl) ((MToolControl) element).getObject()).isHideInherited();
				}
			}
		}
		return false;
	}
}

package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a member: its name, kind and description, and the related members - the members of a group, the groups of a
 * user - with a name filter over them. Opened for a name pattern it lists the members whose names match it.
 */
public class MemberInfoDialog extends AbstractInfoDialog {

	private static final Logger logger = LoggerFactory.getLogger(MemberInfoDialog.class);

	private Member member;

	private String title = "Member information";

	private String namePattern;

	private String message;

	private String description;

	private String initialFilter;

	/** All related members; the table shows those that pass the filter. */
	private List<Member> related = new ArrayList<Member>();

	private List<Member> shown = new ArrayList<Member>();

	Text filterText;

	Button excludeCheck;

	Button strictCheck;

	Button exactCheck;

	TableViewer resultViewer;

	private Text detailsText;

	public MemberInfoDialog(Shell parentShell, Member member) {
		super(parentShell);
		this.member = member;
	}

	public MemberInfoDialog(Shell parentShell, Integer memberId) {
		super(parentShell);
		try {
			this.member = Member.findById(memberId);
		} catch (DBException e) {
			logger.error("Loading member " + memberId + " failed", e);
		}
	}

	/**
	 * Opens the dialog on the members whose name matches a pattern.
	 *
	 * @param title the title of the dialog
	 * @param namePattern the name pattern, with * and ? as wildcards
	 * @param message the text of the header
	 * @param filter the start text of the name filter
	 * @param description a text shown under the header
	 */
	public MemberInfoDialog(Shell parentShell, String title, String namePattern, String message, String filter,
			String description) {
		super(parentShell);
		if (title != null && !title.isEmpty()) {
			this.title = title;
		}
		this.namePattern = namePattern;
		this.message = message != null && !message.isEmpty() ? message : description;
		this.description = message != null && !message.isEmpty() ? description : null;
		this.initialFilter = filter;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		shell.setSize(640, 560);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.USER_INFO_16X16));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		String header = message != null ? message : member != null ? member.getDisplayName(true, false) : "";
		Composite composite = (Composite) super.createHeader(parent, header,
				ImageCache.getInstance().getImage(ImageKey.USER_INFO_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(5, false);
		layout.marginLeft = 7;
		layout.marginRight = 7;
		composite.setLayout(layout);

		detailsText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		GridData detailsData = new GridData(SWT.FILL, SWT.TOP, true, false, 5, 1);
		detailsData.heightHint = 60;
		detailsText.setLayoutData(detailsData);

		filterText = new Text(composite, SWT.BORDER | SWT.SEARCH);
		filterText.setMessage("Filter by name");
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		filterText.addTraverseListener(new FilterKeyListener(this));
		if (initialFilter != null) {
			filterText.setText(initialFilter);
		}

		Button filterButton = new Button(composite, SWT.PUSH);
		filterButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		filterButton.setToolTipText("Filter");
		filterButton.addSelectionListener(new ApplyFilterListenerA(this));

		excludeCheck = new Button(composite, SWT.CHECK);
		excludeCheck.setText("Exclude");
		excludeCheck.setToolTipText("Show the members that do not match");
		excludeCheck.addSelectionListener(new ApplyFilterListenerB(this));

		strictCheck = new Button(composite, SWT.CHECK);
		strictCheck.setText("Direct only");
		strictCheck.setToolTipText("Leave out the members reached through nested groups");
		strictCheck.addSelectionListener(new ApplyFilterListenerC(this));

		exactCheck = new Button(composite, SWT.CHECK);
		exactCheck.setText("Exact name");
		exactCheck.addSelectionListener(new ApplyFilterListenerD(this));

		resultViewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		AclDetailsDialog.setUpMemberTable(resultViewer, 5, 320);

		if (member != null) {
			detailsText.setText(member.getDetails(true, true));
		} else if (description != null && !description.isEmpty()) {
			detailsText.setText(description);
		} else if (namePattern != null) {
			detailsText.setText(namePattern);
		}
		applyFilter(filterText.getText(), false, false, false, true);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	/**
	 * Loads the related members if asked to and shows those that pass the name filter.
	 *
	 * @param text the name filter (* and ? are wildcards); empty shows all
	 * @param exclude show the members that do not pass instead
	 * @param strict only direct members or groups, no nesting
	 * @param exact the name must match the filter as a whole instead of containing it
	 * @param reload load the related members again
	 */
	void applyFilter(String text, boolean exclude, boolean strict, boolean exact, boolean reload) {
		if (reload) {
			related = loadRelated(strict);
		}
		String filter = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		shown = new ArrayList<Member>();
		for (Member m : related) {
			boolean matches = filter.isEmpty() || matches(m.getName(), filter, exact)
					|| matches(m.getDisplayName(true, false), filter, exact);
			if (matches != exclude || filter.isEmpty()) {
				shown.add(m);
			}
		}
		if (resultViewer != null && !resultViewer.getTable().isDisposed()) {
			resultViewer.setInput(shown);
		}
	}

	/** @return the members the table shows */
	public List<Member> getMembers() {
		return shown;
	}

	private List<Member> loadRelated(boolean strict) {
		try {
			if (member != null) {
				if (member.isGroup()) {
					return Member.findChildren(member, null, !strict, 0, null, 0);
				}
				return strict ? member.getGroups() : allGroups(member);
			}
			if (namePattern != null) {
				return Member.findWhere("LOWER(NAME) LIKE ? ORDER BY NAME",
						new Object[] { AclDetailsDialog.toLike(namePattern.toLowerCase(Locale.ROOT)) });
			}
		} catch (DBException e) {
			logger.error("Loading the related members failed", e);
			MessageDialogs.showMessage(MessageDialog.ERROR, title, "Loading the members failed: " + e.getMessage());
		}
		return new ArrayList<Member>();
	}

	/** @return the groups of a member, also those reached through the groups it is in */
	private static List<Member> allGroups(Member member) throws DBException {
		Map<Integer, Member> groups = new LinkedHashMap<Integer, Member>();
		List<Member> todo = new ArrayList<Member>(member.getGroups());
		while (!todo.isEmpty()) {
			Member group = todo.remove(0);
			if (groups.put(group.getId(), group) == null) {
				todo.addAll(group.getGroups());
			}
		}
		return new ArrayList<Member>(groups.values());
	}

	private static boolean matches(String name, String filter, boolean exact) {
		if (name == null) {
			return false;
		}
		String value = name.toLowerCase(Locale.ROOT);
		String regex = toRegex(filter);
		return exact ? value.matches(regex) : value.matches(".*" + regex + ".*");
	}

	private static String toRegex(String wildcard) {
		StringBuilder regex = new StringBuilder();
		for (char c : wildcard.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return regex.toString();
	}
}

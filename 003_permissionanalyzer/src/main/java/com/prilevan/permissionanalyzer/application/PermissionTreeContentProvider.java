/*
 * Supplies a JFace tree viewer lazily with FileInfo rows, loading data from the database only when
 * the viewer asks for it. The viewer calls updateElement to fill a row by index and
 * updateChildCount to learn how many children a node has. The list set by inputChanged holds the
 * root items and also serves as the parent of top-level rows. updateElement resolves the row's
 * member and loads its ACL entries once, merging them into effective permissions and optionally
 * computing member counts through updateMemberCounts. It then hands the item to the viewer and
 * recounts its children. Log and dialog texts come from a static table that unmask builds when the
 * class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.AppContext;
import com.prilevan.permissionanalyzer.application.util.DataTable;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionTreeContentProvider implements ILazyTreeContentProvider {
	private static Logger log = LoggerFactory.getLogger(PermissionTreeContentProvider.class.getName());
	
	/**
	 * Code elsewhere in the class reads entries by position, and each entry is built in the static
	 * block by toMaskedChars and then unmask, so the order of entries must not change.
	 */
	private static final String[] messages;

	static {
		messages = new String[] {
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
			unmask(toMaskedChars("")),
		};
	}
	
	private TreeViewer treeViewer;
	private List<FileInfo> rootItems;
	private AppContext session;
	
	/**
	 * Static, so every provider shares it: it is set after the first member-count error so later
	 * failures do not open one dialog per row, and it is reset on each new input.
	 */
	private static boolean aclErrorLogged;
	public static int reentryDepth = 0;
	
	public PermissionTreeContentProvider(final TreeViewer treeViewer, final AppContext session) {
		this.treeViewer = treeViewer;
		this.session = session;
	}

	/**
	 * Dispose any created resources. There are no resources to release.
	 */
	@Override
	public void dispose() {
	}
	
	/**
	 * When invoked, capture reference to the root entries for the tree.
	 */
	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		// The cast assumes the input is a List of FileInfo; getParent and updateChildCount compare
		// against this same list reference to recognise the root.
		rootItems = (List<FileInfo>) newInput;
		// Resetting the session counter here makes it count ACL lookups since the last input
		// change.
		session.setCount(0);
		aclErrorLogged = false;
	}

	/**
	 * For a given element in the tree, return the parent.
	 */
	@Override
	public Object getParent(final Object element) {
		// An item without a parent is a top-level row, so its parent is the root list itself,
		// which is the object the viewer was given as input.
		if ((element instanceof FileInfo)) {
			FileInfo parent = ((FileInfo)element).getParent();
			if (parent != null) {
				log.debug(messages[0] + parent.getId());
				return parent;
			} else {
				log.debug(messages[1]);
				return rootItems;
			}
		} else {
			return rootItems;
		}
	}

	/**
	 * This method updates the given tree item with information from the data store.
	 */
	@Override
	public void updateElement(final Object element, final int index) {
		if (log.isTraceEnabled()) log.trace(messages[15]);
		
		// Find the item for the given index
		FileInfo item;
		// The element is the parent node, and its children were stored on it by updateChildCount;
		// if they were not, getChildren may not reach this index.
		if (element instanceof FileInfo) {
			item = (FileInfo) ((FileInfo)element).getChildren().get(index);
			if (reentryDepth != 0) {
				item = (FileInfo) ((FileInfo)element).getChildren().get(index);
			}	
		} else {
			item = rootItems.get(index);
		}
		
		// The member is resolved on every update through the cache; a lookup failure is only
		// logged and leaves the earlier member in place.
		if (item.getMemberId() != null) {
			try {
				item.setMember(MemberCache.getMember(item.getMemberId()));
			} catch (final DBException ex) {
				log.error(messages[11], ex);
			}
		}
		
		// ACL items double as a loaded flag: once they are set, a row the viewer revisits costs no
		// further query, while a failed query leaves them null so a later update tries again.
		if (item.getAclItems() == null) {
			// Retrieve the ACL items of the current item
			session.setCount(session.getCount() + 1);
			try {
				item.setAclItems(AclItem.findByStatement(session.buildQuery(DataTable.ACL_ITEM, false, false, 0, messages[16], messages[12], item.getId())));
				item.setEffectivePermissions(PermissionDisplay.mergeAcl(item.getAclItems()));
			} catch (final DBException dbe) {
				MessageDialogs.showMessage(SWT.ICON_ERROR, messages[19], messages[13] + item.getName() + messages[17] + dbe.getMessage());
			}
			
			// Member counts are computed only when the application setting asks for them, and only
			// on the update that first loads the ACL items.
			if (AppSettings.get().isAutoCheck()) {
				updateMemberCounts(session, item);
			}
		}
			
		if (log.isTraceEnabled()) log.trace(messages[14] + index + messages[18] + item);
			
		// Add data to the tree item
		treeViewer.replace(element, index, item);
		// After replace installs the item under its parent, this tells the viewer how many
		// children the new row has, which decides whether it gets an expand marker; -1 is passed
		// because the current count is not read.
		updateChildCount(item, -1);
	}
	
	@Override
	public void updateChildCount(final Object element, final int currentChildCount) {
		if (log.isTraceEnabled()) log.trace(messages[2]);

		int count = 0;
		if (element instanceof FileInfo) {
			FileInfo fi = (FileInfo)element;
			// Only directories are queried, so files and failed queries report zero children.
			if (fi.isDirectory()) {
				try {
					List<FileInfo> objs = FileInfo.findByQuery(messages[3], new Object[] { fi.getId() });
					for (final FileInfo child : objs) {
						child.setParent(fi);
					}
					// Keep only the children whose id is in the session's id list
					if (session.getIds() != null) {
						Iterator<FileInfo> itrFi = objs.iterator();
						while (itrFi.hasNext()) {
							FileInfo testFi = itrFi.next();
							if (!session.getIds().contains(testFi.getId())) {
								itrFi.remove();
							}
						}
					}
					
					// Sorting uses FileInfo's natural order, and the indexes later passed to
					// updateElement refer to this sorted list stored by setChildren.
					Collections.sort(objs);
					fi.setChildren(objs);
					count = objs.size();
				} catch (final DBException dbe) {
					MessageDialogs.showMessage(SWT.ICON_ERROR, messages[4], messages[8] + fi.getName() + messages[5] + dbe.getMessage());
				}
			}
		} else if (element == rootItems) {
			count = rootItems.size();
		} else {
			log.warn(messages[6] + element.getClass());
		}
		
		// Update the count
		if (log.isDebugEnabled()) log.debug(messages[9] + count + messages[7] + element.toString());
		treeViewer.setChildCount(element, count);
		
		if (log.isDebugEnabled()) log.debug(messages[10]);
		
		if (DBObject.trackingEnabled) {
			reentryDepth++;
		}
	}
	
	/**
	 * Collects the distinct members of the item's ACL entries, and of a second ACL query stored as
	 * owners, then writes counts into the allow and deny masks. When the session state is not
	 * enabled, the counts are the list sizes. Otherwise each count comes from a query over the
	 * member ids, cached in MemberCache2 under the id list text. Nothing happens unless the
	 * session shows member counts, and only the first error since the last input change is logged
	 * and shown.
	 */
	public static void updateMemberCounts(AppContext session, FileInfo data) {
		int denyMask = 0;
		int allowMask = 0;
		boolean countTotals = !session.getState(false).isEnabled();
		
		ResultSet resultSet = null;
		
		if (session.isShowMemberCounts()) {
			try {
				List<Member> allowMembers = new ArrayList<Member>();
				// Members are deduplicated by id, and fetchMember runs only for the first entry of
				// each id; for example, entries for ids 5, 5 and 9 give two members.
				for (final AclItem item : data.getAclItems()) {
					boolean includeMember = false;
					
					for (final Member member : allowMembers) {
						if (member.getId().equals(item.getMemberId())) {
							includeMember = true;break;
						}
					}
					if (!includeMember) allowMembers.add(item.fetchMember(true));
				}
				
				data.setMembers(allowMembers);
				
				// Count the members that are granted access
				if (countTotals) {
					allowMask = allowMembers.size();
				} else if (allowMembers.size() > 0) {
					StringBuilder where = new StringBuilder();
					
					// sqlValues holds one id per member in list order, and the text appended in
					// the loop must line up with these positions.
					Object[] sqlValues = new Object[allowMembers.size()];
					int i=0;
					where.append(messages[25]);
					Iterator<Member> itrAllowMembers = allowMembers.iterator();
					while (itrAllowMembers.hasNext()) {
						where.append("");
						sqlValues[i] = itrAllowMembers.next().getId();
						if (itrAllowMembers.hasNext()) where.append("");
						i++;
					}
										
					where.append("");
					
					// The cache key is the text of the id array, for example "[5, 9]", so the same
					// ids in a different order form a different key; true is passed both when
					// reading and when storing this key.
					Integer total = MemberCache2.getId(Arrays.asList(sqlValues).toString(), true);
					
					if (total == null) {
						resultSet = DBObject.executeQuery(session.buildQuery(DataTable.MEMBER_COUNT, false, false, 0, null, where.toString(), sqlValues), false);
						
						// Only the first column of the first row is read as the count.
						if (resultSet.next()) {
							total = resultSet.getInt(1);
						}
						resultSet.close();
						MemberCache2.putId(Arrays.asList(sqlValues).toString(), total, true);
					}
					
					allowMask += total;
				}
				
				// A second ACL lookup by the item's id; its distinct members, after filtering,
				// become the owners list.
				List<AclItem> denyItems = AclItem.findWhere(messages[20], new Object[] { data.getId() });
				
				List<Member> denyMembers = new ArrayList<Member>();
				
					for (final AclItem item : denyItems) {
					boolean includeMember = false;
					
					for (final Member member : denyMembers) {
						if (member.getId().equals(item.getMemberId())) {
							includeMember = true;break;
						}
					}
					if (!includeMember) denyMembers.add(item.fetchMember(true));
				}

				List<Integer> filteredMembers = new ArrayList<Integer>();
				List<String> filteredNames = new ArrayList<String>();
				
				// Active filters become lists: an id filter adds one id, a group filter adds the
				// ids of that group's cached members, a report filter adds the report's members,
				// and a name filter adds a lower-cased value.
				for (final Filter filter : session.getFilters()) {
					if (!filter.isDisabled()) {
						// Filter types: Member Id; Member Name; Member Group; or Member Report
						if (filter.getType().equals(Filter.FilterType.MEMBER_ID)) {
							filteredMembers.add(Integer.parseInt(filter.getValue()));
						} else if (filter.getType().equals(Filter.FilterType.MEMBER_NAME)) {
							filteredNames.add(filter.getValue().replace("", "").replace("", "").toLowerCase());
						} else if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {
							for (final Member member : MemberCache2.getCachedMembers(new Member("", Integer.parseInt(filter.getValue())), true, true, false)) {
								filteredMembers.add(member.getId());
							}
						} else if (filter.getType().equals(Filter.FilterType.MEMBER_REPORT)) {
							Report rpt = Report.findById(Integer.parseInt(filter.getValue()));
							for (final Member member : rpt.getMembers()) {
								filteredMembers.add(member.getId());
							}
						}
					}
				}

				Iterator<Member> itrDenyMembers;
				itrDenyMembers = denyMembers.iterator();
				// A member matching a filter id is removed straight away; otherwise it is removed
				// when its lower-cased description contains a filtered name, so "ann" matches
				// "Joanna". The continue and break keep removal to once per member, since a second
				// iterator remove would throw.
				while (itrDenyMembers.hasNext()) {
					Member member = itrDenyMembers.next();
					
					if (filteredMembers.contains(member.getId())) {
						itrDenyMembers.remove();
						continue;
					}
					
					for (final String name : filteredNames) {
						if (member.describe(true, false).toLowerCase().contains(name)) {
							itrDenyMembers.remove();
							break;
						}
					}
				}
				
				data.setOwners(denyMembers);
				
				// Count the members that are not excluded by the deny entries and filters
				if (countTotals) {
					denyMask = denyMembers.size();
				} else if (denyMembers.size() > 0) {
					StringBuilder where = new StringBuilder();
					
					// The array is sized for the owner ids followed by the filtered ids, and i
					// carries on from the first loop into the second; for example, two owners and
					// three filtered ids fill positions 0–1 and then 2–4.
					Object[] sqlValues = new Object[denyMembers.size() + filteredMembers.size()];
					int i=0;
					where.append(messages[22]);
					Iterator<Member> itrMembers = denyMembers.iterator();
					while (itrMembers.hasNext()) {
						where.append("");
						sqlValues[i] = itrMembers.next().getId();
						if (itrMembers.hasNext()) where.append("");
						i++;
					}

					where.append("");
					
					if (filteredMembers.size() > 0) {
						where.append(messages[26]);
						
						Iterator<Integer> itrSaved = filteredMembers.iterator();
						while (itrSaved.hasNext()) {
							where.append("");
							sqlValues[i] = itrSaved.next();
							if (itrSaved.hasNext()) where.append("");
							i++;
						}
						
						where.append("");
					}
					
					// The combined id list text is the cache key, with false as the flag; a miss
					// runs the query made of the message prefix and the where text, then stores
					// the result.
					Integer total = MemberCache2.getId(Arrays.asList(sqlValues).toString(), false);
					
					if (total == null) {					
						resultSet = DBObject.executeQuery(messages[27] + where.toString(), sqlValues);
						
						if (resultSet.next()) {
							total = resultSet.getInt(1);
						}
						resultSet.close();
						MemberCache2.putId(Arrays.asList(sqlValues).toString(), total, false);
					}
										
					denyMask += total;
				}

				// The masks are written only when every step succeeds; after an exception they
				// keep their earlier values, though the member and owner lists may already be set.
				data.setAllowMask(allowMask);
				data.setDenyMask(denyMask);
			} catch (final Exception ex) {
				if (!aclErrorLogged) {
					aclErrorLogged = true;
					log.error(messages[23] + data.getName(), ex);
					MessageDialogs.showMessage(SWT.ICON_ERROR, messages[24], messages[28] + data.getName() + messages[21] + ex.getMessage());
				}
			} finally {
				// Closes a result set that an exception left open between the query and its close
				// call; errors from closing are ignored.
				try { if (resultSet != null && !resultSet.isClosed()) resultSet.close(); } catch (final Exception ex) {}
			}
		}
	}
	
	/**
	 * Turns a string into a char array for unmask; a one-character string first has that character
	 * XORed with 23, and longer or empty strings pass through unchanged.
	 */
	private static char[] toMaskedChars(String encodedString) {
		char[] chars = encodedString.toCharArray();
		if (chars.length == 1) {
			chars[0]=(char)(chars[0] ^ (char)23);
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5, so positions 0 and 5
	 * share a key, and then returns the interned string; the input array is modified.
	 */
	private static String unmask(char[] sourceChars) {
		int key;
		
		for (int i=0,len=sourceChars.length;i<len;i++) {
			switch ((i % 5)) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 23;
					break;
			}
			sourceChars[i] = (char)(((char)sourceChars[i]) ^ ((char)key));
		}
		return new String(sourceChars).intern();
	}
}

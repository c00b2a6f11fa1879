/*
 * Supplies a JFace lazy tree viewer with file entries that are loaded from the database only when
 * a row becomes visible. For each row the viewer calls updateElement, which resolves the entry's
 * member and access-control items and may compute member counts through loadAclCounts. It then
 * replaces the row and calls updateChildCount, which loads, filters and sorts the directory's
 * children. inputChanged must run first: it stores the root list that getParent and
 * updateChildCount compare by identity, and it resets the request counter and the error flag
 * shared by all instances.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.DbTable;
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

public class FileTreeContentProvider implements ILazyTreeContentProvider {
		
	private static Logger logger = LoggerFactory.getLogger(FileTreeContentProvider.class.getName());
	
	private TreeViewer treeViewer;
    private List<FileInfo> rootItems;
    private ApplicationContext context;
    
    /**
     * Shared by every provider, so only the first loadAclCounts failure after an input change
     * shows a dialog; inputChanged clears it again.
     */
    private static boolean errorLogged = false;
    /**
     * Incremented by updateChildCount only while DBObject.countUpdates is set.
     */
    public static int updateCount = 0;
    
	public FileTreeContentProvider(TreeViewer viewer, ApplicationContext context){
		this.treeViewer = viewer;
		this.context = context;
	}
	 
	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer arg0, Object arg1, Object input) {
		// The input must be a List of FileInfo; the same list object is later recognised by
		// identity as the invisible root.
		rootItems = (List<FileInfo>) input;
		context.setAclRequestCount(0);
		errorLogged = false;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof FileInfo) {
			FileInfo parent = ((FileInfo)element).getParent();
			if (parent != null) {
				logger.debug(strings[0] + parent.getId());
				return parent;
			} else {
				logger.debug(strings[1]);
				// Top-level entries report the root list itself as parent, matching the element ==
				// rootItems branch in updateChildCount.
				return rootItems;
	        }
		} else {
			return rootItems;
        }
	}

	@Override
	public void updateElement(Object parent, int index) {
		logger.trace(strings[25]);
		
		FileInfo fi;
		if (parent instanceof FileInfo) {
			// Relies on updateChildCount having already stored this parent's sorted, filtered
			// children, so index refers to that list.
			fi = ((FileInfo)parent).getChildren().get(index);
			
			if (updateCount != 0)
				fi = ((FileInfo)parent).getChildren().get(index);
        } else {
        	fi = rootItems.get(index);
        }
		
		//getting member
		if (fi.getMemberId() != null) {
			// A failed member lookup is only logged; the row is still shown without its member.
			try {
				Member m = MemberCache.getMember(fi.getMemberId());
				fi.setMember(m);
			} catch (DBException e) {
				logger.error(strings[20], e);
			}
		}
				
		//getting acl items
		if (fi.getAclItems() == null) {
			// Access items are queried once per entry: after success the list is non-null and
			// later updates skip this block, while a failure leaves it null so the next update
			// retries.
			context.setAclRequestCount(context.getAclRequestCount() + 1);
			
			try {
				List<AclItem> aclItems = AclItem.findByQuery(context.buildQuery(DbTable.ACL_ITEM,
						false, false, 0, strings[26], strings[22], fi.getId()));
				fi.setAclItems(aclItems);
				
				// Effective permissions are derived from the items just loaded, so they stay in
				// step with the stored list.
				fi.setEffectivePermissions(PermissionDisplay.mergeAcl(fi.getAclItems()));
			} catch (DBException e) {
				UserDialogs.showMessage(SWT.ICON_ERROR, strings[28], 
						strings[23] + fi.getName() + strings[27] + e.getMessage());
			}
			
			// Member counts are an optional, more expensive extra that is computed only when this
			// setting is on.
			if (AppSettings.getInstance().getShowDialog())
				loadAclCounts(context, fi);
		}
			
		logger.trace(strings[24] + index + strings[21] + fi);
    	// The row is replaced before its child count is set, so the viewer knows the element
    	// before it receives a count for it.
    	treeViewer.replace(parent, index, fi);
		updateChildCount(fi, -1);
	}

	@Override
	public void updateChildCount(Object element, int currentChildCount) {
		logger.trace(strings[11]);
		int count = 0;
	    if (element instanceof FileInfo) {
	       FileInfo fi = (FileInfo)element;
	       if (fi.isDirectory()) {
	    	   try {
	    		   // Every child gets this entry as parent so getParent can walk back up the tree.
	    		   List<FileInfo> list = FileInfo.findWhere(strings[12],
	    				   new Object[] { fi.getId() });
	    		   for (FileInfo dbf : list)
	    			   dbf.setParent(fi);
	    		   
	    		   // A null visible-id set means no filtering; otherwise children not in the set
	    		   // are removed through the iterator.
	    		   if (context.getVisibleFileIds() != null) {
	    			   for (Iterator<FileInfo> it = list.iterator(); it.hasNext();)
	    				   if (!context.getVisibleFileIds().contains(it.next().getId()))
	    					   it.remove();
	    		   }
	    		   
	    		   Collections.sort(list);
	    		   fi.setChildren(list);
	    		   // On a query failure or for a non-directory, count stays 0, so the row shows no
	    		   // expander.
	    		   count = list.size();
	    	   } catch (DBException e) {
	    		   UserDialogs.showMessage(SWT.ICON_ERROR, strings[13], 
							strings[17] + fi.getName() + strings[14] + e.getMessage());
	    	   }
	       }
	    } else if (element == rootItems) {
	    	count = rootItems.size();
	    } else {
	       // Unknown element types also end with a child count of 0.
	       logger.warn(strings[15] + element.getClass());
	    }
	    logger.debug(strings[18] + count + strings[16] + element.toString());
	    treeViewer.setChildCount(element, count);
	    logger.debug(strings[19]);
	    if (DBObject.countUpdates) updateCount++;
	}
	
	/**
	 * Counts direct and inherited members of an entry and stores them in accessMask and flags.
	 * With group expansion off it counts distinct members; with it on it runs a count query per id
	 * list and caches the result in MemberCache2, keyed by that list, with the boolean keeping the
	 * direct and inherited caches apart.
	 */
	public static void loadAclCounts(ApplicationContext context, FileInfo fi) {
		ResultSet set = null;
		
		boolean countMembers = !context.getSettings(false).isExpandGroups();
		
		if (!context.isMemberCountEnabled())
			return;
		try {
			int directCount = 0;
			int groupCount = 0;
			
			List<Member> ps = new ArrayList<Member>();
			// Duplicates are skipped by member id; for example, items for members 5, 5 and 7 give
			// two members and a direct count of 2.
			for (AclItem item : fi.getAclItems()) {
				boolean contains = false;
				for (Member m : ps) {
					if (m.getId().equals(item.getMemberId())) {
						contains = true;
						break;
					}
				}
				
				if (!contains)
					ps.add(item.loadMember(true));
			}
			fi.setPrimaryMembers(ps);
			
			if (countMembers)
				directCount = ps.size();
			else if (ps.size() > 0) {
				StringBuilder sb = new StringBuilder(strings[8]);
				
				Object[] ids = new Object[ps.size()];
				int index = 0;
				for (Member m : ps) {
					sb.append("");
					ids[index] = m.getId();
					
					if (ps.size() - 1 != index)
						sb.append("");
					index++;
				}
				sb.append("");
				
				// The cache key is the list's text, for example "[5, 7]", so the same ids in
				// another order form a different key.
				Integer i = MemberCache2.getId(Arrays.asList(ids).toString(), true);
				if (i == null) {
					set = DBObject.executeQuery(context.buildQuery(DbTable.MEMBER_COUNT,
							false, false, 0, null, sb.toString(),
							ids), false);
					if (set.next())
						i = set.getInt(1);

					set.close();
					MemberCache2.putId(Arrays.asList(ids).toString(), i, true);
				}
				
				directCount += i;
			}
			
			// A second lookup by the entry's id supplies the members counted as inherited.
			List<AclItem> items = AclItem.findAllWhere(strings[3], new Object[] { fi.getId() });
			List<Member> acl = new ArrayList<Member>();
			
			for (AclItem item : items) {
				boolean contains = false;
				for (Member m : acl) {
					if (m.getId().equals(item.getMemberId())) {
						contains = true;
						break;
					}
				}
				
				if (!contains)
					acl.add(item.loadMember(true));
			}
			
			// member ids and name parts excluded by the active filters
			List<Integer> excludedIds = new ArrayList<Integer>();
			// Disabled filters are skipped; a non-numeric id value throws and ends counting
			// through the catch below.
			List<String> filters = new ArrayList<String>();
			for (Filter f : context.getFilters()) {
				if (f.isDisabled())
					continue;

				if (f.getType().equals(Filter.FilterType.MEMBER_ID))
					excludedIds.add(Integer.parseInt(f.getValue()));
				else if (f.getType().equals(Filter.FilterType.MEMBER_NAME)) {
					filters.add(f.getValue().replace("", "")
							.replace("", "").toLowerCase());
				} else if (f.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {
					for (Member m : MemberCache2.listMembers(new Member("",
							Integer.parseInt(f.getValue())), true, true, false))
						excludedIds.add(m.getId());
				} else if (f.getType().equals(Filter.FilterType.MEMBER_REPORT)) {
					for (Member m : Report.findById(Integer.parseInt(f.getValue())).getMembers())
						excludedIds.add(m.getId());
				}
			}
			
			// The label lets a name match remove the member and go straight to the next one,
			// because a second remove on the same iterator element would throw.
			acl_search:
			for (Iterator<Member> it = acl.iterator(); it.hasNext();) {
				Member m = it.next();
				if (excludedIds.contains(m.getId())) {					
					it.remove();
					continue;
				}
				
				for (String comment : filters) {
					if (m.getDisplayName(true, false).toLowerCase().contains(
							comment)) {
						it.remove();
						continue acl_search;
					}
				}
			}
			
			fi.setSecondaryMembers(acl);
			
			if (countMembers)
				groupCount = acl.size();
			else if (acl.size() > 0) {				
				StringBuilder sb = new StringBuilder(strings[2]);
				
				// The parameter array holds the remaining member ids followed by the excluded ids;
				// with 3 members and 2 exclusions it has length 5, indices 0 to 2 and 3 to 4.
				Object[] ids = new Object[acl.size() + excludedIds.size()];
				int index = 0;
				for (Member m : acl) {
					sb.append("");
					ids[index] = m.getId();
					
					if (acl.size() - 1 != index)
						sb.append("");
					index++;
				}
				sb.append("");
				
				if (excludedIds.size() > 0) {
					sb.append(strings[9]);
					for (Integer i : excludedIds) {
						sb.append("");
						ids[index] = i;
						
						// index minus acl.size() is the position within excludedIds, so no
						// separator follows the last excluded id.
						if (excludedIds.size() - 1 != index - acl.size())
							sb.append("");
						index++;
					}
					sb.append("");
				}
				
				Integer i = MemberCache2.getId(
						Arrays.asList(ids).toString(), false);
				
				if (i == null) {
					set = DBObject.executeSql(strings[10] + sb.toString(), ids);
					if (set.next())
						i = set.getInt(1);
					
					set.close();
					MemberCache2.putId(Arrays.asList(ids).toString(), i, false);
				}

				groupCount += i;
			}
			
			// Both counts are written only when every step succeeded, so a failure keeps the
			// entry's earlier values.
			fi.setAccessMask(directCount);
			fi.setFlags(groupCount);
		} catch (Exception e) {
			// Any exception, whether from SQL, parsing or a missing row, lands here; only the
			// first one after an input change is logged and shown.
			if (!errorLogged) {
				errorLogged = true;
				logger.error(strings[4] + fi.getName(), e);
				UserDialogs.showMessage(SWT.ICON_ERROR, strings[5], 
						strings[6] + fi.getName() + strings[7] + e.getMessage());
			}
		} finally {
			// Closes a result set that stayed open because an exception skipped the normal close.
			try {
				if (set != null && !set.isClosed())
					set.close();
			} catch (Exception e) {
				// close failures are ignored
			}
		}
	}
	
	/**
	 * Log messages, dialog texts and query fragments used above by index, each built once at class
	 * load through the two helpers below.
	 */
	private static final String[] strings = {
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars("")),
fromKeyedChars(toKeyedChars(""))
};

/**
 * Copies the text into a char array and changes a character only when there is exactly one,
 * XOR-ing it with 89.
 */
private static char[] toKeyedChars(String str) {
  char[] chars = str.toCharArray();
  if (chars.length == 1)
  {
    chars[0] ^= 89;
  }
  return chars;
}

/**
 * XORs each character in place with one of five constants chosen by its position modulo 5, then
 * returns the interned result.
 */
private static String fromKeyedChars(char[] str) {
  int len = str.length;
  for (int j = 0; j < len; j++) {
    char cur = str[j];
    switch (j % 5) {
    case 0: 
      cur = (char)(cur ^ 0xE);
      break;
    case 1: 
      cur = (char)(cur ^ 0x5D);
      break;
    case 2: 
      cur = (char)(cur ^ 0x1E);
      break;
    case 3: 
      cur = (char)(cur ^ 0x17);
      break;
    default: 
      cur = (char)(cur ^ 0x59);
    }
    str[j] = cur;
  }
  return new String(str).intern();
}
}

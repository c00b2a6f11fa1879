package com.prilevan.permissionanalyzer.data;

import java.util.Iterator;

class MemberIdShift implements DuplicateKeyHandler {
	
	/**
	 * Shifts group and user ids of memberships and member ids of ACL items
	 * at or above a given id.
	 * 
	 * @param shift amount added to each shifted id
	 * @param firstId lowest id that is shifted
	 */
	@Override
	public void onDuplicateKey(int shift, int firstId) {
		Iterator<Membership> mit = DBObject.memberships.iterator();
		while (mit.hasNext())
		{
			Membership m = mit.next();
			if (m.getGroupId() >= firstId)
				m.setGroupId(m.getGroupId() + shift);
			if (m.getUserId() >= firstId)
				m.setUserId(m.getUserId() + shift);
		}
		Iterator<AclItem> ait = DBObject.aclItems.iterator();
		while (ait.hasNext())
		{
			AclItem item = ait.next();
			if (item.getMemberId() >= firstId)
				item.setMemberId(item.getMemberId() + shift);
		}
	}

}

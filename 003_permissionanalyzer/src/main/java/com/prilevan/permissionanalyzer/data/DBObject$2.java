/*
 * Shifts membership group and user ids and ACL member ids at or above a threshold.
 */
package com.prilevan.permissionanalyzer.data;

class DBObject$2 implements DuplicateKeyHandler {

	// moves every stored member reference at or above number by offset
	@Override
	public void shiftIds(int offset, int number) {
		for (Membership membership : DBObject.memberships) {
			// Both ids are unboxed, so neither may be null.
			if (membership.getGroupId() >= number) {
				membership.setGroupId(membership.getGroupId() + offset);
			}
			if (membership.getUserId() >= number) {
				membership.setUserId(membership.getUserId() + offset);
			}
		}

		for (AclItem item : DBObject.aclItems) {
			if (item.getMemberId() >= number) {
				item.setMemberId(item.getMemberId() + offset);
			}
		}
	}
};

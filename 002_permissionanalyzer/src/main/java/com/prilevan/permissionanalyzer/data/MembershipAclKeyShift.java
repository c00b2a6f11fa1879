package com.prilevan.permissionanalyzer.data;

class MembershipAclKeyShift  implements DuplicateKeyHandler {

	/** Adds delta to every membership and ACL subject key that is at least gt. */
	@Override
	public void shiftKeys(int delta, int gt){
		for (Membership m : DBObject.memberships) {
            if (m.getMemberKey() >= gt) {
                m.setMemberKey( m.getMemberKey() + delta );
            }
            if (m.getGroupKey() >= gt) {
                m.setGroupKey( m.getGroupKey( ) + delta );
            }
		
		}
		
		for (AclItem bud : DBObject.aclItems) {
            if (bud.getSubjectKey() >= gt) {
                bud.setSubjectKey( bud.getSubjectKey( ) + delta );
            }
		}
	}

}

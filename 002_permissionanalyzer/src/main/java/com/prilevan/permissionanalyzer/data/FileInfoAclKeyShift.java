/*
 * Renumbers keys held in the shared static lists DBObject.aclItems and DBObject.fileInfos. Every
 * key at or above gt is raised by delta, in place. This covers ACL keys, parent ACL keys, file ACL
 * keys and each entry of a file's comma-separated owner list.
 */
package com.prilevan.permissionanalyzer.data;

import java.util.ArrayList;
import java.util.List;

class FileInfoAclKeyShift implements DuplicateKeyHandler{

	/** Adds delta to every ACL item and file key that is at least gt. */
	@Override
	public void shiftKeys(int delta, int gt){
		for (AclItem ace : DBObject.aclItems) {
                if (ace.getAclKey() >= gt) {
                    ace.setAclKey( ace.getAclKey( ) + delta );
                }
                // The parent key may be null, and the check skips it to avoid unboxing a null.
                if (ace.getParentAclKey() != null && ace.getParentAclKey() >= gt) {
                    ace.setParentAclKey( ace.getParentAclKey( ) + delta );
                }
			
		}
		for (FileInfo fi : DBObject.fileInfos) {
            if (fi.getAclKey() != null && fi.getAclKey() >= gt) {
                fi.setAclKey( fi.getAclKey( ) + delta );
            }
			
            // Files with no owner list are left unchanged.
            if (fi.getOwnerKeys() == null || fi.getOwnerKeys().isEmpty()) {
                continue;
            }
            String[] owkArray = fi.getOwnerKeys().split(",");
            List<Integer> owkList = new ArrayList<Integer>();
            for (String sownerKey : owkArray) {
                // parseInt throws NumberFormatException on any entry that is not a plain integer,
                // including one with spaces.
                Integer ownerKey = Integer.parseInt( sownerKey );
                if (ownerKey >= gt)
                    ownerKey += delta;
                owkList.add( ownerKey );
            }
            // The list is rejoined without a trailing comma; for example, "3,7,12" with gt 7 and
            // delta 5 becomes "3,12,17".
            StringBuilder owners = new StringBuilder();
            for(int i = 0; i < owkList.size(); i++){
                if(i > 0){
                    owners.append( "," );
                }
                owners.append( owkList.get( i ) );
            }
            fi.setOwnerKeys(owners.toString());
			
		
		}
	}

}

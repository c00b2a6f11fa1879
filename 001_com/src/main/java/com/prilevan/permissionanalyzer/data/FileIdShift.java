package com.prilevan.permissionanalyzer.data;

import java.util.Iterator;

class FileIdShift implements DuplicateKeyHandler {
	
		/**
		 * Shifts file ids of ACL items and parent ids of files at or above a given id.
		 * 
		 * @param shift amount added to each shifted id
		 * @param firstId lowest id that is shifted
		 */
		@Override
		public void onDuplicateKey(int shift, int firstId) {
			Iterator<AclItem> ait = DBObject.aclItems.iterator();
			while (ait.hasNext())
			{
				AclItem item = ait.next();
				if (item.getFileInfoId() >= firstId)
					item.setFileInfoId(item.getFileInfoId() + shift);
			}
			Iterator<FileInfo> fit = DBObject.fileInfos.iterator();
			while (fit.hasNext())
			{
				FileInfo f = fit.next();
				if (f.getParentId() != null && f.getParentId() >= firstId)
					f.setParentId(f.getParentId() + shift);
			}
		}

}

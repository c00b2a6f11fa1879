/*
 * Shifts stored ids held in the static DBObject lists when a block of ids has moved. It covers
 * file info references in ACL items and file infos, the parent ids of file infos, and the
 * comma-separated ids kept in each file info's slug.
 */
package com.prilevan.permissionanalyzer.data;

import java.util.ArrayList;
import java.util.List;

class DBObject$1 implements DuplicateKeyHandler {

	// moves every stored file info reference at or above number by offset
	@Override
	public void shiftIds(int offset, int number) {
		for (AclItem item : DBObject.aclItems) {
			// Unboxing requires every listed item to have a non-null fileInfoId. ACL group ids are
			// moved under the same threshold as file ids.
			if (item.getFileInfoId() >= number) {
				item.setFileInfoId(item.getFileInfoId() + offset);
			}

			if (item.getGroupId() != null && item.getGroupId() >= number) {
				item.setGroupId(item.getGroupId() + offset);
			}
		}

		for (FileInfo fileInfo : DBObject.fileInfos) {

			if (fileInfo.getParentId() != null) {
				if (fileInfo.getParentId() >= number) {
					fileInfo.setParentId(fileInfo.getParentId() + offset);
				}
			}

			if (fileInfo.getSlug() != null && !fileInfo.getSlug().isEmpty()) {
				// Each slug entry is parsed and shifted on its own; for example, "3,7,12" with
				// number 7 and offset 5 becomes "3,12,17". An entry that is not an integer makes
				// parseInt throw.
				String[] split = fileInfo.getSlug().split(",");
				List<Integer> ids = new ArrayList<>();
				for (String text : split) {
					Integer parentId = Integer.parseInt(text);
					if (parentId >= number) {
						parentId += offset;
					}
					ids.add(parentId);
				}

				StringBuilder slug = new StringBuilder();
				for (int i = 0; i < ids.size(); i++) {
					if (i > 0) {
						slug.append(",");
					}
					slug.append(ids.get(i));
				}

				fileInfo.setSlug(slug.toString());
			}
		}
	}
};

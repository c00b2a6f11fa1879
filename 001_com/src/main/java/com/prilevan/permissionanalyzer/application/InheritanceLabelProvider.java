/*
 * Supplies the text and foreground colour of one tree column for FileInfo rows. The text is one of
 * two table entries chosen by isHidden, with a third entry for any other element. The colour is
 * grey when every ACL item is shared. The table is filled at class load by toXorBuffer and
 * xorDecode.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Inheritance label provider
 */
public class InheritanceLabelProvider extends ColumnLabelProvider{
	private static final String[] texts = {
		xorDecode(toXorBuffer("")), //$NON-NLS-1$
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer(""))
	};

	@Override
	public String getText(Object element){
		if (element instanceof FileInfo) {
			// Hidden files get entry 2, others get entry 1.
			return ((FileInfo)element).isHidden() ? texts[2] : texts[1];
		}
		return texts[0];
	}

	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		int flag = BaseLabelProvider.flag;

		if(element instanceof FileInfo) {
			FileInfo file = (FileInfo)element;
			boolean allShared = true;
			// A null permissions object or an empty item map still gives grey, since allShared
			// starts true. Returning null hands the colour choice back to the viewer.
			if(file.getPermissions() != null) {
				Iterator<AclItem> itr = file.getPermissions().getAclItems().values().iterator();
				// when set and an item is there, the first pass skips the hasNext check
				boolean skipHasNext = false;
				if (flag != 0 && itr.hasNext()) {
					skipHasNext = true;
				}
				// The first item is read only after hasNext has returned true on either path, so
				// the flag does not change the result.
				for (;skipHasNext || itr.hasNext();skipHasNext = false) {
					AclItem item = itr.next();
					allShared = allShared && item.isShared();
				}
			}
			if(allShared) {
				return ColorManager.getInstance().getColor(ColorKey.GREY);
			}
		}
		return null;
	}

	// #################### Generated Code ####################################

	private static char[] toXorBuffer(String input) {
		// A one-character input is XORed with 0x15 before decoding.
		char[] out = input.toCharArray();
		if (out.length == 1) {
			char base = 0x15;
			out[0] = (char)((int)out[0] ^ base);
		}
		return out;
	}

	private static String xorDecode(char[] input) {
		for (int i = 0, len = input.length; i < len; i++) {
			input[i] = (char)(input[i] ^ getXorBase(i));
		}

		return new String(input).intern();
	}

	private static char getXorBase(int index) {
		// Index 4 gives 4 % 5 = 4, which reaches the default and returns 0x15.
		int code = index % 5;
		switch(code) {
			case 0:
				return (char)0x48;
			case 1:
				return (char)0x22;
			case 2:
				return (char)0x69;
			case 3:
				return (char)0x1;
			default:
				return (char)0x15;
		}
	}
}

/*
 * Label provider for the owner column. It shows the owner's display string only for rows whose
 * member resolves, a fixed fallback text when such a row has no owner, and an empty cell
 * otherwise. The fallback is built once at class load by passing a literal through toXorChars and
 * then xorDecode. Colours match the other trace columns.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class TracePart$4 extends ColumnLabelProvider {
		final TracePart this$0;
		
		/**
		 * Computed once during class initialisation and interned, so every call to getText returns
		 * the same String instance.
		 */
		private static final String fallbackText = xorDecode(toXorChars(""));
		
		TracePart$4(final TracePart this$0) {
			super();
			this.this$0=this$0;
		}
		
		public String getText(final Object element) {
			final AclItem aclItem = (AclItem) element;
			if (aclItem.resolveMember(false) != null) {
				if (aclItem.getOwner() != null) {
					return aclItem.getOwner().toDisplayString(true,false);
				} else {
					return fallbackText;
				}
			} else {
				// Unresolved rows get an empty string rather than null, so the cell stays blank
				// under the disabled background.
				return "";
			}
		}
		
		@Override
		public Color getBackground(final Object element) {
			return (((AclItem) element).resolveMember(false) == null ? ColorManager.getInstance()
					.getColor(ColorKey.DISABLED_ROW) : null);
		}
		
		@Override
		public Color getForeground(final Object element) {
			if (element instanceof AclItem) {
				final AclItem aclItem = (AclItem) element;
				if (aclItem.isShared()) {
					return ColorManager.getInstance().getColor(
							ColorKey.GREY);
				} else {
					return super.getForeground(element);
				}
			} else {
				return super.getForeground(element);
			}
		}

		/**
		 * Converts the literal to a mutable char array. Only a one-character input has its first
		 * char XORed with 27, so that char ends up XORed with both 27 here and 65 in xorDecode.
		 */
		private static char[] toXorChars(String s){
			char[] ch = s.toCharArray();

			if(ch.length == 1){  // short strings get an extra XOR on the first char
				ch[0] ^= 27;
			}

			return ch;
		}

		// XORs each char with a key that cycles every five positions
		private static String xorDecode(char[] ch){
			// Each char is XORed with a key picked by its index modulo 5: 65, 48, 36, 63, 27. For
			// example, index 7 gives 7 % 5 = 2, so key 36. The array is changed in place before it
			// is wrapped in a String.
			for(int i= 0, len = ch.length; i<len; i++){
				char c = ch[i];
				switch (i%5) {
					case 0:
						c ^= 65;
						break;
					case 1:
						c ^= 48;
						break;
					case 2:
						c ^= 36;
						break;
					case 3:
						c ^= 63;
						break;
					case 4:
						c ^=  27;
						break;
				}
				ch[i] = c;
			}
			return new String(ch).intern();
		}
	}

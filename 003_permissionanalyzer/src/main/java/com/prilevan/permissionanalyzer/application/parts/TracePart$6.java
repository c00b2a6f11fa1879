/*
 * Menu listener that fills the trace viewer's context menu each time it is about to show. When the
 * first selected row carries a file info id, it adds one action with text from a constant built at
 * class load and a folder-explorer icon; TracePart$6$1 carries out that action. With a null or
 * empty selection, or no file info id, nothing is added.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class TracePart$6 implements IMenuListener {
		final TracePart this$0;
		
		private static final String menuText = xorDecode(toXorChars(""));
		
		TracePart$6(final TracePart this$0) {
			this.this$0=this$0;
		}
		
		public void menuAboutToShow(final IMenuManager manager) {
			final IStructuredSelection selection = (IStructuredSelection) this$0.viewer
					.getSelection();
			// The null and isEmpty tests must come first, because getFirstElement on an empty
			// selection gives nothing to call getFileInfoId on. Only the first element is checked,
			// even with several rows selected.
			if (selection != null
					&& !selection.isEmpty()
					&& ((AclItem) selection.getFirstElement())
							.getFileInfoId() != null) {

				// A fresh action bound to the current selection is created on every menu show.
				final Action openFolder=new TracePart$6$1(this, selection);
				openFolder
						.setText(menuText);
				openFolder
						.setImageDescriptor(ImageCache
								.getInstance().getDescriptor(
										ImageKey.FOLDER_EXPLORER_16X16));

				manager.add(openFolder);
			}
		}

		/**
		 * A one-character input is XORed with 80 here, and then with 43 at index 0 in xorDecode.
		 */
		private static char[] toXorChars(String s){
			char[] ch = s.toCharArray();

			if(ch.length == 1){  // short strings get an extra XOR on the first char
				ch[0] ^= 80;
			}

			return ch;
		}

		// XORs each char with a key that cycles every five positions
		private static String xorDecode(char[] ch){
			// The keys by index modulo 5 are 43, 85, 87, 18 and 80. The array is rewritten in
			// place and the result is interned.
			for(int i= 0, len = ch.length; i<len; i++){
				char c = ch[i];
				switch (i%5) {
					case 0:
						c ^= 43;
						break;
					case 1:
						c ^= 85;
						break;
					case 2:
						c ^= 87;
						break;
					case 3:
						c ^= 18;
						break;
					case 4:
						c ^=  80;
						break;
				}
				ch[i] = c;
			}
			return new String(ch).intern();
		}
	}

/*
 * Handles a button selection that clears the chosen directory: it sets the owning part's fileInfo
 * to null and replaces the captured text field's contents with clearedText. That text is computed
 * once in the static initializer by a five-key XOR loop over a literal, with an extra XOR at
 * position 0 when the literal has exactly one character.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class AuditPartDemo$2 extends SelectionAdapter {
	final AuditPartDemo this$0;
	private final Text val$directoryText;
	private static final String clearedText;

	AuditPartDemo$2(final AuditPartDemo demo, final Text directoryText) {
		super();
		this$0 = demo;
		val$directoryText = directoryText;
	}

	/**
	 * Clearing fileInfo as well as the text keeps the stored file and the visible path in step.
	 */
	public void widgetSelected(SelectionEvent event) {
		this$0.fileInfo = null;
		val$directoryText.setText(AuditPartDemo$2.clearedText);
	}

	static {
		final char[] charArray = "".toCharArray();

		if (charArray.length == 1) {
			charArray[0] ^= '+';
		}
		
		for (int i = 0; i < charArray.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 43;
				break;
			}
			
			charArray[i] = (char) (charArray[i] ^ key);
		}
		
		clearedText = new String(charArray).intern();
	}
}

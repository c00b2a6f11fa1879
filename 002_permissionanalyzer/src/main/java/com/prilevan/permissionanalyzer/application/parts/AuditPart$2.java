package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Reset the directory selection.
 */
class AuditPart$2 extends SelectionAdapter {
	final AuditPart this$0;
	/** Text box that shows the directory path */
	private final Text directoryText;

	/** Default selection for the directory text object */
	private static final String defaultDirectoryText = decode(toChars(""));

	/**
	 * Constructor
	 */
	AuditPart$2(AuditPart this$0, Text directoryText) {
		this.this$0 = this$0;
		this.directoryText = directoryText;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
	 * .SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reset the file info object
		this.this$0.fileInfo = null;
		directoryText.setText(defaultDirectoryText);
	}

	/** Converts an encoded string to its characters. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x46;
		}
		return chars;
	}

	/** Decodes the characters with a repeating five-value XOR key. */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 39;
				break;
			case 1:
				key = 119;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 70;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

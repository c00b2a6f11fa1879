/*
 * Builds a toolbar search field from a label and a text box, and pressing Enter in the box runs a
 * command through the e4 command and handler services. After the listener is attached, the text
 * box is registered with the shared ApplicationContext, so other code reaches it from there. Every
 * visible text and the command id come from decode calls, which XOR each character with a key
 * chosen by its position. The texts are fixed when the class loads, and the command id is fixed
 * when the listener is built.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import javax.annotation.PostConstruct;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class QuickFileSearchToolControl {

	/**
	 * Uses by index: 0 is the text box hint, 1 the text box tooltip, 2 the label tooltip and 3 the
	 * label text.
	 */
	private static final String[] uiStrings = 
		{ decode(""), decode(""), decode(""), decode("") };
	
	@PostConstruct
	public void createControl(Composite parent, ECommandService commandService, EHandlerService handlerService) {
		
		Label searchLabel = new Label(parent, SWT.NONE);
		searchLabel.setText(uiStrings[3]);
		searchLabel.setToolTipText(uiStrings[2]);
		
		Text searchTxt = new Text(parent, SWT.BORDER);
		searchTxt.setMessage(uiStrings[0]);
		searchTxt.setToolTipText(uiStrings[1]);
		searchTxt.addKeyListener(new KeyAdapter() {
			// Resolved once per listener instance by the listener's own decode, whose keys differ
			// from those of the outer static decode.
			private final String commandId = decode("");
			
			@Override
			public void keyReleased(KeyEvent e) {
				// Only the carriage-return key triggers, and the command is created with a null
				// parameter map, so it carries no parameters.
				if (e.keyCode == SWT.CR) {
					ParameterizedCommand command = commandService.createCommand(commandId, null);
					handlerService.executeHandler(command);
				}
				
			}

			private char[] bytes(String s) {
				int len = s.length();
				char[] buffer = s.toCharArray();
				if (len == 1) {
					buffer[0] ^= 61;
				}
				return buffer;
			}

			private String unmask(char[] buffer) {
				for (int i = 0, len = buffer.length; i < len; ++i) {
					switch (i % 5) {
						case 0: buffer[i] ^= 70; break;
						case 1: buffer[i] ^= 100; break;
						case 2: buffer[i] ^= 28; break;
						case 3: buffer[i] ^= 33; break;
						default: buffer[i] ^= 61; break;
					}
				}
				return new String(buffer).intern();
			}

			// decodes an obfuscated string constant
			private String decode(String v) {
				return unmask(bytes(v));
			}
		});
		
		// Runs only after the listener is attached, so any code that reaches the text through
		// ApplicationContext sees a fully wired widget.
		ApplicationContext.getInstance().registerSearchText(searchTxt);
	}
	
	/**
	 * Only a one-character input gets this extra XOR before unmask. Longer inputs go through as a
	 * plain char array.
	 */
	private static char[] bytes(String s) {
		int len = s.length();
		char[] buffer = s.toCharArray();
		if (len == 1) {
			buffer[0] ^= 38;
		}
		return buffer;
	}

	/**
	 * Each character is XORed with one of five keys chosen by i % 5, so the keys repeat every five
	 * positions. For example, index 7 uses the case 2 key because 7 % 5 == 2. The result is
	 * interned, so equal results share one String instance.
	 */
	private static String unmask(char[] buffer) {
		for (int i = 0, len = buffer.length; i < len; ++i) {
			switch (i % 5) {
				case 0: buffer[i] ^= 21; break;
				case 1: buffer[i] ^= 22; break;
				case 2: buffer[i] ^= 1; break;
				case 3: buffer[i] ^= 98; break;
				default: buffer[i] ^= 38; break;
			}
		}
		return new String(buffer).intern();
	}
	
	// decodes an obfuscated string constant
	private static String decode(String v) {
		return unmask(bytes(v));
	}

	}

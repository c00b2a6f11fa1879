/*
 * Builds the quick-search tool control: a label and a bordered text box whose label, tooltip and
 * hint texts come from controlTexts. Pressing Enter in the box executes one command through the
 * injected command and handler services. The text widget is then stored in the FilterStore
 * singleton, which is where QuickFileSearchHandler reads the typed text from.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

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

	private static final String[] controlTexts = new String[] { decode(cfs("")), decode(cfs("")),
			decode(cfs("")), decode(cfs("")) };

	@PostConstruct
	public void createControls(Composite parent, ECommandService commandService, EHandlerService handlerService) {
		Label quickSearchLabel = new Label(parent, SWT.NONE);
		quickSearchLabel.setText(controlTexts[1]);
		quickSearchLabel.setToolTipText(controlTexts[2]);

		Text quickSearchText = new Text(parent, SWT.BORDER);
		quickSearchText.setMessage(controlTexts[3]);
		quickSearchText.setToolTipText(controlTexts[0]);

		// Only a key release with the carriage return key code triggers the command. Other keys
		// are ignored, including the keypad Enter, which SWT reports as KEYPAD_CR.
		quickSearchText.addKeyListener(new KeyAdapter() {

			// The anonymous class has its own cfs and decode with different XOR keys, so its
			// commandId is built apart from controlTexts.
			private static final String commandId = decode(cfs(""));

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					ParameterizedCommand filterFoldersCommand = commandService.createCommand(commandId, null);
					handlerService.executeHandler(filterFoldersCommand);
				}
			}

			private static char[] cfs(String text) {
				char[] chars = text.toCharArray();
				if (chars.length == 1)
					chars[0] ^= 115;
				return chars;
			}

			private static String decode(char[] ms) {
				for (int i = 0, n = ms.length; i < n; i++)
					ms[i] ^= i % 5 == 0 ? 36 : (i % 5 == 1 ? 24 : (i % 5 == 2 ? 92 : (i % 5 == 3 ? 48 : 115)));
				return new String(ms).intern();
			}

		});

		// The widget is registered after its listener is attached, so other handlers reach it
		// through FilterStore.
		FilterStore.getInstance().setQuickSearchField(quickSearchText);
	}

	private static char[] cfs(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 21;
		return chars;
	}

	private static String decode(char[] ms) {
		for (int i = 0, n = ms.length; i < n; i++)
			ms[i] ^= i % 5 == 0 ? 70 : (i % 5 == 1 ? 116 : (i % 5 == 2 ? 70 : (i % 5 == 3 ? 88 : 21)));
		return new String(ms).intern();
	}
}

/*
 * Runs the quick search by copying the text typed in the shared quick-search field into
 * FilterStore and then executing the command held in commandIds[1]. Only when that text is not
 * empty does it also execute the command in commandIds[0]. The stored search text is cleared at
 * the end, so it is set only while those commands run.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;

public class QuickFileSearchHandler {

	private static final String[] commandIds = new String[] { decode(cfs("")), decode(cfs("")) };

	@Execute
	public void runSearch(ECommandService commandService, EHandlerService handlerService) {
		FilterStore.getInstance().setQuickSearchText(FilterStore.getInstance().getQuickSearchField().getText());
		ParameterizedCommand findFilters = commandService.createCommand(commandIds[1], null);
		handlerService.executeHandler(findFilters);
		// An empty search of length 0 skips the second command, while a single space counts as
		// text and runs it.
		if (FilterStore.getInstance().getQuickSearchText().length() > 0) {
			ParameterizedCommand findEffectivePermissionsLinked = commandService.createCommand(commandIds[0], null);
			handlerService.executeHandler(findEffectivePermissionsLinked);
		}
		FilterStore.getInstance().setQuickSearchText("");
	}

	private static char[] cfs(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 48;
		return chars;
	}

	private static String decode(char[] ms) {
		for (int i = 0, n = ms.length; i < n; i++)
			ms[i] ^= i % 5 == 0 ? 69 : (i % 5 == 1 ? 122 : (i % 5 == 2 ? 91 : (i % 5 == 3 ? 60 : 48)));
		return new String(ms).intern();
	}
}

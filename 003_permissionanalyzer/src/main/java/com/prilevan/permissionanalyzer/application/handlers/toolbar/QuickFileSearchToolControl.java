/*
 * Builds the toolbar's quick file search once after injection: a label and a bordered text field,
 * with texts and tooltips taken from a four-entry table. It attaches the Enter-key listener that
 * runs the search command. It also stores the text field in the FilterStore singleton, which is
 * where the search handler reads the typed query from.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class QuickFileSearchToolControl {
	/**
	 * Built once at class load. createControls reads the entries by index rather than in order, so
	 * their positions in this table matter.
	 */
	private static final String[] labelTexts = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};
	
	/**
	 * Creates file search field in the toolbar.
	 * Releasing the Enter key in the field executes the search command.
	 */
	@PostConstruct
	public void createControls(
			Composite parent,
			ECommandService commandService,
			EHandlerService handlerService) 
	{	
		Label label = new Label(parent, SWT.NONE);
		// Index 3 is the label text and 2 its tooltip. Further down, 1 is the field's hint message
		// and 0 the field's tooltip.
		label.setText(labelTexts[3]);
		label.setToolTipText(labelTexts[2]);
		Text text = new Text(parent, SWT.BORDER);
		// setMessage shows hint text only while the field is empty; it is not part of getText, so
		// it never reaches the query.
		text.setMessage(labelTexts[1]);
		text.setToolTipText(labelTexts[0]);
		
		// The listener receives the services injected into this method, because it runs later,
		// outside injection.
		text.addKeyListener(new QuickFileSearchToolControl$1(this, commandService, handlerService));
		
		// The search handler reads this widget's text through FilterStore, so the field must be
		// registered there before that handler can run.
		FilterStore.getInstance().setSearchField(text);
	}
	private static char[] toXorChars(String in) {
char[] buf = in.toCharArray();
if(buf.length == 1) {
buf[0] ^= (int) 0x47;
}
return buf;
}

/**
 * XORs each char with one of five keys chosen by index mod 5, working in place on the given array,
 * and interns the result.
 */
private static String xorDecode( char[] enc) {
    char[] dec = enc;
    for(int i = 0; i < dec.length; i++) {
       switch(i % 5) {
         case 0: dec[i] ^= (int) 55; break;
         case 1: dec[i] ^= (int) 27; break;
         case 2: dec[i] ^= (int) 3; break;
         case 3: dec[i] ^= (int) 26; break;
         default: dec[i] ^= (int) 71; break;
       }
    }
    String str;
    return (str = new String(dec)).intern();
}

}

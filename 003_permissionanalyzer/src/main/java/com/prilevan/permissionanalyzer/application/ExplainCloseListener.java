/*
 * Closes an explanation panel for one item type when it is clicked. It asks a yes/no question and,
 * depending on the returned code, may also clear that type's explain flag in the application
 * settings before hiding the panel.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

class ExplainCloseListener
  extends MouseAdapter
{
  ExplainCloseListener(ItemListPanel itemListPanel, ItemType itemType, Composite composite)
  {
    this.panel = itemListPanel;
    this.type = itemType;
    this.explainComposite = composite;
  }

  public void mouseUp(MouseEvent event)
  {
    // Only results 2 and 3 act; any other result leaves both the panel and the settings as they
    // are.
    int i = MessageDialogs.askYesNo(messages[1], messages[0]);
    if (i == 2)
    {
      // Result 2 clears the flag at the type's ordinal and saves the settings at once, so the
      // change is stored before the panel is hidden.
      AppSettings.getInstance().getExplainFlags().set(this.type.ordinal(), false);
      AppSettings.getInstance().save(false);
    }
    if ((i == 2) || (i == 3))
    {
      GridData data = (GridData)this.explainComposite.getLayoutData();
      // Excluding the layout data as well as hiding the composite lets the parent's relayout
      // reclaim the space; hiding alone would leave an empty gap.
      data.exclude = true;
      this.explainComposite.setVisible(false);
      this.explainComposite.getParent().layout(true);
    }
  }

  private final ItemType type;
  private final Composite explainComposite;
  final ItemListPanel panel;
  private static final String[] messages = {
    decodeString(decodeChars("")), decodeString(decodeChars("")) };

  // Single-character constants carry an extra XOR on their only character.
  private static char[] decodeChars(String rec)
  {
    char[] c = rec.toCharArray();
    int k = 73;
    if (c.length == 1) {
      c[0] = ((char)(c[0] ^ k));
    }
    return c;
  }

  // XORs each character with a five-character repeating key.
  private static String decodeString(char[] rec)
  {
    char[] c = rec;
    int l = c.length;
    for (int i = 0; i < l; i++) {
      c[i] = ((char)(c[i] ^ ("JPR\023I".charAt(i % 5) & 0xFF)));
    }
    return new String(c).intern();
  }
}

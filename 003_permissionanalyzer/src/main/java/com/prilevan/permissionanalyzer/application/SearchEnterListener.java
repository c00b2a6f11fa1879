package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Text;

class SearchEnterListener implements TraverseListener
{
  SearchEnterListener(OuSearchDialog dialog, Text searchText) {
    this.dialog = dialog;this.searchText=searchText; }

  public void keyTraversed(TraverseEvent event) {
    if (event.detail == SWT.TRAVERSE_RETURN)
      this.dialog.searchResults(searchText.getText());
  }
  final OuSearchDialog dialog;
  private final Text searchText;
}

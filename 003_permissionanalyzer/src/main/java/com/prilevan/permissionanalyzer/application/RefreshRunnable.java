package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;

class RefreshRunnable implements Runnable
{
  RefreshRunnable(LoadFilteredFilesTask task)
  {
    this.task = task;
  }

  private static final String[] messages = {decode(ch("")), decode(ch("")), decode(ch("")), decode(ch("")), decode(ch("")), decode(ch("")), decode(ch(""))};

  public void run()
  {
    try
    {
      // The tree's item count is set to the list size before setInput; refresh then redraws the
      // rows from that input.
      LoadFilteredFilesTask.getDialog(this.task).treeViewer.getTree().setItemCount(LoadFilteredFilesTask.getDialog(this.task).files.size());
      LoadFilteredFilesTask.getDialog(this.task).treeViewer.setInput(LoadFilteredFilesTask.getDialog(this.task).files);
      LoadFilteredFilesTask.getDialog(this.task).treeViewer.refresh();

      if (LoadFilteredFilesTask.getDialog(this.task).fileCount.intValue() == 0)
      {
        // The title is messages[2] and the text messages[0]. openInformation is modal, so the
        // dialog closes only after the box is dismissed.
        MessageDialog.openInformation(null, messages[2], messages[0]);
        LoadFilteredFilesTask.getDialog(this.task).close();
        // a non-zero mode still updates the count label after closing
        if (HeaderDialogBase.mode == 0) {
          return;
        }
      }
      // The label reads messages[4], then the count, then messages[3]; pack resizes the label to
      // fit the new text.
      LoadFilteredFilesTask.getDialog(this.task).countLabel.setText(new StringBuilder(messages[4]).append(LoadFilteredFilesTask.getDialog(this.task).fileCount).append(messages[3]).toString());
      LoadFilteredFilesTask.getDialog(this.task).countLabel.pack();
    }
    catch (Exception e) {
      // If the exception has no message, the appended text is the word null, because StringBuilder
      // appends a null String that way.
      PermissionReportDialog.logger.error(messages[1], e);
      MessageDialogs.showMessage(1, messages[5], new StringBuilder(messages[6]).append(e.getMessage()).toString());
    }
  }

  final LoadFilteredFilesTask task;

			/**
			 * A single-character input is XORed with 'A' (65). decode then XORs each char in place
			 * by index mod 5 with 115, 71, 25, 14 and 65, and interns the result.
			 */
			private static char[] ch(String data){
				char[] chars=data.toCharArray();
				if(chars.length==1 ){
		        	chars[0]= (char) ( chars[0]^ 'A' );
		            return chars;
		        }
		        return chars;
			}
			private static String decode(char[] chars) {
				int len=chars.length;
				int i=0;
				char c;
				while(i<len){
					switch (i % 5) {
					case 1:c=(char) ( chars[i]^ 71);
						break;
					case 2:c=(char) ( chars[i]^ 25);
						break;
					case 3:c=(char) ( chars[i]^ 14);
						break;
					case 0:c=(char) ( chars[i]^ 115);
						break;
					default:c=(char) ( chars[i]^ 65);
					break;
				}
				chars[i]=c;
				i++;
				}
				return new  String(chars).intern();
			}
}

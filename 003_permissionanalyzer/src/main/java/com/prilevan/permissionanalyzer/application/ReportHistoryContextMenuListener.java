package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.ReportHistory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class ReportHistoryContextMenuListener implements IMenuListener {

	final FlagHolderPage page;
	
	ReportHistoryContextMenuListener(FlagHolderPage page) {
		this.page = page;
	}
	
	@Override
	public void menuAboutToShow(IMenuManager mgr) 
	{
		IStructuredSelection selection = 
				(IStructuredSelection) page.historyViewer.getSelection();
		if (selection == null || selection.isEmpty())
			return;
		ReportHistory selectedHistory = (ReportHistory) selection.getFirstElement();
		Action exportReportAction = new LaunchHistoryFileAction(
				this, selectedHistory);
		exportReportAction.setText(menuLabels[0]);
		if (selectedHistory.hasFileSize()) {
			exportReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
					ImageKey.POLICY_16X16));
			if (RuntimeFlags.compactMode != 0) {
				exportReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
						ImageKey.REPORT_16X16));
			}
		} else {
			exportReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
					ImageKey.REPORT_16X16));
		}
		mgr.add(exportReportAction);
		
		Action openReportFolderAction = new OpenHistoryFolderAction(
				this, selectedHistory);
		openReportFolderAction.setText(menuLabels[2]);
		openReportFolderAction.setImageDescriptor(ImageCache.getInstance()
						.getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
		mgr.add(openReportFolderAction);
		
		Action compareAction = new CompareHistoryAction(this);
		compareAction.setText(menuLabels[3]);
		compareAction.setImageDescriptor(ImageCache.getInstance()
						.getDescriptor(ImageKey.COMPARE_REPORT_16X16));
		mgr.add(compareAction);
		
		Action deleteReportAction = new DeleteHistoryAction(this);
		deleteReportAction.setText(menuLabels[1]);
		deleteReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.DELETE_16X16));
		mgr.add(deleteReportAction);
	}
	
	private static final String[] menuLabels = {   
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars(""))
    };
    
    // Applies the single-character key to one-character literals before decoding.
    private static char[] toXorChars(String plain)
    {
        char[] encrypted = plain.toCharArray();
        if (encrypted.length == 1)
        {
           final int fixedKey = '3';
           encrypted[0] = (char) (encrypted[0] ^ fixedKey);
        }
        return encrypted;
    }
    
    // Decodes an obfuscated literal with a repeating five-character XOR key.
    private static String decodeXorChars(char[] encrypted)
    {
        char[] decrypted = encrypted;
        for (int i = 0, end = decrypted.length; end > i; ++i) 
        {
          int key;
          switch (i % 5) 
          {
            case 0:
              key = (int) '5';
              break;

            case 1:
              key = (int) 'D';
              break;

            case 2:
              key = (int) 'i';
              break;

            case 3:
              key = (int) '\u000e';
              break;

            default:
              key = (int) '3';
          }
          decrypted[i] = (char) (decrypted[i] ^ key);
        }
        return new String(decrypted).intern();
      }    	
}

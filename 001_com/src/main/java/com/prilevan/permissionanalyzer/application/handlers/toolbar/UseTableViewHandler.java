/*
 * Toolbar handler that switches a file part from its tree view to its table view. When the tool
 * item is selected, it hides the tree and excludes it from the grid layout, shows and includes the
 * table, and lays out the parent again. It then sends a broker event and runs a command that has
 * one parameter. Every part id, topic, payload, command id and parameter string comes from the
 * decoded keys array. The handler is enabled only for a logged-in member whose edition is not
 * SCAN_AGENT.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.layout.GridData;

public class UseTableViewHandler {
	/**
	 * These strings are decoded once at class load. By use: index 2 is the part id, 4 the event
	 * topic, 5 the event data, 1 the command id, 3 the parameter name and 0 the parameter value.
	 */
	final private static String[] keys = new String[]{
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))
	};

	@SuppressWarnings("unused")
	@Execute
	public void showTableView(MApplication app, EPartService partService, EModelService modelService, 
			MToolItem toolItem, ECommandService commandService, EHandlerService handlerService, IEventBroker eventBroker) {
		// When the tool item is not selected, nothing happens.
		if(toolItem.isSelected()) {
			FilePart filePart = (FilePart) partService.findPart(keys[2]).getObject();
			GridData treeGridData = (GridData)filePart.getTree().getTree().getLayoutData();
			GridData tableGridData = (GridData)filePart.getTable().getTable().getLayoutData();
			// GridData.exclude takes the tree out of the layout's size calculation and setVisible
			// stops it from drawing; both are set so the table can take the freed space.
			treeGridData.exclude = true;
			filePart.getTree().getTree().setVisible(false);
			tableGridData.exclude = false;
			filePart.getTable().getTable().setVisible(true);
			// The exclude changes take effect only after a new layout; passing true also clears
			// cached sizes.
			filePart.getTable().getTable().getParent().layout(true);
			// IEventBroker.send delivers the event synchronously, so subscribers run before the
			// command below is created.
			eventBroker.send(keys[4], keys[5]);
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put(keys[3], keys[0]);
			// The command is built from the command id with a single-entry parameter map and run
			// directly through the handler service.
			ParameterizedCommand useTableView =  commandService.createCommand(keys[1], parameterMap);
			handlerService.executeHandler(useTableView);
		}
	}
	
	@CanExecute
	public boolean canShowTableView() {
		// The && short-circuits, so getEdition is read only for a logged-in member, and its result
		// must not be null because equals is called on it.
		if (Member.isLoggedIn() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
			return true;
		}
		return false;
	}

    private static char[] toXorChars(String plainText) {
          char[] xorChars = plainText.toCharArray();
          // A one-character input is XORed with decode's key for index 4; any other input is
          // returned as it is.
          if(xorChars.length == 1) {
              xorChars[0] ^= 57;
          }
          return xorChars;
    }
       
    private static String decode(char[] xorChars) {        
        int xorLen = xorChars.length;
        
        // Each char is XORed with one of five keys chosen by its index modulo 5; this class has
        // its own key set.
        for(int i = 0; i < xorLen; i++) {
            switch(i % 5) {
              case 0:  xorChars[i] ^= 27; break;
              case 1:  xorChars[i] ^= 30; break;
              case 2:  xorChars[i] ^= 110; break;
              case 3:  xorChars[i] ^= 17; break;
              default: xorChars[i] ^= 57; break;
            }            
        }
        
        return new String(xorChars).intern();
    }
}

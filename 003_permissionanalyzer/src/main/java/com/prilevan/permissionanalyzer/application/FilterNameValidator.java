package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.Iterator;

import org.eclipse.jface.dialogs.IInputValidator;

class FilterNameValidator implements IInputValidator
{
  FilterNameValidator(FilterSetPickerDialog dialog)
  {
    this.dialog = dialog;
  }
			/**
			 * Both messages are built at class load through ch and decode, whose keys for indexes
			 * 0 to 4 are 91, 99, 97, 66 and 22.
			 */
			private static final String[] messages = {  decode(ch("")),decode(ch("")) };
			private static char[] ch(String data){
				char[] chars=data.toCharArray();
				if(chars.length==1){
		        	chars[0]= (char) ( chars[0]^ 22 );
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
					case 0:c=(char) ( chars[i]^ 91);
						break;
					case 1:c=(char) ( chars[i]^ 99);
						break;
					case 2:c=(char) ( chars[i]^ 97);
						break;
					case 3:c=(char) ( chars[i]^ 66);
						break;
					default:c=(char) ( chars[i]^ 22);
						break;
				}
				chars[i]=c;
				i++;
				}
				return new  String(chars).intern();
			}

  public String isValid(String newText)
  {
    int mode = AbstractInfoDialog.layoutFlag;
    // A name of 255 characters passes; one of 256 is rejected before any name is compared.
    if (newText.length() > 255)
      return messages[0];
    Iterator iterator = this.dialog.filterSets.iterator();
    // a non-zero mode takes a first element without asking hasNext again
    boolean pending = mode != 0 && iterator.hasNext();
    while (pending || iterator.hasNext()) {
      // The match uses equals, so it is case-sensitive: with a set named Reports, the name reports
      // is accepted.
      if (((FilterSet) iterator.next()).getName().equals(newText))
        return messages[1];
      pending = false;
    }
    return null;
  }
  final FilterSetPickerDialog dialog;
}

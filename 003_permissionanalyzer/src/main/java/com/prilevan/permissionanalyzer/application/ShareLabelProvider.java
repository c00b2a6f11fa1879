package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class ShareLabelProvider extends ColorLabelProviderBase {
	
	final NetworkShareDialog dialog;
	
	private static final String [] flagTexts = {
		decodeString(toXorChars("")), //$NON-NLS-1$
		decodeString(toXorChars("")), //$NON-NLS-1$
		decodeString(toXorChars("")), //$NON-NLS-1$
		decodeString(toXorChars("")), //$NON-NLS-1$
		decodeString(toXorChars("")), //$NON-NLS-1$
		decodeString(toXorChars("")), //$NON-NLS-1$
		decodeString(toXorChars("")),  //$NON-NLS-1$
		decodeString(toXorChars(""))  //$NON-NLS-1$
	};
	
	ShareLabelProvider(NetworkShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String ret = ""; //$NON-NLS-1$
		ShareEntry se = (ShareEntry)element;
		switch(columnIndex) {
		case 0: ret = se.getPath(); break;
		case 1: ret = String.valueOf(se.getCount()); break;
		case 2: ret = se.isReadable() ? flagTexts[7] : flagTexts[6]; break;
		case 3: ret = se.isWritable() ? flagTexts[3] : flagTexts[0]; break;
		case 4: ret = se.isHidden() ? flagTexts[4] : flagTexts[1]; break;
		case 5: ret = se.isExecutable() ? flagTexts[2] : flagTexts[5]; break;
		}
		return ret;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image ret = null;
		if(columnIndex == 0) {
			ret = ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16);
		}
		return ret;
	}

	@Override
	public Color getForeground(Object element) {
		if(((ShareEntry)element).isEnabled()) {
			return null;
		}
		return ColorManager.getInstance().getColor(ColorKey.GREY);
	}

	private static char[] toXorChars(String value) {
		char[] chars=value.toCharArray();
		if(chars.length==1)chars[0]^='\u000e';
		return chars;
	}

	// XOR-decodes the characters with a repeating cycle of five keys.
	private static String decodeString(char[] data) {
	    int len = data.length,i = 0;
	    while(len>i) {
	        char x = data[i];
	        switch (i % 5) {
	            case 0: x ^= '\u0003'; break;
	            case 1: x ^= 'o'; break;
	            case 2: x ^= '&'; break;
	            case 3: x ^= '\u0007'; break;
	            default: x ^= '\u000e'; break;
	        }
	        data[i]=x; i++;
	    }
	    return new String(data).intern();
	}
	
}

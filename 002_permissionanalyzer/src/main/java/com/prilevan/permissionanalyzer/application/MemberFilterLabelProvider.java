/*
 * Supplies the icon and text for the member filter table. Column 0 shows each Filter's value with
 * an icon picked first by filter type and then by the include flag. MEMBER_ID entries also branch
 * on whether the member is a group. Every icon comes from the shared ImageCache singleton, and
 * columns other than 0 show empty text and no icon.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Image;

class MemberFilterLabelProvider  extends TableLabelProvider {

	final PermissionFilterPanel panel;
	
	MemberFilterLabelProvider( final PermissionFilterPanel panel ) {
		super();
		this.panel = panel;
	}
		
	@Override
	public Image getColumnImage( Object element, int column ) {
		if ( column != 0 ) return null;
		Filter entry = (Filter) element;
		if ( entry.getType().equals( Filter.FilterType.MEMBER_ID ) ) {
			// Group member IDs reuse the group icons, so an included group ID looks the same as an
			// included MEMBER_GROUP_ID filter.
			if ( entry.isGroup() ) {
				if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_GROUPS_16X16 );  // INCLUDE_GROUP				
				return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_GROUPS_16X16 );  // EXCLUDE_GROUP
			}
			if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_USERS_16X16 );  // INCLUDE_USER
			return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_USERS_16X16 );  // EXCLUDE_USER
		}
		// Both name-based types, this one and MEMBER_GROUP_NAME below, share the wildcard icons
		// and are told apart only by their type.
		if ( entry.getType().equals( Filter.FilterType.MEMBER_NAME ) ) {
			if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_WILDCARD_16X16 );  // INCLUDE_WILDCARD
			return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_WILDCARD_16X16 );  // EXCLUDE_WILDCARD
		}
		if ( entry.getType().equals( Filter.FilterType.MEMBER_GROUP_ID ) ) {
			if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_GROUPS_16X16 );  // INCLUDE_GROUPS
			return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_GROUPS_16X16 );  // EXCLUDE_GROUPS		
		}
		if ( entry.getType().equals( Filter.FilterType.MEMBER_GROUP_NAME ) ) {
			if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_WILDCARD_16X16 );  // INCLUDE_WILDCARD
			return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_WILDCARD_16X16 );  // EXCLUDE_WILDCARD
		}
		if ( entry.getType().equals( Filter.FilterType.MEMBER_LDAP_OU ) ) {
			if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_LDAP_OU_16X16 );  // INCLUDE_LDAP_OU
			return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_LDAP_OU_16X16 );  // EXCLUDE_LDAP_OU
		}
		if ( entry.getType().equals( Filter.FilterType.MEMBER_REPORT ) ) {
			if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_REPORT_16X16 );  // INCLUDE_REPORT
			return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_REPORT_16X16 );  // EXCLUDE_REPORT
		}
		// Any filter type not tested above falls through here with no icon.
		return null;
	}
	
	@Override
	public String getColumnText( Object element, int column ) {
		// The cast assumes every row is a Filter; another element type throws ClassCastException
		// here.
		Filter entry = (Filter) element;
		switch ( column ) {
		case 0: return entry.getValue();
		default: return "";
		}
	}
	
	
}

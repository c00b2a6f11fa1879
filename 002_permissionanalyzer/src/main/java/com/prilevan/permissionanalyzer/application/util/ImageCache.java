package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.application.Activator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageCache
{
    private static ImageCache instance;
    private ImageRegistry registry;
    public static final Map<String, String> lookupTable;
    
    private static final String[] resourcePaths = {
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor("")),
        decodeString(xor(""))
    };
    private static Logger logger = LoggerFactory.getLogger(ImageCache.class.getName());
    private static final String BLANK_IMAGE = "/icons/blank.png";
    
    private ImageCache()
	{
		initRegistry();
	}
	
	public static ImageCache getInstance()
	{
		if (instance == null)
		{
			instance = new ImageCache();
		}
		
		return instance;
	}
	
	private void initRegistry()
	{
		registry = new ImageRegistry();
		registry.put(ImageKey.DENY_20X20.toString(), loadDescriptor(resourcePaths[241]));
		registry.put(ImageKey.DENY_16X16.toString(), loadDescriptor(resourcePaths[301]));
		registry.put(ImageKey.ALLOW_20X20.toString(), loadDescriptor(resourcePaths[387]));
		registry.put(ImageKey.ALLOW_16X16.toString(), loadDescriptor(resourcePaths[353]));
		registry.put(ImageKey.TEST.toString(), loadDescriptor(resourcePaths[168]));
		registry.put(ImageKey.USER_INFO_16X16.toString(), loadDescriptor(resourcePaths[505]));
		registry.put(ImageKey.USER_FILTER_16X16.toString(), loadDescriptor(resourcePaths[343]));
		registry.put(ImageKey.USER_FILTER_48X48.toString(), loadDescriptor(resourcePaths[517]));
		registry.put(ImageKey.USER_INFO_48X48.toString(), loadDescriptor(resourcePaths[134]));
		registry.put(ImageKey.USER_FILTER_HEADER_40X32.toString(), loadDescriptor(resourcePaths[306]));
		registry.put(ImageKey.FOLDER_FILTER_HEADER_40X32.toString(), loadDescriptor(resourcePaths[113]));
        registry.put(ImageKey.SEARCH_16X16.toString(), loadDescriptor(resourcePaths[249]));
		registry.put(ImageKey.INCLUDE_USERS_16X16.toString(), loadDescriptor(resourcePaths[200]));
		registry.put(ImageKey.EXCLUDE_USERS_16X16.toString(), loadDescriptor(resourcePaths[379]));
		registry.put(ImageKey.INCLUDE_GROUPS_16X16.toString(), loadDescriptor(resourcePaths[315]));
		registry.put(ImageKey.EXCLUDE_GROUPS_16X16.toString(), loadDescriptor(resourcePaths[178]));
		registry.put(ImageKey.REMOVE_16X16.toString(), loadDescriptor(resourcePaths[408]));
		registry.put(ImageKey.DELETE_16X16.toString(), loadDescriptor(resourcePaths[68]));
		registry.put(ImageKey.SAVE_16X16.toString(), loadDescriptor(resourcePaths[149]));
		registry.put(ImageKey.SELECTION_16X16.toString(), loadDescriptor(resourcePaths[136]));
		registry.put(ImageKey.SELECTION_48X48.toString(), loadDescriptor(resourcePaths[339]));
		registry.put(ImageKey.FILTER_20X20.toString(), loadDescriptor(resourcePaths[509]));
		registry.put(ImageKey.FILTER_16X16.toString(), loadDescriptor(resourcePaths[107]));
		registry.put(ImageKey.ADD_WILDCARD_16X16.toString(), loadDescriptor(resourcePaths[486]));
		registry.put(ImageKey.USER_16X16.toString(), loadDescriptor(resourcePaths[55]));
		registry.put(ImageKey.USER_20X20.toString(), loadDescriptor(resourcePaths[225]));
		registry.put(ImageKey.GROUP_16X16.toString(), loadDescriptor(resourcePaths[513]));
		registry.put(ImageKey.GROUP_20X20.toString(), loadDescriptor(resourcePaths[235]));
		registry.put(ImageKey.GROUP_24X24.toString(), loadDescriptor(resourcePaths[359]));
		registry.put(ImageKey.GROUP_48X48.toString(), loadDescriptor(resourcePaths[32]));
		registry.put(ImageKey.INCLUDE_WILDCARD_16X16.toString(), loadDescriptor(resourcePaths[484]));
		registry.put(ImageKey.EXCLUDE_WILDCARD_16X16.toString(), loadDescriptor(resourcePaths[389]));
		registry.put(ImageKey.LDAP_OU_16X16.toString(), loadDescriptor(resourcePaths[121]));
		registry.put(ImageKey.LDAP_OU_24X24.toString(), loadDescriptor(resourcePaths[215]));
		registry.put(ImageKey.LDAP_OU_48X48.toString(), loadDescriptor(resourcePaths[516]));
		registry.put(ImageKey.INCLUDE_LDAP_OU_16X16.toString(), loadDescriptor(resourcePaths[373]));
		registry.put(ImageKey.EXCLUDE_LDAP_OU_16X16.toString(), loadDescriptor(resourcePaths[214]));
		registry.put(ImageKey.EXPAND_ONE_LEVEL_20X20.toString(), loadDescriptor(resourcePaths[380]));
		registry.put(ImageKey.COLLAPSE_ONE_LEVEL_20X20.toString(), loadDescriptor(resourcePaths[500]));
		registry.put(ImageKey.EXPAND_ALL_20X20.toString(), loadDescriptor(resourcePaths[42]));
		registry.put(ImageKey.COLLAPSE_ALL_20X20.toString(), loadDescriptor(resourcePaths[413]));
		registry.put(ImageKey.TRACE_16X16.toString(), loadDescriptor(resourcePaths[295]));
		registry.put(ImageKey.ACL_20X20.toString(), loadDescriptor(resourcePaths[41]));
		registry.put(ImageKey.ACL_48X48.toString(), loadDescriptor(resourcePaths[279]));
		registry.put(ImageKey.GLOBE_16X16.toString(), loadDescriptor(resourcePaths[458]));
		registry.put(ImageKey.NETWORK_32X32.toString(), loadDescriptor(resourcePaths[478]));
		registry.put(ImageKey.INTERNET_32X32.toString(), loadDescriptor(resourcePaths[154]));
		registry.put(ImageKey.CONNECTION_24X24.toString(), loadDescriptor(resourcePaths[277]));
		registry.put(ImageKey.CONNECTION_16X16.toString(), loadDescriptor(resourcePaths[65]));
		registry.put(ImageKey.CONNECTION_48X48.toString(), loadDescriptor(resourcePaths[3]));
		registry.put(ImageKey.CONNECTION_DISABLED_16X16.toString(), loadDescriptor(resourcePaths[94]));
		registry.put(ImageKey.UPDATE_SERVICE_24X24.toString(), loadDescriptor(resourcePaths[304]));
		registry.put(ImageKey.SETTINGS_16X16.toString(), loadDescriptor(resourcePaths[171]));
		registry.put(ImageKey.EDIT_16X16.toString(), loadDescriptor(resourcePaths[53]));
		registry.put(ImageKey.ADD_16X16.toString(), loadDescriptor(resourcePaths[37]));
		registry.put(ImageKey.APPLY_16X16.toString(), loadDescriptor(resourcePaths[144]));
		registry.put(ImageKey.TEST_16X16.toString(), loadDescriptor(resourcePaths[115]));
		registry.put(ImageKey.SECURITY_32X32.toString(), loadDescriptor(resourcePaths[119]));
        registry.put(ImageKey.DATABASE_32X32.toString(), loadDescriptor(resourcePaths[324]));
        registry.put(ImageKey.DATABASE_24X24.toString(), loadDescriptor(resourcePaths[216]));
        registry.put(ImageKey.ACCESS_CONTROL_24X24.toString(), loadDescriptor(resourcePaths[334]));
        registry.put(ImageKey.ACCESS_CONTROL_16X16.toString(), loadDescriptor(resourcePaths[173]));
        registry.put(ImageKey.ACCESS_CONTROL_48X48.toString(), loadDescriptor(resourcePaths[479]));
        registry.put(ImageKey.BROWSE_16X16.toString(), loadDescriptor(resourcePaths[201]));
        registry.put(ImageKey.FILL_DATABASE_16X16.toString(), loadDescriptor(resourcePaths[488]));
        registry.put(ImageKey.FILL_DATABASE_48X48.toString(), loadDescriptor(resourcePaths[236]));
        registry.put(ImageKey.STATUS_INFO_16X16.toString(), loadDescriptor(resourcePaths[322]));
        registry.put(ImageKey.STATUS_TRACE_16X16.toString(), loadDescriptor(resourcePaths[298]));
        registry.put(ImageKey.STATUS_WARNING_16X16.toString(), loadDescriptor(resourcePaths[139]));
        registry.put(ImageKey.STATUS_ERROR_16X16.toString(), loadDescriptor(resourcePaths[105]));
        registry.put(ImageKey.ANALYZE_FOLDERS_48X48_1.toString(), loadDescriptor(resourcePaths[338]));
        registry.put(ImageKey.ANALYZE_FOLDERS_48X48_2.toString(), loadDescriptor(resourcePaths[466]));
        registry.put(ImageKey.ANALYZE_FOLDERS_48X48_3.toString(), loadDescriptor(resourcePaths[265]));
        registry.put(ImageKey.ANALYZE_FOLDERS_48X48_4.toString(), loadDescriptor(resourcePaths[246]));
        registry.put(ImageKey.ANALYZE_USERS_48X48_1.toString(), loadDescriptor(resourcePaths[376]));
        registry.put(ImageKey.ANALYZE_USERS_48X48_2.toString(), loadDescriptor(resourcePaths[218]));
        registry.put(ImageKey.ANALYZE_USERS_48X48_3.toString(), loadDescriptor(resourcePaths[182]));
        registry.put(ImageKey.ANALYZE_USERS_48X48_4.toString(), loadDescriptor(resourcePaths[300]));
        registry.put(ImageKey.ANALYZE_DONE_48X48.toString(), loadDescriptor(resourcePaths[299]));
        registry.put(ImageKey.ERROR_32X32.toString(), loadDescriptor(resourcePaths[477]));
        registry.put(ImageKey.WARNING_32X32.toString(), loadDescriptor(resourcePaths[403]));
        registry.put(ImageKey.OK_32X32.toString(), loadDescriptor(resourcePaths[70]));
        registry.put(ImageKey.FOLDER_EXPLORER_16X16.toString(), loadDescriptor(resourcePaths[25]));
        registry.put(ImageKey.INCLUDE_PERMISSIONS_16X16.toString(), loadDescriptor(resourcePaths[255]));
        registry.put(ImageKey.EXCLUDE_PERMISSIONS_16X16.toString(), loadDescriptor(resourcePaths[480]));
        registry.put(ImageKey.SELECT_PERMISSIONS_INTERSECT_16X16.toString(), loadDescriptor(resourcePaths[253]));
        registry.put(ImageKey.SELECT_PERMISSIONS_UNION_16X16.toString(), loadDescriptor(resourcePaths[238]));
        registry.put(ImageKey.CANCEL_SCAN_16X16.toString(), loadDescriptor(resourcePaths[428]));
        registry.put(ImageKey.GROUP_MEMBERSHIP_20X20.toString(), loadDescriptor(resourcePaths[27]));
        registry.put(ImageKey.GROUP_MEMBERSHIP_16X16.toString(), loadDescriptor(resourcePaths[15]));
        registry.put(ImageKey.EXPORT_16X16.toString(), loadDescriptor(resourcePaths[219]));
        registry.put(ImageKey.INHERITED_PERMISSIONS_20X20.toString(), loadDescriptor(resourcePaths[30]));
        registry.put(ImageKey.INCLUDE_FOLDER_16X16.toString(), loadDescriptor(resourcePaths[166]));
        registry.put(ImageKey.EXCLUDE_FOLDER_16X16.toString(), loadDescriptor(resourcePaths[275]));
        registry.put(ImageKey.PREFERENCES_16X16.toString(), loadDescriptor(resourcePaths[351]));
        registry.put(ImageKey.PREFERENCES_48X48.toString(), loadDescriptor(resourcePaths[438]));
        registry.put(ImageKey.REPORT_16X16.toString(), loadDescriptor(resourcePaths[278]));
        registry.put(ImageKey.REPORT_24X24.toString(), loadDescriptor(resourcePaths[262]));
        registry.put(ImageKey.REPORT_48X48.toString(), loadDescriptor(resourcePaths[5]));
        registry.put(ImageKey.CREATE_REPORT_48X48.toString(), loadDescriptor(resourcePaths[157]));
        registry.put(ImageKey.POLICY_16X16.toString(), loadDescriptor(resourcePaths[82]));
        registry.put(ImageKey.POLICY_48X48.toString(), loadDescriptor(resourcePaths[217]));
        registry.put(ImageKey.CREATE_POLICY_48X48.toString(), loadDescriptor(resourcePaths[296]));
        registry.put(ImageKey.TREE_16X16.toString(), loadDescriptor(resourcePaths[285]));
        registry.put(ImageKey.LICENSE_16X16.toString(), loadDescriptor(resourcePaths[340]));
        registry.put(ImageKey.LICENSE_48X48.toString(), loadDescriptor(resourcePaths[329]));
        registry.put(ImageKey.VALID_16X16.toString(), loadDescriptor(resourcePaths[254]));
        registry.put(ImageKey.REGISTRATION_24X24.toString(), loadDescriptor(resourcePaths[393]));
        registry.put(ImageKey.NETWORK_SHARE_16X16.toString(), loadDescriptor(resourcePaths[455]));
        registry.put(ImageKey.NETWORK_SHARE_48X48.toString(), loadDescriptor(resourcePaths[417]));
        registry.put(ImageKey.INFO_48X48.toString(), loadDescriptor(resourcePaths[435]));
        registry.put(ImageKey.APP_ICON_48X48.toString(), loadDescriptor(resourcePaths[34]));
        registry.put(ImageKey.APP_ICON_16X16.toString(), loadDescriptor(resourcePaths[19]));
        registry.put(ImageKey.LOGO.toString(), loadDescriptor(resourcePaths[175]));
        registry.put(ImageKey.ADVANCED_32X32.toString(), loadDescriptor(resourcePaths[328]));
        registry.put(ImageKey.ANALYZE_24X24.toString(), loadDescriptor(resourcePaths[366]));
		registry.put(ImageKey.FIRST_USE_1.toString(), loadDescriptor(resourcePaths[291]));
		registry.put(ImageKey.FIRST_USE_2.toString(), loadDescriptor(resourcePaths[395]));
		registry.put(ImageKey.FIRST_USE_3.toString(), loadDescriptor(resourcePaths[459]));
		registry.put(ImageKey.FIRST_USE_4.toString(), loadDescriptor(resourcePaths[162]));
		registry.put(ImageKey.FIRST_USE_5.toString(), loadDescriptor(resourcePaths[302]));
		registry.put(ImageKey.FIRST_USE_6.toString(), loadDescriptor(resourcePaths[503]));
		registry.put(ImageKey.FIRST_USE_7.toString(), loadDescriptor(resourcePaths[1]));
		registry.put(ImageKey.FIRST_USE_8.toString(), loadDescriptor(resourcePaths[189]));
		registry.put(ImageKey.FIRST_USE_9.toString(), loadDescriptor(resourcePaths[199]));
		registry.put(ImageKey.FIRST_USE_10.toString(), loadDescriptor(resourcePaths[203]));
        registry.put(ImageKey.EMAIL_32X32.toString(), loadDescriptor(resourcePaths[86]));
		registry.put(ImageKey.EMAIL_TEMPLATE_24X24.toString(), loadDescriptor(resourcePaths[77]));
	    registry.put(ImageKey.SERVER_24X24.toString(), loadDescriptor(resourcePaths[410]));
	    registry.put(ImageKey.RUN_16X16.toString(), loadDescriptor(resourcePaths[313]));
	    registry.put(ImageKey.RUN_48X48.toString(), loadDescriptor(resourcePaths[66]));
	    registry.put(ImageKey.BUILTIN_16X16.toString(), loadDescriptor(resourcePaths[245]));
	    registry.put(ImageKey.BUILTIN_20X20.toString(), loadDescriptor(resourcePaths[391]));
	    registry.put(ImageKey.SEARCH_USER_24X24.toString(), loadDescriptor(resourcePaths[270]));
	    registry.put(ImageKey.SEARCH_USER_16X16.toString(), loadDescriptor(resourcePaths[122]));
	    registry.put(ImageKey.FOLDER_LINK_16X16.toString(), loadDescriptor(resourcePaths[390]));
        registry.put(ImageKey.LOAD_LIST_16X16.toString(), loadDescriptor(resourcePaths[222]));
        registry.put(ImageKey.HELP_16X16.toString(), loadDescriptor(resourcePaths[106]));
        registry.put(ImageKey.HELP_48X48.toString(), loadDescriptor(resourcePaths[377]));
        registry.put(ImageKey.CLIPBOARD_16X16.toString(), loadDescriptor(resourcePaths[414]));
        registry.put(ImageKey.TRASH_16X16.toString(), loadDescriptor(resourcePaths[514]));
        registry.put(ImageKey.LOG_FILE_16X16.toString(), loadDescriptor(resourcePaths[81]));
        registry.put(ImageKey.LOG_FILE_48X48.toString(), loadDescriptor(resourcePaths[297]));
	    registry.put(ImageKey.EXCLUDE_FILTER_20X20.toString(), loadDescriptor(resourcePaths[382]));
	    registry.put(ImageKey.MULTIPLE_SEARCH_16X16.toString(), loadDescriptor(resourcePaths[152]));
	    registry.put(ImageKey.INFO_16X16.toString(), loadDescriptor(resourcePaths[190]));
	    registry.put(ImageKey.CLOSE_EXPLAIN_LABEL_16X16.toString(), loadDescriptor(resourcePaths[450])); 
	    registry.put(ImageKey.DATE_16X16.toString(), loadDescriptor(resourcePaths[398]));
	    registry.put(ImageKey.POLICY_STATUS_UNKNOWN_16X16.toString(), loadDescriptor(resourcePaths[421]));
	    registry.put(ImageKey.IMPORT_48X48.toString(), loadDescriptor(resourcePaths[381]));
	    registry.put(ImageKey.POWER_SHELL_16X16.toString(), loadDescriptor(resourcePaths[349]));
	    registry.put(ImageKey.POWER_SHELL_DISABLED_16X16.toString(), loadDescriptor(resourcePaths[355]));
	    registry.put(ImageKey.INCLUDE_OWNER_16X16.toString(), loadDescriptor(resourcePaths[20]));
	    registry.put(ImageKey.EXCLUDE_OWNER_16X16.toString(), loadDescriptor(resourcePaths[99]));
	    registry.put(ImageKey.SERVER_16X16.toString(), loadDescriptor(resourcePaths[128]));
	    registry.put(ImageKey.SERVER_DISABLED_16X16.toString(), loadDescriptor(resourcePaths[337]));
	    registry.put(ImageKey.AD_GROUPS_USERS_16X16.toString(), loadDescriptor(resourcePaths[415]));
	    registry.put(ImageKey.AD_GROUPS_USERS_20X20.toString(), loadDescriptor(resourcePaths[116]));
	    registry.put(ImageKey.SERVER_48X48.toString(), loadDescriptor(resourcePaths[177]));
	    registry.put(ImageKey.POWER_SHELL_48X48.toString(), loadDescriptor(resourcePaths[429]));
	    registry.put(ImageKey.TEXT_FILE_48X48.toString(), loadDescriptor(resourcePaths[411]));
	    registry.put(ImageKey.DISABLED_USER_20X20.toString(), loadDescriptor(resourcePaths[243]));
	    registry.put(ImageKey.INVERT_FOLDERS_24X24.toString(), loadDescriptor(resourcePaths[424]));
	    registry.put(ImageKey.BLOCK_ACL_INHERITANCE_24X24.toString(), loadDescriptor(resourcePaths[284]));
	    registry.put(ImageKey.EFFECTIVE_PERMISSIONS_16X16.toString(), loadDescriptor(resourcePaths[378]));
		registry.put(ImageKey.INCLUDE_REPORT_16X16.toString(), loadDescriptor(resourcePaths[11]));
		registry.put(ImageKey.EXCLUDE_REPORT_16X16.toString(), loadDescriptor(resourcePaths[138]));
		registry.put(ImageKey.COMPARE_REPORT_16X16.toString(), loadDescriptor(resourcePaths[311]));
		registry.put(ImageKey.COMPARE_REPORT_32X32.toString(), loadDescriptor(resourcePaths[12]));
		registry.put(ImageKey.COMPARE_REPORT_48X48.toString(), loadDescriptor(resourcePaths[91]));
		registry.put(ImageKey.REPORT_HISTORY_16X16.toString(), loadDescriptor(resourcePaths[126]));
		registry.put(ImageKey.REPORT_HISTORY_32X32.toString(), loadDescriptor(resourcePaths[314]));
		registry.put(ImageKey.REPORT_HISTORY_48X48.toString(), loadDescriptor(resourcePaths[17]));
		registry.put(ImageKey.PERM_READ_DATA_16X16.toString(), loadDescriptor(resourcePaths[496]));
		registry.put(ImageKey.PERM_WRITE_DATA_16X16.toString(), loadDescriptor(resourcePaths[331]));
	    registry.put(ImageKey.PERM_APPEND_DATA_16X16.toString(), loadDescriptor(resourcePaths[63]));
	    registry.put(ImageKey.PERM_EXECUTE_16X16.toString(), loadDescriptor(resourcePaths[174]));
	    registry.put(ImageKey.PERM_DELETE_CHILD_16X16.toString(), loadDescriptor(resourcePaths[425]));
	    registry.put(ImageKey.PERM_DELETE_16X16.toString(), loadDescriptor(resourcePaths[400]));
	    registry.put(ImageKey.PERM_READ_ATTR_16X16.toString(), loadDescriptor(resourcePaths[114]));
	    registry.put(ImageKey.PERM_WRITE_ATTR_16X16.toString(), loadDescriptor(resourcePaths[256]));
	    registry.put(ImageKey.PERM_READ_EXT_ATTR_16X16.toString(), loadDescriptor(resourcePaths[135]));
	    registry.put(ImageKey.PERM_WRITE_EXT_ATTR_16X16.toString(), loadDescriptor(resourcePaths[242]));
	    registry.put(ImageKey.PERM_READ_ACL_16X16.toString(), loadDescriptor(resourcePaths[308]));
	    registry.put(ImageKey.PERM_WRITE_ACL_16X16.toString(), loadDescriptor(resourcePaths[58]));
	    registry.put(ImageKey.PERM_TAKE_OWNERSHIP_16X16.toString(), loadDescriptor(resourcePaths[206]));
	    registry.put(ImageKey.PERM_FILTER_HEADER_40X32.toString(), loadDescriptor(resourcePaths[221]));
	    registry.put(ImageKey.PERM_READ_DATA_20X20.toString(), loadDescriptor(resourcePaths[292]));
	    registry.put(ImageKey.PERM_WRITE_DATA_20X20.toString(), loadDescriptor(resourcePaths[266]));
	    registry.put(ImageKey.PERM_APPEND_DATA_20X20.toString(), loadDescriptor(resourcePaths[124]));
	    registry.put(ImageKey.PERM_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[179]));
	    registry.put(ImageKey.PERM_DELETE_CHILD_20X20.toString(), loadDescriptor(resourcePaths[73]));
	    registry.put(ImageKey.PERM_DELETE_20X20.toString(), loadDescriptor(resourcePaths[498]));
	    registry.put(ImageKey.PERM_READ_ATTR_20X20.toString(), loadDescriptor(resourcePaths[257]));
	    registry.put(ImageKey.PERM_WRITE_ATTR_20X20.toString(), loadDescriptor(resourcePaths[31]));
	    registry.put(ImageKey.PERM_READ_EXT_ATTR_20X20.toString(), loadDescriptor(resourcePaths[336]));
	    registry.put(ImageKey.PERM_WRITE_EXT_ATTR_20X20.toString(), loadDescriptor(resourcePaths[125]));
	    registry.put(ImageKey.PERM_READ_ACL_20X20.toString(), loadDescriptor(resourcePaths[385]));
	    registry.put(ImageKey.PERM_WRITE_ACL_20X20.toString(), loadDescriptor(resourcePaths[197]));
	    registry.put(ImageKey.PERM_TAKE_OWNERSHIP_20X20.toString(), loadDescriptor(resourcePaths[374]));
	    registry.put(ImageKey.INHERITED_ALLOW_20X20.toString(), loadDescriptor(resourcePaths[244]));
	    registry.put(ImageKey.EXPLICIT_ALLOW_20X20.toString(), loadDescriptor(resourcePaths[202]));
	    registry.put(ImageKey.INHERITED_DENY_20X20.toString(), loadDescriptor(resourcePaths[388]));
	    registry.put(ImageKey.EXPLICIT_DENY_20X20.toString(), loadDescriptor(resourcePaths[369]));
	    registry.put(ImageKey.PERM_READ_DATA_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[10]));
	    registry.put(ImageKey.PERM_WRITE_DATA_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[132]));
	    registry.put(ImageKey.PERM_APPEND_DATA_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[50]));
	    registry.put(ImageKey.PERM_EXECUTE_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[510]));
	    registry.put(ImageKey.PERM_DELETE_CHILD_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[316]));
	    registry.put(ImageKey.PERM_DELETE_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[240]));
	    registry.put(ImageKey.PERM_READ_ATTR_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[467]));
	    registry.put(ImageKey.PERM_WRITE_ATTR_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[348]));
	    registry.put(ImageKey.PERM_READ_EXT_ATTR_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[489]));
	    registry.put(ImageKey.PERM_WRITE_EXT_ATTR_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[269]));
	    registry.put(ImageKey.PERM_READ_ACL_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[280]));
	    registry.put(ImageKey.PERM_WRITE_ACL_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[117]));
	    registry.put(ImageKey.PERM_TAKE_OWNERSHIP_LIGHT_20X20.toString(), loadDescriptor(resourcePaths[347]));
	    registry.put(ImageKey.FOLDER_20X20.toString(), loadDescriptor(resourcePaths[52]));
	    registry.put(ImageKey.FOLDER_16X16.toString(), loadDescriptor(resourcePaths[418]));
	    registry.put(ImageKey.FOLDER_24X24.toString(), loadDescriptor(resourcePaths[36]));
	    registry.put(ImageKey.FOLDER_48X48.toString(), loadDescriptor(resourcePaths[490]));
	    registry.put(ImageKey.FOLDER_DISABLED_16X16.toString(), loadDescriptor(resourcePaths[180]));
	    registry.put(ImageKey.FOLDER_USER_16X16.toString(), loadDescriptor(resourcePaths[164]));
	    registry.put(ImageKey.FOLDER_NONE_20X20.toString(), loadDescriptor(resourcePaths[71]));
	    registry.put(ImageKey.FOLDER_READ_20X20.toString(), loadDescriptor(resourcePaths[220]));
	    registry.put(ImageKey.FOLDER_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[276]));
	    registry.put(ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20.toString(), loadDescriptor(resourcePaths[158]));
	    registry.put(ImageKey.FOLDER_WRITE_20X20.toString(), loadDescriptor(resourcePaths[383]));
	    registry.put(ImageKey.FOLDER_DELETE_20X20.toString(), loadDescriptor(resourcePaths[193]));
	    registry.put(ImageKey.FOLDER_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[129]));
	    registry.put(ImageKey.FOLDER_FULL_20X20.toString(), loadDescriptor(resourcePaths[248]));
	    registry.put(ImageKey.FOLDER_READ_16X16.toString(), loadDescriptor(resourcePaths[64]));
	    registry.put(ImageKey.FOLDER_EXECUTE_16X16.toString(), loadDescriptor(resourcePaths[237]));
	    registry.put(ImageKey.FOLDER_LIST_FOLDER_CONTENT_16X16.toString(), loadDescriptor(resourcePaths[145]));
	    registry.put(ImageKey.FOLDER_WRITE_16X16.toString(), loadDescriptor(resourcePaths[416]));
	    registry.put(ImageKey.FOLDER_DELETE_16X16.toString(), loadDescriptor(resourcePaths[271]));
	    registry.put(ImageKey.FOLDER_MODIFY_16X16.toString(), loadDescriptor(resourcePaths[422]));
	    registry.put(ImageKey.FOLDER_FULL_16X16.toString(), loadDescriptor(resourcePaths[283]));
	    registry.put(ImageKey.FOLDER_NONE_16X16.toString(), loadDescriptor(resourcePaths[493]));
		registry.put(ImageKey.FILE_AUDIO_DELETE_20X20.toString(), loadDescriptor(resourcePaths[473]));
		registry.put(ImageKey.FILE_AUDIO_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[87]));
		registry.put(ImageKey.FILE_AUDIO_FULL_20X20.toString(), loadDescriptor(resourcePaths[258]));
		registry.put(ImageKey.FILE_AUDIO_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[485]));
		registry.put(ImageKey.FILE_AUDIO_NONE_20X20.toString(), loadDescriptor(resourcePaths[512]));
		registry.put(ImageKey.FILE_AUDIO_WRITE_20X20.toString(), loadDescriptor(resourcePaths[192]));
		registry.put(ImageKey.FILE_AUDIO_READ_20X20.toString(), loadDescriptor(resourcePaths[341]));
		registry.put(ImageKey.FILE_BIN_DELETE_20X20.toString(), loadDescriptor(resourcePaths[508]));
		registry.put(ImageKey.FILE_BIN_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[361]));
		registry.put(ImageKey.FILE_BIN_FULL_20X20.toString(), loadDescriptor(resourcePaths[167]));
		registry.put(ImageKey.FILE_BIN_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[38]));
		registry.put(ImageKey.FILE_BIN_NONE_20X20.toString(), loadDescriptor(resourcePaths[507]));
		registry.put(ImageKey.FILE_BIN_WRITE_20X20.toString(), loadDescriptor(resourcePaths[420]));
		registry.put(ImageKey.FILE_BIN_READ_20X20.toString(), loadDescriptor(resourcePaths[325]));
		registry.put(ImageKey.FILE_CFC_DELETE_20X20.toString(), loadDescriptor(resourcePaths[142]));
		registry.put(ImageKey.FILE_CFC_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[51]));
		registry.put(ImageKey.FILE_CFC_FULL_20X20.toString(), loadDescriptor(resourcePaths[110]));
		registry.put(ImageKey.FILE_CFC_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[370]));
		registry.put(ImageKey.FILE_CFC_NONE_20X20.toString(), loadDescriptor(resourcePaths[57]));
		registry.put(ImageKey.FILE_CFC_WRITE_20X20.toString(), loadDescriptor(resourcePaths[487]));
		registry.put(ImageKey.FILE_CFC_READ_20X20.toString(), loadDescriptor(resourcePaths[156]));
		registry.put(ImageKey.FILE_CFM_DELETE_20X20.toString(), loadDescriptor(resourcePaths[441]));
		registry.put(ImageKey.FILE_CFM_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[207]));
		registry.put(ImageKey.FILE_CFM_FULL_20X20.toString(), loadDescriptor(resourcePaths[209]));
		registry.put(ImageKey.FILE_CFM_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[204]));
		registry.put(ImageKey.FILE_CFM_NONE_20X20.toString(), loadDescriptor(resourcePaths[61]));
		registry.put(ImageKey.FILE_CFM_WRITE_20X20.toString(), loadDescriptor(resourcePaths[368]));
		registry.put(ImageKey.FILE_CFM_READ_20X20.toString(), loadDescriptor(resourcePaths[151]));
		registry.put(ImageKey.FILE_CHM_DELETE_20X20.toString(), loadDescriptor(resourcePaths[434]));
		registry.put(ImageKey.FILE_CHM_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[497]));
		registry.put(ImageKey.FILE_CHM_FULL_20X20.toString(), loadDescriptor(resourcePaths[491]));
		registry.put(ImageKey.FILE_CHM_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[118]));
		registry.put(ImageKey.FILE_CHM_NONE_20X20.toString(), loadDescriptor(resourcePaths[46]));
		registry.put(ImageKey.FILE_CHM_WRITE_20X20.toString(), loadDescriptor(resourcePaths[454]));
		registry.put(ImageKey.FILE_CHM_READ_20X20.toString(), loadDescriptor(resourcePaths[260]));
		registry.put(ImageKey.FILE_CODE_DELETE_20X20.toString(), loadDescriptor(resourcePaths[423]));
		registry.put(ImageKey.FILE_CODE_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[504]));
		registry.put(ImageKey.FILE_CODE_FULL_20X20.toString(), loadDescriptor(resourcePaths[358]));
		registry.put(ImageKey.FILE_CODE_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[288]));
		registry.put(ImageKey.FILE_CODE_NONE_20X20.toString(), loadDescriptor(resourcePaths[92]));
		registry.put(ImageKey.FILE_CODE_WRITE_20X20.toString(), loadDescriptor(resourcePaths[439]));
		registry.put(ImageKey.FILE_CODE_READ_20X20.toString(), loadDescriptor(resourcePaths[212]));
		registry.put(ImageKey.FILE_CONF_DELETE_20X20.toString(), loadDescriptor(resourcePaths[2]));
		registry.put(ImageKey.FILE_CONF_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[264]));
		registry.put(ImageKey.FILE_CONF_FULL_20X20.toString(), loadDescriptor(resourcePaths[49]));
		registry.put(ImageKey.FILE_CONF_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[54]));
		registry.put(ImageKey.FILE_CONF_NONE_20X20.toString(), loadDescriptor(resourcePaths[444]));
		registry.put(ImageKey.FILE_CONF_WRITE_20X20.toString(), loadDescriptor(resourcePaths[16]));
		registry.put(ImageKey.FILE_CONF_READ_20X20.toString(), loadDescriptor(resourcePaths[365]));
		registry.put(ImageKey.FILE_CSV_DELETE_20X20.toString(), loadDescriptor(resourcePaths[4]));
		registry.put(ImageKey.FILE_CSV_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[43]));
		registry.put(ImageKey.FILE_CSV_FULL_20X20.toString(), loadDescriptor(resourcePaths[228]));
		registry.put(ImageKey.FILE_CSV_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[131]));
		registry.put(ImageKey.FILE_CSV_NONE_20X20.toString(), loadDescriptor(resourcePaths[153]));
		registry.put(ImageKey.FILE_CSV_WRITE_20X20.toString(), loadDescriptor(resourcePaths[518]));
		registry.put(ImageKey.FILE_CSV_READ_20X20.toString(), loadDescriptor(resourcePaths[247]));
		registry.put(ImageKey.FILE_DOC_DELETE_20X20.toString(), loadDescriptor(resourcePaths[259]));
		registry.put(ImageKey.FILE_DOC_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[232]));
		registry.put(ImageKey.FILE_DOC_FULL_20X20.toString(), loadDescriptor(resourcePaths[346]));
		registry.put(ImageKey.FILE_DOC_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[161]));
		registry.put(ImageKey.FILE_DOC_NONE_20X20.toString(), loadDescriptor(resourcePaths[85]));
		registry.put(ImageKey.FILE_DOC_WRITE_20X20.toString(), loadDescriptor(resourcePaths[155]));
		registry.put(ImageKey.FILE_DOC_READ_20X20.toString(), loadDescriptor(resourcePaths[330]));
		registry.put(ImageKey.FILE_EML_DELETE_20X20.toString(), loadDescriptor(resourcePaths[407]));
		registry.put(ImageKey.FILE_EML_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[205]));
		registry.put(ImageKey.FILE_EML_FULL_20X20.toString(), loadDescriptor(resourcePaths[323]));
		registry.put(ImageKey.FILE_EML_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[59]));
		registry.put(ImageKey.FILE_EML_NONE_20X20.toString(), loadDescriptor(resourcePaths[474]));
		registry.put(ImageKey.FILE_EML_WRITE_20X20.toString(), loadDescriptor(resourcePaths[333]));
		registry.put(ImageKey.FILE_EML_READ_20X20.toString(), loadDescriptor(resourcePaths[89]));
		registry.put(ImageKey.FILE_FILE_DELETE_20X20.toString(), loadDescriptor(resourcePaths[198]));
		registry.put(ImageKey.FILE_FILE_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[22]));
		registry.put(ImageKey.FILE_FILE_FULL_20X20.toString(), loadDescriptor(resourcePaths[88]));
		registry.put(ImageKey.FILE_FILE_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[159]));
		registry.put(ImageKey.FILE_FILE_NONE_20X20.toString(), loadDescriptor(resourcePaths[440]));
		registry.put(ImageKey.FILE_FILE_WRITE_20X20.toString(), loadDescriptor(resourcePaths[451]));
		registry.put(ImageKey.FILE_FILE_READ_20X20.toString(), loadDescriptor(resourcePaths[137]));
		registry.put(ImageKey.FILE_HLP_DELETE_20X20.toString(), loadDescriptor(resourcePaths[250]));
		registry.put(ImageKey.FILE_HLP_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[160]));
		registry.put(ImageKey.FILE_HLP_FULL_20X20.toString(), loadDescriptor(resourcePaths[282]));
		registry.put(ImageKey.FILE_HLP_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[468]));
		registry.put(ImageKey.FILE_HLP_NONE_20X20.toString(), loadDescriptor(resourcePaths[21]));
		registry.put(ImageKey.FILE_HLP_WRITE_20X20.toString(), loadDescriptor(resourcePaths[111]));
		registry.put(ImageKey.FILE_HLP_READ_20X20.toString(), loadDescriptor(resourcePaths[430]));
		registry.put(ImageKey.FILE_HTML_DELETE_20X20.toString(), loadDescriptor(resourcePaths[350]));
		registry.put(ImageKey.FILE_HTML_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[461]));
		registry.put(ImageKey.FILE_HTML_FULL_20X20.toString(), loadDescriptor(resourcePaths[289]));
		registry.put(ImageKey.FILE_HTML_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[345]));
		registry.put(ImageKey.FILE_HTML_NONE_20X20.toString(), loadDescriptor(resourcePaths[396]));
		registry.put(ImageKey.FILE_HTML_WRITE_20X20.toString(), loadDescriptor(resourcePaths[482]));
		registry.put(ImageKey.FILE_HTML_READ_20X20.toString(), loadDescriptor(resourcePaths[84]));
		registry.put(ImageKey.FILE_IMAGE_DELETE_20X20.toString(), loadDescriptor(resourcePaths[310]));
		registry.put(ImageKey.FILE_IMAGE_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[419]));
		registry.put(ImageKey.FILE_IMAGE_FULL_20X20.toString(), loadDescriptor(resourcePaths[146]));
		registry.put(ImageKey.FILE_IMAGE_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[7]));
		registry.put(ImageKey.FILE_IMAGE_NONE_20X20.toString(), loadDescriptor(resourcePaths[356]));
		registry.put(ImageKey.FILE_IMAGE_WRITE_20X20.toString(), loadDescriptor(resourcePaths[465]));
		registry.put(ImageKey.FILE_IMAGE_READ_20X20.toString(), loadDescriptor(resourcePaths[45]));
		registry.put(ImageKey.FILE_ISO_DELETE_20X20.toString(), loadDescriptor(resourcePaths[412]));
		registry.put(ImageKey.FILE_ISO_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[130]));
		registry.put(ImageKey.FILE_ISO_FULL_20X20.toString(), loadDescriptor(resourcePaths[239]));
		registry.put(ImageKey.FILE_ISO_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[475]));
		registry.put(ImageKey.FILE_ISO_NONE_20X20.toString(), loadDescriptor(resourcePaths[78]));
		registry.put(ImageKey.FILE_ISO_WRITE_20X20.toString(), loadDescriptor(resourcePaths[181]));
		registry.put(ImageKey.FILE_ISO_READ_20X20.toString(), loadDescriptor(resourcePaths[394]));
		registry.put(ImageKey.FILE_ODC_DELETE_20X20.toString(), loadDescriptor(resourcePaths[104]));
		registry.put(ImageKey.FILE_ODC_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[445]));
		registry.put(ImageKey.FILE_ODC_FULL_20X20.toString(), loadDescriptor(resourcePaths[133]));
		registry.put(ImageKey.FILE_ODC_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[286]));
		registry.put(ImageKey.FILE_ODC_NONE_20X20.toString(), loadDescriptor(resourcePaths[0]));
		registry.put(ImageKey.FILE_ODC_WRITE_20X20.toString(), loadDescriptor(resourcePaths[392]));
		registry.put(ImageKey.FILE_ODC_READ_20X20.toString(), loadDescriptor(resourcePaths[335]));
		registry.put(ImageKey.FILE_ODF_DELETE_20X20.toString(), loadDescriptor(resourcePaths[290]));
		registry.put(ImageKey.FILE_ODF_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[230]));
		registry.put(ImageKey.FILE_ODF_FULL_20X20.toString(), loadDescriptor(resourcePaths[251]));
		registry.put(ImageKey.FILE_ODF_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[446]));
		registry.put(ImageKey.FILE_ODF_NONE_20X20.toString(), loadDescriptor(resourcePaths[44]));
		registry.put(ImageKey.FILE_ODF_WRITE_20X20.toString(), loadDescriptor(resourcePaths[140]));
		registry.put(ImageKey.FILE_ODF_READ_20X20.toString(), loadDescriptor(resourcePaths[352]));
		registry.put(ImageKey.FILE_ODG_DELETE_20X20.toString(), loadDescriptor(resourcePaths[471]));
		registry.put(ImageKey.FILE_ODG_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[226]));
		registry.put(ImageKey.FILE_ODG_FULL_20X20.toString(), loadDescriptor(resourcePaths[233]));
		registry.put(ImageKey.FILE_ODG_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[213]));
		registry.put(ImageKey.FILE_ODG_NONE_20X20.toString(), loadDescriptor(resourcePaths[67]));
		registry.put(ImageKey.FILE_ODG_WRITE_20X20.toString(), loadDescriptor(resourcePaths[386]));
		registry.put(ImageKey.FILE_ODG_READ_20X20.toString(), loadDescriptor(resourcePaths[143]));
		registry.put(ImageKey.FILE_ODI_DELETE_20X20.toString(), loadDescriptor(resourcePaths[97]));
		registry.put(ImageKey.FILE_ODI_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[362]));
		registry.put(ImageKey.FILE_ODI_FULL_20X20.toString(), loadDescriptor(resourcePaths[426]));
		registry.put(ImageKey.FILE_ODI_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[317]));
		registry.put(ImageKey.FILE_ODI_NONE_20X20.toString(), loadDescriptor(resourcePaths[195]));
		registry.put(ImageKey.FILE_ODI_WRITE_20X20.toString(), loadDescriptor(resourcePaths[33]));
		registry.put(ImageKey.FILE_ODI_READ_20X20.toString(), loadDescriptor(resourcePaths[294]));
		registry.put(ImageKey.FILE_ODP_DELETE_20X20.toString(), loadDescriptor(resourcePaths[252]));
		registry.put(ImageKey.FILE_ODP_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[515]));
		registry.put(ImageKey.FILE_ODP_FULL_20X20.toString(), loadDescriptor(resourcePaths[287]));
		registry.put(ImageKey.FILE_ODP_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[147]));
		registry.put(ImageKey.FILE_ODP_NONE_20X20.toString(), loadDescriptor(resourcePaths[492]));
		registry.put(ImageKey.FILE_ODP_WRITE_20X20.toString(), loadDescriptor(resourcePaths[452]));
		registry.put(ImageKey.FILE_ODP_READ_20X20.toString(), loadDescriptor(resourcePaths[481]));
		registry.put(ImageKey.FILE_ODS_DELETE_20X20.toString(), loadDescriptor(resourcePaths[76]));
		registry.put(ImageKey.FILE_ODS_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[79]));
		registry.put(ImageKey.FILE_ODS_FULL_20X20.toString(), loadDescriptor(resourcePaths[436]));
		registry.put(ImageKey.FILE_ODS_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[120]));
		registry.put(ImageKey.FILE_ODS_NONE_20X20.toString(), loadDescriptor(resourcePaths[326]));
		registry.put(ImageKey.FILE_ODS_WRITE_20X20.toString(), loadDescriptor(resourcePaths[102]));
		registry.put(ImageKey.FILE_ODS_READ_20X20.toString(), loadDescriptor(resourcePaths[401]));
		registry.put(ImageKey.FILE_ODT_DELETE_20X20.toString(), loadDescriptor(resourcePaths[108]));
		registry.put(ImageKey.FILE_ODT_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[224]));
		registry.put(ImageKey.FILE_ODT_FULL_20X20.toString(), loadDescriptor(resourcePaths[210]));
		registry.put(ImageKey.FILE_ODT_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[495]));
		registry.put(ImageKey.FILE_ODT_NONE_20X20.toString(), loadDescriptor(resourcePaths[93]));
		registry.put(ImageKey.FILE_ODT_WRITE_20X20.toString(), loadDescriptor(resourcePaths[227]));
		registry.put(ImageKey.FILE_ODT_READ_20X20.toString(), loadDescriptor(resourcePaths[431]));
		registry.put(ImageKey.FILE_PDF_DELETE_20X20.toString(), loadDescriptor(resourcePaths[427]));
		registry.put(ImageKey.FILE_PDF_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[83]));
		registry.put(ImageKey.FILE_PDF_FULL_20X20.toString(), loadDescriptor(resourcePaths[319]));
		registry.put(ImageKey.FILE_PDF_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[432]));
		registry.put(ImageKey.FILE_PDF_NONE_20X20.toString(), loadDescriptor(resourcePaths[96]));
		registry.put(ImageKey.FILE_PDF_WRITE_20X20.toString(), loadDescriptor(resourcePaths[47]));
		registry.put(ImageKey.FILE_PDF_READ_20X20.toString(), loadDescriptor(resourcePaths[494]));
		registry.put(ImageKey.FILE_PPT_DELETE_20X20.toString(), loadDescriptor(resourcePaths[457]));
		registry.put(ImageKey.FILE_PPT_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[443]));
		registry.put(ImageKey.FILE_PPT_FULL_20X20.toString(), loadDescriptor(resourcePaths[69]));
		registry.put(ImageKey.FILE_PPT_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[176]));
		registry.put(ImageKey.FILE_PPT_NONE_20X20.toString(), loadDescriptor(resourcePaths[8]));
		registry.put(ImageKey.FILE_PPT_WRITE_20X20.toString(), loadDescriptor(resourcePaths[449]));
		registry.put(ImageKey.FILE_PPT_READ_20X20.toString(), loadDescriptor(resourcePaths[363]));
		registry.put(ImageKey.FILE_PS_DELETE_20X20.toString(), loadDescriptor(resourcePaths[321]));
		registry.put(ImageKey.FILE_PS_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[170]));
		registry.put(ImageKey.FILE_PS_FULL_20X20.toString(), loadDescriptor(resourcePaths[98]));
		registry.put(ImageKey.FILE_PS_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[519]));
		registry.put(ImageKey.FILE_PS_NONE_20X20.toString(), loadDescriptor(resourcePaths[399]));
		registry.put(ImageKey.FILE_PS_WRITE_20X20.toString(), loadDescriptor(resourcePaths[127]));
		registry.put(ImageKey.FILE_PS_READ_20X20.toString(), loadDescriptor(resourcePaths[272]));
		registry.put(ImageKey.FILE_RAR_DELETE_20X20.toString(), loadDescriptor(resourcePaths[342]));
		registry.put(ImageKey.FILE_RAR_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[332]));
		registry.put(ImageKey.FILE_RAR_FULL_20X20.toString(), loadDescriptor(resourcePaths[172]));
		registry.put(ImageKey.FILE_RAR_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[274]));
		registry.put(ImageKey.FILE_RAR_NONE_20X20.toString(), loadDescriptor(resourcePaths[273]));
		registry.put(ImageKey.FILE_RAR_WRITE_20X20.toString(), loadDescriptor(resourcePaths[303]));
		registry.put(ImageKey.FILE_RAR_READ_20X20.toString(), loadDescriptor(resourcePaths[448]));
		registry.put(ImageKey.FILE_SQL_DELETE_20X20.toString(), loadDescriptor(resourcePaths[354]));
		registry.put(ImageKey.FILE_SQL_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[384]));
		registry.put(ImageKey.FILE_SQL_FULL_20X20.toString(), loadDescriptor(resourcePaths[141]));
		registry.put(ImageKey.FILE_SQL_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[372]));
		registry.put(ImageKey.FILE_SQL_NONE_20X20.toString(), loadDescriptor(resourcePaths[501]));
		registry.put(ImageKey.FILE_SQL_WRITE_20X20.toString(), loadDescriptor(resourcePaths[148]));
		registry.put(ImageKey.FILE_SQL_READ_20X20.toString(), loadDescriptor(resourcePaths[281]));
		registry.put(ImageKey.FILE_SWF_DELETE_20X20.toString(), loadDescriptor(resourcePaths[462]));
		registry.put(ImageKey.FILE_SWF_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[261]));
		registry.put(ImageKey.FILE_SWF_FULL_20X20.toString(), loadDescriptor(resourcePaths[506]));
		registry.put(ImageKey.FILE_SWF_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[397]));
		registry.put(ImageKey.FILE_SWF_NONE_20X20.toString(), loadDescriptor(resourcePaths[267]));
		registry.put(ImageKey.FILE_SWF_WRITE_20X20.toString(), loadDescriptor(resourcePaths[24]));
		registry.put(ImageKey.FILE_SWF_READ_20X20.toString(), loadDescriptor(resourcePaths[39]));
		registry.put(ImageKey.FILE_SXC_DELETE_20X20.toString(), loadDescriptor(resourcePaths[112]));
		registry.put(ImageKey.FILE_SXC_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[223]));
		registry.put(ImageKey.FILE_SXC_FULL_20X20.toString(), loadDescriptor(resourcePaths[35]));
		registry.put(ImageKey.FILE_SXC_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[150]));
		registry.put(ImageKey.FILE_SXC_NONE_20X20.toString(), loadDescriptor(resourcePaths[9]));
		registry.put(ImageKey.FILE_SXC_WRITE_20X20.toString(), loadDescriptor(resourcePaths[234]));
		registry.put(ImageKey.FILE_SXC_READ_20X20.toString(), loadDescriptor(resourcePaths[437]));
		registry.put(ImageKey.FILE_SXD_DELETE_20X20.toString(), loadDescriptor(resourcePaths[188]));
		registry.put(ImageKey.FILE_SXD_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[483]));
		registry.put(ImageKey.FILE_SXD_FULL_20X20.toString(), loadDescriptor(resourcePaths[26]));
		registry.put(ImageKey.FILE_SXD_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[499]));
		registry.put(ImageKey.FILE_SXD_NONE_20X20.toString(), loadDescriptor(resourcePaths[123]));
		registry.put(ImageKey.FILE_SXD_WRITE_20X20.toString(), loadDescriptor(resourcePaths[13]));
		registry.put(ImageKey.FILE_SXD_READ_20X20.toString(), loadDescriptor(resourcePaths[409]));
		registry.put(ImageKey.FILE_SXI_DELETE_20X20.toString(), loadDescriptor(resourcePaths[101]));
		registry.put(ImageKey.FILE_SXI_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[184]));
		registry.put(ImageKey.FILE_SXI_FULL_20X20.toString(), loadDescriptor(resourcePaths[56]));
		registry.put(ImageKey.FILE_SXI_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[185]));
		registry.put(ImageKey.FILE_SXI_NONE_20X20.toString(), loadDescriptor(resourcePaths[433]));
		registry.put(ImageKey.FILE_SXI_WRITE_20X20.toString(), loadDescriptor(resourcePaths[163]));
		registry.put(ImageKey.FILE_SXI_READ_20X20.toString(), loadDescriptor(resourcePaths[405]));
		registry.put(ImageKey.FILE_SXW_DELETE_20X20.toString(), loadDescriptor(resourcePaths[447]));
		registry.put(ImageKey.FILE_SXW_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[187]));
		registry.put(ImageKey.FILE_SXW_FULL_20X20.toString(), loadDescriptor(resourcePaths[109]));
		registry.put(ImageKey.FILE_SXW_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[309]));
		registry.put(ImageKey.FILE_SXW_NONE_20X20.toString(), loadDescriptor(resourcePaths[367]));
		registry.put(ImageKey.FILE_SXW_WRITE_20X20.toString(), loadDescriptor(resourcePaths[74]));
		registry.put(ImageKey.FILE_SXW_READ_20X20.toString(), loadDescriptor(resourcePaths[62]));
		registry.put(ImageKey.FILE_TAR_DELETE_20X20.toString(), loadDescriptor(resourcePaths[229]));
		registry.put(ImageKey.FILE_TAR_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[268]));
		registry.put(ImageKey.FILE_TAR_FULL_20X20.toString(), loadDescriptor(resourcePaths[360]));
		registry.put(ImageKey.FILE_TAR_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[100]));
		registry.put(ImageKey.FILE_TAR_NONE_20X20.toString(), loadDescriptor(resourcePaths[169]));
		registry.put(ImageKey.FILE_TAR_WRITE_20X20.toString(), loadDescriptor(resourcePaths[442]));
		registry.put(ImageKey.FILE_TAR_READ_20X20.toString(), loadDescriptor(resourcePaths[327]));
		registry.put(ImageKey.FILE_TXT_DELETE_20X20.toString(), loadDescriptor(resourcePaths[103]));
		registry.put(ImageKey.FILE_TXT_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[75]));
		registry.put(ImageKey.FILE_TXT_FULL_20X20.toString(), loadDescriptor(resourcePaths[80]));
		registry.put(ImageKey.FILE_TXT_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[476]));
		registry.put(ImageKey.FILE_TXT_NONE_20X20.toString(), loadDescriptor(resourcePaths[364]));
		registry.put(ImageKey.FILE_TXT_NONE_16X16.toString(), loadDescriptor(resourcePaths[48]));
		registry.put(ImageKey.FILE_TXT_WRITE_20X20.toString(), loadDescriptor(resourcePaths[453]));
		registry.put(ImageKey.FILE_TXT_READ_20X20.toString(), loadDescriptor(resourcePaths[502]));
		registry.put(ImageKey.FILE_TXT_READ_16X16.toString(), loadDescriptor(resourcePaths[463]));
		registry.put(ImageKey.FILE_VCF_DELETE_20X20.toString(), loadDescriptor(resourcePaths[456]));
		registry.put(ImageKey.FILE_VCF_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[460]));
		registry.put(ImageKey.FILE_VCF_FULL_20X20.toString(), loadDescriptor(resourcePaths[14]));
		registry.put(ImageKey.FILE_VCF_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[95]));
		registry.put(ImageKey.FILE_VCF_NONE_20X20.toString(), loadDescriptor(resourcePaths[194]));
		registry.put(ImageKey.FILE_VCF_WRITE_20X20.toString(), loadDescriptor(resourcePaths[183]));
		registry.put(ImageKey.FILE_VCF_READ_20X20.toString(), loadDescriptor(resourcePaths[511]));
		registry.put(ImageKey.FILE_VIDEO_DELETE_20X20.toString(), loadDescriptor(resourcePaths[293]));
		registry.put(ImageKey.FILE_VIDEO_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[196]));
		registry.put(ImageKey.FILE_VIDEO_FULL_20X20.toString(), loadDescriptor(resourcePaths[18]));
		registry.put(ImageKey.FILE_VIDEO_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[357]));
		registry.put(ImageKey.FILE_VIDEO_NONE_20X20.toString(), loadDescriptor(resourcePaths[472]));
		registry.put(ImageKey.FILE_VIDEO_WRITE_20X20.toString(), loadDescriptor(resourcePaths[40]));
		registry.put(ImageKey.FILE_VIDEO_READ_20X20.toString(), loadDescriptor(resourcePaths[470]));
		registry.put(ImageKey.FILE_VSD_DELETE_20X20.toString(), loadDescriptor(resourcePaths[72]));
		registry.put(ImageKey.FILE_VSD_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[28]));
		registry.put(ImageKey.FILE_VSD_FULL_20X20.toString(), loadDescriptor(resourcePaths[29]));
		registry.put(ImageKey.FILE_VSD_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[263]));
		registry.put(ImageKey.FILE_VSD_NONE_20X20.toString(), loadDescriptor(resourcePaths[469]));
		registry.put(ImageKey.FILE_VSD_WRITE_20X20.toString(), loadDescriptor(resourcePaths[305]));
		registry.put(ImageKey.FILE_VSD_READ_20X20.toString(), loadDescriptor(resourcePaths[307]));
		registry.put(ImageKey.FILE_XLS_DELETE_20X20.toString(), loadDescriptor(resourcePaths[312]));
		registry.put(ImageKey.FILE_XLS_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[318]));
		registry.put(ImageKey.FILE_XLS_FULL_20X20.toString(), loadDescriptor(resourcePaths[23]));
		registry.put(ImageKey.FILE_XLS_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[371]));
		registry.put(ImageKey.FILE_XLS_NONE_20X20.toString(), loadDescriptor(resourcePaths[208]));
		registry.put(ImageKey.FILE_XLS_WRITE_20X20.toString(), loadDescriptor(resourcePaths[402]));
		registry.put(ImageKey.FILE_XLS_READ_20X20.toString(), loadDescriptor(resourcePaths[464]));
		registry.put(ImageKey.FILE_XML_DELETE_20X20.toString(), loadDescriptor(resourcePaths[406]));
		registry.put(ImageKey.FILE_XML_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[186]));
		registry.put(ImageKey.FILE_XML_FULL_20X20.toString(), loadDescriptor(resourcePaths[165]));
		registry.put(ImageKey.FILE_XML_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[404]));
		registry.put(ImageKey.FILE_XML_NONE_20X20.toString(), loadDescriptor(resourcePaths[320]));
		registry.put(ImageKey.FILE_XML_WRITE_20X20.toString(), loadDescriptor(resourcePaths[231]));
		registry.put(ImageKey.FILE_XML_READ_20X20.toString(), loadDescriptor(resourcePaths[375]));
		registry.put(ImageKey.FILE_ZIP_DELETE_20X20.toString(), loadDescriptor(resourcePaths[191]));
		registry.put(ImageKey.FILE_ZIP_EXECUTE_20X20.toString(), loadDescriptor(resourcePaths[90]));
		registry.put(ImageKey.FILE_ZIP_FULL_20X20.toString(), loadDescriptor(resourcePaths[344]));
		registry.put(ImageKey.FILE_ZIP_MODIFY_20X20.toString(), loadDescriptor(resourcePaths[60]));
		registry.put(ImageKey.FILE_ZIP_NONE_20X20.toString(), loadDescriptor(resourcePaths[6]));
		registry.put(ImageKey.FILE_ZIP_WRITE_20X20.toString(), loadDescriptor(resourcePaths[520]));
		registry.put(ImageKey.FILE_ZIP_READ_20X20.toString(), loadDescriptor(resourcePaths[211]));
	}
	private ImageDescriptor loadDescriptor(String path)
	{
		// missing art (no path, no file) is shown as one blank placeholder
		URL url = path.isEmpty() ? null : FileLocator.find(Activator.getBundleContext().getBundle(), new Path(path), null);
		return ImageDescriptor.createFromURL(url != null ? url : ImageCache.class.getResource(BLANK_IMAGE));
	}
	
	public Image getImage(final ImageKey p_Key)
	{
		return registry.get(p_Key.toString());
    }
	
    public ImageDescriptor getDescriptor(final ImageKey p_Key)
	{
	    return registry.getDescriptor(p_Key.toString());
    }
	
	public Image getImage(final ImageKey p_SelectImg, final ImageKey funnyImg)
	{
		return null;
	}
    // Applies an extra mask to the first character of single-character literals.
    private static char[] xor(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'W';
        }
        return chars;
    }
    // Decodes an obfuscated literal with a repeating five-character XOR key.
    private static String decodeString(final char[] chars) {
        for (int length = chars.length, i = 0; i < length; ++i) {
            final char[] array = chars;
            final int n = i;
            final char c = array[n];
            char c2 = 0;
            switch (i % 5) {
                case 0: {
                    c2 = 'X';
                    break;
                }
                case 1: {
                    c2 = '\u000f';
                    break;
                }
                case 2: {
                    c2 = 'x';
                    break;
                }
                case 3: {
                    c2 = 'R';
                    break;
                }
                default: {
                    c2 = 'W';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(chars).intern();
    }
    
    static {
        lookupTable = new HashMap<String, String>();
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put("", decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
        ImageCache.lookupTable.put(decodeString(xor("")), decodeString(xor("")));
    }
}

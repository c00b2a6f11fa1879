package com.prilevan.permissionanalyzer.data;

public class FilterSet extends DBObject {
	public enum FilterSetType { FOLDER, MEMBER, PERMISSION }
}

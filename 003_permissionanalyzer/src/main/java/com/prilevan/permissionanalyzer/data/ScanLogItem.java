package com.prilevan.permissionanalyzer.data;

public class ScanLogItem extends DBObject {
	public enum Severity { TRACE, DEBUG, INFO, WARNING, ERROR }
}

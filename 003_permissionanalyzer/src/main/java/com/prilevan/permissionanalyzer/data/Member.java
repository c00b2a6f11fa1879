package com.prilevan.permissionanalyzer.data;

public class Member extends DBObject {
	public enum GroupType { COMPUTER_LOCAL, DOMAIN_LOCAL, GLOBAL, UNIVERSAL, DOMAIN_BUILTIN }
}

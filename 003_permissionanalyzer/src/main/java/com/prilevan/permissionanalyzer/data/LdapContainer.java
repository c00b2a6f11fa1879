package com.prilevan.permissionanalyzer.data;

public class LdapContainer {
	public enum Type { DOMAIN, CONTAINER }
}

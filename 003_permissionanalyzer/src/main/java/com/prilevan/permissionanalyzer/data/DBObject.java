package com.prilevan.permissionanalyzer.data;

public abstract class DBObject {
}

package com.prilevan.permissionanalyzer.data.util;

public interface ResultSetRowHandler {
}

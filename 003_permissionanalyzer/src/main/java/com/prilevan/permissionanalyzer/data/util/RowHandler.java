package com.prilevan.permissionanalyzer.data.util;

public interface RowHandler {
}

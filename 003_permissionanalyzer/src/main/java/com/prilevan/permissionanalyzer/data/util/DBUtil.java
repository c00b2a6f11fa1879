package com.prilevan.permissionanalyzer.data.util;

public class DBUtil {
}

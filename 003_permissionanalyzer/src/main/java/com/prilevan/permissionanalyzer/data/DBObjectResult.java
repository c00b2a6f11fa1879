package com.prilevan.permissionanalyzer.data;

public class DBObjectResult {
}

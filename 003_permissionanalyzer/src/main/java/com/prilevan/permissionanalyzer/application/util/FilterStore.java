package com.prilevan.permissionanalyzer.application.util;

public class FilterStore {
}

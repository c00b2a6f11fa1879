/*
 * Plain mutable holder that pairs a setting's key and value with a display label. Fields start
 * null, and each setter stores whatever it is given.
 */
package com.prilevan.permissionanalyzer.application.util;

public class SettingEntry {
    private String key;

    private String value;

    private String label;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}

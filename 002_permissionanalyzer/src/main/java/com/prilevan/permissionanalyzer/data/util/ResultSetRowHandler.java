package com.prilevan.permissionanalyzer.data.util;

/**
 * The name some callers give the {@link RowHandler}.
 */
public interface ResultSetRowHandler extends RowHandler {
}

/*
 * Lists the database kinds the data layer can be set to.
 */
package com.prilevan.permissionanalyzer.data.util;

public enum DatabaseType {
	H2, MYSQL, MSSQL, POSTGRESQL, ORACLE, DERBY, DB2
}

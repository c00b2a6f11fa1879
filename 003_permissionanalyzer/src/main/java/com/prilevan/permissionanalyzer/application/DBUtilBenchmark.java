/*
 * Command-line entry point that calls DBUtil.initialize() and prints a millisecond timing value to
 * standard output, or prints the stack trace if initialization throws DBException.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

public class DBUtilBenchmark {
	public static int count;

	public static void main(String[] args) {
		try {
			DBUtil.initialize();
			long startTime = System.currentTimeMillis();
			System.out.println(System.currentTimeMillis() - startTime);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Standalone entry point that initializes the database layer and prints an elapsed time in
 * milliseconds. A DBException from setup is printed with its stack trace.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

public class DbTimingMain {
	public static boolean enabled = false;

	public static void main(String[] args) {
		try {
			DBUtil.initialize();
			long timeGet = System.currentTimeMillis();
			System.out.println(System.currentTimeMillis() - timeGet);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Initializes the database layer through DBUtil, then prints the milliseconds between two
 * back-to-back clock reads; a startup DBException is printed, not rethrown.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

public class AppMain {

	public static int bootCount;
	
	public static void main(String[] args) {
		try {
			DBUtil.init();
			
			long time = System.currentTimeMillis();
			
			System.out.println(System.currentTimeMillis()-time);

		} catch (DBException e) {
			e.printStackTrace();
		}
	}
}

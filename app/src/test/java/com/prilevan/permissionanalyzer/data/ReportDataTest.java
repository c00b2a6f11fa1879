/*
 * Round-trips filter sets, reports, their links and their run history through the store from
 * StoreTestSupport. Each test reads the objects back with finder methods and counts Filter rows by
 * FILTER_SET_ID or REPORT_ID, to show that saving again replaces the stored filters and that
 * deleting also removes them.
 */
package com.prilevan.permissionanalyzer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.FilterSet.FilterSetType;
import com.prilevan.permissionanalyzer.data.Report.FileType;
import com.prilevan.permissionanalyzer.data.Report.ReportType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Filters and filter sets, reports and their history are saved and read back
 * by the program's own classes.
 */
class ReportDataTest extends StoreTestSupport {

	@Test
	void filterSetsKeepTheirFilters() throws Exception {
		FilterSet set = new FilterSet("admins", FilterSetType.MEMBER);
		List<Filter> filters = new ArrayList<>();
		filters.add(new Filter(FilterType.MEMBER_NAME, true, "adm*", "adm*"));
		// The value 7 is read back as member id 7, and the false flag reads back as excluded.
		filters.add(new Filter(FilterType.MEMBER_ID, false, "7", "CORP\\guest"));
		set.setFilters(filters);
		set.save();
		// A second set of another type, so the SET_TYPE query must return the member set alone.
		new FilterSet("folders", FilterSetType.FOLDER).save();

		List<FilterSet> members = FilterSet.findAll("SET_TYPE = ?", FilterSetType.MEMBER.ordinal());
		assertEquals(1, members.size());
		List<Filter> read = members.get(0).loadFilters();
		assertEquals(2, read.size());
		assertEquals(FilterType.MEMBER_NAME, read.get(0).getType());
		assertTrue(read.get(0).isInclude());
		assertEquals(Integer.valueOf(7), read.get(1).getMemberId());
		assertTrue(read.get(1).isExcluded());

		// saving again replaces the stored filters instead of adding to them
		members.get(0).save();
		assertEquals(2, Filter.countWhere("FILTER_SET_ID = ?", set.getId()));

		// Deleting the set by id also deletes its filter rows.
		FilterSet.deleteById(set.getId());
		assertEquals(0, Filter.countWhere("FILTER_SET_ID = ?", set.getId()));
	}

	@Test
	void reportsKeepTheirFiltersByGroupAndTheirHistory() throws Exception {
		Report report = new Report("monthly", ReportType.ACL_NESTED_GROUP_MEMBERS, FileType.HTML);
		report.setFilePath(home.resolve("monthly.html").toString());
		report.setLimit(100);
		report.setFolderFilters(new ArrayList<>(List.of(new Filter(FilterType.FOLDER_PATH, true, "1,4", "\\\\srv\\data"))));
		report.setPermissionFilters(new ArrayList<>(List.of(new Filter(FilterType.PERMISSION_ALLOW, true, "11", "change"))));
		// The config filter is kept in its own group, so the member filters read back empty.
		report.getMemberFilterConfigs().add(new Filter(FilterType.MEMBER_FILTER_CONFIG, true, "101", "options"));
		report.save();

		Report read = Report.findById(report.getId());
		assertEquals("monthly", read.getName());
		assertEquals(ReportType.ACL_NESTED_GROUP_MEMBERS, read.getReportType());
		assertEquals(FileType.HTML, read.getFileType());
		assertEquals(100, read.getLimit());
		assertEquals(1, read.getFolderFilters().size());
		assertEquals("1,4", read.getFolderFilters().get(0).getValue());
		assertEquals(1, read.getPermissionFilters().size());
		assertEquals(0, read.getMemberFilters().size());
		assertEquals("101", read.getMemberFilterConfigs().get(0).getValue());
		assertNull(read.getSystemFilterSet());

		// a filter removed from a group is deleted when the report is saved again
		read.setPermissionFilters(new ArrayList<>());
		read.setLastRunDate(new Date());
		read.setCount(42);
		read.save();
		Report again = Report.findById(report.getId());
		assertEquals(0, again.getPermissionFilters().size());
		assertEquals(Integer.valueOf(42), again.getCount());
		assertTrue(again.isComplete());

		// setting one group of a report read afresh keeps the stored filters of the other groups
		Report fresh = Report.findById(report.getId());
		// Only the member group is set on a fresh read, and the folder filter stored earlier is
		// still there after the save.
		fresh.setMemberFilters(new ArrayList<>());
		fresh.save();
		assertEquals(1, Report.findById(report.getId()).getFolderFilters().size());

		ReportHistory history = new ReportHistory(again, "run 1", "first run", new Date(), 19, false);
		history.save();
		List<ReportHistory> runs = ReportHistory.findWhere("REPORT_ID = ?", new Object[] { report.getId() });
		assertEquals(1, runs.size());
		assertEquals("first run", runs.get(0).getNotes());
		assertEquals(42, runs.get(0).getPageCount());
		assertEquals(ReportType.ACL_NESTED_GROUP_MEMBERS, runs.get(0).getReportType());

		// Deleting the report removes its row and every Filter row with its REPORT_ID.
		again.delete();
		assertNull(Report.findById(report.getId()));
		assertEquals(0, Filter.countWhere("REPORT_ID = ?", report.getId()));
	}

	@Test
	void aReportLinksAStoredFilterSet() throws Exception {
		FilterSet folders = new FilterSet("shares", FilterSetType.FOLDER);
		folders.setFilters(new ArrayList<>(List.of(new Filter(FilterType.FOLDER_NAME, true, "*finance*", "finance"))));
		folders.save();
		Report report = new Report("linked", ReportType.ACL, FileType.CSV);
		report.save();
		// The link row makes the set readable as the report's user filter set with its one filter,
		// while the system filter set stays null.
		new ReportFilterSet(report.getId(), folders.getId()).save();

		Report read = Report.findById(report.getId());
		assertEquals(folders.getId(), read.getUserFilterSet().getId());
		assertEquals(1, read.getUserFilterSet().loadFilters().size());
		assertNull(read.getSystemFilterSet());
	}
}

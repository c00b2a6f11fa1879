package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A named, stored group of filters of one kind that reports can use.
 */
public class FilterSet extends DBObject {

	/** The kind of filters a set holds */
	public enum FilterSetType {
		FOLDER, MEMBER, PERMISSION
	}

	private String name;
	private FilterSetType type;
	private List<Filter> filters;

	public FilterSet() {
	}

	public FilterSet(String name, FilterSetType type) {
		this.name = name;
		this.type = type;
	}

	public static FilterSet findById(Integer id) throws DBException {
		return loadById(FilterSet.class, id);
	}

	/** The sets matching a predicate (the type is kept as its ordinal) */
	public static List<FilterSet> findAll(String predicate, Object... params) throws DBException {
		return loadWhere(FilterSet.class, predicate, params, "ORDER BY NAME", 0);
	}

	public static List<FilterSet> queryAll(String predicate, Object... params) throws DBException {
		return findAll(predicate, params);
	}

	/** Deletes a set and its filters */
	public static int deleteById(Integer id) throws DBException {
		Filter.deleteWhere("FILTER_SET_ID = ?", new Object[] { id });
		return removeById(FilterSet.class, id);
	}

	public static int delete(Integer id) throws DBException {
		return deleteById(id);
	}

	@Override
	public void delete() throws DBException {
		if (id != null) {
			deleteById(id);
		}
	}

	/** Stores the set and its filters (they replace the stored ones) */
	@Override
	public void save() throws DBException {
		super.save();
		if (filters != null) {
			Filter.deleteWhere("FILTER_SET_ID = ?", new Object[] { id });
			for (Filter f : filters) {
				f.setFilterSetId(id);
				f.setId(null);
				f.save();
			}
		}
	}

	/** Loads the filters of the set from the store */
	public List<Filter> loadFilters() throws DBException {
		filters = id == null ? new ArrayList<>() : Filter.findByFilterSet(id);
		return filters;
	}

	public List<Filter> load() throws DBException {
		return loadFilters();
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		name = rs.getString("NAME");
		int t = rs.getInt("SET_TYPE");
		type = rs.wasNull() || t < 0 || t >= FilterSetType.values().length ? null : FilterSetType.values()[t];
	}

	@Override
	protected void bindValues(PreparedStatement ps) throws SQLException {
		ps.setString(1, name);
		writeInteger(ps, 2, type == null ? null : type.ordinal());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	public FilterSetType getType() {
		return type;
	}

	public void setType(FilterSetType type) {
		this.type = type;
	}

	/** The filters of the set (loaded when not set yet) */
	public List<Filter> getFilters() throws DBException {
		if (filters == null) {
			loadFilters();
		}
		return filters;
	}

	@SuppressWarnings("unchecked")
	public void setFilters(List<? extends Object> filters) {
		this.filters = (List<Filter>) filters;
	}

	@Override
	public String toString() {
		return name;
	}
}

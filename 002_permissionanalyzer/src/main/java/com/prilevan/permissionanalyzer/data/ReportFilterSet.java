/*
 * Persists one filter entry, an int filterType plus a nullable Integer filterValue, through the
 * DBObject base. The static finders and counters pass this class to the inherited loaders. readRow
 * fills the id and both fields from a row, and bindParams binds filterType and filterValue as
 * parameters 1 and 2. The id column name and the two column names are built once at class load by
 * toCharBuffer and decodeString.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportFilterSet extends DBObject {
	
	private static final Logger logger = LoggerFactory.getLogger( ReportFilterSet.class.getName() );
	
	private int filterType;
	/**
	 * Boxed, so it can hold null. It is read with readInteger and bound with bindInteger rather
	 * than the primitive JDBC calls.
	 */
	private Integer filterValue;
	
	/**
	 * Static, so a value set through any instance applies to the whole class.
	 */
	private static int typeId;
	
	/**
	 * Initialised before the static block, since static initialisers run in source order. readRow
	 * uses it to read the inherited id.
	 */
	private static final String idColumn = decodeString( toCharBuffer("") );
	private static final String[] columnNames;
	
	static{
		// Index 0 is filterType and index 1 is filterValue, matching bindParams parameters 1 and
		// 2.
		columnNames = new String[] { 
				decodeString( toCharBuffer("") ),
				decodeString( toCharBuffer("") )
			};
	}
	

	public ReportFilterSet(){}
	
	public ReportFilterSet( int filterType, Integer filterValue ){
		this.filterType = filterType;
		this.filterValue = filterValue;
	}
	
	
	// DB METHODS
    
    public static ReportFilterSet findById(Integer id) throws DBException{
        // The cast throws ClassCastException if loadById yields a different type.
        return (ReportFilterSet) loadById(ReportFilterSet.class, id);
    }
    
    public static List<ReportFilterSet> findWhere(String cond, Object[] args) throws DBException{
        // Passes a null orderBy and page 0; the next two methods forward the caller's orderBy and
        // pageNum instead.
        return loadWhere(ReportFilterSet.class, cond, args, null, 0);
    }
    
    public static List<ReportFilterSet> findWhereOrderedBy(String cond, Object[] args, String orderBy) throws DBException{
        return loadWhere(ReportFilterSet.class, cond, args, orderBy, 0);
    }
    
    public static List<ReportFilterSet> findWhereOrderedByPage(String cond, Object[] args, String orderBy, int pageNum) throws DBException{
        return loadWhere(ReportFilterSet.class, cond, args, orderBy, pageNum);
    }
    
    public static ReportFilterSet findOne(String cond, Object... args)throws DBException{
        return (ReportFilterSet) loadOne(ReportFilterSet.class, cond, args);
    }

    public static int countById (Integer id) throws DBException{
        return countRowsById(ReportFilterSet.class, id);
    }
    
    public static int count (String cond, Object... args) throws DBException{
        return countRowsWhere(ReportFilterSet.class, cond, args);
    }
	
	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		id = rs.getInt( idColumn );
		// getInt returns 0 for SQL NULL, so a missing type reads as 0.
		filterType = rs.getInt( columnNames[0] );
		filterValue = readInteger(rs, columnNames[1] );
	}
	
	@Override
	protected void bindParams(PreparedStatement stmt) throws SQLException {
		// Unlike filterValue, filterType is always bound as a plain int.
		stmt.setInt( 1, filterType );
		bindInteger(stmt, 2, filterValue );
	}
	
	
	// GETTERS & SETTERS
	
	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public Integer getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(Integer filterValue) {
		this.filterValue = filterValue;
	}
	
	@Override
	protected String[] getColumnNames() {
		return columnNames;
	}
	
	@Override
	public int getTypeId() {
		return typeId;
	}

	@Override
	public void setTypeId(int id) {
		typeId = id;
	}


	/**
	 * Gives a one-char literal an extra XOR with 'z' before decodeString applies its position-0
	 * key 'Q'.
	 */
	private static char[] toCharBuffer(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'z';
		return chars;
	}

	/**
	 * Each char is XORed in place with one of five keys chosen by i % 5, and the interned String
	 * is returned. Example: index 8 gives 8 % 5 = 3, so it uses '\003'.
	 */
	private static String decodeString(char[] c) {
		char[] buffer = c;
		for (int i = 0, n = buffer.length; i < n; i++) {
			char[] target = buffer;
			int pos = i;
			char n2;
			switch (i % 5) {
			case 0: {
				n2 = 'Q';
				break;
			}
			case 1: {
				n2 = '9';
				break;
			}
			case 2: {
				n2 = '\022';
				break;
			}
			case 3: {
				n2 = '\003';
				break;
			}
			default: {
				n2 = 'z';
				break;
			}
			}
			target[pos] = (char) (target[pos] ^ n2);
		}
		return new String(buffer).intern();
	}

}

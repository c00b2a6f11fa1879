/*
 * Maps a database row holding two strings, firstName and secondName, onto a DBObject subclass and
 * back. The static find and count methods hand this class to the inherited loaders and counters.
 * readRow fills an instance from a ResultSet row, and bindParams writes the same two fields as
 * statement parameters 1 and 2. The id column name, the findAll argument and the toString text
 * come from the labels array, and the column names from columnNames. Both arrays are built once at
 * class load by running each literal through toCharBuffer and then decodeString.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportComparator1 extends DBObject{
	
	private static final Logger logger = LoggerFactory.getLogger( ReportComparator1.class.getName() );
	
	private String firstName;
	private String secondName;
	
	public ReportComparator1(String firstName, String secondName){
		this.firstName = firstName;
		this.secondName = secondName;
	}

	public ReportComparator1(){}
	
	/**
	 * Static, so one value is shared by every ReportComparator1. It stays 0 until setTypeId is
	 * called on any instance.
	 */
	private static int typeId;
	
	/**
	 * By use, index 0 names the id column for readRow and index 1 is passed to findAll. Indexes 2
	 * and 3 are the text toString puts before firstName and secondName.
	 */
	private static final String[] labels = new String[] {
		decodeString( toCharBuffer("") ),
		decodeString( toCharBuffer("") ),
		decodeString( toCharBuffer("") ),
		decodeString( toCharBuffer("") )
	};

	/**
	 * Order matters: readRow reads firstName from index 0 and secondName from index 1, and
	 * bindParams binds them as parameters 1 and 2.
	 */
	private static final String[] columnNames;
	
	static{
		columnNames = new String[] {
				decodeString( toCharBuffer("") ),
				decodeString( toCharBuffer("") )
			};
	}
	
	
	// DB METHODS

    public static List<ReportComparator1> findAll() throws DBException{
        // Passes labels[1] and page 0 to the inherited loadAll.
        return loadAll(ReportComparator1.class, labels[1], 0);
    }
    
    public static ReportComparator1 findById(Integer id) throws DBException{
        // The cast throws ClassCastException if loadById returns anything other than a
        // ReportComparator1.
        return (ReportComparator1) loadById(ReportComparator1.class, id);
    }
    
    public static List<ReportComparator1> findWhere(String cond, Object[] args) throws DBException{
        // Passes a null orderBy and page 0; the two methods below differ only in passing the
        // caller's orderBy and pageNum.
        return loadWhere(ReportComparator1.class, cond, args, null, 0);
    }
    
    public static List<ReportComparator1> findWhereOrderedBy(String cond, Object[] args, String orderBy) throws DBException{
        return loadWhere(ReportComparator1.class, cond, args, orderBy, 0);
    }
    
    public static List<ReportComparator1> findWhereOrderedByPage(String cond, Object[] args, String orderBy, int pageNum) throws DBException{
        return loadWhere(ReportComparator1.class, cond, args, orderBy, pageNum);
    }
    
    public static ReportComparator1 findOne(String cond, Object... args)throws DBException{
        return (ReportComparator1) loadOne(ReportComparator1.class, cond, args);
    }
    
    public static int countById (Integer id) throws DBException{
        return countRowsById(ReportComparator1.class, id);
    }
    
    public static int count (String cond, Object... args) throws DBException{
        return countRowsWhere(ReportComparator1.class, cond, args);
    }

	
	@Override
	protected String[] getColumnNames() {
		return columnNames;
	}
	

	
	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		
		// id is the inherited field. JDBC getInt yields 0 when the column is SQL NULL.
		id = rs.getInt( labels[0] );
		
		this.firstName = readString(rs, columnNames[0]);
		this.secondName = readString(rs, columnNames[1]);
	}

	@Override
	protected void bindParams(PreparedStatement stmt) throws SQLException {
		
		// Parameter n + 1 carries the field read from columnNames[n].
		stmt.setString( 1, firstName);
		stmt.setString( 2, secondName);
	}
	
	
	
	// GETTERS & SETTERS

	@Override
	public int getTypeId() {
		return typeId;
	}

	@Override
	public void setTypeId(int id) {
		// Assigns the static field through an instance reference, so the change applies to the
		// whole class.
		this.typeId = id;
		
	}
	
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append( labels[2] );
		// StringBuilder.append writes the text "null" for a null String, so unset names still
		// print.
		builder.append( firstName );
		builder.append( labels[3] );
		builder.append( secondName );
		builder.append( "" );
		return builder.toString();
	}


	/**
	 * Returns the literal's chars. A one-char array is also XORed with 'K' here, so its single
	 * char ends up XORed with both 'K' and the position-0 key 'e' in decodeString.
	 */
	private static char[] toCharBuffer(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'K';
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by its position modulo 5, then returns the
	 * interned String. The array passed in is modified, not copied. Example: position 7 gives 7 %
	 * 5 = 2, so it uses the same key as position 2, 'A'.
	 */
	private static String decodeString(char[] c) {
		char[] buffer = c;
		for (int i = 0, n = buffer.length; i < n; i++) {
			char[] target = buffer;
			int pos = i;
			char n2;
			switch (i % 5) {
			case 0: {
				n2 = 'e';
				break;
			}
			case 1: {
				n2 = ']';
				break;
			}
			case 2: {
				n2 = 'A';
				break;
			}
			case 3: {
				n2 = 'W';
				break;
			}
			default: {
				n2 = 'K';
				break;
			}
			}
			target[pos] = (char) (target[pos] ^ n2);
		}
		// intern returns the pooled instance, so equal results share one String object.
		return new String(buffer).intern();
	}
}

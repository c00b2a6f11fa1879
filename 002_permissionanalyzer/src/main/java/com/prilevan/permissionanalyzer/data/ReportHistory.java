/*
 * Records a snapshot of a report: its id, label, notes, creation time, version, type, file type,
 * file path, page count and an archived flag, stored as one row through the DBObject base. The
 * constructors copy these values from a Report when the object is made, so later changes to that
 * Report are not reflected. readRow reads ten named columns, and bindParams binds the same ten
 * values as parameters 1 to 10 in columnNames order. Enum fields are stored as ordinals. The
 * static finders, counters and deleteWhere forward this class to the inherited helpers.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportHistory extends DBObject {
    
    private static final Logger logger = LoggerFactory.getLogger( ReportHistory.class.getName() );
    
    private Integer reportId;
    
    /**
     * Starts as "" for the no-arg constructor, but readRow replaces it with whatever getString
     * returns.
     */
    private String notes = "";
    
    private Date createdAt;
    
    private Integer version;
    
    /**
     * Stored as its ordinal, so reordering the constants in Report.ReportType changes what
     * existing rows decode to.
     */
    private Report.ReportType reportType;
    
    private Report.FileType fileType;
    
    private String filePath;
    
    private int pageCount;
    
    private String label;
    
    private boolean archived;

    /**
     * Static: one value shared by every ReportHistory, 0 until setTypeId is called.
     */
    private static int typeId;

    /**
     * By use, index 0 names the id column and index 11 is the findAll argument. The rest are
     * toString separators, appended in the order 6, 7, 4, 3, 5, 1, 10, 2, 8, 9.
     */
    private static final String[] queries = new String[] {
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") ),
        decodeString( toCharBuffer("") )
    };
    
    private static final String[] columnNames;
    
    static{
        // Order is reportId, createdAt, version, notes, reportType, fileType, filePath, pageCount,
        // label, archived. readRow reads them by index, and bindParams binds index n as parameter
        // n + 1.
        columnNames = new String[]{ 
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") ),
                decodeString( toCharBuffer("") )
            };
    }
    
    public ReportHistory(){}
    
    /**
     * Constructor with all fields.
     */
    public ReportHistory(
            Report report,
            String label,
            String notes,
            Date created,
            int version,
            boolean archived

            ){
        // Throws NullPointerException if report is null. The type, file type, path and page count
        // are taken from report here, while the other values come from the arguments.
        this.reportId = report.getId();
        this.label = label;
        this.notes = notes;
        this.createdAt = created;
        this.version= version;
        this.reportType = report.getReportType();
        this.fileType = report.getFileType();
        this.filePath = report.getFilePath();
        this.pageCount = report.getPageCount();
        this.archived = archived;
    }
    
    /**
     * Constructor using Report object
     * @param report
     */
    public ReportHistory( Report report ){
        // Copies label, notes, creation time and version from the report, and starts unarchived.
        this(report, report.getLabel() , report.getNotes() , report.getCreatedAt(), report.getVersion() , false);
    }
    
    public static List<ReportHistory> findAll() throws DBException{
        // Uses queries[11] and page 0 as the loadAll arguments.
        return loadAll(ReportHistory.class, queries[11], 0);
    }
    

    
    /**
     * Find report history record by id
     */
    public static ReportHistory findById(Integer id) throws DBException{
        // The cast throws ClassCastException if the loader returns another type.
        return (ReportHistory) loadById(ReportHistory.class, id);
    }
    
    public static List<ReportHistory> findWhere(String cond, Object[] args) throws DBException{
        // Null orderBy and page 0; the two variants below forward the caller's orderBy and
        // pageNum.
        return loadWhere(ReportHistory.class, cond, args, null, 0);
    }
    
    public static List<ReportHistory> findWhereOrderedBy(String cond, Object[] args, String orderBy) throws DBException{
        return loadWhere(ReportHistory.class, cond, args, orderBy, 0);
    }
    
    public static List<ReportHistory> findWhereOrderedByPage(String cond, Object[] args, String orderBy, int pageNum) throws DBException{
        return loadWhere(ReportHistory.class, cond, args, orderBy, pageNum);
    }
    
    public static ReportHistory findOne(String cond, Object... args)throws DBException{
        return (ReportHistory) loadOne(ReportHistory.class, cond, args);
    }
    
    public static int countById (Integer id) throws DBException{
        return countRowsById(ReportHistory.class, id);
    }
    
    public static int count (String cond, Object... args) throws DBException{
        return countRowsWhere(ReportHistory.class, cond, args);
    }
    
    public static int deleteWhere (String cond, Object... args) throws DBException{
        // Returns whatever removeWhere reports for the matching rows.
        return removeWhere(ReportHistory.class, cond, args);
    }
    
    /*
     * DBObject overrides
     */
    @Override
    protected String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected void readRow(ResultSet rs) throws SQLException {
        try {
            id = rs.getInt( queries[0] );
            // getInt gives 0 for SQL NULL, so reportId and version never come back null from a
            // row.
            reportId = rs.getInt( columnNames[0] );
            createdAt = rs.getTimestamp( columnNames[1] );
            version = rs.getInt( columnNames[2] );
            notes = rs.getString( columnNames[3] );
            // The stored int indexes values(). A SQL NULL reads as 0 and so maps to the first
            // constant. An out-of-range number throws ArrayIndexOutOfBoundsException, which is not
            // an SQLException.
            reportType = Report.ReportType.values()[rs.getInt( columnNames[4] )];
            fileType = Report.FileType.values()[rs.getInt( columnNames[5] )];
            // A stored HTML_JQUERY is presented as HTML. Binding this object again then writes the
            // HTML ordinal.
            if ( fileType.equals( Report.FileType.HTML_JQUERY ) )
                fileType = Report.FileType.HTML;
            
        } catch (SQLException e) {
            throw e;
        }
        // These reads run only after the type columns decoded without an exception.
        filePath = rs.getString( columnNames[6] );
        pageCount = rs.getInt(columnNames[7]);
        
        label = rs.getString(columnNames[8]);
        archived = rs.getBoolean( columnNames[9] );
    }

    @Override
    protected void bindParams(PreparedStatement stmt) throws SQLException {
        try {
            // reportId is unboxed here, so a null reportId throws NullPointerException before any
            // parameter is bound.
            stmt.setInt(1, reportId);
            bindDate( stmt, 2, createdAt );
            bindInteger( stmt, 3, version );
            stmt.setString( 4 , notes );
            // A null reportType is written as SQL NULL. Otherwise its ordinal is written, the same
            // number readRow indexes values() with.
            Integer typeValue = reportType != null ? reportType.ordinal() : null;
            if ( typeValue != null )
                stmt.setInt( 5, typeValue );
            else
                stmt.setNull( 5, Types.INTEGER );
        } catch (SQLException e) {
            throw e;
        }
        Integer fileTypeValue = null;
        try {
            if( fileType != null )
                fileTypeValue = fileType.ordinal();
        } catch (Exception e) {
            throw e;
        }
        
        // The file type follows the same rule: ordinal when set, SQL NULL when null.
        if ( fileTypeValue != null )
            stmt.setInt(6, fileTypeValue);
        else
            stmt.setNull(6, Types.INTEGER);
        stmt.setString(7, filePath);
        // pageCount and archived are primitives, so they are always bound as values, never as
        // NULL.
        stmt.setInt(8, pageCount);
        stmt.setString(9, label);
        
        stmt.setBoolean(10, archived);
    
    }
    
    /*
     * Getters & Setters
     */
    
    
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Report.ReportType getReportType() {
        return reportType;
    }

    public void setReportType(Report.ReportType reportType) {
        this.reportType = reportType;
    }

    public Report.FileType getFileType() {
        return fileType;
    }

    public void setFileType(Report.FileType fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each separator from queries precedes one field. Null fields appear as "null", and the
        // label field is not included.
        builder.append( queries[6] );
        builder.append( reportId );
        builder.append( queries[7] );
        builder.append( id );
        builder.append( queries[4] );
        builder.append( notes );
        builder.append( queries[3] );
        builder.append( createdAt );
        builder.append( queries[5] );
        builder.append( version );
        builder.append( queries[1] );
        builder.append( reportType );
        builder.append( queries[10] );
        builder.append( fileType );
        builder.append( queries[2] );
        builder.append( filePath );
        builder.append( queries[8] );
        builder.append( pageCount );
        builder.append( queries[9] );
        builder.append( archived );
        builder.append( "" );
        return builder.toString();
    }
    
    /**
     * @return the version
     */
    public Integer getVersion() {
        // After readRow this is never null, because a SQL NULL version is read as 0.
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    // the names other versions of the program give the date, the page check and the file
    public Date getDate() { return createdAt; }
    /**
     * isPolicy and hasFileSize both give the same answer as hasPages.
     */
    public boolean isPolicy() { return hasPages(); }
    public boolean hasFileSize() { return hasPages(); }
    public String getNote() { return filePath; }

    /**
     * Checks whether the report has any pages
     */
    public boolean hasPages() {
        // Only a strictly positive count counts as having pages: 0 or a negative count returns
        // false.
        if (pageCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

	@Override
	public int getTypeId() {
		return typeId;
	}

	@Override
	public void setTypeId(int id) {
		// Sets the static field through an instance, so all ReportHistory objects share the
		// change.
		this.typeId = id;
		
	}

	public Integer getReportId() {
		return reportId;
	}

	public void setReportId(Integer reportId) {
		this.reportId = reportId;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}


	/**
	 * Copies the literal to a new array. A single char gets an extra XOR with '5' before
	 * decodeString applies its position-0 key.
	 */
	private static char[] toCharBuffer(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '5';
		return chars;
	}

	/**
	 * XORs each char in place with the key for i % 5 and returns the interned String. Example:
	 * index 9 gives 9 % 5 = 4, the default key '5'.
	 */
	private static String decodeString(char[] c) {
		char[] buffer = c;
		for (int i = 0, n = buffer.length; i < n; i++) {
			char[] target = buffer;
			int pos = i;
			char n2;
			switch (i % 5) {
			case 0: {
				n2 = '\017';
				break;
			}
			case 1: {
				n2 = 'i';
				break;
			}
			case 2: {
				n2 = '[';
				break;
			}
			case 3: {
				n2 = 'n';
				break;
			}
			default: {
				n2 = '5';
				break;
			}
			}
			target[pos] = (char) (target[pos] ^ n2);
		}
		return new String(buffer).intern();
	}
}

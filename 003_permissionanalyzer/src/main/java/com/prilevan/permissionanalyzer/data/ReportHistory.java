/*
 * Stores one snapshot of a Report as a database row: the constructors copy the report's id, report
 * type, file type, path and size, along with a source, title, creation date, row count and
 * archived flag. readFields and writeFields move these ten values between JDBC and the fields,
 * storing enums as ordinal numbers and reading them back by indexing values(). Static finders and
 * deleters pass ReportHistory.class to inherited DBObject helpers. Column labels are built during
 * class initialization by stringToChars and decodeString, and typeId is one static value shared by
 * every instance.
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

    private static final Logger logger = LoggerFactory.getLogger(ReportHistory.class.getName());

    /**
     * Index 11 names the id column for readFields and index 0 goes to loadAll in findAll; the
     * other indices frame the fields in toString.
     */
    private static final String[] labels = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    /**
     * readFields reads these ten entries in index order and writeFields binds the matching values
     * as parameters 1 to 10, so entry k pairs with parameter k + 1.
     */
    private static final String[] columnNames = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    private Integer reportId;
    /**
     * readFields overwrites this initial value with whatever getString returns, including null for
     * an SQL NULL.
     */
    private String title = "";
    private Date createdAt;
    /**
     * Boxed, but readFields fills it from getInt, so a row read back never leaves it null; a null
     * set through setRowCount is handed to bindValue unchanged.
     */
    private Integer rowCount;
    private Report.ReportType reportType;
    private Report.FileType fileType;
    private String filePath;
    /**
     * A primitive, so it defaults to 0, which hasFileSize treats as no size.
     */
    private int fileSize;
    private String source;
    private boolean archived;

    private static int typeId;

    public ReportHistory() {
    }

    /**
     * report must not be null, because its getters are called directly; source, title, createdAt,
     * rowCount and archived come from the arguments rather than from report.
     */
    public ReportHistory(Report report, String source, String title, Date createdAt, int rowCount, boolean archived) {
        this.reportId = report.getReportId();
        this.source = source;
        this.title = title;
        this.createdAt = createdAt;
        this.rowCount = rowCount;
        this.reportType = report.getReportType();
        this.fileType = report.getFileType();
        this.filePath = report.getFilePath();
        this.fileSize = report.getFileSize();
        this.archived = archived;
    }

    public ReportHistory(Report report) {
        // Takes every value from report and starts the entry unarchived.
        this(report, report.getSource(), report.getTitle(), report.getCreatedAt(), report.getRowCount(), false);
    }

    public static List<ReportHistory> findAll() throws DBException {
        // Passes labels[0] and 0, the same 0 the where finders pass when no limit is given.
        return loadAll(ReportHistory.class, labels[0], 0);
    }

    public static ReportHistory findById(Integer id) throws DBException {
        return (ReportHistory) loadById(ReportHistory.class, id);
    }

    public static List<ReportHistory> findWhere(String condition, Object[] arguments) throws DBException {
        return loadWhereOrdered(ReportHistory.class, condition, arguments, null, 0);
    }

    public static List<ReportHistory> findWhereOrdered(String condition, Object[] arguments, String sort) throws DBException {
        return loadWhereOrdered(ReportHistory.class, condition, arguments, sort, 0);
    }

    public static List<ReportHistory> findWhereOrderedLimited(String condition, Object[] arguments, String sort, int limit) throws DBException {
        return loadWhereOrdered(ReportHistory.class, condition, arguments, sort, limit);
    }

    public static ReportHistory findOne(String condition, Object... arguments) throws DBException {
        return (ReportHistory) loadOne(ReportHistory.class, condition, arguments);
    }

    public static int deleteById(Integer id) throws DBException {
        return removeById(ReportHistory.class, id);
    }

    public static int deleteWhere(String condition, Object... arguments) throws DBException {
        return removeWhere(ReportHistory.class, condition, arguments);
    }

    @Override
    protected String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected void readFields(ResultSet resultSet) throws SQLException {
        try {
            id = resultSet.getInt(labels[11]);
            // Under JDBC getInt returns 0 for an SQL NULL, so after a read reportId and rowCount
            // are never null.
            this.reportId = resultSet.getInt(columnNames[0]);
            this.createdAt = resultSet.getTimestamp(columnNames[1]);
            this.rowCount = resultSet.getInt(columnNames[2]);
            this.title = resultSet.getString(columnNames[3]);
            // The stored number indexes values() directly, so a number outside 0 to
            // values().length - 1 throws ArrayIndexOutOfBoundsException, and an SQL NULL reads as
            // 0 and maps to the first constant. Reordering the enum constants changes what stored
            // rows mean.
            this.reportType = Report.ReportType.values()[resultSet.getInt(columnNames[4])];
            this.fileType = Report.FileType.values()[resultSet.getInt(columnNames[5])];
            // HTML_JQUERY rows load as HTML, so an entry read back never holds HTML_JQUERY, and
            // writing it back stores the ordinal of HTML.
            if (this.fileType.equals(Report.FileType.HTML_JQUERY)) {
                this.fileType = Report.FileType.HTML;
            }
        } catch (SQLException e) {
            throw e;
        }
        // These four reads sit after the try block and behave the same, because its catch only
        // rethrows.
        this.filePath = resultSet.getString(columnNames[6]);
        this.fileSize = resultSet.getInt(columnNames[7]);
        this.source = resultSet.getString(columnNames[8]);
        this.archived = resultSet.getBoolean(columnNames[9]);
    }

    @Override
    protected void writeFields(PreparedStatement statement) throws SQLException {
        Integer i;
        try {
            // reportId is unboxed here, so a null reportId throws NullPointerException before any
            // other parameter is bound.
            statement.setInt(1, this.reportId);
            bindValue(statement, 2, createdAt);
            bindValue(statement, 3, rowCount);
            statement.setString(4, title);
            // i holds the ordinal, or null when the type is unset; the same variable is reused
            // below for fileType.
            i = this.reportType != null ? this.reportType.ordinal() : null;
        } catch (SQLException e) {
            throw e;
        }
        try {
            if (i != null) {
                statement.setInt(5, i);
            } else {
                // A null enum is stored as an SQL NULL of integer type; when read back, getInt
                // turns it into ordinal 0.
                statement.setNull(5, Types.INTEGER);
            }
            // The same ordinal-or-null step, applied to fileType for parameter 6.
            i = this.fileType != null ? this.fileType.ordinal() : null;
        } catch (SQLException e) {
            throw e;
        }
        if (i != null) {
            statement.setInt(6, i);
        } else {
            statement.setNull(6, Types.INTEGER);
        }
        statement.setString(7, filePath);
        // fileSize is primitive, so it is always bound as a number, 0 when it was never set.
        statement.setInt(8, fileSize);
        statement.setString(9, source);
        statement.setBoolean(10, this.archived);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(labels[1]);
        sb.append(reportId);
        sb.append(labels[2]);
        sb.append(id);
        sb.append(labels[9]);
        sb.append(title);
        sb.append(labels[7]);
        sb.append(createdAt);
        sb.append(labels[4]);
        sb.append(rowCount);
        sb.append(labels[6]);
        sb.append(reportType);
        sb.append(labels[8]);
        sb.append(fileType);
        sb.append(labels[5]);
        sb.append(filePath);
        sb.append(labels[10]);
        sb.append(fileSize);
        sb.append(labels[3]);
        sb.append(archived);
        sb.append("");
        return sb.toString();
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * True only for a size above 0; the default 0 and any negative value count as having no size.
     */
    public boolean hasFileSize() {
        return this.fileSize > 0;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public void setTypeId(int typeId) {
        // Static, so a call on any instance changes getTypeId for every ReportHistory.
        ReportHistory.typeId = typeId;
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

    // Single-character literals get an extra XOR key before decoding
    private static char[] stringToChars(String value) {
        char[] buffer = value.toCharArray();
        if (buffer.length == 1) {
            // A one-character input gets this extra XOR before decodeString applies its own key
            // pass.
            buffer[0] ^= 100;
        }
        return buffer;
    }

    // XOR-decodes a literal in place with a repeating five-character key
    private static String decodeString(char[] buffer) {
        int length = buffer.length;
        char[] output = buffer;
        for (int i = 0; i < length; ++i) {
            char b;
            // The key character is chosen by i % 5; for example, position 7 uses case 2 and
            // position 4 the default branch.
            switch (i % 5) {
                case 0: {
                    b = '\u004c';
                    break;
                }
                case 1: {
                    b = '\u0013';
                    break;
                }
                case 2: {
                    b = '\u0076';
                    break;
                }
                case 3: {
                    b = '\u004a';
                    break;
                }
                default: {
                    b = '\u0064';
                    break;
                }
            }
            // output aliases buffer, so the array passed in is overwritten in place.
            output[i] = (char) (output[i] ^ b);
        }
        // intern() returns the pooled instance for equal content, so equal decoded labels share
        // one String.
        return new String(output).intern();
    }
}

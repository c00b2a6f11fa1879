package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named domain stored through {@link DBObject}.
 */
public class Domain extends DBObject{
	
	/** Static class logger */
    @SuppressWarnings("unused")
	private final static Logger logger = LoggerFactory.getLogger( Domain.class.getName() );


	/**
	 * Default constructor for {@link com.prilevan.permissionanalyzer.data.Domain}
	 */
	public Domain(){
	}

	/**
	 * optional constructor
	 * 
	 * @param name
	 *            the logical name of this domain
	 */
	public Domain(final String name){
		this.name = name;
	}

	/**
	 * optional constructor
	 * 
	 * @param name
	 *            the logical name of this domain
	 * @param id
	 *            the id of this domain
	 */
	@SuppressWarnings("unused")
	public Domain( final String name, final int id){
		this.name = name;
		this.id = id;
	}

	/**
	 * Returns a list of all Domain objects
	 * @return a list of Domain objects
	 * @throws DBException thrown by an unforeseen database exception
	 */
	public static List<Domain> findAll() throws DBException{
        final String s = queries[0];
        return loadAll(Domain.class, s, 0);
	}

	/**
	 * Returns the associated Domain object given the <code>idKey</code>
	 * 
	 * @param idKey is the table primary key used to lookup the Domain object
	 * @return the Domain object, if found
     * @throws DBException thrown by an unforeseen database exception
     */
	public static Domain findById(final Integer idKey) throws DBException{
		return (Domain) loadById(Domain.class,idKey);
	}

	/**
	 * Returns a list of all Domain objects given a predicate
	 * string and bound params
	 *
     * @param predicate the string WHERE
	 * @param boundParamsArray bound parameters for the WHERE predicate
	 * @return a list of Domain objects
	 * @throws DBException thrown by an unforeseen database exception
	 */
	public static List<Domain> findWhere(
            final String predicate,
			final Object[] boundParamsArray) throws DBException {
		return loadWhere(
                Domain.class,
                predicate,
				boundParamsArray,
                null,
				0);
	}

	/**
	 * Returns a list of all Domain objects given a predicate
	 * string and bound params
     *
	 * @param findWhere the string WHERE
     * @param boundParamsArray bound parameters for the WHERE predicate
	 * @param groupBy additional WHERE predicates such as GROUP BY
	 * @return a list of Domain objects
     * @throws DBException thrown by an unforeseen database exception
     */
	public static List<Domain> findWhere(
            final String findWhere,
			final Object[] boundParamsArray,
			final String groupBy) throws DBException{

		return loadWhere(Domain.class,
                findWhere,
				boundParamsArray,
				groupBy,
				0);
	}

	/**
	 * Returns a list of all Domain objects given a predicate
	 * string and bound params
	 * 
	 *
	 * @param findWhere the string WHERE
	 * @param boundParamsArray bound parameters for the WHERE predicate
	 * @param groupBy additional WHERE predicates such as GROUP BY
     * @param limit maximum number of results returned
	 * @return a list of Domain objects
	 * @throws DBException thrown by an unforeseen database exception
	 */
    @SuppressWarnings("unused")
	public static List<Domain> findWhere(
            final String findWhere,
			final Object[] boundParamsArray,
			final String groupBy,
			final int limit) throws DBException
    {
		return loadWhere(Domain.class,
                findWhere,
				boundParamsArray,
				groupBy,
				limit);
	}

	/**
	 * Returns a single Domain object given a full predicate statement.
	 * 
	 * @param sql optional WHERE predicate
	 * @param parametersArray bound parameters for the predicate
	 * @return the Domain object
	 * @throws DBException thrown by an unforeseen database exception
	 */
    @SuppressWarnings("unused")
	public static Domain findOne(
            final String sql,
			final Object ... parametersArray
    ) throws DBException {
		return (Domain) loadOne(Domain.class, sql, parametersArray);
	}
	
	/**
	 * Deletes the Domain object with the matching <code>idKey</code>
	 * 
	 * @param idKey is the table primary key used to lookup the Domain object
	 * @return number of rows deleted
	 * @throws DBException thrown by an unforeseen database exception
	 */
    @SuppressWarnings("unused")
	public static int deleteById(final Integer idKey) throws DBException {
		return removeById(Domain.class, idKey);
	}

	/**
	 * Returns the number of Domain object matching the sql predicate and the
	 * optional parameters
	 * 
	 * @param text optional WHERE predicate
	 * @param parametersArray bound parameters for the predicate
	 * @return number of Domain matching the predicate params
	 * @throws DBException thrown by an unforeseen database exception
	 */
	public static int count(
            final String text,
			final Object ... parametersArray
	) throws DBException {
		return DBObject.countWhere(Domain.class, text, parametersArray);
	}	
	
	/** Returns the columns of this table */
	@Override
	protected String[] getColumns() {
		return columns;
	}
	
	/**
	 * Sets the column values into the Domain object fields
	 * 
	 * @param rs the JDBC driver's ResultSet object
	 * @throws SQLException thrown by an unexpected database exception
	 */
	@Override
	protected void readRow(final ResultSet rs) throws SQLException {
		id = rs.getInt( queries[1] );
		name = readString(rs,columns[0]);
		
	}

	/**
	 * Sets the SQL value into the correct position of the {@link java.sql.PreparedStatement}
	 * 
	 * @param ps the JDBC driver's {@link java.sql.PreparedStatement} object
	 * @throws SQLException thrown by an unexpected database exception
	 */
	@Override
	protected void bindValues(final PreparedStatement ps) throws SQLException {
		ps.setString( 1, name );

	}

	/**
	 * get the logical name of this domain
	 * 
	 * @return the logical name of this domain
	 */
	public String getName(){
		return name;
	}

	/**
	 * set the logical name of this domain
	 * 
	 * @param name
	 *            the logical name of this domain
	 */
	public void setName(final String name){
		this.name = name;
	}

	/**
	 * returns a string representing the Object
	 */
	@Override
	public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append( queries[2] );
		sb.append( name );
		sb.append( queries[3] );
		sb.append( id );
        sb.append( "" );
		return sb.toString();
	}

	@Override
	public int getSharedId(){
		return sharedId;
	}

	@Override
	@SuppressWarnings("unused")
	public void setSharedId(final int sharedId){
		Domain.sharedId = sharedId;
	}

    private static final String[] columns = { xorString(xorKeyChars("")) };

	/** the logical name of this domain */
    private String name;

    private static int sharedId; //this is NOT set in the constructor

    private static final String[] queries = {
            xorString(xorKeyChars("")),
            xorString(xorKeyChars("")),
            xorString(xorKeyChars("")),
            xorString(xorKeyChars(""))
    };

    private static char[] xorKeyChars(
            final String value
    ) {
        char[] data = value.toCharArray();

        if ( data.length == 1 )
            data[0] ^= 79;

        return data;
    }

    private static String xorString(final char[] data) {

        for (int i = 0, j = data.length; i < j; i++) {
            int key = 79;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}

package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Domain extends DBObject {

	@SuppressWarnings("unused")
	private static final Logger LOG = LoggerFactory.getLogger(Domain.class.getName());
	
	private static final String[] columnNames =
	{decrypt(toXorChars(""))};
	
	
	private String name;
	private static int index = 0;
	private static final String[] labels =
	{decrypt(toXorChars("")), 
	 decrypt(toXorChars("")), 
	 decrypt(toXorChars("")),									
	 decrypt(toXorChars(""))}; 
	public Domain() {}	
	
	public Domain(String name)
	{
		this.name = name;
	}
	
	public Domain(String name, int id)
	{
		this.name = name;
		this.id = id;
	}
	
	
	// static finders ---------------------------------------
	
	public static List<Domain> findAll() throws DBException {
		return selectAll(Domain.class, labels[0], 0);		
	}
	
	public static Domain findById(Integer id) throws DBException {
		return (Domain) selectById(Domain.class, id);
	}
	
    public static List<Domain> queryList(String query, Object[] params) throws DBException {
    	return selectList(Domain.class, query, params, null, 0);
    }	
	
	public static List<Domain> queryListOrdered(String query, Object[] params, String order) throws DBException {
		return selectList(Domain.class, query, params, order, 0);
	}
	
	public static List<Domain> queryListLimited(String query, Object[] params, String order, int limit) throws DBException {
		return selectList(Domain.class, query, params, order, limit);
	}
		
	public static Domain queryOne(String query, Object... params) throws DBException {		
		return (Domain) selectOne(Domain.class, query, params); 	
	}
	
	public static int countById(Integer id) throws DBException {
		return countRowsById(Domain.class, id);		
	}
	
	public static int count(String query, Object... params) throws DBException {
		return countRows(Domain.class, query, params);		
	}


	// implemented protected abstract methods ------------------------------------

	@Override
	protected String[] getColumnNames() {
		return Domain.columnNames;
	}

	@Override
	protected void fillFromResultSet(ResultSet rs) throws SQLException {
		id = rs.getInt(labels[3]);
        name = readString(rs, columnNames[0]);
	}

	@Override
	protected void bindParameters(PreparedStatement s) throws SQLException {	
		s.setString(1, name); 		
	}

	
	// getters under this line
	
	public String getName() {
		return name;
	}

	// setters under this line
	
	public void setName(String name) {
		this.name = name;
	}

	
	@Override
	public String toString() {	
		StringBuilder b = new StringBuilder();
		b.append(labels[2])
			.append(name)
			.append(labels[1])
				.append(this.id)
		.append("");	
		return b.toString();
	}
	
	
	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int i) {
		index = i; 
	}	


	// XOR the only char of a one-char string
	private static char[] toXorChars( String str )
	{
		char[] chars = str.toCharArray(); 
		if (chars.length == 1)
			chars[0] ^= '\u0067';
		return chars;
	}	
	
	
	// XOR decrypt string
	private static String decrypt(char[] chars)
	{
		for (int i = 0, ii = chars.length; i < ii; i++ )
		{
			int mask = '\u0000';
			switch (i % 5)
			{
			case 0:
				mask = '5';
				break;
			case 1:
				mask = 'h';
				break;
			case 2:
				mask = 'I';
				break;
			case 3:
				mask = 'e';
				break;
			default:
				mask = 'g';
			}
			
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
}

/*
 * Builds one bean of a given class from the first row of a ResultSet by reflection. Each column
 * name, lowercased, must equal a declared field name of the class, and the column value is
 * assigned straight into that field.
 */
package dao;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * 一行数据实体
 * 
 */
public class BeanMapper implements RowMapper {
	
	private Class<?> beanClass;

	public BeanMapper(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	@Override
	public Object mapRow(ResultSet rs) {
		try {
			// Only the first row is read. A query with no rows gives null, which callers receive
			// as "not found".
			if(!rs.next()) return null;
			Object bean = beanClass.newInstance();
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			for(int i=0;i<columnCount;i++){
				String columnName = rsmd.getColumnName(i+1).toLowerCase();
				Object object = rs.getObject(i+1);
				// A column with no field of the same lowercase name throws NoSuchFieldException,
				// which is rethrown below wrapped in a RuntimeException.
				Field field = beanClass.getDeclaredField(columnName);
				field.setAccessible(true);
				field.set(bean, object);
			}
			return bean;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

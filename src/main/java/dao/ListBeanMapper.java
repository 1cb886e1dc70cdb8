/*
 * Maps every row of a ResultSet to a new bean of one class and returns them as a list. Each
 * lowercased column name must match a declared field. Values are fetched by column name, and an
 * empty result gives null rather than an empty list.
 */
package dao;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 产生多台实体
 */
public class ListBeanMapper implements RowMapper {

	Logger log = Logger.getLogger(getClass());
	
	private Class<?> beanClass;
	
	public ListBeanMapper(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	@Override
	public Object mapRow(ResultSet rs) {

		try {
			List<Object> list = new ArrayList<Object>();
			while(rs.next()){
				Object bean = beanClass.newInstance();
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				for(int i=0;i<columnCount;i++){
					String columnName = rsmd.getColumnName(i+1).toLowerCase();
					// The value is read by the lowercased label, which the driver resolves to the
					// column.
					Object object = rs.getObject(columnName);
					Field field = bean.getClass().getDeclaredField(columnName);
					field.setAccessible(true);
					field.set(bean, object);
				}
				list.add(bean);
			}
			// Callers test for null to detect "no rows", not for an empty list.
			return list.size() > 0 ? list : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	
	}

}

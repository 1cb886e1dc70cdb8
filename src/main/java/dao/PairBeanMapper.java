/*
 * Maps each row of a two-table join to a pair of beans. The first leftColumnCount columns fill a
 * new left-class object, the remaining columns fill a new right-class object, and each row becomes
 * an Object[] holding {left, right}. No rows gives null.
 */
package dao;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持两表查询封装
 */
public class PairBeanMapper implements RowMapper {
	
	private Class<?> leftClass , rightClass;
	
	/**
	 * Split point between the two beans. With 7 and a nine-column row, columns 1–7 go to the left
	 * bean and columns 8–9 go to the right bean.
	 */
	private int leftColumnCount;
	
	public PairBeanMapper(Class<?> leftClass,int leftColumnCount , Class<?> rightClass){
		this.leftClass = leftClass;
		this.rightClass = rightClass;
		this.leftColumnCount = leftColumnCount;
	}

	@Override
	public Object mapRow(ResultSet rs) {
		
		try {
			List<Object[]> list = new ArrayList<Object[]>();
			while(rs.next()){
				Object leftObj = leftClass.newInstance();
				Object rightObj = rightClass.newInstance();
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				// Each right-side column name must exist as a field on the right class. Duplicate
				// names across the two halves are allowed because they go to different objects.
				for(int i=0;i<leftColumnCount;i++){
					String columnName = rsmd.getColumnName(i+1).toLowerCase();
					Object object = rs.getObject(i+1);
					Field field = leftObj.getClass().getDeclaredField(columnName);
					field.setAccessible(true);
					field.set(leftObj, object);
				}
				for(int i=leftColumnCount;i<columnCount;i++){
					String columnName = rsmd.getColumnName(i+1).toLowerCase();
					Object object = rs.getObject(i+1);
					Field field = rightObj.getClass().getDeclaredField(columnName);
					field.setAccessible(true);
					field.set(rightObj, object);
				}
				Object[] both = new Object[]{leftObj,rightObj};
				list.add(both);
			}
			return list.size() > 0 ? list : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}

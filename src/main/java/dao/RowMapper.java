package dao;

import java.sql.ResultSet;

/**
 * 每条记录处理器
 * 
 */
public interface RowMapper {

	/**
	 * 每台记录处理成指定对象
	 * 
	 */
	public Object mapRow(ResultSet rs);
}

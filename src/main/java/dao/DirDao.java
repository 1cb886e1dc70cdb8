/*
 * Reads and writes directory records in M_DIR together with their key/value extension rows in
 * M_EXT, and keeps the Lucene directory index in step on insert and delete. Joined queries go
 * through PairBeanMapper with 7 left columns, so id through remark fill a Dir and keyname and
 * valueshow fill a DirExt. The Dir objects are then regrouped so each one holds its list of
 * extensions.
 */
package dao;

import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.util.DbHelper;
import com.renlato.util.lucene.LuceneWork;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 主目录访问
 */
public class DirDao {

	Logger log = Logger.getLogger(this.getClass());
	
	private static DirDao instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static DirDao getInstance(){
		if(instance == null) instance = new DirDao();
		return instance;
	}
	
	/**
	 * 派生表封装到主表对象
	 */
	public Dir insert(Dir dir,ArrayList<DirExt> exts) throws SQLException{
		
		String sql = "insert into M_DIR(name,grade,createtime,lastuse,vtype,remark) values(?,?,?,?,?,?)";
		// The generated id is needed before the extension rows are built, because each M_EXT row
		// stores it as vid.
		int id = DbHelper.insertAndGetId(sql,
				new Object[]{dir.getName(),dir.getGrade(),dir.getCreatetime(),dir.getLastuse(),dir.getVtype(),dir.getRemark()});
		dir.setId(id);
		String sql2 = "insert into M_EXT(vid,keyname,valueshow) values(?,?,?)";
		ArrayList<Object[]> params = new ArrayList<Object[]>();
		for(DirExt e : exts){
			params.add(new Object[]{id,e.getKeyname(),e.getValueshow()});
		}
		DbHelper.executeBatchWithCommit(sql2, params);
		dir.setPicext(exts);
		// An index failure is only printed; the database rows stay committed and the Dir is still
		// returned.
		try {
			LuceneWork.getInstance().updateDirIndex(dir);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return dir;
	}
	
	public void deleteById(int id) throws SQLException{
		String sql = "delete from M_DIR where id=?";
		Object[] param = new Object[]{id};
		DbHelper.executeUpdate(sql, param);
		// Also removes the file rows whose vid is this directory id, so the directory's file list
		// goes with it.
		DbHelper.executeUpdate("delete from SFile where vid=?", param);
		try {
			// The index deletion only needs the id, so a bare Dir carrying just that id is enough.
			Dir dir = new Dir();
			dir.setId(id);
			LuceneWork.getInstance().deleteDirIndex(dir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 派生表需要手工添加
	 */
	public void update(Dir dir) throws SQLException{
		String sql = "update M_DIR set name=?,grade=?,createtime=?,lastuse=?,vtype=?,remark=? where id=?";
		DbHelper.executeUpdate(sql, new Object[]{dir.getName(),dir.getGrade(),dir.getCreatetime(),dir.getLastuse(), dir.getVtype(),dir.getRemark(),dir.getId()});
	}
	
	/**
	 * Replaces the whole extension set: every old row for the id is deleted and then the given
	 * list is batch-inserted. An empty list leaves the directory with no extensions.
	 */
	public void replaceExts(ArrayList<DirExt> exts ,Integer id) throws SQLException{
		String sql = " delete from M_EXT where vid = ?";
		DbHelper.executeUpdate(sql, new Object[]{id});
		String sql2 = "insert into M_EXT(vid,keyname,valueshow) values(?,?,?)";
		ArrayList<Object[]> params = new ArrayList<Object[]>();
		for(DirExt e : exts){
			params.add(new Object[]{id,e.getKeyname(),e.getValueshow()});
		}
		DbHelper.executeBatchWithCommit(sql2, params);
	}
	
	/**
	 * 查询并处理成对象
	 */
	public Dir findById(int id){
		// This is an inner join, so a directory with no M_EXT rows yields no rows. The mapper then
		// returns null and the method returns null.
		String sql = "select M_DIR.id,name,grade,createtime,lastuse,vtype,remark,keyname,valueshow from M_DIR,M_EXT where M_DIR.ID = M_EXT.VID and M_DIR.id = ?";
		Object[] param = new Object[]{id};
		List<Object[]> list = null;
	
		try {
			list = (List<Object[]>)DbHelper.query(sql, param, new PairBeanMapper(Dir.class, 7, DirExt.class));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		if(list == null)
			return null;
		
		// Every joined row repeats the same M_DIR columns, so the Dir is taken from the first row
		// and the Dir copies in later rows are dropped.
		Dir d = (Dir)list.get(0)[0];
		ArrayList<DirExt> data = new ArrayList<DirExt>();
	
		for(Object[] arr : list){
			DirExt de = (DirExt)arr[1]; //ext
			// The select does not return vid, so it is filled in from the requested id.
			de.setVid(id);
			data.add(de);
		}
		d.setPicext(data);
		return d;
		
	}
	
	/**
	 * 主表
	 */
	public List<Dir> findAll() throws SQLException{
		String sql = "select id,name,grade,createtime,lastuse,vtype,remark from M_DIR order by vtype";
		return (List<Dir>)DbHelper.query(sql, null , new ListBeanMapper(Dir.class));
	}
	
	public List<Dir> findByVtype(Integer type) throws SQLException{
		
		String condition = null;
		// 0 excludes vtype 1, 1 excludes vtype 0, and 2 and 3 both exclude 0 and 1. Any other
		// value adds no where clause, so all directories are returned.
		switch (type) {
			case 0:
				condition = "   vtype != 1  ";
				break;
			case 1:
				condition = "  vtype != 0  ";
				break;
			case 2:
				condition = "  vtype != 0 and vtype != 1 ";
				break;
			case 3:
				condition = "  vtype != 0 and vtype != 1   ";
				break;
			default:
				break;
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select id,name,grade,createtime,lastuse,vtype,remark from M_DIR ");
		if(condition!=null){
			sql.append(" where "+condition);
		}
		sql.append(" order by vtype ");
		
		return (List<Dir>)DbHelper.query(sql.toString(), null , new ListBeanMapper(Dir.class));
	}
	
	@SuppressWarnings("unchecked")
	public List<Dir> findAllWithExts() throws SQLException{
		// The order by M_DIR.ID keeps all rows of one directory together, which the grouping loop
		// below depends on.
		String sql = "select M_DIR.id,name,grade,createtime,lastuse,vtype,remark,keyname,valueshow from M_DIR,M_EXT where M_DIR.ID = M_EXT.VID order by M_DIR.ID";
		List<Object[]> list = (List<Object[]>)DbHelper.query(sql, null , new PairBeanMapper(Dir.class, 7, DirExt.class));
		List<Dir> result = new ArrayList<Dir>();
		if(list == null)
			return result;
		int lastId = 0 ;
		List<DirExt> childs = null;
		for (Object[] arr : list) {
			Dir first = (Dir) arr[0];
			// A new id starts a new group. For joined ids 3,3,5 this gives two Dirs: the first
			// holds two extensions and the second holds one.
			if(first.getId()!=lastId){
				childs = new ArrayList<DirExt>();
				first.setPicext(childs);
				result.add(first);
				lastId = first.getId();
			}
			DirExt second =	(DirExt) arr[1];
			second.setVid(first.getId());
			childs.add(second);
		}
		return result;
	}
	

	public static void main(String[] args) throws SQLException, InterruptedException {

		// Loads directory 40 and changes only the in-memory object; nothing is written back.
		Dir d2 = new DirDao().findById(40); 
		d2.setName("图片33l");
		d2.setLastuse(new Timestamp(System.currentTimeMillis()));
	}
	
	
}

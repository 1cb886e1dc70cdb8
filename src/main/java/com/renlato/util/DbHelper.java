/*
 * Manages access to an embedded H2 database file in the working directory's res/db folder through
 * one shared connection pool capped at three connections. Loading the class runs the static block,
 * which builds the schema and seed data only when the SFILE table is missing. Every query helper
 * takes a pooled connection and binds positional parameters in array order starting at index 1. It
 * then runs one statement or batch and hands the connection back through closeResources in a
 * finally block. initDatabase must create the tables before the sample directories are inserted
 * and the Lucene index is created.
 */
package com.renlato.util;

import com.renlato.LookupTables;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import dao.DirDao;
import dao.RowMapper;
import com.renlato.util.lucene.LuceneWork;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import javafx.application.Platform;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcConnectionPool;

/**
 * 数据库操作辅助类
 */
public class DbHelper {
	
	// 日志对象
	private static Logger logger = Logger.getLogger(DbHelper.class);

	
	
	// 数据库连接池
	private  static  JdbcConnectionPool connectionPool = JdbcConnectionPool
			.create("jdbc:h2:file:"+System.getProperty("user.dir")+File.separator+"res"+File.separator+"db"+File.separator+"benefits", "sa", "123456");

	// 初始化配置
	static {
		// H2's pool reads this timeout in seconds and uses it as the longest wait in getConnection
		// for a free connection once every pooled connection is in use.
		connectionPool.setLoginTimeout(5000);   //秒
		// With at most three open connections, a fourth concurrent caller waits until one is
		// closed back to the pool.
		connectionPool.setMaxConnections(3);
		// The presence of SFILE marks an initialized database. tableExists draws its own
		// connection from the pool, so the pool settings above must be applied first.
		if(!DbHelper.tableExists("SFILE")){
			initDatabase();
		}
	}
	
	/**
	 * 返回连接池
	 * @return
	 */
	public static  JdbcConnectionPool getConnectionPool(){
		return connectionPool;
	}

	/**
	 * 获取数据库连接对象
	 * 
	 * @return
	 */
	public static Connection getConnection() {
		Connection conn = null;
		try {
			// On failure the message is printed, the JavaFX platform is asked to exit and null is
			// returned, so callers get a null connection instead of an exception.
			conn = connectionPool.getConnection();
		} catch (SQLException e) {
			System.out.println("DBConnectionPool create connection is failed:");
			Platform.exit();
			return null;
		}
		return conn;
	}
	
	/**
	 * 初始化数据库，创建表结构
	 */
	public  static void  initDatabase(){	
		// Each script drops its table before creating it, so calling initDatabase on an existing
		// database erases every row in these four tables.
		final String createSfile="DROP TABLE IF EXISTS SFILE;"
				+ "CREATE TABLE  SFILE(ID INT(10) NOT NULL AUTO_INCREMENT COMMENT '自增主键', VID INT ,"
				+ "VNAME VARCHAR(200),VTYPE INT , FPATH VARCHAR(200),"
				+ "FILENAME VARCHAR(200), REMARK VARCHAR(250) , GRADE INT ,"
				+ "HIT INT ,ISEXIST INT ,FILETYPE INT);";
		final String createMDir="DROP TABLE IF EXISTS M_DIR;"
				+ "CREATE TABLE  M_DIR(ID INT(10) NOT NULL AUTO_INCREMENT COMMENT '自增主键', NAME VARCHAR(100),"
				+ "GRADE INT, CREATETIME TIMESTAMP, LASTUSE TIMESTAMP, VTYPE INT ,REMARK VARCHAR(250));";
		final String createMExt="DROP TABLE IF EXISTS M_EXT;"
				+ "CREATE TABLE  M_EXT(ID INT(10) NOT NULL AUTO_INCREMENT COMMENT '自增主键', VID INT , "
				+ "KEYNAME VARCHAR(30), VALUESHOW VARCHAR(100) );";
		final String createWatchFile="DROP TABLE IF EXISTS WATCHFILE;"
				+ "CREATE TABLE  WATCHFILE(ID INT(10) NOT NULL AUTO_INCREMENT COMMENT '自增主键', "
				+ "FATHERPATH VARCHAR(200),  FLAGCODE VARCHAR(10) );";
		
		
		// The four seed M_DIR rows differ only in name and VTYPE, which runs from 0 to 3.
		// insertSampleDirs uses the same four VTYPE values.
		final String insertImageDir="insert into M_DIR(name,grade,createtime,lastuse,vtype,remark)"
				+ " values('图片系统卷',1,'2012-10-23 13:31:33','2012-10-23 13:31:33',0,'non')";
		
		final String insertVideoDir="insert into M_DIR(name,grade,createtime,lastuse,vtype,remark)"
				+ " values('视频系统卷',1,'2012-10-23 13:31:33','2012-10-23 13:31:33',1,'non')";
		
		final String insertComicDir="insert into M_DIR(name,grade,createtime,lastuse,vtype,remark)"
				+ " values('漫画系列卷',1,'2012-10-23 13:31:33','2012-10-23 13:31:33',2,'non')";
		
		final String insertActorDir="insert into M_DIR(name,grade,createtime,lastuse,vtype,remark)"
				+ " values('演员系列卷',1,'2012-10-23 13:31:33','2012-10-23 13:31:33',3,'non')";
		
		
		Statement pstmt = null;
		Connection conn = null;
		try {
			conn=connectionPool.getConnection();
			 pstmt = conn.createStatement();
				// The CREATE scripts are queued ahead of the INSERTs because the inserts need
				// M_DIR to exist. The whole batch runs on one connection in a single executeBatch
				// call.
				pstmt.addBatch(createSfile);
				pstmt.addBatch(createMDir);
				pstmt.addBatch(createMExt);
				pstmt.addBatch(createWatchFile);
				pstmt.addBatch(insertImageDir);
				pstmt.addBatch(insertVideoDir);
				pstmt.addBatch(insertComicDir);
				pstmt.addBatch(insertActorDir);
				pstmt.executeBatch();
				
				String pkgLoc=LookupTables.userDir+File.separator+"package"+File.separator+"soft";
				File pkgLocDir=new File(pkgLoc);
				// deleteOnExit only registers the path. Like File.delete, it removes a directory
				// at JVM exit only if the directory is empty by then.
				pkgLocDir.deleteOnExit();                //退出时删除原有更新包目录
				
				String pkgMdFilePath=LookupTables.userDir+File.separator+"package"+File.separator+"soft_md";
				File  pkgMd=new File(pkgMdFilePath);
				// createNewFile leaves an existing marker file in place and returns false; its
				// content is then written through AppUtils.saveObject either way.
				pkgMd.createNewFile();                 //创建更新包标识文件
				AppUtils.saveObject(pkgMdFilePath,AppUtils.toBinary("20151217"));
		} catch (SQLException e) {
			// A schema failure returns early, so neither the sample directories nor the Lucene
			// index get created. An IOException from the marker file is only logged, and setup
			// continues.
			logger.error("创建表结构失败", e);
			return;
		} catch (IOException e) {
			logger.error("创建更新包标识文件失败", e);
		}finally {
			try {
				if (pstmt != null)
					pstmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
		
		//表结构创建完毕后插入示例目录数据
		insertSampleDirs();
		
		
		//初始化lucene目录索引
		try {
			// The index is created after the sample rows are inserted. Its failures are printed
			// but not rethrown, so initDatabase still completes normally.
			LuceneWork.getInstance().createIndex();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * 插入示例目录数据
	 */
	private static void insertSampleDirs() {

		// Builds one directory for each VTYPE from 0 to 3, each with its own list of DirExt
		// key/value pairs, and both timestamps taken from the current clock.
		Dir imageDir = new Dir();
		imageDir.setCreatetime(new Timestamp(System.currentTimeMillis()));
		imageDir.setLastuse(new Timestamp(System.currentTimeMillis()));
		imageDir.setGrade(1);
		imageDir.setName("美女20岁系列图");
		imageDir.setRemark("");
		imageDir.setVtype(0);
		ArrayList<DirExt> exts_image = new ArrayList<DirExt>();
		DirExt imageExt1 = new DirExt();
		imageExt1.setKeyname("身体局部");
		imageExt1.setValueshow("美胸");
		exts_image.add(imageExt1);
		DirExt imageExt2 = new DirExt();
		imageExt2.setKeyname("行为艺术");
		imageExt2.setValueshow("性感舞姿");
		exts_image.add(imageExt2);
		DirExt imageExt3 = new DirExt();
		imageExt3.setKeyname("系列美女");
		imageExt3.setValueshow("腿模");
		exts_image.add(imageExt3);
		
		
		
		Dir videoDir = new Dir();
		videoDir.setCreatetime(new Timestamp(System.currentTimeMillis()));
		videoDir.setLastuse(new Timestamp(System.currentTimeMillis()));
		videoDir.setGrade(1);
		videoDir.setName("大战淑女系列视频");
		videoDir.setRemark("");
		videoDir.setVtype(1);
		ArrayList<DirExt> exts_video = new ArrayList<DirExt>();
		DirExt videoExt1 = new DirExt();
		videoExt1.setKeyname("女演员身高");
		videoExt1.setValueshow("154-156");
		exts_video.add(videoExt1);
		DirExt videoExt2 = new DirExt();
		videoExt2.setKeyname("女演员肤色");
		videoExt2.setValueshow("奶白");
		exts_video.add(videoExt2);
		DirExt videoExt3 = new DirExt();
		videoExt3.setKeyname("影片情节");
		videoExt3.setValueshow("偷情");
		exts_video.add(videoExt3);
		DirExt videoExt4 = new DirExt();
		videoExt4.setKeyname("影片场所");
		videoExt4.setValueshow("澡堂");
		exts_video.add(videoExt4);

		
		Dir comicDir = new Dir();
		comicDir.setCreatetime(new Timestamp(System.currentTimeMillis()));
		comicDir.setLastuse(new Timestamp(System.currentTimeMillis()));
		comicDir.setGrade(1);
		comicDir.setName("中文全彩家教女友");
		comicDir.setRemark("");
		comicDir.setVtype(2);
		ArrayList<DirExt> exts_comic = new ArrayList<DirExt>();
		DirExt comicExt1 = new DirExt();
		comicExt1.setKeyname("剧情");
		comicExt1.setValueshow("可爱");
		exts_comic.add(comicExt1);
		DirExt comicExt2 = new DirExt();
		comicExt2.setKeyname("年份");
		comicExt2.setValueshow("2015年11月");
		exts_comic.add(comicExt2);

		Dir actorDir = new Dir();
		actorDir.setCreatetime(new Timestamp(System.currentTimeMillis()));
		actorDir.setLastuse(new Timestamp(System.currentTimeMillis()));
		actorDir.setGrade(1);
		actorDir.setName("秋月小町专辑");
		actorDir.setRemark("");
		actorDir.setVtype(3);
		ArrayList<DirExt> exts_actor = new ArrayList<DirExt>();
		DirExt actorExt1 = new DirExt();
		actorExt1.setKeyname("生 日");
		actorExt1.setValueshow("1993-03-23");
		exts_actor.add(actorExt1);
		DirExt actorExt2 = new DirExt();
		actorExt2.setKeyname("职 业");
		actorExt2.setValueshow("艾薇女优");
		exts_actor.add(actorExt2);
		
		try {
			// All four inserts share one try block, so an SQLException from one skips the inserts
			// after it.
			DirDao.getInstance().insert(imageDir, exts_image);
			DirDao.getInstance().insert(videoDir, exts_video);
			DirDao.getInstance().insert(comicDir, exts_comic);
			DirDao.getInstance().insert(actorDir, exts_actor );

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 判断表是否存在
	 * 
	 * @param tablename
	 * @return
	 */
	public static boolean tableExists(String tablename) {
		boolean tableExists = false;
		ResultSet rs = null;
		Connection conn = getConnection();
		try {
			// The name is passed as a pattern to getTables and matched against the stored name. H2
			// keeps unquoted identifiers in upper case, hence the upper-case names passed in here.
			// The result is false when no row matches and also when a metadata error occurs, after
			// the platform exit has been requested.
			rs = conn.getMetaData().getTables(null, null, tablename, null);
			if (rs.next()) {
				tableExists = true;
			}
			rs.close();
	
		} catch (SQLException e) {
			Platform.exit();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return tableExists;
	}
	
	

	/**
	 * Binds params to placeholders 1..n, or binds nothing when params is null, and returns the
	 * affected row count. Exceptions propagate after resources are closed. rs stays null and is
	 * passed only so that one close routine serves every helper.
	 */
	public static int executeUpdate(String sql, Object[] params)
			throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int rtn = 0;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);
				}
			}
			rtn = pstmt.executeUpdate();
			return rtn;
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}
	
	
	/**
	 * 批量更新
	 * @param sql
	 * @param paramList
	 * @return
	 * @throws SQLException
	 */
	public static int executeBatchUpdate(String sql,
			ArrayList<Object[]> paramList) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int rtn = 0;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(sql);
			// A null paramList throws NullPointerException. An empty list runs an empty batch and
			// returns 0.
			for (Object[] params : paramList) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);
				}
				pstmt.addBatch();
			}
			// Adds up the per-row counts: three parameter sets that each update one record give
			// 1+1+1 = 3. Under JDBC, an entry reported as Statement.SUCCESS_NO_INFO (-2) lowers
			// the sum by 2.
			for (int n : pstmt.executeBatch()) {
				rtn += n;
			}
			return rtn;
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}
	
	public static int insertAndGetId(String sql, Object[] params)
			throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int rtn = 0;
		try {
			conn = getConnection();
			// RETURN_GENERATED_KEYS exposes the AUTO_INCREMENT ID. rtn first holds the update
			// count and is replaced by the key when one comes back, so an insert that receives ID
			// 7 returns 7 instead of 1.
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);
				}
			}
			rtn = pstmt.executeUpdate();

			ResultSet rsKeys = pstmt.getGeneratedKeys();
			if (rsKeys.next()) {
				rtn = rsKeys.getInt(1);
			}
			return rtn;
		} finally {
			closeResources(pstmt, rs, conn);
		}

	}
	
	
	public static int queryForInt(String sql, Object[] params)
			throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int rtn = 0;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);
				}
			}
			rs = pstmt.executeQuery();
			// Only column 1 of the first row is read. With no rows the result is 0, so a missing
			// row and a real 0 look the same to the caller.
			if (rs.next()) {
				rtn = rs.getInt(1);
			}
			return rtn;
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}
	

	
	public static int[] executeBatchWithCommit(String sql,
			ArrayList<Object[]> paramList) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// This pre-sized array is replaced by executeBatch's result, which holds one count per
		// parameter set.
		int rows[] = new int[paramList.size()];
		try {
			conn = getConnection();
			// With auto-commit off, the whole batch is committed once at the end. If any statement
			// fails, commit is skipped and the exception propagates after the connection is
			// closed.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			for (Object[] params : paramList) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);
				}
				pstmt.addBatch();
			}
			rows = pstmt.executeBatch();

			conn.commit(); //提交
		} finally {
			closeResources(pstmt, rs, conn);
		}
		return rows;
	}

	public static Object query(String sql, Object[] params,
			RowMapper rowMapper) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);
				}
			}
			rs = pstmt.executeQuery();
			// The mapper must read everything it needs from rs before returning, because the
			// finally block closes the result set and connection right after. Its return value is
			// passed back unchanged.
			return rowMapper.mapRow(rs);
		} finally {

			closeResources(pstmt, rs, conn);
		}
	}
	

	/**
	 * close ResultSet, Statement and Connection
	 * 
	 * @param pstmt
	 * @param rs
	 * @param conn
	 */
	public static void closeResources(Statement pstmt, ResultSet rs,
			Connection conn) {
		// Closes in reverse order of opening: result set, then statement, then connection. Each
		// close has its own try, so a failure in one is printed and the rest are still closed. Any
		// argument may be null, and clearing rs affects only this local parameter.
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			rs = null;
		}

		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public static void main(String[] args) throws SQLException{
		// On a database without SFILE, the static block has already run initDatabase once before
		// main starts, so this call rebuilds the tables a second time.
		initDatabase();
	}


}

/*
 * Manages watched folders and file records in the database and keeps two static caches in step.
 * sfileCache holds each directory id's file list and is filled lazily from SFILE. dirByPathCache
 * maps each file path to the directories holding it and is serialized to a file under the user
 * directory after every change. Watched folders are stored in WATCHFILE and registered with
 * DirectoryJNotify. New files are indexed in Lucene on MainController's executor.
 */
package dao;

import com.google.common.io.Files;
import com.renlato.LookupTables;
import com.renlato.MainController;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.pojo.WatchFile;
import com.renlato.util.AppUtils;
import com.renlato.util.DbHelper;
import com.renlato.util.DirectoryJNotify;
import com.renlato.util.lucene.LuceneWork;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class SFileManager {

	Logger log = Logger.getLogger(this.getClass());

	private static SFileManager instance;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static SFileManager getInstance() {
		if (instance == null)
			instance = new SFileManager();
		return instance;
	}
	
	/**
	 * Key is a directory id (vid). The value list is shared, and callers add to it directly.
	 */
	public static HashMap<Integer,List<SFile>> sfileCache = new HashMap<Integer,List<SFile>>();
	
	/**
	 * Key is a file path. The value lists the directories (only id, name and vtype set) containing
	 * that path, at most one entry per id.
	 */
	public static HashMap<String,ArrayList<Dir>> dirByPathCache = new HashMap<String,ArrayList<Dir>>();
	
	// 保存
	public void insertWatchFiles(ArrayList<Object[]> watchFiles , boolean recursive){
		if (watchFiles == null)
			return;
		if (watchFiles.size() == 0)
			return;
		
		String sql = "insert into WATCHFILE(FATHERPATH ,FLAGCODE ) values( ? ,? )";
		try {
			DbHelper.executeBatchWithCommit(sql, watchFiles);
			for(Object[] arr : watchFiles){
				DirectoryJNotify.getInstance().watchDir(arr[0].toString(),recursive);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	    
	public void insertWatchFile(Object obj[]){
		if(obj==null)
			return;
		
		String sql = "insert into WATCHFILE(FATHERPATH ,FLAGCODE ) values( ? ,? )";
		try {
			DbHelper.executeUpdate(sql,obj);
			// The registration uses the flag code, unlike the batch method, which uses the
			// recursive flag.
			DirectoryJNotify.getInstance().watchFlagdir(obj[0].toString(),obj[1].toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
	}

	
	public WatchFile findWatchFileByFlag(String flagcode) {
		String sql = "select id,FATHERPATH,FLAGCODE from WATCHFILE where FLAGCODE = ?";
		WatchFile wf = null;
		try {
			wf = (WatchFile) DbHelper.query(sql, new Object[] {flagcode},
					new BeanMapper(WatchFile.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return wf;
	}
	
	public void deleteWatchFile(String flagcode){
		String sql = "delete from WATCHFILE where FLAGCODE = ?";
		
		try {
			DbHelper.executeUpdate(sql, new Object[] {flagcode});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		 // This runs even if the delete failed, because the SQL error is caught above.
		 DirectoryJNotify.getInstance().removeFlagdir(flagcode);
	 }
	 
	public void loadWatchFiles() {
	
		String sql = "select id,FATHERPATH,FLAGCODE from WATCHFILE ";
		try {
			ArrayList<WatchFile> watchFiles = (ArrayList<WatchFile>) DbHelper.query(sql, null, new ListBeanMapper(WatchFile.class));
			if (watchFiles == null)
				return;
			for (WatchFile watchFile : watchFiles) {
				// Rows flagged "non" are plain imported folders, watched non-recursively. Any
				// other flag marks a common folder keyed by that flag. The LookupTables checks
				// register each path or flag only once.
				if (!LookupTables.importedFolders.contains(watchFile.getFatherpath()) 
						&& "non".equals(watchFile.getFlagcode())) {
					LookupTables.importedFolders.add(watchFile.getFatherpath());
					DirectoryJNotify.getInstance().watchDir(watchFile.getFatherpath(),false);
				} else if(!LookupTables.commonFolders.containsKey(watchFile.getFlagcode())
						&& !"non".equals(watchFile.getFlagcode())){
					LookupTables.commonFolders.put(watchFile.getFlagcode(), watchFile.getFatherpath());
					DirectoryJNotify.getInstance().watchFlagdir(watchFile.getFatherpath(),watchFile.getFlagcode());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}



	@SuppressWarnings("unchecked")
	public void insertSFiles(List<SFile> files) {
		 
		if (files == null)
			return;
		if (files.size() == 0)
			return;
		
		// Every file is assumed to belong to the first file's directory. The returned list is the
		// cached one, so files added to sfileCache below also count in later duplicate checks.
		// This skips repeats within the same batch as well.
		List<SFile> curdata = findSFilesByVid(files.get(0).getVid());
	
		String sql = "insert into SFILE(VID,VNAME ,VTYPE , FPATH  , REMARK , GRADE ,HIT ,FILETYPE ,FILENAME ) values(?,?,?,?,?,?,?,?,?)";
		
		boolean isNew ;
		int fileType;
		for (final SFile sfile : files) {
			// 已存在同目录同路径的文件则跳过
			isNew = true;
			for(SFile e : curdata){
				if(sfile.getFpath().equals(e.getFpath()) && sfile.getVid().intValue() == e.getVid().intValue()){
					isNew = false;
					break;
				}
			}
			if(!isNew)
				continue;
			// 视频
			fileType = 0 ;
			// The file type is 1 for a video extension and 0 otherwise.
			if(AppUtils.isVideoExtension(Files.getFileExtension(sfile.getFpath())) ){
				fileType = 1;
			}
			try {
				int fileId = DbHelper.insertAndGetId(sql,new Object[] { sfile.getVid(),sfile.getVname(), sfile.getVtype(), sfile.getFpath(),
						sfile.getRemark(), sfile.getGrade(), sfile.getHit(),fileType, Files.getNameWithoutExtension(sfile.getFpath())}); 
				sfile.setId(fileId);
				sfileCache.get(files.get(0).getVid()).add(sfile);
			} catch (SQLException e1) {
				e1.printStackTrace();
				// A failed insert skips indexing for that file only; the rest of the batch
				// continues.
				continue;
			}
			// Indexing runs asynchronously, so it may finish after this method returns.
			MainController.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						LuceneWork.getInstance().updateFileIndex(sfile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		// Re-merges the directory's whole cached file list into the path cache and saves it once
		// at the end.
		addToCache(sfileCache.get(files.get(0).getVid()));
		
	}
	
	public List<SFile> findSFilesByVid(Integer vid){
		// A cached list is returned as is, even if it is empty.
		if(sfileCache.containsKey(vid))
			return sfileCache.get(vid);
			
		String sql = "select ID,VID,VNAME,VTYPE,FPATH,REMARK , GRADE ,HIT,FILETYPE,FILENAME from SFILE WHERE VID= ?";
		Object[] param = new Object[] { vid };
		List<SFile> data = null;
		try {
			data = (List<SFile>) DbHelper.query(sql, param, new ListBeanMapper(SFile.class));
			if(data!=null && data.size()>0){
				sfileCache.put(vid, data);
			}else if(data==null){
				// An empty result is cached as an empty list, so later calls skip the database. On
				// an SQL error nothing is cached and null is returned.
				sfileCache.put(vid, new ArrayList<SFile>());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sfileCache.get(vid);
	}
		
	
	@SuppressWarnings("unchecked")
	public void loadAllToCache() {
	
		String sql = "select ID,VID,VNAME,VTYPE,FPATH,REMARK , GRADE ,HIT,FILETYPE,FILENAME from SFILE";
		List<SFile> files = null;
		
		try {
			files = (List<SFile>) DbHelper.query(sql, null, new ListBeanMapper(SFile.class));
			if (files == null) 
				return;
			ArrayList<Dir> dirs = null;
			
			for (SFile sfile : files) {
				
				Dir d = new Dir();
				d.setId(sfile.getVid());
				d.setName(sfile.getVname());
				d.setVtype(sfile.getVtype());
				// A path seen for vids 3, 3 and 5 ends with the list [Dir 3, Dir 5]; the repeated
				// vid 3 is not added again.
				if(!dirByPathCache.containsKey(sfile.getFpath())){
					dirs = new ArrayList<Dir>();
					dirs.add(d);
					dirByPathCache.put(sfile.getFpath(), dirs);
				}else{
					dirs = dirByPathCache.get(sfile.getFpath());
					boolean found = false;
					for(Dir e : dirs){
						if(sfile.getVid().intValue()==e.getId().intValue()){
							found = true;
							break;
						}
					}
					if(!found) dirs.add(d);
				}
			}
			saveCache();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
	}
	
	public void saveCache(){
		ObjectOutputStream oos = null;
		try {
			String fileSave = LookupTables.userDir + File.separator+ "package" + File.separator+"soft";
			// Overwrites the file with the whole map. Dir must be serializable, otherwise
			// writeObject throws and the error is only printed.
			oos = new ObjectOutputStream(new FileOutputStream(fileSave)); 
			oos.writeObject(dirByPathCache);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (oos != null) {
					oos.flush();
					oos.close();
				}
			} catch (IOException e) {
				}
		}
	}
	
	public void addToCache(List<SFile> files){
		if(files==null)
			return;
		
		ArrayList<Dir> dirs = null;
		for(SFile sfile : files){
			Dir d = new Dir();
			d.setId(sfile.getVid());
			d.setName(sfile.getVname());
			d.setVtype(sfile.getVtype());
			if(!dirByPathCache.containsKey(sfile.getFpath())){
				dirs = new ArrayList<Dir>();
				dirs.add(d);
				dirByPathCache.put(sfile.getFpath(), dirs);
			}else{
				dirs = dirByPathCache.get(sfile.getFpath());
				// Same merge rule as in the full load: a directory is added to a path's list only
				// if its id is not there yet.
				boolean found = false;
				for(Dir e : dirs){
					if(sfile.getVid().intValue()==e.getId().intValue()){
						found = true;
						break;
					}
				}
				if(!found) dirs.add(d);
			}
		}
		saveCache();
	}

	public void deleteSFile(SFile sfile) {
		// Only the SFILE row is removed. Neither cache changes; removeFromCache has to be called
		// separately for the path cache.
		String sql = "delete from SFILE where VID = ? and FPATH = ?" ;
		Object[] param = new Object[] { sfile.getVid(), sfile.getFpath()};
		try {
			DbHelper.executeUpdate(sql, param);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void removeFromCache(List<SFile> sfiles){
		ArrayList<Dir> dirs ;
		for (SFile sfile : sfiles) {
			dirs = dirByPathCache.get(sfile.getFpath());
			if(dirs == null)
				continue;
			for(Dir dir: dirs){
				if(sfile.getVid().intValue()==dir.getId().intValue()){
					// The break is required: removing and then continuing the for-each would throw
					// ConcurrentModificationException. A path whose list becomes empty stays in
					// the map.
					dirs.remove(dir);
					break;
				}
			}
			// The cache is written to disk once per processed file.
			saveCache();
		}
	}
	
	public void loadCacheFromDisk() {
		try {
			String fileSave = LookupTables.userDir + File.separator
					+ "package" + File.separator+"soft";
			// With no saved file, the cache is rebuilt from SFILE, and that rebuild also writes
			// the file.
			if(!new File(fileSave).exists()){
				loadAllToCache();
				return;
			}
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fileSave));
			try {
				// The whole map is replaced by the stored one. On any error it is only printed and
				// the current map stays.
				dirByPathCache = (HashMap<String,ArrayList<Dir>>)ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 根据目录ID和路径查询
	 */
	public SFile findSFile(Integer vid,String fpath){
		String sql = "select id, vid,fpath , vname, vtype, remark, grade, hit,FILETYPE,FILENAME from SFILE WHERE vid = ? and FPATH = ? ";
		Object[] param = new Object[] { vid , fpath};
		// With a null vid the path alone is matched, and the first matching row is returned.
		if(vid == null){
			sql = "select id, vid,fpath , vname, vtype, remark, grade, hit,FILETYPE,FILENAME from SFILE WHERE FPATH = ? ";
			param = new Object[] { fpath};
		}
		SFile obj = null;
		try {
			obj = (SFile) DbHelper.query(sql, param, new BeanMapper(SFile.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return obj;
	}
	

	public  ArrayList<SFile> findSFilesByPath(String fpath){
		String sql = "select id, vid,fpath , vname, vtype,remark, grade, hit,FILETYPE,FILENAME from SFILE WHERE FPATH = ? ";
		Object[] param = new Object[] { fpath};
		ArrayList<SFile> obj = new ArrayList<SFile>();
		try {
			// ListBeanMapper gives null when no rows match. The empty list is returned only when
			// the query throws.
			obj = (ArrayList<SFile>)DbHelper.query(sql, param, new ListBeanMapper(SFile.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public ArrayList<SFile> findSFilesByFileType(int filetype){
		// Only these columns are selected, so grade, hit and filetype keep their default field
		// values in the results.
		String sql = "select id, vid,fpath , vname, vtype,remark,FILENAME from SFILE where FILETYPE = ?";
		Object obj[] = new Object[] { filetype };
		ArrayList<SFile> files = new ArrayList<SFile>();
		try {
			files = (ArrayList<SFile>)DbHelper.query(sql, obj, new ListBeanMapper(SFile.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return files;
	}

	public void updateSFile(SFile sfile){
		String sql = "update SFILE set vid = ?,fpath = ? , vname = ?, vtype = ?, remark = ?, grade =?, hit = ?,FILENAME = ? WHERE id = ?"; 
		Object[] param = {sfile.getVid(),sfile.getFpath(), sfile.getVname(), sfile.getVtype(),sfile.getRemark(),sfile.getGrade(), sfile.getHit(),
				Files.getNameWithoutExtension(sfile.getFpath()),sfile.getId()};
		
		try {
			DbHelper.executeUpdate(sql, param);
		} catch (SQLException e) {
			e.printStackTrace();
		}					
	}
	
	public static void main(String[] args) {
		
		// Nothing has loaded the map at this point, so this lookup prints null.
		ArrayList<Dir> value  = dirByPathCache.get("F:\\pic\\中华帝国\\0d0a3917da6b6a574890a753.jpg");
		System.out.println(value);
	}

}

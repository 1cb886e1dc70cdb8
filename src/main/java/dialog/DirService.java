/*
 * Turns the rows of an edit form held in a GridPane into a Dir and its DirExt list, then saves
 * them through DirDao and mirrors the change in the main tree. updateDir rewrites an existing Dir
 * in place, refreshes its search index and notifies the registered DirSaveListener. addDir builds
 * a new Dir, inserts it and appends it under the tree group for its vtype. Both methods read the
 * grid the same way and only print a SQLException.
 */
package dialog;

import com.renlato.MainController;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.util.lucene.LuceneWork;
import dao.DirDao;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.GridPane;

public class DirService {
	
	/**
	 * Called after a successful update with a copy of the Dir taken before the form was applied,
	 * the updated Dir and the stored extension list.
	 */
	public interface DirSaveListener{
		public void onDirSaved(final Dir oldDir, Dir dir,final ArrayList<DirExt> exts);
	}
	
	private DirSaveListener listener;
	
	
	private static DirService instance ;
	/**
	 * Creates the instance on the first call and returns that same one on every later call, so the
	 * listener set on it is shared as well.
	 */
	public static DirService getInstance(){
		if(instance!=null)
			return instance;
		instance = new DirService();
		return instance;
	}
	
	/**
	 * 设置dir更新的事件监听处理
	 * @param listener
	 */
	public void setListener(DirSaveListener listener) {
		this.listener = listener;
	}
	
	/**
	 *  更新实体
	 * @param pane		GridPane  页面控件
	 * @param vtype		<int>   标签类型
	 * @param dir	   	<Dir>  标签实体
	 */
	public void updateDir(GridPane pane,int vtype,Dir dir){
		// Cloned before any setter runs so the listener can compare old and new state. oldName is
		// kept because the tree lookup below matches items by their pre-edit name.
		final Dir oldDir = (Dir)dir.clone();
		String oldName = dir.getName();
		ArrayList<DirExt> dirExts = new ArrayList<DirExt>();
		DirExt dirExt = new DirExt();
		int tempRow = 0;
		// 第0行为名称，其余每行为一个扩展属性的键和值
		for (Node node : pane.getChildren()) {
			// Every child must carry row and column constraints, because these Integer results are
			// unboxed, and the row 0 child must be a TextField. A new DirExt starts whenever the
			// row number changes, so cells of one row must be adjacent: rows 0,1,1,2,2 give two
			// entries. The DirExt made before the loop is replaced before first use.
			int row = GridPane.getRowIndex(node);
			int col = GridPane.getColumnIndex(node);
			if(row==0){
				dir.setName(((TextField)node).getText());  
				dir.setLastuse(new Timestamp(System.currentTimeMillis()));
			}else{
				if(tempRow!=row){
					dirExt = new DirExt();
					dirExts.add(dirExt);
				}
				if (node instanceof TextField && col == 0) {
					dirExt.setKeyname(((TextField)node).getText());
				} else if (node instanceof TextField && col == 1) {
					dirExt.setValueshow(((TextField) node).getText());
				} else if (node instanceof ChoiceBox && col == 1) {
					dirExt.setValueshow(((ChoiceBox<String>) node).getSelectionModel().getSelectedItem().toString());
				}
				tempRow = row;
			}
		}
		try {
			DirDao.getInstance().update(dir);
			DirDao.getInstance().replaceExts(dirExts, dir.getId());
			
			try {
				// An IOException from indexing is only printed, so the tree and listener are still
				// updated. A SQLException from either DAO call skips both.
				dir.setPicext(dirExts);
				LuceneWork.getInstance().updateDirIndex(dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			for (Iterator<?> iterator = MainController.getRootItem().getChildren().iterator(); iterator.hasNext();) {
				@SuppressWarnings("unchecked")
				TreeItem<Dir> root = (TreeItem<Dir>) iterator.next();
				// Top-level tree items are groups matched by vtype. In a matching group only the
				// first child whose name equals the old name is replaced.
				if( root.getValue().getVtype().intValue()==dir.getVtype().intValue()){
					for (Iterator<?> iterator2 = root.getChildren().iterator(); iterator2.hasNext();) {
						@SuppressWarnings("unchecked")
						TreeItem<Dir> item = (TreeItem<Dir>) iterator2.next();
						if(item.getValue().getName().equals(oldName)){
							item.setValue(dir);
							break;
						}
					}
				}
			}
			
			if(listener!=null){
				listener.onDirSaved(oldDir, dir, dirExts);
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 *  新增目录到数据库
	 * @param pane		GridPane   页面元素
	 * @param vtype		<int>      内容类型
	 */
	public void addDir(GridPane pane,int vtype){
		Dir newDir = new Dir();
		ArrayList<DirExt> dirExts = new ArrayList<DirExt>();
		DirExt dirExt = new DirExt();
		int tempRow = 0;
		// 第0行为名称，其余每行为一个扩展属性的键和值
		for (Node node : pane.getChildren()) {
			int row = GridPane.getRowIndex(node);
			int col = GridPane.getColumnIndex(node);
			if(row==0){
				newDir.setName(((TextField)node).getText());  
				// New entries start with grade 81, an empty remark, and creation and last-use
				// times taken from the clock.
				newDir.setGrade(81);
				newDir.setRemark("");
				newDir.setVtype(vtype);
				newDir.setLastuse(new Timestamp(System.currentTimeMillis()));
				newDir.setCreatetime(new Timestamp(System.currentTimeMillis()));
			}else{
				if(tempRow!=row){
					dirExt = new DirExt();
					dirExts.add(dirExt);
				}
				if (node instanceof TextField && col == 0) {
					dirExt.setKeyname(((TextField)node).getText());
				} else if (node instanceof TextField && col == 1) {
					dirExt.setValueshow(((TextField) node).getText());
				} else if (node instanceof ChoiceBox && col == 1) {
					dirExt.setValueshow(((ChoiceBox<String>) node).getSelectionModel().getSelectedItem().toString());
				}
				tempRow = row;
			}
		}
		try {
			// The Dir returned by insert, not the one built above, is what goes into the tree.
			newDir = DirDao.getInstance().insert(newDir, dirExts);
			
			TreeItem<Dir> newItem = new TreeItem<Dir>(newDir);
			for (Iterator<?> iterator = MainController.getRootItem().getChildren().iterator(); iterator.hasNext();) {
				@SuppressWarnings("unchecked")
				TreeItem<Dir> root = (TreeItem<Dir>) iterator.next();
				if( root.getValue().getVtype().intValue()==newDir.getVtype().intValue()){
					root.getChildren().add(newItem);
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

}

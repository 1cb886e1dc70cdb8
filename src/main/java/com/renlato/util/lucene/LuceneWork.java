/*
 * Maintains an on-disk Lucene full-text index of directory records, video files and picture files,
 * and searches it. Three builder methods turn a Dir or SFile into a Lucene Document, and
 * createIndex wipes the index and refills it from the DAOs. The update and delete methods keep
 * single entries in step by matching an id held in an untokenized field. Each write method opens
 * its own IndexWriter on the shared directory and analyzer and closes it before returning; Lucene
 * allows one open writer per directory, so write calls must not overlap.
 */
package com.renlato.util.lucene;

import dao.DirDao;
import dao.SFileManager;

import com.renlato.LookupTables;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.pojo.Dircell;
import com.renlato.pojo.SFile;
import com.renlato.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class LuceneWork {
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * The index lives under the application's user directory in res/index, and the constructor
	 * creates that folder when it is absent.
	 */
	private String indexDir = LookupTables.userDir+File.separator+"res"+File.separator+"index";
	private final static org.apache.lucene.util.Version VERSION = org.apache.lucene.util.Version.LUCENE_47;
	private Directory directory = null;
	private Analyzer analyzer=null;
	private static LuceneWork instance;
	/**
	 * Lazily creates one shared instance on first call; the public constructor still allows
	 * separate instances over the same directory.
	 */
	public static LuceneWork getInstance(){
		if(instance==null){
			instance=new LuceneWork();
		}
		return instance;
	}
	/**
	 * 初始化索引文件存放位置
	 */
	public LuceneWork(){
		// An IOException is only printed, which leaves directory and analyzer null, so later index
		// calls would fail on them.
		try {
			File file=new File(indexDir);
			if(!file.exists()){
				file.mkdirs();//创建索引文件夹
			}
			directory = FSDirectory.open(new File(indexDir));
			analyzer=new IKAnalyzer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the directory document: name and remark are analyzed for search, while id and vtype
	 * are StringFields so that term lookups in updateDirIndex and deleteDirIndex match them
	 * exactly.
	 */
	private Document dirDocument(Dir dir){
		Document document=new Document();
		document.add(new TextField("dirName",dir.getName(), Store.YES));
		document.add(new TextField("dirRemark",dir.getRemark(), Store.YES));
		document.add(new StringField("dirId",String.valueOf(dir.getId()), Store.YES));
		document.add(new StringField("vtype",String.valueOf(dir.getVtype()), Store.YES));
		// The key and value fields are added only when extensions exist, which is why queryDir can
		// see a null dirKey.
		if(dir.getPicext()!=null&&dir.getPicext().size()>0){
			StringBuffer keyB=new StringBuffer();
			StringBuffer valB=new StringBuffer();
			for(int i=0;i<dir.getPicext().size();i++){
				DirExt dext=dir.getPicext().get(i);
				// Puts "#" only between entries, with no trailing one, so keys "a" and "b" give
				// "a#b".
				if(i==dir.getPicext().size()-1){
					keyB.append(dext.getKeyname());
					valB.append(dext.getValueshow());
				}else{
					keyB.append(dext.getKeyname()+"#");
					valB.append(dext.getValueshow()+"#");
				}
				
			}
			document.add(new TextField("dirKey",keyB.toString(), Store.YES));
			document.add(new TextField("dirVal",valB.toString(), Store.YES));			
		}
		return document;
	}
	/**
	 * Video and picture documents use prefixed field names, so one index holds both kinds and
	 * queryFile picks the set by type.
	 */
	private Document videoDocument(SFile file){
		Document document = new Document();
		document.add(new StringField("vedioPath", file.getFpath(), Store.YES));
		document.add(new TextField("vedioRemark", file.getRemark(), Store.YES));
		// Guava strips the folder and extension, so a path such as x/clip.mp4 is indexed as
		// "clip".
		document.add(new TextField("vedioFName", com.google.common.io.Files.getNameWithoutExtension(file.getFpath()), Store.YES));
		document.add(new TextField("vedioVName", file.getVname(), Store.YES));
		document.add(new StringField("vedioId", String.valueOf(file.getId()), Store.YES));
		document.add(new StringField("vedioVId", String.valueOf(file.getVid()), Store.YES));
		document.add(new StringField("vedioVtype", String.valueOf(file.getVtype()), Store.YES));
		// Loads the owning directory through the file's vid, which must be non-null because of
		// intValue().
		Dir dir=DirDao.getInstance().findById(file.getVid().intValue());	
		StringBuffer keyB=new StringBuffer();
		StringBuffer valB=new StringBuffer();
		// Unlike dirDocument, every entry gets a trailing "#", giving "a#b#", and no extensions
		// give empty strings.
		for(DirExt dext:dir.getPicext()){
			keyB.append(dext.getKeyname()+"#");
			valB.append(dext.getValueshow()+"#");
		}
		// These fields are searchable but not stored, so queryFile can match on them but never
		// read them back.
		document.add(new TextField("vedio_dirKey",keyB.toString(), Store.NO));
		document.add(new TextField("vedio_dirVal",valB.toString(), Store.NO));			
		return document;
	}	
	/**
	 * Same layout as videoDocument, with every field name given the picture prefix.
	 */
	private Document picDocument(SFile file){
		Document document = new Document();
		document.add(new StringField("picPath", file.getFpath(), Store.YES));
		document.add(new TextField("picRemark", file.getRemark(), Store.YES));
		document.add(new TextField("picFName", com.google.common.io.Files.getNameWithoutExtension(file.getFpath()), Store.YES));
		document.add(new TextField("picVName", file.getVname(), Store.YES));
		document.add(new StringField("picId", String.valueOf(file.getId()), Store.YES));
		document.add(new StringField("picVId", String.valueOf(file.getVid()), Store.YES));
		document.add(new StringField("picVtype", String.valueOf(file.getVtype()), Store.YES));
		Dir dir=DirDao.getInstance().findById(file.getVid().intValue());	
		StringBuffer keyB=new StringBuffer();
		StringBuffer valB=new StringBuffer();
		for(DirExt dext:dir.getPicext()){
			keyB.append(dext.getKeyname()+"#");
			valB.append(dext.getValueshow()+"#");
		}
		document.add(new TextField("pic_dirKey",keyB.toString(), Store.NO));
		document.add(new TextField("pic_dirVal",valB.toString(), Store.NO));			
		return document;
	}	
	/**
	 * 创建索引
	 */
	public void createIndex() throws IOException, SQLException{
		// With deleteAll, the index is rebuilt from scratch each time; the cleared and re-added
		// documents become visible together when close commits.
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(VERSION, analyzer);
		indexWriterConfig.setOpenMode(OpenMode.CREATE_OR_APPEND);
		IndexWriter indexWriter = new IndexWriter(directory, indexWriterConfig);
		indexWriter.deleteAll();
		DirDao dirDao=DirDao.getInstance();
		Document document=null;
		List<Dir> dirs=dirDao.findAllWithExts();
		for(Dir dir:dirs){			
			document=dirDocument(dir);
			indexWriter.addDocument(document);
		}
		SFileManager sfMg=SFileManager.getInstance();
		// File type 1 is indexed with the video layout and type 0 with the picture layout; these
		// are the same codes queryFile and updateFileIndex(SFile,int) use.
		List<SFile> sfilesVideo=sfMg.findSFilesByFileType(1);
		if(sfilesVideo!=null){
			for(SFile file:sfilesVideo){			
				document=videoDocument(file);
				indexWriter.addDocument(document);
				
			}			
		}

		List<SFile> sfilesPic=sfMg.findSFilesByFileType(0);
		if(sfilesPic!=null){
			for(SFile file:sfilesPic){			
				document=picDocument(file);
				indexWriter.addDocument(document);
				
			}
			
		}		
		// Closing commits every pending change and releases the write lock.
		indexWriter.close();
	}
	/**
	 * 查询文件夹索引
	 */
	public List<Dircell> queryDir(String[] queryConditions) {
		List<Dircell> list=new ArrayList<Dircell>();
		IndexReader indexReader = null;
		try {
			// Opens a fresh reader per call, so each query sees the last committed state of the
			// index.
			indexReader = DirectoryReader.open(directory);
			IndexSearcher indexSearcher = new IndexSearcher(indexReader);			
			// Each condition is parsed across all four directory text fields and added as SHOULD,
			// so a document matching any condition is returned, ranked by score.
			BooleanQuery booleanQuery = new BooleanQuery();
			MultiFieldQueryParser parser = new MultiFieldQueryParser(VERSION,  new String[]{"dirName","dirRemark","dirKey","dirVal"}, analyzer);
			for(int i=0;i<queryConditions.length;i++){
				Query query =parser.parse(queryConditions[i]);  	
				booleanQuery.add(query, org.apache.lucene.search.BooleanClause.Occur.SHOULD);
			}
			// At most 100 hits are returned; totalHits may be larger than scoreDocs.length.
			TopDocs topDocs = indexSearcher.search(booleanQuery, 100);  						
			int totalCount = topDocs.totalHits;
			System.out.println("查询结果总数---" + totalCount);
			ScoreDoc[] scoreDocs = topDocs.scoreDocs;
			for (int i = 0; i < scoreDocs.length; i++) {
				Document document = indexSearcher.doc(scoreDocs[i].doc);
				// The last Dircell argument is "" when no extensions were indexed, otherwise keys
				// and values joined by "@@@@", for example "a#b@@@@x#y".
				list.add(new Dircell(document.get("dirId"), document.get("dirName"), document.get("vtype"), document.get("dirKey")==null?"":document.get("dirKey")+"@@@@"+document.get("dirVal")));
			}
		} catch (IOException | ParseException e) {
			e.printStackTrace();
		}finally{
			try {
				if(indexReader!=null){
					indexReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 查询文件的索引
	 */
	public List<SFile> queryFile(String[] queryConditions,int type) {
		logger.info("queryFile start :"+type);
		List<SFile> list=new ArrayList<SFile>();
		IndexReader indexReader = null;
		try {
			indexReader = DirectoryReader.open(directory);
			IndexSearcher indexSearcher = new IndexSearcher(indexReader);		
			// Type 1 selects the video field names; any other value falls through to the picture
			// fields.
			String vNameFieldName=type==1?"vedioVName":"picVName";
			String fNameFieldName=type==1?"vedioFName":"picFName";
			String rNameFieldName=type==1?"vedioRemark":"picRemark";
			String kNameFieldName=type==1?"vedio_dirKey":"pic_dirKey";
			String vaNameFieldName=type==1?"vedio_dirVal":"pic_dirVal";
			String iDFieldName=type==1?"vedioId":"picId";
			String vIDFieldName=type==1?"vedioVId":"picVId";
			String vTyFieldName=type==1?"vedioVtype":"picVtype";
			String pathFieldName=type==1?"vedioPath":"picPath";
			BooleanQuery booleanQuery = new BooleanQuery();
			MultiFieldQueryParser parser = new MultiFieldQueryParser(VERSION,  new String[]{vNameFieldName,fNameFieldName,rNameFieldName,kNameFieldName,vaNameFieldName}, analyzer);
			for(int i=0;i<queryConditions.length;i++){
				Query query =parser.parse(queryConditions[i]);  														
				booleanQuery.add(query, org.apache.lucene.search.BooleanClause.Occur.SHOULD);				
			}
			// The file search keeps up to 500 hits.
			TopDocs topDocs = indexSearcher.search(booleanQuery, 500);  						
			int totalCount = topDocs.totalHits;
			System.out.println("查询结果总数---" + totalCount);
			logger.info("queryFile start :查询结果总数---"+totalCount);
			ScoreDoc[] scoreDocs = topDocs.scoreDocs;
			for (int i = 0; i < scoreDocs.length; i++) {
				Document document = indexSearcher.doc(scoreDocs[i].doc);
				SFile sf = new SFile();
				// The stored id fields were written with String.valueOf, so Integer.valueOf turns
				// them back into numbers.
				sf.setId(Integer.valueOf(document.get(iDFieldName)));
				sf.setVid(Integer.valueOf(document.get(vIDFieldName)));
				sf.setVtype(Integer.valueOf(document.get(vTyFieldName)));
				sf.setVname(document.get(vNameFieldName));
				// The filename is set from the stored name without extension, not from the full
				// path.
				sf.setFilename(document.get(fNameFieldName));
				sf.setRemark(document.get(rNameFieldName));
				sf.setFpath(document.get(pathFieldName));
				list.add(sf);
			}
		} catch (IOException | ParseException e) {
			// Failures are only logged, and whatever hits were already added are returned.
			logger.info("queryFile start :"+e.getMessage());
		}finally{
			try {
				if(indexReader!=null){
					indexReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}	
    public void updateDirIndex(Dir dir) throws IOException {
        IndexWriterConfig config = new IndexWriterConfig(VERSION, analyzer);
    	Document document=dirDocument(dir);
        IndexWriter indexWriter = new IndexWriter(directory, config);
        // updateDocument deletes every document whose dirId term equals the id and then adds the
        // new one, so it also inserts a directory that was never indexed.
        indexWriter.updateDocument(new Term("dirId", dir.getId().toString()),document);
        // commit is followed by close, which would also commit.
        indexWriter.commit();
        indexWriter.close();
        logger.info("updateDirIndex ok");
    }
    public void deleteDirIndex(Dir dir) throws IOException {
        IndexWriterConfig config = new IndexWriterConfig(VERSION, analyzer);
        IndexWriter indexWriter = new IndexWriter(directory, config);
        // Removes the directory document only; video and picture documents that copied its
        // extensions into their own fields keep the old values until they are rebuilt.
        indexWriter.deleteDocuments(new Term("dirId", String.valueOf(dir.getId())));
        indexWriter.commit();
        indexWriter.close();
    }    
    public void updateFileIndex(SFile file) throws IOException {
        IndexWriterConfig config = new IndexWriterConfig(VERSION, analyzer);
        Document document=null;
        // Chooses the layout from the path's extension rather than from a stored type, so the same
        // file always maps to the same id field.
        if(AppUtils.isVideoExtension(com.google.common.io.Files.getFileExtension(file.getFpath()))){
        	document=videoDocument(file);
        }else{
        	document=picDocument(file);
        }
        String iDFieldName=AppUtils.isVideoExtension(com.google.common.io.Files.getFileExtension(file.getFpath()))?"vedioId":"picId";
        IndexWriter indexWriter = new IndexWriter(directory, config);
        // The term field matches the layout chosen above, so the old entry of the same kind is
        // replaced.
        indexWriter.updateDocument(new Term(iDFieldName,file.getId().toString()), document);
        indexWriter.close();
    }
    /**
     * Caller-supplied variant: 1 builds a video document and 0 a picture document.
     */
    public void updateFileIndex(SFile file,int type) throws IOException {
        IndexWriterConfig config = new IndexWriterConfig(VERSION, analyzer);
        Document document=null;
        if(type==1){
        	document=videoDocument(file);
        }else if(type==0){
        	document=picDocument(file);
        }
        // Every type other than 1 targets picId, matching queryFile's choice.
        String iDFieldName=type==1?"vedioId":"picId";
        IndexWriter indexWriter = new IndexWriter(directory, config);
        indexWriter.updateDocument(new Term(iDFieldName,file.getId().toString()), document);
        indexWriter.close();
    }    
    public void deleteFileIndex(SFile file) throws IOException {
        IndexWriterConfig config = new IndexWriterConfig(VERSION, analyzer);
        IndexWriter indexWriter = new IndexWriter(directory, config);
        // Picks the id field by extension, as updateFileIndex(SFile) does, so a file removed here
        // must have the same path extension it was indexed with.
        String iDFieldName=AppUtils.isVideoExtension(com.google.common.io.Files.getFileExtension(file.getFpath()))?"vedioId":"picId";
        indexWriter.deleteDocuments(new Term(iDFieldName, file.getId().toString()));
        indexWriter.close();
    }   
    
	/**
	 * Manual entry point that loads a directory record and runs a one-term directory search
	 * through the shared instance.
	 */
	public static void main(String[] args) throws IOException, ParseException, SQLException {
		DirDao dd=DirDao.getInstance();
		Dir d=dd.findById(6);
		d.setName("丑女");
		// Splitting on spaces gives one query condition per word.
		LuceneWork.getInstance().queryDir(("腿模").split(" "));		
	}
}

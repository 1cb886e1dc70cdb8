/*
 * Builds fixed label tables once, in the static initializer that runs when the class is first
 * loaded, and exposes them as public static fields for other classes to read; for example, Dircell
 * turns a type code into a title. Every field except userDir can be reassigned, and every
 * collection is mutable, so a change made anywhere is seen by every reader. The numbers passed to
 * the ArrayList constructors are starting capacities, not size limits.
 */
package com.renlato;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.geometry.Rectangle2D;

public class LookupTables {

	/**
	 * Null until other code assigns it; this class never sets it.
	 */
	public static Rectangle2D screenBounds = null;
	/**
	 * Read at class load, so later changes to the user.dir property are not reflected here.
	 */
	public static final String userDir = System.getProperty("user.dir");
	/**
	 * Starts empty; nothing in this class adds to it or to commonFolders.
	 */
	public static ArrayList<String> importedFolders = new ArrayList<String>();
	public static HashMap<String, String> commonFolders = new HashMap<String, String>();
	public static ArrayList<String> heightRanges = new ArrayList<String>(7);
	public static ArrayList<String> regions = new ArrayList<String>(5);
	public static ArrayList<String> skinTones = new ArrayList<String>(10);
	public static ArrayList<String> temperaments= new ArrayList<String>(10);
	public static ArrayList<String> femaleAgeTypes = new ArrayList<String>(10);
	public static ArrayList<String> plotTypes = new ArrayList<String>(10);
	public static ArrayList<String> sceneSettings = new ArrayList<String>(10);
	public static ArrayList<String> bodyParts = new ArrayList<String>(10);
	public static ArrayList<String> poseStyles = new ArrayList<String>(10);
	public static ArrayList<String> beautyTypes = new ArrayList<String>(10);
	public static ArrayList<String> animeGenres = new ArrayList<String>(10);
	public static ArrayList<String> originRegions = new ArrayList<String>(10);
	public static ArrayList<String> tags = new ArrayList<String>(10);
	public static ArrayList<String> nationalities = new ArrayList<String>(10);
	public static ArrayList<String> movieCategories = new ArrayList<String>(10);
	/**
	 * Several labels can share one key and are kept in put order. The same label can also sit
	 * under two keys, as with the label put under both 41 and 50.
	 */
	public static Multimap<Integer, String> categoryLabels = ArrayListMultimap.create();
	/**
	 * Keys 0 to 3 map to the same four titles as volumeTitles, in the same order, so key i and
	 * index i agree.
	 */
	public static HashMap<Integer, String> volumeNames = new HashMap<Integer, String>();
	/**
	 * The static block replaces this list with a fresh one from Lists.newArrayList.
	 */
	public static ArrayList<String> volumeTitles = new ArrayList<String>(10);
	
	static {
		// Dircell.getDirTypeName indexes this list with a parsed code, so the valid codes are 0 to
		// 3.
		volumeTitles = Lists.newArrayList("图片系统卷", "视频系统卷", "漫画系列卷", "演员系列卷");
		volumeNames.put(0, "图片系统卷");
		volumeNames.put(1, "视频系统卷");
		volumeNames.put(2, "漫画系列卷");
		volumeNames.put(3, "演员系列卷");
		
		// Keys come in pairs n0 and n1 for n from 1 to 8; for example, get(21) yields nine labels
		// and get(11) yields just one.
		categoryLabels.put(10, "贵妃");
		categoryLabels.put(10, "淑妃");
		categoryLabels.put(10, "贤妃");
		categoryLabels.put(10, "德妃");
		categoryLabels.put(11, "夫人");
		categoryLabels.put(20, "妃");
		categoryLabels.put(21, "昭仪");
		categoryLabels.put(21, "昭媛");
		categoryLabels.put(21, "昭容");
		categoryLabels.put(21, "淑仪");
		categoryLabels.put(21, "淑媛");
		categoryLabels.put(21, "淑容");
		categoryLabels.put(21, "修仪");
		categoryLabels.put(21, "修媛");
		categoryLabels.put(21, "修容");
		categoryLabels.put(30, "贵嫔");
		categoryLabels.put(31, "婕妤");
		categoryLabels.put(40, "容华");
		categoryLabels.put(41, "婉仪");
		categoryLabels.put(41, "芳仪");
		categoryLabels.put(41, "德仪");
		categoryLabels.put(41, "顺仪");
		categoryLabels.put(50, "婉仪");
		categoryLabels.put(51, "小仪");
		categoryLabels.put(51, "小媛");
		categoryLabels.put(51, "良媛");
		categoryLabels.put(51, "良娣");
		categoryLabels.put(60, "贵人");
		categoryLabels.put(61, "才人");
		categoryLabels.put(61, "美人");
		categoryLabels.put(70, "常在");
		categoryLabels.put(71, "娘子");
		categoryLabels.put(71, "选侍");
		categoryLabels.put(80, "采女");
		categoryLabels.put(81, "更衣");
		
		// Eight bands in ascending order. The first and last use dashes for their open end, while
		// the others give both bounds, as in 150-153.
		heightRanges.add("----149");
		heightRanges.add("150-153");
		heightRanges.add("154-156");
		heightRanges.add("157-159");
		heightRanges.add("160-163");
		heightRanges.add("164-166");
		heightRanges.add("167-169");
		heightRanges.add("170----");
		
		// Here and in the lists below, order follows the add calls, so anything that stores a
		// position instead of the text depends on it.
		regions.add("东亚");
		regions.add("南亚");
		regions.add("西欧");
		regions.add("俄国");
		regions.add("非洲");
		
		skinTones.add("暗黑");
		skinTones.add("暗黄");
		skinTones.add("普通");
		skinTones.add("白皙");
		skinTones.add("奶白");

		temperaments.add("青涩");
		temperaments.add("文静");
		temperaments.add("热情");
		temperaments.add("普通");
		temperaments.add("闷骚");
		temperaments.add("淫荡");
		
		femaleAgeTypes.add("少女");
		femaleAgeTypes.add("妙龄");
		femaleAgeTypes.add("淑女");
		femaleAgeTypes.add("少妇");
		femaleAgeTypes.add("人妻");
		femaleAgeTypes.add("熟女");
		femaleAgeTypes.add("熟妇");
		
		plotTypes.add("无情节");
		plotTypes.add("逼迫");
		plotTypes.add("伦理");
		plotTypes.add("科幻");
		plotTypes.add("角色");
		plotTypes.add("偷情");
		plotTypes.add("按摩");
		
		sceneSettings.add("公车");
		sceneSettings.add("公司");
		sceneSettings.add("家庭");
		sceneSettings.add("学校");
		sceneSettings.add("医院");
		sceneSettings.add("工厂");
		sceneSettings.add("澡堂");
		sceneSettings.add("农村");
		
		animeGenres.add("少女爱情");
		animeGenres.add("武侠格斗");
		animeGenres.add("科幻魔幻");
		animeGenres.add("竞技体育");
		animeGenres.add("爆笑戏剧");
		animeGenres.add("侦探推理");
		animeGenres.add("热血少年");
		
		originRegions.add("日韩");
		originRegions.add("中国");
		originRegions.add("香港");
		originRegions.add("欧美");
		
		tags.add("美眉");
		tags.add("成人");
		tags.add("神奇");
		tags.add("可爱");
		tags.add("大尺度");
		
		nationalities.add("美国");
		nationalities.add("日本");
		nationalities.add("韩国");
		nationalities.add("混血");
		
		movieCategories.add("微电影");
		movieCategories.add("同人类");
		movieCategories.add("历史类");
		movieCategories.add("侦探类");
		movieCategories.add("成人类");
		movieCategories.add("武侠类");
		movieCategories.add("喜剧类");
		movieCategories.add("爱情类");
		movieCategories.add("家庭类");
		
		bodyParts.add("美胸");
		bodyParts.add("美臀");
		bodyParts.add("玉手");
		bodyParts.add("美腿");
		bodyParts.add("玉脚");
		bodyParts.add("样貌");
		
		poseStyles.add("性感舞姿");
		poseStyles.add("人体艺术");
		poseStyles.add("精彩国模");
		poseStyles.add("全裸人体");
		poseStyles.add("迷人身材");
		poseStyles.add("养眼姿势");
		poseStyles.add("演员写真");
		
		beautyTypes.add("丝袜美女");
		beautyTypes.add("性感美女");
		beautyTypes.add("腿模");
		beautyTypes.add("制服美女");
		beautyTypes.add("清纯美女");
	};
	
}

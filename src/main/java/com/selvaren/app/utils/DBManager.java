/*
 * Wraps one writable SQLite database, opened through DBHelper in the constructor and shared by
 * every method until closeDB. It keeps two lookup lists: gamecat rows, read back as EventCat, and
 * actiontype rows, read back as ActionType. It also keeps a banner table, ad_splash_table, which
 * saveSplashData replaces as a whole and the getters read back filtered by b_category. Each list
 * write runs in one transaction, so an exception part way leaves that table as it was.
 */
package com.selvaren.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvaren.app.bean.ActionType;
import com.selvaren.app.bean.EventCat;
import com.selvaren.app.bean.HomeBannerData;
import com.selvaren.app.bean.HomeBannerDetailData;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBManager(Context context) {
		helper = new DBHelper(context);
		// Opened once here; every method uses this handle until closeDB closes it.
		db = helper.getWritableDatabase();
	}

	/**
	 * 添加游戏分类数据
	 */
	public void add(List<EventCat> eventcats) {
		db.beginTransaction();
		try {
			for (EventCat eventcat : eventcats) {
				// Values bind by position: null goes to the first column and cid, name and icon to
				// the next three, so this order must match the table's column order.
				db.execSQL("INSERT INTO gamecat VALUES(null, ?, ?, ?)",
						new Object[] {eventcat.getCid(),eventcat.getcName(),eventcat.getcPic()});
			}
			// Without this mark, endTransaction rolls back every insert of the batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除所有分类
	 */
	public void deleteAllEventCat() {
		// A null where clause deletes every row.
		db.delete("gamecat", null, null);
	}

	
	public List<EventCat> query() {
		ArrayList<EventCat> eventCats = new ArrayList<EventCat>();
		
		Cursor c = queryTheCursor();
		EventCat eventCat;
		
		while (c.moveToNext()) {
			eventCat = new EventCat();
			
			// Columns are found by name, so their position in the table does not matter when
			// reading.
			eventCat.setCid(c.getInt(c.getColumnIndex("cid")));
			eventCat.setcName(c.getString(c.getColumnIndex("name")));
			eventCat.setcPic(c.getString(c.getColumnIndex("icon")));
			
			eventCats.add(eventCat);
			Log.d("devlog"," eventCat "+eventCat.toString());
		}
		c.close();
		return eventCats;
	}
	
	/**
	 * 根据id查找数据，返回第一条匹配记录
	 */
	public EventCat queryIndex(String cid){
		EventCat eventCat = null;
		// cid is bound as a string parameter; only the first matching row is read, and null is
		// returned when none match.
		Cursor c = db.rawQuery("SELECT * FROM gamecat where cid = ?", new String[]{String.valueOf(cid)});
		if (c.moveToNext()) {
			 eventCat = new EventCat();
				eventCat.setCid(c.getInt(c.getColumnIndex("cid")));
				eventCat.setcName(c.getString(c.getColumnIndex("name")));
				eventCat.setcPic(c.getString(c.getColumnIndex("icon")));
		}
		c.close();
		return eventCat;
	}
	
	public Cursor queryTheCursor() {
		// Returns an open cursor over all gamecat rows; the caller must close it, as query does.
		return db.rawQuery("SELECT * FROM gamecat", null);
	}
	
	/**
	 * Closes the handle shared by all methods, so call it only once the manager is no longer used.
	 */
	public void closeDB() {
		db.close();
	}

	/**
	 * 添加action数据
	 */
	public void addActionType(List<ActionType> actionTypes) {
		db.beginTransaction();
		try {
			for (ActionType actionType : actionTypes) {
				// Same positional layout as gamecat: null, then aid, name and icon.
				db.execSQL("INSERT INTO actiontype VALUES(null, ?, ?, ?)",
						new Object[] {actionType.getAid(),actionType.getaName(),actionType.getaPic()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 删除action数据
	 */
	public void deleteAllActionType() {
		db.delete("actiontype", null, null);
	}
	public Cursor queryActionCursor() {
		// The caller closes this cursor, as queryActionType does.
		return db.rawQuery("SELECT * FROM actiontype", null);
	}
	
	/**
	 * 查询所有的action
	 */
	public List<ActionType> queryActionType() {
		ArrayList<ActionType> actionTypes = new ArrayList<ActionType>();
		
		Cursor c = queryActionCursor();
		ActionType actionType;
		
		while (c.moveToNext()) {
			actionType = new ActionType();
			
			actionType.setAid(c.getInt(c.getColumnIndex("aid")));
			actionType.setaName(c.getString(c.getColumnIndex("name")));
			actionType.setaPic(c.getString(c.getColumnIndex("icon")));
			
			actionTypes.add(actionType);
			Log.d("xinpuls"," actionType "+actionType.toString());
		}
		c.close();
		return actionTypes;
	}
	
	    public void saveSplashData(HomeBannerData adBannerData){
		Cursor cursor = null;
		try {
			if(db != null){
				db.beginTransaction();
				List<HomeBannerDetailData> homeList = adBannerData.getDetailDataList();
				int size = homeList.size();
				String deleteSQL = "delete from ad_splash_table";
				// Old rows are deleted inside the same transaction as the inserts, so a failure
				// restores them instead of leaving the table empty.
				db.execSQL(deleteSQL);
				for(int index = 0; index < size; index++){
					HomeBannerDetailData data = homeList.get(index);
					String insertSQL = "insert into ad_splash_table (bid, btype, title, thumb, b_category, b_action)"
							+" values (?, ?, ?, ?, ?, ?)";
					// Type and category are bound as strings made from their int values. The
					// readers below likewise match b_category against strings such as "0" and read
					// it back with getInt.
					db.execSQL(insertSQL, new Object[]{data.getBid(), String.valueOf(data.getType()),
							data.getTitle(), data.getThumb(),
							String.valueOf(data.getCategory()), data.getAction()});
				}	
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			
			// Errors are only printed, so the caller cannot tell that a save failed; the rollback
			// keeps the previous rows.
			e.printStackTrace();
		}finally{
			db.endTransaction();
			if(cursor!=null){
				cursor.close();
			}
				
		}
	}
	   
	    /**
	     * Returns every row whose b_category is 0, or an empty list when there are none or the
	     * read throws.
	     */
	    public List<HomeBannerDetailData> getHomeBannerData(){         
 		List<HomeBannerDetailData> homeList = new ArrayList<HomeBannerDetailData>();
 		Cursor cursor = null;
 		try {
 			if(db != null){
 				db.beginTransaction();
 				String sql = "select * from ad_splash_table where b_category = ?";
 				cursor = db.rawQuery(sql, new String[]{"0"});
 				if(cursor != null){
 					while(cursor.moveToNext()){
 						HomeBannerDetailData item = new HomeBannerDetailData();
 						item.setBid(cursor.getString(cursor.getColumnIndex("bid")));
 						item.setCategory(cursor.getInt(cursor.getColumnIndex("b_category")));
 						item.setAction(cursor.getString(cursor.getColumnIndex("b_action")));
 						item.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
 						item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
 						item.setType(cursor.getInt(cursor.getColumnIndex("btype")));
 						homeList.add(item);
 					}
 				}
	 		// Marks the read-only transaction successful so endTransaction in finally commits
	 		// rather than rolls back.
	 		db.setTransactionSuccessful();
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}finally{
 			db.endTransaction();
 			if(cursor != null){
 				cursor.close();
 			}
 		}
 		return homeList;
 		
 	}
	    
	    /**
	     * Reads only the first row with b_category 3 and returns null if there is none or the read
	     * throws; unlike the list readers, it opens no transaction.
	     */
	    public HomeBannerDetailData getSplashAdData(){         
	 		HomeBannerDetailData data = null;
	 		Cursor cursor = null;
	 		try {
	 			if(db != null){
	 				String sql = "select * from ad_splash_table where b_category = ?";
	 				cursor = db.rawQuery(sql, new String[]{"3"});
	 				if(cursor != null && cursor.moveToNext()){				    
	 						data = new HomeBannerDetailData();
	 						data.setBid(cursor.getString(cursor.getColumnIndex("bid")));
	 						data.setCategory(cursor.getInt(cursor.getColumnIndex("b_category")));
	 						data.setAction(cursor.getString(cursor.getColumnIndex("b_action")));
	 						data.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
	 						data.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	 						data.setType(cursor.getInt(cursor.getColumnIndex("btype")));
	 				}
		 		
	 			}
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}finally{
	 			if(cursor != null){
	 				cursor.close();
	 			}
	 		}
	 		return data;
	 		
	 	}
	    
	    
	    /**
	     * Same as getSplashAdData, but for rows with b_category 4.
	     */
	    public HomeBannerDetailData getSplashWebData(){         
	 		HomeBannerDetailData data = null;
	 		Cursor cursor = null;
	 		try {
	 			if(db != null){
	 				String sql = "select * from ad_splash_table where b_category = ?";
	 				cursor = db.rawQuery(sql, new String[]{"4"});
	 				if(cursor != null && cursor.moveToNext()){				    
	 						data = new HomeBannerDetailData();
	 						data.setBid(cursor.getString(cursor.getColumnIndex("bid")));
	 						data.setCategory(cursor.getInt(cursor.getColumnIndex("b_category")));
	 						data.setAction(cursor.getString(cursor.getColumnIndex("b_action")));
	 						data.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
	 						data.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	 						data.setType(cursor.getInt(cursor.getColumnIndex("btype")));
	 				}
		 		
	 			}
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}finally{
	 			if(cursor != null){
	 				cursor.close();
	 			}
	 		}
	 		return data;
	 		
	 	}

	    
	    /**
	     * Same pattern as getHomeBannerData, for rows with b_category 2; an empty list means none
	     * were found or the read failed.
	     */
	    public List<HomeBannerDetailData> getWelfareBannerData(){         
	 		List<HomeBannerDetailData> homeList = new ArrayList<HomeBannerDetailData>();
	 		Cursor cursor = null;
	 		try {
	 			if(db != null){
	 				db.beginTransaction();
	 				String sql = "select * from ad_splash_table where b_category = ?";
	 				cursor = db.rawQuery(sql, new String[]{"2"});
	 				if(cursor != null){
	 					while(cursor.moveToNext()){
	 						HomeBannerDetailData item = new HomeBannerDetailData();
	 						item.setBid(cursor.getString(cursor.getColumnIndex("bid")));
	 						item.setCategory(cursor.getInt(cursor.getColumnIndex("b_category")));
	 						item.setAction(cursor.getString(cursor.getColumnIndex("b_action")));
	 						item.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
	 						item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	 						item.setType(cursor.getInt(cursor.getColumnIndex("btype")));
	 						homeList.add(item);
	 					}
	 				}
		 		db.setTransactionSuccessful();
	 			}
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}finally{
	 			db.endTransaction();
	 			if(cursor != null){
	 				cursor.close();
	 			}
	 		}
	 		return homeList;
	 		
	 	}

}

/*
 * Wraps one SQLite connection behind integer status codes instead of exceptions. open resolves the
 * path and opens or creates the file. The write methods return 0 on success, 4 when no connection
 * is open, 10 on a constraint violation and a method-specific code on other failures, while the
 * query methods return a Cursor or null. Each failure stores the exception message, which
 * takeLastError hands out once and then clears. open must succeed before the other calls can work,
 * and close releases the connection.
 */
package com.velritix.basiccore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * SQLite storage.
 */
public final class SqliteStore
{
    /// <summary>
    /// 接続オブジェクトですよ
    /// </summary>
	private SQLiteDatabase db;
    /// <summary>
    /// 最後にセットされたエラーメッセージを保持しておくメモリです
    /// </summary>
	private String lastError;
	public ArrayRef arrayRef;
	
    /// <summary>
    /// 未接続状態で初期化します
    /// </summary>
	SqliteStore() {
		db = null;
		lastError = null;
		arrayRef = null;
	}
    /// <summary>
    /// 接続オブジェクトがですね生成されている場合はtrueを返しますよ
    /// </summary>
	private boolean isConnected() {
        return null!=db;
    }
    /// <summary>
    /// 指定したデータベースへの接続をですね開きます
    /// </summary>
    /// <param name="dbName">パスですよ</param>
    /// <returns>0 正常
    //        1 すでに接続
    //        2 接続に失敗
    /// </returns>
	public final int open(String dbName) {
    	// The path is resolved and lastError cleared on every call, even one that returns 1
    	// because a connection is already open.
    	dbName = PathHelper.resolvePath(dbName);
        lastError = null;
        if (isConnected()) return 1;
        File database = new File(dbName);
        try{
        	// openOrCreateDatabase creates the file if it is missing; when it throws, db stays
        	// null, so later calls keep returning 4.
        	db = SQLiteDatabase.openOrCreateDatabase(database, null);
        }catch(Exception err) {
        	lastError = err.getMessage();
			return 2;
        }
        return 0;
    }
    /// <summary>
    /// 接続を切断しますよ
    /// </summary>
    /// <returns>
    /// 0 正常
    /// 3 切断に失敗
    /// </returns>
    public final int close() {
    	// With no open connection this still returns 0; when close throws, db is left set and the
    	// method returns 3.
    	if(null != db) {
	    	try{
	    		db.close();
	    	}catch(Exception err) {
	    		lastError = err.getMessage();
				return 3;
	    	}
    	}
		db = null;
		return 0;
	}
    /// <param name="tableName">テーブル名ですよ</param>
    /// <returns>
    /// 0 正常
    /// 4 データベース接続されていない
    /// 6 失敗 エラーメッセージをとり漁れ
    /// </returns>
    public final int dropTable(String tableName) {
        // The name is joined into the SQL text unquoted, so it must be a valid identifier; the
        // status codes come from execute.
        return this.execute("DROP TABLE IF EXISTS " + tableName);
    }
    /// <param name="sqlStr">NON-SELECTですよ</param>
    /// <returns>
    /// 0 正常
    /// 4 データベース接続されていない
    /// 6 失敗 エラーメッセージをとり漁れ
    /// 10 constraintダメ
    /// </returns>
    public final int execute(String sqlStr) {
    	if(!isConnected())return 4;
	    try{
	    	// execSQL runs a single statement that returns no rows.
	    	db.execSQL(sqlStr);
	    }catch(SQLiteConstraintException err) {
	    	lastError = err.getMessage();
	    	return 10;
	    }catch(Exception err) {
	    	lastError = err.getMessage();
			return 6;
	    }
        return 0;
    }
    /// <param name="targetTableName">テーブル名ですよ</param>
    /// <param name="itemList">フィールドリストですよ</param>
    /// <returns>
    /// 0 正常
    /// 4 データベース接続されていない
    /// 5 フィールドが0
    /// 6 失敗 エラーメッセージをとり漁れ
    /// </returns>
    public final int createTable(String targetTableName, ArrayList<String>itemList) {
    	// An empty list returns 5 before the connection is checked. For ["name","age"] the text
    	// becomes "CREATE TABLE t ( _id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT , age TEXT
    	// )".
    	if(itemList.size()<= 0) return 5;
    	String sql = "CREATE TABLE " + targetTableName + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT";
    	int size = itemList.size();
    	for(int i =0;i<size;++i){
    		sql += " , " +  itemList.get(i) + " TEXT";
    	}
    	sql += " )";
        return this.execute(sql);
    }
    /// <param name="targetTableName">テーブル名ですよ</param>
    /// <param name="initialValues">値ですよname=value[]です</param>
    /// <returns>
    /// 0 正常
    /// 4 データベース接続されていない
    /// 7 失敗 エラーメッセージをとり漁れ
    /// 10 constraintダメ
    /// </returns>
    public final int insert(String targetTableName, ContentValues initialValues) {
    	if(!isConnected())return 4;
    	try{
    		// insertOrThrow raises on failure instead of returning -1, which lets constraint
    		// errors map to 10; the new row id is discarded.
    		db.insertOrThrow(targetTableName, null, initialValues);
    	}catch(SQLiteConstraintException err) {
    		lastError = err.getMessage();
    	 	return 10;
    	}catch(Exception err) {
    		lastError = err.getMessage();
    	 	return 7;
	    }
    	return 0;
    }
    /// <param name="targetTableName">テーブル名ですよ</param>
    /// <param name="where">条件ですよ</param>
    /// <returns>
    /// 0 正常
    /// 4 データベース接続されていない
    /// 8 失敗 エラーメッセージをとり漁れ
    /// 10 constraintダメ
    /// </returns>
    public final int update(String targetTableName, String where, ContentValues targetValues) {
    	if(!isConnected())return 4;
    	try{
    		// where is passed with no bound arguments, so any values must be written into it; the
    		// number of changed rows is not returned.
    		db.update(targetTableName, targetValues, where, null);
    	}catch(SQLiteConstraintException err) {
    		lastError = err.getMessage();
    	 	return 10;
    	}catch(Exception err) {
    		lastError = err.getMessage();
    	 	return 8;
	    }
    	return 0;
    }
    /// <param name="targetTableName">テーブル名ですよ</param>
    /// <param name="where">条件ですよ</param>
    /// <returns>
    /// 0 正常
    /// 4 データベース接続されていない
    /// 9 失敗 エラーメッセージをとり漁れ
    /// 10 constraintダメ
    /// </returns>
    public final int delete(String targetTableName, String where) {
    	if(!isConnected())return 4;
    	try{
    		// As in the platform API, a null where deletes every row of the table.
    		db.delete(targetTableName, where, null);
    	}catch(SQLiteConstraintException err) {
    		lastError = err.getMessage();
    	 	return 10;
    	}catch(Exception err) {
    		lastError = err.getMessage();
    	 	return 9;
	    }
    	return 0;
    }
    /// <returns>最後にセットされたエラーメッセージを返します！
    /// このときエラーバッファ内のエラーメッセージはクリアされます
    ///</returns>
    public final String takeLastError() {
        // Reading consumes the message, so a second call returns null until another failure.
        String err = lastError;
        lastError = null;
        return err;
    }
    /// <summary>
    /// DBから値を取れ;
    /// </summary>
    /// <returns>
    /// Cursor
    /// </returns>
    public final Cursor query(String targetTableName, String where, String orderBy, String[] targetFields) {
        if(!isConnected())return null;
	    try{
	    	// A null targetFields selects all columns. The caller owns the returned Cursor and
	    	// must close it; null means either no connection or an error, and only the error case
	    	// sets lastError.
	    	return db.query(targetTableName, targetFields, where, null, null, null, orderBy);
	    }catch(Exception err) {
                lastError = err.getMessage();
	    }
        return null;
    }
    /// <summary>
    /// DBからSQLを使って値を取れ;
    /// </summary>
    /// <returns>
    /// Cursor
    /// </returns>
    public final Cursor rawQuery(String sql) {
        if (!isConnected()) return null;
	    try {
	    	return db.rawQuery(sql, null);
	    } catch (Exception err) {
	            lastError = err.getMessage();
	    }
        return null;
    }
    
	public static boolean isOpen(android.database.Cursor cur) {
		if(null==cur) {
			return false;
		}
		// A null cursor counts as not open.
		return !cur.isClosed();
	}
}

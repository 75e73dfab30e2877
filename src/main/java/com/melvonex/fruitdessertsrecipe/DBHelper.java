/*
 * Keeps a single install-status value in table installstatus of recipeworld.db, always under id 1:
 * inserttodb adds that row, updatedb replaces it, and getData and numberOfRows read it back.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	 public static final String DATABASE_NAME       = "recipeworld.db";
	 public static final String CONTACTS_TABLE_NAME = "installstatus";
	 public static final String CONTACTS_COLUMN_ID  = "id";
	 public static final String CONTACTS_COLUMN_VAL = "val";
	
	public DBHelper(Context context)
	 {
	  super(context, DATABASE_NAME , null, 1);
	 }
	
	@Override
	 public void onCreate(SQLiteDatabase db)
	 {
	  db.execSQL(
	  "create table " + CONTACTS_TABLE_NAME +
	  " (id integer primary key, val integer)"
	  );
	 }
	 
	@Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	 {
	  // Dropping and recreating the table on upgrade discards the stored value.
	  db.execSQL("DROP TABLE IF EXISTS "+CONTACTS_TABLE_NAME);
	  onCreate(db);
	 }
	 
	 public boolean inserttodb(int cntid, String cntVal)
	 {
	  SQLiteDatabase db = this.getWritableDatabase();
	  ContentValues contentValues = new ContentValues();
	  // The id is fixed at 1 and cntid is ignored; once row 1 exists, a second insert hits the
	  // primary key and is rejected, yet the method still returns true.
	  contentValues.put(CONTACTS_COLUMN_ID, 1);
	  // The val column has INTEGER affinity, so numeric text such as "1" is stored as the integer
	  // 1.
	  contentValues.put(CONTACTS_COLUMN_VAL, cntVal);
	
	  db.insert(CONTACTS_TABLE_NAME, null, contentValues);
	  return true;
	 }
	 
	 public boolean updatedb(int cntid/*not used*/, String cntVal)
	 {
	  SQLiteDatabase db = this.getWritableDatabase();
	  // Deleting row 1 before inserting makes this a replace, so it works whether or not the row
	  // already exists.
	  db.delete(CONTACTS_TABLE_NAME, CONTACTS_COLUMN_ID+" = ?", new String[] { String.valueOf(1)});
	
	  ContentValues contentValues = new ContentValues();
	  contentValues.put(CONTACTS_COLUMN_ID, 1);
	  contentValues.put(CONTACTS_COLUMN_VAL, cntVal);
	  db.insert(CONTACTS_TABLE_NAME, null, contentValues);

	  return true;
	 }
	
	 public Cursor getData(int id)
	 {
	  SQLiteDatabase db = this.getReadableDatabase();
	  // The caller owns the returned cursor and must close it.
	  Cursor res =  db.rawQuery( "select * from "+CONTACTS_TABLE_NAME+" where id="+id, null );
	  return res;
	 }
	 
	 public int numberOfRows()
	 {
	  SQLiteDatabase db = this.getReadableDatabase();
	  int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
	  return numRows;
	 }
}

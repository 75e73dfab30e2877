/*
 * Manages the SQLite database recipebase with four tables: saved recipes, shopping-list
 * ingredients keyed by recipe, cached responses keyed by URL, and kitchen timers. Each method
 * fetches the helper's database, runs one query or write, and maps rows to or from Contact using
 * the field group that matches the table. Several writers close the database afterwards, and
 * SQLiteOpenHelper reopens it on the next getReadableDatabase or getWritableDatabase call. Count
 * methods such as getIngCount are paired with the writers by callers, because the tables allow
 * duplicates everywhere except on primary keys.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number triggers onUpgrade; tables created earlier keep their rows and their old
	 * columns, and only missing tables are added.
	 */
	private static final int DATABASE_VERSION  = 3;  
	private static final String DATABASE_NAME  = "recipebase";  
	/**
	 * Favourites table; id is an INTEGER PRIMARY KEY supplied by the caller, so a recipe can be
	 * stored once.
	 */
	private static final String TABLE_CONTACTS = "recipe";  
	private static final String KEY_ID         = "id";
	private static final String KEY_NAME       = "name";
	private static final String KEY_IMG        = "imageurl";
	private static final String KEY_DUR        = "duration";
	private static final String KEY_ING        = "ingrediants";
	private static final String KEY_DIR        = "directions";
	private static final String KEY_SER        = "servings";
	private static final String KEY_CAL        = "calory";
	private static final String KEY_NUT        = "nutfacts";
	
	/**
	 * sid is an INTEGER PRIMARY KEY assigned by SQLite when omitted, so one recipe id may own many
	 * ingredient rows.
	 */
	private static final String TABLE_CONTACTS2 = "shoppinglist";  
	private static final String KEY_SID2        = "sid";
	private static final String KEY_ID2         = "id";
	private static final String KEY_NAME2       = "name";
	private static final String KEY_ING2        = "ingrediant";
	
	/**
	 * No key or unique constraint, so the same URL can be stored more than once.
	 */
	private static final String TABLE_CONTACTS3 = "offlinestore";  
	private static final String KEY_URL3        = "url";
	private static final String KEY_RESPONSE3   = "response";
	
	/**
	 * AUTOINCREMENT means ids of deleted timers are never handed out again.
	 */
	private static final String TABLE_CONTACTS4 = "kitchentimer";  
	private static final String KEY_ID4         = "id";
	private static final String KEY_SETTIME4    = "settime";
	private static final String KEY_RINGTIME4   = "ringtime";
	private static final String KEY_NOTE4       = "note";
	
	public DatabaseHandler(Context context) {  
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);  
	}  
	
	@Override
	public void onCreate(SQLiteDatabase db) {  
		//Favourites
	    String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"+ KEY_NAME + " TEXT," + KEY_IMG + " TEXT," + KEY_DUR + " TEXT," + KEY_ING + " TEXT," + KEY_DIR + " TEXT," + KEY_SER + " TEXT," + KEY_CAL + " TEXT," + KEY_NUT + " TEXT" + ")";  
	    db.execSQL(CREATE_CONTACTS_TABLE); 
	    
	    //Shopping List
	    CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS2 + "(" + KEY_SID2 + " INTEGER PRIMARY KEY,"+ KEY_ID2 + " TEXT," +KEY_NAME2 + " TEXT," + KEY_ING2 + " TEXT" + " )";  
	    db.execSQL(CREATE_CONTACTS_TABLE); 
	    
	    //Offline Storage
	    CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS3 + "(" + KEY_URL3 + " TEXT," +KEY_RESPONSE3 + " TEXT" + ")";  
	    db.execSQL(CREATE_CONTACTS_TABLE); 
	    
	    //Kitchen Timer
	    CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS4 + "(" + KEY_ID4 + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+ KEY_SETTIME4 + " VARCHAR," + KEY_RINGTIME4 + " VARCHAR," + KEY_NOTE4 + " VARCHAR" + ")";  
	    db.execSQL(CREATE_CONTACTS_TABLE);    
	}

	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
	     // Running onCreate again does no harm because every statement uses CREATE TABLE IF NOT
	     // EXISTS.
	     onCreate(db);  
	}  
	
	//Add Contact
	void addContact(Contact contact) {  
	    SQLiteDatabase db = this.getWritableDatabase();  
	    ContentValues values = new ContentValues();  
	    // The caller chooses the key; a duplicate id makes insert return -1, which is discarded,
	    // leaving the existing row unchanged.
	    values.put(KEY_ID, contact.getID());  
	    values.put(KEY_NAME, contact.getName());
	    values.put(KEY_IMG, contact.getImageurl());
	    values.put(KEY_DUR, contact.getDuration());
	    values.put(KEY_ING, contact.getIngrediants());
	    values.put(KEY_DIR, contact.getDirections());
	    values.put(KEY_SER, contact.getServings());
	    values.put(KEY_CAL, contact.getCalory());
	    values.put(KEY_NUT, contact.getNutfacts());
	 
	    db.insert(TABLE_CONTACTS, null, values);  
	    // Closing here is undone by the next getWritableDatabase or getReadableDatabase call,
	    // which reopens it.
	    db.close(); 
	}
	
	//Get Contact
	Contact getContact(int id) {  
	    // Requires a row with this id: with none, moveToFirst fails and getString throws.
	    SQLiteDatabase db = this.getReadableDatabase();  
	 
	    Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID, KEY_NAME, KEY_IMG, KEY_DUR, KEY_ING, KEY_DIR,KEY_SER, KEY_CAL,KEY_NUT}, KEY_ID + "=?",  
	            new String[] { String.valueOf(id) }, null, null, null, null);  
	    if (cursor != null)  
	        cursor.moveToFirst();  
	 
	    // Indexes follow the projection order above, with the key parsed from its text form.
	    Contact contact = new Contact(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4), cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8));  
	    cursor.close();
	    return contact;  
	}
	
	//Get All Contacts
	public List<Contact> getAllContacts() {  
	    List<Contact> contactList = new ArrayList<Contact>();  
	    String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;  
	    // SELECT * relies on the creation order of columns, id first and nutfacts at index 8; an
	    // empty table gives an empty list.
	    SQLiteDatabase db = this.getWritableDatabase();  
	    Cursor cursor = db.rawQuery(selectQuery, null);  
	    if (cursor.moveToFirst()) {  
	        do {  
	            Contact contact = new Contact();  
	            contact.setID(Integer.parseInt(cursor.getString(0)));  
	            contact.setName(cursor.getString(1)); 
	            contact.setImageurl(cursor.getString(2)); 
	            contact.setDuration(cursor.getString(3));	            
	            contact.setIngrediants(cursor.getString(4));	            
	            contact.setDirections(cursor.getString(5));	            
	            contact.setServings(cursor.getString(6));
	            contact.setCalory(cursor.getString(7));	            
	            contact.setNutfacts(cursor.getString(8));
	            contactList.add(contact);  
	        } while (cursor.moveToNext());  
	    }  
	    cursor.close();
	 
	    return contactList;  
	}
	
	//Update Contact
	public int updateContact(Contact contact) {  
	    // Rewrites every column except id and returns the number of rows changed, 0 when no row
	    // has this id.
	    SQLiteDatabase db = this.getWritableDatabase();  
	 
	    ContentValues values = new ContentValues();  
	    values.put(KEY_NAME, contact.getName());
	    values.put(KEY_IMG, contact.getImageurl());
	    values.put(KEY_DUR, contact.getDuration());
	    values.put(KEY_ING, contact.getIngrediants());
	    values.put(KEY_DIR, contact.getDirections());
	    values.put(KEY_SER, contact.getServings());
	    values.put(KEY_CAL, contact.getCalory());
	    values.put(KEY_NUT, contact.getNutfacts());
	 
	        // updating row  
	    return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",  
	            new String[] { String.valueOf(contact.getID()) });  
	}
	
	//Delete Contact
	public void deleteContact(Contact contact) {  
	    SQLiteDatabase db = this.getWritableDatabase();  
	    db.delete(TABLE_CONTACTS, KEY_ID + " = ?",  
	            new String[] { String.valueOf(contact.getID()) });  
	    db.close();  
	}
	
	//Get Favourites Count
	public int getContactsCount() {  
	   // Counts by fetching every favourite row and reading the cursor size.
	   String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;  
	   SQLiteDatabase db = this.getReadableDatabase();  
	   Cursor cursor = db.rawQuery(countQuery, null);  
	   int count = cursor.getCount();
	   cursor.close(); 
	   return count;  
	}
	
	//Add to Ingrediants Table
	void addIng(Contact contact) {  
	    SQLiteDatabase db = this.getWritableDatabase();  
	    ContentValues values = new ContentValues();  
	    // sid is left out so SQLite assigns the next row key; nothing stops a duplicate recipe id
	    // and ingredient pair.
	    values.put(KEY_ID2, contact.getID2()); 
	    values.put(KEY_NAME2, contact.getName2()); 
	    values.put(KEY_ING2, contact.getIng2()); 

	    db.insert(TABLE_CONTACTS2, null, values);  
	    db.close(); 
	}
	
	//Get Recipes in Shopping List
	public List<Contact> getAllrecipes() {  
	    List<Contact> contactList = new ArrayList<Contact>();  
	    // One entry per distinct recipe id and name pair; only _id2 and _name2 are set on each
	    // Contact.
	    String selectQuery = "SELECT DISTINCT id,name FROM " + TABLE_CONTACTS2+" ORDER BY sid DESC";  
	    SQLiteDatabase db = this.getWritableDatabase();  
	    Cursor cursor = db.rawQuery(selectQuery, null);  
	    if (cursor.moveToFirst()) {  
	        do {  
	            Contact contact = new Contact();  
	            contact.setID2(cursor.getString(0));	 
	            contact.setName2(cursor.getString(1));	            
	            contactList.add(contact);  
	        } while (cursor.moveToNext());  
	    }  
	    cursor.close();
	 
	    return contactList;  
	}	
	
	//Get Ingrediants for Recipe
	public List<Contact> getAllIngs(String id) {  
	    List<Contact> contactList = new ArrayList<Contact>();  
	    String selectQuery = "SELECT sid,ingrediant FROM " + TABLE_CONTACTS2 + " WHERE "+KEY_ID2+" = ?";  
	    SQLiteDatabase db = this.getWritableDatabase();  
	    // The recipe id is bound as a parameter, so quotes in it need no escaping.
	    Cursor cursor = db.rawQuery(selectQuery, new String[]{id}); 
	    
	    if (cursor.moveToFirst()) {  
	        do {
	            Contact contact = new Contact();  
	            // sid comes back as text and is parsed, giving each ingredient the key that getIng
	            // looks up.
	            contact.setSID2(Integer.parseInt(cursor.getString(0)));
	            contact.setIng2(cursor.getString(1));
	            contactList.add(contact);  
	        } while (cursor.moveToNext());  
	    }  
	    cursor.close();
	 
	    return contactList;  
	}
	
	//Get Ingrediants
	String getIng(int id) {  
	    // Looks up one ingredient by sid with the same precondition as getContact: a missing sid
	    // throws when reading the empty cursor.
	    SQLiteDatabase db = this.getReadableDatabase();  
	 
	    Cursor cursor = db.query(TABLE_CONTACTS2, new String[] {KEY_ING2}, KEY_SID2 + "=?",  
	            new String[] { String.valueOf(id) }, null, null, null, null);  
	    if (cursor != null)  
	        cursor.moveToFirst();  
	 
	    String ing = cursor.getString(0);
	    cursor.close();
	    return ing;  
	}	 
	
	//Delete Ingrediants
	public void deleteIngs(String id) {   
	    SQLiteDatabase db = this.getWritableDatabase();  
	    // Removes the whole shopping-list entry of one recipe, every ingredient row with that
	    // recipe id.
	    db.delete(TABLE_CONTACTS2, KEY_ID2 + " = ?",  
	            new String[] { id });  
	    db.close();  
	}
	
	//Delete Ingrediants2
	public void deleteIng(String id) {   
	    SQLiteDatabase db = this.getWritableDatabase();  
	    // Here the argument is compared with the ingrediant column, so it removes that ingredient
	    // from every recipe.
	    db.delete(TABLE_CONTACTS2, KEY_ING2 + " = ?",  
	            new String[] { id });  
	    db.close();  
	}
	
	//Delete Ingrediants2
	public void deleteIng(String id,String ing) {   
	    SQLiteDatabase db = this.getWritableDatabase();  
	  	    // Both columns must match; every duplicate of the pair goes at once, which leaves
	  	    // getIngCount at 0 afterwards.
	  	    db.delete(TABLE_CONTACTS2, KEY_ID2+" = ? AND "+KEY_ING2 + " = ?",  
	            new String[] { id,ing });
	  	    
	    db.close();  
	}
	
	//Check Ingrediants 
	public int getIngCount(String id,String ing) {  
	    SQLiteDatabase db = this.getReadableDatabase()
	    		           ;  
	    String countQuery = "SELECT  * FROM " + TABLE_CONTACTS2 + " WHERE "+KEY_ID2+" = ? AND "+KEY_ING2+" = ?";  
	    // Returns how many rows match, e.g. 2 after the same pair was added twice;
	    // CustomIngAdapter only tests for greater than 0.
	    Cursor cursor = db.rawQuery(countQuery, new String[]{id, ing});  
	    int count = cursor.getCount();
	    cursor.close();
	    return count;  
	}
	
	//Count Recipes
	public int getrecipeCount(String id) {  
	    SQLiteDatabase db = this.getReadableDatabase()
	    		           ;  
	    String countQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE "+ KEY_ID + " = ?";  
	    Cursor cursor = db.rawQuery(countQuery, new String[]{id});  
	    // At most 1, since id is the primary key of the recipe table.
	    int count = cursor.getCount();
	    cursor.close();
	    return count;  
	}
	  
	//Add Offline
	void addoffline(Contact contact) {  
	    SQLiteDatabase db = this.getWritableDatabase();  
	    ContentValues values = new ContentValues();  
	    values.put(KEY_URL3, contact.getURL3()); 
	    values.put(KEY_RESPONSE3, contact.getRESPONSE3()); 

	    // Stores the pair as given; saving a URL again adds a second row instead of replacing the
	    // first.
	    db.insert(TABLE_CONTACTS3, null, values);  
	    db.close(); 
	}	
	
	//Get Response
	String getResponse(String url) {  
	    // Call only when getResponseCount is above 0; with duplicates, the cursor's first row is
	    // returned.
	    SQLiteDatabase db = this.getReadableDatabase();  
	 
	    Cursor cursor = db.query(TABLE_CONTACTS3, new String[] {KEY_RESPONSE3}, KEY_URL3 + "=?",  
	            new String[] { url }, null, null, null, null);  
	    if (cursor != null)  
	        cursor.moveToFirst();  
	 
	    String response = cursor.getString(0);
	    cursor.close();
	    return response;  
	}
	
	//Delete Response
	public void deleteResponse(String url) {   
	    SQLiteDatabase db = this.getWritableDatabase();  
	    // Removes every cached row for the URL, duplicates included.
	    db.delete(TABLE_CONTACTS3, KEY_URL3 + " = ?",  
	            new String[] { url });  
	    db.close();  
	}
	
	//Get Response Count
	public int getResponseCount(String url) {  
	    SQLiteDatabase db = this.getReadableDatabase();  
	    String countQuery = "SELECT  * FROM " + TABLE_CONTACTS3 + " WHERE "+KEY_URL3+" = ?";  
	    Cursor cursor = db.rawQuery(countQuery, new String[]{url});  
	    int count = cursor.getCount();
	    cursor.close();
	    return count;  
	}

	//Add Timer
	String addkitchentimer(String settime, String ringtime, String note) {  
	    SQLiteDatabase db = this.getWritableDatabase();  
	    ContentValues values = new ContentValues();  
	    values.put(KEY_SETTIME4, settime);
	    values.put(KEY_RINGTIME4, ringtime);
	    values.put(KEY_NOTE4, note);

	    // Insert first, then read MAX(id) on the same connection to return the new timer's key as
	    // text.
	    db.insert(TABLE_CONTACTS4, null, values);

	    // With AUTOINCREMENT the newest id is the largest: after timers 1, 2 and 3 and deleting 3,
	    // the next insert gets 4 and MAX(id) returns "4".
	    Cursor cur = db.query(TABLE_CONTACTS4,new String[] {"MAX(id)"}, null, null, null, null, null);
	    cur.moveToFirst();
	    String max_id = cur.getString(0);
	    cur.close();
	    
	    db.close(); 
	    
	    return max_id;
	}		
	
	//Delete Timer
	public void deletetimer(String id) {   
	    SQLiteDatabase db = this.getWritableDatabase();  
	    // SQLite converts the text id to an integer for the comparison with the INTEGER key.
	    db.delete(TABLE_CONTACTS4, KEY_ID4 + " = ?",  
	            new String[] { id });  
	    db.close();  
	}
	
	//Get Timer
	public List<Contact> selecttimers() {  
	    List<Contact> contactList = new ArrayList<Contact>();  
	    // Newest timers come first because ids only grow.
	    String selectQuery = "SELECT id,settime,ringtime,note FROM " + TABLE_CONTACTS4+" ORDER BY id DESC";  
	    SQLiteDatabase db = this.getWritableDatabase();  
	    Cursor cursor = db.rawQuery(selectQuery, null);  
	    if (cursor.moveToFirst()) {  
	        do {  
	            Contact contact = new Contact();  
	            // Rows are read by index in the order id, settime, ringtime, note given in the
	            // select list.
	            contact.setID4(Integer.parseInt(cursor.getString(0)));
	            contact.setSETTIME4(cursor.getString(1));	 
	            contact.setRINGTIME4(cursor.getString(2));	            
	            contact.setNOTE4(cursor.getString(3));            
	            contactList.add(contact);  
	        } while (cursor.moveToNext());  
	    }  
	    cursor.close();
	 
	    return contactList;  
	}	
	
}

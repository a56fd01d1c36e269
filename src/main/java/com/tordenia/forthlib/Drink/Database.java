/*
 * Wraps the drink-log table in a process-wide singleton. initDatabase builds the helper and opens
 * a writable handle, and Addlog, deleteStudent and getAllStudents all share that handle. Rows
 * become drinkdatas objects through parseStudent, which reads columns by position. initDatabase
 * has to run first, because open needs the helper it sets.
 */
package com.tordenia.forthlib.Drink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Database 
{
   
   
    private SQLiteDatabase database;
    private DBWrapper dbHelper;

    private String[] STUDENT_TABLE_COLUMNS = { 		DBWrapper.DRINKDB_ID,
												   	DBWrapper.DRINKDB_VALUE
    										 };

    
    
    /**
     * Must run before any other call; the row count it logs also runs the query path once at
     * startup.
     */
    public void initDatabase(Context context)
    {
 	   dbHelper = new DBWrapper(context);
       open();  
       List<drinkdatas> db = getAllStudents();
       Log.v("DBC", "Cup "+db.size());
    }
    
    
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
   }
	
   public void close() {
        dbHelper.close();
   }

   public drinkdatas Addlog(String text_json)
   {
	  Log.v("Database","Add "+text_json);
	  
      ContentValues values = new ContentValues();
      values.put(DBWrapper.DRINKDB_VALUE,text_json);

      long insertId = database.insert(DBWrapper.DRINKDB, null, values);
   
      // Reads the new row back by the id that insert returned, so the caller gets the id the
      // autoincrement column assigned.
      Cursor cursor = database.query(DBWrapper.DRINKDB,
    		  STUDENT_TABLE_COLUMNS, 
    		  DBWrapper.DRINKDB_ID + " = " + insertId, 
    		  null, null, null, 
    		  null);
      cursor.moveToFirst();
      drinkdatas newComment = parseStudent(cursor);
      cursor.close();
      return newComment;
   }
	
   public void deleteStudent(drinkdatas comment) 
   {
      long id = comment.getId();
      System.out.println("Comment deleted with id: " + id);
      database.delete(DBWrapper.DRINKDB, DBWrapper.DRINKDB_ID
         + " = " + id, null);
   }
   
   public List getAllStudents() {
	  List students = new ArrayList();

      // Ordering by id descending returns the newest entries first.
      Cursor cursor = database.query(DBWrapper.DRINKDB,
    		  STUDENT_TABLE_COLUMNS, null, null, null, null, DBWrapper.DRINKDB_ID+" "+"DESC");

      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
         drinkdatas student = parseStudent(cursor);
         students.add(student);
         cursor.moveToNext();
      }
      //Close 
      cursor.close();
      return students;
  }
	
   private drinkdatas parseStudent(Cursor cursor) 
   {
	   drinkdatas dlog = new drinkdatas();
       // Column indexes follow STUDENT_TABLE_COLUMNS: 0 is the id and 1 is the text.
       dlog.setId(cursor.getInt(0));
       dlog.setValue(cursor.getString(1));
       
      
      return dlog;
   }
   
   public static Database getInstance()
   {
	  return staticDatabase.instance;
   }
   
   /**
    * Holder class: the JVM builds the instance lazily, once, on the first getInstance call.
    */
   private static class staticDatabase 
   {
      private static final Database instance = new Database();
   }


}

/*
 * Creates and versions the SQLite file that holds the drink log: one table with an autoincrement
 * id and a non-null text column. onCreate runs the create statement the first time the file is
 * opened. onUpgrade drops that table and recreates it, so a version bump discards every stored
 * row.
 */
package com.tordenia.forthlib.Drink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBWrapper extends SQLiteOpenHelper {
     private static  final String DATABASE_NAME     = "DrinkLog.db";
     private static  final int    DATABASE_VERSION  = 1;
	 public static   final String DRINKDB 			= "DrinkLog";
	 public static   final String DRINKDB_ID 		= "_id";
	 public static   final String DRINKDB_VALUE     = "_name";

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table "
		      + DRINKDB + "(" + DRINKDB_ID
	      + " integer primary key autoincrement, " + DRINKDB_VALUE
	      + " text not null);";
	
	  
	  public DBWrapper(Context context) {
		    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }
	
  
	  @Override
	  public void onCreate(SQLiteDatabase database) {
		   database.execSQL(DATABASE_CREATE);
	  }
	
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		   // Dropping first lets onCreate run without hitting an existing table.
		   db.execSQL("DROP TABLE IF EXISTS " + DRINKDB);
		   onCreate(db);
  }




	

}

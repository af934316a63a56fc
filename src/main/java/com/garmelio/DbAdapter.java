/*
 * Stores one serialized Ranking object as a blob in the SQLite table data, inside a database file
 * named after the save name. open must be called before load, loadInto or save, because it creates
 * the helper and the writable handle they all use; close releases them. Reads take the first row's
 * blob and deserialize it with Java object streams. save serializes, then updates every existing
 * row, or inserts one when the table is empty.
 */
package com.garmelio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DbAdapter {
	private String dbFileName = "ghmawang.db";
	private String saveName = "gamehon";
    DbHelper dbHelper;
	final Context context;

	/**
	 * The file name comes from the save name, so "slot1" gives slot1.db; the field defaults are
	 * replaced.
	 */
	public DbAdapter(Context context, String saveGame) {

		this.context = context;
	    this.saveName = saveGame;
	    dbFileName = saveGame + ".db";
	}

	/* internal Helper class */
	private class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			// Schema version 1; a higher version makes onUpgrade drop the table and recreate it
			// empty.
			super(context, dbFileName, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table data (name text, bindata BLOB);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DbAdapter", "Upgrading db from version" + oldVersion + " to"
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS data");
			onCreate(db);
		}
	}

	SQLiteDatabase database; /* handle to SQLite DB */

	/**
	 * open()
	 * 
	 * @return Returns instance of itself setup for reading AND writing.
	 */
	public DbAdapter open() {
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	
	/**
	 * Clears ranking and copies the stored object into it, returning the number of rows found. If
	 * deserialization throws, it calls ensureLists on ranking instead and returns 0.
	 */
	public long loadInto(Ranking ranking)
	{	
		  Cursor c = database.query(true, "data", new String[] {"name", "bindata" },
		           null, null, null, null, null, null);
		  int count = c.getCount();
		  if (count > 0)  {  
			  try {
				  c.moveToFirst();
				  ByteArrayInputStream bain = new ByteArrayInputStream(c.getBlob(1));
				  ObjectInputStream oin = new ObjectInputStream(bain);
				  if (ranking != null)
					  ranking.clearLists();
				  else Log.d("DbAdapter", "no data");
				  
				  ranking.copyFrom((Ranking)oin.readObject());
		
				  bain.close();
				  oin.close();
			  } catch( Exception ex ) {
				  ranking.ensureLists();
				  Log.d("DbAdapter", "ex=" + ex);
				  count = 0;
			  }
		  } else {
			  Log.d("DbAdapter", "no db");
		  }
		  c.close();
	
		  Log.d("DbAdapter", "db end");
	
		  return count;
	}
	
	/**
	 * Returns a new Ranking built from the stored blob, or null when the table is empty or reading
	 * fails.
	 */
	public Ranking load()
	{
		  Ranking result = null;
		  
		  Cursor c = database.query(true, "data", new String[] {"name", "bindata" },
		           null, null, null, null, null, null);
		  if (c.getCount() > 0)  {    
			  try {
				  c.moveToFirst();
				  ByteArrayInputStream bain = new ByteArrayInputStream(c.getBlob(1));
				  ObjectInputStream oin = new ObjectInputStream(bain);
				  result = (Ranking)oin.readObject();
		
				  bain.close();
				  oin.close();
			  } catch( Exception ex ) {
				  Log.d("DbAdapter", "ex=" + ex);
			  }
		  } else {
			  Log.d("DbAdapter", "no db");
		  }
		  c.close();
	
		  Log.d("DbAdapter", "db end");
	
		  return result;
	}
	
	/**
	 * Returns the number of rows updated, the insert's row id, or 0 when serialization throws.
	 */
	public long save(Ranking ranking) {
		long result = 0;

		
		Cursor c = database.query(true, "data", new String[] {"name", "bindata" },
		           null, null, null, null, null, null);

		ContentValues initialValues = new ContentValues();

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(8096);
			ObjectOutputStream out = new ObjectOutputStream(bout);
			// Serializing before the row check means a failure leaves the table untouched; the
			// 8096-byte buffer only sets the initial capacity and grows as needed.
			out.writeObject(ranking);
					
			if(c.getCount() > 0) {	 
				initialValues.put("name", dbFileName);
				initialValues.put("bindata", bout.toByteArray());
				c.close();
				bout.close();
				out.close();
				Log.d("DbAdapter", "save end");
				// A null where clause overwrites every row with the new blob.
				return database.update("data", initialValues, null, null);
				
			} else {
			    initialValues.put("name", dbFileName);
			    initialValues.put("bindata", bout.toByteArray());
				c.close();
				bout.close();
				out.close();	
				Log.d("DbAdapter","save end");
				return database.insert("data", null, initialValues);
			}				
		}
		 catch (Exception ex) {
			Log.d("DbAdapter", "ex=" + ex);
			c.close();
		}
		
		Log.d("DbAdapter", "save end");
		return result;
	}
}

/*
 * Keeps one read-only SQLite handle shared by the whole process and runs raw queries on it; until
 * createSQLiteDatabase succeeds, both query methods return null.
 */
package pelsaTra.vReader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SQLiteImpl {
	
	private static SQLiteDatabase database_;
	
	public synchronized static void createSQLiteDatabase( String componentPath )
	{
		try 
		{
			// If opening fails, the exception is swallowed and database_ keeps its old value, so
			// later queries still return null.
			database_ = SQLiteDatabase.openDatabase(componentPath + "/database/sqlite.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.OPEN_READONLY);
		} 
		catch ( SQLiteException sle) 
		{
		}	
	}
	
	public synchronized static Cursor executeRequest( String request )
	{
		if( database_==null )
			return null;
		return database_.rawQuery(request, null);
	}
	
	public synchronized static Cursor executeRequest( String request, String[] args )
	{
		if( database_==null )
			return null;
		return database_.rawQuery(request, args);
	}
}

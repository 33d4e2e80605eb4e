/*
 * Opens wellaren.db at version 1 and, when the database is first created, runs the bundled SQL
 * script line by line; the read methods turn module and web rows into objects.
 */
package com.wellaren.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.learn.chinese.daily.R;
import com.wellaren.data.Module;
import com.wellaren.data.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The app's database: its schema and content come from res/raw/app.sql, one statement a line. */
public final class DbManager extends SQLiteOpenHelper {
	private final Context context;

	public DbManager(Context context) {
		// onCreate runs only when the database does not exist yet, so a changed script does not
		// reach an existing database at this version.
		super(context, "wellaren.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Scanner script = new Scanner(context.getResources().openRawResource(R.raw.app), "UTF-8");
		while (script.hasNextLine()) {
			// Each non-blank line has to be one complete statement, since execSQL runs a single
			// statement per call.
			String sql = script.nextLine().trim();
			if (!sql.isEmpty()) {
				db.execSQL(sql);
			}
		}
		script.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<Module> getModules() {
		return readModules(getReadableDatabase().rawQuery("SELECT id, guid, name, type FROM module ORDER BY id", null));
	}

	public Module getModule(long id) {
		List<Module> modules = readModules(getReadableDatabase().rawQuery(
				"SELECT id, guid, name, type FROM module WHERE id = ?", new String[] { String.valueOf(id) }));
		// An id with no matching row gives null.
		return modules.isEmpty() ? null : modules.get(0);
	}

	public Web getWebByModuleId(long moduleId) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT type, data FROM web WHERE module_id = ?",
				new String[] { String.valueOf(moduleId) });
		try {
			// Only the first matching web row is read, and no row gives null; finally closes the
			// cursor either way.
			return cursor.moveToFirst() ? new Web(cursor.getString(0), cursor.getString(1)) : null;
		} finally {
			cursor.close();
		}
	}

	private List<Module> readModules(Cursor cursor) {
		List<Module> modules = new ArrayList<Module>();
		// Columns are read by position, so every query passed in has to select id, guid, name and
		// type in that order.
		while (cursor.moveToNext()) {
			modules.add(new Module(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
		}
		cursor.close();
		return modules;
	}
}

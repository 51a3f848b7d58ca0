/*
 * Checks that the helper's upgrade path brings an old schema up to date. For each starting version
 * a separate database file is built by hand in that version's shape and passed to onUpgrade with
 * the helper's current version. Each table that must have gained columns, or must now exist, is
 * then queried for its column names.
 */
package com.galnetra.yip.database;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetra.yip.YipTestCase;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelperTest extends YipTestCase {

	/** The tables the upgrades change, as version 30 had them (none of the columns added since). */
	private static final String[] VERSION_30 = { "create table user(_id integer primary key autoincrement, mobile text)",
			"create table contacts(_id integer primary key autoincrement, fullname text)",
			"create table contactskind(_id integer primary key autoincrement, kind text)",
			"create table chathistory(_id integer primary key autoincrement, message text)",
			"create table wall(_id integer primary key autoincrement, wallitemid text)",
			"create table news(_id integer primary key autoincrement, wallitemid text)",
			"create table wallsync(_id integer primary key autoincrement, lsd long)" };

	/** What versions 31 and 32 added to it. */
	private static final String[] TO_32 = { "ALTER TABLE contacts ADD COLUMN photofromprofile integer",
			"ALTER TABLE contactskind ADD COLUMN photofromprofile integer", "ALTER TABLE wallsync ADD COLUMN lsdnews long",
			"ALTER TABLE contacts ADD COLUMN sharelocation integer",
			"create table tagsmaster(_id integer primary key autoincrement, tagname text, oyephotoid text, photouri text, photothumbnailuri text)",
			"create table usertags(_id integer primary key autoincrement, tagname text, oyeuserid text)" };

	@Test
	public void aVersion30Or32DatabaseGetsEveryColumnAddedSince() throws Exception {
		DatabaseHelper helper = DatabaseHelper.getInstance(app);
		// Opening the helper's own database first gives the version it is at now, so the upgrade
		// target follows the helper instead of a number fixed here.
		int current = helper.getWritableDatabase().getVersion();
		for (int version : new int[] { 30, 32 }) {
			// Each version gets its own file in the app's files directory, 30.db and 32.db, so the
			// second run does not start from tables the first run already upgraded.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(app.getFilesDir(), version + ".db"), null);
			for (String sql : VERSION_30) {
				db.execSQL(sql);
			}
			// Starting from 32, the upgrade must skip the statements these have already run,
			// because SQLite refuses to add a column that already exists.
			for (String sql : version == 32 ? TO_32 : new String[0]) {
				db.execSQL(sql);
			}
			helper.onUpgrade(db, version, current); // as SQLiteOpenHelper does on opening the file
			// Each row is a table name followed by the columns it must have; userlocationaccesss
			// is in neither starting schema, so the upgrade has to create it.
			String[][] added = { { "contacts", "photofromprofile", "sharelocation" }, { "contactskind", "photofromprofile" },
					{ "wallsync", "lsdnews" }, { "chathistory", "progress" }, { "user", "pushToken", "clientID", "deviceOS" },
					{ "wall", "url" }, { "news", "localurl", "url", "clientID" },
					{ "tagsmaster", "tagname", "tagdescription", "tagcompanyid", "photothumbnailuri" },
					{ "usertags", "tagname", "oyeuserid" }, { "userlocationaccesss", "fromoyeuserid", "locationshareallowed" } };
			for (String[] table : added) {
				// A query with no selection still gives a cursor whose column names describe the
				// table, even when the table has no rows.
				Cursor cursor = db.query(table[0], null, null, null, null, null, null);
				List<String> columns = Arrays.asList(cursor.getColumnNames());
				cursor.close();
				for (int i = 1; i < table.length; i++) {
					// The message names the version and the column, such as "32 news.url", so a
					// failure shows which upgrade step left it out.
					assertTrue(version + " " + table[0] + "." + table[i], columns.contains(table[i]));
				}
			}
			db.close();
		}
	}
}

/*
 * Owns the app's single SQLite file: it builds the full schema on a fresh install and migrates
 * older files in onUpgrade. On first open, SQLiteOpenHelper compares the version given to the
 * constructor with the one stored in the file and calls onCreate or onUpgrade. onCreate must
 * therefore always produce what the upgrade chain ends with. The wall, news and downloads
 * definitions are string constants built from the shared download column names, which other code
 * can also read as public statics.
 */
package com.galnetra.yip.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call and reused afterwards; the context from that first
	 * call is the one the helper keeps.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		// Version 38 is the schema level onCreate builds. Raising it makes SQLiteOpenHelper call
		// onUpgrade with the stored version on the next open, so each raise needs a matching block
		// there and the same change in onCreate.
		super(context, "YipMessender.db", null, 38);
	}

	/**
	 * Later calls return the existing helper and ignore their context argument.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// SQLiteOpenHelper runs this once, on a file with no stored version, inside its own
		// transaction; a failing statement leaves the version unset, so the next open tries again.
		db.execSQL("create table user"
				+ "(_id integer primary key autoincrement, "
				+ "fullname text , firstname text , lastname text , mobile text not null, country text , "
				+ "email text , clientID text , oyeuserid text , userID text , photouri text , oyephotoid text , status text , "
				+ "dob long , relationshipstatus text ,"
				+ "sunsign text , gender text , profession text , newscategories text , verficationCode text , currentwalletpoints integer ,"
				+ "dailyaddlength integer ,"
				+ "pushToken text ,"
				+ "deviceOS text ,"
				+ "isConfirmed integer);");
		
		db.execSQL("create table contacts"
				+ "(_id integer primary key autoincrement, "
				+ "fullname text , firstname text , lastname text , photouri text , photothumbnailuri text , photofromprofile integer, oyephotoid text , "
				+ "userID text , oscontactid text, sharelocation integer, isoyeuser integer);");
		
		// SQLite accepts any type name here: the long columns get NUMERIC affinity and the double
		// column gets REAL, so stored values still read back as numbers.
		db.execSQL("create table chathistory"
				+ "(_id integer primary key autoincrement, "
				+ "messageid text , message text , messagetype text , contenttype text , "
				+ "senderuserid text , receivinguserid text , otheruserid text , mobile text , originalMessage text , secretMessage text , groupuserid text , groupusername text , "
				+ "status text , messagecaption text , sizeOfMessage double, timeOfMessage long , messagesenderlist text , "
				+ "progress integer , "
				+"messagedatetimetosend long );");

		db.execSQL("create table contactskind"
				+ "(_id integer primary key autoincrement, "
				+ "contactsid integer ," +
				"country text , oyeuserid text , "
				+ "status text , devicetype text , devicename text , kind text , kindtype text , oyephotoid text , photofromprofile integer, imeinum text , "
				+ "photouri text , photothumbnailuri text , secretmessagepassword text , addressornumber text);");
		
		db.execSQL("create table usergroup"
				+ "(_id integer primary key autoincrement, "
				+ "groupname text , oyegroupid text , oyephotoid text , createdbyoyeuserid text , photothumbnailuri text , photouri text);");
		
		db.execSQL("create table usergroupmember"
				+ "(_id integer primary key autoincrement, "
				+ "oyegroupid text , oyeuserid text , fullname text , mobile text , localgroupid integer , localuserid integer);");
		
		db.execSQL("create table broadcastlist"
				+ "(_id integer primary key autoincrement, "
				+ "bclistname text , oyebclistid text , oyephotoid text , photouri text);");
		
		db.execSQL("create table broadcastlistmember"
				+ "(_id integer primary key autoincrement, "
				+ "oyebclistid text , oyeuserid text , localbclistid integer , localuserid integer);");
		
		db.execSQL("create table adds"
				+ "(_id integer primary key autoincrement, "
				+ "category text , punchline text , contenturi text , thunmbnailuri text , contenttype text , "
				+ "customerid text , isviewed integer , adddate long , oyeaddid text , oyeContentResourceID text , oyeThunmbNailResourceID text , walletpoints integer);");

		db.execSQL("create table offer"
				+ "(_id integer primary key autoincrement, "
				+ "category text , punchline text , contenturi text , thunmbnailuri text , contenttype text , "
				+ "oyeofferid text , oyeContentResourceID text , oyeThunmbNailResourceID text , maxquantity integer , walletpoints integer);");
		
		db.execSQL("create table offeruser"
				+ "(_id integer primary key autoincrement, "
				+ "oyeofferid text , oyeuserid text , status text , requestTime long , approveTime long , deliveryTime long);");
		
		db.execSQL(CREATE_WALL_TABLE);
		db.execSQL(CREATE_NEWS_TABLE);
		db.execSQL("create table wallsync"
				+ "(_id integer primary key autoincrement, "
				+ "lsd long , lsdnews long );");

		db.execSQL("create table usersecpass"
				+ "(_id integer primary key autoincrement, "
				+ "fromoyeuserid text , tooyeuserid text , "
				+ "hashedpassword text );");
		
		db.execSQL("create table schedulehistory"
				+ "(_id integer primary key autoincrement, "
				+ "messageid text , message text , messagetype text , contenttype text , "
				+ "senderuserid text , receivinguserid text , otheruserid text , mobile text , originalMessage text , secretMessage text , groupuserid text , groupusername text , "
				+ "status text , messagecaption text , sizeOfMessage double, timeOfMessage long );");
		
		db.execSQL("create table userblocked"
				+ "(_id integer primary key autoincrement, "
				+ "oyeuserid text , blockednumber text , blockedoyeuserid text);");

		db.execSQL(CREATE_DOWNLOADS_TABLE);
		db.execSQL("create table tagsmaster"
				+ "(_id integer primary key autoincrement, "
				+ "tagname text , oyephotoid text , photouri text , "
				+"tagcompanyid text , tagdescription text , photothumbnailuri text);");
		db.execSQL("create table usertags"
				+ "(_id integer primary key autoincrement, "
				+ "tagname text , oyeuserid text);");
		db.execSQL("create table userlocationaccesss"
				+ "(_id integer primary key autoincrement, "
				+ "fromoyeuserid text , tooyeuserid text , "
				+ "locationshareallowed integer );");

	}

	/**
	 * Each block is one version's step and runs for every old version it applies to, in order. For
	 * example, going from 35 to 38 adds the wall and news url columns, then user clientID, then user
	 * deviceOS.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Traced from 30 to 38: this block and the two blocks for 32 and 33 run, the tagsmaster
		// column step is skipped, then pushToken, the wall and news url columns, user clientID and
		// user deviceOS are added.
		if ((oldVersion == 30) && (newVersion >= 31)) {

			db.execSQL("ALTER TABLE contacts ADD COLUMN photofromprofile integer");
			db.execSQL("ALTER TABLE contactskind ADD COLUMN photofromprofile integer");
			db.execSQL("ALTER TABLE wallsync ADD COLUMN lsdnews long");
		}

		if ((oldVersion == 30 || oldVersion == 31 ) && (newVersion >= 32) ) {

			db.execSQL("ALTER TABLE contacts ADD COLUMN sharelocation integer");
			// Version 30 got lsdnews in the block above.
			if (oldVersion == 31) {
				db.execSQL("ALTER TABLE wallsync ADD COLUMN lsdnews long");
			}
			db.execSQL("create table tagsmaster"
					+ "(_id integer primary key autoincrement, "
					+ "tagname text , oyephotoid text , photouri text , "
					+"tagcompanyid text , tagdescription text , photothumbnailuri text);");
			db.execSQL("create table usertags"
					+ "(_id integer primary key autoincrement, "
					+ "tagname text , oyeuserid text);");
		}

		// Traced from 32: this block creates userlocationaccesss and adds chathistory.progress,
		// then the next block adds the two tagsmaster columns before the later column steps run.
		if ((oldVersion == 30 || oldVersion == 31 || oldVersion==32 )  && (newVersion >= 33) ) {

			db.execSQL("create table userlocationaccesss"
					+ "(_id integer primary key autoincrement, "
					+ "fromoyeuserid text , tooyeuserid text , "
					+ "locationshareallowed integer );");

			db.execSQL("ALTER TABLE chathistory ADD COLUMN progress integer");
		}

		// Every remaining block runs for each old version at or below its bound, so a new step
		// should be added last with its own bound. Versions 30 and 31 got tagsmaster above with
		// these two columns already.
		if(oldVersion>=32 && oldVersion<=33)
		{
			db.execSQL("ALTER TABLE tagsmaster ADD COLUMN tagdescription text");
			db.execSQL("ALTER TABLE tagsmaster ADD COLUMN tagcompanyid text");
		}

		// SQLite's ALTER TABLE ADD COLUMN fails when the column already exists, so each bound must
		// stop at the last version whose schema still lacked that column.
		if(oldVersion<=34)
		{
			db.execSQL("ALTER TABLE user ADD COLUMN pushToken text");
		}

		if(oldVersion<=35)
		{
			// Traced from 36: this block is skipped, and only user clientID and user deviceOS are
			// added below.
			db.execSQL("ALTER TABLE wall ADD COLUMN url text");
			db.execSQL("ALTER TABLE news ADD COLUMN localurl text");
			db.execSQL("ALTER TABLE news ADD COLUMN url text");
			db.execSQL("ALTER TABLE news ADD COLUMN clientID text");
		}

		if(oldVersion<=36)
		{
			db.execSQL("ALTER TABLE user ADD COLUMN clientID text");

		}
		// onUpgrade is only called with an old version below 38, so this bound holds for every
		// upgrade and deviceOS is always added.
		if(oldVersion<=39)
		{
			db.execSQL("ALTER TABLE user ADD COLUMN deviceOS text");

		}
	}

	/**
	 * These must stay above the create strings: static fields initialize in textual order, and
	 * because they are not final, moving them below would put null into the SQL.
	 */
	public static String DOWNLOAD_STATUS="downloadstatus";
	public static String DOWNLOADED_SIZE="downloadedsize";

	/**
	 * This matches the wall columns an upgraded file ends with; its url column is the one the step
	 * for old versions up to 35 adds.
	 */
	private static final String CREATE_WALL_TABLE = "create table wall"
			+ "(_id integer primary key autoincrement, "
			+ "category text , wallitemid text , contenturi text , thunmbnailuri text , contenttype text , "
			+ "isviewed integer , uploadedOn long , changedOn long , Itemfrom text , sub text , desc text , ups text , downs text , "
			+ "oyeContentResourceID text , username text , userphoto text , "
			+ "url text , "
			+ "commentsCount long , sizeOfMessage text , "
			+ "" + DOWNLOAD_STATUS + " integer , "
			+ "" + DOWNLOADED_SIZE + " long , "
			+ "oyeThunmbNailResourceID text );";
	
	/**
	 * Same as wall plus localurl and clientID; url, localurl and clientID are the columns the step
	 * for old versions up to 35 adds to older files.
	 */
	private static final String CREATE_NEWS_TABLE = "create table news"
			+ "(_id integer primary key autoincrement, "
			+ "category text , wallitemid text , contenturi text , thunmbnailuri text , contenttype text , "
			+ "isviewed integer , uploadedOn long , changedOn long , Itemfrom text , sub text , desc text , ups text , downs text , "
			+ "url text , "
			+ "localurl text , "
			+ "clientID text , "
			+ "oyeContentResourceID text , username text , userphoto text , "
			+ "commentsCount long , sizeOfMessage text , "
			+ "" + DOWNLOAD_STATUS + " integer , "
			+ "" + DOWNLOADED_SIZE + " long , "
			+ "oyeThunmbNailResourceID text );"; 
			
	/**
	 * Holds only the content uri and the two shared download columns; no upgrade block creates or
	 * alters this table.
	 */
	private static final String CREATE_DOWNLOADS_TABLE = "create table downloads"
			+ "(_id integer primary key autoincrement, "
			+ "contenturi text , "
			+ "" + DOWNLOAD_STATUS + " integer , "
			+ "" + DOWNLOADED_SIZE + " long  );";
}

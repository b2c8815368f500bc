/*
 * Owns the app's single SQLite database "Messages". The instance is built when the class loads and
 * opens the database at once, so the schema is created or migrated before any caller gets a
 * handle. New installs get seven tables from onCreate. Upgrades and downgrades both go through
 * onUpgrade, which adds the tables the stored version lacks, drops and recreates the group message
 * table, and marks every known group for a fresh message fetch.
 */
package com.belravan.unnayan.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.contract.GroupMemberContract;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MediaDownloadContract;
import com.belravan.unnayan.contract.MediaUploadContract;
import com.belravan.unnayan.contract.MessageSeenContract;
import com.belravan.unnayan.contract.ProfileContract;
import com.belravan.unnayan.contract.RemoteLoggerContract;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.GroupChatUtility.GroupMessageLoadAndSeenHandler;

import java.sql.SQLException;

public class MessageDbHelper extends SQLiteOpenHelper {


    /**
     * Schema numbers that onUpgrade compares against oldVer; there is no version 7, and the
     * database is opened at NEW_DATABASE_VERSION_FOB_COLUMN.
     */
    public static final int DATABASE_VERSION = 2;
    public static final int NEW_DATABASE_VERSION = 3;
    public static final int NEW_DATABASE_VERSION_MEDIA = 4;
    public static final int NEW_DATABASE_VERSION_UPLOAD_MEDIA = 5;
    public static final int NEW_DATABASE_VERSION_REMOTE_LOGGER = 6;
    public static final int NEW_DATABASE_VERSION_FOB_COLUMN = 8;
    public static final String DATABASE_NAME = "Messages";
    /**
     * Built during class initialization, so Belravan.getInstance() must already return the
     * application context when this class is first touched.
     */
    private static final MessageDbHelper instance = new MessageDbHelper();

    private SQLiteDatabase myWritableDataBase;
    private SQLiteDatabase myReadableDataBase;

    private MessageDbHelper() {
        super(Belravan.getInstance(), DATABASE_NAME, null, NEW_DATABASE_VERSION_FOB_COLUMN);

        // getWritableDatabase is what triggers onCreate, onUpgrade or onDowngrade.
        // getReadableDatabase then returns the same open database unless it could only be opened
        // read-only.
        myWritableDataBase = this.getWritableDatabase();
        myReadableDataBase = this.getReadableDatabase();
    }
    public static MessageDbHelper getInstance() {
        return instance;
    }

    public SQLiteDatabase getMyWritableDataBase() {
        return myWritableDataBase;
    }

    public SQLiteDatabase getMyReadableDataBase() {
        return myReadableDataBase;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(GroupMessageContract.CREATE_TABLE);
        sqLiteDatabase.execSQL(ProfileContract.CREATE_TABLE);
        sqLiteDatabase.execSQL(MessageSeenContract.CREATE_TABLE);
        sqLiteDatabase.execSQL(GroupMemberContract.CREATE_TABLE);
        sqLiteDatabase.execSQL(MediaDownloadContract.CREATE_TABLE);
        sqLiteDatabase.execSQL(MediaUploadContract.CREATE_TABLE);
        sqLiteDatabase.execSQL(RemoteLoggerContract.CREATE_TABLE);
    }

    /**
     * For example, a database at version 4 opened at 8 enters the last case: it creates the upload
     * table (4 <= 4) and the logger table (4 <= 5), then rebuilds the message table. Cases that
     * end in return skip the rebuild, and the default leaves the database untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {


        // Dispatches on the target version, not the old one. Because newVer is always 8, only the
        // last case runs for upgrades, so it creates the tables added after oldVer.
        switch (newVer) {
            case DATABASE_VERSION:
                Log.e("Old Version", Integer.toString(oldVer) + "->" + Integer.toString(newVer));
                return;
            case NEW_DATABASE_VERSION:
                sqLiteDatabase.execSQL(GroupMemberContract.CREATE_TABLE);
                Log.e("Old Version", Integer.toString(oldVer) + "->" + Integer.toString(newVer));
                return;
            case NEW_DATABASE_VERSION_MEDIA:
                sqLiteDatabase.execSQL(MediaDownloadContract.CREATE_TABLE);
                if (oldVer == DATABASE_VERSION)
                    sqLiteDatabase.execSQL(GroupMemberContract.CREATE_TABLE);
                return;
            case NEW_DATABASE_VERSION_UPLOAD_MEDIA:
                sqLiteDatabase.execSQL(MediaUploadContract.CREATE_TABLE);
                if (oldVer == DATABASE_VERSION) {
                    sqLiteDatabase.execSQL(GroupMemberContract.CREATE_TABLE);
                    sqLiteDatabase.execSQL(MediaDownloadContract.CREATE_TABLE);
                } else if (oldVer == NEW_DATABASE_VERSION)
                    sqLiteDatabase.execSQL(MediaDownloadContract.CREATE_TABLE);
                // fall through
            case NEW_DATABASE_VERSION_REMOTE_LOGGER:
                sqLiteDatabase.execSQL(RemoteLoggerContract.CREATE_TABLE);
                if (oldVer == DATABASE_VERSION) {
                    sqLiteDatabase.execSQL(GroupMemberContract.CREATE_TABLE);
                    sqLiteDatabase.execSQL(MediaDownloadContract.CREATE_TABLE);
                    sqLiteDatabase.execSQL(MediaUploadContract.CREATE_TABLE);
                } else if (oldVer == NEW_DATABASE_VERSION) {
                    sqLiteDatabase.execSQL(MediaDownloadContract.CREATE_TABLE);
                    sqLiteDatabase.execSQL(MediaUploadContract.CREATE_TABLE);
                } else if (oldVer == NEW_DATABASE_VERSION_MEDIA)
                    sqLiteDatabase.execSQL(MediaUploadContract.CREATE_TABLE);
                // fall through
            case NEW_DATABASE_VERSION_FOB_COLUMN:
                // Each threshold adds exactly the table introduced after oldVer: member at 3,
                // download at 4, upload at 5, logger at 6.
                if (oldVer <= DATABASE_VERSION)
                    sqLiteDatabase.execSQL(GroupMemberContract.CREATE_TABLE);
                if (oldVer <= NEW_DATABASE_VERSION)
                    sqLiteDatabase.execSQL(MediaDownloadContract.CREATE_TABLE);
                if (oldVer <= NEW_DATABASE_VERSION_MEDIA)
                    sqLiteDatabase.execSQL(MediaUploadContract.CREATE_TABLE);
                if (oldVer <= NEW_DATABASE_VERSION_UPLOAD_MEDIA)
                    sqLiteDatabase.execSQL(RemoteLoggerContract.CREATE_TABLE);
                break;
            default:
                return;
        }

        // Recreate the message table and mark every group for a fresh message fetch
        sqLiteDatabase.execSQL(GroupMessageContract.DELETE_TABLE);
        sqLiteDatabase.execSQL(GroupMessageContract.CREATE_TABLE);

        // Dropping the table discards stored messages, so each group of every parsed profile for
        // the current account gets PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET. If no profiles parse,
        // no group is marked.
        Profile[] profiles = SharedPref.getParsedProfiles(Belravan.getInstance(), SharedPref.getAccountId(Belravan.getInstance()));
        if (profiles == null)
            return;
        for (Profile profile : profiles) {
            Group[] groups = SharedPref.getParsedGroupsOnly(Belravan.getInstance(), profile.getId());
            if (groups != null)
                for (Group group : groups) {
                    SharedPref.setFetchUpdate(Belravan.getInstance(), group.getId(), GroupMessageLoadAndSeenHandler.PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET);
                }
        }

    }

    /**
     * SQLiteOpenHelper throws on downgrade by default. Here a stored version 9 opened at 8 enters
     * case 8 with every oldVer check false, so only the message table is rebuilt and the flags
     * reset.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    //Opens the test build's message database read-only
    public void openDataBase() throws SQLException {
        // Replaces the field behind getMyWritableDataBase with a read-only connection at a fixed
        // path, so later callers and close() use that connection.
        String myPath = "/data/data/com.belravan.unnayan.test/databases/" + DATABASE_NAME;
        myWritableDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Closes the handle held in the field first, since after openDataBase it is a connection the
     * helper does not track, then lets the helper close its own cached database.
     */
    @Override
    public synchronized void close() {

        if (myWritableDataBase != null)
            myWritableDataBase.close();

        super.close();

    }

}

/*
 * Manages the app's SQLite database through ORMLite with one process-wide helper instance. The
 * helper creates the User and SocialAccount tables when the database is first created and rebuilds
 * them on any version change. DAOs are created lazily and cached on the helper, and the SocialDAO
 * is handed into UserDAO so user code can also reach social accounts. close() clears those caches
 * and the singleton, so the next getHelper call builds a fresh helper.
 */
package com.milebex.zenmall.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.models.User;

import java.sql.SQLException;

public class TCDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "zenmall_app.db";
    /**
     * Raising this number makes SQLite call onUpgrade on the next open, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 2;

    //  singleton
    private static TCDatabaseHelper helper = null;

    private UserDAO userDAO = null;
    private SocialDAO socialDAO = null;

//#### CONSTRUCTOR

    private TCDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore the
     * context.
     */
    static synchronized TCDatabaseHelper getHelper(Context context) {
        if (helper == null){
            helper = new TCDatabaseHelper(context);
        }
        return helper;
    }

//#### CREATE/UPGRADE DB

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try{

            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, SocialAccount.class);

        } catch (SQLException e) {
            Log.e("ZenMall", "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource,
                          int oldVersion,
                          int newVersion) {
        try {

            // Both tables are dropped with errors ignored and then recreated empty, so stored
            // users and accounts are lost whatever oldVersion is.
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, SocialAccount.class, true);

            onCreate(db, connectionSource);

        } catch (SQLException e) {
            Log.e("ZenMall", "error upgrading db " + DATABASE_NAME + " from ver " + oldVersion);
            throw new RuntimeException(e);
        }
    }

//#### GETTERS

    public UserDAO getUserDAO() throws SQLException {
        // Built once per helper. getSocialDAO runs first, so the UserDAO shares the cached
        // SocialDAO.
        if(userDAO == null){
            userDAO = new UserDAO(getConnectionSource(), getSocialDAO());
        }
        return userDAO;
    }

    private SocialDAO getSocialDAO() throws SQLException {
        if (socialDAO == null) {
            socialDAO = new SocialDAO(getConnectionSource(), SocialAccount.class);
        }
        return socialDAO;
    }

//#### OTHER

    public void clearTables() {
        // Deletes all rows but keeps the schema; SQL errors are rethrown unchecked.
        try {

            TableUtils.clearTable(connectionSource, User.class);
            TableUtils.clearTable(connectionSource, SocialAccount.class);

        } catch (SQLException e) {
            Log.e("ZenMall", "error clearing tables in DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
        userDAO = null;
        socialDAO = null;
        helper = null;
    }

}

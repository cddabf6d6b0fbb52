/*
 * Builds the app's single SQLite helper over tag.db at schema version 1. On first creation it
 * makes the KeyValues and User tables. Everything reaches the database through getHelper, which is
 * synchronized and hands out one shared instance per application object.
 */
package com.lanvitra.tag.model;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanvitra.tag.TagApplication;

import java.sql.SQLException;

/**
 * The app's database: the key_values and users tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Shared by all callers and only read or replaced inside the synchronized getHelper.
     */
    private static DatabaseHelper helper;
    private final TagApplication application;

    private DatabaseHelper(TagApplication application) {
        super(application, "tag.db", null, 1);
        this.application = application;
    }

    /**
     * One helper for the running application.
     */
    public static synchronized DatabaseHelper getHelper() {
        TagApplication application = TagApplication.getInstance();
        // A different application instance gets a new helper, rather than one still bound to the
        // old context.
        if (helper == null || helper.application != application) {
            helper = new DatabaseHelper(application);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, KeyValues.class);
            TableUtils.createTable(connectionSource, User.class);
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so a failed table creation surfaces
            // as an unchecked error instead.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}

/*
 * Serves both as the user object read from the server and as the ORMLite row of the users table.
 * me, addOrUpdateUser and clearUsers reach that table through dao(), which asks
 * DatabaseHelper.getHelper each time. Every SQLException is caught and logged, and is never passed
 * to the caller.
 */
package com.lanvitra.tag.model;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A user as the server sends it. The logged-in user is the one row of the users table; its token
 * signs every request.
 */
@DatabaseTable(tableName = "users")
public class User implements Serializable {

    /**
     * The server's id is the primary key, so createOrUpdate replaces the row that has the same id
     * instead of adding a second one.
     */
    @DatabaseField(id = true)
    long id;

    @DatabaseField
    String name;

    @DatabaseField
    String phone;

    @DatabaseField
    String header;

    @DatabaseField
    int certificationType;

    /**
     * Only in the answers of login and register.
     */
    @DatabaseField
    String token;

    /**
     * The logged-in user, or null when nobody is.
     */
    public static User me() {
        try {
            // Returns the first row, or null when the table is empty. Keeping at most one row
            // depends on how addOrUpdateUser and clearUsers are called.
            return dao().queryBuilder().queryForFirst();
        } catch (SQLException e) {
            // A database error also returns null, so to callers it looks the same as nobody being
            // logged in.
            Log.e("User", "me", e);
            return null;
        }
    }

    public static void addOrUpdateUser(User user) {
        try {
            dao().createOrUpdate(user);
        } catch (SQLException e) {
            // Failure is only logged; the caller gets no sign that the user was not stored.
            Log.e("User", "addOrUpdateUser", e);
        }
    }

    public static void clearUsers() {
        try {
            // Deletes every row, after which me returns null.
            TableUtils.clearTable(dao().getConnectionSource(), User.class);
        } catch (SQLException e) {
            Log.e("User", "clearUsers", e);
        }
    }

    private static Dao<User, Long> dao() throws SQLException {
        // Goes through getHelper on every call, so it always uses the helper of the current
        // application.
        return DatabaseHelper.getHelper().getDao(User.class);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getCertificationType() {
        return certificationType;
    }

    public void setCertificationType(int certificationType) {
        this.certificationType = certificationType;
    }

    public String getToken() {
        return token;
    }
}

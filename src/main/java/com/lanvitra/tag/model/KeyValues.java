/*
 * Stores string settings as rows of a key_values table through ORMLite, with one row per key by
 * convention. Writers go through addString, which looks the row up with objForKey and then creates
 * or updates it. The typed adders turn their value into text first, and the typed readers parse
 * the text returned by stringForKey, falling back to a caller default when the key is absent or
 * empty. Every database call gets its DAO from DatabaseHelper.getHelper() and catches exceptions
 * by printing the stack trace, so a failure ends in a default, null or no change rather than a
 * thrown exception.
 */
package com.lanvitra.tag.model;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = "key_values")
public class KeyValues {

    /**
     * Database-generated primary key; a new object keeps 0 until it is created, which lets
     * createOrUpdate in addString tell an insert from an update.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * The column takes the field name, which is why the queries filter on the literal "key".
     */
    @DatabaseField
    private String key;

    @DatabaseField
    private String value;

    /**
     * Deletes every row except those whose key equals "firstLoad"; in SQL a row with a null key
     * fails the <> test, so it is kept too.
     */
    public static void removeAll(){
        DatabaseHelper dbHelper = DatabaseHelper.getHelper();
        try {
            Dao<KeyValues, Integer> keyValuesDao = dbHelper.getDao(KeyValues.class);
            DeleteBuilder<KeyValues, Integer> deleteBuilder = keyValuesDao.deleteBuilder();
            Where<KeyValues, Integer> where = deleteBuilder.where();
            where.ne("key","firstLoad");

            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all rows matching key, so duplicates go too; a key with no row deletes nothing.
     */
    public static void removeKey(String key) {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper();
        try {
            Dao<KeyValues, Integer> keyValuesDao = dbHelper.getDao(KeyValues.class);
            DeleteBuilder<KeyValues, Integer> deleteBuilder = keyValuesDao.deleteBuilder();
            Where<KeyValues, Integer> where = deleteBuilder.where();
            where.eq("key", key);

            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing row found by objForKey gets the new value in place, otherwise a fresh object
     * with id 0 is inserted. If objForKey hits a SQLException it returns null, so this path
     * inserts a new row.
     */
    public static void addString(String key, String value) {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper();
        try {
            KeyValues keyValues = objForKey(key);
            if (keyValues != null) {
                keyValues.setValue(value);
            } else {
                keyValues = new KeyValues();
                keyValues.setKey(key);
                keyValues.setValue(value);
            }

            Dao<KeyValues, Integer> keyValuesDao = dbHelper.getDao(KeyValues.class);
            keyValuesDao.createOrUpdate(keyValues);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is stored as decimal text, e.g. addInt(k, 42) stores "42", which intForKey parses
     * back.
     */
    public static void addInt(String key, int value) {
        String valueStr = "" + value;
        addString(key, valueStr);
    }

    public static void addLong(String key, long value) {
        String valueStr = "" + value;
        addString(key, valueStr);
    }

    /**
     * Stores "true" or "false", the spellings booleanForKey reads back.
     */
    public static void addBoolean(String key, boolean value) {
        String valueStr = "" + value;
        addString(key, valueStr);
    }

    /**
     * Returns the first row whose key matches, or null when there is none or the query fails; with
     * duplicate keys the other rows are ignored.
     */
    public static KeyValues objForKey(String key) {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper();
        KeyValues result = null;
        try {
            Dao<KeyValues, Integer> keyValuesDao = dbHelper.getDao(KeyValues.class);
            QueryBuilder<KeyValues, Integer> queryBuilder = keyValuesDao.queryBuilder();
            Where<KeyValues, Integer> where = queryBuilder.where();
            where.eq("key", key);
            result = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the stored value when a row exists, and that value may itself be null; returns
     * defaultStr when no row exists or the query throws.
     */
    public static String stringForKey(String key, String defaultStr) {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper();
        KeyValues result = null;
        try {
            Dao<KeyValues, Integer> keyValuesDao = dbHelper.getDao(KeyValues.class);
            QueryBuilder<KeyValues, Integer> queryBuilder = keyValuesDao.queryBuilder();
            Where<KeyValues, Integer> where = queryBuilder.where();
            where.eq("key", key);
            result = queryBuilder.queryForFirst();
            if (result != null) {
                Log.i("key.token", key);
                return result.getValue();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return defaultStr;
    }


    /**
     * Passes null as the default so that a missing key and an empty value both map to defaultInt;
     * other text goes to Integer.parseInt, which throws NumberFormatException for e.g. "abc" or
     * for a long beyond int range stored by addLong.
     */
    public static int intForKey(String key, int defaultInt) {
        String defaultValue = null;
        String valueStr = stringForKey(key, defaultValue);
        if (valueStr != null && !valueStr.isEmpty()) {
            return Integer.parseInt(valueStr);
        }
        return defaultInt;
    }

    /**
     * Missing or empty values give boolValue; anything else goes to Boolean.parseBoolean, so only
     * "true" in any letter case yields true and e.g. "yes" yields false.
     */
    public static boolean booleanForKey(String key,boolean boolValue){
        String valueStr = stringForKey(key,null);
        Log.i("KeyValues:","Key:"+key+",Value:"+valueStr);
        if (valueStr != null && !valueStr.isEmpty()){
            return Boolean.parseBoolean(valueStr);
        }

        return boolValue;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Key names for the methods above; each is the literal string stored in the key column.
     */
    public interface Key {
        public static final String ServerVersion = "server.version";

        public static final String DeviceTokenSaved = "device.token.saved";

        public static final String DeviceToken = "deviceToken";

        public static final String BlogCount = "blog.count";
        public static final String FanCount = "fan.count";
        public static final String PersonCount = "person.count";

        public static final String AllBadge = "all.badge";
        public static final String CommentBadge = "comment.badge";
        public static final String FanBadge = "fan.badge";

        public static final String FirstLoaded = "first.loaded";
    }

}

/*
 * Keeps the app's local data in one SQLite file: a channel catalogue (tvlist_table) with favorites
 * and an ordered ename list, saved playback times keyed by hashid, custom channel tables, and
 * browser bookmarks and history, each served by small query and update methods. The constructor
 * only names the file; the first database call creates it through onCreate or migrates it step by
 * step through onUpgrade. Most methods open the helper's database, run their statements and close
 * it before returning. isEnameSaved, isEnameInGKJL, getAllGovSave and getNum leave it open because
 * enameSave, toggleEnameSave, enameGKJL, getChByProv and updateTime call them and keep writing
 * through the same handle. Catalogue reads in getUrlsByEname, search and getChByProv drop channels
 * whose names are in the comma separated ban list from Utils.getStartBean, and single-value
 * lookups keep the last matching row.
 */
package com.alrira.fangnale.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alrira.fangnale.bean.ChannelInfoBean;
import com.alrira.fangnale.bean.CollectBean;
import com.alrira.fangnale.bean.DefChannelBean;
import com.alrira.fangnale.bean.GkjlBean;
import com.alrira.fangnale.bean.LinkBean;
import com.alrira.fangnale.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper, which creates the file in the app's database directory
     * on first open.
     */
    private static final String DB_NAME = "utu.db";
    /**
     * Raising this number makes the helper call onUpgrade on the next open of an older file, so
     * each raise needs a matching step there, handled as case (previous value).
     */
    private static final int DB_VERSION = 7;//新添了两张书签浏览历史表
    /**
     * Set only by onCreate and read only by close.
     */
    private SQLiteDatabase db;
    /**
     * Channel catalogue: ename is the key most lookups use, name is what the ban list and search
     * match, prov and types are the two grouping columns read by the tab lists, and urls holds one
     * or more addresses joined by #@. path and the id are the only columns that may be left empty.
     */
    private static final String TVLIST_TABLE = "create table tvlist_table(_id integer primary key autoincrement ,chid int not null, ename text not null , name text not null , icon text not null ,path text , prov text not null , types text not null ,urls text not null,issave text not null)";
    /**
     * Favorites as one ename per row; _id order is the display order, and enameSave and
     * toggleEnameSave check before inserting, so through them an ename appears at most once.
     */
    private static final String SAVECH_TABLE = "create table savech_table(_id integer primary key autoincrement,ename text not null)";
    /**
     * Ordered ename list maintained by enameGKJL, which deletes an existing row before
     * reinserting, so a name appears once and moves to the end.
     */
    private static final String GKJL_TABLE = "create table gkjl_table(_id integer primary key autoincrement,ename text not null)";
    /**
     * Saved time per hashid; when rows come only from updateTime there is one row per hashid.
     */
    private static final String VIDEO_TABLE = "create table video_time(_id integer primary key autoincrement ,hashid text not null, time long not null)";
    /**
     * deflist_table and test_table share the chid, name, prov and urls columns, so the getDef*
     * methods that take a table name work on either.
     */
    private static final String DEF_TABLE = "create table deflist_table(_id integer primary key autoincrement,chid int not null,name text not null, path text , prov text not null , urls text not null)";
    private static final String SAVEDEF_TABLE = "create table savedef_table(_id integer primary key autoincrement,name text not null,url text not null)";
    private static final String TEST_TABLE="create table test_table(_id integer primary key autoincrement,chid int not null,name text not null, prov text not null , urls text not null)";
    private static final String DOWNLOAD_TABLE="create table download_table(_id integer primary key autoincrement,name text not null,url text not null,status text not null)";
    /**
     * Bookmarks and history share the same layout, so both are read into LinkBean the same way.
     */
    private static final String WEB_SAVE_TABLE="create table web_save_table(_id integer primary key autoincrement,title text not null,link text not null,time long not null)";
    private static final String WEB_RECORD_TABLE="create table web_record_table(_id integer primary key autoincrement,title text not null,link text not null,time long not null)";

    /**
     * Only records file name and version; the file is opened, created or upgraded lazily on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs once, when the file does not exist yet, and builds every table of the current schema,
     * so a fresh install never passes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        db.execSQL(TVLIST_TABLE);
        db.execSQL(SAVECH_TABLE);
        db.execSQL(VIDEO_TABLE);
        db.execSQL(DEF_TABLE);
        db.execSQL(GKJL_TABLE);
        db.execSQL(SAVEDEF_TABLE);
        db.execSQL(TEST_TABLE);
        db.execSQL(DOWNLOAD_TABLE);
        db.execSQL(WEB_SAVE_TABLE);//7 增加
        db.execSQL(WEB_RECORD_TABLE);
    }

    /**
     * Applies one step per version, where step i moves the schema from version i to i+1. Example:
     * oldVersion 4 and newVersion 7 run i = 4, 5, 6, creating test_table, then download_table,
     * then both web tables, and keep every stored row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                // Steps 1 to 3 drop and recreate their tables, so channel rows and favorites
                // stored before are discarded. Starting from 2, step 2 creates video_time and step
                // 3 then drops and recreates it empty.
                case 1:
                    db.execSQL("DROP table tvlist_table");
                    db.execSQL("DROP table savech_table");
                    db.execSQL(TVLIST_TABLE);
                    db.execSQL(SAVECH_TABLE);
                    break;
                case 2:
                    db.execSQL("DROP table tvlist_table");
                    db.execSQL("DROP table savech_table");
                    db.execSQL(TVLIST_TABLE);
                    db.execSQL(SAVECH_TABLE);
                    db.execSQL(VIDEO_TABLE);
                    break;
                case 3:
                    db.execSQL("DROP table tvlist_table");
                    db.execSQL("DROP table savech_table");
                    db.execSQL("DROP table video_time");
                    db.execSQL(TVLIST_TABLE);
                    db.execSQL(SAVECH_TABLE);
                    db.execSQL(VIDEO_TABLE);
                    db.execSQL(DEF_TABLE);
                    db.execSQL(GKJL_TABLE);
                    db.execSQL(SAVEDEF_TABLE);
                    break;
                // Steps 4 to 6 only add tables and leave existing rows untouched.
                case 4:
                    db.execSQL(TEST_TABLE);
                    break;
                case 5:
                    db.execSQL(DOWNLOAD_TABLE);
                    break;
                case 6:
                    db.execSQL(WEB_SAVE_TABLE);
                    db.execSQL(WEB_RECORD_TABLE);
                default:
                    break;
            }
        }
    }

    @Override
    public void close() {
        // db is assigned only in onCreate. On an instance that did not create the file, it stays
        // null and only the helper's open database is closed.
        if (db != null) {
            db.close();
        }
        super.close();
    }

    /**
     * count(chid) counts rows with a non-null chid, which is every row since chid is not null. An
     * aggregate without GROUP BY always yields one row, so moveToFirst and getInt(0) work on an
     * empty table and give 0.
     */
    public int getChNum() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT count(chid) FROM tvlist_table", null);
        cursor.moveToFirst();
        int number = cursor.getInt(0);
        cursor.close();
        sqLiteDatabase.close();
        return number;
    }

    /**
     * Returns the address list of one channel, hidden if its name is banned.
     */
    public ArrayList<String> getUrlsByEname(Context context, String ename) {
        ArrayList<String> list = new ArrayList<String>();
        list.clear();
        // The ban list is a comma separated string of channel names. When it is unset or empty, a
        // fixed two-name default is used, so the list below is not built from an empty string.
        String banChannels = Utils.getStartBean(context).banChannels;
        if (banChannels == null || banChannels.equals("")) {
            banChannels = "屏蔽频道1,屏蔽频道2";
        }
        String[] splitName = banChannels.split(",");
        StringBuilder sBuffer = new StringBuilder();
        for (int i = 0; i < splitName.length; i++) {
            sBuffer.append("'");
            // 单引号转义，避免拼接进 SQL 时出错
            sBuffer.append(splitName[i].replace("'", "''"));
            sBuffer.append("',");
        }
        // Drops the trailing comma. Example: "A,B" builds 'A','B', and then becomes 'A','B'.
        StringBuilder sb = new StringBuilder(sBuffer.substring(0, sBuffer.length() - 1));

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Ban names are spliced into the SQL text, while ename is bound as a parameter. A channel
        // whose name is on the list behaves as if it had no row.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT urls FROM tvlist_table WHERE ename=? and name not in(" + sb + ")", new String[]{ename});
        String urls = "";
        // If several rows share the ename, the last one read wins.
        while (cursor.moveToNext()) {
            urls = cursor.getString(cursor.getColumnIndex("urls"));
        }
        // No row, or an empty urls value, falls back to one fixed address, so the returned list
        // always has at least one element.
        if (urls == null || urls.equals("")) {
            urls = "http://www.baidu.com";
        }
        // Example: "u1#@u2" yields [u1, u2], and a value without the separator yields a
        // one-element list.
        if (urls.contains("#@")) {
            java.util.Collections.addAll(list, urls.split("#@"));
        } else {
            list.add(urls);
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Collects the addresses of every deflist_table row with this name, splitting each on #@ and
     * appending in row order. No match gives an empty list, with no ban filtering and no fallback
     * address.
     */
    public ArrayList<String> getZdyUrlsByName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("查询的 name 参数不能为 null");
        }
        ArrayList<String> list = new ArrayList<String>();
        list.clear();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT urls FROM deflist_table WHERE name=?", new String[]{name});
        while (cursor.moveToNext()) {
            String urls = cursor.getString(cursor.getColumnIndex("urls"));
            if (urls.contains("#@")) {
                java.util.Collections.addAll(list, urls.split("#@"));
            } else {
                list.add(urls);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Returns null when no catalogue row has this name; with several matches, the last row read
     * wins.
     */
    public String getEnameByName(String name) {
        String ename = null;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT ename FROM tvlist_table WHERE name=?", new String[]{name});
        while (cursor.moveToNext()) {
            ename = cursor.getString(cursor.getColumnIndex("ename"));
        }
        cursor.close();
        sqLiteDatabase.close();
        return ename;
    }

    /**
     * Returns "" when nothing matches, otherwise the path of the last matching row.
     */
    public String getPathByEname(String ename) {
        String path = "";
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT path FROM tvlist_table WHERE ename=?", new String[]{ename});
        while (cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
        sqLiteDatabase.close();
        return path;
    }

    /**
     * Returns "" when nothing matches, otherwise the province of the last matching row.
     */
    public String getProvByEname(String ename) {
        String prov = "";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT prov FROM tvlist_table WHERE ename=?", new String[]{ename});
        while (cursor.moveToNext()) {
            prov = cursor.getString(cursor.getColumnIndex("prov"));
        }
        cursor.close();
        sqLiteDatabase.close();
        return prov;
    }

    /**
     * Builds the category tab list. It starts with a fixed head in a fixed order (favorites,
     * special groups, provinces), then adds each catalogue prov value not yet present, then each
     * types value not present except 其他 and the empty string. Example: a row with prov 北京 and
     * types 少儿 adds only 少儿, at the end.
     */
    public List<String> getProvList() {
        List<String> provList = new ArrayList<String>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Collections.addAll(provList, "收藏", "央视", "卫视", "高清", "体育", "影视", "安徽", "北京", "重庆",
                "福建", "甘肃", "广东", "广西", "贵州", "海南", "河北", "黑龙江", "河南", "湖北", "湖南", "江苏",
                "江西", "吉林", "辽宁", "内蒙古", "宁夏", "青海", "陕西", "山东", "上海", "山西", "四川",
                "天津", "新疆", "西藏", "云南", "浙江");
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT distinct(prov) FROM tvlist_table", null);
        while (cursor.moveToNext()) {
            String prov = cursor.getString(cursor.getColumnIndex("prov"));
            if (!provList.contains(prov)) {
                provList.add(prov);
            }
        }
        cursor.close();
        Cursor cursor2 = sqLiteDatabase.rawQuery("SELECT distinct(types) FROM tvlist_table", null);
        while (cursor2.moveToNext()) {
            String types = cursor2.getString(cursor2.getColumnIndex("types"));
            // types is declared not null, so equals is never called on a null here.
            if (!provList.contains(types) && !types.equals("其他") && !types.equals("")) {
                provList.add(types);
            }
        }
        cursor2.close();
        sqLiteDatabase.close();
        return provList;
    }

    /**
     * Same merge as getProvList but limited to provinces: the fixed province list, then unseen
     * prov values except 央视. types is not consulted.
     */
    public List<String> getCityList() {
        List<String> cityList = new ArrayList<String>();
        Collections.addAll(cityList, "安徽", "北京", "重庆",
                "福建", "甘肃", "广东", "广西", "贵州", "海南", "河北", "黑龙江", "河南", "湖北", "湖南", "江苏",
                "江西", "吉林", "辽宁", "内蒙古", "宁夏", "青海", "陕西", "山东", "上海", "山西", "四川",
                "天津", "新疆", "西藏", "云南", "浙江");
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT distinct(prov) FROM tvlist_table", null);
        while (cursor.moveToNext()) {
            String prov = cursor.getString(cursor.getColumnIndex("prov"));
            if (!cityList.contains(prov) && !prov.equals("央视")) {
                cityList.add(prov);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return cityList;
    }

    /**
     * Matches key anywhere in the channel name and excludes banned names as getUrlsByEname does.
     * key is bound, but % and _ inside it still act as LIKE wildcards, and SQLite's LIKE ignores
     * ASCII case. The four-argument ChannelInfoBean takes icon before path, the reverse of the
     * five-argument form used in getChByProv.
     */
    public List<ChannelInfoBean> search(Context context, String key) {
        List<ChannelInfoBean> channels = new ArrayList<ChannelInfoBean>();
        String banChannels = Utils.getStartBean(context).banChannels;
        if (banChannels == null || banChannels.equals("")) {
            banChannels = "屏蔽频道1,屏蔽频道2";
        }
        String[] splitName = banChannels.split(",");
        StringBuilder sBuffer = new StringBuilder();
        for (int i = 0; i < splitName.length; i++) {
            sBuffer.append("'");
            sBuffer.append(splitName[i].replace("'", "''"));
            sBuffer.append("',");
        }
        StringBuilder sb = new StringBuilder(sBuffer.substring(0, sBuffer.length() - 1));
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tvlist_table WHERE name like ? and name not in(" + sb + ")", new String[]{"%" + key + "%"});
        while (cursor.moveToNext()) {
            String ename = cursor.getString(cursor.getColumnIndex("ename"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            ChannelInfoBean tv = new ChannelInfoBean(ename, name, icon, path);
            channels.add(tv);
        }
        cursor.close();
        sqLiteDatabase.close();
        return channels;
    }

    /**
     * True when savech_table has at least one row for ename. The handle stays open because
     * enameSave and toggleEnameSave call this and then write through the same database.
     */
    public boolean isEnameSaved(String ename) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM savech_table WHERE ename=?", new String[]{ename});
        boolean isSaved = cursor.getCount() != 0;
        cursor.close();
        return isSaved;
    }

    /**
     * With val "add", inserts the ename if it is absent; any other val removes it if present. The
     * returned text reports which of the four outcomes happened, and a null val throws from
     * equals.
     */
    public String enameSave(String val, String ename) {
        String tip = "";
        // getReadableDatabase returns the same writable database as getWritableDatabase unless the
        // file can only be opened read-only, so the writes below go through it.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        if (isEnameSaved(ename)) {
            if (val.equals("add")) {
                tip = "已经收藏过";
            } else {
                sqLiteDatabase.execSQL("DELETE FROM savech_table WHERE ename=?", new String[]{ename});
                tip = "删除收藏成功";
            }
        } else {
            if (val.equals("add")) {
                sqLiteDatabase.execSQL("INSERT INTO savech_table (ename) values(?)", new String[]{ename});
                tip = "收藏成功";
            } else {
                tip = "未收藏，无需删除";
            }
        }
        return tip;
    }

    /**
     * Flips membership in one call, removing a present ename or inserting an absent one, and
     * returns the matching message.
     */
    public String toggleEnameSave(String ename) {
        String tip = "";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        if (isEnameSaved(ename)) {
            sqLiteDatabase.execSQL("DELETE FROM savech_table WHERE ename=?", new String[]{ename});
            tip = "删除收藏成功";
        } else {
            sqLiteDatabase.execSQL("INSERT INTO savech_table (ename) values(?)", new String[]{ename});
            tip = "收藏成功";
        }
        return tip;
    }

    /**
     * Keeps the database open so it can be called from getChByProv while that method still holds
     * the same handle.
     */
    public ArrayList<CollectBean> getAllGovSave() {
        // Favorites in _id order, each bean built from the ename alone.
        ArrayList<CollectBean> list = new ArrayList<CollectBean>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM savech_table ORDER BY _id", null);
        while (cursor.moveToNext()) {
            String ename = cursor.getString(cursor.getColumnIndex("ename"));
            CollectBean channelBean = new CollectBean(ename);
            list.add(channelBean);
        }
        cursor.close();
        return list;
    }

    /**
     * Same rows and order as getAllGovSave, returned as plain strings; it also leaves the handle
     * open.
     */
    public List<String> getGovSaveEnames() {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM savech_table ORDER BY _id", null);
        while (cursor.moveToNext()) {
            String ename = cursor.getString(cursor.getColumnIndex("ename"));
            list.add(ename);
        }
        cursor.close();
        return list;
    }

    /**
     * Leaves the handle open because enameGKJL keeps writing through it after this check.
     */
    private boolean isEnameInGKJL(String ename) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM gkjl_table WHERE ename=?", new String[]{ename});
        boolean isSaved = cursor.getCount() != 0;
        cursor.close();
        return isSaved;
    }

    /**
     * With "add", an existing row is deleted before inserting, so the ename appears once and gets
     * a new, larger _id. Example: list A, B, C; adding A gives B, C, A. Any other val only removes
     * the ename.
     */
    public void enameGKJL(String val, String ename) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        if (val.equals("add")) {
            if (isEnameInGKJL(ename)) {
                sqLiteDatabase.execSQL("DELETE FROM gkjl_table WHERE ename=?", new String[]{ename});
            }
            sqLiteDatabase.execSQL("INSERT INTO gkjl_table (ename) values(?)", new String[]{ename});
        } else {
            sqLiteDatabase.execSQL("DELETE FROM gkjl_table WHERE ename=?", new String[]{ename});
        }
        sqLiteDatabase.close();
    }

    /**
     * Oldest first by ascending _id, so the most recently added ename comes last.
     */
    public ArrayList<GkjlBean> getAllGKJL() {
        ArrayList<GkjlBean> list = new ArrayList<GkjlBean>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM gkjl_table ORDER BY _id", null);
        while (cursor.moveToNext()) {
            String ename = cursor.getString(cursor.getColumnIndex("ename"));
            GkjlBean gkjl = new GkjlBean(ename);
            list.add(gkjl);
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Appends a row without checking for an existing name and url pair, so repeated calls store
     * duplicates.
     */
    public void addDefSave(String name, String url) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        sqLiteDatabase.execSQL("INSERT INTO savedef_table (name,url) values(?,?)", new String[]{name, url});
        sqLiteDatabase.close();
    }

    /**
     * Newest first by descending _id. CollectBean receives url first, then name.
     */
    public ArrayList<CollectBean> getAllDefSave() {
        ArrayList<CollectBean> list = new ArrayList<CollectBean>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM savedef_table ORDER BY _id DESC", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            CollectBean channelBean = new CollectBean(url, name);
            list.add(channelBean);
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Removes every row whose name and url both match, including duplicates stored by addDefSave.
     */
    public void deleteDefSave(String name, String url) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        sqLiteDatabase.execSQL("DELETE FROM savedef_table WHERE name=? and url=?", new String[]{name, url});
        sqLiteDatabase.close();
    }

    /**
     * table is spliced in as a table name and must have a prov column, as deflist_table and
     * test_table do. Provinces come back in the order SQLite returns the distinct values.
     */
    public List<String> getDefProvs(String table) {
        List<String> provList = new ArrayList<String>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT distinct(prov) FROM " + table, null);
        while (cursor.moveToNext()) {
            String prov = cursor.getString(cursor.getColumnIndex("prov"));
            if (!provList.contains(prov)) {
                provList.add(prov);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return provList;
    }

    //通过省份查找频道
    public List<DefChannelBean> getDefChByProv(String table, String prov) {
        // Rows of one province sorted by ascending chid; the table needs name, prov, urls and chid
        // columns.
        List<DefChannelBean> defTvList = new ArrayList<DefChannelBean>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + table + " WHERE prov=? ORDER by chid", new String[]{prov});
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String provs = cursor.getString(cursor.getColumnIndex("prov"));
            String urls = cursor.getString(cursor.getColumnIndex("urls"));
            DefChannelBean tv = new DefChannelBean(name, provs, urls);
            defTvList.add(tv);
        }
        cursor.close();
        sqLiteDatabase.close();
        return defTvList;
    }

    //通过频道名查找省份
    public String getDefProvByName(String table, String name) {
        // Rows are sorted by chid and the loop keeps the last, so the highest-chid match wins, or
        // "" if none. Example: rows (chid 2, 北京) and (chid 5, 上海) with the same name give 上海.
        String prov = "";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + table + " WHERE name=? ORDER by chid", new String[]{name});
        while (cursor.moveToNext()) {
            prov = cursor.getString(cursor.getColumnIndex("prov"));
        }
        cursor.close();
        sqLiteDatabase.close();
        return prov;
    }

    /**
     * Reads every match into a list only to test whether it is non-empty, and leaves the handle
     * open.
     */
    public boolean isNameInDef(String table, String name) {
        List<DefChannelBean> defTvList = new ArrayList<DefChannelBean>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + table + " WHERE name=? ORDER by chid", new String[]{name});
        while (cursor.moveToNext()) {
            String name2 = cursor.getString(cursor.getColumnIndex("name"));
            String provs = cursor.getString(cursor.getColumnIndex("prov"));
            String urls = cursor.getString(cursor.getColumnIndex("urls"));
            DefChannelBean tv = new DefChannelBean(name2, provs, urls);
            defTvList.add(tv);
        }
        cursor.close();
        return defTvList.size() > 0;
    }

    /**
     * Returns urls of the highest-chid match, or "" if none, as stored without splitting on #@;
     * the handle is left open.
     */
    public String getDefUrlsByName(String table, String name) {
        String urls = "";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + table + " WHERE name=? ORDER by chid", new String[]{name});
        while (cursor.moveToNext()) {
            urls = cursor.getString(cursor.getColumnIndex("urls"));
        }
        cursor.close();
        return urls;
    }

    /**
     * Highest chid among rows with this name, or 0 when none match.
     */
    public int getDefChidByName(String table, String name) {
        int chid = 0;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + table + " WHERE name=? ORDER by chid", new String[]{name});
        while (cursor.moveToNext()) {
            chid = cursor.getInt(cursor.getColumnIndex("chid"));
        }
        cursor.close();
        sqLiteDatabase.close();
        return chid;
    }

    /**
     * Returns null when no row has this chid; with several matches the last row read wins.
     */
    public DefChannelBean getDefNameByChid(String table, String chid) {
        DefChannelBean defChannelBean = null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + table + " WHERE chid=?", new String[]{chid});
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String provs = cursor.getString(cursor.getColumnIndex("prov"));
            String urls = cursor.getString(cursor.getColumnIndex("urls"));
            defChannelBean = new DefChannelBean(name, provs, urls);
        }
        cursor.close();
        sqLiteDatabase.close();
        return defChannelBean;
    }

    /**
     * Builds the channel list for one tab named by from, always excluding banned names. 收藏 lists
     * favorites, 高清 lists names containing HD or 高清, and any other value is matched as a substring
     * of prov or types. Each bean gets the same fixed fourth argument, and a null from throws at
     * the switch.
     */
    public List<ChannelInfoBean> getChByProv(Context context, String from) {
        List<ChannelInfoBean> locTvList;

        String banChannels = Utils.getStartBean(context).banChannels;
        if (banChannels == null || banChannels.equals("")) {
            banChannels = "屏蔽频道1,屏蔽频道2";
        }
        String[] splitName = banChannels.split(",");
        StringBuilder sBuffer = new StringBuilder();
        for (int i = 0; i < splitName.length; i++) {
            sBuffer.append("'");
            sBuffer.append(splitName[i].replace("'", "''"));
            sBuffer.append("',");
        }
        StringBuilder sb = new StringBuilder(sBuffer.substring(0, sBuffer.length() - 1));

        locTvList = new ArrayList<ChannelInfoBean>();
        locTvList.clear();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        switch (from) {
            case "收藏":
                // getAllGovSave reuses this open handle and does not close it, so sqLiteDatabase
                // stays usable for the queries in this loop. Results follow favorite order, then
                // chid within one ename.
                ArrayList<CollectBean> govSave = getAllGovSave();
                for (int i = 0; i < govSave.size(); i++) {
                    // The ename is taken from the favorite bean's url field.
                    String ename = govSave.get(i).url;
                    Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tvlist_table WHERE ename=? and name not in(" + sb + ") ORDER by chid", new String[]{ename});
                    while (cursor.moveToNext()) {
                        String enames = cursor.getString(cursor.getColumnIndex("ename"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        String icon = cursor.getString(cursor.getColumnIndex("icon"));
                        Log.i("收藏测试", "收藏1=====>" + enames);
                        ChannelInfoBean tv = new ChannelInfoBean(enames, name, path, "获取中...", icon);
                        locTvList.add(tv);
                    }
                    cursor.close();
                }
                break;
            case "高清":
                // Nothing is bound here; LIKE ignores ASCII case, so names with hd match as well.
                Cursor cursor1 = sqLiteDatabase.rawQuery("SELECT * FROM tvlist_table WHERE (name like '%HD%' or name like '%高清%') and name not in(" + sb + ") ORDER by chid", null);
                while (cursor1.moveToNext()) {
                    String enames = cursor1.getString(cursor1.getColumnIndex("ename"));
                    String name = cursor1.getString(cursor1.getColumnIndex("name"));
                    String path = cursor1.getString(cursor1.getColumnIndex("path"));
                    String icon = cursor1.getString(cursor1.getColumnIndex("icon"));
                    ChannelInfoBean tv = new ChannelInfoBean(enames, name, path, "获取中...", icon);
                    locTvList.add(tv);
                }
                cursor1.close();
                break;
            default:
                // Substring match, so from 江 matches 江苏, 江西 and 浙江 in either prov or types.
                String sq = "%" + from + "%";
                Cursor cursor2 = sqLiteDatabase.rawQuery("SELECT * FROM tvlist_table WHERE (prov like ? or types like ?) and name not in(" + sb + ") ORDER by chid", new String[]{sq, sq});
                while (cursor2.moveToNext()) {
                    String enames = cursor2.getString(cursor2.getColumnIndex("ename"));
                    String name = cursor2.getString(cursor2.getColumnIndex("name"));
                    String path = cursor2.getString(cursor2.getColumnIndex("path"));
                    String icon = cursor2.getString(cursor2.getColumnIndex("icon"));
                    ChannelInfoBean tv = new ChannelInfoBean(enames, name, path, "获取中...", icon);
                    locTvList.add(tv);
                }
                cursor2.close();
                break;
        }

        sqLiteDatabase.close();
        return locTvList;
    }

    /**
     * Number of rows stored for hashId, 0 or 1 when rows come only from updateTime. The handle
     * stays open because updateTime writes through it afterwards.
     */
    private int getNum(String hashId) {
        int videoNum = 0;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor thCursor = sqLiteDatabase.rawQuery("SELECT count(hashid) FROM video_time where hashid=?", new String[]{hashId});
        thCursor.moveToFirst();
        videoNum = thCursor.getInt(0);
        thCursor.close();
        return videoNum;
    }

    /**
     * Insert-or-update keyed by hashId: the first call inserts, later calls overwrite time. The
     * count and the write run as two separate statements without a transaction.
     */
    public void updateTime(String hashId, long time) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        if (getNum(hashId) < 1) {
            sqLiteDatabase.execSQL("insert into video_time (hashid,time) values (?,?)", new Object[]{hashId, time});
        } else {
            sqLiteDatabase.execSQL("update video_time set time=? where hashid=?", new Object[]{time, hashId});
        }
        sqLiteDatabase.close();
    }

    /**
     * Saved time for hashId, or 0 when there is none; with several rows only the first one read is
     * used.
     */
    public long getTime(String hashId) {
        long time = 0;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT time FROM video_time where hashid=?", new String[]{hashId});
        boolean found = cursor.moveToNext();
        if (found) {
            time = cursor.getLong(cursor.getColumnIndex("time"));
            cursor.close();
            sqLiteDatabase.close();
            return time;
        } else {
            cursor.close();
            sqLiteDatabase.close();
            return 0;
        }
    }

    /**
     * table is concatenated as a table name. Every row in that table is removed.
     */
    public void deleteAllData(String table) {
        // The handle is left open after the delete.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        sqLiteDatabase.execSQL("DELETE FROM " + table);
    }

    //浏览器 链接跳转相关
    //链接是否被收藏过
    public boolean isLinkSaved(String link) {
        // True when any bookmark has exactly this link; the handle is left open.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM web_save_table WHERE link=?", new String[]{link});
        boolean isSaved = cursor.getCount() != 0;
        cursor.close();
        return isSaved;
    }

    /**
     * Appends a bookmark whose time column gets Utils.getNwTime() bound as text. It does not
     * consult isLinkSaved, so callers that want one entry per link check first.
     */
    public void addWebSave(String title, String link){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("INSERT INTO web_save_table (title,link,time) values (?,?,?)", new String[]{title, link, Utils.getNwTime()});
        sqLiteDatabase.close();
    }

    /**
     * Removes every bookmark with this link, duplicates included.
     */
    public void deleteWebSave(String link) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("DELETE FROM web_save_table WHERE link=?", new String[]{link});
        sqLiteDatabase.close();
    }

    /**
     * Each element is an _id as text, deleted with one statement per id; ids with no row change
     * nothing, and an empty list only opens and closes the database.
     */
    public void deleteWebSaveList(List<String> list) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            sqLiteDatabase.execSQL("DELETE FROM web_save_table WHERE _id=?", new String[]{list.get(i)});
        }
        sqLiteDatabase.close();
    }

    /**
     * Rewrites title and link of the row whose _id is linkBean._id and leaves time unchanged.
     * Nothing changes if the id has no row.
     */
    public void updateWebSave(LinkBean linkBean) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("UPDATE web_save_table SET title=?,link=? WHERE _id=?", new String[]{linkBean.title, linkBean.link, linkBean._id});
        sqLiteDatabase.close();
    }

    /**
     * Adds a history row on every call, repeats included; nothing here trims the table, and only
     * getWebRecordList caps what is read.
     */
    public void addWebRecord(String title, String link){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("INSERT INTO web_record_table (title,link,time) values (?,?,?)", new String[]{title, link, Utils.getNwTime()});
        sqLiteDatabase.close();
    }

    /**
     * All bookmarks newest first; every column, _id and time included, is read as a string for
     * LinkBean.
     */
    public List<LinkBean> getWebSaveList() {
        List<LinkBean> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM web_save_table ORDER BY _id DESC", null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String link = cursor.getString(cursor.getColumnIndex("link"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            LinkBean linkBean = new LinkBean(id,title,link,time);
            list.add(linkBean);
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * At most the 1000 newest history rows, newest first. Older rows remain stored but are not
     * returned.
     */
    public List<LinkBean> getWebRecordList() {
        List<LinkBean> list=new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM web_record_table ORDER BY _id DESC LIMIT 1000", null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String link = cursor.getString(cursor.getColumnIndex("link"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            LinkBean linkBean = new LinkBean(id,title,link,time);
            list.add(linkBean);
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }
}

/*
 * Keeps the app's data in one SQLite file. saveModelWithPagesForIssue writes issues together with
 * their pages. The Get methods read them back through readIssues, which loads each issue's pages
 * with readPages. The user table holds at most one row as long as it is written through saveUser.
 * initialize must run before getInstance, which returns null until then; the database itself is
 * opened on first use, and onCreate builds the tables when the file is new.
 */
package de.obvenix.epaper.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.obvenix.epaper.EvivaLoginUtils.UserModel;
import de.obvenix.epaper.Models.IssuePagesModel;
import de.obvenix.epaper.Models.IssuesModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The app's SQLite database: the issues with their pages, the signed-in user and the single issues
 * bought in the app. One instance for the application, made by initialize.
 */
public class DBConnect extends SQLiteOpenHelper {

    /**
     * Newest pubdate first, with a higher id first on equal dates. Text order matches date order
     * because pubdate is stored as "yyyy-MM-dd HH:mm:ss".
     */
    private static final String ORDER = "pubdate DESC, id DESC";
    /**
     * Read and replaced only under the class lock held by initialize and getInstance.
     */
    private static DBConnect mInstance;
    private final Context mContext;

    private DBConnect(Context appContext) {
        // Opens the file epaper.db at schema version 1. The database is opened lazily by
        // getReadableDatabase or getWritableDatabase, not here.
        super(appContext, "epaper.db", null, 1);
        mContext = appContext;
    }

    /**
     * Later calls keep the instance, unless they come from another application object.
     */
    public static synchronized void initialize(Context context) {
        // Holding the application context keeps the helper from holding an activity, and it makes
        // the comparison below give the same result from any activity.
        Context appContext = context.getApplicationContext();
        // Only a different application context replaces the instance, and the old helper is closed
        // first so its connection is released.
        if (mInstance == null || mInstance.mContext != appContext) {
            if (mInstance != null) {
                mInstance.close();
            }
            mInstance = new DBConnect(appContext);
        }
    }

    /**
     * Null until initialize has run.
     */
    public static synchronized DBConnect getInstance() {
        return mInstance;
    }

    /**
     * Runs once, when epaper.db does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so inserting a known issue id with CONFLICT_REPLACE replaces that
        // row. Booleans are stored as INTEGER and read back by readBoolean.
        db.execSQL("CREATE TABLE issues (id INTEGER PRIMARY KEY, edition TEXT, height INTEGER, width INTEGER,"
                + " isBeilage INTEGER, sort INTEGER, pubdate TEXT, name TEXT, valid TEXT, beilagen TEXT,"
                + " imagepath TEXT, pdfsload INTEGER, elementsload INTEGER, isAD INTEGER, paywall INTEGER)");
        // pages has no key of its own. One issue's pages are replaced by deleting them by issue_id
        // and then inserting the new ones.
        db.execSQL("CREATE TABLE pages (issue_id INTEGER, id INTEGER, pageno INTEGER, displaypageno INTEGER,"
                + " pdfFile TEXT, jpegFile TEXT, hash TEXT, editionPart TEXT, pageType INTEGER, height INTEGER,"
                + " width INTEGER, pageInfo TEXT, pageSection TEXT)");
        db.execSQL("CREATE TABLE user (login TEXT, passwort TEXT, session TEXT, custid TEXT, accesslevel INTEGER)");
        // One row per issue id, so saving a purchase of the same issue again replaces its row.
        db.execSQL("CREATE TABLE purchases (issue_id INTEGER PRIMARY KEY, name TEXT, pubdate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------- Issues and their pages ----------------

    /**
     * Saves each issue with its pages; an issue saved before is replaced, pages and all. Its edition
     * is the one its name carries (IssuesModel.getRawIssueName).
     */
    public void saveModelWithPagesForIssue(LinkedList<IssuesModel> issues) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole list. Nothing is committed unless the loop completes,
        // and all the inserts are written in a single commit.
        db.beginTransaction();
        try {
            for (IssuesModel issue : issues) {
                ContentValues values = new ContentValues();
                values.put("id", issue.id);
                // Stored so that GetIssuesWithPages and GetIssuesUniqueWithPages can filter by
                // edition.
                values.put("edition", issue.getRawIssueName());
                values.put("height", issue.height);
                values.put("width", issue.width);
                values.put("isBeilage", issue.isBeilage);
                values.put("sort", issue.sort);
                values.put("pubdate", issue.pubdate);
                values.put("name", issue.name);
                values.put("valid", issue.valid);
                values.put("beilagen", issue.beilagen);
                values.put("imagepath", issue.imagepath);
                values.put("pdfsload", issue.pdfsload);
                values.put("elementsload", issue.elementsload);
                values.put("isAD", issue.isAD);
                values.put("paywall", issue.paywall);
                db.insertWithOnConflict("issues", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Runs even when issue.pages is null, so saving an issue without pages removes its
                // saved ones.
                db.delete("pages", "issue_id = ?", new String[]{String.valueOf(issue.id)});
                if (issue.pages != null) {
                    for (IssuePagesModel page : issue.pages) {
                        db.insert("pages", null, pageValues(issue.id, page));
                    }
                }
            }
            // Without this call, endTransaction rolls back every insert and delete above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * issue_id links each page row to its issue; the remaining columns mirror IssuePagesModel.
     */
    private static ContentValues pageValues(int issueId, IssuePagesModel page) {
        ContentValues values = new ContentValues();
        values.put("issue_id", issueId);
        values.put("id", page.id);
        values.put("pageno", page.pageno);
        values.put("displaypageno", page.displaypageno);
        values.put("pdfFile", page.pdfFile);
        values.put("jpegFile", page.jpegFile);
        values.put("hash", page.hash);
        values.put("editionPart", page.editionPart);
        values.put("pageType", page.pageType);
        values.put("height", page.height);
        values.put("width", page.width);
        values.put("pageInfo", page.pageInfo);
        values.put("pageSection", page.pageSection);
        return values;
    }

    /**
     * The issues of one edition with their pages, newest first.
     */
    public LinkedList<IssuesModel> GetIssuesWithPages(boolean unusedFlag, String edition) {
        return readIssues("edition = ?", new String[]{edition});
    }

    /**
     * Like GetIssuesWithPages, but an issue saved under several ids with one name comes once, as
     * the one with the highest id.
     */
    public LinkedList<IssuesModel> GetIssuesUniqueWithPages(boolean unusedFlag, String edition) {
        // For each name in the edition, the subquery keeps the highest id. For example, ids 5 and
        // 9 both named X return only issue 9. The result is still sorted by ORDER.
        return readIssues("id IN (SELECT MAX(id) FROM issues WHERE edition = ? GROUP BY name)", new String[]{edition});
    }

    /**
     * The saved insert with that id, or all saved inserts for -1.
     */
    public LinkedList<IssuesModel> GetBeilagen(int id) {
        // isBeilage > 0 counts any positive value as an insert, not only 1.
        if (id == -1) {
            return readIssues("isBeilage > 0", null);
        }
        return readIssues("isBeilage > 0 AND id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Shared by every Get method. where and args go straight into the query, rows come back in
     * ORDER, and each issue's pages are loaded by a separate query on the same connection.
     */
    private LinkedList<IssuesModel> readIssues(String where, String[] args) {
        LinkedList<IssuesModel> list = new LinkedList<>();
        SQLiteDatabase db = getReadableDatabase();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column.
        try (Cursor c = db.query("issues", null, where, args, null, null, ORDER)) {
            while (c.moveToNext()) {
                IssuesModel issue = new IssuesModel();
                issue.id = c.getInt(c.getColumnIndexOrThrow("id"));
                issue.height = c.getInt(c.getColumnIndexOrThrow("height"));
                issue.width = c.getInt(c.getColumnIndexOrThrow("width"));
                issue.isBeilage = c.getInt(c.getColumnIndexOrThrow("isBeilage"));
                int sort = c.getColumnIndexOrThrow("sort");
                // A NULL sort stays null instead of turning into the 0 that getInt would return.
                issue.sort = c.isNull(sort) ? null : c.getInt(sort);
                issue.pubdate = c.getString(c.getColumnIndexOrThrow("pubdate"));
                issue.name = c.getString(c.getColumnIndexOrThrow("name"));
                issue.valid = c.getString(c.getColumnIndexOrThrow("valid"));
                issue.beilagen = c.getString(c.getColumnIndexOrThrow("beilagen"));
                issue.imagepath = c.getString(c.getColumnIndexOrThrow("imagepath"));
                issue.pdfsload = readBoolean(c, "pdfsload");
                issue.elementsload = readBoolean(c, "elementsload");
                issue.isAD = readBoolean(c, "isAD");
                issue.paywall = readBoolean(c, "paywall");
                issue.pages = readPages(db, issue.id);
                list.add(issue);
            }
        }
        return list;
    }

    private static Boolean readBoolean(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        // NULL gives null, 0 gives false, and any other number gives true; for example, 2 reads as
        // true.
        return c.isNull(index) ? null : c.getInt(index) != 0;
    }

    private static LinkedList<IssuePagesModel> readPages(SQLiteDatabase db, int issueId) {
        LinkedList<IssuePagesModel> pages = new LinkedList<>();
        try (Cursor c = db.query("pages", null, "issue_id = ?", new String[]{String.valueOf(issueId)},
                null, null, "pageno")) {
            while (c.moveToNext()) {
                IssuePagesModel page = new IssuePagesModel();
                page.id = c.getLong(c.getColumnIndexOrThrow("id"));
                page.pageno = c.getInt(c.getColumnIndexOrThrow("pageno"));
                page.displaypageno = c.getInt(c.getColumnIndexOrThrow("displaypageno"));
                page.pdfFile = c.getString(c.getColumnIndexOrThrow("pdfFile"));
                page.jpegFile = c.getString(c.getColumnIndexOrThrow("jpegFile"));
                page.hash = c.getString(c.getColumnIndexOrThrow("hash"));
                page.editionPart = c.getString(c.getColumnIndexOrThrow("editionPart"));
                page.pageType = c.getInt(c.getColumnIndexOrThrow("pageType"));
                page.height = c.getInt(c.getColumnIndexOrThrow("height"));
                page.width = c.getInt(c.getColumnIndexOrThrow("width"));
                page.pageInfo = c.getString(c.getColumnIndexOrThrow("pageInfo"));
                page.pageSection = c.getString(c.getColumnIndexOrThrow("pageSection"));
                pages.add(page);
            }
        }
        return pages;
    }

    /**
     * True when the saved issue marks its elements as loaded.
     */
    public boolean isElementsLoad(int issueId) {
        try (Cursor c = getReadableDatabase().query("issues", new String[]{"elementsload"}, "id = ?",
                new String[]{String.valueOf(issueId)}, null, null, null)) {
            // No row for that id and a NULL value both yield false, since getInt reads NULL as 0.
            return c.moveToFirst() && c.getInt(0) != 0;
        }
    }

    /**
     * Removes the issue and its pages.
     */
    public void deleteByIssueID(int id, boolean unusedFlag) {
        String[] args = {String.valueOf(id)};
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that is not saved changes no rows.
        db.delete("issues", "id = ?", args);
        db.delete("pages", "issue_id = ?", args);
    }

    /**
     * The ids of the issues whose valid date (saved as the server sends it, "yyyy-MM-dd HH:mm:ss" like
     * pubdate) lies in the past; an issue without a valid date never gets old.
     */
    public LinkedList<Integer> getListOldIssues() {
        LinkedList<Integer> ids = new LinkedList<>();
        // Formats the current time the way valid is stored, so the SQL text comparison below
        // orders like a date comparison. The default time zone is used.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).format(new Date());
        try (Cursor c = getReadableDatabase().query("issues", new String[]{"id"},
                "valid IS NOT NULL AND valid != '' AND valid < ?", new String[]{now}, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    public void savePurchasedProduct(IssuesModel issue) {
        ContentValues values = new ContentValues();
        values.put("issue_id", issue.id);
        values.put("name", issue.name);
        values.put("pubdate", issue.pubdate);
        // Replaces any earlier purchase row for the same issue id.
        getWritableDatabase().insertWithOnConflict("purchases", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------- The signed-in user ----------------

    /**
     * Keeps this user as the only one.
     */
    public void saveUser(UserModel user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("login", user.login);
        values.put("passwort", user.passwort);
        values.put("session", user.session);
        values.put("custid", user.custid);
        values.put("accesslevel", user.accesslevel);
        // The delete and the insert share one transaction, committed only once
        // setTransactionSuccessful is reached.
        db.beginTransaction();
        try {
            db.delete("user", null, null);
            db.insert("user", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored user, or null.
     */
    public UserModel getUser() {
        try (Cursor c = getReadableDatabase().query("user", null, null, null, null, null, null)) {
            // An empty table gives null; when there are several rows, only the first is read.
            if (!c.moveToFirst()) {
                return null;
            }
            UserModel user = new UserModel();
            user.login = c.getString(c.getColumnIndexOrThrow("login"));
            user.passwort = c.getString(c.getColumnIndexOrThrow("passwort"));
            user.session = c.getString(c.getColumnIndexOrThrow("session"));
            user.custid = c.getString(c.getColumnIndexOrThrow("custid"));
            user.accesslevel = c.getInt(c.getColumnIndexOrThrow("accesslevel"));
            return user;
        }
    }

    public void deleteUsers() {
        // Removes every row, so getUser returns null afterwards.
        getWritableDatabase().delete("user", null, null);
    }
}

/*
 * Checks the app's database layer under Robolectric. Issues saved through DBSavetask come back
 * through DBGettask or DBGetUniqueTask, and DBDeletetask removes one issue with its pages, files
 * and prefs. MainActivity is expected to purge issues past their valid date, while DBConnect and
 * AppController keep the user, the loaded state, inserts and purchases. The tasks answer through a
 * delegate on the main looper, so each read or delete idles the looper until the delegate has
 * recorded the answer.
 */
package de.obvenix.epaper.util;

import static de.obvenix.epaper.TestApp.file;
import static de.obvenix.epaper.TestApp.idleUntil;
import static de.obvenix.epaper.TestApp.issue;
import static de.obvenix.epaper.TestApp.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;

import de.obvenix.epaper.EvivaLoginUtils.UserModel;
import de.obvenix.epaper.MainActivity;
import de.obvenix.epaper.Models.IssuesModel;
import de.obvenix.epaper.TestApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** Records what the tasks hand back. */
    static class Delegate implements DBAsyncTasks.DBTaskDelegate {
        /**
         * Stays null until didGetFromDB runs, and get() uses that as its finish signal. An edition
         * with no issues must therefore come back as an empty list, not null, or the wait would
         * time out.
         */
        LinkedList<IssuesModel> got;
        boolean deleted;

        @Override
        public void didGetFromDB(LinkedList<IssuesModel> issues) {
            got = issues;
        }

        @Override
        public void didSaveToDB() {
        }

        @Override
        public void didDeleteFromDB() {
            deleted = true;
        }
    }

    private static List<Integer> ids(List<IssuesModel> issues) {
        List<Integer> ids = new ArrayList<>();
        issues.forEach(i -> ids.add(i.id));
        return ids;
    }

    /**
     * unique picks DBGetUniqueTask, otherwise DBGettask; both get an edition name and hand back
     * the issues of that edition.
     */
    private static LinkedList<IssuesModel> get(boolean unique, String edition) {
        Delegate delegate = new Delegate();
        if (unique) {
            new DBAsyncTasks.DBGetUniqueTask(TestApp.context(), delegate, edition).execute();
        } else {
            new DBAsyncTasks.DBGettask(TestApp.context(), delegate, edition).execute();
        }
        idleUntil(() -> delegate.got != null);
        return delegate.got;
    }

    @Test
    public void savedIssuesComeBackWithTheirPagesByEdition() {
        // Issue 2 has the later pubdate and comes first, so the list is newest first. Land is left
        // out, and Dorf, which was never saved, gives an empty list.
        save(issue(1, "Stadt", "2026-12-16 05:00:00", "", 2), issue(2, "Stadt", "2026-12-17 05:00:00", "", 3),
                issue(3, "Land", "2026-12-17 05:00:00", "", 1));
        for (boolean unique : new boolean[]{false, true}) {
            LinkedList<IssuesModel> stadt = get(unique, "Stadt");
            assertEquals(Arrays.asList(2, 1), ids(stadt));
            assertEquals(3, stadt.get(0).pages.size());
            // Pages come back in page order: index 1 of issue 2 is page 2, whose file is 2_2.pdf.
            assertEquals("2_2.pdf", stadt.get(0).pages.get(1).pdfFile);
            assertEquals("Zeitung- Stadt_1", stadt.get(1).name);
            assertEquals(0, get(unique, "Dorf").size());
        }
    }

    @Test
    public void uniqueListGivesAnIssueSavedUnderTwoIdsOnce() {
        // This issue has id 5 but the name of issue 4, with the same edition and pubdate. The
        // plain list holds both, while the unique list keeps only id 5.
        IssuesModel again = issue(5, "Stadt", "2026-12-17 05:00:00", "", 1);
        again.name = "Zeitung- Stadt_4";
        save(issue(4, "Stadt", "2026-12-17 05:00:00", "", 1), again);
        assertEquals(Arrays.asList(5, 4), ids(get(false, "Stadt")));
        assertEquals(Arrays.asList(5), ids(get(true, "Stadt")));
    }

    @Test
    public void deletingAnIssueRemovesOnlyItsRowsPagesFilesAndPrefs() throws Exception {
        IssuesModel one = issue(1, "Stadt", "2026-12-16 05:00:00", "", 1);
        IssuesModel two = issue(2, "Stadt", "2026-12-17 05:00:00", "", 1);
        // Both issues are marked as having their elements loaded, so the test can check that
        // deleting issue 1 leaves this flag on issue 2.
        one.elementsload = two.elementsload = true;
        save(one, two);
        File pdf1 = file("pdf", 1, "1_1.pdf"), pic1 = file("bilder", 1, "1.jpg");
        File pdf2 = file("pdf", 2, "2_1.pdf"), pic2 = file("bilder", 2, "2.jpg");
        SharedPreferences prefs = TestApp.prefs();
        // lastsite_<id> and firstbeilage_<id> are per-issue keys, and only those of issue 1 are
        // expected to go.
        prefs.edit().putInt("lastsite_1", 3).putInt("firstbeilage_1", 7).putInt("lastsite_2", 4).apply();

        Delegate delegate = new Delegate();
        // The task gets the issue to delete and the prefs directly, and it reports through
        // didDeleteFromDB, which sets deleted.
        new DBAsyncTasks.DBDeletetask(delegate, one, prefs).execute();
        idleUntil(() -> delegate.deleted);

        assertFalse(pdf1.exists() || pic1.exists());
        assertTrue(pdf2.exists() && pic2.exists());
        assertFalse(prefs.contains("lastsite_1") || prefs.contains("firstbeilage_1"));
        assertTrue(prefs.contains("lastsite_2"));
        LinkedList<IssuesModel> left = get(false, "Stadt");
        assertEquals(Arrays.asList(2), ids(left));
        assertTrue(left.get(0).elementsload);
        // Reads the pages table directly: only the single page row of issue 2 may remain.
        try (Cursor c = DBConnect.getInstance().getReadableDatabase().rawQuery("SELECT issue_id FROM pages", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void mainActivityRemovesIssuesPastTheirValidDate() throws Exception {
        // Issue 1's valid date is past, issue 2's lies far ahead and issue 3 has none. Only issue
        // 1 is expected to go, so an empty valid value counts as no expiry.
        save(issue(1, "Stadt", "2026-11-01 05:00:00", "2026-11-30 23:59:59", 1),
                issue(2, "Stadt", "2026-12-16 05:00:00", "2099-12-31 23:59:59", 1),
                issue(3, "Stadt", "2026-12-15 05:00:00", "", 1));
        File pdf1 = file("pdf", 1, "1_1.pdf"), pic1 = file("bilder", 1, "1.jpg"), pdf2 = file("pdf", 2, "2_1.pdf");
        TestApp.prefs().edit().putInt("lastsite_1", 2).putInt("lastsite_2", 5).apply();

        TestApp.launch(MainActivity.class, null);
        // The purge runs after launch without blocking it, and the disappearance of issue 1's PDF
        // is the signal that it has run.
        idleUntil(() -> !pdf1.exists());

        assertEquals(Arrays.asList(2, 3), ids(get(false, "Stadt")));
        // After the purge, getListOldIssues finds nothing more to remove.
        assertEquals(Arrays.asList(), DBConnect.getInstance().getListOldIssues());
        assertFalse(pic1.exists() || TestApp.prefs().contains("lastsite_1"));
        assertTrue(pdf2.exists() && TestApp.prefs().contains("lastsite_2"));
    }

    @Test
    public void theStoredUserOutlivesTheCacheUntilDeleted() {
        AppController app = AppController.getInstance();
        UserModel user = new UserModel();
        user.login = "leser";
        user.passwort = "geheim";
        user.session = "s1";
        user.custid = "1001";
        user.accesslevel = 60;
        // The DBConnect instance is closed before reading, and every field, accesslevel 60
        // included, is still expected to come back.
        app.setUserdata(user, true);
        DBConnect.getInstance().close();
        UserModel stored = app.getUserdatamodel();
        assertEquals(Arrays.asList("leser", "geheim", "s1", "1001", 60),
                Arrays.asList(stored.login, stored.passwort, stored.session, stored.custid, stored.accesslevel));
        // Saving again with the same login and a new session replaces the stored session.
        // deleteUser then leaves no user, so getUserdatamodel gives null.
        user.session = "s2";
        app.setUserdata(user, true);
        assertEquals("s2", app.getUserdatamodel().session);
        app.deleteUser();
        assertNull(app.getUserdatamodel());
    }

    @Test
    public void issueCountsAsLoadedByItsPdfsOrItsSavedElements() throws Exception {
        AppController app = AppController.getInstance();
        IssuesModel pdfs = issue(1, "Stadt", "2026-12-16 05:00:00", "", 2);
        IssuesModel elements = issue(2, "Stadt", "2026-12-17 05:00:00", "", 2);
        elements.elementsload = true;
        save(pdfs, elements);
        // Issue 1 has two pages: with only its first PDF on disk it counts as neither loaded nor
        // PDF-only loaded, and with both PDFs it counts as both.
        file("pdf", 1, "1_1.pdf");
        assertFalse(app.isIssueLoaded(pdfs) || app.isOnlyPDFIssueLoaded(pdfs));
        file("pdf", 1, "1_2.pdf");
        assertTrue(app.isIssueLoaded(pdfs) && app.isOnlyPDFIssueLoaded(pdfs));
        // Issue 2 has no PDFs but elementsload set, so it counts as loaded but not as PDF-only.
        assertTrue(app.isIssueLoaded(elements));
        assertFalse(app.isOnlyPDFIssueLoaded(elements));
    }

    @Test
    public void insertsAreFoundByIdOrAllAndPurchasesAreKept() {
        IssuesModel insertA = issue(7, "Beilage", "2026-12-16 05:00:00", "", 1);
        IssuesModel insertB = issue(8, "Beilage", "2026-12-17 05:00:00", "", 1);
        // Both are marked as inserts with isBeilage 1, while issue 1 stays a plain issue.
        insertA.isBeilage = insertB.isBeilage = 1;
        save(insertA, insertB, issue(1, "Stadt", "2026-12-17 05:00:00", "", 1));
        DBConnect db = DBConnect.getInstance();
        // With an insert's id, GetBeilagen gives that insert alone; with a plain issue's id it
        // gives nothing; with -1 it gives every insert, newest first.
        assertEquals(Arrays.asList(7), ids(db.GetBeilagen(7)));
        assertEquals(0, db.GetBeilagen(1).size());
        assertEquals(Arrays.asList(8, 7), ids(db.GetBeilagen(-1)));

        // The purchase row is expected to keep the issue's id and its name.
        db.savePurchasedProduct(insertA);
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT issue_id, name FROM purchases", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(0));
            assertEquals(insertA.name, c.getString(1));
        }
    }
}

/*
 * Tests the inserts grid reached through the fourth entry of MainActivity's menu. It covers
 * listing and refreshing from the database, opening a free insert, the paywall for users with and
 * without access, and deleting after a confirmation. Inserts are saved to the database through
 * TestApp before the screen opens, and each test waits with idleUntil until loading ends before it
 * acts. openMagazine, insert and main are package-visible so that AboDialogTest can reuse them.
 */
package de.obvenix.epaper;

import static de.obvenix.epaper.TestApp.file;
import static de.obvenix.epaper.TestApp.idleUntil;
import static de.obvenix.epaper.TestApp.issue;
import static de.obvenix.epaper.TestApp.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.obvenix.epaper.EvivaLoginUtils.UserModel;
import de.obvenix.epaper.Models.IssuesModel;
import de.obvenix.epaper.util.AppController;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The inserts screen ("Magazine"), opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class InsertsScreenTest {

    MainActivity main;

    static IssuesModel insert(int id, Boolean paywall) {
        // The day is "1" followed by the id, so ids 1 and 2 give 2026-12-11 and 2026-12-12; only
        // one-digit ids give a valid day.
        IssuesModel insert = issue(id, "Prospekt", "2026-12-1" + id + " 05:00:00", "", 1);
        insert.isBeilage = 1;
        insert.paywall = paywall;
        return insert;
    }

    /** Opens "Magazine" and waits until the grid shows the database's inserts. */
    RecyclerView openMagazine() {
        main = TestApp.launch(MainActivity.class, null);
        ListView menu = main.findViewById(R.id.menulistview);
        // Position 3 is the Magazine entry; performItemClick is given the child at that position,
        // so the menu must already be laid out.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        // Waits both for the grid to exist and for the loading image to be gone, so the adapter
        // holds the database's contents when the grid is returned.
        idleUntil(() -> main.findViewById(R.id.recyclerViewIssues) != null
                && main.findViewById(R.id.loadingimage).getVisibility() == View.GONE);
        return main.findViewById(R.id.recyclerViewIssues);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View item(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void gridListsTheSavedInsertsAndRefreshesFromTheDatabase() throws Exception {
        RecyclerView grid = openMagazine();
        // With nothing saved yet, the empty-state text is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noContent_textview).getVisibility());

        save(insert(1, false), insert(2, false));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its listener in a private field. Calling onRefresh on it
        // directly runs the reload without simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits until both saved inserts are in the adapter and the grid is visible again after
        // the reload.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.noContent_textview).getVisibility());
        // The newer insert, id 2 dated 12.12.2026, comes first, and its name is shown as "Zeitung-
        // Prospekt_2".
        assertEquals("Zeitung- Prospekt_2", ((TextView) item(grid, 0, R.id.issue_name)).getText().toString());
        assertEquals("12.12.2026", ((TextView) item(grid, 0, R.id.issue_date)).getText().toString());
        assertEquals("11.12.2026", ((TextView) item(grid, 1, R.id.issue_date)).getText().toString());
    }

    @Test
    public void aFreeInsertOpensInTheContainer() {
        save(insert(1, false));
        openMagazine().findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> shown() instanceof einzelseite_pdf_ansicht);
        // The viewer fragment keeps the opened issue in mObject, and its id must be that of the
        // saved insert.
        assertEquals(1, ((IssuesModel) ((einzelseite_pdf_ansicht) shown()).mObject).id);
    }

    @Test
    public void paywallOpensForAnEntitledUserAndOffersTheAboOtherwise() {
        save(insert(1, true));
        RecyclerView grid = openMagazine();
        // Without a signed-in user, the click shows the abo dialog, recognised by its in-app card,
        // and leaves the grid's fragment in the container.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.inappkauf_card));
        assertTrue(shown() instanceof Prospekte);

        UserModel reader = new UserModel();
        reader.login = "leser";
        // Access level 60 is enough to open the paywalled insert, while AboDialogTest shows that
        // level 10 gets the no-entitlement note.
        reader.accesslevel = 60;
        AppController.getInstance().setUserdata(reader, false);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> shown() instanceof einzelseite_pdf_ansicht);
    }

    @Test
    public void deleteAsksThenRemovesTheInsertAndReloadsTheGridWithoutIt() throws Exception {
        save(insert(1, false), insert(2, false));
        // Files exist for both inserts, plus a picture for insert 2, and both last-page
        // preferences are set, so the test can check that deleting removes only insert 2's data.
        File pdf = file("pdf", 2, "2_1.pdf"), other = file("pdf", 1, "1_1.pdf");
        file("bilder", 2, "2.jpg");
        TestApp.prefs().edit().putInt("lastsite_2", 2).putInt("lastsite_1", 3).apply();
        RecyclerView grid = openMagazine();
        // The dialog is cancelled first and then confirmed twice: the first confirm deletes insert
        // 2 at position 0, and the second deletes insert 1.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE}) {
            // A reload installs a new adapter, so comparing against this one tells whether the
            // grid was rebuilt.
            RecyclerView.Adapter<?> before = grid.getAdapter();
            item(grid, 0, R.id.issue_delete).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("Ausgabe wirklich löschen?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) ask).getButton(button).performClick();
            // Idling 200 ms lets any effect of a cancel happen before the checks below.
            TestApp.idleFor(200);
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                assertTrue(pdf.exists() && TestApp.prefs().contains("lastsite_2"));
                // After a cancel, the file and the preference remain and the grid keeps the same
                // adapter.
                assertSame(before, grid.getAdapter());
                continue;
            }
            idleUntil(() -> grid.getAdapter() != before && grid.getVisibility() == View.VISIBLE);
            // Only the first confirm leaves one item. The checks show that insert 2's pdf and
            // lastsite_2 are gone, while insert 1's file and preference stay.
            if (grid.getAdapter().getItemCount() == 1) {
                assertFalse(pdf.exists() || TestApp.prefs().contains("lastsite_2"));
                assertTrue(other.exists() && TestApp.prefs().contains("lastsite_1"));
                assertEquals("Zeitung- Prospekt_1", ((TextView) item(grid, 0, R.id.issue_name)).getText().toString());
                // The remaining item's progress bar is hidden.
                assertEquals(View.GONE, item(grid, 0, R.id.issue_progress).getVisibility());
            }
        }
        // After the second confirm the grid is empty and the empty-state text is back. The
        // container still holds exactly Prospekte, not a subclass or another fragment.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noContent_textview).getVisibility());
        assertSame(Prospekte.class, shown().getClass());
    }
}

/*
 * Tests the subscription dialog shown when a paywalled insert is tapped, and the shop card inside
 * it that works with the billing client. Each test saves one paywalled insert through
 * InsertsScreenTest's helpers and opens it. It then drives the dialog's cards and buttons and
 * checks visibility, started intents, toasts, the purchases table and the store's purchase lists.
 * Those lists are static state set through BillingClient.setPurchasesForTest, so they are emptied
 * after every test.
 */
package de.obvenix.epaper;

import static de.obvenix.epaper.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.obvenix.epaper.EvivaLoginUtils.UserModel;
import de.obvenix.epaper.util.AppController;
import de.obvenix.epaper.util.DBConnect;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

/** The abo dialog, opened by an insert with paywall true, and the billing stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class AboDialogTest {

    /**
     * The four subscription buttons of the shop card, checked together both for starting a
     * purchase and for being disabled.
     */
    private static final int[] SHOP_BUTTONS = {R.id.einewoche_btn, R.id.einenmonat_btn, R.id.dreimonate_btn, R.id.einjahr_btn};
    /**
     * Set by openAbo from the InsertsScreenTest instance, so the tests can reach the activity that
     * hosts the dialog.
     */
    private MainActivity main;

    @After
    public void emptyTheStore() {
        // Runs after each test, so purchases set by one test cannot reach the next through the
        // static store.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, List.of());
        BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP, List.of());
    }

    private Dialog openAbo() {
        TestApp.save(InsertsScreenTest.insert(1, true));
        InsertsScreenTest screen = new InsertsScreenTest();
        // Position 0 is the only saved insert: id 1, with paywall true.
        screen.openMagazine().findViewHolderForAdapterPosition(0).itemView.performClick();
        main = screen.main;
        // The dialog appears only after the click has been processed, so the looper runs until
        // ShadowDialog records it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the shop card; the store holds these subscriptions from then on. */
    private Dialog openShop(Purchase... subscriptions) {
        Dialog dialog = openAbo();
        // The purchases are set after the abo dialog is open but before the shop card is clicked,
        // so the shop sees them when it opens.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, List.of(subscriptions));
        dialog.findViewById(R.id.inappkauf_card).performClick();
        TestApp.idleFor(100);
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestApp.idleFor(100);
    }

    private static Purchase purchase(String sku) throws Exception {
        // Each SKU gets its own token, token-<sku>, so purchases of different SKUs stay distinct.
        return new Purchase("{\"sku\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":1}");
    }

    @Test
    public void dialogOffersLoginOnlyWithoutAnUnentitledUserAndCloses() {
        Dialog dialog = openAbo();
        // With no user signed in, the login, trial and in-app cards are all shown and the
        // no-entitlement note is hidden.
        for (int card : new int[]{R.id.anmelde_card, R.id.probeabo_card, R.id.inappkauf_card}) {
            assertEquals(View.VISIBLE, dialog.findViewById(card).getVisibility());
        }
        assertEquals(View.GONE, dialog.findViewById(R.id.keineBerechtigung).getVisibility());
        click(dialog, R.id.return_button);
        assertFalse(dialog.isShowing());

        // A user signed in with access level 10 gets the no-entitlement note instead of the login
        // card, as the asserts below require.
        UserModel guest = new UserModel();
        guest.login = "gast";
        guest.accesslevel = 10;
        AppController.getInstance().setUserdata(guest, false);
        dialog = openAbo();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.keineBerechtigung).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.anmelde_card).getVisibility());
    }

    @Test
    public void loginCardOpensTheLoginWindow() {
        Dialog dialog = openAbo();
        click(dialog, R.id.anmelde_card);
        assertFalse(dialog.isShowing());
        // The login window is a PopupWindow, so it is found through the application's shadow
        // rather than through the dialog.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void trialCardOpensTheShopInTheBrowser() {
        Dialog dialog = openAbo();
        click(dialog, R.id.probeabo_card);
        // The trial card starts an ACTION_VIEW intent from MainActivity, which Robolectric records
        // instead of opening a browser.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://aboshop.example/index.php?cat=2", browser.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shopStartsThePurchaseOfEachAboAndLocksWhenOneIsHeld() throws Exception {
        Dialog shop = openShop();
        // The typeface is checked through its shadow's font description, which records the asset
        // path the typeface was made from.
        ShadowTypeface font = Shadow.extract(((TextView) shop.findViewById(R.id.premiumText)).getTypeface());
        assertEquals("fonts/georgia.ttf", font.getFontDescription().getFamilyName());
        for (int button : SHOP_BUTTONS) {
            // The toast shadow is reset before each click, so the assert sees this button's toast
            // and not one from an earlier click.
            ShadowToast.reset();
            click(shop, button);
            assertEquals("Das Setup für die InApp Käufe ist fehlgeschlagen!", ShadowToast.getTextOfLatestToast());
        }
        click(shop, R.id.close_button);
        assertFalse(shop.isShowing());

        // A fresh abo dialog whose store holds one subscription; every shop button must then be
        // disabled.
        shop = openShop(purchase("1monatabo"));
        for (int button : SHOP_BUTTONS) {
            assertFalse(shop.findViewById(button).isEnabled());
        }
    }

    @Test
    public void deliveredSingleIssueIsSavedAndConsumed() throws Exception {
        Dialog shop = openShop();
        Purchase single = purchase("einzelausgabeneu");
        // The single-issue purchase is put in the INAPP list first, so the store still holds it
        // while the activity handles the update.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP, List.of(single));
        // onPurchasesUpdated is called directly with an OK result and the purchase, taking the
        // place of the billing client's callback.
        main.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), List.of(single));
        assertEquals("Der Kauf des Abos war erfolgreich!", ShadowToast.getTextOfLatestToast());
        for (int button : SHOP_BUTTONS) {
            assertFalse(shop.findViewById(button).isEnabled());
        }
        // The purchase is recorded in the purchases table against issue 1, the insert that
        // openShop opened.
        try (Cursor c = DBConnect.getInstance().getReadableDatabase().rawQuery("SELECT issue_id FROM purchases", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        BillingClient store = BillingClient.newBuilder(main).build();
        // A newly built client sees an empty INAPP list, which shows the single issue was consumed
        // after it was saved.
        assertTrue(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }
}

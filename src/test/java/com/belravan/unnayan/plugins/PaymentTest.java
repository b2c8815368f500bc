/*
 * Drives a member through buying a package of a group's paid quiz plugin: picking a package,
 * choosing a payment mode, applying promo codes and landing on the result screen, which reports
 * failure. The packages helper sets up the group, its two packages and the member's plugin cache,
 * then opens the package picker. next waits for an activity to record the next screen's intent and
 * then starts it, because Robolectric records started activities instead of launching them. The
 * last test opens the group screen in its after-purchase mode and checks that it lands on the
 * plugin tab.
 */
package com.belravan.unnayan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PaymentModeSelect;
import com.belravan.unnayan.activity.PaymentResultActivity;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.groups.GroupsAppTest;
import com.belravan.unnayan.helper.group.GroupHelper;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.quiz.PluginAppTest;
import com.belravan.unnayan.utility.BelravanPaytmPaymentTransactionCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A member buys a package of the group's paid quiz plugin; the Razorpay and Paytm stand-ins never take the money. */
public class PaymentTest extends PluginAppTest {

    /** A member's paid quiz (a year's and a half-year's package), as the group's plugin cache holds it, opens its packages (QuizTopicsFragment's Subscribe). */
    Activity packages() throws Exception {
        signIn();
        groupWithPlugin(2, true);
        // The admin sets two packages: 100 for 12 months and 60 for 6 months. The picker shows the
        // first package's price as the initial total.
        call("UPDATE_PAID_PACKAGES", "{\"g_id\":\"" + groupId + "\",\"p_id\":\"" + profileId + "\",\"pl_id\":\"" + pluginId + "\",\"packages\":["
                + "{\"package_name\":\"Year\",\"package_price\":100,\"duration_unit\":12,\"duration_base\":\"m\"},"
                + "{\"package_name\":\"Half-year\",\"package_price\":60,\"duration_unit\":6,\"duration_base\":\"m\"}]}");
        // From here the current profile is a member, so the purchase is made as that member.
        profileId = joinAsMember("Ravi");
        boolean[] cached = {false};
        // The first callback is ignored. The second runs once the group's plugins are fetched and
        // cached and sets the flag that the wait below polls. The one-element array lets the
        // lambda change that flag.
        ServerInterface.silentGroupPluginCall(app, profileId, groupId, v -> { }, v -> cached[0] = true);
        waitFor(() -> cached[0]);
        // The picker needs the plugin as the cache holds it, found by profile, group and plugin
        // id, and receives it in the "group_plugin" extra.
        GroupPlugin plugin = GroupHelper.searchGroupPlugin(SharedPref.getGroupPluginCache(app, profileId, groupId), profileId, groupId, pluginId);
        return AppRunner.start(new Intent(app, PluginPackageSelectActivity.class).putExtra("group_plugin", plugin));
    }

    Activity next(Activity from) throws Exception {
        // peek leaves the intent queued during the wait, and get then takes it. Without the start,
        // the test would stay on the old screen.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppRunner.start(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void payingForAPackageEndsOnTheFailureScreenWhileTheGatewayTakesNothing() throws Exception {
        Activity select = packages();
        assertEquals(PluginPackageSelectActivity.class, select.getClass());
        // The first package, Year at 100, is selected when the picker opens.
        assertEquals("Your total payment is Rs 100", ((TextView) select.findViewById(R.id.paymentTextView)).getText().toString());
        GroupsAppTest.assertTitleReads(select.findViewById(R.id.payment_toolbar));
        RecyclerView rows = select.findViewById(R.id.recycler_view);
        // Idling lets the list lay out its rows before they are counted and measured.
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getChildCount()); // both packages side by side within the list
        // The second row's right edge must lie inside the list's width, so the two packages fit
        // without overflowing.
        assertTrue(rows.getChildAt(1).getRight() <= rows.getWidth());
        AppRunner.tap(rows.getChildAt(1));
        // Tapping the second row, Half-year, switches the total to its price of 60.
        assertEquals("Your total payment is Rs 60", ((TextView) select.findViewById(R.id.paymentTextView)).getText().toString());
        AppRunner.tap(select.findViewById(R.id.paynowButton));
        Activity pay = next(select);
        assertEquals(PaymentModeSelect.class, pay.getClass());
        GroupsAppTest.assertTitleReads(pay.findViewById(R.id.payment_toolbar));

        // Tapping the amount before any mode is chosen only raises a toast, and no screen starts.
        AppRunner.tap(pay.findViewById(R.id.payment_amountTextview));
        assertEquals("Please select a payment option!", ShadowToast.getTextOfLatestToast());

        // Row 1 of the payment modes is chosen, and Next then leads to the result screen.
        AppRunner.tap(((RecyclerView) pay.findViewById(R.id.rvPayment)).getChildAt(1));
        AppRunner.tap(pay.findViewById(R.id.paymentNextButton));
        Activity result = next(pay);
        assertEquals(PaymentResultActivity.class, result.getClass());
        GroupsAppTest.assertTitleReads(result.findViewById(R.id.payment_toolbar));
        assertTrue(AppRunner.visibleTexts(result).contains(app.getString(R.string.payment_failed)));
        assertTrue(((TextView) result.findViewById(R.id.payment_orderid)).getText().toString().startsWith("ORD"));

        AppRunner.tap(result.findViewById(R.id.donePaymentButton));
        // Done leads back to the package picker, which is checked through the recorded intent's
        // class name.
        assertEquals(PluginPackageSelectActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payingByThePaytmWalletGoesThroughPaytmAndEndsOnTheFailureScreen() throws Exception {
        Activity select = packages();
        AppRunner.tap(select.findViewById(R.id.paynowButton));
        Activity pay = next(select);
        RecyclerView modes = pay.findViewById(R.id.rvPayment);
        // Position 4 may lie below the visible rows. Scrolling and idling creates its view holder,
        // which would otherwise be null.
        modes.scrollToPosition(4);
        ShadowLooper.idleMainLooper();
        AppRunner.tap(modes.findViewHolderForAdapterPosition(4).itemView); // PayTM Wallet
        // With the wallet chosen, the amount tap itself goes on to payment, unlike the earlier tap
        // made with no mode.
        AppRunner.tap(pay.findViewById(R.id.payment_amountTextview));
        Activity result = next(pay);
        assertEquals(PaymentResultActivity.class, result.getClass());
        assertTrue(AppRunner.visibleTexts(result).contains(app.getString(R.string.payment_failed)));
        // Requiring exactly one entry under the callback class's simple name also catches the
        // callback logging more than once.
        assertEquals(1, ShadowLog.getLogsForTag(BelravanPaytmPaymentTransactionCallback.class.getSimpleName()).size()); // Paytm's callback had the failure
    }

    @Test
    public void promoCodesArePricedByTheServer() throws Exception {
        Activity select = packages();
        AppRunner.tap(select.findViewById(R.id.paynowButton));
        Activity pay = next(select);
        EditText code = pay.findViewById(R.id.etPromoName);
        TextInputLayout field = pay.findViewById(R.id.promoNameContainer);
        TextView apply = pay.findViewById(R.id.promoCodeApplyButton);

        // An unknown code is refused by the server. The error appears on the field's container
        // only once the reply arrives, hence the wait.
        code.setText("NOSUCH");
        AppRunner.tap(apply);
        waitFor(() -> app.getString(R.string.promo_code_invalid).equals(String.valueOf(field.getError())));
        assertEquals(app.getString(R.string.promo_code_invalid), String.valueOf(field.getError()));

        // A code the server knows but reports as expired gives a different message on the same
        // field.
        code.setText("NEWYEAR");
        AppRunner.tap(apply);
        waitFor(() -> app.getString(R.string.promo_code_expired).equals(String.valueOf(field.getError())));
        assertEquals(app.getString(R.string.promo_code_expired), String.valueOf(field.getError()));

        // SAVE10 brings the selected 100 package down to 90, shown with one decimal as "Total Rs.
        // 90.0", and the apply button becomes a remove button.
        code.setText("SAVE10");
        AppRunner.tap(apply);
        TextView total = pay.findViewById(R.id.discount_amt_textview);
        // The discount line stays empty until the server's price arrives.
        waitFor(() -> total.getText().length() > 0);
        assertEquals("Total Rs. 90.0", total.getText().toString());
        assertEquals(app.getString(R.string.promo_code_apply_button_remove), apply.getText().toString());

        // Tapping again, now as remove, hides the total and clears the code. The checks follow at
        // once, so the removal takes effect within the tap.
        AppRunner.tap(apply);
        assertTrue(!total.isShown());
        assertEquals("", code.getText().toString());
    }

    /** Opened after a purchase (openPlugins), the group screen fetches its plugins afresh and shows the first plugin tab. */
    @Test
    public void afterAPurchaseTheGroupOpensOnItsPluginTab() throws Exception {
        signIn();
        groupWithPlugin(2, true);
        profileId = joinAsMember("Ravi");
        SharedPref.setIsGroupPluginEnabled(app, groupId, true);
        // Only the last of the three flags is true; per the test's own comment, this is the
        // after-purchase opening that refetches the plugins.
        Activity group = AppRunner.start(GroupChatActivityNew.getIntent(app, profileId,
                SharedPref.getSpecificGroup(app, profileId, groupId), false, false, true));
        TabLayout tabs = group.findViewById(R.id.tabs);
        // The tab count reaches 2 only after the fresh fetch. The selected page is then index 1,
        // the second tab, which is the plugin tab the test expects.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, ((ViewPager) group.findViewById(R.id.viewpager)).getCurrentItem());
    }
}

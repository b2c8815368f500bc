/*
 * Opens the fee payment screen directly with the extras the course page's fee bridge passes, then
 * checks the charge each payment mode adds, what paying leads to, and what a fee that is not a
 * number does. feeScreen signs in and sets up a group with a plugin first, so profileId, groupId
 * and pluginId are filled before they go into the intent.
 */
package com.belravan.unnayan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PaymentModeSelectFee;
import com.belravan.unnayan.activity.PaymentResultFeeActivity;
import com.belravan.unnayan.groups.GroupsAppTest;
import com.belravan.unnayan.quiz.PluginAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A fee asked by the course page (CourseWebActivity's startFeeTransaction bridge). */
public class FeeTest extends PluginAppTest {

    Activity feeScreen(String fee) throws Exception {
        signIn();
        groupWithPlugin(3, false);
        // tdr_json gives two payment modes, each with a type and a rate. The expected totals below
        // fit a flat 9.5 on the first row (500 + 9.5 = 509.5) and a rate of 0.02 on the second
        // (500 × 0.02 = 10, so 510.0).
        return AppRunner.start(new Intent(app, PaymentModeSelectFee.class).putExtra("profile_id", profileId)
                .putExtra("group_id", groupId).putExtra("plugin_id", pluginId).putExtra("actual_amount", fee)
                .putExtra("final_amount", fee).putExtra("month", "1").putExtra("year", "2027").putExtra("fee_id", "f1")
                .putExtra("payee_id", "s1").putExtra("payee_name", "Ravi").putExtra("payee_email", "")
                .putExtra("server_id", "1").putExtra("tdr_json", "{\"NB\":{\"type\":2,\"r\":9.5},\"CC\":{\"type\":1,\"r\":0.02}}"));
    }

    @Test
    public void feePlusTheModesChargeIsPaidAndUnpaidEndsOnTheFailureScreen() throws Exception {
        Activity fee = feeScreen("500");
        GroupsAppTest.assertTitleReads(fee.findViewById(R.id.payment_toolbar));
        // Tapping a mode row updates the charge and the total at once, with no wait.
        AppRunner.tap(((RecyclerView) fee.findViewById(R.id.rvPayment)).getChildAt(0));
        assertEquals("Rs. 9.5", ((TextView) fee.findViewById(R.id.total_transaction_fee)).getText().toString());
        assertEquals("Rs. 509.5", ((TextView) fee.findViewById(R.id.final_fee)).getText().toString());
        AppRunner.tap(((RecyclerView) fee.findViewById(R.id.rvPayment)).getChildAt(1));
        // Choosing another row replaces the charge rather than adding to it: 510.0, not 509.5 + 10
        // = 519.5.
        assertEquals("Rs. 510.0", ((TextView) fee.findViewById(R.id.final_fee)).getText().toString());

        AppRunner.tap(fee.findViewById(R.id.payment_amountTextview));
        // With no payment made, the result screen started next must show the failed text.
        waitFor(() -> shadowOf(fee).peekNextStartedActivity() != null);
        Intent result = shadowOf(fee).getNextStartedActivity();
        assertEquals(PaymentResultFeeActivity.class.getName(), result.getComponent().getClassName());
        Activity shown = AppRunner.start(result);
        assertTrue(AppRunner.visibleTexts(shown).toString(), AppRunner.visibleTexts(shown).contains(app.getString(R.string.payment_failed)));
    }

    @Test
    public void aFeeThatIsNotANumberIsRefused() throws Exception {
        Activity fee = feeScreen("five hundred");
        AppRunner.tap(((RecyclerView) fee.findViewById(R.id.rvPayment)).getChildAt(0));
        AppRunner.tap(fee.findViewById(R.id.paymentNextButton));
        // five hundred does not parse as an amount: Next shows a dialog, and no screen is started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(fee).getNextStartedActivity());
    }
}

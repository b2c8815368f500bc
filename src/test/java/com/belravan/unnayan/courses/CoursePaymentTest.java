/*
 * Tests buying a paid course from the course home. The group's cached course list is edited to say
 * subscribed, so the tab offers "Start Course", and the home then shows a subscribe card. The test
 * checks the package sheet's price of 499, and that paying with no mode chosen only shows a toast.
 * It then checks that a promo code lowers the total and that choosing a mode ends on the result
 * screen with the failure text and an order id. sheet finds the package sheet among the home's
 * child fragments.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.course.CoursePaymentModeSelect;
import com.belravan.unnayan.activity.course.CoursePaymentResultActivity;
import com.belravan.unnayan.fragments.courses.CoursePaymentSheet;
import com.belravan.unnayan.model.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying a course from the course home's subscribe card; the Razorpay stand-in never takes the money. */
public class CoursePaymentTest extends CourseTest {

    @Test
    public void aLapsedCourseIsBoughtWithAPackageModeAndPromoCodeAndEndsOnTheFailureScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInWithCourse(true);
        // The first opening fills the group's plugin cache that the next lines edit.
        groupScreen();
        // Bought once and since run out: the group's cached course list still says subscribed, the course server says 250.
        JSONObject cache = new JSONObject(SharedPref.getGroupPluginCache(app, profileId, groupId));
        cache.getJSONArray("courses").getJSONObject(0).put("sub", true);
        // The edited cache is written back so that the next group screen builds its card from it.
        SharedPref.setGroupPluginCache(app, profileId, groupId, cache.toString());
        // A new group screen reads the edited cache, and viewpager item 1 is its plugin tab.
        Activity group = AppRunner.start(GroupChatActivityNew.getIntent(app, profileId, SharedPref.getSpecificGroup(app, profileId, groupId)));
        ((androidx.viewpager.widget.ViewPager) group.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        waitFor(() -> findText(group.getWindow().getDecorView(), "Start Course") != null);
        AppRunner.tap(findText(group.getWindow().getDecorView(), "Start Course"));
        Activity home = AppRunner.start(shadowOf(group).getNextStartedActivity());
        waitFor(() -> findText(home.getWindow().getDecorView(), "Subscribe") != null);

        clickText(home.getWindow().getDecorView(), "Subscribe");
        // The sheet appears only after the tap has been processed, so the wait polls sheet until
        // it finds it.
        waitFor(() -> sheet(home) != null);
        Dialog sheet = sheet(home).getDialog();
        // The price is the 499 package given to the plugin at sign-in.
        assertEquals("Your total payment is Rs. 499", ((TextView) sheet.findViewById(R.id.textView_course_package_price)).getText().toString());
        AppRunner.tap(sheet.findViewById(R.id.button_course_package));
        Activity pay = AppRunner.start(shadowOf(home).getNextStartedActivity());
        assertEquals(CoursePaymentModeSelect.class, pay.getClass());

        AppRunner.tap(pay.findViewById(R.id.payment_amountTextview));
        // Paying before any mode is chosen only shows this toast and starts nothing.
        assertEquals("Please select a payment option!", ShadowToast.getTextOfLatestToast());

        ((EditText) pay.findViewById(R.id.etPromoName)).setText("SAVE10");
        AppRunner.tap(pay.findViewById(R.id.promoCodeApplyButton));
        TextView total = pay.findViewById(R.id.discount_amt_textview);
        waitFor(() -> total.getText().length() > 0);
        // The expected total is 499 less 49.9, a tenth of it, which leaves 449.1.
        assertEquals("Total Rs. 449.1", total.getText().toString());
        // The second row of the payment list is the mode chosen.
        AppRunner.tap(((RecyclerView) pay.findViewById(R.id.rvPayment)).getChildAt(1));
        AppRunner.tap(pay.findViewById(R.id.payment_amountTextview));
        // The result screen starts only after the payment attempt returns, and
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Activity result = AppRunner.start(shadowOf(pay).getNextStartedActivity());
        assertEquals(CoursePaymentResultActivity.class, result.getClass());
        assertTrue(AppRunner.visibleTexts(result).contains(app.getString(R.string.payment_failed)));
        // The order id shown must start with ORD.
        assertTrue(((TextView) result.findViewById(R.id.payment_orderid)).getText().toString().startsWith("ORD"));
    }

    static CoursePaymentSheet sheet(Activity home) {
        // The search covers only the activity's own fragments and their direct children, and null
        // means the sheet is not shown yet.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof CoursePaymentSheet) return (CoursePaymentSheet) c;
        return null;
    }
}

/*
 * Checks the main screen's list of locally stored groups: its order by stored sorting timestamp,
 * filtering through the search bar, the filter being dropped on a tab round trip, and the same
 * list when the screen is opened with a profile extra. The timestamps are written straight into
 * prefs after storing, so the order does not depend on when the groups were created.
 */
package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.model.SharedPref;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MyGroupsTest extends GroupsAppTest {

    @Test
    public void storedGroupsAreListedByLastActivityAndTheSearchBarFiltersThem() throws Exception {
        User u = signIn("Asha", TEACHER);
        JSONObject alpha = serverGroup(u, "Alpha class", 1), beta = serverGroup(u, "Beta class", 1);
        storeGroup(u, alpha, 1);
        storeGroup(u, beta, 1);
        // Alpha gets the larger timestamp although it was stored first, so its coming first shows
        // the list orders by timestamp, highest first.
        SharedPref.setGroupSortingTimestamp(app(), alpha.getString("_id"), "2000");
        SharedPref.setGroupSortingTimestamp(app(), beta.getString("_id"), "1000");

        Activity main = AppRunner.launch();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        // Idling the looper before this lets the adapter bind, so child 0 is the first laid-out
        // row.
        assertEquals("Alpha class", ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());

        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_search_main));
        ((TextView) main.findViewById(R.id.search_Edit_Text)).setText("bet");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppRunner.visibleTexts(main).contains("Beta class"));

        TabLayout tabs = main.findViewById(R.id.group_main_tabs); // away and back: the filter goes with its bar
        AppRunner.tap(tabs.getTabAt(1).view);
        AppRunner.tap(tabs.getTabAt(0).view);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());

        // CURRENT_PROFILE carries the signed-in user's parsed profile; opened this way the screen
        // must still list both stored groups.
        Activity withProfile = AppRunner.start(new Intent(app(), GroupActivityMain.class) // opened for a given profile
                .putExtra("CURRENT_PROFILE", SharedPref.getParsedProfileById(app(), u.aid, u.pid)));
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((RecyclerView) withProfile.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}

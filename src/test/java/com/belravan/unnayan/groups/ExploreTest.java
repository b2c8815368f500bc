/*
 * Robolectric tests that drive the main screen's explore tab against a live server: each test
 * creates its users and groups through server calls, signs a student in, then searches, scrolls,
 * joins or opens a section's list and checks what the screen shows. Group names carry a random
 * number so that a query matches the groups made by that test. The helpers build on each other:
 * explore() opens the tab with its search bar, search() submits a query, home() waits for the
 * tab's sections, and rowWith() picks a row out of a list once it has been laid out.
 */
package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.searchgroup.SeeMoreActivity;
import com.belravan.unnayan.model.SharedPref;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * signIn, newUser, serverGroup, call, waitFor, dialogText, next, texts and RANDOM are not declared
 * here and come from GroupsAppTest.
 */
public class ExploreTest extends GroupsAppTest {

    /** The explore tab of the main screen, with the search bar opened on it. */
    static Activity explore() throws Exception {
        Activity main = AppRunner.launch();
        // Tab index 1 is the explore tab, and it is selected by tapping the tab's own view, as a
        // user would.
        AppRunner.tap(((TabLayout) main.findViewById(R.id.group_main_tabs)).getTabAt(1).view);
        // The search action is fired by handing the item from the shadow's options menu straight
        // to onOptionsItemSelected, with no tap on the toolbar.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_search_main));
        return main;
    }

    static void search(Activity main, String query) {
        EditText bar = main.findViewById(R.id.search_Edit_Text);
        bar.setText(query);
        // The editor action stands in for the keyboard's search key, which is what sends the
        // query; setText on its own only fills the bar.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * A search finds a public group, whose card opens its join dialog; joined from there, the group's
     * plugin tab shows at once, without reopening the group.
     */
    @Test
    public void searchFindsAPublicGroupWhoseCardJoinsItWithItsPluginTabAtOnce() throws Exception {
        String name = "Ecology " + RANDOM.nextInt(1000000);
        User teacher = newUser("Teacher", TEACHER);
        JSONObject group = serverGroup(teacher, name, 2);
        // The plugin gives the group's chat a second tab, and the test later expects that tab, at
        // index 1, to be titled "Doubts feed".
        call(R.string.CREATE_PLUGIN, teacher.token, "pid", teacher.pid, "gid", group.getString("_id"), "type", 4);
        signIn("Ravi", STUDENT);
        Activity main = explore();
        search(main, name);
        RecyclerView results = main.findViewById(R.id.recommendedGroupsGridView);
        waitFor(() -> results.getChildCount() > 0); // rows as the window lays them out
        AppRunner.tap(results.getChildAt(0));
        waitFor(() -> dialogText().contains(name));
        assertTrue(dialogText().contains(name));
        // Joining happens through the dialog opened by the result card, not through the card
        // itself.
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.group_join_dialog_button));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity chat = AppRunner.start(next(main));
        TabLayout tabs = chat.findViewById(R.id.tabs);
        // Two tabs means the chat tab plus the plugin's tab, present on the first chat screen that
        // is started, with no second start.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Doubts feed", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    /**
     * A search matching more than a page (20) shows the next page once its list is scrolled to the end;
     * a second search then shows only its own rows.
     */
    @Test
    public void scrollingASearchToItsEndLoadsTheNextPageAndASecondSearchReplacesIt() throws Exception {
        String name = "Zoology " + RANDOM.nextInt(1000000);
        User teacher = newUser("Teacher", TEACHER);
        // Twenty-five groups against a page size of 20: the first search fills 20 rows, and the
        // scroll below fetches the remaining 5, for a total of 25.
        for (int i = 0; i < 25; i++) serverGroup(teacher, name + " " + i, 2);
        String other = "Botany " + RANDOM.nextInt(1000000);
        serverGroup(teacher, other, 2);
        signIn("Ravi", STUDENT);
        Activity main = explore();
        search(main, name);
        RecyclerView results = main.findViewById(R.id.recommendedGroupsGridView);
        waitFor(() -> results.getChildCount() > 0);
        assertEquals(20, results.getAdapter().getItemCount());
        // Scrolling twenty list heights overshoots the end whatever the row height; the
        // RecyclerView stops at its last row, and reaching that last row is what triggers the next
        // page.
        results.scrollBy(0, results.getHeight() * 20);
        waitFor(() -> results.getAdapter().getItemCount() == 25);
        assertEquals(25, results.getAdapter().getItemCount());

        search(main, other);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // Idling lets the list lay out again, so the child count reflects the new search rather
        // than rows left over from the 25-row result.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.getChildCount());
        assertEquals(other, ((TextView) results.getChildAt(0).findViewById(R.id.group_title)).getText().toString());
    }

    /** An empty query sends nothing; a query that matches nothing shows the no-results view. */
    @Test
    public void emptyQueryIgnoredAndNoResultsShown() throws Exception {
        signIn("Ravi", STUDENT);
        Activity main = explore();
        search(main, "");
        // With an empty query the search layout stays GONE, which shows that nothing was sent and
        // no results view was opened.
        assertEquals(View.GONE, main.findViewById(R.id.idSearchLayout).getVisibility());

        search(main, "no such group " + RANDOM.nextInt(1000000));
        View none = main.findViewById(R.id.idSearchResults);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertFalse(main.isFinishing());
    }

    /** The explore tab's home, once the server's sections have arrived. */
    static RecyclerView home(Activity main) throws Exception {
        AppRunner.tap(((TabLayout) main.findViewById(R.id.group_main_tabs)).getTabAt(1).view);
        RecyclerView home = main.findViewById(R.id.recyclerViewSearch);
        // The wait is for the adapter to hold at least four rows, enough for the later scroll to
        // position 2; the idle after it lays those rows out as children.
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getItemCount() >= 4);
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The last row holding a view of this id. */
    static View rowWith(RecyclerView list, int id) {
        // The loop does not stop at the first match, so the last laid-out row holding the id wins;
        // the result is null if no child holds it.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(id) != null) row = list.getChildAt(i);
        return row;
    }

    /** The server's sections show; a featured group's card joins it and its chat opens. */
    @Test
    public void featuredSectionsAndJoinFromACard() throws Exception {
        serverGroup(newUser("Teacher", TEACHER), "Botany " + RANDOM.nextInt(1000000), 2);
        User u = signIn("Ravi", STUDENT);
        // The same home data is fetched directly from the server, so the expected name of the
        // featured section's first card (section index 1) is known before the screen is checked.
        JSONArray sections = call(R.string.SEARCH_AUTH_HOME, u.token).getJSONObject("data").getJSONObject("final").getJSONArray("sections");
        String first = sections.getJSONObject(1).getJSONArray("data").getJSONObject(0).getString("name");
        Activity main = AppRunner.launch();
        RecyclerView home = home(main);
        assertTrue(texts(home).contains("Popular groups"));

        ((LinearLayoutManager) home.getLayoutManager()).scrollToPositionWithOffset(2, 0); // the featured section's header atop, its cards below
        ShadowLooper.idleMainLooper();
        String shown = texts(home);
        assertTrue(shown, shown.contains("Featured groups") && shown.contains(first));
        // The featured header is the last laid-out row with the see-more view, and its inner
        // horizontal list holds that section's cards.
        RecyclerView featured = rowWith(home, R.id.idSeeMoreTrends).findViewById(R.id.recyclerViewExploreInner);
        assertEquals(first, ((TextView) featured.getChildAt(0).findViewById(R.id.group_title)).getText().toString());
        AppRunner.tap(featured.getChildAt(0).findViewById(R.id.group_join_button_card));
        waitFor(() -> dialogText().contains(first));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.group_join_dialog_button));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(GroupChatActivityNew.class.getName(), next(main).getComponent().getClassName());
        // After the join, the stored group list for this student begins with the featured group
        // that was joined.
        assertEquals(first, SharedPref.getParsedGroupsOnly(app(), u.pid)[0].getName());
    }

    /** A section's "more", shown when it names its next, opens its groups, 20 a page, under the section's name. */
    @Test
    public void seeMoreOfASection() throws Exception {
        serverGroup(newUser("Teacher", TEACHER), "Botany " + RANDOM.nextInt(1000000), 2);
        User u = signIn("Ravi", STUDENT);
        Activity main = AppRunner.launch();
        RecyclerView home = home(main);
        View popular = home.getChildAt(0);
        assertEquals("Popular groups", ((TextView) popular.findViewById(R.id.titleTag)).getText().toString());
        assertEquals(View.INVISIBLE, popular.findViewById(R.id.more_button).getVisibility()); // no next: nothing more
        ((LinearLayoutManager) home.getLayoutManager()).scrollToPositionWithOffset(2, 0);
        ShadowLooper.idleMainLooper();
        View header = rowWith(home, R.id.titleTag); // the featured section's, now the last header shown
        assertEquals("Featured groups", ((TextView) header.findViewById(R.id.titleTag)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.more_button).getVisibility());
        AppRunner.tap(header.findViewById(R.id.more_button));
        Activity more = AppRunner.start(next(main));
        assertEquals(SeeMoreActivity.class, more.getClass());
        RecyclerView list = more.findViewById(R.id.recommendedGroupsGridView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The expected count is the length of the featured section's data in the server's home
        // reply, which should equal the first page loaded by the see-more screen.
        int total = call(R.string.SEARCH_AUTH_HOME, u.token).getJSONObject("data").getJSONObject("final")
                .getJSONArray("sections").getJSONObject(1).getJSONArray("data").length(); // the first 20
        assertEquals(total, list.getAdapter().getItemCount());
        // The see-more screen's toolbar title is the section's name, not a fixed screen title.
        assertEquals("Featured groups", ((AppCompatActivity) more).getSupportActionBar().getTitle());
    }
}

package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExploreTest extends GroupsAppTest {

    /** The explore tab of the main screen, with the search bar opened on it. */
    static Activity explore() throws Exception {
        Activity main = AppRunner.launch();
        ((TabLayout) main.findViewById(R.id.group_main_tabs)).getTabAt(1).view.performClick();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_search_main));
        return main;
    }

    static void search(Activity main, String query) {
        EditText bar = main.findViewById(R.id.search_Edit_Text);
        bar.setText(query);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A search finds a public group, whose card opens its join dialog. */
    @Test
    public void searchFindsAPublicGroupAndItsCardOffersToJoin() throws Exception {
        String name = "Zoology " + RANDOM.nextInt(1000000);
        serverGroup(newUser("Teacher", TEACHER), name, 2);
        signIn("Ravi", STUDENT);
        Activity main = explore();
        search(main, name);
        RecyclerView results = main.findViewById(R.id.recommendedGroupsGridView);
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        layout(results);
        results.getChildAt(0).performClick();
        waitFor(() -> dialogText().contains(name));
        assertTrue(dialogText().contains(name));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.group_join_dialog_button).isEnabled());
    }

    /** An empty query sends nothing; a query that matches nothing shows the no-results view. */
    @Test
    public void emptyQueryIgnoredAndNoResultsShown() throws Exception {
        signIn("Ravi", STUDENT);
        Activity main = explore();
        search(main, "");
        assertEquals(View.GONE, main.findViewById(R.id.idSearchLayout).getVisibility());

        search(main, "no such group " + RANDOM.nextInt(1000000));
        View none = main.findViewById(R.id.idSearchResults);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertFalse(main.isFinishing());
    }
}

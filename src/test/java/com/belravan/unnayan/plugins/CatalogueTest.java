/*
 * Walks the course catalogue against the local server's three courses: card texts, name search,
 * skill and price filters, and opening a course in the general web view. Counts are checked on
 * laid-out children where the list comes from a fetch, and on the adapter's count where the search
 * filters in place.
 */
package com.belravan.unnayan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.CatalogueActivity;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.quiz.PluginAppTest;

import org.junit.Test;

/** The course catalogue (started by no screen of the app, so opened directly). */
public class CatalogueTest extends PluginAppTest {

    @Test
    public void catalogueSearchesFiltersBySkillAndPriceAndOpensACourse() throws Exception {
        signIn();
        Activity catalogue = AppRunner.start(new Intent(app, CatalogueActivity.class));
        RecyclerView cards = catalogue.findViewById(R.id.idRecyclerView);
        // The three cards come from the server's course list; the card texts must match exactly,
        // including the trailing space after the duration.
        waitFor(() -> cards.getChildCount() == 3);
        assertTrue(AppRunner.visibleTexts(catalogue).containsAll(java.util.List.of("Physics for class 9", "6 weeks ", "120 Enrollments")));

        AppRunner.tap(catalogue.findViewById(R.id.idCatagoryButton));
        ((EditText) catalogue.findViewById(R.id.search_Edit_Text)).setText("english");
        assertEquals(1, cards.getAdapter().getItemCount());
        AppRunner.tap(catalogue.findViewById(R.id.search_cancel));
        assertEquals(3, cards.getAdapter().getItemCount());

        AppRunner.tap(catalogue.findViewById(R.id.filterBtnText));
        RecyclerView skills = catalogue.findViewById(R.id.idSkillsRecyclerView);
        // The skill list shows five at first; load more fetches the sixth, the one the filter
        // below picks.
        waitFor(() -> skills.getChildCount() == 5);
        AppRunner.tap(catalogue.findViewById(R.id.idLoadMoreSkills));
        waitFor(() -> skills.getChildCount() == 6);
        AppRunner.tap(catalogue.findViewById(R.id.idFreeCourseCheckbox));
        // Skill rows are CheckBox views found by their text; only the Problem solving row is
        // tapped.
        for (int i = 0; i < skills.getChildCount(); i++)
            if (((CheckBox) skills.getChildAt(i)).getText().toString().equals("Problem solving")) AppRunner.tap(skills.getChildAt(i));
        AppRunner.tap(catalogue.findViewById(R.id.idApplyFilters));
        // Free courses and the Problem solving skill together leave one card, and the
        // filter-applied marker becomes visible.
        waitFor(() -> cards.getChildCount() == 1);
        assertEquals(View.VISIBLE, catalogue.findViewById(R.id.idFilterApplied).getVisibility());
        assertTrue(AppRunner.visibleTexts(catalogue).contains("Python basics"));

        AppRunner.tap(cards.getChildAt(0));
        Intent course = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(GeneralWebViewActivity.class.getName(), course.getComponent().getClassName());
        // The course opens in GeneralWebViewActivity with its page URL in the LOAD_URL extra,
        // ending in the course's path.
        assertTrue(course.getStringExtra(GeneralWebViewActivity.LOAD_URL).endsWith("/course/python-basics"));
    }
}

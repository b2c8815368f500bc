/*
 * Covers the previous-year and sample papers screen: fetching boards with an expired session,
 * picking a board, and downloading and then reopening a paper. Both tests clear the stored board
 * first and find the two tab fragments among the activity's fragments. They open the board picker
 * by tapping its card until its dialog fragment appears. list returns a tab's recycler view and
 * needs that fragment's view to exist.
 */
package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.previousyear.activity.PreviousYearPDFPreviewActivity;
import com.belravan.unnayan.previousyear.activity.PreviousYearSolActivity;
import com.belravan.unnayan.previousyear.dialog.BoardSelectDialog;
import com.belravan.unnayan.previousyear.fragment.PreviousYearFragment;
import com.belravan.unnayan.previousyear.fragment.SamplePapersFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class PapersTest extends PluginAppTest {

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void boardsRefusedForAnExpiredSessionComeBackOnPullToRefresh() throws Exception {
        signIn();
        // An empty board id and name clear any board stored by an earlier test, so the screen
        // starts without one.
        SharedPref.setPreviousBoardSelectedData(app, "", "");
        // Expiring the tokens makes the first boards fetch fail.
        AppRunner.server().expireAccessTokens();
        AppCompatActivity papers = (AppCompatActivity) AppRunner.start(new Intent(app, PreviousYearSolActivity.class));
        PreviousYearFragment previous = null;
        for (Fragment f : papers.getSupportFragmentManager().getFragments())
            if (f instanceof PreviousYearFragment) previous = (PreviousYearFragment) f;
        SwipeRefreshLayout swipe = previous.getView().findViewById(R.id.swiperefresh);
        // Refresh ending marks the failed fetch as done. With no boards loaded, tapping the picker
        // card opens no dialog.
        waitFor(() -> !swipe.isRefreshing()); // the boards were refused and the session renewed
        AppRunner.tap(papers.findViewById(R.id.cardBoardSelector));
        ShadowLooper.idleMainLooper();
        assertNull(papers.getSupportFragmentManager().findFragmentByTag(BoardSelectDialog.TAG));

        previous.onRefresh(); // the user pulls the list down
        // Each poll taps the card again, because a tap made before the boards arrive opens
        // nothing. The wait ends once the dialog fragment is added.
        waitFor(() -> {
            AppRunner.tap(papers.findViewById(R.id.cardBoardSelector));
            ShadowLooper.idleMainLooper();
            return papers.getSupportFragmentManager().findFragmentByTag(BoardSelectDialog.TAG) != null;
        });
        BoardSelectDialog boards = (BoardSelectDialog) papers.getSupportFragmentManager().findFragmentByTag(BoardSelectDialog.TAG);
        assertNotNull("the board picker did not open", boards);
        // The fetch made after refreshing, with the renewed session, fills the picker.
        assertTrue(((RecyclerView) boards.getDialog().findViewById(R.id.boardRecyclerView)).getChildCount() > 0);
    }

    @Test
    public void aPickedBoardReloadsBothTabsAndADownloadedPaperOpensInsteadOfDownloadingAgain() throws Exception {
        signIn();
        SharedPref.setPreviousBoardSelectedData(app, "", "");
        // The storage permission lets the download write the PDF.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        AppCompatActivity papers = (AppCompatActivity) AppRunner.start(new Intent(app, PreviousYearSolActivity.class));
        Fragment previous = null, samples = null;
        for (Fragment f : papers.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreviousYearFragment) previous = f;
            if (f instanceof SamplePapersFragment) samples = f;
        }
        // The fragments are copied to effectively final locals so the lambdas below can use them.
        Fragment previousTab = previous, samplesTab = samples;

        waitFor(() -> {
            AppRunner.tap(papers.findViewById(R.id.cardBoardSelector));
            ShadowLooper.idleMainLooper();
            return papers.getSupportFragmentManager().findFragmentByTag(BoardSelectDialog.TAG) != null;
        });
        BoardSelectDialog boards = (BoardSelectDialog) papers.getSupportFragmentManager().findFragmentByTag(BoardSelectDialog.TAG);
        // The first board's holder is tapped. It is stored with id cbse and name CBSE, and both
        // tabs reload.
        AppRunner.tap(((RecyclerView) boards.getDialog().findViewById(R.id.boardRecyclerView)).getChildAt(0).findViewById(R.id.layoutHolder));
        waitFor(() -> list(previousTab).getChildCount() > 0 && list(samplesTab).getChildCount() > 0);
        assertEquals("cbse", SharedPref.getPreviousBoardId(app));
        assertEquals("CBSE", SharedPref.getPreviousBoardName(app));
        assertTrue(AppRunner.visibleTexts(papers).toString(), AppRunner.visibleTexts(papers).containsAll(java.util.List.of("CBSE", "Mathematics", "Science")));
        assertTrue(list(samplesTab).getChildCount() > 0);

        // Tapping a subject's holder expands it and shows its files in a nested list.
        View subject = list(previousTab).getChildAt(0);
        AppRunner.tap(subject.findViewById(R.id.holder));
        ShadowLooper.idleMainLooper();
        RecyclerView files = subject.findViewById(R.id.expandRecyclerView);
        assertTrue(AppRunner.visibleTexts(papers).toString(), AppRunner.visibleTexts(papers).contains("cbse question paper mathematics 2019"));
        AppRunner.tap(files.getChildAt(0).findViewById(R.id.content_holder));
        // The file name is the paper title with spaces turned into hyphens plus ".pdf", so "cbse
        // question paper mathematics 2019" becomes cbse-question-paper-mathematics-2019.pdf in the
        // PDF storage directory.
        File pdf = new File(Belravan.getPDFStorageDirectory(), "cbse-question-paper-mathematics-2019.pdf");
        // The download counts as done when the file has bytes and the row's download status icon
        // shows.
        waitFor(() -> pdf.length() > 0 && files.getChildAt(0).findViewById(R.id.img_download_status).isShown());
        assertTrue(pdf.length() > 0);

        // A second tap on the now-downloaded file opens the preview instead of downloading again.
        // The preview's title is the file's name.
        AppRunner.tap(files.getChildAt(0).findViewById(R.id.content_holder));
        Intent open = shadowOf(papers).getNextStartedActivity();
        assertEquals(PreviousYearPDFPreviewActivity.class.getName(), open.getComponent().getClassName());
        AppCompatActivity preview = (AppCompatActivity) AppRunner.start(open);
        assertEquals(pdf.getName(), String.valueOf(preview.getSupportActionBar().getTitle()));
        assertFalse(preview.isFinishing());
    }
}

package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;

import org.junit.Test;

public class HistoryTest extends ChatTest {

    @Test
    public void theLatestPageIsFetchedStoredAndShownAgainScrollingUpLoadsOlderOnesAndNewOnesShowABanner() throws Exception {
        signedInTeacherWithGroup(true);
        for (int i = 1; i <= 13; i++) say(member, "m" + i + "-" + group.getString("_id"), "message " + i);
        Activity first = openGroup();
        waitFor(() -> AppRunner.visibleTexts(first).contains("message 13") && stored().length >= 11);
        assertTrue(AppRunner.visibleTexts(first).contains("message 13"));
        first.finish();

        Activity chat = AppRunner.start(first.getIntent());
        assertTrue(AppRunner.visibleTexts(chat).contains("message 13"));
        RecyclerView list = chat.findViewById(R.id.groupChatRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        waitFor(() -> AppRunner.visibleTexts(chat).contains("message 1"));
        assertTrue(AppRunner.visibleTexts(chat).contains("message 1"));
        assertEquals(13, stored().length);

        say(member, "m14-" + group.getString("_id"), "message 14");
        waitFor(() -> AppRunner.visibleTexts(chat).contains("1 new message"));
        assertTrue(AppRunner.visibleTexts(chat).contains("1 new message"));
    }

    @Test
    public void goingOfflineInTheChatShowsTheNoInternetAlert() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();

        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> AppRunner.visibleTexts(chat).contains("No Internet available. Check your wifi or mobile data"));

        assertTrue(AppRunner.visibleTexts(chat).contains("No Internet available. Check your wifi or mobile data"));
    }
}

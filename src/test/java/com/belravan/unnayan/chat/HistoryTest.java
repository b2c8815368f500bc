package com.belravan.unnayan.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belravan.unnayan.AppRunner;

import org.junit.Test;

public class HistoryTest extends ChatTest {

    @Test
    public void openingAGroupShowsItsMessagesFromTheServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        signedInTeacherWithGroup(true);
        for (int i = 1; i <= 13; i++) say(member, "m" + i + "-" + group.getString("_id"), "message " + i);

        Activity chat = openGroup();
        waitFor(() -> AppRunner.visibleTexts(chat).contains("message 13"));
        androidx.recyclerview.widget.RecyclerView rv = chat.findViewById(com.belravan.unnayan.R.id.groupChatRecyclerView);
        for (android.view.View v = rv; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) System.out.println("RVDEBUG " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis " + v.getVisibility() + " lr " + v.isLayoutRequested());

        assertTrue(AppRunner.visibleTexts(chat).toString(), AppRunner.visibleTexts(chat).contains("message 13"));
    }
}

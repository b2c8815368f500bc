package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;

import org.junit.Test;

public class HistoryTest extends ChatTest {

    @Test
    public void openingAGroupShowsTheLatestPageAndScrollingUpLoadsOlderMessages() throws Exception {
        signedInTeacherWithGroup(true);
        for (int i = 1; i <= 13; i++) say(member, "m" + i + "-" + group.getString("_id"), "message " + i);

        Activity chat = openGroup();
        waitFor(() -> AppRunner.visibleTexts(chat).contains("message 13"));
        assertTrue(AppRunner.visibleTexts(chat).contains("message 13"));

        RecyclerView list = chat.findViewById(R.id.groupChatRecyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> stored().length == 13);

        assertEquals(13, stored().length);
    }
}

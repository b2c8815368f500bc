package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.SocketHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Long-press selects messages (up to 10) to copy or, for an admin, delete; the menu clears the chat. */
public class SelectTest extends ChatTest {

    /**
     * A 3000dp tall screen lets all eleven rows be laid out at once, which row needs in order to
     * find each of them.
     */
    @Test
    @Config(qualifiers = "w411dp-h3000dp")
    public void selectCopyAndDeleteUpToTenMessages() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        for (int i = 1; i <= 11; i++) say(member, "m" + i + "-" + group.getString("_id"), "Line " + i);
        waitFor(() -> AppRunner.visibleTexts(chat).contains("Line 11"));

        row(chat, "Line 1").performLongClick();
        AppRunner.tap(row(chat, "Line 2"));
        TypeChangeTest.menu(chat, R.id.message_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Each copied message is followed by a blank line, so both texts appear with two newlines
        // after them.
        assertTrue(copied, copied.contains("Line 1\n\n") && copied.contains("Line 2\n\n"));
        assertTrue(AppRunner.visibleTexts(chat).contains(chat.getString(R.string.copied_clipboard)));

        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the list lays out its rows again
        // Eleven long-presses on distinct rows: the first ten are selected and the last one is
        // refused with the only-ten notice.
        for (int i = 1; i <= 11; i++) row(chat, "Line " + i).performLongClick();
        assertTrue(AppRunner.visibleTexts(chat).contains(chat.getString(R.string.only_ten_messages)));

        TypeChangeTest.choose(chat, R.id.message_delete);
        waitFor(() -> Arrays.stream(stored()).filter(m -> m.getTextMessage().equals("**Message Removed**")).count() == 10);
        assertEquals(10, Arrays.stream(stored()).filter(m -> m.getTextMessage().equals("**Message Removed**")).count());
        waitFor(() -> !AppRunner.visibleTexts(chat).contains("Line 10"));
        assertFalse(AppRunner.visibleTexts(chat).contains("Line 10"));
        assertTrue(AppRunner.visibleTexts(chat).contains("Line 11"));
    }

    @Test
    public void theMenuClearsTheChat() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();
        SendTextTest.type(chat, "Old news");
        assertEquals(1, stored().length);

        TypeChangeTest.choose(chat, R.id.clear_chat);
        waitFor(() -> !AppRunner.visibleTexts(chat).contains("Old news"));

        // Clearing removes the stored messages as well as the rows on screen.
        assertEquals(0, stored().length);
        assertFalse(AppRunner.visibleTexts(chat).contains("Old news"));
    }

    /** The chat row that shows a text. */
    static View row(Activity chat, String text) {
        // Only attached children are searched, so a row that is not laid out ends in the
        // AssertionError below.
        RecyclerView list = chat.findViewById(R.id.groupChatRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    static boolean shows(View view, String text) {
        // Matches a text view whose whole text equals the given one, then recurses depth first
        // into any view group; the first match ends the search.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}

/*
 * Checks that the Wallet entry on the main screen's fourth tab opens the passbook after signing in
 * and launching the app. The passbook's list must have rows, including a "Paid for Order" entry.
 */
package com.belravan.unnayan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PassbookActivity;
import com.belravan.unnayan.groups.GroupsAppTest;
import com.belravan.unnayan.quiz.PluginAppTest;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class WalletTest extends PluginAppTest {

    @Test
    public void settingsTabWalletOpensThePassbook() throws Exception {
        signIn();
        Activity main = AppRunner.launch();
        ((TabLayout) main.findViewById(R.id.group_main_tabs)).getTabAt(3).select();
        AppRunner.tap(main.findViewById(R.id.wallet));
        // The tap only records the intent, and starting it here gives the passbook.
        Activity passbook = AppRunner.start(shadowOf(main).getNextStartedActivity());
        assertEquals(PassbookActivity.class, passbook.getClass());
        GroupsAppTest.assertTitleReads(passbook.findViewById(R.id.toolbar));
        assertTrue(((RecyclerView) passbook.findViewById(R.id.recyclerView)).getChildCount() > 0);
        assertTrue(AppRunner.visibleTexts(passbook).contains("Paid for Order"));
    }
}

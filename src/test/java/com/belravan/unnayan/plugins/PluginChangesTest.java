/*
 * Covers plugin state that changes outside the plugin screens. One part is the once-only upgrade
 * at app start that flags groups having plugins. The other is the server's plugin event over the
 * socket, which refreshes the cache and is acknowledged. Before each test, static Context fields
 * of the socket helper and handler classes are pointed at this test's application and the default
 * event bus is dropped. After each test, any open socket is closed. The server helper reads a
 * private field of the test server by reflection, so the tests can watch its connected sockets and
 * acknowledgements.
 */
package com.belravan.unnayan.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.quiz.PluginAppTest;
import com.belravan.unnayan.service.MessageService;
import com.belravan.unnayan.sockethandlers.ExtraEventHandler;
import com.belravan.unnayan.sockethandlers.GroupMessageHandler;
import com.belravan.unnayan.sockethandlers.ProfileEventHandlers;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/** Plugins changed elsewhere: the one-time upgrade at start, and the server's "plg" event. */
public class PluginChangesTest extends PluginAppTest {

    /** Classes that keep the first test's Application in a static field get this test's one, as in a new process. */
    @Before
    public void newProcess() throws Exception {
        // Every static field whose declared type is exactly Context in these four classes is
        // reset, whatever its name. A field declared as a subtype such as Application would not
        // match, because the type is compared with ==.
        for (Class<?> c : new Class<?>[]{SocketHelper.class, GroupMessageHandler.class, ExtraEventHandler.class, ProfileEventHandlers.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == Context.class && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, app);
                }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the default instance makes the next default lookup build a new bus, so
        // subscribers registered in earlier tests receive nothing.
        bus.set(null, null);
    }

    @After
    public void closeSocket() {
        // The helper and its socket can each be null when nothing connected, so both are checked
        // before closing.
        if (SocketHelper.getInstance() != null && SocketHelper.getInstance().getSocket() != null) SocketHelper.getInstance().getSocket().close();
    }

    /**
     * The field is looked up on the server's runtime class, so it must be declared there and not
     * in a superclass. A wrong name throws NoSuchFieldException.
     */
    static Object server(String field) throws Exception {
        Field f = AppRunner.server().getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(AppRunner.server());
    }

    @Test
    public void upgradeAtStartMarksGroupsWithPluginsOnlyOnce() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        // The group was made by a call, so its plugin flag stays unset until the upgrade runs.
        assertFalse(SharedPref.getIsGroupPluginEnabled(app, groupId));
        AppRunner.launch();
        // The upgrade records that it has run, and that mark is what stops the second launch from
        // running it again.
        waitFor(() -> SharedPref.getIsPluginUpgradeDone(app));
        assertTrue(SharedPref.getIsGroupPluginEnabled(app, groupId));

        String first = groupId;
        groupWithPlugin(2, false); // a later group: the upgrade is not run again
        AppRunner.launch();
        waitFor(() -> SharedPref.getIsGroupPluginEnabled(app, groupId)); // it would, were the upgrade run again
        assertTrue(SharedPref.getIsGroupPluginEnabled(app, first));
        assertFalse(SharedPref.getIsGroupPluginEnabled(app, groupId));
    }

    @Test
    public void pluginEventRefreshesTheGroupsPluginsAndIsAcknowledged() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        AppRunner.launch();
        // The launch records a request for the message service. The test builds that service from
        // the recorded intent and runs its start command, so the wait below can see the account
        // connect.
        Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> {
            try {
                // The server's sockets map must hold this account id as a value before the plugin
                // is created. Checked reflection errors are rethrown inside the lambda as
                // AssertionError.
                return ((Map<?, ?>) server("sockets")).containsValue(accountId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Adding a plugin by call is what triggers the event. The member's cache then gains an
        // entry whose text holds "Web page", and the group's plugin flag is set.
        call("CREATE_PLUGIN", "{\"pid\":\"" + profileId + "\",\"gid\":\"" + groupId + "\",\"type\":5,\"isp\":false,\"packages\":[]}");
        waitFor(() -> String.valueOf(SharedPref.getGroupPluginCache(app, profileId, groupId)).contains("Web page"));
        assertTrue(SharedPref.getIsGroupPluginEnabled(app, groupId));
        // Field.get returns the server's collection itself, so the wait below sees
        // acknowledgements that arrive after this line.
        Collection<?> acks = (Collection<?>) server("pluginAcks");
        // The wait polls until an entry for this group appears. The assertion then also requires
        // that entry to carry this account's id.
        waitFor(() -> acks.stream().anyMatch(a -> groupId.equals(((Map<?, ?>) a).get("gid"))));
        assertTrue(acks.stream().anyMatch(a -> groupId.equals(((Map<?, ?>) a).get("gid")) && accountId.equals(((Map<?, ?>) a).get("aid"))));
    }
}

package com.belravan.unnayan.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.service.MessageJobService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The message service connects the socket, refreshing an expired token; the scheduled job and worker connect it again. */
public class StayConnectedTest extends ChatTest {

    @Test
    public void anExpiredTokenIsRefreshedAndTheJobReconnectsADroppedSocket() throws Exception {
        signedInTeacherWithGroup(true);
        AppRunner.launch();
        AppRunner.server().expireTokens(teacher.aid);

        startMessageService();
        waitFor(() -> !teacher.at.equals(TokenSecurityUtility.getAccessToken(RuntimeEnvironment.getApplication()))
                && SocketHelper.getInstance().isAlreadyConnected());

        assertTrue(SocketHelper.getInstance().isAlreadyConnected());
        assertNotEquals(teacher.at, TokenSecurityUtility.getAccessToken(RuntimeEnvironment.getApplication()));

        SocketHelper.getInstance().getSocket().close();
        waitFor(() -> !SocketHelper.getInstance().isAlreadyConnected());
        assertFalse(SocketHelper.getInstance().isAlreadyConnected());
        Robolectric.buildService(MessageJobService.class).create().get().onStartJob(null);
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());

        assertTrue(SocketHelper.getInstance().isAlreadyConnected());
    }

    /** The next test is a new process, where WorkManager is not set up yet. */
    @After
    public void noWorkManager() throws Exception {
        for (String instance : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(instance);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void thePeriodicWorkerTheAppSchedulesReconnectsADroppedSocket() throws Exception {
        signedInTeacherWithGroup(true);
        Context app = RuntimeEnvironment.getApplication();
        // On a device WorkManager's own content provider sets it up before the app starts, then the app schedules its worker.
        WorkManager.initialize(app, new Configuration.Builder().build());
        endProcess(); // LeakCanary's once-per-process install, as AppTest clears it between tests
        RuntimeEnvironment.getApplication().onCreate();
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("Eck27112018").get().get(0);
        startMessageService();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        SocketHelper.getInstance().getSocket().close();
        waitFor(() -> !SocketHelper.getInstance().isAlreadyConnected());
        assertFalse(SocketHelper.getInstance().isAlreadyConnected());

        WorkManagerImpl.getInstance(app).startWork(work.getId().toString()); // as its JobScheduler job does when due
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());

        assertTrue(SocketHelper.getInstance().isAlreadyConnected());
    }
}

package com.belravan.unnayan.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.service.MessageJobService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The message service connects the socket, refreshing an expired token; the scheduled job connects it again. */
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
}

package com.belravan.unnayan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// TEMPORARY probe by the values helper; deleted right after use.
public class ValuesProbeTmpTest extends AppTest {
    @Test
    public void probe() throws Exception {
        AppRunner.server();
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.belravan.unnayan.model.SharedPref.setAccount(app, "{\"_id\":\"a1\",\"c_code\":\"+91\",\"p_no\":\"9876543210\",\"vrfy\":true}");
        com.belravan.unnayan.model.SharedPref.setIsAccountVerified(app, true);
        com.belravan.unnayan.model.SharedPref.setProfile(app, "a1", "[{\"_id\":\"p1\",\"aid\":\"a1\",\"nam\":\"Asha\",\"cnam\":\"\",\"role\":1}]");
        com.belravan.unnayan.model.SharedPref.setCurrentProfile(app, "p1");
        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        StringBuilder sb = new StringBuilder();
        for (ActivityInfo ai : pi.activities) {
            String r;
            try {
                Class<?> c = Class.forName(ai.name);
                Robolectric.buildActivity((Class<? extends android.app.Activity>) c, new Intent()).setup();
                r = "OK";
            } catch (Throwable t) {
                Throwable x = t; while (x.getCause() != null) x = x.getCause();
                StackTraceElement[] st = x.getStackTrace();
                r = "FAIL " + x.getClass().getSimpleName() + ": " + x.getMessage() + (st.length > 0 ? " @ " + st[0] : "");
                for (StackTraceElement e : st) { if (e.getClassName().startsWith("com.belravan")) { r += " <- " + e; break; } }
            }
            sb.append(ai.name).append(" | ").append(r).append('\n');
        }
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/values-work/probe.txt"), sb.toString().getBytes());
    }
}

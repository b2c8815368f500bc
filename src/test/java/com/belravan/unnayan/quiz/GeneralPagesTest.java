/*
 * Checks the general web page screen and the full-screen image screen. loaded reads back the last
 * address the page's WebView was asked to load, through Robolectric's WebView shadow.
 */
package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.activity.generics.SingleImageFullActivity;

import org.junit.Test;

public class GeneralPagesTest extends PluginAppTest {

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view_general)).getLastLoadedUrl();
    }

    @Test
    public void theWebPageLoadsItsAddressWithTheCourseTokenAndTheRawExtraAndAnImageOpensFullScreen() throws Exception {
        String url = "http://127.0.0.1:18080/course/page?id=1";
        Activity course = AppRunner.start(GeneralWebViewActivity.newInstance(app, url, "p", "g", null, "t0k"));
        // Given a token, the screen appends it as a tokn parameter joined with & because the
        // address already has a query, and the subscribe button stays hidden.
        assertEquals(url + "&tokn=t0k", loaded(course));
        assertFalse(course.findViewById(R.id.button_subscribe_webview).isShown());

        // Given only the load_url extra, the screen loads the address unchanged.
        Activity raw = AppRunner.start(new Intent(app, GeneralWebViewActivity.class).putExtra("load_url", "http://127.0.0.1:18080/home"));
        assertEquals("http://127.0.0.1:18080/home", loaded(raw));

        Activity image = AppRunner.start(SingleImageFullActivity.getIntent(app, "Logo", "http://127.0.0.1:18080/logo.png"));
        // With a title and an image address, the screen stays open and shows its title.
        assertFalse(image.isFinishing());
        assertTrue(AppRunner.visibleTexts(image).toString(), AppRunner.visibleTexts(image).contains("Logo"));
        // With no extras, the image screen finishes at once.
        Activity none = AppRunner.start(new Intent(app, SingleImageFullActivity.class));
        assertTrue(none.isFinishing());
    }
}

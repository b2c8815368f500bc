/*
 * Handles WebView's full-screen video requests. It moves the page-supplied view into a container
 * and hides the rest of the layout, then restores everything on exit. videoView, videoViewCallback
 * and the saved container visibility are meaningful only between a show and its hide. The
 * container, the non-video view, the extra hidden view and loadingView may each be null, and each
 * use of them is checked first.
 */
package com.belravan.unnayan.libs.VideoEnabledWebView;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient that lets a web page's HTML5 video go full screen: the page's custom video view
 * is put into activityVideoView while activityNonVideoView is hidden, and both are swapped back
 * when the video leaves full screen. A callback hears each change.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private final VideoEnabledWebView webView;
    // Optional view hidden while the video is full screen (for example player controls).
    private final View hiddenWhileFullscreenView;

    private boolean isVideoFullscreen;
    private View videoView;
    /**
     * Container visibility from before full screen, put back on hide.
     */
    private int activityVideoViewVisibility;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                       VideoEnabledWebView webView, View hiddenWhileFullscreenView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.hiddenWhileFullscreenView = hiddenWhileFullscreenView;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE keeps the page view's place in the layout, while the extra view is taken out
        // of the layout with GONE.
        if (activityNonVideoView != null) activityNonVideoView.setVisibility(View.INVISIBLE);
        if (hiddenWhileFullscreenView != null) hiddenWhileFullscreenView.setVisibility(View.GONE);
        if (activityVideoView != null) {
            activityVideoViewVisibility = activityVideoView.getVisibility();
            // The page's view fills the container, using FrameLayout params.
            activityVideoView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activityVideoView.setVisibility(View.VISIBLE);
        }
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored, so both show variants behave the same.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // This guard makes a hide without a matching show, or a second hide, do nothing.
        if (!isVideoFullscreen) return;
        isVideoFullscreen = false;
        if (activityVideoView != null && videoView != null) activityVideoView.removeView(videoView);
        if (activityVideoView != null) activityVideoView.setVisibility(activityVideoViewVisibility);
        if (activityNonVideoView != null) activityNonVideoView.setVisibility(View.VISIBLE);
        if (hiddenWhileFullscreenView != null) hiddenWhileFullscreenView.setVisibility(View.VISIBLE);
        // Tells the WebView the custom view is gone, after the layout has been restored.
        if (videoViewCallback != null) videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        // Without a loading view, the platform's default progress view is used.
        return super.getVideoLoadingProgressView();
    }
}

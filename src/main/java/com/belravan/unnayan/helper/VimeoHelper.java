/*
 * Wraps the Vimeo networking client. init builds a Configuration from an access token and base URL
 * and initializes the VimeoClient singleton. fetchVimeoVideo then uses that singleton to request a
 * single video, so init must run before any fetch.
 */
package com.belravan.unnayan.helper;

import android.net.Uri;

import com.vimeo.networking.Configuration;
import com.vimeo.networking.VimeoClient;
import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.Video;
import com.vimeo.networking.model.VideoList;

public class VimeoHelper
{
    private VimeoHelper()
    {

    }

    public static void init(String token, String baseUrl)
    {
        Configuration configuration = getVimeoConfigurationBuilder(token).setBaseUrl(baseUrl).build();
        VimeoClient.initialize(configuration);
    }


    private static void videosLinks(ModelCallback<VideoList> callback) {
        VimeoClient.getInstance()
                .fetchNetworkContent("/me/videos", callback);
    }

    /**
     * Fetches the video whose id is the last path segment of the given uri.
     *
     * @param vUri uri of the Vimeo video
     */
    public static void fetchVimeoVideo(Uri vUri, ModelCallback<Video> callback) {
        // Only the last path segment is used. For example, a uri whose path is /a/12345 requests
        // "/videos/12345", and the result arrives through the callback.
        String myUri = "/videos/" + vUri.getLastPathSegment();
        VimeoClient.getInstance()
                .fetchNetworkContent(myUri, callback);
    }
    private static Configuration.Builder getVimeoConfigurationBuilder(String token) {
        Configuration.Builder builder = new Configuration.Builder(token);
        return builder;
    }

}

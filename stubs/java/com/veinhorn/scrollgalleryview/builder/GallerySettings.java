// Stand-in for ScrollGalleryView's GallerySettings (ScrollGalleryView is not served by the
// registry here): thumbnail size and zoom for a gallery.
package com.veinhorn.scrollgalleryview.builder;

import androidx.fragment.app.FragmentManager;

public class GallerySettings {
    private int thumbnailSize = 100;
    private boolean zoomEnabled;

    private GallerySettings() {
    }

    /** The fragment manager is accepted for the library's signature; pages here are plain views. */
    public static GallerySettings from(FragmentManager fragmentManager) {
        return new GallerySettings();
    }

    public GallerySettings thumbnailSize(int size) {
        thumbnailSize = size;
        return this;
    }

    public GallerySettings enableZoom(boolean enabled) {
        zoomEnabled = enabled;
        return this;
    }

    public GallerySettings build() {
        return this;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }
}

/*
 * The video chapters reply, parsed as data.items; each ItemsEntity is parcelable and wraps a
 * ChapterEntity, and pluginId can be set on the reply but no getter here reads it back.
 */
package com.belravan.unnayan.model.video;

import com.belravan.unnayan.model.GsonParcelable;

import java.util.List;

/**
 * Reply of the video chapters call: the chapters (items) of a video plugin.
 */
public class Tutorials {
    private DataEntity data;
    private String pluginId;

    public DataEntity getData() {
        return data;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public static class DataEntity {
        private List<ItemsEntity> items;

        public List<ItemsEntity> getItems() {
            return items;
        }

        /**
         * One chapter row.
         */
        public static class ItemsEntity extends GsonParcelable {
            /**
             * Android finds this public static CREATOR by name when it rebuilds an ItemsEntity
             * from a Parcel, so it must keep that name.
             */
            public static final Creator<ItemsEntity> CREATOR = creator(ItemsEntity.class);

            /**
             * st is an int, so a row without it reads 0.
             */
            private int st;
            private ChapterEntity chapter;

            public int getSt() {
                return st;
            }

            public void setSt(int st) {
                this.st = st;
            }

            public ChapterEntity getChapter() {
                return chapter;
            }

            public void setChapter(ChapterEntity chapter) {
                this.chapter = chapter;
            }
        }
    }
}

/*
 * Maps the explore reply through two holder classes, so callers reach the list with
 * getData().getJsonMemberFinal().getSections().
 */
package com.belravan.unnayan.model.explore;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the explore call: {"data": {"final": {"sections": [...]}}}.
 */
public class Explore {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The reply key is "final", a Java keyword, so it is mapped onto a differently named
         * field.
         */
        @SerializedName("final")
        private JsonMemberFinal jsonMemberFinal;

        public JsonMemberFinal getJsonMemberFinal() {
            return jsonMemberFinal;
        }
    }

    public static class JsonMemberFinal {
        private List<ExploreSectionsItem> sections;

        public List<ExploreSectionsItem> getSections() {
            return sections;
        }
    }
}

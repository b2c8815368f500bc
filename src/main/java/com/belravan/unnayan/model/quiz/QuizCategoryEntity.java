/*
 * A quiz category parcelled through GsonParcelable; id, name and totalNumTests have getters, while
 * pluginId, time, totalAttempts and totalSubmits can only be written here.
 */
package com.belravan.unnayan.model.quiz;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * A quiz category (topic) with its counters.
 */
public class QuizCategoryEntity extends GsonParcelable {
    public static final Creator<QuizCategoryEntity> CREATOR = creator(QuizCategoryEntity.class);

    private String id;
    private String name;
    private String pluginId;
    /**
     * time is a long and the counters are ints; a reply missing any of them leaves 0.
     */
    private long time;
    private int totalNumTests;
    private int totalAttempts;
    private int totalSubmits;

    public String getId() {
        return id;
    }

    /**
     * Every field has a setter, so a category can be built without JSON.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTotalNumTests() {
        return totalNumTests;
    }

    public void setTotalNumTests(int totalNumTests) {
        this.totalNumTests = totalNumTests;
    }

    public void setTotalAttempts(int totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    public void setTotalSubmits(int totalSubmits) {
        this.totalSubmits = totalSubmits;
    }
}

/*
 * A Serializable group row filled by field name from the my-courses reply.
 */
package com.belravan.unnayan.model.mycourses;

import java.io.Serializable;

/**
 * A group of the my-courses reply.
 */
public class Group implements Serializable {
    /**
     * Boxed Boolean, null when the key is absent, so test it before unboxing.
     */
    private Boolean act;
    private String code;
    private String id;
    private String name;

    public Boolean getAct() {
        return act;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

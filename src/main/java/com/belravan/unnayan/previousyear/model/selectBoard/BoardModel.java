package com.belravan.unnayan.previousyear.model.selectBoard;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * An exam board papers can be picked for: its id, short name and full name.
 */
public class BoardModel extends GsonParcelable {
    public static final Creator<BoardModel> CREATOR = creator(BoardModel.class);

    private String id;
    private String name;
    private String fullName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }
}

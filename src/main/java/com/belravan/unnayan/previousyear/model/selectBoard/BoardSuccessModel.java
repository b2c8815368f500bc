package com.belravan.unnayan.previousyear.model.selectBoard;

import java.util.List;

/**
 * Reply of the boards call.
 */
public class BoardSuccessModel {
    private List<BoardModel> data;

    public List<BoardModel> getData() {
        return data;
    }
}

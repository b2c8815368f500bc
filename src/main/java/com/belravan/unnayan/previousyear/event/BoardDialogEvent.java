package com.belravan.unnayan.previousyear.event;

/**
 * Posted when a board has been chosen in the board dialog (and saved), so the paper lists reload.
 */
public class BoardDialogEvent {
    private final String boardName;
    private final String boardId;

    public BoardDialogEvent(String boardName, String boardId) {
        this.boardName = boardName;
        this.boardId = boardId;
    }
}

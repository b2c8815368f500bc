/*
 * Callbacks that a group chat message list raises to its host for taps and long presses on
 * messages, for text read-more and read-less, and for image, audio and document actions and
 * profile names. Most carry the adapter position, the touched view and the GroupChat message, so
 * the host can act on that one item. The audio play and pause callbacks pass the row's SeekBar
 * instead of a view, so the host can drive its progress.
 */
package com.belravan.unnayan.interfaces;

import android.view.View;
import android.widget.SeekBar;

import com.belravan.unnayan.model.GroupChat;

public interface ChatListener {

    void onItemClick(int position, View view, GroupChat groupChat);

    void onItemLongClick(int position, View view, GroupChat groupChat);

    void onItemSeenClick(int position, View view, GroupChat groupChat);

    void onTextReadMoreClick(int position, View view, GroupChat groupChat);

    void onTextReadLessClick(int position, View view, GroupChat groupChat);

    void onTextLinkButtonClick(int position, View view, GroupChat groupChat);

    void onImageClick(int position, View view, GroupChat groupChat);

    void onImageLongClick(int position, View view, GroupChat groupChat);

    void onImageDownloadUploadClick(int position, View view, GroupChat groupChat);

    void onImageCancelClick(int position, View view, GroupChat groupChat);

    void onAudioPlayClick(int position, SeekBar seekBar, GroupChat groupChat);

    void onAudioPauseClick(int position, SeekBar seekBar, GroupChat groupChat);

    void onAudioCancelClick(int position, View view, GroupChat groupChat);

    /**
     * progress is the SeekBar value, and fromUser tells a user drag apart from a programmatic
     * change, as in the Android SeekBar listener contract.
     */
    void onAudioSeekBarChanged(int position, GroupChat groupChat, SeekBar seekBar, int progress, boolean fromUser);

    void onAudioSeekBarStartTouch(int position, GroupChat groupChat, SeekBar seekBar);

    void onAudioSeekBarEndTouch(int position, GroupChat groupChat, SeekBar seekBar);

    void onAudioDownloadUploadClick(int position, View view, GroupChat groupChat);

    void onDocsClick(int position, View view, GroupChat groupChat);

    void onDocsLongClick(int position, View view, GroupChat groupChat);

    void onDocsDownloadUploadClick(int position, View view, GroupChat groupChat);

    void onDocsCancelClick(int position, View view, GroupChat groupChat);

    void onProfileNameClick(int position, View view, GroupChat groupChat);

    /**
     * Takes only a progress value, with no position or message, unlike the other audio callbacks.
     */
    void onAudioMediaProgressChange(int primaryProgress);
}

/*
 * Adds audio controls to the shared chat row holder: play, pause, download, cancel and a seek bar.
 * Each click and seek event goes to ChatListener with the adapter position and the GroupChat read
 * from the shared SortedList at that position; this holder keeps no playback state of its own. The
 * super constructor runs ButterKnife on the runtime class, so the audio fields are already bound
 * when this constructor sets colours and the seek bar listener.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.SortedList;

import butterknife.BindView;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.ChatListener;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.utility.CustomLog;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class ChatAudioViewHolder extends ChatBaseViewHolder {

    private static final String TAG = ChatAudioViewHolder.class.getCanonicalName();
    @BindView(R.id.play)
    public ImageButton playButton;
    @BindView(R.id.pause)
    public ImageButton pauseButton;
    @BindView(R.id.cancel_download)
    public ImageButton chatCancelImageButton;
    @BindView(R.id.donutProgressWithPercentage)
    public DonutProgress chatProgressPercentageDonut;
    @BindView(R.id.dummyProgressBar)
    public ProgressBar chatProgressBar;
    @BindView(R.id.downloadButton)
    public ImageButton buttonDownloadImage;
    @BindView(R.id.media_seekbar)
    public SeekBar seekBarAudio;
    @BindView(R.id.played_time)
    public TextView playTimeTextView;

    public ChatAudioViewHolder(View view, final ChatListener chatListener, final SortedList<GroupChat> sortedList) {
        super(view, chatListener, sortedList);

        // Play and pause get the same warm_grey tint; this works only because the super call has
        // already bound both buttons.
        playButton.setColorFilter(ContextCompat.getColor(view.getContext(),
                R.color.warm_grey));
        pauseButton.setColorFilter(ContextCompat.getColor(view.getContext(),
                R.color.warm_grey));

        //Default seekbar max for audio set to 100
        seekBarAudio.setMax(100);

        // The seek bar reports every progress change, including ones set in code; fromUser is
        // passed on so the listener can tell a drag from a playback update.
        seekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Unlike the base holder, these audio handlers do not check for NO_POSITION. On a
                // detached holder sortedList.get(-1) throws, and that exception is only logged at
                // debug level, as is any exception the listener throws.
                try {
                    chatListener.onAudioSeekBarChanged(getAdapterPosition(),
                            sortedList.get(getAdapterPosition()), seekBar, i, fromUser);
                } catch (Exception e) {
                    CustomLog.getInstance().d(TAG, e.getMessage());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                try {
                    chatListener.onAudioSeekBarStartTouch(getAdapterPosition(),
                            sortedList.get(getAdapterPosition()), seekBar);
                } catch (Exception e) {
                    CustomLog.getInstance().d(TAG, e.getMessage());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    chatListener.onAudioSeekBarEndTouch(getAdapterPosition(),
                            sortedList.get(getAdapterPosition()), seekBar);
                } catch (Exception e) {
                    CustomLog.getInstance().d(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Three views lead to the same onAudioCancelClick callback: this cancel button, the percentage
     * donut and the indeterminate bar. The clicked view is passed so the listener can tell them
     * apart.
     */
    @OnClick(R.id.cancel_download)
    void onAudioCancelClick(View view) {
        try {
            chatListener.onAudioCancelClick(getAdapterPosition(), view,
                    sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    /**
     * Tapping the donut while it shows progress cancels, just like the cancel button.
     */
    @OnClick(R.id.donutProgressWithPercentage)
    void onAudioDonutCancelClick(View view) {
        try {
            chatListener.onAudioCancelClick(getAdapterPosition(), view,
                    sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    @OnClick(R.id.dummyProgressBar)
    void onAudioProgressCancelClick(View view) {
        try {
            chatListener.onAudioCancelClick(getAdapterPosition(), view,
                    sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    /**
     * The holder does not tell download from upload; it hands the clicked view and the message to
     * a single listener method.
     */
    @OnClick(R.id.downloadButton)
    void onAudioDownloadUploadClick(View view) {
        try {
            chatListener.onAudioDownloadUploadClick(getAdapterPosition(),
                    view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    /**
     * Play and pause pass the seek bar instead of the clicked button, so the listener can drive
     * the bar's progress for this row.
     */
    @OnClick(R.id.play)
    void onAudioPlayClick(View view) {
        try {
            chatListener.onAudioPlayClick(getAdapterPosition(), seekBarAudio,
                    sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    @OnClick(R.id.pause)
    void onAudioPauseClick(View v) {
        try {
            chatListener.onAudioPauseClick(getAdapterPosition(), seekBarAudio,
                    sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }
}

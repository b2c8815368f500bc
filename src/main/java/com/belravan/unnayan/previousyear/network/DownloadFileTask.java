/*
 * Downloads one file from a URL into the app's PDF storage directory and reports progress as
 * DownloadPDFProgressEvent posts on the default EventBus. Each event is keyed by two positions and
 * the URL. The constructor does all the work: it posts a 0% event and then starts the inner
 * AsyncTask. The task's background loop copies the stream and publishes percentages, which
 * onProgressUpdate turns into more events. On any exception, the background thread posts an event
 * that carries the error message.
 */
package com.belravan.unnayan.previousyear.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.previousyear.event.DownloadPDFProgressEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileTask {

    /**
     * This position and the one below are echoed back in every event, so subscribers can match the
     * event to an entry in their list.
     */
    private int mPosition;
    private int itemPosition;


    private static final String TAG = "DownloadFileTask";

    // File url to download
    private String downloadUrl = "";
    private String downloadFileName = "";

    public DownloadFileTask(Context context, String DownloadUrl, int position, int MItemPosition){
        this.downloadUrl = DownloadUrl;
        // Everything after the last '/', so '/papers/paper.pdf' saves as 'paper.pdf'. A URL with
        // no '/' is used whole, because lastIndexOf returns -1.
        downloadFileName = DownloadUrl.substring(DownloadUrl.lastIndexOf('/')+1);
        this.mPosition = position;
        this.itemPosition = MItemPosition;

        // Posted on the caller's thread before the task starts, so listeners can show 0% at once.
        EventBus.getDefault().post(new DownloadPDFProgressEvent(this.mPosition, this.itemPosition, 0, DownloadUrl));
        // AsyncTask.execute is meant to be called from the main thread, so this constructor should
        // be called from there too.
        new DownloadFileFromURL().execute(DownloadUrl);
    }


    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // The length is read from this connection, while the bytes are read below through
                // url.openStream().
                connection.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(),
                        8192);

                // Output stream
                output = new FileOutputStream(new File(Belravan.getPDFStorageDirectory(), downloadFileName));

                byte data[] = new byte[1024];

                long total = 0;

                // Progress is an integer percentage of bytes read so far; for example, 512000 of
                // 1024000 gives 50. When the length is unknown (0 or -1), no per-chunk progress is
                // published, which avoids a division by zero.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // With an unknown length nothing was published inside the loop, so a single 100
                // marks the end.
                if (lenghtOfFile <= 0) {
                    publishProgress("100");
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()), e);
                // The failure event has 0 progress plus the message, and it is posted directly
                // from the background thread instead of through onProgressUpdate.
                EventBus.getDefault().post(new DownloadPDFProgressEvent(mPosition, itemPosition, 0, downloadUrl, e.getMessage()));
            } finally {
                // Covers the exception path, where the closes above were skipped; on success the
                // streams get closed a second time, which closeQuietly tolerates.
                closeQuietly(output);
                closeQuietly(input);
            }

            return null;
        }

        /**
         * Posting download progress
         * */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread and parses the published string back into an int percentage.
            EventBus.getDefault().post(new DownloadPDFProgressEvent(mPosition, itemPosition, Integer.parseInt(progress[0]), downloadUrl));
        }

        @Override
        protected void onPostExecute(String file_url) {

        }

        /**
         * Accepts null and swallows IOException, so a failure to close the output still lets the
         * input be closed.
         */
        private void closeQuietly(Closeable c) {
            if (c == null) return;
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }

    }

}

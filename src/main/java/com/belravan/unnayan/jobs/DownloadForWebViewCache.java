/*
 * Background job that downloads one URL into the web view cache directory, naming the file from a
 * hash of the URL plus its extension. getCacheFileLocationFromUrl is public and static, and the
 * file name it builds depends only on the URL string. clearCache separately deletes files older
 * than a configured expiry. The job needs network and is persisted. Failures retry with
 * exponential backoff, except messages that signal a bad request, which cancel, or an expired
 * token, which retry at once.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.JobPriority;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadForWebViewCache extends Job {
    public static final String TAG = DownloadForWebViewCache.class.getSimpleName();
    private static final int PRIORITY = JobPriority.LOW;
    /**
     * Upper bound in bytes for each read from the response body.
     */
    public static final int DOWNLOAD_CHUNK_SIZE = 2048;
    private static Context mContext = Belravan.getInstance().getApplicationContext();
    private String mUrl;

    public DownloadForWebViewCache(String url)
    {
        super(new Params(PRIORITY)
                .requireNetwork()
                .persist()
        );
        mUrl = url;
    }

    /**
     * Deletes each cache file last modified longer ago than web_cache_expiry seconds. For example,
     * with 3600 a file written two hours ago is removed and one written thirty minutes ago is
     * kept. Returns without doing anything when the directory is not writable.
     */
    public static void clearCache()
    {
        File cachedir = Belravan.getWebViewCacheDirectory();
        if(!cachedir.canWrite())
            return;
        File[] files = cachedir.listFiles();

        for(int i = 0 ; i < files.length ; i++)
        {
            // The resource value is in seconds, so it is multiplied by 1000 to compare with the
            // age in milliseconds.
            if(System.currentTimeMillis() - files[i].lastModified()>mContext.getResources().getInteger(R.integer.web_cache_expiry)*1000)
                files[i].delete();
        }
    }

    public static Pair<File,String> getCacheFileLocationFromUrl(String urlString) throws Exception
    {
        URL url = new URL(urlString);
        // getFile returns the path plus any query string, so the query ends up in the extension:
        // /app/main.js?v=2 gives js?v=2.
        String file = url.getFile();
        // The SHA-256 helper's output is encoded as URL-safe Base64 for the file name, and trim
        // drops the line break that the CRLF flag appends at the end.
        String hash = Base64.encodeToString(Belravan.sha256(urlString).getBytes(),Base64.URL_SAFE | Base64.CRLF).trim();
        // A path with no dot yields the whole path as the extension, with slashes replaced.
        String fileExtension = file.split("\\.")[file.split("\\.").length-1].replace('/', '_');
        File parent = Belravan.getWebViewCacheDirectory();
        // The result is cache dir, slash, hash, dot, extension; the Pair also returns the
        // extension on its own.
        File cacheFile = new File(parent.getAbsolutePath()+"/"+hash+"."+fileExtension);
        return new Pair<File, String>(cacheFile,fileExtension);
    }

    @Override
    public void onAdded() {
        Log.v(TAG,"Added");
    }

    @Override
    public void onRun() throws Throwable {
        downloadSingleFileAndProceed(mUrl);
    }

    @Override
    protected void onCancel() {
        Log.v(TAG,"onCancel");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.v(TAG,"shouldReRunOnThrowable");
        if (runCount > maxRunCount) {
            return RetryConstraint.CANCEL;
        }
        else if ("BAD REQUEST".equals(throwable.getMessage())) {
            return RetryConstraint.CANCEL;
        } else if ("TOKEN EXPIRED".equals(throwable.getMessage())) {
            return RetryConstraint.RETRY;
        } else
            return RetryConstraint.createExponentialBackoff(runCount, 100);
    }

    @Override
    public int getRetryLimit() {
        return 2;
    }

    private void downloadSingleFileAndProceed(String url) throws Exception{
            OkHttpClient httpClient = new okhttp3.OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            // The second connectTimeout call replaces the first on the builder, so the
            // download-job connect timeout applies; all timeouts are resource values in seconds.
            OkHttpClient client = httpClient.newBuilder()
                    .connectTimeout(mContext.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                    .addNetworkInterceptor(new HTTPInterceptor())
                    .connectTimeout(mContext.getResources().getInteger(R.integer.http_timeout_connect_download_job), TimeUnit.SECONDS)
                    .readTimeout(mContext.getResources().getInteger(R.integer.http_timeout_read_download_job), TimeUnit.SECONDS)
                    .writeTimeout(mContext.getResources().getInteger(R.integer.http_timeout_write_download_job), TimeUnit.SECONDS)
                    .build();

            // Blocking call, made on the job queue's worker thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                long bytesRead;
                long totalBytes;
                long total_bytes_read = 0;

                // The location comes from mUrl, which is the same string onRun passes in as url.
                File cacheFile = DownloadForWebViewCache.getCacheFileLocationFromUrl(mUrl).first;
                // An existing cached copy is deleted and recreated empty before writing starts.
                if(cacheFile.exists())
                {
                    cacheFile.delete();
                    cacheFile.createNewFile();
                }
                BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
                try {
                // contentLength can be -1 when the server sends no length; it feeds only the log
                // line and the progress value.
                totalBytes = response.body().contentLength();
                BufferedSource bufferedSource = response.body().source();

                while (true) {
                    Log.v(TAG, "Bytesread : " + total_bytes_read + ", Total : " + totalBytes);
                    // Each pass moves up to DOWNLOAD_CHUNK_SIZE bytes into the sink's buffer, and
                    // emitCompleteSegments writes full buffered segments to the file so memory
                    // stays bounded; -1 means the body is exhausted.
                    if ((bytesRead = bufferedSource.read(sink.buffer(), DOWNLOAD_CHUNK_SIZE)) != -1) {
                        sink.emitCompleteSegments();
                        total_bytes_read = total_bytes_read + bytesRead;
                        // Percent done; for example, 1024 of 4096 bytes gives 25.
                        int progress = (int) ((total_bytes_read * 100) / totalBytes);
                    } else {
                        // At end of stream, writeAll drains anything left, and close flushes the
                        // remaining buffered bytes to the file.
                        sink.writeAll(response.body().source());
                        sink.close();
                        bufferedSource.close();
                        response.body().close();
                        break;
                    }
                }
                } finally {
                    // Runs even when reading throws, so the file sink and the response body get
                    // closed on that path too.
                    sink.close();
                    response.body().close();
                }
            } else {

                // A non-2xx response closes the body and throws; this message matches neither
                // special case, so the job retries with backoff.
                response.body().close();
                throw new Exception("exception : Response from media server was failure");
            }
    }
}

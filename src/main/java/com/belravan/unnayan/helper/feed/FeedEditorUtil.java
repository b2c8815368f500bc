/*
 * Drives a feed post editor screen for an Activity held only weakly: it sizes and fills an in-app
 * gallery grid, launches camera, gallery, crop and document pickers, toggles rich-text styles on a
 * KnifeText, and submits the post. Image attachment is tracked in imageUploadState:
 * onImagePickerSuccess marks it in progress and queues an upload job, and onImageUploadCompleted
 * moves it to complete or back to not started, while picker entry points refuse to start during an
 * upload. processForPosting builds a request for one of five modes and hands it to postOnServer or
 * postReplyOnServer, which report through FeedPostListener.
 */
package com.belravan.unnayan.helper.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.feed.GalleryAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.CommonMethods;
import com.belravan.unnayan.helper.MediaHelper;
import com.belravan.unnayan.helper.RecyclerViewMargin;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.jobs.FeedImageUploadJob;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;
import com.belravan.unnayan.model.feed.FeedEditorResponse;
import com.belravan.unnayan.model.feed.FeedImageLink;
import com.belravan.unnayan.model.feed.Reply.FeedReply;
import com.belravan.unnayan.model.feed.Tag;
import com.belravan.unnayan.model.generics.Document;
import com.belravan.unnayan.model.requests.FeedPostRequest;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.ImagePicker;
import com.belravan.unnayan.views.LoaderImageView;
import com.path.android.jobqueue.TagConstraint;
import com.soundcloud.android.crop.Crop;

import icepick.State;

import io.github.mthli.knife.KnifeText;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import retrofit2.Call;
import retrofit2.Response;

public class FeedEditorUtil {
    private static final String TAG = "FeedEditorUtil";
    /**
     * The three values imageUploadState can take. The picker and crop entry points check only for
     * UPLOAD_IN_PROGRESS.
     */
    public static final int UPLOAD_NOT_STARTED = 100;
    public static final int UPLOAD_IN_PROGRESS = 101;
    public static final int UPLOAD_COMPLETE = 102;

    /**
     * A weak reference keeps this helper from holding a destroyed Activity alive, so nearly every
     * method re-reads it and returns early when it has been cleared.
     */
    private final WeakReference<Activity> activityWeakReference;
    private String mActiveGroupId;
    private String mActiveProfileId;

    /**
     * Icepick persists this across Activity recreation through FeedEditorUtil$$Icepick, which
     * reads and writes the field directly, so it cannot be made private.
     */
    @State int imageUploadState = UPLOAD_NOT_STARTED;

    /**
     * The request code attachDocument passes to startActivityForResult, so the Activity's result
     * handling must compare against this same value.
     */
    public static final int REQUEST_CODE_DOCUMENTS = 6564;

    public FeedEditorUtil(Activity context, String activeGroupId, String activeProfileId) {
        this.activityWeakReference = new WeakReference<>(context);
        this.mActiveGroupId = activeGroupId;
        this.mActiveProfileId = activeProfileId;
    }

    public int getImageUploadState() {
        return imageUploadState;
    }

    /**
     * When the editor gains focus, a visible gallery grid is hidden. Losing focus does nothing.
     */
    public void initEditTextFocus(EditText feedEditText,@NonNull final FrameLayout recyclerViewGalleryFrame) {
        feedEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(recyclerViewGalleryFrame.getVisibility() == View.VISIBLE){
                        hideGalleryView(recyclerViewGalleryFrame);
                    }
                }
            }
        });
    }

    /**
     * Leaves the grid hidden after setup; only setGalleryAdapter makes it visible, once images
     * have loaded.
     */
    public void initGalleryView(FrameLayout recyclerViewGalleryFrame, RecyclerView recyclerViewGallery) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        hideGalleryView(recyclerViewGalleryFrame);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        ViewGroup.LayoutParams params = recyclerViewGalleryFrame.getLayoutParams();

        // The frame takes 30% of the screen height, truncated to int: a 1920 px tall display gives
        // a 576 px frame.
        double galleryHeight = height * 0.3;

        params.height = (int) galleryHeight;
        recyclerViewGalleryFrame.setLayoutParams(params);

        int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.gallery_image_size_editor);
        int imageMargin = activity.getResources().getDimensionPixelSize(R.dimen.keyline_8x);

        // Integer division sets how many images fit across. A 1080 px width with 250 px images
        // gives 4 columns, and Math.max below never lets the grid drop under 3 columns, even when
        // images are wider than a third of the screen.
        int spanCount = width/imageSize;

        recyclerViewGallery.setLayoutManager(new GridLayoutManager(activity,Math.max(3,spanCount)));
        // Each call to this method adds another margin decoration to the same RecyclerView.
        recyclerViewGallery.addItemDecoration(new RecyclerViewMargin(imageMargin, 2));
        recyclerViewGallery.setHasFixedSize(true);

        // The vertical overscroll effect is applied only on API level 14 and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            OverScrollDecoratorHelper.setUpOverScroll(recyclerViewGallery, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        }
    }

    public void onTextFormatClick(View formatStrip) {
        boolean isVisible = formatStrip.getVisibility() == View.VISIBLE;

        if(isVisible){
            hideFormatStrip(formatStrip);
        }else {
            showFormatStrip(formatStrip);
        }
    }

    public void attachCamera(View camera) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        // Camera and gallery paths use different sources, which are passed into the picker
        // intent.
        openPhotoIntent(ImagePicker.SOURCE_CAMERA);
    }

    /**
     * Loads image paths on the io scheduler, waits 200 ms, then fills and shows the grid on the
     * main thread. Any error falls back to the system gallery picker. The returned Disposable lets
     * the caller cancel the load; the result is null when the Activity is gone.
     */
    @Nullable
    public Disposable attachGallery(View view, FrameLayout recyclerViewGalleryFrame,
                                    RecyclerView recyclerViewGallery, GalleryAdapter.GalleryImageClickListener listener) {

        final Activity activity = activityWeakReference.get();
        if(activity == null) return null;

        // The value 30 is only passed through as the second argument of
        // MediaHelper.getAllShownImagesPath. The delay comes after loading, so images appear no
        // sooner than 200 ms after the query finishes.
        Observable<List<String>> observableGallery =
                Observable.just(30)
                        .subscribeOn(Schedulers.io())
                        .map(new Function<Integer,List<String>>() {
                            @Override
                            public List<String> apply(Integer integer) throws Exception {
                                return MediaHelper.getAllShownImagesPath(activity, integer);
                            }
                        })
                        .delay(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread());

        return observableGallery
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> imageList) throws Exception {
                        setGalleryAdapter(imageList, recyclerViewGalleryFrame, recyclerViewGallery, listener);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "attachGallery: error:" + throwable.getLocalizedMessage());
                        // The fallback goes through openPhotoIntent, so it still refuses to launch
                        // while an upload is in progress.
                        openPhotoIntent(ImagePicker.SOURCE_GALLERY);
                    }
                });
    }

    public void onOpenGalleryClick(View view) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        openPhotoIntent(ImagePicker.SOURCE_GALLERY);
    }

    /**
     * The chooser result returns to the Activity with REQUEST_CODE_DOCUMENTS, and its Intent can
     * then be given to handleDocumentChooserResult.
     */
    public void attachDocument(View docs) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        Intent intent = MediaHelper.getDocumentChooserIntent();
        activity.startActivityForResult(intent, REQUEST_CODE_DOCUMENTS);
    }

    public void onFormatBold(KnifeText editText) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        // Reads whether the current selection already has the style and applies the opposite, so
        // repeated taps switch it on and off. The other onFormat toggles follow the same pattern.
        boolean isBold = editText.contains(1);
        editText.bold(!isBold);
    }

    public void onFormatItalics(KnifeText editText) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        boolean isItalics = editText.contains(2);
        editText.italic(!isItalics);
    }

    public void onFormatUnderline(KnifeText editText) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        boolean isUnderline = editText.contains(3);
        editText.underline(!isUnderline);
    }

    public void onFormatBulltets(KnifeText editText) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        boolean isBullet = editText.contains(5);
        editText.bullet(!isBullet);
    }

    public void onFormatLink(final KnifeText editText) {
        final Activity activity = activityWeakReference.get();
        if(activity == null) return;

        // A link needs a real selection: a bare caret, where start equals end, only shows a toast
        // and opens no dialog.
        if(editText.getSelectionStart() >= editText.getSelectionEnd()){
            Toast.makeText(activity,"Select some text to add link",Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add a link");
        final EditText input = new EditText(activity);
        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String link = input.getText().toString().trim();

                // Only input that matches Android's WEB_URL pattern after trimming is applied to
                // the selection. Anything else leaves the text untouched and shows a toast. The
                // dialog closes in both cases.
                if (Patterns.WEB_URL.matcher(link).matches()) {
                    editText.link(link);
                }else {
                    Toast.makeText(activity,"Not a valid link",Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.show();
    }

    public void onFormatQuote(KnifeText editText) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        boolean isQuote = editText.contains(6);
        editText.quote(!isQuote);
    }

    public void onFormatClose(View formatStrip) {
        hideFormatStrip(formatStrip);
    }

    public void hideFormatStrip(View formatStrip) {
        formatStrip.setVisibility(View.GONE);
    }

    private void showFormatStrip(View formatStrip) {
        formatStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while an upload is running. The state is set to in progress before the job is
     * queued, so a repeated call is dropped. The buttons stay disabled until
     * onImageUploadCompleted handles the matching TYPE_IMAGE_FEED_QUESTION event.
     */
    public void onImagePickerSuccess(LoaderImageView loaderImageView, String imagePath,
                                     @Nullable TextView postButton, @Nullable TextView answerButton) {
        if(imageUploadState == UPLOAD_IN_PROGRESS) return;
        imageUploadState = UPLOAD_IN_PROGRESS;
        loaderImageView.setDoShowLoader(true);
        loaderImageView.startLoading(0);
        loaderImageView.setVisibility(View.VISIBLE);

        disablePostButton(postButton, answerButton);

        Belravan.getInstance().getJobManager().addJobInBackground(
                new FeedImageUploadJob(UploadEvent.TYPE_IMAGE_FEED_QUESTION, mActiveProfileId, mActiveGroupId, imagePath));
    }

    /**
     * Refuses while an upload is running. Otherwise it hides the grid and sends the tapped file to
     * cropping; when a Fragment is given, the crop result is delivered to that Fragment rather
     * than the Activity.
     */
    public void onGalleryImageClick(String path, FrameLayout frameLayout, @Nullable Fragment fragment) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        if(imageUploadState == UPLOAD_IN_PROGRESS){
            Toast.makeText(activity,"Image Upload already in progress", Toast.LENGTH_LONG).show();
            return;
        }

        hideGalleryView(frameLayout);

        try {
            // A failure while building the Uri or starting the crop is caught and reported with a
            // toast. The grid stays hidden either way.
            Uri imageUri = Uri.fromFile(new File(path));
            beginCrop(imageUri, fragment);
        } catch (Exception e) {
            Log.d(TAG, "onTagRemoveClick: " + e.getLocalizedMessage());
            Toast.makeText(activity, "Failed to open image for cropping", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Ignores events of any other type and returns null. On success it marks the upload complete,
     * previews the file from "localUrl" and returns "maskUrl", which the caller keeps and passes
     * as imageUrl to processForPosting. On failure it shows the event data in an error dialog,
     * hides the loader, re-enables the buttons, resets the state so another pick is allowed, and
     * returns null.
     */
    @Nullable
    public String onImageUploadCompleted(UploadEvent event, LoaderImageView loaderImageView,
                                         @Nullable TextView postButton, @Nullable TextView answerButton) {
        if(event.getType() != UploadEvent.TYPE_IMAGE_FEED_QUESTION) return null;

        Activity activity = activityWeakReference.get();
        if(activity == null) return null;

        String imageUrl;

        if(event.isSuccess()){
            imageUploadState = UPLOAD_COMPLETE;
            Bundle bundle = event.getExtras();
            String localUrl = bundle.getString("localUrl");
            imageUrl = bundle.getString("maskUrl");

            // The buttons are not re-enabled here; setLocalImageView does that once the preview
            // bitmap is ready.
            setLocalImageView(loaderImageView, localUrl, postButton, answerButton);
            return imageUrl;
        }else {
            String msg = event.getData();

            Belravan.showErrorDialog(activity, activity.getString(R.string.error_dialog_default_title), msg,
                    activity.getString(R.string.ok),null,null);

            loaderImageView.stopLoading();
            loaderImageView.setVisibility(View.GONE);

            enablePostButton(postButton, answerButton);

            imageUploadState = UPLOAD_NOT_STARTED;
        }
        return null;
    }

    private void hideGalleryView(FrameLayout recyclerViewGalleryFrame) {
        recyclerViewGalleryFrame.setVisibility(View.GONE);
    }

    /**
     * Each call replaces the grid's adapter with a new one for the given list and then shows the
     * frame.
     */
    private void setGalleryAdapter(List<String> imageList, FrameLayout recyclerViewGalleryFrame,
                                   RecyclerView recyclerViewGallery, GalleryAdapter.GalleryImageClickListener listener) {
        GalleryAdapter galleryAdapter = new GalleryAdapter(imageList, listener);
        recyclerViewGallery.setAdapter(galleryAdapter);
        recyclerViewGalleryFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while an upload is running: every job in the job manager tagged "feedUpload" is
     * cancelled. The state field is left as it is.
     */
    public void onStop(){
        if(imageUploadState == UPLOAD_IN_PROGRESS){
            Belravan.getInstance().getJobManager().cancelJobs(TagConstraint.ALL,"feedUpload");
        }
    }

    private void openPhotoIntent(int source) {
        final Activity activity = activityWeakReference.get();
        if(activity == null) return;

        if(imageUploadState == UPLOAD_IN_PROGRESS){
            Toast.makeText(activity,"Image Upload already in progress", Toast.LENGTH_LONG).show();
            return;
        }

        // The name joins the profile id, group id and nanoTime: "p1", "g1" and 12345 give
        // "p1g112345-feed.jpg". nanoTime keeps successive names distinct, and a null id becomes
        // the text "null" through string concatenation.
        final String cameraFileName = mActiveProfileId+ mActiveGroupId +System.nanoTime()+"-feed.jpg";
        Intent intent = ImagePicker.getImagePickerIntent(activity, cameraFileName, source);
        // A null intent from the picker helper is skipped silently.
        if(intent != null){
            activity.startActivityForResult(intent,ImagePicker.REQUEST_CODE_PICK);
        }
    }

    /**
     * Resolves the chosen document on the io scheduler and logs it on the main thread. Any error
     * is shown as a toast with the exception's message. Returns null when the Activity is gone.
     */
    @Nullable
    public Disposable handleDocumentChooserResult(@NonNull Intent data) {
        final Activity activity = activityWeakReference.get();
        if(activity == null) return null;

        Consumer<Document> onSuccess = new Consumer<Document>() {
            @Override
            public void accept(Document document) throws Exception {
                Log.d(TAG, "accept: " + document);
            }
        };

        Consumer<? super Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(activity, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        };

        return Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Function<Intent, Document>() {
                    @Override
                    public Document apply(Intent intent) throws Exception {
                        // The third argument, 1, is passed through unchanged to
                        // MediaHelper.getDocumentFromChooser.
                        return MediaHelper.getDocumentFromChooser(activity, intent, 1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    private void setLocalImageView(final LoaderImageView imageView, String imagePath,
                                   @Nullable final TextView postButton, @Nullable final TextView answerButton) {
        final Activity activity = activityWeakReference.get();
        if(activity == null) return;

        GlideApp.with(activity)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load("file://"+imagePath)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        NestedScrollView nestedScrollView = activity.findViewById(R.id.nestedScrollView_add_feed);
                        if(nestedScrollView != null)
                            nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);

                        enablePostButton(postButton, answerButton);

                        if(resource != null){
                            imageView.stopLoading();
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(resource);
                            imageView.setShowRemove(true);
                        }else {
                            imageView.stopLoading();
                            imageView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void beginCrop(Uri source, @Nullable Fragment fragment) {
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        // The crop output always goes to the same "cropped" file in the cache directory, so each
        // crop overwrites the one before.
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        if(fragment == null)
            Crop.of(source, destination).start(activity);
        else
            Crop.of(source,destination).start(activity,fragment);
    }

    /**
     * Mode selects the endpoint: 1 posts a question, 2 an answer, 3 a comment, 4 edits a question
     * and 5 edits an answer. Buttons are disabled first. Empty content returns through onFailed
     * with a false flag and sends nothing.
     */
    public void processForPosting(KnifeText editText, LoaderImageView imageView,
                                  final int mode, final Feed feed, final FeedAnswer answer,
                                  String imageUrl, final String startingImageUrl, final String startDataHtmlText,
                                  final List<String> rxTags,
                                  TextView postButton, TextView answerButton, @NonNull FeedPostListener listener) {

        final Activity activity = activityWeakReference.get();
        if(activity == null) return;

        disablePostButton(postButton, answerButton);

        // Content counts as empty only when the trimmed HTML is empty and no image preview is
        // visible, so an image alone is enough to post.
        String text = editText.toHtml();
        text = text.trim();
        if(text.isEmpty() && imageView.getVisibility() != View.VISIBLE){
            CommonMethods.closeKeyboard(activity, editText);

            listener.onFailed("No data is filled", false);
            return;
        }

        // A newly uploaded image always wins. With no new image and no starting image, new posts
        // send a null list, while edits in modes 4 and 5 send an empty list. With a starting image
        // and no new one, the starting image is sent again.
        List<FeedImageLink> images = null;
        if(startingImageUrl == null){
            if(imageUrl != null){
                FeedImageLink feedImageLink = new FeedImageLink();
                feedImageLink.setT(1);
                feedImageLink.setLink(imageUrl);

                images = new ArrayList<>();
                images.add(feedImageLink);
            }else {
                // edit modes send an empty list so a removed image is cleared
                if(mode == 5 || mode == 4){
                    images = new ArrayList<>();
                }
            }

        }else {
            if(imageUrl != null){
                FeedImageLink feedImageLink = new FeedImageLink();
                feedImageLink.setT(1);
                feedImageLink.setLink(imageUrl);

                images = new ArrayList<>();
                images.add(feedImageLink);
            }else {
                FeedImageLink feedImageLink = new FeedImageLink();
                feedImageLink.setT(1);
                // The limit of 2 keeps everything before the first '?', so "a.jpg?sig=1" becomes
                // "a.jpg". A URL with no '?' is kept whole.
                String previousURL = startingImageUrl.split("\\?", 2)[0];
                feedImageLink.setLink(previousURL);

                images = new ArrayList<>();
                images.add(feedImageLink);
            }
        }

        Call<FeedEditorResponse> call;
        FeedPostRequest feedPostRequest;
        String loadingMessage;

        final String finalText = text;
        final List<FeedImageLink> finalImages = images;
        // The token is read once for each attempt. onTokenRefreshed in postOnServer runs this
        // whole method again, so the retry reads the new token.
        final String token = TokenSecurityUtility.getAccessToken(activity.getApplicationContext());
        // Modes 1 and 4 attach rxTags. Mode 2 needs feed to be non-null, and modes 3 and 5 need
        // both feed and answer, or getId throws.
        if(mode == 1){
            feedPostRequest = new FeedPostRequest(mActiveGroupId, mActiveProfileId, finalText, finalImages);
            feedPostRequest.setTags(rxTags);
            String endPath = activity.getString(R.string.FEED_POST_QUESTION);

            call = Belravan.getFeedServer().postQuestion(endPath,token, feedPostRequest);
            loadingMessage = activity.getString(R.string.loading_adding_feed_question);
        }else if(mode == 2){
            feedPostRequest = new FeedPostRequest(mActiveGroupId, mActiveProfileId, finalText, finalImages, feed.getId());

            String endPath = activity.getString(R.string.FEED_POST_ANSWER);

            call = Belravan.getFeedServer().postAnswer(endPath,token, feedPostRequest);
            loadingMessage = activity.getString(R.string.loading_adding_feed_answer);
        }else if(mode == 3) {
            feedPostRequest = new FeedPostRequest(mActiveGroupId, mActiveProfileId, finalText, finalImages, feed.getId(), answer.getId());

            String endPath = activity.getString(R.string.FEED_POST_COMMENT);

            loadingMessage = activity.getString(R.string.loading_adding_feed_comment);
            // Mode 3 is sent right away through postReplyOnServer and leaves call null, so the
            // dispatch below skips it and does not re-enable the buttons, which that method now
            // owns.
            postReplyOnServer(endPath,token, feedPostRequest,loadingMessage, postButton, answerButton, mode,listener);
            call = null;
        }else if(mode == 4) {
            feedPostRequest = new FeedPostRequest(mActiveGroupId, mActiveProfileId, finalText, finalImages, feed.getId());
            feedPostRequest.setTags(rxTags);

            String endPath = activity.getString(R.string.FEED_EDIT_QUESTION);

            call = Belravan.getFeedServer().editQuestion(endPath,token, feedPostRequest);
            loadingMessage = activity.getString(R.string.loading_editing_feed_question);
        }else if(mode == 5) {
            feedPostRequest = new FeedPostRequest(mActiveGroupId, mActiveProfileId, finalText, finalImages, feed.getId(), answer.getId());

            String endPath = activity.getString(R.string.FEED_EDIT_ANSWER);

            call = Belravan.getFeedServer().editAnswer(endPath,token, feedPostRequest);
            loadingMessage = activity.getString(R.string.loading_editing_feed_question);
        }else {
            loadingMessage = null;
            call = null;
            feedPostRequest = null;
        }

        if(call != null) {
            postOnServer(feedPostRequest, call, loadingMessage, editText, imageView, mode, feed, answer, imageUrl,
                    startingImageUrl, startDataHtmlText, rxTags, postButton, answerButton, listener);
        }else if(mode != 3) {
            enablePostButton(postButton, answerButton);
        }
    }

    /**
     * Sends a comment with an access token read at call time and shows a progress dialog built
     * around the call. A non-null body goes to the FeedReply overload of onPublished, and the
     * buttons stay disabled after success. A token refresh re-sends the same request recursively,
     * and every failure re-enables the buttons and reports with a true flag.
     */
    private void postReplyOnServer(String endPath, final String token, final FeedPostRequest feedPostRequest,
                                   final String loadingMessage, final TextView postButton, final TextView answerButton,
                                   final int mode, final FeedPostListener listener){
        final Activity activity = activityWeakReference.get();
        if(activity == null) return;

        final String accessToken = TokenSecurityUtility.getAccessToken(activity.getApplicationContext());
        final Call<FeedReply> call = Belravan.getFeedServer().postComment(endPath, accessToken, feedPostRequest);
        final MaterialDialog dialog = Belravan.buildProgressDialogWithFinishActivity(activity,
                activity.getString(R.string.loading),loadingMessage,call);
        dialog.show();

        ServerInterface.doServerCall(activity, call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                FeedReply body = (FeedReply) response.body();
                dialog.dismiss();
                if(body == null){
                    enablePostButton(postButton, answerButton);
                    listener.onFailed("Body is empty",true);
                    return;
                }
                listener.onPublished(feedPostRequest, mode, body);
            }

            @Override
            public void onTokenRefreshed() {
                // If the Activity is gone, the callback returns without dismissing the dialog or
                // telling the listener.
                if(activityWeakReference.get() == null) return;
                dialog.dismiss();
                postReplyOnServer(endPath,token, feedPostRequest,loadingMessage,postButton,answerButton,mode,listener);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                if(activityWeakReference.get() == null) return;
                dialog.dismiss();
                enablePostButton(postButton, answerButton);
                listener.onFailed(e.getLocalizedMessage(),true);
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Activity activity1 = activityWeakReference.get();
                if(activity1 == null) return;
                dialog.dismiss();
                enablePostButton(postButton, answerButton);
                listener.onFailed(activity1.getString(R.string.generic_failed_message),true);
            }

            @Override
            public void onNoNetworkFound() {
                Activity activity1 = activityWeakReference.get();
                if(activity1 == null) return;
                dialog.dismiss();
                enablePostButton(postButton, answerButton);
                listener.onFailed(activity1.getString(R.string.no_internet_found_longer),true);
            }

            @Override
            public void onSpecialSuccess(String message) {
                dialog.dismiss();
            }
        });
    }

    /**
     * True only in modes 4 and 5 when currentData exactly equals startDataHtmlText; in any other
     * mode it is always false. currentData must be non-null.
     */
    public boolean isDataUnChangedInEditMode(int mode, String imageUrl, String startingImageUrl,
                                             String startDataHtmlText, String currentData) {
        if((mode == 5 || mode == 4) &&
                currentData.equals(startDataHtmlText)){
            return true;
        }
        return false;
    }

    /**
     * Runs the prepared Call under a progress dialog. Success needs both a body and its data, and
     * then passes the response tags to onPublished. A token refresh rebuilds the request through
     * processForPosting instead of reusing this Call, since a Retrofit Call can be executed only
     * once, and the rebuild also reads the refreshed token.
     */
    private void postOnServer(final FeedPostRequest feedPostRequest, Call call, String loadingMessage,
                              final KnifeText editText, final LoaderImageView imageView, final int mode, final Feed feed,
                              final FeedAnswer answer, final String imageUrl, final String startingImageUrl, final String startDataHtmlText,
                              final List<String> rxTags, final TextView postButton,
                              final TextView answerButton, final FeedPostListener listener) {

        final Activity activity = activityWeakReference.get();
        if(activity == null) return;

        final MaterialDialog dialog = Belravan.buildProgressDialogWithFinishActivity(activity,
                activity.getString(R.string.loading),loadingMessage,call);
        dialog.show();

        ServerInterface.doServerCall(activity, call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // Success returns without dismissing the dialog or notifying the listener when the
                // Activity is already gone.
                if(activityWeakReference.get() == null) return;
                FeedEditorResponse body = (FeedEditorResponse) response.body();
                dialog.dismiss();
                if(body == null){
                    enablePostButton(postButton, answerButton);
                    listener.onFailed("Body is empty",true);
                    return;
                }

                FeedEditorResponse.FeedEditorData data = body.getData();
                // A null data payload re-enables posting and reports a failure to the listener.
                if(data != null)
                    listener.onPublished(feedPostRequest,mode,data.getTags());
                else {
                    enablePostButton(postButton, answerButton);
                    listener.onFailed("Data is empty",true);
                }
            }

            @Override
            public void onTokenRefreshed() {
                if(activityWeakReference.get() == null) return;
                dialog.dismiss();
                processForPosting(editText,imageView, mode, feed, answer, imageUrl,
                        startingImageUrl, startDataHtmlText, rxTags,postButton,answerButton,listener);

            }

            @Override
            public void onGenericFailure(GenericException e) {
                if(activityWeakReference.get() == null) return;
                dialog.dismiss();
                enablePostButton(postButton, answerButton);
                listener.onFailed(e.getLocalizedMessage(),true);
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Activity activity1 = activityWeakReference.get();
                if(activity1 == null) return;
                dialog.dismiss();
                enablePostButton(postButton, answerButton);
                listener.onFailed(activity1.getString(R.string.generic_failed_message),true);
            }

            @Override
            public void onNoNetworkFound() {
                Activity activity1 = activityWeakReference.get();
                if (activity1 == null) return;
                dialog.dismiss();
                enablePostButton(postButton, answerButton);
                listener.onFailed(activity1.getString(R.string.no_internet_found_longer),true);
            }

            @Override
            public void onSpecialSuccess(String message) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The tags overload serves modes 1, 2, 4 and 5, and the FeedReply overload serves mode 3. The
     * onFailed flag is false only for the empty-content case in processForPosting and true for
     * every server-side failure.
     */
    public interface FeedPostListener{
        void onPublished(FeedPostRequest feedPostRequest, int mode, List<Tag> tags);
        void onPublished(FeedPostRequest feedPostRequest, int mode, FeedReply reply);
        void onFailed(String errorMsg, boolean shouldPostToastToast);
    }

    /**
     * Does nothing when the Activity is gone, because the colour lookup needs it. The answer
     * button also gets back its feedBlue text colour; the question button is only enabled.
     */
    public void enablePostButton(@Nullable TextView postQuestion, @Nullable TextView postAnswer){
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        if(postQuestion != null)
            postQuestion.setEnabled(true);

        if(postAnswer != null){
            postAnswer.setTextColor(ContextCompat.getColor(activity, R.color.feedBlue));
            postAnswer.setEnabled(true);
        }
    }

    /**
     * Mirrors enablePostButton: the answer button is greyed with near_white and disabled, and the
     * question button is only disabled.
     */
    public void disablePostButton(@Nullable TextView postQuestion, @Nullable TextView postAnswer){
        Activity activity = activityWeakReference.get();
        if(activity == null) return;

        if(postAnswer != null) {
            postAnswer.setEnabled(false);
            postAnswer.setTextColor(ContextCompat.getColor(activity, R.color.near_white));
        }

        if(postQuestion != null)
            postQuestion.setEnabled(false);
    }
}

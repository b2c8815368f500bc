/*
 * Reports four kinds of content-view events from the previous-year PDF screens to Crashlytics
 * Answers, each tagged with the account ID read from shared preferences through the stored
 * context. The three PDF events cut the content ID down to its last 99 characters before logging.
 * The nav-bar click event carries no content ID at all.
 */
package com.belravan.unnayan.previousyear.helper;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.belravan.unnayan.model.SharedPref;

public class FabricAnswersEvents {

    /**
     * Used only to look up the account ID at each log call, so it must be set before any push
     * method runs.
     */
    Context context;


    public FabricAnswersEvents(Context context){
        this.context = context;
    }

    public void pushPDFDownloadedEvent(String ContentId){
        String contentId = ContentId;
        // Keeps the tail of a long ID rather than the head: a 120-character ID loses its first 21
        // characters, so the part at the end, such as a file name, survives. A null ID throws
        // here.
        if (contentId.length() > 99){
            contentId = contentId.substring(contentId.length() - 99);
        }
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Previous Year Solutions")
                .putContentType("PDF Downloaded")
                .putContentId(contentId)
                .putCustomAttribute("Account ID", SharedPref.getAccountId(context)));
    }

    public void pushPDFDownloadFailEvent(String ContentId){
        String contentId = ContentId;
        if (contentId.length() > 99){
            contentId = contentId.substring(contentId.length() - 99);
        }
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Previous Year Solutions")
                .putContentType("PDF Downloaded Failed")
                .putContentId(contentId)
                .putCustomAttribute("Account ID", SharedPref.getAccountId(context)));
    }

    /**
     * Uses the same trimming as the download events and adds the PDF name as one more custom
     * attribute.
     */
    public void pushPDFOpenedEvent(String ContentId, String pdfName){
        String contentId = ContentId;
        if (contentId.length() > 99){
            contentId = contentId.substring(contentId.length() - 99);
        }
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Previous Year Solutions")
                .putContentType("PDF Opened")
                .putContentId(contentId)
                .putCustomAttribute("PDF Name", pdfName)
                .putCustomAttribute("Account ID", SharedPref.getAccountId(context)));
    }

    /**
     * Has no content ID, so there is no trimming step.
     */
    public void pushPreviousYearNavClickEvent(){
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Previous Year Solutions")
                .putContentType("PDF Nav Bar Click")
                .putCustomAttribute("Account ID", SharedPref.getAccountId(context)));
    }
}

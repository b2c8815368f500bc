// Stand-in for Fabric Answers' ContentViewEvent (Crashlytics, not served by the registry here): the
// builder accepts the event's fields; Answers.logContentView sends nothing.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    public ContentViewEvent putContentName(String contentName) {
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, String value) {
        return this;
    }
}

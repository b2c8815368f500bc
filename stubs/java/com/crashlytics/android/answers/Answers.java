// Stand-in for Fabric Answers (Crashlytics, not served by the registry here): events are accepted and
// nothing is sent.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }
}

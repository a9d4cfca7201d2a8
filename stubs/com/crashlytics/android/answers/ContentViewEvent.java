/** Stand-in for the Answers content view event. */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent() {
        super("ContentView");
    }

    public ContentViewEvent putContentName(String value) {
        return put("contentName", value);
    }
}

/** Stand-in for the Answers share event. */
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {
    public ShareEvent() {
        super("Share");
    }

    public ShareEvent putMethod(String value) {
        return put("method", value);
    }

    public ShareEvent putContentName(String value) {
        return put("contentName", value);
    }

    public ShareEvent putContentType(String value) {
        return put("contentType", value);
    }

    public ShareEvent putContentId(String value) {
        return put("contentId", value);
    }
}

/** Stand-in for the Answers rating event. */
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {
    public RatingEvent() {
        super("Rating");
    }

    public RatingEvent putRating(int value) {
        return put("rating", value);
    }

    public RatingEvent putContentName(String value) {
        return put("contentName", value);
    }
}

/** Stand-in for the Answers sign-up event. */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent() {
        super("SignUp");
    }

    public SignUpEvent putMethod(String value) {
        return put("method", value);
    }

    public SignUpEvent putSuccess(boolean value) {
        return put("success", value);
    }
}

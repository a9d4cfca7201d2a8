package com.facebook.share.a;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.d;
import com.facebook.g;
import com.facebook.internal.f;
import com.facebook.share.model.GameRequestContent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** Stand-in for the Facebook SDK's game request dialog (service not rebuilt): OK sends the pending request. */
public class a_2 implements f.a_2 {
    public static final String ACTION_GAME_REQUEST = "com.facebook.stub.GAME_REQUEST";

    private final Activity activity;
    private g<a_3> callback;
    private GameRequestContent pending;

    /** Result: request id and recipients. */
    public static class a_3 {
        public final String a;
        public final List<String> b;

        public a_3(String requestId, List<String> recipients) {
            this.a = requestId;
            this.b = recipients;
        }
    }

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /**
     * A callback manager that is not an f fails here with ClassCastException, not with the SDK's
     * own exception.
     */
    public void a(d callbackManager, g<a_3> callback) {
        this.callback = callback;
        ((f) callbackManager).b(f.b_2.GameRequest.a(), this);
    }

    public void a(GameRequestContent content) {
        pending = content;
        Log.i("Facebook", "game request started for " + content.b);
        activity.startActivityForResult(new Intent(ACTION_GAME_REQUEST), f.b_2.GameRequest.a());
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        GameRequestContent content = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        List<String> to = content == null || content.b == null
                ? Collections.<String>emptyList() : content.b;
        // The id is random and the recipients come from the sent content, while the SDK reads both
        // from the returned Intent.
        String id = String.valueOf(ThreadLocalRandom.current().nextLong(Long.MAX_VALUE));
        Log.i("Facebook", "game request " + id + " sent to " + to);
        callback.onSuccess(new a_3(id, to));
        return true;
    }
}

package com.facebook.share.a;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.d;
import com.facebook.g;
import com.facebook.internal.f;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.concurrent.ThreadLocalRandom;

/** Stand-in for the Facebook SDK's share dialog (service not rebuilt): OK makes a post id. */
public class b_2 implements f.a_2 {
    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";

    private final Activity activity;
    private g<com.facebook.share.a_2.a_3> callback;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** True for the content types this dialog can show. */
    public static boolean a(Class<?> contentType) {
        // Only link content qualifies here, though the SDK's dialog can accept other content types
        // too.
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void a(d callbackManager, g<com.facebook.share.a_2.a_3> callback) {
        this.callback = callback;
        ((f) callbackManager).b(f.b_2.Share.a(), this);
    }

    public void a(ShareContent content) {
        Log.i("Facebook", "share started for " + content.a);
        activity.startActivityForResult(new Intent(ACTION_SHARE, content.a), f.b_2.Share.a());
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        // The post id is made up, while the SDK takes it from the returned Intent.
        String postId = String.valueOf(ThreadLocalRandom.current().nextLong(Long.MAX_VALUE));
        Log.i("Facebook", "shared as post " + postId);
        callback.onSuccess(new com.facebook.share.a_2.a_3(postId));
        return true;
    }
}

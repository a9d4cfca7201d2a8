package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.crashlytics.android.Crashlytics;
import com.fenrera.crossword.Ads;
import com.fenrera.crossword.AlarmReceiver;
import com.fenrera.crossword.Analytics;
import com.fenrera.crossword.Experiment;
import com.fenrera.crossword.FacebookWrapper;
import com.fenrera.crossword.Flags;
import com.fenrera.crossword.Friends;
import com.fenrera.crossword.Game;
import com.fenrera.crossword.Track;
import com.fenrera.crossword.User;
import com.fenrera.crossword.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * The game's main activity. The JS game runs in the engine; this joins the Java bridges that it
 * calls: local storage, player state, tracking, analytics, ads and Facebook.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String AD_MOB_BANNER = "ca-app-pub-0000000000000000/0000000001";
    private static final String VIDEO_PROVIDER = "chartboost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxLocalStorage.setContext(this);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");

        User.setContext(this);
        Game.setContext(this);
        Flags.setContext(this);
        Track.setContext(this);
        Friends.setContext(this);
        Experiment.setContext(this);
        Util.setContext(this);
        // Before Track.get(): it loads the stored user, whose load hands the refId to the trackers.
        Analytics.init(this);
        try {
            Track.get();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        Ads.setActivity(this);
        FacebookWrapper.setActivity(this);
        FacebookWrapper.get();
        Chartboost.setDelegate(new VideoDelegate());

        AdView adView = new AdView(this);
        adView.setAdUnitId(AD_MOB_BANNER);
        mFrameLayout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        adView.loadAd(new AdRequest.Builder().build());
        Ads.setBannerAdView(adView);

        AlarmReceiver.setAppLive(true);
    }

    /**
     * The JS layer can't reach Track's instance methods: the queue is saved when the app pauses and
     * the routine sync, with its own throttle, starts when it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Track.get().syncTracking();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            Track.get().save();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AlarmReceiver.setAppLive(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookWrapper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the video ad events on to the JS layer through Ads.
     */
    private static final class VideoDelegate extends ChartboostDelegate {
        @Override
        public void didCache(String location) {
            Ads.videoCached(location, VIDEO_PROVIDER);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            Ads.grantVideoReward(location, reward, VIDEO_PROVIDER);
        }

        @Override
        public void didDismiss(String location) {
            Ads.videoDismissed(location, VIDEO_PROVIDER);
        }

        @Override
        public void didClose(String location) {
            Ads.videoClosed(location, VIDEO_PROVIDER);
        }

        @Override
        public void didClick(String location) {
            Ads.videoClicked(location, VIDEO_PROVIDER);
        }

        @Override
        public void didFailToLoad(String location, String error) {
            Ads.videoFailedToLoad(location, VIDEO_PROVIDER);
        }
    }
}

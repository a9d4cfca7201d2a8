/** Stand-in for the Answers kit (analytics service, not rebuilt): logs each event's name and attributes. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) instance = new Answers();
        return instance;
    }

    /**
     * Only writes the event to Logcat; the real kit records it for the Answers service.
     */
    private static void log(String method, AnswersEvent<?> event) {
        Log.i("Answers", method + " " + event);
    }

    public void logContentView(ContentViewEvent e) { log("logContentView", e); }
    public void logPurchase(PurchaseEvent e) { log("logPurchase", e); }
    public void logAddToCart(AddToCartEvent e) { log("logAddToCart", e); }
    public void logStartCheckout(StartCheckoutEvent e) { log("logStartCheckout", e); }
    public void logCustom(CustomEvent e) { log("logCustom", e); }
    public void logShare(ShareEvent e) { log("logShare", e); }
    public void logRating(RatingEvent e) { log("logRating", e); }
    public void logSignUp(SignUpEvent e) { log("logSignUp", e); }
    public void logLogin(LoginEvent e) { log("logLogin", e); }
    public void logInvite(InviteEvent e) { log("logInvite", e); }
    public void logLevelStart(LevelStartEvent e) { log("logLevelStart", e); }
    public void logLevelEnd(LevelEndEvent e) { log("logLevelEnd", e); }
}

/*
 * A diagnostic runner, not an assertion. It builds AppActivity through its full lifecycle and
 * prints the application class and the view tree. It then prints the Track queue size, whether the
 * Facebook wrapper and callback manager exist, and the online state. Unlike the tests it does not
 * clear process-wide statics first, so state left by earlier tests in the same JVM shows up.
 */
package com.fenrera.crossword;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android would and prints what the screen holds and what the
 * start joined. Not a test: run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("Activity: " + activity.getClass().getName() + ", the screen holds:");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("Joined: tracking queue " + Track.get().getNumEntries() + " entries"
                + ", Facebook " + (FacebookWrapper.get() != null ? "ready" : "missing")
                + ", callback manager " + (FacebookWrapper.getCallbackManager() != null ? "set" : "missing")
                + ", online " + Util.isOnline());
    }

    private static void print(View view, String indent) {
        // Each line gives the simple class name, the quoted text for a TextView, a hidden marker
        // when not VISIBLE, and width x height. Children follow depth-first, indented two more
        // spaces.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}

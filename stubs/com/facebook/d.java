package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK's callback manager interface (sign-in service, not rebuilt). */
public interface d {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

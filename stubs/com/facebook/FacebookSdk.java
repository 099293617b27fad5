/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook): sign-in with Facebook. The served
 * SDK needs a Facebook app id and reaches Facebook's servers; as a sign-in service it gets this
 * plain stand-in, which holds no account and so has nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}

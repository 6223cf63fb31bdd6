package com.ixtafen.unity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class Utils {

    /**
     * Opens the Google Play page of the given package.
     */
    static Intent createToGooglePlayIntent(Context context, String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }

    /**
     * A mail to the feedback address, with a subject naming the app.
     */
    static Intent createFeedbackEmailIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        return intent;
    }
}

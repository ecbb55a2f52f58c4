/*
 * Passes each download the web view starts to the system as an ACTION_VIEW intent on its URL.
 * Agent, disposition, type and length are not used.
 */
package net.welrerex;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

// A download opens its URL in an outside app
class WebDownloadListener implements DownloadListener {

    private final MainActivity activity;

    WebDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

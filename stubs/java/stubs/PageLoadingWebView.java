// Stand-in for a WebView's page loads, which the host (Robolectric) records but does not perform:
// each loadUrl enters the history and is reported to the WebView's clients as a page that loaded
// (started, progress 100, finished). robolectric.properties names it.
package stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
        pushEntryToHistory(url);
    }
}

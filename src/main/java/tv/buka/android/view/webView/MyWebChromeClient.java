package tv.buka.android.view.webView;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the board and answer pages; they need the default handling only.
 */
public class MyWebChromeClient extends WebChromeClient {
}

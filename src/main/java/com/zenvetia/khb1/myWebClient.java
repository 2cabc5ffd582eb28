/*
 * Subclasses WebViewClient without overriding anything, so it behaves like the base client.
 */
package com.zenvetia.khb1;

import android.webkit.WebViewClient;

public class myWebClient extends WebViewClient {
}

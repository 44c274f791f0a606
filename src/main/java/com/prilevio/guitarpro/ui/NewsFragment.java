/*
 * Shows a web page through the inherited web view fragment, giving the base class a fixed start
 * address and host name.
 */
package com.prilevio.guitarpro.ui;

public class NewsFragment extends WebViewFragment {
    private static final String GUITAR_PRO_BLOG_HOST = "www.vendor.example";

    public NewsFragment() {
        super("https://redirect.vendor.example/app-android/blog", GUITAR_PRO_BLOG_HOST);
    }
}

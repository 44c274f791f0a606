/*
 * Help and support web page, shown by WebViewFragment with a fixed start page and support host
 * name.
 */
package com.prilevio.guitarpro.ui;

public class HelpSupportFragment extends WebViewFragment {

    private static final String GUITAR_PRO_SUPPORT_HOST = "support.vendor.example";

    public HelpSupportFragment() {
        super("https://redirect.vendor.example/mobile/support", GUITAR_PRO_SUPPORT_HOST);
    }
}

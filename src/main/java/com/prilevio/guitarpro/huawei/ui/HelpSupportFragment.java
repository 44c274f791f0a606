/*
 * Passes a fixed support start address and host name to WebViewFragment's constructor.
 */
package com.prilevio.guitarpro.huawei.ui;

public class HelpSupportFragment extends WebViewFragment {
    private static final String GUITAR_PRO_SUPPORT_HOST = "support.example";

    public HelpSupportFragment() {
        super("https://redirect.example/app/support", GUITAR_PRO_SUPPORT_HOST);
    }
}

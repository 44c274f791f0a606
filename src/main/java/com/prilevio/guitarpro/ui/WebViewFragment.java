/*
 * Shows one web page in a WebView, with a progress bar that stays visible until the first page
 * content is committed. The URL and the permitted host come from the constructor. Links to other
 * hosts are stopped by the WebViewClient. The back key walks the WebView's history before the
 * screen handles it. Downloads are passed on to ApplicationModel.startWebViewActivity.
 */
package com.prilevio.guitarpro.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.databinding.FragmentWebviewBinding;

public class WebViewFragment extends Fragment {

    /**
     * Kept in fields instead of the arguments bundle, so a copy rebuilt by the framework through
     * the no-arg constructor has empty values.
     */
    private final String url;
    private final String host;
    private FragmentWebviewBinding binding;

    public WebViewFragment() {
        url = "";
        host = "";
    }

    public WebViewFragment(String url, String secureHost) {
        this.url = url;
        this.host = secureHost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWebviewBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            // JavaScript is turned on for every page this WebView loads.
            binding.webview.getSettings().setJavaScriptEnabled(true);
            binding.webviewProgressBar.setVisibility(View.VISIBLE);
            binding.webview.loadUrl(url);
            // The client, key listener and download listener are attached right after loadUrl, so
            // the page load depends on them being set before navigation proceeds.
            binding.webview.setWebViewClient(webViewClient);
            binding.webview.setOnKeyListener(backPressKeyListener);
            binding.webview.setDownloadListener(downloadListener);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            // Returning true cancels the load in this WebView. With host "a.example", a link to
            // "b.example" is blocked. A link to "a.example" returns false and loads. A URL with no
            // host, where getHost() returns null, also loads.
            return (host != null ? !host.equals(WebViewFragment.this.host) : false);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Runs for each page that becomes visible, so the bar, once hidden, stays hidden for
            // later navigations too.
            binding.webviewProgressBar.setVisibility(View.GONE);
            super.onPageCommitVisible(view, url);
        }
    };

    private final View.OnKeyListener backPressKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on ACTION_UP means one back press moves back one page, not two.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
                    && binding.webview.canGoBack()) {
                binding.webview.goBack();
                return true;
            }
            // Returning false when there is no history lets the back key reach the activity.
            return false;
        }
    };

    private final DownloadListener downloadListener = (url, userAgent, contentDisposition, mimeType, contentLength) -> {
        // The download's user agent, content disposition, MIME type and length are ignored; only
        // its URL is passed on.
        ApplicationModel.startWebViewActivity(getActivity(), url);
    };
}

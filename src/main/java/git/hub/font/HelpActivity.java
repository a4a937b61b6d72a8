/*
 * Loads a help page into a WebView and shows a progress bar while the page loads. The "extra_type"
 * extra chooses the URL and title, and the app's version name is appended to the URL. The
 * WebViewClient shows the bar when a page starts, hides it on finish or error, and sends links
 * outside the help site to an external viewer.
 */
package git.hub.font;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import git.hub.font.paid.R;

public class HelpActivity extends UpActivity {
	
	private ProgressBar mProgressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		// Defaults to 2, the FAQ page, when the extra is absent.
		final int type = getIntent().getIntExtra("extra_type", 2);
		
		PackageManager pm = getPackageManager();
		// Stays "0" if the package lookup fails.
		String version = "0";
		try {
			PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0);
			version = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	    final WebView webView = (WebView) findViewById(R.id.webview);
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // pages outside the help site open in an external browser
                if (url == null || !url.startsWith("http://help.fonter.example")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    // Returning true stops the WebView from loading the link; returning false
                    // below lets it load in place.
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }
        });
		
	    WebSettings webset = webView.getSettings();
	    webset.setJavaScriptEnabled(true);
	    
	    // help_url is kept only for types other than 1, 2 or 3, and then the title is left
	    // unchanged. For example, type 2 with version "1.0" loads faq_url followed by "1.0".
	    String url = getString(R.string.help_url) + version;
	    if (type == 1) {
	    	url = getString(R.string.root_url) + version;
	    	setTitle(R.string.activity_root_title);
	    } else if (type == 2) {
	    	url = getString(R.string.faq_url) + version;
	    	setTitle(R.string.activity_faq_title);
	    } else if (type == 3) {
	    	url = getString(R.string.expert_url) + version;
	    	setTitle(R.string.activity_sexperts_title);
	    }
	    webView.loadUrl(url);
	}

	/**
	 * Called from the WebViewClient callbacks.
	 */
	protected void showProgress() {
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	protected void hideProgress() {
		mProgressBar.setVisibility(View.GONE);
	}

}

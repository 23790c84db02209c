/*
 * Shows a page in a WebView whose address UrlUtils.videoList builds from "web_ycmj/index.html" and
 * the language number stored under "setManage" (1 when nothing is stored). The page can call into
 * a JavaScriptinterface registered as "android", and a tap on three_select opens
 * SelectWebActivity. Links tapped inside the page either go to UrlUtils.openOutside or are
 * reloaded in the same WebView with the current language added.
 */
package com.talbevel.android.fragment.study;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbevel.android.R;
import com.talbevel.android.activity.study.SelectWebActivity;
import com.talbevel.android.base.BaseFrag;
import com.talbevel.android.hweb.JavaScriptinterface;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.ShareUtilss;
import com.talbevel.android.utils.UrlUtils;

public class ThreeFragment extends BaseFrag {

	private WebView webView;
	private RelativeLayout threeSelect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LinearLayout.inflate(getActivity(), R.layout.fragment_three, null);
		initView(view);
		return view;
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView(View view) {
		webView = view.findViewById(R.id.three_web);
		threeSelect = view.findViewById(R.id.three_select);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDefaultFontSize(18);
		// Read once for the first page load; links followed later read the setting again in
		// shouldOverrideUrlLoading.
		int language = (Integer) ShareUtilss.getParam(getActivity(), "setManage", 1);
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		String videoList = new UrlUtils(getActivity(), language).videoList("web_ycmj/index.html");
		webView.loadUrl(videoList);
		webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
		threeSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that DoubleClickListener.isFastClick reports as a repeat is dropped, so
				// quick taps start the activity once.
				if (DoubleClickListener.isFastClick()) {
					return;
				}
				ActivityTools.goNextActivity(getActivity(), SelectWebActivity.class);
			}
		});		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (UrlUtils.openOutside(view, url)) return true;
				// Re-read on every navigation, so a value saved after this fragment was created is
				// used for the next link.
				int language = (Integer) ShareUtilss.getParam(getActivity(), "setManage", 1);
				// The parameter is joined with "&", so the link is expected to carry a query
				// already, e.g. "page.html?id=3" becomes "page.html?id=3&language=1". Returning
				// true means the WebView does not load the original url itself.
				view.loadUrl(url + "&language=" + language);
				return true;
			}			
		});
	}
	
}

/*
 * Shows a list of help topics and opens the chosen topic as a local HTML page. The presenter
 * created in initPresenter loads the topics in initData. The list is filled through showItems, and
 * item taps are passed to the presenter along with the adapter's current data. openHelpPage, also
 * part of the view contract, turns a page path into a full asset URL for the device's country and
 * opens it in WebViewActivity. The title bar's right image opens a feedback web page and the left
 * image closes the screen.
 */
package com.mm.android.direct.more.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.more.adapter.HelpListAdapter;
import com.mm.android.direct.more.contract.HelpContract;
import com.mm.android.direct.more.model.HelpItem;
import com.mm.android.direct.more.presenter.HelpPresenterImpl;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;

import java.util.List;
import java.util.Locale;

public class HelpListActivity<T extends HelpContract.HelpPresenter> extends BaseMvpFragmentActivity<T>
		implements View.OnClickListener, HelpContract.HelpView {

	protected HelpListAdapter adapter;
	private ListView listView;

	/**
	 * Asset folder roots per language, each ending in a slash so a page path can be appended
	 * directly. urlEn and urlZh can be replaced in initData, so these are not final.
	 */
	private String urlEn = "file:///android_asset/help/html-en/";
	private String urlHu = "file:///android_asset/help/html-hu/";
	private String urlJa = "file:///android_asset/help/html-ja/";
	private String urlPl = "file:///android_asset/help/html-pl/";
	private String urlEs = "file:///android_asset/help/html-sp/";
	private String urlVi = "file:///android_asset/help/html-vi/";
	private String urlZh = "file:///android_asset/help/html-zh/";
	protected HelpContract.HelpPresenter presenter;

	/**
	 * Passes the URL and title resource id as the URL and title_center extras, launches clazz with
	 * request code 1 and plays the slide-in transition.
	 */
	private void openWebView(String url, int title, Class<?> clazz) {
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", title);
		intent.setClass(this, clazz);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void openFeedback() {
		String url = null;
		// A "CN" country adds the lang=cn query to the feedback page; every other country uses the
		// page without a query.
		String country = Locale.getDefault().getCountry();
		if (country.equals("CN")) {
			url = "https://mobile.cloud.example/feedback/feedback.jsp?lang=cn";
		} else {
			url = "https://mobile.cloud.example/feedback/feedback.jsp";
		}
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", R.string.fun_feedback);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void openHelpPage(String path, int title) {
		// Falls back to English unless the country code matches one of six cases. For example,
		// country "JP" with path "a.html" opens urlJa + "a.html", and "ES" maps to the html-sp
		// folder. A country with no case, or an empty one, stays on html-en.
		String country = Locale.getDefault().getCountry();
		String base = urlEn;

		if (country.equals("CN")) {
			base = urlZh;
		} else if (country.equals("PL")) {
			base = urlPl;
		} else if (country.equals("ES")) {
			base = urlEs;
		} else if (country.equals("VN")) {
			base = urlVi;
		} else if (country.equals("HU")) {
			base = urlHu;
		} else if (country.equals("JP")) {
			base = urlJa;
		}

		openWebView(base + path, title, WebViewActivity.class);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.listtree_fragment);
	}

	@Override
	protected void initView() {
		TextView centerTextView = (TextView) findViewById(R.id.title_center);
		centerTextView.setText(R.string.fun_help);
		ImageView oneView = (ImageView) findViewById(R.id.title_left_image);
		oneView.setBackgroundResource(R.drawable.title_back_btn_s);
		oneView.setOnClickListener(this);

		ImageView feedbackView = (ImageView) findViewById(R.id.title_right_image);
		feedbackView.setBackgroundResource(R.drawable.common_nav_feedback);
		feedbackView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		listView.setBackgroundResource(R.color.colour_all_background_n);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // adapter is created only by showItems, so rows can only be tapped after a list
			    // has been shown, and adapter is non-null by then.
			    presenter.onItemClick(position,adapter.getData());
			}
		});
	}

	@Override
	protected void initPresenter(){
		this.presenter = new HelpPresenterImpl<T>(this);
	}

	@Override
	protected void initData() {
		// Both sides are fixed strings that never equal each other, so the English and Chinese
		// roots keep their defaults. presenter.loadData needs initPresenter to have run first.
		if ("EasyViewerLite".equals("Pad") || "EasyViewerPlus".equals("Pad")) {
			urlEn = "file:///android_asset/help_easyview/html-en/";
			urlZh = "file:///android_asset/help_easyview/html-zh/";
		}
		presenter.loadData();
	}

	protected void initAdapter() {
		adapter = new HelpListAdapter(this, R.layout.device_item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image:
			this.finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			break;
		case R.id.title_right_image:
			openFeedback();
			break;
		default:
			break;
		}
	}

	@Override
	public void showItems(List<HelpItem> mData) {
		// The adapter is built lazily on the first call. Every call, first or later, sets the new
		// data and reattaches the adapter to the list.
		if (adapter == null) {
			initAdapter();
			adapter.setData(mData);
			listView.setAdapter(adapter);
		}else{
			adapter.setData(mData);
			listView.setAdapter(adapter);
		}
	}
}

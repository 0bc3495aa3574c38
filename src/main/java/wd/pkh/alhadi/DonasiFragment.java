/*
 * Shows the donation page from a bundled HTML asset in a WebView, reusing the pengantar layout
 * with its title changed to Donasi. onAttach keeps the host activity, which onCreateView needs to
 * open the preference file where FragName is set to DONASI. backToTopik swaps the content frame
 * back to a new DashboardFragment.
 */
package wd.pkh.alhadi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import wd.pkh.alhadi.utils.HideShowIconInterface;

public class DonasiFragment extends Fragment {
	private FragmentActivity mActivity;
	public SharedPreferences.Editor editor;
	public SharedPreferences settings;
	private ImageButton home;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((HideShowIconInterface)getActivity()).showBackIcon();

		View rootView = inflater.inflate(R.layout.pengantar_fragment, container, false);

		FirebaseAnalytics mFA = FirebaseAnalytics.getInstance(getActivity());
		final Bundle eventSelectContent = new Bundle();
		eventSelectContent.putString("item_id", "2");
		eventSelectContent.putString("Halaman", "Donasi");
		mFA.logEvent("select_content", eventSelectContent);
		// mActivity comes from onAttach(Activity), so it must be set before the view is created.
		settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
		settings.edit().putString("FragName", "DONASI").apply();
		TextView tx = rootView.findViewById(R.id.title_topik);
		tx.setText("Donasi");
		WebView web = rootView.findViewById(R.id.isi_teks);
		// UTF-8 is used for asset pages that declare no encoding of their own.
		web.getSettings().setDefaultTextEncodingName("utf-8");
		// Returning false keeps tapped links inside this WebView instead of handing them to
		// another app.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				return false;
			}
		});
		web.loadUrl("file:///android_asset/konten/donasi.html");
		return rootView;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
  	  super.onCreate(savedInstanceState);
  	  setHasOptionsMenu(true);
   }
  	/**
  	 * Replaces the content frame with a new dashboard tagged DASHBOARD, sliding in from the right;
  	 * the change is not added to the back stack.
  	 */
  	public void backToTopik(){
        FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = new DashboardFragment();
		transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
		transaction.replace(R.id.content_frame,fragment,"DASHBOARD");
		transaction.commit();
}
@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;

}
@Override
public void onResume(){
		super.onResume();
	}

@Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// The host menu must contain the search item, since findItem's result is used without a
    	// check.
    	menu.findItem(R.id.search).setVisible(false);
    	super.onPrepareOptionsMenu(menu);
    }

}

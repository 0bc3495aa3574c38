package wd.pkh.alhadi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import wd.pkh.alhadi.utils.HideShowIconInterface;

public class TentangKamiFragment extends Fragment {

    private FragmentActivity mActivity;
    private ImageButton home;
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ((HideShowIconInterface) getActivity()).showBackIcon();

        View view = inflater.inflate(R.layout.pengantar_fragment,
                container, false);

        // The same preferences file as the other screens, so "FragName" tells them which screen
        // was shown last.
        settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
        settings.edit().putString("FragName", "TENTANGKAMI").apply();

        TextView jdlHlman = view.findViewById(R.id.title_topik);
        jdlHlman.setText("Tentang Kami");

        WebView mWebView;

        mWebView = view.findViewById(R.id.isi_teks);

        WebSettings webSettings = mWebView.getSettings();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http://")) {
                    view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        // UTF-8 is used for page text that declares no encoding of its own.
        webSettings.setDefaultTextEncodingName("utf-8");

        mWebView.loadUrl("file:///android_asset/konten/tentang.html");

        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onPrepareOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Fungsi untuk kembali ke Halaman Topik
     */
    public void backToTopik() {
        // Replaces this screen with a new dashboard that slides in from the right, without adding
        // a back stack entry.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment topikFragment = new DashboardFragment();
        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        fragmentTransaction.replace(R.id.content_frame, topikFragment, "DASHBOARD");
        fragmentTransaction.commit();
    }

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Other hosts leave mActivity null, and onCreate dereferences it.
        if (context instanceof AppCompatActivity)
            mActivity = (AppCompatActivity) context;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides the search action. findItem returns null when the menu has no R.id.search item, so
        // the host's menu must define it.
        MenuItem item = menu.findItem(R.id.search);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);

    }
}

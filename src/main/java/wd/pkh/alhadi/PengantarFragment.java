/*
 * Shows the introduction screen: a title set to "Pengantar" and a WebView that loads an HTML page
 * bundled in the assets. Before that, onCreateView shows the host's back icon, logs an analytics
 * event and stores "TENTANGKAMI" as "FragName" in the same preferences file MushafFragment uses.
 * mActivity is set in onAttach only when the host is an AppCompatActivity, and onCreateView reads
 * the preferences through it. backToTopik swaps the DashboardFragment back in with slide
 * animations.
 */
package wd.pkh.alhadi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import wd.pkh.alhadi.utils.HideShowIconInterface;

public class PengantarFragment extends Fragment {

    public SharedPreferences.Editor editor;
    public SharedPreferences settings;

    private WebView isi_teks;
    private TextView title_topik;
    private View view;
    private FragmentActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((HideShowIconInterface) getActivity()).showBackIcon(); // Show back button

        view = inflater.inflate(R.layout.pengantar_fragment, container, false);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"5");
        bundle.putString("Halaman","Pengantar");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);


        // commit() writes the preference synchronously before the view is returned, whereas
        // MushafFragment uses apply().
        settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
        settings.edit().putString("FragName", "TENTANGKAMI").commit();

        title_topik = view.findViewById(R.id.title_topik);
        isi_teks = view.findViewById(R.id.isi_teks);

        title_topik.setText("Pengantar");
        // UTF-8 is the fallback encoding for the page when it declares no charset itself.
        isi_teks.getSettings().setDefaultTextEncodingName("utf-8");

        // File is in the assets folder
        isi_teks.loadUrl("file:///android_asset/konten/pengantar.html");

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // To be able set visibility menu search
    }

    public void backToTopik() {
        // The dashboard replaces this fragment without a back stack entry, so pressing back does
        // not bring the introduction screen back.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment topik = new DashboardFragment();
        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        fragmentTransaction.replace(R.id.content_frame, topik, "DASHBOARD");
        fragmentTransaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity){
            mActivity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //for search
        MenuItem item = menu.findItem(R.id.search);
        // Same as in MushafFragment: the search item from the host's menu is hidden here, so it
        // has to be in the menu.
        item.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

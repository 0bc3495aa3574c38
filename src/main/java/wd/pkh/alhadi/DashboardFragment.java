/*
 * Builds the home screen inside a host activity that must be an AppCompatActivity implementing
 * HideShowIconInterface. onAttach keeps the host as mContext, which onCreate needs in order to
 * reset numRun and record FragName. onCreateView shows the hamburger icon and action bar, logs the
 * page view, shows the version name and wires seven tiles through setupNavigation to
 * navigateToFragment. It also shows the first-run hint, reacts to EXIT and RELAUNCH extras on the
 * host's intent and applies the keep-screen-on preference.
 */
package wd.pkh.alhadi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import wd.pkh.alhadi.utils.HideShowIconInterface;

public class DashboardFragment extends Fragment {
    private Context mContext;
    private SharedPreferences settings;

    /**
     * Both attach overloads store the same host, so mContext is set whichever one the framework
     * calls, and before onCreate reads preferences through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        settings = mContext.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
        settings.edit().putInt("numRun", 0).apply();
        settings.edit().putString("FragName", "DASHBOARD").apply();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search action here; both null checks allow a host menu without that item.
        if (menu != null) {
            if (menu.findItem(R.id.search) != null)
                menu.findItem(R.id.search).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((HideShowIconInterface)mContext).showHamburgerIcon();
        // The cast fails with a ClassCastException if the host is not an AppCompatActivity, and
        // the support action bar may be absent, hence the check.
        ActionBar actionBar = ((AppCompatActivity) mContext)
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        View rootView = inflater.inflate(R.layout.dashboard, container, false);

        FirebaseAnalytics mFA = FirebaseAnalytics.getInstance(mContext);
        final Bundle eventSelectContent = new Bundle();
        eventSelectContent.putString("item_id", "1");
        eventSelectContent.putString("Halaman", "HOME");
        mFA.logEvent("select_content", eventSelectContent);
        TextView versioncode = rootView.findViewById(R.id.versioncode);
        // Shows, for example, ver.1.9.0 from the generated build config.
        versioncode.setText("ver."+BuildConfig.VERSION_NAME);

        setupNavigation(rootView);
        startHint();
        // Resets the preference c to 0 every time the view is built.
        settings.edit().putInt("c", 0).apply();
        Intent beranda = ((AppCompatActivity) mContext).getIntent();

        // EXIT finishes the host, but this method still returns the inflated view.
        if (beranda.getBooleanExtra("EXIT", false)) {
            ((AppCompatActivity) mContext).finish();
        }

        // RELAUNCH finishes the host and starts the package's launcher activity with CLEAR_TOP and
        // CLEAR_TASK, so it opens in a fresh task; if the package has no launch intent, only the
        // finish happens.
        if (beranda.getBooleanExtra("RELAUNCH", false)) {
            ((AppCompatActivity) mContext).finish();
            Intent intent = mContext.getPackageManager()
                    .getLaunchIntentForPackage(mContext.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }

        //untuk layar menyala/gelap
        if ("0".equals(Pengaturan.getSleep(mContext))) {
            ((AppCompatActivity) mContext).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else if ("1".equals(Pengaturan.getSleep(Alhadi.getContext()))) {
            ((AppCompatActivity) mContext).getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return rootView;
    }
    /**
     * Logs the tile as an int item_id, then replaces the content frame under the given tag; adding
     * to the back stack makes Back return to this dashboard.
     */
    private void navigateToFragment(Fragment fragment, String fragmentTag, int itemId, String itemName) {
        FirebaseAnalytics mFA = FirebaseAnalytics.getInstance(mContext);
        final Bundle eventSelectContent = new Bundle();
        eventSelectContent.putInt("item_id", itemId);
        eventSelectContent.putString("item_name", itemName);
        mFA.logEvent("select_content", eventSelectContent);
        FragmentTransaction transaction = ((AppCompatActivity) mContext)
                .getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment, fragmentTag);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    private void setupNavigation(View rootView) {
        rootView.findViewById(R.id.indeks).setOnClickListener(v -> navigateToFragment(new IndexFragment(), "INDEX", 1, "Indeks Qur'an"));
        rootView.findViewById(R.id.tematik).setOnClickListener(v -> navigateToFragment(new TematikFragment(), "TOPIK", 2, "Tematik Qur'an"));
        rootView.findViewById(R.id.kajianayat).setOnClickListener(v -> navigateToFragment(new KajianAyatFragment(), "KAJIANAYAT", 3, "Kajian Ayat Qur'an"));
        rootView.findViewById(R.id.pencarian).setOnClickListener(v -> navigateToFragment(new Pencarian(), "PENCARIAN", 4, "Pencarian"));
        rootView.findViewById(R.id.mushaf).setOnClickListener(v -> navigateToFragment(new MushafFragment(), "MUSHAF", 5, "Qur'an Mushaf"));
        rootView.findViewById(R.id.pengantar).setOnClickListener(v -> navigateToFragment(new PengantarFragment(), "PENGANTAR", 6, "Pengantar"));
        rootView.findViewById(R.id.tentangkami).setOnClickListener(v -> navigateToFragment(new TentangKamiFragment(), "TENTANGKAMI", 7, "Tentang Kami"));
    }

    /**
     * -1 is the default when statHint1 has never been stored.
     */
    private int load1() {
        return settings.getInt("statHint1", -1);
    }
    
    /**
     * On the first call, the Hint activity opens with id_hint 1 and statHint1 is set to 1, so
     * later views only log that the hint was already shown.
     */
    public void startHint(){
    	if (load1() == -1) {
			Intent i = new Intent(mContext, Hint.class);
			i.putExtra("id_hint", 1);
			startActivity(i);
			settings.edit().putInt("statHint1", 1).apply();
		} else {
			Log.d("Al-QUR'AN AL-HADI", "Hint already shown");
		}
    }
	@Override
	public void onResume(){
		super.onResume();
	}

}

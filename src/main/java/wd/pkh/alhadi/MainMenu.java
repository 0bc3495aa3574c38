/*
 * Main activity that hosts a navigation drawer, a toolbar and a content frame whose screen is
 * swapped by replacing fragments. onCreate applies the theme, builds the drawer and then the
 * toolbar, picks the first screen from an optional "path" extra or the dashboard, and applies the
 * keep-screen-on setting. Drawer items, the toolbar search box and moveToHasil or moveToTematik
 * replace the content frame and add each change to the back stack, which onBackPressed unwinds.
 * showHamburgerIcon and showBackIcon switch the toolbar's navigation button between opening the
 * drawer and going back.
 */
package wd.pkh.alhadi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Stack;

import wd.pkh.alhadi.utils.HideShowIconInterface;

public class MainMenu extends AppCompatActivity
        implements HideShowIconInterface {

    DrawerLayout mDrawerLayout;

    NavigationView mNavigationView;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Static and read once in onCreate, so a new value only affects activities created after it is
     * set.
     */
    public static int THEME = R.style.MyMaterialTheme;

    public static final String TAG = "Al-QUR'AN AL-HADI";

    private Toolbar toolbar;

    private MenuItem menuSearch;
    private EditText editsearch;
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Only replaceFragment pushes onto this; the moveTo methods and the back handling don't change
     * it.
     */
    public Stack<Fragment> fragmentStack;

    public Menu menu;

    private HasilPencarian fragmentHasil;
    private TematikFragment fragmentTematik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu_activity);
        // permitAll lets disk and network work run on the main thread without StrictMode reporting
        // it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        fragmentStack = new Stack<Fragment>();

        // setupDrawer must come first because setupToolbar builds the drawer toggle from
        // mDrawerLayout.
        setupDrawer();
        setupToolbar();
        handleIntentNavigation(getIntent(), savedInstanceState);
        controlScreenOnSetting();
    }

    private void setupDrawer() {
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.shitstuff);
        mNavigationView.setNavigationItemSelectedListener(this::handleNavigationItem);
    }

    /**
     * The drawer closes first, then each item either swaps the content fragment or starts another
     * activity; returning false leaves no drawer item marked as selected.
     */
    private boolean handleNavigationItem(MenuItem item) {
        mDrawerLayout.closeDrawers();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (item.getItemId()) {
            case R.id.dashboard:
                replaceFragment(new DashboardFragment(), "DASHBOARD");
                break;
            case R.id.pengaturan:
                startActivity(new Intent(this, Pengaturan.class));
                break;
            case R.id.tentangkami:
                replaceFragment(new TentangKamiFragment(), "TENTANGKAMI");
                break;
            case R.id.komentar:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Opens this app's page in the installed store through the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    // No app store is installed, so there is nothing to rate in.
                }
                break;
            case R.id.keluar:
                finish();
                break;
            case R.id.donasi:
                replaceFragment(new DonasiFragment(), "DONASI");
                break;
            case R.id.murotal:
                startActivity(new Intent(this, AudioPlayerMurotal.class));
                break;
        }
        return false;
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // The app name serves as both the open and the close description for accessibility.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        setSupportActionBar(toolbar);
        // The inflated custom title replaces the default one, which is hidden below.
        View custom_view = getLayoutInflater().inflate(R.layout.window_title, null);
        toolbar.addView(custom_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Aligns the toggle's indicator with whether the drawer is open right now.
        mDrawerToggle.syncState();
    }

    /**
     * The path is split on "/" and its third part chooses the screen; for example
     * "/app/tema/12/ayat-kursi" splits into "", "app", "tema", "12", "ayat-kursi", giving _id "12"
     * and tema "Ayat kursi" and opening moveToHasil.
     */
    private void handleIntentNavigation(Intent intent, Bundle savedInstanceState) {
        String path = null;
        String _id, tema;
        // Extras are read only on a fresh start. After recreation the "path" value comes from the
        // saved state instead; nothing stores it there, so the restored fragments stay as they are.
        if (savedInstanceState == null && intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                path = extras.getString("path");
            }
        } else if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        if (path != null) {
            String[] path_arg = path.split("/");
            // A path of three parts or fewer falls back to the dashboard; a longer one whose third
            // part is neither "tema" nor "subtema" adds no screen.
            if (path_arg.length > 3) {
                String state = path_arg[2];
                _id = (path_arg.length > 3) ? path_arg[3] : "";
                tema = (path_arg.length > 4) ? path_arg[4].replace("-", " ") : "";
                if (!tema.isEmpty()) {
                    // Only the first character is upper-cased; the rest of the words keep their
                    // case.
                    tema = tema.substring(0, 1).toUpperCase() + tema.substring(1);
                }
                if ("tema".equals(state)) {
                    moveToHasil(_id, tema);
                } else if ("subtema".equals(state)) {
                    moveToTematik(_id, "", tema);
                }

            } else {
                replaceFragment(new DashboardFragment(), "DASHBOARD");
            }
        } else if (savedInstanceState == null) {
            replaceFragment(new DashboardFragment(), "DASHBOARD");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu, menu);
        menuSearch = menu.findItem(R.id.search);
        // The search item's action view must be an EditText, or this cast throws.
        editsearch = (EditText) menuSearch.getActionView();
        editsearch.setSingleLine();
        // A submitted keyword opens the search results, which Back leaves again.
        editsearch.setOnEditorActionListener((v, actionId, event) -> {
            // Soft keyboard actions arrive with a null event, and a hardware Enter sends a down
            // and an up event; acting only on these cases runs one search per press.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                fragmentHasil = new HasilPencarian();
                Bundle bundle = new Bundle();
                bundle.putString("keyword", editsearch.getText().toString());
                fragmentHasil.setArguments(bundle);
                replaceFragment(fragmentHasil, "HASILPENCARIAN");
            }
            return true;
        });
        return true;
    }

    /**
     * commitAllowingStateLoss lets this run after the state is saved without throwing, but such a
     * change can be lost if the activity is recreated.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment, tag);
        // Every change goes on the back stack, so onBackPressed counts it as a screen.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        fragmentStack.push(fragment);
    }

    private void controlScreenOnSetting() {
        // Checked only in onCreate; a sleep setting of "0" keeps the screen on, any other value
        // lets it turn off.
        if ("0".equals(Pengaturan.getSleep(Alhadi.getContext())))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must hear of configuration changes to redraw its indicator.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void showHamburgerIcon() {
        // The explicit click listener opens the drawer when closed and closes it when open.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        toolbar.setNavigationIcon(R.drawable.burger_icon);
        toolbar.setNavigationOnClickListener(v -> {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    public void showBackIcon() {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow runs the same logic as the device Back button.
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // Every transaction here is added to the back stack, including the first dashboard. Back
        // is handled by the fragment manager while an earlier screen is under the shown one; on
        // the first screen the activity closes.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Unlike replaceFragment this uses commit, which throws if called after the state is saved,
     * and it records "HASIL" under FragName in the preferences named by TAG.
     */
    public void moveToHasil(String _id, String tema) {
        HasilFragment frag;

        frag = new HasilFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putString("_id", _id);
        bundle.putString("tema", tema);
        frag.setArguments(bundle);
        transaction.replace(R.id.content_frame, frag, "HASIL");
        transaction.addToBackStack(null);
        transaction.commit();
        SharedPreferences sharedpreferences = getSharedPreferences(MainMenu.TAG, Context.MODE_PRIVATE);
        // apply writes the preference in the background without waiting.
        sharedpreferences.edit().putString("FragName", "HASIL").apply();
    }

    /**
     * Opens the topic screen tagged "TOPIK" with the id, parent value and theme as arguments, plus
     * a one-item list holding "Tema : " and the theme; the path handling passes an empty parent.
     */
    public void moveToTematik(String _id, String ortu, String tema) {

        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        TematikFragment fragment;
        fragment = new TematikFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment, "TOPIK");

        ArrayList<String> dataObjects = new ArrayList<>();
        dataObjects.clear();
        dataObjects.add("Tema : " + tema);

        Bundle bundle = new Bundle();
        bundle.putString("_id", _id);
        bundle.putString("tema", tema);
        bundle.putString("ortu", ortu);
        bundle.putStringArrayList("dataObjects", dataObjects);

        Log.d(TAG,"kirim extra :"+_id);
        fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}

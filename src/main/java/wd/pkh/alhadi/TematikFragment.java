/*
 * Shows one level of the topic tree stored in the tema_hirarki table and lets the user step down,
 * go back up, or jump along a breadcrumb trail. Each step replaces this fragment with a new
 * instance through moveToTematik. The new instance gets the chosen node's id, parent, name, the
 * depth c and the trail list as arguments. loadDataTematik reads those arguments to list the
 * node's children, or opens the results screen through moveToHasil when there are none. The depth,
 * and for each level the id, parent and name of the tapped node, are also saved in
 * SharedPreferences under keys ending in the level index. backButtonWasPressed and the breadcrumb
 * buttons read those keys back. onAttach must run before onCreate, and onCreate before
 * onCreateView, because later steps use mActivity and settings.
 */
package wd.pkh.alhadi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.utils.HideShowIconInterface;
import wd.pkh.alhadi.utils.HorizontialListView;

public class TematikFragment extends Fragment {
    /**
     * List of the current level's topics. The row getView and the click handlers also read the
     * cursor row for a position through it.
     */
    public ListView listView;

    /**
     * Depth of the level on screen: 0 is the top ("Tema Besar") and each tap on a topic adds one.
     * It is mirrored in preference key "c", and the keys for the level just opened end in c - 1.
     */
    public int c;
    /**
     * Rows (_id, ortu, tema, urutan) of the level shown. It is bound to the list adapter and
     * closed in onDestroyView.
     */
    public Cursor tematik;
    private DBAdapter dbHelper;
    public Intent main;
    /**
     * Breadcrumb trail: entry n holds the name tapped at level n. mAdapter takes its item count
     * and its button texts from this list.
     */
    private ArrayList<String> dataObjects;
    /**
     * Scratch list used while the trail is cut to a shorter length.
     */
    private ArrayList<String> dataObjects3;

    public SharedPreferences settings;
    public SharedPreferences.Editor editor;

    /**
     * Holds the tapped name joined by a comma to bc; it is written to the "bc" preference on each
     * tap.
     */
    public StringBuffer packedString;
    private String bc;

    public ImageButton home;

    private View view;
    private FragmentActivity mActivity;

    /**
     * With no arguments the list query uses BOrtu, so an instance built without a bundle lists
     * rows whose ortu is "0", the top level.
     */
    private String BId = "0";
    private String BOrtu = "0";
    private String BTema;

    public TextView breadcrumb;


    /**
     * Inflates the layout, logs a screen event, restores the depth from preferences and wires the
     * home button, then lets loadDataTematik fill both lists. It needs settings from onCreate and
     * mActivity from onAttach.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ((HideShowIconInterface) getActivity()).showBackIcon();

        view = inflater.inflate(R.layout.tematik_fragment, container, false);

        // One analytics event, with item id "6" and "Halaman" set to "Tematik", is sent each time
        // the view is created.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "6");
        bundle.putString("Halaman", "Tematik");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Depth comes from the preference stored by the step that built this instance; the "c"
        // argument in the bundle is not read here.
        c = settings.getInt("c", 0);

        home = view.findViewById(R.id.homeicon);

        // Hidden at the top level; loadDataTematik shows it again when c > 0.
        home.setVisibility(View.GONE);

        // Home stores depth 0 and opens a new instance with no arguments, which therefore lists
        // the top-level topics. The step is added to the back stack.
        home.setOnClickListener(v -> {
            c = 0;

            settings.edit().putInt("c", c).apply();
            editor.clear();
            dataObjects = new ArrayList<>();
            dataObjects.clear();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            TematikFragment tf = new TematikFragment();
            fragmentTransaction.replace(R.id.content_frame, tf, "TOPIK");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            breadcrumb.setText("Tema Besar");

        });

        // The home listener reads breadcrumb only when clicked, and by then this assignment has
        // run.
        breadcrumb = view.findViewById(R.id.breadcrumb);

        main = mActivity.getIntent();

        // Must come after breadcrumb and home are found, since loadDataTematik sets both.
        loadDataTematik();

        return view;
    }

    /**
     * Locks the activity to portrait again on any configuration change the fragment receives.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Sets up the database helper, preferences and editor before the view exists. If the last
     * screen recorded in "FragName" was "DASHBOARD", it stores an empty JSON list under
     * "dataObjects". Gson turns the empty ArrayList into "[]". It then records "TOPIK" as the
     * current screen.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = DBAdapter.getInstance(Alhadi.getContext());

        settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
        editor = settings.edit();

        dataObjects = new ArrayList<>();
        // Name stored by the last screen that wrote it; "" if no screen has written it yet.
        String FragName = settings.getString("FragName", "");

        if (FragName.equals("DASHBOARD")) {
            dataObjects.clear();
            Gson gson = new Gson();
            String jsonText = gson.toJson(dataObjects);
            settings.edit().putString("dataObjects", jsonText).apply();
        }

        settings.edit().putString("FragName", "TOPIK").apply();

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // batas waktu layar sleep
        String condition = Pengaturan.getSleep(Alhadi.getContext());

        // Sleep setting "0" keeps the screen on while this screen is shown and "1" clears that
        // flag. Any other value leaves the window flag as it was.
        if (condition.equals("0")) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (condition.equals("1")) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Steps one level up. Example: c = 3 becomes 2, the trail keeps its first two names, and
     * ambil_id1, ortu1 and breadcrumbvalue1, saved by the tap that opened that level, are read.
     * Going below 0 leaves for the dashboard.
     */
    public void backButtonWasPressed() {
        c--;
        Log.d("Al-QUR'AN AL-HADI", "nilai c backpressed " + c);
        if (c > 0) {

            settings.edit().putInt("c", c).apply();
            dataObjects3 = new ArrayList<>();
            dataObjects3.clear();
            dataObjects3.removeAll(dataObjects3);
            // Keeps only the first c names, or fewer if the trail is shorter, by copying through
            // the scratch list into a new trail list.
            for (int n = 0; n < c; n++) {
                if (n < dataObjects.size()) {
                    dataObjects3.add(dataObjects.get(n));
                }
            }
            dataObjects = new ArrayList<>();
            dataObjects.clear();
            dataObjects.removeAll(dataObjects);
            for (String str : dataObjects3) {
                dataObjects.add(str);
            }

            String Id = settings.getString("ambil_id" + (c - 1), "");
            String Ortu = settings.getString("ortu" + (c - 1), "");
            String Tema = settings.getString("breadcrumbvalue" + (c - 1), "");

            moveToTematik(Id, Ortu, Tema, c, dataObjects);

        } else if (c == 0) {

            dataObjects = new ArrayList<>();
            dataObjects.clear();
            dataObjects.removeAll(dataObjects);

            // Top level: id "0" makes the new instance list rows whose ortu is "0", with an empty
            // trail.
            moveToTematik("0", null, null, 0, dataObjects);


        } else if (c < 0) {

            // Going below the top level swaps in the dashboard with no back stack entry.
            // commitAllowingStateLoss lets this commit go through even after the activity has
            // saved its state.
            FragmentTransaction recreation = null;
            Fragment dashboard = new DashboardFragment();
            recreation = mActivity.getSupportFragmentManager().beginTransaction();
            recreation.replace(R.id.content_frame, dashboard, "DASHBOARD");
            recreation.commitAllowingStateLoss();
        }
    }

    /**
     * Fungsi untuk memuat data Tematik
     */

    @SuppressLint("Range")
    public void loadDataTematik() {

        // Below the top level, the header shows the name saved for level c - 1 and the home button
        // appears. The argument handling below may overwrite the header.
        if (c > 0) {
            String breadcrumbvalue = settings.getString("breadcrumbvalue" + (c - 1), "");
            breadcrumb.setText(breadcrumbvalue);
            home.setVisibility(View.VISIBLE);
        } else if (c <= 0) {
            breadcrumb.setText("Tema Besar");
            home.setVisibility(View.GONE);
            dataObjects = new ArrayList<>();
            dataObjects.clear();
        }

        HorizontialListView horizontialListView = view.findViewById(R.id.horizontallistview);

        dbHelper = DBAdapter.getInstance(Alhadi.getContext());

        // A non-exclusive transaction is begun on the readable database. Each branch below ends it
        // in a finally block after its one query.
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        database.beginTransactionNonExclusive();

        // moveToTematik always sets arguments. An instance built by the home button or the
        // dashboard has none and falls to the last branch.
        Bundle downtoUp = this.getArguments();

        if (downtoUp != null) {

            // The trail handed over by moveToTematik replaces the empty list created in onCreate.
            dataObjects = downtoUp.getStringArrayList("dataObjects");

            BId = downtoUp.getString("_id");
            BOrtu = downtoUp.getString("ortu");
            BTema = downtoUp.getString("tema");

            breadcrumb.setText(BTema);

            String keyword = downtoUp.getString("keyword");

            // Single quotes in the keyword are doubled for the quoted SQL literal of the search
            // query below, and an empty name is added to the trail.
            if (keyword != null && keyword.contains("'")) {
                keyword = keyword.replaceAll("'", "''");
                dataObjects.add("");
            }

            // The breadcrumb strip is bound to the trail and scrolled so that item c - 1, the
            // newest level, sits at its left edge.
            horizontialListView.setAdapter(mAdapter);
            horizontialListView.setSelectionFromLeft(c - 1, 0);
            mAdapter.notifyDataSetChanged();

            // No keyword: lists the children of BId. If there are none, the node is a leaf and its
            // results screen opens instead.
            if (keyword == null) {
                String downUp = "SELECT _id, ortu, tema, urutan FROM tema_hirarki WHERE ortu = \"" + BId + "\"";

                try {
                    tematik = database.rawQuery(downUp, null);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                if (tematik == null || tematik.getCount() == 0) {
                    moveToHasil(BId, BTema);
                }
            } else if (keyword.equals("")) {
                try {
                    String reset = "SELECT _id, ortu, tema, urutan FROM tema_hirarki WHERE ortu = '0'";
                    tematik = database.rawQuery(reset, null);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                if (tematik != null && tematik.getCount() != 0) {
                    dataObjects.clear();
                    breadcrumb.setText("");
                    c = 0;
                    settings.edit().putInt("c", c).apply();
                    editor.clear();
                } else {
                    dataObjects.clear();
                    c = 0;
                    settings.edit().putInt("c", c).apply();
                    editor.clear();
                    breadcrumb.setText("Data tidak ditemukan.");
                }
            } else {
                // Other keywords match as a prefix of tema; for example "Ak" lists every name
                // starting with "Ak". The matches are shown as one flat list with the depth reset
                // to 0.
                try {
                    String search = "SELECT _id, ortu, tema, urutan FROM tema_hirarki WHERE tema LIKE " + "'" +
                            keyword + "%" + "'";
                    tematik = database.rawQuery(search, null);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                if (tematik != null && tematik.getCount() != 0) {
                    dataObjects.clear();
                    breadcrumb.setText("");
                    c = 0;
                    settings.edit().putInt("c", c).apply();
                    editor.clear();
                } else {
                    dataObjects.clear();
                    c = 0;
                    settings.edit().putInt("c", c).apply();
                    editor.clear();
                    breadcrumb.setText("Data tidak ditemukan");
                }
            }
        } else {
            // No arguments: lists rows whose ortu equals BOrtu ("0" unless changed) and resets the
            // depth to 0. If nothing is found, moveToHasil gets BId "0" and a null name.
            String autoTematik = "SELECT _id, ortu, tema, urutan FROM tema_hirarki WHERE ortu=\"" + BOrtu + "\"";
            try {
                tematik = database.rawQuery(autoTematik, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            if (tematik != null && tematik.getCount() != 0) {
                c = 0;
                settings.edit().putInt("c", c).apply();
                editor.clear();
            } else {
                moveToHasil(BId, BTema);
            }
        }

        // Maps only the tema column to R.id.tema. The getView override below still inflates and
        // fills each row itself.
        String[] from = {"tema"};
        int[] to = new int[]{R.id.tema};

        // Built on tematik as the branch above left it. SimpleCursorAdapter needs an _id column,
        // which every query here selects.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                mActivity, R.layout.row_tematik, tematik, from,
                to, 0) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                final View v;
                final ViewHolder viewHolder;

                // Reuses a recycled row and its holder when one is given; otherwise it inflates
                // row_tematik and tags the row with a new holder.
                if (convertView == null) {
                    LayoutInflater inflater = mActivity.getLayoutInflater();
                    v = inflater.inflate(R.layout.row_tematik, null);
                    viewHolder = new ViewHolder();
                    viewHolder.btnTema = v.findViewById(R.id.tema);
                    v.setTag(viewHolder);
                } else {
                    v = convertView;
                    viewHolder = (ViewHolder) v.getTag();
                }

                // For a cursor adapter, getItemAtPosition returns the shared cursor moved to that
                // row.
                final Cursor cursor = (Cursor) listView
                        .getItemAtPosition(position);

                final String tematik = cursor.getString(cursor.getColumnIndexOrThrow("tema"));

                // These eight names are shown in upper case for the default locale; every other
                // name is shown as stored.
                if (tematik.equals("Aqidah") || tematik.equals("Akhlak") || tematik.equals("Syariah") ||
                        tematik.equals("Ilmu") || tematik.equals("Kisah") || tematik.equals("Alam Dunia") ||
                        tematik.equals("Alam Ghaib") || tematik.equals("Alam Akhirat")) {

                    viewHolder.btnTema.setText(tematik.toUpperCase(Locale.getDefault()));
                } else {
                    viewHolder.btnTema.setText(tematik);
                }

                // Tapping the row's button steps down exactly as the list item click below does,
                // and also logs an analytics event.
                viewHolder.btnTema.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The row is read again at tap time, because the shared cursor moves as
                        // other rows are drawn.
                        Cursor ca = (Cursor) listView
                                .getItemAtPosition(position);

                        String Id = ca.getString(ca.getColumnIndexOrThrow("_id"));
                        String Tematik = ca.getString(ca.getColumnIndexOrThrow("tema"));
                        String Ortu = ca.getString(ca.getColumnIndexOrThrow("ortu"));

                        // Depth goes up first so the keys below end in c - 1. For example, a tap
                        // at the top gives c = 1 and writes "breadcrumbvalue0", "ambil_id0" and
                        // "ortu0".
                        c++;

                        dataObjects.add(Tematik);

                        breadcrumb.setText(Tematik);

                        packedString = new StringBuffer();
                        packedString.append(Tematik + "," + bc);

                        settings.edit().putInt("c", c).apply();

                        Log.d("Al-QUR'AN AL-HADI", "save c : " + c);

                        settings.edit().putString("bc", packedString.toString()).apply();
                        settings.edit().putString("breadcrumbvalue" + (c - 1), Tematik).apply();

                        Log.d("Al-QUR'AN AL-HADI", "save history bc : breadcrumbvalue" + (c - 1) + ", dengan value : " + Tematik);

                        settings.edit().putString("ambil_id" + (c - 1), Id).apply();
                        settings.edit().putString("ortu" + (c - 1), Ortu).apply();

                        // Focus is cleared and the keyboard hidden only when some view holds
                        // focus.
                        if (mActivity.getCurrentFocus() != null) {
                            mActivity.getCurrentFocus().clearFocus();
                            hideKeyboard();
                        }

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tema diklik: " + Tematik);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        moveToTematik(Id, Ortu, Tematik, c, dataObjects);


                    }


                });

                return v;
            }
        };
        // Assign adapter to ListView
        listView = view.findViewById(R.id.list_tematik);
        // Fast scroll and focusable items let the row buttons take taps while the list still
        // scrolls quickly.
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setItemsCanFocus(true);

        // breadcrumb adapter

        horizontialListView.setSelectionFromLeft(c - 1, 0);
        // Redraws the breadcrumb strip from the trail as the branch above left it, which may have
        // cleared it.
        mAdapter.notifyDataSetChanged();

        // Same step down as the row button but without analytics; the tapped row is also tinted
        // orange.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));

            Cursor cursor = (Cursor) listView.getItemAtPosition(position);

            String Id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String Tema = cursor.getString(cursor.getColumnIndexOrThrow("tema"));
            String Ortu = cursor.getString(cursor.getColumnIndexOrThrow("ortu"));

            c++;

            dataObjects.add(Tema);

            breadcrumb.setText(Tema);

            packedString = new StringBuffer();
            packedString.append(Tema + "," + bc);

            settings.edit().putInt("c", c).apply();
            settings.edit().putString("bc", packedString.toString()).apply();
            settings.edit().putString("breadcrumbvalue" + (c - 1), Tema).apply();
            settings.edit().putString("ambil_id" + (c - 1), Id).apply();
            settings.edit().putString("ortu" + (c - 1), Ortu).apply();

            if (getActivity().getCurrentFocus() != null) {
                getActivity().getCurrentFocus().clearFocus();
                hideKeyboard();
            }

            moveToTematik(Id, Ortu, Tema, c, dataObjects);

        });
    }

    /**
     * Breadcrumb strip with one button per trail entry. Tapping entry p cuts the trail to its
     * first p + 1 names, sets c = p + 1 and reopens that level from the keys ending in p. For
     * example, with trail [A, B, C], tapping B (p = 1) leaves [A, B] and c = 2, and uses ambil_id1
     * and ortu1 with B as the header.
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call; convertView is not reused.
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_breadcrumb, null);
            final ViewHolder2 viewHolder = new ViewHolder2();
            viewHolder.button = v.findViewById(R.id.title);
            viewHolder.button.setOnClickListener(v1 -> {
                dataObjects3 = new ArrayList<>();
                dataObjects3.clear();
                for (int h = 0; h < position + 1; h++) {
                    if (h < dataObjects.size()) {
                        dataObjects3.add(dataObjects.get(h));
                    }
                }

                dataObjects.clear();

                for (String str : dataObjects3) {
                    dataObjects.add(str);
                }

                // commit writes synchronously; moveToTematik then stores the new depth over this
                // value.
                settings.edit().putInt("c", c).commit();

                if (position < 0) {
                    c = 0;
                    settings.edit().putInt("c", c).commit();
                    dataObjects.clear();
                    editor.clear().commit();
                    String q = settings.getString("ortu" + position, "");
                    moveToTematik("0", q, dataObjects.get(position), c, dataObjects);
                } else {
                    c = position + 1;
                    String idKe = settings.getString("ambil_id" + position, "");
                    String ortuKe = settings.getString("ortu" + position, "");

                    moveToTematik(idKe, ortuKe, dataObjects.get(position), c, dataObjects);
                }
            });

            // Text is set only when the position lies inside the trail.
            if (dataObjects.size() > 0 && position < dataObjects.size()) {
                viewHolder.button.setText(dataObjects.get(position));
            }

            return v;
        }

        @Override
        public int getCount() {
            return dataObjects.size();
        }

        // The strip never looks items up; the click handler reads the trail by position instead.
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        Log.i("Al-QUR'AN AL-HADI", "Setting screen name Tematik");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's cursor goes with its view; onCreateView queries a new one.
        if (tematik != null) {
            tematik.close();
        }
    }

    /**
     * Hides the soft keyboard for the window of the focused view, and does nothing when no view
     * has focus.
     */
    private void hideKeyboard() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager mgr = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Replaces this screen with a new instance for node Id. The step goes on the back stack under
     * the current entry count, for example "2" when two entries exist. The arguments carry _id,
     * ortu, tema, the trail and the depth. The parameter c shadows the field, and its value is
     * also saved as "c" and as ortu{c - 1}.
     */
    public void moveToTematik(String Id, String Ortu, String Tematik, int c, ArrayList<String> data) {
        // Create new fragment and transaction

        Fragment tematik = new TematikFragment();
        int stackId = getFragmentManager().getBackStackEntryCount();
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.content_frame, tematik, "TOPIK");
        transaction.addToBackStack(String.valueOf(stackId));

        // Define a new bundle and put some data in it
        Bundle bundle = new Bundle();

        bundle.clear();

        bundle.putString("_id", Id);
        bundle.putString("ortu", Ortu);
        bundle.putString("tema", Tematik);
        breadcrumb.setText(Tematik);

        Bundle bpk = new Bundle();
        bundle.putStringArrayList("dataObjects", data);
        bundle.putInt("c", c);
        settings.edit().putInt("c", c).apply();
        settings.edit().putString("ortu" + (c - 1), Ortu).apply();


        // Put it to the new fragment
        tematik.setArguments(bundle);

        transaction.commit();

        // Records this screen in "FragName". The new instance's onCreate empties the saved
        // "dataObjects" only when it finds "DASHBOARD" there.
        settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
        settings.edit().putString("FragName", "TOPIK").apply();
    }

    /**
     * Opens the results screen for a leaf node in place of this leaf's back stack entry, and it
     * receives the current trail and depth.
     */
    public void moveToHasil(String Id, String Tematik) {
        Fragment hasil = new HasilFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.remove("dataObjects");
        bundle.putString("_id", Id);
        breadcrumb.setText(Tematik);
        bundle.putString("tema", Tematik);
        bundle.putStringArrayList("dataObjects", dataObjects);
        bundle.putInt("c", c);

        // Saves the depth so the results screen and later back steps see the same value.
        settings.edit().putInt("c", c).apply();
        hasil.setArguments(bundle);
        transaction.replace(R.id.content_frame, hasil, "HASIL");
        // A leaf only passes on to its verses, so Back from them must not open it again.
        getFragmentManager().popBackStack();
        transaction.addToBackStack(null);
        transaction.commit();

        // Marks the results screen as current for the next onCreate check.
        settings.edit().putString("FragName", "HASIL").apply();
    }

    /**
     * mActivity, used by onCreate and every later step, is set only when the host is an
     * AppCompatActivity.
     */
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppCompatActivity)
            mActivity = (AppCompatActivity) context;

    }

    /**
     * Uses reflection to set ViewConfiguration's private field sHasPermanentMenuKey to false on
     * the instance for mActivity, so the platform reports no hardware menu key. Any exception,
     * such as the field not existing, is printed and ignored.
     */
    private void getOverflowMenu() {

        try {

            ViewConfiguration config = ViewConfiguration.get(mActivity);

            Field menuKeyField = ViewConfiguration.class

                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {

                menuKeyField.setAccessible(true);

                menuKeyField.setBoolean(config, false);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Holds the button of one breadcrumb item.
     */
    class ViewHolder2 {
        Button button;
    }

    /**
     * Row button cached in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        Button btnTema;
    }
}

/*
 * Lists the verses whose translation contains a search keyword, grouped by surah in an expandable
 * list. onCreateView first wires the back button and then calls onLoadContent. onLoadContent reads
 * "keyword" from the arguments, counts the matches per surah, fetches the matching verses of each
 * surah and passes each verse to addAyat, which files it under a group kept in subjects and
 * suratList. After loading, onCreateView reads the keyword again, doubles its single quotes and
 * hands that form, together with suratList, to ExpandableListAdapter. The back button rebuilds the
 * surah screen from values saved in shared preferences.
 */
package wd.pkh.alhadi;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.databases.ExpandableListAdapter;
import wd.pkh.alhadi.util.ChildInfo;
import wd.pkh.alhadi.util.GroupInfo;
import wd.pkh.alhadi.utils.HideShowIconInterface;

public class HasilPencarian extends Fragment {
    public static final String LOG_TAG = "Al-QUR'AN AL-HADI";
    private String keyword;
    private ImageView back_button;
    protected View mView;

    public Context context;
    /**
     * onLoadContent sets these cursors and closes each one after its loop finishes.
     */
    public Cursor pencarian_quran;
    public Cursor pencarian_ayat;
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public int c=0;

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    HashMap<String, List<ChildInfo>> childDataHashMap = new HashMap<String, List<ChildInfo>>();
    List<ChildInfo> childList = new ArrayList<ChildInfo>();

    private View view;
    private DBAdapter dbHelper;
    private TextView judul;
    private final ArrayList<GroupInfo> suratList = new ArrayList<GroupInfo>();
    /**
     * Group headers are looked up by label here. suratList keeps them in order of first appearance,
     * and that order is what the adapter shows.
     */
    private final LinkedHashMap<String, GroupInfo> subjects = new LinkedHashMap<String, GroupInfo>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((HideShowIconInterface)getActivity()).showBackIcon();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "7");
        bundle.putString("Halaman", "Hasil Pencarian");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        view = inflater.inflate(R.layout.expand_listview, container, false);
        mView = view;

        expListView = view.findViewById(R.id.lvExp);
        judul = view.findViewById(R.id.teks_judul);

        back_button = view.findViewById(R.id.back_btn);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the surah screen from the saved "surat_id", "sura" and "AUDIOAKTIF"
                // values, with defaults 0 and "".
                SuratFragment fragment = new SuratFragment();
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.clear();
                settings = getActivity().getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
                int surat_id = settings.getInt("surat_id", 0);
                String sura = settings.getString("sura", "");
                String AUDIOAKTIF = settings.getString("AUDIOAKTIF", "");
                args.putInt("id", surat_id);
                args.putString("sura", sura);
                args.putString("AUDIOAKTIF", AUDIOAKTIF);
                Log.d(LOG_TAG, "pindah ke surat :" + surat_id);
                trans.replace(R.id.content_frame, fragment, "SURAT");
                trans.addToBackStack(null);
                fragment.setArguments(args);
                trans.commit();
                settings.edit().putString("FragName", "SURAT").apply();
            }
        });

        onLoadContent();

        Bundle arguments = getArguments();
        if (arguments != null) {
            keyword = arguments.getString("keyword");
            judul.setText("Hasil pencarian kata: "+ keyword);

            // Quotes are doubled only for the adapter, so "it's" becomes "it''s". The queries ran
            // earlier with the keyword as typed, passed as a bound parameter, and the title above
            // shows it unchanged.
            if (keyword != null && keyword.contains("'")) {
                keyword = keyword.replaceAll("'", "''");
            }
            Log.d(LOG_TAG, "keywordnya: "+keyword);
        }

        listAdapter = new ExpandableListAdapter(getActivity(), suratList, keyword, false);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning false leaves the click to ExpandableListView, which then expands or
            // collapses the group itself.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collapsed listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Returning false means the child click is not consumed here.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        return view;
    }

    /**
     * The fragment is already attached when onCreate runs, so getActivity supplies the preferences
     * and window. Sleep setting "0" keeps the screen on, "1" lets it turn off, and any other value
     * changes nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getActivity().getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);

        if (Pengaturan.getSleep(Alhadi.getContext()).equals("0")) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (Pengaturan.getSleep(Alhadi.getContext()).equals("1")) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Appends to suratList and subjects without clearing them first. With no arguments, or with a
     * null or empty keyword, nothing is added and the list stays empty.
     */
    public void onLoadContent(){

        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("keyword");

            dbHelper = DBAdapter.getInstance(Alhadi.getContext());
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (keyword != "" && keyword != null && !keyword.equals("")) {

                // The keyword is wrapped in wildcards, so "abc" becomes "%abc%" and matches it
                // anywhere in arti. SQLite's LIKE ignores ASCII case by default.
                String pattern = "%" + keyword + "%";
                // Returns one row per surah that has a match. count is the number of matching
                // view_full rows in that surah, and nama_indonesia is the surah's name.
                String query1 = "SELECT count(surah_id) AS count, nama_indonesia FROM view_full WHERE arti LIKE ? GROUP BY surah_id";
                Log.d(LOG_TAG, "query1 : "+query1);
                pencarian_quran = db.rawQuery(query1, new String[]{pattern});

                if (pencarian_quran != null) {

                    while (pencarian_quran.moveToNext()) {
                        String count = pencarian_quran.getString(pencarian_quran.getColumnIndexOrThrow("count"));
                        String surat = pencarian_quran.getString(pencarian_quran.getColumnIndexOrThrow("nama_indonesia"));
                        // Fetches the matching verses of one surah by its name, using the same
                        // pattern, while the outer cursor is still open.
                        String query2 = "SELECT surah_id, ayat_id, ayat, arti FROM view_full WHERE arti LIKE ? AND nama_indonesia=?";
                        Log.d(LOG_TAG, "query2 : "+query2);

                        pencarian_ayat = db.rawQuery(query2, new String[]{pattern, String.valueOf(surat)});
                        if (pencarian_ayat != null) {

                            while (pencarian_ayat.moveToNext()) {
                                String surat_id = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("surah_id"));
                                pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("ayat_id"));
                                // Every verse of one surah gets the same label, for example
                                // "Q.S.<name>, sebanyak: 3 kata" for three matching rows. Because
                                // the label is the same, addAyat files all of them under one
                                // group.
                                String nama_surat = "Q.S."+surat+", sebanyak: "+count+" kata";
                                String nama = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("ayat"));
                                String arti = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("arti"));
                                addAyat(nama_surat, surat_id, nama, arti);
                            }
                            // Each inner cursor is closed before the outer cursor moves to the
                            // next surah.
                            pencarian_ayat.close();
                        }
                    }
                    pencarian_quran.close();
                }
            }
        }
    }
    /**
     * Finds the group for this label or creates one, appends one verse to it, and returns the
     * group's index in suratList.
     */
    private int addAyat(String surat, String surat_id, String nama, String arti) {
        // The label is the key. A new label appends a group to suratList and a known label reuses
        // its group, so groups keep the order in which the outer query returned the surahs.
        GroupInfo headerInfo = subjects.get(surat);
        if(headerInfo == null) {
            headerInfo = new GroupInfo();
            headerInfo.setName(surat);
            subjects.put(surat, headerInfo);
            suratList.add(headerInfo);
        }

        ArrayList<ChildInfo> ayatList = headerInfo.getAyatList();
        ayatList.size();
        ChildInfo ayatInfo = new ChildInfo();
        ayatInfo.setSurat(surat_id);
        ayatInfo.setAyat(nama);
        ayatInfo.setArti(arti);
        ayatList.add(ayatInfo);
        headerInfo.setAyatList(ayatList);

        return suratList.indexOf(headerInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

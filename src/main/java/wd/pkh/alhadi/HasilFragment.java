/*
 * Shows every verse linked to one theme row. The fragment reads "_id" and "tema" from its
 * arguments, queries tema_quran joined to quran and sura, and shows the result twice: as a
 * horizontal strip of surah:verse labels and as a vertical list with Arabic text and translation.
 * onAttach must run first, because onCreate uses the host activity to record "HASIL" as the
 * current screen, create dataObjects and set the screen flag. onCreateView then builds the view
 * and calls checkHasil. The single cursor tematik feeds both lists and is closed in onDestroyView,
 * and the home icon returns to the top-level theme list.
 */
package wd.pkh.alhadi;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.utils.HideShowIconInterface;
import wd.pkh.alhadi.utils.HorizontialListView;

public class HasilFragment extends Fragment {

    public ListView listView;
    /**
     * checkHasil opens tematik and fills the label strip from it. The vertical list's adapter
     * reads the same cursor later, so it must stay open until onDestroyView.
     */
    public Cursor tematik, tema_quran;
    /**
     * These sizes are chosen per row in the list adapter. Because they are fields, a setting that
     * matches none of the known values keeps the size used for the previous row.
     */
    private int size1, size2;
    public int c=0;
    private FragmentActivity mActivity;

    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public Typeface font, fontArti;
    public String namaFont;
    private View view;

    public static int THEME = R.style.MyActTheme;
    public ArrayList<String> dataObjects;
    public ImageButton home;
    private static final String LOG_TAG = "Al-QUR'AN AL-HADI";

    @Override

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        view = inflater.inflate(R.layout.hasil_fragment, container, false);
        ((HideShowIconInterface)getActivity()).showBackIcon();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "8");
        bundle.putString("Halaman", "Hasil Tematik");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        home = view.findViewById(R.id.homeicon);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTopik();
            }
        });
        checkHasil();

        return view;
    }


    /**
     * Adapter for the label strip, backed by dataObjects. Label i is built from cursor row i,
     * which is the same order the vertical list uses, so position i in the strip is row i in the
     * list. Only getView matters here, and it inflates a new item on every call instead of reusing
     * convertView.
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_breadcrumb, null);

            ViewHolder2 holder = new ViewHolder2();
            holder.button = convertView.findViewById(R.id.title);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(LOG_TAG, "position click : " + position);
                    // Both branches behave the same. The list jumps to the row of the clicked
                    // label, the last one included.
                    if (position == 0){
                        if (position < dataObjects.size()){
                            listView.setSelection(position);
                        }
                    } else {
                        if (position < dataObjects.size()){
                            listView.setSelection(position);
                        }
                    }
                }
            });
            holder.button.setText(dataObjects.get(position));
            return convertView;
        }
    };

    /**
     * Without arguments the strip is left untouched, but the vertical list is still set up, on a
     * null cursor unless an earlier call opened one.
     */
    public void checkHasil() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String _id = bundle.getString("_id");
            String tema = bundle.getString("tema");
            TextView titlelist = view.findViewById(R.id.titlelist);
            titlelist.setText(tema);

            DBAdapter mDbHelper = DBAdapter.getInstance(Alhadi.getContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            // The LEFT JOINs keep every tema_quran row for this _id even when no quran or sura row
            // matches; such rows return null for nama, arti or nama_surat. The _id is passed as a
            // bound parameter, not written into the SQL text.
            String query = "SELECT tema_quran._id AS _id, tema_quran.id_surat AS id_surat, sura.nama_indonesia AS nama_surat, tema_quran.id_ayat AS ayat_id, quran.nama AS nama, quran.arti AS arti FROM tema_quran LEFT JOIN quran ON quran.surah_id=tema_quran.id_surat AND quran.ayat_id=tema_quran.id_ayat LEFT JOIN sura ON sura._id=tema_quran.id_surat WHERE tema_quran._id=?";
            tematik = db.rawQuery(query, new String[]{String.valueOf(_id)});


            if (tematik != null) {
                try {
                    // The labels are gathered anew each time the view is built.
                    dataObjects.clear();
                    c = 0;
                    // Each row becomes a label such as " 2:255 " (surah 2, verse 255), padded with
                    // a space on each side. The loop leaves the cursor after its last row;
                    // SimpleCursorAdapter later moves it to each row it draws.
                    while (tematik.moveToNext()) {
                        String id_surat = tematik.getString(tematik.getColumnIndexOrThrow("id_surat"));
                        String ayat_id = tematik.getString(tematik.getColumnIndexOrThrow("ayat_id"));
                        String namasuratayat = " " + id_surat + ":" + ayat_id + " ";
                        dataObjects.add(namasuratayat);
                        c++;
                    }
                } finally {
                    Log.d(LOG_TAG, "tematik query: finish");
                }

            }
            HorizontialListView lv = view.findViewById(R.id.horizontallistview);
            lv.setAdapter(mAdapter);
            // Scrolls the strip to its last label. With three verses, c is 3 and index 2 is
            // selected.
            lv.setSelectionFromLeft(c-1, 0);
            mAdapter.notifyDataSetChanged();
        }

        // from and to pair up by index, so nama_surat fills title, ayat_id fills noayat, nama
        // fills arab and arti fills arti. getView below overwrites title, arab and arti after the
        // base adapter binds them, so only noayat keeps its plain bound value.
        String[] from = {"nama_surat", "ayat_id", "nama", "arti"};
        int[] to = {R.id.title, R.id.noayat, R.id.arab, R.id.arti};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(mActivity, R.layout.row_hasil, tematik, from, to, 0) {

            ViewHolder holder;

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                convertView = super.getView(position, convertView, parent);

                // The Cursor is moved to correct position
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                String id_surat = cursor.getString(cursor.getColumnIndexOrThrow("id_surat"));
                String nama_surat = cursor.getString(cursor.getColumnIndexOrThrow("nama_surat"));
                String ayat_id = cursor.getString(cursor.getColumnIndexOrThrow("ayat_id"));
                String nama = cursor.getString(cursor.getColumnIndexOrThrow("nama"));
                String arti = cursor.getString(cursor.getColumnIndexOrThrow("arti"));

                // Arabic size: setting "0", "1" or "2" gives 25, 30 or 36. Any other value keeps
                // size1 from the last row drawn, which is 0 before the first row.
                if (Pengaturan.getFontSize(mContext).equals("0")) {
                    size1 = 25;
                } else if (Pengaturan.getFontSize(mContext).equals("1")) {
                    size1 = 30;
                } else if (Pengaturan.getFontSize(mContext).equals("2")) {
                    size1 = 36;
                }
                // Translation size: "0", "1" or "2" gives 12, 14 or 18, with the same carry-over
                // for other values.
                if (Pengaturan.getFontSizeTerjemah(mActivity).equals("0")) {
                    size2 = 12;
                } else if (Pengaturan.getFontSizeTerjemah(mActivity).equals("1")) {
                    size2 = 14;
                } else if (Pengaturan.getFontSizeTerjemah(mActivity).equals("2")) {
                    size2 = 18;
                }

                holder = new ViewHolder();

                holder.arab = convertView.findViewById(R.id.arab);
                // Setting "0" or "1" loads one of two bundled fonts from assets, and it does so
                // for every row. Any other value reuses the font set by the last row, or null
                // before any row.
                if (Pengaturan.getFont(mContext).equals("0")) {
                    font = Typeface.createFromAsset(mContext.getAssets(), "fonts/me_quran.ttf");
                } else if (Pengaturan.getFont(mContext).equals("1")) {
                    font = Typeface.createFromAsset(mContext.getAssets(), "fonts/trado.ttf");
                }
                holder.arab.setTypeface(font);
                holder.title = convertView.findViewById(R.id.title);
                holder.arti = convertView.findViewById(R.id.arti);

                // Data fetched from database are added to the ListView
                holder.title.setText("Q.S. " + nama_surat + ", " + id_surat + " : " + ayat_id);
                // A null nama, which comes from a theme row without a matching verse, leaves the
                // empty text the base adapter bound. Otherwise one fixed character sequence is
                // swapped for a short sequence inside a red font tag, and Html.fromHtml renders
                // that tag as colored text.
                if (nama != null) {
                    String nama2 = nama.replace("\u0671\u0644\u0644\u064e\u0651\u0670\u0647\u0652\u0652", "<font color='#c54444'>\u0628\u0652</font>");
                    holder.arab.setText(Html.fromHtml(nama2));
                }
                holder.arab.setGravity(Gravity.RIGHT);
                holder.arti.setText(arti);
                holder.arab.setTextSize(size1);
                holder.arti.setTextSize(size2);

                convertView.setTag(holder);

                return convertView;
            }
        };

        listView = view.findViewById(R.id.list_hasil);

        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);

    }

    /**
     * mActivity was set in onAttach. commit stores "FragName" before this method returns. Sleep
     * setting "0" keeps the screen on, "1" lets it turn off, and any other value leaves the window
     * flag unchanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("FragName", "HASIL").commit();
        dataObjects = new ArrayList<>();

        if (Pengaturan.getSleep(Alhadi.getContext()).equals("0")) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (Pengaturan.getSleep(Alhadi.getContext()).equals("1")) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Replaces the content frame with a TematikFragment tagged "TOPIK". The back-stack entry is
     * named after the current entry count, for example "2" when two entries exist. c travels in
     * the arguments and is also saved under "numRun" and "c"; this parameter hides the field of
     * the same name.
     */
    public void moveToTematik(String ortu, String tema_ortu, String tema, int c, ArrayList<String> arrayList){
        TematikFragment fragment = new TematikFragment();
        FragmentManager manager = getFragmentManager();
        // The count comes from this fragment's manager, while the transaction below uses the
        // activity's support manager.
        int stackheight = manager.getBackStackEntryCount();

        FragmentTransaction trans = mActivity.getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, fragment,"TOPIK");
        trans.addToBackStack(String.valueOf(stackheight));
        Bundle args = new Bundle();
        args.putString("_id", ortu);
        args.putString("ortu", tema_ortu);
        args.putString("tema", tema);
        args.putStringArrayList("dataObjects",arrayList);
        args.putInt("c", c);
        settings.edit().putInt("numRun", c).apply();
        settings.edit().putInt("c", c).apply();
        fragment.setArguments(args);
        trans.commit();
        settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
        settings.edit().putString("FragName", "TOPIK").apply();
    }

    /**
     * mActivity is set only when the host is an AppCompatActivity. With any other host it stays
     * null, and onCreate throws when it uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) context;
        }
    }

    class ViewHolder2 {
        Button button;
    }

    class ViewHolder {
        TextView arab, title, arti;
    }

    /**
     * Goes back to the top of the theme tree by passing parent id "0", no names, c of 0 and a new
     * empty label list. The two preference writes afterwards store the same values moveToTematik
     * has just written.
     */
    public void backToTopik(){
        dataObjects = new ArrayList<>();
        dataObjects.clear();
        moveToTematik("0",null,null,0,dataObjects);
        settings.edit().putInt("numRun", 0).apply();
        settings.edit().putString("FragName","TOPIK").apply();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // checkHasil queries the verses again when the view is built anew.
        if (tematik != null) {
            tematik.close();
        }
    }
}

/*
 * Shows the 604 page images of a mushaf in a horizontal FlipViewController. Each page view carries
 * a juz label, a sura spinner, a page-jump button, a bookmark toggle and a back button.
 * onCreateView builds parallel lists of image file names and page numbers in descending order, so
 * adapter index i holds page 604 − i. The saved bookmark, the jump dialog and the spinner all turn
 * a page p into index 604 − p. NoteViewAdapter.getView queries DBAdapter for each page to derive
 * the juz, kept as "currentJuz" in SharedPreferences, and the sura to select; the spinner listener
 * and the jump dialog write the same keys. onAttach must set mContext before onCreateView runs.
 */
package wd.pkh.alhadi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aphidmobile.flip.FlipViewController;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.utils.HideShowIconInterface;
import wd.pkh.alhadi.utils.TouchImageView;

public class MushafFragment extends Fragment {

    /**
     * Doubles as the SharedPreferences file name; PengantarFragment opens the same literal name,
     * so both fragments share "FragName" and the other keys.
     */
    private static final String TAG = "Al-QUR'AN AL-HADI";

    /**
     * These widget fields are reassigned on every getView call, so they point at the page view
     * built most recently, not necessarily the page on screen.
     */
    public TouchImageView iView;
    private Button pindahHalaman;
    private ImageButton btnBookmark;

    /**
     * Static, and reassigned each time the jump dialog opens; the OK listener reads whatever field
     * the latest dialog created.
     */
    static EditText edt;
    private NoteViewAdapter quranPagesAdapt;
    public FlipViewController flipView;
    private TextView textLabelJuz, txthalaman;
    private Spinner textLabelQuran;
    /**
     * Set in onAttach and later cast to AppCompatActivity and HideShowIconInterface, so the host
     * activity has to be both.
     */
    private android.content.Context mContext;
    public SharedPreferences sharedPrefs;
    /**
     * Assigned only in getView and the spinner listener; the jump dialog uses it and so depends on
     * at least one page view having been built first.
     */
    private DBAdapter dbHelper;
    private Button backtohome;
    private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records "MUSHAF" under "FragName" so other code reading the shared preferences can tell
        // which screen is active.
        sharedPrefs = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString("FragName", "MUSHAF").apply(); // set variable dari fragment
        new MainMenu();


        // The action bar is hidden here, and getView hides it again for every page it builds.
        ActionBar actionbar = ((AppCompatActivity) mContext).getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }
        ((HideShowIconInterface) mContext).showBackIcon(); // Show back button

        // Logs a SELECT_CONTENT analytics event with item id "5" and "Halaman" set to "Mushaf".
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"5");
        bundle.putString("Halaman","Mushaf");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);

        int pageNumber;
        ArrayList<String> quranPages = new ArrayList<String>();
        ArrayList<String> pagenumber = new ArrayList<String>();

        // Pages are listed in reverse order (604 down to 1)
        for (int x = 1; x < 605; x++) {
            // Example: x = 1 gives page 604, file "604.png", at index 0; x = 604 gives page 1,
            // "001.png", at index 603; %03d pads page 7 to "007.png". Hence index = 604 − page
            // everywhere else.
            pageNumber = 605 - x;
            quranPages.add(String.format(Locale.US, "%03d", pageNumber) + ".png");
            pagenumber.add("" + pageNumber);
        }

        flipView = new FlipViewController(mContext, FlipViewController.HORIZONTAL);
        quranPagesAdapt = new NoteViewAdapter(mContext, quranPages, pagenumber);
        flipView.setAdapter(quranPagesAdapt);

        // A savePage of 0 means no bookmark. A bookmark of 50 opens index 554; otherwise index
        // 603, page 1, is shown.
        int savedPage = sharedPrefs.getInt("savePage", 0);
        Log.d(TAG, "CurrentPage : " + savedPage);
        if (savedPage > 0) {
            flipView.setSelection(604 - savedPage);
        } else {
            flipView.setSelection(603);
        }

        return flipView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // To be able set visibility menu search
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //for search
        MenuItem item = menu.findItem(R.id.search);
        // findItem assumes the inflated menu contains R.id.search; the item is inflated by
        // onCreateOptionsMenu and hidden on this screen.
        item.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the page-jump dialog. On a valid page, OK moves the flip view, recomputes
     * "currentJuz" from the database for that page, refreshes the adapter and confirms with a
     * toast.
     */
    public void showPindahHalDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With cancel disabled, only the Cancel and OK buttons close the dialog.
        alertDialog.setCancelable(false);
        View dialogView = inflater.inflate(R.layout.pindah_halaman, null);
        alertDialog.setView(dialogView);

        edt = dialogView.findViewById(R.id.hal_value);
        // A signed number keyboard is offered, but the pattern checked on OK rejects any minus
        // sign.
        edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edt.requestFocus();

        alertDialog.setTitle(getResources().getString(R.string.pindahhalaman));
        alertDialog.setMessage(getResources().getString(R.string.txt_pindah));

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        alertDialog.setPositiveButton("OK", (dialog, which) -> {
            // Empty input only shows a prompt. A value outside 1..604 closes the dialog without
            // moving. A value of 120 selects index 484.
            if (!edt.getText().toString().equals("")) {
                // The pattern takes one to three digits, the first non-zero one after optional
                // leading zeros. "0042" passes as page 42 and selects index 562, while "0", "-5"
                // and "1000" fail. The bound then cuts off 605..999.
                if (edt.getText().toString().matches("0*[1-9][0-9]{0,2}") && Integer.parseInt(edt.getText().toString()) <= 604) {
                    flipView.setSelection(604 - Integer.parseInt(edt.getText().toString()));

                    int pageNumber;
                    // The pattern above already guarantees plain digits, so the fallback to page 1
                    // is reached only if parsing still fails.
                    try {
                        pageNumber = Integer.parseInt(edt.getText().toString());
                    } catch (NumberFormatException e) {
                        Log.e("MushafFragment", "Invalid page number: " + edt.getText().toString(), e);
                        Toast.makeText(getContext(), "Invalid page number", Toast.LENGTH_SHORT).show();
                        pageNumber = 1;
                    }

                    // Bound parameter query: each row is a sura/ayah pair that appears on the
                    // chosen page.
                    String query = "SELECT sura_id, ayah FROM sura_mushaf WHERE page = ?";
                    String[] selectionArgs = {String.valueOf(pageNumber)};
                    ArrayList<ArrayList<String>> results = dbHelper.selectRecordsFromDBList(query, selectionArgs);

                    for (ArrayList<String> result : results) {
                        String surahId = result.get(0); // sura_id
                        String ayahId = result.get(1); // ayah

                        // Picks the highest juz whose starting sura is at or before this sura.
                        // When a page holds several suras, each row overwrites "currentJuz", so
                        // the last row's juz is what remains.
                        String query2 = "SELECT juz FROM juz_depag WHERE no_surat_start <= ? ORDER BY juz DESC LIMIT 1";

                        String[] selectionArgs2 = {
                                surahId
                        };

                        ArrayList<ArrayList<String>> results2 = dbHelper.selectRecordsFromDBList(query2, selectionArgs2);

                        if (!results2.isEmpty()) {
                            String juz = results2.get(0).get(0); // Mengambil nilai juz dari hasil query

                            // Menyimpan nilai juz ke SharedPreferences
                            sharedPrefs.edit().putString("currentJuz", juz).apply();
                        }
                    }

                    // Rebuilds the visible page views, so getView runs again and refreshes the
                    // labels from the stored state.
                    quranPagesAdapt.notifyDataSetChanged();

                    Toast.makeText(mContext, "pindah ke hal." + pageNumber, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Masukan nomor halaman yang dituju", Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog dialog = alertDialog.create();
        // getWindow is available only after create(); the soft keyboard opens together with the
        // dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // Both onAttach overloads store the host as mContext, which the rest of the fragment
        // reaches preferences, assets and the action bar through.
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        mContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Supplies one view per mushaf page. notes holds the image file names and pages the
     * page-number strings, at matching indices.
     */
    public class NoteViewAdapter extends BaseAdapter {

        private final ArrayList<String> notes;
        private final LayoutInflater inflater;
        private final ArrayList<String> pages; // Simpan halaman sebagai string
        private View layout;
        private ActionBar mActionBar;

        public NoteViewAdapter(Context context, ArrayList<String> notes, ArrayList<String> pages) {
            this.inflater = LayoutInflater.from(context);
            this.notes = notes;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are identified only by position; the data is read straight from notes and
            // pages in getView.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled view when one is given and otherwise inflates a fresh page
            // layout.
            layout = view;
            if (view == null) {
                layout = inflater.inflate(R.layout.mushaf_fragment, null);
            }

            // Rebinds the fragment's widget fields to this view's children, so listeners that use
            // the fields act on the page built last.
            pindahHalaman = layout.findViewById(R.id.pindah_halaman);
            textLabelQuran = layout.findViewById(R.id.label_quran);
            textLabelJuz = layout.findViewById(R.id.label_juz);
            btnBookmark = layout.findViewById(R.id.btn_bookmark);
            txthalaman = layout.findViewById(R.id.txt_halaman);
            backtohome = layout.findViewById(R.id.back_btn);

            String data = notes.get(i);
            String pageNumber = pages.get(i); // Ambil nomor halaman dari array
            iView = layout.findViewById(R.id.hal);
            RelativeLayout labelJudul = layout.findViewById(R.id.label_judul);
            RelativeLayout labelHal = layout.findViewById(R.id.label_hal);
            ActionBar actionbar = ((AppCompatActivity) mContext).getSupportActionBar();
            mActionBar = actionbar;
            if (actionbar != null) {
                actionbar.hide();
            }

            try {
                // Page images come from assets under "width_480/". An IOException skips the image
                // and all database work below, but the listeners further down are still attached.
                Drawable d = Drawable.createFromStream(mContext.getAssets().open("width_480/" + data), null);
                iView.setImageDrawable(d);
                // currentPage is the number of the page built last, which need not be the shown one,
                // so the bookmark toggle below reads its own page's pageNumber instead.
                currentPage = Integer.parseInt(pageNumber);

                // The database is fetched and opened on every getView call before querying.
                dbHelper = DBAdapter.getInstance(mContext);
                dbHelper.openDataBase();
                List<String> mSuraNames;
                // The page number is concatenated into the SQL text; it comes from the adapter's
                // own numeric list.
                String query = "SELECT _id, sura_id, sura, ayah FROM sura_mushaf WHERE page = " + pageNumber;

                ArrayList<ArrayList<String>> results = dbHelper.selectRecordsFromDBList(query, null);

                // One iteration per sura starting or continuing on this page. The juz label,
                // bookmark state and spinner selection are rewritten each time, so the last sura
                // on the page decides them.
                for (int j = 0; j < results.size(); j++) {
                    ArrayList row = results.get(j);
                    String surahId = (String) row.get(1); // sura_id
                    Log.d(TAG, "Query Surah_id : " + surahId);
                    String ayahId = (String) row.get(3); // ayah

                    // Tentukan query2 untuk juz
                    String query2 = "SELECT ayah, juz, hizb, manzil, ruku FROM sura_ayah_info WHERE sura = " + surahId + " AND juz!='0' ORDER BY ayah ASC LIMIT 1";

                    ArrayList<ArrayList<String>> results2 = dbHelper.selectRecordsFromDBList(query2, null);

                    for (int k = 0; k < results2.size(); k++) {
                        ArrayList row2 = results2.get(k);
                        String ayat_start = (String) row2.get(0); // ayat start
                        String juz = (String) row2.get(1); // juz
                        Log.d(TAG, "Query2 juz : " + juz);
                        Log.d(TAG, "Query2 ayah : " + ayahId + ", ayahInfo : " + ayat_start);

                        // Example: if the sura's first marked ayah is 142 with juz 2, a page row
                        // at ayah 100 stores juz 1, and one at ayah 150 stores 2. If juz 1 would
                        // drop to 0, nothing is stored and the previous "currentJuz" stays.
                        if (Integer.parseInt(ayahId) >= Integer.parseInt(ayat_start)) {
                            // Jika ayat lebih besar atau sama dengan ayat_start, langsung set juz
                            sharedPrefs.edit().putString("currentJuz", juz).apply();
                        } else if (Integer.parseInt(ayahId) < Integer.parseInt(ayat_start)) {
                            // Jika ayat kurang dari ayat_start, kurangi nomor juz saat ini
                            int juzInt = Integer.parseInt(juz) - 1;
                            if (juzInt > 0) { // Pastikan juz tidak kurang dari 1
                                sharedPrefs.edit().putString("currentJuz", String.valueOf(juzInt)).apply();
                            }
                        }
                    }

                    // The bookmark button is reset in both branches because a recycled view may
                    // still show a previous page's state.
                    int savedPage = sharedPrefs.getInt("savePage", 0);
                    Log.d(TAG, "currentPage : " + savedPage + ", page = " + pageNumber);
                    if (savedPage > 0 && savedPage == Integer.parseInt(pageNumber)) {
                        btnBookmark.setBackgroundResource(R.drawable.bookmark_button);
                        btnBookmark.setSelected(true);
                        btnBookmark.setPressed(true);
                    } else {
                        btnBookmark.setBackgroundResource(R.drawable.bookmark_button);
                        btnBookmark.setSelected(false);
                        btnBookmark.setPressed(false);
                    }

                    // Call global currentJuz
                    String currentJuz = sharedPrefs.getString("currentJuz", "");
                    // With no "currentJuz" stored yet, the label reads just "Juz ".
                    textLabelJuz.setText("Juz " + currentJuz);

                    dbHelper = DBAdapter.getInstance(mContext);
                    mSuraNames = dbHelper.getAllSuraMushaf();

                    // The spinner position used below is the sura id minus one, e.g. sura 2
                    // selects position 1, so this list is taken to be in sura order.
                    ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(mContext,
                            android.R.layout.simple_spinner_item, mSuraNames);
                    adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    textLabelQuran.setAdapter(adapterSpinner);
                    Log.d(TAG, "selected spinner : " + (Integer.parseInt(surahId) - 1));

                    // A fresh listener starts with userSelect false, so the setSelection call
                    // below does not trigger navigation; only a later touch does.
                    SpinnerInteractionListener listener = new SpinnerInteractionListener();
                    textLabelQuran.setOnTouchListener(listener);
                    textLabelQuran.setOnItemSelectedListener(listener);
                    textLabelQuran.setSelection(Integer.parseInt(surahId) - 1);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reads the "zoom" preference on each image touch: "ya" stops page flipping by touch
            // and "tidak" allows it again; any other value leaves flipping as it was.
            iView.setOnTouchImageViewListener(() -> {
                String getZoom = sharedPrefs.getString("zoom", "");
                Log.d(TAG, "zoom: " + getZoom);
                if (getZoom.equals("ya")) {
                    flipView.setFlipByTouchEnabled(false);
                } else if (getZoom.equals("tidak")) {
                    flipView.setFlipByTouchEnabled(true);
                }
            });


            // Opens the page-jump dialog described on showPindahHalDialog.
            pindahHalaman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPindahHalDialog();
                }
            });

            btnBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharedPrefs.edit().putInt("savePage", currentPage).apply();
                }
            });

            // Toggles the bookmark of this button's own page (v and pageNumber; the fields belong
            // to the page built last). A selected button clears savePage to 0; otherwise this page
            // is saved. The snackbar shows that same page.
            btnBookmark.setOnClickListener(v -> {
                layout = inflater.inflate(R.layout.mushaf_fragment, null);

                if (v.isSelected()) {
                    v.setBackgroundResource(R.drawable.bookmark_button);
                    v.setSelected(false);
                    v.setPressed(false);
                    sharedPrefs.edit().putInt("savePage", 0).apply();

                    // The snackbar is anchored to the activity's content view, so getActivity()
                    // must still be non-null when the button is tapped.
                    Snackbar snackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Penanda halaman " + pageNumber + " dihapus", Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(0xFF498C64);
                    snackBar.show();
                } else {
                    v.setBackgroundResource(R.drawable.bookmark_button);
                    v.setSelected(true);
                    v.setPressed(true);
                    sharedPrefs.edit().putInt("savePage", Integer.parseInt(pageNumber)).apply();

                    Snackbar snackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Penanda halaman " + pageNumber + " disimpan", Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(0xFF498C64);
                    snackBar.show();
                }
            });

            // Replaces content_frame with DashboardFragment tagged "DASHBOARD" and keeps a back
            // stack entry. commitAllowingStateLoss lets the commit go through even after the
            // activity state is saved.
            backtohome.setOnClickListener(v -> {
                FragmentManager manager = ((AppCompatActivity)mContext).getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.content_frame, new DashboardFragment(), "DASHBOARD");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            });

            // Shows this view's own page number, taken from the pages list at the same index.
            txthalaman.setText("" + pageNumber, TextView.BufferType.EDITABLE);

            return layout;
        }
    }

//   Touch Listener to use for Spinners to tell when user selects a spinner or its default value

    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * Set by a touch and cleared after handling. This separates a user's pick from the
         * programmatic setSelection in getView, which fires onItemSelected too.
         */
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            Log.d(TAG, "user touch : " + userSelect);
            // Returning false leaves the touch to the spinner, so its dropdown still opens.
            return false;
        }


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if(userSelect) {

                String mSelectedSpinner = parent.getItemAtPosition(position).toString();
                // Single quotes are doubled because the sura name is placed inside a quoted SQL
                // string literal below.
                mSelectedSpinner = mSelectedSpinner.replaceAll("'", "''");
                Log.d(TAG, "sura from spinner : " + mSelectedSpinner);
                dbHelper = DBAdapter.getInstance(mContext);
                dbHelper.openDataBase();
                // The row with ayah 1 gives the page where the chosen sura begins.
                String query = "SELECT sura_id, page, ayah FROM sura_mushaf WHERE sura = '" + mSelectedSpinner + "' AND ayah='1'";
                ArrayList<ArrayList<String>> results = dbHelper.selectRecordsFromDBList(query, null);

                for (int j = 0; j < results.size(); j++) {
                    ArrayList<String> row = results.get(j);

                    String sura_id = row.get(0); // sura_id
                    String pageNumber = row.get(1); // page
                    String ayah_id = row.get(2); // ayah

                    Log.d(TAG, "page from spinner : " + pageNumber);
                    // Example: a sura starting on page 2 selects index 602.
                    flipView.setSelection(604 - Integer.parseInt(pageNumber));

                    // Same juz lookup as the jump dialog: the highest juz whose starting sura is
                    // at or before the chosen one.
                    String query2 = "SELECT juz, no_surat_start, start_ayat FROM juz_depag WHERE no_surat_start <= " + sura_id +" ORDER BY juz DESC LIMIT 1";
                    Log.d(TAG, "query2: " + query2);
                    ArrayList<ArrayList<String>> results2 = dbHelper.selectRecordsFromDBList(query2, null);

                    for (int k = 0; k < results2.size(); k++) {
                        ArrayList<String> row2 = results2.get(k);
                        String juz = row2.get(0); // juz
                        String noSurat_start = row2.get(1); // surat start
                        String ayat_start = row2.get(2); // ayat start

                        Log.d(TAG, "Query2 juz : " + juz);
                        Log.d(TAG, "Query2 ayat_start : " + ayat_start + ", surat_start : " + noSurat_start);
                        // Save juz for another fragment
                        sharedPrefs.edit().putString("currentJuz", juz).apply();
                    }
                    // Rebuilds the visible views so the juz label and spinner reflect the new
                    // page.
                    quranPagesAdapt.notifyDataSetChanged();
                }
                // Cleared after handling, so the spinner reset that getView performs while
                // rebuilding is not taken as another user choice.
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}

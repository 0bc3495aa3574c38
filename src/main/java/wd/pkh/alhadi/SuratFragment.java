/*
 * Shows the ayat of one surah in a list and plays per-ayat recitation files, downloading them when
 * they are missing. onCreate gets the database helper and the SharedPreferences, onCreateView
 * builds the view and wires the buttons, and onViewCreated starts LongRunningGetIO, which queries
 * the table picked by the translation setting, binds the adapter, reads the surah name and ayat
 * count into jmlAyat, and re-marks bookmarked rows. playSong builds a zero-padded file name and
 * starts MediaPlayer; a missing file leads to alertboxDownload, which fills the URL lists that
 * doDownload fetches on its own thread while showProgress shows progress. Bookmarks, the
 * last-marked ayat, the last visible row and the per-surah audio flag are SharedPreferences keys
 * shared by these methods, and onPrepared and onCompletion move through the surah while cont is
 * true.
 */
package wd.pkh.alhadi;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.databases.MyCursorAdapter;
import wd.pkh.alhadi.utils.HideShowIconInterface;

/**
 * The fragment is its own MediaPlayer listener, so onPrepared, onCompletion and onError below
 * receive the callbacks from every player instance this class creates.
 */
public class SuratFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
    /**
     * Serves both as the log tag and as the name of the SharedPreferences file that holds
     * bookmarks, lastRead and FragName.
     */
    private static final String TAG = "Al-QUR'AN AL-HADI";

    /**
     * Cursor over the current surah's ayat, assigned on the background thread and closed in
     * onDestroy.
     */
    private Cursor surat;
    private ListView listView;
    private View view;
    private SharedPreferences settings;
    /**
     * sura_ind starts as the "sura" argument and is replaced by the sura table's nama_indonesia in
     * onPostExecute; every bookmark key is built from its value at the time of the call.
     */
    private String sura,sura_ind;
    /**
     * Target surah computed by the left and right buttons before moveToSurat; surat_id below stays
     * the surah this instance shows.
     */
    private int sura_id;
    /**
     * Surah number from the "id" argument, used in every query and in audio file names.
     */
    private int surat_id;
    private String jml_ayat;
    private ImageButton btnPlay;
    private ImageButton btnAudio;
    private RelativeLayout loadingku;
    private LinearLayout lin;
    /**
     * Set from playSong's play argument: true keeps advancing to the next ayat on completion,
     * false stops after one ayat.
     */
    private Boolean cont;
    private MediaPlayer mp;
    private DBAdapter dbHelper;
    private MyCursorAdapter Surat;
    /**
     * Mirrors the footer's current visibility so the audio button and the download dialog's cancel
     * button can toggle it.
     */
    private int visibility;
    /**
     * 1-based ayat number being played; row index is currentAudio - 1, and it is set to 0 when the
     * last ayat finishes.
     */
    private int currentAudio = 1;
    /**
     * Ayat count read from the sura table in onPostExecute; 0 until then, and it is the wrap limit
     * for next and previous.
     */
    public int jmlAyat = 0;
    private String filename;
    /**
     * locSource and locDest are assigned only inside playSong and playSpecificSound from the
     * reciter setting, so alertboxDownload, doDownload and unzip read the values left by the last
     * of those calls.
     */
    String locSource;
    String locDest;
    public Context context;
    private Thread downloadThread;
    /**
     * elements, fileUrls and fileNames are filled together by alertboxDownload, one entry per ayat
     * at the same index, and read by the download thread.
     */
    private String[] elements;
    private ArrayList<String> fileNames, fileUrls;
    public TextView txt;
    TextView text, cur_val;
    Dialog dialog;
    ProgressBar pb;
    /**
     * Incremented by the download thread for each file it starts writing and compared with
     * elements.length to detect a finished surah.
     */
    public int downloadedFiles;
    protected View mView;
    FragmentActivity mActivity;
    /**
     * Written by the download thread and read later by posted UI runnables, so the text shows
     * whatever values they hold when the runnable runs.
     */
    int downloadedSize = 0, totalSize = 0;
    /**
     * Reset to 0 whenever a player is created, paused or completes; the play button reads it after
     * playSong to pick between the zip or download path and the pause icon.
     */
    private int errorGot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((HideShowIconInterface)getActivity()).showBackIcon();
        // The inflated view is kept in a field, so when this instance returns from the back stack
        // the same view and its listeners are reused and this block is skipped.
        if (view == null){
            view = inflater.inflate(R.layout.surat, container, false);
            mView = view;
            // mActivity is assigned in onAttach, which runs before this method.
            settings = mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            txt = view.findViewById(R.id.progress_text);
            loadingku = view.findViewById(R.id.progress_container);
            context = getActivity();

            Bundle bundle = this.getArguments();
            if (bundle != null) {

                // moveToSurat passes only "id", so for such instances getString("sura") returns
                // null and sura_ind stays null until onPostExecute sets it.
                surat_id = bundle.getInt("id");
                sura = bundle.getString("sura");
                sura_ind = sura;
                // "no" hides the player footer, "yes" shows it, and a missing value hides it; any
                // other value leaves the footer as the layout defines it.
                if(bundle.getString("AUDIOAKTIF") != null) {
                    String audio = bundle.getString("AUDIOAKTIF");
                    if(audio !=null){
                        if (audio.equals("no")) {
                            lin = view.findViewById(R.id.player_footer_bg);
                            visibility = LinearLayout.GONE;
                            lin.setVisibility(visibility);
                        } else if (audio.equals("yes")) {
                            lin = view.findViewById(R.id.player_footer_bg);
                            visibility = LinearLayout.VISIBLE;
                            lin.setVisibility(visibility);
                        }
                    }
                } else {
                    lin = view.findViewById(R.id.player_footer_bg);
                    visibility = LinearLayout.GONE;
                    lin.setVisibility(visibility);
                }
            }
		
            btnPlay = view.findViewById(R.id.btnPlay);
            ImageButton btnNext = view.findViewById(R.id.btnNext);
            ImageButton btnPrevious = view.findViewById(R.id.btnPrevious);
            btnAudio = view.findViewById(R.id.audio_btn);
            // A player is made up front with prepared and completion listeners; the error listener
            // is attached in playSong just before each prepare.
            mp = new MediaPlayer();	
            mp.setOnPreparedListener(this);
            mp.setOnCompletionListener(this);

            listView = view.findViewById(R.id.list_quran);
            listView.setScrollingCacheEnabled(true);
            listView.setFastScrollEnabled(true);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setItemsCanFocus(true);
            // In single-choice mode each setItemChecked call unchecks the row checked before it,
            // so only the last position passed stays checked.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Long press builds an HTML note with the Arabic text right-aligned, the translation
            // left-aligned and a "(Q.S.surah:ayat)" reference, logs an analytics event, then opens
            // the action menu.
            listView.setOnItemLongClickListener((parent, viewClick, position, id) -> {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String sura_id = cursor.getString(cursor.getColumnIndexOrThrow("surah_id"));
                String ayas_id = cursor.getString(cursor.getColumnIndexOrThrow("ayat_id"));
                String note = "<div align='right'>" + cursor.getString(cursor.getColumnIndexOrThrow("nama"))
                        + "</div>\n\n<div align='left'>\"" + cursor.getString(cursor.getColumnIndexOrThrow("arti"))
                        + "\"</div>\n" + "(Q.S." + sura_id + ":" + ayas_id + ")";
                Log.d("Alhadi-debug", "nilai :" + ((ListView) parent).getCheckedItemPositions().get(position));
                FirebaseAnalytics mFirebaseAnalytics;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
                b.putString(FirebaseAnalytics.Param.ITEM_NAME, "Ayat Qur'an yang diklik: Q.S. " + sura_id + ":" + ayas_id);
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "longclick ayat");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
                // load returns the stored position when a bookmark exists and -1 otherwise; for
                // row 4 with a bookmark the key "Q.S.<sura_ind>:4" holds 4, so 4 == 4 selects the
                // remove variant, and row 0 without one gives -1 != 0.
                if (load(sura_ind, position) == position) {
                    alertboxNeutral(note, position, true, "hapus pembatas hal. di ayat " + ayas_id, "Copy ayat " + ayas_id, "Share ayat " + ayas_id);
                } else {
                    alertboxNeutral(note, position, false, "tambah pembatas hal. di ayat " + ayas_id, "Copy ayat " + ayas_id, "Share ayat " + ayas_id);
                }
                // Returning true consumes the long press so no regular item click follows it.
                return true;
            });

            ImageButton btnLeft = view.findViewById(R.id.btn_left);
            ImageButton btnRight = view.findViewById(R.id.btn_right);

            // Previous surah with wrap-around: surat_id 1 gives 1 - 1 = 0, which is <= 0, so it
            // jumps to 114; surat_id 37 gives 36.
            btnLeft.setOnClickListener(v -> {
                if (surat_id-1 <=0) {
                    sura_id = 114;
                } else {
                    sura_id = surat_id-1;
                }
                moveToSurat(sura_id);

            });
			
            // Next surah with wrap-around: surat_id 114 gives 115 > 114, so it jumps to 1;
            // surat_id 36 gives 37.
            btnRight.setOnClickListener(v -> {
                if (surat_id+1 > 114) {
                    sura_id = 1;
                } else {
                    sura_id = surat_id+1;
                }
                moveToSurat(sura_id);

            });
		
            // Toggles the player footer; lin is assigned only in the argument branches above.
            btnAudio.setOnClickListener(v -> {
                if (visibility == LinearLayout.VISIBLE){
                    visibility = LinearLayout.GONE;
                } else {
                    visibility = LinearLayout.VISIBLE;
                }
                lin.setVisibility(visibility);
            });
	
            // onCompletion releases and nulls the player after the last ayat, so a new one is made
            // here with the same listeners before play can resume.
            btnPlay.setOnClickListener(v -> {
                if (mp == null) {
                    mp = new MediaPlayer();
                    mp.setOnPreparedListener(SuratFragment.this);
                    mp.setOnCompletionListener(SuratFragment.this);
                    errorGot = 0;
                }
                // A playing player is paused in place, keeping its position; pressing play again
                // calls playSong, which resets the player and starts currentAudio from the
                // beginning of that ayat.
                if (mp.isPlaying()) {
                    if(mp!=null){
                        mp.pause();
                        btnAudio.setImageResource(R.drawable.speaker_off);
                        btnPlay.setImageResource(R.drawable.play);
                        errorGot = 0;
                    }
                } else {
                    // currentAudio is 0 after the last ayat finished, so playback restarts at ayat
                    // 1.
                    if(currentAudio==0)
                        currentAudio=1;
                    if(mp!=null){
                        playSong(surat_id, currentAudio, true);
                        if(errorGot>0){
                            String zipFile = surat_id+".zip";
                            // Looks for "<surat_id>.zip" inside locDest under the external storage
                            // root; an existing archive is extracted, otherwise the download
                            // prompt for the whole surah appears.
                            File folder = new File(Environment.getExternalStorageDirectory(), locDest);
                            if (!folder.exists())
                            {
                                folder.mkdirs();
                            }
                            File checkFile = new File(folder+"/"+zipFile);
                            if (checkFile.exists()) {
                                unzip(zipFile);
                                btnPlay.setImageResource(R.drawable.play);
                                btnAudio.setImageResource(R.drawable.speaker_off);
                            }
                            else{
                                btnPlay.setImageResource(R.drawable.play);
                                btnAudio.setImageResource(R.drawable.speaker_off);
                                alertboxDownload("Unduh Audio Q. S. "+sura_ind, "Batalkan", jmlAyat, surat_id, sura_ind);
                            }
                        } else {
                            // The pause icon shows that playback was requested; playSong itself
                            // swaps it back to play when the file is missing.
                            btnPlay.setImageResource(R.drawable.pause);
                        }
                    }
                }
            });
		
            // playSong runs before currentAudio changes, so the argument is the new number: with
            // jmlAyat 7 and currentAudio 7 the else branch plays ayat 1 and sets currentAudio to
            // 1.
            btnNext.setOnClickListener(v -> {
                if (currentAudio<jmlAyat){
                    playSong(surat_id, currentAudio+1, true);
                    currentAudio++;
                } else {
                    playSong(surat_id, 1, true);
                    currentAudio=1;
                }
            });
	
            // From ayat 1 the previous button wraps to the last ayat, jmlAyat, and plays it.
            btnPrevious.setOnClickListener(v -> {
                if (currentAudio>1){
                    playSong(surat_id, currentAudio-1, true);
                    currentAudio--;
                } else {
                    playSong(surat_id, jmlAyat, true);
                    currentAudio=jmlAyat;
                }	
            });
        }
        // Later calls on the same instance return this same view without rebuilding it.
        return view;
    }

    /**
     * Runs on every view creation, including back-stack returns that reuse the view, so the ayat
     * list is re-queried and re-marked each time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        context = getActivity();
        new LongRunningGetIO().execute();
    }

    // Memuat ayat-ayat surat dari database di background
    private class LongRunningGetIO extends AsyncTask<Void, Void, Cursor> {
        /**
         * The readable database is taken when the task is constructed on the UI thread, so
         * dbHelper must already be set by onCreate; onPostExecute closes it.
         */
        private SQLiteDatabase db = dbHelper.getReadableDatabase();

        @Override
        protected void onPreExecute() {
            // The progress text stays visible while the query runs and is hidden again in
            // onPostExecute.
            TextView txt = mView.findViewById(R.id.progress_text);
            txt.setVisibility(View.VISIBLE);
        }

        @Override
        protected Cursor doInBackground(Void... arg0) {
            // An index on surah_id for each translation table lets the per-surah query avoid a
            // full scan; IF NOT EXISTS makes repeated loads do nothing.
            db.execSQL("CREATE INDEX IF NOT EXISTS surah_index ON quran_tanzil(surah_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS surah_index ON quran(surah_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS surah_index ON quran_simple(surah_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS surah_index ON quran_jalalayn(surah_id)");

            // Each case below that runs a query ends this transaction in its finally block, after
            // the query result is assigned.
            db.beginTransactionNonExclusive();
            // Translation "0" reads quran_tanzil, "1" reads quran or quran_simple by the Quran
            // type setting, and "2" reads quran_jalalayn; every table returns the same five
            // columns, so one adapter mapping fits all.
            switch (Pengaturan.getTerjemahan(context)) {
                case "0":
                    try {
                        // The surah number is bound as a selection argument, one row per ayat of
                        // that surah.
                        surat = db.query("quran_tanzil",
                                new String[]{"_id", "surah_id", "ayat_id", "nama", "arti"}, "surah_id = ?",
                                new String[]{Integer.toString(surat_id)}, null, null, null);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                        Log.d(TAG,"query quran tanzil selesai");
                    }
                    break;
                case "1":
                    if (Pengaturan.getQuranType(context).equals("0")){
                        try {
                            surat = db.query("quran",
                                    new String[]{"_id", "surah_id", "ayat_id", "nama", "arti"}, "surah_id = ?",
                                    new String[]{Integer.toString(surat_id)}, null, null, null);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            Log.d(TAG,"query quran utsmani selesai");
                        }
                    } else if (Pengaturan.getQuranType(context).equals("1")){
                        try {
                            surat = db.query("quran_simple",
                                    new String[]{"_id", "surah_id", "ayat_id", "nama", "arti"}, "surah_id = ?",
                                    new String[]{Integer.toString(surat_id)}, null, null, null);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            Log.d(TAG,"query quran simple selesai");
                        }
                    }
                    break;
                case "2":
                    try {
                        surat = db.query("quran_jalalayn",
                                new String[]{"_id", "surah_id", "ayat_id", "nama", "arti"}, "surah_id = ?",
                                new String[]{Integer.toString(surat_id)}, null, null, null);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                        Log.d(TAG,"query quran jalalayn selesai");
                    }
                    break;
            }

            // Column nama goes to the R.id.arab view and arti to R.id.arti; the adapter is created
            // here on the background thread but attached only in onPostExecute.
            String[] columns = new String[]{"nama", "arti"};
            int[] to = new int[]{R.id.arab, R.id.arti};
            Surat = new MyCursorAdapter(context, R.layout.row_surat, surat, columns, to, 0);

            return surat;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // onPostExecute runs on the UI thread, where the views can be touched.
            TextView txt = mView.findViewById(R.id.progress_text);
            txt.setVisibility(View.GONE);
            loadingku.setVisibility(View.INVISIBLE);
            // Nothing is bound when the task produced no cursor.
            if (result != null) {
                // Already on the UI thread, so runOnUiThread runs this block at once rather than
                // queuing it.
                mActivity.runOnUiThread(() -> {
                    // A task run for a former view left its cursor in the list's adapter; it is
                    // closed once that adapter is replaced.
                    Cursor former = listView.getAdapter() == null ? null : ((MyCursorAdapter) listView.getAdapter()).getCursor();
                    listView.setAdapter(Surat);
                    if (former != null && former != result)
                        former.close();
                    Surat.notifyDataSetChanged();
                    Log.d(TAG,"loadlast : "+ loadLast(sura_ind));
                    // -1 means no last-marked ayat for this surah, so the current scroll position
                    // and pixel offset of the first visible row are re-applied; otherwise the list
                    // jumps to the stored row.
                    if(loadLast(sura_ind) == -1) {
                        int y = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        int pos = (v == null) ? 0 : v.getTop();
                        listView.setSelectionFromTop(y, pos);
                    } else {
                        // ke ayat terakhir yang ditandai
                        listView.setSelection(loadLast(sura_ind));
                        listView.setItemChecked(loadLast(sura_ind),true);
                        // Its mark is set by the loop below, with every other bookmarked ayat.
                        Surat.notifyDataSetChanged();
                    }

                    // The surah row is fetched by _id; surat_id is an int, so the concatenated SQL
                    // holds only digits, and LIMIT 1 gives at most one row.
                    dbHelper.openDataBase();
                    String sql_sura = "SELECT nama_arabic, nama_english, nama_indonesia, ayas FROM sura WHERE _id ="+surat_id+" LIMIT 1";          
                    ArrayList<ArrayList<String>> listSura = dbHelper.selectRecordsFromDBList(sql_sura, null); //null adalah parameter yang di insert 
                    for (int i = 0; i < listSura.size(); i++){
                        ArrayList<String> row = listSura.get(i);
                        // Column 0 (nama_arabic) becomes the title, column 2 (nama_indonesia)
                        // replaces sura_ind, and column 3 (ayas) becomes jmlAyat; column 1 is not
                        // used, and parseInt throws if ayas is not a whole number.
                        sura = row.get(0); //nama surat dlm bahasa arab
                        sura_ind = row.get(2);       
                        jml_ayat = row.get(3);
                        jmlAyat = Integer.parseInt(jml_ayat);

                        TextView titleText = view.findViewById(R.id.titletext);
                        TextView header_kiri = view.findViewById(R.id.header_kiri);
                        titleText.setText(sura);
                        // For a surah of 7 ayat the header reads "Q.S. <nama_indonesia> : 7 ayat".
                        header_kiri.setText("Q.S. "+ sura_ind +" : "+ jmlAyat +" ayat");
                    }

                    // Every row is checked against its own bookmark key, so the marks survive a
                    // reload; this runs after sura_ind was replaced above, so keys use the
                    // Indonesian name.
                    mActivity.runOnUiThread(() -> {
                        int len = listView.getCount();
                        for(int i=0; i<len; i++) {
                            String items = Integer.toString(load(sura_ind, i));
                            if (items != null && !items.equals("")) {
                                // A stored value other than -1 equals i, so the same row is
                                // checked in the list and toggled in the adapter.
                                if (load(sura_ind, i) != -1) {
                                    listView.setItemChecked(load(sura_ind, i), true);
                                    ((MyCursorAdapter) listView.getAdapter()).toggleSelected(load(sura_ind, i));
                                    Surat.notifyDataSetChanged();
                                }
                            }
                        }
                    });
		
                    // The helper opened above for the surah row is closed once the header and
                    // marks are set.
                    dbHelper.close();

                });
            }
            // Closes the handle taken in the task's constructor once the result has been handled.
            if(db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * mActivity must already be set by onAttach, since the preferences are opened from it here;
     * FragName records that this screen is the current one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dbHelper = DBAdapter.getInstance(Alhadi.getContext());
        settings = mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        settings.edit().putString("FragName", "SURAT").apply();
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        b.putString("Halaman", "Surat");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
    }

    /**
     * Returning false means MediaPlayer goes on to call onCompletion after an error, so a failing
     * ayat leads to the next one while cont is true.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Called after prepareAsync; playback starts and the row currentAudio - 1 is highlighted and
     * scrolled to, e.g. currentAudio 3 highlights row 2.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mp.start();
        // Continuous play also switches the speaker icon on; single-ayat play from the menu only
        // highlights the row.
        if(cont) {
            btnAudio.setImageResource(R.drawable.speaker_on);
            int itselect = currentAudio-1;
            Log.d(TAG,"itselect : "+itselect);
            ((MyCursorAdapter) listView.getAdapter()).audioSelected(itselect);
	
            listView.setSelection(itselect);
            listView.smoothScrollToPosition(itselect);
		
            Surat.notifyDataSetChanged();
        } else {
            int itselect = currentAudio-1;
            Log.d(TAG,"itselect : "+itselect);
            ((MyCursorAdapter) listView.getAdapter()).audioSelected(itselect);
	
            listView.setSelection(itselect);
            listView.smoothScrollToPosition(itselect);
		
            Surat.notifyDataSetChanged();
        }	
    }

    // Event dipicu ketika proses pemutaran selesai karena otomatis berakhir/dimatikan
    @Override
    public void onCompletion(MediaPlayer player) {
        Log.v(TAG,"audio sekarang : "+currentAudio);	
        // Continuous play advances one ayat; after the last one, equal to jmlAyat, the player is
        // released and nulled and the footer is hidden.
        if(cont) {		
            if (currentAudio<jmlAyat){
                playSong(surat_id, currentAudio+1, true);
                currentAudio++;
            } else if (currentAudio==jmlAyat) {
                mp.stop();
                mp.release();
                mp = null;			
                btnAudio.setImageResource(R.drawable.speaker_off);
                currentAudio = 0;
                btnPlay.setImageResource(R.drawable.play);
                lin.setVisibility(View.GONE);
	
                // currentAudio was zeroed just above, so itrelease is 0 - 1 = -1 here.
                int itrelease = currentAudio-1;
                ((MyCursorAdapter) listView.getAdapter()).remAudioSelected(itrelease);
		    
                listView.setSelection(-1);
                listView.smoothScrollToPosition(-1);
		    
                Surat.notifyDataSetChanged();
		    
            }
        } else {
            // Single-ayat play (cont false) stops and releases the player after that one ayat; the
            // play button or the menu creates a new player next time.
            mp.stop();
            mp.release();
            mp = null;
            currentAudio = 0;
	    
            int itrelease = currentAudio-1;
            ((MyCursorAdapter) listView.getAdapter()).remAudioSelected(itrelease);
	    
            listView.setSelection(-1);
            listView.smoothScrollToPosition(-1);
	    
            Surat.notifyDataSetChanged();
        }
        // Cleared after every completion, so the next press of play starts from errorGot 0.
        errorGot = 0;
    }
	
    /**
     * Forces the search item visible while this fragment is shown, logging when the menu or the
     * item is absent.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // menus
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.search);
            if (searchItem != null) {
                searchItem.setVisible(true);
            } else {
                Log.w(TAG, "Menu item R.id.search not found");
            }
        } else {
            Log.w(TAG, "Menu is null in onPrepareOptionsMenu");
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reports whether a player object is held, not whether it is sounding; a paused or prepared
     * player also counts.
     */
    public boolean isPlaying() {
        return mp != null;
    }

    /**
     * Frees the player and the ayat cursor when the fragment is finally destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mp != null)
            mp.release();
        if(surat != null)
            surat.close();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A single "lastRead" row is shared by all surahs. onPause also stores it before it scrolls
        // there, and onStart restores it.
        lastRead(listView.getFirstVisiblePosition());
    }

    /**
     * onResume runs after onStart, so a stored last-marked ayat here overrides the lastRead
     * position onStart applied.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(loadLast(sura_ind) == -1) {
            int y = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            int pos = (v == null) ? 0 : v.getTop();
            listView.setSelectionFromTop(y, pos);
        } else {
            // ke ayat terakhir yang ditandai
            listView.setSelection(loadLast(sura_ind));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Saves the first visible row, then reads that same value back and re-applies it with the
        // current row offset.
        lastRead(listView.getFirstVisiblePosition());
        int y = loadReaded();
        View v = listView.getChildAt(0);
        int pos = (v == null) ? 0 : v.getTop();
        listView.setSelectionFromTop(y, pos);
        // The progress dialog is dismissed and dropped, so a download finishing later sees dialog
        // as null and does not start autoplay.
        if(dialog != null){
            if (dialog.isShowing())
                dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onStart() {
        // Restores the single shared lastRead position; loadReaded returns -1 when nothing has
        // been saved.
        super.onStart();
        int y = loadReaded();
        View v = listView.getChildAt(0);
        int pos = (v == null) ? 0 : v.getTop();
        listView.setSelectionFromTop(y, pos);
    }

    // Pindah Surat
    public void moveToSurat(int a) {
        Fragment fragment = new SuratFragment();

        FragmentManager fragmentManager = null;
        if(getFragmentManager() != null)
            fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = null;
        if (fragmentManager != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        Bundle args = new Bundle();
        args.clear();
        args.putInt("id", a);

        Log.d(TAG,"pindah ke surat :"+a);

        fragmentTransaction.replace(R.id.content_frame, fragment, "SURAT");
        fragmentTransaction.addToBackStack(null);
        // Arguments must be set before the fragment is added, which commit schedules.
        fragment.setArguments(args);
        fragmentTransaction.commit();
		
        settings.edit().putString("FragName", "SURAT").apply();
    }
	
    // Putar audio ayat yang tersimpan di perangkat
    public void playSong(int surat, int ayat, Boolean play){
        String a = "";
        cont = play;
        try{
            if(surat < 10 ){
                if (ayat < 10){
                    a = "00"+surat+"00"+ayat+".mp3";
                } else if (ayat < 100){
                    a = "00"+surat+"0"+ayat+".mp3";
                } else {
                    a = "00"+surat+ayat+".mp3";
                }
            } else if (surat < 100){
                if (ayat < 10){
                    a = "0"+surat+"00"+ayat+".mp3";
                } else if (ayat < 100){
                    a = "0"+surat+"0"+ayat+".mp3";
                } else {
                    a = "0"+surat+ayat+".mp3";
                }
            } else {
                if (ayat < 10){
                    a = surat+"00"+ayat+".mp3";
                } else if (ayat < 100){
                    a = surat+"0"+ayat+".mp3";
                } else {
                    a = surat+ayat+".mp3";
                }
            }
				
            // Reciter "0" and "1" each set a storage subfolder and a base URL; any other value
            // leaves locDest and locSource as the previous call left them.
            if (Pengaturan.getMurotal(mActivity).equals("0")){
                locDest = "/alhadi/husary/";
                locSource = "https://files.recitation.example/audio/Husary_128kbps/";
            } else if (Pengaturan.getMurotal(mActivity).equals("1")) {
                locDest = "/alhadi/hudhaify/";
                locSource = "https://files.recitation.example/audio/Hudhaify_128kbps/";
            }
			
            // App-specific external storage is used when it is mounted, the internal files
            // directory otherwise, and the folder is created if missing.
            File folder = null;
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                folder = new File(mActivity.getExternalFilesDir(null), locDest);
            else
                folder = new File(mActivity.getFilesDir(), locDest);
            if (!folder.exists()) {
                folder.mkdirs();
            }
			
            String path = "";
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                path = folder+"";
            } else {
                path = mActivity.getFilesDir().getPath()+locDest;
            }
            Log.d("LOG", "PATH: " + path);
			
            String audioPath = a.replaceAll(" ", "%20");
            File myAudio = new File(path + "/" + audioPath);
			
            Log.d("LOG","myAudio:"+path + "/" + a);
            // A missing file offers the download of the whole surah rather than a single ayat.
            if (!myAudio.exists()){
                if(cont)
                    btnPlay.setImageResource(R.drawable.play);
                alertboxDownload("Unduh Audio Q. S. "+sura_ind, "Batalkan", jmlAyat, surat_id, sura_ind);
            } else {
                // reset returns the player to its idle state from whatever state it was in, so a
                // new data source can be set.
                mp.reset();
		        /* mp berjalan pada background */
                FileInputStream fis = new FileInputStream(myAudio);
                FileDescriptor fd = fis.getFD();
                // MediaPlayer allows the caller to close the descriptor as soon as setDataSource
                // returns, so the stream is closed right away.
                mp.setDataSource(fd);
                fis.close();
                mp.setOnErrorListener(this);
                mp.setOnPreparedListener(this);
                // Preparation runs in the background and onPrepared starts playback when it is
                // done.
                mp.prepareAsync();
                if(cont) {
                    btnPlay.setImageResource(R.drawable.pause);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Same file lookup as playSong but with no download prompt and no icon change, and cont is not
     * touched, so onPrepared uses whatever cont the last playSong left.
     */
    public void playSpecificSound(int surat, int ayat){
        String a = "";
        try{
            if(surat < 10 ){
                if (ayat < 10){
                    a = "00"+surat+"00"+ayat+".mp3";
                } else if (ayat < 100){
                    a = "00"+surat+"0"+ayat+".mp3";
                } else {
                    a = "00"+surat+ayat+".mp3";
                }
            } else if (surat < 100){
                if (ayat < 10){
                    a = "0"+surat+"00"+ayat+".mp3";
                } else if (ayat < 100){
                    a = "0"+surat+"0"+ayat+".mp3";
                } else {
                    a = "0"+surat+ayat+".mp3";
                }
            } else {
                if (ayat < 10){
                    a = surat+"00"+ayat+".mp3";
                } else if (ayat < 100){
                    a = surat+"0"+ayat+".mp3";
                } else {
                    a = surat+ayat+".mp3";
                }
            }
			
            if (Pengaturan.getMurotal(mActivity).equals("0")){
                locDest = "/alhadi/husary/";
                locSource = "https://files.recitation.example/audio/Husary_128kbps/";
            } else if (Pengaturan.getMurotal(mActivity).equals("1")) {
                locDest = "/alhadi/hudhaify/";
                locSource = "https://files.recitation.example/audio/Hudhaify_128kbps/";
            }
			
            File folder = null;
			
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                folder = new File(mActivity.getExternalFilesDir(null), locDest);
            else
                folder = new File(mActivity.getFilesDir(), locDest);
			
            if (!folder.exists()) {
                folder.mkdirs();
            }
			
            String path = "";
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                path = folder+"";
            } else {
                path = mActivity.getFilesDir().getPath()+locDest;
			}
            Log.d("LOG", "PATH: " + path);
			
            String audioPath = a.replaceAll(" ", "%20");
            File myAudio = new File(path + "/" + audioPath);
			
            Log.d("LOG","myAudio:"+path + "/" + a);
            if (!myAudio.exists()){
                Log.d(TAG,"audio not found!");
            } else {
                mp.reset();
		        /* mp berjalan pada background */
                FileInputStream fis = new FileInputStream(myAudio);
                FileDescriptor fd = fis.getFD();
                mp.setDataSource(fd);
                fis.close();
                mp.setOnErrorListener(this);
                mp.setOnPreparedListener(this);
                mp.prepareAsync();

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
    /** Ekstrak file zip audio **/
    public void unzip(String filename){
        try {
            File folder = null;
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                folder = new File(mActivity.getExternalFilesDir(null), locDest);
            } else {
                folder = new File(mActivity.getFilesDir(), locDest);
            }
            if (!folder.exists())
                folder.mkdirs();
            String path= folder+locDest+filename;
            String extractPath = "/alhadi/"+locDest;
            FileInputStream inputStream = new FileInputStream(path);
            ZipInputStream zipStream = new ZipInputStream(inputStream);

            ZipEntry zEntry = null;
            while ((zEntry = zipStream.getNextEntry()) != null) {
                Log.d("Unzip", "Unzipping " + zEntry.getName() + " at " + extractPath);
                // One Snackbar is shown per entry while extracting.
                Snackbar mySnackbar = Snackbar.make(view,
                        "proses extraksi file audio...", Snackbar.LENGTH_SHORT);
                mySnackbar.getView().setBackgroundColor(0xff498c64);
                mySnackbar.show();
                // An entry whose canonical path falls outside extractPath makes resolveEntry
                // throw, which lands in the catch and stops extraction.
                File entryFile = resolveEntry(extractPath, zEntry.getName());
                if (zEntry.isDirectory()) {
                    hanldeDirectory(zEntry.getName());
                } else {
                    FileOutputStream fout = new FileOutputStream(entryFile);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = zipStream.read(buffer)) != -1) {
                        bufout.write(buffer, 0, read);
                    }

                    // The entry is closed before getNextEntry moves to the next one.
                    zipStream.closeEntry();
                    bufout.close();
                    fout.close();
                }

            }
            zipStream.close();
            Log.d("Unzip", "Unzipping complete. path :  " + extractPath);
        } catch (Exception e) {
            Log.d("Unzip", "Unzipping failed");
            e.printStackTrace();
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links: with base "/a/b", entry "../c" becomes
     * "/a/c", which neither equals "/a/b" nor starts with "/a/b/", so it throws; the added
     * separator also keeps "/a/bc" from matching "/a/b".
     */
    private static File resolveEntry(String baseDir, String entryName) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        File target = new File(basePath, entryName);
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return target;
    }

    /**
     * Creates the directory named by the entry only when it is not already a directory; the mkdirs
     * result is not checked.
     */
    public void hanldeDirectory(String dir) {
        File f = new File(dir+"");
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    // ini kode untuk alertbox dan memilih menu
    public void alertboxNeutral(String note, int position, boolean checked, String bookmark, String copyMessage, String shareMessage){
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
        alert.setTitle("Silakan pilih: ");
        CharSequence[] items = {bookmark,copyMessage,shareMessage,"Play audio ayat ini"};

        alert.setItems(items, (dialog, which) -> {
            switch(which){
                case 0:// pembatas halaman
                    Log.d(TAG,"state prev : "+checked);
                    // Removing clears the ayat key, the surah-level "Q.S."+surah key and the
                    // "last"+surah key; adding ayat 5 (row 4) stores "Q.S.<sura_ind>:4" = 4,
                    // "Q.S.<sura_ind>" = <sura_ind> and "last<sura_ind>" = 4.
                    if (checked){
                        Dialog2(position);
                        ((MyCursorAdapter) listView.getAdapter()).toggleSelected(position);
                        remove(sura_ind, position);
                        removeQS(sura_ind);
                        removeLast(sura_ind);
                        Log.d(TAG,"bookmark removed!");
                    } else {
                        Dialog(position);
                        ((MyCursorAdapter) listView.getAdapter()).toggleSelected(position);
                        save(sura_ind, position);
                        saveQS(sura_ind);
                        lastItem(sura_ind, position);
                        Log.d(TAG,"bookmark "+sura_ind+":"+position+" saved!");
                    }
                    Surat.notifyDataSetChanged();
                    break;
                case 1:// copy
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The HTML note is converted to plain text and the attribution text is
                    // appended before it is copied.
                    ClipData clip = ClipData.newPlainText("", Html.fromHtml(note) + "\n\nvia Al-Qur'an Al-Hadi\n\nDownload di sini : http://get.recitation.example/android");
                    if(clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    Snackbar mySnackbar = Snackbar.make(view,
                            "teks telah di-copy", Snackbar.LENGTH_SHORT);
                    mySnackbar.getView().setBackgroundColor(0xff498c64);
                    mySnackbar.show();
			    	
                    break;
                case 2:// share
                    // Share also puts the same text on the clipboard, then opens a chooser with it
                    // as plain text.
                    ClipboardManager clipboard2 = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip2 = ClipData.newPlainText("", Html.fromHtml(note) + "\n\nvia Al-Qur'an Al-Hadi\n\nDownload di sini : http://get.recitation.example/android");
                    if(clipboard2 != null) {
                        clipboard2.setPrimaryClip(clip2);
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen share target open as its own
                    // document task.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(note) + "\n\nvia Al-Qur'an Al-Hadi\n\nDownload di sini : http://get.recitation.example/android");
                    startActivity(Intent.createChooser(shareIntent, "Share via"));			   

                    break;
                case 3:// play audio ayah
                    Log.d(TAG,"position click: "+position);

                    if (mp == null) {
			    	
                        mp = new MediaPlayer();
                        mp.setOnPreparedListener(SuratFragment.this);
                        mp.setOnCompletionListener(SuratFragment.this);
                    }
                    if(mp!=null){
                        // Row position maps to a 1-based ayat, so row 0 plays ayat 1; cont is
                        // false, so onCompletion stops after this ayat.
                        currentAudio = position+1;

                        playSong(surat_id, currentAudio, false);
                    }		

                    break;
            }
        });

        AlertDialog alert11 = alert.create();
        alert11.show();		
    }

    /**
     * Per-ayat bookmark key "Q.S.<surah>:<row>" holding the row itself; load returns -1 when the
     * key is absent.
     */
    private void save(String surah, int tpos) {
        settings.edit().putInt("Q.S."+surah+":"+tpos, tpos).apply();
    }
	
    private int load(String surah, int tpos) {
        return settings.getInt("Q.S."+surah+":"+tpos, -1);
    }
	
    private void remove(String surah, int tpos) {
        settings.edit().remove("Q.S."+surah+":"+tpos).apply();
    }
	
    /**
     * Surah-level marker key "Q.S.<surah>" holding the surah name.
     */
    private void saveQS(String surah) {
        Log.v(TAG,"Q.S."+surah);
        settings.edit().putString("Q.S."+surah, surah).apply();
    }
	
    private void removeQS(String surah) {
        Log.v(TAG,"Q.S."+surah);
        settings.edit().remove("Q.S."+surah).apply();
    }
	
    /**
     * A single key shared by every surah, holding the first visible row.
     */
    private void lastRead(int y){
        settings.edit().putInt("lastRead", y).apply();
    }
	
    private int loadReaded() {
        return settings.getInt("lastRead", -1);
    }

    /**
     * "last<surah>" holds the most recently bookmarked row of that surah, read by loadLast and
     * cleared by removeLast.
     */
    private void lastItem(String surah, int pos) {
        settings.edit().putInt("last"+surah, pos).apply();
    }
	
    private int loadLast(String surah) {
        return settings.getInt("last"+surah, -1);
    }
	
    private void removeLast(String surah) {
        settings.edit().remove("last"+surah).apply();
    }

    // Alertbox untuk pesan Unduh Audio
    public void alertboxDownload(String download, final String nagative, final int jml, final int surat_id, String sura_ind){
        final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		
        alert.setMessage("Audio belum tersedia, mohon unduh terlebih dahulu");
	
        alert.setPositiveButton(download, (dialog, id) -> {
            // The button handler already runs on the UI thread, so this block executes immediately
            // and the lists are filled before doDownload starts its thread.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    elements = new String[jml];
                    fileUrls = new ArrayList<>();
                    fileNames = new ArrayList<>();
                    for (int i = 0; i < jml; i++) {
                        int k = 1 + i;
                        if(surat_id < 10 ){
                            if (k < 10){
                                filename = "00"+surat_id+"00"+k+".mp3";
                            } else if (k < 100){
                                filename = "00"+surat_id+"0"+k+".mp3";
                            } else {
                                filename = "00"+surat_id+k+".mp3";
                            }
                        } else if (surat_id < 100){
                            if (k < 10){
                                filename = "0"+surat_id+"00"+k+".mp3";
                            } else if (k < 100){
                                filename = "0"+surat_id+"0"+k+".mp3";
                            } else {
                                filename = "0"+surat_id+k+".mp3";
                            }
                        } else {
                            if (k < 10){
                                filename = surat_id+"00"+k+".mp3";
                            } else if (k < 100){
                                filename = surat_id+"0"+k+".mp3";
                            } else {
                                filename = surat_id+k+".mp3";
                            }
                        }
				    
                        // Each URL is the current locSource followed by the same zero-padded file
                        // name playSong looks for.
                        String src = locSource;
                        Log.d("Alhadi","loc source : "+locSource);
                        String url = src+filename;
                        elements[i] = url;
                        fileUrls.add(url);
                        fileNames.add(filename);
                    }
                }
            });
			
            // The thread's posted UI updates cannot run until this handler returns, so
            // showProgress has assigned pb, text and cur_val before any of them reads those
            // fields.
            doDownload(sura_ind);
            showProgress();
		
        });
	
        // Cancel resets the play and speaker icons and toggles the footer's visibility.
        alert.setNegativeButton(nagative, (dialog, which) -> {
            if(mActivity == null)
                return;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    btnPlay.setImageResource(R.drawable.play);
                    btnAudio.setImageResource(R.drawable.speaker_off);
                    if (visibility == LinearLayout.VISIBLE){
                        visibility = LinearLayout.GONE;
                    } else {
                        visibility = LinearLayout.VISIBLE;
                    }
                    lin.setVisibility(visibility);
                }
            });
        });

        alert.show();
    }
	
    /**
     * Builds the non-cancelable progress dialog whose views the download thread updates; it is
     * stored in dialog so onPause and showError can dismiss it.
     */
    void showProgress() {
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
        dialog.setContentView(R.layout.myprogressdialog);
        dialog.setTitle("Download Progress");
	
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
	
        text = dialog.findViewById(R.id.tv1);
        text.setText("Tunggu sebentar");
        cur_val = dialog.findViewById(R.id.cur_pg_tv);
        cur_val.setText("Download dimulai...");
	
        Button btn = dialog.findViewById(R.id.batal);
	
        // Cancel closes the dialog and interrupts downloadThread, which then fetches no further file.
        btn.setOnClickListener(v -> {
            dialog.dismiss();
		    downloadThread.interrupt();
        });
	
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
	
        pb = dialog.findViewById(R.id.progress_bar);
        pb.setProgress(0);
        // The green drawable replaces the bar's default progress drawable.
        pb.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.green_progress));
    }	
	
    /**
     * Rows are 0-based, so row 4 is announced as ayat 5.
     */
    public void Dialog(int position){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle("Ayat " + (position + 1) + " telah disimpan di pembatas halaman");
        alertDialog.show();
    }

    public void Dialog2(int position){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle("Ayat " + (position + 1) + " telah dihapus dari pembatas halaman");
        alertDialog.show();
    }

    /**
     * Downloads the files one by one into the same folder playSong reads from, stopping when the
     * thread is interrupted by the cancel button or by showError.
     */
    protected void doDownload(final String surat) {
        downloadThread = new Thread() {

            public void run() {
                Log.d("LOG", "locDest 0: " + locDest);
                File folder = null;
                if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                    folder = new File(mActivity.getExternalFilesDir(null), locDest);
                }else {
                    folder = new File(mActivity.getFilesDir(), locDest);
                }

                if (!folder.exists()) {
                    IGNORE_RESULT(folder.mkdirs());
                    Log.d("LOG", "external dir created");
                }
                // downloadedFiles counts only files that answered HTTP 200 and came whole; any other answer shows the error.
                // Autoplay and the AudioStat flag happen only when every ayat succeeded. With 7 ayat and one failed request, downloadedFiles
                // stops at 6 and neither happens.
                downloadedFiles = 0;
                for (int i = 0; i < elements.length && !isInterrupted(); i++) {
                    Log.d(TAG,"i ke-: "+i+", elements.length: "+elements.length);
                    try {
                        // A new OkHttpClient and request are built for every file;
                        // try-with-resources closes each response.
                        URL url = new URL(fileUrls.get(i));

                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().url(url).get().build();
                        Call call = client.newCall(request);
                        OutputStream os = null;
                        try (Response response = call.execute()) {
                            if (response.code() == 200) {
                                InputStream inputStream = response.body().byteStream();
                                long contentLength = response.body().contentLength();

                                // The byte length of the current file becomes the progress bar
                                // maximum, and downloadedSize restarts at 0 for every file.
                                totalSize = (int) contentLength;
                                Log.d("LOG", "totalSize: " + totalSize);


                                mActivity.runOnUiThread(() -> pb.setMax(totalSize));
                                InputStream is = new BufferedInputStream(inputStream);
                                os = new FileOutputStream(folder + "/" + fileNames.get(i));
                                byte data[] = new byte[1024];
                                downloadedSize = 0;
                                int count;

                                downloadedFiles++;
                                while ((count = is.read(data)) != -1) {
                                    downloadedSize += count;
                                    os.write(data, 0, count);

                                    // One UI update is posted per 1024-byte chunk. It reads
                                    // downloadedSize and downloadedFiles when it runs, which can be later than
                                    // when it was posted.
                                    mActivity.runOnUiThread(() -> {
                                        pb.setProgress(downloadedSize);

                                        float per = ((float) downloadedSize / totalSize) * 100;
                                        cur_val.setText("Yang diunduh " + downloadedSize + "KB / " + totalSize + "KB (" + (int) per + "%)");
                                        text.setText("Mengunduh file ayat ke-" + downloadedFiles + ", dari total " + elements.length + " ayat");
                                    });

                                }
                                os.flush();
                                os.close();
                                is.close();
                            } else {
                                // A non-200 answer calls showError, which interrupts this thread,
                                // so the loop ends before the next file.
                                showError("Error : server audio Quran tidak dapat diakses. " + response.code());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A file cut off part way is closed, deleted and not counted. A cancel
                            // shows no error.
                            if (os != null) {
                                try { os.close(); } catch (IOException ignored) { }
                                IGNORE_RESULT(new File(folder + "/" + fileNames.get(i)).delete());
                                downloadedFiles--;
                            }
                            if (!isInterrupted())
                                showError("Error : masalah koneksi internet. " + e);
                        }
                        // Checked after every file: with 7 ayat the test passes only once
                        // downloadedFiles reaches 7, then the dialog is closed, ayat 1 plays with
                        // the last cont, and AudioStat is saved for the surah name passed in.
                        mActivity.runOnUiThread(() -> {
                            Log.d(TAG,"x : "+downloadedFiles+", elements.length: "+elements.length);
                            if (downloadedFiles >= elements.length) {
                                if(dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                        errorGot = 0;
                                        currentAudio = 1;
                                        playSong(surat_id, currentAudio, cont);
                                    }
                                }
                                saveAudioStat(surat, 1);
                            }
                        });
                    } catch (final MalformedURLException e) {
                        Log.d(TAG, "error1 : " + fileUrls.get(i) + " tidak ditemukan");
                        showError("Error : server audio Quran tidak dapat diakses. " + e);
                        e.printStackTrace();
                    } catch (final Exception e) {
                        showError("Error : masalah koneksi internet. " + e);
                    }
                }
            }

        };

        downloadThread.start();
    }
	
    /**
     * Stores the flag under "AudioStat<surah>", keyed by the surah name, not its number.
     */
    private void saveAudioStat(String surah, int AudioStat) {
        settings.edit().putInt("AudioStat"+surah, AudioStat).apply();
    }

    /**
     * Shows the message on the UI thread, closes the progress dialog and interrupts the download
     * thread; nothing happens without an attached activity.
     */
    void showError(final String err){
        if(mActivity == null)
            return;
        mActivity.runOnUiThread(() -> {
            // The loop runs at most once: it breaks at once when mView is null, and otherwise
            // after a single pass.
            while (!Thread.currentThread().isInterrupted()) {
                if (mView == null) {
                    break; //exit from loop.
                } else {
                    Snackbar mySnackbar = Snackbar.make(view,
                            err, Snackbar.LENGTH_SHORT);
                    mySnackbar.getView().setBackgroundColor(0xff498c64);
                    mySnackbar.show();
		    	 
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
		
                    downloadThread.interrupt();
                }
                break;
            }
        });
    }
	
    /**
     * mActivity is set only for AppCompatActivity hosts, and onCreate, the dialogs and the
     * download code all depend on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
    	   mActivity =(AppCompatActivity) context;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    	// Any configuration change delivered here requests portrait orientation.
    	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    /**
     * Takes the boolean from mkdirs or delete and does nothing with it, so those calls read as
     * deliberately ignoring their result.
     */
    private static void IGNORE_RESULT(boolean result) {
    }
}

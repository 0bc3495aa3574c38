/*
 * Shows the list of suras from the local database and lets the user open one or fetch its
 * per-verse audio. onCreateView builds each row with a cursor adapter. A row gets a bookmark badge
 * from settings, and a speaker icon chosen by whether the sura's first and last verse files are on
 * disk. Tapping the name calls moveToSurat, which swaps in SuratFragment. Tapping the speaker
 * either opens the sura with audio or, through alertboxNeutral, fills elements, elementUrls and
 * elementFileNames and then calls doDownload and showProgress. doDownload's background thread
 * writes to the dialog views that showProgress creates. Settings keys are per sura ("Q.S.", "last"
 * and "AudioStat" plus the sura name), and mActivity must be set in onAttach before onCreate reads
 * it.
 */
package wd.pkh.alhadi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.utils.HideShowIconInterface;

public class IndexFragment extends Fragment implements ViewTreeObserver.OnScrollChangedListener {

    private static final String TAG = "Al-QUR'AN AL-HADI";
    private ListView listView;
    private SimpleCursorAdapter dataAdapter;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;


    /**
     * Byte count of the file being written and its reported length. The download thread writes
     * them, and runnables posted to the UI thread read them.
     */
    int downloadedSize = 0;
    int totalSize = 0;
    /**
     * Number of files in the current batch that returned 200. It is reset to 0 at the start of
     * each doDownload run.
     */
    public int downloadedFiles;


    /**
     * Scratch names that are overwritten on every getView bind and every loop pass, so they only
     * hold the latest value.
     */
    private String filename, filename1, filename2;
    String locSource1, locSource2, locDest;
    /**
     * One URL per verse. Its length is the number of files doDownload fetches, and elementUrls and
     * elementFileNames are parallel lists indexed the same way.
     */
    private String[] elements;
    /**
     * Created in showProgress and updated from the download thread through runOnUiThread.
     */
    ProgressBar pb;
    TextView cur_val, indexlabel;
    Dialog dialog;
    private ArrayList<String> elementUrls, elementFileNames;
    TextView text;
    private String namafilenya;
    public Context context;

    protected View mView;
    private Cursor cursor;
    private DBAdapter dbHelper;
    private FragmentActivity mActivity;
    private Thread downloadThread;


    private View currentSelectView;

    /**
     * Row position to highlight in orange. -1 means no row is highlighted.
     */
    private int mSelectedItem = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((HideShowIconInterface) this.getActivity()).showBackIcon();

        final View rootView = inflater.inflate(R.layout.index, container, false);
        mView = rootView;
        context = this.getActivity();
        listView = rootView.findViewById(R.id.list_index);


        // The query runs inside a non-exclusive transaction that is marked successful and ended in
        // finally, so it is closed even if fetchAllSura throws.
        dbHelper = DBAdapter.getInstance(Alhadi.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransactionNonExclusive();

        try {
            if (cursor != null)
                cursor.close();
            cursor = dbHelper.fetchAllSura(db);
            // onCreateView runs on the UI thread, so runOnUiThread executes this Runnable at once.
            // An empty result either copies the bundled database or queries again. Either way the
            // adapter below is built from whatever cursor holds after this block.
            if (cursor != null && cursor.getCount() == 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!dbHelper.DataBaseisExist()) {
                            try {
                                dbHelper.copyDataBase();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            cursor = dbHelper.fetchAllSura(db);
                        }
                    }
                });
            }


            db.setTransactionSuccessful();
        } finally {

            db.endTransaction();
        }

        String[] from = new String[]{"_id", "nama_indonesia", "nama_arabic"};
        int[] to = new int[]{R.id.noayat, R.id.sura, R.id.arab};


        // The from/to mapping covers three columns, but getView below fills every field by hand
        // and also reads the "ayas" column.
        dataAdapter = new SimpleCursorAdapter(mActivity, R.layout.row_indeks, cursor, from, to, 0) {

            @Override
            public View getView( int position, View convertView, ViewGroup parent) {

                final ViewHolder holder;
                View view;

                // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs
                // only when a row view is first inflated.
                if (convertView == null) {
                    view = mActivity.getLayoutInflater().inflate(R.layout.row_indeks, null);
                    holder = new ViewHolder();
                    holder.bookmark = view.findViewById(R.id.bookmark);
                    holder.audio = view.findViewById(R.id.audio);
                    holder.arab = view.findViewById(R.id.arab);
                    holder.sura = view.findViewById(R.id.sura);
                    holder.noAyat = view.findViewById(R.id.noayat);
                    holder.layoutsurat = view.findViewById(R.id.layoutsurat);
                    view.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                    view = convertView;
                }

                // Ubah warna latar belakang view baris yang dipilih
                if (position == mSelectedItem)
                    view.setBackgroundColor(mActivity.getResources().getColor(R.color.orange));
                else if (position % 2 == 0)
                    view.setBackgroundColor(Color.parseColor("#F3FFE5"));
                else
                    view.setBackgroundColor(Color.parseColor("#D2E4AA"));


                // For a cursor adapter, the item at a position is the shared cursor moved to that
                // row, so the reads below come from this row.
                Cursor mcur = (Cursor) listView.getItemAtPosition(position);


                final String mNoAyat = mcur.getString(mcur.getColumnIndexOrThrow("_id"));
                final String mSura = mcur.getString(mcur.getColumnIndexOrThrow("nama_indonesia"));
                final String mArab = mcur.getString(mcur.getColumnIndexOrThrow("nama_arabic"));

                holder.arab.setText(mArab);
                holder.sura.setText(mSura);
                holder.noAyat.setText(mNoAyat);

                final String mLastAyat = mcur.getString(mcur.getColumnIndexOrThrow("ayas"));

                // Both the sura number and its verse count are parsed from strings. A non-numeric
                // value would throw NumberFormatException here.
                int suraNumber = Integer.parseInt(mNoAyat);
                int lastAyatNumber = Integer.parseInt(mLastAyat);

                // loadQS returns "" when no bookmark is stored, so the badge shows only for the
                // sura whose name was saved. loadLast defaults to -1, so the displayed number is
                // the stored value plus one, for example stored 4 shows 5.
                String ayaterkhir = loadQS(mSura);
                final int terakhir = loadLast(mSura) + 1;

                // Nama file audio ayat pertama dan terakhir, nomor surat dan ayat dipad 3 digit
                if (suraNumber < 10) {
                    filename1 = "00" + suraNumber + "001.mp3";

                    if (lastAyatNumber < 10) {
                        filename2 = "00" + suraNumber + "00" + (lastAyatNumber) + ".mp3";

                    } else if (lastAyatNumber < 100) {
                        filename2 = "00" + suraNumber + "0" + (lastAyatNumber) + ".mp3";

                    } else {
                        filename2 = "00" + suraNumber + lastAyatNumber + ".mp3";
                    }
                } else if (suraNumber < 100) {
                    filename1 = "0" + suraNumber + "001.mp3";

                    if (lastAyatNumber < 10) {
                        filename2 = "0" + suraNumber + "00" + (lastAyatNumber) + ".mp3";

                    } else if (lastAyatNumber < 100) {
                        filename2 = "0" + suraNumber + "0" + (lastAyatNumber) + ".mp3";

                    } else {
                        filename2 = "0" + suraNumber + lastAyatNumber + ".mp3";
                    }
                } else {
                    filename1 = suraNumber + "001.mp3";
                    if (lastAyatNumber < 10) {
                        filename2 = suraNumber + "00" + (lastAyatNumber) + ".mp3";
                    } else if (lastAyatNumber < 100) {
                        filename2 = suraNumber + "0" + (lastAyatNumber) + ".mp3";
                    } else {
                        filename2 = suraNumber + lastAyatNumber + ".mp3";
                    }
                }


                File folder;
                // The folder is chosen by the same rule doDownload uses, so the icon reflects the
                // files that the download writes.
                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                    folder = new File(mActivity.getExternalFilesDir(null), locDest);
                } else {
                    folder = new File(mActivity.getFilesDir(), locDest);
                }

                if (!folder.exists()) {
                    IGNORE_RESULT(folder.mkdirs());
                }

                final File mp3filelatih1 = new File(folder + "/" + filename1);
                final File mp3filelatih2 = new File(folder + "/" + filename2);

                    // Only when both the first and the last verse files exist is the sura marked
                    // as having audio (AudioStat 1). One file or none shows the plain speaker and
                    // stores 0. saveAudioStat commits synchronously on every bind.
                    if (mp3filelatih1.exists() && mp3filelatih2.exists()) {
                        holder.audio.setBackgroundResource(R.drawable.speaker_on);
                        saveAudioStat(mSura, 1);
                    } else if (!mp3filelatih1.exists() && !mp3filelatih2.exists()) {
                        holder.audio.setBackgroundResource(R.drawable.speaker);
                        saveAudioStat(mSura, 0);
                    } else {
                        holder.audio.setBackgroundResource(R.drawable.speaker);
                        saveAudioStat(mSura, 0);
                    }


                // ayaterkhir equals mSura only when a bookmark was stored for this exact sura
                // name. Otherwise the text and background are cleared, so a recycled row does not
                // keep another sura's badge.
                if (ayaterkhir.equals(mSura)) {
                    holder.bookmark.setBackgroundResource(R.drawable.bookmark);
                    holder.bookmark.setText(Integer.toString(terakhir));
                } else {
                    holder.bookmark.setText("");
                    holder.bookmark.setBackgroundResource(0);
                }


                holder.audio.setOnClickListener(v -> {
                    // Tambahkan listener klik pada views
                    if (loadAudioStat(mSura) == 1) {
                        moveToSurat(Integer.parseInt(mNoAyat), mSura, "yes");
                    } else {
                        alertboxNeutral("Masuk ke surat " + mSura, "unduh Audio Q. S. " + mSura, Integer.parseInt(mLastAyat), suraNumber, mSura);
                    }

                    //Firebase analytics
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Audio Surat yang diklik: " + mSura);
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                });

                //Klik di nama surat buat mindah activity
                holder.layoutsurat.setOnClickListener(v -> {
                    Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                    Integer id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String sura = cursor.getString(cursor.getColumnIndexOrThrow("nama_indonesia"));
                    moveToSurat(id, sura, "no");

                    //Firebase analytics
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Surat yang dibuka: " + sura);
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    // The selection is stored by position, and notifyDataSetChanged redraws every
                    // row, so the previously highlighted row falls back to its alternating color.
                    mSelectedItem = position;
                    holder.layoutsurat.setBackgroundColor(getResources().getColor(R.color.orange));
                    dataAdapter.notifyDataSetChanged();
                });

                return view;

            }

        };


        // These scroll calls run before the adapter is attached. The posted Runnable below runs
        // after layout, when child views exist, and getChildAt(0) is null if the list is empty.
        listView.smoothScrollToPositionFromTop(0, 0, 500);
        listView.setSelectionAfterHeaderView();
        listView.smoothScrollToPosition(0);
        listView.setSelected(true);

        listView.setScrollingCacheEnabled(true);
        listView.setFastScrollEnabled(true);
        listView.setItemsCanFocus(true);
        listView.setAdapter(dataAdapter);
        listView.post(() -> {
            listView.setSelection(0);
            View firstChild = listView.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
        });

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        context = this.getActivity();

        // The scroll to the top is repeated once the view hierarchy is in place.
        listView.smoothScrollToPositionFromTop(0, 0, 500);
        listView.setSelectionAfterHeaderView();
        listView.smoothScrollToPosition(0);

    }

    // ViewHolder untuk mempercepat proses looping in adapter
    private static class ViewHolder {
        TextView bookmark;
        TextView noAyat;
        TextView arab;
        TextView sura;
        RelativeLayout layoutsurat;
        ImageButton audio;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        this.elements = null;
        this.elementUrls = new ArrayList<>();
        this.elementFileNames = new ArrayList<>();

        // Memulai Firebase analytics
        this.downloadedFiles = 0;
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
        params.putString("Halaman", "Index Quran");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // mActivity is already set here because onAttach runs before onCreate.
        Log.d(TAG, "Pengaturan value : " + Pengaturan.getMurotal(mActivity));

        //Pilih lokasi audio
        if (Pengaturan.getMurotal(mActivity).equals("0")) {
            //Husary
            locDest = "/alhadi/husary/";
            locSource1 = "https://files.audio-host.example/audio/Husary_128kbps/";
            locSource2 = "http://www.everyayah.com/data/Husary_128kbps/zips/";
        } else if (Pengaturan.getMurotal(mActivity).equals("1")) {
            //Hudhaify
            locDest = "/alhadi/hudhaify/";
            locSource1 = "https://files.audio-host.example/audio/Hudhaify_128kbps/";
            locSource2 = "http://www.everyayah.com/data/Hudhaify_128kbps/zips/";

        }

        // The preferences file is named after TAG, and every per-sura key read and written in this
        // fragment lives in it.
        settings = mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        editor = settings.edit();
        settings.edit().putString("FragName", "INDEX").apply();


    }

    //Buka halaman surat
    public void moveToSurat(int mNoAyat, String sura, String audioaktif) {

        dataAdapter.notifyDataSetChanged();

        SuratFragment suratFragment = new SuratFragment();

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.clear();

        bundle.putInt("id", mNoAyat);
        bundle.putString("sura", sura);
        bundle.putString("AUDIOAKTIF", audioaktif);

        Bundle params = new Bundle();
        params.putInt(FirebaseAnalytics.Param.ITEM_ID, 1);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sura);
        Log.d(TAG, "pindah ke surat :"+mNoAyat);

        // The arguments are set before commit, which is when the transaction runs. The back stack
        // entry makes Back return to this list. commitAllowingStateLoss lets the commit go through
        // even after the activity state was saved, at the cost of that transaction not being kept.
        fragmentTransaction.replace(R.id.content_frame, suratFragment, "SURAT");
        suratFragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

        // The same values are written to settings as separate apply calls, with FragName switched
        // from INDEX to SURAT.
        settings.edit().putString("FragName", "SURAT").apply();
        settings.edit().putInt("surat_id", mNoAyat).apply();
        settings.edit().putString("sura", sura).apply();
        settings.edit().putString("AUDIOAKTIF", audioaktif).apply();


    }



    //Ini nyampe surat kemana cara tau ayat terakhir yang diklik
    private String loadQS(String key) {
        return settings.getString("Q.S." + key, "");
    }


    /**
     * Returns -1 when no last verse is stored, which getView shows as 0.
     */
    private int loadLast(String key) {
        return settings.getInt("last" + key, -1);
    }

    /**
     * Uses commit, so the write finishes before the call returns.
     */
    private void saveAudioStat(String key, int aktif) {
        editor.putInt("AudioStat" + key, aktif).commit();
    }

    private int loadAudioStat(String key) {
        return settings.getInt("AudioStat" + key, -1);
    }


    /**
     * Shows a two-button choice. ayatCount is the verse count and suraNumber is the sura number. The
     * positive button opens the sura without audio. The negative button builds one URL per verse
     * and starts the download.
     */
    public void alertboxNeutral(String pertanyaan1, String pertanyaan2, int ayatCount, int suraNumber, String surat) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Silahkan pilih :");

        // When the first button is clicked
        builder.setPositiveButton(pertanyaan1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The sura number is passed as the id that SuratFragment receives.
                moveToSurat(suraNumber, surat, "no");
            }
        });

        // When second one is clicked
        builder.setNegativeButton(pertanyaan2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // onClick runs on the UI thread, so this Runnable runs immediately, and the three
                // lists are complete before doDownload reads them below.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IndexFragment.this.elements = new String[ayatCount];
                        IndexFragment.this.elementUrls = new ArrayList<String>();
                        IndexFragment.this.elementFileNames = new ArrayList<String>();

                        // position is 1-based. Example: sura 1 with 7 verses yields 001001.mp3 up
                        // to 001007.mp3, each appended to locSource1.
                        for (int i = 0; i < ayatCount; i++) {
                            int position = i + 1;


                            if (suraNumber < 10) {
                                if (position < 10) {
                                    IndexFragment.this.filename = "00" + suraNumber + "00" + position + ".mp3";

                                } else if (position < 100) {
                                    IndexFragment.this.filename = "00" + suraNumber + "0" + position + ".mp3";

                                } else {
                                    IndexFragment.this.filename = "00" + suraNumber + position + ".mp3";
                                }
                            } else if (suraNumber < 100) {
                                if (position < 10) {
                                    IndexFragment.this.filename = "0" + suraNumber + "00" + position + ".mp3";

                                } else if (position < 100) {
                                    IndexFragment.this.filename = "0" + suraNumber + "0" + position + ".mp3";

                                } else {
                                    IndexFragment.this.filename = "0" + suraNumber + position + ".mp3";
                                }
                            } else {
                                if (position < 10) {
                                    IndexFragment.this.filename = suraNumber + "00" + position + ".mp3";

                                } else if (position < 100) {
                                    IndexFragment.this.filename = suraNumber + "0" + position + ".mp3";

                                } else {
                                    IndexFragment.this.filename = suraNumber + position + ".mp3";
                                }
                            }
                            Log.d("Alhadi", "loc source : " + locSource1);
                            String url = locSource1 + IndexFragment.this.filename;
                            IndexFragment.this.elements[i] = url;
                            IndexFragment.this.elementUrls.add(url);
                            IndexFragment.this.elementFileNames.add(IndexFragment.this.filename);

                        }
                    }
                });


                // The thread starts before showProgress assigns the dialog and its views.
                doDownload(surat);
                IndexFragment.this.showProgress();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataAdapter.notifyDataSetChanged();
                    }//end of run
                });

            }
        });
        builder.show();

    }


    /**
     * Downloads the files one after another on a new thread, into the same folder that getView
     * checks. A response other than 200 writes no file, does not advance downloadedFiles and shows
     * the error. The dialog closes and AudioStat is saved only when downloadedFiles reaches
     * elements.length, which means every file returned 200.
     */
    protected void doDownload(final String surat) {
        // The file loop runs on its own thread because call.execute blocks. Every view update is
        // posted back through mActivity.runOnUiThread.
        downloadThread = new Thread() {


            public void run() {

                File folder;

                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {

                    folder = new File(mActivity.getExternalFilesDir(null), locDest);

                } else {
                    folder = new File(mActivity.getFilesDir(), locDest);
                }

                if (!folder.exists()) {
                    IGNORE_RESULT(folder.mkdirs());
                    Log.d("LOG", "external dir created");
                }

                IndexFragment.this.downloadedFiles = 0;
                // isInterrupted is checked before each file, so the cancel button in showProgress
                // stops the batch at the next file boundary.
                for (int i = 0; i < elements.length && !isInterrupted(); i++) {

                    URL url;

                    try {
                        url = new URL(elementUrls.get(i));
                        IndexFragment.this.namafilenya = elementFileNames.get(i);

                        // A new OkHttpClient is built for each file. try-with-resources closes the
                        // Response whether the body is read fully or not.
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().url(url).get().build();
                        Call call = client.newCall(request);


                        OutputStream outputStream = null;
                        try (Response response = call.execute()) {

                            if (response.code() == 200) {
                                InputStream inputStream = response.body().byteStream();


                                long responseTotalSize = response.body().contentLength();
                                // The reported length is narrowed to int and becomes the progress
                                // bar maximum for this file.
                                totalSize = (int) responseTotalSize;
                                Log.d("LOG", "totalSize: " + totalSize);
                                mActivity.runOnUiThread(() -> pb.setMax(totalSize));


                                BufferedInputStream inputStreamBuff = new BufferedInputStream(inputStream);
                                outputStream = new FileOutputStream(folder + "/" + elementFileNames.get(i));
                                byte[] buffer = new byte[1024];
                                int bufferLength;

                                downloadedSize = 0;
                                // The counter moves up when a 200 response arrives, before any
                                // bytes are read, so the text shows the ordinal of the file being
                                // written, for example 3/7 while the third file downloads.
                                IndexFragment.this.downloadedFiles++;


                                while ((bufferLength = inputStreamBuff.read(buffer)) != -1) {

                                    downloadedSize += bufferLength;
                                    outputStream.write(buffer, 0, bufferLength);

                                    // Example: 512 bytes read of 2048 gives a per value of 25.
                                    final float per = ((float) downloadedSize / totalSize) * 100;
                                    // setText Counter Text View
                                    mActivity.runOnUiThread(() -> {
                                        pb.setProgress(downloadedSize);
                                        cur_val.setText("Yang diunduh " + (downloadedSize) + "KB / " + totalSize + "KB (" + (int) per + "%)");
                                        text.setText("Mengunduh file " + namafilenya + ", " + downloadedFiles + "/" + elements.length);
                                        for (int ix = 0; ix < 10000000; ix++) {
                                        }
                                    });

                                }//end of while ((bufferLength

                                // The stream is flushed and closed after the last read. The cursor
                                // list is refreshed below, so the speaker icon can change.
                                outputStream.flush();
                                outputStream.close();
                                inputStreamBuff.close();

                            } else {
                                showError("Error : server audio al-hadi tidak dapat diakses " + response.code());
                            }//end of if
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A file cut off part way is closed and deleted, so it is not taken
                            // for a whole one. A cancel shows no error.
                            if (outputStream != null) {
                                try { outputStream.close(); } catch (IOException ignored) { }
                                IGNORE_RESULT(new File(folder + "/" + elementFileNames.get(i)).delete());
                            }
                            if (!isInterrupted())
                                showError("Error : masalah koneksi internet " + e);
                        }//end of try


                        // Runs after every file, whatever its outcome. The list is redrawn, and
                        // completion is tested against elements.length.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataAdapter.notifyDataSetChanged();

                                if (IndexFragment.this.downloadedFiles >= elements.length) {
                                    try {
                                        // The sura is marked as downloaded only if the dialog is
                                        // still showing. After a cancel or a showError dismissal,
                                        // the count can still reach the total but AudioStat is not
                                        // saved here.
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            saveAudioStat(surat, 1);
                                        }
                                    } catch (Exception e) {
                                    } finally {
                                        // Setting the dialog to null makes later checks in this
                                        // thread and in onDestroy skip it.
                                        dialog = null;
                                    }
                                }//end of if terakhir
                            }//end of void
                        });// end of runOnUiThread

                    } catch (MalformedURLException e) {
                        // new URL() failed
                        Log.d("Al-QUR'AN AL-HADI", "error1 : " + elementUrls.get(i) + " tidak ditemukan");
                        showError("Error : server audio al-hadi tidak dapat diakses" + e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        showError("Error : masalah koneksi internet " + e);
                    }

                }// end for
            }// end of run

        };
        downloadThread.start();

    }//end of doDownload


    /**
     * Does nothing if the fragment was never attached. If mView is null, it only fetches the view
     * and returns, and this message is not shown. Otherwise the loop body runs once, because the
     * break ends it.
     */
    void showError(final String err) {
        // mActivity is null before onAttach, so errors that arrive then are dropped.
        if (IndexFragment.this.mActivity == null)
            return;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if (mView == null) {
                        mView = IndexFragment.this.getView();
                        return;
                    } else {
                        Snackbar snackBar = Snackbar.make(mView, err, Snackbar.LENGTH_LONG);
                        snackBar.getView().setBackgroundColor(0xff498c64);
                        snackBar.show();

                        // An error closes the progress dialog, but the download thread is not
                        // interrupted and goes on with the remaining files.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        break;
                    }
                }
            }


        });
    }//end of showEr



    /**
     * Empty implementation of the scroll listener interface.
     */
    public void onScrollChanged() {

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "called onDestroy");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        this.mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change locks the activity back to portrait.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    void showProgress() {
        // The dialog can be closed only by its cancel button, because back and outside touches are
        // disabled. FLAG_NOT_TOUCH_MODAL lets touches outside its window reach the windows behind
        // it.
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.myprogressdialog);
        dialog.setTitle("Download Progress");

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCancelable(false);

        // text, cur_val and pb are the fields that the download thread's UI runnables write to.
        text = dialog.findViewById(R.id.tv1);
        text.setText("Tunggu sebentar");


        cur_val = dialog.findViewById(R.id.cur_pg_tv);
        cur_val.setText("Download dimulai...");
        pb = dialog.findViewById(R.id.progress_bar);

        Button btnCancel = dialog.findViewById(R.id.batal);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog and interrupting the thread stops the loop before its next
                // file. The open file can still finish writing, and the IOException path skips
                // showError once interrupted.
                dialog.dismiss();
                downloadThread.interrupt();
            }
        });

        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Portrait is locked while the dialog is up.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        pb.setProgress(0);
        pb.setProgressDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.green_progress));


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search action for this screen, and logs when the menu or the item is absent.
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.search);
            if (searchItem != null) {
                searchItem.setVisible(false);
            } else {
                Log.w(TAG, "Menu item R.id.search not found");
            }
        } else {
            Log.w(TAG, "Menu is null in onPrepareOptionsMenu");
        }
        super.onPrepareOptionsMenu(menu);
    }
    /**
     * Takes a boolean result such as that of mkdirs or delete and discards it.
     */
    private static void IGNORE_RESULT(boolean result) {
    }
}

package wd.pkh.alhadi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.utils.Mp3Filter;
import wd.pkh.alhadi.utils.Mp3Manager;
import wd.pkh.alhadi.utils.MyNotification;

public class AudioPlayerMurotal extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		AdapterView.OnItemLongClickListener { //implements implementasi interface pada java
	private MyNotification mNotificationHelper; //untuk pembuatan notifikasi pada statusbar android
	private DBAdapter dbHelper;
	private Cursor cur, cursor; // cursor untuk pengambilan data

	// Progress Dialog
	private ProgressDialog pDialog;

	// Progress dialog type (0 - for Horizontal progress bar)
	public static final int progress_bar_type = 0;

	// Sound dan TAG
	public ArrayList<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
	private MediaPlayer mp = new MediaPlayer();

	private Handler mHandler = new Handler();

	/**
	 * Computed once when the class loads. The download tasks build the same directory separately,
	 * so both must change together.
	 */
	private static final String MEDIA_PATH = new String(Environment
			.getExternalStorageDirectory() + "/alhadi/murotal/"); // alamat file audio yang sudah didownload

	public static final String LOG_TAG = "Alquran Alhadi"; // log tag ini, akan digunakan sebagai identitas bahwa
															// yang ditampilkan dilogcat berasal dari kelas
															// ini
	private int current = 0; //untuk update timer yang ditampilkan
	private boolean running = true;
	private int duration = 0;

	/**
	 * Only read through getSelectedPosition. mSelectedItem is what getView compares against, and
	 * -1 means no row is highlighted.
	 */
	private int selectedPos = -1;
	private ListView listView;

	private SimpleCursorAdapter ListAudio;
	private ViewHolder holder;
	private SeekBar mSeekBarPlayer;
	private ImageButton btnPlay;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private TextView mMediaTime; // Menyatakan durasi musik
	private TextView TitlePlay; //Menyatakan judul musik yang dimainkan

	/**
	 * Serves both as an index into audioList and as a list row position. That only holds because
	 * updateKonten builds row i from audioList.get(i).
	 */
	private int currentSongIndex = 0;
	private int mSelectedItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setTitle(R.string.app_name);
		setContentView(R.layout.rec_list); // menunjuk ke layout rec_list

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.window_title_rec);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		mNotificationHelper = new MyNotification(getApplicationContext()); // membuat notification baru
		mNotificationHelper.createNotification("");

		listView = findViewById(R.id.listaudio);
		listView.setOnItemLongClickListener(this);
		// A ListView keeps one long-click listener, so this one replaces the activity set just
		// above. The activity's own onItemLongClick is therefore not what this list calls.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			                               int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				String data  = cursor.getString(cursor.getColumnIndexOrThrow("namaaudio"));

				ListView lv = (ListView)parent;
  				Log.d("Al-Hadi","nilai :"+lv.getCheckedItemPositions().get(position));
				
				// The third argument becomes the positive button, which re-downloads. The fourth
				// becomes the negative button, which deletes. Returning true consumes the long
				// press.
				alertboxMurotal("", position, "Download ulang audio "+data, "Hapus file audio "+data);
				return true;
			}
		});

		getOverflowMenu();
		// The buttons, TitlePlay and the player are assigned below this call. getView uses them
		// only when rows are drawn, which happens after onCreate returns.
		updateAudioList();

		btnPlay = findViewById(R.id.play_player);
		btnNext = findViewById(R.id.next_player);
		btnPrevious = findViewById(R.id.prev_player);

		mSeekBarPlayer = findViewById(R.id.seek_bar);
		mMediaTime = findViewById(R.id.mediaTime);
		TitlePlay = findViewById(R.id.titleplay);
		mMediaTime.setText("");
		TitlePlay.setText("");

		mp = new MediaPlayer(); // menyiapkan mp3
		mp.setOnPreparedListener(this); //Ketika musik telah siap diplay dan di klik, maka akan dikerjakan pada procedure ini
		mp.setOnCompletionListener(this); //Ketika musik automatis berhenti, maka Next song akan otomatis loading

		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (audioList.isEmpty()) { // nothing is downloaded yet, so there is no list
					return;
				}
				if (mp.isPlaying()) { // Jika musik lagi play, dan tombol ditekan, maka musik akan pause
					if (mp != null) {
						mp.pause(); //mematikan sesaat audio MediaPlayer mp
					} else { //logic kalau tidak akan mainkan yang pertama
						playSong(0);
					}
					
					//ketika dipause, maka set mSelectedItem 
					mSelectedItem = -1;
					btnPlay.setImageResource(R.drawable.play_bottom); //ganti background player menjadi play
					// holder points at whichever row getView built last, so only that row's icon
					// changes here.
					holder.playrec
							.setImageResource(R.drawable.play_rr_button); //set play button pada background list audio
				} else { // Jika musik sedang dipause, mainkan kembali musik tersebut.
					if (mp != null) {
						mp.start(); //memainkan musik
						updateProgressBar();
						
						//ketika diplay, maka set mSelectedItem 
						mSelectedItem = getSelectedPosition();
						getSelectedPosition();

						btnPlay.setImageResource(R.drawable.pause);
					} else {
						mSelectedItem = -1;
					}
					holder.playrec
							.setImageResource(R.drawable.stop_rr_button);
				}
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps to the first track after the last one. Does nothing while audioList is
				// empty, since there is no track to play.
				if (audioList.isEmpty()) {
					return;
				}
				if (currentSongIndex < (audioList.size() - 1)) { //logic jika sudah di posisi terakhir, audio akan kembali ke posisi pertama
					playSong(currentSongIndex + 1);
					currentSongIndex = currentSongIndex + 1;
				} else {
					playSong(0);
					currentSongIndex = 0;
				}

				mSelectedItem = currentSongIndex;
				// Redrawing lets getView move the highlight, title and notification to
				// mSelectedItem.
				ListAudio.notifyDataSetChanged();
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (audioList.isEmpty()) {
					return;
				}
				if (currentSongIndex > 0) {
					playSong(currentSongIndex - 1);
					currentSongIndex = currentSongIndex - 1;
				} else {
					// Wraps to the last track when moving back from the first one.
					playSong(audioList.size() - 1); //logic artinya kalau posisi sudah di awal, maka posisi audio akan masuk ke posisi terakhir
					currentSongIndex = audioList.size() - 1;
				}

				mSelectedItem = currentSongIndex;
				ListAudio.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds one list row per database row, with columns _id, namaaudio, duration and location.
	 * The location column is later read by the delete action.
	 */
	public void updateKonten() { //pengisian data di list audio
		
		File filemp3 = new File(MEDIA_PATH); // membuat objek file dari alamat path
		if (cur != null) { // the former rebuild's cursor and helper
			cur.close();
			dbHelper.close();
		}
		dbHelper = new DBAdapter(this); //membuat objek dbHelper baru
		SQLiteDatabase db = dbHelper.getReadableDatabase(); //menginisiasi database sqlite 
		// Nothing is written, so ending without setTransactionSuccessful only rolls back an empty
		// transaction.
		db.beginTransaction(); // memulai transaksi
		try { // pengambilan data dari databases, agar tiap urutan
			cur = dbHelper.fetchAllSura(db);
		} finally {
			db.endTransaction();
		}

		final String[] columns = new String[] { "_id", "namaaudio", "duration",
				"location" };
		// CursorAdapter requires a column named "_id", so that column must stay first in this list.
		// It holds the surah's row in sura (n for n.mp3), which the re-download reads.
		final MatrixCursor mProdCur = new MatrixCursor(columns);
		startManagingCursor(mProdCur);

		Mp3Manager mp3Manager = new Mp3Manager();
		audioList = mp3Manager.getPlayList();

		int i = 0;
		String duration = "";
		String songPath = "";
		// listFiles() returns null when the directory is missing or unreadable. updateAudioList
		// then ends in the download prompt.
		if(filemp3.listFiles() == null){
			updateAudioList();
		}else{

			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						final String name = cur.getString(cur
								.getColumnIndex("nama_indonesia"));
						// A surah gets a row only when the next file in audioList is its own
						// (n.mp3 belongs to sura row n).
						if (i == audioList.size() || !audioList.get(i).get("songPath")
								.endsWith("/" + cur.getPosition() + ".mp3")) {
							continue;
						}

						if (filemp3.listFiles(new Mp3Filter()).length > 0) {

							Arrays.sort(filemp3.listFiles(new Mp3Filter()),
					                new Comparator<File>() {
					                    @Override
					                    public int compare(File f1, File f2) {
					                        return extractNumber(f1.getName()) - extractNumber(f2.getName());
					                    };

					                    private int extractNumber(String name) {
					                        int i = 0;
					                        try {
												String parts[] = name.split("\\.");
												
					                            i = Integer.parseInt(parts[0]); //Peringatan ketika nama file susah diurutkan, maka nama file pakai angka
					                            Log.d("Alhadi","extract num : "+parts[0]);
					                        } catch(Exception e) {
					                            i = 0; // if filename does not match the format
					                                      // then default to 0
					                        }
					                        return i;
					                    }
					                });

							MediaMetadataRetriever mp3file = new MediaMetadataRetriever(); //membaca metadata audio

							if (audioList.get(i) != null) {
								mp3file.setDataSource(audioList.get(i)
										.get("songPath"));
								// The duration metadata is a millisecond string. For example,
								// 3723000 ms gives 1 h, 2 min, 3 s, shown as "01:02:03". The hours
								// wrap at 24.
								long dur = Long.parseLong(mp3file
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

								long seconds = (dur / 1000) % 60;
								long minutes = (dur / (60 * 1000)) % 60;
								long hours = (dur / (60 * 60 * 1000)) % 24;
								duration = String.format("%02d:%02d:%02d",
										hours, minutes, seconds);

								try {
									mp3file.release();
								} catch (IOException e) {
									throw new RuntimeException(e);
								}
							}
						}

						// Row i takes its path and duration from audioList at the same index,
						// while its name comes from the database row of that file's surah.
						songPath = audioList.get(i).get("songPath");
						mProdCur.addRow(new Object[] { cur.getPosition(), name, duration, songPath });
						i++;
					} while (cur.moveToNext());
				}
			}
		}

		// SimpleCursorAdapter pairs this array with columns by index, so only "_id" and
		// "namaaudio" are bound, into the title and the duration views. getView then overwrites
		// both texts with namaaudio and duration.
		int[] views = { R.id.titleaudio, R.id.duration };

		ListAudio = new SimpleCursorAdapter(this, R.layout.rec_item, mProdCur,
				columns, views, 0) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View row = super.getView(position, convertView, parent);

				Cursor cursor = (Cursor) listView.getItemAtPosition(position);
				String namaaudio = cursor.getString(cursor
						.getColumnIndexOrThrow("namaaudio"));
				String duration = cursor.getString(cursor
						.getColumnIndexOrThrow("duration"));

				holder = new ViewHolder();
				holder.namasurat = row.findViewById(R.id.titleaudio);
				holder.namasurat.setText(namaaudio);
				holder.durasi = row.findViewById(R.id.duration);
				holder.playrec = row.findViewById(R.id.playRec);
				holder.durasi.setText(duration);

				// Drawing the selected row also updates the title bar text and the status bar
				// notification.
				if (position == mSelectedItem) {
					row.setBackgroundResource(R.drawable.background_list_radio_active);
					holder.playrec
							.setImageResource(R.drawable.stop_rr_button);
					holder.namasurat.setTextColor(getResources().getColor(
							R.color.pitch_black));
					TitlePlay.setText(namaaudio);
					mNotificationHelper.createNotification(namaaudio);
				} else {
					row.setBackgroundResource(R.drawable.background_list_radio);
					holder.playrec.setImageResource(R.drawable.play_rr_button);
					holder.namasurat.setTextColor(getResources().getColor(
							R.color.abuabu));
				}
				row.setLongClickable(true);

				// While any track is playing, this button pauses it and clears the highlight.
				// Otherwise it plays this row's track and highlights the row.
				holder.playrec.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mp.isPlaying()) {
							if (mp != null) {
								mp.pause();
								mSelectedItem = -1;
								setSelectedPosition(-1);
							}
						} else {
							if (mp != null) {
								currentSongIndex = position;
								Log.d(LOG_TAG, "Posisi : " + currentSongIndex);
								playSong(currentSongIndex); //mainkan lagu berdasarkan posisi tertentu

								mSelectedItem = position;
								setSelectedPosition(position);
							}
						}
						ListAudio.notifyDataSetChanged();
					}
				});

				row.setTag(holder);
				return row;
			}
		};
		
		listView.setAdapter(ListAudio);
		listView.setFastScrollEnabled(true);
		listView.setScrollingCacheEnabled(false);
		// Multiple choice mode is what makes getCheckedItemPositions() return a map in the
		// long-click handlers. In the default none mode it returns null.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setSelected(true);
		listView.setSelector(R.drawable.background_radio_active);
		listView.setLongClickable(true);
	}

	/**
	 * Shows the download prompt when the directory is missing or holds no mp3 files. Otherwise it
	 * rebuilds the list.
	 */
	public void updateAudioList() {
		File filemp3 = new File(MEDIA_PATH);
		if(filemp3.listFiles() == null){
			alertboxNeutral("ya", "tidak");
		}else if(filemp3.listFiles(new Mp3Filter()).length == 0){
			alertboxNeutral("ya", "tidak");
		}else{
			updateKonten();
		}
	}

	/**
	 * File.delete reports failure by returning false, which is ignored here. The list rows come
	 * from the MatrixCursor built in updateKonten, so only a rebuild there drops the deleted
	 * entry.
	 */
	public void datadelete(String path) throws FileNotFoundException {
		try {
			// delete the original file
			new File(path).delete();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ListAudio.notifyDataSetChanged(); // pemberitahuan perubahan
														// data pada listview
				}
			});

		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
	}

	public void playSong(int songIndex) //mainkan lagu dengan posisi tertentu
	{
		try {
			Log.d(LOG_TAG, "song index play : " + songIndex);
			// setDataSource is only legal on an idle player, so a player that already held a track
			// must be reset first.
			mp.reset(); // clear previous loaded source
			mp.setDataSource(audioList.get(songIndex).get("songPath")); // dengan
																		// parameter
																		// posisi
																		// yang
																		// ditentukan
			mp.prepare();
			mp.start();
			btnPlay.setImageResource(R.drawable.pause);
			mSeekBarPlayer.setProgress(0);
			// This 0–100 scale is provisional. onPrepared replaces it with the track length in
			// milliseconds, the unit onEverySecond writes as progress.
			mSeekBarPlayer.setMax(100);
			updateProgressBar(); //update progress bar 

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reschedules itself every 1000 ms only while the player is playing. Once paused or finished
	 * the chain stops, and updateProgressBar or onPrepared must post it again.
	 */
	private Runnable onEverySecond = new Runnable() { //memperbarui seek bar dan waktu tiap detik selama musik diputar

		@Override
		public void run() {
			if (true == running) {

				if (mSeekBarPlayer != null) {
					mSeekBarPlayer.setProgress(mp.getCurrentPosition());
				}

				if (mp.isPlaying()) {
					mSeekBarPlayer.postDelayed(onEverySecond, 1000L);
					updateTime();
				}
			}
		}
	};

	public void updateProgressBar() {
		mHandler.postDelayed(onEverySecond, 100L);
	}

	private void updateTime() {
		do {
			current = mp.getCurrentPosition();
			System.out.println("duration - " + duration + " current- "
					+ current);

			// Same split as in updateKonten, for example 605000 ms current against 3723000 ms
			// total. The "%02d:%02d" form is used only when the total is under one hour.
			int seconds = (duration / 1000) % 60;
			int minutes = (duration / (1000 * 60)) % 60;
			int hours = (duration / (1000 * 60 * 60)) % 24;

			int cur_seconds = (current / 1000) % 60;
			int cur_minutes = (current / (1000 * 60)) % 60;
			int cur_hours = (current / (1000 * 60 * 60)) % 24;

			if (hours == 0) {

				mMediaTime
						.setText(String.format("%02d:%02d / %02d:%02d",
								cur_minutes, cur_seconds, minutes, seconds));
			} else {
				mMediaTime
						.setText(String.format("%02d:%02d:%02d / %02d:%02d:%02d",
								cur_hours, cur_minutes, cur_seconds, hours,
								minutes, seconds));
			}

			// Test for the value
			try {
				Log.d("Value: ",
						String.valueOf((current * 100 / duration)));

				if (mSeekBarPlayer.getProgress() >= 100) {
					break;
				}
			} catch (Exception e) {
			}

		} while (mSeekBarPlayer.getProgress() > 100); //bagian akhir untuk update progress bar
	}

	/**
	 * Holds the three views of one row. getView fills a new holder on every call and stores it as
	 * the row tag.
	 */
	class ViewHolder {

		TextView namasurat;
		TextView durasi;
		ImageButton playrec;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_murotal, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// finish() only schedules teardown, so completed() after it still runs. The dashboard case
		// does the same.
		case android.R.id.home:
			Intent intent = new Intent(this, MainMenu.class);
			startActivity(intent);
			finish();
			mNotificationHelper.completed();
			break;

		case R.id.dashboard:
			Intent intentDashboard = new Intent(this, MainMenu.class);
			startActivity(intentDashboard);
			finish();
			mNotificationHelper.completed();
			break;

		case R.id.donasi:
			Intent intentdonasi = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://studycenter.example/donasi/"));
			startActivity(intentdonasi);
			break;

		case R.id.keluar:
			mNotificationHelper.completed();
			finish();
			break;

		case R.id.download:
			alertboxNeutral("ya", "tidak");
			break;

		case R.id.pengantar:
			Intent intentPengantar = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://audioapp.example/page/read/pengantar"));
			startActivity(intentPengantar);
			break;

		case R.id.tentangkami:
			Intent intentTentang = new Intent(this, Tentang.class);
			startActivity(intentTentang);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Setting the private sHasPermanentMenuKey flag to false makes the action bar show its
	 * overflow button even on devices with a hardware menu key. Any reflection failure is printed
	 * and the default stays.
	 */
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			// getDeclaredField throws rather than returning null, so this check always passes when
			// reached.
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the duration read by updateTime and the seek bar maximum in milliseconds. Both are set
	 * only when the player is already playing at this point.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp.isPlaying()) {
			duration = mp.getDuration();

			Log.d(LOG_TAG, "durasinya : " + duration);
			mSeekBarPlayer.setMax(duration);
			mSeekBarPlayer.postDelayed(onEverySecond, 1000L);
		}
	}

	/**
	 * The positive button, labelled with title, deletes the file at location and rebuilds the
	 * list. The negative button only closes the dialog.
	 */
	public void alertboxDelete(String title, String mymessage,
			final String location) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Peringatan");
		builder.setMessage("Anda akan menghapus file : " + location);
		builder.setNegativeButton(mymessage,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							datadelete(location);
							updateAudioList();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
		builder.show();
	}

	public void alertboxNeutral(String title, String mymessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Peringatan");
		builder.setMessage("Audio Surat butuh diunduh agar bisa digunakan :");
		builder.setNegativeButton(mymessage,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds 114 URLs, one per surah, with z from 1 to 114 stored at index z - 1. The
				// number is zero-padded to three digits, for example z = 7 gives "007", 42 gives
				// "042" and 114 gives "114".
				String[] myFilesURL = new String[114];

				for (int z = 1; z <= 114; z++) {
					int n = z - 1;
					if (z < 10) {
						myFilesURL[n] = "http://audioapp.example/flashmp3player/mp3/Al-Husary_OK/Sura%2000"
								+ z + ".mp3";
					} else if (z < 100) {
						myFilesURL[n] = "http://audioapp.example/flashmp3player/mp3/Al-Husary_OK/Sura%200"
								+ z + ".mp3";
					} else {
						myFilesURL[n] = "http://audioapp.example/flashmp3player/mp3/Al-Husary_OK/Sura%20"
								+ z + ".mp3";
					}

				}

				new DownloadFileFromURL().execute(myFilesURL);
			}
		});
		builder.show();
	}

	public void alertboxMurotal(String title, final int position,
			final String mymessage, final String mymessage2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Al-Qur'an Al-Hadi");
		builder.setMessage("Silahkan pilih :");
		builder.setNegativeButton(mymessage2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Cursor cursor = (Cursor) listView.getItemAtPosition(position);
						String location  = cursor.getString(cursor.getColumnIndexOrThrow("location"));
						alertboxDelete("ya", "tidak", location);

					}
				});
		builder.setPositiveButton(mymessage,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] myFilesURL = new String[1];

						cur.moveToPosition(position);
						cur.getString(cur
								.getColumnIndex("nama_indonesia"));
						// The row's id is the zero-based surah and the file number is one-based, so
						// id 0 becomes "001" with the same padding as in alertboxNeutral.
						int p = (int) listView.getItemIdAtPosition(position) + 1;

						if (p < 10) {
							myFilesURL[0] = "http://audioapp.example/flashmp3player/mp3/Al-Husary_OK/Sura%2000"
									+ p + ".mp3";
						} else if (p < 100) {
							myFilesURL[0] = "http://audioapp.example/flashmp3player/mp3/Al-Husary_OK/Sura%200"
									+ p + ".mp3";
						} else {
							myFilesURL[0] = "http://audioapp.example/flashmp3player/mp3/Al-Husary_OK/Sura%20"
									+ p + ".mp3";
						}

						try {
							new ReDownloadFileFromURL().execute(myFilesURL[0]);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.show();
	}

	/**
	 * Class to download file from server
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			String error = null; // shown by onPostExecute when a file failed

			File murotalDirectory = new File(Environment
					.getExternalStorageDirectory(), "/alhadi/murotal/");
			// have the object build the directory structure, if needed.
			if (!murotalDirectory.exists()) {
				murotalDirectory.mkdirs();
			}

			for (int u = 0; u < f_url.length; u++) {

				File retriverd = new File(murotalDirectory + "/" + u + ".mp3");

				if (!retriverd.exists()) {
					InputStream input = null;
					OutputStream fos = null;
					try {
						// create the new connection
						URL url = new URL(f_url[u]);

						URLConnection conection = url.openConnection(); //create new conection
						conection.connect();
						// getting file length
						int lenghtOfFile = conection.getContentLength();

						input = new BufferedInputStream(
								conection.getInputStream(), 8192); //create Input stream

						fos = new FileOutputStream(retriverd);

						byte data[] = new byte[1024];

						long total = 0;

						while ((count = input.read(data)) != -1) {
							total += count;
							// publishing the progress....
							// After this onProgressUpdate will be called
							publishProgress((int) (total * 100 / lenghtOfFile)
									+ "");

							// writing data to file
							fos.write(data, 0, count);
						}

						// flushing output
						fos.flush();

						// closing streams
						fos.close();
						input.close();

					} catch (Exception e) {
						Log.e("Error: ", e.getMessage());
						if (fos != null) {
							try { fos.close(); input.close(); } catch (IOException ignored) { }
						}
						// A file cut off midway is removed, so the next download fetches it again.
						retriverd.delete();
						error = "Error : audio gagal diunduh. " + e;
					}
				}

			}

			return error;
		}

		/**
		 * Runs on the UI thread. It turns the string passed to publishProgress back into the
		 * dialog's 0–100 value.
		 */
		protected void onProgressUpdate(String... progress) {
			pDialog.setProgress(Integer.parseInt(progress[0]));
			
		}
		@Override
		protected void onPostExecute(String result) {
			dismissDialog(progress_bar_type);
			updateAudioList();
			if (result != null) {
				showError(result);
			}
		}

	}

	/**
	 * Unlike DownloadFileFromURL, this task writes only over files that already exist and never
	 * creates new ones. A file cut off midway is removed rather than left short.
	 */
	class ReDownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			String error = null;

			File murotalDirectory = new File(Environment
					.getExternalStorageDirectory(), "/alhadi/murotal/");
			if (!murotalDirectory.exists()) {
				murotalDirectory.mkdir();
			}

			for (int u = 0; u < f_url.length; u++) {
				// The file number is the surah number at the end of the URL minus one, as
				// DownloadFileFromURL names the files.
				File retriverd = new File(murotalDirectory + "/"
						+ (Integer.parseInt(f_url[u].substring(f_url[u].length() - 7, f_url[u].length() - 4)) - 1)
						+ ".mp3");

				if (retriverd.exists()) {
					InputStream input = null;
					OutputStream fos = null;
					try {
						URL url = new URL(f_url[u]);

						URLConnection conection = url.openConnection();
						conection.connect();
						int lenghtOfFile = conection.getContentLength();

						input = new BufferedInputStream(
								conection.getInputStream(), 8192);
						fos = new FileOutputStream(retriverd);

						byte data[] = new byte[1024];

						long total = 0;

						while ((count = input.read(data)) != -1) {
							total += count;
							// publishing the progress....
							// After this onProgressUpdate will be called
							publishProgress((int) (total * 100 / lenghtOfFile)+ "");

							// writing data to file
							fos.write(data, 0, count);
						}

						// flushing output
						fos.flush();

						// closing streams
						fos.close();
						input.close();

					} catch (Exception e) {
						Log.e("Error: ", e.getMessage());
						// Once writing began the old file is cut short, so it is removed.
						if (fos != null) {
							try { fos.close(); input.close(); } catch (IOException ignored) { }
							retriverd.delete();
						}
						error = "Error : audio gagal diunduh. " + e;
					}
				}
			}

			return error;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			pDialog.setProgress(Integer.parseInt(progress[0]));
			
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog after the file was downloaded
			dismissDialog(progress_bar_type);
			if (result != null) {
				showError(result);
				updateAudioList(); // a removed file leaves the list
			}
		}

	}

	/**
	 * Advances to the next track. After the last one it does not wrap; it resets the seek bar,
	 * index, highlight and texts, and stops.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {

		if (currentSongIndex < (audioList.size() - 1)) {
			playSong(currentSongIndex + 1);
			currentSongIndex = currentSongIndex + 1;
			mSelectedItem = currentSongIndex;
			setSelectedPosition(currentSongIndex);

		} else {
			mSeekBarPlayer.setProgress(0);
			mSeekBarPlayer.setMax(100);
			currentSongIndex = 0;
			mSelectedItem = -1;
			setSelectedPosition(-1); //ketika semua lagu habis diputar, maka seek bar akan diatur posisinya menjadi 0
			btnPlay.setImageResource(R.drawable.play_bottom); //Mengembalikan posisi play button
			mMediaTime.setText(""); //Mengosongkan tampilan durasi musik
			TitlePlay.setText(""); 

		}
	}

	/**
	 * Stores the row to restore when playback resumes and redraws the list.
	 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		ListAudio.notifyDataSetChanged();
	}

	/**
	 * Also redraws the list, so calling it refreshes the rows even when the result is discarded.
	 */
	public int getSelectedPosition() {
		ListAudio.notifyDataSetChanged();
		return selectedPos;
	}

	/**
	 * Stops the timer and releases the native player; mp must not be used after this.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false; // a pending onEverySecond then leaves mp alone
		mp.release();
		mNotificationHelper.completed();
	}

	/**
	 * Posts to the UI thread, so it can be called from a background task.
	 */
	void showError(final String err) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AudioPlayerMurotal.this, err, Toast.LENGTH_LONG)
						.show();

			}

		});

	}

	/**
	 * Showing Dialog
	 * */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity calls this only the first time showDialog uses an id, so both download tasks
		// share the same pDialog afterwards.
		switch (id) {
		case progress_bar_type: // we set this to 0
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Mengunduh arsip. Mohon tunggu...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
                                   int position, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		String namaSurat  = cursor.getString(cursor.getColumnIndexOrThrow("namaaudio"));
		
		ListView lv = (ListView)parent;
		Log.d("Al-Hadi","nilai :"+lv.getCheckedItemPositions().get(position));
		
		alertboxMurotal("", position, "Hapus file "+namaSurat, "Unduh ulang file "+namaSurat);
		return false;
	}

}

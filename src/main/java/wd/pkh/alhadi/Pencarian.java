/*
 * Implements the search screen: it runs one of three searches against the local SQLite data and
 * shows the results, with the search type chosen by the label text of the checked radio button. A
 * theme search fills a ListView through a SimpleCursorAdapter, and tapping a row opens
 * TematikFragment. A translation or Arabic-text search first counts matching rows per surah, then
 * loads each surah's matching verses. addSurat groups those verses into GroupInfo objects, which
 * an ExpandableListAdapter displays, and long-pressing a verse shares it. onAttach must run before
 * onCreate and onCreateView, because both read mActivity; a "keyword" intent extra skips the
 * search panel and runs a theme search at once.
 */
package wd.pkh.alhadi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.databases.ExpandableListAdapter;
import wd.pkh.alhadi.util.ChildInfo;
import wd.pkh.alhadi.util.GroupInfo;
import wd.pkh.alhadi.utils.HideShowIconInterface;

/**
 * Fragment shown in R.id.content_frame; every navigation it starts replaces itself in that same
 * container.
 */
public class Pencarian extends Fragment {
	
	/**
	 * Tag for every log line here; the same text is also used as the SharedPreferences file name
	 * in onCreate.
	 */
	private static final String LOG_TAG = "Al-QUR'AN AL-HADI";
	private EditText inputPencarian;
	private LinearLayout lin;
	private ListView pencarianList;
	private TextView hasilcari;
	/**
	 * Holds the cursor returned by the most recent getHasil* call, since each of those methods
	 * overwrites it.
	 */
	private Cursor tematik;
	/**
	 * Rebuilt on every translation or Arabic search, each time around the suratList of that
	 * search.
	 */
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	public SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private ImageButton but_search;
	/**
	 * db is opened in onCreate and closed in onDestroy; dbHelper is fetched again inside each
	 * query method.
	 */
	private DBAdapter dbHelper, db;
	private SimpleCursorAdapter IndTematik;
	/**
	 * Current theme-result cursor bound to pencarianList; but_SearchClick closes it when a new
	 * theme search replaces it.
	 */
	private Cursor cursorHasil;
	/**
	 * Per-surah verse cursor of the two-stage search, reassigned and closed once per surah row.
	 */
	public Cursor pencarian_ayat;	
	/**
	 * Per-surah count cursor of the two-stage search, closed after all its rows are walked.
	 */
	public Cursor pencarian_quran;
	/**
	 * Set only in onAttach, and only when the host is an AppCompatActivity; it is used for the
	 * intent, preferences, fragment transactions and the clipboard.
	 */
	private FragmentActivity mActivity;
	private Tracker mTracker;
	private LayoutInflater inflater;
	private int visibility;
	protected View mView;
	private View view;
	private ViewGroup container;
	/**
	 * Groups handed to the ExpandableListAdapter; each search assigns a fresh list, so an adapter
	 * built earlier keeps its own old list.
	 */
	private ArrayList <GroupInfo> suratList = new ArrayList <GroupInfo>();
	/**
	 * Maps full header text to its group so addSurat can find an existing group; it is final, so
	 * it is cleared rather than replaced.
	 */
	private final LinkedHashMap <String, GroupInfo> subjects = new LinkedHashMap <String, GroupInfo>();

    public Pencarian() {

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;

		((HideShowIconInterface)getActivity()).showBackIcon();

		// catat event Firebase Analytics
		FirebaseAnalytics mfirebaseAnalytics;
		mfirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
		bundle.putString("Halaman", "Pencarian");
		mfirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container.
		this.view = inflater.inflate(R.layout.pencarian_fragment, container, false);

        expListView = view.findViewById(R.id.lvExp);
        
        // Stays hidden until a translation or Arabic search makes it visible.
        expListView.setVisibility(View.GONE);

		inputPencarian = view.findViewById(R.id.inputPencarian);

		inputPencarian.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter or D-pad center runs the search, so one press
                // searches once; returning true consumes the key, while every other key returns
                // false and is typed normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                            || (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        but_SearchClick();
                        // Hides the soft keyboard once the search has run, so the results are not
                        // covered.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputPencarian.getWindowToken(), 0);
                        return true;
                    }
                return false;

            }
		});

		pencarianList = view.findViewById(R.id.listHasil);
		hasilcari = view.findViewById(R.id.hasilcari);
		((TextView)view.findViewById(R.id.tematiklabel)).setText("Pencarian");
		but_search = view.findViewById(R.id.but_Search);

		// tombol search
		but_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				but_SearchClick();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputPencarian.getWindowToken(), 0);
			}
		});


		// check extra from outside pencarian
		Intent inten = mActivity.getIntent();

		// When a keyword arrives from another screen, the panel is hidden, so the user cannot
		// change the search type, and a theme search runs on that keyword.
		if(inten.hasExtra("keyword")){
			lin = view.findViewById(R.id.panelsearch);
			visibility = View.GONE;
			lin.setVisibility(visibility);

			// getExtras cannot be null here because hasExtra just returned true.
			String kunci = inten.getExtras().getString("keyword");
			Log.d(LOG_TAG , "getExtra > keyword : " + kunci);

			// Stored in cursorHasil so that a later theme search from this screen closes it.
			cursorHasil = getHasilTemaDariDashboard(kunci);
			searchTema(cursorHasil);

			// catat event Firebase Analytics untuk keyword
			Bundle bundle2 = new Bundle();
			bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
			bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "keyword: " + kunci );
			bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "keyword");
			mfirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);

		}

		return view;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs after onAttach, so mActivity is already set when the preferences are
		// opened below.
		super.onCreate(savedInstanceState);
		// Needed for onPrepareOptionsMenu to be called, which hides the search item.
		setHasOptionsMenu(true);

		// Opened here and closed in onDestroy; the two calls bracket the fragment's lifetime.
		db = DBAdapter.getDBAdapterInstance(Alhadi.getContext());
		db.openDataBase();

		// simpan status fragment terakhir
		settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
		editor = settings.edit();
		// Records "PENCARIAN" under "FragName" so that other code can read the last fragment
		// shown.
		settings.edit().putString("FragName", "PENCARIAN").apply();

		new MainMenu();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		db.close();
	}
	
	/**
	 * Substring theme search. The input is wrapped in % and bound to the ? placeholder, so "sabar"
	 * becomes "%sabar%" and also matches "kesabaran". The caller owns the returned cursor.
	 */
	public Cursor getHasilTema(){

		dbHelper = DBAdapter.getInstance(Alhadi.getContext());
		SQLiteDatabase newDB = dbHelper.getReadableDatabase();
		String query = "SELECT _id, ortu, tema, urutan "
				+ "FROM tema_hirarki "
				+ "WHERE tema LIKE ? ";
		tematik = newDB.rawQuery(query, new String[]{"%" + inputPencarian.getText().toString() + "%"});

		return tematik;
	}

	/**
	 * Same query as getHasilTema, but the pattern comes from the kunci argument instead of the
	 * text field; used for the keyword extra.
	 */
	public Cursor getHasilTemaDariDashboard(String kunci){

		dbHelper = DBAdapter.getInstance(Alhadi.getContext());
		SQLiteDatabase newDB = dbHelper.getReadableDatabase();
		String query = "SELECT _id, ortu, tema, urutan "
				+ "FROM tema_hirarki "
				+ "WHERE tema LIKE ? ";
		tematik = newDB.rawQuery(query, new String[]{"%" + kunci + "%"});

		return tematik;
	}

	/**
	 * Matches the input anywhere in the translation column arti of view_full and returns the verse
	 * rows with their surah name.
	 */
	public Cursor getHasilTerjemah(){

		dbHelper = DBAdapter.getInstance(Alhadi.getContext());
		SQLiteDatabase newDB = dbHelper.getReadableDatabase();
		String query = "SELECT _id, surah_id, ayat_id, nama_indonesia, ayat, arti "
				+ "FROM view_full "
				+ "WHERE arti LIKE ? ";
		tematik = newDB.rawQuery(query, new String[]{"%" + inputPencarian.getText().toString() + "%"});

		return tematik;
	}

	/**
	 * Matches the input anywhere in teks_gundul of view_full, with the same columns and binding as
	 * getHasilTerjemah.
	 */
	public Cursor getHasilKataArab(){

		dbHelper = DBAdapter.getInstance(Alhadi.getContext());
		SQLiteDatabase newDB = dbHelper.getReadableDatabase();
		String query = "SELECT _id, surah_id, ayat_id, nama_indonesia, ayat, arti "
				+ "FROM view_full "
				+ "WHERE teks_gundul LIKE ? ";
		tematik = newDB.rawQuery(query, new String[]{"%" + inputPencarian.getText().toString() + "%"});

		return tematik;
	}
	
	/**
	 * Binds a theme cursor to pencarianList. The cursor must contain _id, which CursorAdapter
	 * requires, as well as tema and ortu, which getView reads.
	 */
	public void searchTema(Cursor cursorHasil) {
		String[] from = {"tema"};
		int[] to = {R.id.tema};

		IndTematik = new SimpleCursorAdapter(
				Alhadi.getContext(), 
				R.layout.row_tematik, 
				cursorHasil, 
				from, 
				to, 
				0) {
			ViewHolder holder = null;

			public View getView(final int position, View convertView, ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);

				// On a cursor adapter, getItemAtPosition moves the shared cursor to that row, so
				// the three values below belong to the row being drawn.
				Cursor c = (Cursor) pencarianList.getItemAtPosition(position);
				String id = c.getString(c.getColumnIndexOrThrow("_id"));
				String category = c.getString(c.getColumnIndexOrThrow("tema"));

				String ortu = c.getString(c.getColumnIndexOrThrow("ortu"));
				Log.d(LOG_TAG, "_id : " + id + ", tema : " + category + ", ortu : " + ortu);
				holder = new ViewHolder();
				holder.btnTema = view.findViewById(R.id.tema);
				holder.btnTema.setText(category);

				// sembunyikan hitam item list
				view.setBackgroundColor(Color.rgb(255, 255, 255));

                view.setTag(holder);

				holder.btnTema.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The cursor is positioned again at click time, because the shared cursor
						// has since moved while other rows were bound.
						Cursor c = (Cursor) pencarianList.getItemAtPosition(position);

						String id = c.getString(c.getColumnIndexOrThrow("_id"));
						String tema = c.getString(c.getColumnIndexOrThrow("tema"));
						String ortu = c.getString(c.getColumnIndexOrThrow("ortu"));
					
						moveToIndex(id, ortu, tema);

						
					}
				});
				
				return (view);
			}
		};
		
		pencarianList.setAdapter(IndTematik);
		pencarianList.setFastScrollEnabled(true);
	}



	/**
	 * Dispatches on the radio button's visible text, so these strings must match the layout labels
	 * exactly. If no button is checked, findViewById(-1) returns null, the catch at the end
	 * handles the exception, and nothing changes.
	 */
	public void but_SearchClick(){
        try {
			// get checked radio button
			RadioGroup radioGroup = view.findViewById(R.id.searchkind);
            int checkedId = radioGroup.getCheckedRadioButtonId();
            RadioButton radioButton = view.findViewById(checkedId);
            String rad = radioButton.getText().toString();

			// Theme search: results go to pencarianList, and the expandable list is hidden.
			if (rad.equals("Berdasarkan Tema")){
                Log.d(LOG_TAG, "radio button : " + rad);
				// cek hasil query cursor
				Cursor hasilTema = getHasilTema();
				// The former results' cursor is closed as the new one takes its place.
				if (cursorHasil != null) {
					cursorHasil.close();
				}
				cursorHasil = hasilTema;

				// A null or empty cursor shows "data tidak ditemukan"; otherwise the results label
				// is shown.
				if(hasilTema==null || hasilTema.getCount() == 0) {
					hasilcari.setText("data tidak ditemukan");
				}else{
					hasilcari.setText("Hasil Pencarian : ");
				}

				String[] from = {"tema"};
				expListView.setVisibility(View.GONE);
				int[] to = {R.id.tema};
				IndTematik = new SimpleCursorAdapter(
						Alhadi.getContext(), 
						R.layout.row_tematik, 
						cursorHasil,
						from, 
						to, 
						0) {
					ViewHolder holder = null;

					public View getView(final int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);

						Cursor c = (Cursor) pencarianList.getItemAtPosition(position);
						String id = c.getString(c.getColumnIndexOrThrow("_id"));
						String category = c.getString(c.getColumnIndexOrThrow("tema"));

						String ortu = c.getString(c.getColumnIndexOrThrow("ortu"));
						Log.d(LOG_TAG, "_id : " + id + ", tema : " + category + ", ortu : " + ortu);
						holder = new ViewHolder();
						holder.btnTema = view.findViewById(R.id.tema);
						holder.btnTema.setText(category);

						// sembunyikan hitam item list
						view.setBackgroundColor(Color.rgb(255, 255, 255));

                        view.setTag(holder);

						holder.btnTema.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Cursor c = (Cursor) pencarianList.getItemAtPosition(position);

								// ambil konteks dari callback data di database
								String id = c.getString(c.getColumnIndexOrThrow("_id"));
								String tema = c.getString(c.getColumnIndexOrThrow("tema"));
								String ortu = c.getString(c.getColumnIndexOrThrow("ortu"));

								// Opens TematikFragment with the same arguments moveToIndex
								// builds. addToBackStack lets Back return to this search screen.
								TematikFragment nextFrag = new TematikFragment();
								FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
								transaction.replace(R.id.content_frame, nextFrag, "TOPIK");
								transaction.addToBackStack(null);

								ArrayList<String> dataObjects = new ArrayList<String>();
								dataObjects.clear();
								// dataObjects carries one entry, the results title for the chosen
								// theme.
								dataObjects.add("Hasil Pencarian : " + tema);

								Bundle args = new Bundle();
								args.putString("_id", id);
								args.putString("tema", tema);
								args.putString("ortu", ortu);
								args.putStringArrayList("dataObjects", dataObjects);

								// Set arguments for our fragment
								nextFrag.setArguments(args);
                                transaction.commit();
							}
						});
						
						return (view);
					}
				};
				
				pencarianList.setAdapter(IndTematik);
				pencarianList.setFastScrollEnabled(true);

			}else if (rad.equals("Berdasarkan Terjemah")){
					// cek hasil query cursor
					expListView.setVisibility(View.VISIBLE);
					// addSurat appends to the suratList field and finds groups in subjects, so both
					// start empty. Otherwise the previous search would stay in or hide groups.
					suratList = new ArrayList <GroupInfo>();
					subjects.clear();

					Log.d(LOG_TAG, "radio button : " + rad + ", dengan input pencarian: " + inputPencarian.getText().toString());

					// inisiasi ExpandableListView
					onLoadContentTerjemahan();
					if (inputPencarian.getText().toString() != null && inputPencarian.getText().toString().contains("'")) {
						inputPencarian.getText().toString().replaceAll("'", "''");
					}
					// The adapter is built only after loading, so it starts with the complete
					// suratList.
					listAdapter = new ExpandableListAdapter(getActivity(), suratList, inputPencarian.getText().toString(), false);
					expListView.setAdapter(listAdapter);
					// Every group and child listener returns false, which keeps the default expand
					// and collapse behaviour.
					expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent, View v,
													int groupPosition, long id) {

							return false;
						}
					});

					expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int i) {
						}
					});

					expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
						@Override
						public void onGroupCollapse(int i) {

						}
					});

					expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
													int childPosition, long id) {

							return false;
						}
					});


					expListView.setFastScrollEnabled(true);
					listAdapter.notifyDataSetChanged();
			}else if (rad.equals("Berdasarkan Kata Arab")){
                expListView.setVisibility(View.VISIBLE);
                Log.d(LOG_TAG, "radio button : " + rad);

                // addSurat appends to the suratList field and finds groups in subjects, so both
                // start empty. Otherwise the previous search would stay in or hide groups.
                suratList = new ArrayList <GroupInfo>();
                subjects.clear();

				// inisiasi ExpandableListView
				onLoadContentArab();
				if (inputPencarian.getText().toString() != null && inputPencarian.getText().toString().contains("'")) {
					inputPencarian.getText().toString().replaceAll("'", "''");
				}
				listAdapter = new ExpandableListAdapter(getActivity(), suratList, inputPencarian.getText().toString(), true);
				expListView.setAdapter(listAdapter);
				expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
												int groupPosition, long id) {

						return false;
					}
				});

				expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int i) {
					}
				});

				expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int i) {
					}
				});

				expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
												int childPosition, long id) {

						return false;
					}
				});

				expListView.setFastScrollEnabled(true);
				listAdapter.notifyDataSetChanged();
			}
			// Set after any branch. It reads suratList, which belongs to the same search as the
			// adapter built above, so the packed group and child indices line up with it.
			expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The long-click id is a packed position, and its type tells a verse row apart
					// from a surah header.
					int type = ExpandableListView.getPackedPositionType(id);

					if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
						int childPosition = ExpandableListView.getPackedPositionChild(id);
						int groupPosition = ExpandableListView.getPackedPositionGroup(id);


						// Handle longpress
						GroupInfo suratGroup = suratList.get(groupPosition);
						ChildInfo ayatInfo = suratGroup.getAyatList().get(childPosition);
						String headerName = suratGroup.getName();

						if (headerName != null || !headerName.equals("") || headerName.contains(",")) {
							// Keeps the header text before the first comma; for example,
							// "Q.S.Nama, sebanyak: 3 kata" gives "Q.S.Nama".
							String surah = headerName.split(",")[0];

							Toast.makeText(getActivity(), "Sharing Konten " + surah, Toast.LENGTH_LONG).show();

							// HTML with the Arabic verse right-aligned, then the quoted
							// translation, then "(surah:ayat)"; sharingKonten turns it into plain
							// text through Html.fromHtml.
							String ayatTemaText = "<div align='right'>"+ayatInfo.getAyat()+"</div>" + "\n\n" +
													"<div align='left'>"+"\"" + ayatInfo.getArti()+"\""+ "</div>" + "\n" +
													"("+surah + ":" + ayatInfo.getNoAyat() +")";
							sharingKonten(ayatTemaText);
						}
						return true;
					} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
						int groupPosition = ExpandableListView.getPackedPositionGroup(id);
						// Long-pressing a group header is consumed, so nothing else reacts to it.
						return true;
					}

					// Dipencet di atas view; false untuk other Handlers
					return false;
				}
			});

		}catch(Exception e) {
			// Any failure ends the search where it happened; the views keep whatever had been set
			// before that point.
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens TematikFragment for a theme row from searchTema, using the same arguments and
	 * back-stack behaviour as the click in but_SearchClick.
	 */
	public void moveToIndex(String id, String ortu, String tema) {
		// TematikFragment is a fragment, so it replaces this screen as the theme search's results do.
		TematikFragment fragment = new TematikFragment();
		Bundle args = new Bundle();
		args.putString("_id", id);
		args.putString("ortu", ortu);
		args.putString("tema", tema);
		ArrayList<String> dataObjects = new ArrayList<String>();
		dataObjects.add("Hasil Pencarian : " + tema);
		args.putStringArrayList("dataObjects", dataObjects);
		fragment.setArguments(args);
		Log.d("Intent", "kirim intent :" + id);
		mActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, "TOPIK").addToBackStack(null).commit();
		
		IndTematik.notifyDataSetChanged();
	}

	class ViewHolderTerjemah {
		TextView title;
		TextView arab;
		TextView arti;
	}

    class ViewHolder {
    	/**
    	 * The theme button of a row; getView creates a new holder on every bind.
    	 */
    	Button btnTema;
    }

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// With any other host, mActivity stays null, so this fragment needs an AppCompatActivity
		// host.
		if (activity instanceof AppCompatActivity) {
			mActivity = (AppCompatActivity) activity;
		}
	}

	/**
	 * Groups are keyed by the full header text, so rows with the same header join one GroupInfo.
	 * suratList keeps the groups in the order each header first appears. Returns the group's index
	 * in suratList.
	 */
	private int addSurat(String headerName, String surat, String idAyat, String ayat, String terjemahan, String arabGundul) {
		ChildInfo ayatInfo;
		// For example, headers A, B, A in that order give suratList [A with 2 verses, B with 1],
		// and the calls return 0, 1, 0.
		GroupInfo surah = subjects.get(headerName);
		if (surah == null) {
			surah = new GroupInfo();
			surah.setName(headerName);
			subjects.put(headerName, surah);
			suratList.add(surah);
		}

		// The verse is appended to the group's own list, and setAyatList stores that same list
		// back.
		ArrayList <ChildInfo> aryList = surah.getAyatList();
		aryList.size();

		ayatInfo = new ChildInfo();
		ayatInfo.setSurat(surat);
		ayatInfo.setAyat(ayat);
		ayatInfo.setArti(terjemahan);
		ayatInfo.setNoAyat(idAyat);
		ayatInfo.setArabGundul(arabGundul);
		aryList.add(ayatInfo);
		surah.setAyatList(aryList);
		// indexOf is a linear scan of suratList.
		return suratList.indexOf(surah);
	}

	/**
	 * Two-stage Arabic search. The first query counts matching rows per surah; for each surah, a
	 * second query loads its matching verses and passes them to addSurat under a header holding
	 * the surah name and that count. With empty input, no query runs and suratList stays empty.
	 */
	public void onLoadContentArab() {

		if (inputPencarian.getText().toString() != null && inputPencarian.getText().toString().contains("'")) {
			inputPencarian.getText().toString().replaceAll("'", "''");
		}

		dbHelper = DBAdapter.getInstance(Alhadi.getContext());
		SQLiteDatabase newDB = dbHelper.getReadableDatabase();

		if (!inputPencarian.getText().toString().equals("") &&
				inputPencarian.getText().toString() != null) {
			String[] likeArgs = {"%" + inputPencarian.getText().toString() + "%"};
			// count(surah_id) counts the matching rows of view_full in each surah group.
			String query1 = "SELECT count(surah_id) AS count, nama_indonesia FROM view_full WHERE teks_gundul LIKE ? GROUP BY surah_id";
			Log.d(LOG_TAG, "query1 : " + query1);
			pencarian_quran = newDB.rawQuery(query1, likeArgs);

			if (pencarian_quran != null) {
				while (pencarian_quran.moveToNext()) {
					String count = pencarian_quran.getString(pencarian_quran.getColumnIndexOrThrow("count"));

					String namaSurahReceiver = pencarian_quran.getString(pencarian_quran.getColumnIndexOrThrow("nama_indonesia"));
					// sanitasi kata; jika ada tanda petik yang dipakai, buat double seperti yg recommended by SQLite
					if (namaSurahReceiver != null && namaSurahReceiver.contains("'")) {
						namaSurahReceiver = namaSurahReceiver.replaceAll("'", "''");
					}

					// The same likeArgs fills the ? here, so only the verses that matched the
					// first query are loaded.
					String query2 = "SELECT surah_id, ayat_id, ayat, arti, teks_gundul FROM view_full WHERE teks_gundul LIKE ? AND nama_indonesia='" + namaSurahReceiver + "'";
					Log.d(LOG_TAG, "query2 : " + query2);
					pencarian_ayat = newDB.rawQuery(query2, likeArgs);

					if (pencarian_ayat != null) {
						while (pencarian_ayat.moveToNext()) {
							String surat = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("surah_id"));
							String idAyat = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("ayat_id"));
							String arabGundul = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("teks_gundul"));
							// The header uses the unescaped name read again from pencarian_quran,
							// so the doubled quotes never show in the UI.
							String namaSurat = "Q.S." + pencarian_quran.getString(pencarian_quran.getColumnIndexOrThrow("nama_indonesia")) + ", sebanyak: " + count + " kata";
							String ayat = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("ayat"));
							String arti = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("arti"));

							addSurat(namaSurat, surat, idAyat, ayat, arti, arabGundul);
						}
						// Each per-surah cursor is closed before the outer loop moves on to the
						// next surah.
						pencarian_ayat.close();
					}
				}
				pencarian_quran.close();
			}
		}
	}

	/**
	 * Same two-stage flow as onLoadContentArab, matching against the translation column arti
	 * instead of teks_gundul.
	 */
	public void onLoadContentTerjemahan() {
		if (inputPencarian.getText().toString() != null && inputPencarian.getText().toString().contains("'")) {
			inputPencarian.getText().toString().replaceAll("'", "''");
		}

		dbHelper = DBAdapter.getInstance(Alhadi.getContext());
		SQLiteDatabase newDB = dbHelper.getReadableDatabase();

		if (!inputPencarian.getText().toString().equals("") &&
				inputPencarian.getText().toString() != null) {
			String[] likeArgs = {"%" + inputPencarian.getText().toString() + "%"};
			String query1 = "SELECT count(surah_id) AS count, nama_indonesia FROM view_full WHERE arti LIKE ? GROUP BY surah_id";
			Log.d(LOG_TAG, "query1 : " + query1);
			pencarian_quran = newDB.rawQuery(query1, likeArgs);

			if (pencarian_quran != null) {
				while (pencarian_quran.moveToNext()) {
					String count = pencarian_quran.getString(pencarian_quran.getColumnIndexOrThrow("count"));

					String namaSurah = pencarian_quran.getString(pencarian_quran.getColumnIndexOrThrow("nama_indonesia"));
					// sanitasi kata; jika ada tanda petik yang dipakai, buat double seperti yg recommended by SQLite
					if (namaSurah != null && namaSurah.contains("'")) {
						namaSurah = namaSurah.replaceAll("'", "''");
					}

					// The LIKE pattern is bound, while the surah name is placed into the SQL text
					// after its quotes were doubled above.
					String query2 = "SELECT surah_id, ayat_id, ayat, arti, teks_gundul FROM view_full WHERE arti LIKE ? AND nama_indonesia='" + namaSurah + "'";
					Log.d(LOG_TAG, "query2 : " + query2);
					pencarian_ayat = newDB.rawQuery(query2, likeArgs);

					if (pencarian_ayat != null) {
						while (pencarian_ayat.moveToNext()) {
							String surat = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("surah_id"));
							String idAyat = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("ayat_id"));
							String arabGundul = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("teks_gundul"));
							String namaSurat = "Q.S." + pencarian_quran.getString(pencarian_quran.getColumnIndexOrThrow("nama_indonesia")) + ", sebanyak: " + count + " kata";
							String ayat = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("ayat"));
							String arti = pencarian_ayat.getString(pencarian_ayat.getColumnIndexOrThrow("arti"));

							addSurat(namaSurat, surat, idAyat, ayat, arti, arabGundul);
						}
						pencarian_ayat.close();
					}
				}
				pencarian_quran.close();
			}
		}
	}

	/**
	 * Puts the shared text on the clipboard and also offers it through a share chooser; both carry
	 * the same text plus the app footer.
	 */
	public void sharingKonten(String konten) {
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", Html.fromHtml(konten) + "\n\nvia Al-Qur'an Al-Hadi\n\nDownload di sini : http://download.example/app");
		clipboard.setPrimaryClip(clip);

		// ACTION_SEND with type text/plain lets any app that accepts plain text receive the verse.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(konten) + "\n\nvia Al-Qur'an Al-Hadi\n\nDownload di sini : http://download.example/app");

		startActivity(Intent.createChooser(intent, "Share via"));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu must contain R.id.search, or searchItem is null and setVisible throws.
		MenuItem searchItem = menu.findItem(R.id.search);
		searchItem.setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}
}

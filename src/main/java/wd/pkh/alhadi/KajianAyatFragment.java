/*
 * Lets the user pick a surah and verse from two spinners filled through DBAdapter, then shows the
 * chain of themes linked to that verse. hasil looks the verse up in tema_quran and either lists
 * several linked themes or starts the walk at once. query1 and query2 call each other, following
 * ortu upward through tema_hirarki and filling the parallel lists dataObjects and key_id.
 * tampilHasil turns those lists into arrow-linked buttons that open TematikFragment. Because the
 * lists and the keyid, ortu and tema fields are shared, each new search clears the lists and the
 * views in ll first.
 */
package wd.pkh.alhadi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.utils.HideShowIconInterface;

public class KajianAyatFragment extends Fragment implements View.OnClickListener{
	/**
	 * Parallel to dataObjects: key_id at index i holds the tema_hirarki _id of the theme named at
	 * the same index, so both must be cleared and filled together.
	 */
	private ArrayList<String> key_id;
	private ArrayList<String> dataObjects;
	/**
	 * Filled only by querypoin, which none of the shown steps call.
	 */
	private ArrayList<String> dataObjects2;

	private FragmentActivity mActivity;

	private LinearLayout ll;

	/**
	 * One LayoutParams object is reused for every view added to ll.
	 */
	private LinearLayout.LayoutParams lp = null;

	/**
	 * Scratch fields overwritten by every query; after a walk, ortu holds the parent id at which
	 * the chain stopped, which tampilHasil reads for the last button.
	 */
	private String keyid;
	private String ortu;
	private String tema;
	private TextView titlekajian;
	private Spinner surat, ayat;
	private DBAdapter dbHelper;
	private ImageButton btnSubmit;
	private SharedPreferences settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The host activity must implement HideShowIconInterface, or this cast throws
		// ClassCastException.
		HideShowIconInterface home = (HideShowIconInterface) getActivity();
		home.showBackIcon();

		View view = inflater.inflate(R.layout.reversetematik, container,	false);

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle bundle = new Bundle();
		// Logs a select_content analytics event tagged with item id "5" and this page's name.
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
		bundle.putString("Halaman", "Kajian Ayat");
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

		ImageButton home_bton = view.findViewById(R.id.homeicon);
		home_bton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the dashboard, then clears the collected themes and reruns the lookup for
				// the current spinner selections.
				moveToDashboard();
				ll.removeAllViews();
				dataObjects.clear();
				hasil(surat.getSelectedItem().toString(), ayat.getSelectedItem().toString());
			}

		});

		ayat = view.findViewById(R.id.ayat);
		surat = view.findViewById(R.id.surat);
		btnSubmit =  view.findViewById(R.id.searchbtn);
		titlekajian = view.findViewById(R.id.titlekajian);
		ll = view.findViewById(R.id.kajianayat);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lp.setMargins(5,5,5,5);

		dataObjects = new ArrayList<>();
		dataObjects2 = new ArrayList<>();
		key_id = new ArrayList<>();

		addItemsOnSpinner2();
		addListenerOnButton();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// mActivity is already set here because onAttach runs before onCreate. The settings reset
		// numRun to 0 and record this fragment under FragName.
		settings = mActivity.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
		settings.edit().putInt("numRun", 0).apply();

		settings.edit().putString("FragName", "KAJIANAYAT").apply();
		MainMenu mainMenu = new MainMenu();
	}

	/**
	 * Fills the surah spinner. Each surah selection, including the spinner's initial one, reloads
	 * the verse spinner from getAllAya and empties the collected theme lists.
	 */
	public void addItemsOnSpinner2() {
		dbHelper = DBAdapter.getInstance(Alhadi.getContext());
		List<String> surahlist = dbHelper.getAllSura();

		ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity,
				R.layout.spinner_row, surahlist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		surat.setAdapter(adapter);

		surat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				String selectedButton = surat.getSelectedItem().toString();
				// getAllAya binds the name as a parameter, so a quote (Al A'raf) stays as it is.
				List<String> ayatlist = dbHelper.getAllAya(selectedButton);
				ArrayAdapter<String> ayatAdapter = new ArrayAdapter<>(Alhadi.getContext(),
						R.layout.spinner_row, ayatlist);
				ayatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				ayat.setAdapter(ayatAdapter);
				dataObjects.clear();
				key_id.clear();

			}

			@Override
			public void onNothingSelected(AdapterView<?> v) {

			}

		});
	}

	public void addListenerOnButton() {

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing first keeps the results of an earlier search from piling up under the
				// new ones.
				ll.removeAllViews();
				dataObjects.clear();
				key_id.clear();
				String selectedButton = surat.getSelectedItem().toString();
				if (selectedButton.contains("'")) {
					selectedButton = selectedButton.replaceAll("'", "''");

				}
				hasil( selectedButton, ayat.getSelectedItem().toString());

				// The toast shows the spinner items as displayed, not the quoted form passed to
				// hasil.
				Toast.makeText(mActivity, "Pilihan kajian ayat : \nSurat : " + surat.getSelectedItem() +
						"\nAyat  : " + ayat.getSelectedItem(), Toast.LENGTH_SHORT).show();

			}

		});
	}

	/**
	 * Keeps only the text before the first "-" of the surah item: "X-Y" becomes "X", and an item
	 * with no dash is kept whole. That text is compared with id_surat, and b with id_ayat.
	 */
	public void hasil(String a, String b){
		String[] arrOfStr = a.split("-");
		a=arrOfStr[0];

		if (a.contains("'")) {
			a = a.replaceAll("'", "''");

		}
		dbHelper.openDataBase();
		String sql1 = "SELECT _id, id_surat, id_ayat FROM tema_quran WHERE id_surat ='"+a+"' AND id_ayat='"+b+"'";
		ArrayList<ArrayList<String>> dataArrays1 = dbHelper.selectRecordsFromDBList(sql1, null);

		// Two or more matching rows give a numbered list of themes to choose from; one row or none
		// goes straight to the walk in the else branch.
		if(dataArrays1.size()>1){
			for(int i=0;i<dataArrays1.size();i++){
				ArrayList<String> dataRow1 = dataArrays1.get(i);
				keyid = dataRow1.get(0);
				// each entry opens the hierarchy of its own theme
				final String selectedId = keyid;

				// The listener uses the copy in selectedId because the keyid field is reassigned
				// just below and on every later pass.
				View.OnClickListener myoclicklistener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ll.removeAllViews();
						dataObjects.clear();
						key_id.clear();
						query1(selectedId);
						tampilHasil();
					}};
				dbHelper.openDataBase();
				String sql2 = "SELECT _id, ortu, tema FROM tema_hirarki WHERE _id ='"+keyid+"'";
				ArrayList<ArrayList<String>> dataArrays = dbHelper.selectRecordsFromDBList(sql2, null);
				if(dataArrays.size()>0){
					for(int j=0;j<dataArrays.size();j++){
						ArrayList<String> dataRow = dataArrays.get(j);
						keyid = dataRow.get(0);
						ortu = dataRow.get(1);
						tema = dataRow.get(2);

						TextView tv = new TextView(mActivity);
						tv.setTextSize(13.0f);
						tv.setTextColor(ContextCompat.getColor(getContext(), R.color.pitch_black));
						tv.setBackgroundResource(R.drawable.selector);
						// Numbering follows the tema_quran row, so several tema_hirarki rows for
						// one _id would share a number.
						tv.setText((i+1) + ".) " + tema);
						tv.setOnClickListener(myoclicklistener);
						ll.addView(tv, lp);
					}
				}
			}
		}else{
				// Only the last row's _id is kept. With no rows, keyid is null and nothing is shown.
				keyid = null;
				for(int i=0;i<dataArrays1.size();i++){
					ArrayList<String> dataRow1 = dataArrays1.get(i);
					keyid = dataRow1.get(0);
				}
				query1(keyid);
				tampilHasil();

		}


	}

	/**
	 * Looks up one id, appends each row's tema and _id, then hands the last row's ortu to query2.
	 * The walk ends only when an id has no row. Example: id 12 has row (12, 5, Shalat), id 5 has
	 * row (5, 1, Ibadah) and id 1 has none; the result is dataObjects [Shalat, Ibadah], key_id
	 * [12, 5] and ortu "1".
	 */
	public void query1(String id) {

		if (id != null && id.contains("'")) {
			id = id.replaceAll("'", "''");

		}
		dbHelper.openDataBase();
		String sql = "SELECT _id, ortu, tema FROM tema_hirarki WHERE _id ='"+id+"'";
		ArrayList<ArrayList<String>> dataArrays = dbHelper.selectRecordsFromDBList(sql, null);

		if (dataArrays.size() > 0) {
			for (int i = 0; i < dataArrays.size(); i++) {
				ArrayList<String> dataRow = dataArrays.get(i);
				keyid = dataRow.get(0);
				ortu = dataRow.get(1);
				tema = dataRow.get(2);
				key_id.add(keyid);

				dataObjects.add(tema);
			}
			query2(ortu);
		}
	}

	/**
	 * Performs the same step as query1 and passes the parent back to query1, so the two alternate
	 * up the chain; the recursion depth equals the chain length.
	 */
	public void query2(String id) {

		if (id.contains("'")) {
			id = id.replaceAll("'", "''");

		}
		dbHelper.openDataBase();
		String sql = "SELECT _id, ortu, tema FROM tema_hirarki WHERE _id ='"+id+"'";
		ArrayList<ArrayList<String>> dataArrays = dbHelper.selectRecordsFromDBList(sql, null);

		if (dataArrays.size() > 0) {
			for (int i = 0; i < dataArrays.size(); i++) {
				ArrayList<String> dataRow = dataArrays.get(i);
				keyid = dataRow.get(0);
				ortu = dataRow.get(1);
				tema = dataRow.get(2);
				key_id.add(keyid);

				dataObjects.add(tema);
			}
			query1(ortu);
		}
	}

	/**
	 * Performs a single lookup with no recursion, adding tema names to dataObjects2 only and
	 * leaving key_id untouched.
	 */
	public void querypoin(String id) {

		if (id.contains("'")) {
			id = id.replaceAll("'", "''");

		}
		dbHelper.openDataBase();
		String sql = "SELECT _id, ortu, tema FROM tema_hirarki WHERE _id ='"+id+"'";
		ArrayList<ArrayList<String>> dataArrays = dbHelper.selectRecordsFromDBList(sql, null);

		if (dataArrays.size() > 0) {
			for (int i = 0; i < dataArrays.size(); i++) {
				ArrayList<String> dataRow = dataArrays.get(i);
				keyid = dataRow.get(0);
				ortu = dataRow.get(1);
				tema = dataRow.get(2);
				dataObjects2.add(tema);
			}

		}
	}

	/**
	 * Adds one button per collected theme, in order from the starting theme up toward the root,
	 * with the title set to the first theme.
	 */
	public void tampilHasil(){
		Button[] b1;

		if (dataObjects.size() > 0) {
			b1 = new Button[dataObjects.size()];

			for (int i = 0; i < dataObjects.size(); ) {
				b1[i] = new Button(mActivity);
				b1[i].setBackgroundResource(R.drawable.standard_button);
				b1[i].setText(dataObjects.get(i));
				titlekajian.setText(dataObjects.get(0));

				final String topik = dataObjects.get(i);
				final String id = key_id.get(i);
				// A theme's parent is the next id up the chain; the last theme's is the ortu the
				// walk stopped at.
				final String parent = i + 1 < key_id.size() ? key_id.get(i + 1) : ortu;
				b1[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						moveToTematik(id, parent, topik);
					}

				});
				ImageView imageView = new ImageView(mActivity);
				imageView.setImageDrawable(ContextCompat.getDrawable(
						getContext(), R.drawable.green_arrow));
				ll.addView(b1[i], lp);

				// i advances here, not in the for header. With two themes, pass 0 adds a button
				// and then an arrow (1 ≠ 2); pass 1 adds a button and then a blank spacer (2 ==
				// 2), ending the loop.
				if(dataObjects.size() == ++i) {
					TextView tv_point = new TextView(mActivity);
					tv_point.setTextSize(13.0f);
					tv_point.setText(" \n\n");
					ll.addView(tv_point, lp);
				}else{
					ll.addView(imageView, lp);
				}
			}

		}
	}

	/**
	 * Sets the title to the tema of the last row found for id; the id is put into the SQL
	 * unescaped.
	 */
	public void textTitle(String id) {

		dbHelper.openDataBase();
		String sql = "SELECT _id, ortu, tema FROM tema_hirarki WHERE _id ='"+id+"'";
		ArrayList<ArrayList<String>> dataArrays = dbHelper.selectRecordsFromDBList(sql, null);

		if (dataArrays.size() > 0) {
			for (int i = 0; i < dataArrays.size(); i++) {
				ArrayList<String> dataRow = dataArrays.get(i);
				ortu = dataRow.get(1);
				tema = dataRow.get(2);
				titlekajian.setText(tema);
			}

		}
	}

	@Override
	public void onClick(View v) {
		Log.d("Al-QUR'AN AL-HADI", "klik2!");
	}

	/**
	 * Swaps TematikFragment into content_frame on the back stack. It passes the theme's _id, its
	 * name, its parent and a one-item list headed "Kajian Ayat : " plus the theme name.
	 */
	public void moveToTematik(String id, String parent, String topik) {
		Fragment fragment = new TematikFragment();
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment, "TOPIK");
		fragmentTransaction.addToBackStack(null);

		ArrayList<String> dataObjects3 = new ArrayList<>();
		dataObjects3.clear();
		dataObjects3.add("Kajian Ayat : " + topik);
		Bundle data = new Bundle();
		data.putString("_id", id);

		data.putString("tema", topik);
		data.putString("ortu", parent);
		data.putStringArrayList("dataObjects", dataObjects3);
		Log.d("Al-QUR'AN AL-HADI",  "kirim extra :" + id);

		// Arguments are attached before commit so the new fragment has them when it is created.
		fragment.setArguments(data);
		fragmentTransaction.commit();
	}

	public void moveToDashboard() {
		Fragment fragment = new DashboardFragment();
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment, "DASHBOARD");
		fragmentTransaction.addToBackStack(null);
		// Adding to the back stack lets Back return to this fragment.
		fragmentTransaction.commit();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// mActivity stays null unless the host is an AppCompatActivity; every later step that uses
		// it depends on this.
		if (context instanceof AppCompatActivity) {
			mActivity = (AppCompatActivity) context;
		}
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs because onCreate called setHasOptionsMenu(true); it hides the host's search item
		// while this fragment is shown.
		MenuItem item = menu.findItem(R.id.search);
		item.setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onResume(){
		super.onResume();

	}

}

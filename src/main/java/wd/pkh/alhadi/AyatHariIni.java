/*
 * Shows one randomly drawn Quran verse with its translation as a standalone screen. onCreate
 * records the current screen name and maps the font-size preference to two text sizes. It then
 * queries view_full for a random row and fills the verse and translation views from it. The user
 * either closes the screen or moves on to MainMenu, carrying the launching intent's path extra
 * along.
 */
package wd.pkh.alhadi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wd.pkh.alhadi.databases.DBAdapter;

public class AyatHariIni extends Activity {
	
	private static final String TAG = "Al-QUR'AN AL-HADI";
	public Cursor mycur;
	public SharedPreferences.Editor editor;
	public SharedPreferences settings;
	private int size1;
	private int size2;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.ayathariini);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
        		R.drawable.ic_launcher);
        setTitle(R.string.ayathariini);
        
        final TextView tvAyat = findViewById(R.id.ayat);
        final TextView tvArti = findViewById(R.id.arti);
		// Same preference file the fragments write to; FragName records this as the current
		// screen.
		settings = getSharedPreferences("Al-QUR'AN AL-HADI", MODE_PRIVATE);
		editor = settings.edit();
		settings.edit().putString("FragName", "AYATHARIINI").apply();
		
		final SQLiteDatabase db = DBAdapter.getInstance(Alhadi.getContext()).getReadableDatabase();
		 String size = Pengaturan.getFontSize(Alhadi.getContext());
		    // Setting "1", for example, gives 25 for the Arabic verse and 16 for the translation.
		    switch (size) {
			case "0":
				size1 = 21;
				size2 = 14;
				break;
			case "1":
				size1 = 25;
				size2 = 16;
				break;
			case "2":
				size1 = 30;
				size2 = 18;
				break;
			default:
				break;
		    }
        // This is called from onCreate on the main thread, so runOnUiThread runs the query
        // immediately, and mycur is set before the cursor is read below.
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				db.beginTransaction();
				try {
					// The subquery draws one id, 1..1000, for the whole query; random() written
					// straight into the WHERE is drawn anew for every row and every joined table
					// of the view, and then matched almost no row. If no row has that id the
					// cursor is empty and both views keep their layout text.
					mycur = db.rawQuery("SELECT * FROM view_full WHERE _id=(SELECT abs(random() % 1000) + 1) ORDER BY random() LIMIT 1",null);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
		}
        });
        if (mycur.moveToFirst()) {
			String ayat =  mycur.getString(mycur.getColumnIndex("ayat"));
        	String arti = mycur.getString(mycur.getColumnIndex("arti"));
            String nama = mycur.getString(mycur.getColumnIndex("nama_indonesia"));
            String ayat_id = mycur.getString(mycur.getColumnIndex("ayat_id"));
            // Only the translation gets the bundled Roboto face; the verse keeps the layout's
            // font.
            Typeface tf = Typeface.createFromAsset(Alhadi.getContext().getAssets(),"fonts/Roboto-Regular.ttf"); 
			tvAyat.setText(ayat);
			Log.d(TAG, "teks terjemahan: "+arti);
			tvAyat.setTextSize(size1);
		    // With nama Al-Fatihah and ayat_id 2, the reference reads (Q.S. Al-Fatihah : 2) on a
		    // new line after the quoted translation.
		    tvArti.setText("''"+arti+"'' \n"+"(Q.S. "+ nama + " : " + ayat_id + ")");
		    tvArti.setTextSize(size2);
            tvArti.setTypeface(tf);
        }
        mycur.close();
    }
    
    public void tutupJendela(View view){
    	finish();
    }

    /**
     * Forwards the path extra unchanged, then finishes so Back from the main menu does not return
     * here.
     */
    public void masukAplikasi(View view){
	    Intent intent = new Intent(AyatHariIni.this, MainMenu.class);
	    intent.putExtra("path", getIntent().getStringExtra("path"));
		startActivity(intent);
    	finish();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();

    }
    @Override
    protected void onResume(){
		super.onResume();
	}

}

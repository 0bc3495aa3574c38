/*
 * Runs a launch banner that first makes sure the bundled database is created and copied. When a
 * network is up, it fetches a JSON banner description and shows its image and an optional link
 * button. A banner marked inactive, or no network at all, sends the user straight on, and the
 * Lanjut button does the same on demand. The next screen is chosen the same way in all three
 * places: a getRandAyat setting of "0" opens AyatHariIni, anything else opens MainMenu. Analytics
 * select_content events mark the page view and each button press.
 */
package wd.pkh.alhadi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wd.pkh.alhadi.databases.DBAdapter;

public class BannerActivity extends AppCompatActivity {
	private ImageView image_banner;
	private Button selengkapnya;
	private String url_gambar = "";
	private String url_link = "";
	private boolean is_active;
	private boolean is_link;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner);
        
		FirebaseAnalytics mFA = FirebaseAnalytics.getInstance(this);
		final Bundle eventSelectContent = new Bundle();
		eventSelectContent.putString("item_id", "3");
		eventSelectContent.putString("Halaman", "Banner");
		mFA.logEvent("select_content", eventSelectContent);

        // This is invoked from onCreate on the main thread, so the block runs at once and the
        // database work finishes before any next screen is started that could query it.
        runOnUiThread(() -> {
			DBAdapter myDbHelper = DBAdapter.getInstance(Alhadi.getContext());
            try {
                myDbHelper.createDataBase();
                myDbHelper.copyDataBase();
            } catch (IOException ioe) {
                // A create or copy failure is only logged, and the banner flow carries on
                // regardless.
                Log.i("*** db ", ioe.getMessage());
            }
        });
        // This only checks that some network is connected, not that the endpoint answers; the
        // views are looked up here because only the callback uses them.
        if (isNetworkAvailable()) {
        image_banner = findViewById(R.id.img_banner);
        selengkapnya = findViewById(R.id.selengkapnya);
            Ion.with(BannerActivity.this)
                    .load("https://api.alhadi.example/mobile/splashscreen/v2")
                    .asString()
                    .setCallback((e, result) -> {
                        // A null result, for instance from a failed request, leaves the layout as
                        // it is, and the user can still leave through Lanjut.
                        if (result != null) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // Both keys are required: getString throws if either is missing,
                                // and the catch below then skips every banner decision.
                                url_gambar = object.getString("url_gambar");
                                url_link = object.getString("url_link");

                                // There are three cases. If is_active is missing, the image is
                                // shown and the link wired without touching button visibility. If
                                // it is true, the image is shown and is_link sets visibility. If
                                // it is false, the banner is skipped.
                                if (object.has("is_active")) {
                                    is_active = object.getBoolean("is_active");
                                    if (is_active) {
                                        // If is_link is absent, the button keeps whatever
                                        // visibility the layout gives it.
                                        if (object.has("is_link")) {
                                            is_link = object.getBoolean("is_link");

                                            if (is_link) {
                                                selengkapnya.setVisibility(View.VISIBLE);

                                                // With an empty url_link the button is shown but
                                                // does nothing when tapped.
                                                if (!url_link.equals("")) {
                                                    selengkapnya.setOnClickListener(view -> {
                                                        final Bundle eventSelectContent1 = new Bundle();
                                                        eventSelectContent1.putString("item_id", "3");
                                                        eventSelectContent1.putString("item_name", "Selengkapnya");
                                                        eventSelectContent1.putString("content_type", "button");
                                                        mFA.logEvent("select_content", eventSelectContent1);
                                                        // The link opens in whatever app handles ACTION_VIEW
                                                        // for that URI, and the banner stays open beneath
                                                        // it.
                                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_link));
                                                        startActivity(i);
                                                    });
                                                }
                                            } else {
                                                selengkapnya.setVisibility(View.GONE);
                                            }
                                        }
                                        if (!url_gambar.equals("")) {
                                            Picasso.get().load(url_gambar).into(image_banner);
                                        }
                                    } else {
                                        // An inactive banner behaves like a Lanjut tap and logs
                                        // the same event, but it happens without the user seeing
                                        // anything.
                                        Intent ini = null;
                                        String rand = Pengaturan.getRandAyat(Alhadi.getContext());

										if (rand.equals("0")) {
											ini = new Intent(Alhadi.getContext(), AyatHariIni.class);
										} else {
											ini = new Intent(Alhadi.getContext(), MainMenu.class);
										}

                                        final Bundle eventSelectContent2 = new Bundle();
                                        eventSelectContent2.putString("item_id", "3");
                                        eventSelectContent2.putString("item_name", "Lanjut");
                                        eventSelectContent2.putString("content_type", "button");
                                        mFA.logEvent("select_content", eventSelectContent2);
                                        startActivity(ini);
                                        finish();
                                    }
                                } else {
                                    if (!url_gambar.equals("")) {
                                        Picasso.get().load(url_gambar).into(image_banner);
                                    }

                                    if (!url_link.equals("")) {
                                        selengkapnya.setOnClickListener(view -> {
                                            final Bundle eventSelectContent1 = new Bundle();
                                            eventSelectContent1.putString("item_id", "3");
                                            eventSelectContent1.putString("item_name", "Selengkapnya");
                                            eventSelectContent1.putString("content_type", "button");
                                            mFA.logEvent("select_content", eventSelectContent1);
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_link));
                                            startActivity(i);
                                        });
                                    }
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } else {
            // Offline, the banner is skipped with no analytics event; this routing must stay in
            // step with the inactive-banner case and the Lanjut button.
            Intent ini = null;
            String rand = Pengaturan.getRandAyat(Alhadi.getContext());
			if (rand.equals("0")) {
				ini = new Intent(Alhadi.getContext(), AyatHariIni.class);
			} else {
				ini = new Intent(Alhadi.getContext(), MainMenu.class);
			}
            startActivity(ini);
            finish();
        }

        // Wired on every path, so the user can leave while the request is still pending or after
        // it has failed.
        Button b = findViewById(R.id.lanjut);
        b.setOnClickListener(view -> {
            try {
                Intent intent = null;
                String rand = Pengaturan.getRandAyat(Alhadi.getContext());
				if (rand.equals("0")) {
					intent = new Intent(Alhadi.getContext(), AyatHariIni.class);
				} else {
					intent = new Intent(Alhadi.getContext(), MainMenu.class);
				}

                final Bundle eventSelectContent2 = new Bundle();
                eventSelectContent2.putString("item_id", "3");
                eventSelectContent2.putString("item_name", "Lanjut");
                eventSelectContent2.putString("content_type", "button");
                mFA.logEvent("select_content", eventSelectContent2);
                startActivity(intent);
                finish();
            } catch (Exception e) {
    			e.printStackTrace();
    		}
        });
    }
    
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
              = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}

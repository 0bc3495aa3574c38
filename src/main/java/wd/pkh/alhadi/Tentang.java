/*
 * Shows the R.layout.tentang screen; tutupJendela closes this activity and starts MainMenu in its
 * place.
 */
package wd.pkh.alhadi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Tentang extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tentang);
	}

	/*
	 * Fungsi untuk menutup jendela
	 */
	public void tutupJendela(View v) {
		finish();
		// The intent is built on the context returned by Alhadi.getContext.
		Intent intent = new Intent(Alhadi.getContext(), MainMenu.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}

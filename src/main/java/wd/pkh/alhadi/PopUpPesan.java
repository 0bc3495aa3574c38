package wd.pkh.alhadi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the message of a notification that started the app. Its button closes it and opens
 * Intro, the screen Splash opens otherwise.
 */
public class PopUpPesan extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_pesan);

        TextView pesan = findViewById(R.id.pesan);
        pesan.setText(getIntent().getStringExtra("NotificationMessage"));

        findViewById(R.id.tutup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PopUpPesan.this, Intro.class));
                finish();
            }
        });
    }
}

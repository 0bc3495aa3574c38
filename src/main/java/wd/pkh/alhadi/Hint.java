/*
 * Shows a full-screen hint chosen by the "id_hint" extra, records that hint as shown in the
 * "alhadi" preferences, and closes when tapped.
 */
package wd.pkh.alhadi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Hint extends Activity{

    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hint_one);

        TextView hint = findViewById(R.id.hint);
        settings = getSharedPreferences("alhadi", MODE_PRIVATE);
        editor = settings.edit();

        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, and getInt then throws. Value 1 or
        // 2 picks a background and saves statHint1 or statHint2 as 1; any other value shows the
        // default layout and saves nothing.
        int hint_status = bundle.getInt("id_hint");

        if (hint_status == 1){
            hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_hint1));
            save1(1);
        } else if (hint_status == 2){
            hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_hint2));
            save2(1);
        }

        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void save1(int hint1) {
        editor.putInt("statHint1", hint1).commit();
    }

    private void save2(int hint2) {
        editor.putInt("statHint2", hint2).commit();
    }
}

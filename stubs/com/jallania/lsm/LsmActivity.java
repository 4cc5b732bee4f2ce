// Stand-in for the Yard Management module (a separate product module not present here): says
// what it is and whether the app handed it a token.
package com.jallania.lsm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LsmActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getSharedPreferences("wit_player_shared_preferences", MODE_PRIVATE).getString("token", null);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Yard Management\n(stand-in for a separate module)\n\n"
                + (token != null && !token.isEmpty() ? "Token handed over." : "No token handed over."));
        setContentView(text);
    }
}

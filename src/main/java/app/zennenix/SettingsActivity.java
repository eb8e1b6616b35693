/*
 * Shows one toggle that mirrors a stored boolean and writes each change back to the same
 * preferences file, so the choice outlives the activity.
 */
package app.zennenix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity {
    private ToggleButton tog_battat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // FlashService reads "guiBatTatX"/"TTONX" to decide whether turning the screen off and on
        // quickly toggles the torch.
        final SharedPreferences pre = getSharedPreferences("guiBatTatX", MODE_PRIVATE);
        tog_battat = findViewById(R.id.tog_battat);
        // The stored flag is loaded before the listener is attached, so restoring it does not
        // write it back; it reads as off until first saved.
        tog_battat.setChecked(pre.getBoolean("TTONX", false));
        tog_battat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes at once rather than in the background, so a reader checking right
                // after a click already sees the new value.
                pre.edit().putBoolean("TTONX", isChecked).commit();
            }
        });
    }
}

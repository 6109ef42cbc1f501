package de.obvenix.epaper;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by SplashScreen on the first start: it marks the first start as done and goes on to MainActivity.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("appconfig", MODE_PRIVATE).edit().putBoolean("firststartapp3.0", false).apply();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

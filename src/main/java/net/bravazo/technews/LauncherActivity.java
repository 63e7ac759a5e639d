package net.bravazo.technews;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the main screen and closes, so back leaves the app.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

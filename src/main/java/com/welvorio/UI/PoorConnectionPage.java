package com.welvorio.UI;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Shown for a poor connection. Its only action leads back to the landing page.
 */
public class PoorConnectionPage extends AppCompatActivity {

    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poor_connection_page);

        // Google Analytics v4 is retired (the served 8.4.0 cannot run beside play-services 17): the
        // screen view goes to its successor, Firebase Analytics, as the app's other screens do.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "poor connection", null);

        back = (Button) findViewById(R.id.error_back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new Landing_Page rather than returning to the previous screen.
                startActivity(new Intent(getApplicationContext(), Landing_Page.class));
            }
        });



    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause drops this page from the back stack as soon as anything covers it,
        // including the landing page opened by the button.
        finish();
    }

}

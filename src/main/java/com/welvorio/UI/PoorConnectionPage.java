package com.welvorio.UI;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shown for a poor connection. Its only action leads back to the landing page.
 */
public class PoorConnectionPage extends AppCompatActivity {

    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poor_connection_page);

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker t = analytics.newTracker("UA-00000000-0");
        t.setScreenName("poor connection");
        t.send(new HitBuilders.ScreenViewBuilder().build());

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

/*
 * Routes a barcode scan without showing any screen of its own. onCreate launches ScanActivity with
 * autofocus requested, and onActivityResult uses the returned Barcode's raw value as the isbn in a
 * SearchItem passed to BookActivity. A failed or cancelled scan, or a missing result, goes to a
 * new Landing_Page. Both paths finish this activity. An options menu offers search and browse.
 */
package com.welvorio.UI;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welvorio.welvorio.models.SearchItem;
import com.welvorio.welvorio.ui.activities.BookActivity;
import com.welvorio.welvorio.ui.activities.BrowseSubjectsActivity;
import com.welvorio.welvorio.ui.activities.ScanActivity;
import com.welvorio.welvorio.ui.activities.SearchActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Sets no layout of its own. It starts the scanner at once and only routes the result: to BookActivity
 * on a scan, otherwise to a new Landing_Page.
 */
public class Search_Barcode extends AppCompatActivity {

    private static final String TAG = "BarcodeMain";
    /**
     * Marks the scanner's reply so that onActivityResult can tell it apart from any other result,
     * which is handed to super.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google Analytics v4 is retired (the served 8.4.0 cannot run beside play-services 17): the
        // screen view goes to its successor, Firebase Analytics, as the app's other screens do.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "scan barcode", null);

        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("AutoFocus", true);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            // Only a SUCCESS result that carries data leads to BookActivity. Any other result
            // code, or a null data intent, falls through to a fresh Landing_Page.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Intent i = new Intent(Search_Barcode.this, BookActivity.class);
                    Bundle bundle = new Bundle();
                    // The scanned raw value fills the isbn slot under the same extra key
                    // Landing_Page uses for its covers.
                    bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", barcode.rawValue, "").serializing());
                    i.putExtras(bundle);
                    startActivity(i);
                    // Finishing here means Back from BookActivity does not return to this
                    // activity, which has no layout.
                    finish();
                } else {
                    startActivity(new Intent(Search_Barcode.this, Landing_Page.class));
                    finish();
                }
            } else {
                startActivity(new Intent(Search_Barcode.this, Landing_Page.class));
                finish();
            }
        } else {
            // Request codes other than RC_BARCODE_CAPTURE get the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_basic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.nav_search:
                startActivity(new Intent(Search_Barcode.this, SearchActivity.class));
                return true;
            case R.id.nav_browse:
                startActivity(new Intent(Search_Barcode.this, BrowseSubjectsActivity.class));
                return true;
            // Already on the barcode screen, so the item is consumed without starting anything.
            case R.id.nav_barcode:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }
}

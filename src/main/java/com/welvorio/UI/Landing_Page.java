/*
 * Shows a landing screen with a bottom navigation bar and four book-cover buttons, and records a
 * few settings fetched from a server. onCreate installs a process-wide crash handler, wires the
 * bar, shrinks the first bar icon, stores a CallbackListener in the listener field, and then
 * starts two LandingPageGetHandler tasks that both receive that listener. The listener sends
 * onTaskCompleted results to parseMostPopular and onSecondaryTaskCompleted results to parseAdInfo.
 * The cover buttons are filled from saved favorites when at least four are stored, either in
 * onResume or in parseMostPopular. Otherwise they are filled from the server's "objects" list,
 * whose first four entries are then saved as favorites. setBG can paint a primary-colour backdrop
 * with an arched lower edge into a given layout.
 */
package com.welvorio.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvorio.Handlers.LandingPageGetHandler;
import com.welvorio.Handlers.SharedPreference;
import com.welvorio.Objects.TextBook;
import com.squareup.picasso.Picasso;
import com.welvorio.welvorio.models.SearchItem;
import com.welvorio.welvorio.ui.activities.BookActivity;
import com.welvorio.welvorio.ui.activities.BrowseSubjectsActivity;
import com.welvorio.welvorio.ui.activities.SearchActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Landing_Page extends AppCompatActivity{


    private BottomNavigationView mBottomNav;
    /**
     * Assigned through setCallbackListener in onCreate before either handler is built, because
     * each handler takes the field's value at construction.
     */
    private CallbackListener listener;
    /**
     * Filled only from SharedPreference.loadFavorites. Each cover click reads indexes 0 to 3 from
     * this field when the click happens, not when the button is bound.
     */
    private List<TextBook> recentTexts;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing__page);


        // Replaces the handler for every thread in the process, not just this activity, and again
        // on each onCreate. An uncaught error is logged to Crashlytics, PoorConnectionPage is started, then
        // the process exits with status 2.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                Intent i = new Intent(getApplicationContext(), PoorConnectionPage.class);
                startActivity(i);
                System.exit(2);
            }
        });

        // Google Analytics v4 is retired (the served 8.4.0 cannot run beside play-services 17): the
        // screen view goes to its successor, Firebase Analytics, as the app's other screens do.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "landing page", null);

        mBottomNav =  (BottomNavigationView) findViewById(R.id.navigation);

        mBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Making the tapped item uncheckable stops the bar from marking it as the current
                // tab, because every choice opens a different activity.
                item.setCheckable(false);
                switch (item.getItemId()) {
                    case R.id.menu_search:
                        startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                        break;
                    case R.id.menu_scan:
                        startActivity(new Intent(getApplicationContext(), Search_Barcode.class));
                        break;
                    case R.id.menu_browse:
                        startActivity(new Intent(getApplicationContext(), BrowseSubjectsActivity.class));
                        break;
                }
                // Returns true for every id, including ids not handled by the switch, so all
                // selections are consumed.
                return true;
            }
        });
        // BottomNavigationView checks its first item by default. Making it uncheckable means no
        // tab looks selected when the screen first opens.
        mBottomNav.getMenu().getItem(0).setCheckable(false);
        // Reaches the first item's icon through the bar's child order: the menu view is child 0 of
        // the bar, and the first item is child 0 of the menu view.
        BottomNavigationMenuView bottomNav = (BottomNavigationMenuView) mBottomNav.getChildAt(0);
        View firstItem = bottomNav.getChildAt(0);
        View icon = firstItem.findViewById(R.id.icon);
        ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 20 dp to pixels and truncates the result. For example, at a density of 3.0 this
        // gives 60 px for both height and width.
        iconParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        iconParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        icon.setLayoutParams(iconParams);


        //pass in what the callback method will do
        setCallbackListener(new CallbackListener() {
            @Override
            public void onTaskCompleted(JSONObject jo) {
                //handle results of asynchronous call
                parseMostPopular(jo);

            }
            @Override
            public void onSecondaryTaskCompleted(JSONObject jo) {
                //handle results of asynchronous call
                parseAdInfo(jo);

            }
        });

            // Both tasks get the same listener and differ only by their last argument. Nothing in
            // this method waits for either task to finish.
            new LandingPageGetHandler(Landing_Page.this, listener, 0).execute();
            new LandingPageGetHandler(Landing_Page.this, listener, 1).execute();
    }

    /**
     * Uses get() followed by toString(), so a JSON number and a numeric string both parse. A
     * missing key raises JSONException, which is caught here and leaves the previous threshold in
     * place. A non-numeric value raises NumberFormatException, which this catch does not cover.
     */
    private void parseAdInfo(JSONObject jo) {
        try {
            SharedPreference.adThreshold = Integer.parseInt(jo.get("num_of_views_before_interstitial_ad").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Requires recentTexts to hold at least four entries; both callers check size() > 3 first.
     * Entries 0 to 3 are bound to bookOne through bookFour. Each cover is sized to a
     * third-and-a-half of the screen width, truncated, with a height of 4/3 of that width,
     * rounded. For example, a 1080 px wide screen gives 1080 / 3.5 = 308.57, which becomes 308,
     * and 308 × 1.333 = 410.67, which rounds to 411.
     */
    private void displayRecentTexts() {
        WindowManager display = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getDefaultDisplay().getMetrics(metrics);
        int display_width = metrics.widthPixels;
        int display_height =  metrics.heightPixels;
        float aspect_ratio = 640.0f / 480.0f;  //aspect ratio using decimals
        Double initDblWidth = (display_width / 3.5);
        Integer initIntWidth = initDblWidth.intValue();
        int tempWidth = initIntWidth;
        int tempHeight = Math.round((aspect_ratio * tempWidth));


        final ImageButton ib = (ImageButton) findViewById(R.id.bookOne);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BookActivity.class);
                Bundle bundle = new Bundle();
                // Uses the same extra key as the barcode path. Only the isbn slot of the
                // SearchItem is filled; the other two slots are empty strings.
                bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", recentTexts.get(0).getIsbn(), "").serializing());
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        // Picasso shows loading_image while the cover downloads and places_ic_clear if the load
        // fails, scaling the image to the computed pixel size.
        Picasso.get().load(recentTexts.get(0).getImageURL()).resize(tempWidth, tempHeight).placeholder(R.mipmap.loading_image).error(R.drawable.places_ic_clear).into(ib);

        final ImageButton ib1 = (ImageButton) findViewById(R.id.bookTwo);
        ib1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", recentTexts.get(1).getIsbn(), "").serializing());
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        Picasso.get().load(recentTexts.get(1).getImageURL()).resize(tempWidth, tempHeight).placeholder(R.mipmap.loading_image).error(R.drawable.places_ic_clear).into(ib1);

        final ImageButton ib2 = (ImageButton) findViewById(R.id.bookThree);
        ib2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", recentTexts.get(2).getIsbn(), "").serializing());
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        Picasso.get().load(recentTexts.get(2).getImageURL()).resize(tempWidth, tempHeight).placeholder(R.mipmap.loading_image).error(R.drawable.places_ic_clear).into(ib2);

        final ImageButton ib3 = (ImageButton) findViewById(R.id.bookFour);
        ib3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", recentTexts.get(3).getIsbn(), "").serializing());
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        Picasso.get().load(recentTexts.get(3).getImageURL()).resize(tempWidth, tempHeight).placeholder(R.mipmap.loading_image).error(R.drawable.places_ic_clear).into(ib3);
    }


    /**
     * The drawable fills the full width from the top down to an upward-bowing edge. That edge is
     * the upper half of an oval running from 80% of the height to 100 px below the bounds. For
     * example, with a 1000 px tall bound, the edge sits at y = 950 at both sides and rises to y =
     * 800 in the middle. The 100 is in raw pixels, not dp.
     */
    public void setBG(RelativeLayout rl) {
        rl.setBackgroundDrawable(new Drawable() {
            private Paint paint = new Paint();
            @Override
            public void draw(Canvas canvas) {
                Rect r = getBounds();
                Path path = new Path();
                path.moveTo(0,0);
                // The path first runs down the left side to the bottom. arcTo then draws a line
                // back up to the oval's leftmost point before starting the arc, so this strip
                // encloses no extra area.
                path.lineTo(0,r.height());
                // Two 90° sweeps: the first runs from the leftmost point at 180° up to the top of
                // the oval at 270°, and the second runs down to the rightmost point at 360°.
                path.arcTo(new RectF(0,(int)(r.height()*0.80),r.width(),r.height()+100),180,90);
                path.arcTo(new RectF(0,(int)(r.height()*0.80),r.width(),r.height()+100),270,90);
                path.lineTo(r.width(),0);
                path.lineTo(0,0);
                path.close();
                // Reads the colour on every draw call rather than once.
                paint.setColor(getResources().getColor(R.color.colorPrimary));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path,paint);
            }
            @Override
            public void setAlpha(int alpha) {}
            @Override
            public void setColorFilter(ColorFilter cf) {}
            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        });
    }

    @Override
    public void onResume() {
        // Runs after onCreate and on every return to this screen, so the covers refresh from
        // stored favorites each time four or more are saved.
        super.onResume();
        // Four saved favorites take priority. With fewer, the buttons stay unfilled until
        // parseMostPopular runs.
        if(SharedPreference.loadFavorites(this)!=null && SharedPreference.loadFavorites(this).size() > 3){
            recentTexts = SharedPreference.loadFavorites(this);
            displayRecentTexts();
        }
    }

    /**
     * Ignores the response whenever four favorites are saved. Otherwise the first four entries of
     * "objects" are saved as favorites, so later visits skip the server list, and are then shown.
     */
    public void parseMostPopular(final JSONObject jo){

        // Rereads the favorites on every response. If onResume already filled the buttons from
        // four favorites, this call redraws them from the same list.
        recentTexts = SharedPreference.loadFavorites(this);
        if(recentTexts!=null && recentTexts.size() > 3){
            displayRecentTexts();
        }else{
            try{
                WindowManager display = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                display.getDefaultDisplay().getMetrics(metrics);
                int display_width = metrics.widthPixels;
                float aspect_ratio = 640.0f / 480.0f;  //aspect ratio using decimals
                Double initDblWidth = (display_width / 3.5);
                Integer initIntWidth = initDblWidth.intValue();
                int tempWidth = initIntWidth;
                int tempHeight = Math.round((aspect_ratio * tempWidth));


                final ImageButton ib = (ImageButton) findViewById(R.id.bookOne);
                // Each entry is saved as a favorite before its button is bound. With fewer than
                // four objects, getJSONObject throws at the first missing index and the outer
                // catch handles it. The entries before that index stay saved and shown, and the
                // later buttons are left as they were.
                SharedPreference.addFavorite(this, new TextBook(jo.getJSONArray("objects").getJSONObject(0).get("title").toString(), jo.getJSONArray("objects").getJSONObject(0).get("isbn").toString(), jo.getJSONArray("objects").getJSONObject(0).get("cover_image").toString()));
                // The click handler captures jo, which is final, and reads the isbn from it again
                // when clicked rather than when bound.
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        // If the isbn cannot be read again at click time, BookActivity is still
                        // started, just without an isbn extra.
                        try {
                            bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", jo.getJSONArray("objects").getJSONObject(0).get("isbn").toString(), "").serializing());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });
                // Uses the same sizing and placeholders as displayRecentTexts, but the image URL
                // comes directly from the entry's cover_image field.
                Picasso.get().load(jo.getJSONArray("objects").getJSONObject(0).get("cover_image").toString()).resize(tempWidth, tempHeight).placeholder(R.mipmap.loading_image).error(R.drawable.places_ic_clear).into(ib);

                final ImageButton ib1 = (ImageButton) findViewById(R.id.bookTwo);
                SharedPreference.addFavorite(this, new TextBook(jo.getJSONArray("objects").getJSONObject(1).get("title").toString(), jo.getJSONArray("objects").getJSONObject(1).get("isbn").toString(), jo.getJSONArray("objects").getJSONObject(1).get("cover_image").toString()));
                ib1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        try {
                            bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", jo.getJSONArray("objects").getJSONObject(1).get("isbn").toString(), "").serializing());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });
                Picasso.get().load(jo.getJSONArray("objects").getJSONObject(1).get("cover_image").toString()).resize(tempWidth, tempHeight).placeholder(R.mipmap.loading_image).error(R.drawable.places_ic_clear).into(ib1);

                final ImageButton ib2 = (ImageButton) findViewById(R.id.bookThree);
                SharedPreference.addFavorite(this, new TextBook(jo.getJSONArray("objects").getJSONObject(2).get("title").toString(), jo.getJSONArray("objects").getJSONObject(2).get("isbn").toString(), jo.getJSONArray("objects").getJSONObject(2).get("cover_image").toString()));
                ib2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        try {
                            bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", jo.getJSONArray("objects").getJSONObject(2).get("isbn").toString(), "").serializing());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });
                Picasso.get().load(jo.getJSONArray("objects").getJSONObject(2).get("cover_image").toString()).resize(tempWidth, tempHeight).placeholder(R.mipmap.loading_image).error(R.drawable.places_ic_clear).into(ib2);

                final ImageButton ib3 = (ImageButton) findViewById(R.id.bookFour);
                SharedPreference.addFavorite(this, new TextBook(jo.getJSONArray("objects").getJSONObject(3).get("title").toString(), jo.getJSONArray("objects").getJSONObject(3).get("isbn").toString(), jo.getJSONArray("objects").getJSONObject(3).get("cover_image").toString()));
                ib3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        try {
                            bundle.putString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", new SearchItem("", jo.getJSONArray("objects").getJSONObject(3).get("isbn").toString(), "").serializing());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });
                Picasso.get().load(jo.getJSONArray("objects").getJSONObject(3).get("cover_image").toString()).resize(tempWidth, tempHeight).placeholder(R.mipmap.loading_image).error(R.drawable.places_ic_clear).into(ib3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Callback interface
    public interface CallbackListener
    {
        /**
         * onCreate wires this callback to parseMostPopular and onSecondaryTaskCompleted to
         * parseAdInfo.
         */
        public void onTaskCompleted(JSONObject jo);
        public void onSecondaryTaskCompleted(JSONObject jo);
    }

    /**
     * Only handlers built after this call see the new listener. Those already built keep the
     * reference they were given.
     */
    public void setCallbackListener(CallbackListener listener)
    {
        this.listener = listener;
    }
}

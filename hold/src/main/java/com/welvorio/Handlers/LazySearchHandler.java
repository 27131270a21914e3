/*
 * Searches a hosted index for the first parameter off the UI thread and turns the hits into
 * TextBook objects. onPreExecute shows a progress dialog, and doInBackground starts the query and
 * then blocks on a latch until the completion handler has filled books and set the list adapter.
 * onPostExecute then dismisses the dialog and hands books to the listener. A failed search with
 * status code 0 opens PoorConnectionPage instead.
 */
package com.welvorio.Handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.welvorio.Adapters.LazyArrayAdapter;
import com.welvorio.Objects.TextBook;
import com.welvorio.UI.PoorConnectionPage;
import com.welvorio.UI.R;
import com.welvorio.UI.Search_Lazy;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazySearchHandler extends AsyncTask<String, Void, Void> {

    private ProgressDialog progress;
    /**
     * Only the search callback fills this list, and it goes to the listener as is, so it stays
     * empty when the search fails.
     */
    private ArrayList<TextBook> books;
    private ListView listView;
    private final Context context;

    private String title;
    private String isbn;
    private String imageURL;

    private JSONObject jo;
    private Client client;

    private final String APP_ID = "YOUR_ALGOLIA_APP_ID";
    private final String APP_KEY = "YOUR_ALGOLIA_API_KEY";
    private final String INDEX = "textbook_index";
    /**
     * The loop reads these keys from every hit. org.json's get throws when a key is missing, which
     * ends the loop, and hits added before that stay in books.
     */
    private final String PROPERTY1 = "title";
    private final String PROPERTY2 = "isbn";
    private final String PROPERTY3 = "search_thumbnail_retina";

    private Search_Lazy.CallbackListener listener;

    public LazySearchHandler(Context context, Search_Lazy.CallbackListener listener) {
        this.context = context;
        this.listener = listener;
        // The context must be an Activity whose layout holds lazy_listView, or this cast fails.
        listView = (ListView) ((Activity)context).findViewById(R.id.lazy_listView);
        books = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressDialog (context, R.style.MyAlertDialogStyle);
        progress.setMessage(context.getResources().getString(R.string.progress_bar_message));
        progress.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (progress.isShowing()) {
            progress.dismiss();
        }

        listener.onTaskCompleted(books);
    }

    @Override
    protected Void doInBackground(final String... params) {

        client = new Client(APP_ID, APP_KEY);
        Index index = client.initIndex(INDEX);

        // Asks for at most 50 hits. execute must be given at least one argument, or params[0]
        // throws.
        Query query = new Query(params[0]).setHitsPerPage(50);
        // The search answers on the main thread; this task waits for it, so onPostExecute comes
        // after the hits are in books.
        final CountDownLatch answered = new CountDownLatch(1);

        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {

                if (error == null) {
                    try {
                        JSONArray hits = content.getJSONArray("hits");
                        for (int x = 0; x < hits.length(); x++) {
                            title = hits.getJSONObject(x).get(PROPERTY1).toString();
                            isbn = hits.getJSONObject(x).get(PROPERTY2).toString();
                            imageURL = hits.getJSONObject(x).get(PROPERTY3).toString();
                            // Index x always equals the current size, since books starts empty and
                            // fills in order, so each hit is appended: hits 0, 1 and 2 land at 0,
                            // 1 and 2.
                            books.add(x, new TextBook(title, isbn, imageURL));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    listView.setAdapter(null);
                    listView.setAdapter(new LazyArrayAdapter(context, books));

                } else {

                    // Only status code 0 leads to PoorConnectionPage. Any other error leaves books
                    // empty and shows nothing.
                    if (error.getStatusCode() == 0) {
                        Intent i = new Intent(context, PoorConnectionPage.class);
                        context.startActivity(i);
                    }
                }
                // Counted down on both the success and the error path, so the await below ends in
                // either case.
                answered.countDown();
            }
        });
        try {
            // If the thread is interrupted, the wait ends early and the task returns without
            // waiting for the handler.
            answered.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Fetches the full subject list from the API's subject endpoint as JSON and gives it to a
 * Search_Browse callback. A loading dialog is shown in onPreExecute, and doInBackground runs the
 * HTTPS GET and saves the status code and parsed object. onPostExecute dismisses the dialog and
 * reports the object only when the status was 200.
 */
package com.welvorio.Handlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welvorio.UI.PoorConnectionPage;
import com.welvorio.UI.R;
import com.welvorio.UI.Search_Browse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseGetHandler extends AsyncTask<Object, Object, Object> {
    private final Context context;
    private ProgressDialog progress;
    private Search_Browse.CallbackListener listener;
    private String address;
    private JSONObject myObject;
    private int responseCode;

    public BrowseGetHandler(Context con, Search_Browse.CallbackListener list) {
        context = con;
        listener = list;
        // The address takes no id, so every task built here requests the same list.
        address = context.getResources().getString(R.string.welvorio_api_url) + "subject/";
    }

    protected Object doInBackground(Object... parameter) {
        HttpsURLConnection https = null;
        try {
            URL url = new URL(address);
            https = (HttpsURLConnection) url.openConnection();
            https.setRequestMethod("GET");
            // Read before the body, so a JSON error can leave myObject null while responseCode is
            // still 200.
            responseCode = https.getResponseCode();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader((https.getInputStream())));

            StringBuilder responseOutput = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                responseOutput.append(output);
            }
            br.close();
            String str = String.valueOf(responseOutput);
            myObject = new JSONObject(str);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }  catch (IOException e) {
            // Any IOException sends the user to PoorConnectionPage, including the one
            // getInputStream throws for a status of 400 or more.
            Intent i = new Intent(context, PoorConnectionPage.class);
            context.startActivity(i);
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (https != null) {
                https.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        progress.setMessage("Loading");
        progress.show();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
        // With a 200 but an unparsable body, myObject is still null here and the listener receives
        // null.
        if (responseCode == 200) {
            listener.onTaskCompleted(myObject);
        }
    }
}

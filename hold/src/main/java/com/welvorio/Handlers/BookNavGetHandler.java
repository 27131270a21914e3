/*
 * Fetches either a whole textbook or a single page as JSON from the API over HTTPS and hands the
 * parsed object to a Book_Nav callback. The constructor fixes the URL from the call type and id.
 * onPreExecute shows a loading dialog on the UI thread, and doInBackground runs the GET and stores
 * the status code and parsed JSON in fields. onPostExecute, back on the UI thread, closes the
 * dialog and reads those fields to choose which callback runs; AsyncTask makes fields written in
 * the background visible there.
 */
package com.welvorio.Handlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welvorio.UI.Book_Nav;
import com.welvorio.UI.PoorConnectionPage;
import com.welvorio.UI.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BookNavGetHandler extends AsyncTask<Object, Object, Object> {
    private final Context context;
    /**
     * Each task dismisses the dialog its own onPreExecute created.
     */
    private ProgressDialog progress;
    private Book_Nav.CallbackListener listener;
    private int callType;
    private String id;
    private String address;
    private JSONObject myObject;
    /**
     * Stays 0 when no request ran or when it failed before a status arrived, so the page callback
     * is skipped in those cases.
     */
    private int responseCode;

    public BookNavGetHandler(Context con, Book_Nav.CallbackListener list, String id,
                             int type) {
        context = con;
        listener = list;
        callType = type;
        this.id = id;
        // callType 0 loads the whole textbook, any other value a single page
        if (callType == 0) {
            // For example, an id of 12 gives the API base followed by textbook/12/.
            address = context.getResources().getString(R.string.welvorio_api_url) + "textbook/" + id + "/";
        } else {
            address = context.getResources().getString(R.string.welvorio_api_url) + "page/" + id + "/";
        }
    }

    protected Object doInBackground(Object... parameter) {
        // With an empty id no request is made, so myObject stays null and responseCode stays 0,
        // yet a type 0 task still passes that null to onTaskCompleted.
        if (!id.equals("")) {
            HttpsURLConnection https = null;
            try {
                URL url = new URL(address);
                https = (HttpsURLConnection) url.openConnection();
                https.setRequestMethod("GET");
                // The status is recorded before the body is read, so it is kept even if reading or
                // parsing fails afterwards.
                responseCode = https.getResponseCode();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader((https.getInputStream())));

                StringBuilder responseOutput = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    responseOutput.append(line);
                }
                br.close();
                String str = String.valueOf(responseOutput);
                myObject = new JSONObject(str);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Intent i = new Intent(context, PoorConnectionPage.class);
                context.startActivity(i);
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (https != null) {
                    https.disconnect();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        try {
            progress = new ProgressDialog(context, R.style.MyAlertDialogStyle);
            progress.setMessage("Loading");
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
        // Type 0 reports whatever was loaded, possibly null, without checking the status; page
        // loads need a 200 and also pass the call type back.
        if (callType == 0) {
            listener.onTaskCompleted(myObject);
        } else if (responseCode == 200){
            listener.onSecondaryTaskCompleted(myObject, callType);
        }
    }

}

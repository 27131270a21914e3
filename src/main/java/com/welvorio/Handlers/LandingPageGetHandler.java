/*
 * Fetches either the most popular textbooks or the ad settings as JSON, chosen by the call type,
 * and routes the result to one of two Landing_Page callbacks. Only the textbook load shows a
 * loading dialog. doInBackground performs the HTTPS GET in the background and keeps the status and
 * parsed object in fields. Once the status is 200, onPostExecute picks onTaskCompleted or
 * onSecondaryTaskCompleted from the call type.
 */
package com.welvorio.Handlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welvorio.UI.Landing_Page;
import com.welvorio.UI.PoorConnectionPage;
import com.welvorio.UI.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingPageGetHandler extends AsyncTask<Object, Object, Object> {
    private Context context;
    private ProgressDialog progress;
    private Landing_Page.CallbackListener listener;
    private String address;
    private JSONObject myObject;
    private int responseCode;
    /**
     * Set only in the constructor, and used by the constructor, onPreExecute and onPostExecute to
     * pick the endpoint, whether a dialog is shown and which callback runs.
     */
    private int callType;


    public LandingPageGetHandler(Context con, Landing_Page.CallbackListener list,
                                 int type) {
        this.listener = list;
        this.context = con;
        callType = type;
        // callType 0 loads the popular textbooks, any other value the ad settings
        if (callType == 0) {
            // For example, type 0 requests the API base plus most-popular-textbooks/.
            address = con.getResources().getString(R.string.welvorio_api_url) + "most-popular-textbooks/";
        } else {
            address = con.getResources().getString(R.string.welvorio_api_url) + "ad-settings/";
        }

    }

    protected Object doInBackground(Object... parameter) {
        try {
            URL url = new URL(address);
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            https.setRequestMethod("GET");
            // The status is read first; an error status of 400 or more makes getInputStream throw
            // into the IOException branch.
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
        } catch (IOException e) {
            // Any I/O failure opens PoorConnectionPage for either call type, even though the ad
            // settings load shows no dialog.
            Intent i = new Intent(context, PoorConnectionPage.class);
            context.startActivity(i);
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Ad settings loads run without a dialog, so progress stays null for them.
        if (callType == 0) {
            progress = new ProgressDialog(context, R.style.MyAlertDialogStyle);
            progress.setMessage("Loading");
            progress.show();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // progress is only touched for type 0, the only type that created it in onPreExecute; it
        // closes whatever the answer.
        if (callType == 0 && progress.isShowing()) {
            progress.dismiss();
        }
        // Both callbacks need a 200; if parsing failed, they receive null.
        if (responseCode == 200) {
            if (callType == 0) {
                listener.onTaskCompleted(myObject);
            } else {
                listener.onSecondaryTaskCompleted(myObject);
            }

        }
    }

}

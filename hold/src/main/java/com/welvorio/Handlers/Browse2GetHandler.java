/*
 * Loads one subject's JSON from the API, using the subject id given to the constructor, and passes
 * it to a Search_Browse_2 callback. onPreExecute shows a loading dialog, and doInBackground
 * performs the HTTPS GET and keeps the status and parsed object in fields. onPostExecute closes
 * the dialog and calls back only on a 200.
 */
package com.welvorio.Handlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welvorio.UI.PoorConnectionPage;
import com.welvorio.UI.R;
import com.welvorio.UI.Search_Browse_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Browse2GetHandler extends AsyncTask<String, Void, Void> {
    private final Context context;
    private ProgressDialog progress;
    private Search_Browse_2.CallbackListener listener;
    private String address;
    private String subjectId;
    private JSONObject myObject;
    private int responseCode;

    public Browse2GetHandler(Context con, Search_Browse_2.CallbackListener list, String id) {
        context = con;
        listener = list;
        subjectId = id;
        // For example, id 7 yields the API base plus subject/7/; the id is inserted as given,
        // without encoding.
        address = context.getResources().getString(R.string.welvorio_api_url) + "subject/" + subjectId + "/";
    }

    protected Void doInBackground(String... parameter) {
        HttpsURLConnection https = null;
        try {
            URL url = new URL(address);
            https = (HttpsURLConnection) url.openConnection();
            https.setRequestMethod("GET");
            responseCode = https.getResponseCode();
            // getInputStream throws for error statuses of 400 and above, so such replies end in
            // the IOException branch instead of being parsed.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader((https.getInputStream())));

            StringBuilder responseOutput = new StringBuilder();
            String output;
            // readLine strips line terminators, so the body is joined into one string before
            // JSONObject parses it.
            while ((output = br.readLine()) != null) {
                responseOutput.append(output);
            }
            br.close();
            String str = String.valueOf(responseOutput);
            myObject = new JSONObject(str);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Every I/O failure, whether an error status or a lost connection, opens
            // PoorConnectionPage.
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
    protected void onPostExecute(Void result) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
        // Responses other than 200, and failures that left the code at 0, produce no callback, so
        // the caller is not notified.
        if (responseCode == 200) {
            listener.onTaskCompleted(myObject);
        }
    }
}

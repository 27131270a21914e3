/*
 * Downloads the comments for one solution as JSON and delivers them to a Comments callback.
 * onPreExecute shows a loading dialog, and doInBackground issues the HTTPS GET and parses the
 * reply into a field. onPostExecute closes the dialog and invokes the listener whatever the
 * outcome.
 */
package com.welvorio.Handlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welvorio.UI.Comments;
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

public class CommentsGetHandler extends AsyncTask<Object, Object, Object> {
    private final Context context;
    private ProgressDialog progress;
    private Comments.CallbackListener listener;
    private String address;
    private JSONObject myObject;
    private int responseCode;

    public CommentsGetHandler(Context con, Comments.CallbackListener list, String solution_id) {
        context = con;
        listener = list;
        // Unlike the other endpoints, this path has no trailing slash: solution id 5 gives the API
        // base plus comment/solution/5.
        address = context.getResources().getString(R.string.welvorio_api_url) + "comment/solution/" +
                solution_id;
    }

    protected Object doInBackground(Object... parameter) {
        HttpsURLConnection https = null;
        try {
            URL url = new URL(address);
            https = (HttpsURLConnection) url.openConnection();
            https.setRequestMethod("GET");
            responseCode = https.getResponseCode();
            // getInputStream throws for statuses of 400 and above, which sends such replies to the
            // IOException branch without parsing them.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader((https.getInputStream())));

            StringBuilder responseOutput = new StringBuilder();
            String output;
            // Lines are appended without their terminators, forming one string for the JSON
            // parser.
            while ((output = br.readLine()) != null) {
                responseOutput.append(output);
            }
            br.close();
            String str = String.valueOf(responseOutput);
            myObject = new JSONObject(str);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }  catch (IOException e) {
            // Any I/O failure opens PoorConnectionPage, and the task still finishes, so
            // onPostExecute runs afterwards.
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
        // There is no status check here: after a failed request or parse, the listener is called
        // with null.
        listener.onTaskCompleted(myObject);
    }
}

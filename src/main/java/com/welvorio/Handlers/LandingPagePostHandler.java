/*
 * Sends a textbook request carrying an ISBN to the API as a JSON POST over HTTPS, with a loading
 * dialog shown while it runs. The constructor fixes the address and keeps the ISBN text.
 * doInBackground builds and writes the body and then reads the reply, and onPostExecute only
 * closes the dialog. No result reaches a caller: the reply text and status are not passed on, and
 * failures are only printed.
 */
package com.welvorio.Handlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welvorio.UI.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class LandingPagePostHandler extends AsyncTask<Object, Object, Object> {
    private Context context;
    private String address;
    private String input;
    private ProgressDialog progress;

    public LandingPagePostHandler(Context con, String params) {
        this.context = con;
        address = context.getResources().getString(R.string.welvorio_api_url) + "textbook-request/";
        input = params;
    }

    protected Object doInBackground(Object... parameter) {
        HttpsURLConnection con = null;
        try {
            URL url = new URL(address);
            con = (HttpsURLConnection) url.openConnection();
            // JSONObject.quote adds the surrounding quotes and escapes the text, so input 978-1
            // yields the body {"isbn": "978-1"}, and a quote inside the input cannot break the
            // JSON.
            String urlParameters = "{\"isbn\": " + JSONObject.quote(input) + "}";
            byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not characters; a character such as é counts
            // as two bytes.
            int postDataLength = postData.length;
            // Output is enabled and the headers are set before getOutputStream, because the
            // request is committed once its body starts being written.
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();
            // Reading the status sends the request and waits for the reply; the value itself is
            // not kept.
            con.getResponseCode();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            // An error status makes getInputStream throw before this loop, and that IOException is
            // only printed.
            while ((inputLine = in .readLine()) != null) {
                response.append(inputLine);
            } in .close();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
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
        // This is the only result handling: the dialog closes whether the POST succeeded or
        // failed.
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }
}

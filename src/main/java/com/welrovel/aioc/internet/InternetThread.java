/*
 * Background thread that polls a message server about every 3 seconds for messages after the last
 * seen id, kept per token under "idafter" plus token in the "myvoicesettings" preferences. Each
 * received message goes to the Handler as MESSAGE_READ. State changes go as MESSAGE_STATE_CHANGE
 * with arg1 2 when a non-empty reply arrives while connect is 0, and arg1 0 when a reply is empty
 * or the request fails while connect is 2. The loop runs until setmFinish(true), and setmConnect
 * may change the state from another thread.
 */
package com.welrovel.aioc.internet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.welrovel.aioc.Consts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetThread extends Thread {
    /**
     * Volatile so a stop request from another thread is seen; it is checked once per pass, so
     * stopping can take one request plus the 3 second pause.
     */
    private volatile boolean mFinish = false;
    private Handler mHandler;
    private String token;
    /**
     * Only the values 0 and 2 trigger transitions; any other value set through setmConnect
     * suppresses both until it changes.
     */
    private volatile int connect;
    private SharedPreferences settings;
    /**
     * Used only for the timed pause; nothing here calls notify, so each pause runs its full length
     * unless the thread is interrupted.
     */
    private final Object object = new Object();

    public InternetThread(String token, Context context, int connect, Handler handler) {
        mHandler = handler;
        this.token = token;
        this.connect = connect;
        settings = context.getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE);
    }

    public void setmFinish(boolean finish) {
        mFinish = finish;
    }

    public void setmConnect(int connect) {
        this.connect = connect;
    }

    public void run() {
        while (!mFinish) {
            // Resumes after the stored id, or from 0 on first use.
            int id = settings.getInt("idafter" + token, 0);
            String myURL = "https://messages.example/getmsgsafter?token=" +
                    token + "&who=1&id=" + id;
            DefaultHttpClient hc = new DefaultHttpClient();
            HttpGet http = new HttpGet(myURL);
            try {
                ResponseHandler responseHandler = new ResponseHandler() {
                    @Override
                    public String handleResponse(HttpResponse response)
                            throws ClientProtocolException, IOException {
                        HttpEntity entity;
                        StatusLine statusLine = response.getStatusLine();
                        String s;
                        // A non-200 reply discards the body and yields an empty string, which is
                        // treated like an empty reply.
                        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            entity = response.getEntity();
                            entity.writeTo(out);
                            out.close();
                            s = out.toString();
                        } else {
                            entity = response.getEntity();
                            entity.getContent().close();
                            s = "";
                        }
                        return s;
                    }
                };
                String response = (String) hc.execute(http, responseHandler);

                if (!response.equals("") && connect == 0) {
                    mHandler.obtainMessage(Consts.MESSAGE_STATE_CHANGE, 2, -1).sendToTarget();
                    connect = 2;
                }
                if (response.equals("") && connect == 2) {
                    mHandler.obtainMessage(Consts.MESSAGE_STATE_CHANGE, 0, -1).sendToTarget();
                    connect = 0;
                }

                // An empty string is not valid JSON, so it throws JSONException, which is caught,
                // and the stored id is not updated.
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("msgs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    mHandler.obtainMessage(Consts.MESSAGE_READ, obj.get("msg")).sendToTarget();
                    // The id advances by the message count, e.g. stored 5 with three messages
                    // becomes 8.
                    id++;
                }
                settings.edit().putInt("idafter" + token, id).apply();
            } catch (IOException e) {
                // the server can't be reached: the link is lost
                if (connect == 2) {
                    mHandler.obtainMessage(Consts.MESSAGE_STATE_CHANGE, 0, -1).sendToTarget();
                    connect = 0;
                }
            } catch (JSONException e) {
            }
            // A new client is created each pass, so its connections are shut down here every time.
            hc.getConnectionManager().shutdown();
            synchronized (object) {
                try {
                    // An interrupt only prints its trace; the loop continues while mFinish is
                    // false.
                    object.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

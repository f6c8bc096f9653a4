/*
 * Sends JSON requests to one game server by HTTP POST and turns the replies into beans with Gson.
 * Each public call wraps a handler name, a func name and a data object (usually holding the
 * session taken from AuthFbBean's shared instance) into one JSON body and passes it to postData.
 * postData uses 7-second timeouts and can save the reply in the app's cache directory. When a call
 * fails it returns that saved copy instead, so authFb can fall back to the last stored login
 * reply. The class is a singleton built from the first Context it is given.
 */
package ru.brasatia.dontfall.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceProvider {
    /**
     * Codes for update's type argument; each one picks which of the four score fields in the
     * request carries the score.
     */
    public static final  int    RESULT_TIME_SCORE      = 1;
    public static final  int    RESULT_DISTANCE_SCORE  = 0;
    public static final  int    RESULT_RUN_SCORE       = 2;
    public static final  int    RESULT_FREE_RUN_SCORE  = 3;

    /**
     * Names of files in the app's cache directory; authFb stores its reply under USER.
     */
    public static final String USER    = "user.txt";
    public static final String FRIENDS = "friends.txt";

    // The server's URL; the system property dontfall.server points the app at another one.
    private static final String DOMEN = System.getProperty("dontfall.server", "http://game-server.example/step/srv/engine.php");

    static ServiceProvider serviceProvider;
    private Context context;
    private Gson gson = new Gson();


    private ServiceProvider(Context context) {
            this.context = context;
    }

    /**
     * Creates the single instance on first use and keeps that first Context for every later cache
     * read and write; contexts passed in later calls are ignored.
     */
    public static ServiceProvider getInstance(Context context) {
        if (serviceProvider == null) {
            serviceProvider = new ServiceProvider(context);
        }
        return serviceProvider;
    }

    /**
     * Sends id and token to AuthHandler with type as the func name; the platform field is always
     * "android". The reply is cached under USER, so when the server can't be reached the last
     * saved reply is parsed instead. The result is null when nothing is available, because Gson
     * returns null for a null string, and also when building the JSON fails.
     */
    public AuthFbBean authFb(String id, String token, String type) {
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        AuthFbBean bean = null;
        try {
            data.put("id", id);
            data.put("type", "android");
            data.put("access_token", token);

            params.put("handler", "AuthHandler");
            params.put("func", type);
            params.put("data", data);

            bean = gson.fromJson(postData(DOMEN, params.toString(), USER), AuthFbBean.class);
        } catch (JSONException e) {
        }
        return bean;
    }

    public InitBean init() {
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        // The session is built before the try, so a failure reading AuthFbBean's data reaches the
        // caller instead of producing a null bean.
        JSONObject session = new JSONObject(AuthFbBean.getInstance().getData().toHashMap());

        InitBean bean = null;
        try {
            data.put("session", session);
            params.put("handler", "UserHandler");
            params.put("func", "init");
            params.put("data", data);

            // An empty file name turns caching off, so a failed request gives a null bean here.
            bean = gson.fromJson(postData(DOMEN, params.toString(), ""), InitBean.class);
        } catch (JSONException e) {
        }
        return bean;
    }

    public FriendsBean getRating() {
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject session = new JSONObject(AuthFbBean.getInstance().getData().toHashMap());

        FriendsBean bean = null;
        try {
            data.put("session", session);

            params.put("handler", "UserHandler");
            params.put("func", "getRating");
            params.put("data", data);

            bean = gson.fromJson(postData(DOMEN, params.toString(), ""), FriendsBean.class);
        } catch (JSONException e) {
        }
        return bean;
    }

    public FriendsBean getFriends(List<Long> ids, AuthFbBean user) {
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject session = new JSONObject(AuthFbBean.getInstance().getData().toHashMap());
        // Turns the id list into the JSON array that is sent as ids, next to the session.
        JSONArray jFriends = new JSONArray(ids);

        FriendsBean bean = null;
        try {
            data.put("session", session);
            data.put("ids", jFriends);

            params.put("handler", "UserHandler");
            params.put("func", "getFriendsRating");
            params.put("data", data);

            bean = gson.fromJson(postData(DOMEN, params.toString(), ""), FriendsBean.class);
        } catch (JSONException e) {
        }
        return bean;
    }

    public Boolean update(int score, int type, AuthFbBean user) {
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject session = new JSONObject(AuthFbBean.getInstance().getData().toHashMap());

        ResultBean result = null;
        try {
            data.put("session", session);
            // All four scores are set to 0 first and one of them is then overwritten, so the
            // server always receives every field. For example, type 2 with score 150 sends
            // run_score 150 and the other three as 0. An unknown type sends all zeros.
            data.put("time_score", 0);
            data.put("distance_score", 0);
            data.put("run_score", 0);
            data.put("free_run_score", 0);

            switch (type) {
                case RESULT_TIME_SCORE:
                        data.put("time_score", score);
                    break;
                case RESULT_DISTANCE_SCORE:
                    data.put("distance_score", score);
                    break;
                case RESULT_RUN_SCORE:
                    data.put("run_score", score);
                    break;
                case RESULT_FREE_RUN_SCORE:
                    data.put("free_run_score", score);
                    break;
            }

            params.put("handler", "UserHandler");
            params.put("func", "update");
            params.put("data", data);

            result = gson.fromJson(postData(DOMEN, params.toString(), ""), ResultBean.class);
            return result == null || result.isError();
        } catch (JSONException e) {
        }
        return false;
    }



    /**
     * Generic function to POST JSON data to an URL and return the response
     * as a String
     * @param url: URL to make the POST to
     * @param params: String that contains the POST data to send in JSON format
     * @param fileName: cache file the response is saved to and read back from on failure ("" for none)
     * @return: The server's response, the cached copy, or null
     */
    public String postData(String url, String params, String fileName) {
        // The request body carries access tokens and session data, so only the URL is logged
        Log.w("URL_SERVICE", url);
        // The connect and read timeouts are both 7000 ms, so a stalled server fails the call after
        // about seven seconds per phase, and the cached copy is used.
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 7000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 7000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


        HttpClient hc = new DefaultHttpClient(httpParameters);
        /* HTTPPost is a class from Apache that implements an HTTP POST.
         * We'll use it to do the POST */
        HttpPost p = new HttpPost(url);
        String result = "";

        try {

            // The body is encoded as UTF-8 so that non-ASCII text in tokens or names reaches the
            // server intact.
            StringEntity s = new StringEntity(params, "UTF8");
            p.setEntity(s);

            // Header tells the server the format of the data
            p.setHeader("Content-type", "application/json");

            HttpResponse res = hc.execute(p);
            HttpEntity entity = res.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                result = convertStreamToString(instream);
                // A reply is written to the cache only when a body was received, and it replaces
                // the earlier copy because the file is opened for overwrite, not append.
                if (!fileName.equals("")) {
                    // write file
                    File cacheDir = context.getCacheDir();
                    File jsonFile = new File(cacheDir, fileName);
                    FileOutputStream outStream = new FileOutputStream(jsonFile);
                    OutputStreamWriter osw = new OutputStreamWriter(outStream);
                    osw.write(result);
                    osw.flush();
                    osw.close();
                }
                instream.close();
                Log.d("Status line", "" + result);


            } else {
                // With no body, a call without a cache file name yields null; otherwise it yields
                // the last saved reply.
                if (fileName.equals("")){
                    result = null;
                } else {
                    result = getFile(fileName);
                }
            }
        }
        catch(Exception e) {
            // Any failure lands here and takes the same fallback as a missing body, including
            // timeouts, unreachable hosts and errors writing the cache file.
            e.printStackTrace();
            if (fileName.equals("")){
                result = null;
            } else {
                result = getFile(fileName);
            }
        }
        return result;
    }

    /**
     * GET version of postData with a 5000 ms connect timeout and a 7000 ms read timeout. It always
     * caches under fileName, so fileName must be a real name. Only protocol and I/O errors fall
     * back to the cached copy; other exceptions reach the caller.
     */
    private String getRequest(URI url, boolean andSave, String fileName) {
        Log.w("URL_SERVICE", url.toString());
        // Create a new HttpClient
        HttpClient httpclient = new DefaultHttpClient();

        HttpParams httpParameters = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 7000);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);

        HttpGet httpget = new HttpGet(url);
        String result =  null;

        try {
            // Execute HTTP Get Request
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // A Simple JSON Response Read

                InputStream instream = entity.getContent();
                result= convertStreamToString(instream);
                // now you have the string representation of the HTML request

                // write file
                File cacheDir = context.getCacheDir();
                File jsonFile = new File(cacheDir, fileName);
                FileOutputStream outStream = new FileOutputStream(jsonFile);
                OutputStreamWriter osw = new OutputStreamWriter(outStream);
                osw.write(result);
                osw.flush();
                osw.close();

                instream.close();
            } else {
                result = getFile(fileName);
            }

        } catch (ClientProtocolException e) {


            result = getFile(fileName);
        } catch (IOException e) {
            result = getFile(fileName);

        }
        return result;
    }

    /**
     * Reads a reply saved earlier by postData or getRequest and returns null if the file doesn't
     * exist. convertStreamToString closes the stream.
     */
    public String getFile(String fileName) {
        File cacheDir = context.getCacheDir();
        File jsonFile = new File(cacheDir, fileName);
        FileInputStream fi = null;
        String r = null;
        try {
            fi = new FileInputStream(jsonFile);
            r = convertStreamToString(fi);
        } catch (FileNotFoundException e) {

        }

        return r;

    }

    /*
     * To convert the InputStream to String we use the
     * BufferedReader.readLine() method. We iterate until the BufferedReader
     * return null which means there's no more data to read. Each line will
     * appended to a StringBuilder and returned as String.
     * Returns null if reading or closing the stream fails.
     */
    private static String convertStreamToString(InputStream is) {
        String result = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            // Every line gets a trailing newline, so "a\r\nb" becomes "a\nb\n": line endings are
            // normalized and a final newline is always added.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            return result;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // Because this return sits inside finally, the method returns null whenever
                // closing fails, even after a complete read.
                return result;
            }
        }
        result = sb.toString();
        return result;
    }


}

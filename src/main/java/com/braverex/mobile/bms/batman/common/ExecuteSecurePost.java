/*
 * Sends a form-encoded POST over HTTPS and returns the response body as text, either by a direct
 * executeHttpsPost call or on a background thread as an AsyncTask. doInBackground takes the URL as
 * its first argument and the body as its second, and stores the outcome in a field that getResult
 * exposes. Any failure is logged and turned into an empty string instead of an exception.
 */
package com.braverex.mobile.bms.batman.common;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ExecuteSecurePost extends AsyncTask<String, Integer, String>
{

    private static final String TAG      = "ExecuteSecurePost";
    private static final Logger LOGGER   = LoggerFactory.getLogger(TAG);

    /**
     * Last response text; set on success by executeHttpsPost and overwritten by doInBackground, so
     * after a failed background run it holds an empty string.
     */
    private String              result;

    public String executeHttpsPost(String link, String params)
    {
        StringBuilder response = new StringBuilder();
        HttpsURLConnection con = null;

        try
        {
            // A link that is not https fails this cast; the ClassCastException reaches the final
            // catch and the method returns an empty string.
            con = (HttpsURLConnection) new URL(link).openConnection();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the TLS context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());
            con.setSSLSocketFactory(sslContext.getSocketFactory());
            con.setDoOutput(true);
            // The declared length must equal the bytes written below; both come from
            // params.getBytes() with the same default charset, so they match.
            con.setFixedLengthStreamingMode(params.getBytes().length);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Language", "en-US");
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setConnectTimeout(60000);

            OutputStream out = new BufferedOutputStream(con.getOutputStream());
            out.write(params.getBytes());
            out.flush();
            out.close();

            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = br.readLine()) != null)
            {
                // Each line gets a trailing newline, so a response of lines "a" and "b" becomes
                // "a\nb\n", and \r\n endings come out as \n.
                response.append(line).append("\n");
            }

            br.close();

            result = response.toString();

        } catch (MalformedURLException ex)
        {
            LOGGER.error("Error while uploading", ex);
            return "";
        } catch (IOException ex)
        {
            LOGGER.error("Error while uploading", ex);
            return "";
        } catch (NoSuchAlgorithmException ex)
        {
            LOGGER.error("Error while uploading", ex);
            return "";
        } catch (KeyManagementException ex)
        {
            LOGGER.error("Error while uploading", ex);
            return "";
        } catch (Exception e)
        {
            LOGGER.error("Error while uploading", e);
            return "";
        } finally
        {
            // Runs on both success and failure paths, so the connection is released even after an
            // early return from a catch block.
            if (con != null)
            {
                con.disconnect();
            }
        }
        return response.toString();
    }

    public String getResult()
    {
        return result;
    }

    @Override
    protected String doInBackground(String... params)
    {
        // Expects at least two arguments; fewer throws ArrayIndexOutOfBoundsException on the
        // worker thread.
        result = executeHttpsPost(params[0], params[1]);
        return result;
    }

    public ExecuteSecurePost()
    {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(String s)
    {
        // Only delegates to AsyncTask, adding no handling of its own.
        super.onCancelled(s);
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
    }

}

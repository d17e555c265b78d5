package com.braverex.mobile.bms.batman.report;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.braverex.mobile.bms.batman.AntiTheftService;
import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.ParcelableAntiTheftOperation;
import com.braverex.mobile.bms.batman.common.StorageUtils;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

import unnamed.LogUtils;
import unnamed.ServerUrls;
import unnamed.Decryptor;
import unnamed.AppPreferences;

/**
 * Posts the result of an anti-theft operation back to the web server.
 */
public class WebRespondService extends IntentService {
    public static final String TAG = "WebRespondService";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    public WebRespondService() {
        super("WebRespondService");
        // Unlike SmsService, an interrupted report is redelivered, so a report may reach the
        // server more than once.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LOGGER.debug("OnHandleIntent");
        if (intent == null)
            return;

        Bundle extras = intent.getExtras();
        if (extras == null) {
            LOGGER.debug("Null extras");
            return;
        }

        // Lay action, ko thi out
        String action = intent.getAction();
        LOGGER.debug("Action: {0}", action);
        // The action chooses the reporting path, so a null or empty action ends handling.
        if (action == null || "".equalsIgnoreCase(action)) {
            LOGGER.debug("Null or empty action");
            return;
        }

        AntiTheftOperation operation = extras.getParcelable("com.braverex.mobile.bms.batman.extra.PARAM_ANTI_THEFT_OPERATION");
        LOGGER.debug("Reporting operation {0}", operation);

        if (operation == null) {
            LOGGER.debug("Null operation");
            return;
        }

        AntiTheftReport report = AntiTheftReport.parse(operation.getReport());

        // The SMS path never updates the operation or notifies AntiTheftService, and its result is
        // ignored.
        if (action.equalsIgnoreCase("com.braverex.mobile.bms.batman.action.REPORT_SMS")) {
            LOGGER.debug("Report SMS");
            smsReport(String.valueOf(operation.getId()),
                    String.valueOf(report.getWebStatus()),
                    report.getMessage());
        } else {
            LOGGER.debug("Report GCM");
            if (gcmReport(String.valueOf(operation.getId()),
                    String.valueOf(report.getWebStatus()),
                    report.getMessage())) {
                // report thanh cong -> set ReportedDate
                LOGGER.debug("Report success!");
                // Status 3 and the reported date are set only after the server has confirmed the
                // report.
                operation.setStatus(AntiTheftCommon.OP_STATUS_REPORTED);
                operation.setReportedDate(new Date().getTime());
            }

            // trong moi truong hop, send to main
            LOGGER.debug("Send operation {0} to main", operation);
            Intent goToMain = new Intent(this, AntiTheftService.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.braverex.mobile.bms.batman.extra.PARAM_ANTI_THEFT_OPERATION", new ParcelableAntiTheftOperation(operation));
            // Tells the receiver which worker sent the operation.
            bundle.putString("com.braverex.mobile.bms.batman.extra.PARAM_WORKER_COMP_NAME", TAG);
            goToMain.setAction("com.braverex.mobile.bms.batman.action.PERFORM_FINAL_ANTI_THEFT_TASKS");
            goToMain.putExtras(bundle);
            startService(goToMain);
        }
    }

    private boolean smsReport(final String id, final String status, final String msg) {
        final AppPreferences appPreferences = AppPreferences.getInstance(this);
        final String phoneNumber = appPreferences.getString("HavePhoneNumber", "");
        final String md5Pass = appPreferences.getString("MD5Pass", "");

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The parsed message must hold at least three entries, read as x, y and accuracy. A null
        // result drops the report.
        final String[] parts = AntiTheftCommon.parseGpsMessage(msg);

        if (parts == null) return false;

        params.add(new BasicNameValuePair("username", phoneNumber));
        params.add(new BasicNameValuePair("password", md5Pass));
        params.add(new BasicNameValuePair("axis_x", parts[0]));
        params.add(new BasicNameValuePair("axis_y", parts[1]));
        params.add(new BasicNameValuePair("accuracy", parts[2]));

        final HttpPost httppost = new HttpPost(Decryptor.decrypt("e3VFIKyi4jJ3Oz04FxUg7/D+8+CCacKwg0yLSv2p0XYZFVCOyMDaYvBgZBOTsFUqft3VKlEVL9UngeivgSj9JA=="));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (final UnsupportedEncodingException e) {
            LOGGER.debug("Error while packaging", e);
            return false;
        }
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

        final HttpClient httpclient = new DefaultHttpClient();
        try {
            // The response is not read, so any request that completes counts as success.
            httpclient.execute(httppost);
        } catch (final IOException e) {
            LOGGER.debug("Error while sending", e);
            return false;
        }

        return true;
    }

    /**
     * @return Báo cáo có thành công hay không
     */
    private boolean gcmReport(final String id, final String status, final String msg) {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        final String phoneNumber = appPreferences.getString("HavePhoneNumber", "");
        final String md5Pass = appPreferences.getString("MD5Pass", "");

        // Thuc hien report
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.RFC_2109);
        MultipartEntity mpe = new MultipartEntity();
        HttpPost httppost;
        try {
            // The URL is decrypted once and kept in the static field for later calls in the same
            // process.
            if (ServerUrls.gcmReportUrl == null)
                ServerUrls.gcmReportUrl = Decryptor.decrypt("lQKGDkFQ4DcM4/VWZJYX5r6VSAbMDpvtvUf/PIwsYuFQ/fW3ObM9iq/mXeB/ZtOMmVL1iQ0dWYE=");

            httppost = new HttpPost(ServerUrls.gcmReportUrl);

            // The body is sent at once instead of first waiting for a 100 Continue reply.
            client.getParams().setBooleanParameter(
                    CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

            // Package data
            mpe.addPart("username", new StringBody(phoneNumber));
            mpe.addPart("command_id", new StringBody(id));
            mpe.addPart("status", new StringBody(status));
            mpe.addPart("result", new StringBody(msg));
            LOGGER.info("username=" + phoneNumber);
            LOGGER.info("command_id=" + id);
            LOGGER.info("status=" + status);
            LOGGER.info("result=" + msg);
        } catch (Exception e) {
            LOGGER.error("Error while parting.", e);
            return false;
        }

        // Make POST request
        httppost.setEntity(mpe);

        HttpResponse response;
        try {
            response = client.execute(httppost);
            int code = response.getStatusLine().getStatusCode();
            // Success requires both HTTP 200 and "result:1" somewhere in the body. Any other code,
            // or a body without it, returns false.
            if (code == HttpStatus.SC_OK) {
                String serverResponse = StorageUtils.inputStreamToString(response.getEntity().getContent());
                if (serverResponse.contains("result:1")) {
                    return true;
                } else {
                    LOGGER.warn("Report failed! Server response: " +
                            serverResponse);
                }
            }
            LOGGER.warn("Report failed! Server Status Code: " + code);
            return false;
        } catch (Exception e) {
            LOGGER.debug("Error when reporting", e);
        }

        return false;
    }
}

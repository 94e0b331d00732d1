/*
 * Logs in to the hotspot and reads its current SSID and key, then, in mode 2 only, posts new ones;
 * any other mode only reads. The constructor takes the values from the UI, run() does all the
 * network work on this thread, and show() posts the result dialog back through a Handler. The
 * login form, the endpoints and the field names all depend on the devicemodel value read from the
 * home page, with one branch per supported model. The values read go into the static currentssid
 * and currentkey of Activity_Password, and a successful change is also saved to the storage
 * preferences.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import java.io.IOException;
import java.util.HashMap;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Reads (mode 1) or sets (mode 2) the hotspot's SSID and key after the same login that GetUsers,
 * GetBlockedUsers and BlockUnblock use for each model. With nopassflag the network is left open.
 */
class ChangePass extends Thread {

    Activity activity;
    String SSID;
    String WPA_PSK_KEY;
    boolean nopassflag;
    ProgressDialog progress;
    int mode;
    /**
     * The Handler is created together with the thread object, so it is bound to the looper of the
     * thread that calls the constructor; that must be the UI thread for show() to be allowed to
     * touch dialogs.
     */
    Handler handler = new Handler();
    SharedPreferences storage = null;
    SharedPreferences defaultpass = null;
    String act;
    String pwd;
    String devicemodel;
    String urlhome = "http://jiofi.local.html/";
    String urllogin = "http://jiofi.local.html/cgi-bin/en-jio/login_check.html";
    String urlwificonfig = "http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config.html";
    String urlapplyconfig = "http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config_Apply.html";
    String urlmarklang = "http://jiofi.local.html/mark_lang.w.xml";
    String urlloginm2s = "http://jiofi.local.html/wxml/post_login.xml";
    String urlwlan = "http://jiofi.local.html/mark_wlan.w.xml";
    String urlsetwlan = "http://jiofi.local.html/wxml/set_wlan.xml";
    String ADMIN_LOGIN = "http://jiofi.local.html/cgi-bin/qcmap_auth";
    String WEB_CGI = "http://jiofi.local.html/cgi-bin/qcmap_web_cgi";
    String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";

    /**
     * Gathers the cookies of every response in turn; the JMR540 and M2S branches send them again
     * on each later request, so the login session carries over.
     */
    HashMap<String, String> cookies = new HashMap<>();
    HashMap<String, String> loginformData = new HashMap<>();
    HashMap<String, String> wificonfigformData = new HashMap<>();

    ChangePass(Activity activity, String SSID, String WPA_PSK_KEY, boolean nopassflag, ProgressDialog progress, int mode) {
        this.activity = activity;
        this.SSID = SSID;
        // With nopassflag set, the key becomes empty whatever was passed in, so an open network is
        // sent and stored with an empty key.
        this.WPA_PSK_KEY = nopassflag ? "" : WPA_PSK_KEY;
        this.nopassflag = nopassflag;
        this.progress = progress;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            storage = activity.getSharedPreferences("storage", Context.MODE_PRIVATE);
            defaultpass = activity.getSharedPreferences("default", Context.MODE_PRIVATE);
            // The default flag reads true when it was never written, so the built-in credentials
            // are used until it is set to false; after that, the stored username and password are
            // used.
            if (defaultpass.getBoolean("default", true)) {
                act = "administrator";
                pwd = "administrator";
            } else {
                act = storage.getString("username", "");
                pwd = storage.getString("password", "");
            }

            Connection.Response home = Jsoup.connect(urlhome).method(Connection.Method.GET).userAgent(USER_AGENT).timeout(6000).execute();
            Document homeDoc = home.parse();
            cookies.putAll(home.cookies());
            // getElementById returns null when the page has no such element, and the exception
            // that follows reaches the catch below and shows the generic error dialog.
            devicemodel = homeDoc.getElementById("devicemodel").val();

            if (devicemodel.equals("JMR540")) {
                loginformData.put("act", act);
                loginformData.put("pwd", pwd);
                // The login token comes from the home page; the apply request at the end of this
                // branch uses a separate token taken from the config page.
                loginformData.put("RequestVerifyToken", homeDoc.getElementById("RequestVerifyToken").val());
                cookies.putAll(Jsoup.connect(urllogin).cookies(cookies).data(loginformData).method(Connection.Method.POST).timeout(6000).userAgent(USER_AGENT).execute().cookies());
                Document config = Jsoup.connect(urlwificonfig).cookies(cookies).userAgent(USER_AGENT).timeout(6000).get();
                // Every branch reads the current values before it changes anything, so even in
                // mode 2 currentssid and currentkey hold the values from before the update.
                Activity_Password.currentssid = config.select("input[name=SSID]").first().val();
                Activity_Password.currentkey = config.select("input[name=WPA_PSK_KEY]").first().val();
                wificonfigformData.put("RequestVerifyToken", config.select("input[name=RequestVerifyToken]").first().val());
                wificonfigformData.put("SSID", SSID);
                wificonfigformData.put("WPA_PSK_KEY", WPA_PSK_KEY);
                wificonfigformData.put("SECURITY_MODE", nopassflag ? "OPEN" : "WPA2PSK");
                if (mode == 2)
                    Jsoup.connect(urlapplyconfig).cookies(cookies).data(wificonfigformData).method(Connection.Method.POST).timeout(6000).userAgent(USER_AGENT).execute();
            } else if (devicemodel.equals("M2S")) {
                String csrf = homeDoc.getElementById("csrf_token1").val();
                // The rand value is fetched first because it is sent twice: once as it is, and
                // once as the prefix of the password passed to GetBlockedUsers.EncryptData.
                String rand = Jsoup.connect(urlmarklang).cookies(cookies).userAgent(USER_AGENT).get().select("rand").text().trim();
                loginformData.put("Name", act);
                loginformData.put("password", GetBlockedUsers.EncryptData(rand + pwd));
                loginformData.put("rand", rand);
                Jsoup.connect(urlloginm2s).cookies(cookies).data(loginformData).method(Connection.Method.POST).header("__RequestVerificationToken", csrf).userAgent(USER_AGENT).execute();
                Document wlan = Jsoup.connect(urlwlan).cookies(cookies).userAgent(USER_AGENT).get();
                // The reply to the login POST is not inspected; success is judged by whether the
                // wlan document contains an ssid element, and a missing one raises the error path.
                if (wlan.select("ssid").isEmpty())
                    throw new IOException("Login failed");
                Activity_Password.currentssid = wlan.select("ssid").text().trim();
                Activity_Password.currentkey = wlan.select("key").text().trim();
                wificonfigformData.put("ssid", SSID);
                wificonfigformData.put("key", WPA_PSK_KEY);
                wificonfigformData.put("auth", nopassflag ? "OPEN" : "WPA2PSK");
                if (mode == 2)
                    Jsoup.connect(urlsetwlan).cookies(cookies).data(wificonfigformData).method(Connection.Method.POST).header("__RequestVerificationToken", csrf).userAgent(USER_AGENT).execute();
            } else if (devicemodel.equals("JMR1140")) {
                loginformData.put("type", "login");
                loginformData.put("pwd", pwd);
                loginformData.put("timeout", "600");
                loginformData.put("user", act);
                String res = Jsoup.connect(ADMIN_LOGIN).data(loginformData).method(Connection.Method.POST).userAgent(USER_AGENT).execute().parse().toString();
                // Cuts the token out of the raw reply using markers. For a reply holding
                // token":"abc","level, the start is the index of the marker plus its 8 characters
                // and the end is the index of ","level, which gives abc. If either marker is
                // absent, substring throws and the catch shows the error dialog.
                String token = res.substring(res.indexOf("token\":\"") + 8, res.indexOf("\",\"level")).trim();
                wificonfigformData.put("Page", "GetWiFiSettings");
                wificonfigformData.put("token", token);
                String settings = Jsoup.connect(WEB_CGI).data(wificonfigformData).method(Connection.Method.POST).userAgent(USER_AGENT).execute().parse().text();
                // Uses the same marker cutting, with 7 characters for the ssid marker and 6 for
                // the key marker; the key ends where the security field begins.
                Activity_Password.currentssid = settings.substring(settings.indexOf("ssid\":\"") + 7, settings.indexOf("\",\"key"));
                Activity_Password.currentkey = settings.substring(settings.indexOf("key\":\"") + 6, settings.indexOf("\",\"security"));
                wificonfigformData.put("Page", "SetWiFiSettings");
                wificonfigformData.put("ssid", SSID);
                wificonfigformData.put("key", WPA_PSK_KEY);
                wificonfigformData.put("security", nopassflag ? "OPEN" : "WPA2PSK");
                if (mode == 2)
                    Jsoup.connect(WEB_CGI).data(wificonfigformData).method(Connection.Method.POST).userAgent(USER_AGENT).execute();
            } else {
                // An unrecognized model is handled like any network failure and ends in the error
                // dialog.
                throw new IOException("Model not supported: " + devicemodel);
            }

            // Saves only after the set request has returned without an exception, so the
            // last-changes texts show only a change whose request completed.
            if (mode == 2)
                storage.edit().putString("SSID", SSID).putString("PASSKEY", WPA_PSK_KEY).apply();
            show(mode == 2 ? "SSID and Password changed successfully. Turn OFF the JioFi device and then turn it ON again to activate the changes"
                            : "Current SSID: " + Activity_Password.currentssid + "\nCurrent Password: " + Activity_Password.currentkey,
                    mode == 2 ? "Operation Successful" : "Current SSID and Password");
        } catch (Exception e) {
            // Every exception raised in run() ends here with the same message, whether it comes
            // from the network, a missing element or a bad substring.
            System.out.println("Error " + e);
            show("Data can not be fetched or saved. Check the connection to the JioFi device and try again", "Error");
        }
    }

    /**
     * Runs on the handler's looper: it cancels the progress dialog that the caller showed, then
     * opens a non-cancelable alert whose only button closes it.
     */
    private void show(final String message, final String title) {
        handler.post(new Runnable() {
            public void run() {
                progress.cancel();
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = alert.create();
                dialog.setTitle(title);
                dialog.show();
            }
        });
    }
}

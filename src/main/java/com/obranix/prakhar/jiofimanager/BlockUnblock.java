/*
 * Runs in the background to log into the router's web admin, read its current MAC deny list, and
 * add or remove one device depending on mode, then reports the outcome on the UI thread. run first
 * reads the home page to learn devicemodel, then follows one of three model-specific paths to log
 * in and collect the existing entries as description/MAC pairs in blockeddata. The mode branch
 * turns those pairs plus the target device into the request data for the new rule set and prepares
 * the done Runnable. A final per-model request applies the change, and only then is done posted.
 * The cookies map gathers session cookies from every response so that each later request carries
 * the logged-in session, and loginformData10 carries the JMR1140 token from login to the change
 * request.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Must be created with the five-argument constructor on a thread that has a Looper, normally the
 * UI thread, because handler is created during construction and binds to that thread's Looper;
 * start() then runs the network work off that thread.
 */
public class BlockUnblock extends Thread {
    String devicemodel;
    /**
     * Response slots that are overwritten step by step; LoginResponse in particular is reassigned
     * by almost every M2S request, so it only ever holds the latest response.
     */
    Connection.Response LoginResponse,ResponseData,logindo;
    Document loginDoc;
    Document portal,loginDone;
    String pwd,token;
    ProgressDialog progress;
    Element  VerifyToken;
    String act;
    SharedPreferences storage=null;
    SharedPreferences defaultpass=null;
    Connection.Response loginForm;
    /**
     * Flattened copy of list: even indexes hold a description and the following odd index holds
     * its MAC, so the length is always even.
     */
    String[] blockeddata;
    Context context;
    Activity activity;
    String urlhome = "http://jiofi.local.html/";
    String urllogin = "http://jiofi.local.html/cgi-bin/en-jio/login_check.html";
    String urlMacFilter = "http://jiofi.local.html/cgi-bin/en-jio/mWMAC_Apply.html";
    String urlMacSettings = "http://jiofi.local.html/cgi-bin/en-jio/mWMAC.html";
    String urlmarklang ="http://jiofi.local.html/mark_lang.w.xml";
    String blockedlist ="http://jiofi.local.html/mark_network.w.xml";
    String urlloginm2s="http://jiofi.local.html/wxml/post_login.xml";
    String blockmac="http://jiofi.local.html/wxml/set_mac.xml";
    String blockmacapply="http://jiofi.local.html/wxml/set_mac_apply.xml";
    String ADMIN_LOGIN="http://jiofi.local.html/cgi-bin/qcmap_auth";
    String URLDEF="http://jiofi.local.html/status/QCMAP_Default_Status.html";
    String WEB_CGI= "http://jiofi.local.html/cgi-bin/qcmap_web_cgi";
    String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
    /**
     * Request state filled in during run: RequestVerifyToken is the JMR540 form token, and addbkd
     * accumulates the existing JMR540 rule table as "desc,mac;" segments.
     */
    String RequestVerifyToken="";
    String macAddresFiltered="";
    String macDetail="";
    String addbkd="";

    /**
     * Created during construction, so posts go to the constructing thread's queue; this is how the
     * dialogs reach the UI thread from run.
     */
    Handler handler=new Handler();
    /**
     * Assigned only inside the "block" and "unblock" branches, and posted at the very end of run
     * after the apply request.
     */
    Runnable done;
    String mode;
    /**
     * Raw list that receives entries two at a time, description first and MAC second; every add
     * site keeps that pairing.
     */
    ArrayList list = new ArrayList();
    /**
     * Merged with putAll after each response, so a cookie set by a later response replaces an
     * earlier one with the same name.
     */
    HashMap<String, String> cookies = new HashMap<String, String>();

    /**
     * For JMR1140 each map holds a single field, and all of them are chained through repeated
     * data() calls into one POST. loginformData alone is also used as the complete login form for
     * the other two models. loginformData10 keeps the JMR1140 token.
     */
    HashMap<String, String> loginformData = new HashMap<String, String>();
    HashMap<String, String> loginformData2 = new HashMap<String, String>();
    HashMap<String, String> loginformData3 = new HashMap<String, String>();
    HashMap<String, String> loginformData4 = new HashMap<String, String>();
    HashMap<String, String> loginformData5 = new HashMap<String, String>();
    HashMap<String, String> loginformData6 = new HashMap<String, String>();
    HashMap<String, String> loginformData7 = new HashMap<String, String>();
    HashMap<String, String> loginformData8 = new HashMap<String, String>();
    HashMap<String, String> loginformData9 = new HashMap<String, String>();
    HashMap<String, String> loginformData10 = new HashMap<String, String>();


    /**
     * macFilterformData is the JMR540 apply form with token, filter flags and the full rule table;
     * blockformData is the M2S form with mode plus ten mac/sw/dsc slots.
     */
    HashMap<String, String> macFilterformData = new HashMap<String, String>();
    HashMap<String, String> blockformData= new HashMap<String, String>();

    /**
     * context must be an Activity because it is cast here and later used to read preferences,
     * finish, and start screens. macDetail is the device description and macAddresFiltered its
     * MAC. mode is compared against "block" and "unblock".
     */
    BlockUnblock(String macDetail, String macAddresFiltered, ProgressDialog progress, Context context, String mode) {
        this.macAddresFiltered = macAddresFiltered;
        this.macDetail = macDetail;
        this.progress = progress;
        this.context = context;
        this.mode= mode;
        activity = (Activity)context;
    }

    /**
     * Leaves context, activity, progress and mode unset; run depends on all of them, so only the
     * other constructor prepares an instance for start().
     */
    BlockUnblock() {

    }

    @Override
    public void run() {
        try {

            storage=activity.getSharedPreferences("storage", Context.MODE_PRIVATE);
            defaultpass=activity.getSharedPreferences("default", Context.MODE_PRIVATE);
            // If the "default" flag has never been written it reads as true and the built-in
            // credentials are used; otherwise the stored username and password are used, each
            // falling back to "" when missing.
            if( defaultpass.getBoolean("default",true)) {
                act = "administrator";
                pwd = "administrator";
                }else {
                    act = storage.getString("username", "");
                pwd = storage.getString("password", "");
            }
            // This first GET serves three purposes: it seeds the session cookies, it provides the
            // page that holds the hidden devicemodel field, and it provides the page that holds
            // the per-model form tokens. The timeout is 6000 ms and redirects are followed.
            loginForm = Jsoup.connect(urlhome).method(Connection.Method.GET).userAgent(USER_AGENT).timeout(6000).followRedirects(true).execute();
            loginDoc = loginForm.parse();
            cookies.putAll(loginForm.cookies());
            Element element=loginDoc.getElementById("devicemodel");
            devicemodel = element.val();
            // Keeps the home-page response so the M2S branch can parse it again for csrf_token1
            // without another request.
            LoginResponse=loginForm;

            // JMR540 path: the login form posts act, pwd and the RequestVerifyToken read from the
            // home page, then the MAC settings page is fetched with the resulting session cookies.
            if(devicemodel.equals("JMR540")) {
                cookies.putAll(loginForm.cookies());
                RequestVerifyToken = loginDoc.getElementById("RequestVerifyToken").val();
                loginformData.put("act", act);
                loginformData.put("pwd", pwd);
                loginformData.put("RequestVerifyToken", RequestVerifyToken);
                logindo = Jsoup.connect(urllogin).cookies(cookies).data(loginformData).method(Connection.Method.POST).timeout(6000).userAgent(USER_AGENT).execute();
                cookies.putAll(logindo.cookies());
                loginForm= Jsoup.connect(urlMacSettings).method(Connection.Method.GET).cookies(cookies).userAgent(USER_AGENT).timeout(6000).execute();
                loginDoc = loginForm.parse();
                String rawdata = loginDoc.toString();
                int blockednumber = 1;

                // Reads 16 numbered address slots from the page text. Splitting on the variable
                // name followed by ` = "` puts the value at the start of addrss[1]. Splitting that
                // on a double quote makes addressNum[0] the address and addressNum[2] the next
                // quoted literal after it, which is stored as the description. For example, the
                // text `"AA"; x = "tv";` gives ["AA", "; x = ", "tv", ...]. Slots whose address is
                // two characters or fewer, such as "", are skipped.
                for (int x = 0; x < 16; x++) {
                    String[] addrss = rawdata.split("wlan_paed_acl_address_" + blockednumber + " = \"");
                    String[] addressNum = addrss[1].split("\"");
                    if (addressNum[0].length() > 2) {
                        list.add(addressNum[2]);
                        list.add(addressNum[0]);
                    }
                    blockednumber++;
                }

                // The settings page is fetched again so the apply POST gets a current
                // RequestVerifyToken and any new cookies. The two fixed filter fields are then
                // sent with every JMR540 apply.
                loginForm= Jsoup.connect(urlMacSettings).method(Connection.Method.GET).cookies(cookies).userAgent(USER_AGENT).timeout(6000).execute();
                cookies.putAll(loginForm.cookies());
                loginDoc = loginForm.parse();
                VerifyToken = loginDoc.select("input[name=RequestVerifyToken]").first();
                RequestVerifyToken = VerifyToken.attr("value");
                macFilterformData.put("RequestVerifyToken", RequestVerifyToken);
                macFilterformData.put("MACFILTER_ENABLE", "1");
                macFilterformData.put("MACFILTER_MODE", "0");
            }
            // M2S path: the login uses a challenge. rand comes from an XML response, and the form
            // carries the MD5 hex of rand+pwd instead of pwd itself. The request also sends
            // csrf_token1 from the home page as the __RequestVerificationToken header.
            if(devicemodel.equals("M2S")) {
                String tokenM2S = LoginResponse.parse().getElementById("csrf_token1").val();
                LoginResponse = Jsoup.connect(urlmarklang).method(Connection.Method.GET).cookies(cookies).userAgent(USER_AGENT).followRedirects(true).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").header("Connection", "keep-alive").execute();
                String rawdata = LoginResponse.parse().toString();
                // The +6 skips the six characters of "<rand>" so the substring starts right after
                // the opening tag.
                String rand = rawdata.substring(rawdata.indexOf("<rand>") + 6, rawdata.indexOf("</rand>")).trim();
                String encryptedpass = EncryptData(rand+pwd);
                loginformData.put("Name", act);
                loginformData.put("password", encryptedpass);
                loginformData.put("rand", rand);
                LoginResponse = Jsoup.connect(urlloginm2s).cookies(cookies).data(loginformData).method(Connection.Method.POST).header("__RequestVerificationToken",tokenM2S).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").header("Connection", "keep-alive").userAgent(USER_AGENT).followRedirects(true).execute();
                cookies.putAll(LoginResponse.cookies());
                LoginResponse = Jsoup.connect(blockedlist).cookies(cookies).method(Connection.Method.GET).userAgent(USER_AGENT).execute();
                rawdata = LoginResponse.parse().toString();
                // Splitting on "<mac>" leaves the text before the first entry at index 0, which is
                // why the loop starts at 1. In each piece the MAC is the text before "</mac>", and
                // the description sits between the comment tags, where the +9 skips "<comment>".
                // Entries whose trimmed MAC is two characters or fewer are ignored.
                String[] rawdata3 = rawdata.split("<mac>");
                for (int i = 1; i < rawdata3.length; i++) {
                    String[] blocked = rawdata3[i].split("</mac>");
                    String desc = rawdata3[i].substring(rawdata3[i].indexOf("<comment>") + 9, rawdata3[i].indexOf("</comment>")).trim();

                    if (blocked[0].trim().length() > 2) {
                        list.add(desc);
                        list.add(blocked[0].trim());
                    }
                }
            }
            // JMR1140 path: one POST carries type, pwd, timeout and user from four separate maps.
            // The token is cut from the reply between `token":"` (eight characters skipped) and
            // `","level`. For example, `{"token":"abc","level":1}` yields "abc".
            if(devicemodel.equals("JMR1140")) {
                loginformData.put("type", "login");
                loginformData2.put("pwd", pwd);
                loginformData3.put("timeout", "600");
                loginformData4.put("user", act);
                ResponseData = Jsoup.connect(ADMIN_LOGIN).data(loginformData).data(loginformData2).data(loginformData3).data(loginformData4).method(Connection.Method.POST).userAgent(USER_AGENT).execute();
                String res=ResponseData.parse().toString();
                String token=res.substring(res.indexOf("token\":\"")+8,res.indexOf("\",\"level")).trim();
                // The maps are cleared so the later change request, which refills the same maps,
                // sends only its own fields; loginformData10 is filled afterwards and keeps the
                // token.
                loginformData.clear();
                loginformData2.clear();
                loginformData3.clear();
                loginformData4.clear();
                loginformData10.put("token",token);

            }

            // For JMR1140 nothing is ever added to list, so blockeddata is empty and the change
            // request works from macAddresFiltered alone.
            blockeddata = new String[list.size()];

            for (int j = 0; j < blockeddata.length; j++) {
                blockeddata[j] = list.get(j).toString();
            }

            if(mode.equals("block")) {

                if(devicemodel.equals("JMR540")) {
                    // The device receives the whole rule table, so every existing pair is re-sent
                    // and the new one is appended. For example, existing ["phone","AA"] plus new
                    // "tv"/"BB" gives "phone,AA;tv,BB;".
                    for (int i = 0; i < blockeddata.length; i += 2) {
                        addbkd = addbkd + blockeddata[i] + "," + blockeddata[i + 1] + ";";
                    }

                    String finaladdress = addbkd + macDetail + "," + macAddresFiltered + ";";
                    macFilterformData.put("MF_RULES_TABLES", finaladdress);
                }
                // M2S stores ten slots, so tempstring holds 20 strings, one description/MAC pair
                // per slot. Existing pairs keep their positions, the new pair goes right after
                // them, and its description is cut to 20 characters.
                if(devicemodel.equals("M2S")) {
                    blockformData.put("mode","1");
                    String []tempstring = new String[20];
                    for(int i=0;i<20;i++)
                        tempstring[i]="";
                    for(int i=0; i<blockeddata.length; i+=2){

                        tempstring[i]=blockeddata[i];
                        tempstring[i+1]=blockeddata[i+1];

                    }
                    System.out.println("BLOCK ADD"+macDetail+macAddresFiltered);
                    if(macDetail.length()>20)
                        macDetail=macDetail.substring(0,20);
                    tempstring[blockeddata.length] = macDetail;
                    tempstring[blockeddata.length+1] = macAddresFiltered;

                    // i walks description positions and j walks MAC positions, and slot number n
                    // is i/2. For example, ["phone","AA","tv","BB","",…] gives mac0=AA with
                    // dsc0=phone and sw0=1, then mac1=BB with dsc1=tv and sw1=1. Slots 2 to 9 are
                    // sent with empty mac, sw and dsc values, so all thirty slot fields are always
                    // present.
                    for (int i = 0, j = 1; i < 20; i += 2, j += 2) {
                        if(tempstring[j].length()>2) {
                            System.out.println("put");
                            blockformData.put("mac" + i / 2, tempstring[j]);
                            System.out.println("ADD mac"+i/2+" "+tempstring[j]);
                            blockformData.put("sw" + i / 2, "1");
                            System.out.println("ADD details"+i/2+" "+tempstring[i]);
                            blockformData.put("dsc" + i / 2, tempstring[i]);


                        }
                        else
                        {
                            blockformData.put("mac" + i / 2, "");
                            System.out.println("ADD mac"+i/2+" ");
                            blockformData.put("sw" + i / 2, "");
                            blockformData.put("dsc" + i / 2, "");
                            System.out.println("ADD details"+i/2+" ");

                        }
                    }
                    Log.i("STEP1","Step data entry");
                    // csrf_token1 is read again from a fresh home-page response made with the
                    // logged-in cookies, and it is sent as the header of the set_mac POST.
                    LoginResponse = Jsoup.connect(urlhome).cookies(cookies).method(Connection.Method.GET).userAgent(USER_AGENT).execute();
                    cookies.putAll(LoginResponse.cookies());
                    String tokenM2S = LoginResponse.parse().getElementById("csrf_token1").val();
                    LoginResponse = Jsoup.connect(blockmac).cookies(cookies).data(blockformData).method(Connection.Method.POST).header("__RequestVerificationToken",tokenM2S).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").header("Connection", "keep-alive").userAgent(USER_AGENT).timeout(6000).followRedirects(true).execute();
                    Log.i("STEP2","Step post request ");
                    // The field token, cut from between the "<token>" tags (the +7 skips the
                    // opening tag), is what the apply POST near the end of run sends as its
                    // header, so this request must come before that one.
                    token = LoginResponse.parse().toString().substring(LoginResponse.parse().toString().indexOf("<token>")+7,LoginResponse.parse().toString().indexOf("</token>")).trim();
                    System.out.println(token);
                }
                // For JMR1140 a block is a single ADD operation for the trimmed MAC with DENY
                // status, sent together with the login token from loginformData10. It does not
                // rebuild a list, and the maps are cleared afterwards.
                if(devicemodel.equals("JMR1140")) {
                    loginformData.put("Page", "SetMacFilter");
                    loginformData2.put("Mask", "0");
                    loginformData3.put("result", "1");
                    loginformData4.put("enable", "ENABLE");
                    loginformData5.put("op", "ADD");
                    loginformData6.put("status", "DENY");
                    loginformData7.put("mac_address", macAddresFiltered.trim());
                    loginformData8.put("old_status", "");
                    loginformData9.put("old_mac_address", "");

                    ResponseData=Jsoup.connect(WEB_CGI).data(loginformData).data(loginformData2).data(loginformData3).data(loginformData4).data(loginformData5).data(loginformData6).data(loginformData7).data(loginformData8).data(loginformData9).data(loginformData10).method(Connection.Method.POST).userAgent(USER_AGENT).execute();
                    loginformData.clear();
                    loginformData2.clear();
                    loginformData3.clear();
                    loginformData4.clear();
                    loginformData5.clear();
                    loginformData6.clear();
                    loginformData7.clear();
                    loginformData8.clear();
                    loginformData9.clear();
                    loginformData10.clear();
                    System.out.println("BLOCKED USER |||||| "+macAddresFiltered+ResponseData.parse()+ResponseData.statusMessage()+ResponseData.statusCode());
                }
                // Built here but posted only after the apply step. If any later request throws,
                // the error dialog is shown instead.
                done = new Runnable() {
                    @Override
                    public void run() {

                        progress.cancel();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        if(devicemodel.equals("JMR540"))
                        {
                            alert.setMessage("User  "+macDetail+" with MAC address  "+macAddresFiltered+"  was successfully blocked");
                        }

                        if(devicemodel.equals("M2S")||devicemodel.equals("JMR1140"))
                        {
                            alert.setMessage("User was successfully blocked. The device will now be restarted to activate changes. Wait for the wifi to be reconnected then refresh the app to synchronise the connection ");
                        }
                        alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For JMR540, OK reopens the connected-users screen with Showadd
                                // set to false and finishes the current activity; for the other
                                // models it only finishes the activity.
                                if(devicemodel.equals("JMR540"))
                                {
                                    dialog.cancel();
                                    Intent i = new Intent(context, Activity_UsersConnected.class);
                                    i.putExtra("Showadd", false);
                                    activity.finish();
                                    context.startActivity(i);
                                }
                                if(devicemodel.equals("M2S")||devicemodel.equals("JMR1140"))
                                {
                                    dialog.cancel();
                                    activity.finish();
                                }


                            }
                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.setTitle("Operation Successful");
                        alertDialog.show();

                    }
                };
            }
            else if(mode.equals("unblock")) {
                // The full table is rebuilt the same way as for a block, and then every exact
                // "desc,mac;" occurrence of the target is removed. For example, "phone,AA;tv,BB;"
                // without "tv,BB;" becomes "phone,AA;". Both the description and the MAC must
                // match. If both are empty, finaladdress is ",;" with length 2, so
                // remainingblocked stays "" and an empty table is sent.
                if(devicemodel.equals("JMR540")) {
                    for (int i = 0; i < blockeddata.length; i += 2) {
                        addbkd = addbkd + blockeddata[i] + "," + blockeddata[i + 1] + ";";
                    }

                    String finaladdress = macDetail + "," + macAddresFiltered + ";";
                    String remainingblocked = "";

                    if(finaladdress.length()>2)
                        remainingblocked = addbkd.replace(finaladdress, "");
                    macFilterformData.put("MF_RULES_TABLES", remainingblocked);
                }
                // If there are at least two entries, every pair except one matching both macDetail
                // and macAddresFiltered is copied into list1 and compacted from slot 0, and then
                // the ten slots are written as in the block case with mode "1".
                if(devicemodel.equals("M2S")) {
                    ArrayList list1=new ArrayList();
                    if(blockeddata.length>2)
                    {
                        blockformData.put("mode","1");
                        String []tempstring = new String[20];
                        for(int i=0;i<20;i++)
                            tempstring[i]="";
                        for(int i=0; i<blockeddata.length; i+=2){
                            if(blockeddata[i].equals(macDetail) && blockeddata[i+1].equals(macAddresFiltered)){
                                System.out.println("Found Equal "+macDetail+macAddresFiltered);
                            }
                            else{
                                list1.add(blockeddata[i]);
                                list1.add(blockeddata[i+1]);
                            }
                        }
                        for(int i=0; i<list1.size(); i++){
                            tempstring[i] = list1.get(i).toString();
                        }
                        for (int i = 0, j = 1; i < 20; i += 2, j += 2) {
                            if(tempstring[j].length()>2) {
                                System.out.println("put");
                                blockformData.put("mac" + i / 2, tempstring[j]);
                                blockformData.put("sw" + i / 2, "1");
                                blockformData.put("dsc" + i / 2, tempstring[i]);


                            }
                            else
                            {
                                blockformData.put("mac" + i / 2, "");
                                blockformData.put("sw" + i / 2, "");
                                blockformData.put("dsc" + i / 2, "");

                            }
                        }
                    }

                    // With one entry or none, mode "0" is sent and all ten slots are cleared,
                    // without checking whether the remaining entry matches the target.
                    if(blockeddata.length<=2)
                    {
                        blockformData.put("mode","0");
                        for (int i = 0; i < 10; i++) {
                            blockformData.put("mac" + i, "");
                            blockformData.put("sw" + i, "");
                            blockformData.put("dsc" + i, "");

                        }
                    }

                    Log.i("STEP1","Step data entry");

                    // As in the block case, a fresh csrf_token1 is used for set_mac, and the field
                    // token is taken from its reply for the apply request.
                    LoginResponse = Jsoup.connect(urlhome).cookies(cookies).method(Connection.Method.GET).userAgent(USER_AGENT).execute();
                    cookies.putAll(LoginResponse.cookies());
                    String tokenM2S = LoginResponse.parse().getElementById("csrf_token1").val();
                    LoginResponse = Jsoup.connect(blockmac).cookies(cookies).data(blockformData).method(Connection.Method.POST).header("__RequestVerificationToken",tokenM2S).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").header("Connection", "keep-alive").userAgent(USER_AGENT).timeout(6000).followRedirects(true).execute();
                    Log.i("STEP2","Step post request ");
                    token = LoginResponse.parse().toString().substring(LoginResponse.parse().toString().indexOf("<token>")+7,LoginResponse.parse().toString().indexOf("</token>")).trim();
                    System.out.println(token);
                }
                // The JMR1140 unblock is the same request as the block except op is DEL; the rule
                // is identified only by the trimmed MAC.
                if(devicemodel.equals("JMR1140")) {
                    loginformData.put("Page", "SetMacFilter");
                    loginformData2.put("Mask", "0");
                    loginformData3.put("result", "1");
                    loginformData4.put("enable", "ENABLE");
                    loginformData5.put("op", "DEL");
                    loginformData6.put("status", "DENY");
                    loginformData7.put("mac_address", macAddresFiltered.trim());
                    loginformData8.put("old_status", "");
                    loginformData9.put("old_mac_address", "");

                    ResponseData=Jsoup.connect(WEB_CGI).data(loginformData).data(loginformData2).data(loginformData3).data(loginformData4).data(loginformData5).data(loginformData6).data(loginformData7).data(loginformData8).data(loginformData9).data(loginformData10).method(Connection.Method.POST).userAgent(USER_AGENT).execute();
                    loginformData.clear();
                    loginformData2.clear();
                    loginformData3.clear();
                    loginformData4.clear();
                    loginformData5.clear();
                    loginformData6.clear();
                    loginformData7.clear();
                    loginformData8.clear();
                    loginformData9.clear();
                    loginformData10.clear();
                    System.out.println("UNBLOCKED USER |||||| "+macAddresFiltered+ResponseData.parse()+ResponseData.statusMessage()+ResponseData.statusCode());
                }

                // For JMR540, OK opens the blocked-users screen after finishing this activity; the
                // other models only finish the activity.
                done = new Runnable() {
                    @Override
                    public void run() {

                        progress.cancel();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        if(devicemodel.equals("JMR540"))
                        {
                            alert.setMessage("User was successfully unblocked");
                        }
                        if(devicemodel.equals("M2S")||devicemodel.equals("JMR1140"))
                        {
                            alert.setMessage("User was successfully unblocked. The device will now be restarted to activate changes. Wait for the wifi to be reconnected then refresh the app to synchronise the connection");
                        }
                        alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(devicemodel.equals("JMR540"))
                                {
                                    dialog.cancel();
                                    Intent i = new Intent(context, Activity_BlockedUsers.class);
                                    activity.finish();
                                    context.startActivity(i);
                                }
                                if(devicemodel.equals("M2S")||devicemodel.equals("JMR1140"))
                                {

                                    dialog.cancel();
                                    activity.finish();
                                }

                            }
                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.setTitle("Operation Successful");
                        alertDialog.show();

                    }
                };

            }
            // JMR540 apply: this one POST carries the token, the filter flags and the complete
            // rule table built above. The earlier steps only collected data.
            if(devicemodel.equals("JMR540")) {
                logindo = Jsoup.connect(urlMacFilter).cookies(cookies).data(macFilterformData).method(Connection.Method.POST).timeout(6000).userAgent(USER_AGENT).execute();
                cookies.putAll(logindo.cookies());
            }
            // M2S apply: the token from the set_mac reply goes in the header, and the timeout is
            // longer, at 8000 ms. JMR1140 has no separate apply step, because its WEB_CGI POST is
            // the change itself.
            if(devicemodel.equals("M2S"))
            {
                System.out.println("Doing");
                LoginResponse = Jsoup.connect(blockmacapply).header("__RequestVerificationToken",token).header("Connection", "keep-alive").cookies(cookies).method(Connection.Method.POST).timeout(8000).followRedirects(true).execute();
                System.out.println("Alldone");
            }
            // Runs the success dialog on the handler's thread, which dismisses progress before
            // building the alert.
            handler.post(done);
        } catch (Exception e) {

            // Any exception from any step lands here, including network errors, a missing element,
            // a null device model, or a substring on an absent tag. Requests that already
            // succeeded are not undone, and done is never posted.
            System.out.println("Error "+e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress.cancel();
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setMessage("Changes could not be saved. Check the JioFi connection and try again").setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.setTitle("Error");
                    alertDialog.show();
                }
            });
        }
    }
    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
     * hex characters. This value becomes the M2S login password field.
     */
    public static String EncryptData(String clearText) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(clearText.getBytes());
        byte[] encryptedData = md.digest();
        return ConvertByte(encryptedData);
    }
    private static String ConvertByte(byte[] encryptedData) {
        StringBuilder sb = new StringBuilder();
        for (byte b : encryptedData) {
            // Adding 0x100 to the unsigned byte always produces three hex digits, and dropping the
            // first one leaves a zero-padded pair. For example, 10 becomes 266, which is "10a" and
            // gives "0a"; -1 becomes 255+256=511, which is "1ff" and gives "ff".
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();

    }
}

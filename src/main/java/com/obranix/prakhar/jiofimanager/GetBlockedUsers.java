/*
 * Fetches the router's blocked-device (MAC filter) list on a background thread and shows it in a
 * RecyclerView. It chooses login credentials from SharedPreferences, then loads the home page to
 * read the device model and the first session cookies. One of three model-specific
 * login-and-scrape sequences then runs, and each appends (label, MAC) pairs to one shared list.
 * The single cookies map builds up across every request in a sequence. The flattened result is
 * posted to the UI through handler, and any exception ends in a failure message in
 * textView_nouser.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class GetBlockedUsers extends Thread {

    Document portal;
    Element VerifyToken;
    Document loginDoc;
    Document document;
    Document loginDone;
    Connection.Response LoginResponse;
    Connection.Response loginForm;
    Connection.Response logindo;
    Connection.Response ResponseData;
    Activity activity;
    ProgressDialog progress;
    /**
     * The list flattened into an array: even indexes hold a label and odd indexes hold a MAC.
     */
    String[] blockeddata;
    /**
     * Created when the object is constructed, so posts go to the Looper of the constructing
     * thread, which must be the main thread for the view updates to work.
     */
    Handler handler = new Handler();
    String ADMIN_LOGIN = "http://jiofi.local.html/cgi-bin/qcmap_auth";
    String urlhome = "http://jiofi.local.html/";
    String urllogin = "http://jiofi.local.html/cgi-bin/en-jio/login_check.html";
    String urluserconnected = "http://jiofi.local.html/cgi-bin/en-jio/mConnected_Devices.html";
    String urlMacFilter = "http://jiofi.local.html/cgi-bin/en-jio/mWMAC_Apply.html";
    String urlMacSettings = "http://jiofi.local.html/cgi-bin/en-jio/mWMAC.html";
    String urlmarklang = "http://jiofi.local.html/mark_lang.w.xml";
    String blockedlist = "http://jiofi.local.html/mark_network.w.xml";
    String urlloginm2s = "http://jiofi.local.html/wxml/post_login.xml";
    String WEB_CGI = "http://jiofi.local.html/cgi-bin/qcmap_web_cgi";
    String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
    private RecyclerView recyclerView2;
    String devicemodel;
    String act = "";
    String pwd = "";
    String RequestVerifyToken = "";
    String macAddresFiltered = "";

    HashMap<String, String> cookies = new HashMap<>();
    HashMap<String, String> loginformData = new HashMap<>();
    HashMap<String, String> loginformData2 = new HashMap<>();
    HashMap<String, String> loginformData3 = new HashMap<>();
    HashMap<String, String> loginformData4 = new HashMap<>();
    HashMap<String, String> loginformData5 = new HashMap<>();
    HashMap<String, String> macFilterformData = new HashMap<>();

    /**
     * Every branch adds entries in pairs, label first and then MAC, so the size stays even and the
     * pair loop in the UI runnable lines up.
     */
    final ArrayList list = new ArrayList<>();
    SharedPreferences storage = null;
    SharedPreferences defaultpass = null;

    public GetBlockedUsers() {

    }


    /**
     * run reads preferences and views through activity from its first step; the no-argument
     * constructor leaves it null.
     */
    public GetBlockedUsers(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        try {
            storage = activity.getSharedPreferences("storage", Context.MODE_PRIVATE);
            defaultpass = activity.getSharedPreferences("default", Context.MODE_PRIVATE);
            // The "default" flag reads true unless it was stored as false, so a fresh install logs
            // in as administrator/administrator; otherwise the saved username and password are
            // used, and each is empty if never saved.
            if (defaultpass.getBoolean("default", true)) {
                act = "administrator";
                pwd = "administrator";
            } else {
                act = storage.getString("username", "");
                pwd = storage.getString("password", "");
            }


            // This one response supplies both the devicemodel field that picks the branch and the
            // cookies that every later request sends.
            loginForm = Jsoup.connect(urlhome)
                    .method(Connection.Method.GET)
                    .userAgent(USER_AGENT)
                    .timeout(6000)
                    .followRedirects(true)
                    .execute();


            loginDoc = loginForm.parse();

            //Finding Device Model
            Element element = loginDoc.getElementById("devicemodel");
            // If the page has no devicemodel element, element is null and this throws; the outer
            // catch then shows the failure message.
            devicemodel = element.val();
            cookies.putAll(loginForm.cookies());
            // Kept so that the M2S branch can parse the home page again for its csrf token without
            // another request.
            LoginResponse = loginForm;

            //Getting Blocked List for JMR540

            if(devicemodel.equals("JMR540")){
                // The login POST must echo this token read from the home page.
                RequestVerifyToken = loginDoc.getElementById("RequestVerifyToken").val();

                loginformData.put("act", act);
                loginformData.put("pwd", pwd);
                loginformData.put("RequestVerifyToken", RequestVerifyToken);

                //Login The User

                logindo = Jsoup.connect(urllogin)
                        .cookies(cookies)
                        .data(loginformData)
                        .method(Connection.Method.POST)
                        .timeout(6000)
                        .userAgent(USER_AGENT)
                        .execute();

                // Cookies set by the login response are merged in, and keys already present are
                // overwritten, so later pages are fetched with the logged-in session.
                cookies.putAll(logindo.cookies());

                //Going to Blocked List

                loginForm = Jsoup.connect(urlMacSettings)
                        .method(Connection.Method.GET)
                        .cookies(cookies)
                        .userAgent(USER_AGENT)
                        .timeout(6000)
                        .execute();


                loginDoc = loginForm.parse();
                // The page is scanned as plain text, because the filter slots appear as quoted
                // assignments rather than form elements.
                String rawdata = loginDoc.toString();

                //Getting blocked User Details
                int blockednumber = 1;
                // Reads exactly 16 fixed slots, wlan_paed_acl_address_1 to _16. In the text after
                // a slot name, the first quote-delimited piece is the MAC and the third piece is
                // taken as the label; e.g. `AA:BB"; n = "Phone";` splits into [AA:BB, ; n = ,
                // Phone, ;], which adds "Phone" and then "AA:BB".
                for(int x =0; x<16; x++){
                    String[] addrss = rawdata.split("wlan_paed_acl_address_"+blockednumber+" = \"");
                    String[] addrss2 = addrss[1].split("\"");
                    // Slots of two characters or fewer are treated as empty and skipped. A slot
                    // name missing from the page makes addrss[1] throw, which aborts the whole
                    // fetch.
                    if(addrss2[0].length() > 2){
                        list.add(addrss2[2]);
                        list.add(addrss2[0]);
                    }
                    blockednumber++;
                }

            }

            //Getting Blocked List for M2S
            if(devicemodel.equals("M2S")){
                //Get __RequestVerificationToken
                Document doc = LoginResponse.parse();
                // This value is sent later as the __RequestVerificationToken header on the login
                // POST.
                String val = doc.getElementById("csrf_token1").val();

                //Get Rand Key
                LoginResponse = Jsoup.connect(urlmarklang)
                        .method(Connection.Method.GET)
                        .cookies(cookies)
                        .userAgent(USER_AGENT)
                        .followRedirects(true)
                        .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .header("Connection", "keep-alive")
                        .execute();

                String rawdata2 = LoginResponse.parse().toString();
                // The text between <rand> and </rand> is extracted; the +6 skips the six
                // characters of "<rand>".
                int randi = rawdata2.indexOf("<rand>");
                int rande = rawdata2 .indexOf("</rand>");
                String rand = rawdata2.substring(randi+6, rande).trim();
                // The password goes out as the MD5 hex of rand followed by the plain password, and
                // rand itself is posted alongside it, e.g. rand "12" with pwd "ab" hashes "12ab".
                String finalKey = rand+pwd;
                String encryptedpass = EncryptData(finalKey);

                //Login M2S
                loginformData.put("Name", act);
                // loginformData is empty at this point, because devicemodel can match only one
                // branch.
                loginformData.put("password", encryptedpass);
                loginformData.put("rand", rand);

                LoginResponse = Jsoup.connect(urlloginm2s)
                        .cookies(cookies)
                        .data(loginformData)
                        .method(Connection.Method.POST)
                        .header("__RequestVerificationToken", val)
                        .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .header("Connection", "keep-alive")
                        .userAgent(USER_AGENT)
                        .followRedirects(true)
                        .execute();

                // The session cookies from the login must be merged in before the list request, or
                // that request runs without the session.
                cookies.putAll(LoginResponse.cookies());

                //Going to Blocked List
                LoginResponse = Jsoup.connect(blockedlist)
                        .cookies(cookies)
                        .method(Connection.Method.GET)
                        .userAgent(USER_AGENT)
                        .execute();

                // The list response is read as text and cut at each <mac> tag.
                String rawdata4 = LoginResponse.parse().toString();

                //Getting Blocked User List
                String[] rawdata5 = rawdata4.split("<mac>");
                // Starts at 1 because piece 0 is the text before the first <mac>. Each piece holds
                // one entry's MAC up to </mac> and its comment.
                for(int i =1; i<rawdata5.length; i++){
                    String[] rawdata6 = rawdata5[i].split("</mac>");
                    // Each entry needs a <comment> tag; without one, desci is -1 and substring
                    // throws, which aborts the fetch. The +9 skips the nine characters of
                    // "<comment>".
                    int desci = rawdata5[i].indexOf("<comment>");
                    int dscie = rawdata5[i].indexOf("</comment>");
                    String desc = rawdata5[i].substring(desci+9,dscie).trim();
                    // Entries whose trimmed MAC is two characters or fewer are skipped.
                    if(rawdata6[0].trim().length() >2){
                        list.add(desc);
                        list.add(rawdata6[0].trim());
                    }

                }

            }

            if(devicemodel.equals("JMR1140")){
                // The four login fields go in four separate maps; each data() call adds its map's
                // entries to the same POST body.
                loginformData.put("type", "login");
                loginformData2.put("pwd", pwd);
                loginformData3.put("timeout", "600");
                loginformData4.put("user", act);

                ResponseData = Jsoup.connect(ADMIN_LOGIN)
                        .data(loginformData)
                        .data(loginformData2)
                        .data(loginformData3)
                        .data(loginformData4)
                        .method(Connection.Method.POST)
                        .userAgent(USER_AGENT)
                        .execute();

                String rawn = ResponseData.parse().toString();
                // The token is cut from the response text between `token":"` and `","level`; the
                // +8 skips the eight characters of `token":"`.
                int n = rawn.indexOf("token\":\"");
                int m = rawn.indexOf("\",\"level");
                String token = rawn.substring(n+8, m).trim();


                // All maps are cleared so the next POST carries only the filter-query fields, not
                // the login fields.
                loginformData.clear();
                loginformData2.clear();
                loginformData3.clear();
                loginformData4.clear();
                loginformData5.clear();


                loginformData.put("Page", "GetMacFilter");
                loginformData2.put("Mask", "0");
                loginformData3.put("token", token);

                ResponseData = Jsoup.connect(WEB_CGI)
                        .data(loginformData)
                        .data(loginformData2)
                        .data(loginformData3)
                        .method(Connection.Method.POST)
                        .userAgent(USER_AGENT)
                        .execute();

                String rawm = ResponseData.parse().toString();
                // The entry count sits between `count":"` and `","enable`, with the same +8
                // offset; a non-numeric value makes parseInt throw.
                int countStart = rawm.indexOf("count\":\"");
                int countEnd = rawm.indexOf("\",\"enable");
                int count = Integer.parseInt(rawm.substring(countStart+8, countEnd).trim());
                System.out.println(count);
                // Only the text after the first "entries" is used. It is split on
                // `mac_address":"`, so piece i+1 starts with the i-th address and ends at `"}`.
                String[] rawm2 = rawm.split("entries");
                String[] rawm3 = rawm2[1].split("mac_address\":\"");
                // The loop runs count times, so a count larger than the number of address pieces
                // throws and the fetch is reported as failed.
                for(int i = 0; i< count; i++){
                    String[] rawf = rawm3[i+1].split("\"\\}");
                    if(rawf[0].trim().length() >1) {
                        // This response gives no name, so every entry gets the fixed label "User".
                        list.add("User");
                        list.add(rawf[0].trim());
                    }
                }


            }


            // The list is copied into a String array so the posted runnable reads fixed values.
            blockeddata = new String[list.size()];
            for(int i = 0; i<blockeddata.length ; i++){
                blockeddata[i] = list.get(i).toString();


            }

            // Fewer than two strings means not even one complete pair, so only the "No Entries
            // Found" text is shown.
            if (blockeddata.length  < 2){

                handler.post(new Runnable(){
                    public void run() {
                        TextView setmessagetx = (TextView) activity.findViewById(R.id.textView_nouser);
                        setmessagetx.setText("No Entries Found");
                    }
                });
            }

            else {
                handler.post(new Runnable() {
                    public void run() {
                        TextView setmessagetx1 = (TextView) activity.findViewById(R.id.textView_nouser);
                        setmessagetx1.setVisibility(View.GONE);
                        recyclerView2 = (RecyclerView) activity.findViewById(R.id.recyclerView_BlockedUsers);
                        recyclerView2.setHasFixedSize(true);
                        recyclerView2.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                        ArrayList<BlockedData> BlockedUsersArray = new ArrayList<>();
                        // Steps two at a time, pairing blockeddata[i] as the label with
                        // blockeddata[i+1] as the MAC.
                        for (int i = 0; i < blockeddata.length; i += 2) {
                            BlockedUsersArray.add(new BlockedData(blockeddata[i], blockeddata[i + 1]));
                            BlockedAdapter adapter2 = new BlockedAdapter(BlockedUsersArray, activity);
                            recyclerView2.setAdapter(adapter2);
                            adapter2.notifyDataSetChanged();

                        }

                    }
                });
            }
        }catch (Exception e){
            // Network errors, missing page elements and string-slicing exceptions all end here
            // with the same message.
            System.out.println("Error " + e);
            handler.post(new Runnable(){
                public void run() {
                    TextView setmessagetx = (TextView) activity.findViewById(R.id.textView_nouser);
                    setmessagetx.setText("Unable to fetch the blocked list. Check the JioFi connection and try again");
                }
            });
        }

    }

    //Function To Convert to MD5
    public static String EncryptData(String input) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(input.getBytes());
        byte[] resultByte = messageDigest.digest();
        return ConvertByte(resultByte);

    }

    /**
     * Adding 0x100 to the unsigned byte gives a value from 256 to 511, which always prints as
     * three hex digits; dropping the first keeps two with the leading zero, e.g. 0x0A gives 266,
     * then "10a", then "0a".
     */
    private static String ConvertByte(byte[] data) {
        StringBuilder stringBuffer = new StringBuilder();
        for (byte aData : data) {
            stringBuffer.append(Integer.toString((aData & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuffer.toString();
    }

}

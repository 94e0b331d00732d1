/*
 * Fetches the list of devices connected to the router on a background thread and shows them in a
 * RecyclerView. It first reads the device model from the status page, then runs one of three
 * model-specific fetches: a token-and-cookie login followed by a script scrape, a plain XML read,
 * or a CGI POST read as JSON-like text. Each fetch fills userdetails as a flat array read in
 * groups of five: name, MAC, IP, time and status. The UI runnable builds the list from those
 * groups and gives devicemodel to RecyclerAdapter, and any exception shows a ViewDialog.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class GetUsers extends Thread{

    /**
     * Posts run on the Looper of the constructing thread, so construct this object on the main
     * thread.
     */
    Handler handler = new Handler();
    Element VerifyToken;
    Document document;
    Document loginDoc;
    Document portal;
    Document loginDone;
    Connection.Response LoginResponse;
    Connection.Response loginForm;
    Connection.Response logindo;
    Element element;
    Activity activity;
    /**
     * Starts empty, so a model that matches no branch posts an empty list rather than failing.
     */
    String[] userdetails = {};
    private RecyclerView recyclerView;
    String devicemodel;
    SharedPreferences storage = null;
    SharedPreferences defaultpass = null;
    String act;
    String pwd ;
    String urlmarklang = "http://jiofi.local.html/mark_lang.w.xml";
    String urllan = "http://jiofi.local.html/st_lan.w.xml";
    String urlhome = "http://jiofi.local.html/";
    String urllogin = "http://jiofi.local.html/cgi-bin/en-jio/login_check.html";
    String urluserconnected = "http://jiofi.local.html/cgi-bin/en-jio/mConnected_Devices.html";
    String urlwificonfig = "http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config.html";
    String urlapplyconfig = "http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config_Apply.html";
    String urlloginquery = "http://jiofi.local.html/cgi-bin/en-jio/login_Query.html";
    String urlvalidate = "http://jiofi.local.html/js/validate.js";
    String urlcommon = "http://jiofi.local.html/js/common.js";
    String WEB_CGI = "http://jiofi.local.html/cgi-bin/qcmap_web_cgi";
    String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
    String RequestVerifyToken = "";
    String SSID = "JioFi3_1A234B";
    String WPA_PSK_KEY = "YOUR_WPA_PSK_KEY";
    String modifiedkey = "1234abcd";

    HashMap<String, String> cookies = new HashMap<>();
    HashMap<String, String> loginformData = new HashMap<>();
    HashMap<String, String> wificonfigformData = new HashMap<>();

    public GetUsers(Activity activity){
        this.activity = activity;
    }



    public GetUsers(){


    }

    @Override
    public void run() {

        //Devicemodel
        try{
            // The status page is fetched only to read the devicemodel field, which picks the
            // branch.
            document = Jsoup.connect("http://jiofi.local.html/#")
                    .timeout(5000)
                    .get();

            element = document.getElementById("devicemodel");
            // A missing element makes val() throw, which sends control to the dialog in the catch.
            devicemodel = element.val();

            //Function for JMR540
            if(devicemodel.equals("JMR540")){
                storage = activity.getSharedPreferences("storage", Context.MODE_PRIVATE);
                defaultpass = activity.getSharedPreferences("default", Context.MODE_PRIVATE);
                // The default flag reads true unless it was stored as false, so a fresh install
                // uses administrator/administrator; otherwise the saved credentials are used, and
                // each is empty if never saved.
                if (defaultpass.getBoolean("default", true)) {
                    act = "administrator";
                    pwd = "administrator";
                } else {
                    act = storage.getString("username", "");
                    pwd = storage.getString("password", "");
                }

                //Go to homepage
                loginForm = Jsoup.connect(urlhome )
                        .method(Connection.Method.GET)
                        .userAgent(USER_AGENT)
                        .timeout(6000)
                        .followRedirects(true)
                        .execute();

                loginDoc = loginForm.parse();

                // These cookies start the session that the token login below extends.
                cookies.putAll(loginForm.cookies());

                //Collect Data
                RequestVerifyToken = loginDoc.getElementById("RequestVerifyToken").val();

                loginformData.put("act", act);
                loginformData.put("pwd", pwd);
                // The token read from the home page must go with the login POST.
                loginformData.put("RequestVerifyToken", RequestVerifyToken);


                //Login
                logindo = Jsoup.connect(urllogin)
                        .cookies(cookies)
                        .data(loginformData)
                        .method(Connection.Method.POST)
                        .timeout(6000)
                        .userAgent(USER_AGENT).
                                execute();


                // The cookies from the login response are merged in so the connected-devices page
                // is fetched while logged in.
                cookies.putAll(logindo.cookies());

                //connected users
                loginForm = Jsoup.connect(urluserconnected)
                        .method(Connection.Method.GET)
                        .cookies(cookies)
                        .userAgent(USER_AGENT)
                        .timeout(6000)
                        .execute();

                loginDoc = loginForm.parse();
                String rawdata = loginDoc.toString();
                // Takes the page text after the first "Array" up to the next ";" and splits it on
                // commas into pieces.
                String[] Array = rawdata.split("Array");
                String user = Array[1];
                String[] user2 = user.split(";");
                String[] user3 = user2[0].split(",");
                // One string per comma piece. The UI reads five at a time, so the piece count must
                // be a multiple of five or the last group reads past the end.
                userdetails = new String[user3.length];
                for(int i = 0; i<user3.length ; i++){
                    // Piece [3] after splitting on quotes is the text after the third quote, e.g.
                    // `("n":"Phone"` gives [(, n, :, Phone], which stores "Phone". A piece with
                    // fewer quotes throws.
                    String[] names1 = user3[i].split("\"");
                    String name1 = names1[3];
                    userdetails[i] = name1;
                }


            }

            //Function for M2S

            if(devicemodel.equals("M2S")){
                // No login or cookies are used for this model; the LAN XML is read directly.
                LoginResponse = Jsoup.connect(urllan)

                        .method(Connection.Method.GET)
                        .userAgent(USER_AGENT)
                        .execute();

                String rawdata1 = LoginResponse.parse().toString();
                String[] rawdata2 = rawdata1.split("<user>");
                // Five slots for each <user> piece after the first, since piece 0 is the text
                // before any user.
                userdetails = new String[(rawdata2.length -1)*5];
                for(int i = 1; i<rawdata2.length; i++){
                    int namei = rawdata2[i].indexOf("<name>");
                    int namee = rawdata2[i].indexOf("</name>");
                    String name = rawdata2[i].substring(namei+6, namee);
                    int ipi = rawdata2[i].indexOf("<ip>");
                    int ipe = rawdata2[i].indexOf("</ip>");
                    String ip = rawdata2[i].substring(ipi+5, ipe);
                    int maci = rawdata2[i].indexOf("<mac>");
                    int mace = rawdata2[i].indexOf("</mac>");
                    String mac = rawdata2[i].substring(maci+6, mace);
                    // The search is for "time>", so it matches the first tag ending that way,
                    // which the leased_time opening tag satisfies.
                    int timei = rawdata2[i].indexOf("time>");
                    int timee = rawdata2[i].indexOf("</leased_time>");
                    String time = rawdata2[i].substring(timei+6, timee);
                    int statusi = rawdata2[i].indexOf("<status>");
                    int statuse = rawdata2[i].indexOf("</status>");
                    String status = rawdata2[i].substring(statusi+9, statuse);
                    // The slot order name, MAC, IP, time, status must match the argument order
                    // used for DataModel in the UI runnable.
                    userdetails[(i-1)*5] = name.trim();
                    userdetails[(i-1)*5+1] = mac.trim();
                    userdetails[(i-1)*5+2] = ip.trim();
                    userdetails[(i-1)*5+3] = time.trim();
                    userdetails[(i-1)*5+4]= status.trim();
                }
            }

            //Function for JMR1140

            if(devicemodel.equals("JMR1140")){

                // A fixed token of "0" is sent, and no login request is made for this model.
                loginformData.put("Page", "GetLANInfo");
                loginformData.put("mask", "0");
                loginformData.put("token", "0");

                LoginResponse = Jsoup.connect(WEB_CGI)
                        .data(loginformData)
                        .method(Connection.Method.POST)
                        .userAgent(USER_AGENT)
                        .followRedirects(true)
                        .execute();

                String rawdata3 = LoginResponse.parse().toString();
                // The client count is cut between `client_count":"` and its next field; the +15
                // skips those fifteen characters.
                int couli = rawdata3.indexOf("client_count\":\"");
                int coule = rawdata3.indexOf("\",\"connected_client_count");
                String usersnum = rawdata3.substring(couli+15, coule).trim();
                // Only the text after the first "entries" is used, split on `}` so that piece i
                // holds the i-th client's fields.
                String[] rawdata4 = rawdata3.split("entries");
                String rawdata6 = rawdata4[1];
                String[] rawdata5 = rawdata6.split("\\}");
                int users = Integer.parseInt(usersnum);
                userdetails = new String[users*5];
                for(int i = 0; i<users; i++){
                    // Appending "end" lets the quote that closes the status value be found as
                    // `"end`, e.g. `"status":"1"` becomes `"status":"1"end`, and the status is
                    // "1".
                    rawdata5[i] = rawdata5[i] + "end";
                    // The +7 skips `name":"`. The name runs up to the `","ipv4` that follows it.
                    int namei = rawdata5[i].indexOf("name");
                    int namee = rawdata5[i].indexOf("\",\"ipv4");
                    String name = rawdata5[i].substring(namei+7, namee).trim();
                    int ipi = rawdata5[i].indexOf("ipv4\":\"");
                    int ipe = rawdata5[i].indexOf("\",\"ipv6");
                    String ip = rawdata5[i].substring(ipi+7, ipe).trim();
                    int maci = rawdata5[i].indexOf("mac\":\"");
                    int mace = rawdata5[i].indexOf("\",\"time");
                    String mac = rawdata5[i].substring(maci+6, mace).trim();
                    int timei = rawdata5[i].indexOf("time\":\"");
                    int timee = rawdata5[i].indexOf("\",\"status");
                    String time = rawdata5[i].substring(timei+7, timee).trim();
                    int statusi = rawdata5[i].indexOf("status\":\"");
                    int statuse = rawdata5[i].indexOf("\"end");
                    String status = rawdata5[i].substring(statusi+9, statuse).trim();
                    // An empty name is replaced by "NA" so the row still has a label.
                    if(name.equals("")){
                        name = "NA";
                    }
                    userdetails[i*5] = name.trim();
                    userdetails[i*5+1] = mac.trim();
                    userdetails[i*5+2] = ip.trim();
                    userdetails[i*5+3] = time.trim();
                    userdetails[i*5+4]= status.trim();



                }


            }

            handler.post(new Runnable() {
                public void run() {
                    recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerview);

                    recyclerView.setHasFixedSize(true);

                    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

                    ArrayList<DataModel> Users = new ArrayList<>();

                    // Builds one DataModel from each group of five. devicemodel goes to the
                    // adapter, so rows can behave differently for each model.
                    for (int i=0; i<userdetails.length; i+=5) {
                        Users.add(new DataModel(userdetails[i], userdetails[i+1], userdetails[i+2], userdetails[i+3], userdetails[i+4]));

                        RecyclerAdapter adapter = new RecyclerAdapter(Users, activity, devicemodel);

                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }

                }
            });

        }catch (Exception e){
            // Network, parsing and index failures from any branch all show the same ViewDialog.
            System.out.println("Error " + e );
            handler.post(new Runnable() {

            public void run() {


                ViewDialog dialog2 = new ViewDialog();
                dialog2.showDialog(activity);

                }
            });
        }


    }
}

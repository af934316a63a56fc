/*
 * Hosts the ranking screen: onCreate reads the launch extras, builds a root layout and opens the
 * socket connection. Type 0 shows the browsable ranking list under a rank-type spinner and an
 * optional tournament spinner; any other type replaces the content with a result view for the
 * given score. Child views reach the activity through the static instance and share its userInfo,
 * rankData, netClient and single rankCallback. The message dialog reads dialogTitle and
 * dialogMessage, so showMessageDialog sets them before showing it.
 */
package com.gh.jranking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Locale;

public class RankActivity extends NetworkActivity {
    /**
     * Set in onCreate; the listeners and views reach the activity through this static field, so it
     * holds the most recently created instance until it is destroyed.
     */
    static RankActivity instance;
    /**
     * Returns null before any onCreate and after the current instance is destroyed.
     */
    public static RankActivity getInstance() { return instance; }

    Intent intent;
    /**
     * Defaults for when the GID and VER extras are missing; onCreate applies the same values
     * again.
     */
    String gameId = "savebird";
    public String version = "1.0.0";
    public String comment;

    public UserInfo userInfo;
    public RankData rankData;
    GRankList rankList;
    public SocketClient netClient;
    /**
     * Launch mode from TYPE: 0 shows the ranking list with spinners, any other value the result
     * view.
     */
    int type;
    /**
     * Rank type index from DID, used as the type spinner's first selection.
     */
    public int dataId;
    int tournamentId;
    int userId;
    /**
     * From the BGID extra, which arrives as a string and is parsed; 0 when absent.
     */
    public int bgId;
    public int posX;
    public int posY;

    // Parses "tid,name/tid,name/..." into tournament entries
    public class TidList {
        public String[] entries;

        /**
         * Entries keep the raw text; each one is split on its comma again at every access.
         */
        public TidList(String list){
            entries = list.split("/");
        }

        public int size(){
            return entries == null? 0 : entries.length;
        }

        /**
         * For "3,Spring/7,Summer", getTid(1) gives 7 and getName(1) gives Summer; a non-numeric id
         * throws NumberFormatException.
         */
        public int getTid(int index){
            return Integer.parseInt(entries[index].split(",")[0]);
        }

        public int indexOfTid(int tid){
            for (int i = 0; i < entries.length; i++){
                if(getTid(i) == tid)
                    return i;
            }
            // Returns -1 when no entry has that id.
            return -1;
        }

        public String getName(int index){
            return entries[index].split(",")[1];
        }

    }

    public TidList tids;
    ArrayList<String> tidNames = new ArrayList<String>();

    Spinner typeSpinner;
    Spinner tidSpinner;
    String countryCode = null;

    public LayoutInflater inflater;

    /**
     * Replaced by the IP and PORT extras; if IP is given without PORT the port becomes 5060.
     */
    public String serverHost = "rank-server.example";
    public int serverPort = 8081;

    RelativeLayout root;
    public String dialogTitle;
    public String dialogMessage;

    Menu menu;

    /**
     * Created by field initialisers, so these listeners and the shared callback already hold this
     * activity when onCreate runs.
     */
    AdapterView.OnItemSelectedListener typeListener = new TypeSpinnerListener(this);
    AdapterView.OnItemSelectedListener tidListener = new ScopeSpinnerListener(this);
    ActionCallbackBase rankCallback = new RankCallbackImpl(this);

    /**
     * Links the inflated result view to this activity and binds its children before showResult
     * gets the score, launch comment and rankCallback; only then is it added to root.
     */
    void addRankView(int score, int level, int tournamentId){
        GRankView rankView =  (GRankView)inflater.inflate(ResourceIds.getLayoutId("gr_rankview"), null).findViewById(ResourceIds.getViewId("gr_appd_root"));
        rankView.activity = this;
        rankView.bindViews();
        rankView.showResult(score, comment, tournamentId, rankCallback);
        root.addView(rankView);
    }

    /**
     * removeDialog drops any dialog cached for this id, so onCreateDialog runs again and picks up
     * the new title and message.
     */
    public void showMessageDialog(int id, String title, String message){
        dialogTitle = title;
        dialogMessage = message;
        removeDialog(id);
        showDialog(id);
    }

    public void showToast(Context c, String msg){
        // Posts to the UI thread, so callers need not be on it.
        runOnUiThread(new ShowToastTask(this, c, msg));
    }

    public void setKeyboardVisible(boolean show, View focusView){
        // Hiding needs the view's window token, so a null view means nothing happens.
        if(focusView == null) return;
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(show){
            imm.showSoftInput(focusView, 0);
        }
        else {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    void setupRankList() {
        // Titles the window with the game id, then stores, wires and attaches a freshly inflated
        // ranking list.
        RankActivity.getInstance().setTitle(gameId + " Ranking");
        GRankList rankList =  (GRankList)inflater.inflate(ResourceIds.getLayoutId("gr_ranklist"), null).findViewById(ResourceIds.getViewId("gr_rank_root"));
        this.rankList = rankList;
        rankList.activity = this;
        rankList.bindViews();
        rankList.setup(this.rankCallback);
        root.addView(rankList);
    }

    void returnResult() {
        // The launching intent is reused, so every extra the caller sent comes back along with
        // NICK, UID and TID.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("NICK", userInfo.nickname);
        returnIntent.putExtra("UID", rankData.userId);
        returnIntent.putExtra("TID", this.tournamentId);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that views and listeners created below can reach the activity through
        // getInstance.
        instance = this;
        RankActivity activity = this;

        intent = getIntent();
        type = intent.getIntExtra("TYPE", 0);
        gameId = intent.getStringExtra("GID");
        if (gameId == null) gameId = "savebird";
        version = intent.getStringExtra("VER");
        if (version == null) version = "1.0.0";
        dataId = intent.getIntExtra("DID", 0);

        tournamentId = intent.getIntExtra("TID", 0);
        userId = intent.getIntExtra("UID", -1);
        // BGID must hold a decimal integer or parseInt throws.
        if(intent.hasExtra("BGID"))
            bgId = Integer.parseInt(intent.getStringExtra("BGID"));
        else bgId = 0;

        if(intent.hasExtra("IP"))
        {
            serverHost = intent.getStringExtra("IP");
            serverPort = intent.getIntExtra("PORT", 5060);
        }

        if(intent.hasExtra("ORT")) {
            // ORT is an ActivityInfo orientation constant; without it the orientation is left
            // alone.
            int orient = intent.getIntExtra("ORT", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity.setRequestedOrientation(orient);
        }

        posX = intent.getIntExtra("X", -999);
        posY = intent.getIntExtra("Y", -999);

        int score = intent.getIntExtra("SCORE", 0);
        int level = intent.getIntExtra("LV", 0);
        comment = intent.getStringExtra("CMT");
        // Without CMT the comment becomes the level, e.g. LV 3 for level 3.
        if (comment == null) comment = "LV " + level;
        Locale locale = activity.getResources().getConfiguration().locale;
        countryCode = locale.getISO3Country();
        inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        root = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);

        LayoutInflater mainLayer = LayoutInflater.from(activity);
        // The spinner layout becomes the content with root nested inside it; the result branch
        // below takes root out again.
        ViewGroup rootLayer = (ViewGroup) mainLayer.inflate(ResourceIds.getLayoutId("gr_spin"), null);
        rootLayer.addView(root);
        activity.setContentView(rootLayer);

        netClient = new SocketClient(activity);
        userInfo = new UserInfo(this);
        rankData = new RankData();
        // A missing NICK becomes an empty string, and rankData starts with the UID value, where -1
        // turns off row highlighting in RankAdapter.
        userInfo.nickname = intent.getStringExtra("NICK");
        if(userInfo.nickname == null) userInfo.nickname = "";
        rankData.userId = userId;
        netClient.connect(serverHost, serverPort);

        if(type == 0){

            typeSpinner = (Spinner)findViewById(ResourceIds.getViewId("spinner1"));
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, ResourceIds.getArrayId("rank_type"), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(typeListener);
            typeSpinner.setSelection(dataId);

            tidSpinner = (Spinner)findViewById(ResourceIds.getViewId("spinner2"));

            if(intent.hasExtra("TIDS")){
                // TIDS is trimmed of surrounding whitespace and split on slashes, e.g.
                // "1,Cup/2,League" gives two entries.
                tids = new TidList(intent.getStringExtra("TIDS").trim());

                for(int i = 0; i < tids.size(); i++){
                    tidNames.add(tids.getName(i));
                }

                ArrayAdapter<String> tidAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, tidNames);
                tidAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                tidSpinner.setAdapter(tidAdapter);
                tidSpinner.setOnItemSelectedListener(tidListener);
                tidSpinner.setSelection(tids.indexOfTid(tournamentId));
            }
            else {
                // Without TIDS the tournament spinner is disabled and removed from its parent, and
                // the type spinner's layout width is set to MATCH_PARENT.
                tidSpinner.setEnabled(false);
                ViewGroup parent = (ViewGroup)tidSpinner.getParent();
                parent.removeView(tidSpinner);
                ViewGroup.LayoutParams lp = typeSpinner.getLayoutParams();

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            setupRankList();
        }
        else
        {
            // Result mode: root leaves the spinner layout and becomes the whole content, so no
            // spinners are shown.
            rootLayer.removeView(root);
            activity.setContentView(root);

            addRankView(score, level, tournamentId);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only id 2 gets the stored title, message and an OK button; any other id yields an empty
        // dialog.
        if(id == 2){
            builder.setTitle(dialogTitle)
                    .setMessage(dialogMessage);
            builder.setPositiveButton("OK", new DismissClickListener(this));
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(ResourceIds.getMenuId("activity_rank"), menu);
        this.menu = menu;
        return true;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance that already replaced it is
        // kept.
        if (instance == this) instance = null;

        netClient.close();
        tidNames.clear();
        tidNames = null;
        typeSpinner = null;
        tidSpinner = null;
        Log.d("this", "finish");
    }
}

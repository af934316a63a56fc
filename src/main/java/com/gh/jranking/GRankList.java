/*
 * Paged ranking list: startRequest clears the rows and sends an RRGP request for up to 10 rows
 * from offset, and handleResponse drains the client's received queue, turning RRGP replies into
 * numbered RankEntry rows and CID replies into a stored user id plus an RRSU score submission. The
 * busy flag blocks overlapping requests and is cleared on every failure path of requestRanking and
 * when a reply arrives. bindViews must run before setup, which creates the items, adapter and list
 * view that resetList and handleResponse use; destroy tears it all down once.
 */
package com.gh.jranking;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class GRankList
  extends BaseRankLayout
{
  int nameLength = 0;
  ListView listView = null;
  int selectedIndex = 0;
  View.OnClickListener clickListener = new ButtonClickListener(this);
  TextWatcher textWatcher = new NameLengthWatcher(this);
  TextView.OnEditorActionListener editorListener = new EditorActionListener(this);
  /**
   * Name rule: ASCII letters, digits and underscore, any length including none.
   */
  String namePatternText = "[a-zA-Z_0-9]*";
  Pattern namePattern = Pattern.compile(namePatternText);
  Animation.AnimationListener animationListener = new ListAnimationListener(this);
  boolean loading = false;
  int option = 0;
  AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
  boolean busy = false;
  ViewGroup root;
  EditText nameInput;
  ActionCallbackBase callback;
  int lastIndex = 0;
  /**
   * Rows already loaded; sent as STT so the next page begins after them, and added to each row's
   * position to number it.
   */
  int offset = 0;
  boolean buttonsLocked = false;
  int loadedCount = 0;
  int maxNameLength = 10;
  RankAdapter adapter;
  ArrayList<Object> items;
  ActionCallbackBase reloadCallback = new ListActionCallback(this);
  
  public GRankList(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public View findView(int id)
  {
    return root.findViewById(id);
  }
  
  public Button bindButton(Button button)
  {
    button.setOnClickListener(clickListener);
    return button;
  }
  
  /**
   * Runs at most once: rankIndex set to -1 marks the layout destroyed, so later calls return at
   * the first check.
   */
  public void destroy()
  {
    Log.d("rank", "del()");
    if (rankIndex < 0) {
      return;
    }
    rankIndex = -1;
    ViewGroup parent = (ViewGroup)getParent();
    if (parent != null) {
      try
      {
        parent.removeView(this);
      }
      catch (Exception e) {}
    }
    removeAllViews();
    clickListener = null;
    itemClickListener = null;
    editorListener = null;
    animationListener = null;
    textWatcher = null;
    if (listView != null)
    {
      adapter.clear();
      adapter = null;
      listView.destroyDrawingCache();
      items.clear();
    }
    listView = null;
    items = null;
    reloadCallback = null;
    callback = null;
    nameInput = null;
    namePattern = null;
    if ((activity.netClient != null) && (activity.netClient.connected)) {
      activity.netClient.disconnect();
    }
    activity.returnResult();
  }
  
  void handleResponse(Packet firstPacket)
  {
    // Drains every queued packet in arrival order; the firstPacket argument is not read.
    while (activity.netClient.received.size() > 0)
    {
      // Taking index 0 and removing it by identity shrinks the queue each pass, so the loop ends
      // once it is empty.
      Packet packet = activity.netClient.received.get(0);
      activity.netClient.received.remove(packet);
      if (packet.getCmd().equals("CID"))
      {
        // A CID reply supplies the user id, after which the score is sent straight away as RRSU.
        activity.rankData.userId = packet.getInt("UID");
        submitScore();
        continue;
      }
      if (packet.getCmd().equals("RRGP"))
      {
        // Any RRGP reply ends the request, even a page that is ignored below.
        busy = false;
        loading = false;
        // Ignore a page that starts before the rows already shown.
        if (offset > packet.removeInt("STT")) {
          return;
        }
        // MAX holds the number of rows in this reply.
        int k = packet.removeInt("MAX");
        // An empty page marks the end of the data; the offset stays where it is.
        if (k < 1)
        {
          activity.showToast(activity, "No More Data");
          buttonsLocked = false;
          return;
        }
        packet.serialize();
        // A final local lets the posted runnables capture the list; they keep adding to this list
        // even if items is later replaced or nulled.
        final ArrayList<Object> rows = items;
        for (int i = 0; i < k; i++)
        {
          // Ranks continue from the loaded rows: with offset 10, i = 0 gives rank 11 and i = 9
          // gives rank 20.
          final RankEntry entry = new RankEntry(i + (offset + 1), packet.removeString("SC"), packet.removeString("NM"), packet.removeString("NT"), packet.removeString("CMT"));
          // The rows are the adapter's list, so they change on the UI thread only.
          activity.runOnUiThread(new Runnable() {
            public void run() {
              rows.add(entry);
            }
          });
          packet.serialize();
        }
        // Offset grows by the rows received, e.g. 10 + 7 = 17, so the next page is numbered from
        // 18.
        offset = (k + offset);
        activity.rankData.myRank = packet.getInt("MRK");
        refresh();
        reloadCallback.onAction(4);
      }
    }
  }
  
  public boolean isBusy()
  {
    return busy;
  }
  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }
  
  /**
   * Sets root to this layout and routes the seven buttons to the shared clickListener; must run
   * before any findView call.
   */
  public void bindViews()
  {
    root = this;
    bindButton((Button)findView(ResourceIds.getViewId("gr_t_st")));
    bindButton((Button)findView(ResourceIds.getViewId("gr_t_st1")));
    bindButton((Button)findView(ResourceIds.getViewId("gr_t_st2")));
    bindButton((Button)findView(ResourceIds.getViewId("gr_t_st3")));
    bindButton((Button)findView(ResourceIds.getViewId("gr_t_st4")));
    bindButton((Button)findView(ResourceIds.getViewId("gr_rank_bt0")));
    bindButton((Button)findView(ResourceIds.getViewId("gr_rank_bt1")));
  }
  
  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
  }
  
  void refresh()
  {
    activity.runOnUiThread(new RankTextUpdater(this));
    postInvalidate();
    busy = false;
  }
  
  void requestRanking()
  {
    // Without a network only a toast shows and busy is cleared, so a later request is allowed.
    if (!activity.isNetworkAvailable())
    {
      activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_net")));
      busy = false;
      return;
    }
    if (activity.netClient.open())
    {
      Packet packet = new Packet();
      packet.reset();
      packet.setCmd("RRGP");
      packet.putString("GID", activity.gameId);
      packet.putString("NATION", activity.countryCode);
      packet.putString("TID", "" + activity.tournamentId);
      packet.putString("OID", "" + option);
      packet.putInt("STT", offset);
      packet.putInt("MAX", 10);
      int userId = activity.rankData.userId;
      // A negative user id means none has been issued, so UID is left out.
      if (userId >= 0) {
        packet.putInt("UID", userId);
      }
      packet.putString("VER", activity.version);
      packet.putInt("DID", activity.dataId);
      // The reply is routed through reloadCallback; a failed send drops the connection and clears
      // busy.
      if (!activity.netClient.send(packet, reloadCallback))
      {
        activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_sever")));
        activity.netClient.disconnect();
        busy = false;
      }
      packet.reset();
      return;
    }
    activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_sever")));
    busy = false;
  }
  
  void resetList()
  {
    // Offset 0 makes the next request start at the first row and numbering restart at 1.
    offset = 0;
    adapter.clear();
    items.clear();
    refresh();
  }
  
  void setup(ActionCallbackBase callback)
  {
    int bgId = activity.bgId;
    if (bgId != 0) {
      setBackgroundResource(bgId);
    }
    this.callback = callback;
    items = new ArrayList<>();
    // The list view is looked up once and reused on later setups, while a fresh items list and
    // adapter replace the old ones.
    if (listView == null) {
      listView = ((ListView)findView(ResourceIds.getViewId("gr_rank_list")));
    }
    adapter = new RankAdapter(activity, ResourceIds.getLayoutId("gr_rankitem"), items, activity);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);
    adapter.setNotifyOnChange(true);
    option = 0;
    TextView rankTextView = (TextView)findView(ResourceIds.getViewId("gr_rank_myrank"));
    // A known rank (0 or more) is shown and made clickable; a negative rank shows a plain message.
    if (activity.rankData.myRank >= 0)
    {
      rankTextView.setText("Your Ranking is " + activity.rankData.myRank);
      rankTextView.setOnClickListener(clickListener);
      return;
    }
    rankTextView.setText("No Ranking Data");
  }
  
  void submitScore()
  {
    if (activity.isNetworkAvailable())
    {
      if (nameInput.getText().toString().equals("")) {
        nameInput.setText("NoName");
      }
      if (activity.netClient.open())
      {
        // Without a user id nothing is sent; only a toast is shown.
        if (activity.rankData.userId < 0)
        {
          activity.showToast(activity, "User ID null");
          return;
        }
        Packet packet = new Packet();
        packet.reset();
        packet.setCmd("RRSU");
        packet.putInt("UID", activity.rankData.userId);
        packet.putString("GID", activity.gameId);
        packet.putString("NAME", nameInput.getText().toString());
        packet.putString("NATION", activity.countryCode);
        // The SCORE field sends rankData.score, which showResult sets to the score.
        packet.putInt("SCORE", activity.rankData.score);
        // This path always sends tournament 0, whatever tournament the list shows.
        packet.putInt("TID", 0);
        packet.putString("VER", activity.version);
        activity.netClient.send(packet, reloadCallback);
        packet.reset();
        return;
      }
      activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_sever")));
      return;
    }
    activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_net")));
  }
  
  public boolean startRequest()
  {
    // While busy, nothing is reset or sent and false tells the caller.
    if (busy) {
      return false;
    }
    // resetList ends in refresh, which clears busy, so busy is set only after it.
    resetList();
    // Set before the request, so that a quick reply clears it; a failed request clears it too.
    busy = true;
    requestRanking();
    return true;
  }
}

/*
 * Score entry screen for one result: showResult fills the score, name and read-only comment fields
 * and stores the callback and tournament id, submitName sends a CID request, and handleResponse
 * turns the CID reply into a stored user id and an immediate RRS submission of name, comment,
 * score and tournament. An RRS reply stores the rank from NRK, notifies defaultCallback with
 * action 4 and disconnects. bindViews must run first, since it sets root and the two edit texts
 * the other methods use; destroy runs once, guarded by mode.
 */
package com.gh.jranking;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class GRankView
  extends BaseLayout
{
  RankActivity activity;
  int stage = 0;
  View.OnClickListener clickListener = new ViewClickListener(this);
  ViewGroup root;
  EditText nameInput;
  Animation.AnimationListener animationListener = new ViewAnimationListener(this);
  public boolean pending = true;
  int nameLength = 0;
  int maxNameLength = 10;
  int loadedPages = 0;
  ActionCallbackBase resultCallback;
  TextWatcher textWatcher = new NameTextWatcher(this);
  TextView.OnEditorActionListener editorListener = new NameEditorListener(this);
  public int score = 0;
  EditText commentInput;
  String message = null;
  AdapterView.OnItemClickListener itemClickListener = new NoopItemClickListener(this);
  /**
   * Tournament sent as TID with the score; set by showResult.
   */
  int tournamentId = 0;
  ActionCallbackBase defaultCallback = new ViewActionCallback(this);
  
  public GRankView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public Button bindButton(Button button)
  {
    button.setOnClickListener(clickListener);
    return button;
  }
  
  /**
   * Which field this is comes from the view id: the name field also gets the length watcher, the
   * comment field is only stored.
   */
  public EditText configureEditText(EditText editText)
  {
    // The second call replaces the first, so the effective IME option is IME_ACTION_DONE.
    editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    if (editText.getId() == ResourceIds.getViewId("gr_appd_et"))
    {
      nameInput = editText;
      editText.addTextChangedListener(textWatcher);
    }
    else if (editText.getId() == ResourceIds.getViewId("gr_appd_etcoment"))
    {
      commentInput = editText;
    }
    return editText;
  }
  
  /**
   * Unchecked cast: the Class argument only fixes T, so a wrong type fails with ClassCastException
   * where the result is used.
   */
  public <T> T findView(Class<T> type, int id)
  {
    return (T) root.findViewById(id);
  }
  
  public void destroy()
  {
    // A negative mode marks the view destroyed, so repeat calls do nothing.
    if (mode < 0) {
      return;
    }
    mode = -1;
    resultCallback = null;
    removeAllViews();
    clickListener = null;
    itemClickListener = null;
    editorListener = null;
    animationListener = null;
    textWatcher = null;
    defaultCallback = null;
    nameInput = null;
    commentInput = null;
    if ((activity.netClient != null) && (activity.netClient.connected)) {
      activity.netClient.disconnect();
    }
    // Errors while leaving the parent are logged rather than thrown.
    try
    {
      ViewGroup parent = (ViewGroup)getParent();
      if (parent != null) {
        parent.removeView(this);
      }
    }
    catch (Exception e)
    {
      Log.e("del", "" + e);
    }
  }
  
  /**
   * The packet is taken off the queue first; CID and RRS are handled, RRG is dropped, and any
   * other command is appended back at the end of the queue.
   */
  void handleResponse(Packet packet)
  {
    activity.netClient.received.remove(packet);
    if (packet.getCmd().equals("CID"))
    {
      activity.rankData.userId = packet.getInt("UID");
      // The score is sent as soon as the user id arrives, within this same call.
      submitScore();
    }
    else if (packet.getCmd().equals("RRS"))
    {
      activity.rankData.myRank = packet.getInt("NRK");
      defaultCallback.onAction(4);
      activity.netClient.disconnect();
    }
    else if (!packet.getCmd().equals("RRG"))
    {
      // Not handled here; put it back for another listener.
      activity.netClient.received.add(packet);
    }
  }
  
  /**
   * Sets root, binds the reset and bt2 buttons to clickListener and registers both edit texts;
   * findView searches under root, so it is set first.
   */
  public void bindViews()
  {
    root = this;
    bindButton(findView(Button.class, ResourceIds.getViewId("gr_appd_reset")));
    bindButton(findView(Button.class, ResourceIds.getViewId("gr_appd_bt2")));
    configureEditText(findView(EditText.class, ResourceIds.getViewId("gr_appd_et")));
    configureEditText(findView(EditText.class, ResourceIds.getViewId("gr_appd_etcoment")));
  }
  
  @Override
  public void draw(Canvas canvas)
  {
    super.draw(canvas);
  }
  
  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
  }
  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Animation 0 starts each time the view is attached, reported to animationListener.
    playAnimation(0, animationListener);
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }
  
  /**
   * Empty hook called as showResult's last step.
   */
  void onShown() {}
  
  /**
   * Needs bindViews first, since it writes nameInput, commentInput and the score text.
   */
  void showResult(int score, String comment, int tournamentId, ActionCallbackBase callback)
  {
    int bgId = activity.bgId;
    if (bgId != 0) {
      root.setBackgroundResource(bgId);
    }
    // tickets is set to 1 here and back to 0 once submitName has sent its request.
    activity.userInfo.tickets = 1;
    resultCallback = callback;
    this.tournamentId = tournamentId;
    // The score goes into both rankData.score and userInfo.score; submitScore sends the latter.
    activity.rankData.score = score;
    activity.userInfo.score = score;
    stage = 1;
    findView(TextView.class, ResourceIds.getViewId("gr_appd_score")).setText(activity.getString(ResourceIds.getStringId("gr_score")) + " " + score);
    // An empty nickname shows as no_name; submitScore only swaps in NoName when the field is
    // empty.
    if (activity.userInfo.nickname.equals("")) {
      nameInput.setText("no_name");
    } else {
      nameInput.setText(activity.userInfo.nickname);
    }
    commentInput.setText(comment);
    commentInput.setEnabled(false);
    pending = true;
    // This field is zeroed while rankData and userInfo keep the real score.
    this.score = 0;
    onShown();
  }
  
  void submitName()
  {
    if (nameInput.getText().toString().equals("")) {
      nameInput.setText("NoName");
    }
    if (!activity.netClient.open())
    {
      activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_sever")));
      return;
    }
    Packet packet = new Packet();
    // Both branches send CID; a known user id (0 or more) is added as a UID string.
    if (activity.rankData.userId < 0)
    {
      packet.setCmd("CID");
    }
    else
    {
      packet.setCmd("CID");
      packet.putString("UID", "" + activity.rankData.userId);
    }
    packet.putString("GID", activity.gameId);
    packet.putString("VER", activity.version);
    activity.netClient.send(packet, defaultCallback);
    packet.reset();
    packet.releaseBuffers();
    activity.userInfo.tickets = 0;
  }
  
  void submitScore()
  {
    if (nameInput.getText().toString().equals("")) {
      nameInput.setText("NoName");
    }
    if (!activity.netClient.open())
    {
      activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_sever")));
      return;
    }
    // Without a user id the score is not sent; a toast reports it instead.
    if (activity.rankData.userId < 0)
    {
      activity.showToast(activity, "Not found User ID");
      return;
    }
    Packet packet = new Packet();
    packet.reset();
    packet.setCmd("RRS");
    packet.putInt("UID", activity.rankData.userId);
    packet.putString("GID", activity.gameId);
    packet.putString("NAME", nameInput.getText().toString());
    packet.putString("CMT", commentInput.getText().toString());
    packet.putString("NATION", activity.countryCode);
    packet.putInt("SCORE", activity.userInfo.score);
    packet.putInt("TID", tournamentId);
    packet.putString("VER", activity.version);
    // A failed send shows a toast and drops the connection.
    if (!activity.netClient.send(packet, defaultCallback))
    {
      activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_sever")));
      activity.netClient.disconnect();
    }
    packet.reset();
  }
}

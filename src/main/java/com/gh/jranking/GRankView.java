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
import android.widget.TextView;

/**
 * Score submission view: asks for a user id through CID if needed, then sends the score with RRS.
 */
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
  int tournamentId = 0;
  ActionCallbackBase defaultCallback = new ViewActionCallback(this);
  
  public GRankView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public Button bindButton(Button paramButton)
  {
    paramButton.setOnClickListener(clickListener);
    return paramButton;
  }
  
  public EditText configureEditText(EditText paramEditText)
  {
    // The second call replaces the first, so the effective IME option is 6, IME_ACTION_DONE.
    paramEditText.setImeOptions(268435456);
    paramEditText.setImeOptions(6);
    // 524288 is InputType TYPE_TEXT_FLAG_NO_SUGGESTIONS.
    paramEditText.setInputType(524288);
    // The view id decides which field this EditText fills and whether it gets the name watcher.
    if (paramEditText.getId() == ResourceIds.getViewId("gr_appd_et"))
    {
      nameInput = paramEditText;
      paramEditText.addTextChangedListener(textWatcher);
    }
    else if (paramEditText.getId() == ResourceIds.getViewId("gr_appd_etcoment"))
    {
      commentInput = paramEditText;
    }
    return paramEditText;
  }
  
  /**
   * The class argument only sets the return type; there is no runtime check.
   */
  public <T> T findView(Class<T> paramClass, int paramInt)
  {
    return (T) root.findViewById(paramInt);
  }
  
  public void destroy()
  {
    // A negative mode marks the view as destroyed, which makes repeated calls no-ops.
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
    try
    {
      ViewGroup localViewGroup = (ViewGroup)getParent();
      if (localViewGroup != null) {
        localViewGroup.removeView(this);
      }
    }
    catch (Exception localException)
    {
      Log.e("del", "" + localException);
    }
  }
  
  void handleResponse(Packet paramPacket)
  {
    // The packet is taken out of the queue first; unhandled commands are added back at the end.
    activity.netClient.received.remove(paramPacket);
    if (paramPacket.getCmd().equals("CID"))
    {
      activity.rankData.userId = paramPacket.getInt("UID");
      // Once the CID reply gives a user id, the score submission follows.
      submitScore();
    }
    else if (paramPacket.getCmd().equals("RRS"))
    {
      activity.rankData.myRank = paramPacket.getInt("NRK");
      // Code 4 tells the callback that the rank is ready; the connection then closes.
      defaultCallback.onAction(4);
      activity.netClient.disconnect();
    }
    else if (!paramPacket.getCmd().equals("RRG"))
    {
      // Not handled here; put it back for another listener.
      activity.netClient.received.add(paramPacket);
    }
  }
  
  public void bindViews()
  {
    root = this;
    bindButton(findView(Button.class, ResourceIds.getViewId("gr_appd_reset")));
    bindButton(findView(Button.class, ResourceIds.getViewId("gr_appd_bt2")));
    configureEditText(findView(EditText.class, ResourceIds.getViewId("gr_appd_et")));
    configureEditText(findView(EditText.class, ResourceIds.getViewId("gr_appd_etcoment")));
  }
  
  @Override
  public void draw(Canvas paramCanvas)
  {
    super.draw(paramCanvas);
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
    // The entry animation plays every time the view is attached.
    playAnimation(0, animationListener);
  }
  
  @Override
  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
  }
  
  void onShown() {}
  
  void showResult(int paramInt1, String paramString, int paramInt2, ActionCallbackBase paramActionCallbackBase)
  {
    int bgId = activity.bgId;
    if (bgId != 0) {
      root.setBackgroundResource(bgId);
    }
    // tickets set to 1 here is cleared in submitName once the ID request is sent.
    activity.userInfo.tickets = 1;
    resultCallback = paramActionCallbackBase;
    tournamentId = paramInt2;
    // The score goes into both rankData.score and userInfo.score; submitScore sends the latter.
    activity.rankData.score = paramInt1;
    activity.userInfo.score = paramInt1;
    stage = 1;
    findView(TextView.class, ResourceIds.getViewId("gr_appd_score")).setText(activity.getString(ResourceIds.getStringId("gr_score")) + " " + paramInt1);
    if (activity.userInfo.nickname.equals("")) {
      nameInput.setText("no_name");
    } else {
      nameInput.setText(activity.userInfo.nickname);
    }
    commentInput.setText(paramString);
    // The comment is preset from the caller and locked against editing.
    commentInput.setEnabled(false);
    pending = true;
    score = 0;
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
    Packet localPacket = new Packet();
    // Both branches send CID, but UID is added only when one already exists.
    if (activity.rankData.userId < 0)
    {
      localPacket.setCmd("CID");
    }
    else
    {
      localPacket.setCmd("CID");
      localPacket.putString("UID", "" + activity.rankData.userId);
    }
    localPacket.putString("GID", activity.gameId);
    localPacket.putString("VER", activity.version);
    activity.netClient.send(localPacket, defaultCallback);
    localPacket.reset();
    localPacket.releaseBuffers();
    // Clears the ticket after the first submit; the reply then triggers submitScore.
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
    // Stops here until a CID reply has set a user id that is not negative.
    if (activity.rankData.userId < 0)
    {
      activity.showToast(activity, "Not found User ID");
      return;
    }
    Packet localPacket = new Packet();
    localPacket.reset();
    localPacket.setCmd("RRS");
    localPacket.putInt("UID", activity.rankData.userId);
    localPacket.putString("GID", activity.gameId);
    localPacket.putString("NAME", nameInput.getText().toString());
    localPacket.putString("CMT", commentInput.getText().toString());
    localPacket.putString("NATION", activity.countryCode);
    localPacket.putInt("SCORE", activity.userInfo.score);
    localPacket.putInt("TID", tournamentId);
    localPacket.putString("VER", activity.version);
    if (!activity.netClient.send(localPacket, defaultCallback))
    {
      activity.showToast(activity, activity.getString(ResourceIds.getStringId("gr_info_sever")));
      activity.netClient.disconnect();
    }
    localPacket.reset();
  }
}

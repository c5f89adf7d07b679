/*
 * Wires the buttons of a share toolbar view to actions: facebook, twitter, mail and save send a
 * broadcast whose action string comes from resources, back hides the toolbar, browse-more-apps
 * opens a store or web page, and start-over reopens a master-assets activity. show and hide toggle
 * the toolbar's visibility and, in step, turn the shared Session's manipulatable flag off and on,
 * so touch edits are blocked while the toolbar is up. Beyond the views, activity and session given
 * to the constructor, the controller keeps no state of its own.
 */
package com.elberel.youbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.elberel.youbook.model.Session;
import com.mobsandgeeks.utils.ApplicationUtils;

public class ShareController implements View.OnClickListener
{
  private View shareToolbar;
  private Activity editorActivity;
  private Session session;
  private ImageButton facebookButton;
  private ImageButton twitterButton;
  private ImageButton mailButton;
  private ImageButton saveButton;
  private ImageButton backButton;
  private ImageButton browseMoreAppsButton;
  private ImageButton startOverButton;

  /**
   * Each id looked up below must exist under toolbarInclude and be an ImageButton, or a
   * setOnClickListener call throws. This one object listens to all seven buttons, and onClick
   * tells them apart by reference.
   */
  public ShareController(Session session, View toolbarInclude, Activity editorActivity)
  {
    this.shareToolbar = toolbarInclude;
    this.editorActivity = editorActivity;
    this.session = session;

    facebookButton = (ImageButton) toolbarInclude.findViewById(R.id.facebook);
    twitterButton = (ImageButton) toolbarInclude.findViewById(R.id.twitter);
    mailButton = (ImageButton) toolbarInclude.findViewById(R.id.mail);
    saveButton = (ImageButton) toolbarInclude.findViewById(R.id.save);
    backButton = (ImageButton) toolbarInclude.findViewById(R.id.back);
    browseMoreAppsButton = (ImageButton) toolbarInclude
        .findViewById(R.id.browse_more_apps);
    startOverButton = (ImageButton) toolbarInclude.findViewById(R.id.start_over);

    facebookButton.setOnClickListener(this);
    twitterButton.setOnClickListener(this);
    mailButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    browseMoreAppsButton.setOnClickListener(this);
    startOverButton.setOnClickListener(this);

  }

  public int getVisibility()
  {
    return shareToolbar.getVisibility();
  }

  public void setVisibility(int v)
  {
    shareToolbar.setVisibility(v);
  }

  /**
   * Paired with hide: YoubookView.onTouchEvent checks session.isManipulatable before moving
   * anything, so touches on the canvas do nothing while this toolbar shows.
   */
  public void show()
  {
    setVisibility(View.VISIBLE);
    session.setManipulatable(false);
  }

  public void hide()
  {
    setVisibility(View.GONE);
    session.setManipulatable(true);
  }

  @Override
  public void onClick(View v)
  {
    // Stays null for back, browse-more-apps and start-over, so only the four share and save
    // buttons reach sendBroadcast at the end.
    Intent broadcastIntent = null;
    Context context = editorActivity.getApplicationContext();

    if (v == facebookButton)
    {
      broadcastIntent = new Intent(context.getString(R.string.action_share_facebook));
    } else if (v == twitterButton)
    {
      broadcastIntent = new Intent(context.getString(R.string.action_share_twitter));
    } else if (v == mailButton)
    {
      broadcastIntent = new Intent(context.getString(R.string.action_share_email));
    } else if (v == saveButton)
    {
      broadcastIntent = new Intent(context.getString(R.string.action_save_photo));
    } else if (v == backButton)
    {
      hide();
    } else if (v == browseMoreAppsButton)
    {
      String marketUri = context.getString(R.string.url_play_more_apps);

      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(marketUri));
      // NEW_TASK is needed because the activity is started from the application context, not from
      // an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // Fall back to the web page when no store app can handle the market link
      if (!ApplicationUtils.isIntentAvailable(context, intent))
      {
        String webUri = context.getString(R.string.url_web_more_apps);
        intent.setData(Uri.parse(webUri));
      }

      context.startActivity(intent);
    } else if (v == startOverButton)
    {
      try
      {
        // The target class is found by reflection as the package name plus
        // ".MasterAssetsActivity"; if no such class exists, the exception is caught, a stack trace
        // printed and nothing else happens.
        String packageName = editorActivity.getPackageName();
        String masterAssetsName = packageName + ".MasterAssetsActivity";
        Class<?> masterAssetsActivity = Class.forName(masterAssetsName);

        Intent intent = new Intent(editorActivity, masterAssetsActivity);
        // CLEAR_TOP drops any activities above an existing MasterAssetsActivity in the task, and
        // finish then closes this editor.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        editorActivity.startActivity(intent);
        editorActivity.finish();
      } catch (ClassNotFoundException e)
      {
        e.printStackTrace();
      }
    }

    if (broadcastIntent != null)
    {
      context.sendBroadcast(broadcastIntent);
    }

  }

}

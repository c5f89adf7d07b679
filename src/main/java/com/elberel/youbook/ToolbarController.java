/*
 * Builds the editor's main toolbar and the mini-toolbar and share controllers that hang off it,
 * and turns radio selections into which Session asset is active and which mini-toolbar mode shows.
 * Your pic makes the photo asset active, goodies makes the last goodie active, and frame clears
 * the active asset. A flag shared between onCheckedChanged and onClick makes the click that first
 * selects goodies only switch mode, while a later click on it opens the goodies panel. Back
 * finishes the editor activity and share shows the share toolbar.
 */
package com.elberel.youbook;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.Session;

import java.util.List;

public class ToolbarController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  private ImageButton backButton;
  private RadioButton yourPicRadioButton;
  private RadioButton goodiesRadioButton;
  private ImageButton shareButton;
  private Session session;
  private RadioButton frameRadioButton;
  private MiniToolbarController miniToolbarController;
  private ShareController shareController;
  /**
   * True until the goodies button is clicked once after a switch to your pic or frame; a radio
   * click runs onCheckedChanged before onClick, so the selecting click sees true and only clears
   * it.
   */
  private boolean firstClickOnGoodiesButton = true;
  private Activity editorActivity;

  public ToolbarController(View editorView, Activity editorActivity, Session session,
      boolean showGrayscaleButton)
  {

    this.session = session;
    this.editorActivity = editorActivity;

    View toolbar = editorView.findViewById(R.id.toolbar);

    backButton = (ImageButton) toolbar.findViewById(R.id.back);
    yourPicRadioButton = (RadioButton) toolbar.findViewById(R.id.your_pic);
    goodiesRadioButton = (RadioButton) toolbar.findViewById(R.id.goodies);
    frameRadioButton = (RadioButton) toolbar.findViewById(R.id.frame);
    shareButton = (ImageButton) toolbar.findViewById(R.id.share);
    // Looked up from editorView, not from the toolbar, and handed to ShareController.
    View shareToolbar = editorView.findViewById(R.id.share_toolbar);

    yourPicRadioButton.setOnCheckedChangeListener(this);
    goodiesRadioButton.setOnCheckedChangeListener(this);
    frameRadioButton.setOnCheckedChangeListener(this);
    goodiesRadioButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);

    miniToolbarController = new MiniToolbarController(editorView, session, showGrayscaleButton);
    shareController = new ShareController(session, shareToolbar, editorActivity);
  }

  public MiniToolbarController getMiniToolbarController()
  {
    return miniToolbarController;
  }

  public ShareController getShareController()
  {
    return shareController;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // Each branch tests isChecked because unchecking the previously selected radio also calls this
    // method.
    if (buttonView == yourPicRadioButton && isChecked)
    {

      firstClickOnGoodiesButton = true;
      session.setActiveAsset(session.getPhotoAsset());
      session.getActiveAsset().setManipulatable(true);
      miniToolbarController.toYourPicMode();

    } else if (buttonView == goodiesRadioButton && isChecked)
    {
      // The last goodie is the topmost one, since YoubookView draws goodies in list order and
      // moves a touched goodie to the end; with three goodies index 2 is picked. With none, the
      // active asset is left unchanged.
      List<Asset> goodies = session.getGoodies();
      int nGoodies = goodies.size();

      if (nGoodies > 0)
      {
        Asset newActiveAsset = goodies.get(nGoodies - 1);
        if (newActiveAsset != null)
        {
          newActiveAsset.setManipulatable(true);
          session.setActiveAsset(newActiveAsset);
        }
      }

      miniToolbarController.toGoodiesMode();

    } else if (buttonView == frameRadioButton && isChecked)
    {

      firstClickOnGoodiesButton = true;
      // With no active asset, YoubookView.onTouchEvent ignores touches.
      session.setActiveAsset(null);
      miniToolbarController.toFrameMode();
    }
  }

  @Override
  public void onClick(View v)
  {

    if (v == goodiesRadioButton)
    {
      GoodiesController goodiesController = miniToolbarController.getGoodiesController();
      // Opens the panel only when it is hidden and this is not the click that selected goodies.
      if (!goodiesController.isVisible() && !firstClickOnGoodiesButton)
      {
        goodiesController.show();
      }
      firstClickOnGoodiesButton = false;

    } else if (v == backButton)
    {
      editorActivity.finish();
    } else if (v == shareButton)
    {
      shareController.show();
    }

  }

}

/*
 * Drives the mini toolbar through three modes: your pic, goodies and frame. Each mode switch sets
 * which checkboxes are visible, unchecks the color button (which closes the color toolbox) and
 * turns frame mode on or off through FrameController. update then enables the buttons and syncs
 * the grayscale and flip checks from the session's active asset. Checkbox changes write grayscale
 * and flip into the active asset or open and close the color toolbox, add opens the goodies panel,
 * and delete removes the active goody. The three sub-controllers are built here and share one
 * session.
 */
package com.elberel.youbook;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.Session;

import java.util.List;

public class MiniToolbarController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CheckBox addButton;
	private CheckBox colorButton;
	private CheckBox grayscaleButton;
	private CheckBox flipButton;
	private CheckBox deleteButton;

	/**
	 * Default mode, which the constructor also applies through toYourPicMode.
	 */
	private int currentMode = MODE_YOUR_PIC;
	private static final int MODE_YOUR_PIC = 1;
	private static final int MODE_GOODIES = 2;
	private static final int MODE_FRAME = 3;

	private boolean showGrayscaleButton;

	private Session session;

	private View miniToolbar;
	private ColorToolboxController colorToolboxController;
	private GoodiesController goodiesController;
	private FrameController frameController;

	public MiniToolbarController(View editor, Session session, boolean showGrayscaleButton) {
		this.session = session;
		this.showGrayscaleButton = showGrayscaleButton;

		View colorToolbox = editor.findViewById(R.id.color_toolbox);
		miniToolbar = editor.findViewById(R.id.mini_toolbar);
		addButton = (CheckBox) miniToolbar.findViewById(R.id.add);
		colorButton = (CheckBox) miniToolbar.findViewById(R.id.color);
		grayscaleButton = (CheckBox) miniToolbar.findViewById(R.id.grayscale);
		flipButton = (CheckBox) miniToolbar.findViewById(R.id.flip);
		deleteButton = (CheckBox) miniToolbar.findViewById(R.id.delete);

		addButton.setOnClickListener(this);
		colorButton.setOnCheckedChangeListener(this);
		grayscaleButton.setOnCheckedChangeListener(this);
		flipButton.setOnCheckedChangeListener(this);
		deleteButton.setOnClickListener(this);

		// Shows the grayscale button only when the flag is set; toGoodiesMode hides it again.
		if (showGrayscaleButton) {
			grayscaleButton.setVisibility(View.VISIBLE);
		}

		// These must exist before toYourPicMode runs, because it calls frameController.hide.
		colorToolboxController = new ColorToolboxController(colorToolbox, session);
		goodiesController = new GoodiesController(editor, session);
		frameController = new FrameController(editor, session);
		toYourPicMode();
	}

	public ColorToolboxController getColorToolboxController() {
		return colorToolboxController;
	}

	public GoodiesController getGoodiesController() {
		return goodiesController;
	}

	public FrameController getFrameController() {
		return frameController;
	}

	public void toYourPicMode() {
		currentMode = MODE_YOUR_PIC;
		miniToolbar.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.GONE);
		colorButton.setVisibility(View.VISIBLE);
		flipButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
		if (showGrayscaleButton) {
			grayscaleButton.setVisibility(View.VISIBLE);
		}

		// If the box was checked, unchecking it fires onCheckedChanged, which hides the color
		// toolbox and makes the asset manipulatable again.
		colorButton.setChecked(false);
		frameController.hide();
		update();
	}

	public void toGoodiesMode() {
		currentMode = MODE_GOODIES;
		miniToolbar.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		colorButton.setVisibility(View.VISIBLE);
		flipButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		grayscaleButton.setVisibility(View.GONE);

		colorButton.setChecked(false);
		frameController.hide();

		// The last goody in the list, the most recently added, becomes active; an empty or null
		// list clears the active asset.
		List<Asset> goodies = session.getGoodies();
		if (goodies != null && goodies.size() > 0) {
			int latestGoodiesIndex = goodies.size() - 1;
			session.setActiveAsset(goodies.get(latestGoodiesIndex));
		} else {
			session.setActiveAsset(null);
		}

		// update toggle button's state
		update();
	}

	public void toFrameMode() {
		currentMode = MODE_FRAME;
		colorButton.setChecked(false);
		// Frame mode hides the whole mini toolbar and does not call update.
		miniToolbar.setVisibility(View.GONE);
		frameController.show();
	}

	/**
	 * In your pic mode every button is enabled whether or not there is an active asset; in goodies
	 * mode color, flip and delete need one. Each setChecked that changes a box runs
	 * onCheckedChanged, which writes the same state back into the asset.
	 */
	public void update() {
		Asset activeAsset = session.getActiveAsset();

		if (currentMode == MODE_YOUR_PIC) {
			// color
			colorButton.setEnabled(true);

			// grayscale, flip
			grayscaleButton.setEnabled(true);
			flipButton.setEnabled(true);

		} else if (currentMode == MODE_GOODIES) {
			// color, flip, delete
			boolean enabled = activeAsset != null;
			colorButton.setEnabled(enabled);
			flipButton.setEnabled(enabled);
			deleteButton.setEnabled(enabled);

			colorButton.setChecked(false);

			// grayScale, flip
			grayscaleButton.setChecked(activeAsset != null ? activeAsset.isGrayscale() : false);
			flipButton.setChecked(activeAsset != null ? activeAsset.isFlipped() : false);
		}

		// This runs in every mode, so the grayscale and flip checks mirror any existing active
		// asset.
		if (activeAsset != null) {
			grayscaleButton.setChecked(activeAsset.isGrayscale());
			flipButton.setChecked(activeAsset.isFlipped());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final Asset activeAsset = session.getActiveAsset();

		if (buttonView == colorButton) {
			if (isChecked) {
				colorToolboxController.show();
			} else {
				colorToolboxController.hide();
			}
		} else if (buttonView == grayscaleButton && activeAsset != null) {
			activeAsset.setGrayscale(isChecked);
		} else if (buttonView == flipButton && activeAsset != null) {
			activeAsset.setFlipped(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		// Unchecking color first closes the color toolbox before the goodies panel opens.
		if (v == addButton) {
			colorButton.setChecked(false);
			goodiesController.show();
		} else if (v == deleteButton) {
			// Removes the active asset, then the newest remaining goody becomes active. With
			// goodies [a, b, c] and b active, the list becomes [a, c] and c is active; deleting
			// the only goody leaves no active asset.
			List<Asset> goodies = session.getGoodies();
			goodies.remove(session.getActiveAsset());

			int nGoodies = goodies.size();
			Asset asset = goodies.size() > 0 ? goodies.get(nGoodies - 1) : null;
			session.setActiveAsset(asset);

			update();
		}
	}

	public boolean isShowGrayscaleButton() {
		return showGrayscaleButton;
	}

	/**
	 * Only updates the flag, which later toYourPicMode calls read; it changes no visibility by
	 * itself.
	 */
	public void setShowGrayscaleButton(boolean showGrayscaleButton) {
		this.showGrayscaleButton = showGrayscaleButton;
	}
}

/*
 * Binds three seek bars (hue, saturation, brightness), their plus and minus buttons and a reset
 * button to the session's active asset. Every bar change, whether from dragging, a step button or
 * a programmatic setProgress, goes through updateProperties. That method writes the value into the
 * active asset and shows the reset button only while some bar differs from the asset defaults.
 * show and hide toggle the panel and switch the asset's manipulation off or on, and show and reset
 * pull the asset's current values into the bars through update.
 */
package com.elberel.youbook;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.Session;

public class ColorToolboxController implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * All three bars share the range 0 to 100, and the step buttons clamp to it.
	 */
	private static final int SEEKBAR_MAX = 100;

	private SeekBar hueSeekBar;
	private ImageButton huePlusButton;
	private ImageButton hueMinusButton;

	private SeekBar saturationSeekBar;
	private ImageButton saturationPlusButton;
	private ImageButton saturationMinusButton;

	private SeekBar brightnessSeekBar;
	private ImageButton brightnessPlusButton;
	private ImageButton brightnessMinusButton;

	private ImageButton resetButton;

	private Session session;
	private View colorToolboxView;

	public ColorToolboxController(View colorToolboxView, Session session) {
		this.session = session;
		this.colorToolboxView = colorToolboxView;

		hueSeekBar = (SeekBar) colorToolboxView.findViewById(R.id.hue);
		huePlusButton = (ImageButton) colorToolboxView.findViewById(R.id.hue_plus);
		hueMinusButton = (ImageButton) colorToolboxView.findViewById(R.id.hue_minus);

		saturationSeekBar = (SeekBar) colorToolboxView.findViewById(R.id.saturation);
		saturationPlusButton = (ImageButton) colorToolboxView.findViewById(R.id.saturation_plus);
		saturationMinusButton = (ImageButton) colorToolboxView.findViewById(R.id.saturation_minus);

		brightnessSeekBar = (SeekBar) colorToolboxView.findViewById(R.id.brightness);
		brightnessPlusButton = (ImageButton) colorToolboxView.findViewById(R.id.brightness_plus);
		brightnessMinusButton = (ImageButton) colorToolboxView.findViewById(R.id.brightness_minus);

		resetButton = (ImageButton) colorToolboxView.findViewById(R.id.reset);

		hueSeekBar.setMax(SEEKBAR_MAX);
		saturationSeekBar.setMax(SEEKBAR_MAX);
		brightnessSeekBar.setMax(SEEKBAR_MAX);

		hueSeekBar.setOnSeekBarChangeListener(this);
		saturationSeekBar.setOnSeekBarChangeListener(this);
		brightnessSeekBar.setOnSeekBarChangeListener(this);

		huePlusButton.setOnClickListener(this);
		hueMinusButton.setOnClickListener(this);

		saturationPlusButton.setOnClickListener(this);
		saturationMinusButton.setOnClickListener(this);

		brightnessPlusButton.setOnClickListener(this);
		brightnessMinusButton.setOnClickListener(this);

		resetButton.setOnClickListener(this);
	}

	/**
	 * Marks the active asset non-manipulatable while the panel is visible; hide reverses this. It
	 * then loads the asset's values into the bars.
	 */
	public void show() {
		Asset activeAsset = session.getActiveAsset();
		if (activeAsset != null) {
			activeAsset.setManipulatable(false);
		}
		colorToolboxView.setVisibility(View.VISIBLE);
		update();
	}

	public void hide() {
		Asset activeAsset = session.getActiveAsset();
		if (activeAsset != null) {
			activeAsset.setManipulatable(true);
		}
		colorToolboxView.setVisibility(View.GONE);
	}

	/**
	 * Fires for user drags and for setProgress calls from update and the step buttons whenever the
	 * value actually changes, so every route ends in updateProperties.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateProperties(seekBar);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Writes the final value once more when a drag ends.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		updateProperties(seekBar);
	}

	/**
	 * Each step button moves its bar by one, clamped to 0..100; for example, hue at 100 stays 100
	 * and brightness at 0 stays 0. The resulting setProgress triggers onProgressChanged, which
	 * updates the asset.
	 */
	@Override
	public void onClick(View v) {
		if (v == resetButton) {
			reset();
		}

		int value;
		if (v == huePlusButton) {
			value = hueSeekBar.getProgress();
			hueSeekBar.setProgress(value == SEEKBAR_MAX ? SEEKBAR_MAX : value + 1);
		} else if (v == hueMinusButton) {
			value = hueSeekBar.getProgress();
			hueSeekBar.setProgress(value == 0 ? 0 : value - 1);
		} else if (v == saturationPlusButton) {
			value = saturationSeekBar.getProgress();
			saturationSeekBar.setProgress(value == SEEKBAR_MAX ? SEEKBAR_MAX : value + 1);
		} else if (v == saturationMinusButton) {
			value = saturationSeekBar.getProgress();
			saturationSeekBar.setProgress(value == 0 ? 0 : value - 1);
		} else if (v == brightnessPlusButton) {
			value = brightnessSeekBar.getProgress();
			brightnessSeekBar.setProgress(value == SEEKBAR_MAX ? SEEKBAR_MAX : value + 1);
		} else if (v == brightnessMinusButton) {
			value = brightnessSeekBar.getProgress();
			brightnessSeekBar.setProgress(value == 0 ? 0 : value - 1);
		}
	}

	/**
	 * Hides the reset button and restores the asset's default hue, saturation and brightness, then
	 * update copies them into the bars. With no active asset the bars keep their positions.
	 */
	private void reset() {
		resetButton.setVisibility(View.GONE);
		Asset activeAsset = session.getActiveAsset();
		if (activeAsset != null) {
			activeAsset.setHue(Asset.Defaults.HUE);
			activeAsset.setSaturation(Asset.Defaults.SATURATION);
			activeAsset.setBrightness(Asset.Defaults.BRIGHTNESS);
		}
		update();
	}

	/**
	 * The int cast drops any fractional part, so 42.9 becomes 42. Each setProgress that changes a
	 * bar also runs updateProperties, which writes that int value back into the asset. With no
	 * active asset the bars keep their old values.
	 */
	private void update() {
		Asset activeAsset = session.getActiveAsset();
		if (activeAsset != null) {
			hueSeekBar.setProgress((int) activeAsset.getHue());
			saturationSeekBar.setProgress((int) activeAsset.getSaturation());
			brightnessSeekBar.setProgress((int) activeAsset.getBrightness());
		}
	}

	/**
	 * True only when all three bars sit exactly at the asset defaults; updateProperties uses it to
	 * decide whether the reset button is visible.
	 */
	private boolean defaults() {
		return hueSeekBar.getProgress() == Asset.Defaults.HUE
				&& saturationSeekBar.getProgress() == Asset.Defaults.SATURATION
				&& brightnessSeekBar.getProgress() == Asset.Defaults.BRIGHTNESS;
	}

	/**
	 * Matches the bar by reference to choose the asset property. The reset button's visibility is
	 * refreshed even when there is no active asset.
	 */
	private void updateProperties(SeekBar seekBar) {
		int value = seekBar.getProgress();
		Asset activeAsset = session.getActiveAsset();
		if (activeAsset != null) {
			if (seekBar == hueSeekBar) {
				activeAsset.setHue(value);
			} else if (seekBar == saturationSeekBar) {
				activeAsset.setSaturation(value);
			} else if (seekBar == brightnessSeekBar) {
				activeAsset.setBrightness(value);
			}
		}
		if (defaults()) {
			resetButton.setVisibility(View.GONE);
		} else {
			resetButton.setVisibility(View.VISIBLE);
		}
	}
}

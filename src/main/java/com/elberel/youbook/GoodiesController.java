/*
 * Manages the goodies-and-fonts panel, where the user types text that becomes a new asset. The
 * Goodies and Fonts tabs swap the two inner panels, and the text field enables the done button
 * only for non-blank text. Pressing done renders the trimmed text as a white bitmap in the chosen
 * font, saves it on a background thread, places it at the editor's center, makes it the active
 * asset and appends it to the session's goodies. The panel is then hidden and, if a
 * YoubookController has been set, the mini toolbar is refreshed so its buttons match the new
 * active asset.
 */
package com.elberel.youbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.bornander.math.Vector2D;
import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.Session;
import com.mobsandgeeks.utils.BitmapUtils;

import java.util.Arrays;

public class GoodiesController implements View.OnClickListener, TextWatcher {
	private static final boolean DEBUG = true;

	// class name tag
	private static final String TAG = GoodiesController.class.getName();

	/**
	 * Optional and set after construction; onClick checks it for null before use.
	 */
	private YoubookController youbookController;

	private Session session;

	private Context context;

	// use a reference point for coordinate calculation
	private View editor;

	private Button goodiesButton;
	private Button fontsButton;
	private ImageButton closeButton;

	private View goodiesAndFonts;
	private View goodiesPanel;
	private View fontsPanel;

	private EditText newText;
	private ImageButton doneButton;

	private RadioButton font1RadioButton;
	private RadioButton font2RadioButton;
	private RadioButton font3RadioButton;
	private RadioButton font4RadioButton;
	private RadioButton font5RadioButton;
	private RadioButton font6RadioButton;
	/**
	 * The array order is what getFontFromIndex relies on: the index of the checked button picks
	 * the font.
	 */
	private RadioButton fontRadioButtons[];

	public GoodiesController(View editor, Session session) {
		this.session = session;
		this.context = editor.getContext();
		this.editor = editor;

		goodiesButton = (Button) editor.findViewById(R.id.gfp_goodies);
		fontsButton = (Button) editor.findViewById(R.id.gfp_fonts);
		closeButton = (ImageButton) editor.findViewById(R.id.gfp_close);
		goodiesAndFonts = editor.findViewById(R.id.goodies_fonts);
		goodiesPanel = editor.findViewById(R.id.goodies_panel);
		fontsPanel = editor.findViewById(R.id.fonts_panel);
		newText = (EditText) editor.findViewById(R.id.new_text);
		doneButton = (ImageButton) editor.findViewById(R.id.done);
		font1RadioButton = (RadioButton) editor.findViewById(R.id.font_1);
		font2RadioButton = (RadioButton) editor.findViewById(R.id.font_2);
		font3RadioButton = (RadioButton) editor.findViewById(R.id.font_3);
		font4RadioButton = (RadioButton) editor.findViewById(R.id.font_4);
		font5RadioButton = (RadioButton) editor.findViewById(R.id.font_5);
		font6RadioButton = (RadioButton) editor.findViewById(R.id.font_6);

		fontRadioButtons = new RadioButton[]{font1RadioButton, font2RadioButton, font3RadioButton, //
				font4RadioButton, font5RadioButton, font6RadioButton};

		goodiesButton.setOnClickListener(this);
		fontsButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		newText.addTextChangedListener(this);
		doneButton.setOnClickListener(this);
	}

	public YoubookController getYoubookController() {
		return youbookController;
	}

	public void setYoubookController(YoubookController youbookController) {
		this.youbookController = youbookController;
	}

	public void show() {
		goodiesAndFonts.setVisibility(View.VISIBLE);
		showGoodies();
	}

	@Override
	public void onClick(View v) {
		if (v == goodiesButton) {
			showGoodies();
		} else if (v == fontsButton) {
			showFonts();
		} else if (v == closeButton) {
			hide();
		} else if (v == doneButton) {
			// Order matters: the asset is added and made active before the mini toolbar update
			// reads it.
			addTextBitmapToYoubookView();
			hide();
			if (youbookController != null) {
				youbookController.getToolbarController().getMiniToolbarController().update();
			}
		}
	}

	private void addTextBitmapToYoubookView() {
		// Trimming here matches the blank check in afterTextChanged.
		String text = newText.getText().toString().trim();
		final Bitmap textBitmap = BitmapUtils.createText(text, //
				20, // with points
				Color.WHITE, // of color WHITE
				getSelectedFont()); // and with font selected by user

		// The current time in milliseconds names the file, so each done press gets its own cache
		// file unless two fall in the same millisecond.
		final String fileName = String.format(context.getString(R.string.file_name_with_extension), //
				String.valueOf(System.currentTimeMillis()));

		// The path is the external storage root, then the cache directory string, then the file
		// name, joined with no separators added.
		final String cachePath = Environment.getExternalStorageDirectory() //
				+ context.getString(R.string.cache_directory) //
				+ fileName;

		// The write runs on its own thread while the asset is built at once from the in-memory
		// bitmap, so the asset records the path before the file exists.
		Runnable saveTextBitmapRunnable = new Runnable() {
			@Override
			public void run() {
				BitmapUtils.writeToFile(textBitmap, cachePath);
			}
		};
		final Thread saveBitmapThread = new Thread(saveTextBitmapRunnable);
		saveBitmapThread.start();

		Asset asset = null;
		if (textBitmap != null) {
			asset = new Asset(textBitmap, cachePath, true);

			Point adjustedCenter = BitmapUtils.getAdjustedCoordinatesForCenter(editor.getWidth(), editor.getHeight(),
					textBitmap);

			//
			// DEBUG: START
			//
			if (DEBUG) {
				Log.d(TAG, String.format("Adjusted Center (%d, %d)", adjustedCenter.x, adjustedCenter.y));
			}
			//
			// DEBUG: END
			//

			// FIXME
			// The following is a big MacGyver hack
			//
			float[] matrixValues = new float[9];
			// Reads the asset matrix, sets only its translation to the adjusted center plus 5
			// horizontally and 7 vertically, and stores it back. A center of (100, 200) gives a
			// translation of (105, 207), while setPosition below keeps (100, 200) without the
			// offset.
			Matrix textMatrix = asset.getMatrix();
			textMatrix.getValues(matrixValues);
			matrixValues[Matrix.MTRANS_X] = adjustedCenter.x + 5;
			matrixValues[Matrix.MTRANS_Y] = adjustedCenter.y + 7;
			textMatrix.setValues(matrixValues);
			asset.setMatrix(textMatrix);
			asset.setPosition(new Vector2D(adjustedCenter.x, adjustedCenter.y));
			if (DEBUG) {
				Log.d(TAG, String.format("CenterX: %d, CenterY: %d", adjustedCenter.x, adjustedCenter.y));
				asset.getMatrix().getValues(matrixValues);
				Log.d(TAG, "Matrix Values: " + Arrays.toString(matrixValues));
				Log.d(TAG, "Asset: " + asset.toString());
			}
			// Appending makes this text the last goody, which MiniToolbarController treats as the
			// newest when it chooses an active asset.
			session.setActiveAsset(asset);
			session.getGoodies().add(asset);

			// hide on screen keyboard
			hideSoftKeyboard();
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newText.getWindowToken(), 0);
	}

	private void showGoodies() {
		goodiesButton.setBackgroundResource(R.drawable.goody_tab_pressed);
		fontsButton.setBackgroundResource(R.drawable.goody_tab_normal);
		goodiesPanel.setVisibility(View.VISIBLE);
		fontsPanel.setVisibility(View.GONE);
	}

	private void showFonts() {
		goodiesButton.setBackgroundResource(R.drawable.goody_tab_normal);
		fontsButton.setBackgroundResource(R.drawable.goody_tab_pressed);
		goodiesPanel.setVisibility(View.GONE);
		fontsPanel.setVisibility(View.VISIBLE);
		// Clearing the field also fires afterTextChanged, which disables the done button.
		newText.setText(null);
	}

	public void hide() {
		goodiesAndFonts.setVisibility(View.GONE);
	}

	public boolean isVisible() {
		return goodiesAndFonts.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the font for the first checked radio button, or passes -1 on when none is checked.
	 */
	private Typeface getSelectedFont() {
		int length = fontRadioButtons.length;
		int selectedFontIndex = -1;

		for (int i = 0; i < length; ++i) {
			if (fontRadioButtons[i].isChecked()) {
				selectedFontIndex = i;
				break;
			}
		}

		return getFontFromIndex(selectedFontIndex);
	}

	/**
	 * Fonts come in pairs per family: even indices give the plain face and odd indices the italic
	 * of the same family. For example, index 3 maps to SERIF and, since 3 % 2 is 1, becomes serif
	 * italic. For -1 no case matches and typeface stays null, but -1 % 2 is -1 in Java, so
	 * Typeface.create receives null with ITALIC.
	 */
	private Typeface getFontFromIndex(int selectedFontIndex) {
		Typeface typeface = null;
		switch (selectedFontIndex) {
			case 0:
			case 1:
			{
				typeface = Typeface.SANS_SERIF;
				break;
			}

			case 2:
			case 3:
			{
				typeface = Typeface.SERIF;
				break;
			}

			case 4:
			case 5:
			{
				typeface = Typeface.MONOSPACE;
				break;
			}
		}
		if (selectedFontIndex % 2 != 0) {
			typeface = Typeface.create(typeface, Typeface.ITALIC);
		}
		return typeface;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Whitespace-only input leaves done disabled; for example, "  " trims to length 0.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		doneButton.setEnabled(text.trim().length() > 0);
	}
}

/*
 * Checks the costume browser: the tab screen with its gals and guys tabs and ad banner, the
 * costume grids with their lock badges, opening the photo screen from an unlocked costume, and the
 * purchase dialog for locked ones. Paid products live in a static set that is cleared after each
 * test, so a test marks a product paid before buying to reach the unlocked path.
 */
package com.elberel.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.adwhirl.AdWhirlLayout;
import com.elberel.inapp.Paid;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CostumesTest {

	@After
	public void unpaid() {
		// The paid set is static and outlives a test. Clearing it keeps one test's purchase from
		// unlocking another test's grid.
		Paid.clear();
	}

	private static boolean locked(GridView grid, int position) {
		// Builds a fresh item view from the adapter instead of reading an on-screen child, so the
		// answer reflects the adapter's state when called.
		View item = grid.getAdapter().getView(position, null, grid);
		return item.findViewById(R.id.lock).getVisibility() == View.VISIBLE;
	}

	/** Picks a grid item as a user's tap does. */
	private static void pick(GridView grid, int position) {
		grid.performItemClick(null, position, position);
		// Runs whatever the click posted to the main looper before the test checks the result.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tabsShowGalsAndGuysWithAdAndFirstCostumesOpen() throws Exception {
		MasterAssetsActivity master = Screens.start(MasterAssetsActivity.class, new Intent());
		TabHost tabHost = master.getTabHost();
		// Each tab's content intent names the activity that the tab hosts.
		assertEquals(GalsActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("gals")).getContentAsIntent().getComponent().getClassName());
		assertEquals(GuysActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("guys")).getContentAsIntent().getComponent().getClassName());
		assertTrue(((ViewGroup) master.findViewById(R.id.adview)).getChildAt(0) instanceof AdWhirlLayout);

		GuysActivity guys = Screens.start(GuysActivity.class, new Intent());
		GridView grid = (GridView) guys.findViewById(R.id.master_assets_grid);
		// There are 56 guy costumes. Positions 0 to 5 are free and 6 to 55 are locked.
		assertEquals(56, grid.getCount());
		assertEquals(false, locked(grid, 5));
		assertEquals(true, locked(grid, 6));
		assertEquals(true, locked(grid, 55));
	}

	@Test
	public void adsPreferenceOffLeavesNoBanner() {
		// With pref_ads off before the screen starts, the adview container gets no child.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_ads", false).commit();
		MasterAssetsActivity master = Screens.start(MasterAssetsActivity.class, new Intent());
		assertEquals(0, ((ViewGroup) master.findViewById(R.id.adview)).getChildCount());
	}

	@Test
	public void unlockedGuyOpensChoosePhotoWithCostumeFittedAndCached() throws Exception {
		GuysActivity guys = Screens.start(GuysActivity.class, new Intent());
		pick((GridView) guys.findViewById(R.id.master_assets_grid), 1);
		Intent choose = shadowOf(guys).getNextStartedActivity();
		ChoosePhotoActivity activity = Screens.start(ChoosePhotoActivity.class, choose);

		// The previewed costume is scaled to the full display. It is transparent in the middle,
		// where the photo shows through, and opaque near the corner. Position 1 is cached as
		// man02.png.
		Bitmap costume = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.master_asset_preview)).getDrawable()).getBitmap();
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), costume.getWidth());
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), costume.getHeight());
		assertEquals(0, Color.alpha(costume.getPixel(costume.getWidth() / 2, costume.getHeight() / 2)));
		assertEquals(255, Color.alpha(costume.getPixel(2, 2)));
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/mm/cache/man02.png").exists());
	}

	private GridView buyFirstLockedGal(GalsActivity gals) {
		GridView grid = (GridView) gals.findViewById(R.id.master_assets_grid);
		pick(grid, 6);
		// Position 6 is the first locked gal. The tap shows a dialog instead of starting an
		// activity, and its positive button starts the purchase.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(null, shadowOf(gals).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return grid;
	}

	@Test
	public void buyingCostumesUnpaidKeepsThemLocked() {
		Screens.start(MasterAssetsActivity.class, new Intent());
		GalsActivity gals = Screens.start(GalsActivity.class, new Intent());
		GridView grid = buyFirstLockedGal(gals);
		// With no paid mark, the purchase leaves position 6 locked and a second tap still starts
		// nothing.
		assertEquals(true, locked((GridView) gals.findViewById(R.id.master_assets_grid), 6));
		pick(grid, 6);
		assertEquals(null, shadowOf(gals).getNextStartedActivity());
	}

	@Test
	public void paidCostumesUnlockInBothGrids() {
		Screens.start(MasterAssetsActivity.class, new Intent());
		GalsActivity gals = Screens.start(GalsActivity.class, new Intent());
		// Marked before buying, so the purchase finds master_assets among the paid products.
		Paid.mark("master_assets");
		buyFirstLockedGal(gals);
		GridView grid = (GridView) gals.findViewById(R.id.master_assets_grid);
		// One master_assets purchase unlocks all costumes. The last gal, at 55, now opens the
		// photo screen, and a guys grid started afterwards also shows 55 unlocked.
		assertEquals(false, locked(grid, 55));
		pick(grid, 55);
		assertEquals(ChoosePhotoActivity.class.getName(), shadowOf(gals).getNextStartedActivity().getComponent().getClassName());

		GuysActivity guys = Screens.start(GuysActivity.class, new Intent());
		assertEquals(false, locked((GridView) guys.findViewById(R.id.master_assets_grid), 55));
	}
}

/*
 * Robolectric tests that drive the background screen through its buttons, lists, colour dialog and
 * touches. They check the outcome by reading pixels of the edit area, the files written to
 * external storage and the intents that were started. The setup grants storage, opens the screen
 * through Screens and keeps the activity and its edit area, the parent of the background view.
 * Helpers turn button indices, thumbnail taps and sticker counts into lookups on those views. The
 * sticker tests depend on the geometry constants at the top.
 */
package extreme.app.independencedayphotoeditor;

import static extreme.app.independencedayphotoeditor.Screens.PHOTO_COLOR;
import static extreme.app.independencedayphotoeditor.Screens.click;
import static extreme.app.independencedayphotoeditor.Screens.drag;
import static extreme.app.independencedayphotoeditor.Screens.follow;
import static extreme.app.independencedayphotoeditor.Screens.photo;
import static extreme.app.independencedayphotoeditor.Screens.pickAndCrop;
import static extreme.app.independencedayphotoeditor.Screens.pixel;
import static extreme.app.independencedayphotoeditor.Screens.tap;
import static extreme.app.independencedayphotoeditor.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import unnamed.EditableSticker;

@RunWith(RobolectricTestRunner.class)
public class InsertBackgroundActivityTest {

    // The buttons in the order that onCreate adds them.
    private static final int STICKER = 0, BACKGROUND = 1, TEXT = 2, SHARE = 3, SAVE = 4, GALLERY = 5,
            CLOSE = 6, COLOUR = 7;
    // Thumbnails are as tall as the list, 180 px. A drag of 540 px brings thumbnail 3 to the left
    // edge, so the third one in sight is thumbnail 5.
    private static final int THIRD_IN_SIGHT = 450;
    // An added sticker (120 px) is centred on the 1080 px edit area, its corners at 480 and 600.
    private static final int CENTRE = 540, NEAR = 480, FAR = 600;

    /**
     * Kept so that the text test can pause and resume the activity around the editor.
     */
    private ActivityController<InsertBackgroundActivity> controller;
    private InsertBackgroundActivity activity;
    private ViewGroup editArea;

    @Before
    public void openBackgroundScreen() throws Exception {
        Screens.grantStorageAndRunTasksAtOnce();
        controller = Screens.openBackgroundScreen();
        activity = controller.get();
        // Pixel checks and sticker counts all read from this view, so they see the background,
        // stickers and handles together.
        editArea = (ViewGroup) activity.backgroundView.getParent();
    }

    private Button button(int index) {
        // Buttons are found by type under canvasContainer and picked by index, so the constants
        // above must match the order in which they are added.
        return views(activity.canvasContainer, Button.class).get(index);
    }

    private void tapThumbnail(View list) {
        // Both lists get the same drag and tap, so the same index, 5, is chosen in either list.
        drag(list, 700, 90, 160, 90);
        tap(list, THIRD_IN_SIGHT, 90);
    }

    private int asset(String path) {
        // The centre pixel of an asset serves as the reference colour for what should appear on
        // screen.
        Bitmap bitmap = InsertBackgroundActivity.loadAssetBitmap(activity, path);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int stickers() {
        // A fresh screen already holds one sticker, the cut-out, which is why the counts below
        // start at 1.
        return views(editArea, EditableSticker.class).size();
    }

    @Test
    public void backgroundListSetsTappedBackground() {
        // Opening the sticker list first shows that the background button switches between the
        // lists rather than only showing one.
        click(button(STICKER));
        click(button(BACKGROUND));
        assertEquals(View.VISIBLE, activity.backgroundList.getVisibility());
        assertEquals(View.GONE, activity.stickerList.getVisibility());

        tapThumbnail(activity.backgroundList);
        assertEquals(asset("Background/b5.jpg"), pixel(editArea, 10, 10));
    }

    @Test
    public void galleryBackgroundIsCroppedSquare() throws Exception {
        click(button(GALLERY));
        // -1 is Activity.RESULT_OK. The wide 1000 by 500 photo comes back as a 600 px square.
        assertEquals(-1, pickAndCrop(activity, photo(1000, 500, Color.BLUE)));

        Bitmap shown = ((BitmapDrawable) activity.backgroundView.getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(600, shown.getHeight());
        assertEquals(Color.BLUE, pixel(editArea, 10, 10));
    }

    private void pickColour(int red, int green, int blue, int button) {
        click(button(COLOUR));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's three seek bars are taken in order as red, green and blue.
        List<SeekBar> bars = views(dialog.getWindow().getDecorView(), SeekBar.class);
        bars.get(0).setProgress(red);
        bars.get(1).setProgress(green);
        bars.get(2).setProgress(blue);
        click(dialog.getButton(button));
    }

    @Test
    public void colourDialogSetsPlainBackgroundAndCancelKeepsIt() {
        pickColour(0, 0, 255, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.BLUE, pixel(editArea, 10, 10));
        // Cancelling with green set must leave the blue chosen before.
        pickColour(0, 255, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.BLUE, pixel(editArea, 10, 10));
    }

    /** Adds sticker 5, a triangle, through the sticker list. */
    private void addSticker() {
        click(button(STICKER));
        assertEquals(View.VISIBLE, activity.stickerList.getVisibility());
        assertEquals(View.GONE, activity.backgroundList.getVisibility());
        tapThumbnail(activity.stickerList);
    }

    @Test
    public void stickerIsAddedMovedScaledAndRotated() {
        addSticker();
        int colour = asset("Sticker/sticker_5.png");
        // The cut-out plus the new triangle.
        assertEquals(2, stickers());
        assertEquals(colour, pixel(editArea, CENTRE, CENTRE + 30));
        // In edit mode: the delete handle shows at the top left corner, until the background is
        // tapped.
        assertEquals(Color.RED, pixel(editArea, NEAR, NEAR));
        tap(editArea, 10, 10);
        assertNotEquals(Color.RED, pixel(editArea, NEAR, NEAR));

        // Dragging from inside the body moves the whole sticker 200 px left, so its colour leaves
        // the old spot.
        drag(editArea, CENTRE, CENTRE + 30, CENTRE - 200, CENTRE + 30);
        assertEquals(colour, pixel(editArea, CENTRE - 200, CENTRE + 30));
        assertNotEquals(colour, pixel(editArea, CENTRE, CENTRE + 30));
        // The bottom right handle, dragged out to twice its distance from the centre and turned
        // a quarter: the triangle grows to 184 px and its tip points right.
        drag(editArea, FAR - 200, FAR, CENTRE - 200 - 120, CENTRE + 120);
        // Relative to the moved centre (340, 540), the handle goes from (+60, +60) to (-120,
        // +120). That is twice as far and a quarter turn, so 80 px right of centre is filled and
        // 80 px above is empty.
        assertEquals(colour, pixel(editArea, CENTRE - 200 + 80, CENTRE));
        assertNotEquals(colour, pixel(editArea, CENTRE - 200, CENTRE - 80));
    }

    @Test
    public void stickerIsSelectedDuplicatedAndDeleted() {
        addSticker();
        // After adding, the new sticker is selected. A tap on its top right handle adds a copy,
        // and the top left handle then removes one.
        tap(editArea, FAR, NEAR);
        assertEquals(3, stickers());
        tap(editArea, NEAR, NEAR);
        assertEquals(2, stickers());
        // A tap on the cut-out below selects it: its own delete handle shows at its top left.
        tap(editArea, 300, 300);
        // The cut-out's top left handle lies at (195, 109), far from the triangle's at (480, 480).
        assertEquals(Color.RED, pixel(editArea, 195, 109));
        assertNotEquals(Color.RED, pixel(editArea, NEAR, NEAR));
    }

    private File typeText(String text) {
        // Pausing before and resuming after lets onResume run as it does when the editor closes,
        // and that is where the text becomes a sticker.
        controller.pause();
        click(button(TEXT));
        EditTextActivity editor = follow(activity, EditTextActivity.class).get();
        views(editor.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        click(views(editor.getWindow().getDecorView(), Button.class).get(0));
        assertTrue(editor.isFinishing());
        controller.resume();
        // Returns the path the editor writes to, whether or not anything was written there.
        return new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_text_tai.png");
    }

    @Test
    public void typedTextComesBackAsStickerAndEmptyTextAddsNone() {
        // Empty text writes no file and adds no sticker.
        assertFalse(typeText("").exists());
        assertEquals(1, stickers());

        Bitmap text = BitmapFactory.decodeFile(typeText("Happy 4th").getPath());
        assertEquals(2, stickers());
        // Just large enough for a line at a tenth of the screen width.
        assertTrue(text.getWidth() > 108 * 3 && text.getWidth() < 1080);
        assertTrue(text.getHeight() >= 108 && text.getHeight() < 216);
    }

    @Test
    public void saveWritesJpegAndDoneScreenShowsIt() {
        click(button(SAVE));
        Intent done = shadowOf(activity).peekNextStartedActivity();
        // The path travels in the same extra that InsertBackgroundDoneActivity reads.
        File saved = new File(done.getStringExtra("link_photo_es"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Independence Day Photo Editor"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1080, photo.getWidth());
        assertEquals(1080, photo.getHeight());

        InsertBackgroundDoneActivity screen = follow(activity, InsertBackgroundDoneActivity.class).get();
        assertEquals(1080, ((BitmapDrawable) screen.photoView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void savedNameHasEveryFieldPadded() {
        // At one o'clock: unpadded, 1:23:05 and 12:03:05 would give the same name.
        TimeZone zone = TimeZone.getDefault();
        // Picks an offset from UTC that makes local time one o'clock. For example, at 14 UTC, (25
        // - 14) % 24 = 11 hours ahead gives 01.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((25 - hour) % 24 * 3600000, "one o'clock"));
        try {
            click(button(SAVE));
        } finally {
            // Restored in finally so that a failing save does not leave the changed zone for other
            // tests.
            TimeZone.setDefault(zone);
        }
        String name = new File(shadowOf(activity).peekNextStartedActivity().getStringExtra("link_photo_es")).getName();
        // Eight digits, then the hour as 01, then four more digits: a single-digit hour would
        // break the fixed length.
        assertTrue(name, name.matches("\\d{8}01\\d{4}\\.jpg"));
    }

    @Test
    public void failedSaveIsToldAndStays() throws Exception {
        // A file in the folder's place: the folder can't be made, so the save fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Independence Day Photo Editor").createNewFile());
        // Clears earlier starts so that the null check below sees only what this save started.
        shadowOf(activity).clearNextStartedActivities();
        click(button(SAVE));
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void shareSavesAndOffersChooser() {
        click(button(SHARE));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A non-empty file behind the stream URI shows that share writes the photo before offering
        // it.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void closeEndsBackgroundScreen() {
        click(button(CLOSE));
        // Close ends the screen without starting anything else that the test waits for.
        assertTrue(activity.isFinishing());
    }
}

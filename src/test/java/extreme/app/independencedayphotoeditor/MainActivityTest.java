/*
 * Robolectric tests for the cut-out screen. They cover asking for storage, loading a cropped
 * photo, erasing, the brush controls, undo and redo, handing over to the background screen and
 * going back. Results are read straight from the draw view's mask bitmap: erased pixels show as
 * low alpha and untouched ones keep PHOTO_COLOR. Storage is granted before each test, and the
 * permission tests deny or refuse it again before opening the screen. Strokes are single taps or
 * drags at FINGER_Y and are checked at ERASED_Y, because of the erase offset.
 */
package extreme.app.independencedayphotoeditor;

import static extreme.app.independencedayphotoeditor.Screens.PHOTO_COLOR;
import static extreme.app.independencedayphotoeditor.Screens.click;
import static extreme.app.independencedayphotoeditor.Screens.drag;
import static extreme.app.independencedayphotoeditor.Screens.follow;
import static extreme.app.independencedayphotoeditor.Screens.idle;
import static extreme.app.independencedayphotoeditor.Screens.openCutOutScreen;
import static extreme.app.independencedayphotoeditor.Screens.photo;
import static extreme.app.independencedayphotoeditor.Screens.pickAndCrop;
import static extreme.app.independencedayphotoeditor.Screens.tap;
import static extreme.app.independencedayphotoeditor.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // The buttons in the order that onCreate adds them; the gallery button lies on the cover.
    static final int BRUSH = 0, UNDO = 1, REDO = 2, DONE = 3, GALLERY = 4;
    // Erasing touches land offsetDistance (250) above the finger.
    private static final int FINGER_Y = 700, ERASED_Y = 450;

    /**
     * Assigned inside each test, since some change permissions before the screen opens.
     */
    private MainActivity activity;

    @Before
    public void grantStorage() {
        Screens.grantStorageAndRunTasksAtOnce();
    }

    private Button button(int index) {
        // Buttons are found by type under rootLayout and picked by index, in the order of the
        // constants above.
        return views(activity.rootLayout, Button.class).get(index);
    }

    private void loadPhoto() throws Exception {
        click(button(GALLERY));
        // A square 1000 px photo in PHOTO_COLOR. -1 means the crop came back with RESULT_OK.
        assertEquals(-1, pickAndCrop(activity, photo(1000, 1000, PHOTO_COLOR)));
    }

    private void stroke(int x) {
        // A tap makes one dab at (x, FINGER_Y), which lands at (x, ERASED_Y), and is used as one
        // stroke for undo and redo.
        tap(activity.drawView, x, FINGER_Y);
    }

    private boolean erased(int x) {
        // One dab of the soft brush leaves a trace of alpha at its centre.
        return Color.alpha(activity.drawView.maskBitmap.getPixel(x, ERASED_Y)) < 16;
    }

    /**
     * Intact means the exact photo colour, alpha included, so even a faint edge from a
     * neighbouring dab makes this false.
     */
    private boolean intact(int x) {
        return activity.drawView.maskBitmap.getPixel(x, ERASED_Y) == PHOTO_COLOR;
    }

    @Test
    public void startOpensCutOutScreenThatAsksForStorage() {
        // Denied before opening, so onCreate must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = openCutOutScreen();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the code that refuseStorage later passes to
        // onRequestPermissionsResult.
        assertEquals(1, request.requestCode);
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(View.VISIBLE, activity.coverLayout.getVisibility());
        assertEquals(View.GONE, button(BRUSH).getVisibility());
    }

    private AlertDialog refuseStorage(boolean rationale) {
        // The rationale flag decides which of the two refusal dialogs appears.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale);
        activity = openCutOutScreen();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void refusedStorageShowsRationaleOrSettings() {
        // With a rationale allowed, OK asks again with the same code and Cancel finishes the
        // screen.
        AlertDialog dialog = refuseStorage(true);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // A different request object proves that a second request was made rather than the first
        // being kept.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        click(refuseStorage(true).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());

        // Without a rationale, OK opens this app's details in system settings and finishes the
        // screen. Cancel finishes it too.
        dialog = refuseStorage(false);
        assertEquals("Need access to storage", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:extreme.app.independencedayphotoeditor", settings.getDataString());
        assertTrue(activity.isFinishing());
        click(refuseStorage(false).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoIsCroppedToFourByFiveAndFillsCanvas() throws Exception {
        activity = openCutOutScreen();
        // A file that is no image: the cropper fails and the screen stays as it was.
        File notAnImage = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes());
        }
        click(button(GALLERY));
        // The cropper's error code comes back. The cover stays and the mask is still fully
        // transparent near its middle at (486, 600).
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, pickAndCrop(activity, notAnImage));
        assertEquals(View.VISIBLE, activity.coverLayout.getVisibility());
        assertEquals(0, activity.drawView.maskBitmap.getPixel(486, 600));

        loadPhoto();
        // 972 px wide and 1215 tall: the 4:5 crop of a square photo, scaled to the canvas.
        assertEquals(PHOTO_COLOR, activity.drawView.maskBitmap.getPixel(971, 1214));
        // Just past the photo's last row (1214), the mask stays transparent.
        assertEquals(0, activity.drawView.maskBitmap.getPixel(486, 1216));
        assertEquals(View.GONE, activity.coverLayout.getVisibility());
        // Brush, undo, redo and done all become visible once a photo is in.
        for (int i = BRUSH; i <= DONE; i++) {
            assertEquals(View.VISIBLE, button(i).getVisibility());
        }
    }

    @Test
    public void touchErasesAboveTheFinger() throws Exception {
        activity = openCutOutScreen();
        loadPhoto();
        // A drag along y = 700 erases along y = 450 at both ends, while the finger's own row keeps
        // the photo.
        drag(activity.drawView, 200, FINGER_Y, 600, FINGER_Y);

        assertTrue(erased(200));
        assertTrue(erased(600));
        assertEquals(PHOTO_COLOR, activity.drawView.maskBitmap.getPixel(200, FINGER_Y));
    }

    @Test
    public void brushBarsSetOffsetSizeAndHardness() throws Exception {
        activity = openCutOutScreen();
        loadPhoto();
        List<SeekBar> bars = views(activity.rootLayout, SeekBar.class);
        TextView hardnessLabel = views(activity.rootLayout, TextView.class).get(2);
        // Hardness starts at 75, and its label shows the value with a percent sign.
        assertEquals(75, bars.get(2).getProgress());
        assertEquals("75% Hardness", hardnessLabel.getText().toString());

        // Offset 100 and size 20: the next dab lands 100 px above the finger with a 20 px brush.
        bars.get(0).setProgress(100);
        bars.get(1).setProgress(20);
        bars.get(2).setProgress(99);
        assertEquals("99% Hardness", hardnessLabel.getText().toString());
        // At 100 the label follows but the blur stays as it was, since a radius of 0 is refused.
        bars.get(2).setProgress(100);
        assertEquals("100% Hardness", hardnessLabel.getText().toString());
        tap(activity.drawView, 300, FINGER_Y);

        Bitmap mask = activity.drawView.maskBitmap;
        // Fully transparent at the centre of the dab.
        assertEquals(0, Color.alpha(mask.getPixel(300, FINGER_Y - 100)));
        // A hard edge: 10 px outside the 20 px brush nothing is erased, nor at the old offset.
        assertEquals(PHOTO_COLOR, mask.getPixel(330, FINGER_Y - 100));
        assertEquals(PHOTO_COLOR, mask.getPixel(300, ERASED_Y));
    }

    @Test
    public void brushButtonTogglesToolPanel() throws Exception {
        activity = openCutOutScreen();
        loadPhoto();
        // The first press hides the panel and every seek bar and label under rootLayout. The
        // second press shows them again.
        click(button(BRUSH));
        assertEquals(View.GONE, activity.toolPanel.getVisibility());
        for (SeekBar bar : views(activity.rootLayout, SeekBar.class)) {
            assertEquals(View.GONE, bar.getVisibility());
        }
        for (TextView label : views(activity.rootLayout, TextView.class)) {
            assertEquals(View.GONE, label.getVisibility());
        }
        click(button(BRUSH));
        assertEquals(View.VISIBLE, activity.toolPanel.getVisibility());
        assertEquals(View.VISIBLE, views(activity.rootLayout, SeekBar.class).get(2).getVisibility());
        assertEquals(View.VISIBLE, views(activity.rootLayout, TextView.class).get(2).getVisibility());
    }

    @Test
    public void undoAndRedoStepThroughStrokes() throws Exception {
        activity = openCutOutScreen();
        loadPhoto();
        // Two strokes, at x = 200 and x = 700, each recorded as its own step.
        stroke(200);
        stroke(700);

        // One undo removes the last stroke and a second returns to the bare photo. Redo then
        // replays the strokes in order.
        click(button(UNDO));
        assertTrue(erased(200));
        assertTrue(intact(700));
        click(button(UNDO));
        assertTrue(intact(200));
        click(button(REDO));
        assertTrue(erased(200));
        assertTrue(intact(700));
        click(button(REDO));
        assertTrue(erased(700));
    }

    @Test
    public void undoAndRedoStopAtTheEndsOfFiveSnapshots() throws Exception {
        activity = openCutOutScreen();
        loadPhoto();
        // Strokes at x = 100, 250, 400, 550, 700 and 850.
        for (int x = 100; x <= 850; x += 150) {
            stroke(x);
        }
        // Six strokes: the photo and stroke 1 fell out, so the oldest left is after stroke 2.
        for (int i = 0; i < 6; i++) {
            click(button(UNDO));
        }
        assertTrue(erased(100) && erased(250));
        assertTrue(intact(400));
        // Redo likewise stops at the newest snapshot, with the stroke at 850 back in place.
        for (int i = 0; i < 6; i++) {
            click(button(REDO));
        }
        assertTrue(erased(850));
    }

    @Test
    public void doneSavesCutOutAndOpensBackgroundScreen() throws Exception {
        activity = openCutOutScreen();
        loadPhoto();
        stroke(200);
        // Done writes the mask as a PNG at the photo's 972 by 1215 size, then starts the
        // background screen.
        click(button(DONE));

        File saved = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png");
        Bitmap cutOut = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(972, cutOut.getWidth());
        assertEquals(1215, cutOut.getHeight());
        // The erased spot is saved as transparent, and the finger's row as the photo colour.
        assertEquals(0, Color.alpha(cutOut.getPixel(200, ERASED_Y)));
        assertEquals(PHOTO_COLOR, cutOut.getPixel(200, FINGER_Y));

        InsertBackgroundActivity next = follow(activity, InsertBackgroundActivity.class).get();
        View editArea = (View) next.backgroundView.getParent();
        // The new screen opens on the b4 asset as background, with the cut-out's photo colour at
        // (540, 900) of the edit area.
        Bitmap b4 = InsertBackgroundActivity.loadAssetBitmap(next, "Background/b4.jpg");
        assertEquals(b4.getPixel(0, 0), Screens.pixel(editArea, 10, 10));
        assertEquals(PHOTO_COLOR, Screens.pixel(editArea, 540, 900));
    }

    @Test
    public void backOpensIntroWithoutAnAd() {
        activity = openCutOutScreen();
        // Back should lead to Intro, checked by the class name of the next started activity.
        activity.onBackPressed();
        idle();
        assertEquals(Intro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

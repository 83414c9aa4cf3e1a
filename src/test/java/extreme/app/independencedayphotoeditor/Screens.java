package extreme.app.independencedayphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the screen tests share: the screens started as the program joins them, the gallery picker
 * and the cropper answered as Android would, touches, and the views and pixels that a user sees.
 */
final class Screens {

    /**
     * One colour the test photos are filled with, so a test can look for it with pixel() to tell
     * whether the photo shows.
     */
    static final int PHOTO_COLOR = Color.MAGENTA;

    /**
     * Down time of the gesture in progress. Each ACTION_DOWN sets it and the later events of that
     * gesture reuse it, so every gesture must begin with a down.
     */
    private static long gestureStart;

    private Screens() {
    }

    /** Storage is granted, and save tasks run at once so that their results can be awaited. */
    static void grantStorageAndRunTasksAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Task work then runs on the calling thread inside execute(), so it has finished by the
        // time execute() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // The main looper is paused and runs nothing by itself, so work posted by a click, result
        // or start waits until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, from the very intent it started. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // This takes the intent off the shadow's queue, so the next call sees the next start. When
        // nothing was started, the intent is null and the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The cut-out screen, opened by the launcher's start control. */
    static MainActivity openCutOutScreen() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        idle();
        // This relies on the start control being the first Button in the order views() gives.
        click(views(intro.rootLayout, Button.class).get(0));
        return follow(intro, MainActivity.class).get();
    }

    /** The background screen, opened by Done on the cut-out screen after a photo was loaded. */
    static ActivityController<InsertBackgroundActivity> openBackgroundScreen() throws IOException {
        MainActivity main = openCutOutScreen();
        // GALLERY and DONE are positions in the same views() order, so adding or moving a Button
        // on that screen changes which control is clicked.
        click(views(main.rootLayout, Button.class).get(MainActivityTest.GALLERY));
        pickAndCrop(main, photo(1000, 1000, PHOTO_COLOR));
        click(views(main.rootLayout, Button.class).get(MainActivityTest.DONE));
        return follow(main, InsertBackgroundActivity.class);
    }

    /** A photo drawn here in one colour and written as PNG, as the gallery would hold it. */
    static File photo(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Each call gets a new unique name, so several photos in one test never overwrite each
        // other.
        File file = File.createTempFile("photo", ".png", Environment.getExternalStorageDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel keeps exactly the given colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the gallery picker that {@code activity} started with {@code photo}, runs the
     * cropper's activity on the intent it was started with and hands its result back. Returns the
     * cropper's result code.
     */
    static int pickAndCrop(Activity activity, File photo) {
        ShadowActivity shadow = shadowOf(activity);
        // The picker must be the activity's next start for a result. Answering it makes the
        // activity start the cropper, which is read two lines down.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The cropper sets its result and finishes inside onCreate, so after setup() its result
        // can be read at once.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        // The cropper's error code and error intent are handed on unchanged.
        shadow.receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
        idle();
        return cropper.getResultCode();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** A touch {@code time} ms into a gesture that starts now, as the clock reads. */
    private static void touch(View view, int action, float x, float y, long time) {
        if (action == MotionEvent.ACTION_DOWN) {
            gestureStart = SystemClock.uptimeMillis();
        }
        // Events are timed at gestureStart plus the given offset rather than by waiting. Velocity
        // is worked out from these times, so a drag is slow however fast the test runs.
        MotionEvent event = MotionEvent.obtain(gestureStart, gestureStart + time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event must not be touched after recycle(). It is recycled only after dispatch has
        // returned.
        event.recycle();
        idle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y, 0);
        touch(view, MotionEvent.ACTION_UP, x, y, 50);
    }

    /** A drag over six seconds, slow enough to be no fling. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY, 0);
        // At this speed a 600 px drag moves 100 px per second: the halfway point comes at 3000 ms
        // and the end at 6000 ms.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 3000);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY, 6000);
        // The up has the same time and place as the last move, so the release adds no distance or
        // speed.
        touch(view, MotionEvent.ACTION_UP, toX, toY, 6000);
    }

    /** The views of exactly this class under {@code root}, in the order they were added. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only an exact class match counts, so subclasses of type are skipped. views(root,
        // View.class) finds only plain Views.
        if (root.getClass() == type) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            // A parent comes before its children and children come in index order, so the list
            // follows the order in which they were added.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What {@code view} shows at (x, y), as it draws itself. */
    static int pixel(View view, int x, int y) {
        // A view that has not been laid out has width or height 0, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A point outside the view's width or height makes getPixel throw
        // IllegalArgumentException.
        return bitmap.getPixel(x, y);
    }
}

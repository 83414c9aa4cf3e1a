/*
 * Lets the user pick a gallery photo, crop it to 4:5 and erase parts of it with a soft round brush
 * that acts a set distance above the finger, then saves the result as a PNG and opens
 * InsertBackgroundActivity. onCreate builds every view in code and hides the editor behind a cover
 * that holds a gallery button. onActivityResult chains picking, cropping and loading the image
 * onto the mask bitmap. DrawView owns that bitmap, but all writes go through the activity's shared
 * drawCanvas, which the load, undo and redo code also draw into. Snapshots taken after the load
 * and after each stroke fill the history list that undo and redo step through with bitmapIndex.
 */
package extreme.app.independencedayphotoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.PermissionChecker;
import unnamed.PermissionRequester;

public class MainActivity extends Activity {

    private SeekBar offsetSeekBar;
    private SeekBar brushSizeSeekBar;
    private SeekBar hardnessSeekBar;

    /**
     * Snapshots of DrawView that undo and redo redraw onto the mask. bitmapIndex points at the
     * snapshot currently shown; on a new stroke it is set to the slot the pending snapshot will
     * fill.
     */
    private ArrayList<Bitmap> history = new ArrayList<Bitmap>();
    private int bitmapIndex = 0;

    private TextView offsetLabel;
    private TextView brushSizeLabel;
    private TextView hardnessLabel;
    private Button brushButton;
    private Button undoButton;
    private Button redoButton;
    private Button doneButton;
    private Button galleryButton;
    DrawView drawView;
    /**
     * Replaced in onActivityResult by the decoded crop, scaled to the canvas width.
     */
    private Bitmap image = Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565);
    private FrameLayout canvasFrame;
    private int brushSize = 40;
    /**
     * Starts false while the sliders are showing, so in practice it is true while they are hidden;
     * BrushToggleListener flips it on each tap.
     */
    private boolean toolsVisible = false;
    /**
     * Set by SaveShareTask to the saved file's path, or to "" when saving fails.
     */
    private String sharePath = "";
    MediaScannerConnection mediaScanner;
    ProgressDialog progressDialog;
    private String imagePath;
    /**
     * Size of the decoded crop before scaling; only its ratio is used, to keep the scaled height
     * in proportion.
     */
    private int imageWidth;
    private int imageHeight;
    LinearLayout toolPanel;
    FrameLayout rootLayout;
    FrameLayout coverLayout;
    /**
     * Created in DrawView's constructor over its maskBitmap; every erase, image load, undo and
     * redo draws through it, so it is null until drawView exists.
     */
    Canvas drawCanvas;
    /**
     * Vertical gap in pixels between the finger and the centre of the erase circle, set by
     * offsetSeekBar.
     */
    private int offsetDistance = 250;
    /**
     * Static and filled in onCreate before DrawView is built, because DrawView's field
     * initializers and constructor size everything from them.
     */
    static int screenWidth;
    static int screenHeight;
    private InterstitialAd iklanGambar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        // All layout below is derived from these two pixel values.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        Log.d("w x h", screenWidth+" x " +screenHeight);
        setContentView(R.layout.activity_main);
        // Asked at startup, before the user can pick or save anything.
        requestStoragePermission(this);

        rootLayout = findViewById(R.id.ln1);



        drawView = new DrawView(this);


        // Screens up to 1080 px wide get a canvas 90% of the width, wider ones 50%, always with
        // height 5/4 of width to match the 4:5 crop. For 1080 px that is 972 x 1215; for 1440 px,
        // 720 x 900.
        if(screenWidth<=1080) {
            drawView.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (screenWidth * 0.9), (int)(screenWidth * 0.9 *5/4)));
        }
        else {
            drawView.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (screenWidth * 0.5), (int)(screenWidth * 0.5 *5/4)));
        }
        // Draws the initial brush preview at DrawView's starting touch point before any touch has
        // happened.
        drawView.updateBrush(offsetDistance, brushSize);
        toolPanel = new LinearLayout(this);
        toolPanel.setBackgroundColor(Color.parseColor("#dddddd"));
        // The panel is a third of the screen high and starts 71% down, behind the three sliders
        // placed at 73%, 79% and 85%; on a 1920 px screen it starts at y = 1363.
        toolPanel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight/3));
        toolPanel.setY((int) (screenHeight * 0.71));
        coverLayout = new FrameLayout(this);
        coverLayout.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Full-screen cover holding the gallery button and the banner; it hides the editor until a
        // crop has been loaded.
        coverLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
        coverLayout.setY(0);
        canvasFrame = new FrameLayout(this);
        canvasFrame.setBackgroundColor(Color.parseColor("#12c2e3"));
        if(screenWidth<=1080) {
            canvasFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (screenWidth * 0.9), (int)(screenWidth * 0.9 *5/4)));
            // Centres the frame: on a 1080 px screen (1080 - 972) / 2 gives an x of 54.
            canvasFrame.setX((int)((screenWidth - 0.9 * screenWidth)/2));
        }
        else {
            canvasFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (screenWidth * 0.5), (int)(screenWidth * 0.5 *5/4)));
            canvasFrame.setX((int)((screenWidth - 0.5 * screenWidth)/2));
        }

        brushButton = new Button(this);
        // Four equal buttons share the bottom row, each a quarter of the width with a 7:4 shape;
        // for 1080 px that is 270 x 154 (integer math 270 * 4 / 7), at y = height - 154 and x = 0,
        // 270, 540 and 810.
        brushButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4,screenWidth/4*4/7));
        brushButton.setBackgroundResource(R.drawable.button_brush);
        brushButton.setX(0);
        brushButton.setY(screenHeight - screenWidth/4 *4/7);
        brushButton.setOnClickListener(new BrushToggleListener());

        undoButton = new Button(this);
        undoButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4,screenWidth/4*4/7));
        undoButton.setBackgroundResource(R.drawable.button_undo);
        undoButton.setX(screenWidth/4);
        undoButton.setY(screenHeight - screenWidth/4 *4/7);
        undoButton.setOnClickListener(new UndoClickListener());

        redoButton = new Button(this);
        redoButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4,screenWidth/4*4/7));
        redoButton.setBackgroundResource(R.drawable.button_redo);
        redoButton.setX(screenWidth/2);
        redoButton.setY(screenHeight - screenWidth/4 *4/7);
        redoButton.setOnClickListener(new RedoClickListener());

        doneButton = new Button(this);
        doneButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4,screenWidth/4*4/7));
        doneButton.setBackgroundResource(R.drawable.button_done);
        doneButton.setX(screenWidth*3/4);
        doneButton.setY(screenHeight - screenWidth/4 *4/7);
        doneButton.setOnClickListener(new DoneClickListener());

        galleryButton = new Button(this);
        galleryButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3,screenWidth/3*4/7));
        galleryButton.setBackgroundResource(R.drawable.button_gallery);
        galleryButton.setX((screenWidth - screenWidth/3)/2);
        // Centred on the screen: for 1080 x 1920 the button is 360 x 205 at (360, 857).
        galleryButton.setY((screenHeight - screenWidth/3*4/7)/2);
        galleryButton.setOnClickListener(new GalleryClickListener());


        offsetSeekBar = new SeekBar(this);
        // Offset range is 0 to 600 px, starting at offsetDistance.
        offsetSeekBar.setMax(600);
        offsetSeekBar.setProgress(offsetDistance);
        offsetSeekBar.setY((int) (screenHeight * 0.85));
        offsetSeekBar.setX(screenWidth/8);
        offsetSeekBar.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*9/10, screenHeight/20));
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetListener());


        brushSizeSeekBar = new SeekBar(this);
        // Radius range 0 to 279 px, starting at brushSize.
        brushSizeSeekBar.setMax(279);
        brushSizeSeekBar.setProgress(brushSize);
        brushSizeSeekBar.setY((int) (screenHeight * 0.79));
        brushSizeSeekBar.setX(screenWidth/8);
        brushSizeSeekBar.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*9/10, screenHeight/20));
        brushSizeSeekBar.setOnSeekBarChangeListener(new BrushSizeListener());


        hardnessSeekBar = new SeekBar(this);
        hardnessSeekBar.setMax(100);
        // 75 matches the blur radius of 25 that DrawView sets on eraserPaint, since
        // HardnessListener uses 100 minus the progress.
        hardnessSeekBar.setProgress(75);
        hardnessSeekBar.setY((int) (screenHeight * 0.73));
        hardnessSeekBar.setX(screenWidth/8);
        hardnessSeekBar.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*9/10, screenHeight/20));
        hardnessSeekBar.setOnSeekBarChangeListener(new HardnessListener());



        offsetLabel = new TextView(this);
        offsetLabel.setText("Offset distance");
        offsetLabel.setY((int) (screenHeight * 0.85));
        offsetLabel.setX(0);
        offsetLabel.setTextColor(Color.DKGRAY);
        offsetLabel.setGravity(Gravity.CENTER);
        // setTextSize takes scaled pixels; integer division gives 13 on a 1080 px screen.
        offsetLabel.setTextSize(screenWidth/80);
        offsetLabel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/7, screenHeight/20));

        brushSizeLabel = new TextView(this);
        brushSizeLabel.setText("Brush Size");
        brushSizeLabel.setY((int) (screenHeight * 0.79));
        brushSizeLabel.setX(0);
        brushSizeLabel.setTextColor(Color.DKGRAY);
        brushSizeLabel.setGravity(Gravity.CENTER);
        brushSizeLabel.setTextSize(screenWidth/80);
        brushSizeLabel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/7, screenHeight/20));

        hardnessLabel = new TextView(this);
        hardnessLabel.setText("75% Hardness");
        hardnessLabel.setY((int)(screenHeight * 0.73));
        hardnessLabel.setX(0);
        hardnessLabel.setTextColor(Color.DKGRAY);
        hardnessLabel.setGravity(Gravity.CENTER);
        hardnessLabel.setTextSize(screenWidth/80);
        hardnessLabel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/7, screenHeight/20));



        // drawView sits inside canvasFrame; its touch coordinates and snapshots are relative to
        // drawView's own top-left corner.
        canvasFrame.addView(drawView);

        rootLayout.addView(canvasFrame);

        // Later children are drawn above earlier ones, so the panel lies over the canvas frame and
        // the buttons, sliders and labels over the panel.
        rootLayout.addView(toolPanel);
        rootLayout.addView(brushButton);
        rootLayout.addView(undoButton);
        rootLayout.addView(redoButton);
        rootLayout.addView(doneButton);
        rootLayout.addView(offsetSeekBar);
        rootLayout.addView(brushSizeSeekBar);
        rootLayout.addView(hardnessSeekBar);
        rootLayout.addView(offsetLabel);
        rootLayout.addView(brushSizeLabel);
        rootLayout.addView(hardnessLabel);
        // coverLayout is added last so it lies on top of every editing control until an image has
        // been cropped.
        rootLayout.addView(coverLayout);
        coverLayout.addView(galleryButton);

        // The editing buttons stay hidden until onActivityResult loads a crop; the sliders are
        // left visible but lie under coverLayout.
        brushButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);


        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.banner));
        coverLayout.addView(adView);
        // The banner sits on coverLayout, so it disappears with the cover once an image is loaded.
        // The request names one test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("8A48185079F9A65985B4F12A2B045B5A")
                .build();
        adView.loadAd(adRequest);
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adLayoutParams.gravity = Gravity.TOP;
        adLayoutParams.topMargin = 0;

        adView.setLayoutParams(adLayoutParams);



        // Starts loading the interstitial now so it can be shown on the first back press.
        loadInterstitial();

    }




    /**
     * Writes the bitmap as a lossless PNG to one fixed file at the root of external storage,
     * overwriting the previous save, then asks the media scanner to index it. Returns the file
     * path, or "" if opening or writing fails, which SaveShareTask treats as failure. It is called
     * from doInBackground, off the UI thread.
     */
    public String saveBitmap(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(),
                "/temporary_new_cut_out_tai.png");
        try {
            FileOutputStream fOut = new FileOutputStream(file);

            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                scanFile(file.toString());
                return file.toString();

            } catch (Exception e1) {
                e1.printStackTrace();
                // Closes the stream that did open before reporting failure.
                fOut.close();
                return "";
            }

        } catch (Exception e1) {
            e1.printStackTrace();

            return "";
        }

    }

    /**
     * Renders a view into a new ARGB bitmap of its current size: its background, or white when it
     * has none, then the view's own drawing. The view must already have a non-zero size, because
     * createBitmap rejects zero dimensions before the try is reached. Errors while drawing are
     * swallowed and the partly drawn bitmap is returned. For DrawView the background is
     * transparent, so the result is the mask plus any brush and cursor paths still set.
     */
    public static Bitmap captureView(View view) {
        Bitmap screenshotBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(screenshotBitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        } catch (Exception ex) {

        }
        return screenshotBitmap;
    }

    /**
     * Turns a content URI into a file path by reading the DATA column of the first row; when the
     * resolver returns no cursor, the URI's own path is used instead.
     */
    public String getPathFromUri(Uri contentUri) {
        String [] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
    }

    /**
     * Request code 1 is what onActivityResult checks to send the chosen photo on to the cropper.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        // Second step, the cropper's result: the cropped file is decoded, scaled to the canvas
        // width keeping its ratio, and drawn at the top-left of the cleared mask. An 800 x 1000
        // crop on a 1080 px screen becomes 972 x 1215, exactly the canvas size.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {
                // The cropper reports its output as a URI; it is turned into a path so
                // BitmapFactory can decode the file.
                imagePath = getPathFromUri(result.getUri());
                image = BitmapFactory.decodeFile(imagePath);

                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                if(screenWidth<=1080) {
                    image = Bitmap.createScaledBitmap(image, (int) (screenWidth * 0.9), (int) (screenWidth * 0.9 * imageHeight / imageWidth), false);
                }
                else {
                    image = Bitmap.createScaledBitmap(image, (int) (screenWidth * 0.5), (int) (screenWidth * 0.5 * imageHeight / imageWidth), false);
                }
                // Clears the whole mask, including anything erased from an earlier image, before
                // drawing the new one.
                drawCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                drawCanvas.drawBitmap(image,0.0f,0.0f,null);
                // Posted so the snapshot is taken after this callback returns; it is appended to
                // history as the starting state for undo.
                drawView.post(new CaptureRunnable());
                // Removing the cover reveals the canvas and sliders, and the four editing buttons
                // are shown with it.
                coverLayout.setVisibility(View.GONE);
                brushButton.setVisibility(View.VISIBLE);
                undoButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                Toast.makeText(this, "Could not crop the photo", Toast.LENGTH_SHORT).show();
            }


        }



        // First step, the gallery pick: the chosen URI goes to the cropper with a 4:5 aspect, the
        // same as the canvas, and the crop comes back to the branch above.
        if (resultCode == RESULT_OK && requestCode == 1) {

            Uri selectedImageUri = imageReturnedIntent.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                CropImage.activity(selectedImageUri).setAspectRatio(4,5)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);


        }
        // Passed on for every request code, after both checks.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }



    /**
     * Opens a MediaScannerConnection that scans the path once connected and disconnects once the
     * scan completes. The connection is kept in mediaScanner so both callbacks can reach it.
     */
    public void scanFile(final String path) {
        mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                mediaScanner.scanFile(path, null);
                Log.i("msClient obj", "connection established");
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                mediaScanner.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        mediaScanner.connect();

    }

    /**
     * requestStoragePermission checks only the write permission, but each request asks for both of
     * these.
     */
    private static String[] STORAGE_PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Asks for storage access only when write access is not yet granted; the answer arrives in
     * onRequestPermissionsResult under request code 1.
     */
    public void requestStoragePermission(final Activity activity) {
        int permissionCheck = PermissionChecker.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestPermissions(activity, STORAGE_PERMISSION, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 1 is the storage request. A grant needs no action. On denial, if the system
        // says a rationale should be shown, a dialog either asks again or closes the activity;
        // otherwise it offers the app's settings page and closes the activity either way.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    boolean showRationale = PermissionRequester.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (showRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You won't be able to create Background Replace without giving access to your device's storage. Will you allow access to your device's storage? If you select no, you will exit this editor.");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PermissionRequester.requestPermissions(MainActivity.this, STORAGE_PERMISSION, 1);
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MainActivity.this.finish();
                            }
                        });
                        AlertDialog alert = builder.create();
                        // Not cancelable, so the dialog can only end through one of its two
                        // buttons.
                        alert.setCancelable(false);
                        alert.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You can always change your permissions by going to Setting / Apps / Background Replace / Permission")
                                .setTitle("Need access to storage")
                        ;
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent appInfo = new Intent();
                                appInfo.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package URI built from this app's package name opens its
                                // details page in system settings.
                                Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                                appInfo.setData(uri);
                                MainActivity.this.startActivity(appInfo);
                                MainActivity.this.finish();
                            }
                        });
                        builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MainActivity.this.finish();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(false);
                        alert.setCancelable(false);
                        alert.show();
                    }
                }
                return;
        }
    }

    /**
     * Saves a bitmap on a worker thread while a progress dialog is shown, then opens either
     * InsertBackgroundActivity or a share chooser for the saved file. The constructor shows the
     * dialog, so it must run on the UI thread; DoneClickListener builds it inside a Runnable
     * posted to drawView.
     */
    public class SaveShareTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        /**
         * When false the next screen is opened after saving; when true the saved file goes to a
         * share chooser.
         */
        private boolean share;

        public SaveShareTask(Bitmap _bitmap, boolean share) {
            bitmap = _bitmap;
            this.share = share;
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(
                Void... params) {
            // Writes the activity's sharePath field, which onPostExecute reads back on the UI
            // thread.
            sharePath = saveBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // An empty path means the save failed: the user is told and stays on this screen.
            if (sharePath.equals("")) {
                Toast.makeText(MainActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
            } else if (!share) {
                Intent i = new Intent(MainActivity.this, InsertBackgroundActivity.class);
                MainActivity.this.startActivity(i);
            } else {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                // The file is attached as a file URI built from the saved path.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharePath)));
                MainActivity.this.startActivity(Intent.createChooser(share, "Share via"));
            }
        }
    }

    /**
     * Erasing canvas: shows the mask bitmap, a red circle where the eraser will act and a green
     * circle under the finger. Touches erase from maskBitmap through the activity's drawCanvas,
     * and lifting the finger posts a snapshot to history.
     */
    public class DrawView extends View implements View.OnTouchListener {

        /**
         * Sized from the screen, not the view: on a 1080 x 1920 screen it is 972 x 1728, taller
         * than the 1215 px view, so only its top part is visible and captured.
         */
        Bitmap maskBitmap;
        /**
         * Clears pixels with a blurred round edge; its blur radius is the softness that
         * HardnessListener changes.
         */
        private final Paint eraserPaint = new Paint();
        private final Paint bitmapPaint = new Paint();
        /**
         * Starting brush position before any touch; on a 1080 px screen both are 900, so the
         * preview circle first appears at (900, 650) with the default offset of 250.
         */
        private int touchX = screenWidth*5/6;
        private int touchY = screenWidth*5/6;
        /**
         * brushPaint fills the preview of the erase circle and cursorPaint fills the finger
         * marker; neither draws into maskBitmap.
         */
        Paint brushPaint, cursorPaint;

        Path brushPath, cursorPath;

        public DrawView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.setOnTouchListener(this);
            setBackgroundColor(Color.TRANSPARENT);
            if(screenWidth<=1080) {
                maskBitmap = Bitmap.createBitmap((int) (screenWidth * 0.9), (int) (screenHeight * 0.9), Bitmap.Config.ARGB_8888);
            }
            else {
                maskBitmap = Bitmap.createBitmap((int) (screenWidth * 0.5), (int) (screenHeight * 0.5), Bitmap.Config.ARGB_8888);
            }
            drawCanvas = new Canvas();
            drawCanvas.setBitmap(maskBitmap);
            drawCanvas.drawColor(Color.TRANSPARENT);

            brushPath = new Path();
            brushPaint = new Paint();
            brushPaint.setAntiAlias(true);
            brushPaint.setColor(Color.RED);
            brushPaint.setStyle(Paint.Style.FILL);
            brushPaint.setStrokeJoin(Paint.Join.MITER);

            eraserPaint.setAlpha(0);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserPaint.setAntiAlias(true);
            // A blur of 25 matches the hardness slider's starting value of 75.
            eraserPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));
            cursorPath = new Path();
            cursorPaint = new Paint();
            cursorPaint.setAntiAlias(true);
            cursorPaint.setColor(Color.GREEN);
            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setStrokeJoin(Paint.Join.MITER);
            cursorPaint.setStrokeWidth(4f);

            // On wider screens the start point is scaled to the smaller canvas: a 1440 px screen
            // gives 600.
            if(screenWidth>1080) {
                touchX = (int) (screenWidth * 0.5 * 5 / 6);
                touchY = (int) (screenWidth * 0.5 * 5 / 6);
            }
        }

        /**
         * The paths are drawn over the mask, so they show on screen and in any capture taken while
         * they are set.
         */
        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
            canvas.drawPath(brushPath, brushPaint);
            canvas.drawPath(cursorPath, cursorPaint);
        }

        /**
         * Rebuilds both preview circles at the last touch point with the given offset and radius,
         * then redraws; the mask itself is not changed. The slider listeners and CaptureRunnable
         * call it.
         */
        public void updateBrush(int offset, int radius) {
            brushPath.reset();
            brushPath.addCircle(touchX, touchY - offset, radius, Path.Direction.CW);
            cursorPath.reset();
            cursorPath.addCircle(touchX, touchY, 30, Path.Direction.CW);
            invalidate();
        }

        /**
         * Every event of a gesture, whether down, move or up, erases one circle centred
         * offsetDistance above the finger, so a drag leaves a trail of overlapping circles. With
         * the finger at y = 800 and the default offset of 250, pixels around y = 550 are cleared.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            touchX = (int) event.getX();
            touchY = (int) event.getY();
            // Erase at a point offsetDistance above the finger
            drawCanvas.drawCircle(touchX, touchY - offsetDistance, brushSize, eraserPaint);
            brushPath.reset();
            brushPath.addCircle(touchX, touchY - offsetDistance, brushSize, Path.Direction.CW);
            cursorPath.reset();
            cursorPath.addCircle(touchX, touchY, 30, Path.Direction.CW);

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:
                    // Posted rather than run now, so it runs after this handler returns;
                    // SnapshotRunnable clears both paths first, keeping them out of the snapshot.
                    drawView.post(new SnapshotRunnable());
                    brushPath.addCircle(touchX, touchY - offsetDistance, brushSize, Path.Direction.CW);
                    cursorPath.addCircle(touchX, touchY, 30, Path.Direction.CW);
                    // The snapshot is only posted, so it is appended after this handler returns,
                    // at index history.size().
                    bitmapIndex = history.size();
                    // Keep the undo history short
                    if(history.size()>=5){
                        // With five snapshots the oldest is dropped first, so the pending one
                        // lands at index 4.
                        history.remove(0);
                        bitmapIndex = history.size();
                    }
                    Log.d("Bitmap siza", ""+history.size());
                    Log.d("Bitmap index", ""+bitmapIndex);
                    break;
            }
            invalidate();
            // Returning true consumes the event, which keeps the gesture's move and up events
            // coming to this listener.
            return true;
        }


        /**
         * Records the state after a stroke; the paths are reset before capturing so only the mask
         * ends up in the bitmap.
         */
        class SnapshotRunnable implements Runnable {
            @Override
            public void run() {
                brushPath.reset();
                cursorPath.reset();
                history.add(captureView(drawView));
            }
        }
    }

    /**
     * Steps one snapshot back, never below index 0, and repaints the mask from it after clearing.
     * From [s0, s1] at index 1 it redraws s0; at index 0 it redraws s0 again. A snapshot covers
     * only the view's area, so the rest of the larger mask stays clear.
     */
    class UndoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(bitmapIndex >= 1) {
                bitmapIndex--;
            }
            if(bitmapIndex >= 0)
            {
                drawCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                drawCanvas.drawBitmap(history.get(bitmapIndex),0.0f,0.0f,null);
            }
            Log.d("bitmapIndex",""+bitmapIndex);

        }
    }

    /**
     * Steps one snapshot forward, never past the last, and repaints the mask from it. From index 0
     * of [s0, s1] it moves to 1 and redraws s1; at the last index it redraws the same snapshot.
     */
    class RedoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(bitmapIndex < history.size()-1) {
                bitmapIndex++;
            }
            if(bitmapIndex < history.size()) {
                drawCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                drawCanvas.drawBitmap(history.get(bitmapIndex), 0.0f, 0.0f, null);
            }
            Log.d("bitmapIndex",""+bitmapIndex);
            Log.d("Bitmap siza", ""+history.size());
        }
    }

    /**
     * Saving is posted to drawView so the capture runs on the UI thread after the current click
     * has been handled.
     */
    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            drawView.post(new SaveRunnable());
        }

        class SaveRunnable implements Runnable {
            @Override
            public void run() {
                // The preview circles are cleared first so only the edited image is saved;
                // captureView draws the view directly, so the reset shows in the capture without
                // an invalidate.
                drawView.brushPath.reset();
                drawView.cursorPath.reset();
                new SaveShareTask(captureView(drawView), false).execute();
            }
        }
    }


    /**
     * Takes the starting snapshot after a new image is loaded, then puts the brush preview back,
     * since the capture needed the paths empty.
     */
    class CaptureRunnable implements Runnable {
        @Override
        public void run() {
            drawView.brushPath.reset();
            drawView.cursorPath.reset();
            history.add(captureView(drawView));
            drawView.updateBrush(offsetDistance, brushSize);
        }
    }

    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pickImage();
        }
    }

    class BrushToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tools are visible at start while the flag is false, so the first tap lands in
            // the else branch and hides them.
            if(toolsVisible) {
                offsetSeekBar.setVisibility(View.VISIBLE);
                brushSizeSeekBar.setVisibility(View.VISIBLE);
                hardnessSeekBar.setVisibility(View.VISIBLE);
                offsetLabel.setVisibility(View.VISIBLE);
                hardnessLabel.setVisibility(View.VISIBLE);
                brushSizeLabel.setVisibility(View.VISIBLE);
                toolPanel.setVisibility(View.VISIBLE);
                brushButton.setBackgroundResource(R.drawable.button_brush);
            } else {
                offsetSeekBar.setVisibility(View.GONE);
                brushSizeSeekBar.setVisibility(View.GONE);
                hardnessSeekBar.setVisibility(View.GONE);
                offsetLabel.setVisibility(View.GONE);
                hardnessLabel.setVisibility(View.GONE);
                brushSizeLabel.setVisibility(View.GONE);
                toolPanel.setVisibility(View.GONE);
                brushButton.setBackgroundResource(R.drawable.button_brush);
            }
            toolsVisible = !toolsVisible;
        }
    }

    /**
     * Offset 0 to 600 from offsetSeekBar; the next touch uses the new value, and the preview shows
     * it at once.
     */
    class OffsetListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            offsetDistance = i;
            drawView.updateBrush(offsetDistance, brushSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Radius 0 to 279; applied to the preview now and to erasing on the next touch.
     */
    class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            brushSize = i;
            drawView.updateBrush(offsetDistance, brushSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class HardnessListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            hardnessLabel.setText(i+"% Hardness");
            // Softness is 100 minus the slider: 75 gives a blur of 25, 30 gives 70. At 100 the
            // filter is left as it was.
            if(i!=100)
                drawView.eraserPaint.setMaskFilter(new BlurMaskFilter(100 - i, BlurMaskFilter.Blur.NORMAL));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Builds a fresh interstitial and starts loading it; onBackPressed calls this again after an
     * ad closes, so a new ad can be ready for the next back press.
     */
    public void loadInterstitial(){
        iklanGambar = new InterstitialAd(this);
        iklanGambar.setAdUnitId(getString(R.string.full));

        // Request a new ad

        AdRequest adRequest = new AdRequest.Builder().build();
        iklanGambar.loadAd(adRequest);
    }

    /**
     * If an ad has loaded it is shown and Intro starts once it is closed; otherwise Intro starts
     * at once.
     */
    @Override
    public void onBackPressed(){
        if (iklanGambar.isLoaded()) {
            iklanGambar.show();

            // The listener is set just after show, and its close callback both reloads an ad and
            // moves on to Intro.
            iklanGambar.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitial();
                    startActivity(new Intent(getApplicationContext(), Intro.class));
                }
            });

        } else {
            startActivity(new Intent(getApplicationContext(), Intro.class));
        }
    }



}

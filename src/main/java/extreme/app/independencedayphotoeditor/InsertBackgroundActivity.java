/*
 * Lets the user compose a square picture from a background (an asset image, a cropped gallery
 * photo or a solid color) with movable stickers on top, then save it as a JPEG or share it.
 * onCreate builds the screen by hand: eight equal buttons in a top and a bottom row, and a square
 * edit area between them. It seeds that area with a default asset background and a cut-out PNG
 * read from external storage. Two horizontal lists offer asset backgrounds and stickers, one
 * visible at a time. Listeners share the selected sticker or text through static fields, and
 * saving runs in an AsyncTask that captures the edit area, writes it, then shares it, shows an ad
 * or opens the done screen.
 */
package extreme.app.independencedayphotoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ColorPickerDialog;
import unnamed.EditableSticker;
import unnamed.EditableText;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;

/**
 * The edit area is a FrameLayout holding one background ImageView followed by any number of
 * stickers, each added through addStickerView.
 */
public class InsertBackgroundActivity extends Activity {

    public ImageView backgroundView;
    /**
     * Every button is a quarter of the screen width wide and three quarters of that tall; on a
     * 1080 pixel wide screen that is 270 by 202 after integer division.
     */
    private Button stickerButton, backgroundButton, textButton, shareButton, saveButton, colorButton, eraserButton;
    private Button galleryButton;
    public HorizontalListView backgroundList, stickerList;

    /**
     * Read from the default display in onCreate; every button, list and edit-area position below
     * is derived from these two pixel values.
     */
    static int screenHeight;
    static int screenWidth;
    private String selectedImagePath;
    /**
     * Mirrors the stickers currently inside editArea: addStickerView appends each new one and its
     * onDelete removes it again.
     */
    private ArrayList<View> overlayViews;
    private FrameLayout editArea;
    /**
     * At most one item is in edit mode at a time; selectEditItem and the sticker's onSelected
     * callback switch it off on the old item before switching it on for the new one.
     */
    public static EditableText editingText = null;
    public static EditableSticker editingSticker = null;
    ProgressDialog progressDialog;
    /**
     * onResume adds the rendered text image only while this is true, then resets it, so each
     * return from the text screen adds a single sticker.
     */
    public static boolean returnedFromText = false;
    private InterstitialAd interstitialAd;
    private boolean enabled = true;
    /**
     * Written by SaveImageTask on its background thread and read afterwards on the UI thread; an
     * empty string means the last save failed, because saveBitmap returns "" on any error.
     */
    private String savedImagePath = "";

    /**
     * Both storage permissions are requested together by requestStoragePermission.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    FrameLayout canvasContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which Android enforces
        // by throwing if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        setContentView(R.layout.activity_insert_background);

        requestStoragePermission(this);

        canvasContainer = findViewById(R.id.ln1);

        stickerButton = new Button(this);
        stickerButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4) * 3 / 4));
        stickerButton.setBackgroundResource(R.drawable.button_sticker_insert);
        // Bottom row, left to right: background, text, sticker, gallery. Its y places the button
        // flush with the screen bottom; for 1920 by 1080 that is 1920 - 202 = 1718.
        stickerButton.setX(screenWidth / 2);
        stickerButton.setY(screenHeight - (screenWidth / 4) * 3 / 4);
        stickerButton.setOnClickListener(new StickerTabListener());

        backgroundButton = new Button(this);
        backgroundButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4) * 3 / 4));
        backgroundButton.setBackgroundResource(R.drawable.button_bg_insert);
        backgroundButton.setX(0);
        backgroundButton.setY(screenHeight - (screenWidth / 4) * 3 / 4);
        backgroundButton.setOnClickListener(new BackgroundTabListener());

        textButton = new Button(this);
        textButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4) * 3 / 4));
        textButton.setBackgroundResource(R.drawable.button_text_insert);
        textButton.setX(screenWidth / 4);
        textButton.setY(screenHeight - (screenWidth / 4) * 3 / 4);
        textButton.setOnClickListener(new TextEditListener());

        shareButton = new Button(this);
        shareButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4) * 3 / 4));
        shareButton.setBackgroundResource(R.drawable.button_share_insert);
        shareButton.setX(screenWidth / 2);
        // Top row at y 0, left to right: eraser, color, share, save.
        shareButton.setY(0);
        shareButton.setOnClickListener(new ShareListener());

        saveButton = new Button(this);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4) * 3 / 4));
        saveButton.setBackgroundResource(R.drawable.button_save_insert);
        saveButton.setX((screenWidth * 3) / 4);
        saveButton.setY(0);
        saveButton.setOnClickListener(new SaveListener());

        colorButton = new Button(this);
        colorButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4) * 3 / 4));
        colorButton.setBackgroundResource(R.drawable.button_color_insert);
        colorButton.setX(screenWidth / 4);
        colorButton.setY(0);
        colorButton.setOnClickListener(new ColorListener());

        eraserButton = new Button(this);
        eraserButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4) * 3 / 4));
        eraserButton.setBackgroundResource(R.drawable.button_eraser_insert);
        eraserButton.setX(0);
        eraserButton.setY(0);
        // Despite its picture, this button's listener closes the activity.
        eraserButton.setOnClickListener(new CloseListener());

        galleryButton = new Button(this);
        galleryButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4) * 3 / 4));
        galleryButton.setBackgroundResource(R.drawable.button_gallery_insert);
        galleryButton.setX((screenWidth * 3) / 4);
        galleryButton.setY(screenHeight - (screenWidth / 4) * 3 / 4);
        galleryButton.setOnClickListener(new GalleryListener());

        overlayViews = new ArrayList<View>();

        editArea = new FrameLayout(this);
        // The edit area is a square whose side equals the screen width, placed one tenth of the
        // screen height down.
        editArea.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        editArea.setBackgroundColor(Color.DKGRAY);
        editArea.setY(screenHeight / 10);

        // In a FrameLayout later children draw on top, so the edit area, added after the buttons,
        // covers any strip where the two overlap.
        canvasContainer.addView(stickerButton);
        canvasContainer.addView(backgroundButton);
        canvasContainer.addView(textButton);
        canvasContainer.addView(shareButton);
        canvasContainer.addView(saveButton);
        canvasContainer.addView(galleryButton);
        canvasContainer.addView(eraserButton);
        canvasContainer.addView(colorButton);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = screenHeight / 10 + screenWidth;

        canvasContainer.addView(editArea);

        backgroundView = new ImageView(this);
        // The screen starts with asset background number 4 until the user picks another.
        backgroundView.setImageBitmap(loadAssetBitmap(this, "Background/b" + 4 + ".jpg"));
        backgroundView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        backgroundView.setOnClickListener(new CanvasClickListener());
        editArea.addView(backgroundView);
        // The first sticker is the cut-out image that an earlier screen wrote to external storage.
        Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png");
        addStickerView(bmp);

        backgroundList = findViewById(R.id.listview);
        backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list position maps straight to the asset name, so position 7 loads
                // "Background/b7.jpg"; the adapter reports 60 items, so positions run from 0 to
                // 59.
                backgroundView.setImageBitmap(loadAssetBitmap(InsertBackgroundActivity.this, "Background/b" + position
                        + ".jpg"));
            }
        });
        backgroundList.setAdapter(backgroundAdapter);
        backgroundList.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Both lists sit at 80 percent of the screen height, 1536 on a 1920 pixel screen, and
        // share that spot; the tab buttons swap which one is visible.
        backgroundList.setY((int) (screenHeight * 0.8));
        backgroundList.setVisibility(View.VISIBLE);

        stickerList = findViewById(R.id.listSticker);
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Thumbnails come from "ThumbSticker/" but a tap loads the full image from
                // "Sticker/"; position 3 adds "Sticker/sticker_3.png" as a new selected sticker.
                addStickerView(loadAssetBitmap(InsertBackgroundActivity.this, "Sticker/sticker_" + position
                        + ".png"));
            }
        });
        stickerList.setAdapter(stickerAdapter);
        stickerList.setBackgroundColor(Color.parseColor("#e9e9e9"));
        stickerList.setY((int) (screenHeight * 0.8));
        stickerList.setVisibility(View.GONE);

        // Interstitial ad shown after saving
        interstitialAd = new InterstitialAd(this);
        // The ad unit id is read from a string resource.
        interstitialAd.setAdUnitId(getString(R.string.full));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("8A48185079F9A65985B4F12A2B045B5A")
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested for the next save, and then the done screen opens with
                // the saved path, just as when no ad was ready.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                Intent intent = new Intent(InsertBackgroundActivity.this, InsertBackgroundDoneActivity.class);
                intent.putExtra("link_photo_es", savedImagePath);
                startActivityForResult(intent, 2000);
            }
        });
    }

    /**
     * Captures a view as an opaque bitmap. RGB_565 stores no alpha, so the image is filled first
     * with the view's background drawable, or white if it has none, before the view draws itself
     * on top. The view must already be laid out, since createBitmap rejects a zero width or
     * height.
     */
    public static Bitmap captureView(View view) {
        // Create a bitmap of the view's size and draw the view into it
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas viewCanvas = new Canvas(bitmap);

        Drawable background = view.getBackground();

        if (background != null) {
            background.draw(viewCanvas);
        } else {
            // Draw a white background
            viewCanvas.drawColor(Color.WHITE);
        }

        // Then, everything can be drawn on top of that background
        view.draw(viewCanvas);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery pick started by pickImageFromGallery; the chosen image
        // goes to the cropper, locked to 1:1 to match the square edit area.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri selectedImageUri = data.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());

            CropImage.activity(selectedImageUri)
                    .setAspectRatio(1, 1)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
        // A successful crop is decoded from its file path and scaled to 600 by 600; since the crop
        // is square, that keeps its proportions.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                selectedImagePath = getImagePath(resultUri);
                Bitmap croppedBitmap = BitmapFactory.decodeFile(selectedImagePath);
                croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, 600, 600, false);
                backgroundView.setImageBitmap(croppedBitmap);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Could not crop the photo", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. When the resolver returns no cursor, the URI's own path is used instead.
     */
    public String getImagePath(Uri uri) {
        String res;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            res = uri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    /**
     * The last color picked, in ARGB form; it also opens the picker on that color next time.
     */
    int backgroundColor = 0xFFAC3342;

    void showColorPicker(final boolean setBG) {
        new ColorPickerDialog(this, backgroundColor, setBG, new ColorPickerDialog.ColorPickedListener() {
            @Override
            public void onColorPicked(ColorPickerDialog dialog, int color) {
                backgroundColor = color;
                // The color is formatted as eight hex digits with alpha first, so 0xFFAC3342
                // becomes "#ffac3342", a form parseColor reads back as AARRGGBB.
                String hexColor = String.format("#%08x", color);
                // The image is cleared first, so the new background color shows through the
                // ImageView.
                backgroundView.setImageBitmap(null);
                backgroundView.setBackgroundColor(Color.parseColor(hexColor));
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 ties this pick to the first branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while reading or adding the text image is caught, so onResume still
        // completes.
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean bubblePending = preferences.getBoolean("com.tai.cutout.bubble_id.true", false);
            // Add the text image rendered by EditTextActivity as a sticker
            if (returnedFromText) {
                // The text screen leaves its rendered text as a PNG on external storage, and that
                // image becomes a new selected sticker.
                Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_tai.png");
                addStickerView(bmp);
                SharedPreferences.Editor editor = preferences.edit();
                // Resets the stored preference flag to false each time a text sticker is added.
                editor.putBoolean("com.tai.cutout.bubble_id.true", false);
                editor.apply();
            }
            returnedFromText = false;
        } catch (Exception ignored) {

        }
    }

    /**
     * Writes the bitmap as a JPEG into a folder on external storage and returns the file's path,
     * or "" if opening or writing the file throws. SaveImageTask calls it off the UI thread.
     */
    public String saveBitmap(Bitmap bitmap) {

        File file;
        String filename;
        FileOutputStream fout;
        File filepath = new File(Environment.getExternalStorageDirectory(), "Independence Day Photo Editor");
        // mkdir creates only this last folder level; if the folder already exists nothing changes.
        filepath.mkdir();

        Calendar calendar = Calendar.getInstance();
        // Fields are padded to two digits and joined without separators, and MONTH is
        // zero-based. For example, month 0, day 5, year 2024, 9:07:03 gives "00052024090703".
        // Two saves in the same second share a name and the later one overwrites the earlier.
        filename = intToString(calendar.get(Calendar.MONTH)) + intToString(calendar.get(Calendar.DAY_OF_MONTH)) + intToString(calendar.get(Calendar.YEAR)) + intToString(calendar.get(Calendar.HOUR_OF_DAY)) + intToString(calendar.get(Calendar.MINUTE)) + intToString(calendar.get(Calendar.SECOND));
        file = new File(filepath, filename + ".jpg");
        try {
            fout = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; the stream is flushed and closed before
                // the media scan so the scanner sees the whole file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
                // Scanning registers the new file with the media store so gallery apps can list
                // it.
                scanMediaFile(file.toString());
                return file.toString();

            } catch (Exception e) {
                e.printStackTrace();
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pads values below ten with one leading zero, so 7 gives "07" and 12 stays "12"; this keeps
     * every filename field two characters wide.
     */
    public String intToString(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Kept as a field because the anonymous client below reaches the connection through it, so it
     * must be assigned before connect is called.
     */
    MediaScannerConnection mediaScanner;

    public void scanMediaFile(final String path) {
        // connect works asynchronously: scanFile is sent only once onMediaScannerConnected fires,
        // and the connection is closed when onScanCompleted reports the scan finished.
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
     * Returns null when the asset cannot be opened, and callers pass that straight to
     * setImageBitmap.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            // missing asset: null is returned
        }
        return bitmap;
    }

    /**
     * Serves a fixed 60 thumbnails whose positions match the background asset numbers; getItem and
     * getItemId return placeholders because clicks are handled by position only.
     */
    private BaseAdapter backgroundAdapter = new BaseAdapter() {
        private View.OnClickListener clickListener = new BackgroundThumbClickListener();

        public int getCount() {
            return 60;

        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Each call inflates a fresh item view and decodes its thumbnail from assets;
            // convertView is not reused.
            View view = inflater.inflate(R.layout.viewitem_square, null);
            ImageView imageView = view.findViewById(R.id.imageFrame);

            imageView.setImageBitmap(loadAssetBitmap(InsertBackgroundActivity.this, "ThumbBackground/b" + position
                    + ".jpg"));
            // The image view's id is set to its list position.
            imageView.setId(position);
            return view;
        }

        class BackgroundThumbClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                v.getId();
            }
        }
    };
    /**
     * Same scheme as the background adapter, with 32 sticker thumbnails.
     */
    private BaseAdapter stickerAdapter = new BaseAdapter() {
        private View.OnClickListener clickListener = new StickerThumbClickListener();

        public int getCount() {
            return 32;
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.viewitem_square, null);
            ImageView imageView = view.findViewById(R.id.imageFrame);
            imageView.setImageBitmap(loadAssetBitmap(InsertBackgroundActivity.this, "ThumbSticker/sticker_" + position
                    + ".png"));
            imageView.setId(position);
            return view;
        }

        class StickerThumbClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                v.getId();
            }
        }
    };

    /**
     * Creates a sticker for the bitmap, puts it in the edit area and in overlayViews, and selects
     * it. Its callbacks remove it from both on delete, and on duplicate add another sticker with
     * the same bitmap through this same method.
     */
    private void addStickerView(Bitmap bitmap) {
        final EditableSticker sticker = new EditableSticker(this);
        sticker.setImageBitmap(bitmap);

        sticker.setOperationListener(new EditableSticker.StickerListener() {
            @Override
            public void onDelete() {
                overlayViews.remove(sticker);
                editArea.removeView(sticker);
            }

            @Override
            public void onSelected(final EditableSticker view) {
                // Any text in edit mode is switched off before the selected sticker changes.
                if (editingText != null) {
                    editingText.setInEdit(false);
                }
                editingSticker.setInEdit(false);
                editingSticker = view;
                editingSticker.setInEdit(true);
            }

            @Override
            public void onDuplicate(EditableSticker view) {
                addStickerView(bitmap);
            }
        });
        // The sticker fills the whole edit area and is added after the background view, so it
        // draws on top of it.
        editArea.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlayViews.add(sticker);
        selectEditItem(sticker);
    }

    /**
     * Moves edit mode to the given sticker, switching it off on the previous sticker and on any
     * text first.
     */
    private void selectEditItem(final EditableSticker view) {
        if (editingSticker != null) {
            editingSticker.setInEdit(false);
        }
        if (editingText != null) {
            editingText.setInEdit(false);
        }
        editingSticker = view;
        editingSticker.setInEdit(true);
    }

    class StickerTabListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shows the sticker list in place of the background list; BackgroundTabListener does
            // the reverse.
            backgroundList.setVisibility(View.GONE);
            stickerList.setVisibility(View.VISIBLE);
        }

    }

    class BackgroundTabListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            backgroundList.setVisibility(View.VISIBLE);
            stickerList.setVisibility(View.GONE);
        }

    }


    class TextEditListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the text editor; when it returns, onResume turns the rendered text into a
            // sticker.
            startActivity(new Intent(InsertBackgroundActivity.this, EditTextActivity.class));
        }
    }

    class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Edit mode is switched off before the capture so the sticker is drawn out of edit
            // mode in the image.
            if (editingSticker != null) {
                editingSticker.setInEdit(false);
            }
            // The capture runs here on the UI thread; only the file write moves to the background
            // task, which then opens the share chooser.
            new SaveImageTask(captureView(editArea), true).execute();
        }
    }

    class SaveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (editingSticker != null) {
                editingSticker.setInEdit(false);
            }
            // Same capture as sharing, but the task then shows an ad or the done screen instead of
            // the share chooser.
            new SaveImageTask(captureView(editArea), false).execute();
        }

    }

    class ColorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showColorPicker(true);

        }

    }

    class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class GalleryListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pickImageFromGallery();
        }
    }

    class CanvasClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (editingSticker != null) {
                editingSticker.setInEdit(false);
            }
        }
    }

    /**
     * The constructor shows the progress dialog at once, so the task has to be created on the UI
     * thread; doInBackground only writes the file, and onPostExecute dismisses the dialog and
     * picks the next step.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        private boolean shareAfterSave;

        public SaveImageTask(Bitmap bitmap, boolean shareAfterSave) {
            this.bitmap = bitmap;
            this.shareAfterSave = shareAfterSave;
            progressDialog = new ProgressDialog(InsertBackgroundActivity.this);
            progressDialog.setMessage("Saving..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This field is set on the worker thread; onPostExecute reads it on the UI thread
            // after doInBackground returns.
            savedImagePath = saveBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // An empty path means the save failed: the user is told and stays on this screen.
            if (savedImagePath.equals("")) {
                Toast.makeText(InsertBackgroundActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
            } else if (shareAfterSave) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");

                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                intent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");

                // The saved file is shared through a plain file URI built from its path.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedImagePath)));
                startActivity(Intent.createChooser(intent, "Share via"));
            } else {
                // A loaded ad is shown first and its onAdClosed opens the done screen; without an
                // ad, the done screen opens directly with the same extra and request code.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(InsertBackgroundActivity.this, InsertBackgroundDoneActivity.class);
                    intent.putExtra("link_photo_es", savedImagePath);
                    startActivityForResult(intent, 2000);
                }
            }
        }
    }

    /**
     * Checks only the write permission; if it is not granted, both storage permissions are
     * requested together with request code 1.
     */
    public static void requestStoragePermission(final Activity activity) {
        int permissionCheck = PermissionChecker.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            int REQUEST_EXTERNAL_STORAGE = 1;
            PermissionRequester.requestPermissions(activity, storagePermissions, REQUEST_EXTERNAL_STORAGE);
        }
    }
}

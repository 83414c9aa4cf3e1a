/*
 * Collects one line of text on a full-screen page and, when the done button is pressed, renders it
 * in black to a PNG on external storage. A successful save sets InsertBackgroundActivity's static
 * returnedFromText flag. onCreate reads the display size into static fields. saveText uses those
 * fields for the text size, so onCreate must have run before any save. The activity finishes on
 * every press of done, whether or not a file was written.
 */
package extreme.app.independencedayphotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The typed line is drawn into a bitmap just large enough for it and saved where
 * InsertBackgroundActivity.onResume picks it up as a sticker. An empty line adds nothing.
 */
public class EditTextActivity extends Activity {

    /**
     * Shared static screen size. saveText divides the width by ten for the text size, so a 1080 px
     * wide screen gives 108 px text.
     */
    static int screenWidth;
    static int screenHeight;
    private EditText textInput;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        setContentView(R.layout.activity_edit_text);

        FrameLayout rootLayout = findViewById(R.id.ln1);

        textInput = new EditText(this);
        textInput.setHint("Type your text");
        textInput.setSingleLine(true);
        // The input spans nine tenths of the width and starts at one twentieth, which leaves equal
        // side margins: on 1080 px it is 972 px wide from x = 54.
        textInput.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));
        textInput.setX(screenWidth / 20);
        textInput.setY(screenHeight / 10);

        doneButton = new Button(this);
        // The button is a quarter of the width wide and 4/7 of that tall, pinned to the bottom
        // right. On a 1080 px screen integer division gives 270 by 154, placed at x = 810 and y =
        // screenHeight - 154.
        doneButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4 * 4 / 7));
        doneButton.setBackgroundResource(R.drawable.button_done);
        doneButton.setX(screenWidth * 3 / 4);
        doneButton.setY(screenHeight - screenWidth / 4 * 4 / 7);
        doneButton.setOnClickListener(new DoneClickListener());

        rootLayout.addView(textInput);
        rootLayout.addView(doneButton);
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String text = textInput.getText().toString();
            // The short-circuit keeps an empty line from reaching saveText, so no file is written
            // and the flag is left as it was. A failed write also leaves the flag unset.
            if (!text.isEmpty() && saveText(text)) {
                InsertBackgroundActivity.returnedFromText = true;
            }
            finish();
        }
    }

    /**
     * Draws the text in black, a tenth of the screen width tall, in a bitmap as wide and tall as
     * the text itself, and writes it as PNG. Returns false when the file can't be written.
     */
    public boolean saveText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(screenWidth / 10);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the measured advance of the text and height runs from ascent to descent, both
        // rounded up so that fractional sizes are not cut short.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        // Ascent is negative, so putting the baseline at -ascent places the top of the line box at
        // y = 0 and the descent at the bottom edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_text_tai.png");
        // try-with-resources closes the stream whether the compress succeeds or throws. Any
        // exception turns into a false return instead of reaching the caller.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

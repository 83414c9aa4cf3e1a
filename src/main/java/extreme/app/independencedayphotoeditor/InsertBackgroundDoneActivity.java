package extreme.app.independencedayphotoeditor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the photo that InsertBackgroundActivity saved, whose path comes in the extra
 * "link_photo_es".
 */
public class InsertBackgroundDoneActivity extends Activity {

    static int screenWidth;
    static int screenHeight;
    public ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        // Read once in onCreate; the size of the photo view depends on them.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        setContentView(R.layout.activity_insert_background_done);

        FrameLayout rootLayout = findViewById(R.id.ln1);

        photoView = new ImageView(this);
        // A square as wide as the screen, one tenth of the height down, like the edit area it
        // was saved from.
        photoView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        photoView.setY(screenHeight / 10);
        // When the file can't be decoded, decodeFile gives null and the view stays empty.
        photoView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("link_photo_es")));
        rootLayout.addView(photoView);
    }
}

/*
 * Builds the launcher layout in code from the display size: a white, centred title one fifth of
 * the height tall and one fifth down, plus a start button in the middle of the screen. Pressing
 * the button starts MainActivity and leaves this activity running.
 */
package extreme.app.independencedayphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Launcher screen: the app's name and a start button that opens the cut-out screen.
 */
public class Intro extends Activity {

    /**
     * Display size kept in static fields for the layout arithmetic below.
     */
    static int screenWidth;
    static int screenHeight;
    FrameLayout rootLayout;
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        setContentView(R.layout.activity_intro);

        rootLayout = findViewById(R.id.ln1);

        TextView titleLabel = new TextView(this);
        titleLabel.setText(R.string.app_name);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setGravity(Gravity.CENTER);
        // The text size is one fortieth of the width in the TextView's default scaled-pixel unit,
        // for example 27 on a 1080 px screen.
        titleLabel.setTextSize(screenWidth / 40);
        titleLabel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight / 5));
        titleLabel.setY(screenHeight / 5);

        startButton = new Button(this);
        // Centred, as wide as a third of the screen and 4/7 as tall, like MainActivity's gallery
        // button.
        startButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3 * 4 / 7));
        startButton.setText("Start");
        // Centring example on a 1080 by 1920 screen: the button is 360 by 205, so x = (1080 - 360)
        // / 2 = 360 and y = (1920 - 205) / 2 = 857.
        startButton.setX((screenWidth - screenWidth / 3) / 2);
        startButton.setY((screenHeight - screenWidth / 3 * 4 / 7) / 2);
        startButton.setOnClickListener(new StartClickListener());

        rootLayout.addView(titleLabel);
        rootLayout.addView(startButton);
    }

    class StartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The intent is started from the outer activity, so this screen stays below
            // MainActivity on the back stack.
            startActivity(new Intent(Intro.this, MainActivity.class));
        }
    }
}

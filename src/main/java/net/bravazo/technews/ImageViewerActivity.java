/*
 * Shows one image loaded with Glide from the "uri" extra into a zoomable TouchImageView, in
 * immersive full screen when the preference allows it. The progress bar is hidden once Glide
 * reports either success or failure. When the load fails, or when no address arrived, a dialog
 * explains the problem and its OK button closes the viewer. The screen also closes from the
 * floating button or from a fast downward fling: dispatchTouchEvent feeds every touch to a
 * GestureDetector whose SwipeDetector finishes the activity, and it does this before the event
 * reaches the image view.
 */
package net.bravazo.technews;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ortiz.touchview.TouchImageView;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Created first thing in onCreate; dispatchTouchEvent still checks it for null.
     */
    private GestureDetector gestureDetector;

    /**
     * Distances are in pixels and the velocity in pixels per second, as GestureDetector reports
     * them: at most 250 sideways, at least 170 down, and faster than 6000 vertically.
     */
    private static final int SWIPE_MIN_DISTANCE = 170, SWIPE_MAX_OFF_PATH = 250, SWIPE_THRESHOLD_VELOCITY = 6000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureDetector = new GestureDetector(this, new SwipeDetector());

        // Applied once at start and reapplied from onWindowFocusChanged whenever focus returns.
        hideSystemUI();

        setContentView(R.layout.activity_image_viewer);

        final String imageUrl = getIntent().getStringExtra("uri");
        if(imageUrl != null){
            final FloatingActionButton fab = findViewById(R.id.imageviewerFab);
            fab.setOnClickListener(mFabListener);

            //load image
            final ProgressBar progressBar = findViewById(R.id.imageviewerProgressBar);
            TouchImageView imageView = findViewById(R.id.imageviewer_placeholder);
            Glide.with(this).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);

                    new AlertDialog.Builder(ImageViewerActivity.this)
                            .setTitle("Oh snap!")
                            .setMessage("It seems Techie could not load this image.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    // Returning false lets Glide continue its own failure handling on the target
                    // as well.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide put the drawable into imageView.
                    return false;
                }
            }).into(imageView);
        }else{
                // No "uri" extra: no image view or fab listener is set up, and only this dialog is
                // shown.
                new AlertDialog.Builder(this)
                        .setTitle("Oh snap!")
                        .setMessage("It seems Techie could not handle this link.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus){
            hideSystemUI(); //Dont need to check preference here as it is already done inside
        }
    }


    private void hideSystemUI(){
        // Immersive mode defaults to on when the preference has never been set.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_settings_immersive_mode), true)) { //Check if enabled
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getWindow() != null) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    private View.OnClickListener mFabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The floating button only closes the viewer.
            finish();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(gestureDetector != null){
            // SimpleOnGestureListener reports true here essentially when SwipeDetector accepts a
            // fling, so other touches still reach TouchImageView for zooming and panning.
            if (gestureDetector.onTouchEvent(ev)) return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Receives only touches that no view consumed, and feeds them to the same detector.
        return gestureDetector.onTouchEvent( me );
    }

    /**
     * Finishes the activity on a fast, mostly vertical downward swipe.
     */

    private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){

            // Worked example: a fling from (100, 200) to (180, 500) at velocityY 7000 has 80
            // sideways (not over 250), 300 down (over 170) and speed over 6000, so it finishes. An
            // upward fling gives a negative difference and is ignored.
            if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
                return false;
            // top to bottom swipe
            if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                finish();
                return true;
            }
            return false;
        }
    }
}

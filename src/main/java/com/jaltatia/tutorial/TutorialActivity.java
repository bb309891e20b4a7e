/*
 * Shows a four-image tutorial carousel that moves on by timer, by horizontal swipe or by tapping
 * one of four radio buttons, and closes when the skip button is pressed. The `position` field is
 * the shared index into both the drawable array and the radio button list. changeImageSlider draws
 * a given index, and getNextPosition and getBackPosition move the field with wrap-around. A
 * one-shot delay timer, started on resume and after each user action, starts a repeating
 * auto-slide timer, and onPause cancels both. The position survives recreation through the
 * saved-state bundle.
 */
package com.jaltatia.tutorial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import com.jaltatia.CDLApplication;
import com.jaltatia.activities.BaseActivity;
import com.jaltatia.activities.ShopActivity;
import com.jaltatia.utils.LogUtil;
import com.talrenix.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Actividad para mostrar el tutorial
 */
public class TutorialActivity extends BaseActivity {

    /**
     * Intent extra key; when it is true, skipping only closes this screen instead of also opening
     * ShopActivity.
     */
    public final static String LAUNCHED_FROM_MENU = "LAUNCHED_FROM_MENU";

    private static final String POSITION_KEY = "position";

    /**
     * Milliseconds used twice: as the wait before auto-sliding resumes and as the interval between
     * automatic advances.
     */
    private static final Integer DURATION = 7000;

    /**
     * Slide order; each index must match the radio button at the same index in listRadioButtons.
     */
    private static final int[] gallery = new int[]{
            R.drawable.tutorial_01,
            R.drawable.tutorial_02,
            R.drawable.tutorial_03,
            R.drawable.tutorial_04};

    private boolean skipOnCheckedListener; //Nos ahorramos ejecutar el onCheckedChangeListener si nosotros mismos estamos cambiando el estado del botón

    /**
     * Current slide index, kept in 0..3 by the wrap-around helpers and by the radio listener.
     */
    private int position;
    private ImageSwitcher imageSwitcher;
    private final ArrayList<RadioButton> listRadioButtons = new ArrayList<>();

    /**
     * A new Timer is created on each start because a cancelled Timer cannot schedule again.
     */
    private Timer timerAutoSlide = null, timerDelaySlide = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate TutorialActivity");
        setContentView(R.layout.tutorial_activity);
        CDLApplication.getInstance().postScreen("Tutorial");

        // With no saved state the field keeps its default of 0, so the tutorial starts at the
        // first image.
        if(savedInstanceState != null){
            position = savedInstanceState.getInt(POSITION_KEY);
        }
        // setupRadioGroup must run before the first changeImageSlider call, which does nothing
        // while listRadioButtons is still empty.
        setupOrientation();
        setupImageSwitcher();
        setupRadioGroup();
        changeImageSlider(android.R.anim.fade_in, android.R.anim.fade_out, position, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first automatic advance comes DURATION after resume: the delay timer waits 7000 ms,
        // then the repeating task fires at once.
        scheduleStartTimerSlider();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both timers are cancelled so no task posts slide changes while the screen is paused.
        stopTimerDelaySlide();
        stopTimerAutoSlide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(POSITION_KEY, position);
        super.onSaveInstanceState(outState);
    }

    /**
     * Click en el botón 'Saltar tutorial'
     *
     * @param view {@link View} pulsada
     */
    public void skipTutorial(View view) {
        // The tutorial counts as finished whether or not ShopActivity is opened afterwards.
        CDLApplication.getInstance().getSharedPreferencesClient().setTutorialAsFinished();
        if (!getIntent().getBooleanExtra(LAUNCHED_FROM_MENU, false)) {
            startActivity(new Intent(TutorialActivity.this, ShopActivity.class));
        }
        finish();
    }

    /* Privates methods */

    private void setupOrientation() {
        // Masking keeps only the size class; every class except large and xlarge, including
        // undefined, is locked to portrait.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE && screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setupImageSwitcher() {
        imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);

        // The switcher alternates between the ImageViews made here, each scaled to fit the image
        // inside its bounds.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(TutorialActivity.this);
                myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return myView;
            }
        });
        // Only the horizontal distance between finger down and finger up decides the swipe; both
        // coordinates are truncated to whole pixels.
        imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
            float downX, upX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Consuming ACTION_DOWN is needed to receive the matching ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    return true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    // Example: down at 300 and up at 150 gives -150, below -100, so the next slide
                    // slides in from the right.
                    float deltaX = upX - downX;

                    if (deltaX > 100) {
                        // left to right swipe action
                        stopTimerAutoSlide();
                        // Auto-sliding is stopped first and then only rescheduled, so after a
                        // swipe the slide holds for DURATION before auto-advancing again.
                        changeImageSlider(android.R.anim.slide_in_left, android.R.anim.slide_out_right, getBackPosition(), false);
                        scheduleStartTimerSlider();
                        return true;
                    } else if (deltaX < -100) {
                        // right to left swipe action
                        stopTimerAutoSlide();
                        changeImageSlider(R.anim.slide_in_right, R.anim.slide_out_left, getNextPosition(), false);
                        scheduleStartTimerSlider();
                        return true;
                    }
                    // A release that moved 100 px or less is consumed without changing the slide.
                    return true;
                }

                return false;
            }
        });

    }

    private void setupRadioGroup() {

        RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group_tutorial);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The flag is set just before the code checks a button itself; the callback caused
                // by that check resets it and returns.
                if (skipOnCheckedListener) {
                    skipOnCheckedListener = false;
                } else {
                    stopTimerAutoSlide();
                    // Maps the checked view id back to its slide index. Example: on slide 1,
                    // tapping the third button gives 2, which is greater than 1, so the slide
                    // animates forward.
                    int pos = listRadioButtons.indexOf(findViewById(checkedId));
                    //Comprobamos si tenemos que avanzar o retroceder en el carrusel
                    if (pos > position) {
                        // skipCheckRadioButton is true because the user has already checked this
                        // button.
                        changeImageSlider(R.anim.slide_in_right, R.anim.slide_out_left, pos, true);
                    } else {
                        changeImageSlider(android.R.anim.slide_in_left, android.R.anim.slide_out_right, pos, true);
                    }
                    // The field is set here because changeImageSlider only reads its own parameter
                    // and does not update the field.
                    position = pos;
                    scheduleStartTimerSlider();
                }
            }
        });

        // modifico el layout del radiogroup para elevarlo algo
        int BOTTOM_MARGIN_PHONES = 40;
        int BOTTOM_MARGIN_7_INCH = 5;
        int orientation = getResources().getConfiguration().orientation;

        // The margin depends only on the current orientation: 40 dp in portrait, 5 dp in
        // landscape.
        int bottomMargin = BOTTOM_MARGIN_PHONES;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            bottomMargin = BOTTOM_MARGIN_7_INCH;
        }

        ViewGroup.MarginLayoutParams paramsMargSettings = (ViewGroup.MarginLayoutParams) rg.getLayoutParams();

        // dp is converted to pixels with the screen density; for example, 40 dp at density 2.0
        // gives 80 px.
        int pixelsBottomMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, bottomMargin, getResources().getDisplayMetrics());
        paramsMargSettings.setMargins(0, 0, 0, pixelsBottomMargin);

        // The layout params were changed in place, so a new layout pass is requested to apply the
        // margin.
        rg.requestLayout();

        // The order of this list gives the slide index of each button and must match the gallery
        // order.
        listRadioButtons.add((RadioButton) findViewById(R.id.radio_button_tutorial_1));
        listRadioButtons.add((RadioButton) findViewById(R.id.radio_button_tutorial_2));
        listRadioButtons.add((RadioButton) findViewById(R.id.radio_button_tutorial_3));
        listRadioButtons.add((RadioButton) findViewById(R.id.radio_button_tutorial_4));

    }

    //Timer que va cambiando las imágenes del slider
    private void startTimerSlider() {
        // The running repeating timer is cancelled first, so at most one of them advances slides.
        stopTimerAutoSlide();
        timerAutoSlide = new Timer();
        // TimerTask runs on the timer's own thread, so the view change is posted to the UI thread;
        // a delay of 0 advances at once, then every DURATION.
        timerAutoSlide.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeImageSlider(android.R.anim.fade_in, android.R.anim.fade_out, getNextPosition(), false);
                    }
                });
            }
        }, 0, DURATION);
    }

    private void stopTimerAutoSlide() {
        if (timerAutoSlide != null)
            timerAutoSlide.cancel();
    }

    //Timer que arranca el timerAutoSlide tras una pulsación del usuario en un botón o al hacer un swipe
    private void scheduleStartTimerSlider() {
        stopTimerDelaySlide();
        timerDelaySlide = new Timer();
        timerDelaySlide.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // This runs on the delay timer's thread; any exception from starting the
                    // slider is logged and not thrown.
                    startTimerSlider();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }, DURATION);
    }

    private void stopTimerDelaySlide() {
        if (timerDelaySlide != null)
            timerDelaySlide.cancel();
    }

    /**
     * The parameter hides the field of the same name. The call does nothing if the switcher is not
     * set up or the index is outside the gallery or the button list.
     */
    private void changeImageSlider(int inAnimation, int outAnimation, int position, boolean skipCheckRadioButton) {
        if (imageSwitcher != null && gallery.length > position && listRadioButtons.size() > position) {
            imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, inAnimation));
            imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, outAnimation));
            imageSwitcher.setImageResource(gallery[position]);
            if (!skipCheckRadioButton) {
                // Set before setChecked so the listener ignores the callback that this code's own
                // check triggers.
                skipOnCheckedListener = true;
                listRadioButtons.get(position).setChecked(true);
            }
        }
    }

    /**
     * Wraps from the last index to 0; for example, 3 becomes 0.
     */
    private int getNextPosition() {
        position++;
        if (position == gallery.length)
            position = 0;
        return position;
    }

    /**
     * Wraps from 0 to the last index, 3.
     */
    private int getBackPosition() {
        position--;
        if (position < 0)
            position = gallery.length - 1;
        return position;
    }

}

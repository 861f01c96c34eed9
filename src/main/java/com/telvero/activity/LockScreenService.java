/*
 * Shows a full-screen lock screen as a system overlay window from a started service. The screen is
 * a ViewPager that holds an optional pattern page at index 0 and a widget page with quick toggles,
 * notifications, a clock and status readouts. onCreate reads preferences, inflates the pages,
 * wires the pattern check, the forgot-password flow, the controllers, the clock ticker and the
 * notification list, then adds the root view to the WindowManager and registers a phone state
 * listener. Unlocking means calling stopSelf(); onDestroy removes the overlay, unregisters
 * receivers and listeners, and sends any notification intent the user picked before unlocking.
 * messageHandler hides the overlay while a shortcut app runs and applies brightness and toast
 * requests.
 */
package com.telvero.activity;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.ssa.lib.Logger;
import com.ssa.lib.utils.AppIntentUtils;
import com.ssa.lib.utils.ScreenUtils;
import com.ssa.lib.utils.ToastUtils;
import com.telvero.activity.task.PackageLaunchTask;
import com.telvero.activity.applock.service.AppLockManager;
import com.telvero.utils.EventLogger;
import com.telvero.utils.HapticFeedback;
import com.telvero.utils.ImageUtils;
import com.telvero.utils.PrefsManager;
import com.telvero.internal.Point;
import com.telvero.internal.controllers.AutoBrightnessController;
import com.telvero.internal.controllers.BatteryController;
import com.telvero.internal.controllers.BluetoothController;
import com.telvero.internal.controllers.BrightnessController;
import com.telvero.internal.controllers.CalculatorController;
import com.telvero.internal.controllers.CameraController;
import com.telvero.internal.controllers.ClockController;
import com.telvero.internal.controllers.DataController;
import com.telvero.internal.controllers.FlashController;
import com.telvero.internal.controllers.RamStatusController;
import com.telvero.internal.controllers.RingVolumeController;
import com.telvero.internal.controllers.RotationController;
import com.telvero.internal.controllers.SettingsController;
import com.telvero.internal.controllers.SoundController;
import com.telvero.internal.controllers.VolumeController;
import com.telvero.internal.controllers.WifiController;
import com.telvero.internal.ui.BlurredDrawable;
import com.telvero.internal.ui.RecyclingImageView;
import com.telvero.internal.widget.BluetoothWidget;
import com.telvero.internal.widget.DataWidget;
import com.telvero.internal.widget.KImageButton;
import com.telvero.internal.widget.LockPatternView;
import com.telvero.internal.widget.PatternUtils;
import com.telvero.internal.widget.SignalWidget;
import com.telvero.notification.NotificationManager;
import com.telvero.view.ui.EnhancedListView;
import com.telvero.view.ui.SlidingUpPanelLayout;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


/**
 * Implements the click listeners of the calculator, clock, camera, settings and data controllers,
 * so each shortcut button on the widget page reports back to this service. That is why those
 * controllers get `this` as their listener in initControllers.
 */
public class LockScreenService extends Service implements CalculatorController.CalculatorListener, ClockController.ClockListener, CameraController.CameraListener, SettingsController.SettingsListener, DataController.DataListener {

    String logTag = "LOCK SCREENVIEW::" + LockScreenService.class.getSimpleName();
    /**
     * Created with the no-argument constructor, so it is bound to the thread that constructs the
     * service. It runs the once-a-second clock ticker and the delayed pattern clearing, and
     * onDestroy removes the ticker from it.
     */
    Handler handler = new Handler();
    SlidingUpPanelLayout slidingLayout;
    CalculatorController calculatorController;
    WifiController wifiController;
    BluetoothController bluetoothToggleController;
    SoundController soundController;
    RotationController rotateController;
    DataController dataController;
    AutoBrightnessController autoBrightnessController;
    BrightnessController brightnessController;
    FlashController flashController;
    /**
     * PhoneCallListener clears this when a call goes off-hook, and no code in this class sets it
     * back to true.
     */
    boolean allowUnlock = true;
    ClockController clockController;
    CameraController cameraController;
    SettingsController settingsController;
    BatteryController batteryController;
    RamStatusController ramController;
    VolumeController volumeController;
    RingVolumeController ringController;
    EnhancedListView notificationList;
    public TextView slideToastText;
    NotificationManager notificationManager;
    NotificationManager.NotificationAdapter notificationAdapter;
    /**
     * Holds the intent of the notification the user tapped. The list click sets it, selecting the
     * widget page sets it back to null, and onDestroy sends it, so the notification's target opens
     * only after the lock stops.
     */
    PendingIntent pendingIntent;
    /**
     * Overlay window parameters built by addOverlayView. messageHandler changes screenBrightness
     * on them and re-applies them with updateViewLayout, which it skips while they are still null.
     */
    WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private ViewGroup rootView;
    private LockPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RelativeLayout forgetPassLayout;
    private RelativeLayout timeAreaLayout;
    private RelativeLayout mainLockLayout;
    private TextView questionText;
    private EditText answerEditText;
    private TextView answerInformText;
    private AppLockManager appLockManager;

    Context context;
    Typeface typeface;
    String fontName;

    /**
     * Self-rescheduling runnable posted on handler. setupTimeViews creates it, and onDestroy
     * removes it so the update chain stops with the service.
     */
    Runnable clockTicker;
    Date currentDate;
    /**
     * Both formats are built lazily in updateClock, once per service instance. A later change to
     * the 24-hour preference therefore shows only after the service is created again.
     */
    DateFormat dateFormat;
    SimpleDateFormat timeFormat;
    SignalWidget signalWidget;
    DataWidget dataWidget;
    BluetoothWidget bluetoothWidget;
    TelephonyManager telephonyManager;
    PhoneCallListener phoneStateListener;
    LockPatternView patternView;
    TextView fullDateText;
    TextView hourMinuteText;
    TextView customText;
    TextView wrongPassText;
    /**
     * Pages that back LockPagerAdapter. When pattern lock is on, the pattern page sits at index 0
     * and the widget page at index 1; otherwise the widget page is the only entry. The page-change
     * listener and the shortcut handlers rely on this order.
     */
    private List<View> pageViews;
    private View mainView = null;
    private View patternPageView = null;
    TextView forgotPassText;
    private RecyclingImageView blurBackground = null;
    private RecyclingImageView backgroundImage = null;
    /**
     * Question texts, indexed by the stored question index in setupForgotPassword.
     */
    String[] confirmQuestions;
    String[] fontNames;

    /**
     * Returns null, so clients can't bind to the service; it only runs through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Writes the current time and date into the two clock views. clockTicker calls it about once a
     * second. The time pattern is chosen once from the 24-hour preference: 14:05 shows as "14:05"
     * with HH:mm or as "2:05 PM" with h:mm a. The date uses the default locale's medium style. Any
     * exception is only logged, so the ticker still reschedules itself after a failed update.
     */
    private void updateClock() {
        try {
            currentDate = Calendar.getInstance().getTime();
            // The else pairs with the inner if, so both branches run only while timeFormat is
            // still null.
            if (timeFormat == null)
                if (PrefsManager.getInstance(context).is24HourFormat())
                    timeFormat = new SimpleDateFormat("HH:mm");//24 hour format
                else
                    timeFormat = new SimpleDateFormat("h:mm a");//12 hour format

            if (dateFormat == null)
                dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

            // Nothing is written while either view reference is null; setupTimeViews assigns both
            // before it posts the ticker.
            if (hourMinuteText != null && fullDateText != null) {
                hourMinuteText.setText(timeFormat.format(currentDate));
                fullDateText.setText(dateFormat.format(currentDate));
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }


    /**
     * Each start request, including repeated ones while the overlay is already showing, jumps to
     * index 1 without animation. With pattern lock on, that is the widget page. ViewPager clamps
     * the index to the page count, so with a single page it stays on the widget page.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (viewPager != null)
            viewPager.setCurrentItem(1, false);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fontNames = getResources().getStringArray(R.array.fonts);
        context = this;
        appLockManager = new AppLockManager(getApplicationContext());
        fontName = PrefsManager.getInstance(context).getFontName();
        // Must run before setupPasswordViews and setupTimeViews, which apply the loaded typeface
        // to their text views.
        loadTypeface();

        // Pattern lock is switched off when the password and pattern flags are both set but no
        // pattern is stored. This runs before pageViews is built below, which reads the same flag
        // to decide whether a pattern page exists.
        if (PrefsManager.getInstance(context).isPasswordEnabled() &&
                PrefsManager.getInstance(context).isPatternEnabled() &&
                PrefsManager.getInstance(context).getPatternPassword().isEmpty()) {
            PrefsManager.getInstance(context).setPatternEnabled(false);
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.activity_lock, null);

        // Below Android N, the system UI visibility flags are set on the root view before it
        // becomes an overlay. From N on, no flags are applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            applySystemUiFlags();


        viewPager = (ViewPager) rootView.findViewById(R.id.viewSwitcher);

        forgetPassLayout = (RelativeLayout) rootView.findViewById(R.id.forgetPassLayout);
        mainLockLayout = (RelativeLayout) rootView.findViewById(R.id.mainLockLayout);
        questionText = (TextView) rootView.findViewById(R.id.questionText);
        answerEditText = (EditText) rootView.findViewById(R.id.answerResultEditText);
        answerInformText = (TextView) rootView.findViewById(R.id.answerInformText);

        // The two pages are inflated on their own and handed to the adapter. Lookups for their
        // widgets therefore go through mainView or patternPageView.
        mainView = layoutInflater.inflate(R.layout.view_main, null);
        patternPageView = layoutInflater.inflate(R.layout.view_pattern, null);

        pageViews = new ArrayList<>();
        // The pattern page goes in first, so it gets index 0 and the widget page follows it.
        if (PrefsManager.getInstance(context).isPatternEnabled()) {
            pageViews.add(patternPageView);
        }
        pageViews.add(mainView);

        pagerAdapter = new LockPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        blurBackground = (RecyclingImageView) rootView.findViewById(R.id.blur_bg);
        backgroundImage = (RecyclingImageView) rootView.findViewById(R.id.layout_parent);

        //set up password and forgotPassword
        setupPasswordViews();
        // Both setups must run after patternPageView is inflated, because they look up customText,
        // wrongPassText and forgotPassText in it. The pattern listener below uses all three
        // fields.
        setupForgotPassword(rootView);

        patternView = (LockPatternView) patternPageView.findViewById(R.id.pattern);
        patternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternDetected(List<Point> pattern) {
                // The drawn cells are converted to their stored string form and compared with the
                // saved pattern. A match resets the failure counter and stops the service, and
                // onDestroy then removes the overlay.
                String drawnPattern = PatternUtils.patternToString(pattern);
                String realPattern = PrefsManager.getInstance(getApplicationContext()).getPatternPassword();
                if (drawnPattern != null && drawnPattern.equals(realPattern)) {
                    PrefsManager.getInstance(context).setFailedAttempts(0);
                    EventLogger.logEvent("KEY_UNLOCK_SCREEN_SUCCESSFULL");
                    stopSelf();
                } else {
                    // The failure counter is kept in preferences, so it survives service restarts.
                    // It goes back to zero only after a correct pattern.
                    int failedAttempts = PrefsManager.getInstance(context).getFailedAttempts();
                    failedAttempts++;
                    PrefsManager.getInstance(context).setFailedAttempts(failedAttempts);

                    // When a security answer is set, failures 1 to 5 show the wrong-pattern text,
                    // and the sixth and later failures show the forgot-password link instead. For
                    // example, a counter going from 5 to 6 takes the > 5 branch.
                    String answer = PrefsManager.getInstance(context).getSecurityAnswer();
                    if (!answer.isEmpty()) {
                        // Strictly more than five failures engage app lock if it is enabled.
                        // Earlier failures only vibrate, and only when haptics are enabled.
                        if (failedAttempts > 5) {
                            //check App Lock
                            if (PrefsManager.getInstance(context).isAppLockEnabled()) {
                                appLockManager.lock();
                            }
                            forgotPassText.setVisibility(View.VISIBLE);
                            wrongPassText.setVisibility(View.GONE);
                        } else {
                            if (PrefsManager.getInstance(context).isHapticEnabled())
                                HapticFeedback.vibrate(context);
                            wrongPassText.setVisibility(View.VISIBLE);
                            forgotPassText.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a security answer the forgot-password link is never offered.
                        // Only the wrong-pattern text shows, and the same vibration and app-lock
                        // thresholds apply.
                        if (failedAttempts > 5) {
                            //check App Lock
                            if (PrefsManager.getInstance(context).isAppLockEnabled()) {
                                appLockManager.lock();
                            }
                        } else {
                            if (PrefsManager.getInstance(context).isHapticEnabled())
                                HapticFeedback.vibrate(context);
                        }
                        wrongPassText.setVisibility(View.VISIBLE);
                        forgotPassText.setVisibility(View.GONE);
                    }
                    // Hides the custom message so the error or link text takes its place.
                    // Selecting the widget page shows the custom message again.
                    customText.setVisibility(View.GONE);

                    //fadout pattern
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (patternView.hasPattern()) {
                                patternView.clearPattern();
                                patternView.invalidate();
                            }

                        }
                    }, 1000);
                }
            }

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<Point> pattern) {

            }
        });


        // Runs after blurBackground and backgroundImage are found, because it fills both views.
        setBackground();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only used to log the scroll direction on the first page; it has no effect on the
            // pager.
            float lastOffset = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {//first page

                    if (lastOffset < positionOffset)
                        Log.d("LockPager", "scrolling left ...");
                    else
                        Log.d("LockPager", "scrolling right ...");
                    lastOffset = positionOffset;

                    Log.d("LockPager", "position " + position + ";  positionOffset " + positionOffset + ";  positionOffsetPixels " + positionOffsetPixels + ";");
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Page indices depend on the mode. With pattern lock, index 0 is the pattern page,
                // which shows the blurred background, and index 1 is the widget page, which shows
                // the sharp one. Without pattern lock, the only page is the widget page, so any
                // selection is handled as the widget page.
                if (PrefsManager.getInstance(context).isPatternEnabled()) {
                    if (position == 0) {
                        //first page
                        EventLogger.logEvent("KEY_LOCK_SCREEN_PAGER_PATTERN");
                        blurBackground.setVisibility(View.VISIBLE);
                        backgroundImage.setVisibility(View.GONE);
                    } else if (position == 1) {

                        //second page
                        EventLogger.logEvent("KEY_LOCK_SCREEN_PAGER_WIDGET");
                        hideKeyboard(viewPager);
                        backgroundImage.setVisibility(View.VISIBLE);
                        blurBackground.setVisibility(View.GONE);

                        //clear password and error text when swipe view to right
                        customText.setVisibility(View.VISIBLE);
                        wrongPassText.setVisibility(View.GONE);
                        forgotPassText.setVisibility(View.GONE);

                        // Moving back to the widget page drops the notification chosen for launch,
                        // so swiping away from the pattern cancels that launch.
                        pendingIntent = null;
                    } else {
                        backgroundImage.setVisibility(View.VISIBLE);
                        blurBackground.setVisibility(View.GONE);
                    }
                } else {
                    //second page
                    EventLogger.logEvent("KEY_LOCK_SCREEN_PAGER_WIDGET");
                    hideKeyboard(viewPager);
                    backgroundImage.setVisibility(View.VISIBLE);
                    blurBackground.setVisibility(View.GONE);

                    pendingIntent = null;

                }
            }

            // When pattern lock is off, any scroll-state change unlocks, including the start of a
            // drag. There is no pattern to check and only one page to swipe.
            @Override
            public void onPageScrollStateChanged(int state) {


                if (!PrefsManager.getInstance(context).isPatternEnabled()) {
                    //unlock if no pattern set
                    EventLogger.logEvent("KEY_UNLOCK_SCREEN_SUCCESSFULL");
                    stopSelf();
                }
            }
        });

        // The slide text uses fontName, which onCreate has already read.
        setupSlideText();

        initControllers();
        // Runs after initControllers and looks up the clock views on rootView, then starts the
        // ticker when the clock is visible.
        setupTimeViews(rootView);

        // customText was assigned in setupPasswordViews. When the custom text option is off, the
        // view is hidden here; selecting the widget page later sets it back to visible.
        if (PrefsManager.getInstance(context).isCustomTextEnabled()) {
            customText.setTextColor(PrefsManager.getInstance(context).getCustomTextColor());
            customText.setText(PrefsManager.getInstance(context).getCustomText());
        } else {
            customText.setVisibility(View.GONE);
        }

        // The widgets must be found before registerPhoneListener, whose callbacks update
        // signalWidget. onDestroy also unregisters the receivers of the data and Bluetooth
        // widgets.
        findWidgets();
        patternView.setPracticeMode(true);
        setupNotificationList();

        // The overlay is added only after every view is configured. The phone listener is
        // registered after it, so its callbacks can show or hide a root view that is already
        // attached.
        addOverlayView();
        registerPhoneListener();
    }

    /**
     * Binds each controller to its button, checkbox, seek bar or text views on mainView. All the
     * bindings share one try, so an exception from any controller stops the construction of the
     * ones after it and leaves those fields null.
     */
    private void initControllers() {
        try {
            slidingLayout = (SlidingUpPanelLayout) mainView.findViewById(R.id.sliding_layout);
            slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    Logger.log("onPanelSlide, offset " + slideOffset);
                }

                @Override
                public void onPanelExpanded(View panel) {
                    Logger.log("onPanelExpanded");
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    Logger.log("onPanelCollapsed");
                }

                @Override
                public void onPanelAnchored(View panel) {
                    Logger.log("onPanelAnchored");
                }

                @Override
                public void onPanelHidden(View panel) {
                    Logger.log("onPanelHidden");
                }
            });
            // While the panel is expanded, any touch on the layout collapses it and consumes the
            // event. In any other state the touch passes through.
            slidingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;
                    if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        result = true;
                    }
                    return result;
                }
            });
            slideToastText = (TextView) mainView.findViewById(R.id.toastTextViewSlideLock);

            wifiController = new WifiController(this, (KImageButton) mainView.findViewById(R.id.img_wifi));
            bluetoothToggleController = new BluetoothController(this, (KImageButton) mainView.findViewById(R.id.img_bluethooth));
            soundController = new SoundController(this, (KImageButton) mainView.findViewById(R.id.img_sound), this);
            rotateController = new RotationController(this, (KImageButton) mainView.findViewById(R.id.img_rotate));
            dataController = new DataController(this, (KImageButton) mainView.findViewById(R.id.img_data));
            // Routes taps on the data button to onDataClick.
            dataController.setDataListener(this);

            autoBrightnessController = new AutoBrightnessController(this, (CheckBox) mainView.findViewById(R.id.autoBrightCheckbox));
            // The controller gets messageHandler so it can post brightness refresh messages, which
            // re-apply brightness to the overlay window.
            brightnessController = new BrightnessController(this, (SeekBar) mainView.findViewById(R.id.seekbar_birghtness), messageHandler);

            LinearLayout loutMusicPlayList = (LinearLayout) mainView.findViewById(R.id.loutMusicPlayList);
            // The music playlist section is always hidden.
            loutMusicPlayList.setVisibility(View.GONE);

            calculatorController = new CalculatorController(this, (ImageButton) mainView.findViewById(R.id.img_calcultor));
            calculatorController.setCalculatorListener(this);
            flashController = new FlashController(this, (ImageButton) mainView.findViewById(R.id.img_flash));
            cameraController = new CameraController(this, (ImageButton) mainView.findViewById(R.id.img_camera));
            cameraController.setCameraListener(this);
            settingsController = new SettingsController(this, (ImageButton) mainView.findViewById(R.id.img_setting));
            settingsController.setSettingsListener(this);

            clockController = new ClockController(this, (ImageButton) mainView.findViewById(R.id.img_clock));
            clockController.setClockListener(this);

            volumeController = new VolumeController(this, (SeekBar) mainView.findViewById(R.id.volumn_seekbar));
            ringController = new RingVolumeController(this, (SeekBar) mainView.findViewById(R.id.ring_seekbar));

            batteryController = new BatteryController(this, (TextView)
                    mainView.findViewById(R.id.battery_status_text), (TextView) mainView.findViewById(R.id.battery_text));
            ramController = new RamStatusController(this, (TextView)
                    mainView.findViewById(R.id.ram_status_text), (TextView) mainView.findViewById(R.id.ram_text));

            updateStorageStatus();

        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Shows used and total internal storage in whole gigabytes, or hides the device status row
     * when the free-space value is negative. Free and total are each rounded with HALF_EVEN before
     * they are subtracted. For example, 12.4 GiB free and 31.7 GiB total round to 12 and 32, which
     * gives 20 used and the text "20/32G". With HALF_EVEN a value of 12.5 rounds to 12.
     */
    public void updateStorageStatus() {
        try{
            long freeBytesInternal = HapticFeedback.getFreeStorageBytes();
            if (freeBytesInternal > -1) {
                // This float value is 2^30. Dividing a long by it produces a float, so the values
                // in gigabytes keep their fraction until setScale rounds them.
                final float divider = 1024 * 1024 * 1024;
                BigDecimal freeBytes = new BigDecimal(freeBytesInternal / divider).setScale(0, RoundingMode.HALF_EVEN);
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getPath());
                // blockSize is a long, so blockSize * totalBlocks is computed in long arithmetic
                // and does not overflow int on large storage.
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                BigDecimal totalBytes = new BigDecimal((blockSize * totalBlocks) / divider).setScale(0, RoundingMode.HALF_EVEN);
                double usedBytes = totalBytes.doubleValue() - freeBytes.doubleValue();
                BigDecimal usedBytesScale = new BigDecimal(usedBytes).setScale(0, RoundingMode.HALF_EVEN);

                TextView storageStatusText = (TextView) mainView.findViewById(R.id.storageStatusText);
                storageStatusText.setText(usedBytesScale.intValue() + "/" + totalBytes.intValue() + "G");
            } else {
                mainView.findViewById(R.id.deviceStatusID).setVisibility(View.GONE);
            }
        }catch (Exception e){
            Logger.logError(e);
        }
    }

    /**
     * Connects the list to the adapter of a NotificationManager owned by this service. onDestroy
     * unregisters that manager.
     */
    private void setupNotificationList() {
        try {
            notificationList = (EnhancedListView) mainView.findViewById(R.id.list_notification);
            notificationManager = new NotificationManager(this);
            notificationAdapter = notificationManager.getAdapter();
            notificationList.setAdapter(notificationAdapter);
            notificationList.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.SwipeUndo onDismiss(final EnhancedListView listView, final int position) {
                    try {
                        // A swipe in either direction removes the item at that position through
                        // the manager, and any error is only logged.
                        notificationManager.dismiss(position);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    return null;
                }
            });

            notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A tap doesn't launch the notification right away. Its intent is stored
                        // and the pager moves to page 0, which is the pattern page when pattern
                        // lock is on. onDestroy sends the stored intent once the lock stops.
                        pendingIntent = notificationAdapter.getItem(position).pendingIntent;
                        viewPager.setCurrentItem(0, true);
                    } catch (Exception ex) {
                        Logger.logError(ex);
                    }
                }
            });

            notificationList.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
            notificationList.enableSwipeToDismiss();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Takes the background from one of three sources. With no stored path, the drawable named
     * wall1 is used. A path starting with "wall" is treated as a drawable resource name. Anything
     * else is treated as a file path, used only if the file exists, and decoded to the screen
     * size. Each source puts the sharp image on backgroundImage and a blurred copy from
     * ImageUtils.blur on blurBackground.
     */
    private void setBackground() {
        Logger.log(logTag, "setBackground()");
        try {

            if (PrefsManager.getInstance(context).getBackgroundPath() == null) {
                setDefaultBackground();
            } else {
                String filePath = PrefsManager.getInstance(context).getBackgroundPath();
                if (filePath.startsWith("wall")) {

                    Resources resources = getResources();
                    Logger.log(logTag, "FILE PATH " + filePath);
                    // getIdentifier returns 0 for an unknown name. The drawable lookup then
                    // throws, the exception is logged, and both views keep whatever images they
                    // already had.
                    final int resourceId = resources.getIdentifier(filePath, "drawable", getPackageName());
                    try {
                        Drawable drawable = ResourcesCompat.getDrawable(getResources(), resourceId, null);
                        backgroundImage.setImageDrawable(drawable);
                        // The cast needs a bitmap-backed drawable; any other drawable type throws
                        // and ends up in the catch below.
                        blurBackground.setImageDrawable(new BlurredDrawable(getResources(), ImageUtils.blur(this, ((BitmapDrawable) drawable), 21)));

                    } catch (Exception | OutOfMemoryError ex) {
                        Logger.logError(ex);
                    }
                } else {
                    // A missing file leaves both views unchanged; this branch does not fall back
                    // to the default wallpaper.
                    if (new File(filePath).exists()) {
                        try {
                            android.graphics.Point point = ScreenUtils.getScreenSize(this);
                            Bitmap bitmap = ImageUtils.decodeFile(filePath, point.x, point.y);//load background with optimal quality
                            backgroundImage.setImageDrawable(new BlurredDrawable(getResources(), bitmap));
                            blurBackground.setImageDrawable(new BlurredDrawable(getResources(), ImageUtils.blur(this, bitmap, 21)));
                        } catch (Exception | OutOfMemoryError ex) {
                            Logger.logError(ex);
                        }
                    }
                }

            }
        } catch (Exception | OutOfMemoryError ex) {
            Logger.logError(ex);
        }
    }

    private void setDefaultBackground() {
        try {
            // The default wallpaper is the drawable resource named wall1, loaded and blurred the
            // same way as a "wall" path.
            final int resourceId = getResources().getIdentifier("wall1", "drawable", getPackageName());
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), resourceId, null);
            backgroundImage.setImageDrawable(drawable);
            blurBackground.setImageDrawable(new BlurredDrawable(getResources(), ImageUtils.blur(this, ((BitmapDrawable) drawable), 21)));
        } catch (Exception | OutOfMemoryError ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Tears down in this order: receivers, overlay window, clock ticker, phone listener,
     * notification registration. After that it sends the saved notification intent, so the chosen
     * app opens after the lock is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The four unregisters share one try with an empty catch. If one of them throws, for
        // example because a controller or widget is null, the remaining ones are skipped without
        // any log.
        try {
            unregisterReceiver(volumeController.receiver);
            unregisterReceiver(ringController.receiver);
            unregisterReceiver(dataWidget.receiver);
            unregisterReceiver(bluetoothWidget.receiver);
        } catch (Exception ex) {
        }

        if (rootView != null) {
            try {
                // Detaches the overlay window. An exception, such as a view that was never added,
                // is ignored.
                windowManager.removeView(rootView);
            } catch (Exception ex) {
            }
        }

        if (clockTicker != null) {
            handler.removeCallbacks(clockTicker);
        }

        if (phoneStateListener != null) {
            // LISTEN_NONE stops all three kinds of phone callbacks that registerPhoneListener
            // requested.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (notificationManager != null)
            notificationManager.unregister(this);

        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException ex) {
                Logger.logError(ex);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }

        if (bluetoothToggleController != null) {
            bluetoothToggleController.release();
        }

        // Only a request for garbage collection after the image-heavy views are released; the
        // runtime decides whether it runs.
        System.gc();
    }

    /**
     * Uses the user's slide text, or the default slide_to_unlock string when the stored text is
     * empty. The text gets the chosen asset font, or the default typeface when the font name is
     * empty, and a shimmer that lasts 1500 ms and starts after a 300 ms delay.
     */
    private void setupSlideText() {
        try {
            ShimmerTextView tv = (ShimmerTextView) mainView.findViewById(R.id.highlight);
            if (PrefsManager.getInstance(context).getSlideText().isEmpty())
                tv.setText(getString(R.string.slide_to_unlock));
            else
                tv.setText(PrefsManager.getInstance(context).getSlideText());

            Typeface typeface = fontName.isEmpty() ? Typeface.create(Typeface.DEFAULT, Typeface.NORMAL) : Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
            tv.setTypeface(typeface);
            Shimmer anim = new Shimmer();
            anim.setDuration(1500L);
            anim.setStartDelay(300L);
            anim.start(tv);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Without pattern lock, a tap on data unlocks and opens the system settings screen. With
     * pattern lock, the state is flipped in place through 1 - state: state 1 becomes 0 and 0
     * becomes 1.
     */
    @Override
    public void onDataClick() {
        if (!PrefsManager.getInstance(context).isPatternEnabled()) {
            stopSelf();
            Intent i = new Intent("android.settings.SETTINGS");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            setMobileDataEnabled(1 - dataController.getState());
        }
    }

    /**
     * forgotPassText comes from patternPageView, and the question, answer and button views come
     * from root. The link swaps mainLockLayout for forgetPassLayout. The stored question index
     * must lie within the confirm_questions array, because this method does not catch an index
     * exception.
     */
    public void setupForgotPassword(View root) {
        if (root != null) {
            forgotPassText = (TextView) patternPageView.findViewById(R.id.forgotPassText);
            forgotPassText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPassLayout.setVisibility(View.VISIBLE);
                    mainLockLayout.setVisibility(View.GONE);
                }
            });

            confirmQuestions = context.getResources().getStringArray(R.array.confirm_questions);
            questionText.setText(confirmQuestions[PrefsManager.getInstance(context).getQuestionIndex()]);

            root.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the soft keyboard before the forgot-password panel goes away and the
                    // lock layout returns.
                    hideKeyboard(v);
                    mainLockLayout.setVisibility(View.VISIBLE);
                    forgetPassLayout.setVisibility(View.GONE);
                }
            });

            root.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed answer must match the stored answer exactly: the comparison is
                    // case-sensitive and nothing is trimmed. On a match the lock stops and
                    // TKSetNewPatternActivity opens in a new task, which starting an activity from
                    // a service requires. A wrong answer only shows the inform text and leaves the
                    // failure counter unchanged.
                    if (answerEditText != null && answerEditText.getText().toString().equals(PrefsManager.getInstance(context).getSecurityAnswer())) {
                        stopSelf();
                        Intent i = new Intent(context, TKSetNewPatternActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else {
                        answerInformText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void hideKeyboard(View view) {
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The clock, camera, settings and calculator handlers follow one flow. Each starts the target
     * activity and posts MSG_PACKAGE_LAUNCHED with the intent's package, so the overlay hides
     * while that app runs. Then, with pattern lock on, the pager moves to the pattern page, so
     * returning requires the pattern; with pattern lock off, the service stops. A null intent does
     * nothing here.
     */
    @Override
    public void onClockClick() {
        try {
            Logger.log(logTag, "onClickClock");
            Intent clockIntent = AppIntentUtils.getClockIntent(context);
            if (clockIntent != null) {
                context.startActivity(clockIntent);
                Message msg = new Message();
                msg.what = LockScreenService.MSG_PACKAGE_LAUNCHED;
                msg.obj = clockIntent.getPackage();
                messageHandler.sendMessage(msg);
                if (PrefsManager.getInstance(context).isPatternEnabled()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                    }
                } else
                    stopSelf();
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Same flow as onClockClick, with the camera intent.
     */
    @Override
    public void onCameraClick() {
        try {
            Logger.log(logTag, "onClickCamera");
            Intent cameraIntent = AppIntentUtils.getCameraIntent(context);
            if (cameraIntent != null) {
                context.startActivity(cameraIntent);
                Message msg = new Message();
                msg.what = LockScreenService.MSG_PACKAGE_LAUNCHED;
                msg.obj = cameraIntent.getPackage();
                Logger.log("msg.obj " + msg.obj);
                messageHandler.sendMessage(msg);
                if (PrefsManager.getInstance(context).isPatternEnabled()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                    }
                } else
                    stopSelf();
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }

    }

    /**
     * Same flow as onClockClick. The settings intent is built without a context and the tap is
     * logged as an event.
     */
    @Override
    public void onSettingsClick() {
        try {
            EventLogger.logEvent("WIDGET_SETTINGS");
            Intent settingIntent = AppIntentUtils.getSettingsIntent();
            if (settingIntent != null) {
                context.startActivity(settingIntent);
                Message msg = new Message();
                msg.what = LockScreenService.MSG_PACKAGE_LAUNCHED;
                msg.obj = settingIntent.getPackage();
                Logger.log("msg.obj " + msg.obj);
                messageHandler.sendMessage(msg);
                if (PrefsManager.getInstance(context).isPatternEnabled()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                    }
                } else
                    stopSelf();
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Same flow as onClockClick. In addition, when no calculator intent is found, a toast message
     * goes through messageHandler instead.
     */
    @Override
    public void onCalculatorClick() {
        try {
            EventLogger.logEvent("WIDGET_CALCULATOR");
            Intent calcIntent = AppIntentUtils.getCalculatorIntent(context);
            if (calcIntent != null) {
                context.startActivity(calcIntent);
                Message msg = new Message();
                msg.what = LockScreenService.MSG_PACKAGE_LAUNCHED;
                msg.obj = calcIntent.getPackage();
                messageHandler.sendMessage(msg);
                if (PrefsManager.getInstance(context).isPatternEnabled()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                    }
                } else
                    stopSelf();
            } else {
                Message msg = new Message();
                msg.what = LockScreenService.MSG_SHOW_TOAST;
                msg.obj = context.getString(R.string.no_calculator);
                messageHandler.sendMessage(msg);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Picks flags by API level. KitKat and later get sticky immersive fullscreen, which hides both
     * the status and navigation bars. Jelly Bean gets fullscreen with a hidden navigation bar.
     * Older versions only hide the navigation bar.
     */
    private void applySystemUiFlags() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                rootView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles mobile data by reflection on ConnectivityManager's "mService" field and its
     * setMobileDataEnabled(boolean). Only state == 1 enables; any other value disables. A reflection
     * failure is only logged.
     */
    public void setMobileDataEnabled(int state) {
        final ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Looks up the runtime class of the ConnectivityManager by name, then reads its
            // private mService field and finds setMobileDataEnabled on that object's class.
            final Class conmanClass = Class.forName(conman.getClass()
                    .getName());
            final Field iConnectivityManagerField = conmanClass
                    .getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            final Object iConnectivityManager = iConnectivityManagerField
                    .get(conman);
            final Class iConnectivityManagerClass = Class
                    .forName(iConnectivityManager.getClass().getName());
            final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, state == 1);
        } catch (Exception ex) {
            Logger.logError(ex);
        }

        // The refresh runs 300 ms later whether or not the reflection succeeded, so the button
        // shows the actual data state. The new Handler posts on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataController.refresh();
            }
        }, 300);
    }

    /**
     * From Android O, the window type is always TYPE_APPLICATION_OVERLAY; the legacy preference
     * then only adds flags that are already set. Below O, the legacy preference chooses
     * TYPE_SYSTEM_ERROR instead of TYPE_SYSTEM_ALERT and adds FLAG_LAYOUT_IN_SCREEN. On every
     * branch the window fills the screen in RGBA_8888 and dims what lies behind it wherever
     * FLAG_DIM_BEHIND is set.
     */
    private void addOverlayView() {
        try {
            int overlayFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            if (PrefsManager.getInstance(context).isLegacyOverlay()) {
                overlayFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                            PixelFormat.RGBA_8888);
                } else {
                    //MATCH_PARENT
                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            overlayFlag, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DIM_BEHIND | flags, PixelFormat.RGBA_8888);
                }

            } else {
                //MATCH_PARENT
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        overlayFlag, flags | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.RGBA_8888);
            }

            // The overlay is held in portrait and centred at offset 0,0.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.x = 0;
            layoutParams.y = 0;

            try {
                // If addView fails, for example without the overlay permission, the error is
                // logged and the service keeps running with no visible lock.
                windowManager.addView(rootView, layoutParams);
            } catch (Exception ex) {
                Logger.logError(ex);
            }

        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Listens for call state, signal strength and service state. onDestroy cancels all three with
     * LISTEN_NONE.
     */
    private void registerPhoneListener() {
        try {
            phoneStateListener = new PhoneCallListener();
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE |
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
                            PhoneStateListener.LISTEN_SERVICE_STATE);

        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Loads the typeface only once. It uses assets/fonts/<fontName> when a name is set and the
     * default normal typeface otherwise, and it also falls back to the default when the asset
     * can't be loaded.
     */
    private void loadTypeface() {
        if (typeface == null) {
            try {
                if (fontName != null && !fontName.isEmpty())
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
                else
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            } catch (Exception e) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                Logger.logError(e);
            }
        }
    }

    /**
     * Looks up the signal, data and Bluetooth widgets on rootView. The phone listener and
     * onDestroy use these references.
     */
    private void findWidgets() {
        signalWidget = (SignalWidget) rootView.findViewById(R.id.signal_widget);
        dataWidget = (DataWidget) rootView.findViewById(R.id.dataWidget);
        bluetoothWidget = (BluetoothWidget) rootView.findViewById(R.id.bluetoothWidget);
    }

    /**
     * With the clock visible, it applies the stored colours and starts a ticker that first runs
     * after 500 ms and then aligns itself to whole seconds of uptime. At uptime 12,345 ms, 12345 %
     * 1000 is 345, so the next run is at 12,345 + 655 = 13,000. Any earlier ticker is removed
     * first, so only one chain runs. With the clock hidden, the views become INVISIBLE and keep
     * their layout space.
     */
    private void setupTimeViews(ViewGroup rootView) {
        if (rootView != null) {
            timeAreaLayout = (RelativeLayout) rootView.findViewById(R.id.timeArea);
            hourMinuteText = (TextView) rootView.findViewById(R.id.hourMinute);
            fullDateText = (TextView) rootView.findViewById(R.id.fullDate);

            try {
                loadTypeface();
                fullDateText.setTypeface(typeface);
                hourMinuteText.setTypeface(typeface);
            } catch (Exception ex) {
                Logger.logError(ex);
            }

            if (PrefsManager.getInstance(context).isClockVisible()) {
                hourMinuteText.setTextColor(PrefsManager.getInstance(context).getHourMinuteColor());
                fullDateText.setTextColor(PrefsManager.getInstance(context).getFullDateColor());

                //kill runnable if it is still living
                if (clockTicker != null)
                    handler.removeCallbacks(clockTicker);

                clockTicker = new Runnable() {
                    @Override
                    public void run() {
                        updateClock();
                        long now = SystemClock.uptimeMillis();
                        long next = now + (1000 - now % 1000);
                        handler.postAtTime(clockTicker, next);
                    }
                };
                handler.postDelayed(clockTicker, 500);

            } else {
                hourMinuteText.setVisibility(View.INVISIBLE);
                fullDateText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Finds the custom and wrong-password texts on the pattern page and applies the typeface
     * loaded earlier in onCreate.
     */
    private void setupPasswordViews() {
        customText = (TextView) patternPageView.findViewById(R.id.custom_text);
        wrongPassText = (TextView) patternPageView.findViewById(R.id.wrong_pass_text);

        try {
            customText.setTypeface(typeface);
            wrongPassText.setTypeface(typeface);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * The shared message loop for controllers and the shortcut handlers; the message codes are
     * defined below.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_BRIGHTNESS:{
                    if (autoBrightnessController != null) {
                        autoBrightnessController.refresh();
                    }
                    if(layoutParams != null){
                        // Maps the system brightness from 0 to 255 onto the window's 0 to 1 scale;
                        // for example, 128 / 255 is about 0.502. The change applies only to the
                        // overlay window.
                        layoutParams.screenBrightness = BrightnessController.getBrightness(context) / 255f;
                        windowManager.updateViewLayout(rootView, layoutParams);
                    }
                    break;
                }
                // The message that shows the overlay again after the MSG_PACKAGE_LAUNCHED case hid
                // it.
                case MSG_SHOW_LOCKSCREEN_VIEW:{
                    if (rootView != null) {
                        rootView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case MSG_PACKAGE_LAUNCHED:{
                    try {
                        String packageName = (String) msg.obj;
                        if (rootView != null) {
                            rootView.setVisibility(View.GONE);
                            // Hides the overlay and hands messageHandler to a PackageLaunchTask
                            // for the launched package, so the task can post back to this handler.
                            new PackageLaunchTask(context, packageName, messageHandler);
                        }
                    } catch (Exception ex) {
                        Logger.logError(ex);
                    }
                    break;
                }
                case MSG_SHOW_TOAST:{
                    // The toast text is drawn into the toast TextView inside the overlay.
                    ToastUtils.show(context, (String) msg.obj, false,
                            (TextView) rootView.findViewById(R.id.toast));
                    break;
                }
            }
        }
    };

    /**
     * The codes are 0 to 3, each one more than the one before, so every case in messageHandler is
     * distinct. Classes that receive messageHandler post with these codes.
     */
    public static final int MSG_REFRESH_BRIGHTNESS = 0;
    public static final int MSG_SHOW_LOCKSCREEN_VIEW = MSG_REFRESH_BRIGHTNESS + 1;
    public static final int MSG_PACKAGE_LAUNCHED = MSG_SHOW_LOCKSCREEN_VIEW + 1;
    public static final int MSG_SHOW_TOAST = MSG_PACKAGE_LAUNCHED + 1;

    /**
     * Ringing hides the overlay so the incoming-call screen is visible, and going idle shows it
     * again. Going off-hook only clears allowUnlock and leaves the visibility as it is.
     */
    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            try {
                Logger.log("onCallStateChanged " + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            if (rootView != null) {
                                rootView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        allowUnlock = false;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (rootView != null) {
                            rootView.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }

        /*
            Get the Signal strength from the provider, each time there is an update
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            try {
                if (signalWidget != null) {
                    // CDMA gives a dBm value and GSM a signal-strength value. The phone type is
                    // passed on with the value. Other phone types leave the widget unchanged.
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        int strength = signalStrength.getCdmaDbm();
                        signalWidget.setSignalStrength(strength, TelephonyManager.PHONE_TYPE_CDMA);
                    } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                        int strength = signalStrength.getGsmSignalStrength();
                        signalWidget.setSignalStrength(strength, TelephonyManager.PHONE_TYPE_GSM);
                    }
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }

        /*
            Updates the operator name when the service state changes
         */
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // The operator name is updated only while the SIM reports ready. This callback has no
            // try block, unlike the other two.
            if (signalWidget != null) {
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    signalWidget.setOperatorName(telephonyManager.getNetworkOperatorName());
                }
            }
        }
    }

    //Pager Adapter
    class LockPagerAdapter extends PagerAdapter {
        /**
         * The count follows pageViews, which is built only in onCreate, and the adapter never
         * reports a change. A new pattern preference therefore changes the pages only when the
         * service is created again.
         */
        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * Adds the page at child index 0 and returns the view itself as the key. isViewFromObject
         * matches that key by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        /**
         * Removes the same view instance that instantiateItem added, so a page that is created
         * again is not attached twice.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

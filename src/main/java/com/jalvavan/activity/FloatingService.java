/*
 * Runs a two-window floating menu over the game: a small half-transparent bubble that can be
 * dragged and snaps to a screen edge, and a full-screen layer whose menu panel opens beside the
 * bubble when the bubble is tapped. onCreate adds both windows, wires each button's touch listener
 * to one of two handlers, and starts with the bubble docked on the right edge. setPopVisible shows
 * the bubble and the menu one at a time. The bubble's position lives in its
 * WindowManager.LayoutParams as x/y offsets from the screen centre, and both the drag code and
 * moveToEdge read it from there. Menu buttons open role, dialog, web-action or support screens
 * through GameSDK's activity and then hide the menu.
 */
package com.jalvavan.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavan.GameSDK;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.ResourceUtil;

public class FloatingService extends Service {
    /**
     * Raw screen coordinates of the finger at the last ACTION_DOWN on a bubble button; a drag
     * measures its distance from this point.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Bubble window offsets at the last ACTION_DOWN; during a drag, the new offset is this start
     * value plus the finger's travel.
     */
    private int startParamX;
    private int startParamY;
    private WindowManager windowManager;
    private RelativeLayout touchPanel;
    private RelativeLayout mainPanel;
    private RelativeLayout rightPanel;
    private RelativeLayout leftPanel;
    /**
     * Full-screen window that holds the menu panels; it is visible only while the bubble is
     * hidden.
     */
    private View floatingView;
    /**
     * Small bubble window whose LayoutParams x/y are the single record of where the bubble is
     * docked.
     */
    private View popView;
    private RelativeLayout popContainer;

    private ImageButton popCenterButton;
    private ImageButton popLeftButton;
    private ImageButton popRightButton;
    private ImageButton popUpButton;
    private ImageButton popDownButton;

    private ImageButton userButton;
    private ImageButton closeButton;
    private ImageButton gmButton;
    private ImageButton actionButton;

    private ImageButton user2Button;
    private ImageButton close2Button;
    private ImageButton gm2Button;
    private ImageButton action2Button;

    private TextView titleText;
    private TextView subtitleText;

    private ImageButton floatingButton;

    private LocalBinder binder = new LocalBinder();
    private Boolean ready;
    private Boolean initFailed;

    /**
     * Lets a client bound in the same process get the running instance and call
     * setFloatingVisible, showPopArrow or updateTitle directly.
     */
    public class LocalBinder extends Binder {
        public FloatingService getService() {
            return FloatingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returned from onUnbind; it stays false unless other code sets it, and only a true value
     * makes the system call onRebind on a later bind.
     */
    boolean allowRebind;

    @Override
    public void onRebind(Intent i) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return allowRebind;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ready = true;
        initFailed = false;

        // Any failure while building the windows marks the service as failed, removes the windows
        // already added and drops both views. setFloatingVisible then does nothing, and onDestroy
        // does not try to remove them.
        try {
            // The order matters: bindButtons looks up views inside both inflated windows, and
            // updateTitle needs the text views that bindButtons assigns.
            addWindows();
            bindButtons();
            updateTitle();
        } catch (Exception e) {
            initFailed = true;
            if (floatingView != null && floatingView.getParent() != null) {
                windowManager.removeView(floatingView);
            }
            if (popView != null && popView.getParent() != null) {
                windowManager.removeView(popView);
            }
            floatingView = null;
            popView = null;
        }
    }

    /**
     * Does nothing after a failed onCreate, because both views are null then. Showing the menu
     * only makes the full-screen layer visible; the bubble is left as it is, so after a screen
     * opened from the menu the user gets the menu back, not the bubble.
     */
    public void setFloatingVisible(boolean visible) {
        if (initFailed)
            return;
        if (visible) {
            // The title is chosen again from the current login type each time the menu is shown.
            updateTitle();
            floatingView.setVisibility(View.VISIBLE);
        } else {
            floatingView.setVisibility(View.INVISIBLE);
        }
    }

    private void addWindows() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Layouts and view ids are looked up by name at runtime through ResourceUtil, so renaming
        // an XML resource breaks these lookups without any compile error.
        int layout = ResourceUtil.getResId(getApplication(), "layout", "floating_activity");
        floatingView = LayoutInflater.from(this).inflate(layout, null);
        int layoutId = ResourceUtil.getResId(getApplication(), "id", "layout_floating_001");
        touchPanel = (RelativeLayout) floatingView.findViewById(layoutId);
        // Touches on the background panel outside the menu go to onFloatingTouch, and its fallback
        // branch closes the menu.
        touchPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        layoutId = ResourceUtil.getResId(getApplication(), "id", "layout_floating_002");
        mainPanel = (RelativeLayout) floatingView.findViewById(layoutId);

        layoutId = ResourceUtil.getResId(getApplication(), "id", "layout_floating_003");
        leftPanel = (RelativeLayout) floatingView.findViewById(layoutId);

        layoutId = ResourceUtil.getResId(getApplication(), "id", "layout_floating_004");
        rightPanel = (RelativeLayout) floatingView.findViewById(layoutId);

        // A system-level overlay type, so the window sits above the game's activity. Without
        // focus, the flags let key input and touches outside the window go to the windows beneath
        // it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The menu window covers the whole screen; the menu panel is placed inside it by moving
        // mainPanel in moveToEdge.
        params.width = GameValue.getScreenWidth();
        params.height = GameValue.getScreenHeight();

        windowManager.addView(floatingView, params);

        layout = ResourceUtil.getResId(getApplication(), "layout", "floating_pop");
        popView = LayoutInflater.from(this).inflate(layout, null);
        layoutId = ResourceUtil.getResId(getApplication(), "id", "layout_floating_010");
        popContainer = (RelativeLayout) popView.findViewById(layoutId);

        WindowManager.LayoutParams paramsPop = new WindowManager.LayoutParams();
        paramsPop.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        paramsPop.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        paramsPop.format = PixelFormat.RGBA_8888;
        paramsPop.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The bubble is a square whose side is 15% of the scaled height; for a scaled height of
        // 1000 that is 150 px on each side.
        paramsPop.width = (int) (GameValue.getScaledHeight() * 0.15);
        paramsPop.height = (int) (GameValue.getScaledHeight() * 0.15);
        popView.setAlpha(0.5f);

        windowManager.addView(popView, paramsPop);
        // The params are read back after addView. With no gravity set, x and y count from the
        // screen centre, and the code below depends on that.
        WindowManager.LayoutParams popParams = (WindowManager.LayoutParams) popView
                .getLayoutParams();
        // A fresh window has x = 0, so the else branch docks it on the right edge; for a width of
        // 1080, x becomes 540.
        if (popParams.x < 0) {
            popParams.x = -(int) (GameValue.getScreenWidth() * 0.5);
        } else {
            popParams.x = (int) (GameValue.getScreenWidth() * 0.5);
        }

        // y is kept so that at least a third of the bubble stays on screen. With a height of 1920
        // and a bubble of 150, the limit is 960 - 100 = 860; the starting y of 0 is inside it and
        // is left as it is.
        if (popParams.y < 0) {
            if (popParams.y < popParams.height * 2 / 3 - (int) (GameValue.getScreenHeight() * 0.5)) {
                popParams.y = popParams.height * 2 / 3 - (int) (GameValue.getScreenHeight() * 0.5);
            }
        } else {
            if (popParams.y > (int) (GameValue.getScreenHeight() * 0.5) - popParams.height * 2 / 3) {
                popParams.y = (int) (GameValue.getScreenHeight() * 0.5) - popParams.height * 2 / 3;
            }
        }
        windowManager.updateViewLayout(popView, popParams);
    }

    private void bindButtons() {
        int textViewId = ResourceUtil.getResId(getApplication(), "id", "textView10");
        titleText = (TextView) floatingView.findViewById(textViewId);

        textViewId = ResourceUtil.getResId(getApplication(), "id", "textView20");
        subtitleText = (TextView) floatingView.findViewById(textViewId);

        // The menu is drawn twice, once for each panel side, so each action has two buttons
        // ("...2" is the twin). onFloatingTouch treats both ids of a pair the same way.
        int buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_user");
        userButton = (ImageButton) floatingView.findViewById(buttonId);
        userButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_close");
        closeButton = (ImageButton) floatingView.findViewById(buttonId);
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_gm");
        gmButton = (ImageButton) floatingView.findViewById(buttonId);
        gmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_action");
        actionButton = (ImageButton) floatingView.findViewById(buttonId);
        actionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_user2");
        user2Button = (ImageButton) floatingView.findViewById(buttonId);
        user2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_close2");
        close2Button = (ImageButton) floatingView.findViewById(buttonId);
        close2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_gm2");
        gm2Button = (ImageButton) floatingView.findViewById(buttonId);
        gm2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_action2");
        action2Button = (ImageButton) floatingView.findViewById(buttonId);
        action2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        // The five bubble buttons are arrow variants of one bubble, and showPopArrow keeps exactly
        // one of them visible. All five share onPopTouch, which handles drag, snap and tap.
        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_pop_btn");
        popCenterButton = (ImageButton) popView.findViewById(buttonId);
        popCenterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onPopTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_pop_btn_right");
        popRightButton = (ImageButton) popView.findViewById(buttonId);
        popRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onPopTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_pop_btn_left");
        popLeftButton = (ImageButton) popView.findViewById(buttonId);
        popLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onPopTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_pop_btn_up");
        popUpButton = (ImageButton) popView.findViewById(buttonId);
        popUpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onPopTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_pop_btn_down");
        popDownButton = (ImageButton) popView.findViewById(buttonId);
        popDownButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onPopTouch(v, event);
            }
        });

        buttonId = ResourceUtil.getResId(getApplication(), "id", "floating_btn");
        floatingButton = (ImageButton) floatingView.findViewById(buttonId);
        floatingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onFloatingTouch(v, event);
            }
        });

        // The right-edge arrow matches the right-edge docking set in addWindows;
        // setPopVisible(false) then shows the bubble and hides the menu layer.
        showPopArrow(1);
        setPopVisible(false);
    }

    // 0 centre, 1 right edge, 2 left edge, 3 top edge, 4 bottom edge
    public void showPopArrow(int kind) {
        // Any kind outside 0..4 leaves the current arrow visibility unchanged.
        switch (kind) {
            case 0:
                popCenterButton.setVisibility(View.VISIBLE);
                popLeftButton.setVisibility(View.INVISIBLE);
                popRightButton.setVisibility(View.INVISIBLE);
                popUpButton.setVisibility(View.INVISIBLE);
                popDownButton.setVisibility(View.INVISIBLE);
                break;
            case 1:
                popCenterButton.setVisibility(View.INVISIBLE);
                popLeftButton.setVisibility(View.INVISIBLE);
                popRightButton.setVisibility(View.VISIBLE);
                popUpButton.setVisibility(View.INVISIBLE);
                popDownButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                popCenterButton.setVisibility(View.INVISIBLE);
                popLeftButton.setVisibility(View.VISIBLE);
                popRightButton.setVisibility(View.INVISIBLE);
                popUpButton.setVisibility(View.INVISIBLE);
                popDownButton.setVisibility(View.INVISIBLE);
                break;
            case 3:
                popCenterButton.setVisibility(View.INVISIBLE);
                popLeftButton.setVisibility(View.INVISIBLE);
                popRightButton.setVisibility(View.INVISIBLE);
                popUpButton.setVisibility(View.VISIBLE);
                popDownButton.setVisibility(View.INVISIBLE);
                break;
            case 4:
                popCenterButton.setVisibility(View.INVISIBLE);
                popLeftButton.setVisibility(View.INVISIBLE);
                popRightButton.setVisibility(View.INVISIBLE);
                popUpButton.setVisibility(View.INVISIBLE);
                popDownButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Login type 1 selects one string and every other type selects the other; both text views
     * always get the same text.
     */
    public void updateTitle() {
        if (GameValue.getLoginType() == 1) {
            int resId = ResourceUtil.getResId(getApplication(), "string", "String_012");
            titleText.setText(resId);
            subtitleText.setText(resId);
        } else {
            int resId = ResourceUtil.getResId(getApplication(), "string", "String_034");
            titleText.setText(resId);
            subtitleText.setText(resId);
        }
    }

    /**
     * The menu panel opens on the side facing the screen: a bubble docked left (x < 0) shows
     * leftPanel, and any other x, including 0 at the centre, shows rightPanel.
     */
    private void setPopVisible(boolean visible) {
        if (visible) {
            WindowManager.LayoutParams popParams = (WindowManager.LayoutParams) popView
                    .getLayoutParams();
            popView.setVisibility(View.INVISIBLE);
            floatingView.setVisibility(View.VISIBLE);

            if (popParams.x < 0) {
                rightPanel.setVisibility(View.INVISIBLE);
                leftPanel.setVisibility(View.VISIBLE);
            } else {
                rightPanel.setVisibility(View.VISIBLE);
                leftPanel.setVisibility(View.INVISIBLE);
            }
        } else {
            popView.setVisibility(View.VISIBLE);
            floatingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts the bubble's centre-based offsets to top-left screen coordinates for mainPanel. The
     * x is pinned to the docking edge and the y is clamped so the panel fits on screen.
     * mainPanel's size is valid here because the menu window is INVISIBLE, not GONE, so it has
     * already been laid out.
     */
    private void moveToEdge(View view) {
        WindowManager.LayoutParams popParams = (WindowManager.LayoutParams) popView
                .getLayoutParams();

        float objX, objY;
        // Example: width 1080, bubble x = 540, bubble width 150 gives 540 + 540 - 75 = 1005; the
        // branch below then replaces this with 1080 minus the panel's width.
        objX = popParams.x + (float) (GameValue.getScreenWidth() * 0.5)
                - (float) (popParams.width * 0.5);
        objY = popParams.y + (float) (GameValue.getScreenHeight() * 0.5)
                - (float) (popParams.height * 0.5);

        // Only a bubble at exactly x = 0 (left there by a top or bottom snap) keeps the computed,
        // centre-aligned x.
        if (popParams.x < 0) {
            objX = 0;
        } else if (popParams.x > 0) {
            objX = GameValue.getScreenWidth() - mainPanel.getWidth();
        }

        // Example: height 1920, bubble y = 0, bubble height 150 gives objY = 885; with a panel 300
        // tall the upper limit is 1620, so 885 stays.
        if (objY < 0) {
            objY = 0;
        } else if (objY > GameValue.getScreenHeight() - mainPanel.getHeight()) {
            objY = GameValue.getScreenHeight() - mainPanel.getHeight();
        }

        // The side panels are moved by the same delta as mainPanel, so they keep their layout
        // position relative to it.
        float offsetX = objX - mainPanel.getX();
        float offsetY = objY - mainPanel.getY();

        mainPanel.setX(objX);
        mainPanel.setY(objY);

        rightPanel.setX(rightPanel.getX() + offsetX);
        rightPanel.setY(rightPanel.getY() + offsetY);

        leftPanel.setX(leftPanel.getX() + offsetX);
        leftPanel.setY(leftPanel.getY() + offsetY);

        setPopVisible(true);
    }

    private void collapsePop(View view) {
        setPopVisible(false);
    }

    /**
     * Opens DialogActivity with kind 1 from the game's activity, then hides the menu layer.
     */
    private void openDialog(View view) {
        Intent intent = new Intent(getApplication(), DialogActivity.class);

        intent.putExtra("kind", 1);

        GameSDK.getActivity().startActivity(intent);

        setFloatingVisible(false);
    }

    /**
     * The null checks matter after a failed onCreate, because it already removed the windows and
     * cleared these references.
     */
    @Override
    public void onDestroy() {
        if (windowManager != null) {
            if (floatingView != null) {
                windowManager.removeView(floatingView);
            }
            if (popView != null) {
                windowManager.removeView(popView);
            }
        }
        super.onDestroy();
    }

    /**
     * Login type 1 passes Kind 1 and any other type passes Kind 2, with request code 4 so the game
     * activity's result callback can tell this launch apart. The extra key here is "Kind",
     * capitalised, unlike the "kind" used by the other launches.
     */
    private void openRole(View view) {
        if (GameValue.getLoginType() == 1) {
            Intent intent = new Intent(getApplication(), RoleActivity.class);

            intent.putExtra("Kind", 1);

            GameSDK.getActivity().startActivityForResult(intent, 4);

            setFloatingVisible(false);
        } else {
            Intent intent = new Intent(getApplication(), RoleActivity.class);

            intent.putExtra("Kind", 2);

            GameSDK.getActivity().startActivityForResult(intent, 4);

            setFloatingVisible(false);
        }
    }

    private void openActionPage(View view) {
        // The login id, game id and token are joined as a form-style string and passed to
        // WebActivity as the "data" extra. The title is passed as a string resource id, not as
        // text.
        String postData = String.format("loginid=%s&gameid=%s&token=%s",
                GameValue.getLoginid(), GameValue.getGameIdString(), GameValue.getToken());
        int titleId = ResourceUtil.getResId(getApplication(), "string", "String_022");

        // On Android 6.0 and later, without the draw-over-apps permission, the user is sent to the
        // system overlay-permission screen and the page is not opened. Earlier versions open the
        // page directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GameSDK.getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);

                intent.putExtra("kind", 1);
                intent.putExtra("url", GameValue.getWebviewUrl() + ":17168/sdkaction_hv.html");
                intent.putExtra("data", postData);
                intent.putExtra("title", titleId);

                GameSDK.getActivity().startActivity(intent);
            }

        } else {
            Intent intent = new Intent(getApplicationContext(), WebActivity.class);

            intent.putExtra("kind", 1);
            intent.putExtra("url", GameValue.getWebviewUrl() + ":17168/sdkaction_hv.html");
            intent.putExtra("data", postData);
            intent.putExtra("title", titleId);

            GameSDK.getActivity().startActivity(intent);
        }
        // The menu is hidden in every branch, including when only the permission screen was
        // opened.
        setFloatingVisible(false);
    }

    private void openSupportPage(View view) {
        // The support page uses the same launch steps as the action page with a different title
        // and path. It is refused for login type 1, which gets a toast instead and leaves the menu
        // open.
        if (GameValue.getLoginType() != 1) {
            String postData = String.format("loginid=%s&gameid=%s&token=%s",
                    GameValue.getLoginid(), GameValue.getGameIdString(), GameValue.getToken());
            int titleId = ResourceUtil.getResId(getApplication(), "string", "String_024");

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GameSDK.getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);

                    intent.putExtra("kind", 1);
                    intent.putExtra("url", GameValue.getWebviewUrl() + ":17178/support_hv.html");
                    intent.putExtra("data", postData);
                    intent.putExtra("title", titleId);

                    GameSDK.getActivity().startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);

                intent.putExtra("kind", 1);
                intent.putExtra("url", GameValue.getWebviewUrl() + ":17178/support_hv.html");
                intent.putExtra("data", postData);
                intent.putExtra("title", titleId);

                GameSDK.getActivity().startActivity(intent);
            }

            setFloatingVisible(false);
        } else {
            int resid = ResourceUtil.getResId(getApplication(), "string", "String_138");
            GameValue.showToast(this, getString(resid));
        }
    }

    /**
     * Always returns true, so each touch is consumed from ACTION_DOWN onward and the ACTION_UP
     * still arrives. Only ACTION_UP acts; buttons are matched by view id.
     */
    private boolean onFloatingTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (view.getId() == userButton.getId() || view.getId() == user2Button.getId()) {
                    openRole(view);
                } else if (view.getId() == closeButton.getId()
                        || view.getId() == close2Button.getId()) {
                    openDialog(view);
                } else if (view.getId() == gmButton.getId() || view.getId() == gm2Button.getId()) {
                    openSupportPage(view);
                } else if (view.getId() == actionButton.getId()
                        || view.getId() == action2Button.getId()) {
                    openActionPage(view);
                } else if (view.getId() == floatingButton.getId()) {
                    collapsePop(view);
                } else {
                    collapsePop(view);
                }
                break;
        }
        return true;
    }

    /**
     * Tells drags from taps by how long the finger has been down, not by how far it moved: 200 ms
     * or more counts as a drag, even with no movement.
     */
    private boolean onPopTouch(View view, MotionEvent event) {
        WindowManager.LayoutParams popParams = (WindowManager.LayoutParams) popView
                .getLayoutParams();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        boolean move;
        // Measured from this gesture's ACTION_DOWN, so the same threshold applies to MOVE and UP
        // events.
        long pressTime = event.getEventTime() - event.getDownTime();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                startParamX = popParams.x;
                startParamY = popParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                move = pressTime >= 200;
                if (move) {
                    // The first drag move switches the bubble to its centre icon, so no arrow
                    // points at an edge while it floats.
                    if (popCenterButton.getVisibility() == View.INVISIBLE) {
                        showPopArrow(0);
                    }
                }
                if (move) {
                    // Example: down at raw (1000, 900) with offsets (540, 0), then a move to (700,
                    // 600) after 250 ms gives offsets (240, -300).
                    int changeX = x - touchDownX;
                    int changeY = y - touchDownY;
                    popParams.x = startParamX + changeX;
                    popParams.y = startParamY + changeY;
                    windowManager.updateViewLayout(popView, popParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag that ends snaps the bubble to the nearest edge. dx and dy are the
                // distances from its centre to the nearest side and to the nearest top or bottom.
                move = pressTime >= 200;

                if (move) {
                    int dx, dy;
                    if (popParams.x < 0) {
                        dx = (int) (GameValue.getScreenWidth() * 0.5) + popParams.x;
                    } else {
                        dx = (int) (GameValue.getScreenWidth() * 0.5) - popParams.x;
                    }

                    if (popParams.y < 0) {
                        dy = (int) (GameValue.getScreenHeight() * 0.5) + popParams.y;
                    } else {
                        dy = (int) (GameValue.getScreenHeight() * 0.5) - popParams.y;
                    }

                    // Example: width 1080, height 1920, offsets (240, -300) give dx = 300 and dy =
                    // 660, so the bubble snaps right to x = 540 with arrow 1. Offsets (100, 850)
                    // give dx = 440 and dy = 110, so it snaps to the bottom at y = 960 - 75 = 885
                    // with arrow 4. A tie goes to a side edge.
                    if (dx > dy) {
                        if (popParams.y < 0) {
                            // A top or bottom snap keeps x and moves y so the bubble's edge lines
                            // up with the screen's edge.
                            popParams.y = (int) (popParams.height * 0.5)
                                    - (int) (GameValue.getScreenHeight() * 0.5);
                            showPopArrow(3);
                        } else {
                            popParams.y = (int) (GameValue.getScreenHeight() * 0.5)
                                    - (int) (popParams.height * 0.5);
                            showPopArrow(4);
                        }
                    } else {
                        // 左右
                        if (popParams.x < 0) {
                            popParams.x = -(int) (GameValue.getScreenWidth() * 0.5);
                            showPopArrow(2);
                        } else {
                            popParams.x = (int) (GameValue.getScreenWidth() * 0.5);
                            showPopArrow(1);
                        }
                    }
                } else {
                    // A short press on any arrow variant opens the menu. The break skips
                    // updateViewLayout because the bubble did not move.
                    if (view.getId() == popCenterButton.getId()
                            || view.getId() == popLeftButton.getId()
                            || view.getId() == popRightButton.getId()
                            || view.getId() == popUpButton.getId()
                            || view.getId() == popDownButton.getId()) {
                        moveToEdge(view);
                    }
                    break;
                }

                // Applies the snapped offsets; the drag case already applied its own on each move.
                windowManager.updateViewLayout(popView, popParams);

                break;
        }
        return true;
    }
}

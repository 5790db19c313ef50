/*
 * Runs the title bar above an H5 web page: it inflates a bar with a title, a subtitle, back and
 * close buttons, and three option slots, each made of an icon button, a text button, a menu button
 * and a red-dot badge. setH5Page reads the page's start-up parameters to set the title,
 * visibility, bar color and transparent mode, and keeps the page so clicks can be passed back to
 * it as named events. setOptionMenu fills the slots from a JSON menus array by position, and keeps
 * that array in menu so later color changes can replay it through setOptionMenus. The flags
 * isBlack and isDefaultColor are shared by every painting method and choose the icon set and the
 * title, back and close colors. In transparent mode the web view's vertical scroll drives the
 * bar's alpha and repaints it.
 */
package com.zalreria.fpaas.h5container.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreria.fpaas.common.utils.ImageUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.R;
import com.zalreria.fpaas.h5container.constant.Constant;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A slot is one index across h5NavOptionsList, btIconList, btTextList, btMenuList and dotTextList,
 * all filled in the same order by the constructor. Index 0, 1 or 2 therefore refers to the same
 * option in every list.
 */
public final class H5TitleView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "H5TitleView";

    private TextView mTitleView;
    private TextView mSubTitleView;

    private ImageButton mCloseButton;
    public ImageButton mBackButton;

    private View vDivider;
    private View hDivider;

    /**
     * Stays null until setH5Page runs, and onClick does nothing while it is null.
     */
    private CCWebView h5Page;
    private View statusBarAdjustView;

    private LinearLayout contentView;
    private View statusBar;

    public View h5NavOptions;
    public View h5NavOptions1;
    public View h5NavOptions2;

    public List<View> h5NavOptionsList = new ArrayList<>();

    public ImageButton btIcon;
    public TextView btMenu;
    public TextView btText;
    public TextView tv_dot;

    public ImageButton btIcon1;
    public TextView btMenu1;
    public TextView btText1;
    public TextView tv_dot1;

    public ImageButton btIcon2;
    public TextView btMenu2;
    public TextView btText2;
    public TextView tv_dot2;

    public List<TextView> btMenuList = new ArrayList<>();
    public List<ImageButton> btIconList = new ArrayList<>();
    public List<TextView> btTextList = new ArrayList<>();
    public List<TextView> dotTextList = new ArrayList<>();


    public List<String> icontypes = new ArrayList<>();

    /**
     * When true and isDefaultColor is "YES", the painting methods use the whitebmps icons and the
     * title_background_color resource. In every other case they use the black icon set and
     * title_text_color_black.
     */
    public boolean isBlack = false;
    private Context mContext;
    private String title;

    /**
     * Read only by the first showBackButton call, which then clears it to "".
     */
    public String showBack = "YES";

    /**
     * Compared with equalsIgnoreCase("YES"), so "yes" also selects the whitebmps set. Any other
     * value, including "NO", selects the black set.
     */
    public String isDefaultColor = "NO";
    private int visibleOptionNum = 0;

    private boolean isTranslucent = false;

    /**
     * Runs from 0 to 1 in transparent mode and is set only by the scroll listener in setH5Page.
     * The starting value of 1 keeps the bar opaque until the first scroll event.
     */
    private float alpha = 1.0f;
    /**
     * Scroll distance, in the web view's scrollY units, at which alpha reaches 1;
     * setScorllTransparentTitleHeight can change it.
     */
    private float stopTransparentTitleHeight = 80.0f;//下滑渐变的距离

    /**
     * whitebmps and blackbmps are keyed by icontype name (for example "share") and are filled once
     * by initBitmap. iconbmps caches decoded icons keyed by the raw icon string, which is either a
     * URL or Base64 text.
     */
    private Map whitebmps = new HashMap();
    private Map blackbmps = new HashMap();
    private Map iconbmps = new HashMap();
    /**
     * Holds the last menus array passed to setOptionMenu. isBlack, setDefaultColor and the scroll
     * listener replay it so the icons follow the current color flags.
     */
    private JSONArray menu = new JSONArray();


    private boolean isScroor = true; //是否滑动

    public H5TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // With attachToRoot set to true, inflate returns this view, so every findViewById below
        // searches the inflated bar.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.h5_navigation_bar, this, true);

        contentView = v.findViewById(R.id.ll_rl);
        statusBar = v.findViewById(R.id.h5_status_bar_adjust_view);
        mTitleView = v.findViewById(R.id.h5_tv_title);
        mTitleView.setOnClickListener(H5TitleView.this);
        mSubTitleView = v.findViewById(R.id.h5_tv_subtitle);
        mSubTitleView.setOnClickListener(H5TitleView.this);
        mCloseButton = v.findViewById(R.id.h5_nav_close);
        mCloseButton.setOnClickListener(H5TitleView.this);
        mBackButton = v.findViewById(R.id.h5_tv_nav_back);
        mBackButton.setOnClickListener(H5TitleView.this);

        vDivider = v.findViewById(R.id.h5_v_divider);
        hDivider = v.findViewById(R.id.h5_h_divider_intitle);

        h5NavOptions = v.findViewById(R.id.h5_nav_options);
        h5NavOptions1 = v.findViewById(R.id.h5_nav_options1);
        h5NavOptions2 = v.findViewById(R.id.h5_nav_options2);


        btIcon = v.findViewById(R.id.h5_bt_image);
        btText = v.findViewById(R.id.h5_bt_text);
        btMenu = v.findViewById(R.id.h5_bt_options);
        tv_dot = v.findViewById(R.id.h5_title_red_dot_tv);

        btIcon1 = v.findViewById(R.id.h5_bt_image1);
        btText1 = v.findViewById(R.id.h5_bt_text1);
        btMenu1 = v.findViewById(R.id.h5_bt_options1);
        tv_dot1 = v.findViewById(R.id.h5_title_red_dot_tv1);

        btIcon2 = v.findViewById(R.id.h5_bt_image2);
        btText2 = v.findViewById(R.id.h5_bt_text2);
        btMenu2 = v.findViewById(R.id.h5_bt_options2);
        tv_dot2 = v.findViewById(R.id.h5_title_red_dot_tv2);


        h5NavOptionsList.add(h5NavOptions);
        h5NavOptionsList.add(h5NavOptions1);
        h5NavOptionsList.add(h5NavOptions2);

        btIconList.add(btIcon);
        btIconList.add(btIcon1);
        btIconList.add(btIcon2);

        btTextList.add(btText);
        btTextList.add(btText1);
        btTextList.add(btText2);

        btMenuList.add(btMenu);
        btMenuList.add(btMenu1);
        btMenuList.add(btMenu2);

        dotTextList.add(tv_dot);
        dotTextList.add(tv_dot1);
        dotTextList.add(tv_dot2);

        // The icon, text and menu buttons of all three slots share this listener, and onClick
        // tells them apart by identity to pick the slot index.
        this.btText.setOnClickListener(this);
        this.btIcon.setOnClickListener(this);

        this.btText1.setOnClickListener(this);
        this.btIcon1.setOnClickListener(this);

        this.btText2.setOnClickListener(this);
        this.btIcon2.setOnClickListener(this);

        btMenu.setOnClickListener(this);
        btMenu1.setOnClickListener(this);
        btMenu2.setOnClickListener(this);

        // Must run before any setBtIcon(int) call, because that method reads the icon bitmaps from
        // the two maps filled here.
        initBitmap();

    }

    /**
     * 转换外面传进来的isBack isClose 的object为boolean
     *
     * @param value 传递进来的值
     * @return
     */
    private boolean converObject(Object value) {
        // A value that is neither a Boolean nor a String, null included, stays true, so only an
        // explicit negative value hides the back button.
        boolean result = true;
        if (value instanceof Boolean) {
            result = (Boolean) value;
        } else if (value instanceof String) {
            String tmp = ((String) value).trim();
            // Worked cases: "TRUE" gives true, "YES" and "y" give true, and "NO", "false" and ""
            // give false because they contain no y.
            if (tmp.equalsIgnoreCase("true")) {
                result = true;
            } else if (tmp.contains("y") || tmp.contains("Y")) {
                result = true;
                // The result is turned back to false only when both an upper-case N and a
                // lower-case n appear next to the y, as in "yNn".
                if (tmp.contains("N") && tmp.contains("n")) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 隐藏所有菜单
     */
    private void hideOptionMenu() {
        // Hides the icon, menu and text views of every slot and the slots themselves. The red-dot
        // views in dotTextList keep their current state.
        for (int i = 0; i < h5NavOptionsList.size(); i++) {
            btIconList.get(i).setVisibility(View.GONE);
            btMenuList.get(i).setVisibility(View.GONE);
            btTextList.get(i).setVisibility(View.GONE);
            h5NavOptionsList.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Both maps use the same fourteen keys. An icontype outside these keys makes the map lookup in
     * setBtIcon(int) return null, and the icon is then cleared.
     */
    private void initBitmap() {
        whitebmps.put("intelligentService", ImageUtil.getBitmap(R.mipmap.ic_title_im));
        whitebmps.put("more", ImageUtil.getBitmap(R.mipmap.ic_title_search_more));
        whitebmps.put("messageCenter", ImageUtil.getBitmap(R.mipmap.ic_title_message));
        whitebmps.put("share", ImageUtil.getBitmap(R.mipmap.ic_title_share));
        whitebmps.put("shortcut", ImageUtil.getBitmap(R.mipmap.ic_title_shortcut));
        whitebmps.put("user", ImageUtil.getBitmap(R.mipmap.ic_title_user));
        whitebmps.put("calendar", ImageUtil.getBitmap(R.mipmap.ic_title_calendar));
        whitebmps.put("scan", ImageUtil.getBitmap(R.mipmap.ic_title_scan));
        whitebmps.put("remove", ImageUtil.getBitmap(R.mipmap.ic_title_remove));
        whitebmps.put("brush", ImageUtil.getBitmap(R.mipmap.ic_title_brush));
        whitebmps.put("search", ImageUtil.getBitmap(R.mipmap.ic_title_search));
        whitebmps.put("depositCalculator", ImageUtil.getBitmap(R.mipmap.ic_title_deposit));
        whitebmps.put("depositRate", ImageUtil.getBitmap(R.mipmap.ic_title_depositrate));
        whitebmps.put("shoppingCart", ImageUtil.getBitmap(R.mipmap.ic_title_shop_car));

        blackbmps.put("intelligentService", ImageUtil.getBitmap(R.mipmap.ic_title_im_black));
        blackbmps.put("more", ImageUtil.getBitmap(R.mipmap.ic_title_search_more_black));
        blackbmps.put("messageCenter", ImageUtil.getBitmap(R.mipmap.ic_title_message_black));
        blackbmps.put("share", ImageUtil.getBitmap(R.mipmap.ic_title_share_black));
        blackbmps.put("shortcut", ImageUtil.getBitmap(R.mipmap.ic_title_shortcut_black));
        blackbmps.put("user", ImageUtil.getBitmap(R.mipmap.ic_title_user_black));
        blackbmps.put("calendar", ImageUtil.getBitmap(R.mipmap.ic_title_calendar_black));
        blackbmps.put("scan", ImageUtil.getBitmap(R.mipmap.ic_title_scan_black));
        blackbmps.put("remove", ImageUtil.getBitmap(R.mipmap.ic_title_remove_black));
        blackbmps.put("brush", ImageUtil.getBitmap(R.mipmap.ic_title_brush_black));
        blackbmps.put("search", ImageUtil.getBitmap(R.mipmap.ic_title_search_black));
        blackbmps.put("depositCalculator", ImageUtil.getBitmap(R.mipmap.ic_title_deposit_black));
        blackbmps.put("depositRate", ImageUtil.getBitmap(R.mipmap.ic_title_depositrate_black));
        blackbmps.put("shoppingCart", ImageUtil.getBitmap(R.mipmap.ic_title_shop_car_black));
    }

    /**
     * Shows a text option in the slot of the entry's position in the menu list. Does nothing for a
     * null or empty entry.
     */
    private void setMenuText(JSONObject optMenu, int index) {
        if (optMenu == null || optMenu.size() == 0) {
            return;
        }

        // Shows the slot's text button and hides its icon and menu buttons, so each slot shows
        // only one kind of button at a time.
        h5NavOptionsList.get(index).setVisibility(View.VISIBLE);
        btIconList.get(index).setVisibility(View.GONE);
        btMenuList.get(index).setVisibility(View.GONE);
        btTextList.get(index).setVisibility(View.VISIBLE);

        // Titles longer than five characters drop to text size 12, so that, for example,
        // "Settings" (8 characters) is shrunk and "Share" (5 characters) is not. The caller has
        // already checked that title is not null.
        if (optMenu.getString("title").length() > 5) {
            btTextList.get(index).setTextSize(12);
        }

        btTextList.get(index).setText(optMenu.getString("title"));

        if (optMenu.containsKey("color")) {
            // Used when Color.parseColor throws, as it does for a malformed string such as
            // "blue1", so a bad color still gives a defined text color.
            int intColor = 0xff108ee9;
            try {
                intColor = Color.parseColor(optMenu.getString("color"));
            } catch (Throwable ignore) {
            }
            btTextList.get(index).setTextColor(intColor);
        }
    }

    /**
     * Sets the text color of the slot or of all three slots, and sets the title or the content
     * description. It changes no visibility; the setMenuText or setBtIcon call that follows
     * decides what is shown.
     */
    private void setOptionMenuInternal(JSONObject optMenu, int index) {
        String title = optMenu.getString("title");
        String icon = optMenu.getString("icon");
        String icontype = optMenu.getString("icontype");

        String contentDesc = optMenu.getString("contentDesc");

        String color = optMenu.getString("color");

        if (!TextUtils.isEmpty(color)) {
            int intColor = 0xff108ee9;
            try {
                intColor = Color.parseColor(color);
            } catch (Throwable ignore) {
            }
            // Forces the color to be fully opaque: "#80FF0000" parses to 0x80FF0000 and becomes
            // 0xFFFF0000.
            intColor |= 0xFF000000;
            btTextList.get(index).setTextColor(intColor);
        } else {
            // With no color given, the title's current color is made opaque and compared with
            // 0xFF111111. Any other title color makes the text of all three slots white, and an
            // exact match makes it 0xff108ee9.
            boolean isBackgroundDarkevel = (mTitleView.getCurrentTextColor() | 0xFF000000) != 0xFF111111;
            if (isBackgroundDarkevel) {
                btText.setTextColor(0xFFFFFFFF);
                btText1.setTextColor(0xFFFFFFFF);
                btText2.setTextColor(0xFFFFFFFF);
            } else {
                btText.setTextColor(0xff108ee9);
                btText1.setTextColor(0xff108ee9);
                btText2.setTextColor(0xff108ee9);
            }
        }

        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
            if (title.length() > 5) {
                btTextList.get(index).setTextSize(12);
            }


            btTextList.get(index).setText(title);
            btTextList.get(index).setContentDescription(title);

            // setCloor is called only in the title branch and repaints the title, back and close
            // views and the slot 0 text from the current flags.
            setCloor();
        } else if (!TextUtils.isEmpty(icon) || !TextUtils.isEmpty(icontype)) {

            // An entry with only an icon or icontype gets no text, but its contentDesc, if
            // present, becomes the spoken label of the slot's icon button.
            if (!TextUtils.isEmpty(contentDesc))
                btIconList.get(index).setContentDescription(contentDesc);
        }


    }

    /**
     * Assumes the view already has layout params, which holds for views taken from the inflated
     * layout. Only the height changes, and setLayoutParams is needed for the new height to take
     * effect.
     */
    public static void setViewLayoutParams(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        //高度
        params.height = height;
        view.setLayoutParams(params);

    }



    /*判断redDot的值，来显示红点
     * redDot=-1不显示红点
     * redDot=0,显示空白红点
     * redDot=n (0<n<=99),显示dot数值
     * redDot>99 显示99
     * */

    private void showRedDot(int redDot, int index) {

        // Values below -1 match no branch and leave the badge unchanged. A redDot of 150 shows
        // "99", and 0 shows an empty visible badge.
        if (redDot == -1) {
            dotTextList.get(index).setVisibility(View.GONE);
        } else if (redDot == 0) {
            dotTextList.get(index).setText("");
            dotTextList.get(index).setVisibility(View.VISIBLE);
        } else if (redDot > 0 && redDot <= 99) {
            dotTextList.get(index).setVisibility(View.VISIBLE);
            dotTextList.get(index).setText(redDot + "");
        } else if (redDot > 99) {
            dotTextList.get(index).setVisibility(View.VISIBLE);
            dotTextList.get(index).setText("99");
        }

    }


    /**
     * Alpha for transparent Color
     */
    @SuppressLint("Range")
    private void updateAlpha() {
        // In transparent mode the current scroll alpha is applied to both the bar content and the
        // status bar strip so they fade together.
        if (isTranslucent) {
            contentView.setAlpha((alpha));

            statusBar.setAlpha(alpha);
        } else {
            contentView.setAlpha(1.f);
            contentView.setAlpha(255);

            mTitleView.setAlpha(1.f);

            mSubTitleView.setAlpha(1.f);

        }
    }

    public int getBackgroundColor() {
        // Assumes the bar background is a ColorDrawable; it holds after setBackgroundColor or
        // resetTitle, which set a plain color.
        return ((ColorDrawable) contentView.getBackground()).getColor();
    }

    public View getContentBgView() {
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getDivider() {
        return vDivider;
    }

    public int getGray(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Luma with weights 77, 151 and 28 that add up to 256, so the shift by 8 divides by 256
        // and gives 0 to 255. White gives 255, and pure red gives 19635 >> 8 = 76. Callers treat
        // 127 or more as a light background.
        int gray = (red * 77 + green * 151 + blue * 28) >> 8;
        return gray;
    }

    public View getHdividerInTitle() {
        return hDivider;
    }

    public TextView getMainTitleView() {
        return mTitleView;
    }

    public View getOptionMenuContainer() {
        return h5NavOptions;
    }

    public View getOptionMenuContainer(int id) {
        return null;
    }

    public View getPopAnchor() {
        return btMenu;
    }

    public TextView getSubTitleView() {
        return mSubTitleView;
    }

    public String getTitle() {
        return title;
    }

    public void initTitleSegControl(JSONObject params) {
    }

    public void isBlack(boolean isBlcak1) {
        // When the bar is almost fully transparent, the content background is hidden and the
        // light-on-dark icons are forced whatever the caller asked for.
        if (alpha <= 0.2 && isTranslucent) {
            getContentBgView().setAlpha(0.0f);
            isBlcak1 = true;
        }

        isBlack = isBlcak1;
        setCloor();
        // Replays the last menu so the slot icons are picked again from the new isBlack value.
        setOptionMenus(menu);
    }

    @Override
    public void onClick(View v) {
        if (h5Page == null) {
            return;
        }
        JSONObject params = null;
        String event = null;
        // Instrumentation's synchronous key methods cannot be called on the main thread, so a
        // worker thread injects a BACK key press. The press is then handled like a hardware back
        // key, and no page event is sent.
        if (v == mBackButton) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    } catch (Exception e) {
                    }
                }
            }.start();

        } else if (v.equals(btIcon)
                || v.equals(btText)) {
            event = "optionMenu";
            JSONObject d = new JSONObject();
            d.put("index", 0);
            params = d;
        } else if (v.equals(btIcon1)
                || v.equals(btText1)) {
            event = "optionMenu";
            JSONObject d = new JSONObject();
            d.put("index", 1);
            params = d;
        } else if (v.equals(btIcon2)
                || v.equals(btText2)) {
            event = "optionMenu";
            JSONObject d = new JSONObject();
            d.put("index", 2);
            params = d;
        } else if (v.equals(btMenu) || v.equals(btMenu1)) {
            event = "optionMenu";
            JSONObject d = new JSONObject();
            // btMenu and btMenu1 share a branch, and identity with btMenu decides between index 0
            // and index 1.
            int index = v.equals(btMenu) ? 0 : 1;
            d.put("index", index);
            params = d;
        } else if (v.equals(btMenu2)) {
            event = "optionMenu";
            JSONObject d = new JSONObject();
            d.put("index", 2);
            params = d;
        } else if (v.equals(mTitleView)) {
            event = "titleClick";

        } else if (v.equals(mSubTitleView)) {
            event = "subtitleClick";
        } else if (v.equals(mCloseButton)) {
            // Closing is broadcast through LocalBroadcastManager, so only receivers registered in
            // this app's process see it. The app index is sent as a string in ACTION_args, and no
            // page event is sent.
            Intent intent = new Intent();
            intent.setAction("com.zalreria.plugin.BROADCAST_H5");
            intent.putExtra("ACTION_EVENT", "exitApp");
            intent.putExtra("ACTION_args", Constant.appIdIndex + "");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        }

        // Only the back and close buttons leave event null, so every other matched view sends its
        // event, with params null for title and subtitle clicks.
        if (!TextUtils.isEmpty(event)) {
            h5Page.sendEvent(event, params);
        }
    }

    /**
     * dotTextList is not cleared. After this call hideOptionMenu loops zero times, and any slot
     * method that indexes the lists throws IndexOutOfBoundsException.
     */
    public void releaseViewList() {
        if (h5NavOptionsList != null) {
            h5NavOptionsList.clear();
        }
        if (btIconList != null) {
            btIconList.clear();
        }
        if (btTextList != null) {
            btTextList.clear();
        }
        if (btMenuList != null) {
            btMenuList.clear();
        }
    }

    public void resetTitle() {
        contentView.setBackgroundColor(0xFFFFFFFF);
    }

    public void setBackCloseBtnImage(String btnBack) {
    }

    public void setBackgroundAlphaValue(int i) {
        contentView.setAlpha(i);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The status bar strip gets the same color so that, in transparent mode, the strip under
        // the system status bar matches the bar.
        contentView.setBackgroundColor(color);

        statusBar.setBackgroundColor(color);
    }

    /**
     * Shows slot id as an icon from a URL or from Base64 text, then repaints the title, back and
     * close views and the slot 0 text from isBlack and isDefaultColor, in the same way setCloor
     * does.
     */
    public void setBtIcon(int id, final String icon, final boolean isUpdateIcon) {

        final int index = id;

        h5NavOptionsList.get(index).setVisibility(View.VISIBLE);

        btIconList.get(index).setVisibility(View.VISIBLE);

        btMenuList.get(index).setVisibility(View.GONE);

        btTextList.get(index).setVisibility(View.GONE);

        if (StringUtil.isUrlValid(icon)) {
            try {
                // A cached icon is not loaded again unless isUpdateIcon is set, and in that case
                // the button keeps the image it already shows.
                if (!iconbmps.containsKey(icon) || isUpdateIcon) {
                    final URL url = new URL(icon);

                    // The download runs off the main thread with a 3-second connect timeout. Only
                    // a non-null bitmap is cached, and the image is set back on the UI thread,
                    // which requires mContext to be an Activity.
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                final Bitmap bitmap;
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setConnectTimeout(3000);
                                conn.setRequestMethod("GET");
                                conn.setDoInput(true);
                                int code = conn.getResponseCode();
                                InputStream is = null;
                                if (code == 200) {
                                    is = conn.getInputStream();
                                }
                                bitmap = BitmapFactory.decodeStream(is);
                                if (bitmap != null) {
                                    iconbmps.put(icon, bitmap);
                                }
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btIconList.get(index).setImageBitmap(bitmap);
                                    }
                                });


                            } catch (Exception e) {
                            }
                        }
                    });
                    t.start();
                }
            } catch (Exception e) {

            }
        } else {
            if (!iconbmps.containsKey(icon) || isUpdateIcon) {

                // Text that is not a valid URL is read as Base64 image data. The decoded bitmap is
                // cached under that same text and shown at once.
                byte[] bArray = Base64.decode(icon.getBytes(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
                iconbmps.put(icon, bitmap);
                btIconList.get(index).setImageBitmap(bitmap);
            }
        }

        if (isBlack) {
            if (isDefaultColor.equalsIgnoreCase("YES")) {
                mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_background_color));
                mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back));
                mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close));
                btText.setTextColor(mContext.getResources().getColor(R.color.title_background_color));
            } else {
                mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));//isDefaultColor 为no时返回黑色
                mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back_black));
                mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close_black));
                btText.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));//isDefaultColor 为no时返回黑色
            }

        } else {
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));
            mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back_black));
            mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close_black));
            btText.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));
        }
    }

    /**
     * Repaints only the title text, the back and close icons, and the slot 0 text. The text of
     * slots 1 and 2 keeps whatever color setOptionMenuInternal gave it.
     */
    public void setCloor() {
        if (isBlack) {
            if (isDefaultColor.equalsIgnoreCase("YES")) {
                mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_background_color));
                mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back));
                mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close));
                btText.setTextColor(mContext.getResources().getColor(R.color.title_background_color));
            } else {
                mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));//isDefaultColor 为no时返回黑色
                mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back_black));
                mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close_black));
                btText.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));//isDefaultColor 为no时返回黑色
            }

        } else {
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));
            mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back_black));
            mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close_black));
            btText.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));
        }
    }

    public void setDefaultColor(String icon) {
        // Stores the value and replays the last menu so the slot icons switch to the matching icon
        // set.
        isDefaultColor = icon;
        setOptionMenus(menu);
    }

    public View setTitleBarSearch(Bundle args) {
        return null;
    }

    public void setTitleColorBlueTheme() {

    }

    public void setTitleColorWhiteTheme() {
    }

    public void setTitleView(View v) {
    }

    public void switchToBlueTheme() {
    }

    public void switchToTitleBar() {
    }

    public void switchToWhiteTheme() {
    }

    public void setH5Page(CCWebView webView) {
        h5Page = webView;
        // Transparent mode is switched off first and is switched on again only if the parameters
        // ask for it, so a page without transparentTitle gets an opaque bar.
        isTranslucent = false;
        final JSONObject params = h5Page.getStartUpParams();
        if (params.containsKey("defaultTitle")) {
            this.setTitle(params.getString("defaultTitle"));
        }
        if (params.containsKey("showTitleBar") && !params.getBoolean("showTitleBar")) {
            this.setVisibility(GONE);
        }

        // showBack may arrive as a Boolean or as text such as "NO", and converObject turns either
        // into a boolean.
        if (params.containsKey("showBack") && !converObject(params.get("showBack"))) {
            mBackButton.setVisibility(GONE);
        }
        if (params.containsKey("closeAllWindow") && params.getBoolean("closeAllWindow")) {
            showCloseButton(true);
        }

        if (params.containsKey("barBackgroundColor")) {

            String barBackgroundColor = params.getString("barBackgroundColor");
            if (!StringUtils.isEmpty(barBackgroundColor)) {

                // A value that Color.parseColor cannot parse leaves the bar as it is.
                try {
                    int barColor = Color.parseColor(barBackgroundColor);
                    // A light bar color (gray 127 or more) turns isBlack off; a darker color
                    // leaves isBlack as it was.
                    if (this.getGray(barColor) >= 127) {
                        isBlack = false;

                    }
                    getContentBgView().setBackgroundColor(barColor);
                    statusBar.setBackgroundColor(barColor);
                } catch (IllegalArgumentException ignore) {
                }
            } else {
                // An empty barBackgroundColor keeps the current background and only checks its
                // lightness, again assuming a ColorDrawable.
                ColorDrawable colorDrawable = (ColorDrawable) contentView.getBackground();
                if (this.getGray(colorDrawable.getColor()) >= 127) {
                    isBlack = false;
                }
            }
        }

        if (params.containsKey("transparentTitle")) {
            final String transparentTitle = params.getString("transparentTitle");
            if (!StringUtil.isEmpty(transparentTitle) && !transparentTitle.equals("none")) {
                isTranslucent = true;
                // Reads the platform's status_bar_height dimension so the strip above the bar
                // matches the system status bar and the page shows through under both.
                int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);

                setViewLayoutParams(statusBar, statusBarHeight);

                // Starts in the light-on-dark style because the bar begins fully transparent over
                // the page.
                isBlack = true;
                setOptionMenus(menu);
                setCloor();
                updateAlpha();
                // "always" keeps the bar transparent for good, and no scroll listener is
                // installed.
                if (transparentTitle.equals("always")) return;
                // View.setOnScrollChangeListener exists only from API 23 (M) on. On older devices
                // the bar stays at its starting alpha.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    h5Page.getCordovaWebView().getView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (!isTranslucent) return;
                            // Clamps the scroll so alpha never goes above 1. With the default
                            // height of 80, scrollY 40 gives alpha 0.5, scrollY 200 gives 80 / 80
                            // = 1.0, and scrollY 10 gives 0.125.
                            scrollY = scrollY > stopTransparentTitleHeight ? (int) stopTransparentTitleHeight : scrollY;

                            alpha = scrollY / stopTransparentTitleHeight;
                            // As traced, isScroor is true when each event begins. Above 0.2 it is
                            // cleared here and set back to true in the else branch, so every event
                            // repaints from the current alpha.
                            if (isScroor && alpha > 0.2) {
                                isScroor = false;
                            }
                            if (alpha <= 0.2) {
                                if (isScroor) {
                                    isBlack = true;
                                    setOptionMenus(menu);
                                    setCloor();
                                }

                            } else {
                                if (!isScroor) {
                                    // Once the bar is mostly visible, the status bar copies the
                                    // content color, and the icon style follows that color's
                                    // lightness, using the same 127 threshold as setH5Page.
                                    ColorDrawable colorDrawable = (ColorDrawable) contentView.getBackground();
                                    statusBar.setBackgroundColor(colorDrawable.getColor());
                                    if (getGray(colorDrawable.getColor()) >= 127) {
                                        isBlack = false;
                                        setOptionMenus(menu);
                                        setCloor();
                                    } else {
                                        isBlack = true;
                                        setOptionMenus(menu);
                                        setCloor();
                                    }
                                    isScroor = true;
                                }

                            }

                            updateAlpha();
                        }
                    });
                }

            }
        }

    }

    public void setImgTitle(Bitmap img) {
    }

    public void setImgTitle(Bitmap img, String bgColor) {
    }

    public void setOptionMenu(JSONObject json, boolean isUpdateIcon) throws Exception {
        //先全部隐藏，
        hideOptionMenu();

        // Only the slots named by this array are shown again, because every slot was hidden just
        // before. A null or empty array leaves them all hidden and stores that array in menu.
        menu = json.getJSONArray("menus");

        if (menu == null || menu.isEmpty()) {
            // 如果menus为空，就说明不需要Menu，就直接return了
            return;
        }
        //menus[{icontype:iContype},{icontype:iContype},{title:string},{title:string},{icon:imageUrl},{icon:imageUrl}]
        //通过[] 进行分割，{}进行匹配，
        visibleOptionNum = 0;
        int menuSize = menu.size();
        for (int i = 0; i < menuSize; i++) {

            int iconTypeNum = icontypes.size();
            // Before the first entry is handled, the loop below removes the last element once per
            // stored element, so icontypes starts empty.
            if (i == 0) {
                for (int j = 0; j < iconTypeNum; j++) {
                    icontypes.remove(icontypes.get(icontypes.size() - 1));
                }
            }

            JSONObject optMenu = menu.getJSONObject(i);

            // There are only three slots, so entries past index 2 reach list indexes that do not
            // exist.
            setOptionMenuInternal(optMenu, i);

            // An entry is shown by icontype first, then title, then icon. Only the first key
            // present is used. icontypes gets one element per entry, so setBtIcon(i) reads
            // icontypes.get(i).
            icontypes.add(optMenu.getString("icontype"));
            if (optMenu.getString("icontype") != null) {

                setBtIcon(i);
            } else if (optMenu.getString("title") != null) {

                setMenuText(optMenu, i);
            } else if (optMenu.getString("icon") != null) {

                setBtIcon(i, optMenu.getString("icon"), isUpdateIcon);
            }


            // A badge is touched only when redDot is present. An entry without redDot keeps the
            // badge from an earlier menu, because hideOptionMenu does not hide badges.
            if (optMenu.getInteger("redDot") != null) {

                showRedDot(optMenu.getInteger("redDot"), i);
                visibleOptionNum++;
            }


        }

    }

    /**
     * Repaints the given menu without hiding the slots first. URL icons are passed isUpdateIcon
     * false, so they come from the cache with no new download. An empty or null array only
     * repaints the title, back and close views through setCloor.
     */
    public void setOptionMenus(JSONArray menus) {
        //menus[{icontype:iContype},{icontype:iContype},{title:string},{title:string},{icon:imageUrl},{icon:imageUrl}]
        //通过[] 进行分割，{}进行匹配，
        if (null == menus || menus.isEmpty()) {
            setCloor();
        } else {
            int menuSize = menus.size();
            for (int i = 0; i < menuSize; i++) {
                int iconTypeNum = icontypes.size();
                if (i == 0) {
                    for (int j = 0; j < iconTypeNum; j++) {
                        icontypes.remove(icontypes.get(icontypes.size() - 1));
                    }
                }

                JSONObject optMenu = menus.getJSONObject(i);

                setOptionMenuInternal(optMenu, i);

                icontypes.add(optMenu.getString("icontype"));
                if (optMenu.getString("icontype") != null) {

                    setBtIcon(i);
                } else if (optMenu.getString("title") != null) {

                    setMenuText(optMenu, i);
                } else if (optMenu.getString("icon") != null) {

                    setBtIcon(i, optMenu.getString("icon"), false);
                }


                if (optMenu.getInteger("redDot") != null) {

                    showRedDot(optMenu.getInteger("redDot"), i);
                    visibleOptionNum++;
                }

            }
        }

    }

    public void showOptionMenu(boolean isShow) {
    }

    /**
     * Takes effect from the next scroll event, because alpha is computed from this value on each
     * event.
     */
    public void setScorllTransparentTitleHeight(float height) throws Exception {
        stopTransparentTitleHeight = height;
    }

    public void setSubTitle(String subtitle) {
    }

    public void setTitle(String title) {
        this.title = title;
        mTitleView.setText(this.title);
    }

    public void setTitleTxtColor(int color) {
        mTitleView.setTextColor(color);
        mSubTitleView.setTextColor(color);
    }

    public void enableBackButtonBackground(boolean isEnable) {
    }

    public void showBackButton(boolean isShow) {
        // The first call follows the stored showBack ("YES" shows the button, any other text hides
        // it) and ignores isShow. The stored value is then cleared, so later calls follow isShow.
        // For example, showBackButton(false) as the first call still shows the button.
        if (!StringUtil.isEmpty(showBack)) {

            if (showBack.equals("YES")) {
                mBackButton.setVisibility(View.VISIBLE);
            } else {
                mBackButton.setVisibility(View.GONE);

            }
            showBack = "";
        } else {
            int backCloseVisibility = isShow ? View.VISIBLE : View.GONE;
            mBackButton.setVisibility(backCloseVisibility);
            showBack = "";
        }
    }

    public void showBackHome(boolean isShow) {
    }

    public void showCloseButton(boolean isClose) {
        int backCloseVisibility = isClose ? View.VISIBLE : View.GONE;
        mCloseButton.setVisibility(backCloseVisibility);
    }

    public void enableTitleSegControl(boolean b) {
    }

    public void resetTitleColor(int intColor) {
    }

    /**
     * Reads icontypes.get(index), so the icontype for this slot must already have been added by
     * setOptionMenu or setOptionMenus.
     */
    public void setBtIcon(int index) {

        h5NavOptionsList.get(index).setVisibility(View.VISIBLE);

        btIconList.get(index).setVisibility(View.VISIBLE);

        btMenuList.get(index).setVisibility(View.GONE);

        btTextList.get(index).setVisibility(View.GONE);

        if (isBlack) {
            if (isDefaultColor.equalsIgnoreCase("YES")) {
                // Only the isBlack plus "YES" case takes the whitebmps set. Every other
                // combination takes blackbmps, so a light bar always gets the black icons.
                Bitmap bitmap = (Bitmap) whitebmps.get(icontypes.get(index));
                btIconList.get(index).setImageBitmap(bitmap);
            } else {
                Bitmap bitmap = (Bitmap) blackbmps.get(icontypes.get(index));
                btIconList.get(index).setImageBitmap(bitmap);
            }
        } else {

            Bitmap bitmap = (Bitmap) blackbmps.get(icontypes.get(index));
            btIconList.get(index).setImageBitmap(bitmap);
        }

        // Repeats the setCloor painting so that showing one icon also sets the title, back, close
        // and slot 0 text colors.
        if (isBlack) {
            if (isDefaultColor.equalsIgnoreCase("YES")) {
                mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_background_color));
                mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back));
                mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close));
                btText.setTextColor(mContext.getResources().getColor(R.color.title_background_color));
            } else {
                mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));//isDefaultColor 为no时返回黑色
                mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back_black));
                mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close_black));
                btText.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));//isDefaultColor 为no时返回黑色
            }

        } else {
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));
            mBackButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_back_black));
            mCloseButton.setImageBitmap(ImageUtil.getBitmap(R.mipmap.ic_title_search_close_black));
            btText.setTextColor(mContext.getResources().getColor(R.color.title_text_color_black));

        }
    }

    public void showTitleDisclaimer(boolean b) {
    }

    public void showTitleLoading(boolean b) {
    }
}

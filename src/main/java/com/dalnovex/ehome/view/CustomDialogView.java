/*
 * Builds and sizes several alert layouts inside one Dialog and reports the user's choice through
 * an integer action code. A caller registers a DialogClickCallback, calls exactly one of the
 * set…Type methods (each inflates a layout, fills its text, sizes the window, sets the content
 * view and wires click listeners), then calls show(). Buttons report 0 or 1, the phone-style text
 * rows report 3 or 4, and a back press or outside tap reports -1 when the matching flag was set.
 * The button and text fields are shared by the builders, so each build overwrites the views of the
 * previous one.
 */
package com.dalnovex.ehome.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovex.ehome.R;
import com.dalnovex.ehome.util.AlertDialogUtil;
import com.dalnovex.ehome.util.AppUtil;
import com.dalnovex.ehome.util.DensityUtil;
import com.blankj.utilcode.util.StringUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomDialogView extends Dialog {
    //上下文对象
    public Context context;
    private ImageView ivConfirmCode, ivCancel;
    /**
     * Rebound by setType, setPrivacyPolicyType and the initial… helpers to views of whichever
     * layout they just inflated; setMultiType and setButtonType use locals instead and leave these
     * untouched.
     */
    private Button btnLeft, btnRight, btnConfirm;
    /**
     * The _double pair belongs only to the custom_dialog_double_btn layout; the other two belong
     * to the single-button and privacy layouts.
     */
    private TextView tvAlertTitle, tvAlertContent, tvAlertContent_double, tvAlertTips_double;
    private String imageCode;
    //确定按钮点击状态回调
    public DialogClickCallback dialogClickCallback;
    // 输入数据回调
    public DialogParamsClickCallback dialogParamsClickCallback;
    /**
     * Copies of the flags last passed to a set…Type method, read by onKeyDown and onTouchEvent to
     * decide whether to report -1. Both start false, so nothing is reported before a setter runs,
     * and setPrivacyPolicyType does not change them, so they keep whatever an earlier setter
     * stored.
     */
    private boolean cancelable = false, cancelableOutside = false;

    public CustomDialogView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public CustomDialogView(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * The cancelable argument here only reaches the Dialog superclass; the class's own cancelable
     * field stays false until a set…Type method stores a value.
     */
    public CustomDialogView(@NonNull Context context, boolean cancelable,
                            @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The content view is set by the set…Type methods, so one of them must run before this or the
     * dialog shows no layout.
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * Receives 0 for the first or only button, 1 for the second button (and for the lone button of
     * setButtonType), 3 and 4 for the two text rows of setMultiType, and -1 for back, outside tap
     * or the privacy exit confirmation.
     */
    public interface DialogClickCallback {
        void onClick(int action);
    }

    /**
     * Registered through setDialogParamsClickCallback; pairs an action code with a string
     * parameter.
     */
    public interface DialogParamsClickCallback {
        void onClick(int action, String params);
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Both branches end in the superclass call, so the framework's normal back handling always
        // runs; the only difference is whether -1 is reported first.
        if (!this.cancelable) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Only the back key is reported, and it is reported on key-down, before the superclass
            // handles it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (dialogClickCallback != null) {
                    dialogClickCallback.onClick(-1);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击外部监听
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Mirrors onKeyDown: the superclass always gets the event, and cancelableOutside only
        // decides whether -1 is reported first.
        if (!this.cancelableOutside) {
            return super.onTouchEvent(event);
        } else {
            // Every motion event outside the window (down, move or up) passes this test, so one
            // outside gesture can report -1 more than once.
            if (isOutOfBounds(context, event)) {
                if (dialogClickCallback != null) {
                    dialogClickCallback.onClick(-1);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当前点击位置是否在界面外
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        // Event coordinates are relative to the dialog window, so the decor view's own size is the
        // bound to test against.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The slop widens the bounds so touches just past the edge still count as inside: with
        // slop 8 and a decor width of 1000, x = 1008 is inside and x = 1009 is outside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    /**
     * 创建自定义弹框样式
     *
     * @param title               标题
     * @param message             消息文本
     * @param buttonTitles        按钮标题
     * @param isCancelableOutside 是否模态
     * @param isCancelable        是否可立即关闭
     */
    public void setType(String title, String message, List<String> buttonTitles, boolean isCancelableOutside, boolean isCancelable) {
        // The flags are stored before the layout choice, so they apply even when the list size
        // matches no branch and no view is built.
        this.cancelable = isCancelable;
        this.cancelableOutside = isCancelableOutside;
        // buttonTitles must be non-null; a size of 1 picks a single-button layout, 2 the
        // double-button layout, and any other size builds nothing.
        int length = buttonTitles.size();
        if (length == 1) {
            // With no title the untitled layout is used and the button label from buttonTitles is
            // ignored; the button keeps the text from the layout.
            if (StringUtils.isEmpty(title)){
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.custom_dialog_single_btn_without_title, null);
                btnConfirm = view.findViewById(R.id.alert_btn);
                tvAlertContent = view.findViewById(R.id.alert_content);
                tvAlertContent.setText(message);
                tvAlertContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                Window window = this.getWindow();
                // Returning here leaves the dialog without a content view or click listener.
                if (window == null) {
                    return;
                }
                window.setBackgroundDrawableResource(R.color.transparent);
                View decorView = window.getDecorView();
                // The padding is in raw pixels, not dp, so the visual gap changes with screen
                // density.
                decorView.setPadding(20, 0, 20, 0);
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                int widthPixels = decorView.getResources().getDisplayMetrics().widthPixels;
                // dip2px rounds 15dp to pixels; at density 3.0 that is 45, so on a 1080 px wide
                // screen the window becomes 1035 px and the MATCH_PARENT width above is replaced.
                int margin = dip2px(context, 15);
                wl.width = widthPixels - margin;
                window.setAttributes(wl);
                this.setCanceledOnTouchOutside(isCancelableOutside);
                this.setCancelable(isCancelable);
                this.setContentView(view);
                // In this variant the callback fires before the dialog closes, so a callback that
                // reads dialog state still sees it open.
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogClickCallback != null) {
                            dialogClickCallback.onClick(0);
                        }
                        // When the message is the force-update text the dialog stays open after
                        // the click, so the user cannot leave it through the button.
                        if (context.getString(R.string.force_update_app).equals(message)){
                            return;
                        }
                        dismiss();
                    }
                });
            } else {
                // Only the first title is read; it chooses the button text but the callback still
                // receives 0 whatever the label is.
                String label = buttonTitles.get(0);
                View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_single_btn, null);
                btnConfirm = view.findViewById(R.id.btn_confirm);
                tvAlertTitle = view.findViewById(R.id.tv_alert_title);

                tvAlertContent = view.findViewById(R.id.tv_alert_content);

                // Matching ignores case; a label other than these three keys leaves the button
                // with its layout text rather than showing the label.
                if (label.equalsIgnoreCase("confirm")) {
                    btnConfirm.setText("确认");
                }else if (label.equalsIgnoreCase("cancel")){
                    btnConfirm.setText("取消");
                }else if(label.equalsIgnoreCase("callPhone")){
                    btnConfirm.setText("呼叫");
                }
                tvAlertTitle.setText(title);
                tvAlertTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvAlertTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tvAlertContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tvAlertContent.setTextSize(14);
                tvAlertContent.setTextColor(Color.parseColor("#101A3E"));

                tvAlertContent.setText(message);
                // requestWindowFeature must run before setContentView, which Android enforces by
                // throwing, so this call has to stay above the setContentView below.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
                Window window = getWindow();
                View decorView = window.getDecorView();
                decorView.setPadding(20, 0, 20, 0);
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                int widthPixels = decorView.getResources().getDisplayMetrics().widthPixels;
                int margin = dip2px(context, 15);
                wl.width = widthPixels - margin;
                window.setAttributes(wl);
                getWindow().setBackgroundDrawableResource(R.color.transparent);
                this.setCanceledOnTouchOutside(isCancelableOutside);
                this.setCancelable(isCancelable);
                this.setContentView(view);
                // Here dismiss runs before the callback, the reverse of the untitled branch above.
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (dialogClickCallback != null) {
                            dialogClickCallback.onClick(0);
                        }
                    }
                });
            }
        } else if (length == 2) {
            // In the two-button case title is the main line and message is an optional second tip
            // line.
            View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_double_btn, null);
            btnLeft = view.findViewById(R.id.btn_left);
            btnRight = view.findViewById(R.id.btn_right);

            tvAlertContent_double = view.findViewById(R.id.alert_content);
            tvAlertTips_double = view.findViewById(R.id.alert_tips);
            LinearLayout ll_contain_tips = view.findViewById(R.id.ll_contain_tips);
            RelativeLayout rl_no_tips = view.findViewById(R.id.rl_no_tips);
            TextView tvContent = view.findViewById(R.id.tv_content);

            // With no message the whole tips container is hidden and the title moves to the
            // separate tv_content view instead.
            if (StringUtils.isEmpty(message)){
                ll_contain_tips.setVisibility(View.GONE);
                rl_no_tips.setVisibility(View.VISIBLE);
                tvContent.setText(title);
            }else {
                tvAlertContent_double.setText(title);
                tvAlertContent_double.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tvAlertTips_double.setText(message);
                tvAlertTips_double.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏

            // Repeats the empty-message test to also hide the tip line and re-centre the main text
            // with 25dp margins; at density 2.0 DensityUtil gives a 50 px margin above and below.
            if (StringUtils.isEmpty(message)){
                tvAlertTips_double.setVisibility(View.GONE);
                // The copy constructor keeps the view's current width and height and only the
                // margins and gravity are replaced.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tvAlertContent_double.getLayoutParams());
                int margin = DensityUtil.dip2px(25, context);
                layoutParams.setMargins(0, margin, 0, margin);
                layoutParams.gravity = Gravity.CENTER;
                tvAlertContent_double.setLayoutParams(layoutParams);
            }

            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setPadding(20, 0, 20, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

            int widthPixels = decorView.getResources().getDisplayMetrics().widthPixels;
            int margin = dip2px(context, 15);
            wl.width = widthPixels - margin;
            window.setAttributes(wl);

            getWindow().setBackgroundDrawableResource(R.color.transparent);
            this.setCanceledOnTouchOutside(isCancelableOutside);
            this.setCancelable(isCancelable);
            this.setContentView(view);

            // The first title only selects a preset; neither title text is shown, both buttons get
            // fixed labels.
            String left = buttonTitles.get(0);
            // The comparison is case-sensitive, so "Confirm" or "callPhone" fall through to the
            // default preset.
            if (left.equals("confirm")) {
                btnLeft.setText("确认");
                btnRight.setText("取消");
                btnLeft.setBackgroundResource(R.drawable.bg_alert_confirm);
                btnRight.setBackgroundResource(R.drawable.bg_alert_cancel);
                btnLeft.setTextColor(context.getResources().getColor(R.color.btn_text_confirm));
                btnRight.setTextColor(context.getResources().getColor(R.color.btn_text_cancel));
            } else if (left.equals("callphone")) {
                btnLeft.setText("取消");
                btnRight.setText("呼叫");
                btnLeft.setTextColor(context.getResources().getColor(R.color.btn_text_cancel));
                btnRight.setTextColor(context.getResources().getColor(R.color.btn_text_confirm));
                btnLeft.setBackgroundResource(R.drawable.bg_alert_cancel);
                btnRight.setBackgroundResource(R.drawable.bg_alert_confirm);
            } else {
                btnLeft.setText("取消");
                btnRight.setText("确认");
                btnLeft.setTextColor(context.getResources().getColor(R.color.btn_text_cancel));
                btnRight.setTextColor(context.getResources().getColor(R.color.btn_text_confirm));
                btnLeft.setBackgroundResource(R.drawable.bg_alert_cancel);
                btnRight.setBackgroundResource(R.drawable.bg_alert_confirm);
            }

            // Both buttons dismiss first and then report; the code depends only on position, left
            // 0 and right 1.
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(0);
                    }
                }
            });

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(1);
                    }
                }
            });
        }


    }

    /**
     * Adds 0.5 before truncation to round to the nearest whole dp: 100 px at density 3.0 gives
     * 33.33 + 0.5, which truncates to 33.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same rounding in the other direction: 15dp at density 2.75 gives 41.25 + 0.5, which
     * truncates to 41 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 多文本type的弹框
     */
    public void setMultiType(String title, String message, String phoneNumber, List<String> buttonTitles,
                             boolean isCancelableOutside, boolean isCancelable) {
        // The stored flags affect onKeyDown and onTouchEvent even though only a one-entry list
        // builds a view here.
        this.cancelable = isCancelable;
        this.cancelableOutside = isCancelableOutside;
        int length = buttonTitles.size();
        // Only a list of exactly one title builds the view; the title text itself is not read, the
        // button keeps its layout label.
        if (length == 1){
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_phone_content, null);
            // These locals shadow the fields of the same names, so the fields keep pointing at
            // views of any earlier build.
            Button btnConfirm = v.findViewById(R.id.btn_confirm);
            TextView tvAlertTitle = v.findViewById(R.id.tv_alert_title);
            TextView tvAlertContent = v.findViewById(R.id.tv_alert_content);
            TextView tvAlertContent2 = v.findViewById(R.id.tv_alert_content2);
            tvAlertTitle.setText(title);
            tvAlertTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tvAlertContent.setText(message);
            tvAlertContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tvAlertContent2.setText(phoneNumber);
            tvAlertContent2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            getWindow().setBackgroundDrawableResource(R.color.transparent);
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            decorView.setPadding(20, 0, 20, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            int widthPixels = decorView.getResources().getDisplayMetrics().widthPixels;
            int margin = dip2px(context, 15);
            wl.width = widthPixels - margin;
            window.setAttributes(wl);
            this.setCanceledOnTouchOutside(isCancelableOutside);
            this.setCancelable(isCancelable);
            this.setContentView(v);

            // In this variant every handler reports before dismissing.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(0);
                    }
                    dismiss();
                }
            });

            // Tapping the message row counts as its own action, 3, and closes the dialog like a
            // button would.
            tvAlertContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(3);
                    }
                    dismiss();
                }
            });

            // Tapping the phone-number row reports 4 and closes the dialog.
            tvAlertContent2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(4);
                    }
                    dismiss();
                }
            });
        }

    }

    /**
     * 按按钮数量创建弹框
     */
    public void setButtonsType(String title, String content, List<String> buttonTitles, boolean cancelFirst,
                               boolean isCancelableOutside, boolean isCancelable) {
        // Pure dispatcher: it stores the flags, then picks a builder by list size; cancelFirst
        // only matters for two buttons.
        this.cancelable = isCancelable;
        this.cancelableOutside = isCancelableOutside;
        int length = buttonTitles.size();
        // An empty title selects the untitled layout, where only the message is shown.
        if (length == 1) {
            if (StringUtils.isEmpty(title)){
                initialSingleButtonWithoutTitleDialog(title, content, buttonTitles, isCancelableOutside, isCancelable);
            }else {
                initialSingleButtonWithTitleDialog(title, content, buttonTitles, isCancelableOutside, isCancelable);
            }
        } else if (length == 2) {
            initialDoubleButtonWithTitleDialog(title, content, buttonTitles, cancelFirst, isCancelableOutside, isCancelable);
        }
    }

    /**
     * 多按钮的类型的弹框
     */
    public void setButtonType(String title, String message, List<String> buttonTitles,
                               boolean isCancelableOutside, boolean isCancelable) {
        // Uses the shared common layout and initCommonWindowAttribute, so this dialog is 90% of
        // the screen width rather than screen width minus 15dp.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_dialog_common_view, null);
        TextView tvDialogContent = v.findViewById(R.id.tv_dialog_content);
        Button btnLeft = v.findViewById(R.id.btn_left);
        Button btnRight = v.findViewById(R.id.btn_right);
        FrameLayout fl_title = v.findViewById(R.id.fl_title);
        TextView tvDialogTitle = v.findViewById(R.id.tv_dialog_title);
        // Safe to call before the text is filled because the views were already found in the
        // inflated layout; if the window is null, no content view is set but the text setup below
        // still runs on the detached views.
        initCommonWindowAttribute(v, isCancelableOutside, isCancelable);
        // ObjectUtils treats null and "" as empty, so either hides the whole title frame.
        if (ObjectUtils.isEmpty(title)) {
            fl_title.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setText(title);
        }
        // Multi-line messages are left-aligned so their lines stay readable; single-line messages
        // keep the layout's alignment.
        if (ObjectUtils.isNotEmpty(message)) {
            if (message.contains("\n")) {
                tvDialogContent.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        }
        tvDialogContent.setText(message);
        // Titles are shown verbatim here, with no "confirm"/"cancel" translation as in the other
        // builders.
        if (buttonTitles.size() == 2) {
            String left = buttonTitles.get(0);
            String right = buttonTitles.get(1);
            btnLeft.setText(left);
            btnRight.setText(right);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(0);
                    }
                    dismiss();
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(1);
                    }
                    dismiss();
                }
            });
        } else if (buttonTitles.size() == 1) {
            // Read through get(0), but set on the right button.
            String right = buttonTitles.get(0);
            btnRight.setText(right);
            btnLeft.setVisibility(View.GONE);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(1);
                    }
                    dismiss();
                }
            });
        } else {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(0);
                    }
                    dismiss();
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogClickCallback != null) {
                        dialogClickCallback.onClick(1);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * 单按钮
     */
    private void initialSingleButtonWithoutTitleDialog(String title,String message, List<String> buttonTitles,
                                   boolean isCancelableOutside, boolean isCancelable) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_dialog_single_btn_without_title, null);
        btnConfirm = v.findViewById(R.id.alert_btn);
        tvAlertContent = v.findViewById(R.id.alert_content);
        tvAlertContent.setText(message);
        tvAlertContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(20, 0, 20, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int widthPixels = decorView.getResources().getDisplayMetrics().widthPixels;
        int margin = dip2px(context, 15);
        wl.width = widthPixels - margin;
        window.setAttributes(wl);
        this.setCanceledOnTouchOutside(isCancelableOutside);
        this.setCancelable(isCancelable);
        this.setContentView(v);

        // A label of "confirm" or its Chinese form keeps the layout's default text; any other
        // label is shown verbatim, so buttonTitles must hold at least one entry.
        String label = buttonTitles.get(0);
        if (!label.equals("confirm") && !label.equals("确认")) {
            btnConfirm.setText(label);
        }
        // Dismiss runs before the callback, so a callback that shows a new dialog does so after
        // this one is closed.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClickCallback != null) {
                    dialogClickCallback.onClick(0);
                }
            }
        });
    }

    /**
     * 单按钮
     */
    private void initialSingleButtonWithTitleDialog(String title, String message, List<String> buttonTitles,
                                   boolean isCancelableOutside, boolean isCancelable) {
        // Read before inflation; an empty list fails here before any view is built.
        String label = buttonTitles.get(0);
        View v = LayoutInflater.from(context).inflate(R.layout.custom_dialog_single_btn, null);
        btnConfirm = v.findViewById(R.id.btn_confirm);
        tvAlertTitle = v.findViewById(R.id.tv_alert_title);
        tvAlertContent = v.findViewById(R.id.tv_alert_content);
        // Case-insensitive translation of the two keys; unlike setType, any other label is shown
        // as given rather than left at the layout default.
        if (label.equalsIgnoreCase("confirm")) {
            btnConfirm.setText("确认");
        } else if (label.equalsIgnoreCase("cancel")) {
            btnConfirm.setText("取消");
        } else {
            btnConfirm.setText(label);
        }
        tvAlertTitle.setText(title);
        tvAlertTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvAlertTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tvAlertContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tvAlertContent.setTextSize(14);
        tvAlertContent.setTextColor(Color.parseColor("#101A3E"));
        tvAlertContent.setText(message);
        // As in setType, this must come before the setContentView below, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(20, 0, 20, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int widthPixels = decorView.getResources().getDisplayMetrics().widthPixels;
        int margin = dip2px(context, 15);
        wl.width = widthPixels - margin;
        window.setAttributes(wl);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.setCanceledOnTouchOutside(isCancelableOutside);
        this.setCancelable(isCancelable);
        this.setContentView(v);
        // The single button always reports 0.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClickCallback != null) {
                    dialogClickCallback.onClick(0);
                }
            }
        });
    }

    /**
     * 双按钮
     */
    private void initialDoubleButtonWithTitleDialog(String title, String message, List<String> buttonTitles, boolean cancelFirst,
                                    boolean isCancelableOutside, boolean isCancelable) {
        // Shares the double-button layout with setType but shows the caller's titles and lets
        // cancelFirst pick which side is styled as cancel.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_dialog_double_btn, null);
        btnLeft = v.findViewById(R.id.btn_left);
        btnRight = v.findViewById(R.id.btn_right);
        tvAlertContent_double = v.findViewById(R.id.alert_content);
        tvAlertTips_double = v.findViewById(R.id.alert_tips);
        // Overrides the tip colour from the layout with the app's primary text colour.
        tvAlertTips_double.setTextColor(context.getResources().getColor(R.color.color_primary_text));
        LinearLayout ll_contain_tips = v.findViewById(R.id.ll_contain_tips);
        RelativeLayout rl_no_tips = v.findViewById(R.id.rl_no_tips);
        TextView tvContent = v.findViewById(R.id.tv_content);

        // Same empty-message handling as setType: the title moves to tv_content and the tips
        // container is hidden.
        if (StringUtils.isEmpty(message)){
            ll_contain_tips.setVisibility(View.GONE);
            rl_no_tips.setVisibility(View.VISIBLE);
            tvContent.setText(title);
        }else {
            tvAlertContent_double.setText(title);
            tvAlertContent_double.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tvAlertTips_double.setText(message);
            tvAlertTips_double.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        // Must precede setContentView below; Android throws if the feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏

        // Also hides the tip line and re-centres the main text with 25dp margins, matching
        // setType.
        if (StringUtils.isEmpty(message)){
            tvAlertTips_double.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tvAlertContent_double.getLayoutParams());
            int margin = DensityUtil.dip2px(25, context);
            layoutParams.setMargins(0, margin, 0, margin);
            layoutParams.gravity = Gravity.CENTER;
            tvAlertContent_double.setLayoutParams(layoutParams);
        }

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(20, 0, 20, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int widthPixels = decorView.getResources().getDisplayMetrics().widthPixels;
        int margin = dip2px(context, 15);
        wl.width = widthPixels - margin;
        window.setAttributes(wl);

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.setCanceledOnTouchOutside(isCancelableOutside);
        this.setCancelable(isCancelable);
        this.setContentView(v);
        // Requires at least two entries; setButtonsType only calls this when the size is exactly
        // 2.
        String leftText = buttonTitles.get(0);
        String rightText = buttonTitles.get(1);
        // cancelFirst puts the cancel styling on the left and the confirm styling on the right;
        // English keys are replaced by their Chinese labels, other text is shown verbatim.
        if (cancelFirst) {
            if (leftText.equals("cancel") || leftText.equals("取消")) {
                leftText = "取消";
                btnLeft.setText(leftText);
            } else {
                btnLeft.setText(leftText);
            }

            if (rightText.equals("confirm") || rightText.equals("确认")) {
                rightText = "确认";
                btnRight.setText(rightText);
            } else {
                btnRight.setText(rightText);
            }
            btnLeft.setTextColor(context.getResources().getColor(R.color.btn_text_cancel));
            btnRight.setTextColor(context.getResources().getColor(R.color.btn_text_confirm));
            btnLeft.setBackgroundResource(R.drawable.bg_alert_cancel);
            btnRight.setBackgroundResource(R.drawable.bg_alert_confirm);
        } else {
            // Without cancelFirst the styling is mirrored, but the callback codes do not move:
            // left still reports 0 and right still reports 1.
            if (leftText.equals("confirm") || leftText.equals("确认")) {
                leftText = "确认";
                btnLeft.setText(leftText);
            } else {
                btnLeft.setText(leftText);
            }

            if (rightText.equals("cancel") || rightText.equals("取消")) {
                rightText = "取消";
                btnRight.setText(rightText);
            } else {
                btnRight.setText(rightText);
            }
            // Only colours and backgrounds follow the confirm/cancel role; the labels come from
            // buttonTitles, so a caller can pass texts that contradict the styling.
            btnLeft.setBackgroundResource(R.drawable.bg_alert_confirm);
            btnRight.setBackgroundResource(R.drawable.bg_alert_cancel);
            btnLeft.setTextColor(context.getResources().getColor(R.color.btn_text_confirm));
            btnRight.setTextColor(context.getResources().getColor(R.color.btn_text_cancel));
        }
        // Both buttons dismiss before reporting.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClickCallback != null) {
                    dialogClickCallback.onClick(0);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClickCallback != null) {
                    dialogClickCallback.onClick(1);
                }
            }
        });
    }

    /**
     * Shared window setup for setButtonType and setPrivacyPolicyType: no title bar, transparent
     * background, 90% width, wrap-content height, then the given flags and content view.
     */
    private void initCommonWindowAttribute(View v, boolean cancelableOutside, boolean cancelable) {
        Window window = this.getWindow();
        // With no window nothing is configured and the content view is never set.
        if (window == null) {
            return;
        }
        // Placed before setContentView at the end, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        window.setBackgroundDrawableResource(R.color.transparent);
        DisplayMetrics metrics = window.getDecorView().getResources().getDisplayMetrics();
        int ww = metrics.widthPixels;
        WindowManager.LayoutParams wl = window.getAttributes();
        // Truncates rather than rounds: 1080 px gives 972 px, and 1081 gives 972.9, which becomes
        // 972.
        wl.width = (int) (ww * 0.9);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // These set the Dialog's own behaviour only; the class's cancelable fields are not changed
        // here.
        this.setCanceledOnTouchOutside(cancelableOutside);
        this.setCancelable(cancelable);
        this.setContentView(v);
    }

    /**
     * Replaces any earlier callback; with null, clicks still dismiss but nothing is reported.
     */
    public void setDialogClickCallback(DialogClickCallback dialogClickCallback) {
        this.dialogClickCallback = dialogClickCallback;
    }

    public void setDialogParamsClickCallback(DialogParamsClickCallback dialogParamsClickCallback) {
        this.dialogParamsClickCallback = dialogParamsClickCallback;
    }

    /**
     * 隐私政策弹框
     */
    public void setPrivacyPolicyType() {
        // Builds a non-cancelable consent dialog: the text has one tappable policy link, a check
        // box enables the confirm button, and the left button asks again before reporting -1.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.custom_dialog_privacy_agreement, null);
        ImageView ivPrivacyCheck = v.findViewById(R.id.iv_privacy_check);
        tvAlertTitle = v.findViewById(R.id.tv_alert_title);
        tvAlertTitle.setText(context.getString(R.string.dialog_title_info));
        btnConfirm = v.findViewById(R.id.btn_right);
        btnLeft = v.findViewById(R.id.btn_left);
        tvAlertContent = v.findViewById(R.id.tv_privacy_content);
        // The three strings are concatenated, and the link covers exactly the middle one, so the
        // span offsets are derived from their lengths.
        String prefix = context.getString(R.string.privacy_policy_prefix);
        String protocol1 = context.getString(R.string.privacy_policy_protocol1);
        String suffix = context.getString(R.string.privacy_policy_suffix);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(prefix);
        spannableString.append(protocol1);
        spannableString.append(suffix);
        // The span runs from the end of the prefix to the end of protocol1: a 10-character prefix
        // and a 6-character protocol1 give the range 10 to 16.
        int start = prefix.length();
        int protocol1Length = protocol1.length();
        int end = start + protocol1Length;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ToastUtils.showLong("根据业务定制隐私协议界面内容，敬请期待");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#2057AC"));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAlertTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tvAlertContent.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        tvAlertContent.setTextColor(Color.parseColor("#101A3E"));
        tvAlertContent.setText(spannableString);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tvAlertContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from showing a coloured selection
        // background.
        tvAlertContent.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // Both flags are false, so neither back nor an outside tap closes this dialog through the
        // framework; the class's own flags are left as they were.
        initCommonWindowAttribute(v, false, false);
        // The left button does not close this dialog; it opens a second choice dialog and this one
        // stays visible underneath.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> buttons = new ArrayList<>();
                buttons.add("cancel");
                buttons.add("confirm");
                // The exit question is the app name followed by the exit-confirm string.
                AlertDialogUtil.showChoiceDialog(context, buttons,
                        AppUtil.getAppName() + context.getString(R.string.privacy_policy_exit_confirm),
                        new DialogClickCallback() {
                            @Override
                            public void onClick(int action) {
                                // Only action 1 from the second dialog is forwarded, as -1, to
                                // this dialog's callback; any other action leaves consent pending.
                                if (action == 1){
                                    if (dialogClickCallback != null) {
                                        dialogClickCallback.onClick(-1);
                                    }
                                }
                            }
                        });
            }
        });
        // Confirm reports 0 before dismissing.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickCallback != null) {
                    dialogClickCallback.onClick(0);
                }
                dismiss();
            }
        });
        // Toggles between checked and unchecked, keeping the image, the selected flag and the
        // confirm button's enabled state in step.
        ivPrivacyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected flag is the state being toggled; the first tap's result depends on
                // the selected state the layout starts with.
                if (ivPrivacyCheck.isSelected()){
                    ivPrivacyCheck.setImageResource(R.mipmap.icon_privacy_uncheck);
                    ivPrivacyCheck.setSelected(false);
                    btnConfirm.setEnabled(false);
                    // Disabled confirm text is white with 0x80 alpha, about half opacity, and
                    // enabled text is fully opaque white.
                    btnConfirm.setTextColor(Color.parseColor("#80FFFFFF"));
                }else {
                    ivPrivacyCheck.setImageResource(R.mipmap.icon_privacy_check);
                    ivPrivacyCheck.setSelected(true);
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
    }

}

/*
 * Shows alert dialogs in one of two looks, chosen by CBuildConfig.alertDialogStyle each time a
 * dialog is made. Style 0 uses CustomAlertDialog and style 1 uses the CustomIOSAlertDialog
 * builder, which is made non-cancelable. Any other value shows nothing. Four builder methods take
 * the title, content, button names and listeners. The remaining methods fill these in from string
 * resources and call showCustomAlertDialog or showCustomConfirmDialog. Several of them end the app
 * through MainApplication's exit when their button is pressed.
 */
package com.dalnovex.ehome.util;

import android.content.Context;
import android.view.View;

import com.dalnovex.ehome.MainApplication;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.constant.CBuildConfig;

public class AlertDialogUtils {

    /**
     * Dialog显示(有title，单个按钮)
     *
     */
    //自定义AlertDialog
    public static void showCustomAlertDialog(Context context, String title, String content, String okBtnName, View.OnClickListener okBtnClickListener) {
        // Read on each call, so changing the config value changes the look of the next dialog
        // shown.
        int style = CBuildConfig.alertDialogStyle;
        if (style == 0) {
            new CustomAlertDialog(context, title, content, okBtnName, null, okBtnClickListener, null).show();
        } else if (style == 1) {
            // In the iOS style the only button is registered as the negative button.
            new CustomIOSAlertDialog(context).builder()
                    .setTitle(title).setMsg(content)
                    .setNegativeButton(okBtnName, okBtnClickListener)
                    .setCancelable(false).show();
        }
    }

    //自定义AlertDialog
    public static void showButtonCustomDialog(Context context, String title, String content, String okBtnName, String exitBtnName, View.OnClickListener okBtnClickListener, View.OnClickListener exitBtnClickListener) {
        int style = CBuildConfig.alertDialogStyle;
        if (style == 0) {
            // The constructor takes okBtnName before exitBtnName; in the iOS branch below, exit
            // becomes the negative button and ok becomes the positive one.
            new CustomAlertDialog(context, title, content,  okBtnName, exitBtnName, okBtnClickListener, exitBtnClickListener).show();
        } else if (style == 1) {
            new CustomIOSAlertDialog(context).builder()
                    .setTitle(title).setMsg(content)
                    .setNegativeButton(exitBtnName, exitBtnClickListener)
                    .setPositiveButton(okBtnName, okBtnClickListener)
                    .setCancelable(false).show();
        }
    }

    //自定义AlertDialog
    public static void showCustomConfirmDialog(Context context, String title, String msg, View.OnClickListener confirmBtnClickListener, View.OnClickListener cancelBtnClickListener) {
        int style = CBuildConfig.alertDialogStyle;
        if (style == 0) {
            // This constructor takes no button names, so the labels come from CustomAlertDialog
            // itself; the iOS branch uses the cancel and affirm resources.
            new CustomAlertDialog(context, title, msg, confirmBtnClickListener, cancelBtnClickListener).show();
        } else if (style == 1) {
            new CustomIOSAlertDialog(context).builder()
                    .setTitle(title).setMsg(msg)
                    .setNegativeButton(context.getString(R.string.cancel), cancelBtnClickListener)
                    .setPositiveButton(context.getString(R.string.affirm), confirmBtnClickListener)
                    .setCancelable(false).show();
        }
    }

    //自定义AlertDialog
    public static void showCustomNotitleDialog(Context context, String content, String okBtnName, String cancelBtnName, View.OnClickListener confirmBtnClickListener, View.OnClickListener cancelBtnClickListener) {
        int style = CBuildConfig.alertDialogStyle;
        if (style == 0) {
            // A null title gives the message-only layout; the iOS branch likewise sets no title.
            new CustomAlertDialog(context, null, content, okBtnName, cancelBtnName, confirmBtnClickListener, cancelBtnClickListener).show();
        } else if (style == 1) {
            new CustomIOSAlertDialog(context).builder()
                    .setMsg(content)
                    .setNegativeButton(cancelBtnName, cancelBtnClickListener)
                    .setPositiveButton(okBtnName, confirmBtnClickListener)
                    .setCancelable(false).show();
        }
    }

    //普通AlertDialog
    public static void showInfoDialog(Context context, String msg) {
        // The listener is empty, so pressing confirm only closes the dialog.
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_info),msg, context.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    public static void showInfoDialog(Context context, String title, String msg) {
        showCustomAlertDialog(context, title, msg, context.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Same as showInfoDialog, but titled with the dialog_title_alert resource.
     */
    public static void showInfoErrorDialog(Context context, String msg) {
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_alert),msg, context.getString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
    }

    public static void showSuccessDialog(Context context, String msg) {
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_success),msg, context.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * Fixed resource texts for a host-name error; the message is not passed in by the caller.
     */
    public static void showHostErrorDialog(Context context) {
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_info),
                context.getString(R.string.dialog_msg_hostname_error), context.getString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
    }


    public static void showCertPathErrorDialog(Context context) {
            showCustomAlertDialog(context, context.getString(R.string.dialog_title_info),
                    context.getString(R.string.dialog_msg_certpath_error), context.getString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
    }

    public static void showTimeoutDialog(Context context) {
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_info),
                context.getString(R.string.dialog_msg_network_timeout), context.getString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
    }

    /**
     * Pressing confirm ends the whole application, not just the current screen.
     */
    public static void showNoNetworkDialog(final Context context) {
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_info),
                context.getString(R.string.dialog_msg_network_failed), context.getString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exit();
                        }
                    });
    }

    /**
     * Same exit behaviour as showNoNetworkDialog, with the dialog_msg_network_error text.
     */
    public static void showNoNetworkConnDialog(final Context context) {
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_info),
                context.getString(R.string.dialog_msg_network_error), context.getString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exit();
                        }
                    });
    }

    public static void showExitAppDialog(final Context context){
        String title = context.getString(R.string.dialog_title_info);
        String msg = context.getString(R.string.dialog_msg_app_exit);
        View.OnClickListener confirmBtnClickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        };
        View.OnClickListener cancelBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // Confirm calls exit(); null is passed as the cancel listener, so cancel runs no code of
        // its own.
        AlertDialogUtils.showCustomConfirmDialog(context, title, msg, confirmBtnClickListener, null);
    }


    /**
     * Same timeout text as showTimeoutDialog, but pressing confirm also exits the app.
     */
    public static void showTimeoutAndExitDialog(final Context context) {
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_info),
                context.getString(R.string.dialog_msg_network_timeout), context.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exit();
                    }
                });
    }

    public static void showErrorDialogAndExit(final Context context, String  msg) {
        showCustomAlertDialog(context, context.getString(R.string.dialog_title_info),
                msg, context.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exit();
                    }
                });
    }

    public static void showSrvDataErrDialog(final Context context, String dataName) {
        String title = context.getString(R.string.dialog_title_alert);
        // Builds the message from the name, e.g. a dataName of "userList" gives "userList is
        // null".
        String msg = dataName+" is null";
        showCustomAlertDialog(context, title, msg, context.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exit();
                    }
                });
    }

    private static void exit() {
        // Every exit path in this class goes through MainApplication's singleton.
        MainApplication.getInstance().exit();
    }
}

/*
 * Shows a full-width dialog at the bottom of the screen offering camera, album and cancel. The
 * choice is reported through two callbacks: camera and album go to SelectItemListener with index 0
 * and 1, while the cancel button, an outside tap and the back key all reach SelectCancelListener.
 * The dialog closes itself before either callback runs.
 */
package com.zalreria.fpaas.h5container.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalreria.fpaas.h5container.R;

public class FileChooseDialog extends Dialog implements View.OnClickListener {


    public FileChooseDialog(@NonNull Context context, int themeResId, SelectItemListener selectItemListener, SelectCancelListener selectCancelListener) {
        super(context, themeResId);
        // Must come before setContentView; Android refuses window features requested after content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.selectItemListener = selectItemListener;
        this.selectCancelListener = selectCancelListener;

        setContentView(R.layout.dialog_filechoose);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        getWindow().setAttributes(p);
        // Pins the dialog to the bottom edge, full width, with height wrapping the three buttons.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // An outside tap or the back key cancels the dialog, and that reaches SelectCancelListener
        // like the cancel button.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Passes a null view because there is no button behind a cancel, so the listener
                // must accept null.
                FileChooseDialog.this.selectCancelListener.onClick(null);
            }
        });

        btnCamera = (Button) findViewById(R.id.btn_choose_camera);
        btnAlbum = (Button) findViewById(R.id.btn_choose_album);
        btnCancel = (Button) findViewById(R.id.btn_choose_cancel);

        btnCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public interface SelectItemListener {
        void onClick(View view, int i);
    }

    public interface SelectCancelListener {
        void onClick(View view);
    }

    private Context context;
    private Button btnCamera;
    private Button btnAlbum;
    private Button btnCancel;

    private SelectItemListener selectItemListener;
    private SelectCancelListener selectCancelListener;


    @Override
    public void onClick(View view) {
        // dismiss does not fire the OnCancelListener, so the cancel button reaches
        // SelectCancelListener once, through the branch below.
        dismiss();
        if (view.getId() == R.id.btn_choose_camera){
            // The index tells the item listener which source was picked: 0 for camera, 1 for
            // album.
            selectItemListener.onClick(view, 0);
        }else if (view.getId() == R.id.btn_choose_album){
            selectItemListener.onClick(view, 1);
        }else if (view.getId() == R.id.btn_choose_cancel){
            selectCancelListener.onClick(view);
        }
    }
}

/*
 * showUpdate builds the dialog and show displays it, so showUpdate must be called first; until
 * then dialog is null. For a mandatory update the dialog cannot be cancelled and has only the
 * confirm button. show() then replaces that button's click handler, because an AlertDialog button
 * otherwise dismisses the dialog on click.
 */
package com.lantatec.android.ishare.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 新版本提示框。强制更新时没有取消, 点"立即更新"后也不关闭。
 */
public class VersionUpdateDialog {

    public interface VersionUpdateListener {
        void onCancel();

        void onConfirm();
    }

    private final Context context;
    private final VersionUpdateListener listener;
    private AlertDialog dialog;
    private boolean mustUpdate;

    public VersionUpdateDialog(Context context, VersionUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 按版本说明和是否强制更新重建对话框, 之后调用 show()
     */
    public void showUpdate(String versionInfo, boolean isMustUpdate) {
        // Closes any earlier dialog so that repeated checks do not stack prompts.
        dismiss();
        mustUpdate = isMustUpdate;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(versionInfo)
                .setCancelable(!isMustUpdate)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                });
        // For an optional update, the back key also cancels the dialog, but that path does not
        // call listener.onCancel(); only the "以后再说" button does.
        if (!isMustUpdate) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onCancel();
                }
            });
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
        // This must follow show(): AlertDialog creates its buttons when first shown, and getButton
        // returns null before that.
        if (mustUpdate) {
            // 换掉按钮的点击处理, 使对话框在确认后仍然留着
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConfirm();
                }
            });
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

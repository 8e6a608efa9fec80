/*
 * Builds a loading dialog from dialog_loading with the given tip text, shows it at once and
 * returns it. Back and outside taps cannot cancel it, so the caller must keep the returned Dialog
 * and dismiss it.
 */
package cn.gov.vallenor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.gov.vallenor.app.R;

public class WeiboDialogUtils {

    /**
     * 创建并显示加载对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = View.inflate(context, R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}

/*
 * Shows a rounded custom dialog asking the user to grant the overlay permission reported by
 * PermissionHelper, built entirely in code when the fragment is created. The fragment itself gives
 * only an empty view; the visible UI is an AlertDialog whose window content is replaced with the
 * built layout. The confirm button and the status button inside the permission row both call
 * PermissionHelper.requestOverlayPermission with request code 3001 and notify the optional
 * PermissionCallback. The result comes back through onActivityResult, which refreshes the status
 * button and closes the dialog once the permission is held. Cancel only closes the dialog and
 * reports onCancel.
 */
package com.dalmeria.permission;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeria.common.util.DensityUtils;
import com.dalmeria.installer.helper.PermissionHelper;
import com.dalmeria.installer.helper.TextLookup;

public class PermissionDialogFragment extends Fragment {
    /**
     * Button at the right end of the permission row; it is created in onCreate, so updateStatus
     * leaves it alone when called before then.
     */
    private TextView statusView;
    /**
     * Optional listener; every use checks for null, so leaving it unset just skips the
     * notifications.
     */
    private PermissionCallback callback;
    /**
     * Created and shown in onCreate; onActivityResult ignores results while it is still null.
     */
    private AlertDialog dialog;

    /**
     * The click handlers read this field at click time, so it may also be set after onCreate, as
     * long as that happens before a button is pressed.
     */
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * Once the permission is held, the button shows the granted text, is disabled and loses its
     * click handler, so it cannot start another request; otherwise only the prompt text is reset
     * and the button stays clickable.
     */
    public void updateStatus() {
        if (PermissionHelper.hasOverlayPermission(getActivity())) {
            if (statusView != null) {
                statusView.setText(TextLookup.getString(getActivity(), "已开启"));
                statusView.setEnabled(false);
                statusView.setOnClickListener(null);
            }
        } else {
            if (statusView != null) {
                statusView.setText(TextLookup.getString(getActivity(), "前往开启"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3001 is the request code both request buttons pass, so only this dialog's own permission
        // request is handled here.
        if (requestCode == 3001) {
            if (dialog != null) {
                updateStatus();
                // The result code is not used; the permission state checked again after the
                // refresh decides whether the dialog closes.
                if (PermissionHelper.hasOverlayPermission(getActivity())) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the whole dialog in code: a vertical card holding title, message, permission row
        // and button bar.
        dialog = new AlertDialog.Builder(getActivity()).create();
        LinearLayout layout1 = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout1.setLayoutParams(layoutParams1);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setPadding(DensityUtils.dp2px(getActivity(), 13), 0, DensityUtils.dp2px(getActivity(), 13), 0);
        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable takes the radius in raw pixels, not dp, so the visible corner size
        // changes with screen density.
        drawable.setCornerRadius(36);
        drawable.setColor(Color.parseColor("#ffffff"));
        layout1.setBackgroundDrawable(drawable);
        TextView titleView = new TextView(getActivity());
        titleView.setText(TextLookup.getString(getActivity(), "温馨提示"));
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setPadding(0, DensityUtils.dp2px(getActivity(), 20), 0, DensityUtils.dp2px(getActivity(), 10));
        titleView.setGravity(Gravity.CENTER);
        LinearLayout linearLayout1 = new LinearLayout(getActivity());
        // Button bar is 48dp tall with a 13dp gap above it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getActivity(), 48));
        layoutParams.topMargin = DensityUtils.dp2px(getActivity(), 13);
        linearLayout1.setLayoutParams(layoutParams);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelView = new TextView(getActivity());
        // Both buttons ask for MATCH_PARENT width with weight 1, so the horizontal bar shares the
        // negative leftover width by weight and each ends up with exactly half.
        cancelView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getActivity(), 48), 1));
        cancelView.setText(TextLookup.getString(getActivity(), "取消"));
        cancelView.setTextSize(15);
        cancelView.setTextColor(Color.parseColor("#999999"));
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before notifying, so onCancel runs with it already
                // dismissed.
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        TextView confirmView = new TextView(getActivity());
        confirmView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getActivity(), 48), 1));
        confirmView.setText(TextLookup.getString(getActivity(), "确定"));
        confirmView.setTextSize(15);
        confirmView.setTextColor(Color.parseColor("#FFDC5342"));
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then starts the request; dialog stays non-null, so
                // onActivityResult still refreshes the button, and its later dismiss on the hidden
                // dialog has no effect.
                dialog.dismiss();
                PermissionHelper.requestOverlayPermission(PermissionDialogFragment.this, 3001);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        linearLayout1.addView(cancelView);
        linearLayout1.addView(confirmView);
        TextView messageView = new TextView(getActivity());
        // The %s inside the coloured font span receives WelcomeActivity.getAppName, and
        // Html.fromHtml turns the font tag into styled text.
        messageView.setText(Html.fromHtml(String.format(TextLookup.getString(getActivity(), "由于您系统的特殊性，检测到您<font color=\"#DC5342\">【%s】</font>以下权限未开启，强烈建议您开启，这样我们能更好的引导您完成整个游戏安装～"), WelcomeActivity.getAppName(getActivity()))));
        messageView.setLineSpacing(0, 1.2f);
        // Permission row: a transparent pill with a thin light grey outline, holding the label
        // pinned left and the status button pinned right within the FrameLayout.
        FrameLayout hoverLayout = new FrameLayout(getActivity());
        GradientDrawable hoverDrawable = new GradientDrawable();
        hoverDrawable.setCornerRadius(100);
        hoverDrawable.setStroke(1, Color.parseColor("#EEEEEE"));
        hoverDrawable.setColor(Color.parseColor("#00000000"));
        hoverLayout.setBackgroundDrawable(hoverDrawable);
        LinearLayout.LayoutParams hoverParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hoverParams.topMargin = DensityUtils.dp2px(getActivity(), 13);
        hoverLayout.setLayoutParams(hoverParams);
        hoverLayout.setPadding(
                DensityUtils.dp2px(getActivity(), 13),
                DensityUtils.dp2px(getActivity(), 13),
                DensityUtils.dp2px(getActivity(), 13),
                DensityUtils.dp2px(getActivity(), 13));
        TextView hoverText = new TextView(getActivity());
        hoverText.setText(TextLookup.getString(getActivity(), "悬浮窗权限"));
        hoverText.setTextColor(Color.parseColor("#333333"));
        hoverText.setTextSize(14);
        FrameLayout.LayoutParams hoverTextParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hoverTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        hoverText.setLayoutParams(hoverTextParams);
        hoverLayout.addView(hoverText);
        // Starts in the not-granted state; updateStatus is not called here, so the prompt shows
        // even if the permission is already held, until updateStatus next runs.
        statusView = new TextView(getActivity());
        statusView.setText(TextLookup.getString(getActivity(), "前往开启"));
        statusView.setTextColor(Color.parseColor("#ffffff"));
        statusView.setTextSize(12);
        GradientDrawable statusDrawable = new GradientDrawable();
        statusDrawable.setCornerRadius(100);
        statusDrawable.setColor(Color.parseColor("#bd3738"));
        statusView.setBackgroundDrawable(statusDrawable);
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        statusView.setLayoutParams(statusParams);
        statusView.setPadding(
                DensityUtils.dp2px(getActivity(), 13),
                DensityUtils.dp2px(getActivity(), 6),
                DensityUtils.dp2px(getActivity(), 13),
                DensityUtils.dp2px(getActivity(), 6));
        // Unlike the confirm button, this keeps the dialog open so onActivityResult can update
        // this button and close the dialog once the permission is granted.
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestOverlayPermission(PermissionDialogFragment.this, 3001);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        hoverLayout.addView(statusView);
        // Children are added in display order, top to bottom.
        layout1.addView(titleView);
        layout1.addView(messageView);
        layout1.addView(hoverLayout);
        layout1.addView(linearLayout1);
        // show() must come first: AlertDialog installs its own layout when it is first shown,
        // which would replace content set earlier, so the custom layout goes on the window
        // afterwards.
        dialog.show();
        dialog.getWindow().setContentView(layout1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty placeholder view; the visible UI is the dialog window, not the fragment's own
        // layout.
        return new View(getActivity());
    }

    /**
     * onCancel follows the cancel button; onConfirm follows both the confirm button and the status
     * button and runs after the permission request has been started.
     */
    public interface PermissionCallback {
        void onConfirm();
        void onCancel();
    }
}

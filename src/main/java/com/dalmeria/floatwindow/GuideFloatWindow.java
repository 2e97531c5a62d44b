/*
 * Builds a three-step guide as a floating pill on a DragLayout, so the whole bar can be dragged.
 * Each step is a horizontal row with a tip text, previous and next labels where they apply, and a
 * close icon. All three rows sit in the drag layout, but only one is visible at a time, starting
 * with the first. The labels switch rows through showExclusively, and every close icon calls
 * close(), which removes the window and reports its position to the listener.
 */
package com.dalmeria.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeria.common.util.DensityUtils;
import com.dalmeria.installer.helper.TextLookup;

public class GuideFloatWindow extends FloatWindowBase {

    public GuideFloatWindow(Context context, Handler handler, PositionListener listener) {
        super(context, handler, listener);
    }

    /**
     * Shows view and hides each of the others with GONE, so hidden rows take no space and the pill
     * shrinks to the visible row; a null array hides nothing.
     */
    private void showExclusively(View view, View... others) {
        view.setVisibility(View.VISIBLE);
        if (others != null) {
            for (View other : others) {
                other.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the base constructor after createView; the view is already fully built there.
     */
    @Override
    public void onViewReady(View view) {

    }

    @Override
    public View createView() {
        // The root must be a DragLayout because FloatWindowBase casts createView's result and
        // links it back to this window.
        final DragLayout dragLayout = new DragLayout(context);
        dragLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GradientDrawable background = new GradientDrawable();
        // A 100 px radius fully rounds both ends while the row is under 200 px tall, which gives
        // the pill shape.
        background.setCornerRadius(100);
        // In ARGB, alpha is 0xA0 of 0xFF, which is about 63 percent opaque black.
        background.setColor(Color.parseColor("#A0000000"));
        dragLayout.setBackgroundDrawable(background);

        // This is the step one row. The three rows share width, gravity and 13 dp side padding,
        // and rows two and three start GONE.
        final LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout1.setPadding(DensityUtils.dp2px(context, 13f), 0, DensityUtils.dp2px(context, 13f), 0);

        final LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout2.setPadding(DensityUtils.dp2px(context, 13f), 0, DensityUtils.dp2px(context, 13f), 0);
        linearLayout2.setVisibility(View.GONE);

        final LinearLayout linearLayout3 = new LinearLayout(context);
        linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout3.setPadding(DensityUtils.dp2px(context, 13f), 0, DensityUtils.dp2px(context, 13f), 0);
        linearLayout3.setVisibility(View.GONE);

        TextView textView1 = new TextView(context);
        textView1.setTextColor(Color.parseColor("#ffffff"));
        // A bare number passed to setTextSize is in sp, so 12 scales with the user's font setting.
        textView1.setTextSize(12);
        textView1.setText(TextLookup.getString(context, "1,点击新建文件夹"));

        TextView tvNext1 = new TextView(context);
        tvNext1.setTextColor(Color.parseColor("#FFDC5342"));
        tvNext1.setTextSize(12);
        tvNext1.setText(TextLookup.getString(context, "下一步"));
        // Padding of 13 dp on every side enlarges the tap area around the short label.
        tvNext1.setPadding(DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvNext1.setLayoutParams(lp);
        tvNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument becomes visible and the rest are hidden, moving from step one
                // to step two.
                showExclusively(linearLayout2, linearLayout1, linearLayout3);
            }
        });

        ImageView close = new ImageView(context);
        // The platform close icon is set as the background, so its intrinsic size gives the view
        // its minimum size under WRAP_CONTENT.
        close.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each close icon goes through close() rather than hide(), so the listener hears the final
        // position.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideFloatWindow.this.close();
            }
        });

        linearLayout1.addView(textView1);
        linearLayout1.addView(tvNext1);
        linearLayout1.addView(close);

        TextView tvPre2 = new TextView(context);
        tvPre2.setTextColor(Color.parseColor("#FFDC5342"));
        tvPre2.setTextSize(12);
        tvPre2.setText(TextLookup.getString(context, "上一步"));
        tvPre2.setPadding(DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvPre2.setLayoutParams(lp2);
        tvPre2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from step two to step one.
                showExclusively(linearLayout1, linearLayout2, linearLayout3);
            }
        });

        TextView tvTip2 = new TextView(context);
        tvTip2.setTextColor(Color.parseColor("#ffffff"));
        tvTip2.setTextSize(12);
        tvTip2.setText(TextLookup.getString(context, "2,把包名粘贴到【文件夹名称】"));

        TextView tvNext2 = new TextView(context);
        tvNext2.setTextColor(Color.parseColor("#FFDC5342"));
        tvNext2.setTextSize(12);
        tvNext2.setText(TextLookup.getString(context, "下一步"));
        tvNext2.setPadding(DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f));
        LinearLayout.LayoutParams lp22 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp22.leftMargin = DensityUtils.dp2px(context, 13f);
        tvNext2.setLayoutParams(lp);
        tvNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward from step two to step three.
                showExclusively(linearLayout3, linearLayout2, linearLayout1);
            }
        });

        ImageView close2 = new ImageView(context);
        close2.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        close2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideFloatWindow.this.close();
            }
        });

        linearLayout2.addView(tvPre2);
        linearLayout2.addView(tvTip2);
        linearLayout2.addView(tvNext2);
        linearLayout2.addView(close2);


        // Step three has no next label, and this label has no left padding.
        TextView tvPre3 = new TextView(context);
        tvPre3.setTextColor(Color.parseColor("#FFDC5342"));
        tvPre3.setTextSize(12);
        tvPre3.setText(TextLookup.getString(context, "上一步"));
        tvPre3.setPadding(0, DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f), DensityUtils.dp2px(context, 13f));
        LinearLayout.LayoutParams lp33 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvPre3.setLayoutParams(lp33);
        tvPre3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExclusively(linearLayout1, linearLayout2, linearLayout3);
            }
        });
        tvPre3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExclusively(linearLayout2, linearLayout3, linearLayout1);
            }
        });

        TextView tvTip3 = new TextView(context);
        tvTip3.setTextColor(Color.parseColor("#ffffff"));
        tvTip3.setTextSize(12);
        tvTip3.setText(TextLookup.getString(context, "3,点击底部【使用此文件夹】完成授权"));

        ImageView close3 = new ImageView(context);
        close3.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        LinearLayout.LayoutParams lp333 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 13 dp left margin separates the close icon from the tip text.
        lp333.leftMargin = DensityUtils.dp2px(context, 13f);
        close3.setLayoutParams(lp333);
        close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideFloatWindow.this.close();
            }
        });

        linearLayout3.addView(tvPre3);
        linearLayout3.addView(tvTip3);
        linearLayout3.addView(close3);

        // Rows are added in step order; since only one is visible at a time, the horizontal layout
        // shows just that row.
        dragLayout.addView(linearLayout1);
        dragLayout.addView(linearLayout2);
        dragLayout.addView(linearLayout3);

        return dragLayout;
    }

}

/*
 * A send button that flips between child views, inflated from send_comment_btn, with slide
 * animations. State 1 disables it and posts resetRunnable, which 900 ms later returns it to state
 * 0 and enables it again. Each real state change calls showNext with animations for that
 * direction. Clicks on the whole animator go to the registered OnSendClickListener.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewAnimator;

import com.ixvofen.orun.R;

public class SendCommentButton extends ViewAnimator implements View.OnClickListener {

    // 这个Runnable中执行的是将按钮转换成0状态
    private Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            SendCommentButton.this.setCurrentState(0);
        }
    };

    private int state;

    private OnSendClickListener sendClickListener;

    public SendCommentButton(Context context) {
        super(context);
        initView();
    }

    public SendCommentButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.send_comment_btn, this, true);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.state = 0;
        // Attaching resets state to 0 and installs this view as its own click listener. Any click
        // listener set on it before attach is replaced by this forwarding one.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (this.sendClickListener != null) {
            this.sendClickListener.onSendClickListener(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending reset stops it from running on a detached view.
        removeCallbacks(this.resetRunnable);
    }

    public void setCurrentState(int state) {
        // A request for the current state does nothing, so no extra animation or reset is
        // scheduled.
        if (this.state != state) {
            this.state = state;
            if (this.state == 1) {
                setEnabled(false);
                postDelayed(this.resetRunnable, 900);
                setInAnimation(getContext(), R.anim.in_bottom_to_top);
                setOutAnimation(getContext(), R.anim.out_top_to_bottom);
            } else if (state == 0) {
                setEnabled(true);
                setInAnimation(getContext(), R.anim.in_top_to_bottom);
                setOutAnimation(getContext(), R.anim.out_down_to_top);
            }
            showNext();
        }
    }


    public void setOnSendClickListener(OnSendClickListener listener) {
        this.sendClickListener = listener;
    }


    public interface OnSendClickListener {
        void onSendClickListener(View v);
    }
}

package cn.gov.vallenor.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gov.vallenor.app.R;

public class VoiceCallActivity_ViewBinding implements Unbinder {
    private VoiceCallActivity target;

    private View viewMute;
    private View viewHandsFree;
    private View viewHangup;
    private View viewAnswer;
    private View viewRefuse;

    public VoiceCallActivity_ViewBinding(VoiceCallActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public VoiceCallActivity_ViewBinding(final VoiceCallActivity target, View source) {
        this.target = target;

        View view;
        target.callStateTextView = Utils.findRequiredViewAsType(source, R.id.voice_call_state, "field 'callStateTextView'", TextView.class);
        target.chronometer = Utils.findRequiredViewAsType(source, R.id.voice_chronometer, "field 'chronometer'", Chronometer.class);
        target.nickTextView = Utils.findRequiredViewAsType(source, R.id.voice_nick_name, "field 'nickTextView'", TextView.class);
        target.voiceControlLayout = Utils.findRequiredViewAsType(source, R.id.ll_voice_control, "field 'voiceControlLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.voice_mute, "field 'mute' and method 'onClick'");
        target.mute = Utils.castView(view, R.id.voice_mute, "field 'mute'", ImageView.class);
        viewMute = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.voice_hands_free, "field 'handsFree' and method 'onClick'");
        target.handsFree = Utils.castView(view, R.id.voice_hands_free, "field 'handsFree'", ImageView.class);
        viewHandsFree = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.comingBtnContainer = Utils.findRequiredViewAsType(source, R.id.voice_coming_call, "field 'comingBtnContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.voice_hangup_btn, "field 'hangupBtn' and method 'onClick'");
        target.hangupBtn = Utils.castView(view, R.id.voice_hangup_btn, "field 'hangupBtn'", Button.class);
        viewHangup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.voice_answer_btn, "field 'answerBtn' and method 'onClick'");
        target.answerBtn = Utils.castView(view, R.id.voice_answer_btn, "field 'answerBtn'", Button.class);
        viewAnswer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.voice_refuse_btn, "field 'refuseBtn' and method 'onClick'");
        target.refuseBtn = Utils.castView(view, R.id.voice_refuse_btn, "field 'refuseBtn'", Button.class);
        viewRefuse = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VoiceCallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.callStateTextView = null;
        target.chronometer = null;
        target.nickTextView = null;
        target.voiceControlLayout = null;
        target.mute = null;
        target.handsFree = null;
        target.comingBtnContainer = null;
        target.hangupBtn = null;
        target.answerBtn = null;
        target.refuseBtn = null;

        viewMute.setOnClickListener(null);
        viewMute = null;
        viewHandsFree.setOnClickListener(null);
        viewHandsFree = null;
        viewHangup.setOnClickListener(null);
        viewHangup = null;
        viewAnswer.setOnClickListener(null);
        viewAnswer = null;
        viewRefuse.setOnClickListener(null);
        viewRefuse = null;
    }
}

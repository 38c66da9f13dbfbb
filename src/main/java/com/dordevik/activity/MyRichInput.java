/*
 * A chat input bar with two modes, 文字 for typed text and 语音 for press-and-hold voice recording,
 * plus a photo button. updateMode swaps which controls are visible and opens or closes the soft
 * keyboard. Touches on the speak button move through ESpeakStatus, which relabels the button and
 * is mirrored to an optional RichInputHolder. Each recording writes to one reused file path.
 * Through the recorder's stop listener, onStop uses the elapsed time and the cancel flag to decide
 * whether to pass the file to RichInputListener.onUploadFile. The SendRunnable passed along later
 * builds and submits the Chat. Typed text goes straight to onSubmit, and photo results arrive
 * through a static callback on PhotoTakeActivity.
 */
package com.dordevik.activity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.FileHelper;
import com.dordevik.model.Chat;
import com.dordevik.myLawyers.PhotoTakeActivity;
import com.dordevik.myLawyers.R;
import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

public class MyRichInput extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * onTouch cycles the speak button through these states: DOWN gives 讲话中, MOVE gives 松开取消 or
     * 滑动取消 depending on finger height, and UP or CANCEL gives 未开始.
     */
    public static enum ESpeakStatus {
        未开始, 讲话中, 松开取消, 滑动取消
    }

    public interface RichInputHolder {
        void setStatus(ESpeakStatus status);
        void setVisible(boolean visible);
    }

    /**
     * Passed to the listener together with an upload. The subclasses built here read fileName when
     * run, so the receiver must set fileName before calling run.
     */
    public class SendRunnable implements Runnable {
        public boolean Result;
        public String fileName;

        @Override
        public void run() {

        }
    }

    public interface RichInputListener {
        void onSubmit(Chat chat);
        void onUploadFile(Chat.EMode mode, String fileName, SendRunnable runnable);
    }

    /**
     * Set in startRecord and cleared only in onStop; it keeps a second recording from starting
     * over the first.
     */
    private boolean isRecording = false;
    /**
     * Gates ACTION_MOVE handling, so moves before a DOWN or after an UP are ignored.
     */
    private boolean isPressed = false;
    /**
     * Reset on DOWN, set by MOVE, and read by onStop to drop the clip.
     */
    private boolean isCancel = false;

    private EditText txtMessage;
    private ImageView ivVoice;
    private ImageView ivPhoto;
    private ImageView ivText;
    private Button btnSend;
    private Button btnSpeak;

    private RichInputHolder richInputHolder;

    private Chat.EMode mode = Chat.EMode.文字;

    private RichInputListener richInputListener;

    public MyRichInput(Context context) {
        super(context);
        initView(null);
    }

    public MyRichInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    void initView(AttributeSet attrs) {


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_rich_input, this);

        txtMessage = (EditText)findViewById(R.id.txtRichInputMessage);
        ivVoice = (ImageView)findViewById(R.id.ivRichInputVoice);
        ivVoice.setOnClickListener(this);

        ivPhoto = (ImageView)findViewById(R.id.ivRichInputPhoto);
        ivPhoto.setOnClickListener(this);
        ivText = (ImageView)findViewById(R.id.ivRichInputText);
        ivText.setOnClickListener(this);

        btnSend = (Button)findViewById(R.id.btnRichInputSend);
        btnSend.setOnClickListener(this);

        btnSpeak = (Button)findViewById(R.id.btnRichInputSpeak);
        btnSpeak.setOnTouchListener(this);

        // In the editor preview no path is built, so voiceFileName stays null there.
        if (!isInEditMode()) {
            voiceFileName = EnvironmentHelper.getPath()
                    + EnvironmentHelper.getVoicePath()
                    + EnvironmentHelper.getVoiceTempFileName();

            FileHelper.createDirectory(EnvironmentHelper.getPath()
                    + EnvironmentHelper.getVoicePath());
        }

        updateMode(Chat.EMode.文字);

        // Assigns a static callback, so each newly constructed MyRichInput replaces the previous
        // one and becomes the receiver of photo results.
        PhotoTakeActivity.onReturn = new PhotoTakeActivity.onTakeListener() {
            @Override
            public void onTake(String fileName) {
                if (richInputListener != null) {
                    richInputListener.onUploadFile(Chat.EMode.图片, fileName, new SendRunnable() {
                        @Override
                        public void run() {
                            Chat consult = new Chat();
                            consult.Mode = Chat.EMode.图片;
                            consult.Content = this.fileName;
                            richInputListener.onSubmit(consult);
                        }
                    });
                }
            }
        };
    }

    public void reset() {
        updateMode(Chat.EMode.文字);
        txtMessage.setText("");

    }

    public String getText() {
        // Outside 文字 mode this returns an empty string, even if the field still holds text.
        return mode == Chat.EMode.文字 ? txtMessage.getText().toString() : "";
    }

    public void setText(String text) {
        txtMessage.setText(text);
    }

    /**
     * Every control is hidden first and only the ones for the new mode are shown again, so any
     * mode other than 文字 or 语音 leaves them all hidden. The holder is also hidden on every mode
     * change.
     */
    void updateMode(Chat.EMode mode) {
        this.mode = mode;

        ivVoice.setVisibility(View.GONE);
        ivPhoto.setVisibility(View.GONE);
        ivText.setVisibility(View.GONE);
        btnSpeak.setVisibility(View.GONE);
        txtMessage.setVisibility(View.GONE);

        if (richInputHolder != null) richInputHolder.setVisible(false);

        switch (mode) {
            case 文字:

                txtMessage.setEnabled(true);
                ivVoice.setVisibility(View.VISIBLE);
                ivPhoto.setVisibility(View.VISIBLE);
                txtMessage.setVisibility(View.VISIBLE);

                txtMessage.setFocusable(true);
                openInput();

                break;
            case 语音:
                txtMessage.clearFocus();

                ivPhoto.setVisibility(View.VISIBLE);
                ivText.setVisibility(View.VISIBLE);
                btnSpeak.setVisibility(View.VISIBLE);

                // The field is disabled in 语音 mode and re-enabled when 文字 mode returns.
                txtMessage.setEnabled(false);

                // Resets the button label and tells the holder the state before any touch.
                updateSpeakStatus(ESpeakStatus.未开始);
                closeInput();
                break;
        }

    }

    /**
     * The holder is told first, then the button label is set. 讲话中 and 滑动取消 use the same label
     * string.
     */
    void updateSpeakStatus(ESpeakStatus status) {
        if (richInputHolder != null) richInputHolder.setStatus(status);
        switch (status) {
            case 未开始:
                btnSpeak.setText("\u6309\u4f4f\u8bf4\u8bdd");
                break;
            case 讲话中:
                btnSpeak.setText("\u677e\u5f00\u7ed3\u675f");
                break;
            case 松开取消:
                btnSpeak.setText("\u677e\u5f00\u53d6\u6d88");
                break;
            case 滑动取消:
                btnSpeak.setText("\u677e\u5f00\u7ed3\u675f");
                break;
        }
    }

    void closeInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity. The keyboard is only hidden when some view currently
        // has focus.
        View focusView = ((Activity) (getContext())).getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    void openInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txtMessage, InputMethodManager.SHOW_FORCED);
    }

    public void setRichInputHolder(RichInputHolder richInputHolder) {
        // Re-applying the current mode brings the new holder into the matching state right away,
        // and it also re-runs the keyboard open or close.
        this.richInputHolder = richInputHolder;
        updateMode(mode);
    }

    public void setRichInputListener(RichInputListener richInputListener) {
        this.richInputListener = richInputListener;

    }

    // 录音

    private String voiceFileName;
    private MP3Recorder mRecorder = null;
    /**
     * Both values are milliseconds. startTime marks the last recording start, and voiceTime is set
     * by stopRecord.
     */
    private long startTime = 0;
    private double voiceTime = 0;
    void startRecord() {
        // 开始录音
        try {
            // startTime begins at 0, so the first press always passes. A press at 10 000 ms after
            // a start at 9 700 ms gives 300, which is below 500 and is ignored. isRecording then
            // stays false, so the matching release makes stopRecord do nothing.
            double timeOut = System.currentTimeMillis() - startTime;
            if (timeOut < 500) {
                return; // 点的过快
            }

            if (isRecording) return;

            isRecording = true;
            voiceTime = 0;
            startTime = System.currentTimeMillis();

            // Every recording reuses one path, so the previous clip is deleted first.
            FileHelper.delete(voiceFileName);

            // The recorder is created once, bound to that path, and reused for later recordings.
            // Its stop listener routes to onStop.
            if (mRecorder == null) {
                mRecorder = new MP3Recorder(new File(voiceFileName));
                mRecorder.setOnStopListener(new MP3Recorder.OnStopListener() {
                    @Override
                    public void onStop() {
                        MyRichInput.this.onStop();
                    }
                });
            }
            mRecorder.start();

        } catch (IOException e) {
            AppHelper.handleError(e);
        }
    }

    void stopRecord() {

        if (isRecording) {
            // The elapsed time is stored before stop so that onStop can read it.
            voiceTime = System.currentTimeMillis() - startTime;
            mRecorder.stop();
        }
    }

    void onOK() {
        // 发送问题
        if (txtMessage.getText().length() == 0) {
            AppHelper.showError("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (richInputListener != null) {
            Chat consult = new Chat();
            consult.Mode = mode;
            // Content carries the typed text only in 文字 mode; otherwise it is sent empty.
            if (mode == Chat.EMode.文字) consult.Content = txtMessage.getText().toString();
            else consult.Content = "";

            richInputListener.onSubmit(consult);
        }

        if (mode == Chat.EMode.文字) txtMessage.setText("");
    }

    /**
     * Cancelled clips and clips of one second or less are not sent: 900 ms becomes 0 whole
     * seconds and is dropped, 2500 ms is sent as 2.
     */
    public void onStop() {

        isRecording = false;

        // Example: 80 ms, or any cancelled clip, sends nothing. 150 ms passes this check but
        // becomes 0 whole seconds below and is dropped. 1000 ms becomes 1 and is sent.
        if (voiceTime <= 100 || isCancel) {
            // 录音时间太短，不发送
        }
        else {
            // 发送语音
            int voiceTime2 = (int) (voiceTime / 1000);
            if (voiceTime2 == 0) return;//忽略太短了
            if (richInputListener != null) {
                richInputListener.onUploadFile(Chat.EMode.语音, voiceFileName, new SendRunnable() {
                    @Override
                    public void run() {
                        // 发送消息
                        Chat consult = new Chat();
                        consult.Mode = Chat.EMode.语音;
                        consult.Content = fileName;
                        // The whole-second length computed above is captured for the message;
                        // fileName comes from the runnable's own field.
                        consult.VoiceTime = voiceTime2;

                        richInputListener.onSubmit(consult);
                    }
                });
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The photo button hides the keyboard before opening PhotoTakeActivity; the icon buttons
        // switch mode; send goes through onOK.
        switch (v.getId()) {
            case R.id.ivRichInputPhoto:
                closeInput();

                PhotoTakeActivity.start((Activity) getContext(), false, 800, 600);
                break;
            case R.id.ivRichInputVoice:
                updateMode(Chat.EMode.语音);
                break;
            case R.id.ivRichInputText:
                updateMode(Chat.EMode.文字);
                break;
            case R.id.btnRichInputSend:
                onOK();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.btnRichInputSpeak) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    isPressed = true;
                    isCancel = false;

                    updateSpeakStatus(ESpeakStatus.讲话中);

                    event.setAction(MotionEvent.ACTION_MOVE);// 动作改变，才接受到
                    startRecord();

                    break;
                }

                case MotionEvent.ACTION_UP: // 不是快速滑动时
                case MotionEvent.ACTION_CANCEL: // 快速滑动后 收到CANCEL
                {
                    isPressed = false;

                    updateSpeakStatus(ESpeakStatus.未开始);

                    // A slide-up cancel stops the recorder too; onStop then drops the clip.
                    stopRecord();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (!isPressed) break;

                    float y = event.getRawY();

                    // The screen-space raw Y is compared with this view's Y in its parent. A
                    // finger more than 20 px above that line marks the clip as cancelled, and
                    // moving back below clears the cancel.
                    if (y < this.getY() - 20) { // 上方取消
                        updateSpeakStatus(ESpeakStatus.松开取消);
                        isCancel = true;
                    } else {
                        updateSpeakStatus(ESpeakStatus.滑动取消);
                        isCancel = false;
                    }
                    break;
                }

            }
        }
        return true;
    }
}

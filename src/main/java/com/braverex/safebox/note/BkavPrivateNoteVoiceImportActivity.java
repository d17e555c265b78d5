package com.braverex.safebox.note;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import unnamed.RecordHandler;
import unnamed.RecordImageClickListener;
import unnamed.RecordTimerTask;
import unnamed.LogUtils;
import unnamed.R;

public class BkavPrivateNoteVoiceImportActivity extends Activity {
    ImageView recordImage;
    EditText titleInput;
    TextView titleView;
    public TextView timeView;
    private MediaRecorder recorder = null;
    Timer timer;
    public Handler handler;
    public int status = 0;
    public int elapsed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.note_voicerecord_import);

        recordImage = (ImageView) findViewById(R.id.note_record_image);
        titleInput = (EditText) findViewById(R.id.et_note_record_title);
        titleView = (TextView) findViewById(R.id.note_record_title);
        timeView = (TextView) findViewById(R.id.note_record_time);
        recordImage.setOnClickListener(new RecordImageClickListener(this));
        handler = new RecordHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes away is stopped as a tap would stop it.
        if (status == 1) {
            stopRecording(this);
            status = 0;
        }
        super.onDestroy();
    }

    /**
     * Resets the counter before the timer starts, so each recording counts from zero. Every start
     * writes to the same temporary file, so a new recording replaces the last one. Returns false,
     * with nothing started, when the recorder cannot be prepared.
     */
    public static boolean startRecording(BkavPrivateNoteVoiceImportActivity ctx) {
        ctx.elapsed = 0;
        String recFile = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/.bsbtempfile/voicetemp.3gp";
        new File(recFile).getParentFile().mkdirs();
        ctx.recorder = new MediaRecorder();
        ctx.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        ctx.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        ctx.recorder.setOutputFile(recFile);
        ctx.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            ctx.recorder.prepare();
        } catch (IOException e) {
            ctx.recorder.release();
            ctx.recorder = null;
            return false;
        }
        // start() is only valid after prepare(). The timer is created only after recording has
        // begun.
        ctx.recorder.start();
        ctx.timer = new Timer();
        TimerTask task = new RecordTimerTask(ctx);
        // Fires every 1000 ms with no initial delay, so the first tick runs right away.
        ctx.timer.scheduleAtFixedRate(task, 0, 1000);
        return true;
    }

    /**
     * Call only after startRecording has returned true. The recorder and timer are both used here
     * and would be null otherwise.
     */
    static public void stopRecording(BkavPrivateNoteVoiceImportActivity ctx) {
        ctx.recorder.stop();
        ctx.recorder.release();
        // Cleared so a later startRecording builds a new recorder instead of reusing the released
        // one.
        ctx.recorder = null;
        ctx.timer.cancel();
    }

    /**
     * Formats as hours:minutes:seconds, keeping only the remainder in each lower unit. For
     * example, 3723000 ms gives "01:02:03". Hours are not capped, so 100 hours prints as
     * "100:00:00".
     */
    static public String formatDuration(long millis) {
        return  String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }
}

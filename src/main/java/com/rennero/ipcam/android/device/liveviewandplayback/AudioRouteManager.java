/*
 * Switches the device into two-way voice mode over the loudspeaker and later puts it back.
 * enableSpeakerCommunication takes audio focus for voice communication on API 26+, sets
 * MODE_IN_COMMUNICATION, routes to a built-in speaker or earpiece on API 31+ and turns the
 * speakerphone on. restoreSystemAudio undoes these steps in reverse order. Both methods are
 * synchronized on the single shared instance, and isCommunicationModeActive turns a restore with
 * no prior enable into a no-op.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class AudioRouteManager  {
    /**
     * Declared volatile so the double-checked read in getInstance sees a fully built object.
     */
    private static volatile AudioRouteManager instance;
    private final AudioManager audioManager;
    private boolean isCommunicationModeActive = false;
    private AudioFocusRequest focusRequest;

    private AudioRouteManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the context from the first call is used; later calls get the same instance whatever
     * context they pass.
     */
    public static AudioRouteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioRouteManager.class) {
                if (instance == null) {
                    instance = new AudioRouteManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void enableSpeakerCommunication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Kept in the field so restoreSystemAudio can abandon exactly this request.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setOnAudioFocusChangeListener(focusChange -> {
                        // The focus listener only logs; it neither pauses nor reroutes audio.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            Log.w("aaaa", "Focus lost permanently");
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            Log.d("aaaa", "Focus lost transiently, will resume");
                        }
                    })
                    .setWillPauseWhenDucked(false)
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        }
        // 设置为通信模式
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);



        // Android 12+ 选择内置扬声器或听筒设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
            for (AudioDeviceInfo device : devices) {
                Log.d("echoCancel","Type=" + device.getType()
                        + ", Name=" + device.getProductName()
                        + ", Id=" + device.getId());

                // Picks the first built-in speaker or earpiece in the order the system lists them.
                // If neither is present, the route is left unchanged.
                if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                        || device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    audioManager.setCommunicationDevice(device);
                    break;
                }
            }
        }
        audioManager.setSpeakerphoneOn(true);
        isCommunicationModeActive = true;
        Log.d("aaaa", "Speaker communication mode enabled");
    }

    public synchronized void restoreSystemAudio() {
        if (!isCommunicationModeActive) return;



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice();
        }
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Below API 26, or when no request is held, it falls back to the legacy abandonAudioFocus
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        } else {
            audioManager.abandonAudioFocus(null);
        }

        isCommunicationModeActive = false;
        Log.d("aaaa", "System audio restored");
    }


}

/*
 * Hosts a chat screen: it reads the session account and an optional customization from the
 * launching Intent, installs the fragment the subclass supplies, and passes back presses and
 * activity results to it. When the subclass enables it, a proximity sensor listener is registered
 * in onResume and removed in onPause. The listener switches audio between earpiece and the user's
 * preferred output and drives a proximity wake lock. The screen turns off only while
 * isAudioPlaying (set through onAudioPlaying) and isPickingUp (set by the sensor) are both true,
 * and either event can release the lock.
 */
package com.rentevio.android.nim.uikit.business.session.activity

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.PowerManager
import android.view.KeyEvent

import com.rentevio.android.nim.emoji.PassportEmoticonManager
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.api.model.session.SessionCustomization
import com.rentevio.android.nim.uikit.business.preference.UserPreferences
import com.rentevio.android.nim.uikit.business.session.audio.MessageAudioControl
import com.rentevio.android.nim.uikit.business.session.fragment.MessageFragment
import com.rentevio.android.nim.uikit.common.activity.UIKotlin
import com.rentevio.android.nim.uikit.common.util.AndroidBug5497Workaround
import com.rentevio.android.utils.LogUtils

/**
 * 聊天界面基类 Activity
 *
 * 用于显示聊天界面，加载聊天界面 Fragment
 * 请开发者继承此类并注册。
 */
abstract class BaseMessageActivity : UIKotlin() {
    /**
     * Taken from the "account" extra; it is null when that extra is missing.
     */
    protected var sessionId: String? = null
    /**
     * Written only by onAudioPlaying; lockScreen requires it to be true.
     */
    private var isAudioPlaying = false
    /**
     * Written by the sensor listener; true means something is close to the sensor.
     */
    private var isPickingUp = false
    /**
     * Read from the "customization" extra; it also receives activity results.
     */
    private var customization: SessionCustomization? = null

    // sensor
    private var sensorManager: SensorManager? = null
    /**
     * Null when sensors are disabled or the device has no proximity sensor; in either case the
     * listener is never registered.
     */
    private var proximitySensor: Sensor? = null
    /**
     * Created only in initSensor, so it stays null when enableSensor() returns false, and
     * lockScreen and wakeScreen then do nothing.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    private var androidBug5497Workaround: AndroidBug5497Workaround? = null

    // modules
    var messageFragment: MessageFragment? = null

    // 聊天界面是否可以获得 sensor 的总开关(是否使用距离感应器)
    protected abstract fun enableSensor(): Boolean

    /**
     * initViewData casts the result of switchContent to MessageFragment, so this must return one.
     */
    protected abstract fun fragment(): MessageFragment

    override fun touchOutsideHideKeyboard(): Boolean {
        return false
    }

    /**
     * parseIntent runs first so that sessionId and customization are set before fragment() is
     * called and the fragment is installed.
     */
    override fun initViewData() {
        parseIntent()

        // Passports held by the global callback are cleared on entry and again in onDestroy.
        if (NimUIKit.getOptions().customCallback != null) {
            NimUIKit.getOptions().customCallback.clearPassports()
        }

        messageFragment = switchContent(fragment()) as MessageFragment

        if (enableSensor()) {
            initSensor()
        }

        //解决键盘挡住btn_post bar问题
        androidBug5497Workaround = AndroidBug5497Workaround.assistActivity(this)
                .setKeyboardStateCallback(object : AndroidBug5497Workaround.KeyboardStateCallback {
                    // The keyboard callbacks only change the input bar background; the fragment
                    // and its panel may be null, hence the safe calls.
                    override fun visible() {
                        messageFragment?.inputPanel?.setMessageInputBarBackground(true)
                    }

                    override fun hidden() {
                        messageFragment?.inputPanel?.setMessageInputBarBackground(false)
                    }
                })

        PassportEmoticonManager.getEmoticons(this)
    }

    override fun onResume() {
        super.onResume()
        // sensorManager is set only when sensors are enabled, and proximitySensor can still be
        // null, so both are checked.
        if (sensorManager != null && proximitySensor != null) {
            sensorManager?.registerListener(sensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering on pause stops sensor readings and wake lock changes while the screen is
        // not in front.
        if (sensorManager != null && proximitySensor != null) {
            sensorManager?.unregisterListener(sensorEventListener)
        }
    }

    override fun onBackPressed() {
        // The fragment gets the first chance; a true result means it handled the press and the
        // activity stays open.
        if (messageFragment != null) {
            if (messageFragment!!.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result is delivered to the fragment first, then to the customization if one was
        // passed in.
        if (messageFragment != null) {
            messageFragment?.onActivityResult(requestCode, resultCode, data)
        }

        if (customization != null) {
            customization!!.onActivityResult(this@BaseMessageActivity, requestCode, resultCode, data)
        }
    }

    private fun parseIntent() {
        val intent = intent

        sessionId = intent.getStringExtra("account")

        // as? yields null instead of throwing when the extra is missing or has another type.
        customization = intent.getSerializableExtra("customization") as? SessionCustomization
    }

    // 距离感应器变化时触发，贴近时切换为听筒播放并锁屏，离开时恢复
    private val sensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val v = event.values[0]
            // Example: with maximumRange 5.0, a reading of 0.0 gives true (near) and a reading of
            // 5.0 gives false (far).
            isPickingUp = v < event.sensor.maximumRange

            if (isPickingUp) {
                // When the phone is near, the earpiece is forced regardless of the saved
                // preference.
                val earPhoneMode = true
                // 如果当前正在播放,听筒模式使能,初始化听筒模式，设置Mode为MODE_IN_CALL，听筒播放
                MessageAudioControl.getInstance(baseContext).setEarPhoneModeEnable(earPhoneMode)
                lockScreen()
            } else {
                // When the phone moves away, the user's saved preference is restored instead of
                // the speaker being forced.
                val earPhoneMode = UserPreferences.isEarPhoneModeEnable()
                // 非听筒模式设置Mode为MODE_NORMAL才能用扬声器
                MessageAudioControl.getInstance(baseContext).setEarPhoneModeEnable(earPhoneMode)
                wakeScreen()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }
    }

    /**
     * 语音播放状态变化时，锁屏或解除锁屏
     */
    fun onAudioPlaying(isAudioPlaying: Boolean) {
        // The flag is stored before lockScreen is called because lockScreen reads it.
        this.isAudioPlaying = isAudioPlaying
        if (isAudioPlaying) {
            lockScreen()
        } else {
            wakeScreen()
        }
    }

    // 锁屏
    private fun lockScreen() {
        // 如果没有使用距离感应器(逻辑需要)，则不锁屏
        if (wakeLock == null) {
            LogUtils.i(" No PROXIMITY_SCREEN_OFF_WAKE_LOCK")
            return
        }
        // 如果不处于贴近播放状态，则不锁屏
        if (!isAudioPlaying || !isPickingUp) {
            return
        }
        // The lock is acquired only when it is not already held, so repeated near readings do not
        // stack acquisitions.
        if (!wakeLock!!.isHeld) {
            if (wakeLock != null) {
                wakeLock!!.acquire()
            }
        }
    }

    // 解除锁定
    private fun wakeScreen() {
        if (wakeLock == null) {
            return
        }

        // Turning off reference counting lets a single release free the lock after any number of
        // acquires; any exception from release is ignored.
        if (wakeLock!!.isHeld) {
            try {
                if (wakeLock != null) {
                    wakeLock!!.setReferenceCounted(false)
                }
                if (wakeLock != null) {
                    wakeLock!!.release()
                }
            } catch (e: Exception) {
                // 释放失败时忽略
            }

        }
    }

    // 初始化距离感应器
    private fun initSensor() {
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)

        // 用于贴近时关闭屏幕
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // With this lock held, the system turns the screen off while the proximity sensor reports
        // near.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Both volume keys always adjust the music stream and return true, so the default key
            // handling is skipped.
            KeyEvent.KEYCODE_VOLUME_UP -> {
                val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_PLAY_SOUND or AudioManager.FLAG_SHOW_UI)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val am2 = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                am2.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_PLAY_SOUND or AudioManager.FLAG_SHOW_UI)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Any held lock is released so the screen does not stay under proximity control after the
        // activity is destroyed.
        if (wakeLock != null && wakeLock!!.isHeld()) {
            wakeLock!!.setReferenceCounted(false)
            wakeLock!!.release()
        }

        if (NimUIKit.getOptions().customCallback != null) {
            NimUIKit.getOptions().customCallback.clearPassports()
        }
    }
}

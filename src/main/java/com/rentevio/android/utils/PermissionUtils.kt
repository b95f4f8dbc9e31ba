/*
 * Wraps Android runtime-permission requests for the app's features in one shared flow. Each
 * request method returns early when the activity is no longer live, and calls success at once if
 * every permission in its set is already granted. Otherwise it shows a PermissionTipsDialog whose
 * second callback runs a PermissionX request. Results come back through the caller's success
 * lambda or through fail(Boolean), where true means at least one permission can no longer be
 * prompted for and must be enabled in system settings. The *PermissionError factories build fail
 * handlers that turn that true into a dialog leading to the app's settings page, and the
 * permission sets come from Permission's companion, fixed per SDK level.
 */
package com.rentevio.android.utils

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.dialog.ConfirmDialog
import com.rentevio.android.ui.dialog.PermissionTipsDialog
import com.permissionx.guolindev.PermissionX

/**
 *说明: 权限工具类
 */
object PermissionUtils {

    /**
     * 申请闪屏权限,存储、电话权限
     * @param activity fragmentActivity
     * @param success lambda，权限通过回调
     * @param fail lambda，权限不通过回调，参数为是否拒绝且不在提示，true需要手动打开权限
     */
    fun splashPermission(activity: FragmentActivity, success: () -> Unit, fail: (Boolean) -> Unit) {
        // If the activity is not live, neither success nor fail is called, so callers get no
        // callback at all.
        if (!AppUtils.isActivityIsLive(activity)) {
            return
        }
        // Permission.splash already holds the SDK-specific set; it is copied to an array because
        // isGranted and hasAlwaysDeniedPermission take arrays.
        val permissions = Permission.splash.toTypedArray()
        // All-or-nothing check: one missing permission in the set sends the flow to the tips
        // dialog, even if the others are granted.
        if (isGranted(activity, permissions)) {
            success()
        } else {
            // The first callback reports fail(false), so an error handler built by the
            // *PermissionError factories shows nothing for it; the second callback starts the
            // system request.
            PermissionTipsDialog.showDialog(
                activity,
                "1.岛需要获取你设备的存储和媒体权限，用以开启图片和视频的浏览和发布功能；\n" +
                        "2.岛需要获取你的设备和移动网络信息，用以开启一键登陆功能；\n如你同意请轻触下方“好的”提供对应权限。",
                false,
                { fail(false) },
                {
                    //申请
                    PermissionX.init(activity)
                        .permissions(Permission.splash)
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted && grantedList.isNotEmpty()) { //允许权限
                                // PathUtils.initIsLandFileDirctory runs before success on every
                                // fully granted path here, so code in success can rely on it
                                // having run.
                                PathUtils.initIsLandFileDirctory()
                                success()
                            } else { //拒绝权限
                                // On denial the whole splash set is checked again; a single
                                // permission that is still denied and has no rationale to show
                                // turns the argument into true.
                                fail(hasAlwaysDeniedPermission(activity, Permission.splash.toTypedArray()))
                            }
                        }
                }
            )
        }
    }

    /**
     * 申请手动登陆权限,存储、电话权限,用于主动点击手动登陆
     * @param activity fragmentActivity
     * @param success lambda，权限通过回调
     * @param fail lambda，权限不通过回调，参数为是否拒绝且不在提示，true需要手动打开权限
     */
    fun loginPermission(activity: FragmentActivity, success: () -> Unit, fail: (Boolean) -> Unit) {
        // Same flow as splashPermission but with the smaller login set, so the tips text mentions
        // storage even where Permission.login holds only the phone-state permission.
        if (!AppUtils.isActivityIsLive(activity)) {
            return
        }
        // The same array is used for the grant check, the request and the always-denied check, so
        // all three see the same set.
        val permissions = Permission.login.toTypedArray()
        if (isGranted(activity, permissions)) {
            success()
        } else {
            PermissionTipsDialog.showDialog(
                activity,
                "1.岛需要获取你设备的存储和媒体权限，用以开启图片和视频的浏览和发布功能；\n" +
                        "2.岛需要获取你的设备和移动网络信息，用以开启一键登陆功能；\n如你同意请轻触下方“好的”提供对应权限。",
                false,
                { fail(false) },
                {
                    //申请
                    PermissionX.init(activity)
                        .permissions(*permissions)
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted && grantedList.isNotEmpty()) { //允许权限
                                PathUtils.initIsLandFileDirctory()
                                success()
                            } else { //拒绝权限
                                // Passing the requested array means, for example, that a denied
                                // WRITE_EXTERNAL_STORAGE on an older SDK can make this true while
                                // READ_PHONE_STATE was granted.
                                fail(hasAlwaysDeniedPermission(activity, permissions))
                            }
                        }
                }
            )
        }
    }

    /**
     * 申请位置权限
     * @param activity fragmentActivity
     * @param success lambda，权限通过回调
     * @param fail lambda，权限不通过回调，参数为是否拒绝且不在提示，true需要手动打开权限
     */
    fun locationPermission(activity: FragmentActivity, success: () -> Unit, fail: (Boolean) -> Unit) {
        // Success here needs only the foreground location pair; background location is requested
        // as an extra but is not required for success.
        if (!AppUtils.isActivityIsLive(activity)) {
            return
        }
        // A new mutable list is built instead of using Permission.location directly, because
        // ACCESS_BACKGROUND_LOCATION is added below and the shared companion list must stay
        // unchanged.
        val permissions = mutableListOf<String>().apply {
            addAll(Permission.location)
        }
        // The grant check runs before background location is added, so a user who already granted
        // fine and coarse location gets success without any prompt.
        if (isGranted(activity, permissions.toTypedArray())) {
            success()
        } else {
            //Android10及以上需要额外动态申请后台定位权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
            // From here the request list holds two permissions below Android 10 and three from
            // Android 10 up.
            PermissionTipsDialog.showDialog(
                activity,
                "岛需要获取你设备的地理位置，用以开启位置标记功能；\n如你同意请轻触下方“好的”提供对应权限。",
                false,
                { fail(false) },
                {
                    //申请
                    PermissionX.init(activity)
                        .permissions(permissions)
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted && grantedList.isNotEmpty()) { //允许权限
                                // Both checks on this line must hold; an empty grantedList with
                                // allGranted true still falls through to the denial branch.
                                success()
                            } else { //拒绝权限
                                // Example on Android 10+: the user grants fine and coarse location
                                // but refuses background; allGranted is false, yet grantedList
                                // contains both foreground permissions, so success is still
                                // called.
                                val granted = grantedList.containsAll(Permission.location)
                                if (granted) {
                                    //地理定位权限是允许的
                                    success()
                                } else {
                                    // The always-denied check covers only the foreground location
                                    // permissions, since background location is not requested
                                    // while a foreground one is refused.
                                    fail(hasAlwaysDeniedPermission(activity, Permission.location.toTypedArray()))
                                }
                            }
                        }
                }
            )
        }
    }

    /**
     * 申请存储权限
     * @param activity fragmentActivity
     * @param success lambda，权限通过回调
     * @param fail lambda，权限不通过回调，参数为是否拒绝且不在提示，true需要手动打开权限
     *
     *  存储权限、电话权限名词定义：
     *  全部权限：Android13中分为多种细分权限，例如图片、视频、音频，低版本Android中为统一的存储权限，如有部分权限则为申请全部权限
     *  部分权限：Android13中分为多种细分权限，仅申请其中部分细分权限，例如仅申请图片权限，低版本Android中为统一的存储权限，如有部分权限则为申请全部权限
     */
    fun storagePermission(activity: FragmentActivity, success: () -> Unit, fail: (Boolean) -> Unit) {
        // Shared by galleryPermission, so both features use the same dialog text, the same
        // permissions and the same toasts.
        if (!AppUtils.isActivityIsLive(activity)) {
            return
        }
        // From SDK 33 this holds READ_MEDIA_IMAGES and READ_MEDIA_VIDEO; below it holds the read
        // and write external-storage pair.
        val permissions = Permission.storage.toTypedArray()
        if (isGranted(activity, permissions)) {
            success()
        } else {
            PermissionTipsDialog.showDialog(
                activity,
                "岛需要获取你设备的存储和媒体权限，用以开启图片和视频的浏览和发布功能；\n如你同意请轻触下方“好的”提供对应权限。",
                false,
                { fail(false) },
                {
                    //申请
                    PermissionX.init(activity)
                        .permissions(*permissions)
                        .request { allGranted, grantedList, deniedList ->
                            Log.e("相册权限申请", "allGranted:$allGranted,grantedList:$grantedList")
                            // Unlike the other request methods, this branch also shows a long
                            // toast before calling PathUtils and success.
                            if (allGranted && grantedList.isNotEmpty()) { //允许权限
                                Toast.makeText(activity, "所有申请的权限都已通过", Toast.LENGTH_LONG).show()
                                Log.e("相册权限申请", "权限申请成功")
                                PathUtils.initIsLandFileDirctory()
                                success()
                            } else { //拒绝权限
                                // Computed before the toast so the same value is logged and then
                                // passed to fail.
                                val always = hasAlwaysDeniedPermission(activity, permissions)
                                Log.e("相册权限申请", "权限申请失败: $always")
                                // deniedList comes from PermissionX and is shown as the list's
                                // string form inside the toast text.
                                Toast.makeText(activity, "您拒绝了如下权限：$deniedList", Toast.LENGTH_LONG).show()
                                fail(always)
                            }
                        }
                }
            )
        }
    }

    /**
     * 申请相册权限
     * @param activity fragmentActivity
     * @param success lambda，权限通过回调
     * @param fail lambda，权限不通过回调，参数为是否拒绝且不在提示，true需要手动打开权限
     */
    fun galleryPermission(activity: FragmentActivity, success: () -> Unit, fail: (Boolean) -> Unit) {
        // 相册权限申请为获取图片、视频权限，与申请存储权限一致
        storagePermission(activity, success, fail)
    }

    /**
     * 申请相机权限
     * @param activity fragmentActivity
     * @param success lambda，权限通过回调
     * @param fail lambda，权限不通过回调，参数为是否拒绝且不在提示，true需要手动打开权限
     */
    fun cameraPermission(activity: FragmentActivity, success: () -> Unit, fail: (Boolean) -> Unit) {
        // Camera access is bundled with storage: on SDK 33+ the set adds the image and video media
        // permissions, below it the external-storage pair, so denying storage alone also fails
        // this call.
        if (!AppUtils.isActivityIsLive(activity)) {
            return
        }
        val permissions = Permission.camera.toTypedArray()
        if (isGranted(activity, permissions)) {
            success()
        } else {
            PermissionTipsDialog.showDialog(
                activity,
                "岛需要获取你设备的相机权限，用以开启拍摄功能；\n如你同意请轻触下方“好的”提供对应权限。",
                false,
                { fail(false) },
                {
                    //申请
                    PermissionX.init(activity)
                        .permissions(* permissions)
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted && grantedList.isNotEmpty()) { //允许权限
                                PathUtils.initIsLandFileDirctory()
                                success()
                            } else { //拒绝权限
                                // The check covers the whole camera set, so a permanently refused
                                // storage permission yields true even if the camera itself was
                                // allowed.
                                fail(hasAlwaysDeniedPermission(activity, permissions))
                            }
                        }
                }
            )
        }
    }

    /**
     * 申请音频权限
     * @param activity fragmentActivity
     * @param success lambda，权限通过回调
     * @param fail lambda，权限不通过回调，参数为是否拒绝且不在提示，true需要手动打开权限
     */
    fun audioPermission(activity: FragmentActivity, success: () -> Unit, fail: (Boolean) -> Unit) {
        // The audio set includes MODIFY_AUDIO_SETTINGS, RECORD_AUDIO and a storage or media-audio
        // permission; every one must be granted for success.
        if (!AppUtils.isActivityIsLive(activity)) {
            return
        }
        val permissions = Permission.audio.toTypedArray()
        if (isGranted(activity, permissions)) {
            success()
        } else {
            PermissionTipsDialog.showDialog(
                activity,
                "1.岛需要获取你设备的音频权限，用以开启语音收发功能；\n2.岛需要获取你设备的存储和媒体权限，用以缓存语音文件；\n如你同意请轻触下方“好的”提供对应权限。",
                false,
                { fail(false) },
                {
                    //申请
                    PermissionX.init(activity)
                        .permissions(* permissions)
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted && grantedList.isNotEmpty()) { //允许权限
                                PathUtils.initIsLandFileDirctory()
                                success()
                            } else { //拒绝权限
                                fail(hasAlwaysDeniedPermission(activity, permissions))
                            }
                        }
                }
            )
        }
    }

    /**
     * 申请进入房间权限
     * @param activity fragmentActivity
     * @param isFull 是否为全麦权限，全麦则需要额外增加录制语音权限
     * @param before 弹出权限提示dialog或电量优化白名单dialog前回调before(false)
     * @param success lambda，权限通过回调
     * @param fail lambda，权限不通过回调，参数为是否拒绝且不在提示，true需要手动打开权限
     */
    fun clubRoomPermission(
        activity: FragmentActivity,
        isFull: Boolean,
        before: (Boolean) -> Unit = {},
        success: () -> Unit,
        fail: (Boolean) -> Unit
    ) {
        // Returns without calling before, success or fail when the activity is gone.
        if (!AppUtils.isActivityIsLive(activity)) return
        // isFull picks the set with RECORD_AUDIO; the base set has no recording permission, so the
        // two sets differ only by that entry.
        val permissions: Array<String> = if (isFull) {
            Permission.clubRoomFull
        } else {
            Permission.clubRoomBase
        }.toTypedArray()
        // The branches are inverted compared with the other methods: the already-granted case is
        // the else at the end.
        if (!isGranted(activity, permissions)) {
            // before(false) is called before the tips dialog appears, letting the caller react
            // before any dialog is shown.
            before(false)
            // The dialog text lists three items when isFull is true and two otherwise, matching
            // the presence of RECORD_AUDIO in the set.
            val content = if (isFull) {
                "1.岛需要获取你设备的声音服务权限 ，用以控制声音大小；\n" +
                        "2.岛需要获取你设备的音频权限，用以开启语音收发功能；\n" +
                        "3.岛需要获取你设备的存储和媒体权限，用以开启图片和视频的浏览和发布功能；\n如你同意请轻触下方“好的”提供对应权限。"
            } else {
                "1.岛需要获取你设备的声音服务权限 ，用以控制声音大小；\n" +
                        "2.岛需要获取你设备的存储和媒体权限，用以开启图片和视频的浏览和发布功能；\n如你同意请轻触下方“好的”提供对应权限。"
            }
            // The same two-callback pattern as above: fail(false) from the first callback, the
            // PermissionX request from the second.
            PermissionTipsDialog.showDialog(
                activity,
                content,
                false,
                { fail(false) },
                {
                    //申请
                    PermissionX.init(activity)
                        .permissions(* permissions)
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted && grantedList.isNotEmpty()) {
                                // On this granted path, PathUtils runs before the
                                // battery-optimization check, so it runs whether or not the
                                // battery prompt follows.
                                PathUtils.initIsLandFileDirctory()
                                //添加电量非优化弹窗,首先可以not永不提示，然后可以跳转系统
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // 以下情况不弹出电池优化弹窗
                                    // 1.不再提示
                                    // 2.当前为白名单
                                    if (DbHelper.isTipIgnoringBatteryOptimizations && !AppUtils
                                            .isIgnoringBatteryOptimizations()
                                    ) {
                                        // This is the second before(false) in one call when the
                                        // tips dialog was shown, so the caller may receive it
                                        // twice.
                                        before(false)
                                        // The flag is cleared before the request is made, so the
                                        // battery prompt is offered at most once while DbHelper
                                        // keeps this value.
                                        DbHelper.isTipIgnoringBatteryOptimizations = false
                                        AppUtils.requestIgnoreBatteryOptimizations()
                                        // Calls success once the battery prompt has been started,
                                        // then returns.
                                        success()
                                        // Leaves the request callback only; without it, success
                                        // would run a second time on the line below.
                                        return@request
                                    }
                                }
                                // Reached on SDK below M, or when the flag is already false, or
                                // when the app is already ignoring battery optimizations.
                                success()
                            } else {
                                // The array checked is the one chosen by isFull, so RECORD_AUDIO
                                // counts only for the full set.
                                fail(hasAlwaysDeniedPermission(activity, permissions))
                            }
                        }
                }
            )
        } else {
            // The already-granted path skips before, the tips dialog and the battery-optimization
            // prompt entirely.
            success()
        }
    }

    /**
     * 存储权限未申请成功
     */
    fun storagePermissionError(context: Context) = { showHint: Boolean ->
        if (showHint) {
            // Each of these factories returns a (Boolean) -> Unit that fits a fail parameter;
            // false, including the fail(false) sent by the tips dialog's first callback, shows
            // nothing.
            showOpenPermissionDialog(
                context,
                ResourceUtils.getString(R.string.permission_storage_title),
                ResourceUtils.getString(R.string.permission_storage_message)
            )
        }
    }

    /**
     * 相册权限未申请成功
     */
    fun galleryPermissionError(context: Context) = { showHint: Boolean ->
        if (showHint) {
            showOpenPermissionDialog(
                context,
                ResourceUtils.getString(R.string.permission_gallery_title),
                ResourceUtils.getString(R.string.permission_gallery_message)
            )
        }
    }

    /**
     * 相机权限未申请成功
     */
    fun cameraPermissionError(context: Context) = { showHint: Boolean ->
        if (showHint) {
            showOpenPermissionDialog(
                context,
                ResourceUtils.getString(R.string.permission_camera_title),
                ResourceUtils.getString(R.string.permission_camera_message)
            )
        }
    }

    /**
     * 保存图片权限未申请成功
     */
    fun saveImagePermissionError(context: Context) = { showHint: Boolean ->
        if (showHint) {
            showOpenPermissionDialog(
                context,
                ResourceUtils.getString(R.string.permission_save_title),
                ResourceUtils.getString(R.string.permission_save_image_message)
            )
        }
    }

    /**
     * 保存视频权限未申请成功
     */
    fun saveVideoPermissionError(context: Context) = { showHint: Boolean ->
        if (showHint) {
            showOpenPermissionDialog(
                context,
                ResourceUtils.getString(R.string.permission_save_title),
                ResourceUtils.getString(R.string.permission_save_video_message)
            )
        }
    }

    /**
     * 音频权限未申请成功
     */
    fun saveAudioPermissionError(context: Context) = { showHint: Boolean ->
        if (showHint) {
            showOpenPermissionDialog(
                context,
                ResourceUtils.getString(R.string.permission_audio_title),
                ResourceUtils.getString(R.string.permission_audio_message)
            )
        }
    }

    /**
     * 俱乐部房间权限未申请成功
     */
    fun clubRoomPermissionError(context: Context) = { showHint: Boolean ->
        if (showHint) {
            showOpenPermissionDialog(
                context,
                ResourceUtils.getString(R.string.permission_club_room_title),
                ResourceUtils.getString(R.string.permission_club_room_message)
            )
        }
    }

    /**
     * 地理位置权限未申请成功
     */
    fun locationPermissionError(context: Context) = { showHint: Boolean ->
        if (showHint) {
            showOpenPermissionDialog(
                context,
                ResourceUtils.getString(R.string.permission_location_title),
                ResourceUtils.getString(R.string.permission_location_message)
            )
        }
    }

    /**
     * 是否允许一组权限
     */
    fun isGranted(activity: Activity, permissions: Array<String>): Boolean {
        // Stops at the first permission that is not granted; an empty array returns true without
        // any check.
        for (permission in permissions) {
            if (!isGranted(activity, permission)) {
                return false
            }
        }
        return true
    }

    /**
     * 是否允许某权限
     */
    fun isGranted(activity: Activity, permission: String): Boolean {
        // Delegates to PermissionX, while hasAlwaysDeniedPermission checks the platform directly
        // through ContextCompat.
        return PermissionX.isGranted(activity, permission)
    }

    /**
     * 是否有一个或多个是始终拒绝的权限
     */
    fun hasAlwaysDeniedPermission(activity: Activity, permissions: Array<String>): Boolean {
        // Callers here invoke this only after a PermissionX request has returned; at that point a
        // still-denied permission with no rationale to show means the system will not show its
        // prompt again.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Granted permissions are skipped by the check above, so only denied ones can make
                // this method return true.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true
                }
            }
        }
        // False means every denied permission can still be requested again in-app, so callers
        // report fail(false).
        return false
    }

    /**
     * 提示开启权限Dialog
     */
    fun showOpenPermissionDialog(
        context: Context,
        title: String,
        message: String
    ) {
        // The dialog cannot be dismissed by touching outside or by Back, so the user must pick one
        // of the two buttons.
        ConfirmDialog.Builder(context)
            .setTitle(title) // 标题
            .setMessage(message) // 内容
            .setCanceledOnTouchOutside(false) //不可点击外部取消
            .setCancelable(false) //不可返回取消
            .setNegativeButton("拒绝")
            .setPositiveButton(ResourceUtils.getString(R.string.setting_now)) { dialog, which ->
                gotoPermission(context)
            }
            .create()
            .show()
    }

    /**
     * 跳转到权限设置
     */
    fun gotoPermission(context: Context) {
        // Opens the system app-details screen, from which the user can change this app's
        // permissions.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Builds a package-scheme URI with the app's own package name, so the settings screen
        // shows this app.
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    /**
     * Each of these private openers tries a vendor-specific settings screen and falls through to
     * the next method when startActivity throws.
     */
    private fun gotoMiuiPermission(context: Context) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.component = ComponentName(
            "com.miui.securitycenter",
            "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
        )
        intent.putExtra("extra_pkgname", context.packageName)
        // A thrown exception here falls through to gotoMeizuPermission with the same context.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            gotoMeizuPermission(context)
        }
    }

    /**
     * Second step of the fallback chain; an exception here moves on to gotoHuaweiPermission.
     */
    private fun gotoMeizuPermission(context: Context) {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra("packageName", context.packageName)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            gotoHuaweiPermission(context)
        }
    }

    /**
     * Last step of the fallback chain: if its component cannot be started, it opens the standard
     * app-details screen the same way gotoPermission does.
     */
    private fun gotoHuaweiPermission(context: Context) {
        try {
            val intent = Intent()
            // FLAG_ACTIVITY_NEW_TASK is set only on this intent; the fallback intent in the catch
            // block below does not set it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.component = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"
            )
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback is outside any try, so an exception here is thrown to the caller.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the permission sets as ArrayList instances shared by every caller, so code that adds
     * to them changes them for all later requests.
     */
    class Permission {
        /**
         * The companion values are built once, at first use, using the SDK level of the running
         * device.
         */
        companion object {
            //闪屏所需权限
            //存储权限（全部权限）、手机信息权限
            val splash = arrayListOf(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE
            ).also {
                // On SDK 33+ the list keeps only the phone-state and Wi-Fi-state pair; below 33 it
                // is rebuilt as [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE,
                // ACCESS_WIFI_STATE].
                if (Build.VERSION.SDK_INT < 33) {
                    with(it) {
                        clear()
                        add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        add(Manifest.permission.READ_PHONE_STATE)
                        add(Manifest.permission.ACCESS_WIFI_STATE)
                    }
                }
            }

            //登录所需权限
            //存储权限（部分权限）、手机信息权限
            val login = arrayListOf(Manifest.permission.READ_PHONE_STATE).also {
                // On SDK 33+ only READ_PHONE_STATE is requested; below it WRITE_EXTERNAL_STORAGE
                // is put in front of it.
                if (Build.VERSION.SDK_INT < 33) {
                    with(it) {
                        clear()
                        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        add(Manifest.permission.READ_PHONE_STATE)
                    }
                }
            }

            //获取相册、图片、视频所需权限
            //存储权限
            val storage = arrayListOf(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
            ).also {
                // Example: on SDK 30 the set is [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE],
                // on SDK 34 [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO].
                if (Build.VERSION.SDK_INT < 33) {
                    with(it) {
                        clear()
                        add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }

            //获取相机所需权限
            //相机、存储权限（全部权限）
            val camera = arrayListOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
            ).also {
                // TIRAMISU is the same level as the literal 33 used above, so all sets switch at
                // the same SDK level.
                if (Build.VERSION.SDK_INT < (Build.VERSION_CODES.TIRAMISU)) {
                    with(it) {
                        clear()
                        add(Manifest.permission.CAMERA)
                        add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }

            //获取音频所需权限
            //音频、存储权限（全部权限）
            val audio = arrayListOf(
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO
            ).also {
                // Below TIRAMISU, READ_MEDIA_AUDIO is replaced by both external-storage
                // permissions, so the older set has four entries against three.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    with(it) {
                        clear()
                        add(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                        add(Manifest.permission.RECORD_AUDIO)
                        add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }

            //获取地理位置所需权限
            val location =
                arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

            //进入房间所需权限（基础权限，非全麦）
            //音频、存储权限（全部权限）
            val clubRoomBase = arrayListOf(
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_MEDIA_AUDIO
            ).also {
                // The base room set never contains RECORD_AUDIO, so joining without the full mic
                // never asks to record.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    with(it) {
                        clear()
                        add(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                        add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }

            //进入房间所需权限（全麦）
            //音频、存储权限（全部权限），全麦时需要申请此权限
            val clubRoomFull = arrayListOf(
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO
            ).also {
                // Matches clubRoomBase plus RECORD_AUDIO on both SDK branches.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    with(it) {
                        clear()
                        add(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                        add(Manifest.permission.RECORD_AUDIO)
                        add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }
        }
    }
}

/*
 * Runs the APK install flow with no layout. initViewData works out, before calling
 * AppUtils.installAPK, whether the permission setting is about to open, and the screen stays open
 * only in that case. onActivityResult tries the install again when the user returns from that
 * setting, then always finishes.
 */
package com.rentevio.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build

import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.utils.AppUtils

import java.io.File

/**
 * Hands a downloaded APK to the system installer and closes; shows nothing. When the app may not
 * install packages yet, AppUtils sends the user to that setting first, and the install is tried
 * again once they come back from it.
 */
class InstallApkActivity : BaseActivity() {

    companion object {
        private const val KEY_PATH = "path"

        fun newIntent(context: Context, path: String): Intent =
            Intent(context, InstallApkActivity::class.java).putExtra(KEY_PATH, path)

        fun newInstance(context: Context, path: String) {
            val intent = newIntent(context, path)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Read again from the intent on every access. A missing path gives a File with an empty name,
     * whose length is 0.
     */
    private val apkFile: File
        get() = File(intent.getStringExtra(KEY_PATH) ?: "")

    override fun layoutContentResID() = 0

    override fun showFloatingViewIfAvailable() = false

    override fun initViewBindClick() {
    }

    override fun initViewData() {
        // True only on Android 8 and later, for a non-empty file the app may not yet install. The
        // check must run before installAPK so it sees the permission state first, and in that case
        // the screen has to stay open to receive the result.
        val askingPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                apkFile.length() > 0 && !packageManager.canRequestPackageInstalls()
        AppUtils.installAPK(this, apkFile)
        if (!askingPermission) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_INSTALL_PERMISSION_SETTING is inherited. The screen closes whether or not
        // permission was granted, and the install is retried only when it was.
        if (requestCode == REQUEST_INSTALL_PERMISSION_SETTING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls()) {
                AppUtils.installAPK(this, apkFile, false)
            }
            finish()
        }
    }
}

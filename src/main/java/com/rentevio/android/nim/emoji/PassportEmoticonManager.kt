/*
 * Keeps the user's collected stickers in one in-memory list, mirrors it to DbHelper.emoticons and
 * syncs additions, deletions and full reloads with the server through UserEmoticonPresenter. An
 * add starts from a chat image message: a local file is picked (or downloaded through the NIM
 * SDK), copied out of Glide's cache into a temp file named by its decoded mime type, compressed to
 * at most 540x540, size-checked, uploaded, and then registered with the server. Each successful
 * server change rewrites DbHelper.emoticons and posts EventCode.EmojiCollectChange on EventBus so
 * listeners reload. The optional BaseActivity shows loading at each stage and owns the Rx
 * disposables and presenters.
 */
package com.rentevio.android.nim.emoji

import android.app.Activity
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.ImageUploadCallback
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.http.request.gateway.AddYunxinEmoticonParams
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.nim.uikit.common.util.media.ImageUtil
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.mvp.UserEmoticonPresenter
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ToastUtil.errorToast
import com.rentevio.android.utils.ToastUtil.toast
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.yalantis.ucropisland.util.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.EventBus

object PassportEmoticonManager {
    /**
     * The single shared cache. getEmoticons() hands out this same instance, so callers that mutate
     * the returned list change the cache directly.
     */
    private val emoticons = ArrayList<UserEmoticon>()

    fun getEmoticons(): ArrayList<UserEmoticon> = emoticons

    /**
     * Picks the file to add. A GIF uses only its original, because its thumbnail is skipped. Other
     * images prefer the thumbnail, then the original. If no usable file exists and isDownload is
     * true, the attachment is downloaded once and this method is re-entered with isDownload false,
     * so there is at most one download attempt.
     */
    fun addEmoticon(activity: BaseActivity?, message: IMMessage, isDownload: Boolean) {
        activity?.showLoading()
        val attachment = message.attachment as? ImageAttachment
        if (attachment == null) {
            toast("添加失败")
            activity?.dismissLoading()
            return
        }
        val thumbPath = attachment.getThumbPath()
        val original = attachment.getPath()
        // The original's MD5 is passed as the duplicate key even when the thumbnail is the file
        // sent on, so the same picture is detected whichever file was used.
        val originalMd5 = attachment.getMd5()
        if (ImageUtil.isGif(attachment.extension) && !TextUtils.isEmpty(original) && File(original).exists()) {
            addIMImageEmoticon(
                activity,
                original,
                originalMd5
            )
        } else if (!ImageUtil.isGif(attachment.extension)  && !TextUtils.isEmpty(thumbPath) && File(thumbPath).exists()) {
            addIMImageEmoticon(
                activity,
                thumbPath,
                originalMd5
            )
        } else if (!ImageUtil.isGif(attachment.extension) && !TextUtils.isEmpty(original) && File(original).exists()) {
            addIMImageEmoticon(
                activity,
                original,
                originalMd5
            )
        } else {
            if (!isDownload) {
                toast("添加失败")
                activity?.dismissLoading()
                return
            }
            // The false argument asks for the full attachment rather than the thumbnail.
            NIMClient.getService(MsgService::class.java).downloadAttachment(message, false)
                .setCallback(object : RequestCallbackWrapper<Void?>() {
                    override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                        // Only code 200 counts as a completed download. Any other code ends the
                        // flow with a failure toast.
                        if (code != 200) {
                            toast("添加失败")
                            activity?.dismissLoading()
                        } else {
                            addEmoticon(activity, message, false)
                        }
                    }
                })
        }
    }

    /**
     * Glide's downloadOnly runs on the io scheduler and yields its cached file, whose name has no
     * usable extension. The main-thread subscriber therefore derives the extension from the
     * decoded mime type and copies the file before handing off to the path-based addEmoticon. Any
     * exception, including a null file, ends in the failure toast.
     */
    private fun addIMImageEmoticon(activity: BaseActivity?, path: String, imageDigest: String) {
        activity?.showLoading()
        val disposable: Disposable = Observable.just(path)
            .subscribeOn(Schedulers.io())
            .map { imagePath ->
                activity?.let { Glide.with(it).load(imagePath).downloadOnly(SIZE_ORIGINAL, SIZE_ORIGINAL).get() }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                try {
                    if (file == null) {
                        throw Exception("file is empty")
                    }
                    val bmOptions = BitmapFactory.Options()
                    // Only the header is read, which fills outMimeType without allocating pixels.
                    // For "image/gif", substring(6) yields "gif". An undecodable file leaves
                    // outMimeType null, and the resulting exception is caught by the handler
                    // below.
                    bmOptions.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(file.absolutePath, bmOptions)
                    // strip the "image/" prefix of the mime type
                    val extension = bmOptions.outMimeType.substring(
                        6,
                        bmOptions.outMimeType.length
                    )
                    // For example, a PNG becomes the temp folder plus "<current millis>.png".
                    val realPath = PathUtils.getTempFolder() + System.currentTimeMillis() + "." + extension
                    FileUtils.writeFile(file, realPath)
                    addEmoticon(activity, realPath, imageDigest)
                } catch (e: Throwable) {
                    toast("添加失败")
                    activity?.dismissLoading()
                }
            }, {
                toast("添加失败")
                activity?.dismissLoading()
            })
        activity?.addDisposable(disposable)
    }

    /**
     * The digest comes from the argument or, when absent, from the file's MD5. A null or empty
     * digest counts as already present, so the add stops there. realPath is written inside map on
     * the io thread and read by the subscriber after observeOn moves to the main thread.
     */
    fun addEmoticon(activity: BaseActivity?, path: String, imageDigest: String? = null) {
        val originImageDigest = imageDigest ?: CryptoUtils.getFileMd5(path)
        if (isOriginEmoticonExist(originImageDigest)) {
            toast("该表情已经存在")
            activity?.dismissLoading()
            return
        }
        activity?.showLoading()
        var realPath = ""
        val disposable: Disposable = Observable.just(Any())
            .subscribeOn(Schedulers.io())
            .map {
                // When compression returns null, realPath stays empty.
                FileUploader.imageCompressMaxWH(path, 540, 540)?.let {
                    realPath = it
                }
                // The map must emit a non-null value, so Unit is returned explicitly.
                Unit
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The limit is 3 * 1024 * 1024 = 3,145,728 bytes of the compressed file.
                if (File(realPath).length() > 1024 * 1024 * 3) {
                    toast("图片过大，无法添加")
                    activity?.dismissLoading()
                    return@subscribe
                }

                val bmOptions = BitmapFactory.Options()
                bmOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(realPath, bmOptions)
                // This re-checks the compressed result. For example, a 541x300 output is rejected
                // even though it is under the size limit.
                if (bmOptions.outWidth > 540 || bmOptions.outHeight > 540) {
                    toast(R.string.commonUploadFail)
                    activity?.dismissLoading()
                    return@subscribe
                }
                val images = arrayListOf<ComplexImage>()
                val complexImage = ComplexImage()
                complexImage.type = 4
                complexImage.local = realPath
                images.add(complexImage)
                FileUploader.upload(1, images, true, object : ImageUploadCallback {
                    override fun onProgress(index: Int) {

                    }

                    override fun onSuccess(data: List<ComplexImage>) {
                        // Only the first returned image is used, because exactly one was queued.
                        // The background color falls back to 0 when the local file cannot be
                        // decoded. The size is the local file's length narrowed to Int.
                        data[0].run {
                            val bitmap = BitmapFactory.decodeFile(local)
                            val backColor = bitmap?.let { BitmapUtils.handlerColor(it).toInt() } ?: 0
                            addEmoticon(
                                activity,
                                downloadUrl,
                                md5,
                                originImageDigest,
                                format,
                                width,
                                height,
                                backColor,
                                File(this.local).length().toInt()
                            )
                        }
                    }

                    // Only a toast is shown here. Dismissing the loading dialog is left to
                    // onFinished.
                    override fun onFailed() {
                        toast(R.string.commonUploadFail)
                    }

                    override fun onFinished() {
                        activity?.dismissLoading()
                    }
                })
            }, {
                toast("添加失败")
                activity?.dismissLoading()
            })
        activity?.addDisposable(disposable)
    }

    /**
     * A null or empty digest returns true, which treats it as a duplicate and blocks the add.
     * Matching ignores case. An exception thrown while iterating is swallowed and yields false.
     */
    fun isOriginEmoticonExist(imageDigest: String?): Boolean {
        if (imageDigest.isNullOrEmpty()) {
            return true
        }
        try {
            emoticons.forEach {
                if (it.imageDigest.equals(imageDigest, true)) {
                    return true
                }
            }
        } catch (e: Throwable) {
        }
        return false
    }

    /**
     * This compares the upload digest with exact case, unlike the image-digest check above.
     */
    fun isEmoticonExist(digest: String): Boolean {
        emoticons.forEach {
            if (it.digest == digest) {
                return true
            }
        }
        return false
    }

    /**
     * Registers an uploaded image with the server after a digest duplicate check. A fresh
     * presenter is attached to the activity so its lifetime follows the activity. Error toasts
     * appear only when an activity is present: an AuthException shows its message, an ApiException
     * adds its result code, a network error shows the network string, and anything else shows the
     * generic failure. The last callback dismisses the loading dialog.
     */
    fun addEmoticon(
        activity: BaseActivity?,
        emoticon: String,
        digest: String,
        imageDigest: String,
        format: String,
        width: Int,
        height: Int,
        color: Int,
        size: Int
    ) {
        if (isEmoticonExist(digest)) {
            toast("该表情已经存在")
            activity?.dismissLoading()
            return
        }
        activity?.showLoading()
        val presenter = UserEmoticonPresenter()
        activity?.addPresenter(presenter)
        presenter.addUserEmoticon(
            AddYunxinEmoticonParams().apply {
                this.emoticon = emoticon
                this.digest = digest
                this.imageDigest = imageDigest
                this.format = format
                this.width = width
                this.height = height
                this.color = color
                this.size = size
            },
            {
                it?.let {
                    // The new entry goes to index 0, so the newest sticker is listed first. A null
                    // result skips the insert but still persists the list and posts the event.
                    getEmoticons().add(0, it)
                }
                DbHelper.emoticons = getEmoticons()
                EventBus.getDefault().post(EventModel(EventCode.EmojiCollectChange))
                toast("添加成功")
            }, {
                activity?.let { holder ->
                    when(it) {
                        is AuthException -> toast(it.message)
                        is ApiException -> errorToast(it.message, it.resultCode)
                        else -> {
                            when {
                                it.isNetworkError() -> toast(R.string.toastNetworkError)
                                else -> toast("添加失败")
                            }
                        }
                    }
                }
            },
            {
                activity?.dismissLoading()
            }
        )
    }

    /**
     * Sends one comma-joined string of emoticon values. For entries a, b and c it becomes "a,b,c";
     * isNotEmpty refers to the builder, so there is no leading comma. On success the given items
     * are removed by equality, and the list is persisted and announced. Errors other than auth,
     * API or network produce no toast.
     */
    fun deleteEmoticon(activity: BaseActivity?, list: ArrayList<UserEmoticon>) {
        val presenter = UserEmoticonPresenter()
        activity?.addPresenter(presenter)
        presenter.deleteUserEmoticon(StringBuilder().apply {
            list.forEach {
                if (isNotEmpty()) {
                    append(",")
                }
                append(it.emoticon)
            }
        }.toString(), {
            getEmoticons().removeAll(list)
            DbHelper.emoticons = getEmoticons()
            EventBus.getDefault().post(EventModel(EventCode.EmojiCollectChange))
        }, {
            activity?.let { holder ->
                when(it) {
                    is AuthException -> toast(it.message)
                    is ApiException -> errorToast(it.message, it.resultCode)
                    else -> {
                        when {
                            it.isNetworkError() -> toast(R.string.toastNetworkError)
                        }
                    }
                }
            }
        })
    }

    /**
     * If the cache is empty, it is first seeded from the database and the event is posted, so the
     * UI has content before the network answers. The server result then replaces the whole list.
     * The presenter is attached only when the activity is a BaseActivity.
     */
    fun getEmoticons(activity: Activity?) {
        if (emoticons.isEmpty()) {
            emoticons.addAll(DbHelper.emoticons)
            EventBus.getDefault().post(EventModel(EventCode.EmojiCollectChange))
        }

        val presenter = UserEmoticonPresenter()
        ((activity as? BaseActivity))?.addPresenter(presenter)

        presenter.getUserEmoticons({ data ->
            getEmoticons().clear()
            // The list has already been cleared, so null data leaves it empty, and that empty list
            // is still persisted and announced.
            data?.let {
                getEmoticons().addAll(it)
            }
            DbHelper.emoticons = getEmoticons()
            EventBus.getDefault().post(EventModel(EventCode.EmojiCollectChange))
        }, {
            activity?.let { holder ->
                when(it) {
                    is AuthException -> toast(it.message)
                    is ApiException -> errorToast(it.message, it.resultCode)
                    else -> {
                        when {
                            it.isNetworkError() -> toast(R.string.toastNetworkError)
                        }
                    }
                }
            }
        })
    }
}

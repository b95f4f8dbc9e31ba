/*
 * Decides, from this user's own recent message history, whether a text or image has been sent into
 * many distinct sessions. Each check starts two queries, one over the last 30 minutes and one over
 * the last 8 hours, and each query's callback fills its own set of session ids. A window reports
 * true once its distinct-session count exceeds its limit: more than 3 for 30 minutes, more than 10
 * for 8 hours. Every other outcome, failure included, reports false, and the two answers arrive in
 * whatever order the callbacks finish.
 */
package com.rentevio.android.nim.utils

import com.rentevio.android.http.AppToken
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

object CheckIMSendUtils {
    // 检查是否需要提示用户是否举报文字
    fun checkTextIMNeedTipInform(
        content: String?,
        resultFunc: (Boolean) -> Unit = {}
    ) {
        // Only messages sent by the current user's accid are searched; the list holds just that
        // one entry.
        val tmpAccids = ArrayList<String>().apply {
            add(
                AppToken.instance.userProfile.yunxin.accid
            )
        }
        // Texts of 15 characters or fewer are never checked: resultFunc gets a single false and no
        // query runs. A 15-character text returns at once, while a 16-character one is searched.
        if (null == content || content.isEmpty() || content.length <= 15) {
            resultFunc(false)
            return
        }
        val startTime = System.currentTimeMillis()
        // Despite its name, endTime is the moment 30 minutes ago (now minus 1,800,000 ms), and it
        // is passed as the search's time bound with a limit of 9999 results.
        val endTime = startTime - 30 * 60 * 1000
        val sessionIds30Minutes = HashSet<String>()    // 过去半小时内，当前文字发到出现的会话的数量
        val sessionIds8Hours = HashSet<String>()       // 过去8小时内，当前文字发到出现的会话的数量
        val service = NIMClient.getService(MsgService::class.java)
        val callfun30M = service.searchAllMessageHistory(
            content, tmpAccids, endTime, 9999
        )
        callfun30M.setCallback(object : RequestCallback<List<IMMessage>> {
            override fun onSuccess(param: List<IMMessage>?) {
                if (null != param) {
                    for (msg in param) {
                        // The set counts sessions, not messages, so repeated hits in one session
                        // count once; the fourth distinct session brings the size to 4, which
                        // exceeds 3.
                        sessionIds30Minutes.add(msg.sessionId)
                        if (sessionIds30Minutes.size > 3) {
                            // A hit reports true and returns. A miss reports false below, so
                            // each query reports exactly once.
                            resultFunc.invoke(true)
                            return
                        }
                    }
                }
                // 如果结果超过3个就返回，否则继续做完8小时的统计
                resultFunc.invoke(false)
            }

            // A failed search is treated as no match.
            override fun onFailed(code: Int) {
                resultFunc.invoke(false)
            }

            override fun onException(exception: Throwable?) {
                resultFunc.invoke(false)
            }
        })
        // 统计过去8小时内的出现的会话
        val startTimeT = System.currentTimeMillis()
        // 8 hours is 28,800,000 ms, which fits in Int arithmetic before it is subtracted from the
        // Long time.
        val endTimeT = startTimeT - 8 * 60 * 60 * 1000
        val serviceT = NIMClient.getService(MsgService::class.java)
        // This query is issued right after the first is set up, not from its callback, so both
        // searches are pending at once.
        val calfun8H = serviceT.searchAllMessageHistory(
            content, tmpAccids, endTimeT, 9999
        )
        calfun8H.setCallback(object : RequestCallback<List<IMMessage>> {
            override fun onSuccess(param: List<IMMessage>?) {
                if (null != param) {
                    for (msg in param) {
                        sessionIds8Hours.add(msg.sessionId)
                        // More than 10 means at least 11 distinct sessions within 8 hours.
                        if (sessionIds8Hours.size > 10) {
                            resultFunc.invoke(true)
                            return
                        }
                    }
                }
                // 如果结果超过10个就返回
                resultFunc.invoke(false)
            }

            override fun onFailed(code: Int) {
                resultFunc.invoke(false)
            }

            override fun onException(exception: Throwable?) {
                resultFunc.invoke(false)
            }
        })
    }

    // 检查是否需要提示用户是否举报图片
    fun checkImageIMNeedTipInform(
        imMessage: IMMessage,
        resultFunc: (Boolean) -> Unit = {}
    ) {
        // The message must carry an ImageAttachment; any other attachment, or none, makes this
        // cast throw before either query starts.
        val attachment = imMessage.attachment as ImageAttachment
        // 如果图片的md5，在过去半小时内，有超过3个会话被发到过，或者在过去8小时有超过10个会话被发到过，则返回true
        val thisImageMd5 = attachment.getMd5() // 获取图片的md5

        // 统计在过去半小时内，md5相同的图片有多少个不同的会话向里面发送过
        val sessionIds30Minutes = HashSet<String>()    // 过去半小时内，当前图片发到出现的会话的数量
        val startTime = System.currentTimeMillis()
        val endTime = startTime - 30 * 60 * 1000 // 半小时前
        // Here the sender is a single string compared per message, because the image query below
        // is not filtered by account.
        val tmpAccids = AppToken.instance.userProfile.yunxin.accid
        // Fetches up to 9999 image messages by type alone, so matching on sender and md5 happens
        // in the loop.
        NIMClient.getService(MsgService::class.java)
            .queryMessageListByType(
                MsgTypeEnum.image, endTime, 9999
            )
            .setCallback(object : RequestCallback<List<IMMessage>> {
                override fun onSuccess(param: List<IMMessage>?) {
                    if (null != param) {
                        for (msg in param) {
                            val tmpAttachment = msg.attachment as ImageAttachment
                            val tmpMd5 = tmpAttachment.getMd5()
                            // Only images from the current user with the same md5 as this one add
                            // their session.
                            if (msg.fromAccount == tmpAccids && thisImageMd5 == tmpMd5) {
                                sessionIds30Minutes.add(msg.sessionId)
                                if (sessionIds30Minutes.size > 3) {
                                    resultFunc.invoke(true)
                                    return
                                }
                            }
                        }
                    }
                    // As in the text check, a miss reports false. Two answers, one per window,
                    // always arrive.
                    resultFunc.invoke(false)
                }

                override fun onFailed(code: Int) {
                    resultFunc.invoke(false)
                }

                override fun onException(exception: Throwable?) {
                    resultFunc.invoke(false)
                }
            })
        // 统计在过去8小时内，md5相同的图片有多少个不同的会话向里面发送过
        val startTimeT = System.currentTimeMillis()
        val endTimeT = startTimeT - 8 * 60 * 60 * 1000  // 8小时前
        val sessionIds8Hours = HashSet<String>()
        NIMClient.getService(MsgService::class.java)
            .queryMessageListByType(
                MsgTypeEnum.image, endTimeT, 9999
            )
            .setCallback(object : RequestCallback<List<IMMessage>> {
                override fun onSuccess(param: List<IMMessage>?) {
                    if (null != param) {
                        for (msg in param) {
                            val tmpAttachment = msg.attachment as ImageAttachment
                            val tmpMd5 = tmpAttachment.getMd5()
                            if (msg.fromAccount == tmpAccids && thisImageMd5 == tmpMd5) {
                                sessionIds8Hours.add(msg.sessionId)
                                // Same filter as the 30-minute query, with the higher limit of
                                // more than 10 sessions.
                                if (sessionIds8Hours.size > 10) {
                                    resultFunc.invoke(true)
                                    return
                                }
                            }
                        }
                    }
                    resultFunc.invoke(false)
                }

                override fun onFailed(code: Int) {
                    resultFunc.invoke(false)
                }

                override fun onException(exception: Throwable?) {
                    resultFunc.invoke(false)
                }
            })
    }
}

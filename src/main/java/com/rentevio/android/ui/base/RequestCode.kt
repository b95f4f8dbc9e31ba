/*
 * Shared request codes for activity results, from 1002 to 1009. Each one is defined once in the
 * companion and repeated as an interface property, so classes that implement the interface can use
 * the bare name.
 */
package com.rentevio.android.ui.base

interface RequestCode {

    /**
     * Each getter reads the companion value, so the two always agree; the codes must stay distinct
     * so that results can be told apart.
     */
    val REQUEST_INSTALL_PERMISSION_SETTING get() = Companion.REQUEST_INSTALL_PERMISSION_SETTING
    val REQUEST_CHOOSE_TOPIC get() = Companion.REQUEST_CHOOSE_TOPIC
    val REQUEST_AVATAR get() = Companion.REQUEST_AVATAR
    val REQUEST_CROP get() = Companion.REQUEST_CROP
    val REQUEST_CHOOSE_VIDEO get() = Companion.REQUEST_CHOOSE_VIDEO
    val REQUEST_CHOOSE_BACKGROUND get() = Companion.REQUEST_CHOOSE_BACKGROUND
    val REQUEST_CHOOSE_PICTURE get() = Companion.REQUEST_CHOOSE_PICTURE
    val REQUEST_CHOOSE_LOCATION get() = Companion.REQUEST_CHOOSE_LOCATION

    /**
     * These are getters with no backing field, not const values, so Java callers reach them as
     * Companion getters rather than static constants.
     */
    companion object {
        /**
         * 选择位置
         */
        val REQUEST_CHOOSE_LOCATION get() = 1002
        /**
         * 选择图片
         */
        val REQUEST_CHOOSE_PICTURE get() = 1003
        /**
         * 选择背景图片
         */
        val REQUEST_CHOOSE_BACKGROUND get() = 1004
        /**
         * 选择视频
         */
        val REQUEST_CHOOSE_VIDEO get() = 1005
        /**
         * 裁剪
         */
        val REQUEST_CROP get() = 1006
        /**
         * 选择头像
         */
        val REQUEST_AVATAR get() = 1007
        /**
         * 选择话题
         */
        val REQUEST_CHOOSE_TOPIC get() = 1008
        /**
         * 安装权限设置
         */
        val REQUEST_INSTALL_PERMISSION_SETTING get() = 1009
    }
}

/*
 * Shows the room name of a bound ClubRoom and, for hosts, an edit button after it. initViewData
 * stores the room, calls refreshPart and wires the clicks. refreshPart reads the stored room and
 * the host role from ClubRoomManager's token and sets the button's visibility. It then ellipsizes
 * the name and, in the callback, moves the button to the end of the last line. Edit requests go to
 * DataProvider, so the clicks do nothing while it is null.
 */
package com.rentevio.android.ui.module.club.view.internal.contentview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.regexManyN2OneN
import com.rentevio.android.ui.extensions.regexN2Space
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.ui.view.widget.EllipsizeTextView
import com.rentevio.android.utils.ScreenUtils

/**
 * @Description: 直播间顶部基础信息
 */
class InfoAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ClubRoom>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_club_room_content_info
    }

    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ClubRoom> {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_club_room_content_item_info, parent, false)
        )
    }

    override fun getItemViewType(position: Int): Int = VIEW_TYPE

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ClubRoom>(view) {

        /**
         * Kept so refreshPart can run again without new data; it is null until the first bind.
         */
        var clubRoom: ClubRoom? = null
            private set

        override fun initViewData(position: Int, clubRoom: ClubRoom) {
            this.clubRoom = clubRoom
            refreshPart()

            itemView.findViewById<ImageView>(R.id.btn_edit_name)?.click {
                dataProvider?.editName(clubRoom)
            }

            // A tap anywhere on the row is forwarded to the edit button only while that button is
            // VISIBLE, so for non-hosts the row tap does nothing.
            itemView.click {
                itemView.findViewById<ImageView>(R.id.btn_edit_name)?.let {
                    if (it.visibility == View.VISIBLE) it.performClick()
                }
            }
        }

        fun refreshPart() {
            // Returns early while nothing is bound or there is no room token, which leaves the
            // views as the last run set them.
            val clubRoom = this.clubRoom ?: return
            val token = ClubRoomManager.getInstance().clubRoomToken ?: return
            val isHost = token.isRoleHost()
            itemView.findViewById<ImageView>(R.id.btn_edit_name)?.let {
                // INVISIBLE rather than GONE keeps the button's place in the layout for non-hosts.
                it.visibility = if (isHost) View.VISIBLE else View.INVISIBLE
            }
            itemView.findViewById<EllipsizeTextView>(R.id.tv_name)?.let { tv ->
                tv.setEmptyWidth(ScreenUtils.dpToPx(if (isHost) 20 else 0))
                // The name passes through regexManyN2OneN and then regexN2Space before it is
                // ellipsized.
                val name = clubRoom.name.regexManyN2OneN().regexN2Space()
                tv.setEllipsizeText(name, callback = { result: CharSequence? ->
                    tv.text = result
                    if (isHost) {
                        val segments = result?.split("\n")
                        if (!segments.isNullOrEmpty()) {
                            val lastSegment = segments.last()
                            // The last line is measured with the TextView's own paint so the
                            // offset matches the drawn text. For example, if the result is
                            // "Morning\nClub" and "Club" measures 96px, the button's left margin
                            // becomes 96px.
                            val lastSegmentWidth = tv.paint.measureText(lastSegment).toInt()
                            // Place the edit button right after the last line of the name
                            itemView.findViewById<ImageView>(R.id.btn_edit_name)?.let { imageView ->
                                imageView.layoutParams?.let { layoutParams ->
                                    val params = layoutParams as FrameLayout.LayoutParams
                                    // The cast above requires the button's parent to be a
                                    // FrameLayout. The params are reassigned so the new margin is
                                    // applied.
                                    params.leftMargin = lastSegmentWidth
                                    imageView.layoutParams = params
                                }
                            }
                        }
                    }
                })
            }
        }
    }


    abstract class DataProvider {

        /**
         * Called from the edit button's click with the room captured at bind time.
         */
        abstract fun editName(clubRoom: ClubRoom)
    }


}

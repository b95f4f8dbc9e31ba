/*
 * Lists users who joined through an invitation, with each row showing the nickname, a thumbnail
 * avatar with a default placeholder and the join date. initViewData binds one Passport per row and
 * makes the whole row open that user's profile screen.
 */
package com.rentevio.android.ui.adapter.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Passport
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ViewUtils

import java.text.SimpleDateFormat
import java.util.Date

class UserInviteNumberAdapter(val activity: BaseActivity) :
    BaseAdapter4RecyclerView<Passport>() {

    /**
     * One formatter is shared by all rows and uses the device's default locale and time zone.
     */
    val dateFormat = SimpleDateFormat("yyyy.MM.dd");

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4RecyclerView<Passport> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_user_invite_number_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<Passport>(itemView) {

        override fun initViewData(position: Int, data: Passport) {
            // The listener is reset on every bind so that a click opens the passport the row
            // currently shows and passes a fixed from value.
            itemView.setOnClickListener {
                UserActivity.newInstance(it.context, UserActivity.Params().apply {
                    userProfile = data.userProfile
                    from = "其他"
                })
            }
            itemView.findViewById<TextView>(R.id.name)?.text = "${data.nickname}";

            Glide.with(itemView.context)
                .load(ImageThumbnailUtils.passportAvatar(data.avatar))
                .apply(RequestOptions().placeholder(R.drawable.default_avatar))
                .into(itemView.findViewById<ImageView>(R.id.avatar))
            ViewUtils.setClipViewCornerRadius(itemView.findViewById<ImageView>(R.id.avatar), 99 / 2f)
            // createTime is read as milliseconds since the epoch, so 86400000 formats as
            // 1970.01.02 in a UTC time zone.
            val date = dateFormat.format(Date(data.createTime.toLong()))
            itemView.findViewById<TextView>(R.id.time)?.text = "${date}登岛";
        }
    }
}

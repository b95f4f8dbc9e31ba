/*
 * Shows a room's speakers in a vertical list and keeps their speaking state and volume in sync
 * with audio engine callbacks. The adapter's click, double-click and long-click callbacks are
 * passed to the outer DataProvider with the area label "其他". Both refresh methods change adapter
 * items in place and then redraw only the view holders on screen through refreshPart, without
 * calling notify on the adapter. The view also carries an EventBus handler that runs on the main
 * thread.
 */
package com.rentevio.android.ui.module.club.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.club.view.internal.messagesview.ClubRoomMessagesTalksAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import io.agora.rtc.IRtcEngineEventHandler
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClubRoomMessagesView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

	private val talksAdapter: ClubRoomMessagesTalksAdapter by lazy {
		ClubRoomMessagesTalksAdapter().apply {
			// This inner provider reads the outer dataProvider at click time, so a provider set
			// after the adapter is created still receives events.
			dataProvider = object : ClubRoomMessagesTalksAdapter.DataProvider() {

				override fun userLongClick(userProfile: ClubRoomUserProfile) {
					this@ClubRoomMessagesView.dataProvider?.userLongClick(userProfile, "其他")
				}

				override fun userClick(userProfile: ClubRoomUserProfile) {
					this@ClubRoomMessagesView.dataProvider?.userClick(userProfile, "其他")
				}

				override fun userDoubleClick(userProfile: ClubRoomUserProfile) {
					this@ClubRoomMessagesView.dataProvider?.userDoubleClick(userProfile, "其他")
				}
			}
		}
	}

	abstract class DataProvider {

		abstract fun userLongClick(userProfile: ClubRoomUserProfile, userClubArea: String)

		abstract fun userClick(userProfile: ClubRoomUserProfile, userClubArea: String)

		abstract fun userDoubleClick(userProfile: ClubRoomUserProfile, userClubArea: String)
	}

	var dataProvider: DataProvider? = null

	fun setTalks(data: ArrayList<ClubRoomUserProfile>?) = talksAdapter.setData(data)

	/**
	 * Walks every item, not just the first match, so duplicate uids are all updated.
	 */
	fun refreshSpeakerTalking(uid: String, talking: Boolean) {
		for (i in 0 until talksAdapter.itemCount) {
			val item = talksAdapter.getItem(i)
			// Speaking is stored as 2 and silent as 1.
			if (item.uid == uid) item.talking = if (talking) 2 else 1
			if (item.uid == uid && !talking) item.volume = 0  // 停止说话则音量归零
			findViewById<RecyclerView4App>(R.id.view_talks)?.apply {
				val holder = findViewHolderForAdapterPosition(i)
				if (holder is ClubRoomMessagesTalksAdapter.ViewHolder) {
					// The holder's own uid is checked, so only rows that are visible and show this
					// speaker are redrawn.
					if (holder.userProfile?.uid == uid) holder.refreshPart()
				}
			}
		}
	}

  fun refreshAudioVolumeIndication(volumeInfos: Array<IRtcEngineEventHandler.AudioVolumeInfo>?) {
    val infos = volumeInfos ?: emptyArray()

    // 音量在 10 到 49 之间的统一提升为 50
    infos.forEach {
      // This changes the caller's AudioVolumeInfo objects in place. For example, volume 30 becomes
      // 50, while 5 and 60 stay as they are.
      if (it.volume in 10..49) it.volume = 50
    }

    for (i in 0 until talksAdapter.itemCount) {
      val item = talksAdapter.getItem(i)
      var hasVolume = false
      for (info in infos) {
        // Matches on the RTC uid. The first matching info wins because of the break.
        if (item.getRtc_uid() == info.uid) {
          item.volume = info.volume
          hasVolume = true
          break
        }
      }
      // Speakers missing from this report are set to 0, so each callback fully replaces the
      // previous volumes.
      if (!hasVolume) {
        item.volume = 0
      }
      findViewById<RecyclerView4App>(R.id.view_talks)?.apply {
        val holder = findViewHolderForAdapterPosition(i)
        // Every visible holder is redrawn, because any row's volume may have changed.
        if (holder is ClubRoomMessagesTalksAdapter.ViewHolder) holder.refreshPart()
      }
    }

  }

	init {
		LayoutInflater
			.from(context)
			.inflate(R.layout.view_club_room_messages, this, true)
		// -----------------------------------------------------------------------------------------
		findViewById<RecyclerView4App>(R.id.view_talks)?.apply {
			layoutManager = LinearLayoutManager(context)
			adapter = talksAdapter
			addItemDecoration(BottomItemDecoration(67f))
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun eventReceive(eventModel: EventModel) {
		when (eventModel.eventCode) {
			else -> {
			}
		}
	}
}

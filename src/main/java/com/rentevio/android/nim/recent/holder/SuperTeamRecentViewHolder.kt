package com.rentevio.android.nim.recent.holder

import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter

/** A super team's row, shown as a team's. */
class SuperTeamRecentViewHolder(adapter: BaseQuickAdapter<*, *>) : TeamRecentViewHolder(adapter)

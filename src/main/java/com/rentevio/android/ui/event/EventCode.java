/*
 * Declares the fixed set of event kinds that UI parts tag their messages with, grouped loosely by
 * area: likes and follows, feeds and comments, home tabs, live-room danmaku, feed creation,
 * messaging, clubs and account state. The constants carry no data of their own, so any payload
 * travels separately, as in EventModel.
 */
package com.rentevio.android.ui.event;

/**
 * Members differ only by name and ordinal, so anything that stores or compares ordinals breaks if
 * constants are reordered or inserted mid-list.
 */
public enum EventCode {

    AllLike,AllCancelLike,AllUnLike,TagFollowChange,TagOut,TagBlockChange,//跟进话题改变
    ReportFeedRefresh, ReportFeedRefreshReady, PassportFollowRefresh,PassportBlockRefresh,HandleCancelFollow,HandleBlock,//举报列表刷新
    RefreshUserInfo,RefreshUserProfileFavorite,//重新获取用户信息
    HomePage,HomeFM,HomeDrifting,HomeMine,HomeMessage,//首页显示状态
    FeedDetail2Send,SetTopFeed,DeleteFeed,FeedStatus,
    GuideFollowUserProfile,GuideFollowIsland,//引导页关注行为
    IslandTVMoreScrollPosition,IslandTvMoreSelectItemComment,
    IslandTvMoreRefreshMainFeed,IslandTvMoreShowDeleteDanmu,//弹幕处理

    IslandTvTwoMoreComment,IslandRankScrollPosition,

    FeedDetailLike,FeedDetailSendtalkSuccess,//动态点赞//动态评论成功处理
    FeedIslandTVCancelLove,FeedIslandTVSendtalkSuccess,//直播评论成功处理
    FeedDatailFinish,

    FeedDetailText,//详情

    CreateFeedChooseMusic,CreateFeedCutVideo,CreateFeedChooseIsLand,CreateFeedHideInput,//新建动态页面

    MusicStatusChange,

    DriftHintText,DriftSendText,//漂流瓶草稿

    RefreshFeedTalkCountAdd,RefreshFeedTalkCountCut,RefreshRemoveFeedDetailTalk,

    onClickBasePopup,//弹窗点击事件

    EmojiCollectChange,//表情收藏更新

    CreateChooseImage,

    SendMessage,//发送消息

    RefreshFeaturedList,//刷新精选数据

    FeedDetailSelectItemComment,FeedDetailOnLongItemComment,//动态评论点击事件
    FeedDetailTwoMoreComment,

    LoginOtherData,SelectAreaCode,

    GetUnreadCount,

    Expanded,

    CommentLike,

    FeedListDebug,

    ClubRoomStatusChange,UpdateClubRoom,ClubRoomRoleChange,ClubRoomRefreshBtns,ClubRoomBackgroundAdd,

    ImMessageError,

    AppBackground2Front,
    AtUserProfile,ChooseUserByFriends,
    AppConfigRefresh,

    FinishLogin,

    BrowseFeed4HomePage,
    FeedList4Follow,

    BtnCreateClub,BtnCreateClubNotice,BtnCreateFeed,UpdateClubNotice,DeleteClubNotice,//社团Module事件

    AppUpgrade,

    UpdateClubSpaceUserProfile,

    MessageAdd, MessageRemove,

    UserBackgroundColor, UserGender,

    /**
     * The comma after the last constant is legal Java and defines no extra member.
     */
    SearchSchool, CardReload, VipPaySuccess, HomePageTabChange,

}

/*
 * Wraps the Stats library so the rest of the app records page views, timed page views and events
 * through a few static calls, filling in fixed category strings and null for the argument slots it
 * does not use. The page-view overloads chain from fewer to more arguments, and so do the action
 * overloads. The nested classes only hold the string constants callers pass as page names, timing
 * keys and action names. Book-internal events go to a separate Stats method under their own
 * category with a prefixed action name. No state is kept here; every call goes straight through to
 * Stats.
 */
package com.youdao.bisheng.service;

import com.youdao.dict.statistics.Stats;

/**
 * 封装处理统计信息
 */
public class StatisticAgent {

	/**
	 * bisheng 统计类别
	 */
	private final static String BISHENG_CATEGORY = "bisheng";
	
	/**
	 * 绘本内交互类别
	 */
	private final static String BISHENG_INNER_ACTION = "bookinner";
	
	/**
	 * A single shared instance whose only distinguishing property is its identity, so it can be
	 * told apart from any other value, null included, by a reference comparison (==).
	 */
	public final static Object MODE_NONE = new Object();
	
	/**
	 * 用于向统计中记录一次PageView
	 * @param page 当前所在的页面标识
	 */
	public static void addPageview (String page) {
		// Delegates to the two-argument overload with a null timing parameter, so a plain view and
		// a timed view with no key reach Stats with identical arguments.
		addPageview ( page , null );
	}
	
	/**
	 * 用于想统计中记录一次PageView
	 * @param page 当前所在的页面标识
	 * @param pageTimeParam 页面停留计时的参数，如果不需要传入则为null
	 */
	public static void addPageview (String page , String pageTimeParam) {
		// Passes the page as the first argument and the timing parameter as the fourth; the
		// second, third and fifth slots are always null here, which is what sets this call apart
		// from the duration overload below that fills the fifth.
		Stats.doPageViewStatistics ( page , null , null , pageTimeParam , null );
	}
	
	/**
	 * 对例如阅读时间等的测量数据进行统计
	 * @param page 页面标识，或页面名字
	 * @param timeParam 页面内容的标识，又或者不需要办法内容进行精准记录则可以为null
	 * @param duration 统计的时长
	 */
	public static void addPageview (String page , String timeParam , long duration) {
		// Same argument layout as the two-argument form, but the duration goes in the fifth slot
		// instead of null, e.g. addPageview(PageviewParam.VALUE_READER,
		// TimingParam.VALUE_READ_DURATION, 60000) sends "bookReader", null, null, "readDuration",
		// 60000 to Stats.
		Stats.doPageViewStatistics ( page , null , null , timeParam , duration  );
	}
	
	/**
	 * 关注一个页面事件
	 * @param action 事件名称
	 */
	public static void addAction (String action) {
		// Both optional values default to null, so the event is recorded under the bisheng
		// category with only its name.
		addAction ( action , null , null );
	}
	
	/**
	 * 关注一个页个事件
	 * @param action 事件名称
	 * @param param 事件参数
	 * @param actionDetail 事件细节
	 */
	public static void addAction (final String action , final String param , final String actionDetail ) {
		// Note the reordering: actionDetail goes into the third argument and param into the fifth,
		// the reverse of this method's own parameter order, so swapping arguments at a call site
		// moves them into different Stats slots; the fourth and sixth slots are always null. The
		// category is always BISHENG_CATEGORY, which keeps these events apart from the
		// book-internal ones.
		Stats.doEventStatistics( BISHENG_CATEGORY , action , actionDetail , null , param , null );
	}
	
	/**
	 * 添加一个绘本内地事件
	 * @param bookName 为绘本名称
	 * @param action 具体事件，例如：阅读是长
	 * @param parameter 事件参数，例如：阅读 1 分钟
	 */
	public static void addBookInnerAction ( String bookName , String action , String parameter) {
		// Uses a different Stats entry point under the BISHENG_INNER_ACTION category and prefixes
		// the action with ActionParam.VALUE_INNER_BOOK_ACTION_PREFIX, so action "pageTurn" is sent
		// as "bookInner_pageTurn"; a null action becomes "bookInner_null" through string
		// concatenation rather than throwing. Callers should pass the bare action name, not one
		// already prefixed, or the prefix appears twice.
		Stats.doBookInnerEventStatistics ( BISHENG_INNER_ACTION , bookName , ActionParam.VALUE_INNER_BOOK_ACTION_PREFIX + action , parameter );
	}
	
	/**
	 * 强制发送内存中的数据
	 */
	public static void forceSend () {
		// Only a pass-through to Stats.force; this class keeps no queue of its own, so whatever is
		// pending lives inside Stats.
		Stats.force ();
	}
	
	/**
	 * 页面标识参数
	 */
	public static class PageviewParam {
		/**
		 * 网页
		 */
		public final static String VALUE_WEBVIEW = "webView";
		/**
		 * 图书列表页
		 */
		public final static String VALUE_BOOK_LIST = "bookList";
		/**
		 * 图书信息页
		 */
		public final static String VALUE_BOOK_INFO = "bookInfo";
		/**
		 * 阅读页
		 */
		public final static String VALUE_READER = "bookReader";
		/**
		 * 子书页
		 */
		public final static String VALUE_SUBBOOK = "subbook";
		/**
		 * 支付页
		 */
		public final static String VALUE_PAY = "bookPay";
		/**
		 * 图书分类页 
		 */
		public final static String VALUE_CATEGORY = "bookCate";
	}
	
	/**
	 * 用来统计时间
	 */
	public static class TimingParam {
		/**
		 * Key for the timeParam argument of the duration overload of addPageview when recording
		 * reading time; the string reaches Stats unchanged.
		 */
		public final static String VALUE_READ_DURATION = "readDuration";
	}
	
	/**
	 * Holds the action-name strings handed to addAction; each value is passed to Stats verbatim,
	 * so editing a string changes the name under which that event is recorded even though the
	 * constant name stays the same. VALUE_INNER_BOOK_ACTION_PREFIX is the exception: it is not an
	 * action by itself but is prepended inside addBookInnerAction.
	 */
	public static class ActionParam {
		
		/**
		 * 绘本内交互参数（单独的事件）
		 */
		public final static String VALUE_INNER_BOOK_ACTION_PREFIX = "bookInner_";
		
		/**
		 * 从图标跳转到图书分类
		 */
		public final static String VALUE_ICON_TO_BOOKCATE = "icontoBookCate";
		
		/**
		 * 打开搜索
		 */
		public final static String VALUE_OPEN_SEARCH = "openSearch";
		
		/**
		 * 在各处打开应用
		 */
		public final static String VALUE_OPEN_APP_ON_SHOP = "openapp_in_list";
		/**
		 * One of the openapp_in_* family; the members differ only in the suffix, which is what
		 * separates the places the app was opened from in the recorded data.
		 */
		public final static String VALUE_OPEN_APP_ON_SIMI = "openapp_in_simi";
		public final static String VALUE_OPEN_APP_ON_SEARCH = "openapp_in_search";
		/**
		 * Name and value are crossed with VALUE_OPEN_APP_ON_SHOP: this constant sends
		 * "openapp_in_shop" while the SHOP-named one sends "openapp_in_list", so choose by the
		 * value wanted in the data, not by the constant name.
		 */
		public final static String VALUE_OPEN_APP_ON_LIST = "openapp_in_shop";
		/**
		 * 查看详情
		 */
		public final static String VALUE_VIEW_DETAIL = "view_detail";
		
		/**
		 * 从分类页查看详情
		 */
		public final static String VALUE_VIEW_DETAIL_FROM_CATEGORY = "view_detail_from_category";
		
		/**
		 * 从分类页查看热门
		 */
		public final static String VALUE_VIEW_TOP_FROM_CATEGORY = "view_top_from_category";
		
		/**
		 * 从分类页打开热门链接
		 */
		public final static String VALUE_VIEW_TOP_LINK_FROM_CATEGORY = "view_top_link_from_category";
		
		/**
		 * 热门推荐展示成功
		 */
		public final static String VALUE_SHOW_TOPRECOMM_SUCCESS = "show_top_recomm_succ";
		
		/**
		 * 从图标跳转到图书列表
		 */
		public final static String VALUE_ICON_TO_BOOKLIST = "icontoBooklist";
		
		/**
		 * 从封面跳转到图书列表
		 */
		public final static String VALUE_COVER_TO_BOOKLIST = "covertoBooklist";
		
		/**
		 * 从封面跳转到图书分类
		 */
		public final static String VALUE_COVER_TO_BOOKCate = "covertoBookCate";
		
		/**
		 * 从书籍列表中跳转到图书简介页
		 */
		public final static String VALUE_LIST_TO_BOOKINFO =  "listtoBookinfo";
		
		
		/**
		 * 从推荐跳转到图书简介页
		 */
		public final static String VALUE_RECOMMEND_TO_BOOKINFO = "recommtoBookinfo";
		
		/**
		 * 从相似推荐跳转到图书简介页
		 */
		public final static String VALUE_SIMI_RECOMMEND_TO_BOOKINFO = "simiRecommtoBookinfo";
		
		/**
		 * 从图书列表中，点击跳转到阅读页
		 */
		public final static String VALUE_LIST_TO_READER = "listtoRead";
		
		/**
		 * 从图书列表中，点击下载
		 */
		public final static String VALUE_LIST_TO_DOWNLOAD = "listtoDownload";
		
		/**
		 * 从Shelf中跳转到阅读页
		 */
		public final static String VALUE_SHELF_TO_READER = "shelftoRead";
		
		
		/**
		 * 从Shelf中跳转到支付页
		 */
		public final static String VALUE_SHELF_TO_PAY = "shelftoPay";
		
		/**
		 * 从Shelf中跳转到系列
		 */
		public final static String VALUE_SHELF_TO_SERIES = "shelftoSeries";
		
		/**
		 * 从书库跳转到图书简介页
		 */
		public final static String VALUE_LIBRARY_TO_BOOKINFO =  "librarytoBookinfo";
		
		/**
		 * Has no doc comment; the value "toMyBuildedItem" is the recorded name and is what any
		 * report has to match on.
		 */
		public final static String VALUE_TO_MY_BUILDED_ITEM = "toMyBuildedItem";
		
		/**
		 * 跳转到下载历史
		 */
		public final static String VALUE_TO_DOWNLOAD_HISTORY = "toDownloadHistory";
		
		/**
		 * 从下载历史进入阅读
		 */
		public final static String VALUE_FROM_DOWNLOAD_HISTORY_TO_READ_BOOK = "fromDownload2Read";
		
		/**
		 * 从下载历史进入详情页
		 */
		public final static String VALUE_FROM_DOWNLOAD_HISTORY_TO_DETAIL = "fromDownload2Detail";
		
		/**
		 * 跳转到书籍评论标签
		 */
		public final static String VALUE_TAB_COMMENT_CLICKED = "tab_comment_clicked";
		/**
		 * 跳转到书籍绘信息
		 */
		public final static String VALUE_TAB_INFO_CLICKED = "tab_info_clicked";
		/**
		 * 跳转到书籍列表标签
		 */
		public final static String VALUE_TAB_LIST_CLICKED = "tab_list_clicked";
		/**
		 * 跳转网页
		 */
		public final static String VALUE_WEB_APP = "viewWebApp";
		
		/**
		 * 移除书籍
		 */
		public final static String VALUE_REMOVE_BOOK = "removeBook";
		
		/**
		 * 添加BookMark
		 */
		public final static String VALUE_ADD_BOOK_MARK = "addBookMark";
		
		/**
		 * 显示书签
		 */
		public final static String VALUE_SHOW_BOOK_MARK = "showBookMark";
		
		/**
		 * 显示目录
		 */
		public final static String VALUE_SHOW_BOOK_TOC = "showBookToc";
		
		/**
		 * Error 支付地址访问错误
		 */
		public final static String VALUE_GET_PAY_URL_ERROR = "getPayUrlError";
		
		/**
		 * 在163中加载支付地址
		 */
		public final static String VALUE_LOADING_163_PAY = "loadPayURLIn163";
		
		/**
		 * Worded differently from the nearby payment errors ("getPayUrlError", "errortoPay"), so
		 * reports must match this exact string rather than a shared pattern.
		 */
		public final static String VALUE_NO_NET_BUY_ERROR = "noNetBuyError";
		
		/**
		 * 支付错误
		 */
		public final static String VALUE_ERROR_TO_PAY = "errortoPay";
		
		/**
		 * 支付成功
		 */
		public final static String VALUE_PAY_SUCC = "paySucc";
		
		/**
		 * 支付前显示登录
		 */
		public final static String VALUE_SHOW_LOGIN_FOR_PAY = "login_bisheng" ;
		
		/**
		 * 解码错误
		 */
		public final static String VALUE_TO_DECODE_ERROR = "decodeError";
		
		/**
		 * 阅读试读书
		 */
		public final static String VALUE_ACTION_READ_TRIAVL = "readTrialBook";
		
		/**
		 * 跳转到阅读
		 */
		public final static String VALUE_ACTION_TO_READ_BOOK = "toReadBook";
		/**
		 * 申请购买
		 */
		public static final String VALUE_ACTION_APPLY_TO_BUY_BOOK = "applyToBuyBook";

		/**
		 * 加载分类成功
		 */
		public static final String VALUE_SHOW_CATEGORY_SUCCESS = "show_category_succ";
		
		/**
		 * 下载试读绘本
		 */
		public final static String VALUE_DOWNLOAD_TRIAL_BOOK = "downloadTrialbook";
		
		/**
		 * 添加待下载试读绘本到列表
		 */
		public final static String VALUE_TODOWNLOAD_TRIAL_BOOK = "toDownloadTrialbook";
		
		
		
		/**
		 * 查看子书
		 */
		public final static String VALUE_VIEW_SUBBOOK = "viewSubbook";
		
		/**
		 * 显示书架
		 */
		public final static String VALUE_SHOW_SHELF = "showShelf";
		
		/**
		 * 显示所有的子书
		 */
		public final static String VALUE_SHOW_ALL_SUBBOOK = "showAllSubbook";
		
		/**
		 * 显示已经下载成功的子书
		 */
		public final static String VALUE_SHOW_DOWNLOADED_SUBBOOK = "showDownloadedSubbook";
		
		/**
		 * 移除子书
		 */
		public final static String VALUE_REMOVE_SUBBOOK = "removeSubbook";
		
		/**
		 * 下载子书
		 */
		public final static String VALUE_DOWNLOAD_SUBBOOK = "downloadSubbook";
		
		/**
		 * 添加待下载子书到列表
		 */
		public final static String VALUE_TODOWNLOAD_SUBBOOK = "toDownloadSubbook";
		
		/**
		 * 重新下载子书
		 */
		public final static String VALUE_RE_DOWNLOAD_SUBBOOK = "reDownloadSubbook";
		
		/**
		 * 更新子书
		 */
		public final static String VALUE_UPDATE_SUBBOOK = "updateSubbook";
		
		/**
		 * 暂停下载子书
		 */
		public final static String VALUE_PAUSE_DOWNLOAD_SUBBOOK = "pauseDownloadSubbook";
		
		/**
		 * 取消下载子书
		 */
		public final static String VALUE_CANCEL_DOWNLOAD_SUBBOOK = "cancelDownloadSubbook";
		
		/**
		 * 再次更新子书
		 */
		public final static String VALUE_RE_UPDATE_SUBBOOK = "reUpdateSubbook";
		
		/**
		 * 编辑书籍
		 */
		public final static String VALUE_EDIT_BOOK = "editBook";
		
		/**
		 * 记录是通过按钮进入编辑模式
		 */
		public final static String VALUE_EDIT_BY_BUTTON = "edit_by_button";
		
		/**
		 * 记录是通过长按进入编辑模式
		 */
		public final static String VALUE_EDIT_BY_LONG_CLICK = "edit_by_long_click";
		
		/**
		 * 编辑库
		 */
		public final static String VALUE_EDIT_LIBRARY = "editLibrary";
		
		/**
		 * 查看在线书库
		 */
		public final static String VALUE_VIEW_ONLINE_LIB = "view_online_lib";
		
		/**
		 * Entry-point variant of VALUE_VIEW_ONLINE_LIB: the same view is recorded under a longer
		 * name with a suffix, here for the history-download screen and on the next constant for
		 * search, so the data can separate where the online library was opened from.
		 */
		public final static String VALUE_VIEW_ONLINE_LIB_IN_HISTORY_DOWNLOAD = "view_online_lib_in_hist_down";
		
		public final static String VALUE_VIEW_ONLINE_LIB_IN_SEARCH = "view_online_lib_in_search";
		
		/**
		 * 打开本地书籍文件夹
		 */
		public final static String VALUE_OPEN_DIR_FOR_LOCALBOOK = "dirForLocalBook";
		
		/**
		 * 编辑完成
		 */
		public final static String VALUE_BTN_EDIT_DONE_CLICKED = "btn_edit_done_clicked";
		
		/**
		 * 预览
		 */
		public final static String VALUE_BTN_SHOW_CLICKED = "btn_show_clicked";
		
		/**
		 * 预览完成
		 */
		public final static String VALUE_BTN_SHOW_DONE_CLICKED = "btn_show_done_clicked";
		/**
		 * 推荐
		 */
		public final static String VALUE_RECOMM_CLICKED = "recomm_clicked";
		
		/**
		 * 购买
		 */
		public final static String VALUE_BTN_BUY_CLICKED = "btn_buy_clicked";
		
		/**
		 * 编辑
		 */
		public final static String VALUE_BTN_EDIT_CLICKED = "btn_edit_clicked";
		
		/**
		 * 下载试读
		 */
		public final static String VALUE_BTN_DOWNLOAD_TASTE_CLICKED = "btn_download_taste_clicked";
		
		/**
		 * 有道的公众账户下载app
		 */
		public final static String	VALUE_PUBLIC_ACCOUNT_DOWNLOAD_APP = "download_in_faxian";
		
		/**
		 * 有道的公众账户打开app
		 */
		public final static String	VALUE_PUBLIC_ACCOUNT_OPEN_APP = "openapp_in_faxian";
		
		/**
		 * 打開图书发现页的专题页面
		 */
		public final static String	VALUE_PUBLIC_ACCOUNT_OPEN_SUBJECT = "open_in_faxian";
		
		/**
		 * 有道的公众账户打开商店
		 */
		public final static String	VALUE_PUBLIC_ACCOUNT_OPEN_SHOP = "openpublic_shop";
		
		/**
		 * 有道的公众账户下载app失败
		 */
		public final static String	VALUE_PUBLIC_ACCOUNT_DOWNLOAD_APP_FAIL = "undownload_in_faxian";
		/**
		 * 通过使用者的发现入口来到有道的公众账户
		 */
		public final static String	VALUE_PUBLIC_ACCOUNT_OPEN_PUBLIC = "openpublic";
		
		/**
		 * 打开公众号详情
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_OPEN_DETAIL = "openpublic_detail";
		
		/*
		 * 通过使用者的发现入口打开有道的公众账户，在公众帐号的详情页打开app
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_OPEN_APP_DETAIL = "clickapp_in_faxian";
		
		/*
		 * 通过使用者的发现入口打开有道的公众账户，在详情页下载app
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_DOWNLOAD_DETAIL = "download_in_xiangqingye ";
		/**
		 * 关注公众号
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_FOLLOW = "follow";
		/**
		 * 取消关注公众号
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_UNFOLLOW = "unfollow";
		/**
		 * 删除公众号
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_DELETE_PUBLIC = "deletepublic";
		/**
		 * 在搜索中打开公众号
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_IN_SEARCH = "openpublic_in_search";
		/**
		 * 在公众号的详情页点击了查看详情
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_VIEW_DETAIL = "viewdetails";
		/**
		 * 打开公众号列表
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_OPEN_LIST = "openpublic_list";
		/**
		 * 打开发布评论
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_OPEN_PUBLISH = "openpublish_comment";
		/**
		 * 打开发布回复
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_OPEN_PUBLISH_REPLY = "openpublish_replay";
		/**
		 * 打开社区页面
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_VIEW_HUDONG = "view_hudong";
		/**
		 * 打开公众号评论
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_OPEN_COMMENT = "openpublic_comment";
		/**
		 * 回复公众号评论
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_OPEN_COMMENT_REPLY = "reply_openpublish_comment";
		/**
		 * 回复评论
		 */
		public final static String VALUE_ADD_COMMENT_REPLY = "reply_comment";
		
		/**
		 * 在相似推荐中打开公众号
		 */
		public final static String VALUE_PUBLIC_ACCOUNT_OPEN_SIMI = "openpublic_simi" ;
		/**
		 * 历史下载中的书籍预览
		 */
		public final static String VALUE_PREVIEW_CLICKED = "preview_clicked" ;
		
		/**
		 * 点击立即订阅
		 */
		public final static String VALUE_BTN_SUBSCRIBE_CLICKED = "btn_subscribe_clicked" ;
		/**
		 * 点击试读
		 */
		public final static String VALUE_BTN_TASTE_CLICKED = "btn_taste_clicked" ;
		/**
		 * 点击开始阅读
		 */
		public final static String VALUE_BTN_READ_CLICKED = "btn_read_clicked" ;
		
		/**
		 * BookList删除子书
		 */
		public final static String VALUE_BTN_DEL_SUB_CLICKED = "btn_del_sub_clicked" ;
		
		/**
		 * BookList下载子书
		 */
		public final static String VALUE_BTN_DOWN_SUB_CLICKED = "btn_down_sub_clicked" ;
		/**
		 * BookList阅读子书
		 */
		public final static String VALUE_BTN_READ_SUB_CLICKED = "btn_read_sub_clicked" ;
		
		/**
		 * BookList停止下载子书
		 */
		public final static String VALUE_BTN_STOP_DOWN_SUB_CLICKED = "btn_stop_down_sub_clicked" ;
		
		/**
		 * BookList继续下载子书
		 */
		public final static String VALUE_BTN_CONTINUE_SUB_CLICKED = "btn_continue_sub_clicked" ;
		
		/**
		 * BookList暂停下载子书
		 */
		public final static String VALUE_BTN_PAUSE_DOWN_SUB_CLICKED = "btn_pause_down_sub_clicked" ;
		
		/**
		 * BookList标题上的阅读子书
		 */
		public final static String VALUE_TITLE_READ_SUB_CLICKED = "title_read_sub_clicked" ;
		
		/**
		 * BookList下载全集
		 */
		public final static String VALUE_BTN_DOWN_ALL_CLICKED = "btn_down_all_clicked" ;
		
		/**
		 * 切换到单词本
		 */
        public final static String VALUE_BISHENG_TO_WORDBOOK = "bisheng_to_wordbook" ;

        /**
         * 发表评论成功
         */
        public final static String VALUE_ADD_COMMENT = "comment" ;


		/**
		 * 打开更多类别
		 */
		public final static String VALUE_MORE_CATEGORY = "more_category" ;

		/**
		 * 查看类别
		 */
		public final static String VALUE_VIEW_CATEGORY = "view_category" ;

		/**
		 * 通过类别名字显示类别
		 */
		public final static String VALUE_VIEW_CATEGORY_BY_NAME = "view_category_by_name" ;


		/**
		 * 通过点击更多类别查看类别
		 */
		public final static String VALUE_VIEW_CATEGORY_BY_MORE = "view_category_by_more" ;

		/**
		 * 滚动到顶部分类
		 */
		public final static String VALUE_SCROLL_TOP_CATE = "scroll_top_category"  ;


		/**
		 * 滚动到相应分类
		 */
		public final static String VALUE_SCROLL_CATEGORY = "scroll_category" ;


		/**
		 * 离开分类页
		 */
		public final static String VALUE_BACK_FROM_CATEGORY = "back_from_category" ;

       /**
        * 开始搜索
        */
        public final static String VALUE_DO_QUERY = "bisheng_DoQuery" ;


        /**
         * 开始搜索,点击搜索联想词进入
         */
        public final static String VALUE_DO_QUERY_IN_SUGGEST = "bisheng_DoQueryInSuggest" ;
        
        /**
         * 点击下载
         */
        public final static String VALUE_LIB_DOWNLOAD = "lib_download" ;

        /**
         * 点击阅读
         */
        public final static String VALUE_LIB_READ = "lib_read" ;

        /**
         * 查看详情
         */
        public final static String VALUE_LIB_VIEW_DETAIL = "lib_view_detail" ;


        /**
         * 在搜索中点击查看详情
         */
        public final static String VALUE_LIB_VIEW_DETAIL_FROM_SEARCH = "lib_view_detail_from_search" ;


        /**
         * 在搜索联想中点击查看详情
         */
        public final static String VALUE_LIB_VIEW_DETAIL_FROM_SUGGEST = "lib_view_detail_from_suggest" ;

        /**
         * 从价格处点击查看详情
         */
        public final static String VALUE_LIB_VIEW_DETAIL_FROM_PRICE = "lib_view_detail_from_price" ;


        /**
         * 点击返回
         */
        public final static String VALUE_LIB_BACK = "lib_back" ;

        /**
         * 点击加载更多
         */
        public final static String VALUE_LIB_LOAD_MORE = "lib_load_more" ;


        /**
         * 清除搜索
         */
        public final static String VALUE_CLEAR_QUERY = "bisheng_clearQuery" ;


        /**
         * 按下升级
         */
        public final static String VALUE_OPEN_WITH_UPDATE = "open_with_update" ;


        /**
         * 不按升级
         */
        public final static String VALUE_OPEN_WITHOUT_UPDATE = "open_without_update" ;

        /**
         * 从分类界面跳转到图书列表
         */
        public final static String VALUE_CATEGORY_TO_BOOKLIST = "categorytobooklist" ;
        
        /**
         * 书籍详情页面返回
         */
        public final static String VALUE_DETAIL_BACK = "detail_back" ;
        
        /**
         * Despite READING_TIME in its constant name the value is "subbookNative", and it sits
         * among the action names rather than in TimingParam; use it wherever the data expects that
         * exact string.
         */
        public final static String VALUE_NATIVE_BOOK_READING_TIME = "subbookNative" ;
		
		/**
		 * 关闭本地书籍
		 */
		public static final String VALUE_CLOSE_NATIVE_BOOK = "closeEPUBNativeBook";
		/**
		 * With the EPUB and PDF constants below, each native book format gets its own open event,
		 * so open counts can be split by format.
		 */
		public final static String VALUE_OPEN_NATIVE_BOOK_WEB = "openNativeBookWEB" ;

		public static final String VALUE_OPEN_NATIVE_BOOK_EPUB = "openNativeBookEpub";; 
		public static final String VALUE_OPEN_NATIVE_BOOK_PDF = "openNativeBookPDF";; 
		/**
		 * Its value "readNativeTime" differs from VALUE_NATIVE_BOOK_READING_TIME's
		 * "subbookNative", so the two are recorded as separate names.
		 */
		public static final String VALUE_READ_NATIVE_BOOK_TIME = "readNativeTime";; 
	}
}

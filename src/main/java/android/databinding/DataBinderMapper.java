/*
 * Maps layout tag strings, layout resource ids and small integer ids to the objects and names the
 * data binding library works with. getLayoutId turns a tag such as "layout/fragment_ask1_0" into
 * an R.layout id, or 0 when the tag is null or unknown. getDataBinder takes such an id plus a view
 * and hands both to the static bind method of the one binding class listed for that id, or returns
 * null. convertBrIdToString reads one of 25 fixed names from a table in a nested class that the
 * JVM initialises on first access. No instance state is kept, so the three lookups can be called
 * in any order and any number of times.
 */
package android.databinding;

import android.view.View;

import com.youdao.coursenaive.databinding.ActivityNaiveBinding;
import com.youdao.coursenaive.databinding.FragmentNaiveBinding;
import com.youdao.dict.R;
import com.youdao.dict.databinding.ActivityBaseTabsBinding;
import com.youdao.dict.databinding.ActivityColumnBinding;
import com.youdao.dict.databinding.ActivityDictImageBinding;
import com.youdao.dict.databinding.ActivityDictMoreBinding;
import com.youdao.dict.databinding.ActivityDictSentsBinding;
import com.youdao.dict.databinding.ActivityDictShareBinding;
import com.youdao.dict.databinding.ActivityMoreLanguageBinding;
import com.youdao.dict.databinding.ActivityMyPurchasedBinding;
import com.youdao.dict.databinding.ActivityPayBinding;
import com.youdao.dict.databinding.ActivityPersonalCenterBinding;
import com.youdao.dict.databinding.ColumnHeaderBinding;
import com.youdao.dict.databinding.DialogLibraryHintBinding;
import com.youdao.dict.databinding.DictMulteNoOfflineBinding;
import com.youdao.dict.databinding.DictSpaceViewBinding;
import com.youdao.dict.databinding.DictSpaceViewBottomCornerBinding;
import com.youdao.dict.databinding.DictSpaceViewTopCornerBinding;
import com.youdao.dict.databinding.DictTyposBinding;
import com.youdao.dict.databinding.DictWebTransCardBinding;
import com.youdao.dict.databinding.DictWebTransCardFooterBinding;
import com.youdao.dict.databinding.DictWebTransCardHeaderBinding;
import com.youdao.dict.databinding.DictWebTransPhraseCardBinding;
import com.youdao.dict.databinding.DictWebTransPhraseCardHeaderBinding;
import com.youdao.dict.databinding.FlowHomeFragmentBinding;
import com.youdao.dict.databinding.FocusCulumnHeaderViewBinding;
import com.youdao.dict.databinding.FragmentColumnBinding;
import com.youdao.dict.databinding.FragmentColumnFollowBinding;
import com.youdao.dict.databinding.FragmentColumnListBinding;
import com.youdao.dict.databinding.FragmentDictDetailBinding;
import com.youdao.dict.databinding.FragmentDictNaiveBinding;
import com.youdao.dict.databinding.FragmentDictResultBinding;
import com.youdao.dict.databinding.FragmentDictSentsBinding;
import com.youdao.dict.databinding.FragmentDictWebViewBinding;
import com.youdao.dict.databinding.FragmentMyFocusBinding;
import com.youdao.dict.databinding.GuideBinding;
import com.youdao.dict.databinding.KeyboardHandwritingBinding;
import com.youdao.dict.databinding.LayoutComplainDialogBinding;
import com.youdao.dict.databinding.LayoutCopyDialogBinding;
import com.youdao.dict.databinding.LayoutDictBaikeBinding;
import com.youdao.dict.databinding.LayoutDictBasicAdBinding;
import com.youdao.dict.databinding.LayoutDictBasicBinding;
import com.youdao.dict.databinding.LayoutDictBasicCeItemBinding;
import com.youdao.dict.databinding.LayoutDictBasicEcTransBinding;
import com.youdao.dict.databinding.LayoutDictBasicEcWebBinding;
import com.youdao.dict.databinding.LayoutDictBasicTranslationBinding;
import com.youdao.dict.databinding.LayoutDictBasicWebViewBinding;
import com.youdao.dict.databinding.LayoutDictBasicWfsBinding;
import com.youdao.dict.databinding.LayoutDictBinding;
import com.youdao.dict.databinding.LayoutDictCardCommonBinding;
import com.youdao.dict.databinding.LayoutDictCardTitleBinding;
import com.youdao.dict.databinding.LayoutDictCourseAdBinding;
import com.youdao.dict.databinding.LayoutDictEeTrBinding;
import com.youdao.dict.databinding.LayoutDictEeTrTitleBinding;
import com.youdao.dict.databinding.LayoutDictEtymItemBinding;
import com.youdao.dict.databinding.LayoutDictFranceAdBinding;
import com.youdao.dict.databinding.LayoutDictHeaderBinding;
import com.youdao.dict.databinding.LayoutDictHumanTransBinding;
import com.youdao.dict.databinding.LayoutDictImageBinding;
import com.youdao.dict.databinding.LayoutDictMoreBinding;
import com.youdao.dict.databinding.LayoutDictOfflineHintBinding;
import com.youdao.dict.databinding.LayoutDictPhrsItemBinding;
import com.youdao.dict.databinding.LayoutDictRelWordItemBinding;
import com.youdao.dict.databinding.LayoutDictSentsBinding;
import com.youdao.dict.databinding.LayoutDictSentsItemBinding;
import com.youdao.dict.databinding.LayoutDictSpecialSourceBinding;
import com.youdao.dict.databinding.LayoutDictSpecialTrBinding;
import com.youdao.dict.databinding.LayoutDictSpecialTrTitleBinding;
import com.youdao.dict.databinding.LayoutDictSynoBinding;
import com.youdao.dict.databinding.LayoutDictSynoItemBinding;
import com.youdao.dict.databinding.LayoutDictTabItemBinding;
import com.youdao.dict.databinding.LayoutDictUgcBinding;
import com.youdao.dict.databinding.LayoutDictWebTransBinding;
import com.youdao.dict.databinding.LayoutDictWebViewBinding;
import com.youdao.dict.databinding.LayoutLanguageBinding;
import com.youdao.dict.databinding.LayoutLanguageItemBinding;
import com.youdao.dict.databinding.LayoutListDeleteHeaderBinding;
import com.youdao.dict.databinding.LayoutNetworkErrorDialogBinding;
import com.youdao.dict.databinding.LayoutQuickActionDialogBinding;
import com.youdao.dict.databinding.LayoutQuickPositioningBinding;
import com.youdao.dict.databinding.LayoutQuickPositioningItemBinding;
import com.youdao.dict.databinding.LayoutScoreHintDialogBinding;
import com.youdao.dict.databinding.LayoutScreenshotDialogBinding;
import com.youdao.dict.databinding.LayoutShareCardBinding;
import com.youdao.dict.databinding.LayoutShareTransBinding;
import com.youdao.dict.databinding.LayoutSilenceHintDialogBinding;
import com.youdao.dict.databinding.LayoutSpeechViewBinding;
import com.youdao.dict.databinding.LayoutSwitchChineseJapBinding;
import com.youdao.dict.databinding.LayoutSwitchKeyboardBinding;
import com.youdao.dict.databinding.LayoutWritingItemHorizontalBinding;
import com.youdao.dict.databinding.LayoutWritingItemVerticalBinding;
import com.youdao.dict.databinding.MyFragmentBinding;
import com.youdao.dict.databinding.PersonalCenterOptionListBinding;
import com.youdao.dict.databinding.ProcessCfBinding;
import com.youdao.dict.databinding.ProcessCjBinding;
import com.youdao.dict.databinding.ProcessCkBinding;
import com.youdao.dict.databinding.ProcessDictLiResultBinding;
import com.youdao.dict.databinding.ProcessFcBinding;
import com.youdao.dict.databinding.ProcessJcBinding;
import com.youdao.dict.databinding.ProcessJcExamBinding;
import com.youdao.dict.databinding.ProcessJcTrBinding;
import com.youdao.dict.databinding.ProcessJcTrsBinding;
import com.youdao.dict.databinding.ProcessJcWordBinding;
import com.youdao.dict.databinding.ProcessKcBinding;
import com.youdao.dict.databinding.ToolTipDataBinding;
import com.youdao.dict.databinding.ViewColumnPushSwitchBinding;
import com.youdao.dict.databinding.ViewMyFocusUserBinding;
import com.youdao.qanda.databinding.ActivityAnswerDetailBinding;
import com.youdao.qanda.databinding.ActivityAnswerReplyListBinding;
import com.youdao.qanda.databinding.ActivityAskQuestionBinding;
import com.youdao.qanda.databinding.ActivityGoodQuestionBinding;
import com.youdao.qanda.databinding.ActivityMyConcernedBinding;
import com.youdao.qanda.databinding.ActivityMyQandaBinding;
import com.youdao.qanda.databinding.ActivityQandaBinding;
import com.youdao.qanda.databinding.ActivityQandaDetailBinding;
import com.youdao.qanda.databinding.ActivityReplyQuestionBinding;
import com.youdao.qanda.databinding.ActivityReviewQuestionBinding;
import com.youdao.qanda.databinding.BottomToolbarBinding;
import com.youdao.qanda.databinding.ContentReplyQuestionBinding;
import com.youdao.qanda.databinding.FragmentAnswerDetailBinding;
import com.youdao.qanda.databinding.FragmentAnswerListBinding;
import com.youdao.qanda.databinding.FragmentAsk1Binding;
import com.youdao.qanda.databinding.FragmentAsk2Binding;
import com.youdao.qanda.databinding.FragmentAsk3Binding;
import com.youdao.qanda.databinding.FragmentBrowseSearchBinding;
import com.youdao.qanda.databinding.FragmentQandaBinding;
import com.youdao.qanda.databinding.FragmentQandaDetailBinding;
import com.youdao.qanda.databinding.FragmentQuestionsBinding;
import com.youdao.qanda.databinding.FragmentRecommendBinding;
import com.youdao.qanda.databinding.FragmentReplyListBinding;
import com.youdao.qanda.databinding.FragmentReviewQuestionBinding;
import com.youdao.qanda.databinding.FragmentSearchBinding;
import com.youdao.qanda.databinding.ReplyQuestionViewBinding;
import com.youdao.qanda.databinding.ViewAnswerBinding;
import com.youdao.qanda.databinding.ViewAnswerReplyBinding;
import com.youdao.qanda.databinding.ViewAnswerUserInfo16dpMarginBinding;
import com.youdao.qanda.databinding.ViewAnswerUserInfoBinding;
import com.youdao.qanda.databinding.ViewAskBinding;
import com.youdao.qanda.databinding.ViewAskCardBinding;
import com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding;
import com.youdao.qanda.databinding.ViewFooterBinding;
import com.youdao.qanda.databinding.ViewListNoticeBinding;
import com.youdao.qanda.databinding.ViewMoreInviteBinding;
import com.youdao.qanda.databinding.ViewMoreInviteItemBinding;
import com.youdao.qanda.databinding.ViewMyConcernedQuestionCardBinding;
import com.youdao.qanda.databinding.ViewQuestionCardBinding;
import com.youdao.qanda.databinding.ViewQuestionDetailHeaderBinding;
import com.youdao.qanda.databinding.ViewQuestionTagBinding;
import com.youdao.qanda.databinding.ViewQuestionTagItemBinding;
import com.youdao.qanda.databinding.ViewRecommentUserItemBinding;
import com.youdao.qanda.databinding.ViewReplyListTitleBinding;
import com.youdao.qanda.databinding.ViewReplyToolbarBinding;
import com.youdao.qanda.databinding.ViewSearchBrowserCardBinding;
import com.youdao.qanda.databinding.ViewSearchCardBinding;
import com.youdao.qanda.databinding.ViewSearchHistoryItemBinding;
import com.youdao.qanda.databinding.ViewSearchRecentyItemBinding;
import com.youdao.qanda.databinding.ViewSimpleQuestionCardBinding;
import com.youdao.qanda.databinding.ViewUserInfoBinding;
import com.youdao.ydchatroom.databinding.ViewHolderAnnouncementBinding;
import com.youdao.ydchatroom.databinding.ViewHolderInfoBinding;
import com.youdao.ydchatroom.databinding.ViewHolderMessageBinding;
import com.youdao.ydchatroom.databinding.ViewHolderTextAnnouncementBinding;
import com.youdao.ydliveplayer.databinding.FragmentYdliveBinding;
import com.youdao.ydliveplayer.databinding.ViewLiveInfoBinding;
import com.youdao.ydliveplayer.databinding.ViewRecordInfoBinding;

/**
 * Package-private and without instance fields. Each method reads only its arguments, the R.layout
 * constants and the static name table, so any instance gives the same answers as any other. Layout
 * ids come from the single application R class even for binding classes from the coursenaive,
 * qanda, ydchatroom and ydliveplayer packages, so one switch can cover every module's layouts.
 */
class DataBinderMapper  {
  /**
   * A static final int set from a literal is a compile-time constant, so Java copies the value 15
   * into any class that reads it rather than loading this field at run time. Changing it here
   * means recompiling those readers for the new value to take effect.
   */
  final static int TARGET_MIN_SDK = 15;
  /**
   * Needs no setup because there are no fields to initialise. The explicit public no-argument form
   * makes the constructor visible outside the package even though the class itself is
   * package-private.
   */
  public DataBinderMapper() {
  }
  /**
   * Returns whatever the chosen class's static bind(view, bindingComponent) returns, passing both
   * arguments through without checking them, so null handling is left entirely to each bind
   * method. Java switches on an int match by value and not by position, so the 165 cases can be
   * listed alphabetically by layout name without affecting the result. An id with no case leaves
   * the switch and reaches the final return null. Callers must therefore test for null before
   * using the binding. For example, layoutId R.layout.fragment_ask2 returns
   * FragmentAsk2Binding.bind(view, bindingComponent).
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Java requires every case label to be a constant expression and rejects duplicate labels.
    // This switch therefore compiles only while each R.layout field named here is a compile-time
    // constant, and it guarantees that all 165 ids hold different values. A layout whose id is not
    // a constant in the class being compiled cannot be added as a case.
    switch(layoutId) {
        // Every case follows the same pattern: one layout id, one binding class, and a return of
        // that class's bind result. Adding a layout means adding a case here. For its tag to
        // resolve, a matching hash-and-equals case is also needed in getLayoutId, because that
        // method knows only the tags it lists.
        case R.layout.activity_answer_detail:
          return ActivityAnswerDetailBinding.bind(view, bindingComponent);
        case R.layout.activity_answer_reply_list:
          return ActivityAnswerReplyListBinding.bind(view, bindingComponent);
        case R.layout.activity_ask_question:
          return ActivityAskQuestionBinding.bind(view, bindingComponent);
        case R.layout.activity_base_tabs:
          return ActivityBaseTabsBinding.bind(view, bindingComponent);
        case R.layout.activity_column:
          return ActivityColumnBinding.bind(view, bindingComponent);
        case R.layout.activity_dict_image:
          return ActivityDictImageBinding.bind(view, bindingComponent);
        case R.layout.activity_dict_more:
          return ActivityDictMoreBinding.bind(view, bindingComponent);
        case R.layout.activity_dict_sents:
          return ActivityDictSentsBinding.bind(view, bindingComponent);
        case R.layout.activity_dict_share:
          return ActivityDictShareBinding.bind(view, bindingComponent);
        case R.layout.activity_good_question:
          return ActivityGoodQuestionBinding.bind(view, bindingComponent);
        // The binding class name does not follow the layout name here. activity_guide is bound by
        // GuideBinding, not by a class named after the layout. A new case therefore has to name
        // its binding class explicitly rather than derive it from the layout name.
        case R.layout.activity_guide:
          return GuideBinding.bind(view, bindingComponent);
        case R.layout.activity_more_language:
          return ActivityMoreLanguageBinding.bind(view, bindingComponent);
        case R.layout.activity_my_concerned:
          return ActivityMyConcernedBinding.bind(view, bindingComponent);
        case R.layout.activity_my_purchased:
          return ActivityMyPurchasedBinding.bind(view, bindingComponent);
        case R.layout.activity_my_qanda:
          return ActivityMyQandaBinding.bind(view, bindingComponent);
        // ActivityNaiveBinding comes from the coursenaive package, while its id is still taken
        // from the application R class. The imports, not the layout name, decide which package's
        // class is bound.
        case R.layout.activity_naive:
          return ActivityNaiveBinding.bind(view, bindingComponent);
        case R.layout.activity_pay:
          return ActivityPayBinding.bind(view, bindingComponent);
        case R.layout.activity_personal_center:
          return ActivityPersonalCenterBinding.bind(view, bindingComponent);
        case R.layout.activity_qanda:
          return ActivityQandaBinding.bind(view, bindingComponent);
        case R.layout.activity_qanda_detail:
          return ActivityQandaDetailBinding.bind(view, bindingComponent);
        case R.layout.activity_reply_question:
          return ActivityReplyQuestionBinding.bind(view, bindingComponent);
        case R.layout.activity_review_question:
          return ActivityReviewQuestionBinding.bind(view, bindingComponent);
        // From this case on, several qanda layouts such as bottom_toolbar and
        // content_reply_question sit between dictionary layouts. Placement follows the layout name
        // alone, so the order reveals nothing about the owning package.
        case R.layout.bottom_toolbar:
          return BottomToolbarBinding.bind(view, bindingComponent);
        case R.layout.column_header:
          return ColumnHeaderBinding.bind(view, bindingComponent);
        case R.layout.content_reply_question:
          return ContentReplyQuestionBinding.bind(view, bindingComponent);
        case R.layout.dialog_library_hint:
          return DialogLibraryHintBinding.bind(view, bindingComponent);
        case R.layout.dict_multe_no_offline:
          return DictMulteNoOfflineBinding.bind(view, bindingComponent);
        case R.layout.dict_space_view:
          return DictSpaceViewBinding.bind(view, bindingComponent);
        case R.layout.dict_space_view_bottom_corner:
          return DictSpaceViewBottomCornerBinding.bind(view, bindingComponent);
        case R.layout.dict_space_view_top_corner:
          return DictSpaceViewTopCornerBinding.bind(view, bindingComponent);
        case R.layout.dict_typos:
          return DictTyposBinding.bind(view, bindingComponent);
        case R.layout.dict_web_trans_card:
          return DictWebTransCardBinding.bind(view, bindingComponent);
        case R.layout.dict_web_trans_card_footer:
          return DictWebTransCardFooterBinding.bind(view, bindingComponent);
        case R.layout.dict_web_trans_card_header:
          return DictWebTransCardHeaderBinding.bind(view, bindingComponent);
        case R.layout.dict_web_trans_phrase_card:
          return DictWebTransPhraseCardBinding.bind(view, bindingComponent);
        case R.layout.dict_web_trans_phrase_card_header:
          return DictWebTransPhraseCardHeaderBinding.bind(view, bindingComponent);
        case R.layout.flow_home_fragment:
          return FlowHomeFragmentBinding.bind(view, bindingComponent);
        case R.layout.focus_culumn_header_view:
          return FocusCulumnHeaderViewBinding.bind(view, bindingComponent);
        case R.layout.fragment_answer_detail:
          return FragmentAnswerDetailBinding.bind(view, bindingComponent);
        case R.layout.fragment_answer_list:
          return FragmentAnswerListBinding.bind(view, bindingComponent);
        // fragment_ask1, fragment_ask2 and fragment_ask3 are three separate layouts with three
        // separate binding classes. Passing one of these ids with a view inflated from another
        // layout still reaches the listed bind call. Nothing here checks that the view matches the
        // id.
        case R.layout.fragment_ask1:
          return FragmentAsk1Binding.bind(view, bindingComponent);
        case R.layout.fragment_ask2:
          return FragmentAsk2Binding.bind(view, bindingComponent);
        case R.layout.fragment_ask3:
          return FragmentAsk3Binding.bind(view, bindingComponent);
        case R.layout.fragment_browse_search:
          return FragmentBrowseSearchBinding.bind(view, bindingComponent);
        case R.layout.fragment_column:
          return FragmentColumnBinding.bind(view, bindingComponent);
        case R.layout.fragment_column_follow:
          return FragmentColumnFollowBinding.bind(view, bindingComponent);
        case R.layout.fragment_column_list:
          return FragmentColumnListBinding.bind(view, bindingComponent);
        case R.layout.fragment_dict_detail:
          return FragmentDictDetailBinding.bind(view, bindingComponent);
        case R.layout.fragment_dict_naive:
          return FragmentDictNaiveBinding.bind(view, bindingComponent);
        case R.layout.fragment_dict_result:
          return FragmentDictResultBinding.bind(view, bindingComponent);
        case R.layout.fragment_dict_sents:
          return FragmentDictSentsBinding.bind(view, bindingComponent);
        case R.layout.fragment_dict_web_view:
          return FragmentDictWebViewBinding.bind(view, bindingComponent);
        case R.layout.fragment_my_focus:
          return FragmentMyFocusBinding.bind(view, bindingComponent);
        // FragmentNaiveBinding is imported from the coursenaive package, whereas
        // fragment_dict_naive above maps to a class from the dictionary package. The two layouts
        // are distinct ids handled by unrelated classes.
        case R.layout.fragment_naive:
          return FragmentNaiveBinding.bind(view, bindingComponent);
        case R.layout.fragment_qanda:
          return FragmentQandaBinding.bind(view, bindingComponent);
        case R.layout.fragment_qanda_detail:
          return FragmentQandaDetailBinding.bind(view, bindingComponent);
        case R.layout.fragment_questions:
          return FragmentQuestionsBinding.bind(view, bindingComponent);
        case R.layout.fragment_recommend:
          return FragmentRecommendBinding.bind(view, bindingComponent);
        case R.layout.fragment_reply_list:
          return FragmentReplyListBinding.bind(view, bindingComponent);
        case R.layout.fragment_review_question:
          return FragmentReviewQuestionBinding.bind(view, bindingComponent);
        case R.layout.fragment_search:
          return FragmentSearchBinding.bind(view, bindingComponent);
        // FragmentYdliveBinding, like ViewLiveInfoBinding and ViewRecordInfoBinding further down,
        // is imported from the ydliveplayer package.
        case R.layout.fragment_ydlive:
          return FragmentYdliveBinding.bind(view, bindingComponent);
        case R.layout.keyboard_handwriting:
          return KeyboardHandwritingBinding.bind(view, bindingComponent);
        case R.layout.layout_complain_dialog:
          return LayoutComplainDialogBinding.bind(view, bindingComponent);
        case R.layout.layout_copy_dialog:
          return LayoutCopyDialogBinding.bind(view, bindingComponent);
        // layout_dict is its own id, separate from every layout_dict_* case after it. Matching is
        // exact equality of ints, so no prefix relation between the names plays any part.
        case R.layout.layout_dict:
          return LayoutDictBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_baike:
          return LayoutDictBaikeBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_basic:
          return LayoutDictBasicBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_basic_ad:
          return LayoutDictBasicAdBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_basic_ce_item:
          return LayoutDictBasicCeItemBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_basic_ec_trans:
          return LayoutDictBasicEcTransBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_basic_ec_web:
          return LayoutDictBasicEcWebBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_basic_translation:
          return LayoutDictBasicTranslationBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_basic_web_view:
          return LayoutDictBasicWebViewBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_basic_wfs:
          return LayoutDictBasicWfsBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_card_common:
          return LayoutDictCardCommonBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_card_title:
          return LayoutDictCardTitleBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_course_ad:
          return LayoutDictCourseAdBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_ee_tr:
          return LayoutDictEeTrBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_ee_tr_title:
          return LayoutDictEeTrTitleBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_etym_item:
          return LayoutDictEtymItemBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_france_ad:
          return LayoutDictFranceAdBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_header:
          return LayoutDictHeaderBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_human_trans:
          return LayoutDictHumanTransBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_image:
          return LayoutDictImageBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_more:
          return LayoutDictMoreBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_offline_hint:
          return LayoutDictOfflineHintBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_phrs_item:
          return LayoutDictPhrsItemBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_rel_word_item:
          return LayoutDictRelWordItemBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_sents:
          return LayoutDictSentsBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_sents_item:
          return LayoutDictSentsItemBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_special_source:
          return LayoutDictSpecialSourceBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_special_tr:
          return LayoutDictSpecialTrBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_special_tr_title:
          return LayoutDictSpecialTrTitleBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_syno:
          return LayoutDictSynoBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_syno_item:
          return LayoutDictSynoItemBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_tab_item:
          return LayoutDictTabItemBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_ugc:
          return LayoutDictUgcBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_web_trans:
          return LayoutDictWebTransBinding.bind(view, bindingComponent);
        case R.layout.layout_dict_web_view:
          return LayoutDictWebViewBinding.bind(view, bindingComponent);
        case R.layout.layout_language:
          return LayoutLanguageBinding.bind(view, bindingComponent);
        case R.layout.layout_language_item:
          return LayoutLanguageItemBinding.bind(view, bindingComponent);
        case R.layout.layout_list_delete_header:
          return LayoutListDeleteHeaderBinding.bind(view, bindingComponent);
        case R.layout.layout_network_error_dialog:
          return LayoutNetworkErrorDialogBinding.bind(view, bindingComponent);
        case R.layout.layout_quick_action_dialog:
          return LayoutQuickActionDialogBinding.bind(view, bindingComponent);
        case R.layout.layout_quick_positioning:
          return LayoutQuickPositioningBinding.bind(view, bindingComponent);
        case R.layout.layout_quick_positioning_item:
          return LayoutQuickPositioningItemBinding.bind(view, bindingComponent);
        case R.layout.layout_score_hint_dialog:
          return LayoutScoreHintDialogBinding.bind(view, bindingComponent);
        case R.layout.layout_screenshot_dialog:
          return LayoutScreenshotDialogBinding.bind(view, bindingComponent);
        case R.layout.layout_share_card:
          return LayoutShareCardBinding.bind(view, bindingComponent);
        case R.layout.layout_share_trans:
          return LayoutShareTransBinding.bind(view, bindingComponent);
        case R.layout.layout_silence_hint_dialog:
          return LayoutSilenceHintDialogBinding.bind(view, bindingComponent);
        case R.layout.layout_speech_view:
          return LayoutSpeechViewBinding.bind(view, bindingComponent);
        case R.layout.layout_switch_chinese_jap:
          return LayoutSwitchChineseJapBinding.bind(view, bindingComponent);
        case R.layout.layout_switch_keyboard:
          return LayoutSwitchKeyboardBinding.bind(view, bindingComponent);
        case R.layout.layout_writing_item_horizontal:
          return LayoutWritingItemHorizontalBinding.bind(view, bindingComponent);
        case R.layout.layout_writing_item_vertical:
          return LayoutWritingItemVerticalBinding.bind(view, bindingComponent);
        case R.layout.my_fragment:
          return MyFragmentBinding.bind(view, bindingComponent);
        case R.layout.personal_center_option_list:
          return PersonalCenterOptionListBinding.bind(view, bindingComponent);
        // The process_* group holds eleven layouts: cf, cj, ck, dict_li_result, fc, jc, jc_exam,
        // jc_tr, jc_trs, jc_word and kc. Each id has its own binding class. Their tags in
        // getLayoutId make a good example of how near-identical strings produce near-identical
        // hash values.
        case R.layout.process_cf:
          return ProcessCfBinding.bind(view, bindingComponent);
        case R.layout.process_cj:
          return ProcessCjBinding.bind(view, bindingComponent);
        case R.layout.process_ck:
          return ProcessCkBinding.bind(view, bindingComponent);
        case R.layout.process_dict_li_result:
          return ProcessDictLiResultBinding.bind(view, bindingComponent);
        case R.layout.process_fc:
          return ProcessFcBinding.bind(view, bindingComponent);
        case R.layout.process_jc:
          return ProcessJcBinding.bind(view, bindingComponent);
        case R.layout.process_jc_exam:
          return ProcessJcExamBinding.bind(view, bindingComponent);
        // process_jc_tr and process_jc_trs are different layouts with different binding classes,
        // ProcessJcTrBinding and ProcessJcTrsBinding. Swapping the two ids would bind a view with
        // the wrong class.
        case R.layout.process_jc_tr:
          return ProcessJcTrBinding.bind(view, bindingComponent);
        case R.layout.process_jc_trs:
          return ProcessJcTrsBinding.bind(view, bindingComponent);
        case R.layout.process_jc_word:
          return ProcessJcWordBinding.bind(view, bindingComponent);
        case R.layout.process_kc:
          return ProcessKcBinding.bind(view, bindingComponent);
        case R.layout.reply_question_view:
          return ReplyQuestionViewBinding.bind(view, bindingComponent);
        case R.layout.view_answer:
          return ViewAnswerBinding.bind(view, bindingComponent);
        case R.layout.view_answer_reply:
          return ViewAnswerReplyBinding.bind(view, bindingComponent);
        // view_answer_user_info and view_answer_user_info_16dp_margin are two ids served by two
        // classes, ViewAnswerUserInfoBinding and ViewAnswerUserInfo16dpMarginBinding.
        case R.layout.view_answer_user_info:
          return ViewAnswerUserInfoBinding.bind(view, bindingComponent);
        case R.layout.view_answer_user_info_16dp_margin:
          return ViewAnswerUserInfo16dpMarginBinding.bind(view, bindingComponent);
        case R.layout.view_ask:
          return ViewAskBinding.bind(view, bindingComponent);
        case R.layout.view_ask_card:
          return ViewAskCardBinding.bind(view, bindingComponent);
        case R.layout.view_column_push_switch:
          return ViewColumnPushSwitchBinding.bind(view, bindingComponent);
        case R.layout.view_expandable_html_text:
          return ViewExpandableHtmlTextBinding.bind(view, bindingComponent);
        case R.layout.view_footer:
          return ViewFooterBinding.bind(view, bindingComponent);
        // The four view_holder_* layouts are bound by classes imported from the ydchatroom
        // package.
        case R.layout.view_holder_announcement:
          return ViewHolderAnnouncementBinding.bind(view, bindingComponent);
        case R.layout.view_holder_info:
          return ViewHolderInfoBinding.bind(view, bindingComponent);
        case R.layout.view_holder_message:
          return ViewHolderMessageBinding.bind(view, bindingComponent);
        case R.layout.view_holder_text_announcement:
          return ViewHolderTextAnnouncementBinding.bind(view, bindingComponent);
        case R.layout.view_list_notice:
          return ViewListNoticeBinding.bind(view, bindingComponent);
        case R.layout.view_live_info:
          return ViewLiveInfoBinding.bind(view, bindingComponent);
        case R.layout.view_more_invite:
          return ViewMoreInviteBinding.bind(view, bindingComponent);
        case R.layout.view_more_invite_item:
          return ViewMoreInviteItemBinding.bind(view, bindingComponent);
        case R.layout.view_my_concerned_question_card:
          return ViewMyConcernedQuestionCardBinding.bind(view, bindingComponent);
        case R.layout.view_my_focus_user:
          return ViewMyFocusUserBinding.bind(view, bindingComponent);
        case R.layout.view_question_card:
          return ViewQuestionCardBinding.bind(view, bindingComponent);
        case R.layout.view_question_detail_header:
          return ViewQuestionDetailHeaderBinding.bind(view, bindingComponent);
        case R.layout.view_question_tag:
          return ViewQuestionTagBinding.bind(view, bindingComponent);
        case R.layout.view_question_tag_item:
          return ViewQuestionTagItemBinding.bind(view, bindingComponent);
        case R.layout.view_recomment_user_item:
          return ViewRecommentUserItemBinding.bind(view, bindingComponent);
        case R.layout.view_record_info:
          return ViewRecordInfoBinding.bind(view, bindingComponent);
        case R.layout.view_reply_list_title:
          return ViewReplyListTitleBinding.bind(view, bindingComponent);
        case R.layout.view_reply_toolbar:
          return ViewReplyToolbarBinding.bind(view, bindingComponent);
        case R.layout.view_search_browser_card:
          return ViewSearchBrowserCardBinding.bind(view, bindingComponent);
        case R.layout.view_search_card:
          return ViewSearchCardBinding.bind(view, bindingComponent);
        case R.layout.view_search_history_item:
          return ViewSearchHistoryItemBinding.bind(view, bindingComponent);
        case R.layout.view_search_recenty_item:
          return ViewSearchRecentyItemBinding.bind(view, bindingComponent);
        case R.layout.view_simple_question_card:
          return ViewSimpleQuestionCardBinding.bind(view, bindingComponent);
        // Another case where the class name departs from the layout name: view_tooltip is bound by
        // ToolTipDataBinding.
        case R.layout.view_tooltip:
          return ToolTipDataBinding.bind(view, bindingComponent);
        // Last case. Any id not named above, whatever its value, skips every bind call and falls
        // to the return below.
        case R.layout.view_user_info:
          return ViewUserInfoBinding.bind(view, bindingComponent);
    }
    // Reached only when no case matched, so an unknown layout yields null instead of an exception.
    return null;
  }
  /**
   * Overload for a layout described by an array of root views. It returns null whatever the
   * arguments, so no binding is ever produced from an array here, and a caller that reaches it
   * must handle null. Unlike the single-view overload it is package-private, so only code in
   * android.databinding can call it.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }
  /**
   * Resolves a tag to a layout id in two steps. A switch on tag.hashCode() narrows the search to
   * at most one candidate string. Then String.equals confirms that candidate, because unrelated
   * strings can share a hash. Every recognised tag has the form "layout/<name>_0" and maps to
   * R.layout.<name>. For example, "layout/fragment_ask2_0" returns R.layout.fragment_ask2, while
   * "layout/fragment_ask2" without the suffix, or with any letter in a different case, gets a
   * different hash or fails equals and yields 0.
   */
  int getLayoutId(String tag) {
    // Guards the hashCode call below, which would throw NullPointerException on null. Returning 0
    // here gives a null tag the same answer as an unknown tag, so callers cannot tell the two
    // apart from the result.
    if (tag == null) {
      return 0;
    }
    // String.hashCode computes s[0]*31^(n-1) + s[1]*31^(n-2) + ... + s[n-1] in int arithmetic,
    // wrapping on overflow. That is why the case values are large and many of them are negative.
    // The hash is taken once and used for a single switch dispatch instead of comparing the tag
    // against each of the 165 strings.
    final int code = tag.hashCode();
    // The cases are written in ascending order of hash value, which the switch does not need.
    // Duplicate labels will not compile, however. If a new tag ever hashes to a value already
    // present, it must go into that existing case as a second equals test rather than get a case
    // of its own.
    switch(code) {
      // Each case pairs a hash value with the single tag string it guards. The value must be
      // exactly the hashCode of that string, or the equals test inside can never be reached.
      // Copying a case for a new layout without recomputing the number leaves that tag
      // unresolvable.
      case -2142868513: {
        if(tag.equals("layout/layout_dict_more_0")) {
          return R.layout.layout_dict_more;
        }
        // When the hash matches but the string does not, break leaves the switch and the method
        // returns 0. Without it, control would fall into the next case and run equals tests
        // against strings with other hashes. Those tests could never succeed, so they would only
        // waste work.
        break;
      }
      case -2102358465: {
        if(tag.equals("layout/layout_dict_course_ad_0")) {
          return R.layout.layout_dict_course_ad;
        }
        break;
      }
      case -2096484569: {
        if(tag.equals("layout/layout_dict_special_tr_title_0")) {
          return R.layout.layout_dict_special_tr_title;
        }
        break;
      }
      case -2020942306: {
        if(tag.equals("layout/layout_dict_basic_ad_0")) {
          return R.layout.layout_dict_basic_ad;
        }
        break;
      }
      case -2016059625: {
        if(tag.equals("layout/activity_reply_question_0")) {
          return R.layout.activity_reply_question;
        }
        break;
      }
      case -2011714296: {
        if(tag.equals("layout/view_question_detail_header_0")) {
          return R.layout.view_question_detail_header;
        }
        break;
      }
      case -1961967951: {
        if(tag.equals("layout/layout_dict_syno_0")) {
          return R.layout.layout_dict_syno;
        }
        break;
      }
      case -1957671366: {
        if(tag.equals("layout/activity_answer_reply_list_0")) {
          return R.layout.activity_answer_reply_list;
        }
        break;
      }
      case -1930540818: {
        if(tag.equals("layout/activity_good_question_0")) {
          return R.layout.activity_good_question;
        }
        break;
      }
      case -1894776931: {
        if(tag.equals("layout/bottom_toolbar_0")) {
          return R.layout.bottom_toolbar;
        }
        break;
      }
      case -1862094642: {
        if(tag.equals("layout/activity_dict_image_0")) {
          return R.layout.activity_dict_image;
        }
        break;
      }
      case -1862018172: {
        if(tag.equals("layout/activity_my_qanda_0")) {
          return R.layout.activity_my_qanda;
        }
        break;
      }
      case -1829876733: {
        if(tag.equals("layout/layout_silence_hint_dialog_0")) {
          return R.layout.layout_silence_hint_dialog;
        }
        break;
      }
      case -1827823295: {
        if(tag.equals("layout/fragment_column_follow_0")) {
          return R.layout.fragment_column_follow;
        }
        break;
      }
      case -1816701821: {
        if(tag.equals("layout/layout_speech_view_0")) {
          return R.layout.layout_speech_view;
        }
        break;
      }
      case -1793619122: {
        if(tag.equals("layout/activity_dict_sents_0")) {
          return R.layout.activity_dict_sents;
        }
        break;
      }
      case -1777546025: {
        if(tag.equals("layout/content_reply_question_0")) {
          return R.layout.content_reply_question;
        }
        break;
      }
      case -1719810478: {
        if(tag.equals("layout/activity_dict_share_0")) {
          return R.layout.activity_dict_share;
        }
        break;
      }
      case -1714226830: {
        if(tag.equals("layout/activity_base_tabs_0")) {
          return R.layout.activity_base_tabs;
        }
        break;
      }
      case -1694898625: {
        if(tag.equals("layout/layout_dict_france_ad_0")) {
          return R.layout.layout_dict_france_ad;
        }
        break;
      }
      case -1648731965: {
        if(tag.equals("layout/fragment_search_0")) {
          return R.layout.fragment_search;
        }
        break;
      }
      case -1646113106: {
        if(tag.equals("layout/activity_pay_0")) {
          return R.layout.activity_pay;
        }
        break;
      }
      case -1644052553: {
        if(tag.equals("layout/layout_dict_basic_ce_item_0")) {
          return R.layout.layout_dict_basic_ce_item;
        }
        break;
      }
      case -1643979833: {
        if(tag.equals("layout/dict_web_trans_card_header_0")) {
          return R.layout.dict_web_trans_card_header;
        }
        break;
      }
      case -1596409821: {
        if(tag.equals("layout/view_search_card_0")) {
          return R.layout.view_search_card;
        }
        break;
      }
      case -1595505556: {
        if(tag.equals("layout/view_holder_text_announcement_0")) {
          return R.layout.view_holder_text_announcement;
        }
        break;
      }
      case -1584027833: {
        if(tag.equals("layout/layout_dict_etym_item_0")) {
          return R.layout.layout_dict_etym_item;
        }
        break;
      }
      case -1483380639: {
        if(tag.equals("layout/process_jc_exam_0")) {
          return R.layout.process_jc_exam;
        }
        break;
      }
      case -1481805810: {
        if(tag.equals("layout/layout_dict_ee_tr_title_0")) {
          return R.layout.layout_dict_ee_tr_title;
        }
        break;
      }
      case -1451957865: {
        if(tag.equals("layout/fragment_dict_naive_0")) {
          return R.layout.fragment_dict_naive;
        }
        break;
      }
      case -1438088046: {
        if(tag.equals("layout/view_reply_list_title_0")) {
          return R.layout.view_reply_list_title;
        }
        break;
      }
      case -1432814691: {
        if(tag.equals("layout/dict_space_view_bottom_corner_0")) {
          return R.layout.dict_space_view_bottom_corner;
        }
        break;
      }
      case -1417573714: {
        if(tag.equals("layout/fragment_column_list_0")) {
          return R.layout.fragment_column_list;
        }
        break;
      }
      case -1410438894: {
        if(tag.equals("layout/activity_column_0")) {
          return R.layout.activity_column;
        }
        break;
      }
      case -1365345522: {
        if(tag.equals("layout/layout_dict_human_trans_0")) {
          return R.layout.layout_dict_human_trans;
        }
        break;
      }
      case -1332353197: {
        if(tag.equals("layout/layout_dict_image_0")) {
          return R.layout.layout_dict_image;
        }
        break;
      }
      // Tags differing in a single character show how these constants relate.
      // "layout/fragment_ask1_0" and "layout/fragment_ask2_0" differ only in the digit that is
      // followed by two characters ("_0"), so that digit's weight in the hash is 31^2 = 961. Since
      // '2' is one more than '1', the next case's value is -1312813453 + 961 = -1312812492.
      case -1312813453: {
        if(tag.equals("layout/fragment_ask1_0")) {
          return R.layout.fragment_ask1;
        }
        break;
      }
      case -1312812492: {
        if(tag.equals("layout/fragment_ask2_0")) {
          return R.layout.fragment_ask2;
        }
        break;
      }
      // Continuing the same pattern, '3' is one more than '2' in the same position, so this value
      // is -1312812492 + 961 = -1312811531. Three adjacent cases therefore step by exactly 961.
      case -1312811531: {
        if(tag.equals("layout/fragment_ask3_0")) {
          return R.layout.fragment_ask3;
        }
        break;
      }
      // This tag and "layout/view_answer_user_info_0" share a long prefix but have unrelated
      // hashes and exact equals tests. Each matches only itself, and neither can return the
      // other's layout id.
      case -1273668860: {
        if(tag.equals("layout/view_answer_user_info_16dp_margin_0")) {
          return R.layout.view_answer_user_info_16dp_margin;
        }
        break;
      }
      // "layout/layout_dict_sents_0" and "layout/layout_dict_sents_item_0" are separate cases.
      // Because equals compares whole strings, a tag for the item layout never resolves to the
      // sents layout even though one name contains the other.
      case -1263877677: {
        if(tag.equals("layout/layout_dict_sents_0")) {
          return R.layout.layout_dict_sents;
        }
        break;
      }
      case -1238385758: {
        if(tag.equals("layout/fragment_qanda_0")) {
          return R.layout.fragment_qanda;
        }
        break;
      }
      case -1208594575: {
        if(tag.equals("layout/focus_culumn_header_view_0")) {
          return R.layout.focus_culumn_header_view;
        }
        break;
      }
      case -1190318675: {
        if(tag.equals("layout/fragment_dict_sents_0")) {
          return R.layout.fragment_dict_sents;
        }
        break;
      }
      case -1117872408: {
        if(tag.equals("layout/activity_ask_question_0")) {
          return R.layout.activity_ask_question;
        }
        break;
      }
      case -1109863968: {
        if(tag.equals("layout/fragment_my_focus_0")) {
          return R.layout.fragment_my_focus;
        }
        break;
      }
      case -1090594490: {
        if(tag.equals("layout/fragment_answer_list_0")) {
          return R.layout.fragment_answer_list;
        }
        break;
      }
      case -1071351237: {
        if(tag.equals("layout/layout_language_item_0")) {
          return R.layout.layout_language_item;
        }
        break;
      }
      case -1021680906: {
        if(tag.equals("layout/view_column_push_switch_0")) {
          return R.layout.view_column_push_switch;
        }
        break;
      }
      case -1019005936: {
        if(tag.equals("layout/fragment_qanda_detail_0")) {
          return R.layout.fragment_qanda_detail;
        }
        break;
      }
      case -1015435068: {
        if(tag.equals("layout/fragment_browse_search_0")) {
          return R.layout.fragment_browse_search;
        }
        break;
      }
      case -1001719501: {
        if(tag.equals("layout/layout_dict_card_title_0")) {
          return R.layout.layout_dict_card_title;
        }
        break;
      }
      case -995014048: {
        if(tag.equals("layout/layout_writing_item_vertical_0")) {
          return R.layout.layout_writing_item_vertical;
        }
        break;
      }
      case -975869812: {
        if(tag.equals("layout/process_jc_word_0")) {
          return R.layout.process_jc_word;
        }
        break;
      }
      case -970150543: {
        if(tag.equals("layout/activity_qanda_detail_0")) {
          return R.layout.activity_qanda_detail;
        }
        break;
      }
      case -956267641: {
        if(tag.equals("layout/dict_web_trans_card_0")) {
          return R.layout.dict_web_trans_card;
        }
        break;
      }
      case -952032784: {
        if(tag.equals("layout/view_recomment_user_item_0")) {
          return R.layout.view_recomment_user_item;
        }
        break;
      }
      case -920028281: {
        if(tag.equals("layout/layout_dict_tab_item_0")) {
          return R.layout.layout_dict_tab_item;
        }
        break;
      }
      case -917395331: {
        if(tag.equals("layout/layout_switch_chinese_jap_0")) {
          return R.layout.layout_switch_chinese_jap;
        }
        break;
      }
      case -885299279: {
        if(tag.equals("layout/layout_share_card_0")) {
          return R.layout.layout_share_card;
        }
        break;
      }
      // Only the exact string "layout/layout_dict_0" reaches this return. A tag like
      // "layout/layout_dict_basic_0" has a different hash and goes to its own case, so the shorter
      // name never catches longer ones.
      case -870306185: {
        if(tag.equals("layout/layout_dict_0")) {
          return R.layout.layout_dict;
        }
        break;
      }
      case -859121087: {
        if(tag.equals("layout/layout_dict_sents_item_0")) {
          return R.layout.layout_dict_sents_item;
        }
        break;
      }
      case -817881099: {
        if(tag.equals("layout/layout_dict_ee_tr_0")) {
          return R.layout.layout_dict_ee_tr;
        }
        break;
      }
      case -716147579: {
        if(tag.equals("layout/view_more_invite_item_0")) {
          return R.layout.view_more_invite_item;
        }
        break;
      }
      // Resolves to R.layout.view_tooltip. getDataBinder binds that id with ToolTipDataBinding,
      // whose name does not follow the tag.
      case -677552289: {
        if(tag.equals("layout/view_tooltip_0")) {
          return R.layout.view_tooltip;
        }
        break;
      }
      // The process_* tags differ only in two letters, each in a position with a known weight.
      // "layout/process_cf_0" to "layout/process_cj_0" raises the letter before "_0" by 4 ('f' to
      // 'j') at weight 961, so the next case is -665911831 + 3844 = -665907987. Raising 'j' to 'k'
      // adds another 961, giving -665907026 for process_ck.
      case -665911831: {
        if(tag.equals("layout/process_cf_0")) {
          return R.layout.process_cf;
        }
        break;
      }
      case -665907987: {
        if(tag.equals("layout/process_cj_0")) {
          return R.layout.process_cj;
        }
        break;
      }
      case -665907026: {
        if(tag.equals("layout/process_ck_0")) {
          return R.layout.process_ck;
        }
        break;
      }
      // Derived from "layout/process_cf_0" by swapping the two letters. The first letter rises by
      // 3 ('c' to 'f') at weight 31^3 = 29791, adding 89373. The second falls by 3 at weight 961,
      // subtracting 2883. The result is -665911831 + 86490 = -665825341.
      case -665825341: {
        if(tag.equals("layout/process_fc_0")) {
          return R.layout.process_fc;
        }
        break;
      }
      // From process_cf again: 'c' to 'j' adds 7 * 29791 = 208537, and 'f' to 'c' subtracts 2883.
      // That gives -665911831 + 205654 = -665706177. The next case, process_kc, only raises the
      // first letter by one more, adding 29791 to reach -665676386.
      case -665706177: {
        if(tag.equals("layout/process_jc_0")) {
          return R.layout.process_jc;
        }
        break;
      }
      case -665676386: {
        if(tag.equals("layout/process_kc_0")) {
          return R.layout.process_kc;
        }
        break;
      }
      case -617631410: {
        if(tag.equals("layout/layout_writing_item_horizontal_0")) {
          return R.layout.layout_writing_item_horizontal;
        }
        break;
      }
      case -553316292: {
        if(tag.equals("layout/view_ask_card_0")) {
          return R.layout.view_ask_card;
        }
        break;
      }
      case -533988953: {
        if(tag.equals("layout/view_question_tag_0")) {
          return R.layout.view_question_tag;
        }
        break;
      }
      case -489185951: {
        if(tag.equals("layout/activity_qanda_0")) {
          return R.layout.activity_qanda;
        }
        break;
      }
      case -465646735: {
        if(tag.equals("layout/view_search_history_item_0")) {
          return R.layout.view_search_history_item;
        }
        break;
      }
      case -459230915: {
        if(tag.equals("layout/view_live_info_0")) {
          return R.layout.view_live_info;
        }
        break;
      }
      case -413897030: {
        if(tag.equals("layout/activity_personal_center_0")) {
          return R.layout.activity_personal_center;
        }
        break;
      }
      case -390472071: {
        if(tag.equals("layout/fragment_answer_detail_0")) {
          return R.layout.fragment_answer_detail;
        }
        break;
      }
      case -362136110: {
        if(tag.equals("layout/fragment_ydlive_0")) {
          return R.layout.fragment_ydlive;
        }
        break;
      }
      case -298359059: {
        if(tag.equals("layout/view_question_tag_item_0")) {
          return R.layout.view_question_tag_item;
        }
        break;
      }
      case -293510942: {
        if(tag.equals("layout/column_header_0")) {
          return R.layout.column_header;
        }
        break;
      }
      // The tag names activity_guide and returns R.layout.activity_guide. getDataBinder binds that
      // id with GuideBinding, so tag name, layout name and class name need not all agree.
      case -206318910: {
        if(tag.equals("layout/activity_guide_0")) {
          return R.layout.activity_guide;
        }
        break;
      }
      case -178254767: {
        if(tag.equals("layout/layout_dict_phrs_item_0")) {
          return R.layout.layout_dict_phrs_item;
        }
        break;
      }
      case -138407846: {
        if(tag.equals("layout/view_holder_message_0")) {
          return R.layout.view_holder_message;
        }
        break;
      }
      case -133946539: {
        if(tag.equals("layout/dict_web_trans_card_footer_0")) {
          return R.layout.dict_web_trans_card_footer;
        }
        break;
      }
      case -96797251: {
        if(tag.equals("layout/view_holder_info_0")) {
          return R.layout.view_holder_info;
        }
        break;
      }
      case -61327325: {
        if(tag.equals("layout/layout_dict_syno_item_0")) {
          return R.layout.layout_dict_syno_item;
        }
        break;
      }
      case -56938681: {
        if(tag.equals("layout/view_search_recenty_item_0")) {
          return R.layout.view_search_recenty_item;
        }
        break;
      }
      case -789726: {
        if(tag.equals("layout/layout_screenshot_dialog_0")) {
          return R.layout.layout_screenshot_dialog;
        }
        break;
      }
      case 22154319: {
        if(tag.equals("layout/my_fragment_0")) {
          return R.layout.my_fragment;
        }
        break;
      }
      case 41600484: {
        if(tag.equals("layout/dict_multe_no_offline_0")) {
          return R.layout.dict_multe_no_offline;
        }
        break;
      }
      case 47164186: {
        if(tag.equals("layout/view_search_browser_card_0")) {
          return R.layout.view_search_browser_card;
        }
        break;
      }
      case 105776412: {
        if(tag.equals("layout/process_dict_li_result_0")) {
          return R.layout.process_dict_li_result;
        }
        break;
      }
      case 139850085: {
        if(tag.equals("layout/view_question_card_0")) {
          return R.layout.view_question_card;
        }
        break;
      }
      case 155898829: {
        if(tag.equals("layout/fragment_dict_result_0")) {
          return R.layout.fragment_dict_result;
        }
        break;
      }
      case 182173020: {
        if(tag.equals("layout/view_expandable_html_text_0")) {
          return R.layout.view_expandable_html_text;
        }
        break;
      }
      case 212577786: {
        if(tag.equals("layout/layout_dict_web_view_0")) {
          return R.layout.layout_dict_web_view;
        }
        break;
      }
      case 223717422: {
        if(tag.equals("layout/fragment_reply_list_0")) {
          return R.layout.fragment_reply_list;
        }
        break;
      }
      case 279350002: {
        if(tag.equals("layout/layout_dict_card_common_0")) {
          return R.layout.layout_dict_card_common;
        }
        break;
      }
      case 340019712: {
        if(tag.equals("layout/layout_quick_action_dialog_0")) {
          return R.layout.layout_quick_action_dialog;
        }
        break;
      }
      case 389992972: {
        if(tag.equals("layout/fragment_naive_0")) {
          return R.layout.fragment_naive;
        }
        break;
      }
      case 413296150: {
        if(tag.equals("layout/view_holder_announcement_0")) {
          return R.layout.view_holder_announcement;
        }
        break;
      }
      case 426593662: {
        if(tag.equals("layout/view_user_info_0")) {
          return R.layout.view_user_info;
        }
        break;
      }
      case 447712120: {
        if(tag.equals("layout/view_record_info_0")) {
          return R.layout.view_record_info;
        }
        break;
      }
      case 461218340: {
        if(tag.equals("layout/view_answer_0")) {
          return R.layout.view_answer;
        }
        break;
      }
      case 472284659: {
        if(tag.equals("layout/layout_copy_dialog_0")) {
          return R.layout.layout_copy_dialog;
        }
        break;
      }
      case 524305466: {
        if(tag.equals("layout/layout_dict_rel_word_item_0")) {
          return R.layout.layout_dict_rel_word_item;
        }
        break;
      }
      case 578577870: {
        if(tag.equals("layout/layout_dict_special_tr_0")) {
          return R.layout.layout_dict_special_tr;
        }
        break;
      }
      case 592891151: {
        if(tag.equals("layout/view_more_invite_0")) {
          return R.layout.view_more_invite;
        }
        break;
      }
      case 612597058: {
        if(tag.equals("layout/layout_dict_basic_ec_trans_0")) {
          return R.layout.layout_dict_basic_ec_trans;
        }
        break;
      }
      case 615967221: {
        if(tag.equals("layout/view_list_notice_0")) {
          return R.layout.view_list_notice;
        }
        break;
      }
      case 620415756: {
        if(tag.equals("layout/layout_quick_positioning_item_0")) {
          return R.layout.layout_quick_positioning_item;
        }
        break;
      }
      case 685008418: {
        if(tag.equals("layout/view_simple_question_card_0")) {
          return R.layout.view_simple_question_card;
        }
        break;
      }
      case 689177139: {
        if(tag.equals("layout/activity_review_question_0")) {
          return R.layout.activity_review_question;
        }
        break;
      }
      case 709013148: {
        if(tag.equals("layout/layout_dict_baike_0")) {
          return R.layout.layout_dict_baike;
        }
        break;
      }
      case 718186854: {
        if(tag.equals("layout/layout_dict_basic_0")) {
          return R.layout.layout_dict_basic;
        }
        break;
      }
      case 734488033: {
        if(tag.equals("layout/view_my_focus_user_0")) {
          return R.layout.view_my_focus_user;
        }
        break;
      }
      case 735479987: {
        if(tag.equals("layout/dict_space_view_0")) {
          return R.layout.dict_space_view;
        }
        break;
      }
      case 749537028: {
        if(tag.equals("layout/activity_dict_more_0")) {
          return R.layout.activity_dict_more;
        }
        break;
      }
      case 773657589: {
        if(tag.equals("layout/layout_dict_web_trans_0")) {
          return R.layout.layout_dict_web_trans;
        }
        break;
      }
      case 790871569: {
        if(tag.equals("layout/layout_network_error_dialog_0")) {
          return R.layout.layout_network_error_dialog;
        }
        break;
      }
      case 801529321: {
        if(tag.equals("layout/personal_center_option_list_0")) {
          return R.layout.personal_center_option_list;
        }
        break;
      }
      case 874632296: {
        if(tag.equals("layout/activity_my_concerned_0")) {
          return R.layout.activity_my_concerned;
        }
        break;
      }
      case 879516437: {
        if(tag.equals("layout/reply_question_view_0")) {
          return R.layout.reply_question_view;
        }
        break;
      }
      case 926827393: {
        if(tag.equals("layout/dict_web_trans_phrase_card_0")) {
          return R.layout.dict_web_trans_phrase_card;
        }
        break;
      }
      case 935671221: {
        if(tag.equals("layout/process_jc_trs_0")) {
          return R.layout.process_jc_trs;
        }
        break;
      }
      case 980913561: {
        if(tag.equals("layout/layout_language_0")) {
          return R.layout.layout_language;
        }
        break;
      }
      case 999501161: {
        if(tag.equals("layout/layout_share_trans_0")) {
          return R.layout.layout_share_trans;
        }
        break;
      }
      case 1074978606: {
        if(tag.equals("layout/dialog_library_hint_0")) {
          return R.layout.dialog_library_hint;
        }
        break;
      }
      case 1075068456: {
        if(tag.equals("layout/layout_quick_positioning_0")) {
          return R.layout.layout_quick_positioning;
        }
        break;
      }
      case 1087612971: {
        if(tag.equals("layout/keyboard_handwriting_0")) {
          return R.layout.keyboard_handwriting;
        }
        break;
      }
      case 1101948687: {
        if(tag.equals("layout/view_answer_reply_0")) {
          return R.layout.view_answer_reply;
        }
        break;
      }
      case 1105208491: {
        if(tag.equals("layout/layout_dict_special_source_0")) {
          return R.layout.layout_dict_special_source;
        }
        break;
      }
      case 1124045112: {
        if(tag.equals("layout/activity_answer_detail_0")) {
          return R.layout.activity_answer_detail;
        }
        break;
      }
      case 1134170865: {
        if(tag.equals("layout/fragment_column_0")) {
          return R.layout.fragment_column;
        }
        break;
      }
      case 1139192779: {
        if(tag.equals("layout/activity_naive_0")) {
          return R.layout.activity_naive;
        }
        break;
      }
      case 1175485408: {
        if(tag.equals("layout/fragment_dict_web_view_0")) {
          return R.layout.fragment_dict_web_view;
        }
        break;
      }
      // Counterpart of the 16dp_margin tag above. Its equals test accepts only
      // "layout/view_answer_user_info_0", so the longer tag can never land here.
      case 1195836615: {
        if(tag.equals("layout/view_answer_user_info_0")) {
          return R.layout.view_answer_user_info;
        }
        break;
      }
      case 1232077620: {
        if(tag.equals("layout/fragment_review_question_0")) {
          return R.layout.fragment_review_question;
        }
        break;
      }
      case 1306903112: {
        if(tag.equals("layout/activity_more_language_0")) {
          return R.layout.activity_more_language;
        }
        break;
      }
      case 1323483721: {
        if(tag.equals("layout/layout_dict_ugc_0")) {
          return R.layout.layout_dict_ugc;
        }
        break;
      }
      case 1350569900: {
        if(tag.equals("layout/activity_my_purchased_0")) {
          return R.layout.activity_my_purchased;
        }
        break;
      }
      case 1355551937: {
        if(tag.equals("layout/view_footer_0")) {
          return R.layout.view_footer;
        }
        break;
      }
      case 1367740045: {
        if(tag.equals("layout/dict_web_trans_phrase_card_header_0")) {
          return R.layout.dict_web_trans_phrase_card_header;
        }
        break;
      }
      case 1377700884: {
        if(tag.equals("layout/fragment_questions_0")) {
          return R.layout.fragment_questions;
        }
        break;
      }
      case 1391067863: {
        if(tag.equals("layout/layout_dict_header_0")) {
          return R.layout.layout_dict_header;
        }
        break;
      }
      case 1419401749: {
        if(tag.equals("layout/flow_home_fragment_0")) {
          return R.layout.flow_home_fragment;
        }
        break;
      }
      case 1454428546: {
        if(tag.equals("layout/view_reply_toolbar_0")) {
          return R.layout.view_reply_toolbar;
        }
        break;
      }
      case 1477014541: {
        if(tag.equals("layout/dict_space_view_top_corner_0")) {
          return R.layout.dict_space_view_top_corner;
        }
        break;
      }
      case 1531511086: {
        if(tag.equals("layout/layout_dict_basic_ec_web_0")) {
          return R.layout.layout_dict_basic_ec_web;
        }
        break;
      }
      case 1536103708: {
        if(tag.equals("layout/view_my_concerned_question_card_0")) {
          return R.layout.view_my_concerned_question_card;
        }
        break;
      }
      case 1536419585: {
        if(tag.equals("layout/fragment_dict_detail_0")) {
          return R.layout.fragment_dict_detail;
        }
        break;
      }
      case 1549049432: {
        if(tag.equals("layout/layout_dict_basic_translation_0")) {
          return R.layout.layout_dict_basic_translation;
        }
        break;
      }
      case 1620914645: {
        if(tag.equals("layout/view_ask_0")) {
          return R.layout.view_ask;
        }
        break;
      }
      case 1647775723: {
        if(tag.equals("layout/layout_dict_basic_web_view_0")) {
          return R.layout.layout_dict_basic_web_view;
        }
        break;
      }
      case 1770010367: {
        if(tag.equals("layout/layout_complain_dialog_0")) {
          return R.layout.layout_complain_dialog;
        }
        break;
      }
      case 1782403379: {
        if(tag.equals("layout/layout_switch_keyboard_0")) {
          return R.layout.layout_switch_keyboard;
        }
        break;
      }
      case 1795695723: {
        if(tag.equals("layout/layout_dict_basic_wfs_0")) {
          return R.layout.layout_dict_basic_wfs;
        }
        break;
      }
      case 1834505729: {
        if(tag.equals("layout/layout_list_delete_header_0")) {
          return R.layout.layout_list_delete_header;
        }
        break;
      }
      case 1851308995: {
        if(tag.equals("layout/fragment_recommend_0")) {
          return R.layout.fragment_recommend;
        }
        break;
      }
      case 1977384156: {
        if(tag.equals("layout/dict_typos_0")) {
          return R.layout.dict_typos;
        }
        break;
      }
      case 2039183412: {
        if(tag.equals("layout/layout_score_hint_dialog_0")) {
          return R.layout.layout_score_hint_dialog;
        }
        break;
      }
      case 2072050541: {
        if(tag.equals("layout/layout_dict_offline_hint_0")) {
          return R.layout.layout_dict_offline_hint;
        }
        break;
      }
      // Last case, with the largest hash value. A tag whose hash is not any of the listed values
      // skips every case. It goes straight to return 0 without a single string comparison.
      case 2108392256: {
        if(tag.equals("layout/process_jc_tr_0")) {
          return R.layout.process_jc_tr;
        }
        break;
      }
    }
    // Reached for tags that are not listed and for listed hashes whose string check failed. 0 is
    // this method's not-found answer.
    return 0;
  }
  /**
   * Turns a small integer id into its name by using the id directly as an index into
   * InnerBrLookup.sKeys. For example, 0 gives "_all", 8 gives "index", 15 gives "onClickListener"
   * and 24 gives "yPos". Any value outside 0 to 24, such as -1 or 25, gives null.
   */
  String convertBrIdToString(int localId) {
    // Both bounds are checked so that a negative or too-large id returns null instead of throwing
    // ArrayIndexOutOfBoundsException. This first read of InnerBrLookup.sKeys is also what triggers
    // the nested class's initialisation, on the first call only.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return InnerBrLookup.sKeys[localId];
    }
    // Out-of-range ids, including every negative value, end here. Callers get null, not an
    // exception.
    return null;
  }
    /**
     * Holder class for the name table. The JVM initialises a class once, on its first active use,
     * so the 25-element array is built only when convertBrIdToString first runs and is reused
     * afterwards. getLayoutId and getDataBinder never touch it, so they never cause that work.
     */
    private static class InnerBrLookup {
        /**
         * Position in this array is the id: "_all" is 0, "announcement" 1, "cfEntity" 3,
         * "trsEntity" 20, "yPos" 24, for 25 names in all. The entries follow String.compareTo
         * order, which ranks uppercase before lowercase, hence "iEntity" before "index" and
         * "trEntity" before "trsEntity". The lookup never searches the array, so that order
         * matters only because inserting a name anywhere but the end shifts the id of every later
         * name.
         */
        static String[] sKeys = new String[]{
            "_all",
            "announcement",
            "arrowUp",
            "cfEntity",
            "cjEntity",
            "ckEntity",
            "fcEntity",
            "iEntity",
            "index",
            "info",
            "infoActionListener",
            "jcEntity",
            "kcEntity",
            "lesson",
            "message",
            "onClickListener",
            "size",
            "teacher",
            "tipMessage",
            "trEntity",
            "trsEntity",
            "user",
            "wordEntity",
            "xPos",
            "yPos"};
    }
}

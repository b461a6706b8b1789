/*
 * Builds a shareable word-card image from dictionary data passed in the launching intent, then
 * sends it to a share target or saves it to the gallery. startActivity packs the query, dictionary
 * id and JSON data. onInitControls inflates a card layout, fills it according to the dictionary id
 * (translation, English-Chinese or Chinese-English) and adds it invisibly to the scroll view.
 * Layout listeners then adjust text size and gravity, and when the last of them reports,
 * createBitmap draws the card into mTempBitmap and shows it as a preview. Share and save write
 * that bitmap to a cached PNG, mTempFile, and reuse it.
 */
package com.youdao.dict.activity.revision;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.FontTypefaceSpan;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.community.context.ShareType;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.common.utils.FileUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.databinding.ActivityDictShareBinding;
import com.youdao.dict.databinding.LayoutShareCardBinding;
import com.youdao.dict.databinding.LayoutShareTransBinding;
import com.youdao.dict.model.revision.DictCEModel;
import com.youdao.dict.model.revision.DictECModel;
import com.youdao.dict.model.revision.DictTranslationModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.share.HoloShareHelper;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.tools.Toaster;
import com.youdao.yjson.YJson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class DictShareActivity extends DictDataBindingActivity<ActivityDictShareBinding> implements View.OnClickListener {
    /**
     * Joins the Chinese-English translation items; its length is also used to strip the trailing
     * separator.
     */
    private static final String SEPARATOR = ", ";

    /**
     * Format for one English-Chinese sense: the part of speech wrapped in the "f" tag that
     * createRichText styles, three spaces, then the meaning. For pos "n." and tran "apple" it
     * yields "<f>n.</f>   apple".
     */
    private static final String TAG_FORMAT_TRANS = "<f>%s</f>   %s";

    private static final String BUNDLE_KEY_QUERY = "bundle_key_query";
    private static final String BUNDLE_KEY_DICT_ID = "bundle_key_dict_id";
    private static final String BUNDLE_KEY_DATA = "bundle_key_data";

    /**
     * Three top-left to bottom-right gradient backgrounds, one picked at random per card in
     * createDummyShareView. The list and its drawables are static, so every instance of this
     * activity uses the same drawable objects.
     */
    private static final List<GradientDrawable> GRADIENT_DRAWABLES = new ArrayList<GradientDrawable>() {{
        add(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF3392FF, 0xFF57F4FF}));
        add(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFFFF983C, 0xFFFFE141}));
        add(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFFFF9D51, 0xFFF84367}));
    }};

    private String mQuery;
    private String mDictId;
    /**
     * Raw JSON of the dictionary result, parsed into the model class chosen by mDictId.
     */
    private String mData;

    /**
     * Rendering of the whole card produced by createBitmap; ensureTempFile compresses it to PNG.
     */
    private Bitmap mTempBitmap;
    /**
     * Cached PNG of mTempBitmap. It stays null until a share or save first writes it, and is set
     * back to null if writing fails, so the next attempt tries again.
     */
    private File mTempFile;

    /**
     * Number of layout listeners still pending. Each calls createBitmap once, which decrements
     * this count, and the bitmap is drawn only when it reaches zero.
     */
    private int mRulesCount;

    /**
     * The dictionary id and data are passed only when data is non-null; without them mDictId is
     * null and the card falls back to showing just the query word.
     */
    public static void startActivity(Context context, String query, String dictId, JSONObject data) {
        Intent intent = new Intent(context, DictShareActivity.class);
        intent.putExtra(BUNDLE_KEY_QUERY, query);
        if (null != data) {
            intent.putExtra(BUNDLE_KEY_DICT_ID, dictId);
            intent.putExtra(BUNDLE_KEY_DATA, data.toString());
        }

        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dict_share;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        mQuery = getIntent().getStringExtra(BUNDLE_KEY_QUERY);
        mDictId = getIntent().getStringExtra(BUNDLE_KEY_DICT_ID);
        mData = getIntent().getStringExtra(BUNDLE_KEY_DATA);

        // Registers the share callback and passes creation to the helper before anything is
        // shared. onNewIntent and onActivityResult below forward to the same singleton, so results
        // coming back from share targets reach it.
        HoloShareHelper.getInstance().setCommonShareHandler(new ShareActivity.ShareCallBack());
        HoloShareHelper.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onInitControls() {
        // The action bar may be absent, so it is checked before hiding the up button and the
        // title.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        initViews();
    }

    @Override
    public void onClick(View v) {
        // Ids in the share row map one to one onto ShareType values; the save button instead logs
        // a statistic and writes the image to the gallery.
        switch (v.getId()) {
            case R.id.tv_wechat:
                share(ShareType.WECHAT);
                break;

            case R.id.tv_wechat_moments:
                share(ShareType.WECHAT_MOMENTS);
                break;

            case R.id.tv_qq:
                share(ShareType.QQ);
                break;

            case R.id.tv_qzone:
                share(ShareType.QQZONE);
                break;

            case R.id.tv_weibo:
                share(ShareType.WEIBO);
                break;

            case R.id.tv_yixin:
                share(ShareType.YIXIN);
                break;

            case R.id.tv_yixin_moments:
                share(ShareType.YIXIN_QUAN);
                break;

            case R.id.tv_others:
                share(ShareType.OTHER);
                break;
            case R.id.tv_save:
                Stats.doActionStatistics("definition_pic_save");
                saveImage();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded so the share helper can handle callbacks that arrive as a new intent to this
        // activity.
        HoloShareHelper.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HoloShareHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    private void initViews() {
        // Every child of the share row gets this activity as its click listener, and onClick uses
        // the view id to tell which target was tapped.
        int count = mBinding.layoutShare.getChildCount();
        for (int i = 0; i < count; i++) {
            mBinding.layoutShare.getChildAt(i).setOnClickListener(this);
        }
        mBinding.tvSave.setOnClickListener(this);
        // The card preview is built at startup, so a bitmap normally exists by the time the user
        // taps a share target.
        createDummyShareView();
    }

    private void share(ShareType shareType) {
        // The image must exist on disk before any target is called. If writing it failed, the user
        // sees a failure toast and nothing is sent.
        ensureTempFile();
        if (null == mTempFile) {
            Toast.makeText(this, R.string.share_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        // Maps the dictionary id to a statistics label: "fanyi" to "trans", "ec" to "eng", "ce" to
        // "ch", and any other id to an empty string.
        String action = "";
        if ("fanyi".equals(mDictId)) {
            action = "trans";
        } else if ("ec".equals(mDictId)) {
            action = "eng";
        } else if ("ce".equals(mDictId)) {
            action = "ch";
        }
        Stats.doDictStatistics("share_done", null, action, shareType.getName());
        String path = mTempFile.getPath();
        Uri uri = Uri.fromFile(mTempFile);
        // Most targets take the file path; the WEIBO and OTHER types take a file Uri built from
        // the same temp file.
        switch (shareType) {
            case WECHAT:
                HoloShareHelper.getInstance().shareToWX(this, path, false);
                break;
            case WECHAT_MOMENTS:
                HoloShareHelper.getInstance().shareToWX(this, path, true);
                break;
            case QQ:
                HoloShareHelper.getInstance().sharePicToQQ(this, path);
                break;
            case QQZONE:
                HoloShareHelper.getInstance().sharePicToQZone(this, path);
                break;
            case WEIBO:
                HoloShareHelper.getInstance().shareWeibo(this,
                        getString(R.string.share_app_name), uri);
                break;
            case YIXIN:
                HoloShareHelper.getInstance().shareToYX(this, path, false);
                break;
            case YIXIN_QUAN:
                HoloShareHelper.getInstance().shareToYX(this, path, true);
                break;
            case OTHER:
                HoloShareHelper.getInstance().shareBySystem(this, uri);
                break;
            default:
                break;
        }
    }

    private void ensureTempFile() {
        // Writes only when no file is cached; otherwise the existing temp.png is returned to
        // callers as it is.
        if (null == mTempFile) {
            FileOutputStream tempFileOutStream = null;
            try {
                // The image goes into the app's disk cache under an "image" folder, created if
                // needed, always named temp.png, so each write replaces the previous one.
                File imageDir = com.youdao.ydvoicetranslator.utils.FileUtils.getDiskCacheDir(this, "image");
                imageDir.mkdirs();
                mTempFile = new File(imageDir, "temp.png");
                tempFileOutStream = new FileOutputStream(mTempFile);
                // PNG is lossless, so the quality argument of 100 does not change the pixels.
                mTempBitmap.compress(Bitmap.CompressFormat.PNG, 100, tempFileOutStream);
                tempFileOutStream.flush();
                tempFileOutStream.close();
            } catch (Exception e) {
                // Any failure, including a missing bitmap, leaves mTempFile null so callers can
                // detect it; the stream is closed quietly if it was opened.
                mTempFile = null;
                if (null != tempFileOutStream) {
                    try {
                        tempFileOutStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    private void saveImage() {
        try {
            ensureTempFile();
            // The gallery copy gets a timestamped name in the DCIM folder, so repeated saves do
            // not overwrite each other.
            String fileName = System.currentTimeMillis() + ".png";
            File file = new File(DictSetting.DCIMDir(), fileName);
            org.apache.commons.io.FileUtils.copyFile(mTempFile, file);
            // Asks the media scanner to index the new file so it appears in the gallery; its
            // callback posts to the root view so the success toast is shown on the UI thread.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, new String[]{"image/png"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            mBinding.getRoot().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toaster.showMsgLong(getApplicationContext(), "已保存到相册");
                                }
                            });
                        }
                    });

        } catch (Exception e) {
            // Any exception from writing, copying or scanning ends here with the failure toast,
            // and no success toast follows.
            Toaster.showMsgLong(getApplicationContext(), "保存失败");
        }
    }

    private void createDummyShareView() {
        // Inflated against the scroll view to get layout parameters but not attached yet; it is
        // attached at the end, once filled.
        final LayoutShareCardBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                R.layout.layout_share_card, mBinding.scrollView, false);
        binding.tvWord.setTypeface(FontUtils.createAvertastd());
        binding.tvPhonetic.setTypeface(FontUtils.createHelveticaNeue());
        binding.tvTrans.setTypeface(FontUtils.createHelveticaNeue());

        // Chinese queries start at 40sp and others at 52sp; fitTextSize later shrinks either size
        // if the word wraps.
        if (Util.hasChineseCharacter(mQuery)) {
            binding.tvWord.setTextSize(40);
        } else {
            binding.tvWord.setTextSize(52);
        }

        try {
            // Seeded from nanoTime, so the background colour can differ each time the screen
            // opens.
            Random random = new Random(System.nanoTime());
            int randomIndex = random.nextInt(GRADIENT_DRAWABLES.size());
            binding.layoutCard.setBackgroundDrawable(GRADIENT_DRAWABLES.get(randomIndex));

            binding.tvWord.setText(mQuery);
            // Each binder hides the views it does not use and shows its own. An unknown or missing
            // id throws, so the catch below hides all content except the word.
            if ("fanyi".equals(mDictId)) {
                bindTranslationShareView(binding);
            } else if ("ec".equals(mDictId)) {
                bindECShareView(binding);
            } else if ("ce".equals(mDictId)) {
                bingCEShareView(binding);
            } else {
                throw new Exception("no dict.");
            }

            // Runs after binding because it reads the translation text that was just set.
            setTypeface(binding);
        } catch (Exception e) {
            // Parse errors also land here, leaving a card that shows only the word on its
            // background.
            binding.tvPhonetic.setVisibility(View.GONE);
            binding.layoutTrans.setVisibility(View.GONE);
            binding.tvTrans.setVisibility(View.GONE);
            binding.tvNmt.setVisibility(View.GONE);
        }

        // Listeners are registered after all visibility changes, because the number of rules
        // depends on which views are still visible.
        setRulesForShareView(binding);
        binding.getRoot().setVisibility(View.INVISIBLE);
        // 不可见地添加到 ScrollView 以完成布局，布局完成后再生成图片
        mBinding.scrollView.addView(binding.getRoot());
    }

    private void setTypeface(LayoutShareCardBinding binding) {
        // Bold is applied only to translations that contain no Chinese characters, keeping the
        // current typeface family.
        if (!Util.hasChineseCharacter(binding.tvTrans.getText().toString())) {
            binding.tvTrans.setTypeface(binding.tvTrans.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * 设置分享视图的生成规则，适应多行、单行等场景。
     */
    private void setRulesForShareView(final LayoutShareCardBinding binding) {
        // The word listener is always registered, so the count starts at one; each visible
        // translation view adds one more.
        mRulesCount = 1;
        binding.tvWord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass until the listener removes itself, which happens once
                // the word measures at least one line. Lines are counted after fitting, so gravity
                // follows the final size: more than one line aligns left, a single line is
                // centred.
                fitTextSize(binding.tvWord);
                int lines = getTextLines(binding.tvWord.getText(), binding.tvWord.getPaint(),
                        binding.tvWord.getWidth(), binding.tvWord.getTextSize());
                if (lines > 0) {
                    binding.tvWord.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    binding.tvWord.setGravity(lines > 1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);

                    // Measures the glyph box of "aby", which covers both ascender and descender,
                    // and halves its gap to the line height. For a 70px line and a 50px glyph box
                    // the padding is 10px, so the card's top padding becomes 56dp minus 10px and
                    // the visible glyphs start near 56dp. A negative gap is clamped to zero.
                    Rect bounds = new Rect();
                    TextPaint paint = binding.tvWord.getPaint();
                    String text = "aby";
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    int padding = ((int) ViewUtils.getLineHeight(binding.tvWord) - bounds.height()) / 2;
                    if (padding < 0) {
                        padding = 0;
                    }

                    binding.layoutCard.setPadding(binding.layoutCard.getPaddingLeft(),
                            DeviceUtils.dp2px(binding.getRoot().getContext(), 56) - padding,
                            binding.layoutCard.getPaddingRight(), binding.layoutCard.getPaddingBottom());

                    createBitmap(binding);
                }
            }
        });

        if (binding.tvTrans.getVisibility() == View.VISIBLE) {
            mRulesCount++;
            binding.tvTrans.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Same one-or-many-lines rule applied to the single translation text; this
                    // rule counts as done once the text measures a positive number of lines.
                    int lines = getTextLines(binding.tvTrans.getText(), binding.tvTrans.getPaint(),
                            binding.tvTrans.getWidth(), binding.tvTrans.getTextSize());
                    if (lines > 0) {
                        binding.tvTrans.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        binding.tvTrans.setGravity(lines > 1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);

                        createBitmap(binding);
                    }
                }
            });
        }

        if (binding.layoutTrans.getVisibility() == View.VISIBLE) {
            mRulesCount++;
            binding.layoutTrans.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Checks each TextView child in turn. If one still measures zero lines, the
                    // pass is abandoned and retried on the next layout.
                    boolean hasMultiLines = false;
                    int pageCount = binding.layoutTrans.getChildCount();
                    for (int i = 0; i < pageCount; i++) {
                        View child = binding.layoutTrans.getChildAt(i);
                        if (child instanceof TextView) {
                            TextView textView = (TextView) child;
                            int lines = getTextLines(textView.getText(), textView.getPaint(),
                                    textView.getWidth(), textView.getTextSize());
                            if (lines == 0) {
                                return;
                            }
                            // The listener is removed at the first child that has lines, so only
                            // this pass decides gravity; the loop stops at the first multi-line
                            // child.
                            if (lines > 0) {
                                binding.layoutTrans.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            if (lines > 1) {
                                hasMultiLines = true;
                                break;
                            }
                        }
                    }
                    // If any sense wraps, the whole block is left-aligned; otherwise it is
                    // centred.
                    binding.layoutTrans.setGravity(hasMultiLines ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
                    createBitmap(binding);
                }
            });
        }
    }

    /**
     * Shrinks the text in 2px steps until it fits on one line or reaches the 20sp floor. Starting
     * at 100px with a 40px floor, a word that fits at 96px is tried at 98 and then 96; one that
     * never fits ends at 40px and stays wrapped.
     */
    private void fitTextSize(TextView textView) {
        float minTextSize = Util.sp2px(this, 20);

        int width = textView.getWidth();
        CharSequence text = textView.getText();
        TextPaint textPaint = textView.getPaint();

        float defaultTextSize = textView.getTextSize();
        int lines = getTextLines(text, textPaint, width, defaultTextSize);

        float textSize = defaultTextSize;
        while (lines > 1) {
            if (textSize > minTextSize) {
                textSize = Math.max(textSize - 2, minTextSize);
            } else {
                break;
            }
            lines = getTextLines(text, textPaint, width, textSize);
        }
        // The result is in pixels, so the unit is set explicitly; the plain setTextSize would read
        // the value as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Counts lines by laying out the text with a copy of the paint at the given size, so the
     * view's own paint and text size stay unchanged.
     */
    private int getTextLines(CharSequence tempText, TextPaint textPaint, int width, float textSize) {
        TextPaint tempPaint = new TextPaint(textPaint);
        tempPaint.setTextSize(textSize);
        int lines = 0;
        StaticLayout staticLayout = new StaticLayout(tempText, tempPaint, width, Layout.Alignment.ALIGN_NORMAL,
                1, 0, true);
        lines = staticLayout.getLineCount();
        return lines;
    }

    private void createBitmap(final LayoutShareCardBinding binding) {
        // Each listener calls this once when its rule is done; only the call that brings the count
        // to zero draws.
        mRulesCount--;
        if (mRulesCount == 0) {
            // Posted so that drawing happens after the current layout pass, when the card has its
            // final size.
            binding.getRoot().post(new Runnable() {
                @Override
                public void run() {
                    // Any previous bitmap is recycled before a new one replaces it.
                    if (null != mTempBitmap) {
                        mTempBitmap.recycle();
                        mTempBitmap = null;
                    }

                    // The bitmap matches the laid-out size of the card root at four bytes per
                    // pixel, and the whole view hierarchy is drawn into it.
                    mTempBitmap = Bitmap.createBitmap(binding.getRoot().getWidth(), binding.getRoot().getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mTempBitmap);
                    binding.getRoot().draw(canvas);

                    // The preview fades in with the new image.
                    mBinding.ivShareImage.startAnimation(AnimationUtils.loadAnimation(DictShareActivity.this, R.anim.fade_in_half));
                    mBinding.ivShareImage.setImageBitmap(mTempBitmap);
                }
            });
        }
    }

    /**
     * Chinese-English data shows only the joined translations in tvTrans; the phonetic, the sense
     * list and the nmt label are hidden.
     */
    private void bingCEShareView(LayoutShareCardBinding binding) {
        binding.tvPhonetic.setVisibility(View.GONE);
        binding.layoutTrans.setVisibility(View.GONE);
        binding.tvNmt.setVisibility(View.GONE);

        DictCEModel dictCEModel = YJson.getObj(mData, DictCEModel.class);
        List<DictCEModel.Tr> trs = dictCEModel.getWord().getTrs();
        if (trs.size() > 0) {
            binding.tvTrans.setVisibility(View.VISIBLE);

            // Appends each item plus a separator, then deletes the last separator: "a" and "b"
            // become "a, b, " and then "a, b". This runs only with at least one item, so the
            // delete never starts below zero.
            StringBuilder share = new StringBuilder();
            for (DictCEModel.Tr tr : trs) {
                share.append(tr.getText());
                share.append(SEPARATOR);
            }
            share.delete(share.length() - SEPARATOR.length(), share.length());

            // 中文可以再小一号
            boolean hasChineseCharacter = Util.hasChineseCharacter(share.toString());
            // Sizes are in sp: 14 when any Chinese character is present, 15 otherwise.
            binding.tvTrans.setTextSize(hasChineseCharacter ? 14 : 15);
            binding.tvTrans.setText(share);
        } else {
            binding.tvTrans.setVisibility(View.GONE);
        }

    }

    /**
     * English-Chinese data shows the phonetic and one row per sense in layoutTrans; tvTrans and
     * the nmt label are hidden.
     */
    private void bindECShareView(LayoutShareCardBinding binding) {
        binding.tvTrans.setVisibility(View.GONE);
        binding.tvNmt.setVisibility(View.GONE);

        DictECModel dictECModel = YJson.getObj(mData, DictECModel.class);

        // 音标，英音优先，美音次之，否则用默认音标
        String sharePhone = getSharePhone(dictECModel.getWord().getUkphone(),
                dictECModel.getWord().getUsphone(), dictECModel.getWord().getPhone());
        // Shown wrapped as "/ x /" with spaces, and hidden when no phonetic is available.
        if (!TextUtils.isEmpty(sharePhone)) {
            binding.tvPhonetic.setVisibility(View.VISIBLE);
            binding.tvPhonetic.setText("/ " + sharePhone + " /");
        } else {
            binding.tvPhonetic.setVisibility(View.GONE);
        }

        int pageCount = dictECModel.getWord().getTrs().size();
        if (pageCount > 0) {
            binding.layoutTrans.setVisibility(View.VISIBLE);
            // Existing children are removed so only the rows built here remain.
            binding.layoutTrans.removeAllViews();

            // One parser is built and reused for all rows.
            RichText richText = createRichText();
            for (int i = 0; i < pageCount; i++) {
                LayoutShareTransBinding dataBinding = newECTransBinding(binding.layoutTrans);
                DictECModel.Tr tr = dictECModel.getWord().getTrs().get(i);
                // Senses with a part of speech go through the tag format and the rich text parser;
                // others show the raw meaning without styling.
                if (!TextUtils.isEmpty(tr.getPos())) {
                    dataBinding.tvContent.setText(richText.parse(
                            String.format(TAG_FORMAT_TRANS, tr.getPos(), tr.getTran())));
                } else {
                    dataBinding.tvContent.setText(tr.getTran());
                }
                binding.layoutTrans.addView(dataBinding.getRoot());
            }
        } else {
            binding.layoutTrans.setVisibility(View.GONE);
        }
    }

    /**
     * Machine-translation data shows one translation together with the nmt label; both are hidden
     * when the translation is empty.
     */
    private void bindTranslationShareView(LayoutShareCardBinding binding) {
        binding.tvPhonetic.setVisibility(View.GONE);
        binding.layoutTrans.setVisibility(View.GONE);

        DictTranslationModel translationModel = YJson.getObj(mData, DictTranslationModel.class);
        String share = translationModel.getTran();
        if (!TextUtils.isEmpty(share)) {
            binding.tvTrans.setVisibility(View.VISIBLE);
            binding.tvNmt.setVisibility(View.VISIBLE);

            // 中文可以再小一号
            boolean hasChineseCharacter = Util.hasChineseCharacter(share);
            binding.tvTrans.setTextSize(hasChineseCharacter ? 14 : 15);
            binding.tvTrans.setText(share);
        } else {
            binding.tvTrans.setVisibility(View.GONE);
            binding.tvNmt.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first non-empty value of the UK, US and general phonetic, or null when all are
     * empty or null.
     */
    private String getSharePhone(String ukPhone, String usPhone, String phone) {
        String sharePhone;
        if (!TextUtils.isEmpty(ukPhone)) {
            sharePhone = ukPhone;
        } else if (!TextUtils.isEmpty(usPhone)) {
            sharePhone = usPhone;
        } else if (!TextUtils.isEmpty(phone)) {
            sharePhone = phone;
        } else {
            sharePhone = null;
        }
        return sharePhone;
    }

    private LayoutShareTransBinding newECTransBinding(ViewGroup parent) {
        // Inflated without attaching, since the caller fills the row first and then adds it to the
        // parent itself.
        return DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.layout_share_trans, parent, false);
    }

    private RichText createRichText() {
        // Both spans are registered for the same "f" tag, so a tagged part of speech gets the
        // Georgia typeface and the share text appearance style together.
        return new RichText.Builder()
                .addBlockTypeSpan(new FontTypefaceSpan(FontUtils.createGeorgia()), "f")
                .addBlockTypeSpan(new IStyleSpan() {
                    // Returns a new TextAppearanceSpan built from the share translation style each
                    // time it is called.
                    public CharacterStyle getStyleSpan() {
                        return new TextAppearanceSpan(DictShareActivity.this,
                                R.style.TextAppearanceShareTrans);
                    }
                }, "f")
                .build();
    }
}

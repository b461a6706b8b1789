/*
 * Shows the open book's table of contents or its bookmarks on one screen, switching between list
 * views, and jumps back into reading at the entry the user picks. onCreate takes the book id from
 * the BookModel singleton and the saved reading state from ManagerBook, keeps the current chapter
 * from that state, then builds the views and draws the list picked by mType (contents by default).
 * Two text buttons change mType and redraw either the contents or the bookmarks. The chapter list
 * is copied from the model, stripped of untitled entries and given pay status from the stored
 * catalog. Tapping a row writes that position into the launching intent, passes it to
 * ReadModuleManager and closes this screen.
 */
package com.netease.prisbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.book.formats.oeb.OEBReader;
import com.netease.pris.book.manager.BookExtType;
import com.netease.pris.book.manager.ReadModuleManager;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.ManagerBook;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.dict.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class BookTocActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String EXTRA_ISNEEDUPDATE = "isNeedUpdate";

    public static final String EXTRA_SUBSCRIBE = "extra_subscribe";

    private static final byte TYPE_TOC = 1;
    private static final byte TYPE_TAG = 2;
    private static final byte TYPE_MARK = 3;

    private static final int REQUEST_CODE = 101;

    /**
     * Which list is showing. initListView and onItemClick both switch on it, so it must name the
     * list whose rows the user can tap.
     */
    private byte mType = TYPE_TOC;

    private ListView mListToc;
    private ListView mListTag;
    private ListView mListMark;

    private ListTocAdapter mAdapterToc;
    private ListTagAdapter mAdapterTag;
    private ListMarkAdapter mAdapterMark;

    /**
     * Backing data read directly by the inner adapters on every getCount and getView call, so
     * whatever these fields hold is what the lists draw.
     */
    private List<NavPoint> mDataListToc;
    private BookTag[] mDataListTag;
    private List<BookMark> mDataListMark;

    /**
     * Placeholders shown instead of a list when it has nothing to show; the bookmark views toggle
     * mNoTag and the tag branch toggles mNoMark.
     */
    private View mNoToc;
    private View mNoTag;
    private View mNoMark;

    private Button mBtMyBook = null;
    private ImageView mBtContinue = null;

    private Button mBtRefresh = null;
    View mDownloadView;
    Dialog mDialog;

    private final static byte DIALOG_UPDATE_CATALOG = 100;

    private Context mContext;

    private String mBookId;
    /**
     * Chapter the reader is on. showCate scrolls the contents list to it, and while it is null the
     * list stays at the top.
     */
    private String mChapterId;

    private BookCatalog mCatalog;

    Book book;

    private boolean isNeedUpdate;

    private LinkedList<Integer> mReqMap;

    private TextView markbutton = null;
    private TextView catebutton = null;

    BookState mBookstate = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The book id must be read first because the saved state is looked up by it.
        mBookId = BookModel.Instance().getBookId();
        // Checked for null below; with no saved state, no current chapter is known.
        mBookstate = ManagerBook.getBook(mContext, mBookId);

        setContentView(R.layout.book_toc);

        // mChapterId is still null on a new instance, so the saved state is its only source here.
        if (mChapterId == null && mBookstate != null)
            mChapterId = mBookstate.mChapterId;

        mReqMap = new LinkedList<Integer>();

        // Views must be found before initBackground and initListView, which both use them.
        findViewsById();

        initBackground();

        initListView();

        StatisticAgent.addAction("showBookToc", mBookId, null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * 查找view
     */
    private void findViewsById()
    {
        // All three lists share this activity as their item listener, and onItemClick tells them
        // apart by mType, not by the parent view.
        mListToc = (ListView)findViewById(R.id.list_toc);
        mListTag = (ListView)findViewById(R.id.list_tag);
        mListMark = (ListView)findViewById(R.id.list_mark);
        mListToc.setOnItemClickListener(this);
        mListTag.setOnItemClickListener(this);
        mListMark.setOnItemClickListener(this);

        mNoToc = findViewById(R.id.no_toc);
        mNoTag = findViewById(R.id.no_tag);
        mNoMark = findViewById(R.id.no_mark);

        markbutton = (TextView)findViewById(R.id.markbutton);
        markbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mType is set before the redraw so that a later row tap indexes the bookmark
                // list.
                mType = TYPE_MARK;
                StatisticAgent.addAction("showBookMark", mBookId, null);
                showMark();
            }
        });

        catebutton = (TextView)findViewById(R.id.catebutton);
        catebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern for the contents list: set the mode, log the view, then rebuild the
                // list.
                mType = TYPE_TOC;
                StatisticAgent.addAction("showBookToc", mBookId, null);
                showCate();
            }
        });

        mBtContinue = (ImageView)findViewById(R.id.bt_continue);
        mBtContinue.setOnClickListener(this);
    }

    private void initBackground()
    {
        // Night theme picks the dark bitmap. The cast needs both drawables to be bitmaps, and
        // REPEAT tiles the image across the layout instead of stretching it.
        boolean isNight = ManagerBook.getThemeIsNight();
        int id = R.drawable.book_page_bg;
        if (isNight)
            id = R.drawable.book_bg_black;

        View main = findViewById(R.id.main_layout);

        Drawable drawable = this.getResources().getDrawable(id);
        BitmapDrawable bp = (BitmapDrawable)drawable;
        bp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        main.setBackgroundDrawable(drawable);
    }

    private void initBookInfo()
    {
        mBookstate = ManagerBook.getBook(mContext, mBookId);
        String bookPath = BookModel.Instance().getBookPath();
        ManagerBook.getBook(mContext, BookModel.Instance().getBookId());
        String pwd = null;

        // prefer the hidden unpacked directory next to the book file
        int lastDotPos = bookPath.lastIndexOf('.');
        String dirPath = null;
        if (lastDotPos != -1) {
            dirPath = bookPath.substring(0, lastDotPos);
            bookPath = dirPath;
        }
        bookPath = FileUtils.doChangeDirectoryHide(bookPath);
        File file = new File(bookPath);
        if (!file.exists())
            bookPath = BookModel.Instance().getBookPath();

        OEBReader bookReader = new OEBReader();
        Book resultBook = null;
        resultBook = bookReader.read(bookPath, pwd, true);

        BookModel.Instance().setBook(resultBook);
    }

    private void showMark()
    {
        // Bookmarks are reloaded from ManagerBook each time this view is opened. The adapter is
        // created and bound only once and then reads mDataListMark on each draw.
        mDataListMark = getBookMarks();
        if (mAdapterMark == null)
        {
            mAdapterMark = new ListMarkAdapter();
            mListMark.setAdapter(mAdapterMark);
        }
        // Both a null and an empty list show the placeholder and hide the list.
        if (mDataListMark == null || mDataListMark.size() == 0)
        {
            mNoTag.setVisibility(View.VISIBLE);
            mListMark.setVisibility(View.GONE);
        }
        else
        {
            mNoTag.setVisibility(View.GONE);
            mListMark.setVisibility(View.VISIBLE);
        }
        // Hides the other lists and their placeholders so only one view is visible.
        mListToc.setVisibility(View.GONE);
        mListTag.setVisibility(View.GONE);

        mNoToc.setVisibility(View.GONE);
        mNoMark.setVisibility(View.GONE);
    }

    private void showCate()
    {

        // The adapter is bound before the data is refreshed; notifyDataSetChanged at the end makes
        // the list pick up the new mDataListToc.
        if (mAdapterToc == null)
        {
            mAdapterToc = new ListTocAdapter();
            mListToc.setAdapter(mAdapterToc);
        }
        // getToc returns a new list, so removing untitled entries below does not change the
        // model's list. Setting PayStatus does change the shared NavPoint objects.
        mDataListToc = getToc();

        clearTocTitleIsNull();

        // Each NavPoint takes the pay status of the first catalog entry with the same chapter id;
        // entries with no match keep their current status. The nested scan costs chapters times
        // catalog entries.
        BookCatalog catalog[] = ManagerBook.getBookCatalog(BookTocActivity.this,
                mBookId);
        if (catalog != null && mDataListToc != null)
        {
            for (int i = 0; i < mDataListToc.size(); i++)
            {

                NavPoint nav = mDataListToc.get(i);
                for (int j = 0; j < catalog.length; j++)
                {
                    if (nav.ChapterId.equals(catalog[j].mChapterId))
                    {
                        nav.PayStatus = catalog[j].mPayStatus;
                        break;
                    }
                }

            }
        }
        if (mDataListToc != null && mDataListToc.size() > 0)
        {
            for (int i = 0; i < mDataListToc.size(); i++)
            {
                NavPoint item = mDataListToc.get(i);
                if (null != mChapterId && mChapterId.equals(item.ChapterId))
                {
                    // keep a few entries above the current chapter visible
                    int selection = i;
                    // Example: a current chapter at index 10 scrolls to row 7, leaving three
                    // earlier entries above it; index 4 scrolls to row 1, and index 3 or less to
                    // row 0.
                    if (selection > 3)
                        selection -= 3;
                    else
                        selection = 0;
                    mListToc.setSelection(selection);

                    break;
                }
            }
            mListToc.setVisibility(View.VISIBLE);
            mNoToc.setVisibility(View.GONE);
        }
        else
        {
            // With no titled entries, the placeholder replaces the list.
            mListToc.setVisibility(View.GONE);
            mNoToc.setVisibility(View.VISIBLE);
        }
        mAdapterToc.notifyDataSetChanged();

        mListTag.setVisibility(View.GONE);
        mListMark.setVisibility(View.GONE);

        mNoTag.setVisibility(View.GONE);
        mNoMark.setVisibility(View.GONE);
    }

    private void initListView()
    {
        // Draws the list chosen by mType. TYPE_TOC delegates to showCate, and the tag and bookmark
        // branches repeat its bind-then-toggle steps inline.
        switch (mType)
        {
        case TYPE_TOC:
            showCate();
            break;

        case TYPE_TAG:
            mDataListTag = getBookTags();
            if (mAdapterTag == null)
            {
                mAdapterTag = new ListTagAdapter();
                mListTag.setAdapter(mAdapterTag);
            }
            // Here only a null array shows the placeholder; an empty one shows an empty list.
            if (mDataListTag == null)
            {
                mNoMark.setVisibility(View.VISIBLE);
                mListTag.setVisibility(View.GONE);
            }
            else
            {
                mNoMark.setVisibility(View.GONE);
                mListTag.setVisibility(View.VISIBLE);
            }
            mListToc.setVisibility(View.GONE);
            mListMark.setVisibility(View.GONE);

            mNoToc.setVisibility(View.GONE);
            mNoTag.setVisibility(View.GONE);
            break;

        case TYPE_MARK:
            mDataListMark = getBookMarks();
            if (mAdapterMark == null)
            {
                mAdapterMark = new ListMarkAdapter();
                mListMark.setAdapter(mAdapterMark);
            }
            // Unlike showMark, an empty but non-null list stays visible with no rows.
            if (mDataListMark == null)
            {
                mNoTag.setVisibility(View.VISIBLE);
                mListMark.setVisibility(View.GONE);
            }
            else
            {
                mNoTag.setVisibility(View.GONE);
                mListMark.setVisibility(View.VISIBLE);
            }
            mListToc.setVisibility(View.GONE);
            mListTag.setVisibility(View.GONE);

            mNoToc.setVisibility(View.GONE);
            mNoMark.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // Reuses the intent that started this activity rather than building a new one, so its
        // existing extras go to the reader along with the position added below.
        Intent intent = this.getIntent();

        switch (mType)
        {
        case TYPE_TOC:
            // position indexes mDataListToc directly. This matches the rows because the adapter
            // draws the same filtered list.
            NavPoint np = mDataListToc.get(position);
            String chapterId = np.ChapterId;

            intent.putExtra("type", "toc");
            intent.putExtra("chapterid", chapterId);
            intent.putExtra("chapterindex", np.Order);
            break;

        case TYPE_TAG:
            // Tags and bookmarks also pass paragraph and word offsets so the reader can reopen
            // inside the chapter, not just at its start.
            BookTag bookTag = mDataListTag[position];

            intent.putExtra("type", "booktag");
            intent.putExtra("chapterid", bookTag.mBeginChapterId);
            intent.putExtra("chapterindex", bookTag.mBeginChapterIndex);
            intent.putExtra("paragraph", bookTag.mBeginParagraph);
            intent.putExtra("word", bookTag.mBeginWord);
            break;

        case TYPE_MARK:
            BookMark bookMark = mDataListMark.get(position);

            intent.putExtra("type", "bookmark");
            intent.putExtra("chapterid", bookMark.mChapterId);
            intent.putExtra("chapterindex", bookMark.mChapterIndex);
            intent.putExtra("paragraph", bookMark.mParagraph);
            intent.putExtra("word", bookMark.mWord);
            break;
        }
        // The reader is chosen by the book's mime type and subtype from BookModel, and the book is
        // always treated as local.
        String extType = BookExtType.EXT_TYPE_LOCAL;
        ReadModuleManager.getInstance().beginRead(this, BookModel.Instance().getMimeType(),
                BookModel.Instance().getSubMimeType(), extType, intent);

        // Finishing removes this screen from the back stack, and the fade replaces the default
        // transition.
        finish();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Never returns null. A model with no contents yields an empty list, which showCate treats as
     * no contents.
     */
    private List<NavPoint> getToc()
    {
        List<NavPoint> toc = new ArrayList<NavPoint>();
        if (null != BookModel.Instance().getTOC())
            toc.addAll(BookModel.Instance().getTOC());

        return toc;
    }

    private BookTag[] getBookTags()
    {
        BookTag[] tags = ManagerBook.getBookTag(this, mBookId);
        return tags;
    }

    private class ListTocAdapter extends BaseAdapter
    {

        public int getCount()
        {
            return (mDataListToc == null ? 0 : mDataListToc.size());
        }

        public Object getItem(int position)
        {
            return (mDataListToc == null ? null : mDataListToc.get(position));
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // An out-of-range position or a missing list returns no view at all.
            if (mDataListToc == null || position < 0 || position >= getCount())
                return null;

            // Rows are recycled: a view passed back by the list is rebound instead of inflated
            // again.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.book_toc_list_item, parent,
                        false);

            NavPoint nav = mDataListToc.get(position);

            String text = nav.Text;

            TextView tv = (TextView)convertView.findViewById(R.id.name);
            tv.setText(text);

            // Top-level entries (Level 0 or below) use the base font size and deeper ones the
            // level-one size. The dimension is already in pixels, hence COMPLEX_UNIT_PX.
            int dimenid = R.dimen.book_navigation_font_size;

            if (nav.Level > 0)
            {
                dimenid = R.dimen.book_navigation_font_size_level1;
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenid));

            return convertView;
        }

    }

    private class ListMarkAdapter extends BaseAdapter
    {

        public int getCount()
        {
            return mDataListMark == null ? 0 : mDataListMark.size();
        }

        public Object getItem(int position)
        {
            return mDataListMark == null || mDataListMark.size() <= position ? null
                    : mDataListMark.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A passed-back view is reused only when data exists; otherwise a fresh row is
            // inflated.
            if (mDataListMark != null && convertView != null)
            {
                ;
            }
            else
            {
                convertView = getLayoutInflater()
                        .inflate(R.layout.book_mark_item, parent, false);
            }

            BookMark bookMark = mDataListMark.get(position);

            TextView percentage = (TextView)convertView.findViewById(R.id.mark_percentage);
            // calcWholePercentage turns the mark's chapter and in-chapter position into a fraction
            // of the whole book; times 100 with two decimals, 0.1234 shows as "12.34%".
            String per = String.format("%.2f%%", BookModel.Instance().calcWholePercentage(
                    bookMark.mChapterIndex, bookMark.mChapterId, bookMark.mPercentage) * 100);
            percentage.setText(per);

            TextView date = (TextView)convertView.findViewById(R.id.mark_date);
            // The modification time is read as epoch milliseconds and formatted in the device's
            // default locale and time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String pattern = format.format(new Date(bookMark.mModificationTime));
            date.setText(pattern);

            TextView text = (TextView)convertView.findViewById(R.id.mark_text);
            text.setText(bookMark.mMarkText);

            return convertView;
        }

    }

    private class ListTagAdapter extends BaseAdapter
    {

        public int getCount()
        {
            return (mDataListTag == null ? 0 : mDataListTag.length);
        }

        public Object getItem(int position)
        {
            return (mDataListTag == null ? null : mDataListTag[position]);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {

            return convertView;
        }

    }

    private boolean isVip(NavPoint nav)
    {
        boolean isVip = (nav.Vip == 1 && nav.PayStatus != 2);
        return isVip;
    }

    private void showLoadingDialog()
    {
        showDialog(DIALOG_UPDATE_CATALOG);
    }

    private List<BookMark> getBookMarks()
    {
        // The list is not filtered by mBookId here; it may be null, which both callers check.
        List<BookMark> list = ManagerBook.getBookMark();
        return list;
    }

    private void clearTocTitleIsNull()
    {
        // Removes entries with null or empty text in place. After each removal i steps back so the
        // entry that moved into slot i is checked too. Example: titles ["A", "", "", "B"] leave
        // ["A", "B"].
        List<NavPoint> list = mDataListToc;
        if (null != list && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                NavPoint navPoint = list.get(i);
                if (navPoint.Text == null || navPoint.Text.length() == 0)
                {
                    list.remove(navPoint);
                    i--;
                }
            }
        }
    }
}

package com.youdao.qanda.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.youdao.dict.TestLoops.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.youdao.qanda.entity.SearchHistoryItem;
import com.youdao.qanda.ui.activity.QandaActivity;
import com.youdao.qanda.widget.recyclerview.HeaderRecyclerViewAdapter;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * A search made in the Q&A search box is kept in its history: the server does not answer, the
 * search says so, and when the search box opens again the history lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private QandaActivity qanda;

    /** The lifecycle hooks are set up once per process: each test's application needs them again. */
    @Before
    public void forgetLifecycleHooks() throws Exception {
        Field once = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        once.setAccessible(true);
        ((AtomicBoolean) once.get(null)).set(false);
    }

    @After
    public void clearHistory() throws Exception {
        Thread clear = new Thread(() -> qanda.getSearchDb().searchHistoryDao().deleteAll());
        clear.start();
        clear.join();
    }

    private SearchFragment openSearch() throws Exception {
        // The search box takes no second tap within its fast-click interval.
        Thread.sleep(600);
        assertTrue(qanda.findViewById(com.youdao.qanda.R.id.search).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchFragment) qanda.getSupportFragmentManager().findFragmentByTag("search");
    }

    private static boolean lists(HeaderRecyclerViewAdapter<?, ?, ?, ?> history, String title) {
        for (int i = 0; i < history.getRealSize(); i++) {
            Object item = history.getRealItem(i);
            if (item instanceof SearchHistoryItem && title.equals(((SearchHistoryItem) item).getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void searchIsKeptInHistoryAndShownAgain() throws Exception {
        // The platform creates the manifest's providers at start, Robolectric does not: this one
        // drives the lifecycles of the Q&A screens, which their LiveData waits on.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.youdao.dict.lifecycle-trojan");
        Activity from = Robolectric.setupActivity(Activity.class);
        QandaActivity.nav2(from);
        qanda = Robolectric.buildActivity(QandaActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();

        final SearchFragment search = openSearch();
        search.mBinding.searchEditText.setText("passive voice");
        search.mBinding.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> search.mBinding.noNetworkView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.mBinding.noNetworkView.getVisibility());
        assertTrue(search.mBinding.toolbarNavigation.performClick());
        shadowOf(Looper.getMainLooper()).idle();

        final SearchFragment again = openSearch();
        final HeaderRecyclerViewAdapter<?, ?, ?, ?> history =
                (HeaderRecyclerViewAdapter<?, ?, ?, ?>) again.mBinding.recyclerView.getAdapter();
        idleUntil(() -> lists(history, "passive voice"));
        assertTrue(lists(history, "passive voice"));
    }

    @Test
    public void historyRowWithId1024SearchesItsKeyword() throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.youdao.dict.lifecycle-trojan");
        Activity from = Robolectric.setupActivity(Activity.class);
        QandaActivity.nav2(from);
        qanda = Robolectric.buildActivity(QandaActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // a row the table numbered 1024, as after enough searches
        final SearchHistoryItem row = new SearchHistoryItem();
        row.setId(1024);
        row.setTitle("past tense");
        Thread insert = new Thread(() -> qanda.getSearchDb().searchHistoryDao().insertAll(row));
        insert.start();
        insert.join();

        final SearchFragment search = openSearch();
        final HeaderRecyclerViewAdapter<?, ?, ?, ?> history =
                (HeaderRecyclerViewAdapter<?, ?, ?, ?>) search.mBinding.recyclerView.getAdapter();
        idleUntil(() -> lists(history, "past tense"));
        RecyclerView.ViewHolder holder = history.onCreateViewHolder(search.mBinding.recyclerView,
                HeaderRecyclerViewAdapter.TYPE_ITEM);
        ((RecyclerView.Adapter) history).onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(com.youdao.qanda.R.id.search_item).getVisibility());
        assertTrue(holder.itemView.findViewById(com.youdao.qanda.R.id.card).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("past tense", search.mBinding.searchEditText.getText().toString());
        final int[] kept = new int[1];
        Thread check = new Thread(() -> kept[0] = qanda.getSearchDb().searchHistoryDao().check("past tense").size());
        check.start();
        check.join();
        assertEquals(1, kept[0]);
    }
}

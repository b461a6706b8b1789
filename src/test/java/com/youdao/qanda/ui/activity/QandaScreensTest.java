package com.youdao.qanda.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.youdao.qanda.R;
import com.youdao.qanda.ui.fragment.AnswerDetailFragment;
import com.youdao.qanda.ui.fragment.AnswerReplyListFragment;
import com.youdao.qanda.ui.fragment.MyAnswerFragment;
import com.youdao.qanda.ui.fragment.MyConcernedFragment;
import com.youdao.qanda.ui.fragment.MyQandaFragment;
import com.youdao.qanda.ui.fragment.QuestionDetailFragment;
import com.youdao.qanda.ui.fragment.ReviewQuestionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each Q&A screen opens from the intent its own nav2 sends and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class QandaScreensTest {

    private final Activity from = Robolectric.setupActivity(Activity.class);

    /** Opens the screen from the intent nav2 sent; it stays open and shows the fragment it hosts. */
    private BaseActivity open(Class<? extends BaseActivity> screen, Class<?> shown) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), sent.getComponent().getClassName());
        BaseActivity opened = Robolectric.buildActivity(screen, sent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(opened.isFinishing());
        if (shown != null) {
            assertTrue(shown.isInstance(opened.getSupportFragmentManager().findFragmentById(R.id.container)));
        }
        return opened;
    }

    @Test
    public void eachScreenOpensFromItsIntent() {
        QandaActivity.nav2(from, 1);
        open(QandaActivity.class, null);
        QuestionDetailActivity.nav2(from, "q1", true);
        open(QuestionDetailActivity.class, QuestionDetailFragment.class);
        AnswerDetailActivity.nav2(from, "a1", true);
        open(AnswerDetailActivity.class, AnswerDetailFragment.class);
        AnswerListActivity.nav2(from, "a1", "q1", true);
        open(AnswerListActivity.class, AnswerReplyListFragment.class);
        GoodQuestionActivity.nav2(from);
        open(GoodQuestionActivity.class, null);
        MyQandaActivity.nav2(from, "u1");
        open(MyQandaActivity.class, MyQandaFragment.class);
        MyAnswerActivity.nav2(from, "u1");
        open(MyAnswerActivity.class, MyAnswerFragment.class);
        MyConcernedActivity.nav2(from, "u1");
        open(MyConcernedActivity.class, MyConcernedFragment.class);
        MoreInviteActivity.nav2(from, "q1");
        open(MoreInviteActivity.class, null);
        ReplyQuestionActivity.nav2(from, 0, "q1");
        assertNotNull(open(ReplyQuestionActivity.class, null).getToolbar());
        ReviewQuestionActivity.nav2(from, "q1");
        open(ReviewQuestionActivity.class, ReviewQuestionFragment.class);
    }
}

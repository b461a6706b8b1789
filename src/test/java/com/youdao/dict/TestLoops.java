package com.youdao.dict;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.notes.DictNotesProvider;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What several tests share: waiting for work of other threads, and fresh notes stores. */
public final class TestLoops {

    private TestLoops() {
    }

    /** Runs the main looper until done answers true, 10 s at most. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Robolectric gives each test its own data directory, and the three stores of the notes
     * database are singletons: made again, all open this test's file, as in the app.
     */
    public static void freshNotesStores() throws Exception {
        for (Class<?> single : new Class<?>[]{WordbookDataStore.class, ReviewPlanDataBaseOperator.class,
                DictNotesProvider.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}

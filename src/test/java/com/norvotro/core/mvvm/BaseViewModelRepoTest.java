/*
 * Checks the repository proxy that a view model obtains through RP(): each RepoCall method of the
 * annotated interface is served by the method of the same name in the implementation named in
 * ProxyRepo, which returns an Observable. Recorder collects what enqueue() delivers and asserts
 * that it arrives on the main looper. The test covers three outcomes: an item gives STATUS_SUCCESS
 * with its data, an error gives STATUS_ERROR with the exception and null data, and a stream that
 * completes with no item gives STATUS_EMPTY.
 */
package com.norvotro.core.mvvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A view model calls its repository through RP, as view/story/sharebottom/ShareSnapViewModel
 * does: the repository interface names its implementation, whose methods are package-private.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseViewModelRepoTest {

    /**
     * Each method here pairs by name and parameters with a package-private method of
     * NotesRepoImpl, which returns an Observable of the same value type.
     */
    @ProxyRepo(NotesRepoImpl.class)
    public interface NotesRepo extends BaseRepository {
        RepoCall<String> title(int id);

        RepoCall<List<String>> tags(String noteId);
    }

    public static class NotesRepoImpl extends BaseRepositoryImpl {
        /**
         * A positive id succeeds, so title(3) gives "note 3"; zero or a negative id errors with
         * "bad id".
         */
        Observable<String> title(int id) {
            return id > 0 ? Observable.just("note " + id) : Observable.<String>error(new IllegalArgumentException("bad id"));
        }

        Observable<List<String>> tags(String noteId) {
            // Completes without emitting, the case the proxy reports as STATUS_EMPTY.
            return Observable.empty();
        }
    }

    static class NotesViewModel extends BaseViewModel {
        NotesViewModel(Application application) {
            super(application);
        }

        NotesRepo repo() {
            // The proxy for the interface, created through the view model.
            return RP(NotesRepo.class);
        }
    }

    /**
     * Records each callback result; callCache is left empty because these tests check only onCall.
     */
    static class Recorder<T> implements RepoCallback<T> {
        final List<RepoCallEntry<T>> entries = new ArrayList<>();

        @Override
        public void callCache(String dataKey, boolean isPage, Type type) {
        }

        @Override
        public void onCall(RepoCallEntry<T> result) {
            // Fails the test if a result is delivered off the main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            entries.add(result);
        }

        RepoCallEntry<T> await() throws InterruptedException {
            // Polls up to 500 times at 10 ms, about 5 s, and idles the main looper on each pass so
            // that callbacks posted to it run.
            for (int i = 0; i < 500 && entries.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one result per call; a second delivery would fail here.
            assertEquals(1, entries.size());
            return entries.get(0);
        }
    }

    @Test
    public void repositoryResultsReachTheCallbackOnTheMainThreadAsSuccessErrorOrEmpty() throws Exception {
        NotesRepo repo = new NotesViewModel(RuntimeEnvironment.getApplication()).repo();

        Recorder<String> found = new Recorder<>();
        repo.title(3).enqueue(found);
        RepoCallEntry<String> success = found.await();
        assertEquals(RepoCallEntry.STATUS_SUCCESS, success.status);
        assertEquals("note 3", success.data);

        Recorder<String> failed = new Recorder<>();
        repo.title(0).enqueue(failed);
        RepoCallEntry<String> error = failed.await();
        assertEquals(RepoCallEntry.STATUS_ERROR, error.status);
        assertEquals("bad id", error.error.getMessage());
        // An error carries no data.
        assertNull(error.data);

        Recorder<List<String>> none = new Recorder<>();
        repo.tags("n1").enqueue(none);
        assertEquals(RepoCallEntry.STATUS_EMPTY, none.await().status);
    }
}

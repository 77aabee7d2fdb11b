package com.norvotro.alligator.newfeed;

import com.norvotro.alligator.Screens;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;

import org.junit.rules.ExternalResource;

/**
 * What the feed and story tests start from (inside the server's rule): ada follows bob, who has a
 * photo snap (captioned 早上的湖) and then a video snap; ada is signed in. Afterwards the screens
 * the test opened close, and what their timeline recorded goes to that test's server.
 */
public final class FollowedStory extends ExternalResource {

    private final ServerRule server;
    public String ada;
    public String bob;
    public String photo;
    public String video;

    public FollowedStory(ServerRule server) {
        this.server = server;
    }

    @Override
    protected void before() throws Throwable {
        ServerStore store = server.store();
        ada = store.addAccount("ada", "secret", "Ada");
        bob = store.addAccount("bob", "secret", "Bob");
        store.follow(ada, bob);
        photo = store.addSnap(bob, Snap.TYPE_IMAGE, HomeFeedTest.picture(0x1565c0), "png", null, "早上的湖");
        video = store.addSnap(bob, Snap.TYPE_VIDEO, HomeFeedTest.VIDEO, "mp4", HomeFeedTest.picture(0xef6c00), "");
        server.signIn(ada);
    }

    @Override
    protected void after() {
        Screens.closeAll();
    }
}

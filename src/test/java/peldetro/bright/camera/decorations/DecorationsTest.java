/*
 * Tests the decorations store and its sync service against a local StubServer. It covers the
 * built-in camera effect groups, filling the database from a sync, the retry and reload states a
 * sync reports, and purchase state taken from stored SKUs. Each sync test starts the service
 * through startSync, and the handler field records one state per UpdateStatusChanged message, so
 * tests wait on how many states were recorded.
 */
package peldetro.bright.camera.decorations;

import static peldetro.bright.camera.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.camera2.CameraEffectManager;
import peldetro.bright.camera.ui.camera2.GroupAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.bcam.common.message.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DecorationsTest {
    private StubServer server;
    private Application context;
    private Decorations decorations;
    private DecorationsSyncService.Binder binder;
    /** The binder's state at each UpdateStatusChanged, as ProgressRetryItem shows it. */
    private final List<String> shown = new ArrayList<String>();
    private final Handler<DecorationsSyncService.UpdateStatusChanged> updateHandler =
            new Handler<DecorationsSyncService.UpdateStatusChanged>(DecorationsSyncService.UpdateStatusChanged.class) {
                @Override
                protected void handle(DecorationsSyncService.UpdateStatusChanged message) {
                    // Reads the binder at the moment each message is handled: not running shows as
                    // retry, running while reloading as reloading, and otherwise progress.
                    shown.add(!binder.isRunning() ? "retry" : binder.isReloading() ? "reloading" : "progress");
                }
            };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        decorations = new Decorations(AppImpl.from(context).db());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCameraGroupsAndTheirEffectsAreBuiltIn() {
        // The server is stopped first, so nothing checked here can come from a sync.
        server.stop();
        CameraEffectManager manager = new CameraEffectManager(decorations);
        GroupAdapter adapter = new GroupAdapter(context, manager);

        // Every group must hold at least one effect and its adapter row must show an icon;
        // getEffect's result is not checked, the call must just return.
        for (int group = 0; group < manager.groupCount(); group++) {
            manager.setGroup(group);
            assertTrue(manager.effectsCount() > 0);
            manager.getEffect();
            ImageView icon = (ImageView) adapter.getView(group, null, new FrameLayout(context)).findViewById(R.id.image);
            assertNotNull(icon.getDrawable());
        }
        manager.setGroup(0);
        assertEquals(15, manager.effectsCount());
        // Steps on until the position comes back to 0, passing through the whole group, where the
        // current effect must be 26.
        manager.nextEffect();
        while (manager.getPosition() != 0) {
            manager.nextEffect();
        }
        assertEquals(26, manager.getEffect());
    }

    @Test
    public void theLaunchSyncFillsTheDatabaseFromTheServer() throws Exception {
        startSync();
        // One launch sync gives two states: progress while it runs and retry once the binder no
        // longer runs.
        waitFor(() -> shown.size() == 2);

        assertEquals(Arrays.asList("progress", "retry"), shown);

        // The group ids, names, counts and frame below are the ones the StubServer serves.
        Group retro = decorations.getGroups().get(501L);
        assertEquals("Retro pack", retro.name);
        assertEquals(3, decorations.getEffects(retro).size());
        assertNotNull(retro.getPreviewIcon(context));
        assertTrue(decorations.isNew(context, retro));
        Frame gold = decorations.getFrames(decorations.getGroups().get(502L)).get(0);
        assertEquals(Frame.Shadow.STROKE, gold.shadowType);
        // Looking frame 5021 up by id must give the same border colour as the first frame of group
        // 502.
        assertEquals(gold.borderColor, decorations.getFrame(5021).borderColor);
        assertEquals(Collections.singletonList(501L), ids(decorations.getPayedPacks()));
    }

    @Test
    public void aFailedSyncReportsRetryAndTheNextOneIsAReload() throws Exception {
        // With the server down the first sync fails, and no server group reaches the database.
        server.stop();
        startSync();
        waitFor(() -> shown.size() == 2);
        assertFalse(decorations.getGroups().containsKey(501L));

        server = StubServer.start(0);
        startSync();
        waitFor(() -> shown.size() == 4);

        // The second sync reports reloading while it runs after the failed one, then retry when it
        // ends, and this time the server's group is stored.
        assertEquals(Arrays.asList("progress", "retry", "reloading", "retry"), shown);
        assertTrue(decorations.getGroups().containsKey(501L));
    }

    @Test
    public void aPaidPackIsNotPurchasedUntilAVerifiedPurchaseIsStored() throws Exception {
        startSync();
        waitFor(() -> shown.size() == 2);
        // A synced paid pack is not purchased until its SKU is stored.
        assertFalse(decorations.isPurchased(context, 501));

        // Each save replaces the stored SKU list, so a list with the pack grants it and an empty
        // list withdraws it.
        Decorations.savePurchasedSkus(context, Collections.singletonList("501"));
        assertTrue(decorations.isPurchased(context, 501));
        // A later query without it (a refund) takes it back.
        Decorations.savePurchasedSkus(context, Collections.<String>emptyList());
        assertFalse(decorations.isPurchased(context, 501));
    }

    /** Binds the service as the editor does, and starts it as MainActivity does. */
    private void startSync() {
        Intent intent = new Intent(context, DecorationsSyncService.class);
        ServiceController<DecorationsSyncService> service = Robolectric.buildService(DecorationsSyncService.class, intent).create();
        // onBind is called directly to get the binder whose running and reloading state the
        // handler reads; each call replaces it, so the handler reads the latest sync.
        binder = (DecorationsSyncService.Binder) service.get().onBind(intent);
        // startCommand with flags 0 and start id 1 begins the sync itself.
        service.startCommand(0, 1);
    }

    /**
     * Keeps the groups' order, so the assertion checks order as well as membership.
     */
    private static List<Long> ids(List<Group> groups) {
        List<Long> ids = new ArrayList<Long>();
        for (Group group : groups) {
            ids.add(group.id);
        }
        return ids;
    }
}

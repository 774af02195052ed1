/*
 * Tests, against the sample map in the headless emulator and against hand-built stations, how
 * nearby points are searched, filtered, sorted and chosen, how idle stations are dropped and
 * loaded again, and that searches hold the station while they run. A nearby list runs its search
 * on a thread that must be joined before its entries are read, and choosing an entry moves the
 * view's centre to that point. The search helper starts a thread while holding a station and
 * checks that it blocks on that lock.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class NearbyTest {
	@Test
	public void nearbyListsPointsNearestFirstAndCentresOnTheChoice() throws Exception {
		Station west = Emulator.station(0);
		Rotation cafe = Emulator.node(west, 1);
		MapView view = Emulator.look(cafe, 7);
		NearbyList list = new NearbyList(view, cafe);
		// The list searches on its own thread, so joining it makes the entries ready before they
		// are read.
		list.search.join();
		assertTrue(list.getString(0).startsWith("Cafe Central 0 m"));
		assertTrue(list.size() > 3);
		list.setSelectedIndex(2, true);
		list.commandAction(List.SELECT_COMMAND, list);
		// The same search, called directly with a fresh request, gives the order the list shows,
		// so its third item is the one chosen at index 2.
		Vector found = NearbyList.search(MapData.getInstance().stations, cafe.pitch, cafe.yaw, new Request());
		NearbyItem third = (NearbyItem) found.elementAt(2);
		assertEquals(third.lat, view.getCenter().pitch, 0);
		int id = -1;
		for (int i = 0; i < MapData.getInstance().stations.length; i++) {
			// Taking the largest id any station reports at the chosen coordinates yields the id
			// the test expects for that place.
			id = Math.max(id, MapData.getInstance().stations[i].findIdAt(third.lat, third.lng, (short) -1));
		}
		assertEquals(third.id, id);
		Request cancelled = new Request();
		// A request cancelled before the search starts yields an empty result.
		cancelled.cancel();
		assertEquals(0, NearbyList.search(MapData.getInstance().stations, cafe.pitch, cafe.yaw, cancelled)
			.size());
	}

	@Test
	public void collectNearFiltersKindsAndSortsByDistance() {
		Emulator.start();
		Station st = Emulator.built(3, new int[] { 300, 0, 100, 0, 200, 0, 50, 0, 0, 0, 2000, 0 },
			new RoadSegment[0]);
		// kind 12 is past the legend's kinds, kind 0 is none, the last point is too far
		st.kinds = new byte[] { 6, 7, 12, 0, 6, 6 };
		st.ids = new int[] { 1, 2, 3, 4, 5, 6 };
		// Nodes lie at x = 300, 100, 200, 50, 0 and 2000 with ids 1 to 6; kind 12, kind 0 and the
		// point at 2000 drop out, so ids 1, 2 and 5 remain.
		Vector all = st.collectNear(true, (short) 0, st.originX, st.originY, 1000, null);
		assertEquals(3, all.size());
		// Sorted by distance from the origin, 0 before 100 before 300 gives ids 5, 2, 1.
		int[] ids = { 5, 2, 1 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], ((NearbyItem) all.elementAt(i)).id);
		}
		assertEquals(-7, ((NearbyItem) all.elementAt(1)).kind);
		// With false and kind 6, only kind-6 points within 1000 count: id 5 at 0 and id 1 at 300,
		// so id 1 comes second.
		Vector sixes = st.collectNear(false, (short) 6, st.originX, st.originY, 1000, null);
		assertEquals(2, sixes.size());
		assertEquals(1, ((NearbyItem) sixes.elementAt(1)).id);
	}

	@Test
	public void unusedStationsExpireAndLoadAgain() {
		Station st = Emulator.station(2);
		// no paint uses the station meanwhile
		synchronized (Emulator.start()) {
			st.idleCount = 0;
			// With the count reset, a limit of 3 keeps the slots through two calls and drops them
			// on the third, returning the state to 0.
			MapData.getInstance().countIdle(3);
			MapData.getInstance().countIdle(3);
			assertNotNull(st.getSlots());
			MapData.getInstance().countIdle(3);
			assertNull(st.getSlots());
			assertEquals(0, st.state);
		}
		// Asking for the station again loads its slots back.
		assertNotNull(Emulator.station(2).getSlots());
	}

	/* a search started while the station is held, as expire() holds it, waits until it is free */
	private static void waitsForTheStation(Station st, Runnable search) throws Exception {
		Thread t = new Thread(search);
		synchronized (st) {
			t.start();
			// Spin until the thread is either blocked on the monitor or finished; being still
			// alive afterwards shows it waited for the lock.
			while (t.isAlive() && t.getState() != Thread.State.BLOCKED) {
				Thread.yield();
			}
			assertTrue(t.isAlive());
		}
		t.join();
	}

	@Test
	public void searchesHoldTheStationSoItCannotExpireMidway() throws Exception {
		final Station st = Emulator.station(0);
		final DrawContext ctx = new DrawContext();
		ctx.center = new Rotation();
		// Each of the three searches must wait while another thread holds the station.
		waitsForTheStation(st, () -> st.collectNear(true, (short) 0, st.originX, st.originY, 1000, null));
		waitsForTheStation(st, () -> st.findIdAt(st.originX, st.originY, (short) -1));
		waitsForTheStation(st, () -> st.findNearest(ctx, st.originX, st.originY));
	}

	@Test
	public void aHighPriorityPointInViewShowsItsIconInTheBadge() throws Exception {
		Station east = Emulator.station(1);
		MapView view = Emulator.look(Emulator.node(east, 1), 7);
		Emulator.paint(view);
		assertSame(Styles.getIcon((short) 8), view.overlay.badges[0].image);
		// A view around the west station's first node clears the first badge's image again.
		Emulator.paint(Emulator.look(Emulator.node(Emulator.station(0), 0), 7));
		assertNull(view.overlay.badges[0].image);
	}
}

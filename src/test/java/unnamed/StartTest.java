/*
 * Checks that the sample map starts and draws, the degree rules of Rotation, and Loader.read on a
 * hand-written station stream. The stream is built field by field in the order the reader consumes
 * it, so each write pairs with a value asserted after reading, and one misplaced write shifts
 * every later field.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsAndDrawsTheSampleMap() throws Exception {
		MapView view = Emulator.start();
		assertEquals(3, MapData.getInstance().stations.length);
		assertEquals("Main Street", MapData.getInstance().getName(0));
		Emulator.paint(Emulator.look(new Rotation(Options.startLat, Options.startLon), Options.startZoom));
		assertTrue(view.ctx.segmentCount > 0);
	}

	@Test
	public void rotationKeepsDegreeRules() {
		// Pitch is clamped to ±90, while yaw wraps by 360 into the range that keeps 180: 190
		// becomes -170 and -190 becomes 170.
		assertEquals(90f, Rotation.clampPitch(95f), 0);
		assertEquals(-90f, Rotation.clampPitch(-95f), 0);
		assertEquals(-170f, Rotation.wrapYaw(190f), 1e-4);
		assertEquals(170f, Rotation.wrapYaw(-190f), 1e-4);
		assertEquals(180f, Rotation.wrapYaw(180f), 0);
		// The two-argument constructor applies both rules, giving pitch 90 and yaw -170; the
		// three-argument form with true stores 0.5 and 4 as given.
		Rotation r = new Rotation(100f, 190f);
		assertEquals(90f, r.getPitch(), 1e-3);
		assertEquals(-170f, r.getYaw(), 1e-3);
		assertEquals(0.5f, new Rotation(0.5f, 4f, true).pitch, 0);
		assertEquals(4f, new Rotation(0.5f, 4f, true).yaw, 0);
	}

	@Test
	public void readsAStationFile() throws Exception {
		Emulator.start();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A count of 3, then the x, y pairs (10, -20), (30, 40) and (50, 60) that become xs and
		// ys.
		out.writeShort(3);
		out.writeShort(10);
		out.writeShort(-20);
		out.writeShort(30);
		out.writeShort(40);
		out.writeShort(50);
		out.writeShort(60);
		out.writeShort(1); // one point, with a node set
		// The point's kind 7 and id 12, then a node set of 2 entries, 1 and 2.
		out.writeByte(7);
		out.writeInt(12);
		out.writeByte(2);
		out.writeInt(1);
		out.writeInt(2);
		out.writeShort(3); // segments
		out.writeByte(2); // rows
		// Row 0 holds no roads and row 1 holds the three that follow.
		out.writeShort(0);
		out.writeShort(3);
		// a named bridge: width code, a kept byte, one-way, flagged, label flag, a link reference
		out.writeByte(0x01 | 0x02 | 0x04 | 0x10 | 0x80);
		out.write(new byte[] { 0, 10, 0, -20, 0, 30, 0, 40, 1, 1 });
		out.writeShort(5);
		out.writeByte(3);
		out.writeByte(0x01 | 0x40 | 0x80);
		out.writeByte(0x10 | 0x01);
		out.writeShort(7);
		out.writeByte(9);
		out.writeByte(2);
		out.writeShort(0);
		out.writeShort(1);
		// an area with an int name, skipped entries, a short node count and e3
		out.writeByte(0x01 | 0x20 | 0x40 | 0x80);
		out.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 3, 0 });
		// A name index of 70000 needs the int form, as it does not fit in a short.
		out.writeInt(70000);
		out.writeByte(0x10 | 0x80);
		out.writeByte(0x20 | 0x80);
		out.writeByte(0x08);
		out.writeByte(1);
		out.writeLong(-1L);
		// A node count of 3 followed by node indices 0, 1 and 2.
		out.writeShort(3);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(2);
		// no name: the int link reference fills it
		out.writeByte(0x80);
		out.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 });
		out.writeByte(0x80);
		out.writeByte(0x01 | 0x02);
		out.writeInt(123);
		// A zero count leaves the third road with no node indices.
		out.writeByte(0);
		Station st = new Station();
		Loader.read(st, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(new short[] { 10, 30, 50 }, st.xs);
		assertArrayEquals(new short[] { -20, 40, 60 }, st.ys);
		assertArrayEquals(new byte[] { 7 }, st.kinds);
		assertArrayEquals(new int[] { 12 }, st.ids);
		assertArrayEquals(new int[] { 1, 2 }, st.nodeSets[0]);
		assertEquals(0, st.getSlots()[0].length);
		RoadSegment bridge = st.getSlots()[1][0];
		assertEquals(10, bridge.minX);
		assertEquals(40, bridge.maxY);
		assertEquals(5, bridge.nameIndex);
		assertEquals(3 | 0x100 | 0x400 | 0x4000 | 0x8000, bridge.flags);
		assertEquals(0x01, bridge.getStyle());
		assertArrayEquals(new short[] { 0, 1 }, bridge.nodeIndices);
		RoadSegment area = st.getSlots()[1][1];
		assertEquals(70000, area.nameIndex);
		assertEquals(0x200 | 0x40000, area.flags);
		assertEquals(1, area.segmentId);
		assertTrue(area.isTunnel());
		assertArrayEquals(new short[] { 0, 1, 2 }, area.nodeIndices);
		assertEquals(123, st.getSlots()[1][2].nameIndex);
		assertEquals(0, st.getSlots()[1][2].nodeIndices.length);
	}
}

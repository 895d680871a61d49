/*
 * Starts the demo sketch full screen and steers its song to chosen positions to check what each
 * effect draws, then tests single rules on a second sketch that is never started. The started
 * sketch has pre() and draw() of this object registered as hooks. The test thread puts Runnables
 * on a queue, and draw() drains that queue on the animation thread once each frame is done, so the
 * work sees finished pixels and the live song. at() puts in one task per frame until a frame has
 * started at or past the wanted song position and the task gives back a non-null value. cue() and
 * hold() build on at() to pause, seek and play the song, and the ordered tests all share that one
 * running sketch.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;
import processing.core.PImage;

// Runs the real sketch, as main() starts it, and moves it along the song.
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DemoTest {

	/**
	 * Song positions in ms at which one effect gives way to the next: T1 = 13000, T2 = 19700, T3 =
	 * 39700, T4 = 79700, T5 = 124700 and T6 = 143200.
	 */
	static final float T1 = 13000, T2 = T1 + 6700, T3 = T2 + 20000, T4 = T3 + 40000, T5 = T4 + 45000, T6 = T5 + 18500;

	/**
	 * Counted down by the overridden exitActual, so endsPastTheLastEffect can wait for the sketch
	 * to exit.
	 */
	final CountDownLatch exited = new CountDownLatch(1);
	/**
	 * Filled from the test thread and drained on the animation thread in draw().
	 */
	final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
	demo sketch;

	// song position and effect of each watched frame
	final List<Object[]> watched = new CopyOnWriteArrayList<>();
	/**
	 * Set by the test thread and read in pre() on the animation thread; armed copies it once per
	 * frame so that pre() and draw() of one frame agree.
	 */
	volatile boolean watching;
	boolean armed;
	/**
	 * The song position read in pre(), before the sketch draws; at() and the watched records use
	 * this value, not the later position.
	 */
	float posBefore;

	/**
	 * PER_CLASS lets this non-static method run once, so every test works on the same running
	 * sketch.
	 */
	@BeforeAll
	void run() {
		// The subclass counts down the latch in place of PApplet's own exitActual.
		sketch = new demo() {
			public void exitActual() {
				exited.countDown();
			}
		};
		// Processing calls pre() on this object before each sketch draw and draw() after it.
		sketch.registerMethod("pre", this);
		sketch.registerMethod("draw", this);
		PApplet.runSketch(new String[] { "--full-screen", "demo" }, sketch);
	}

	public void pre() {
		posBefore = sketch.song.position();
		armed = watching;
		if (armed) {
			// each effect's draw sets its own one of these
			sketch.SECONDS = Float.NaN;
			sketch.letters.offset = Float.NaN;
			sketch.vortex.cameraZ = Float.NaN;
			sketch.ripple.x1 = Float.NaN;
		}
	}

	public void draw() {
		if (armed) {
			String drew = (Float.isNaN(sketch.SECONDS) ? "" : "clock ")
					+ (Float.isNaN(sketch.letters.offset) ? "" : "letters ")
					+ (Float.isNaN(sketch.vortex.cameraZ) ? "" : "vortex ")
					+ (Float.isNaN(sketch.ripple.x1) ? "" : "ripple ");
			// posBefore is boxed as a Float here, and the tests cast it back with (Float).
			watched.add(new Object[] { posBefore, drew.isEmpty() ? "unwatched" : drew.trim() });
		}
		Runnable task;
		// Runs every queued task, in order, after the sketch's own drawing for this frame.
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	// runs f on the animation thread after the first frame drawn at song position from or later
	<T> T at(float from, Function<demo, T> f) throws Throwable {
		// One deadline of 60 s for the whole wait; a single frame that takes longer than 60 s ends
		// in a TimeoutException from get.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			CompletableFuture<T> result = new CompletableFuture<>();
			tasks.add(() -> {
				try {
					// A frame that started before from completes with null, and so does an f that
					// returns null, so f can also serve as a condition that is polled once per
					// frame.
					result.complete(posBefore >= from ? f.apply(sketch) : null);
				} catch (Throwable e) {
					result.completeExceptionally(e);
				}
			});
			try {
				T value = result.get(60, TimeUnit.SECONDS);
				if (value != null) {
					return value;
				}
			} catch (ExecutionException e) {
				// Unwraps the cause so that an assertion failing inside f reports as itself.
				throw e.getCause();
			}
		}
		// fail is generic in its return type, which lets it stand as the return value.
		return fail("song position " + from + " not reached");
	}

	/**
	 * Example: cue(13100) seeks to 13100, starts playback, and then waits for a frame that came
	 * after the play call and began at 13050 or later.
	 */
	void cue(float ms) throws Throwable {
		hold(ms);
		int cued = at(0, d -> {
			d.song.play();
			return d.frameCount;
		});
		// until a frame reads the song from there; one can take a second or more
		at(0, d -> d.frameCount > cued && posBefore >= ms - 50 ? true : null);
	}

	// the song paused at ms: each frame draws that moment
	void hold(float ms) throws Throwable {
		// Minim's seek races its own reading of the song: paused, and checked
		at(0, d -> {
			d.song.pause();
			return true;
		});
		Thread.sleep(200);
		at(0, d -> {
			d.song.cue((int) ms);
			// Seeks up to three times in total, stopping once the position is within 100 ms of ms.
			for (int i = 0; i < 2 && Math.abs(d.song.position() - ms) > 100; i++) {
				d.song.cue((int) ms);
			}
			// A failure here reaches the test through the ExecutionException unwrapping in at().
			assertEquals(ms, d.song.position(), 100);
			return true;
		});
	}

	PImage frame(float from) throws Throwable {
		// get() copies the whole canvas of the finished frame into a PImage.
		return at(from, d -> d.get());
	}

	/**
	 * Pulls one 8-bit channel out of a packed ARGB int, for example 0xff3366cc gives red 51, green
	 * 102 and blue 204.
	 */
	static int red(int c) {
		return c >> 16 & 255;
	}

	static int green(int c) {
		return c >> 8 & 255;
	}

	static int blue(int c) {
		return c & 255;
	}

	@Test
	@Order(1)
	void startsFullScreenAndPlaysTheSong() throws Throwable {
		// Waiting for position 300 shows that the song has started moving.
		boolean playing = at(300, d -> d.songPlaying && d.song.isPlaying());
		assertTrue(playing);
		assertEquals(sketch.displayWidth, sketch.width);
		assertEquals(sketch.displayHeight, sketch.height);
		assertTrue(sketch.song.length() > T6);
		assertNotNull(sketch.julia.shader);
		assertNotNull(sketch.sphereShape);
		assertNotNull(sketch.ripple.fnt);
		assertEquals(sketch.width, sketch.ripple.img.width);
		assertNotNull(sketch.letters.letters[20].array);
		// The fires array must hold at least 2 * fireCount entries, and the last one must be set.
		assertNotNull(sketch.fires[2 * sketch.fireCount - 1]);
	}

	@Test
	@Order(2)
	void openingShowsTheClock() throws Throwable {
		PImage f = frame(5000);
		int cx = f.width / 2, cy = f.height / 2, white = 0, rim = 0;
		float unit = f.height / 2f;
		// Samples 36 angles, 10 degrees apart, at 0.6 and 0.925 of half the height; with a height
		// of 1080, unit is 540, so the face points lie at radius 324 and the rim points near
		// radius 499.
		for (int a = 0; a < 36; a++) {
			double angle = a * Math.PI / 18;
			int face = f.get(cx + (int) (Math.cos(angle) * 0.6 * unit), cy + (int) (Math.sin(angle) * 0.6 * unit));
			int edge = f.get(cx + (int) (Math.cos(angle) * 0.925 * unit), cy + (int) (Math.sin(angle) * 0.925 * unit));
			if (red(face) > 230 && green(face) > 230 && blue(face) > 230) {
				white++;
			}
			if (blue(edge) > 200 && red(edge) < 170 && green(edge) < 170) {
				rim++;
			}
		}
		int black = 0, outside = 0;
		// Samples every fourth pixel in each direction, counting only those outside the circle of
		// radius unit.
		for (int y = 0; y < f.height; y += 4) {
			for (int x = 0; x < f.width; x += 4) {
				if (Math.hypot(x - cx, y - cy) > 1.0 * unit) {
					outside++;
					if ((f.get(x, y) & 0xffffff) < 0x101010) {
						black++;
					}
				}
			}
		}
		// the needles cover a few points of the face
		assertTrue(white >= 30, "white face points: " + white);
		assertTrue(rim >= 30, "blue rim points: " + rim);
		// no trails: outside the clock, the black between flowers and fire
		assertTrue(black > outside / 10, "black outside the clock: " + black + " of " + outside);
	}

	@Test
	@Order(3)
	void wavyLinesAlternateBlackOnWhiteAndWhiteOnBlack() throws Throwable {
		cue(T1 + 100);
		boolean onWhite = false, onBlack = false;
		// Looks at up to 100 frames, stopping once both grounds have been seen.
		for (int i = 0; i < 100 && !(onWhite && onBlack); i++) {
			PImage f = frame(T1 + 100);
			// The top-left pixel is taken as the ground, and every pixel must be grey, with
			// channels within 2 of each other.
			int ground = f.pixels[0], lines = 0;
			assertTrue(ground == 0xff000000 || ground == 0xffffffff);
			for (int c : f.pixels) {
				assertTrue(Math.abs(red(c) - green(c)) <= 2 && Math.abs(green(c) - blue(c)) <= 2, "not grey");
				if (c != ground) {
					lines++;
				}
			}
			// Frames with 1000 or fewer non-ground pixels are left out, so that nearly empty
			// frames do not count for either ground.
			if (lines > 1000) {
				onWhite |= ground == 0xffffffff;
				onBlack |= ground == 0xff000000;
			}
		}
		assertTrue(onWhite && onBlack);
		// after twelve of them the lines stop, on black
		for (int c : frame(T2 - 300).pixels) {
			assertEquals(0xff000000, c);
		}
	}

	@Test
	@Order(4)
	void lettersShowDotsInTheirRowColours() throws Throwable {
		cue(T2 + 5000);
		PImage f = frame(T2 + 5000);
		int dots = 0, minRed = 255, maxRed = 0;
		for (int c : f.pixels) {
			// A dot has blue within 3 of 155 and red plus green within 6 of 256, so the dots trade
			// red for green while blue stays fixed; a red range wider than 100 shows that several
			// row colours appear.
			if (Math.abs(blue(c) - 155) <= 3 && Math.abs(red(c) + green(c) - 256) <= 6) {
				dots++;
				minRed = Math.min(minRed, red(c));
				maxRed = Math.max(maxRed, red(c));
			}
		}
		assertTrue(dots > 10000, "dot pixels: " + dots);
		assertTrue(maxRed - minRed > 100);
	}

	@Test
	@Order(5)
	void juliaSetChangesAsItPlays() throws Throwable {
		cue(T3 + 5000);
		PImage a = frame(T3 + 5000), b = frame(T3 + 7000);
		Set<Integer> colours = new HashSet<>();
		int changed = 0;
		for (int i = 0; i < a.pixels.length; i++) {
			// Masking with 0xf0f0f0 keeps the top four bits of each channel and drops alpha, so
			// close shades count as one colour.
			colours.add(a.pixels[i] & 0xf0f0f0);
			if (a.pixels[i] != b.pixels[i]) {
				changed++;
			}
		}
		assertTrue(colours.size() > 20, "colours: " + colours.size());
		// More than 1% of pixels must differ between the frames at T3 + 5000 and T3 + 7000.
		assertTrue(changed > a.pixels.length / 100, "changed: " + changed);
	}

	@Test
	@Order(6)
	void vortexMakesSpheresThenTheFinaleSphere() throws Throwable {
		cue(T4 + 5000);
		assertTrue(at(T4 + 8000, d -> d.vortex.spheres.size()) > 0);
		cue(T4 + 25100);
		// Gives back null, and so keeps polling, until finaleSphere exists; after that it returns
		// the centre pixel, which is unboxed into an int.
		int centre = at(T4 + 25300, d -> d.vortex.finaleSphere == null ? null : d.get(d.width / 2, d.height / 2));
		assertTrue(red(centre) > 200, "finale sphere at the centre");
		// grown to full size, it dissolves: white shows through, all white once its cutoff passes 1
		at(T4 + 27000, d -> d.vortex.finaleSphere.scale > 0.99f ? true : null);
		// held before the ripple; the seek lands within 100 ms of it
		hold(T5 - 400);
		// hold leaves each frame starting within 100 ms of T5 - 400, so every frame is at or past
		// T5 - 500.
		PImage f = frame(T5 - 500);
		assertEquals(0xffffffff, f.get(10, 10), "ends in white");
		assertEquals(0xffffffff, f.get(f.width / 2, f.height / 2));
	}

	@Test
	@Order(7)
	void rippleShowsTheCubeAndTheCredits() throws Throwable {
		// through the grey fade-in, as in a whole run
		cue(T5);
		// Waits for a frame past T5 + 300, so the fade-in has started before the next seek.
		frame(T5 + 300);
		cue(T5 + 6500);
		PImage f = frame(T5 + 6500);
		int w = f.width, h = f.height, text = 0;
		// An 11 by 11 pixel box, 35 to 45 pixels below the centre, must be dark in both red and
		// blue.
		for (int y = h / 2 + 35; y <= h / 2 + 45; y++) {
			for (int x = w / 2 - 5; x <= w / 2 + 5; x++) {
				assertTrue(red(f.get(x, y)) < 40 && blue(f.get(x, y)) < 40, "cube at " + x + "," + y);
			}
		}
		assertTrue(red(f.get(10, 10)) > 150, "the picture around it");
		// Counts dark pixels in a band 201 pixels wide, 110 to 122 pixels above the centre.
		for (int y = h / 2 - 122; y <= h / 2 - 110; y++) {
			for (int x = w / 2 - 100; x <= w / 2 + 100; x++) {
				if (red(f.get(x, y)) < 60) {
					text++;
				}
			}
		}
		assertTrue(text > 100, "credits pixels: " + text);
	}

	@Test
	@Order(8)
	void drawPicksTheEffectOnEitherSideOfEachBoundary() throws Throwable {
		float[] bounds = { T1, T2, T3, T4, T5 };
		// wavy lines and Julia set none of the watched fields
		String[] effects = { "clock", "unwatched", "letters", "unwatched", "vortex", "ripple" };
		for (int k = 0; k < bounds.length; k++) {
			// Plays from 1.5 s before the boundary and watches every frame until one is drawn 0.7
			// s past it.
			cue(bounds[k] - 1500);
			watched.clear();
			watching = true;
			frame(bounds[k] + 700);
			watching = false;
			Set<String> before = new HashSet<>(), after = new HashSet<>();
			for (Object[] w : watched) {
				float pos = (Float) w[0];
				// Frames from 100 ms before the boundary up to the boundary itself are left out;
				// for T1 the before window is 11400 up to 12900, and the after window is anything
				// above 13000.
				if (pos >= bounds[k] - 1600 && pos < bounds[k] - 100) {
					before.add((String) w[1]);
				} else if (pos > bounds[k]) {
					after.add((String) w[1]);
				}
			}
			// Exactly one effect must draw on each side of the boundary.
			assertEquals(Set.of(effects[k]), before, "before " + bounds[k]);
			assertEquals(Set.of(effects[k + 1]), after, "after " + bounds[k]);
		}
	}

	@Test
	@Order(9)
	void rippleRaisesDampsAndDisplaces() throws Throwable {
		// Runs on the animation thread, because it changes the live sketch's ripple state.
		at(0, d -> {
			demo.Ripple r = d.ripple;
			int w = d.width;
			// a drop raises a 6 by 6 square of the current map (drops placed exactly in float)
			Arrays.fill(r.ripplemap, (short) 0);
			r.index = 0;
			r.randArr[0][0] = 100 * w + 50;
			r.simulate();
			assertEquals(3, r.index);
			// 36 raised cells whose first and last indexes are 5 * w + 5 apart make six rows of
			// six.
			assertRaised(r.ripplemap, r.oldind, w * d.height, 36, 5 * w + 5);
			// at the left edge, the cells outside are skipped
			Arrays.fill(r.ripplemap, (short) 0);
			r.randArr[0][3] = 100 * w + 1.25f;
			r.simulate();
			// With the drop at column 1.25, 24 cells spanning 5 * w + 3 are left, so two of the
			// six columns fall off the grid.
			assertRaised(r.ripplemap, r.oldind, w * d.height, 24, 5 * w + 3);

			// a raised cell spreads to its neighbours, damped, but not onto the first row or column
			PImage shown = r.img;
			// Each pixel of this image holds its own index, so col then shows which source pixel
			// each output pixel takes; the shown image is put back afterwards.
			r.img = d.createImage(w, d.height, PApplet.RGB);
			for (int i = 0; i < r.img.pixels.length; i++) {
				r.img.pixels[i] = i;
			}
			Arrays.fill(r.ripplemap, (short) 0);
			r.ripplemap[r.newind + 10 * w + 10] = 1024;
			r.ripplemap[r.newind + w + 1] = 1024;
			r.newframe();
			r.img = shown;
			short[] m = r.ripplemap;
			// Example: 1024 / 2 = 512, and 512 - (512 >> 5) = 512 - 16 = 496.
			int now = r.newind, damped = 512 - (512 >> 5);
			for (int n : new int[] { -w, w, -1, 1 }) {
				assertEquals(damped, m[now + 10 * w + 10 + n]);
			}
			assertEquals(0, m[now + 10 * w + 10]);
			// These cells border the raised cell at w + 1, yet stay 0 because they lie on the
			// first row and the first column.
			assertEquals(0, m[now + 1]);
			assertEquals(0, m[now + w]);
			assertEquals(damped, m[now + w + 2]);
			// the picture is drawn displaced where the map is raised, in place elsewhere
			assertEquals(200 * w + 300, r.col[200 * w + 300]);
			int src = r.col[9 * w + 10];
			// The pixel just above the raised cell must take a source pixel that is below and to
			// the right of it.
			assertTrue(src % w > 10 && src / w > 9, "displaced towards the centre");
			return true;
		});
	}

	/**
	 * Every non-zero cell must be exactly 512; the count of such cells and the distance from the
	 * first to the last index must match, and all of them must lie in [start, start + size).
	 */
	static void assertRaised(short[] map, int start, int size, int count, int span) {
		List<Integer> raised = new ArrayList<>();
		for (int i = 0; i < map.length; i++) {
			if (map[i] != 0) {
				assertEquals(512, map[i]);
				raised.add(i);
			}
		}
		assertEquals(count, raised.size());
		assertEquals(span, raised.get(count - 1) - raised.get(0));
		assertTrue(raised.get(0) >= start && raised.get(count - 1) < start + size);
	}

	@Test
	@Order(10)
	void vortexMakesASphereEvery300msInItsWindowAndRemovesDissolvedOnes() throws Throwable {
		at(0, d -> {
			// A fresh Vortex on the live sketch, driven with explicit times rather than the song.
			demo.Vortex v = d.new Vortex();
			v.init();
			v.draw(2000);
			assertEquals(0, v.spheres.size());
			v.draw(4050);
			// No spheres at 2000 and five at 4050; the count is still five at 9500, so none are
			// added by then.
			assertEquals(5, v.spheres.size());
			v.draw(9500);
			assertEquals(5, v.spheres.size());

			// cutoff = (cutoffStartZ - distance) / cutoffStartZ + 0.17: gone at 1
			demo.TexturedSphere near = v.spheres.get(0), far = v.spheres.get(1);
			// At time 9600 the camera is at 0.00005 * 9600^2 = 4608. A sphere placed 0.1 *
			// cutoffStartZ beyond it gets a cutoff of 0.9 + 0.17 = 1.07 and is removed, while one
			// placed at 0.3 gets 0.87 and stays.
			float cameraZ = 0.00005f * 9600 * 9600;
			near.z = -cameraZ - 0.1f * near.cutoffStartZ;
			far.z = -cameraZ - 0.3f * far.cutoffStartZ;
			v.draw(9600);
			assertFalse(v.spheres.contains(near));
			assertTrue(v.spheres.contains(far));

			v.draw(9900);
			// The finale sphere appears between 9900 and 10100.
			assertNull(v.finaleSphere);
			v.draw(10100);
			assertNotNull(v.finaleSphere);
			int left = v.spheres.size();
			// Playing the early times again after the finale must add no spheres.
			v.draw(2000);
			v.draw(4050);
			assertEquals(left, v.spheres.size(), "none after the finale");
			return true;
		});
	}

	@Test
	@Order(20)
	void endsPastTheLastEffect() throws Throwable {
		cue(T6 - 1000);
		watched.clear();
		watching = true;
		assertTrue(exited.await(60, TimeUnit.SECONDS));
		// the song is closed: its position stands still
		int closedAt = sketch.song.position();
		Thread.sleep(500);
		// The position must not change over 500 ms.
		assertEquals(closedAt, sketch.song.position());
		for (Object[] w : watched) {
			float pos = (Float) w[0];
			// Before T6 - 100 only the ripple draws; past T6 no watched effect draws at all.
			if (pos < T6 - 100) {
				assertEquals("ripple", w[1]);
			} else if (pos > T6) {
				assertEquals("unwatched", w[1], "drew past the end");
			}
		}
	}

	// - - - - - rules, on a sketch that is not started - - - - -

	final demo plain = new demo();

	@Test
	void letterMarksItsCellsAtTheOffset() {
		int[][] shape = { { 1, 0 }, { 0, 1 } };
		// The expected strings place each shape cell at row y plus the shape row and at column x
		// minus offset plus the shape column, so x 2, y 1 and offset 1 give 1,1 and 2,2.
		assertEquals("1,1 2,2", active(2, 1, false, false, false, shape, 1));
		assertEquals("0,2 1,3", active(2, 1, true, false, false, shape, 1));
		assertEquals("1,3 2,4", active(2, 1, false, false, true, shape, 1));
		assertEquals("1,2 2,1", active(2, 1, false, true, false, shape, 1));
		// cells off the grid are skipped
		assertEquals("", active(-1, 3, false, false, false, shape, 0));
		assertEquals("0,5", active(5, 0, false, false, false, shape, 0));
	}

	/**
	 * Runs updateActive on an empty grid of 4 rows by 6 columns and lists the set cells as
	 * row,column, in row order, separated by spaces.
	 */
	String active(int x, int y, boolean vertical, boolean mirrored, boolean reversed, int[][] shape, int offset) {
		demo.Letter letter = plain.new Letter(x, y, vertical, mirrored, reversed);
		letter.array = shape;
		boolean[][] grid = new boolean[4][6];
		letter.updateActive(grid, offset);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (grid[i][j]) {
					s.append(s.length() > 0 ? " " : "").append(i).append(',').append(j);
				}
			}
		}
		return s.toString();
	}

	@Test
	void clockRunsOnTheTimeThenStopsAt720() {
		// millis() counts from the sketch's start, here just now
		demo.Clock clock = new demo().new Clock(0, 0);
		clock.updateTime();
		assertTrue(clock.clockTime < 720);
		assertFalse(clock.ready());
		clock.clockTime = 360;
		// clockTime 360 out of 720 gives a ratio of 0.5.
		assertEquals(0.5f, clock.ratio());
		clock.clockTime = 750;
		clock.updateTime();
		// updateTime caps 750 at 720.
		assertEquals(720, clock.clockTime);
		assertTrue(clock.ready());
		assertEquals(1f, clock.ratio());
	}

	// a fire of 10 by 10 cells
	demo.FireEffect smallFire() {
		// A 40 by 20 canvas with aspect ratio 2.
		plain.CANVAS_WIDTH = 40;
		plain.CANVAS_HEIGHT = 20;
		plain.ASPECT_RATIO = 2;
		return plain.new FireEffect(0, 0, 1, 1, 2, 0);
	}

	@Test
	void fireHeatRisesFromItsRandomTable() throws Exception {
		demo.FireEffect fire = smallFire();
		// Zeroes the whole random table, then sets columns 2 to 7 of its first row to 99.
		for (float[] row : fire.randArr) {
			Arrays.fill(row, 0);
		}
		for (int j = 2; j < 8; j++) {
			fire.randArr[0][j] = 99;
		}
		// initColors is reached through reflection with setAccessible.
		Method initColors = demo.FireEffect.class.getDeclaredMethod("initColors", float.class);
		initColors.setAccessible(true);
		initColors.invoke(fire, 0f);
		int[][] c = fire.colorArr;
		int[] bottom = new int[10], above = new int[10];
		for (int i = 0; i < 10; i++) {
			// Column index 9 is the bottom row, and 8 is the row above it.
			bottom[i] = c[i][9];
			above[i] = c[i][8];
		}
		assertArrayEquals(new int[] { 0, 0, 99, 99, 99, 99, 99, 99, 0, 0 }, bottom);
		// the average of the three cells below, cold at the edges
		assertArrayEquals(new int[] { 0, 33, 66, 99, 99, 99, 99, 66, 33, 0 }, above);
		assertEquals(0, c[5][0], "the top row is left cold");
		// the table goes on where it stopped
		initColors.invoke(fire, 0f);
		// The second call reads the next part of the table, which is all zero, so the cell that
		// held 99 goes cold.
		assertEquals(0, fire.colorArr[3][9]);
	}

	@Test
	void fireColoursInThreeBands() throws Exception {
		demo.FireEffect fire = smallFire();
		Method getColor = demo.FireEffect.class.getDeclaredMethod("getColor", float.class);
		getColor.setAccessible(true);
		// Three heats, one from each colour band, are checked below.
		int dark = (int) getColor.invoke(fire, 16f), orange = (int) getColor.invoke(fire, 50f),
				hot = (int) getColor.invoke(fire, 90f);
		assertEquals(124, red(dark));
		assertEquals(0, green(dark));
		assertEquals(255, red(orange));
		assertEquals(77, green(orange));
		assertEquals(0, blue(orange));
		assertEquals(125, blue(hot));
	}
}

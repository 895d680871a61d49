/*
 * Plays an audio track through Minim in a full-screen P3D sketch and, on every frame, shows one of
 * six visual effects chosen from the track's playback position in milliseconds. setup builds the
 * effects once. draw then passes the active effect a time measured from the start of its window,
 * sometimes scaled. All effects draw through the one sketch context, so each sets the transform,
 * colours and shader state it relies on. Several of them read outer-class fields, such as the
 * canvas size copies, the seconds counter and the sphere shape and shader. After the last window
 * the audio is closed and the sketch exits.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PShape;
import processing.opengl.PShader;

public class demo extends PApplet {

	Minim minim;
	AudioPlayer song;
	Letters letters;
	Vortex vortex;
	WavyThing wavy;
	Julia julia;
	Ripple ripple;
	boolean loading = false;

	/**
	 * Processing requires size() with displayWidth and displayHeight to be called in settings().
	 * P3D is needed because the effects use z translation, 3D rotation, PShape and GLSL shaders.
	 */
	public void settings() {
		size(displayWidth, displayHeight, P3D);
	}

	public void setup() {
		// This is only a target rate. Flower growth, fire cooling, ripple waves and the wavy-line
		// counter advance once per drawn frame, so they slow down when frames drop.
		frameRate(60);

		minim = new Minim(this);
		song = minim.loadFile("NeXuS-NightFlyer.mp3");
		
		// Fixes the random sequence, so the values drawn during setup (letter scatter factors,
		// fire seed tables and ripple drop positions) are the same on every run.
		randomSeed(1);

		letters = new Letters();
		letters.init();

		vortex = new Vortex();
		vortex.init();

		wavy = new WavyThing();
		julia = new Julia();
		julia.init();
		// Runs after the window size is known, because it copies width and height and sizes the
		// fire grids from them.
		initClockEffect();

		ripple = new Ripple();
		ripple.init();

	}

	/**
	 * Latch so that play() is called only once. Because playback starts in draw, loading time
	 * spent in setup does not use up track time.
	 */
	boolean songPlaying = false;

	public void draw() {
		if (!songPlaying) {
			songPlaying = true;
			song.play();
		}

		float pos = song.position();
		// Window ends are cumulative: 13000, 19700, 39700, 79700, 124700 and 143200 ms.
		float t1 = 13000;
		float t2 = t1 + 6700;
		float t3 = t2 + 20000;
		float t4 = t3 + 40000;
		float t5 = t4 + 45000;
		float t6 = t5 + 18500;
		
		// The chain takes the first window whose end lies past pos, so each branch can rely on pos
		// being at least the previous end.
		if (pos < t1) {
			// 0-13
			drawClockEffect(pos);
		}else
		// 13-19.7
		if(pos < t2){
			// Unlike the other effects, the wavy effect receives the absolute position, not the
			// offset into its window.
			wavy.draw(pos );
		}else
		// 19.7-39.7
		if(pos < t3){			
			// The offset is scaled by 0.3; for example, pos 29700 gives (29700 - 19700) * 0.3 =
			// 3000.
			letters.draw((pos - t2)*0.3f );
		}else
		// 39.7-79.7
		if(pos < t4){
			julia.draw(pos -t3);
		}else
		// 79.7-124.7
		if(pos < t5){
			// The offset is scaled by 0.4, so the vortex sees 0 to 18000 over its 45-second
			// window.
			vortex.draw((pos-t4)*0.4f);
		}
		// 124.7-143.2
		else if(pos < t6){
			ripple.draw(pos -t5);
		}
		else if (pos > t6) {
			stopMusic();
			exit();
		}
	}

	public void stopMusic() {
		song.close();
		minim.stop();
	}

	// ============================================================
	// Effect 1: Opening effect; Clock, Background.

	class BgEffect {
		/**
		 * Ring buffer of mx flowers. oldest is the slot replaced next, and seed is the colour seed
		 * for the next new flower.
		 */
		Flower[] flowers;
		int mx;
		int oldest;
		int seed;

		/**
		 * timeBetween is how far the previous slot must have grown before a slot draws; maxTime is
		 * a flower's lifetime, both in flower-time units.
		 */
		float timeBetween;
		float maxTime;
		float lineWeight;

		/**
		 * Builds seven flowers with seeds 0 to 6, which leaves seed at 7 for the first
		 * replacement.
		 */
		BgEffect() {
			mx = 7;
			oldest = 0;
			seed = 0;

			flowers = new Flower[mx];
			timeBetween = 0.3f;
			maxTime = 1.8f;
			lineWeight = 0.8f;

			for (int i = 0; i < mx; i++) {
				flowers[i] = new Flower(maxTime, seed);
				seed++;
			}
		}

		/**
		 * Replaces at most one flower per call, and only the oldest one after its time passes
		 * maxTime, so slots are recycled in strict ring order.
		 */
		public void update(boolean fading) {
			if (flowers[oldest].getTime() > maxTime) {
				if (fading) {
					// All three channels get fade * 150, with fade = (END - 60 * SECONDS) / END,
					// so the grey level shrinks as SECONDS grows.
					float fade = (END - SECONDS * 60) / END;

					flowers[oldest] = new Flower(maxTime, fade * 150, fade
							* 150, fade * 150);
				} else {
					flowers[oldest] = new Flower(maxTime, seed);
				}
				// Advances oldest cyclically; with mx 7, slot 6 wraps to 0.
				oldest++;
				oldest %= mx;
				seed++;

			}
		}

		/**
		 * Calls update first, so a replacement starts growing this frame. The oldest slot is
		 * always displayed. Any other slot is displayed only after the slot before it (index i -
		 * 1, wrapping) has grown past timeBetween, so flowers appear one after another. A flower's
		 * time only advances when it is displayed, which carries the stagger around the ring.
		 */
		public void display(float resetlw, boolean fading) {
			update(fading);
			strokeWeight(lineWeight);
			strokeCap(ROUND);
			for (int i = 0; i < flowers.length; ++i) {
				if (i == oldest) {
					flowers[i].display();
				} else if (flowers[(i + mx - 1) % mx].getTime() > timeBetween) {
					flowers[i].display();
				}
			}

			// Restores the cap, the caller's weight and a black stroke, since drawOpening draws
			// the clock and fires after this.
			strokeCap(SQUARE);
			strokeWeight(resetlw);
			stroke(0);
		}
	}

	class Box {
		/**
		 * Draws a black cube with half-size size. It first turns by speedX about all three axes
		 * around a point 100 units behind the origin. It then moves to (x, y, z) and spins by
		 * speedY about its own centre. Every face maps the full u0..u1 by v0..v1 rectangle, and
		 * push/pop keep the transforms from leaking.
		 */
		public void drawCube(float x, float y, float z, float speedX,
				float speedY, float size, float u0, float v0, float u1,
				float v1) {
			pushMatrix();
			fill(0);
			translate(0, 0, -100);
			rotateX(speedX);
			rotateY(speedX);
			rotateZ(speedX);
			translate(x, y, z);
			rotateX(speedY);
			rotateY(speedY);

			rotateZ(speedY);

			noStroke();
			beginShape(QUADS);

			// Front face
			vertex(-size, -size, size, u0, v0);
			vertex(size, -size, size, u1, v0);
			vertex(size, size, size, u1, v1);
			vertex(-size, size, size, u0, v1);

			// Back face
			vertex(size, -size, -size, u0, v0);
			vertex(-size, -size, -size, u1, v0);
			vertex(-size, size, -size, u1, v1);
			vertex(size, size, -size, u0, v1);
			endShape();

			// Top face
			beginShape(QUADS);
			vertex(-size, size, size, u0, v0);
			vertex(size, size, size, u1, v0);
			vertex(size, size, -size, u1, v1);
			vertex(-size, size, -size, u0, v1);

			// Bottom face
			vertex(-size, -size, -size, u0, v0);
			vertex(size, -size, -size, u1, v0);
			vertex(size, -size, size, u1, v1);
			vertex(-size, -size, size, u0, v1);
			endShape();

			// Right face
			beginShape(QUADS);
			vertex(size, -size, size, u0, v0);
			vertex(size, -size, -size, u1, v0);
			vertex(size, size, -size, u1, v1);
			vertex(size, size, size, u0, v1);

			// Left face
			vertex(-size, -size, -size, u0, v0);
			vertex(-size, -size, size, u1, v0);
			vertex(-size, size, size, u1, v1);
			vertex(-size, size, -size, u0, v1);
			endShape();

			popMatrix();
		}
	}

	// ================================================================

	class Clock {

		/**
		 * clockTime counts minutes, so 720 is twelve hours and ends the run; radius is in the
		 * opening's scaled units.
		 */
		float x, y, clockTime, radius;
		/**
		 * Counts the frames spent scattering, capped at scatterMax.
		 */
		int scatterCount;
		int scatterMax;

		Clock(float x, float y) {
			this.x = x;
			this.y = y;
			clockTime = 0;
			radius = 0.9f;
			scatterCount = 0;
			scatterMax = 200;
		}
		
		// calculation for clock rotation
		public void updateTime(){
			// Once clamped, clockTime stays at exactly 720, which is the only value ready()
			// accepts.
			if(clockTime>=720){
				clockTime = 720;
				return;
			}
			// Uses the sketch's millis(), not the track position. The value grows with the square
			// root of time, so the hands slow down. It reaches 720 at 12500 ms, since sqrt(12500)
			// = 50 * sqrt(5); the first frame past that overshoots, and the next call clamps it.
			clockTime = 720*sqrt(millis())/(50* sqrt(5) );
		}

		public void update(float dt) {
			clockTime += dt;
		}

		public void display() {
			drawOuter(0, 0, 0);
			drawCenter(0, 0);
			drawLines(0, 0, 0);

			// Angles are measured from +x in a y-up space: negating turns the hands clockwise, and
			// adding PI/2 starts them at twelve. For clockTime 90, the hour hand sits at PI/4
			// (half past one) and the minute hand at -PI/2 (six).
			float hourAngle = -(clockTime / 60 % 12) / 12 * 2 * PI + PI / 2;
			float minAngle = -(clockTime % 60) / 60 * 2 * PI + PI / 2;

			pushMatrix();
			// Two ghost copies of each hand trail it by 5 and 10 degrees (hour) or 10 and 20
			// degrees (minute), multiplied by the share of time left. The trails therefore vanish
			// as clockTime reaches 720; integer division gives alphas of 64 and 16.
			for (int i = 1; i <= 2; ++i) {
				stroke(0, 0, 0, 64 / i / i);
				fill(120, 120, 120, 64 / i / i);
				drawNeedle(5, hourAngle + radians(i * 5 * (720 - clockTime)
						/ 720), 0, 0, 0);
			}
			for (int i = 1; i <= 2; ++i) {
				stroke(0, 0, 0, 64 / i / i);
				fill(120, 120, 120, 64 / i / i);
				drawNeedle(2, minAngle + radians(i * 10 * (720 - clockTime)
						/ 720), 0, 0, 0);
			}
			popMatrix();

			// Pointers
			fill(120);
			drawNeedle(5, hourAngle, 0, 0, 0);
			fill(120);
			drawNeedle(2, minAngle, 0, 0, 0);
		}

		/**
		 * x, y and ang are an extra offset and z rotation about the sketch origin, which scatter
		 * uses to throw this part away; display passes zeros. The rim is a slightly larger blue
		 * disc drawn under the white one.
		 */
		private void drawOuter(float x, float y, float ang) {
			pushMatrix();

			ellipseMode(CENTER);
			translate(x, y);
			rotateZ(ang);

			fill(125, 125, 255);
			ellipse(this.x, this.y, radius * 2.1f, radius * 2.1f);
			fill(255);
			ellipse(this.x, this.y, radius * 2.0f, radius * 2.0f);

			popMatrix();
		}

		private void drawCenter(float x, float y) {
			pushMatrix();
			translate(x, y);

			fill(0);
			ellipse(this.x, this.y, radius * 0.1f, radius * 0.1f);

			popMatrix();
		}

		private void drawLines(float x, float y, float ang) {
			pushMatrix();
			translate(x, y);
			rotateZ(ang);
			fill(100, 100, 200);

			// Draws sixty short ticks from 0.85 to 0.9 of the radius, then twelve longer ticks
			// starting at 0.75. The integer degree arithmetic is exact, because 360 divides evenly
			// by 60 and 12.
			for (int i = 1; i <= 60; ++i) {
				line(
						this.x + cos(radians(i * 360 / 60)) * radius * 0.85f,
						this.y + sin(radians(i * 360 / 60)) * radius * 0.85f,
						this.x + cos(radians(i * 360 / 60)) * radius * 0.9f,
						this.y + sin(radians(i * 360 / 60)) * radius * 0.9f);
			}
			for (int i = 1; i <= 12; ++i) {
				line(
						this.x + cos(radians(i * 360 / 12)) * radius * 0.75f,
						this.y + sin(radians(i * 360 / 12)) * radius * 0.75f,
						this.x + cos(radians(i * 360 / 12)) * radius * 0.9f,
						this.y + sin(radians(i * 360 / 12)) * radius * 0.9f);
			}
			popMatrix();
		}

		/**
		 * Draws a hand as a closed Catmull-Rom outline: centre, a half-radius point spread degrees
		 * before the angle, the tip at full radius, a point spread degrees after, and back to the
		 * centre. The doubled centre points are needed because curveVertex uses the outermost
		 * points only as control points.
		 */
		private void drawNeedle(float spread, float angle, float x, float y,
				float ang) {
			pushMatrix();
			translate(x, y);
			rotateZ(ang);

			beginShape();
			tint(255, 126);
			curveVertex(this.x, this.y);
			curveVertex(this.x, this.y);

			curveVertex(this.x + cos(angle - radians(spread)) * radius / 2,
					this.y + sin(angle - radians(spread)) * radius / 2);
			curveVertex(this.x + cos(angle) * radius, this.y + sin(angle)
					* radius);
			curveVertex(this.x + cos(angle + radians(spread)) * radius / 2,
					this.y + sin(angle + radians(spread)) * radius / 2);

			curveVertex(this.x, this.y);
			curveVertex(this.x, this.y);
			endShape();
			popMatrix();

		}

		public void scatter() {
			// Counts toward the cap and stops drawing at 200, so the pieces fly apart for 199
			// frames and then vanish.
			scatterCount = min(scatterMax, scatterCount + 1);
			if (scatterCount < scatterMax) {
				// progress runs from 0 to just under 3. Count 100 gives 1.5, which shifts the face
				// 6 * ASPECT_RATIO left and 7.5 units up and turns it by 270 degrees.
				float progress = (float) scatterCount / scatterMax;
				progress *= 3;
				drawOuter(-ASPECT_RATIO * 4 * progress, 5 * progress, radians(180) * progress);
				drawCenter(ASPECT_RATIO * progress , 3 * progress);
				drawLines(ASPECT_RATIO * progress,-3 * progress, radians(180) * progress);

				// Both hands are drawn at HALF_PI, which is where they stand when clockTime is
				// exactly 720.
				drawNeedle(5,HALF_PI,ASPECT_RATIO * 3 * progress,0,radians(180) * progress);
				drawNeedle(2,HALF_PI,-ASPECT_RATIO * 2 * progress,-2 * progress,radians(180) * progress);
			}
		}

		public boolean ready() {
			if (clockTime == 720) {
				return true;
			}
			return false;
		}

		/**
		 * Fraction of the run completed; drawOpening switches the flowers to fading above 0.75.
		 */
		public float ratio() {
			return clockTime / 720;
		}
	}
	
	BgEffect bgEffect = new BgEffect();
	Clock clock;
	FireEffect[] fires;
	
	// init for clock & effects
	public void initClockEffect()
	{
		// END is the second after which the opening shows only black. DARKEN is the second after
		// which the fires start sliding outward.
		END = 20;
		DARKEN = 6;
    	
    	CANVAS_WIDTH = width;
    	CANVAS_HEIGHT = height;

    	// For example, 1920 by 1080 gives about 1.778; the opening's x range then runs from
    	// -ASPECT_RATIO to ASPECT_RATIO.
    	ASPECT_RATIO = CANVAS_WIDTH/ (float) CANVAS_HEIGHT;
    	clock = new Clock(0,0);
    	
    	// The first fireCount slots hold fires in the bottom half. The remaining slots hold the
    	// same fires turned by PI into the top half.
    	fires = new FireEffect[fireCount*2];
    	int pixelSize = 8;
    	for(int j = 0; j<fireCount; j++){
    		// fireCount/2 is the integer 3, so fire j starts at (j - 3) * ASPECT_RATIO / 3,
    		// ranging from -ASPECT_RATIO to two thirds of it on the right. Each fire is
    		// ASPECT_RATIO / 4 wide and 1 unit (half the screen) tall, made of 8-pixel cells.
    		fires[j] = new FireEffect((j-fireCount/2f)*ASPECT_RATIO/(fireCount/2), 0, ASPECT_RATIO/fireCount*1.5f, 1,pixelSize, 0);
    	}
    	
    	for(int j = 0; j<fireCount; j++){
    		fires[fireCount+j] = new FireEffect((j-fireCount/2f)*ASPECT_RATIO/(fireCount/2), 0, ASPECT_RATIO/fireCount*1.5f, 1,pixelSize, PI);
    	}
	}
	
	float weight = 0.08f;
	PShape sphereShape;
	PShader sphereShader;
	PImage sphereImage;
	/**
	 * SECONDS is the track position in seconds; drawClockEffect writes it, and BgEffect and
	 * drawOpening read it.
	 */
	float SECONDS, END,DARKEN ;
	int fireCount = 6;
	int CANVAS_WIDTH;
	int CANVAS_HEIGHT;
	float ASPECT_RATIO;
	int TIME;
	  
	public void drawClockEffect(float millis) {
		
		SECONDS = millis / 1000f;
		drawOpening(millis);
	}

	public void drawOpening(float millis) {
		background(0);
		if (SECONDS > END) {
			return;
		}

		// Moves the origin to the centre and scales so that x spans ±ASPECT_RATIO and y spans ±1,
		// with y pointing up. On 1920 by 1080, one unit is 540 pixels in both directions.
		translate(CANVAS_WIDTH / 2f, CANVAS_HEIGHT / 2f);
		scale(CANVAS_WIDTH / 2f / ASPECT_RATIO, - CANVAS_HEIGHT / 2f);
		strokeWeight(weight);

		// Flowers are drawn before the clock so that the clock covers them.
		bgEffect.display(weight, clock.ratio() > 0.75f);

		// Must run before ready(), which only sees 720 once updateTime has clamped.
		clock.updateTime();
		if (clock.ready()) {
			clock.scatter();
		}
		else {
			clock.display();
		}

		if (SECONDS > 1) {
			pushMatrix();
			translate(0, 0, -1);
			for(int i = 0; i<fires.length; i++){
				pushMatrix();
			    // getDir is sin(rot). It is 0 for the bottom fires; for the top fires it is sin of
			    // the float PI, a tiny negative number because that float lies just above pi.
			    if(fires[i].getDir() >=0){
			    	// Both sets sway sideways together on the sketch clock. After DARKEN seconds
			    	// the bottom fires sink by 0.15 units per second, reaching -0.6 at 10 s, and
			    	// the top fires rise by the same amount.
			    	translate(cos(millis()/1000f)/8f,min(0,(DARKEN-SECONDS)*0.15f),0);
			    }
			    else {
			    	translate(cos(millis()/1000f)/8f,max(0,-(DARKEN-SECONDS)*0.15f),0);
			    }
				fires[i].display(millis);
				popMatrix();
			}
			popMatrix();
		}
	}

	class FireEffect {
		float x, y, rot;
		/**
		 * w by h is the heat grid in cells; heat values range from min to max, 0 to 99.
		 */
		int w, h, min, max;
		int[][] colorArr;
		/**
		 * 100 random values from 0 to 100, made once and read cyclically through index, so the
		 * seed pattern repeats.
		 */
		float[][] randArr;
		int index;
		int pixelSize;

		/**
		 * Converts the size in units into cell counts. On 1920 by 1080, with wl = ASPECT_RATIO / 4
		 * and 8-pixel cells, this gives w = 60 and h = 135.
		 */
		FireEffect(float xl, float yl, float wl, float hl, int amp, float rl) {
			min = 0;
			max = 99;
			randArr = new float[10][10];
			index = 0;
			x = xl;
			y = yl;
			pixelSize = amp;
			w = (int) (wl / ASPECT_RATIO * CANVAS_WIDTH) / amp;
			h = (int) (hl * CANVAS_HEIGHT) / amp;
			rot = rl;
			colorArr = new int[w][h];
			

			for (int j = 0; j < 10; ++j) {
				for (int k = 0; k < 10; ++k) {
					randArr[k][j] = random(100);
				}
			}

		}

		/**
		 * Rebuilds the heat field on every call. The bottom row (h - 1) is reseeded from the
		 * table: cold for values below 70, hot otherwise. Each row above then takes the floored
		 * average of the three cells below it, so heat only cools as it rises; for example, 99, 0,
		 * 99 gives 66.
		 */
		private void initColors(float millis) {
			for (int j = 0; j < w; ++j) {
				float rand = randArr[index / 10][index % 10];
				++index;
				index %= 100;

				if (rand < 70) {
					colorArr[j][h - 1] = min;
				} else {
					colorArr[j][h - 1] = max;
				}

			}
			
		     // Columns are filled left to right. Above the seed row, a cell therefore reads its
		     // left neighbour's value from this call but its right neighbour's value from the
		     // previous call. The edge columns are held cold, and row 0 is never written, so it
		     // keeps its initial 0.
		     for(int i = 0; i<w; i++){
		    	 for(int j = h-2; j >0; j--){
		        if(i == 0 || i == w-1) colorArr[i][j]=min;
		        else colorArr[i][j] = ( colorArr[i-1][j+1]
		                              + colorArr[i][j+1]
		                              + colorArr[i+1][j+1])/3;
		    	 }
		     }
		}

		/**
		 * Draws one rectangle for each cell hotter than 5, so cold cells show whatever lies
		 * behind.
		 */
		public void display(float millis) {
			initColors(millis);
			noStroke();
			pushMatrix();
			rotateZ(rot);
			for (int j = 0; j < w; ++j) {
				for (int k = 0; k < h; ++k) {
					float temp = colorArr[j][k];
					fill(getColor(temp));
					
					if(temp>5){
					// Cell k is placed below y (y points up) and cell j to the right of x, stepped
					// by half a cell. Each rect is a full cell in size, so neighbouring cells
					// overlap by half.
					rect(x + (pixelSize * j) / (float) CANVAS_WIDTH
							* ASPECT_RATIO,
							y - (pixelSize * k) / (float) CANVAS_HEIGHT,
							(2 * ASPECT_RATIO) / CANVAS_WIDTH
									* pixelSize, 2 / (float) CANVAS_HEIGHT
									* pixelSize);
					}
				}
			}
			popMatrix();
			stroke(0);
		}

		/**
		 * Maps heat in three bands of max. Below 33%, red rises from black. From 33% to 67%, red
		 * is full and green falls from 160 to 0. Above that, blue is 125. For example, heat 50
		 * gives about (255, 78, 0).
		 */
		private int getColor(float temp) {
			if (temp < max * 0.33f) {
				return color(255 * temp / (max * 0.33f), 0, 0);
			} else if (temp >= max * 0.33f && temp < max * 0.67f) {
				return color(255, 160 * (max * 0.67f - temp) / (max * 0.34f), 0);
			} else {
				return color(255, (160 * (max * 0.67f - temp) / (max * 0.34f)),

				125);

			}
		}

		private int getColor2(float temp) {
			if (temp < max * 0.33f) {
				return color(255 * temp / (max * 0.33f),
						255 * temp / (max * 0.33f), 0);
			} else if (temp >= max * 0.33f && temp < max * 0.67f) {
				return color(0, 160 * (max * 0.67f - temp) / (max * 0.34f), 255);
			} else {
				return color(255 * (max - temp) / max, (160 * (max * 0.67f - temp) / (max * 0.34f)),

				255);

			}
		}

		private int getColor3(float temp) {

			if (temp < max * 0.33f) {
				return color(0, 255 * temp / (max * 0.33f), 0);
			} else if (temp >= max * 0.33f && temp < max * 0.67f) {
				return color(0, 255, 160 * (max * 0.67f - temp) / (max * 0.34f));

			} else {

				return color(255 * (max - temp) / max, 255, 160
						* (max * 0.67f - temp) / (max * 0.34f));

			}
		}

		public float getDir() {
			return sin(rot);
		}

	}

	class Flower {
		float x = 0;
		float y = 0;
		float time = 0;
		float petals = 8;
		int c;
		float maxTime;

		Flower(float maxTime, int colorSeed) {
			this.maxTime = maxTime;
			setColor(colorSeed);
		}

		Flower(float maxTime, float r, float g, float b) {
			this.maxTime = maxTime;
			c = color(r, g, b);
		}

		/**
		 * Folds a growing value into 0..255 like a triangle wave: when the integer count of 255s
		 * in x is odd, the remainder is mirrored. Seed 5 gives red x = 300; 300 / 255 = 1 is odd,
		 * so red = 210. Green x = 200 gives 200, and blue is always 50. The local x hides the
		 * field x.
		 */
		private void setColor(int colorSeed) {
			float x = 150 + colorSeed * 30, r = (int) x / 255 % 2 != 0 ? 255 - x
					% 255 : x % 255, g, b;

			// green
			x = 100 + colorSeed * 20;
			g = (int) x / 255 % 2 != 0 ? 255 - x % 255 : x % 255;
		
			//blue
			x = 50;
			b = (int) x / 255 % 2 != 0 ? 255 - x % 255 : x % 255;

			c = color(r, g, b);
		}

		public float getTime() {
			return time;
		}

		public void display() {
			if (time > maxTime) {
				return;
			}
			// Time advances once per call, not per second; with maxTime 1.8, a flower lives for 90
			// drawn frames.
			time += 0.02f;
			stroke(c);
			noFill();
			beginShape();
			// Each of the 8 petals adds five points around radius time + 0.75. Two sit at the
			// valley half a petal before, the tip sits at 1.2 times the radius, and two sit at the
			// valley half a petal after. The doubled valley points give sharp dips between petals.
			for (float i = 0; i < petals; ++i) {
				curveVertex((time + 0.75f) * cos((i - 0.5f) / petals * 2 * PI),
						(time + 0.75f) * sin((i - 0.5f) / petals * 2 * PI), -1);

				curveVertex((time + 0.75f) * cos((i - 0.5f) / petals * 2 * PI),
						(time + 0.75f) * sin((i - 0.5f) / petals * 2 * PI), -1);

				curveVertex(1.2f * (time + 0.75f) * cos(i / petals * 2 * PI),
						1.2f * (time + 0.75f) * sin(i / petals * 2 * PI), -1);

				curveVertex((time + 0.75f) * cos((i + 0.5f) / petals * 2 * PI),
						(time + 0.75f) * sin((i + 0.5f) / petals * 2 * PI), -1);

				curveVertex((time + 0.75f) * cos((i + 0.5f) / petals * 2 * PI),
						(time + 0.75f) * sin((i + 0.5f) / petals * 2 * PI), -1);
			}

			// This closing point serves only as a Catmull-Rom control point for the final segment.
			curveVertex(time * cos(-PI / 8), time * sin(-PI / 8), -1);
			endShape();
		}
	}

	// - - - - - - - - - - End of effect 1 - - - - - - - - - -

	// ============================================================
	// Effect 4: Julia fragment shader

	class Julia {
		PShader shader;
		PShape shape;

		/**
		 * Loads the shader pair and builds a window-sized quad once; draw only updates the
		 * uniforms.
		 */
		public void init() {
			shader = loadShader("juliafrag.glsl", "juliavert.glsl");

			shape = createShape();
			shape.beginShape();
			shape.vertex(0, 0);
			shape.vertex(width, 0);
			shape.vertex(width, height);
			shape.vertex(0, height);
			shape.endShape(CLOSE);
		}

		public void draw(float time) {
			// Uniforms: seconds elapsed in this effect's window and the canvas size in pixels.
			shader.set("iGlobalTime", time / 1000f);
			shader.set("iResolution", width, height);
			shader(shader);
			shape(shape);
			resetShader();
		}
	}
	// - - - - - - - - - - End of effect 4 - - - - - - - - - -

	// ============================================================
	// Effect 3: Letters
	class Letter {
		/**
		 * 0/1 bitmap, 1 for a lit dot. It starts empty, so updateActive marks nothing until init
		 * assigns it.
		 */
		int[][] array;
		int startX = 0;
		int startY = 0;
		/**
		 * vertical scrolls along y instead of x. reverseOffset flips the scroll direction, and
		 * reverseLetters mirrors each row.
		 */
		boolean vertical = false;
		boolean reverseOffset = false;
		boolean reverseLetters = false;

		Letter(int x, int y, boolean vert, boolean canvasReverse,
				boolean offsetReverse) {
			vertical = vert;
			reverseOffset = offsetReverse;
			reverseLetters = canvasReverse;
			startX = x;
			startY = y;
			array = new int[0][0];
		}

		/**
		 * ORs the lit cells into the shared grid at startX, startY, shifted against the offset.
		 * Cells outside the grid are dropped, so a letter slides in from off-grid. For example,
		 * letter 4 starts at column 160; with offset 100, its columns land at 60 to 66.
		 */
		public void updateActive(boolean[][] activePixels, int offset) {
			int usedOffset = reverseOffset ? -offset : offset;
			for (int i = 0; i < array.length; ++i) {
				for (int j = 0; j < array[i].length; ++j) {
					int x = startX + j - (vertical ? 0 : usedOffset);
					int y = startY + i - (vertical ? usedOffset : 0);
					if (y >= 0 && y < activePixels.length) {
						if (x >= 0 && x < activePixels[y].length) {
							// Reads column length - 1 - j, which flips the bitmap left to right.
							if (array[i][reverseLetters ? array[i].length - j
									- 1 : j] == 1) {
								activePixels[y][x] = true;
							}
						}
					}
				}
			}
		}
	}
	class Letters {
		Letter[] letters;
		float[][] randoms;

		int letterOffset = 0;

		int resX = 12 * 10;
		int resY = 4 * 12;

		float offset = 0;
		float offsetSpeed = 0.1f;
		int counter = 0;

		/**
		 * Creates 21 letters in three groups. Each group starts outside the 120 by 48 dot grid and
		 * scrolls in as the shared offset grows. Also fills a per-dot factor from 1 to 1.5 that is
		 * used when the grid breaks apart.
		 */
		public void init() {
			letters = new Letter[21];

			randoms = new float[resY][resX];
			for (int i = 0; i < resY; ++i) {
				for (int j = 0; j < resX; ++j) {
					randoms[i][j] = random(1, 1.5f);
				}
			}

			// Top word
			// 	note that y value is VERY magical..
			for (int i = 0; i < 4; ++i) {
				// The vertical group sits at column 35, 15 rows apart (12 rows of letter plus 3 of
				// gap), starting at row 53 below the grid and moving up.
				letters[i] = new Letter(35, resY + 5 + 15 * i, true, false,
						false);
			}

			// Bottom word
			for (int i = 4; i < 11; ++i) {
				// The horizontal group sits on row 30, 10 columns apart, starting at column 160
				// and moving left.
				letters[i] = new Letter(
						resX + i * 10, 30, false, false, false);
			}

			// Headline
			for (int i = 11; i < 21; ++i) {
				// The headline sits on row 10, starting at column -130 and placed 10 further left
				// per letter. Its negated offset moves it right.
				letters[i] = new Letter(-20 - i * 10, 10, false, true, true);
			}

			// Letters
			letters[0].array = new int[][] { { 1, 1, 1, 1, 1, 1, 0 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 0 } };
			letters[1].array = new int[][] { { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 0, 0, 0, 0, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1 },
					{ 0, 0, 0, 0, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1 },
					{ 0, 0, 0, 0, 1, 1, 1 } };
			letters[2].array = new int[][] { { 1, 1, 1, 1, 1, 1, 0 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 0 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 } };
			letters[3].array = new int[][] { { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 } };
			letters[4].array = new int[][] { { 0, 1, 1, 1, 1, 1, 0 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 } };
			letters[5].array = new int[][] { { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 0, 1, 1, 1, 1, 1, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 0, 1, 0, 0, 0 } };
			// Reuses the same array object as letter 4; the arrays are only ever read.
			letters[6].array = letters[4].array;
			letters[7].array = new int[][] { { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 } };
			letters[8].array = new int[][] { { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 } };
			letters[9].array = new int[][] { { 1, 1, 1, 1, 1, 1, 0 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 } };
			letters[10].array = new int[][] { { 0, 0, 0, 0, 0, 0, 0 },
					{ 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 },
					{ 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 },
					{ 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 },
					{ 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 },
					{ 0, 0, 0, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 } };
			letters[11].array = new int[][] { { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 0 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 } };
			letters[12].array = letters[4].array;
			letters[13].array = new int[][] { { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 0, 1, 1, 1, 1, 1, 0 } };
			letters[14].array = letters[2].array;
			letters[15].array = letters[4].array;
			letters[16].array = letters[11].array;
			letters[17].array = new int[][] { { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 1, 1, 1, 0 }, { 1, 1, 1, 1, 1, 1, 0 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 1, 1, 1, 1, 1, 1, 1 }, };
			letters[18].array = letters[11].array;
			letters[19].array = new int[][] { { 0, 1, 1, 1, 1, 1, 0 },
					{ 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 0, 0, 0 }, { 1, 1, 1, 0, 0, 0, 0 },
					{ 1, 1, 1, 1, 1, 1, 0 }, { 0, 1, 1, 1, 1, 1, 1 },
					{ 0, 0, 0, 0, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1 },
					{ 1, 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1 },
					{ 0, 1, 1, 1, 1, 1, 0 }, }; // S
			letters[20].array = new int[][] { { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 0, 0 },
					{ 0, 0, 1, 1, 1, 0, 0 } };
		}

		public void draw(float time) {
			background(0);
			drawCanvas(time);
		}

		public void drawCanvas(float time) {
			float pastHalfTurn = -1;
			// time already carries draw's 0.3 scale, so timeGain is 0.015 per millisecond of the
			// window and reaches 300 at its end.
			float timeGain = time / 20;
			if (timeGain < 231) {
				letterOffset = round(timeGain);
			} else {
				letterOffset = 231;
			}

			// Past 220, the grid turns about its vertical centre line by 0.002 * turnTime^2, held
			// at PI from about turnTime 39.6 onward. From then on pastHalfTurn is positive and
			// drives the scatter.
			if (timeGain > 220) {
				// When to start turning
				translate(width / 2, 0, 0);
				float turnTime = timeGain - 220;
				float angle = turnTime * turnTime * 0.002f;
				rotateY(min(angle, PI));
				translate(-width / 2, 0, 0);
				pastHalfTurn = angle - PI;
			}

			boolean[][] activePixels = new boolean[resY][resX];
			for (int i = 0; i < letters.length; ++i) {
				letters[i].updateActive(activePixels, letterOffset);
			}

			// The colour wave advances one radian for every 120 units of time.
			offset = time / 120;
			noStroke();
			// Divides by resX - 1 and resY - 1 so that the first and last dots sit on the window
			// edges.
			float coordX = width / (float) (resX - 1);
			float coordY = height / (float) (resY - 1);
			for (int i = 0; i < resY; ++i) {
				// One sine per row sets both the row's colour and its depth; sinResult 1 gives
				// fill (28, 228, 155) and z +10.
				float sinResult = sin(i * 0.5f - offset);
				fill(128 - sinResult * 100, 128 + sinResult * 100, 155);

				for (int j = 0; j < resX; ++j) {
					pushMatrix();
					
					// once turned past PI, the dots fly apart vertically
					float backY = pastHalfTurn > 0 ? -4*pastHalfTurn* 10 * randoms[i][j] + pastHalfTurn * pastHalfTurn * 18 : 0;
					// backY = 18 p^2 - 40 p r, with p = pastHalfTurn and r the dot's factor. With
					// r = 1.25, p = 1 gives -32 (up) and p = 4 gives +88, so dots rise at
					// different speeds and then fall.
					translate(0, backY, 10 * sinResult);
					float size = activePixels[i][j] ? 10 : 3;
					ellipse(coordX * j, coordY * i, size, size);
					popMatrix();
				}
			}
		}
	}

	// - - - - - - - - - - End of effect 3 - - - - - - - - - -

	// ============================================================
	// Effect 2: Wavy thing

	class WavyThing {
		boolean bgwhite = false;
		float aspect_ratio = 0;
		/**
		 * Draws from (sx, sy) in sets equal steps. Each step is a cubic Bezier whose two control
		 * points sit at the step's midpoint, one raised and one lowered by the same sine, so each
		 * step is an S-shaped wiggle. Because of abs, the steps always advance toward positive x
		 * and y.
		 */
		public void drawCustomBezier(float time, float bps, int sets, float sx, float sy, float ex, float ey) {
			float dx = abs(sx-ex)/sets;
			float dy = abs(sy-ey)/sets;

			aspect_ratio = (float) width / height;
			sx1 = -aspect_ratio;
			ex1 = aspect_ratio;

			beginShape();
			vertex(sx, sy);
			for (int i = 0; i < sets; i++) {
				float x = sx + i * dx, y = sy + i * dy;
				// The phase is ((0.001 * time) mod bps) * 2 PI, and the swing is at most 1 unit,
				// which is half the screen height.
				bezierVertex(x + 0.5f * dx, y + 0.5f * dy
						+ sin(0.001f * time % bps * 2f * PI), x + 0.5f * dx, y
						+ 0.5f * dy - sin(0.001f * time % bps * 2f * PI), x
						+ dx, y + dy);
			}
			endShape();
		}

		float sx1, ex1, sy1 = 0, ey1 = 0, incr = 0.06f, lineWeight = .04f;
		/**
		 * Half-cycle length in units of time * 0.01 (tenths of a second), about 246.7 ms; bps2 is
		 * a full white-plus-black cycle.
		 */
		float bps = 2.4666667f;
		float bps2 = bps * 2;
		int linecount = 0;

		public void drawCustomBeziers(float time, float bps, int sets,
				int count) {
			for (int i = 0; i < count; i++) {
				// i2 = 2 / (i + 2) - 1 gives 0, -1/3, -1/2, -3/5 and so on, so lines sit at y =
				// 0.5, 0.17, 0, -0.1 and crowd toward -0.5.
				float i2 = 1f / (i + 2) * 2 - 1;
				drawCustomBezier(time, bps, 4, -aspect_ratio, 0.5f + i2,
						aspect_ratio, 0.5f + i2);
			}
		}

		/**
		 * Latch: linecount rises once per white phase and is re-armed in the black phase.
		 */
		boolean changelinecount = true;
		boolean stopped = false;
		public void draw(float time) {
			pushMatrix();
			background(0);
			translate(width / 2.0f, height / 2.0f);
			scale(width / 2.0f / aspect_ratio, -height / 2.0f);
			if (!stopped) {
				// time 13000 gives 130 mod 4.9333 = 1.733, which is below bps, so the window opens
				// white with black lines.
				if ((time * 0.01f) % bps2 < bps) {
					background(255);
					stroke(0);
					if (changelinecount && (time * 0.01f) % bps2 * 2 < bps2) {
						changelinecount = false;
						linecount++;
					}
				} else {
					background(0);
					stroke(255);
					// Checked only in a black phase, so drawing stops after the twelfth white
					// phase; from then on, only the black background remains.
					if (linecount > 11) {
						stopped = true;
					}
					changelinecount = true;
				}

				noFill();
				strokeWeight(lineWeight);
				drawCustomBeziers(time, bps, 4, max(1, linecount));
			}
			popMatrix();
		}
	}

	// - - - - - - - - - - End of effect 2 - - - - - - - - - -

	// ============================================================
	// Effect 5: Vortex
	
	static class TexturedSphereInfo {
		static float sphereRadius;
		static int res;
		static float[] cx, cz, sphereX, sphereY, sphereZ, sinLUT, cosLUT;
		static float SINCOS_PRECISION;
		static int SINCOS_LENGTH;

		static {
			sphereRadius = 200;
			res= 10;
			SINCOS_PRECISION= .5f;
			SINCOS_LENGTH= (int) (360.0f / SINCOS_PRECISION);
		}

		/**
		 * Fills sine and cosine tables at 0.5-degree steps (720 entries). It then fills res - 1
		 * latitude rings of res points on a unit sphere. Ring i sits at i * 180 / res degrees from
		 * the top, and point k of ring i is stored at index (i - 1) * res + k. The poles are not
		 * stored; createSphereGeometry emits them directly.
		 */
		public static void init(int r) {
			res = r;
			// lookup angles
			sinLUT = new float[SINCOS_LENGTH];
			cosLUT = new float[SINCOS_LENGTH];
			for (int i = 0; i < SINCOS_LENGTH; i++) {
				sinLUT[i] = (float) Math.sin(i * DEG_TO_RAD * SINCOS_PRECISION);
				cosLUT[i] = (float) Math.cos(i * DEG_TO_RAD * SINCOS_PRECISION);
			}
			// calculate cx & cz (x & z coordinate values)
			float texCirc = (float) SINCOS_LENGTH / res;// steps
			// A unit circle of res points, texCirc entries apart; res 18 gives 40 entries, or 20
			// degrees.
			float[] tcx = new float[res];
			float[] tcz = new float[res];
			for (int i = 0; i < res; i++) {
				tcx[i] = -cosLUT[((int) (i * texCirc)) % SINCOS_LENGTH];
				tcz[i] = sinLUT[((int) (i * texCirc)) % SINCOS_LENGTH];
			}

			// calculate vertex positions
			float tr, tx, ty, tz; // radius, x, y, z
	        int vsize = (res * (res - 1)) + 2;
	        int vystart = 0;
	        // Latitude step in table entries; 20 entries, or 10 degrees, for res 18.
	        float vstep = SINCOS_LENGTH * .5f / res;

	            sphereX = new float[vsize];
	            sphereY = new float[vsize];
	            sphereZ = new float[vsize];

	        float cvy = vstep;
	        for (int i = 1; i < res; i++, cvy += vstep) {
	            // Ring radius is sin of the polar angle and height is -cos, so ring 1 at 10
	            // degrees has y -0.985 and radius 0.174, with the top at negative y.
	            tr = sinLUT[(int) cvy % SINCOS_LENGTH];
	            ty = -cosLUT[(int) cvy % SINCOS_LENGTH];
	            for (int k = 0; k < res; k++, vystart++) {
	                tx = tcx[k] * tr;
	                tz = tcz[k] * tr;
	                sphereX[vystart] = tx;
	                sphereY[vystart] = ty;
	                sphereZ[vystart] = tz;
	            }
	        }
		}

	}

	/**
	 * Loads the sphere shader and texture and builds sphereShape from TexturedSphereInfo's rings,
	 * which init must have filled first. It emits a strip around the top pole, one strip per band
	 * between neighbouring rings, and a strip around the bottom pole. u steps across the image per
	 * ring point, and v steps down per band; IMAGE mode makes both of them pixel coordinates.
	 */
	public void createSphereGeometry(float radius, int res) {
		sphereShader = loadShader("frag.glsl", "vert.glsl");
		sphereImage = loadImage("sphere.png");
		textureMode(IMAGE);
		sphereShape = createShape();
		// Scale from unit size to model size; radius 200 gives (200 + 240) * 0.33 = 145.2.
		float r = (radius + 240) * 0.33f;
	    sphereShape.beginShape(TRIANGLE_STRIP);
	    sphereShape.noStroke();
	    sphereShape.texture(sphereImage);
	    float u = 0, v =0;
	    float iu = (float)(sphereImage.width-1)/(res);
	    float iv =  (float)(sphereImage.height-1)/(res);
	    float iv0 = iv;
	    float iu0 = u;
	    
	    // top cap
	    for (int i = 0 ; i < res; i++){
	      // Alternates the top pole at v 0 with ring 0 at v iv.
	      sphereShape.vertex(0, -r, 0, iu0, 0);
	      sphereShape.vertex(TexturedSphereInfo.sphereX[i]*r, TexturedSphereInfo.sphereY[i]*r, TexturedSphereInfo.sphereZ[i]*r, iu0, iv0);
	      iu0 += iu;
	    }
	    // close the strip on the first vertex
	    sphereShape.vertex(0, -r, 0, iu0, 0);
	    sphereShape.vertex(TexturedSphereInfo.sphereX[0]*r, TexturedSphereInfo.sphereY[0]*r, TexturedSphereInfo.sphereZ[0]*r, iu0, iv0);
	    sphereShape.endShape();
	    int btm = 0;
	    v = iv0;
	    // There are res - 2 bands: top is the ring used last time and btm is the next ring. For
	    // res 18, btm ends at 288, which is the first point of the last ring.
	    for (int i = 2; i < res; i++){
	      int top = btm;
	      int topIndex = top;
	      btm+=res;
	      int btmIndex = btm;
	      u=0;

	      sphereShape.beginShape(TRIANGLE_STRIP);
	      sphereShape.noStroke();
	      sphereShape.texture(sphereImage);
	      for (int j = 0; j < res; j++){
	    	  sphereShape.vertex(TexturedSphereInfo.sphereX[topIndex]*r, TexturedSphereInfo.sphereY[topIndex]*r, TexturedSphereInfo.sphereZ[topIndex++]*r, u, v);
	    	  sphereShape.vertex(TexturedSphereInfo.sphereX[btmIndex]*r, TexturedSphereInfo.sphereY[btmIndex]*r, TexturedSphereInfo.sphereZ[btmIndex++]*r, u, v+iv);
	    	  u+=iu;
	      }
	      sphereShape.vertex(TexturedSphereInfo.sphereX[top]*r, TexturedSphereInfo.sphereY[top]*r, TexturedSphereInfo.sphereZ[top]*r, u, v);
	      sphereShape.vertex(TexturedSphereInfo.sphereX[btm]*r, TexturedSphereInfo.sphereY[btm]*r, TexturedSphereInfo.sphereZ[btm]*r, u, v+iv);
	      sphereShape.endShape();
	      v+=iv;
	    }

	    // bottom cap
	    u=0;
	    sphereShape.beginShape(TRIANGLE_STRIP);
	    sphereShape.noStroke();
	    sphereShape.texture(sphereImage);
	    for (int i = 0; i < res; i++){
	    	sphereShape.vertex(TexturedSphereInfo.sphereX[btm+i]*r, TexturedSphereInfo.sphereY[btm+i]*r, TexturedSphereInfo.sphereZ[btm+i]*r, u, v);
	    	sphereShape.vertex(0, r, 0, u, v+iv);
	    	u+=iu;
	    }
	    // Repeats the ring's first point at the right image edge to close the seam.
	    sphereShape.vertex(TexturedSphereInfo.sphereX[btm]*r, TexturedSphereInfo.sphereY[btm]*r, TexturedSphereInfo.sphereZ[btm]*r, u, v);

	    sphereShape.endShape();
	}
	
	// ------------------------------------------------------------
	
	class TexturedSphere {
		float cutoffStartZ = 0, cutoff=0, x, y, z;
		/**
		 * time is the creation time. scale grows from 0 at scaleSpeed per time unit, up to
		 * scaleLimit; 0.0005 reaches 1 after 2000 units.
		 */
		float rotY, rotYSpeed = 0, scale = 0, time = 0, scaleLimit = 0, scaleSpeed = 0;
		
		/**
		 * Every sphere shares sphereShape and sphereShader, so cutoff is set on the shader before
		 * each draw; the shader stays bound afterwards.
		 */
		public void draw(float t){
			rotY = t*rotYSpeed;
			scale = min(scaleLimit, (t - time)*scaleSpeed);
			sphereShader.set("cutoff", cutoff);
			shader(sphereShader);
			// Drift away from the screen centre, growing with age and larger for spheres that
			// started nearer the centre. Within 1 pixel of the centre there is none, which keeps
			// the divisor away from 0. Starting 100 pixels right of centre, a sphere 1000 units
			// old has moved 100 pixels further right.
			float x1 = abs(x-width/2) < 1 ? 0 : (t - time)*10 /(x - width/2);
			float y1 = abs(y-height/2) < 1 ? 0 : (t - time)*10 /(y - height/2);
			pushMatrix();
			translate(x + x1, y +y1, z);
			rotateY(rotY);
			scale(scale);
			shape(sphereShape);
			popMatrix();
		}
		
		TexturedSphere(float xLoc, float yLoc, float zLoc, float cutZ, float rotSpeed, float scaleSpeedLoc, float timeLoc, float scaleLimitLoc){
			rotYSpeed = rotSpeed;
			x  	= xLoc;
			y  	= yLoc;
			z  	= zLoc;
			cutoffStartZ = cutZ;
			time = timeLoc;
			scaleSpeed = scaleSpeedLoc;
			scaleLimit = scaleLimitLoc;
		}
		
	}
	
	// ------------------------------------------------------------
	
	class Ring {
		float time = 0;
		float radius = 0;
		float offset = 0;
		Ring(float t, float r, float offs){
			time = t;
			radius = r;
			offset = offs;
		}
	}
	
	// ------------------------------------------------------------
	class Vortex {
		
		TexturedSphere finaleSphere;
		ArrayList<TexturedSphere> spheres;
		ArrayList<Ring> rings;
		/**
		 * How far the world has moved toward the viewer.
		 */
		float cameraZ = 0;
		/**
		 * Offscreen buffer for the rings. It is window-sized because background(PImage) needs an
		 * image as large as the window.
		 */
		PGraphics bg;
		/**
		 * Once true, no new rings or spheres are created.
		 */
		boolean finale = false;
		public void init(){
			bg = createGraphics(width, height);
			// Must precede createSphereGeometry, which reads the ring arrays.
			TexturedSphereInfo.init(18);
			createSphereGeometry(TexturedSphereInfo.sphereRadius, TexturedSphereInfo.res);
			spheres = new ArrayList<TexturedSphere>();
			rings = new ArrayList<Ring>();
			// Shader border width; the finale raises it to 80.
			sphereShader.set("border", 0.2f);
		}
		public void createSphere(float t){
			float z = -cameraZ - 2000;
			// Spheres spawn 2000 units past the camera, scattered within three times the newest
			// ring's radius, or 3 pixels when there are no rings.
			float zDiff = rings.size() > 0 ? rings.get(rings.size()-1).radius : 1;
			float x = width / 2 + zDiff*3 * random(-1,1);
			float y = height / 2 + zDiff*3 * random(-1,1);
			// Random fade distance of 800 to 1200, random spin of 0.002 to 0.006 per time unit,
			// full scale after 2000 units.
			spheres.add(new TexturedSphere(x,y,z,random(800,1200), random(0.002f,0.006f),0.0005f,t, 1));
		}
		float createTime = 0;
		public void draw(float t){
			resetShader();
			// Grows with the square of time; t 10000 gives 5000.
			cameraZ = 0.00005f*t*t;
			
			pushMatrix();
			drawBackground(t);
			popMatrix();
				
			// The loop creates one sphere for each 300-unit slot that has passed, so spawning
			// keeps pace when frames are slow. For example, t 3200 with createTime 2500 creates
			// two spheres and leaves createTime at 3100. Outside the window createTime is held at
			// 2500, ready for the first slot.
			if(t > 2500 && t < 9000){
				while (!finale && t - createTime > 300){
					createSphere(t);
					createTime += 300;
				}
			}
			else {
				createTime = 2500;
			}
			
			pushMatrix();
			// The world moves by +cameraZ while each sphere keeps its z, so every sphere
			// approaches the viewer.
			translate(0, 0, cameraZ);
			// Walks backward so that removing index i does not skip a sphere.
			for(int i = spheres.size() - 1; i >=0; --i){
				TexturedSphere s = spheres.get(i);
				// cutoff = 1.17 - distance / cutoffStartZ. With cutoffStartZ 1000, a sphere 2000
				// away gets -0.83, and one 170 away gets 1.0 and is removed after this last draw.
				float dist = s.cutoffStartZ - abs(-cameraZ - s.z);
				s.cutoff = dist / s.cutoffStartZ + 0.17f;
				s.draw(t);
				if(s.cutoff >= 1) {
					spheres.remove(i);
				}
			}
			
			handleFinale(t);
			
			popMatrix();
			drawForeground();
		}
		float finaleSphereCutoffStart = 0;
		/**
		 * Starts the finale once, after 10000. The finale sphere stays 20 units ahead of the
		 * camera and grows by 0.0012 per unit, up to 100. While its scale is at most 0.99 (about
		 * 825 units), the cutoff start tracks t. After that, cutoff = 0.1 + k * (t - start)^2 with
		 * k = 2e-8, giving 0.6 after 5000 units; k becomes 1e-7 once cutoff exceeds 1.
		 */
		public void handleFinale(float t){
			if(t > 10000 && !finale) {
				finale = true;
				finaleSphere = new TexturedSphere(width / 2, height / 2, 0, 0, 0.001f, 0.0012f, t, 100);
				
			}
			if(finaleSphere != null){
				
				if(finaleSphere.scale > 0.99f){
					sphereShader.set("border", 80f);
					finaleSphere.cutoff  = ((t-finaleSphereCutoffStart)*(t-finaleSphereCutoffStart)) * (finaleSphere.cutoff > 1 ? 0.0000001f : 0.00000002f) + 0.1f;
				}
				else {
					finaleSphereCutoffStart = t;
				}
				finaleSphere.z   	= -cameraZ - 20;
				finaleSphere.draw(t);
			}
			
		}
		
		
		int ringCounter = 0;
		float ringGap = 10;
		float offset = 0;
		/**
		 * Each new ring is turned 6 degrees further than the previous one, so the dots spiral.
		 */
		float offsetChange = 0.1f * PI / 3f;
		
		public void drawBackground(float t){
			// Adds a ring when there is none, or when the newest has grown past ringGap pixels.
			if(!finale && (rings.size() == 0 || rings.get(rings.size()-1).radius > ringGap)) {
				// The birth reference is 0.9 t, so a ring starts at radius (0.1 t)^2 * 0.0002; at
				// t 5000 that is 50 pixels, so later rings start larger.
				rings.add(new Ring(t * 0.9f, 0, offset));
				offset += offsetChange;
			}
			
			bg.beginDraw();
			bg.background(0);
			bg.noStroke();
			bg.translate(width / 2, height / 2);
			for(int i = rings.size() - 1; i >=0; --i){
				float dt = t - rings.get(i).time;
				// Radius grows with the square of age; 1000 units gives 200 pixels.
				rings.get(i).radius = dt * dt * 0.0002f;
				drawRing(rings.get(i));
				
				if(rings.get(i).radius > max(width,height)*2){
					rings.remove(i);
				}
			}
			bg.endDraw();
			// Replaces the whole frame, so it must come before the spheres are drawn.
			background(bg);
		}
		
		/**
		 * Whitens the screen as the finale cutoff rises: alpha is (cutoff - 0.17) * 500, so cutoff
		 * 0.3 gives 65 and full white comes near 0.68.
		 */
		public void drawForeground(){
			if(finaleSphere != null){
				float alpha = (finaleSphere.cutoff - 0.17f ) * 500;
				fill(255, alpha);
				rect (0,0,width, height);
				fill(255);
			}
		}
		
		/**
		 * Twelve 3-pixel dots, 30 degrees apart, at the ring's radius around the buffer centre.
		 */
		public void drawRing(Ring r) {
			float grad = PI*2/12;
			for(int i = 0; i < 12; ++i){
				bg.pushMatrix();
				bg.rotate(grad*i - r.offset);
				bg.translate(0, r.radius);
				bg.ellipse(0, 0, 3, 3);
				bg.popMatrix();
			}
		}
		
	}
	
	// - - - - - - - - - - End of effect 5 - - - - - - - - - -
	
	// ============================================================
	// Effect 6: Ripple
	
	class Ripple {

        /**
         * pos is the pixel index within a frame and also the swap temporary. oldind and newind are
         * the start offsets of the two height buffers in ripplemap, and mapind walks the buffer
         * being read.
         */
        int pos;
        int oldind,newind,mapind;
        /**
         * Two height maps of width * (height + 2) cells, placed back to back. The spare row above
         * and below each one keeps neighbour reads at the first and last rows inside the array.
         */
        short ripplemap[];   
        int col[]; 
        
        int riprad = 3;
        int rwidth = width >> 1;
        int rheight = height >> 1;
        int ssize, ttexture[];

        /**
         * 100 random linear pixel indices, made once; simulate cycles through them.
         */
        float[][] randArr = new float[10][10];
        float x1,y1;
        
        PImage img;
        PFont fnt;
        Box box;
        int srcX, srcY;
                
        Ripple(){
                x1 = width/2;
                y1 = height/2;
                fnt = loadFont("Impact-48.vlw");
                textFont(fnt);
                rwidth = width>>1;
                rheight = height>>1;
                ssize = width * (height+2) * 2;                 
                ripplemap = new short[ssize]; 

                col = new int[width*height];
                ttexture = new int[width*height];

                // Each buffer starts one row in, past its spare top row; the second buffer begins
                // at width * (height + 2).
                oldind = width;
                newind = width * (height+3);
                
                for(int i = 0; i < 10; ++i){
        	        for(int j = 0; j < 10; ++j){
        		        randArr[j][i] = random(width * height);
        	        }
                }
        }
        public void init(){
                img = loadImage("data/rect.png");
                // Resized to the window so that a source pixel's index is simply srcX + srcY *
                // width.
                img.resize(width, height);
                box = new Box();
        }

        /**
         * Computes one wave step and the displaced image. It swaps buffers, then sets each pixel's
         * new height to half the sum of its four neighbours in the newer buffer, minus its own
         * value in the older buffer. The result is written over the older buffer. It reads
         * img.pixels, so img.loadPixels() must have run first.
         */
        public void newframe(){
                this.pos = oldind;
                oldind=newind;
                newind=pos;

                pos=0;
                mapind=oldind;

                for (int y=0;y<height;y++){
                   for (int x=0;x<width;x++){

                          // The shift binds looser than the additions, so the whole sum is halved.
                          short data = (short)((ripplemap[mapind-width]+
                                            ripplemap[mapind+width]+
                                            ripplemap[mapind-1]+
                                            ripplemap[mapind+1]>>1)-
                                            ripplemap[newind+pos]);

                           //Blob Damping 
                           data -= data>>5;

                           if ((x==0) || (y==0)) ripplemap[newind+pos]=0;
                           else ripplemap[newind+pos]=data;

                           // The height becomes a scale factor around the centre. Height 0 gives
                           // 1024 and an undisplaced pixel. Height 512 gives 512, so a pixel 200
                           // columns right of centre samples the pixel 100 columns right of
                           // centre.
                           data = (short)(1024-data);

                           // srcX and srcY are the offset coordinates
                           // after displacement
                           srcX = ((x-rwidth)*data/1024)+rwidth;
                           srcY = ((y-rheight)*data/1024)+rheight;

                           // offset values lie on the surface
                           if (srcX>=width) srcX=width-1;
                           if (srcX<0) srcX=0;
                           if (srcY>=height) srcY=height-1;
                           if (srcY<0) srcY=0;

                           // create the displacement effect and scale the
                           // coordinate to the offset coordinate
                           col[pos]=img.pixels[(srcX)+
                                (srcY)*width];

                           mapind++;
                           pos++;
                        }
                    }
                
                simulate();
        }

        /**
         * Adds one drop per frame. The cursor steps by 3, which shares no factor with 100, so all
         * 100 positions come up before any repeats.
         */
        public void simulate() {
    	    float rnd = randArr[index / 10][index % 10];
    	    index = (index + 3) % 100;
    		
    		// Splits the linear index into a column (the remainder) and a row (the float quotient,
    		// which keeps its fraction).
    		x1 = rnd%width;
    		y1 = rnd/width;
                // Raises a 6 by 6 square by 512 in the buffer at oldind, skipping cells outside
                // the window.
                for (float y=y1-riprad;y<y1+riprad;y=y+1.0f){
                   for (float x=x1-riprad;x<x1+riprad;x=x+1.0f){
                        if (y >= 0 && y < height && x >= 0 && x < width){
                           ripplemap[(int)(oldind+(y*width)+x)] += 512;
                        }
                   }
                }
        }
        int index = 0;
		/**
		 * Shows the image computed on the previous call and then computes the next one, so the
		 * display lags one frame; on the first call col is still all zeros. The cube, the veil,
		 * the text and the closing fade are drawn on top.
		 */
		public void draw(float time) {
			// Clears the sphere shader left bound by the vortex.
			resetShader();
			background(0);
			loadPixels();
			img.loadPixels();
	        for (int i=0;i<width*height;i++){
	        	pixels[i]= col[i];
	        }
	        updatePixels();
			newframe();
			
			// Only speedY is set, so the cube spins about its own centre at 0.001 radians per ms.
			box.drawCube(width/2f, height/2f + 50, -150, 0, time*0.001f, 100, 0, 0, 1, 1);
			
			
			// A grey veil fades from opaque to clear over the first 2500 ms.
			if(time < 2500){
				fill(160, 160, 160, 255 - (time/2500f)*255);
				rect(0, 0, width, height);
			}
			fill(0);
			textSize(32);
			// Both text lines slide right at 0.2 pixels per ms until they reach their targets. On
			// a 1920-wide window, the first line stops at x 860 at 7800 ms and the second at 710
			// at 9550 ms.
			text("By Demo Crew", min(time/5f -700, width/2f - 100), height / 2 - 100);
			text("Thank you, and see you next year", min(time/5f -1200, width/2f - 250), height / 2 + 200);
			// Past a later threshold, the screen fades to black and the track is turned down
			// together. With a = time/5 - 2200, b = width/2 - 250 and f = (a - b) / a, the alpha
			// is 510 f and the gain is -80 f dB. On a 1920-wide window, time 15000 gives f of
			// about 0.11, for alpha 57 and gain -9 dB.
			if(time/5f -2200 > width/2f - 250) {
				fill(0, 0, 0,((time/5f -2200) - (width/2f - 250))/(time/5f -2200) * 255 * 2);
				rect(0, 0, width, height);
				song.setGain(((time/5f -2200) - (width/2f - 250))/(time/5f -2200) * -80);
			}
		}
	}
	
	// - - - - - - - - - - End of effect 6 - - - - - - - - - -

	
	
	static private final String[] MY_DEFAULT_ARG_ARR = { "--full-screen",
			"--bgcolor=#666666", "--hide-stop", "demo" };

	/**
	 * Starts the sketch full-screen with a grey window colour and no stop button, naming this
	 * class. Any passed arguments are appended after the class name, which is where PApplet hands
	 * them to the sketch.
	 */
	public static void main(String[] passedArgs) {
		if (passedArgs != null) {
			PApplet.main(concat(MY_DEFAULT_ARG_ARR, passedArgs));
		} else {
			PApplet.main(MY_DEFAULT_ARG_ARR);
		}
	}
}

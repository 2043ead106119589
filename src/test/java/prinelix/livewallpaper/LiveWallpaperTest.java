/*
 * Drives LiveWallpaper's TestPatternEngine as Android would (setupService, onCreateEngine,
 * onCreate, onSurfaceChanged) and then calls pintarWallpaper directly on a canvas backed by a
 * bitmap, so each frame can be checked pixel by pixel. The canvas subclass records every drawText
 * string and counts drawBitmap calls that take a matrix, keeping the last matrix, so text and
 * rotated sprites can be checked without reading pixels. Private engine fields are read and
 * written by name through ReflectionHelpers, so renaming a field in the engine breaks these tests
 * only at run time. Settings go through the same SharedPreferences the engine reads, and the tests
 * check its fields right after each write.
 */
package prinelix.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

	private static final int ANCHO=320, ALTO=470; // pantalla por defecto de Robolectric
	private LiveWallpaper.TestPatternEngine motor;
	private SharedPreferences prefs;
	private final List<String> textos=new ArrayList<>();
	private int spritesConMatriz; // chicas y fondos 3 y 4 se pintan con draw3DSpriteTr
	/**
	 * Values of the last drawBitmap matrix in Matrix.getValues order, used to recover the ring
	 * angle of background 4.
	 */
	private final float[] ultimaMatriz=new float[9];

	@After
	public void volverADemo() {
		// esDemo is static and shared by every test in the run, so a test that turns it off would
		// otherwise leave the full mode for the tests that follow.
		LiveWallpaperSettings.esDemo=true;
	}

	/** Crea el servicio y su engine como lo hace Android, con la superficie del tamaño de la pantalla. */
	private void crearMotor(boolean demo, int fondo) {
		// Set before the service exists so the engine created below runs in the chosen mode from
		// its first frame.
		LiveWallpaperSettings.esDemo=demo;
		LiveWallpaper servicio=Robolectric.setupService(LiveWallpaper.class);
		prefs=servicio.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		motor=(LiveWallpaper.TestPatternEngine) servicio.onCreateEngine();
		SurfaceHolder holder=motor.getSurfaceHolder();
		motor.onCreate(holder);
		motor.onSurfaceChanged(holder, PixelFormat.RGBA_8888, ANCHO, ALTO);
		// tipoEfecto is the zero-based background index: 0 is fondo 1 and 2 is fondo 3, as the
		// first background test shows.
		campo("tipoEfecto", fondo);
	}

	/** Da al engine un canvas como el de la superficie (sin densidad), igual que drawFrame. */
	private Bitmap nuevoCanvas() {
		Bitmap pantalla=Bitmap.createBitmap(ANCHO, ALTO, Bitmap.Config.ARGB_8888);
		// The overrides only record and then call super, so the pixels are drawn exactly as on a
		// plain canvas.
		motor.engineCanvas=new Canvas(pantalla) {
			@Override
			public void drawText(String texto, float x, float y, Paint paint) {
				textos.add(texto);
				super.drawText(texto, x, y, paint);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matriz, Paint paint) {
				spritesConMatriz++;
				matriz.getValues(ultimaMatriz);
				super.drawBitmap(bitmap, matriz, paint);
			}
		};
		// With DENSITY_NONE bitmaps are drawn at their own pixel size, which the exact corner
		// checks in the sprite test rely on.
		motor.engineCanvas.setDensity(Bitmap.DENSITY_NONE);
		return pantalla;
	}

	/**
	 * Each call draws one whole frame on a fresh bitmap and clears the recorded texts and sprite
	 * count first, so assertions see only that frame; the Handler loop is not involved.
	 */
	private Bitmap pintar() {
		Bitmap pantalla=nuevoCanvas();
		textos.clear();
		spritesConMatriz=0;
		motor.pintarWallpaper(motor.engineCanvas);
		return pantalla;
	}

	private Object campo(String nombre) {
		return ReflectionHelpers.getField(motor, nombre);
	}

	private void campo(String nombre, Object valor) {
		ReflectionHelpers.setField(motor, nombre, valor);
	}

	/**
	 * Only String and Boolean values are handled; any other type fails on the cast to Boolean.
	 */
	private void guardar(String clave, Object valor) {
		SharedPreferences.Editor editor=prefs.edit();
		if (valor instanceof String) editor.putString(clave, (String) valor);
		else editor.putBoolean(clave, (Boolean) valor);
		editor.commit();
	}

	/** El engine mide el tiempo con el reloj del sistema: se atrasa el último cambio de fondo. */
	private void pasanSeisSegundos() {
		// One millisecond more than six seconds, e.g. a clock of 100000 stores 93999, so the next
		// frame treats the current turn as finished.
		campo("efectoTiempo", System.currentTimeMillis()-6001);
	}

	private boolean redibujoEn40ms() {
		Duration siguiente=shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		// Nothing queued, or a delay other than exactly 40 ms from now, gives false.
		return siguiente.toMillis()==SystemClock.uptimeMillis()+40;
	}

	@Test
	public void wallpaperCorreYSeDetiene() {
		crearMotor(false, 0);
		assertEquals(ANCHO, motor.AnchoDevice);
		assertEquals(ALTO, motor.AltoDevice);
		// Before the wallpaper becomes visible no frame is scheduled.
		assertFalse(redibujoEn40ms());

		motor.onVisibilityChanged(true);
		assertTrue(redibujoEn40ms());
		// Running 40 ms of the looper draws one frame, and that frame must queue the next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		assertTrue(redibujoEn40ms());
		motor.onVisibilityChanged(false);
		assertFalse(redibujoEn40ms());

		motor.onVisibilityChanged(true);
		// Destroying the surface, or later the engine, also removes the pending frame even though
		// the wallpaper was made visible again.
		motor.onSurfaceDestroyed(motor.getSurfaceHolder());
		assertFalse(redibujoEn40ms());
		motor.onVisibilityChanged(true);
		motor.onDestroy();
		assertFalse(redibujoEn40ms());

		// The test hands pintarWallpaper its canvas directly, so it still paints an opaque frame
		// after onDestroy.
		Bitmap pantalla=pintar();
		assertEquals(255, Color.alpha(pantalla.getPixel(0, 0)));
		assertEquals(255, Color.alpha(pantalla.getPixel(ANCHO-1, ALTO-1)));
	}

	@Test
	public void fondosCambianTrasSusRepeticionesYSaltanLosDesactivados() {
		crearMotor(false, 0);
		// A checked fondoN box disables background N; here only background 2 is off.
		guardar("livewallpaper_fondo2", true);
		pintar();
		pasanSeisSegundos();
		pintar();
		// After one elapsed period background 1 starts another repetition instead of changing.
		assertEquals(0, campo("tipoEfecto"));
		pasanSeisSegundos();
		Bitmap pantalla=pintar(); // tercer turno del fondo 1: sigue el 3, el 2 está desactivado
		assertEquals(2, campo("tipoEfecto"));
		// The top-left pixel matches the engine's color3 field, so background 3 was really painted
		// and not only selected.
		assertEquals(campo("color3"), pantalla.getPixel(0, 0));

		for (int i=1; i<=4; i++) guardar("livewallpaper_fondo"+i, true);
		// A repeat count of 3 makes this frame pick a new background without waiting.
		campo("contadorRepiteEfecto", 3);
		pantalla=pintar(); // sin ninguno permitido queda el fondo 1
		assertEquals(0, campo("tipoEfecto"));
		assertEquals(campo("color1"), pantalla.getPixel(0, 0));

		// El anillo del fondo 4 gira 3 grados por segundo también a la hora de hoy.
		motor.iniciaFondo4();
		// The expected 3 degrees per second assumes velocidad1 at 1.0.
		campo("velocidad1", 1.0);
		double[] angulos=new double[2];
		long ahora=System.currentTimeMillis();
		for (int i=0; i<2; i++) {
			campo("nowTiempo", ahora+1000L*i);
			nuevoCanvas();
			motor.pintarFondo4(motor.engineCanvas);
			// A rotation by a scaled by s has MSCALE_X = s·cos a and MSKEW_Y = s·sin a, so atan2
			// yields a in degrees whatever s is.
			angulos[i]=Math.toDegrees(Math.atan2(ultimaMatriz[Matrix.MSKEW_Y], ultimaMatriz[Matrix.MSCALE_X]));
		}
		// Adding 540, taking modulo 360 and subtracting 180 wraps the step into -180..180; e.g.
		// 178 then -179 gives (-357+540)%360-180 = 3, and abs accepts either turning sense.
		assertEquals(3, Math.abs((angulos[1]-angulos[0]+540)%360-180), 0.01);
	}

	/** Compara la chica de su sprite (Grafico_chica) con el fotograma cargado por el propio engine en otro sprite. */
	private boolean chicaEs(int recurso) {
		// Slot 9 is scratch, overwritten on every call; sameAs compares pixels, so the check is by
		// content.
		motor.loadSprite(9, recurso);
		Bitmap[] sprites=(Bitmap[]) campo("Sprites");
		return sprites[LiveWallpaper.TestPatternEngine.Grafico_chica].sameAs(sprites[9]);
	}

	@Test
	public void chicaBailaLosFotogramasDelBaileElegido() {
		crearMotor(false, 1); // el fondo 2 se repite una vez: el primer turno ya elige el baile
		guardar("livewallpaper_chicas", "dance2");
		// 97 puts the dance near its end so that three paints reach the bounce at 99 and come back
		// to 98.
		campo("contadorFChicas1", 97);
		pintar();
		// resourceChicas holds the first frame of the chosen dance, s308_001 for dance2.
		assertEquals(R.drawable.s308_001, campo("resourceChicas"));
		assertTrue(chicaEs(R.drawable.s308_099));
		pintar();
		pintar(); // el contador rebota en 99
		assertEquals(98, campo("contadorFChicas1"));
		assertTrue(chicaEs(R.drawable.s308_099));

		guardar("livewallpaper_chicas", "dance1");
		// Raising the repeat counter makes the next frame start a new turn, which is when the
		// dance is chosen again.
		campo("contadorRepiteEfecto", 9);
		pintar();
		assertEquals(R.drawable.s106_001, campo("resourceChicas"));
		assertTrue(chicaEs(R.drawable.s106_098));
		// Outside demo mode the demo cycle counter stays at zero.
		assertEquals(0L, campo("contadorCiclosDemo"));
	}

	/** Columna más a la izquierda con color de la chica semitransparente: el fondo es negro y el anillo gris. */
	private int izquierdaDeLaChica() {
		campo("tipoEfectoChicas", 1);
		Bitmap pantalla=pintar();
		for (int x=0; x<ANCHO; x++) {
			for (int y=0; y<ALTO; y++) {
				int p=pantalla.getPixel(x, y);
				int r=Color.red(p), g=Color.green(p), b=Color.blue(p);
				// A channel spread above 40 marks a coloured pixel; black and grey have equal
				// channels and are skipped.
				if (Math.max(r, Math.max(g, b))-Math.min(r, Math.min(g, b))>40) return x;
			}
		}
		// -1 when no coloured pixel is found, for instance when the dancer is not drawn.
		return -1;
	}

	@Test
	public void scrollMueveLaChicaSalvoDesactivado() {
		crearMotor(false, 3);
		// Backgrounds 1 to 3 are disabled so background 4 stays, with the black field and grey
		// ring the pixel search expects.
		for (int i=1; i<=3; i++) guardar("livewallpaper_fondo"+i, true);
		pintar();
		// xOffset 0.5 with a step of 0.25 is the middle of five home pages.
		motor.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		int centro=izquierdaDeLaChica();
		motor.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		// Going from offset 0.5 to 0.25 moves the dancer right by a quarter of the width, 80
		// pixels on this 320-wide screen.
		assertEquals(centro+ANCHO/4, izquierdaDeLaChica());

		// With the scroll box checked the dancer ignores the offset and stays where it was at 0.5.
		guardar("livewallpaper_scroll", true);
		pintar();
		assertEquals(centro, izquierdaDeLaChica());
	}

	@Test
	public void tocarReiniciaElFondoEnElSiguienteFotograma() {
		crearMotor(false, 2);
		pintar();
		pintar();
		assertEquals(1, campo("contadorRepiteEfecto"));
		// A move event leaves the counter alone; only ACTION_DOWN counts.
		motor.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		pintar();
		assertEquals(1, campo("contadorRepiteEfecto"));
		motor.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pintar();
		// The press takes effect on the next frame, taking contadorRepiteEfecto from 1 to 2.
		assertEquals(2, campo("contadorRepiteEfecto"));
	}

	@Test
	public void demoFuerzaAjustesAvisaYEscondeLaChica() {
		crearMotor(true, 0);
		guardar("livewallpaper_fondo1", true);
		guardar("livewallpaper_fondo3", true);
		guardar("livewallpaper_chicas", "dance2");
		// In demo mode the saved choices are overridden: backgrounds 1 and 3 stay allowed and the
		// dance stays dance1.
		assertArrayEquals(new Boolean[] {true, false, true, false}, (Boolean[]) campo("permitirEfecto"));
		assertEquals("dance1", campo("baileChicas"));

		campo("nowTiempo", 25000L); // el aviso sale en los primeros 1,5 s de cada 20 s
		pintar();
		assertTrue(textos.isEmpty());
		// 40100 modulo 20000 is 100, inside the 1.5 s window, while 25000 gave 5000 and no text.
		campo("nowTiempo", 40100L);
		pintar();
		// The warning is drawn twice in one frame, and the counter shows one demo cycle per
		// painted frame.
		assertEquals(List.of("BUY FULL VERSION!", "BUY FULL VERSION!"), textos);
		assertEquals(2L, campo("contadorCiclosDemo"));

		campo("contadorCiclosDemo", 1098);
		// At 1098 the dancer is still drawn with a matrix and only the two warnings appear.
		pintar(); // la chica sigue y el aviso ya se muestra
		assertTrue(spritesConMatriz>0);
		assertEquals(2, textos.size());
		campo("contadorCiclosDemo", 1100);
		// At 1100 the dancer is gone and an extra message explains why.
		pintar();
		assertEquals(0, spritesConMatriz);
		assertTrue(textos.contains("..TO SEE THE DANCER ALL TIME"));
		campo("contadorCiclosDemo", 1300);
		pintar();
		// 1300 comes back as 100 after one frame, so the demo cycle starts over instead of
		// growing.
		assertEquals(100L, campo("contadorCiclosDemo"));
	}

	@Test
	public void spritesSeCarganYSePintanDondeDicen() {
		crearMotor(false, 0);
		assertFalse(motor.removeSprite(50));
		// Both calls must report failure with false rather than throw.
		assertFalse(motor.createSprite(100, 10, 10));
		assertTrue(motor.loadSprite(5, R.drawable.nosignal1));
		// A factor of 2 yields a narrower sprite than slot 5, so the factor shrinks it.
		assertTrue(motor.loadScaledSprite(6, R.drawable.nosignal1, 2));
		int w=motor.getSpriteWidth(5), h=motor.getSpriteHeight(5);
		assertTrue(motor.getSpriteWidth(6)<w);

		// Offset from the anchor point to the sprite's top-left corner for each of the seven
		// anchor constants; e.g. POS_DOWN_RIGHT puts the corner at (160-w, 200-h).
		int[][] esquina=new int[7][];
		esquina[LiveWallpaper.TestPatternEngine.POS_UP_LEFT]=new int[] {0, 0};
		esquina[LiveWallpaper.TestPatternEngine.POS_UP_RIGHT]=new int[] {-w, 0};
		esquina[LiveWallpaper.TestPatternEngine.POS_DOWN_LEFT]=new int[] {0, -h};
		esquina[LiveWallpaper.TestPatternEngine.POS_DOWN_RIGHT]=new int[] {-w, -h};
		esquina[LiveWallpaper.TestPatternEngine.POS_CENTER]=new int[] {-w/2, -h/2};
		esquina[LiveWallpaper.TestPatternEngine.POS_UP_CENTER]=new int[] {-w/2, 0};
		esquina[LiveWallpaper.TestPatternEngine.POS_DOWN_CENTER]=new int[] {-w/2, -h};
		for (int pos=0; pos<7; pos++) {
			Bitmap pantalla=nuevoCanvas();
			motor.drawSprite(5, 160, 200, pos);
			int x=160+esquina[pos][0], y=200+esquina[pos][1];
			String anclaje="anclaje "+pos;
			// The far corners inside are opaque and the pixels just beyond them diagonally are
			// transparent, which checks position and size to the pixel.
			assertEquals(anclaje, 255, Color.alpha(pantalla.getPixel(x, y)));
			assertEquals(anclaje, 255, Color.alpha(pantalla.getPixel(x+w-1, y+h-1)));
			assertEquals(anclaje, 0, Color.alpha(pantalla.getPixel(x-1, y-1)));
			assertEquals(anclaje, 0, Color.alpha(pantalla.getPixel(x+w, y+h)));
		}

		Bitmap pantalla=nuevoCanvas();
		motor.drawScaledSprite(5, 10, 10, 50, 30);
		// The destination is given as corners (10,10)-(50,30), exclusive at the far end: 49,29 is
		// drawn, 50,30 is not.
		assertEquals(255, Color.alpha(pantalla.getPixel(49, 29)));
		assertEquals(0, Color.alpha(pantalla.getPixel(50, 30)));

		// Girado 45 grados y al doble, el cuadrado es un rombo centrado en (160,200).
		pantalla=nuevoCanvas();
		// Multiplying by pure green and adding nothing leaves red at 0; alpha 128 draws the sprite
		// half transparent.
		motor.setColorFilterMulAdd(0xff00ff00, 0);
		motor.setAlpha(128);
		motor.draw3DSpriteTr(5, 160, 200, 0, 0, 45, 2, 2);
		// Doubled and turned, the square's corner lies about 1.41w above the centre, so 1.3w up is
		// inside the diamond's top tip.
		int p=pantalla.getPixel(160, 200-13*w/10);
		assertEquals(0, Color.red(p));
		assertTrue(Color.green(p)>0);
		assertEquals(128, Color.alpha(p), 2);
		// At 0.9w left and up, |dx|+|dy| is 1.8w, beyond the 1.41w half-diagonal, so the point is
		// outside and transparent.
		assertEquals(0, Color.alpha(pantalla.getPixel(160-9*w/10, 200-9*w/10)));
	}

	@Test
	public void ajustesMuestranSuPantallaYLleganAlMotor() {
		// With esDemo true the demo screen holds only the scroll option.
		LiveWallpaperSettings demo=Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		assertEquals(1, demo.getPreferenceScreen().getPreferenceCount());
		assertEquals("livewallpaper_scroll", demo.getPreferenceScreen().getPreference(0).getKey());

		crearMotor(false, 0);
		// crearMotor(false, ...) cleared esDemo, so this activity loads the full screen with six
		// preferences.
		LiveWallpaperSettings completa=Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		assertEquals(6, completa.getPreferenceScreen().getPreferenceCount());
		((CheckBoxPreference) completa.findPreference("livewallpaper_fondo1")).setChecked(true);
		((ListPreference) completa.findPreference("livewallpaper_chicas")).setValue("dance2");
		// Changing the widgets writes the shared file the engine reads: a checked fondo1 turns
		// permitirEfecto[0] off.
		assertFalse(((Boolean[]) campo("permitirEfecto"))[0]);
		assertEquals("dance2", campo("baileChicas"));
	}
}

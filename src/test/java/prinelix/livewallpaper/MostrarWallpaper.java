/*
 * Runs the wallpaper for twenty real seconds and saves one screen image per second, followed by an
 * image of the settings screen. The engine is set up in the same order the tests use, then each
 * step advances the real clock and the main looper by 40 ms so the engine's time-based logic and
 * its Handler redraw stay in step. The frame itself is painted by calling pintarWallpaper on a
 * bitmap-backed canvas, because the Robolectric surface has no canvas to give.
 */
package prinelix.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Ejemplo, no es un test: hace la parte de Android para ver el wallpaper (mvn -q test -Dtest=MostrarWallpaper).
 * Guarda en target/pantallas/ lo que muestra la pantalla cada segundo durante 20 s, y la pantalla de ajustes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MostrarWallpaper {

	private static final File CARPETA=new File("target/pantallas");

	@Test
	public void mostrar() throws Exception {
		CARPETA.mkdirs();
		LiveWallpaper servicio=Robolectric.setupService(LiveWallpaper.class);
		LiveWallpaper.TestPatternEngine motor=(LiveWallpaper.TestPatternEngine) servicio.onCreateEngine();
		DisplayMetrics metrics=servicio.getResources().getDisplayMetrics();
		// Uses Robolectric's display size instead of a fixed one, so the images match the emulated
		// screen.
		int ancho=metrics.widthPixels, alto=metrics.heightPixels;
		SurfaceHolder holder=motor.getSurfaceHolder();
		motor.onCreate(holder);
		motor.onSurfaceChanged(holder, PixelFormat.RGBA_8888, ancho, alto);
		motor.onVisibilityChanged(true);
		motor.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0); // otra página de la pantalla de inicio
		// A press in the centre restarts the current background on the next frame, as the touch
		// test shows.
		motor.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ancho/2, alto/2, 0));

		Bitmap pantalla=Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		long inicio=System.currentTimeMillis();
		for (int i=1; i<=500; i++) {
			// El engine mide el tiempo con el reloj del sistema: se espera a que pasen los 40 ms.
			Thread.sleep(Math.max(0, inicio+i*40-System.currentTimeMillis()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)); // corre el redibujo de su Handler
			// La superficie sin ventana de Robolectric no da canvas: se le da uno como lo hace drawFrame.
			Canvas canvas=new Canvas(pantalla);
			canvas.setDensity(Bitmap.DENSITY_NONE);
			motor.engineCanvas=canvas;
			motor.pintarWallpaper(canvas);
			// Every 25th frame, one per second, is saved as wallpaper_01.png to wallpaper_20.png.
			if (i%25==0) guardar(pantalla, String.format("wallpaper_%02d.png", i/25));
		}

		LiveWallpaperSettings ajustes=Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		View vista=ajustes.getWindow().getDecorView();
		// The decor view already has its size after setup, which sets the image size.
		Bitmap imagen=Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
		vista.draw(new Canvas(imagen));
		guardar(imagen, "ajustes.png");
	}

	private static void guardar(Bitmap imagen, String nombre) throws IOException {
		File archivo=new File(CARPETA, nombre);
		try (FileOutputStream salida=new FileOutputStream(archivo)) {
			// PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
			// the file even if writing fails.
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Guardado "+archivo);
	}
}

/*
 * Shadow for android.graphics.Camera that keeps a 3×3 rotation, stacked by save and restore, and
 * turns it into a perspective matrix only when getMatrix is called.
 */
package anfitrion;

import android.graphics.Camera;
import android.graphics.Matrix;
import java.util.ArrayDeque;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's renderer: Robolectric's native runtime leaves android.graphics.Camera
 * empty (getMatrix does not touch the matrix), so this shadow, registered in robolectric.properties,
 * does the calls that the wallpaper makes. It keeps a 3D rotation and turns it into the matrix of a
 * plane seen in perspective from 576 pixels (8 inches) in front of it.
 */
@Implements(Camera.class)
public class ShadowCamara {

	private static final double DISTANCIA=576;
	private double[] giro={1, 0, 0, 0, 1, 0, 0, 0, 1};
	private final ArrayDeque<double[]> guardados=new ArrayDeque<>();

	@Implementation
	protected void save() {
		guardados.push(giro.clone());
	}

	@Implementation
	protected void restore() {
		giro=guardados.pop();
	}

	@Implementation
	protected void rotateX(float grados) {
		double c=Math.cos(Math.toRadians(grados)), s=Math.sin(Math.toRadians(grados));
		girar(new double[] {1, 0, 0, 0, c, -s, 0, s, c});
	}

	@Implementation
	protected void rotateY(float grados) {
		double c=Math.cos(Math.toRadians(grados)), s=Math.sin(Math.toRadians(grados));
		girar(new double[] {c, 0, s, 0, 1, 0, -s, 0, c});
	}

	/** Con la y hacia abajo de la pantalla, los grados positivos giran en el sentido del reloj. */
	@Implementation
	protected void rotateZ(float grados) {
		double c=Math.cos(Math.toRadians(grados)), s=Math.sin(Math.toRadians(grados));
		girar(new double[] {c, -s, 0, s, c, 0, 0, 0, 1});
	}

	/** Cada giro nuevo se aplica al plano antes que los anteriores. */
	private void girar(double[] g) {
		double[] r=new double[9];
		for (int f=0; f<3; f++) {
			for (int k=0; k<3; k++) {
				r[f*3+k]=giro[f*3]*g[k]+giro[f*3+1]*g[3+k]+giro[f*3+2]*g[6+k];
			}
		}
		giro=r;
	}

	/** Un punto (x,y) del plano va a giro*(x,y,0) y se proyecta con d/(d+z). */
	@Implementation
	protected void getMatrix(Matrix matriz) {
		matriz.setValues(new float[] {
				(float) giro[0], (float) giro[1], 0,
				(float) giro[3], (float) giro[4], 0,
				(float) (giro[6]/DISTANCIA), (float) (giro[7]/DISTANCIA), 1});
	}
}

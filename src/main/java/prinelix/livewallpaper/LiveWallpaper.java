/*
 * Runs an Android live wallpaper whose engine redraws about every 40 ms while visible, painting
 * one of four animated backgrounds and then a dancer animation over it. On each six-second tick,
 * and on a touch or a settings change, the current background is re-initialised. Once it has been
 * shown its set number of times, the engine moves to the next allowed background and picks a new
 * dancer effect and dance. Sprites are kept as numbered slots in one bitmap array and drawn
 * through `engineCanvas` and one shared filter paint, so every painter sets alpha and colour
 * filter before drawing and resets them afterwards. Options come from a private preferences file,
 * and a demo flag overrides them and adds an on-screen message.
 */
package prinelix.livewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

/**
 * The service itself holds no drawing state; everything lives in the engine it returns.
 */
public class LiveWallpaper extends WallpaperService {

	/**
	 * Name of the private preferences file that the engine reads its options from and listens to.
	 */
	public static final String SHARED_PREFS_NAME = "livewallpapersettings";
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
       // Each call builds a new engine with its own timers, sprites and preference listener.
       return new TestPatternEngine();
    }

	/**
	 * Engine that runs the frame loop and reacts to visibility, surface, offset, touch and
	 * preference events.
	 */
	class TestPatternEngine extends Engine  implements SharedPreferences.OnSharedPreferenceChangeListener  {

        /**
         * Sprite slot numbers: slot 1 holds the current dancer frame and slot 0 the background
         * image; `pintarChicas3` also uses slot 2.
         */
        public static final int Grafico_chica = 1;
        public static final int Grafico_efecto = 0;
        /**
         * Anchor codes for `drawSprite(numero, x, y, position)`, saying which point of the bitmap
         * lands on (x, y).
         */
        public static final int POS_CENTER = 4;
        public static final int POS_DOWN_CENTER = 6;
        public static final int POS_DOWN_LEFT = 2;
        public static final int POS_DOWN_RIGHT = 3;
        public static final int POS_UP_CENTER = 5;
        public static final int POS_UP_LEFT = 0;
        public static final int POS_UP_RIGHT = 1;

        /**
         * Set to the canvas locked in `drawFrame`; the sprite helpers draw through it, so they
         * only make sense while `pintarWallpaper` runs inside that lock.
         */
        public Canvas engineCanvas;
        GradientDrawable mGradient;
  
    	/**
    	 * The handler queues `mDrawPattern` so the next frame runs after a delay on the engine's
    	 * thread.
    	 */
    	private final Handler mHandler = new Handler();
        private final Runnable mDrawPattern = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        private boolean mVisible;
        private boolean mHorizontal = false;
        /**
         * Times in milliseconds: this frame, the previous frame, and the last background tick;
         * `contadorCiclosDemo` counts frames only in demo mode.
         */
        long nowTiempo=0,lastTiempo=0,efectoTiempo=0, contadorCiclosDemo=0;

        /**
         * Placeholder sizes until `initFrameParams` reads the display; `MaxDevice` is the larger
         * side and scales every sprite.
         */
        int AnchoDevice=100;
        int AltoDevice=100;
        int MaxDevice=100;
        /**
         * When true, the next frame runs the background tick at once, whatever the timer says.
         */
        private Boolean primeraVezYActualiza=true;

        
        /**
         * Math.random()*3.9 lies in [0, 3.9), so the cast gives a starting background from 0 to 3.
         */
        private int tipoEfecto=(int)(Math.random()*3.9f);
        /**
         * Dancer effect 0..3; it is chosen again only when the background type changes.
         */
        private int tipoEfectoChicas=0;
        
        /**
         * Background 0 stays for 3 ticks, background 2 for 4, and backgrounds 1 and 3 for one tick
         * each before the next type is picked.
         */
        private int[] repiteEfecto={3,1,4,1}; //nro de veces que se repite cada fondo
        
        private int contadorRepiteEfecto=0;//Se incrementa cada tiempo para saber si esta repitiendo el efecto
        /**
         * Passed as `inTargetDensity` when decoding, so bitmaps are scaled to this density rather
         * than the screen's.
         */
        private int EngineInDensity = 240;  // Images density. 160 is default android mdpi images.
        /**
         * Slots are indexed by sprite number and stay null until created or loaded.
         */
        private Bitmap[] Sprites=new Bitmap[MaxSprites];
        private static final int MaxSprites=100;
        
  	  	/**
  	  	 * Paint used for every bitmap draw; its alpha and colour filter carry over from one draw
  	  	 * to the next until changed.
  	  	 */
  	  	private Paint FiltroSprite;
    	private Paint MiColor=new Paint();
        private SharedPreferences mPreferences;
        
    	//Parametros de configuración modificables por el usuario, por preferencias
    	private String baileChicas="all";///all, dance1, dance2
    	/**
    	 * Resource id of a dance's first frame; a frame is loaded by adding a counter in 0..99 to
    	 * it, so the frames must have consecutive ids.
    	 */
    	private int resourceChicas=R.drawable.s106_001;////: R.drawable.s106_001 R.drawable.s308_001
    	/**
    	 * The background loop in `pintarWallpaper` would never end if all four were false.
    	 */
    	private Boolean permitirEfecto[]={true,true,true,true}; //fijar si se acepta cada efecto. No puede ser todo false!
    	private Boolean horizontalScroll=true;
     
      
        /**
         * The paints are set up first, then the listener is registered, and the current options
         * are applied by calling the handler once with a null key.
         */
        TestPatternEngine() {
            super();
        	// Paint para los textos
            MiColor.setAntiAlias(true);  //Todos los pintar estarán suavizados

            //Bits color 32. 8 para alfa, por eso si alfa es 0 no se ve nada.
            
            MiColor.setTextSize(10);
            MiColor.setARGB(255,255,255,255);
            
            FiltroSprite=new Paint();
            FiltroSprite.setAntiAlias(true);  //Todos los pintar estarán suavizados
            FiltroSprite.setARGB(255,255,255,255);

        	// Obtaining the Settings SharedPreferences
  		  	mPreferences =	LiveWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
  		  	mPreferences.registerOnSharedPreferenceChangeListener(this);

  		  	onSharedPreferenceChanged(mPreferences, null);
        }

        
        /**
         * Reads every option whatever key changed. The stored booleans are inverted: true means
         * that background is excluded or that scrolling is off.
         */
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        	
        	baileChicas=prefs.getString("livewallpaper_chicas","all");
           permitirEfecto[0]=!prefs.getBoolean("livewallpaper_fondo1",false);
           permitirEfecto[1]=!prefs.getBoolean("livewallpaper_fondo2",false);
           permitirEfecto[2]=!prefs.getBoolean("livewallpaper_fondo3",false);
           permitirEfecto[3]=!prefs.getBoolean("livewallpaper_fondo4",false);
           horizontalScroll=!prefs.getBoolean("livewallpaper_scroll",false);
           
           // Re-enabling background 0 keeps the search for an allowed background from looping
           // forever.
           if (!permitirEfecto[0] && !permitirEfecto[1] && !permitirEfecto[2] && !permitirEfecto[3]) permitirEfecto[0]=true; //Por las dudas que no este permitido ninguno
           
           // Forces the next frame to re-initialise the background with the new options.
           primeraVezYActualiza=true; //Fuerza que en la 1ª vuelta se actualize el fondo y algunos valores
           
           // Demo mode replaces the user's choices after they are read: backgrounds 0 and 2 only,
           // and the first dance.
           if (LiveWallpaperSettings.esDemo){   //Es forzado para demo
        	   permitirEfecto[0]=true;
        	   permitirEfecto[1]=false;
        	   permitirEfecto[2]=true;
        	   permitirEfecto[3]=false;
        	   baileChicas="dance1";
           }
        
        }

        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Needed so `onTouchEvent` receives the taps that force a background tick.
            setTouchEventsEnabled(true);
        }




        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the pending frame and the preference listener so neither reaches a destroyed
            // engine.
            mHandler.removeCallbacks(mDrawPattern);
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // `drawFrame` schedules the next frame only while this flag is true, so hiding the
            // wallpaper ends the loop.
            mVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawPattern);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The screen size is read again before drawing, because sprite scale and positions
            // depend on it.
            initFrameParams();
            drawFrame();
        }
        
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clears the visible flag so a frame already running does not post another one on a
            // dead surface.
            mVisible = false;
            mHandler.removeCallbacks(mDrawPattern);
        }
        
        // Parallax do not work before onOffsetsChanged
        private float MiXOffset=0;
        private int MiXdesp=0;
        
        @Override
        public void onOffsetsChanged(float xOffset,
        		float yOffset, float xStep, float yStep,
    			int xPixels, int yPixels) {
            // On change offset or page
        	MiXOffset=xOffset;
            // Redraws at once on scroll; `drawFrame` cancels the queued frame, so the loop does
            // not double up.
            drawFrame();
	      }

           
        @Override
        public void onTouchEvent(MotionEvent event) {
	        // On touch test pattern
            if (event.getAction() == MotionEvent.ACTION_DOWN){
            	// A tap forces a background tick: new random parameters, and possibly the next
            	// background type.
            	primeraVezYActualiza=true;
            	//Actualiza al tocar!
			}
            super.onTouchEvent(event);
        }

        
        // Camera and matix objects that we'll use repeatedly in draw3DSpriteTr()
        Camera mCamera = new Camera();
        /**
         * Reused on every call to `draw3DSpriteTr`, which overwrites `mMatrix` each time.
         */
        Matrix mMatrix = new Matrix();
           
        // INICIAR DIBUJAR
        // Use a separate Runnable to redraw the frame so that we can lock the canvas when doing it.
        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            engineCanvas = null;
            try {
                // If no canvas can be locked, nothing is painted, but the next frame is still
                // scheduled.
                engineCanvas = holder.lockCanvas();
                if (engineCanvas != null) {
                	pintarWallpaper(engineCanvas);
                }
            } finally {
                // Unlocking in `finally` posts the canvas even if painting throws, so the surface
                // is never left locked.
                if (engineCanvas != null)
                    holder.unlockCanvasAndPost(engineCanvas);
            }
            // Removing any queued frame before posting keeps at most one frame pending: 40 ms of
            // delay gives about 25 fps.
            mHandler.removeCallbacks(mDrawPattern);
            if (mVisible) {
                mHandler.postDelayed(mDrawPattern, 40); // Redraws in (about 25 fps).
            }
        }
        
        /**
         * All four builders return opaque colours. Each channel is truncated, so here it lies in
         * 0..254; Low128 gives 0..126, High128 gives 128..254 and High64 gives 192..254.
         */
        public int getRandomColor256()  {
        	return (0xff000000|(int)(Math.random() * 255)<<16|(int)(Math.random() * 255)<<8|(int)(Math.random() * 255));
        }
        public int getRandomColorLow128() {
        	return (0xff000000|(int)(Math.random() * 127)<<16|(int)(Math.random() * 127)<<8|(int)(Math.random() * 127));
        }
        public int getRandomColorHigh128()  {
        	return (0xff000000|((int)(Math.random() * 127)+128)<<16|((int)(Math.random() * 127)+128)<<8|((int)(Math.random() * 127)+128));
        }
        public int getRandomColorHigh64()  {
        	return (0xff000000|((int)(Math.random() * 63)+192)<<16|((int)(Math.random() * 63)+192)<<8|((int)(Math.random() * 63)+192));
        }
        
        
        

	  		//VARIABLES GLOBALES QUE UTILIZAN LOS FONDOS Y LAS CHICAS
	        int color1=0xff000000,color2=0xff000000,color3=0xff000000,anchoFondo1=25;
	        /**
	         * `velocidad1` multiplies time for backgrounds 0, 2 and 3 and dancer effect 3. The
	         * frame counters bounce within 0..99, and the second starts at 33 so two dancers move
	         * out of step.
	         */
	        double velocidad1=1;
	        int contadorFChicas1=0,direccionFChicas1=1,contadorFChicas2=33,direccionFChicas2=1;
		  
        void pintarWallpaper(Canvas c){
		  	
		  	// `lastTiempo` keeps the previous frame's time, which the demo message timing uses.
		  	lastTiempo=nowTiempo;
		  	nowTiempo=System.currentTimeMillis();
		  	
		  	// Save and restore bracket the frame so canvas state does not leak into the next one.
		  	c.save(); //GRABA TODOS LOS PARAMETROS ACTUALES
		  	
		  	
		  	//PINTAR FONDO
		  	contadorFChicas1+=direccionFChicas1;
		  	// Ping-pong counter: from 0 going up it reaches 99, flips, walks down to 0 and flips
		  	// again, so it stays within 0..99.
		  	if (contadorFChicas1==0 || contadorFChicas1==99) direccionFChicas1=-direccionFChicas1;
		  	contadorFChicas2+=direccionFChicas2;
		  	if (contadorFChicas2==0 || contadorFChicas2==99) direccionFChicas2=-direccionFChicas2;
			
			//Cambio de fondo automatico
		    if (nowTiempo>efectoTiempo+6000 || primeraVezYActualiza)//Cambio de fondo cada tanto
				{
				// Resetting `efectoTiempo` restarts the six-second timer from this tick.
				primeraVezYActualiza=false;
				efectoTiempo=nowTiempo; 
				contadorRepiteEfecto++;
				// Switches only after the current background has had its count of ticks.
				if (contadorRepiteEfecto >= repiteEfecto[tipoEfecto]){
					contadorRepiteEfecto=0;
					tipoEfectoChicas=(int)(Math.random()*3.9f);
					// Steps cyclically to the next allowed background; it ends because at least
					// one entry is always true.
					do{
						tipoEfecto++;if (tipoEfecto>3) tipoEfecto=0;
					}while(permitirEfecto[tipoEfecto]==false); //Hasta que sea permitido
				
					// `compareToIgnoreCase` equal to 0 means a case-insensitive match: "all" picks
					// either dance at random, "dance1" the first, any other value the second.
					if (baileChicas.compareToIgnoreCase("all")==0){
						if (Math.random()<0.5) resourceChicas=R.drawable.s106_001;
						else resourceChicas=R.drawable.s308_001;
					}else if(baileChicas.compareToIgnoreCase("dance1")==0){ 
						resourceChicas=R.drawable.s106_001;
					}else{
						resourceChicas=R.drawable.s308_001; 
					}
					
				}
				// Runs on every tick, not only on a switch, so a repeated background comes back
				// with fresh random colours or speed.
				switch(tipoEfecto){
				case 0:iniciaFondo1(); break;
				case 1:iniciaFondo2();  break;
				case 2:iniciaFondo3(); break;
				case 3:iniciaFondo4(); break;
				}
						
			}
		    
		   // Moves the dancer against the page scroll: with a width of 1080, offset 0 gives +540,
		   // 0.5 gives 0 and 1 gives -540.
		   if (horizontalScroll) MiXdesp=-(int)((MiXOffset-0.5f)*AnchoDevice);
		   else MiXdesp=0;
		    
		    switch(tipoEfecto){
				case 0:pintarFondo1(c); break;
				case 1:pintarFondo2(c);  break;
				case 2:pintarFondo3(c); break;
				case 3:pintarFondo4(c); break;
			}
			
			//PINTAR CHICAS 
		    if (contadorCiclosDemo<1100){
	
		    	switch(tipoEfectoChicas){
				case 0:pintarChicas1(c); break;
				case 1:pintarChicas2(c);  break;
				case 2:pintarChicas3(c); break;
				case 3:pintarChicas4(c); break;
		    	}
			}
		    //Mensaje de compra si es demo
			if (LiveWallpaperSettings.esDemo){
				contadorCiclosDemo++; //Un ciclo por frame, el de la version completa sigue en 0
				if (contadorCiclosDemo>1300) contadorCiclosDemo=100;
				// The message shows during the first 1.5 s of every 20 s of clock time, and on
				// demo frames 1001..1300.
				if (lastTiempo%20000<1500 || contadorCiclosDemo>1000) pintarCompra(c);
			}
			
			c.restore();  //RECUPERA TODOS LOS PARAMETROS que se grabaron al inicio
			
			
    	}
        
        
        
        /**
         * Draws the message twice, black then white, each at its own jitter of -5..5 px after
         * truncation, so it shakes with a moving shadow.
         */
        void pintarCompra(Canvas c){
			int x=AnchoDevice/2;
			int  y=AltoDevice/2;

			MiColor.setFakeBoldText(true); //para que sea negrita
			MiColor.setTextAlign(Paint.Align.CENTER);
			MiColor.setTextSize(28);
			setAlpha(255);
			int dx=0,dy=0;
				
			dx=(int)((Math.random()*12)-6);
			dy=(int)((Math.random()*12)-6);
			MiColor.setARGB(255,0,0,0);
			c.drawText("BUY FULL VERSION!", x+dx, y + dy,MiColor);
			
			dx=(int)((Math.random()*12)-6);
			dy=(int)((Math.random()*12)-6);
			MiColor.setARGB(255,255,255,255);
			c.drawText("BUY FULL VERSION!", x+dx, y + dy,MiColor);

	        if (contadorCiclosDemo>1100) {
	        	MiColor.setTextSize(18);
				// Shown only while the dancer is hidden. It uses the white copy's offset and
				// leaves the text size at 18 for the next call.
				c.drawText("..TO SEE THE DANCER ALL TIME", x+dx, y + dy+40,MiColor); 
	        }	        
	        
		}
        
        
        
		void pintarChicas1(Canvas c){
			// The current frame is decoded from resources again each time, reusing slot 1.
			removeSprite(Grafico_chica);
			loadSprite(Grafico_chica,resourceChicas + contadorFChicas1);
			// Multiplying RGB by zero turns the frame into a black silhouette while keeping its
			// alpha.
			setAlpha(255); setColorFilterMulAdd(0xff000000,0x00000000);
			int x=AnchoDevice/2;
			int  y=AltoDevice/2;
			// For a 1920-pixel screen the scale is about 6.9.
			double scaleM=(double)MaxDevice*0.00360f;
			// Centred a seventh of the half-width left of the screen centre and an eighth of the
			// half-height above it; for a width of 1080 that is x = 463 before scrolling.
			draw3DSpriteTr(Grafico_chica,x-(x/7)+MiXdesp,y-(y/8),0,0,0,(float)scaleM,(float)scaleM);//Sombras
			setAlpha(255); resetColorFilterMulAdd();
		}

		void pintarChicas2(Canvas c){
			removeSprite(Grafico_chica);loadSprite(Grafico_chica,resourceChicas+contadorFChicas1);
			// A white multiplier leaves colours unchanged; alpha 125 makes the dancer about half
			// transparent.
			setColorFilterMulAdd(0xffffffff,0x00000000);  setAlpha(125);
			int x=AnchoDevice/2;
			int  y=AltoDevice/2;
			double scaleM=(double)MaxDevice*0.00360f;
			draw3DSpriteTr(Grafico_chica,x-(x/7)+MiXdesp,y-(y/8),0,0,0,(float)scaleM,(float)scaleM);
			setAlpha(255); resetColorFilterMulAdd();
		}
		

		void pintarChicas3(Canvas c){
			removeSprite(Grafico_chica);loadSprite(Grafico_chica,resourceChicas+contadorFChicas1);
			// Slot 2 holds the second counter's frame, so diagonal copies dance out of step.
			removeSprite(2);loadSprite(2,resourceChicas+contadorFChicas2); 
			setAlpha(255); setColorFilterMulAdd(0xff000000,0x00000000);
			int x=AnchoDevice/2;
			int  y=AltoDevice/2;
			double scaleM=(double)MaxDevice*0.001600f;
			// The copies sit at half and three halves of these shifted centres; for a width of
			// 1080, x becomes 463, giving columns at 231 and 694.
			x=x-(x/7); y=y-(y/12);
			draw3DSpriteTr(2,MiXdesp+(x*3/2),y*3/2,0,0,0,(float)scaleM,(float)scaleM);//Sombras
			draw3DSpriteTr(Grafico_chica,MiXdesp+(x*3/2),y/2,0,0,0,(float)scaleM,(float)scaleM);//Sombras
			draw3DSpriteTr(Grafico_chica,MiXdesp+x/2,y*3/2,0,0,0,(float)scaleM,(float)scaleM);//Sombras
			draw3DSpriteTr(2,MiXdesp+x/2,y/2,0,0,0,(float)scaleM,(float)scaleM);//Sombras
			setAlpha(255); resetColorFilterMulAdd();

			}
	
		void pintarChicas4(Canvas c){
			removeSprite(Grafico_chica);loadSprite(Grafico_chica,resourceChicas+contadorFChicas1);
			setColorFilterMulAdd(0xffffffff,0x00000000); 
			int x=AnchoDevice/2;
			int  y=AltoDevice/2;

			double scaleM=(double)MaxDevice*0.003600f;
			double nowT=nowTiempo*velocidad1;
			// Orbit offsets on an ellipse with radii 30·scale by 20·scale for the outer copy and
			// half that for the inner one, in the same phase.
			int x1=(int)(Math.cos(nowT*0.0029f)*(scaleM)*30);
			int y1=(int)(Math.sin(nowT*0.0029f)*(scaleM)*20);
			int x2=(int)(Math.cos(nowT*0.0029f)*(scaleM)*15);
			int y2=(int)(Math.sin(nowT*0.0029f)*(scaleM)*10);
			//Copias transparentes que giran alrededor de la chica
			setAlpha(70); draw3DSpriteTr(Grafico_chica,x-(x/7)+MiXdesp+x1,y-(y/8)+y1,0,0,0,1.3f*(float)scaleM,1.3f*(float)scaleM);
			setAlpha(125);draw3DSpriteTr(Grafico_chica,x-(x/7)+MiXdesp+x2,y-(y/8)+y2,0,0,0,1.15f*(float)scaleM,1.15f*(float)scaleM);
			setAlpha(255); draw3DSpriteTr(Grafico_chica,x-(x/7)+MiXdesp,y-(y/8),0,0,0,(float)scaleM,(float)scaleM);
			setAlpha(255); resetColorFilterMulAdd();

			}
					


		
		void iniciaFondo1(){
			// Dark base colour at the bottom, light colour toward the wave tops.
			color1=this.getRandomColorLow128(); //<<este no es muy oscuro
			color2=this.getRandomColorHigh128(); // << de este queda muy claro
			// Strip width is 8..42 px, and the speed factor lies in 0.6..1.6.
			anchoFondo1=(int)(8.0f+(Math.random()*35.0f));
			velocidad1=(0.6f+Math.random()); 	
		}
		/**
		 * Fills the screen with `color1`, then draws vertical strips whose top edge follows a sum
		 * of four sine waves moving in time.
		 */
		void pintarFondo1(Canvas c){
		  	int x,yy;
		  	double scaleY,y,nowT;
		  	Rect mGradientRect=new Rect(0,0,1,1);//variables para pintar Fondo1,alambrado
		  	
			c.drawColor( color1);
			//Fondo1 alambrado
			nowT=nowTiempo*velocidad1;
			scaleY=(double)AltoDevice*0.08f;
				
			for (x=0;x<AnchoDevice;x+=anchoFondo1){
				y=0;
				y+= Math.sin(nowT*0.0010f+x*0.0020);
			    y+= Math.sin(nowT*0.0017f-x*0.0097);
			    y+= Math.sin(nowT*0.0021f+x*0.0213);
			    y+= Math.sin(nowT*0.0037f-x*0.0313);
				// The sum lies in -4..4; with a height of 2000 the scale is 160, so `yy` ranges
				// from 410 to 1690 around the centre plus 50.
				yy=(int)(y*scaleY)+AltoDevice/2+50;
				if (yy>AltoDevice) yy=AltoDevice;	
				mGradientRect.set(x, yy, x + anchoFondo1, AltoDevice+2);
				GradientDrawable mGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
										new int[] { color1, color2 });
				mGradient.setBounds(mGradientRect);
				mGradient.draw(c);
				
				// A 50 px band above each strip top fades from orange to `color2`.
				mGradientRect.set(x, yy-50, x + anchoFondo1,yy);
				mGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
												new int[] { 0xffff7700, color2 });
				mGradient.setBounds(mGradientRect);
				mGradient.draw(c);
				
			} 
		}
		
		
		void iniciaFondo2(){
			color1=this.getRandomColorHigh64();
			removeSprite(Grafico_efecto);
			// The tint is very light, so the tiled image keeps most of its brightness.
			loadSprite(Grafico_efecto,R.drawable.nosignal2);
		}
		void pintarFondo2(Canvas c){  //Sin Senial
			int x,y;
			// A new random offset in -99..0 each frame makes the tiled grid jitter like static.
			int xx=(int)(Math.random()*-100.0f),yy=(int)(Math.random()*-100.0f);
			setColorFilterMulAdd(color1,0x00000000);
			for (y=yy;y<AltoDevice;y+=100){
				for (x=xx;x<AnchoDevice;x+=100){
					drawSpriteTr(Grafico_efecto,x,y,POS_UP_LEFT);
				}
			}
			resetColorFilterMulAdd();
		}
		
		void iniciaFondo3(){
			velocidad1=(0.6f+Math.random());
			color1=this.getRandomColorHigh128();
			color2=this.getRandomColorHigh128();
			color3=this.getRandomColorLow128();
			
			removeSprite(Grafico_efecto);
			double rr=Math.random();
			// Picks one of three shapes, each about one time in three.
			if (rr<0.33f) 	loadSprite(Grafico_efecto,R.drawable.rombos1);
			else if (rr<0.66f) 	loadSprite(Grafico_efecto,R.drawable.cuadrados1);
			else 	loadSprite(Grafico_efecto,R.drawable.circulos3);
		
		}
		void pintarFondo3(Canvas c){  //2 figuras rotando trasparentes
			
			c.drawColor(color3);
			int x,y,x1,x2,y1,y2;
			double scaleM=(double)MaxDevice*0.003f;
			double nowT=nowTiempo*velocidad1;
			x=(AnchoDevice/2);
			y=(AltoDevice/2);
			// The first copy circles at radius 60·scale; the second circles at 20·scale, faster
			// and the opposite way.
			x1=(int)(Math.cos(nowT*0.0029f)*scaleM*60);
			y1=(int)(Math.sin(nowT*0.0029f)*scaleM*60);
			x2=(int)(Math.cos(-nowT*0.0047f)*scaleM*20);
			y2=(int)(Math.sin(-nowT*0.0047f)*scaleM*20);
			setAlpha(130);
			setColorFilterMulAdd(color1,0x00000000); 
			// Both draws use alpha 130 and their own tint, so the overlap mixes the two colours.
			draw3DSpriteTr(Grafico_efecto,x+x1,y+y1,0,0,0,(float)scaleM,(float)scaleM); setAlpha(130);
			setColorFilterMulAdd(color2,0x00000000); 
			draw3DSpriteTr(Grafico_efecto,x+x2,y+y2,0,0,0,(float)scaleM,(float)scaleM); setAlpha(255);
			resetColorFilterMulAdd();
		}
		
		void iniciaFondo4(){
			velocidad1=(0.6f+Math.random());
			removeSprite(Grafico_efecto);
			loadSprite(Grafico_efecto,R.drawable.circulos4);
		}
		void pintarFondo4(Canvas c){  //Anillo negro transparente y circulo
			c.drawColor(0xff000000);
			int x,y,x1,y1;
			double scaleM=(double)MaxDevice*0.003f;
			double nowT=nowTiempo*velocidad1;

			x=(AnchoDevice/2);
			y=(AltoDevice/2);
			// The sprite's centre circles the screen centre at radius 30·scale.
			x1=(int)(Math.cos(nowT*0.0029f)*scaleM*30);
			y1=(int)(Math.sin(nowT*0.0029f)*scaleM*30);
			setAlpha(255);resetColorFilterMulAdd();
			// The Z rotation is in degrees and grows with time. At velocidad1 1 it turns 3 degrees
			// per second; taken modulo 360 so the float keeps its precision.
			draw3DSpriteTr(Grafico_efecto,x+x1,y+y1,0,0,(float)((nowT*0.0030f)%360),(float)scaleM,(float)scaleM);
		}
		

        
		void initFrameParams() {
			DisplayMetrics metrics = new DisplayMetrics();
		    
			WindowManager wmgr = (WindowManager) LiveWallpaper.this.getSystemService(WINDOW_SERVICE);
			Display display = wmgr.getDefaultDisplay();
			display.getMetrics(metrics);

			// Widths and heights change with rotation, so this runs on every surface change.
			this.AnchoDevice=metrics.widthPixels;
			this.AltoDevice=metrics.heightPixels;
			
			//MaximoDevice para escalar el pintado de las imagenes
			if (AnchoDevice>=AltoDevice) this.MaxDevice=AnchoDevice;
			else this.MaxDevice=AltoDevice;
			
			int orientation = display.getOrientation();
			// Rotations of 0 and 180 count as portrait; 90 and 270 set `mHorizontal`.
			if(orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
				mHorizontal = false;
			} else {
				mHorizontal = true;
			}
		}
        

			/**
			 * Replaces the slot with a blank ARGB_8888 bitmap of the given size; returns false if
			 * an exception is thrown.
			 */
			public boolean createSprite(int numerosprite, int ancho, int alto)
			{
			boolean devuelve=false;
			try{
				this.removeSprite(numerosprite);
				this.Sprites[numerosprite]=Bitmap.createBitmap(ancho,alto,Bitmap.Config.ARGB_8888);
				devuelve=true;
			}catch (Exception e){
				devuelve=false;
			}
			return devuelve;
			}
			/**
			 * Fills consecutive slots starting at `numerosprite`; on the first failure it returns
			 * false, and the slots already created stay.
			 */
			public boolean createSprites(int numerosprite, int spritesacrear, int ancho, int alto)
			{
			int aux;
			for (aux=0;aux<spritesacrear;aux++)
				{
				if (!this.createSprite(numerosprite+aux,ancho,alto))
					{
					return false;
					}
				}
			return true;
			}		
			

			/**
			 * Recycles the slot's bitmap but keeps the reference; an empty slot throws inside the
			 * try, which is caught, giving false.
			 */
			public boolean removeSprite(int numerosprite)
			{
			boolean devuelve=false;
			try{
				// The `isRecycled` check lets a slot be removed twice without recycling again.
				if (!this.Sprites[numerosprite].isRecycled()) this.Sprites[numerosprite].recycle();
			devuelve=true;
			}catch (Exception e){
				
			}
			return devuelve;
			}
		
			/**
			 * Both size getters throw on an empty slot.
			 */
			public int getSpriteWidth(int numerosprite)
				{
				return (Sprites[numerosprite].getWidth());
				}
	
			public int getSpriteHeight(int numerosprite)
				{
				return (Sprites[numerosprite].getHeight());
				}
	
			/**
			 * Frees the old bitmap, then decodes the resource at `EngineInDensity`; returns false
			 * if an exception is thrown.
			 */
			public boolean loadSprite(int numerosprite, int recurso)
			{
			boolean devuelve=false;
			BitmapFactory.Options bfopcion = new BitmapFactory.Options();
			
			try{
				this.removeSprite(numerosprite);
				bfopcion.inTargetDensity = this.EngineInDensity;
				this.Sprites[numerosprite]=BitmapFactory.decodeResource(LiveWallpaper.this.getResources(),recurso,bfopcion);
				devuelve=true;
			}catch (Exception e){
				devuelve=false;
			}
			return devuelve;
			}

			public boolean loadScaledSprite(int numerosprite, int recurso, int factorReduccion)
			{
			boolean devuelve=false;
			BitmapFactory.Options bfopcion = new BitmapFactory.Options();
			
			try{
				this.removeSprite(numerosprite);
				// A sample size of 2 decodes at half width and half height, a quarter of the
				// pixels.
				bfopcion.inSampleSize = factorReduccion;
				bfopcion.inTargetDensity = this.EngineInDensity;
				this.Sprites[numerosprite]=BitmapFactory.decodeResource(LiveWallpaper.this.getResources(),recurso,bfopcion);
				devuelve=true;
			}catch (Exception e){
				devuelve=false;
			}
			return devuelve;
			}		
		
			/**
			 * Draws with the top-left corner at (x, y), using whatever alpha and filter
			 * `FiltroSprite` holds.
			 */
			public void drawSprite(int numero, int x,int y)
				{
	        	engineCanvas.drawBitmap(this.Sprites[numero], x, y, this.FiltroSprite);
				}

			public void drawSprite(int numero, int x,int y, int position)
			{
				// POS_UP_LEFT and any other value keep (x,y) as the top-left corner.
				switch (position) {
	                case POS_UP_RIGHT:  x= x-Sprites[numero].getWidth();break;
	                case POS_DOWN_LEFT: y= y-Sprites[numero].getHeight();break;
	                case POS_DOWN_RIGHT:  x= x-Sprites[numero].getWidth();y= y-Sprites[numero].getHeight(); break;
	                // For example, a 64x32 sprite centred at (100, 100) is drawn from (68, 84).
	                case POS_CENTER:  x= x-Sprites[numero].getWidth()/2;y= y-Sprites[numero].getHeight()/2; break;
	                case POS_UP_CENTER:  x= x-Sprites[numero].getWidth()/2;break;
	                case POS_DOWN_CENTER: x= x-Sprites[numero].getWidth()/2;y= y-Sprites[numero].getHeight(); break;
	            }			
				this.drawSprite(numero,x,y);
			}
		
			
			/**
			 * Same as `drawSprite`, because the filter already lives in `FiltroSprite`.
			 */
			public void drawSpriteTr(int numero, int x,int y,int position)
				{
				this.drawSprite(numero,x,y,position); //En el drawbitmap está ahora el filtro pintar por separado
				}
			
			
			
			/**
			 * Stretches the whole bitmap into the rectangle from (x1, y1) to (x2, y2).
			 */
			public void drawScaledSprite(int numero,int x1,int y1,int x2, int y2)
				{
				Rect area=new Rect(x1,y1,x2,y2);
				engineCanvas.drawBitmap(this.Sprites[numero],null, area, this.FiltroSprite);

				}
			
			
			public void drawScaledSpriteTr(int numero,int x1,int y1,int x2, int y2)
				{
				this.drawScaledSprite(numero,x1,y1,x2,y2);//En el drawbitmap está ahora el filtro pintar por separado
				}		
			
			public void draw3DSpriteTr(int numero, int x, int y, float rotaX, float rotaY, float rotaZ, float sX, float sY)
				{
				//rota y escala un sprite
				// numero=numero de sprite
				// x,y= posicion donde se pone el centro del sprite
			   
				int bitmapWidth = Sprites[numero].getWidth();
				int bitmapHeight = Sprites[numero].getHeight();
				int preCenterX = bitmapWidth / 2;
				int preCenterY = bitmapHeight / 2;
				
				// Save and restore leave the camera unrotated for the next call; the rotations are
				// in degrees.
				mCamera.save();
				mCamera.rotateX(rotaX);
				mCamera.rotateY(rotaY);
				mCamera.rotateZ(rotaZ);
				// the matrix is set into the camera
				mCamera.getMatrix(mMatrix);
				mCamera.restore();

				// Shifting by minus the centre first makes the rotation and scale act around the
				// bitmap's centre.
				mMatrix.preTranslate(-preCenterX, -preCenterY);
				
				mMatrix.postScale(sX, sY);
				
				// With a 200x100 bitmap at scale 2 placed at (500, 400), the corner (0, 0) goes to
				// (-100, -50), then (-200, -100), then (300, 300).
				mMatrix.postTranslate(x, y);
				
				engineCanvas.drawBitmap(Sprites[numero], mMatrix, FiltroSprite);

			}

			public void setColor(int alpha, int r,int g,int b) {
				MiColor.setARGB(alpha, r, g, b);
			}
			
			public void setColor(int argb) {
				// Splits a packed ARGB int into channels: 0x80FF0000 gives alpha 128, red 255,
				// green 0 and blue 0.
				int alpha=(argb >>24)&0x000000ff;
				int r=(argb >>16)&0x000000ff;
				int g=(argb >>8)&0x000000ff;
				int b=argb &0x000000ff;
				MiColor.setARGB(alpha, r, g, b);
			}

			public void setColorFilterMulAdd(int r, int g, int b, int r2, int g2, int b2) {
				//Define color multiplicador y color sumado para el Sprite	
				int color=(r*65536)+(g*256)+b;
				int color2=(r2*65536)+(g2*256)+b2;
				LightingColorFilter filtro=new LightingColorFilter(color,color2);
				// The filter multiplies each RGB channel by the first colour over 255 and then
				// adds the second, for every later sprite draw.
				FiltroSprite.setColorFilter(filtro);
			}
			
			public void setColorFilterMulAdd(int rgb, int rgb2) {
				//Define color multiplicador y color sumado para el Sprite	
				LightingColorFilter filtro=new LightingColorFilter(rgb,rgb2);
				FiltroSprite.setColorFilter(filtro);
			}
			
			public void setAlpha(int alpha) {
				// The alpha stays on `FiltroSprite` for all later bitmap draws until it is set
				// again.
				FiltroSprite.setAlpha(alpha);
			}	
			
			public void resetColorFilterMulAdd() {
				// Removing the filter returns later sprites to their own colours.
				FiltroSprite.setColorFilter(null);
			}
			

			public void setAntialias(boolean antialias) {
				// Affects only the text paint used for the demo message.
				this.MiColor.setAntiAlias(antialias);
			}	
			
    }
    
    
}

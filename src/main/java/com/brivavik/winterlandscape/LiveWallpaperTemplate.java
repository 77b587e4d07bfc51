/*
 * Runs an AndEngine live wallpaper of a winter landscape in three moods (night, day and dawn),
 * each drawn from its own set of PVR textures, while the shared textures stay loaded. The engine
 * and a camera 512 units high are created first and textures are loaded next. onLoadScene then
 * builds every sprite for all three moods at once and records each one in a per-mood tile list,
 * and setGameTime later makes exactly one list visible. Home-screen scrolling arrives in
 * onOffsetsChanged, which feeds the parallax containers and shifts every recorded ScrollEntry by a
 * layer-dependent speed. Preferences are read on load completion, on resume and on every change,
 * and they can swap the loaded mood textures through SetTimeIfNecessary.
 */
package com.brivavik.winterlandscape;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brivavik.camera.ScaleableCamera;
import com.brivavik.cartoonwinterlandscape.R;
import com.brivavik.drawing.SinModifier;
import com.brivavik.parallax.AutoParallaxForeground;
import com.brivavik.parallax.ParallaxForeground;
import com.brivavik.util.ScrollEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.LimitedFPSEngine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ParallaxBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.compressed.pvr.PVRTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Acts as its own preference listener, scene touch listener and scroll detector listener;
 * onLoadScene assigns itself to the inherited mScrollDetectorListener so that onScroll receives
 * drag gestures.
 */
public class LiveWallpaperTemplate extends BaseLiveWallpaperService implements
                        SharedPreferences.OnSharedPreferenceChangeListener, Scene.IOnSceneTouchListener, BaseLiveWallpaperService.IScrollDetectorListener 
{
    // ===========================================================
    // Constants
    // ===========================================================
	
	private static final int LAYER0 = 0;
	/**
	 * Parallax depth indices. parallaxLayerSpeed turns each index into a speed factor of 1 + 0.3 ×
	 * index, so LAYER0 moves at 1.0, LAYER2 at 1.6, LAYER4 at 2.2 and LAYER6 at 2.8; a higher
	 * index scrolls faster and so reads as nearer.
	 */
	private static final int LAYER1 = 1;
	private static final int LAYER2 = 2;
	private static final int LAYER3 = 3;
	private static final int LAYER4 = 4;
	private static final int LAYER5 = 5;
	private static final int LAYER6 = 6;
	private static final int LAYER7 = 7;
	private static final int LAYER8 = 8;
	private static final int LAYER9 = 9;
	private static final int LAYER10 = 10;
	
	/**
	 * Step added per layer index in parallaxLayerSpeed. Changing it rescales every layer at once,
	 * including the scroll entries that onOffsetsChanged moves by hand and the snow and glitter
	 * positions.
	 */
	private static final float PARALLAX_SPEED_DELTA = 0.3f;
	/**
	 * Used both as the speed argument of every tree SinModifier and as the x and y scale of two of
	 * the four tree positions.
	 */
	private static final float TREE_SPEED = 1.2f;
	/**
	 * Passed as the first SinModifier argument for every swaying tree and tree-light sprite, so
	 * all of them share this value.
	 */
	private static final float TREE_NEIGUNG = 0.5f;
	
	private static final boolean DEBUG = false;
	
	/**
	 * Fixed scene height. Display pixels are converted to scene units with mRatioH = CAMERA_HEIGHT
	 * / display height, so the scene is 512 units tall on any screen; an 800-pixel-high display
	 * gives 0.64.
	 */
	private static float CAMERA_HEIGHT = 512;
	private float CAMERA_WIDTH = 768/2.5f;

	/**
	 * Frame cap handed to LimitedFPSEngine in onLoadEngine.
	 */
	private static int MAX_FRAMERATE = 27;
	
	/**
	 * Name of the preferences file that ReadPreferences reads and that this service listens to for
	 * changes.
	 */
	public static final String SHARED_PREFS_NAME = "livewallpapertemplatesettings";
	
    // ===========================================================
    // Fields
    // ===========================================================
	
	Context mContext;
	WallpaperManager mWM;
	/**
	 * Sprites that no parallax container owns. onOffsetsChanged moves each one by its depth speed
	 * times the change in scroll offset: clouds, moon, sun, trees, tree lights, lamps, snowmen and
	 * star glitters.
	 */
	private List<ScrollEntry> mScrollEntries;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefListener;
	private LimitedFPSEngine mEngine;

	private ScaleableCamera mCamera;
	
	private Random mRand;
		
	private Scene mScene;
	
	private float mDis_width; 
	private float mDis_height; 	
	/**
	 * Scene units per display pixel. It is recomputed in onLoadEngine, onTap and
	 * onConfigurationChanged, and is used to scale scroll offsets, taps and drags.
	 */
	private float mRatioH;

	/**
	 * One snowman sprite sheet per mood. Only the sheet of the current mood is loaded;
	 * UnloadAllTextures and the Load methods swap them together with the level textures.
	 */
	private MyPVRCCZTexture mSnowmanNight;
	private MyPVRCCZTexture mSnowmanDay;
	private MyPVRCCZTexture mSnowmanDawn;
	
	private MyPVRCCZTexture mTreeMiddleLights;
	private MyPVRCCZTexture mTextureLightHut;
	private MyPVRCCZTexture mTextureLightTree;
	/**
	 * Shared textures: these are loaded once by LoadCommon and are never unloaded by the mood
	 * switching.
	 */
	private MyPVRCCZTexture mTextureBackgrounds;

	/**
	 * Mood-specific textures. Each 235 texture supplies three 512×256 strips (very-front, ground,
	 * mountains) at y 0, 258 and 516, and each 4 texture supplies one 1024×512 front layer.
	 */
	private MyPVRCCZTexture mTextureNight235;
	private MyPVRCCZTexture mTextureNight4;
	private MyPVRCCZTexture mTextureDay235;
	private MyPVRCCZTexture mTextureDay4;
	private MyPVRCCZTexture mTextureDawn235;
	private MyPVRCCZTexture mTextureDawn4;
	
	private MyPVRCCZTexture mTextureTrees;
	private MyPVRCCZTexture mTextureMoonSunFogGlitterSnow;
	
	/**
	 * Per-mood tile lists. Every sprite that exists in a night, day and dawn variant is added to
	 * the matching list, and setGameTime makes only one list visible; all variants stay attached
	 * the whole time.
	 */
	private List<BaseSprite> mTilesNight = new ArrayList<BaseSprite>();
	private List<BaseSprite> mTilesDawn = new ArrayList<BaseSprite>();
	private List<BaseSprite> mTilesDay = new ArrayList<BaseSprite>();
	/**
	 * Tree lights, the middle lamp and the hut lights. ApplyPreferences retimes, stops and fades
	 * all of them together. They are in no tile list, so they stay visible in every mood.
	 */
	private List<AnimatedSprite> mLights = new ArrayList<AnimatedSprite>();
	/**
	 * Star sprites made by createGlitterSprite; setGameTime shows them only when night is
	 * selected.
	 */
	private List<BaseSprite> mStarGlitters = new ArrayList<BaseSprite>();
	/**
	 * Order matters because the touch handlers address snowmen by index: 0 night, 1 day and 2 dawn
	 * for the large ones; 3 night, 4 dawn and 5 day for the small ones.
	 */
	private List<AnimatedSprite> mSnowmans = new ArrayList<AnimatedSprite>();
	

	
	private Sprite mForeground;
	/**
	 * Last scaled pixel offset seen by onOffsetsChanged. Scroll entries move by the difference
	 * from this value, not by the absolute offset.
	 */
	private float mScrollOffset = 0;
	/**
	 * Two snow particle layers: onOffsetsChanged places mSnow at LAYER4 speed and mSnow2 at LAYER2
	 * speed, and preferences give mSnow 70 % of mSnow2's density.
	 */
	private SnowParticles mSnow;
	private SnowParticles mSnow2;
	private GlitterDrawnParticles mGlitter;
	private AnimatedSprite mMoon;
	private AnimatedSprite mSun;
	
	private EngineOptions.ScreenOrientation mScreenOrientation;
	

	/**
	 * Starting values only; ReadPreferences overwrites them from the stored settings.
	 */
	private float mSnowPercentage 		= 0.5f;
	private float mSnowTransparency 	= 0.7f;
	private float mBlinkspeedPercentage = 0.5f;
	private float mLightsPercentage 	= 1;
	private boolean mUseDayNightCycle 	= false;
	private boolean mBlinkingLights		= true;
	/**
	 * Hour of day as a float from 0 to 24, where 18.75 means 18:45. setGameTime maps it to a mood,
	 * and the default of 6 selects night.
	 */
	private float mGameTime			    = 6;
	
	private enum DayTime 
	{
		NONE,NIGHT,DAY,DAWN
	}
	
	/**
	 * Mood whose textures are currently loaded. It stays NONE until the first SetTimeIfNecessary
	 * call, and UnloadAllTextures does nothing for NONE.
	 */
	private DayTime dayTime					    = DayTime.NONE;

	ParallaxBackground parallaxBackground;
    private ParallaxForeground parallaxForeground;
    private ParallaxForeground parallaxVeryForeground;
    
    private AutoParallaxForeground autoParallaxForegroundFogOverlay;
    private AutoParallaxForeground autoParallaxForegroundCloudDayOverlay;
    private AutoParallaxForeground autoParallaxForegroundCloudDawnOverlay;

    /**
     * Frame tables for the snowman idle and wave animations; onLoadScene fills them before any
     * snowman animates.
     */
    private long[] waveFrameDurations;
    private long[] wave2FrameDurations;
    private int[] waveFrames;
    private long[] frameDurations;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public org.anddev.andengine.engine.Engine onLoadEngine() 
    {	
    	// Must exist before onLoadScene adds entries to it and before onOffsetsChanged iterates
    	// over it.
    	mScrollEntries = new ArrayList<ScrollEntry>();
        // Registered here and again in onResumeGame, after onPauseGame has removed it.
        mSharedPreferences = this.getSharedPreferences(LiveWallpaperTemplate.SHARED_PREFS_NAME, 0);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        WindowManager wm_ = (WindowManager) LiveWallpaperTemplate.this.getSystemService(Context.WINDOW_SERVICE);
        Display display_ = wm_.getDefaultDisplay();
        mDis_width = display_.getWidth();
        mDis_height= display_.getHeight();
        
        // mRatioH example: a display 800 pixels high gives 512 / 800 = 0.64 scene units per pixel.
        CAMERA_WIDTH = mDis_width; 
        mRatioH = CAMERA_HEIGHT/mDis_height;
        
        mContext = this.getApplicationContext();
        mWM = WallpaperManager.getInstance(mContext);
        // The camera keeps the display's aspect ratio at a fixed height of 512. A 480×800 portrait
        // display gives 480 × 0.64 = 307.2 units of width; an 800×480 landscape display gives 800
        // × 1.0667 ≈ 853 units.
        mCamera = new ScaleableCamera(0, 0, mDis_width*mRatioH, CAMERA_HEIGHT);
        mRand = new Random();
        
        // The engine caps updates and drawing at 27 frames per second, and the fill policy
        // stretches the camera over the whole surface.
        mEngine = new LimitedFPSEngine(new EngineOptions(true, this.mScreenOrientation,
                new FillResolutionPolicy(), this.mCamera), LiveWallpaperTemplate.MAX_FRAMERATE);
               
        
       return mEngine;
    }

    @Override
    public void onLoadResources() 
    {
    	
    	// Sets the bitmap asset path; the PVR textures below do not use it, because they read raw
    	// resources instead.
    	BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        try
        {
        	// Each texture is an anonymous subclass whose onGetInputStream opens one raw resource.
        	// AI_88 is used for the light overlays, RGB_565 for the opaque backgrounds and
        	// RGBA_8888 for everything else.
        	this.mTextureLightHut = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.AI_88,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.lights_hut);
        	    }
        	   };	 
        	this.mTextureLightTree = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.AI_88,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.lights_tree);
        	    }
        	   };	 
        	this.mTextureBackgrounds = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGB_565,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.backgrounds);
        	    }
        	   };
        	this.mTextureNight4 = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.level4night);
        	    }
        	   };
        	this.mTextureDay4 = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.level4day);
        	    }
        	   };
        	this.mTextureDawn4 = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.level4dawn);
        	    }
        	   };
        	this.mTextureNight235 = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.night_235);
        	    }
        	   };
        	this.mTextureDay235 = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.day_235);
        	    }
        	   };
        	this.mTextureDawn235 = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.dawn_235);
        	    }
        	   };
           	this.mTextureTrees = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.trees);
        	    }
        	   };
        	this.mTextureMoonSunFogGlitterSnow = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.rest);
        	    }
        	   };
        	this.mSnowmanNight = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.snowman_night);
        	    }
        	   };
        	this.mSnowmanDay = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.snowman_day);
        	    }
        	   };
        	this.mSnowmanDawn = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.snowman_dawn);
        	    }
        	   };
           	this.mTreeMiddleLights = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.AI_88,TextureOptions.REPEATING_BILINEAR){
        	    @Override
        	    protected InputStream onGetInputStream() throws IOException{
        	     return LiveWallpaperTemplate.this.getResources().openRawResource( R.raw.tree_middle_lights);
        	    }
        	   };	 
        	 

        	// Caching is requested for the shared textures here; the mood textures get the same
        	// flag inside LoadNight, LoadDay and LoadDawn, right before each load.
        	this.mTextureLightHut.TryToCache = true;
        	this.mTextureLightTree.TryToCache = true;
        	this.mTextureBackgrounds.TryToCache = true;
        	this.mTextureMoonSunFogGlitterSnow.TryToCache = true;
        	this.mTextureTrees.TryToCache = true;
        	this.mTreeMiddleLights.TryToCache = true;
        	
        			
        	// Shared textures are loaded first and then the night set, which matches the default
        	// mood. Day and dawn textures are loaded only when SetTimeIfNecessary switches to
        	// them.
        	LoadCommon();
        	LoadNight();

        }
       catch(IllegalArgumentException e){
        e.printStackTrace();
       }
       catch (IOException e) {
        e.printStackTrace();
       }
    	
    	// Created outside the try block, so the snow and glitter objects exist even when texture
    	// setup throws. The preference methods still null-check them, because they can run before
    	// this point.
    	mSnow = new SnowParticles();
    	mSnow2 = new SnowParticles();
    	mGlitter = new GlitterDrawnParticles();
    }

    @Override
    public Scene onLoadScene() 
    {
    	// Logs the frame rate through the engine's update loop.
    	this.mEngine.registerUpdateHandler(new FPSLogger());
    	this.mScene = new Scene();
     	
     	// Get the regions
        TextureRegion mTreesNight = TextureRegionFactory.extractFromTexture(mTextureTrees, 258, 0, 256, 512, true);
        // Three 256×512 tree strips sit side by side in one texture, one per mood.
        TextureRegion mTreesDay = TextureRegionFactory.extractFromTexture(mTextureTrees, 0, 0, 256, 512, true);
        TextureRegion mTreesDawn = TextureRegionFactory.extractFromTexture(mTextureTrees, 516, 0, 256, 512, true);
        
        TextureRegion fogRegion = TextureRegionFactory.extractFromTexture(this.mTextureMoonSunFogGlitterSnow, 1, 513, 251, 253, true);
        // Sun and moon are 2×1 tiled regions. Tile 0 is shown normally, tile 1 after a touch, and
        // the seven-second timer sets tile 0 again.
        TiledTextureRegion sunRegion  = new TiledTextureRegion(this.mTextureMoonSunFogGlitterSnow, 0, 258, 512, 256, 2, 1);
        TiledTextureRegion moonRegion  = new TiledTextureRegion(this.mTextureMoonSunFogGlitterSnow, 509, 258, 512, 256, 2, 1);
        
        TextureRegion starRegion = TextureRegionFactory.extractFromTexture(this.mTextureMoonSunFogGlitterSnow, 0, 768, 32, 32, true);
        
        TextureRegion cloudDayRegion = TextureRegionFactory.extractFromTexture(this.mTextureMoonSunFogGlitterSnow, 128, 0, 768, 128, true);
        TextureRegion cloudDawnRegion = TextureRegionFactory.extractFromTexture(this.mTextureMoonSunFogGlitterSnow, 128, 130, 768, 128, true);
        
        TextureRegion snowRegion = TextureRegionFactory.extractFromTexture(this.mTextureMoonSunFogGlitterSnow, 0, 802, 32, 32, true);

        // Three 512×256 sky backgrounds. addParallaxLayer scales each one by 2 to 1024×512, which
        // covers the full 512-unit camera height.
        TextureRegion layer0Night = TextureRegionFactory.extractFromTexture(this.mTextureBackgrounds, 0, 0, 512, 256, true);
        TextureRegion layer0Day = TextureRegionFactory.extractFromTexture(this.mTextureBackgrounds, 0, 258, 512, 256, true);
        TextureRegion layer0Dawn = TextureRegionFactory.extractFromTexture(this.mTextureBackgrounds, 0, 516, 512, 256, true);
        
        TextureRegion layer1NightMountains  = TextureRegionFactory.extractFromTexture(this.mTextureNight235, 0, 516, 512, 256, true);
        TextureRegion layer1DayMountains  = TextureRegionFactory.extractFromTexture(this.mTextureDay235, 0, 516, 512, 256, true);
        TextureRegion layer1DawnMountains  = TextureRegionFactory.extractFromTexture(this.mTextureDawn235, 0, 516, 512, 256, true);
        
        TextureRegion layer2NightGround = TextureRegionFactory.extractFromTexture(this.mTextureNight235, 0, 258, 512, 256, true);
        TextureRegion layer2DayGround = TextureRegionFactory.extractFromTexture(this.mTextureDay235, 0, 258, 512, 256, true);
        TextureRegion layer2DawnGround = TextureRegionFactory.extractFromTexture(this.mTextureDawn235, 0, 258, 512, 256, true);
        
        TextureRegion layer3NightFront = TextureRegionFactory.extractFromTexture(this.mTextureNight4, 0, 0, 1024, 512, true);
        TextureRegion layer3DayFront = TextureRegionFactory.extractFromTexture(this.mTextureDay4, 0, 0, 1024, 512, true);
        TextureRegion layer3DawnFront = TextureRegionFactory.extractFromTexture(this.mTextureDawn4, 0, 0, 1024, 512, true);
        
        TextureRegion layer4NightVeryFront = TextureRegionFactory.extractFromTexture(this.mTextureNight235, 0, 0, 512, 256, true);
        TextureRegion layer4DayVeryFront = TextureRegionFactory.extractFromTexture(this.mTextureDay235, 0, 0, 512, 256, true);
        TextureRegion layer4DawnVeryFront = TextureRegionFactory.extractFromTexture(this.mTextureDawn235, 0, 0, 512, 256, true);
        
        TiledTextureRegion regionLightsTree = new TiledTextureRegion(this.mTextureLightTree, 0, 0, 512, 512, 2, 1);
        TiledTextureRegion regionLightsTreeMiddle = new TiledTextureRegion(this.mTreeMiddleLights, 0, 0, 256, 256, 2, 1);
        
        TiledTextureRegion regionLightsHut = new TiledTextureRegion(this.mTextureLightHut, 0, 0, 1024, 256, 2, 1);
        
        TiledTextureRegion regionSnowmanNight = new TiledTextureRegion(this.mSnowmanNight, 0, 0, 1024, 1024, 8, 4);
        TiledTextureRegion regionSnowmanDay = new TiledTextureRegion(this.mSnowmanDay, 0, 0, 1024, 1024, 8, 4);
        TiledTextureRegion regionSnowmanDawn = new TiledTextureRegion(this.mSnowmanDawn, 0, 0, 1024, 1024, 8, 4);
        
        // The colour arguments of 0, 0, 0 give black behind the parallax layers.
        parallaxBackground = new ParallaxBackground(0, 0, 0);
		
		// All three mood variants go into the same background with z indices 1, 2 and 3; only the
		// tile-list visibility decides which one shows.
		BaseSprite layer = this.addParallaxLayer(parallaxBackground, layer0Night, 0, 0, LAYER0,2, 1);
		this.mTilesNight.add(layer);
		layer = this.addParallaxLayer(parallaxBackground, layer0Day, 0, 0, LAYER0, 2, 2);
		this.mTilesDay.add(layer);
		layer = this.addParallaxLayer(parallaxBackground, layer0Dawn, 0, 0, LAYER0, 2, 3);
		this.mTilesDawn.add(layer);
		
		this.mScene.setBackground(parallaxBackground);
		
        // Foreground container at z 8. It holds the mountains (LAYER0, speed 1.0), the ground
        // (LAYER2, speed 1.6) and the front layer (LAYER4, speed 2.2); the front layer uses scale
        // 1 because its region is already 1024×512.
        parallaxForeground = new ParallaxForeground(0, 0, 0);
        parallaxForeground.setPosition(0,0);
        parallaxForeground.setVisible(true);
        parallaxForeground.setZIndex(8);
        layer = this.addParallaxFrontLayer(parallaxForeground, layer1NightMountains, 0, 0, LAYER0,2, 8);
        this.mTilesNight.add(layer);
        layer = this.addParallaxFrontLayer(parallaxForeground, layer1DayMountains, 0, 0, LAYER0,2, 9);
        this.mTilesDay.add(layer);
        layer = this.addParallaxFrontLayer(parallaxForeground, layer1DawnMountains, 0, 0, LAYER0,2, 10);
        this.mTilesDawn.add(layer);
        
        layer = this.addParallaxFrontLayer(parallaxForeground, layer2NightGround, 0, 0, LAYER2,2, 12);
        this.mTilesNight.add(layer);
        layer = this.addParallaxFrontLayer(parallaxForeground, layer2DayGround, 0, 0, LAYER2,2, 13);
        this.mTilesDay.add(layer);
        layer = this.addParallaxFrontLayer(parallaxForeground, layer2DawnGround, 0, 0, LAYER2,2, 14);
        this.mTilesDawn.add(layer);

		layer = this.addParallaxFrontLayer(parallaxForeground, layer3NightFront, 0, 0, LAYER4,1, 16);
		this.mTilesNight.add(layer);
		layer = this.addParallaxFrontLayer(parallaxForeground, layer3DayFront, 0, 0, LAYER4,1, 17);
		this.mTilesDay.add(layer);
		layer = this.addParallaxFrontLayer(parallaxForeground, layer3DawnFront, 0, 0, LAYER4,1, 18);
		this.mTilesDawn.add(layer);
        
        this.mScene.attachChild(parallaxForeground);
        
        // Very-foreground container at z 210, so after sortChildren it draws above the trees (z 20
        // to 35) and the snowmen (z 36 to 38). It scrolls at LAYER5 speed, 2.5.
        this.parallaxVeryForeground = new ParallaxForeground(0,0,0);
        this.parallaxVeryForeground.setPosition(0,0);
        this.parallaxVeryForeground.setVisible(true);
        this.parallaxVeryForeground.setZIndex(210);
        layer = this.addParallaxFrontLayer(parallaxVeryForeground, layer4NightVeryFront, 0, 0, LAYER5,2, 40);
		this.mTilesNight.add(layer);
		layer = this.addParallaxFrontLayer(parallaxVeryForeground, layer4DayVeryFront, 0, 0, LAYER5,2, 41);
		this.mTilesDay.add(layer);
		layer = this.addParallaxFrontLayer(parallaxVeryForeground, layer4DawnVeryFront, 0, 0, LAYER5,2, 42);
		this.mTilesDawn.add(layer);
        this.mScene.attachChild(parallaxVeryForeground);
        
        // Fog sprite starting half-way down the 512-unit scene. Its alpha of 0.5 is replaced by
        // the fog-density preference in ApplyFogPreferences.
        mForeground = new Sprite(0, 0, fogRegion);
        mForeground.setPosition(0, 256);
        mForeground.setZIndex(300);
        mForeground.setAlpha(0.5f);        
		
        // Self-scrolling fog overlay, scaled by 2.3 and drawn at z 50. ApplyFogPreferences sets
        // its drift rate, and onOffsetsChanged also feeds it the home-screen offset.
        autoParallaxForegroundFogOverlay = new AutoParallaxForeground(0, 0, 0,5);
        autoParallaxForegroundFogOverlay.setPosition(0,0);
        autoParallaxForegroundFogOverlay.setVisible(true);
        autoParallaxForegroundFogOverlay.setZIndex(50);
        autoParallaxForegroundFogOverlay.setScale(2.3f);
        
		autoParallaxForegroundFogOverlay.attachParallaxEntity(new ParallaxForeground.ParallaxEntity(parallaxLayerSpeed(LAYER5), mForeground));
		this.mScene.attachChild(autoParallaxForegroundFogOverlay);

		
		// Each cloud is listed three times: in a tile list for visibility, as a scroll entry for
		// home-screen movement, and in the auto-parallax overlay below for drift.
		Sprite cloud = new Sprite(200, 0, cloudDayRegion);
		cloud.setZIndex(4);
		cloud.setAlpha(0.3f);		
		this.mTilesDay.add(cloud);
		this.mScrollEntries.add(new ScrollEntry(cloud,LAYER0));
		
		Sprite cloud2 = new Sprite(400, 30, cloudDayRegion);
		cloud2.setScale(0.7f);
		cloud2.setZIndex(5);
		cloud2.setAlpha(0.3f); 
		this.mTilesDay.add(cloud2);
		this.mScrollEntries.add(new ScrollEntry(cloud2,LAYER0));
		
		Sprite cloudDawn = new Sprite(300, 10, cloudDawnRegion);
		cloudDawn.setZIndex(4);
		cloudDawn.setAlpha(0.3f);		
		this.mTilesDawn.add(cloudDawn);
		this.mScrollEntries.add(new ScrollEntry(cloudDawn,LAYER0));
		
		Sprite cloud2Dawn = new Sprite(400, 20, cloudDawnRegion);
		cloud2Dawn.setScale(0.7f);
		cloud2Dawn.setAlpha(0.3f);
		cloud2Dawn.setZIndex(5);
		this.mTilesDawn.add(cloud2Dawn);
		this.mScrollEntries.add(new ScrollEntry(cloud2Dawn,LAYER0));
		
        // Day and dawn clouds both ride this one overlay at z 7; the tile-list visibility hides
        // the mood that is not active. The first cloud of each pair drifts at LAYER4 speed and the
        // second at LAYER3.
        autoParallaxForegroundCloudDawnOverlay = new AutoParallaxForeground(0, 0, 0,2);
        autoParallaxForegroundCloudDawnOverlay.setPosition(0,0);
        autoParallaxForegroundCloudDawnOverlay.setVisible(true);
        autoParallaxForegroundCloudDawnOverlay.setZIndex(7);
        autoParallaxForegroundCloudDawnOverlay.setScale(1.0f);
        autoParallaxForegroundCloudDawnOverlay.attachParallaxEntity(new ParallaxForeground.ParallaxEntity(parallaxLayerSpeed(LAYER4), cloud));
        autoParallaxForegroundCloudDawnOverlay.attachParallaxEntity(new ParallaxForeground.ParallaxEntity(parallaxLayerSpeed(LAYER4), cloudDawn));
        autoParallaxForegroundCloudDawnOverlay.attachParallaxEntity(new ParallaxForeground.ParallaxEntity(parallaxLayerSpeed(LAYER3), cloud2));
        autoParallaxForegroundCloudDawnOverlay.attachParallaxEntity(new ParallaxForeground.ParallaxEntity(parallaxLayerSpeed(LAYER3), cloud2Dawn));
        this.mScene.attachChild(autoParallaxForegroundCloudDawnOverlay);
        
	
        // Touching either the moon or the sun switches both of them to tile 1, and returning true
        // consumes the touch. The change lasts until the next timer tick, at most seven seconds
        // later.
        mMoon = new AnimatedSprite(400,0, moonRegion)
		{
		        @Override
		        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
		        {		        			        			        			        					        	
		        	mMoon.setCurrentTileIndex(1);
		        	mSun.setCurrentTileIndex(1);
		        	
	            	return true;
		        }
		};		
		
		mMoon.setZIndex(4);
        this.mScene.attachChild(mMoon);
		this.mTilesNight.add(mMoon);
		this.mScrollEntries.add(new ScrollEntry(mMoon,LAYER0));
 		mScene.registerTouchArea(mMoon);
 		
        mSun = new AnimatedSprite(400,0, sunRegion)
		{
		        @Override
		        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
		        {		        			        			        			        					        	
		        	mMoon.setCurrentTileIndex(1);
		        	mSun.setCurrentTileIndex(1);
		        	
	            	return true;
		        }
		};
		
        mSun.setZIndex(6);
		this.mScene.attachChild(mSun);
		this.mTilesDay.add(mSun);
		this.mScrollEntries.add(new ScrollEntry(mSun,LAYER0));
 		mScene.registerTouchArea(mSun);		

		// Each tree position gets a night, day and dawn sprite plus one light sprite, all with the
		// same phase offset so they sway in step. addAnimatedTreeToScene sets z 0, and the
		// setZIndex call right after it overrides that.
		Sprite spriteTree_ = new Sprite(847, -10, mTreesNight);		
		addAnimatedTreeToScene(spriteTree_, 414, 1000,LAYER4,0.9f,0.9f,0);
		spriteTree_.setZIndex(20);
		this.mTilesNight.add(spriteTree_);
		 
		spriteTree_ = new Sprite(847, -10, mTreesDay);		
		addAnimatedTreeToScene(spriteTree_, 414, 1000, LAYER4,0.9f,0.9f,0);
		spriteTree_.setZIndex(21);
		this.mTilesDay.add(spriteTree_);
		 
		spriteTree_ = new Sprite(847, -10, mTreesDawn);		
		addAnimatedTreeToScene(spriteTree_, 414, 1000, LAYER4,0.9f,0.9f,0);
		spriteTree_.setZIndex(22);
		this.mTilesDawn.add(spriteTree_);
		 
		// deepCopy gives each light sprite its own tiled region and therefore its own current
		// tile. The random frame time of 500 to 1999 ms puts the trees out of step with each other
		// until ApplyPreferences retimes them.
		AnimatedSprite lights_ = new AnimatedSprite(847, -10, regionLightsTree.deepCopy());		
		addAnimatedTreeToScene(lights_, 414, 1000, LAYER4,0.9f,0.9f,0);		
		lights_.animate(mRand.nextInt(1500)+500, true);
		lights_.setZIndex(23);
		mLights.add(lights_);				

		spriteTree_ = new Sprite(-30, 40, mTreesNight);		
		addAnimatedTreeToScene(spriteTree_, 414, 2000, LAYER4,TREE_SPEED,TREE_SPEED,0);		
		spriteTree_.setZIndex(24);
		this.mTilesNight.add(spriteTree_);
		
		spriteTree_ = new Sprite(-30, 40, mTreesDay);		
		addAnimatedTreeToScene(spriteTree_, 414, 2000, LAYER4,TREE_SPEED,TREE_SPEED,0);
		spriteTree_.setZIndex(25);
		this.mTilesDay.add(spriteTree_);
		
		spriteTree_ = new Sprite(-30, 40, mTreesDawn);		
		addAnimatedTreeToScene(spriteTree_, 414, 2000, LAYER4,TREE_SPEED,TREE_SPEED,0);
		spriteTree_.setZIndex(26);
		this.mTilesDawn.add(spriteTree_);
		
		lights_ = new AnimatedSprite(-30, 40, regionLightsTree.deepCopy());		
		addAnimatedTreeToScene(lights_, 414, 2000, LAYER4,TREE_SPEED,TREE_SPEED,0);		
		lights_.animate(mRand.nextInt(1500)+300, true);
		lights_.setZIndex(27);
		mLights.add(lights_);				
		
		spriteTree_ = new Sprite(-140, -40, mTreesNight);		
		addAnimatedTreeToScene(spriteTree_, 414, 3000, LAYER4,TREE_SPEED,TREE_SPEED,0);
		spriteTree_.setZIndex(28);
		this.mTilesNight.add(spriteTree_);
		
		spriteTree_ = new Sprite(-140, -40, mTreesDay);		
		addAnimatedTreeToScene(spriteTree_, 414, 3000, LAYER4,TREE_SPEED,TREE_SPEED,0);
		spriteTree_.setZIndex(29);
		this.mTilesDay.add(spriteTree_);
		
		spriteTree_ = new Sprite(-140, -40, mTreesDawn);		
		addAnimatedTreeToScene(spriteTree_, 414, 3000, LAYER4,TREE_SPEED,TREE_SPEED,0);
		spriteTree_.setZIndex(30);
		this.mTilesDawn.add(spriteTree_);
		
		lights_ = new AnimatedSprite(-140, -40, regionLightsTree.deepCopy());		
		addAnimatedTreeToScene(lights_, 414, 3000, LAYER4,TREE_SPEED,TREE_SPEED,0);		
		lights_.animate(mRand.nextInt(1500)+400, true);
		lights_.setZIndex(31);
		mLights.add(lights_);				
		
		spriteTree_ = new Sprite(950, -30, mTreesNight);		
		addAnimatedTreeToScene(spriteTree_, 414, 4000, LAYER4,1.1f,1.1f,0);
		spriteTree_.setZIndex(32);
		this.mTilesNight.add(spriteTree_);
				
		spriteTree_ = new Sprite(950, -30, mTreesDay);		
		addAnimatedTreeToScene(spriteTree_, 414, 4000, LAYER4,1.1f,1.1f,0);
		spriteTree_.setZIndex(33);
		this.mTilesDay.add(spriteTree_);
		
		spriteTree_ = new Sprite(950, -30, mTreesDawn);		
		addAnimatedTreeToScene(spriteTree_, 414, 4000, LAYER4,1.1f,1.1f,0);
		spriteTree_.setZIndex(34);
		this.mTilesDawn.add(spriteTree_);
		
		lights_ = new AnimatedSprite(950, -30, regionLightsTree.deepCopy());		
		addAnimatedTreeToScene(lights_, 414, 4000, LAYER4,1.1f,1.1f,0);		
		lights_.animate(mRand.nextInt(1500)+600, true);
		lights_.setZIndex(35);
		mLights.add(lights_);									

		// Middle lamp
		AnimatedSprite lights_3 = new AnimatedSprite(330, 138, regionLightsTreeMiddle);			
		lights_3.setZIndex(31);
		this.mScrollEntries.add(new ScrollEntry(lights_3,LAYER4));
		lights_3.animate(mRand.nextInt(1500)+500, true);	
		this.mScene.attachChild(lights_3);
		mLights.add(lights_3);
		
		// Framedurations for idle-animation.
        this.frameDurations = new long[17];
       
        // There is one duration per entry of waveFrames. Tile 16 is held for 2000 ms and the other
        // 16 tiles for 100 ms each, so one idle cycle lasts 2000 + 16 × 100 = 3600 ms.
        for(int i = 0; i < 17; i++) {
               this.frameDurations[i] = 100;
        }
		this.frameDurations[0] = 2000;							
        
        // Framedurations for is-waving-animation.    
        this.waveFrameDurations = new long[14];
        // There are 14 durations because the wave plays tiles 17 through 30 inclusive, which takes
        // 14 × 100 = 1400 ms.
        for(int i = 0; i < 14; i++) {
               this.waveFrameDurations[i] = 100;
        }
        
    	// Framedurations for idle-animation.
        this.wave2FrameDurations= new long[17];
       
        // Same idle frames, but the first tile is held for 4000 ms, giving 5600 ms per cycle. The
        // small snowmen use it, so they do not move in step with the large ones.
        for(int i = 0; i < 17; i++) {
               this.wave2FrameDurations[i] = 100;
        }
		this.wave2FrameDurations[0] = 4000;		
        
		// Tile indices are zero-based. The idle sequence therefore plays tiles 16 down to 0, and
		// tiles 17 to 30 of the 8×4 sheet are used only by the wave.
		this.waveFrames = new int[17];
        
		// create frames to go from frame 17 to 1 in the sprite sheet
        this.waveFrames[0]=16; this.waveFrames[1]=15; this.waveFrames[2]=14;
        this.waveFrames[3]=13; this.waveFrames[4]=12; this.waveFrames[5]=11;
        this.waveFrames[6]=10; this.waveFrames[7]=9 ; this.waveFrames[8]=8;
        this.waveFrames[9]=7 ; this.waveFrames[10]=6 ; this.waveFrames[11]=5;
        this.waveFrames[12]=4; this.waveFrames[13]=3; this.waveFrames[14]=2;
        this.waveFrames[15]=1; this.waveFrames[16]=0;
		
		// Snowman
		AnimatedSprite spriteSnowmanNight = new AnimatedSprite(600, 190, regionSnowmanNight.deepCopy())
		{
	        @Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
	        {
	        	// A touch makes all three large snowmen (indices 0 to 2) play the wave once, with
	        	// a loop count of 0. All mood variants animate, not only the visible one, so a
	        	// mood switch shows a snowman in the same phase.
	        	for (int i=0;i<3;i++)
	        	{
	        		IAnimationListener listener_ = new IAnimationListener()
			        {
	
	                @Override
	                public void onAnimationEnd(AnimatedSprite pAnimatedSprite) 
	                {	                
	                  	
	                	// Each large snowman that finishes restarts the endless idle loop on all
	                	// three, so the restart runs once per ending snowman. This relies on
	                	// mSnowmans holding the large snowmen at indices 0 to 2.
	                	mSnowmans.get(0).animate(frameDurations, waveFrames, -1);		                	
	                	mSnowmans.get(1).animate(frameDurations, waveFrames, -1);
	                	mSnowmans.get(2).animate(frameDurations, waveFrames, -1);	
	                }

		        	};
	        	
	        		mSnowmans.get(i).animate(waveFrameDurations,17,30,0,listener_);
	        	}
	        	
            	return true;
	        }
			};

		spriteSnowmanNight.setZIndex(36);
		// A loop count of -1 repeats the idle sequence without end until a touch replaces it with
		// the wave.
		spriteSnowmanNight.animate(frameDurations, waveFrames, -1);		
		this.mScene.attachChild(spriteSnowmanNight);					
		this.mScrollEntries.add(new ScrollEntry(spriteSnowmanNight,LAYER4));				
       	this.mTilesNight.add(spriteSnowmanNight);
		this.mSnowmans.add(spriteSnowmanNight);
		mScene.registerTouchArea(spriteSnowmanNight);
		
		
		// Snowman
		AnimatedSprite spriteSnowmanDay = new AnimatedSprite(600, 190, regionSnowmanDay.deepCopy())
		{
		        @Override
		        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
		        {
		        	for (int i=0;i<3;i++)
		        	{
		        		IAnimationListener listener_ = new IAnimationListener()
				        {
		
		                @Override
		                public void onAnimationEnd(AnimatedSprite pAnimatedSprite) 
		                {	                
		                  	
		                	mSnowmans.get(0).animate(frameDurations, waveFrames, -1);		                	
		                	mSnowmans.get(1).animate(frameDurations, waveFrames, -1);
		                	mSnowmans.get(2).animate(frameDurations, waveFrames, -1);	
		                }
	
			        	};
			        	
		        	mSnowmans.get(i).animate(waveFrameDurations,17,30,0,listener_);
			        	}
			        	
		            	return true;
		        }
			};
		spriteSnowmanDay.setZIndex(37);
		spriteSnowmanDay.animate(frameDurations, waveFrames, -1);		
		this.mScene.attachChild(spriteSnowmanDay);					
		this.mScrollEntries.add(new ScrollEntry(spriteSnowmanDay,LAYER4));				
		this.mTilesDay.add(spriteSnowmanDay);
		this.mSnowmans.add(spriteSnowmanDay);
		mScene.registerTouchArea(spriteSnowmanDay);	
		
		AnimatedSprite spriteSnowmanDawn = new AnimatedSprite(600, 190, regionSnowmanDawn.deepCopy())
		{
		        @Override
		        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
		        {
		        	for (int i=0;i<3;i++)
		        	{
		        		IAnimationListener listener_ = new IAnimationListener()
				        {
		
		                @Override
		                public void onAnimationEnd(AnimatedSprite pAnimatedSprite) 
		                {	                
		                  	
		                	mSnowmans.get(0).animate(frameDurations, waveFrames, -1);		                	
		                	mSnowmans.get(1).animate(frameDurations, waveFrames, -1);
		                	mSnowmans.get(2).animate(frameDurations, waveFrames, -1);
		                }
	
			        	};
			        	
		        	mSnowmans.get(i).animate(waveFrameDurations,17,30,0,listener_);
			        	}
			        	
		            	return true;
		        }
			};
		
		spriteSnowmanDawn.setZIndex(38);
		spriteSnowmanDawn.animate(frameDurations, waveFrames, -1);		
		this.mScene.attachChild(spriteSnowmanDawn);					
		this.mScrollEntries.add(new ScrollEntry(spriteSnowmanDawn,LAYER4));				
		this.mTilesDawn.add(spriteSnowmanDawn);
		this.mSnowmans.add(spriteSnowmanDawn);
		mScene.registerTouchArea(spriteSnowmanDawn);	
		
		AnimatedSprite spriteSnowmanNight2 = new AnimatedSprite(450, 240, regionSnowmanNight.deepCopy())
		{
	        @Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
	        {
	        	// Indices 3 up to mSnowmans.size() select the three small snowmen, which are added
	        	// after the large ones; after onLoadScene the size is 6.
	        	for (int i=3;i<mSnowmans.size();i++)
	        	{
	        		IAnimationListener listener_ = new IAnimationListener()
			        {
	
	                @Override
	                public void onAnimationEnd(AnimatedSprite pAnimatedSprite) 
	                {	                
	                  	
	                	// On the end of the wave, the small snowmen go back to the slower idle
	                	// table with its 4000 ms first frame.
	                	mSnowmans.get(3).animate(wave2FrameDurations, waveFrames, -1);		                	
	                	mSnowmans.get(4).animate(wave2FrameDurations, waveFrames, -1);
	                	mSnowmans.get(5).animate(wave2FrameDurations, waveFrames, -1);	
	                }

		        	};
	        	
	        		mSnowmans.get(i).animate(waveFrameDurations,17,30,0,listener_);
	        	}
	        	
            	return true;
	        }
			};

		spriteSnowmanNight2.setZIndex(36);
		// Small snowmen are drawn at 60 % size but share the z index, the touch behaviour and the
		// LAYER4 scroll speed of the large ones.
		spriteSnowmanNight2.setScale(0.6f);
		spriteSnowmanNight2.animate(wave2FrameDurations, waveFrames, -1);		
		this.mScene.attachChild(spriteSnowmanNight2);					
		this.mScrollEntries.add(new ScrollEntry(spriteSnowmanNight2,LAYER4));				
       	this.mTilesNight.add(spriteSnowmanNight2);
		this.mSnowmans.add(spriteSnowmanNight2);
		mScene.registerTouchArea(spriteSnowmanNight2);
		
		
		// Snowman
		AnimatedSprite spriteSnowmanDawn2 = new AnimatedSprite(450, 240, regionSnowmanDawn.deepCopy())
		{
		        @Override
		        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
		        {
		        	for (int i=3;i<mSnowmans.size();i++)
		        	{
		        		IAnimationListener listener_ = new IAnimationListener()
				        {
		
		                @Override
		                public void onAnimationEnd(AnimatedSprite pAnimatedSprite) 
		                {	                
		                  	
		                	mSnowmans.get(3).animate(wave2FrameDurations, waveFrames, -1);		                	
		                	mSnowmans.get(4).animate(wave2FrameDurations, waveFrames, -1);
		                	mSnowmans.get(5).animate(wave2FrameDurations, waveFrames, -1);	
		                }
	
			        	};
			        	
		        	mSnowmans.get(i).animate(waveFrameDurations,17,30,0,listener_);
			        	}
			        	
		            	return true;
		        }
			};
		spriteSnowmanDawn2.setZIndex(36);
		spriteSnowmanDawn2.setScale(0.6f);
		spriteSnowmanDawn2.animate(wave2FrameDurations, waveFrames, -1);		
		this.mScene.attachChild(spriteSnowmanDawn2);					
		this.mScrollEntries.add(new ScrollEntry(spriteSnowmanDawn2,LAYER4));				
		this.mTilesDawn.add(spriteSnowmanDawn2);
		this.mSnowmans.add(spriteSnowmanDawn2);
		mScene.registerTouchArea(spriteSnowmanDawn2);	
		
		AnimatedSprite spriteSnowmanDay2 = new AnimatedSprite(450, 240, regionSnowmanDay.deepCopy())
		{
		        @Override
		        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
		        {
		        	for (int i=3;i<mSnowmans.size();i++)
		        	{
		        		IAnimationListener listener_ = new IAnimationListener()
				        {
		
		                @Override
		                public void onAnimationEnd(AnimatedSprite pAnimatedSprite) 
		                {	                
		                  	
		                	mSnowmans.get(3).animate(wave2FrameDurations, waveFrames, -1);		                	
		                	mSnowmans.get(4).animate(wave2FrameDurations, waveFrames, -1);
		                	mSnowmans.get(5).animate(wave2FrameDurations, waveFrames, -1);	
		                }
	
			        	};
			        	
		        	mSnowmans.get(i).animate(waveFrameDurations,17,30,0,listener_);
			        	}
			        	
		            	return true;
		        }
			};
		
		spriteSnowmanDay2.setZIndex(36);
		spriteSnowmanDay2.setScale(0.6f);
		spriteSnowmanDay2.animate(wave2FrameDurations, waveFrames, -1);		
		this.mScene.attachChild(spriteSnowmanDay2);					
		this.mScrollEntries.add(new ScrollEntry(spriteSnowmanDay2,LAYER4));				
		this.mTilesDay.add(spriteSnowmanDay2);
		this.mSnowmans.add(spriteSnowmanDay2);
		mScene.registerTouchArea(spriteSnowmanDay2);
		
		// Hut lights
		AnimatedSprite lights_2 = new AnimatedSprite(75, 215, regionLightsHut);
		lights_2.animate(500+700, true);
		lights_2.setZIndex(18);
		this.mScene.attachChild(lights_2);							
		this.mScrollEntries.add(new ScrollEntry(lights_2,LAYER4));		
		mLights.add(lights_2);																		 
		
		 // Binds a touch to the area where it went down, so later move and up events of that
		 // pointer reach the same sprite.
		 mScene.setTouchAreaBindingEnabled(true);
				
		// Both snow layers use the same 32×32 region. mSnow2 is the one positioned at the slower
		// LAYER2 speed.
		this.mSnow.onLoadScene(this.mScene, snowRegion,1, 34, mCamera);
		this.mSnow2.onLoadScene(this.mScene, snowRegion,0.5f, 15, mCamera);
		this.mGlitter.onLoadScene(this.mScene, starRegion);
		this.mGlitter.Enable(false);
		this.mGlitter.SetZIndex(1000);
		
		// Sky stars use LAYER0 (speed 1.0); the ground glitters further down use LAYER6 (speed
		// 2.8), so they scroll faster than the front layer.
		createGlitterSprite(66,67,LAYER0,starRegion);
		createGlitterSprite(125,77,LAYER0,starRegion);
		createGlitterSprite(409,80,LAYER0,starRegion);
		createGlitterSprite(715,48,LAYER0,starRegion);
		createGlitterSprite(881,104,LAYER0,starRegion);
		createGlitterSprite(665,60,LAYER0,starRegion);
		
		createGlitterSprite(36,77,LAYER0,starRegion);
		createGlitterSprite(545,87,LAYER0,starRegion);
		createGlitterSprite(439,70,LAYER0,starRegion);
		createGlitterSprite(675,88,LAYER0,starRegion);
		createGlitterSprite(581,94,LAYER0,starRegion);
		createGlitterSprite(685,70,LAYER0,starRegion);
		createGlitterSprite(839,50,LAYER0,starRegion);
		createGlitterSprite(795,88,LAYER0,starRegion);
		createGlitterSprite(981,94,LAYER0,starRegion);
		createGlitterSprite(885,60,LAYER0,starRegion);
		
		createGlitterSprite(36,388,LAYER6,starRegion);
		createGlitterSprite(255,400,LAYER6,starRegion);
		createGlitterSprite(379,450,LAYER6,starRegion);
		createGlitterSprite(595,370,LAYER6,starRegion);
		createGlitterSprite(408,420,LAYER6,starRegion);
		createGlitterSprite(602,440,LAYER6,starRegion);
		createGlitterSprite(670,460,LAYER6,starRegion);
		
		createGlitterSprite(690,375,LAYER6,starRegion);
		createGlitterSprite(750,392,LAYER6,starRegion);
		createGlitterSprite(780,387,LAYER6,starRegion);
		createGlitterSprite(820,430,LAYER6,starRegion);
		createGlitterSprite(950,458,LAYER6,starRegion);
		

		// The timer callback uses mMoon and mSun, so it has to be registered after both exist.
		createSpriteSpawnTimeHandler();
		this.mScrollDetectorListener = this;
		
		this.mScene.setOnSceneTouchListener(this);
		// Applies the z indices set above; the order in which the children were attached no longer
		// matters after this.
		this.mScene.sortChildren();
		// The first call finds mGameTime at 6 and dayTime at NONE. It therefore selects NIGHT,
		// unloads nothing, runs LoadNight and shows only the night tiles.
		setGameTime();
		return mScene;
    }

    @Override
    public void onLoadComplete() 
    {
    	// Preferences are applied only once the scene exists, so the snow, fog and light objects
    	// they touch are all built.
    	this.ReadPreferences();
    }
    
    @Override
	protected void onTap(final int pX, final int pY) 
	{
		super.onTap(pX, pY);
		
		// Re-reads the display size on every tap, which also updates the mRatioH that onScroll
		// uses.
		WindowManager wm_ = (WindowManager) LiveWallpaperTemplate.this.getSystemService(Context.WINDOW_SERVICE);
        Display display_ = wm_.getDefaultDisplay();
        this.mDis_width = display_.getWidth();
        this.mDis_height= display_.getHeight();

        mRatioH = CAMERA_HEIGHT/mDis_height;

        // Converts the tap to scene units; on an 800-pixel-high display, a tap at (400, 600)
        // becomes (256, 384).
        float pX_ =  pX*mRatioH;
        float pY_ =  pY*mRatioH;    	
           	
    	this.mGlitter.OnTouch(pX_, pY_);
    }

	// ===========================================================
	// Methods
	// ===========================================================
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pSharedPrefs, String pKey) 
    {
   		// Every key change re-reads all settings, so the pKey argument is not needed.
   		ReadPreferences();
	}
	
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) 
    {    
    	// The offset is converted to scene units before super and all later uses. With mRatioH
    	// 0.64, -240 pixels becomes -153, because the int cast truncates toward zero.
    	xPixelOffset = (int) (xPixelOffset*this.mRatioH);

    	super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

    	// The parallax containers each receive the same absolute offset; each null check covers
    	// calls that arrive before onLoadScene has built them.
    	if(null != this.parallaxBackground)
    	{
    		this.parallaxBackground.setParallaxValue(xPixelOffset);
    	}
    	if(null != this.parallaxForeground)
    	{
    		this.parallaxForeground.setParallaxValue(xPixelOffset);
    	}
      	if(null != this.parallaxVeryForeground)
      	{
      	    this.parallaxVeryForeground.setParallaxValue(xPixelOffset);
      	}
    	    	
    	if(null != this.autoParallaxForegroundFogOverlay)
    	{
    	    this.autoParallaxForegroundFogOverlay.setParallaxValue(xPixelOffset);
    	}

    	// Scroll entries move by the change since the last call. Going from 0 to -64 gives a diff
    	// of -64, so a LAYER4 entry moves 2.2 × -64 = -140.8 units and a LAYER0 entry moves -64.
    	float diff = xPixelOffset-this.mScrollOffset;
    	
    	this.mScrollOffset = xPixelOffset;
    	
    	for(int i = 0; i < this.mScrollEntries.size() ; i++)
    	{
    		final ScrollEntry e = this.mScrollEntries.get(i);
    		float pX = e.GetSprite().getX();
    		// Each entry keeps its y and adds speed × diff to its current x, so any error in x
    		// accumulates instead of being reset from the offset.
    		e.GetSprite().setPosition(pX + this.parallaxLayerSpeed((int)(e.GetDepth()))*diff, e.GetSprite().getY());	    		
    	}    	
    	
    	// Particles, unlike the scroll entries, get an absolute position of speed × offset: an
    	// offset of -64 puts mSnow2 at 1.6 × -64 = -102.4.
    	if(null != this.mSnow2)
    	{
    		this.mSnow2.SetPosition(this.parallaxLayerSpeed(LAYER2) * xPixelOffset);    	    	
    	}
    	if(null != this.mSnow)
    	{
    		this.mSnow.SetPosition(this.parallaxLayerSpeed(LAYER4) * xPixelOffset);
    	}
    	if(null != this.mGlitter)
    	{
    		this.mGlitter.SetPosition(this.parallaxLayerSpeed(LAYER4) * xPixelOffset);
    	}
    }



    @Override
	public void onUnloadResources() 
	{
	}

	@Override
	public void onPauseGame() 
	{
		// Stops updates and preference callbacks while the wallpaper is hidden; onResumeGame
		// restores both and applies what changed meanwhile.
		mEngine.stop();
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResumeGame() 
	{
		this.ReadPreferences();
		mEngine.start();
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
	       super.onConfigurationChanged(newConfig);
	       
	       WindowManager wm_ = (WindowManager) LiveWallpaperTemplate.this.getSystemService(Context.WINDOW_SERVICE);
	        Display display_ = wm_.getDefaultDisplay();
			
			this.mDis_width = display_.getWidth();
	        this.mDis_height= display_.getHeight();
	        // The ratio is recomputed because rotation swaps the display width and height while
	        // the scene height stays 512.
	        this.mRatioH = CAMERA_HEIGHT/mDis_height;
	        
	        
	    	this.mContext = this.getApplicationContext();
	    	this.mWM = WallpaperManager.getInstance(mContext);
	       
	       if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	       {
	           // Width follows the new aspect ratio at the fixed height; a rotation to an 800×480
	           // display gives 800 × 512 / 480 ≈ 853 units of width.
	           this.mCamera.setCameraWidthHeight(mDis_width*mRatioH, CAMERA_HEIGHT);
	       }
	       else
	       {
	           this.mCamera.setCameraWidthHeight(mDis_width*mRatioH, CAMERA_HEIGHT);		      
	       }
	       
	       // Snow is recentred on the camera; the next onOffsetsChanged replaces this with its
	       // offset-based position.
	       this.mSnow2.SetPosition(this.mCamera.getCenterX());
	       this.mSnow.SetPosition(this.mCamera.getCenterX());
    }	
    
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) 
	{


		// Returning false leaves the scene-level touch unhandled; sprites react through their own
		// onAreaTouched overrides instead.
		return false;
	}
	
    private void ReadPreferences()
    {
    	// Sliders are stored as integers from 0 to 100 and turned into fractions here; the default
    	// snow density of 25 becomes 0.25.
    	float snowPercentage_ = (mSharedPreferences.getInt("livewallpaper_snow_density", 25)/100.0f);
    	float snowTransparency_ = (mSharedPreferences.getInt("livewallpaper_snow_transparency", 70)/100.0f);
      	float lights_ = (mSharedPreferences.getInt("livewallpaper_lights", 100)/100.0f);
      	float blinkSpeed_ = (mSharedPreferences.getInt("livewallpaper_blinkspeed", 50)/100.0f);
        boolean timeDayNight_ = (mSharedPreferences.getBoolean("livewallpaper_automatic_day_night", false));
        
        boolean bTumbling = (mSharedPreferences.getBoolean("livewallpaper_snow_tumbling", false));
        float snowTurbulence = (mSharedPreferences.getInt("livewallpaper_snow_turbulence", 40)/100.0f);
        float snowSpeed_ = (mSharedPreferences.getInt("livewallpaper_snow_speed", 10)/100.0f);
        
        float fogSpeed_ = (mSharedPreferences.getInt("livewallpaper_fog_speed", 10)/100.0f);
        float fogDensity_ = (mSharedPreferences.getInt("livewallpaper_fog_density", 50)/100.0f);
        
        // A mood string other than night, day or dawn leaves tempDayTime at the current mood, so
        // nothing is switched.
        String moodString = mSharedPreferences.getString("livewallpaper_mood", "night");
    	DayTime tempDayTime = this.dayTime;
        
        // Set day/night.
        if(moodString.equals("night"))
        {
        	tempDayTime = DayTime.NIGHT;        	            		
        }
        else if(moodString.equals("day"))
        {
    		tempDayTime = DayTime.DAY;    		
        }
        else if(moodString.equals("dawn"))
        {
    		tempDayTime = DayTime.DAWN;    		
        }
                                      
		// The mood is applied first because it sets mGameTime, which ApplyPreferences passes on
		// and setGameTime reads at the end.
		SetTimeIfNecessary(this.dayTime,tempDayTime);
		this.ApplyFogPreferences(fogSpeed_,fogDensity_);
    	this.ApplySnowPreferences(bTumbling,snowTurbulence,snowSpeed_);
    	this.ApplyPreferences(snowPercentage_,snowTransparency_,lights_,timeDayNight_,this.mGameTime,blinkSpeed_);
    }
    
	private void SetTimeIfNecessary(final DayTime currentTime, final DayTime newTime) 
	{
		// Logs every call, including calls where the mood does not change.
		android.util.Log.d("GLThread", "Calling SetTimeIfNecessary: " + currentTime + "/" + newTime);
		// dayTime is set before the branches, so a newTime of NONE leaves it at NONE and loads
		// nothing.
		dayTime = newTime;		
							
		if (newTime == DayTime.NIGHT)
		{
			// Hour 0 lies inside setGameTime's night range, so a later setGameTime keeps night.
			this.mGameTime = 0.0f;
	        dayTime = DayTime.NIGHT;
	        // Textures are swapped only on a real change. The old mood is unloaded before the new
	        // one loads, so only one mood set is resident at a time.
	        if(dayTime != currentTime)
	        {
	        	android.util.Log.d("GLThread", "Loading Night");
	        	UnloadAllTextures(currentTime);
	        	LoadNight();	        	        
	        }	        
		}
		else if (newTime == DayTime.DAY)
		{
	        // Hour 12 lies inside the day range of 7.5 to 18.5.
	        this.mGameTime = 12.0f;
	        dayTime = DayTime.DAY;
	        if(dayTime != currentTime)
	        {
	        	android.util.Log.d("GLThread", "Loading Day");
	        	UnloadAllTextures(currentTime);
	        	LoadDay();	        	        
	        }	        
		}
		else if (newTime == DayTime.DAWN)
		{
			// Hour 19 lies inside the narrow dawn range of 18.5 to 19.5.
			this.mGameTime = 19.0f;
	        dayTime = DayTime.DAWN;
	        if(dayTime != currentTime)
	        {
	        	android.util.Log.d("GLThread", "Calling Loading Dawn");
	        	UnloadAllTextures(currentTime);
	 	        LoadDawn();	        	        
	        }	        
		}
	}

	private void ApplyFogPreferences(float fogSpeed_, float fogDensity_) 
	{		
	    // Only the overlay is null-checked, and mForeground is created just before it in
	    // onLoadScene.
	    if(null != this.autoParallaxForegroundFogOverlay)
	    {
	    	// The drift rate scales with the slider; the default of 10 gives 0.1, or 1.0 per
	    	// second.
	    	this.autoParallaxForegroundFogOverlay.setParallaxChangePerSecond(10.0f*fogSpeed_);
	    	// Fog opacity comes straight from the density slider, so the default of 50 gives alpha
	    	// 0.5.
	    	this.mForeground.setAlpha(fogDensity_);
	    }      
	}

	private void ApplySnowPreferences(boolean bTumbling,float turbulence,float speed) 
	{
	    if(null != this.mSnow && null != this.mSnow2)
	    {
	    	// Both snow layers receive identical speed, turbulence and tumbling settings; only
	    	// their density and parallax speed differ.
	    	this.mSnow.SetSpeed(speed);
	    	this.mSnow.SetTurbulence(turbulence);
	    	this.mSnow.EnableTumbling(bTumbling);
	    	this.mSnow2.SetSpeed(speed);
	    	this.mSnow2.SetTurbulence(turbulence);
	    	this.mSnow2.EnableTumbling(bTumbling);
	    }
	}

	private void ApplyPreferences(float snowPercentage,float snowTransparency,float lights,boolean timeBasedAnimation,float gameTime,float blinkSpeedPercentage)
    {
        if(null != this.mSnow && null != this.mSnow2)
        {
            this.mSnowPercentage = snowPercentage;
            // A density slider at 0 disables both layers. Otherwise a value such as 0.25 gives
            // mSnow 0.175 and mSnow2 0.25.
            if(this.mSnowPercentage<0.01)
            {
            	this.mSnow.Enable(false);
            	this.mSnow2.Enable(false);
            }
            else
            {
                this.mSnow.Enable(true);
                this.mSnow.SetDensity((this.mSnowPercentage*0.7f));
                this.mSnow2.Enable(true);
                this.mSnow2.SetDensity(this.mSnowPercentage);
            }	
            this.mSnowTransparency = snowTransparency;
            // The same transparency applies to both snow layers.
            this.mSnow.SetAlpha(snowTransparency);
        	this.mSnow2.SetAlpha(snowTransparency);
        }
        
    	this.mBlinkspeedPercentage = blinkSpeedPercentage;
    	// Maps the slider so that faster means shorter frames. At 0.5 the factor is 0.75, so a
    	// random base of 500 to 1999 ms becomes 375 to 1499 ms; at 1.0 the factor is 0.25.
    	float blinkSpeedPerc_ = (1-blinkSpeedPercentage)+0.25f;    	
    	
    	// A blink speed below 0.05 (slider 0 to 4) stops every light on whatever frame it
    	// currently shows.
    	if(this.mBlinkspeedPercentage<0.05f)
    	{
    		for (int i=0;i<this.mLights.size();i++)
    	    {
    			this.mLights.get(i).stopAnimation();    	        
    	    }    		
    	}
    	else
    	{
    		for (int i=0;i<this.mLights.size();i++)
    	    {
    			// Each light draws a new random base, so the lights stay out of step after every
    			// preference change.
    			int d_ = (int)((mRand.nextInt(1500)+500)*blinkSpeedPerc_);
    			AnimatedSprite lightSprite_ = this.mLights.get(i); 
    			lightSprite_.animate(d_);    	        
    	    }
    	}
    	
        this.mUseDayNightCycle = timeBasedAnimation;
        this.mLightsPercentage = lights;
        
        // Set light transparency
        for (int i=0;i<this.mLights.size();i++)
        {
        	// The lights slider sets the opacity of every light sprite, so 0 hides them without
        	// stopping their animation.
        	this.mLights.get(i).setAlpha(lights);
        }
        
        // Reapplies the mood visibility for the mGameTime that ReadPreferences has just set.
        this.setGameTime();
    }
    
    /**
     * Maps mGameTime (hours, 0 to 24) to a mood, lets SetTimeIfNecessary swap textures, then shows
     * only the tile list of that mood. All night, day and dawn sprites stay attached to the scene;
     * visibility alone picks the mood.
     */
    private void setGameTime()
    {
    	android.util.Log.d("GLThread", "SetGameTime! " + mGameTime + "/" + this.dayTime);
    	
    	// Each weight ends at 0 or 1, and the 0.5 threshold below turns it into visibility. A
    	// clock time of 18:45 gives 18.75 and selects dawn, while 20:00 gives 20.0 and falls
    	// through to night.
    	float weightNight = 0;
    	float weightDay = 0;
    	float weightDawn = 0;
		
		DayTime currentTime_ = this.dayTime;
    	DayTime newTime_ = currentTime_;
    	
        // 0 - 7.5 => 7.5 - 18.5 => 18.5 - 19.5 => 19.5 - 0
        
        if(this.mGameTime<7.5f)
    	{    
        	// Night
    		newTime_ = DayTime.NIGHT;
    		weightNight = 1;
    	}
        else if(this.mGameTime<18.5f)
        {    
        	// Day
    		newTime_ = DayTime.DAY;
    		weightDay = 1;
    	}
        else if(this.mGameTime<19.5f)
        {    
        	// Dawn
        	newTime_ = DayTime.DAWN;
        	weightDawn = 1;    	
        }
    	else
    	{
    		newTime_ = DayTime.NIGHT;
    		weightNight = 1;
    	}           
        
        // SetTimeIfNecessary overwrites mGameTime with the mood's fixed hour (0, 12 or 19). Each
        // of these falls back into the same range below, so a repeated call keeps the mood. With
        // the day/night cycle on, the timer rewrites mGameTime from the clock every 7 seconds.
        SetTimeIfNecessary(currentTime_,newTime_);
        
    	// Set Night objects
    	for(int i = 0; i<this.mTilesNight.size(); i++)
    	{
    		BaseSprite s = this.mTilesNight.get(i);
    		s.setVisible(weightNight>0.5f);
    	}                                
    	
    	// Set Day objects
    	for(int i = 0; i<this.mTilesDay.size(); i++)
    	{
    		BaseSprite s = this.mTilesDay.get(i);
    		s.setVisible(weightDay>0.5f);
    	}

    	// Set Dawn objects
    	for(int i = 0; i<this.mTilesDawn.size(); i++)
    	{
    		BaseSprite s = this.mTilesDawn.get(i);
    		s.setVisible(weightDawn>0.5f);
    	}
    	
    	boolean visibility_ = true;    	
    	// Star glitters appear only when neither day nor dawn is selected, that is at night.
    	if (weightDawn>0.2f||weightDay>0.2f) visibility_ = false;
    		
    	// All the glitters
   		for(int i = 0; i<this.mStarGlitters.size(); i++)
   		{
    		BaseSprite s = this.mStarGlitters.get(i);
    		s.setVisible(visibility_);
    	}
    		

    }
    
	private void UnloadAllTextures(DayTime currentTime)
	{
		// Drops the buffers of the given mood's three textures, then removes them from the texture
		// manager; for NONE it does nothing.
		if (currentTime == DayTime.NIGHT)
		{
	    	this.mTextureNight235.DropBuffer();
	    	this.mTextureNight4.DropBuffer();
	    	this.mSnowmanNight.DropBuffer();
	        this.mEngine.getTextureManager().unloadTextures(this.mTextureNight235,this.mTextureNight4,this.mSnowmanNight);
		}
	    else if (currentTime == DayTime.DAWN)
	    {
	    	this.mTextureDawn235.DropBuffer();
	    	this.mTextureDawn4.DropBuffer();
	    	this.mSnowmanDawn.DropBuffer();
	        this.mEngine.getTextureManager().unloadTextures(this.mTextureDawn235,this.mTextureDawn4,this.mSnowmanDawn);
	    }
	    else if (currentTime == DayTime.DAY)
	    {
	    	this.mTextureDay235.DropBuffer();
	    	this.mTextureDay4.DropBuffer();
	    	this.mSnowmanDay.DropBuffer();
	        this.mEngine.getTextureManager().unloadTextures(this.mTextureDay235,this.mTextureDay4,this.mSnowmanDay);
	    }						
	}
	
	private void LoadCommon()
	{
        // Runs once, from onLoadResources; the textures loaded here are never passed to
        // UnloadAllTextures.
        this.mEngine.getTextureManager().loadTextures(this.mTextureBackgrounds,this.mTextureMoonSunFogGlitterSnow,this.mTextureTrees,this.mTextureLightHut,this.mTextureLightTree,this.mTreeMiddleLights);
	}
	
	private void LoadNight()
	{
    	// The cache flag is set again right before every load of the night set; the same pattern
    	// repeats for day and dawn.
    	this.mTextureNight235.TryToCache = true;
    	this.mTextureNight4.TryToCache = true;
    	this.mSnowmanNight.TryToCache = true;
        this.mEngine.getTextureManager().loadTextures(this.mTextureNight235,this.mTextureNight4,this.mSnowmanNight);
	}	
	
	private void LoadDay()
	{
    	this.mTextureDay235.TryToCache = true;
    	this.mTextureDay4.TryToCache = true;
    	this.mSnowmanDay.TryToCache = true;
        this.mEngine.getTextureManager().loadTextures(this.mTextureDay235,this.mTextureDay4,this.mSnowmanDay);
	}
	
	private void LoadDawn()
	{
    	this.mTextureDawn235.TryToCache = true;
    	this.mTextureDawn4.TryToCache = true;
    	this.mSnowmanDawn.TryToCache = true;
        this.mEngine.getTextureManager().loadTextures(this.mTextureDawn235,this.mTextureDawn4,this.mSnowmanDawn);
	}
	
    // Drops the cached buffers of all day, night and dawn textures.
    @Override
    public void onLowMemory()
    {
    	// Shared textures are left as they are, and no texture is unloaded from the texture
    	// manager here.
    	this.mTextureDay235.DropBuffer();
    	this.mTextureDay4.DropBuffer();
    	this.mSnowmanDay.DropBuffer();
    	
    	this.mTextureNight235.DropBuffer();
    	this.mTextureNight4.DropBuffer();
    	this.mSnowmanNight.DropBuffer();
    	
    	this.mTextureDawn235.DropBuffer();
    	this.mTextureDawn4.DropBuffer();
    	this.mSnowmanDawn.DropBuffer();
    }

	private BaseSprite addParallaxLayer(ParallaxBackground parallaxBackground, TextureRegion parallaxLayer, int posX, int posY, int parallaxLayerNr, float scale, int zIndex) 
    {		
		Sprite parallaxLayerSprite = new Sprite(posX, posY, parallaxLayer);
		// The sprite is sized to region × scale, so a 512×256 region with scale 2 covers 1024×512.
		parallaxLayerSprite.setSize(parallaxLayer.getWidth() * scale, parallaxLayer.getHeight() * scale);
		parallaxLayerSprite.setZIndex(zIndex);
		// The layer index becomes the entity's parallax factor, for example 1.0 for LAYER0.
		parallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(parallaxLayerSpeed(parallaxLayerNr), parallaxLayerSprite));
		
		return parallaxLayerSprite;
	}

    private BaseSprite addParallaxFrontLayer(ParallaxForeground parallaxForeground, TextureRegion parallaxLayer, int posX, int posY, int parallaxLayerNr, float scale, int zIndex) 
    {			
		Sprite parallaxLayerSprite = new Sprite(posX, posY, parallaxLayer);
		parallaxLayerSprite.setSize(parallaxLayer.getWidth() * scale, parallaxLayer.getHeight() * scale);
		parallaxLayerSprite.setZIndex(zIndex);
		parallaxForeground.attachParallaxEntity(new ParallaxForeground.ParallaxEntity(parallaxLayerSpeed(parallaxLayerNr), parallaxLayerSprite));
		return parallaxLayerSprite;
	}

	
	private float parallaxLayerSpeed(final int pLayer) 
	{
		// The speed grows linearly with depth: LAYER3 gives 1.9 and LAYER5 gives 2.5.
		return(1+(PARALLAX_SPEED_DELTA * pLayer));
	}
		
	private AnimatedSprite makeAnimatedSprite(TiledTextureRegion textureRegion, int initX, int initY) 
	{
		AnimatedSprite sprite = new AnimatedSprite(initX, initY, textureRegion)
		{
	        @Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
	        {
	       	
            	return true;
	        }
		};
		
		sprite.setScaleCenter(0, 0);
		
		return sprite;
	}
	
	private void addAnimatedTreeToScene(Sprite sprite_, float CENTER_Y_POSITION, int animationPhaseOffset,int zlayer,float scaleX_,float scaleY_,int zIndex)
	{
		sprite_.setScale(scaleX_, scaleY_);
		sprite_.setZIndex(zIndex);
		// The pivot is placed at 414 scaled by the sprite's y scale: 372.6 for the 0.9 trees and
		// 496.8 for the 1.2 trees.
		sprite_.setRotationCenterY(sprite_.getScaleY()*CENTER_Y_POSITION); 
		sprite_.registerEntityModifier(new SinModifier(TREE_NEIGUNG, TREE_SPEED, animationPhaseOffset));
		
		mScene.attachChild(sprite_);
		
		// Registers the sprite as a scroll entry at the given depth, so it scrolls at that depth's
		// speed in onOffsetsChanged.
		mScrollEntries.add(new ScrollEntry(sprite_,zlayer));				
	}
	
	/**
	 * Same steps as the Sprite overload, for the animated light sprites that sway with each tree.
	 */
	private void addAnimatedTreeToScene(AnimatedSprite sprite_, float CENTER_Y_POSITION, int animationPhaseOffset,int zlayer,float scaleX_,float scaleY_,int zIndex)
	{
		sprite_.setScale(scaleX_, scaleY_);
		sprite_.setZIndex(zIndex);
		sprite_.setRotationCenterY(sprite_.getScaleY()*CENTER_Y_POSITION); 
		sprite_.registerEntityModifier(new SinModifier(TREE_NEIGUNG, TREE_SPEED, animationPhaseOffset));
		
		mScene.attachChild(sprite_);
		
		mScrollEntries.add(new ScrollEntry(sprite_,zlayer));				
	}
	
	// Periodically resets the moon and sun tiles and, if enabled, follows the clock for the day/night cycle.
    private void createSpriteSpawnTimeHandler()
	{
        float mEffectSpawnDelay = 7.0f;
        
		// The second argument, true, makes the timer repeat every 7 seconds instead of firing
		// once.
		TimerHandler spriteTimerHandler = new TimerHandler(mEffectSpawnDelay, true,  new ITimerCallback()
		{
			
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) 
			{				
				mMoon.setCurrentTileIndex(0);
				mSun.setCurrentTileIndex(0);
				
				if (mUseDayNightCycle)
				{
					Date dt= new Date();
					// Uses the device's local time: 14:30 gives mGameTime 14.5, which selects day.
					float hours=dt.getHours();
					float minutes=dt.getMinutes();
					mGameTime = minutes/60+hours;
					setGameTime();					
				}
			}
		});

		
		getEngine().registerUpdateHandler(spriteTimerHandler);		
	}

    private void createGlitterSprite(float px,float py,int layer,TextureRegion starRegion)
    {
    	// The random scale lies in [0.5, 1.3), and it is applied before the rotation centre so the
    	// centre matches the scaled size.
    	float scale_ = mRand.nextFloat()*0.8f+0.5f;
    	Sprite msprite = new Sprite(px,py, starRegion);
		msprite.setScale(scale_);
		msprite.setRotationCenter(msprite.getWidthScaled() /2, msprite.getHeightScaled() / 2);
		msprite.setZIndex(7);
		mScene.attachChild(msprite);
		
		// Standard alpha blending, so the fading alpha modifiers below control how visible each
		// star is.
		msprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);		
		
		// The rotation runs once every 10 to 12 seconds. In parallel the alpha fades in to 0.7
		// over 1 s, out over 1 s, then stays at 0 for 4 to 8 s, for a cycle of 6 to 10 s.
		msprite.registerEntityModifier(new ParallelEntityModifier(
									   new LoopEntityModifier(new RotationAtModifier(mRand.nextFloat()*2+10, 0, 360,msprite.getWidthScaled() / 2,msprite.getHeightScaled() / 2)), 									 
				 					   new LoopEntityModifier(new SequenceEntityModifier(
				 							new AlphaModifier(1f, 0, 0.7f), 
											new AlphaModifier(1f, 0.7f, 0), 
											new AlphaModifier(4+mRand.nextFloat()*4f, 0, 0)))));
		
		
		mStarGlitters.add(msprite);
		this.mScrollEntries.add(new ScrollEntry(msprite,layer));        
    }

	/**
	  * Detaches the given sprite from the scene on the update thread and removes it through the iterator.
	  *
	  * @param _sprite The sprite to detach.
	  * @param it The iterator over the list that holds the sprite.
	  */
  public void removeSprite(final AnimatedSprite _sprite, final Iterator<AnimatedSprite> it) 
  {    
    // The detach is deferred to the update thread, so it cannot change the scene's child list
    // while a frame is being updated.
    this.mEngine.runOnUpdateThread(new Runnable() {
        @Override
        public void run() {
        	mScene.detachChild(_sprite);
        }
    });
    // Removal from the list happens right away on the calling thread, so the caller must have just
    // received _sprite from it.next().
    it.remove();
  }  
      
    @Override
    public void onScroll(final MotionEvent motionEvent, final float distanceX, final float distanceY) 
    {
    	// Uses mRatioH as last set by onLoadEngine, onTap or onConfigurationChanged.
    	float pX_ =  motionEvent.getX()*mRatioH;
    	// Drag positions use the same scaling as taps; on an 800-pixel-high display, y = 500
    	// becomes 320.
    	float pY_ =  motionEvent.getY()*mRatioH;
           	
    	this.mGlitter.OnTouch(pX_, pY_);    	
    }

	@Override
	public void onTouchEvent(MotionEvent event) {
    	// Only reads the action; the value is not used.
    	event.getAction();
	}

}

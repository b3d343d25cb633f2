/*
 * Renders a 3D slideshow in which pictures from a playlist are thrown as boxes onto a textured
 * table. A physics manager simulates the pictures, and a camera circles the table to view them.
 * LoadPreferences fills the settings, LoadAllNonOpenGLAssets decodes bitmaps and builds
 * client-side buffers, and LoadAllOpenGLAssets turns them into textures, shaders, a camera, the
 * table and a fresh physics world; onSurfaceChanged rebuilds the playlist and its preloader
 * thread. Each RenderScene call, holding the object's lock, applies any pending restored state,
 * steps physics, copies physics transforms onto the render models, throws new pictures, and draws
 * the pictures, the table and a fake shadow. It can draw through an offscreen framebuffer that is
 * blitted to screen and fed to the recorder, and it retires old pictures that have left the view.
 */
package nils.slideshow5000;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

import nils.com.slideshowtoolkit5000.BaseRenderer;
import nils.com.slideshowtoolkit5000.GameRecorder;
import nils.com.slideshowtoolkit5000.PicturePlaylist;
import nils.com.slideshowtoolkit5000.SlideShowBaseApplication;
import nils.com.slideshowtoolkit5000.SlideshowBaseActivity;
import nils.com.slideshowtoolkit5000.TextureLoader;
import nils.engine5000.BaseModel;
import nils.engine5000.Camera;
import nils.engine5000.CombinedModel;
import nils.engine5000.FrameBuffer;
import nils.engine5000.OpenGLhelper;
import nils.engine5000.PhysicsManager;
import nils.engine5000.PointLight;
import nils.engine5000.Shader;
import nils.engine5000.Texture;

/**
 * Extends BaseRenderer by overriding its preference, asset load and free, render, touch and
 * instance-state hooks. Every picture on the table is a PictureListEntry that pairs a render model
 * with a thicker physics model and a rigid-body handle.
 */
public class SlideShowRenderer extends BaseRenderer {
	
	/**
	 * Passed to the playlist and to the custom background loader; set when pictureBitDephtPref is
	 * "0".
	 */
	protected boolean m_b16BitsPictures=false;
	/**
	 * Selects RGB_565 or ARGB_4444 bitmap configs instead of ARGB_8888, and the format of the
	 * offscreen framebuffer.
	 */
	protected boolean m_b16BitsRenderer=false;
	protected boolean m_bRenderShadow=true;
	/**
	 * When set, the scene is drawn into a framebuffer of the screen size times
	 * m_SmallerSurfaceScaleFactor and then stretched to the screen; at 0.5 a 1080x1920 screen
	 * renders at 540x960.
	 */
	protected boolean m_bRenderToSmallerSurface=false;
	protected float m_SmallerSurfaceScaleFactor=0.5f;
	protected boolean m_bShuffle=true;
	protected boolean m_bGlossy=true;
	protected boolean m_bLighting=true;
	protected boolean m_bSound=false;
	/**
	 * Values 0 to 18 select a bundled table texture and 19 selects the image at
	 * m_CustomBackgroundImageUri; LoadPreferences forces 0 when m_bIsFree is set.
	 */
	protected int m_Background=0;
	protected boolean m_bPolaroids=false;
	protected boolean m_bReportLoadErrors = true;
	
	protected String m_CustomBackgroundImageUri;

	final static float m_PhotoThickness = 0.01f;
	final static float m_PhotoThicknessForPhysics = 0.3f;
	final static float  m_FrameWidth =0.5f; // subtracted from both dimensions of the frame to get the photo size
	final static float  m_LightHeight=200f;
	final static float  m_CameraHeight=15f;
	final static float  m_CameraMovementRadius=120f;
	/**
	 * 300 units square, so the table reaches 150 units from the centre, past the camera circle of
	 * radius 120.
	 */
	final static float  m_TableSize=200f*1.5f;
	final static float  m_TableThickness=5f;
	final static float  m_TableUVscale=20f;
	/**
	 * Height at which a new picture starts before it falls onto the table top at y=0.
	 */
	final static float m_PictureThrowY = 10f;
	final static float m_ThrowForce = 1.0f;
	final static float m_RandomTorqueXZmult = 1.0f;
	final static float m_RandomTorqueYmult = 1.5f;
	/**
	 * A picture is removed only once it has been shown longer than this many seconds and its model
	 * is also outside the camera view.
	 */
	final static double m_minPictureLifeTime = 4.0;
	/**
	 * Distance back along the camera's direction of travel at which a picture is spawned.
	 */
	final static float m_ThrowOriginCameraPosMultiplier = 10f;
	/**
	 * Angle in radians added to the current camera angle to find the point the camera moves
	 * toward, which gives the direction of travel.
	 */
	final static float m_AnglePredictionAdd = 0.1f;
	final static float m_LightAmbient = 0.15f;
	final static float m_ProjectionNear = 1f;
	final static float m_ProjectionFar = 500f;
	final static float m_ProjectionYFOV = 70f;

	// User customizable properties
	static double m_PictureSpawnInterval=7.0;
	/**
	 * These user settings are static, so every renderer instance in the process shares the values
	 * that LoadPreferences stored last; LoadPreferences maps the camera speed into 0.01 to 0.03
	 * radians per second.
	 */
	static double m_CameraSpeedMult=0.02f;
	/**
	 * Length of the longer side of a plain picture frame; LoadPreferences sets it to 10, 15 or 20.
	 */
	static float m_PhotoFrameSize=15f;


	/**
	 * Builds a two-part model: a frame box textured white, red or polaroid, and a picture box
	 * above it that shows the photo. Plain frames keep the photo aspect with the longer side equal
	 * to m_PhotoFrameSize, so a 1.5 ratio gives 15 x 10. Polaroid frames are 0.7 of that size wide
	 * and 12.7/10.4 times deeper, so 15 gives about 10.5 x 12.82. bINPhysicsModel only changes the
	 * thickness of polaroid boxes; plain boxes always use the physics thickness.
	 */
	protected CombinedModel CreatePictureModel(Texture PictureTexture, boolean bAddBorderTexture, boolean bPolaroidTexture, boolean bINPhysicsModel) {
		BaseModel Frame;
		// Width over height of the texture in pixels; above 1 means landscape, and the else branch
		// covers portrait and square pictures.
		float PictureRatio = (float)PictureTexture.m_Width/PictureTexture.m_Height;
		if (bPolaroidTexture) {
			if (!bINPhysicsModel) 
				Frame = BaseModel.CreateBox(m_PhotoFrameSize*0.7f, m_PhotoThickness,m_PhotoFrameSize*0.7f *12.7f/10.4f, 1, 1, null);
			else
				Frame = BaseModel.CreateBox(m_PhotoFrameSize*0.7f, m_PhotoThicknessForPhysics,m_PhotoFrameSize*0.7f *12.7f/10.4f, 1, 1, null);
		}
		else if (PictureRatio>1) {
			Frame = BaseModel.CreateBox(m_PhotoFrameSize, m_PhotoThicknessForPhysics,m_PhotoFrameSize / PictureRatio, 1, 1, null);
		}
		else {
			Frame = BaseModel.CreateBox(m_PhotoFrameSize * PictureRatio, m_PhotoThicknessForPhysics,m_PhotoFrameSize, 1, 1, null);
		}
		// The frame sits at the origin of the combined model, and the picture box is placed
		// relative to it below.
		m_TmpVec0.set(0, 0, 0);
		Frame.SetPosition(m_TmpVec0);
		Frame.SetRotationFromEulerAngles(0f, 0, 0);
		// The red border wins over the polaroid choice, so special entries always get the red
		// frame.
		if (bAddBorderTexture)
			Frame.GetMaterialReference().m_Texture = m_PictureRedTexture;
		else
			if (bPolaroidTexture) {
				Frame.GetMaterialReference().m_Texture = m_PolaroidBackgroundTexture;
			}
			else {
				Frame.GetMaterialReference().m_Texture = m_PictureWhiteTexture;
			}
		Frame.GetMaterialReference().m_bUseTexture = true;
		Frame.GetMaterialReference().m_bUseVertexColors = false;
		Frame.GetMaterialReference().m_bHasSpecular = m_bGlossy;
		Frame.GetMaterialReference().m_bLit = m_bLighting;
		// m_PictureShader is built in LoadAllOpenGLAssets, so this method must not run before
		// that.
		Frame.GetMaterialReference().SetShader(m_PictureShader);

		BaseModel Picture;

		if (bPolaroidTexture) {
			if (!bINPhysicsModel) {
				// The polaroid photo is square, 0.875 of the frame width, so at size 15 it is
				// about 9.19 on each side.
				Picture = BaseModel.CreateBox(m_PhotoFrameSize*0.875f*0.7f, m_PhotoThickness, m_PhotoFrameSize*0.875f*0.7f, 1, 1, null);
				// Shifts the square photo toward -z so its top margin equals its side margins and
				// the spare depth falls to the bottom. At size 15: half frame depth 6.411, half
				// photo 4.594, side margin 0.656, so z = -(6.411 - 4.594 - 0.656) ≈ -1.161, which
				// leaves 0.656 at the top and about 2.98 at the bottom.
				m_TmpVec0.set(0, m_PhotoThickness, -((m_PhotoFrameSize*0.7f*12.7f/10.4f/2f)-(m_PhotoFrameSize*0.7f*0.875f/2f)-((m_PhotoFrameSize*0.7f-(m_PhotoFrameSize*0.875f*0.7f))/2f)));
			}
			else {
				Picture = BaseModel.CreateBox(m_PhotoFrameSize*0.875f*0.7f, m_PhotoThicknessForPhysics, m_PhotoFrameSize*0.875f*0.7f, 1, 1, null);
				// The physics variant uses the same offset so that both models line up when the
				// transform is copied from one to the other.
				m_TmpVec0.set(0, m_PhotoThickness, -((m_PhotoFrameSize*0.7f*12.7f/10.4f/2f)-(m_PhotoFrameSize*0.7f*0.875f/2f)-((m_PhotoFrameSize*0.7f-(m_PhotoFrameSize*0.875f*0.7f))/2f)));
			}
		}
		else {
			if (PictureRatio>1) {
				// m_FrameWidth is taken off each dimension, leaving a 0.25 border on each side; 15
				// x 10 becomes 14.5 x 9.5.
				Picture = BaseModel.CreateBox(m_PhotoFrameSize - m_FrameWidth, m_PhotoThicknessForPhysics,
						(m_PhotoFrameSize / PictureRatio) - m_FrameWidth, 1, 1, null);
			}
			else {
				Picture = BaseModel.CreateBox((m_PhotoFrameSize * PictureRatio) - m_FrameWidth, m_PhotoThicknessForPhysics,
						m_PhotoFrameSize - m_FrameWidth, 1, 1, null);
			}
			// Raised by m_PhotoThickness so the photo face sits above the frame surface rather
			// than coplanar with it.
			m_TmpVec0.set(0, m_PhotoThickness, 0);
		}
		Picture.SetPosition(m_TmpVec0);
		Picture.SetRotationFromEulerAngles(0f, 0, 0);
		Picture.GetMaterialReference().m_Texture = PictureTexture;
		Picture.GetMaterialReference().m_bUseTexture = true;
		Picture.GetMaterialReference().m_bUseVertexColors = false;
		Picture.GetMaterialReference().m_bHasSpecular = m_bGlossy;
		Picture.GetMaterialReference().m_bLit = m_bLighting;
		Picture.GetMaterialReference().SetShader(m_PictureShader);

		BaseModel[] ModelList={Frame,Picture};
		// The two boxes move as one CombinedModel, so SetPosition and SetRotation on the result
		// place both.
		return new CombinedModel(ModelList);
	}
	static private final int FLOAT_SIZE_BYTES = 4;
	/**
	 * Each quad vertex holds five floats, position xyz then texture uv, so the stride is 20 bytes.
	 */
	static private final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
	static private final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
	/**
	 * This offset counts floats, not bytes, because it is used as a FloatBuffer position before
	 * the attribute pointer is set.
	 */
	static private final int TRIANGLE_VERTICES_DATA_TEX_OFFSET = 3;
	private FloatBuffer m_QuadVertexBuffer;
	private ShortBuffer m_QuadIndexBuffer;

	/**
	 * The corners span clip space from -1 to 1, so the quad covers the whole viewport with uv from
	 * 0 to 1.
	 */
	final float m_QuadVertices[]= {
			-1.f , -1.f , 0.f , 0.0f , 0.0f ,
			-1.f ,  1.f , 0.f , 0.0f , 1.0f ,
			1.f ,  1.f , 0.f , 1.0f , 1.0f ,
			1.f , -1.f , 0.f , 1.0f, 0.0f };

	/**
	 * Two triangles sharing the diagonal from corner 0 to corner 2 cover the quad; six indices in
	 * total.
	 */
	final short m_QuadIndices[]= {
			0, 1, 2,
			2, 3, 0 } ;

	// Use these class members for param's to avoid allocation of objects whenever possible
	protected Vector3f m_TmpVec0 = new Vector3f();
	protected Vector3f m_tmpPos = new Vector3f();

	public SlideShowRenderer(Context context, SlideshowBaseActivity MainActivity,LiveWallpaperService Owner)
	{
		super(context,MainActivity,Owner);
	}


	/**
	 * Runs each time the GL surface changes size. The old preloader thread is stopped before a new
	 * playlist is built, so only one preloader runs at a time. The playlist is told the render
	 * size and the GL maximum texture size so it can scale the pictures it loads.
	 */
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		super.onSurfaceChanged(glUnused,width,height);

		// Setting the timer to the full interval lets the first picture be thrown as soon as it is
		// loaded, since the check in CheckPictureLoadedAndTimeElapsed is a strict greater-than
		// that passes after any elapsed time.
		m_TimeSinceLastThrownPicture = (float)m_PictureSpawnInterval;
		m_bLoadRequested = false;
		m_CurrentShowingFile = null;
		m_LastRequestedFileToLoad = null;

		if (m_PlayList != null) {
			m_PlayList.StopPreloaderThread();
		}
		int[] tmp=new int[1];
		// Needs the current GL context on this thread; the value caps the texture size that loaded
		// pictures may use.
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, tmp, 0);
		m_PlayList = PicturePlaylist.CreateFromCategorisedPlayList(m_Context,((SlideShowBaseApplication)m_Application).m_PlayList,m_b16BitsPictures,m_bShuffle,m_bPolaroids,
				(SlideShowBaseApplication)m_Application);
		m_PlayList.SetupScreenDependentProperties(m_RenderWidth, m_RenderHeight, tmp[0]);
		m_PlayList.StartPreloaderThread();
	}

	@Override
	protected void LoadPreferences() {
		super.LoadPreferences();
		SharedPreferences DefaultPrefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
		m_bRenderShadow = DefaultPrefs.getBoolean("shadowsPref", true);

		m_bRenderToSmallerSurface = DefaultPrefs.getBoolean("lowresPref", false);

		m_bShuffle = DefaultPrefs.getBoolean("shufflePref", true);
		
		m_bPolaroids = DefaultPrefs.getBoolean("polaroidPref", false);

		// The stored value is whole seconds, widened to double.
		m_PictureSpawnInterval = DefaultPrefs.getInt("spwanIntervalPref", 7);
		
		// The stored preference means ignore, so it is inverted to get whether errors are shown.
		m_bReportLoadErrors = !DefaultPrefs.getBoolean("ignoreLoadErrors", false);

		double CamMin = 0.01;
		double CamMax = 0.03;
		double fCamSpeed = DefaultPrefs.getInt("cameraSpeedPref", 50);
		fCamSpeed /= 100.0;
		// Maps the 0 to 100 slider linearly onto 0.01 to 0.03 radians per second; the default 50
		// gives 0.5 * 0.02 + 0.01 = 0.02.
		m_CameraSpeedMult = (CamMax - CamMin)*fCamSpeed + CamMin;
		
		// Only "0" selects 16-bit; any other stored string gives 32-bit.
		String val=DefaultPrefs.getString("renderBitDephtPref","1");
		if (val.equals("0"))
			m_b16BitsRenderer=true;
		else
			m_b16BitsRenderer=false;
		val=DefaultPrefs.getString("pictureBitDephtPref","1");
		if (val.equals("0"))
			m_b16BitsPictures=true;
		else
			m_b16BitsPictures=false;
		// "0" is glossy and lit, "1" is matte and lit, and any other value turns off both specular
		// and lighting.
		val=DefaultPrefs.getString("pictureFinishPref","0");
		if (val.equals("0")) {
			m_bGlossy=true;
			m_bLighting=true;
		}
		else if (val.equals("1")) {
			m_bGlossy=false;
			m_bLighting=true;
		}
		else {
			m_bGlossy=false;
			m_bLighting=false;
		}
		m_bSound = DefaultPrefs.getBoolean("soundPref", false);
		
		m_Background = Integer.parseInt(DefaultPrefs.getString("backgroundImage", "0"));
		m_CustomBackgroundImageUri = DefaultPrefs.getString("customBackgroundUri", "none");
		
		// Any value other than "0", "1" or "2" leaves m_PhotoFrameSize at whatever it held before.
		val = DefaultPrefs.getString("pictureSizePref","1");
		if (val.equals("0")) {
			
			m_PhotoFrameSize=10f;
			
		}
		else if (val.equals("1")) {
			
			m_PhotoFrameSize=15f;
			
		}
		else if (val.equals("2")) {
			m_PhotoFrameSize=20f;
		}
		
		if (m_bIsFree) {
			// use only default background
			m_Background=0;
		}
	}

	/**
	 * Prepares everything that needs no GL context: the blit quad buffers, the random seed, the
	 * decoded bitmaps and the light. The bitmaps become textures later in LoadAllOpenGLAssets.
	 */
	protected void LoadAllNonOpenGLAssets() {
		super.LoadAllNonOpenGLAssets();
		
		// GLES20 client-side attribute pointers need a direct buffer in native byte order.
		m_QuadVertexBuffer = ByteBuffer.allocateDirect(m_QuadVertices.length * FLOAT_SIZE_BYTES)
		.order(ByteOrder.nativeOrder()).asFloatBuffer();
		m_QuadVertexBuffer.put(m_QuadVertices);
		((Buffer)m_QuadVertexBuffer).position(0);

		m_QuadIndexBuffer = ByteBuffer.allocateDirect(m_QuadIndices.length * 2)
		.order(ByteOrder.nativeOrder()).asShortBuffer();
		m_QuadIndexBuffer.put(m_QuadIndices);
		((Buffer)m_QuadIndexBuffer).position(0);
		
		m_Random.setSeed(System.currentTimeMillis());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the resource pixel size instead of letting Android scale it for screen density.
		options.inScaled=false;
		if (m_b16BitsRenderer) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
		}
		else
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	
		m_WhiteBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.picturewhite,options);

		m_RedBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.picturered,options);
		
		m_PolaroidBackgroundBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.polaroid_background,options);
		
		// Exactly one branch matches a value from 0 to 19; 19 leaves m_TableBitmap null so that
		// LoadAllOpenGLAssets loads the custom image instead.
		if(m_Background == 0)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.oldfence,options);
		if(m_Background == 1)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_autumn,options);
		if(m_Background == 2)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_checkerboard,options);
		if(m_Background == 3)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_cloth_tartan,options);
		if(m_Background == 4)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_computer,options);
		if(m_Background == 5)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_concrete,options);
		if(m_Background == 6)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_floortiles,options);
		if(m_Background == 7)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_grass,options);
		if(m_Background == 8)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_kitchen,options);
		if(m_Background == 9)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_metal,options);
		if(m_Background == 10)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_romantic,options);
		if(m_Background == 11)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_rustymetal,options);
		if(m_Background == 12)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_sand,options);
		if(m_Background == 13)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_tablecloth1,options);
		if(m_Background == 14)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_tablecloth_white,options);
		if(m_Background == 15)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_whitemarble,options);
		if(m_Background == 16)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_whitemarble2,options);
		if(m_Background == 17)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_woodenboards,options);
		if(m_Background == 18)
			m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.background_black,options);
		if(m_Background == 19) // 19 = custom background set by user
			m_TableBitmap = null;

		// The shadow image needs alpha, and RGB_565 has none, so 16-bit mode uses ARGB_4444 here.
		if (m_b16BitsRenderer)
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		else
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		m_ShadowBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.shadow,options);

		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// A single point light above the table centre at height 200, with a grey colour of 0.85
		// and ambient 0.15.
		m_Light = new PointLight();
		m_Light.m_Position = new Vector3f(0,m_LightHeight,0f);
		m_Light.m_Ambient = m_LightAmbient;
		m_Light.m_Color = new Vector3f(0.85f,0.85f,0.85f);
	}

	/**
	 * Must run on the GL thread after LoadAllNonOpenGLAssets has decoded the bitmaps. It builds
	 * the render target, textures, camera, table, picture shader, shadow and a new physics world,
	 * and empties the picture list. It sets m_bOpenGLAssetsLoaded last.
	 */
	protected void LoadAllOpenGLAssets() {
		super.LoadAllOpenGLAssets();
		OpenGLhelper.checkGlError("LoadAllOpenGLAssets BEGIN",true,true);

		int[] tmp=new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, tmp, 0);
		// Calculate internal rendering size from the actual size
		if (m_bRenderToSmallerSurface) {
			// With the default factor 0.5, a 1440x2560 screen renders at 720x1280.
			m_RenderWidth = (int)(m_RealScreenWidth*m_SmallerSurfaceScaleFactor);
			m_RenderHeight = (int)(m_RealScreenHeight*m_SmallerSurfaceScaleFactor);
		}
		else {
			m_RenderWidth = m_RealScreenWidth;
			m_RenderHeight = m_RealScreenHeight;
		}
		if (m_bRenderToSmallerSurface) {
			m_SmallerSurface = new FrameBuffer();
			m_SmallerSurface.Init(m_RenderWidth, m_RenderHeight, true, true, m_b16BitsRenderer);
			OpenGLhelper.checkGlError("Init framebuffer",true,true);
		}
		else {
			m_SmallerSurface = null;
		}

		// The blit shader is built even without a smaller surface, because RenderScene can create
		// the framebuffer later for recording and RecordFrame also blits with it.
		m_SmallerSurfaceBlitShader = new Shader(R.raw.simpleblit_vs,R.raw.simpleblit_ps,m_Context, m_ShaderCache);
		OpenGLhelper.checkGlError("Init blit shader",true,true);
		m_bLoadRequested = false;
		
		m_PictureWhiteTexture = new Texture();
		m_PictureWhiteTexture.Create(m_WhiteBitmap, true, true);
		
		m_PolaroidBackgroundTexture = new Texture();
		m_PolaroidBackgroundTexture.Create(m_PolaroidBackgroundBitmap, true, true);

		m_PictureRedTexture = new Texture();
		m_PictureRedTexture.Create(m_RedBitmap, true, true);

		// The custom image is decoded at a size bounded by the render size and the GL maximum
		// texture size; a null result means it could not be read.
		if (m_Background == 19) {
			// Custom background
			m_TableBitmap = TextureLoader.LoadOpenGLReadyBitmap(null, Uri.parse(m_CustomBackgroundImageUri), m_b16BitsPictures, m_Context, m_RenderWidth, m_RenderHeight,tmp[0],true);
			if (m_TableBitmap == null) {
				// This should only happen when using a custom image for background, and something went wrong reading the original image
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled=false;
				if (m_b16BitsRenderer) {
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inDither = true;
				}
				else
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Falls back to the bundled nopics image, whose own size then drives the table UV
				// ratio.
				m_TableBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nopics,options);
				m_TableBitmapWidth = m_TableBitmap.getWidth();
				m_TableBitmapHeight = m_TableBitmap.getHeight();
			}
			else {
				// Decode only the bounds of the original image to get its size
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDensity = 300;
				options.inScreenDensity = 300;
				options.inTargetDensity = 300;
				options.inJustDecodeBounds = true;
				options.inInputShareable = true;
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try {
					InputStream tempStream = m_Context.getContentResolver().openInputStream(Uri.parse(m_CustomBackgroundImageUri));
					BitmapFactory.decodeStream(tempStream, null, options);
					tempStream.close();
					m_TableBitmapWidth = options.outWidth;
					m_TableBitmapHeight = options.outHeight;
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		m_TableTexture = new Texture();
		// Mipmapped because the table is seen at a grazing angle and repeats its texture many
		// times.
		m_TableTexture.CreateMipmapped(m_TableBitmap, false);
		OpenGLhelper.checkGlError("After creating background texture",true,true);
		// Only the custom bitmap is recycled after upload; the bundled bitmap stays referenced.
		if (m_Background == 19) {
			m_TableBitmap.recycle(); // It is no longer needed
			m_TableBitmap = null;
		}
		
		m_ShadowTexture = new Texture();
		m_ShadowTexture.Create(m_ShadowBitmap, true, true);

		float ViewportSizeX = m_RenderWidth;
		float ViewportSizeY = m_RenderHeight;
		float AspectRatio = ViewportSizeX/ViewportSizeY;

		m_Camera = new Camera();
		// Landscape uses an 80 degree horizontal field of view and portrait a narrower 50 degrees
		// with the same near and far planes.
		if (AspectRatio>1) {
			// this projection code presumes landscape mode
			m_Camera.CreatePerspectiveProjectionFOVX(80f, AspectRatio, m_ProjectionNear, m_ProjectionFar);
		}
		else {
			// this code presumes portrait mode
			m_Camera.CreatePerspectiveProjectionFOVX(50f, AspectRatio, m_ProjectionNear,  m_ProjectionFar);
		}
		// The rotation is set once here; MoveCamera changes only the position afterwards.
		m_Camera.SetRotationFromEulerAngles((float)(-Math.PI/2.0),0,0);
		
		// The table UV must be scaled by the table aspect ratio
		float tableUVscale=1.0f;
		// For a 1920x1080 custom image the ratio is about 1.78, so V repeats 20 * 1.78 ≈ 35.6
		// times against 20 for U.
		if(m_Background == 19)
			tableUVscale = m_TableBitmapWidth/m_TableBitmapHeight;
		// A box 300 x 5 x 300 positioned at y = -2.5, so its top face lies at y = 0.
		m_Table = BaseModel.CreateBox(m_TableSize,m_TableThickness,m_TableSize,m_TableUVscale,m_TableUVscale*tableUVscale,null);
		m_Table.SetPosition(new Vector3f(0,-m_TableThickness/2,0));
		m_Table.GetMaterialReference().m_Texture = m_TableTexture;
		m_Table.GetMaterialReference().m_bUseTexture=true;
		m_Table.GetMaterialReference().m_bUseVertexColors=false;
		m_Table.GetMaterialReference().m_bHasSpecular=false;
		m_Table.GetMaterialReference().m_bLit=false;
		// The table is unlit and has no specular, so it is drawn at full texture brightness.
		m_Table.GetMaterialReference().InitShader(m_Context,0, m_ShaderCache);

		// Picks the fragment shader from the finish setting: Lambert with Phong, Lambert only, or
		// plain texture.
		if (m_bLighting) {
			if (m_bGlossy) {
				m_PictureShader = new Shader(R.raw.ubershader_vs,R.raw.texture_lambert_phong_ps,m_Context, m_ShaderCache);
			}
			else {
				m_PictureShader = new Shader(R.raw.ubershader_vs,R.raw.texture_lambert_ps,m_Context, m_ShaderCache);
			}
		}
		else {
			m_PictureShader = new Shader(R.raw.ubershader_vs,R.raw.texture_ps,m_Context, m_ShaderCache);
		}
		// When shadows are off, m_FakeShadow stays null, and RenderScene reaches it only when
		// m_bRenderShadow is set.
		if (m_bRenderShadow) {
			m_FakeShadow = new FakeShadow(m_ShadowTexture,m_Context, m_ShaderCache);
		}

		// Init physics system
		if (m_PhysicsManager != null) {
			m_PhysicsManager.StopAndCleanup();
			m_PhysicsManager = null;
		}
		m_PhysicsManager = new PhysicsManager(m_Application);
		m_PhysicsManager.CreatePhysicsWorld();
		// The table gets mass 0, while thrown pictures get 0.1.
		m_TableRigidBodyHandle=m_PhysicsManager.AddRigidBodyBB_Handle(m_Table, m_Table, 0);
		
		// The old entries' body handles belonged to the physics world that was just replaced, so
		// the entries are dropped.
		m_PictureList.clear();

		m_bOpenGLAssetsLoaded = true;
		OpenGLhelper.checkGlError("LoadAllOpenGLAssets END",true,true);
	}

	/**
	 * Holds the object lock so the render thread never draws with handles that are being freed. It
	 * releases picture textures, the framebuffer, the shared textures and shaders, then the shader
	 * of every picture model's material, and finally the base assets.
	 */
	protected void FreeOpenGLAssets() {
		synchronized (this) {
			// WARNING: Locking here! Make sure there is no blocking going on inside this loop
			for (int i=0; i<m_PictureList.size(); i++) {
				m_PictureList.get(i).m_PictureTexture.ReleaseOpenGLHandle();
				m_PictureList.get(i).m_PictureTexture = null;
			}
			if (m_SmallerSurface != null) {
				m_SmallerSurface.FreeOpenGLHandles();
				m_SmallerSurface = null;
			}
			
			if (m_PictureWhiteTexture != null) {
				m_PictureWhiteTexture.ReleaseOpenGLHandle();
				m_PictureWhiteTexture = null;
			}
			
			if (m_PictureRedTexture != null) {
				m_PictureRedTexture.ReleaseOpenGLHandle();
				m_PictureRedTexture = null;
			}
			
			if (m_PolaroidBackgroundTexture != null){
				m_PolaroidBackgroundTexture.ReleaseOpenGLHandle();
				m_PolaroidBackgroundTexture = null;
			}
			
			if (m_TableTexture != null) {
				m_TableTexture.ReleaseOpenGLHandle();
				m_TableTexture = null;
			}
			if (m_ShadowTexture != null) {
				m_ShadowTexture.ReleaseOpenGLHandle();
				m_ShadowTexture = null;
			}
			if (m_PictureShader != null) {
				m_PictureShader.FreeOpenGLHandles();
				m_PictureShader = null;
			}
			if (m_SmallerSurfaceBlitShader != null) {
				m_SmallerSurfaceBlitShader.FreeOpenGLHandles();
				m_SmallerSurfaceBlitShader = null;
			}
			
			// Free the shaders of the picture models
			int i,j;
			// Each material's shader is freed as well, since the picture models keep their own
			// reference to it.
			for (i=0; i<m_PictureList.size(); i++) {
				for (j=0; j<m_PictureList.get(i).m_Model.GetModelListReference().length; j++) {
					if (m_PictureList.get(i).m_Model.GetModelListReference()[j].GetMaterialReference().GetShaderReference() != null)
						m_PictureList.get(i).m_Model.GetModelListReference()[j].GetMaterialReference().GetShaderReference().FreeOpenGLHandles();
				}
			}
		}
		super.FreeOpenGLAssets();
	}

	/**
	 * Draws one frame, holding the object lock for the whole frame, so the synchronized methods
	 * called from the UI (save, refresh, touch checks) wait until the frame ends. Steps in order:
	 * pending restore, physics step, transform copy, target and viewport, clear, camera, spawning,
	 * pictures, table, shadow, watermark, recording, blit, HUD, and cleanup of old pictures.
	 */
	protected void RenderScene(double ElapsedSeconds) {
		synchronized(this) {
			// The restore is deferred until here because m_PlayList exists by the time a frame is
			// drawn.
			if (m_PendingRestoreBundle != null) {
				ReallyRestoreSavedInstanceState(m_PendingRestoreBundle);
				m_PendingRestoreBundle = null;
			}
			OpenGLhelper.checkGlError("Startframe",true,true);
			// Physics must step before the transform copy so this frame shows the new positions.
			m_PhysicsManager.UpdateSimulation(ElapsedSeconds);
			UpdatePictureTransforms();
			// The offscreen target is also used while recording; it can be null here because
			// LoadAllOpenGLAssets sets it null when low resolution is off.
			if(m_bRenderToSmallerSurface || m_bRecordToMovie) {
				if (m_SmallerSurface==null) {
					// Just in case...
					m_SmallerSurface = new FrameBuffer();
					m_SmallerSurface.Init(m_RenderWidth, m_RenderHeight, true, true, m_b16BitsRenderer);
					OpenGLhelper.checkGlError("Init framebuffer",true,true);
				}

				m_SmallerSurface.StartRenderingToMe();
				OpenGLhelper.checkGlError("After setting smallersurface as target",true,true);
			}

			OpenGLhelper.checkGlError("Before setting Viewport",true,true);
			GLES20.glViewport(0, 0, m_RenderWidth, m_RenderHeight);
			
			// An out-of-memory error skips the rest of the frame but still releases the lock
			// normally.
			if (GLES20.glGetError() == GLES20.GL_OUT_OF_MEMORY) {
				Log.d("Slideshow5000", String.format("(instance %d):VisualiserViewOGLRenderer: glViewport ran out of memory, skipping rest of rendering",m_MyInstance));
			}
			else {

				OpenGLhelper.checkGlError("After setting Viewport 2",true,true);
				GLES20.glClearColor(0, 0, 0, 1.0f);
				OpenGLhelper.checkGlError("After setting ClearColor",true,true);
				GLES20.glDepthMask(true);
				OpenGLhelper.checkGlError("After setting Depth Mask",true,true);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				if (GLES20.glGetError() == GLES20.GL_OUT_OF_MEMORY) {
					Log.d("Slideshow5000", String.format("(instance %d):VisualiserViewOGLRenderer: glClear ran out of memory, skipping rest of rendering",m_MyInstance));
				}
				else {
					OpenGLhelper.checkGlError("After clearing viewport",true,true);
					// Back-face culling and depth testing are turned back on each frame because
					// RenderSmallerSurface and RenderFrameBufferAtRenderSize turn them off.
					GLES20.glCullFace(GLES20.GL_BACK);
					GLES20.glEnable(GLES20.GL_CULL_FACE);
					OpenGLhelper.checkGlError("After enabling culling",true,true);
					GLES20.glEnable(GLES20.GL_DEPTH_TEST);
					OpenGLhelper.checkGlError("After enabling depth test",true,true);

					// The camera moves before spawning, so the throw origin uses this frame's
					// camera position.
					MoveCamera(ElapsedSeconds);

					CheckPictureLoadedAndTimeElapsed(ElapsedSeconds);
					OpenGLhelper.checkGlError("After potentially adding more pictures",true,true);

					// Render meshes
					if (!m_bRenderShadow)
						RenderAllPicturesReverseOrder();
					else
						RenderAllPicturesExceptFirstReverseOrder();

					// With shadows on, the newest picture is held back so it can be drawn after
					// its shadow.
					OpenGLhelper.checkGlError("After rendering pictures",true,true);

					// The table is depth-tested but writes no depth. The shadow drawn next at
					// table height can then pass the depth test wherever no older picture covers
					// it.
					GLES20.glDepthMask(false);

					m_Table.Render(m_Camera, m_Light, null);
					OpenGLhelper.checkGlError("After rendering table",true,true);

					GLES20.glDepthMask(true);

					if (m_bRenderShadow && m_PictureList.size()>0) {
						// The shadow is cast by the newest picture, the last list entry, onto a
						// plane offset by 0.0001, and that picture is then drawn over it.
						m_FakeShadow.CalculateFakeShadowVertices(m_Light.m_Position,
								m_PictureList.get(m_PictureList.size() -1).m_Model,
								m_PictureList.get(m_PictureList.size() -1).m_Model,
								0.0001f);
						m_FakeShadow.RenderFakeShadow(m_Camera, m_Light);
						OpenGLhelper.checkGlError("After rendering shadow",true,true);
						RenderLastPicture();
						OpenGLhelper.checkGlError("After rendering last picture",true,true);
					}

					// Recording watermark drawing, if a free user uses video recording
					if (m_bRecordToMovie && m_bIsFree) {
						// The viewport is set again after the watermark so later drawing uses the
						// render size.
						m_RecordingHUDRenderer.RenderWatermark(m_RenderWidth, m_RenderHeight);
						GLES20.glViewport(0, 0, m_RenderWidth, m_RenderHeight);
					}

					// If the user has pushed the video record button, record this frame
					if (m_bRecordToMovie) {
						// Since we're about to blit back the offscreen surface to the screen later,
						// we can use our offscreen surface as the frame buffer to record.
						// Why? because if we used the screen, the hud and the buttons would be
						// recorded as well.
						m_SmallerSurface.StopRenderingToMe();
						// The finished frame is taken from the offscreen surface, so the recording
						// never includes the recording HUD drawn later on the screen.
						RecordFrame(m_SmallerSurface,ElapsedSeconds);
					}

					// Unbinds the offscreen target and stretches it across the full screen.
					if (m_bRenderToSmallerSurface || m_bRecordToMovie) {
						// If no smaller surface is used, we still have it bound. We don't want that
						m_SmallerSurface.StopRenderingToMe();
						OpenGLhelper.checkGlError("After stopping rendering to surface",true,true);
						RenderSmallerSurface();
						OpenGLhelper.checkGlError("After rendering surface",true,true);
					}
					
					// This code is for rendering the "Recording!" hud. 
					// RecordingHUDRender is doing this in the context or the screen, rather than the render 
					// buffer. Otherwise the hud would shrink along with the surface.
					if (m_bRecordToMovie)
						m_RecordingHUDRenderer.RenderRecordingHUD(ElapsedSeconds, m_RecordingTime, m_RealScreenWidth, m_RealScreenHeight, m_RenderWidth, m_RenderHeight);

					// The depth mask is restored because the blit leaves it off.
					GLES20.glDepthMask(true);

					// Aging happens after drawing and removes at most one picture per frame.
					RemoveOldPictures(ElapsedSeconds);

					OpenGLhelper.checkGlError("Endframe",true,true);
				}
			}
		}
	}

	// when the camera angle is 0, the camera is at (0,m_CameraHeight,m_CameraMovementRadius)
	protected float  m_CameraAngle = 0;
	/**
	 * Seconds since the last throw; reset to 0 on a throw and set back to the full interval after
	 * a failed load.
	 */
	protected float m_TimeSinceLastThrownPicture = (float)m_PictureSpawnInterval;
	/**
	 * True from a load request until CheckPictureLoadedAndTimeElapsed takes the result, which
	 * limits the playlist to one load request at a time.
	 */
	protected boolean m_bLoadRequested = false;
	protected String m_LastRequestedFileToLoad = null;
	/**
	 * The file of the newest thrown picture; the sentinels checked by isBuyProShowing and
	 * isVisualisatorShowing are matched against it.
	 */
	protected String m_CurrentShowingFile = null;
	protected Random m_Random = new Random();

	// All objects in this section must be synchronized by locking
	protected FrameBuffer m_SmallerSurface = null;
	protected Shader m_SmallerSurfaceBlitShader = null;
	protected Shader m_PictureShader = null;
	protected BaseModel m_Table;
	protected PhysicsManager m_PhysicsManager;
	protected FakeShadow m_FakeShadow=null;
	protected int m_TableRigidBodyHandle=-1;
	protected PointLight m_Light;
	protected Camera m_Camera;
	protected PicturePlaylist m_PlayList;
	/**
	 * Ordered from oldest to newest; the last entry is the one that gets the fake shadow.
	 */
	protected ArrayList<PictureListEntry> m_PictureList = new ArrayList<PictureListEntry>();

	// stuff for things like loading textures in the UI thread
	protected Bitmap m_WhiteBitmap = null;
	protected Bitmap m_RedBitmap = null;
	protected Bitmap m_PolaroidBackgroundBitmap = null;
	protected Bitmap m_TableBitmap = null;
	protected Bitmap m_ShadowBitmap = null;
	/**
	 * Pixel size of the custom background image, read only when m_Background is 19.
	 */
	protected float m_TableBitmapWidth;
	protected float m_TableBitmapHeight;

	protected Texture m_TableTexture;
	protected Texture m_ShadowTexture;
	protected Texture m_PictureWhiteTexture;
	protected Texture m_PolaroidBackgroundTexture;
	protected Texture m_PictureRedTexture;
	
	/**
	 * Advances the angle by speed times elapsed seconds and wraps it into 0 to 2π; at 0.02 radians
	 * per second one circle takes about 314 seconds.
	 */
	protected void MoveCamera(double ElapsedSeconds) {
		// Move the camera along its circle
		m_CameraAngle+=m_CameraSpeedMult*ElapsedSeconds;
		m_CameraAngle=(float)(m_CameraAngle%(2*Math.PI));
		CalcCameraPosition(m_CameraAngle,m_tmpPos);
		m_Camera.SetPosition(m_tmpPos);
	}

	/**
	 * Angle π/2 gives (120, 15, 0); the height is fixed, so the camera moves on a horizontal
	 * circle.
	 */
	protected void CalcCameraPosition(double Angle, Vector3f OUTPos) {
		OUTPos.x = (float)Math.sin(Angle)*m_CameraMovementRadius;
		OUTPos.y = m_CameraHeight;
		OUTPos.z = (float)Math.cos(Angle)*m_CameraMovementRadius;
	}

	/**
	 * Sends a new request only when none is outstanding. If the playlist returns null, the
	 * previous file name is kept for error messages, but the request still counts as made.
	 */
	protected void RequestNextPictureLoad() {
		if (!m_bLoadRequested) {
			String ret = m_PlayList.RequestBackgroundLoadNextImage(m_Context);
			if (ret!=null)
				m_LastRequestedFileToLoad = ret;
			m_bLoadRequested=true;
		}
	}

	/**
	 * Scratch objects reused each frame for the throw maths and the transform copies, so the
	 * render loop allocates no new vectors.
	 */
	protected Vector3f campos = new Vector3f();
	protected Vector3f targetPoint = new Vector3f();
	protected Vector3f tmpVector = new Vector3f();
	protected Matrix3f tmpMatrix = new Matrix3f();

	/**
	 * Throws a new picture only when all three conditions hold: the spawn interval has passed, a
	 * load is outstanding and the playlist reports the image loaded. A failed load is reported and
	 * retried at once. A success builds a render model and a physics model and gives the body an
	 * impulse and a random spin.
	 */
	protected void CheckPictureLoadedAndTimeElapsed(double ElapsedSeconds) {
		// Check if a load has been requested
		if (!m_bLoadRequested) {
			RequestNextPictureLoad();
		}
		// Update timestamps
		m_TimeSinceLastThrownPicture += (float)ElapsedSeconds;

		// Check if a new picture should be added
		if ((m_TimeSinceLastThrownPicture>m_PictureSpawnInterval) && m_bLoadRequested && (m_PlayList.isImageLoaded())) {
			// Add a new picture, and request a new load

			// clear time stamp
			m_TimeSinceLastThrownPicture = 0;
			m_bLoadRequested = false;

			// The playlist gives null when the requested image failed to load.
			Texture NewPic = m_PlayList.GetNextLoadedImage();
			if (NewPic==null) {
				// A picture couldn't be loaded
				// we should simply skip this picture, but do force at least another
				// fast failing load to occur, so that this loop will not just hang
				// for ever.
				// Set time since last thrown picture to max value to force 
				// the next loop iteration to check if the next pic has been loaded,
				// and if not the loading process is restarted.
				m_TimeSinceLastThrownPicture = (float)m_PictureSpawnInterval;
				// The toast needs the activity, which can be null, and is shown only when errors
				// are not ignored.
				if ((m_MainActivity!=null) && m_bReportLoadErrors) {
					m_MainActivity.RequestToast(String.format("Unable to load image '%s'",m_LastRequestedFileToLoad));
				}
				RequestNextPictureLoad();
			}
			else {
				// A loaded picture was returned by the playlist
				// Allocate data for it and add it to our queue
				PictureListEntry newPicEnt = new PictureListEntry();
				// Age starts at 0 and is advanced by RemoveOldPictures.
				newPicEnt.m_TimeShown=0.0;

				// Set up initial transform. We want it to be scaled by the picture, so better do that
				// first thing...
				// 1. This is the position and rotation of the created object if no physics is present
				m_Camera.GetPosition(campos);
				// Worked example at angle 0: campos is (0, 0, 120) and the point at angle 0.1 is
				// (11.98, 0, 119.40), so the flat direction is about (0.999, 0, -0.05). Stepping
				// 10 back along it gives an origin of about (-9.99, 10, 120.5).
				campos.y=0;
				CalcCameraPosition((m_CameraAngle)+m_AnglePredictionAdd, targetPoint);
				targetPoint.y=0;
				targetPoint.sub(campos);
				targetPoint.normalize();
				targetPoint.scale(m_ThrowOriginCameraPosMultiplier);
				campos.sub(targetPoint);
				campos.y=m_PictureThrowY;


				// 2. We also want to throw it. The direction we want to throw it
				// is reversed of what our position is from the table, AKA we throw it at the table here
				targetPoint.normalize();
				targetPoint.scale(m_ThrowForce);

				m_CurrentShowingFile = m_LastRequestedFileToLoad;
				CombinedModel m;
				// Sentinel entries get a red-bordered frame instead of the white or polaroid one.
				if (isBuyProShowing() || isVisualisatorShowing()) {
					m = CreatePictureModel(NewPic,true,false,false);
				}
				else {
					m =CreatePictureModel(NewPic,false,m_bPolaroids,false);
				}
				m.SetPosition(campos);
				m.SetRotationFromEulerAngles(0, 0, 0);
				// The physics model always uses the thick variant with the user's polaroid setting
				// and starts at the render model's transform; both models share the texture.
				CombinedModel physicsModel = CreatePictureModel(NewPic,false,m_bPolaroids,true);
				m.GetPosition(tmpVector);
				m.GetOrientation(tmpMatrix);
				physicsModel.SetPosition(tmpVector);
				physicsModel.SetRotationMatrix(tmpMatrix);
				
				// Mass 0.1; the handle is what later calls use to reach this body.
				int bodyHandle = m_PhysicsManager.AddRigidBodyBB_Handle(physicsModel,physicsModel,0.1f);
				newPicEnt.m_BodyHandle = bodyHandle;
				newPicEnt.m_PhysicsModel = physicsModel;
				newPicEnt.m_Model = m;
				newPicEnt.m_PictureTexture = NewPic;

				// Appended last, so this picture becomes the shadowed one on the next frames.
				m_PictureList.add(newPicEnt);

				m_PhysicsManager.applyCentralImpulse(bodyHandle,targetPoint);

				// Create a reasonable "random" torque
				m_TmpVec0.set(	m_Random.nextFloat()*m_RandomTorqueXZmult-m_RandomTorqueXZmult*0.5f,
						m_Random.nextFloat()*m_RandomTorqueYmult-m_RandomTorqueYmult*0.5f,
						m_Random.nextFloat()*m_RandomTorqueXZmult-m_RandomTorqueXZmult*0.5f);
				m_PhysicsManager.applyTorqueImpulse(bodyHandle,m_TmpVec0);
			}
		}
	}

	/**
	 * Draws from newest to oldest.
	 */
	protected void RenderAllPicturesReverseOrder() {
		for (int i=m_PictureList.size()-1; i>=0; i--) {
			m_PictureList.get(i).m_Model.Render(m_Camera,m_Light,null);
		}
	}

	/**
	 * Starts at size - 2 and so skips the newest picture, which RenderScene draws after its
	 * shadow; with zero or one picture, nothing is drawn.
	 */
	protected void RenderAllPicturesExceptFirstReverseOrder() {
		for (int i=m_PictureList.size()-2; i>=0; i--) {
			m_PictureList.get(i).m_Model.Render(m_Camera,m_Light,null);
		}
	}

	protected void RenderLastPicture() {
		if (m_PictureList.size()>0)
			m_PictureList.get(m_PictureList.size()-1).m_Model.Render(m_Camera,m_Light,null);
	}

	/**
	 * Ages every picture until it finds one that is old enough and out of view, removes it and
	 * stops. Stopping keeps the indices valid after the list shrinks, but entries after the
	 * removed one are not aged in that frame.
	 */
	protected void RemoveOldPictures(double ElapsedSeconds) {
		for (int i=0; i<m_PictureList.size(); i++) {
			m_PictureList.get(i).m_TimeShown+=ElapsedSeconds;

			// Visibility is tested on the render model against the current camera.
			if ((m_PictureList.get(i).m_TimeShown>m_minPictureLifeTime) && (!m_PictureList.get(i).m_Model.isVisible(m_Camera))) {
				RemovePicture(i);
				break;
			}
		}
	}

	/**
	 * Removes the rigid body before dropping the entry, so the physics world never holds a body
	 * whose models are gone; the picture's GL texture is released as well.
	 */
	protected void RemovePicture(int IndexToRemove) {
		PictureListEntry ent = m_PictureList.get(IndexToRemove);
		m_PhysicsManager.RemoveRigidBody_Handle(ent.m_BodyHandle);
		ent.m_BodyHandle=0;
		ent.m_Model=null;
		ent.m_PhysicsModel=null;
		ent.m_PictureTexture.ReleaseOpenGLHandle();
		m_PictureList.remove(IndexToRemove);
	}

	/**
	 * Stretches the offscreen render target over the full screen with the blit shader. It leaves
	 * depth test, depth writes and culling off; RenderScene turns them back on.
	 */
	protected void RenderSmallerSurface() {
		GLES20.glViewport(0, 0, m_RealScreenWidth, m_RealScreenHeight);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(false);
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		int program = m_SmallerSurfaceBlitShader.get_program();
		GLES20.glUseProgram(program);
		OpenGLhelper.checkGlError("useProgram",true,true);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		m_SmallerSurface.BindAsTexture();
		// Sampler texture1 reads texture unit 0, where the framebuffer's colour texture was just
		// bound.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texture1"), 0);
		OpenGLhelper.checkGlError("glUniform1i",true,true);

		((Buffer)m_QuadVertexBuffer).position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
		// Positions are three floats read from the start of each 20-byte vertex.
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "aPosition"),
				3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_QuadVertexBuffer);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program, "aPosition"));
		OpenGLhelper.checkGlError("vertex array",true,true);

		((Buffer)m_QuadVertexBuffer).position(TRIANGLE_VERTICES_DATA_TEX_OFFSET);
		// Texture coordinates are two floats starting at float 3 of each vertex.
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "textureCoord"),
				2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_QuadVertexBuffer);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program, "textureCoord"));
		OpenGLhelper.checkGlError("texture coords array",true,true);

		// Draws the six indices of the two quad triangles from the client-side short buffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_QuadIndices.length, GLES20.GL_UNSIGNED_SHORT, m_QuadIndexBuffer);
		OpenGLhelper.checkGlError("drawElements",true,true);
	}

	/**
	 * For each picture, the physics manager writes the body transform straight into the physics
	 * model's matrix; its position and rotation are then copied onto the render model. The two
	 * models may differ in thickness but share the same origin layout, so the copy lines them up.
	 */
	protected void UpdatePictureTransforms() {
		for (int i=0 ; i<m_PictureList.size(); i++) {
			PictureListEntry ent = m_PictureList.get(i);
			// Update physics transfrom matrix
			m_PhysicsManager.GetUpdatedRigidBodyTransform_Handle(ent.m_BodyHandle, ent.m_PhysicsModel.GetObjectToWorldTransformReference());
			// And read out the final position from it into the object to render
			ent.m_PhysicsModel.GetPosition(tmpVector);
			ent.m_Model.SetPosition(tmpVector);
			ent.m_PhysicsModel.GetOrientation(tmpMatrix);
			ent.m_Model.SetRotationMatrix(tmpMatrix);
		}
	}

	@Override
	public void CloseAllNonOpenglAssets() {
		super.CloseAllNonOpenglAssets();
		synchronized (this) {
			if (m_PhysicsManager!=null) {
				m_PhysicsManager.StopAndCleanup();
				m_PhysicsManager = null;
			}
			if (m_PlayList != null) {
				m_PlayList.StopPreloaderThread();
				m_PlayList = null;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the draw surface hasn't changed size, then the OpenGL surface hasn't been remade
		// In that case, saving the instance state will override the data in the current bundle
		// with the new, empty one.
		synchronized (this) {
			// While a restore is still pending, its camera angle and file index are saved again.
			if (m_PendingRestoreBundle != null) {
				// Defaults are 0 for the angle and 0 for the file index when a key is missing.
				outState.putFloat("m_CameraAngle", m_PendingRestoreBundle.getFloat("m_CameraAngle", 0f));
				outState.putInt("currentFileIndex", m_PendingRestoreBundle.getInt("currentFileIndex", 0));
			}
			else if (m_PlayList != null) {
				// m_PlayList is only null while it is shutting down
				outState.putFloat("m_CameraAngle", m_CameraAngle);
				outState.putInt("currentFileIndex", m_PlayList.getCurrentFileId());
			} // if (m_PlayList != null) 
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If we restore during the first half of a OpenGL thread restart
		// before m_PlayList has been instantiated, then this would throw
		// a NPE. Simply save the bundle and restore it later when we know
		// we have an instantiated m_PlayList.
		synchronized (this) {
			m_PendingRestoreBundle = savedInstanceState;
		}
	}

	@Override
	protected void ReallyRestoreSavedInstanceState(Bundle savedInstanceState) {
		super.ReallyRestoreSavedInstanceState(savedInstanceState);
		m_CameraAngle = savedInstanceState.getFloat("m_CameraAngle", 0f);
		m_PlayList.setCurrentFileId(savedInstanceState.getInt("currentFileIndex", 0));
	}

	@Override
	public void RefreshPlayList() {
		super.RefreshPlayList();
		synchronized (this) {
			m_PendingRestoreBundle = null;
			// A load requested from the old playlist never completes in the new one
			m_bLoadRequested = false;
			if (m_PlayList != null)
				m_PlayList.StopPreloaderThread();
			m_PlayList = PicturePlaylist.CreateFromCategorisedPlayList(m_Context,((SlideShowBaseApplication)m_Application).m_PlayList,m_b16BitsPictures,m_bShuffle,m_bPolaroids,
					(SlideShowBaseApplication)m_Application);
			m_PlayList.StartPreloaderThread();
		}
	}

	/**
	 * True while the newest thrown entry is the "visualisator" sentinel; locks so the UI thread
	 * reads the value the render thread last wrote.
	 */
	public boolean isVisualisatorShowing() {
		synchronized (this) {
			return ( (m_CurrentShowingFile != null) && (m_CurrentShowingFile.equals("visualisator")));
		}
	}

	/**
	 * Same check as above for the "buypro" sentinel.
	 */
	public boolean isBuyProShowing() {
		synchronized (this) {
			return ( (m_CurrentShowingFile != null) && (m_CurrentShowingFile.equals("buypro")));
		}
	}

	/**
	 * Handles only ACTION_DOWN. When not recording and a sentinel picture is newest, it opens the
	 * matching purchase flow; otherwise, and always while recording, it toggles the menu. Other
	 * actions return false after the base class has seen them.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouch(v, event);
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// If the user is recording the screen, don't allow the user to navigate
			if (!m_bRecordToMovie){
				if (isVisualisatorShowing()) {
					m_MainActivity.BuyVisualisator5000();
					return true;
				}
				if (isBuyProShowing()) {
					m_MainActivity.BuyPro();
					return true;
				}
			}
			m_MainActivity.ToggleMenu();
			return true;
		} 
		return false;
	}

	/**
	 * The same blit as RenderSmallerSurface, but it uses the framebuffer passed in and the render
	 * size rather than the screen size, since the recorder surface takes frames at render size.
	 */
	protected void RenderFrameBufferAtRenderSize(FrameBuffer frameBuffer) {
		GLES20.glViewport(0, 0, m_RenderWidth, m_RenderHeight);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(false);
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		int program = m_SmallerSurfaceBlitShader.get_program();
		GLES20.glUseProgram(program);
		OpenGLhelper.checkGlError("useProgram",true,true);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		frameBuffer.BindAsTexture();
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texture1"), 0);
		OpenGLhelper.checkGlError("glUniform1i",true,true);

		((Buffer)m_QuadVertexBuffer).position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "aPosition"),
				3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_QuadVertexBuffer);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program, "aPosition"));
		OpenGLhelper.checkGlError("vertex array",true,true);

		((Buffer)m_QuadVertexBuffer).position(TRIANGLE_VERTICES_DATA_TEX_OFFSET);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "textureCoord"),
				2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_QuadVertexBuffer);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program, "textureCoord"));
		OpenGLhelper.checkGlError("texture coords array",true,true);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_QuadIndices.length, GLES20.GL_UNSIGNED_SHORT, m_QuadIndexBuffer);
		OpenGLhelper.checkGlError("drawElements",true,true);
	}

	/**
	 * Does nothing unless the recorder is active. It saves the GL state, switches to the
	 * recorder's surface, blits the frame, restores the screen-size viewport and submits the frame
	 * with the elapsed time, then restores the state. A RuntimeException at any step is logged,
	 * shown to the user in a long toast and ends the recording.
	 */
	private void RecordFrame(FrameBuffer frameBuffer, double elapsedSeconds) {
		GameRecorder gRec=GameRecorder.getInstance();
		if(gRec.isRecording()) {
			try {
				saveRenderState();
				gRec.makeCurrent();
				RenderFrameBufferAtRenderSize(frameBuffer);
				GLES20.glViewport(0, 0, m_RealScreenWidth, m_RealScreenHeight);
				// The elapsed seconds go with the frame so the recorder can time it.
				gRec.swapBuffers(elapsedSeconds);
				restoreRenderState();
			}
			catch (RuntimeException e) {
				Log.i("Slideshow5000", String.format("(instance %d):VisualiserViewOGLRenderer: runtime exception during RecordFrame (%s)",m_MyInstance,e.getMessage()));
				m_MainActivity.RequestToastLong("An error occurred during recording! Please contact us at support@mail.example (see about box for a clickable link) for help");
				StopRecording();
			}
		}
	}
}

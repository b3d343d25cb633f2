package nils.slideshow5000;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import nils.engine5000.BaseModel;
import nils.engine5000.Camera;
import nils.engine5000.PointLight;
import nils.engine5000.RenderableObject;
import nils.engine5000.Shader;
import nils.engine5000.ShaderCache;
import nils.engine5000.Texture;
import nils.engine5000.Transform3Dbase;

/**
 * Projects a quad cut from the caster's AABB onto the plane y = tableSurfaceY, along rays from a
 * point light. It is drawn blended with depth testing off.
 */
public class FakeShadow 
{
	protected Vector4f[] m_Vertices;
	protected BaseModel m_Model;
	
	protected Texture m_Texture;	
	protected Shader m_Shader;
	
	protected Vector3f m_TmpDimensions;
	protected Vector3f m_TmpCenter;
	
	protected Vector3f m_RayOrigin;
	protected Vector3f m_RayDirection;
	protected Vector3f planeNormal;
	protected Vector3f planePoint;
	protected Vector3f intersectionPoint;
	
	protected Context m_Context;
	protected ShaderCache m_ShaderCache;
	
	public FakeShadow(Texture shadowTexture, Context context, ShaderCache shaderCache)
	{
		m_Vertices = new Vector4f[4];
		m_Model = null;
		
		m_TmpDimensions = new Vector3f();
		m_TmpCenter = new Vector3f();
		
		m_RayOrigin = new Vector3f();
		m_RayDirection = new Vector3f();
		// Fixed as straight up. The intersection math below relies on the plane being horizontal.
		planeNormal = new Vector3f(0.0f, 1.0f, 0.0f);
		planePoint = new Vector3f();
		intersectionPoint = new Vector3f();
		
		m_Context = context;
		m_ShaderCache = shaderCache;
		
		m_Vertices[0] = new Vector4f();
		m_Vertices[1] = new Vector4f();
		m_Vertices[2] = new Vector4f();
		m_Vertices[3] = new Vector4f();
		
		m_Texture = shadowTexture;
																										
		// Built once per shadow through the shared cache, and reused for every frame.
		m_Shader = new Shader( R.raw.ubershader_vs , R.raw.texture_ps , context, shaderCache );		
	}
	
	public void CalculateFakeShadowVertices(Vector3f lightPosInWorldSpace, Transform3Dbase shadowCaster, 
											RenderableObject shadowCasterRenderable, float tableSurfaceY)
	{
		shadowCasterRenderable.GetModelSpaceAABB(m_TmpDimensions, m_TmpCenter);
		
		//Set the position of the quad to be exactly that of the object casting the fake shadow (+AABB center)
		m_Vertices[0].set(	-m_TmpDimensions.x/2.0f + m_TmpCenter.x,  
							 m_TmpDimensions.y/2.0f + m_TmpCenter.y, 
							-m_TmpDimensions.z/2.0f + m_TmpCenter.z, 
							 1.0f);
		m_Vertices[1].set(	-m_TmpDimensions.x/2.0f + m_TmpCenter.x, 
							 m_TmpDimensions.y/2.0f + m_TmpCenter.y, 
							 m_TmpDimensions.z/2.0f + m_TmpCenter.z, 
							 1.0f);
		m_Vertices[2].set(	 m_TmpDimensions.x/2.0f + m_TmpCenter.x, 
							-m_TmpDimensions.y/2.0f + m_TmpCenter.y, 
							 m_TmpDimensions.z/2.0f + m_TmpCenter.z, 
							 1.0f);
		m_Vertices[3].set(	 m_TmpDimensions.x/2.0f + m_TmpCenter.x, 
							-m_TmpDimensions.y/2.0f + m_TmpCenter.y,
							-m_TmpDimensions.z/2.0f + m_TmpCenter.z, 
							 1.0f);
		
		
		//Scale the quad a little so it looks nicer
		float extraScale = 1.15f;
		// scale() also multiplies w, hence the reset to 1. The scaling is about the model origin,
		// not the AABB center, so an offset center also shifts the quad. A top y of 2 becomes 2.3.
		m_Vertices[0].scale(extraScale);
		m_Vertices[0].w = 1.0f;
		m_Vertices[1].scale(extraScale);
		m_Vertices[1].w = 1.0f;
		m_Vertices[2].scale(extraScale);
		m_Vertices[2].w = 1.0f;
		m_Vertices[3].scale(extraScale);
		m_Vertices[3].w = 1.0f;	
		
		//transform the now AABB-centered and scaled quad into the locaton of the object that casts the shadow
		Matrix4f objectToWorld = shadowCaster.GetObjectToWorldTransformReference();								
		// Transforms in place. w stays 1 for an affine matrix.
		objectToWorld.transform(m_Vertices[0], m_Vertices[0] );
		objectToWorld.transform(m_Vertices[1], m_Vertices[1] );
		objectToWorld.transform(m_Vertices[2], m_Vertices[2] );
		objectToWorld.transform(m_Vertices[3], m_Vertices[3] );
				
		for( int i = 0; i < 4; ++i )
		{
			// With w = 1 this division changes nothing. It matters only for a projective matrix.
			m_Vertices[i].x /= m_Vertices[i].w;
			m_Vertices[i].y /= m_Vertices[i].w;
			m_Vertices[i].z /= m_Vertices[i].w;
		}
		
				
		//cast a ray from m_Vertices[i] in the direction away from the lightPosInWorldSpace.
		//intersect that ray with a plane that is at tableSurfaceY. 
		//This way, no pseudoshadow floating in the air will appear.
		for(int i = 0; i < 4; ++i)
		{
			/* calc a ray (from light pos through the vertex) */
			m_RayOrigin.set(lightPosInWorldSpace);
	        // The direction runs from the light through the vertex, so the ray continues past the
	        // vertex down to the table.
	        m_RayDirection.set(m_Vertices[i].x, m_Vertices[i].y, m_Vertices[i].z);	         
	        m_RayDirection.sub(lightPosInWorldSpace);	        
	        m_RayDirection.normalize();	        
            
	        /* substract (plane point - ray origin) */
	        //planePoint is just 0, tableSurfaceY, 0
	        planePoint.set(0.0f, tableSurfaceY, 0.0f);
	        planePoint.sub(m_RayOrigin); //planePoint is now plane point - ray origin
	        
	        /* compute d. dot multiplications. NOTE: planeNormal is just 0, 1, 0 */
	        float d = planePoint.dot(planeNormal); // (planePoint-rayOrigin).planeNormal         
	        
	        float e = m_RayDirection.dot(planeNormal);
	        d /= e;        	        	       
	        
	        intersectionPoint.x = m_RayOrigin.x + m_RayDirection.x * d;
	        intersectionPoint.y = m_RayOrigin.y + m_RayDirection.y * d;
	        intersectionPoint.z = m_RayOrigin.z + m_RayDirection.z * d;
	        	        
	        // Only x, y and z are read after this point.
	        m_Vertices[i].set(intersectionPoint);
		}
				
		//update the shadow model which is static and has no vertex normals, uvs, etc, therefore can simply be modified
		//by simply changeing the position of the vertices, so there is often no need to recreate it.
		if(m_Model == null)
		{
			m_Model = BaseModel.CreateQuad(new Vector3f(m_Vertices[0].x, m_Vertices[0].y, m_Vertices[0].z),
										    new Vector3f(m_Vertices[1].x, m_Vertices[1].y, m_Vertices[1].z), 
										    new Vector3f(m_Vertices[2].x, m_Vertices[2].y, m_Vertices[2].z),
										    new Vector3f(m_Vertices[3].x, m_Vertices[3].y, m_Vertices[3].z), 
										    1.0f, 1.0f, null);
			
			m_Model.GetMaterialReference().m_bUseTexture = true;
			m_Model.GetMaterialReference().m_Texture = m_Texture;
			m_Model.GetMaterialReference().m_bHasSpecular = false;
			m_Model.GetMaterialReference().m_bLit = false;
			m_Model.GetMaterialReference().m_bUseVertexColors = false;

			m_Model.GetMaterialReference().SetShader(m_Shader);
		}
		else
		{
			// Absolute puts at a stride of 11 floats, position first, for six vertices forming the
			// triangles 0,1,3 and 1,2,3. These offsets must match the buffer layout that
			// CreateQuad builds.
			FloatBuffer vertexBuf = m_Model.GetNativeVertexBufferReference();
			//top left
			vertexBuf.put(0, m_Vertices[0].x);   vertexBuf.put(1, m_Vertices[0].y);   vertexBuf.put(2, m_Vertices[0].z); 
			//upper right
			vertexBuf.put(11, m_Vertices[1].x);  vertexBuf.put(12, m_Vertices[1].y);  vertexBuf.put(13, m_Vertices[1].z);
			//bottom left
			vertexBuf.put(22, m_Vertices[3].x);  vertexBuf.put(23, m_Vertices[3].y);  vertexBuf.put(24, m_Vertices[3].z);
			//upper right
			vertexBuf.put(33, m_Vertices[1].x);  vertexBuf.put(34, m_Vertices[1].y); vertexBuf.put(35, m_Vertices[1].z);
		    //bottom right
			vertexBuf.put(44, m_Vertices[2].x);  vertexBuf.put(45, m_Vertices[2].y); vertexBuf.put(46, m_Vertices[2].z);
		    //bottom left
			vertexBuf.put(55, m_Vertices[3].x);  vertexBuf.put(56, m_Vertices[3].y); vertexBuf.put(57, m_Vertices[3].z);			
		}		
	}
	
	/**
	 * CalculateFakeShadowVertices must have run once before this, otherwise m_Model is null.
	 * Afterwards depth test and depth writes are always on and blending is off, whatever they were
	 * before.
	 */
	public void RenderFakeShadow(Camera camera, PointLight pointLight)
	{
		//blend on
		//depth test off
		
		//disable depth test
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);		
		// Depth writes are off so the flat shadow does not hide anything drawn later.
		GLES20.glDepthMask(false);
		
		//enable blending
		GLES20.glEnable( GLES20.GL_BLEND ); 
		
		//the shadow blending mode
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		
		//render the shadow
		m_Model.Render(camera, pointLight, null);						
		
		//disable blending
		GLES20.glDisable( GLES20.GL_BLEND );
		
		//re-enable depth test
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(true);
	}
}

package nils.engine5000;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Triangle list model. The native buffer holds 11 floats per triangle corner:
 * position 3, normal 3, uv 2, colour 3.
 */
public class BaseModel extends Transform3Dbase implements RenderableObject
{
	protected static final int FLOATS_PER_VERTEX = 11;
	protected static final String[] ATTRIB_NAMES = { "aPosition", "aNormal", "aTexCoord", "aColor" };
	protected static final int[] ATTRIB_SIZES = { 3, 3, 2, 3 };
	protected static final int[] ATTRIB_OFFSETS = { 0, 3, 6, 8 };
	
	// box corner i has x,y,z = +half when bit 0,1,2 of i is set; each face is listed
	// bottom left, bottom right, top right, top left of its texture as seen from outside
	protected static final int[][] BOX_FACES = { {6, 7, 3, 2}, {0, 1, 5, 4}, {4, 5, 7, 6}, {1, 0, 2, 3}, {5, 1, 3, 7}, {0, 4, 6, 2} };
	
	protected ArrayList<Vector3f> m_Vertices = new ArrayList<Vector3f>();
	protected ArrayList<Vector3f> m_Normals = new ArrayList<Vector3f>();
	protected ArrayList<Vector2f> m_UVs = new ArrayList<Vector2f>();
	protected ArrayList<Vector3f> m_Colors = new ArrayList<Vector3f>();
	protected ArrayList<Triangle> m_Triangles = new ArrayList<Triangle>();
	protected FloatBuffer m_VertexBuffer;
	protected Material m_Material;
	
	//tmp objects, prealloced to prevent allocations at runtime
	private Matrix4f m_TmpModel = new Matrix4f();
	private Matrix4f m_TmpMVP = new Matrix4f();
	private float[] m_TmpFloats = new float[16];
	private int[] m_TmpAttribs = new int[4];
	private Vector3f m_TmpVec = new Vector3f();
	
	protected BaseModel(Material material)
	{
		m_Material = material != null ? material : new Material();
		m_Colors.add(new Vector3f(1.0f, 1.0f, 1.0f));
	}
	
	/**
	 * Triangles v0,v1,v3 and v1,v2,v3; uvs v0 (0,0), v1 (u,0), v2 (u,v), v3 (0,v).
	 */
	public static BaseModel CreateQuad(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f v3, float uScale, float vScale, Material material)
	{
		BaseModel model = new BaseModel(material);
		model.AddQuad(v0, v1, v2, v3, uScale, vScale, false);
		model.BuildVertexBuffer();
		return model;
	}
	
	/**
	 * Box centred on the origin, counter clockwise and with unmirrored texture seen from outside.
	 * On the top face u runs along +x and the texture's top edge is at -z.
	 */
	public static BaseModel CreateBox(float sizeX, float sizeY, float sizeZ, float uScale, float vScale, Material material)
	{
		BaseModel model = new BaseModel(material);
		Vector3f[] c = new Vector3f[8];
		for( int i = 0; i < 8; ++i )
		{
			c[i] = new Vector3f(Half(i, 1) * sizeX, Half(i, 2) * sizeY, Half(i, 4) * sizeZ);
		}
		for( int[] f : BOX_FACES )
		{
			model.AddQuad(c[f[0]], c[f[1]], c[f[2]], c[f[3]], uScale, vScale, true);
		}
		model.BuildVertexBuffer();
		return model;
	}
	
	// +0.5 or -0.5 for box corner i, by its bit
	static float Half(int i, int bit)
	{
		return (i & bit) != 0 ? 0.5f : -0.5f;
	}
	
	// bFlipV: v0 and v1 get v = vScale, v2 and v3 get v = 0
	private void AddQuad(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f v3, float uScale, float vScale, boolean bFlipV)
	{
		int vi = m_Vertices.size();
		int ui = m_UVs.size();
		int ni = m_Normals.size();
		Vector3f[] corners = { v0, v1, v2, v3 };
		for( int k = 0; k < 4; ++k )
		{
			m_Vertices.add(new Vector3f(corners[k]));
			m_UVs.add(new Vector2f((k == 1 || k == 2) ? uScale : 0.0f, ((k >= 2) != bFlipV) ? vScale : 0.0f));
		}
		Vector3f e1 = new Vector3f();
		Vector3f e2 = new Vector3f();
		Vector3f n = new Vector3f();
		e1.sub(v1, v0);
		e2.sub(v3, v0);
		n.cross(e1, e2);
		n.normalize();
		m_Normals.add(n);
		m_Triangles.add(new Triangle(vi, vi + 1, vi + 3, ni, ni, ni, ui, ui + 1, ui + 3, 0, 0, 0));
		m_Triangles.add(new Triangle(vi + 1, vi + 2, vi + 3, ni, ni, ni, ui + 1, ui + 2, ui + 3, 0, 0, 0));
	}
	
	private void BuildVertexBuffer()
	{
		m_VertexBuffer = ByteBuffer.allocateDirect(m_Triangles.size() * 3 * FLOATS_PER_VERTEX * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for( Triangle t : m_Triangles )
		{
			for( int k = 0; k < 3; ++k )
			{
				Vector3f p = m_Vertices.get(t.m_VertexIndices[k]);
				Vector3f n = m_Normals.get(t.m_VertexNormalIndices[k]);
				Vector2f uv = m_UVs.get(t.m_VertexUVIndices[k]);
				Vector3f c = m_Colors.get(t.m_VertexColorIndices[k]);
				m_VertexBuffer.put(p.x).put(p.y).put(p.z).put(n.x).put(n.y).put(n.z).put(uv.x).put(uv.y).put(c.x).put(c.y).put(c.z);
			}
		}
		((Buffer)m_VertexBuffer).position(0);
	}
	
	public FloatBuffer GetNativeVertexBufferReference()
	{
		return m_VertexBuffer;
	}
	
	public Material GetMaterialReference()
	{
		return m_Material;
	}
	
	public void GetModelSpaceAABB(Vector3f dimensions, Vector3f center)
	{
		// dimensions temporarily holds the minimum, m_TmpVec the maximum
		dimensions.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		m_TmpVec.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		for( int i = 0; i < m_Vertices.size(); ++i )
		{
			Vector3f v = m_Vertices.get(i);
			dimensions.set(Math.min(dimensions.x, v.x), Math.min(dimensions.y, v.y), Math.min(dimensions.z, v.z));
			m_TmpVec.set(Math.max(m_TmpVec.x, v.x), Math.max(m_TmpVec.y, v.y), Math.max(m_TmpVec.z, v.z));
		}
		center.add(dimensions, m_TmpVec);
		center.scale(0.5f);
		dimensions.sub(m_TmpVec, dimensions);
	}
	
	/**
	 * parent may be null; the model matrix is parent * own transform.
	 */
	public void Render(Camera camera, PointLight light, Matrix4f parent)
	{
		Shader shader = m_Material.GetShaderReference();
		if( parent != null )
		{
			m_TmpModel.mul(parent, m_Transform);
		}
		else
		{
			m_TmpModel.set(m_Transform);
		}
		camera.GetViewProjectionMatrix(m_TmpMVP);
		m_TmpMVP.mul(m_TmpModel);
		
		int program = shader.get_program();
		GLES20.glUseProgram(program);
		Camera.ToColumnMajor(m_TmpMVP, m_TmpFloats);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, m_TmpFloats, 0);
		Camera.ToColumnMajor(m_TmpModel, m_TmpFloats);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uModelMatrix"), 1, false, m_TmpFloats, 0);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uLightPos"), light.m_Position.x, light.m_Position.y, light.m_Position.z);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uLightColor"), light.m_Color.x, light.m_Color.y, light.m_Color.z);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAmbient"), light.m_Ambient);
		camera.GetPosition(m_TmpVec);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uCameraPos"), m_TmpVec.x, m_TmpVec.y, m_TmpVec.z);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Material.m_Texture.GetOpenGLHandle());
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texture1"), 0);
		
		for( int a = 0; a < 4; ++a )
		{
			// attributes the linker dropped have location -1 and are skipped
			int loc = m_TmpAttribs[a] = GLES20.glGetAttribLocation(program, ATTRIB_NAMES[a]);
			if( loc >= 0 )
			{
				((Buffer)m_VertexBuffer).position(ATTRIB_OFFSETS[a]);
				GLES20.glVertexAttribPointer(loc, ATTRIB_SIZES[a], GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, m_VertexBuffer);
				GLES20.glEnableVertexAttribArray(loc);
			}
		}
		((Buffer)m_VertexBuffer).position(0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, m_Triangles.size() * 3);
		for( int a = 0; a < 4; ++a )
		{
			if( m_TmpAttribs[a] >= 0 )
			{
				GLES20.glDisableVertexAttribArray(m_TmpAttribs[a]);
			}
		}
	}
}

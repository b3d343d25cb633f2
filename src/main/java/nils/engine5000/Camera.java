package nils.engine5000;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * The camera looks down its local -Z axis, the view matrix is the inverse of its (rigid) transform.
 */
public class Camera extends Transform3Dbase
{
	protected Matrix4f m_Projection = new Matrix4f();
	
	//tmp objects, prealloced to prevent allocations at runtime
	private Matrix4f m_TmpView = new Matrix4f();
	private Matrix4f m_TmpClip = new Matrix4f();
	private Matrix3f m_TmpRot = new Matrix3f();
	private Vector3f m_TmpPos = new Vector3f();
	private Vector4f m_TmpCorner = new Vector4f();
	
	public Camera()
	{
		m_Projection.setIdentity();
	}
	
	// aspect = width / height
	public void CreatePerspectiveProjectionFOVX(float fovXDegrees, float aspect, float near, float far)
	{
		float sx = 1.0f / (float)Math.tan(Math.toRadians(fovXDegrees) / 2.0);
		m_Projection.setZero();
		m_Projection.m00 = sx;
		m_Projection.m11 = sx * aspect;
		m_Projection.m22 = (far + near) / (near - far);
		m_Projection.m23 = 2.0f * far * near / (near - far);
		m_Projection.m32 = -1.0f;
	}
	
	public void GetViewMatrix(Matrix4f out)
	{
		// inverse of a rotation + translation: R^T and -R^T * t
		m_Transform.getRotationScale(m_TmpRot);
		m_TmpRot.transpose();
		m_Transform.get(m_TmpPos);
		m_TmpRot.transform(m_TmpPos);
		m_TmpPos.negate();
		out.setIdentity();
		out.setRotationScale(m_TmpRot);
		out.setTranslation(m_TmpPos);
	}
	
	// out = projection * view
	public void GetViewProjectionMatrix(Matrix4f out)
	{
		GetViewMatrix(m_TmpView);
		out.mul(m_Projection, m_TmpView);
	}
	
	/**
	 * Conservative: false only when all 8 corners lie outside the same clip plane.
	 */
	public boolean IsBoxVisible(Vector3f dimensions, Vector3f center, Matrix4f modelToWorld)
	{
		GetViewProjectionMatrix(m_TmpClip);
		m_TmpClip.mul(modelToWorld);
		int outside = 63;
		for( int i = 0; i < 8; ++i )
		{
			Vector4f p = m_TmpCorner;
			p.set(center.x + BaseModel.Half(i, 1) * dimensions.x, center.y + BaseModel.Half(i, 2) * dimensions.y,
				  center.z + BaseModel.Half(i, 4) * dimensions.z, 1.0f);
			m_TmpClip.transform(p);
			outside &= (p.x < -p.w ? 1 : 0) | (p.x > p.w ? 2 : 0) | (p.y < -p.w ? 4 : 0)
					 | (p.y > p.w ? 8 : 0) | (p.z < -p.w ? 16 : 0) | (p.z > p.w ? 32 : 0);
		}
		return outside == 0;
	}
	
	/**
	 * vecmath is row major acting on column vectors, GL wants column major: out[col*4+row].
	 */
	public static void ToColumnMajor(Matrix4f m, float[] out)
	{
		for( int r = 0; r < 4; ++r )
		{
			for( int c = 0; c < 4; ++c )
			{
				out[c * 4 + r] = m.getElement(r, c);
			}
		}
	}
}

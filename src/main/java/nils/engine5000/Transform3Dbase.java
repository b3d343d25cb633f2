package nils.engine5000;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

public class Transform3Dbase 
{
	protected Matrix4f m_Transform;
	
	//tmp matrices, prealloced here to prevent allocations at runtime
	private Matrix3f m_TmpMatrix;
	private Matrix3f m_TmpRotation;
		
	public Transform3Dbase()
	{
		m_Transform = new Matrix4f();
		m_Transform.setIdentity();
			
		m_TmpMatrix = new Matrix3f();
		m_TmpRotation = new Matrix3f();
	}
	
	//angles in RADIAN
	public void SetRotationFromEulerAngles(float rotX, float rotY, float rotZ)
	{
		// The result is Rz*Ry*Rx, so a vector is rotated about X first, then Y, then Z.
		m_TmpRotation.setIdentity();
		m_TmpMatrix.setIdentity();		
		
		m_TmpMatrix.rotZ(rotZ);
		m_TmpRotation.mul(m_TmpMatrix);
		
		m_TmpMatrix.setIdentity();
		m_TmpMatrix.rotY(rotY);
		m_TmpRotation.mul(m_TmpMatrix);
		
		m_TmpMatrix.setIdentity();
		m_TmpMatrix.rotX(rotX);
		m_TmpRotation.mul(m_TmpMatrix);					
		
		//just overwrite current rotation (without touching position), as set() would destroy position!
		m_Transform.setRotation(m_TmpRotation);		
	}
	
	public void SetPosition(Vector3f pos)
	{
		m_Transform.setTranslation(pos);
	}
	
	/**
	 * Writes only the translation part of the matrix into pos.
	 */
	public void GetPosition(Vector3f pos)
	{
		m_Transform.get(pos);
	}
	
	/**
	 * Returns the live matrix, not a copy, so changes by the caller move the object.
	 */
	public Matrix4f GetObjectToWorldTransformReference()
	{
		return m_Transform;
	}	
	
	/**
	 * Writes the rotation part of the transform into out.
	 */
	public void GetOrientation(Matrix3f out)
	{
		m_Transform.getRotationScale(out);
	}
	
	/**
	 * Overwrites the rotation, the position stays.
	 */
	public void SetRotationMatrix(Matrix3f rot)
	{
		m_Transform.setRotationScale(rot);
	}
}

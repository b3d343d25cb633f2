/*
 * Draws a group of BaseModels under one shared transform and reports visibility and bounds for the
 * group. Render folds the parent into this transform once and passes that product to each child,
 * which then applies its own transform. isVisible and GetModelSpaceAABB instead combine each
 * child's box with the matrix from the child's GetObjectToWorldTransformReference. m_TmpMatrix is
 * written by both Render and isVisible, so each call overwrites what the other left there.
 */
package nils.engine5000;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A group of BaseModels, each placed by its own transform relative to this one.
 */
public class CombinedModel extends Transform3Dbase implements RenderableObject
{
	/**
	 * The children, held as passed in; GetModelListReference hands out this same array.
	 */
	protected BaseModel[] m_Models;
	
	//tmp objects, prealloced to prevent allocations at runtime
	private Matrix4f m_TmpMatrix = new Matrix4f();
	private Vector3f m_TmpDimensions = new Vector3f();
	private Vector3f m_TmpCenter = new Vector3f();
	private Vector3f m_TmpMax = new Vector3f();
	private Point3f m_TmpCorner = new Point3f();
	
	public CombinedModel(BaseModel[] models)
	{
		m_Models = models;
	}
	
	public BaseModel[] GetModelListReference()
	{
		return m_Models;
	}
	
	public void Render(Camera camera, PointLight light, Matrix4f parent)
	{
		if( parent != null )
		{
			m_TmpMatrix.mul(parent, m_Transform);
		}
		else
		{
			m_TmpMatrix.set(m_Transform);
		}
		for( BaseModel model : m_Models )
		{
			// Each child gets m_TmpMatrix as its parent, so its final model matrix is parent *
			// this transform * child transform.
			model.Render(camera, light, m_TmpMatrix);
		}
	}
	
	/**
	 * Returns true at the first child whose box the camera may see, so later children are not
	 * tested; an empty array gives false.
	 */
	public boolean isVisible(Camera camera)
	{
		for( BaseModel model : m_Models )
		{
			model.GetModelSpaceAABB(m_TmpDimensions, m_TmpCenter);
			m_TmpMatrix.mul(m_Transform, model.GetObjectToWorldTransformReference());
			if( camera.IsBoxVisible(m_TmpDimensions, m_TmpCenter, m_TmpMatrix) )
			{
				return true;
			}
		}
		return false;
	}
	
	public void GetModelSpaceAABB(Vector3f dimensions, Vector3f center)
	{
		// dimensions temporarily holds the minimum, m_TmpMax the maximum
		dimensions.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		m_TmpMax.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		for( BaseModel model : m_Models )
		{
			model.GetModelSpaceAABB(m_TmpDimensions, m_TmpCenter);
			// Each child's box is expanded to its 8 corners so that after the child's transform,
			// including any rotation, the enclosing box still covers all of them; e.g. center
			// (0,0,0) and dimensions (2,2,2) give corners at ±1 on every axis.
			for( int i = 0; i < 8; ++i )
			{
				Point3f p = m_TmpCorner;
				p.set(m_TmpCenter.x + BaseModel.Half(i, 1) * m_TmpDimensions.x, m_TmpCenter.y + BaseModel.Half(i, 2) * m_TmpDimensions.y,
					  m_TmpCenter.z + BaseModel.Half(i, 4) * m_TmpDimensions.z);
				model.GetObjectToWorldTransformReference().transform(p);
				dimensions.set(Math.min(dimensions.x, p.x), Math.min(dimensions.y, p.y), Math.min(dimensions.z, p.z));
				m_TmpMax.set(Math.max(m_TmpMax.x, p.x), Math.max(m_TmpMax.y, p.y), Math.max(m_TmpMax.z, p.z));
			}
		}
		center.add(dimensions, m_TmpMax);
		center.scale(0.5f);
		dimensions.sub(m_TmpMax, dimensions);
	}
}

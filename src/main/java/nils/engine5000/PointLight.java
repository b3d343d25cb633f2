/*
 * Light data that BaseModel.Render uploads as uniforms; colour starts white.
 */
package nils.engine5000;

import javax.vecmath.Vector3f;

public class PointLight
{
	public Vector3f m_Position = new Vector3f();
	public float m_Ambient;
	public Vector3f m_Color = new Vector3f(1.0f, 1.0f, 1.0f);
}

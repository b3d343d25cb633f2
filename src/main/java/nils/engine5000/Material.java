/*
 * Holds a texture, shading flags and the shader built from them; InitShader must run, or SetShader
 * be called, before BaseModel.Render asks for the shader.
 */
package nils.engine5000;

import android.content.Context;

public class Material
{
	public Texture m_Texture;
	public boolean m_bUseTexture;
	public boolean m_bUseVertexColors;
	public boolean m_bHasSpecular;
	public boolean m_bLit;
	protected Shader m_Shader;
	
	public void SetShader(Shader shader)
	{
		m_Shader = shader;
	}
	
	public Shader GetShaderReference()
	{
		return m_Shader;
	}
	
	/**
	 * pixelShaderResourceId 0 picks the pixel shader from m_bLit and m_bHasSpecular.
	 */
	public void InitShader(Context context, int pixelShaderResourceId, ShaderCache cache)
	{
		int ps = pixelShaderResourceId;
		if( ps == 0 )
		{
			// E.g. m_bLit true and m_bHasSpecular false picks the lambert pixel shader; when
			// m_bLit is false, m_bHasSpecular has no effect. The vertex shader is the same in
			// every case.
			ps = !m_bLit ? R.raw.texture_ps : (m_bHasSpecular ? R.raw.texture_lambert_phong_ps : R.raw.texture_lambert_ps);
		}
		m_Shader = new Shader(R.raw.ubershader_vs, ps, context, cache);
	}
}

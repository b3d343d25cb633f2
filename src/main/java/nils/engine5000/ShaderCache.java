/*
 * Maps shader resource ids to OpenGL shader handles in a fixed array of 200 entries. AddShader
 * fills the slots in order, and the lookups scan only the first m_NumShadersInCache of them.
 * ReleaseOpenGLResources deletes each cached shader through GLES20 but keeps the entries and the
 * count.
 */
package nils.engine5000;

import android.opengl.GLES20;

public class ShaderCache
{
	protected class ShaderEntry
	{
		public int m_ShaderResourceId;
		public int m_ShaderHandle;
	}
	
	//m_Cache just a plain old array, as nothing more than Add() / Get() functions are needed on that...
	protected ShaderEntry[] m_Cache;
	protected static final int maxShaders = 200;
	protected int m_NumShadersInCache;
	
	public ShaderCache()
	{
		m_Cache = new ShaderEntry[maxShaders];
		m_NumShadersInCache = 0;
	}
	
	public boolean IsShaderInCache(int shaderResourceID)
	{		
		for( int i = 0; i < m_NumShadersInCache; ++i )
		{
			if( m_Cache[i].m_ShaderResourceId == shaderResourceID )
			{
				return true;
			}			
		}
		
		return false;
	}
	
	public int GetShaderHandle(int shaderResourceID)
	{
		for( int i = 0; i < m_NumShadersInCache; ++i )
		{
			if( m_Cache[i].m_ShaderResourceId == shaderResourceID )
			{
				return m_Cache[i].m_ShaderHandle;
			}
		}
		
		// An id that was never added yields -1, so callers can test IsShaderInCache first.
		return -1;
	}	
	
	public void AddShader(int shaderResourceID, int shaderHandle)
	{		
		ShaderEntry se = new ShaderEntry();
		se.m_ShaderHandle = shaderHandle;
		se.m_ShaderResourceId = shaderResourceID;
		// Duplicate ids are kept and lookups return the earliest one. The array never grows, so
		// the count must stay below maxShaders.
		m_Cache[m_NumShadersInCache] = se;
		++m_NumShadersInCache;
	}
	
	public void ReleaseOpenGLResources()
	{
		for(int i = 0; i < m_NumShadersInCache; ++i)
		{
			GLES20.glDeleteShader(m_Cache[i].m_ShaderHandle);
		}
	}
}

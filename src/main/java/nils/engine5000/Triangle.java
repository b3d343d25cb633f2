package nils.engine5000;

public class Triangle
{
	//indices of the vertices belonging to this triangle
	public int[] m_VertexIndices;
	//indices of the vertex normals belonging to this triangle (always the same order as m_VertexIndices)
	public int[] m_VertexNormalIndices;
	//indices of the vertex uvs belonging to this triangle (always the same order as m_VertexIndices)	
	public int[] m_VertexUVIndices;
	//indices of the vertex colors belonging to this triangle (always the same order as m_VertexIndices)	
	public int[] m_VertexColorIndices;
	
	/**
	 * Values are stored as given, with no range check. Slot k of every array refers to the same
	 * corner.
	 */
	public Triangle(int vi1, int vi2, int vi3, int ni1, int ni2, int ni3, int uvi1, int uvi2, int uvi3, int ci1, int ci2, int ci3)
	{
		m_VertexIndices = new int[3];
		m_VertexIndices[0] = vi1;
		m_VertexIndices[1] = vi2;
		m_VertexIndices[2] = vi3;
		
		m_VertexNormalIndices = new int[3];
		m_VertexNormalIndices[0] = ni1; 
		m_VertexNormalIndices[1] = ni2; 
		m_VertexNormalIndices[2] = ni3;

		m_VertexUVIndices = new int[3];
		m_VertexUVIndices[0] = uvi1;
		m_VertexUVIndices[1] = uvi2;
		m_VertexUVIndices[2] = uvi3;
		
		m_VertexColorIndices = new int[3];
		m_VertexColorIndices[0] = ci1;
		m_VertexColorIndices[1] = ci2;
		m_VertexColorIndices[2] = ci3;		
	}
}

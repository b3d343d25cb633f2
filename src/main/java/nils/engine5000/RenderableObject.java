package nils.engine5000;

import javax.vecmath.Vector3f;

public interface RenderableObject
{
	// dimensions = full size of the model space axis aligned box, center = its centre
	void GetModelSpaceAABB(Vector3f dimensions, Vector3f center);
}

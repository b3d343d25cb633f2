/*
 * Groups one picture's render and physics models, texture, body handle and time shown, all as
 * public fields.
 */
package nils.slideshow5000;

import nils.engine5000.CombinedModel;
import nils.engine5000.Texture;

public class PictureListEntry 
{
	public CombinedModel m_Model;
	public CombinedModel m_PhysicsModel;
	
	public Texture m_PictureTexture;
	
	public int m_BodyHandle;
	
	public double m_TimeShown;
}

/*
 * Exercises the 3D engine without an activity. SetUp builds a SlideShowRenderer with null activity
 * arguments, starts its surface, draws one frame and creates a 400×300 picture model. The tests
 * then drive the renderer's physics manager, fake shadow and camera with that model. Each test
 * gets a fresh renderer and picture.
 */
package nils.slideshow5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nils.engine5000.CombinedModel;
import nils.engine5000.Texture;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	SlideShowRenderer m_Renderer;
	CombinedModel m_Picture;

	@Before
	public void SetUp()
	{
		// As the wallpaper makes it: no activity
		m_Renderer = new SlideShowRenderer(RuntimeEnvironment.getApplication(), null, null);
		Host.Start(m_Renderer);
		Host.Frame(m_Renderer, 16);
		Texture texture = new Texture();
		texture.m_Width = 400;
		texture.m_Height = 300;
		// The texture carries only a width and height; model creation needs no pixels.
		m_Picture = m_Renderer.CreatePictureModel(texture, false, false, true);
	}

	@Test
	public void aDroppedPictureComesToRestOnTheTable()
	{
		m_Picture.SetPosition(new Vector3f(5, 10, 3));
		m_Picture.SetRotationFromEulerAngles(0.3f, 0, 0.2f);
		// Returns a handle, which is used below to read back the body's transform.
		int body = m_Renderer.m_PhysicsManager.AddRigidBodyBB_Handle(m_Picture, m_Picture, 0.1f);
		Matrix4f transform = new Matrix4f();
		Vector3f position = new Vector3f();
		// 600 steps of 1/60 s simulate ten seconds.
		for (int step = 0; step < 600; step++)
			m_Renderer.m_PhysicsManager.UpdateSimulation(1 / 60.0);
		m_Renderer.m_PhysicsManager.GetUpdatedRigidBodyTransform_Handle(body, transform);
		transform.get(position);
		// 0.3 thick, lying flat on the table's top at y = 0
		assertEquals(0.15f, position.y, 0.05f);
		// An m11 near 1 means the body's y axis still maps onto world y, so the picture lies flat.
		assertEquals(1f, transform.m11, 0.01f);
	}

	@Test
	public void theFakeShadowLiesOnTheTableAwayFromTheLight()
	{
		FakeShadow shadow = m_Renderer.m_FakeShadow;
		// The light sits straight above the origin, 200 up.
		Vector3f light = new Vector3f(0, 200, 0);
		for (float x : new float[] { 50, -80 })
		{
			// The first call makes the quad, the second rewrites its buffer
			m_Picture.SetPosition(new Vector3f(x, 20, 0));
			shadow.CalculateFakeShadowVertices(light, m_Picture, m_Picture, 0.0001f);
			FloatBuffer vertices = shadow.m_Model.GetNativeVertexBufferReference();
			for (int corner = 0; corner < 6; corner++)
				assertEquals(0.0001f, vertices.get(corner * 11 + 1), 1e-4f);
			// Its corners (v0, v1, v3, v2) lie around the picture's centre as cast from the light
			float sum = vertices.get(0) + vertices.get(11) + vertices.get(22) + vertices.get(44);
			// Casting from a light at height 200 through a picture at height 20 onto y = 0 scales
			// offsets by 200/180. So x = 50 gives about 55.6 and x = −80 about −88.9.
			assertEquals(x * 200 / 180, sum / 4, 1f);
		}
	}

	@Test
	public void aPictureUnderTheCameraIsVisibleAndOneBehindItIsNot()
	{
		Vector3f camera = new Vector3f();
		m_Renderer.m_Camera.GetPosition(camera);
		m_Picture.SetPosition(new Vector3f(camera.x, 0, camera.z));
		assertTrue(m_Picture.isVisible(m_Renderer.m_Camera));
		// Mirroring x and z through the origin puts the picture behind the camera.
		m_Picture.SetPosition(new Vector3f(-camera.x, 0, -camera.z));
		assertFalse(m_Picture.isVisible(m_Renderer.m_Camera));
	}
}

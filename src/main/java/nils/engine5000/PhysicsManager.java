/*
 * Wraps a JBullet dynamics world with gravity of 9.81 along -y. CreatePhysicsWorld must run before
 * bodies are added or the world is stepped. StopAndCleanup removes every body and drops the world,
 * after which CreatePhysicsWorld is needed again. Bodies are boxes sized from a renderable's
 * bounds; callers keep the int handle to push a body with impulses and to read its transform back
 * after each UpdateSimulation.
 */
package nils.engine5000;

import android.app.Application;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * JBullet world; rigid bodies are addressed by int handles (index into m_Bodies, removed slots are null).
 */
public class PhysicsManager
{
	/**
	 * Cap on fixed substeps per UpdateSimulation; with Bullet's default 1/60 s substep, time
	 * beyond about 0.083 s in one call is not simulated.
	 */
	protected static final int MAX_SUB_STEPS = 5;
	
	protected Application m_Application;
	protected DiscreteDynamicsWorld m_World;
	protected ArrayList<RigidBody> m_Bodies = new ArrayList<RigidBody>();
	
	//tmp object, prealloced to prevent allocations at runtime
	private Transform m_TmpTransform = new Transform();
	
	public PhysicsManager(Application app)
	{
		m_Application = app;
	}
	
	public void CreatePhysicsWorld()
	{
		DefaultCollisionConfiguration config = new DefaultCollisionConfiguration();
		m_World = new DiscreteDynamicsWorld(new CollisionDispatcher(config), new DbvtBroadphase(),
				new SequentialImpulseConstraintSolver(), config);
		m_World.setGravity(new Vector3f(0.0f, -9.81f, 0.0f));
	}
	
	/**
	 * A box of the renderable's AABB, starting at the object's transform. mass 0 = static.
	 */
	public int AddRigidBodyBB_Handle(Transform3Dbase object, RenderableObject renderable, float mass)
	{
		Vector3f dimensions = new Vector3f();
		Vector3f center = new Vector3f();
		renderable.GetModelSpaceAABB(dimensions, center);
		// BoxShape takes half extents, e.g. dimensions (2, 4, 2) become (1, 2, 1).
		dimensions.scale(0.5f);
		// the box is offset inside a compound, so the body's transform equals the object's
		CompoundShape shape = new CompoundShape();
		Transform offset = new Transform();
		offset.setIdentity();
		offset.origin.set(center);
		shape.addChildShape(offset, new BoxShape(dimensions));
		
		Vector3f inertia = new Vector3f();
		// Mass 0 keeps a zero inertia, which Bullet treats as a static body that does not move.
		if( mass > 0.0f )
		{
			shape.calculateLocalInertia(mass, inertia);
		}
		// The body starts at the object's current matrix; the object follows it only through
		// GetUpdatedRigidBodyTransform_Handle.
		DefaultMotionState motionState = new DefaultMotionState(new Transform(object.GetObjectToWorldTransformReference()));
		RigidBody body = new RigidBody(new RigidBodyConstructionInfo(mass, motionState, shape, inertia));
		m_World.addRigidBody(body);
		m_Bodies.add(body);
		// The handle is the new index. Removal leaves a null slot instead of shifting the list, so
		// earlier handles keep pointing at their bodies.
		return m_Bodies.size() - 1;
	}
	
	public void UpdateSimulation(double seconds)
	{
		m_World.stepSimulation((float)seconds, MAX_SUB_STEPS);
	}
	
	public void GetUpdatedRigidBodyTransform_Handle(int handle, Matrix4f out)
	{
		// Reads the transform the world last wrote into the body's motion state while stepping.
		m_Bodies.get(handle).getMotionState().getWorldTransform(m_TmpTransform);
		m_TmpTransform.getMatrix(out);
	}
	
	public void applyCentralImpulse(int handle, Vector3f impulse)
	{
		RigidBody body = m_Bodies.get(handle);
		// Waking the body first keeps a sleeping body from ignoring the impulse.
		body.activate();
		body.applyCentralImpulse(impulse);
	}
	
	public void applyTorqueImpulse(int handle, Vector3f torque)
	{
		RigidBody body = m_Bodies.get(handle);
		body.activate();
		body.applyTorqueImpulse(torque);
	}
	
	public void RemoveRigidBody_Handle(int handle)
	{
		m_World.removeRigidBody(m_Bodies.get(handle));
		// The slot is nulled rather than removed so other handles keep their indices; this handle
		// must not be used again.
		m_Bodies.set(handle, null);
	}
	
	public void StopAndCleanup()
	{
		for( RigidBody body : m_Bodies )
		{
			if( body != null )
			{
				m_World.removeRigidBody(body);
			}
		}
		// Once the list is cleared, handles start again at 0.
		m_Bodies.clear();
		m_World.destroy();
		m_World = null;
	}
}

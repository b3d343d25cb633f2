uniform mat4 uMVPMatrix;
uniform mat4 uModelMatrix;
attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexCoord;
attribute vec3 aColor;
varying vec2 vTexCoord;
varying vec3 vNormal;
varying vec3 vWorldPos;
varying vec3 vColor;

void main()
{
	vTexCoord = aTexCoord;
	vNormal = (uModelMatrix * vec4(aNormal, 0.0)).xyz;
	vWorldPos = (uModelMatrix * vec4(aPosition, 1.0)).xyz;
	vColor = aColor;
	gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
}

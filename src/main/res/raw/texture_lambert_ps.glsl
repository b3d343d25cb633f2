precision mediump float;
uniform sampler2D texture1;
uniform vec3 uLightPos;
uniform vec3 uLightColor;
uniform float uAmbient;
varying vec2 vTexCoord;
varying vec3 vNormal;
varying vec3 vWorldPos;

void main()
{
	vec4 color = texture2D(texture1, vTexCoord);
	float diffuse = max(dot(normalize(vNormal), normalize(uLightPos - vWorldPos)), 0.0);
	gl_FragColor = vec4(color.rgb * (uAmbient + diffuse * uLightColor), color.a);
}

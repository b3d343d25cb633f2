precision mediump float;
uniform sampler2D texture1;
uniform vec3 uLightPos;
uniform vec3 uLightColor;
uniform float uAmbient;
uniform vec3 uCameraPos;
varying vec2 vTexCoord;
varying vec3 vNormal;
varying vec3 vWorldPos;

void main()
{
	vec4 color = texture2D(texture1, vTexCoord);
	vec3 normal = normalize(vNormal);
	vec3 toLight = normalize(uLightPos - vWorldPos);
	float diffuse = max(dot(normal, toLight), 0.0);
	vec3 reflected = reflect(-toLight, normal);
	float specular = pow(max(dot(reflected, normalize(uCameraPos - vWorldPos)), 0.0), 32.0);
	gl_FragColor = vec4(color.rgb * (uAmbient + diffuse * uLightColor) + specular * uLightColor, color.a);
}

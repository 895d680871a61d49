// Julia set over the whole screen, c moving with iGlobalTime.
#ifdef GL_ES
precision highp float;
precision mediump int;
#endif

uniform float iGlobalTime;
uniform ivec2 iResolution;

void main() {
	vec2 res = vec2(iResolution);
	vec2 z = (gl_FragCoord.xy - 0.5 * res) / res.y * 3.0;
	vec2 c = vec2(-0.75 + 0.2 * cos(iGlobalTime * 0.3), 0.15 + 0.2 * sin(iGlobalTime * 0.5));
	int n = 0;
	for (int i = 0; i < 100; i++) {
		if (dot(z, z) > 4.0) {
			break;
		}
		z = vec2(z.x * z.x - z.y * z.y, 2.0 * z.x * z.y) + c;
		n++;
	}
	if (n == 100) {
		gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
	} else {
		float f = float(n) / 100.0;
		gl_FragColor = vec4(0.5 + 0.5 * cos(6.2832 * (3.0 * f + vec3(0.0, 0.33, 0.67))), 1.0);
	}
}

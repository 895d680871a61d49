// Sphere dissolve: fragments whose dissolve value lies below cutoff are gone,
// the band of width border above it glows.
#ifdef GL_ES
precision mediump float;
precision mediump int;
#endif

#define PROCESSING_TEXTURE_SHADER

uniform sampler2D texture;
uniform float cutoff;
uniform float border;

varying vec4 vertColor;
varying vec4 vertTexCoord;

void main() {
	// dissolve value: a hash of the cell that the texture coordinates fall in
	vec2 cell = floor(vertTexCoord.st * 48.0);
	float value = fract(sin(dot(cell, vec2(12.9898, 78.233))) * 43758.5453);
	if (value < cutoff) {
		discard;
	}
	vec4 glow = vec4(1.0, 0.55, 0.1, 1.0);
	vec4 col = texture2D(texture, vertTexCoord.st) * vertColor;
	gl_FragColor = mix(glow, col, clamp((value - cutoff) / border, 0.0, 1.0));
}

#version 150

// Sampler0 holds the copied scene colour; Sampler1 (the depth copy) is not read here.
uniform sampler2D Sampler0;
uniform vec2 SceneOrigin;
uniform vec2 SceneExtent;
uniform vec2 SceneSize;

// U runs along the strip, V across it. Red carries the strength and green the phase.
in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // Screen direction of the strip: the direction in which U grows.
    vec2 along = vec2(dFdx(texCoord0.x), dFdy(texCoord0.x));
    along *= inversesqrt(max(dot(along, along), 1.0e-12));
    // A wave across the strip, moved by the phase and zero at both long edges.
    float wave = sin(3.14159265 * texCoord0.y) * sin(6.28318531 * (texCoord0.y - vertexColor.g));
    vec2 pixel = gl_FragCoord.xy - SceneOrigin + along * (vertexColor.r * 12.0 * wave);
    // Stay inside the copied region, whose texels start at (0, 0).
    pixel = clamp(pixel, vec2(0.5), max(SceneExtent - 0.5, vec2(0.5)));
    fragColor = vec4(texture(Sampler0, pixel / SceneSize).rgb, 1.0);
}

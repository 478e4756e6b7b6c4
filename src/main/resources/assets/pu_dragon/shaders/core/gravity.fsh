#version 150

uniform float GameTime;
uniform float Radius;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 c = (texCoord - vec2(0.5)) * 2.0;
    float d = length(c);
    if (d > 1.0) discard;
    float swirl = sin(atan(c.y, c.x) * 4.0 + d * Radius * 2.0 + GameTime * 3.0);
    float a = (0.25 + 0.35 * max(swirl, 0.0)) * (1.0 - d);
    fragColor = vec4(0.6, 0.3, 1.0, a);
}

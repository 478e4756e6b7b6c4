#version 150

uniform float GameTime;
uniform float Radius;
uniform vec4 Color;
uniform float Rotation;
uniform int Pattern;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 c = (texCoord - vec2(0.5)) * 2.0;
    float d = length(c);
    if (d > 1.0) discard;
    float width = 0.02 + 0.02 / max(Radius, 1.0);
    float rings = step(abs(d - 0.95), width) + step(abs(d - 0.7), width) + step(abs(d - 0.45), width);
    float spokes = float(Pattern + 3);
    float angle = atan(c.y, c.x) + Rotation;
    float spoke = step(0.97, cos(angle * spokes)) * step(0.45, d) * step(d, 0.95);
    float glow = 0.8 + 0.2 * sin(GameTime * 4.0);
    fragColor = vec4(Color.rgb, Color.a * clamp(rings + spoke, 0.0, 1.0) * glow);
}

#version 150

uniform float GameTime;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float d = length(texCoord - vec2(0.5)) * 2.0;
    float ring = smoothstep(0.7, 0.95, d) * (1.0 - smoothstep(0.95, 1.0, d));
    float ripple = 0.75 + 0.25 * sin(d * 30.0 - GameTime * 10.0);
    fragColor = vec4(vertexColor.rgb, vertexColor.a * ring * ripple);
}

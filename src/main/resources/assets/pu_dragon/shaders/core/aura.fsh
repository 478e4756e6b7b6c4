#version 150

uniform float GameTime;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float d = length(texCoord - vec2(0.5)) * 2.0;
    float pulse = 0.7 + 0.3 * sin(GameTime * 3.0 - d * 6.0);
    float a = vertexColor.a * (1.0 - smoothstep(0.6, 1.0, d)) * pulse;
    fragColor = vec4(vertexColor.rgb, a);
}

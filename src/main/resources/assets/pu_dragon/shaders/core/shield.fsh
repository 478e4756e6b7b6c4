#version 150

uniform float GameTime;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float stripes = 0.5 + 0.5 * sin(texCoord.y * 40.0 - GameTime * 4.0);
    float rim = smoothstep(0.3, 1.0, texCoord.y);
    fragColor = vec4(vertexColor.rgb, vertexColor.a * (0.35 + 0.45 * stripes * rim));
}

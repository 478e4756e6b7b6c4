#version 150

uniform float GameTime;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float core = 1.0 - abs(texCoord.y - 0.5) * 2.0;
    float flicker = 0.8 + 0.2 * sin(GameTime * 20.0 + texCoord.x * 10.0);
    vec3 rgb = mix(vertexColor.rgb, vec3(1.0), pow(core, 4.0));
    fragColor = vec4(rgb, vertexColor.a * pow(core, 1.5) * flicker);
}

#version 150

uniform float GameTime;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float core = 1.0 - abs(texCoord.y - 0.5) * 2.0;
    float pulse = 0.85 + 0.15 * sin(GameTime * 30.0 - texCoord.x * 20.0);
    vec3 rgb = mix(vertexColor.rgb, vec3(1.0), pow(core, 6.0));
    fragColor = vec4(rgb, vertexColor.a * pow(core, 2.0) * pulse);
}

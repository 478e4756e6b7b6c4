#version 150

uniform sampler2D Sampler0;
uniform float GameTime;
uniform float EventHorizonRatio;
uniform float LensStrength;
uniform vec2 ScreenSize;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 c = texCoord - vec2(0.5);
    float r = length(c) * 2.0;
    if (r > 1.0) discard;
    vec2 screenUv = gl_FragCoord.xy / ScreenSize;
    vec2 bend = normalize(c + 1e-5) * LensStrength * (1.0 - r);
    vec3 bg = texture(Sampler0, screenUv - bend).rgb;
    float horizon = 1.0 - smoothstep(EventHorizonRatio * 0.8, EventHorizonRatio, r);
    float glow = 0.5 + 0.5 * sin(GameTime * 2.0 - r * 12.0);
    vec3 rgb = mix(bg, vec3(1.0), horizon) + vec3(0.2, 0.3, 0.4) * glow * (1.0 - r);
    fragColor = vec4(rgb, 1.0 - smoothstep(0.85, 1.0, r));
}

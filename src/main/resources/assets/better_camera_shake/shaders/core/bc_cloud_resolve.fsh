#version 150

// Temporal cloud resolve (half size): the history is reprojected by view direction (clouds are
// far away), clamped to the current neighbourhood and blended in by TemporalParams.y.

uniform sampler2D CloudRawSampler;
uniform sampler2D CloudHistSampler;

uniform mat4 InvViewProj;
uniform mat4 PrevViewProj;
uniform vec4 TemporalParams;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 raw = texture(CloudRawSampler, texCoord);
    fragColor = raw;
    if (TemporalParams.x < 0.5) return;

    vec4 far = InvViewProj * vec4(texCoord * 2.0 - 1.0, 1.0, 1.0);
    vec4 clip = PrevViewProj * vec4(far.xyz / far.w, 0.0);
    if (clip.w <= 0.0) return;
    vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
    if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) return;

    vec2 px = 1.0 / vec2(textureSize(CloudRawSampler, 0));
    vec4 lo = raw, hi = raw;
    for (int i = 0; i < 4; i++) {
        vec2 o = vec2(i == 0 ? 1.0 : i == 1 ? -1.0 : 0.0, i == 2 ? 1.0 : i == 3 ? -1.0 : 0.0);
        vec4 s = texture(CloudRawSampler, texCoord + o * px);
        lo = min(lo, s);
        hi = max(hi, s);
    }
    vec4 hist = clamp(texture(CloudHistSampler, uv), lo, hi);
    fragColor = mix(raw, hist, TemporalParams.y);
}
